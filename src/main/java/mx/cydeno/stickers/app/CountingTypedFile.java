/*
 * A Retrofit TypedFile upload body that streams a file in chunks and reports the running byte
 * total to a ProgressListener as it writes.
 */
package mx.cydeno.stickers.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

public class CountingTypedFile extends TypedFile {
  private static final int BUFFER_BYTE_SIZE = 30;
  /**
   * 30 × 1024 = 30720 bytes per read.
   */
  private static final int BUFFER_SIZE = BUFFER_BYTE_SIZE * 1024;
  private final ProgressListener mProgressListener;

  public CountingTypedFile(String mimeType, File file, ProgressListener listener) {
    super(mimeType, file);
    mProgressListener = listener;
  }

  @Override public void writeTo(OutputStream out) throws IOException {
    byte data[] = new byte[BUFFER_SIZE];
    FileInputStream fileInputStream = new FileInputStream(super.file());
    long total = 0;
    try {
      int read;
      while ((read = fileInputStream.read(data)) != -1) {
        total += read;
        // Reports the cumulative total before each chunk is written; a 70000-byte file would
        // typically report 30720, 61440, then 70000.
        mProgressListener.onTransferredUpdate(total);
        out.write(data, 0, read);
      }
    } finally {
      // Closes the input stream even if a read or write throws.
      fileInputStream.close();
    }
  }
}
