/*
 * Lets ImageView draw its drawable as usual into an offscreen bitmap the size of the view. It then
 * paints that bitmap through a shader inside the largest circle centred in the view. The bitmap,
 * its canvas and the shader are rebuilt only when the size changes and are reused for every other
 * frame.
 */
package com.obritor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的ImageView：先按ImageView的规则把图片画到缓存，再以圆形画出。
 */
public class CircleImageView extends ImageView {
    private Bitmap cacheBitmap = null;
    private Canvas cacheCanvas = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With no drawable or a zero size, nothing is drawn; createBitmap can't take a zero
        // dimension.
        if (getDrawable() == null || w == 0 || h == 0) {
            return;
        }
        if (cacheBitmap == null || cacheBitmap.getWidth() != w || cacheBitmap.getHeight() != h) {
            cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            // The shader reads the cache bitmap itself, so later drawing into cacheCanvas shows
            // without rebuilding it.
            paint.setShader(new BitmapShader(cacheBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // Clearing first stops the previous frame from showing through transparent parts of the
        // drawable.
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        super.onDraw(cacheCanvas);
        // The radius is half the shorter side: a 100x80 view gets radius 40 at (50, 40).
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
    }
}
