/*
 * Parses a line-based key=value file into a tree of nodes: each key is split at the dots, every
 * part but the last names a child node and the last names a string attribute on it. Comments start
 * at '#', and lines not of key=value form are continuation lines appended to the previous value.
 * Lookups trim and lowercase names, matching how parse stores them.
 */
package com.garridor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads in files formatted like Tahoe's mir3-ui.cfg
 *
 */

public class FlatFileProperty extends PropertyBase {

    /**
     * A read failure is only logged, leaving an empty tree.
     */
    public FlatFileProperty(File file) {
        super();
        try {
            parse(file);
        } catch(IOException ex) {
            log.error("Unable to load " + file, ex);
        }
    }

    /**
     * For child properties.
     *
     */
    private FlatFileProperty() {
        super();
    }

    private void parse(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String currentKey=null;
        StringBuffer currentValue=null;

        // The key starts with a non-blank, non-'=' character and runs to the first '='; the rest
        // is the value. For "a.b = x", group 1 is "a.b " and group 2 is " x".
        Pattern linePattern = Pattern.compile("^([^\\s=][^=]*)=(.*)$");

        while(true) {
            String line = reader.readLine();

            if(line==null)
                break;

            // Strip comments
            int index = line.indexOf('#');
            // Cuts at the first '#', so a '#' inside a value also truncates it.
            if(index >= 0)
                line = line.substring(0, index);

            // Check for blank lines
            if(line.trim().length() < 1)
                continue;

            // Process it
            Matcher m = linePattern.matcher(line);
            // A matching line closes the previous key, so that value is stored before a new one
            // starts.
            if(m.matches()) {
                // New property
                if(currentKey!=null)
                    addData(currentKey, currentValue.toString());

                currentKey = m.group(1);
                currentValue = new StringBuffer(m.group(2));
            } else {
                // Continuation?
                if(currentValue==null) {
                    reader.close();
                    // A line indented with whitespace never matches, so such a line before any key
                    // fails the whole parse here.
                    throw new IOException("Malformed file: first line not matched: " + line);
                }
                // Continuation lines join with a newline; addData trims only the ends of the
                // value.
                currentValue.append('\n').append(line);
            }
        }

        reader.close();

        // Stores the last key, which no later line closed.
        if(currentKey!=null)
            addData(currentKey, currentValue.toString());
    }
    
    private void addData(String fullKey, String value) {
        String[] keys = fullKey.split("\\.");
        for(int i=0; i < keys.length; i++)
            keys[i] = keys[i].trim().toLowerCase();
        FlatFileProperty prop = this;
        for(int i=0; i < keys.length-1; i++) {
            // For "Services.Email.MailServer=smtp" this walks to child "services" then "email",
            // creating each if absent, and sets attribute "mailserver" to "smtp".
            prop = prop.getOrAddChild(keys[i]);
        }
        // A repeated key overwrites the earlier value.
        prop.setAttribute(keys[keys.length-1], value.trim());
    }

    private void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    private FlatFileProperty getOrAddChild(String key) {
        FlatFileProperty prop = (FlatFileProperty)children.get(key);
        if(prop==null) {
            prop = new FlatFileProperty();
            children.put(key, prop);
        }
        return prop;
    }

    /**
     * index is ignored; an absent child yields a BlankProperty instead of null.
     */
    public IProperty get(String label, int index) {
        FlatFileProperty prop = (FlatFileProperty) children.get(label.trim().toLowerCase());
        if(prop==null)
            return new IProperty.BlankProperty();
        return prop;
    }

    public boolean exists(String label) {
        return children.get(label.trim().toLowerCase()) != null;
    }

    public int countOf(String label) {
        // Children are keyed by label, so at most one matches.
        return (exists(label) ? 1 : 0);
    }

    public String getProperty(String name) {
        String prop = (String)attributes.get(name.trim().toLowerCase());
        if(prop!=null)
            return prop;
        return "";
    }

    public String getProperty(String name, String defaultValue) {
        String prop = (String)attributes.get(name.trim().toLowerCase());
        if(prop!=null)
            return prop;
        return defaultValue;
    }

    public boolean existsProperty(String name) {
        return attributes.get(name.trim().toLowerCase()) != null;
    }

    // This does nothing
    public void addChangeListener(String propertyName, IPropertyChangeListener changeListener) { }

    /**
     * Demo that parses a sample file and prints lookups and the node's contents.
     */
    public static void main(String[] args) throws Exception {
        FlatFileProperty prop = new FlatFileProperty(new File("/home/jdoe/sample-runtime/mir3-ui.cfg"));
        System.out.println("License: " + prop.get("services").getProperty("licenseFile"));
        System.out.println("MultiLine: " + prop.getProperty("MultiLine"));
        System.out.println("LastLine: " + prop.getProperty("LastLine"));
        System.out.println("After comment: " + prop.getProperty("AfterComment"));
        System.out.println("Mail Server: " + prop.get("Services").get("Email").getProperty("MailServer"));

        System.out.println("Children:");
        Iterator iter = prop.children.entrySet().iterator();
        while(iter.hasNext())
            System.out.println(iter.next());

        System.out.println("Attributes:");
        Iterator iter1 = prop.attributes.entrySet().iterator();
        while(iter1.hasNext())
            System.out.println(iter1.next());
    }
    
    private static final Log log = LogFactory.getLog(FlatFileProperty.class);

    private Map children = new HashMap();
    private Map attributes = new HashMap();
}
