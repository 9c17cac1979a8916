/*
 * Reads and writes settings through static methods on the default SharedPreferences of the
 * application instance, so it works only after the application's onCreate has set that instance.
 * Some list-type settings are stored as strings and parsed to int on read. Per-city versions are
 * longs under a key prefix plus the city id; each missing value reads as the default given here, 0
 * for the versions and for the current city.
 */
package utils;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import ua.in.citybus.CityBusApplication;

/**
 * The app's settings, read from the default SharedPreferences under the keys that the preference
 * screens use. Per-city versions are stored under the key with the city id appended.
 */
public class AppSettings
{
  public static SharedPreferences getPreferences()
  {
    // CityBusApplication.getInstance() is null until the application's onCreate has run.
    return PreferenceManager.getDefaultSharedPreferences(CityBusApplication.getInstance());
  }

  private static int getInt(String key, String defaultValue)
  {
    // The stored value is text; parseInt throws NumberFormatException if it is not a whole number.
    return Integer.parseInt(getPreferences().getString(key, defaultValue));
  }

  private static void putLong(String key, long value)
  {
    // apply() writes to disk in the background without reporting failure; reads right after it
    // already see the new value.
    getPreferences().edit().putLong(key, value).apply();
  }

  public static String getLanguage()
  {
    return getPreferences().getString("language", "default");
  }

  public static int getAppStyle()
  {
    return getInt("app_style", "0");
  }

  public static String getAppTheme()
  {
    return getPreferences().getString("app_theme", "0");
  }

  public static int getDrawMode()
  {
    return getInt("draw_mode", "1");
  }

  public static boolean isTutorialEnabled()
  {
    return getPreferences().getBoolean("tutorial", true);
  }

  public static void setTutorialEnabled(boolean enabled)
  {
    getPreferences().edit().putBoolean("tutorial", enabled).apply();
  }

  public static long getCurrentCityId()
  {
    // 0 means no city: DataRepository.getCity then returns null and MainActivity opens the city
    // selection.
    return getPreferences().getLong("current_city", 0);
  }

  public static void setCurrentCityId(long id)
  {
    putLong("current_city", id);
  }

  public static long getCityDataVersion(long cityId)
  {
    // Example: city 5 uses the key city_data_version_5.
    return getPreferences().getLong("city_data_version_" + cityId, 0);
  }

  public static void setCityDataVersion(long cityId, long version)
  {
    putLong("city_data_version_" + cityId, version);
  }

  public static long getDbVersion(long cityId)
  {
    return getPreferences().getLong("db_version_" + cityId, 0);
  }

  public static void setDbVersion(long cityId, long version)
  {
    putLong("db_version_" + cityId, version);
  }

  public static long getDataVersion(long cityId)
  {
    return getPreferences().getLong("data_version_" + cityId, 0);
  }

  public static void setDataVersion(long cityId, long version)
  {
    putLong("data_version_" + cityId, version);
  }

  public static int getMarkerSize()
  {
    return getPreferences().getInt("marker_size", 28);
  }

  public static float getMarkerRingWidth()
  {
    return getPreferences().getFloat("marker_ring_width", 2.5f);
  }

  public static float getMarkerSpeedMultiplier()
  {
    return getPreferences().getFloat("marker_speed_multiplier", 2.f);
  }

  public static int getMarkerZeroSpeedAngle()
  {
    return getPreferences().getInt("marker_zero_speed_angle", 5);
  }

  public static boolean isMarkerPointerEnabled()
  {
    return getPreferences().getBoolean("marker_pointer_enabled", true);
  }
}
