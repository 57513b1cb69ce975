// Stand-in for the map SDK, a renderer: MapView is a plain view that shows the centre and the
// marker it was given (no tiles, no network).
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
