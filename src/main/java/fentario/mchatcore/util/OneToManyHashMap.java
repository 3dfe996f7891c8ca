/*
 * Maps each key to a list of distinct values, backed by a synchronized HashMap. A key's list is
 * created on its first put. get and values return the live internal lists, so changes made through
 * them show in the map.
 */
package fentario.mchatcore.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OneToManyHashMap<K, V>
{
    private Map<K, java.util.ArrayList<V>> mMap;

    public OneToManyHashMap()
    {
        // The map starts with a small initial capacity of 8; it grows as keys are added.
        mMap = Collections.synchronizedMap(new HashMap<K, java.util.ArrayList<V>>(8));
    }

    public void put(K key, V value)
    {
        java.util.ArrayList<V> values;

        values = mMap.get(key);
        if (values == null)
        {
            values = new java.util.ArrayList<V>();
            mMap.put(key, values);
        }

        // Duplicates are checked with equals, so calling put(k, "a") twice leaves a single "a"
        // under k.
        if (!values.contains(value))
            values.add(value);
    }

    public boolean containsKey(K key)
    {
        return mMap.containsKey(key);
    }

    public java.util.ArrayList<V> get(K key)
    {
        return mMap.get(key);
    }

    private boolean containsValue(V value)
    {
        for (java.util.ArrayList<V> list : mMap.values())
        {
            if (list.contains(value))
                return true;
        }
        return false;
    }

    public int size()
    {
        return mMap.size();
    }

    public boolean isEmpty()
    {
        return mMap.isEmpty();
    }

    public void clear()
    {
        mMap.clear();
    }

    public java.util.ArrayList<V> remove(K key)
    {
        return mMap.remove(key);
    }

    public void remove(K key, V value)
    {
        java.util.ArrayList<V> values = mMap.get(key);
        // Removing a key's last value leaves an empty list under that key, so containsKey still
        // returns true and size still counts the key.
        if (values != null)
            values.remove(value);
    }

    public void removeValue(V value)
    {
        // Removes one matching value from each key's list; lists that become empty stay in the
        // map.
        for (java.util.ArrayList<V> list : mMap.values())
        {
            list.remove(value);
        }
    }

    private Set<K> keySet()
    {
        return mMap.keySet();
    }

    public Collection<java.util.ArrayList<V>> values()
    {
        return mMap.values();
    }

    private Set<Map.Entry<K, java.util.ArrayList<V>>> entrySet()
    {
        return mMap.entrySet();
    }
}
