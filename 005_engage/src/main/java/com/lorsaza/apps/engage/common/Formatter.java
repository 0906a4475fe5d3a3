package com.lorsaza.apps.engage.common;

import java.io.BufferedReader;
import java.io.PrintStream;

/**
 * A form in which Formattable objects are written and read.
 */
public interface Formatter {

    /**
     * Writes the object as the element of that name.
     */
    void format(PrintStream out, Formattable obj, String name);

    /**
     * Reads the element of that name into the object.
     */
    void parse(BufferedReader in, Formattable obj, String name) throws ImportExportException;

    void writeChildSeparator(PrintStream out);

    void readChildSeparator(BufferedReader in) throws ImportExportException;

    /**
     * The format of the file being read.
     */
    float getPqbFormat();
}
