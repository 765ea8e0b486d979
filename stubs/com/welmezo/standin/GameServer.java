// Stand-in for the game's server, which can't be had: one user's state in memory, spoken to over the client's own protocol.
package com.welmezo.standin;

import com.solritor.core.utils.JsonUtils;
import com.solritor.core.utils.RandomUtils;
import com.solritor.core.utils.encrypt.EncryptUtils;
import com.solritor.inland.manager.ApiClient;
import com.solritor.inland.net.ApiService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An HTTP server on 127.0.0.1 that answers ApiService's six paths. A request body is 13 characters
 * followed by the encrypted JSON; an answer body is 9 characters followed by the encrypted
 * {"state":{"code":..,"msg":..},"data":..}. sys/android_init wants Basic auth and hands out the
 * tokens, sys/refreshToken wants the refresh token, every other path a Bearer token: an unknown one
 * gets HTTP 401, an expired one HTTP 498.
 */
public class GameServer {
    private static final String PREFIX = "/glue/v2/";

    private final String key = ApiClient.decodeKey();
    private final HttpServer server;

    private final Map<String, Object> user = new LinkedHashMap<>();
    private final Map<String, Object> onlineParams = new LinkedHashMap<>();
    private final Map<String, Object> wxInfo = new LinkedHashMap<>();
    private final List<Map<String, Object>> taskGroups = new ArrayList<>();
    private final List<Map<String, Object>> history = new ArrayList<>();

    private final Set<String> issuedTokens = new HashSet<>();
    private String accessToken;
    private String refreshToken;
    private long tokenExpiry;
    private long tokenLifetime = 2 * 60 * 60 * 1000L;
    private long clockOffset;
    private int incompleteInits;

    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, String> lastWire = new HashMap<>();
    private final Map<String, Map<String, Object>> lastBody = new HashMap<>();
    private final Map<String, String> lastAuthorization = new HashMap<>();

    private GameServer() throws IOException {
        user.put("userId", 10001L);
        user.put("rewardAmount", 0L);
        user.put("coin", 0L);
        user.put("diamond", 0L);
        user.put("isNew", 0L);
        user.put("dataVer", 1L);
        user.put("timeZone", "Asia/Shanghai");
        wxInfo.put("isBindWechat", false);

        taskGroups.add(group("newUser", 1,
                item("newUser-1", 1, 1, 30, 100, false),
                item("newUser-2", 2, 0, 50, 300, false)));
        taskGroups.add(group("regular", 2,
                item("regular-1", 1, 1, 100, 1000, true),
                item("regular-2", 2, 5, 500, 5000, false)));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PREFIX, this::handle);
    }

    /**
     * Starts a server on a free port and points the client at it through glue.api.baseUrl.
     */
    public static GameServer start() {
        try {
            GameServer gameServer = new GameServer();
            gameServer.server.start();
            System.setProperty("glue.api.baseUrl", gameServer.baseUrl());
            return gameServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    // ---- state controls

    /** Reads one of the user's numbers: userId, rewardAmount, coin, diamond, isNew, dataVer. */
    public synchronized long get(String key) {
        return (Long) user.get(key);
    }

    public synchronized void set(String key, long value) {
        user.put(key, value);
    }

    /** One of the online parameters init hands out (the client keeps them as the user's extra info). */
    public synchronized void setOnlineParam(String key, Object value) {
        onlineParams.put(key, value);
    }

    /** The task item as the server keeps it (taskId, restExchangeTimes, reviewing, ...); edits take effect. */
    public synchronized Map<String, Object> taskItem(String taskId) {
        return findItem(null, taskId);
    }

    /** The current access token has expired from now on. */
    public synchronized void expireToken() {
        tokenExpiry = 0;
    }

    /** How long tokens issued from now on stay good; 0 issues tokens that have already expired. */
    public synchronized void setTokenLifetime(long millis) {
        tokenLifetime = millis;
    }

    /** The next given number of init answers leave out the task groups. */
    public synchronized void answerIncompleteInits(int times) {
        incompleteInits = times;
    }

    /** How far the server's clock (X-SERVER-TIME) runs ahead of this machine's. */
    public synchronized void setClockOffset(long millis) {
        clockOffset = millis;
    }

    // ---- what was received, by path (e.g. ApiService.PATH_INIT)

    public synchronized int count(String path) {
        Integer count = counts.get(path);
        return count == null ? 0 : count;
    }

    /** The last body as it came over the wire. */
    public synchronized String lastWire(String path) {
        return lastWire.get(path);
    }

    /** The last body, decrypted. */
    public synchronized Map<String, Object> lastBody(String path) {
        return lastBody.get(path);
    }

    public synchronized String lastAuthorization(String path) {
        return lastAuthorization.get(path);
    }

    // ---- the protocol

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String wire = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Map<String, Object> body = new HashMap<>();
            if (!wire.isEmpty()) {
                try {
                    body = JsonUtils.fromJsonMap(EncryptUtils.decrypt(wire.substring(13), key));
                } catch (Exception e) {
                    body = null;
                }
            }
            synchronized (this) {
                counts.put(path, count(path) + 1);
                lastWire.put(path, wire);
                lastBody.put(path, body);
                lastAuthorization.put(path, authorization);
                if (body == null) {
                    sendPlain(exchange, 400, "body cannot be read");
                    return;
                }
                answer(exchange, path, authorization == null ? "" : authorization, body);
            }
        } catch (Exception e) {
            sendPlain(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, String path, String authorization, Map<String, Object> body) throws Exception {
        if (ApiService.PATH_INIT.equals(path)) {
            if (!authorization.startsWith("Basic ") || authorization.length() == "Basic ".length()) {
                sendPlain(exchange, 401, "Basic authorization wanted");
                return;
            }
            init(exchange, body);
            return;
        }
        if (ApiService.PATH_REFRESH_TOKEN.equals(path)) {
            if (refreshToken == null || !authorization.equals("Refresh " + refreshToken)) {
                sendPlain(exchange, 401, "unknown refresh token");
                return;
            }
            issueAccessToken(exchange);
            send(exchange, 0, "ok", null);
            return;
        }
        String token = authorization.startsWith("Bearer ") ? authorization.substring("Bearer ".length()) : "";
        if (!issuedTokens.contains(token)) {
            sendPlain(exchange, 401, "unknown token");
            return;
        }
        if (!token.equals(accessToken) || now() >= tokenExpiry) {
            sendPlain(exchange, 498, "token expired");
            return;
        }
        switch (path) {
            case ApiService.PATH_PROPERTY_UPDATE:
                updateProperty(exchange, body);
                break;
            case ApiService.PATH_EXCHANGE:
                exchangeTask(exchange, body);
                break;
            case ApiService.PATH_BIND_WECHAT:
                bindWechat(exchange, body);
                break;
            case ApiService.PATH_ALL_HISTORY:
                send(exchange, 0, "ok", new ArrayList<>(history));
                break;
            default:
                sendPlain(exchange, 404, "no such path");
        }
    }

    private void init(HttpExchange exchange, Map<String, Object> appInfo) throws Exception {
        if (isEmpty(appInfo.get("cpId")) || isEmpty(appInfo.get("gameId")) || isEmpty(appInfo.get("puid"))) {
            send(exchange, -1, "cpId, gameId and puid are wanted", null);
            return;
        }
        refreshToken = RandomUtils.randomAlphanumeric(32);
        exchange.getResponseHeaders().add("X-REFRESH-TOKEN", refreshToken);
        issueAccessToken(exchange);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", user);
        data.put("onlineParams", onlineParams);
        data.put("wxInfo", wxInfo);
        if (incompleteInits > 0) {
            incompleteInits--;
        } else {
            data.put("taskGroups", taskGroups);
        }
        send(exchange, 0, "ok", data);
    }

    private void updateProperty(HttpExchange exchange, Map<String, Object> progress) throws Exception {
        String propertyKey = String.valueOf(progress.get("propertyKey"));
        Object value = user.get(propertyKey);
        if (!(value instanceof Long) || propertyKey.equals("userId") || propertyKey.equals("dataVer")) {
            send(exchange, -1002, "no such property: " + propertyKey, null);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("propertyKey", propertyKey);
        if (!user.get("dataVer").equals(progress.get("dataVer"))) {
            data.put("dataVer", user.get("dataVer"));
            data.put("propertyValue", value);
            send(exchange, -1001, "data version expired", data);
            return;
        }
        long newValue = (Long) value + number(progress.get("propertyValue"));
        user.put(propertyKey, newValue);
        bumpDataVer();
        data.put("dataVer", user.get("dataVer"));
        data.put("propertyValue", newValue);
        send(exchange, 0, "ok", data);
    }

    private void exchangeTask(HttpExchange exchange, Map<String, Object> brief) throws Exception {
        Map<String, Object> item = findItem((String) brief.get("taskType"), (String) brief.get("taskId"));
        if (item == null) {
            send(exchange, -3001, "no such task", null);
            return;
        }
        if (Boolean.TRUE.equals(item.get("reviewing"))) {
            send(exchange, -3002, "task under review", null);
            return;
        }
        if (number(item.get("restExchangeTimes")) <= 0) {
            send(exchange, -3003, "no exchanges left", null);
            return;
        }
        long coins = 0;
        for (Object condition : (List<?>) item.get("conditions")) {
            Map<?, ?> entry = (Map<?, ?>) condition;
            if ("coin".equals(entry.get("key"))) {
                coins = number(entry.get("value"));
            }
        }
        if ((Long) user.get("coin") < coins) {
            send(exchange, -3004, "not enough coins", null);
            return;
        }
        user.put("coin", (Long) user.get("coin") - coins);
        bumpDataVer();
        item.put("restExchangeTimes", number(item.get("restExchangeTimes")) - 1);
        item.put("reviewing", true);

        Map<?, ?> cashReward = (Map<?, ?>) item.get("cashReward");
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("taskId", brief.get("taskId"));
        record.put("taskType", brief.get("taskType"));
        record.put("cashType", cashReward.get("cashType"));
        record.put("cashAmount", cashReward.get("cashAmount"));
        record.put("exchangeTime", now());
        record.put("exchangeStatus", 0L);
        record.put("userTips", "under review");
        history.add(record);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("exchangeStatus", 0L);
        send(exchange, 0, "ok", data);
    }

    private void bindWechat(HttpExchange exchange, Map<String, Object> authCode) throws Exception {
        if (isEmpty(authCode.get("appId")) || isEmpty(authCode.get("code"))) {
            send(exchange, -2001, "appId and code are wanted", null);
            return;
        }
        if (Boolean.TRUE.equals(wxInfo.get("isBindWechat"))) {
            send(exchange, -2002, "wechat already bound", null);
            return;
        }
        wxInfo.put("isBindWechat", true);
        wxInfo.put("wechatNickname", "wx_" + authCode.get("code"));
        wxInfo.put("wechatAvatar", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("wechatNickname", wxInfo.get("wechatNickname"));
        data.put("wechatAvatar", wxInfo.get("wechatAvatar"));
        send(exchange, 0, "ok", data);
    }

    private void issueAccessToken(HttpExchange exchange) {
        accessToken = RandomUtils.randomAlphanumeric(32);
        issuedTokens.add(accessToken);
        tokenExpiry = now() + tokenLifetime;
        exchange.getResponseHeaders().add("X-ACCESS-TOKEN", accessToken);
    }

    private void bumpDataVer() {
        user.put("dataVer", (Long) user.get("dataVer") + 1);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> findItem(String taskType, String taskId) {
        for (Map<String, Object> group : taskGroups) {
            if (taskType != null && !taskType.equals(group.get("taskType"))) {
                continue;
            }
            for (Object item : (List<?>) group.get("taskList")) {
                if (((Map<?, ?>) item).get("taskId").equals(taskId)) {
                    return (Map<String, Object>) item;
                }
            }
        }
        return null;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private void send(HttpExchange exchange, int code, String msg, Object data) throws Exception {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("code", code);
        state.put("msg", msg);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", state);
        answer.put("data", data);
        String text = RandomUtils.randomAlphanumeric(9) + EncryptUtils.encrypt(JsonUtils.toJson(answer), key);
        sendPlain(exchange, 200, text);
    }

    private void sendPlain(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.getResponseHeaders().add("X-SERVER-TIME", String.valueOf(now()));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SafeVarargs
    private static Map<String, Object> group(String taskType, int sort, Map<String, Object>... items) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("taskType", taskType);
        group.put("sort", sort);
        group.put("taskList", new ArrayList<>(Arrays.asList(items)));
        return group;
    }

    private static Map<String, Object> item(String taskId, int sort, int restExchangeTimes, int cashAmount, int coins, boolean reviewing) {
        Map<String, Object> cashReward = new LinkedHashMap<>();
        cashReward.put("cashType", "wechat");
        cashReward.put("cashAmount", cashAmount);
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("key", "coin");
        condition.put("value", coins);
        condition.put("sort", 1);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("taskId", taskId);
        item.put("sort", sort);
        item.put("restExchangeTimes", (long) restExchangeTimes);
        item.put("cashReward", cashReward);
        item.put("reviewing", reviewing);
        item.put("conditions", new ArrayList<>(Arrays.asList(condition)));
        return item;
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
