/*
 * Adds a float view of the progress: progress 0 to max maps linearly onto normalizedMin to
 * normalizedMax, both read from XML with defaults 0 and 1. setOnValueChangeListener wraps the
 * caller's listener in a seek-bar listener that passes on the progress and its mapped value at
 * each change.
 */
package ua.in.citybus.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import ua.in.citybus.rivne.R;

/**
 * A SeekBar whose progress also maps onto the range normalizedMin to normalizedMax.
 */
public class CustomSeekBar extends AppCompatSeekBar
{
  public interface OnValueChangeListener
  {
    void onValueChanged(SeekBar bar, int progress, float normalizedProgress);
  }

  private final float normalizedMin;
  private final float normalizedMax;

  public CustomSeekBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
    normalizedMin = a.getFloat(R.styleable.CustomSeekBar_normalizedMin, 0.f);
    normalizedMax = a.getFloat(R.styleable.CustomSeekBar_normalizedMax, 1.f);
    a.recycle();
  }

  public float getNormalizedValue()
  {
    // Example: range 0 to 1 with progress 25 of 100 gives 0 + 1 * 25 / 100 = 0.25; the product is
    // a float, so the division is not integer division.
    return normalizedMin + (normalizedMax - normalizedMin) * getProgress() / getMax();
  }

  public void setOnValueChangeListener(OnValueChangeListener listener)
  {
    // Replaces any listener set earlier; changes made by code and by the user both reach the
    // wrapped listener.
    setOnSeekBarChangeListener(new OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
      {
        listener.onValueChanged(bar, progress, getNormalizedValue());
      }

      @Override
      public void onStartTrackingTouch(SeekBar bar)
      {
      }

      @Override
      public void onStopTrackingTouch(SeekBar bar)
      {
      }
    });
  }
}
