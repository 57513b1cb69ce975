/*
 * Static bitmap helpers. extractMiniThumb and createCircleImage both use centerCropMatrix, which
 * scales the source uniformly until it covers the target box and centres it, so any overflow is
 * cut evenly from opposite sides. zoomBitmap alone stretches the image without keeping its
 * proportions.
 */
package com.obritor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * 图片处理：居中裁剪缩略图、缩放、圆形图片。
 */
public class PictrueGet {

    /**
     * 等比缩放铺满width*height后居中裁剪。recycle为true时回收原图。
     */
    public static Bitmap extractMiniThumb(Bitmap source, int width, int height, boolean recycle) {
        Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        // FILTER_BITMAP_FLAG smooths the pixels while they are scaled.
        canvas.drawBitmap(source, centerCropMatrix(source, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycle) {
            // Recycling comes only after drawBitmap has read the source.
            source.recycle();
        }
        return thumb;
    }

    /**
     * 缩放到w*h（不保持比例）。
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * 生成直径为2*radius的圆形图片，原图等比铺满后取中间部分。
     */
    public static Bitmap createCircleImage(Bitmap source, int radius) {
        int size = radius * 2;
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // CLAMP would repeat edge pixels, but the centre-crop matrix already makes the image cover
        // the whole square.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(centerCropMatrix(source, size, size));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        // Only the circle is painted, so the corners of the ARGB_8888 target stay transparent.
        canvas.drawCircle(radius, radius, radius, paint);
        return target;
    }

    private static Matrix centerCropMatrix(Bitmap source, int width, int height) {
        // The larger ratio makes the image cover the box. A 200x100 source in a 50x50 box gets
        // scale max(0.25, 0.5) = 0.5, which makes it 100x50.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Then it shifts by half the overflow: x = (50 - 100) / 2 = -25 and y = 0, so 25px is cut
        // from each side.
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        return matrix;
    }
}
