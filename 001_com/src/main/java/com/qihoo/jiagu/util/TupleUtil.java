/*
 * Returns the value of a JPA Tuple element whose alias matches, compared null-safe and read as
 * clazz; returns null when no alias matches.
 */
package com.qihoo.jiagu.util;

import jakarta.persistence.Tuple;
import jakarta.persistence.TupleElement;

public class TupleUtil {
    public static <T> T getTupleValue(Tuple tuple, String alias, Class<T> clazz) {
        for (TupleElement<?> element : tuple.getElements()) {
            String elementName = element.getAlias();
            if (StringUtils2.equalsNullSafe(elementName, alias)) {
                return tuple.get(alias, clazz);
            }
        }
        return null;
    }
}
