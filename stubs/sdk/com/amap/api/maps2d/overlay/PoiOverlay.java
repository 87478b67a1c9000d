// Stand-in for the AMap 2D map SDK POI overlay: adds one marker per POI to the AMap stand-in.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one marker per POI with its title and snippet; unlike the SDK, zoomToSpan leaves the map
 * untouched.
 */
public class PoiOverlay {
    private final AMap map;
    private final List<PoiItem> pois;
    private final List<Marker> markers = new ArrayList<>();

    public PoiOverlay(AMap map, List<PoiItem> pois) {
        this.map = map;
        this.pois = pois;
    }

    public void addToMap() {
        for (PoiItem poi : pois) {
            LatLonPoint point = poi.getLatLonPoint();
            markers.add(map.addMarker(new LatLng(point.getLatitude(), point.getLongitude()),
                    poi.getTitle(), poi.getSnippet()));
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void zoomToSpan() {
    }
}
