/*
 * A small composite for entering a time of day as two two-character text fields, hours and
 * minutes, separated by a colon label. Any edit of either field, and any call to setToTime or
 * setToNow, runs timeChanged. timeChanged hands each registered TimeChooserListener a
 * TimeChooserEvent whose SWT Event carries the current HourMinute as data. getHour and getMinute
 * parse the fields on demand, so listeners and DateTimeInputDialog.setResult always read the text
 * as it is at that moment.
 */
package com.cisco.p3.apps.reporter.dialogs.datetime;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TimeChooser extends Composite {

	Text hours,min;
	/**
	 * Holds TimeChooserListener instances, and they are notified in the order they were added.
	 */
	private List listeners = new ArrayList();
	
	public TimeChooser(Composite parent, int style) {
		super(parent, style);
		Composite composite=new Composite(this,SWT.BORDER);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		hours=new Text(composite,SWT.NONE);
		Label l=new Label(composite,SWT.NONE);l.setText(":");
		min=new Text(composite,SWT.NONE);
		// The "00" defaults are set before setupListeners runs, so no events fire during
		// construction.
		hours.setText("00");
		min.setText("00");
		hours.setTextLimit(2);
		min.setTextLimit(2);
		setupListeners();
		composite.pack();
	}
	
	private void setupListeners(){
		ModifyListener listener=new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				timeChanged();
			}
		};
		hours.addModifyListener(listener);
		min.addModifyListener(listener);
	}
	
	void setToNow(){
		setToTime(Calendar.getInstance());
	}

	/**
	 * For 9:05 the fields become "09" and "05". Each setText fires a modify event, so listeners
	 * are called three times: after the hour changes (new hour with the old minute), after the
	 * minute changes, and once more explicitly.
	 */
	public void setToTime(Calendar c){
		Integer h = c.get(Calendar.HOUR_OF_DAY);
		Integer m = c.get(Calendar.MINUTE);
		hours.setText(String.format("%02d", h));
		min.setText(String.format("%02d",m));
		timeChanged();
	}

	/**
	 * Text that is not a number, such as an empty field while the user is retyping, is logged and
	 * read as 0.
	 */
	int getHour(){
		try{
			return Integer.parseInt(hours.getText());
		}
		catch(NumberFormatException e){
			ReporterPlugin.logError("TimeChooser::getHour - bad hour " + hours.getText(),e);
			return 0;
		}
	}
	
	int getMinute(){
		try{
			return Integer.parseInt(min.getText());
		}
		catch(NumberFormatException e){
			ReporterPlugin.logError("TimeChooser::getMinute - bad minute " + min.getText(),e);
			return 0;
		}
	}
	public HourMinute getHourMinute(){
		return new HourMinute(getHour(),getMinute());
	}
	
	 public void addTimeChooserListener(TimeChooserListener listener){
		listeners.add(listener);
	 
	 }
	
	 public void removeSWTCalendarListener(TimeChooserListener listener){
		listeners.remove(listener);
	 }
	 
	 private void timeChanged(){
		 if (listeners.isEmpty()){
			 return;
		 }
		 // Dispatch goes over a copy, so a listener that adds or removes listeners does not
		 // disturb the loop.
		 TimeChooserListener[] timeListeners = new TimeChooserListener[listeners.size()];
		 listeners.toArray(timeListeners);
		 
		 for(int i=0; i < timeListeners.length; i++){
			 Event event = new Event();
			 event.widget = this;
			 event.display = getDisplay();
			 event.time = (int) System.currentTimeMillis();
			 event.data = getHourMinute();
			 timeListeners[i].timeChanged(new TimeChooserEvent(event));
		 }
	 }

}
