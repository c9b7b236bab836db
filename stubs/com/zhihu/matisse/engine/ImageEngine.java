// Stand-in for the Matisse image picker, written for this app: how the picker draws pictures.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Lacks Matisse's loadGifThumbnail, loadGifImage and supportAnimatedGif methods.
 */
public interface ImageEngine {

    /** Draws a square thumbnail of the given side length. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** Draws a full picture scaled to fit the given size. */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
