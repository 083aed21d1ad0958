/*
 * Gives each new thread the given name plus a counter suffix.
 */
package com.brilabex.common.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named after their pool: "NAME-1", "NAME-2", ...
 */
public final class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable task) {
        // incrementAndGet runs before use, so numbering starts at 1, and it is atomic, so
        // concurrent calls never share a number.
        return new Thread(task, name + "-" + count.incrementAndGet());
    }
}
