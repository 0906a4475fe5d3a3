package com.cisco.p3.apps.reporter.views.report.chart;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.util.EntityPooledColorManager;
import com.cisco.p3.apps.reporter.views.hierarchy.data.AbstractDataTreeModelNode;
import com.cisco.p3.apps.reporter.views.hierarchy.view.HRViewColorPool;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;

import java.awt.Color;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * The data set state for IlvChart;
 */
public class DataSetState implements ILabelProvider {

	// the same color for the same entity between all the charts in the app.
	private final EntityPooledColorManager colorManager = ReporterPlugin
			.getDefault().getEntityPooledColorManager();

	// the data sets that are belong to the appointed entity type.
	private HashMap<String, IlvDataSet> myDataSets = new HashMap<String, IlvDataSet>();

	// the data set states
	private HashMap<String, DataSetCfg> myDataSetsCfg = new HashMap<String, DataSetCfg>();

	// the original color of all data sets
	private HashMap<String, Color> myOriginalColors = new HashMap<String, Color>();

	// the data set state listeners
	private HashSet<ILabelProviderListener> myLabelProviderListeners = new HashSet<ILabelProviderListener>();

	// reference to this, used as the source of the label provider events
	private DataSetState mySelfRef = null;

	// the entity type of the data sets
	private String myEntityType = null;

	/**
	 * the Constructor.
	 * 
	 * @param dataSets
	 *            - the data sets that belong to the appointed entity type.
	 * @param dataSetsColors
	 *            - the predefined colors of the data sets.
	 * @param entityType
	 *            - the global entity type for all the data sets.
	 */
	public DataSetState(IlvDataSet[] dataSets,
			HashMap<String, Color> dataSetsColors, String entityType) {

		// Inside the anonymous Runnable in setColor, "this" means the Runnable, so this field
		// supplies the provider as the event source.
		mySelfRef = this;
		// The caller's map is kept, not copied. getColor adds new entries to it, so the caller
		// sees colors assigned later.
		myOriginalColors = dataSetsColors;

		// setting the entity type name
		myEntityType = entityType;

		// initing the data sets state and data sets maps.
		int max = dataSets.length;
		for (int i = 0; i < max; i++) {
			Color color = null;
			DataSetCfg myDataSetsStat = null;
			// A predefined color wins over a pooled one. Order and idx both start at the array
			// position.
			if (dataSetsColors.containsKey(dataSets[i].getName())) {
				myDataSetsStat = new DataSetCfg(true, dataSetsColors.get(dataSets[i].getName()),
						dataSets[i].getName(), i, i);
			} else {
				myDataSetsStat = new DataSetCfg(true, getColor(dataSets[i].getName()),
						dataSets[i].getName(), i, i);
			}
			// Names are the keys, so a repeated name replaces the earlier entry in both maps.
			myDataSetsCfg.put(dataSets[i].getName(), myDataSetsStat);
			myDataSets.put(dataSets[i].getName(), dataSets[i]);
		}

	}

	/**
	 * Getting all the names of the data sets sorted by order.
	 * 
	 * @return String[]
	 */
	public String[] getAllNamesByOrder() {
		// The name array is freshly built, so sorting it leaves the map untouched. Names without a
		// config compare as equal.
		String[] rtVal = getAllNames();
		Arrays.sort(rtVal, new Comparator<String>() {
			public int compare(String n1, String n2) {
				DataSetCfg ds1 = myDataSetsCfg.get(n1);
				DataSetCfg ds2 = myDataSetsCfg.get(n2);
				if (ds1 != null && ds2 != null) {
					return ds1.getMyOrder() - ds2.getMyOrder();
				}
				return 0;
			}
		});
		return rtVal;
	}

	/**
	 * Set the data sets states(color,order,idx).
	 * 
	 * @param aChart
	 *            - the chart that its data sets states to save.
	 */
	public void SetDataStata(IlvChart aChart,
			HashMap<String, Color> dataSetColors) {

		// initalize the data sets and the data set state maps
		myDataSets.clear();
		// Configs are kept, so color, order and visibility survive a reload. Only myDataSets is
		// rebuilt, and with no renderers it stays empty.
		IlvDataSource dataSource = aChart.getDataSource();

		List l = aChart.getRenderers();
		if (l.isEmpty())
			return;
		// Only the first renderer's styles are read. Style i is taken to belong to data set i.
		IlvChartRenderer renderer = (IlvChartRenderer) l.get(0);

		int max = dataSource.getDataSetCount();
		for (int i = 0; i < max; i++) {
			IlvDataSet ds = dataSource.getDataSet(i);
			Color color = null;
			boolean isVisible = isSortedAggr(ds.getName()) ? true : true;
			// checking the color
			if (myDataSetsCfg.containsKey(ds.getName())) {
				// A known name keeps its stored config; only the data set reference is refreshed.
				myDataSets.put(ds.getName(), ds);
			} else if (myOriginalColors.containsKey(ds.getName())) {
				DataSetCfg myDataSetsStat = new DataSetCfg(true, myOriginalColors
						.get(ds.getName()), ds.getName(), i, i);
				myDataSetsCfg.put(ds.getName(), myDataSetsStat);
				myDataSets.put(ds.getName(), ds);
			} else {
				// This is the last fallback: the renderer's fill color for this position.
				DataSetCfg myDataSetsStat = new DataSetCfg(true, renderer
						.getStyle(i).getFillColor(), ds.getName(), i, i);
				myDataSetsCfg.put(ds.getName(), myDataSetsStat);
				myDataSets.put(ds.getName(), ds);
			}
		}

		// sorting the existed data sets states
		DataSetCfg[] states = myDataSetsCfg.values().toArray(
				new DataSetCfg[0]);
		// Configs for names absent from the current source are sorted too, so orders are compacted
		// across all configs. For example, orders 0, 5, 7 become 0, 1, 2. Ties keep HashMap
		// iteration order, which is unspecified.
		Arrays.sort(states, new Comparator<DataSetCfg>() {
			public int compare(DataSetCfg s1, DataSetCfg s2) {
				return s1.getMyOrder() - s2.getMyOrder();
			}
		});

		// updating the orders
		for (int i = 0; i < states.length; i++) {
			states[i].setMyOrder(i);
			// The reset to -1 leaves configs whose data set is not present at -1.
			states[i].setMyIdx(-1);
		}

		// updating the idx
		IlvDataSet[] dataSets = getSortedDataSets();
		for (int i = 0; i < dataSets.length; i++) {
			DataSetCfg ds = myDataSetsCfg.get(dataSets[i].getName());
			if (ds != null) {
				ds.setMyIdx(i);
			}
		}
	}

	/**
	 * True only when the name starts with a digit; null or empty gives false.
	 */
	private boolean isSortedAggr(String aName) {
		if (aName == null || aName.length() < 1)
			return false;
		if (Character.isDigit(aName.charAt(0)))
			return true;
		return false;
	}

	/**
	 * Set the data sets.
	 * 
	 * @param dataSets
	 *            - the new data sets.
	 */
	public void SetDataStata(IlvDataSet[] dataSets) {

		// initalize the data sets and the data set state maps
		myDataSets.clear();
		// On null or empty input, myDataSets stays cleared while configs are kept.
		if (dataSets == null || dataSets.length == 0)
			return;
		for (int i = 0; i < dataSets.length; i++) {
			IlvDataSet ds = dataSets[i];
			Color color = null;

			// checking the color
			if (myDataSetsCfg.containsKey(ds.getName())) {
				myDataSets.put(ds.getName(), ds);
			} else {
				// getColor also records the color in myOriginalColors.
				color = getColor(ds.getName());
				DataSetCfg myDataSetsStat = new DataSetCfg(true, color, ds
						.getName(), i, i);
				myDataSetsCfg.put(ds.getName(), myDataSetsStat);
				myDataSets.put(ds.getName(), ds);
			}
		}

		// sorting the existed data sets states
		DataSetCfg[] states = myDataSetsCfg.values().toArray(
				new DataSetCfg[0]);
		Arrays.sort(states, new Comparator<DataSetCfg>() {
			public int compare(DataSetCfg s1, DataSetCfg s2) {
				return s1.getMyOrder() - s2.getMyOrder();
			}
		});

		// updating the orders
		for (int i = 0; i < states.length; i++) {
			states[i].setMyOrder(i);
			states[i].setMyIdx(-1);
		}

		// updating the idx
		dataSets = getSortedDataSets();
		for (int i = 0; i < dataSets.length; i++) {
			DataSetCfg ds = myDataSetsCfg.get(dataSets[i].getName());
			if (ds != null) {
				ds.setMyIdx(i);
			}
		}
	}

	/**
	 * Getting the data sets sorted by order.
	 * 
	 * @return IlvDataSet[] - the sorted order
	 */
	public IlvDataSet[] getSortedDataSets() {
		// Data sets without a config compare as equal, so their place is unspecified.
		IlvDataSet[] rtVal = myDataSets.values().toArray(new IlvDataSet[0]);
		Arrays.sort(rtVal, new Comparator<IlvDataSet>() {
			public int compare(IlvDataSet d1, IlvDataSet d2) {
				DataSetCfg ds1 = myDataSetsCfg.get(d1.getName());
				DataSetCfg ds2 = myDataSetsCfg.get(d2.getName());
				if (ds1 != null && ds2 != null) {
					return ds1.getMyOrder() - ds2.getMyOrder();
				}
				return 0;
			}
		});
		return rtVal;
	}

	/**
	 * Getting the color by data set name.
	 * 
	 * @param aName -
	 *            the name of the data set.
	 * 
	 * @return Color - the color of the data set. if not known yet, a color
	 *         is assigned and remembered.
	 */
	public Color getColor(String aName) {
		// Lookup order: config color, then a remembered or predefined color, then a newly derived
		// one.
		DataSetCfg ds = myDataSetsCfg.get(aName);
		if (ds != null) {
			return ds.getMyColor();
		}
		if (myOriginalColors.containsKey(aName)) {
			return myOriginalColors.get(aName);
		}
		Color rtColor = null;
		// Names holding both "Other " and "..." always get blue, and the color manager is not
		// asked.
		if (aName.contains("Other ") && aName.contains("...")) {
			rtColor = Color.BLUE;
		} else {
		// The manager's value is parsed as "r,g,b"; for example "12,34,56" gives Color(12, 34,
		// 56). A non-numeric part throws NumberFormatException, and a part outside 0..255 makes
		// Color throw IllegalArgumentException.
		String[] colorStr = ((String) colorManager.getColorForEntity(
				myEntityType, aName)).split(",");
		rtColor = new Color(Integer.parseInt(colorStr[0]), Integer
				.parseInt(colorStr[1]), Integer.parseInt(colorStr[2]));
		}
		// The color is remembered so later calls for this name return it without asking the
		// manager again.
		myOriginalColors.put(aName, rtColor);
		return rtColor;

	}

	/**
	 * Setting the idx of the appointed data set.
	 * @param aSet - aSet the data set to change its idx.
	 * @param aVal - the new idx.
	 */
	public void setIdx(IlvDataSet aSet, int aVal) {
		DataSetCfg ds = myDataSetsCfg.get(aSet.getName());
		if (ds != null) {
			ds.setMyIdx(aVal);
		}
	}

	/**
	 * Setting the order of the appointed data set.
	 * @param aSet - the data set to change its order.
	 * @param aVal - the new order - how much to decrease/increase the order of the data set.
	 */
	public void setOrder(IlvDataSet aSet, int aVal) {
		// aVal is a delta: order 3 with aVal -1 becomes 2. No renumbering happens, so orders may
		// coincide until the next SetDataStata.
		DataSetCfg ds = myDataSetsCfg.get(aSet.getName());
		if (ds == null)
			return;
		ds.setMyOrder(ds.getMyOrder() + aVal);
	}

	/**
	 * This returns the live map; changes made through it change this state.
	 */
	public final HashMap<String, DataSetCfg> getMyDataSetsCfg() {
		return myDataSetsCfg;
	}

	/**
	 * @return the data set with given a name
	 */
	public IlvDataSet getDataSet(String aDsName) {
		return myDataSets.get(aDsName);
	}

	/**
	 * @return the idx of dataset with given name
	 */
	public int getIdx(String aDsName) {
		DataSetCfg ds = myDataSetsCfg.get(aDsName);
		if (ds != null) {
			return ds.getMyIdx();
		}
		return -1;
	}

	/**
	 * @return all the data sets names
	 */
	public String[] getAllNames() {
		// Only data sets currently present, in no particular order.
		return myDataSets.keySet().toArray(new String[0]);
	}

	/**
	 * Check if the appointed data set is hidden.
	 * @param aDsName - the name of the appointed data set.
	 * 
	 * @return boolean - if hidden return true.
	 */
	public boolean isHidden(String aDsName) {
		DataSetCfg ds = myDataSetsCfg.get(aDsName);
		if (ds != null) {
			return !ds.isShowing();
		}
		// An unknown name counts as hidden here, while isShowing also returns true for it.
		return true;
	}

	/**
	 * Checks if the appointed data set is showed.
	 * @param aDsName - the name of the appointed data set.
	 */
	public boolean isShowing(String aDsName) {
		DataSetCfg ds = myDataSetsCfg.get(aDsName);
		if (ds != null) {
			return ds.isShowing();
		}
		return true;
	}

	/**
	 * Setting whether the appointed data set is showing.
	 */
	public void setIsShowing(String aDsName, boolean hidden) {
		// The boolean is stored directly as the showing flag, so true makes the data set show.
		DataSetCfg ds = myDataSetsCfg.get(aDsName);
		if (ds != null) {
			ds.setShowing(hidden);
		}
	}

	/**
	 * Forcing a new color of the appointed data set name.
	 */
	public void forceColor(String aDsName, Color aColor) {
		// Listeners are not notified, unlike setColor.
		DataSetCfg ds = myDataSetsCfg.get(aDsName);
		if (ds != null) {
			ds.setMyColor(aColor);
		}
	}

	/**
	 * Setting a new color of the appointed data set name and notifying the
	 * listeners.
	 */
	public void setColor(String aDsName, Color aColor) {
		DataSetCfg ds = myDataSetsCfg.get(aDsName);
		if (ds != null) {
			ds.setMyColor(aColor);
		}
		// Listeners are notified even for an unknown name. Each notification is queued on the
		// workbench display thread and runs later.
		for (final ILabelProviderListener l : myLabelProviderListeners) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					l.labelProviderChanged(new LabelProviderChangedEvent(
							mySelfRef));
				}
			});
		}
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		if (element instanceof AbstractDataTreeModelNode) {
			String aDsName = ((AbstractDataTreeModelNode) element).getName();
			// getColor may assign and remember a color for a node name not seen before.
			return HRViewColorPool.getInstance().getColorImage(getColor(aDsName));
		}
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if (element instanceof AbstractDataTreeModelNode) {
			return ((AbstractDataTreeModelNode) element).getName();
		}
		// Elements that are not tree nodes are labelled "?".
		return "?";
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
		myLabelProviderListeners.add(listener);
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// do nothing
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 *      java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// No property change ever requires relabelling.
		return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
		myLabelProviderListeners.remove(listener);

	}

	/**
	 * Static method for the use of the outer part of the program for getting all
	 * the colors of all the data sets in the chart;
	 * 
	 * @param chart - the chart to read the colors from.
	 * 
	 * @return the colors by data set name.
	 */
	public static HashMap<String, Color> getAllDataSetsColorByName(
			IlvChart chart) {
		// A null chart fails the assertion and throws.
		Assert.isNotNull(chart);
		IlvDataSource ds = chart.getDataSource();
		List l = chart.getRenderers();
		if (l.isEmpty())
			return new HashMap<String, Color>();
		IlvChartRenderer rend = (IlvChartRenderer) l.get(0);
		int max = ds.getDataSetCount();
		HashMap<String, Color> m = new HashMap<String, Color>();
		for (int i = 0; i < max; i++) {
			// Fill color when fill is on, otherwise stroke color, taken from the first renderer by
			// data set position.
			if (rend.getStyle(i).isFillOn()) {
				m.put(ds.getDataSet(i).getName(), rend.getStyle(i)
						.getFillColor());
			} else {
				m.put(ds.getDataSet(i).getName(), rend.getStyle(i)
						.getStrokeColor());
			}
		}
		return m;

	}

	/**
	 * Clearing the data set state store
	 */
	public void clear() {
		// myOriginalColors is kept, so colors already given to names are reused after clear.
		myDataSetsCfg.clear();
		myDataSets.clear();
	}
}
