/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Switches anti-aliasing on a graphics; each start returns true when it was already on (nothing to stop).
 */
public final class IlvGraphicUtil {

    private IlvGraphicUtil() {
    }

    public static boolean startAntiAliasing(Graphics2D g) {
        boolean on = RenderingHints.VALUE_ANTIALIAS_ON.equals(g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return on;
    }

    public static void stopAntiAliasing(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    public static boolean startTextAntiAliasing(Graphics2D g) {
        boolean on = RenderingHints.VALUE_TEXT_ANTIALIAS_ON.equals(g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return on;
    }

    public static void stopTextAntiAliasing(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
}
