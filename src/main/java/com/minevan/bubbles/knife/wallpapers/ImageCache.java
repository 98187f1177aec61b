package com.minevan.bubbles.knife.wallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Caches drawables decoded from assets, decoding missing ones off the main thread, one at a time.
 */
public final class ImageCache {
    private static ImageCache instance;

    private final Resources resources;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Holds up to an eighth of the heap, counted in bytes
    private final LruCache<String, BitmapDrawable> drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String path, BitmapDrawable drawable) {
            return drawable.getBitmap().getByteCount();
        }
    };

    private ImageCache(Context context) {
        resources = context.getResources();
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns the cached drawable of an asset. On a miss it returns null, and sets the decoded
     * drawable into the request's view later, if the view's tag still names the same path.
     */
    public BitmapDrawable loadDrawable(final String path, final ImageLoadRequest request) {
        BitmapDrawable drawable = drawables.get(path);

        if (drawable == null) {
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final BitmapDrawable decoded = decode(path);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (decoded != null) {
                                drawables.put(path, decoded);

                                if (request.path.equals(request.imageView.getTag())) {
                                    request.imageView.setImageDrawable(decoded);
                                }
                            }
                        }
                    });
                }
            });
        }

        return drawable;
    }

    private BitmapDrawable decode(String path) {
        try (InputStream in = resources.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
