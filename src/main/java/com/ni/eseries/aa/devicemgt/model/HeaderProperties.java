/*
 * Stores firmware header attributes in a Properties table, flattening lists, maps and integers
 * into single string values. The key suffix picks the encoding: keys ending in Map hold
 * comma-separated key|value pairs, keys ending in List hold comma-separated items, and keys ending
 * in Integer hold decimal text. getObject and putObject route on that suffix to getMap/putMap,
 * getList/putList or plain get/put. getFileSize reads fileManifest list entries and splits them on
 * pipes. Because commas separate items, no list item or map entry can contain one, and a map key
 * cannot contain a pipe.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * DESCRIPTION: <BR>
 * This is an extention to the Properties class that adds the convention of storing lists and maps within a single key.  This involves restricting more characters within
 * the value <P>
 * NOTES/ASSUMPTIONS: <BR>
 * We assume that the keys obey the conventions of a having the List or Map type as a suffix to keys that map the
 * value of that type. <P>
 * REFERENCE: <BR>
 * None.
 */
@ApiModel(description = "DESCRIPTION: <BR> This is an extention to the Properties class that adds the convention of storing lists and maps within a single key.  This involves restricting more characters within the value <P> NOTES/ASSUMPTIONS: <BR> We assume that the keys obey the conventions of a having the List or Map type as a suffix to keys that map the value of that type. <P> REFERENCE: <BR> None.")
public class HeaderProperties extends Properties {

    @ApiModelProperty(required = true, value = "")
    public static final String NVSRAM_SIGNATURE = "NVSRAM";

    @ApiModelProperty(required = true, value = "")
    public static final String FIRMWARE_SIGNATURE = "FIRMWARE";

    @ApiModelProperty(required = true, value = "")
    public static final String COMBINED_SIGNATURE = "COMBINED_CONTENT";

    @ApiModelProperty(required = true, value = "")
    public static final String VERSION = "version";

    @ApiModelProperty(required = true, value = "")
    public static final String TYPE = "type";

    @ApiModelProperty(required = true, value = "")
    public static final String CHECK_LIST = "checkList";

    @ApiModelProperty(required = true, value = "")
    public static final String VERSION_TAG = "versionTag";

    @ApiModelProperty(required = true, value = "")
    public static final String COMPATIBLE_BOARD_MAP = "compatibleBoardMap";

    @ApiModelProperty(required = true, value = "")
    public static final String COMPATIBLE_SUBMODEL_MAP = "compatibleSubmodelMap";

    @ApiModelProperty(required = true, value = "")
    public static final String COMPATIBLE_FIRMWARE_MAP = "compatibleFirmwareMap";

    @ApiModelProperty(required = true, value = "")
    public static final String MANAGEMENT_VERSION_LIST = "managementVersionList";

    @ApiModelProperty(required = true, value = "")
    public static final String DISPLAYABLE_ATTRIBUTE_LIST = "displayableAttributeList";

    @ApiModelProperty(required = true, value = "")
    public static final String NONDISPLAYABLE_ATTRIBUTE_LIST = "nonDisplayableAttributeList";

    @ApiModelProperty(required = true, value = "")
    public static final String DAC_STORE_LIMIT = "dacStoreLimit";

    @ApiModelProperty(required = true, value = "")
    public static final String FILE_MANIFEST = "fileManifest";

    @ApiModelProperty(required = true, value = "")
    private static final String LIST_KEY_SUFFIX = "List";

    @ApiModelProperty(required = true, value = "")
    private static final String MAP_KEY_SUFFIX = "Map";

    @ApiModelProperty(required = true, value = "")
    private static final String INTEGER_KEY_SUFFIX = "Integer";

    @ApiModelProperty(required = true, value = "")
    private static final String LIST_DELIMITER = ",";

    @ApiModelProperty(required = true, value = "")
    private static final String MAP_DELIMITER = "|";

    /**
     * Field positions within a six-field fileManifest entry split on '|': field 1 holds the
     * symbolic name and field 5 the size.
     */
    private static final int SYMBOLIC_NAME_INDX = 1;
    private static final int FILE_SIZE_INDX = 5;

    /**
     * Method to return the File Size out of the Bundle for this file.
     *
     * It looks at the filemanifest entry for the symblicName
     * @param manifestSymbolicName symbolic name of the manifest entry
     * @return the file size, or 0 if no matching entry exists
     */
    public long getFileSize(String manifestSymbolicName) {
        long size = 0;
        List<String> manifest = getList(HeaderProperties.FILE_MANIFEST);
        for (String manifestItem : manifest) {
            String[] elements = manifestItem.split("\\|");
            // Only entries with exactly six fields count, and the first match wins. For example
            // "a|fw|x|y|z|2048" looked up as "fw" gives 2048. Because split drops trailing empty
            // strings, an entry whose last field is empty has fewer than six elements and is
            // skipped.
            if (elements.length == 6 && elements[SYMBOLIC_NAME_INDX].equals(manifestSymbolicName)) {
                // Long.valueOf throws NumberFormatException if the size field is not a decimal
                // number.
                size = Long.valueOf(elements[FILE_SIZE_INDX]);
                break;
            }
        }
        return size;
    }

    /**
     * Splits the value on commas with StringTokenizer, which skips empty tokens, and trims each
     * item. For example "a, b,,c" gives [a, b, c]. A missing or empty property yields a new empty
     * mutable list.
     */
    public List getList(String key) {
        String value = getProperty(key);
        if ((value == null) || (value.length() < 1)) {
            return new ArrayList();
        }
        StringTokenizer tokenizer = new StringTokenizer(value, LIST_DELIMITER);
        List list = new ArrayList(tokenizer.countTokens());
        while (tokenizer.hasMoreTokens()) {
            list.add(tokenizer.nextToken().trim());
        }
        return list;
    }

    /**
     * Joins the items with commas and no spaces. Every item after the first is cast to String, so
     * a non-String there throws ClassCastException. An empty list stores an empty string, which
     * getList reads back as an empty list.
     */
    public void putList(String key, List list) {
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = list.iterator();
        if (iterator.hasNext()) {
            buffer.append(iterator.next());
            while (iterator.hasNext()) {
                buffer.append(LIST_DELIMITER);
                buffer.append(((String) iterator.next()).trim());
            }
        }
        put(key, buffer.toString());
    }

    /**
     * Reads the list, then splits each item at its first '|' into a trimmed key and value, keeping
     * stored order in a LinkedHashMap. For example "b1|A, b2|B" gives {b1=A, b2=B}. An item
     * without '|' makes indexOf return -1, so substring throws StringIndexOutOfBoundsException. A
     * repeated key keeps its last value.
     */
    public Map getMap(String key) {
        List list = getList(key);
        Map map = new LinkedHashMap(list.size());
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            String mapString = (String) iterator.next();
            Object mapKey = mapString.substring(0, (mapString.indexOf(MAP_DELIMITER))).trim();
            Object value = mapString.substring((mapString.indexOf(MAP_DELIMITER) + 1)).trim();
            map.put(mapKey, value);
        }
        return map;
    }

    /**
     * Encodes each entry as key|value and stores the entries through putList. Keys must be
     * Strings, values are turned into text by concatenation, and the given map's iteration order
     * becomes the stored order.
     */
    public void putMap(String key, Map map) {
        List list = new ArrayList();
        Iterator<Map.Entry> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            String mapKey = (String) entry.getKey();
            String mapEntry = mapKey + MAP_DELIMITER + entry.getValue();
            list.add(mapEntry);
        }
        putList(key, list);
    }

    /**
     * Checks the suffixes in the order Map, List, Integer. For an Integer key with no value,
     * Integer.parseInt(null) throws NumberFormatException. Any other key returns the raw string,
     * or null if the key is absent.
     */
    public Object getObject(String key) {
        Object object;
        if (key.endsWith(MAP_KEY_SUFFIX)) {
            object = getMap(key);
        } else if (key.endsWith(LIST_KEY_SUFFIX)) {
            object = getList(key);
        } else if (key.endsWith(INTEGER_KEY_SUFFIX)) {
            object = Integer.parseInt(getProperty(key));
        } else {
            object = getProperty(key);
        }
        return object;
    }

    /**
     * A suffixed key must come with its matching type, or IllegalArgumentException is thrown. An
     * unsuffixed key stores the object as is, and getProperty returns null for any non-String
     * value.
     */
    public void putObject(String key, Object value) throws IllegalArgumentException {
        if (key.endsWith(MAP_KEY_SUFFIX) && value instanceof Map) {
            putMap(key, (Map) value);
        } else if (key.endsWith(LIST_KEY_SUFFIX) && value instanceof List) {
            putList(key, (List) value);
        } else if (key.endsWith(INTEGER_KEY_SUFFIX) && value instanceof Integer) {
            // Stored as decimal text so that getObject can parse it back with Integer.parseInt.
            put(key, value.toString());
        } else if (key.endsWith(MAP_KEY_SUFFIX) || key.endsWith(LIST_KEY_SUFFIX) || key.endsWith(INTEGER_KEY_SUFFIX)) {
            throw new IllegalArgumentException("Cannot end key with Integer, Map or List without the appropriate object being assigned.");
        } else {
            put(key, value);
        }
    }
}
