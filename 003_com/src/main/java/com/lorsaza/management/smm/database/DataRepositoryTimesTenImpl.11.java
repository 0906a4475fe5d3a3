package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.vlink.VLinkData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Backs the repository with two pools: conPool for general work and timelyOpConPool for operations
 * expected to return quickly. supportIPRanges selects range statements (min and max address) or
 * single-address statements throughout.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {


    /** logging category.  */
    private static Logger logcat = org.apache.log4j.Logger.getLogger(DataRepositoryTimesTenImpl.class);
    
    /** time tens connection pools */
    protected SmDbConnectionPool conPool;
    
    /** a connection pool to be used for connections which are required to return quickly (single statement connection) */
    protected SmDbConnectionPool timelyOpConPool;
    
    /** used to tell the data repository if to use range or to use non range methods */
    static boolean supportIPRanges = false;
    
    /** the maximum number of subscribers we will read from the repository */
	static int maxSubscriberSearchSize = 1000;

    
    /**
     * Collects all the subscribers which have the given giaddr as their custom property, marks all their
     * vlinks for removal and then updates the custom property of these subscribers in the repository.
     *      
     * @param customProperty - search all the subscribers which have this property, as it's custom property, and remove all their vlinks
     * @return the subscribers whose vlinks are to be removed
     */
    public List removeVlinksFromSubsAssignedToGiaddr(long customProperty) {
        // Pages through the subscribers holding the given giaddr value. On SQLException the list
        // returned holds whatever was collected before the failure.
        SmDbConnection con = null;
        ResultSet rs = null;
        ArrayList modifiedSubscribers = new ArrayList();
        try {
            boolean isDebugEnable = logcat.isDebugEnabled();
            con = timelyOpConPool.get();
            
            // need to retrieve a property index;
            short giaddrTunableIndex = getPropertyIndex(con, "giaddr", false);
            // -1 means the "giaddr" property is not defined, so an empty list is returned without
            // reading any subscriber.
            if (giaddrTunableIndex == -1){
                return modifiedSubscribers;
            }
            
            short policy = -1;
            SubscriberData subsData = null;
            String domainName = null;
            String tunableName = null;
            // The page size is read once, so a change to the static limit mid-run cannot alter the
            // stop test below.
            int lclMaxSubscriberSearchSize = maxSubscriberSearchSize;
            final String ref_subsName = "";
            // Paging key: the first query starts from ref_subsName, and each later one from the
            // name of the last row of the previous page.
            String iter = ref_subsName;
            String subsName = null;
            HashMap modifiedSubscribersMap = new HashMap();
			boolean toStop = false;
			int numOfRetreiveSubs  = 0;
			
            if (isDebugEnable){
                StringBuffer strBuff = new StringBuffer();
                strBuff.append("Remove vlinks related to subscribers with giaddr ");
                strBuff.append(customProperty);
                logcat.info(strBuff.toString());
            }
            
            while (!toStop){
                
				// getTunableName(-1) is called again on each page; every row of a subscriber adds
				// one more entry with this name.
				tunableName = getTunableName((short)-1);
				// count the subscribers of the current page only
				numOfRetreiveSubs = 0;
				
            	rs = con.getSubsDataRelatedToCustomProperty(lclMaxSubscriberSearchSize, giaddrTunableIndex, customProperty, iter);
            	while (rs.next()){
            		// The domain is resolved only from the first row read and then shared by every
            		// subscriber returned.
            		if (domainName == null) domainName = getDomainName(rs.getShort(1)); // domain index
            		subsName = rs.getString(2);
            		// A subscriber can appear in several rows. Later rows extend its existing
            		// entry instead of creating a duplicate, and only its first occurrence counts
            		// toward the page.
            		subsData = (SubscriberData)modifiedSubscribersMap.get(subsName);
            		if (subsData == null){
	            		subsData = new SubscriberData();
	            		subsData.domain = domainName;
	            		subsData.name = subsName;
	            		subsData.tunableNames = new String[] {tunableName};
	            		subsData.tunableValues = new int[] {0}; // marks that we need to remove all the vlinks
	            		numOfRetreiveSubs++;
	            		modifiedSubscribers.add(subsData);
	            		modifiedSubscribersMap.put(subsData.name, subsData);
            		}else{
                		if (subsData.tunableNames == null){
                            subsData.tunableNames = new String[] {tunableName};
                            subsData.tunableValues = new int[] {0}; // marks that we need to remove all the vlinks
                		}else{
                            // Each extra row appends one more name with value 0, keeping
                            // tunableNames and tunableValues the same length and in step.
                            subsData.tunableNames = ArrayUtilities.mergeArrays(subsData.tunableNames, new String[] {tunableName});
                            subsData.tunableValues = ArrayUtilities.mergeArrays(subsData.tunableValues, new int[] {0});
                		}
            		}
            	}
            	
            	
            	rs.close();
            	// A page with fewer new subscribers than the page size is taken as the last one.
            	// Example: with a limit of 1000, a page yielding 1000 new names triggers another
            	// query, and one yielding 999 ends the loop.
            	if (numOfRetreiveSubs != lclMaxSubscriberSearchSize) {
            		toStop = true;
            	}else{
            		iter = subsData.name;
            	}
            	
            }
            
            // update subscribers with the giaddr value
           	con.modifySubscribersCustomProperty(0, giaddrTunableIndex, customProperty);

            
            // The custom property is rewritten and committed only after every page has been read,
            // so paging never sees rows already changed by this call.
            con.commit();
            safeCloseNoPoolReturn(null, null, con, -1);
                                
        }catch (SQLException ex){
            reportSQLException(ex,true,true);
        }finally{
            safeClose(rs,null, con);
        } 
        return modifiedSubscribers;
    }    

    /**
     * update subscribers with new giaddr value
     * @param giaddrValue - the giaddr values to be replaced
     * @param newGiaddrValue - the giaddr value to set instead
     */
    public void updateSubsGiaddrValue(long[] giaddrValue,long newGiaddrValue     
            ) { 
        // Replaces each old giaddr value with newGiaddrValue, one value at a time. A null or empty
        // array is logged and ignored.
        SmDbConnection con = null;
        
        if ( giaddrValue==null || giaddrValue.length==0) {
            logcat.info("calling to updateSubsGiaddrValue while giaddrValue[] is empty");
            return;        
        }
            
        try {
            con = conPool.get();
            short giaddrPropIndexIndex = getPropertyIndex(con, "giaddr", false);
            // -1 means the giaddr property does not exist, so there is nothing to replace.
            if (giaddrPropIndexIndex == -1){
                logcat.info("updateSubsGiaddrValue: could not find device index for giaddr, No subscribers were being created while VLM was running");
                return;                
            }

            int numberOfModifiedSubs = 0;
            int tmpModifiedResult = 0;
            Logger lclLogCat = logcat;
            for(int i=0; i<giaddrValue.length ; i++) {
                // replace the old giaddr value with the new one
                tmpModifiedResult = con.modifySubscribersGiaddrProperty(giaddrValue[i], newGiaddrValue, giaddrPropIndexIndex);
                // A negative count marks a failed replacement. It is logged, left out of the
                // total, and the loop goes on with the next value.
                if (tmpModifiedResult >=0 ) {
                   numberOfModifiedSubs += tmpModifiedResult;
                }else{
                    lclLogCat.warn ("failed to changes subscriber's property value "+giaddrValue[i]+ " to "+newGiaddrValue);
                }
                
                // Commits after every value, so replacements already made stay in place if a later
                // one throws.
                con.commit();
                safeCloseNoPoolReturn(null, null, con, -1);
            } //end for           
        
            // Nothing is logged when no subscriber changed.
            if ( numberOfModifiedSubs>0 ){
              // print log message
              StringBuffer output = new StringBuffer();
              output.append("updateSubsGiaddrValue ");
              output.append(numberOfModifiedSubs);
              output.append(" subs where being update with new giaddr value: ");
              output.append(IPUtilities.ipLongToString(newGiaddrValue));
            
              lclLogCat.info(output.toString());
            
            }       
            
        }
        catch (SQLException ex) {
            reportSQLException(ex,true,true);
        }
        finally {
            safeClose(null,null,con);
        }
    }    
    
    /**
     * Changes the host name of a device.
     *  
     * @param deviceName - name of the device to change
     * @param hostName - the modified hostname
     * @return <b>true</b> operation succeded, <b>false</b> otherwise.
     */
    public boolean setDeviceHostName(String deviceName, String hostName){
        // Returns false when the device name is unknown or an SQLException occurs, and true only
        // after the commit returns.
        SmDbConnection con = null;
        
        // find the device, then call the method update the device itself.

        try{            
            con = conPool.get();
            short deviceIndex = getDeviceIndex(con, deviceName,false);
            if (deviceIndex == -1){
                logcat.warn ("deviceIndex: could not find device index for " + deviceName);
                return false;
            }
            con.modifyDeviceHostName(deviceIndex, hostName);
            con.commit();
            return true;
            
        }catch(SQLException ex){
            reportSQLException(ex, true, true); 
            return false;
        }finally{
            safeClose(null,null,con);
        }
    }
    
    /**
     * Pushes two free vlink ids for each value in [vlinkMinValue, vlinkMaxValue], one upstream and
     * one downstream. Nothing is pushed when min exceeds max.
     */
    private final void addVlinksIndecesToVlinkFreeIndecesTable(SmDbConnection con, int sceIndex, int vlinkMinValue, int vlinkMaxValue) throws SQLException {

        int sceOffset = 20;
        // Only the low 12 bits of sceIndex survive the shift and mask. Indexes 0 to 4095 map to
        // distinct prefixes; 4096 yields the same prefix as 0.
        int sceMask = 0xFFF00000;
        
        // upstream sce part, sceIndex put in the bits 20-31
        int upstreamVlinkIDUpstream =  (((((int)(sceIndex) << sceOffset) ) & sceMask) | 0);

        // downstream sce part, sceIndex put in the bits 20-31
        int downstreamVlinkIDPreffix =    (((((int)(sceIndex) << sceOffset) ) & sceMask) | 0x10000);
        
        long timestamp = System.currentTimeMillis();
        int priorityIdx = 0;
        
        for (int i=vlinkMinValue; i<=vlinkMaxValue; i++){
            // Ids are built by addition, not OR. With sceIndex 3 and i 5, the upstream id is
            // 0x00300005 and the downstream id is 0x00310005. Values of i must stay below 0x10000
            // to keep the two sets apart.
            int vlinkUpstreamIdEntry = upstreamVlinkIDUpstream + i;
            int vlinkDownstreamIdEntry = downstreamVlinkIDPreffix + i;
            // Both ids of a pair share one priority value. It grows by one per vlink, so lower
            // vlink values get earlier timestamps.
            con.pushFreeVlinkIndex(vlinkUpstreamIdEntry, timestamp + priorityIdx);
            con.pushFreeVlinkIndex(vlinkDownstreamIdEntry, timestamp + priorityIdx);
            priorityIdx++;
        }
    }
    
    /**
     * Returns at most maxSubscriberSearchSize entries. With getNext, one extra row is requested:
     * numOfVlinks 10 asks for 11. Returns null on SQLException.
     */
    private VLinkData.DeviceVLinks[] internalGetVlinksRange(String sce, String name, int numOfVlinks, boolean getNext) {
        SmDbConnection con = null;
        ResultSet rs = null;
        VLinkData.DeviceVLinks [] vlinks = null;
        
        try{
            int vlinkNum = numOfVlinks;
            if (getNext) vlinkNum++;
            int max = Math.min(vlinkNum, maxSubscriberSearchSize);
             
            //allocate an new connection
            con = conPool.get();  

            //get the correct sce index
            short  sceIndex = getSceVlinkIndex(con, sce,false);
            // An unknown SCE name raises IllegalArgumentException, which is not caught here. The
            // finally block still releases the connection.
            if (sceIndex == -1){
                throw new IllegalArgumentException(sce + " is unknown SCE name");
            }            
            // A null name reads from the start of the SCE's vlinks; otherwise reading continues
            // from the given name.
            if (name == null){
                rs = con.getVlinksRangeFirst(max, sceIndex);
            }else{
                rs = con.getVlinksRangeNext(max, name, sceIndex);
            }
            
           vlinks = collectVlinkNames(con, rs, getNext);
             
           con.commit();
            
           return vlinks;
             
        } catch (SQLException ex) {
            reportSQLException(ex,true,true);
            return null;
        } finally {
            safeClose(rs,null, con);
        }
    }   
    
    /**
     * Returns true for any count of 1 or more and for -2 (Statement.SUCCESS_NO_INFO). Zero, or
     * another negative code such as Statement.EXECUTE_FAILED, returns false and is logged only at
     * debug level.
     */
    private final boolean checkDeleteMappingsUpdateCount(int updateCount, Object mapping, String name){
        if (updateCount < 1){
            // -2 (SUCCESS_NO_INFO) is treated as success
            if (updateCount != -2){
                if (logcat.isDebugEnabled()){
                    logcat.debug("deleteMappings:: could not find mapping '"+mapping+"' in subscriber "+name);
                }
                return false;
            }
            
        }
        return true;
    }
    
    /**
     * Stricter than the delete check: exactly one row must change, so 0 or 2 fails, while -2 still
     * counts as success. ignoreUpdateErrors only suppresses the log; the result is still false.
     */
    private final boolean checkUpdateLeaseUpdateCount(int updateCount, IpRange range, boolean ignoreUpdateErrors){
        
        if (updateCount != 1){
            // -2 (SUCCESS_NO_INFO) is treated as success
            if (updateCount != -2){
	            if (!ignoreUpdateErrors){
	                logcat.error("updateIPRangeLease:: could not update range '"+range);
	            }
                return false;	            
            }
        }
        return true;
    }    
    
    /**
     * tunnIps, tunnSigbits, vpnIds and vpnNames are parallel arrays, one range per index. Null or
     * empty input does nothing. Any other input refreshes the last-update timestamp, even if no
     * row was deleted.
     */
    private void internalDeleteTunneledIPRangesByNameAndRanges(SmDbConnection con, SubscriberData sub, int nameIndex, 
        long [] tunnIps, int [] tunnSigbits, int [] vpnIds, String [] vpnNames) throws SQLException{
        
        if ( tunnIps!=null  &&  tunnIps.length > 0 )
        {
            // On success the single case stores the caller's arrays themselves in removedMappings,
            // replacing earlier content. The batch case below appends element by element.
            if ( tunnIps.length==1 )  // special case: only 1. No actual need for batch
            {
                IpRange range = IpRange.createFromSignificantBits(tunnIps[0], (byte)tunnSigbits[0]);
                int updateCount = 0;
                if (supportIPRanges){
                    updateCount = con.deleteTunneledIPRange(range.getIpAddr(), range.getMaxIpAddr(), nameIndex, vpnIds[0]);
                }else{
                    // Without range support, the range must reduce to one address before the
                    // delete is issued.
                    DBUtilities.checkTunneledIPRangeToBeAnIPAddress(range);  
                    updateCount = con.deleteTunneledIPAddress(range.getIpAddr(), nameIndex, vpnIds[0]);                    
                }
                if (checkDeleteMappingsUpdateCount(updateCount, range, sub.name)){
	                //mark deleted ip ranges
                    sub.removedMappings.tunneledIps = tunnIps;
                    sub.removedMappings.tunneledSignificantBits = tunnSigbits;
                    sub.removedMappings.vpnIds = vpnIds;
                    sub.removedMappings.vpns = vpnNames;
                }
            }
            else { // general case: more then one ip range

                IpRange [] ranges = new IpRange[tunnIps.length];

                // The flag is copied once so the batch is filled and executed with the same
                // statement type.
                boolean tmpSupportIPRanges = supportIPRanges;
                
                for (int i = 0; i < tunnIps.length; i++) {                    
                    ranges[i] = IpRange.createFromSignificantBits(tunnIps[i], (byte)tunnSigbits[i]);
                    if (tmpSupportIPRanges){
                        con.addBatchDeleteTunneledIPRange(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), nameIndex, vpnIds[i]);
                    }else{
                        //it's single IP ranges, and it will be deleted as ip
                        DBUtilities.checkTunneledIPRangeToBeAnIPAddress(ranges[i]);
                        con.addBatchDeleteTunneledIPAddress(ranges[i].getIpAddr(), nameIndex, vpnIds[i]);
                    }
                }

                // execute the batch
                int [] updateCounts = tmpSupportIPRanges ? con.executeDeleteTunneledIPRangeBatch() :
                    con.executeDeleteTunneledIPAddressBatch();
                
                // updateCounts follows the order in which statements were added, so index i refers
                // to ranges[i] and the matching input entries.
                for (int i = 0; i < updateCounts.length; i++) {
                    if (checkDeleteMappingsUpdateCount(updateCounts[i], ranges[i], sub.name)) {
                        //mark deleted ip ranges
                        sub.removedMappings.tunneledIps =
                            ArrayUtilities.appendToArray(tunnIps[i], sub.removedMappings.tunneledIps);
                        sub.removedMappings.tunneledSignificantBits =
                            ArrayUtilities.appendToArray(tunnSigbits[i],sub.removedMappings.tunneledSignificantBits);
                        sub.removedMappings.vpnIds =
                            ArrayUtilities.appendToArray(vpnIds[i],sub.removedMappings.vpnIds);
                        sub.removedMappings.vpns =
                            ArrayUtilities.appendToArray(vpnNames[i],sub.removedMappings.vpns);
                    }
                }                
            }

            //update the last update timestamp in the subscriber table
            con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
        
        }
    }
    
    /**
     * Same flow as the tunneled variant, for plain IPv4 mappings. ips and numsOfSignificantBits
     * are parallel, and the bits are cast to byte before the range is built.
     */
    private void internalDeleteIPRangesByNameAndRanges(SmDbConnection con, SubscriberData sub, int nameIndex, 
        long [] ips, int [] numsOfSignificantBits) throws SQLException{
        
        if ( ips!=null  &&  ips.length > 0 )
        {
            if ( ips.length==1 )  // special case: only 1. No actual need for batch
            {
                IpRange range = IpRange.createFromSignificantBits(ips[0], (byte)numsOfSignificantBits[0]);
                int updateCount = 0;
                if (supportIPRanges){
                    updateCount = con.deleteIPRange(range.getIpAddr(), range.getMaxIpAddr(), nameIndex);
                }else{
                    DBUtilities.checkIPRangeToBeAnIPAddress(range);
                    updateCount = con.deleteIPAddress(range.getIpAddr(), nameIndex);                    
                }
                if (checkDeleteMappingsUpdateCount(updateCount, range, sub.name)){
	                //mark deleted ip ranges
                    sub.removedMappings.ips = ips;
                    sub.removedMappings.significantBits = numsOfSignificantBits;
                }
            }
            else { // general case: more then one ip range

                IpRange [] ranges = new IpRange[ips.length];

                for (int i=0; i<ips.length ;i++) {
                    
                    ranges[i] = IpRange.createFromSignificantBits(ips[i], (byte)numsOfSignificantBits[i]);
                    if (supportIPRanges){
                        con.addBatchDeleteIPRange(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), nameIndex);                        
                    }else{
                        DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
                        con.addBatchDeleteIPAddress(ranges[i].getIpAddr(), nameIndex);    
                    }
                }

                // execute the batch
                int [] updateCounts = supportIPRanges ? con.executeDeleteIPRangeBatch() : con.executeDeleteIPAddressBatch();
                for (int i = 0; i < updateCounts.length; i++) {
                    if (checkDeleteMappingsUpdateCount(updateCounts[i], ranges[i], sub.name)) {
                        //mark deleted ip ranges
                        sub.removedMappings.ips =
                            ArrayUtilities.appendToArray(ips[i], sub.removedMappings.ips);
                        sub.removedMappings.significantBits =
                            ArrayUtilities.appendToArray(numsOfSignificantBits[i],sub.removedMappings.significantBits);
                    }
                }                
            }

            //update the last update timestamp in the subscriber table
            con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
        
        }
    }
    
    /**
     * IPv6 entries are deleted by address and prefix, with no range mode. The prefix is cast to
     * byte, and the IpRange built here only names the mapping in the log.
     */
    private void internalDeleteIPV6RangesByNameAndRanges(SmDbConnection con, SubscriberData sub, int nameIndex, 
            long [] ips, short [] prefix) throws SQLException {
          
          if ( ips!=null  &&  ips.length > 0 )
          {
            if ( ips.length==1 )  // special case: only 1. No actual need for batch
            {
              IpRange range = new IpRange(ips[0],prefix[0]);
              int updateCount = 0;
              
              DBUtilities.checkIPRangeToBeAnIPV6Address(ips[0],(byte)prefix[0]);
              updateCount = con.deleteIPV6Address(ips[0],(byte)prefix[0],nameIndex);                    
              
              if (checkDeleteMappingsUpdateCount(updateCount, range, sub.name)){
                //mark deleted ip ranges
                      sub.removedMappings.ips = ips;
                      sub.removedMappings.prefix = prefix;
                  }
              }
              else { // general case: more then one ip range

                  IpRange [] ranges = new IpRange[ips.length];

                  for (int i=0; i<ips.length ;i++) {
                      
                      ranges[i] = new IpRange(ips[i],prefix[i]);
                      DBUtilities.checkIPRangeToBeAnIPV6Address(ips[i],(byte)prefix[i]);
                      con.addBatchDeleteIPV6Address(ips[i],(byte)prefix[i], nameIndex); 
                  }

                  // execute the batch
                  int [] updateCounts = con.executeDeleteIPV6AddressBatch();
                  for (int i = 0; i < updateCounts.length; i++) {
                      if (checkDeleteMappingsUpdateCount(updateCounts[i], ranges[i], sub.name)) {
                          //mark deleted ip ranges
                          sub.removedMappings.ips =
                              ArrayUtilities.appendToArray(ips[i], sub.removedMappings.ips);
                          sub.removedMappings.prefix =
                              ArrayUtilities.appendToArray(prefix[i],sub.removedMappings.prefix);
                      }
                  }                
              }

              //update the last update timestamp in the subscriber table
              con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
          
          }
    }

    /**
     * Returns false for null or empty input. Otherwise returns true only if every lease update
     * touched exactly one row.
     */
    private boolean internalUpdateIPRangeLeases(SmDbConnection con, IpRangeAndExpirationTime [] ranges, boolean ignoreUpdateErrors) throws SQLException{
        
        if ( ranges!=null  &&  ranges.length > 0 )
        {
            if ( ranges.length==1 )  // special case: only 1. No actual need for batch
            {
                // update            
                IpRange range = ranges[0].getIpRange();
                int updateCount = 0;
                if (supportIPRanges){
                    updateCount = con.updateIPRangeLease(range.getMinIpAddr(), range.getMaxIpAddr(), ranges[0].getExpirationTime());
                }else{
                    DBUtilities.checkIPRangeToBeAnIPAddress(range);
                    updateCount = con.updateIPAddressLease(range.getIpAddr(), ranges[0].getExpirationTime());
                }
                return checkUpdateLeaseUpdateCount(updateCount, range, ignoreUpdateErrors);
            }
            else { // general case: more then one range

                IpRange [] ipranges = new IpRange[ranges.length];

                //first we fill up the batch.
                for (int i=0; i<ranges.length ;i++) {
                    
                    ipranges[i] = ranges[i].getIpRange();
                    
                    if (supportIPRanges){
                        con.addBatchUpdateIPRangeLease(ipranges[i].getMinIpAddr(), ipranges[i].getMaxIpAddr(), ranges[i].getExpirationTime());
                    }else{
                        DBUtilities.checkIPRangeToBeAnIPAddress(ipranges[i]);
                        con.addBatchUpdateIPAddressLease(ipranges[i].getIpAddr(), ranges[i].getExpirationTime());
                    }
                }

                // then we execute.
                // update ipranges
                int [] updateCounts = supportIPRanges ? con.executeUpdateIPRangeLeaseBatch() : con.executeUpdateIPAddressLeaseBatch();
                
                boolean scs = true;
                
                for (int i = 0; i < updateCounts.length; i++) {
                    // &= evaluates every count, so each failed range is checked and logged instead
                    // of stopping at the first failure.
                    scs &= checkUpdateLeaseUpdateCount(updateCounts[i], ipranges[i], ignoreUpdateErrors);
                }
                
                return scs;
            }                
        }
        return false;
    }
    
    /**
     * IPv6 counterpart of internalUpdateIPRangeLeases, keyed by address and IPv6 prefix, with the
     * same return rules.
     */
    private boolean internalUpdateIPV6RangeLeases(SmDbConnection con, IpRangeAndExpirationTime [] ranges, boolean ignoreUpdateErrors) throws SQLException{
        
        if ( ranges!=null  &&  ranges.length > 0 )
        {
            if ( ranges.length==1 )  // special case: only 1. No actual need for batch
            {
                // update            
                IpRange range = ranges[0].getIpRange();
                int updateCount = 0;
               
                DBUtilities.checkIPRangeToBeAnIPV6Address(range.getIpAddr(),range.getIPV6Prefix());
                updateCount = con.updateIPV6AddressLease(range.getIpAddr(),range.getIPV6Prefix(), ranges[0].getExpirationTime());
                
                return checkUpdateLeaseUpdateCount(updateCount, range, ignoreUpdateErrors);
            }
            else { // general case: more then one range

                IpRange [] ipranges = new IpRange[ranges.length];

                //first we fill up the batch.
                for (int i=0; i<ranges.length ;i++) {
                    
                    ipranges[i] = ranges[i].getIpRange();
                    
                    DBUtilities.checkIPRangeToBeAnIPV6Address(ipranges[i].getIpAddr(),ipranges[i].getIPV6Prefix());
                    con.addBatchUpdateIPV6AddressLease(ipranges[i].getIpAddr(),ipranges[i].getIPV6Prefix(), ranges[i].getExpirationTime()); 
                }

                // then we execute.
                // update ipranges
                int [] updateCounts = con.executeUpdateIPV6AddressLeaseBatch();
                
                boolean scs = true;
                
                for (int i = 0; i < updateCounts.length; i++) {
                    scs &= checkUpdateLeaseUpdateCount(updateCounts[i], ipranges[i], ignoreUpdateErrors);
                }
                
                return scs;
            }                
        }
        return false;
    }
    
    /**
     * Null or empty input does nothing. Unlike the IP deletions, no last-update timestamp is
     * written. Each id is turned into a string only for the log message.
     */
    private void internalDeleteTunnelIDsByNameAndTunnelID(SmDbConnection con, VpnData vpn, int nameIndex, 
        int [] tunnelIDs) throws SQLException{
        
        if ( tunnelIDs!=null  &&  tunnelIDs.length > 0 )
        {
            if ( tunnelIDs.length==1 )  // special case: only 1. No actual need for batch
            {
                int updateCount = con.deleteTunnelID(tunnelIDs[0], nameIndex);
                if (checkDeleteMappingsUpdateCount(updateCount, tunnelIDs[0]+"", vpn.name)){
	                //mark deleted tunnel ids
                    vpn.removedMappings.tunnelIDs = tunnelIDs;
                }
            }
            else { // general case: more then one tunnel id

                for (int i = 0; i < tunnelIDs.length; i++) {
                    con.addBatchDeleteTunnelID(tunnelIDs[i], nameIndex);
                }
                
                // execute the batch
                int [] updateCounts = con.executeDeleteTunnelIDBatch();
                for (int i = 0; i < updateCounts.length; i++) {
                    if (checkDeleteMappingsUpdateCount(updateCounts[i], tunnelIDs[i]+"", vpn.name)) {
                        //mark deleted tunnel ids
                        vpn.removedMappings.tunnelIDs =
                            ArrayUtilities.appendToArray(tunnelIDs[i], vpn.removedMappings.tunnelIDs);
                    }
                }                
            }
        }
    }
    
    /**
     * Labels are deleted one by one, not batched. Whether a label value is present decides which
     * key the deletion uses.
     */
    private void internalDeleteBgpLabelsByNameAndLabel(SmDbConnection con, VpnData vpn, int nameIndex, String name, ArrayList bgpLabels) 
        throws SQLException{
        BgpLabel bgpLabelToRemove = null; 
        
        if ( bgpLabels!=null  &&  bgpLabels.size() > 0 )
        {
            int bgpLabelsSize = bgpLabels.size();
            for (int i = 0; i < bgpLabelsSize; i++) {
                bgpLabelToRemove = (BgpLabel)bgpLabels.get(i);
                // a label without a label value is deleted by its static data
                if (bgpLabelToRemove.getLabel() == null) {
                    internalDeleteBgpLabelsByStaticData(con, vpn, nameIndex, bgpLabelToRemove);
                } else {
                    internalDeleteBgpLabelsByDynamicData(con, vpn, nameIndex, name, bgpLabelToRemove);
                }
            }
        }
    }
    
    /**
     * Deletes IPv4 mappings, then tunneled IPv4 mappings, then communities, all on the same
     * connection, recording removals in sub. Nothing here commits.
     */
    private void internalDeleteMappingsByNameAndMappings(SmDbConnection con, SubscriberData sub, 
            int nameIndex, String name, SubscriberMappingsData mappings) throws SQLException{
        
        internalDeleteIPRangesByNameAndRanges(con, sub, nameIndex, mappings.ips, mappings.significantBits);
        
        internalDeleteTunneledIPRangesByNameAndRanges(con, sub, nameIndex, mappings.tunneledIps,
            mappings.tunneledSignificantBits, mappings.vpnIds, mappings.vpns);
        
        deleteCommunitiesAndFillDetails(con, sub, mappings.communities, mappings.communityVpnIds, mappings.communityVpns);
    }
    
    /**
     * Only ips and prefix are read from mappings; tunneled and community entries are not deleted
     * on this path.
     */
    private void internalDeleteIPV6MappingsByNameAndMappings(SmDbConnection con, SubscriberData sub, 
            int nameIndex, String name, SubscriberMappingsData mappings) throws SQLException{
        
        internalDeleteIPV6RangesByNameAndRanges(con,sub,nameIndex,mappings.ips,mappings.prefix);
    }
}
