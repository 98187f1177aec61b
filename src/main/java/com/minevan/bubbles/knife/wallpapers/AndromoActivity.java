package com.minevan.bubbles.knife.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's activities: sets the subclass's content view and, when it has one, its
 * toolbar as the action bar, with Up navigation to the parent activity.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WallpaperSupport.init(this);
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isDetailActivity()) {
                finish();
                return true;
            }

            String parentClassName = ParentNavigator.parentClassName(this);

            if (parentClassName != null) {
                startActivity(new Intent().setClassName(this, parentClassName).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    /**
     * Names of the activities above this one in the app's navigation.
     */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isParentReachable() {
        return false;
    }

    /**
     * Called when the ad may be loaded after the content.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public static class ParentNavigator {
        /**
         * @return true if the activity's parent array names an activity other than itself
         */
        public boolean isReachable(AndromoActivity activity, String type) {
            return parentClassName(activity) != null;
        }

        static String parentClassName(AndromoActivity activity) {
            for (String className : activity.getParentClassNamesArray()) {
                if (!className.equals(activity.getClass().getName())) {
                    return className;
                }
            }

            return null;
        }
    }
}
