/*
 * Checks how a report result is written as CSV, with toCSV reading only the four accessors that
 * the helper below overrides. With the flag true, every field, the header included, is quoted.
 * With false, only values holding a comma or quote are quoted. Each row ends in a bare newline.
 */
package com.cisco.p3.apps.reporter.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The CSV form of a report's result, as "View as CSV" and the command line's csv and qcsv write it.
 */
public class CachedResultSetTest {

    /**
     * Builds a result whose accessors hand back the given arrays themselves, so the rows must have
     * as many cells as there are labels.
     */
    static CachedResultSet resultSet(final String[] labels, final Object[][] rows) {
        return new CachedResultSet() {
            @Override
            public int getColumnCount() {
                return labels.length;
            }

            @Override
            public int getRowCount() {
                return rows.length;
            }

            @Override
            public String[] getColumnLabels() {
                return labels;
            }

            @Override
            public Object[][] getResults() {
                return rows;
            }
        };
    }

    @Test
    public void aNullCellIsWrittenEmptyAndTheRowsAfterItFollow() throws Exception {
        CachedResultSet result = resultSet(new String[] { "Service", "MB" }, new Object[][] { { "Web", null }, { "Video", 5 } });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null cell comes out as an empty quoted field, and the next row still follows.
        result.toCSV(out, true);
        assertEquals("\"Service\",\"MB\"\n\"Web\",\"\"\n\"Video\",\"5\"\n", out.toString());
    }

    @Test
    public void aCommaOrQuoteInAValueIsQuotedAsInRfc4180() throws Exception {
        CachedResultSet result = resultSet(new String[] { "Name", "Note" }, new Object[][] { { "Smith, J.", "say \"hi\"" } });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.toCSV(out, false);
        // Unquoted mode leaves the plain header bare but quotes the values, doubling each inner
        // quote, so say "hi" becomes "say ""hi""".
        assertEquals("Name,Note\n\"Smith, J.\",\"say \"\"hi\"\"\"\n", out.toString());
        // The stream is cleared so the second assertion sees only the quoted run.
        out.reset();
        result.toCSV(out, true);
        assertEquals("\"Name\",\"Note\"\n\"Smith, J.\",\"say \"\"hi\"\"\"\n", out.toString());
    }
}
