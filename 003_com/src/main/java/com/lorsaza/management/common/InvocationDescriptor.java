/*
 * A serializable record of one MBean operation, described but not carried out: an invoke, an
 * attribute read or an attribute write. Each constructor fixes the type and fills only the fields
 * that type uses, so the others stay null.
 */
package com.lorsaza.management.common;

import java.io.Serializable;

import javax.management.Attribute;
import javax.management.ObjectName;

/**
 * One operation on an MBean, described rather than done: an invoke, an attribute read or an
 * attribute write.
 */
public class InvocationDescriptor implements Serializable
{
	/**
	 * The type codes getType returns; toString prints the number, not the name.
	 */
	public static final int INVOKE = 0;
	public static final int GET_ATTRIBUTE = 1;
	public static final int SET_ATTRIBUTE = 2;

	private int type;
	private ObjectName objectName;
	private String operationName;
	private Object[] params;
	private String[] signature;
	private String attributeName;
	private Attribute attribute;

	public InvocationDescriptor(ObjectName objectName, String operationName, Object[] params, String[] signature)
	{
		this.type = INVOKE;
		this.objectName = objectName;
		this.operationName = operationName;
		this.params = params;
		this.signature = signature;
	}

	/**
	 * operationName also takes the attribute name, so getOperationName and toString still name
	 * something for a read; params and signature stay null.
	 */
	public InvocationDescriptor(ObjectName objectName, String attributeName)
	{
		this.type = GET_ATTRIBUTE;
		this.objectName = objectName;
		this.operationName = attributeName;
		this.attributeName = attributeName;
	}

	public InvocationDescriptor(ObjectName objectName, Attribute attribute)
	{
		this.type = SET_ATTRIBUTE;
		this.objectName = objectName;
		// Both names come from the attribute, so a null attribute throws NullPointerException
		// here.
		this.operationName = attribute.getName();
		this.attributeName = attribute.getName();
		this.attribute = attribute;
	}

	public int getType()
	{
		return type;
	}

	public ObjectName getObjectName()
	{
		return objectName;
	}

	public String getOperationName()
	{
		return operationName;
	}

	public Object[] getParams()
	{
		return params;
	}

	public String[] getSignature()
	{
		return signature;
	}

	public String getAttributeName()
	{
		return attributeName;
	}

	public Attribute getAttribute()
	{
		return attribute;
	}

	public String toString()
	{
		// For example, a read of attribute Name on Agent:name=Statistics prints
		// "Agent:name=Statistics.Name (type 1)".
		return objectName + "." + operationName + " (type " + type + ')';
	}
}
