/*
 * Declares the Retrofit endpoints the app calls: device token registration as a form post, and a
 * multipart video upload. The upload comes in two forms: a blocking one that returns the response,
 * and one that reports through a callback.
 */
package mx.cydeno.stickers.net;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface FotoVictoriaApiInterface {
	@FormUrlEncoded
	@POST("/android_devices.json")
	retrofit.client.Response registerDevice(@Field("token") String token);
	
	
	@Multipart
	@POST("/videos.json")
	retrofit.client.Response uploadVideoFile(@Part("email") String email, @Part(value = "clip") TypedFile file);
	
	@Multipart
	@POST("/videos.json")
	void uploadVideoFile(@Part("email") String email, @Part(value = "clip") TypedFile file, Callback<retrofit.client.Response> cb);
}
