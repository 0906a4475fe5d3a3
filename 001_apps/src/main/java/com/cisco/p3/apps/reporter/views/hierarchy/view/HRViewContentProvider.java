/*
 * Adapts AbstractDataTreeModelNode trees to a JFace tree viewer. getElements takes either a node,
 * whose sons become the top level, or an HRRootWrapper, whose single root becomes the only
 * top-level row. getChildren, getParent and hasChildren then delegate to each node's sons and
 * father. Null input yields null or false, and any other type is logged through ReporterPlugin and
 * answered the same way. The provider holds no state, so dispose and inputChanged have nothing to
 * do.
 */
package com.cisco.p3.apps.reporter.views.hierarchy.view;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.views.hierarchy.data.AbstractDataTreeModelNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provide the model for the hierarchy tree.
 */
public class HRViewContentProvider implements ITreeContentProvider {

    
    public Object[] getChildren(Object parentElement) {
        if (parentElement == null) {
            return null;
        }
         
        if (parentElement instanceof AbstractDataTreeModelNode) {
            // The node's son array is handed back as is, so rows appear in the node's own order.
            return ((AbstractDataTreeModelNode)parentElement).getAllSons();

        } 
            
        ReporterPlugin.logError("HRViewContentProvider:getChildren - unkown obeject type " + 
                    parentElement.getClass().getName(), null);
        
        return null;
    }

    public Object getParent(Object element) {
        if (element == null) {
            return null;
        }
        if (element instanceof AbstractDataTreeModelNode) {
            return ((AbstractDataTreeModelNode)element).getMyFather();

        }
        
        ReporterPlugin.logError("HRViewContentProvider:getParent - unkown obeject type " + 
                    element.getClass().getName(), null);
        
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element == null) {
            return false;
        }
        if (element instanceof AbstractDataTreeModelNode) {
            return ((AbstractDataTreeModelNode)element).hasSons();

        } 
            
        ReporterPlugin.logError("HRViewContentProvider:hasChildren - unkown obeject type " + 
                    element.getClass().getName(), null);
            
        return false;
    }

    public Object[] getElements(Object inputElement) {
        if (inputElement == null) {
            return null;
        }
        if (inputElement instanceof AbstractDataTreeModelNode) {
            return ((AbstractDataTreeModelNode) inputElement).getAllSons();

        } else if (inputElement instanceof HRRootWrapper) {
            // Wrapping the root lets the root itself show as a row; passing the bare root node
            // would show only its sons.
            HRRootWrapper hrw = (HRRootWrapper)inputElement; 
            return new Object[] {hrw.getMyRoot()};   
        } 
            
        ReporterPlugin.logError("HRViewContentProvider:getElements - unkown obeject type " + 
                    inputElement.getClass().getName(), null);
        
        return null;
        
    }

    public void dispose() {
    }

    /**
     * Nothing is cached per input, so switching input needs no cleanup here.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
