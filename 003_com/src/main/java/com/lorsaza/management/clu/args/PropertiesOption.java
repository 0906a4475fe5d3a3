/*
 * Parses comma-separated id=value pairs into Properties. Each key is checked as an int and each
 * value as a long, but both are stored as their trimmed strings.
 */
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * An option whose value is a list of numbered values: "id1=value1,id2=value2", both whole
 * numbers. The value is the Properties of the pairs.
 */
public class PropertiesOption extends CmdLineParser.Option {

    public PropertiesOption(String shortForm, String longForm) {
        super(shortForm, longForm, true);
    }

    protected Object parseValue(String arg) throws CmdLineParser.IllegalOptionValueException {
        Properties properties = new Properties();
        StringTokenizer tokenizer = new StringTokenizer(arg, ",");
        while (tokenizer.hasMoreTokens()) {
            String pair = tokenizer.nextToken();
            int eq = pair.indexOf('=');
            // Every bad pair ends as a RuntimeException inside this try and becomes one message.
            // With no '=', eq is -1 and substring throws; a non-numeric or empty key or value
            // throws NumberFormatException.
            try {
                String key = pair.substring(0, eq).trim();
                String value = pair.substring(eq + 1).trim();
                Integer.parseInt(key);
                Long.parseLong(value);
                // A repeated id keeps its last value: "1=5,1=7" stores 1 as "7".
                properties.setProperty(key, value);
            } catch (RuntimeException e) {
                throw new FreeTextOptionException(this, "Not a valid value '" + pair + "' (use : -"
                        + shortForm() + "/--" + longForm() + " id=value,...)");
            }
        }
        return properties;
    }
}
