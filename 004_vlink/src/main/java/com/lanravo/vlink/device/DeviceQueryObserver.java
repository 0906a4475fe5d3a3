package com.lanravo.vlink.device;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP query of one device: its SNMP session and target, and the device's up time (sysUpTime)
 * as the query last saw it, by which a restart of the device shows.
 */
public class DeviceQueryObserver {

    private static Logger logcat = Logger.getLogger(DeviceQueryObserver.class);

    private static final OID SYS_UP_TIME = new OID("1.3.6.1.2.1.1.3.0");

    private Snmp snmp;
    private CommunityTarget target;
    private long upTime = -1;

    public DeviceQueryObserver(DeviceData device) throws IOException {
        target = new CommunityTarget(new UdpAddress(device.getDeviceIp() + '/' + device.getSnmpPort()),
                new OctetString(device.getSnmpCommunity()));
        target.setVersion(SnmpConstants.version2c);
        snmp = new Snmp(new DefaultUdpTransportMapping());
        snmp.listen();
    }

    public Snmp getSnmp() {
        return snmp;
    }

    public CommunityTarget getTarget() {
        return target;
    }

    /**
     * Asks the device its up time.
     *
     * @return whether it answered
     */
    boolean query() {
        isDeviceJustUp(target);
        return upTime >= 0;
    }

    /**
     * Whether the device has come up since the query last saw it, or does not answer.
     */
    public synchronized boolean isDeviceJustUp(CommunityTarget target) {
        long lastUpTime = upTime;
        upTime = -1;
        try {
            PDU request = new PDU();
            request.add(new VariableBinding(SYS_UP_TIME));
            ResponseEvent response = snmp.get(request, target);
            if (response.getResponse() != null && response.getResponse().getErrorStatus() == PDU.noError) {
                upTime = response.getResponse().get(0).getVariable().toLong();
            }
        } catch (Exception e) {
            logcat.warn("Failed to get the up time of " + target.getAddress(), e);
        }
        if (upTime < 0) {
            logcat.warn(target.getAddress() + " does not answer");
            return true;
        }
        return upTime < lastUpTime;
    }
}
