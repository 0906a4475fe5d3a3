package com.cisco.p3.apps.reporter.views.hierarchy.data;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;

/**
 * one dimention data model - return the sum of it's sons.
 * 
 *
 */
public class ValuesIniTreeRootNodeOneDim extends AbstractDataTreeModelNode {

	private double myVal = 0.0;
	private String myName = null;
	/**
	 * Whether myVal counts alongside the sons' values.
	 */
	private boolean isOwnData = false;
	
	public ValuesIniTreeRootNodeOneDim(String name) {
		super();
		this.myName = name;
	}
	
	/**
	 * @return if grouped, the sum of the sons' values. if is terminal return it's val.
	 *         otherwise one data set with the values of the sons.
	 */
	@Override
	public IlvDataSet[] getData() {
		IlvDataSet out = null;
		// One point at x 0 holding the sum of the direct sons' myVal, plus myVal when isOwnData is
		// set. Deeper descendants are not included, and sons of another class throw
		// ClassCastException.
		if (this.isGrouped()) {
			AbstractDataTreeModelNode[] sons = this.getAllSons();
			double sum = (this.isOwnData ? this.myVal : 0);
			for (int i = 0; i < sons.length; ++i) {
				sum += ((ValuesIniTreeRootNodeOneDim)sons[i]).getMyVal();
			}
			out = new IlvDefaultDataSet(this.getName());
			out.addData(0, sum);
			return new IlvDataSet[] {out};
		}
		else {
			// A leaf returns myVal whatever isOwnData is. isChecked is not consulted anywhere
			// here.
			if (!this.hasSons()) {
				out = new IlvDefaultDataSet(this.getName());
				out.addData(0, this.myVal);
				return new IlvDataSet[] {out};
			}
			else {
				IlvDefaultDataSet sumData = new IlvDefaultDataSet(this.getName());
				AbstractDataTreeModelNode[] tmpArr = this.getAllSons();
				int len = tmpArr.length;
				if (this.isOwnData) {
					sumData.addData(0, this.getMyVal(), this.getName());
				}
				// Each son of this class returns one set, so j is 0 and son i's value lands at
				// x i + 1 after the own value at x 0. Only the first y of each son's set is used.
				for (int i = 0; i < len; ++i) {
					IlvDataSet[] tmpDataSetArr = tmpArr[i].getData();
					int innerLen = tmpDataSetArr.length;
					for (int j = 0; j < innerLen; ++j) {
						sumData.addData(i + j + 1, tmpDataSetArr[j].getData().getY(0), tmpDataSetArr[j].getName());
					}
				}
				return new IlvDataSet[] {sumData};
			}			
		}
	}

	/**
	 * get name
	 */
	@Override
	public String getName() {
		return this.myName;
	}

	/**
	 * @return the myVal
	 */
	public double getMyVal() {
		return myVal;
	}

	/**
	 * @return the isOwnData
	 */
	public boolean isOwnData() {
		return isOwnData;
	}

	/**
	 * @param isOwnData the isOwnData to set
	 */
	public void setOwnData(boolean isOwnData) {
		this.isOwnData = isOwnData;
	}

	/**
	 * @param myVal the myVal to set
	 */
	public void setMyVal(double myVal) {
		this.myVal = myVal;
	}

}
