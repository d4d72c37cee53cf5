package com.ai.ipu.basic.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for ThreadLocalManager of the maker's basic library, which is not available here.
 * Hands out one ThreadLocal per name: the same name gives back the same ThreadLocal.
 */
public class ThreadLocalManager {

    private static Map<String, ThreadLocal<?>> threadLocals = new ConcurrentHashMap<String, ThreadLocal<?>>();

    @SuppressWarnings("unchecked")
    public static <T> ThreadLocal<T> getThreadLocal(String name, Class<T> type) {
        return (ThreadLocal<T>) threadLocals.computeIfAbsent(name, key -> new ThreadLocal<T>());
    }
}
