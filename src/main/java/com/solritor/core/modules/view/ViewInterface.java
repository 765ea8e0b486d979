/*
 * Declares the one thing ViewModule takes from its backend: a router.
 */
package com.solritor.core.modules.view;

import com.solritor.core.runtime.MessageRouter;

/**
 * Backend behind ViewModule: the view module when it is packaged.
 */
public interface ViewInterface {
    MessageRouter getRouter();
}
