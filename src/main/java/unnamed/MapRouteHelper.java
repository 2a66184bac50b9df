/*
 * getTileSource builds a tile source from setting "mapType", and drawRoute parses a JSON route
 * into a polyline and adds it to a map. formatAddress and getNotes build the texts shown for an
 * order point.
 */
package unnamed;

import android.graphics.Paint;
import android.location.Location;

import isqd.telsanix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;

import telsanix.driver.OsmandApplication;

/**
 * The OSM map screens' helper (app.mapProvider): the tile sources the map menus offer, the order's route
 * line, an order point's address text and the straight-line pickup note. The maps show cached tiles only
 * (setUseDataConnection(false)); the URLs name the tiles of each source.
 */
public final class MapRouteHelper {
    public final OsmandApplication app;
    /** The map types the menus list; the chosen one is kept in setting "mapType". */
    public final String[] mapTypeNames = {"OSM", "Google", "Google-Hybrid", "Google-Sat", "2Gis", "MAPBOX"};

    public MapRouteHelper(OsmandApplication app) {
        this.app = app;
    }

    /** The tile source of setting "mapType"; OSM when it is unset or unknown. */
    public OnlineTileSourceBase getTileSource() {
        // The setting is upper-cased, so "Google", "google" and "GOOGLE" all match; "OSM", an
        // unset value and unknown names fall through to MAPNIK.
        switch (app.getSetting("mapType").toUpperCase()) {
            case "GOOGLE":
                return tiles("Google", "https://mt0.google.com/vt/lyrs=m&x={x}&y={y}&z={z}");
            case "GOOGLE-HYBRID":
                return tiles("Google-Hybrid", "https://mt0.google.com/vt/lyrs=y&x={x}&y={y}&z={z}");
            case "GOOGLE-SAT":
                return tiles("Google-Sat", "https://mt0.google.com/vt/lyrs=s&x={x}&y={y}&z={z}");
            case "2GIS":
                return tiles("2Gis", "https://tile2.maps.2gis.com/tiles?x={x}&y={y}&z={z}");
            case "MAPBOX":
                return tiles("MAPBOX", "https://api.mapbox.com/styles/v1/mapbox/streets-v11/tiles/256/{z}/{x}/{y}");
            default:
                return TileSourceFactory.MAPNIK;
        }
    }

    /**
     * Each source allows zoom 0 to 19, with 256 px tiles and one URL template.
     */
    private static OnlineTileSourceBase tiles(String name, String url) {
        return new OnlineTileSourceBase(name, 0, 19, 256, "", new String[]{url}) {
            @Override
            public String getTileURLString(long index) {
                // Fills {z}, {x} and {y} from the packed tile index, e.g. zoom 10, x 612 and y 318
                // give x=612&y=318&z=10 in the query.
                return getBaseUrl().replace("{z}", String.valueOf(MapTileIndex.getZoom(index)))
                        .replace("{x}", String.valueOf(MapTileIndex.getX(index)))
                        .replace("{y}", String.valueOf(MapTileIndex.getY(index)));
            }
        };
    }

    /** Draws the route "[[lon,lat],...]" on the map and returns its line (without points when there is no route). */
    public Polyline drawRoute(String points, MapView mapView) {
        Polyline line = new Polyline();
        // Geodesic, with round caps, coloured osmbug_closed.
        line.setGeodesic(true);
        line.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
        line.getOutlinePaint().setColor(app.getResources().getColor(R.color.osmbug_closed));
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(points);
            for (int i = 0; i < array.length(); i++) {
                // Each entry is read as text and stripped of brackets, so [30.52,50.45] becomes
                // lon 30.52, lat 50.45; the first number is the longitude.
                String[] lonLat = array.getString(i).replace("[", "").replace("]", "").split(",");
                geoPoints.add(new GeoPoint(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])));
            }
        } catch (Exception e) {
            // A parse error stops the loop, but the points read before it are kept and the line is
            // still added.
            app.writeLog("no route: " + points);
        }
        line.setPoints(geoPoints);
        // Every call adds a new overlay; earlier routes stay on the map unless removed.
        mapView.getOverlays().add(line);
        mapView.invalidate();
        return line;
    }

    /** An order point's address: its non-empty parts joined by ", ". */
    public static String formatAddress(JSONObject address) {
        StringBuilder text = new StringBuilder();
        // Keys are read in this order. Missing keys, empty values and the text "null" are skipped,
        // e.g. city "A", street "B" and number "" give "A, B".
        for (String key : new String[]{"city", "street", "number", "entrance", "org_city", "org_name", "org_street", "org_number", "all_name"}) {
            String part = address.optString(key);
            if (!part.equals("") && !part.equals("null")) {
                text.append(text.length() > 0 ? ", " : "").append(part);
            }
        }
        return text.toString();
    }

    /**
     * "⚠ Подача по прямой:1.53 км\n": the straight-line distance to the pickup point from the car's manual
     * point, else from its last fix (then only for a pickup with both coordinates); "" without a start or
     * when setting hide_podacha_po_pryamoj is 1.
     */
    public String getNotes(double lon, double lat) {
        double fromLat;
        double fromLon;
        Location location = app.getLastLocation();
        // The manual point wins even when the pickup coordinates are 0.
        if (app.manualPoint != null) {
            fromLat = app.manualPoint.getLatitude();
            fromLon = app.manualPoint.getLongitude();
        } else if (location != null && lon != 0 && lat != 0) {
            fromLat = location.getLatitude();
            fromLon = location.getLongitude();
        } else {
            return "";
        }
        // Checked after the start point is chosen; either path gives "" when the setting is "1".
        if (app.getSetting("hide_podacha_po_pryamoj").equals("1")) {
            return "";
        }
        double meters = OsmandApplication.distance(fromLat, lat, fromLon, lon);
        // 1530 m shows in kilometres through round(1.53, 2), while 742.6 m rounds to 743 and shows
        // in metres.
        String distance = meters >= 1000
                ? OsmandApplication.round(meters / 1000, 2) + " " + app.getLocalizedString(R.string.ymk_kilometers_short)
                : Math.round(meters) + " " + app.getLocalizedString(R.string.ymk_meters_short);
        return "\u26a0 " + app.getLocalizedString(R.string.podacha_po_pryamoiy) + ":" + distance + "\n";
    }
}
