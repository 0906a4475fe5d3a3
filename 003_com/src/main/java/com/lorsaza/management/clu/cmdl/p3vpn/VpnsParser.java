package com.lorsaza.management.clu.cmdl.p3vpn;

import jargs.gnu.CmdLineParser.Option;

/**
 * The VPN options that other tools read: --dynamic, the subscribers' dynamic data too.
 */
public class VpnsParser {

    public static final Option OPTION_DYNAMIC = new Option.BooleanOption(null, "dynamic");
}
