package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.VpnMappings;
import com.lanravo.qm.QuotaState;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.device.ReducedNumberOfVlinksInSceException;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of high level operations for applications managing domains and subscribers.
 */
public interface DataRepository {

    /**
     * Performs a sanity-check on the database tables used for subscriber data.
     * If any errors in the db structure are detected, they are reported to 
     * system logs.
     * @return true if no errors were detected, otherwise false.
     */
    public abstract boolean sanityCheck();
    
    /**
     * Indicates whether a task is filling the subscriber cache
     * @return true if the cache is being filled, otherwise false.
     */
    public abstract boolean isAlive();
    
    /**
     * Indicates whether the task filling the subscriber cache is alive.
     * @param timeout A timeout value in milliseconds after which the eGM process will consider the cache filler task to be inactive.
     * @return true if the cache if the cache filler task is alive, otherwise false. 
     *@see #isAlive()
     */
    public abstract boolean isAlive(long timeout);
    
    public abstract void applyConfiguration();

    public void validateConfiguration(
            CompleteConfiguration config, 
            ValidationResult validationResult);

    public abstract void getConfiguration(CompleteConfiguration config);
    
    /**
     * Indicates if a VPN with the name given in <code>vpnName</code> exists.
     * @param vpnName The vpn name to be checked
     * @return true if the vpn exists (regardless of which domain it belongs to) otherwise false
     */
    public abstract boolean vpnExists(String vpnName);
    
    /**
     * Indicates if a subscriber with the name given in <code>subscriberName</code> exists.
     * @param subscriberName The subscriber name to be checked
     * @return True if the subscriber exists (regardless of which domain it belongs to)  otherwise false
     */
    public abstract boolean exists(String subscriberName);
    
    /**
     * Indicates if a subscriber with the name given in <code>subscriberName</code> and with the domain <code>domain</code> exists.
     * @param domain The domain the subscriber belongs to
     * @param subscriberName The subscriber name to be checked
     * @return True if the subscriber exists and belongs to the given domain otherwise false
     */
    public abstract boolean exists(final String domain, 
            final String subscriberName);
    
    /**
     * Gets the case sensitivity setting of subscriber names used by Lipari 
     * @see #setCaseSensitivityFlag
     */
    public abstract boolean getCaseSensitivityFlag();

    /**
     * Sets the flag indicating whether subscriber names in Lipari are case
     * sensitive or not.
     * <br><br>
     * NOTE: This property effects all subscribers currently in Lipari.
     * That is, you cannot have some subscriber names defined as case 
     * insensitive and at the same time have other subscriber names defined
     * as case sensitive
     */
    public abstract void setCaseSensitivityFlag(final boolean flag);

    public abstract void setSubscriberDomain(final String domain, final String subscriberName) throws SubscriberDoesNotExistException;
    
    /**
     * Given the name of a specific VPN, returns the domain to which that VPN belongs.   
     * @param vpnName The name of the VPN.
     * @return The name of the domain.
     * @throws VpnDoesNotExistException if there is no VPN with the given name or if the VPN is 
     * in an inconsistent state and there is no domain associated with it.   
     */
    public abstract String getVpnDomain(final String vpnName) 
    throws VpnDoesNotExistException;
    
    /**
     * Given the name of a specific subscriber, returns  the domain to which that subscriber belongs.   
     * @param subscriberName The name of the subscriber.
     * @return The name of the domain.
     * @throws SubscriberDoesNotExistException if there is no subscriber with the given name 
     */
    public abstract String getSubscriberDomain(String subscriberName) 
    throws SubscriberDoesNotExistException;

    public abstract String[] getSubscriberSEs(String subscriberName)
            throws SubscriberDoesNotExistException;
    
    
    /**
     * Given the name of a specific subscriber, returns the the list of names of all the qm-sce-buckets associated 
     * with that subscriber. The 1st entry in this list is assumed to be the qm-sce-bucket that is currently handling this subscriber 
     * (and the 2nd entry - if it exists - is assumed to be the qm-sce-bucket that was handling it previously). 
     * For the purpose of this comparison, a qm-sce-bucket is specified as a concatenation of sce-name
     * and bucket-name of that qm-sce-bucket. If the bucket-name of a qm-sce-bucket has not yet been assigned,
     * only its sce-name should be specified.
     * @param subscriberName The name of the subscriber.
     * @return The list of names of the qm-sce-buckets as described above.   
     * @throws SubscriberDoesNotExistException if there is no subscriber with the given name 
     */
    public abstract String[] getQmSceBucketSceList(String subscriberName) 
    throws SubscriberDoesNotExistException;
    
    /**
     * Removes the vpn from cache and from dataRepository. 
     * @param vpnName The vpn name.
     * @throws VpnDoesNotExistException 
     */
    public abstract void removeVpn(String vpnName) throws VpnDoesNotExistException;
    
    /**
     * Removes a subscriber. 
     * @param subscriberName The subscriber's name.
     * @throws SubscriberDoesNotExistException 
     */
    public abstract void removeSubscriber(String subscriberName) 
    throws SubscriberDoesNotExistException;

    public abstract boolean removeInactiveSubscriber(String subscriberName, long threshold) 
            throws SubscriberDoesNotExistException;   
        
    public abstract void removeAllMappings(short type);
    
    public abstract void removeAllVpnMappings(short type);
    
    /**
     * Retrieves the full VPN details. 
     * The list of mappings of the retrieved vpn is a clone so that any changes to it will not effect the data in lipari
     * @param vpnName The vpn name.
     * @return A Vpn object containing the vpn details.
     */
    public abstract DataRepository.VpnData getVpn(final String vpnName)
    throws VpnDoesNotExistException;

    /**
     * Retrieves the full subscriber details. 
     * The list of mappings and the state of the retrieved subscriber is a clone so that any changes to it will not effect the data in lipari
     * @param subscriberName The subscriber's name.
     * @return A Subscriber object containing the subscriber's details
     */
    public abstract DataRepository.SubscriberData getSubscriber(final String subscriberName)
    throws SubscriberDoesNotExistException;

    /**
     * Retrieves a copy of subscriber data without the subscriber mapping information. 
     * This version should provide better performance than retrieving the full subscriber data for applications that do not need the mapping info.
     * @param subscriberName The subscriber's name.
     * @return  Subscriber objects containing the subscriber's details
     */
    public abstract DataRepository.SubscriberData[] getDualSubscriber(final String subscriberName) throws SubscriberDoesNotExistException;
    
    /**
     * Returns the name of the subscribers' that match the given arguments.
     * In order to support paging, a subscriberName can be given, in which result consists of subscribers whose names come after this specified name.
     * @param domain All subscribers which belong to this domain will be returned. If null, all domains will be searched. 
     * @param vpn All subscribers who are members of this vpn will be returned. If null, all vpns will be searched.
     * @param afterSubscriberName The name of a subscriber which marks the place to start returning results. The subscriber with this name <b>is not included</b>. Returned subscribers will be the ones with names following this name, lexicographically. If null, then all subscribers from the beginning of the domain are returned.
     * @param maxSubscribers The maximum number of subscribers to return.
     * @return The names of the subscribers in <code>domain</code> who belong to <code>vpn</code>, and whose 
     * names come after <code>afterSubscriberName</code> (lexicographically), not including <code>afterSubscriberName</code>.
     * The reason for the maxSubscribers argument is to support paging in systems which allow the admin to see a large number of results.
     * If there are more subscribers to be returned than the maximum allowed number, an empty string should be appended the end of the list.
     * @throws SubscriberDoesNotExistException If afterSubscriberName is not null, and there is no subscriber by that name
     */
    public abstract String[] getSubscribers(
            final String domain, 
            final String vpn, 
            final String afterSubscriberName, 
            final int maxSubscribers)
    throws SubscriberDoesNotExistException;

    /**
     * Returns the names of all the subscribers in <code>domain</code> who have a mapping of type <code>mappingType</code> 
     * with <code>mappingValue</code>.
     * @param domain The domain of the subscribers.
     * @param mappingType The type of mapping to search for. This should be one of 
     * <br> - MAPPING_IP
     * <br> - MAPPING_TUNNELED_IP
     * <br> - MAPPING_CALLING_STATION_ID
     * <br> - MAPPING_CALLING_STATION_ID_1
     * <br> - MAPPING_CALLING_STATION_ID_2
     * <br> - MAPPING_CALLING_STATION_ID_3
     * <br> - MAPPING_ACCT_SESSION_ID
     * <br><br>
     * NOTE: this API does not allow to specify MAPPING_VPN or MAPPING_COMMUNITY
     * @param mappingValue The value of the mapping to search for. 
     * @return An array containing the names of the subscribers matching the given mappings. 
     * If exceptions occurred during this operation, the array is null. If no matches are found, the array is empty.
     * This API may inforce some implementation specific limitation on the maximum number of subscribers that can be
     * returned. The exact maximum number of subscribers should be specified in the particular implementation of this API. 
     */
    public String[] getSubscriberNamesByMapping(
            String domain, 
            int mappingType, 
            String mappingValue) throws SubscriberDoesNotExistException;
    
    public abstract DataRepository.SubscriberMappingsData getIPRanges(
            String subscriberName) throws SubscriberDoesNotExistException;
    
    public boolean forceRemoveSubscriber(String name);
    
    public void debugPutCorruptedSubscriberEntry(String _domain, String _name) 
    throws SubscriberAlreadyExistsException;
    
    /**
     * This API is provided becuase a to provide a mechanism for updating domain,SE-List and mapping in a single DB
     * transaction.  If you use the separate API's to do this, there is the risk of having partial data in lipari which
     * can make this subscriber become a "zombie", that is..., the subscriber name will be reserved but all of his 
     * mappings will not be reserved.<br>
     * <br>
     * If all the fields for a mapping are not specified, they are assigned the following default values<br>
     *   <br> - significant bits
     * <br> - lease
     * <br> - vpn
     * <br> - tunneled vpn
     * <br> - community
     * <br><br>
     * If the subscriber has IP and tunneled IP mappings, the list of tunneled VPNs parameter must be given. In addition, 
     * these VPN names could be created, without them existing an error will be returned. 
     * <br>
     * <br>
     * If you want to create subscribers without any mappings, make sure that the arrays given as parameter are no null but 
     * just empty.
     * <br>
     * <br>
     * The following set of tunables is predefined by this API. This means that if the name of one of these tunables
     * is used, the different tunable value will be saved in different locations. Setting incorrect values
     * for these tunables will cause errors in lipari, which may cause serious consequences. It is highly recommended not
     * to define tunables with names listed below, and on the contrary, use designated API's for setting the correct
     * values to these tunables. <br>
     * <br>
     *   - TUNABLE_PACKET_LIMIT
     * <br> - TUNABLE_BYTES_LIMIT
     * <br> - TUNABLE_PACKET_BALANCE
     * <br> - TUNABLE_BYTES_BALANCE
     * <br> - TUNABLE_NUMBER_OF_QOS
     * <br> - QUOTA_PROFILE
     * <br> - TUNABLE_FILTER_ID
     * <br> - TUNABLE_IP_ADDRESSES
     * <br>
     * 
     * @param _domain The domain to which this subscriber belongs.
     * @param _name The name of this subscriber.
     * @param _ip The subscriber's IPs, if any.
     * @param _sigBits The subscriber's significant bits, if any. The significant bits should be given in the same order as the IPs.
     * @param _leases The leases expiration time of each of the subscriber's IPs. If a particular IP does not expire, the 
     * uint32_t <c>2^32 - 1</c> should be used. Lease expiration times should be given in the same order as the IPs.
     * @param _tunnIPs The subscriber's tunneled IPs if any.
     * @param _tunnSigbits The subscriber's tunneled significant bits, if any. The significant bits should be given in the same order as the IPs.
     * @param _tunnVpns The names of the VPNs with which the subscriber's tunneled IPs are associated. The VPN names should be given in the same order as the tunneled IPs.
     * @param _comm The subscriber's community mappings, if any.
     * @param _commVpns <i>(Optional)</i> The names of the VPNs with which the subscriber's community mappings are associated. The VPN names should be given in the same order as the community mappings. This can be null, in which case the default VPN is assumed.
     * @param _tunableNames The names of the subscriber's tunables if any.
     * @param _tunableValues The values of the subscriber's tunables if any. The values should be given in the same order as the names.
     * @param _propertyNames The names of the subscriber's properties if any.
     * @param _propertyValues The values of the subscriber's properties if any. The values should be given in the same order as the names.
     * @param _state The subscriber's application state if any.
     * @param _stateTimestamp The application state timestamp if any.
     * @throws SubscriberAlreadyExistsException If a subscriber with this name exists.
     * @throws VpnDoesNotExistException If the subscriber has any tunneled IPs and one of them does not belong to a VPN.
     */
    public void setSubscriber(
            String _domain,
            String _name,
            long[] _ip,
            int[] _sigBits,
            long[] _leases,
            long[] _tunnIPs,
            int[] _tunnSigbits,
            String[] _tunnVpns,
            long[] _comm,
            String[] _commVpns,
            String[] _tunableNames,
            int[] _tunableValues,
            String[] _propertyNames,
            long[] _propertyValues,
            byte[] _state,
            long _stateTimestamp) 
    throws SubscriberAlreadyExistsException,
    VpnDoesNotExistException;

    public void setSubscriber(
            String _domain,
            String _name,
            long[] _ip,
            int[] _sigBits,
            long[] _leases,
            long[] _tunnIPs,
            int[] _tunnSigbits,
            String[] _tunnVpns,
            String[] _communities,
            int[] _communityVpnIds,
            String[] _communityVpns, 
            long[] _tunnelCommunities,
            byte[] _state,
            long _stateTimestamp,
            String[] _selist)
    throws SubscriberAlreadyExistsException,
    VpnDoesNotExistException;
    
    public SubscriberData[] setAndReturnCongestions(
            String _domain,
            String _name,
            long[] _ip,
            int[] _sigBits,
            long[] _leases,
            String[] _tunnVpns,
            int[] _tunnSigbits,
            String[] _tunnelIPVlanId,
            long[] _tunnelCommunities,
            byte[] _state,
            long _stateTimestamp,
            String[] _selist)
    throws DomainNotFoundException,
    SubscriberAlreadyExistsException;

    /**
     * Returns the subscriber's quota mapping based on the specified quota type. 
     * @param subscriberName The name of the subscriber.
     * @param quotaType The type of quota to retrieve. This is one of the following constants:
     *  {@link AppConstants#QUOTA_ANY}
     *  {@link AppConstants#QUOTA_TIME}
     *  {@link AppConstants#QUOTA_PACKETS}
     *  {@link AppConstants#QUOTA_BYTES}
     *  {@link AppConstants#QUOTA_TIME_OR_PACKETS}
     *  {@link AppConstants#QUOTA_TIME_OR_BYTES}
     *  {@link AppConstants#QUOTA_TIME_AND_PACKETS}
     *  {@link AppConstants#QUOTA_TIME_AND_BYTES}
     * @return The quota state that was retrieved. <code>null</code> in case the quota asked for was not found.
     * @throws SubscriberDoesNotExistException If a subscriber with the given name does not exist.
     * @throws DBSqlException If an internal DB error occurred while trying to retrieve the quota, for example a SQL error. 
     * If a subscriber with the given does not exist, implementations of this API should throw SubscriberDoesNotExistException (as
     * described above). In this case, calling isStateEntryNotExist should return false on the raised exception.
     */
    public QuotaState getSubscriberQuota(String subscriberName, int quotaType) 
    throws SubscriberDoesNotExistException , DBSqlException ; 

    /**
     * Sets the given quota mapping of the subscriber. The quota type is determined by the 
     * <code>quota.getQuotaType()</code> value, and it may be one of the following constants:
     *  {@link AppConstants#QUOTA_TIME}
     *  {@link AppConstants#QUOTA_PACKETS}
     *  {@link AppConstants#QUOTA_BYTES}
     *  {@link AppConstants#QUOTA_TIME_OR_PACKETS}
     *  {@link AppConstants#QUOTA_TIME_OR_BYTES}
     *  {@link AppConstants#QUOTA_TIME_AND_PACKETS}
     *  {@link AppConstants#QUOTA_TIME_AND_BYTES}
     * <br>
     * NOTE: This API will replace any existing quota mapping for this subscriber.
     * @param subscriberName The name of the subscriber whose quota to set.
     * @param quota The quota state to set.
     * @return True if the quota was correctly set. if the domain or the subscriber don't exist the false is returned.
     * @throws SubscriberDoesNotExistException If a subscriber with the given name does not exist.
     */
    public boolean setSubscriberQuota(String subscriberName, QuotaState quota)
    throws SubscriberDoesNotExistException;

    /**
     * Returns all the subscribers who are currently in breach of their quota, or about to be in breach.
     * This breach is a "penalty"-breach, that is, it indicates that subscribers may be penalized right now
     * that penalty should be applied. A subscriber may be in breach because one of the following limits has been exceeded:
     * <ol>
     * <li> The subscriber has disconnected with the accumulated time of the most recent session having been higher than his time quota limit
     * <li> The subscribers current time quota balance has fallen below zero - this can be temporary or permanent, depending on whether
     *      the subscriber has re-connected.
     * <li> The accumulated number of octets or packets from previous sessions has exceeded that quota limit
     * </ol>
     * What exactly constitutes quota overage depends of course on the type of traffic. This method also supports 
     * searches for subscribers who are running low on their balance.
     * This will happen when the balance quota value is low enough to be expected to have run out before
     * the next accouning update interval, taking into account online bandwidth consumption. I.e. a subscriber
     * who has a time quota of 30 minutes and 2 minutes of balance who is currently consuming at a rate that will
     * cause you to consume his remaining 2 minutes before the next accounting interval, will also be returned
     * by this method. This provides the opportunity to notify such a subscriber of his impending state. 
     * @param switchState The switch state of the subscribers to consider. This can be one of the following:
     * {@link AppConstants#STATE_IN_SERVICE}
     * {@link AppConstants#STATE_OUT_OF_SERVICE}
     * {@link AppConstants#STATE_ANY}
     * The current SCE state(s) will be ignored when performing this check. 
     * @param time The time value to classify the time quota as "breached". This represents the timestamp of the current time so that the time quota can be compared against the start-time of the session.
     * @param domain The domain of these subscribers.
     * @param maxCount The maximum number of subscribers to return.
     * @return The names of all the subscribers which match the given criteria. If the domain does not exist, an error will be printed to the log 
     * and an empty array will be returned.
     */
    public String[] getSubsInPenalty(final int switchState, final long time, final String domain, int maxCount);

    /**
     * Sets the application state and application state timestamp for the given subscriber. The state and timestamp given as parameters replace any existing
     * application state for the subscriber.
     * @param subscriberName  The name of the subscriber.
     * @param state The subscriber's application state.
     * @param stateTimestamp The state timestamp
     * @return Boolean to indicate operation success
     * @throws SubscriberDoesNotExistException  If a subscriber with the given name does not exist.
     */
    public boolean setApplicativeState(final String subscriberName, final byte[] state, final long stateTimestamp) 
    throws SubscriberDoesNotExistException;

    /**
     * Sets the application state and application state timestamp for the given subscriber. The state and timestamp given as parameters replace any existing
     * application state for the subscriber.
     * @param subscriberName  The name of the subscriber.
     * @param state The subscriber's application state.
     * @param stateTimestamp The state timestamp
     * @param seName The SE to remove from the subscriber's SE list
     * @return Boolean to indicate operation success
     * @throws SubscriberDoesNotExistException  If a subscriber with the given name does not exist.
     */
    public boolean setApplicativeStateAndRemoveSEFromList(final String subscriberName, final byte[] state, final long stateTimestamp, final String seName) 
    throws SubscriberDoesNotExistException;
    
    /**    
     * Obtains both the subscriber mapping data and the SEs which need
     * to update that subscriber data in one call.
     * 
     * @throws IllegalArgumentException If the given arguments are not valid
     * @throws DomainNotFoundException If the given domain does not exist
     */
    public SubscriberData getSubscriberAndUpdateSEList(
                        long address, 
                        String seName,
                        String domain) 
    throws SubscriberDoesNotExistException, IllegalArgumentException, DomainNotFoundException;
    
    public SubscriberData getIPv6SubscriberAndUpdateSEList(
            long address, 
            String seName,
            String domain) 
    throws SubscriberDoesNotExistException, IllegalArgumentException, DomainNotFoundException;
    
    public SubscriberData conditionalGetSubscriberAndUpdateSEList(
            long address,
            String domain,
            String sceName);
    
    public SubscriberData conditionalGetIPv6SubscriberAndUpdateSEList(
            long ipv6Value,
            byte significantBits,
            String domain,
            String sceName);
    
    /**
     * Returns a range of VPN objects
     *  
     * @param lastBulkEnd 
     * @param maxCount 
     * @return An array of VPN objects 
     */
    public VpnData[] getVpns(String lastBulkEnd, int maxCount);

    public String[] getVpnNames(String lastBulkEnd, int maxCount, String domain) throws DomainNotFoundException;

    public String[] getSubscriberNamesOfVpn(String vpnName, String afterSubscriberName, int maxCount)
    throws VpnDoesNotExistException;

    public String[] getCommunitySubscriberNamesOfVpn(String vpnName, String afterSubscriberName, int maxCount)
    throws VpnDoesNotExistException;

    /**
     * Overloaded on the type of sigBits only. An int expression ends up here; a short-typed
     * argument goes to the next method.
     */
    public String getSubscriberNameByIpRange(long ip, int sigBits);

    /**
     * The static type of sigBits at the call site picks the overload. A short variable selects
     * this one, while an int argument such as the literal 24 selects the int overload above.
     */
    public String getSubscriberNameByIpRange(long ip, short sigBits);

    public String getSubscriberNameByTunneledIpRange(long ip, int sigBits, String vpnName)
    throws VpnDoesNotExistException;

    public String getSubscriberNameByCommunity(long community, String vpnName)
    throws VpnDoesNotExistException;

    public String getVpnNameByTunnelID(int tunnelId);

    public String getVpnNameByBgpLabel(BgpLabel bgpLabel);
    
    public String[] getSubsInBreach(String domain, int includeLowBalance);
    public String[] getSubsInBreachPerProfile(int profile, String domain, int includeLowBalance);
    
    /**
     * Removes the subscriber's quota mappings.
     * If there is no quota mapping for the subscriber, a 
     * warning should be logged and the quota will not be removed.  
     * Note: 
     * <ul> 
     * <li>If the subscriber has no quota mapping, this message should be logged but no application errors should be set.
     * <li>Removing the quota mapping will only be carried out if the quota is not in operation currently. That is, if the quota is waiting for an accounting-stop the removal operation will not succeed.
     * </ul>
     * 
     * @param subscriberName The name of the subscriber.
     * @return Boolean to indicate operation success
     * @throws SubscriberDoesNotExistException  If a subscriber with the given name does not exist.
     */
    public boolean removeSubscriberQuota(String subscriberName) throws SubscriberDoesNotExistException;
    
    
    /**
     * Retrieves all the attributes of the given subscriber.
     * 
     * @param subscriberName Name of the subscriber to obtain the attributes for
     * @return The attributes of the subscriber
     */
    public Object[] getAllAtributes(String subscriberName) 
    	throws SubscriberDoesNotExistException;
    
    /**
     * Retrieves the subscriber data according to the given criteria.
     * 
     * @param subscriberName  Name of the subscriber to obtain the info for  
     * @param attributeList The names of the attributes that should be returned.
     * @return A single dimensional array of the requested attributes
     */
    public Object[] getSubscriberAttributes(String subscriberName, String[] attributeList) 
    	throws SubscriberDoesNotExistException;
    
    public String[] getSubscriberNames(
	        final String[] intervalDomains,
	        final String[] intervalNames) throws InterruptedException;


	public HashMap getSubscriberNames(String domain) throws SubscriberDoesNotExistException, DBSqlException;
	
	
	public void addSE(String seName);
	
	public boolean allocateNewSEIndex(String seName);
	
	public void releaseInconsistentSEIndex(String seName);
	
	public void deletePreviousSEIndexEntries(String seName);
	
	public void synchronizeToDomainList(String[] domainList);
	
	public void synchronizeToSeList(String[] seList);
	
	public void sceFailover(String activatedSeName, String failedSeName);
	
	
    public void setLocalProperty(String key, byte[] value);
    
    public byte[] getLocalProperty(String key);
    
    public String[] getLocalPropertyNames(String wildcard);
    
    public boolean clearLocalProperties(String wildcard);
    
    public boolean clearLocalProperty(String name);
    
    public boolean clearAllLocalProperties();
    
    
    /**
     * Called at process startup.
     * 
     * NOTE: the implementation of this method must not require other applications manager to be
     * alive, especially the SCMS Notification manager...
     * @param databaseEditionOnly In a distributed database configuration, where one node is 
     *        designated as an edition node, this parameter determines whether the data will be editable 
     *        or not. 
     * @throws Exception Any kind of exception that may prevent the manager from operating properly 
     * in subsequent operations. For example SQL exceptions or failure to subscribe to XML specifications. 
     * This exception is caught by notification adapter and causes it to stop initialization.
     */
    public void setup(boolean databaseEditionOnly) throws Exception;

    /**
     * Called at process shutdown.
     * 
     * @throws Exception Any kind of exception that may occur during teardown. This exception is 
     *  caught by the database manager class. 
     */
    public void teardown() throws Exception;
    
    public void printInformation(PrintWriter out);
    
    /**
     * 
     * @param firstName 
     * @param maxCount maximum number of subscribers to return
     * @return A list of all subscribers
     */
    public SubscriberData[] getSubscriberRange(String firstName, int maxCount);

    /**
     * 
     * Returns the subscribers matching the given criteria.
     *  
     * @param lastBulkEnd the last name of the previous page, or null for the first page 
     * @return An array of subscriber objects 
     */
    public SubscriberData[] getSubscribersInRange(String lastBulkEnd, int maxCount);

    /** 
     * Returns the subscriber objects of the domain
     * 
     * @param lastBulkEnd the last name of the previous page, or null for the first page 
     * @return The matching subscriber objects
     */
    public SubscriberData[] getSubscribersInDomain(String lastBulkEnd, int maxCount, String domain) throws DomainNotFoundException;

    
    public String[] getSubscriberNamesInDomainByMapping(
            String lastBulkEnd, 
            int maxCount, 
            String domain,
            String mappingType) throws DomainNotFoundException,  SubscriberDoesNotExistException;

    
    /** 
     * Returns the names of the subscribers currently in the subscriber cache 
     * @return An array of subscriber name strings
     */    
    public String[] getAllCachedSubscriberNames();
    
    /** 
     * Used for querying subscriber names by prefix matching. 
     * 
     * @param prefix
     * @param maxCount
     * @return An array of subscriber objects 
     */    
    public SubscriberData[] getSubscriberPrefix(String prefix, int maxCount);
    
    /** 
     * @return An array of subscriber objects of the matched criteria.
     */    
    public SubscriberData[] getSubscriberPrefix(
    			String lastBulkEnd, 
    			int maxCount, 
    			String prefix);

    
    /** 
     * @return An array of subscriber objects of the matched criteria.
     */    
    public SubscriberData[] getSubscriberSuffix(
    			String lastBulkEnd,
    			int maxCount,
    			String suffix);

    public boolean clearAllSubs();
    public boolean clearAllVpns();
    public int getNumOfSubscribers();
    public int getNumOfSubscribers(String domainName) throws DomainNotFoundException;
    
    /**
     * Gets the number of subscribers having the given IP lying in its range
     * 
     * @param domain the IP's domain
     * @param subscriberDotNotation the IP in dot-notation
     * @return -1 in case of error, 0 if no subs where found, the number of subs else
     */
    public int getNumOfSubscribers(String domain, String subscriberDotNotation) throws DomainNotFoundException;
    public int getNumOfVpns(String domainName) throws DomainNotFoundException;
    public int getNumOfTunneledMappings();
    public int getNumOfCommunitiesMappings();
    public int getNumOfNetworkIDs();

    public abstract int getNumberOfMplsVpns(String domainName) throws DomainNotFoundException;

    public abstract int getNumOfNonFullRangeTunneledMappings(String domainName) throws DomainNotFoundException;

    /**
     * Deletes all subscribers mappings of a certain type. If the type of mapping is given but all the members
     * (IPs, communities) are not, then all the mapping will be deleted. Mappings can be either: regular IP, tunneled IP or commity.
     * This method does not delete the subscriber, only his mapping. This means that if you delete all the subscriber's mappings 
     * he becomes a zombie subscriber.<br>
     * <p>
     * This method is supposed to be used in processes which notify of IP release. When a process which 
     * assigns IP releases the IP and communities, data manager can remove only the mappings the have changed.
     * </p>
     *
     *
     * @param subscriberName The name of the subscriber whose log-in failed 
     * @param IPs The IPs to come be deleted, the IP and out-lipari-mapped subscribers IPs should be 
     * given in the same order. Could be null or empty
     * @param sigBits Describes the range of IPs mapped to the subscriber, 0 means full range, value n
     * means last n bits are not relevant and the rest 32-n should be compared for matching. Could be null or empty
     * @throws SubscriberDoesNotExistException Thrown in case of an invalid subscriber, mandatory for stats
     * 
     * @return {@link SubscriberData} object with the subscriber deleted mapping and it's SE list
     */
    public SubscriberData deleteMappings(
    			String domain,
    			String subscriberName,
    			long[] IPs,
    			int[] sigBits) 
    throws SubscriberDoesNotExistException, DomainNotFoundException, SubscriberMappingException, VpnDoesNotExistException;
    /**
     * @return {@link SubscriberData} object with the subscriber deleted mapping and it's SE list
     */
    public SubscriberData deleteMappings(
    			String domain,
    			String subscriberName,
    			long[] IPs,
    			int[] sigBits,
                long[] tunneledIPs,
                int[] tunneledSigBits,
                String[] tunneledVpns,
                long[] communities,
                String[] communityVpns
             ) 
    throws SubscriberDoesNotExistException,
    		DomainNotFoundException,
            SubscriberMappingException, VpnDoesNotExistException;
    
    public SubscriberData deleteMappings(
    			String domain,
    			String subscriberName,
    			SubscriberMappingsData mappings
             ) throws SubscriberDoesNotExistException,
                      DomainNotFoundException,
                      SubscriberMappingException, VpnDoesNotExistException;
    public SubscriberData deleteIPV6Mappings(
            String domain,
            String subscriberName,
            SubscriberMappingsData mappings
    ) throws SubscriberDoesNotExistException,
            DomainNotFoundException,
            SubscriberMappingException;


    /**
     * This API is equivalent to calling deleteMappings and getting the SE list but is provided as a method so that 
     * a single transaction can be used to avoid the overhead of creating two transactions.
     * 
     * @param domain
     * @param subscriberName
     * @param IPs
     * @param sigBits
     * @return A list of the SEs that need to update this subscriber
     * @throws SubscriberDoesNotExistException
     * @throws DomainNotFoundException
     * @throws SubscriberMappingException
     * @throws VpnDoesNotExistException
     * 
     * @see #deleteMappings(String, String, long[], int[])
     */
    public SubscriberData deleteMappingsAndGetSEList(
    			String domain,
    			String subscriberName,
    			long[] IPs,
    			int[] sigBits)
    throws SubscriberDoesNotExistException,
    		DomainNotFoundException,
            SubscriberMappingException, VpnDoesNotExistException;

    /**
     * This API is equivalent to calling deleteMappings and getting the SE list but is provided as a method so that 
     * a single transaction can be used to avoid the overhead of creating two transactions.
     * 
     * @param domain
     * @param subscriberName
     * @param IPs
     * @param sigBits
     * @param tunneledIPs
     * @param tunneledSigBits
     * @param tunneledVpns
     * @param communities
     * @param communityVpns
     * @return A list of the SEs that need to update this subscriber
     * @throws SubscriberDoesNotExistException
     * @throws DomainNotFoundException
     * @throws SubscriberMappingException
     * @throws VpnDoesNotExistException
     * 
     * @see #deleteMappings(String, String, long[], int[], long[], int[], String[], long[], String[])
     */
    public SubscriberData deleteMappingsAndGetSEList(
    			String domain,
    			String subscriberName,
    			long[] IPs,
    			int[] sigBits,
                long[] tunneledIPs,
                int[] tunneledSigBits,
                String[] tunneledVpns,
                long[] communities,
                String[] communityVpns)
    throws SubscriberDoesNotExistException,
    		DomainNotFoundException,
            SubscriberMappingException, VpnDoesNotExistException;
    
    
    public SubscriberData deleteMappingsIfExpired(
            String domain,
            String subscriberName,
            long[] IPs,
            int[] sigBits,
            long nowTimestamp)
        throws DomainNotFoundException,
        SubscriberDoesNotExistException,
        SubscriberMappingException;

    public SubscriberData deleteMappingsIfExpiredIPV6(
            String domain,
            String subscriberName,
            long[] IPs,
            short[] prefixes,
            long nowTimestamp)
        throws DomainNotFoundException,
        SubscriberDoesNotExistException,
        SubscriberMappingException;
    
    public SubscriberData deleteMappingsAndGetSEList(
            String domain,
            String subscriberName,
            SubscriberMappingsData mappings)
        throws SubscriberDoesNotExistException,
        DomainNotFoundException,
        SubscriberMappingException, VpnDoesNotExistException;
    
    
    public SubscriberData deleteMappingsIfExpiredAndGetSEList(
            String domain,
            String subscriberName,
            long[] IPs,
            int[] sigBits,
            long timestamp)
        throws DomainNotFoundException,
        SubscriberDoesNotExistException,
        SubscriberMappingException;

    public SubscriberData deleteMappingsIfExpiredAndGetSEListIPV6(
            String domain,
            String subscriberName,
            long[] IPs,
            short[] prefixes,
            long timestamp)
        throws DomainNotFoundException,
        SubscriberDoesNotExistException,
        SubscriberMappingException;

    public VpnData deleteVpnMappingsByBgp(long peIpAddr, long vpnId, long routeDistinguisher);

    public VpnData deleteVpnMappingsByName(String domain, String vpnName, VpnMappingsData mappings);
    
    
    /**
     * Extends the user's lease for IP.
     * The method makes some assumption based on the subnet mask, if in the existing reservation, the mask 
     * was not 32 bits long (i.e. a range of IP rather than a specific host) then the whole range will get the same lease extension.
     * In case of a specific IP, the mask will be updated to 32 bits long.
     * If the IP has not been reserved, the method return false. The reservation itself is not created.
     * @param IP The IP whose lease is to be extended
     * @param subnetMask The mask according to which the IP is to be treated
     */
    public boolean extendLease(
    			long IP, 
    			int subnetMask,
    			long leaseTime);

    public SubscriberData[] updateAndReturnIfChanged(
            String domain,
            String subscriberName,
            long[] IPs,
            int[] sigBits,
            int[] tunnelIds,
            long[] leases,
            boolean overwrite,
            String[] tunableNames,
            int[] tunableValues,
            boolean[] tunableFlags,
            String[] propertyNames,
            long[] propertyValues)
        throws SubscriberMappingException,
        VpnMappingException, VpnDoesNotExistException;

    public VpnData[] updateVpnAndReturnIfChanged(
            String domain,
            String vpnName,
            VpnMappingsData mappings)
        throws VpnMappingException;

    public SubscriberData[] updateAndReturnIfChanged(
            String domain,
            String subscriberName,
            SubscriberMappingsData mappings,
            boolean overwrite,
            String[] tunableNames,
            int[] tunableValues,
            boolean[] tunableFlags,
            String[] propertyNames,
            long[] propertyValues)
        throws SubscriberMappingException,
        VpnMappingException, VpnDoesNotExistException;

    public SubscriberData[] updateAndReturnIfChanged(
            String domain,
            String subscriberName,
            SubscriberMappingsData mappings,
            boolean overwrite,
            String[] tunableNames,
            int[] tunableValues,
            boolean[] tunableFlags,
            String[] propertyNames,
            long[] propertyValues,
            String[] attributeNames,
            String[] attributeValues)
        throws SubscriberMappingException,
        VpnMappingException, VpnDoesNotExistException;

    public SubscriberData[] updateAndReturnIfChangedIPV6(
            String domain,
            String subscriberName,
            SubscriberMappingsData mappings,
            boolean overwrite,
            String[] tunableNames,
            int[] tunableValues,
            boolean[] tunableFlags,
            String[] propertyNames,
            long[] propertyValues,
            String[] attributeNames,
            String[] attributeValues)
        throws SubscriberMappingException,
        VpnMappingException, VpnDoesNotExistException;

    public SubscriberData[] updateAndReturnCongestionsIPv6(
            String domain,
            String subscriberName,
            SubscriberMappingsData mappings,
            boolean overwrite,
            String[] tunableNames,
            int[] tunableValues,
            boolean[] tunableFlags,
            String[] propertyNames,
            long[] propertyValues,
            String[] attributeNames,
            String[] attributeValues)
        throws SubscriberMappingException;

    public SubscriberData[] updateAndReturnCongestions(
            String domain,
            String subscriberName,
            long[] IPs,
            int[] sigBits,
            long[] leases,
            boolean overwrite,
            String[] tunableNames,
            int[] tunableValues,
            boolean[] tunableFlags,
            String[] propertyNames,
            long[] propertyValues,
            String[] attributeNames,
            String[] attributeValues)
        throws SubscriberMappingException;

    public SubscriberData[] updateAndReturnCongestions(
            String domain,
            String subscriberName,
            long[] IPs,
            int[] sigBits,
            long[] leases,
            boolean overwrite,
            String[] tunableNames,
            int[] tunableValues,
            boolean[] tunableFlags,
            String[] propertyNames,
            long[] propertyValues)
        throws SubscriberMappingException;
           
    public Long[] setProperties(
            String subscriberName, 
            String[] propertyNames, 
            long[] propertyValues) 
    throws SubscriberDoesNotExistException;
    public Long[] getProperties(
            String subscriberName, 
            String[] propertyNames) 
    throws SubscriberDoesNotExistException;
    
    public Integer[] setTunables(
            String subscriberName, 
            String[] propertyNames, 
            int[] propertyValues) 
    throws SubscriberDoesNotExistException;
    public Integer[] getTunables(
            String subscriberName, 
            String[] propertyNames) 
    throws SubscriberDoesNotExistException;
    
    public boolean removeTunable(String subscriberName, String propertyName)    
    throws SubscriberDoesNotExistException;
    public int completelyRemoveTunable(String name);

    public boolean removeProperty(String subscriberName, String propertyName)    
    throws SubscriberDoesNotExistException;
    public int completelyRemoveProperty(String name);

    public boolean removeSE(String subscriberName, String propertyName) 
    throws SubscriberDoesNotExistException;
    public int completelyRemoveSE(String name);
    
    
    public int removeDomainAndAllItsSubscribers(String domain)
    	throws DomainNotFoundException;
    
    public int clearDomainFromAllSubscribers(String domain)
    	throws DomainNotFoundException;
    public int clearMappingsFromAllSubscribersInDomain(String domain)
    								throws DomainNotFoundException;

    /**
     * Indicates that the subscriber has logged out with the given name. This will remove all associated
     * mappings. After calling this function, the given address will not necessarily be considered invalid,
     * and can be re-allocated for another subscriber.
     */
    public void clearSubscriberState(String _subscriberName)
        throws SubscriberDoesNotExistException;

    public void clearStateFromAllSubscribers();
                
    /**
     * 
     * Changes the name of a subscriber in the switch manager and in all the other managers that store |
     * domain objects (e.g. qos, quota etc.). 
     * 
     * @param _name The subscriber's current name
     * @param _newName The subscriber's new name
     * @throws SubscriberDoesNotExistException If a subscriber with the given name does not exist.
     * @throws SubscriberAlreadyExistsException If the new name already exists in the database.
     */
    public void renameSubscriber(String _name, String _newName)
        throws SubscriberDoesNotExistException,
        SubscriberAlreadyExistsException;
    
     public void setMaxSubscriberSearchSize(int newsize);
     public int getMaxSubscriberSearchSize();
     
     public void setUseSELists(boolean use);
     public boolean getUseSELists();

     public int performAutologoutTask(ScannedElementHandler handler, int batchSize, long nowTimestamp);
     
     public int performInactiveSubscriberRemovalTask(ScannedElementHandler handler, int batchSize, long threshold);
     
     public int performDomainSyncScanTask(String domain, ScannedElementHandler handler, int batchSize);
     
     public int performVpnSyncScanTask(String vpn, ScannedElementHandler handler, int batchSize);
     
     public int performGenericScanTask(String sceName, ScannedElementHandler handler, int batchSize);
     

     public boolean createStaticInsteadOfDynamicDevice(VLinkData.DeviceIndices deviceIndices, String sceName, VLinkData vLinkData);
     public boolean moveGiaddrValueFromDevice(String sceName, String oldDeviceName, String newDeviceName,
             VLinkData.DeviceIndices deviceIndices, VLinkData vLinkData);
     public int getSceMaxPossibleVlinks(String sceName);
     public int updateDeviceAndVlinks(VLinkData.DeviceIndices deviceIndices, VLinkData vLinkData, int linkType, int vlinkCount)
             throws ReducedNumberOfVlinksInSceException;
     public VLinkData.DeviceIndices[] getAllDevicesRelateToSce(String sceName);

     public int getNumberOfDevices();
     public HashMap getAllDevices();
     public VLinkData.DeviceIndices getDevice(String macAddress);
     public ArrayList getDeviceVlinkList(String macAddress,int type);
     public boolean getAllVlinksRelateToDevice(String sceName, VLinkData vLinkData);
     public int getNumOfVlinksRelateToDevice(String deviceName,short linkType);
     
     public boolean getAllFreeVlinksRelatedToSce(String sceName,VLinkData vLinkData,int linkType,int reallocateCount, boolean doReallocation);
     
     public VLinkData[] removeSceFromVLM(String sceName);
         
     public VLinkData removeDevice(String deviceName,boolean removeVlinksFromSubs);
     public void clearGiaddrPropertiesFromDB(String deviceName);
     public abstract List removeVlinksFromSubs(VLinkData.DeviceVLinks[] deviceVlinks,long giaddr);
     public abstract List removeVlinksFromSubsAssignedToGiaddr(long giaddr);
     
     public void updateSubsGiaddrValue(long[]subsID,long newgiaddr);
     public boolean setDeviceHostName(String macAddress,String deviceHostName);

     public VLinkData.DeviceVLinks[] getVlinksInRange(String subsName,String macAddress,int maxCount);
     public VLinkData.DeviceVLinks[] getVlinksPrefix(String subsName,String macAddress,int maxCount,String deviceHostName);
     
     public String getChannelName(int lastIpInGiaddr, short subnetMask,String macAddress);
     public Object[] getAssociateVlinks(int GiaddrIndex,String DeviceMac,short lastIpInAddr, short subnetMask);
     
     public Object[] getVlinkData(String deviceName);

     public Object[] getChannelVlinkData(String deviceName);

     public Object[] getVlinkData(int lastIpInAddr, short subnetMask,String deviceName);

     public Object[] getVlinkDataByIndexAndName(int giaddrIndex, short subnetMask,String deviceName);
     
     public String[] getSubscribersRelatedToVlinks(int vlinkIndex,String directionAsString,long customProperty, String lastBulkIndex,int bulkNumOfVlinks,String prefix);
     public String[] getSubsRelatedToDevice(long addr,String[] subsName);
     public String[] getSubscriberOnDevice(long subnetAddr, String[] subsName,String domain,String includedSce);
     
     public boolean getVSASupport();


    /**
     * Holds the IP, tunneled IP and community mappings of a subscriber.
     */
    public static final class SubscriberMappingsData {

        /**
         * Fields are protected, but the class is final, so in practice only code in this package
         * can reach them. ips, significantBits and leases are parallel by index; no constructor
         * checks that their lengths agree.
         */
        protected long[] ips = null;
        protected int[] significantBits = null;
        protected long[] leases = null;
        protected short[] prefix = null;
        /**
         * Stays -1 unless the object was built from a SubscriberMappings that has IP ranges, or
         * cloned from one that was.
         */
        protected short prefixCount = -1;
        /**
         * tunneledIps, tunneledSignificantBits, vpns or vpnIds, and communitiesOfTunneledIps are
         * parallel by index. Either the names or the ids may be null, depending on the constructor
         * used.
         */
        protected long[] tunneledIps = null;
        protected int[] tunneledSignificantBits = null;
        protected int[] vpnIds = null;
        protected String[] vpns = null;
        protected long[] communitiesOfTunneledIps = null;
        /**
         * communities line up by index with communityVpnIds and communityVpns. Either of those can
         * be null; setSubscriber treats a missing community VPN list as the default VPN.
         */
        protected long[] communities = null;
        protected int[] communityVpnIds = null;
        protected String[] communityVpns = null;

        public SubscriberMappingsData() {
        }

        /**
         * mappings must be non-null, since its getters are called without a check. vpnIds and
         * communityVpnIds are never filled here. Data built this way carries VPN names only, and
         * the id getters return null.
         */
        public SubscriberMappingsData(SubscriberMappings mappings, long[] _leases) {
            // Each group is copied only when its range list is non-null. Otherwise its fields keep
            // their null or -1 defaults.
            if (mappings.getIpRanges() != null) {
                ips = mappings.getIPs();
                significantBits = mappings.getSigbits();
                prefix = mappings.getIPV6Prefix();
                prefixCount = mappings.getPrefixCount();
                // The given leases are kept only when IP ranges exist. With no IP ranges, a
                // non-null _leases is dropped.
                leases = _leases;
            }
            if (mappings.getTunneledIpRanges() != null) {
                tunneledIps = mappings.getTunneledIPs();
                tunneledSignificantBits = mappings.getTunnneledSigbits();
                vpns = mappings.getTunneledVpns();
                communitiesOfTunneledIps = mappings.getCommunitiesOfTunneledIps();
            }
            if (mappings.getCommunities() != null) {
                communities = mappings.getCommunitiesAsLongArray();
                communityVpns = mappings.getCommunityVpns();
            }
        }

        public SubscriberMappingsData(long[] _ips, int[] sigbits, long[] _leases) {
            // Chains through the six-argument and then the eight-argument constructor. All
            // tunneled and community arrays end up null. Because tunneledIps is null,
            // communitiesOfTunneledIps stays null as well.
            this(_ips, sigbits, _leases, null, null, null);
        }

        public SubscriberMappingsData(long[] _ips, int[] sigbits, long[] _leases, long[] tunnIps, int[] tunnSigbits,
                int[] tunnVpns, long[] comm, String[] commVpns) {
            // The int[] tunnVpns go into the id slot, and the tunneled VPN names stay null.
            // Community VPN ids are also null; only community names are set.
            this(_ips, sigbits, _leases, tunnIps, tunnSigbits, null, tunnVpns, comm, null, commVpns);
        }

        public SubscriberMappingsData(long[] _ips, int[] sigbits, long[] _leases, long[] tunnIps, int[] tunnSigbits,
                String[] tunnVpns, long[] comm, String[] commVpns) {
            // The String[] tunnVpns go into the name slot, and the tunneled VPN ids stay null.
            // Only the argument's static type separates this overload from the one above.
            this(_ips, sigbits, _leases, tunnIps, tunnSigbits, tunnVpns, null, comm, null, commVpns);
        }

        public SubscriberMappingsData(long[] _ips, int[] sigbits, long[] _leases, long[] tunnIps, int[] tunnSigbits,
                String[] tunnVpns, int[] _vpnIds, long[] comm, int[] commVpnIds, String[] commVpns) {
            ips = _ips;
            significantBits = sigbits;
            leases = _leases;
            tunneledIps = tunnIps;
            tunneledSignificantBits = tunnSigbits;
            vpns = tunnVpns;
            vpnIds = _vpnIds;
            communities = comm;
            communityVpnIds = commVpnIds;
            communityVpns = commVpns;
            // communitiesOfTunneledIps gets exactly one slot per tunneled IP, so the two arrays
            // share indexes. When tunnIps is null it stays null, and getCommunitiesOfTunneledIps
            // can return null.
            if (tunneledIps != null) {
                // no community is assigned to any tunneled IP yet
                communitiesOfTunneledIps = new long[tunneledIps.length];
                Arrays.fill(communitiesOfTunneledIps, -1L);
            }
        }

        public SubscriberMappingsData(long[] _ips, int[] sigbits, long[] _leases, long[] tunnIps, int[] tunnSigbits,
                int[] tunnVpns) {
            // Passes tunnVpns typed as int[], so the call resolves to the eight-argument overload
            // that stores them as VPN ids. Communities and their VPN names are null.
            this(_ips, sigbits, _leases, tunnIps, tunnSigbits, tunnVpns, null, null);
        }

        public SubscriberMappingsData(long[] _ips, int[] sigbits, long[] tunnIps, int[] tunnSigbits, int[] tunnVpns) {
            // Leases are passed as null, so the result holds IPs and ranges with no lease times.
            this(_ips, sigbits, null, tunnIps, tunnSigbits, tunnVpns);
        }

        @Override
        public String toString() {
            // Gives Object's class-name-and-hash form. Logged values show no IPs or VPNs.
            return super.toString();
        }

        /**
         * Getters here return the internal arrays, not copies. Writing into them changes this
         * object and every clone that shares them.
         */
        public final long[] getIPs() {
            return ips;
        }

        public final int[] getSignificantBits() {
            return significantBits;
        }

        public final short[] getIPV6Prefix() {
            return prefix;
        }

        public final short getPrefixCount() {
            return prefixCount;
        }

        public final long[] getLeases() {
            return leases;
        }

        public final long[] getTunneledIps() {
            return tunneledIps;
        }

        public final int[] getTunneledSignificantBits() {
            return tunneledSignificantBits;
        }

        public int[] getTunneledVpnsIds() {
            return vpnIds;
        }

        public long[] getCommunitiesOfTunneledIps() {
            return communitiesOfTunneledIps;
        }

        public String[] getTunneledVpns() {
            return vpns;
        }

        public final long[] getCommunities() {
            return communities;
        }

        public int[] getCommunityVpnIds() {
            return communityVpnIds;
        }

        public String[] getCommunityVpns() {
            return communityVpns;
        }

        /**
         * Same test as hasMappings. A subscriber whose only mappings are communities gives false;
         * hasCommunities covers that case.
         */
        public final boolean isIP() {
            return (ips != null && ips.length > 0) || (tunneledIps != null && tunneledIps.length > 0);
        }

        public final boolean hasMappings() {
            return hasIpMappings() || hasTunneledIpMappings();
        }

        public final boolean hasIpMappings() {
            return ips != null && ips.length > 0;
        }

        public final boolean hasTunneledIpMappings() {
            return tunneledIps != null && tunneledIps.length > 0;
        }

        public final boolean hasCommunities() {
            return communities != null && communities.length > 0;
        }

        /**
         * Returns a shallow copy; the arrays are shared with this object.
         */
        @Override
        public Object clone() {
            // Built with new rather than super.clone(). This class does not implement Cloneable,
            // so Object.clone would throw CloneNotSupportedException. Every field must be copied
            // here, prefixCount included; a field left out comes back at its initializer value in
            // the copy. Setters called on the copy replace only the copy's reference. Writing into
            // an element of a shared array is seen by both objects.
            SubscriberMappingsData copy = new SubscriberMappingsData();
            copy.ips = ips;
            copy.prefix = prefix;
            copy.significantBits = significantBits;
            copy.leases = leases;
            copy.tunneledIps = tunneledIps;
            copy.tunneledSignificantBits = tunneledSignificantBits;
            copy.vpnIds = vpnIds;
            copy.vpns = vpns;
            copy.communitiesOfTunneledIps = communitiesOfTunneledIps;
            copy.communities = communities;
            copy.communityVpnIds = communityVpnIds;
            copy.communityVpns = communityVpns;
            copy.prefixCount = prefixCount;
            return copy;
        }

        /**
         * Stores the given array without copying it and leaves significantBits, leases and prefix
         * unchanged. Callers replacing one parallel array must keep the others the same length.
         */
        public void setIps(long[] ips) {
            this.ips = ips;
        }

        /**
         * Same rule as setIps: the reference is kept as is, and the other parallel arrays are not
         * adjusted.
         */
        public void setSignificantBits(int[] significantBits) {
            this.significantBits = significantBits;
        }

        public void setPrefix(short[] prefix) {
            this.prefix = prefix;
        }
    }

    /**
     * Holds the details of a single subscriber.
     */
    public static final class SubscriberData {

        protected String domain;
        protected String name;
        protected SubscriberMappingsData mappings = new SubscriberMappingsData();
        protected String[] tunableNames = null;
        protected int[] tunableValues = null;
        protected String[] propertyNames = null;
        protected long[] propertyValues = null;
        protected byte[] state = null;
        protected long stateTimestamp;
        protected String[] selist = null;
        /**
         * Starts as an empty instance, and no constructor here replaces it. Until the field is
         * assigned within the package, the getRemoved mapping getters return null, not empty
         * arrays.
         */
        protected SubscriberMappingsData removedMappings = new SubscriberMappingsData();
        protected String[] removedSeList = null;
        /**
         * Only set by package code; none of the constructors here fill it, so getAddedVpns returns
         * null for objects they build.
         */
        protected VpnData[] addedVpns = null;
        protected String[] attributeNames = null;
        protected String[] attributeValues = null;

        public SubscriberData(String _name) {
            // Only one constructor takes seventeen arguments, so the untyped nulls are
            // unambiguous. The result has a null domain, stateTimestamp 0, no attributes, and a
            // non-null mappings object whose arrays are all null, so hasMappings is false.
            this(null, _name, null, null, null, null, null, null, null, null, null, null, null, null, null, 0L, null);
        }

        /**
         * Leaves name and domain null while mappings and removedMappings stay empty instances, so
         * toString returns null for such an object.
         */
        SubscriberData() {
        }

        SubscriberData(String _domain, String _name, long[] ips, int[] significantBits, long[] leases, long[] tunnIps,
                int[] tunnSignificantBits, int[] vpns, long[] comm, String[] commVpns, String[] _tunableNames,
                int[] _tunableValues, String[] _propertyNames, long[] _propertyValues, byte[] _state,
                long _stateTimestamp, String[] _selist) {
            domain = _domain;
            name = _name;
            // The int[] vpns go into the VPN id slot. For data built here, getTunneledVpns returns
            // them and getTunneledVpnNames returns null.
            mappings = new SubscriberMappingsData(ips, significantBits, leases, tunnIps, tunnSignificantBits, vpns,
                    comm, commVpns);
            tunableNames = _tunableNames;
            tunableValues = _tunableValues;
            propertyNames = _propertyNames;
            propertyValues = _propertyValues;
            state = _state;
            stateTimestamp = _stateTimestamp;
            selist = _selist;
            // Same as the field default, so getRemovedSEList returns null for objects built here.
            removedSeList = null;
        }

        SubscriberData(String _domain, String _name, SubscriberMappingsData _mappings, String[] _tunableNames,
                int[] _tunableValues, String[] _propertyNames, long[] _propertyValues, byte[] _state,
                long _stateTimestamp, String[] _selist) {
            domain = _domain;
            name = _name;
            // _mappings is stored as given. If it is null, every getter that delegates to mappings
            // throws NullPointerException.
            mappings = _mappings;
            tunableNames = _tunableNames;
            tunableValues = _tunableValues;
            propertyNames = _propertyNames;
            propertyValues = _propertyValues;
            state = _state;
            stateTimestamp = _stateTimestamp;
            selist = _selist;
            removedSeList = null;
        }

        SubscriberData(String _domain, String _name, SubscriberMappingsData _mappings, String[] _tunableNames,
                int[] _tunableValues, String[] _propertyNames, long[] _propertyValues, byte[] _state,
                long _stateTimestamp, String[] _selist, String[] _attributeNames, String[] _attributeValues) {
            domain = _domain;
            name = _name;
            // Same as the constructor above: a null _mappings makes the delegating getters throw.
            mappings = _mappings;
            tunableNames = _tunableNames;
            tunableValues = _tunableValues;
            propertyNames = _propertyNames;
            propertyValues = _propertyValues;
            state = _state;
            stateTimestamp = _stateTimestamp;
            selist = _selist;
            removedSeList = null;
            attributeNames = _attributeNames;
            attributeValues = _attributeValues;
        }

        public final String getDomain() {
            return domain;
        }

        public final String getName() {
            return name;
        }

        public final SubscriberMappingsData getMappings() {
            return mappings;
        }

        public final long[] getIPs() {
            return mappings.getIPs();
        }

        public final short[] getIPV6Prefix() {
            return mappings.getIPV6Prefix();
        }

        public final long[] getTunneledIPs() {
            return mappings.getTunneledIps();
        }

        public final int[] getTunneledSignificantBits() {
            return mappings.getTunneledSignificantBits();
        }

        public final int[] getSignificantBits() {
            return mappings.getSignificantBits();
        }

        public final long[] getLeases() {
            return mappings.getLeases();
        }

        public final long[] getCommunities() {
            return mappings.getCommunities();
        }

        public final long[] getCommunitiesOfTunneledIps() {
            return mappings.getCommunitiesOfTunneledIps();
        }

        /**
         * Returns the tunneled VPN ids, which are set only by constructors taking int[] VPNs. The
         * names come from getTunneledVpnNames.
         */
        public final int[] getTunneledVpns() {
            return mappings.getTunneledVpnsIds();
        }

        public final String[] getTunneledVpnNames() {
            return mappings.getTunneledVpns();
        }

        public final int[] getCommunityVpnsIds() {
            return mappings.getCommunityVpnIds();
        }

        public final String[] getCommunityVpnNames() {
            return mappings.getCommunityVpns();
        }

        public final VpnData[] getAddedVpns() {
            return addedVpns;
        }

        public final String[] getTunableNames() {
            return tunableNames;
        }

        public final int[] getTunableValues() {
            return tunableValues;
        }

        public final String[] getPropertyNames() {
            return propertyNames;
        }

        public final long[] getPropertyValues() {
            return propertyValues;
        }

        public final String[] getAttributeNames() {
            return attributeNames;
        }

        public final String[] getAttributeValues() {
            return attributeValues;
        }

        public final byte[] getState() {
            return state;
        }

        public final long getStateTimeStamp() {
            return stateTimestamp;
        }

        public final String[] getSEList() {
            return selist;
        }

        public final String[] getRemovedSEList() {
            return removedSeList;
        }

        public final SubscriberMappingsData getRemovedMappings() {
            return removedMappings;
        }

        public final long[] getRemovedIPs() {
            return removedMappings.getIPs();
        }

        public final short[] getRemovedIPv6Prefix() {
            return removedMappings.getIPV6Prefix();
        }

        public final int[] getRemovedSignificantBits() {
            return removedMappings.getSignificantBits();
        }

        public final long[] getRemovedCommunities() {
            return removedMappings.getCommunities();
        }

        public final int[] getRemovedTunneledVpnIds() {
            return removedMappings.getTunneledVpnsIds();
        }

        public final String[] getRemovedTunneledVpnNames() {
            return removedMappings.getTunneledVpns();
        }

        public final long[] getRemovedTunneledIPs() {
            return removedMappings.getTunneledIps();
        }

        public final int[] getRemovedTunneledSignificantBits() {
            return removedMappings.getTunneledSignificantBits();
        }

        @Override
        public String toString() {
            // Returns the bare name, so list or log output shows only names. It is null when no
            // name was given.
            return getName();
        }
    }

    /**
     * Holds the VLAN tunnel IDs or the BGP labels of a VPN.
     */
    public static final class VpnMappingsData {

        /**
         * Null and empty both mean "no VLAN mapping" for isVlan and hasMappingsForSCE.
         */
        protected int[] tunnelIDs = null;
        /**
         * Raw list of BgpLabel. Every reader casts its elements to BgpLabel, so anything else
         * stored here fails with ClassCastException when read. Every constructor leaves it
         * non-null.
         */
        protected ArrayList bgpLabels = new ArrayList();

        public VpnMappingsData() {
        }

        public VpnMappingsData(VpnMappings mappings) {
            // VLAN and BGP mappings are treated as exclusive. When getVlans is non-null, BGP
            // labels are never read, even if present. The test is on getVlans, but the stored ids
            // come from getTunnelIDs.
            if (mappings.getVlans() != null) {
                tunnelIDs = mappings.getTunnelIDs();
            } else {
                BgpLabel[] labels = mappings.getBgpLabels();
                if (labels != null) {
                    // Arrays.asList returns a fixed-size view backed by the array. Copying it into
                    // a new ArrayList makes the list resizable, which the add, remove and dedup
                    // methods need, and independent of the source array.
                    bgpLabels = new ArrayList(Arrays.asList(mappings.getBgpLabels()));
                }
            }
        }

        public VpnMappingsData(int[] vlans) {
            tunnelIDs = vlans;
        }

        public VpnMappingsData(long[] peIpAddrs, long[] vpnIds, Integer[] labels, long[] lowBgpIP, long[] highBgpIP,
                long RD) {
            BgpLabel bgpLabel = null;
            // All arrays are walked by the length of peIpAddrs. vpnIds, labels, lowBgpIP and
            // highBgpIP must be at least that long, or ArrayIndexOutOfBoundsException is thrown. A
            // null peIpAddrs throws NullPointerException.
            for (int i = 0; i < peIpAddrs.length; i++) {
                // The one RD value is given to every label built in this loop.
                bgpLabel = new BgpLabel(vpnIds[i], peIpAddrs[i], labels[i], lowBgpIP[i], highBgpIP[i], RD);
                bgpLabels.add(bgpLabel);
            }
        }

        public VpnMappingsData(BgpLabel[] _bgpLabels) {
            if (_bgpLabels != null) {
                // Same copy as the constructor taking VpnMappings: the list stays resizable and
                // does not share the caller's array. A null array leaves the empty list in place.
                bgpLabels = new ArrayList(Arrays.asList(_bgpLabels));
            }
        }

        public VpnMappingsData(ArrayList _bgpLabels) {
            if (_bgpLabels != null) {
                // Stores the caller's list itself, not a copy. addBgpLabel, removeBgpLabel and
                // removeDuplicateAndNullLabelsForSCE then change that same list, and changes the
                // caller makes later show up here. A null argument keeps the empty list from the
                // field initializer, so bgpLabels stays non-null.
                bgpLabels = _bgpLabels;
            }
        }

        public final int[] getTunnelIDs() {
            return tunnelIDs;
        }

        public ArrayList getBgpLabels() {
            // Returns the live list. Changes made through it act directly on this object's
            // mappings.
            return bgpLabels;
        }

        public void addBgpLabel(BgpLabel bgpLabel) {
            // Null is ignored. This keeps null elements out of the list, because the getters and
            // the dedup step call methods on each element.
            if (bgpLabel != null) {
                bgpLabels.add(bgpLabel);
            }
        }

        public void removeBgpLabel(BgpLabel bgpLabel) {
            // ArrayList.remove(Object) removes only the first element equal to bgpLabel under
            // BgpLabel.equals. Nothing happens if none matches.
            bgpLabels.remove(bgpLabel);
        }

        public long[] getPeIpAddrs() {
            // Returns null rather than an empty array when there are no labels, so callers must
            // check for null.
            if (bgpLabels.size() == 0) {
                return null;
            }
            long[] peIpAddrs = new long[bgpLabels.size()];
            int bgpLabelSize = bgpLabels.size();
            for (int i = 0; i < bgpLabelSize; i++) {
                peIpAddrs[i] = ((BgpLabel) bgpLabels.get(i)).getPEIp();
            }
            return peIpAddrs;
        }

        public Integer[] getLabels() {
            // Returns null when the list is empty. Entries can be null, because a BgpLabel may
            // carry no label.
            if (bgpLabels.size() == 0) {
                return null;
            }
            Integer[] labels = new Integer[bgpLabels.size()];
            int bgpLabelSize = bgpLabels.size();
            for (int i = 0; i < bgpLabelSize; i++) {
                labels[i] = ((BgpLabel) bgpLabels.get(i)).getLabel();
            }
            return labels;
        }

        public final boolean hasMappingsForSCE() {
            if (tunnelIDs != null && tunnelIDs.length > 0) {
                return true;
            }
            if (bgpLabels.size() > 0) {
                int bgpLabelSize = bgpLabels.size();
                for (int i = 0; i < bgpLabelSize; i++) {
                    // An entry counts here only if its label is non-null. isMplsVpn and
                    // hasMappings count any entry at all. A list holding one BgpLabel with a null
                    // label therefore gives isMplsVpn true but hasMappingsForSCE false.
                    if (((BgpLabel) bgpLabels.get(i)).getLabel() != null) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * True even when every BGP entry has a null label; hasMappingsForSCE is the stricter test.
         */
        public final boolean hasMappings() {
            return isVlan() || isMplsVpn();
        }

        public boolean isVlan() {
            return tunnelIDs != null && tunnelIDs.length > 0;
        }

        public boolean isMplsVpn() {
            return bgpLabels.size() > 0;
        }

        /**
         * Changes bgpLabels in place: it reorders the list by BgpLabel's natural order, drops
         * entries with no label, and drops repeats. Collections.sort needs every element to be a
         * mutually comparable BgpLabel. After this call, getPeIpAddrs and getLabels return values
         * in sorted order rather than insertion order. If the list came in through the ArrayList
         * constructor, the caller's own list changes too.
         */
        public void removeDuplicateAndNullLabelsForSCE() {
            // sorting puts equal labels next to each other
            Collections.sort(bgpLabels);
            Iterator iter = bgpLabels.iterator();
            BgpLabel prev = null;
            while (iter.hasNext()) {
                BgpLabel cur = (BgpLabel) iter.next();
                // Entries without a label are removed before the duplicate test. Without this, the
                // getLabel().equals call below would throw NullPointerException.
                if (cur.getLabel() == null) {
                    iter.remove();
                    continue;
                }
                // Only the PE IP and the label value are compared; other BgpLabel fields are
                // ignored. When two adjacent survivors match on both, the later one is removed.
                // Integer.equals compares values, while == on two Integer objects compares
                // references and agrees only for small cached values, so equals is needed here.
                if (prev != null && cur.getPEIp() == prev.getPEIp() && cur.getLabel().equals(prev.getLabel())) {
                    iter.remove();
                    continue;
                }
                // prev moves only to entries that are kept. So each entry is compared with the
                // last survivor, and prev never holds a null label.
                prev = cur;
            }
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            if (tunnelIDs != null) {
                buffer.append("Vlans: (");
                int tunnelIdLength = tunnelIDs.length;
                int[] lclTunnelIDs = tunnelIDs;
                for (int i = 0; i < tunnelIdLength; i++) {
                    if (i > 0) {
                        buffer.append(",");
                    }
                    buffer.append(lclTunnelIDs[i]);
                }
                buffer.append(") ");
            }
            // Every constructor here keeps bgpLabels non-null, so this section always prints. For
            // example, tunnelIDs {10, 20} with no labels gives "Vlans: (10,20) BgpLabels: () ".
            if (bgpLabels != null) {
                buffer.append("BgpLabels: (");
                int bgpLabelSize = bgpLabels.size();
                for (int i = 0; i < bgpLabelSize; i++) {
                    if (i > 0) {
                        buffer.append(",");
                    }
                    buffer.append(((BgpLabel) bgpLabels.get(i)).toFormattedString());
                }
                buffer.append(") ");
            }
            return buffer.toString();
        }
    }

    /**
     * Holds the details of a single VPN.
     */
    public static final class VpnData {

        protected String domain;
        protected String name;
        protected VpnMappingsData mappings = new VpnMappingsData();
        /**
         * Starts empty, and no constructor here replaces it. getRemovedTunnelIDs returns null
         * until the field is assigned within the package.
         */
        protected VpnMappingsData removedMappings = new VpnMappingsData();

        VpnData() {
        }

        VpnData(String _domain, String _name, int[] _tunnelIDs) {
            domain = _domain;
            name = _name;
            // A null _tunnelIDs gives mappings with no VLANs and no labels, so hasMappings is
            // false.
            mappings = new VpnMappingsData(_tunnelIDs);
        }

        VpnData(String _domain, String _name, VpnMappingsData _mappings) {
            domain = _domain;
            name = _name;
            // _mappings is stored as given. If it is null, getTunnelIDs throws
            // NullPointerException.
            mappings = _mappings;
        }

        public final String getDomain() {
            return domain;
        }

        public final String getName() {
            return name;
        }

        public final VpnMappingsData getMappings() {
            return mappings;
        }

        public final int[] getTunnelIDs() {
            return mappings.getTunnelIDs();
        }

        public final VpnMappingsData getRemovedMappings() {
            return removedMappings;
        }

        public final int[] getRemovedTunnelIDs() {
            return removedMappings.getTunnelIDs();
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
