/*
 * Stand-in for the commercial chart library (ilog.views.*): see IlvDataSet.
 */
package ilog.views.chart.data;

import ilog.views.chart.event.DataSourceListener;

/**
 * An ordered list of data sets that tells its listeners when sets are added or removed.
 */
public interface IlvDataSource {

    int getDataSetCount();

    IlvDataSet[] getDataSets();

    IlvDataSet getDataSet(int idx);

    void setDataSet(int idx, IlvDataSet set);

    void setDataSets(IlvDataSet[] sets);

    void addDataSet(IlvDataSet set);

    void addDataSet(int idx, IlvDataSet set);

    void addDataSourceListener(DataSourceListener listener);

    void removeDataSourceListener(DataSourceListener listener);
}
