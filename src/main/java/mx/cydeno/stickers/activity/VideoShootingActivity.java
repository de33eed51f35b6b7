package mx.cydeno.stickers.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.app.StoppableIntentService;
import mx.cydeno.stickers.app.camera.SupportCameraFragment;
import mx.cydeno.stickers.fragment.dialog.ConfirmationDialogFragment;
import mx.cydeno.stickers.fragment.dialog.EmailDialogFragment;
import mx.cydeno.stickers.fragment.dialog.VideoUploadProgressDialogFragment;
import mx.cydeno.stickers.net.FotoVictoriaApiSingleton;
import mx.cydeno.stickers.service.VideoUploadService;
import mx.cydeno.stickers.util.AutofocusManager;
import mx.cydeno.stickers.util.BuildVersionUtils;

/**
 * Activity for the video recording scene.<br />
 * This entity is in charge of hosting the camera as well as the video recordings, also it's responsible
 * of requesting the upload of the recorder video
 */

public class VideoShootingActivity extends ActionBarActivity implements View.OnClickListener, SupportCameraFragment.SupportCameraFragmentCallbacks,
EmailDialogFragment.EmailDialogCallbacks, ConfirmationDialogFragment.ConfirmationDialogCallbacks, VideoUploadProgressDialogFragment.UploadDialogCallbacks {


    /* LOGGING */

    /** The String to use for logging statements */
    private static final String LOG_TAG = VideoShootingActivity.class.getSimpleName();


    /* CONSTANTS FOR THE PROGRESS BAR */
    private static final int COUNT_DOWN_INTERVALS_IN_MILLIS = 500;
    /**
     * The recording length equals VIDEO_PROGRESS_BAR_MAX, so one bar unit is one millisecond of
     * countdown. Keep both values equal, or the bar will not end full when recording stops.
     */
    private static final int COUNT_DOWN_TIME_IN_MILLIS = 6500;
    /**
     * Must match COUNT_DOWN_TIME_IN_MILLIS, since tick progress is added in milliseconds against
     * this maximum.
     */
    private static final int VIDEO_PROGRESS_BAR_MAX = 6500;


    /* CONSTANTS FOR THE ANIMATED TEXTS */
    private static final int TEXT_ANIM_DURATION = 200;
    private static final int TEXT_ANIM_START_ALPHA = 0;
    private static final int TEXT_ANIM_END_ALPHA = 1;
    /**
     * These times are compared against the accumulated tick progress and must be multiples of
     * COUNT_DOWN_INTERVALS_IN_MILLIS.
     */
    private static final int VIVA_FADE_IN_TIME_MILLIS = 1000;
    private static final int MEXICO_FADE_IN_TIME_MILLIS = 4000;


    /* TAGS FOR FRAGMENTS */
    private static final String FRAG_TAG_EMAIL_FORM_DIALOG = "frag_tag_email_form_dialog";
    private static final String FRAG_TAG_VIDEO_CAMERA_FRAGMENT = "frag_tag_video_camera_fragment";
    private static final String FRAG_TAG_VIDEO_UPLOAD_PROGRESS_DIALOG = "frag_tag_video_upload_progres_dialog";
    private static final String FRAG_TAG_VIDEO_UPLOAD_CONFIRMATION_DIALOG = "frag_tag_video_upload_confirmation_dialog";


    /* INSTANCE STATE CONSTANTS */
    private static final String SAVED_EMAIL = "saved_email";
    private static final String SAVED_IS_FRONT_FACING_CAMERA = "saved_is_front_facing_camera";
    private static final String SAVED_RECORDED_VIDEO_PATH = "saved_recorded_video_path";


    /* MEMBERS */

    /** The background for recording video */
    private SupportCameraFragment mVideoCameraFragment;

    /** Controller for auto focusing */
    private AutofocusManager mAutofocusManager;

    /** The progress indicator for the recording */
    private ProgressBar mVideoProgress;

    /** Countdown timer for the progress bar */
    private VideoCountDownTimer mVideoCountDown;

    /** Whether the front facing camera is in use */
    private boolean mIsFrontFacingCamera;

    /** Boolean indicating if the camera reported that autofocus is available */
    private boolean mIsAutofocusAvailable;

    /** Textview for the breathe phase "Ahora" */
    private TextView mTxtNow;

    /** Textview for the breathe phase "Viva" */
    private TextView mTxtViva;

    /** Textview for the breathe phase "Mexico" */
    private TextView mTxtMexico;


    /* REFERENCES TO UI ELEMENTS */
    private ImageButton mRecordButton;
    private ImageButton mSwitchCameraButton;
    private ImageButton mBackToCameraButton;


    /* DIALOGS */

    /** The fragment show for the email input */
    private EmailDialogFragment mEmailDialogFragment;

    /** Saves the email that will receive the video */
    private String mUploadEmail;

    /** The progress dialog shown while uploading the video */
    private VideoUploadProgressDialogFragment mUploadProgressDialogFragment;

    /** The dialog confirming if the user wishes to upload this video */
    private ConfirmationDialogFragment mUploadConfirmationFragment;


    /* RECORDED VIDEO */

    /** The absolute path of the video that has just been recorded */
    private String mRecordedVideoPath;


    /* BROADCAST RECEIVER */
    private ProgressMessageReceiver mProgressReceiver;


    /**
     * ***********************************************************************************************
     * ACTIVITY LIFECYCLE
     * ***********************************************************************************************
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recoding);
        setFullScreenMode();
        setLowProfileMode();

        //Set all the references to the buttons
        mVideoProgress = (ProgressBar) findViewById(R.id.progress_video_recording);
        mRecordButton = (ImageButton) findViewById(R.id.mgvbttn_video_capture);
        mRecordButton.setOnClickListener(this);
        mBackToCameraButton = (ImageButton) findViewById(R.id.mgvbttn_video_return_to_camera);
        mBackToCameraButton.setOnClickListener(this);
        mSwitchCameraButton = (ImageButton) findViewById(R.id.mgvbttn_video_switch_camera);
        mSwitchCameraButton.setOnClickListener(this);

        //Text views for breathing phrase
        mTxtNow = (TextView) findViewById(R.id.txt_video_now);
        mTxtViva = (TextView) findViewById(R.id.txt_video_viva);
        mTxtMexico = (TextView) findViewById(R.id.txt_video_mexico);
        mTxtNow.setVisibility(View.INVISIBLE);
        mTxtViva.setVisibility(View.INVISIBLE);
        mTxtMexico.setVisibility(View.INVISIBLE);

        mRecordButton.setImageResource(R.drawable.video);

        // The email is the marker that tells whether the saved state is complete.
        if (savedInstanceState != null) {

            // If saved state is not null we can retrieve the info inside of it
            mUploadEmail = savedInstanceState.getString(SAVED_EMAIL);

            // If the email was not saved we cannot trust that the state holds all the information
            if (TextUtils.isEmpty(mUploadEmail)) {

                mIsFrontFacingCamera = false;
                setupCamera(false);
                // The fragment manager has already restored an email dialog that was open.
                if (getSupportFragmentManager().findFragmentByTag(FRAG_TAG_EMAIL_FORM_DIALOG) == null) {
                    showEmailFormDialog();
                }

            } else {

                // The state is valid hence we can restore the screen without issues
                mIsFrontFacingCamera = savedInstanceState.getBoolean(SAVED_IS_FRONT_FACING_CAMERA);
                mRecordedVideoPath = savedInstanceState.getString(SAVED_RECORDED_VIDEO_PATH);

                FragmentManager fragmentManager = getSupportFragmentManager();
                // The fragment manager restores the camera fragment under its tag, so it is looked
                // up here instead of creating a second one with setupCamera.
                mVideoCameraFragment = (SupportCameraFragment) fragmentManager.findFragmentByTag(FRAG_TAG_VIDEO_CAMERA_FRAGMENT);

                //Confirmation and progress fragments will be in the transient state
                //the onCreate method of each fragment will take care of restoring its state
                mUploadProgressDialogFragment = (VideoUploadProgressDialogFragment) fragmentManager.findFragmentByTag(FRAG_TAG_VIDEO_UPLOAD_PROGRESS_DIALOG);
            }
        } else {
            mIsFrontFacingCamera = false;
            setupCamera(false);
            showEmailFormDialog();
        }

        // This must run after both branches above, because restartVideoShooting and onTick use the
        // bar and the timer.
        mVideoProgress.setMax(VIDEO_PROGRESS_BAR_MAX);
        mVideoCountDown = new VideoCountDownTimer();
        this.findViewById(R.id.layout_video_container).setOnClickListener(this);

        //Initialize the Autofocus manager upon creation
        setUpAutoFocus();

        //Sets the mode of the actual record button
        setRecordButtonMode();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps the receiver from being registered twice, because onPause nulls it
        // only after unregistering it.
        if (mProgressReceiver == null) {
            setUpProgressReceiver();
        }
    }

    @Override
    public void onPause() {
        // A take still running ends here as the countdown would end it, before the camera is
        // released, and is offered for upload.
        if (mVideoCameraFragment.isRecording()) {
            mVideoCountDown.onFinish();
        }
        super.onPause();
        // Cancelling on pause stops onFinish from running again while the activity is hidden.
        mVideoCountDown.cancel();
        try {
            if (mProgressReceiver != null) {
                unregisterReceiver(mProgressReceiver);
                mProgressReceiver = null;
            }
        } catch (IllegalArgumentException iae) {
            // Trying to unregister a non registered BroadcastReceiver will throw an Exception, ignore it
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_EMAIL, mUploadEmail);
        outState.putBoolean(SAVED_IS_FRONT_FACING_CAMERA, mIsFrontFacingCamera);
        outState.putString(SAVED_RECORDED_VIDEO_PATH, mRecordedVideoPath);
    }

    /**
     * ***********************************************************************************************
     * AutoFocus
     * ***********************************************************************************************
     */

    private void setUpAutoFocus() {
        if (mVideoCameraFragment != null) {
            // If the camera fragment has already been initialized we can simply set it to the manager
            mAutofocusManager = new AutofocusManager(mVideoCameraFragment);
        }
    }

    private void requestAutoFocus() {
        // No focus is requested while recording, so a refocus does not interrupt a running take.
        if (mIsAutofocusAvailable && mAutofocusManager != null && !mVideoCameraFragment.isRecording()) {
            // We part with the state that the device has auto focus but just in case we ask
            mAutofocusManager.requestAutoFocus();
        }
    }


    /**
     * ***********************************************************************************************
     * DIALOG CALLBACKS
     * ***********************************************************************************************
     */

    @Override
    public void onAutofocusAvailable() {
        mIsAutofocusAvailable = true;

    }

    @Override
    public void onEmailConfirmation(String email) {
        mUploadEmail = email;
    }

    @Override
    public void onEmailCancelation() {
        finish();
    }

    @Override
    public void onConfirmation() {
        startUpload();
    }

    @Override
    public void onCancelation() {
        // This shuts down the shared executor, when an API call has made one. The next API request
        // builds a new one.
        if (FotoVictoriaApiSingleton.getExecutorService() != null) {
            FotoVictoriaApiSingleton.getExecutorService().shutdownNow();
        }
        restartVideoShooting();
    }


    /**
     * ***********************************************************************************************
     * OnClickListener methods
     * ***********************************************************************************************
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_video_container:
                requestAutoFocus();
                break;
            case R.id.mgvbttn_video_return_to_camera:
                finish();
                break;
            case R.id.mgvbttn_video_capture:
                onRecordClicked();
                break;
            case R.id.mgvbttn_video_switch_camera:

                // We only enable the camera switch if the video is not recording
                if (!mVideoCameraFragment.isRecording()) {
                    mIsFrontFacingCamera = !mIsFrontFacingCamera;
                    setupCamera(mIsFrontFacingCamera);
                    setUpAutoFocus();
                }

                break;
            default:
                // Only the four registered views should reach this listener. Any other id is a
                // wiring error.
                throw new IllegalArgumentException("Button not registered in the on click listener");
        }
    }


    /**
     * ***********************************************************************************************
     * CAMERA CALLBACKS
     * ***********************************************************************************************
     */

    @Override
    public void onImageSaved(String absolutePath) { /* Does nothing */ }

    @Override
    public void onImageSaveFail() { /* Does nothing */ }

    @Override
    public void onRecordedVideoSave(String absolutePath) {

        /* Save the absolute path of the recorded video */
        mRecordedVideoPath = absolutePath;
    }

    /**
     * ***********************************************************************************************
     * DIALOGS CONFIGURATION
     * ***********************************************************************************************
     */

    private void showUploadProgressDialog() {
        mUploadProgressDialogFragment = VideoUploadProgressDialogFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mUploadProgressDialogFragment.show(fragmentTransaction, FRAG_TAG_VIDEO_UPLOAD_PROGRESS_DIALOG);
    }

    private void showUploadConfirmationDialog() {
        mUploadConfirmationFragment = ConfirmationDialogFragment.newInstance(R.string.video_upload, R.string.send_video);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mUploadConfirmationFragment.show(fragmentTransaction, FRAG_TAG_VIDEO_UPLOAD_CONFIRMATION_DIALOG);
    }

    /**
     * Creates and shows a modal dialog requestion the email that will receive the video upload
     */
    private void showEmailFormDialog() {
        mEmailDialogFragment = EmailDialogFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mEmailDialogFragment.show(fragmentTransaction, FRAG_TAG_EMAIL_FORM_DIALOG);
    }


    /**
     * ***********************************************************************************************
     * VIDEO CAPTURE METHODS
     * ***********************************************************************************************
     */

    /**
     * Sets up the camera fragment with the front or back facing camera
     * @param frontFacingCamera true to use the front facing camera
     */
    private void setupCamera(boolean frontFacingCamera) {

        mIsFrontFacingCamera = frontFacingCamera;

        // Set the front facing status to the camera fragment in order to retrieve the cameras correctly
        mVideoCameraFragment = SupportCameraFragment.newInstance(true, frontFacingCamera);
        // replace with the same tag keeps exactly one camera fragment in the container, which
        // onCreate relies on when it looks the fragment up by tag after a restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video_container, mVideoCameraFragment, FRAG_TAG_VIDEO_CAMERA_FRAGMENT).commit();
    }

    /**
     * Starts the recording and the count down if the camera is not already recording
     */
    private void onRecordClicked() {
        try {
            // A second press while recording does nothing but refresh the button icon. Stopping
            // happens only when the countdown finishes.
            if (!mVideoCameraFragment.isRecording()) {
                mVideoCameraFragment.record();
                // The countdown is started after record(), so if record() throws, no timer or
                // phrase animation starts and only the error toast is shown.
                mVideoCountDown.start();

                //Show the text phrase "ahora"
                fadeInView(mTxtNow);
            }
            // This runs after record(), so the icon reflects the state the recorder actually
            // reached.
            setRecordButtonMode();
        } catch (Exception e) {
            Toast.makeText(VideoShootingActivity.this, getString(R.string.error_initializating_recorder), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Quick update to the visual behavior of the record button for it to reflect the actual recording state and the user action
     */
    private void setRecordButtonMode() {

        if (mVideoCameraFragment != null && mVideoCameraFragment.isRecording()) {
            // If the video is being recorded set the button to be on its active state
            mRecordButton.setImageResource(R.drawable.videoactivo);
        } else {
            // If the button is not recording then the button just goes back to its non active state
            mRecordButton.setImageResource(R.drawable.video);
        }
    }

    /**
     * Quick updater of the visual behavior to restart the recording process
     */
    private void restartVideoShooting() {
        mTxtNow.setVisibility(View.INVISIBLE);
        mTxtViva.setVisibility(View.INVISIBLE);
        mTxtMexico.setVisibility(View.INVISIBLE);
        mVideoProgress.setProgress(0);
        // Visuals only: this does not stop the camera or the timer.
        setRecordButtonMode();
    }


    /**
     * ***********************************************************************************************
     * UPLOAD RECEIVER
     * ***********************************************************************************************
     */

    /**
     * Registers the video upload progress broadcast receiver
     */
    private void setUpProgressReceiver() {
        // The filter's action is the upload progress message
        IntentFilter intentFilter = new IntentFilter(VideoUploadService.ACTION_PROGRESS_MESSAGE);
        // Adds the category of the progress messages
        intentFilter.addCategory(VideoUploadService.CATEGORY_PROGRESS_MESSAGE);
        mProgressReceiver = new VideoShootingActivity.ProgressMessageReceiver();
        registerReceiver(mProgressReceiver, intentFilter);
    }

    /**
     * Starts the video upload service
     */
    private void startUpload() {
        Intent startUpload = new Intent(this, VideoUploadService.class);
        startUpload.putExtra(VideoUploadService.EXTRA_EMAIL, mUploadEmail);
        // The path comes from onRecordedVideoSave and may be null if no video was saved yet.
        startUpload.putExtra(VideoUploadService.EXTRA_VIDEO_PATH, mRecordedVideoPath);
        startService(startUpload);
    }

    /**
     * Notifies the upload service to kill the active connection when the user decides to cancel the upload
     */
    @Override
    public void onVideoUploadCanceled() {
        Intent stopUpload = new Intent(this, VideoUploadService.class);
        // ACTION_STOP is sent through startService so that the running service receives it as a
        // new command.
        stopUpload.setAction(StoppableIntentService.ACTION_STOP);
        startService(stopUpload);

        // The dialog is dismissed only when shown, so a cancel that arrives after it closed does
        // not act on a detached fragment.
        if (mUploadProgressDialogFragment != null && mUploadProgressDialogFragment.isVisible()) {
            mUploadProgressDialogFragment.dismiss();
        }
        mUploadProgressDialogFragment = null;

        restartVideoShooting(); // Restart tha visual behavior of the buttons
    }

    private class VideoCountDownTimer extends CountDownTimer {

        private int mVideoTimeProgress;

        public VideoCountDownTimer() {
            super(COUNT_DOWN_TIME_IN_MILLIS, COUNT_DOWN_INTERVALS_IN_MILLIS);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The progress is counted from ticks rather than taken from millisUntilFinished, so it
            // only ever holds multiples of 500. That is why the equality checks below can hit
            // exactly.
            mVideoTimeProgress += COUNT_DOWN_INTERVALS_IN_MILLIS;
            // Set the actual status of the count down, this will indicate the progress of the current count down
            mVideoProgress.setProgress(mVideoTimeProgress);

            // Viva and Mexico are matched with equality, so both fade-in times must stay multiples
            // of COUNT_DOWN_INTERVALS_IN_MILLIS or the phrase never appears. With 500 ms steps,
            // Viva shows on the 2nd tick (1000) and Mexico on the 8th (4000).
            if (mVideoTimeProgress == VIVA_FADE_IN_TIME_MILLIS) {
                fadeInView(mTxtViva);
            }

            if (mVideoTimeProgress == MEXICO_FADE_IN_TIME_MILLIS) {
                fadeInView(mTxtMexico);
            }
        }

        @Override
        public void onFinish() {
            // This piece of code will fire only when the count down is done
            try {
                // The tick counter is reset before anything that may throw, so the next recording
                // always starts counting from zero.
                mVideoTimeProgress = 0;
                restartVideoShooting();
                // Stopping the recorder here ties the video length to the countdown length. An
                // IOException from saving leaves the bar reset and shows only a toast, and no
                // confirmation dialog follows.
                mVideoCameraFragment.stopRecording();
                // This is set after restartVideoShooting cleared the bar, so the bar stays full
                // while the confirmation dialog is shown.
                mVideoProgress.setProgress(VIDEO_PROGRESS_BAR_MAX); // Set the progress to its maximum
                showUploadConfirmationDialog();
            } catch (NullPointerException e) {
            } catch (IOException e) {
                Toast.makeText(VideoShootingActivity.this, R.string.error_saving_video, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ProgressMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = getProgressFromIntent(intent);

            // A missing EXTRA_PROGRESS also maps to PROGRESS_ERROR_CODE through
            // getProgressFromIntent, so a broadcast without progress is treated as an upload error.
            if (progress == VideoUploadService.PROGRESS_ERROR_CODE) {
                dismissUploadDialog();
                Toast.makeText(VideoShootingActivity.this, R.string.error_in_upload, Toast.LENGTH_SHORT).show();
                restartVideoShooting();
            } else if (progress == VideoUploadService.PROGRESS_MAX) {
                // The service sends 100 only once the server has accepted the video
                dismissUploadDialog();
                Toast.makeText(VideoShootingActivity.this, R.string.success_notification_title, Toast.LENGTH_SHORT).show();
                restartVideoShooting();
            } else {
                // The first progress broadcast only creates the dialog, and its value is not
                // applied. Later broadcasts update the dialog that already exists.
                if (mUploadProgressDialogFragment == null) {
                    showUploadProgressDialog();
                } else {
                    mUploadProgressDialogFragment.setProgress(progress);
                }
            }
        }

        private int getProgressFromIntent(Intent intent) {
            // The default is the error marker checked in onReceive.
            return intent.getIntExtra(VideoUploadService.EXTRA_PROGRESS, VideoUploadService.PROGRESS_ERROR_CODE);
        }

        private void dismissUploadDialog() {
            if (mUploadProgressDialogFragment != null) {
                mUploadProgressDialogFragment.dismiss();
                mUploadProgressDialogFragment = null;
            }
        }

    }


    /**
     * ***********************************************************************************************
     * UI HELPER METHODS
     * ***********************************************************************************************
     */

    /**
     * Fades in the passed view
     *
     * @param view The view that will be animated
     */
    private void fadeInView(View view) {
        // The view is made visible first so the alpha animation is seen. It runs from alpha 0 to 1
        // over 200 ms.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animFadeIn = new AlphaAnimation(TEXT_ANIM_START_ALPHA, TEXT_ANIM_END_ALPHA);
        animFadeIn.setInterpolator(new DecelerateInterpolator());
        animFadeIn.setDuration(TEXT_ANIM_DURATION);
        view.startAnimation(animFadeIn);
    }

    /**
     * Set full screen mode for the current activity
     */
    private void setFullScreenMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Set the view for lower android versions as low profile
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setLowProfileMode() {
        final View rootView = findViewById(android.R.id.content).getRootView();
        // Both branches apply the same low-profile flag.
        if (BuildVersionUtils.isICSOrUp()) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (BuildVersionUtils.isHoneycombOrUp()) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

}
