package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A promo code's check. PromotionCodeStatus: 0 expired, 1 used, 2 not found, 3 not active,
 * 4 accepted, 5 order below the minimum. PromotionType 0 takes Value percent off, 1 takes Value
 * off.
 */
public class PromoCodeModel extends DefaultResponse {

    @SerializedName("PromotionCodeStatus")
    @Expose
    private int promotionCodeStatus;
    @SerializedName("PromotionType")
    @Expose
    private Integer promotionType;
    @SerializedName("Value")
    @Expose
    private Double value;
    @SerializedName("MinimumOrderAmount")
    @Expose
    private double minimumOrderAmount;

    public int getPromotionCodeStatus() {
        return promotionCodeStatus;
    }

    public Integer getPromotionType() {
        return promotionType;
    }

    public Double getValue() {
        return value;
    }

    public double getMinimumOrderAmount() {
        return minimumOrderAmount;
    }
}
