package com.cisco.p3.apps.reporter.views.hierarchy.data;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.views.hierarchy.view.ServicesTree;
import com.cisco.p3.apps.reporter.views.report.chart.DataSetUtils;
import com.cisco.p3.apps.reporter.views.report.chart.YCombinedSumDataSet;

import ilog.views.chart.data.IlvDataSet;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * generates tree models from data sets.
 * 
 *
 */
public final class DataTreeModelFactory {

	/**
	 * ctor
	 */
	private DataTreeModelFactory() {}
	
	private static final String SERVICES_TREE_ROOT_NAME = "Services";
	private static final String ORDERED_TREE_ROOT_NAME = "All";
	private static final String ONE_LEVEL_TREE_ROOT_NAME = "All";
	/**
	 * Names each nested group by its first item and the total, e.g. "Other 11...25".
	 */
	public static final String ORDERED_TREE_GROUP_PREFIX = "Other ";
		
	/**
	 * build servicesTree. may return null if the method failed
	 * 
	 * @param dataSets
	 * @param seip
	 * @param defaultGroupingLevel
	 * @return first node in the tree. grouping per services IPs.
	 */
	public static AbstractDataTreeModelNode generateServicesTree(IlvDataSet[] dataSets, String seip, int defaultGroupingLevel) {
		// Every node by name, in insertion order. A repeated data set name replaces the earlier
		// node in both maps.
		LinkedHashMap<String, AbstractDataTreeModelNode> tmpMap =new LinkedHashMap<String, AbstractDataTreeModelNode>();
		HashMap<String, String> starredServices = new HashMap<String, String>();
		int len = dataSets.length;
		for( int k = 0; k < len; ++k){
			// "web*" is stored as "web", so the parent lookup uses the name without its last star.
			if(dataSets[k].getName().endsWith("*")){	
				String str =dataSets[k].getName().substring(0, dataSets[k].getName().lastIndexOf("*"));	
				starredServices.put(dataSets[k].getName(), str);
			}
		}
		try {	
			
			LinkedHashMap<String, DataSetTreeNode> currNodesTmp = new LinkedHashMap<String, DataSetTreeNode>();
			LinkedHashMap<String, DataSetTreeNode> upNodesTmp = null;
			DataSetTreeNode tmpDataSetTreeNode = null;
			for (int i = 0; i < len; ++i) {
				YCombinedSumDataSet tmp = new YCombinedSumDataSet(dataSets[i].getName());
				tmp.addDataSet(dataSets[i]);
				tmpDataSetTreeNode = new DataSetTreeNode(tmp);
				// Leaves keep the raw data set as their default, listed alongside their sons' data
				// if they gain sons.
				tmpDataSetTreeNode.setMyDefaultDataSet(dataSets[i]);
				currNodesTmp.put(tmpDataSetTreeNode.getName(), tmpDataSetTreeNode);
				tmpMap.put(tmpDataSetTreeNode.getName(), tmpDataSetTreeNode);		
			}
			tmpDataSetTreeNode = null;
			//all id low level maps
			while (currNodesTmp.size() >= 1) {
				upNodesTmp = new LinkedHashMap<String, DataSetTreeNode>();
				Iterator<String> it = currNodesTmp.keySet().iterator();
				while (it.hasNext()) {
					String tmpstr = it.next();
					DataSetTreeNode tmpSon = currNodesTmp.get(tmpstr);
					if(tmpstr.equals(SERVICES_TREE_ROOT_NAME)){
						continue;
					}
									
					String servIP = null;
					//get his ip father.
					if(starredServices.containsKey(tmpstr))
						servIP = ServicesTree.getTree().getServiceParent(seip,starredServices.get(tmpstr));
					else
						servIP = ServicesTree.getTree().getServiceParent(seip,tmpstr);
					// Uses the starred parent when a data set with that name exists.
					if(starredServices.containsKey(servIP+'*'))
						servIP+='*';
					//father = root
					if (servIP == null) {
						servIP = SERVICES_TREE_ROOT_NAME;
					}
					// The root is created here the first time a node has no parent.
					if (!tmpMap.containsKey(servIP)) {
						YCombinedSumDataSet tmp = new YCombinedSumDataSet(servIP);
						DataSetTreeNode newFatherNode = new DataSetTreeNode(tmp);
						tmpMap.put(servIP, newFatherNode);
						upNodesTmp.put(servIP, newFatherNode);
					}
					// add son to his father.
					((DataSetTreeNode)tmpMap.get(servIP)).addSon(tmpSon);
				}
				currNodesTmp = upNodesTmp;
				upNodesTmp = null;
			}
			// all nodes (and sons) are now saved in tmpMap
			// now pick the root create it and return.
			DataSetTreeNode root = (DataSetTreeNode)tmpMap.get(SERVICES_TREE_ROOT_NAME);
			root.sortSons(new Comparator<AbstractDataTreeModelNode>(){
				@Override
				public int compare(AbstractDataTreeModelNode o1,
						AbstractDataTreeModelNode o2) {
					int idx1 = ServicesTree.getTree().getServiceIdx(seip, o1.getName());
					int idx2 = ServicesTree.getTree().getServiceIdx(seip, o2.getName());
					return idx1 - idx2;
				}
			});
			// Depth 0 is the root. With level 1 the root stays open and all deeper nodes are
			// grouped. With level 0 the root itself is grouped.
			setOpenLevel(root, 0, defaultGroupingLevel);
		} catch (Exception e) {
			ReporterPlugin.logError("DataTreeModelFactory::generateServicesTree - failed to build services tree", e);
		}
		// Read from the map even after a failure, so a partly built tree may be returned.
		return tmpMap.get(SERVICES_TREE_ROOT_NAME);
	}
	
	private static void setOpenLevel(AbstractDataTreeModelNode root, int currLevelIn, int wantedLevel) {
		AbstractDataTreeModelNode[] sons = root.getAllSons();
		root.setGrouped((currLevelIn >= wantedLevel) ? true : false);
		for (int idx = 0; idx < sons.length; ++idx) {
			setOpenLevel(sons[idx], currLevelIn + 1, wantedLevel);
		}
	}
	
	/**
	 * generate one level tree (one son for every dataSet). all with root named "All"
	 * 
	 * @param dataSets
	 * @return first element of tree root.
	 */
	public static AbstractDataTreeModelNode generateOneLevelTree(IlvDataSet[] dataSets) {
		// Sons get no default data set and none are grouped.
		YCombinedSumDataSet tmp = new YCombinedSumDataSet(ONE_LEVEL_TREE_ROOT_NAME);
		DataSetTreeNode root = new DataSetTreeNode(tmp);
		DataSetTreeNode tmpSon = null;
		final int len = dataSets.length;
		for (int i = 0; i < len; ++i) {
			tmp = new YCombinedSumDataSet(dataSets[i].getName());
			tmp.addDataSet(dataSets[i]);
			tmpSon = new DataSetTreeNode(tmp);
			root.addSon(tmpSon);
		}
		return root;
	}
	
	/**
	 * generate a tree of nested groups, AFTER sorting the series.
	 * 
	 * @param dataSets
	 * @param groupSize		after how mush in each group
	 * @param defaultGroupingLevel 	what level (group size) to show (to show root
	 * 								childs = 1)
	 * @return first element of tree root
	 */
	public static AbstractDataTreeModelNode generateOrderTree(IlvDataSet[] dataSets, int groupSize, int defaultGroupingLevel) {
		// Sorts the caller's array in place.
		DataSetUtils.sort(dataSets);
		YCombinedSumDataSet tmp = new YCombinedSumDataSet(ORDERED_TREE_ROOT_NAME);
		DataSetTreeNode root = new DataSetTreeNode(tmp);
		DataSetTreeNode parent = root;
		final int len = dataSets.length;
		// current grouping level
		int spinnerVal = 0;
		for (int i = 0; i < len; ++i) {
			if (i != 0) {
				// After every groupSize items, a new group is nested under the previous one. With
				// 10 and 25 sets, the root holds items 1-10 and "Other 11...25", which holds 11-20
				// and "Other 21...25". groupSize 0 throws ArithmeticException once there are two
				// or more sets.
				if ((i % groupSize) == 0) {
					// new grouping
					tmp = new YCombinedSumDataSet(new String(ORDERED_TREE_GROUP_PREFIX + (i + 1) + "..." + dataSets.length));
					DataSetTreeNode tmpTreeNode = new DataSetTreeNode(tmp);
					//set grouping levels when building the origin tree
					if (spinnerVal >= defaultGroupingLevel) {
						tmpTreeNode.setGrouped(true);
					}
					parent.addSon(tmpTreeNode);
					parent = tmpTreeNode;
					spinnerVal++;
				}
			}
			tmp = new YCombinedSumDataSet(dataSets[i].getName());
			tmp.addDataSet(dataSets[i]);
			DataSetTreeNode tmpSon = new DataSetTreeNode(tmp);
			parent.addSon(tmpSon);
		}
		return root;
	}
}
