/*
 * A Glide bitmap transformation that crops the source to the output aspect ratio and draws it with
 * rounded corners into an ARGB_8888 bitmap taken from Glide's pool. The constructor stores the
 * pool and a radius given in output pixels. transform computes a centred crop, scales the radius
 * to the crop size and paints the source through a BitmapShader. The disk cache key combines the
 * class name and the radius.
 */
package com.calnevan.restaurant.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

/**
 * 圆角图片显示 轮廓：左上 右上 左下 右下
 */
public class RoundedCornersTransformation implements Transformation<Bitmap> {

    private com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;
    /**
     * Radius in output pixels. transform rescales it by crop height over outHeight before drawing.
     */
    private float radius;
    private boolean topLeft = false;
    private boolean topRight = false;
    private boolean bottomLeft = false;
    private boolean bottomRight = false;

    public RoundedCornersTransformation(Context context, float radius) {
        bitmapPool = com.bumptech.glide.Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the class name and radius are hashed, so instances with equal radius share cached
        // results.
        messageDigest.update((getClass().getName() + radius).getBytes(CHARSET));
    }


    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        /**
         * 重写方法
         */
        Bitmap bitmap = resource.get();
        int width, height;
        // Wide output: the crop keeps the full bitmap width unless that makes it too tall. For
        // example, with output 200x100 and a 400x400 bitmap, s is 0.5, height is 200 and width is
        // 400. With a 400x100 bitmap, height is clamped to 100 and width becomes 200.
        if (outWidth > outHeight) {
            float s = (float) outHeight / (float) outWidth * 1.0f;
            height = (int) (s * bitmap.getWidth());
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                float s2 = (float) outWidth / (float) outHeight;
                width = (int) (bitmap.getHeight() * s2);
            } else {
                width = bitmap.getWidth();
            }
        } else if (outWidth < outHeight) {
            // Tall output mirrors the wide case. With output 100x200 and a 400x400 bitmap, the
            // crop is 200x400. With a 100x400 bitmap, width is clamped to 100 and height becomes
            // 200.
            height = bitmap.getHeight();
            float s = (float) outWidth / (float) outHeight;
            width = (int) (bitmap.getHeight() * s);
            if (width > bitmap.getWidth()) {
                width = bitmap.getWidth();
                float s2 = (float) outHeight / (float) outWidth;
                height = (int) (bitmap.getWidth() * s2);
            }
        } else {
            // Square output takes the largest centred square, so a 400x300 bitmap gives a 300x300
            // crop.
            width = Math.min(bitmap.getWidth(), bitmap.getHeight());
            height = width;
        }
        // Scales the radius with the crop so the corners keep their proportion. Radius 10, crop
        // height 200 and outHeight 100 give 20.
        float radius = this.radius * ((float) height / (float) outHeight);
        Bitmap resized = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (resized == null) {
            resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(resized);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Center the source bitmap on the cropped area
        int dx = (bitmap.getWidth() - width) / 2;
        // Half the surplus on each axis centres the crop. A 400x400 source with a 400x200 crop
        // gives dx 0 and dy 100.
        int dy = (bitmap.getHeight() - height) / 2;
        // The shader is shifted up and left by the offset so the crop's centre lands on the
        // canvas. No matrix is needed when the crop matches the source size.
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF =
                new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());

        // Painting through the shader draws source pixels only inside the rounded rectangle,
        // leaving the corner areas outside it untouched.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        if (topLeft) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (topRight) {
            canvas.drawRect(canvas.getWidth() - radius, 0, radius, radius, paint);
        }
        if (bottomLeft) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if (bottomRight) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }


        // The result is wrapped with the constructor's pool so Glide can return the bitmap to the
        // pool when released. The context parameter of transform is not used.
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(resized, bitmapPool);
    }
}
