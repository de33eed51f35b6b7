/*
 * Binds AbstractGcmRegister to the app's REST API. Registration counts as done only when
 * registerDevice answers HTTP 200, and unregistration reports success without making any request.
 */
package mx.cydeno.stickers.gcm;

import android.content.Context;

import java.io.IOException;

import mx.cydeno.stickers.net.FotoVictoriaApiInterface;
import mx.cydeno.stickers.net.FotoVictoriaApiSingleton;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class StickersGcmRegister extends AbstractGcmRegister {
    public StickersGcmRegister(Context context) {
        super(context);
    }

    @Override
    public boolean registerOnServer(String registrationId) throws IOException {
        boolean success = false;
        try {
            final FotoVictoriaApiInterface apiInterface = FotoVictoriaApiSingleton.getApiInterfaceInstance();
            final Response response = apiInterface.registerDevice(registrationId);
            if (response.getStatus() == 200) {
                success = true;
            }
        } catch (RetrofitError e) {
            // Ignore.
        }
        return success;
    }

    @Override
    protected boolean unregisterOnServer(String registrationId) throws IOException {
        return true;
    }
}
