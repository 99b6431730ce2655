/*
 * Orders inbox card parts by ascending position, returning -1, 0 or 1; for positions 5 and 2 the
 * difference 3 gives 1, so 2 sorts first.
 */
package com.obvora.internal.messaging.inbox.utils;

import com.obvora.internal.data.network.entities.response.inbox.cards.parts.PulsateInboxFrontResponse;

import java.util.Comparator;

public class CardPartComparator implements Comparator<PulsateInboxFrontResponse> {
    @Override
    public int compare(PulsateInboxFrontResponse object1, PulsateInboxFrontResponse object2) {
        int compare1 = object1.position;
        int compare2 = object2.position;

        return Integer.signum(compare1 - compare2);
    }
}
