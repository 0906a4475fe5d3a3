package com.lorsaza.management.leg.ipdr;

/**
 * A field of an IPDR template: its id, its name in the records, its type and whether the
 * collector keeps it.
 */
public class IPDRFieldAttribute {

	private int keyId;
	private String keyName;
	private int keyType;
	private boolean keyUsed;

	public IPDRFieldAttribute(int keyId, String keyName, int keyType, boolean keyUsed) {
		this.keyId = keyId;
		this.keyName = keyName;
		this.keyType = keyType;
		this.keyUsed = keyUsed;
	}

	public int getKeyId() {
		return keyId;
	}

	public String getKeyName() {
		return keyName;
	}

	public int getKeyType() {
		return keyType;
	}

	public boolean isKeyUsed() {
		return keyUsed;
	}
}
