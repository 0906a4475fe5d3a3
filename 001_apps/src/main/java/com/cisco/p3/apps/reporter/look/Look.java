package com.cisco.p3.apps.reporter.look;

import com.cisco.p3.apps.reporter.look.data.DataSpec;
import com.cisco.p3.apps.reporter.look.presentation.ChartLook;
import com.cisco.p3.apps.reporter.look.presentation.HierarchyLook;
import com.cisco.p3.apps.reporter.look.presentation.TableLook;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Top-level look of a report: colour pool, data locations, and the chart, table and hierarchy
 * presentations.
 */
public class Look {

    /**
     * Name of colorpool to use for chart colors
     * @param pool Name of color pool to use.
     */
    public final String getColorpool() { return colorpool; }
    public final void setColorpool(String pool) { colorpool = pool; }
    /**
     * Null when no pool is configured.
     */
    private String colorpool = null;

    /**
     * Data specification defines where in the datagrid to look for data to 
     * use in different parts of the report.
     * @param dataSpec Data types specification
     */
    public final DataSpec getDataSpec() { return dataSpec; }
    public final void setDataSpec(DataSpec dataSpec) { this.dataSpec=dataSpec; }
    private DataSpec dataSpec;

    /**
     * Chart look specification, define the data to include, and how it should
     * be rendered.
     * @param chartLook The definition of the chart(s) look
     */
    public final ChartLook getChartLook() { return chartLook; }
    public final void setChartLook(ChartLook chartLook) { this.chartLook=chartLook; }
    /**
     * The chart and table looks stay null until set. Callers must check them before use.
     */
    private ChartLook chartLook = null;

    /**
     * Table look specification, define the data to include, and how it should
     * be rendered.
     * @param tableLook The definition of the table look
     */
    public final TableLook getTableLook() { return tableLook; }
    public final void setTableLook(TableLook tableLook) { this.tableLook=tableLook; }
    private TableLook tableLook = null;

    /**
     * Hierarchy look specification, define the data to include, and how it should
     * be rendered.
     * @param hierarchyLook The definition of the hierarchy look
     */
    public final HierarchyLook getHierarchyLook() { return hierarchyLook; }
    public final void setHierarchyLook(HierarchyLook hierarchyLook) { this.hierarchyLook=hierarchyLook; }
    /**
     * Unlike the chart and table looks, this one starts as a fresh instance and is non-null unless
     * set to null.
     */
    private HierarchyLook hierarchyLook = new HierarchyLook();

    @Override
    public String toString() {
        // Reflection-based, so all fields are listed, including nested looks.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
