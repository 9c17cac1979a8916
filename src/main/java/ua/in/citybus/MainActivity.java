/*
 * Decides at launch whether to show the current city or hand off to CitiesActivity, finishing
 * itself when it hands off. It reads the current city from CityBusApplication, checks the
 * selection flag and the city's cache validity, and passes a city id when that city's page is
 * wanted. When it stays, it shows the city's name and region, and its menu leads to city selection
 * or settings.
 */
package ua.in.citybus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import ua.in.citybus.materialshowcaseview.ShowcaseHelper;
import ua.in.citybus.model.City;
import ua.in.citybus.rivne.R;

import utils.AppSettings;
import utils.UiUtils;

/**
 * The launcher. Without a current city it opens the city selection, and with a city whose stored
 * data is no longer valid that city's page; otherwise it shows the current city.
 */
public class MainActivity extends AppCompatActivity
{
  private void openCities(long cityId)
  {
    final Intent intent = new Intent(this, CitiesActivity.class);
    // An id of 0 means no particular city, so the extra is left out.
    if (cityId != 0)
      intent.putExtra("city_id", cityId);
    startActivity(intent);
    // Finishing removes this screen from the back stack, so Back from the cities screen does not
    // return here.
    finish();
  }

  @Override
  protected void attachBaseContext(Context newBase)
  {
    // Override application locale if language is set in settings
    final String lang = AppSettings.getLanguage();
    // The stored value default keeps the system locale; any other value is used as the language of
    // the context that resources are read from.
    super.attachBaseContext(lang.equals("default") ? newBase : UiUtils.applyLocale(newBase, new Locale(lang)));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Use rounded theme if set in settings
    if (AppSettings.getAppStyle() == 1)
      setTheme(R.style.AppTheme_NoActionBar_Rounded);

    // The theme is set before super.onCreate so the views created afterwards use it.
    super.onCreate(savedInstanceState);

    final City city = CityBusApplication.getCurrentCity();
    // The flag set by the cities menu item forces the selection even when a current city exists.
    if (city == null || CityBusApplication.getInstance().isCitySelectionRequired())
    {
      openCities(0);
      return;
    }
    if (!city.isCacheValid())
    {
      openCities(city.getId());
      return;
    }

    setContentView(R.layout.activity_main);
    final Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(city.getName());
    setSupportActionBar(toolbar);
    ((TextView) findViewById(R.id.main_city_region)).setText(city.getRegion());

    if (AppSettings.isTutorialEnabled())
    {
      findViewById(R.id.main_tutorial_hint).setVisibility(View.VISIBLE);
      // Turns the tutorial setting off after the hint is shown, so the hint appears on this launch
      // only.
      ShowcaseHelper.setTutorialEnabled(false);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.menu_action_cities:
        // The flag is set first, so a later launch also goes to city selection until it is
        // cleared.
        CityBusApplication.getInstance().setCitySelectionRequired(true);
        openCities(0);
        return true;
      case R.id.menu_action_settings:
        startActivity(new Intent(this, PreferencesActivity.class));
        return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
