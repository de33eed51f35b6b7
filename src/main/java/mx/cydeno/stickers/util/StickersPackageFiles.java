package mx.cydeno.stickers.util;

import android.content.Context;

import java.io.File;

/**
 * Managing file pathways for this application package.
 *
 *
 */
public final class StickersPackageFiles {
    private static final String DIR_NAME_STICKERS = "stickers";

    private StickersPackageFiles() {
    }

    /**
     * Provider the valid storage directory for all app files.
     *
     * @param context The application context.
     * @return A pathway to the external storage directory.
     */
    public static File getAllStickersPackagesDir(Context context) {
        // getExternalFilesDir(null) returns the app-specific external directory, and can return
        // null when external storage is unavailable; the stickers folder is then resolved with no
        // parent directory.
        File externalFilesDir = context.getExternalFilesDir(null);
        return new File(externalFilesDir, DIR_NAME_STICKERS);
    }

    /**
     * Returns the path to the particular directory that all app data will be
     * stored.
     *
     * @param context The application context.
     * @param packageName The name of the stickers package directory.
     * @return Returns the path to the particular directory that all app data
     *         will be stored.
     */
    public static File getStickersPackageDir(Context context, String packageName) {
        // Each package gets its own subfolder under the shared stickers folder. This only builds
        // the path and never creates the directory.
        return new File(getAllStickersPackagesDir(context), packageName);
    }
}
