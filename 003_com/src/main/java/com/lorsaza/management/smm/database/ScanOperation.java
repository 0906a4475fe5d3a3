package com.lorsaza.management.smm.database;

import org.apache.log4j.Logger;

/**
 * Walks the elements of a repository iterator and hands each to a handler, at most rate
 * elements a second (no limit when rate is 0 or less).
 */
public class ScanOperation {

    private static Logger logcat = Logger.getLogger(ScanOperation.class);

    /**
     * The repository's iterators over the scanned rows. finishup() releases the iterator's
     * resources; previousCompletedSuccessfuly() tells it that the element last returned was
     * handled.
     */
    public interface Iterator extends java.util.Iterator {
        public int getTotal();

        public void previousCompletedSuccessfuly();

        public void finishup();
    }

    private Iterator iterator;
    private ScannedElementHandler handler;
    private int rate;
    private String name;
    private int count = 0;

    public ScanOperation(Iterator iterator, ScannedElementHandler handler, int rate, String name) {
        this.iterator = iterator;
        this.handler = handler;
        this.rate = rate;
        this.name = name;
    }

    public void performScan() {
        logcat.debug(name + " scan started, " + (iterator.getTotal() == -1 ? "" : iterator.getTotal() + " ") + "elements to scan");
        long secondStart = System.currentTimeMillis();
        int inSecond = 0;
        try {
            while (iterator.hasNext()) {
                Object element = iterator.next();
                if (element == null) break;
                if (handler.handle(element)) {
                    iterator.previousCompletedSuccessfuly();
                    count++;
                }
                if (rate > 0 && ++inSecond >= rate) {
                    long rest = secondStart + 1000 - System.currentTimeMillis();
                    if (rest > 0) Thread.sleep(rest);
                    secondStart = System.currentTimeMillis();
                    inSecond = 0;
                }
            }
        } catch (InterruptedException e) {
            logcat.warn(name + " scan interrupted");
            Thread.currentThread().interrupt();
        } finally {
            iterator.finishup();
        }
        logcat.debug(name + " scan done, " + count + " elements handled");
    }

    public int getCount() {
        return count;
    }
}
