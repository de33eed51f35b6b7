/*
 * Shows a ConfirmationDialog whose title and message come either from string resources or from
 * literal strings, depending on which newInstance overload built the fragment. The host activity
 * must implement ConfirmationDialogCallbacks. It is cast in onAttach, handed to the dialog in
 * onCreateDialog and cleared in onDetach, so the dialog reports the answer straight to the host.
 * Back presses and outside touches do not close the dialog.
 */
package mx.cydeno.stickers.fragment.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.app.ConfirmationDialog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConfirmationDialogFragment extends DialogFragment {
    
    private static final String FRAG_ARG_TITLE_RESOURCE = "frag_title_resource";
    private static final String FRAG_ARG_MESSAGE_RESOURCE = "frag_tag_message_resource";
    private static final String FRAG_ARG_TITLE = "frag_tag_title";
    private static final String FRAG_ARG_MESSAGE = "frag_tag_message";
    
    private ConfirmationDialogCallbacks mCallbacks;
    
    /**
     * Stores literal text only. The resource keys stay absent and read back as 0, which getTitle
     * and getMessage take to mean "use the strings".
     */
    public static ConfirmationDialogFragment newInstance(String title, String message) {
        Bundle args = new Bundle(2);
        args.putString(FRAG_ARG_TITLE, title);
        args.putString(FRAG_ARG_MESSAGE, message);
        ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
        frag.setArguments(args);
        return frag;
    }
    
    /**
     * Resource ids win over strings. Passing 0 for either id makes that part fall back to the
     * string key, which this overload never sets, so the text is null.
     */
    public static ConfirmationDialogFragment newInstance(int titleResource, int messageResource) {
        Bundle args = new Bundle(2);
        args.putInt(FRAG_ARG_TITLE_RESOURCE, titleResource);
        args.putInt(FRAG_ARG_MESSAGE_RESOURCE, messageResource);
        ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (ConfirmationDialogCallbacks) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException("Activity "
                    + activity.getClass().getSimpleName()
                    + " must implement " + ConfirmationDialogCallbacks.class.getSimpleName());
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here because getDialog already returns the dialog: onCreateDialog runs earlier in
        // the lifecycle.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.SlideDialogAnimation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mCallbacks is already set at this point, since onAttach runs before onCreateDialog.
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(getActivity(), 
                mCallbacks);
        confirmationDialog.setTitle(getTitle());
        confirmationDialog.setMessage(getMessage());
        setCancelable(false);
        return confirmationDialog;
    }
    
    /**
     * Example: built with a resource id, the id is non-zero and its resource text is returned.
     * Built with ("Delete", ...), the id reads as 0 and "Delete" is returned.
     */
    private String getTitle() {
        int titleResource = getTitleResourceFromArgs();
        return titleResource == 0 ? getTitleStringFromArgs() :
            getActivity().getString(titleResource);
    }
    
    private String getMessage() {
        int messageResource = getMessageResourceFromArgs();
        return messageResource == 0 ? getMessageStringFromArgs() :
            getActivity().getString(messageResource);
    }
    
    private int getTitleResourceFromArgs() {
        return getArguments().getInt(FRAG_ARG_TITLE_RESOURCE);
    }
    
    private String getTitleStringFromArgs() {
        return getArguments().getString(FRAG_ARG_TITLE);
    }
    
    private int getMessageResourceFromArgs() {
        return getArguments().getInt(FRAG_ARG_MESSAGE_RESOURCE);
    }
    
    private String getMessageStringFromArgs() {
        return getArguments().getString(FRAG_ARG_MESSAGE);
    }
    
    public interface ConfirmationDialogCallbacks {
        public void onConfirmation();
        public void onCancelation();
    }
    
}
