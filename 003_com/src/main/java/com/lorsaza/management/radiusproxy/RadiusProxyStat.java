/*
 * Gathers counters for a proxy engine, an SMM engine and a logon engine as public fields that
 * callers read and update directly, plus a processingTime statistics object. toString renders them
 * as one HTML-style block with <BR> separators, in the order proxy, SMM, logon.
 */
package com.lorsaza.management.radiusproxy;

public class RadiusProxyStat {

	/**
	 * Protected, so only classes in this package or subclasses can create an instance; all
	 * counters start at 0.
	 */
	protected RadiusProxyStat() {
	}

	/**
	 * The first four counters appear in the Logon Engine section of toString, and the event
	 * counters after them in the SMM Engine section.
	 */
	public long totalSuccessfulLogins = 0;
	public long totalFailedLogins = 0;
	public long totalSuccessfulLogouts = 0;
	public long totalFailedLogouts = 0;
	public long totalAccessRequestEvents = 0;
	public long totalAccessRejectEvents = 0;
	public long totalAccessAcceptEvents = 0;
	public long totalAccountingRequestStartEvents = 0;
	public long totalAccountingRequestInterimEvents = 0;
	public long totalAccountingRequestStopEvents = 0;
	public long totalAccountingRequestEvents = 0;
	public long totalAgingEvents = 0;

	// SMM Engine
	public long smmEngineTotalFailedLogin = 0;
	public long smmEngineTotalLogin = 0;
	public long smmEngineTotalLogout = 0;
	public long smmEngineTotalIPv6Login = 0;
	public long smmEngineTotalIPv6Logout = 0;

	public long totalCoARequestEvents = 0;

	// Proxy Engine statistics
	public long totalProxyAccessRejectPackets = 0;
	public long totalProxyAccessChallengePackets = 0;
	public long totalProxyAccessAcceptPackets = 0;
	public long totalAccessPackets = 0;
	public long totalAccountingPackets = 0;
	public long totalCoAPackets = 0;
	public long totalCoAResponse = 0;
	public long totalCoAACKSent = 0;
	public long totalCoANAKSent = 0;
	public long totalAccountingResponsePackets = 0;
	public long totalDroppedPackets = 0;
	public long totalFailedPackets = 0;
	public long totalSucceededPackets = 0;
	public long highWaterPackets = 0;
	public long totalMalformedPackets = 0;
	/**
	 * Null until assigned; toString then prints the text null in its place, otherwise the object's
	 * own string form.
	 */
	public BasicStatiscticsImpl processingTime = null;
	public long totalInPackets = 0;
	public long totalOutPackets = 0;
	public long totalAgedSessions = 0;
	public long totalNonBasicPackets = 0;
	public long totalExceptionPackets = 0;

	@Override
	public String toString() {
		// Each label is followed directly by its value and a <BR>, so the text is meant for an
		// HTML view; the IPv4 and IPv6 SMM counters are split by a blank line, and the last value
		// has no trailing <BR>.
		return new String(
				"Radius Proxy Statistics:"
						+ "<BR>========================<BR>"
						+ "Proxy Engine data:" + "<BR>" + "Packets Received:"
						+ totalInPackets + "<BR>" + "Packets Transmited:"
						+ totalOutPackets + "<BR>" + "Access Requests:"
						+ totalAccessPackets + "<BR>" + "Access Accept:"
						+ totalProxyAccessAcceptPackets + "<BR>"
						+ "Access challenge:"
						+ totalProxyAccessChallengePackets + "<BR>"
						+ "Access Reject:" + totalProxyAccessRejectPackets
						+ "<BR>" + "Accounting Request:"
						+ totalAccountingPackets + "<BR>"
						+ "Accounting Response:"
						+ totalAccountingResponsePackets + "<BR>"
						+ "CoA Request:" + totalCoAPackets + "<BR>"
						+ "CoA Response:" + totalCoAResponse + "<BR>"
						+ "CoA ACK:" + totalCoAACKSent + "<BR>" + "CoA NAK:"
						+ totalCoANAKSent + "<BR>" + "Dropped:"
						+ totalDroppedPackets + "<BR>" + "Failed:"
						+ totalFailedPackets + "<BR>" + "Succeeded:"
						+ totalSucceededPackets + "<BR>" + "High water:"
						+ highWaterPackets + "<BR>" + "Malformed:"
						+ totalMalformedPackets + "<BR>"
						+ "Non-Basic Radius Packets:" + totalNonBasicPackets
						+ "<BR>" + "Aged Sessions:" + totalAgedSessions
						+ "<BR>" + "ExceptionPackets:" + totalExceptionPackets
						+ "<BR>" + processingTime + "<BR>" + "<BR>"
						+ "SMM Engine data:" + "<BR>" + "Access Requests: "
						+ totalAccessRequestEvents + "<BR>"
						+ "Access Reject: " + totalAccessRejectEvents + "<BR>"
						+ "Access Accept: " + totalAccessAcceptEvents + "<BR>"
						+ "Accounting Request Start:"
						+ totalAccountingRequestStartEvents + "<BR>"
						+ "Accounting Request Interim:"
						+ totalAccountingRequestInterimEvents + "<BR>"
						+ "Accounting Request Stop:"
						+ totalAccountingRequestStopEvents + "<BR>"
						+ "Accounting Request:" + totalAccountingRequestEvents
						+ "<BR>" + "Aging: " + totalAgingEvents + "<BR>"
						+ "Failed Logins: " + smmEngineTotalFailedLogin + "<BR>"
						+ "IPv4 Logins: " + smmEngineTotalLogin + "<BR>"
						+ "IPv4 Logouts:" + smmEngineTotalLogout + "<BR>"
						+ "<BR>" + "IPv6 Logins: " + smmEngineTotalIPv6Login
						+ "<BR>" + "IPv6 Logouts:" + smmEngineTotalIPv6Logout
						+ "<BR>" + "<BR>" + "Logon Engine data:" + "<BR>"
						+ "Successfull logins: " + totalSuccessfulLogins + "<BR>"
						+ "Failed logins: " + totalFailedLogins + "<BR>"
						+ "Successful logouts: " + totalSuccessfulLogouts + "<BR>"
						+ "Failed logouts: " + totalFailedLogouts);

	}
}
