package com.minevan.bubbles.knife.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the gallery screen as the launcher does, and reaches its grid as a person would.
 */
public abstract class GalleryTestSupport {
    protected Gallery210898 gallery;

    @Before
    public void startGallery() throws Exception {
        newImageCache();
        gallery = Robolectric.buildActivity(Gallery210898.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected RecyclerView.ViewHolder holder(int position) {
        return gallery.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Long-presses the grid item at a position and returns its context menu item of a group.
     */
    protected MenuItem contextItem(int position, int groupId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        holder(position).itemView.createContextMenu(menu);

        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }

        throw new AssertionError("no context menu item of group " + groupId);
    }

    /**
     * Drops the app-wide image cache, so that the next loads decode as on a fresh start.
     */
    static ImageCache newImageCache() throws Exception {
        Field instance = ImageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ImageCache.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits for the image loader's decoding, then runs what it handed to the main thread.
     */
    static void runImageLoader() throws InterruptedException {
        // The loader decodes one image at a time, so this runs after all that were queued.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        queued.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
