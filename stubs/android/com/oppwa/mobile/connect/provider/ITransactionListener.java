/*
 * Stand-in for the payment SDK (billing, not rebuilt): its checkout screen answers unpaid.
 */
package com.oppwa.mobile.connect.provider;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.payment.BrandsValidation;
import com.oppwa.mobile.connect.payment.CheckoutInfo;
import com.oppwa.mobile.connect.payment.ImagesRequest;

public interface ITransactionListener {

    void paymentConfigRequestSucceeded(CheckoutInfo checkoutInfo);

    void paymentConfigRequestFailed(PaymentError paymentError);

    void brandsValidationRequestSucceeded(BrandsValidation brandsValidation);

    void brandsValidationRequestFailed(PaymentError paymentError);

    void imagesRequestSucceeded(ImagesRequest imagesRequest);

    void imagesRequestFailed();

    void transactionCompleted(Transaction transaction);

    void transactionFailed(Transaction transaction, PaymentError paymentError);
}
