/*
 * Request body opening a new inbox thread, with the thread nested under the talk key. The outer
 * constructor builds the whole nested chain, so one call yields JSON shaped like {guid, alias,
 * talk: {campaign_guid, category, subject, message_attributes: {content}}}.
 */
package com.obvora.internal.data.network.entities.request.inbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.util.PulsateUtils;

public class PulsateCreateNewThreadBody {
    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    @Expose
    @SerializedName("talk")
    public PulsateNewThreadBody thread;

    public PulsateCreateNewThreadBody(String category, String subject, String message) {
        this.guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        this.alias = PulsateUtils.getUserAlias();
        this.thread = new PulsateNewThreadBody(category, subject, message);
    }

    /**
     * This inner class is created only by PulsateNewThreadBody and wraps the message text in an
     * object of its own under the content key.
     */
    public class PulsateNewThreadAttributesBody {
        @Expose
        @SerializedName("content")
        public String content;

        public PulsateNewThreadAttributesBody(String content) {
            this.content = content;
        }
    }

    public class PulsateNewThreadBody {
        /**
         * This defaults to an empty string rather than null, and no constructor here changes it,
         * so a new thread always sends an empty campaign_guid.
         */
        @Expose
        @SerializedName("campaign_guid")
        public String campaign_guid = "";

        @Expose
        @SerializedName("category")
        public String category;

        @Expose
        @SerializedName("subject")
        public String subject;

        @Expose
        @SerializedName("message_attributes")
        public PulsateNewThreadAttributesBody message_attributes;

        /**
         * Category and subject are copied as given, and the message is placed one level deeper,
         * inside message_attributes.
         */
        public PulsateNewThreadBody(String category, String subject, String message) {
            this.category = category;
            this.subject = subject;
            this.message_attributes = new PulsateNewThreadAttributesBody(message);
        }
    }

}
