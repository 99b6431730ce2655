/*
 * Callback with no arguments that tells the implementer about an unauthorized action.
 */
package com.obvora.external.pulsate.listener;

public interface IPulsateUserUnauthorizedListener {
    void onUnauthorizedAction();
}
