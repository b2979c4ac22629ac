package com.up91.common.android.connect;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Request parameters as name/value pairs in the order they were put; a name may repeat.
 */
public class Params implements Iterable<Map.Entry<String, String>> {

    private final List<Map.Entry<String, String>> mEntries = new ArrayList<Map.Entry<String, String>>();

    public void put(String name, Object value) {
        mEntries.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, String.valueOf(value)));
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        return mEntries.iterator();
    }
}
