/*
 * Tooltip support for a column viewer whose tooltip body is an embedded browser, so the tooltip
 * text the viewer supplies is shown as HTML inside an info-colored composite.
 */
package com.cisco.p3.apps.reporter.views.templatetree;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class HtmlToolTipSupport extends ColumnViewerToolTipSupport {
	/**
	 * The aspect ratio sets the browser's preferred height from its preferred width.
	 */
	private static final double BROWSER_ASPET_RATIO   = 1.60;
	private static final int    BROWSER_DEFAULT_WIDTH = 320;
	private static final int BROWSER_MARGIN_HEIGHT_FIX = -10;
	private static final int BROWSER_MARGIN_WIDTH_FIX  = -6;
	
    public static final void enableFor(TreeViewer viewer, int style) {
    }
    
	protected HtmlToolTipSupport(ColumnViewer viewer, int style, boolean manualActivation) {
		super(viewer, style, manualActivation);
	}
	
	/**
	 * Returning false keeps the tooltip open when the mouse is pressed.
	 */
	public boolean isHideOnMouseDown()
	{
		return false;
	}
	



	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		// The tooltip text for the hovered cell comes from getText, and the static builder lays it
		// out.
		return HtmlToolTipSupport.createToolTipContentArea(parent, getText(event));
	}

	/**
	 * This builder is static, so other code can build the same browser-based content for any text.
	 */
	public static Composite createToolTipContentArea(Composite parent, String text) {
		final Composite shell = new Composite(parent, SWT.NONE);
		
		shell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		GridLayout compositeLayout = new GridLayout();
		shell.setLayout(compositeLayout);
		// The margins are negative and the spacing zero, so the browser sits with no gap inside
		// the composite.
		compositeLayout.marginWidth  = BROWSER_MARGIN_WIDTH_FIX;
		compositeLayout.marginHeight = BROWSER_MARGIN_HEIGHT_FIX;
		compositeLayout.horizontalSpacing = 0;
		compositeLayout.verticalSpacing   = 0;
		
		// Create browser
		final Browser browser = new Browser(shell, SWT.NONE);
		
		// The preferred size is 320 wide by 320 / 1.60 = 200 high, and the browser fills its cell
		// and takes any extra width.
		GridData gd = new GridData(BROWSER_DEFAULT_WIDTH, (int)(BROWSER_DEFAULT_WIDTH / BROWSER_ASPET_RATIO));
		gd.horizontalAlignment    = GridData.FILL;
		gd.verticalAlignment      = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		browser.setLayoutData(gd);
		
		// Set text
		browser.setText(text);
		
		return shell;
	}
}
