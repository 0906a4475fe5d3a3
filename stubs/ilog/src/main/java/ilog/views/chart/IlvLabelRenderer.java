/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws a text label in a box.
 */
public class IlvLabelRenderer {

    public void paintLabel(Graphics g, String text, int x, int y) {
        int w = g.getFontMetrics().stringWidth(text) + 6;
        int h = g.getFontMetrics().getHeight();
        g.setColor(new Color(255, 255, 225));
        g.fillRect(x, y, w, h);
        g.setColor(Color.BLACK);
        g.drawRect(x, y, w, h);
        g.drawString(text, x + 3, y + g.getFontMetrics().getAscent());
    }
}
