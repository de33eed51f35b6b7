/*
 * Stand-in for the device the app runs on under Robolectric: a back and a front camera with
 * camcorder profiles (see DeviceCamera and DeviceMediaRecorder), mounted external storage, an
 * ANDROID_ID, a Google account and Google Play services installed. Tests and the start command
 * call setUp before the app starts; a test may remove Play services again.
 */
package standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.provider.Settings;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    public static final int BACK_CAMERA_ID = 0;
    public static final int FRONT_CAMERA_ID = 1;
    public static final String ACCOUNT = "usuario.prueba@gmail.com";
    public static final String PLAY_SERVICES = "com.google.android.gms";

    private Device() {
    }

    public static void setUp(Application app) {
        ShadowCamera.clearCameraInfo();
        addCamera(BACK_CAMERA_ID, Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_720P, 1280, 720);
        addCamera(FRONT_CAMERA_ID, Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_LOW, 320, 240);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = PLAY_SERVICES;
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    public static void removePlayServices(Application app) {
        shadowOf(app.getPackageManager()).removePackage(PLAY_SERVICES);
    }

    private static void addCamera(int id, int facing, int quality, int width, int height) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
        ShadowCamera.addCameraInfo(id, info);
        ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(
                5, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                4000000, 30, width, height, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }
}
