/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import ilog.views.chart.event.LegendDockingEvent;
import ilog.views.chart.event.LegendDockingListener;
import ilog.views.chart.event.LegendEvent;
import ilog.views.chart.event.LegendListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The legend of a chart: one item per data set, placed at a position of the chart ("East", "North_West",
 * "South_Top", ...; the part before "_" picks the side).
 */
public class IlvLegend extends JComponent {

    private static final long serialVersionUID = 1L;

    private IlvChart chart = null;

    private String position = "East";

    private boolean floating = false;

    private boolean movable = true;

    private boolean followChartResize = true;

    private boolean antiAliasing = false;

    private boolean antiAliasingText = true;

    private boolean paintingBackground = false;

    private int transparency = 0;

    private int symbolSize = 10;

    private int symbolTextSpacing = 4;

    private final List<LegendListener> legendListeners = new ArrayList<LegendListener>();

    private final List<LegendDockingListener> dockingListeners = new ArrayList<LegendDockingListener>();

    public IlvLegend() {
        setLayout(new GridLayout(0, 1));
        setFont(new Font("SansSerif", Font.PLAIN, 11));
    }

    public IlvChart getChart() {
        return chart;
    }

    public String getPosition() {
        return position;
    }

    /** Called by the chart when it places this legend. */
    void dock(IlvChart newChart, String newPosition) {
        chart = newChart;
        position = newPosition;
        setLayout(new GridLayout(position.startsWith("North") || position.startsWith("South") ? 1 : 0, 1));
        for (LegendDockingListener listener : new ArrayList<LegendDockingListener>(dockingListeners)) {
            listener.dockingChanged(new LegendDockingEvent(this));
        }
    }

    public void addLegendItem(IlvLegendItem item) {
        item.setFont(getFont());
        add(item);
        revalidate();
    }

    public void addLegendListener(LegendListener listener) {
        legendListeners.add(listener);
    }

    public void addLegendDockingListener(LegendDockingListener listener) {
        dockingListeners.add(listener);
    }

    protected void fireLegendEvent(LegendEvent event) {
        for (LegendListener listener : new ArrayList<LegendListener>(legendListeners)) {
            listener.itemClicked(event);
        }
    }

    public Color computeBackgroundColor() {
        if (isBackgroundSet()) {
            return getBackground();
        }
        return chart == null ? null : chart.getBackground();
    }

    public boolean isInteractive() {
        return true;
    }

    public boolean isFloating() {
        return floating;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isFollowChartResize() {
        return followChartResize;
    }

    public void setFollowChartResize(boolean followChartResize) {
        this.followChartResize = followChartResize;
    }

    public boolean isAntiAliasing() {
        return antiAliasing;
    }

    public void setAntiAliasing(boolean antiAliasing) {
        this.antiAliasing = antiAliasing;
    }

    public boolean isAntiAliasingText() {
        return antiAliasingText;
    }

    public void setAntiAliasingText(boolean antiAliasingText) {
        this.antiAliasingText = antiAliasingText;
    }

    public boolean isPaintingBackground() {
        return paintingBackground;
    }

    public void setPaintingBackground(boolean paintingBackground) {
        this.paintingBackground = paintingBackground;
        setOpaque(paintingBackground);
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public int getSymbolSize() {
        return symbolSize;
    }

    public void setSymbolSize(int symbolSize) {
        this.symbolSize = symbolSize;
    }

    public int getSymbolTextSpacing() {
        return symbolTextSpacing;
    }

    public void setSymbolTextSpacing(int symbolTextSpacing) {
        this.symbolTextSpacing = symbolTextSpacing;
    }
}
