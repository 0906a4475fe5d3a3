package com.lorsaza.apps.engage.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes an object as an XML element, one value a line, with the format it was written in:
 * <pre>
 * &lt;name format="365001"&gt;
 * &lt;value1&gt;text&lt;/value1&gt;
 * ...
 * &lt;/name&gt;
 * </pre>
 */
public class XmlFormatter implements Formatter {

    /**
     * The format that this formatter writes.
     */
    private static final float PQB_FORMAT = 365001.0F;

    private static final Pattern START_TAG = Pattern.compile("<(\\S+) format=\"(\\d+)\">");

    private float pqbFormat = PQB_FORMAT;

    public void format(PrintStream out, Formattable obj, String name) {
        out.println("<" + name + " format=\"" + (int) PQB_FORMAT + "\">");
        obj.toStream(out, this);
        out.println("</" + name + ">");
    }

    public void parse(BufferedReader in, Formattable obj, String name) throws ImportExportException {
        String line = readLine(in);
        Matcher m = START_TAG.matcher(line);
        if (!m.matches() || !m.group(1).equals(name)) {
            throw new ImportExportException("expected <" + name + " format=...>, found '" + line + "'");
        }
        pqbFormat = Float.parseFloat(m.group(2));
        obj.fromStream(in, this);
        line = readLine(in);
        if (!line.equals("</" + name + ">")) {
            throw new ImportExportException("expected </" + name + ">, found '" + line + "'");
        }
    }

    /**
     * In XML the elements themselves separate a child's values, so there is nothing to write.
     */
    public void writeChildSeparator(PrintStream out) {
    }

    public void readChildSeparator(BufferedReader in) {
    }

    public float getPqbFormat() {
        return pqbFormat;
    }

    /**
     * The next line, trimmed; the end of the stream is an error.
     */
    public static String readLine(BufferedReader in) throws ImportExportException {
        try {
            String line = in.readLine();
            if (line == null) {
                throw new ImportExportException("unexpected end of file");
            }
            return line.trim();
        } catch (IOException e) {
            throw new ImportExportException(e);
        }
    }
}
