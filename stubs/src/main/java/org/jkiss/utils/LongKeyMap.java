/*
 * Stand-in for the host platform's map with long keys.
 */
package org.jkiss.utils;

import java.util.HashMap;

public class LongKeyMap<V> {

    private final HashMap<Long, V> map = new HashMap<>();

    public V get(long key) {
        return map.get(key);
    }

    public V put(long key, V value) {
        return map.put(key, value);
    }

    public void clear() {
        map.clear();
    }
}
