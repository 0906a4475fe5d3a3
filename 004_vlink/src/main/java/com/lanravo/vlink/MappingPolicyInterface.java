package com.lanravo.vlink;

/**
 * The VLink manager as a LEG asks it about the vlink mappings of the devices it learns of.
 */
public interface MappingPolicyInterface {

    /**
     * The device of the relay agent whose vlink association is missing, or null.
     */
    public DeviceGiaddInfo missingVlinkAssicoation(String relayAgent);

    /**
     * Sets the vlink mappings of the device of a relay agent the LEG has just seen.
     */
    public boolean setMappingsForIPDRIp(String relayAgent);

    public boolean isSCEExistsForVLM(String sceIP);
}
