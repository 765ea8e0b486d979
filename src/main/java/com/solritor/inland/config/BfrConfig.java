/*
 * Loads cpId and gameId from ExcConfig on first getter call; loadConfig throws a RuntimeException
 * if either key returns null.
 */
package com.solritor.inland.config;

import com.solritor.core.runtime.ExcConfig;

public class BfrConfig {
    private static String cpId;
    private static String gameId;

    /**
     * cpId is set before gameId is checked, so a missing gameId throws with cpId already filled.
     */
    public static void loadConfig(){
        cpId = ExcConfig.getString("cpId");
        if (cpId == null) {
            throw new RuntimeException("BFR init error,cpId is emtpy");
        }

        gameId = ExcConfig.getString("gameId");
        if (gameId == null) {
            throw new RuntimeException("BFR init error,gameId is emtpy");
        }
    }
    public static String getCpId() {
        if(cpId==null){
            BfrConfig.loadConfig();
        }
         return cpId; }

    public static String getGameId() {
        if(gameId==null){
            BfrConfig.loadConfig();
        }

        return gameId;
    }
}
