// Stand-in for the old AMap location manager: keeps the listeners it is given and never reports a location.
package com.amap.api.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps listeners without duplicates but, unlike the AMap SDK, never starts positioning, so no
 * listener gets a location.
 */
public class LocationManagerProxy {
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private boolean destroyed;

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public List<AMapLocationListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    public void destroy() {
        listeners.clear();
        destroyed = true;
    }

    public void destory() {
        destroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
