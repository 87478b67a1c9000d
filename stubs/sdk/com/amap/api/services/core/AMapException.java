// Stand-in for the AMap search SDK checked exception.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final String ERROR_INVALID_PARAMETER = "invalid parameter";

    public AMapException(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
