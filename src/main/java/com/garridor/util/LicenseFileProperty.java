package com.garridor.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The settings held in the XML entry of a zip file.
 */
public class LicenseFileProperty extends XMLProperty {

    public LicenseFileProperty(String zipFileName) throws IOException {
        super(readXmlEntry(zipFileName));
    }

    /**
     * The first entry whose name ends in ".xml", read whole so that the zip file can be closed.
     * Null when there is none.
     */
    private static InputStream readXmlEntry(String zipFileName) throws IOException {
        ZipFile zip = new ZipFile(zipFileName);
        try {
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().toLowerCase().endsWith(".xml")) {
                    InputStream is = zip.getInputStream(entry);
                    return new ByteArrayInputStream(is.readAllBytes());
                }
            }
            return null;
        } finally {
            zip.close();
        }
    }
}
