/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.util;

/**
 * Registers the application with the library; the stand-in keeps no registry.
 */
public final class IlvProductUtil {

    private IlvProductUtil() {
    }

    public static void registerApplication(String name) {
    }
}
