package com.lorsaza.management.framework.rpc;

import java.io.Serializable;
import java.security.Principal;

/**
 * The identity of an RPC session: its name, which is the client name plus a number.
 */
public class RpcPrincipal implements Principal, Serializable
{
	private String name;

	public RpcPrincipal(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean equals(Object o)
	{
		return o instanceof RpcPrincipal && ((RpcPrincipal) o).name.equals(name);
	}

	public int hashCode()
	{
		return name.hashCode();
	}

	public String toString()
	{
		return name;
	}
}
