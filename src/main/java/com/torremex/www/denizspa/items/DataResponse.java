package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A DefaultResponse whose Data is a single string, such as a token.
 */
public class DataResponse extends DefaultResponse {

    @SerializedName("Data")
    @Expose
    private String data;

    public String getData() {
        return data;
    }
}
