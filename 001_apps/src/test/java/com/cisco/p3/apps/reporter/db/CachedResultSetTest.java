package com.cisco.p3.apps.reporter.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The CSV form of a report's result, as "View as CSV" and the command line's csv and qcsv write it.
 */
public class CachedResultSetTest {

    @Test
    public void aNullCellIsWrittenEmptyAndTheRowsAfterItFollow() throws Exception {
        final Object[][] rows = { { "Web", null }, { "Video", 5 } };
        CachedResultSet result = new CachedResultSet() {
            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public int getRowCount() {
                return rows.length;
            }

            @Override
            public String[] getColumnLabels() {
                return new String[] { "Service", "MB" };
            }

            @Override
            public Object[][] getResults() {
                return rows;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.toCSV(out, true);
        assertEquals("\"Service\",\"MB\"\n\"Web\",\"\"\n\"Video\",\"5\"\n", out.toString());
    }

    @Test
    public void aCommaOrQuoteInAValueIsQuotedAsInRfc4180() throws Exception {
        final Object[][] rows = { { "Smith, J.", "say \"hi\"" } };
        CachedResultSet result = new CachedResultSet() {
            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public int getRowCount() {
                return rows.length;
            }

            @Override
            public String[] getColumnLabels() {
                return new String[] { "Name", "Note" };
            }

            @Override
            public Object[][] getResults() {
                return rows;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.toCSV(out, false);
        assertEquals("Name,Note\n\"Smith, J.\",\"say \"\"hi\"\"\"\n", out.toString());
        out.reset();
        result.toCSV(out, true);
        assertEquals("\"Name\",\"Note\"\n\"Smith, J.\",\"say \"\"hi\"\"\"\n", out.toString());
    }
}
