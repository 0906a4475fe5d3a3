package com.lorsaza.management.framework.snmp.cable;

import com.lorsaza.management.leg.ipdr.IPDRLegMBean;
import com.lanravo.vlink.device.DeviceQueryObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Utility class to handle all the DocsQos3 SNMP calls used to resolve the
 * up/down channel mappings of cable modems.
 */
public class SnmpQueryBrowser implements Runnable {

    /** Logger object for logging */
    private static Logger logcat = Logger.getLogger(SnmpQueryBrowser.class);

    /**
     * Constants defining mapping for upstream and downstream channelset and
     * channels
     */
    public static int UPSTREAM_MAPPING = 0;
    /**
     * Constants defining mapping for upstream and downstream channelset and
     * channels
     */
    public static int DOWNSTREAM_MAPPING = 1;

    /** Constant for accessing the OID array index */
    public static final int OID_INDEX = 0;
    /** Constant for accessing the VariableBinding array index */
    public static final int BINDING_INDEX = 1;

    /**
     * Required since the Service flow Direction values for the cable device
     * Upstream is 2
     */
    private String UPSTREAM_DIRECTION = "2";

    /**
     * OIDs to retrieve the mappings
     */
    private static final String DOCS_QOS3_CMTS_IF_INDEX_OID = "1.3.6.1.4.1.4491.2.1.21.1.11.1.3.";
    private static final String DOCS_QOS3_SERVICE_FLOW_CH_SET_ID = "1.3.6.1.4.1.4491.2.1.21.1.3.1.10.";
    private static final String DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID = "1.3.6.1.4.1.4491.2.1.21.1.3.1.7.";

    /** OID to retrieve the cable MAC addresses */
    private static final String DOCS_IF3_CMTS_CM_REG_STATUS_MAC_ADDR = "1.3.6.1.4.1.4491.2.1.20.1.3.1.2";

    /**
     * Maps to store up and down channel set mapping.
     */
    private Map<String, String> upChannelsMapping = new HashMap<String, String>();

    /**
     * Maps to store up and down channel set mapping.
     */
    private Map<String, String> downChannelsMapping = new HashMap<String, String>();

    /**
     * Object to pass query to
     */
    private DeviceQueryObserver queryObserver = null;

    /** Map to maintain the SNMP statistics */
    private java.util.TreeMap<Long, Integer> snmpStatistics = new java.util.TreeMap<Long, Integer>();

    /**
     * String representation of Long value indicating that there is no up/down
     * channel mappings.
     */
    private final static String NO_MAPPINGS = "-1";

    /** Default community target of CPE being queried. */
    private CommunityTarget target = null;

    /** The IP address of CPE */
    private String deviceIp = null;

    /**
     * Private Constructor disabling empty argument
     */
    private SnmpQueryBrowser() {
    }

    /** SNMP object to use for SNMP queries to DUT. */
    private Snmp snmp;

    /**
     * Constructor to create a instance of SnmpQueryBrowser
     * 
     * @param deviceIp
     *            The IP address of CPE being queried
     * @param target
     *            The default community target of CPE being queried
     * @param queryObserver
     *            The device query observer object to be used
     * 
     */
    public SnmpQueryBrowser(String deviceIp, CommunityTarget target, DeviceQueryObserver queryObserver) {
        this.deviceIp = deviceIp;
        this.target = target;
        this.queryObserver = queryObserver;
        try {
            // On failure snmp stays null, and every later query on this instance fails.
            snmp = new Snmp(new DefaultUdpTransportMapping());
        } catch (IOException e) {
            logcat.info(deviceIp + ": Failed to create Snmp object", e);
        }
    }

    /**
     * Run method of Runnable.
     */
    public void run() {
        // No implmenetation here
    }

    /**
     * Method to set/reset the community target.
     * 
     * @param target
     *            The community target to be used
     */
    public void setTarget(CommunityTarget target) {
        this.target = target;
    }

    /**
     * Method to close the SNMP sessions used for querying the data
     */
    public void stop() {
        try {
            // Shuts down the observer's Snmp session as well as this one. Each close is attempted
            // separately, so one failure does not leave the other open.
            queryObserver.getSnmp().close();
        } catch (IOException e) {
            logcat.warn("Unable to close QueryObserver's snmp. ", e);
        } catch (Exception e) {
            logcat.warn("Unable to close QueryObserver's snmp. ", e);
        }
        try {
            // If the constructor could not create the transport, snmp is null; the resulting
            // exception is caught and logged below.
            snmp.close();
        } catch (IOException e) {
            logcat.warn("Unable to close SnmpQueryBrowser's snmp. ", e);
        } catch (Exception e) {
            logcat.warn("Unable to close SnmpQueryBrowser's snmp. ", e);
        }
    }

    /**
     * Method to check whether the device has just started.
     * 
     * @return true if device just started
     */
    public boolean isDeviceJustStarted() {
        return queryObserver.isDeviceJustUp(target);
    }

    /**
     * This method will query the device using SNMP and get the up/down channel
     * mappings for the given cable modem MAC address.
     * 
     * @param cmMACid
     *            The cable modem MAC address ID for which the bondgrouping will
     *            be returned. The string should be of the form
     *            <code>c8b373324f8a</code>
     * @return The String array containing the upstream mapping at index
     *         UPSTREAM_MAPPING and the downstream mapping at index
     *         DOWNSTREAM_MAPPING (-1 if no downstream mapping found). Returns
     *         null on failure.
     * @see SnmpQueryBrowser#UPSTREAM_MAPPING
     * @see SnmpQueryBrowser#DOWNSTREAM_MAPPING
     */
    public String[] getBGAssociation(String cmMACid) {

        // do next SNMP request to get the upstream SF id for the MAC address
        String[][] s = snmpGetTable(target, new String[] { DOCS_QOS3_CMTS_IF_INDEX_OID
                + convertMacToInt(cmMACid) }, DOCS_QOS3_CMTS_IF_INDEX_OID);
        // Null means the walk failed. An empty walk passes this check and returns two null slots.
        if (s == null) {
            logcat.error("Unable to get the CM BG association for the CM : " + cmMACid);
            return null;
        }
        addSnmpStatistics(s.length);
        String macDomain = "";
        String sfId = "";
        String mappings[] = new String[2];
        String[][] chSetIdarray = null;
        // Each flow overwrites the slot for its direction, so with several flows the last one of
        // each direction wins. Unlike the array overload, the values here are bare channel or
        // channel set ids, without the deviceIp and MAC domain prefix.
        for (int i = 0; i < s.length; i++) {
            // BINDING_INDEX holds the row OID here. It ends with the six MAC arcs followed by the
            // SF id.
            String sd[] = s[i][BINDING_INDEX].split("\\.");
            // get the SF ID from the OID to find the Up/Down stream channel
            sfId = sd[sd.length - 1];
            macDomain = s[i][OID_INDEX];
            Boolean isUpStream = isUpStream(DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID + macDomain + '.' + sfId);
            chSetIdarray = snmpGet(target, DOCS_QOS3_SERVICE_FLOW_CH_SET_ID + macDomain + '.' + sfId,
                    DOCS_QOS3_SERVICE_FLOW_CH_SET_ID);
            if (isUpStream == null || chSetIdarray == null) {
                return null;
            }
            // The lookup key is "macDomain_channelSetId". With no table entry, the raw channel set
            // id is returned unchanged.
            if (isUpStream) {
                // add the up stream mapping
                if (upChannelsMapping.get(macDomain + "_" + chSetIdarray[0][BINDING_INDEX]) != null) {
                    mappings[UPSTREAM_MAPPING] = upChannelsMapping.get(macDomain + "_"
                            + chSetIdarray[0][BINDING_INDEX]);
                } else {
                    mappings[UPSTREAM_MAPPING] = chSetIdarray[0][BINDING_INDEX];
                }
            } else {
                // add the down stream mapping
                mappings[DOWNSTREAM_MAPPING] = downChannelsMapping.get(macDomain + "_"
                        + chSetIdarray[0][BINDING_INDEX]);
                // An unmapped downstream flow becomes "-1" only when a channel set id came back;
                // otherwise the slot stays null.
                if (mappings[DOWNSTREAM_MAPPING] == null && chSetIdarray[0][BINDING_INDEX] != null) {
                    mappings[DOWNSTREAM_MAPPING] = NO_MAPPINGS;
                }
            }
        }
        if (logcat.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Getting CM BG association for CM :").append(cmMACid).append(" Mappings [up,down]: ").append(
                    Arrays.toString(mappings));
            logcat.debug(sb.toString());
        }
        return mappings;
    }

    /**
     * This method will query the device using SNMP and get the up/down channel
     * mappings for the given cable modem MAC addresses.
     * 
     * @param cmMACid
     *            The cable modem MAC address IDs for which the bondgrouping
     *            will be returned. Each string should be of the form
     *            <code>c8b373324f8a</code>
     * @return A map from CM MAC address to a String array holding the upstream
     *         mapping at index 0 and the downstream mapping at index 1. The map
     *         is empty on failure.
     * @see SnmpQueryBrowser#UPSTREAM_MAPPING
     * @see SnmpQueryBrowser#DOWNSTREAM_MAPPING
     */
    public HashMap<String, String[]> getBGAssociation(String[] cmMACid) {
        // do next SNMP request to get the upstream SF id for the MAC address
        HashMap<String, String[]> mappings = new HashMap<String, String[]>();
        List<String> downStreamDocsMapping = new ArrayList<String>();
        List<String> upStreamDocsMapping = new ArrayList<String>();
        String[][] s = null;
        /*
         * try to send one snmp get bulk request, if the device responds, then
         * all OIDs are valid response
         */
        try {
            // convertMacToInt(String[]) already prepends the column OID, so every modem is walked
            // in one combined call.
            s = snmpGetTable(target, convertMacToInt(cmMACid), DOCS_QOS3_CMTS_IF_INDEX_OID);
            // A null table result makes s.length throw here. That, or any other runtime failure of
            // the combined walk, sends control to the per-MAC fallback below.
            addSnmpStatistics(s.length);
            if (logcat.isDebugEnabled()) {
                logcat.debug(" Sending SNMP request for CMTSIfIndex");
            }

        } catch (Exception e) {
            /*
             * the combined request failed, so fall back to fetching the SF ids
             * per MAC
             */
            List<String[]> list = new ArrayList<String[]>();
            for (int i = 0; i < cmMACid.length; i++) {
                try {
                    String[][] ss = snmpGetTable(target,
                            new String[] { DOCS_QOS3_CMTS_IF_INDEX_OID + convertMacToInt(cmMACid[i]) },
                            DOCS_QOS3_CMTS_IF_INDEX_OID);
                    addSnmpStatistics(ss.length);
                    if (ss.length > 0) {
                        // fill list with the SF id
                        for (int j = 0; j < ss.length; j++) {
                            list.add(ss[j]);
                        }
                    }
                } catch (Exception ex) {
                    // A MAC that fails, including one whose walk returns null, is logged and
                    // skipped so the remaining modems are still resolved.
                    logcat.error("Failed to get response for the OID after request PDU error for CM MAC:" + cmMACid[i]
                            + " CM MAC Array:" + Arrays.toString(cmMACid) + ex.getMessage());
                }
            }
            // set the s with the above query result
            s = list.toArray(new String[list.size()][]);
        }
        if (s == null || s.length == 0) {
            logcat.error("Unable to get response for CMTSIfIndex" + DOCS_QOS3_CMTS_IF_INDEX_OID + "for device "
                    + deviceIp);
            // When no service flow resolves, the result is an empty map, never null.
            return mappings;
        }
        String macDomain = "";
        String sfId = "";
        String[] snmpmapp = new String[s.length];
        HashMap<String, String> sfidtomac = new HashMap<String, String>();
        HashMap<String, String> sfidtochset = new HashMap<String, String>();
        String[] isupoid = new String[s.length];
        for (int i = 0; i < s.length; i++) {
            if (s[i][OID_INDEX] == null || s[i][BINDING_INDEX] == null) {
                continue;
            }
            String sd[] = s[i][BINDING_INDEX].split("\\.");

            // get the SF ID from the OID to find the Up/Down stream channel
            sfId = sd[sd.length - 1];
            macDomain = s[i][OID_INDEX];
            // The key is "macDomain_sfId" and the value "macDomain_cmMac". Example: value 2 with
            // an OID ending ".200.179.115.50.79.138.7" gives key "2_7" and value "2_c8b373324f8a".
            // Both values are later split on "_", so neither part may contain one.
            sfidtomac.put(macDomain + "_" + sfId, macDomain + "_" + convertIntToMAC(s[i][BINDING_INDEX]));

            // Rows skipped above leave null slots in both arrays, and getBulk skips null OIDs. The
            // flow tables are indexed by MAC domain, then SF id.
            snmpmapp[i] = DOCS_QOS3_SERVICE_FLOW_CH_SET_ID + macDomain + "." + sfId;
            isupoid[i] = DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID + macDomain + "." + sfId;
        }
        s = getBulk(target, snmpmapp, DOCS_QOS3_SERVICE_FLOW_CH_SET_ID);
        if (logcat.isDebugEnabled()) {
            logcat.debug(" Sending SNMP request for SFChset");
        }

        if (s == null || s.length == 0) {
            logcat.error("Unable to get response for DocsQos3ServiceFlowChSetId" + DOCS_QOS3_SERVICE_FLOW_CH_SET_ID
                    + "for device " + deviceIp);
            logcat.error("OID sent : " + Arrays.toString(snmpmapp));
            return mappings;
        }
        // fill the map to use later
        for (int i = 0; i < s.length; i++) {
            String sd[] = s[i][OID_INDEX].split("\\.");
            // get the SF ID from the OID to find the Up/Down stream channel
            sfId = sd[sd.length - 2] + "_" + sd[sd.length - 1];
            sfidtochset.put(sfId, s[i][BINDING_INDEX]);
            macDomain = sd[sd.length - 2];
        }
        HashMap<String, Boolean> isUpStreammap = isUpStream(isupoid);
        String key = "";
        String macid = "";
        String cmMac = "";
        Iterator<String> sfiter = sfidtomac.keySet().iterator();

        String[] arr = null;
        while (sfiter.hasNext()) {
            key = sfiter.next();
            macid = sfidtomac.get(key).split("_")[0];
            cmMac = sfidtomac.get(key).split("_")[1];

            // If the direction query returned nothing for a flow, that flow adds no entry for its
            // modem.
            if (!isUpStreammap.containsKey(key) || sfidtochset.get(key) == null) {
                // not found in the isDirection or channel set map, so ignore it.
                continue;
            }
            if (isUpStreammap.get(key)) {

                if (mappings.get(cmMac) == null) {
                    mappings.put(cmMac, new String[2]);
                }
                arr = mappings.get(cmMac);
                // The channel mapping maps are keyed "macDomain_channelSetId", and the stored
                // result is "deviceIp_macDomain_channel". Recording the modem in
                // upStreamDocsMapping stops a later unmapped flow from putting a raw channel set
                // id in its place. An earlier raw value is overwritten here, so a table mapping
                // wins whatever order the HashMap iterates in.
                if (upChannelsMapping.get(macid + "_" + sfidtochset.get(key)) != null) {
                    // add the up stream mapping
                    arr[0] = deviceIp + "_" + macid + "_" + upChannelsMapping.get(macid + "_" + sfidtochset.get(key));
                    upStreamDocsMapping.add(cmMac);
                } else {
                    // if the mapping is not available then use the channel set
                    // id as channel id when it is below 255

                    logcat.info("Unable to retrieve the upChannelMapping for MAC address :" + cmMac
                            + " adding SF id. Service flow :" + key + " channelset :" + sfidtochset.get(key));
                    logcat.info("Available upChannelsetMapping : " + upChannelsMapping);
                    int channelId = 0;
                    // A channel set id that does not parse leaves channelId at 0, which the check
                    // below accepts as a channel.
                    try {
                        channelId = Integer.parseInt(sfidtochset.get(key).split("_")[0]);
                    } catch (NumberFormatException e) {
                        logcat.error("Unable to convert up channelsetId to channelid "
                                + sfidtochset.get(key).split("_")[0]);
                    }
                    // A value below 255 is used directly as the channel; e.g. set id 3 on MAC
                    // domain 2 gives "deviceIp_2_3". From 255 up, the slot becomes "-1".
                    if (channelId < 255 && !upStreamDocsMapping.contains(cmMac)) {
                        arr[0] = deviceIp + "_" + macid + "_" + channelId;
                    } else {
                        if (channelId >= 255) {
                            arr[0] = NO_MAPPINGS;
                        }
                    }

                }
            } else {
                if (mappings.get(cmMac) == null) {
                    mappings.put(cmMac, new String[2]);
                }
                arr = mappings.get(cmMac);
                // Same rules as the upstream branch, but writing slot 1 and tracking modems in
                // downStreamDocsMapping.
                if (downChannelsMapping.get(macid + "_" + sfidtochset.get(key)) != null) {
                    // add the down stream mapping
                    arr[1] = deviceIp + "_" + macid + "_"
                            + downChannelsMapping.get(macid + "_" + sfidtochset.get(key));
                    downStreamDocsMapping.add(cmMac);
                } else {
                    // add the down stream mapping
                    logcat.info("Unable to retrieve the downChannelMapping for MAC address : " + cmMac
                            + " service flow : " + key + " channelset :" + sfidtochset.get(key));
                    logcat.info("Available downChannelsetMapping : " + downChannelsMapping);
                    int channelId = 0;
                    try {
                        channelId = Integer.parseInt(sfidtochset.get(key).split("_")[0]);
                    } catch (NumberFormatException e) {
                        logcat.error("Unable to convert down channelsetId to channelid "
                                + sfidtochset.get(key).split("_")[0]);
                    }
                    if (channelId < 255 && !downStreamDocsMapping.contains(cmMac)) {
                        arr[1] = deviceIp + "_" + macid + "_" + channelId;
                    } else {
                        if (channelId >= 255) {
                            arr[1] = NO_MAPPINGS;
                        }
                    }
                }
            }
        }
        if (logcat.isDebugEnabled()) {
            Iterator<String> iter = mappings.keySet().iterator();
            StringBuilder sb = new StringBuilder("Returning mappings: ");
            while (iter.hasNext()) {
                key = iter.next();
                sb.append("\n").append(key).append(" : ").append(Arrays.toString(mappings.get(key)));
            }
            logcat.debug(sb.toString());
        }
        return mappings;
    }

    /**
     * This is a quick way of finding the Service flow ID direction.
     * 
     * @param oid
     * @return HashMap<String, Boolean> containing the service flow direction.
     */
    private HashMap<String, Boolean> isUpStream(String[] oid) {
        String sd[] = null;
        HashMap<String, Boolean> isup = new HashMap<String, Boolean>();
        String[][] s = getBulk(target, oid, DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID);
        if (logcat.isDebugEnabled()) {
            logcat.debug(" Sending SNMP request for Direction");
        }
        for (int i = 0; i < s.length; i++) {
            // Direction value "2" marks upstream. Any other value counts as downstream.
            sd = s[i][OID_INDEX].split("\\.");
            // get the SF ID from the OID to find the Up/Down stream channel
            isup.put(sd[sd.length - 2] + "_" + sd[sd.length - 1], UPSTREAM_DIRECTION.equals(s[i][BINDING_INDEX]));
        }
        return isup;
    }

    /**
     * Method to check the direction of a service flow for a given OID.
     * 
     * @param oid
     *            the service flow object ID to check
     * @return true if the parameter is for upstream else false, null when the get fails
     */
    private Boolean isUpStream(String oid) {
        String[][] s = snmpGet(target, oid, DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID);
        // Row 0, value column: get puts the OID in OID_INDEX and the value in BINDING_INDEX.
        return s == null ? null : Boolean.valueOf(UPSTREAM_DIRECTION.equals(s[OID_INDEX][BINDING_INDEX]));
    }

    /**
     * 
     * This method is used to convert the MAC address(String) into int
     * * This method is used for OID translation
     * 
     * @param String
     *            [] Mac address who's OID has to be got
     * @return String[] An array of converted OID
     */
    private String[] convertMacToInt(String[] str) {
        String[] s = new String[str.length];
        for (int i = 0; i < str.length; i++) {
            s[i] = DOCS_QOS3_CMTS_IF_INDEX_OID + convertMacToInt(str[i]);
        }
        return s;
    }

    /**
     * This method is used to convert the MAC address(String) into int
     * * This method is used for OID translation
     * 
     * @param cmMac :
     *            The String representation of the MAC address
     * @return String: The integer form of the MAC in string format([1 byte].[1
     *         byte].[1 byte].[1 byte].[1 byte].[1 byte]
     */
    private String convertMacToInt(String cmMac) {
        int index = 0;
        int endIdx = 0;
        StringBuffer cmMacInt = new StringBuffer();

        // Reads two hex digits per arc, so the input must be a non-empty, even-length string
        // without separators. An odd length makes substring throw, and an empty string makes the
        // final trim throw. Example: "c8b373324f8a" gives "200.179.115.50.79.138". A pair that is
        // not hex is logged and leaves an empty arc.
        while (index < cmMac.length()) {
            endIdx = index + 2;
            try {
                cmMacInt.append(Integer.parseInt(cmMac.substring(index, endIdx), 16));
            } catch (NumberFormatException e) {
                logcat.error("Unable to convert the MAC address + " + cmMac + " to int to get SF id.");
            }
            cmMacInt.append(".");
            index = endIdx;
        }
        String cmMacToInt = cmMacInt.toString();
        if (logcat.isDebugEnabled()) {
            logcat.debug(" Converting the MAC address " + cmMac + " to int :"
                    + cmMacInt.substring(0, cmMacToInt.length() - 1));
        }
        // Drops the dot appended after the last arc.
        return cmMacInt.substring(0, cmMacToInt.length() - 1);
    }

    /**
     * This method is used to convert the int to MAC address. * This method is
     * used to parse the value from the OID
     * 
     * @param String
     *            the OID from where we need to extract the MAC
     * @return the MAC address
     */
    private String convertIntToMAC(String oid) {
        // Strips the column prefix, leaving the MAC arcs followed by the SF id.
        oid = oid.replace(DOCS_QOS3_CMTS_IF_INDEX_OID, "");
        String[] macarr = oid.split("\\.");
        StringBuilder mac = new StringBuilder();
        int intval = 0;
        // Stops before the last arc, which is the SF id. Each arc is zero-padded to two hex
        // digits; e.g. 4 becomes "04" and 200 becomes "c8".
        for (int i = 0; i < macarr.length - 1; i++) {
            try {
                intval = Integer.parseInt(macarr[i]);
                if (intval < 16) {
                    mac.append(0);
                }
                mac.append(Integer.toHexString(intval));
            } catch (NumberFormatException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Error while convertin the Integer value in OID to MAC for OID :").append(oid).append(
                        ". \n").append(e.getMessage());
                logcat.error(sb.toString());
            }
        }
        return mac.toString();
    }

    /**
     * This method will query the CPE table using SNMP.
     * 
     * @param target
     *            Actual community to send SNMP query for
     * @param oid
     *            The relative OID to get the data for
     * @param oidPrefix
     *            The variable part of OID to check the response PDU and make
     *            sure that this is get response for the request PDU.
     * @return The double dimension array with First set as the value and
     *         second as the OID
     * @exception RuntimeException
     */
    private String[][] snmpGetTable(CommunityTarget target, String[] oid, String oidPrefix) throws RuntimeException {
        String[][] responseArray = null;
        try {
            snmp.listen();
        } catch (IOException e) {
            logcat.error("Failed to get response for the OID " + Arrays.toString(oid) + e.getMessage());
        }

        // Retrieve the table subtree for the requested columns.
        TableUtils utils = new TableUtils(snmp, new DefaultPDUFactory());
        OID lowerIndex = null;
        OID upperIndex = null;
        OID[] arr = new OID[oid.length];
        for (int i = 0; i < oid.length; i++) {
            arr[i] = new OID(oid[i]);
        }
        // Null lower and upper bounds walk every row beneath the given column OIDs. Callers append
        // the six MAC arcs to the column, so only rows for that modem come back.
        List list = utils.getTable(target, arr, lowerIndex, upperIndex);
        // add a sleep after snmp for device to reply
        sleepAfterSnmp();
        List<String[]> pairs = new ArrayList<String[]>();
        Object[] listObject = list.toArray();

        int listSize = listObject.length;
        TableEvent tableEvent = null;
        VariableBinding[] varialbeBindingArray = null;
        for (int listCount = 0; listCount < listSize; listCount++) {
            tableEvent = (TableEvent) listObject[listCount];
            varialbeBindingArray = tableEvent.getColumns();
            // TableUtils reports a failed or timed-out walk as a row with no columns. The whole
            // result is then null, not a partial array.
            if (varialbeBindingArray == null) {
                return null;
            }
            int varialbeBindingArrayLength = varialbeBindingArray.length;
            for (int j = 0; j < varialbeBindingArrayLength; j++) {
                if (varialbeBindingArray[j] != null) {
                    // In snmpGetTable the value goes in OID_INDEX and the row OID in
                    // BINDING_INDEX. This is the reverse of get and getBulk. Callers read the MAC
                    // domain from OID_INDEX and parse the SF id out of BINDING_INDEX. Every
                    // non-null column of a row yields a pair of its own, since a walk of several
                    // modems puts their flows with the same SF id in one row.
                    String[] pair = new String[2];
                    pair[OID_INDEX] = varialbeBindingArray[j].getVariable().toString();
                    pair[BINDING_INDEX] = varialbeBindingArray[j].getOid().toString();
                    pairs.add(pair);
                }
            }
        }
        responseArray = pairs.toArray(new String[pairs.size()][]);
        StringBuilder sb = new StringBuilder(" \nSNMP output for OID sent :\n");
        sb.append(Arrays.toString(oid)).append("\n Output:");
        if (responseArray == null || responseArray.length <= 0) {
            sb.append(" No Response\n*****");
            logcat.error(sb.toString());
        } else {
            sb.append("\n");
            for (int i = 0; i < responseArray.length; i++) {
                sb.append(Arrays.toString(responseArray[i])).append("\n");
            }
            sb.append("\n*****");
            logcat.debug(sb.toString());
        }
        return responseArray;
    }

    /**
     * Method which sleeps the thread until the bulk query time interval is
     * reached.
     */
    private void sleepAfterSnmp() {
        try {
            Thread.sleep(com.lorsaza.management.leg.ipdr.IPDRLegMBean.getBulkQueryTimeInterval());
        } catch (InterruptedException e) {
            logcat.error("Thread interrupted at SNMP quey " + Thread.currentThread().getName() + " :"
                    + e.getStackTrace());
        }
    }

    /**
     * Checks for one variable binding in response PDU, assume that the response
     * PDU doesn't contains more than one variable binding.
     * 
     * @param target
     *            Actual community to send SNMP query for
     * @param oid
     *            OID to get
     * @param oidPrefix
     *            The variable part of OID to check the response PDU and make
     *            sure that this is get response for the request PDU.
     * @return String[] containing only one dimension where the first index of
     *         the array is the OID and the second index is the actual value.
     */
    private String[][] snmpGet(CommunityTarget target, String oid, String oidPrefix) {
        return get(target, oid, PDU.GET, oidPrefix);
    }

    /**
     * General get method.
     * 
     * @param oid
     *            OID to get
     * @param pduType
     *            the SNMP interaction type
     * @param oidPrefix
     *            The variable part of OID to check the response PDU and make
     *            sure that this is get response for the request PDU.
     * @return String[] containing only one dimension where the first index of
     *         the array is the OID and the second index is the actual value.
     */
    private String[][] get(CommunityTarget target, String oid, int pduType, String oidPrefix) {
        String[][] responseArrayString = null;
        PDU requestPDU = new PDU();
        requestPDU.add(new VariableBinding(new OID(oid)));
        requestPDU.setType(pduType);
        ResponseEvent response = null;
        try {

            snmp.listen();
            response = snmp.send(requestPDU, target);

        } catch (IOException e) {
            logcat.error("Failed to get response for the OID " + oid + e.getMessage());
            return null;
        }

        PDU responsePdu = response.getResponse();
        if (responsePdu == null) {
            return responseArrayString = null;
        }
        if (responsePdu.getErrorStatus() == PDU.noError) {
            int pduSize = responsePdu.size();
            responseArrayString = new String[pduSize][2];
            String[][] lclReponseArrayStr = responseArrayString;
            OID retrieveOid = null;
            for (int i = 0; i < pduSize; i++) {
                retrieveOid = responsePdu.get(i).getOid();
                if (i == 0)// make sure the response belongs to the requested
                // OID prefix
                {
                    // Only the first binding is checked against the prefix, and a mismatch
                    // discards the whole response.
                    if (!retrieveOid.toString().startsWith(oidPrefix)) {
                        return lclReponseArrayStr = null;
                    }
                }
                // In get and getBulk the OID goes in OID_INDEX and the value in BINDING_INDEX.
                lclReponseArrayStr[i][BINDING_INDEX] = responsePdu.get(i).getVariable().toString();
                lclReponseArrayStr[i][OID_INDEX] = responsePdu.get(i).getOid().toString();
            }
        } else {
            // A non-zero error status is logged and null is returned.
            logcat.error("Failed to get response from " + snmp + ", pdu result = " + responsePdu.toString());
        }

        return responseArrayString;
    }

    /**
     * General get method. It will query for each the each OID and return the
     * result
     * 
     * @param oid
     *            The OIDs to get.
     * @param oidPrefix
     *            The variable part of OID to check the response PDU and make
     *            sure that this is get response for the request PDU.
     * @return String[] containing only one dimension where the first index of
     *         the array is the OID and the second index is the actual value.
     */
    private String[][] getBulk(CommunityTarget target, String[] oid, String oidPrefix) {
        // With debug on, each OID is first fetched by its own GET for the log, so the device
        // receives every OID twice.
        if (logcat.isDebugEnabled()) {
            String s[][] = null;
            StringBuilder sb = new StringBuilder("Sending ** SNMP GET ** for debugging ");
            sb.append(Arrays.toString(oid)).append("\nOutput: ");
            for (int i = 0; i < oid.length; i++) {
                if (oid[i] != null) {
                    s = snmpGet(target, oid[i], oidPrefix);
                    if (s != null) {
                        for (int j = 0; j < s.length; j++) {
                            sb.append(Arrays.toString(s[j]));
                        }
                        sb.append("\n");
                    } else {
                        sb.append("Got null response for ").append(oid[i]).append("\n");
                    }

                }
            }
            logcat.debug(sb.toString());
        }
        // Call the Get bulk code here
        PDU requestPDU = new PDU();
        requestPDU.setType(PDU.GET);
        List<String[]> result = new ArrayList<String[]>();
        int current_pdu_size = com.lorsaza.management.leg.ipdr.IPDRLegMBean.getSnmpBulkQuerySizeMax();
        int current_passed_oid = current_pdu_size;
        int addedOid = 0;
        ResponseEvent response = null;
        StringBuilder logMsg = null;
        for (int i = 0; i < oid.length; i++) {
            if (oid[i] != null) {
                requestPDU.add(new VariableBinding(new OID(oid[i])));
                addedOid++;
            }
            // Bindings accumulate until addedOid reaches current_passed_oid or the last OID is
            // reached, and then one GET is sent. addedOid is not reset between batches, so the
            // threshold grows by current_pdu_size instead. Example: with size 20 and 45 OIDs,
            // requests go out after 20, 40 and the final 5.
            if (i < oid.length - 1 && addedOid < current_passed_oid) {
                continue;
            }

            try {
                snmp.listen();
                logMsg = new StringBuilder();
                logMsg.append("Sending SNMP bulk request ").append(snmp.toString()).append(". With PDU size ").append(
                        current_pdu_size).append(". Total no of PDU sent ").append(addedOid);
                logcat.info(logMsg.toString());
                addSnmpStatistics(requestPDU.size());
                response = snmp.send(requestPDU, target);

                if (i <= oid.length - 1) {
                    // Pauses after every batch, for the interval configured in IPDRLegMBean, to
                    // throttle the device.
                    sleepAfterSnmp();
                }

            } catch (IOException e) {
                logcat.error("Failed to get response for the OID " + Arrays.toString(oid) + e.getMessage());
                break;
            }

            PDU responsePdu = response.getResponse();
            // A null response or tooBig while still above the minimum size rebuilds the PDU at the
            // minimum size and restarts from the first OID. This happens at most once, since
            // afterwards current_pdu_size equals the minimum. Any other error, or a failure at the
            // minimum size, ends the loop and returns what was collected so far.
            if (responsePdu == null || responsePdu.getErrorStatus() != PDU.noError) {
                if ((responsePdu == null || responsePdu.getErrorStatus() == PDU.tooBig)
                        && current_pdu_size != com.lorsaza.management.leg.ipdr.IPDRLegMBean.getSnmpBulkQuerySizeMin()) {
                    StringBuilder errorMsg = new StringBuilder();
                    errorMsg.append("Failed to get response from ").append(snmp).append(", pdu result = ");
                    if (responsePdu != null) {
                        errorMsg.append(responsePdu.toString());
                    } else {
                        errorMsg.append("NULL (May be due to OID size too big)");
                    }
                    errorMsg.append(". With oid size ").append(current_pdu_size);

                    requestPDU = new PDU();
                    requestPDU.setType(PDU.GET);
                    current_pdu_size = com.lorsaza.management.leg.ipdr.IPDRLegMBean.getSnmpBulkQuerySizeMin();
                    current_passed_oid = current_pdu_size;
                    // Set to -1 because the loop increment brings it back to 0.
                    i = -1; // reset the pointer so the loop restarts at the first OID
                    addedOid = 0; // reset the added oid and try again
                    errorMsg.append(". Will be trying with  oid size ").append(current_pdu_size);
                    logcat.error(errorMsg.toString());
                } else {
                    StringBuilder errorMsg = new StringBuilder();
                    errorMsg.append("Failed to get response from ").append(snmp).append(", pdu result = ");
                    if (responsePdu != null) {
                        errorMsg.append(responsePdu.toString());
                    } else {
                        errorMsg.append("NULL (May be due to OID size too big)");
                    }
                    errorMsg.append(". After trying with oid size").append(current_pdu_size);
                    logcat.error(errorMsg.toString());
                    break;
                }
                continue;
            }
            int pduSize = responsePdu.size();
            String[] lclReponseArrayStr = new String[2];
            OID retrieveOid = null;
            for (int j = 0; j < pduSize; j++) {
                lclReponseArrayStr = new String[2];
                retrieveOid = responsePdu.get(j).getOid();
                // A first binding outside oidPrefix makes the whole call return null, not just
                // this batch.
                if (j == 0) { // make sure the response belongs to the
                    // requested OID prefix
                    if (!retrieveOid.toString().startsWith(oidPrefix)) {
                        lclReponseArrayStr = null;
                        return null;
                    }
                }
                lclReponseArrayStr[BINDING_INDEX] = responsePdu.get(j).getVariable().toString();
                lclReponseArrayStr[OID_INDEX] = responsePdu.get(j).getOid().toString();
                result.add(lclReponseArrayStr);
            }
            requestPDU = new PDU();
            requestPDU.setType(PDU.GET);
            current_passed_oid = current_passed_oid + current_pdu_size;
        }
        if (logcat.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(" \nSNMP output for OID sent :\n");
            sb.append(Arrays.toString(oid)).append("\n Output:");
            if (result == null) {
                sb.append("No Response\n*****");
            } else {
                sb.append("\n");
                for (int i = 0; i < result.size(); i++) {
                    sb.append(Arrays.toString(result.get(i))).append("\n");
                }
                sb.append("\n*****");
            }
            logcat.debug(sb.toString());
        }

        return result.toArray(new String[result.size()][]);
    }

    /**
     * 
     * @return String[] containing all the cable MAC addresses, null when the walk fails
     */
    public String[] getCableMacs() {
        String responseArray[][] = snmpGetTable(target, new String[] { DOCS_IF3_CMTS_CM_REG_STATUS_MAC_ADDR },
                DOCS_IF3_CMTS_CM_REG_STATUS_MAC_ADDR);
        List<String> cmMacList = new ArrayList<String>();

        if (responseArray == null || responseArray.length < 1) {
            logcat.warn("Unable/No info available to get CM MAC info");
            return responseArray == null ? null : new String[0];
        }

        // As filled by snmpGetTable, OID_INDEX holds the column value, which here is the MAC.
        for (int i = 0; i < responseArray.length; i++) {
            // snmp4j gives a MAC of printable bytes as their 6 characters, any other as hex with colons
            String mac = responseArray[i][OID_INDEX];
            if (mac.length() == 6) {
                mac = new OctetString(mac).toHexString();
            }
            // strip the colons from the MAC address value
            cmMacList.add(mac.replaceAll(":", ""));
        }
        return cmMacList.toArray(new String[cmMacList.size()]);
    }

    /**
     * This mehod is used to maintin the statistics of the SNMP sent
     * 
     * @param oidSize
     *            the OID size being sent
     */
    private void addSnmpStatistics(int oidSize) {
        // Entries are keyed by millisecond time, so two calls within one millisecond keep only the
        // second. TreeMap orders by time, so removing firstKey keeps the ten most recent.
        snmpStatistics.put(System.currentTimeMillis(), oidSize);
        if (snmpStatistics.size() > 10) {
            snmpStatistics.remove(snmpStatistics.firstKey());
        }
    }

    /**
     * This method is used to retrieve the SNMP statistics
     * 
     * @return A string representation of the snmp statistics
     */
    public String getSnmpStatistics() {
        StringBuilder sb = new StringBuilder("SNMP Statistics: \n");
        sb.append("....................\n");
        if (snmpStatistics.size() == 0) {
            sb.append("\tNo SNMP Queries sent.");
            return sb.toString();
        }
        sb.append("\t          Date                                       No Of OID Sent \n");

        Iterator<Long> iter = snmpStatistics.keySet().iterator();
        Long key = null;
        while (iter.hasNext()) {
            key = iter.next();
            sb.append("\t").append(new Date(key.longValue())).append("                       ").append(
                    snmpStatistics.get(key)).append("\n");
        }
        return sb.toString();
    }

    /**
     * This method is used to reset the map.
     */
    public void resetSnmpStatistics() {
        // The map is replaced rather than cleared.
        snmpStatistics = new TreeMap<Long, Integer>();
    }

    /**
     * Method to get the upstream channels set mapping
     * 
     * @return Map<String,String> containing the upstream channel set mappings
     */
    public Map<String, String> getUpChannelsMapping() {
        return upChannelsMapping;
    }

    /**
     * Method to set the up channel mappings to this browser
     * 
     * @param _upChannelsMapping
     *            to set in this object
     */
    public void setUpChannelsMapping(Map<String, String> _upChannelsMapping) {
        // Stores the caller's map itself, so later addUpChannelsMapping calls write into that same
        // map.
        this.upChannelsMapping = _upChannelsMapping;
    }

    /**
     * Method to add more entries into the up channels map
     * 
     * @param _upChannelsMapping
     *            to add more in this object
     */
    public void addUpChannelsMapping(Map<String, String> _upChannelsMapping) {
        if (_upChannelsMapping != null)
            this.upChannelsMapping.putAll(_upChannelsMapping);
    }

    /**
     * Method to retrieve the down channel mappings
     * 
     * @return Map<String,String> containing the downstream channel set
     *         mappings
     */
    public Map<String, String> getDownChannelsMapping() {
        return downChannelsMapping;
    }

    /**
     * Method to set the down channel mappings from the one which is already
     * polled
     * 
     * @param _downChannelsMapping
     *            to set in this object
     */
    public void setDownChannelsMapping(Map<String, String> _downChannelsMapping) {
        // Stores the caller's map itself, so later addDownChannelsMapping calls write into that
        // same map.
        this.downChannelsMapping = _downChannelsMapping;
    }

    /**
     * Method to add more entriesd into the down channels map
     * 
     * @param _downChannelsMapping
     *            to add more in this object
     */
    public void addDownChannelsMapping(Map<String, String> _downChannelsMapping) {
        if (_downChannelsMapping != null)
            this.downChannelsMapping.putAll(_downChannelsMapping);
    }

    /**
     * @param arg
     *            the arguments if any
     */
    public static void main(String[] arg) {
        // convertMacToInt uses no instance state, so the private constructor is enough for this
        // command-line check.
        SnmpQueryBrowser queryBrowser = new SnmpQueryBrowser();
        if (arg.length > 0) {
            for (int i = 0; i < arg.length; i++) {
                System.out.println("MAC id conversion for " + arg[i] + " is : " + queryBrowser.convertMacToInt(arg[i]));
            }
        } else {
            System.out.println("No MAC address input found.");
        }
    }

}
