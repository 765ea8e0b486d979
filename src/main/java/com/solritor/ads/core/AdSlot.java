/*
 * Holds one ad slot's state: a status, a listener, the entrance string last given to show, and two
 * callbacks that do the real loading and showing. load and show set the status to Loading or
 * StartShow only when the matching callback is set, then run it; any later status comes from
 * setStatus calls outside. The loader and show handler must be set first, or load and show change
 * nothing but the entrance.
 */
package com.solritor.ads.core;

import com.solritor.ads.core.TopOnManager.AdStatus;

public class AdSlot<ListenerT> {
    private String entrance;
    private AdStatus status = AdStatus.Init;
    private ListenerT listener;
    private Loader loader;
    private ShowHandler showHandler;

    public interface Loader {
        void load();
    }

    public interface ShowHandler {
        void run();
    }

    public AdSlot() {
    }

    public AdStatus getStatus() {
        return status;
    }

    public void setStatus(AdStatus status) {
        this.status = status;
    }

    public ListenerT getListener() {
        return listener;
    }

    /**
     * Hands the listener over once: it clears the field, so a second call returns null until
     * setListener runs again.
     */
    public ListenerT takeListener() {
        ListenerT l = listener;
        listener = null;
        return l;
    }

    public void setListener(ListenerT listener) {
        this.listener = listener;
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void setShowHandler(ShowHandler showHandler) {
        this.showHandler = showHandler;
    }

    public String getEntrance() {
        // "NoEntrance" comes back before any show call and whenever show was given null.
        return entrance == null ? "NoEntrance" : entrance;
    }

    public void load() {
        if (loader != null) {
            setStatus(AdStatus.Loading);
            loader.load();
        }
    }

    public void show(String entrance) {
        // Stored even when no show handler is set, so getEntrance reflects the call anyway.
        this.entrance = entrance;
        if (showHandler != null) {
            setStatus(AdStatus.StartShow);
            showHandler.run();
        }
    }
}
