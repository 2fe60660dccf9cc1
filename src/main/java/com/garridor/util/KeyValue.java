package com.garridor.util;

/**
 * One key=value line of an ini file.
 */
public class KeyValue {

    private String key;
    private String value;

    private KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Splits at the first '=' and trims both sides. A line without '=' is a key with an empty
     * value.
     */
    public static KeyValue create(String line) {
        int idx = line.indexOf('=');
        if (idx == -1)
            return new KeyValue(line.trim(), "");
        return new KeyValue(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
