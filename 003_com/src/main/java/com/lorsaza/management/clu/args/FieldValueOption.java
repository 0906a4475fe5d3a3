/*
 * Splits the option's argument on commas and each piece at its first '='. Names and values go into
 * two parallel lists, so entry i of nameList pairs with entry i of valueList.
 */
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An option whose value is a list of field names with their values: "name1=value1,name2=value2".
 * The value is a FieldNameValue.
 */
public class FieldValueOption extends CmdLineParser.Option {

    public static class FieldNameValue {
        public List nameList = new ArrayList();
        public List valueList = new ArrayList();
    }

    public FieldValueOption(String shortForm, String longForm) {
        super(shortForm, longForm, true);
    }

    protected Object parseValue(String arg) throws CmdLineParser.IllegalOptionValueException {
        FieldNameValue fields = new FieldNameValue();
        // StringTokenizer skips empty pieces, so "a=1,,b=2" gives two fields.
        StringTokenizer tokenizer = new StringTokenizer(arg, ",");
        while (tokenizer.hasMoreTokens()) {
            String field = tokenizer.nextToken();
            int eq = field.indexOf('=');
            // eq is -1 for a piece with no '=' and 0 for one starting with '=', so both are
            // refused, while "a=" passes with an empty value.
            if (eq <= 0) {
                throw new FreeTextOptionException(this, "Not a valid field '" + field + "' (use : --"
                        + longForm() + " name=value,...)");
            }
            fields.nameList.add(field.substring(0, eq).trim());
            // Only the first '=' splits, so "x=a=b" gives name x and value "a=b".
            fields.valueList.add(field.substring(eq + 1).trim());
        }
        return fields;
    }
}
