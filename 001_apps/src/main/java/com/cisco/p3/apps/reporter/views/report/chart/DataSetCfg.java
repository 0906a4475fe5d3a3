/*
 * Holds one data set's display settings: whether it is shown, its color, its name, an order and an
 * index. The constructor sets all five, and plain getters and setters change them, with no checks
 * or links between the values.
 */
package com.cisco.p3.apps.reporter.views.report.chart;

import java.awt.Color;

public class DataSetCfg {
	
	protected String myName = null;
	protected Color myColor = null;
	protected int myOrder = 0;
	protected boolean isShowing = true;
	protected int myIdx = 0;
	
	
	/**
	 * Arguments come as showing, color, name, order, index, unlike the field order; since order
	 * and idx are both ints, a swapped call still compiles.
	 */
	public DataSetCfg(boolean showing, Color myColor, String myName, int order, int idx) {
		
		this.isShowing = showing;
		this.myColor = myColor;
		this.myName = myName;
		this.myOrder = order;
		this.myIdx = idx;
	}
	
	public boolean isShowing() {
		return isShowing;
	}
	public void setShowing(boolean isSelected) {
		this.isShowing = isSelected;
	}
	public Color getMyColor() {
		return myColor;
	}
	public void setMyColor(Color myColor) {
		this.myColor = myColor;
	}
	public String getMyName() {
		return myName;
	}
	public void setMyName(String myName) {
		this.myName = myName;
	}
	public int getMyOrder() {
		return myOrder;
	}
	public void setMyOrder(int myOrder) {
		this.myOrder = myOrder;
	}
	public int getMyIdx() {
		return myIdx;
	}
	public void setMyIdx(int myIdx) {
		this.myIdx = myIdx;
	}
	
	
}
