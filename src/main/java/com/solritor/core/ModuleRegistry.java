/*
 * Builds one wrapper module for each SDK feature (ads, event logging, excitation rules, marketing,
 * views) when the class is first loaded, and hands out those shared instances through static
 * getters. Each wrapper gets either the real implementation or a no-op one, chosen by whether
 * constructing the real one throws, so every getter returns a non-null module. The app Context is
 * stored separately: getContext returns null until setContext is called, and SdkCore's lifecycle
 * filter compares activities against it.
 */
package com.solritor.core;

import android.content.Context;

import com.solritor.ads.AdsModuleProvider;
import com.solritor.core.modules.ads.AdsInterface;
import com.solritor.core.modules.ads.AdsModule;
import com.solritor.core.modules.ads.NoopAdsInterface;
import com.solritor.core.modules.log.EventTracker;
import com.solritor.core.modules.log.LogModule;
import com.solritor.core.modules.log.NoopLogModule;
import com.solritor.core.modules.marketing.MarketingInterface;
import com.solritor.core.modules.marketing.MarketingModule;
import com.solritor.core.modules.marketing.NoopMarketingInterface;
import com.solritor.core.modules.view.NoopViewInterface;
import com.solritor.core.modules.view.ViewInterface;
import com.solritor.core.modules.view.ViewModule;
import com.solritor.core.modules.excitation.ExcitationInterface;
import com.solritor.core.modules.excitation.ExcitationModule;
import com.solritor.core.modules.excitation.NoopExcitation;
import com.solritor.core.utils.DebugLog;
import com.solritor.exc.SdkModule;
import com.solritor.log.AnalyticsModule;
import com.solritor.mkt.MarketModule;
import com.solritor.view.ViewInterfaceImpl;

public class ModuleRegistry {

    private static AdsModule adsModule;
    private static EventTracker eventModule;
    private static ExcitationModule ruleModule;
    private static MarketingModule marketingModule;
    private static ViewModule viewModule;

    // Optional modules fall back to no-op implementations when they are not packaged.
    static {
        LogModule logModule = null;
        // Catching Throwable covers both a class missing at runtime (NoClassDefFoundError) and an
        // exception thrown by the constructor.
        try {
            logModule = new AnalyticsModule();
        } catch (Throwable e) {
            logModule = new NoopLogModule();
        }
        eventModule = new EventTracker(logModule);

        AdsInterface adsInterface = null;
        // Unlike the other blocks, only Error is caught here, so the no-op fallback is used for
        // errors such as NoClassDefFoundError but not for exceptions thrown by the constructor.
        try {
            adsInterface = new AdsModuleProvider();
        } catch (Error e) {
            adsInterface = new NoopAdsInterface();
        }
        adsModule = new AdsModule(adsInterface);

        ExcitationInterface excitationInterface = null;
        try {
            excitationInterface = new SdkModule();
        } catch (Throwable e) {
            excitationInterface = new NoopExcitation();
        }
        ruleModule = new ExcitationModule(excitationInterface);

        MarketingInterface marketingInterface = null;
        try {
            marketingInterface = new MarketModule();
        } catch (Throwable e) {
            // The marketing fallback is the only one that is logged, together with the cause's
            // message.
            DebugLog.error("==============", "MarketingInterface not found " + e.getMessage());
            marketingInterface = new NoopMarketingInterface();
        }
        marketingModule = new MarketingModule(marketingInterface);

        ViewInterface viewInterface = null;
        try {
            viewInterface = new ViewInterfaceImpl();
        } catch (Throwable e) {
            viewInterface = new NoopViewInterface();
        }
        viewModule = new ViewModule(viewInterface);
    }

    /**
     * Held statically until another setContext call replaces it.
     */
    private static Context appContext;

    /**
     * SdkCore compares activities to this value by reference, so lifecycle forwarding only works
     * when the Activity itself is passed here.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static AdsModule getAdsModule() {
        return adsModule;
    }

    public static EventTracker getEventModule() {
        return eventModule;
    }

    public static ExcitationModule getRuleModule() {
        return ruleModule;
    }

    public static MarketingModule getMarketingModule() {
        return marketingModule;
    }

    public static ViewModule getViewModule() {
        return viewModule;
    }
}
