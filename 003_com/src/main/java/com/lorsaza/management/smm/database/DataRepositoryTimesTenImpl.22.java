package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Cache;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface 
{
   private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);    

	protected SmDbConnectionPool conPool;
	private Cache subscriberNamesMap;
	private LockedObjects locker; // for protecting subscribers database entries

	static boolean useSELists = true;
	static boolean supportIPRanges = false;
	static int maxSubscriberSearchSize = 1000;
	
	/**
	 * Holds a subscriber's name and domain indices. Instances are kept in subscriberNamesMap keyed
	 * by name. wasCreated always starts false.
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
 * Updates a subscriber's name.
 * 
 * @param  oldName the old subscriber name.
 * @param  newName the new subscriber name.
 * @throws SubscriberDoesNotExistException if no subscriber by the name <code>oldName</code>
 * 		   is found in the database.
 * @throws SubscriberAlreadyExistsException if a subscriber by the name <code>newName</code>
 * 		   already exists in the database.
 */
public void renameSubscriber(String oldName, String newName) throws SubscriberDoesNotExistException, SubscriberAlreadyExistsException
{
   // Both names are locked before any read so that neither can be created, renamed or removed by
   // another thread between the existence checks and the update. The finally block releases both,
   // including when an exception is thrown.
   lock(oldName, newName);

   SmDbConnection con = null;
   Statement stmnt = null;
   try
   {
   	  con = conPool.get();
      // The holder is looked up by the old name; null means the subscriber does not exist, which
      // is reported below.
      NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, oldName,null,false);
      
   	  if (holder != null) 
   	  {
   	  	// The new name is checked on the same connection while both names are held locked.
   	  	if (exists(newName, con))
   	  	{  		
			throw new SubscriberAlreadyExistsException("subscriber '" + newName + "' already exists");
   	  	}
   	  	else
   	  	{
   	  		// Only the name column changes, so the row keeps its name_index and the cached holder
   	  		// stays valid for the new name.
   	  		PreparedStatement updateStmnt = con.getConnection().prepareStatement("UPDATE lorsaza.subs SET name=? WHERE name_index=?");
   	  		stmnt = updateStmnt;
   	  		updateStmnt.setString(1, newName);
   	  		updateStmnt.setInt(2, holder.nameIndex);
   	  		int updateCount = updateStmnt.executeUpdate();
   	  		// The row count is checked before the cache is touched, so a failed check leaves the
   	  		// cache entry under the old name.
   	  		checkUpdateCount(updateCount, "update", "subscriber-name", oldName, newName);
			// The cache moves the same holder from the old key to the new key; removing first
			// keeps one entry per subscriber.
			subscriberNamesMap.remove(oldName);
			subscriberNamesMap.put(newName, holder);
			con.commit();
   	  	}
   	  }
   	  else
   	  {
   	  	throw new SubscriberDoesNotExistException("subscriber '" + oldName + "' does not exist in the subscriber database");
   	  }   	  
   }
   catch (SQLException ex)
   {
	  // SQL failures are handed to reportSQLException rather than rethrown from here.
	  reportSQLException(ex);	  
   }
   finally
   {   	  
	  safeClose(null, stmnt, con);
	  locker.unlock(oldName);
	  locker.unlock(newName);
   }
}

public DataRepository.SubscriberData[] getSubscriberSuffix(String lastBulkEnd, int numOfSubscribers, String suffix)
{
	// A null suffix becomes "", so the pattern is "%" and every name matches.
	if (suffix == null) suffix = "";
	// The char and String concatenate, so a suffix of "@isp" gives the pattern "%@isp" (names
	// ending in "@isp"). Any % or _ inside the suffix still act as LIKE wildcards.
	return getSubscriberPattern(lastBulkEnd, numOfSubscribers, '%' + suffix);
}

private DataRepository.SubscriberData[] getSubscriberPattern(String lastBulkEnd, int numOfSubscribers, String pattern)
{
   SmDbConnection con = null;
   PreparedStatement stmnt = null;
   ResultSet rs = null;
   try
   {
      // The page size is capped by the shared limit. For example, a request for 5000 with the
      // default limit of 1000 returns at most 1000 names.
      int max = Math.min(numOfSubscribers, maxSubscriberSearchSize);
      con = conPool.get();
      // With no previous page the search starts from the lowest name. Otherwise, lastBulkEnd is
      // the last name of the previous page, and "name > ?" together with ORDER BY name continues
      // right after it without repeats.
      if (lastBulkEnd == null)
      {
      	// The row limit is concatenated into the SQL text because FIRST takes a literal. It is an
      	// int, so only digits and a sign can be added.
      	stmnt = con.getConnection().prepareStatement("SELECT FIRST " + max + " name FROM lorsaza.subs WHERE name LIKE ? ORDER BY name");
         stmnt.setString(1, pattern);
      }
      else
      {
      	stmnt = con.getConnection().prepareStatement("SELECT FIRST " + max + " name FROM lorsaza.subs WHERE (name > (?) AND name LIKE ?) ORDER BY name");
         stmnt.setString(1, lastBulkEnd);
         stmnt.setString(2, pattern);         
      }
      
      stmnt.setFetchSize(128);
      rs = SmDbConnection.executeQuery(stmnt);
      DataRepository.SubscriberData[] subs = collectNames(con, rs, false);
      con.commit();
      return subs;
   }
   catch (SQLException ex)
   {
   	  // A failed query returns null, not an empty array.
   	  reportSQLException(ex, true, true);
	  return null;
   }
   finally
   {  
   	  safeClose(rs, stmnt, con);
   }
}

public void setMaxSubscriberSearchSize(int size)
{
	// The field is static, so the new limit applies to every instance.
	maxSubscriberSearchSize = size;
}

public int getMaxSubscriberSearchSize()
{
	return maxSubscriberSearchSize;
}

public int performAutologoutTask(ScannedElementHandler handler, int rate, long gracePeriodInMillis)
{	
	if (handler == null) throw new NullPointerException("handler can't be null");

	ScanOperation.Iterator iter = null;
	// The IPv4 scan uses the range or the single-address table depending on the shared
	// supportIPRanges flag.
	if (supportIPRanges)
	{
    	iter = new IPRangeAutologoutIterator(gracePeriodInMillis);
	}
	else
	{
    	iter = new IPAddressAutologoutIterator(gracePeriodInMillis);
	}
	ScanOperation operation = new ScanOperation(iter, handler, rate, "autologout");
    operation.performScan();
    int count = operation.getCount();

    // The IPv6 scan always runs after the IPv4 scan, and the returned count is the total of both
    // scans.
    iter = new IPv6AddressAutologoutIterator(gracePeriodInMillis);
	operation = new ScanOperation(iter, handler, rate, "autologout");
    operation.performScan();
    count += operation.getCount();

    return count;
}

public int performInactiveSubscriberRemovalTask(ScannedElementHandler handler, int rate, long inativityTimeout)
{
	if (handler == null) throw new NullPointerException("handler can't be null");

	ScanOperation.Iterator iter = new RemoveInactiveSubsIterator(inativityTimeout, rate, supportIPRanges);
    ScanOperation operation = new ScanOperation(iter, handler, rate, "InactiveSubsRemoval");
    operation.performScan();
    return operation.getCount();
}

public int performVpnSyncScanTask(String domain, ScannedElementHandler handler, int rate)
{
	if (domain == null) throw new NullPointerException("domain can't be null");
	if (handler == null) throw new NullPointerException("handler can't be null");

	VpnSyncIterator iter = new VpnSyncIterator(domain);
    ScanOperation operation = new ScanOperation(iter, handler, rate, "domain-sync[" + domain + ']');
    operation.performScan();
    return operation.getCount();	
}

public int performDomainSyncScanTask(String domain, ScannedElementHandler handler, int rate)
{
	if (domain == null) throw new NullPointerException("domain can't be null");
	if (handler == null) throw new NullPointerException("handler can't be null");

	DomainSyncIterator iter = new DomainSyncIterator(domain);
    ScanOperation operation = new ScanOperation(iter, handler, rate, "domain-sync[" + domain + ']');
    operation.performScan();
    return operation.getCount();
}

public int performGenericScanTask(String domain, ScannedElementHandler handler, int rate)
{
	if (handler == null) throw new NullPointerException("handler can't be null");

	DomainIterator iter = new DomainIterator(domain);
    ScanOperation operation = new ScanOperation(iter, handler, rate, "generic-scan[" + domain + ']');
    operation.performScan();
    return operation.getCount();
}

/**
 * Sets whether to use the SignificantElements architecture.
 * The default value is <code>true</code>.
 * 
 * @param  enable <code>true</code> to enable using SignificantElements.
 * @see    #getUseSELists()
 */
public void setUseSELists(boolean enable)
{
	// The flag is static, so it is shared by all instances.
	useSELists = enable;
}

public boolean getUseSELists()
{
	return useSELists;
}

//-----------------------------------------------------------------
// private methods 


private void internalGetAllTunables(SmDbConnection con, DataRepository.SubscriberData sub, int nameIndex) throws SQLException
{
    ResultSet rs = null;	
	try
	{        
        rs = con.getAllTunables(nameIndex);

        LinkedList nameList = new LinkedList();
        LinkedList valueList = new LinkedList();
        
        // Names and values are added in the same order, so the two arrays are parallel by index.
        while (rs.next())
        {
            short tunableIndex = rs.getShort(1);
            int value = rs.getInt(2);

            String name = getTunableName(tunableIndex);
            nameList.add(name);
            valueList.add(new Integer(value));
        }

        int size = nameList.size();
        // With no rows the subscriber's arrays are left as they were, not set to empty arrays.
        if (size > 0)
        {
        	sub.tunableNames = (String[])(String[])nameList.toArray(new String[size]);
        	sub.tunableValues = ArrayUtilities.convertIntegerListToIntArray(valueList);
        }    	       
    }
    finally
    {
   	   safeClose(rs, null, null, -1);
    }
}

private void internalGetAllAttributes(SmDbConnection con, DataRepository.SubscriberData sub, int nameIndex) throws SQLException
{
    ResultSet rs = null;	
	try
	{        
        rs = con.getAllAttributes(nameIndex);

        LinkedList nameList = new LinkedList();
        LinkedList valueList = new LinkedList();
        
        while (rs.next())
        {
            short attributeIndex = rs.getShort(1);
            String value = rs.getString(2);

            String name = getAttributeName(attributeIndex);
            nameList.add(name);
            valueList.add(value);
        }

        int size = nameList.size();
        if (size > 0)
        {
        	sub.attributeNames = (String[])(String[])nameList.toArray(new String[size]);
        	sub.attributeValues = ArrayUtilities.convertStringListToStringArray(valueList);
        }   
           
    }
    finally
    {
   	   safeClose(rs, null, null);
    }
}

private void internalGetAllProperties(SmDbConnection con, DataRepository.SubscriberData sub, int nameIndex) throws SQLException
{
    ResultSet rs = null;	
	try
	{        
        rs = con.getAllProperties(nameIndex);

        LinkedList nameList = new LinkedList();
        LinkedList valueList = new LinkedList();

        while (rs.next())
        {
            short propertyIndex = rs.getShort(1);
            long value = rs.getLong(2);

            String name = getPropertyName(propertyIndex);
            nameList.add(name);
            valueList.add(new Long(value));
        }

        int size = nameList.size();
        if (size > 0)
        {
        	sub.propertyNames = (String[])(String[])nameList.toArray(new String[size]);
        	sub.propertyValues = ArrayUtilities.convertLongListToLongArray(valueList);
        }   
           
    }
    finally
    {
   	   safeClose(rs, null, null);
    }
}

private void internalGetStateAndTimeStamp(SmDbConnection con, DataRepository.SubscriberData sub, int nameIndex) throws SQLException
{
    ResultSet rs = null;	
    
	try
	{        
		rs = con.getSubscriberStateAndTimestamp(nameIndex);
		// Only the first row is used; extra rows are logged but otherwise ignored.
		if (rs.next())
		{
			byte[] state = rs.getBytes(1);

			// A NULL state leaves both sub.state and sub.stateTimestamp unchanged.
			if (state != null)
			{
				Timestamp timestamp = rs.getTimestamp(2);
				sub.state = state;
				sub.stateTimestamp = timestamp.getTime();
			}

			if ( rs.next() )
			{
				logcat.warn("more than a single result for find state and timestamp inforamtion for index "+nameIndex);
			}			
		}
		else
		{
			if ( logcat.isDebugEnabled() )
				logcat.debug("could not find state and timestamp information for index "+nameIndex);				
		}        	             
    }
    finally
    {
   	   safeClose(rs, null, null);
    }
}

private void internalGetAllTunnelIDs(SmDbConnection con, DataRepository.VpnData vpn, int nameIndex) throws SQLException
{
	ResultSet rs = null;	
    try
    {	
        rs = con.getAllTunnelIDs(nameIndex);

        LinkedList list = new LinkedList();
        
        while (rs.next())
        {
            int index = rs.getInt(1);            
            list.add(new Integer(index));
        }
    
        int size = list.size();
        if (size > 0)
        {
	        vpn.mappings.tunnelIDs = ArrayUtilities.convertIntegerListToIntArray(list);
        }        
    }
    finally
    {
   	   safeClose(rs, null, null);
    }
}

private void internalGetAllBgpLabels(SmDbConnection con, DataRepository.VpnData vpn, int nameIndex) throws SQLException
{
    ArrayList bgpLabels = internalGetBgpLabelsForVpn(con, nameIndex, null);
    // A null result adds nothing to the vpn.
    if (bgpLabels != null)
    {
	    int bgpLabelsSize = bgpLabels.size();
	    for (int i = 0; i < bgpLabelsSize; i++)
	    {
	    	vpn.mappings.addBgpLabel((BgpLabel)bgpLabels.get(i));
	    }
    }
}

private ArrayList internalGetBgpLabelsForVpn(SmDbConnection con, int nameIndex, LinkedList rowIds) throws SQLException
{
	ResultSet rs = null;	
	// This object is used only to collect the labels read below.
	DataRepository.VpnMappingsData mappings = new DataRepository.VpnMappingsData();
    try
    {	
        rs = con.getBgpLabelsByName(nameIndex);

        while (rs.next())
        {
        	byte[] rowid = rs.getBytes(1);
        	long peIpAddr = rs.getLong(2);
        	long vpnId = rs.getLong(3);
        	int label = rs.getInt(4);
        	// The label column is checked with wasNull. Columns 5 to 7 (the BGP IP range and RD)
        	// are read only when a label is present.
        	if (!rs.wasNull())
        	{
        		long lowBgpIP = rs.getLong(5);
        		long highBgpIP = rs.getLong(6);
        		long RD = rs.getLong(7);

        		mappings.addBgpLabel(new BgpLabel(vpnId, peIpAddr, label, lowBgpIP, highBgpIP, RD));
        	}
        	else
        	{
        		// no BGP IP range associated with this BGP label, i.e. just the PEIp and VpnID
        		mappings.addBgpLabel(new BgpLabel(vpnId, peIpAddr));
        	}
        	        	
            // Row ids are collected for every row in read order, whichever branch built the label.
            // Pass null when the ids are not needed.
            if (rowIds != null)
            {
            	rowIds.add(rowid);
            }
        }	                
    }
    finally
    {
   	   safeClose(rs, null, null);
    }
    
    return mappings.getBgpLabels();
}

private Integer internalGetVpnForPEAndLabel(SmDbConnection con, long peIp, int label, LinkedList rowIds) throws SQLException
{
	Integer nameIndex = null;
	
	ResultSet rs = null;	
    try
    {
        rs = con.getVpnByPEAndLabel(peIp, label);

        while (rs.next())
        {
        	byte[] rowid = rs.getBytes(1);
        	        	
        	int curIndex = rs.getInt(2);
        	// The first row decides the returned index. Later rows with a different index are
        	// logged but not returned, and their row ids are still collected.
        	if (nameIndex != null)
        	{
    			if (nameIndex.intValue() != curIndex)
    			{
			        logcat.error("PE " + IPUtilities.ipLongToString(peIp) + " and label " + label + " belong to different VPNs (indices = " + nameIndex.intValue() + " and " + curIndex);
    			}
        	}
        	else
        	{
        		nameIndex = new Integer(curIndex);
        	}
        	
            if (rowIds != null)
            {
            	rowIds.add(rowid);
            }
        }	                
    }
    finally
    {
   	   safeClose(rs, null, null);
    }
    
    // The result is null when no row matches the PE and label.
    return nameIndex;
}

private boolean updateLabelForVpn(SmDbConnection con, String name, int nameIndex, BgpLabel bgpLabelToAdd, ArrayList removedLabels, ArrayList removedPEs) throws SQLException
{
	ResultSet rs = null;	    
	try
    {
		// Only the first row matching the PE, VPN id and BGP range is examined. bgpLabelToAdd must
		// carry a BGP IP range and, when a match is found, a non-null label.
		rs = con.getVpnByBgpRange(bgpLabelToAdd.getPEIp(), bgpLabelToAdd.getVpnId(), bgpLabelToAdd.getBgpIpRange().getMinIpAddr(), bgpLabelToAdd.getBgpIpRange().getMaxIpAddr());

		if (rs.next())
		{  		
        	byte[] rowid = rs.getBytes(1);
			int existingNameIndex = rs.getInt(2);
			int label = rs.getInt(3);
			// A range owned by another VPN is refused, and nothing is deleted or inserted.
			if (existingNameIndex != nameIndex)
			{
				logcat.error("trying to update bgp label with PE="+ IPUtilities.ipLongToString(bgpLabelToAdd.getPEIp()) + ", RD = " + bgpLabelToAdd.getVpnId() + " that are already used by another vpn");
				return false;
			}
			else
			{
				// The same label is already stored, so there is nothing to change; false means no
				// insert was made.
				if (label == bgpLabelToAdd.getLabel().intValue())
				{					
					return false;
				}
				else
				{					
					// The old row is replaced. Its label and PE are appended at the same position
					// in the two lists, so both lists must be non-null here.
					con.deleteBgpLabelByRow(rowid);
					removedLabels.add(new Integer(label));
					removedPEs.add(new Long(bgpLabelToAdd.getPEIp()));
				}
			}
		}		
		// if we get here then either inserting new one,
		// or existing one with new label
		insertBgpLabel(con, bgpLabelToAdd, nameIndex, name);
		return true;		
    }
    finally
    {
   	   safeClose(rs, null, null);
    }
}

private Integer getVpnByBgpRange(SmDbConnection con, long peIp, long vpnId, long lowBgpIp, long highBgpIp) throws SQLException
{
	ResultSet rs = null;	    
	try
    {
		rs = con.getVpnByBgpRange(peIp, vpnId, lowBgpIp , highBgpIp);

		if (!rs.next())
		{  		
			return null;
		}
		
    	// Column 2 holds the owning name index, as in updateLabelForVpn.
    	int existingNameIndex = rs.getInt(2);
		return new Integer(existingNameIndex);
    }
    finally
    {
   	   safeClose(rs, null, null);
    }
}

private void internalGetAllTunneledIPRangesWithVpnNames(SmDbConnection con, DataRepository.SubscriberData sub, int nameIndex) throws SQLException
{
	ResultSet rs = null;	
    try
    {	
    	if (supportIPRanges)
    	{
	        rs = con.getAllTunneledIPRangesWithVpnNames(nameIndex);
	
	        LinkedList tunnIpList = new LinkedList();
	        LinkedList tunnSigbitsList = new LinkedList();
	        LinkedList tunnVpnsList = new LinkedList();
	        LinkedList communityList = new LinkedList();
	        
	        while (rs.next())
	        {
	            long lowIP = rs.getLong(1);
	            long highIP = rs.getLong(2);
	            String vpnName = rs.getString(3);
	            // Community is read from column 5, and column 4 is not read here. A NULL community
	            // is stored as -1.
	            long community = rs.getLong(5);
	            if (rs.wasNull())
	            {
	               communityList.add(new Long(-1));
	            }
	            else
	            {
	            	communityList.add(new Long(community));
	            }
	            
	            // Each range is stored as a base address plus its number of significant bits.
	            IpRange ipRange = IpRange.createFromLowHigh(lowIP, highIP);
	            long ip = ipRange.getIpAddr();
	            int sigbits = ipRange.getNumOfSignificantBits();
	
	            tunnIpList.add(new Long(ip));
	            tunnSigbitsList.add(new Integer(sigbits));
	            tunnVpnsList.add(vpnName);
	        }
	    
	        int size = tunnIpList.size();
	        // The four arrays are parallel and equal in length. With no rows they are left
	        // unchanged.
	        if (size > 0)
	        {
	        	sub.mappings.tunneledIps = ArrayUtilities.convertLongListToLongArray(tunnIpList);
	        	sub.mappings.tunneledSignificantBits = ArrayUtilities.convertIntegerListToIntArray(tunnSigbitsList);
	        	sub.mappings.vpns = ArrayUtilities.convertStringListToStringArray(tunnVpnsList);
	        	sub.mappings.communitiesOfTunneledIps = ArrayUtilities.convertLongListToLongArray(communityList);
	        }
    	}
    	else
    	{
	        rs = con.getAllTunneledIPAddressesWithVpnNames(nameIndex);
	
	        LinkedList ipList = new LinkedList();
	        LinkedList vpnList = new LinkedList();
	        LinkedList tunnSigbitsList = new LinkedList();
	        
	        while (rs.next())
	        {
	            long ip = rs.getLong(1);
	            String vpnName = rs.getString(2);
	
	            ipList.add(new Long(ip));
	            vpnList.add(vpnName);
	            
	            // In address mode each entry is a single IPv4 host of 32 bits, except address 0,
	            // which gets 0 bits.
	            if (ip == 0)
	            	tunnSigbitsList.add(new Integer(0));
	            else
	            	tunnSigbitsList.add(new Integer(32));
	        }
	    
	        int size = ipList.size();
	        if (size > 0)
	        {
	        	sub.mappings.tunneledIps = ArrayUtilities.convertLongListToLongArray(ipList);
	        	sub.mappings.tunneledSignificantBits = ArrayUtilities.convertIntegerListToIntArray(tunnSigbitsList);
	        	sub.mappings.vpns = ArrayUtilities.convertStringListToStringArray(vpnList);
	        	// This query reads no community, so every entry gets -1, the same marker used for
	        	// a NULL community in range mode, and the array length matches the other arrays.
	        	sub.mappings.communitiesOfTunneledIps = new long[size];
	        	Arrays.fill(sub.mappings.communitiesOfTunneledIps, -1);
	        }    		
    	}        
    }
    finally
    {
   	   safeClose(rs, null, null);
    }
}

private void internalGetAllCommunitiesWithVpnNames(SmDbConnection con, DataRepository.SubscriberData sub, int nameIndex) throws SQLException
{
	ResultSet rs = null;	
    try
    {	
        rs = con.getAllCommunitiesWithVpnNames(nameIndex);

        LinkedList communitiesList = new LinkedList();
        LinkedList vpnList = new LinkedList();
        LinkedList vpnIds= new LinkedList();
        
        while (rs.next())
        {
            long community = rs.getLong(1);
            String vpnName = rs.getString(2);
            int vpnId = rs.getInt(3);
            
            communitiesList.add(new Long(community));
            vpnList.add(vpnName);
            vpnIds.add(new Integer(vpnId));
        }
    
        int size = communitiesList.size();
        // Communities, VPN names and VPN ids are parallel arrays in row order.
        if (size > 0)
        {
	        sub.mappings.communities = ArrayUtilities.convertLongListToLongArray(communitiesList);
	        sub.mappings.communityVpns = ArrayUtilities.convertStringListToStringArray(vpnList);
	        sub.mappings.communityVpnIds = ArrayUtilities.convertIntegerListToIntArray(vpnIds);
        }        
    }
    finally
    {
   	   safeClose(rs, null, null);
    }
}

private void internalGetAllTunneledIPRanges(SmDbConnection con, DataRepository.SubscriberData sub, int nameIndex) throws SQLException
{
	ResultSet rs = null;	
    try
    {	
    	// Unlike the variant with VPN names, this one sets VPN ids and never touches
    	// communitiesOfTunneledIps.
    	if (supportIPRanges)
    	{
	        rs = con.getAllTunneledIPRanges(nameIndex);
	
	        LinkedList tunnIpList = new LinkedList();
	        LinkedList tunnSigbitsList = new LinkedList();
	        LinkedList tunnVpnsList = new LinkedList();
	        
	        while (rs.next())
	        {
	            long lowIP = rs.getLong(1);
	            long highIP = rs.getLong(2);
	            int vpnIndex = rs.getInt(3);
	            
	            IpRange ipRange = IpRange.createFromLowHigh(lowIP, highIP);
	            long ip = ipRange.getIpAddr();
	            int sigbits = ipRange.getNumOfSignificantBits();
	
	            tunnIpList.add(new Long(ip));
	            tunnSigbitsList.add(new Integer(sigbits));
	            tunnVpnsList.add(new Integer(vpnIndex));
	        }
	    
	        int size = tunnIpList.size();
	        if (size > 0)
	        {
	        	sub.mappings.tunneledIps = ArrayUtilities.convertLongListToLongArray(tunnIpList);
	        	sub.mappings.tunneledSignificantBits = ArrayUtilities.convertIntegerListToIntArray(tunnSigbitsList);
	        	sub.mappings.vpnIds = ArrayUtilities.convertIntegerListToIntArray(tunnVpnsList);
	        }            
    	}
    	else
    	{    		
    	   rs = con.getAllTunneledIPAddresses(nameIndex);
	
	       LinkedList tunnIpList = new LinkedList();
	       LinkedList vpnIdsList = new LinkedList();
	       LinkedList tunnSigBits = new LinkedList();
	       
		   while (rs.next())
		   {
		       long ip = rs.getLong(1);
		       int vpnIndex = rs.getInt(2);
		
		       tunnIpList.add(new Long(ip));
		          
		       vpnIdsList.add(new Integer(vpnIndex));
		       
		       // A single address counts as 32 bits, and address 0 as 0 bits, the same rule as in
		       // the name-based variant.
		       if (ip == 0)
		       	tunnSigBits.add(new Integer(0));
		       else
		       	tunnSigBits.add(new Integer(32));
		   }	    
	    
	       int size = tunnIpList.size();
	       if (size > 0)
	       {
	            sub.mappings.tunneledIps = ArrayUtilities.convertLongListToLongArray(tunnIpList);
	            sub.mappings.tunneledSignificantBits = ArrayUtilities.convertIntegerListToIntArray(tunnSigBits);
	        	sub.mappings.vpnIds = ArrayUtilities.convertIntegerListToIntArray(vpnIdsList);
	       }    		
    	}
    }
    finally
    {
       safeClose(rs, null, null);
    }
}

}
