/*
 * Shows a live preview of a map vehicle marker while its settings are edited.
 * MarkerSettingsFragment edits size, ring width, speed multiplier, zero-speed angle and the
 * pointer toggle. Each of its change listeners passes the new value to the activity, which updates
 * MarkerRenderer and redraws the sample in markerView. Size, speed multiplier, angle and the
 * pointer flag are static on MarkerRenderer, so they affect every renderer in the process; ring
 * width belongs to this activity's instance. The two CustomSeekBars only supply the heading and
 * speed drawn in the preview.
 */
package ua.in.citybus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import java.util.Locale;

import ua.in.citybus.preferences.FloatSeekBarPreference;
import ua.in.citybus.rivne.R;
import ua.in.citybus.views.CustomSeekBar;

import utils.AppSettings;
import utils.MarkerRenderer;
import utils.UiUtils;

public class MarkerCustomizePreferenceActivity extends AppCompatActivity
{
  public static class MarkerSettingsFragment extends PreferenceFragmentCompat
  {
    /**
     * The listener receives the new value before the preference stores it. Returning true lets the
     * preference store it, even when the activity is gone.
     */
    private boolean onMarkerSizeChanged(Preference preference, Object newValue)
    {
      MarkerCustomizePreferenceActivity activity = (MarkerCustomizePreferenceActivity) getActivity();
      if (activity != null)
      {
        activity.setMarkerSize((Integer) newValue);
        activity.updateMarker();
      }
      return true;
    }

    private boolean onRingWidthChanged(Preference preference, Object newValue)
    {
      MarkerCustomizePreferenceActivity activity = (MarkerCustomizePreferenceActivity) getActivity();
      if (activity != null)
      {
        activity.setRingWidth((Float) newValue);
        activity.updateMarker();
      }
      return true;
    }

    private boolean onSpeedMultiplierChanged(Preference preference, Object newValue)
    {
      MarkerCustomizePreferenceActivity activity = (MarkerCustomizePreferenceActivity) getActivity();
      if (activity != null)
      {
        activity.setSpeedMultiplier((Float) newValue);
        activity.updateMarker();
      }
      return true;
    }

    private boolean onZeroAngleChanged(Preference preference, Object newValue)
    {
      MarkerCustomizePreferenceActivity activity = (MarkerCustomizePreferenceActivity) getActivity();
      if (activity != null)
      {
        activity.setZeroSpeedAngle((Integer) newValue);
        activity.updateMarker();
      }
      return true;
    }

    /**
     * Example: with the ring at 0.5 and the pointer switched off, both the preference and the
     * renderer are forced to 1.0 and the minimum becomes 1. Switching the pointer on lowers the
     * minimum to 0 but keeps the current value. Switching it off also reapplies the size, which
     * returns markerView to a square, because updateMarker resizes the view from the bitmap only
     * while the pointer is on.
     */
    private boolean onPointerEnabledChanged(FloatSeekBarPreference markerRingPreference, SeekBarPreference sizePreference, Preference preference, Object newValue)
    {
      MarkerCustomizePreferenceActivity activity = (MarkerCustomizePreferenceActivity) getActivity();
      if (activity != null)
      {
        Boolean enabled = (Boolean) newValue;
        // Without the pointer the ring must stay at least 1 wide
        if (!enabled && markerRingPreference.getValue() < 1.f)
        {
          markerRingPreference.setValue(1.f);
          activity.setRingWidth(1.f);
        }
        markerRingPreference.setMinValue(enabled ? 0.f : 1.f);
        MarkerRenderer.pointerEnabled = enabled;
        if (!enabled)
          activity.setMarkerSize(sizePreference.getValue());
        activity.updateMarker();
      }
      return true;
    }

    /**
     * The setValue and setChecked calls store the defaults without calling the change listeners.
     * The activity therefore reloads every renderer setting afterwards. Returning false reports
     * the click as not handled.
     */
    private boolean onResetClicked(CheckBoxPreference pointerEnabled, SeekBarPreference size, FloatSeekBarPreference ringWidth, FloatSeekBarPreference multiplier, SeekBarPreference angle, Preference resetPreference)
    {
      pointerEnabled.setChecked(true);
      size.setValue(28);
      ringWidth.setValue(2.5f);
      multiplier.setValue(2.f);
      angle.setValue(5);

      MarkerCustomizePreferenceActivity activity = (MarkerCustomizePreferenceActivity) getActivity();
      if (activity != null)
        activity.resetMarkerDefaults();
      return false;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
      setPreferencesFromResource(R.xml.preferences_marker_customize, rootKey);

      final SeekBarPreference markerSize = findPreference("marker_size");
      markerSize.setOnPreferenceChangeListener(this::onMarkerSizeChanged);

      final FloatSeekBarPreference markerRingWidth = findPreference("marker_ring_width");
      // Same rule as onPointerEnabledChanged: the ring width can go down to 0 with the pointer and
      // only down to 1 without it.
      markerRingWidth.setMinValue(AppSettings.isMarkerPointerEnabled() ? 0.f : 1.f);
      markerRingWidth.setOnPreferenceChangeListener(this::onRingWidthChanged);

      final FloatSeekBarPreference markerSpeedMultiplier = findPreference("marker_speed_multiplier");
      markerSpeedMultiplier.setOnPreferenceChangeListener(this::onSpeedMultiplierChanged);

      final SeekBarPreference markerZeroSpeedAngle = findPreference("marker_zero_speed_angle");
      markerZeroSpeedAngle.setOnPreferenceChangeListener(this::onZeroAngleChanged);

      final CheckBoxPreference markerPointerEnabled = findPreference("marker_pointer_enabled");
      markerPointerEnabled.setOnPreferenceChangeListener((preference, newValue) -> onPointerEnabledChanged(markerRingWidth, markerSize, preference, newValue));

      final Preference markerReset = findPreference("marker_reset");
      markerReset.setOnPreferenceClickListener((preference) -> onResetClicked(markerPointerEnabled, markerSize, markerRingWidth, markerSpeedMultiplier, markerZeroSpeedAngle, preference));
    }
  }

  /**
   * Renderer instance that holds the ring width and render mode used to draw the preview.
   */
  private MarkerRenderer markerRenderer;
  /**
   * View that shows the rendered bitmap as its background.
   */
  private View markerView;
  private CustomSeekBar speedSeekBar;
  private CustomSeekBar headingSeekBar;

  private void setRingWidth(float value)
  {
    markerRenderer.setRingWidth(value, TypedValue.COMPLEX_UNIT_DIP);
  }

  /**
   * The size is set statically, then markerView becomes a square of the renderer's reported size.
   */
  private void setMarkerSize(int value)
  {
    MarkerRenderer.setMarkerSize(value);

    final ViewGroup.LayoutParams params = markerView.getLayoutParams();
    params.height = markerRenderer.getSize();
    params.width = markerRenderer.getSize();
    markerView.setLayoutParams(params);
  }

  private void setSpeedMultiplier(float value)
  {
    MarkerRenderer.setSpeedMultiplier(value);
  }

  private void setZeroSpeedAngle(int value)
  {
    MarkerRenderer.setZeroSpeedAngle(value);
  }

  /**
   * Applies only size and ring width. The other static renderer settings keep whatever values they
   * already hold.
   */
  private void loadSettings()
  {
    setMarkerSize(AppSettings.getMarkerSize());
    setRingWidth(AppSettings.getMarkerRingWidth());
    updateMarker();
  }

  private void onSpeedChanged(SeekBar bar, int progress, float normalizedProgress)
  {
    updateMarker();
  }

  private void onHeadingChanged(SeekBar bar, int progress, float normalizedProgress)
  {
    updateMarker();
  }

  /**
   * Unlike loadSettings, this reloads all five settings, including the static pointer flag.
   */
  private void resetMarkerDefaults()
  {
    setMarkerSize(AppSettings.getMarkerSize());
    setRingWidth(AppSettings.getMarkerRingWidth());
    MarkerRenderer.setSpeedMultiplier(AppSettings.getMarkerSpeedMultiplier());
    MarkerRenderer.setZeroSpeedAngle(AppSettings.getMarkerZeroSpeedAngle());
    MarkerRenderer.pointerEnabled = AppSettings.isMarkerPointerEnabled();
    updateMarker();
  }

  private void updateMarker()
  {
    // Draws the fixed label "126" in markerColor1. Heading and speed are the seekbars' normalized
    // values cut to int, so 45.7 becomes 45.
    Bitmap bitmap = MarkerRenderer.createMarkerBitmap(markerRenderer.createRouteLabel("126"), ContextCompat.getColor(this, R.color.markerColor1), (int) headingSeekBar.getNormalizedValue(), (int) speedSeekBar.getNormalizedValue(), false, true);
    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
    // The bitmap's size can differ from the square set by setMarkerSize, so the view is resized to
    // the bitmap's size.
    if (MarkerRenderer.pointerEnabled)
    {
      ViewGroup.LayoutParams params = markerView.getLayoutParams();
      params.width = bitmap.getWidth();
      params.height = bitmap.getHeight();
      markerView.setLayoutParams(params);
    }
    ViewCompat.setBackground(markerView, drawable);
  }

  @Override
  protected void attachBaseContext(Context newBase)
  {
    // Override application locale if language is set in settings
    final String lang = AppSettings.getLanguage();
    super.attachBaseContext(lang.equals("default") ? newBase : UiUtils.applyLocale(newBase, new Locale(lang)));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.marker_customize_preference_activity);
    getSupportFragmentManager()
            .beginTransaction().replace(R.id.settings, new MarkerSettingsFragment()).commit();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
      actionBar.setDisplayHomeAsUpEnabled(true);
    speedSeekBar = findViewById(R.id.seekbar_speed);
    speedSeekBar.setOnValueChangeListener((bar, progress, normalizedProgress) -> onSpeedChanged(bar, progress, normalizedProgress));
    headingSeekBar = findViewById(R.id.seekbar_heading);
    headingSeekBar.setOnValueChangeListener((bar, progress, normalizedProgress) -> onHeadingChanged(bar, progress, normalizedProgress));
    markerView = findViewById(R.id.marker);
    markerRenderer = new MarkerRenderer(this);
    // The renderer and all views must exist before loadSettings draws the first preview, which is
    // why it runs last.
    markerRenderer.setRenderMode(1);
    loadSettings();
  }
}
