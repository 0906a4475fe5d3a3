/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * One entry of a legend: a symbol in the colour of its data set, then the data set's name. The data set is found by
 * its name, so the entry keeps its colour when the data sets change places.
 */
public class IlvLegendItem extends JComponent {

    private static final long serialVersionUID = 1L;

    private final IlvChartRenderer renderer;

    private final String label;

    private final int symbolSize;

    private final int spacing;

    private Border textBorder = null;

    IlvLegendItem(IlvChartRenderer renderer, String label, int symbolSize, int spacing) {
        this.renderer = renderer;
        this.label = label;
        this.symbolSize = symbolSize;
        this.spacing = spacing;
    }

    public String getLabel() {
        return label;
    }

    public void setTextBorder(Border textBorder) {
        this.textBorder = textBorder;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        Insets in = getInsets();
        Insets text = textBorder == null ? new Insets(0, 0, 0, 0) : textBorder.getBorderInsets(this);
        return new Dimension(in.left + symbolSize + spacing + text.left + fm.stringWidth(label) + text.right + in.right,
                in.top + Math.max(symbolSize, fm.getHeight() + text.top + text.bottom) + in.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets in = getInsets();
        int h = getHeight() > 0 ? getHeight() : getPreferredSize().height;
        IlvStyle style = renderer.getStyle(label);
        if (style != null) {
            g.setColor(style.getColor());
            g.fillRect(in.left, (h - symbolSize) / 2, symbolSize, symbolSize);
        }
        FontMetrics fm = g.getFontMetrics(getFont());
        int left = textBorder == null ? 0 : textBorder.getBorderInsets(this).left;
        g.setFont(getFont());
        g.setColor(getForeground());
        g.drawString(label, in.left + symbolSize + spacing + left, (h - fm.getHeight()) / 2 + fm.getAscent());
    }
}
