package com.lorsaza.apps.engage.management;

import java.util.Vector;

/**
 * A table to export: its name, the version that wrote it, the column names and the rows (each a
 * Vector of cells).
 */
public class TableData {

    private String name;

    private String version;

    private int columnCount;

    private Vector columnIdentifiers = new Vector();

    private Vector rows = new Vector();

    public TableData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public Vector getColumnIdentifiers() {
        return columnIdentifiers;
    }

    public void setColumnIdentifiers(Vector columnIdentifiers) {
        this.columnIdentifiers = columnIdentifiers;
    }

    public Vector getRows() {
        return rows;
    }

    public void addRow(Vector row) {
        rows.add(row);
    }
}
