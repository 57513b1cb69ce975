package com.obritor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Transformation;

/**
 * Turns a Picasso source bitmap into a circular icon of iconWidth by iconHeight pixels. A source
 * large enough is cut down to that size, a smaller one is scaled up to it, and BitmapHelp then
 * draws the circle with a radius of half the width.
 */
public class CircleImgTransformation implements Transformation {
    private Context mContext;
    private int iconWidth = 0;
    private int iconHeight = 0;

    public CircleImgTransformation(Context context, int iconWidth, int iconHeight) {
        this.mContext = context;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap squaredBitmap;
        Bitmap disImg = null;
        Log.v("lgx", "iconWidth ==  " + iconWidth);
        Log.v("lgx", "bitmap.getWidth() ==  " + source.getWidth());
        // Both sides must reach the target; a 200x40 source for a 60x60 icon takes the zoom
        // branch.
        if (source.getWidth() >= iconWidth && source.getHeight() >= iconHeight) {
            squaredBitmap = PictrueGet.extractMiniThumb(source, iconWidth, iconHeight, false);
            disImg = BitmapHelp.getInstance(mContext).createCircleImage(squaredBitmap, (iconWidth / 2), iconWidth, iconHeight);
        } else {
            squaredBitmap = PictrueGet.zoomBitmap(source, iconWidth, iconHeight);
            disImg = BitmapHelp.getInstance(mContext).createCircleImage(squaredBitmap, (iconWidth / 2), iconWidth, iconHeight);
        }
        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (source != disImg) {
            source.recycle();
        }
        return disImg;
    }

    @Override
    public String key() {
        // Picasso uses this in its cache key, so a 60x60 icon gives "square(60x60)" and
        // transformations of equal size share results.
        return "square(" + iconWidth + "x" + iconHeight + ")";
    }
}
