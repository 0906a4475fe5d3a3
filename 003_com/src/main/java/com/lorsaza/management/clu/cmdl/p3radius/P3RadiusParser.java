/*
 * Defines the p3radius options: seven mutually exclusive operation flags, and the value options
 * that the test flags depend on. getOperation looks up the chosen flag's position in
 * OPERATION_CODES, so P3RadiusOperation receives its named constants rather than array positions.
 * The two arrays must therefore stay the same length and in matching order.
 */
package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.FieldValueOption;
import com.lorsaza.management.clu.args.FileOption;

import jargs.gnu.CmdLineParser.Option;

public class P3RadiusParser extends ConnectionArgParser {

    public P3RadiusParser() {
        addOption(OPTION_FIELDS);
        addOption(OPTION_REG_EXP);
        addOption(OPTION_SECTION);
        addOption(OPTION_INPUT);
        addOption(OPTION_SOURCE_FILE);
        addOption(OPTION_PERFORMANCE);
        // --performance and --engine are not required by any flag, so the parser accepts them with
        // or without one.
        addOption(OPTION_ENGINE);

        addOperationOptions(OPERATION_OPTIONS);
        // --test-manipulation needs three options. They are checked in registration order, so when
        // several are missing the message names only the first one.
        needingOption(OPTION_MANIPULATION, OPTION_FIELDS);
        needingOption(OPTION_MANIPULATION, OPTION_SECTION);
        needingOption(OPTION_MANIPULATION, OPTION_SOURCE_FILE);
        // All three pattern tests need --reg-exp; reduction and matching also need --input.
        needingOption(OPTION_TEST_REG_EXP, OPTION_REG_EXP);
        needingOption(OPTION_REDUCTION, OPTION_REG_EXP);
        needingOption(OPTION_REDUCTION, OPTION_INPUT);
        needingOption(OPTION_MATCHING, OPTION_REG_EXP);
        needingOption(OPTION_MATCHING, OPTION_INPUT);
    }

    public com.lorsaza.management.clu.operation.Operation getOperation() {
        com.lorsaza.management.clu.operation.Operation superOper = super.getOperation();
        if (superOper != null) {
            return superOper;
        }
        // Each flag maps to the P3RadiusOperation code at the same position.
        int i = getOperationIndex(OPERATION_OPTIONS);
        // For --test-reg-exp, at position 4, the code is OPERATION_CODES[4], which is
        // P3RadiusOperation.OPERATION_REG_EXP.
        return (i < 0 ? null : new P3RadiusOperation(OPERATION_CODES[i], this));
    }

    ////////////////////////////////////////////////////////////////////////////
    //              Constants
    ////////////////////////////////////////////////////////////////////////////

    public static final Option OPTION_FIELDS = new FieldValueOption(null, "fields");
    public static final Option OPTION_REG_EXP = new Option.StringOption(null, "reg-exp");
    public static final Option OPTION_SECTION = new Option.StringOption(null, "section");
    public static final Option OPTION_INPUT = new Option.StringOption(null, "input");
    /**
     * Arrives as a File; FileOption refuses an empty name during parsing.
     */
    public static final Option OPTION_SOURCE_FILE = new FileOption(null, "source-file");
    public static final Option OPTION_PERFORMANCE = new Option.BooleanOption(null, "performance");
    public static final Option OPTION_ENGINE = new Option.StringOption(null, "engine");

    public static final Option OPTION_SHOW = new Option.BooleanOption(null, "show");
    public static final Option OPTION_SHOW_STAT = new Option.BooleanOption(null, "show-statistics");
    public static final Option OPTION_RESET_STAT = new Option.BooleanOption(null, "reset-statistics");
    public static final Option OPTION_MANIPULATION = new Option.BooleanOption(null, "test-manipulation");
    public static final Option OPTION_TEST_REG_EXP = new Option.BooleanOption(null, "test-reg-exp");
    public static final Option OPTION_REDUCTION = new Option.BooleanOption(null, "test-reduction");
    public static final Option OPTION_MATCHING = new Option.BooleanOption(null, "test-matching");

    private static final Option[] OPERATION_OPTIONS = { OPTION_SHOW, OPTION_SHOW_STAT, OPTION_RESET_STAT,
            OPTION_MANIPULATION, OPTION_TEST_REG_EXP, OPTION_REDUCTION, OPTION_MATCHING };
    /**
     * Entry i is the code for OPERATION_OPTIONS[i]; if this array were shorter, the trailing flags
     * would throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] OPERATION_CODES = { P3RadiusOperation.OPERATION_SHOW, P3RadiusOperation.OPERATION_SHOW_STAT,
            P3RadiusOperation.OPERATION_RESET_STATS, P3RadiusOperation.OPERATION_MANIPULATION,
            P3RadiusOperation.OPERATION_REG_EXP, P3RadiusOperation.OPERATION_REDUCTION,
            P3RadiusOperation.OPERATION_MATCHING };
}
