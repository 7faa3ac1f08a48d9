package com.daldavo.api;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts requests (ServerClient counts its failed ones) since the app started; requests run on
 * several threads.
 */
public class RequestCounter {
    private final AtomicInteger total = new AtomicInteger();

    public void recordRequest() {
        total.incrementAndGet();
    }

    public int getTotalCount() {
        return total.get();
    }
}
