/*
 * Holds one shared configuration, lazily loaded from "license.zip" on first getConfig; setConfig
 * can replace it at any time.
 */
package com.garridor.util;

/**
 * Single point for accessing the configuration
 *
 */
public abstract class LicenseConfig {

    private static volatile IProperty config;

    public static IProperty getConfig() throws Exception {
        if(config==null) {
            synchronized(LicenseConfig.class) {
                // Rechecked under the lock so only one thread loads.
                if(config==null) {
                    config = new LicenseFileProperty("license.zip");
                }
            }
        }
        return config;
    }

    public static void setConfig(IProperty config) {
        LicenseConfig.config = config;
    }

}
