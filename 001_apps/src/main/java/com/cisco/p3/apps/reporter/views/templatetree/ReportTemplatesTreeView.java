/*
 * Shows the template repositories in a filterable Eclipse tree view and drives report actions from
 * it. The RepositoriesManager is the tree's input. The view listens to the manager and refreshes,
 * selects or shows a busy state as repository events arrive. createPartControl builds the tree and
 * then, in order, cell editing, actions, action enablement, the context menu, the view menus and
 * the toolbar, because later steps use objects made by earlier ones. Each selection change reruns
 * updateActionEnablement, which decides which actions are enabled from the kind and count of
 * selected elements; double-clicks, drags and the property sheet route into the same action
 * objects.
 */
package com.cisco.p3.apps.reporter.views.templatetree;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.actions.AddToFavoriteAction;
import com.cisco.p3.apps.reporter.actions.ApplyViewFilterAction;
import com.cisco.p3.apps.reporter.actions.DeleteReportAction;
import com.cisco.p3.apps.reporter.actions.DuplicateReportAction;
import com.cisco.p3.apps.reporter.actions.ExecuteReportAction;
import com.cisco.p3.apps.reporter.actions.NewReportAction;
import com.cisco.p3.apps.reporter.actions.RenameReportAction;
import com.cisco.p3.apps.reporter.actions.ShowHierarchyViewAction;
import com.cisco.p3.apps.reporter.actions.ShowPropertiesAction;
import com.cisco.p3.apps.reporter.actions.ShowReportCmdLineAction;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.instance.ReportNameValidator;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateGroup;
import com.cisco.p3.apps.reporter.templates.TemplateInitializationException;
import com.cisco.p3.apps.reporter.templates.repository.FavoriteManager;
import com.cisco.p3.apps.reporter.templates.repository.IRepositoriesChangeListener;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesChangeEvent;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;
import com.cisco.p3.apps.reporter.views.TemplateDebugView;

import java.util.ArrayList;
import java.util.Set;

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
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * 
 * Class ReportTemplatesTreeView<br>
 * <br>
 * purpose: View of report templates tree<br>
 * 
 */
public class ReportTemplatesTreeView extends ViewPart implements IMenuListener,
    IRepositoriesChangeListener, IDoubleClickListener {

  /* Constants */

  public static final String ID_VIEW = "com.cisco.p3.apps.reporter.views.ReportTemplatesTreeView"; //$NON-NLS-1$

  /* Members */

  // actions
  Action addToFavorite = null;
  /**
   * Like the other action fields, this stays null until createActions runs;
   * updateActionEnablement, menuAboutToShow, doubleClick and the property sheet toolbar
   * dereference these fields, so they must not run before createPartControl.
   */
  Action debugTemplateAction = null;
  Action deleteReportAction = null;
  Action duplicateReportAction = null;
  Action executeReportAction = null;
  Action newReportAction = null;
  Action refreshAction = null;
  Action renameReportAction = null;
  Action showCmdLineAction = null;
  Action showHierarchyView = null;
  Action showPropertiesAction = null;

  // favorite manager
  FavoriteManager favoriteManager;

  /**
   * Shared manager whose repositories form the tree input; this view is its change listener from
   * construction until dispose.
   */
  RepositoriesManager repManager;

  // cell editor
  protected ReportNameCellModifier reportNameCellModifier;

  Combo flagCombo = null;

  // tree viewer
  TreeViewer tv = null;
  /**
   * Holds the page most recently returned by getAdapter; each new request replaces it.
   */
  protected PropertySheetPage propertySheetPage = null;

  /**
   * 
   */
  public ReportTemplatesTreeView() {
    super();

    repManager = ReporterPlugin.getDefault().getRepositoriesManager();
    // Registered here and removed in dispose, so repository events reach this view for the whole
    // life of the part.
    repManager.addRepositoriesChangeListener(this);

    favoriteManager = ReporterPlugin.getDefault().getFavoriteManager();
  }

  /**
   * 
   */
  public void createActions() {
    // Reloads every repository through the manager; this action does not touch the tree itself.
    refreshAction = new Action("Refresh") { //$NON-NLS-1$
          public void run() {
            reloadRepositories();
          }
        };
    refreshAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor(
        "repository-refresh.gif")); //$NON-NLS-1$

    showPropertiesAction =
        new ShowPropertiesAction("Properties", this); //$NON-NLS-1$
    showHierarchyView = new ShowHierarchyViewAction(this);
    showHierarchyView.setToolTipText("Open Hierarchy View");

    addToFavorite =
        new AddToFavoriteAction("Add to Favorites", this); //$NON-NLS-1$
    addToFavorite.setImageDescriptor(ReporterPlugin.getDefault()
        .getImageDescriptor("favorite-add.gif")); //$NON-NLS-1$
    addToFavorite.setToolTipText("Add to Favorite menu"); //$NON-NLS-1$

    executeReportAction =
        new ExecuteReportAction("Execute", this); //$NON-NLS-1$
    executeReportAction.setImageDescriptor(ReporterPlugin.getDefault()
        .getImageDescriptor("report-execute.gif")); //$NON-NLS-1$
    executeReportAction.setDisabledImageDescriptor(ReporterPlugin.getDefault()
        .getImageDescriptor("report-execute-disabled.gif")); //$NON-NLS-1$

    showCmdLineAction =
        new ShowReportCmdLineAction("Show Cmd", this); //$NON-NLS-1$

    duplicateReportAction =
        new DuplicateReportAction("Duplicate", this); //$NON-NLS-1$
    duplicateReportAction.setImageDescriptor(ReporterPlugin.getDefault()
        .getImageDescriptor("repository-duplicate.gif")); //$NON-NLS-1$

    // Takes reportNameCellModifier, which setupCellEditing assigns, so createPartControl calls
    // setupCellEditing before createActions; reversing the two calls would pass null here.
    renameReportAction =
        new RenameReportAction("Rename", this, reportNameCellModifier); //$NON-NLS-1$
    renameReportAction.setImageDescriptor(ReporterPlugin.getDefault()
        .getImageDescriptor("repository-rename.gif")); //$NON-NLS-1$

    newReportAction = new NewReportAction("New", this); //$NON-NLS-1$
    newReportAction.setImageDescriptor(ReporterPlugin.getDefault().getImageDescriptor(
        "report-new.gif")); //$NON-NLS-1$
    newReportAction.setDisabledImageDescriptor(ReporterPlugin.getDefault()
        .getImageDescriptor("report-new-disabled.gif")); //$NON-NLS-1$

    deleteReportAction =
        new DeleteReportAction("Delete", this); //$NON-NLS-1$
    deleteReportAction.setImageDescriptor(ReporterPlugin.getDefault()
        .getImageDescriptor("repository-delete.gif")); //$NON-NLS-1$

    showCmdLineAction.setImageDescriptor(ReporterPlugin.getDefault()
        .getImageDescriptor("report-cmdline.gif")); //$NON-NLS-1$
    showCmdLineAction.setToolTipText("show command line"); //$NON-NLS-1$

    debugTemplateAction = new Action("Debug") { //$NON-NLS-1$
          public void run() {
            debugTemplate();
          }
        };

    debugTemplateAction.setImageDescriptor(ReporterPlugin.getDefault()
        .getImageDescriptor("templ-debug.gif")); //$NON-NLS-1$

    // Needs tv to exist already; every selection change recomputes action enablement, which also
    // decides what the context menu will list.
    tv.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        updateActionEnablement();
      }
    });
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  public void createPartControl(Composite parent) {

    // FillLayout reads its margins when the parent is laid out, so setting them after setLayout
    // still takes effect.
    FillLayout layout = new FillLayout();
    parent.setLayout(layout);
    layout.marginHeight = 2;
    layout.marginWidth = 2;

    // SWT.MULTI allows several items to be selected, a case updateActionEnablement handles for
    // deleting, executing and favoriting report instances; PatternFilter hides items whose labels
    // do not match the text typed into the filter box.
    FilteredTree ft = new FilteredTree(parent, SWT.MULTI | SWT.BORDER
        | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter());
    ft.setInitialText("type text to filter templates");

    // Create the viewer, set providers
    tv = ft.getViewer();

    // Copies the tree's background to the filter widget, the tree's container, the filter text's
    // container and the view's parent, so the whole part shows one colour.
    Color bg = tv.getControl().getBackground();
    ft.setBackground(bg);
    ft.getViewer().getControl().getParent().setBackground(bg);
    ft.getFilterControl().getParent().setBackground(bg);
    parent.setBackground(bg);

    // Turns on tooltips for the tree with JFace's NO_RECREATE style, under which a visible tooltip
    // is not rebuilt while the cursor stays over the same area.
    HtmlToolTipSupport.enableFor(tv, ToolTip.NO_RECREATE);

    tv.setContentProvider(new TemplateRepositoryTreeContentProvider());
    tv.setLabelProvider(new TemplateRepositoryTreeLabelProvider());
    tv.addDoubleClickListener(this);

    // The manager itself is the root input; the content provider starts from it to produce the
    // tree's elements.
    tv.setInput(repManager);

    // drag 'from' support
    DragSource dragSource =
        new DragSource(tv.getControl(), DND.DROP_COPY | DND.DROP_MOVE);
    // The drag data is plain text, so a drop target receives only a report instance name.
    dragSource.setTransfer(new Transfer[] { TextTransfer.getInstance() });
    dragSource.addDragListener(new DragSourceAdapter() {

      public void dragSetData(DragSourceEvent event) {
        DragSource ds = (DragSource) event.getSource();
        Tree tree = (Tree) ds.getControl();
        TreeItem[] selection = tree.getSelection();

        // Matches the check in dragStart, which cancels the drag for any other selection.
        if ((selection.length == 1)) {

          if (selection[0].getData() instanceof ReportInstance) {
            event.data = ((ReportInstance) selection[0].getData()).getName();
          }
        }
      }

      public void dragStart(DragSourceEvent event) {
        DragSource ds = (DragSource) event.getSource();
        Tree tree = (Tree) ds.getControl();
        TreeItem[] selection = tree.getSelection();
        // The drag is cancelled by default; only a selection of exactly one ReportInstance lets it
        // start, so groups, templates, repositories and multi-selections cannot be dragged.
        event.doit = false;

        if ((selection.length == 1)
            && (selection[0].getData() instanceof ReportInstance)) {
          event.doit = true;
        }
      }
    });

    // Order matters: setupCellEditing creates the modifier the rename action takes, createActions
    // needs tv, and the later calls use the actions it creates.
    setupCellEditing();
    createActions();
    updateActionEnablement();
    createContextMenu();
    // The overload is chosen by argument type: the RepositoriesManager version fills the view's
    // pull-down menu, and the FavoriteManager version registers a Favorites menu with the site.
    this.createMenu(repManager);
    this.createMenu(favoriteManager);
    createToolbar();

    // Publishes tree selections to the workbench, so other parts such as the Properties view
    // follow the selected element.
    getSite().setSelectionProvider(tv);

    final FilteredTree ftf = ft;
    // Deferred until the event loop runs again, after part creation has returned, so keyboard
    // focus ends up in the filter text box.
    ft.getShell().getDisplay().asyncExec(new Runnable() {
      public void run() {
        ftf.getFilterControl().setFocus();
      }
    });
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.WorkbenchPart#dispose()
   */
  public void dispose() {
    // Unregisters before the part is disposed, so the manager stops calling into a view whose tree
    // is going away.
    repManager.removeRepositoriesChangeListener(this);
    super.dispose();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
   */
  public void doubleClick(DoubleClickEvent event) {
    // The cast assumes the viewer reports a StructuredSelection; with several items selected, only
    // the first element decides what happens.
    Object object =
        ((StructuredSelection) event.getSelection()).getFirstElement();

    if (object instanceof ReportInstance) {
      // A report instance is executed; a template instead starts a new report through
      // runWithEvent, with no SWT event.
      executeReportAction.run();
    } else if (object instanceof Template) {
      newReportAction.runWithEvent(null);
    } else { // group, repository
      // Expand/collapse, as the user would expect
      tv.setExpandedState(object, !tv.getExpandedState(object));
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
   */
  public Object getAdapter(Class key) {
    // properties
    if (key == IPropertySheetPage.class) {
      // A property sheet page is created on each request and kept in propertySheetPage.
      propertySheetPage = new PropertySheetPage() {
        public void createControl(Composite parent) {
          // After the standard control is built, the page is switched to show advanced properties
          // as well.
          super.createControl(parent);
          PropertySheetUtils.showAdvancedProperties(this);
        }

        public void init(IPageSite pageSite) {
          super.init(pageSite);
          // Adds the view's execute and show-command actions to the page toolbar, so they share
          // enablement with the tree, and orders the property entries with a sorter built on the
          // tree viewer.
          IToolBarManager toolBarManager =
              pageSite.getActionBars().getToolBarManager();
          toolBarManager.add(executeReportAction);
          toolBarManager.add(showCmdLineAction);
          setSorter(new TemplatePropertySheetSorter(tv));
        }
      };
      return propertySheetPage;
    }

    return super.getAdapter(key);
  }

  /**
   * getTreeViewer
   * 
   * @return the tree viewer
   */
  public TreeViewer getTreeViewer() {
    return tv;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
   */
  public void menuAboutToShow(IMenuManager manager) {
    // Runs each time the context menu opens; because setRemoveAllWhenShown is true the menu starts
    // empty, and only actions enabled by the latest updateActionEnablement are added, so a single
    // Template selection never lists Execute, Duplicate, Rename, Delete or Add to Favorites.
    if (showPropertiesAction.isEnabled()) {
      manager.add(showPropertiesAction);
    }
    if (showHierarchyView.isEnabled()) {
      manager.add(showHierarchyView);
    }
    if (addToFavorite.isEnabled()) {
      manager.add(addToFavorite);
    }
    if (duplicateReportAction.isEnabled()) {
      manager.add(duplicateReportAction);
    }
    if (renameReportAction.isEnabled()) {
      manager.add(renameReportAction);
    }
    if (executeReportAction.isEnabled()) {
      manager.add(executeReportAction);
    }
    if (newReportAction.isEnabled()) {
      manager.add(newReportAction);
    }
    if (deleteReportAction.isEnabled()) {
      manager.add(deleteReportAction);
    }

    // The standard "additions" group is where items contributed through the registration in
    // createContextMenu are inserted.
    manager.add(new Separator("additions")); //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.cisco.p3.apps.reporter.templates.repository.IRepositoriesChangeListener#repositoriesChanged(com.cisco.p3.apps.reporter.templates.repository.RepositoriesChangeEvent)
   */
  public void repositoriesChanged(RepositoriesChangeEvent rce) {

    // Event types without a case are ignored.
    switch (rce.getEventType()) {
      case RepositoriesChangeEvent.REPOSITORY_ADDED: {

        // syncExec runs the refresh on the UI thread and blocks the caller until it ends, so the
        // refresh also works when the event is fired from another thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
          public void run() {
            // false refreshes the structure only, without updating the labels of existing items.
            tv.refresh(false);
          }
        });
      }
        break;
      case RepositoriesChangeEvent.REPOSITORY_REMOVED: {
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
          public void run() {
            tv.refresh(false);
          }
        });
      }
        break;

      case RepositoriesChangeEvent.REPOSITORY_FINISHED_INITIALIZATION: {
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
          public void run() {
            // This is a full refresh that also updates labels, and it is followed by clearing the
            // busy state that REPOSITORY_STARTING_INITIALIZATION sets.
            tv.refresh();
          }
        });
        // Runs after the synchronous refresh has returned, so the busy indicator clears only once
        // the tree shows the initialized content.
        showBusy(false);
      }
        break;
      case RepositoriesChangeEvent.TEMPLATE_ADDED_INSTANCE: {
        // The event must carry the new ReportInstance as its object; Assert throws otherwise.
        Assert.isTrue(rce.getRepositoryObject() instanceof ReportInstance,
            "add event for non-instance object"); //$NON-NLS-1$
        ReportInstance rinst = (ReportInstance) rce.getRepositoryObject();
        // Refreshes the owning template, expands down to the new instance, selects it and opens
        // the Properties view.
        selectInstanceAndPropView(rinst);
      }
        break;
      case RepositoriesChangeEvent.TEMPLATE_REMOVED_INSTANCE: {
        Assert.isTrue(rce.getRepositoryObject() instanceof ReportInstance,
            "add event for non-instance object"); //$NON-NLS-1$
        final ReportInstance rinst = (ReportInstance) rce.getRepositoryObject();
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
          public void run() {
            // Only the owning template's subtree is refreshed, which drops the removed instance's
            // item.
            tv.refresh(rinst.getTemplate(), false);
          }
        });
      }
        break;

      case RepositoriesChangeEvent.REPOSITORY_SUPPORTED_MODES_CHANGED: {
        // Redraw is switched off during the full refresh, so the tree repaints once instead of for
        // each change.
        tv.getControl().setRedraw(false);
        tv.refresh();
        tv.getControl().setRedraw(true);
      }
        break;

      case RepositoriesChangeEvent.TEMPLATE_RENAME_INSTANCE: {
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
          public void run() {
            // Labels are updated as well, because a rename changes an item's text rather than the
            // shape of the tree.
            tv.refresh(true);
          }
        });
        break;
      }
      case RepositoriesChangeEvent.REPOSITORY_STARTING_INITIALIZATION: {
        // Marks the view busy until REPOSITORY_FINISHED_INITIALIZATION clears it.
        showBusy(true);
        break;
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.ViewPart#setContentDescription(java.lang.String)
   */
  public void setContentDescriptionTo(String text) {
    // Public wrapper that lets other code set the line shown above the tree, since
    // setContentDescription is protected in WorkbenchPart.
    setContentDescription(text);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
   */
  public void setFocus() {
    // Focus goes to the tree control, not to the filter box.
    tv.getControl().setFocus();
  }

  /*
   * Create context menu for the view
   */
  protected void createContextMenu() {

    MenuManager menuMgr = new MenuManager();
    Menu menu = menuMgr.createContextMenu(tv.getControl());
    // The menu is emptied before each showing and refilled by menuAboutToShow, through the
    // listener added next.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(this);
    tv.getControl().setMenu(menu);
    // Registering with the site lets other plug-ins contribute items to this context menu; they
    // appear at the additions group.
    getSite().registerContextMenu(menuMgr, tv);
  }

  /**
   * Menu
   */
  protected void createMenu(final FavoriteManager favoriteManager) {
    // This menu root is registered with the site under a fixed id rather than placed on a control.
    MenuManager menuRoot = new MenuManager();

    final IMenuManager flagsSubMenu = new MenuManager("Favorites");
    // Rebuilds the Favorites submenu whenever the root menu is about to show, so it lists the
    // favorites current at that moment.
    IMenuListener flagSubMenuListener = new IMenuListener() {
      public void menuAboutToShow(IMenuManager mgr) {
        flagsSubMenu.removeAll();
        // Every element must be a ReportInstance, because the cast below fails for anything else.
        ArrayList favoritesRepositoryObjects =
            favoriteManager.getFavoriteReportInstances();

        for (int i = 0; i < favoritesRepositoryObjects.size(); i++) {
          final ReportInstance inst =
              (ReportInstance) favoritesRepositoryObjects.get(i);
          // Each action captures its own instance; its label is replaced with the instance name
          // below.
          Action _action = new Action("Go to report") {
            public void run() {
              try {
                // Shows, and opens if needed, the primary tree view, then selects the instance in
                // it; true asks the viewer to scroll the item into view.
                ReportTemplatesTreeView rtv =
                    (ReportTemplatesTreeView) getSite().getWorkbenchWindow()
                        .getActivePage().showView(ReportTemplatesTreeView.ID_VIEW);

                rtv.getTreeViewer().setSelection(
                    new StructuredSelection(inst), true);
              } catch (PartInitException ex) {
                // If the view fails to open, the error is logged and the action does nothing else.
                ReporterPlugin.logError("ReportView::goToReportAction - ", ex); //$NON-NLS-1$
              }

            }
          };
          _action.setText(inst.getName());
          flagsSubMenu.add(_action);
        }
      }
    };
    menuRoot.add(new Separator());
    menuRoot.addMenuListener(flagSubMenuListener);
    menuRoot.add(flagsSubMenu);
    getSite().registerContextMenu(
        "com.cisco.p3.apps.reporter.favorite.favorites", menuRoot, tv);
  }

  /**
   * Menu
   */
  protected void createMenu(final RepositoriesManager reportRepository) {
    // build menu
    IMenuManager menuRoot = getViewSite().getActionBars().getMenuManager();

    // build "View Filter" submenu
    final IMenuManager flagsSubMenu = new MenuManager("View Filter");
    // Refills the View Filter submenu each time the pull-down menu opens.
    IMenuListener flagSubMenuListener = new IMenuListener() {
      private ApplyViewFilterAction _action;

      public void menuAboutToShow(IMenuManager mgr) {
        // get all supported modes
        flagsSubMenu.removeAll();
        ITemplateRepository[] repositories =
            reportRepository.getTemplateRepositories();
        // Filter modes are offered only when there is exactly one repository; with none or
        // several, the submenu stays empty. For a repository that supports modes A and B, the
        // submenu gets two ApplyViewFilterAction items titled A and B.
        if (repositories.length == 1) {
          Set<String> repositorySupportedModes =
              repositories[0].getRepositorySupportedModes();
          for (String string : repositorySupportedModes) {
            // A new action for each mode; the constructor receives only the view, and the mode is
            // given through setText.
            _action = new ApplyViewFilterAction(ReportTemplatesTreeView.this);
            _action.setText(string);
            flagsSubMenu.add(_action);
          }
        }
      }
    };

    // The listener sits on the view's pull-down menu root, so the submenu is rebuilt whenever that
    // menu opens.
    menuRoot.addMenuListener(flagSubMenuListener);
    menuRoot.add(flagsSubMenu);
    menuRoot.add(new Separator());

    // Unlike the context menu, the pull-down menu lists these actions whatever their enablement;
    // disabled ones show greyed out.
    menuRoot.add(debugTemplateAction);
    menuRoot.add(executeReportAction);
    menuRoot.add(showCmdLineAction);
    menuRoot.add(newReportAction);
    menuRoot.add(deleteReportAction);
    menuRoot.add(duplicateReportAction);
    menuRoot.add(renameReportAction);
    menuRoot.add(refreshAction);
  }

  /*
   * 
   * Create toolbar actions
   */
  protected void createToolbar() {
    // build toolbar
    IToolBarManager tbMgr =
        getViewSite().getActionBars().getToolBarManager();
    // Execute and New also appear in the view toolbar and follow the same enablement.
    tbMgr.add(executeReportAction);
    tbMgr.add(newReportAction);
  }

  protected void debugTemplate() {

    // Only the first selected element is used; updateActionEnablement enables this action only for
    // a single Template selection.
    Object object = ((IStructuredSelection) this.tv.getSelection()).getFirstElement();
    if (object instanceof Template) {
      Template template = (Template) object;

      ITemplateRepository repository = template.getRepository();
      // The repository's static part is initialized on first use; a failure is logged and no debug
      // view opens.
      if (repository.isNotInitializedStatic()) {
        try {
          repository.initializeStatic();
        } catch (TemplateInitializationException e) {
          ReporterPlugin.logError(
              "ReportTemplatesTreeView::debugTemplate - ", e); //$NON-NLS-1$
          return;
        }
      }

      IWorkbenchWindow win = getViewSite().getWorkbenchWindow();
      try {
        // A secondary id per template name gives each template its own debug view, and showing the
        // same template again reactivates that view. Colons are replaced because Eclipse does not
        // allow ':' in a secondary id, so a template named a:b gets the suffix a;b.
        TemplateDebugView view =
            (TemplateDebugView) win.getActivePage().showView(
                "com.cisco.p3.apps.reporter.views.TemplateDebugView",
                "Debug view of " + template.getName().replace(':', ';'),
                IWorkbenchPage.VIEW_ACTIVATE);
        view.showTemplate(template);
      } catch (PartInitException e) {
        ReporterPlugin.logError(
            "ReportTemplatesTreeView::debugTemplate - can't show debug view", //$NON-NLS-1$
            e);
      }
    } else {
      // Reached when the first selected element is not a Template; its class name is logged.
      ReporterPlugin.logError(
          "ReportTemplatesTreeView::debugTemplate - arg is not a template - " //$NON-NLS-1$
              + object.getClass().getName(),
          null);
    }
  }

  /**
   * ensurePropertiesViewIsActive
   */
  protected void ensurePropertiesViewIsActive() {
    // ensure the properties view is active
    try {
      // Opens or activates the standard Properties view by its id, so the properties of the newly
      // selected element appear.
      getViewSite().getWorkbenchWindow().getActivePage().showView(
          "org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
    } catch (PartInitException ex) {
      ReporterPlugin
          .logError(
              "ReportTemplatesTreeView::ensurePropertiesViewIsActive - can't show view", //$NON-NLS-1$
              ex);
    }
  }

  /*
   * 
   * reload all repositories
   */
  protected void reloadRepositories() {
    ITemplateRepository[] templateRepositories =
        repManager.getTemplateRepositories();
    for (int i = 0; i < templateRepositories.length; i++) {
      // Each repository is reloaded in turn through the manager.
      repManager.reloadRepository(templateRepositories[i]);
    }
  }

  protected void selectInstanceAndPropView(final ReportInstance rinst) {
    // Runs synchronously so the tree is touched on the UI thread, whatever thread fired the
    // repository event.
    PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
      public void run() {
        final Template template = rinst.getTemplate();
        // Refreshing the template first makes the new instance a child the viewer knows about
        // before it is selected.
        tv.refresh(template, false);
        StructuredSelection s = new StructuredSelection(rinst);
        // Expanding the repository, then the group, then the template, from the top down, creates
        // the tree items the instance's item needs, so setSelection and reveal can find it.
        tv.setExpandedState(template.getRepository(), true);
        tv.setExpandedState(template.getGroup(), true);
        tv.setExpandedState(template, true);
        tv.setSelection(s, true);
        tv.reveal(rinst);
        ensurePropertiesViewIsActive();
      }
    });
  }

  /**
   * setupCellEditing - enable editing of tree cells
   */
  protected void setupCellEditing() {
    // Set the cell modifier for this viewer
    this.reportNameCellModifier = new ReportNameCellModifier(tv);
    // Cell editing uses one column property and one text editor, matched by position in their
    // arrays.
    tv.setCellModifier(reportNameCellModifier);

    // Set the columns
    tv.setColumnProperties(new String[] { "reportInstanceName" }); //$NON-NLS-1$

    // Create the cell editors
    CellEditor[] editors = new CellEditor[1];
    editors[0] = new TextCellEditor(tv.getTree());

    // Set the validator and the editors

    TextCellEditor textCellEditor = (TextCellEditor) editors[0];
    // Names typed into the editor pass through a ReportNameValidator, which is given the tree
    // viewer.
    textCellEditor.setValidator(new ReportNameValidator(tv));
    tv.setCellEditors(editors);
  }

  protected void updateActionEnablement() {

    // Refresh does not depend on the selection and stays enabled.
    refreshAction.setEnabled(true);
    IStructuredSelection selection =
        (IStructuredSelection) tv.getSelection();

    // No selection
    if (selection.size() == 0) {

      // disabled actions
      executeReportAction.setEnabled(false);
      showCmdLineAction.setEnabled(false);
      debugTemplateAction.setEnabled(false);
      showPropertiesAction.setEnabled(false);
      addToFavorite.setEnabled(false);
      duplicateReportAction.setEnabled(false);
      renameReportAction.setEnabled(false);
      newReportAction.setEnabled(false);
      deleteReportAction.setEnabled(false);
    }
    // One selection
    else if (selection.size() == 1) {

      // With one element, the enabled set depends on its type: a Template allows command line,
      // debug, properties and new; a TemplateGroup or repository allows only properties; a
      // ReportInstance allows everything except debug and new; any other element allows nothing.
      Object object = selection.getFirstElement();
      if (object instanceof Template) {

        // enabled actions
        showCmdLineAction.setEnabled(true);
        debugTemplateAction.setEnabled(true);
        showPropertiesAction.setEnabled(true);
        newReportAction.setEnabled(true);

        // disabled actions
        executeReportAction.setEnabled(false);
        addToFavorite.setEnabled(false);
        duplicateReportAction.setEnabled(false);
        renameReportAction.setEnabled(false);
        deleteReportAction.setEnabled(false);
      } else if (object instanceof TemplateGroup) {

        // enabled actions
        showPropertiesAction.setEnabled(true);

        // disabled actions
        executeReportAction.setEnabled(false);
        showCmdLineAction.setEnabled(false);
        debugTemplateAction.setEnabled(false);
        addToFavorite.setEnabled(false);
        duplicateReportAction.setEnabled(false);
        renameReportAction.setEnabled(false);
        newReportAction.setEnabled(false);
        deleteReportAction.setEnabled(false);
      } else if (object instanceof ReportInstance) {

        // enable actions
        executeReportAction.setEnabled(true);
        showCmdLineAction.setEnabled(true);
        showPropertiesAction.setEnabled(true);
        duplicateReportAction.setEnabled(true);
        renameReportAction.setEnabled(true);
        deleteReportAction.setEnabled(true);

        // disable actions
        debugTemplateAction.setEnabled(false);
        newReportAction.setEnabled(false);

        // check favorite status
        ReportInstance inst = (ReportInstance) object;
        boolean contains = favoriteManager.containsReportInstance(inst);
        // For example, an instance that is already a favorite leaves Add to Favorites disabled.
        addToFavorite.setEnabled(!contains);

      } else if (object instanceof ITemplateRepository) {

        // enabled actions
        showPropertiesAction.setEnabled(true);

        // disabled actions
        executeReportAction.setEnabled(false);
        showCmdLineAction.setEnabled(false);
        debugTemplateAction.setEnabled(false);
        addToFavorite.setEnabled(false);
        duplicateReportAction.setEnabled(false);
        renameReportAction.setEnabled(false);
        newReportAction.setEnabled(false);
        deleteReportAction.setEnabled(false);
      } else {

        // disabled actions
        executeReportAction.setEnabled(false);
        showCmdLineAction.setEnabled(false);
        debugTemplateAction.setEnabled(false);
        showPropertiesAction.setEnabled(false);
        addToFavorite.setEnabled(false);
        duplicateReportAction.setEnabled(false);
        renameReportAction.setEnabled(false);
        newReportAction.setEnabled(false);
        deleteReportAction.setEnabled(false);
      }
    }
    // Multi-selection
    else if (selection.size() > 1) {

      // disabled actions
      showCmdLineAction.setEnabled(false);
      // For a multi-selection, only delete, execute and add to favorites can be enabled, and only
      // when every selected element is a ReportInstance: two instances enable all three, while one
      // instance plus a template disables them.
      debugTemplateAction.setEnabled(false);
      showPropertiesAction.setEnabled(false);
      duplicateReportAction.setEnabled(false);
      renameReportAction.setEnabled(false);
      newReportAction.setEnabled(false);

      // enabled/disable based on the objects contained within the selection
      Object[] objects = selection.toArray();
      boolean _enable = true;
      for (int i = 0; i < objects.length; i++) {
        if (!(objects[i] instanceof ReportInstance)) {
          _enable = false;
          break;
        }
      }
      // Unlike the single-selection case, this case does not check whether the selected instances
      // are already favorites.
      if (_enable) {
        deleteReportAction.setEnabled(true);
        executeReportAction.setEnabled(true);
        addToFavorite.setEnabled(true);
      } else {
        deleteReportAction.setEnabled(false);
        executeReportAction.setEnabled(false);
        addToFavorite.setEnabled(false);
      }
    }

  }

}
