package com.lanravo.vlink.device;

import com.lorsaza.management.smm.database.DBFactory;

/**
 * The devices' data in the subscriber database.
 */
public class DeviceRepositoryData {

    /**
     * The subscribers of the SCEs' devices.
     */
    public static class SceRepositoryData {

        /**
         * The subscribers related to the device by its giaddr value that lack one of the vlink
         * properties (up and down, in that order) named.
         */
        public String[] getSubsRelatedToDevice(long giaddr, String[] directions) {
            return DBFactory.getDataRepository().getSubsRelatedToDevice(giaddr, directions);
        }
    }
}
