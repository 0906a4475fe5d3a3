package com.cisco.p3.apps.reporter.dialogs.datetime;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.vafada.swtcalendar.SWTCalendar;
import org.vafada.swtcalendar.SWTCalendarEvent;
import org.vafada.swtcalendar.SWTCalendarListener;

/**
 * Dialog for picking a date and time. getResult() gives the chosen day with the hour and minute
 * from the time fields.
 */
public class DateTimeInputDialog extends Dialog {

	SWTCalendar cal;
	TimeChooser time;
	Date result=new Date();
	private Calendar calToSet=null;

	public DateTimeInputDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	public void create() {
		super.create();
		getShell().setText("choose date and time");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		cal = new SWTCalendar(composite);
		time = new TimeChooser(composite,SWT.NONE);
		
		Button b=new Button(composite,SWT.PUSH);
		b.setText("now");
		b.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				Calendar c = Calendar.getInstance();
				cal.setCalendar(c);
				time.setToTime(c);
			}
		});
		
		
		// setToDateTime() may run before this method and then only stores calToSet. That stored
		// value is applied here, once the widgets exist.
		if (calToSet!=null){
			cal.setCalendar(calToSet);
			time.setToTime(calToSet);
			setResult();
		}
		else
			time.setToNow();
		
		// The listeners are attached after the initial values are set. So result keeps the preset
		// value, or else its current one, until the user changes the date or the time.
		cal.addSWTCalendarListener(new SWTCalendarListener() {
			public void dateChanged(SWTCalendarEvent e) {
				setResult();
			}
				
		});
		time.addTimeChooserListener(new TimeChooserListener() {

			public void timeChanged(TimeChooserEvent e) {
				setResult();
			}
			
		});
		return composite;
	}
	
	/**
	 * this sets result according to the value of time and cal
	 * 
	 * **/
	void setResult(){
		// Work on a clone so that setting the hour and minute does not change the calendar
		// widget's own Calendar. Seconds and milliseconds are kept from it. For example, a day at
		// 09:30:15 with fields 14 and 05 gives 14:05:15 on that day.
		Calendar result=(Calendar) cal.getCalendar().clone();
		result.set(Calendar.HOUR_OF_DAY,time.getHour());
		result.set(Calendar.MINUTE, time.getMinute());
		this.result=result.getTime();
	}
	
	
	public Date getResult() {
		return result;
	}

	/**
	 * Sets the shown date and time. If the widgets are not created yet,
	 * the value is applied when the dialog area is created.
	 * 
	 * **/
	public void setToDateTime(Date d) {
		Calendar c=Calendar.getInstance(); 
		c.setTime(d);
		// The widgets do not exist yet, or were disposed when the dialog closed.
		if (cal==null || cal.isDisposed()){
			//store it,apply later when can
			calToSet=c;
		}else{
			cal.setCalendar(c);
			time.setToTime(c);
		}
	}

	
	
}
