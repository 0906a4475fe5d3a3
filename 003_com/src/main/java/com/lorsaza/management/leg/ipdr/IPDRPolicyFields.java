package com.lorsaza.management.leg.ipdr;

/**
 * A field of an IPDR record that a subscriber ID or a policy is built from: the record key (the
 * IPDR field name) and its type, string or integer.
 */
public class IPDRPolicyFields {

	public String key;
	public String type;

	public IPDRPolicyFields(String key, String type) {
		this.key = key;
		this.type = type;
	}

	public String toString() {
		return key;
	}
}
