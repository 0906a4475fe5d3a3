package com.lorsaza.apps.engage.common;

public class ImportExportUtils {

    /**
     * A new formatter, as each one keeps the format of the file it reads.
     */
    public static Formatter getXmlFormatterInstance() {
        return new XmlFormatter();
    }
}
