/*
 * Wraps a chart legend item in a Swing component with an optional check box on its left. Toggling
 * the box turns the item's text black or gray and notifies the registered change listeners with an
 * event that carries this component. Mouse events on the inner legend item are re-sent, with this
 * component as their source, to the listeners added through addMouseListener. The border setters
 * let a container show selected and hover states. setEvents(false) stops both kinds of
 * notification, while the colours still update.
 */
package com.cisco.p3.apps.reporter.views.report.chart;

import ilog.views.chart.IlvLegendItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

public class EnhancedLegendItem extends JComponent implements ItemListener, MouseListener{
	
	/**
	 * Created lazily by getMyCheckBox even when isCheckBox is false; in that case it is never
	 * shown but still backs isChecked, which stays false unless setChecked is called.
	 */
	private JCheckBox myCheckBox = null;
	private IlvLegendItem myLegenedItem = null;
	private boolean isCheckBox = true;
	
	private ArrayList<EnhancedLegendItemChangeListener> myChangeListeners = new ArrayList<EnhancedLegendItemChangeListener>();
	/**
	 * These listeners are not registered with Swing for this component's own mouse events; they
	 * only receive events forwarded from the inner legend item.
	 */
	private ArrayList<MouseListener> myMouseListeners = new ArrayList<MouseListener>();
	
	/**
	 * When false, neither change listeners nor mouse listeners are notified, but updateLook still
	 * runs in itemStateChanged and mouseClicked.
	 */
	private boolean isEventsEnabled = true;

	public EnhancedLegendItem(IlvLegendItem item, boolean isCheckBox) {
		this.isCheckBox = isCheckBox;
		myLegenedItem = item;
		init();
	}
	
	/**
	 * Runs from the constructor and again from setItem after removeAll, so it rebuilds the whole
	 * layout; getMyCheckBox returns the same box each time, so the check state survives.
	 */
	private void init(){
		this.setLayout(new BorderLayout());
		this.setOpaque(false);
		if (isCheckBox){
			this.add(getMyCheckBox(),BorderLayout.WEST);
		}
		this.add(myLegenedItem,BorderLayout.CENTER);
		myLegenedItem.addMouseListener(this);
		// Fixes the preferred width at 100 and keeps the height that the layout computes from the
		// children.
		setPreferredSize(new Dimension(100, getPreferredSize().height));
		myLegenedItem.setToolTipText(this.getLabel());
		myLegenedItem.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}
	

	private JCheckBox getMyCheckBox() {
		if (myCheckBox == null){
			myCheckBox = new JCheckBox();
			myCheckBox.setOpaque(false);
			myCheckBox.addItemListener(this);
		}
		return myCheckBox;
	}
	
	public void setItem(IlvLegendItem item){
		myLegenedItem = item;
		removeAll();
		init();
		// Only the unchecked case recolours the new item; a checked item keeps whatever foreground
		// it arrived with.
		if (!isChecked()){
			item.setForeground(Color.GRAY);
		}
		invalidate();
	}
	
	public void addItemChangedListener(EnhancedLegendItemChangeListener listener){
		myChangeListeners.add(listener);
	}
	
	// Listeners are kept here and receive the legend item's mouse events re-sourced to this component.
	public void addMouseListener(MouseListener mlistener){
		myMouseListeners.add(mlistener);
	}
	
	public String getLabel(){
		return myLegenedItem.getLabel();
	}
	
	public boolean isChecked() {
		return this.getMyCheckBox().isSelected();
	}

	public void setChecked(boolean checked) {
		getMyCheckBox().setSelected(checked);
		updateLook();
	}
	
	/**
	 * Selected uses a full black line and hover a full gray line, while setHoverUp and
	 * setHoverDown draw only a gray top or bottom edge; setUnselected removes the border.
	 */
	public void setSelected(){
		setBorder(new LineBorder(Color.BLACK));
	}
	
	public void setHover(){
		setBorder(new LineBorder(Color.GRAY));
	}
	
	public void setHoverUp(){
		setBorder(new MatteBorder(1, 0, 0, 0, Color.GRAY));
	}
	
	public void setHoverDown(){
		setBorder(new MatteBorder(0, 0, 1, 0, Color.GRAY));
	}
	
	public void setUnselected(){
		setBorder(null);
	}
	
	protected IlvLegendItem getMyLegenedItem(){
		return myLegenedItem;
	}
	
	/**
	 * Lets callers change state quietly, e.g. setEvents(false); setChecked(true); setEvents(true)
	 * recolours the item through itemStateChanged without telling any listener.
	 */
	protected void setEvents(boolean enable){
		isEventsEnabled = enable;
	}

	@Override
	public void itemStateChanged(ItemEvent eve) {
		// Runs for every selection change of the box, including programmatic ones from setChecked,
		// so the colour matches the state before listeners are called.
		updateLook();
		if (!isEventsEnabled){
			return;
		}
		
		EnhancedLegnedItemChanged event = new EnhancedLegnedItemChanged(this);
		Iterator ir = myChangeListeners.iterator();
		while (ir.hasNext()) {
			EnhancedLegendItemChangeListener listener = (EnhancedLegendItemChangeListener) ir.next();
			listener.EnhancedLegendItemChanged(event);
		}
	}
	
	private void updateLook(){
		if (isChecked()){
			myLegenedItem.setForeground(Color.BLACK);
		}else{
			myLegenedItem.setForeground(Color.GRAY);
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		updateLook();
		if (!isEventsEnabled){
			return;
		}
		// The copy keeps the inner item's coordinates untranslated and always sets popupTrigger to
		// false, so positions stay relative to the legend item even though the source is this
		// component.
		MouseEvent mevent = new MouseEvent(this, event.getID(), event.getWhen(), event.getModifiers(),
				event.getX(), event.getY(), event.getClickCount(), false, event.getButton());
		Iterator ir = myMouseListeners.iterator();
		while (ir.hasNext()) {
			MouseListener listener = (MouseListener) ir.next();
			listener.mouseClicked(mevent);
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
		if (!isEventsEnabled){
			return;
		}
		MouseEvent mevent = new MouseEvent(this, event.getID(), event.getWhen(), event.getModifiers(),
				event.getX(), event.getY(), event.getClickCount(), false, event.getButton());
		
		Iterator ir = myMouseListeners.iterator();
		while (ir.hasNext()) {
			MouseListener listener = (MouseListener) ir.next();
			listener.mousePressed(mevent);
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (!isEventsEnabled){
			return;
		}
		MouseEvent mevent = new MouseEvent(this, event.getID(), event.getWhen(), event.getModifiers(),
				event.getX(), event.getY(), event.getClickCount(), false, event.getButton());
		
		Iterator ir = myMouseListeners.iterator();
		while (ir.hasNext()) {
			MouseListener listener = (MouseListener) ir.next();
			listener.mouseReleased(mevent);
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		if (!isEventsEnabled){
			return;
		}
		MouseEvent mevent = new MouseEvent(this, event.getID(), event.getWhen(), event.getModifiers(),
				event.getX(), event.getY(), event.getClickCount(), false, event.getButton());
		
		Iterator ir = myMouseListeners.iterator();
		while (ir.hasNext()) {
			MouseListener listener = (MouseListener) ir.next();
			listener.mouseEntered(mevent);
		}
	}

	@Override
	public void mouseExited(MouseEvent event) {
		if (!isEventsEnabled){
			return;
		}
		MouseEvent mevent = new MouseEvent(this, event.getID(), event.getWhen(), event.getModifiers(),
				event.getX(), event.getY(), event.getClickCount(), false, event.getButton());
		
		Iterator ir = myMouseListeners.iterator();
		while (ir.hasNext()) {
			MouseListener listener = (MouseListener) ir.next();
			listener.mouseExited(mevent);
		}
	}
}
