package com.lorsaza.management.smm.ssu;

/**
 * A line of a subscribers CSV file: its number in the file and its comma-separated fields,
 * trimmed.
 */
public class CSVLine {

    private int lineNumber;
    private String[] fields;

    public CSVLine(int lineNumber, String line) {
        this.lineNumber = lineNumber;
        fields = line.split(",", -1);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String[] getFields() {
        return fields;
    }
}
