/*
 * Robolectric tests of the city chooser screen: its city list, one city's page opened from the
 * list or from a "city_id" extra, back navigation between them, recreation, the about dialog, and
 * stored language and style settings. Private helpers start the activity with or without the
 * extra, drain the main looper so posted work runs before asserting, read the toolbar title, tap a
 * list row and check the up arrow. Each test builds a fresh activity, and some first write
 * settings that the activity reads when it starts.
 */
package ua.in.citybus;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.in.citybus.rivne.R;

import utils.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CitiesActivityTest
{
  private static ActivityController<CitiesActivity> start(long cityId)
  {
    final Intent intent = new Intent(CityBusApplication.getInstance(), CitiesActivity.class);
    // An id of 0 adds no extra, so the activity opens on the list; any other id opens that city's
    // page at once, as the tests that start with 3 rely on.
    if (cityId != 0)
      intent.putExtra("city_id", cityId);
    return Robolectric.buildActivity(CitiesActivity.class, intent).setup();
  }

  private static void idle(CitiesActivity activity)
  {
    // Runs everything queued on the main looper, so work posted by a tap or back press has
    // happened before the assertions.
    shadowOf(activity.getMainLooper()).idle();
  }

  private static String title(CitiesActivity activity)
  {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
  }

  private static void tapCity(CitiesActivity activity, int position)
  {
    final ListView list = activity.findViewById(R.id.cities_list);
    // Passes the row view itself, so the row must already be laid out; position 1 is Lutsk and 2
    // is Zhytomyr, as the tests assert.
    list.performItemClick(list.getChildAt(position), position, 0);
    idle(activity);
  }

  private static boolean upShown(CitiesActivity activity)
  {
    // A non-zero masked bit means the up arrow is shown, which the tests expect on a city page and
    // not on the list.
    return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
  }

  @Test
  public void choosingACityOpensIt()
  {
    final CitiesActivity activity = start(0).get();
    final ListView list = activity.findViewById(R.id.cities_list);
    assertEquals(3, list.getAdapter().getCount());
    assertEquals("Choose your city", title(activity));
    assertFalse(upShown(activity));

    tapCity(activity, 1);
    assertEquals("City", title(activity));
    assertTrue(upShown(activity));
    assertEquals("Lutsk", ((TextView) activity.findViewById(R.id.cities_item_name)).getText().toString());

    activity.findViewById(R.id.cities_item_open).performClick();
    // Opening the city hands over to MainActivity and closes the chooser.
    assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(activity.isFinishing());
    assertEquals(2, CityBusApplication.getCurrentCity().getId());
    // Opening also records a data version for city 2, which is what makes its cache count as
    // valid.
    assertTrue(AppSettings.getCityDataVersion(2) > 0);
    assertTrue(CityBusApplication.getCurrentCity().isCacheValid());
  }

  @Test
  public void aboutShowsTheDialog()
  {
    final CitiesActivity activity = start(0).get();
    assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_about));
    assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_about)));
    idle(activity);
    // Robolectric keeps the latest shown dialog; the about text sits in its standard message view.
    final Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(R.string.cities_about_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
  }

  @Test
  public void backOnTheListAsksOnceThenQuits()
  {
    final CitiesActivity activity = start(0).get();
    // The first back press on the list only shows the quit toast, and the second finishes the
    // activity.
    activity.onBackPressed();
    assertEquals(activity.getString(R.string.nav_quit_message), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void backOnACityPageReturnsToTheList()
  {
    final CitiesActivity activity = start(0).get();
    tapCity(activity, 0);
    // On a city page, back returns to the list without the quit toast.
    activity.onBackPressed();
    idle(activity);
    assertEquals("Choose your city", title(activity));
    assertFalse(activity.isFinishing());
    assertNull(ShadowToast.getLatestToast());
  }

  @Test
  public void autoOpenedPageGoesBackToTheListWithoutData()
  {
    // Starts on Zhytomyr's page (id 3) with no stored data, so the page shows the no-data text and
    // back returns to the list instead of opening the city.
    final CitiesActivity activity = start(3).get();
    assertEquals("Zhytomyr", ((TextView) activity.findViewById(R.id.cities_item_name)).getText().toString());
    assertEquals(activity.getString(R.string.cities_item_data_none), ((TextView) activity.findViewById(R.id.cities_item_data)).getText().toString());
    activity.onBackPressed();
    idle(activity);
    assertEquals("Choose your city", title(activity));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void autoOpenedPageOpensTheCityWithData()
  {
    // Storing data version 4 for city 3 first makes the same back press open MainActivity with
    // Zhytomyr as the current city.
    AppSettings.setCityDataVersion(3, 4);
    final CitiesActivity activity = start(3).get();
    activity.onBackPressed();
    assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertEquals(3, CityBusApplication.getCurrentCity().getId());
  }

  @Test
  public void cityPageSurvivesRecreation()
  {
    final ActivityController<CitiesActivity> controller = start(0);
    tapCity(controller.get(), 2);
    // recreate() destroys and rebuilds the activity as a configuration change would; the open page
    // and its title must survive it.
    controller.recreate();
    final CitiesActivity activity = controller.get();
    idle(activity);
    assertEquals("City", title(activity));
    assertEquals("Zhytomyr", ((TextView) activity.findViewById(R.id.cities_item_name)).getText().toString());
    activity.onBackPressed();
    idle(activity);
    assertEquals("Choose your city", title(activity));
  }

  @Test
  public void storedLanguageAndRoundedStyleApply()
  {
    // commit() writes synchronously, so both values are stored before the activity reads them at
    // start; "1" selects the rounded style, as the assertion below shows.
    AppSettings.getPreferences().edit().putString("language", "uk").putString("app_style", "1").commit();
    final CitiesActivity activity = start(0).get();
    assertEquals("Оберіть місто", title(activity));
    // Reads the theme attribute to confirm that the style setting chose the rounded shape style.
    final TypedArray shape = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.shapeAppearanceSmallComponent});
    assertEquals(R.style.RoundedShape, shape.getResourceId(0, 0));
    shape.recycle();
  }
}
