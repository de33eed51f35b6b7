/*
 * Reads a stream to its end and decodes the bytes into a String; both overloads run the same
 * steps, and which one runs depends on the argument's static type. Both are static synchronized,
 * so all calls share one class lock and run one at a time.
 */
package mx.cydeno.stickers.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class InputStreamUtils {
	private InputStreamUtils(){
		
	}
	
	public static final synchronized String toString(final InputStream stream) throws IOException{
		
		String content = null;
		
		if (stream != null){
			// available() only sets the list's starting capacity; reading goes byte by byte until
			// read returns -1, and each byte is boxed into the list.
			ArrayList<Byte> rawData = new ArrayList<Byte>(stream.available());
			
			int b;
			boolean continueReading = true;
			while(continueReading){
				b = stream.read();
				continueReading = b != -1;
				if (continueReading){
					rawData.add((byte) b);
				}
			}
			
			int length = rawData.size();
			byte[] dataArray = new byte[length];
			
			for (int i = 0; i < length; i++){
				dataArray[i] = rawData.get(i).byteValue();
			}
			
			// Decodes with the platform default charset; a null stream returns null rather than an
			// empty string.
			content = new String(dataArray);
		}
		return content;
	}
	

    public static final synchronized String toString(final BufferedInputStream bufferedInputStream) throws IOException{
			
		String content = null;
		
		if (bufferedInputStream != null){
			ArrayList<Byte> rawData = new ArrayList<Byte>(bufferedInputStream.available());
			
			int b;
			boolean continueReading = true;
			while(continueReading){
				b = bufferedInputStream.read();
				continueReading = b != -1;
				if (continueReading){
					rawData.add((byte) b);
				}
			}
			
			int length = rawData.size();
			byte[] dataArray = new byte[length];
			
			for (int i = 0; i < length; i++){
				dataArray[i] = rawData.get(i).byteValue();
			}
			
			content = new String(dataArray);
		}
		return content;
	}
}
