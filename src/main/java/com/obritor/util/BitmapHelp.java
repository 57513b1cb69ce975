/*
 * Lazily creates one shared instance. Its only operation stretches the source to w by h with
 * PictrueGet.zoomBitmap, then cuts a circle of diameter 2*radius from the middle.
 */
package com.obritor.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 头像图片处理（单例）。
 */
public class BitmapHelp {
    private static BitmapHelp instance = null;

    private BitmapHelp() {
    }

    /**
     * context is not used. synchronized stops two threads from creating separate instances.
     */
    public static synchronized BitmapHelp getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapHelp();
        }
        return instance;
    }

    /**
     * 先把图片缩放到w*h，再取中间半径为radius的圆。
     */
    public Bitmap createCircleImage(Bitmap source, int radius, int w, int h) {
        return PictrueGet.createCircleImage(PictrueGet.zoomBitmap(source, w, h), radius);
    }
}
