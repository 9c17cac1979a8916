// Stand-in for Firebase Analytics (not served here): events go to the device log instead of a
// server. Only the members that the app calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics
{
  public static final class Event
  {
    public static final String SCREEN_VIEW = "screen_view";
  }

  public static final class Param
  {
    public static final String SCREEN_NAME = "screen_name";
    public static final String SCREEN_CLASS = "screen_class";
  }

  private static FirebaseAnalytics instance;

  public static synchronized FirebaseAnalytics getInstance(Context context)
  {
    if (instance == null)
      instance = new FirebaseAnalytics();
    return instance;
  }

  public void logEvent(String name, Bundle params)
  {
    Log.i("FirebaseAnalytics", name + (params == null ? "" : " " + params));
  }
}
