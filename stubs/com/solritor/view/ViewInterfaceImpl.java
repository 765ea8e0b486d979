// Stand-in for the optional view module (a sibling module not in this project): it has no routes.
package com.solritor.view;

import com.solritor.core.modules.view.ViewInterface;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.DebugLog;

public class ViewInterfaceImpl implements ViewInterface {
    @Override
    public MessageRouter getRouter() {
        DebugLog.info("ViewInterfaceImpl", "getRouter");
        return null;
    }
}
