package ua.in.citybus.network;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import ua.in.citybus.model.Vehicle;

/**
 * Base class for a poller that feeds vehicle lists to one listener; start and stop only flip the
 * running flag and clear the shared disposables, and subclasses add the actual requests.
 */
public abstract class UpdateTask {

    UpdateListener listener;
    ApiClient api;
    d.b.b.a_2 disposables = new d.b.b.a_2();
    /**
     * Guards subclasses against starting a second request chain while one is already subscribed.
     */
    private boolean running = false;

    /**
     * Constructor.
     *
     * @param listener update listener to call methods on events.
     */
    UpdateTask(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Called when the map viewport bounds changed.
     *
     * @param currentBounds current viewport bounds.
     * @param hasBounds whether the bounds are used for the query.
     * @param hasDiff were bounds changed from previous ones.
     */
    public void onBoundsChanged(final LatLngBounds currentBounds, boolean hasBounds, boolean hasDiff) { }

    /**
     * Setup data to fetch by provided ids.
     *
     * @param ids array of id's to fetch.
     */
    public abstract void fetch(ArrayList<Long> ids);

    /**
     * Sets the update listener.
     *
     * @param listener update listener to call methods on events.
     */
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * @return true for the bounds updater, false for the route tracker.
     */
    public abstract boolean isLive();

    /**
     * @return true if updater actively fetching data;
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Starts fetching updates.
     */
    public void start() {
        running = true;
    }

    /**
     * Stops fetching updates and disposes running requests.
     */
    public void stop() {
        running = false;
        // Clearing the container disposes every request chain added so far, including delayed
        // restarts, so nothing reaches the listener after stop.
        disposables.a();
    }

    /**
     * Viewport bounds.
     */
    static class Viewport {
        /**
         * Coordinates are kept as preformatted strings, and a null north latitude means no bounds
         * are in use.
         */
        String northLat, eastLng, southLat, westLng;

        Viewport(String northLat, String eastLng, String southLat, String westLng) {
            this.northLat = northLat;
            this.eastLng = eastLng;
            this.southLat = southLat;
            this.westLng = westLng;
        }
    }


    public interface UpdateListener {
        void onLoadStart();
        void onLoaded(List<Vehicle> items);
        void onLoadFailed();
        void onError(int status);
    }

}
