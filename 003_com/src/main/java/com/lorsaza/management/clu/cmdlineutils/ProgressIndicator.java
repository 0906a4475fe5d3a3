package com.lorsaza.management.clu.cmdlineutils;

/**
 * The source of the progress a ProgressLine shows.
 */
public interface ProgressIndicator
{
    /**
     * How much of the work is done, from 0 to 1.
     */
    double getProgress() throws Exception;
}
