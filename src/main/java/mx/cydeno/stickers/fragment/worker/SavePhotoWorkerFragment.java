package mx.cydeno.stickers.fragment.worker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;
import java.lang.ref.WeakReference;

import mx.cydeno.stickers.util.ViewUtils;

/**
 * A {@link Fragment} that saves a {@link Bitmap} of the provided {@link View} on a background task.
 */
public class SavePhotoWorkerFragment extends Fragment {
    private static final String TAG = SavePhotoWorkerFragment.class.getSimpleName();

    private static final String FRAG_TAG_SAVE_PHOTO_WORKER_FRAGMENT =
            "frag_tag_save_photo_worker_fragment";

    private SavePhotoTask mSavePhotoTask;

    private WeakReference<SavePhotoCallbacks> mCallbackRef;

    /**
     * Interface than objects must implement to receive data from the worker.
     */
    public interface SavePhotoCallbacks {
        /**
         * Called when the async tasks finishes successfuly.
         */
        void onPhotoSaved();

        /**
         * Called when the photo can not be saved because something went wrong.
         */
        void onErrorWhileSaving();

        /**
         * Called when task got cancelled.
         */
        void onCancelled();
    }

    /**
     * Returns the worker already added under the fixed tag, or adds a new headless one, so each
     * FragmentManager holds one worker. The add is committed asynchronously, so a second call
     * before it runs will not find the first instance.
     */
    public static final SavePhotoWorkerFragment findOrCreateInstance(FragmentManager fragmentManager) {
        SavePhotoWorkerFragment fragment =
                (SavePhotoWorkerFragment) fragmentManager
                        .findFragmentByTag(FRAG_TAG_SAVE_PHOTO_WORKER_FRAGMENT);
        if (fragment == null) {
            fragment = new SavePhotoWorkerFragment();
            fragmentManager.beginTransaction()
                    .add(fragment, FRAG_TAG_SAVE_PHOTO_WORKER_FRAGMENT).commit();
        }
        return fragment;
    }

    /**
     * Hook method when a fragment first attaches to its activity.
     * 
     * @param activity attached to Fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The callback target is the host activity, held weakly so a retained worker never
            // keeps a destroyed activity alive. A host that does not implement the interface fails
            // fast here.
            mCallbackRef = new WeakReference<SavePhotoWorkerFragment.SavePhotoCallbacks>(
                    (SavePhotoCallbacks) activity);
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() + " must implement "
                    + SavePhotoCallbacks.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a task finishing while no activity is attached skips its callbacks instead of
        // reaching a stale one.
        mCallbackRef = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the running task and its reference across configuration
        // changes; the next onAttach swaps in the new activity.
        setRetainInstance(true);
    }

    /**
     * Any earlier save is cancelled first, so only one task runs at a time. Nothing starts while
     * no live callback is attached, and the caller gets no result in that case.
     */
    public void execute(View sourceView, String savePhotoPath) {
        mayCancelSavePhotoTask();
        if (mCallbackRef != null && mCallbackRef.get() != null) {
            mSavePhotoTask = new SavePhotoTask(sourceView, savePhotoPath);
            mSavePhotoTask.execute(new Void[0]);
        }
    }

    public void mayCancelSavePhotoTask() {
        if (mSavePhotoTask != null) {
            final AsyncTask.Status status = mSavePhotoTask.getStatus();
            // Only a pending or running task is cancelled; a finished one is just dropped.
            if (AsyncTask.Status.PENDING.equals(status) || AsyncTask.Status.RUNNING.equals(status)) {
                mSavePhotoTask.cancel(true);
            }
            mSavePhotoTask = null;
        }
    }

    /**
     * Task that saves a bitmap to filesystem on a background thread.
     */
    private class SavePhotoTask extends AsyncTask<Void, Void, Boolean> {
        private Bitmap mBitmap;
        private String mSavePhotoPath;

        /**
         * @param sourceView The view whose bitmap is going to be saved.
         * @param savePhotoPath File path where the bitmap is going to be saved, must not be null.
         */
        public SavePhotoTask(View sourceView, String savePhotoPath) {
            // The view is drawn here, on the UI thread that owns it.
            mBitmap = ViewUtils.getBitmapFromView(sourceView);
            mSavePhotoPath = savePhotoPath;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final File currentPhoto = new File(mSavePhotoPath);
            // An existing file that cannot be deleted fails the save rather than being written
            // over.
            if (currentPhoto.exists()) {
                final boolean deleted = currentPhoto.delete();
                if (!deleted) {
                    return Boolean.FALSE;
                }
            }

            FileOutputStream fileOutputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(mSavePhotoPath);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
                bufferedOutputStream.flush();
            } catch (final FileNotFoundException e) {
                return Boolean.FALSE;
            } catch (final IOException e) {
                return Boolean.FALSE;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        // The file is synced to disk before the buffered stream is closed. Errors
                        // from the sync and the close are ignored, so a save that wrote and
                        // flushed is still reported as a success.
                        fileOutputStream.getFD().sync();
                    } catch (final SyncFailedException e) {
                        // Ignore Exceptions.
                    } catch (final IOException e) {
                        // Ignore Exceptions.
                    }
                }

                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (final IOException e) {
                        // Ignore Exceptions.
                    }
                }
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // With no attached activity, both the media scan and the callbacks are skipped.
            if (mCallbackRef == null) {
                return;
            }
            // Asks the media scanner to index the path so the photo shows up in gallery apps. This
            // runs even when the save failed.
            MediaScannerConnection.scanFile(getActivity(), new String[] {
                mSavePhotoPath
            }, null, null);
            final SavePhotoCallbacks callback = mCallbackRef.get();
            if (callback != null) {
                if (result) {
                    callback.onPhotoSaved();
                } else {
                    callback.onErrorWhileSaving();
                }
            }
            // Clearing the field here lets isTaskRunningOrPending report false once the task is
            // done.
            mSavePhotoTask = null;
        }

        @Override
        protected void onCancelled(Boolean result) {
            // Runs instead of onPostExecute after cancel(true), so the host only hears
            // onCancelled.
            if (mCallbackRef == null) {
                return;
            }
            final SavePhotoCallbacks callback = mCallbackRef.get();
            if (callback != null) {
                callback.onCancelled();
            }
            // A task cancelled by a newer execute leaves the field to the task that replaced it.
            if (mSavePhotoTask == this) {
                mSavePhotoTask = null;
            }
        }
    }

    /**
     * True only while the current task has not finished. A task whose result has been delivered or
     * that was cancelled no longer counts.
     */
    public boolean isTaskRunningOrPending() {
        boolean result = false;
        if (mSavePhotoTask != null) {
            final AsyncTask.Status status = mSavePhotoTask.getStatus();
            if (AsyncTask.Status.PENDING.equals(status) || AsyncTask.Status.RUNNING.equals(status)) {
                result = true;
            }
        }
        return result;
    }
}
