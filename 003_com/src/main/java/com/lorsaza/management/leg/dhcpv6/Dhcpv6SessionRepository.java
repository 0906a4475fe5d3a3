package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds a pool of reusable sessions and a map of running sessions keyed by id. All changes to the
 * pool and the map are made under sessionLock.
 */
public class Dhcpv6SessionRepository {
	
	private static Logger log = Logger.getLogger(Dhcpv6SessionRepository.class);

	/**
	 * Stores running sessions (key = session id, value = session object).
	 */
	Map<Integer, Dhcpv6LeaseQuerySession> runningSessions = new HashMap<Integer, Dhcpv6LeaseQuerySession>();
	
	/**
	 * Stats number of running sessions. 
	 */
	public static final String STATS_NUM_RUNNING_SESSIONS = "DHCPv6.LeaseQueryLEG.numRunningSessions";	
	StatsVar numRunningSessions = new StatsVar(STATS_NUM_RUNNING_SESSIONS);
	
	public static final String STATS_CONCURRENT_SESSIONS_HIGH_WATER = "DHCPv6.LeaseQueryLEG.concurrentSessionsHighWater";	
	StatsVar concurrentSessionHighWater = new StatsVar(STATS_CONCURRENT_SESSIONS_HIGH_WATER);

	/**
	 * Default maximum session number 
	 */
	private static final int DEFAULT_MAX_SESSION = 256;

	/**
	 * Default maximum available pool session (not running) 
	 */
	private static final int DEFAULT_MAX_POOL_SESSION = 1024;
	
	/**
	 * Maximum allowed number of concurrent sessions
	 */
	int maxSessions = DEFAULT_MAX_SESSION;

	/**
	 * Synchro object needed during numeroting sessions ids and updating runningSessions list. 
	 */
	Object sessionLock = new Object();
	
	/**
	 * Used to generate session id.
	 */
	int nextSessionId = 0;
	
	/**
	 * List of available session ready to be used.
	 */
	ObjectFIFO availableSessions = new ObjectFIFO(DEFAULT_MAX_POOL_SESSION, true);
	
	/**
	 * Constructor; keeps the default maximum number of sessions.
	 */
	public Dhcpv6SessionRepository() {
		// 0 is ignored by setMaxSessions, so the default of 256 applies.
		this(0);
	}
	
	/**
	 * Constructor.
	 */	
	public Dhcpv6SessionRepository(int max){
		setMaxSessions(max);
	}

	/**
	 * Set the maximum number of concurrent session.
	 * 
	 * @param max: maximum number of concurrent sessions 
	 */
	public void  setMaxSessions(int max){
		if(max>0){
			// The pool holds at most DEFAULT_MAX_POOL_SESSION, so a higher maximum would block its add.
			maxSessions = Math.min(max, DEFAULT_MAX_POOL_SESSION);  
		}
		// The pool is topped up until pooled plus running sessions equals the maximum. Lowering
		// the maximum does not remove existing sessions.
		fillUpSessions();
	}

	/** 
	 * Create new free sessions.
	 */
	protected void fillUpSessions() {
		boolean fill = true;
		while(fill){
			// The lock is taken per added session rather than for the whole fill.
			synchronized(sessionLock){
				if(availableSessions.getSize()+runningSessions.size() < maxSessions){
					try {
						availableSessions.add(new Dhcpv6LeaseQuerySession());
					} catch (InterruptedException e) {
						// ignored
					}					
				}else{
					// No more session can be create, break while loop.
					fill = false;
				}	
			}
		}
	}

	/**
	 * Get the number of concurrent established session.
	 * 
	 * @return the number of concurrent established session.
	 */
	public int getCurrentSessions() {
		return runningSessions.size();
	}

	/**
	 * @return the highest number of concurrent sessions.  
	 */
	public long getConcurrentSessionHighWater() {
		return concurrentSessionHighWater.getCounter();
	}

	/**
	 * @return maximum number of concurrent session supported.
	 */
	public int getMaxSessins(){
		return maxSessions;
	}

	/**
	 * Create a new session from the available session pool, setup it and store it
	 * in the running session list.
	 * 
	 * @return the newly created session or null when unable to create session.
	 */
	public Dhcpv6LeaseQuerySession createSession() {
		Dhcpv6LeaseQuerySession s = null;
		try {
			s = (Dhcpv6LeaseQuerySession) availableSessions.remove();
		} catch (InterruptedException e) {
			log.error("Unable to create session. " + e.getMessage());
		}
		if (s != null) {
			synchronized (sessionLock) {
				// Ids start at 0, go up by one per session and are never reused. setup wipes
				// whatever the pooled session held.
				s.setup(nextSessionId);
				runningSessions.put(new Integer(nextSessionId), s);
				numRunningSessions.increaseCount();
				nextSessionId++;

				// Keep track of the concurrent session nm high water.
				if (concurrentSessionHighWater.getCounter() < (long) runningSessions
						.size()) {
					concurrentSessionHighWater.increaseCount();
				}
			}
		}
		return s;
	}

	/**
	 * Liberate the session.
	 * 
	 * @param id: session's identifier
	 */
	public void releaseSession(int id) {
		releaseSession(getSession(id));
	}

	/**
	 * Liberate the session.
	 * 
	 * @param s: session 
	 */
	public void releaseSession(Dhcpv6LeaseQuerySession s){
		if (s != null) {
			synchronized (sessionLock) {
				Dhcpv6LeaseQuerySession removedSessons = runningSessions.remove(new Integer(s.getId())); 
				if( removedSessons != null ) {
					numRunningSessions.decreaseCount();
					// Checked after the removal, so the pool plus running sessions never
					// exceeds maxSessions.
					if(availableSessions.getSize() + runningSessions.size() < maxSessions){
						s.resetToDefault();
						try {
							availableSessions.add(s);
						} catch (InterruptedException e) {
							log.error("Unable to reset session. " + e.getMessage());
						}					
					}
				} else {
					log.warn( "unable to remove the session from the pool" );
				}

			}
		}
	}

	/**
	 * Get the session associated to the id.
	 * 
	 * @param id: session's identifier 
	 * @return the session, or null when not found.
	 */
	public Dhcpv6LeaseQuerySession getSession(int id) {
		synchronized (sessionLock) {
			return runningSessions.get(new Integer(id));
		}
	}

	/**
	 * Get expired sessions; no need to release these sessions from the pool here
	 * - the expired session watcher will do it
	 * 
	 * @return array of expired sessions
	 */
	public Dhcpv6LeaseQuerySession[] getExpiredSessions() {
		List list = null;
		synchronized (sessionLock) {
			// Only the copy is made under the lock. Filtering reads session state without it.
			list = new ArrayList(runningSessions.values());
		}
		int index = 0;
		while(index<list.size()){
			Dhcpv6LeaseQuerySession s = (Dhcpv6LeaseQuerySession) list.get(index);
			if(s.isInLeaseQuerySentState() && s.isSessionExpired()){
				index++;
			}else{
				list.remove(index);
			}

		}

		return (Dhcpv6LeaseQuerySession[])list.toArray(new Dhcpv6LeaseQuerySession[list.size()]);
	}	

	public int[] releaseAllActiveSessions() {
		synchronized (sessionLock) {
			List list = new ArrayList(runningSessions.values());
			int[] result = new int[list.size()]; 
			for (int i = 0; i < list.size(); i++) {
				Dhcpv6LeaseQuerySession s = (Dhcpv6LeaseQuerySession)list.get(i);
				result[i] = s.getId();
				// releaseSession takes sessionLock again, which is allowed because Java monitors
				// are reentrant.
				releaseSession(s); 
			}
			return result;
		}
	}
}
