/*
 * Runs StickersGcmRegister.register once per start intent on the IntentService worker thread,
 * where its blocking network calls are allowed.
 */
package mx.cydeno.stickers.gcm;

import android.app.IntentService;
import android.content.Intent;

public class GcmRegistererService extends IntentService {
    public GcmRegistererService() {
        super(GcmRegistererService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final StickersGcmRegister gcmRegister =
                new StickersGcmRegister(getApplicationContext());
        gcmRegister.register();
    }
}
