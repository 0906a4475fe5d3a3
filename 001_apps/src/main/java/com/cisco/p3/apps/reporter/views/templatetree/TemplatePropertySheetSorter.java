package com.cisco.p3.apps.reporter.views.templatetree;

import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.param.ParamGroup;
import com.cisco.p3.apps.reporter.templates.param.Parameter;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetSorter;

/**
 * Sorts property entries by the order the script writer put the parameters.  This uses
 * the "sort ID" property of the Parameter and ParamGroup classes to do the sort.
 */
public class TemplatePropertySheetSorter extends PropertySheetSorter {
    /**
     * Only one of these is set, depending on the constructor; getSelection() uses the fixed
     * instance first and the selection provider otherwise.
     */
    private ISelectionProvider selectionProvider;
    private ReportInstance reportInstance;

    public TemplatePropertySheetSorter(ISelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }
    /**
     * When arbitrary non-selection object can be used.
     */
    public TemplatePropertySheetSorter(ReportInstance selectedReportInstance) {
        this.reportInstance = selectedReportInstance;
    }

    @Override
    public int compare(IPropertySheetEntry one, IPropertySheetEntry two) {
        String caption1 = one.getDisplayName();
        String caption2 = two.getDisplayName();
        
        int id1 = -1;
        int id2 = -1;

        try {
            Object selectedObject = getSelection();
            if(selectedObject instanceof ReportInstance == false)
                return super.compare(one, two);    // fall back to the normal way

            ReportInstance ri = (ReportInstance) selectedObject;
            Template template = ri.getTemplate();

            for (Parameter param : (Collection<Parameter>) template.getAllParameters().values()) {
                // Because of the else-if, two entries with the same name only set id1, so they use
                // the default order. If several parameters share a description, the last one wins.
                if (param.getDescription().equals(caption1)) 
                    id1 = param.getId();
                else if (param.getDescription().equals(caption2)) 
                    id2 = param.getId();
            }

            /*
             * one or both captions were not found, just use the super class version.
             */
            if(id1 == -1 || id2 == -1)
                return super.compare(one, two);

        }
        catch(Exception e) {
            // something went amok, let default version take over.
            return super.compare(one, two);
        }
        // A negative result sorts the first entry earlier. For example, ids 3 and 7 give -4.
        return id1 - id2;
    }

    @Override
    public int compareCategories(String one, String two) {
        int id1 = -1, id2 = -1;

        try {
            Object selectedObject = getSelection();
            if(selectedObject instanceof ReportInstance == false)
                return super.compareCategories(one, two);    // fall back to the normal way

            ReportInstance ri = (ReportInstance) selectedObject;
            Template template = ri.getTemplate();

            ArrayList<ParamGroup> groups = template.getParamGroups();

            for (Object o : groups) {
                ParamGroup pg = (ParamGroup) o;
                if(pg.getCaption().equals(one))
                    id1 = pg.getId();
                else if(pg.getCaption().equals(two))
                    id2 = pg.getId();
            }

            /*
             * one or both captions were not found, just use the super class version.
             */
            if(id1 == -1 || id2 == -1)
                return super.compareCategories(one, two);
        }
        catch(Exception e) {
            // something went amok, let default version take over.
            return super.compareCategories(one, two);
        }
        return id1 - id2;
    }
    
    /**
     * Returns null when the provider's selection is empty. null fails the instanceof checks above,
     * so both comparisons use the default order.
     */
    private Object getSelection() {
    	if(reportInstance != null) {
    		return reportInstance;
    	}
    	IStructuredSelection reportSelection = (IStructuredSelection)selectionProvider.getSelection();
        return reportSelection.getFirstElement();
    }
}
