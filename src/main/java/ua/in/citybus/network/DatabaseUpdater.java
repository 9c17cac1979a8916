/*
 * Brings the local route and stop database up to date from the server. checkMapping downloads a
 * map from route id to tracker id, rewrites the tracker ids that differ, tells the route store
 * which routes changed and records the mapping version. upgradeDatabase downloads added and
 * removed routes and stops, applies them, reports through UpgradeCallback and records both
 * versions. One busy flag makes the two calls exclusive: while either runs, a second call to
 * either returns at once, and for upgradeDatabase without calling the callback.
 */
package ua.in.citybus.network;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.annotations.Expose;

import d.b.d.e_2;
import d.b.i_2;

import h.c.q;
import h.v;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.util.Database;
import ua.in.citybus.util.Preferences;
import ua.in.citybus.util.Settings;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Stop;

public class DatabaseUpdater {

    /**
     * Set before a request is sent and cleared in both the result handler and the error handler,
     * so a failed call does not block later ones.
     */
    private boolean busy;

    @SuppressLint("CheckResult")
    public void checkMapping(final long version) {
        if (!busy) {
            ApiClient api = new ApiClient(Settings.getBaseUrl());
            ApiService service = api.create(ApiService.class);
            busy = true;

            service.fetchMapping()
                    .b(d.b.h.a_2.b())
                    .a(d.b.a.b.b_2.a())
                    .a(response -> {
                        if (response.d()) {
                            final HashMap<Long, Integer> data = response.a();
                            if (data != null) {
                                // Only routes named in the map are loaded, so routes missing from
                                // it keep their tracker id.
                                ArrayList<Long> ids = new ArrayList<>(data.keySet());

                                Database db = CityBusApplication.getInstance().getDatabase();
                                List<Route> routes = db.getRoutes(ids, null);

                                List<Long> updated = new ArrayList<>();

                                for (Route route : routes) {
                                    Integer mapId = data.get(route.getId());
                                    // Compares the route's tracker id with the map value; for
                                    // example, a route with tracker id 12 mapped to 15 gets 15,
                                    // and its id is added to updated.
                                    if (route.getTrackerId() != mapId) {
                                        route.setTrackerId(mapId);
                                        updated.add(route.getId());
                                    }
                                }

                                // Every loaded route is saved, changed or not, while only the
                                // changed ids go to the route store.
                                db.saveRoutes(routes);
                                CityBusApplication.getInstance().getRouteStore().updateRoutes(updated);
                                // The version is stored only when a body is present; an
                                // unsuccessful or empty response leaves it unchanged.
                                Preferences.setMappingVersion(version);

                                Bundle bundle = new Bundle();
                                bundle.putLong("value", version);
                                FirebaseAnalytics.getInstance(CityBusApplication.getInstance()).logEvent("db_correction", bundle);
                            }
                        }
                        // Cleared whether or not the response succeeded; the error handler below
                        // clears it for thrown errors.
                        busy = false;
                    }, e -> busy = false);
        }
    }

    @SuppressLint("CheckResult")
    public void upgradeDatabase(final long oldVersion, final long newVersion, final UpgradeCallback callback) {
        if (!busy) {
            ApiClient api = new ApiClient(Settings.getBaseUrl());
            ApiService service = api.create(ApiService.class);
            busy = true;

            i_2.d(10, TimeUnit.SECONDS)
                    .a((e_2<Long, i_2<v<UpgradeData>>>) interval -> service.fetchUpgrade(oldVersion, newVersion))
                    .b(d.b.h.a_2.b())
                    .a(d.b.a.b.b_2.a())
                    .a(response -> {
                        if (response.d()) {
                            UpgradeData data = response.a();
                            if (data != null) {
                                Database db = CityBusApplication.getInstance().getDatabase();
                                // Deletions are applied before saves, so an id found in both a
                                // delete list and a save list is deleted first and then written
                                // again.
                                db.deleteRoutes(data.routesDelete);
                                db.deleteStops(data.stopsDelete);
                                db.saveRoutes(data.routes);
                                db.saveStops(data.stops);

                                // The callback fires as soon as the tables are written, before the
                                // route store and the stored versions are updated.
                                callback.onResult(true);

                                // merge both deleted and upgraded route ids
                                List<Long> ids = data.routesDelete == null ? new ArrayList<>() : new ArrayList<>(data.routesDelete);
                                if (data.routes != null) {
                                    for (Route route : data.routes) {
                                        ids.add(route.getId());
                                    }
                                }

                                // Gets the deleted and saved ids together; for example,
                                // routesDelete [3] and routes with ids 5 and 7 give [3, 5, 7], and
                                // an empty list when both are null.
                                CityBusApplication.getInstance().getRouteStore().updateRoutes(ids);
                                // Both stored versions move to newVersion only after a body has
                                // been applied; every failure path leaves them unchanged.
                                Preferences.setDatabaseVersion(newVersion);
                                Preferences.setMappingVersion(newVersion);

                                Bundle bundle = new Bundle();
                                bundle.putLong("value", newVersion);
                                FirebaseAnalytics.getInstance(CityBusApplication.getInstance()).logEvent("db_update", bundle);
                            }
                            else {
                                // A successful response with an empty body is a failed upgrade.
                                callback.onResult(false);
                            }
                        }
                        else {
                            callback.onResult(false);
                        }
                        busy = false;
                    }, e -> {
                        // A thrown error reports false, and busy is cleared only after the
                        // callback returns.
                        callback.onResult(false);
                        busy = false;
                    });
        }
    }

    /**
     * Retrofit API endpoint.
     */
    interface ApiService {
        @h.c.e_2("mapping?v=120")
        i_2<v<HashMap<Long, Integer>>> fetchMapping();

        /**
         * oldVersion and newVersion are sent under the names current and upgrade.
         */
        @h.c.e_2(value = "upgrade?v=120")
        i_2<v<UpgradeData>> fetchUpgrade(@q("current") long oldVersion, @q("upgrade") long newVersion);
    }

    /**
     * DB Schema JSON response
     */
    private static class UpgradeData {
        @Expose List<Route> routes;
        @Expose List<Long> routesDelete;
        @Expose List<Stop> stops;
        @Expose List<Long> stopsDelete;
    }

    /**
     * Callback interface.
     */
    public interface UpgradeCallback {
        /**
         * Called with true once the upgrade is written, and with false for an unsuccessful
         * response, an empty body or an error; not called when the call is skipped because busy is
         * set.
         */
        void onResult(boolean success);
    }

}
