package com.qihoo.jiagu.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class RuntimeInfo {
    public static final String rootDir = "";
    public static final String ROOT_DIR = "";
    public static final String APP_TITLE = "";
    public static final String VERSION = "";
    public static final String suffixedPath = "";
    public static final Map<String, String> SYSTEM_PROPERTIES = new LinkedHashMap<>();
}
