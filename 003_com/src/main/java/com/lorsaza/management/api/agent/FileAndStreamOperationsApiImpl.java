/*
 * Gives local File and stream objects whose work is done by the agent's file manager MBean. Each
 * open returns an Integer handle, which is kept in a RemoteFile, RemoteOutputStream or
 * RemoteInputStream, and every later operation passes that handle back. Failures reach open as
 * WrapperException, which is turned into FileNotFoundException when the target exception is one;
 * failures in mkdirs and the streams come through call as IOException. RemoteFile redirects only
 * mkdirs, so its other File methods act on the local path.
 */
package com.lorsaza.management.api.agent;

import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.management.MBeanException;

import org.apache.log4j.Logger;

/**
 * FileAndStreamOperationsApi over a dispatcher to the agent's file manager: the files and streams
 * are the file manager's, reached by the handles it gives.
 */
public class FileAndStreamOperationsApiImpl extends BaseApi implements FileAndStreamOperationsApi
{
	private static Logger logcat = Logger.getLogger(FileAndStreamOperationsApiImpl.class);

	public FileAndStreamOperationsApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public Object getAbsoluteRemoteFile(String path) throws WrapperException
	{
		return new RemoteFile(path, (Integer) invoke(MBeanNames.FILE_MANAGER, "getAbsoluteRemoteFile", new Object[] { path }, new String[] { STRING_CLASS_NAME }));
	}

	public Object getAbsoluteOutputStream(String path) throws WrapperException, FileNotFoundException
	{
		return new RemoteOutputStream(open("getAbsoluteOutputStream", path));
	}

	public Object getAbsoluteInputStream(String path) throws WrapperException, FileNotFoundException
	{
		return new RemoteInputStream(open("getAbsoluteInputStream", path));
	}

	public void disposeOfRemoteFile(File file) throws WrapperException
	{
		// The cast means only Files made by getAbsoluteRemoteFile are accepted; any other File
		// throws ClassCastException.
		invoke(MBeanNames.FILE_MANAGER, "disposeOfRemoteFile", new Object[] { ((RemoteFile) file).handle }, new String[] { "int" });
	}

	/**
	 * Opens a stream on the device's file; a file that the device can't open is a
	 * FileNotFoundException here as well.
	 */
	private Integer open(String operation, String path) throws WrapperException, FileNotFoundException
	{
		try
		{
			return (Integer) invoke(MBeanNames.FILE_MANAGER, operation, new Object[] { path }, new String[] { STRING_CLASS_NAME });
		}
		catch (WrapperException e)
		{
			// The cause chain checked is WrapperException, then MBeanException, then
			// FileNotFoundException as the target; any other failure is rethrown unchanged.
			if (e.getCause() instanceof MBeanException && ((MBeanException) e.getCause()).getTargetException() instanceof FileNotFoundException)
				throw (FileNotFoundException) ((MBeanException) e.getCause()).getTargetException();
			throw e;
		}
	}

	private Object call(String operation, Object[] params, String[] signature) throws IOException
	{
		try
		{
			return invoke(MBeanNames.FILE_MANAGER, operation, params, signature);
		}
		catch (WrapperException e)
		{
			// Stream methods are declared to throw only IOException, so the WrapperException is
			// wrapped and kept as the cause.
			throw new IOException(e.getMessage(), e);
		}
	}

	private class RemoteFile extends File
	{
		private Integer handle;

		RemoteFile(String path, Integer handle)
		{
			super(path);
			this.handle = handle;
		}

		public boolean mkdirs()
		{
			try
			{
				// mkdirs cannot throw a checked exception, so a failed call is logged and reported
				// as false, the way a local mkdirs reports failure.
				return ((Boolean) call("mkdirs", new Object[] { handle }, new String[] { "int" })).booleanValue();
			}
			catch (IOException e)
			{
				logcat.error("mkdirs " + getPath() + " failed", e);
				return false;
			}
		}
	}

	private class RemoteOutputStream extends OutputStream
	{
		private Integer handle;

		RemoteOutputStream(Integer handle)
		{
			this.handle = handle;
		}

		public void write(int b) throws IOException
		{
			// A single byte goes through the array write, which means one file manager call per
			// byte.
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			// Only the slice from off to off+len is copied and sent; for example, off 2 and len 3
			// sends b[2], b[3] and b[4].
			call("write", new Object[] { handle, Arrays.copyOfRange(b, off, off + len) }, new String[] { "int", BYTE_ARRAY_CLASS_NAME });
		}

		public void close() throws IOException
		{
			call("close", new Object[] { handle }, new String[] { "int" });
		}
	}

	private class RemoteInputStream extends InputStream
	{
		private Integer handle;

		RemoteInputStream(Integer handle)
		{
			this.handle = handle;
		}

		public int read() throws IOException
		{
			byte[] b = new byte[1];
			// Masking with 0xFF maps the signed byte to 0..255, so -1 is kept free to mean end of
			// stream; for example, byte -1 is returned as 255.
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		public int read(byte[] b, int off, int len) throws IOException
		{
			byte[] data = (byte[]) call("read", new Object[] { handle, new Integer(len) }, new String[] { "int", "int" });
			// A null array from the file manager means end of stream.
			if (data == null)
				return -1;
			// All bytes returned by the file manager are copied into b starting at off, and their
			// count is returned; an empty array gives 0.
			System.arraycopy(data, 0, b, off, data.length);
			return data.length;
		}

		public void close() throws IOException
		{
			call("close", new Object[] { handle }, new String[] { "int" });
		}
	}
}
