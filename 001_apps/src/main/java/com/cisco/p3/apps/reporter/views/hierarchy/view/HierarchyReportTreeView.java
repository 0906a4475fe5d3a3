package com.cisco.p3.apps.reporter.views.hierarchy.view;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.actions.ChangeHieracryTree;
import com.cisco.p3.apps.reporter.actions.ChangeHierarchyTreeGroup;
import com.cisco.p3.apps.reporter.views.hierarchy.data.AbstractDataTreeModelNode;
import com.cisco.p3.apps.reporter.views.hierarchy.data.DataSetTreeNode;
import com.cisco.p3.apps.reporter.views.report.ReportView;
import com.cisco.p3.apps.reporter.views.report.ReportViewHierarchyWrapper;
import com.cisco.p3.apps.reporter.views.report.chart.YCombinedSumDataSet;

import ilog.views.chart.IlvChart;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * <p>Title: Hierarchy Report Tree View.</p>
 */
public class HierarchyReportTreeView extends ViewPart implements ISelectionListener,
            ITreeViewerListener, ISelectionChangedListener, IPartListener, 
            IMenuListener, IPropertySourceProvider, ISelectionProvider{

    /***************************************************************************************************************
     * Constants
     */
    private final static String EXPAND_ALL = "Expand All";
    
    private final static String COLLAPSE_ALL = "Collapse All";
    
    
    /** View Id. */
    public final static String ID_VIEW = "com.cisco.p3.apps.reporter.views.hierarchy.view.HierarchyReportTreeView";

    
    /***************************************************************************************************************
     * Members
     */
    /** The tree viewer for pseudo realization of the hierarchy. */
    private TreeViewer myTree = null;

    /** The view that is being handled now. */
    private ReportViewHierarchyWrapper myViewRefernce = null;
    
    /** Last selected node */
    private AbstractDataTreeModelNode myLastSelectedNode = null;

    /** To protect events */
    private volatile boolean changing = false;
    
    /** To protect events */
    private volatile boolean changingTreeSameView = false;
     
    /** For mouse right click menu */
    private Menu myPopupMenu = null;
    
    private Action myExpandAllAction = null;
    private Action myCollapseAllAction = null;

    
    /** 
     * The Property sheet page which I want to show as my 'outline' page
     */
    private PropertySheetPage myPropertySheetPage = null;

    

    /**
     * Listeners registered through this view as selection provider; the set ignores duplicate
     * registrations.
     */
    HashSet<ISelectionChangedListener> mySel = new HashSet<ISelectionChangedListener>();
    
    
    /*
     * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        
        // SWT.CHECK gives every item a check box, kept in step with the node's isChecked flag.
        myTree = new TreeViewer(parent, SWT.CHECK);
        myTree.setContentProvider(new HRViewContentProvider());
        // This view is the site's selection provider, and getSelection hands out the view itself,
        // which the property sheet then resolves through getPropertySource.
        getSite().setSelectionProvider(this);
        getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);        
        getSite().getWorkbenchWindow().getPartService().addPartListener(this);        
        myTree.addTreeListener(this);
        myTree.addSelectionChangedListener(this);
        
        makeActions();
                
        // If a report view already exists when this view is created, load its tree now instead of
        // waiting for a part or selection event.
        if (ReportViewFocusTracker.getReportViewFocusTracker().isReportViewAvilable()) {
            myViewRefernce = ReportViewFocusTracker.getReportViewFocusTracker().getMyWrapper();
            updateHierarchyView();
        }
        
        createEditPopup();
        
        fillLocalToolBar(getViewSite().getActionBars().getToolBarManager());
    }

    /**
     * Fill the local toolbar with the available tree types.
     * @param manager the manager of the toolBar 
     */
    private void fillLocalToolBar(IToolBarManager manager) {
        
        // activateTree sets this flag while switching tree type in the same report view, so the
        // toolbar buttons are left as they are during the switch.
        if (changingTreeSameView) {
            return;
        }
        
        // The toolbar is rebuilt from scratch: one button per available type, the current type
        // checked, all sharing one ChangeHierarchyTreeGroup.
        manager.removeAll();
        if ((myViewRefernce != null) 
            && myViewRefernce.isTree()) {
            ChangeHierarchyTreeGroup ch = new ChangeHierarchyTreeGroup();
            HierarchyTreeType [] htypes = myViewRefernce.getAvilableTypes();
            for (int i=0; i<htypes.length; i++) {
                ChangeHieracryTree ht = new ChangeHieracryTree(htypes[i], this, ch);         
                if (htypes[i].equals(myViewRefernce.getCurrentType())) {
                    ht.setChecked(true);
                }
                ch.add(ht);
                manager.add(ht);
            }
        }
        
        // Without markDirty and updateActionBars the rebuilt toolbar would not be redrawn.
        manager.markDirty();
        
        this.getViewSite().getActionBars().updateActionBars();
    }
    
    /**
     * Recursively expand or collapse node.
     * @param node
     * @param expanded
     */
    private void expandRecursive(AbstractDataTreeModelNode node, boolean expanded) {
        // Grouped is stored as the inverse of expanded, so updateCollpase can restore the same
        // state after the tree is rebuilt.
        myTree.setExpandedState(node, expanded);
        node.setGrouped(!expanded);
        
        AbstractDataTreeModelNode[] nodes = node.getAllSons();
        for (int i=0; i<nodes.length; i++) {
            expandRecursive(nodes[i], expanded);
        }
    }
    /**
     * Defines menu actions.
     */
    private void makeActions() {

        // Acts on the last selected node, or on the whole current root when nothing was selected.
        myExpandAllAction = new Action(EXPAND_ALL) {
            public void run() {
                // Expand all Nodes
                if(myTree != null)  {
                    
                    if (myLastSelectedNode != null) {
                        expandRecursive(myLastSelectedNode, true);
                    } else {
                        expandRecursive(myViewRefernce.getCurrentRoot(), true);                        
                    }
                    // Expanding can create new items, so check marks are copied from the model
                    // again before the graph is redrawn.
                    updateTreeCheckBoxes();
                    updateGraph();
                }
            } 
        };

        // Collapse all
        myCollapseAllAction = new Action(COLLAPSE_ALL) {
            public void run() {
                
                // Collapse all Nodes
                if(myTree != null)  {
                    if (myLastSelectedNode != null) {
                        expandRecursive(myLastSelectedNode, false);
                    } else {
                        expandRecursive(myViewRefernce.getCurrentRoot(), false);                        
                    }
                    updateTreeCheckBoxes();
                    updateGraph();
                }
            }
        }; 
        
    }
    /**
     * Find and return changed item (after one of its parents)
     * @param items
     * @return the modified TreeItem or null if not exist 
     */
    private TreeItem locateItem(TreeItem[] items) {
        // Returns the first item whose check box differs from its node's isChecked, which is the
        // item the user just clicked. Each level is scanned before descending, and null means
        // nothing changed.
        if (items == null || items.length == 0) {
            return null;
        }
        /* First locate locate item on same level */
        for (int i=0; i<items.length; i++) {
            // Items with null data are skipped; every other item is assumed to hold an
            // AbstractDataTreeModelNode.
            if (items[i].getData() != null 
               && ((AbstractDataTreeModelNode)items[i].getData()).isChecked() != items[i].getChecked()) {
                    return items[i];
            }
        }
        /* Now look into the children's level. */
        for (int i=0; i<items.length; i++) {
            TreeItem ti = locateItem(items[i].getItems());
            if (ti != null) {
                return ti;
            }
        }

        return null;
    }
    
    /*
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
    }

    /**
     * Attempts to locate the selected hierarchy.
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        try {
            if (selection instanceof StructuredSelection) {
                Iterator it = ((StructuredSelection)selection).iterator();
                while (it.hasNext()) {
                    // Only IlvChart selections matter; the active part is then cast to ReportView,
                    // and any failure ends in the catch below.
                    Object next = it.next();
                    
                    // Check if the selected object is of type IlvChart
                    if (!(next instanceof IlvChart)) {
                        continue;
                    }
                                            
                    try {
                        // Set so that tree events fired while the tree is rebuilt are ignored by
                        // selectionChanged(SelectionChangedEvent).
                        changing = true;
                        /*
                         * Happens when user click on the ReportView or switch between two report views.
                         */
                        myViewRefernce = ((ReportView)getSite()
                                                            .getWorkbenchWindow()
                                                            .getActivePage()
                                                            .getActivePartReference()
                                                            .getPage()
                                                            .getActivePart())
                                                            .getMyReportViewHierarchtWrapper();
                        
                        updateHierarchyView();
                    } finally {
                        changing = false;
                    }
                }
                
                // Selections that are not structured are ignored.
                return;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
    }

    /**
     * Responsible for activating the view itself.
     * Init the tree to the current active tree in the view (graph).
     */
    private void updateHierarchyView() {
        
        // syncExec runs on the UI thread and blocks the caller until the tree is rebuilt. When the
        // caller is already on the UI thread, it runs at once.
        PlatformUI.getWorkbench().getDisplay().syncExec(
                new Runnable() {
            public void run() {
                try {

                    changing = true;
                    
                    if ((myViewRefernce != null) 
                            && myViewRefernce.isTree()){

                        // A tree-type view with no current root is switched to no tree and shown
                        // empty.
                        if (myViewRefernce.getCurrentRoot() == null) {
                            myViewRefernce.setNoTree();
                            updateNullTree();
                        } else {                            
                            // Order matters: setInput builds the items, collapse state then
                            // creates the expanded ones, check boxes are copied onto those items,
                            // and gray is computed last from those check states.
                            myLastSelectedNode = null;
                            myTree.setInput(new HRRootWrapper(myViewRefernce.getCurrentRoot()));
                            myTree.setLabelProvider(myViewRefernce.getLabelProvider());
                            
                            // Update collapse (resotre previous values).
                            updateCollpase();    
                            // Mark approprite the check boxes of the new tree as it is in the report view 
                            updateTreeCheckBoxes();
                            updateGray(getTreeRoot());
                        }
                    }else {
                        updateNullTree();
                    }
                    
                    // Skipped inside fillLocalToolBar while changingTreeSameView is set.
                    fillLocalToolBar(getViewSite().getActionBars().getToolBarManager());
                
                } catch (Exception e) {
                    // Any failure leaves the view showing an empty tree rather than a partly built
                    // one.
                    ReporterPlugin.logInfo("HierarchyReportTreeView::updateHierarchyView - exception for ", e);
                    updateNullTree();
                    
                } finally {
                    changing = false;
                }
            }
        });

    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeViewerListener#treeCollapsed(org.eclipse.jface.viewers.TreeExpansionEvent)
     */
    public void treeCollapsed(TreeExpansionEvent event) {
        // Collapsing marks the node grouped in the model and expanding clears it; the graph is
        // redrawn either way.
        if (event.getElement() instanceof AbstractDataTreeModelNode) {
            ((AbstractDataTreeModelNode)event.getElement()).setGrouped(true);
            updateTreeCheckBoxes();
            updateGraph();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeViewerListener#treeExpanded(org.eclipse.jface.viewers.TreeExpansionEvent)
     */
    public void treeExpanded(TreeExpansionEvent event) {
        if (event.getElement() instanceof AbstractDataTreeModelNode) {
            ((AbstractDataTreeModelNode)event.getElement()).setGrouped(false);
            updateTreeCheckBoxes();
            updateGraph();
        }
    }    
    /**
     * Update collapse status for the entire tree. (restore collpase saved in nodes)
     */
    private void updateCollpase() {
        TreeItem[] items = myTree.getTree().getItems();
        
        if ((items == null) || (items.length == 0)) {
            return;
        }
        // The input is a HRRootWrapper, so the tree has a single top item.
        updateCollpase(items[0]); 
    }
    
    /**
     * Recursive function for {@see updateCollapse()}. 
     * @param item to refresh.
     */
    private void updateCollpase(TreeItem item) {
        // Collapsed nodes with children can hold a placeholder item with null data, which ends the
        // walk here.
        if (item == null ||
                item.getData() == null) {
            return;
        }
        AbstractDataTreeModelNode node = (AbstractDataTreeModelNode)item.getData();
        if (node.isGrouped()) {
            myTree.setExpandedState(node, false);
        } else {
            myTree.setExpandedState(node, true);
        }
        TreeItem [] items = item.getItems();
        for (int i=0; i<items.length; i++) {
            updateCollpase(items[i]);
        }
    }

    /**
     * Simple alias.
     */
    public void updateGraph() {
        if (myViewRefernce != null ) {
            myViewRefernce.updateViewedData();
        }
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        
        // Ignore events raised while this view itself is rebuilding the tree.
        if(changing) {
            return;
        }
        
        // A check-box click also arrives here; an item whose box no longer matches its node
        // identifies it.
        TreeItem ti = locateItem(myTree.getTree().getItems());
        
        if (ti != null) {
            // The click is pushed down the subtree, gray is recomputed from that item's top
            // ancestor, and the graph is redrawn.
            updateItems(ti);
            updateGray(getRoot(ti));
            updateGraph();
        } else if ((event.getSelection() instanceof StructuredSelection)) {
            StructuredSelection structured = (StructuredSelection) event.getSelection();
            if (structured.getFirstElement() != null &&
                    structured.getFirstElement() instanceof AbstractDataTreeModelNode) {
                // A plain selection only records the node used by Expand All and Collapse All.
                myLastSelectedNode = (AbstractDataTreeModelNode) structured.getFirstElement();
            }
        }
    }
    
    private TreeItem getTreeRoot() {
        TreeItem [] items = myTree.getTree().getItems();
        
        if (items == null || items.length == 0) {
            // Null when the tree is empty.
            return null;
        }
            
        return items[0];
    }
    /**
     * item must not be null; walks parents up to the top item.
     */
    private TreeItem getRoot(TreeItem item) {
        TreeItem ti = item;
        while (ti.getParentItem() != null) {
            ti = ti.getParentItem();
        }
        return ti;
    }
    /**
     * Recursively update all selected node in the sub tree ( and the node itself)
     * to be marked as selected.
     * @param item to refresh
     */
    private void updateItems(TreeItem item) {
        
        // Null data marks a placeholder item under a collapsed node, so the walk stops there.
        if (item == null || item.getData() == null) {
            return;
        }
        
        ((AbstractDataTreeModelNode)item.getData()).setChecked(item.getChecked());
        
        TreeItem[] its = item.getItems();
        
        int length = its.length;
        for (int i=0; i<length; i++) {
            // The child's box is set before recursing, because the recursion copies that box into
            // the child's node.
            its[i].setChecked(item.getChecked());
            updateItems(its[i]);
        }
    }
    
    /**
     * An item is gray if at least one of his descendant is
     * different than it.
     * @param item to update
     * @return <code>true</code> if item is now 'grayed', <cod>false</code> otherwise 
     */
    private boolean updateGray(TreeItem item) {

        // Leaves are never gray and their grayed state is left untouched.
        if (item.getItemCount() == 0) {
            return false;
        }
        
        // Reset first; any gray child below turns it back on.
        item.setGrayed(false);  // can be overriden by the children
        
        TreeItem[] children = item.getItems();
        int childCount = children.length;
        
        // Make sure my children are also updated
        for (int i=0; i<childCount; i++) {
            if (updateGray(children[i])) {
                item.setGrayed(true);
            }
        }
        
        // One of my children is gray. I'm gray. Done.
        if (item.getGrayed()) {
            return true;
        }
        // Check if at least one of my children is with different checked value
        for (int i=0; i<childCount; i++) {
           // Example: a checked parent with one checked and one unchecked child becomes gray,
           // while one with only checked children does not.
           if (children[i].getGrayed() || 
                        (children[i].getChecked() != item.getChecked())) {
                item.setGrayed(true);   // Done I'm special.
                return true;
            }
        }

        // I'm not gray then
        item.setGrayed(false);
        // I'm not gray 
        return false;
    }
    
    /**
     * Mark all node and sub trees which are initialy marked, starting at the tree root.
     */
    private void updateTreeCheckBoxes() {
        // Copies the model's check states onto the items, starting at the top item and the current
        // root.
        updateTreeCheckBoxes(getTreeRoot(), myViewRefernce.getCurrentRoot());
    }
    
    /**
     * Mark all node and sub trees which are initialy marked.
     * @param item tree item (from the tree)
     * @param node data node 
     */
    private void updateTreeCheckBoxes(TreeItem item, AbstractDataTreeModelNode node) {
        
        if ( item == null 
        	   || node == null) {
            return;
        }
        
        item.setChecked(node.isChecked());
        
        TreeItem []items = item.getItems();
        AbstractDataTreeModelNode []sons = node.getAllSons();
        
        int len = items.length;
        for (int i=0; i<len; i++) {
            // Items and sons are paired by position, so the viewer must list the sons in
            // getAllSons order.
            updateTreeCheckBoxes(items[i], sons[i]);       
        }
    }
    
    
    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
     */
    public void partActivated(IWorkbenchPart part) {
        
        // Check if it is the ReportView only if activated.
        if (part.getSite().getId().equals("com.cisco.p3.apps.reporter.views.ReportView")) {
            // Only the ReportView id is handled; the page's active part is cast to ReportView to
            // get its wrapper.
            try {
                // Keeps this view's own selection handler quiet while the tree is rebuilt.
                changing = true;
                myViewRefernce = ((ReportView)part.getSite().getPage().getActivePart()).getMyReportViewHierarchtWrapper();
                updateHierarchyView();
            } finally {
                changing = false;
            }
        }
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
     */
    public void partBroughtToTop(IWorkbenchPart part) {
        return;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
     */
    public void partClosed(IWorkbenchPart part) {
        
        if (part.getSite().getId().equals("com.cisco.p3.apps.reporter.views.ReportView")) {
                
            // When a report view closes, every page of the active window is searched for another
            // report view. If one remains, the tree is kept.
            IWorkbenchWindow wbw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

            /* Check if ReportView still exist some where */
            IWorkbenchPage[] pages = wbw.getPages(); 
            if (pages != null) {
                for (int i=0; i<pages.length; i++) {
                    
                    IViewReference[] toc = pages[i].getViewReferences();
                    
                    if (toc == null) {
                        continue;
                    }
                    
                    boolean found = false;
                    
                    for (int j=0; j<toc.length; j++) {
                        if (toc[j].getId().equals("com.cisco.p3.apps.reporter.views.ReportView")) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        return;  
                    }
                }
            }

            /**
             * Was not found or last one to be closed.
             */
            myViewRefernce = null;
            updateNullTree();
        }
    }
    
    /**
     * Simple updating the current view as 'no tree'
     */
    private void updateNullTree() {
        // Empty 'tree'.
        DataSetTreeNode empty = new DataSetTreeNode(new YCombinedSumDataSet("null"));
        myLastSelectedNode = null;
        // A bare node input shows only its sons (see HRViewContentProvider.getElements), so this
        // placeholder root itself is never displayed.
        myTree.setInput(empty);

    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
     */
    public void partDeactivated(IWorkbenchPart part) {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
     */
    public void partOpened(IWorkbenchPart part) {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose() {
        // Removes the listeners added in createPartControl so that the window services stop
        // calling a disposed view.
        getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
        getSite().getWorkbenchWindow().getPartService().removePartListener(this);
        super.dispose();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
     */
    public void menuAboutToShow(IMenuManager manager) {
        // No menu entries when no report view is attached.
        if (myViewRefernce == null) {
            return;
        }
        manager.add(myExpandAllAction);
        manager.add(myCollapseAllAction);
        // The "additions" separator is where contributions to the registered context menu are
        // placed.
        manager.add(new Separator("additions"));
    }
    /**
     * @return PopupMenu
     */
    private Menu createEditPopup() {
        
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before every show, so menuAboutToShow refills it each time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(this);
        
        myPopupMenu = menuMgr.createContextMenu(myTree.getControl());

        // Registering lets other contributions target this menu, with the tree as their selection
        // provider.
        getSite().registerContextMenu(menuMgr, myTree);
        myTree.getControl().setMenu(myPopupMenu);

        return myPopupMenu;
    }
    /**
     * Do the actual (manly) update of the contnet of the tree.
     * activate (update present) the HierarchyTreeType to this view.  
     * @param htt
     */
    public void activateTree(final HierarchyTreeType htt) {
        
        if (myViewRefernce != null) {
            try {
                // Choosing the type that is already current does nothing.
                if (htt.equals(myViewRefernce.getCurrentType())) {
                    return;
                }
                // Keeps fillLocalToolBar from rebuilding the toolbar during the switch; the flag
                // is always cleared in the finally block.
                changingTreeSameView = true;
                myViewRefernce.setActiveTree(htt);
                updateHierarchyView();    
                updateGraph();
            } finally {
                changingTreeSameView = false;
            }
        }
    }
    
    
    
    /**
     * Handle the PropertySheetPage (if exist). 
     */
    public IPropertySource getPropertySource(Object object) {
        // Only the view object itself, as returned by getSelection, gets a property source.
        if (myViewRefernce != null &&
            object instanceof HierarchyReportTreeView) {
            return myViewRefernce.getPropertySource(this);
        }

        return null;
    }
    
    @SuppressWarnings("unchecked") 
    public Object getAdapter(Class required) {
      if (IPropertySheetPage.class == required) {
        // One PropertySheetPage is created lazily and reused; its root entry asks this view for
        // property sources.
        if (myPropertySheetPage == null) {
          myPropertySheetPage = new PropertySheetPage();
          PropertySheetEntry entry = new PropertySheetEntry();
          entry.setPropertySourceProvider(this);
          myPropertySheetPage.setRootEntry(entry);
        }
        return myPropertySheetPage;
      }
      return super.getAdapter(required);
    }

    /**
     * Simple alias.
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        mySel.add(listener);
    }
    /**
     * Simple alias.
     */
    public ISelection getSelection() {
        // Null while no report view is attached; otherwise the selection holds this view.
        if (myViewRefernce == null) {
            return null;
        }
        return new StructuredSelection(this);
    }
    /**
     * Simple alias.
     */
    public void removeSelectionChangedListener(
            ISelectionChangedListener listener) {
        mySel.remove(listener);
    }
    /**
     * Simple alias.
     */
    public void setSelection(ISelection selection) {
    }

    
}
