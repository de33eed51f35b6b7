/*
 * A title-less dialog that asks for an email address, offers address suggestions through
 * AutoCompleteTextViewUtils, and passes a valid address to EmailDialogFragment callbacks. The send
 * button and the keyboard's Done action both run the same validation, which either confirms and
 * closes the dialog or shows an invalid-email toast and keeps it open. Cancel notifies the
 * callbacks and closes.
 */
package mx.cydeno.stickers.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.fragment.dialog.EmailDialogFragment;
import mx.cydeno.stickers.util.AutoCompleteTextViewUtils;

/**
 * This class will proportion a Dialog to get user's email
 */
public class EmailDialog extends Dialog implements View.OnClickListener,
    TextView.OnEditorActionListener {

  /**
   * Set only by the callbacks constructor; while it is null, sending does nothing at all.
   */
  private EmailDialogFragment.EmailDialogCallbacks mCallbacks;
  private AutoCompleteTextView mEmailText;

  public EmailDialog(Context context, EmailDialogFragment.EmailDialogCallbacks callbacks) {
    super(context);

    mCallbacks = callbacks;
  }

  public EmailDialog(Context context, int theme) {
    super(context, theme);
  }

  protected EmailDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_video_upload_dialog);

    mEmailText = (AutoCompleteTextView) findViewById(R.id.edtxt_video_upload_email);
    // Attaches suggestions to the field before the editor listener is registered below.
    AutoCompleteTextViewUtils.setupAutoCompleteGmailEmail(getContext(), mEmailText);

    mEmailText.setOnEditorActionListener(this);

    final View cancelButton = findViewById(R.id.bttn_video_upload_cancel);
    cancelButton.setOnClickListener(this);

    final View sendButton = findViewById(R.id.bttn_video_upload_record);
    sendButton.setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.bttn_video_upload_cancel:
        if (mCallbacks != null) {
          mCallbacks.onEmailCancelation();
        }
        dismiss();
        break;
      case R.id.bttn_video_upload_record:
        onInputEmail();
        break;
      default:
        // Only the two buttons registered in onCreate use this listener, so any other id is
        // treated as a programming error.
        throw new IllegalArgumentException("Invalid view clicked " + view.getId());
    }
  }

  @Override public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      onInputEmail();
    }
    // Returns true for every action, so the editor's default handling never runs, even for actions
    // other than Done.
    return true;
  }

  private void onInputEmail() {
    String email = mEmailText.getText().toString();
    // Without callbacks the address is neither checked nor reported, and the dialog stays open
    // with no toast.
    if (mCallbacks != null) {
      if (AutoCompleteTextViewUtils.isValidEmail(email)) {
        mCallbacks.onEmailConfirmation(email);
        // The dialog only closes on a valid address, so the user can correct a rejected one.
        dismiss();
      } else {
        Toast.makeText(getContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
      }
    }
  }
}
