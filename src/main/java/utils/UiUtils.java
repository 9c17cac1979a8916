/*
 * Static helpers for Android contexts and views: one builds a context whose resources resolve in a
 * chosen locale, and two read a view's position on the screen in pixels.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import java.util.Locale;

public class UiUtils
{
  /**
   * A context whose resources use the given locale; it also becomes the default locale.
   */
  public static Context applyLocale(Context context, Locale locale)
  {
    Locale.setDefault(locale);
    // Copies the current configuration, so the original context keeps its own locale.
    final Configuration configuration = new Configuration(context.getResources().getConfiguration());
    configuration.setLocale(locale);
    return context.createConfigurationContext(configuration);
  }

  public static float getAbsoluteX(View view)
  {
    final int[] location = new int[2];
    view.getLocationOnScreen(location);
    return location[0];
  }

  public static float getAbsoluteY(View view)
  {
    final int[] location = new int[2];
    view.getLocationOnScreen(location);
    return location[1];
  }
}
