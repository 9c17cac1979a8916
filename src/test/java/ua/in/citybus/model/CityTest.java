/*
 * Robolectric tests of City objects read through the application's data repository. They check how
 * cache validity and freshness follow stored database and data versions against required ones set
 * as Remote Config defaults, and cover the broadcast bundle, colour fallbacks, comma-separated
 * lists, bounds around the centre, URLs and intervals. The city helper fetches a city by id from
 * the repository for each check.
 */
package ua.in.citybus.model;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ua.in.citybus.CityBusApplication;

import utils.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * City's rules on cities read from the app's cities asset (Rivne 1, Lutsk 2, Zhytomyr 3).
 */
@RunWith(RobolectricTestRunner.class)
public class CityTest
{
  private static City city(long id)
  {
    return CityBusApplication.getDataRepository().getCity(id);
  }

  @Test
  public void cacheValidityFollowsStoredAndRequiredVersions()
  {
    final City rivne = city(1);
    assertEquals(12, rivne.getDbVersion());
    // With nothing stored yet the cache is neither valid nor fresh, and a stored db version of 11,
    // below the city's 12, stays that way.
    assertFalse(rivne.isCacheValid());
    assertFalse(rivne.isCacheFresh());

    AppSettings.setDbVersion(1, 11);
    assertFalse(rivne.isCacheValid());
    assertFalse(rivne.isCacheFresh());

    AppSettings.setDbVersion(1, 12);
    assertTrue(rivne.isCacheValid());
    assertTrue(rivne.isCacheFresh());

    final Map<String, Object> required = new HashMap<>();
    required.put("required_db_version_1", 13);
    required.put("required_data_version_1", 2);
    // The defaults raise the required versions: stored 12 stays fresh against the city's own db
    // version but is no longer valid, and then with db 13 stored, data 1 fails against the
    // required 2 while 3 passes.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(required);
    assertTrue(rivne.isCacheFresh());
    assertFalse(rivne.isCacheValid());

    AppSettings.setDbVersion(1, 13);
    AppSettings.setDataVersion(1, 1);
    assertFalse(rivne.isCacheValid());
    AppSettings.setDataVersion(1, 3);
    assertTrue(rivne.isCacheValid());
  }

  @Test
  public void broadcastBundleIsReadOrNull()
  {
    final Bundle bundle = city(1).getBroadcastBundle();
    assertEquals("Welcome", bundle.getString("title"));
    assertEquals(2, bundle.getInt("priority"));
    assertFalse(bundle.getBoolean("urgent", true));
    // Cities with no broadcast in the asset give null, not an empty bundle.
    assertNull(city(2).getBroadcastBundle());
    assertNull(city(3).getBroadcastBundle());
  }

  @Test
  public void colorsFallBackWhenEmpty()
  {
    assertEquals(Color.parseColor("#2196F3"), city(1).getColorStartValue());
    assertEquals(Color.parseColor("#FFEB3B"), city(1).getColorEndValue());
    assertEquals(Color.parseColor("#CDDC39"), city(2).getColorStartValue());
    assertEquals(Color.parseColor("#FFC107"), city(2).getColorEndValue());
  }

  @Test
  public void commaListsParse()
  {
    assertEquals(Arrays.asList(1, 2), city(1).getAvailabilities());
    // Routes parse as longs and availabilities as ints.
    assertEquals(Arrays.asList(3L, 10L, 12L), city(1).getDefaultRoutes());
    assertEquals(Arrays.asList(1), city(2).getAvailabilities());
  }

  @Test
  public void boundsLieOnTheDiagonalAtRadiusTimesSqrt2()
  {
    final City rivne = city(1);
    final LatLng center = rivne.getCenter();
    final RectangularBounds bounds = rivne.getBounds();
    // Corners lie on the diagonals at radius times √2, so a 6000 m radius gives about 8485 m to
    // each corner, south-west at heading -135 and north-east at 45.
    assertEquals(6000 * 1.4142, SphericalUtil.computeDistanceBetween(center, bounds.getSouthwest()), 0.5);
    assertEquals(-135, SphericalUtil.computeHeading(center, bounds.getSouthwest()), 0.01);
    assertEquals(6000 * 1.4142, SphericalUtil.computeDistanceBetween(center, bounds.getNortheast()), 0.5);
    assertEquals(45, SphericalUtil.computeHeading(center, bounds.getNortheast()), 0.01);
  }

  @Test
  public void urlsAndIntervals()
  {
    assertEquals("http://localhost/logo/1/rivne.png", city(1).getLogoUrl());
    assertEquals("http://localhost/api/rivne/", city(1).getFullUrl());
    // Thirty days in milliseconds: 30 × 86,400,000 = 2,592,000,000.
    assertEquals(30 * 86400000L, city(1).getLikesIntervalMillis());
  }
}
