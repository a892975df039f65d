/*
 * Counts calls and throws an unchecked exception once the count passes a fixed limit. With
 * createSingle, the first increment passes and the second throws.
 */
package com.base.log;

import java.util.concurrent.atomic.AtomicInteger;

class CountLimiter {

    private AtomicInteger count = new AtomicInteger(0);
    private AtomicInteger limit = new AtomicInteger(0);


    CountLimiter(int limit) {
        this.limit.getAndAdd(limit);
    }

    public void increment() {
        this.count.getAndIncrement();
        // The count rises before the check, so a limit of 3 lets three calls through and throws on
        // the fourth and every later one.
        if (this.count.get() > this.limit.get()) {
            throw new LimitExceededException(this.limit.get());
        }
    }

    public static CountLimiter withLimit(int limit) {
        return new CountLimiter(limit);
    }

    public static CountLimiter createSingle() {
        return withLimit(1);
    }

    final static class LimitExceededException extends RuntimeException {

        public LimitExceededException(int limit) {
            super(String.format("unexcpet limit %d found", limit));
        }

    }
}
