package mx.cydeno.stickers.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the errors and descriptions, as example failed fields string
 * always maps causes or reasons.
 * @see ApiErrorResponse
 */
public class Issue {

    /**
     * Maps the JSON key "what"; null when the key is absent, so callers should check before
     * iterating.
     */
    @SerializedName("what")
    private String[] mCauses;

    /**
     * Name of the request field the causes refer to.
     */
    @SerializedName("field")
    private String mField;

    /**
     * @return field, string describe a field.
     */
    public String getField() {
        return mField;
    }

    /**
     * @return causes of field error, array causes or descriptions of fail object.
     */
    public String[] getCauses() {return mCauses;}
}
