package com.lorsaza.apps.framework.newapply;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks a tree from its root, depth first, and maps each node that has a value to that value.
 * While a node is visited, getCurrentPath holds the nodes from the root down to it.
 */
public abstract class TreeToMapAdaptor
{
    private List currentPath = new ArrayList();

    public abstract Object getRoot();

    public abstract List getChildren(Object node);

    /**
     * The value of the node in the map, or null to leave the node out.
     */
    public abstract Object getValueFor(Object node);

    /**
     * A node for which this returns true is left out together with its children.
     */
    protected boolean shouldIgnoreNodeAndChildren(Object node)
    {
        return false;
    }

    public List getCurrentPath()
    {
        return currentPath;
    }

    public Map getMap()
    {
        Map map = new LinkedHashMap();
        currentPath = new ArrayList();
        addNode(getRoot(), map);
        return map;
    }

    private void addNode(Object node, Map map)
    {
        if (node == null || shouldIgnoreNodeAndChildren(node))
        {
            return;
        }
        currentPath.add(node);
        Object value = getValueFor(node);
        if (value != null)
        {
            map.put(node, value);
        }
        List children = getChildren(node);
        if (children != null)
        {
            for (Iterator iter = children.iterator(); iter.hasNext();)
            {
                addNode(iter.next(), map);
            }
        }
        currentPath.remove(currentPath.size() - 1);
    }
}
