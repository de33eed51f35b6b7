/*
 * Stand-in for the camera device's recorder under Robolectric (registered in
 * robolectric.properties): when a recording stops, a clip of plain bytes is written to the
 * recorder's output file. Robolectric's own recorder writes no file.
 */
package standin;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(MediaRecorder.class)
public class DeviceMediaRecorder extends ShadowMediaRecorder {
    /** About three of the app's 30 KB upload chunks. */
    public static final int CLIP_SIZE = 90 * 1024;

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        byte[] clip = new byte[CLIP_SIZE];
        byte[] header = "\0\0\0\u0018ftypmp42".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(header, 0, clip, 0, header.length);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(clip);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
