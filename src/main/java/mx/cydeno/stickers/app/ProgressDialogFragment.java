/*
 * A DialogFragment that shows a standard ProgressDialog whose title and message come from its
 * arguments Bundle. Create it through newInstance so the arguments exist when onCreateDialog reads
 * them.
 */
package mx.cydeno.stickers.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

  private static final String FRAG_ARG_TITLE = "frag_arg_title";
  private static final String FRAG_ARG_MESSAGE = "frag_arg_message";

  /**
   * Storing the strings as fragment arguments lets them be read again when the system recreates
   * the fragment.
   */
  public static ProgressDialogFragment newInstance(String title, String message) {
    final Bundle args = new Bundle();
    args.putString(FRAG_ARG_TITLE, title);
    args.putString(FRAG_ARG_MESSAGE, message);

    final ProgressDialogFragment df = new ProgressDialogFragment();
    df.setArguments(args);

    return df;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    final ProgressDialog dialog = new ProgressDialog(getActivity());
    // sets message
    dialog.setMessage(getMessageFromArgs());
    // sets title
    dialog.setTitle(getTitleFromArgs());
    return dialog;
  }

  private String getMessageFromArgs() {
    return getArguments().getString(FRAG_ARG_MESSAGE);
  }

  private String getTitleFromArgs() {
    return getArguments().getString(FRAG_ARG_TITLE);
  }
}
