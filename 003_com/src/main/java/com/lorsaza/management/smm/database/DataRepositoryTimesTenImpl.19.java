package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.common.BooleanContainer;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Database-backed repository. The internal... methods work on a caller-supplied connection and
 * never commit, so the caller owns the transaction.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
  private static Logger logcat =
      Logger.getLogger(DataRepositoryTimesTenImpl.class);

  protected SmDbConnectionPool conPool;

  static int maxTunableNameLength = 200;
  static int maxPropertyNameLength = 200;
  static int maxNumberOfTunables = 40;

  /**
   * Index pair for one subscriber or VPN row. wasCreated is false unless the lookup that built the
   * holder created the row.
   */
  static class NameAndDomainIndexHolder
  {
    int nameIndex;
    short domainIndex;
    boolean wasCreated;

    NameAndDomainIndexHolder(int _nameIndex, short _domainIndex)
    {
      nameIndex = _nameIndex;
      domainIndex = _domainIndex;
      wasCreated = false;
    }
  }

  /**
   * Applies an update for one subscriber and returns the deltas to push, or null when nothing
   * changed. Array layouts are {delta}, roaming {delta, roamingSub}, roaming with IPv6 {ipV6Delta,
   * ipV6RoamingSub, delta, roamingSub}, and roaming with nothing else to push {roamingSub} or
   * {roamingSub, ipV6RoamingSub}.
   */
  public SubscriberData[] internalUpdateAndReturnIfChanged(SmDbConnection con,
                                                           String domain,
                                                           String name,
                                                           SubscriberMappingsData mappings,
                                                           boolean additiveMappings,
                                                           String[] tunableNames,
                                                           int[] tunableValues,
                                                           boolean[] overrideTunables,
                                                           String[] propertyNames,
                                                           long[] propertyValues,
                                                           String[] attributesNames,
                                                           String[] attributesValues)
      throws SubscriberMappingException, VpnMappingException,
      VpnDoesNotExistException,
      SQLException
  {

    // Input checks run before any read or write, so rejected input leaves the database untouched.
    DBUtilities.checkMappings(mappings);
    DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables,
                              maxTunableNameLength);
    DBUtilities.checkProperties(propertyNames, propertyValues,
                                maxPropertyNameLength);

    NameAndDomainIndexHolder holder = null;
    SubscriberData delta = null;
    boolean hasMappings = false;
    boolean tunablesChanged = false;
    boolean getState = true;
    boolean hasDomainChanged = false;
    boolean vsaAttributesChanged = false;

    SubscriberData roamingSub = new SubscriberData();
    SubscriberData ipV6RoamingSub = null;

    // Lookup without creating: null means a new subscriber, handled in the else branch.
    holder = getNameAndDomainIndexHolder(con, name, domain, false);

    SubscriberData addedVpns = new SubscriberData();

    if (holder != null)
    {
      // This is an existing subscriber
      delta = new SubscriberData();
      delta.name = name;

      hasDomainChanged = handleUpdateDomainLogic(con, delta, holder, domain,
                                                 name, roamingSub);
      // On a domain move, the old ranges are loaded into roamingSub and turned into removals, so
      // the push deletes them from the old domain.
      if (hasDomainChanged && roamingSub.domain != null)
      {
        internalGetAllIPRanges(con, roamingSub, holder.nameIndex);
        internalGetAllTunneledIPRanges(con, roamingSub, holder.nameIndex);

        // Roaming is refused for a subscriber that already holds tunneled IPs when mappings are
        // additive.
        if (roamingSub.getTunneledIPs() != null && additiveMappings)
        {
          logcat.debug("Domain roaming is not allowed for " +
                           "subscribers with private IPs");
          throw new IllegalArgumentException(
              "Domain roaming is not allowed for " +
                  "subscribers with tunneled IPs");
        }
        roamingSub.removedMappings = roamingSub.getMappings();
        roamingSub.mappings = null;

        // Prepare the IPv6 roaming delta for push
        ipV6RoamingSub = new SubscriberData();
        internalGetAllIPV6Ranges(con, ipV6RoamingSub, holder.nameIndex);
        // The IPv6 roaming delta is kept only when IPv6 ranges exist. Otherwise it becomes null
        // and is left out of the returned arrays.
        if (ipV6RoamingSub.mappings.hasIpMappings())
        {
          ipV6RoamingSub.name = roamingSub.name;
          ipV6RoamingSub.domain = roamingSub.domain;
          ipV6RoamingSub.removedMappings = ipV6RoamingSub.getMappings();
          ipV6RoamingSub.mappings = null;
        }
        else
          ipV6RoamingSub = null;

      }

      // Resolve the subscriber's VPN names to VPN ids
      mappings.vpnIds = handleSubscriberVpns(con,
                                             delta.domain, mappings.vpns,
                                             addedVpns, holder, name, true);
      // Primary VPNs resolve in delta.domain as left by the domain step. Community VPNs use the
      // requested domain and record nothing in addedVpns.
      mappings.communityVpnIds =
          handleSubscriberVpns(con,
                               domain, mappings.communityVpns, null, holder,
                               name, false);
      SubscriberData addedCommunitiesSub = null;

      // Add communities mappings if needed
      addedCommunitiesSub =
          handleUpdateCommunitiesLogic(con, delta, holder, name,
                                       mappings.communities,
                                       mappings.communityVpnIds,
                                       mappings.communityVpns,
                                       additiveMappings);
      if (addedCommunitiesSub != null &&
          addedCommunitiesSub.mappings.communities != null)
      {
        // Tunneled ranges released by the implicit logout are merged into mappings. This has to
        // run before the tunneled-range step below, which reads those merged arrays.
        TunneledIpRangesHolder addedTunneledIpRanges =
            handleCommunitiesImplicitLogout(con,
                                            addedCommunitiesSub.getCommunities(),
                                            addedCommunitiesSub.getCommunityVpnsIds(),
                                            addedCommunitiesSub.getCommunityVpnNames(),
                                            delta, holder.nameIndex, name);
        mappings.tunneledIps =
            ArrayUtilities.mergeArrays(mappings.tunneledIps,
                                       addedTunneledIpRanges.ips);
        mappings.tunneledSignificantBits =
            ArrayUtilities.mergeArrays(mappings.tunneledSignificantBits,
                                       addedTunneledIpRanges.sigbits);
        mappings.vpnIds =
            ArrayUtilities.mergeArrays(mappings.vpnIds, addedTunneledIpRanges.vpnIds);
        mappings.vpns =
            ArrayUtilities.mergeArrays(mappings.vpns, addedTunneledIpRanges.vpnNames);
      }

      // Add IP Range mappings if needed
      BooleanContainer isIpExist = new BooleanContainer(false);
      SubscriberData addedRangesSub =
          handleUpdateIPRangesLogic(con, delta, holder, name, mappings.ips,
                                    mappings.significantBits,
                                    mappings.leases, additiveMappings,
                                    isIpExist);
      // Any returned range delta counts as a mapping for the push decision.
      hasMappings =
          (addedRangesSub != null ? true : hasMappings);
      if (addedRangesSub != null && addedRangesSub.mappings.ips != null)
      {
        // Colliding ranges are deleted before the insert, so each range ends up owned by this
        // subscriber only.
        deleteCollidingIPRanges(con, addedRangesSub.getIPs(),
                                addedRangesSub.getSignificantBits());
        insertIPRanges(con, addedRangesSub.getIPs(),
                       addedRangesSub.getSignificantBits(),
                       addedRangesSub.getLeases(), holder.nameIndex, name);
      }

      // Add Tunneled IP Range mappings if needed
      BooleanContainer isTunneledIpExist = new BooleanContainer(false);
      // This also sets isTunneledIpExist. The validity check that follows reads it together with
      // isIpExist, so both range steps must come first.
      SubscriberData addedTunnRangesSub =
          handleUpdateTunneledIPRangesLogic(con, delta, holder, name,
                                            mappings.tunneledIps,
                                            mappings.tunneledSignificantBits,
                                            mappings.vpnIds,
                                            mappings.communitiesOfTunneledIps,
                                            additiveMappings,
                                            mappings.vpns, isTunneledIpExist);

      // Check legality of the mappings
      checkMappingsValidity(name, isTunneledIpExist, isIpExist, mappings,
                            additiveMappings);

      hasMappings = addedTunnRangesSub != null ? true : hasMappings;
      if (addedTunnRangesSub != null &&
          addedTunnRangesSub.mappings.tunneledIps != null)
      {
        deleteCollidingTunneledIPRanges(con,
            addedTunnRangesSub.getTunneledIPs(),
            addedTunnRangesSub.getTunneledSignificantBits(),
            addedTunnRangesSub.getTunneledVpns());
        insertTunneledIPRanges(con,
            addedTunnRangesSub.getTunneledIPs(),
            addedTunnRangesSub.getTunneledSignificantBits(),
            addedTunnRangesSub.getTunneledVpns(),
            addedTunnRangesSub.getCommunitiesOfTunneledIps(),
            holder.nameIndex, name);
      }

      tunablesChanged =
          handleUpdateTunablesLogic(con, delta, holder, name, tunableNames,
                                    tunableValues, overrideTunables);

      handleUpdatePropertiesLogic(con, holder, name, propertyNames,
                                  propertyValues);
      // The VSA path runs only when extended VSA support is on and names are given. Otherwise
      // attributes go through the plain attribute path.
      if (SmmConfig.getExtendedVSASupport() && attributesNames != null)
      {
        vsaAttributesChanged =
            handleUpdateVSAAttributesLogic(con, delta, holder, name,
                                           attributesNames, attributesValues);
        // A VSA-only change still needs a complete delta, so the current ranges and tunables are
        // loaded from the database.
        if (vsaAttributesChanged && (!tunablesChanged || addedRangesSub == null))
        {
          // Fill the rest of the delta for push
          internalGetAllIPRanges(con, delta, holder.nameIndex);
          internalGetAllTunneledIPRangesWithVpnNames(con, delta, holder.nameIndex);
          internalGetAllTunables(con, delta, holder.nameIndex);
        }
      }
      else
      {
        handleUpdateAttributesLogic(con, holder, name, attributesNames,
                                    attributesValues);
      }
    }
    else
    {
      // We have a new subscriber
      try
      {
        // Creates the subscriber. If it already exists by now, nothing is stored or pushed and
        // null is returned.
        holder =
            getNameAndDomainIndexHolder(con, name, domain, true, true);
      }
      catch (SubscriberAlreadyExistsException saee)
      {
        logcat.error("could not create holder", saee);
        return null;
      }
      // Resolve the subscriber's VPN names to VPN ids
      mappings.vpnIds = handleSubscriberVpns(con, domain, mappings.vpns,
                                             addedVpns, holder, name, true);
      mappings.communityVpnIds =
          handleSubscriberVpns(con, domain, mappings.communityVpns, null,
                               holder, name, false);

      delta =
          new SubscriberData(domain, name, mappings, tunableNames,
                             tunableValues, propertyNames, propertyValues,
                             null, 0, null);

      // See if there are changes in the attributes
      if (SmmConfig.getExtendedVSASupport() && attributesNames != null)
      {
        delta.attributeNames = attributesNames;
        delta.attributeValues = attributesValues;
        vsaAttributesChanged = true;
      }

      // Storage receives a clone, so the mappings object held by delta is a different instance
      // from the one handed to setSubscriberImpl.
      setSubscriberImpl(con, holder, name,
                        (SubscriberMappingsData)mappings.clone(), delta,
                        tunableNames, tunableValues, propertyNames,
                        propertyValues, null, 0, null, attributesNames,
                        attributesValues);

      // For a new subscriber, any supplied tunable counts as a change.
      tunablesChanged = tunableNames != null && tunableNames.length > 0;

      hasMappings = (mappings.hasMappings());

      // If we created the subscriber, we don't need to pull
      //   the data from database
      getState = false;
    }

    // Filled only by the primary-VPN resolution, which is the only call given addedVpns.
    delta.addedVpns = addedVpns.addedVpns;

    // If we set some tunable values and the subscriber
    //   doesn't have IPv4 Mappings, we want to check if it has IPv6 mappings
    if (tunablesChanged && !hasMappings)
    {
      // Tunables alone are pushed only when some mapping exists. IPv6 ranges count as such a
      // mapping.
      SubscriberData checkIPv6Mappings = new SubscriberData();
      internalGetAllIPV6Ranges(con, checkIPv6Mappings, holder.nameIndex);
      hasMappings = (checkIPv6Mappings.getIPs() != null);
    }

    // Decide if we want to create a delta for push, based on:
    //   - there are mappings after the update
    //   - tunable values changes
    //   - roaming occurred
    //   - VSA attributes changes
    if (deltaForPushExists(delta, hasMappings, tunablesChanged, hasDomainChanged, vsaAttributesChanged))
    {
      SubscriberData ipV6Delta = null;

      // A roamed subscriber is pushed to the new domain in full: ranges, tunneled ranges and
      // tunables.
      if (hasDomainChanged)
      {
        //copy other data to the delta for push
        internalGetAllIPRanges(con, delta, holder.nameIndex);
        internalGetAllTunneledIPRangesWithVpnNames(con, delta, holder.nameIndex);
        internalGetAllTunables(con, delta, holder.nameIndex);

        if (ipV6RoamingSub != null)
        {
          // The IPv6 ranges removed from the old domain are re-added in the new one, with the same
          // tunables and attributes as delta.
          ipV6Delta = new SubscriberData();
          ipV6Delta.domain = delta.domain;
          ipV6Delta.name = ipV6RoamingSub.name;
          ipV6Delta.mappings = ipV6RoamingSub.removedMappings;
          ipV6Delta.tunableNames = delta.tunableNames;
          ipV6Delta.tunableValues = delta.tunableValues;
          ipV6Delta.attributeNames = delta.attributeNames;
          ipV6Delta.attributeValues = delta.attributeValues;
        }
      }

      // State is fetched only for existing subscribers. A new one has no stored state yet.
      if (getState)
      {
        // Grab the subscriber state and timestamp
        internalGetStateAndTimeStamp(con, delta, holder.nameIndex);
      }

      // Only in the case of roaming we return more than one delta,
      //    in the other cases we return one

      if (hasDomainChanged && roamingSub.domain != null)
      {
        //We have roaming. There are deltas for both domains
        if (ipV6Delta == null)
          return new SubscriberData[]{delta, roamingSub};
        else
        {
          ipV6Delta.state = delta.state;  // state and stateTimestamp are common
          ipV6Delta.stateTimestamp = delta.stateTimestamp;  // for both deltas
          return new SubscriberData[]{ipV6Delta, ipV6RoamingSub, delta, roamingSub};
        }
      }
      else
        return new SubscriberData[]{delta};

    }
    else
    {
      delta = null;

      // We may have roaming only
      if (roamingSub != null && roamingSub.domain != null)
      {
        if (ipV6RoamingSub == null)
          return new SubscriberData[]{roamingSub};
        else
          return new SubscriberData[]{roamingSub, ipV6RoamingSub};
      }
    }


    // Nothing to push
    return null;
  }


  /**
   * Adds and updates VSA attributes for one subscriber and puts the full resulting attribute set
   * into delta. Returns true only when something was inserted or updated.
   */
  private boolean handleUpdateVSAAttributesLogic(SmDbConnection con,
                                                 SubscriberData delta,
                                                 NameAndDomainIndexHolder
                                                     holder, String name,
                                                 String[] attributeNames,
                                                 String[] attributesValues) throws
      SQLException
  {

    SubscriberData vsaAttributeSub = new SubscriberData();

    internalGetAllAttributes(con, vsaAttributeSub, holder.nameIndex);

    // With no requested attributes nothing is written and false is returned.
    if (attributeNames != null && attributeNames.length > 0)
    {
      int updateCount;
      boolean changed = false;

      // Get indices of the requested and the existing attributes
      short[] attributeIndices =
          getAttributeIndices(con, attributeNames, true);
      short[] existingIndices =
          getAttributeIndices(con, vsaAttributeSub.attributeNames, false);

      // Create arrays for updates, additions and unchanged
      short[] addedAttributeIndicesArray = new short[maxNumberOfTunables];
      String[] addedAttributeValuesArray = new String[maxNumberOfTunables];
      int addedAttributesIndex = 0;

      short[] updatedAttributeIndicesArray = new short[maxNumberOfTunables];
      String[] updatedAttributeValuesArray = new String[maxNumberOfTunables];
      int updatedAttributesIndex = 0;

      short[] unmodifiedAttributeIndicesArray = new short[maxNumberOfTunables];
      String[] unmodifiedAttributeValuesArray = new String[maxNumberOfTunables];
      int unmodifiedAttributesIndex = 0;

      // Iterate on new indices and check for additions/updates
      for (int i = 0; i < attributeIndices.length; i++)
      {
        int index =
            ArrayUtilities.findInArray(attributeIndices[i], existingIndices);
        // A matching index with an equal value is neither an update nor an addition.
        if (index >= 0)
        {
          if (attributesValues[i].equals(vsaAttributeSub.attributeValues[index]))
            continue;

          updatedAttributeIndicesArray[updatedAttributesIndex] =
              attributeIndices[i];
          updatedAttributeValuesArray[updatedAttributesIndex] =
              attributesValues[i];
          updatedAttributesIndex++;
        }
        else
        {
          addedAttributeIndicesArray[addedAttributesIndex] = attributeIndices[i];
          addedAttributeValuesArray[addedAttributesIndex] = attributesValues[i];
          addedAttributesIndex++;
        }
      }

      // Iterate on existing indices and find unchanged
      if (existingIndices != null)
      {
        // Existing attributes are kept when unrequested or requested with the same value. Changed
        // ones appear only in the update list, so each attribute lands in exactly one list.
        // Example: stored {a=1,b=2} and requested {a=1,b=3,c=4} give unmodified a=1, updated b=3,
        // added c=4, so the delta has 3 entries.
        for (int i = 0; i < existingIndices.length; i++)
        {
          int index =
              ArrayUtilities.findInArray(existingIndices[i], attributeIndices);
          if (index >= 0)
          {
            if (attributesValues[index].equals(vsaAttributeSub.attributeValues[i]))
            {
              unmodifiedAttributeIndicesArray[unmodifiedAttributesIndex] =
                  existingIndices[i];
              unmodifiedAttributeValuesArray[unmodifiedAttributesIndex] =
                  vsaAttributeSub.attributeValues[i];
              unmodifiedAttributesIndex++;
            }
          }
          else
          {
            unmodifiedAttributeIndicesArray[unmodifiedAttributesIndex] =
                existingIndices[i];
            unmodifiedAttributeValuesArray[unmodifiedAttributesIndex] =
                vsaAttributeSub.attributeValues[i];
            unmodifiedAttributesIndex++;
          }
        }
      }

      // Insert new attributes
      if (addedAttributesIndex > 0)
      {
        changed = true;
        insertAttributes(con, addedAttributeIndicesArray, addedAttributeValuesArray, addedAttributesIndex, holder.nameIndex, name);
      }

      // Update changed attributes
      if (updatedAttributesIndex > 0)
      {
        // A single update uses a plain statement. Two or more go through one batch.
        if (updatedAttributesIndex == 1)
        {
          updateCount = con.updateAttribute(updatedAttributeIndicesArray[0],
                                            holder.nameIndex,
                                            updatedAttributeValuesArray[0]);
          changed = true;
          checkUpdateCount(updateCount, "update", "attribute",
                           updatedAttributeIndicesArray[0] + "",
                           updatedAttributeValuesArray[0]);
        }
        else
        {
          for (int i = 0; i < updatedAttributesIndex; i++)
            con.addBatchUpdateAttribute(updatedAttributeIndicesArray[i],
                                        holder.nameIndex,
                                        updatedAttributeValuesArray[i]);
          int[] updateCounts = con.executeUpdateAttributeBatch();
          changed = true;
          for (int i = 0; i < updateCounts.length; i++)
            checkUpdateCount(updateCounts[i], "update", "attribute", i + "",
                             updatedAttributeValuesArray[i]);
        }

        changed = true;
      }

      // Fill the delta
      delta.attributeNames =
          new String[unmodifiedAttributesIndex + updatedAttributesIndex +
              addedAttributesIndex];
      delta.attributeValues =
          new String[unmodifiedAttributesIndex + updatedAttributesIndex +
              addedAttributesIndex];

      int index = 0;

      for (int i = 0; i < unmodifiedAttributesIndex; i++)
      {
        delta.attributeNames[index] =
            getAttributeName(unmodifiedAttributeIndicesArray[i]);
        delta.attributeValues[index] = unmodifiedAttributeValuesArray[i];
        index++;
      }

      for (int i = 0; i < updatedAttributesIndex; i++)
      {
        delta.attributeNames[index] =
            getAttributeName(updatedAttributeIndicesArray[i]);
        delta.attributeValues[index] = updatedAttributeValuesArray[i];
        index++;
      }

      for (int i = 0; i < addedAttributesIndex; i++)
      {
        delta.attributeNames[index] =
            getAttributeName(addedAttributeIndicesArray[i]);
        delta.attributeValues[index] = addedAttributeValuesArray[i];
        index++;
      }

      return changed;
    }
    else
    {
      delta.tunableNames = vsaAttributeSub.tunableNames;
      delta.tunableValues = vsaAttributeSub.tunableValues;
    }

    return false;
  }

  /**
   * Commits only when the whole update succeeds. The connection is closed on every path, and null
   * is returned if reportSQLException returns.
   */
  public VpnData[] updateVpnAndReturnIfChanged(String domain, String name,
                                               VpnMappingsData mappings) throws
      VpnMappingException
  {

    SmDbConnection con = conPool.get();
    try
    {
      VpnData[] res =
          internalUpdateVpnAndReturnIfChanged(con, domain, name, mappings);
      con.commit();
      return res;
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
    }
    finally
    {
      safeClose(null, null, con);
    }
    return null;
  }

  /**
   * Updates one VPN and returns deltas for it and for any other VPN touched by the BGP label
   * logic, or null when none matter. A null name skips the VPN row and tunnel IDs and handles only
   * BGP labels.
   */
  public VpnData[] internalUpdateVpnAndReturnIfChanged(SmDbConnection con,
                                                       String domain,
                                                       String name,
                                                       VpnMappingsData mappings) throws
      VpnMappingException, SQLException
  {
    VpnData delta = new VpnData();
    NameAndDomainIndexHolder holder = null;
    boolean newVpn = false;
    if (name != null)
    {
      delta.name = name;
      delta.domain = domain;
      holder = getVpnNameAndDomainIndexHolder(con, name, domain, true);
      newVpn = holder.wasCreated;
      // A new VPN must name a domain. The exception propagates before the caller's commit.
      if (newVpn)
      {
        if (domain == null)
          throw new IllegalArgumentException("VPN " + name +
                                                 " must be set to a domain");
      }
      else
      {
        // For an existing VPN, a null domain keeps its current domain, and a different domain is
        // refused.
        if (domain == null)
        {
          delta.domain = getDomainName(holder.domainIndex);
        }
        else
        {
          short domainIndex = getDomainIndex(con, domain, true);
          if (domainIndex != holder.domainIndex)
            throw new IllegalArgumentException("Moving VPN " + name +
                                                   " from domain '" +
                                                   getDomainName(holder.
              domainIndex) +
                                                   "' to domain '" +
                                                   domain + " is not allowed");
        }

      }
    }
    else
    {
      // Placeholder holder for the no-name case. The -1 indexes match no VPN row.
      holder = new NameAndDomainIndexHolder(-1, (short)-1);
    }

    if (name != null)
    {
      VpnData addedTunnelIDsVpn =
          handleUpdateTunnelIDsLogic(con, delta, holder, name,
                                     mappings.tunnelIDs, true);
      if (addedTunnelIDsVpn != null && addedTunnelIDsVpn.mappings.tunnelIDs != null)
      {
        // Colliding tunnel IDs are removed before the insert, so each ID stays attached to one
        // VPN.
        deleteCollidingTunnelIDs(con, addedTunnelIDsVpn.getTunnelIDs());
        insertTunnelIDs(con, addedTunnelIDsVpn.getTunnelIDs(), holder.nameIndex, name);
      }
    }

    VpnData[] otherVpnsDelta =
        handleUpdateBgpLabelsLogic(con, delta, holder, name, mappings);

    // This VPN's delta is pushed only if it carries mappings or removals the SCE uses, or the VPN
    // is new.
    boolean isDeltaRelevant =
        delta.mappings.hasMappingsForSCE() ||
            delta.removedMappings.hasMappingsForSCE() || newVpn;

    if (otherVpnsDelta != null && otherVpnsDelta.length > 0)
    {
      if (isDeltaRelevant)
      {
        // Deltas of other VPNs come first and this VPN's delta last.
        VpnData[] merge = new VpnData[otherVpnsDelta.length + 1];
        System.arraycopy(otherVpnsDelta, 0, merge, 0, otherVpnsDelta.length);
        merge[otherVpnsDelta.length] = delta;
        return merge;
      }
      else
      {
        return otherVpnsDelta;
      }
    }
    else if (isDeltaRelevant)
    {
      return new VpnData[]{delta};
    }
    return null;
  }

}
