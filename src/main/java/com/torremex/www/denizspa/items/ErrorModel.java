package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The error body of a failed HTTP response.
 */
public class ErrorModel {

    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    public List<Errors> getErrors() {
        return errors;
    }
}
