package com.minevan.bubbles.knife.wallpapers;

import android.widget.ImageView;

/**
 * An image view waiting for the asset at a path.
 */
public final class ImageLoadRequest {
    final ImageView imageView;
    final String path;

    public ImageLoadRequest(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }
}
