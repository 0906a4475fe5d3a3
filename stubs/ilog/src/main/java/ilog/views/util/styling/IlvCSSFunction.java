/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.util.styling;

import ilog.views.util.css.IlvCSSModel;

/**
 * A function that style sheets can call by name (see ilog.views.chart.IlvChart).
 */
public abstract class IlvCSSFunction {

    public abstract String getName();

    /** The characters that separate the arguments. */
    public abstract String getDelimiters();

    public abstract Object call(Object[] args, Class expectedType, IlvCSSModel model, Object node, Object elementName,
            Object pseudoElement);
}
