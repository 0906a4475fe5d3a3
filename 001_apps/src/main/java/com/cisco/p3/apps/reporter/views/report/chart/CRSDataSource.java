package com.cisco.p3.apps.reporter.views.report.chart;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.CachedResultSet;
import com.cisco.p3.apps.reporter.look.data.DataSpec;
import com.cisco.p3.apps.reporter.look.data.LocatableProperty;
import com.cisco.p3.apps.reporter.look.data.XVals;

import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.comparators.ComparableComparator;
import org.apache.commons.collections.iterators.ArrayIterator;
import org.apache.commons.collections.iterators.CollatingIterator;
import org.apache.commons.collections.iterators.UniqueFilterIterator;
import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.runtime.Assert;

/**
 * Chart data source built from one cached result set. Each cell that no DataSpec mapping reads
 * from becomes one point, in the data set named by the DataSpec for that cell.
 */
public class CRSDataSource extends IlvDefaultDataSource {

	private static final long serialVersionUID = 3834593192636069175L;

	/**
	 * Data Model (results from SQL)
	 */
	private CachedResultSet crs;

	/**
	 * DataSet model.
	 */
	private DataSpec ds;

	/**
	 * Key: name of the data set
	 * Value: IlvDefaultDataSet
	 */
	private HashMap createdDataSets=new HashMap();

	/**
	 * The datasets handed to this source, in display order
	 */
	private IlvDefaultDataSet[] allDataSets;

	/**
	 * For retaining index/order of data sets
	 * Key: (String) name of data set
	 * Value: (Integer) index of data set
	 */
	private HashMap dataSetIndexes=new HashMap();

	/**
	 * @param lcr data that is to be plotted
	 * @param lds defines the mapping of the CRS to IlvDataSets
	 */
	public CRSDataSource(CachedResultSet lcr, DataSpec lds) {
		super();
		crs = lcr;
		ds = lds;

		// On null or empty input the constructor returns early, leaving no data sets and
		// allDataSets null.
		if (crs==null) {
			ReporterPlugin.logError("CRSDataSource::CRSDataSource - got null result set",null);
			return;
		}

		if (crs.getColumnCount()<1 || crs.getRowCount()<1) {
			ReporterPlugin.logError("CRSDataSource::CRSDataSource - got empty result set "+
					crs.getColumnCount()+"/"+crs.getRowCount(),null);
			return;
		}

		Object[][] results = crs.getResults();

		if (ds.getXVals().getLocation()==LocatableProperty.DISABLED &&
				ds.getNames().getLocation()==LocatableProperty.DISABLED) {
			ReporterPlugin.logError("CRSDataSource::CRSDataSource - found dataspec where ds names are disabled - aborting",null);
			return;
		}

		/**
		 * For convenience
		 */
		LocatableProperty names= ds.getNames();
		LocatableProperty xVals = ds.getXVals();
		LocatableProperty labels = ds.getLabels();
		LocatableProperty[] ordered= new LocatableProperty[] { names, xVals, labels };

		/**
		 * Iterate over every cell, skipping the rows (location COLUMN) and columns (location ROW)
		 * that the dataspec mapping reads from.
		 */
		for (int row=0; row<crs.getRowCount(); row++) {
			// is the current row free of dataspec mapping use?
			boolean okForThisRow=true;
			// A row is skipped when any enabled property reads from rows (location COLUMN) at this
			// index. For example, names kept in row 0 keep row 0 out of the plotted values.
			for (int i=0; i<ordered.length; i++) {
				if (ordered[i].enabled()) {
					if (ordered[i].getLocation()==LocatableProperty.COLUMN) {
						if (ordered[i].getIndex()==row) {
							okForThisRow=false;
							break;
						}
					}
				}
			}

			if (!okForThisRow) {
				continue;
			}

			for (int col=0; col<crs.getColumnCount(); col++) {
				// is the current column free of dataspec mapping use?
				boolean okForThisColumn=true;
				// The same rule applies to columns: any enabled property at location ROW with this
				// index removes the column.
				for (int i=0; i<ordered.length; i++) {
					if (ordered[i].enabled()) {
						if (ordered[i].getLocation()==LocatableProperty.ROW) {
							if (ordered[i].getIndex()==col) {
								okForThisColumn=false;
								break;
							}
						}
					}
				}

				if (!okForThisColumn) {
					continue;
				}

				// looks like this row/column is interesting to our DataSpec

				String dataSetName=null;
				// ROW takes the name from this row's cell, COLUMN from this column's cell, and HEADER
				// from the column label. CONST uses one fixed value, so all cells fall into a
				// single data set.
				if (names.getLocation()==LocatableProperty.ROW) {
					dataSetName=results[row][names.getIndex()].toString();
				} else if (names.getLocation()==LocatableProperty.COLUMN) {
					dataSetName=results[names.getIndex()][col].toString();
				} else if (names.getLocation()==LocatableProperty.HEADER) {
					dataSetName=crs.getColumnLabels()[col];
				} else if (names.getLocation()==LocatableProperty.CONST) {
					dataSetName=names.getValue();
				} else {
					ReporterPlugin.logError("CRSDataSource::CRSDataSource - bad location for dataset name - "+
							names.getStringLocation(),null);
					// An unknown name location does not abort; those cells collect in a data set
					// named "ERROR".
					dataSetName="ERROR";
				}

				// The first cell seen for a name creates its data set, and later cells with that
				// name append to it.
				IlvDefaultDataSet dataSet=findDataSetForName(dataSetName, xVals.enabled(), labels.enabled(), row, col);

				/**
				 * Get the optional x value
				 */

				double x_value = 0;
				if (xVals.enabled()) {
				  	if (xVals.getLocation()==LocatableProperty.HEADER) {
						x_value = objectToDouble(crs.getColumnLabels()[col]);
				  	}
				  	else {
				  		x_value = (xVals.getLocation()==LocatableProperty.ROW ? objectToDouble(results[row][xVals.getIndex()])
			  				: objectToDouble(results[xVals.getIndex()][col]));
				  	}
				}

				String myLabel=null;
				if (labels.enabled()) {
					if (labels.getLocation()==LocatableProperty.HEADER)
						myLabel=crs.getColumnLabels()[col];
					else if (labels.getLocation()==LocatableProperty.DATUM)
						myLabel=results[row][col].toString();
					else
						myLabel=(labels.getLocation()==LocatableProperty.ROW ? results[row][labels.getIndex()].toString()
								: results[labels.getIndex()][col].toString());
				}

				/**
				 * Put an object in the dataSet and thereby set everything up.
				 */
				if (labels.enabled()) {
					// Cells that cannot be read as numbers are plotted as 0.
					dataSet.addData(x_value,objectToDouble(results[row][col]),myLabel);
				} else {
					dataSet.addData(x_value,objectToDouble(results[row][col]));
				}

			}
		}

		/**
		 * I started with a map, which hashes, now need an array ordered by the index
		 * recorded when each dataset was created.
		 */
		Iterator iter=createdDataSets.values().iterator();
		// Every created data set has its batch ended before it is handed to the chart.
		while (iter.hasNext()) {
			IlvDefaultDataSet tmp= (IlvDefaultDataSet)iter.next();
			tmp.endBatch();
		}

		int size=createdDataSets.size();
		IlvDefaultDataSet[] ar=(IlvDefaultDataSet[])createdDataSets.values().toArray(new IlvDefaultDataSet[size]);
		// Sets are ordered by the row or column where each name was first seen. Names first met in
		// columns 3 and 1 come out in the order column 1, column 3.
		Arrays.sort(ar,new Comparator() {
			public int compare(Object o1, Object o2) {
				/**
				 * result==0 means objects are considered equal.
				 */
				IlvDefaultDataSet obj1=(IlvDefaultDataSet)o1;
				IlvDefaultDataSet obj2=(IlvDefaultDataSet)o2;

				Integer index1=(Integer)dataSetIndexes.get(obj1.getName());
				Integer index2=(Integer)dataSetIndexes.get(obj2.getName());
				return index1.intValue()-index2.intValue();
			}
		});

		// Coalescing returns fresh copies over the shared x values. Only the copies are kept, so
		// the originals' data are disposed.
		if (needToCoalesceAbscissas()) {
			IlvDefaultDataSet[] oldData = ar;
			ar = coalesceAbscissas(ar);
			for (int i=0;i<oldData.length;i++)
				oldData[i].getData().dispose();
		}
		
		this.initDataSets(ar);
		this.allDataSets = ar;

		return;
	}

	/**
	 * Returns the set already registered under name, or creates and registers a new one. Its index
	 * is the row when names come from a column (location ROW), otherwise the column; that index
	 * fixes display order.
	 */
	public IlvDefaultDataSet findDataSetForName(String name, 
			boolean useXValues, boolean useLabels, 
			int row, int column) {
		if (createdDataSets.containsKey(name)) {
			return (IlvDefaultDataSet)createdDataSets.get(name);
		}

		IlvDefaultDataSet retv=null;
		retv=new IlvDefaultDataSet(name,1, useXValues);

		createdDataSets.put(name, retv);

		if (useLabels) {
			// An empty label array turns on label storage for this set.
			retv.setDataLabels(new String[0]);
		}

		int index = 0;
		if (ds.getNames().getLocation()==LocatableProperty.ROW)
			index = row;
		else
			index = column;

		dataSetIndexes.put(name, new Integer(index));
		return retv;
	}

	/**
	 * Dates and Calendars become epoch milliseconds. Other non-numbers are parsed from toString,
	 * and text that does not parse logs an error and yields 0.
	 */
	private double objectToDouble(Object o) {
		/*
		 * Buckle up. Most of this is type checks.
		 * Only true parsing errors are trapped; they yield 0.
		 */
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		else if (o instanceof java.util.Date)
			return ((java.util.Date) o).getTime();
		else if (o instanceof java.util.Calendar)
			return ((java.util.Calendar) o).getTimeInMillis();
		else {
			try {
				double retv = Double.parseDouble(o.toString());
				return retv;
			} catch (NumberFormatException nfe) {
				ReporterPlugin.logError("CRSDataSource::objectToDouble - can't parse double "+o,nfe);
				return 0;
			}
		}
	}

	private boolean needToCoalesceAbscissas() {
		// Coalescing applies only when x values are enabled and the XVals spec requests it.
		if (this.ds.getXVals().enabled() && ((XVals)this.ds.getXVals()).isCoalesce()) {
			return true;
		} 
		return false;
	}


	/**
	 * Scans each of the specified datasets and merges in all the specified X values across all datasets.
	 * Returns an array of new equal size with possible additional values.
	 */
	private IlvDefaultDataSet[] coalesceAbscissas(IlvDefaultDataSet[] dataSets) {
		final int length = dataSets.length;
		for (int i=0;i<length;i++) {
			// The merge below depends on every set having x values in ascending order.
			Assert.isTrue(dataSets[i].isUsingXValues(),"X values not available for "+dataSets[i].getName());
			Assert.isTrue(dataSets[i].isXValuesSorted(),"X values not sorted for "+dataSets[i].getName());
		}

		// The per-set sorted sequences are merged into one sorted stream, and repeats are dropped.
		// For example, {1,3} and {2,3} give {1,2,3}.
		CollatingIterator ci = new CollatingIterator(ComparableComparator.getInstance());

		for (int i=0; i < length; i++) {
			int count = dataSets[i].getDataCount();
			Double[] xValues = new Double[count];
			for (int j=0; j < count; j++) {
				xValues[j] = new Double(dataSets[i].getXData(j));
			}

			ci.addIterator(new ArrayIterator(xValues));
		}


		/*
		 * This iterator filters out duplicates. There will only be a single X value in the array list.
		 */
		UniqueFilterIterator ufi = new UniqueFilterIterator(ci);

		/*
		 * Convert the result back to a primitive array.
		 */
		double[] uniqueXValues = ArrayUtils.toPrimitive((Double[]) IteratorUtils.toArray(ufi,Double.class));

		IlvDefaultDataSet[] retv = new IlvDefaultDataSet[length]; 

		for (int i=0;i<length;i++) {
			retv[i] = new IlvDefaultDataSet(dataSets[i].getName(),uniqueXValues.length,true);
			retv[i].setDataLabels(new String[0]); // enable data labels
			retv[i].startBatch();

			int lastCount = dataSets[i].getDataCount();
			int lastIndex = 0;
			for (int j=0;j<uniqueXValues.length;j++) {
				// The set's sorted x values are walked in step with the merged list. An x the set
				// lacks gets y 0 and no label.
				if (lastIndex < lastCount && uniqueXValues[j] == dataSets[i].getXData(lastIndex)) {
					retv[i].addData(uniqueXValues[j],dataSets[i].getYData(lastIndex),dataSets[i].getDataLabel(lastIndex));
					lastIndex++;
				} else {
					retv[i].addData(uniqueXValues[j],0,null);
				}
			}

			retv[i].endBatch();
		}

		return retv;
	}
	
	/**
	 * Swaps the chart's sets at src and dst through setDataSet; allDataSets follows the new
	 * order.
	 */
	public void swapDatasetPosition(int src, int dst) {
		
		IlvDefaultDataSet[] copy = new IlvDefaultDataSet[this.allDataSets.length];
		System.arraycopy(this.allDataSets, 0, copy, 0, this.allDataSets.length);
		IlvDefaultDataSet dsSrc = this.allDataSets[src];
		
		this.setDataSet(src, this.allDataSets[dst]);
		this.setDataSet(dst, dsSrc);		
		this.allDataSets[src] = this.allDataSets[dst];
		this.allDataSets[dst] = dsSrc;
	}
}
