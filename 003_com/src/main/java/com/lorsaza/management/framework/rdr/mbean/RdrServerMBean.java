/*
 * Runs a TCP server for RDRs. startMBean binds the socket and starts one acceptor thread, which
 * starts a reader thread for each connection it accepts. Each reader reads length-prefixed
 * records, wraps each as an EncodedRDR and dispatches it, on its own thread, to the listener
 * registered for its tag. The listener map is guarded by this object's monitor and the list of
 * open sockets by its own. That lets stopMBean close the server socket and the connections, which
 * ends the acceptor and the readers.
 */
package com.lorsaza.management.framework.rdr.mbean;

import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The RDR server: takes the connections of the SEs on the host (rdr.host, default localhost) and
 * port (rdr.port) of the agent configuration, reads the RDRs that they send (see EncodedRDR), and
 * hands each one to the listener registered for its tag, on the connection's thread. An RDR of a
 * tag without a listener is dropped.
 */
public class RdrServerMBean extends ExtendedMBean
{
	private static Logger logcat = Logger.getLogger(RdrServerMBean.class);

	public static final String PORT_ENTRY = "rdr.port";
	public static final String HOST_ENTRY = "rdr.host";
	/**
	 * Upper bound on a record's declared length, checked before the buffer is allocated, so a bad
	 * length prefix cannot make a reader allocate a huge array.
	 */
	private static final int MAX_RDR_LENGTH = 65536;

	public static final String STATS_RECEIVED_RDRS = "RdrServer.receivedRdrs";
	public static final String STATS_DROPPED_RDRS = "RdrServer.droppedRdrs";

	private SyncStatsVar receivedRdrs = SyncStatsVar.createSyncStatsVar(STATS_RECEIVED_RDRS);
	private SyncStatsVar droppedRdrs = SyncStatsVar.createSyncStatsVar(STATS_DROPPED_RDRS);

	private Map<Long, RdrListener> listeners = new HashMap<Long, RdrListener>();
	private ServerSocket serverSocket;
	/**
	 * Sockets of the open connections: the acceptor adds them and each reader removes its own when
	 * it ends, so stopMBean can close whatever is still open.
	 */
	private ArrayList<Socket> connections = new ArrayList<Socket>();

	public void startMBean()
	{
		super.startMBean();
		String host = Configuration.getEntry(HOST_ENTRY, "localhost");
		// With no port configured the port is -1, which ServerSocket rejects; the exception is
		// caught below and logged, and no acceptor is started.
		int port = Configuration.getIntEntry(PORT_ENTRY, -1);
		try
		{
			// A backlog of 0 lets ServerSocket use its default queue length; binding to the
			// configured address means only that interface takes connections.
			serverSocket = new ServerSocket(port, 0, InetAddress.getByName(host));
		}
		catch (Exception e)
		{
			logcat.fatal("could not start the RDR server on " + host + ':' + port, e);
			return;
		}
		Thread acceptor = new Thread("RdrServer")
		{
			public void run()
			{
				accept();
			}
		};
		// Daemon threads do not keep the JVM running once the agent's other threads end.
		acceptor.setDaemon(true);
		acceptor.start();
		logcat.info("RDR server listening on " + host + ':' + port);
	}

	public void stopMBean()
	{
		try
		{
			if (serverSocket != null)
				serverSocket.close();
			synchronized (connections)
			{
				for (Socket s : connections)
					s.close();
			}
		}
		catch (IOException e)
		{
			logcat.error("could not stop the RDR server", e);
		}
		super.stopMBean();
	}

	/**
	 * The listener takes the RDRs of the tag from now on, in place of any other.
	 */
	public synchronized void registerListener(long tag, RdrListener listener)
	{
		listeners.put(tag, listener);
	}

	public synchronized void unregisterListener(long tag)
	{
		listeners.remove(tag);
	}

	private synchronized RdrListener getListener(long tag)
	{
		return listeners.get(tag);
	}

	private void accept()
	{
		// Closing the server socket in stopMBean makes accept throw; the closed check then skips
		// the error log, and the loop condition ends the thread.
		while (!serverSocket.isClosed())
		{
			final Socket socket;
			try
			{
				socket = serverSocket.accept();
			}
			catch (IOException e)
			{
				if (!serverSocket.isClosed())
					logcat.error("RDR server: could not accept a connection", e);
				continue;
			}
			synchronized (connections)
			{
				connections.add(socket);
			}
			Thread reader = new Thread("RdrConnection " + socket.getRemoteSocketAddress())
			{
				public void run()
				{
					read(socket);
				}
			};
			reader.setDaemon(true);
			reader.start();
		}
	}

	private void read(Socket socket)
	{
		logcat.info("RDR connection from " + socket.getRemoteSocketAddress());
		try
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true)
			{
				int length = in.readInt();
				// The length counts the whole record, its own 4 bytes included, so it must cover
				// at least the 20-byte header; a negative value from readInt fails this check too
				// and ends the connection.
				if (length < EncodedRDR.HEADER_LENGTH || length > MAX_RDR_LENGTH)
					throw new IOException("RDR of length " + length);
				byte[] data = new byte[length];
				// EncodedRDR requires its first four bytes to equal the array length, so the
				// length already consumed is written back big-endian; for length 28 the array gets
				// 28 bytes and readFully fills bytes 4 to 27 from the stream.
				data[0] = (byte) (length >>> 24);
				data[1] = (byte) (length >>> 16);
				data[2] = (byte) (length >>> 8);
				data[3] = (byte) length;
				in.readFully(data, 4, length - 4);
				dispatch(new EncodedRDR(data));
			}
		}
		catch (EOFException e)
		{
			// Reached at a clean end of stream before a length, and also when the peer closes in
			// the middle of a record.
			logcat.info("RDR connection closed by " + socket.getRemoteSocketAddress());
		}
		catch (IOException e)
		{
			// A socket closed by stopMBean also throws here; only failures on a still-open socket
			// are logged as errors.
			if (!socket.isClosed())
				logcat.error("RDR connection from " + socket.getRemoteSocketAddress() + " dropped", e);
		}
		finally
		{
			// Runs on every exit, so the connection leaves the list and its socket is closed
			// whether the peer ended, a record was bad or the server stopped.
			synchronized (connections)
			{
				connections.remove(socket);
			}
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// closed already
			}
		}
	}

	private void dispatch(EncodedRDR rdr)
	{
		// Every record counts as received; droppedRdrs counts those with no listener and those
		// whose listener threw a RuntimeException, which is logged so the reader goes on with the
		// next record.
		receivedRdrs.increaseCount();
		RdrListener listener = getListener(rdr.getTag());
		if (listener == null)
		{
			droppedRdrs.increaseCount();
			if (logcat.isDebugEnabled())
				logcat.debug("no listener - dropping " + rdr);
			return;
		}
		try
		{
			// The listener runs outside the lock, so a slow handler holds up only this
			// connection's reads, not registration or the other connections.
			listener.handle(rdr);
		}
		catch (RuntimeException e)
		{
			droppedRdrs.increaseCount();
			logcat.error("could not handle " + rdr, e);
		}
	}
}
