package com.lorsaza.apps.engage.management;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Writes a table as comma separated values: a line with the table's name and version, a line of
 * column names, then the rows, each filled with empty cells up to the column count. A cell that
 * holds a comma, a quote or a line break is quoted.
 */
public class CSVFormatter {

    private OutputStream out;

    public CSVFormatter(OutputStream out) {
        this.out = out;
    }

    public void format(TableData table) throws IOException {
        Writer w = new OutputStreamWriter(out);
        Vector title = new Vector();
        title.add(table.getName());
        title.add(table.getVersion());
        writeRow(w, title, 0);
        writeRow(w, table.getColumnIdentifiers(), table.getColumnCount());
        for (Iterator iter = table.getRows().iterator(); iter.hasNext();) {
            writeRow(w, (List) iter.next(), table.getColumnCount());
        }
        w.flush();
    }

    private void writeRow(Writer w, List row, int columnCount) throws IOException {
        int cells = Math.max(row.size(), columnCount);
        for (int i = 0; i < cells; i++) {
            if (i > 0) {
                w.write(',');
            }
            Object cell = i < row.size() ? row.get(i) : null;
            w.write(cell == null ? "" : quote(cell.toString()));
        }
        w.write('\n');
    }

    private String quote(String cell) {
        if (cell.indexOf(',') < 0 && cell.indexOf('"') < 0 && cell.indexOf('\n') < 0 && cell.indexOf('\r') < 0) {
            return cell;
        }
        return '"' + cell.replace("\"", "\"\"") + '"';
    }
}
