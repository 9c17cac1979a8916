/*
 * Robolectric tests of the settings screen reached from the main screen's menu: which entries
 * exist and what they open, how theme, draw mode, zoom, tutorial, language and subscription
 * choices take effect, and back navigation. open chooses Rivne with valid data so that
 * MainActivity stays open, follows its settings menu item, and keeps the new activity and its
 * preference fragment in fields. Tests that change stored settings call open again, so a freshly
 * started screen reads them.
 */
package ua.in.citybus;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ua.in.citybus.preferences.MapPreference;
import ua.in.citybus.rivne.R;

import utils.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest
{
  private PreferencesActivity activity;
  private PreferenceFragmentCompat fragment;

  /**
   * Opens the settings from MainActivity's menu, with Rivne chosen.
   */
  private void open()
  {
    CityBusApplication.setCurrentCity(CityBusApplication.getDataRepository().getCity(1));
    // With db version 12 Rivne's cache is valid, so MainActivity doesn't hand over to the city
    // list before its menu can be used.
    AppSettings.setDbVersion(1, 12);
    final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_settings));
    final Intent intent = shadowOf(main).getNextStartedActivity();
    activity = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
  }

  private Preference find(String key)
  {
    return fragment.findPreference(key);
  }

  private String nextStarted()
  {
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void settingsShowEveryEntryAndOpenTheirScreens()
  {
    open();
    for (String key : new String[]{"marker_customize", "smart_view_enabled", "tracking_zoom_threshold", "draw_mode", "smooth_animation_enabled", "animation_framerate", "app_theme", "app_style", "language", "tutorial", "subscriptions"})
      assertNotNull(key, find(key));
    // Summaries show the current values: Balanced for draw mode and 16.0 for the zoom threshold.
    assertEquals("Balanced", find("draw_mode").getSummary().toString());
    assertEquals("16.0", find("tracking_zoom_threshold").getSummary().toString());
    assertNotNull(find("marker_customize").getIcon());

    find("marker_customize").performClick();
    assertEquals(MarkerCustomizePreferenceActivity.class.getName(), nextStarted());

    activity.onBackPressed();
    // Back from settings starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so any activities above
    // it in the task are cleared.
    Intent main = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

    // The toolbar's up item also leads back to MainActivity.
    assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
    assertEquals(MainActivity.class.getName(), nextStarted());
  }

  @Test
  public void themeChoiceSwitchesNightModeAndSurvivesRestart()
  {
    open();
    final Preference theme = find("app_theme");
    // callChangeListener runs the screen's listener without a click: "2" gives night, "1" day and
    // "0" following the system.
    theme.callChangeListener("2");
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    theme.callChangeListener("1");
    assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    theme.callChangeListener("0");
    assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

    // The stored theme must be applied again when the application's onCreate runs.
    AppSettings.getPreferences().edit().putString("app_theme", "2").commit();
    CityBusApplication.getInstance().onCreate();
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
  }

  @Test
  public void onlyCustomDrawModeEnablesAnimationSettings()
  {
    open();
    assertFalse(find("smooth_animation_enabled").isEnabled());
    assertFalse(find("animation_framerate").isEnabled());
    // Only draw mode "2" enables the animation entries; "0" disables them again, and a stored "2"
    // enables them on a newly opened screen.
    find("draw_mode").callChangeListener("2");
    assertTrue(find("smooth_animation_enabled").isEnabled());
    assertTrue(find("animation_framerate").isEnabled());
    find("draw_mode").callChangeListener("0");
    assertFalse(find("smooth_animation_enabled").isEnabled());

    AppSettings.getPreferences().edit().putString("draw_mode", "2").commit();
    open();
    assertTrue(find("smooth_animation_enabled").isEnabled());
  }

  @Test
  public void zoomDialogStoresTheChosenZoom()
  {
    open();
    final MapPreference zoom = (MapPreference) find("tracking_zoom_threshold");
    zoom.performClick();
    final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((SeekBar) shadowOf(dialog).getView()).setProgress(11);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Drains the looper so the saved zoom and the updated summary are in place before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(15.5f, AppSettings.getPreferences().getFloat("tracking_zoom_threshold", 0), 0);
    assertEquals("15.5", zoom.getSummary().toString());
  }

  @Test
  public void tutorialSwitchShowsTheHintAgain()
  {
    open();
    assertFalse(AppSettings.isTutorialEnabled());
    // Turning the tutorial back on makes the next MainActivity show its hint.
    find("tutorial").callChangeListener(true);
    final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(main.findViewById(R.id.main_tutorial_hint).isShown());
  }

  @Test
  public void subscriptionsScreenShowsUnpaid()
  {
    open();
    find("subscriptions").performClick();
    final Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(2, intent.getIntExtra("caller", 0));
    final SubscriptionsActivity subscriptions = Robolectric.buildActivity(SubscriptionsActivity.class, intent).setup().get();
    final TextView state = subscriptions.findViewById(R.id.subscriptions_state);
    assertEquals(subscriptions.getString(R.string.subscriptions_unpaid), state.getText().toString());
    // Subscribing leaves the state unpaid and shows the unavailable message, formatted with 4.
    subscriptions.findViewById(R.id.subscriptions_subscribe).performClick();
    assertEquals(subscriptions.getString(R.string.subscriptions_unavailable, 4), ((TextView) subscriptions.findViewById(R.id.subscriptions_message)).getText().toString());
    assertEquals(subscriptions.getString(R.string.subscriptions_unpaid), state.getText().toString());
  }

  @Test
  public void languageAppliesToScreensOpenedAfter()
  {
    open();
    assertEquals("Theme", find("app_theme").getTitle().toString());
    // Language is read when a screen starts, so the change shows on the screen that the next open
    // builds.
    AppSettings.getPreferences().edit().putString("language", "uk").commit();
    open();
    assertEquals("Тема", find("app_theme").getTitle().toString());
  }
}
