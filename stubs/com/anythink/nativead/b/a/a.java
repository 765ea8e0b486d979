// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.nativead.b.a;

import android.view.View;
import android.view.ViewGroup;

/**
 * The ad material a renderer fills its view from: fixed texts, empty image urls, no media or
 * icon view, not an express ad.
 */
public class a {
    private final String placementId;

    public a(String placementId) {
        this.placementId = placementId;
    }

    /**
     * These texts are fixed, the urls empty and the views null, in place of a served ad's
     * material.
     */
    public boolean isNativeExpress() {
        return false;
    }

    public View getAdMediaView(ViewGroup parent, Object extra) {
        return null;
    }

    public View getAdIconView() {
        return null;
    }

    public String getIconImageUrl() {
        return "";
    }

    public String getAdChoiceIconUrl() {
        return "";
    }

    public String getMainImageUrl() {
        return "";
    }

    public String getTitle() {
        return "Ad " + placementId;
    }

    public String getDescriptionText() {
        return "Stand-in native ad";
    }

    public String getCallToActionText() {
        return "Open";
    }

    public String getAdFrom() {
        return "";
    }
}
