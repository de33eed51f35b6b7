/*
 * Wraps an EmailDialog and passes it the host activity as EmailDialogCallbacks, so the dialog can
 * report an entered address or a cancel. The host is cast in onAttach, which runs before
 * onCreateDialog, so the reference is set by the time the dialog is built.
 */
package mx.cydeno.stickers.fragment.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.app.EmailDialog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EmailDialogFragment extends DialogFragment {
    
    private EmailDialogCallbacks mCallbacks;
    
    public static EmailDialogFragment newInstance() {
        return new EmailDialogFragment();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (EmailDialogCallbacks) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException("Activity "
                    + activity.getClass().getSimpleName()
                    + " must implement " + EmailDialogCallbacks.class.getSimpleName());
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog is available here because the dialog was created earlier in the lifecycle.
        // Making it non-cancelable stops back presses and outside touches from closing it.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.SlideDialogAnimation;
        setCancelable(false);
    }
    
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new EmailDialog(getActivity(), mCallbacks);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    /**
     * Implemented by the host activity. The email string is whatever the dialog passes, since this
     * fragment does no checking.
     */
    public interface EmailDialogCallbacks {
        public void onEmailConfirmation(String email);
        public void onEmailCancelation();
    }

}
