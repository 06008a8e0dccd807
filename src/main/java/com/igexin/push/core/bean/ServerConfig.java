package com.igexin.push.core.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The config the push server sends: its entries by key.
 */
public class ServerConfig {
    /**
     * A LinkedHashMap keeps entries in the order they were put.
     */
    private final Map<String, ConfigFileEntry> mEntries = new LinkedHashMap<String, ConfigFileEntry>();

    /**
     * This returns the live map, so changes through it change the config.
     */
    public Map<String, ConfigFileEntry> getEntries() {
        return mEntries;
    }
}
