/*
 * Wraps a ViewInterface as a ModuleBase whose only behaviour is to return the backend's router,
 * which is null with NoopViewInterface.
 */
package com.solritor.core.modules.view;

import com.solritor.core.modules.ModuleBase;
import com.solritor.core.runtime.MessageRouter;

// 视图模块
public class ViewModule extends ModuleBase {

    private ViewInterface viewInterface;

    public ViewModule(ViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    @Override
    public MessageRouter getRouter() {
        return viewInterface.getRouter();
    }
}
