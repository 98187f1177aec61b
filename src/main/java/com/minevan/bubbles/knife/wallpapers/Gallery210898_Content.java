/*
 * Full-size detail screen for one gallery photo. The base onCreate sets this layout and the
 * toolbar, whose Up button just finishes the screen because isDetailActivity returns true. This
 * onCreate then picks the file at the "index_position" extra from the gallery's file array and
 * asks the shared ImageCache for it. A cache hit is shown at once; a miss returns null, and the
 * cache sets the drawable into the view later, once it is decoded.
 */
package com.minevan.bubbles.knife.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the gallery full size: the one at the "index_position" extra.
 */
public class Gallery210898_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: it calls setContentView, so findViewById below can find the photo view.
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, the first file; a position past the array's end throws.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] filenames = getResources().getStringArray(R.array.Gallery210898_photo_files);
        String photoFileName = "Gallery210898/gallery_0/" + filenames[position];
        ImageView photo = (ImageView) findViewById(R.id.photo);
        // As in the gallery's adapter, the tag names the file the view is waiting for.
        photo.setTag(photoFileName);
        BitmapDrawable d = ImageCache.getInstance(this).loadDrawable(photoFileName, new ImageLoadRequest(photo, photoFileName));

        // Null on a miss; the cache fills the view itself when the decode lands.
        if (d != null) {
            photo.setImageDrawable(d);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210898_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail_main);
    }
}
