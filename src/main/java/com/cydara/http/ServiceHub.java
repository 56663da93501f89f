/*
 * Tracks, for each service type, which index of a caller-supplied address list is in use and how
 * many addresses have failed. Callers pick an address with selectPath, report a failure with
 * addRunedPath, ask hasUnrunedPath whether another try is left, call clearAllPath after a success
 * and reset when the list itself changes. Every method is synchronized on the instance, so threads
 * share both maps safely.
 */
package com.cydara.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器地址轮换：每类服务记录当前使用的地址和已经失败（跑过）的地址数，
 * 请求失败时换到下一个地址，请求成功后清除失败记录
 */
public class ServiceHub {
    private final Map<Integer, Integer> pathIndex = new HashMap<>();
    private final Map<Integer, Integer> runedCount = new HashMap<>();

    /**
     * 选出某类服务当前使用的地址
     */
    public synchronized String selectPath(int serviceType, List<String> paths) {
        // The index wraps, e.g. three paths with a stored index of 4 give 4 % 3 = 1; an empty list
        // divides by zero and throws ArithmeticException.
        int index = get(pathIndex, serviceType) % paths.size();
        // Storing the wrapped value keeps the counter from growing past the list size.
        pathIndex.put(serviceType, index);
        return paths.get(index);
    }

    /**
     * 这类服务的当前地址请求失败，记下并换到下一个地址
     */
    public synchronized void addRunedPath(int serviceType) {
        runedCount.put(serviceType, get(runedCount, serviceType) + 1);
        pathIndex.put(serviceType, get(pathIndex, serviceType) + 1);
    }

    /**
     * 是否还有没试过的地址
     */
    public synchronized boolean hasUnrunedPath(int serviceType, int pathCount) {
        // With pathCount 3, the third failure makes the count 3 and this returns false.
        return get(runedCount, serviceType) < pathCount;
    }

    /**
     * 请求成功，清除失败记录（保留当前可用的地址）
     */
    public synchronized void clearAllPath() {
        // pathIndex is kept, so the next selectPath stays on the address that just worked.
        runedCount.clear();
    }

    /**
     * 服务器地址改变后从头开始
     */
    public synchronized void reset() {
        runedCount.clear();
        pathIndex.clear();
    }

    private static int get(Map<Integer, Integer> map, int key) {
        Integer value = map.get(key);
        return value == null ? 0 : value;
    }
}
