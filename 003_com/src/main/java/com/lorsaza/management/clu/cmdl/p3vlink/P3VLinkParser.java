package com.lorsaza.management.clu.cmdl.p3vlink;

import com.lorsaza.management.clu.args.SeparatedValuesOption;

import jargs.gnu.CmdLineParser.Option;

/**
 * The VLink options that other tools read: -d/--device, a list of device names.
 */
public class P3VLinkParser {

    public static final Option OPTION_DEVICE = new SeparatedValuesOption("d", "device", ',');
}
