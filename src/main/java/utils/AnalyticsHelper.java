package utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics and remote configuration. Remote values start from the defaults that init gives; a city's
 * required versions are 0 unless the configuration names them.
 */
public class AnalyticsHelper
{
  /**
   * Gives remote configuration its defaults; the application calls it at start.
   */
  public static void init()
  {
    final Map<String, Object> defaults = new HashMap<>();
    defaults.put("billing_supported", true);
    defaults.put("logo_url_format", "http://localhost/logo/%d/%s");
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
  }

  public static void logScreen(Activity activity, String name)
  {
    final Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
    params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
    FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
  }

  public static boolean isBillingSupported()
  {
    return FirebaseRemoteConfig.getInstance().getBoolean("billing_supported");
  }

  /**
   * The lowest stored version with which a city's data still counts as valid: of its database
   * (db true) or of its other data.
   */
  public static long getRequiredVersion(long cityId, boolean db)
  {
    return FirebaseRemoteConfig.getInstance().getLong((db ? "required_db_version_" : "required_data_version_") + cityId);
  }

  public static String getLogoUrlFormat()
  {
    return FirebaseRemoteConfig.getInstance().getString("logo_url_format");
  }
}
