/*
 * Stand-in for the collector of the IPDR collector library (see README, Stand-ins). It does not
 * speak IPDR/SP: its exporters send their records in a plain form of its own. The collector
 * connects over TCP to each exporter (its address and port) and reads UTF-8 lines, one record a
 * line:
 *
 *     <session id> <template id> <name>=<value><TAB><name>=<value>...
 *
 * where the names are the fields (key names) of the template; an exporter with nothing to send
 * may send the line KEEPALIVE. The collector keeps the records of the sessions it has for the
 * connection whose template is one of the session's, with the template's used fields; a record
 * whose integer field is not a number is dropped. It hands each record to its handler as a map of
 * field name to value. A connection that fails, ends or stays silent for three keep-alive
 * intervals is opened again after the retry interval, as many times as the retry count (-1:
 * always).
 */
package org.ipdr.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CollectorManager {

    private static Logger logcat = Logger.getLogger(CollectorManager.class);

    /**
     * Takes the records the collector receives.
     */
    public interface RecordHandler {
        void handleRecords(List<Map<String, String>> records);
    }

    private RecordHandler handler;
    private HashMap<Integer, Map<String, Boolean>> templates = new HashMap<Integer, Map<String, Boolean>>();
    private HashMap<String, Connection> connections = new HashMap<String, Connection>();

    public CollectorManager(RecordHandler handler) {
        this.handler = handler;
    }

    /**
     * @param fields the used fields, each with whether it is an integer
     */
    public void addTemplate(int templateId, Map<String, Boolean> fields) {
        templates.put(templateId, fields);
    }

    /**
     * Adds a session of an exporter's connection; the sessions of one address and port share the
     * connection. Times are in seconds.
     */
    public void addSession(String exporterName, InetAddress address, int port, int connectTimeout, int keepAlive,
            int retryCount, int retryInterval, byte sessionId, int[] templateIds) {
        String key = address.getHostAddress() + ':' + port;
        Connection connection = connections.get(key);
        if (connection == null) {
            connection = new Connection(exporterName, new InetSocketAddress(address, port), connectTimeout, keepAlive, retryCount,
                    retryInterval);
            connections.put(key, connection);
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < templateIds.length; i++) {
            ids.add(templateIds[i]);
        }
        connection.sessions.put(sessionId, ids);
    }

    /**
     * Opens the connections, each on a thread of its own.
     */
    public void run() {
        for (Connection connection : connections.values()) {
            Thread thread = new Thread(connection, "IPDR collector " + connection.name);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void disconnectAll() {
        for (Connection connection : connections.values()) {
            connection.close();
        }
    }

    private class Connection implements Runnable {
        String name;
        InetSocketAddress address;
        int connectTimeout;
        int keepAlive;
        int retryCount;
        int retryInterval;
        HashMap<Byte, List<Integer>> sessions = new HashMap<Byte, List<Integer>>();
        volatile boolean closed;
        Socket socket;

        Connection(String name, InetSocketAddress address, int connectTimeout, int keepAlive, int retryCount, int retryInterval) {
            this.name = name;
            this.address = address;
            this.connectTimeout = connectTimeout;
            this.keepAlive = keepAlive;
            this.retryCount = retryCount;
            this.retryInterval = retryInterval;
        }

        public void run() {
            for (int retries = 0; !closed; retries++) {
                try {
                    synchronized (this) {
                        socket = new Socket();
                    }
                    socket.connect(address, connectTimeout * 1000);
                    socket.setSoTimeout(3 * keepAlive * 1000);
                    logcat.info("Connected to exporter " + name + " at " + address);
                    retries = 0;
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        Map<String, String> record = parse(line);
                        if (record != null) {
                            handler.handleRecords(Collections.singletonList(record));
                        }
                    }
                    logcat.info("Exporter " + name + " closed the connection");
                } catch (IOException e) {
                    if (!closed) {
                        logcat.warn("Connection to exporter " + name + " at " + address + " failed: " + e.getMessage());
                    }
                } finally {
                    close(socket);
                }
                if (closed || (retryCount >= 0 && retries >= retryCount)) {
                    break;
                }
                try {
                    Thread.sleep(retryInterval * 1000L);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        /**
         * The record of the line, or null when the collector does not keep it.
         */
        Map<String, String> parse(String line) {
            String[] words = line.split(" ", 3);
            if (words.length < 3) {
                return null;
            }
            List<Integer> sessionTemplates;
            Map<String, Boolean> fields;
            try {
                sessionTemplates = sessions.get(Byte.valueOf(words[0]));
                Integer templateId = Integer.valueOf(words[1]);
                if (sessionTemplates == null || !sessionTemplates.contains(templateId)) {
                    logcat.debug("Exporter " + name + ": no session " + words[0] + " with template " + words[1]);
                    return null;
                }
                fields = templates.get(templateId);
            } catch (NumberFormatException e) {
                logcat.warn("Exporter " + name + " sent a bad line: " + line);
                return null;
            }
            HashMap<String, String> record = new HashMap<String, String>();
            String[] values = words[2].split("\t");
            for (int i = 0; i < values.length; i++) {
                int equals = values[i].indexOf('=');
                if (equals < 0 || !fields.containsKey(values[i].substring(0, equals))) {
                    continue;
                }
                String field = values[i].substring(0, equals);
                String value = values[i].substring(equals + 1);
                if (fields.get(field).booleanValue()) {
                    try {
                        Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        logcat.warn("Exporter " + name + ": " + field + " is not a number in " + line);
                        return null;
                    }
                }
                record.put(field, value);
            }
            return record;
        }

        synchronized void close() {
            closed = true;
            close(socket);
        }

        private void close(Socket s) {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                logcat.debug("Closing the connection to " + name, e);
            }
        }
    }
}
