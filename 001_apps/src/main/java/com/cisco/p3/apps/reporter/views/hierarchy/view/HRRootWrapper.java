package com.cisco.p3.apps.reporter.views.hierarchy.view;

import com.cisco.p3.apps.reporter.views.hierarchy.data.AbstractDataTreeModelNode;

/**
 * Wrapper on Node.
 */
public class HRRootWrapper {
    
    /** Root Node */
    private AbstractDataTreeModelNode myRoot = null;
    
    
    /**
     * Constructor.
     * @param root the root node.
     */
    public HRRootWrapper(AbstractDataTreeModelNode root) {
        // Given as tree input so the content provider shows this root itself as the only top
        // element.
        myRoot = root;
    }
    

    /**
     * @return the root
     */
    public final AbstractDataTreeModelNode getMyRoot() {
        return myRoot;
    }
}
