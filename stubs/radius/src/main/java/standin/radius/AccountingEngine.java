/*
 * Stand-in for the packet engine of the RADIUS listener (see README, Stand-ins). It receives RADIUS
 * accounting requests (RFC 2866) from the configured NASs on one UDP port, checks each request's
 * authenticator with the NAS's shared secret, counts it in the listener's RadiusProxyStat by its
 * Acct-Status-Type and answers it with an Accounting-Response. It logs no subscriber in or out,
 * and drops every other packet.
 */
package standin.radius;

import com.lorsaza.management.radiusproxy.RadiusProxyEngine;
import com.lorsaza.management.radiusproxy.RadiusProxyStat;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class AccountingEngine implements RadiusProxyEngine {

    private static Logger logcat = Logger.getLogger(AccountingEngine.class);

    private static final int ACCOUNTING_REQUEST = 4;
    private static final int ACCOUNTING_RESPONSE = 5;
    private static final int ACCT_STATUS_TYPE = 40;
    private static final int START = 1;
    private static final int STOP = 2;
    private static final int INTERIM_UPDATE = 3;

    private static final int HEADER_LENGTH = 20;
    private static final int MAX_LENGTH = 4096;

    private DatagramSocket socket;
    private Thread receiver;
    private Map<String, String> nasSecrets;
    private RadiusProxyStat stat;

    public void start(InetAddress address, int port, Map<String, String> nasSecrets, RadiusProxyStat stat) throws IOException {
        this.nasSecrets = new HashMap<String, String>(nasSecrets);
        this.stat = stat;
        socket = new DatagramSocket(new InetSocketAddress(address, port));
        receiver = new Thread("RadiusAccounting-" + port) {
            public void run() {
                receive();
            }
        };
        receiver.setDaemon(true);
        receiver.start();
    }

    public void stop() {
        socket.close();
        try {
            receiver.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void receive() {
        byte[] buf = new byte[MAX_LENGTH];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                byte[] response = handle(packet.getAddress().getHostAddress(), Arrays.copyOf(buf, packet.getLength()));
                if (response != null) {
                    socket.send(new DatagramPacket(response, response.length, packet.getSocketAddress()));
                    synchronized (stat) {
                        stat.totalOutPackets++;
                        stat.totalAccountingResponsePackets++;
                    }
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    logcat.error("RADIUS accounting receive failed", e);
                }
            }
        }
    }

    /**
     * Counts the request and gives its response, or null to drop it.
     */
    private byte[] handle(String nasIp, byte[] request) {
        synchronized (stat) {
            stat.totalInPackets++;
            int length = request.length < HEADER_LENGTH ? -1 : ((request[2] & 0xff) << 8) | (request[3] & 0xff);
            int statusType = length < HEADER_LENGTH || length > request.length ? -1 : statusType(request, length);
            if (statusType == -1) {
                stat.totalMalformedPackets++;
                stat.totalDroppedPackets++;
                return null;
            }
            String secret = nasSecrets.get(nasIp);
            if ((request[0] & 0xff) != ACCOUNTING_REQUEST || secret == null || !authentic(request, length, secret)) {
                logcat.debug("dropped a packet of code " + (request[0] & 0xff) + " from " + nasIp);
                stat.totalDroppedPackets++;
                return null;
            }
            stat.totalAccountingPackets++;
            stat.totalAccountingRequestEvents++;
            if (statusType == START) {
                stat.totalAccountingRequestStartEvents++;
            } else if (statusType == INTERIM_UPDATE) {
                stat.totalAccountingRequestInterimEvents++;
            } else if (statusType == STOP) {
                stat.totalAccountingRequestStopEvents++;
            }
            stat.totalSucceededPackets++;
            return response(request, secret);
        }
    }

    /**
     * The Acct-Status-Type of the request, 0 without one, or -1 when its attributes don't add up
     * to its length.
     */
    private static int statusType(byte[] request, int length) {
        int statusType = 0;
        int i = HEADER_LENGTH;
        while (i < length) {
            int attrLength = i + 1 < length ? request[i + 1] & 0xff : 0;
            if (attrLength < 2 || i + attrLength > length) {
                return -1;
            }
            if ((request[i] & 0xff) == ACCT_STATUS_TYPE && attrLength == 6) {
                statusType = ((request[i + 2] & 0xff) << 24) | ((request[i + 3] & 0xff) << 16) | ((request[i + 4] & 0xff) << 8)
                        | (request[i + 5] & 0xff);
            }
            i += attrLength;
        }
        return statusType;
    }

    /**
     * Whether the request authenticator is MD5(code, identifier, length, 16 zero octets,
     * attributes, secret).
     */
    private static boolean authentic(byte[] request, int length, String secret) {
        byte[] copy = Arrays.copyOf(request, length);
        Arrays.fill(copy, 4, HEADER_LENGTH, (byte) 0);
        byte[] expected = md5(copy, secret);
        return MessageDigest.isEqual(expected, Arrays.copyOfRange(request, 4, HEADER_LENGTH));
    }

    /**
     * An Accounting-Response without attributes; its authenticator is MD5(code, identifier, length,
     * request authenticator, secret).
     */
    private static byte[] response(byte[] request, String secret) {
        byte[] response = new byte[HEADER_LENGTH];
        response[0] = ACCOUNTING_RESPONSE;
        response[1] = request[1];
        response[3] = HEADER_LENGTH;
        System.arraycopy(request, 4, response, 4, 16);
        System.arraycopy(md5(response, secret), 0, response, 4, 16);
        return response;
    }

    private static byte[] md5(byte[] packet, String secret) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(packet);
            md.update(secret.getBytes(StandardCharsets.UTF_8));
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
