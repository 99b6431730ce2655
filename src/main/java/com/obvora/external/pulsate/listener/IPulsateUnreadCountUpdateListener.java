/*
 * Callback interface receiving an updated unread count as a plain int.
 */
package com.obvora.external.pulsate.listener;

public interface IPulsateUnreadCountUpdateListener {
    void onUnreadCountUpdate(int unreadCount);
}
