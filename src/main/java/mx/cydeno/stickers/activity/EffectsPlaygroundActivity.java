/*
 * Shows a photo loaded from the intent's data URI, lets the user apply effects from a grid
 * fragment, and then saves and shares the composed canvas. Picasso decodes the image at 800x800
 * into ImageTarget, which keeps the original bitmap. Each filter picked through setFilterId starts
 * an ApplyEffectTask on that original bitmap and cancels any earlier task, then shows the result
 * in mIvPhoto. Sharing hands mCanvas to SavePhotoWorkerFragment, whose callbacks dismiss the
 * progress dialog and open a chooser. mIsSaving survives recreation so that a dialog left over
 * from a finished save can be cleaned up.
 */
package mx.cydeno.stickers.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.app.ProgressDialogFragment;
import mx.cydeno.stickers.fragment.EffectsGridFragment;
import mx.cydeno.stickers.fragment.worker.SavePhotoWorkerFragment;
import mx.cydeno.stickers.util.CommonIntents;
import mx.cydeno.stickers.util.PackageManagerUtils;
import mx.cydeno.stickers.util.PhotoFileUtils;
import mx.cydeno.stickers.util.effects.Effect;

public class EffectsPlaygroundActivity extends AbstractPlaygroundActivity
        implements EffectsGridFragment.EffectsGridFragmentCallback, SavePhotoWorkerFragment.SavePhotoCallbacks {

    private static final String STATE_IS_SHARING = "state_is_sharing";
    private static final String STATE_IS_SAVING = "state_is_saving";

    private static final String EFFECTS_IMAGES_FOLDERS = "effects";

    private static final String FRAG_TAG_EFFECTS_FRAGMENT = "effects_fragment";
    private static final String FRAG_TAG_SAVE_PROGRESS_DIALOG = "frag_tag_save_progress_dialog";
    private static final String FRAG_TAG_PROGRESS_DIALOG = "frag_tag_progress_dialog";

    private boolean mIsSharing;
    /**
     * True from the moment shareImage starts a save until a save callback arrives; it is kept
     * across recreation through the instance state.
     */
    private boolean mIsSaving;

    private ImageView mIvPhoto;
    private EffectsGridFragment mEffectsFragment;
    private ViewGroup mCanvas;
    private SavePhotoWorkerFragment mSavePhotoWorkerFragment;

    private ApplyEffectTask mApplyEffectTask;
    /**
     * Id of the last filter requested; -1 means none, and ImageTarget also resets it to -1 to
     * force a filter to be applied again.
     */
    private int mCurInstanceFilterId;
    /**
     * Null until Picasso delivers the image, and also when loading fails.
     */
    private Bitmap mOriginalBitmap;
    /**
     * Picasso holds targets only weakly, so this field keeps the target alive until the load
     * finishes.
     */
    private ImageTarget mTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no filter has been chosen yet, which ImageTarget checks when the image arrives.
        mCurInstanceFilterId = -1;
        setImage();

        mCanvas = (ViewGroup) findViewById(R.id.layout_playground);

        if (savedInstanceState != null) {
            mIsSaving = savedInstanceState.getBoolean(STATE_IS_SAVING);
            mIsSharing = savedInstanceState.getBoolean(STATE_IS_SHARING);
        }

        // After recreation, the fragment is found by its tag rather than added a second time.
        addEffectsFragment();

        mSavePhotoWorkerFragment = SavePhotoWorkerFragment.findOrCreateInstance(getSupportFragmentManager());

        // A save flag was restored, but the worker has no task left, so no callback will come. The
        // leftover dialog is dismissed and the flag is cleared.
        if (mIsSaving && !mSavePhotoWorkerFragment.isTaskRunningOrPending()) {
            dismissSaveProgressDialog(false);
            mIsSaving = false;
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(R.drawable.soloenmexico);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_SAVING, mIsSaving);
        outState.putBoolean(STATE_IS_SHARING, mIsSharing);
    }

    private void setImage() {
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
        mTarget = new ImageTarget();
        // The intent must carry a data URI, because toString() is called on it directly.
        Uri cropUri = getIntent().getData();

        // resize bounds the bitmap the effects work on to 800x800, and skipMemoryCache makes
        // Picasso decode it again each time; on error, ImageTarget shows the launcher icon.
        Picasso.with(this)
                .load(cropUri.toString())
                .error(R.drawable.ic_launcher)
                .skipMemoryCache()
                .resize(800, 800)
                .into(mTarget);
    }

    /**
     * The tag lookup keeps only one dialog showing, and making it non-cancelable keeps the user
     * waiting until the save ends.
     */
    private void showSaveProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = (DialogFragment) fm.findFragmentByTag(FRAG_TAG_SAVE_PROGRESS_DIALOG);
        if (df == null) {
            df = ProgressDialogFragment.newInstance(
                    getString(R.string.working),
                    getString(R.string.working_saving_photo)
            );
            df.setCancelable(false);
            df.show(fm, FRAG_TAG_SAVE_PROGRESS_DIALOG);
        }
    }

    /**
     * The callbacks pass true because they may arrive after the state has been saved; onCreate
     * passes false.
     */
    private void dismissSaveProgressDialog(boolean allowStateLoss) {
        DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_SAVE_PROGRESS_DIALOG);

        if (df != null) {
            if (allowStateLoss) {
                df.dismissAllowingStateLoss();
            } else {
                df.dismiss();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the running effect task so it does not update the views after the activity is
        // destroyed.
        mayCancelApplyFilterTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_effect_playground, menu);
        return true;
    }

    private void addEffectsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        mEffectsFragment = (EffectsGridFragment)fm.findFragmentByTag(FRAG_TAG_EFFECTS_FRAGMENT);

        if (mEffectsFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            mEffectsFragment = (EffectsGridFragment) EffectsGridFragment.newInstance(EFFECTS_IMAGES_FOLDERS);
            ft.add(R.id.fragment_container, mEffectsFragment, FRAG_TAG_EFFECTS_FRAGMENT);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_item_share:
                shareImage();
                break;
            case R.id.menu_item_done:
                // CLEAR_TASK works only together with NEW_TASK; together they clear the back stack
                // so MainActivity starts as the only activity in a fresh task.
                Intent returnToMain =  new Intent(this, MainActivity.class);
                returnToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(returnToMain);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void shareImage() {

        // Nothing happens while the effects grid is hidden. When no temp path can be obtained, a
        // toast is shown instead of starting a save.
        if (mEffectsFragment.isVisible()) {
            File savePhoto = PhotoFileUtils.getCropStickersFxTempFilePath();

            if (savePhoto == null) {
                Toast.makeText(this, R.string.error_save_image, Toast.LENGTH_LONG).show();
                return;
            }

            mIsSaving = true;
            showSaveProgressDialog();
            // The worker renders mCanvas into the file and reports back through onPhotoSaved,
            // onErrorWhileSaving or onCancelled.
            mSavePhotoWorkerFragment.execute(mCanvas, savePhoto.getAbsolutePath());
        }
    }

    @Override
    public void onPhotoSaved() {
        mIsSaving = false;

        dismissSaveProgressDialog(true);

        // The path is looked up again and must exist on disk before the share intent is built.
        File savePhoto = PhotoFileUtils.getCropStickersFxTempFilePath();

        if (savePhoto != null && savePhoto.exists()) {
            Intent sharePhoto = CommonIntents.makeShareFileIntentCompat(
                    this,
                    getString(R.string.share_with),
                    "image/jpg",
                    Uri.fromFile(savePhoto)
            );
            Intent chooser = Intent.createChooser(
                    sharePhoto,
                    getString(R.string.share_with));

            // Starts the chooser only when some app can handle it; otherwise a toast is shown.
            if ( PackageManagerUtils.isIntentAvailable(this, chooser) ) {
                startActivity(chooser);
            } else {
                Toast.makeText(this, R.string.error_no_apps_available_for_intent, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.error_save_image, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorWhileSaving() {
        mIsSaving = false;
        Toast.makeText(this, R.string.error_save_image, Toast.LENGTH_SHORT).show();

        dismissSaveProgressDialog(true);
    }

    @Override
    public void onCancelled() {
        dismissSaveProgressDialog(true);
    }

    @Override
    public void setFilterId(int filterId) {
        // Picking the same id again is ignored, so a running task is not restarted by a repeated
        // tap.
        if (mCurInstanceFilterId != filterId) {
            mCurInstanceFilterId = filterId;
            mayCancelApplyFilterTask();
            // mOriginalBitmap is null until Picasso delivers the image, so a filter picked earlier
            // gets a null source and is applied again when the image arrives.
            mApplyEffectTask = new ApplyEffectTask(mOriginalBitmap, filterId);
            mApplyEffectTask.execute();
        }
    }

    /**
     * cancel(true) can interrupt the background work, and ApplyEffectTask.onCancelled then
     * dismisses the dialog instead of onPostExecute. The field is cleared whether or not the task
     * was still active.
     */
    private void mayCancelApplyFilterTask() {
        if (mApplyEffectTask != null) {
            AsyncTask.Status status = mApplyEffectTask.getStatus();

            if (AsyncTask.Status.PENDING.equals(status) || AsyncTask.Status.RUNNING.equals(status)) {
                mApplyEffectTask.cancel(true);
            }

            mApplyEffectTask = null;
        }
    }

    private void showProgressDialog() {

        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = (DialogFragment) fm.findFragmentByTag(FRAG_TAG_PROGRESS_DIALOG);
        if (df == null) {
            df = ProgressDialogFragment.newInstance(
                    getString(R.string.working),
                    getString(R.string.working_apply_filter)
            );
            df.setCancelable(false);
            df.show(fm, FRAG_TAG_PROGRESS_DIALOG);
        }
    }

    private void dismissProgressDialog() {
        DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_PROGRESS_DIALOG);

        if (df != null) {
        	df.dismissAllowingStateLoss();
        }
    }

    /**
     * Shows the filter progress dialog on the UI thread, runs Effect.applyEffect in the
     * background, and puts the result into mIvPhoto.
     */
    private class ApplyEffectTask extends AsyncTask<Void, Void, Bitmap> {

        private final int mFilterId;
        private final Bitmap mSourceBitmap;

        public ApplyEffectTask(Bitmap originalBitmap, int filterId) {
            mSourceBitmap = originalBitmap;
            mFilterId = filterId;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return Effect.applyEffect(mSourceBitmap, mFilterId);
        }

        @Override
        protected void onPostExecute(Bitmap effectBitmap) {
            mIvPhoto.setImageBitmap(effectBitmap);

            dismissProgressDialog();
        }

        /**
         * When the task is cancelled, this runs in place of onPostExecute, so only the dialog is
         * dismissed and the displayed image stays unchanged.
         */
        @Override
        protected void onCancelled(Bitmap result) {
            dismissProgressDialog();
        }
    }
    
    /**
     * Receives Picasso's result for setImage and applies again any filter the user picked while
     * the image was still loading.
     */
    private class ImageTarget implements Target {

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			// mOriginalBitmap stays null here, so later filters run on a null source.
			mIvPhoto.setImageResource(R.drawable.ic_launcher);
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			mIvPhoto.setImageBitmap(bitmap);
			mOriginalBitmap = bitmap;
			// An effect chosen before the image arrived ran on no image: apply it again now.
			if (mCurInstanceFilterId != -1) {
				// The id is reset to -1 before setFilterId so that its equality check passes. For
				// example, with filter 3 picked early, the stored 3 becomes -1, and setFilterId(3)
				// sees -1 != 3 and runs the filter on the loaded bitmap.
				int filterId = mCurInstanceFilterId;
				mCurInstanceFilterId = -1;
				setFilterId(filterId);
			}
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
    	
    }
}
