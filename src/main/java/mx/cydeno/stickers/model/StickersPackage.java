package mx.cydeno.stickers.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the model object with all information and url links get
 * included in a Package.
 */
public class StickersPackage {

    /**
     * Absent numeric keys stay 0 after parsing, so 0 cannot be told apart from a missing id.
     */
    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    /**
     * Kept as a raw long; its unit is whatever the server sends and nothing here converts it.
     */
    @SerializedName("updated_at_utc")
    private long mUpdatedAtUtc;

    /**
     * Both URLs are kept exactly as sent and may be null if the keys are missing.
     */
    @SerializedName("preview_image_url")
    private String mPreviewImageUrl;


    @SerializedName("package_url")
    private String mPackageUrl;

    /**
     * @return  id, long id related to name
     */
    public long getId() {
        return mId;
    }

    /**
     * @return name, string name related to package
     */
    public String getName() {
        return mName;
    }

    /**
     * @return date, long UTC time of when this package was updated.
     */
    public long getUpdatedAtUtc() {
        return mUpdatedAtUtc;
    }

    /**
     * @return url path, string url path to the preview image on the server.
     */
    public String getPreviewImageUrl() {
        return mPreviewImageUrl;
    }

    /**
     * @return url path, string url path to the package on the server.
     */
    public String getPackageUrl() {
        return mPackageUrl;
    }
}
