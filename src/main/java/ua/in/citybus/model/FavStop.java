/*
 * Keeps a favourite stop's id and name, copied from a Stop when created, plus an order value and
 * its own stored id.
 */
package ua.in.citybus.model;

import io.objectbox.annotation.Entity;

@Entity
public class FavStop {

    private long id;
    private int order = 0;
    private long stopId;
    private String name;

    public FavStop() {}

    /**
     * The name is copied here, so a later change to the Stop's name does not show in this object.
     */
    public FavStop(Stop stop) {
        stopId = stop.getId();
        name = stop.getName();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public long getStopId() {
        return stopId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
