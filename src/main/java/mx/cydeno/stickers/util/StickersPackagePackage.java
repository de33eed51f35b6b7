package mx.cydeno.stickers.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

/**
 * This package name for the Stickers application. Provides constants
 * to use in components or intents to ensure they are unique to this
 * app.
 *
 *
 */
public final class StickersPackagePackage {
    public static final String NAME = "mx.cydeno.stickers";
    /**
     * Prefix shared by every intent extra key built by this class.
     */
    public static final String EXTRA = NAME + ".extra.";

    private StickersPackagePackage() {
    } // cannot construct

    /**
     * buildExtraKey
     * <p/>
     * Builds an extra key out of a given name.
     *
     * @param name the name to use to build the extra key
     * @return Returns the extra key created from the package and the given name
     */
    public static final String buildExtraKey(String name) {
        // Null and "" are rejected so every key carries a non-empty suffix after the prefix.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException(
                    "extra name cannot be null or an empty string");
        }

        // For example, buildExtraKey("id") gives "mx.cydeno.stickers.extra.id".
        return EXTRA + name;
    }

    /**
     * buildAction
     * @param name The suffixed name for the desired action.
     * @return The full action name of the combined {@code NAME} and {@code name}.
     */
    public static final String buildAction(String name) {
        // Same rule as buildExtraKey: the action suffix may not be null or empty.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException(
                    "action name cannot be null or an empty string");
        }

        // For example, buildAction("SHARE") gives "mx.cydeno.stickers.action.SHARE".
        return NAME + ".action." + name;
    }

    /**
     * buildContentAuthority
     * @return The full authority name, generally used in conjunction with a
     *         {@link android.net.Uri}.
     */
    public static final String buildContentAuthority() {
        // Resolves to "mx.cydeno.stickers.provider", the authority that buildBaseUri puts into
        // content URIs.
        return NAME + ".provider";
    }

    /**
     * Builds a uri for a resource identifier.
     *
     * @param resId A resource identifier for a raw data.
     */
    public static final Uri buildResUri(int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + NAME + "/" + resId);
    }

    /**
     * Builds a uri for a file in the application assets.
     *
     * @param assetRelativePath A path relative to the assets directory.
     */
    public static final Uri buildAssetUri(String assetRelativePath) {
        // The three slashes leave the host empty, so the path begins at /android_asset/ followed
        // by the relative asset path.
        return Uri.parse(ContentResolver.SCHEME_FILE
                + ":///android_asset/" + assetRelativePath);
    }

    /**
     * Returns the base content {@link Uri}.
     *
     * @return The base content URI including the package authority string.
     */
    public static final Uri buildBaseUri() {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
                + StickersPackagePackage.buildContentAuthority());
    }
    
    /**
     * Returns a table specific content type.
     *
     * @param baseContentUri The base content type of the entire app.
     * @param table The table specific type to be added.
     * @return A content type (or MIME type) capable of handling many items.
     */
    public static final String buildContentType(String baseContentUri, String table) {
        // MIME type for a cursor of many rows. For example, base "x" and table "stickers" give
        // "vnd.android.cursor.dir/vnd.x.stickers".
        return "vnd.android.cursor.dir/vnd." + baseContentUri + "."
                + table;
    }

    /**
     * Returns a table specific item content type.
     *
     * @param baseContentUri The base content type of the entire app.
     * @param table The table specific type to be added.
     * @return A content type (or MIME type) capable of handling a single item.
     */
    public static final String buildContentItemType(String baseContentUri,
            String table) {
        // Single-row counterpart of buildContentType: same suffix, with "item" in place of "dir".
        return "vnd.android.cursor.item/vnd." + baseContentUri + "."
                + table;
    }
}
