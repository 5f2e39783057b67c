/*
 * Stand-in for the OneSignal push SDK: whether notifications are allowed.
 */
package com.onesignal;

public class OSPermissionState {

    private final boolean enabled;

    OSPermissionState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
