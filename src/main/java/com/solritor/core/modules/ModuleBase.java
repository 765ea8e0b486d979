/*
 * Modules are routers themselves and must also return a router from getRouter.
 */
package com.solritor.core.modules;

import com.solritor.core.runtime.MessageRouter;

public abstract class ModuleBase extends MessageRouter {
    public abstract MessageRouter getRouter();
}
