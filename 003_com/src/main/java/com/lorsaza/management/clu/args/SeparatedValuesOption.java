package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * An option whose value is a list, written with a separator: "a,b,c". The value is an ArrayList of
 * the items.
 */
public class SeparatedValuesOption extends CmdLineParser.Option {

    private String mySeparator;

    public SeparatedValuesOption(String shortForm, String longForm, char separator) {
        super(shortForm, longForm, true);
        mySeparator = String.valueOf(separator);
    }

    protected Object parseValue(String arg) throws CmdLineParser.IllegalOptionValueException {
        ArrayList values = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(arg, mySeparator);
        while (tokenizer.hasMoreTokens()) {
            String value = tokenizer.nextToken().trim();
            if (value.length() > 0) {
                values.add(value);
            }
        }
        if (values.isEmpty()) {
            throw new CmdLineParser.IllegalOptionValueException(this, arg);
        }
        return values;
    }
}
