/*
 * Robolectric tests of the main screen's routing and menu. With no city it hands over to the city
 * list, with a city whose data isn't valid it opens that city's page, and with a valid city it
 * stays open titled by the city. chooseRivne sets up the valid case by choosing city 1 and storing
 * the database version it needs. Other tests cover the one-time tutorial hint, restoring the
 * chosen city at start, and the menu items.
 */
package ua.in.citybus;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import ua.in.citybus.rivne.R;

import utils.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
  private static MainActivity start()
  {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /**
   * Rivne chosen, with its stored data valid.
   */
  private static void chooseRivne()
  {
    CityBusApplication.setCurrentCity(CityBusApplication.getDataRepository().getCity(1));
    // 12 is the database version Rivne requires, as CityTest shows, so its cache counts as valid.
    AppSettings.setDbVersion(1, 12);
  }

  @Test
  public void withoutCityOpensCityList()
  {
    final MainActivity activity = start();
    final Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(CitiesActivity.class.getName(), next.getComponent().getClassName());
    assertFalse(next.hasExtra("city_id"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void withInvalidDataOpensCityPage()
  {
    CityBusApplication.setCurrentCity(CityBusApplication.getDataRepository().getCity(2));
    final MainActivity activity = start();
    final Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(CitiesActivity.class.getName(), next.getComponent().getClassName());
    // Lutsk has no stored data, so its id is passed along to open its page directly.
    assertEquals(2, next.getLongExtra("city_id", 0));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void validCityIsShownWithTutorialHintOnce()
  {
    chooseRivne();
    MainActivity activity = start();
    assertFalse(activity.isFinishing());
    assertEquals("Rivne", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tutorial_hint).getVisibility());
    // Showing the hint turns the tutorial setting off, so the second start hides it.
    assertFalse(AppSettings.isTutorialEnabled());

    activity = start();
    assertEquals(View.GONE, activity.findViewById(R.id.main_tutorial_hint).getVisibility());
  }

  @Test
  public void chosenCityIsRestoredAtStart()
  {
    chooseRivne();
    // Running the application's onCreate again stands in for a restart; the stored choice must be
    // read back.
    CityBusApplication.getInstance().onCreate();
    assertEquals(1, CityBusApplication.getCurrentCity().getId());
  }

  @Test
  public void menuOpensCitiesAndSettings()
  {
    chooseRivne();
    final MainActivity activity = start();
    activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_settings));
    assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertFalse(activity.isFinishing());

    activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_cities));
    assertEquals(CitiesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // Choosing cities ends the main screen and flags that a city must be chosen again.
    assertTrue(activity.isFinishing());
    assertTrue(CityBusApplication.getInstance().isCitySelectionRequired());
  }
}
