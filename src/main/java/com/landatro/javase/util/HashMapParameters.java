/*
 * A HashMap filled with a copy of the given entries that serves as Parameters through HashMap's
 * own get.
 */
package com.landatro.javase.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters kept in a HashMap.
 */
public class HashMapParameters extends HashMap<String, Object> implements Parameters {

    public HashMapParameters(Map<String, ?> values) {
        super(values);
    }
}
