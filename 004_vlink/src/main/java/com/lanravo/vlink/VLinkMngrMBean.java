package com.lanravo.vlink;

import org.apache.log4j.Logger;

/**
 * The VLink manager.
 */
public class VLinkMngrMBean {

    static Logger logcat = Logger.getLogger(VLinkMngrMBean.class);

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * The user log category of the VLink manager.
     */
    public static String getCategory() {
        return "VLink Manager";
    }
}
