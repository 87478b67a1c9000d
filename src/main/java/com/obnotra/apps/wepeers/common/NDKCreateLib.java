/*
 * Loads the native library LibNDK when the class initializes; getStringNative runs in that
 * library.
 */
package com.obnotra.apps.wepeers.common;

public class NDKCreateLib {

	public native String getStringNative();

	static {
		System.loadLibrary("LibNDK");
	}

	public static void main(String args[]) {
		
	}

}
