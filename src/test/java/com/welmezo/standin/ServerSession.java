/*
 * start() launches GameServer and then Excitation.init. init() runs SdkManager.init, starts the
 * timer and pumps the main looper through await() until a callback reports. Tests also use await()
 * to wait for an Answer listener, and event() reads back the AnalyticsModule log lines through
 * ShadowLog.
 */
package com.welmezo.standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solritor.exc.client.b.ResponseDispatcher;
import com.solritor.inland.excitation.Excitation;
import com.solritor.inland.manager.SdkManager;
import com.solritor.inland.manager.TimerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The network tests' start: the stand-in server, then the app's own start (Excitation.init) and,
 * behind the licence check, SdkManager.init and the timer, as SdkModule.start would run them.
 */
public final class ServerSession {

    public static GameServer start() {
        GameServer server = GameServer.start();
        Excitation.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Runs SdkManager.init and waits for its outcome: 1 success, 0 failure. */
    public static int init() {
        // -1 means no callback yet, and the one-element array lets the anonymous callback write
        // it.
        final int[] outcome = {-1};
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), new SdkManager.InitCallback() {
            @Override
            public void onSuccess() {
                outcome[0] = 1;
            }

            @Override
            public void onFailure() {
                outcome[0] = 0;
            }
        });
        TimerManager.getInstance().startTimer();
        // await throws once its limit is reached, so the value returned is always 1 or 0.
        await(() -> outcome[0] != -1);
        return outcome[0];
    }

    /** Runs the main looper (advancing its clock for delayed retries) until done, for at most about 30 s. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // 3000 rounds with a 10 ms sleep each come to about 30 s of real time, while the
            // looper's clock moves up to 600 s.
            if (i == 3000) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the looper's clock 200 ms and runs whatever falls due, so delayed
            // retries fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last event of that name the analytics stand-in logged, as "name {json}", or null. */
    public static String event(String name) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            // The trailing space keeps a search for "login" from matching a "loginFail" line, and
            // the loop keeps the last match.
            if (item.msg.startsWith(name + " ")) {
                last = item.msg;
            }
        }
        return last;
    }

    /** A listener that keeps what it is told; await(answer::arrived) waits for it. */
    public static class Answer<T> implements ResponseDispatcher.Listener<T> {
        /**
         * The fields are volatile because the listener may be called on another thread while await
         * polls on the test thread.
         */
        public volatile ResponseDispatcher.ErrorInfo error;
        public volatile T data;
        public volatile Throwable thrown;
        private volatile boolean arrived;

        @Override
        public void onResult(ResponseDispatcher.ErrorInfo error, T data) {
            this.error = error;
            this.data = data;
            // arrived is written last, so once await sees it true, the error and data written
            // above are visible.
            arrived = true;
        }

        @Override
        public void onError(Throwable throwable) {
            thrown = throwable;
            arrived = true;
        }

        public boolean arrived() {
            return arrived;
        }
    }
}
