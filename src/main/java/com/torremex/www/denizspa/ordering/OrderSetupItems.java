package com.torremex.www.denizspa.ordering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.denizspa.items.DefaultResponse;

/**
 * What checkout needs before totals: the brand discount and the tax, both fractions such as 0.1,
 * and the user's balance.
 */
public class OrderSetupItems extends DefaultResponse {

    @SerializedName("Discount")
    @Expose
    private double discount;
    @SerializedName("Tax")
    @Expose
    private double tax;
    @SerializedName("UserBalance")
    @Expose
    private double userBalance;

    public double getDiscount() {
        return discount;
    }

    public double getTax() {
        return tax;
    }

    public double getUserBalance() {
        return userBalance;
    }
}
