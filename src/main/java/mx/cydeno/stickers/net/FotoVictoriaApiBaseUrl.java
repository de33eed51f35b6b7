package mx.cydeno.stickers.net;

public final class FotoVictoriaApiBaseUrl {
	private static final String PROTOCOL = "https";
	private static final String DOMAIN_NAME = "stickers-api.example";
	private static final String JSON_SUFFIX = ".json";
	
	private static final String PUSH_REGISTRY_RESOURCE = "android_devices";
	/**
	 * Built once at class load from the constants above; the resource name follows "/api/".
	 */
	public static final String PUSH_REGISTRY_URL = PROTOCOL + "://" + DOMAIN_NAME +"/api/" + PUSH_REGISTRY_RESOURCE + JSON_SUFFIX;
	/**
	 * The system property stickers.api.url points the app at another server, such as a local one.
	 */
	public static final String URL_BASE = System.getProperty("stickers.api.url", PROTOCOL + "://" + DOMAIN_NAME);
	/**
	 * Endpoint root for the Retrofit adapter; every path in the API interface is resolved against
	 * it.
	 */
	public static final String URL_API_BASE = URL_BASE + "/api";
	// Don't let anyone instantiate it
	private FotoVictoriaApiBaseUrl(){		
	}
}
