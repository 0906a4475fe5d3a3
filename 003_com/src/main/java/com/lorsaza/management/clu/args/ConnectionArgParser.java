package com.lorsaza.management.clu.args;

import com.lorsaza.management.clu.operation.HelpOperation;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parser every tool's parser extends: the options all tools share (--help, --verbose) and the
 * rules between options that a tool registers, checked after the parse: options of which only one
 * may be given, and options that need another option.
 */
public class ConnectionArgParser extends CmdLineParser {

    public ConnectionArgParser() {
        addOption(OPTION_HELP);
        addOption(OPTION_VERBOSE);
    }

    /**
     * The usage operation when --help is given, whatever else is.
     */
    public Operation getOperation() {
        Boolean help = (Boolean) getOptionValue(OPTION_HELP);
        if (help != null && help.booleanValue()) {
            return new HelpOperation(myCommandName);
        }
        return null;
    }

    public void parseArgs(String[] args)
            throws IllegalOptionValueException,
                   UnknownOptionException,
                   DuplicateOptionException {
        parse(args);
        if (getOptionValue(OPTION_HELP) != null) {
            return;
        }
        for (Iterator i = myExclusiveGroups.iterator(); i.hasNext();) {
            Option[] group = (Option[]) i.next();
            Option given = null;
            for (int j = 0; j < group.length; j++) {
                if (getOptionValue(group[j]) != null) {
                    if (given != null) {
                        throw new FreeTextOptionException(group[j], "--" + given.longForm() + " and --"
                                + group[j].longForm() + " cannot be given together");
                    }
                    given = group[j];
                }
            }
        }
        for (Iterator i = myNeededOptions.iterator(); i.hasNext();) {
            Option[] pair = (Option[]) i.next();
            if (getOptionValue(pair[0]) != null && getOptionValue(pair[1]) == null) {
                throw new FreeTextOptionException(pair[0], "--" + pair[0].longForm() + " needs --" + pair[1].longForm());
            }
        }
    }

    /**
     * The kind of device the tool is for; 0 when the tool names none.
     */
    public int getDeviceType() {
        return 0;
    }

    public boolean getVerbose() {
        Boolean verbose = (Boolean) getOptionValue(OPTION_VERBOSE);
        return verbose != null && verbose.booleanValue();
    }

    public void setCommandName(String commandName) {
        myCommandName = commandName;
    }

    /**
     * When the option is given, the needed option must be given too.
     */
    protected void needingOption(Option option, Option neededOption) {
        myNeededOptions.add(new Option[] { option, neededOption });
    }

    /**
     * At most one option of the group may be given.
     */
    protected void mutualExclusiveOptionGroup(Option[] group) {
        myExclusiveGroups.add(group);
    }

    /**
     * Adds the operation flags of the tool, of which at most one may be given.
     */
    protected void addOperationOptions(Option[] operationOptions) {
        for (int i = 0; i < operationOptions.length; i++) {
            addOption(operationOptions[i]);
        }
        mutualExclusiveOptionGroup(operationOptions);
    }

    /**
     * The position of the first operation flag given; -1 when none is.
     */
    protected int getOperationIndex(Option[] operationOptions) {
        for (int i = 0; i < operationOptions.length; i++) {
            Boolean oper = (Boolean) getOptionValue(operationOptions[i]);
            if (oper != null && oper.booleanValue()) {
                return i;
            }
        }
        return -1;
    }

    ////////////////////////////////////////////////////////////////////////////
    //              Constants
    ////////////////////////////////////////////////////////////////////////////

    public static final Option OPTION_HELP = new Option.BooleanOption("h", "help");
    public static final Option OPTION_VERBOSE = new Option.BooleanOption("v", "verbose");

    private String myCommandName;
    private List myExclusiveGroups = new ArrayList();
    private List myNeededOptions = new ArrayList();
}
