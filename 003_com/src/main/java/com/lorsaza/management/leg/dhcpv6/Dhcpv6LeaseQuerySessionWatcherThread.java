package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;

import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * Periodically processes expired DHCPv6 Lease Query sessions: logs the timeouts,
 * counts server failures (toggling to the redundant server when needed) and
 * releases the sessions.
 * 
 */
public class Dhcpv6LeaseQuerySessionWatcherThread implements Runnable {
	private static Logger logcat = Logger.getLogger(Dhcpv6LeaseQuerySessionWatcherThread.class);
	
	/**
	 * Flag to control thread (while true => running is true)
	 */
	private volatile boolean running = false;
	
	/**
	 * session handler.
	 */
	private Dhcpv6LeaseQuerySessionHandler dhcpv6LeaseQuerySessionHandler = null;

	/**
	 * Default delay between batched
	 */
	public static final int DELAY_BETWEEN_BATCHES				= 1;

	/**
	 * Delay between varios batches 
	 */
	private long delayBetweenBatchesMs							= DELAY_BETWEEN_BATCHES*1000;
		
	/**
	 * Default flag for log timed out requests in userlog	
	 */
	public static final boolean DEFAULT_LOG_TIMED_OUT_QUERIES 	= true;

	/**
	 * Default flag for log failed requests in userlog
	 */
	public static final boolean DEFAULT_LOG_FAILED_QUERIES 		= true;
	
	/**
	 * Default flag for log all requests in userlog
	 */
	public static final boolean DEFAULT_LOG_ALL_QUERIES			= false;

	/**
	 * Default flag for log login failures
	 */
	public static final boolean DEFAULT_LOG_LOGIN_FAILURES	= true;

	/**
	 * Flag for logging timed out requests to the user log
	 */
	private boolean logTimedoutQueries							= DEFAULT_LOG_TIMED_OUT_QUERIES;
	
	/**
	 * Used to log userlog messages
	 */
	protected CustomUserLogMessages userLogFormatter = null;		
	
	private static final String NA = "N/A";
	
	/**
	 * Reference to the Watcher thread
	 */
	protected volatile Thread watcherThread = null;
	
	/**
	 * Constructor:
	 * 
	 * @param delayBetweenBatches - delay between batches (in seconds)
	 * @param logTimedoutQueries - whether timed out queries are logged to the user log
	 * @param userLogFormatter - formatter for user log messages
	 */
	public Dhcpv6LeaseQuerySessionWatcherThread( int delayBetweenBatches, boolean logTimedoutQueries, CustomUserLogMessages userLogFormatter ) {
		// Store delay between batches in millis
		this.delayBetweenBatchesMs						= delayBetweenBatches*1000;
		this.logTimedoutQueries 						= logTimedoutQueries;
		this.userLogFormatter							= userLogFormatter; 			
		this.dhcpv6LeaseQuerySessionHandler				= Dhcpv6LeaseQuerySessionHandler.getInstance();					
	}
	
	/**
	 * Starts the thread
	 */
	public synchronized void start() {
		// The previous thread is stopped before a new one is created.
		if( watcherThread != null ) {
			terminate();
		}

		running = true;
		watcherThread = new Thread( this, "DHCPv6 Lease Query Session Watcher" );
		watcherThread.start();
		logcat.info("DHCPv6 Lease Query Session Watcher is started"
					+ ", processed sessions: "
					+ "delay between batched=" + (delayBetweenBatchesMs/1000)
					+ " sec"
		);		
	}
	
	@Override
	public void run() {
		// A thread that a restart replaced ends, even though running is set again for the new one.
		while( running && Thread.currentThread() == watcherThread ) {
			try {

				// The sleep comes first, so the first check happens one delay after start. An
				// interrupt from terminate ends the sleep through the catch below.
				Thread.sleep( delayBetweenBatchesMs );
				
				//////////////////////////////////////////////////////////////////////////////
				// Handle timed out sessions
				//////////////////////////////////////////////////////////////////////////////
				Dhcpv6LeaseQuerySession[] sessions = dhcpv6LeaseQuerySessionHandler.getExpiredSessions();
				if(sessions!= null) {
				
					for( int i=0; i<sessions.length; i++) {
						int id = sessions[i].getId();
						String idS = getIdAsString(id);
						String server = getServerAsString(sessions[i].getActiveServer());
						String qIp = sessions[i].getQueriedIp();
						// Sessions with an invalid id are neither counted nor released.
						if( id != Dhcpv6LeaseQuerySession.INVALID_ID ) {
							//if there is one request sent to one dhcpv6 server
							if (dhcpv6LeaseQuerySessionHandler.isActiveStandby()) {
								logcat.warn("Session=" + idS + " is in valid state and expired. IP=" + qIp 
										+ ",server=" + server);
								
								if( logTimedoutQueries ) {
									UserLog.warn("SM", userLogFormatter.get("DhcpV6LeaseQueryLEGMBean.queryTimedOut",new String[]{idS,qIp,server}));
								}
								
								InetAddress activeServer = sessions[i].getActiveServer();
								if (activeServer == null) {
									//it can happen when session was already cleared, and session 
									//handler is inconsistent
									logcat.warn("toggleDhcpServers: session was cleared before toggle");
								} else if (activeServer.equals(dhcpv6LeaseQuerySessionHandler.getActiveServer())) {
									// A true result means the servers were switched. The break
									// skips releasing this session and the rest of the batch. If
									// still expired and running, they come back on the next pass,
									// where the server check sends them to the already-switched
									// branch and they are then released.
									if (dhcpv6LeaseQuerySessionHandler.incrementNumberOfFailures(activeServer)) {
										logcat.info("Switched to the redundant DHCP Server due to timeout in session="
													+ idS);
										//we isolated just one session now, afterwards toggle will happen, and next session
										//will be processed, or will timeout again, or will be valid							
										break;
									}
								} else {
									logcat.debug("DHCPv6 Servers already switched, don't toggle");
								}
								
							} else {
								// Otherwise every queried server is charged with the failure.
								InetAddress[] queriedServers = sessions[i].getQueriedServers();
								dhcpv6LeaseQuerySessionHandler.incrementNumberOfFailures(queriedServers);
								StringBuilder sb = new StringBuilder();
								for (InetAddress ia:queriedServers) {
									sb.append(getServerAsString(ia)).append(",");
								}
								// This drops the trailing comma and needs at least one server.
								// With an empty array it throws, and the catch below then abandons
								// the rest of the batch.
								sb.deleteCharAt(sb.lastIndexOf(","));
								
								logcat.warn("Session=" + idS + " is in valid state and expired. IP=" + qIp 
										+ ",servers=" + sb.toString());
								
								if( logTimedoutQueries ) {
									UserLog.warn("SM", userLogFormatter.get("DhcpV6LeaseQueryLEGMBean.queryTimedOut",
											new String[]{idS,qIp,sb.toString()}));
								}
												
							}

							dhcpv6LeaseQuerySessionHandler.releaseSession(sessions[i].getId());
						}
					}
				}

			} catch( Exception e ) {
				// Exceptions after terminate, such as the interrupt, are not logged.
				if( running ) {
					logcat.error( e, e );
				}
			}
		}
	}

	String getIdAsString(int id) {
		if (id == Dhcpv6LeaseQuerySession.INVALID_ID) {
			return NA;
		} else {
			return String.valueOf(id);
		}
	}

	String getServerAsString(InetAddress server) {
		if (server != null) {
			return server.getHostAddress();
		} else {
			return NA;
		}
	}	

	/**
	 * Stops the thread
	 */
	public synchronized void terminate() {
		running = false;
		if ( watcherThread != null ) {
			watcherThread.interrupt();
			watcherThread = null;
		}
	}

	
	public boolean getLogTimedOutQueries() {
		return logTimedoutQueries;
	}
	
	public void setLogTimedOutQueries( boolean enable ) {
		logTimedoutQueries = enable;
	}
	
	/**
	 * Set the delay between batches (in seconds)
	 */
	public void setDelayBetweenBatches( int delat ) {
		long delay = delat*1000;
		// An unchanged delay does not restart the thread.
		if( delay != delayBetweenBatchesMs ) {
			delayBetweenBatchesMs = delay;
			
			// If thread is running, restart it
			if( running ) {
				// terminate clears running before it returns, so the wait loop below exits at
				// once. start then creates a new thread; the old one ends after its current pass.
				terminate();
				// Give it time to stop
				int cnt = 10;
				while( running && cnt > 0 ) {
					try {
						Thread.sleep( 200 );
					} catch( Exception e ) {
						// Ignored
					}
					cnt--;
				}
				start();
			}
		}
	}
}
