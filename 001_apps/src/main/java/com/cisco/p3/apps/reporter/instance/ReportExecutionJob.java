package com.cisco.p3.apps.reporter.instance;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.look.data.DataSpec;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.util.EntityPooledColorFunction;
import com.cisco.p3.apps.reporter.velocity.VelocityOutcome;
import com.cisco.p3.apps.reporter.velocity.VelocityParser;
import com.cisco.p3.apps.reporter.views.report.chart.CRSDataSource;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.event.ChartRendererEvent;
import ilog.views.chart.event.ChartRendererListener;
import ilog.views.chart.event.LegendDockingEvent;
import ilog.views.chart.event.LegendDockingListener;
import ilog.views.chart.interactor.IlvChartActionInteractor;
import ilog.views.chart.renderer.IlvSinglePieRenderer;
import ilog.views.util.styling.IlvCSSFunction;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

import org.apache.velocity.VelocityContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * Report execution background job
 */
public class ReportExecutionJob extends Job {
    /** Job family for report execution, used to find out report execution jobs */
    public static final String REPORT_EXECUTION_JOB_FAMILY = "ReportExecutionJob.family";

    /** instance that is being executed */
    private ReportInstance report;

    /** resulting chart */
    private IlvChart chart = null;

    /** when job actually started running */
    public volatile boolean startedRunning = false;

    /** color function used by all reports */
    private static IlvCSSFunction entityPooledColorFunction = new EntityPooledColorFunction();

    /**
     * Constructor
     * 
     * @param name
     *            user-friendly name
     * @param report
     *            instance to be executed
     */
    public ReportExecutionJob(String name, ReportInstance report) {
        super(name);
        this.report = report;
    }

    /**
     * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
     */
    @Override
    public boolean belongsTo(Object family) {
        // This is an identity comparison, so only the constant itself matches, as passed to find()
        // in tooltiptooManyRunning. An equal but distinct string is not a member.
        if (family == REPORT_EXECUTION_JOB_FAMILY)
            return true;
        else
            return false;
    }

    /**
     * Check if there are more jobs running than the property allows to.
     * 
     * @return true if there are, false if not
     */
    private boolean tooManyRunning() {
        IPreferenceStore store = ReporterPlugin.getDefault().getPreferenceStore();
        // The limit is read on every poll, so a preference change applies to jobs already waiting.
        final int maxSimul = store.getInt("reporter.execution.maxsimulrep");
        int counter = 0;
        // Only jobs that passed the wait are counted, because waiting ones, this one included,
        // still have startedRunning false. For example, with a limit of 2 and two running, a third
        // keeps polling until one leaves the job manager.
        Job jobs[] = Job.getJobManager().find(REPORT_EXECUTION_JOB_FAMILY);
        for (Job job : jobs) {
            // The cast assumes every job in this family is a ReportExecutionJob.
            ReportExecutionJob rej = (ReportExecutionJob) job;
            if (rej.startedRunning)
                counter++;
        }
        if (counter >= maxSimul)
            return true;
        else
            return false;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
        monitor.beginTask("Executing report", -1);

        // WAIT HERE FOR OTHER JOBS TO FINISH IF NECESSARY
        monitor.subTask("Waiting for previous reports to finish");
        // Polls every 500 ms. An interrupt is logged and the wait goes on.
        while (true) {
            synchronized (ReportExecutionJob.class) {
                if (!tooManyRunning()) {
                    // FLAG UP THAT IT'S STARTED RUNNING NOW
                    this.startedRunning = true;
                    break;
                }
            }
            if (monitor.isCanceled()) {
                monitor.done();
                return Status.CANCEL_STATUS;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException l_e) {
                ReporterPlugin.logWarning("sleeping waiting #jobs interrupted", l_e);
            }
        }

        // CHECK REPOSITORY
        ITemplateRepository repo = report.getTemplate().getRepository();
        // The flag is already set, so a job failing here still counts as running until it leaves
        // the job manager.
        IStatus s = repo.getStatus();
        if (!s.isOK()) {
            // Each early return ends the monitor first.
            monitor.done();
            ReporterPlugin.logError("ReportExecutionJob::run - repository status is not ok:", null);
            ReporterPlugin.logStatus(s);
            return s;
        }

        // CHECK REPORT
        s = report.getStatus();
        if (!s.isOK()) {
            monitor.done();
            ReporterPlugin.logError("ReportExecutionJob::run - report instance '" + report.getName()
                    + "' status is not ok:", null);
            ReporterPlugin.logStatus(s);
            return s;
        }

        try {
            // REPOSITORY INITIALIZATION IF NECESSARY
            if (repo.isNotInitializedStatic()) {
                monitor.subTask("Initializing " + repo.getName());
                // Static initialization runs only while the repository reports it as not done.
                // Cancellation is checked after each long step.
                repo.initializeStatic();
            }
            if (monitor.isCanceled())
                return Status.CANCEL_STATUS;

            // EXECUTE SQL
            report.executeSQL(monitor);
            if (monitor.isCanceled())
                return Status.CANCEL_STATUS;

        } catch (Exception e) {
            // A null exception message is replaced with "null", so the status always has a
            // message.
            IStatus status = new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR, e.getMessage() == null
                    ? "null"
                    : e.getMessage(), e);
            monitor.done();
            ReporterPlugin.logError("ReportExecutionJob::run - when executing report:", e);
            return status;
        }

        // PREPARE CHART
        if (report.getTemplate().getLook().getChartLook().isShow()) {
            monitor.subTask("Creating chart");
            // The chart stays null when the look hides it, and null is what the view opener gets.
            chart = prepareChart();
        }

        monitor.done();

        // Views must be opened on the display thread, not this job's thread. Without a workbench
        // no view is opened, but the job still returns OK.
        if (PlatformUI.isWorkbenchRunning()) {
            // OPEN REPORT VIEW WITH STORED CRS
            PlatformUI.getWorkbench().getDisplay().asyncExec(new ReportViewOpenerRunner(chart, report));
        }
        return Status.OK_STATUS;

    }

    /**
     * Creates a chart from the results obtained.
     * 
     * @return the styled chart bound to the report results
     */
    private IlvChart prepareChart() {

        Template t = report.getTemplate();

        // create charting data source
        DataSpec spec = t.getLook().getDataSpec();
        CRSDataSource chartDataSource = new CRSDataSource(report.getCrs(), spec);

        // create IlvChart
        IlvChart chart = new IlvChart();
        // The color function is registered before the stylesheets are applied, so the CSS can call
        // it.
        chart.registerFunction(entityPooledColorFunction);

        // style the chart
        // use css

        // build stylesheets for the repository, group and template
        try {

            // Three layers: repository, group, template.
            String repoLookCss = t.getGroup().getRepository().getLook().getChartLook().getCss();
            String groupLookCss = t.getGroup().getLook().getChartLook().getCss();
            String templateLookCss = t.getLook().getChartLook().getCss();

            VelocityContext context = report.getExecutionVelocityContext();
            String globalPath = t.getGroup().getRepository().getVMGlobalLibraryLocation().getAbsolutePath();

            // Each parse continues with the context returned by the previous one, so values set in
            // an earlier layer are visible in later ones. Only the first parse receives the
            // template.
            VelocityOutcome vo = VelocityParser.parse(context, repoLookCss, t, globalPath);
            String cssRepo = vo.getOutput();

            vo = VelocityParser.parse(vo.getContext(), groupLookCss, null, globalPath);
            String cssGroup = vo.getOutput();

            vo = VelocityParser.parse(vo.getContext(), templateLookCss, null, globalPath);
            String cssLocal = vo.getOutput();

            // The order runs from broadest to most specific: repository, group, template.
            String stylesheets[] = { cssRepo, cssGroup, cssLocal };
            chart.setStyleSheetDebugMask(7040);
            chart.setStyleSheets(stylesheets);
            // This must run after setStyleSheets, because it reads the axis reversal the CSS may
            // have set.
            fixCssIssues(chart);

        } catch (Exception l_ee) {
            // A styling failure is only logged; the chart is still returned with its data source
            // and interactors.
            ReporterPlugin.logError("ReportView::createChartTab - " + "can't apply chart style for "
                    + report.getName(), l_ee);
        }

        // set data source
        chart.setDoubleBuffered(true);
        chart.setDataSource(chartDataSource);

        // Tooltip, focus and keyboard handling are added once the data source is set.
        setupChartInteractivity(chart);

        placeLegendListeners(chart);

        // persist colours unless legacy coloring is in use
        if (!ReporterPlugin.getDefault().getPreferenceStore()
                .getBoolean("reporter.log.coloring.legacy")) {
            // Skipped when the legacy coloring preference is on.
            ReporterPlugin.getDefault().getEntityPooledColorManager().persistColors();
        }

        return chart;
    }

    /**
     * Work around some of the CSS issues that affect how some renderers behave.
     * 
     * @param chart
     *            chart to be considered
     */
    private void fixCssIssues(IlvChart chart) {
        // with a reversed Y axis, let the X scale cross at the maximum value
        if (chart.getYAxis(0).isReversed()) {
            // With a reversed Y axis the X scale crosses at the axis maximum.
            chart.getXScale().setCrossing(IlvAxis.MAX_VALUE);
        }

        // explode the first slice of pie renderers
        chart.addChartRendererListener(new ChartRendererListener() {
            // As a listener, this also covers pie renderers added after styling. Slice 0 is
            // exploded each time a renderer changes.
            public void rendererChanged(ChartRendererEvent event) {
                final IlvChartRenderer renderer = event.getRenderer();
                if (renderer instanceof IlvSinglePieRenderer) {
                    ((IlvSinglePieRenderer) renderer).setExploded(0, true);
                }
            }
        });
    }

    /**
     * Make charts interactive: a tooltip interactor and a keyboard interactor.
     * 
     * @param chart
     *            the chart to configure.
     */
    private void setupChartInteractivity(IlvChart chart) {

        // ToolTipManager is shared, so this 100 ms delay applies to every tooltip in the
        // application.
        ToolTipManager.sharedInstance().setInitialDelay(100);
        // The chart area is the component whose tooltip text ChartTooltipInteractor sets.
        ToolTipManager.sharedInstance().registerComponent(chart.getChartArea());

        // interactive tooltip interactor
        chart.addInteractor(new ChartTooltipInteractor(chart));

        // allows the chart area to have the focus when the mouse hovers
        // the chart area
        chart.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Focus follows the mouse, so IlvChartActionInteractor gets key events without a
                // click.
                chart.requestFocus();
            }
        });

        // allows keyboard interactivity
        chart.addInteractor(new IlvChartActionInteractor());
    }

    /**
     * Place listeners on the chart legend so that layout is properly
     * re-validated.
     * 
     * @param chart
     *            chart to be modified
     */
    private void placeLegendListeners(IlvChart chart) {
        final IlvLegend legend = chart.getLegend();
        if (legend != null) {
            legend.addLegendDockingListener(new LegendDockingListener() {
                public void dockingChanged(final LegendDockingEvent e) {
                    // The legend's grandparent is revalidated when it has one; docking, resizing,
                    // moving, showing and hiding all trigger it.
                    if (legend.getParent().getParent() != null) {
                        legend.getParent().getParent().validate();
                    }
                }
            });
            legend.addComponentListener(new ComponentListener() {
                public void componentResized(ComponentEvent e) {
                    if (legend.getParent().getParent() != null) {
                        legend.getParent().getParent().validate();
                    }
                }

                public void componentMoved(ComponentEvent e) {
                    if (legend.getParent().getParent() != null) {
                        legend.getParent().getParent().validate();
                    }
                }

                public void componentShown(ComponentEvent e) {
                    if (legend.getParent().getParent() != null) {
                        legend.getParent().getParent().validate();
                    }
                }

                public void componentHidden(ComponentEvent e) {
                    if (legend.getParent().getParent() != null) {
                        legend.getParent().getParent().validate();
                    }
                }
            });
        }
    }

    /**
     * Get the chart. Valid only after job execution has been succesful.
     * 
     * @return chart consructed as a result of report execution
     */
    public IlvChart getChart() {
        // Null until the chart is prepared, and stays null when the look hides the chart.
        return chart;
    }

    /**
     * Get the report execution is for.
     * 
     * @return report instance targeted by this job
     */
    public ReportInstance getReport() {
        return report;
    }

}
