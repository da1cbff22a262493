/*
 * Merges two arrays into one without repeated elements, and copies a list into an array. Both
 * methods return null rather than an empty array when there is nothing to return. Both build the
 * result reflectively, so its runtime component type follows the input rather than being Object.
 */
package com.fenranex.core.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

    /**
     * Keeps every arr1 element, including repeats within arr1, then appends each arr2 element that
     * equals() finds nowhere in the list so far; e.g. [a,b] and [b,c,c] give [a,b,c]. The
     * component type comes from arr1 whenever it is non-null, even if it is empty.
     */
    public static <T> T[] merge(final T[] arr1, final T[] arr2) {
        List<T> arr = (arr1 == null || arr1.length == 0) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(arr1));
        if (arr2 != null && arr2.length != 0) {
            for (T item : arr2) {
                if (arr.indexOf(item) < 0) {
                    arr.add(item);
                }
            }
        }
        if (arr.size() == 0) {
            return null;
        }
        return arr.toArray((T[]) Array.newInstance((arr1 != null ? arr1.getClass() : arr2.getClass()).getComponentType(), arr.size()));
    }

    public static <T> T[] fromList(final List<T> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        // The array type is the nearest class that every non-null element belongs to.
        Class<?> type = null;
        for (T item : list) {
            if (item != null) {
                type = type == null ? item.getClass() : type;
                // Climbs superclasses until the current item fits; e.g. an Integer followed by a
                // Long moves the type from Integer up to Number.
                while (!type.isInstance(item)) {
                    type = type.getSuperclass();
                }
            }
        }
        // A list holding only nulls leaves type null, so an Object[] of nulls is returned.
        return list.toArray((T[]) Array.newInstance(type != null ? type : Object.class, list.size()));
    }
}
