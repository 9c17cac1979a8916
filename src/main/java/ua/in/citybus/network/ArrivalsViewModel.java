/*
 * Holds the state shared by arrival loaders for one stop: a status value, the latest mapped items
 * and a disposables holder. Subclasses implement load, fill items and set status, and ItemMapper
 * turns raw rows into ArrivalItem objects.
 */
package ua.in.citybus.network;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import ua.in.citybus.util.LiveValue;
import ua.in.citybus.model.Stop;

public abstract class ArrivalsViewModel extends ViewModel {

    /**
     * Starts at 0 and goes back to 0 on reset; isLoading treats 1 as loading.
     */
    public LiveValue<Integer> status = new LiveValue<>(0);
    public List<ArrivalItem> items;
    d.b.b.a_2 disposables = new d.b.b.a_2();

    public abstract void load(final Stop stop);

    @Override
    protected void onCleared() {
        // Reset runs before super, so the status returns to 0 and disposables.a() is called when
        // the ViewModel is cleared.
        reset();
        super.onCleared();
    }

    public void reset() {
        status.setValue((Integer) 0);
        disposables.a();
    }

    public boolean isLoading() {
        return status.getValue() == 1;
    }

    public static class ArrivalItem {
        public int id;
        public long routeId;
        public String label;
        public boolean tracked;
        public int minutes;
        public String arrivalTime;
        public int kind;

        ArrivalItem(int id, long routeId, String label, boolean tracked, int minutes, String arrivalTime, int kind) {
            this.id = id;
            this.routeId = routeId;
            this.label = label;
            this.tracked = tracked;
            this.minutes = minutes;
            this.arrivalTime = arrivalTime;
            this.kind = kind;
        }
    }

    static abstract class ItemMapper<T> {
        /**
         * Keeps the input order and skips rows that map returns null for, so the result can be
         * shorter than the input; an empty input gives an empty list.
         */
        List<ArrivalItem> mapAll(List<T> items) {
            List<ArrivalItem> result = new ArrayList<>();

            for (T row : items) {
                ArrivalItem item = map(row);
                if (item != null) {
                    result.add(item);
                }
            }

            return result;
        }

        abstract ArrivalItem map(T item);
    }

}
