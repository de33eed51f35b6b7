/*
 * Runs StickersGcmRegister.unregister once per start intent on the IntentService worker thread,
 * clearing the stored registration once the server call reports success.
 */
package mx.cydeno.stickers.gcm;

import android.app.IntentService;
import android.content.Intent;

public class GcmUnregistererService extends IntentService {
    public GcmUnregistererService() {
        super(GcmUnregistererService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final StickersGcmRegister gcmRegister =
                new StickersGcmRegister(getApplicationContext());
        gcmRegister.unregister();
    }
}
