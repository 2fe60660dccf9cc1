package com.garridor.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *  A simple ini file reader following the following format:<br/>
 *  section [section_name] { sub_section { key=value }}<br/>
 *  Subsections are only expected to have key-value pairs.<br/>
 *  E.g.<br/>
 *  #Some comments<br/>
 *  ...<br/>
 *  [section1]<br/>
 *  {sub1}<br/>
 *  blah=17<br/>
 *  foo=34<br/>
 *  [section2]<br/>
 *  {section2sub}<br/>
 *  blahBlah=ok<br/>
 *  ...<br/>
 *
 */
public class IniFile {

    /**
     * The shared comparator orders sections and keys alphanumerically instead of in file order.
     * toString and save write them in that order.
     */
    private static final CompareUtil.AlphaNumericStringComparator<String> ALPHANUM_COMPARATOR = new CompareUtil.AlphaNumericStringComparator<String>();

    private Map<String, Object> root;
    private BufferedReader reader;
    private Map<String, Object> currentSection;
    private Map<String, Object> currentSubSection;
    private Map<Integer, String> errors;
    private int lineNo;

    /**
     * The whole file is parsed here using the platform default charset, and then closed.
     */
    public IniFile(String filename) throws IOException {
        this(new InputStreamReader(new FileInputStream(filename)));
        reader.close();
    }
    
    public IniFile(InputStreamReader reader) throws IOException{
    	root = new TreeMap<String, Object>(ALPHANUM_COMPARATOR);
        currentSection = null;
        currentSubSection = null;
        errors = new HashMap<Integer,String>();
        this.reader = new BufferedReader(reader);
        // Line numbers start at 1 and key the errors map. The counter advances after each
        // readLine.
        lineNo = 1;

        readData(this.reader);
    }

    protected void readData(BufferedReader reader) throws IOException{
        String line = reader.readLine();
        while (line != null){
            // Lines are trimmed first, so indented headers and comments are recognised. A '#' only
            // marks a comment at the start of a line.
            line = line.trim();

            if (line.length() > 0){
                switch(line.charAt(0)){
                    case '#':{/* ignore comment*/ break;}
                    case '[':
                    {
                        // Section.
                        String name = extractName(line);
                        TreeMap<String, Object> newMap = new TreeMap<String, Object>(ALPHANUM_COMPARATOR);
                        // A repeated section name replaces the earlier section entirely.
                        root.put(name, newMap);
                        currentSection = newMap;
                        // Reset so that keys after a new header go into this section, not into the
                        // previous sub-section.
                        currentSubSection = null;
                        break;
                    }
                    case '{':
                    {
                        // Sub-section.
                        String name = extractName(line);
                        TreeMap<String, Object> newMap = new TreeMap<String, Object>(ALPHANUM_COMPARATOR);
                        // A sub-section before the first section header is recorded as an error,
                        // as a key there is, and parsing continues.
                        if (currentSection == null){
                            error("Sub-section must be in a section:", line);
                            break;
                        }
                        currentSection.put(name, newMap);
                        currentSubSection = newMap;
                        break;
                    }
                    default:
                    {
                        // Key-value pair.
                        KeyValue kv = KeyValue.create(line);
                        // A key before the first section header is recorded as an error for that
                        // line and dropped, and parsing continues.
                        if (currentSection == null){
                            error("Key-Value pair must be in a section or sub-section:", line);
                            break;
                        }
                        // After a sub-section header, every key goes into that sub-section until
                        // the next section header. Section-level keys cannot follow a sub-section.
                        if (currentSubSection == null){
                            currentSection.put(kv.getKey(), kv.getValue());
                        } else{
                            currentSubSection.put(kv.getKey(), kv.getValue());
                        }
                    }
                }
            }

            line = reader.readLine();
            ++lineNo;
        }
    }

    /**
     * The number of entries in the root i.e. number of sections
     */
    public int count(){
        return root.size();
    }

    /**
     * Number of sub-section within a section.
     *
     * @param sectionName
     */
    public int count(String sectionName){
    	// Counts only map entries, meaning sub-sections. An unknown section gives 0.
    	Map<String, Object> items = (Map<String, Object>)root.get(sectionName);
        int cnt = 0;
        if(items != null){
            for(String item:items.keySet()){
                if(items.get(item) instanceof Map)
                    ++cnt;
            }
        }

        return cnt;
    }

    /**
     * Number of top level key-value items in a section.
     *
     * @param sectionName
     */
    public int countItems(String sectionName){
    	// Counts only non-map entries, meaning plain key-value pairs.
    	Map<String, Object> items = (Map<String, Object>)root.get(sectionName);
        int cnt = 0;
        if(items != null){
            for(String item:items.keySet()){
                if(!(items.get(item) instanceof Map))
                    ++cnt;
            }
        }

        return cnt;
    }

    /**
     * Number of items within the sub-section.
     *
     * @param sectionName
     * @param subSectionName
     */
    public int count(String sectionName, String subSectionName){
        Map<String, Object> section = (Map<String, Object>)root.get(sectionName);
        if(section == null)
            return 0;

        Map<String, Object> items = (Map<String, Object>)section.get(subSectionName);
        if(items != null && items instanceof Map)
            return items.size();
        return 0;
    }

    public String toString(){
        return print(root);
    }

    /**
     * depth 0 prints [name] and depth 1 prints {name}. The parser never builds a third map level,
     * so '?' is not reached. For example, section s1 with sub-section a holding k=v prints
     * "[s1]\n{a}\nk=v\n". A node's keys come before its sub-sections, because the reader puts
     * every key after a sub-section header into that sub-section.
     */
    private int depth = -1;
    private static final char[] LEFT_DELIM = {'[', '{', '?'};
    private static final char[] RIGHT_DELIM = {']', '}', '?'};

    private String print(Map<String, Object> node){
        ++depth;
        StringBuilder sb = new StringBuilder();
        StringBuilder subSections = new StringBuilder();
        for(String key:node.keySet()){
            Object item = node.get(key);

            if(item instanceof String)
                sb.append(key).append('=').append(item).append("\n");
            else{
                subSections.append(LEFT_DELIM[depth]).append(key).append(RIGHT_DELIM[depth]).append("\n");
                subSections.append(print((Map)item));
            }
        }

        --depth;

        return sb.append(subSections).toString();
    }

    /**
     * Returns the section names.
     */
    public List<String> getSectionNames(){
        return new ArrayList<String>(root.keySet());
    }

    /**
     * Returns the text between the opening character and the first matching closing delimiter,
     * ignoring anything after it. For example, "[net] x" gives "net". If the closing delimiter is
     * missing, an error is recorded and "" is returned, so the entry is stored under the empty
     * name.
     */
    private String extractName(String line){
        char end;
        switch(line.charAt(0)){
            case '[':{end = ']'; break;}
            case '{':{end = '}'; break;}
            default: {
                error("Expected [ or { ", line);
                return "";
            }
        }

        int idxEnd = line.indexOf(end);
        if(idxEnd == -1){
            error("Expected ending delimiter=" + end, line);
            return "";
        }
        return  line.substring(1, idxEnd);
    }

    public boolean exsists(String sectionName){
        return root.containsKey(sectionName);
    }

    /**
     * Removes the sections and all elements contained with them.
     *
     * @param sectionNames
     * @return the number of sections removed.
     */
    public int removeSections(String... sectionNames){
        // Only names that are present count. A name passed twice counts once.
        int i=0;
        for(String sectionName:sectionNames)
        	i += (root.remove(sectionName) == null ? 0 : 1);
        return i;
    }

    /**
     * Get value for the key.
     *
     * @param sectionName
     * @param keyName
     * @return null if the key is a sub-section.
     */
    public String get(String sectionName, String keyName) throws IllegalArgumentException{
        // Returns null when the section is missing or when the key names a sub-section. Returns ""
        // when the key is absent from an existing section, so "" does not always mean an empty
        // value.
        Argument.vNotNull(sectionName, keyName);

        Map<String, Object> section = (Map<String, Object>)root.get(sectionName);
        if(section == null){
            return null;
        }
        Object item = section.get(keyName);
        if(item == null)
            return "";
        if(!(item instanceof String))
            return null;
        return (String)item;
    }

    public String get(String sectionName, String subSectionName, String keyName) throws IllegalArgumentException{
        Argument.vNotNull(sectionName, subSectionName, keyName);

        Map<String, Object> section = (Map<String, Object>)root.get(sectionName);
        if(section == null){
            return null;
        }

        Object sub = section.get(subSectionName);
        if(sub instanceof Map){
            Object item = ((Map)sub).get(keyName);
            if(item == null)
                return "";
            return (String)item;
        }

        return null;
    }

    public boolean remove(String sectionName, String keyName){
        Argument.vNotNull(sectionName, keyName);

        Map<String, Object> section = (Map<String, Object>)root.get(sectionName);
        // containsKey runs first, so a null from remove means a null value had been stored.
        if(section != null && section.containsKey(keyName)){
            if(section.remove(keyName) == null)
                throw new IllegalStateException("Map failed");
            return true;
        } else{
            return false;
        }
    }

    public boolean remove(String sectionName, String subSectionName, String keyName){
        Argument.vNotNull(sectionName, subSectionName, keyName);

        Map<String, Object> section = (Map<String, Object>)root.get(sectionName);
        if(section == null){
            return false;
        }

        Object sub = section.get(subSectionName);
        if(sub instanceof Map){
        	Map<String, Object> subSect = (Map)sub;
            if(subSect.containsKey(keyName)){
                if(subSect.remove(keyName) == null)
                    throw new IllegalStateException("Map Failed!");
                return true;
            }
        }

        return false;
    }

    /**
     * Writes this IniFile to the specified file.
     * 
     * @param fileName
     * @throws IOException
     */
    public void save(String fileName) throws IOException{
        PrintWriter pr=null;
        try{
            // The target file is replaced. Closing again in finally has no further effect on a
            // writer that is already closed.
            pr = new PrintWriter(fileName);
            pr.write(toString());
            pr.close();
        }finally{
            if(pr != null)
                pr.close();
        }
    }

    private void error(String message, String line){
    	// Each line keeps one error, and a later error on the same line replaces it.
    	errors.put(lineNo, message + " : " + line);
    }

    private void error(String message){
    	errors.put(lineNo, message);
    }

    public Map<Integer, String> getErrors(){
        // Returns a copy sorted by line number, so callers cannot alter the recorded errors.
        return new TreeMap(errors);
    }

    /**
     * A utility to delete sections from an ini file
     */
    public static class StripSections {
        /**
         * 
         * @param args Filename section [,section]
         * @return the number of sections deleted
         */
        public static int main(String... args) throws IllegalArgumentException, IOException{
            // -1 signals a usage error and is distinct from any section count.
            if(args.length < 2){
                System.err.println("Usage StripSections filename section [,section]");
                return -1;
            }

            String[] sectNames = Arrays.copyOfRange(args, 1, args.length);
            IniFile sects;

            try{
                sects = new IniFile(args[0]);
            } catch(IOException e){
                throw new IllegalArgumentException(e);
            }

            int numStripped = sects.removeSections(sectNames);
            // The content was already read in the constructor. The original is moved aside before
            // save writes a new file at the same path.
            String bkFile = FileUtil.renameToBackup(args[0]);
            sects.save(args[0]);
            System.out.println(args[0] + " stripped.  Original is: " + bkFile);

            return numStripped;
        }
    }
}
