package com.tencent.beacon.event;

/**
 * Settings the server's strategy sets: lite mode of the event module, and whether event names go
 * out encoded.
 */
public class ConfigCenter {
    private static final ConfigCenter instance = new ConfigCenter();
    public final Strategy strategy = new Strategy();
    private final ModuleConfig moduleConfig = new ModuleConfig();

    public static ConfigCenter getInstance() {
        return instance;
    }

    public ModuleConfig getModuleConfig() {
        return moduleConfig;
    }

    public static class ModuleConfig {
        private boolean liteMode;

        public boolean isLiteMode() { return liteMode; }
    }

    public static class Strategy {
        private boolean nameEncodeEnabled;

        public boolean isNameEncodeEnabled() { return nameEncodeEnabled; }
    }
}
