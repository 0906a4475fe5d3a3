package com.cisco.p3.apps.reporter.wizards.exportreports;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.wizards.exportreports.model.ReporterViewSelect;
import com.cisco.p3.apps.reporter.wizards.exportreports.model.ReporterViewSelectList;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

/**
 * ExportReportWizardPage.java
 * 
 * <P>This class controls the content of the wizard UI.  That is, here you can configure the:</P>
 *  <UL>
 *  <LI>Columns names (and the order of the columns)</LI>
 *  <LI>Images used by the columns</LI>
 *  <LI>The title of the page</LI>
 *  <LI>Any information message being show on the top of the page</LI>
 *  <LI>The columns that will have a button on the bottom, which will allow 
 *      to select or deselect all items on those columns at once.</LI>
 *  </UL>
 * 
 */
public class ExportReportWizardPage extends WizardPage {
	
    /** _____________________  PANEL and TABLE components ________________________ */
	
	/** Images of the table and chart.  For now there are only 3 images: checked, unchecked and report */
	private static ImageRegistry imageRegistry = new ImageRegistry();
	
    /** The table listing the open reports */
    private TableViewer reportsTableViewer;
        
    /** The counting text */
    private Label counterText;
    
        /** The model of the open reports and their selections */
    ReporterViewSelectList activeReportsList;
    
        /** The actual body text */
    private final String textBody;
    
        /** Button for the three columns (JPG/CSV/PDF) */
    private Button selectJpgButton, deSelectJpgButton, selectCsvButton, deselectCsvButton, selectPdfButton, deselectPdfButton;
    
    /** Keys of the images in the image registry */
    public static final String REPORT_IMAGE = "report";
    private static final String CHECKED_IMAGE = "checked";
    public static final String UNCHECKED_IMAGE = "unchecked";
    
    private static final String SELECT_ALL_JPG = "Select All Charts";
    private static final String UNSELECT_ALL_JPG = "Deselect All Charts";
    
    private static final String SELECT_ALL_CSV = "Select All Tables";
    private static final String UNSELECT_ALL_CSV = "Deselect All Tables";
    
    private static final String SELECT_ALL_PDF = "Select All PDFs";
    private static final String UNSELECT_ALL_PDF = "Deselect All PDFs";
    
    /** Width of all select/deselect buttons */
    private static final int BUTTON_WIDTH = 105;
    
    /** Titles of the columns */
    private static final String REPORT_TYPE_JPG_TABLE_COLUMN = "Chart (JPG)";
    private static final String REPORT_TYPE_CSV_TABLE_COLUMN = "Table (CSV)";
    private static final String REPORT_TYPE_PDF_TABLE_COLUMN = "PDF";
    
    private static final String REPORT_NAME_TABLE_COLUMN = "Report Name";
    
                    /** Names of the columns in the report will be the same for all reports*/
    private String[] columnNames = new String[] {REPORT_TYPE_JPG_TABLE_COLUMN, REPORT_TYPE_CSV_TABLE_COLUMN, REPORT_TYPE_PDF_TABLE_COLUMN, REPORT_NAME_TABLE_COLUMN};

    /**
     * Must equal columnNames.length. The index constants below are positions both in columnNames
     * and in the table, so reordering one means reordering the other.
     */
    static final int NUMBER_COLUMNS = 4;    //This is for all columns

    /**
     * These indexes match the order of columnNames, the TableColumn insert positions and the cell
     * editor slots, and ExportCellModifier switches on them.
     */
    public static final int JPG_COLUMN = 0;
    private static final int JPG_COLUMN_WIDTH = 75;

    public static final int CSV_COLUMN = 1;
    private static final int CSV_COLUMN_WIDTH = 75;
    
    public static final int PDF_COLUMN = 2;
    private static final int PDF_COLUMN_WIDTH  = 75;
    
    public static final int REPORT_NAME_COLUMN = 3;    //This is just for the title of the report
    private static final int REPORT_NAME_COLUMN_WIDTH = 300;
    
    static {
        // Runs once, when the class loads, so ReporterPlugin.getDefault() must already return the
        // plugin. The keys and images are shared by every page instance.
        imageRegistry.put(CHECKED_IMAGE, ReporterPlugin.getDefault().getImageDescriptor("checked.gif"));
        imageRegistry.put(UNCHECKED_IMAGE, ReporterPlugin.getDefault().getImageDescriptor("unchecked.gif"));
        imageRegistry.put(REPORT_IMAGE, ReporterPlugin.getDefault().getImageDescriptor("report.gif"));
    } //static
    

/* ---------------------- PUBLIC "CONTROLLER" METHODS/CONSTRUCTORS -------------------- */    
    
    /**
     * Constructor for the ExportReportWizardPage class.
     * @param title the wizard page name
     * @param titleBar the wizard page title
     * @param bodyText the text on the top of the wizard
     * @param messageBar the text on the top of the wizard with an info icon
     */
    protected ExportReportWizardPage(String title, String titleBar, String bodyText, String messageBar) {
        // No image descriptor is given; the page uses the wizard's default page image.
        super(title, titleBar, null);

        //Sets the info icon being show at the top of the wizard
        super.setMessage(messageBar);
        
        //Sets the wizard body text
        this.textBody = bodyText;
    } // ExportReportWizardPage(String, String, String, String)
    
    
    /**
     * Method containing the logic to create the button on the bottom of
     * the wizard UI
     * @param parent parent composite
     */
    private void createButtons(Composite parent) {
        
        //Create a composite control to sit just below the selection buttons 
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        
        //Add a grid layout control
        GridLayout layout = new GridLayout();
        // Two columns put each select button beside its deselect button, giving one row per format
        // in JPG, CSV, PDF order.
        layout.numColumns = 2;
        composite.setLayout(layout); 
        
        //________ JPG Buttons ___________
        selectJpgButton = new Button(composite, SWT.PUSH | SWT.CENTER);
        selectJpgButton.setText(SELECT_ALL_JPG);
        GridData gData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gData.widthHint = BUTTON_WIDTH;
        selectJpgButton.setLayoutData(gData );
        // Only rows whose flag changes are set and redrawn, and the counter is recomputed once
        // after the loop. The model is changed directly and the rows are refreshed through the
        // viewer, not through taskChanged. With no open views nothing changes, but the label is
        // still refreshed.
        selectJpgButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                
                //Select all items on the tabel
                for (ReporterViewSelect nextItem : (List<ReporterViewSelect>) activeReportsList.getOpenReporterViews()) {
                    if( !nextItem.isSelectChart() ) {
                        nextItem.setSelectChart(true);
                        
                        // Update the editor.
                        reportsTableViewer.update(nextItem, null);
                    } else {
                        //Do nothing, the item is already selected
                    }
                }
                
                //Update the counter
                setCounterTextLabel();
            } // widgetSelected
        });
        
        deSelectJpgButton = new Button(composite, SWT.PUSH | SWT.CENTER);
        deSelectJpgButton.setText(UNSELECT_ALL_JPG);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gData.widthHint = BUTTON_WIDTH;
        deSelectJpgButton.setLayoutData(gData);
        // Mirror of the select listener: it clears only the chart flags that are set.
        deSelectJpgButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                
                //Unselect all items on the tabel
                for (ReporterViewSelect nextItem : (List<ReporterViewSelect>) activeReportsList.getOpenReporterViews()) {
                    if( nextItem.isSelectChart() ) {
                        nextItem.setSelectChart(false);
                        
                        // Update the viewer.
                        reportsTableViewer.update(nextItem, null);
                    } else {
                        //Do nothing, the item is already unselected
                    }
                }

                //Update the counter
                setCounterTextLabel();
            } // widgetSelected
        });
        
        //________ CSV Buttons ___________
        selectCsvButton = new Button(composite, SWT.PUSH | SWT.CENTER);
        selectCsvButton.setText(SELECT_ALL_CSV);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gData.widthHint = BUTTON_WIDTH;
        selectCsvButton.setLayoutData(gData);
        // Same pattern as the chart buttons, applied to the table (CSV) flag.
        selectCsvButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                
                //Select all items on the tabel
                for (ReporterViewSelect curTask : (List<ReporterViewSelect>) activeReportsList.getOpenReporterViews()) {
                    if( !curTask.isSelectTable() ) {
                        curTask.setSelectTable(true);
                        
                        // Update the viewer.
                        reportsTableViewer.update(curTask, null);
                    } else {
                        //Do nothing, the item is already selected
                    }
                }
                
                //Update the counter
                setCounterTextLabel();
            } // widgetSelected
        });
        
        deselectCsvButton = new Button(composite, SWT.PUSH | SWT.CENTER);
        deselectCsvButton.setText(UNSELECT_ALL_CSV);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gData.widthHint = BUTTON_WIDTH;
        deselectCsvButton.setLayoutData(gData);
        // Clears only the table flags that are set, then refreshes the counter once.
        deselectCsvButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                
                //Unselect all items on the tabel
                for (ReporterViewSelect curTask : (List<ReporterViewSelect>) activeReportsList.getOpenReporterViews()) {
                    if( curTask.isSelectTable() ) {
                        curTask.setSelectTable(false);
                        
                        // Update the viewer.
                        reportsTableViewer.update(curTask, null);
                    } else {
                        //Do nothing, the item is already unselected
                    }
                }

                //Update counter
                setCounterTextLabel();
            } // widgetSelected
        });
        
        
        
        //________ PDF Buttons ___________
        selectPdfButton = new Button(composite, SWT.PUSH | SWT.CENTER);
        selectPdfButton.setText(SELECT_ALL_PDF);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gData.widthHint = BUTTON_WIDTH;
        selectPdfButton.setLayoutData(gData);
        // Same pattern, applied to the PDF flag.
        selectPdfButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                
                //Select all items on the tabel
                for (ReporterViewSelect curTask : (List<ReporterViewSelect>) activeReportsList.getOpenReporterViews()) {
                    if( !curTask.isSelectPDF() ) {
                        curTask.setSelectPDF(true);
                        
                        // Update the viewer.
                        reportsTableViewer.update(curTask, null);
                    } else {
                        //Do nothing, the item is already selected
                    }
                }
                
                //Update the counter
                setCounterTextLabel();
            } // widgetSelected
        });
        
        deselectPdfButton = new Button(composite, SWT.PUSH | SWT.CENTER);
        deselectPdfButton.setText(UNSELECT_ALL_PDF);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gData.widthHint = BUTTON_WIDTH;
        deselectPdfButton.setLayoutData(gData);
        // Clears only the PDF flags that are set, then refreshes the counter once.
        deselectPdfButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                
                //Unselect all items on the tabel
                for (ReporterViewSelect curTask : (List<ReporterViewSelect>) activeReportsList.getOpenReporterViews()) {
                    if( curTask.isSelectPDF() ) {
                        curTask.setSelectPDF(false);
                        
                        // Update the viewer.
                        reportsTableViewer.update(curTask, null);
                    } else {
                        //Do nothing, the item is already unselected
                    }
                }

                //Update counter
                setCounterTextLabel();
            } // widgetSelected
        });
        
    } // createButtons

    
    /**
     * Constructs and sets the UI components of the wizard page.
     * It uses SWT layout management to place the page components.
     */
    public void createControl(Composite parent) {
        //Create the page control
        Composite composite = new Composite(parent, SWT.NULL);
        
        //Set the layout data fopr the page control
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        //Configure the page UI
        composite.setLayout( new GridLayout() );
        
        //Set the body text that is on the top of the wizard
        Label bodyText = new Label(composite, SWT.WRAP);
        // textBody must be non-null, because SWT rejects a null label text.
        bodyText.setText(textBody);
        bodyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
       
        //Add the table of open reports
        createReportsTableViewer(composite);
        
        //Add the counting status bar
        counterText = new Label(composite, SWT.WRAP);
        // Order matters here. The table step creates activeReportsList and counterText is assigned
        // just above, and setCounterTextLabel reads both.
        setCounterTextLabel();
        counterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        //Add the select/deselect buttons
        createButtons(composite);
        
        //Set composite that was created as the control for
        //this wizard page
        setControl(composite);
        
        //Set as complete by default
        setPageComplete(true);        
    } // createControl
    
    
    /**
     * Creates the table of open reports and sets its columns, cell editors,
     * providers and input model
     * @param parent the parent composite control
     */
    private void createReportsTableViewer(Composite parent) {
    
        //Create the table within parent composite
        reportsTableViewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalSpan = 3;
        reportsTableViewer.getTable().setLayoutData(gridData);
        reportsTableViewer.getTable().setHeaderVisible(true);
        reportsTableViewer.getTable().setLinesVisible(true);
                
        //Sets the column representing the 'enable' control for the JPG file type reports
        TableColumn jpgColumn = new TableColumn(reportsTableViewer.getTable(), SWT.CENTER, JPG_COLUMN);
        // Each column is inserted at its index constant, so its header text is read from
        // columnNames at that same index.
        jpgColumn.setText(columnNames[JPG_COLUMN]);
        jpgColumn.setWidth(JPG_COLUMN_WIDTH);
        
        //Sets the column representing "Generate CSV" report type for each report
        TableColumn csvColumn = new TableColumn(reportsTableViewer.getTable(), SWT.CENTER, CSV_COLUMN);
        csvColumn.setText(columnNames[CSV_COLUMN]);
        csvColumn.setWidth(CSV_COLUMN_WIDTH);
        
        //PDF format
        TableColumn pdfColumn = new TableColumn(reportsTableViewer.getTable(), SWT.CENTER, PDF_COLUMN);
        pdfColumn.setText(columnNames[PDF_COLUMN]);
        pdfColumn.setWidth(PDF_COLUMN_WIDTH);
        
        //The name of the report
        TableColumn nameColumn = new TableColumn(reportsTableViewer.getTable(), SWT.LEFT, REPORT_NAME_COLUMN);
        nameColumn.setText(columnNames[REPORT_NAME_COLUMN]);
        nameColumn.setWidth(REPORT_NAME_COLUMN_WIDTH);
               
        // The column titles double as cell properties. The cell modifier receives these strings
        // and maps them back with indexOf.
        reportsTableViewer.setColumnProperties(columnNames);
        
        // Create the cell editors
        // JPG, CSV and PDF cells are check boxes; the report name has no editor
        CellEditor[] editors = new CellEditor[columnNames.length];
        // The REPORT_NAME_COLUMN slot stays null, which leaves that column without an editor.
        editors[JPG_COLUMN]  = new CheckboxCellEditor(reportsTableViewer.getTable(), SWT.CENTER );
        editors[CSV_COLUMN]  = new CheckboxCellEditor(reportsTableViewer.getTable(), SWT.CENTER );
        editors[PDF_COLUMN]  = new CheckboxCellEditor(reportsTableViewer.getTable(), SWT.CENTER );
                
        reportsTableViewer.setCellEditors(editors);
        
        // The modifier keeps a reference to this page to look up the column names and the list.
        reportsTableViewer.setCellModifier(new ExportCellModifier(this));
        reportsTableViewer.setContentProvider(new ExportReportContentProvider());
        reportsTableViewer.setLabelProvider(new ExportReportLabelProvider());
        
        //Create the model of open reports and set it as the table input
        activeReportsList = new ReporterViewSelectList(this);
        // setInput comes last because it needs the providers in place. It calls inputChanged,
        // which registers the change listener, and then getElements. The list is built with a
        // reference to this page.
        reportsTableViewer.setInput(activeReportsList);
    } // createReportsTableViewer
    

    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.toString();
    }

/* -------------------- NESTED RelationShip ClAsses and RELATED METHODS -------------------- */    

    /**
     * Handles the 'Report' metadata display
     * 
     * <p>
     * Implements the <tt>ITableLabelProvider</tt> interface, make sure you 
     * implement all its methods (from the <tt>ITableLabelProvider</tt> 
     * interface).
     */
    public class ExportReportLabelProvider implements ITableLabelProvider {

        /**
         * Labels depend on no listener state, so listeners are not kept.
         */
        public void addListener(ILabelProviderListener listener) {
            //DO NOTHING, NO OPERATION
        }

        public void dispose() {
            //DO NOTHING, NO OPERATION
        }

        /**
         * No single property triggers a relabel; rows are redrawn through update with a null
         * property.
         */
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
            //DO NOTHING, NO OPERATION
        }

        /**
         * The name column shows the report icon for any element. The three format columns show
         * checked or unchecked from the row's flag, and any other case gives null.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            Image image = null;
            
            //The report name column shows the 'report' image
            if (columnIndex == REPORT_NAME_COLUMN) {
              image = imageRegistry.get( REPORT_IMAGE );
            } else if( (columnIndex == JPG_COLUMN) && (element instanceof ReporterViewSelect) ) {
                image = getImage(((ReporterViewSelect) element).isSelectChart());
            } else if( (columnIndex == CSV_COLUMN) && (element instanceof ReporterViewSelect) ) {
                image = getImage(((ReporterViewSelect) element).isSelectTable());
            } else if( (columnIndex == PDF_COLUMN) && (element instanceof ReporterViewSelect) ) {
            	image = getImage(((ReporterViewSelect) element).isSelectPDF());
            }

            return image;
        } // getColumnImage

        /**
         * Only the name column has text; the format columns show an empty string and display only
         * their image.
         */
        public String getColumnText(Object element, int columnIndex) {
            String text = "";
            
            //If it is the report name column and a reporter view select object, then return the report title
            if( (columnIndex == REPORT_NAME_COLUMN) && (element instanceof ReporterViewSelect) ) {
                text = ((ReporterViewSelect)element).getReportTitle();
            } //-- end if
            
            return text;
        } // getColumnText
        
        
        
        /**
         * Method to return the corresponding image for a column and a situation (is selected or not)  
         * @param isSelected
         * @return
         */
        private Image getImage( boolean isSelected ) {
            
            //Initializes the image as non-selected (default)
            String imageStr = UNCHECKED_IMAGE;
            
            //If selected, mark as the other image (which is the selected image)
            if (isSelected){
                imageStr = CHECKED_IMAGE;
            } // is Selected
            
            // Images belong to the static registry and are shared across rows and pages, so they
            // are not created or released here.
            return imageRegistry.get(imageStr);
        }
        
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return super.toString();
        }

    } // class ExportReportLabelProvider
    
    
    /**
     * Supplies the open report views to the table
     * 
     * <p>
     * Implements the <tt>IStructuredContentProvider</tt> and 
     * <tt>ITaskListViewer</tt> interfaces.  When implementing the 
     * content provider, implement all the action that will affect the
     * content model in the viewer.
     */
    public class ExportReportContentProvider implements IStructuredContentProvider, ITaskListViewer {

        /**
         * Moves the change listener from the old input to the new one. Both inputs must be
         * ReporterViewSelectList, or the cast fails.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            
            if (newInput != null) {
                ((ReporterViewSelectList) newInput).addChangeListener(this);
            } // (newInput != null)
            
            if (oldInput != null) {
                ((ReporterViewSelectList) oldInput).removeChangeListener(this);
            } //(oldInput != null)
        } // inputChanged

        /**
         * Unregisters from activeReportsList, which is the current input.
         */
        public void dispose() {
            
            // Remove ourselves from the task list.
            activeReportsList.removeChangeListener(this);
        } // dispose

        /**
         * An input that is not a ReporterViewSelectList gives an empty table rather than an error.
         */
        public Object[] getElements(Object parent) {
            
            if (parent instanceof ReporterViewSelectList) {
                
                //Gets all the elements of the list (in this occasion stored in the model list)
                ReporterViewSelectList tasks = (ReporterViewSelectList) parent;
                
                // Row order follows the order of the open views list.
                return tasks.getOpenReporterViews().toArray();
                
            } else {
                return new Object[0];
            } // end if/else
            
        } // getElements

        /**
         * Called by the model when views are added, removed or changed, keeping the rows in step
         * without a full refresh.
         */
        public void addTask(ReporterViewSelect task) {
            reportsTableViewer.add(task);
        } // addTask

        public void removeTask(ReporterViewSelect task) {
            reportsTableViewer.remove(task);
        } // removeTask

        public void updateTask(ReporterViewSelect task) {
            // A null property redraws every column of the row.
            reportsTableViewer.update(task, null);
        } // updateTask
        
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return super.toString();
        }

    } // ExportReportContentProvider    
    
/* ---------------------- GENERIC SET/GET METHODS ------------------------ */    
    
    /**
     * Gets the model of the open reports and their selections
     * @return activeReportsList
     */
    public final ReporterViewSelectList getActiveReportsList() {
        // Null until createControl has built the table.
        return activeReportsList;
    } // getActiveReportsList

    
    /**
     * Returns the reportsTableViewer list columns names
     * @return columnNames
     */
    public List getColumnNames() {
        // Returns a fixed-size view over the array; the cell modifier only calls indexOf on it.
        return Arrays.asList(columnNames);
    } // getColumnNames

    
    /**
     * Gets the counting status bar information label
     * @return counterText
     */
    public final Label getCounterText() {
        return counterText;
    } // getCounterText    
    
    
    /**
     * Updates the status bar with the new counting
     */
    public void setCounterTextLabel() {
        
        //Set the text
        if ( activeReportsList.getItemsSelected() == 1 ) {
            // Requires createControl to have run. The text is singular only for exactly one: 1
            // gives "1 item selected.", while 0 and 3 give "0 items selected." and "3 items
            // selected.".
            getCounterText().setText( activeReportsList.getItemsSelected() + " item selected.");
        } else {
            getCounterText().setText( activeReportsList.getItemsSelected() + " items selected.");
        } //-- end if
    
    }//-- setCounterText()
    
} // ExportReportWizardPage
