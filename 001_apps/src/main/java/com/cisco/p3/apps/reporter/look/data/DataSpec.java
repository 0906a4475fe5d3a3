/*
 * Holds three LocatableProperty settings, for names, x values and labels, each saying where that
 * part of a data set is read from. The class only stores them and prints every field through a
 * reflection-based multi-line toString.
 */
package com.cisco.p3.apps.reporter.look.data;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * What to use for sets
 *
 */
public class DataSpec {
    /**
     * The fields have package access, so code in this package can use them without the accessors,
     * and each stays null until set.
     */
    LocatableProperty names;
    LocatableProperty xVals;
    LocatableProperty labels;

    public LocatableProperty getLabels() {
        return labels;
    }
    public void setLabels(LocatableProperty labels) {
        this.labels = labels;
    }
    public LocatableProperty getNames() {
        return names;
    }
    public void setNames(LocatableProperty names) {
        this.names = names;
    }

    public LocatableProperty getXVals() {
        return xVals;
    }

    public void setXVals(LocatableProperty vals) {
        xVals = vals;
    }

    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
