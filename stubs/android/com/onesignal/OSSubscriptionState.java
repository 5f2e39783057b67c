/*
 * Stand-in for the OneSignal push SDK: the device's player id; the stand-in has no push token.
 */
package com.onesignal;

public class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return null;
    }
}
