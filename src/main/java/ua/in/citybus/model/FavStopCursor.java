/*
 * Writes a FavStop into ObjectBox with one collect call that carries its name, stopId and order,
 * then sets the returned id back on the entity.
 */
package ua.in.citybus.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/** ObjectBox optimized get/put. */
public final class FavStopCursor extends Cursor<FavStop> {

    private static final FavStop_.FavStopIdGetter idGetter = FavStop_.__ID_GETTER;
    private static final int nameProperty = FavStop_.name.o;
    private static final int stopIdProperty = FavStop_.stopId.o;
    private static final int orderProperty = FavStop_.order.o;

    public FavStopCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FavStop_.__INSTANCE, boxStore);
    }

    @Override
    public long y(FavStop entity) {
        return idGetter.a(entity);
    }

    @Override
    public long b0(FavStop entity) {
        String name = entity.getName();
        int nameOffset = name != null ? nameProperty : 0;

        // Only the first string slot is used, and a null name goes with property id 0. stopId and
        // order travel in the same group. Because this call gets the entity id and flag 3, its
        // return value is the stored id.
        long id = collect313311(
                this.n, entity.getId(), 3,
                nameOffset, name,
                0, null,
                0, null,
                0, null,
                stopIdProperty, entity.getStopId(),
                orderProperty, entity.getOrder(),
                0, 0L,
                0, 0,
                0, 0,
                0, 0,
                0, 0.0F,
                0, 0.0);

        entity.setId(id);
        return id;
    }

    /** Obtain ObjectBox Cursor Factory for a given entity type */
    static final class FavStopFactory implements l8.b_2<FavStop> {
        @Override
        public Cursor<FavStop> a(Transaction tx, long cursor, BoxStore boxStore) {
            return new FavStopCursor(tx, cursor, boxStore);
        }
    }
}
