/*
 * Presents a filtered view of another chart data source that shows only the datasets whose
 * original indexes are held in an ascending array, so filtered position i maps to original index
 * _selectedDataSets[i]. Reads and writes on a filtered position are forwarded to the original at
 * the mapped index. Visibility changes rebuild that array and fire added or removed events, in
 * filtered positions, to this object's own listeners. A listener registered on the original keeps
 * the array in step when the original gains or loses datasets, shifting indexes so they still
 * point at the same datasets.
 */
package com.cisco.p3.apps.reporter.util;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;
import ilog.views.chart.event.IlvListenerList;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteredDataSource
        implements IlvDataSource
{
    /**
     * Wrapped source; dispose sets it to null, so no other method should be called after dispose.
     */
    private IlvDataSource _original;

    /**
     * Ascending, duplicate-free original indexes of the visible datasets. Visibility changes
     * replace it with a new array; the removal case that only shifts indexes edits it in place.
     */
    private int[] _selectedDataSets;

    /**
     * Listeners of this filtered view, kept apart from those registered on the original.
     */
    private IlvListenerList _listeners;

    /**
     * Kept so dispose can detach it from the original.
     */
    private DataSourceListener _originalListener;

    /** Create a FilteredDataSource for the given data source */
    public FilteredDataSource(IlvDataSource ds) {
        _original = ds;
        int count = _original.getDataSetCount();
        // Every dataset starts visible: for 3 datasets the array is {0,1,2}.
        _selectedDataSets = new int[count];
        for (int i=0; i<count; ++i) {
            _selectedDataSets[i] = i;
        }
        _listeners = new IlvListenerList();
        _originalListener = new OriginalListener();
        _original.addDataSourceListener(_originalListener);
    }

    /** Returns true if the dataset with the given index is visible */
    public boolean isDataSetVisible(int index) {
        // Linear scan over the visible indexes.
        for (int i=_selectedDataSets.length; --i>=0;) {
            if (_selectedDataSets[i] == index) {
                return true;
            }
        }
        return false;
    }

    /** Defines whether or not the dataset with the given index is visible */
    public void setDataSetVisible(int index, boolean state) {
        // When the state already matches, nothing changes and no event fires.
        if (state != isDataSetVisible(index)) {
            int previousCount = _selectedDataSets.length;
            // Captured before the array changes, so the event carries the datasets as they were.
            IlvDataSet oldDatasets[] = getDataSets();

            if (state) {
                int position;
                // Finds the first visible index not below index, which keeps the order ascending:
                // with {1,4,6} and index 3, position is 1 and the result is {1,3,4,6}.
                for (position=0; position < previousCount; ++position) {
                    if (_selectedDataSets[position] >= index) {
                        break;
                    }
                }
                int[] selectedDataSets = new int[previousCount+1];
                System.arraycopy(_selectedDataSets, 0,
                                 selectedDataSets, 0, position);
                selectedDataSets[position] = index;
                System.arraycopy(_selectedDataSets, position,
                                 selectedDataSets, position+1,
                                 previousCount-position);
                _selectedDataSets = selectedDataSets;
                // event type 0: datasets added
                fireDataSourceEvent(new DataSourceEvent(this,
                                                        0,
                                                        position, position,
                                                        oldDatasets));
            } else {
                int position;
                // The visibility check above guarantees a match here, so position stays inside the
                // array.
                for (position=0; position < previousCount; ++position) {
                    if (_selectedDataSets[position] == index) {
                        break;
                    }
                }
                // Copies the parts before and after position and drops one slot: removing 4 from
                // {1,3,4,6} gives {1,3,6}, reported as a removal at position 2.
                int[] selectedDataSets = new int[previousCount-1];
                System.arraycopy(_selectedDataSets, 0,
                                 selectedDataSets, 0, position);
                System.arraycopy(_selectedDataSets, position+1,
                                 selectedDataSets, position,
                                 previousCount-position-1);
                _selectedDataSets = selectedDataSets;
                // event type 1: datasets removed
                fireDataSourceEvent(new DataSourceEvent(this,
                                                        1,
                                                        position, position,
                                                        oldDatasets));
            }
        }
    }

    /** Returns the number of datasets in this data source */
    public int getDataSetCount() {
        // Counts visible datasets only, not all datasets of the original.
        return _selectedDataSets.length;
    }

    /** Returns the datasets contained in this data source */
    public IlvDataSet[] getDataSets() {
        int count = _selectedDataSets.length;
        IlvDataSet result[] = new IlvDataSet[count];
        for (int i=0; i<count; ++i) {
            result[i] = _original.getDataSet(_selectedDataSets[i]);
        }
        return result;
    }

    /** Returns an iterator in the datasets of this data source */
    public Iterator getDataSetIterator() {
        return new Iterator() {
            private int _index = 0;
            // The length is fixed when the iterator is made, so later visibility changes do not
            // alter how many elements it yields.
            private int _length = _selectedDataSets.length;

            public boolean hasNext() {
                return (_index < _length) ? true : false;
            }
            
            public Object next() {
                if (_index < _length) {
                    int currentIndex = _index++;
                    return _original.getDataSet(_selectedDataSets[currentIndex]);
                } else {
                    throw new NoSuchElementException();
                }
            }
            
            public void remove() {
                // Iteration is read-only; datasets are hidden through setDataSetVisible instead.
                throw new UnsupportedOperationException();
            }
        };
    }

    /** Returns a particular dataset */
    public IlvDataSet getDataSet(int index) {
        // index is a filtered position; a value outside 0..count-1 throws
        // ArrayIndexOutOfBoundsException.
        return _original.getDataSet(_selectedDataSets[index]);
    }

    /** Returns the index of a dataset */
    public int getDataSetIndex(IlvDataSet ds) {
        for (int i=0; i<_selectedDataSets.length; ++i) {
            // Compares by identity and returns the filtered position, or -1 when the dataset is
            // hidden or absent.
            if (ds == _original.getDataSet(_selectedDataSets[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Changes a dataset */
    public void setDataSet(int index, IlvDataSet newds) {
        if (newds != null) {
            // Replaces the dataset at the mapped original index, so only visible datasets can be
            // addressed this way.
            _original.setDataSet(_selectedDataSets[index], newds);
        } else {
            _original.setDataSet(_selectedDataSets[index], null);
        }
    }

    /** Replaces datasets of the current data source */
    public void setDataSets(IlvDataSet[] newds) {
        _original.setDataSets(newds);
        // Walks the original's count after the replacement and shows each index, so all datasets
        // end up visible; indexes already visible fire nothing.
        for (int i=0,count=_original.getDataSetCount(); i<count; ++i) {
            setDataSetVisible(i, true);
        }
    }

    /** Adds a new dataset in the current data source */
    public void addDataSet(int position, IlvDataSet ds) {
        // Inserts just after the original index of the visible dataset at position-1, or at
        // original index 0 for position 0: with visible {1,4}, position 2 inserts at original 5.
        // If the original reports the addition, the listener below marks the new dataset visible.
        _original.addDataSet((position > 0)
                             ? _selectedDataSets[position-1]+1 : 0, ds);
    }

    /** Adds a new dataset in the current data source */
    public void addDataSet(IlvDataSet ds) {
        // Appends to the original; whether it shows here depends on the event the original fires.
        _original.addDataSet(ds);
    }

    /** Returns true if this data source contains the given dataset */
    public boolean containsDataSet(IlvDataSet ds) {
        for (int i=_selectedDataSets.length; --i>=0;) {
            if (ds == _original.getDataSet(_selectedDataSets[i])) {
                return true;
            }
        }
        return false;
    }

    /** Adds a data source listener */
    public void addDataSourceListener(DataSourceListener listener) {
        _listeners.add(listener);
    }

    /** Removes a data source listener */
    public void removeDataSourceListener(DataSourceListener listener) {
        _listeners.remove(listener);
    }

    /** Fire a DataSourceEvent */
    private void fireDataSourceEvent(DataSourceEvent e) {
        Object list[]  = _listeners.getListenerList();
        // Delivers the event synchronously to each registered listener in turn.
        for (int i=0; i<list.length; ++i) {
            ((DataSourceListener)list[i]).dataSourceChanged(e);
        }
    }

    public void dispose() {
        // The null check makes a second dispose do nothing.
        if (_originalListener != null) {
            // Detaching stops the original from calling into this object's listener.
            _original.removeDataSourceListener(_originalListener);
            _original = null;
            _listeners = null;
            _originalListener = null;
        }
    }

    /**
     * Turns the original's added or removed events, given in original indexes, into updates of the
     * visible array and into events given in filtered positions.
     */
    class OriginalListener implements DataSourceListener {
        public void dataSourceChanged(DataSourceEvent e) {
            // event type 0: datasets added, 1: datasets removed
            if (e.getType() == 0) {
                int firstIdx = e.getFirstIdx();
                int lastIdx = e.getLastIdx();
                // An empty or reversed range is ignored.
                if (firstIdx <= lastIdx) {
                    // Fire an add event in order to inform the listeners.
                    IlvDataSet oldDatasets[] = getDataSets();
                    int previousCount = _selectedDataSets.length;
                    int position;
                    // position becomes the first visible entry at or after the insertion point.
                    for (position=0; position < previousCount; ++position) {
                        if (firstIdx <= _selectedDataSets[position])
                            break;
                    }
                    int toAdd = (lastIdx - firstIdx + 1);
                    int selectedDataSets[] =
                        new int[previousCount + toAdd];
                    // First the set of visible datasets before the inserted
                    // ones.
                    System.arraycopy(_selectedDataSets, 0,
                                     selectedDataSets, 0, position);
                    for (int k=0; k<toAdd; ++k) {
                        // Inserted datasets become visible: with {0,2,5} and originals 2..3 added,
                        // position is 1 and the result is {0,2,3,4,7}, reported as added at 1..2.
                        selectedDataSets[position + k] = firstIdx + k;
                    }
                    // Now the set of visible datasets after the inserted ones.
                    for (int k=position; k<previousCount; ++k) {
                        // Later entries shift up by the inserted count so they still refer to the
                        // same datasets.
                        selectedDataSets[k+toAdd] = _selectedDataSets[k] + toAdd;
                    }
                    _selectedDataSets = selectedDataSets;
                    fireDataSourceEvent(new DataSourceEvent(FilteredDataSource.this,
                                                            0,
                                                            position, position+toAdd-1,
                                                            oldDatasets));
                }
            } else if (e.getType() == 1) {
                int firstIdx = e.getFirstIdx();
                int lastIdx = e.getLastIdx();
                if (firstIdx <= lastIdx) {
                    IlvDataSet oldDatasets[] = getDataSets();
                    int nremoved = (lastIdx - firstIdx + 1);
                    int previousCount = _selectedDataSets.length;
                    // First find the index position of the removed dataset.
                    // position will contain the first index corresponding to 
                    // a visible dataset placed after lastIdx
                    int position;
                    // Stops at the first visible entry at or after firstIdx.
                    for (position=0; position < previousCount; ++position) {
                        if (firstIdx <= _selectedDataSets[position]) {
                            break;
                        }
                    }
                    int bposition = position;
                    // Advances past the visible entries inside the removed range; entries from
                    // bposition up to position are the ones to drop.
                    for (; position < previousCount; ++position) {
                        if (lastIdx < _selectedDataSets[position]) {
                            break;
                        }
                    }
                    // With {0,2,5,7} and originals 2..5 removed, bposition is 1, position is 3 and
                    // ntodo is 2; the result is {0,3}, reported as removed at 1..2.
                    int ntodo = (position - bposition);
                    if (ntodo > 0) {
                        // Now fire a remove event
                        int selectedDataSets[] =
                            new int[previousCount - ntodo];
                        // First, copy the data before the removed set.
                        System.arraycopy(_selectedDataSets, 0,
                                         selectedDataSets, 0, bposition);
                        // Now, copy the rest of the array.
                        for (int k=bposition+ntodo; k < previousCount; ++k) {
                            // Survivors after the range move down by the full removed count, which
                            // includes hidden datasets.
                            selectedDataSets[k-ntodo] =
                                _selectedDataSets[k] - nremoved;
                        }
                        _selectedDataSets = selectedDataSets;
                        fireDataSourceEvent(new DataSourceEvent(FilteredDataSource.this,
                                                                1,
                                                                bposition, bposition+ntodo-1,
                                                                oldDatasets));
                    } else {
                        // Change indexes of visible datasets
                        for (int k=bposition; k<previousCount; ++k) {
                            // No visible dataset was removed, so only later indexes shift and this
                            // view's listeners get no event.
                            _selectedDataSets[k] =
                                _selectedDataSets[k] - nremoved;
                        }
                    }
                }
            }
        }
    }
}
