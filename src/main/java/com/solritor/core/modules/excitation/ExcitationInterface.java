/*
 * Contract an excitation backend implements for ExcitationModule: setup, a start that reports
 * success or failure to a listener, a check of one stored excitation, and two routers with
 * different uses.
 */
package com.solritor.core.modules.excitation;

import android.app.Application;
import android.content.Context;

import com.solritor.core.runtime.MessageRouter;

import java.util.Map;

public interface ExcitationInterface {
    void init(Application application);
    void start(Context activity, ExcitationModule.ExcitationListener listener);
    void check(Map<String, Object> excInfo, final ExcitationModule.ExcitationCallback callback);

    /**
     * 返回一个路由对象，该对象作为ExcitationModule的路由返回
     */
    MessageRouter getRouter();

    /**
     * 如果有另外的通道来处理推量规则事件，可以在这里返回
     * ExcitationModule会将其合并到自身的路由中
     */
    MessageRouter getFallbackRouter();
}
