package com.getui.gis.sdk.util;

/**
 * Class to provide GMS equivalent of Advertising ID values.
 */
public final class AdIdInfo {
    /**
     * This may be null if the service returned no id.
     */
    private final String id;
    /**
     * The value is stored but has no getter on this class.
     */
    private final boolean trackingLimited;

    AdIdInfo(String id, boolean trackingLimited) {
        this.id = id;
        this.trackingLimited = trackingLimited;
    }

    /**
     * Get the advertising id associated with this client
     * or null if one could not be found.
     */
    public String getId() {
        return this.id;
    }
}
