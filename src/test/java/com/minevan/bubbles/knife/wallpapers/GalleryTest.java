package com.minevan.bubbles.knife.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends GalleryTestSupport {

    @Test
    public void showsTitledToolbarAndGridOfDecodedThumbnails() throws Exception {
        assertEquals("Knife Wallpapers", gallery.getSupportActionBar().getTitle());
        assertEquals(4, gallery.recyclerView.getAdapter().getItemCount());
        runImageLoader();

        ImageView thumbnail = (ImageView) holder(1).itemView.findViewById(R.id.thumbnail);
        int pixel = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0);
        assertEquals(Color.rgb(40, 160, 60), pixel);
    }

    @Test
    public void imageCacheHitReturnsTheCachedDrawable() throws Exception {
        ImageCache cache = newImageCache();
        String path = "Gallery210898/gallery_0/photo_3.png";
        ImageView view = new ImageView(gallery);
        cache.loadDrawable(path, new ImageLoadRequest(view, path));
        runImageLoader();

        BitmapDrawable hit = cache.loadDrawable(path, new ImageLoadRequest(view, path));
        assertSame(hit, cache.loadDrawable(path, new ImageLoadRequest(view, path)));
        assertEquals(Color.rgb(40, 80, 200), hit.getBitmap().getPixel(0, 0));
    }

    @Test
    public void imageLoadedAfterTheViewWasReusedIsNotSetIntoIt() throws Exception {
        String path = "Gallery210898/gallery_0/photo_1.png";
        ImageView reused = new ImageView(gallery);
        reused.setTag(path);
        assertNull(newImageCache().loadDrawable(path, new ImageLoadRequest(reused, path)));
        // The adapter binds the view to another photo before the first one is decoded.
        reused.setTag("Gallery210898/gallery_0/photo_4.png");
        runImageLoader();

        assertNull(reused.getDrawable());
    }
}
