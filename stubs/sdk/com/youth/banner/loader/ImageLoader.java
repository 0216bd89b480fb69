/*
 * Stand-in for the youth banner library's ImageLoader (com.youth.banner.loader.ImageLoader): what
 * Banner shows each of its images with; the app's subclass loads the given path into the ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
