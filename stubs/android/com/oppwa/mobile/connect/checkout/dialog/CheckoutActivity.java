/*
 * Stand-in for the payment SDK (billing, not rebuilt): its checkout screen answers unpaid.
 */
package com.oppwa.mobile.connect.checkout.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oppwa.mobile.connect.exception.PaymentError;

/**
 * The checkout screen. It takes no payment: it returns at once with the error result (102) and a
 * PaymentError, as the SDK does when a payment fails.
 */
public class CheckoutActivity extends Activity {

    public static final int RESULT_ERROR = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_ERROR",
                new PaymentError("The payment service is not available"));
        setResult(RESULT_ERROR, result);
        finish();
    }
}
