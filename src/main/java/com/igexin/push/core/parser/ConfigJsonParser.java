/*
 * Converts a ServerConfig to a JSON object that maps each key to its file name, and back again. A
 * ConfigFileEntry holds only a file name, so a round trip keeps every entry.
 */
package com.igexin.push.core.parser;

import com.igexin.push.core.bean.ConfigFileEntry;
import com.igexin.push.core.bean.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Server config to and from JSON: an object that maps each entry's key to its file name.
 */
public class ConfigJsonParser {
    private static final ConfigJsonParser sInstance = new ConfigJsonParser();

    public static ConfigJsonParser getInstance() {
        return sInstance;
    }

    public String toJson(ServerConfig config) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ConfigFileEntry> entry : config.getEntries().entrySet()) {
                json.put(entry.getKey(), entry.getValue().getFileName());
            }
        } catch (JSONException e) {
            // A put failure surfaces unchecked, so callers of toJson need no JSONException
            // handling.
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    public ServerConfig fromJson(JSONObject json) throws JSONException {
        ServerConfig config = new ServerConfig();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getString turns a non-string value into its text, so 5 is stored as the file name
            // "5".
            config.getEntries().put(key, new ConfigFileEntry(json.getString(key)));
        }
        return config;
    }
}
