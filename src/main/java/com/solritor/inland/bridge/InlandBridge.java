/*
 * Answers named bridge messages about the user, the SDK and task progress. The constructor
 * registers five handlers on the MessageRouter. Each handler reads its arguments from the incoming
 * message map and reads from or writes to the UserManager, SdkManager, ApiClient or TimerManager
 * singletons. It then answers by calling onResult once, keeping no state of its own between calls.
 */
package com.solritor.inland.bridge;

import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.LocaleTimeUtils;
import com.solritor.core.utils.MapUtils;
import com.solritor.inland.manager.ApiClient;
import com.solritor.inland.manager.SdkManager;
import com.solritor.inland.manager.TimerManager;
import com.solritor.inland.manager.UserManager;
import com.solritor.inland.model.PropertyProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InlandBridge extends MessageRouter {

    public InlandBridge() {

        register("getUserInfo", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> message, ResultCallback callback) {

                // The user info is copied first so that adding balance and time changes only this
                // reply, not the map held by UserManager.
                Map<String, Object> all = new HashMap<>(UserManager.getInstance().getUserInfo());

                all.put("balance", UserManager.getInstance().getBalance());

                all.put("time", UserManager.getInstance().getTimeFields());

                callback.onResult(all);
            }
        });

        register("getSdkInfo", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> message, ResultCallback callback) {

                Map<String, Object> sdkInfo = new HashMap<>();
                sdkInfo.put("isInit", SdkManager.getInstance().isReady());
                sdkInfo.put("serverTime", ApiClient.getInstance().getServerTime());
                sdkInfo.put("onlineTime", TimerManager.getInstance().getElapsedMillis());

                callback.onResult(sdkInfo);
            }
        });

        register("increaseTaskPro", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> message, ResultCallback callback) {

                PropertyProgress pp = new PropertyProgress();
                pp.propertyKey = (String)message.get("key");
                // The value passes through String.valueOf and then Long.valueOf, so an Integer 7,
                // a Long 7 or the text "7" all become 7L; a missing value becomes "null" and
                // Long.valueOf throws NumberFormatException.
                pp.propertyValue = Long.valueOf(String.valueOf(message.get("value")));
                pp.event = (String)message.get("event");

                SdkManager.getInstance().submitRequest(pp, true, null);

                // Replies "ok" once submitRequest returns, without looking at any outcome of the
                // submission.
                callback.onResult("ok");
            }
        });

        register("increaseTaskPros", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> message, ResultCallback callback) {

                String event = (String)message.get("event");
                // taskPros must be an ArrayList of maps: another list type fails the cast, and a
                // missing list throws when the loop starts.
                List<Map<String, Object>> taskPros = (ArrayList<Map<String, Object>>)message.get("taskPros");

                ArrayList<PropertyProgress> pps = new ArrayList<>();
                for (Map<String, Object> item : taskPros) {
                    PropertyProgress pp = new PropertyProgress();
                    pp.propertyKey = (String)item.get("key");
                    // Unlike increaseTaskPro, each value is cast straight to Long, so an Integer
                    // value here throws ClassCastException.
                    pp.propertyValue = (Long)item.get("value");
                    // Every item takes the single event from the top-level message.
                    pp.event = event;
                    pps.add(pp);
                }

                SdkManager.getInstance().submitBatch(pps, true);

                callback.onResult("ok");
            }
        });

        register("getUTCTime", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> message, ResultCallback callback) {

                Object zoneObj = UserManager.getInstance().getUserInfo().get("timeZone");
                String zoneId = String.valueOf(zoneObj);
                // A missing or non-String timeZone is replaced by
                // LocaleTimeUtils.getGmtOffsetString(), so the "null" text from String.valueOf is
                // never used.
                if (!(zoneObj instanceof String)) {
                    zoneId = LocaleTimeUtils.getGmtOffsetString();
                }

                long offset = LocaleTimeUtils.getRawOffsetOf(zoneId);

                long utcMillis = ApiClient.getInstance().getServerTime() + offset;
                Map<String, Object> map = MapUtils.builder().put("timeMilliseconds", utcMillis).build();
                callback.onResult(map);
            }
        });
    }
}
