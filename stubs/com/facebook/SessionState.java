/*
 * Stand-in for the Facebook SDK 3.x SessionState (a sign-in service, not rebuilt here).
 */
package com.facebook;

public enum SessionState {
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
