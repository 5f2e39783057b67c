/*
 * Keys here are lower camel case, unlike the capitalized server keys elsewhere in this package, so
 * they must match the names the stored basket JSON was written with.
 */
package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One chosen option of a basket entry, under the stored basket's keys.
 */
public class ItemOption {

    @SerializedName("optionId")
    @Expose
    private int optionId;
    @SerializedName("optionPrice")
    @Expose
    private double optionPrice;
    @SerializedName("optionName")
    @Expose
    private String optionName;
    /**
     * Primitive, so a missing optionParentId reads as 0.
     */
    @SerializedName("optionParentId")
    @Expose
    private int optionParentId;

    public int getOptionId() {
        return optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public int getOptionParentId() {
        return optionParentId;
    }
}
