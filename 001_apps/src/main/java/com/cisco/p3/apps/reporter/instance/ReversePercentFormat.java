package com.cisco.p3.apps.reporter.instance;

import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * DecimalFormat that formats 100 minus the value, giving "percentage used"
 * instead of "percentage left".
 */
public class ReversePercentFormat extends DecimalFormat {

    @Override
    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
        // For example, 30 left formats as 70; only the double overload reverses.
        return super.format(100 - number, result, fieldPosition);
    }
}
