/*
 * Connects the table's checkbox cells to the ReporterViewSelect model. The viewer calls getValue
 * to read a cell's current Boolean, then calls modify with the new value. Both methods turn the
 * column property into an index through the page's column name list, so that list's order must
 * match the page's column constants. After each edit the model list is notified through
 * taskChanged.
 */
package com.cisco.p3.apps.reporter.wizards.exportreports;

import com.cisco.p3.apps.reporter.wizards.exportreports.model.ReporterViewSelect;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

public class ExportCellModifier implements ICellModifier {
    
    //Wizard page that owns the table being edited
    private final ExportReportWizardPage exportReportWizard;
        
    public ExportCellModifier(ExportReportWizardPage exportReportWizard) {
        super();
        this.exportReportWizard = exportReportWizard;
    } // constructor
    
    /**
     * Every cell claims to be editable, but the report name column has no cell editor, so edits
     * can only start in the three checkbox columns.
     */
    public boolean canModify(Object element, String property) {        
        return true;
    } // canModify

    
    public Object getValue(Object element, String property) {
        int columnIndex = exportReportWizard.getColumnNames().indexOf(property);
        
        Boolean value = null;
        ReporterViewSelect viewTask = (ReporterViewSelect) element;
        // The report name column (index 3) or an unknown property (indexOf gives -1) matches no
        // case, so null is returned.
        switch (columnIndex) {
            case ExportReportWizardPage.JPG_COLUMN : 
                value = viewTask.isSelectChart();
                break;
                
            case ExportReportWizardPage.CSV_COLUMN : 
                value = viewTask.isSelectTable();
                break;
                
            case ExportReportWizardPage.PDF_COLUMN : 
            	value = viewTask.isSelectPDF();
            	break;
                
        }        
        return value;
    } // getValue

    public void modify(Object element, String property, Object value) {
        int columnIndex = exportReportWizard.getColumnNames().indexOf(property);

        // Unlike getValue, modify receives the TableItem, so the model object is taken from its
        // data.
        TableItem item = (TableItem) element;
        ReporterViewSelect viewTask = (ReporterViewSelect) item.getData();
        switch (columnIndex) {
            case ExportReportWizardPage.JPG_COLUMN : 
                viewTask.setSelectChart(((Boolean) value).booleanValue());
                break;
                
            case ExportReportWizardPage.CSV_COLUMN : 
                viewTask.setSelectTable(((Boolean) value).booleanValue());
                break;
                
            case ExportReportWizardPage.PDF_COLUMN: 
            	viewTask.setSelectPDF((Boolean) value);
                break;
        }        
        // This runs even when no case matched.
        exportReportWizard.getActiveReportsList().taskChanged(viewTask);
    } // modify
    
    
    public String toString() {
        return super.toString();
    }

} // ExportCellModifier
