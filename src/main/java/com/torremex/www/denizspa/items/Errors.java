/*
 * Holds one code and message pair; DefaultResponse and ErrorModel both parse their Errors arrays
 * into lists of this type.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the server's error list.
 */
public class Errors {

    /**
     * Primitive, so an entry without ErrorCode reads as 0.
     */
    @SerializedName("ErrorCode")
    @Expose
    private int errorCode;
    @SerializedName("ErrorMessage")
    @Expose
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
