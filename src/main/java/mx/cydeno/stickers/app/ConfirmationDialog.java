/*
 * A title-less confirmation dialog with a title, a message and cancel and OK buttons that reports
 * the user's choice through ConfirmationDialogFragment callbacks. Title and message may be set
 * before the dialog is shown: the setters store them in fields, and onCreate applies them once the
 * text views exist. Only the first constructor sets the callbacks; with the others, clicks just
 * close the dialog.
 */
package mx.cydeno.stickers.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.fragment.dialog.ConfirmationDialogFragment;

public class ConfirmationDialog extends Dialog
    implements View.OnClickListener {

  /**
   * Null unless the callbacks constructor was used, so onClick checks it before each call.
   */
  private ConfirmationDialogFragment.ConfirmationDialogCallbacks mCallbacks;

  private CharSequence mTitle;
  private CharSequence mMessage;

  private TextView mTxtTitle;
  private TextView mTxtMessage;

  public ConfirmationDialog(Context context,
      ConfirmationDialogFragment.ConfirmationDialogCallbacks confirmationDialogFragment) {
    super(context);

    this.mCallbacks = confirmationDialogFragment;
  }

  public ConfirmationDialog(Context context, int theme) {
    super(context, theme);
  }

  protected ConfirmationDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Must run before setContentView, because Android rejects window feature requests once content
    // has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_confirmation_dialog);

    mTxtTitle = (TextView) findViewById(R.id.txt_confirmation_title);
    mTxtMessage = (TextView) findViewById(R.id.txt_confirmation_message);

    // Re-applies any title and message set before onCreate, when the text views were still null.
    setTitle(mTitle);
    setMessage(mMessage);

    final View bttnCancel = findViewById(R.id.bttn_confirmation_cancel);
    bttnCancel.setOnClickListener(this);

    final View bttnOk = findViewById(R.id.bttn_confirmation_ok);
    bttnOk.setOnClickListener(this);
  }

  /**
   * Every click, including one from an unknown view id, ends with the dismiss at the bottom;
   * cancel also dismisses inside its branch when callbacks are present.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bttn_confirmation_cancel:
        if (mCallbacks != null) {
          mCallbacks.onCancelation();
          dismiss();
        }
        break;
      case R.id.bttn_confirmation_ok:
        if (mCallbacks != null) {
          mCallbacks.onConfirmation();
        }
        break;
      default:
        break;
    }

    dismiss();
  }

  @Override public void setTitle(int titleId) {
    // Dialog.setTitle(int) delegates to setTitle(CharSequence)
    super.setTitle(titleId);
  }

  @Override public void setTitle(CharSequence title) {
    super.setTitle(title);

    // Keeping the value lets onCreate show it if this is called before the view exists.
    mTitle = title;

    if (mTxtTitle != null) {
      mTxtTitle.setText(mTitle);
    }
  }

  public void setMessage(int messageId) {
    setMessage(getContext().getString(messageId));
  }

  public void setMessage(CharSequence message) {
    mMessage = message;

    if (mTxtMessage != null) {
      mTxtMessage.setText(mMessage);
    }
  }
}
