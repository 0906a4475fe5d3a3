/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.print;

import ilog.views.chart.IlvChart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * A chart as one printed page: the chart is drawn in the page's printable area.
 */
public class IlvChartPrintableDocument implements Printable {

    private final String name;

    private final IlvChart chart;

    private final PageFormat pageFormat;

    private Color background = Color.WHITE;

    public IlvChartPrintableDocument(String name, IlvChart chart, PageFormat pageFormat) {
        this.name = name;
        this.chart = chart;
        this.pageFormat = pageFormat;
    }

    /** The stand-in always fits the chart to the page, whatever the mode. */
    public void setResizeMode(int mode) {
    }

    /** The stand-in always puts the chart at the top left of the page. */
    public void setScalingAlignment(int alignment) {
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    String getName() {
        return name;
    }

    PageFormat getPageFormat() {
        return pageFormat;
    }

    public int print(Graphics g, PageFormat format, int page) {
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        int w = (int) format.getImageableWidth();
        int h = (int) format.getImageableHeight();
        ((Graphics2D) g).translate(format.getImageableX(), format.getImageableY());
        g.drawImage(chart.toImage(w, h, background), 0, 0, null);
        return PAGE_EXISTS;
    }
}
