/*
 * Describes one transit route. The @Expose fields are the Gson-exposed data, while color, the
 * color indexes, count and selection are display state set by callers. Path, stops, polyline
 * options, the alternate name and the description lines are built lazily from the raw strings and
 * cached, so they reflect the fields as they were on first use. The one exception is the polyline
 * builder, which is passed the current color on each call. Parcelable support writes and reads the
 * same 25 values in the same order, and count, selected and the caches do not cross a parcel.
 */
package ua.in.citybus.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import io.objectbox.annotation.Entity;

import java.util.ArrayList;
import java.util.Locale;

import ua.in.citybus.rivne.R;

import utils.UiUtils;

@Entity
public class Route implements Parcelable {

    private static final int POLYLINE_WIDTH = 5;

    /**
     * getDirectionAt returns FORWARD, BACKWARD or UNKNOWN but never BOTH. getStopsForDirection
     * treats any code other than FORWARD as backward.
     */
    public static final byte DIRECTION_UNKNOWN = 0;
    public static final byte DIRECTION_FORWARD = 1;
    public static final byte DIRECTION_BACKWARD = 2;
    public static final byte DIRECTION_BOTH = 3;

    @Expose private long id;
    @Expose private int trackerId;
    @Expose private int type;
    @Expose private String name;
    @Expose private int nameNumeric;
    @Expose private float price = 0f;
    @Expose private float priceMin = 0f;
    @Expose private int intervalMin;
    @Expose private int intervalMax;
    @Expose private int midpoint; // midpoint index
    @Expose private String points; // LatLng list (encoded)
    @Expose private String stopsForward; // stop ids list
    @Expose private String stopsBackward; // stop ids list
    @Expose private float lengthForward;
    @Expose private float lengthBackward;
    @Expose private String workStart;
    @Expose private String workEnd;
    @Expose private String description; // description, delimited by "-"
    @Expose private int disabled = 0; // 0 - enabled, 1 - disabled;
    @Expose private String note = "";
    @Expose private String zone = "";
    @Expose private float avgSpeed;

    /**
     * colorIndex and permanentColorIndex stay at -1 until setColorAndIndex or
     * setPermanentColorIndex runs. count feeds isDisabled.
     */
    private int color;
    private int colorIndex = -1;
    private int permanentColorIndex = -1;
    private int count;
    private boolean selected;
    private String nameAlt;

    private p4.p_2 polylineOptions;
    private RoutePath path;
    private RouteStops stops;
    private String[] descriptionLines;

    public Route() { }

    /**
     * Must read the values in exactly the order writeToParcel writes them. Note and zone come
     * before disabled in both, and moving any one read would shift every value after it.
     */
    protected Route(Parcel in) {

        id = in.readLong();
        trackerId = in.readInt();
        type = in.readInt();
        name = in.readString();
        nameNumeric = in.readInt();
        price = in.readFloat();
        priceMin = in.readFloat();
        intervalMin = in.readInt();
        intervalMax = in.readInt();
        midpoint = in.readInt();
        points = in.readString();
        stopsForward = in.readString();
        stopsBackward = in.readString();
        lengthForward = in.readFloat();
        lengthBackward = in.readFloat();
        workStart = in.readString();
        workEnd = in.readString();
        description = in.readString();
        note = in.readString();
        zone = in.readString();
        disabled = in.readInt();
        avgSpeed = in.readFloat();
        color = in.readInt();
        colorIndex = in.readInt();
        permanentColorIndex = in.readInt();
    }

    private String getAltName() {
        if (nameAlt == null) {
            // Cached, so a name of " 12 " gives "12*".
            nameAlt = name.trim().concat("*");
        }
        return nameAlt;
    }

    public String getDisplayName(boolean isAlt) {
        return isAlt ? getAltName() : name.trim();
    }

    public int getNameNumeric() {
        return nameNumeric;
    }

    public String getNote() {
        return note;
    }

    public RoutePath getPath() {
        if (path == null) {
            path = RoutePath.decode(points);
        }
        return path;
    }

    public int getPermanentColorIndex() {
        return permanentColorIndex;
    }

    public String getPoints() {
        return points;
    }

    /**
     * On the first call the builder gets the width, a 0.5f value and the color, then every path
     * point followed by the first point again. Later calls skip the points and only pass
     * getColor() again, so a color set afterwards by setColorAndIndex still reaches the cached
     * object.
     */
    public p4.p_2 getPolylineOptions() {
        if (polylineOptions == null) {
            RoutePath path = getPath();
            polylineOptions = new p4.p_2()
                    .C(POLYLINE_WIDTH)
                    .D(0.5f)
                    .h(getColor());
            for (PathPoint vertex : path.getPoints()) {
                polylineOptions.g(vertex.getLatLng());
            }
            // copy the first vertex as the last vertex to close the line
            if (path.size() > 0) {
                polylineOptions.g(path.get(0).getLatLng());
            }
        } else {
            polylineOptions.h(getColor());
        }
        return polylineOptions;
    }

    public float getPrice() {
        return price;
    }

    public float getPriceMin() {
        return priceMin;
    }

    /**
     * A positive priceMin selects the range string. The regex strips a separator followed only by
     * zeros, e.g. "12.0" gives "12" and "12,00" gives "12", while "12.05" stays.
     */
    public String getPriceText(Context context) {
        // Both format ids receive the same three arguments: currency, price and priceMin. The
        // regex needs a separator right before the zeros, so "10.00" gives "10", not "1", and
        // "12.50" stays as it is.
        return context.getString(
                priceMin > 0f ? R.string.route_info_price_range : R.string.route_info_price,
                context.getString(R.string.currency),
                price,
                priceMin
        ).replaceAll("[,.]0+(?![0-9])", ""); // remove ".0" and ",00"
    }

    public l.d_2<RouteStop> getStopsForDirection(byte direction) {
        // Only DIRECTION_FORWARD selects the forward stops; UNKNOWN, BACKWARD and BOTH all return
        // the backward list.
        return direction == DIRECTION_FORWARD ? getStops().getForward() : getStops().getBackward();
    }

    public RouteStops getStops() {
        // Built once from both stop id strings, the decoded path, both lengths and
        // isOneDirectional(). getPath() decodes the points here if that has not happened yet.
        if (stops == null) {
            stops = new RouteStops(
                    stopsForward, stopsBackward,
                    getPath(), lengthForward, lengthBackward,
                    isOneDirectional());
        }
        return stops;
    }

    public String getStopsBackward() {
        return stopsBackward;
    }

    public String getStopsForward() {
        return stopsForward;
    }

    public ArrayList<Long> getStopIds(byte direction) {
        return getStops().getStopIds(direction);
    }

    public int getTrackerId() {
        return trackerId;
    }

    public int getType() {
        return type;
    }

    /**
     * Resource names are formatted with Locale.US so the type number is written in ASCII digits in
     * any device locale. Type 2 gives "bg_rounded_all_2", and a disabled route uses the gray
     * background instead.
     */
    public int getBackgroundResId() {
        return UiUtils.getResourceId(null,
                isDisabled() ? "bg_rounded_all_gray" : String.format(Locale.US, "bg_rounded_all_%d", type),
                "drawable"
        );
    }

    public int getMarkerColorResId() {
        // Uses the same scheme for the marker color, as in "markerColor2". The icon and type-name
        // lookups below ignore isDisabled.
        return UiUtils.getResourceId(null,
                isDisabled() ? "markerColor" : String.format(Locale.US, "markerColor%d", type),
                "color"
        );
    }

    public int getIconResId() {
        return UiUtils.getResourceId(null,
                String.format(Locale.US, "ic_vehicle_type_%d", type),
                "drawable");
    }

    public int getShortTypeNameResId() {
        return UiUtils.getResourceId(null,
                String.format(Locale.US, "vehicle_type_short_%d", type),
                "string");
    }

    public int getTypeNameResId() {
        return UiUtils.getResourceId(null,
                String.format(Locale.US, "vehicle_type_%d", type),
                "string");
    }

    public String getWorkEnd() {
        return workEnd;
    }

    public String getWorkStart() {
        return workStart;
    }

    public String getZone() {
        return zone;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public boolean isOneDirectional() {
        // A zero length in either direction makes the route one-directional. This changes how
        // getStops builds its stops and makes getEndStopName return an empty string.
        return lengthBackward == 0f || lengthForward == 0f;
    }

    public int getColor() {
        return color;
    }

    public boolean isDisabled() {
        // A route flagged disabled still counts as enabled once count is non-zero, so setCount
        // changes what the background and marker resource getters return.
        return disabled == 1 && count == 0;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setColorAndIndex(int color, int colorIndex) {
        this.color = color;
        this.colorIndex = colorIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    public String getDescription() {
        return description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String[] getDescriptionLines() {
        if (descriptionLines == null) {
            // Splits on one whitespace character, a hyphen and one whitespace character, so "A -
            // B" gives two lines but "A-B" stays one. The array is cached and rewritten in place.
            descriptionLines = getDescription().split("\\s-\\s");
            for (int i = 0; i < descriptionLines.length; i++) {
                final String line = descriptionLines[i];
                if (line.startsWith("[") && line.endsWith("]")) {
                    // add italics if description line begins with "[" and ends in "]"
                    descriptionLines[i] = "<i>" + line.substring(1, line.length() - 1) + "</i>";
                }
            }
        }
        return descriptionLines;
    }

    public void setPermanentColorIndex(int permanentColorIndex) {
        this.permanentColorIndex = permanentColorIndex;
    }

    public int getDirectionAt(int index) {
        // Indexes before midpoint are forward, the rest up to the path size are backward, and
        // anything outside the path is unknown. With midpoint 40 and 80 points, index 10 gives 1,
        // 40 gives 2 and 80 gives 0.
        return index >= 0 && index < getPath().size() ? (index < midpoint ? DIRECTION_FORWARD : DIRECTION_BACKWARD) : DIRECTION_UNKNOWN;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getDisabled() {
        return disabled;
    }

    public void toggleSelected() {
        this.selected = !this.selected;
    }

    public String getEndStopName(int direction) {
        if (isOneDirectional()) {
            return "";
        }
        final String[] desc = getDescriptionLines();
        final int len = desc.length;
        // Forward takes the last description line and backward the first. If that line was
        // bracketed (now <i>…</i>) and there are more than two lines, the neighbouring line is put
        // in front: "A - B - [C]" gives "B / <i>C</i>" forward and "A" backward.
        final String start = direction == DIRECTION_FORWARD ? desc[len - 1] : desc[0];
        return start.startsWith("<i>") && len > 2 ? (direction == DIRECTION_FORWARD ? desc[len - 2] : desc[1]) + " / " + start : start;
    }

    public long getId() {
        return id;
    }

    public int getIntervalMax() {
        return intervalMax;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Route %s; id:%d; type:%d", name, id, type);
    }

    public int getIntervalMin() {
        return intervalMin;
    }

    public float getLength(int direction) {
        // Any direction other than DIRECTION_FORWARD returns lengthBackward.
        return direction == DIRECTION_FORWARD ? lengthForward : lengthBackward;
    }

    public float getLengthBackward() {
        return lengthBackward;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that the Parcel constructor reads back, so a new
        // field must go at the same position in both.
        dest.writeLong(id);
        dest.writeInt(trackerId);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeInt(nameNumeric);
        dest.writeFloat(price);
        dest.writeFloat(priceMin);
        dest.writeInt(intervalMin);
        dest.writeInt(intervalMax);
        dest.writeInt(midpoint);
        dest.writeString(points);
        dest.writeString(stopsForward);
        dest.writeString(stopsBackward);
        dest.writeFloat(lengthForward);
        dest.writeFloat(lengthBackward);
        dest.writeString(workStart);
        dest.writeString(workEnd);
        dest.writeString(description);
        dest.writeString(note);
        dest.writeString(zone);
        dest.writeInt(disabled);
        dest.writeFloat(avgSpeed);
        dest.writeInt(color);
        dest.writeInt(colorIndex);
        dest.writeInt(permanentColorIndex);
    }

    public float getLengthForward() {
        return lengthForward;
    }

    public int getMidpoint() {
        return midpoint;
    }

    public String getTrimmedName() {
        return name.trim();
    }

    /**
     * Android requires this public static CREATOR field to recreate a Parcelable from a parcel. It
     * delegates to the Parcel constructor.
     */
    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
