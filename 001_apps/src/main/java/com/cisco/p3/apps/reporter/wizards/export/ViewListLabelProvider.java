/*
 * Labels each checklist row with its report view's part name and no image. The listener methods do
 * nothing and isLabelProperty is always false, so a property change never marks a label for
 * refresh.
 */
package com.cisco.p3.apps.reporter.wizards.export;

import com.cisco.p3.apps.reporter.views.report.ReportView;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

class ViewListLabelProvider implements ILabelProvider {

	public Image getImage(Object arg0) {
		return null;
	}

	public String getText(Object arg0) {
		// An element that is not a ReportView fails this assertion before the cast below.
		Assert.isTrue(arg0 instanceof ReportView, 
		"element is not ReportView");
		
		return ((ReportView)arg0).getPartName();
	}

	public void addListener(ILabelProviderListener arg0) {}
	public void dispose() {}
	public boolean isLabelProperty(Object arg0, String arg1) { return false; }
	public void removeListener(ILabelProviderListener arg0) {}	
}
