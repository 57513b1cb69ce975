// Stand-in for the map SDK, a renderer: MapView is a plain view that shows the centre and the
// marker it was given (no tiles, no network).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng);
    }
}
