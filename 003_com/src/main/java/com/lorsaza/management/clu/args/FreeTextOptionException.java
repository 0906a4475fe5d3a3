package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

/**
 * A refused option value, told in the parser's own words.
 */
public class FreeTextOptionException extends CmdLineParser.IllegalOptionValueException {

    private String myText;

    public FreeTextOptionException(CmdLineParser.Option option, String text) {
        super(option, text);
        myText = text;
    }

    public String getMessage() {
        return myText;
    }
}
