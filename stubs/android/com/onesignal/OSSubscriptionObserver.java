/*
 * Stand-in for the OneSignal push SDK: told when the subscription state changes.
 */
package com.onesignal;

public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
