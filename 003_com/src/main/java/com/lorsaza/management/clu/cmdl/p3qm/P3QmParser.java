/*
 * Builds the p3qm option set: value options, then thirteen mutually exclusive operation flags,
 * with the flags that act on one subscriber needing --subscriber. After parsing, getOperation
 * turns the first given flag's position in OPERATION_OPTIONS into a P3QmOperation, unless --help
 * has already produced the usage operation. The flag order in OPERATION_OPTIONS is therefore the
 * operation code each flag sends.
 */
package com.lorsaza.management.clu.cmdl.p3qm;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.PropertiesOption;

import jargs.gnu.CmdLineParser.Option;

public class P3QmParser extends ConnectionArgParser {

    public P3QmParser() {
        // Value options are registered on their own and are not tied to a flag here, so giving one
        // with an unrelated flag is not refused by the parser.
        addOption(OPTION_STATUS_DETAIL);
        addOption(OPTION_PACKAGE);
        addOption(OPTION_SUBSCRIBER);
        addOption(OPTION_SCE_NAME);
        addOption(OPTION_BUCKET_ID);
        addOption(OPTION_PROFILE_NAME);

        // The position of each flag in this array is its operation code for P3QmOperation.
        addOperationOptions(OPERATION_OPTIONS);
        // Seven flags need --subscriber. show-config, show-connections, show-statistics,
        // reset-statistics and the breach and penalty listings do not; giving two flags at once
        // fails the exclusive-group check first.
        needingOption(OPTION_SHOW_QUOTA, OPTION_SUBSCRIBER);
        needingOption(OPTION_REPLENISH, OPTION_SUBSCRIBER);
        needingOption(OPTION_GET_QUOTA, OPTION_SUBSCRIBER);
        needingOption(OPTION_ENABLE_LOGGING, OPTION_SUBSCRIBER);
        needingOption(OPTION_DISABLE_LOGGING, OPTION_SUBSCRIBER);
        needingOption(OPTION_SET_QUOTA, OPTION_SUBSCRIBER);
        needingOption(OPTION_ADD_QUOTA, OPTION_SUBSCRIBER);
    }

    public com.lorsaza.management.clu.operation.Operation getOperation() {
        // --help wins over any operation flag, since the base class returns the usage operation
        // whenever --help is set.
        com.lorsaza.management.clu.operation.Operation superOper = super.getOperation();
        if (superOper != null) {
            return superOper;
        }
        int i = getOperationIndex(OPERATION_OPTIONS);
        // The position is the operation code: --replenish is at position 4 and yields new
        // P3QmOperation(4, this). With no flag the result is null, which run reports as a missing
        // operation.
        return (i < 0 ? null : new P3QmOperation(i, this));
    }

    ////////////////////////////////////////////////////////////////////////////
    //              Constants
    ////////////////////////////////////////////////////////////////////////////

    public static final Option OPTION_STATUS_DETAIL = new Option.BooleanOption(null, "detail");
    public static final Option OPTION_PACKAGE = new Option.IntegerOption(null, "package");
    public static final Option OPTION_SUBSCRIBER = new Option.StringOption(null, "subscriber");
    public static final Option OPTION_SCE_NAME = new Option.StringOption(null, "sce");
    /**
     * The only option here with a short form; its value is a Properties of id=value pairs, as in
     * -b 1=100,2=200.
     */
    public static final Option OPTION_BUCKET_ID = new PropertiesOption("b", "bucket");
    public static final Option OPTION_PROFILE_NAME = new Option.StringOption(null, "profile");

    public static final Option OPTION_SHOW_CONFIG = new Option.BooleanOption(null, "show-config");
    public static final Option OPTION_SHOW_QUOTA = new Option.BooleanOption(null, "show-quota");
    public static final Option OPTION_SHOW_CONNECTIONS = new Option.BooleanOption(null, "show-connections");
    public static final Option OPTION_SHOW_STAT = new Option.BooleanOption(null, "show-statistics");
    public static final Option OPTION_REPLENISH = new Option.BooleanOption(null, "replenish");
    public static final Option OPTION_GET_QUOTA = new Option.BooleanOption(null, "get-quota");
    public static final Option OPTION_ENABLE_LOGGING = new Option.BooleanOption(null, "enable-logging");
    public static final Option OPTION_DISABLE_LOGGING = new Option.BooleanOption(null, "disable-logging");
    public static final Option OPTION_RESET_STAT = new Option.BooleanOption(null, "reset-statistics");
    public static final Option OPTION_SET_QUOTA = new Option.BooleanOption(null, "set-quota");
    public static final Option OPTION_ADD_QUOTA = new Option.BooleanOption(null, "add-quota");
    public static final Option OPTION_SHOW_BREACH_SUBS = new Option.BooleanOption(null, "show-breach-subscribers");
    public static final Option OPTION_SHOW_PENALTY_SUBS = new Option.BooleanOption(null, "show-penalty-subscribers");

    /**
     * Reordering entries here changes which operation each flag runs, because position is the
     * code.
     */
    private static final Option[] OPERATION_OPTIONS = { OPTION_SHOW_CONFIG, OPTION_SHOW_QUOTA, OPTION_SHOW_CONNECTIONS,
            OPTION_SHOW_STAT, OPTION_REPLENISH, OPTION_GET_QUOTA, OPTION_ENABLE_LOGGING, OPTION_DISABLE_LOGGING,
            OPTION_RESET_STAT, OPTION_SET_QUOTA, OPTION_ADD_QUOTA, OPTION_SHOW_BREACH_SUBS, OPTION_SHOW_PENALTY_SUBS };
}
