/*
 * Keeps millisecond values that advance on a background clock. startTimer starts a "timer"
 * HandlerThread that adds 3000 to elapsedMillis and to every stored offset every 3 seconds.
 * recordOffset stores a value under a Key, and getOffset reads it back. Offsets advance only after
 * startTimer has run.
 */
package com.solritor.inland.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class TimerManager {
    private static TimerManager instance;
    private Timer timer;
    private long elapsedMillis;
    private final long tickInterval = 3 * 1000;
    Handler handler;

    private long lastTickTime;

    private Map<Key,Integer> keyIndexMap;
    /**
     * Offsets live in a list indexed through keyIndexMap. Both are created lazily in recordOffset
     * and guarded by this object's lock, which each tick also takes.
     */
    private ArrayList<Long> offsets;

    public enum Key{
        SERVER_TIME,
    }

    private TimerManager(){

    }


    public void startTimer(){
        elapsedMillis = 0;
        HandlerThread handlerThread = new HandlerThread("timer");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                elapsedMillis += tickInterval;
                synchronized (TimerManager.this) {
                    if(offsets != null) {
                        int len = offsets.size();
                        for (int i = 0; i < len; i++) {
                            long offset = offsets.get(i);
                            offsets.set(i, offset + tickInterval);
                        }
                    }
                }

                lastTickTime = System.currentTimeMillis();
                // The tick re-posts itself, so ticks continue as long as the thread's looper runs.
                handler.sendEmptyMessageDelayed(0,tickInterval);
                return false;
            }
        });
        handler.sendEmptyMessageDelayed(0,tickInterval);
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public synchronized void recordOffset(Key key, long offset){
        if(keyIndexMap == null){
            keyIndexMap = new HashMap<>();
        }
        if(offsets == null){
            offsets = new ArrayList<>();
        }

        // Compensate for the time already passed since the last tick
        long interval = System.currentTimeMillis() - lastTickTime;
        long recordOffset = offset;
        // For example, if a tick happened 1,200 ms ago and the offset is 1,000,000, then 998,800
        // is stored. The next tick, 1,800 ms later, makes it 1,001,800: the original plus the real
        // 1,800 ms. With no tick yet, or a gap over 3 s, the value is stored as given.
        if (lastTickTime != 0 && interval <= tickInterval) {
             recordOffset = offset - interval;
        }
        offsets.add(recordOffset);
        // Recording a key again appends a new entry and points the key at it; the old entry stays
        // in the list and keeps ticking.
        keyIndexMap.put(key, offsets.size() - 1);
    }

    public synchronized long getOffset(Key key){
        if(keyIndexMap == null || offsets == null){
            return 0;
        }
        Integer index = keyIndexMap.get(key);
        if(index == null){
            return 0;
        }
        return offsets.get(index);
    }


    public static TimerManager getInstance() {
        if(instance == null){
            instance = TimerHolder.instance;
        }
        return instance;
    }

    static class TimerHolder{
        static TimerManager instance = new TimerManager();
    }
}
