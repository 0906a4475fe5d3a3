/*
 * Holds two file paths for report coloring, a colors file and an optional datasets colors
 * semantics file, both null until their setters run.
 */
package com.cisco.p3.apps.reporter.look;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Colors {
    /**
     * @param file Colors file
     */
    public String getFile() { return colorsFile; }
    public void setFile(String file) { colorsFile = file; }
    private String colorsFile = null;

    /**
     * @param file Optional datasets colors semantics definition file.
     */
    public String getDatasetsSemanticsFile() { return colorsDatasetsSemanticsFile; }
    public void setDatasetsSemanticsFile(String file) { colorsDatasetsSemanticsFile = file; }
    private String colorsDatasetsSemanticsFile = null;

    @Override
    public String toString() {
        // Reflection reads every field, so a field added to this class shows up in this output
        // without edits here.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
