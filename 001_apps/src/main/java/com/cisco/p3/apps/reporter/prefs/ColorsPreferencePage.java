/*
 * Shows every entity color from the entity color pool in a tree of categories that a text field
 * filters, and lets a double-click pick a new color for one entity. Picks go only into the model
 * until OK. performOk then writes the model back to the pool and persists it. It collects, per
 * category, the assignments whose new color differs from the color already applied, marks them
 * applied, and hands them to ChartUtil so the open charts are recolored. createContents must have
 * run for performOk to have a model.
 */
package com.cisco.p3.apps.reporter.prefs;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.prefs.colors.model.Category;
import com.cisco.p3.apps.reporter.prefs.colors.model.ColorAssignment;
import com.cisco.p3.apps.reporter.prefs.colors.model.ColorAssignmentTreeContentProvider;
import com.cisco.p3.apps.reporter.prefs.colors.model.ColorAssignmentTreeModel;
import com.cisco.p3.apps.reporter.prefs.colors.view.PatternFilter;
import com.cisco.p3.apps.reporter.prefs.colors.view.PresentationLabelProvider;
import com.cisco.p3.apps.reporter.util.ChartUtil;

import java.awt.Color;
import java.util.HashMap;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The colors of the entities, by entity type, as the entity color pool holds them. A double-click
 * on an entity picks its new color; OK stores the changed ones in the pool and recolors the open
 * charts.
 */
public class ColorsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
   public static final String PAGE_ID = "com.cisco.p3.apps.reporter.prefs.ColorsPreferencePage";

   /**
    * Built from the pool in createContents; it stays null until then, and performOk checks for
    * that.
    */
   private ColorAssignmentTreeModel model;

   private TreeViewer tv;

   public ColorsPreferencePage() {
      setDescription("Colors of the entities in the charts (double-click to change)");
      // With only OK and Cancel, changes reach the pool in performOk alone.
      noDefaultAndApplyButton();
   }

   /**
    * Nothing to prepare here, because all page state is made in createContents.
    */
   @Override
   public void init(IWorkbench workbench) {
   }

   @Override
   protected Control createContents(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayout(new GridLayout());
      final Text filterText = new Text(composite, SWT.SINGLE | SWT.BORDER);
      filterText.setMessage("type text to filter entities");
      filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      // Read from the pool each time the contents are built, so the tree starts from the stored
      // colors.
      model = ColorAssignmentTreeModel.createModelFromColorPool();
      tv = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER);
      tv.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
      tv.setContentProvider(new ColorAssignmentTreeContentProvider());
      tv.setLabelProvider(new PresentationLabelProvider(tv, model));
      final PatternFilter filter = new PatternFilter();
      // The filter is added before the input is set, so the first rendering is already filtered
      // (an empty pattern).
      tv.addFilter(filter);
      tv.setInput(model);
      // Opens all categories so entities are visible without clicking.
      tv.expandAll();

      filterText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent e) {
            filter.setPattern(filterText.getText());
            // refresh re-runs the filter with the new pattern, and expandAll then opens the
            // categories again so the matching entities show.
            tv.refresh();
            tv.expandAll();
         }
      });
      tv.addDoubleClickListener(new IDoubleClickListener() {
         public void doubleClick(DoubleClickEvent event) {
            // The tree is SWT.SINGLE, so the first element is the whole selection.
            Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
            // Category rows are ignored; only an entity's assignment has a color to edit.
            if (element instanceof ColorAssignment) {
               ColorAssignment assignment = (ColorAssignment) element;
               ColorDialog dialog = new ColorDialog(getShell());
               // The dialog starts at the pending color, so a second edit before OK continues from
               // the first pick.
               dialog.setRGB(assignment.getNewColor());
               RGB rgb = dialog.open();
               // open returns null on Cancel, which leaves the assignment untouched.
               if (rgb != null) {
                  assignment.setNewColor(rgb);
               }
            }
         }
      });
      return composite;
   }

   @Override
   public boolean performOk() {
      // When the page was never shown there is nothing to save, and returning true still lets the
      // dialog close.
      if (model == null) {
         return true;
      }
      // The pool is updated and persisted first; the loop below only decides which charts need new
      // colors.
      model.saveToColorPool();
      ReporterPlugin.getDefault().getEntityPooledColorManager().persistColors();
      // entity type -> (entity name -> color) of the changed colors
      HashMap colorMap = new HashMap();
      Category[] categories = model.getCategories();
      for (int i = 0; i < categories.length; i++) {
         HashMap changed = new HashMap();
         ColorAssignment[] assignments = categories[i].getAssignments();
         for (int j = 0; j < assignments.length; j++) {
            RGB rgb = assignments[j].getNewColor();
            // Only real changes are sent. For example, applied (0,0,255) and new (255,0,0) maps
            // the entity id to an AWT Color(255,0,0). The new color then becomes the applied one,
            // so a later OK does not send it again.
            if (!rgb.equals(assignments[j].getAppliedColor())) {
               changed.put(assignments[j].getEntityId(), new Color(rgb.red, rgb.green, rgb.blue));
               assignments[j].setAppliedColor(rgb);
            }
         }
         // A category with no changes is left out, so the map holds only categories that have at
         // least one changed entity.
         if (!changed.isEmpty()) {
            colorMap.put(categories[i].getCategoryId(), changed);
         }
      }
      // Called even when the map is empty.
      ChartUtil.refreshAllCharts(colorMap);
      return true;
   }

}
