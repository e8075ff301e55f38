package com.huawei.sqm.platform;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the platform's executor factory: scheduled pools whose threads carry the given name.
 */
public final class SQMExecutors {
    private SQMExecutors() {
    }

    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize, String name) {
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> new Thread(runnable, name + "-" + count.incrementAndGet());
        return Executors.newScheduledThreadPool(corePoolSize, factory);
    }
}
