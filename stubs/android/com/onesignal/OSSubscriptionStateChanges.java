/*
 * Stand-in for the OneSignal push SDK: the state a subscription changed to.
 */
package com.onesignal;

public class OSSubscriptionStateChanges {

    private final OSSubscriptionState to;

    OSSubscriptionStateChanges(OSSubscriptionState to) {
        this.to = to;
    }

    public OSSubscriptionState getTo() {
        return to;
    }
}
