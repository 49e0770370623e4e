package com.app.server.task.strings;

public class TaskStringDecoder {
    public static String decode(String s) {
        return s;
    }
}
