package com.obvora.internal.data.network.interfaces;

import com.obvora.internal.data.network.entities.request.inbox.PulsateArchiveBody;
import com.obvora.internal.data.network.entities.request.inbox.PulsateCreateNewThreadBody;
import com.obvora.internal.data.network.entities.request.inbox.PulsateSendMessageBody;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxResponse;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateGetMessageResponse;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateMessageResponse;
import com.obvora.internal.data.network.entities.response.inbox.thread.PulsateCreateThreadResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

/**
 * Retrofit service for the Inbox endpoints. Every call returns an RxJava Observable, and the
 * request only runs once it is subscribed. The paths begin with a slash, so they resolve against
 * the host of the base URL and replace any path it has. Each entry of a QueryMap is sent as a
 * separate query parameter.
 */
public interface PulsateInboxApiInterface {
    /**
     * This function is used to archive a specific Inbox card.
     */
    @PUT("/api/mobile/v2/general/archive")
    Observable<Object> archiveInboxItem(@Body PulsateArchiveBody archiveBody);

    /**
     * This function is used to retrieve information for the Inbox.
     */
    @GET("/api/mobile/v2/messages/get_inbox")
    Observable<PulsateInboxResponse> getInbox(@QueryMap Map<String, String> params);

    /**
     * This function is used to retrieve information for a <b>specific item from the Inbox</b>.
     */
    @GET("/api/mobile/v2/messages/get_inbox_item")
    Observable<PulsateInboxItemResponse> getInboxItem(@QueryMap Map<String, String> params);

    /**
     * Retrieves the messages belonging to a thread.
     */
    @GET("/api/mobile/v2/messages/get_messages")
    Observable<PulsateGetMessageResponse> getThreadMessages(@QueryMap Map<String, String> params);

    /**
     * Send a new message inside a specific thread
     */
    @POST("/api/mobile/v2/messages/create_message")
    Observable<PulsateMessageResponse> sendMessage(@Body PulsateSendMessageBody sendMessageBody);

    /**
     * Method used for creating a new thread with its first message
     */
    @POST("/api/mobile/v2/messages/create_talk")
    Observable<PulsateCreateThreadResponse> sendNewThread(@Body PulsateCreateNewThreadBody threadBody);
}
