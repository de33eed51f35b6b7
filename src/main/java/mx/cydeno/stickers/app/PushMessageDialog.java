/*
 * A title-less black dialog that displays a push message title and text with one OK button. The OK
 * button starts MainActivity in a fresh task and closes the dialog. Title and message set before
 * the dialog is shown are held in fields and applied in onCreate once the text views exist.
 */
package mx.cydeno.stickers.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.activity.MainActivity;

/**
 * This class will display a push message
 */
public class PushMessageDialog extends Dialog implements View.OnClickListener {

  protected PushMessageDialog(Context context) {
    super(context);
  }

  public PushMessageDialog(Context context, int theme) {
    super(context, theme);
  }

  protected PushMessageDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  private CharSequence mTitle;
  private CharSequence mMessage;

  private TextView mTxtTitle;
  private TextView mTxtMessage;

  @Override protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.dialog_ios);

    // Replaces the default window background behind the layout with black.
    getWindow().getDecorView().setBackgroundResource(android.R.color.black);

    mTxtTitle = (TextView) findViewById(R.id.txt_title);
    mTxtMessage = (TextView) findViewById(R.id.txt_message);

    // Applies values stored by setTitle or setMessage before the views were created.
    setTitle(mTitle);
    setMessage(mMessage);

    final View bttnOk = findViewById(R.id.btn_ok);
    bttnOk.setOnClickListener(this);
  }

  /**
   * OK is the only view with this listener, so every click opens the app.
   */
  @Override public void onClick(View v) {

    Intent openApp = new Intent(getContext(), MainActivity.class);
    // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK removes the
    // activities already in that task so MainActivity becomes its root.
    openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    getContext().startActivity(openApp);
    dismiss();
  }

  @Override public void setTitle(int titleId) {
    // Dialog.setTitle(int) delegates to setTitle(CharSequence)
    super.setTitle(titleId);
  }

  @Override public void setTitle(CharSequence title) {
    super.setTitle(title);

    // Stored so onCreate can apply a title set before the view exists.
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
