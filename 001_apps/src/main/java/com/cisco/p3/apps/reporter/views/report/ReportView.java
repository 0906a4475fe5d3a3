/*
 * Shows one report instance in an Eclipse view, as a chart tab, a table tab, or both, as the
 * template's look chooses; the chart is a Swing chart placed inside SWT through an embedded AWT
 * frame. setInstance is the entry point: it builds hierarchy trees over the chart's data sets,
 * swaps in the new chart, rebuilds the legend from preferences and then rebuilds the tabs. Legend
 * events reach itemClicked, which recolors or reorders data sets through the shared
 * ReportViewHierarchyWrapper; that wrapper keeps per-name colors, indexes and order across data
 * source swaps. The view is also the selection provider behind its context menu and property sheet
 * page. Swing work is posted with SwingUtilities.invokeLater and SWT work with the display's
 * syncExec or asyncExec, so each runs on its own UI thread.
 */
package com.cisco.p3.apps.reporter.views.report;

import com.cisco.p3.apps.entities.IEntity;
import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.actions.ShowHierarchyViewAction;
import com.cisco.p3.apps.reporter.db.CachedResultSet;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.look.Look;
import com.cisco.p3.apps.reporter.prefs.RepositoryPreference;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;
import com.cisco.p3.apps.reporter.util.ChartUtil;
import com.cisco.p3.apps.reporter.util.EntityPooledColorManager;
import com.cisco.p3.apps.reporter.util.SimpleEntity;
import com.cisco.p3.apps.reporter.util.Util;
import com.cisco.p3.apps.reporter.views.hierarchy.data.AbstractDataTreeModelNode;
import com.cisco.p3.apps.reporter.views.hierarchy.data.DataTreeModelFactory;
import com.cisco.p3.apps.reporter.views.hierarchy.view.HierarchyReportTreeView;
import com.cisco.p3.apps.reporter.views.hierarchy.view.HierarchyTreeType;
import com.cisco.p3.apps.reporter.views.hierarchy.view.ReportViewFocusTracker;
import com.cisco.p3.apps.reporter.views.report.chart.DataSetState;
import com.cisco.p3.apps.reporter.views.report.chart.DataSetUtils;
import com.cisco.p3.apps.reporter.views.report.chart.EnhancedAbstractRevertLegend;
import com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend;
import com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegendEvent;
import com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegendItem;
import com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegendUtils;
import com.cisco.p3.apps.reporter.views.report.chart.EnhancedRevetLegend;
import com.cisco.p3.apps.reporter.views.report.chart.YCombinedOperatorDataSet;
import com.cisco.p3.apps.reporter.views.report.table.ReportColumnLabelProvider;
import com.cisco.p3.apps.reporter.views.report.table.ReportColumnViewerSorter;
import com.cisco.p3.apps.reporter.views.report.table.ReportTableContentProvider;
import com.cisco.p3.apps.reporter.views.report.table.ReportTableEditingSupport;
import com.cisco.p3.apps.reporter.views.templatetree.ReportTemplatesTreeView;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvLegendItem;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.event.LegendEvent;
import ilog.views.chart.event.LegendListener;
import ilog.views.chart.interactor.IlvChartPanInteractor;
import ilog.views.chart.interactor.IlvChartZoomInteractor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Report Viewer
 */
public class ReportView extends ViewPart implements ISelectionProvider, IMenuListener, IAdaptable, IPropertySourceProvider, LegendListener, MouseListener {

    /**
     * Read once when the class loads and shared by every view; menuAboutToShow reads the legacy
     * coloring flag from it.
     */
    private static IPreferenceStore preferenceStore;

    static {
        // Runs once per class load, before any view exists, so the plugin returned by getDefault
        // must already be started at that point.
        ReportViewFocusTracker.init();
        preferenceStore = ReporterPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Workbench id of this view part.
     */
    public static final String   ID_VIEW             = "com.cisco.p3.apps.reporter.views.ReportView";
    /**
     * IlvDataSet property to mark when a dataset is hidden (zeroed)
     */
    public static final String   PROPERTY_IS_ZEROED = "com.cisco.p3.apps.reporter.datasets.isZeroed";

    /**
     * Holds the y values that saveAndZeroDataset copies away; restoreDataset reads them back and
     * then clears the property.
     */
    public static final String   PROPERTY_SAVED_YVALS   = "com.cisco.p3.apps.reporter.datasets.yvals";
    /**
     * Holds the point labels saved next to the y values, restored and cleared the same way.
     */
    public static final String   PROPERTY_SAVED_LABELS  = "com.cisco.p3.apps.reporter.datasets.labels";
    /**
     * TabFolder may contain 1 or 2 tabs: chart and/or table. See templates for
     * more info.
     */
    private TabFolder            tf;

    /**
     * Created lazily by updateView and reused by later setInstance calls, which only replace its
     * control; null means the chart tab has never been shown.
     */
    private TabItem              tiChart             = null;
    /**
     * Same lazy rule as the chart tab item, for the table of the cached result set.
     */
    private TabItem              tiTable             = null;

    /**
     * Rebuilt on each createTableTab call, which disposes the previous table first.
     */
    TableViewer                  tv                  = null;
    /**
     * Recreated with every chart tab; createChartTab disposes the old manager before a new control
     * is built.
     */
    MenuManager                  contextMenu         = null;
    private ReportInstance       rinst               = null;
    private Composite            myParent            = null;

    /**
     * Owned by the view: disposed when setInstance replaces it and in dispose.
     */
    private IlvChart             chart               = null;
    /**
     * AWT frame inside the embedded SWT composite that holds the chart; it is emptied and dropped
     * each time the chart tab is rebuilt.
     */
    private Frame                chartFrame          = null;

    private Action               dataExportAction;
    private Action               goToReportAction;
    private Action               myOpenHierarchyView = null;

    /**
     * Notified, in insertion order, by fireSelectionChanged on the SWT display thread.
     */
    private ArrayList            selectionListeners  = new ArrayList();
    /**
     * Filled by setupEntities with one key per legend item (EnhancedLegendItem or IlvLegendItem),
     * each mapped to a SimpleEntity named after the item's label; it is replaced each time the
     * legend is rebuilt.
     */
    private HashMap              entitiesMap         = new HashMap();
    /**
     * Holds either the chart itself or one entity picked in the legend; getSelectedEntity and
     * getSelectedItem read its first element.
     */
    private StructuredSelection  currentSelection    = new StructuredSelection();
    private PropertySheetPage    propertySheetPage   = null;

    private MoveDatasetAction    moveDatasetUpAction = null;
    private MoveDatasetAction    moveDatasetDownAction = null;
    private ChangeColorAction    changeColorAction   = null;
    private ChangePersistentColorAction changePersColorAction = null;
    private ChartPropertySource  chartPropertySource = null;
    /**
     * Lets code inside anonymous classes register this view as the legend listener.
     */
    private ReportView           mySelf              = null;

    /**
     * The legend last installed by setupChartLegend; the bounds listener adds this same object
     * back after taking it off the chart.
     */
    private EnhancedAbstractRevertLegend        myLegend            = null;

    /**
     * At most one listener is attached to the chart at a time; restoreChartState detaches the old
     * one before adding a new one.
     */
    private InternalHierarchyBoundsListener     myInternalHierarchyBoundsListener     = null;
    private SelectionAdapter                    tabSelectionListener                  = null;
    /**
     * Position string used whenever the legend is added back; it is kept from the docked legend by
     * saveLegendInformation, setupChartLegend and the bounds listener, so it survives chart swaps
     * and legend rebuilds.
     */
    private String                               myLastLoc                            = "South_Top";

    /**
     * The first restoreChartState call overwrites this flag, the scroll flag and the legend
     * percentage from preferences; the setters below change them later.
     */
    private boolean              isAllowLegendMultiColumn = true;
    private boolean              isAddScroll              = true;
    private boolean              isLegendVisible          = true;
    /**
     * Percentage of the chart area the legend may cover before the bounds listener removes it; 40
     * becomes a ratio of 0.40.
     */
    private int                  myMaxLegendPrec          = 40;
    /**
     * Created lazily in updateHierarchyView and then kept for the life of the view; most chart
     * paths assume it exists, so setInstance must run first.
     */
    private ReportViewHierarchyWrapper myReportViewHierarchtWrapper = null;

    /**
     * Set in updateHierarchyView and left unchanged on its early return; setupChartLegend uses it
     * to choose between the two legend classes.
     */
    boolean                       isMultipleDataSets = false;
    boolean                       isServices = false;
    /**
     * True when the preference "reporter.legend.stackedclassic" is off; shouldRevert answers false
     * whenever it is false.
     */
    boolean                       isRevertEnabaled = false;
    /**
     * Makes restoreChartState load legend preferences only on its first run for this view.
     */
    boolean                       isRestoreFirstCall = true;
    /**
     * Initial value of the listener's ratio field only; the listener's constructor always replaces
     * it with the preference percentage divided by 100.
     */
    static final private int MIN_CHART_TO_LEGEND_RATIO = 40;

    // last legend display
    IlvLegend _lastLegend = null;

    /**
     * Keeps a reference to itself for the listener registration in setupChartLegend.
     */
    public ReportView() {
        super();
        mySelf = this;
    }

    /**
     * The actions must exist before createDropDownMenu adds them. The tab folder stays empty until
     * setInstance supplies an instance, and the site uses this view as its selection provider.
     */
    public void createPartControl(Composite parent) {
        myParent = parent;
        createActions();
        createToolbar();
        createDropDownMenu();
        tf = new TabFolder(myParent, SWT.NONE);
        getSite().setSelectionProvider(this);
    }

    public final ReportInstance getInstance() {
        return rinst;
    }

    /**
     * Sets current report instance and provide chart to migrate to this view.
     * 
     * @param rin
     *            - report instance for new view
     * @param chart
     *            - chart populated according with query and template to show
     *            data.
     */
    public void setInstance(ReportInstance rin, IlvChart chart) {
        // setInstance works in order: it reads the legend position from the old chart before
        // disposing it, builds trees from the new chart before storing it, then restores legend
        // state and rebuilds the tabs.
        rinst = rin;
        this.setPartName(rin.getName());
        rin.setMyReportView(this);
        isRevertEnabaled = !ReporterPlugin.getDefault().getPreferenceStore()
        .getBoolean("reporter.legend.stackedclassic");
        // this.chart still refers to the previous chart here, so its docked legend position
        // carries over to the new one.
        saveLegendInformation(this.chart);

        // May replace the new chart's data source with the data of the current hierarchy tree
        // before the chart is installed.
        updateHierarchyView(chart);

        // Disposes the replaced chart; the view owns it, and nothing else in this class keeps a
        // reference after the field is reassigned.
        if(this.chart != null){
            this.chart.dispose();
        }

        this.chart = chart;

        // update chart to comply with view
        restoreChartState();

        if (this.chart != null)
            currentSelection = new StructuredSelection(this.chart);
        
        // Builds the tabs from the new instance's look; on a null result set it shows an error
        // label instead.
        updateView();
        // Removes the previous tab listener so repeated setInstance calls never stack listeners.
        if (tabSelectionListener != null) {
            tf.removeSelectionListener(tabSelectionListener);
            tabSelectionListener = null;
        }
        // Selecting any tab then moves keyboard focus to the chart area so its interactors get key
        // events.
        if (this.chart != null) {
            tabSelectionListener = new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    ReportView.this.chart.getChartArea().requestFocus();
                }
            };
            tf.addSelectionListener(tabSelectionListener);
        }
    }

    /**
     * Records the legend position only for a docked, displayable legend; with no chart, no legend
     * or a floating legend, myLastLoc keeps its previous value.
     */
    private void saveLegendInformation(IlvChart chart){
        if(chart == null) return;
        if(chart.getLegend() == null) return;
        if(!chart.getLegend().isDisplayable()) return;
        if(chart.getLegend().isFloating()) return;
        myLastLoc = chart.getLegend().getPosition();
    }

    /**
     * Replaces the chart's data with src on the AWT event thread. The data is passed through
     * DataSetUtils.revert, then colors, legend and layout are reapplied; nothing happens if the
     * chart is gone by the time the task runs.
     */
    public void updateViewedDate(final IlvDataSource src) {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (chart == null)
                    return;
                chart.setDataSource(DataSetUtils.revert(src,chart));
                // update chart to comply with view
                restoreChartState();
                // Puts back the colors the wrapper keeps by name, since the new data source
                // arrives with its own styles.
                myReportViewHierarchtWrapper.fixColor(chart);
                setupChartLegend(); 
                chart.invalidate();
                chart.validate();
            }
        });
    }

    /**
     * Reports FLAT until setInstance has created the wrapper.
     */
    public HierarchyTreeType getHierarchyTree(){
        if(myReportViewHierarchtWrapper!= null)
            return myReportViewHierarchtWrapper.getCurrentType();
        else
            return HierarchyTreeType.FLAT;
    }

    /**
     * Clears the wrapper's previous states and builds the hierarchy trees for a chart with more
     * than one data set. It adds a SORTED tree and, for "service" templates with an SCE IP, a
     * SERVICES tree; colors captured by name before any change are reapplied. Any exception is
     * logged and the chart keeps whatever source it has.
     */
    private void updateHierarchyView(IlvChart chart) {

        
        if (myReportViewHierarchtWrapper == null){
            myReportViewHierarchtWrapper = new ReportViewHierarchyWrapper(this);
        }
      
        // Both values come from the plugin preferences; IPreferenceStore.getInt gives 0 for a key
        // with no value or default.
        int sortedGroupNum = ReporterPlugin.getDefault().getPreferenceStore()
        .getInt("reporter.hierarchy.sorted.group.num");
        int servicesLevel = ReporterPlugin.getDefault().getPreferenceStore()
        .getInt("reporter.hierarchy.services.level");


        try {
            myReportViewHierarchtWrapper.clearDataStates();
                // chart is null while in default
                if(chart == null || chart.getDataSource().getDataSetCount() <= 1){
                    myReportViewHierarchtWrapper.setNoTree();
                    return;
                }
                
                // Colors are captured by data set name before the data source can change, so they
                // survive reordering and tree replacement.
                HashMap colors = DataSetState.getAllDataSetsColorByName(chart);
                
     
                // After the early return above the count exceeds one, so this is true here and the
                // sorted tree is always built.
                isMultipleDataSets =  chart.getDataSource().getDataSetCount() > 1 ;
                
                // A null datasets entity counts as not a service template.
                if (rinst.getTemplate().getDatasetsEntity() != null)
                    isServices = rinst.getTemplate()
                    .getDatasetsEntity().equals("service");
                else
                    isServices = false;
                
                if (isMultipleDataSets) {

                    // Sorted Hierarchy
                    AbstractDataTreeModelNode root = DataTreeModelFactory.generateOrderTree(chart
                            .getDataSource().getDataSets(), sortedGroupNum, 0);

                    myReportViewHierarchtWrapper.addTree(HierarchyTreeType.SORTED,root);


                    // Services Hierarchy
                    if (isServices) {
                        // Without an SCE IP no services tree is added, and only the sorted tree is
                        // offered.
                        String seip = getSceIpForServiceHierarchy();
                        if (seip != null) {
                            // The preference level is passed plus one, so a stored level of 2
                            // reaches the tree factory as 3.
                            AbstractDataTreeModelNode root1 = DataTreeModelFactory.generateServicesTree(
                                    chart.getDataSource().getDataSets(), seip, servicesLevel + 1);
                            myReportViewHierarchtWrapper.addTree(HierarchyTreeType.SERVICES,root1);
                        }
                    }
                }
                
                // First pass applies saved states and colors to the chart's original data source.
                myReportViewHierarchtWrapper.restoreDataSet(chart,colors);          

                if(myReportViewHierarchtWrapper.isTree()){

                    // When a tree is active the chart shows that tree root's data instead,
                    // reverted by DataSetUtils if it decides so.
                    chart.setDataSource(DataSetUtils.revert(new IlvDefaultDataSource(myReportViewHierarchtWrapper.getCurrentRoot().getData()),chart));

                }

                // Second pass, because the data sets may have been replaced just above and the
                // states and colors must be applied to the ones now shown.
                myReportViewHierarchtWrapper.restoreDataSet(chart,colors);

                
        } catch (Exception e) {
            ReporterPlugin.logError("ReportView::updateHierarchyView- failed to initialize", e);
        }
    }

    /**
     * Reverting needs the preference on and DataSetUtils agreeing for this chart; either one alone
     * is not enough.
     */
    private boolean shouldRevert(IlvChart chart){
        if(!isRevertEnabaled)return false;
        return DataSetUtils.shouldRevert(chart);
    }

    /**
     * False while there is no chart; otherwise ChartAllowedRenderers judges the chart's current
     * rendering type.
     */
    public boolean isStackedTypeGraph(){
        if(chart == null) return false;
        return ChartAllowedRenderers.isStackedType(chart.getRenderingType());
    }

    /**
     * The instance's non-empty "seip" setting wins; from a comma list only the first entry is
     * used, so "a,b" gives Util.getActualQuad("a"). Otherwise the repository preference
     * "policy_se_ip" is read. The result is logged and returned.
     */
    private String getSceIpForServiceHierarchy() {
        String seip = null;
        if (rinst != null && rinst.getSetting("seip") != null && rinst.getSetting("seip").length() > 0) {
            seip = rinst.getSetting("seip");
            if (seip.contains(",")) {
                String[] seips = seip.split(",");
                seip = Util.getActualQuad(seips[0]);
            } else {
                seip = Util.getActualQuad(seip);
            }
        } else {
            seip = getPrefString("policy_se_ip");
        }
        ReporterPlugin.logInfo("ReportView::getSceIpForServiceHierarchy: " + seip, null);
        return seip;
    }

    /**
     * Gets preference in the context if current report template repository. Some
     * Java logging to trace potential problems
     * 
     * @param name
     *            - preference name to get
     * @return preference value
     */
    private String getPrefString(String name) {
        // The throwaway preference only carries the name, so that RepositoriesManager.repPrefName
        // can build the key scoped to the template's repository; the value is then read from the
        // plugin's preferences under that key.
        RepositoryPreference dummyPref = new RepositoryPreference();
        dummyPref.setName(name);
        String rname = RepositoriesManager.repPrefName(rinst.getTemplate().getRepository(), dummyPref);
        String value = ReporterPlugin.getDefault().getPluginPreferences().getString(rname);
        ReporterPlugin.logInfo("ReportView::getPrefString: name=" + name + "; value=" + value, null);
        return value;
    }

    /**
     * Synchronized because it is reached from the AWT task in updateViewedDate as well as from
     * setInstance. A chart with one data set or none only gets its legend rebuilt. Otherwise
     * colors are fixed, the legend is rebuilt and the bounds listener is replaced.
     */
    private synchronized void restoreChartState() {
        if (chart == null)
            return;       
        // Preferences are loaded once per view, so later preference edits reach an open view only
        // through the setters below.
        if(isRestoreFirstCall ){
            isRestoreFirstCall = false;
            isAllowLegendMultiColumn =
                ReporterPlugin.getDefault().getPreferenceStore()
                              .getBoolean("reporter.legend.multicolumn");
            isAddScroll =
                ReporterPlugin.getDefault().getPreferenceStore()
                              .getBoolean("reporter.legend.addscrool");
            myMaxLegendPrec = ReporterPlugin.getDefault().getPreferenceStore()
            .getInt("reporter.legend.maxLegendPrec");

            isRevertEnabaled = !ReporterPlugin.getDefault().getPreferenceStore()
            .getBoolean("reporter.legend.stackedclassic");
        }
        // With a single data set there are no per-name colors or tree to apply, and no bounds
        // listener is installed.
        if(chart.getDataSource().getDataSetCount() <= 1){
            setupChartLegend();
            return;
        }
        myReportViewHierarchtWrapper.fixColor(chart);
        setupChartLegend();
        if (chart != null) {         
            // Detach first so only one listener resizes the legend; the new one uses the current
            // percentage, e.g. 40 as 0.4.
            if (myInternalHierarchyBoundsListener != null)
                chart.removeHierarchyBoundsListener(myInternalHierarchyBoundsListener);
            myInternalHierarchyBoundsListener = new InternalHierarchyBoundsListener(myMaxLegendPrec);          
            chart.addHierarchyBoundsListener(myInternalHierarchyBoundsListener);
        }
    }

    /**
     * Only updates the wrapper's record for that label; it does not touch chart styles or the
     * legend.
     */
    public void setTempColor(String name, Color color) {
        //based on the name of the label, not the index since it can not be
        // unified 
        myReportViewHierarchtWrapper.setColor(name, color);
    }

    /**
     * Posted to the SWT display, then on to the Swing thread, so the tab folder and the chart area
     * each get focus on their own UI thread; nothing happens while there is no chart.
     */
    public void setFocus() {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){

            public void run() {
                if(chart != null){
                    tf.setFocus();
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run() {
                            getChart().getChartArea().requestFocus();
                        }

                    });

                }
            }

        });
    }

    /**
     * A null result set means no tabs at all, just a red error label in the parent. Otherwise each
     * of the chart and table looks that is shown gets its tab created or refreshed, so a template
     * may show both.
     */
    private void updateView() {
        if (rinst.getCrs() == null) {
            ReporterPlugin.logError("ReportView::updateView - report instance has null resultset when opening view",null);
            displayErrorInView("Error - query did not return any results, see log for details.");
            return;
        }
        chartPropertySource = null;
        Look l = rinst.getTemplate().getLook();

        if (l.getChartLook().isShow()) {

            if (tiChart == null) {
                tiChart = new TabItem(tf, -1);
                tiChart.setText("Chart");
            }

            // The old frame is emptied later on the Swing thread through a local copy, because the
            // field is cleared right after.
            if (chartFrame != null) {
                final Frame f = chartFrame;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        f.removeAll();                        
                    }

                });
                chartFrame = null;
            }
            // Needs a non-null chart; createChartTab asserts it.
            createChartTab();

            // Focus is requested on the Swing thread once the new chart tab is built.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    chart.getChartArea().requestFocus();
                }
            });
        }
        if (l.getTableLook().isShow()) {
            if (tiTable == null) {
                tiTable = new TabItem(tf, -1);
                tiTable.setText("Table");
            }
            createTableTab();
        }

    }

    /**
     * The label goes straight into the view's parent, outside the tab folder.
     */
    private void displayErrorInView(String errMessage) {
        Label lbl = new Label(myParent, SWT.NONE);
        lbl.setText(errMessage);
        lbl.setForeground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED));
    }

    /**
     * Rebuilds the chart tab's control. The SWT.EMBEDDED composite hosts an AWT frame, and the
     * chart sits in a JApplet with focus traversal policy provider off. The context menu is built
     * after the control is set because it attaches to that control; a fresh property page then
     * gets the current selection and listeners are notified.
     */
    private void createChartTab() {

        // The old menu and control are disposed before new ones are made, so repeated calls do not
        // leak widgets.
        if (contextMenu != null)
            contextMenu.dispose();
        if (tiChart.getControl() != null)
            tiChart.getControl().dispose();
        Composite container =
            new Composite(tf, SWT.EMBEDDED);
        chartFrame = SWT_AWT.new_Frame(container);

        JApplet applet = new JApplet();
        applet.setFocusTraversalPolicyProvider(false);
        chartFrame.add(applet);
        Assert.isNotNull(chart);
        applet.add(chart);

        tiChart.setControl(container);

        setupContextMenu();

        initializePropertyPage();
        // Order matters: the page must exist before it is told about the selection.
        propertySheetPage.selectionChanged(this, currentSelection);
        this.fireSelectionChanged(currentSelection);
    }

    /**
     * Needs the property page that createChartTab creates; it pushes the current selection to that
     * page without notifying listeners.
     */
    public void setCurrentSelectionChanged(){
        propertySheetPage.selectionChanged(this, currentSelection);    
    }
    /**
     * The root entry asks this view for property sources, so getPropertySource decides what the
     * Properties view shows.
     */
    private void initializePropertyPage() {
        propertySheetPage = new PropertySheetPage();
        PropertySheetEntry rootEntry = new PropertySheetEntry();
        rootEntry.setPropertySourceProvider(this);
        propertySheetPage.setRootEntry(rootEntry);
    }

    /**
     * Handles only enhanced legend events. Show and hide events fall through to break, and a chart
     * that is gone ends the call. Color, reorder, resize and right-click events each update chart
     * and wrapper state.
     */
    public synchronized void itemClicked(LegendEvent event) {
        if (!(event instanceof EnhancedLegendEvent)){
            return;
        }
        if(chart == null)  return;
        EnhancedLegendEvent eevent = (EnhancedLegendEvent) event;
        switch (eevent.getEventType()) {
        case EnhancedLegendEvent.ELEGEND_SHOW_ALL:
        case EnhancedLegendEvent.ELEGEND_HIDE_ALL:
        case EnhancedLegendEvent.ELEGEND_SHOW:
        case EnhancedLegendEvent.ELEGEND_HIDE:

            break;
        case EnhancedLegendEvent.ELEGEND_CHANGE_COLOR: // item color update
            // The wrapper's index for the label is mirrored when the chart is reverted: with 5
            // data sets, index 1 becomes 3, matching the style order of the renderer.
            int idx =
                myReportViewHierarchtWrapper.getIdx(eevent.getLabel());
         
            if(shouldRevert(chart)){
                int size = chart.getDataSource().getDataSetCount();
                idx = size - idx - 1;
            }
            // An event without a color opens a color dialog synchronously on the SWT thread
            // through ColorUpdate; an event with a color is stored in the wrapper and applied at
            // once.
            if (eevent.getMyNewColor() == null) {
                PlatformUI.getWorkbench().getDisplay()
                .syncExec(new ColorUpdate(eevent, idx,myReportViewHierarchtWrapper));
            } else {
                myReportViewHierarchtWrapper.setColor(eevent.getLabel(), eevent.getMyNewColor());
                changeColor(idx, eevent.getMyNewColor());
            }    
            // The selection goes back to the chart after a color change.
            if (chart != null)
                currentSelection = new StructuredSelection(chart);
            break;
        // Rebuilds the data source in the order the legend reports. With revert on, names are
        // written from the end of the array: with 4 data sets, names[0] lands in slot 3. Order and
        // index follow the legend either way, as case ELEGEND_CHANGE_COLOR mirrors the index for
        // revert: setOrder receives the move distance (new index minus old). Example: an item at
        // old index 0 listed third gets order 2 and index 2.
        case EnhancedLegendEvent.ELEGEND_CHANGE_PLACES: // data set order update
            String[] names = eevent.getMyItemNamesByOrder();

            IlvDataSet[] dataSets = new IlvDataSet[((IlvDefaultDataSource) chart
                    .getDataSource()).getDataSetCount()];
            
            // Computed once so every name in the loop uses the same direction.
            boolean shouldRevert = shouldRevert(chart);
            for (int i = 0; i < names.length; i++) {
                IlvDataSet ds =
                    myReportViewHierarchtWrapper.getDataSet(names[i]);
                if(!shouldRevert){
                    dataSets[i] = ds;
                }else{
                    dataSets[dataSets.length - i -1] = ds;
                }
                myReportViewHierarchtWrapper.setOrder(ds,i-myReportViewHierarchtWrapper.getIdx(names[i]));
                myReportViewHierarchtWrapper.setIdx(ds, i);
            }

            // The reordered array becomes a new data source; the wrapper then reapplies colors by
            // name, since renderer styles follow positions.
            chart.setDataSource(new IlvDefaultDataSource(dataSets));

            myReportViewHierarchtWrapper.fixColor(chart);

           
            break;
        // After a legend resize the chart is laid out again and the bounds check rerun;
        // ancestorResized does not use its event, so null is passed.
        case EnhancedLegendEvent.ELEGEND_REFRESH: // legend resized
            chart.invalidate();
            chart.validate();
            if(myInternalHierarchyBoundsListener != null)
                myInternalHierarchyBoundsListener.ancestorResized(null);
            break;
        // The clicked item is looked up in entitiesMap, the matching entity is selected and
        // announced, then the chart tab's menu is shown synchronously on the SWT thread.
        case EnhancedLegendEvent.ELEGEND_RIGHT_BUTTON: // item selected
            Object o = eevent.getMyItem();
            IEntity entity = (IEntity) entitiesMap.get(o);
            currentSelection = new StructuredSelection(entity);
            this.setSelection(currentSelection);

            // shows the context menu for the selected item
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    tiChart.getControl().getMenu().setVisible(true);
                }
            });

            break;
        default: {
            // Unknown event types are only logged.
            ReporterPlugin.logError("ReportView:: illegal legend event", null);
            return;
        }

        }

    }

    /**
     * Changes the color of the style at idx in the first renderer only. A fill style gets the new
     * fill color and keeps its stroke; other styles get the new stroke and keep their fill. A
     * negative or out-of-range idx, a missing chart or a chart without renderers leaves styles
     * unchanged.
     */
    private void changeColor(int idx, Color color) {
        if (idx < 0) return;

        if(chart == null) return;

        // The wrapper's colors are put back first so the one style changed below is the only
        // difference.
        myReportViewHierarchtWrapper.fixColor(chart);

        List renderers = chart.getRenderers();
        if (renderers.size() == 0) {
            return;
        }
        IlvChartRenderer presenter = (IlvChartRenderer) renderers.get(0);
        if (idx < presenter.getStyles().length) {
            IlvStyle[] styles = presenter.getStyles();
            // The fill flag is read before the style is replaced and set again afterwards, so the
            // new style keeps fill on or off as it was.
            boolean isFill = presenter.getStyle(idx).isFillOn();
            if (presenter.getStyle(idx).isFillOn()) {
                styles[idx] = new IlvStyle(styles[idx].getStrokeColor(), color);

            } else {
                styles[idx] = new IlvStyle(color, styles[idx].getFillColor());
            }
            styles[idx].setFillOn(isFill);
            presenter.setStyles(styles);
        }

        chart.invalidate();
        chart.validate();
    }

    /**
     * Swaps the chart's legend for an enhanced one. An enhanced, displayable legend first gives
     * its position to myLastLoc. A chart with no legend is left as is, and a chart with no data
     * sets ends with its legend removed. Otherwise the new legend is filled from the old one,
     * added at myLastLoc, wired to this view and given new entity mappings.
     */
    public void setupChartLegend() {
        if (chart == null)
            return;

        IlvLegend lgnd = chart.getLegend();
        if (lgnd instanceof EnhancedLegend) {
                if (lgnd.isDisplayable()) {  myLastLoc = lgnd.getPosition();}
        }

        if (lgnd != null) {
            chart.remove(lgnd);

            // The legend was already removed, so a chart without data sets is left with no legend.
            if (chart.getDataSource().getDataSetCount() == 0) return;

            EnhancedAbstractRevertLegend ll =
                null;
            // One data set gets an EnhancedRevetLegend; several get an EnhancedLegend driven by
            // the wrapper's data set configuration. Both are told whether the chart is reverted.
            if (!isMultipleDataSets) {
                ll = new EnhancedRevetLegend(
                        shouldRevert(chart));
                EnhancedLegendUtils.copyLegendData(lgnd,
                        ll);

            } else  {
                ll =
                        new EnhancedLegend(myReportViewHierarchtWrapper.getMyDataSetsCfg(),
                                shouldRevert(chart));
                EnhancedLegendUtils.copyLegendData(lgnd,
                        ll);
                // The interactive setting carries over from the old legend, taking the enhanced
                // flag when the old legend is enhanced and the plain one otherwise.
                if (ll instanceof com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend) {
                    if (lgnd instanceof com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend) {
                        ((EnhancedLegend) ll).setEInteractive(((com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend) lgnd)
                                .isEInteractive());
                    } else {
                        ((com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend) ll).setEInteractive(lgnd
                                .isInteractive());
                    }
                }

                // Check boxes are turned off and the multi-column and scroll preferences are
                // applied to the new legend.
                if (ll instanceof com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend) {
                    ((com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend) ll).setCheckEnableSet(false);
                    ((com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend) ll).SetAllowMultipleColumn(isAllowLegendMultiColumn);
                    ((com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend) ll).setAddScroll(isAddScroll);
                }
            }

            myLegend = ll;
            chart.addLegend(myLegend,
                            myLastLoc);
            // Registered after submit, then entity mappings are rebuilt, since the item objects
            // are new.
            myLegend.submit();
            myLegend.addLegendListener(mySelf);
            if (ll instanceof com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend) {
                ((com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegend) ll).setLayout(true);
            }
            setupEntities(myLegend);

            // Reapplies the stored visibility, so a hidden legend stays hidden after each rebuild.
            setLegendVisible(isLegendVisible);

            chart.invalidate();
            chart.validate();
        }
    }

    /**
     * Because items are removed whenever the menu shows, menuAboutToShow refills it each time from
     * the current selection. Registering with the site lets other plugins add items at the
     * "additions" separator.
     */
    private void setupContextMenu() {

        contextMenu = new MenuManager();
        Menu menu = contextMenu.createContextMenu(tiChart.getControl());

        contextMenu.setRemoveAllWhenShown(true);
        contextMenu.addMenuListener(this);
        tiChart.getControl().setMenu(menu);
        getSite().registerContextMenu(contextMenu, this);
    }

    /**
     * Replaces the map, so items from earlier legends drop out. Each item maps to an entity of the
     * template's datasets type, named after the item's label; a legend that is not enhanced is
     * scanned child by child for IlvLegendItem components.
     */
    public void setupEntities(IlvLegend l) {
        entitiesMap = new HashMap();
        if (l instanceof EnhancedLegend) {
            EnhancedLegendItem[] elis = null;
            EnhancedLegend elegend = ((EnhancedLegend) l);

            elis = elegend.getAllItems();

            for (int i = 0; i < elis.length; i++) {
                EnhancedLegendItem li = elis[i];
                IEntity e =
                    new SimpleEntity(rinst.getTemplate().getDatasetsEntity(),
                            li.getLabel());
                entitiesMap.put(li, e);
            }
        } else {
            ReporterPlugin.logWarning("setup Entities: legend is not enhanced",
                    null);
            for (int i = 0; i < l.getComponentCount(); i++) {
                Component c = l.getComponent(i);
                if (c instanceof IlvLegendItem) {
                    IlvLegendItem li = (IlvLegendItem) c;
                    IEntity e =
                        new SimpleEntity(rinst.getTemplate()
                                .getDatasetsEntity(), li.getLabel());
                    entitiesMap.put(li, e);
                }
            }
        }

    }

    /**
     * The old table is cleared and disposed before a new viewer is made in the same tab folder.
     * Columns are created by initTableBehavior before the input is set, and every column then gets
     * width 200.
     */
    private void createTableTab() {
        if (tv != null) {
            Table t = tv.getTable();
            t.clearAll();
            t.dispose();
            System.gc();
        }
        tv = new TableViewer(tf, SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
        tv.setContentProvider(new ReportTableContentProvider());
        initTableBehavior();
        tv.setInput(rinst.getCrs());

        Table table = tv.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Relies on initTableBehavior having made exactly one column per result-set column.
        for (int i = 0; i < rinst.getCrs().getColumnCount(); i++) {
            TableColumn tc = table.getColumn(i);
            tc.setWidth(200);
        }
        tiTable.setControl(tv.getControl());

    }

    /**
     * Each result-set column gets a viewer column titled from the result set, with a label
     * provider, editing support and sorter for that index. The first column's sorter is kept and
     * then called with setSorter(vs, 0).
     */
    private void initTableBehavior() {
        ReportColumnViewerSorter vs = null;
        for (int i = 0; i < rinst.getCrs().getColumnCount(); i++) {
            final int myIDX = i;
            TableViewerColumn tvc =
                new TableViewerColumn(tv, SWT.NONE);
            tvc.getColumn().setText(rinst.getCrs().getColumnNames()[i]);
            tvc.setLabelProvider(new ReportColumnLabelProvider(myIDX));
            tvc.setEditingSupport(new ReportTableEditingSupport(tv, myIDX));
            ReportColumnViewerSorter tvs =
                new ReportColumnViewerSorter(tv, tvc, i);
            if (vs == null)
                vs = tvs;
        }
        vs.setSorter(vs, 0);
    }

    /**
     * Export runs only with a chart; the save dialog gives null on cancel, and then nothing is
     * written. "Go to report" opens the templates tree view and selects this report instance in
     * it.
     */
    private void createActions() {
        dataExportAction = new Action("Export raw data") {
            public void run() {
                if (isChartAvailable()) {
                    FileDialog fd =
                        new FileDialog(getSite().getShell(), SWT.SAVE);
                    String fn = fd.open();

                    if (fn != null) {
                        ChartUtil.exportRawChartDataToFile(chart, fn);
                    }
                }
            }
        };
        goToReportAction = new Action("Go to report") {
            public void run() {
                try {
                    IWorkbenchPage wbpm =
                        getSite().getWorkbenchWindow().getActivePage();
                    ReportTemplatesTreeView rt =
                        (ReportTemplatesTreeView) wbpm
                                .showView("com.cisco.p3.apps.reporter.views.ReportTemplatesTreeView");
                    // Passing true also reveals the selected instance in the tree.
                    rt.getTreeViewer().setSelection(new StructuredSelection(rinst), true);
                } catch (PartInitException e) {
                    ReporterPlugin.logError("ReportView::goToReportAction - ", e);
                }
            }
        };
    }

    private void createToolbar() {

    }

    /**
     * Needs the actions from createActions, which is why createPartControl calls it second.
     */
    private void createDropDownMenu() {
        IViewSite site = getViewSite();
        IActionBars bars = site.getActionBars();
        IMenuManager manager = bars.getMenuManager();
        manager.add(goToReportAction);
        manager.add(dataExportAction);
    }

    /**
     * Disposes the chart before emptying its frame, disposes the table's content provider and the
     * report instance, and clears the fields. super.dispose runs last.
     */
    public void dispose() {
        chartPropertySource = null;
        if(chart != null ){
            chart.dispose();
            chart=null;
            if (chartFrame != null){
                chartFrame.removeAll();
                chartFrame = null;
            }
        }
        entitiesMap = null;
        if (tv != null && tv.getContentProvider() != null)
            tv.getContentProvider().dispose();
        tv = null;
        if (rinst != null) {
            rinst.dispose();
        }

        rinst = null;

        super.dispose();
    }

    /**
     * True only when the first selected tab item is the chart tab.
     */
    public boolean isChartSelected() {
        if (tf.getSelection().length > 0 && tf.getSelection()[0] == tiChart)
            return true;
        return false;
    }

    public boolean isChartAvailable() {
        if (chart != null)
            return true;
        return false;
    }

    /**
     * Reports whether the instance has a result set, not whether a table tab exists.
     */
    public boolean isTableAvailable() {
        if (rinst.getCrs() != null)
            return true;
        return false;
    }

    public final IlvChart getChart() {
        return chart;
    }

    public CachedResultSet getCRS() {
        return rinst.getCrs();
    }

    // Start: implementation of MouseListener

    private void selectLegendItem(IlvLegendItem legendItem) {
        // The entity comes from entitiesMap; after the selection is announced the legend is
        // redrawn to mark it.
        IEntity entity = (IEntity) entitiesMap.get(legendItem);
        currentSelection = new StructuredSelection(entity);
        this.setSelection(currentSelection);
        updateLegendLook();
    }

    /**
     * Selecting the chart again clears the entity highlight in the legend.
     */
    private void deselectCurrentSelection() {
        currentSelection = new StructuredSelection(chart);
        this.setSelection(currentSelection);
        updateLegendLook();
    }

    public void mouseExited(MouseEvent e) {
    };

    public void mouseEntered(MouseEvent e) {
    };

    public void mouseReleased(MouseEvent e) {
    };

    public void mousePressed(MouseEvent e) {
    };

    /**
     * Only clicks on legend items act. The item is selected, and button 3 (the right button) also
     * shows the chart tab's menu asynchronously on the SWT thread.
     */
    public void mouseClicked(MouseEvent e) {
        Component src = (Component) e.getSource();
        if (src instanceof IlvLegendItem) {
            IlvLegendItem legendItem = (IlvLegendItem) src;
            if (currentSelection != null && currentSelection instanceof IEntity) {
                deselectCurrentSelection();
            }
            selectLegendItem(legendItem);
            // right click: show the context menu
            if (e.getButton() == 3) {

                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        tiChart.getControl().getMenu().setVisible(true);
                    }
                });

            }
        }
    }

    // end: implementation of MouseListener

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // Stored in a list, so adding one listener twice notifies it twice.
        selectionListeners.add(listener);
    }

    public final ISelection getSelection() {
        return currentSelection;
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * Only notifies; callers store the new selection in currentSelection first so getSelection
     * matches.
     */
    public void setSelection(ISelection selection) {
        fireSelectionChanged(selection);
    }

    /**
     * Runs listeners through syncExec, so they execute on the SWT display thread and the caller
     * waits for all of them.
     */
    private void fireSelectionChanged(final ISelection selection) {
        final SelectionChangedEvent event = new SelectionChangedEvent(this,
                selection);
        {
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    Iterator i = selectionListeners.iterator();
                    while (i.hasNext()) {
                        ISelectionChangedListener l = (ISelectionChangedListener) i.next();
                        l.selectionChanged(event);
                    }
                }
            });
        }
    }

    // Start: implementation of IMenuListener
    public void menuAboutToShow(IMenuManager mgr) {
        // Actions are created on first use and reused. Move actions appear only when the selected
        // entity names a known data set; color actions appear unless the legacy coloring
        // preference is set. The hierarchy action always comes last, after the "additions"
        // separator.
        IEntity e = getSelectedEntity();

        if (myOpenHierarchyView == null) {
            myOpenHierarchyView = new ShowHierarchyViewAction(this);
        }
        if (moveDatasetUpAction == null) {
            moveDatasetUpAction = new MoveDatasetAction(this, MoveDatasetAction.UP);
            moveDatasetUpAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor(
                    "move_up.gif"));
        }
        if (moveDatasetDownAction == null) {
            moveDatasetDownAction = new MoveDatasetAction(this, MoveDatasetAction.DOWN);
            moveDatasetDownAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor(
                    "move_down.gif"));
        }

        if (changeColorAction == null) {
            changeColorAction = new ChangeColorAction(this);
            changeColorAction.setText("Edit Color (this chart only)");
            changeColorAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor(
                    "color.gif"));
        }
        
        if (changePersColorAction == null) {
            changePersColorAction = new ChangePersistentColorAction(this);
            changePersColorAction.setText("Edit Entity Color");
            changePersColorAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor(
                    "color.gif"));
        }

        IlvDataSet ds = null;
        if (e != null)
            ds = myReportViewHierarchtWrapper.getDataSet(e.getEntityName());
        if (ds != null) {
            mgr.add(moveDatasetUpAction);
            mgr.add(moveDatasetDownAction);
        }

        // entity color menu items
        if (!preferenceStore.getBoolean("reporter.log.coloring.legacy")) {
            mgr.add(changeColorAction);
            
            ReportInstance rinst = this.getInstance();
            Template template = rinst.getTemplate();
            String entity = template.getDatasetsEntity();
            String pool = template.getLook().getColorpool();
            // The persistent color action needs a template with both a datasets entity and a color
            // pool.
            if (entity != null && pool != null) {
                mgr.add(changePersColorAction);
            }
        }

        mgr.add(new Separator("additions"));
        mgr.add(myOpenHierarchyView);

    }

    // end: implementation of IMenuListener

    boolean isDatasetHidden(IlvDataSet ds) {
        // Only Boolean.TRUE counts as hidden; a missing property or FALSE means visible.
        Object o = ds.getProperty(PROPERTY_IS_ZEROED);
        if (o != null && o.equals(Boolean.TRUE)) {
            return true;
        }
        return false;
    }

    /**
     * The Properties view gets the page built in createChartTab, which stays null until a chart
     * tab exists.
     */
    public Object getAdapter(Class adapter) {
        if (adapter == IPropertySheetPage.class) {
            return ReportView.this.propertySheetPage;
        } else {
            return super.getAdapter(adapter);
        }
    }

    /**
     * Only the first element of the selection is considered, and only if it is an entity.
     */
    public IEntity getSelectedEntity() {
        StructuredSelection ss = (StructuredSelection) getSelection();
        IEntity e;
        if (ss.isEmpty())
            return null;
        Object o = ss.getFirstElement();
        if (o instanceof IEntity)
            e = (IEntity) o;
        else
            return null;
        return e;
    }

    /**
     * An item is returned directly; an entity is traced back to its legend item through
     * entitiesMap.
     */
    public EnhancedLegendItem getSelectedItem() {
        StructuredSelection ss = (StructuredSelection) getSelection();
        EnhancedLegendItem i;
        if (ss.isEmpty())
            return null;
        Object o = ss.getFirstElement();
        if (o instanceof EnhancedLegendItem)
            i = (EnhancedLegendItem) o;
        else if (o instanceof IEntity)
            i = findEnhancedLegendItemForEntity((IEntity) o);
        else
            return null;
        return i;
    }

    /**
     * Linear scan of the map; the first key whose entity equals e wins, or null.
     */
    private EnhancedLegendItem findEnhancedLegendItemForEntity(IEntity e) {
        for (Iterator i = entitiesMap.keySet().iterator(); i.hasNext();) {
            EnhancedLegendItem li = (EnhancedLegendItem) i.next();
            if (entitiesMap.get(li).equals(e)) {
                return li;
            }
        }
        return null;
    }

    private IlvDataSet findDatasetForLegendItem(IlvLegendItem li) {
        IEntity e = (IEntity) entitiesMap.get(li);
        return findDatasetForEntity(e);
    }

    /**
     * Matches the chart's data sets against the entity's name; the first name match wins, and no
     * match gives null.
     */
    IlvDataSet findDatasetForEntity(IEntity e) {
        IlvDataSet ds = null;
        for (Iterator i = chart.getDataSetIterator(); i.hasNext();) {
            IlvDataSet dsIter = (IlvDataSet) i.next();
            if (dsIter.getName().equals(e.getEntityName())) {
                ds = dsIter;
                break;
            }
        }
        return ds;
    }

    /**
     * Outlines the selected entity's item with a 1-pixel gray border and clears the others. Hidden
     * data sets are shown in italic gray and the rest in bold black; the legend is laid out again
     * afterwards.
     */
    void updateLegendLook() {
        IlvLegend l = chart.getLegend();
        if (l == null)
            return;
        IEntity e = getSelectedEntity();
        for (int i = 0; i < l.getComponentCount(); i++) {
            Component c = l.getComponent(i);
            if (c instanceof IlvLegendItem) {
                IlvLegendItem li = (IlvLegendItem) c;
                if (e != null && li.getLabel().equals(e.getEntityName())) {
                    li.setTextBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
                } else {
                    li.setTextBorder(BorderFactory.createEmptyBorder());
                }
                IlvDataSet ds = findDatasetForLegendItem(li);
                if (ds != null && isDatasetHidden(ds)) {
                    li.setFont(li.getFont().deriveFont(Font.ITALIC));
                    li.setForeground(Color.GRAY);
                } else {
                    li.setFont(li.getFont().deriveFont(Font.BOLD));
                    li.setForeground(Color.BLACK);
                }
            }
        }
        l.doLayout();
    }

    /**
     * The chart, an entity and the hierarchy tree view all share one lazily created
     * ChartPropertySource; any other object gets null.
     */
    public IPropertySource getPropertySource(Object object) {
        IPropertySource source;
        if (object instanceof IlvChart || object instanceof com.cisco.p3.apps.entities.IEntity 
                || object instanceof HierarchyReportTreeView ) {
            if (chartPropertySource == null) {
                chartPropertySource = new ChartPropertySource(this);
            }
            source = chartPropertySource;
        } else {
            source =  null;
        }
        return source;
    }

    /**
     * Hides a data set by zeroing it. A YCombinedOperatorDataSet only fires a data change event. A
     * plain data set is marked zeroed, its y values and labels are saved as properties, and every
     * y is set to 0 with x kept; e.g. y {5, 7} is saved and becomes {0, 0}.
     */
    void saveAndZeroDataset(IlvDataSet ds) {
        if (ds instanceof YCombinedOperatorDataSet) {
            YCombinedOperatorDataSet yds = (YCombinedOperatorDataSet) ds;
            yds.fireDataChangedEvent(0,yds.getDataSetCount(),2);
            return;
        }
        if (ds instanceof IlvAbstractDataSet) {
            IlvAbstractDataSet abstractIlvDataSet = (IlvAbstractDataSet)ds;
            abstractIlvDataSet.putProperty(PROPERTY_IS_ZEROED, Boolean.TRUE, false);
            double[] yvals = new double[abstractIlvDataSet.getDataCount()];
            for (int i = 0; i < yvals.length; i++) {
                yvals[i] = abstractIlvDataSet.getYData(i);
            }
            abstractIlvDataSet.putProperty(PROPERTY_SAVED_YVALS, (Object) yvals, false);
            String[] labels = new String[abstractIlvDataSet.getDataCount()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = abstractIlvDataSet.getDataLabel(i);
            }
            abstractIlvDataSet.putProperty(PROPERTY_SAVED_LABELS, (Object) labels, false);
            // Batching makes listeners see the zeroing as one change instead of one per point.
            abstractIlvDataSet.startBatch();
            int n = abstractIlvDataSet.getDataCount();
            for (int i = 0; i < n; i++) {
                abstractIlvDataSet.setData(i, abstractIlvDataSet.getXData(i), 0);
            }
            abstractIlvDataSet.endBatch();
        } else {
            ReporterPlugin.logError("ToggleDatasetVisibiltyAction::restoreDataset - not default dataset", null);
        }
    }

    /**
     * Undoes saveAndZeroDataset: clears the zeroed flag, writes the saved y values back point by
     * point and restores the labels. It must follow a save on the same data set with the same
     * point count, since it reads the saved arrays by index.
     */
    void restoreDataset(IlvDataSet ds) {
        if (ds instanceof YCombinedOperatorDataSet) {
            YCombinedOperatorDataSet yds = (YCombinedOperatorDataSet) ds;
            yds.fireDataChangedEvent(0,yds.getDataSetCount(),2);
            return;
        }
        if (ds instanceof IlvAbstractDataSet) {
            IlvDefaultDataSet defaultIlvDataSet = (IlvDefaultDataSet)ds;
            defaultIlvDataSet.putProperty(PROPERTY_IS_ZEROED, Boolean.FALSE, false);
            // Saved values are read, then their properties cleared before the data is rewritten.
            double[] yvals = (double[]) defaultIlvDataSet.getProperty(PROPERTY_SAVED_YVALS);
            defaultIlvDataSet.putProperty(PROPERTY_SAVED_YVALS,(Object) null,false);
            String[] labels = (String[]) defaultIlvDataSet.getProperty(PROPERTY_SAVED_LABELS);
            defaultIlvDataSet.putProperty(PROPERTY_SAVED_LABELS,null,false);
            defaultIlvDataSet.startBatch();
            int n = defaultIlvDataSet.getDataCount();
            for (int i = 0; i < n; i++) {
                defaultIlvDataSet.setData(i, defaultIlvDataSet.getXData(i), yvals[i]);
            }
            defaultIlvDataSet.setDataLabels(labels);
            defaultIlvDataSet.endBatch();
        } else {
            ReporterPlugin.logError("ToggleDatasetVisibiltyAction::restoreDataset - not default dataset", null);
        }
    }

    public void setShowLegendCheckBox(boolean checked) {
    }

    /**
     * Applies the flag to every pan and zoom interactor on the chart.
     */
    public void setYAxisZoomAndPanAllowed(boolean yPanZoomAllowed) {
        IlvChartInteractor[] interactors = chart.getInteractors();
        for (int i = 0; i < interactors.length; i++) {
            IlvChartInteractor interactor = interactors[i];
            if (interactor instanceof IlvChartPanInteractor) {
                ((IlvChartPanInteractor) interactor).setYPanAllowed(yPanZoomAllowed);
            }
            if (interactor instanceof IlvChartZoomInteractor) {
                ((IlvChartZoomInteractor) interactor).setYZoomAllowed(yPanZoomAllowed);
            }
        }
    }

    /**
     * The first pan or zoom interactor found gives the answer; with neither present it is false.
     */
    public boolean isYAxisZoomAndPanAllowed() {
        IlvChartInteractor[] interactors = chart.getInteractors();
        for (int i = 0; i < interactors.length; i++) {
            IlvChartInteractor interactor = interactors[i];
            if (interactor instanceof IlvChartPanInteractor) {
                return ((IlvChartPanInteractor) interactor).isYPanAllowed();
            }
            if (interactor instanceof IlvChartZoomInteractor) {
                return ((IlvChartZoomInteractor) interactor).isYZoomAllowed();
            }
        }
        return false;
    }

    public final boolean isAllowLegendMultiColumn() {
        return isAllowLegendMultiColumn;
    }

    /**
     * With no legend or a floating one the flag is not even stored. Otherwise the legend is
     * rebuilt with it and the chart repainted.
     */
    public void setAllowLegendMultiColumn(boolean allowLegendMultiColumn) {
        if(myLegend == null || myLegend.isFloating())  return;
        this.isAllowLegendMultiColumn = allowLegendMultiColumn;
        setupChartLegend();
        chart.invalidate();
        chart.repaint();
        chart.validate();
    }

    public final boolean isLegendVisible() {
        return isLegendVisible;
    }

    /**
     * Hiding remembers the chart's current legend and hides it; showing makes that remembered
     * legend visible again. The flag also guides setupChartLegend and the bounds listener.
     */
    public void setLegendVisible(boolean legendVisible) {
        this.isLegendVisible = 
                legendVisible;
        if(!isLegendVisible){
            _lastLegend = chart.getLegend();
            if(_lastLegend != null)_lastLegend.setVisible(false);
            chart.invalidate();
            chart.repaint();
            chart.validate();
        }
        else{
            if(_lastLegend != null)_lastLegend.setVisible(true);
            chart.invalidate();
            chart.repaint();
            chart.validate();
        }
    }

    public final boolean isAddScroll() {
        return isAddScroll;
    }

    /**
     * Same guard and rebuild as the multi-column setter, for the legend scroll flag.
     */
    public void setAddScroll(boolean addScroll) {
        if(myLegend == null || myLegend.isFloating())  return;
        this.isAddScroll = addScroll;
        setupChartLegend();
        chart.invalidate();
        chart.repaint();
        chart.validate();
    }

    public ReportViewHierarchyWrapper getMyReportViewHierarchtWrapper() {
        return myReportViewHierarchtWrapper;
    }

    /**
     * Lets the wrapper refresh the data it shows after the renderer type changes; nothing happens
     * without a chart.
     */
    public void renedererTypeUpdated() {
        if(chart == null) return;
        myReportViewHierarchtWrapper.updateViewedData();       
    }

    /**
     * ChangeColor Action for the context menu.
     * Subclass to customize.
     *
     */
    private class ChangeColorAction extends Action {  
        protected ReportView view;
        /**
         * Set on each run from the chart's current legend.
         */
        protected IlvLegend myLegend = null;

        /**
         * Push button with no text; menuAboutToShow sets the label and image.
         */
        public ChangeColorAction(ReportView view) {
            super(null,AS_PUSH_BUTTON); 
            this.view = view;
        }

        /**
         * Change color for specified legend item
         * @param legend Legend being updated
         * @param color New color
         * @param item Legend item to be updated
         */
        protected void changeColor(EnhancedLegend legend, Color color, EnhancedLegendItem item) {           
            // Subclasses override this hook to add work after the legend color change.
            legend.changeColor(color, item);      
        }

        /**
         * Needs a chart with an enhanced legend and a selected legend item. The dialog starts at
         * the item's current color, and null from the dialog means cancel. The change runs on the
         * Swing thread through the action itself, so a subclass override is used.
         */
        public void run() {
            if (view.getChart() == null)
                return;
            myLegend = view.getChart().getLegend();       

            if (myLegend == null)
                return;

            if (!(myLegend instanceof EnhancedLegend))
                return;

            final ReportView.ChangeColorAction that = this;
            final EnhancedLegend elegend = (EnhancedLegend)myLegend;
            final EnhancedLegendItem item = view.getSelectedItem();

            if (elegend == null || item == null)
                return;

            ColorDialog dialog = new ColorDialog(view.getSite().getShell());
            dialog.setText("Choose a Color");  
            dialog.setRGB(that.getOriginalRgb());
            RGB selected = dialog.open();
            if(selected == null) return;       
            final Color newColor = new Color(selected.red, selected.green, selected.blue);
            // this is a non old-color change, no revert
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    that.changeColor(elegend, newColor, item);
                }
            });          
        }

        /** 
         * Action is based on an AWT Button 
         * get the original awt color and convert it to an
         * SWT RGB value
         */
        private RGB getOriginalRgb() {
            // White is the fallback when no chart, renderer or in-range style exists.
            Color originalColor = Color.WHITE;;          
            IlvChart chart = view.getChart();         
            // Needs a selected legend item; the wrapper maps its label to a data set index.
            int idx =  view.getMyReportViewHierarchtWrapper().getIdx(view.getSelectedItem().getLabel());
            // the legend index, mirrored for revert as itemClicked does
            if (chart != null && shouldRevert(chart))
                idx = chart.getDataSource().getDataSetCount() - idx - 1;
            if (chart != null && chart.getRendererCount() > 0 && idx >= 0
                    && idx < chart.getRenderer(0).getStyles().length) {
                IlvStyle style = chart.getRenderer(0).getStyle(idx);
                // A filled style reports its fill color, any other its stroke color.
                originalColor = (style.isFillOn() ? style.getFillColor() : style
                        .getStrokeColor());
            }
            return new RGB(originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue());

        }
    }

    /**
     * ChangeColor Action for the context menu that also stores the color
     * persistently for the entity.
     *
     */
    private class ChangePersistentColorAction extends ChangeColorAction {  
        /**
         * Shared plugin-wide store of colors per entity, written and persisted on each change.
         */
        private final EntityPooledColorManager colorManager = ReporterPlugin.getDefault().getEntityPooledColorManager();
        
        public ChangePersistentColorAction(ReportView view) {
            super(view);
        }

        /**
         * Change color for specified legend item: affected both current log view
         * and persistent color table
         * @param legend Legend being updated
         * @param color New color
         * @param item Legend item to be updated
         */
        protected void changeColor(EnhancedLegend legend, Color color, EnhancedLegendItem item) {           
            // do the standard stuff
            super.changeColor(legend, color, item);
            
            // add to persistent color store
            String entity = this.view.getInstance().getTemplate().getDatasetsEntity();
            String item1 = item.getLabel();
            // The color is stored as an RGB string for this entity and item label, then saved at
            // once.
            colorManager.setColorForEntity(entity, item1, StringConverter.asString(Util.colorToRGB(color)));
            colorManager.persistColors();
            
            // update all currently opened log view with the same entity (or same template)
            // so the new color shows up immediately without need to reopen all logs.
            IViewReference[] viewRefs = this.view.getSite().getPage().getViewReferences();
            // Views are fetched without restoring them, so only views already built get updated.
            // Every such report view with a chart and the same datasets entity gets the color in
            // its wrapper and legend.
            for (int i = 0; i < viewRefs.length; i++) {
                IViewPart viewPart = viewRefs[i].getView(false);
                if ((viewPart != null) && (viewPart instanceof ReportView)) {
                    ReportView rview = (ReportView)viewPart;
                    String e = rview.getInstance().getTemplate().getDatasetsEntity();
                    if (rview.isChartAvailable() && e != null && e.equals(entity)) {
                        rview.setTempColor(item1, color);
                        EnhancedLegend l = (EnhancedLegend)rview.getChart().getLegend();
                        l.changeColor(color, item);
                    }
                }
            }
        }
    }
    
    /**
     * Runs on the SWT thread through syncExec from itemClicked. It asks for a color and, unless
     * the dialog is cancelled, stores it in the wrapper by label and recolors style idx.
     */
    private class ColorUpdate implements Runnable {

        int idx = 0;
        ReportViewHierarchyWrapper myColorUpdateHierarchyWrapper = null;
        EnhancedLegendEvent eevent = null;

        public ColorUpdate(EnhancedLegendEvent eevent, int idx, ReportViewHierarchyWrapper wrapper) {
            this.eevent = eevent;
            this.idx = idx;
            this.myColorUpdateHierarchyWrapper = wrapper;
        }

        public void run() {
            Color newC = null;
            ColorDialog dialog = new ColorDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
            dialog.setText("Color");

            RGB rgb = dialog.open();

            if (rgb != null) {
                newC = new Color(rgb.red, rgb.green, rgb.blue);
                myColorUpdateHierarchyWrapper.setColor(eevent.getLabel(), newC);      
                changeColor(idx, newC);
            }
        }

        /**
         * Wraps a data source swap so the chart change always runs on the Swing thread.
         */
        class DataSourceUpdate implements Runnable {
            IlvDataSource mySrc = null;

            public DataSourceUpdate(IlvDataSource inSrc) {
                mySrc = inSrc;
            }

            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        chart.setDataSource(mySrc);
                    }
                });

            }
        }
    }

    /**
     * Used to track bounds on the chart (or ancestor) and resize the Legend to
     * make sure it doesnt get to big.This is a work around for IV Legnd's
     * limitations.
     * 
     */
    
    private class InternalHierarchyBoundsListener implements HierarchyBoundsListener {

        /**
         * True while this listener has taken the legend off the chart for being too large.
         */
        private boolean moved = false;
        private double myMinRatio = MIN_CHART_TO_LEGEND_RATIO;

        /**
         * The percentage preference becomes a fraction: 40 gives 0.4.
         */
        public InternalHierarchyBoundsListener(int i) {
            myMinRatio = i/100.0;
        }

        /**
         * True when a visible, docked legend covers more than the allowed fraction of the chart;
         * zero-sized components give false.
         */
        public boolean isShouldBeDisplayed(){
            if (chart.getLegend() == null) {
                return false;
            }
            if (!chart.getLegend().isVisible()|| (chart.getLegend().isFloating())) {
                return false;
            }
            EnhancedLegend eleg = (EnhancedLegend) chart.getLegend();
            long legendSize = eleg.getWidth() * eleg.getHeight();
            long chartSize = chart.getWidth() * chart.getHeight();

            if (legendSize == 0 || chartSize == 0) {
                return false;
            }

            // Area ratio, e.g. a 300×200 legend in a 400×300 chart gives 60000 / 120000 = 0.5.
            double ratio = (double) legendSize / (double) chartSize;

            if(ratio > 1)ratio=1;

            // chart is too small
            if (ratio < 0) {
                return false;
            }

            else if (ratio > myMinRatio) {
                return true;
            }
            return false;
        }
        
        /**
         * If this listener removed the legend and the view still wants it, the legend is added
         * back at myLastLoc and measured again. A legend over the allowed ratio, e.g. 0.5 against
         * 0.4, is removed once and its position kept. A legend that fits again after removal is
         * rebuilt through setupChartLegend.
         */
        public void ancestorResized(HierarchyEvent e) {
            if (chart.getLegend() == null) {
                if (!moved || myLegend == null || !isLegendVisible) {
                    return;
                }
                moved = false;
                chart.addLegend(myLegend, myLastLoc);
                chart.invalidate();
                chart.validate();
                if (chart.getLegend() == null) {
                    return;
                }
            }
            if (!chart.getLegend().isVisible()|| (chart.getLegend().isFloating())) {
                return;
            }
            
            // Only enhanced legends are measured; other legend types are never moved.
            if(!(chart.getLegend() instanceof EnhancedLegend))return;
            
            EnhancedLegend eleg = (EnhancedLegend) chart.getLegend();

            long legendSize = eleg.getWidth() * eleg.getHeight();
            long chartSize = chart.getWidth() * chart.getHeight();

            if (legendSize == 0 || chartSize == 0) {
                return;
            }

            double ratio = (double) legendSize / (double) chartSize;

            if(ratio > 1)ratio=1d;

            // chart is too small
            if (ratio < 0) {
                return;
            }

            else if (ratio > myMinRatio) {
                if (!moved) {
                    // Position is kept before removal so the legend returns to the same side.
                    myLastLoc = chart.getLegendPosition();
                    chart.remove(chart.getLegend());
                    moved = true;
                    chart.invalidate();
                    chart.validate();

                }
            } else if (moved) {
                // The flag is cleared before the rebuild so the rebuild is treated as a normal
                // legend.
                moved = false;                
                setupChartLegend();
            }

        }

        public void ancestorMoved(HierarchyEvent e) {

        }

        /**
         * Zero or negative ratios are ignored and the old one kept.
         */
        public void setMyMinRatio(double myMinRatio) {
            if (myMinRatio > 0)
                this.myMinRatio = myMinRatio;
        }

    };

    /***************************************************************************
     * moves a dataset up or down depending on the argument
     * 
     */
    private class MoveDatasetAction extends Action { 
        private ReportView view;
        /**
         * Either UP or DOWN; it picks the argument given to the legend's changeItems.
         */
        private final int direction;
        public static final int UP = 0;
        public static final int DOWN = 1;
        private IlvLegend myLegend = null;

        MoveDatasetAction(ReportView reportView, int dir) {
            super(null,AS_PUSH_BUTTON);
            // The label follows the direction given at construction.
            this.setText(dir == UP ? "Push Up" : "Push Down");
            this.view = reportView;
            this.direction = dir;
        }

        /**
         * moves the selected legend item up or down
         *
         */
        public void run() {
            // Needs a chart with an enhanced legend and a selected item. The legend moves the item
            // on the Swing thread, passing true for up and false for down.
            if (view.getChart() == null)
                return;
            myLegend = view.getChart().getLegend();

            if (myLegend == null)
                return;

            if (!(myLegend instanceof EnhancedLegend))
                return;

            final EnhancedLegend elegend = (EnhancedLegend) myLegend;
            final EnhancedLegendItem item = view.getSelectedItem();

            if (elegend == null || item == null)
                return;

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    switch (direction) {
                    case UP: {
                        elegend.changeItems(item, true);
                        break;

                    }
                    case DOWN: {
                        elegend.changeItems(item, false);

                        break;
                    }
                    }
                }
            });
        }
    }

}
