/*
 * An IPDR exporter for tests and tries of the collector stand-in (see README, Stand-ins). It
 * listens on a TCP port of the loopback address and sends each record line given to it to every
 * collector connected, in the stand-in's form (CollectorManager):
 *
 *     <session id> <template id> <name>=<value><TAB><name>=<value>...
 *
 * Its main takes the port and sends the lines of its standard input, in which a blank may stand
 * for the tab between fields.
 */
package standin.ipdr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

public class Exporter implements Runnable {

    private ServerSocket serverSocket;
    private ArrayList<Socket> collectors = new ArrayList<Socket>();

    public Exporter(int port) throws IOException {
        serverSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "IPDR exporter");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void run() {
        try {
            while (true) {
                Socket collector = serverSocket.accept();
                synchronized (this) {
                    collectors.add(collector);
                    notifyAll();
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * Waits at most the milliseconds for a collector to connect.
     *
     * @return whether one is connected
     */
    public synchronized boolean waitForCollector(long timeout) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeout;
        while (collectors.isEmpty() && System.currentTimeMillis() < deadline) {
            wait(Math.max(1, deadline - System.currentTimeMillis()));
        }
        return !collectors.isEmpty();
    }

    /**
     * Sends the record line to the collectors connected; one that is gone is dropped.
     */
    public synchronized void send(String line) {
        for (Iterator<Socket> i = collectors.iterator(); i.hasNext();) {
            Socket collector = i.next();
            try {
                Writer out = new OutputStreamWriter(collector.getOutputStream(), StandardCharsets.UTF_8);
                out.write(line + '\n');
                out.flush();
            } catch (IOException e) {
                i.remove();
            }
        }
    }

    public synchronized void close() throws IOException {
        serverSocket.close();
        for (Socket collector : collectors) {
            collector.close();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: Exporter <port>   (record lines on standard input)");
            System.exit(1);
        }
        Exporter exporter = new Exporter(Integer.parseInt(args[0]));
        System.out.println("exporting on " + exporter.serverSocket.getLocalSocketAddress());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            if (words.length == 3) {
                exporter.send(words[0] + ' ' + words[1] + ' ' + words[2].replaceAll("\\s+", "\t"));
                System.out.println("sent to " + exporter.collectors.size() + " collector(s)");
            }
        }
        exporter.close();
    }
}
