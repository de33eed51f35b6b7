/*
 * Shows the standard Google Play services error dialog for an error code kept in the arguments, so
 * a re-created fragment shows the same error.
 */
package mx.cydeno.stickers.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesErrorDialogFragment extends DialogFragment {
    
    private static final String FRAG_ARG_ERROR = "frag_arg_error";
    
    public static final GooglePlayServicesErrorDialogFragment newInstance(int errorCode) {
        GooglePlayServicesErrorDialogFragment df = new GooglePlayServicesErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(FRAG_ARG_ERROR, errorCode);
        df.setArguments(args);
        return df;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The last argument is the request code used if the dialog starts a resolution activity;
        // here it is 0.
        return GooglePlayServicesUtil.getErrorDialog(getErrorCodeFromArgs(), getActivity(), 0);
    }
    
    private int getErrorCodeFromArgs() {
        return getArguments().getInt(FRAG_ARG_ERROR);
    }

}
