/*
 * Robolectric tests of the gallery's Set as wallpaper context action, group 1. With storage
 * permission, the photo is copied into the public Pictures folder under Knife Wallpapers and
 * registered in the media store. It is then offered as an ACTION_ATTACH_DATA intent wrapped in a
 * started activity, and a second export takes a new file name. Without permission the action
 * requests it with code 2, first showing a rationale dialog when the platform asks for one, and
 * exports only on a grant. When no app can take the photo, it is set through WallpaperManager, and
 * only the first wallpaper-changed broadcast after that is announced.
 */
package com.minevan.bubbles.knife.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest extends GalleryTestSupport {
    /**
     * The one permission the export needs, granted or compared against the activity's request
     * below.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Registered by useMediaStoreStandIn, which JUnit runs after GalleryTestSupport has started
     * the gallery; the export only reaches it later, on the context action.
     */
    private final MediaStoreStandIn mediaStore = new MediaStoreStandIn();

    /**
     * Test-only stand-in for the host's media store as an app that targets SDK 28 sees it, which
     * takes an image's file path on insert (Robolectric's own refuses it, as newer targets do).
     */
    static final class MediaStoreStandIn extends ContentProvider {
        /**
         * Inserted file paths, in order; an entry's id is its index plus one, so the first insert
         * is id 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});

            // Only the first selection argument is read, as a path. A match gives one row holding
            // its id; otherwise the cursor is empty.
            if (paths.contains(selectionArgs[0])) {
                cursor.addRow(new Object[]{paths.indexOf(selectionArgs[0]) + 1});
            }

            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new id is the list size after adding, matching the index-plus-one rule in query.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void useMediaStoreStandIn() {
        // Routes MediaStore inserts and queries to this test's provider for the length of the
        // test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    /**
     * The file the action writes its copy of a photo to.
     */
    private static File exported(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Knife Wallpapers/" + name);
    }

    @Test
    public void setAsWallpaperExportsThePhotoAndOffersItsMediaEntry() throws Exception {
        // Granted up front, so the action exports at once instead of requesting.
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        assertTrue(gallery.onContextItemSelected(contextItem(1, 1)));

        File file = exported("wallpaper.png");
        try (InputStream asset = gallery.getAssets().open("Gallery210898/gallery_0/photo_2.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        // As with share, the attach intent is wrapped as the started intent's EXTRA_INTENT.
        Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Id 1 and a single recorded path show the exported file was registered exactly once.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        assertEquals(Collections.singletonList(file.getAbsolutePath()), mediaStore.paths);

        // A second export finds wallpaper.png taken and writes wallpaper1.png instead.
        gallery.onContextItemSelected(contextItem(1, 1));
        assertTrue(exported("wallpaper1.png").exists());
    }

    @Test
    public void withoutPermissionItIsRequestedAndOnlyAGrantAppliesThePhoto() {
        // Without a grant, the action requests the permission with code 2 rather than exporting.
        gallery.onContextItemSelected(contextItem(1, 1));
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
        // Takes the permission request's own activity off the queue, so later checks see only what
        // the result starts.
        shadowOf(gallery).getNextStartedActivity(); // the permission dialog

        gallery.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial exports and starts nothing.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        gallery.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant exports the photo and starts its attach activity.
        assertTrue(exported("wallpaper.png").exists());
        assertNotNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void rationaleDialogRequestsThePermissionOnConfirm() {
        // Makes the platform ask for a rationale, so the action shows a dialog before any request.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        gallery.onContextItemSelected(contextItem(1, 1));
        // Nothing is requested until the dialog is confirmed.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work queued by the click runs before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppToTakeThePhotoItIsSetDirectlyAndOnlyThatChangeIsAnnounced() {
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        // Starting an intent that no registered activity handles now fails, so no app takes the
        // photo and the action sets it through WallpaperManager.
        shadowOf(gallery.getApplication()).checkActivities(true);
        gallery.onContextItemSelected(contextItem(1, 1));
        // The system wallpaper now holds a bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The first wallpaper-changed broadcast after setting brings the success toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The second broadcast shows no toast, so the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
