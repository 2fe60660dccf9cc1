/*
 * Checks that the license configuration is read from the xml entry of license.zip in the working
 * directory, skipping other entries. The result is cached, so later calls return the same object
 * even after the zip is gone. setConfig(null) clears that cache, so each test starts with a fresh
 * load, and the After step deletes the zip and clears the cache again.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

public class LicenseConfigTest {

    private final File zip = new File("license.zip");

    @After
    public void removeZip() {
        zip.delete();
        LicenseConfig.setConfig(null);
    }

    @Test
    public void loadsConfigOnceFromXmlEntryOfLicenseZip() throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("readme.txt"));
        out.write("not settings".getBytes());
        out.putNextEntry(new ZipEntry("license.xml"));
        out.write("<license><Customer>Acme</Customer><Seats>25</Seats></license>".getBytes());
        out.close();

        LicenseConfig.setConfig(null);
        IProperty config = LicenseConfig.getConfig();
        assertEquals("Acme", config.getProperty("Customer"));
        assertEquals(25, config.getIntProperty("Seats"));
        zip.delete();
        // The zip has been deleted, yet the same object comes back, so no second read takes place.
        assertSame(config, LicenseConfig.getConfig());
    }

    @Test(expected = java.io.IOException.class)
    public void missingZipThrows() throws Exception {
        LicenseConfig.setConfig(null);
        // With the cache cleared and no zip present, loading fails with an IOException.
        LicenseConfig.getConfig();
    }
}
