package com.lanravo.vlink.device;

/**
 * The SCE allows fewer vlinks than the repository already holds for it.
 */
public class ReducedNumberOfVlinksInSceException extends Exception {

    public ReducedNumberOfVlinksInSceException(String message) {
        super(message);
    }
}
