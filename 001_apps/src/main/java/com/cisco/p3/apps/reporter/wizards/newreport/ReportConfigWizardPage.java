/*
 * First wizard page: edits the report instance's name in a text field and its parameters in an
 * embedded property sheet. Each name edit is checked for blank input and for clashes with other
 * instances of the same template. A valid name triggers a rename that removes the old saved file,
 * sets the name, saves again and notifies the repositories and favorites managers. The root
 * property entry and every child entry carry one shared listener, so any value, child or error
 * change reruns reportStatusChanged. That method turns the instance's status into the page message
 * and refreshes the buttons, and isPageComplete requires both a valid name and settings for all
 * mandatory parameters.
 */
package com.cisco.p3.apps.reporter.wizards.newreport;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.util.Util;
import com.cisco.p3.apps.reporter.views.templatetree.PropertySheetUtils;
import com.cisco.p3.apps.reporter.views.templatetree.TemplatePropertySheetSorter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetPage;

public class ReportConfigWizardPage extends WizardPage {
    
    private Text editNameText;
    private ReportInstance reportInstance;
    /**
     * Shared by the root entry and every child entry created in createPropertySheetPage.
     */
    private IPropertySheetEntryListener entryListener;

    public ReportConfigWizardPage(String name, ReportInstance reportInstance) {
        super(name);
        this.reportInstance = reportInstance;
        // Created in the constructor so it already exists when createPropertySheetPage attaches
        // it.
        entryListener = new IPropertySheetEntryListener() {
            public void childEntriesChanged(IPropertySheetEntry node) {
                reportStatusChanged();
            }

            public void errorMessageChanged(IPropertySheetEntry node) {
                reportStatusChanged();
            }

            public void valueChanged(IPropertySheetEntry node) {
                reportStatusChanged();
            }
        };
        setTitle("Configure New Report");
        setDescription("Configure the new " + reportInstance.getTemplate().getName() + " Report");
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // Two columns: the label and name field form the first row, and the property sheet spans
        // both columns on the second.
        container.setLayout(new GridLayout(2, false /* NOT equal widths */));

        Label label = new Label(container, SWT.NONE);
        label.setText("Report &name:");
        label.setLayoutData(new GridData());
        
        editNameText = new Text(container, SWT.BORDER);
        editNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Composite pageControlContainer = new Composite(container, SWT.BORDER);
        pageControlContainer.setLayout(new FillLayout());
        PropertySheetPage propertySheetPage = createPropertySheetPage(pageControlContainer);
        // Spans two columns and grabs space both ways, so the property sheet takes the remaining
        // area of the page.
        pageControlContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // Set before the modify listener is added, so filling in the initial name does not trigger
        // a rename.
        editNameText.setText(reportInstance.getName());
        
        editNameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // An invalid name only shows the error; the instance keeps its last valid name and
                // nothing is saved.
                String errorMessage = validateNewReportName();
                setErrorMessage(errorMessage);
                if (errorMessage == null) {
                    renameReportInstance(editNameText.getText());
                }

                reportStatusChanged();
            }

            // Order matters: the old file is removed while the instance still has its old name,
            // then the name changes, then it is saved under the new one.
            private void renameReportInstance(String newName) {
                if (newName != null) {
                    // Remove the report's old file
                    reportInstance.removeFromDiskAsync();

                    // Make note of new name
                    reportInstance.setName(newName.toString());

                    // Create new file (using new name) to store report instance.
                    reportInstance.saveToDiskAsync();
                }
                
                // Notify listeners after the report instance has been renamed.
                ReporterPlugin.getDefault().getRepositoriesManager().fireRepositoriesChanged(null, reportInstance, 9);
                // Both managers are told after the rename, so listeners see the instance with its
                // new name.
                ReporterPlugin.getDefault().getFavoriteManager().fireRepositoriesChanged(reportInstance, 9);
            }
        });
        
        // Passes the instance to the property sheet as its selection, which fills the root entry
        // with the instance's properties.
        propertySheetPage.selectionChanged(null, new StructuredSelection(reportInstance));

        // Select all text in the name field so the user can edit
        // the report name immediately.
        editNameText.getDisplay().asyncExec(new Runnable() {
            public void run() {
                editNameText.selectAll();
            }
        });
        
        setControl(container);
    }
    
    /**
     * The container calls this on updateButtons; a blank or duplicate name, or a mandatory
     * parameter without a setting, keeps the page incomplete and Finish disabled.
     */
    public boolean isPageComplete() {
        boolean reportNameValid = (null == validateNewReportName());
        boolean allMandatoriesHaveSettings = reportInstance.allMandatoriesHaveSettings();
        return reportNameValid && allMandatoriesHaveSettings;
    }

    /**
     * Builds a property sheet outside any view: init gets a null site, and the override installs
     * the template sorter during init.
     */
    private PropertySheetPage createPropertySheetPage(Composite container) {
        PropertySheetPage propertySheetPage = new PropertySheetPage() {
            public void init(IPageSite pageSite) {
                super.init(pageSite);
                setSorter(new TemplatePropertySheetSorter(reportInstance));
            }
        };
        // init must come before createControl; the overridden init sets the sorter at this point.
        propertySheetPage.init(null);
        propertySheetPage.createControl(container);
        PropertySheetUtils.showAdvancedProperties(propertySheetPage);
        // Overriding createChildEntry attaches entryListener to each child as it is created, so
        // changes to nested properties also reach reportStatusChanged.
        final PropertySheetEntry rootEntry = new PropertySheetEntry() {
            protected PropertySheetEntry createChildEntry() {
                PropertySheetEntry entry = super.createChildEntry();
                entry.addPropertySheetEntryListener(entryListener);
                return entry;
            }
        };
        rootEntry.addPropertySheetEntryListener(entryListener);
        propertySheetPage.setRootEntry(rootEntry);
    
        return propertySheetPage;
    }

    /**
     * Used when status is composite, to use the message of the first non-OK child it finds
     */
    private String getMessageFromStatus(IStatus status) {
        // Example: for a multi-status with children OK, WARNING "a" and ERROR "b", the result is
        // "a", because the first non-OK child is used, not the most severe. A nested multi-status
        // is searched the same way, and a multi-status with no non-OK child falls back to its own
        // message.
        if (status.isMultiStatus()) {
            IStatus[] childrenStatus = status.getChildren();
            for (int k = 0; k < childrenStatus.length; k++) {
                IStatus child = childrenStatus[k];
                if (!child.isOK()) {
                    return getMessageFromStatus(child);
                }
            }
        }
        return status.getMessage();
    }

    private void reportStatusChanged() {
        IStatus status = reportInstance.getStatus();
        
        // A non-OK status is shown through setMessage at its matching level; the error line is not
        // changed on this path.
        if (!status.isOK()) {
            setMessage(getMessageFromStatus(status), severityToMessageType(status.getSeverity()));
        } else {
            // Clear the message; the error shows only a current name problem
            setErrorMessage(validateNewReportName());
            setMessage(null);
        }

        // Buttons are refreshed only while this page is showing; updateButtons queries
        // isPageComplete again.
        if (isCurrentPage()) {
            // Need to update wizard dialog's button bar when the 
            // report instance's parameter values change.
            getContainer().updateButtons();
        }
    }

    /**
     * OK, CANCEL and any other severity map to NONE, so only INFO, WARNING and ERROR show a typed
     * message.
     */
    private int severityToMessageType(int severity) {
        switch (severity) {
        case IStatus.INFO:
            return IMessageProvider.INFORMATION;
        case IStatus.WARNING:
            return IMessageProvider.WARNING;
        case IStatus.ERROR:
            return IMessageProvider.ERROR;
        }
        return IMessageProvider.NONE;
    }
    
    /**
     * Returns null when the name is acceptable. Keeping the instance's current name is accepted,
     * even though that name is in the template's list. Example: with instances "A" and "B" and
     * this one named "A", typing "B" gives the duplicate error, a blank entry gives the empty
     * error, and "A" or "C" gives null. The comparison is case-sensitive.
     */
    private String validateNewReportName() {
        // Possible problems with what the user entered as a new report name:
        String errorMsg = null;

        String requestedName = editNameText.getText();

        if (Util.allWhiteSpace(requestedName)) {
            errorMsg = "report name should not be empty";
        } else if (!requestedName.equals(reportInstance.getName())) {
            // The user is trying to use a different name ...
            List reportInstanceNames = new ArrayList();

            Template template = reportInstance.getTemplate();
            Iterator it = template.getReportInstances().iterator();
            while (it.hasNext()) {
                ReportInstance ri = (ReportInstance) it.next();
                reportInstanceNames.add(ri.getName());
             }

            if (reportInstanceNames.contains(requestedName)) {
                errorMsg = "the report \"" + requestedName + "\" already exists"
                        + " for this template";
            }
        }

        return errorMsg;
    }
}
