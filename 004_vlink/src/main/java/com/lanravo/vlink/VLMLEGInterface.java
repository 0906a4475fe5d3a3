package com.lanravo.vlink;

/**
 * A login event generator (LEG) that registers with the VLink manager.
 */
public interface VLMLEGInterface {
}
