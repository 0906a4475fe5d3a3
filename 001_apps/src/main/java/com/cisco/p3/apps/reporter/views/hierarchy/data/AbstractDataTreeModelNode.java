package com.cisco.p3.apps.reporter.views.hierarchy.data;

import ilog.views.chart.data.IlvDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * data nodes for a tree model.
 * a template. all data nodes should derive from this one.
 * 
 *
 */
public abstract class AbstractDataTreeModelNode {
	
	private boolean isGrouped = false;
	/**
	 * New nodes start checked.
	 */
	private boolean isChecked = true;
	private ArrayList<AbstractDataTreeModelNode> mySons = new ArrayList<AbstractDataTreeModelNode>();
	private AbstractDataTreeModelNode myFather = null;
	
	protected AbstractDataTreeModelNode() {}
	
	public boolean hasSons() {
		if ( (mySons.size() > 0 )) {
			return true;
		}
		return false;
	}

	/**
	 * Sons keep insertion order. The son is not removed from any earlier father's list, and adding
	 * the same son twice lists it twice.
	 */
	public void addSon(AbstractDataTreeModelNode addSon) {
		mySons.add(addSon);
		addSon.setMyFather(this);
	}
	
	/**
	 * return data : if isChecked is false may return an empty array.
	 * if is grouped will return combined data
	 * if has sons will return data from all sones
	 * if not grouped and has no sons will return its own data.
	 * 
	 * @return array of data
	 */
	public abstract IlvDataSet[] getData();
	
	/**
	 * @return the isGrouped
	 */
	public final boolean isGrouped() {
		return isGrouped;
	}

	/**
	 * @param isGrouped the isGrouped to set
	 */
	public final void setGrouped(boolean isGrouped) {
		this.isGrouped = isGrouped;
	}

	/**
	 * @return the isChecked
	 */
	public final boolean isChecked() {
		return isChecked;
	}

	/**
	 * @param isChecked the isChecked to set
	 */
	public void setChecked(boolean isChecked) {
		// Goes through the whole subtree, and subclass overrides run for every son.
		this.isChecked = isChecked;
		for (AbstractDataTreeModelNode son : mySons ) {
			son.setChecked(isChecked);
		}
	}

	/**
	 * @return the myFather
	 */
	public final AbstractDataTreeModelNode getMyFather() {
		return myFather;
	}

	/**
	 * @param myFatherIn the myFather to set
	 */
	public final void setMyFather(AbstractDataTreeModelNode myFatherIn) {
		this.myFather = myFatherIn;
	}
	
	/**
	 * Returns a new array on each call, so callers may change it freely.
	 */
	public AbstractDataTreeModelNode [] getAllSons() {
		return mySons.toArray(new AbstractDataTreeModelNode[mySons.size()]);
	}

	/**
	 * Sorts this level, then each son's subtree with the same sorter. Arrays.sort keeps equal
	 * nodes in their previous order.
	 */
	public void sortSons(Comparator<AbstractDataTreeModelNode> sorter) {
		
		AbstractDataTreeModelNode sonsArray[] = mySons.toArray(new AbstractDataTreeModelNode[mySons.size()]);
		Arrays.sort(sonsArray, sorter);
		this.mySons.clear();
		for (int i = 0; i < sonsArray.length; ++i) {
			this.mySons.add(sonsArray[i]);
		}
		for (int i = 0; i < sonsArray.length; ++i) {
			sonsArray[i].sortSons(sorter);
		}
	}

	public abstract String getName();

	/**
	 * Equal only when the names match and the sons match pairwise in the same order, all the way
	 * down. A null name on either side always gives false, even for two unnamed nodes.
	 */
	public boolean compare(AbstractDataTreeModelNode secondNode) {

		if ((getName() == null) || (secondNode.getName() == null)) {
			return false;
		}
		if (getName().equals(secondNode.getName())) {
			AbstractDataTreeModelNode sonsArray1[] = getAllSons();
			AbstractDataTreeModelNode sonsArray2[] = secondNode.getAllSons();
			if ((sonsArray1 == null) && (sonsArray2 == null)) {
				return true;
			}
			
			if ((sonsArray1 == null) || (sonsArray2 == null)) {
				return false;
			}
			if (sonsArray1.length != sonsArray2.length) {
				return false;
			}
			int length = sonsArray1.length;
			for (int i = 0; i < length; i++) {
				if (!sonsArray1[i].compare(sonsArray2[i])) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
