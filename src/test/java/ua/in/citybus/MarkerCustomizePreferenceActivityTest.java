/*
 * Robolectric tests of the marker customisation screen, which draws a preview marker as the bitmap
 * background of a view and keeps it in step with its seek bars and stored marker settings. open
 * runs before each test, reaching the screen through the settings entry as a user would, and keeps
 * the activity, its preference fragment and the preview view in fields. drag lays the preference
 * list out at a fixed size so the row for a key exists, then moves that row's seek bar. Native
 * graphics mode lets the tests read real pixels.
 */
package ua.in.citybus;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ua.in.citybus.preferences.FloatSeekBarPreference;
import ua.in.citybus.rivne.R;

import utils.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerCustomizePreferenceActivityTest
{
  private MarkerCustomizePreferenceActivity activity;
  private PreferenceFragmentCompat fragment;
  private View marker;

  /**
   * Opens the marker screen from the settings screen's entry.
   */
  @Before
  public void open()
  {
    final PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("marker_customize").performClick();
    // Builds the marker activity from the intent the settings click started, so it receives the
    // same extras.
    activity = Robolectric.buildActivity(MarkerCustomizePreferenceActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    marker = activity.findViewById(R.id.marker);
  }

  private Bitmap preview()
  {
    // The preview is the view's background bitmap, whose width tracks the drawn marker.
    return ((BitmapDrawable) marker.getBackground()).getBitmap();
  }

  /**
   * The seek bar bound to a float preference, moved by the user to the given step.
   */
  private SeekBar drag(String key, int progress)
  {
    // Drains pending main-looper work before reading the list's adapter.
    shadowOf(Looper.getMainLooper()).idle();
    final RecyclerView list = fragment.getListView();
    // The adapter maps a preference key to its row position.
    final int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
    list.scrollToPosition(position);
    // An explicit 480 by 800 measure and layout makes the list bind its rows, so the scrolled-to
    // row has a view holder to look up.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    final SeekBar bar = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.seekbar);
    // A negative progress only looks the bar up, which the tests use to read its maximum.
    if (progress >= 0)
    {
      bar.setProgress(progress);
      // setProgress alone doesn't call the stop-tracking callback, so it is called by hand; the
      // stored value changes there, as the asserts that follow show.
      shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }
    return bar;
  }

  @Test
  public void previewFollowsBarsAndSettings()
  {
    final Bitmap initial = preview();
    // 28 is the width with the pointer off, as the second test shows, so the pointer makes the
    // marker wider.
    assertTrue(initial.getWidth() > 28);
    assertEquals(initial.getWidth(), marker.getLayoutParams().width);

    ((SeekBar) activity.findViewById(R.id.seekbar_speed)).setProgress(80);
    final Bitmap faster = preview();
    assertTrue(faster.getWidth() > initial.getWidth());

    // Pixel row through the middle: near the right edge the pointer is drawn at the initial
    // heading, and a heading of 270 moves it to the left edge.
    final int center = faster.getWidth() / 2;
    assertNotEquals(0, faster.getPixel(faster.getWidth() - 2, center));
    ((SeekBar) activity.findViewById(R.id.seekbar_heading)).setProgress(270);
    assertEquals(0, preview().getPixel(faster.getWidth() - 2, center));
    assertNotEquals(0, preview().getPixel(1, center));

    final Bitmap before = preview();
    // Step 8 stores 4.0, so each step is half a unit, which step 1 giving 0.5 also shows.
    drag("marker_ring_width", 8);
    assertEquals(4.f, AppSettings.getMarkerRingWidth(), 0);
    assertFalse(before.sameAs(preview()));

    final SeekBarPreference size = fragment.findPreference("marker_size");
    // callChangeListener runs the listener the screen set and is expected to accept 40, since
    // setValue alone doesn't call it.
    assertTrue(size.callChangeListener(40));
    size.setValue(40);
    assertEquals(40, AppSettings.getMarkerSize());
    assertTrue(preview().getWidth() > faster.getWidth());
  }

  @Test
  public void pointerOffKeepsTheSquareAndARingOfAtLeastOne()
  {
    drag("marker_ring_width", 1);
    assertEquals(.5f, AppSettings.getMarkerRingWidth(), 0);

    final CheckBoxPreference pointer = fragment.findPreference("marker_pointer_enabled");
    pointer.performClick();
    assertFalse(AppSettings.isMarkerPointerEnabled());
    // Turning the pointer off raises a ring width below 1 to 1 in both the preference and the
    // setting, keeps width 28, and cuts the bar's maximum from 10 steps to 8.
    assertEquals(1.f, ((FloatSeekBarPreference) fragment.findPreference("marker_ring_width")).getValue(), 0);
    assertEquals(1.f, AppSettings.getMarkerRingWidth(), 0);
    assertEquals(28, marker.getLayoutParams().width);
    assertEquals(28, preview().getWidth());
    assertEquals(8, drag("marker_ring_width", -1).getMax());

    pointer.performClick();
    assertTrue(preview().getWidth() > 28);
    assertEquals(10, drag("marker_ring_width", -1).getMax());
  }

  @Test
  public void resetRestoresTheDefaults()
  {
    fragment.findPreference("marker_pointer_enabled").performClick();
    drag("marker_speed_multiplier", 9);
    final SeekBarPreference size = fragment.findPreference("marker_size");
    size.setValue(40);

    // Reset must restore every setting changed above, along with the others checked here, to these
    // default values.
    fragment.findPreference("marker_reset").performClick();
    assertTrue(AppSettings.isMarkerPointerEnabled());
    assertEquals(28, AppSettings.getMarkerSize());
    assertEquals(2.5f, AppSettings.getMarkerRingWidth(), 0);
    assertEquals(2.f, AppSettings.getMarkerSpeedMultiplier(), 0);
    assertEquals(5, AppSettings.getMarkerZeroSpeedAngle());
    assertTrue(preview().getWidth() > 28);
    assertEquals(preview().getWidth(), marker.getLayoutParams().width);
  }
}
