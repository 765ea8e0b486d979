/*
 * Runs task exchange, WeChat binding and exchange history through PropertyApiClient against a
 * GameServer. Each call is waited on through an Answer that ends up holding either data or an
 * error.
 */
package com.solritor.inland.net;

import static org.junit.Assert.assertEquals;

import com.solritor.inland.model.AuthCode;
import com.solritor.inland.model.ExchangeRecord;
import com.solritor.inland.model.ExchangeStatus;
import com.solritor.inland.model.TaskBrief;
import com.solritor.inland.model.WechatUser;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PropertyApiClientTest {

    /**
     * Builds the task brief, sends the exchange and blocks until the answer arrives, so callers
     * read data or error directly.
     */
    private static ServerSession.Answer<ExchangeStatus> exchange(String taskType, String taskId) {
        TaskBrief brief = new TaskBrief();
        brief.taskType = taskType;
        brief.taskId = taskId;
        ServerSession.Answer<ExchangeStatus> answer = new ServerSession.Answer<>();
        PropertyApiClient.getInstance().exchangeTask(brief, answer);
        ServerSession.await(answer::arrived);
        return answer;
    }

    @Test
    public void exchangeBindAndHistoryReachTheListener() {
        GameServer server = ServerSession.start();
        server.set("coin", 150);
        assertEquals(1, ServerSession.init());

        // The first newUser exchange succeeds with status 0 and takes 100 of the 150 coin, leaving
        // 50.
        assertEquals(0, exchange("newUser", "newUser-1").data.exchangeStatus);
        assertEquals(50, server.get("coin"));
        // A second newUser exchange is refused with error code -3003.
        assertEquals(-3003, exchange("newUser", "newUser-2").error.getCode());

        AuthCode code = new AuthCode();
        code.appId = "wx0123456789abcdef";
        code.code = "c1";
        ServerSession.Answer<WechatUser> bound = new ServerSession.Answer<>();
        PropertyApiClient.getInstance().bindWechat(code, bound);
        ServerSession.await(bound::arrived);
        // The nickname comes back as wx_c1 for the code c1.
        assertEquals("wx_c1", bound.data.wechatNickname);

        ServerSession.Answer<List<ExchangeRecord>> history = new ServerSession.Answer<>();
        PropertyApiClient.getInstance().getAllHistory(history);
        ServerSession.await(history::arrived);
        // Only the successful exchange is listed, with a cash amount of 30.
        assertEquals(1, history.data.size());
        assertEquals("newUser-1", history.data.get(0).taskId);
        assertEquals(30, history.data.get(0).cashAmount);
    }
}
