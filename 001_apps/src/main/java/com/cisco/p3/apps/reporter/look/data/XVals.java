package com.cisco.p3.apps.reporter.look.data;

/**
 * Data grids are by essence 2-dimentional, and most charts are as well, however
 * charts often deal with 3-dimentional data requiring an "X value". This is 
 * indispensable to some types of charts (e.g. scatter, temporal charts, but 
 * also pie charts) and will be unused by some others (e.g. horizontal stacking
 * or non-stacking bar charts, where datapoints are grouped by their labels, and
 * all bear their X values as their key.)<br>
 */
public class XVals extends LocatableProperty {
    /**
     * Defines whether points with the same X values should be coalesced
     * @param coalesce whether repetitions of the XVal should be coalesced
     */
    public boolean isCoalesce() { return coalesce; }
    public void setCoalesce(boolean coalesce) { this.coalesce = coalesce; }
    /**
     * Off by default. This class only stores the flag.
     */
    private boolean coalesce = false;
}
