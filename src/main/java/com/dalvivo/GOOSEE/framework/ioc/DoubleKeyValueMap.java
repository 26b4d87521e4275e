/*
 * Stores values under a pair of keys as a concurrent map of concurrent inner maps, one inner map
 * per first key, created on the first put for that key. Lookups, removals and counts go through
 * the outer map to the inner map. Several getters hand back the live inner map or its views, so
 * changes made through them reach this structure.
 */
package com.dalvivo.GOOSEE.framework.ioc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 双键值Map
 */
public class DoubleKeyValueMap<K1, K2, V> {

    private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> k1_k2V_map
            = new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();

    public void put(K1 k1, K2 k2, V v) {
        // A put with any null argument is silently dropped, since ConcurrentHashMap rejects null
        // keys and values.
        if (k1 != null && k2 != null && v != null) {
            if (k1_k2V_map.containsKey(k1)) {
                ConcurrentHashMap<K2, V> innerMap = k1_k2V_map.get(k1);
                // The inner map can be missing if another thread removed the first key between the
                // containsKey and get calls, so it is recreated here.
                if (innerMap != null) {
                    innerMap.put(k2, v);
                } else {
                    innerMap = new ConcurrentHashMap<K2, V>();
                    innerMap.put(k2, v);
                    k1_k2V_map.put(k1, innerMap);
                }
            } else {
                ConcurrentHashMap<K2, V> innerMap = new ConcurrentHashMap<K2, V>();
                innerMap.put(k2, v);
                k1_k2V_map.put(k1, innerMap);
            }
        }
    }

    public Set<K1> getFirstKeys() {
        return k1_k2V_map.keySet();
    }

    public ConcurrentHashMap<K2, V> get(K1 k1) {
        return k1_k2V_map.get(k1);
    }

    public V get(K1 k1, K2 k2) {
        ConcurrentHashMap<K2, V> innerMap = k1_k2V_map.get(k1);
        return innerMap == null ? null : innerMap.get(k2);
    }

    public Collection<V> getAllValues(K1 k1) {
        ConcurrentHashMap<K2, V> innerMap = k1_k2V_map.get(k1);
        return innerMap == null ? null : innerMap.values();
    }

    /**
     * Unlike the one-key overload, this copies every inner map's values into a new list; for
     * example a→{x:1,y:2} and b→{z:3} yield three elements.
     */
    public Collection<V> getAllValues() {
        Collection<V> vList;
        Set<K1> kSet = k1_k2V_map.keySet();
        if (kSet != null) {
            vList = new ArrayList<V>();
            for (K1 k1 : kSet) {
                Collection<V> values = k1_k2V_map.get(k1).values();
                if (values != null) {
                    vList.addAll(values);
                }
            }
        } else {
            vList = null;
        }
        return vList;
    }


    public boolean containsKey(K1 k1, K2 k2) {
        if (k1_k2V_map.containsKey(k1)) {
            return k1_k2V_map.get(k1).containsKey(k2);
        }
        return false;
    }

    public boolean containsKey(K1 k1) {
        return k1_k2V_map.containsKey(k1);
    }

    /**
     * Counts entries, not first keys: the same example gives 3, while the outer map holds 2.
     */
    public int size() {
        int size = k1_k2V_map.size(), count = 0;
        if (size == 0) {
            return 0;
        }
        Collection<ConcurrentHashMap<K2, V>> innerMaps = k1_k2V_map.values();
        for (ConcurrentHashMap<K2, V> innerMap : innerMaps) {
            count += innerMap.size();
        }
        return count;
    }

    public void remove(K1 k1) {
        k1_k2V_map.remove(k1);
    }

    public void remove(K1 k1, K2 k2) {
        ConcurrentHashMap<K2, V> innerMap = k1_k2V_map.get(k1);
        if (innerMap != null) {
            innerMap.remove(k2);
        }
    }

    /**
     * Inner maps are emptied before the outer one, so any inner map a caller still holds from
     * get(k1) also ends up empty.
     */
    public void clear() {
        if (k1_k2V_map.size() > 0) {
            Collection<ConcurrentHashMap<K2, V>> innerMaps = k1_k2V_map.values();
            for (ConcurrentHashMap<K2, V> innerMap : innerMaps) {
                innerMap.clear();
            }
            k1_k2V_map.clear();
        }
    }
}
