/*
 * A title-less dialog that shows upload progress as a 0–100 bar with a percentage label and a
 * cancel button. setCancelable(false) blocks closing with back or outside touches, so the cancel
 * button is the way out; it notifies the callbacks, if any, and dismisses. onAttach and onDetach
 * replace or clear the callbacks so that a cancel click only reaches the current listener.
 */
package mx.cydeno.stickers.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.fragment.dialog.VideoUploadProgressDialogFragment;

/**
 * This class is the dialog that displays video upload progress
 */
public class VideoUploadProgressDialog extends Dialog implements View.OnClickListener {

  /**
   * Upper bound of both the bar's scale and the values updateProgress accepts.
   */
  private static final int PROGRESS_MAX = 100;
  private ProgressBar mVideoProgressBar;
  private TextView mTextProgress;

  private VideoUploadProgressDialogFragment.UploadDialogCallbacks mCallbacks;

  public VideoUploadProgressDialog(Context context,
      VideoUploadProgressDialogFragment.UploadDialogCallbacks callbacks) {
    super(context);

    mCallbacks = callbacks;
  }

  public VideoUploadProgressDialog(Context context, int theme) {
    super(context, theme);
  }

  protected VideoUploadProgressDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.dialog_video_upload_progress);

    // Back presses and outside touches no longer close the dialog; only the cancel button does.
    setCancelable(false);

    mVideoProgressBar = (ProgressBar) findViewById(R.id.progress_video_upload);
    // sets max progress value
    mVideoProgressBar.setMax(PROGRESS_MAX);

    mTextProgress = (TextView) findViewById(R.id.txt_video_upload_progress);

    final View cancelButton = findViewById(R.id.bttn_cancel_video_upload);
    cancelButton.setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.bttn_cancel_video_upload:
        if (mCallbacks != null) {
          mCallbacks.onVideoUploadCanceled();
        }
        dismiss();
        break;
      default:
        throw new IllegalArgumentException("Unregistered onclick view ID: " + view.getId());
    }
  }

  /**
   * Accepts 0 to 100 inclusive and throws for anything else; the views exist only after onCreate,
   * so call it once the dialog has been shown.
   */
  public void updateProgress(int value) {
    if (value > PROGRESS_MAX || value < 0) {
      throw new IllegalArgumentException("Progress must be greater than 0 and lesser thar "
          + PROGRESS_MAX);
    }

    mVideoProgressBar.setProgress(value);
    setTextProgress(value);
  }

  private void setTextProgress(int value) {
    // For example, 42 becomes the label "42%".
    String newProgressText = new StringBuilder(Integer.toString(value)).append("%").toString();
    this.mTextProgress.setText(newProgressText);
  }

  public void onDetach() {
    // After this call a cancel click still dismisses the dialog but notifies nobody.
    mCallbacks = null;
  }

  public void onAttach(VideoUploadProgressDialogFragment.UploadDialogCallbacks callbacks) {
    this.mCallbacks = callbacks;
  }
}
