/*
 * Watches a local file through the URL-reloading property, judging change by the file's
 * last-modified time rather than by hashing its contents.
 */
package com.garridor.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class XMLFileProperty extends XMLURLProperty {
    public XMLFileProperty(String filename) {
        super(makeUrl(filename));
        this.filename = filename;
    }

    private static URL makeUrl(String filename) {
        try {
            return new File(filename).toURL();
        }
        catch (MalformedURLException ex) {
            throw new RuntimeException(ex);
        }
    }

    protected String getDigest() throws IOException {
        if (filename == null) {
            // The superclass constructor loads before filename is assigned, so the first check
            // lands here; this fixed text differs from the initial empty digest, so that first
            // load still runs.
            return "no_file_set_yet";
        }
        return String.valueOf(new File(filename).lastModified());
    }

    private String filename;
}
