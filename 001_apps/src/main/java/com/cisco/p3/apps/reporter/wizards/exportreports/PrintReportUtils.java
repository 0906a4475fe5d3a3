package com.cisco.p3.apps.reporter.wizards.exportreports;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.util.ChartUtil;
import com.cisco.p3.apps.reporter.views.report.ReportView;

import ilog.views.chart.IlvChart;
import ilog.views.chart.print.IlvChartPrintableDocument;
import ilog.views.chart.print.IlvChartPrintingController;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.File;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;

/**
 * <P>This class helps printing the report views as a chart, a CSV table
 * or a PDF file</P>
 */
public final class PrintReportUtils {
        
    /** The type of the print job */
    public static final int TYPE_JPEG = 0;
    
    /** File suffix of the JPG print job */
    public static final String TYPE_JPEG_SUFFIX = "jpg";
    
    /** The type of the print job */
    public static final int TYPE_CSV = 1;
    
    /** File suffix of the CSV print job */
    public static final String TYPE_CSV_SUFFIX = "csv";
    
    /** The type of the print job */
    public static final int TYPE_PDF = 2;
    
    /** File suffix of the PDF print job */
    public static final String TYPE_PDF_SUFFIX = "pdf";
    
    
    /** Array containing all file extensions that can be selected */
    public static final String[] TYPES = new String[]{ TYPE_JPEG_SUFFIX, TYPE_CSV_SUFFIX, TYPE_PDF_SUFFIX };

    
    
    /**
     * Private constructor that prevents instancing of this class (static properties compliance).
     */
    private PrintReportUtils() {
        super();
    }
    
    
    
    /**
     * Builds a new file name for a given report view, using the String passed
     * as prefix.
     * @param prefix the file name prefix (for example "TABLE" or "PDF")
     * @param instance the instance used to construct the file
     * @return the construced file name
     */
    public static String newFilenameFor(String prefix, ReportView instance) {

        final String pathname = prefix + instance.getTitle();
        // Each run of spaces, tabs, '#', '/' or ':' becomes a single '_', and no separator is
        // added after the prefix. For example, prefix "TABLE" and title "Daily Use: A/B" give
        // "TABLEDaily_Use_A_B".
        return pathname.replaceAll("[ \\t#/:]+", "_");
    } // newFilenameFor

    /**
     * This method takes a report View and prints it in the given format on
     * the default printer.
     * @param type the format (print type of the file)
     * @param reportToBePrinted the view (instance of the report)
     */
    public static void printReport(final ReportView reportToBePrinted, final int type) {        
        // Stays null for charts and for unknown types, which skips the file print and cleanup
        // below.
        String pathToFile = null; //To store the exported file
        
        //Path where the File is stored locally to perform printing
        File path = new File(System.getProperty("user.home"), "/.p-cube"); //$NON-NLS-1$
        path.mkdirs();
        
        // type takes the TYPE_* int constants, not the suffix strings.
        switch (type) {
            case TYPE_JPEG :
                // Charts print straight from the chart object, so no file is written.
                printChart(reportToBePrinted);
                break;
            case TYPE_CSV :
                final String csvFilename = newFilenameFor("TABLE", reportToBePrinted);
                ChartUtil.exportCRSToDisk(reportToBePrinted.getCRS(), path, TYPE_CSV, csvFilename);
                    
                // Rebuilt from the same directory, name and suffix. It must match the file
                // exportCRSToDisk wrote, or printFile looks for a missing file.
                pathToFile = path + File.separator + csvFilename + '.' + TYPE_CSV_SUFFIX;

                break;
            case TYPE_PDF:
                final String pdfFilename = newFilenameFor("PDF", reportToBePrinted);
                ChartUtil.exportPdfToDisk(reportToBePrinted.getInstance(), reportToBePrinted.getChart(), reportToBePrinted.getCRS(), path, pdfFilename, false);
                    
                // Must match the name exportPdfToDisk wrote, for the same reason as the CSV case.
                pathToFile = path + File.separator + pdfFilename + '.' + TYPE_PDF_SUFFIX;
                break;
                
            // An unknown type is only logged: nothing prints and no exception is thrown.
            default:
                
                //The format has not been defined.  Log the error
                ReporterPlugin.logError("Wrong file format for " + pathToFile +" :" + type, null);
        }

        //Print the file related to the View passed as parameter (outside the switch)
        if( pathToFile != null) {
            printFile(pathToFile);
            // Cleanup only schedules deletion at JVM exit, so the file still exists after
            // printing.
            removeTemporaryFiles(pathToFile);
        }
    } // printReport
    
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.toString();
    }
    
    
    

/* ---------------------- Printing PRIVATE HELPER METHODS  ---------------------- */    
      
    /**
     * Method that prints a given file based on the file absolute path
     * @param filePath absolute path of the file to be printed (should be a valid path)
     */
    private static void printFile(final String filePath) {
        
        //Create the file to be printed
        final File fileToBePrinted = new File(filePath);
        
        try {
            // A file the desktop cannot print is logged as a warning. A DesktopException is logged
            // and never rethrown.
            if ( Desktop.isPrintable(fileToBePrinted) ) {
                     Desktop.print(fileToBePrinted);
            } else {
                ReporterPlugin.logWarning("Can not print file " + filePath + " : isPrintable=false", null);
            }
        } catch (DesktopException e) {
            ReporterPlugin.logError("Exception while printing "+ filePath +" :",e);
        }
    } 

    
    /**
     * This method creates the printable document for the chart of a view and then
     * sends it to the default printer without showing a print dialog
     */
    private static void printChart(final ReportView reportToBePrinted) {
        
        final IlvChart currentChart = reportToBePrinted.getChart();
        
        try {
            
            //Ensure there is an image to print
            if ( reportToBePrinted.isChartAvailable() ) {
                final PageFormat pageFormat = new PageFormat();
    
                // Portrait only when strictly taller than wide: 400x600 is portrait, while 600x600
                // and 800x600 are landscape.
                if(currentChart.getHeight() > currentChart.getWidth()) {
                    pageFormat.setOrientation(PageFormat.PORTRAIT);
                } else {
                    pageFormat.setOrientation(PageFormat.LANDSCAPE);
                } //-- (currentChart.getHeight() > currentChart.getWidth())
                
            final IlvChartPrintableDocument printDocument = new IlvChartPrintableDocument(reportToBePrinted.getInstance().getName(), currentChart, pageFormat);
                printDocument.setResizeMode(1);
                printDocument.setScalingAlignment(5);
                printDocument.setBackground(Color.WHITE);
            
            final IlvChartPrintingController printController = new IlvChartPrintingController(printDocument);
                printController.print(false);
            } else {
                // A missing chart is only logged at debug level, and nothing prints.
                ReporterPlugin.logDebug("Chart isn't available for " + reportToBePrinted.getInstance().getName(), null);
            }
        } catch (PrinterException e) {
            ReporterPlugin.logError("Exception while printing chart of " + reportToBePrinted.getInstance().getName() +" :", e);
        }
    }
    
    
    
    /**
     * Once tha Print operation takes place - this method marks the local copy of the 
     * file used to perform the print operation for removal when the program exits
     * @param pathStr absolute absolute string for the file to be removed
     */
    public static void removeTemporaryFiles(String pathStr) {
        File removeFile = new File(pathStr);
        // A missing file is ignored. An existing one is only marked for deletion when the JVM
        // exits, not removed now.
        if (removeFile.exists()) {
            //Begin removing files
            removeFile.deleteOnExit();
        } //if
    } // removeTemporaryFiles(String)

} // class PrintReportUtils
