/*
 * Robolectric tests of the gallery's Share context action. Choosing the group-3 item of grid
 * position 1 must start an activity that wraps an ACTION_SEND intent. That intent streams
 * photo_2.png through FileAssetProvider's content URI, and reading the URI must give the asset's
 * exact bytes. An item whose id carries position -1 must be refused and start nothing.
 */
package com.minevan.bubbles.knife.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GalleryTestSupport {

    @Test
    public void shareOffersThePhotoStraightFromTheAssets() throws Exception {
        // Group 3 is the share item; a true return means the gallery acted on it.
        assertTrue(gallery.onContextItemSelected(contextItem(1, 3)));
        // The send intent travels inside the started intent as its EXTRA_INTENT.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.minevan.bubbles.knife.wallpapers.provider.FileAssetProvider/Gallery210898/gallery_0/photo_2.png", stream.toString());

        // Reading through the ContentResolver goes to FileAssetProvider's openAssetFile, so this
        // compares the provider's stream with the asset itself.
        try (InputStream shared = gallery.getContentResolver().openInputStream(stream);
             InputStream asset = gallery.getAssets().open("Gallery210898/gallery_0/photo_2.png")) {
            assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
        }
    }

    @Test
    public void contextItemWithNoPositionTakesNoAction() {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);

        // Item id -1 gives no grid position, so the handler must return false.
        assertFalse(gallery.onContextItemSelected(menu.add(3, -1, 0, R.string.photo_context_menu_share)));
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
