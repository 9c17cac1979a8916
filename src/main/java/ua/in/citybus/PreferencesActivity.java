/*
 * Runs the main settings screen. PreferencesFragment inflates the preference XML and then adjusts
 * it at runtime: the marker entry gets a rendered marker icon, the declared zoom threshold is
 * replaced by a MapPreference, subscriptions are removed when billing is unsupported, and two
 * animation options are enabled only in draw mode 2. Theme changes take effect at once through
 * AppCompatDelegate, and the tutorial toggle is passed to ShowcaseHelper. Back and Up both leave
 * through openMainScreen.
 */
package ua.in.citybus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import ua.in.citybus.materialshowcaseview.ShowcaseHelper;
import ua.in.citybus.preferences.MapPreference;
import ua.in.citybus.rivne.R;

import utils.AnalyticsHelper;
import utils.AppSettings;
import utils.MarkerRenderer;
import utils.UiUtils;

public class PreferencesActivity extends AppCompatActivity
{
  /**
   * Logs a "tutorial_reset" event whenever the tutorial setting is on at the moment of leaving.
   * CLEAR_TOP closes the activities above an existing MainActivity in the task, this one included.
   */
  private void openMainScreen()
  {
    if (AppSettings.isTutorialEnabled())
    {
      FirebaseAnalytics.getInstance(CityBusApplication.getInstance()).logEvent("tutorial_reset", null);
    }
    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  @Override
  protected void attachBaseContext(Context newBase)
  {
    // Override application locale if language is set in settings
    final String lang = AppSettings.getLanguage();
    super.attachBaseContext(lang.equals("default") ? newBase : UiUtils.applyLocale(newBase, new Locale(lang)));
  }

  @Override
  public void onBackPressed()
  {
    // super is never called; leaving always goes through openMainScreen.
    openMainScreen();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Use rounded theme if set in settings
    if (AppSettings.getAppStyle() == 1)
      setTheme(R.style.AppTheme_NoActionBar_Rounded);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preferences);

    // The fragment is added only on first creation; after recreation FragmentManager restores it,
    // which avoids a duplicate.
    if (savedInstanceState == null)
      getSupportFragmentManager()
              .beginTransaction().replace(R.id.settings, new PreferencesFragment()).commit();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
      actionBar.setDisplayHomeAsUpEnabled(true);

    AnalyticsHelper.logScreen(this, "preferences");
  }

  public static class PreferencesFragment extends PreferenceFragmentCompat
  {
    private boolean onCustomizeMarkerClicked(Preference preference)
    {
      final Intent intent = new Intent(CityBusApplication.getInstance(), MarkerCustomizePreferenceActivity.class);
      startActivity(intent);
      return true;
    }

    /**
     * Falls back to 16.0, the same default given to the map preference, and formats to one decimal
     * place in the default locale: 16.0 becomes "16.0", or "16,0" in locales that use a decimal
     * comma.
     */
    private static CharSequence formatZoomSummary(Preference preference)
    {
      final float zoom = AppSettings.getPreferences().getFloat(preference.getKey(), 16.0f);
      return String.format(Locale.getDefault(), "%.1f", zoom);
    }

    private boolean onSubscriptionsClicked(Preference preference)
    {
      final Intent intent = new Intent(CityBusApplication.getInstance(), SubscriptionsActivity.class);
      intent.putExtra("caller", 2);
      startActivity(intent);
      return true;
    }

    private static boolean onTutorialChanged(Preference preference, Object newValue)
    {
      final boolean checked = (Boolean) newValue;
      ShowcaseHelper.setTutorialEnabled(checked);

      return true;
    }

    static boolean onThemeChanged(Preference preference, Object newValue)
    {
      // "1" is light, "2" is dark, anything else follows the system (battery saver before Android 10)
      switch ((String) newValue)
      {
        case "1":
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
          break;
        case "2":
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
          break;
        default:
          AppCompatDelegate.setDefaultNightMode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
          break;
      }
      return true;
    }

    /**
     * Enables the two options only while the new draw mode value is "2", the same rule
     * onCreatePreferences applies to the stored mode.
     */
    private static boolean onDrawModeChanged(Preference smoothAnimation, Preference framerate, Preference drawMode, Object newValue)
    {
      final boolean customMode = newValue.equals("2");
      smoothAnimation.setEnabled(customMode);
      framerate.setEnabled(customMode);
      return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
      // Up leads to the same place as back. The cast requires the host to be PreferencesActivity.
      if (item.getItemId() == android.R.id.home)
      {
        ((PreferencesActivity) getActivity()).openMainScreen();
        return true;
      }

      return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
      setPreferencesFromResource(R.xml.preferences, rootKey);
      // Up reaches onOptionsItemSelected only with an options menu
      setHasOptionsMenu(true);

      // The icon uses fixed values (size 28, ring 2.5, multiplier 2, angle 5, pointer on) with
      // heading 90 and speed 20, so it does not follow the user's own marker settings.
      final MarkerRenderer markerRenderer = new MarkerRenderer(getContext(), 28, 2.5f, 2, 5, true);
      markerRenderer.setRenderMode(1);
      final Bitmap bitmap = MarkerRenderer.createMarkerBitmap(markerRenderer.createRouteLabel("126"), ContextCompat.getColor(getContext(), R.color.markerColor1), 90, 20, false, true);
      final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
      final Preference markerCustomize = findPreference("marker_customize");
      markerCustomize.setIcon(drawable);
      markerCustomize.setOnPreferenceClickListener((preference) -> onCustomizeMarkerClicked(preference));

      final PreferenceCategory trackingCategory = findPreference("preferences_category_tracking");

      // Replace the declared zoom threshold preference with a map-based one
      final Preference trackingZoomThreshold = findPreference("tracking_zoom_threshold");
      // The replacement uses the same key, so it keeps working on the value already stored for the
      // declared preference.
      trackingCategory.removePreference(trackingZoomThreshold);

      final MapPreference smartZoom = new MapPreference(getActivity());
      smartZoom.setKey("tracking_zoom_threshold");
      smartZoom.setTitle(R.string.preferences_tracking_zoom_switch);
      smartZoom.setDefaultValue(16.0f);
      trackingCategory.addPreference(smartZoom);
      smartZoom.setDependency("smart_view_enabled");
      smartZoom.setIconSpaceReserved(false);
      smartZoom.setSummaryProvider((preference) -> formatZoomSummary(preference));

      // The subscriptions entry is removed when billing is unsupported; otherwise it opens
      // SubscriptionsActivity.
      if (!AnalyticsHelper.isBillingSupported())
        getPreferenceScreen().removePreference(findPreference("subscriptions"));
      else
        findPreference("subscriptions").setOnPreferenceClickListener((preference) -> onSubscriptionsClicked(preference));

      findPreference("tutorial").setOnPreferenceChangeListener(PreferencesFragment::onTutorialChanged);
      findPreference("app_theme").setOnPreferenceChangeListener(PreferencesFragment::onThemeChanged);

      final Preference smoothAnimation = findPreference("smooth_animation_enabled");
      final Preference framerate = findPreference("animation_framerate");
      // Sets the initial enabled state from the stored draw mode; afterwards onDrawModeChanged
      // keeps it in step with changes.
      if (AppSettings.getDrawMode() != 2)
      {
        smoothAnimation.setEnabled(false);
        framerate.setEnabled(false);
      }
      findPreference("draw_mode").setOnPreferenceChangeListener((preference, newValue) -> onDrawModeChanged(smoothAnimation, framerate, preference, newValue));
    }
  }
}
