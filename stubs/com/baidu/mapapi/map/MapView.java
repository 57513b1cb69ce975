// Stand-in for the map SDK, a renderer: MapView is a plain view that shows the centre and the
// marker it was given (no tiles, no network).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws a plain background, each marker as a dot with its title (placed by its offset from the
 * centre, about 5 m per dp) and the centre's coordinates in the lower left corner.
 */
public class MapView extends View {
    private static final float DP_PER_DEGREE = 20000;
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xfff2efe9);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        LatLng center = map.center;
        for (MarkerOptions marker : map.markers) {
            float x = cx;
            float y = cy;
            if (center != null && marker.position != null) {
                x += (float) (marker.position.longitude - center.longitude) * DP_PER_DEGREE * density;
                y -= (float) (marker.position.latitude - center.latitude) * DP_PER_DEGREE * density;
            }
            paint.setColor(0xffe8483b);
            canvas.drawCircle(x, y, 8 * density, paint);
            if (marker.title != null) {
                paint.setColor(0xff333333);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(marker.title, x, y - 14 * density, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
        if (center != null) {
            paint.setColor(0xff888888);
            canvas.drawText(center.latitude + ", " + center.longitude, 8 * density,
                    getHeight() - 8 * density, paint);
        }
    }
}
