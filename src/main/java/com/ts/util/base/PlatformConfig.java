/*
 * Eager singleton that keeps string settings in one HashMap: setMap adds entries to it, and
 * getData returns the given default for any key that is absent.
 */
package com.ts.util.base;

import java.util.HashMap;
import java.util.Map;

/**
 * The key-value settings read from the config files. Each file's map is merged in, so a later
 * file overrides the keys it repeats and keeps the others.
 */
public class PlatformConfig {
    private static final PlatformConfig instance = new PlatformConfig();
    private final Map<String, String> map = new HashMap<>();

    private PlatformConfig() {
    }

    public static PlatformConfig getInstance() {
        return instance;
    }

    public void setMap(Map<String, String> kvMap) {
        map.putAll(kvMap);
    }

    public String getData(String key, String def) {
        String value = map.get(key);
        // A key stored with a null value also gives the default, because get can't tell it apart
        // from a missing key.
        return value == null ? def : value;
    }
}
