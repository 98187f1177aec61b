/*
 * Shows a grid of bundled image assets, opens a detail screen when one is tapped, and offers a
 * long-press menu to set an image as wallpaper or share it. onCreate sizes square thumbnails from
 * the display and attaches a PhotoAdapter, whose view holders pass taps to onItemClick and build
 * the context menu with the adapter position as the item id. Choosing wallpaper stores that
 * position in pendingItemId and asks for storage write permission if needed. applyWallpaper then
 * either copies the asset into the public Pictures folder, registers it with the media store and
 * offers a "set as" chooser, or streams the asset straight into WallpaperManager. Only the
 * streaming paths set wallpaperPending, which lets the receiver registered in onCreate and removed
 * in onDestroy confirm success when the system broadcasts a wallpaper change.
 */
package com.minevan.bubbles.knife.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the photos of the gallery as a grid of thumbnails. Touching a photo opens
 * {@link com.minevan.bubbles.knife.wallpapers.Gallery210898_Content}; its context menu
 * allows setting it as wallpaper or sharing it.
 */
public class Gallery210898 extends AndromoActivity implements ItemClickListener {

    /**
     * -1 means no theme has been resolved yet; onCreate fills it from ThemeHelper only while it
     * still holds this value.
     */
    int themeId = -1;
    /**
     * Static, so the holder class can read it; it controls both whether the context menu offers
     * the wallpaper entry and whether the wallpaper methods do anything.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    /**
     * Static for the same reason; it gates the share menu entry and the share intent.
     */
    private static boolean shareEnabled = true;
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * A single static instance shared by every instance of this activity, used only by
     * isParentReachable.
     */
    private static AndromoActivity.ParentNavigator navigator = new AndromoActivity.ParentNavigator();

    private int selectedIndex = -1;

    /**
     * Set just before a direct WallpaperManager.setStream call and cleared by
     * WallpaperChangeReceiver after it shows the success toast, or cleared when the stream cannot
     * be opened. The chooser path never sets it, so no toast follows a wallpaper set through
     * another app.
     */
    private boolean wallpaperPending = false;

    /**
     * Created once per activity instance so that onDestroy unregisters the same object that
     * onCreate registered.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Exports asset file contents to a shared storage location, and returns
     * a file URI to the resulting file.
     *
     * @param position    Adapter position of the photo
     * @param isWallpaper Whether the file is saved under the name "wallpaper"
     * @return A file:// URI, or null on error
     */
    private Uri exportAssetToFile(int position, boolean isWallpaper) {
        // Stays null unless a destination path could be built, which skips the copy and leads to a
        // null return.
        File destFile = null;

        String photoAssetPath = getPhotoAssetPath(position);

        if (photoAssetPath != "") {
            Uri assetUri = Uri.parse(photoAssetPath);

            if (assetUri != null) {
                String assetFileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".jpg" from "photo1.jpg",
                // because uniqueFileUri appends it directly to the base name.
                String extension = assetFileName.substring(assetFileName.lastIndexOf("."));

                if (isWallpaper) {
                    if (assetFileName != null && ! "".equals(assetFileName)) {
                        extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                        // For wallpaper exports the base name is replaced and the extension kept,
                        // so "photo1.png" is saved as "wallpaper.png", or "wallpaper1.png" when
                        // that name is taken.
                        assetFileName = "wallpaper";
                    } else {
                        assetFileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        assetFileName = "image";
                        extension = ".jpg";
                    }
                }

                File destDir;
                // Save in the Pictures directory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // From FROYO on, the public Pictures directory comes from the platform API;
                    // older releases build the same folder by hand under the external storage
                    // root.
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Knife Wallpapers");
                } else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Knife Wallpapers");
                }

                if (!destDir.exists()) {
                    // mkdirs also creates missing parent folders; its result is not checked, so a
                    // failure only shows up when the copy later throws.
                    destDir.mkdirs();
                }

                String destDirPath = destDir.getAbsolutePath();

                if (destDirPath != null) {
                    destDirPath = uniqueFileUri(destDirPath, assetFileName, extension);
                }

                Uri destUri = null;

                if (destDirPath != null) {
                    destUri = Uri.parse(destDirPath);

                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }

                if (destFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), destFile);
                        // The media scanner broadcast adds the new file to the media store, so
                        // gallery apps can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed and not returned.
                        destFile.delete();
                        destUri = null;
                    }
                }

                return destUri;
            }
        }

        return null;
    }

    /**
     * Finds the media store entry of a file, inserting one if the file exists but has none.
     *
     * @param context Context used to access the content resolver
     * @param file    Image file
     * @return Content URI of the media store entry, or null
     */
    private static Uri findOrInsertMediaUri(final Context context, final File file) {
        Uri photoUri = null;
        String filePath = file.getAbsolutePath();
        String[] mediaProjection = new String[]{MediaStore.Images.Media._ID};
        // Looks the file up by its absolute path in the DATA column, asking only for the row id.
        Cursor mediaCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaProjection, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);

        if ((mediaCursor != null) && (mediaCursor.moveToFirst())) {
            int photoId = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.Media._ID));
            // The content URI is the images collection URI with the row id appended, for example
            // ".../images/media/42" for id 42.
            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
        }
        else {

            // An entry is inserted only when the file is really on disk, so a path that does not
            // exist gives null instead of an empty media row.
            if (file.exists()) {
                ContentValues mediaValues = new ContentValues();
                mediaValues.put(MediaStore.Images.Media.DATA, filePath);
                Uri rowUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaValues);

                if (rowUri != null) {
                    photoUri = rowUri;
                }
            }
        }

        // The cursor is closed on both branches, including when it exists but holds no rows.
        if (mediaCursor != null) {
            mediaCursor.close();
        }

        return photoUri;
    }

    /**
     * Returns a unique name for a file in a directory with a given name and extension
     *
     * @param path         Directory path
     * @param newFileName  Filename (without extension)
     * @param newExtension Extension
     * @return file:// URI string of a file that doesn't exist yet in the directory
     */
    private static String uniqueFileUri(String path, String newFileName, String newExtension) {
        // The numbering starts with the plain name, so the first free name wins: if
        // "wallpaper.jpg" and "wallpaper1.jpg" already exist, the loop stops at "wallpaper2.jpg".
        String uniqueName = newFileName + newExtension;
        int sequence = 0;
        File candidateFile = new File(path, uniqueName);

        // Each pass checks the disk again. Another writer could still create the chosen name
        // between this check and the copy.
        while (candidateFile.exists()) {
            sequence++;
            uniqueName = newFileName + sequence + newExtension;
            candidateFile = new File(path, uniqueName);
        }

        // The scheme is added so the caller can pass the string through Uri.parse and take the
        // path back out with getPath.
        return "file://" + path + File.separator + uniqueName;
    }

    /**
     * Copies the whole asset into destFile through an 8 KB buffer. Both streams are closed in the
     * finally block even when the copy fails, and any IOException is logged and then rethrown so
     * the caller can delete the partial file.
     */
    private static void copyAssetToFile(final AssetFileDescriptor input, final File destFile) throws IOException {
        InputStream instream = null;
        OutputStream outstream = null;
        try {
            try {
                byte[] buffer = new byte[8192];
                int len;

                instream = new BufferedInputStream(input.createInputStream());
                outstream = new BufferedOutputStream(new FileOutputStream(destFile));

                // read returns -1 only at the end of the stream; each pass writes exactly the len
                // bytes that were read, so a short last chunk is not padded.
                while ((len = instream.read(buffer)) != -1) {
                    outstream.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        } finally {
            try {
                if (instream != null) {
                    instream.close();
                }

                if (outstream != null) {
                    outstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to the asset path of the full-size photo under
     * Gallery210898/gallery_0, taken from the photo_files array. It returns the empty string when
     * no name is given. A position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(final int position) {
        String relativeFilename = "";
        String[] filenames = this.getResources().getStringArray(R.array.Gallery210898_photo_files);

        if (filenames[position] != "") {
            relativeFilename = "Gallery210898/gallery_0/" + filenames[position];
        }

        return relativeFilename;
    }

    /**
     * Entry point after storage permission is settled; position is the adapter position stored in
     * pendingItemId.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            // On GINGERBREAD and later, or when WallpaperSupport asks for a chooser, the work goes
            // to the export-and-chooser path; only older releases take the direct stream below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
                launchSetWallpaperIntent(position);
            } else {
                String photoAssetPath = getPhotoAssetPath(position);

                if (photoAssetPath != "") {
                    // Set the wallpaper directly using the WallpaperManager API
                    try {
                        // The flag is raised before setStream, so the WALLPAPER_CHANGED broadcast
                        // that setStream causes finds it set.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(photoAssetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            // The asset stream is closed in finally even when setStream throws,
                            // and the IOException is then handled by the outer catch.
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the asset to shared storage, gets a media store content URI for it, and offers apps
     * that accept ACTION_ATTACH_DATA. If no such app exists, it falls back to the platform picker
     * or a direct setStream. Nothing happens when the export or the media store lookup gives null.
     */
    private void launchSetWallpaperIntent(final int position) {
        if (wallpaperEnabled) {
            String photoAssetPath = getPhotoAssetPath(position);

            if (photoAssetPath != "") {
                // Inside this branch wallpaperEnabled is true, so the copy is always saved under
                // the "wallpaper" base name.
                Uri uri = exportAssetToFile(position, wallpaperEnabled);
                Uri destUri = (uri == null) ? null : findOrInsertMediaUri(this, new File(uri.getPath()));

                if (destUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(destUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The read and write grants let the receiving app open the content URI without
                    // holding storage permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // This fallback only runs when no app at all can handle the chooser.
                        if (WallpaperSupport.hasPicker()) {
                            WallpaperSupport.openPicker(this);
                        } else {
                            // Fall back to setting the wallpaper using the WallpaperManager API
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        // Same direct path as in applyWallpaper, so
                                        // WallpaperChangeReceiver can confirm success here too.
                                        wallpaperPending = true;
                                        InputStream in = getResources().getAssets().open(photoAssetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(in);
                                        } finally {
                                            in.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(final int position) {
        // Show the detail page in an activity
        try {
            // The detail class is looked up by name at runtime; if it cannot be found, the
            // exception is swallowed and the tap does nothing.
            Class detailClass = Class.forName("com.minevan.bubbles.knife.wallpapers.Gallery210898_Content");
            Intent detailIntent = new Intent(this, detailClass);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing detail activity on the back stack
            // instead of stacking another copy.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped position from the "index_position" extra.
            detailIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, detailIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210898_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The class names of parent screens come from a string array resource, for the base
        // class's navigation.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Is this a detail activity?
     *
     * @return true if this is a detail activity (one off the main navigation menu), false otherwise
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Answered by the shared static navigator; the "material" key is passed through unchanged.
        return navigator.isReachable(this, "material");
    }

    /**
     * Is a toolbar enabled for this activity?
     *
     * @return true if a toolbar is present, else false
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one grid cell per entry of the photo_index_files array, with thumbnails served by the
     * shared ImageCache. The photo_files array used by getPhotoAssetPath is paired with it only by
     * position, so a tap, share or wallpaper request on cell N uses entry N of the other array.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        Resources resources;
        String[] photoFiles;
        private ImageCache imageCache = null;
        /**
         * Read once in the constructor, so getItemCount stays fixed for the adapter's lifetime,
         * which fits setHasFixedSize in onCreate.
         */
        int photoIndexArrayId = R.array.Gallery210898_photo_index_files;
        private final LayoutInflater inflater;

        private int thumbnailSize;
        private ItemClickListener clickListener;

        /**
         * thumbnailSize is the side length in pixels computed in onCreate, and clickListener is
         * the activity, which receives the taps.
         */
        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder phHolder = (PhotoViewHolder) holder;

            if (phHolder != null && phHolder.thumbnail != null) {
                // Filenames are in Gallery210898/gallery_0
                String thumbFileName = "Gallery210898/gallery_0/" + photoFiles[position];
                // Request to load and set the thumbnail
                ImageLoadRequest loadRequest = new ImageLoadRequest(phHolder.thumbnail, thumbFileName);
                // The tag records which asset this view is waiting for. It is cleared again below
                // when the cache already had the drawable, so no later load is expected for this
                // view.
                phHolder.thumbnail.setTag(thumbFileName);
                // If thumb found in cache, use it, otherwise queue it for retrieval by image loader
                BitmapDrawable d = imageCache.loadDrawable(thumbFileName, loadRequest);

                if (d != null) {
                    phHolder.thumbnail.setImageDrawable(d);
                    phHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells are inflated without attaching to parent, since RecyclerView attaches them
            // itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }

        /**
         * Holds the thumbnail ImageView of one cell. It turns clicks into onItemClick calls and
         * long presses into a context menu, both keyed by the adapter position at the moment of
         * the event.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(final View itemView, final int thumbnailSize, final ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                // Without either feature the cell gets no context menu listener, so a long press
                // shows nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Square thumbnail of the computed size
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View v) {
                if (clickListener != null) {
                    // getAdapterPosition is read at click time rather than at bind time, so the
                    // position stays correct after items move. It is RecyclerView.NO_POSITION (-1)
                    // when the holder is not bound.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, which is how onContextItemSelected knows
                // the photo; -1 there means the holder was not bound.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group 1 is the wallpaper action; onContextItemSelected dispatches on these
                    // group ids.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    // Group 3 is sharing; group 2 is not added here.
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code for the storage permission request. It is set to 2 before use and read by the
     * dialog's OK handler, which runs later.
     */
    int requestCode;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // An item id of -1 comes from an unbound holder's position, so no photo can be acted on
        // and the base class handles the item.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                // Set Wallpaper
                case 1:
                    if (wallpaperEnabled) {
                        // Set wallpaper, requesting permission first if needed
                        requestCode = 2;
                        // The position is kept in a field because permission may be granted only
                        // later, in onRequestPermissionsResult.
                        pendingItemId = itemId;

                        // WRITE_EXTERNAL_STORAGE is needed because the chooser path writes the
                        // copy into the public Pictures folder.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user; the permission is requested
                                // again once the user confirms it.
                                String message = getString(R.string.file_save_permission_request);
                                // Both dialog buttons share this listener; only the positive
                                // button goes on to the permission request, so cancelling leaves
                                // pendingItemId unused.
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery210898.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    requestCode);
                                        }
                                    }
                                };
                                AlertDialog confirmDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create();
                                confirmDialog.show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission has already been granted
                            applyWallpaper(pendingItemId);
                        }
                    }

                    return true;

                // Group 2 is consumed without doing anything.
                case 2:
                    return true;

                // Share
                case 3:
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is always image/jpeg, whatever the asset's extension.
                        shareIntent.setType("image/jpeg");
                        String photoAssetPath = getPhotoAssetPath(itemId);

                        if (photoAssetPath != "") {
                            // The share URI is the provider authority followed by the asset path,
                            // for example
                            // ".../FileAssetProvider/Gallery210898/gallery_0/photo1.jpg". The
                            // asset is served in place and no copy is written, so sharing needs no
                            // storage permission.
                            Uri imageUri = Uri.parse("content://com.minevan.bubbles.knife.wallpapers.provider.FileAssetProvider/" + photoAssetPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            // The send intent is wrapped in a chooser, so the user picks the
                            // target app each time.
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }

                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }
    }

    /**
     * Add activity-specific behavior to permissions handling
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 matches the request made from the wallpaper menu entry; other codes go to the
        // base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, set the pending wallpaper
                    applyWallpaper(pendingItemId);

                }

                // Returns early so the base class never sees code 2.
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Inner rather than static because it reads and clears the activity's wallpaperPending flag.
     * Any wallpaper change while the flag is set produces the toast, whatever caused it.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The check keeps wallpaper changes made by other apps, or through the chooser, from
            // showing a success toast here.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before anything else in onCreate and unregistered in onDestroy, so it listens
        // for the whole life of the activity, including while it is in the background.
        registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery210898_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // The target size is a third of the shorter screen side. For example a 1000x1920
            // display gives min(333, 640) = 333.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // When the width does not divide evenly, one more column is added. With 1000 / 333 = 3
            // and 3 < 3.003, columnCount becomes 4; a 1080 width with 360 divides exactly and
            // stays at 3.
            if (columnCount < (double)display.getWidth() / thumbnailSize) columnCount++;

            // The size is recomputed from the final column count so the columns fill the width:
            // 1000 / 4 = 250 pixels each.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            // The default and 0 both give a vertical list; only 1 gives the grid with columnCount
            // columns.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter is created after thumbnailSize is final, because every view holder sizes
            // its thumbnail from it.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutType == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        View adView = findViewById(R.id.contentAdLayout);
        // The ad view is cast to LinearLayout, so the contentAdLayout view in the layout must be
        // one.
        AdLoader.load(this, (LinearLayout) adView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad into the same container as onCreate.
        View adView = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, (LinearLayout) adView);
    }

    /**
     * Adapter position of the photo waiting for the wallpaper action. It is set in
     * onContextItemSelected and read after permission is granted.
     */
    private int pendingItemId;
    /**
     * Computed in onCreate from the display; 0 until then.
     */
    private int thumbnailSize = 0;
    /**
     * Set in onCreate; it stays 0 when the layout has no recycler, and then no layout manager is
     * built.
     */
    private int columnCount = 0;
    // 0 = list, 1 = grid
    private int layoutType = 1;
}
