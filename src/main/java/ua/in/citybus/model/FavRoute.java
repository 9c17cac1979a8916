/*
 * Stores a named favourite set of routes as an id string joined with ", ", plus a JSON string of
 * route names grouped by type. One constructor takes these stored strings directly. The other
 * builds them from an id list and the output of groupByType. getRouteIds parses the id string
 * lazily when no list was given. routeIDs and routesList are not among the values FavRouteCursor
 * writes, and routesList stays null until setRoutesList is called.
 */
package ua.in.citybus.model;

import android.text.TextUtils;

import io.objectbox.annotation.Entity;

import java.util.ArrayList;
import java.util.List;

import ua.in.citybus.CityBusApplication;

@Entity
public class FavRoute {

    private long id;
    private int order = 0;
    private String name;
    private String routes;
    private String routeNamesJSON;

    private ArrayList<Long> routeIDs;
    private List<Route> routesList;

    public FavRoute() { }

    public FavRoute(String name, String routes, String routeList) {
        this.name = name;
        this.routes = routes;
        this.routeNamesJSON = routeList;
    }

    /**
     * Keeps the given list as routeIDs and joins it, so [12, 7] becomes "12, 7", which getRouteIds
     * can split back. The names are serialized with the application's Gson.
     */
    public FavRoute(String name, ArrayList<Long> ids, l.a_2<Integer, List<String>> names) {
        this.name = name;
        this.routeIDs = ids;
        this.routes = TextUtils.join(", ", ids);
        this.routeNamesJSON = CityBusApplication.getGson().toJson(names);
    }

    // groups list of route names by route type
    public static l.a_2<Integer, List<String>> groupByType(List<Route> routes) {
        // Entries are keyed by getType(), and trimmed names keep their input order within each
        // type. Routes A(type 1), B(type 2) and C(type 1) give 1 → [A, C] and 2 → [B].
        l.a_2<Integer, List<String>> result = new l.a_2<>();
        for (Route route : routes) {
            int type = route.getType();
            if (!result.containsKey(type)) {
                result.put(type, new ArrayList<>());
            }
            result.get(type).add(route.getTrimmedName());
        }
        return result;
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

    public ArrayList<Long> getRouteIds() {
        if (routeIDs == null) {
            // Splits on ", " to match the constructor's join. TextUtils.split returns an empty
            // array for an empty string, so "" yields an empty list, while ids joined with any
            // other separator fail in Long.valueOf.
            String[] components = TextUtils.split(routes, ", ");
            routeIDs = new ArrayList<>(components.length);
            for (String component : components) {
                routeIDs.add(Long.valueOf(component));
            }
        }
        return routeIDs;
    }

    String getRouteNamesJson() {
        return routeNamesJSON;
    }

    public String getRoutes() {
        return routes;
    }

    public List<Route> getRoutesList() {
        return routesList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRoutesList(List<Route> routesList) {
        this.routesList = routesList;
    }
}
