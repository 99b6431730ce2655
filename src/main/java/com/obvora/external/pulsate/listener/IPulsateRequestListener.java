package com.obvora.external.pulsate.listener;

/**
 * Result of a session start or logout request.
 */
public interface IPulsateRequestListener {
    void onSucess();

    void onError(Throwable error);
}
