package com.ixlerel.dev14664.app832671;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes for PendingIntents, so no two pending intents of the app share one.
 */
public class IdGenerator {

    private static final AtomicInteger lastId = new AtomicInteger();

    /**
     * The next id: 1, 2, 3... for the life of the process, safe from any thread.
     */
    public static int next() {
        return lastId.incrementAndGet();
    }
}
