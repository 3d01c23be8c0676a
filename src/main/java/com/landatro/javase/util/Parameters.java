/*
 * Read-only lookup of a value by name, met by Map.get in HashMapParameters.
 */
package com.landatro.javase.util;

/**
 * Named values.
 */
public interface Parameters {

    Object get(Object name);
}
