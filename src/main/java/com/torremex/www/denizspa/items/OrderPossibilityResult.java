package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether orders are taken now, and the "HH:mm" times between which they are not.
 */
public class OrderPossibilityResult {

    @SerializedName("CanOrder")
    @Expose
    private boolean canOrder;
    @SerializedName("FromDate")
    @Expose
    private String fromDate;
    @SerializedName("ToDate")
    @Expose
    private String toDate;

    public boolean getCanOrder() {
        return canOrder;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
