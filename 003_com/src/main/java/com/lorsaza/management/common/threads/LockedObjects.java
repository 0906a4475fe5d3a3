package com.lorsaza.management.common.threads;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Locks on keys (names or objects, compared by equals). A key is held by one thread at a time;
 * the holding thread may lock it again and must unlock it as many times.
 */
public class LockedObjects {

    private static class Owner {
        Thread thread = Thread.currentThread();
        int count = 1;
    }

    private HashMap owners = new HashMap();

    /**
     * Waits as long as it takes.
     */
    public boolean lock(Object key) {
        return lock(key, 0);
    }

    /**
     * Waits at most timeout milliseconds; 0 waits as long as it takes. Returns false on timeout.
     */
    public synchronized boolean lock(Object key, long timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            Owner owner = (Owner) owners.get(key);
            if (owner == null) {
                owners.put(key, new Owner());
                return true;
            }
            if (owner.thread == Thread.currentThread()) {
                owner.count++;
                return true;
            }
            long wait = timeout == 0 ? 0 : deadline - System.currentTimeMillis();
            if (timeout != 0 && wait <= 0) return false;
            try {
                wait(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Locks both keys, or neither when the timeout passes.
     */
    public synchronized boolean lock(Object key1, Object key2, long timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        if (!lock(key1, timeout)) return false;
        long rest = deadline - System.currentTimeMillis();
        if (lock(key2, timeout == 0 ? 0 : (rest > 0 ? rest : 1))) return true;
        unlock(key1);
        return false;
    }

    public synchronized void unlock(Object key) {
        Owner owner = (Owner) owners.get(key);
        if (owner == null || owner.thread != Thread.currentThread()) return;
        if (--owner.count == 0) {
            owners.remove(key);
            notifyAll();
        }
    }

    public synchronized String getDebugInfo() {
        StringBuilder info = new StringBuilder("locked:");
        for (Iterator iter = owners.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            Owner owner = (Owner) entry.getValue();
            info.append(' ').append(entry.getKey()).append(" by ").append(owner.thread.getName()).append(" (").append(owner.count).append(')');
        }
        return info.toString();
    }
}
