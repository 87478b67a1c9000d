/*
 * String constants for an app ID, a merchant ID and an API key.
 */
package com.obnotra.apps.wepeers.common;

public class Constants {

    public static final String APP_ID = "YOUR_APP_ID";

    // id
    public static final String MCH_ID = "YOUR_MCH_ID";

    // key
    public static final String API_KEY = "YOUR_API_KEY";
	
}
