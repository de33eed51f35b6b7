/*
 * Uploads one video per intent on the service's worker thread. onHandleIntent checks the email and
 * path extras, then uploadVideoFile sends a counted file through the shared API interface and
 * waits for the reply. As bytes go out, onTransferredUpdate turns the byte count into a
 * percentage. That value is broadcast on every update and redraws an ongoing notification at most
 * every 200 ms. The outcome is broadcast as 100 for success or -1 for failure, and the progress
 * notification is then removed.
 */
package mx.cydeno.stickers.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.File;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.app.CountingTypedFile;
import mx.cydeno.stickers.app.ProgressListener;
import mx.cydeno.stickers.app.StoppableIntentService;
import mx.cydeno.stickers.model.ApiErrorResponse;
import mx.cydeno.stickers.model.ApiSuccessResponse;
import mx.cydeno.stickers.net.FotoVictoriaApiInterface;
import mx.cydeno.stickers.net.FotoVictoriaApiSingleton;
import mx.cydeno.stickers.util.RetrofitHelper;
import mx.cydeno.stickers.util.StickersPackagePackage;

import retrofit.RetrofitError;

public class VideoUploadService extends StoppableIntentService implements ProgressListener {
	/**
	 * Broadcast progress runs from 0 to 100; PROGRESS_ERROR_CODE lies outside that range so
	 * receivers can tell a failure from a percentage.
	 */
	public static final int PROGRESS_MAX = 100;
	public static final int PROGRESS_ERROR_CODE = -1;
	private static final int NOTIFICATION_PROGRESS_ID = 1;
	public static final String ACTION_PROGRESS_MESSAGE = StickersPackagePackage.buildAction("PROGRESS_MESSAGE");
	public static final String ACTION_RETRY = StickersPackagePackage.buildAction("RETRY_VIDEO_UPLOAD");
	public static final String EXTRA_PROGRESS = StickersPackagePackage.buildExtraKey("PROGRESS");
	public static final String EXTRA_EMAIL = StickersPackagePackage.buildExtraKey("email");
	public static final String EXTRA_VIDEO_PATH = StickersPackagePackage.buildExtraKey("video_path");
	private static final String SERVICE_NAME = VideoUploadService.class.getSimpleName();
	private static final long MILLIS_NOTIFICATION_PROGRESS_REFRESH = 200l;

	public static final String CATEGORY_PROGRESS_MESSAGE = "mx.cydeno.stickers_MESSAGE";

	private String mEmail;
	private String mVideoPath;
	private long mVideoTotalSize;
	/**
	 * Time of the last notification redraw; 0 means no progress has been seen yet, so the first
	 * update only starts the clock.
	 */
	private long mProgressRecordTime;
	private NotificationCompat.Builder mNotificationBuilder;
	private static final String VIDEO_MIME_TYPE = "video/mp4";

	public VideoUploadService() {
		super(SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mEmail = intent.getStringExtra(EXTRA_EMAIL);
		// Both extras are required; a missing or empty one throws before anything is sent.
		if (TextUtils.isEmpty(mEmail))
			throw new IllegalStateException(
					"You need to provide and email address for the service");

		mVideoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
		if (TextUtils.isEmpty(mVideoPath))
			throw new IllegalStateException(
					"You need to provide and email address for the service");

		uploadVideoFile();
		
	}

	private void uploadVideoFile() {
		// The service is the progress listener, so the counted file calls onTransferredUpdate as
		// its bytes are written.
		CountingTypedFile clip = new CountingTypedFile(VIDEO_MIME_TYPE, new File(mVideoPath), this);
		mVideoTotalSize = clip.length();
		initializeUploadNotification();
		try {
			FotoVictoriaApiInterface apiInterface = FotoVictoriaApiSingleton.getApiInterfaceInstance();
			// Blocking call: it returns only when the server answers or the request fails.
			retrofit.client.Response response = apiInterface.uploadVideoFile(mEmail, clip);
			// Only status 200 counts as success; any other status that reaches here has its body
			// parsed as an error response.
			if (response.getStatus() == 200){
				notifySuccess(RetrofitHelper.getSuccessResponse(response));
			}else{
				notifyError(RetrofitHelper.getErrorResponse(response));
			}
		} catch (RetrofitError e) {
			// A RetrofitError from the call is reported the same way as an error response, as -1.
			notifyConnectionError();
		} finally {
			// The upload has ended either way, so its progress notification goes away.
			getNotificationManager().cancel(NOTIFICATION_PROGRESS_ID);
		}
	}

	private void notifySuccess(ApiSuccessResponse successResponse) {
		publishBroadcastProgress(PROGRESS_MAX);
	}

	private void notifyError(ApiErrorResponse errorResponse) {
		publishBroadcastProgress(PROGRESS_ERROR_CODE);
	}

	private void notifyConnectionError() {
		publishBroadcastProgress(PROGRESS_ERROR_CODE);
	}

	private void initializeUploadNotification() {
		// Ongoing, so the user can't swipe it away; its cancel action sends ACTION_STOP back to
		// this service.
		mNotificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.video_upload))
				.setContentText(getString(R.string.uploading_video))
				.setOngoing(true)
				.addAction(0, getString(R.string.cancel), getCancelIntent());
		publishNotificationProgress(0);
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private PendingIntent getCancelIntent() {
		Intent stopUploadIntent = new Intent(this, VideoUploadService.class);
		stopUploadIntent.setAction(ACTION_STOP);
		return PendingIntent.getService(this, 0,
				stopUploadIntent, 0);
	}

	private PendingIntent getRetryIntent() {
		Intent retryVideoUploadIntent = new Intent(this,
				VideoUploadService.class);
		retryVideoUploadIntent.setAction(ACTION_RETRY);
		retryVideoUploadIntent.putExtra(EXTRA_EMAIL, mEmail);
		retryVideoUploadIntent.putExtra(EXTRA_VIDEO_PATH, mVideoPath);
		retryVideoUploadIntent
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getService(this, 0,
				retryVideoUploadIntent, 0);
	}

	private int getProgress(long bytesTransferred) {
		// Example: 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25. The float division keeps
		// the fraction that long division would cut to 0, and the cast truncates, so 99.9% reports
		// 99.
		return (int) ((bytesTransferred / (float) mVideoTotalSize) * PROGRESS_MAX);
	}

	@Override
	public void onTransferredUpdate(long bytesTransferred) {
		int progress = getProgress(bytesTransferred);
		// 100 is skipped here, so full progress is broadcast only by notifySuccess after the
		// server accepts the upload.
		if (progress != PROGRESS_MAX){
			publishProgress(progress, true);
	
		}
		
	}

	private void publishProgress(int progress, boolean useRefreshRate) {
		// With the refresh rate, updates at 0, 150 and 260 ms start the clock, skip, then redraw,
		// since only a gap over 200 ms redraws. The broadcast below goes out on every call
		// regardless.
		if (useRefreshRate) {
			if (mProgressRecordTime == 0l) {
				mProgressRecordTime = System.currentTimeMillis();
			} else {
				long actualTime =  System.currentTimeMillis();
				if (actualTime - mProgressRecordTime > MILLIS_NOTIFICATION_PROGRESS_REFRESH) {
					publishNotificationProgress(progress);
					mProgressRecordTime = actualTime;
				}
			}
		} else {
			publishNotificationProgress(progress);
		}
		
		publishBroadcastProgress(progress);
	}

	private void publishNotificationProgress(int progress) {
		// Reusing the same id replaces the one notification rather than adding new ones.
		mNotificationBuilder.setProgress(PROGRESS_MAX, progress, false);
		getNotificationManager().notify(NOTIFICATION_PROGRESS_ID, mNotificationBuilder.build());
	}

	private void publishBroadcastProgress(int progress){
		Intent intent = new Intent();
		intent.setAction(ACTION_PROGRESS_MESSAGE);
		intent.addCategory(CATEGORY_PROGRESS_MESSAGE);
		intent.putExtra(EXTRA_PROGRESS, progress);
		sendBroadcast(intent);
	}
	
}
