/*
 * Configures the Eclipse workbench for the Reporter application and builds its menus by hand. It
 * turns off saving and restoring workbench state and opens windows on a fixed perspective. It
 * hides fast view bars, the cool bar and the perspective bar, and keeps the menu bar, status line
 * and progress indicator. Before shutdown it hides every report view that has already been
 * created, in every window and page, then lets the superclass decide whether shutdown goes ahead.
 * The File, Window and Help menus are built only when the workbench asks for the menu bar to be
 * filled.
 */
package com.cisco.p3.apps.reporter;

import com.cisco.p3.apps.reporter.views.report.ReportView;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;

public class ReporterWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#initialize(org.eclipse.ui.application.IWorkbenchConfigurer)
	 */
	public void initialize(IWorkbenchConfigurer configurer) {
	    super.initialize(configurer);
	    // With save-and-restore off the workbench keeps no layout between runs, so every start
	    // begins from the perspective returned by getInitialWindowPerspectiveId.
	    configurer.setSaveAndRestore(false);
	}
	
	/**
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#getInitialWindowPerspectiveId()
	 */
	public String getInitialWindowPerspectiveId() {
		// The workbench opens its first window on the perspective registered under this id, so the
		// string must match a registered perspective id exactly.
		return "com.cisco.p3.apps.reporter.perspectives.ReporterPerspective"; 
	}
	

	/**
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#preShutdown()
	 */
	public boolean preShutdown() {
		// close all report views first
		closeAllReportViews();
		// Report views are hidden before the superclass is asked, so they are closed even when the
		// returned flag later vetoes the shutdown.
		return super.preShutdown();
	}
	
	/**
	 * Close all the open report views.
	 */
	private void closeAllReportViews() {
		// Walks windows, then their pages, then each page's view references, so report views in
		// every open window are reached.
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];
				IViewReference[] refs = page.getViewReferences();
				for (int k = 0; k < refs.length; k++) {
					// getView(false) returns null for a view whose part was never created, so only
					// views that already exist are hidden and none is created just to be closed.
					IViewPart part = refs[k].getView(false);
					if (part != null && part instanceof ReportView) {
						ReportView view = (ReportView)part;
						ReporterPlugin.logDebug("ReporterWorkbenchAdvisor::closeAllReportViews - closing " + view.getTitle(), null);
						// Hiding is done on the page that holds the reference, because a view
						// belongs to one page.
						page.hideView(view);
					}
				}
			}
		}
	}
	
	/*
	 *
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#preWindowOpen(org.eclipse.ui.application.IWorkbenchWindowConfigurer)
	 */
	public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {
		super.preWindowOpen(configurer);
		// Only the menu bar, status line and progress indicator stay visible; the cool bar, fast
		// view bars and perspective bar are switched off before the window is created.
		configurer.setShowFastViewBars(false);
		configurer.setShowProgressIndicator(true);
		configurer.setShowCoolBar(false);
		configurer.setShowMenuBar(true);
		configurer.setShowPerspectiveBar(false);
		configurer.setShowStatusLine(true);
		configurer.setTitle("Reporter");
	}

	public void fillActionBars(IWorkbenchWindow window, IActionBarConfigurer configurer, int flags) {
		super.fillActionBars(window, configurer, flags);
		// flags is a bitmask and may carry several FILL_ values at once, so the menu bar is built
		// only when its bit is set and is skipped otherwise.
		if ((flags & ActionBarAdvisor.FILL_MENU_BAR) != 0)
			fillMenuBar(window, configurer);
	}
	
	private void fillMenuBar(IWorkbenchWindow window, IActionBarConfigurer configurer) {
		IMenuManager menuBar = configurer.getMenuManager();
		// The order of these adds sets the order of the menus across the bar: File, Window, Help.
		menuBar.add(createFileMenu(window));
		menuBar.add(createWindowMenu(window));
		menuBar.add(createHelpMenu(window));		
	}

	private MenuManager createWindowMenu(IWorkbenchWindow window) {
		MenuManager windowMenu = new MenuManager("Window", "window");
		
		// The "additions" marker is the standard slot that plug-in contributions target, so
		// contributed items appear at the top of the Window menu.
		windowMenu.add(new GroupMarker("additions"));
		
		// A dynamic item that lists the currently open workbench windows.
		IContributionItem openWindowsList = ContributionItemFactory.OPEN_WINDOWS.create(window);
		windowMenu.add(openWindowsList);
	
		MenuManager showViewMgr = new MenuManager("Show View");
		// The Show View submenu is filled from the active perspective's view shortlist rather than
		// from a fixed list.
		IContributionItem historyList = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
		showViewMgr.add(historyList);
		windowMenu.add(showViewMgr);		
		
		return windowMenu;
	}

	private MenuManager createFileMenu(IWorkbenchWindow window) {
		MenuManager fileMenu = new MenuManager("File", "file");
		
		// The named start and end markers give contributions fixed points inside the File menu
		// that they can target by id.
		fileMenu.add(new GroupMarker("fileStart"));
		fileMenu.add(new GroupMarker("additions"));
		
		IWorkbenchAction action;
		action = ActionFactory.OPEN_NEW_WINDOW.create(window);
		// Replaces the default label of the new-window action.
		action.setText("New Window");
		fileMenu.add(action);

		action = ActionFactory.EXPORT.create(window);
		fileMenu.add(action);

		fileMenu.add(new Separator());
		
		// Quit is placed after the separator so that it stays apart from the other file actions.
		action = ActionFactory.QUIT.create(window);
		fileMenu.add(action);
		
		fileMenu.add(new GroupMarker("fileEnd"));
		
		return fileMenu;
	}

	private MenuManager createHelpMenu(IWorkbenchWindow window) {
		MenuManager helpMenu = new MenuManager("Help", "help");
		
		helpMenu.add(new GroupMarker("helpStart"));
		helpMenu.add(new GroupMarker("additions"));

		IWorkbenchAction action;

		// The workbench's own factories build the intro, help contents and help search actions for
		// this window.
		action = ActionFactory.INTRO.create(window);
		helpMenu.add(action);
		
		action = ActionFactory.HELP_CONTENTS.create(window);
		helpMenu.add(action);
		
		action = ActionFactory.HELP_SEARCH.create(window);
		helpMenu.add(action);
		
		helpMenu.add(new Separator());

		// Update actions
		MenuManager softwareUpdateMgr = new MenuManager("Software Updates", "updates");
		// This submenu is added empty with the id "updates"; items reach it only through
		// contributions that use that id in their path.
		helpMenu.add(softwareUpdateMgr);
		helpMenu.add(new Separator());

		// Condition checking
		MenuManager conditionsMgr = new MenuManager("Condition Checks", "conditions");
		// This submenu is added empty with the id "conditions"; contributions use that id to place
		// condition-check actions in it.
		helpMenu.add(conditionsMgr);
		helpMenu.add(new Separator());

		action = ActionFactory.ABOUT.create(window);
		helpMenu.add(action);
		
		// The helpEnd marker closes the menu after About, so later contributions can be placed at
		// the very end.
		helpMenu.add(new GroupMarker("helpEnd"));
		
		return helpMenu;
	}

}
