package com.cisco.p3.apps.reporter.views.hierarchy.view;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.views.report.ReportView;
import com.cisco.p3.apps.reporter.views.report.ReportViewHierarchyWrapper;

import ilog.views.chart.IlvChart;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * 
 *The link between the HierarchyView to the RenderView
 *is dynamic.
 *The wrapper object should be changed dynamically.<br>
 *For example: Click chart A, get wrapper of chart A, click hierarchy
 *click chart B, wrapper should updated to link the hierarchy to chart B.<br>
 *This is done using opened charts.<br>
 *This object traces the opened and focused charts and update the 
 *wrapper to match the current chart in focus.<br>
 *Since this FocusTracker should be a singleton, there is only one instance.
 * 
 */
public final class ReportViewFocusTracker implements ISelectionListener,IPartListener{
	/**
	 *The chart tracker instance. 
	 */
	private static ReportViewFocusTracker statInstance=null;
	/**
	 *Used wrapper in focus.
	 */
	private ReportViewHierarchyWrapper myWrapper=null;
	/**
	 *Object should be create via init(), that fills
	 *the singleton instance. 
	 */
	private ReportViewFocusTracker()
	{
		//must install two trackers to trace part AND selection
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(this);
		// Both listeners attach to the active workbench window, so the tracker must be created
		// while a window is active. The constructor runs only through init().
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(this);
	}//end constructor
	/**
	 *Update the wrapper obj as report view part focus.
	 *View part focus should be followed by selection change 
	 * 
	 */
	public void selectionChanged(@SuppressWarnings("unused") IWorkbenchPart part, ISelection selection) {
		try {
			// Only a structured selection that contains an IlvChart changes the wrapper. Other
			// selections, such as clicks in the hierarchy, keep the last chart's wrapper.
			if(selection instanceof StructuredSelection)
			{
				for(Object object:(StructuredSelection)selection)
	 			{
	 				if((object instanceof IlvChart))

	 				{
						// The active part is cast to ReportView. Any other part type throws, and
						// the catch below then clears the wrapper.
						myWrapper=((ReportView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePartReference().getPage().getActivePart()).getMyReportViewHierarchtWrapper();
	 				}
		 		}//allowed only if chart was clicked
			}
		} catch (Exception execp) {
			// If resolving the active part fails, the link is dropped, so isReportViewAvilable()
			// returns false instead of keeping an outdated wrapper.
			ReporterPlugin.logWarning("ReportViewFocusTracker::selectionChanged ",execp);
			myWrapper=null;
		}
	}
	/**
	 *Create the singleton of this object.
	 *NOTE: MUST be called.
	 * 
	 */
	synchronized static public void init()
	{
		// The guard keeps repeated calls from registering the listeners twice.
		if(statInstance==null)
			statInstance=new ReportViewFocusTracker();
	}
	/**
	 *Return the singleton instance
	 *of the focus tracker.
	 * 
	 * @return the focus tracker
	 */
	synchronized static public ReportViewFocusTracker getReportViewFocusTracker()
	{
		// The instance is created lazily here, so callers do not depend on init() having run
		// first.
		init();
		return statInstance;
	}
	public final ReportViewHierarchyWrapper getMyWrapper()
	{
		return myWrapper;
	}//end method getMyWrapper
	public boolean isReportViewAvilable()
	{
		if(myWrapper!=null)
			return true;
		return false;
	}//end method isReportViewAvilable
	public void partActivated(@SuppressWarnings("unused") IWorkbenchPart part) {}
	public void partBroughtToTop(@SuppressWarnings("unused") IWorkbenchPart part) {}

	/**
	 *When closing a view (brought to focus) another should be 
	 *taken.
	 * 
	 */
	public void partClosed(IWorkbenchPart part) {
		// Only closing a report view affects the wrapper. The id must match the one the report
		// view is declared with.
		if(part.getSite().getId().equals("com.cisco.p3.apps.reporter.views.ReportView"))
		{
			IWorkbenchPage[] pages=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
			if(pages!=null)
			{
				for (int cntP = 0; cntP < pages.length; cntP++) {
					IViewReference[] viewRefs=pages[cntP].getViewReferences();
					if(viewRefs!=null)
					try
					{
						for (int cnt = 0; cnt < viewRefs.length; cnt++) {
							// Focus moves to the first report view found on any page. The return
							// skips clearing the wrapper, which stays until a chart selection
							// replaces it.
							if(viewRefs[cnt].getId().equals("com.cisco.p3.apps.reporter.views.ReportView"))
							{
								//skips the module that is closed by moving focus to another open one of the same kind
								viewRefs[cnt].getPart(false).setFocus();
								return;
							}
						}

					}catch(NullPointerException except){
						// getPart(false) returns null for a view that is not restored. The
						// exception ends the scan of this page only, and the next page is still
						// checked.
						ReporterPlugin.logDebug("ReportViewFocusTracker::partClosed - null generated",except);
					}
				}//check all pages
			}//only if pages are not null

			// No report view is left on any page, so the link is dropped.
			this.myWrapper= null;

		}//end if ReportView
	}//end method part closed

	public void partDeactivated(@SuppressWarnings("unused") IWorkbenchPart part) {}

	public void partOpened(@SuppressWarnings("unused") IWorkbenchPart part) {

	}
	
}
