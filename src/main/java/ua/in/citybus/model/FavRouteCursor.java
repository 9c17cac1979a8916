/*
 * Writes a FavRoute into ObjectBox in a single collect call that holds the name, the id string,
 * the names JSON and order, then sets the returned id on the entity. routeIDs and routesList are
 * not among the written values.
 */
package ua.in.citybus.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/** ObjectBox optimized get/put. */
public final class FavRouteCursor extends Cursor<FavRoute> {

    private static final FavRoute_.FavRouteIdGetter idGetter = FavRoute_.__ID_GETTER;
    private static final int nameProperty = FavRoute_.name.o;
    private static final int routesProperty = FavRoute_.routes.o;
    private static final int routeNamesProperty = FavRoute_.routeNamesJSON.o;
    private static final int orderProperty = FavRoute_.order.o;

    public FavRouteCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FavRoute_.__INSTANCE, boxStore);
    }

    @Override
    public long y(FavRoute entity) {
        return idGetter.a(entity);
    }

    @Override
    public long b0(FavRoute entity) {
        String name = entity.getName();
        int nameOffset = name != null ? nameProperty : 0;
        String routes = entity.getRoutes();
        int routesOffset = routes != null ? routesProperty : 0;
        String namesJSON = entity.getRouteNamesJson();
        int namesJSONOffset = namesJSON != null ? routeNamesProperty : 0;

        // Everything fits in one call, so it gets the entity's id and flag 3, the sum of the 1 and
        // 2 that CityCursor passes on its first and last calls. Null strings go with property id
        // 0, and the remaining slots are zeros.
        long id = collect313311(
                this.n, entity.getId(), 3,
                nameOffset, name,
                routesOffset, routes,
                namesJSONOffset, namesJSON,
                0, null,
                orderProperty, entity.getOrder(),
                0, 0L,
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
    static final class FavRouteFactory implements l8.b_2<FavRoute> {
        @Override
        public Cursor<FavRoute> a(Transaction tx, long cursor, BoxStore boxStore) {
            return new FavRouteCursor(tx, cursor, boxStore);
        }
    }
}
