/*
 * Stand-in for the payment SDK (billing, not rebuilt): its checkout screen answers unpaid.
 */
package com.oppwa.mobile.connect.payment;

import java.util.HashMap;
import java.util.Map;

public class PaymentParams {

    private final String checkoutId;
    private final String paymentBrand;
    private final Map<String, String> paramsForRequest = new HashMap<>();
    private String shopperResultUrl;

    public PaymentParams(String checkoutId, String paymentBrand) {
        this.checkoutId = checkoutId;
        this.paymentBrand = paymentBrand;
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public String getPaymentBrand() {
        return paymentBrand;
    }

    /**
     * Nothing sets the result URL here, so it stays null, unlike in the SDK.
     */
    public String getShopperResultUrl() {
        return shopperResultUrl;
    }

    public Map<String, String> getParamsForRequest() {
        return paramsForRequest;
    }
}
