/*
 * Turns single values into one line each and back, the form the formattable objects use for their
 * children. Writing escapes the characters that would break the tag or the line, and reading
 * reverses the escaping. A value with line breaks or angle brackets therefore survives a round
 * trip that is read line by line.
 */
package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XmlFormatter;

import java.io.BufferedReader;
import java.io.PrintStream;

/**
 * Writes and reads the plain values of the policy objects, one a line as an XML element:
 * &lt;name&gt;value&lt;/name&gt;.
 */
public class BasicObject {

    public static void formatValue(PrintStream out, String value, String name) {
        out.println("<" + name + ">" + escape(value) + "</" + name + ">");
    }

    public static void formatValue(PrintStream out, boolean value, String name) {
        formatValue(out, String.valueOf(value), name);
    }

    public static void formatValue(PrintStream out, int value, String name) {
        formatValue(out, String.valueOf(value), name);
    }

    public static String parseStringValue(BufferedReader in, Formatter f, String name)
            throws ImportExportException {
        String line = XmlFormatter.readLine(in);
        String start = "<" + name + ">";
        String end = "</" + name + ">";
        // The length check keeps the start index of the value at or before its end index, so
        // substring cannot throw when the start and end tags would overlap.
        if (!line.startsWith(start) || !line.endsWith(end) || line.length() < start.length() + end.length()) {
            throw new ImportExportException("expected " + start + ", found '" + line + "'");
        }
        return unescape(line.substring(start.length(), line.length() - end.length()));
    }

    public static boolean parseBooleanValue(BufferedReader in, Formatter f, String name)
            throws ImportExportException {
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, a typo
        // included, reads as false and raises no error.
        return Boolean.valueOf(parseStringValue(in, f, name)).booleanValue();
    }

    public static int parseIntValue(BufferedReader in, Formatter f, String name)
            throws ImportExportException {
        // A value that is not a number is reported with the element's name instead of a bare
        // NumberFormatException.
        String value = parseStringValue(in, f, name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ImportExportException("expected a number in <" + name + ">, found '" + value + "'");
        }
    }

    /**
     * Line feeds and carriage returns become character references, so each value stays on the
     * single line that parseStringValue reads.
     */
    private static String escape(String value) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '\n': buf.append("&#10;"); break;
            case '\r': buf.append("&#13;"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * The ampersand is restored last. The value &lt; is written as &amp;lt;; restoring &amp; first
     * would turn it into &lt; and then into <.
     */
    private static String unescape(String value) {
        return value.replace("&#13;", "\r").replace("&#10;", "\n").replace("&gt;", ">").replace("&lt;", "<")
                .replace("&amp;", "&");
    }
}
