package com.cisco.p3.apps.reporter.views.report.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cisco.p3.apps.reporter.db.CachedResultSet;
import com.cisco.p3.apps.reporter.look.data.DataSpec;
import com.cisco.p3.apps.reporter.look.data.Labels;
import com.cisco.p3.apps.reporter.look.data.LocatableProperty;
import com.cisco.p3.apps.reporter.look.data.Names;
import com.cisco.p3.apps.reporter.look.data.XVals;

import ilog.views.chart.data.IlvDataSet;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The data spec rules: which cells of a report's result become which points of which data sets of its chart.
 */
public class CRSDataSourceTest {

    /** A result with the given column labels and rows. */
    private static CachedResultSet result(final String[] labels, final Object[][] rows) {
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

    private static <P extends LocatableProperty> P at(P property, String location, int index) {
        property.setStringLocation(location);
        property.setIndex(index);
        return property;
    }

    private static DataSpec spec(Names names, XVals xVals, Labels labels) {
        DataSpec spec = new DataSpec();
        spec.setNames(names);
        spec.setXVals(xVals);
        spec.setLabels(labels);
        return spec;
    }

    public static String[] names(IlvDataSet[] sets) {
        String[] out = new String[sets.length];
        for (int i = 0; i < sets.length; i++) {
            out[i] = sets[i].getName();
        }
        return out;
    }

    private static double[] ys(IlvDataSet set) {
        double[] out = new double[set.getDataCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = set.getYData(i);
        }
        return out;
    }

    @Test
    public void namesAndXValuesInRowsMakeOneSetPerNameOverTheSharedXValues() {
        // one row a service and day, as the template "Volume per service" reads it; x values are dates
        Object[][] rows = { { "Web", new Date(1000), 10 }, { "Video", new Date(1000), 5 }, { "Web", new Date(2000), 12 },
                { "P2P", new Date(2000), 3.5 } };
        XVals days = at(new XVals(), "row", 1);
        days.setCoalesce(true);
        CRSDataSource source = new CRSDataSource(result(new String[] { "Service", "Day", "MB" }, rows),
                spec(at(new Names(), "row", 0), days, at(new Labels(), "disabled", 0)));

        // in the order the names first come, each over both days, 0 where a day has no row
        IlvDataSet[] sets = source.getDataSets();
        assertArrayEquals(new String[] { "Web", "Video", "P2P" }, names(sets));
        for (IlvDataSet set : sets) {
            assertEquals(1000, set.getXData(0));
            assertEquals(2000, set.getXData(1));
        }
        assertArrayEquals(new double[] { 10, 12 }, ys(sets[0]));
        assertArrayEquals(new double[] { 5, 0 }, ys(sets[1]));
        assertArrayEquals(new double[] { 0, 3.5 }, ys(sets[2]));
    }

    @Test
    public void namesFromTheHeaderMakeOneSetPerColumnLabelledFromARow() {
        // one row a subscriber, one column a direction, as the template "Subscriber usage" reads it
        Object[][] rows = { { "alice", 30.5, 4 }, { "bob", 20, 2L } };
        CRSDataSource source = new CRSDataSource(result(new String[] { "Subscriber", "Downstream MB", "Upstream MB" },
                rows), spec(at(new Names(), "header", 0), at(new XVals(), "disabled", 0), at(new Labels(), "row", 0)));

        IlvDataSet[] sets = source.getDataSets();
        assertArrayEquals(new String[] { "Downstream MB", "Upstream MB" }, names(sets));
        assertArrayEquals(new double[] { 30.5, 20 }, ys(sets[0]));
        assertArrayEquals(new double[] { 4, 2 }, ys(sets[1]));
        assertEquals("alice", sets[1].getDataLabel(0));
        assertEquals("bob", sets[1].getDataLabel(1));
    }

    @Test
    public void labelsComeFromTheirOwnColumnNotFromTheXValues() {
        // one row a subscriber and hour: the labels in the first column, the x values in the second
        Object[][] rows = { { "alice", 1, 30.5, 4 }, { "bob", 2, 20, 2 } };
        CRSDataSource source = new CRSDataSource(result(new String[] { "Subscriber", "Hour", "Downstream MB",
                "Upstream MB" }, rows), spec(at(new Names(), "header", 0), at(new XVals(), "row", 1),
                at(new Labels(), "row", 0)));

        IlvDataSet[] sets = source.getDataSets();
        assertArrayEquals(new String[] { "Downstream MB", "Upstream MB" }, names(sets));
        assertEquals(2, sets[0].getXData(1));
        assertEquals("alice", sets[0].getDataLabel(0));
        assertEquals("bob", sets[1].getDataLabel(1));
    }

    @Test
    public void namesInAColumnTakeTheirRowOutOfTheValues() {
        // the names in the first row, the x values in the first column
        Object[][] rows = { { "", "up", "down" }, { 1, 2, 3 }, { 2, 4, 6 } };
        CRSDataSource source = new CRSDataSource(result(new String[] { "x", "a", "b" }, rows),
                spec(at(new Names(), "column", 0), at(new XVals(), "row", 0), at(new Labels(), "disabled", 0)));

        IlvDataSet[] sets = source.getDataSets();
        assertArrayEquals(new String[] { "up", "down" }, names(sets));
        assertArrayEquals(new double[] { 2, 4 }, ys(sets[0]));
        assertEquals(2, sets[1].getXData(1));
        assertArrayEquals(new double[] { 3, 6 }, ys(sets[1]));

        // a constant name takes all the values into one set
        Names total = at(new Names(), "const", 0);
        total.setValue("all");
        sets = new CRSDataSource(result(new String[] { "x", "a", "b" }, new Object[][] { rows[1], rows[2] }),
                spec(total, at(new XVals(), "row", 0), at(new Labels(), "disabled", 0))).getDataSets();
        assertArrayEquals(new String[] { "all" }, names(sets));
        assertArrayEquals(new double[] { 2, 3, 4, 6 }, ys(sets[0]));
    }
}
