/*
 * Static helpers that pass inbox thread operations to the singleton PulsateRequestManager and
 * deliver each result asynchronously to the caller's RxJava Observer. The send and fetch pairs
 * differ only in the leading boolean: the thread-GUID variants pass true and the card variants
 * pass false, so the same request-manager method serves both kinds of target.
 */
package com.obvora.internal.messaging.inbox.thread;

import com.obvora.internal.data.network.PulsateRequestManager;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateGetMessageResponse;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateMessageResponse;
import com.obvora.internal.data.network.entities.response.inbox.thread.PulsateCreateThreadResponse;

import io.reactivex.Observer;

public class ThreadUtils {

    public static void sendMessage(String threadGuid, String message, Observer<PulsateMessageResponse> subscriber) {
        PulsateRequestManager.getInstance().sendMessage(true, threadGuid, message, subscriber);
    }

    public static void sendMessageForCard(String cardGuid, String message, Observer<PulsateMessageResponse> subscriber) {
        PulsateRequestManager.getInstance().sendMessage(false, cardGuid, message, subscriber);
    }

    public static void createNewThread(String message, String subject, String codeString, Observer<PulsateCreateThreadResponse> subscriber ) {
        // Argument order differs from this method's signature: the request manager receives
        // codeString first, then subject, then message.
        PulsateRequestManager.getInstance().sendNewThread(codeString, subject, message, subscriber);
    }

    public static void downloadAllMessage(String threadGuid, Observer<PulsateGetMessageResponse> subscriber) {
        PulsateRequestManager.getInstance().getThreadMessages(true, threadGuid, subscriber);
    }

    /**
     * Passes false like sendMessageForCard, so the GUID given here is handled as a card target
     * despite the parameter name.
     */
    public static void downloadAllMessageCard(String threadGuid, Observer<PulsateGetMessageResponse> subscriber) {
        PulsateRequestManager.getInstance().getThreadMessages(false, threadGuid, subscriber);
    }
}
