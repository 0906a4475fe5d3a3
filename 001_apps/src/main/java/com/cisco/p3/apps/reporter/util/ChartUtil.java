package com.cisco.p3.apps.reporter.util;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.CachedResultSet;
import com.cisco.p3.apps.reporter.instance.ReportExecutionJob;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.views.report.ReportView;
import com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend;
import com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegendItem;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvStepsDefinition;
import ilog.views.chart.data.xml.IlvXMLDataWriter;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Chart utility class
 *
 */
public class ChartUtil {
    /** csv extensions */
    private static final String [] EXT_CSV = new String[] { ".csv" , ".CSV" }; //$NON-NLS-1$ //$NON-NLS-2$
    /** jpeg extensions */
    private static final String [] EXT_JPEG = new String[] { ".jpg" , ".jpeg" , ".JPG" , ".JPEG" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ 
    /** pdf extensions */
    private static final String [] EXT_PDF = new String[] { ".pdf" , ".PDF"}; //$NON-NLS-1$ //$NON-NLS-2$    
    /** png extensions */
    private static final String [] EXT_PNG = new String[] { ".png" , ".PNG"}; //$NON-NLS-1$ //$NON-NLS-2$   
    
    /**
     * save a chart of a given size to disk
     * 
     * @param chart the ilvchart instance to save
     * @param outDir folder to save into (null means user.dir)
     * @param width in px
     * @param height in px
     * @param type the type of image to create (0 jpeg, 1 png)
     * @param title title for the chart
     */
    public static IStatus exportChartToDisk(IlvChart chart, 
            File outDir, int width, int height, 
            int type, String title) {
        // Same as the full form with launch false.
        return exportChartToDisk(chart, outDir, width, height, type, 
                title, false);
    }
    
    /**
     * save a chart of a given size to disk
     * 
     * @param chart the ilvchart instance to save
     * @param outDir folder to save into (null means user.dir)
     * @param width in px
     * @param height in px
     * @param type the type of image to create (0 jpeg, 1 png)
     * @param title title for the chart
     * @param launch do we launch the file once saved
     */
    public static IStatus exportChartToDisk(IlvChart chart, File outDir, 
            int width, int height, int type, String title, boolean launch) {
        File outFile = null;
        /* avoid too small an image */
        if ((chart.getHeader() != null) && (height < chart.getHeader().getHeight() + 3)) {
            ReporterPlugin.logWarning("ChartUtil::exportChartToDisk - upped height to header height ", null); //$NON-NLS-1$
            height = chart.getHeader().getHeight() + 3;
        }
        if ((chart.getFooter() != null) && (height < chart.getFooter().getHeight() + 3)) {
            ReporterPlugin.logWarning("ChartUtil::exportChartToDisk - upped height to footer height ", null); //$NON-NLS-1$
            height = chart.getFooter().getHeight() + 3;
        }
        FileOutputStream fos;
        try {
            // Types other than 0 and 1 write nothing and still return OK_STATUS.
            switch (type) {
                case 0 : // jpeg
                    outFile = makeFile(outDir, title, EXT_JPEG);
                    fos = new FileOutputStream(outFile);
                    chart.toJPEG(fos, width, height);
                    fos.close();
                    if (launch) {
                        // Opens the saved file with the program the operating system associates
                        // with its extension.
                        Program.launch(outFile.getPath());
                    }
                    break;
                case 1 : // png
                    outFile = makeFile(outDir, title, EXT_PNG);
                    fos = new FileOutputStream(outFile);
                    // ImageIO writes the rendered image; the "png" format name must match the file
                    // extension chosen above.
                    ImageIO.write(chart.toImage(width, height, null), "png", fos); //$NON-NLS-1$
                    fos.close();
                    if (launch) {
                         Program.launch(outFile.getPath());
                    }
                    break;
            }
        } catch (Exception e) {
            ReporterPlugin.logError("ChartUtil::exportChartToDisk - ", e); //$NON-NLS-1$
            return new Status(IStatus.ERROR, //severity
                    "com.cisco.p3.apps.reporter",   // plugin id
                    IStatus.ERROR,     //code
                    "export problem - " + e.getMessage(),   //message //$NON-NLS-1$
                    e); //throwable
        }
        // Reached only after a successful export. The revalidate and repaint are done only when
        // the chart sits in a container.
        if (chart.getParent() != null) {
            chart.getParent().validate();
            chart.repaint();
        }
        return Status.OK_STATUS;
    }
    
    /**
     * export the report crs as csv to disk
     * 
     * @param crs
     * @param outDir
     * @param type
     * @param title
     * @return
     */
    public static IStatus exportCRSToDisk(CachedResultSet crs, File outDir, 
            int type, String title) {
        // Same as the full form with launch false.
        return exportCRSToDisk(crs, outDir, type, title, false);
    }
    
    /**
     * export the report crs as csv to disk
     * @param crs
     * @param outDir
     * @param type
     * @param title
     * @param launch
     * @return
     */
    public static IStatus exportCRSToDisk(CachedResultSet crs, File outDir, 
            int type, String title, boolean launch) {
        File outFile = null;
        try {
            switch (type) {
                // Both types produce CSV. The only difference is the flag passed to toCSV, which
                // is true for type 0.
                case 0 :
                case 1 :
                    outFile = makeFile(outDir, title, EXT_CSV);
                    FileOutputStream fos = new FileOutputStream(outFile);
                    crs.toCSV(fos, type == 0);
                    fos.close();
                    if (launch) {
                        Program.launch(outFile.getPath());
                    }
                    break;
            }
        } catch (Exception e) {
            ReporterPlugin.logError("ChartUtil::exportChartToDisk - ", e); //$NON-NLS-1$
            return new Status(IStatus.ERROR, //severity
                    "com.cisco.p3.apps.reporter",   // plugin id
                    IStatus.ERROR,     //code
                    "export problem - " + e.getMessage(),   //message //$NON-NLS-1$
                    e); //throwable
        }
        return Status.OK_STATUS;
    }
    
    /**
     * export the report and chart as pdf to disk
     * 
     * @param job
     * @param title
     * @return
     */
    public static IStatus exportPdfToDisk(final ReportExecutionJob job, String title) {
        // With a null outDir, makeFile resolves the title against the working directory. Nothing
        // is launched.
        return exportPdfToDisk(job.getReport(), job.getChart(), job.getReport().getCrs(), null, title, false);
    }
    
    /**
     * export the report and chart as pdf to disk
     * 
     * @param rep
     * @param chart
     * @param crs
     * @param outDir
     * @param title
     * @param launch
     * @return
     */
    public static IStatus exportPdfToDisk(final ReportInstance rep, 
            final IlvChart chart, final CachedResultSet crs, 
            final File outDir, String title, boolean launch) {
        File outFile = null;
        try {
            /* when launching, write to a temporary file removed on exit */
            if (launch) {
                // The title is the temp-file prefix, so a title shorter than three characters
                // throws and becomes an ERROR status. A null directory means the default temp
                // folder.
                outFile = File.createTempFile(title, EXT_PDF[0], null);
            } else {
                outFile = makeFile(outDir, title, EXT_PDF);
            }
            FileOutputStream fos = new FileOutputStream(outFile);
            new ReportPDFier(rep, crs, chart).toPDF(fos);
            fos.close();
            if (launch) {
                // The temp file is deleted when the JVM exits, not when the launched viewer closes
                // it.
                outFile.deleteOnExit();
                Program.launch(outFile.getPath());
            }
        } catch (Exception e) {
            ReporterPlugin.logError("ChartUtil::exportPdfToDisk - ", e); //$NON-NLS-1$
            return new Status(IStatus.ERROR, //severity
                    "com.cisco.p3.apps.reporter",   // plugin id
                    IStatus.ERROR,     //code
                    "export problem - " + e.getMessage(),   //message //$NON-NLS-1$
                    e); //throwable
        }
        return Status.OK_STATUS;
    }
    
    /**
     * dump raw chart data to xml
     * @param chart
     * @param fileName
     */
    public static void exportRawChartDataToFile(IlvChart chart, String fileName) {
        IlvXMLDataWriter writer = new IlvXMLDataWriter();
        FileOutputStream fos = null;
        try {
            // Failures are only logged; the caller gets no status.
            fos = new FileOutputStream(fileName);
            writer.write(fos, chart.getDataSource().getDataSets());
        } catch (Exception e) {
            ReporterPlugin.logError("ChartUtil::exportRawChartToFile - export problem", e); //$NON-NLS-1$
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    ReporterPlugin.logError("ChartUtil::exportRawChartToFile - close problem", e); //$NON-NLS-1$
                }
            }
        }
    }
    
    /**
     * apply the given entity colors to the charts of all open report views,
     * or reapply the style sheet where the legend can't change colors
     *
     */
    public static void refreshAllCharts(HashMap colorMap) {
        // Walks every window, page and view. getView(false) does not create views that are not yet
        // instantiated, so those are skipped.
        IWorkbenchWindow[] wbws = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i=0; i < wbws.length; i++) {
            IWorkbenchPage[] pages = wbws[i].getPages();
            for (int j=0; j < pages.length; j++) {
                IViewReference[] refs = pages[j].getViewReferences();
                for (int k=0; k < refs.length; k++) {
                    IViewPart view = refs[k].getView(false);
                    if ((view != null) && (view instanceof ReportView)) {
                        final ReportView rview = (ReportView) view;
                        ReporterPlugin.logDebug("ChartUtil::refreshAllCharts - refreshing " + //$NON-NLS-1$
                            rview.getTitle(), null);
                        if (rview.isChartAvailable()) {
                            final IlvChart chart = rview.getChart();
                            if (colorMap != null) {
                                // colorMap maps a datasets entity name to an inner map of entity
                                // name to Color.
                                String name = rview.getInstance().getTemplate().getDatasetsEntity();
                                if (name != null) {
                                    final Map localColorMap = (Map) colorMap.get(name);
                                    if (localColorMap != null) {
                                        // An EnhancedLegend can recolor individual items.
                                        // Otherwise the same style sheet is reapplied so the chart
                                        // is styled again.
                                        if (chart.getLegend() instanceof EnhancedLegend) {
                                            /* change colors of the relevant legend */
                                            for (Iterator it = localColorMap.entrySet().iterator(); it.hasNext();) {
                                                Map.Entry entry = (Map.Entry) it.next();
                                                final String entityName = (String) entry.getKey();
                                                final Color newPersistentColor = (Color) entry.getValue();
                                                // The view's temporary color is set at once on the
                                                // calling thread, while the legend change is queued
                                                // for the Swing event thread.
                                                rview.setTempColor(entityName, newPersistentColor);
                                                SwingUtilities.invokeLater(new Runnable() {
                                                    public void run() {
                                                        EnhancedLegend leg = (EnhancedLegend) chart.getLegend();
                                                        EnhancedLegendItem item = leg.findItem(entityName);
                                                        leg.changeColor(newPersistentColor, item);
                                                    }
                                                });
                                            }
                                        } else {
                                            SwingUtilities.invokeLater(new Runnable() {
                                                public void run() {
                                                    try {
                                                        chart.setStyleSheet(chart.getStyleSheet());
                                                    } catch (IlvStylingException e) {
                                                        ReporterPlugin.logError(e.getMessage(), e);
                                                    }
                                                    chart.revalidate();
                                                    chart.repaint();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * build a file name from the prefix, the main name and the current date
     * @param prefix
     * @param mainname
     * @return
     */
    public static synchronized String uniqueFilename(String prefix, String mainname) {
        // For example, prefix "daily" and mainname "cpu" give "daily cpu " followed by the date
        // text. Each run of spaces, tabs, '#', '/' or ':' then becomes a single '_', so "a: /b"
        // turns into "a_b".
        StringBuffer buf = new StringBuffer();
        if (prefix != null) {
            buf.append(prefix);
            buf.append(" "); //$NON-NLS-1$
        }
        buf.append(mainname);
        buf.append(" "); //$NON-NLS-1$
        buf.append(new Date());
        String filename = buf.toString();
        filename = filename.replaceAll("[ \\t#/:]+", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        return filename; 
    }

    /**
     * examine if a file name has an extension and if not add the relevant one
     * @param name
     * @param exts
     * @return
     */
    private static String addExtIfNeeded(String name, String[] exts) {
        boolean found = false;
        // Matching is case-sensitive, which is why upper-case variants are listed. "report.Jpg"
        // matches none and becomes "report.Jpg.jpg".
        for (String ext : exts) {
            if (name.endsWith(ext)) {
                found = true; break;
            }
        }
        if (!found) {
            name = name + exts[0];
        }
        return name;
    }
    
    /**
     * utility method used by the export functions to ensure that
     * the out file is relative to the dir and has a known extension
     * 
     * @param outDir
     * @param title
     * @return
     */
    private static File makeFile(File outDir, String title, String [] exts) {
        // A null outDir makes the name relative to the working directory.
        title = addExtIfNeeded(title, exts);
        return new File(outDir, title);
    }
    
    /**
     * 
     * check to see if the x axis of this chart is actually a real time series of a dataset
     * 
     * @param chart
     * @return
     */
    public static synchronized boolean isSeries(IlvChart chart) {
        // True only when the x scale uses FullDateTimeStepsDefinition; a null chart, scale or
        // steps definition gives false.
        boolean res = false;
        if (chart != null) {
            IlvScale xScale = chart.getXScale();
            if (xScale != null) {
                IlvStepsDefinition stepsDef = xScale.getStepsDefinition();
                if (stepsDef != null) {
                    res = stepsDef instanceof FullDateTimeStepsDefinition;
                }
            }
        }
        return res;
    }
}
