/*
 * Stand-in for the payment SDK (billing, not rebuilt): its checkout screen answers unpaid.
 */
package com.oppwa.mobile.connect.service;

import com.oppwa.mobile.connect.exception.PaymentException;
import com.oppwa.mobile.connect.provider.Connect;
import com.oppwa.mobile.connect.provider.ITransactionListener;

public interface IProviderBinder {

    void initializeProvider(Connect.ProviderMode providerMode) throws PaymentException;

    void addTransactionListener(ITransactionListener listener);
}
