/*
 * Stand-in for the camera device under Robolectric (registered in robolectric.properties): the
 * back camera has autofocus and flash modes, the front one neither, and a picture is a JPEG of a
 * plain frame at the picture size asked for. Robolectric's own camera gives an empty picture.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    @RealObject
    private Camera mCamera;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        boolean back = (Integer) ReflectionHelpers.getField(this, "id") == Device.BACK_CAMERA_ID;
        parameters.set("picture-size-values", back ? "1280x960,640x480" : "640x480");
        parameters.set("preview-size-values", "640x480,320x240");
        parameters.set("focus-mode-values", back ? "auto,fixed" : "fixed");
        if (back) {
            parameters.set("flash-mode-values", "off,auto,on,red-eye");
        } else {
            parameters.remove("flash-mode-values");
        }
        if (parameters.get("picture-size") == null) {
            parameters.setPictureSize(640, 480);
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(70, 130, 180));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), mCamera);
        }
    }
}
