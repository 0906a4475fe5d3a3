/*
 * Shows the favorite report instances kept by the plug-in's favorite manager as a tree, and keeps
 * the tree in step with that manager. The constructor registers the view as a change listener,
 * dispose removes it, and repositoriesChanged refreshes the tree and selects instances that
 * arrive. createPartControl builds everything in a fixed order: viewer and providers, drag and
 * drop, cell editing, then the actions, which the enablement code, menus and toolbar all read.
 * Each selection change recomputes which actions are enabled and mirrors the selected instance
 * into the report templates tree view. Dragging carries a report name as text, and dropping a name
 * looks the instance up in every repository and inserts it into the favorites list.
 */
package com.cisco.p3.apps.reporter.views.templatetree;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.actions.DeleteReportAction;
import com.cisco.p3.apps.reporter.actions.ExecuteReportAction;
import com.cisco.p3.apps.reporter.actions.RenameReportAction;
import com.cisco.p3.apps.reporter.actions.ShowPropertiesAction;
import com.cisco.p3.apps.reporter.actions.ShowReportCmdLineAction;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.instance.ReportNameValidator;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateGroup;
import com.cisco.p3.apps.reporter.templates.repository.FavoriteManager;
import com.cisco.p3.apps.reporter.templates.repository.IRepositoriesChangeListener;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesChangeEvent;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Produces a view of favorite reports.
 */
public class FavoriteReportsTreeView extends ViewPart 
                                     implements IMenuListener, 
                                                IRepositoriesChangeListener, 
                                                IDoubleClickListener 
{    	
    // view id
    public static final String ID_VIEW = "com.cisco.p3.apps.reporter.views.FavoriteReportsTreeView";     
                 
    /**
     * All action fields stay null until createActions runs from createPartControl, and
     * updateActionEnablement and menuAboutToShow dereference them, so neither may run before that.
     */
    private Action deleteReportAction = null;
    private Action executeReportAction = null;
    private Action goToReportAction = null;
    /**
     * Replaced by a new page each time getAdapter is asked for a property sheet page.
     */
    private PropertySheetPage propertySheetPage = null;
    private Action refreshAction = null;  
    private Action removeFromFavoriteAction = null;
    private Action renameReportAction = null;  
    /**
     * Created by setupCellEditing and passed to the rename action in createActions, so cell
     * editing must be set up first or the action would receive null.
     */
    private ReportNameCellModifier reportNameCellModifier;
    private Action showCmdLineAction = null;
    private Action showPropertiesAction = null;
    /** Reports tree viewer */
    private TreeViewer tv = null;
    
    /**
     * Registration happens before any control exists; dispose undoes it, so the manager drops its
     * reference to this view when the view closes.
     */
    public FavoriteReportsTreeView() {        
        super();
        getFavoriteManager().addRepositoriesChangeListener(this);        
    }
    
    /**
     * Create action objects and their behaviour.
     */
    public void createActions() 
    {
        // Refresh re-reads the whole tree from the content provider and favorite manager.
        refreshAction = new Action("Refresh") {
            @Override
            public void run() { tv.refresh(); }
        };

        refreshAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor("repository-refresh.gif"));
        
        showPropertiesAction = new ShowPropertiesAction("Properties", this);
        executeReportAction = new ExecuteReportAction("Execute", this);
        executeReportAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor("report-execute.gif"));
        executeReportAction.setDisabledImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor("report-execute-disabled.gif"));
        showCmdLineAction = new ShowReportCmdLineAction("Show Cmd", this);
        // The rename action gets the same cell modifier the viewer uses, so it can drive in-place
        // editing of the selected name.
        renameReportAction = new RenameReportAction("Rename", this, reportNameCellModifier);
        renameReportAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor("repository-rename.gif"));
        deleteReportAction = new DeleteReportAction("Delete", this);
        deleteReportAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor("repository-delete.gif"));
        // Removes every selected instance from the favorites list, not from its repository.
        removeFromFavoriteAction = new Action("Remove from Favorites") {
            @Override
            public void run() { removeFromFavorites(); }
        };
        removeFromFavoriteAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor("favorite-delete.gif"));
        showCmdLineAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor("report-cmdline.gif"));
        showCmdLineAction.setToolTipText("show command line");
        goToReportAction = new Action("Go To Report") {
            @Override
            public void run()
            {
                goToReport();    
            }
        };
        
        // On every selection change, enablement is recomputed first and then the selected instance
        // is pushed into the templates tree view. An empty selection makes goToReport return at
        // once.
        tv.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateActionEnablement();
                FavoriteReportsTreeView.this.goToReport();
            }           
        });
        
    }
    
    /**
     * Create a context menu on top of the tree
     */
    protected void createContextMenu() {
        // The context menu is attached to the tree control and shared with the workbench through
        // registerContextMenu.
        MenuManager manager = new MenuManager();
        Menu menu = manager.createContextMenu(tv.getControl());
        // The menu is emptied before each showing so menuAboutToShow can rebuild it from the
        // actions that are enabled at that moment.
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(this);
        tv.getControl().setMenu(menu);
        // Registration lets other plug-ins contribute items, which land at the "additions"
        // separator that menuAboutToShow appends last.
        getSite().registerContextMenu(manager, tv);
    }
    
    /**
     * Builds a "Favorites" submenu whose entries are regenerated from the favorite manager's
     * current list every time the parent menu is about to show, and registers it under its own
     * menu id.
     */
    protected void createMenu(final FavoriteManager favoriteManager) 
    {
        MenuManager manager = new MenuManager();
        final MenuManager flagsSubMenu = new MenuManager("Favorites");
        IMenuListener menuListener = new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // The submenu is cleared first so repeated showings do not pile up duplicate
                // entries.
                flagsSubMenu.removeAll();
                final ArrayList favoriteReportInstances = favoriteManager.getFavoriteReportInstances();
                for (int i = 0; i < favoriteReportInstances.size(); i++) {
                    final ReportInstance inst = (ReportInstance) favoriteReportInstances.get(i);
                    // Each entry captures its own instance through the final local, so running it
                    // selects that particular favorite.
                    Action action = new Action("Go to report") {
                        public void run() {
                            try {
                                // showView opens and activates the templates view if needed.
                                // goToReport differs here: it only looks for a view that is
                                // already open.
                                IViewPart view = getSite().getWorkbenchWindow().getActivePage().showView("com.cisco.p3.apps.reporter.views.ReportTemplatesTreeView");
                                ReportTemplatesTreeView treeView = (ReportTemplatesTreeView) view;
                                treeView.getTreeViewer().setSelection(new StructuredSelection(inst), true);
                            }
                            catch (PartInitException e) { ReporterPlugin.logError("ReportView::goToReportAction - ", e); }            
                        }
                    };
                    // The entry is labelled with the instance name, replacing the constructor
                    // text.
                    action.setText(inst.getName());
                    flagsSubMenu.add(action);
                }
            }
        };
        manager.add(new Separator());
        manager.addMenuListener(menuListener);
        manager.add(flagsSubMenu);
        getSite().registerContextMenu("com.cisco.p3.apps.reporter.favorite.favorites", manager, tv);
    }    
    
    /**
     * Create a menu on the top application 
     */
    protected void createMenu(RepositoriesManager repositoriesManager)
    {
        // Fills the view's pull-down menu. The goto, execute, delete, remove and rename items
        // follow the enablement set by updateActionEnablement.
        IActionBars actionBars = getViewSite().getActionBars();
        IMenuManager manager = actionBars.getMenuManager();
        MenuManager viewMenuManager = new MenuManager("View Filter");        
        manager.add(viewMenuManager);
        manager.add(new Separator());        
        manager.add(goToReportAction);
        manager.add(executeReportAction);
        manager.add(showCmdLineAction);        
        manager.add(deleteReportAction);
        manager.add(removeFromFavoriteAction);
        manager.add(renameReportAction);
 		manager.add(refreshAction);
    }
    
    /**
     * Create the tree of repositories and a menu
     */
    public void createPartControl(Composite parent) 
    {
        // create tree and initialize it
        tv = new TreeViewer(parent);
        
        // enable Html tool tips support
        HtmlToolTipSupport.enableFor(tv, ToolTip.NO_RECREATE);
        
        // The content provider reads the favorite manager set as input further down, and the label
        // provider supplies names and tooltips.
        tv.setContentProvider(new ReportInstanceTreeContentProvider());
        tv.setLabelProvider(new TemplateRepositoryTreeLabelProvider());
        // enable dragging repository instances to other components of platform
        // e.g. "big" ReportInstanceView
        DragSource source = new DragSource(tv.getControl(), DND.DROP_COPY | DND.DROP_MOVE);
        // Only plain text is transferred: the report instance name, not the object.
        source.setTransfer(new Transfer[] {TextTransfer.getInstance()});
        source.addDragListener(
                new DragSourceAdapter()
                {
                    // The payload is set only for a single selected ReportInstance. dragStart
                    // already refuses other cases, so this check only repeats that rule.
                    public void dragSetData(DragSourceEvent event) 
                    {
                        Tree tree = (Tree) ((DragSource) event.getSource()).getControl();
                        TreeItem[] treeItems = tree.getSelection();
                        if (treeItems.length == 1)
                        {
                            Object data = treeItems[0].getData();
                            if (data instanceof ReportInstance)
                            {
                                event.data = ((ReportInstance)data).getName();
                            }
                        }
                    }
                    // Vetoes the drag unless exactly one item is selected and it is a
                    // ReportInstance. For example, two selected instances, or a selected group,
                    // give doit false.
                    public void dragStart(DragSourceEvent event)
                    {
                        TreeItem[] treeItems = ((Tree) ((DragSource) event.getSource()).getControl()).getSelection();                        
                        event.doit = false;
                        if (treeItems.length == 1)
                        {
                            if (treeItems[0].getData() instanceof ReportInstance)
                            {
                                event.doit = true;
                            }
                        }
                    }
                }
        );       
        // Accepts dropped text, which in this view is a report instance name, whether it comes
        // from this tree or from another part.
        DropTarget target = new DropTarget(tv.getControl(), DND.DROP_COPY | DND.DROP_MOVE 
                                                            | DND.DROP_DEFAULT);
        TextTransfer textTransfer = TextTransfer.getInstance();
        target.setTransfer(new Transfer[]{textTransfer});
        target.addDropListener(
                new DropTargetAdapter()
                {
                    // When the user holds no modifier, the default operation becomes a copy if the
                    // source allows copying, otherwise the drop is refused.
                    public void dragEnter(DropTargetEvent event) {
                      if (event.detail == DND.DROP_DEFAULT) {
                        if ((event.operations & DND.DROP_COPY) != 0) {
                          event.detail = DND.DROP_COPY;
                        } else {
                          event.detail = DND.DROP_NONE;
                        }
                      }
                    }
                    
                    // Resolves the dropped name to a real ReportInstance by searching every
                    // repository, then inserts it into the favorites at the drop position.
                    public void drop(DropTargetEvent event)
                    {                        
                        // the dropped data is the report instance name
                        String reportInstanceName = (String) (event.data);
                        ITemplateRepository[] tplReps = getRepManager().getTemplateRepositories();
                        // The default position is the end of the list, so a drop on empty space
                        // appends.
                        int indexToDrop = getFavoriteManager().getFavoriteReportInstances().size();
                        if (event.item != null)
                        {
                            Object item = event.item.getData();
                            // indexOf relies on the item's equals. A node that is not in the
                            // favorites list, such as the favorite group, gives -1 and keeps the
                            // append position. For example, with three favorites, dropping on the
                            // second inserts at 1, and dropping on the group inserts at 3.
                            int index = getFavoriteManager().getFavoriteReportInstances().indexOf(item);
                            if (index != -1)
                            {
                                indexToDrop = index;
                            }
                        }
                        // The walk goes repositories, then groups, then templates, then instances.
                        // The first instance whose name equals the dropped text wins; if none
                        // matches, nothing is added.
                        for (int i=0; i < tplReps.length; i++)
                        {
                            // go through all Top Repositories
                            ArrayList tplGroups = tplReps[i].getTemplateGroups();
                            for (int j=0; j < tplGroups.size(); j++)
                            {
                                TemplateGroup tplGroup = (TemplateGroup) tplGroups.get(j);
                                ArrayList tpls = tplGroup.getTemplates();
                                for (int k=0; k < tpls.size(); k++)
                                {
                                    // go through all Templates
                                    Template template = (Template)tpls.get(k);
                                    ArrayList insts = template.getReportInstances();
                                    for (int l=0; l < insts.size(); l++)
                                    {
                                        // go through all Reports
                                        ReportInstance reportInstance = (ReportInstance)insts.get(l);
                                        if (reportInstance.getName().equals(reportInstanceName))
                                        {
                                            // Return ends all four loops after the first match, so
                                            // an instance is added at most once per drop.
                                            getFavoriteManager().addReportInstance(reportInstance,indexToDrop);
                                            return;
                                        }
                                    }
                                }
                            }
                        }                    
                    }
                    
                }  
        );
                
        tv.addDoubleClickListener(this);
        // The favorite manager itself is the tree's root input.
        tv.setInput(getFavoriteManager()); 
        // Cell editing must come before createActions, and createActions before
        // updateActionEnablement and the menus, because each step reads fields set by the one
        // before.
        setupCellEditing();
        createActions();
        // Run once now so that the actions which need a selection start out disabled before the
        // menus and toolbar show them.
        updateActionEnablement();
        createContextMenu();
        createMenu(getRepManager());
        createMenu(getFavoriteManager());
        createToolbar();
        // Publishing the tree as the selection provider is what lets the property sheet and other
        // parts follow this view's selection.
        getSite().setSelectionProvider(tv);        
        
        // select first item on creation time
        java.util.List favorites = getFavoriteManager().getFavoriteReportInstances();
        // At creation time the first favorite is selected, its node expanded and the properties
        // view shown. An empty list leaves the tree unselected.
        if (!favorites.isEmpty()) {
            selectInstanceAndPropView((ReportInstance)favorites.get(0));
        }
    }
    
    /**
     * Only the execute action goes on the view toolbar.
     */
    protected void createToolbar() {
        IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
        manager.add(executeReportAction);
    }
    
    /**
     * Removes the listener added in the constructor so the shared manager stops calling this view
     * after it is closed.
     */
    public void dispose() {
        getFavoriteManager().removeRepositoriesChangeListener(this);
        super.dispose();
    }
    
    /**
     * A double-click on a report instance runs it. On any other node it toggles that node open or
     * closed.
     */
    public void doubleClick(DoubleClickEvent evt) {
        IStructuredSelection s = (StructuredSelection) evt.getSelection();
        Object selectedElement = s.getFirstElement();
        if (selectedElement instanceof ReportInstance) {
            executeReportAction.run();
        }
        else {
            // For example, double-clicking a collapsed group expands it, and double-clicking it
            // again collapses it.
            tv.setExpandedState(selectedElement, !tv.getExpandedState(selectedElement));
        }        
    }
    
    /**
     * Shows the standard properties view. A missing active page skips it, and a failure to open is
     * only logged.
     */
    protected void ensurePropertiesViewIsActive() {
        try {
            IWorkbenchPage page = getViewSite().getWorkbenchWindow().getActivePage();
            if (page != null) {
                page.showView(IPageLayout.ID_PROP_SHEET);
            }
        }
        catch (PartInitException ex) {
            ReporterPlugin.logError("FavoriteReportsTreeView::ensurePropertiesViewIsActive - can't show view", ex);
        }
    }
    
    /**
     * Each request for a property sheet page builds a fresh page, remembers it in the field and
     * gives it the view's execute and command-line actions and a sorter. Every other adapter goes
     * to the superclass.
     */
    public Object getAdapter(Class adapter) 
    {
        if (adapter == IPropertySheetPage.class)
        {
            propertySheetPage = new PropertySheetPage() {
                public void createControl(Composite parent) {
                    super.createControl(parent);
                    // Once the control exists, the page is switched to show its advanced
                    // properties.
                    PropertySheetUtils.showAdvancedProperties(this);
                }
                
                public void init(IPageSite pageSite)
                {
                    super.init(pageSite);
                    IActionBars actionBars = pageSite.getActionBars();                        
                    IToolBarManager toolBarManager = actionBars.getToolBarManager();
                    toolBarManager.add(executeReportAction);
                    toolBarManager.add(showCmdLineAction);                        
                    // The sorter is given the tree viewer, so property order can depend on what is
                    // shown in this view.
                    this.setSorter(new TemplatePropertySheetSorter(tv));
                }
            };
            return propertySheetPage;                
        }
        else
        {            
            return super.getAdapter(adapter);
        }        
    }    
    
    /**
     * Resolves the manager through the plug-in singleton on every call, so the view and the drop
     * code always use the same shared instance.
     */
    FavoriteManager getFavoriteManager() 
    {
        return ReporterPlugin.getDefault().getFavoriteManager();
    }
    
    public TreeViewer getTreeViewer() {
        return tv;
    }
    
    /**
     * Mirrors the first selected element into the report templates tree view when it is a
     * ReportInstance. A non-instance element is only logged, and nothing happens when the
     * selection is empty.
     */
    protected void goToReport() 
    {	    
		IStructuredSelection selection = (IStructuredSelection) tv.getSelection();
	        if(selection == null) {
	            return;
	        }
	        Object arg = selection.getFirstElement();        
		if (arg == null)
		{
		    return;
		}
		else if (!(arg instanceof ReportInstance))
	        {
	            // ASSERT: target container should be an instance of ReportInstance
	            ReporterPlugin.logError("FavoriteReportsTreeView::goToReportAction - arg is not a ReportInstance - " + 
	                                    arg.getClass().getName(), null);
	        }
		else 
	        {
	        	try 
	        	{
	          	  	ReportInstance inst = (ReportInstance) arg;
	          	  	
                    IWorkbenchPage workbenchWindow = getSite().getWorkbenchWindow().getActivePage();
                    if (workbenchWindow != null)
                    {
                        // findView only finds a view already open on the page and never opens one,
                        // so selecting in this view does not pop up the templates view.
                        IViewPart view = workbenchWindow.findView("com.cisco.p3.apps.reporter.views.ReportTemplatesTreeView");
                        if (view != null)
                        {
                            ReportTemplatesTreeView treeView = (ReportTemplatesTreeView) view;
                            treeView.getTreeViewer().setSelection(new StructuredSelection(inst), true);
                        }
                    }
	        	}catch (Exception e) { ReporterPlugin.logError("Failed to load favorites: ", e); }
	        }
	}
    
    /**
     * Implementation of IMenuListener - create a menu bar on a right click
     */
    public void menuAboutToShow(IMenuManager menu) {
        // Because the menu manager removes everything before each showing, the context menu is
        // rebuilt here with only the actions that are enabled now, followed by the "additions"
        // slot for contributions.
        if (showPropertiesAction.isEnabled()) {
            menu.add(showPropertiesAction);
        }
        if (renameReportAction.isEnabled()) {        	
        	menu.add(renameReportAction);                	
        }
        if (executeReportAction.isEnabled()) {
            menu.add(executeReportAction);
        }
        if (deleteReportAction.isEnabled()) {
            menu.add(deleteReportAction);
        }
        if (removeFromFavoriteAction.isEnabled()) {
            menu.add(removeFromFavoriteAction);
        }
        menu.add(new Separator("additions"));
    }
    
    /**
     * The first element is checked before the loop. Then each selected instance is removed from
     * the favorites in selection order, and the loop stops at the first element that is not a
     * ReportInstance.
     */
    protected void removeFromFavorites()
    {
        IStructuredSelection selection = (IStructuredSelection) tv.getSelection();
        Object arg = selection.getFirstElement();        
        if (!(arg instanceof ReportInstance))
        {
            // ASSERT: target container should be an instance of ReportInstance
            ReporterPlugin.logError("FavoriteReportsTreeView::removeFromFavorites - arg is not a template - " + 
                                    arg.getClass().getName(), null);            
            return;
        }
        
        Iterator selectedInstances = selection.iterator();
        while (selectedInstances.hasNext())
        {
            Object selectedInstance = selectedInstances.next();
            if (!(selectedInstance instanceof ReportInstance))
            {
                // ASSERT: target container should be an instance of ReportInstance
                ReporterPlugin.logError("FavoriteReportsTreeView::removeFromFavorites - arg is not a template - " + 
                                        selectedInstance.getClass().getName(), null);
                return;
            }
            else
            {
                ReportInstance reportInstance = (ReportInstance) selectedInstance;
                getFavoriteManager().removeReportInstance(reportInstance);
            }
        }        
        
    }
    
    /**
     * Reacts only to event types 5, 6 and 9 from the favorite manager and ignores every other
     * type. Types 5 and 6 must carry a ReportInstance, or Assert.isTrue throws.
     */
    public void repositoriesChanged(RepositoriesChangeEvent event)
    {
        switch (event.getEventType()) {
        
            // The whole tree is refreshed first so the node for the instance exists, then the
            // instance is selected, revealed and shown in the properties view.
            case 5 :
            {
                Assert.isTrue(event.getRepositoryObject() instanceof ReportInstance, "add event for non-instance object");
                tv.refresh();
                ReportInstance ri = (ReportInstance) event.getRepositoryObject();
                selectInstanceAndPropView(ri);
            }
            break;

            // After a full refresh, the instance's template node is refreshed again on the UI
            // thread without updating labels.
            case 6 :
            {
                Assert.isTrue(event.getRepositoryObject() instanceof ReportInstance, "add event for non-instance object");
                tv.refresh();
                final ReportInstance reportInstance = (ReportInstance)event.getRepositoryObject();
                // syncExec blocks the caller until the runnable has finished on the display
                // thread.
                PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                   public void run() {            
                        Template template = reportInstance.getTemplate();
                        tv.refresh(template, false);
                    }
                });
            }                        
            break;
                            
            // Refreshes the entire tree on the UI thread, so this case works even when the event
            // comes from another thread.
            case 9 :
                PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                    public void run() {
                        tv.refresh();
                    }
                });
                break;
                
            default:
                break;
        }
        
    }
    
    /**
     * Runs on the display thread and waits for it to finish. It refreshes the instance's template
     * node, expands the favorite group and that template, selects and reveals the instance, then
     * brings up the properties view.
     */
    protected void selectInstanceAndPropView(final ReportInstance rinst) 
    {     
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run()
            {
                Template templateOfReportInstance = rinst.getTemplate();                    
                // The refresh comes first so that the child item for a newly added instance exists
                // before expansion and selection look for it.
                tv.refresh(templateOfReportInstance, false);
                StructuredSelection reportInstanceSelection = new StructuredSelection(rinst);
                // Always keep the favorite group expanded
                tv.setExpandedState(getFavoriteManager().getFavoriteGroup(), true);
                tv.setExpandedState(templateOfReportInstance, true);
                // The true argument asks the viewer to reveal the selection; the reveal call that
                // follows makes sure the item is scrolled into view.
                tv.setSelection(reportInstanceSelection, true);
                tv.reveal(rinst);
                // Showing the properties view last means it opens on the selection that was just
                // set.
                ensurePropertiesViewIsActive();        
            }
        });
    }
    
    /**
     * Public pass-through, because ViewPart.setContentDescription is protected and other classes
     * cannot call it.
     */
    public void setContentDescriptionTo(final String s)
    {
        setContentDescription(s);
    }
    
    /**
     * Subclasses can overwrite that
     */
    public void setFocus() {
        // Hands focus to the tree control; this needs createPartControl to have run.
        tv.getControl().setFocus();
    }
    
    /**
     * Makes report names editable in place. The viewer's cell modifier decides when editing is
     * allowed and applies the value, and the validator rejects names it does not accept before
     * they are applied.
     */
    protected void setupCellEditing()
    {
        reportNameCellModifier = new ReportNameCellModifier(tv);
        tv.setCellModifier(reportNameCellModifier);

        // Set the editors, cell modifier, and column properties
        tv.setColumnProperties(new String[] { "reportInstanceName"});
        CellEditor cellEditor = new TextCellEditor(tv.getTree());       
        cellEditor.setValidator(new ReportNameValidator(tv));
        tv.setCellEditors(new CellEditor[] {cellEditor});
    }
    
    /**
     * Update state of actions according to a tree viewer selection
     */
    protected void updateActionEnablement() 
    {
        // Refresh stays enabled whatever the selection is.
        refreshAction.setEnabled(true);
        IStructuredSelection selection = (IStructuredSelection) tv.getSelection();
        // With nothing selected, every action that works on a selection is off.
        if (selection.size() == 0)
        {
            executeReportAction.setEnabled(false);
            showCmdLineAction.setEnabled(false);
            goToReportAction.setEnabled(false);           
            showPropertiesAction.setEnabled(false);
            renameReportAction.setEnabled(false);
            deleteReportAction.setEnabled(false);
            removeFromFavoriteAction.setEnabled(false);            
        }
        else if (selection.size() == 1)
        {
            Object selectedElement = selection.getFirstElement();
            // A group allows only Properties.
            if (selectedElement instanceof TemplateGroup) 
            {
                executeReportAction.setEnabled(false);
                showCmdLineAction.setEnabled(false);
                goToReportAction.setEnabled(false);         
                showPropertiesAction.setEnabled(true);
                renameReportAction.setEnabled(false);
                deleteReportAction.setEnabled(false);
                removeFromFavoriteAction.setEnabled(false);                            	   
            }               
            else if (selectedElement instanceof ReportInstance) 
            {
                // A single report instance enables every action.
                executeReportAction.setEnabled(true);
                showCmdLineAction.setEnabled(true);
                goToReportAction.setEnabled(true);       
                showPropertiesAction.setEnabled(true);
                renameReportAction.setEnabled(true);
                deleteReportAction.setEnabled(true);
                removeFromFavoriteAction.setEnabled(true);            
            }
            else
            {
                // Any other element type, such as a template, turns everything off.
                executeReportAction.setEnabled(false);
                showCmdLineAction.setEnabled(false);
                goToReportAction.setEnabled(false);           
                showPropertiesAction.setEnabled(false);
                renameReportAction.setEnabled(false);
                deleteReportAction.setEnabled(false);
                removeFromFavoriteAction.setEnabled(false);
            }
        }
        else if (selection.size() > 1)
        {
            // Actions that need exactly one element are turned off for multiple selections.
            goToReportAction.setEnabled(false);           
            showPropertiesAction.setEnabled(false);
            renameReportAction.setEnabled(false);
            
            // Delete, remove and execute are enabled only if every selected element is a
            // ReportInstance. For example, two instances plus a group turns all three off.
            boolean allAllowable = true;
            Object[] selectedElements = selection.toArray();
            for (int i = 0; i < selectedElements.length; i++) 
            {
                if (!(selectedElements[i] instanceof ReportInstance)) 
                {
                    allAllowable = false;
                    break;
                }
            }
            if (allAllowable)
            {
                deleteReportAction.setEnabled(true);
                removeFromFavoriteAction.setEnabled(true);
                executeReportAction.setEnabled(true);       
            }
            else
            {
                deleteReportAction.setEnabled(false);
                removeFromFavoriteAction.setEnabled(false);            
                executeReportAction.setEnabled(false);  
            }
        }
    }
    
    /**
     * Resolves the repositories manager through the plug-in singleton on each call. The drop code
     * uses it to search all template repositories.
     */
    private RepositoriesManager getRepManager()
    {
        return ReporterPlugin.getDefault().getRepositoriesManager();
    }    
}
