package com.alveto.core.cert;

import com.alveto.apk.exception.SignatureCheckException;
import com.alveto.core.util.IdKeys;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the signing profile and the module description of a package.
 */
public class JarEntryUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * App identifier and profile type of a signing profile.
     */
    public static IdKeys<String, String> loadKeys(String profile) throws SignatureCheckException {
        String ownerId = null;
        String type = "debug";
        if (profile != null) {
            try {
                JsonNode root = MAPPER.readTree(profile);
                type = root.path("type").asText("");
                JsonNode bundle = root.get("bundle-info");
                if (type.isEmpty() || bundle == null) {
                    throw new SignatureCheckException("profile has no type or bundle-info");
                }
                if (bundle.has("app-identifier")) {
                    ownerId = bundle.get("app-identifier").asText();
                }
            } catch (JsonProcessingException e) {
                throw new SignatureCheckException(e.getMessage());
            }
        }
        return IdKeys.of(ownerId, type);
    }

    /**
     * Native package names listed in module.json, each with its type.
     */
    public static Map<String, String> readEntries(JarFile jar) throws IOException {
        Map<String, String> types = new HashMap<>();
        JarEntry entry = jar.getJarEntry("module.json");
        if (entry == null) {
            return types;
        }
        try (InputStream in = jar.getInputStream(entry)) {
            for (JsonNode item : MAPPER.readTree(in).path("module").path("hnpPackages")) {
                types.put(item.path("package").asText(), item.path("type").asText());
            }
        }
        return types;
    }

    /**
     * File name of an entry path.
     */
    public static String normalize(String uri) {
        return uri.substring(uri.lastIndexOf('/') + 1);
    }
}
