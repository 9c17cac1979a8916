/*
 * Keeps a map zoom level between 10 and 20 as a persisted float and edits it in a dialog whose
 * SeekBar has (20 - 10) / 0.5 = 20 steps. The level is saved only when OK is pressed; Cancel
 * leaves it unchanged.
 */
package ua.in.citybus.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.SeekBar;

import androidx.preference.Preference;

/**
 * A map zoom level stored as a float. Clicking it opens a dialog with a zoom control in which the
 * level is picked in steps of 0.5.
 */
public class MapPreference extends Preference
{
  private static final float MIN_ZOOM = 10.f;
  private static final float MAX_ZOOM = 20.f;
  private static final float ZOOM_STEP = .5f;

  /**
   * 10 until onSetInitialValue reads the persisted value.
   */
  private float zoom = MIN_ZOOM;

  public MapPreference(Context context)
  {
    super(context);
  }

  @Override
  protected void onSetInitialValue(Object defaultValue)
  {
    zoom = getPersistedFloat(defaultValue == null ? zoom : (Float) defaultValue);
  }

  private void setZoom(float zoom)
  {
    this.zoom = zoom;
    persistFloat(zoom);
    notifyChanged();
  }

  @Override
  protected void onClick()
  {
    final SeekBar zoomControl = new SeekBar(getContext());
    zoomControl.setMax((int) ((MAX_ZOOM - MIN_ZOOM) / ZOOM_STEP));
    // Example: zoom 15 gives progress (15 - 10) / 0.5 = 10.
    zoomControl.setProgress(Math.round((zoom - MIN_ZOOM) / ZOOM_STEP));
    // On OK, progress p maps back to 10 + p * 0.5, so progress 10 stores 15; Cancel stores
    // nothing.
    new AlertDialog.Builder(getContext())
            .setTitle(getTitle())
            .setView(zoomControl)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> setZoom(MIN_ZOOM + zoomControl.getProgress() * ZOOM_STEP))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
  }
}
