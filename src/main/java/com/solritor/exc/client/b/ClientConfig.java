/*
 * Holds process-wide client settings: a refresh token, a token, an app channel that starts as
 * "aaa", and a map of extra string parameters that callers add or remove by key. The nested holder
 * class creates the single instance the first time getInstance runs. The fields are plain,
 * unsynchronized state that every caller shares.
 */
package com.solritor.exc.client.b;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ClientConfig {

    private String refreshToken;
    private String appChannel = "aaa";
    private String token;
    private Map<String, String> extraParams = new HashMap<>();

    private ClientConfig() {} // 确保没有其他地方初始化

    public static ClientConfig getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context) {

    }

    public void putExtra(String key, String value) {
        extraParams.put(key, value);
    }

    public void removeExtra(String key) {
        extraParams.remove(key);
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the backing map itself, not a copy, so edits through it change the shared settings.
     */
    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    static class SingletonHolder {
        static final ClientConfig instance = new ClientConfig();
    }
}
