/*
 * Loads the city list from the cities.json asset once, in the constructor, and answers every
 * lookup from that fixed list.
 */
package ua.in.citybus;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import ua.in.citybus.model.City;

/**
 * The cities, read once from the cities.json asset (only the exposed City fields).
 */
public class DataRepository
{
  private final List<City> cities;

  public DataRepository(Context context)
  {
    try (Reader reader = new InputStreamReader(context.getAssets().open("cities.json"), StandardCharsets.UTF_8))
    {
      // Only fields marked with @Expose are filled; Arrays.asList gives a fixed-size list, so
      // callers can't add or remove cities.
      cities = Arrays.asList(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(reader, City[].class));
    }
    catch (IOException e)
    {
      // A missing or unreadable asset fails construction, which the application does in its
      // onCreate, instead of leaving the list empty.
      throw new IllegalStateException("The cities asset can't be read", e);
    }
  }

  public List<City> getCities()
  {
    return cities;
  }

  /**
   * Null when no city has the id.
   */
  public City getCity(long id)
  {
    // Linear search; if ids repeat, the first match wins.
    for (City city : cities)
      if (city.getId() == id)
        return city;
    return null;
  }
}
