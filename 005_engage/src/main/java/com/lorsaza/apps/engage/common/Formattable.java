package com.lorsaza.apps.engage.common;

import java.io.BufferedReader;
import java.io.PrintStream;

/**
 * An object that writes its values to a stream and reads them back, in the form of a Formatter.
 */
public interface Formattable {

    void toStream(PrintStream out, Formatter f);

    void fromStream(BufferedReader in, Formatter f) throws ImportExportException;
}
