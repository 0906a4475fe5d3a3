package com.lorsaza.management.framework.fsmanager;

import com.lorsaza.management.framework.agent.AgentStarterBase;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The agent's file manager: the device's files, for clients that reach them over the RPC layer.
 * A client gets a handle for a file, or for a stream it opens on a file, and works on it by that
 * handle until it disposes of the file or closes the stream.
 */
public class FileManagerMBean extends ExtendedMBean
{
	private static final int DISK_UNITS = 1024;

	private HashMap<Integer, Object> remoteObjects = new HashMap<Integer, Object>();
	private int lastHandle = 0;

	/**
	 * The free space of the disk that holds the agent's data folder, as {names, values}:
	 * availableSpace, in units of diskUnits bytes.
	 */
	public Object[] getFreeDiskSpace()
	{
		long available = AgentStarterBase.getRootFile("").getUsableSpace() / DISK_UNITS;
		return new Object[] { new String[] { "availableSpace", "diskUnits" },
				new Object[] { new Integer((int) Math.min(available, Integer.MAX_VALUE)), new Integer(DISK_UNITS) } };
	}

	/**
	 * The agent's data folder.
	 */
	public static String getRoot()
	{
		return AgentStarterBase.getRootFile("").getPath();
	}

	public int getAbsoluteRemoteFile(String path)
	{
		return add(new File(path));
	}

	public boolean mkdirs(int handle)
	{
		return ((File) get(handle)).mkdirs();
	}

	public void disposeOfRemoteFile(int handle)
	{
		remove(handle);
	}

	public int getAbsoluteOutputStream(String path) throws FileNotFoundException
	{
		return add(new FileOutputStream(path));
	}

	public int getAbsoluteInputStream(String path) throws FileNotFoundException
	{
		return add(new FileInputStream(path));
	}

	public void write(int handle, byte[] data) throws IOException
	{
		((OutputStream) get(handle)).write(data);
	}

	/**
	 * Up to length bytes of the stream; null at its end.
	 */
	public byte[] read(int handle, int length) throws IOException
	{
		byte[] buf = new byte[length];
		int n = ((InputStream) get(handle)).read(buf);
		return n < 0 ? null : Arrays.copyOf(buf, n);
	}

	public void close(int handle) throws IOException
	{
		((Closeable) remove(handle)).close();
	}

	private synchronized int add(Object remoteObject)
	{
		remoteObjects.put(new Integer(++lastHandle), remoteObject);
		return lastHandle;
	}

	private synchronized Object get(int handle)
	{
		return remoteObjects.get(new Integer(handle));
	}

	private synchronized Object remove(int handle)
	{
		return remoteObjects.remove(new Integer(handle));
	}
}
