/*
 * Defines the p3subsdb options: eleven mutually exclusive operation flags over the subscriber
 * database, and the value options they read, including the --dynamic flag shared with the VPN
 * options. getOperation passes the first given flag's position as the operation code to
 * SubsDbMngOperation, after the base class has had the chance to return the help operation. --help
 * skips the exclusive-group and needed-option checks entirely.
 */
package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.FileOption;
import com.lorsaza.management.clu.cmdl.p3vpn.VpnsParser;

import jargs.gnu.CmdLineParser.Option;

public class SubsDbMngParser extends ConnectionArgParser {

    public SubsDbMngParser() {
        addOption(OPTION_DEST_FILE);
        addOption(OPTION_SOURCE_FILE);
        addOption(OPTION_DOMAIN);
        addOption(OPTION_PREFIX);
        addOption(OPTION_PROPERTY);
        addOption(OPTION_ADDITIVE_MAPPING);
        addOption(OPTION_MAPPING_TYPE);
        // The option object is taken from VpnsParser, so --dynamic is spelled and parsed the same
        // way in both places.
        addOption(VpnsParser.OPTION_DYNAMIC);

        // The position of each flag in this array is its operation code for SubsDbMngOperation.
        addOperationOptions(OPERATION_OPTIONS);
        // Domain-scoped flags need --domain. --import and --remove need --source-file, and
        // --export needs --dest-file.
        needingOption(OPTION_CLEAR_DOMAIN, OPTION_DOMAIN);
        needingOption(OPTION_SHOW_DOMAIN, OPTION_DOMAIN);
        needingOption(OPTION_IMPORT, OPTION_SOURCE_FILE);
        needingOption(OPTION_EXPORT, OPTION_DEST_FILE);
        needingOption(OPTION_REMOVE, OPTION_SOURCE_FILE);
        // --prefix, --additive-mapping, --mapping-type and --dynamic are not required by any flag
        // and are accepted without one.
        needingOption(OPTION_REMOVE_TUNABLE, OPTION_PROPERTY);
    }

    public com.lorsaza.management.clu.operation.Operation getOperation() {
        com.lorsaza.management.clu.operation.Operation superOper = super.getOperation();
        if (superOper != null) {
            return superOper;
        }
        int i = getOperationIndex(OPERATION_OPTIONS);
        // For example, --export is at position 6 and yields new SubsDbMngOperation(6, this).
        return (i < 0 ? null : new SubsDbMngOperation(i, this));
    }

    ////////////////////////////////////////////////////////////////////////////
    //              Constants
    ////////////////////////////////////////////////////////////////////////////

    public static final Option OPTION_DEST_FILE = new FileOption(null, "dest-file");
    /**
     * Has the same long name as the p3radius source-file option but is a separate object,
     * registered only on this parser.
     */
    public static final Option OPTION_SOURCE_FILE = new FileOption(null, "source-file");
    public static final Option OPTION_DOMAIN = new Option.StringOption(null, "domain");
    public static final Option OPTION_PREFIX = new Option.StringOption(null, "prefix");
    public static final Option OPTION_PROPERTY = new Option.StringOption(null, "property");
    public static final Option OPTION_ADDITIVE_MAPPING = new Option.BooleanOption(null, "additive-mapping");
    public static final Option OPTION_MAPPING_TYPE = new Option.StringOption(null, "mapping-type");

    public static final Option OPTION_CLEAR_ALL = new Option.BooleanOption(null, "clear-all");
    public static final Option OPTION_CLEAR_DOMAIN = new Option.BooleanOption(null, "clear-domain");
    public static final Option OPTION_SHOW_SIZE = new Option.BooleanOption(null, "show-size");
    public static final Option OPTION_SHOW_ALL = new Option.BooleanOption(null, "show-all");
    public static final Option OPTION_SHOW_DOMAIN = new Option.BooleanOption(null, "show-domain");
    public static final Option OPTION_IMPORT = new Option.BooleanOption(null, "import");
    public static final Option OPTION_EXPORT = new Option.BooleanOption(null, "export");
    public static final Option OPTION_CLEAR_ALL_STATES = new Option.BooleanOption(null, "clear-all-states");
    public static final Option OPTION_REMOVE = new Option.BooleanOption(null, "remove");
    public static final Option OPTION_REMOVE_TUNABLE = new Option.BooleanOption(null, "remove-tunable");
    public static final Option OPTION_REMOVE_ALL_IP = new Option.BooleanOption(null, "remove-all-mappings");

    /**
     * Position is the operation code, so --clear-all is 0 and --remove-all-mappings is 10;
     * reordering changes which operation each flag runs.
     */
    private static final Option[] OPERATION_OPTIONS = { OPTION_CLEAR_ALL, OPTION_CLEAR_DOMAIN, OPTION_SHOW_SIZE,
            OPTION_SHOW_ALL, OPTION_SHOW_DOMAIN, OPTION_IMPORT, OPTION_EXPORT, OPTION_CLEAR_ALL_STATES,
            OPTION_REMOVE, OPTION_REMOVE_TUNABLE, OPTION_REMOVE_ALL_IP };
}
