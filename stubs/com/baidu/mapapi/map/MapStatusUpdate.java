// Stand-in for the map SDK, a renderer: MapView is a plain view that shows the centre and the
// marker it was given (no tiles, no network).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A new centre for the map; made by MapStatusUpdateFactory.
 */
public class MapStatusUpdate {
    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
