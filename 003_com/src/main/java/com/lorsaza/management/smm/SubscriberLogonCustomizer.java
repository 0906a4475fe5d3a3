package com.lorsaza.management.smm;

import java.util.HashMap;
import java.util.List;

/**
 * The policy association of a login event generator: turns the data of a login source into the
 * properties (package, vlinks...) of the subscriber's login, from the policies of its
 * configuration file and their mapping tables.
 */
public interface SubscriberLogonCustomizer {

    /**
     * Reads the configuration file, or only checks it when validateOnly is set.
     *
     * @throws IllegalArgumentException when the file is not valid
     */
    public void init(String configFileName, boolean validateOnly, boolean cfgFileUnderConfigDir) throws IllegalArgumentException;

    /**
     * Adds the properties that the policies give for the source data; null when the subscriber
     * must not be logged in.
     */
    public SubscriberLoginData convert(Object params, SubscriberLoginData subscriberData, String logPrefix);

    /**
     * The up and down vlink ids of each cable modem of the device.
     */
    public HashMap<String, Integer[]> convert(String[] cmMacs, String deviceIp, boolean multiQueueMode);

    public void setSubscriberManagementInterface(SubscriberManagementInterface smmInterface);

    public void setRectypeForDocsis30(List<Integer> rectypeList);

    public void addMappingData(String policyName, Object[] ipAddr, Object[] optionVal, int[] value);

    public void removeMappingData(String policyName, Object[] ipAddr, Object[] optionVal, int[] value);

    public void removeMappings(String policyName);

    public String[] getPolicyNames();

    public String getFormattedInfo(String policyName);

    public boolean clearMappingTable(String policyName);

    public void takePolicyManagement(String policyName);

    public void releasePolicyManagement(String policyName);

    public String getMappingTable(String policyName);
}
