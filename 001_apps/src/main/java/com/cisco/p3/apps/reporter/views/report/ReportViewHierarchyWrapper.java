/*
 * Keeps one data tree per HierarchyTreeType for a report view, tracks which tree is active, and
 * holds a DataSetState per tree with data set colors, order and indices. addTree registers or
 * replaces a tree, carrying check and group flags over when the new tree compares equal to the old
 * one. restoreDataSet then creates missing states or refreshes existing ones. The chart helpers
 * act on the active tree's state, and several of them dereference it without a check, so that
 * state must exist first. User-chosen colors are stored separately and applied to every state,
 * including states created later.
 */
package com.cisco.p3.apps.reporter.views.report;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.views.hierarchy.data.AbstractDataTreeModelNode;
import com.cisco.p3.apps.reporter.views.hierarchy.view.HierarchyTreeType;
import com.cisco.p3.apps.reporter.views.report.chart.DataSetCfg;
import com.cisco.p3.apps.reporter.views.report.chart.DataSetState;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.views.properties.IPropertySource;

public class ReportViewHierarchyWrapper
{
	private ReportView myReportView = null;
	/**
	 * Registered trees by type; the first tree added becomes the active one.
	 */
	private HashMap<HierarchyTreeType, AbstractDataTreeModelNode> myTrees = new HashMap<HierarchyTreeType, AbstractDataTreeModelNode>();
	/**
	 * One state per tree type, created by restoreDataSet and emptied, not removed, when a tree is
	 * replaced by a different one.
	 */
	private HashMap<HierarchyTreeType, DataSetState> myDataSetStateHash = new HashMap<HierarchyTreeType, DataSetState>();
	private HierarchyTreeType myCurrentTree = null;
	/**
	 * User colors by data set name, reapplied to each newly created state.
	 */
	private HashMap<String, Color> myUserSetColors = new HashMap<String, Color>();
	/**
	 * Cleared by setNoTree and set again by addTree. While false, getCurrentRoot returns null and
	 * updateViewedData does nothing.
	 */
	private boolean isTreeAvilable = true;

	public ReportViewHierarchyWrapper(ReportView view)
	{
		myReportView = view;
	}

	/**
	 * An unknown type is logged and leaves the active tree unchanged.
	 */
	public void setActiveTree(HierarchyTreeType treeType)
	{
		if (myTrees.containsKey(treeType))
		{
			myCurrentTree = treeType;
		}
		else
		{
			ReporterPlugin
					.logError(
							"ReportViewHierarchyWrapper::setActiveTree - no such type exists in view:"
									+ treeType, null);
		}

	}

	public final HierarchyTreeType getCurrentType()
	{
		return myCurrentTree;
	}

	public HierarchyTreeType[] getAvilableTypes()
	{
		HierarchyTreeType[] ret = myTrees.keySet().toArray(
				new HierarchyTreeType[myTrees.keySet().size()]);
		if (ret == null)
		{
			return new HierarchyTreeType[0];
		}
		return ret;
	}

	public void addTree(HierarchyTreeType treeType, AbstractDataTreeModelNode root)
	{

		// Checked before the put, so only the first tree added becomes current automatically;
		// later trees need setActiveTree.
		if (myTrees.size() == 0)
		{
			myCurrentTree = treeType;
		}

		if (myTrees.containsKey(treeType))
		{
			// An equal replacement inherits the old tree's check and group flags. A changed tree
			// keeps its state object, but that object is emptied.
			if (root.compare(myTrees.get(treeType)))
			{
				copyState(myTrees.get(treeType), root);
			} // if the tree type exists, but it was updated
			else if (myDataSetStateHash.containsKey(treeType))
			{
				myDataSetStateHash.get(treeType).clear();// we clear it, but we
															// won't delete it
			}
		}

		isTreeAvilable = true;
		myTrees.put(treeType, root);
	}

	/**
	 * Walks both trees in parallel by child position. At every level the target must have at least
	 * as many children as the source, because the target array is indexed using the source's
	 * length.
	 */
	private void copyState(AbstractDataTreeModelNode source, AbstractDataTreeModelNode target)
	{
		target.setChecked(source.isChecked());
		target.setGrouped(source.isGrouped());

		AbstractDataTreeModelNode[] srcSons = source.getAllSons();
		AbstractDataTreeModelNode[] trgSons = target.getAllSons();
		int length = srcSons.length;
		for (int i = 0; i < length; i++)
		{
			copyState(srcSons[i], trgSons[i]);
		}
	}

	/**
	 * The active tree's DataSetState also serves as its label provider, and is null until
	 * restoreDataSet has run for that type.
	 */
	public ILabelProvider getLabelProvider()
	{
		return myDataSetStateHash.get(myCurrentTree);
	}

	public AbstractDataTreeModelNode getCurrentRoot()
	{
		if (isTreeAvilable)
		{
			return myTrees.get(myCurrentTree);
		}
		return null;
	}

	/**
	 * A new state is seeded from the tree's data sets, the given color map and the template's data
	 * set entity, and then the user colors are forced on top. An existing state is refreshed
	 * against the chart instead.
	 */
	public void restoreDataSet(IlvChart chart, HashMap<String, Color> map)
	{
		for (HierarchyTreeType type : myTrees.keySet())
		{
			if (!myDataSetStateHash.containsKey(type))
			{
				IlvDataSet[] dataSets = myTrees.get(type).getData();
				DataSetState state = new DataSetState(dataSets, map, myReportView.getInstance()
						.getTemplate().getDatasetsEntity());
				myDataSetStateHash.put(type, state);
				// forcing user color even if not updated
				for (String key : myUserSetColors.keySet())
				{
					state.forceColor(key, myUserSetColors.get(key));
				}
			}
			else
			{
				myDataSetStateHash.get(type).SetDataStata(chart, map);
			}
		}
	}

	/**
	 * Rebuilds the chart's data source in the state's stored name order and records each set's new
	 * position as its index; for example, order [b, a] puts b at 0 and a at 1.
	 */
	protected void reorderChart(IlvChart chart)
	{ 
		DataSetState state = getDataSetState();
		if (state == null){
			
			return;
		}
		String[] order = state.getAllNamesByOrder();
		IlvDefaultDataSource source = new IlvDefaultDataSource();
		IlvDataSet dataSet;
		for (int i = 0; i < order.length; i++)
		{
			dataSet = state.getDataSet(order[i]);
			source.setDataSet(i, dataSet);
			state.setIdx(dataSet, i);
		}
		chart.setDataSource(source);
	}

	/**
	 * Not safe function, adds colors for every chart renderer dataSet
	 * regardless of the length of dataset names.
	 * 
	 * @param chart
	 */
	protected void fixColor(IlvChart chart)
	{	
		// the chart may not be initialized yet
		if(chart == null)
		{
			return;
		}
		// Only the first renderer's styles are rewritten, and style i is paired with data set i of
		// the chart's data source.
		List render = chart.getRenderers();
		if (render.size() == 0)
		{
			return;
		}
		IlvChartRenderer cr = (IlvChartRenderer) render.get(0);
		IlvStyle[] stType = cr.getStyles();
		boolean draw;
		for (int i = 0; i < stType.length; i++)
		{
			IlvDataSet dataSet = chart.getDataSource().getDataSet(i);

			// A filled style keeps its stroke color and takes the state color as fill, while an
			// unfilled style uses the state color for both. The fill flag read here is then set
			// back on the new style.
			draw = cr.getStyle(i).isFillOn();
			if (cr.getStyle(i).isFillOn())
			{
				stType[i] = new IlvStyle(stType[i].getStrokeColor(), getDataSetState().getColor(
						dataSet.getName()));
			}
			else
			{
				stType[i] = new IlvStyle(getDataSetState().getColor(dataSet.getName()), getDataSetState()
						.getColor(dataSet.getName()));
			}
			stType[i].setFillOn(draw);
		}
		cr.setStyles(stType);
	}

	private DataSetState getDataSetState()
	{
		return myDataSetStateHash.get(myCurrentTree);
	}

	protected IlvDataSet getDataSet(String key)
	{
		return getDataSetState().getDataSet(key);
	}

	protected HashMap<String, DataSetCfg> getMyDataSetsCfg()
	{
		DataSetState state = getDataSetState();
		if (state != null)
		{
			return state.getMyDataSetsCfg();
		}
		return null;
	}

	/**
	 * Stored for states created later and applied at once to every existing state, not only the
	 * active one.
	 */
	protected void setColor(String key, Color color)
	{
		myUserSetColors.put(key, color);

		for (DataSetState state : myDataSetStateHash.values())
		{
			// Updating colors
			state.setColor(key, color);

		}
	}

	protected int getIdx(String dataSetName)
	{
		return getDataSetState().getIdx(dataSetName);
	}

	protected void setOrder(IlvDataSet ds, int value)
	{
		getDataSetState().setOrder(ds, value);
	
	}
	
	protected void setIdx(IlvDataSet ds, int idx)
	{
		getDataSetState().setIdx(ds, idx);
	
	}

	/**
	 * Pushes the active tree's data into its state, then hands the view a new data source built
	 * from the same data sets.
	 */
	public void updateViewedData()
	{
		if (isTreeAvilable)
		{
			getDataSetState().SetDataStata(getCurrentRoot().getData());
			AbstractDataTreeModelNode node = getCurrentRoot();
			IlvDefaultDataSource source = new IlvDefaultDataSource(node.getData());
			myReportView.updateViewedDate(source);
		}
		
	}

	public IPropertySource getPropertySource(Object o)
	{
		return myReportView.getPropertySource(o);
	}

	public void setNoTree()
	{
		isTreeAvilable = false;
	}

	public boolean isTree()
	{
		if (isTreeAvilable && myTrees.size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Drops every state; the next restoreDataSet recreates them from the trees and reapplies the
	 * user colors.
	 */
	public void clearDataStates()
	{
		myDataSetStateHash.clear();
	}

	/**
	 * True once a SERVICES tree has been added, whichever tree is active; isSortedTree does the
	 * same for SORTED.
	 */
	public boolean isHierarchyTree()
	{
		return myTrees.containsKey(HierarchyTreeType.SERVICES);

	}

	public boolean isSortedTree()
	{
		return myTrees.containsKey(HierarchyTreeType.SORTED);

	}
}
