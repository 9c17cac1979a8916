/*
 * Writes a City into ObjectBox. Property ids are read once from City_ into static fields, and b0
 * passes the entity's persisted values to the base Cursor in four collect calls of fixed shape.
 * Each string goes with its property id only when it is non-null, and with id 0 otherwise; unused
 * trailing slots get id 0 and a zero value. Only the fourth call receives the entity's current id,
 * and its return value is the stored id, which b0 writes back into the entity. None of City's lazy
 * caches (center, bounds, parsed lists) is passed.
 */
package ua.in.citybus.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/** ObjectBox optimized get/put. */
public final class CityCursor extends Cursor<City> {

    /**
     * Resolved once when the class loads, so every call to b0 reuses the same ints.
     */
    private static final City_.CityIdGetter idGetter = City_.__ID_GETTER;
    private static final int nameProperty = City_.name.o;
    private static final int regionProperty = City_.region.o;
    private static final int latProperty = City_.lat.o;
    private static final int lngProperty = City_.lng.o;
    private static final int zoomProperty = City_.zoom.o;
    private static final int radiusProperty = City_.radius.o;
    private static final int urlProperty = City_.url.o;
    private static final int apiUrlProperty = City_.apiUrl.o;
    private static final int logoProperty = City_.logo.o;
    private static final int colorStartProperty = City_.colorStart.o;
    private static final int colorEndProperty = City_.colorEnd.o;
    private static final int broadcastProperty = City_.broadcastMessage.o;
    private static final int likesIntervalProperty = City_.likesInterval.o;
    private static final int dbVersionProperty = City_.dbVersion.o;
    private static final int routesProperty = City_.routes.o;
    private static final int availabilityProperty = City_.availability.o;
    private static final int qualityProperty = City_.quality.o;
    private static final int displayProperty = City_.display.o;
    private static final int betaProperty = City_.beta.o;
    private static final int dataHolderProperty = City_.dataHolder.o;

    public CityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, City_.__INSTANCE, boxStore);
    }

    @Override
    public long y(City entity) {
        return idGetter.a(entity);
    }

    /**
     * The calls run in a fixed order: the first passes 1 as its third argument, the middle two
     * pass 0 and the last passes 2. The first three pass 0 as the id, and only the last call's
     * return value is kept.
     */
    @Override
    public long b0(City entity) {
        String name = entity.getName();
        // A null name is sent with property id 0 instead of nameProperty. The same pattern repeats
        // for every string below.
        int nameOffset = name != null ? nameProperty : 0;
        String region = entity.getRegion();
        int regionOffset = region != null ? regionProperty : 0;
        String url = entity.getUrl();
        int urlOffset = url != null ? urlProperty : 0;
        String apiUrl = entity.getApiUrl();
        int apiUrlOffset = apiUrl != null ? apiUrlProperty : 0;

        collect400000(
                this.n, 0, 1,
                nameOffset, name,
                regionOffset, region,
                urlOffset, url,
                apiUrlOffset, apiUrl);

        String logo = entity.getLogo();
        int logoOffset = logo != null ? logoProperty : 0;
        String colorStart = entity.getColorStart();
        int colorStartOffset = colorStart != null ? colorStartProperty : 0;
        String colorEnd = entity.getColorEnd();
        int colorEndOffset = colorEnd != null ? colorEndProperty : 0;
        String broadcast = entity.getBroadcastMessage();
        int broadcastOffset = broadcast != null ? broadcastProperty : 0;

        collect400000(
                this.n, 0, 0,
                logoOffset, logo,
                colorStartOffset, colorStart,
                colorEndOffset, colorEnd,
                broadcastOffset, broadcast);

        String routes = entity.getRoutes();
        int routesOffset = routes != null ? routesProperty : 0;
        String availability = entity.getAvailability();
        int availabilityOffset = availability != null ? availabilityProperty : 0;
        String dataHolder = entity.getDataHolder();
        int dataHolderOffset = dataHolder != null ? dataHolderProperty : 0;

        // The three string slots are used and the fourth is empty. radius and likesInterval travel
        // in the same group as dbVersion, and display and beta with quality. lat is sent here,
        // while lng and zoom go in the final call.
        collect313311(
                this.n, 0, 0,
                routesOffset, routes,
                availabilityOffset, availability,
                dataHolderOffset, dataHolder,
                0, null,
                dbVersionProperty, entity.getDbVersion(),
                radiusProperty, entity.getRadius(),
                likesIntervalProperty, entity.getLikesInterval(),
                qualityProperty, entity.getQuality(),
                displayProperty, entity.getDisplay(),
                betaProperty, entity.getBeta(),
                latProperty, entity.getLat(),
                0, 0.0);

        // Only this call takes entity.getId() and the flag 2. It sends lng and zoom and returns
        // the id the row was stored under, which is then set on the entity so that later writes of
        // the same object pass it.
        long id = collect002033(
                this.n, entity.getId(), 2,
                0, 0,
                0, 0,
                lngProperty, entity.getLng(),
                zoomProperty, entity.getZoom(),
                0, 0,
                0, 0,
                0, 0,
                0, 0);

        entity.setId(id);
        return id;
    }

    /** Obtain ObjectBox Cursor Factory for a given entity type */
    static final class CityFactory implements l8.b_2<City> {
        @Override
        public Cursor<City> a(Transaction tx, long cursor, BoxStore boxStore) {
            return new CityCursor(tx, cursor, boxStore);
        }
    }
}
