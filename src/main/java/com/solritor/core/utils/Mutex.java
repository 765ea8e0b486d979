package com.solritor.core.utils;

import java.util.concurrent.Semaphore;

/**
 * A binary semaphore: acquire waits until the holder releases. Any thread may release.
 */
public class Mutex {
    private final Semaphore semaphore = new Semaphore(1);

    public void acquire() throws InterruptedException {
        semaphore.acquire();
    }

    /**
     * Releasing a free mutex leaves it free.
     */
    public synchronized void release() {
        if (semaphore.availablePermits() == 0) {
            semaphore.release();
        }
    }
}
