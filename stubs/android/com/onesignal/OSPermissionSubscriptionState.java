/*
 * Stand-in for the OneSignal push SDK: the permission and subscription state it reports.
 */
package com.onesignal;

public class OSPermissionSubscriptionState {

    private final OSPermissionState permissionStatus;
    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSPermissionState permissionStatus, OSSubscriptionState subscriptionStatus) {
        this.permissionStatus = permissionStatus;
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSPermissionState getPermissionStatus() {
        return permissionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
