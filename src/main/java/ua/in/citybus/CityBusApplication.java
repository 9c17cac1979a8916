package ua.in.citybus;

import android.app.Application;

import ua.in.citybus.model.City;

import utils.AnalyticsHelper;
import utils.AppSettings;

/**
 * Holds the current city and the data repository, and applies the stored theme at start.
 */
public class CityBusApplication extends Application
{
  private static CityBusApplication instance;
  private static DataRepository dataRepository;
  private static City currentCity;
  private boolean citySelectionRequired;

  public static CityBusApplication getInstance()
  {
    return instance;
  }

  public static DataRepository getDataRepository()
  {
    return dataRepository;
  }

  public static City getCurrentCity()
  {
    return currentCity;
  }

  /**
   * The city's id is stored, so the choice survives a restart.
   */
  public static void setCurrentCity(City city)
  {
    currentCity = city;
    AppSettings.setCurrentCityId(city.getId());
  }

  public boolean isCitySelectionRequired()
  {
    return citySelectionRequired;
  }

  public void setCitySelectionRequired(boolean required)
  {
    citySelectionRequired = required;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
    AnalyticsHelper.init();
    dataRepository = new DataRepository(this);
    currentCity = dataRepository.getCity(AppSettings.getCurrentCityId());
    PreferencesActivity.PreferencesFragment.onThemeChanged(null, AppSettings.getAppTheme());
  }
}
