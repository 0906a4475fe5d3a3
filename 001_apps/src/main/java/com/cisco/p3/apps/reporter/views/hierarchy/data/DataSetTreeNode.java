package com.cisco.p3.apps.reporter.views.hierarchy.data;

import com.cisco.p3.apps.reporter.views.report.chart.YMyCombinedDataSet;

import ilog.views.chart.data.IlvDataSet;

import java.util.ArrayList;

/**
 * data model set format. add or remove data sets from the parents.
 * 
 *
 */
public class DataSetTreeNode extends AbstractDataTreeModelNode {
	
	/**
	 * May be null. getName then returns null.
	 */
	private YMyCombinedDataSet myDataSet = null;
	private IlvDataSet myDefaultDataSet = null;
	
	public DataSetTreeNode(YMyCombinedDataSet dataSet) {
		super();
		this.myDataSet = dataSet;
	}
	
	@Override
	public void setChecked(boolean isChecked) {
		super.setChecked(isChecked);
		if (myDataSet != null) {
			// Unchecking sets zerod on the data set. Since the base class recurses through this
			// override, every descendant's data set follows.
			myDataSet.setZerod(!isChecked);
		}
	}

	/**
	 * @return the data : if is grouped will return combined data
	 * if has sons will return data from all sones
	 * if not grouped and has no sons will return its own data.
	 */
	@Override
	public IlvDataSet[] getData() {
		// Grouped nodes return only their own combined set, which already holds the sons' data
		// added in addSon.
		if (this.isGrouped()) {
			if (!this.isChecked()) {
				return new IlvDataSet[] {};
			}
			return new IlvDataSet[] {this.myDataSet};
		}
		else {
			if (!this.hasSons()) {
				if (!this.isChecked()) {
					return new IlvDataSet[] {};
				}
				return new IlvDataSet[] {this.myDataSet};
			}
			else {
				ArrayList<IlvDataSet> retVal = new ArrayList<IlvDataSet>();
				AbstractDataTreeModelNode[] tmpArr = this.getAllSons();
				final int len = tmpArr.length;
				
				// The default data set comes before the sons' data and only when this node is
				// checked.
				if ((this.myDefaultDataSet != null) && (this.isChecked())) {
					retVal.add(this.myDefaultDataSet);
				}
				for (int i = 0; i < len; ++i) {
					IlvDataSet[] tmpDataSetArr = tmpArr[i].getData();
					for (IlvDataSet tmpDataSet : tmpDataSetArr) {
						retVal.add(tmpDataSet);
					}
				}
				return retVal.toArray(new IlvDataSet[retVal.size()]);
			}
		}
	}

	/**
	 * @return the myDataSet
	 */
	public final IlvDataSet getMyDataSet() {
		return myDataSet;
	}

	/**
	 * Overload: a son passed as AbstractDataTreeModelNode gets the base version, and its data is
	 * not added to this combined set. Needs myDataSet non-null.
	 */
	public void addSon(DataSetTreeNode addSon) {
		super.addSon(addSon);
		//add son's data to the combined data!
		this.myDataSet.addDataSet(addSon.getMyDataSet());
	}

	/* (non-Javadoc)
	 * @see com.cisco.p3.apps.reporter.views.hierarchy.data.AbstractDataTreeModelNode#getName()
	 */
	@Override
	public String getName() {
		if (this.myDataSet != null) {
			return this.myDataSet.getName();
		}
		return null;
	}

	/**
	 * @param myDefaultDataSet the myDefaultDataSet to set
	 */
	public final void setMyDefaultDataSet(IlvDataSet myDefaultDataSet) {
		this.myDefaultDataSet = myDefaultDataSet;
	}
	
}
