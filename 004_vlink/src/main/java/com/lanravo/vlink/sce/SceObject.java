package com.lanravo.vlink.sce;

import java.util.ArrayList;
import java.util.List;

/**
 * An SCE of the VLink manager, with the vlink ids it leaves out in each direction.
 */
public class SceObject {

    private List<Integer> ignoreUpVlinkIds = new ArrayList<Integer>();
    private List<Integer> ignoreDownVlinkIds = new ArrayList<Integer>();

    public List<Integer> getIgnoreUpVlinkIds() {
        return ignoreUpVlinkIds;
    }

    public List<Integer> getIgnoreDownVlinkIds() {
        return ignoreDownVlinkIds;
    }
}
