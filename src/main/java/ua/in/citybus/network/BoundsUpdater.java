/*
 * Polls vehicles for a list of route ids together with the current map viewport. fetch only stores
 * the ids, and onBoundsChanged stores the viewport as four coordinate strings, restarting the
 * request when the bounds matter. start sends both through BoundsService and reports load start,
 * failure, data or an error status to the UpdateListener. fetch has to be called before start,
 * because start reads the size of the stored id list.
 */
package ua.in.citybus.network;

import com.google.android.gms.maps.model.LatLngBounds;

import d.b.d.d_2;
import d.b.i_2;

import h.c.l;
import h.c.q;
import h.v;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ua.in.citybus.util.Utils;
import ua.in.citybus.util.Settings;
import ua.in.citybus.model.Vehicle;

/**
 * Queries vehicles for the given routes and the visible map bounds.
 */
public class BoundsUpdater extends UpdateTask {

    private BoundsService service;
    private ArrayList<Long> ids;
    private Viewport viewport = new Viewport(null, null, null, null);

    public BoundsUpdater(UpdateListener listener) {
        super(listener);

        api = new ApiClient(Settings.getBaseUrl());
        service = api.create(BoundsService.class);
    }

    @Override
    public void onBoundsChanged(LatLngBounds currentBounds, boolean hasBounds, boolean hasDiff) {
        // A previous viewport exists once northLat is set, because all four fields are set or
        // cleared together.
        boolean hasPrevious = viewport.northLat != null;
        // Refreshes when bounds are in use and have changed, or when bounds were in use before and
        // are now dropped; for example, hasBounds false with no previous viewport keeps the
        // running request as it is.
        boolean refresh = (hasDiff && hasBounds) || (hasPrevious && !hasBounds);

        // Stopping first disposes the running request and clears the running flag, so the start
        // call below is not turned away by isRunning.
        if (refresh) stop();

        // Five decimals in Locale.US always use a dot as the separator; for example, 50.619872
        // becomes "50.61987".
        viewport.northLat = hasBounds ? String.format(Locale.US, "%.5f", currentBounds.northeast.latitude) : null;
        viewport.eastLng = hasBounds ? String.format(Locale.US, "%.5f", currentBounds.northeast.longitude) : null;
        viewport.southLat = hasBounds ? String.format(Locale.US, "%.5f", currentBounds.southwest.latitude) : null;
        viewport.westLng = hasBounds ? String.format(Locale.US, "%.5f", currentBounds.southwest.longitude) : null;

        if (refresh) start();
    }

    @Override
    public void fetch(ArrayList<Long> ids) {
        this.ids = ids;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public void start() {
        if (isRunning()) return;
        super.start();

        // With no ids and no viewport no request is sent, yet running stays true, so later start
        // calls return early until stop is called.
        if (ids.size() > 0 || viewport.northLat != null) {
            disposables.b(service.fetchBounds(ids, viewport.northLat, viewport.eastLng, viewport.southLat, viewport.westLng)
                    .b(d.b.h.a_2.b())
                    .a(d.b.a.b.b_2.a())
                    .c(tick -> { listener.onLoadStart(); })
                    .a((d_2<Throwable>) error -> listener.onLoadFailed())
                    .c(f -> { return f.b(10000, TimeUnit.MILLISECONDS).a(d.b.a.b.b_2.a()); })
                    .d(f -> f.b(2500, TimeUnit.MILLISECONDS).a(d.b.a.b.b_2.a()))
                    .a(result -> {
                        // A response passing result.d() goes through Utils.handleResponse before
                        // its body reaches onLoaded; otherwise the int from result.b() goes to
                        // onError.
                        if (result.d()) {
                            Utils.handleResponse(result);
                            listener.onLoaded(result.a());
                        }
                        else {
                            listener.onError(result.b());
                        }
                    }, error -> {}));
        }
    }


    /**
     * Retrofit API endpoint.
     */
    private interface BoundsService {
        /**
         * The ids go under the name r[] and the coordinates under n, e, s and w, in the north,
         * east, south, west order that start passes them.
         */
        @l("update?v=120")
        i_2<v<List<Vehicle>>> fetchBounds(@q(encoded = true, value = "r[]") ArrayList<Long> ids,
                                    @q("n") String north, @q("e") String east,
                                    @q("s") String south, @q("w") String west);
    }

}
