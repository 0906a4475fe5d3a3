/*
 * Opens a preference dialog limited to the reporter's five pages, starting at a configurable page
 * and handing optional data to it. init must store the window before run, because run takes its
 * shell as the dialog parent. The dialog's return code is kept for subclasses through
 * getDialogResult.
 */
package com.cisco.p3.apps.reporter.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class OpenReporterPrefsAction implements IWorkbenchWindowActionDelegate {

    /**
     * Only these page IDs appear in the dialog's tree; pages registered under any other ID are
     * filtered out.
     */
    private static final String[] DISPLAYED_IDS = new String[]{
        "com.cisco.p3.apps.reporter.prefs.ReporterPreferencePage",
        "com.cisco.p3.apps.reporter.prefs.ColorsPreferencePage",
        "com.cisco.p3.apps.reporter.prefs.db.DatabasesPreferencePage",
        "com.cisco.p3.apps.reporter.prefs.RepositoriesPreferencePage",
        "com.cisco.p3.apps.reporter.prefs.ConfigPreferencePage",
        };
    /**
     * Defaults to the first listed page; setInitialPageId can change it before run.
     */
    private String initialPageId = DISPLAYED_IDS[0];
    private IWorkbenchWindow window;
    /**
     * Passed to the initial page when the dialog is created; null means the page gets no data.
     */
    private Object data = null;
    /**
     * Return code of the last open; 0 before run has ever been called.
     */
    private int dialogResult;
    
    public OpenReporterPrefsAction() {
        super();
    }
    
    public PreferenceDialog createReporterPrefDialog(Shell parent) {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(parent, getInitialPageId(), DISPLAYED_IDS, getData());
        // Expands every node so nested pages are visible without clicking.
        dialog.getTreeViewer().expandAll();
        return dialog;
    }
    
    public void dispose() {
    }

    public String getInitialPageId() {
        return initialPageId;
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run(IAction action) {
        PreferenceDialog dialog = createReporterPrefDialog(window.getShell());
        dialogResult = dialog.open();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void setInitialPageId(String parameter) {
        this.initialPageId = parameter;
    }
    
    /** 
     * Parameter to be passed to the active page
     * @param data
     */
    public void setData(Object data) {
        this.data = data;
    }   
    
    public Object getData() {
        return this.data;
    }
    
    protected int getDialogResult() {
        return this.dialogResult;
    }
}
