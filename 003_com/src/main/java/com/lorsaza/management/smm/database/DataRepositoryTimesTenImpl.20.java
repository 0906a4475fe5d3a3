package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

	/** The maximum size of a domain name. */
	static int maxDomainNameLength = 200;
	/** The max size of a tunable name. */
	static int maxTunableNameLength = 200;
	/** The max size of a property name. */
	static int maxPropertyNameLength = 200;
	/** The maximum number of properties. */
	static int maxNumberOfProperties = 10;
	/** The maximum number of tunables. */
	static int maxNumberOfTunables = 40;	
	/** The maximum number of SEs. */
	static int maxNumberOfSEs = 10;
	/** The maximum number of attributes. */
	static int maxNumberOfAttributes = 10;
	static private Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	/** a list of observers. */
	static private ArrayList observerList = new ArrayList();	
	
	/** The connection Pool. */
	protected SmDbConnectionPool conPool;
	
	/** 
	 * Cached name-to-index maps of the tunables, properties and attributes.
	 */
	private HashMapEntity tunableNamesCacheEntity = new HashMapEntity("tunableNamesMap", tunableNamesMap);
	/**
	 * Name-to-index maps consulted by getSubscribers to decide which table a searched name belongs
	 * to.
	 */
	private HashMapEntity propertyNamesCacheEntity = new HashMapEntity("propertyNamesMap", propertyNamesMap);
	private HashMapEntity attributesNamesCacheEntity = new HashMapEntity("attributesNamesMap", attributesNamesMap);

	/** The prefix of TimesTen url. */
	static String urlPrefix = "jdbc:timesten:direct:";
	/** The TimesTen Driver name. */
	static String driver = "com.timesten.jdbc.TimesTenDriver";
	/** The TimesTen dsn name. */
	static String dsn = "LorsaZa_SM_Repository";
	/** The local data TimesTen dsn name. */
	static String localDsn = "LorsaZa_SM_Local_Repository";
	/** The size of the connection pool. */
	static int connectionPoolSize = 30;		
	/** The size of the connection pool for timely op. */
	static int timelyOpConnectionPoolSize = 20;		
	/** Flag determing use of SE Lists for optimizing lookup times. */
	static boolean useSELists = true;
	/** Flag determing use of ranges of IP addresses. */
	static boolean supportIPRanges = false;
    /** The size of the cache. */
	static int cacheSize = 100000;
	/** The maximum number of subscribers. */
	static int maxNumberOfSubsribers = 200000;
	/** The size of a subscriber state. */
	static int maxStateSize = 2048;
	/** The maximum size of a subscriber name. */
	static int maxSubscriberNameLength = 64;
	/** The size of the Vpn name. */
	static int maxVpnNameLength = 64;
	/** The maximum number of entries in a get operation
	 * (for: Subscriber Range, VPNs, Subscribers in VPN). */
	static int maxSubscriberSearchSize = 1000;
	/** The maximum time allowed by the data repository object to complete
	 * en-mass logout.  
	 */
	static int maxLogoutProcessingTimeInMillis = 30000;
	/** The time between to consecutive checkpoint during sequential logout. */
	static int timeBetweenCheckpointsInMillis = 60000;
	/** The size of the name of a SE. */
	static int maxSENameLength = 200;
	/** The maximal average expected number of Sub's properties. */
	static int averageNumberOfProperties = 2;
	/** The expected average number of attributes Per SUB. */
	static int averageNumberOfAttributes = 5;
	/** The maximal average expected number of Sub's tunables. */
	static int averageNumberOfTunables = 3;
	/** The maximal average expected number of Sub's SEs. */
	static int averageNumberOfSEs = 2;
	/** The maximal average expected number of Sub's mapping. */
	static int averageNumberOfMappings = 1;
	/** The maximal average expected number of Sub's mapping to VPNs. */
	static int averageNumberOfVpnMappings = 1;
	/** The maximal length of a local property's name. */
	static int maxLocalPropertyNameLength = 256;
	/** The maximal length of a property's value. */
	static int maxLocalPropertyValueLength = 4096;
	/** The maximal length of a property's name. */
	static int maxRepPropertyNameLength = 256;
	/** The maximal length of a property's value. */
	static int maxRepPropertyValueLength = 4096;
	
	
	/**
	 * Holds the name index and the domain index of an entry.
	 */
	static class NameAndDomainIndexHolder {
		int nameIndex;
		short domainIndex;
		boolean wasCreated;
		/**
		 * wasCreated always starts false.
		 */
		NameAndDomainIndexHolder(int _nameIndex, short _domainIndex) {
			nameIndex = _nameIndex;
			domainIndex = _domainIndex;
			wasCreated = false;
		}
	}	
		
	public void printInformation(PrintWriter out) {		
		SmDbConnection con = conPool.get(1000L);
		out.println("<PRE>");
		if (con != null) {
			Statement stmt = null;
			   try {
			   	
				 out.println("TimesTen DB Repository");
				 out.println("----------------------");			   	
			     stmt = con.createStatement();
				 for (int i = 0; i < TABLE_NAMES.length; i++ ) {
				 	out.println("Table=LORSAZA." + TABLE_NAMES[i]);
				 	int count = -1;
				 	try {
				 		// A failed count is reported and printed as -1, and the loop goes on with
				 		// the next table.
				 		count = countEntries(stmt, "LORSAZA." + TABLE_NAMES[i]);
				 	} catch(SQLException ex) {
				 		reportSQLException(ex);
				 	}
				 	out.println("\tnum-entries="+count);
				 }			
				int observerCount = observerList.size();
				// Every observer writes its own section through the same statement, before the
				// commit.
				for (int i=0;i<observerCount;i++) {
					((DataRepositoryObserver)(observerList.get(i))).printInformation(out, stmt);
				}
				con.commit();
			 } catch(SQLException ex) {
			   	reportSQLException(ex);
			 } finally {			   
			   safeClose(null, stmt, con);
			 }
		}
		else {
			// Without a connection only the table section is replaced; the configuration below is
			// printed in either case.
			out.println("could not get a connection to the database");
		}
		out.println("Configurable parameters");
		out.println("-----------------------");			   	
		out.println("urlPrefix="+urlPrefix);
		out.println("driver="+driver);
		out.println("dsn="+dsn);
		out.println("localDsn="+localDsn);
		out.println("connectionPoolSize="+connectionPoolSize);
		out.println("timelyOpConnectionPoolSize="+timelyOpConnectionPoolSize);
		out.println("useSELists="+useSELists);
		out.println("supportIPRanges="+supportIPRanges);
		out.println("maxRangeSize="+SmDbConnection.maxRangeSize);
		out.println("cacheSize="+cacheSize);
		out.println("maxNumberOfSubsribers="+maxNumberOfSubsribers);
		out.println("maxStateSize="+maxStateSize);
		out.println("maxSubscriberNameLength="+maxSubscriberNameLength);
		out.println("maxVpnNameLength="+maxVpnNameLength);
		out.println("maxDomainNameLength="+maxDomainNameLength);
		out.println("maxTunableNameLength="+maxTunableNameLength);
		out.println("maxPropertyNameLength="+maxPropertyNameLength);
		out.println("maxSENameLength="+maxSENameLength);
		out.println("maxLogoutProcessingTimeInMillis) ="+maxLogoutProcessingTimeInMillis);
		out.println("timeBetweenCheckpointsInMillis="+timeBetweenCheckpointsInMillis);
		out.println("maxSubscriberSearchSize="+maxSubscriberSearchSize);
		out.println("maxNumberOfProperties="+maxNumberOfProperties);
		out.println("maxNumberOfAttributes="+maxNumberOfAttributes);
		out.println("maxNumberOfTunables="+maxNumberOfTunables);
		out.println("maxNumberOfSEs="+maxNumberOfSEs);
		out.println("averageNumberOfProperties="+averageNumberOfProperties);
		out.println("averageNumberOfTunables="+averageNumberOfTunables);
		out.println("averageNumberOfAttributes="+averageNumberOfAttributes);
		out.println("averageNumberOfSEs="+averageNumberOfSEs);
		out.println("averageNumberOfMappings="+averageNumberOfMappings);
		out.println("averageNumberOfVpnMappings="+averageNumberOfVpnMappings);
		out.println("maxRepPropertyNameLength="+maxRepPropertyNameLength);
		out.println("maxRepPropertyValueLength="+maxRepPropertyValueLength);
		out.println("maxLocalPropertyNameLength="+maxLocalPropertyNameLength);
		out.println("maxLocalPropertyValueLength="+maxLocalPropertyValueLength);
		out.println("</PRE>");			   	
	}
		
	private SubscriberData[] collectNames(SmDbConnection con, ResultSet rs, boolean getNext) throws SQLException {
		LinkedList subsList = new LinkedList();
		while(rs.next()) {
			// The first row is dropped without being looked up; getNext is cleared so only one row
			// is ever skipped.
			if (getNext) {
				getNext = false;
				continue;
			}			
			String currentName = rs.getString(1);
			// A name whose holder or data comes back null, or that raises
			// SubscriberAlreadyExistsException, is left out, so the array can be shorter than the
			// rows fetched.
			try {
				NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, currentName, null, false, false);
				if (holder != null) {
					SubscriberData sub = internalGetSubscriberImpl(con, currentName, holder);
					if (sub != null) {
						subsList.add(sub);
					}
				}
			} catch(SubscriberAlreadyExistsException ex) {
				continue;
			}
		}
		return (SubscriberData[])(subsList.toArray(new SubscriberData[subsList.size()]));
	}
	
	
	/**
	 * Generates an array of vlink correlations for specific subscriber
	 * @param con the connection to the db
	 * @param rs the result set
	 * @param getNext specifies if we skip the first entry (true) or not (false)
	 * @return Array of vlinks
	 * @throws SQLException
	 */
	private VLinkData.DeviceVLinks[] collectVlinkNames(SmDbConnection con, ResultSet rs, boolean getNext) throws SQLException{
		LinkedList vlinkList = new LinkedList();
		String currentName = null;
		VLinkData.DeviceVLinks vlink = null;
		while(rs.next()) {
			if (getNext) {
				getNext = false;
				continue;
			}
			currentName = rs.getString(1);
			int vlinkId = rs.getInt(2);
			short direction =rs.getShort(3);
			vlink = new VLinkData.DeviceVLinks(currentName, direction, vlinkId);
			vlink.addLegacyChannel(new DeviceChannel(currentName,vlinkId,vlinkId));
			vlinkList.add(vlink);
		}
		return (VLinkData.DeviceVLinks[])(vlinkList.toArray(new VLinkData.DeviceVLinks[vlinkList.size()]));
	}

	
	private VpnData[] collectVpnNames(SmDbConnection con, ResultSet rs) throws SQLException {
		LinkedList vpnList = new LinkedList();
		String currentName = null;
		NameAndDomainIndexHolder holder = null;
		VpnData vpn = null;
		// VPNs whose holder or data is null are left out, so the array can be shorter than the
		// rows read.
		while(rs.next()) {
			currentName = rs.getString(1);
			holder = getVpnNameAndDomainIndexHolder(con, currentName, null, false);
			if (holder != null) {
				vpn = internalGetVpn(con, currentName, holder);
				if (vpn != null) {
					vpnList.add(vpn);
				}
			}
		}
		return (VpnData[])(vpnList.toArray(new VpnData[vpnList.size()]));
	}

	private SubscriberData[] internalGetSubscriberRange(String name, int numOfSubscribers, boolean getNext) {
		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		try {
			// Skipping a row needs one extra row from the query: asking for 50 after a bulk end
			// fetches 51 and drops the first, which is the bulk end itself since the query below
			// uses ">=". The cap is applied after the increment, so a request for 1000 or more
			// with getNext returns at most 999.
			numOfSubscribers = (getNext ? numOfSubscribers + 1 : numOfSubscribers);
			int max = (numOfSubscribers < maxSubscriberSearchSize ? numOfSubscribers : maxSubscriberSearchSize);
			con = conPool.get();
			if (name == null) {
				stmnt = con.getConnection().prepareStatement("SELECT FIRST "+max+" name FROM lorsaza.subs ORDER BY name");
			}
			else {
				stmnt = con.getConnection().prepareStatement("SELECT FIRST "+max+" name FROM lorsaza.subs WHERE name >= (?) ORDER BY name");
				stmnt.setString(1, name);
			}
			// Rows are fetched from the database in batches of 128.
			stmnt.setFetchSize(128);
			rs = SmDbConnection.executeQuery(stmnt);
			SubscriberData[] subs = collectNames(con, rs, getNext);
			con.commit();
			return subs;
		} catch(SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmnt, con);
		}
	}
	
	private ResultSet internalGetVpnNames(SmDbConnection con, PreparedStatement stmnt, String lastBulkEnd, int numOfVpns) throws SQLException {
		// The query result set, holding at most max vpn names following lastBulkEnd.
		ResultSet rs;
		// Requests are capped at maxSubscriberSearchSize; 5000 asked yields at most 1000 names.
		int max = (numOfVpns < maxSubscriberSearchSize ? numOfVpns : maxSubscriberSearchSize);
		// The VPN query uses a strict ">" on the bulk end, so unlike the subscriber range no row
		// has to be skipped.
		if (lastBulkEnd == null) {
			stmnt = con.getConnection().prepareStatement(
				 		    "SELECT FIRST " + max +" name " + 
				 		    "FROM lorsaza.vpns " +
				 		    "ORDER BY name");
		}
		else {
			stmnt = con.getConnection().prepareStatement(
				 		    "SELECT FIRST " + max + " name " +						 	
				 		    "FROM lorsaza.vpns " +
				 		    "WHERE name>(?)" +						 	
				 		    "ORDER BY name");
			stmnt.setString(1,lastBulkEnd);
		}		
		stmnt.setFetchSize(128);
		rs = SmDbConnection.executeQuery(stmnt);
		return rs;
	}
	
	private ResultSet internalGetVpnNamesInDomain(SmDbConnection con, PreparedStatement stmnt, String lastBulkEnd, int numOfVpns, String domain) throws SQLException,
	DomainNotFoundException {
		// The query result set, holding at most max vpn names of the domain following lastBulkEnd.
		ResultSet rs;
		int max = (numOfVpns < maxSubscriberSearchSize ? numOfVpns : maxSubscriberSearchSize);
		// Throws DomainNotFoundException for an unknown domain before any statement is prepared.
		// The index is a short and is written into the SQL text, while the bulk end is bound as a
		// parameter.
		short domainIndex = getDomainIndex(con, domain);
		if (lastBulkEnd == null) {
			stmnt = con.getConnection().prepareStatement(
				 		    "SELECT FIRST " + max +" name " + 
				 		    "FROM lorsaza.vpns " +
				 		    "WHERE domain_index=" + domainIndex +" ORDER BY name");
		}
		else {
			stmnt = con.getConnection().prepareStatement(
				 		    "SELECT FIRST " + max + " name " +						 	
				 		    "FROM lorsaza.vpns " +
				 		    "WHERE domain_index=" + domainIndex +
				 		    "AND name>(?) ORDER BY name");						 	
			stmnt.setString(1,lastBulkEnd);
		}		
		stmnt.setFetchSize(128);
		rs = SmDbConnection.executeQuery(stmnt);
		return rs;
	}
	
	
	
	public VpnData[] getVpns(String lastBulkEnd, int numOfVpns) {		
		SmDbConnection con = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			con = conPool.get();
			// The query result set of the vpn names.
			rs = internalGetVpnNames(con, stmt, lastBulkEnd, numOfVpns);
			// The VpnData object array. Here all the additional information
			// about the vpn is stored. For example, the domain name.
			VpnData[] vpnData = collectVpnNames(con, rs);
			con.commit();
			return vpnData;
		} catch(SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmt, con);
		}
	}
	
	public String[] getVpnNames(String lastBulkEnd, int numOfVpns, String domain) throws DomainNotFoundException {		
		SmDbConnection con = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			con = conPool.get();
			// A null domain lists VPNs from all domains. An SQL failure returns null, while no
			// matches return an empty array.
			if (domain != null) {
				rs = internalGetVpnNamesInDomain(con, stmt, lastBulkEnd, numOfVpns, domain);
			}
			else {
				rs = internalGetVpnNames(con, stmt, lastBulkEnd, numOfVpns);
			}			
			LinkedList namesList = new LinkedList();
			while (rs.next()) {
				namesList.add(rs.getString(1));
			}
			con.commit();
			return (String[])namesList.toArray(new String[namesList.size()]);
		} catch(SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmt, con);
		}
		
	}	


	
	public String[] getSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers) throws VpnDoesNotExistException {
		// With IP ranges enabled, VPN membership is read from the range mapping table instead of
		// the single-address one.
		if (supportIPRanges) {
			return internalGetSubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers, "lorsaza.mappings_tunneled_ip_ranges");
		}
		else {
			return internalGetSubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers, "lorsaza.mappings_tunneled_ip");
		}		
	}
	
	public String[] getCommunitySubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers) throws VpnDoesNotExistException {
			return internalGetSubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers, "lorsaza.mappings_community");
	}
	
	private String[] internalGetSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers, String tableName) throws VpnDoesNotExistException {	
		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		try {
			int max = (numOfSubscribers < maxSubscriberSearchSize ? numOfSubscribers : maxSubscriberSearchSize);
			con = conPool.get();
			// The VPN must exist; its nameIndex is what gets bound as vpn_index below.
			NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, vpnName, null , false);
			if (holder == null) {
				throw new VpnDoesNotExistException("VPN "+vpnName+" does not exist");
			}
			if (lastBulkEnd == null) {
				// DISTINCT keeps a subscriber to one row when several of its mappings in the table
				// point to the same VPN. tableName is built into the SQL text, and the callers
				// here pass only fixed table names.
				stmnt = con.getConnection().prepareStatement("SELECT FIRST "+max+" DISTINCT A.name " +
						"FROM lorsaza.subs A, "+tableName+" B " +
						"WHERE A.name_index=B.name_index AND B.vpn_index=(?) " +
						"ORDER BY A.name");
				stmnt.setInt(1, holder.nameIndex);
			}
			else {
				stmnt = con.getConnection().prepareStatement("SELECT FIRST "+max+" DISTINCT A.name " +						
						"FROM lorsaza.subs A, "+tableName+" B " +
						"WHERE A.name_index=B.name_index AND B.vpn_index=(?) AND A.name>(?)" +
						"ORDER BY A.name");
				stmnt.setInt(1, holder.nameIndex);
				stmnt.setString(2, lastBulkEnd);				
			}
			stmnt.setFetchSize(128);			
			rs = SmDbConnection.executeQuery(stmnt);
			LinkedList namesList = new LinkedList();
			while(rs.next()) {
				namesList.add(rs.getString(1));
			}
			con.commit();
			return (String[])(namesList.toArray(new String[namesList.size()]));
		} catch(SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmnt, con);
		}
	}
	

	
	
	public SubscriberData[] getSubscriberRange(String firstName, int numOfSubscribers) {
		return internalGetSubscriberRange(firstName, numOfSubscribers, false);
	}
	

	public SubscriberData[] getSubscribersInRange(String lastBulkEnd, int numOfSubscribers) {
		// Only a non-null bulk end is skipped; a null start lists from the first name in order
		// without dropping a row.
		return internalGetSubscriberRange(lastBulkEnd, numOfSubscribers, lastBulkEnd != null);
	}
	
	public String[] getSubscribers(String lastBulkEnd, String propName, String propValue, int numOfSubscribers) 
		throws SubscriberDoesNotExistException {
		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		try {
			Short propIndexInt = null, tunnableIndexInt = null, attIndexInt = null;
			int max = (numOfSubscribers < maxSubscriberSearchSize ? numOfSubscribers : maxSubscriberSearchSize);
			con = conPool.get();
			// A name is looked up as a tunable first, then a property, then an attribute, and the
			// first map holding it wins. A cached index of -1 counts as absent.
			if ((tunnableIndexInt = (Short)(tunableNamesCacheEntity.getMap().get(propName))) != null && tunnableIndexInt.shortValue()!=-1 ) {
				
				int tunnableIndex = tunnableIndexInt.shortValue();
				/** FIXME -- change this to support string type tunnable value */
				long propertyValue = Long.parseLong(propValue);
				stmnt = prepareSQLStmt(con, "tunables", "tunable_index", propertyValue, propName, tunnableIndex, max, lastBulkEnd);				
			}
			else if ((propIndexInt = (Short)(propertyNamesCacheEntity.getMap().get(propName)))!=null && propIndexInt.shortValue()!=-1 ) {
				
				int propIndex = propIndexInt.shortValue();
				/** FIXME -- change this to support string type property value */
				long propertyValue = Long.parseLong(propValue);
				stmnt = prepareSQLStmt(con, "properties", "property_index", propertyValue, propName, propIndex, max, lastBulkEnd);
			}
			else if (  (attIndexInt = (Short)(attributesNamesCacheEntity.getMap().get(propName)) ) !=null && attIndexInt.shortValue()!=-1  ) {
				int tunnableIndex = attIndexInt.shortValue();
				// Attribute values are passed on as strings, unlike tunables and properties.
				stmnt = prepareSQLStmt(con, "SUB_ATTRIBUTES", "ATTRIBUTE_INDEX", propValue, propName, tunnableIndex, max, lastBulkEnd);									
			}
			
			else{
				// An unknown name gives null rather than an empty array.
				logcat.info( propName + " Property doesnt exist in the database, hence returning a NULL array" );
				return null;
			}
						
			
			stmnt.setFetchSize(128);			
			rs = SmDbConnection.executeQuery(stmnt);
			ArrayList namesList = new ArrayList();
			while(rs.next()) {
				namesList.add(rs.getString(1));
			}
			
			if( logcat.isDebugEnabled() ) {
				logcat.debug("Output array for the query:"+lastBulkEnd + " Property: " + propName +
						" value:" + propValue ) ;
				logcat.debug( namesList );
				}
			
			// No matches also gives null, so callers cannot tell this case from an unknown name or
			// an SQL failure.
			if (namesList.size()==0) {
				return null;
			}			
			return (String[])(namesList.toArray(new String[namesList.size()]));			
		} catch(SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmnt, con);
		}			
	}	
	
	

}
