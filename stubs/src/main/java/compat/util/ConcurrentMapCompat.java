package compat.util;

import java.util.concurrent.ConcurrentMap;

/**
 * Stand-in for the compat.util library (not served): hands on to ConcurrentMap.putIfAbsent.
 */
public final class ConcurrentMapCompat {
    private ConcurrentMapCompat() {
    }

    public static <K, V> V putIfAbsent(ConcurrentMap<K, V> map, K key, V value) {
        return map.putIfAbsent(key, value);
    }
}
