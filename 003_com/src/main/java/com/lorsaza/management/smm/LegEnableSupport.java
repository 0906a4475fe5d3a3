package com.lorsaza.management.smm;

/**
 * A login event generator (LEG) of the subscriber-management server.
 */
public interface LegEnableSupport {
}
