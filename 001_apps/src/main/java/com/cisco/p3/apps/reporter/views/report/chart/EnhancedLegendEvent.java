package com.cisco.p3.apps.reporter.views.report.chart;

import ilog.views.chart.IlvLegend;
import ilog.views.chart.event.LegendEvent;

import java.awt.Color;

/**
 * The class represent the legend events.
 */
public final class EnhancedLegendEvent extends LegendEvent {
	// consts - the events types
	private static final int ELEGNED_NO_TYPE = -1;
	/**
	 * Type ids must stay distinct from each other and from ELEGNED_NO_TYPE (-1).
	 */
	public static final int ELEGEND_SHOW_ALL = 101;
	public static final int ELEGEND_HIDE_ALL = 102;
	public static final int ELEGEND_SHOW = 103;
	public static final int ELEGEND_HIDE = 104;
	public static final int ELEGEND_CHANGE_COLOR = 105;
	public static final int ELEGEND_CHANGE_PLACES = 106;
	public static final int ELEGEND_REFRESH = 107;
	public static final int ELEGEND_RIGHT_BUTTON = 109;

	// members:
	
	// specific event type
	private int myType = ELEGNED_NO_TYPE;
	// new color
	private Color myNewColor = null;
	// the item of the event.
	private EnhancedLegendItem myItem = null;
	// the list of the item names by order.
	private String[] myItemNamesByOrder = null;

	/**
	 * The constructor.
	 * 
	 * @param source -
	 *            the legend source.
	 * @param anItem -
	 *            the item.
	 * @param aType -
	 *            the event type.
	 */
	private EnhancedLegendEvent(IlvLegend source, EnhancedLegendItem anItem,
			int aType) {
		// anItem must not be null, since it is dereferenced here.
		super(source, anItem.getMyLegenedItem());
		myItem = anItem;
		myType = aType;
	}

	/**
	 * The constructor.
	 * 
	 * @param source -
	 *            the legend source.
	 * @param aType -
	 *            the event type.
	 */
	private EnhancedLegendEvent(IlvLegend source, int aType) {
		// Item-less events return null from getLabel and getMyItem.
		super(source, null);
		myType = aType;
	}

	/**
	 * get the event type.
	 */
	public int getEventType() {
		return myType;
	}

	/**
	 * get the new color. (diff from null in ELEGEND_CHANGE_COLOR event type)
	 */
	public Color getMyNewColor() {
		// Null unless the event came from createColorChangeEvent.
		return myNewColor;
	}

	/**
	 * set the new color for the event.
	 */
	protected void setColor(Color aNewColor) {
		myNewColor = aNewColor;
	}

	/**
	 * @return the label of the event item, or null if there is no item.
	 */
	public String getLabel() {
		if (myItem != null) {
			return myItem.getLabel();
		}
		return null;
	}

	/**
	 * In case of ELEGEND_CHANGE_PLACES event type - there is a diff from null.
	 * @return - the names of all items by order.
	 */
	public String[] getMyItemNamesByOrder() {
		// This is the array given to createChangePlaceEvent, not a copy; null for other types.
		return myItemNamesByOrder;
	}

	
	/**
	 * Return the event item.
	 * @return - the event item.
	 */
	public EnhancedLegendItem getMyItem() {
		return myItem;
	}
	
	/**
	 * To string method in order to put in the logs.
	 */
	@Override
	public String toString() {
		// ELEGEND_RIGHT_BUTTON and unknown types fall back to the superclass text.
		switch (myType) {
		case ELEGEND_SHOW_ALL:
			return "show all";
		case ELEGEND_HIDE_ALL:
			return "hide all";
		case ELEGEND_SHOW:
			return "show";
		case ELEGEND_HIDE:
			return "hide ";
		case ELEGEND_CHANGE_COLOR:
			// myItem is non-null here, because the color-change factory always passes an item that
			// the constructor dereferences.
			return new StringBuilder("change color").append(myItem.toString())
					.toString();
		case ELEGEND_CHANGE_PLACES:
			return "change places";
		case ELEGEND_REFRESH:
			return "refresh";
		}
		return super.toString();
	}

	/**
	 * Static method - create hide event.
	 * @param source - the legend that the event happened in.
	 * @param anItem - the item that has this event.
	 * @return - EnhancedLegendEvent.
	 */
	public static EnhancedLegendEvent createHideEvent(EnhancedLegend source,
			EnhancedLegendItem anItem) {
		// Factories that take an EnhancedLegend limit these events to that legend type.
		return new EnhancedLegendEvent(source, anItem, ELEGEND_HIDE);
	}

	/**
	 * Static method - create show event.
	 * @param source - the legend that the event happened in.
	 * @param anItem - the item that has this event.
	 * @return - EnhancedLegendEvent.
	 */
	public static EnhancedLegendEvent createShowEvent(EnhancedLegend source,
			EnhancedLegendItem anItem) {
		return new EnhancedLegendEvent(source, anItem, ELEGEND_SHOW);
	}
	
	/**
	 * Static method - create show all event.
	 * @param source - the legend that the event happened in.
	 * @param anItem - the item that has this event.
	 * @return - EnhancedLegendEvent.
	 */
	public static EnhancedLegendEvent createShowAllEvent(EnhancedLegend source,
			EnhancedLegendItem anItem) {
		// Even show-all and hide-all require a non-null item.
		return new EnhancedLegendEvent(source, anItem, ELEGEND_SHOW_ALL);
	}
	
	/**
	 * Static method - create hide all event.
	 * @param source - the legend that the event happened in.
	 * @param anItem - the item that has this event.
	 * @return - EnhancedLegendEvent.
	 */
	public static EnhancedLegendEvent createHideAllEvent(EnhancedLegend source,
			EnhancedLegendItem anItem) {
		return new EnhancedLegendEvent(source, anItem, ELEGEND_HIDE_ALL);
	}
	
	/**
	 * Static method - create color change event.
	 * @param source - the legend that the event happened in.
	 * @param anItem - the item that has this event.
	 * @param newColor - the new color.
	 * @return - EnhancedLegendEvent.
	 */
	public static EnhancedLegendEvent createColorChangeEvent(
			EnhancedLegend source, EnhancedLegendItem anItem, Color newColor) {
		EnhancedLegendEvent rtEvent = new EnhancedLegendEvent(source, anItem,
				ELEGEND_CHANGE_COLOR);
		rtEvent.setColor(newColor);
		return rtEvent;
	}

	/**
	 * Static method - create change place event.
	 * @param source - the legend that the event happened in.
	 * @param anItem - the item that has this event.
	 * @param newOrder - a list of names by order.
	 * 
	 * @return - EnhancedLegendEvent.
	 */
	public static EnhancedLegendEvent createChangePlaceEvent(
			EnhancedLegend source, EnhancedLegendItem anItem, String[] newOrder) {
		EnhancedLegendEvent rtEvent = new EnhancedLegendEvent(source, anItem,
				ELEGEND_CHANGE_PLACES);
		// The array is stored as given.
		rtEvent.myItemNamesByOrder = newOrder;
		return rtEvent;
	}
	
	/**
	 * Static method - create refresh event.
	 * @param source - the legend that the event happened in.
	 * @return - EnhancedLegendEvent.
	 */
	public static EnhancedLegendEvent createRefreshEvent(EnhancedLegend source) {
		return new EnhancedLegendEvent(source, ELEGEND_REFRESH);
	}

	/**
	 * Create ILV refresh event.
	 * 
	 * @param source -
	 *            the legend that the event happened in.
	 * @return - EnhancedLegendEvent.
	 */
	public static EnhancedLegendEvent createRefreshIlvLegendEvent(
			IlvLegend source) {
		// This has the same type as createRefreshEvent, so listeners cannot tell the two apart by
		// type; it accepts any IlvLegend.
		return new EnhancedLegendEvent(source, ELEGEND_REFRESH);
	}
	
	/**
	 * Static method - create right button event.
	 * @param source - the legend that the event happened in.
	 * @param item - the item that has this event.
	 * @return - EnhancedLegendEvent.
	 */
	public static EnhancedLegendEvent createRightButtonEvent(
			EnhancedLegend source, EnhancedLegendItem item) {
		// toString has no case for this type and uses the superclass text.
		return new EnhancedLegendEvent(source, item, ELEGEND_RIGHT_BUTTON);
	}
}
