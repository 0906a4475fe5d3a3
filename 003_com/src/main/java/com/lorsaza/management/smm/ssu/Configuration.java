package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.CompleteConfFile;

/**
 * The settings of the subscribers CSV files, from the [SSU] section of the server's configuration:
 * tunables, the names of the tunables whose values follow the mappings on each line.
 */
public class Configuration {

    public static final String SECTION = "SSU";

    private CompleteConfFile cfg;

    public Configuration(CompleteConfFile cfg) {
        this.cfg = cfg;
    }

    public String[] getTuneableNames() {
        return cfg.getPropertyArray(SECTION, "tunables", new String[0]);
    }
}
