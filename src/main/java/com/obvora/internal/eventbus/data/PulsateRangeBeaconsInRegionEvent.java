/*
 * Carries one ranging result, the beacons seen and the region they were ranged in, in public
 * fields that the constructor sets.
 */
package com.obvora.internal.eventbus.data;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

/**
 * Pulsate event for ranged beacons in a region
 */

public class PulsateRangeBeaconsInRegionEvent
{

    public Collection<Beacon> beaconCollection;
    public Region region;

    public PulsateRangeBeaconsInRegionEvent(Collection<Beacon> beaconCollection, Region region)
    {
        this.beaconCollection = beaconCollection;
        this.region = region;
    }
}
