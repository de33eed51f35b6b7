package mx.cydeno.stickers.net;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;

/**
 * Global singleton instance for the fotovictoria api
 * 
 */
public final class FotoVictoriaApiSingleton { 
	private static FotoVictoriaApiInterface sFotoVictoriaApiInterface;
	private static final int TIMEOUT = 20;
	private static ExecutorService sExecutorService;
	// Do not let anyone to instatiate it
	private FotoVictoriaApiSingleton(){
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one adapter and one thread pool.
	 */
	public static final synchronized FotoVictoriaApiInterface getApiInterfaceInstance(){
		// A pool shut down when the user declined an upload is replaced, with an adapter that uses it.
		if (sFotoVictoriaApiInterface == null || sExecutorService.isShutdown()){
			RestAdapter restAdapter = null;
			
			OkHttpClient okClient = new OkHttpClient();
			// Only the connect timeout is set to 20 seconds; read and write timeouts keep the
			// client defaults.
			okClient.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
			
			RestAdapter.Builder adapterBuilder = new RestAdapter.Builder().setEndpoint(FotoVictoriaApiBaseUrl.URL_API_BASE)
					.setLogLevel(RestAdapter.LogLevel.NONE)
					.setClient(new OkClient(okClient));
			
			// The pool is created lazily here, so getExecutorService returns null until the
			// interface has been requested once.
			sExecutorService = Executors.newCachedThreadPool();
			// HTTP work runs on the cached pool, and callbacks are posted to the Android main
			// thread.
			adapterBuilder.setExecutors(sExecutorService, new MainThreadExecutor());
			
			
			restAdapter = adapterBuilder.build();
			sFotoVictoriaApiInterface = restAdapter.create(FotoVictoriaApiInterface.class);
		}
		
		return sFotoVictoriaApiInterface;
	}
	
	/**
	 * Not synchronized, and returns null before the first getApiInterfaceInstance call.
	 */
	public static final ExecutorService getExecutorService(){
		return sExecutorService;
	}
}
