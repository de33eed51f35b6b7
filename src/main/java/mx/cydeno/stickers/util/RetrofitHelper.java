/*
 * Reads a Retrofit response body as text and maps it with one shared Gson instance to the API's
 * success or error model.
 */
package mx.cydeno.stickers.util;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mx.cydeno.stickers.model.ApiErrorResponse;
import mx.cydeno.stickers.model.ApiSuccessResponse;

public class RetrofitHelper {
	private static Gson GSON_INSTANCE = new Gson();
	
	
	public static String getResponseBody(retrofit.client.Response response){
		StringBuilder sb = new StringBuilder();
		try {
			InputStream inputStream = response.getBody().in();
			
			
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			// readLine drops line breaks, so a multi-line body is joined into one line, which is
			// harmless for JSON, where breaks between tokens are only whitespace. An IOException
			// stops reading and keeps what was read so far.
			while ((line = r.readLine()) != null){
				sb.append(line);
			}
			
		} catch (IOException e) {
			
		}
		
		
		return sb.toString();
	}
	
	
	
	public static ApiErrorResponse getErrorResponse(retrofit.client.Response response){
		return GSON_INSTANCE.fromJson(getResponseBody(response), ApiErrorResponse.class);
	}
	
	public static ApiSuccessResponse getSuccessResponse(retrofit.client.Response response){
		return GSON_INSTANCE.fromJson(getResponseBody(response), ApiSuccessResponse.class);
	}
}
