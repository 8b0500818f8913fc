/*
 * Holds a token string and an extra string in one process-wide instance, so every caller of
 * getInstance reads and writes the same two values.
 */
package com.veldanix.pay.config;

public class ConfigStore {

    /**
     * Both fields stay null until their setters run.
     */
    private String token;
    private String extra;

    private ConfigStore() {}

    public static ConfigStore getInstance() {
        return InstanceHolder.instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    // Holder idiom: the instance is created on first access
    private static class InstanceHolder {
        static ConfigStore instance = new ConfigStore();
    }
}
