/*
 * Checks DataSetUtils on small data sets built by the helper. sort orders sets by area, largest
 * first. revert gives a reversed source only for stacked rendering types; for any other type, or a
 * null chart, it hands back the very same source object.
 */
package com.cisco.p3.apps.reporter.views.report.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import org.junit.jupiter.api.Test;

/**
 * The order of the data sets: by popularity (the area under each one) and reversed for stacked charts.
 */
public class DataSetUtilsTest {

    /**
     * The points sit at x = 0, 10, 20 and so on, with the given y values, so each area is a sum of
     * trapezoids of width 10.
     */
    public static IlvDefaultDataSet set(String name, double... ys) {
        IlvDefaultDataSet set = new IlvDefaultDataSet(name, ys.length, true);
        for (int i = 0; i < ys.length; i++) {
            set.addData(10 * i, ys[i]);
        }
        return set;
    }

    @Test
    public void sortPutsTheLargestAreaFirst() {
        // areas over x = 0, 10, 20: flat 3 gives 60, the ramp 0..12 gives 120, the peak 0,20,0 gives 200
        IlvDataSet flat = set("flat", 3, 3, 3);
        IlvDataSet ramp = set("ramp", 0, 6, 12);
        IlvDataSet peak = set("peak", 0, 20, 0);
        IlvDataSet[] sets = { flat, ramp, peak };
        // The sort is done in place on the array passed in.
        DataSetUtils.sort(sets);
        assertArrayEquals(new IlvDataSet[] { peak, ramp, flat }, sets);
    }

    @Test
    public void sortTellsApartAreasLessThanOneApart() {
        // areas over x = 0, 10: 0.1 and 0.5
        IlvDataSet small = set("small", 0.01, 0.01);
        IlvDataSet large = set("large", 0.05, 0.05);
        IlvDataSet[] sets = { small, large };
        DataSetUtils.sort(sets);
        // The two areas differ by only 0.4, and the order must still follow it rather than treat
        // them as equal.
        assertArrayEquals(new IlvDataSet[] { large, small }, sets);
    }

    @Test
    public void onlyStackedChartsAreReverted() {
        IlvDataSet a = set("a", 1), b = set("b", 2), c = set("c", 3);
        IlvDataSource source = new IlvDefaultDataSource(new IlvDataSet[] { a, b, c });
        IlvChart chart = new IlvChart();
        chart.setRenderingType(5); // POLYLINE
        // Not stacked, so assertSame expects the same object back, not a copy.
        assertSame(source, DataSetUtils.revert(source, chart));
        chart.setRenderingType(4); // STACKED_AREA
        // Stacked types return a new source whose sets run in reverse order.
        assertArrayEquals(new IlvDataSet[] { c, b, a }, DataSetUtils.revert(source, chart).getDataSets());
        chart.setRenderingType(19); // STACKED100_AREA
        assertEquals(3, DataSetUtils.revert(source, chart).getDataSetCount());
        // A null chart is treated like a chart that is not stacked.
        assertSame(source, DataSetUtils.revert(source, null));
    }
}
