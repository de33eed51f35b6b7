package mx.cydeno.stickers.activity.camera;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implementations must be Parcelable, so a list can be put in a Bundle or Intent and rebuilt on
 * the other side. It is reached by index or by Uri, and must be opened with a ContentResolver
 * before use and closed when done.
 */
public interface IImageList extends Parcelable {
	/**
	 * Get the number of images in the list
	 * 
	 * @return The number of images in the list as integer
	 */
	public int getCount();

	/**
	 * Check if there are no images in the list
	 * 
	 * @return True if there are no images in the list, False otherwise
	 */
	public boolean isEmpty();

	/**
	 * Get the specified image from the list
	 * 
	 * @param index
	 *            The index of the image to be obtained
	 * @return The image fetched at the specified index
	 */
	public IImage getImageAt(int index);

	/**
	 * Get the specified image from the list
	 * 
	 * @param uri
	 *            The URI of the image to be obtained
	 * @return The image fetched at the specified URI
	 */
	public IImage getImageForUri(Uri uri);

	/**
	 * Opens the list.
	 * 
	 * @param resolver
	 *            The content resolver to access the contents
	 */
	public void open(ContentResolver resolver);

	/**
	 * Closes the list.
	 */
	public void close();

	/**
	 * Deactivates the list.
	 */
	public void deactivate();

	/**
	 * Get the index of the given image
	 * 
	 * @param image
	 *            The image to be searched
	 * @return The index of the image in the list
	 */
	public int getImageIndex(IImage image);

	/**
	 * Removes and image from the list using the index
	 * 
	 * @param position
	 *            The position to be deleted
	 * @return True if the image was removed, False otherwise
	 */
	public boolean removeImageAt(int position);

	/**
	 * Removes and image from the list using the Image
	 * 
	 * @param image
	 *            The image to be deleted
	 * @return True if the image was removed, False otherwise
	 */
	public boolean removeImage(IImage image);

	/**
	 * Checks the thumbnail for the image at the specified position
	 *
	 * @param index
	 *          The index of the image for which to check the thumbnail
	 */
	public void checkThumbnail(int index) throws IOException;

	/**
	 * Gets the bucket ids associated with this list
	 *
	 * @return A map of bucket ids
	 */
	public HashMap<String, String> getBucketIds();
}
