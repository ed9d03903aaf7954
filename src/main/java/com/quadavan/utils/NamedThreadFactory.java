/*
 * A ThreadFactory that numbers the threads of each factory instance from 1, putting the given name
 * first.
 */
package com.quadavan.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of an executor "name-1", "name-2", ...
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    /**
     * Atomic so threads created at the same moment from several callers never get the same number.
     */
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name + "-" + count.incrementAndGet());
    }
}
