package com.lorsaza.management.smm.ssu;

/**
 * A line of a subscribers CSV file: its comma-separated fields, trimmed.
 */
public class CSVLine {

    private String[] fields;

    public CSVLine(String line) {
        fields = line.split(",", -1);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
    }

    public String[] getFields() {
        return fields;
    }
}
