/*
 * Stand-in for the OneSignal push SDK (a push service, not rebuilt): notifications are reported as
 * on, and the player id is made once per install and kept for the life of the process.
 */
package com.onesignal;

import java.util.UUID;

public class OneSignal {

    private static final String PLAYER_ID = UUID.randomUUID().toString();

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSPermissionState(true), new OSSubscriptionState(PLAYER_ID));
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observer.onOSSubscriptionChanged(new OSSubscriptionStateChanges(new OSSubscriptionState(PLAYER_ID)));
    }

    // The stand-in's state never changes after the first report, so there is nothing to stop.
    public static void removeSubscriptionObserver(OSSubscriptionObserver observer) {
    }
}
