/*
 * Satisfies ViewInterface with a null router, so ViewModule can be built without a view backend.
 */
package com.solritor.core.modules.view;

import com.solritor.core.runtime.MessageRouter;

/**
 * Used when no view module is packaged: there is no router.
 */
public class NoopViewInterface implements ViewInterface {
    @Override
    public MessageRouter getRouter() {
        return null;
    }
}
