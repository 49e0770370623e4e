/*
 * True when the map is null or has no entries.
 */
package com.qihoo.jiagu.util;

import java.util.Map;

public class MapUtil {
    public static boolean isMapEmpty(Map<?, ?> map) {
        return (map == null || map.isEmpty()) ? true : false;
    }
}
