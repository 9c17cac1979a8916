// Stand-in for Firebase Remote Config (not served here): with no server to fetch from it serves the
// defaults that the app gives, and the documented zero values for keys without one.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig
{
  private static FirebaseRemoteConfig instance;
  private final Map<String, Object> defaults = new HashMap<>();

  public static synchronized FirebaseRemoteConfig getInstance()
  {
    if (instance == null)
      instance = new FirebaseRemoteConfig();
    return instance;
  }

  public void setDefaultsAsync(Map<String, Object> defaults)
  {
    this.defaults.clear();
    this.defaults.putAll(defaults);
  }

  public String getString(String key)
  {
    final Object value = defaults.get(key);
    return value == null ? "" : String.valueOf(value);
  }

  public long getLong(String key)
  {
    final String value = getString(key);
    return value.isEmpty() ? 0 : Long.parseLong(value);
  }

  public boolean getBoolean(String key)
  {
    return Boolean.parseBoolean(getString(key));
  }
}
