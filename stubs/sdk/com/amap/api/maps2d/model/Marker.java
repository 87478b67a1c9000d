// Stand-in for the AMap 2D map SDK marker: a value kept by the AMap stand-in, never drawn.
package com.amap.api.maps2d.model;

/**
 * Unlike the SDK marker, remove and showInfoWindow only set flags; nothing is drawn.
 */
public class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;
    private boolean removed;

    public Marker(String id, LatLng position, String title, String snippet) {
        this.id = id;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        removed = true;
        infoWindowShown = false;
    }

    public boolean isRemoved() {
        return removed;
    }
}
