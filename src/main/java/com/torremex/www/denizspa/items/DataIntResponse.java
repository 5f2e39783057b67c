package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A DefaultResponse whose Data is a number, such as an order status.
 */
public class DataIntResponse extends DefaultResponse {

    @SerializedName("Data")
    @Expose
    private int data;

    public int getData() {
        return data;
    }
}
