package com.cisco.p3.apps.reporter.views.hierarchy.data;

import static com.cisco.p3.apps.reporter.views.report.chart.CRSDataSourceTest.names;
import static com.cisco.p3.apps.reporter.views.report.chart.DataSetUtilsTest.set;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cisco.p3.apps.reporter.views.hierarchy.view.ServicesTree;

import ilog.views.chart.data.IlvDataSet;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The hierarchy view's trees of data sets: services under their parent services, or by popularity in groups.
 */
public class DataTreeModelFactoryTest {

    @Test
    public void servicesTreeGroupsSubServicesUnderTheirParent() {
        // the static script's valuesini map for one policy SCE: 17 = services with parents and order, 11 = counters
        HashMap<String, Integer> services = new HashMap<String, Integer>();
        services.put("Web_!_null", 1);
        services.put("HTTP_!_Web", 2);
        services.put("P2P_!_null", 3);
        HashMap<Object, Object> sce = new HashMap<Object, Object>();
        sce.put(17, services);
        sce.put(11, new HashMap<String, Integer>());
        HashMap<String, Object> valuesini = new HashMap<String, Object>();
        valuesini.put("10.1.1.1", sce);
        ServicesTree.getTree().init(valuesini);

        IlvDataSet[] sets = { set("P2P", 5, 5), set("HTTP", 2, 4), set("Web", 1, 1) };
        AbstractDataTreeModelNode root = DataTreeModelFactory.generateServicesTree(sets, "10.1.1.1", 1);
        assertEquals("Services", root.getName());
        assertArrayEquals(new String[] { "Web", "P2P" }, names(root.getData()));
        // grouped at level 1: Web stands for itself and HTTP, summed point by point
        IlvDataSet web = root.getData()[0];
        assertEquals(3, web.getYData(0));
        assertEquals(5, web.getYData(1));

        root.getAllSons()[0].setGrouped(false);
        assertArrayEquals(new String[] { "Web", "HTTP", "P2P" }, names(root.getData()));
        root.getAllSons()[1].setChecked(false);
        assertArrayEquals(new String[] { "Web", "HTTP" }, names(root.getData()));
    }

    @Test
    public void orderTreeNestsTheLessPopularInOtherGroups() {
        IlvDataSet[] sets = { set("s4", 2, 2), set("s1", 9, 9), set("s5", 1, 1), set("s3", 3, 3), set("s2", 5, 5) };
        AbstractDataTreeModelNode root = DataTreeModelFactory.generateOrderTree(sets, 2, 1);
        assertEquals("All", root.getName());
        // groups of two: s1 s2, then "Other 3...5" with s3 s4 and the grouped "Other 5...5"
        assertArrayEquals(new String[] { "s1", "s2", "Other 3...5" }, names(sonsOf(root)));
        assertArrayEquals(new String[] { "s1", "s2", "s3", "s4", "Other 5...5" }, names(root.getData()));
        IlvDataSet other = root.getAllSons()[2].getData()[2];
        assertEquals(1, other.getYData(0));
    }

    private static IlvDataSet[] sonsOf(AbstractDataTreeModelNode node) {
        AbstractDataTreeModelNode[] sons = node.getAllSons();
        IlvDataSet[] out = new IlvDataSet[sons.length];
        for (int i = 0; i < sons.length; i++) {
            out[i] = ((DataSetTreeNode) sons[i]).getMyDataSet();
        }
        return out;
    }
}
