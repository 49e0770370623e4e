/*
 * Holds the entity-manager field shared by the loaders and default sync and mapRow methods, which
 * return 0 and null.
 */
package com.torsara.config.loader;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

public class BaseConfigLoader<T> {

    protected EntityManager entityManager2;

    protected int sync(EntityManager entityManager, String qidVersion) {
        return 0;
    }

    protected T mapRow(T configHonor, Tuple tuple) {
        return null;
    }

    // XOR-decodes from the last character backwards, alternating two masks
    public static String decodeText(Object obj) {
        String d = (String) obj;
        int length = d.length();
        char[] data = new char[length];
        int nextMask = 118;
        int lastMask = 16;
        // Masks alternate from the end: with length 3, index 2 uses 16, index 1 uses 118 and index
        // 0 uses 16.
        for (int i = length - 1; i >= 0; ) {
            data[i] = (char) (d.charAt(i) ^ lastMask);
            i--;
            if (i < 0) break;
            data[i] = (char) (d.charAt(i) ^ nextMask);
            i--;
        }
        return new String(data);
    }
}
