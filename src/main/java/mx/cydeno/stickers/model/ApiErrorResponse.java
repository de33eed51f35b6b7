package mx.cydeno.stickers.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the model object with all error details
 * @see Issue
 */
public class ApiErrorResponse {

    /**
     * The names in SerializedName must match the JSON keys from the server; renaming the Java
     * fields is harmless, changing these strings breaks parsing.
     */
    @SerializedName("error")
    private String mError;

    /**
     * A missing error_code leaves this at 0 after Gson parsing.
     */
    @SerializedName("error_code")
    private int mErrorCode;

    @SerializedName("error_description")
    private String mErrorDescription;

    /**
     * @return error text, string that describes the error.
     */
    public String getError() {
        return mError;
    }

    /**
     * @return error code, integer that describes the error.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * @return error description, string that describes the error in more detailed text.
     */
    public String getErrorDescription() {
        return mErrorDescription;
    }
}
