package com.qihoo.jiagu.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** Splitting the name lists that the SDK name and option editors import. */
class ListUtilsTest {

    @Test
    void splitKeepsTheLastPieceAndDropsWholeDelimiters() {
        assertArrayEquals(new String[]{"a", "b", "c"}, ListUtils.splitByRegex("a,b,c", ","));
        assertArrayEquals(new String[]{"a", "b"}, ListUtils.splitByRegex("a::b", "::"));
        assertArrayEquals(new String[]{"a", "b"}, ListUtils.splitByRegex("a,b,", ","));
        assertArrayEquals(new String[]{"abc"}, ListUtils.splitByRegex("abc", ","));
    }
}
