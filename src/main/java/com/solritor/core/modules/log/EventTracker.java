/*
 * Gives the SDK a module for analytics events that hands all its work to a LogModule. init, start,
 * setUserProperty and getRouter pass straight through. event, track and newEvent each return a
 * fresh Event, which collects parameters in its own map and passes them on only when send or
 * report is called. With NoopLogModule nothing is recorded and the router is null.
 */
package com.solritor.core.modules.log;

import android.app.Application;
import android.content.Context;

import com.solritor.core.modules.ModuleBase;
import com.solritor.core.runtime.MessageRouter;

import java.util.HashMap;
import java.util.Map;

// 投放事件模块: events are built with put/param and sent to the log module
public class EventTracker extends ModuleBase {

    /**
     * Set by the constructor and used by every method without a null check, so it must not be
     * null.
     */
    private LogModule logModule;

    public EventTracker(LogModule logModule) {
        this.logModule = logModule;
    }

    public void init(Application application) {
        logModule.init(application);
    }

    public void start(Context context) {
        logModule.start(context);
    }

    /**
     * event, track and newEvent behave the same; each returns a new Event with an empty parameter
     * map.
     */
    public Event event(String eventName) {
        return new Event(eventName);
    }

    public Event track(String eventName) {
        return new Event(eventName);
    }

    public Event newEvent(String eventName) {
        return new Event(eventName);
    }

    public void setUserProperty(String key, Object value) {
        logModule.setUserProperty(key, value);
    }

    @Override
    public MessageRouter getRouter() {
        return logModule.getRouter();
    }

    public class Event {
        private final String name;
        /**
         * A key put twice keeps the later value.
         */
        private final Map<String, Object> params = new HashMap<>();

        Event(String name) {
            this.name = name;
        }

        public Event put(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Event param(String key, Object value) {
            return put(key, value);
        }

        /**
         * A null map is ignored; otherwise its entries replace any values already held under the
         * same keys.
         */
        public Event putAll(Map<String, Object> values) {
            if (values != null) {
                params.putAll(values);
            }
            return this;
        }

        public void send() {
            // Passes the builder's own map, so calling send again sends the parameters as they are
            // at that time.
            logModule.logEvent(name, params);
        }

        public void report() {
            send();
        }
    }
}
