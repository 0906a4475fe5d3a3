package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.VpnMappings;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.common.BooleanContainer;
import java.sql.SQLException;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
	
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	protected SmDbConnectionPool conPool;
	private LockedObjects locker;
	
	static boolean useSELists = true;
	
	static boolean supportIPRanges = false;
	
	/**
	 * Upper bounds passed to the tunable and property name checks.
	 */
	static int maxTunableNameLength = 200;
	static int maxPropertyNameLength = 200;
	
	

	/**
	 * Indices of a subscriber or VPN name and of its domain; a domainIndex of -1 marks a
	 * domain-less subscriber.
	 */
	static class NameAndDomainIndexHolder {
		
		int nameIndex;
		short domainIndex;
		boolean wasCreated; // for methods like getNdiHolder, which are used to both get an existing NDiholder, or
	    					// to create a new one (if not exists and autoCreate is true). this is a flag to indicate whether
	    					// a new NDiholder was created, or a existing one was retrieved.
		
		NameAndDomainIndexHolder(int _nameIndex, short _domainIndex) {
			nameIndex = _nameIndex;
			domainIndex = _domainIndex;
			wasCreated = false;
		}
	}


	/**
	 * Tunable changes count only when the subscriber has mappings, so a tunable-only change on a
	 * subscriber without ranges yields no push delta.
	 */
	private final boolean deltaForPushExists(SubscriberData delta, boolean hasMappings, boolean tunablesChanged, boolean hasDomainChanged, boolean vsaAttributesChanged) {
		return delta.mappings.hasMappings() || delta.removedMappings.hasMappings() || (hasMappings && tunablesChanged) || hasDomainChanged || vsaAttributesChanged;
		
	}
	
	/**
	 * Each tunnel ID becomes a VPN name with zero tunnel IP, e.g. {7, 12} gives {"7", "12"} and
	 * {0L, 0L}. Null or empty IDs leave all three arrays null.
	 */
	public SubscriberData[] updateAndReturnIfChanged(String domain, String name,
			long[] ips, int[] sigbits, int[] tunnelIDs, long[] leases, boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues) throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
		
		String[] vpns = null;
		long[] tunnIps = null;
		int[] tunnSigbits = null;
		if (tunnelIDs !=null && tunnelIDs.length >0) {
			vpns = new String[tunnelIDs.length];
			tunnIps = new long[tunnelIDs.length];
			if (supportIPRanges) {
				tunnSigbits = new int[tunnelIDs.length];
			}
			// tunnSigbits exists only when the flag was true above, so the loop must see the same
			// value or it writes into a null array.
			boolean lclSupportIPRanges = supportIPRanges;
			int tunnelIDsLength = tunnelIDs.length;
			for (int i=0;i<tunnelIDsLength;i++) {
				tunnIps[i] = 0L;
				if (lclSupportIPRanges) {
					tunnSigbits[i] =0;
				}
				vpns[i] = tunnelIDs[i] + "";
			}
		}
		
		return updateAndReturnIfChanged(domain, name, new SubscriberMappingsData(ips, sigbits, leases, tunnIps, tunnSigbits, vpns, null, null), additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames, propertyValues);
	}
	
	/**
	 * Returns null for null or empty input and never creates VPNs. The first unknown name throws,
	 * with result i matching vpnNames[i].
	 */
	private int[] getVpnIndices(SmDbConnection con, String domain, String[] vpnNames) throws SQLException, VpnDoesNotExistException {
		
		if (vpnNames == null || vpnNames.length == 0) return null;
		int[] vpnIds = new int[vpnNames.length];
		
		NameAndDomainIndexHolder h = null;
		for (int i=0;i<vpnNames.length;i++) {
			
			h = getVpnNameAndDomainIndexHolder(con, vpnNames[i], domain, false);
			if (h == null) {
				logcat.debug("VPN " + vpnNames[i] + " does not exist");
				throw new VpnDoesNotExistException("VPN " + vpnNames[i] + " does not exist");
			}
			vpnIds[i] = h.nameIndex;
		}
		return vpnIds;
	}


	/**
	 * Resolves each name to its VPN index, with result i matching vpnNames[i]. A VPN in another
	 * domain, or any VPN for a domain-less subscriber (domainIndex -1), is rejected with
	 * IllegalArgumentException. A missing VPN is created only when shouldAddVpn is true.
	 */
	private int[] handleSubscriberVpns(SmDbConnection con, String domain,
			String[] vpnNames, SubscriberData returnData, NameAndDomainIndexHolder subHolder, String subName, boolean shouldAddVpn) throws SQLException, VpnMappingException, VpnDoesNotExistException {
		
		if (vpnNames == null || vpnNames.length == 0) return null;
		LinkedList addedVpns = new LinkedList();
		int[] vpnIds = new int[vpnNames.length];
		VpnMappings vm = null;
		boolean isDebugEnabled = logcat.isDebugEnabled();
		for (int i=0;i<vpnNames.length;i++) {
			
			NameAndDomainIndexHolder h = getVpnNameAndDomainIndexHolder(con, vpnNames[i], domain, false);
			if (h != null) {
				if (domain != null) {
					int domainIndex = getDomainIndex(con, domain, false);
					// Looked up only for the error message.
					String vpnDomain = getDomainName(h.domainIndex);
					if (h.domainIndex != domainIndex) {
						throw new IllegalArgumentException("Domain " + domain + " is different from the VPN domain " + vpnDomain);	
					}
				}
				else if (subHolder.domainIndex == -1) {
					throw new IllegalArgumentException("Tunneled mappings or communities cannot be assigned to domain-less subscribers");	
				}
				vpnIds[i] = h.nameIndex;
			}
			else {
				if (!shouldAddVpn) throw new VpnDoesNotExistException("VPN " + vpnNames[i] + " does not exist");
				// let's try to add the vpn automatically
				try {
					// The name must parse as an int to be auto-created as a VLAN VPN. For example
					// "100" gets mapping "100", "007" gets mapping "7" but is stored under the
					// name "007", and "vpnA" is reported as VpnDoesNotExistException.
					int vlan = Integer.parseInt(vpnNames[i]); // do this to check if the vpn name is only a vlan
					// Placeholder until the newly added VPN's index is read back below.
					vpnIds[i] = -1;
					if (isDebugEnabled) logcat.debug("adding VPN " + vpnNames[i] + " automatically with domain " + domain);
					vm = new VpnMappings(new String[] {vlan + ""}, VpnMappings.ALL_VLAN_MAPPINGS);
					VpnData[] vpnData = this.internalUpdateVpnAndReturnIfChanged(con, domain, vpnNames[i], new VpnMappingsData(vm));
					// Exactly one VpnData is expected; any other result counts as a failed add.
					if (vpnData != null && vpnData.length == 1) {
						
						// Reads the VPN back to get the index the add assigned.
						h = getVpnNameAndDomainIndexHolder(con, vpnNames[i], domain, false);
						
						vpnIds[i] = h.nameIndex;
						addedVpns.add(vpnData[0]);
					}
					else {
						if (isDebugEnabled) logcat.debug("Failed to add VPN");
						throw new IllegalArgumentException("Failed to add VPN " + vpnNames[i] + " to the DB");
					}
				}
				catch (NumberFormatException nfe) {
					if (isDebugEnabled) logcat.debug("Could not automatically create VPN", nfe);
					throw new VpnDoesNotExistException("VPN " + vpnNames[i] + " does not exist");
				}
			}
		}
		// Added VPNs are reported only when returnData is given; it gets an empty array when none
		// were added.
		if (returnData != null) {
			returnData.addedVpns = new VpnData[addedVpns.size()];
			int addedVpnsSize = addedVpns.size();
			for (int i=0;i<addedVpnsSize;i++) {
				returnData.addedVpns[i] = (VpnData)addedVpns.get(i);
			}
		}
		
		return vpnIds;
	}
	
	public SubscriberData[] updateAndReturnIfChanged(String domain, String name, SubscriberMappingsData mappings, boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues) throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException{
			
		return updateAndReturnIfChanged(domain, name, mappings, additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames, propertyValues, null,null);
	}

	/**
	 * Serializes work per subscriber name. The commit runs only after the whole update succeeds.
	 * An SQLException is reported and yields null, and the connection is always closed and the
	 * name unlocked.
	 */
	public SubscriberData[] updateAndReturnIfChanged(String domain, String name, SubscriberMappingsData mappings, boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues, String[] attrNames, String[] attrValues) throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException{
		lock(name);
		SmDbConnection con = null;
		try {
			
			con = conPool.get();
			SubscriberData[] res = internalUpdateAndReturnIfChanged(con, domain, name, mappings, additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames, propertyValues, attrNames, attrValues);
			con.commit();
			return res;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true); 
			return null;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
		
	}

	public SubscriberData[] internalUpdateAndReturnIfChanged(SmDbConnection con, String domain, String name, SubscriberMappingsData mappings, boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues) throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException, SQLException {
		
		return internalUpdateAndReturnIfChanged(con, domain, name, mappings, additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames, propertyValues, null, null);
	}

	/**
	 * Validation runs before a connection is taken. An existing subscriber is updated in place,
	 * while an unknown one is created and its collisions returned. This method commits itself.
	 */
	public SubscriberData[] updateAndReturnCongestionsIPv6(String domain,
			String name, SubscriberMappingsData mappings, boolean additiveMappings,
			String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues,
			String[] attributesNames, String[] attributesValues) throws SubscriberMappingException {
		
		SmDbConnection con = null;
		
		lock(name);
		
		try {
			DBUtilities.checkIPV6Ranges(mappings.getIPs(), mappings.getIPV6Prefix(), mappings.getLeases());
			DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables, maxTunableNameLength);
			DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
			
			con = conPool.get();
			
			
			NameAndDomainIndexHolder holder = null;
			SubscriberData delta = null;
			SubscriberData[] congestions = null;
			SubscriberData addedRangesSub = null;
			boolean hasMappings = false;
			boolean tunablesChanged = false;
			boolean hasDomainChanged = false;
			boolean vsaAttributesChanged = false;
			
			holder = getNameAndDomainIndexHolder(con, name, domain, false);
			
			if (holder != null) {
				delta = new SubscriberData();
				delta.name = name;
				SubscriberData roamingSub = new SubscriberData();
				hasDomainChanged= handleUpdateDomainLogic(con, delta, holder, domain, name, roamingSub);
 				addedRangesSub = handleUpdateIPV6RangesLogic(con, delta, holder, name, mappings.getIPs(), mappings.getIPV6Prefix(), mappings.getLeases(),additiveMappings, new BooleanContainer(false));
				boolean hasIPRanges = addedRangesSub != null;
				SubscriberData[] collidingIPV6Ranges = null;
				if (addedRangesSub != null && addedRangesSub.mappings.ips != null) {
					// Colliding ranges are deleted and captured before the insert so they can be
					// returned as congestions.
					collidingIPV6Ranges = deleteCollidingIPv6AddressesAndGetCollisions(con, addedRangesSub.getIPs(), addedRangesSub.getIPV6Prefix());
					insertIPV6Ranges(con, addedRangesSub.getIPs(), addedRangesSub.getIPV6Prefix(), addedRangesSub.getLeases(), holder.nameIndex, name);
				}
				tunablesChanged = handleUpdateTunablesLogic(con, delta, holder, name, tunableNames, tunableValues, overrideTunables);
				handleUpdatePropertiesLogic(con, holder, name, propertyNames, propertyValues);
				
				if (useSELists) { 
					// SE lists are fetched into delta only when useSELists is set.
					internalGetSEList(con, delta, holder.nameIndex);
				}
				
				congestions = mergeCollisionsAndDilluteBySELists(name, con, collidingIPV6Ranges, roamingSub);
				hasMappings = hasIPRanges;
			}
			else {
				
				try {
					// The lookup above found nothing, so this call must create a new holder; if
					// one already exists, null is returned and nothing is overwritten.
					holder = getNameAndDomainIndexHolder(con, name, domain, true, true); // mustAutoCreate == true, mustCreateNew == true
				}
				catch (SubscriberAlreadyExistsException saee) { // sanity
					logcat.error("could not create holder", saee);
					return null;
				}

				congestions = setAndReturnCongestionsImplIPV6(con, holder, name, mappings.getIPs(), mappings.getIPV6Prefix(), mappings.getLeases(), tunableNames, tunableValues, propertyNames, propertyValues, null,0L,null);
				delta = new SubscriberData(domain, name, mappings, tunableNames, tunableValues, propertyNames, propertyValues, null, 0L, null);
				tunablesChanged = tunableNames !=null && tunableNames.length > 0;
				hasMappings = mappings.getIPs() != null && mappings.getIPs().length > 0;
			}
			
			if (SmmConfig.getExtendedVSASupport() && attributesNames != null) {
				vsaAttributesChanged = handleUpdateVSAAttributesLogic(con, delta, holder, name, attributesNames, attributesValues);
		    }
			else {
				handleUpdateAttributesLogic(con, holder, name, attributesNames, attributesValues);
			}
			
			con.commit();
			 
			// we are going to return the same thing to the pull
			// that was set in the push
								

			if (!deltaForPullExists(delta, hasMappings, tunablesChanged, hasDomainChanged, vsaAttributesChanged)) {
				// no changes
				return congestions;
			}
			
			// Address lists are cleared so the merged result carries this subscriber's other
			// changes without its ranges.
			delta.mappings.ips = null;
			delta.mappings.prefix = null;
			return mergeIPV6DeltaWithCongestions(delta, congestions);
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	/**
	 * Same lock, commit and cleanup pattern as the IPv4 update.
	 */
	public SubscriberData[] updateAndReturnIfChangedIPV6(String domain,
			String name, SubscriberMappingsData mappings, boolean additiveMappings,
			String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues,
			String[] attrNames, String[] attrValues)
			throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
		
		lock(name);
		SmDbConnection con = null;
		try {
			con = conPool.get();
			SubscriberData[] res = internalUpdateAndReturnIfChangedIPV6(con, domain, name, mappings, additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames, propertyValues,
					attrNames, attrValues);
			con.commit();
			return res;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	/**
	 * Runs on the caller's connection and never commits. It returns {delta}, {delta, roamingSub},
	 * {ipv4Delta, ipv4RoamingSub, delta, roamingSub}, {roamingSub}, {roamingSub, ipv4RoamingSub}
	 * or null, depending on whether there is a push delta, a domain change and IPv4 ranges.
	 */
	public SubscriberData[] internalUpdateAndReturnIfChangedIPV6(
			SmDbConnection con, String domain, String name, SubscriberMappingsData mappings,
			boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues,
			String[] attributesNames, String[] attributesValues)
			throws SubscriberMappingException, VpnMappingException,
			VpnDoesNotExistException, SQLException {
		
		DBUtilities.checkMappingsIPV6(mappings);
		DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables, maxTunableNameLength);
		DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
		  
		NameAndDomainIndexHolder holder = null;
		
		SubscriberData delta = null;
		boolean hasMappings = false;
		boolean tunablesChanged = false;
		boolean getState = true;
		boolean hasDomainChanged = false;
		boolean vsaAttributesChanged = false;
		
		SubscriberData roamingSub = new SubscriberData();
		SubscriberData ipv4RoamingSub = null;
		
		holder = getNameAndDomainIndexHolder(con, name, domain, false);
		
		if (holder != null) {
			delta = new SubscriberData();
			delta.name = name;
			hasDomainChanged = handleUpdateDomainLogic(con, delta, holder, domain, name, roamingSub);
			// roamingSub carries removals only: its current ranges go into removedMappings and
			// mappings is cleared, for both the IPv6 and the IPv4 copy.
			if (hasDomainChanged && roamingSub.domain !=null) {
				
				// we need to take care of the subscriber's
				// old ip ranges, if any
				internalGetAllIPV6Ranges(con, roamingSub, holder.nameIndex);
				roamingSub.removedMappings = roamingSub.getMappings();
				roamingSub.mappings = null;
				
				ipv4RoamingSub = new SubscriberData();
				internalGetAllIPRanges(con, ipv4RoamingSub, holder.nameIndex);
				
				// The IPv4 copy is kept only when the subscriber has IPv4 ranges; otherwise it
				// stays null and no IPv4 entries are returned.
				if (ipv4RoamingSub.mappings.hasIpMappings()) {
					ipv4RoamingSub.name = roamingSub.name;
					ipv4RoamingSub.domain = roamingSub.domain;
					ipv4RoamingSub.removedMappings = ipv4RoamingSub.getMappings();
					ipv4RoamingSub.mappings = null;
				}
				else {
					ipv4RoamingSub = null;
				}
			}
			BooleanContainer isIpExist = new BooleanContainer(false);
			SubscriberData addedRangesSub = handleUpdateIPV6RangesLogic(con, delta, holder, name, mappings.ips, mappings.prefix, mappings.leases, additiveMappings, isIpExist);
			// Set only when the range logic returned added ranges.
			hasMappings = addedRangesSub != null?true:hasMappings;
			
			if (addedRangesSub != null && addedRangesSub.mappings.ips != null) {
				// Unlike the congestions path, the colliding ranges are deleted here without being
				// returned.
				deleteCollidingIPV6Ranges(con, addedRangesSub.getIPs(), addedRangesSub.getIPV6Prefix());
				insertIPV6Ranges(con, addedRangesSub.getIPs(), addedRangesSub.getIPV6Prefix(), addedRangesSub.getLeases(), holder.nameIndex, name);
			}
			
			tunablesChanged = handleUpdateTunablesLogic(con, delta, holder, name, tunableNames, tunableValues, overrideTunables);
			
			// update properties according to "update semantics"
			handleUpdatePropertiesLogic(con, holder, name, propertyNames, propertyValues);
			
			
			if (SmmConfig.getExtendedVSASupport() && attributesNames != null) {
				vsaAttributesChanged = handleUpdateVSAAttributesLogic(con, delta, holder, name, attributesNames, attributesValues);

				// if attributes changed, than we need all the tunables and ipranges for push (since we use a different struct for attributes), and we want to use
				// the same struct (delta) for both push and pull
				
				if (vsaAttributesChanged) {
					// Refills delta with all current IPv6 ranges and tunables unless tunables
					// changed and ranges were also added in this call, because push and pull share
					// this one delta.
					if (!tunablesChanged || addedRangesSub == null) {  // if no ip ranges were added in this action
						internalGetAllIPV6Ranges(con, delta, holder.nameIndex);
						internalGetAllTunables(con, delta, holder.nameIndex);
					}
				}
			}
			else {
				handleUpdateAttributesLogic(con, holder, name, attributesNames, attributesValues);
			}
		}
		else {
			
			try {
				holder = getNameAndDomainIndexHolder(con, name, domain, true, true); // mustAutoCreate == true, mustCreateNew == true
			}
			catch (SubscriberAlreadyExistsException saee) { // sanity
				logcat.error("could not create holder", saee);
				return null;
			}

			delta = new SubscriberData(domain, name, mappings, tunableNames, tunableValues, 
					propertyNames, propertyValues, null, 0L, null);
			// A new subscriber's attributes go into the delta only with extended VSA support.
			if (SmmConfig.getExtendedVSASupport() && attributesNames != null) {
				delta.attributeNames = attributesNames;
				delta.attributeValues = attributesValues;
				vsaAttributesChanged = true;
			}
			setIPV6SubscriberImpl(con, holder, name, (SubscriberMappingsData)mappings.clone(), delta, tunableNames, tunableValues, propertyNames, propertyValues, null,0L,null,
					attributesNames, attributesValues);			
			tunablesChanged = tunableNames !=null && tunableNames.length > 0;
			hasMappings = mappings.hasMappings();
			getState = false;  // not relevant since this is a new sub
		}
		
		if (deltaForPushExists(delta, hasMappings, tunablesChanged, hasDomainChanged, vsaAttributesChanged)) {
			SubscriberData ipv4Delta = null;

			
			if (hasDomainChanged) {
				// after a domain change, delta is refilled with all the current ranges and tunables of the subscriber
				internalGetAllIPV6Ranges(con, delta, holder.nameIndex); // the delta was originally filled with the push fields - which are the ranges that were added in this action
				internalGetAllTunables(con, delta, holder.nameIndex); // the delta was originally filled with the push fields - which are the tunables that were changed in this action
				
				if (ipv4RoamingSub != null) {
					ipv4Delta = new SubscriberData();
					ipv4Delta.domain = delta.domain;
					ipv4Delta.name = ipv4RoamingSub.name;
					ipv4Delta.mappings = ipv4RoamingSub.removedMappings; // the subscriber's ipv4 ranges, collected above
					ipv4Delta.tunableNames = delta.tunableNames;
					ipv4Delta.tunableValues = delta.tunableValues;
					ipv4Delta.attributeNames = delta.attributeNames;
					ipv4Delta.attributeValues = delta.attributeValues;
		
				}
			}
 
			// A new subscriber has no stored state yet, so state and timestamp are read only for
			// existing ones.
			if (getState) {
				internalGetStateAndTimeStamp(con, delta, holder.nameIndex);
			}			
			
			if (hasDomainChanged && roamingSub.domain !=null) {
			
				if (ipv4Delta == null) {
					return new SubscriberData[] {delta, roamingSub};
				}
				else {
					// The IPv4 entry reports the same state as the IPv6 delta.
					ipv4Delta.state = delta.state;
					ipv4Delta.stateTimestamp = delta.stateTimestamp;
					return new SubscriberData[] {ipv4Delta, ipv4RoamingSub, delta, roamingSub};
				}
			}
			else {
				return new SubscriberData[] {delta};
			}
		} else {
			delta = null;
			if (roamingSub != null && roamingSub.domain != null) {
	        	
				// no other delta, will remove tunables and ipv6
				if (ipv4RoamingSub == null) {
					return new SubscriberData[] {roamingSub};
				}
				else {
					// remove the tunables and ipv6 and also ipv4 entries
					return new SubscriberData[] {roamingSub, ipv4RoamingSub};
				}
        	}
			
			// Nothing to push and no domain move.
			return null;
		}
	}
	
}
