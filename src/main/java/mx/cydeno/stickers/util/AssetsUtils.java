/*
 * Lists an assets folder and prefixes each entry with the folder path and a slash, so "stickers"
 * holding "a.png" yields "stickers/a.png". An IOException yields null, not an empty array.
 */
package mx.cydeno.stickers.util;

import android.content.Context;

import java.io.IOException;

public class AssetsUtils {
	private static final String LOG_TAG = AssetsUtils.class.getSimpleName();
	
	
	public static String[] getFilesInAssetsFolder(final String assetsFolderRelativePath, final Context context){
		String[] list = null; 
		try {
			list = context.getAssets().list(assetsFolderRelativePath);
			
			String[] absolutePathFileList = new String[list.length];
			for (int i = 0; i < list.length; i++){
				absolutePathFileList[i] = assetsFolderRelativePath +"/" + list[i];
			}
			list = absolutePathFileList;
			
		} catch (IOException e) {
			list = null;
		}
		
		return list;
	}
}
