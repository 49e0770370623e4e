package com.alveto.core.cert;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StringDecoder {
    public static String decode(Object s) {
        return (String) s;
    }

    public static String decodeString(Object s) {
        return (String) s;
    }

    public static String reverseXorChars(String s) {
        return s;
    }

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static boolean isValid(File file) {
        return file != null && file.isFile();
    }
}
