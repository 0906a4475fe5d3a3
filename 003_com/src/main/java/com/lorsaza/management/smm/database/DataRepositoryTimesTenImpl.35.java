package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Cache;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository,DataRepositoryInterface {

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	protected SmDbConnectionPool conPool;
	private Cache subscriberNamesMap;
	private Cache vpnNamesMap;

	private boolean enableVSASupport = false;

	/**
	 * Default sizes and limits shared by all instances; the maximum counts can be changed at
	 * runtime through setMaxNumOfElements.
	 */
	static int cacheSize = 100000;
	static int vpnCacheSize = 2048;
	static int maxNumberOfSubsribers = 200000;
	static int maxNumberofVPNs = 2048;
	static int maxSubscriberNameLength = 64;
	static int maxVpnNameLength = 64;

	
/**
 * wasCreated always starts false; the constructor never sets it to true.
 */
static class NameAndDomainIndexHolder {
		int nameIndex;
		short domainIndex;
		boolean wasCreated;
		
		NameAndDomainIndexHolder(int _nameIndex,short _domainIndex) {
			nameIndex = _nameIndex;
			domainIndex = _domainIndex;
			wasCreated = false;
		}		
	}

	static class CommunityHolder {
		// return vpn id from here.
		protected long community;
		protected int vpnId;
		protected String vpnName;
		
		CommunityHolder(long c,int index,String name) {
			community = c;
			vpnId = index;
			vpnName = name;
		}
	}
	

/**
 * The three arrays are parallel, with one slot per input holder. They stay null when the input is
 * null or empty.
 */
static class CommunitiesHolder {
	long[] communities = null;
	int[] vpnIds = null;
	String[] vpnNames = null;
	
	CommunitiesHolder(CommunityHolder[] comms) {
		if (comms != null && comms.length > 0) {
			communities = new long[comms.length];
			vpnIds = new int[comms.length];
			vpnNames = new String[comms.length];
			for (int i=0; i<comms.length; i++) {
				communities[i] = comms[i].community;
				vpnIds[i] = comms[i].vpnId;
				vpnNames[i] = comms[i].vpnName;
			}
		}
	}
}

	
static class IpRangeAndLeaseHolder {
	long[] ips = null;
	int[] sigbits = null;
	short[] prefix = null;
	long[] leases = null;
	String[] vpnNames = null;
	int[] vpnIds = null;
	
	/**
	 * This form leaves leases null, and neither constructor fills vpnNames or vpnIds.
	 */
	IpRangeAndLeaseHolder(IpRange[] ranges) {
		if (ranges != null && ranges.length > 0) {
			ips = new long[ranges.length];
			sigbits = new int[ranges.length];
			prefix = new short[ranges.length];
			for (int i=0; i<ranges.length; i++) {
				ips[i] = ranges[i].getIpAddr();
				sigbits[i] = ranges[i].getNumOfSignificantBits();
				// The IPv6 prefix is narrowed to short, so values outside the short range wrap.
				prefix[i] = (short) ranges[i].getIPV6Prefix();
		}
	}
	}

	IpRangeAndLeaseHolder(IpRangeAndExpirationTime[] ranges) {
		if (ranges != null && ranges.length > 0) {
			ips = new long[ranges.length];
			sigbits = new int[ranges.length];
			leases = new long[ranges.length];
			prefix = new short[ranges.length];
			for (int i=0; i<ranges.length; i++) {
				ips[i] = ranges[i].getIpRange().getIpAddr();
				sigbits[i] = ranges[i].getIpRange().getNumOfSignificantBits();
				leases[i] = ranges[i].getExpirationTime();
				prefix[i] = (short) ranges[i].getIpRange().getIPV6Prefix() ;
			}
		}
	}
}

/**
 * Wraps a shared HashMap with a valid index range and a lock that guards index creation.
 */
class HashMapEntity implements CachedEntity {
	HashMap map = null;
	String name = null;
	LockedObjects lock = new LockedObjects();;
	private short firstValidIndex = 0;
	private short lastValidIndex = 0;
	
	public HashMapEntity(String _name,HashMap hashMap,short firstIndex,short lastIndex) {
		map = hashMap;
		name = _name; 
		firstValidIndex = firstIndex;
		lastValidIndex = lastIndex;
	}

	/**
	 * The default valid index range is 0 to 255 inclusive.
	 */
	public HashMapEntity(String _name,HashMap hashMap) {
		this(_name,hashMap,(short)0,(short)255);
	}
	
	public final short getFirstValidndex() {
		return firstValidIndex;
	}
	
	public final short getLastValidIndex() {
		return lastValidIndex;
	}
	
	public final String getEntityName() {
		return name;
	}

	public final HashMap getMap() {
		return map;
	}

	public void lockIndexCreation() {
		lock.lock(this);
	}
	
	public void unlockIndexCreation() {
		lock.unlock(this);
	}
	
	public Object removeFromCache(String _name) {
		return map.remove(_name);
	}
	
}


class SubscriberCachedEntity implements LazyCacheEntity {

	  private static final long LOCK_INDEX_TIMEOUT = 60000L; // Waits no longer than 60 seconds

	  /**
	   * isVpn is defined as the negation of isSub, so exactly one of the two is true.
	   */
	  public boolean isSub() { return true;}
	  public boolean isVpn() { return !isSub();}

	  public String getEntityName() {
		  return "subscriber";
	  }

	  public int getMaxNumOfElements() {
		  return maxNumberOfSubsribers;
	  }
	  
	  /**
	   * This writes a static field, so the new limit applies to every instance and to any other
	   * code that reads maxNumberOfSubsribers.
	   */
	  public void setMaxNumOfElements(int max) {
		  maxNumberOfSubsribers = max;
	  }
	  
	  public int getMaxNameLength() {
		  return maxSubscriberNameLength;
	  }
	  
	  public int getCacheSize() {
		  return cacheSize;
	  }

	  public ResultSet getNumOfElements(SmDbConnection con) throws SQLException {
		  return con.getNumberOfSubs();
	  }

	  public String getTableName() {
		  return "lorsaza.SUBS";
	  }

	  public String getFreeIndicesTableName() {
		  return "lorsaza.FREE_NAME_INDICES";
	  }

	  public String getMaxNumberRepKeyName() {
		  return "maxNumberOfSubsribers";
	  }
	  

	  /**
	   * Returns the enclosing repository's cache, so every entity of one repository shares the
	   * same map.
	   */
	  public final Cache getCache() {
		  return subscriberNamesMap;
	  }
	  
	  public int deleteFreeNameIndex(SmDbConnection con,int nameIndex) throws SQLException {
		  return con.deleteFreeNameIndex(nameIndex);
	  }

	  public ResultSet getNextFreeNameIndex(SmDbConnection con) throws SQLException {
		  return con.getNextFreeNameIndex();
	  }
	  

	  public ResultSet getNumberOfFreeNameIndices(SmDbConnection con) throws SQLException {
		  return con.getNumberOfFreeNameIndices();
	  }

	  public int pushFreeNameIndex(SmDbConnection con,int nameIndex) throws SQLException {
		  return con.pushFreeNameIndex(nameIndex);
	  }
	  
	  public int insertElement(SmDbConnection con,int nameIndex,String  name, int nameHashCode, short domain,long time) throws SQLException {
		  return con.insertSubscriber(nameIndex,name,nameHashCode,domain,time);
	  }

	  public ResultSet getElementByHashCodeandName(SmDbConnection con,int nameHashCode, String name) throws SQLException {
		  return con.getSubscriberByHashCodeAndName(nameHashCode, name);
	  }

	  public Object removeFromCache(String name) {
		  return subscriberNamesMap.remove(name);
	  }

	  public void lockIndexCreation() {
		  // Waits at most LOCK_INDEX_TIMEOUT (60000 ms). On timeout it logs the lock's debug info
		  // at fatal level and throws IllegalStateException, so callers must not call
		  // unlockIndexCreation after a failed lock.
		  boolean result = lock.lock(this,LOCK_INDEX_TIMEOUT);
		  if (!result) {
			  IllegalStateException ex = new IllegalStateException("Failed to obtain lock for index creation: "+lock.getDebugInfo());
			  logcat.fatal(ex,ex);
			  throw ex;
		  }
	  }
	  
	  public void unlockIndexCreation() {
		  lock.unlock(this);
	  }

	  /**
	   * Subscribers report domain roaming as supported; VPNs report false.
	   */
	  public boolean isDomainRoamingSupported() {
		  return true;
	  }
	  
	  LockedObjects lock = new LockedObjects();

}


class VpnCachedEntity implements LazyCacheEntity {

	public boolean isSub() { return false;}
	public boolean isVpn() { return !isSub();}

	public String getEntityName() {
		  return "vpn";
	  }

	  public int getMaxNumOfElements() {
		  return maxNumberofVPNs;
	  }

	  /**
	   * This writes the static maxNumberofVPNs, so the change is shared by all instances.
	   */
	  public void setMaxNumOfElements(int max) {
		  maxNumberofVPNs = max;
	  }
	  
	  public int getMaxNameLength() {
		  return maxVpnNameLength;
	  }

	  public int getCacheSize() {
		  return vpnCacheSize;
	  }

	  public ResultSet getNumOfElements(SmDbConnection con) throws SQLException {
		  return con.getNumberOfVpns();
	  }

	  public String getTableName() {
		  return "lorsaza.VPNS";
	  }

	  public String getFreeIndicesTableName() {
		  return "lorsaza.FREE_VPN_INDICES";
	  }

	  public String getMaxNumberRepKeyName() {
		  return "maxNumberOfVPNs";
	  }
	  
	  public final Cache getCache() {
		  return vpnNamesMap;
	  }

	  public int deleteFreeNameIndex(SmDbConnection con,int nameIndex) throws SQLException {
				  return con.deleteFreeVpnIndex(nameIndex);
			  }
	  
	  public ResultSet getNextFreeNameIndex(SmDbConnection con) throws SQLException {
		  return con.getNextFreeVpnIndex();
	  }

	  
	  public ResultSet getNumberOfFreeNameIndices(SmDbConnection con) throws SQLException {
		  return con.getNumberOfFreeVpnIndices();
	  }
	  public int pushFreeNameIndex(SmDbConnection con,int nameIndex) throws SQLException {
		  return con.pushFreeVpnIndex(nameIndex);
	  }
	  
	  public int insertElement(SmDbConnection con,int nameIndex,String  name, int nameHashCode, short domain, long time) throws SQLException {
		  // The time argument is not passed on for VPN rows.
		  return con.insertVpn(nameIndex,name,nameHashCode,domain);
	  }
	  
	  public ResultSet getElementByHashCodeandName(SmDbConnection con,int nameHashCode, String name) throws SQLException {
		  return con.getVpnByHashCodeAndName(nameHashCode, name);
	  }

	  public Object removeFromCache(String name) {
		  return vpnNamesMap.remove(name);
	  }

	  public void lockIndexCreation() {
		  // Unlike the subscriber entity, this waits with no timeout.
		  lock.lock(this);
	  }
	 
	  public void unlockIndexCreation() {
		  lock.unlock(this);
	  }

	  public boolean isDomainRoamingSupported() {
		  return false;
	  }
	  LockedObjects lock = new LockedObjects();
}






static class QmSubsData {
	int quotaProfileID;
	long nextAggregationPeriodTime;
	int aggGapFactor;
	long lastReplenishTime;
	long penaltyStartTime;
	long penaltyMonitorTime;
	
	public QmSubsData() {
	}
}

public int getNumberOfRowsInTable(Statement stmt, String tableName)
throws SQLException {

	return countEntries( stmt, tableName);
}

public boolean getVSASupport(){
	return this.enableVSASupport;
}

public void setVSASupport(boolean enableExtendedVSASupport){
	// The argument is not used; the flag is always read from SmmConfig.getExtendedVSASupport().
	this.enableVSASupport = SmmConfig.getExtendedVSASupport();
}

/**
 * @param subName
 *            - name of the subscriber.
 * @return Object[] - the attribute names (String[]) and their values (String[]),
 *         or null if the subscriber has no attributes.
 */
public Object[] getAllAtributes(String subName)
			throws SubscriberDoesNotExistException {
		Object[] attStuff = new Object[2];
		ResultSet rs = null;

		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subName);
			// acquire a connection from the pool.
			SmDbConnection con = conPool.get();
			rs = con.getAllAttributes(holder.nameIndex);

			LinkedList nameList = new LinkedList();
			LinkedList valueList = new LinkedList();

			while(rs.next()){
				short attributeIndex = rs.getShort(1);
				String value = rs.getString(2);	
				String name = getAttributeName(attributeIndex);
				// With extended VSA support only the text after the last comma is kept, so "a,b,c"
				// becomes "c". A name with no comma stays whole, because lastIndexOf returns -1
				// and the substring starts at 0.
				if(SmmConfig.getExtendedVSASupport())
					name = name.substring((name.lastIndexOf(',')+1));
				nameList.add(name);
				valueList.add(value);
			}

			int size = nameList.size();

			// A subscriber with no attribute rows gets null rather than two empty arrays.
			if (size > 0) {
			    attStuff[0] = (String[])nameList.toArray(new String[size]);			     
				
			    attStuff[1] = ArrayUtilities.convertStringListToStringArray(valueList);
			}else
				return null;

		} catch (java.sql.SQLException ex) {
			logcat.error("Database sanity check failed - received exception");
			try {
				this.reportSQLException(ex, true, false);
			} catch (DBSqlException ex3) {
				// If reporting the SQL error throws, whatever was filled in so far is returned,
				// which may be two null slots.
				return attStuff;
			}
		} finally {
			safeClose(rs, null, null);
		}

		return attStuff;
	}

	/**
	 * @param subName
	 *            - name of the subscriber.
	 * @param attNames
	 *            - names of the requested attributes.
	 * @return Object[] - the found attribute names (String[]) and their values
	 *         (String[]), or null on a database error.
	 */
	public Object[] getSubscriberAttributes(String subName, String[] attNames)
			throws SubscriberDoesNotExistException {
		ResultSet rs = null;
		Object[] returnObject = new Object[2];
		SmDbConnection con = null;
		
		try{
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subName);
			// acquire a connection from the pool.
			con = conPool.get();
			LinkedList valueList = new LinkedList();
			LinkedList keyList = new LinkedList();
			
			short[] attIndices = this.getAttributeIndices(con, attNames,false);
			
			for(int i=0; i<attIndices.length; i++){
				// A negative index means the name did not resolve, so that name is skipped and
				// gives no key and no value.
				if(attIndices[i] >= 0){
					rs = con.getAttributeValue(holder.nameIndex, attIndices[i]);

					// A key is added once per value row, so both lists stay the same length and
					// the same position pairs a name with its value. An attribute with several
					// rows repeats its name.
					while (rs.next()) {
						valueList.add(rs.getString(1));
						keyList.add(attNames[i]);
					}
				}
			}
			returnObject[0] = ArrayUtilities.convertStringListToStringArray(keyList);
			
			returnObject[1] = ArrayUtilities.convertStringListToStringArray(valueList);
			con.commit();
			return returnObject;
		}catch(java.sql.SQLException ex){
			logcat.error("Database sanity check failed - received exception");
			try {
				this.reportSQLException(ex, true, false);
			} catch (DBSqlException ex3) {
				return null;
			}
		}finally {
			this.safeClose(rs, null,con);
		}
		return null;
		
	}
  
	
	/**
	 * @param attNames
	 *            - names of the attributes to match.
	 * @param attValues
	 *            - values of the attributes to match.
	 * @return String[] - names of the subscribers having any of the given
	 *         attribute values, or null on a database error.
	 */
	public String[] getSubscriberNames(String[] attNames, String[] attValues) throws InterruptedException {
		ResultSet rs = null;
		String[] returnObject = null;
		SmDbConnection con = null;
		
		try {
			// acquire a connection from the pool.
			con = conPool.get();
			LinkedList subNameList = new LinkedList();
			
			short[] attIndices = this.getAttributeIndices(con, attNames,false);

			// attValues is read at the same positions as attNames, so it must be at least as long
			// as attIndices.
			for(int i=0; i<attIndices.length; i++){
				if(attIndices[i] >= 0){
					logcat.debug(attIndices[i]+ "--------->"+attValues[i]);
					rs = con.getSubNamesWithAttribute(attIndices[i],attValues[i]);

					// Matches from different attributes are appended without removing duplicates,
					// so one subscriber may be listed more than once.
					while (rs.next()) {
						subNameList.add(rs.getString(1));
					}		
				}
			}
			logcat.debug("Subs are: " +subNameList);
			returnObject = ArrayUtilities.convertStringListToStringArray(subNameList);
			con.commit();
			return returnObject;
		}catch(java.sql.SQLException ex){
			logcat.error("Database sanity check failed - received exception");
			try {
				this.reportSQLException(ex, true, false);
			} catch (DBSqlException ex3) {
				return null;
			}
		}finally {
			this.safeClose(rs, null,con);
		}

		return null;
	}
	

	
/**
 * Gives subscriber and VPN entities one shape, so the same caching and free-index logic can serve
 * both tables.
 */
protected static interface LazyCacheEntity extends CachedEntity {
	boolean isSub();
	boolean isVpn();
		int getMaxNumOfElements();
		void setMaxNumOfElements(int max);
	int getCacheSize();
	int getMaxNameLength();
	Cache getCache();
	  boolean isDomainRoamingSupported();
	String getTableName();
	String getFreeIndicesTableName();
	String getMaxNumberRepKeyName();
	ResultSet getNextFreeNameIndex(SmDbConnection con) throws SQLException;
	int deleteFreeNameIndex(SmDbConnection con,int nameIndex) throws SQLException;
	int pushFreeNameIndex(SmDbConnection con,int nameIndex) throws SQLException;
	ResultSet getNumberOfFreeNameIndices(SmDbConnection con) throws SQLException;
	ResultSet getNumOfElements(SmDbConnection con) throws SQLException;
	int insertElement(SmDbConnection con,int nameIndex,String  name, int nameHashCode, short domain, long time) throws SQLException;
	ResultSet getElementByHashCodeandName(SmDbConnection con,int nameHashCode, String name) throws SQLException;
}

protected static interface CachedEntity {
	String getEntityName();
	void lockIndexCreation();
	void unlockIndexCreation();
  Object removeFromCache(String name);
}
}
