package com.lib.async;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot gate: await blocks until release is called, and after that every await returns at
 * once.
 */
public class Waiter {
    /**
     * The count is one: the first release opens the gate, and any later release changes nothing.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    public void release() {
        latch.countDown();
    }

    /**
     * Throws InterruptedException if the waiting thread is interrupted before release.
     */
    public void await() throws InterruptedException {
        latch.await();
    }

    /**
     * Returns false if the time ran out before release.
     */
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return latch.await(timeout, unit);
    }
}
