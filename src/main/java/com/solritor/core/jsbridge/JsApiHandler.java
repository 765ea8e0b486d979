/*
 * Registers the native methods that the JS runtime can call by name: persistent key/value writes
 * and reads, a process-wide memory store, and rewarded-ad fill checks and playback. Handlers
 * answer through their ResultCallback, with a RouteError for bad input or a missing store. The one
 * exception is timeout, which never answers. The three memory methods share handleMemoryRequest,
 * which checks the params and picks the plain or grouped variant through a MemoryCallback. The
 * storage field comes from the shared JsBridgeCore instance and is assigned as the constructor's
 * last step.
 */
package com.solritor.core.jsbridge;

import android.content.Context;

import com.solritor.core.ModuleRegistry;
import com.solritor.core.modules.ads.AdsModule;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.MapUtils;
import com.solritor.core.utils.PreferenceStore;

import java.util.Map;

public class JsApiHandler extends MessageRouter {
    /**
     * Shared persistent store from JsBridgeCore. It is assigned only after every handler is
     * registered, which is why each storage handler checks it for null and replies with a 500
     * error instead of failing.
     */
    private PreferenceStore storage;
    private final String TAG = "BaseJsApi";

    public JsApiHandler(Context context) {
        // Writes one string entry. Key and value are cast straight from params, so a value that is
        // not a String throws ClassCastException instead of replying.
        register("setStringLocalStorage", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                if (storage == null) {
                    RouteError error = new RouteError(500, "RuntimeExcitation", "localStorage is null");
                    callback.onError(error);
                    return;
                }

                storage.putString((String) params.get("key"), (String) params.get("value"));
                callback.onResult("ok");
            }
        });

        register("setIntLocalStorage", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                if (storage == null) {
                    RouteError error = new RouteError(500, "RuntimeExcitation", "localStorage is null");
                    callback.onError(error);
                    return;
                }

                // The value goes through its string form so that any numeric type parses: Integer
                // 42 becomes "42" and then 42L. A fractional value such as 42.5 becomes "42.5",
                // and an absent value becomes "null". Long.valueOf rejects both with
                // NumberFormatException, and no reply is sent from here.
                storage.putLong((String) params.get("key"), Long.valueOf(String.valueOf(params.get("value"))));
                callback.onResult("ok");
            }
        });

        register("getLocalStorage", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                if (storage == null) {
                    RouteError error = new RouteError(500, "RuntimeExcitation", "localStorage is null");
                    callback.onError(error);
                    return;
                }

                // Replies with the whole map from getAll; no key param is read.
                Map<String, Object> result = storage.getAll();
                callback.onResult(result);
            }
        });

        // Stores value under key, or under key inside the mapName group when mapName is given. A
        // null value is stored as is.
        register("saveToMemory", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                handleMemoryRequest(params, new MemoryCallback() {
                    @Override
                    public void onError(String error) {
                        RouteError routeError = new RouteError(400, "Request Error", error);
                        callback.onError(routeError);
                    }

                    @Override
                    public void onValue(String key, Object value) {
                        MemoryStore.put(key, value);
                        callback.onResult("ok");
                    }

                    @Override
                    public void onMapValue(String mapName, String key, Object value) {
                        MemoryStore.putInMap(mapName, key, value);
                        callback.onResult("ok");
                    }
                });
            }
        });

        // Reads key, or key within the mapName group. Any value param is ignored, and a missing
        // entry replies null.
        register("getFromMemory", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                handleMemoryRequest(params, new MemoryCallback() {
                    @Override
                    public void onError(String error) {
                        RouteError routeError = new RouteError(400, "Request Error", error);
                        callback.onError(routeError);
                    }

                    @Override
                    public void onValue(String key, Object value) {
                        Object result = MemoryStore.get(key);
                        callback.onResult(result);
                    }

                    @Override
                    public void onMapValue(String mapName, String key, Object value) {
                        Object result = MemoryStore.getFromMap(mapName, key);
                        callback.onResult(result);
                    }
                });
            }
        });

        // Deletes key from the flat store or from the mapName group. Removing an absent key or
        // group still replies.
        register("removeFromMemory", new MethodHandler() {
            @Override
            public void handle(final Map<String, Object> params, final ResultCallback callback) {
                handleMemoryRequest(params, new MemoryCallback() {
                    @Override
                    public void onError(String error) {
                        RouteError routeError = new RouteError(400, "Request Error", error);
                        callback.onError(routeError);
                    }

                    @Override
                    public void onValue(String key, Object value) {
                        MemoryStore.remove(key);
                        callback.onResult("ok");
                    }

                    @Override
                    public void onMapValue(String mapName, String key, Object value) {
                        MemoryStore.removeFromMap(mapName, key);
                        callback.onResult(value);
                    }
                });
            }
        });

        // Plays a rewarded video for the given entrance. Every outcome except a thrown exception
        // comes back as a result map whose code field holds a RewardCode value, so JS must read
        // code rather than rely on onError.
        register("showRewardAds", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                // With an empty fallback, the isEmpty check below rejects both an absent and an
                // empty entrance.
                String entrance = MapUtils.getString(params, "entrance", "");
                if (entrance.isEmpty()) {
                    RouteError error = new RouteError(500, "RequestError", "param entrance invalid");
                    callback.onError(error);
                    return;
                }

                // entrance fills both of the first two AdInfo fields.
                final AdsModule.AdInfo adInfo = new AdsModule.AdInfo(entrance, entrance, AdsModule.AdKind.RewardVideo, AdsModule.AdFillMode.Auto);
                ModuleRegistry.getAdsModule().requestFill(adInfo, new AdsModule.FillCallback() {
                    @Override
                    public void onFilled(boolean hasAds) {
                        // No fill is reported as code 202 (AD_NOT_READY) in a normal result, not
                        // as an error.
                        if (!hasAds) {
                            Map<String, Object> errorResultMap = MapUtils.builder().put("code", RewardCode.AD_NOT_READY).build();
                            callback.onResult(errorResultMap);
                            return;
                        }

                        try {
                            // saveAdInfo hands back an id, and showAds looks the ad up by it. The
                            // try covers only these two calls, so any exception they throw becomes
                            // a 500 RouteError.
                            String randomId = ModuleRegistry.getAdsModule().saveAdInfo(adInfo);
                            ModuleRegistry.getAdsModule().showAds(randomId, new AdsModule.AdsCallback() {
                                @Override
                                public void onResult(AdsModule.AdInfo info, boolean success) {
                                    Map<String, Object> resultMap = MapUtils.builder()
                                            .put("code", success ? RewardCode.SUCCESS : RewardCode.AD_NOT_REWARDED).build();
                                    callback.onResult(resultMap);
                                }

                                @Override
                                public void onError(String error) {
                                    Map<String, Object> resultMap = MapUtils.builder()
                                            .put("code", RewardCode.AD_ERROR).build();
                                    callback.onResult(resultMap);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(new RouteError(500, "unkown", e.getMessage()));
                        }
                    }
                });
            }
        });

        // Only checks whether a rewarded video can be filled for the entrance and replies with a
        // hasAds boolean; nothing is shown.
        register("hasRewardAds", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                // The fallback here is not empty, so an absent entrance goes ahead as
                // "errorEntrance". Only an explicit empty string is rejected.
                String entrance = MapUtils.getString(params, "entrance", "errorEntrance");
                if (entrance.isEmpty()) {
                    RouteError error = new RouteError(500, "RequestError", "param entrance invalid");
                    callback.onError(error);
                    return;
                }

                final AdsModule.AdInfo adInfo = new AdsModule.AdInfo(entrance, entrance, AdsModule.AdKind.RewardVideo, AdsModule.AdFillMode.Auto);
                ModuleRegistry.getAdsModule().requestFill(adInfo, new AdsModule.FillCallback() {
                    @Override
                    public void onFilled(boolean hasAds) {
                        callback.onResult(MapUtils.builder().put("hasAds", hasAds).build());
                    }
                });
            }
        });

        // Registered but never calls back, so the caller receives nothing from native.
        register("timeout", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, ResultCallback callback) {
                // never replies
            }
        });

        // getStorage creates the store from this context only if JsBridgeCore has none yet.
        storage = JsBridgeCore.getInstance().getStorage(context);
    }

    /**
     * Receives the outcome of handleMemoryRequest. For a non-null callback, exactly one of these
     * three methods is called per request.
     */
    private interface MemoryCallback {
        void onError(String error);

        void onValue(String key, Object value);

        void onMapValue(String mapName, String key, Object value);
    }

    // Validates the key and optional mapName params, then dispatches to the plain or map variant.
    private void handleMemoryRequest(Map<String, Object> params, MemoryCallback callback) {
        // With no callback there is nobody to answer, so the request is dropped without a reply.
        if (callback == null) {
            return;
        }

        // A missing or non-String key is a 400 error for all three memory methods.
        Object keyObj = params.get("key");
        if (!(keyObj instanceof String)) {
            DebugLog.error(TAG, "getFromMemory error, key invalid");
            callback.onError("params {key} invalid");
            return;
        }

        Object mapNameObj = params.get("mapName");
        String mapName = null;
        // mapName is optional. Absent or null selects the flat store, a String selects a group,
        // and anything else, such as a number, is rejected.
        if (mapNameObj != null) {
            if (mapNameObj instanceof String) {
                mapName = (String) mapNameObj;
            } else {
                callback.onError("params {mapName} invalid");
                return;
            }
        }

        String key = (String) keyObj;
        // value is passed through unchecked and may be null.
        Object value = params.get("value");

        if (mapName != null) {
            callback.onMapValue(mapName, key, value);
        } else {
            callback.onValue(key, value);
        }
    }
}
