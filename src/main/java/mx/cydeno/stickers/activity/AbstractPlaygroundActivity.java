/*
 * Base activity for the photo playground screens. onCreate inflates the shared layout, demands the
 * original photo path extra, installs the custom action bar view, and puts the window into
 * fullscreen and low-profile mode. Subclasses must call super.onCreate before using views or the
 * stored path, because both are set up there.
 */
package mx.cydeno.stickers.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.util.BuildVersionUtils;
import mx.cydeno.stickers.util.StickersPackagePackage;

public abstract class AbstractPlaygroundActivity extends ActionBarActivity {

    public static final String EXTRA_ORIGINAL_PHOTO_PATH = StickersPackagePackage.buildExtraKey("ORIGINAL_PHOTO_PATH");

    private String mOriginalPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playground);
        setOriginalPhotoPath();
        setCustomActionbar();
        setFullScreenMode();
        setLowProfileMode();
    }

    /**
     * Throws during creation when the extra is missing, so every intent that starts a subclass
     * must carry it.
     */
    private void setOriginalPhotoPath() {
        mOriginalPhotoPath = getIntent().getStringExtra(EXTRA_ORIGINAL_PHOTO_PATH);
        if (mOriginalPhotoPath == null) {
            throw new IllegalArgumentException("You must pass an EXTRA_ORIGINAL_PHOTO_NAME (String)");
        }
    }

    public String getOriginalPhotoPath() {
        return mOriginalPhotoPath;
    }

    /**
     * Only the custom view is shown, replacing the default title and icon; this relies on
     * getSupportActionBar returning an action bar.
     */
    private void setCustomActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.layout_action_bar);
    }

    private void setFullScreenMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Both branches set the same low-profile flag, which dims the system bars. On versions below
     * Honeycomb, nothing is changed.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(11)
    private void setLowProfileMode() {
        View rootView = findViewById(android.R.id.content).getRootView();

        if (BuildVersionUtils.isICSOrUp()) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (BuildVersionUtils.isHoneycombOrUp()) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
