package com.cisco.p3.apps.reporter.templates;

/**
 * Object should implement this interface if it has something
 * to say to report parameters page before them.
 */
public interface IPreambleProvider {

    /**
     * Text shown on the report parameters page ahead of the parameters. getFullPreamble gives the
     * complete version.
     */
    String getPreamble();
    
    /**
     * Provides the full preamble.
     */
    public String getFullPreamble();

}
