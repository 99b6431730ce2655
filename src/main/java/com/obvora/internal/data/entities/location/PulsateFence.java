package com.obvora.internal.data.entities.location;

/**
 * Common base of the circular and polygonal geofences. It holds no fields: each subclass declares
 * its own guid, type and name, and Gson refuses a JSON key declared both here and in a subclass.
 */
public class PulsateFence {
}
