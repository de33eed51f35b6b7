/*
 * Hosts a VideoUploadProgressDialog that shows upload progress and lets the user cancel through
 * UploadDialogCallbacks, which the host activity implements. The dialog is kept in a field so the
 * host can push progress with setProgress. The fragment passes the current callbacks to the dialog
 * on attach and notifies it on detach.
 */
package mx.cydeno.stickers.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import mx.cydeno.stickers.app.VideoUploadProgressDialog;

public class VideoUploadProgressDialogFragment extends DialogFragment {
    
    private UploadDialogCallbacks mUploadDialogCallbacks;
    private VideoUploadProgressDialog mProgressDialog;
    
    public static VideoUploadProgressDialogFragment newInstance() {
        return new VideoUploadProgressDialogFragment();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            mUploadDialogCallbacks = (UploadDialogCallbacks) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException("Activity "
                    + activity.getClass().getSimpleName()
                    + " must implement " + UploadDialogCallbacks.class.getSimpleName());
        }
        // Null on the first attach, because onCreateDialog has not run yet. When the fragment is
        // attached again, the dialog gets the new host.
        if (mProgressDialog != null) {
            mProgressDialog.onAttach(mUploadDialogCallbacks);
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mProgressDialog = new VideoUploadProgressDialog(getActivity(), mUploadDialogCallbacks);
        return mProgressDialog;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog is notified before the fragment's own callbacks reference is cleared.
        mProgressDialog.onDetach();
        mUploadDialogCallbacks = null;
    }
    
    public void setProgress(int progress) {
        // Calls made before onCreateDialog or while the dialog is hidden are dropped, not queued.
        // For example, setProgress(50) right after newInstance does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.updateProgress(progress);
        }
    }
    
    public interface UploadDialogCallbacks {
        public void onVideoUploadCanceled();
    }

}
