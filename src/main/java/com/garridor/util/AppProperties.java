package com.garridor.util;

import com.garridor.data.IObjectSource;

import java.io.InputStream;
import java.util.Properties;

/**
 * A simple and lightweight class to represent, store and retrieve
 * <b>string</b> properties in a shared name/value pair format that can be
 * serialized and reconstituted from other sources such as text files and
 * databases.
 *
 * Designed for simple, usually static, name/value definitions that need to be
 * placed in and retrieved from HEAP memory. The properties are backed by the
 * actual <b>Java Properties</b> class and therefore all of its functionality is
 * also available.
 *
 * <p>
 * Format: <i>name = value</i><br>
 * Example:webtier1.vip = 192.168.1.2
 * <p>
 *
 *
 */
public class AppProperties extends IObjectSource.AbstractObjectSource implements IObjectSource {

    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root rather than from
     * this class's package.
     */
    public static final String PROPERTY_FILE_PATH = "/" + "resources" + "/";
    private static final String DEFAULT_FILENAME = "properties.txt";
    private Properties properties;
    private String fileName;
    private String fullPath;
    /**
     * Loads "/resources/properties.txt" when the class is initialized.
     */
    public final static AppProperties INSTANCE = new AppProperties();

    public final static String APP_ROOT = "/";

    private AppProperties() {
        this(DEFAULT_FILENAME);
    }

    public AppProperties(String fileName) {
        this(PROPERTY_FILE_PATH, fileName);
    }

    /**
     * The constructor, wide open for extension. A non-empty path given must
     * end in a slash.
     *
     * @param propertyFilePath 	- the resource path of the property file
     * @param fileName - the property file
     */
    public AppProperties(String propertyFilePath, String fileName) {
        Argument.vNotNull(propertyFilePath);
        Argument.vNotEmpty(fileName);
        // Either slash kind is accepted because the path and file name are joined directly, e.g.
        // "/resources/" + "properties.txt". An empty path is allowed, and then the file name alone
        // is the resource name.
        if (propertyFilePath.length() > 0 && (!propertyFilePath.endsWith("/")) && (!propertyFilePath.endsWith("\\"))) {
            throw new IllegalArgumentException("Path must end in slash:" + propertyFilePath);
        }
        // loadProperties runs inside the constructor, so an override runs before the subclass's
        // own field initializers.
        properties = loadProperties(propertyFilePath, fileName);
    }

    /**
     * Grab the properties from the given file given path and file
     */
    protected Properties loadProperties(String propertiesPath, String fileName) {
        establishPath(propertiesPath, fileName);
        Properties props = new Properties();
        try {
            InputStream is = getClass().getResourceAsStream(fullPath);
            // A missing resource leaves the properties empty without any error. Load failures are
            // only printed, and construction still succeeds.
            if (is != null) {
                // Load only if the resource was found on the classpath
                try {
                    props.load(is);
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return props;
    }

    private void establishPath(String propertiesPath, String fileName) {
        // Both parts are trimmed before joining, so stray blanks in configuration do not break the
        // lookup.
        this.fileName = fileName.trim();
        this.fullPath = propertiesPath.trim() + this.fileName;
    }

    /**
     * @return the string property by the given name
     */
    public String getString(String name) {
        return properties.getProperty(name);
    }

    /**
     * @return the string property by the given name or the default value if not
     * found.
     */
    public String getString(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    /**
     * CAUTION: This is a HEAP memory cached object and the properties are not
     * automatically populated on a schedule. If you add a property remember
     * that over time you may have discrepancies within your distributed
     * environment.
     *
     * Wide open for extension if the other methods for loading the properties
     * are not good enough.
     */
    public void addProperty(String name, String value) {
        // Properties is a Hashtable, so a null name or value throws NullPointerException.
        properties.put(name, value);
    }

    public int size() {
        return properties.size();
    }

    public Properties getProperties() {
        // Clone the properties and return a new instance of the properties contents
        Properties clone = new Properties();
        // This is a shallow copy, so callers can change the result without touching the shared
        // properties.
        clone.putAll(properties);
        return clone;
    }
}
