package com.lorsaza.apps.engage;

import com.lorsaza.management.UMVersion;

/**
 * The policy console.
 */
public class Engage {

    /**
     * The version that the console writes into the tables it exports.
     */
    public static final String VERSION_STRING = UMVersion.getVersion();
}
