package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.leg.LeaseQueryUtil;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;

import java.net.InetAddress;

/**
 * This class maintains state for DHCPv6 Lease Query sessions.  It is used
 * to correlate Lease Query requests with their associated responses using
 * a unique transaction ID.
 *
 */
public class Dhcpv6LeaseQuerySession {

	/**
	 * Invalid session identifier.
	 */
	public static final int INVALID_ID = -1;
	
	/** 
	 * Unique session identifier.  Id is set to -1 if not valid.
	 */
	private int id;

	/** 
	 * Time in millis when this session expires; 0 when not set.
	 */
	private long expirationTime = 0;

	/**
	 * Session is in IDLE state. 
	 */
	public static final int IDLE = 1;

	/**
	 * A Lease Query has been sent.
	 */
	public static final int LEASE_QUERY_SENT = 2;    

	/**
	 * session's state
	 */
	private int state;
	
	private String queriedIp = null;
	
	/**
	 * Last accessed server
	 */
	private InetAddress activeServer = null;

	/**
	 * Last queried servers
	 */
	private InetAddress[] queriedServers = null;
	
	/**
	 * External pull operation 
	 */
	private ExternalOperation operation = null;
	
	
	/**
	 * @return the queriedIp
	 */
	public String getQueriedIp() {
		// This is set only by setOperation, from the first mapping of the queried data, so it is
		// null for sessions without an operation.
		return queriedIp;
	}

	/**
	 * Default constructor.
	 */
	public Dhcpv6LeaseQuerySession(){
		resetToDefault();
	}

	/** 
	 * Constructor which supply the session id.
	 * 
	 * @param id assigned id.
	 */
	public Dhcpv6LeaseQuerySession(int id){
		// this() resets every field first, so the id assigned here is not overwritten.
		this();
		this.id = id;
	}
	
	/**
	 * Constructor to set up the lease query and support external pull operation
	 * 
	 * @param id - assigned id
	 * @param operation - external pull operation
	 */
	public Dhcpv6LeaseQuerySession(int id, ExternalOperation operation) throws IllegalArgumentException{
		this(id);
		setOperation(operation);
	}

	/**
	 * Reset the session to the default state.
	 */
	public void resetToDefault(){
		state = IDLE;
		id = INVALID_ID;
		expirationTime = 0;
		queriedIp = null;
		activeServer = null;
		queriedServers = null;
		operation = null;
	}

	/** 
	 * Set up the assigned identifier and set the state to IDLE.
	 */
	public void setup(int id){
		// The reset clears the operation, queried IP and servers too, so setOperation and the
		// server setters must follow setup, not precede it.
		resetToDefault();
		this.id = id;
		setSessionStateIdle();
	}

	/**
	 * Get the session's id.
	 * 
	 * @return the session's id.
	 */
	public int getId(){
		return id;
	}

	/** 
	 * Set the session's state.
	 * 
	 * @param state : new session's state.
	 */
	synchronized public void setSessionState(int state){
		this.state = state;
	}

	/** 
	 *  Set the session's state to IDLE.
	 */
	public void setSessionStateIdle(){
		setSessionState(IDLE);
	}

	/** 
	 *  Set the session's state to LEASE_QUERY_SENT.
	 */
	public void setSessionStateLeaseQuerySent(){
		setSessionState(LEASE_QUERY_SENT);
	}

	/**
	 * Test if the session in LEASE_QUERY_SENT state.
	 * 
	 * @return true when state is LEASE_QUERY_SENT, false else.
	 */
	public boolean isInLeaseQuerySentState(){
		return (state == LEASE_QUERY_SENT);
	}

	public String getStateAsString() {
		if (state == IDLE) {
			return "IDLE";
		} else if (state == LEASE_QUERY_SENT) {
			return "LEASE_QUERY_SENT";
		} else {
			return "unknown state("+state+")";
		}			
	}

	/**
	 * Set the expiration date of the session by using the time to wait for an answer.
	 * 
	 * @param expiredInSec number of seconds to be expired in.
	 */
	public void setExpirationTime(int expiredInSec) {
		// The 1000L keeps the product in long arithmetic, so large second counts do not overflow
		// int. For example, 30 seconds gives now + 30000 ms.
		expirationTime = System.currentTimeMillis() + (expiredInSec * 1000L);
	}

	/**
	 * Get the session's expiration date.
	 * 
	 * @return the time in millis when session is expired.
	 */
	public long getExpirationTime() {
		return expirationTime;
	}

	/**
	 * Test  if the sessoin is expired or NOT.
	 * 
	 * @return true if it is expired.
	 */
	public boolean isSessionExpired() {
		// The comparison is strict. An unset expiration of 0 reads as expired, so callers check
		// the LEASE_QUERY_SENT state as well.
		return System.currentTimeMillis() > expirationTime;
	}
	
	public void setQueriedServers(InetAddress[] servers) {
		queriedServers = servers;
	}

	public InetAddress[] getQueriedServers() {
		return queriedServers;
	}
	
	/**
	 * Set the active server 
	 * 
	 * @param server - server.
	 */
	public void setActiveServer(InetAddress server) {
		activeServer = server;
	}
	
	/**
	 * Get the active server
	 * 
	 * @return active server
	 */
	public InetAddress getActiveServer() {
		return activeServer;
	}
	
	
	public ExternalOperation getOperation() {
		return operation;
	}

	public void setOperation(ExternalOperation operation) throws IllegalArgumentException  {
		// A null operation is rejected before anything is stored.
		if (operation == null) {
			throw new IllegalArgumentException("Invalid external pull operation");
		}
		this.operation = operation;
		SubscriberLoginData queriedData = operation.getQueriedSubData();
		// If the data or its mappings are missing, the operation is already stored when the
		// exception is thrown. Only mappings[0] is used, and an empty array throws
		// ArrayIndexOutOfBoundsException.
		if (queriedData != null && queriedData.mappings != null) {
			queriedIp = queriedData.mappings[0];
		} else {
			throw new IllegalArgumentException("Invalid IP range in the external pull operation");
		}
	}

	/**
	 * Get information about the session
	 * 
	 * @return session identifier, state and expiration time
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID=");
		sb.append(getId());
		sb.append(", state=");
		sb.append(getStateAsString());
		sb.append(", expired at=");
		sb.append(LeaseQueryUtil.getTimeAsString(getExpirationTime()));
		sb.append("(");
		sb.append(getExpirationTime());
		sb.append(")");
		return sb.toString();
	}

}
