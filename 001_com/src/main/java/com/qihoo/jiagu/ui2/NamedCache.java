/*
 * Keeps a StringDecoder for each name in a static map, so every NamedCache instance shares the
 * same entries.
 */
package com.qihoo.jiagu.ui2;

import java.util.concurrent.ConcurrentHashMap;

public class NamedCache {
    /**
     * A ConcurrentHashMap permits concurrent access without external locking, but rejects null
     * keys and null values.
     */
    private static final ConcurrentHashMap<String, StringDecoder> entries = new ConcurrentHashMap<>();

    NamedCache() {
    }

    public static NamedCache getInstance() {
        return NamedCacheHolder.INSTANCE.get();
    }

    public StringDecoder getOrCreate(String name) {
        StringDecoder entry = entries.getOrDefault(name, null);
        if (entry == null) {
            entry = new StringDecoder();
        }
        // The entry is stored again even when it already existed. Creation happens only for absent
        // names.
        put(name, entry);
        return entry;
    }

    public void put(String name, StringDecoder e) {
        entries.put(name, e);
    }

    public void remove(String name) {
        entries.remove(name);
    }

    public void clear() {
        entries.clear();
    }
}
