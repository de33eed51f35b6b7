/*
 * Shows a PushMessageDialog with a title and message from the arguments, using the platform dialog
 * theme. It finishes the host activity when the dialog goes away, so closing the message also
 * closes the screen behind it.
 */
package mx.cydeno.stickers.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import mx.cydeno.stickers.app.PushMessageDialog;

public class PushMessageDialogFragment extends DialogFragment {
    
    private static final String FRAG_ARG_TITLE = "frag_arg_title";
    private static final String FRAG_ARG_MESSAGE = "frag_arg_message";
    
    public static PushMessageDialogFragment newInstance(String title, String message) {
        PushMessageDialogFragment df = new PushMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(FRAG_ARG_TITLE, title);
        args.putString(FRAG_ARG_MESSAGE, message);
        df.setArguments(args);
        return df;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The platform Theme_Dialog style is handed to the dialog constructor.
        PushMessageDialog d = new PushMessageDialog(getActivity(),
                android.R.style.Theme_Dialog);
        d.setTitle(getTitleFromArgs());
        d.setMessage(getMessageFromArgs());
        return d;
    }
    
    private String getTitleFromArgs() {
        return getArguments().getString(FRAG_ARG_TITLE);
    }
    
    private String getMessageFromArgs() {
        return getArguments().getString(FRAG_ARG_MESSAGE);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // getActivity is null once the fragment is detached, so nothing is finished then. Any
        // dismissal, including a back-press cancel, reaches this method.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
    
    
}
