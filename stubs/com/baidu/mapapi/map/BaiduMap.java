// Stand-in for the map SDK, a renderer: MapView is a plain view that shows the centre and the
// marker it was given (no tiles, no network).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one MapView: its centre and its markers. Every change redraws the view.
 */
public class BaiduMap {
    private final MapView view;
    LatLng center;
    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        view.invalidate();
    }

    public void addOverlay(MarkerOptions marker) {
        markers.add(marker);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }
}
