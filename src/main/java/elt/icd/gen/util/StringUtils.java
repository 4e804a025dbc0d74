/*
 * Reads an XML Schema boolean attribute; any other text, such as TRUE or yes, reads as false.
 */
package elt.icd.gen.util;

public class StringUtils {

    /**
     * Reads an XML Schema boolean: "true" and "1" are true; null, "false" and "0" are false.
     */
    public static boolean parseBoolean(String value) {
        return "true".equals(value) || "1".equals(value);
    }
}
