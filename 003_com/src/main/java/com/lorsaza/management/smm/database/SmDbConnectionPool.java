package com.lorsaza.management.smm.database;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * A fixed set of repository connections. get() hands out an idle connection, uncommitted, and waits
 * while there is none; put() gives it back.
 */
public class SmDbConnectionPool {

    private static Logger logcat = Logger.getLogger(SmDbConnectionPool.class);

    private ArrayList connections = new ArrayList();
    private LinkedList idle = new LinkedList();

    public synchronized void add(SmDbConnection con) {
        connections.add(con);
        idle.add(con);
        notifyAll();
    }

    public SmDbConnection get() {
        return get(0);
    }

    /**
     * Waits at most timeout milliseconds (0 waits as long as it takes) and returns null if no
     * connection became idle.
     */
    public synchronized SmDbConnection get(long timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        while (idle.isEmpty()) {
            long wait = timeout == 0 ? 0 : deadline - System.currentTimeMillis();
            if (timeout != 0 && wait <= 0) return null;
            try {
                wait(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new DBOperationFailedException("interrupted while waiting for a database connection");
            }
        }
        SmDbConnection con = (SmDbConnection) idle.removeFirst();
        con.committed = false;
        return con;
    }

    public synchronized void put(SmDbConnection con) {
        if (!idle.contains(con)) {
            idle.add(con);
            notifyAll();
        }
    }

    public synchronized int getNumOfWorkers() {
        return connections.size();
    }

    public synchronized int getNumberOfIdleConnections() {
        return idle.size();
    }

    public synchronized void closeConnections() {
        for (int i = 0; i < connections.size(); i++) {
            try {
                ((SmDbConnection) connections.get(i)).close();
            } catch (Exception e) {
                logcat.error("failed to close a database connection", e);
            }
        }
        connections.clear();
        idle.clear();
    }
}
