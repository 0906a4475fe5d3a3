/*
 * Copies display settings from one chart legend to another: font, transparency, anti-aliasing,
 * floating, moving and resize behaviour, symbol size and spacing, background, border and opacity.
 * Nothing happens if either legend is null.
 */
package com.cisco.p3.apps.reporter.views.report.chart;

import ilog.views.chart.IlvLegend;

public class EnhancedLegendUtils {
	
	public static void copyLegendData(IlvLegend from, IlvLegend too) {
		if (from == null || too == null) {
			return;
		}
		
		too.setFont(from.getFont());
		too.setTransparency(from.getTransparency());
		too.setAntiAliasing(from.isAntiAliasing());
		too.setAntiAliasingText(from.isAntiAliasingText());
		too.setFloating(from.isFloating());
		too.setMovable(from.isMovable());
		too.setFollowChartResize(from.isFollowChartResize());
		too.setSymbolSize(from.getSymbolSize());
		too.setPaintingBackground(from.isPaintingBackground());
		too.setSymbolTextSpacing(from.getSymbolTextSpacing());
		too.setBackground(from.getBackground());
		too.setPaintingBackground(from.isPaintingBackground());
		too.setBorder(from.getBorder());
		too.setOpaque(from.isOpaque());
	}
}
