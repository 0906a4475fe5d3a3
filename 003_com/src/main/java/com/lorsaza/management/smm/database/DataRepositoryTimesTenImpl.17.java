package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.common.BooleanContainer;
import java.sql.SQLException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Subscriber update path: serialises work per name, diffs the request against stored IP ranges,
 * tunables and attributes, and returns congestions plus an optional pull delta.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	
	protected SmDbConnectionPool conPool;
	private LockedObjects locker;
	
	/**
	 * Passed to the range check as the upper bound for a range's significant bits.
	 */
	private int maxRangeSizeInSignificantBits = 32;	
	static boolean useSELists = true;
	
	static int maxTunableNameLength = 200;
	static int maxPropertyNameLength = 200;
	static int maxNumberOfTunables = 40;
	static int maxNumberOfAttributes = 10;
	
	
	/**
	 * Index pair for a subscriber name and its domain. wasCreated starts false.
	 */
	static class NameAndDomainIndexHolder {
		int nameIndex;
		short domainIndex;
		boolean wasCreated;
		
		NameAndDomainIndexHolder(int _nameIndex, short _domainIndex) {
			nameIndex = _nameIndex;
			domainIndex = _domainIndex;
			wasCreated = false;
		}
	}
		
	private SubscriberData handleUpdateTunneledIPRangesLogic(SmDbConnection con, SubscriberData delta, 
			NameAndDomainIndexHolder holder, String name, long[] ips, 
			int[] numsOfSignificantBits, 
			int[] vpns, long[] communitiesOfTunneledIps, boolean additiveMappings, 
			String[] vpnNames,BooleanContainer isTunneledIpExist) throws SQLException, SubscriberMappingException {
				
		SubscriberData currentRangesSub = new SubscriberData();
		internalGetAllTunneledIPRanges(con , currentRangesSub, holder.nameIndex);
		
		// Reports whether tunneled ranges existed before this update, not after it.
		isTunneledIpExist.setValue((currentRangesSub.mappings.tunneledIps != null && 
				 currentRangesSub.mappings.tunneledIps.length > 0));
		
		SubscriberData returnValue = null;
		if (additiveMappings) {
			returnValue = handleAdditiveUpdateTunneledIPRangesLogic(con, delta, currentRangesSub, holder, name, ips, numsOfSignificantBits, vpns, communitiesOfTunneledIps, vpnNames);
		}
		else {
			returnValue = handleNonAdditiveUpdateTunneledIPRangesLogic(con, delta, currentRangesSub, holder, name, ips, numsOfSignificantBits, vpns, communitiesOfTunneledIps, vpnNames);
		}
		
		//no change recognized while tunneled ranges already exist:
		//return an empty object instead of null
		if (returnValue == null && currentRangesSub.mappings.tunneledIps != null && currentRangesSub.mappings.tunneledIps.length > 0) {
			returnValue = new SubscriberData();
		}
		return returnValue;
	}
		
	
	
	private SubscriberData handleUpdateIPRangesLogic(SmDbConnection con, 
			SubscriberData delta, 
			NameAndDomainIndexHolder holder, 
			String name, long[] ips,
			int[] numsOfSignificantBits, 
			long[] leases,
			boolean additiveMappings,BooleanContainer isIpExist) throws SQLException {
			
		SubscriberData currentRangesSub = new SubscriberData();
		internalGetAllIPRanges(con , currentRangesSub, holder.nameIndex);
		
		isIpExist.setValue(currentRangesSub.mappings.ips != null && 
				currentRangesSub.mappings.ips.length > 0);
		
		// default leases when none were given
		if (leases == null && ips != null) {
			leases = new long[ips.length];
			if (additiveMappings) {
				Arrays.fill(leases, 0);
			}
			else {
				Arrays.fill(leases, -1);
			}
		}
		
		SubscriberData returnValue = null;
		if (additiveMappings) {
			returnValue = handleAdditiveUpdateIPRangesLogic(con, delta, currentRangesSub, holder, name, ips, numsOfSignificantBits, leases);
		}
		else {
			returnValue = handleNonAdditiveUpdateIPRangesLogic(con, delta, currentRangesSub, holder, name, ips, numsOfSignificantBits, leases);
		}
		
		//no change recognized while ranges already exist:
		//return an empty object instead of null
		if (returnValue == null && currentRangesSub.mappings.ips != null && currentRangesSub.mappings.ips.length > 0) {
			returnValue = new SubscriberData();
		}
		return returnValue;
	}
 
	private SubscriberData handleUpdateIPV6RangesLogic(SmDbConnection con, 
			SubscriberData delta, 
			NameAndDomainIndexHolder holder, 
			String name, long[] ips,
			short[] prefix, 
			long[] leases,
			boolean additiveMappings,BooleanContainer isIpExist) throws SQLException {
			
		SubscriberData currentRangesSub = new SubscriberData();
		internalGetAllIPV6Ranges(con , currentRangesSub, holder.nameIndex);
		
		isIpExist.setValue(currentRangesSub.mappings.ips != null && 
				currentRangesSub.mappings.ips.length > 0);
		
		if (leases == null && ips != null) {
			leases = new long[ips.length];
			if (additiveMappings) {
				Arrays.fill(leases, 0);
			}
			else {
				Arrays.fill(leases, -1);
			}
		}
		
		SubscriberData returnValue = null;
		if (additiveMappings) {
			returnValue = handleAdditiveUpdateIPV6RangesLogic(con, delta, currentRangesSub, holder, name, ips, prefix, leases);
		}
		else {
			returnValue = handleNonAdditiveUpdateIPV6RangesLogic(con, delta, currentRangesSub, holder, name, ips, prefix, leases);
		}
		
		//no change recognized while ranges already exist:
		//return an empty object instead of null
		if (returnValue == null && currentRangesSub.mappings.ips != null && currentRangesSub.mappings.ips.length > 0) {
			returnValue = new SubscriberData();
		}
		return returnValue;
	}
	private SubscriberData handleUpdateCommunitiesLogic(SmDbConnection con, SubscriberData delta,
			NameAndDomainIndexHolder holder, String name, long[] communities,
			int[] vpns, String[] vpnNames, boolean additiveMappings) throws SQLException, SubscriberMappingException {		
		SubscriberData currentCommunities = new SubscriberData();
		internalGetAllCommunitiesWithVpnNames(con, currentCommunities, holder.nameIndex);
		
		SubscriberData  returnValue = null;
		if (additiveMappings) {			
			returnValue = handleAdditiveUpdateCommunitiesLogic(con, currentCommunities, holder, name, communities, vpns, vpnNames);
		}
		else {
			returnValue = handleNonAdditiveUpdateCommunitiesLogic(con, delta, currentCommunities, holder, name, communities, vpns, vpnNames);
		}
		
		return returnValue;
	}
	
	private VpnData handleUpdateTunnelIDsLogic(SmDbConnection con, VpnData delta,
			NameAndDomainIndexHolder holder,  String name,  int[] tunnelIDs, boolean additiveMappings) throws SQLException, VpnMappingException {
		
		VpnData currentTunnelsVpn = new VpnData();
		internalGetAllTunnelIDs(con, currentTunnelsVpn, holder.nameIndex);
		
		VpnData returnValue = null;
		if (additiveMappings) {
			returnValue = handleAdditiveUpdateTunnelIDsLogic(con, delta, currentTunnelsVpn, holder, name, tunnelIDs );
		}
		else {
			returnValue = handleNonAdditiveUpdateTunnelIDsLogic(con, delta, currentTunnelsVpn, holder, name, tunnelIDs);
		}
		
		return returnValue;
	}
		
	private boolean handleUpdateTunablesLogic(SmDbConnection con, SubscriberData delta,
			NameAndDomainIndexHolder holder, String name, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables) throws SQLException {
		
		SubscriberData tunablesSub = new SubscriberData();
		internalGetAllTunables(con , tunablesSub, holder.nameIndex);
		
		if (tunableNames != null && tunableNames.length > 0) {
			
			boolean changed = false;
	
			short[] tunableIndices = getTunableIndices(con, tunableNames, true);
			short[] existingIndices = getTunableIndices(con, tunablesSub.tunableNames, false);
			
			// Each of the three buffers holds at most maxNumberOfTunables (40) entries. Only the
			// first addedTunablesIndex, updatedTunablesIndex and unmodifiedTunablesIndex slots are
			// meaningful.
			short[] addedTunableIndicesArray = new short[maxNumberOfTunables];
			int[] addedTunableValuesArray = new int[maxNumberOfTunables];
			int addedTunablesIndex = 0;
			
			short[] updatedTunableIndicesArray = new short[maxNumberOfTunables];
			int[] updatedTunableValuesArray = new int[maxNumberOfTunables];
			int updatedTunablesIndex = 0;
			
			short[] unmodifiedTunableIndicesArray = new short[maxNumberOfTunables];
			int[] unmodifiedTunableValuesArray = new int[maxNumberOfTunables];
			int unmodifiedTunablesIndex = 0;
			
			int index;
			// run over received tunables and check existing tunables
			for (int i = 0; i < tunableIndices.length; i++) {
				index = ArrayUtilities.findInArray(tunableIndices[i], existingIndices);
				if (index >= 0) {
					// An unchanged value is skipped here and picked up by the second loop as
					// unmodified.
					if (tunableValues[i] != tunablesSub.tunableValues[index]) {
						// A null overrideTunables overrides every changed value. A false entry
						// keeps the stored value instead.
						if ((overrideTunables != null) && (!overrideTunables[i])) {
							unmodifiedTunableIndicesArray[unmodifiedTunablesIndex] = existingIndices[index];
							unmodifiedTunableValuesArray[unmodifiedTunablesIndex] = tunablesSub.tunableValues[index];
							unmodifiedTunablesIndex++;
						}
						else {
							updatedTunableIndicesArray[updatedTunablesIndex] = tunableIndices[i]; 
							updatedTunableValuesArray[updatedTunablesIndex] = tunableValues[i];
							updatedTunablesIndex++;
						}
					}
				}
				else {
					addedTunableIndicesArray[addedTunablesIndex] = tunableIndices[i]; 
					addedTunableValuesArray[addedTunablesIndex] = tunableValues[i]; 
					addedTunablesIndex++;
				}
			}
			
			// run over existing tunables and keep those not received or received with the same value
			if (existingIndices != null) {
				for (int i = 0; i < existingIndices.length; i++) {
					index = ArrayUtilities.findInArray(existingIndices[i], tunableIndices);
					// Values received with a different value were already sorted by the first
					// loop, so this keeps only entries not received or received unchanged. Each
					// existing tunable lands in exactly one list.
					if (index < 0 || tunablesSub.tunableValues[i] == tunableValues[index]) {
						unmodifiedTunableIndicesArray[unmodifiedTunablesIndex] = existingIndices[i]; 
						unmodifiedTunableValuesArray[unmodifiedTunablesIndex] = tunablesSub.tunableValues[i]; 
						unmodifiedTunablesIndex++;
					}
				}
			}			
			
			if (addedTunablesIndex > 0) {
				changed = true;
				insertTunables(con, addedTunableIndicesArray, addedTunableValuesArray, addedTunablesIndex, holder.nameIndex, name);
			}
			if (updatedTunablesIndex > 0) {
				changed = true;
				updateTunables(con, updatedTunableIndicesArray, updatedTunableValuesArray, updatedTunablesIndex, holder.nameIndex, name);
			}
		
			// The delta carries the full resulting tunable set, not just changes, in the order
			// unmodified, updated, added. For example, 2 unmodified, 1 updated and 1 added give
			// arrays of length 4.
			delta.tunableNames= new String[unmodifiedTunablesIndex + updatedTunablesIndex + addedTunablesIndex];
			delta.tunableValues = new int[unmodifiedTunablesIndex + updatedTunablesIndex + addedTunablesIndex];
			index = 0;
			for (int i = 0; i < unmodifiedTunablesIndex; i++) {
				delta.tunableNames[index] = getTunableName((unmodifiedTunableIndicesArray[i]));
				delta.tunableValues[index] = unmodifiedTunableValuesArray[i];
				index++;
			}
			for (int i = 0; i < updatedTunablesIndex; i++) {
				delta.tunableNames[index] = getTunableName(updatedTunableIndicesArray[i]);
				delta.tunableValues[index] = updatedTunableValuesArray[i];
				index++;
			}
			for (int i = 0; i < addedTunablesIndex; i++) {
				delta.tunableNames[index] = getTunableName(addedTunableIndicesArray[i]);
				delta.tunableValues[index] = addedTunableValuesArray[i];
				index++;
			}
			
			// Only inserts and updates count as a change; values kept because override was false
			// do not.
			return changed;		
		}
		
		else {
			//no tunables received: return the existing ones
			delta.tunableNames = tunablesSub.tunableNames;
			delta.tunableValues = tunablesSub.tunableValues;
			return false;
		}
	}
	
	
	private void handleUpdatePropertiesLogic(SmDbConnection con,NameAndDomainIndexHolder holder,String name,String[] propertyNames, long[] propertyValues) throws SQLException  {
		if (propertyNames != null && propertyNames.length != 0) {
			setPropertiesImpl(con, name,holder.nameIndex, propertyNames, propertyValues);
		}
	}
	
	private SubscriberData[] mergeIPV6DeltaWithCongestions(SubscriberData delta, SubscriberData[] congestions) {
		if (congestions != null && congestions.length != 0) {			
			// Only the first congestion is compared. When it is the same subscriber, the delta is
			// folded into it: tunables are replaced and removed ranges are appended. Otherwise the
			// delta is prepended at index 0.
			if (congestions[0].name.equals(delta.name)) {				
				congestions[0].tunableNames = delta.tunableNames;
				congestions[0].tunableValues = delta.tunableValues;
				congestions[0].removedMappings.ips = ArrayUtilities.concatArrays(congestions[0].removedMappings.ips, delta.removedMappings.ips);
				// IPv6 removed ranges pair with prefix, where IPv4 uses significantBits.
				congestions[0].removedMappings.prefix = ArrayUtilities.concatArrays(congestions[0].removedMappings.prefix, delta.removedMappings.prefix);
				return congestions;
			} else {
				SubscriberData result[] = new SubscriberData[congestions.length + 1];
				result[0] = delta;
				System.arraycopy(congestions, 0, result, 1, congestions.length);
				return result;
			}
		} else {
			return new SubscriberData[] { delta };
		}
	}

	private SubscriberData[] mergeDeltaWithCongestions(SubscriberData delta, SubscriberData[] congestions) {
		if (congestions != null && congestions.length != 0) {
			
			if (congestions[0].name.equals(delta.name)) {
				
				congestions[0].tunableNames = delta.tunableNames;
				congestions[0].tunableValues = delta.tunableValues;
				congestions[0].removedMappings.ips = ArrayUtilities.concatArrays(congestions[0].removedMappings.ips, delta.removedMappings.ips);
				congestions[0].removedMappings.significantBits = ArrayUtilities.concatArrays(congestions[0].removedMappings.significantBits, delta.removedMappings.significantBits);
				return congestions;
			} else {
				SubscriberData result[] = new SubscriberData[congestions.length + 1];
				result[0] = delta;
				System.arraycopy(congestions, 0, result, 1, congestions.length);
				return result;
			}
		} else {
			return new SubscriberData[] { delta };
		}
	}

	
	private final boolean deltaForPullExists(SubscriberData delta, boolean hasMappings, boolean tunablesChanged, boolean hasDomainChanged, boolean vsaAttributesChanged) {

		// && binds tighter than ||, so a pull delta needs (mappings and changed tunables), removed
		// mappings, or changed VSA attributes. When SE lists are in use it also needs delta.selist
		// to be set, and any domain change suppresses it.
		return ((hasMappings && tunablesChanged || delta.getRemovedMappings().hasMappings() || vsaAttributesChanged) && 
				(useSELists && delta.selist != null || !useSELists) && !hasDomainChanged);
	}
	

	/**
	 * Passes null attribute arrays, so no attributes are written.
	 */
	public SubscriberData[] updateAndReturnCongestions(String domain, String name, long[] ips, int[] significantBits, long[] leases, boolean additiveMappings, String[] tunableNames, int[] tunableValues,
			boolean[] overrideTunables,
			String[] propertyNames, long[] propertyValues) throws SubscriberMappingException {

		return updateAndReturnCongestions(domain, name, ips, significantBits, leases, additiveMappings, tunableNames, tunableValues, overrideTunables,propertyNames, propertyValues,null,null);
	}
	
	
	private void handleUpdateAttributesLogic(SmDbConnection con, NameAndDomainIndexHolder holder,
			String name,  String[] attributesNames,String[] attributesValues) throws SQLException {		
		if (attributesNames != null && attributesValues.length != 0) {
			setAttributesImpl(con, name,holder.nameIndex, attributesNames, attributesValues);
		}
	}

	private String[] setAttributesImpl(SmDbConnection con, String name,int nameIndex,String[] attributeNames, String[] attributeValues) throws SQLException {
		
		short[] attributeIndices = getAttributeIndices(con, attributeNames, true);
		String[] previousValues = getAttributesImpl(con, name,nameIndex, attributeNames, attributeIndices);
		
		// Holds at most maxNumberOfAttributes (10) positions into the request arrays.
		int[] insertAttributes =new int[maxNumberOfAttributes];
		int[] updateAttributes = new int[maxNumberOfAttributes];
		
		int insertAttrCount = 0;
		int updateAttrCount = 0;
		
		// A null previous value means the attribute row is missing and must be inserted. A
		// differing value is updated, and an equal value is left untouched.
		for (int i = 0; i < previousValues.length; i++) {
			if (previousValues[i] == null) {
				insertAttributes[insertAttrCount] = i;
				insertAttrCount ++;
			}  else if (!previousValues[i].equals(attributeValues[i])) {				
				updateAttributes[updateAttrCount] = i;
				updateAttrCount++;			
			}
		}	

		if (insertAttrCount > 0 || updateAttrCount > 0) {						
			if (insertAttrCount > 0) {
				// A single row uses a direct statement, and several rows use one batch. Either way
				// each update count is checked.
				if (insertAttrCount == 1) {
					int index = insertAttributes[0];
					int updateCount = con.insertAttribute(attributeIndices[index], nameIndex, attributeValues[index]);
					checkUpdateCount(updateCount,"insert", "attribute", attributeNames[index], attributeValues[index] + "");
				} else {
					for (int i = 0; i < insertAttrCount; i++) {
						int index = insertAttributes[i];
						con.addBatchInsertAttribute(attributeIndices[index], nameIndex, attributeValues[index]);
					}
					int updateCounts[] = con.executeInsertAttributeBatch();
					for (int i = 0; i < updateCounts.length; i++) {
						// Batch result i corresponds to insertAttributes[i], which maps back to
						// the request position.
						checkUpdateCount(updateCounts[i], "insert", "attribute", attributeNames[insertAttributes[i]], attributeValues[insertAttributes[i]] + "");
					}
				}
			}
			
			if (updateAttrCount > 0) {
				if (updateAttrCount == 1) {
					int index = updateAttributes[0];
					
					int updateCount = con.updateAttribute(attributeIndices[index], nameIndex, attributeValues[index]);
					checkUpdateCount(updateCount, "update", "attribute", attributeNames[index], attributeValues[index] + "");
				} else {
					for (int i = 0; i < updateAttrCount; i++) {
						int index = updateAttributes[i];
						con.addBatchUpdateAttribute(attributeIndices[index], nameIndex, attributeValues[index]);
					}
					int updateCounts[] = con.executeUpdateAttributeBatch();
					for (int i = 0; i < updateCounts.length; i++) {
						checkUpdateCount(updateCounts[i], "update", "attribute", attributeNames[updateAttributes[i]], attributeValues[updateAttributes[i]] + "" );
					}
				}
			}
		}
		
		return previousValues;
	}
	
	
	public SubscriberData[] updateAndReturnCongestions(String domain, String name,long[] ips, int[] significantBits, long[] leases, boolean additiveMappings, String[] tunableNames, int[] tunableValues,
			boolean[] overrideTunables,
			String[] propertyNames, long[] propertyValues, String[] attributesNames, String[] attributesValues) throws SubscriberMappingException {
		SmDbConnection con = null;
		// The per-name lock spans validation, database work and commit. It is released in the
		// finally block together with the connection.
		lock(name);
		try {
			// Input is validated before any connection is taken from the pool.
			DBUtilities.checkIpRanges(ips, significantBits, leases, maxRangeSizeInSignificantBits, null);
			DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables, maxTunableNameLength);
			DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
						
			con = conPool.get();
			NameAndDomainIndexHolder holder = null;			
			SubscriberData delta = null;
			SubscriberData[] congestions = null;			
			
			boolean hasMappings = false;
			boolean tunablesChanged = false;
			boolean hasDomainChanged = false;		
			boolean vsaAttributesChanged = false;		
			
			
			// A lookup that does not create; null means the subscriber is unknown and is created
			// below.
			holder = getNameAndDomainIndexHolder(con, name, domain, false);
						
			if (holder != null) {
				delta = new SubscriberData();
				delta.name = name;
				
				SubscriberData roamingSub = new SubscriberData();				
				hasDomainChanged = handleUpdateDomainLogic(con, delta, holder, domain, name,roamingSub );
				
				SubscriberData addedRangesSub = handleUpdateIPRangesLogic(con, delta, holder, name, ips, significantBits, leases, additiveMappings,new BooleanContainer(false));				
				// True also when the result is the empty placeholder for existing, unchanged
				// ranges.
				boolean hasIPRanges = (addedRangesSub != null);
				
				SubscriberData[] collidingIPRanges = null;
				
				// The placeholder has null ips, so nothing is written for it. Colliding mappings
				// are deleted and collected before the new ranges are inserted, and they come back
				// as congestions.
				if (addedRangesSub != null && addedRangesSub.mappings.ips != null) {
					collidingIPRanges = deleteCollidingIPMappingsAndGetCollisions(con, addedRangesSub.getIPs(), addedRangesSub.getSignificantBits());
					insertIPRanges(con, addedRangesSub.getIPs(), addedRangesSub.getSignificantBits(), addedRangesSub.getLeases(), holder.nameIndex, name);
				}
				
				tunablesChanged = handleUpdateTunablesLogic(con, delta, holder, name, tunableNames, tunableValues, overrideTunables);				
				handleUpdatePropertiesLogic(con, holder, name, propertyNames, propertyValues);
								
				// The SE list is read into the delta only when SE lists are used;
				// deltaForPullExists requires it in that mode.
				if (useSELists) {
					internalGetSEList(con, delta, holder.nameIndex);			
				}
										
				congestions = mergeCollisionsAndDilluteBySELists(name, con, collidingIPRanges, roamingSub);
				
				hasMappings = hasIPRanges;
			} else {
				try {
					holder = getNameAndDomainIndexHolder(con, name, domain, true, true);
				} catch (SubscriberAlreadyExistsException saee) {
					logcat.error("could not create holder", saee);
					return null;
				}
				
				congestions = setAndReturnCongestionsImpl(con, holder, name, ips, significantBits, leases, tunableNames, tunableValues, propertyNames, propertyValues,null,0,null);
				// For a new subscriber the delta is built directly from the request rather than
				// diffed.
				delta = new SubscriberData(domain, name, ips, significantBits, leases, null, null, null, null, null, tunableNames, tunableValues, propertyNames, propertyValues,null,0,null);
				
				tunablesChanged = ((tunableNames != null) && (tunableNames.length > 0));
				hasMappings = ((ips != null) && (ips.length > 0));
			}
			
			// Extended VSA handling runs only with non-null names. Otherwise the plain attribute
			// path is used, which does nothing when names are null.
			if (SmmConfig.getExtendedVSASupport() &&  attributesNames != null) {
				vsaAttributesChanged = handleUpdateVSAAttributesLogic(con, delta,holder, name, attributesNames, attributesValues);
			}
			else {
				handleUpdateAttributesLogic(con, holder, name, attributesNames, attributesValues);
			}
						
			// Changes are committed before the IPv6 lookup below, so that read runs outside the
			// committed update.
			con.commit();
			 			
			// Changed tunables produce a pull delta only for a subscriber with mappings. When no
			// IPv4 ranges were seen, IPv6 ranges are checked instead.
			if (tunablesChanged && !hasMappings) {
				SubscriberData checkIPv6Mappings = new SubscriberData();
				internalGetAllIPV6Ranges(con, checkIPv6Mappings, holder.nameIndex);
				hasMappings = (checkIPv6Mappings.getIPs() != null);
			}
			
			if (deltaForPullExists(delta, hasMappings, tunablesChanged, hasDomainChanged, vsaAttributesChanged)) {
				// The returned delta carries no current IPv4 mappings; removed mappings, tunables
				// and SE list stay.
				delta.mappings.ips = null;
				delta.mappings.significantBits = null;
				return mergeDeltaWithCongestions(delta, congestions);
			}
			else {
				return congestions;
			}			
			
		} catch (SQLException ex) {
			// Any SQL failure is reported and yields null instead of congestions.
			reportSQLException(ex, true, true);			
			return null;
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}
}
