package com.lanravo.vlink.device;

/**
 * No device of the VLink manager has the name asked for.
 */
public class DeviceDoesNotExistException extends Exception {

    public DeviceDoesNotExistException(String message) {
        super(message);
    }
}
