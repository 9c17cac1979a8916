/*
 * Loads predicted arrivals at one stop from the tracking server and exposes them through the
 * inherited status and items. load builds a map from tracker id to route id out of the routes
 * stored for the stop, requests arrivals for the stop's tracker ids, merges the three arrival
 * lists of the response and maps them into ArrivalItems. status is 1 while loading, then 200, 400
 * or 500. Requests reuse RouteTracker's cookie and uuid, and network errors of the listed kinds
 * reset the loader and reload the last stop.
 */
package ua.in.citybus.network;

import android.util.Log;
import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import d.b.i_2;

import h.c.q;
import h.v;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.util.Utils;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Stop;

public class StopArrivalsLoader extends ArrivalsViewModel {

    private ArrivalService service;
    private ArrivalMapper mapper;
    /**
     * The last stop passed to load; the network error handler reloads it.
     */
    private Stop stop;

    public StopArrivalsLoader() {
        d.b.g.a_2.a(error -> {
            if (error instanceof SocketTimeoutException ||
                    error instanceof UnknownHostException ||
                    error instanceof ConnectException ||
                    error instanceof SSLHandshakeException ||
                    error instanceof SSLException) {
                reset();
                // Reloads the stop from the last load call; before any load there is none.
                if (stop != null) load(stop);
            }
        });
    }

    private ArrivalService getService() {
        // Built on first use and reused by every later load.
        if (service == null) {
            ApiClient api = new ApiClient("https://city.dozor.tech/");
            service = api.createWithInterceptor(ArrivalService.class, chain -> {
                e.I request = chain.d();
                // Reads RouteTracker's static cookie on each request, so a cookie captured after
                // this service was built is still sent.
                String cookieData = String.format(Locale.getDefault(), "gts.web.city=rivne;%s gts.web.uuid=%s;", RouteTracker.cookie, RouteTracker.uuid);
                e.I.a_2 builder = request.f();
                builder.b("Cookie", cookieData);
                builder.a(request.e(), request.a());
                builder.a("User-Agent");
                return chain.a(builder.a());
            });
        }

        return service;
    }

    @Override
    public void load(final Stop stop) {
        // The stored route groups are flattened into one map keyed by tracker id; if two routes
        // share tracker id 40, only the one put last is kept.
        SparseArray<List<Route>> routeGroups = CityBusApplication.getInstance().getDatabase().getRoutesByStop(stop.getId(), null);

        SparseArray<Long> routeIds = new SparseArray<>();
        for (int i = 0; i < routeGroups.size(); i++) {
            List<Route> entries = routeGroups.get(routeGroups.keyAt(i));
            if (entries != null) {
                for (Route route : entries) {
                    routeIds.put(route.getTrackerId(), route.getId());
                }
            }
        }

        // A new mapper on each call, so arrivals are matched only against this stop's routes.
        this.mapper = new ArrivalMapper(routeIds);
        this.stop = stop;

        // Stop tracker ids are stored separated by semicolons and sent separated by commas; for
        // example, "11;12" becomes "11,12".
        String args = stop.getTrackerIds().replace(";", ",");
        // Drops the polling of the stop loaded before.
        disposables.a();
        disposables.b(getService().fetchArrivals(args)
                .b(d.b.h.a_2.b())
                .a(d.b.a.b.b_2.a())
                .c(f -> { status.setValue((Integer) 1); })
                .a((d.b.d.d_2<Throwable>) e -> status.setValue((Integer) 500))
                .c(f -> { return f.b(20000, TimeUnit.MILLISECONDS).a(d.b.a.b.b_2.a()); })
                .d(f -> f.b(2500, TimeUnit.MILLISECONDS).a(d.b.a.b.b_2.a()))
                .a(result -> {
                    if (result.d() && result.a() != null) {
                        ArrivalResponse data = result.a();
                        List<Arrival> arrivals = new ArrayList<>();
                        // All three lists are merged; a list that the response omits is skipped.
                        if (data.data.a1 != null) arrivals.addAll(data.data.a1);
                        if (data.data.a2 != null) arrivals.addAll(data.data.a2);
                        if (data.data.a3 != null) arrivals.addAll(data.data.a3);

                        // items are replaced before status becomes 200, so anything reacting to
                        // 200 reads the new list.
                        this.items = mapper.mapAll(arrivals);
                        status.setValue((Integer) 200);
                    }
                    else {
                        // An unsuccessful response or an empty body sets 400 and keeps the
                        // previous items.
                        status.setValue((Integer) 400);
                    }
                }, error -> {
                    // Also reached when mapping a response throws, so the status is set here too.
                    status.setValue((Integer) 500);
                    Log.d("mylogs", "StopsSmartUpdaterImpl: " + error.getMessage());
                }));
    }


    private interface ArrivalService {
        @h.c.e_2(value = "data?t=3")
        i_2<v<ArrivalResponse>> fetchArrivals(@q("p") String args);
    }

    class ArrivalMapper extends ItemMapper<Arrival> {

        private final SparseArray<Long> routeIds;

        ArrivalMapper(SparseArray<Long> routeIds) {
            this.routeIds = routeIds;
        }

        @Override
        ArrivalItem map(Arrival message) {
            // Null entries and arrivals whose tracker route id is not among this stop's routes are
            // dropped.
            if (message != null && routeIds.indexOfKey(message.routeTrackerId) >= 0) {
                // The estimate is treated as minutes: 7 adds 420000 ms to the current time, and
                // that clock time is shown as HH:mm.
                long time = System.currentTimeMillis() + (long) message.estimate * 60 * 1000;

                return new ArrivalItem(message.id,
                        routeIds.get(message.routeTrackerId),
                        "",
                        false,
                        (int) Math.ceil(message.estimate),
                        Utils.formatTime("HH:mm", time),
                        2);
            }
            return null;
        }
    }

    private static class ArrivalResponse {
        @Expose ArrivalData data;
    }

    private static class ArrivalData {
        @Expose List<Arrival> a1;
        @Expose List<Arrival> a2;
        @Expose List<Arrival> a3;
    }

    private static class Arrival {
        /**
         * The SerializedName values take precedence over ApiClient's underscore naming policy, so
         * the JSON keys are dId, rId and t.
         */
        @Expose @SerializedName("dId") int id;
        @Expose @SerializedName("rId") int routeTrackerId;
        @Expose @SerializedName("t") int estimate;
    }

}
