/*
 * Holds excitation info maps under generated ids and passes them to an ExcitationInterface backend
 * for checking. storeExcitation creates an id and getExcitation reads it, while removeExcitation
 * and checkExcitation take it out, so a stored entry can be checked once. The backend's fallback
 * router is merged into this module, while getRouter returns the backend's main router.
 */
package com.solritor.core.modules.excitation;

import android.app.Application;
import android.content.Context;

import com.solritor.core.modules.ModuleBase;
import com.solritor.core.runtime.MessageRouter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// 推量模块
public class ExcitationModule extends ModuleBase {

    public interface ExcitationCallback {
        // 规则触发了（并未触发广告）
        void onDone();
        // 出错
        void onError(String msg);
    }


    public interface ExcitationListener {
        void onSuccess();
        void onFailure();
    }

    private ExcitationInterface excitationInterface;
    private Map<String, Map<String, Object>> excitations;


    public ExcitationModule(ExcitationInterface excitationInterface) {
        excitations = new HashMap<>();
        this.excitationInterface = excitationInterface;

        // 合并其余路由
        // A null fallback router is ignored by merge.
        merge(excitationInterface.getFallbackRouter());
    }

    public void init(Application application) {
        excitationInterface.init(application);
    }

    public void start(Context activity, ExcitationListener listener) {
        excitationInterface.start(activity, listener);
    }

    /**
     * The id is a random UUID without dashes; the map itself is stored, so later changes by the
     * caller show through.
     */
    public String storeExcitation(Map<String, Object> excitationInfo) {
        String excId = UUID.randomUUID().toString().replace("-", "");
        excitations.put(excId, excitationInfo);

        return excId;
    }

    public Map<String, Object> getExcitation(String excId) {
        if (excId == null) {
            return null;
        }

        return excitations.get(excId);
    }

    public Map<String, Object> removeExcitation(String excId) {
        if (excId == null) {
            return null;
        }

        return excitations.remove(excId);
    }

    /**
     * Removes the entry before calling the backend, so a second check with the same id reports an
     * error. Returns the removed map, or null after calling onError when the id is null or
     * unknown.
     */
    public Map<String, Object> checkExcitation(String excId, ExcitationCallback callback) {
        if (excId != null && excitations.containsKey(excId)) {
            Map<String, Object> excitationInfo = excitations.remove(excId);
            excitationInterface.check(excitationInfo, callback);
            return excitationInfo;
        }

        if (callback != null) {
            callback.onError("getExcInfo null, excId: " + excId);
        }
        return null;
    }


    @Override
    public MessageRouter getRouter() {
        return excitationInterface.getRouter();
    }
}
