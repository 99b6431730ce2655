/*
 * Callback receiving the beacons ranged in a region, together with that region.
 */
package com.obvora.external.pulsate.listener;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

import java.util.Collection;

public interface IPulsateBeaconRangeNotifierListener {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
