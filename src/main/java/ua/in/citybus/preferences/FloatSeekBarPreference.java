/*
 * Maps a float range onto an integer SeekBar: progress p stands for min plus p times step, and the
 * bar's maximum is the number of steps in the range. Each bind rebuilds the bar from value; while
 * the thumb moves only the value text changes, and when the touch ends the new value goes to the
 * change listener and is stored only if accepted. setValue persists the value and calls
 * notifyChanged, which rebinds the row.
 */
package ua.in.citybus.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.Preference;

import java.util.Locale;

import ua.in.citybus.rivne.R;

/**
 * A seek bar for a float value between floatMin and floatMax in steps of floatStep. A value the
 * user picks goes to the change listener first and is stored only if the listener accepts it.
 */
public class FloatSeekBarPreference extends Preference
{
  /**
   * Not final, unlike max and step, because setMinValue can move it after construction.
   */
  private float minValue;
  private final float maxValue;
  private final float step;
  private float value;

  public FloatSeekBarPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatSeekBarPreference);
    minValue = a.getFloat(R.styleable.FloatSeekBarPreference_floatMin, 0.f);
    maxValue = a.getFloat(R.styleable.FloatSeekBarPreference_floatMax, 1.f);
    // With these defaults the range is 0 to 1 in steps of 0.1, giving a bar maximum of 10.
    step = a.getFloat(R.styleable.FloatSeekBarPreference_floatStep, .1f);
    a.recycle();
    setLayoutResource(R.layout.preference_widget_seekbar);
  }

  public float getValue()
  {
    return value;
  }

  public void setValue(float value)
  {
    this.value = value;
    persistFloat(value);
    notifyChanged();
  }

  public void setMinValue(float minValue)
  {
    this.minValue = minValue;
    notifyChanged();
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index)
  {
    return a.getFloat(index, 0.f);
  }

  @Override
  protected void onSetInitialValue(Object defaultValue)
  {
    // The persisted float wins; the given default, or the current value when there is none, is
    // used only when nothing is stored.
    value = getPersistedFloat(defaultValue == null ? value : (Float) defaultValue);
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder)
  {
    super.onBindViewHolder(holder);
    final SeekBar seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
    final TextView valueView = (TextView) holder.findViewById(R.id.seekbar_value);
    valueView.setVisibility(TextView.VISIBLE);
    // One decimal place in the device locale, so some locales show a comma.
    valueView.setText(String.format(Locale.getDefault(), "%.1f", value));
    // The old listener is removed so that setMax and setProgress below don't trigger it.
    seekBar.setOnSeekBarChangeListener(null);
    // Example: min 0, max 1 and step 0.1 give (1 - 0) / 0.1 = 10; rounding absorbs float error
    // such as 9.9999.
    seekBar.setMax(Math.round((maxValue - minValue) / step));
    // Example: value 0.3 with min 0 and step 0.1 gives progress 3.
    seekBar.setProgress(Math.round((value - minValue) / step));
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
      {
        // Only moves by the user update the text; the value itself waits until the touch ends.
        if (fromUser)
          valueView.setText(String.format(Locale.getDefault(), "%.1f", minValue + progress * step));
      }

      @Override
      public void onStartTrackingTouch(SeekBar bar)
      {
      }

      @Override
      public void onStopTrackingTouch(SeekBar bar)
      {
        final float newValue = minValue + bar.getProgress() * step;
        // An unchanged or refused value goes to notifyChanged, which rebinds the row and resets
        // the bar and text to the stored value.
        if (newValue != value && callChangeListener(newValue))
          setValue(newValue);
        else
          notifyChanged();
      }
    });
  }
}
