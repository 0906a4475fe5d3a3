/*
 * Second wizard page: shows a read-only note naming the new report and two checkboxes, one to
 * execute the report and one to add it to favorites. Each checkbox copies its state into a boolean
 * field when toggled, and the wizard reads those fields at finish through the two getters, so the
 * answers do not depend on live widgets. Both flags start true and the checkboxes are initialized
 * from them. Each icon image is created for this page and released when its checkbox is disposed.
 */
package com.cisco.p3.apps.reporter.wizards.newreport;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ReportActionPage extends WizardPage {

    private Button executeCheckbox;
    private Button favsCheckbox;
    /**
     * Both flags start true, so Finish executes the report and adds it to favorites unless the
     * user clears a box.
     */
    private boolean addToFavsSelected = true;
    private boolean executeReportSelected = true;
    private ReportInstance reportInstance;

    protected ReportActionPage(String name, ReportInstance reportInstance) {
        super(name);
        this.reportInstance = reportInstance;
        setTitle("Select Report Actions");
        setDescription("The new \"" + reportInstance.getTemplate().getName() + "\" Report is ready to execute.");
    }

    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginLeft = 15;
        layout.marginTop = 15;
        container.setLayout(layout);

        // Built once when the control is created, so it shows the name the instance had then;
        // later renames on the configuration page do not change this text.
        String msg = "The new report, \"" + reportInstance.getName() + "\", will be"
                + " added to the Report Templates tree.\n";

        // Read-only multi-line text that wraps within the horizontally filling layout data set
        // below.
        Text descriptionText = new Text(container, SWT.MULTI | SWT.WRAP);
        descriptionText.setEditable(false);
        descriptionText.setText(msg);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        descriptionText.setLayoutData(gd);

        Group group = new Group(container, SWT.NONE);
        group.setLayout(new GridLayout());
        gd = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gd);
        group.setText("Select the actions to perform when 'Finish' is clicked:");

        executeCheckbox = new Button(group, SWT.CHECK);
        executeCheckbox.setText("Execute the new report");
        // createImage allocates an OS image that SWT does not free by itself; the dispose listener
        // below ties its lifetime to the checkbox.
        final Image executeIcon = ReporterPlugin.getDefault().getImageDescriptor("report-execute.gif")
                .createImage();
        executeCheckbox.setImage(executeIcon);
        executeCheckbox.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                executeIcon.dispose();
            }
        });
        // Initialized from the field so the box and the flag agree before the user touches
        // anything.
        executeCheckbox.setSelection(executeReportSelected);
        executeCheckbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        executeCheckbox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Only this listener changes the flag; the value stays readable after the widgets
                // are gone.
                executeReportSelected = executeCheckbox.getSelection();
            }
        });

        favsCheckbox = new Button(group, SWT.CHECK);
        favsCheckbox.setText("Add the new report to Favorites");
        // Same lifetime rule as the execute icon: created here, disposed with its checkbox.
        final Image favsIcon = ReporterPlugin.getDefault().getImageDescriptor("favorite-add.gif")
                .createImage();
        favsCheckbox.setImage(favsIcon);
        favsCheckbox.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                favsIcon.dispose();
            }
        });
        // Mirrors the execute checkbox: the field gives the starting state and the listener below
        // keeps it in step.
        favsCheckbox.setSelection(addToFavsSelected);
        favsCheckbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        favsCheckbox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addToFavsSelected = favsCheckbox.getSelection();
            }
        });

        // The container becomes the page's control; without setControl the wizard has nothing to
        // show for this page.
        setControl(container);
    }

    public boolean isAddToFavsSelected() {
        return addToFavsSelected;
    }

    public boolean isExecuteReportSelected() {
        return executeReportSelected;
    }

}
