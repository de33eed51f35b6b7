/*
 * A callback that receives the running count of transferred bytes.
 */
package mx.cydeno.stickers.app;

public interface ProgressListener {
  void onTransferredUpdate(long count);
}
