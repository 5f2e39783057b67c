package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of calls that return no data: success and the error list.
 */
public class DefaultResponse {

    @SerializedName("IsSucceeded")
    @Expose
    private boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    public boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }
}
