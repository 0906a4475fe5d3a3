/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.util.styling;

public class IlvStylingException extends Exception {

    private static final long serialVersionUID = 1L;

    public IlvStylingException(String message) {
        super(message);
    }
}
