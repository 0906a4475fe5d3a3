/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;

import java.util.EventObject;

/**
 * Data sets first..last were added to or removed from a data source.
 */
public class DataSourceEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int DATASET_ADDED = 0;

    public static final int DATASET_REMOVED = 1;

    private final int type;

    private final int first;

    private final int last;

    public DataSourceEvent(IlvDataSource source, int type, int first, int last, IlvDataSet[] oldDataSets) {
        super(source);
        this.type = type;
        this.first = first;
        this.last = last;
    }

    public int getType() {
        return type;
    }

    public int getFirstIdx() {
        return first;
    }

    public int getLastIdx() {
        return last;
    }
}
