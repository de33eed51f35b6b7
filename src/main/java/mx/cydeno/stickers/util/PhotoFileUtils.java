/*
 * Builds file locations under a StickerAlbum folder in the public Pictures directory, with a
 * hidden .Temp subfolder for crop, sticker, effect, photo and video temp files. getAlbumDir
 * creates the folder when missing, and returns null when external storage isn't mounted or the
 * folder can't be made. The file getters return null when their folder is null. Temp names are
 * fixed, so each kind has one path, reused every time.
 */
package mx.cydeno.stickers.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PhotoFileUtils {
	private static final String DIR_NAME = "StickerAlbum";
	private static final String DIR_NAME_TEMP = ".Temp";
	private static final String DATE_FORMAT = "yyyyMMdd_HHmmssSS";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	// Manipulated photo 
	private static final String PREFIX_MANIPULATED_PHOTO = "victoria_";
	
	/**
	 * All temp names start with a dot, which by convention hides them from file listings.
	 */
	private static final String TEMP_FILE_NAME_CROP = ".cr" + JPEG_FILE_SUFFIX;
	private static final String TEMP_FILE_NAME_CROP_STICKERS = ".cr" + "_st" + JPEG_FILE_SUFFIX;
	private static final String TEMP_FILE_NAME_CROP_STICKERS_FX = ".cr" + "_st_fx" + JPEG_FILE_SUFFIX;
	
	private static final String TEMP_FILE_NAME_PHOTO = ".cr" + "_ph" + JPEG_FILE_SUFFIX;
	private static final String TEMP_FILE_NAME_VIDEO = ".cr" + "_video" + ".mp4";
	// Do not let anyone to instantiate it
	private PhotoFileUtils(){
		
	}
	
	
	public static File getAlbumDir(){
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir = new File(dir, DIR_NAME);
			if (!dir.exists()){
				if (!dir.mkdirs()){
					dir = null;
				}
			}
		}
		
		return dir;
	}
	
	
	public static File getTempDir(){
		File dir = getAlbumDir();
		
		dir = new File(dir, DIR_NAME_TEMP);
		if (!dir.exists()){
			if (!dir.mkdirs()){
				dir = null;
			}
		}
		
		return dir;
	}
	
	public static String getTempPhotoFileName() {
		return TEMP_FILE_NAME_PHOTO;
	}
	
	public static String getTempVideoFileName() {
		return TEMP_FILE_NAME_VIDEO;
	}
	
	public static File getTempVideoFile(){
		File dir = getTempDir();

		File file = null;
		if (dir != null){
			file = new File(dir, getTempVideoFileName());	
		}
		return file;
	}
	
	public static File getTempPhotoFile(){
		File dir = getTempDir();

		File file = null;
		if (dir != null){
			file = new File(dir, getTempPhotoFileName());	
		}
		return file;
	}
	
	/**
	 * Removes the crop, sticker-crop and effect temp files but leaves the photo and video temp
	 * files. Delete results are ignored, so a missing file is no error.
	 */
	public static void deleteAllTempFiles() {
		// Crop file path
		String imagePath = getCropTempFilePath();
		if (imagePath != null) {
			File croppedFile = new File(imagePath);
			croppedFile.delete();
		}
		// Cropped for stickers file 
		File file = getCropStickersTempFilePath();
		if (file != null) {
			file.delete();
		}
		
		// Fx applied temp file
		file = getCropStickersFxTempFilePath();
		if (file != null) {
			file.delete();
		}
		
		
	}

	public static File getOriginalPhotoFile() {
		File dir = getAlbumDir();

		File file = null;
		if (dir != null) {
			// Names originals by capture time down to milliseconds, formatted with Locale.US so
			// digits stay ASCII whatever the device locale.
			String date = new SimpleDateFormat(DATE_FORMAT, Locale.US)
					.format(new Date());

			file = new File(dir, date + JPEG_FILE_SUFFIX);
		}

		return file;
	}
	
	public static File getManipulatedPhotoFile(final String originalFilePath) {
		File dir = getAlbumDir();

		File file = null;
		if (dir != null) {
			// Get the file name
			String filePathName = new File(originalFilePath).getName();
			// "/x/IMG_1.jpg" becomes "victoria_IMG_1.png" in the album folder; other endings are
			// kept. The checks are case-sensitive, so ".JPG" is not replaced.
			if (filePathName.endsWith(".jpeg")) {
				filePathName = filePathName.substring(0,
						filePathName.lastIndexOf(".jpeg"))
						+ ".png";
			} else if (filePathName.endsWith(".jpg")) {
				filePathName = filePathName.substring(0,
						filePathName.lastIndexOf(".jpg"))
						+ ".png";				
			} 
			file = new File(dir, PREFIX_MANIPULATED_PHOTO + filePathName);
		}

		return file;
	}



	/**
	 * Unlike its siblings, this returns an absolute path string rather than a File.
	 */
	public static String getCropTempFilePath() {
		File dir = getTempDir();

		String tempFile = null;
		if (dir == null) {
			tempFile = null;
		} else {
			File file = new File(dir, TEMP_FILE_NAME_CROP);
			tempFile = file.getAbsolutePath();
		}

		return tempFile;
	}
	
	public static File getCropStickersTempFilePath() {
		File dir = getTempDir();
		
		File file = null;
		if (dir != null){			
			file = new File(dir, TEMP_FILE_NAME_CROP_STICKERS);
		}
		return file;
	}
	
	public static File getCropStickersFxTempFilePath() {
		File dir = getTempDir();
		
		File file = null;
		if (dir != null){			
			file = new File(dir, TEMP_FILE_NAME_CROP_STICKERS_FX);
		}
		return file;
	}
}
