// Stand-in for the map SDK, a renderer: MapView is a plain view that shows the centre and the
// marker it was given (no tiles, no network).
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
    /**
     * The stand-in has no native library or key to check; it only reports what it draws.
     */
    public static void initialize(Context context) {
        Log.i("SDKInitializer", context.getPackageName()
                + ": map stand-in, MapView draws its centre and markers on a plain background");
    }
}
