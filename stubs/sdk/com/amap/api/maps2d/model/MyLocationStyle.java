// Stand-in for the AMap 2D map SDK my-location style; the stand-in map draws nothing, so it holds nothing.
package com.amap.api.maps2d.model;

public class MyLocationStyle {
}
