/*
 * Stand-in for the payment SDK (billing, not rebuilt): its checkout screen answers unpaid.
 */
package com.oppwa.mobile.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.oppwa.mobile.connect.provider.Connect;
import com.oppwa.mobile.connect.provider.ITransactionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's service. Bound, it hands out the provider binder; the stand-in's provider never
 * completes a transaction, so its listeners are only kept.
 */
public class ConnectService extends Service {

    public static class ProviderBinder extends Binder implements IProviderBinder {

        private Connect.ProviderMode providerMode;
        private final List<ITransactionListener> listeners = new ArrayList<>();

        @Override
        public void initializeProvider(Connect.ProviderMode providerMode) {
            this.providerMode = providerMode;
        }

        @Override
        public void addTransactionListener(ITransactionListener listener) {
            listeners.add(listener);
        }
    }

    private final ProviderBinder binder = new ProviderBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
