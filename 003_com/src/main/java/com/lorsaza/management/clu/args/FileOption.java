package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.io.File;

/**
 * An option whose value is a file name; the value is the File.
 */
public class FileOption extends CmdLineParser.Option {

    public FileOption(String shortForm, String longForm) {
        super(shortForm, longForm, true);
    }

    protected Object parseValue(String arg) throws CmdLineParser.IllegalOptionValueException {
        if (arg.length() == 0) {
            throw new CmdLineParser.IllegalOptionValueException(this, arg);
        }
        return new File(arg);
    }
}
