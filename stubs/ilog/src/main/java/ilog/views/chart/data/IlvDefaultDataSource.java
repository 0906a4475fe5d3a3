/*
 * Stand-in for the commercial chart library (ilog.views.*): see IlvDataSet.
 */
package ilog.views.chart.data;

import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;
import ilog.views.chart.event.IlvListenerList;

import java.util.ArrayList;

/**
 * A data source that holds its data sets in a list.
 */
public class IlvDefaultDataSource implements IlvDataSource {

    private ArrayList<IlvDataSet> sets = new ArrayList<IlvDataSet>();

    private final IlvListenerList listeners = new IlvListenerList();

    public IlvDefaultDataSource() {
    }

    public IlvDefaultDataSource(IlvDataSet[] dataSets) {
        initDataSets(dataSets);
    }

    /** Replaces the sets without telling the listeners. */
    protected void initDataSets(IlvDataSet[] dataSets) {
        sets = new ArrayList<IlvDataSet>();
        for (IlvDataSet set : dataSets) {
            sets.add(set);
        }
    }

    public int getDataSetCount() {
        return sets.size();
    }

    public IlvDataSet[] getDataSets() {
        return sets.toArray(new IlvDataSet[sets.size()]);
    }

    public IlvDataSet getDataSet(int idx) {
        return sets.get(idx);
    }

    public void setDataSet(int idx, IlvDataSet set) {
        IlvDataSet[] old = getDataSets();
        sets.set(idx, set);
        fire(DataSourceEvent.DATASET_REMOVED, idx, old);
        fire(DataSourceEvent.DATASET_ADDED, idx, old);
    }

    public void setDataSets(IlvDataSet[] dataSets) {
        IlvDataSet[] old = getDataSets();
        initDataSets(dataSets);
        if (old.length > 0) {
            fireDataSourceEvent(new DataSourceEvent(this, DataSourceEvent.DATASET_REMOVED, 0, old.length - 1, old));
        }
        if (dataSets.length > 0) {
            fireDataSourceEvent(new DataSourceEvent(this, DataSourceEvent.DATASET_ADDED, 0, dataSets.length - 1, old));
        }
    }

    public void addDataSet(IlvDataSet set) {
        addDataSet(sets.size(), set);
    }

    public void addDataSet(int idx, IlvDataSet set) {
        IlvDataSet[] old = getDataSets();
        sets.add(idx, set);
        fire(DataSourceEvent.DATASET_ADDED, idx, old);
    }

    public void addDataSourceListener(DataSourceListener listener) {
        listeners.add(listener);
    }

    public void removeDataSourceListener(DataSourceListener listener) {
        listeners.remove(listener);
    }

    private void fire(int type, int idx, IlvDataSet[] old) {
        fireDataSourceEvent(new DataSourceEvent(this, type, idx, idx, old));
    }

    private void fireDataSourceEvent(DataSourceEvent event) {
        for (Object listener : listeners.getListenerList()) {
            ((DataSourceListener) listener).dataSourceChanged(event);
        }
    }
}
