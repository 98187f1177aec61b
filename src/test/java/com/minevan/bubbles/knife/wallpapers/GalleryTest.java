/*
 * Robolectric tests of the gallery screen and of ImageCache, run on the real assets. Each test
 * starts from GalleryTestSupport's fresh cache and launched gallery. Any load must be followed by
 * runImageLoader, so that the serial decoding finishes and its main-thread posts run before views
 * are read. The tests cover the titled toolbar and four-item grid, opening a photo's detail page
 * by position, a cache hit returning one drawable, and a decoded image dropped because its view's
 * tag moved on.
 */
package com.minevan.bubbles.knife.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends GalleryTestSupport {

    @Test
    public void showsTitledToolbarAndGridOfDecodedThumbnails() throws Exception {
        assertEquals("Knife Wallpapers", gallery.getSupportActionBar().getTitle());
        assertEquals(4, gallery.recyclerView.getAdapter().getItemCount());
        // Binding only queued the thumbnails' decoding; without this their views still hold no
        // drawable.
        runImageLoader();

        // Grid position 1 is the photo the detail test opens at index 1, so both check the same
        // top-left pixel color.
        ImageView thumbnail = (ImageView) holder(1).itemView.findViewById(R.id.thumbnail);
        int pixel = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0);
        assertEquals(Color.rgb(40, 160, 60), pixel);
    }

    @Test
    public void tappingAPhotoOpensItsDetailPage() throws Exception {
        holder(1).itemView.performClick();
        Intent detailIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery210898_Content.class.getName(), detailIntent.getComponent().getClassName());
        // Passed as the "index_position" extra that Gallery210898_Content reads.
        assertEquals(1, detailIntent.getIntExtra("index_position", -1));

        Gallery210898_Content detail = Robolectric.buildActivity(Gallery210898_Content.class, detailIntent).setup().get();
        // Lets the decode queued by the detail screen finish and set the photo before it is read.
        runImageLoader();
        ImageView photo = (ImageView) detail.findViewById(R.id.photo);
        assertEquals(Color.rgb(40, 160, 60), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void imageCacheHitReturnsTheCachedDrawable() throws Exception {
        ImageCache cache = newImageCache();
        String path = "Gallery210898/gallery_0/photo_3.png";
        ImageView view = new ImageView(gallery);
        // The first call misses, returns null and queues a decode that puts the drawable in the
        // cache.
        cache.loadDrawable(path, new ImageLoadRequest(view, path));
        runImageLoader();

        BitmapDrawable hit = cache.loadDrawable(path, new ImageLoadRequest(view, path));
        // Both later calls hit, and assertSame shows they return the one cached drawable rather
        // than a new decode.
        assertSame(hit, cache.loadDrawable(path, new ImageLoadRequest(view, path)));
        assertEquals(Color.rgb(40, 80, 200), hit.getBitmap().getPixel(0, 0));
    }

    @Test
    public void imageLoadedAfterTheViewWasReusedIsNotSetIntoIt() throws Exception {
        String path = "Gallery210898/gallery_0/photo_1.png";
        ImageView reused = new ImageView(gallery);
        reused.setTag(path);
        // A fresh cache misses, so this returns null and queues a decode.
        assertNull(newImageCache().loadDrawable(path, new ImageLoadRequest(reused, path)));
        // The adapter binds the view to another photo before the first one is decoded.
        reused.setTag("Gallery210898/gallery_0/photo_4.png");
        runImageLoader();

        // The decode finished and was cached, but the view's tag no longer names its path, so
        // nothing was set.
        assertNull(reused.getDrawable());
    }
}
