package com.lanravo.vlink;

/**
 * Values of the VLink manager configuration.
 */
public class VLinkConfiguration {

    /**
     * Which subscribers of a device a background SNMP query looks at: none, those with a partial
     * vlink assignment, those with a full one, or all.
     */
    public static final String[] SNMP_BG_QUERY_MODE = {"none", "partial", "full", "all"};

    /**
     * Which cable modems a full-vlink query looks at: all, DOCSIS 2 or DOCSIS 3.
     */
    public static final String[] SNMP_BG_SUBS_MODE = {"all", "docsis2", "docsis3"};
}
