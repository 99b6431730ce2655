/*
 * Batches stored custom events into one request body. Each event is converted to a
 * PulsateCustomEventBody in the input list's order, and the installation GUID and user alias are
 * attached.
 */
package com.obvora.internal.data.network.entities.request.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.entities.PulsateCustomEvent;
import com.obvora.internal.util.PulsateUtils;

import java.util.ArrayList;
import java.util.List;

public class PulsateSendCustomEventsBody {

    @Expose
    @SerializedName("in_app_events")
    public List<PulsateCustomEventBody> in_app_events = new ArrayList<>();

    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("alias")
    public String alias;

    /**
     * customEvents must be non-null. An empty list still builds a body, with an empty
     * in_app_events array, e.g. two input events yield a two-entry array in the same order.
     */
    public PulsateSendCustomEventsBody(List<PulsateCustomEvent> customEvents) {
        guid = PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString();
        alias = PulsateUtils.getUserAlias();

        for (PulsateCustomEvent customEvent : customEvents) {
            in_app_events.add(new PulsateCustomEventBody(customEvent));
        }

    }
}
