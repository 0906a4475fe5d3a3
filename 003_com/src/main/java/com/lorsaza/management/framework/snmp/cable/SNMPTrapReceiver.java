/*
 * startReceiving binds an snmp4j UDP listener to the port and registers this object as its
 * responder, so snmp4j calls processPdu once for each incoming PDU. processPdu keeps only traps
 * from the listed exporters and builds one record from the bindings whose OIDs fall under the
 * registration-status entry. It passes that record to the notifier, and stopReceiving closes the
 * listener.
 */
package com.lorsaza.management.framework.snmp.cable;

import com.lorsaza.management.framework.ipdr.api.IPDRMessageNotifier;
import com.lorsaza.management.leg.ipdr.IPDRLegMBean;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Receives the SNMP traps (v1, v2c) that the exporters (CMTSs) send about the registration of a
 * cable modem, carrying the modem's columns of docsIf3CmtsCmRegStatusTable, on a UDP port, and
 * hands each to the notifier as a login record of the CM registration template: CmtsIpv4Addr (the
 * sender), CmMacAddr, CmIpv4Addr, CmtsMdIfIndex, CmtsRcsId and CmtsTcsId. Traps of other senders
 * are dropped.
 */
public class SNMPTrapReceiver implements CommandResponder {

    private static Logger logcat = Logger.getLogger(SNMPTrapReceiver.class);

    /**
     * The prefix ends with a dot, so the rest of a matching OID starts with the column number,
     * followed by the row index.
     */
    private static final String DOCS_IF3_CMTS_CM_REG_STATUS_ENTRY = "1.3.6.1.4.1.4491.2.1.20.1.3.1.";

    /** The record fields of the columns, by column. */
    private static final Map<Integer, String> COLUMN_FIELDS = new HashMap<Integer, String>();
    static {
        COLUMN_FIELDS.put(2, "CmMacAddr");
        COLUMN_FIELDS.put(5, "CmIpv4Addr");
        COLUMN_FIELDS.put(7, "CmtsMdIfIndex");
        COLUMN_FIELDS.put(11, "CmtsRcsId");
        COLUMN_FIELDS.put(12, "CmtsTcsId");
    }

    private IPDRMessageNotifier notifier;
    private ArrayList<String> exporterIps;
    private int port;
    private Snmp snmp;

    public SNMPTrapReceiver(IPDRMessageNotifier notifier, ArrayList<String> exporterIps, int port) {
        this.notifier = notifier;
        this.exporterIps = exporterIps;
        this.port = port;
    }

    public void startReceiving() {
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/" + port)));
            snmp.addCommandResponder(this);
            snmp.listen();
            logcat.info("Receiving SNMP traps on port " + port);
        } catch (IOException e) {
            logcat.error("Cannot receive SNMP traps on port " + port, e);
        }
    }

    public void stopReceiving() throws IOException {
        if (snmp != null) {
            snmp.close();
        }
    }

    public void processPdu(CommandResponderEvent event) {
        // The cast relies on the UDP transport, whose peer addresses are UdpAddress, a subclass of
        // IpAddress.
        String sender = ((IpAddress) event.getPeerAddress()).getInetAddress().getHostAddress();
        if (!exporterIps.contains(sender) || event.getPDU() == null) {
            logcat.debug("Dropping an SNMP trap of " + sender);
            return;
        }
        HashMap<String, String> record = new HashMap<String, String>();
        record.put("RecType", IPDRLegMBean.loginRecType);
        record.put("CmtsIpv4Addr", sender);
        List<? extends VariableBinding> bindings = event.getPDU().getVariableBindings();
        for (VariableBinding binding : bindings) {
            String oid = binding.getOid().toString();
            if (!oid.startsWith(DOCS_IF3_CMTS_CM_REG_STATUS_ENTRY)) {
                continue;
            }
            // E.g. prefix + "2.17" leaves "2.17", so column.get(0) is 2 and the binding fills
            // CmMacAddr.
            OID column = new OID(oid.substring(DOCS_IF3_CMTS_CM_REG_STATUS_ENTRY.length()));
            // Columns that are not in COLUMN_FIELDS give null and are skipped; if a column
            // repeats, the later binding overwrites the earlier one.
            String field = COLUMN_FIELDS.get(column.get(0));
            if (field != null) {
                // Colons are removed from the value's text, so "00:11:22:33:44:55" becomes
                // "001122334455".
                record.put(field, binding.getVariable().toString().replaceAll(":", ""));
            }
        }
        // A record is passed on only when it names the modem by its MAC; the sender and RecType
        // fields alone are not enough.
        if (!record.containsKey("CmMacAddr")) {
            logcat.debug("Dropping an SNMP trap of " + sender + " without a cable modem");
            return;
        }
        logcat.debug("SNMP trap of " + sender + ": " + record);
        // Each trap becomes a list holding exactly one record.
        notifier.handleRecords(Collections.<Map<String, String>>singletonList(record));
    }
}
