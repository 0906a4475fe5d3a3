/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes data sets as XML: a chartData element with one dataSet element per set and one point per value.
 */
public class IlvXMLDataWriter {

    public void write(OutputStream out, IlvDataSet[] sets) throws IOException {
        PrintWriter w = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        w.println("<chartData>");
        for (IlvDataSet set : sets) {
            w.println("  <dataSet name=\"" + escape(set.getName()) + "\">");
            for (int i = 0; i < set.getDataCount(); i++) {
                String label = set.getDataLabel(i);
                w.println("    <point x=\"" + set.getXData(i) + "\" y=\"" + set.getYData(i) + "\""
                        + (label == null ? "" : " label=\"" + escape(label) + "\"") + "/>");
            }
            w.println("  </dataSet>");
        }
        w.println("</chartData>");
        w.flush();
        if (w.checkError()) {
            throw new IOException("could not write the chart data");
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
