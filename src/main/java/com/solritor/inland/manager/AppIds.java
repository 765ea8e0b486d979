/*
 * Reads the cpId and gameId strings from ExcConfig on each call, without caching them.
 */
package com.solritor.inland.manager;

import com.solritor.core.runtime.ExcConfig;

public class AppIds {


    public static  String getCpId(){
        return ExcConfig.getString("cpId");
    }

    public static String getGameId(){
        return ExcConfig.getString("gameId");
    }
}
