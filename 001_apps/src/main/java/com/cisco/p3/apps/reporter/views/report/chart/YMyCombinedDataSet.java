package com.cisco.p3.apps.reporter.views.report.chart;

import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;

import java.util.ArrayList;

/**
 * This class implements an abstract data set that is composed of several data
 * sets.
 * 
 * @see IlvDataSet#getXData(int)
 * @see IlvDataSet#getYData(int)
 */
public abstract class YMyCombinedDataSet extends IlvAbstractDataSet {
	
	private static final long serialVersionUID = -1L;
	
	/**
	 * Order matters, because the first set supplies the X values, the labels and the point count.
	 */
	private ArrayList<IlvDataSet> mySets = new ArrayList<IlvDataSet>();
	
	/**
	 * When true, operator subclasses return 0 for every Y value.
	 */
	protected boolean isZeroed = false;

	protected YMyCombinedDataSet(String name) {
		setName(name);
	}
	
	/**
	 * Returns the data set of index <code>idx</code>, or null if the index is out of range.
	 *
	 * @param idx the index of the data subset
	 */
    protected IlvDataSet getDataSet(int idx) {
        if(idx<0 || idx>=mySets.size()) {
            return null;
        }

        return mySets.get(idx);
    }
	
	/**
	 * Returns the number of data sets included in this data set.
	 */
	public int getDataSetCount() {
		return mySets.size();
	}
	
	public void addDataSet(IlvDataSet set){
		mySets.add(set);
	}
	
	/**
	 * Returns the number of data points in this data set.
	 */
	@Override
	public int getDataCount() {
		// Requires at least one data set. The other sets are read at the same indexes, so each
		// needs at least this many points.
		return mySets.get(0).getDataCount();
	}
	
	/**
	 * Returns the label associated with a specific data, taken from the first data set.
	 *
	 * @param idx Index of the data
	 */
	@Override
	public String getDataLabel(int idx) {
	    if(getDataSetCount()>=1) {
	        return getDataSet(0).getDataLabel(idx);
	    }
	    else {
	        // With no data sets, the label comes from the base class.
	        return super.getDataLabel(idx);
	    }
	}
	
	public void removeDataSet(IlvDataSet dataSet){
		// Removes only the first equal entry. The rebuild below then drops any further equal
		// entries and all nulls, and replaces the list.
		mySets.remove(dataSet);
		ArrayList<IlvDataSet> tm = new ArrayList<IlvDataSet>();
		
		int size = mySets.size();
		for (int i = 0; i< size; i++){
			IlvDataSet next = mySets.get(i);
			if (next != null && !dataSet.equals(next)){
				tm.add(next);
			}
		}
		mySets = tm;
	}
	
	public final boolean isZerod(){
		return isZeroed;
	}
	
	public final void setZerod(boolean zeroed){
		isZeroed = zeroed;
	}

}
