/*
 * Holds one city's settings, with the exposed fields named for Gson JSON and the whole entity
 * stored by ObjectBox, and derives map and display values from them on demand. The map center, the
 * search bounds and the parsed availability and default-route lists are built on first request and
 * kept, and CityCursor writes none of them, only the raw fields. The cache checks compare this
 * city's dbVersion, and versions from AnalyticsHelper, with those AppSettings has stored for the
 * same id, so they depend on id being set. Colors, the logo URL and the broadcast bundle are
 * recomputed on each call.
 */
package ua.in.citybus.model;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;

import io.objectbox.annotation.Entity;

import java.util.ArrayList;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.SphericalUtil;

import utils.AnalyticsHelper;
import utils.AppSettings;
import utils.BundleTypeAdapterFactory;

@Entity
public class City {

    @Expose private long id;
    @Expose @SerializedName("db_version") private long dbVersion;

    @Expose private String name;
    @Expose private String region;
    @Expose private float lat;
    @Expose private float lng;
    @Expose private float zoom;
    @Expose private int radius;
    @Expose private String url;
    @Expose @SerializedName("api_url") private String apiUrl;   // api url

    @Expose private String logo;

    @Expose @SerializedName("color_start") private String colorStart;
    @Expose @SerializedName("color_end") private String colorEnd;

    @Expose @SerializedName("broadcast_message") private String broadcastMessage;
    @Expose @SerializedName("likes_interval") private int likesInterval;

    // comma-delimited list of default route ids
    @Expose private String routes;
    @Expose private String availability;
    @Expose private int quality;
    /**
     * Starts at 1, so an instance made by the no-argument constructor reports 1 from getDisplay
     * unless a value is later assigned.
     */
    @Expose private byte display = 1;

    @Expose private byte beta;

    private LatLng center;
    private RectangularBounds bounds;
    private ArrayList<Integer> availabilities;
    private ArrayList<Long> defaultRoutes;

    @Expose @SerializedName("data_holder") private String dataHolder;

    public int getRadius() {
        return radius;
    }

    public String getRegion() {
        return region;
    }

    public String getRoutes() {
        return routes;
    }

    public String getUrl() {
        return url;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * True only when all three checks pass. The stored database version for this id must reach
     * this city's dbVersion and also the version AnalyticsHelper requires with flag true. The
     * stored data version must reach the version required with flag false. For example, stored 7,
     * dbVersion 7 and required 8 give false.
     */
    public boolean isCacheValid() {
        long storedDbVersion = AppSettings.getDbVersion(id);
        return storedDbVersion >= dbVersion
                &&
                storedDbVersion >= AnalyticsHelper.getRequiredVersion(id, true)
                &&
                AppSettings.getDataVersion(id) >= AnalyticsHelper.getRequiredVersion(id, false);
    }

    /**
     * Checks only the first condition of isCacheValid, so a cache can be fresh yet not valid when
     * a required version is higher.
     */
    public boolean isCacheFresh() {
        return AppSettings.getDbVersion(id) >= dbVersion;
    }

    public void setDbVersion(long dbVersion) {
        this.dbVersion = dbVersion;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Joins apiUrl and url with nothing between them and adds a trailing slash, so apiUrl "a/"
     * with url "b" gives "a/b/". Any separator between the two has to end apiUrl.
     */
    public String getFullUrl() {
        return (apiUrl + url + "/");
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Parses availability once and caches the list. The string must be integers separated by
     * commas with no spaces, because Integer.valueOf rejects " 2"; "1,3" yields [1, 3]. An empty
     * string splits into one empty part, which does not parse.
     */
    public ArrayList<Integer> getAvailabilities() {
        if (availabilities == null) {
            String[] components = this.availability.split(",");
            availabilities = new ArrayList<>(components.length);
            for (String component : components) {
                availabilities.add(Integer.valueOf(component));
            }
        }
        return availabilities;
    }

    public String getAvailability() {
        return availability;
    }

    public byte getBeta() {
        return beta;
    }

    /**
     * Builds a square around the center once. Each corner lies radius × 1.4142 meters away on a
     * diagonal, at heading 45 for northeast and 225 for southwest, so each side is radius meters
     * from the center. With radius 2000 the corners are 2828.4 m away, about 2000 m north and 2000
     * m east (or south and west).
     */
    public RectangularBounds getBounds() {
        if (bounds == null) {
            LatLng northeast = SphericalUtil.computeOffset(getCenter(), radius * 1.4142, 45d);
            bounds = RectangularBounds.newInstance(
                    SphericalUtil.computeOffset(getCenter(), radius * 1.4142, 225d),
                    northeast);
        }
        return bounds;
    }

    public String getBroadcastMessage() {
        return broadcastMessage;
    }

    /**
     * Returns null for an empty message or for JSON that raises JsonSyntaxException. Otherwise a
     * new Gson with BundleTypeAdapterFactory turns the JSON into a Bundle on every call, and the
     * result is not cached.
     */
    public Bundle getBroadcastBundle() {
        if (broadcastMessage.length() == 0) {
            return null;
        }
        final Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new BundleTypeAdapterFactory())
                .create();
        try {
            return gson.fromJson(broadcastMessage, Bundle.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Built once from lat and lng and then reused, including by getBounds.
     */
    public LatLng getCenter() {
        if (center == null) {
            center = new LatLng(lat, lng);
        }
        return center;
    }

    public String getColorEnd() {
        return colorEnd;
    }

    /**
     * An empty colorEnd falls back to a fixed color. Otherwise the string goes to
     * Color.parseColor, which throws IllegalArgumentException for a format it does not accept.
     */
    public int getColorEndValue() {
        if (colorEnd.length() > 0) {
            return Color.parseColor(colorEnd);
        } else {
            return Color.parseColor("#FFC107");
        }
    }

    public String getColorStart() {
        return colorStart;
    }

    /**
     * Same rule as getColorEndValue, with its own fallback color.
     */
    public int getColorStartValue() {
        if (colorStart.length() > 0) {
            return Color.parseColor(colorStart);
        } else {
            return Color.parseColor("#CDDC39");
        }
    }

    public String getDataHolder() {
        return dataHolder;
    }

    public long getDbVersion() {
        return dbVersion;
    }

    /**
     * Parses the same way as getAvailabilities but into longs: routes must be ids separated by
     * commas with no spaces, so "4,9" gives [4, 9]. FavRoute uses ", " as its separator instead.
     */
    public ArrayList<Long> getDefaultRoutes() {
        if (defaultRoutes == null) {
            String[] components = this.routes.split(",");
            defaultRoutes = new ArrayList<>(components.length);
            for (String component : components) {
                defaultRoutes.add(Long.valueOf(component));
            }
        }
        return defaultRoutes;
    }

    public byte getDisplay() {
        return display;
    }

    public long getId() {
        return id;
    }

    public float getLat() {
        return lat;
    }

    public int getLikesInterval() {
        return likesInterval;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d %s [%s]", id, name, url);
    }

    public long getLikesIntervalMillis() {
        // likesInterval counts days. The long literal makes the product long, so 30 days gives
        // 2,592,000,000 ms instead of overflowing int, whose maximum is 2,147,483,647.
        return likesInterval * 86400000L; // in millis
    }

    public float getLng() {
        return lng;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoUrl() {
        // The format string comes from AnalyticsHelper and receives id, then logo, in that order.
        return String.format(AnalyticsHelper.getLogoUrlFormat(), id, logo);
    }

    public String getName() {
        return name;
    }

    public int getQuality() {
        return quality;
    }
}
