// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.core.c;

/**
 * Ad info handed to show/click/reward callbacks: b() ad source, c() a short label, j() price,
 * m() ad unit id, q() placement id.
 */
public class a {
    private final String placementId;

    public a(String placementId) {
        this.placementId = placementId;
    }

    /**
     * This value is fixed, as is j(); the real SDK reports the served ad's own source and price.
     */
    public String b() {
        return "standin";
    }

    public String c() {
        return "standin:" + placementId;
    }

    public String j() {
        return "0.0";
    }

    public String m() {
        return placementId + "_unit";
    }

    public String q() {
        return placementId;
    }
}
