/*
 * Polls vehicle positions for the selected routes from a tracking server that expects a session
 * cookie. fetch turns app route ids into tracker ids, remembers the mapping from tracker id to
 * route id and groups the tracker ids into comma-joined batches of five. start sends one request
 * per batch, merges the results and hands the vehicles to the listener. The first Set-Cookie value
 * seen is kept in the static cookie field, which StopArrivalsLoader also reads, and
 * initService(true) then rebuilds the service so that later requests carry it.
 */
package ua.in.citybus.network;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import d.b.d.e_2;
import d.b.i_2;
import d.b.l;

import h.c.q;
import h.v;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.util.RouteStore;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Vehicle;

/**
 * Queries vehicles of the selected routes in batches of tracker ids.
 */
public class RouteTracker extends UpdateTask {

    /**
     * Maps tracker id to app route id; fetch adds entries and nothing here removes them, so ids
     * from earlier fetch calls stay.
     */
    private b.e.b_2<Integer, Long> routeIds = new b.e.b_2<>();
    private List<String> batches = new ArrayList<>();
    private RouteService service;

    /**
     * Set when a cookie is captured during a poll, and consumed after the next merged result to
     * rebuild the service once.
     */
    private boolean cookieReceived = false;
    private RouteStore routeStore = CityBusApplication.getInstance().getRouteStore();

    /**
     * Created once when the class loads and sent in the Cookie header by this class and by
     * StopArrivalsLoader.
     */
    final static String uuid = UUID.randomUUID().toString().toUpperCase();
    /**
     * Empty until the first Set-Cookie value is captured; being static, it is the same value that
     * StopArrivalsLoader reads.
     */
    static String cookie = "";

    /**
     * Constructor.
     *
     * @param listener update listener to call methods on events.
     */
    public RouteTracker(UpdateListener listener) {
        super(listener);

        api = new ApiClient("https://city.dozor.tech/");
        initService(false);

        // Timeouts, unknown hosts, refused connections and SSL failures passed to this handler
        // restart polling through stop and start; other errors are ignored.
        d.b.g.a_2.a(error -> {
            if (error instanceof SocketTimeoutException ||
                    error instanceof UnknownHostException ||
                    error instanceof ConnectException ||
                    error instanceof SSLHandshakeException ||
                    error instanceof SSLException) {
                stop();
                start();
            }
        });
    }

    /**
     * Creates the Retrofit service with the cookie interceptor.
     *
     * @param restart restart updates after a delay.
     */
    private void initService(boolean restart) {
        // The interceptor formats cookie and uuid into a Cookie header on every request, reading
        // the static cookie at the time the request is made.
        service = api.createWithInterceptor(RouteService.class, chain -> {
            e.I request = chain.d();
            e.I.a_2 builder = request.f();
            builder.b("Cookie", String.format(Locale.getDefault(), "gts.web.city=rivne;%s gts.web.uuid=%s;", cookie, RouteTracker.uuid));
            builder.a(request.e(), request.a());
            builder.a("User-Agent");
            return chain.a(builder.a());
        });

        // stop disposes the current requests before the new subscription that calls start is
        // added, so that stop does not dispose it as well.
        if (restart) {
            stop();
            disposables.b(i_2.d(10000, TimeUnit.MILLISECONDS)
                    .b(d.b.h.a_2.a())
                    .a(d.b.a.b.b_2.a())
                    .a(tick -> start(), error -> {}));
        }
    }

    public static int batchSize() {
        return 10;
    }

    @Override
    public void fetch(ArrayList<Long> ids) {
        List<Integer> ulrIds = new ArrayList<>(ids.size());

        for (int i = 0; i < ids.size(); i++) {
            Route route = routeStore.getRoute(ids.get(i));
            // Routes unknown to the route store, or with a tracker id of 0 or less, are skipped
            // and end up in no batch.
            if (route != null && route.getTrackerId() > 0) {
                routeIds.put(route.getTrackerId(), route.getId());
                ulrIds.add(route.getTrackerId());
            }
        }

        // Old batches are dropped, while routeIds keeps its earlier entries.
        batches.clear();
        // Five ids per batch; for example, 12 tracker ids give ceil(12 / 5) = 3 batches of 5, 5
        // and 2. This local int shadows the field, which is why the loop uses this.batches.
        int batches = (int) Math.ceil(ulrIds.size() / 5.);

        for (int i = 0; i < batches; i++) {
            this.batches.add(TextUtils.join(",", ulrIds.subList(i * 5, Math.min((i + 1) * 5, ulrIds.size()))));
        }
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public void start() {
        if (isRunning()) return;
        super.start();

        // Needs at least one mapped route and a built service; otherwise running is set but
        // nothing is requested.
        if (routeIds.size() > 0 && service != null) {
            List<i_2<Response>> observables = new ArrayList<>();

            for (String batch : batches) {
                observables.add(service.fetchData(batch)
                        .b(d.b.h.a_2.b())
                        .b(r -> {
                            // Only the first cookie is kept; the substring runs up to and
                            // including the first semicolon, which a value without one gets added.
                            if (cookie.length() == 0 && r != null && r.d()) {
                                String entry = r.c().a("Set-Cookie");
                                if (entry != null) {
                                    // For example, "sid=abc; Path=/" becomes "sid=abc;", and
                                    // "sid=abc" becomes "sid=abc;".
                                    cookie = entry.indexOf(";") < 0 ? entry + ";" : entry.substring(0, entry.indexOf(";") + 1);
                                    cookieReceived = true;
                                }
                            }
                        })
                        .a((e_2) ((e_2<v, l>) r -> i_2.b(r.d() && r.a() != null ? (Response) r.a() : new Response(null)))));
            }

            // Merges the batch results into one Response; a batch whose response was unsuccessful
            // or had no body was turned into Response(null) above and is counted here as null.
            disposables.b(i_2.a(observables, responses -> {
                Response response = new Response(new ArrayList<>());

                if (responses.length > 0) {
                    int nulls = 0;
                    for (Object entry : responses) {
                        List<RouteEntry> data = ((Response)entry).data;
                        if (data == null) nulls++;
                        else response.data.addAll(data);
                    }

                    // Throws only when every batch came back null, so 2 null batches out of 3
                    // still yield the third batch's vehicles; with no batches the loop is skipped
                    // and an empty response is returned.
                    if (nulls == responses.length) throw new Exception();
                }

                return response;
            }).b(d.b.h.a_2.b())
                    .a(d.b.a.b.b_2.a())
                    .c(tick -> { listener.onLoadStart(); })
                    .a((d.b.d.d_2<Throwable>) error -> listener.onLoadFailed())
                    .c(f -> { return f.b(10000, TimeUnit.MILLISECONDS).a(d.b.a.b.b_2.a()); })
                    .d(f -> f.b(2500, TimeUnit.MILLISECONDS).a(d.b.a.b.b_2.a()))
                    .a(response -> {
                        // toVehicles resolves app route ids through routeIds, and a cookie
                        // captured in this round then triggers one rebuild of the service.
                        listener.onLoaded(response.toVehicles(routeIds));
                        if (cookieReceived) {
                            cookieReceived = false;
                            initService(true);
                        }
                    }, error -> {
                        // stop disposes everything and clears running, so start sends all batches
                        // again.
                        stop();
                        start();
                    }));
        }
    }


    /**
     * Retrofit API endpoint.
     */
    private interface RouteService {
        @h.c.e_2(value = "data?t=2")
        i_2<v<Response>> fetchData(@q("p") String batch);
    }

    /**
     * JSON response.
     */
    private class Response {
        @Expose List<RouteEntry> data;

        Response(List<RouteEntry> data) {
            this.data = data;
        }

        /**
         * Each device becomes a Vehicle carrying the route type from the route store, the app
         * route id and its index in the route's device list as a string.
         */
        List<Vehicle> toVehicles(b.e.b_2<Integer, Long> routeIds) {
            ArrayList<Vehicle> entries = new ArrayList<>();

            for (RouteEntry route : this.data) {
                Long routeId = routeIds.get(route.rId);
                Route routeInfo = routeStore.getRoute(routeId);
                for (int i = 0; i < route.dvs.size(); i++) {
                    Device d = route.dvs.get(i);
                    entries.add(new Vehicle(d.id, d.gNb, d.loc.lat, d.loc.lng, d.spd, d.azi, 0, 0, routeInfo.getType(), routeId, String.valueOf(i), 0, d.dis));
                }
            }

            return entries;
        }
    }

    private class RouteEntry {
        /**
         * Tracker route id, looked up in routeIds to get the app route id.
         */
        @Expose @SerializedName("rId") int rId;
        @Expose List<Device> dvs;
    }

    private class Device {
        @Expose long id;
        @Expose @SerializedName("gNb") String gNb;
        @Expose int spd;
        @Expose int azi;
        @Expose boolean dis;
        @Expose Location loc;

        private class Location {
            @Expose double lat;
            @Expose double lng;
        }
    }

}
