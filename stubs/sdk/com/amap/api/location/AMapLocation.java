// Stand-in for the old AMap location fix: a platform Location carrying an error holder (code 0 = success).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private AMapException exception = new AMapException(0, "success");

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapException getAMapException() {
        return exception;
    }

    public void setAMapException(AMapException exception) {
        this.exception = exception;
    }
}
