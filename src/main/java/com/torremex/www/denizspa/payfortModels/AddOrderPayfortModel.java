package com.torremex.www.denizspa.payfortModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.denizspa.items.DefaultResponse;
import com.torremex.www.denizspa.items.OrderPossibilityResult;

import java.util.List;

/**
 * The answer to a new order: for online payment the payment token and the saved cards, and when
 * orders are not taken now, the times they are.
 */
public class AddOrderPayfortModel extends DefaultResponse {

    @SerializedName("PaymentToken")
    @Expose
    private String paymentToken;
    @SerializedName("CustomerPaymentCardInfos")
    @Expose
    private List<CustomerPaymentCardInfo> customerPaymentCardInfos = null;
    @SerializedName("OrderPossibilityResult")
    @Expose
    private OrderPossibilityResult orderPossibilityResult;

    public String getPaymentToken() {
        return paymentToken;
    }

    public List<CustomerPaymentCardInfo> getCustomerPaymentCardInfos() {
        return customerPaymentCardInfos;
    }

    public OrderPossibilityResult getOrderPossibilityResult() {
        return orderPossibilityResult;
    }
}
