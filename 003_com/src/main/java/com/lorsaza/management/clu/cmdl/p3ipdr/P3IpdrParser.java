/*
 * Turns the P3IPDR command line into an operation. The constructor registers the qos and device
 * options and eight operation flags with the ConnectionArgParser base. It gathers those flags into
 * one group passed to mutualExclusiveOptionGroup, and ties set to qos. After parseArgs has filled
 * in the option values, getOperation returns the base class's operation if there is one, and
 * otherwise a P3IpdrOperation coded by the first flag that is set. parseArgs also rejects qos
 * values outside 1 to 3. getDeviceType falls back to 1001.
 */
package com.lorsaza.management.clu.cmdl.p3ipdr;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.FreeTextOptionException;
import com.lorsaza.management.clu.args.SeparatedValuesOption;

import jargs.gnu.CmdLineParser.DuplicateOptionException;
import jargs.gnu.CmdLineParser.IllegalOptionValueException;
import jargs.gnu.CmdLineParser.Option;
import jargs.gnu.CmdLineParser.UnknownOptionException;

import java.util.ArrayList;
import java.util.List;

public class P3IpdrParser extends ConnectionArgParser {

    public P3IpdrParser() {
        // Holds only the operation flags; qos and device are registered but kept out of the group,
        // so they can appear alongside any operation.
        List p3ipdrOperationOptionList = new ArrayList(13);
        addOption(OPTION_QOS);
        addOption(OPTION_DEVICE);
        addOption(OPTION_SHOW);
        p3ipdrOperationOptionList.add(OPTION_SHOW);

        addOption(OPTION_SHOW_STAT);
        p3ipdrOperationOptionList.add(OPTION_SHOW_STAT);

        addOption(OPTION_SHOW_EXPORT);
        p3ipdrOperationOptionList.add(OPTION_SHOW_EXPORT);

        addOption(OPTION_RESET_STAT);
        p3ipdrOperationOptionList.add(OPTION_RESET_STAT);

        addOption(OPTION_RESET_SNMP_QUEUE);
        p3ipdrOperationOptionList.add(OPTION_RESET_SNMP_QUEUE);

        addOption(OPTION_SHOW_QUEUE_STATISTICS);
        p3ipdrOperationOptionList.add(OPTION_SHOW_QUEUE_STATISTICS);

        addOption(OPTION_RESET_QUEUE_STATISTICS);
        p3ipdrOperationOptionList.add(OPTION_RESET_QUEUE_STATISTICS);

        addOption(OPTION_SET);
        p3ipdrOperationOptionList.add(OPTION_SET);
        // Registers qos as an option that set depends on, through needingOption.
        needingOption(OPTION_SET, OPTION_QOS);

        // Keeps the flag array in a field and hands it to mutualExclusiveOptionGroup as a single
        // group.
        p3ipdrOperationOptionGroup = (Option[]) p3ipdrOperationOptionList.toArray(new Option[0]);
        mutualExclusiveOptionGroup(p3ipdrOperationOptionGroup);
    }

    public com.lorsaza.management.clu.operation.Operation getOperation() {
        // Any operation the base parser resolves takes precedence; the P3IPDR flags are checked
        // only when it returns null.
        com.lorsaza.management.clu.operation.Operation superOper = super.getOperation();
        if (superOper != null) {
            return superOper;
        }

        // Each flag is read in a fixed order and the first true one wins. The codes follow this
        // order, not the order of registration: show=1, set=2, show-statistics=3,
        // reset-statistics=4, show-exporters=5, reset-snmp-queue=6, show-queue-statistics=7,
        // reset-queue-statistics=8.
        Boolean oper = null;

        //Show command    
        oper = (Boolean) getOptionValue(OPTION_SHOW);
        if (oper != null && ((boolean) oper) == true) {
            return new P3IpdrOperation(1, this);
        }

        //set command    
        oper = (Boolean) getOptionValue(OPTION_SET);
        if (oper != null && ((boolean) oper) == true) {
            return new P3IpdrOperation(2, this);
        }

        //show statistics command    
        oper = (Boolean) getOptionValue(OPTION_SHOW_STAT);
        if (oper != null && ((boolean) oper) == true) {
            return new P3IpdrOperation(3, this);
        }

        //reset statistics command
        oper = (Boolean) getOptionValue(OPTION_RESET_STAT);
        if (oper != null && ((boolean) oper) == true) {
            return new P3IpdrOperation(4, this);
        }

        //show exporters command    
        oper = (Boolean) getOptionValue(OPTION_SHOW_EXPORT);
        if (oper != null && ((boolean) oper) == true) {
            return new P3IpdrOperation(5, this);
        }

        //reset SNMP queue command
        oper = (Boolean) getOptionValue(OPTION_RESET_SNMP_QUEUE);
        if (oper != null && ((boolean) oper) == true) {
            return new P3IpdrOperation(6, this);
        }

        //show queue statistics command
        oper = (Boolean) getOptionValue(OPTION_SHOW_QUEUE_STATISTICS);
        if (oper != null && ((boolean) oper) == true) {
            return new P3IpdrOperation(7, this);
        }

        //reset queue statistics command
        oper = (Boolean) getOptionValue(OPTION_RESET_QUEUE_STATISTICS);
        if (oper != null && ((boolean) oper) == true) {
            return new P3IpdrOperation(8, this);
        }

        // Reached when no operation flag was given, so callers must handle a null operation.
        return null;
    }

    public void parseArgs(String[] args)
            throws IllegalOptionValueException,
                   UnknownOptionException,
                   DuplicateOptionException {
        // The base parse must run first, because getOptionValue only has values after it.
        super.parseArgs(args);
        Integer qos = (Integer) getOptionValue(OPTION_QOS);
        if (qos != null) {
            try {
                // Accepts qos 1, 2 or 3 only. For example, -q 4 fails this test; the exception
                // thrown here is caught just below and replaced by a FreeTextOptionException on
                // OPTION_QOS.
                if ((qos.intValue() < 1) || (qos.intValue() > 3)) {
                    throw new Exception("test");
                }
            } catch (Exception e) {
                throw new FreeTextOptionException(OPTION_QOS, "Not a valid QOS Value");
            }
        }
    }

    public int getDeviceType() {
        // The base class returns 0 when it has no device type, and that case is replaced with
        // 1001.
        int type = super.getDeviceType();
        // fall back to the P3IPDR device type when none was given
        if (type == 0) {
            type = 1001;
        }
        return type;
    }

    ////////////////////////////////////////////////////////////////////////////
    //              Constants
    ////////////////////////////////////////////////////////////////////////////

    public static final Option OPTION_QOS = new Option.IntegerOption("q", "qos");
    /**
     * Passes ',' as the separator for the device option's values.
     */
    public static final Option OPTION_DEVICE = new SeparatedValuesOption("d", "device", ',');
    public static final Option OPTION_SHOW = new Option.BooleanOption(null, "show");
    public static final Option OPTION_SHOW_EXPORT = new Option.BooleanOption(null, "show-exporters");
    public static final Option OPTION_SET = new Option.BooleanOption(null, "set");
    public static final Option OPTION_SHOW_STAT = new Option.BooleanOption(null, "show-statistics");
    public static final Option OPTION_RESET_STAT = new Option.BooleanOption(null, "reset-statistics");
    public static final Option OPTION_RESET_SNMP_QUEUE = new Option.BooleanOption(null, "reset-snmp-queue");
    public static final Option OPTION_SHOW_QUEUE_STATISTICS = new Option.BooleanOption(null, "show-queue-statistics");
    public static final Option OPTION_RESET_QUEUE_STATISTICS = new Option.BooleanOption(null, "reset-queue-statistics");

    /**
     * Set once in the constructor and not read anywhere else in this class.
     */
    private Option[] p3ipdrOperationOptionGroup;
}
