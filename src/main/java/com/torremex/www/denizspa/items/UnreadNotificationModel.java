package com.torremex.www.denizspa.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The number of unread notifications, with whether orders are taken now.
 */
public class UnreadNotificationModel extends DataIntResponse {

    @SerializedName("OrderPossibilityResult")
    @Expose
    private OrderPossibilityResult orderPossibilityResult;

    public OrderPossibilityResult getOrderPossibilityResult() {
        return orderPossibilityResult;
    }
}
