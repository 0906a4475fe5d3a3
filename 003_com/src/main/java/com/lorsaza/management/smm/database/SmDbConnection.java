/*
 * Keeps one JDBC connection and prepares on it a fixed set of parameterized statements over
 * subscriber, VPN, address-mapping, device, vlink and quota tables; each public method binds its
 * arguments into one reused statement and runs it through static helpers that log SQL warnings.
 * init must follow construction: prepareStatements fills the fields, lets registered
 * BaseDBConnection clients prepare theirs through this object and commits, then
 * preparePullIPv6Statement sizes the IPv6 lookup from configuration. Every call rebinds all its
 * parameters, batch methods queue rows until their execute method runs, and re-running a statement
 * closes the ResultSet it returned before.
 */
package com.lorsaza.management.smm.database;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Wraps a pooled database connection together with its prepared statements
 * and the client connections registered on it.
 */
public class SmDbConnection implements DbConnectionInterface {
 
	/**
	 * The single JDBC connection every statement is prepared on; close sets it to null, after
	 * which any method that touches it throws NullPointerException.
	 */
	private Connection con;
	/**
	 * IPv6 lookup statement, prepared apart from the others by preparePullIPv6Statement because
	 * its number of placeholders depends on the configured IPv6 prefix list.
	 */
	private PreparedStatement pullByIPV6AddressStatement;
	/**
	 * Pool category of this connection, REGULAR_POOL_TYPE unless setPoolType changes it; this
	 * class only stores and returns it and never branches on it.
	 */
	int poolType = SmDbConnection.REGULAR_POOL_TYPE;
	/**
	 * Client connection objects keyed by their DataRepositoryObserver, filled by
	 * addClientDbConnection; prepareStatements walks the values and asks each to prepare its
	 * statements on this object, so a client must be registered before that runs to be prepared by
	 * it.
	 */
	HashMap dbConnectionInterfaces;

    @Override
    public String toString() {
        return super.toString();
    }

	/** Logger for Database layer */
	private static Logger logcat = Logger.getLogger(SmDbConnection.class);
	/** Logger for execution plans */
	private static Logger sysplanLogcat = Logger.getLogger("com.lorsaza.management.smm.database.sysplan");
	
	/**
	 * Flag values for debugGenPlanOnOff; preparePullIPv6Statement passes ON, while
	 * prepareStatements passes the equivalent literals 1 and 0.
	 */
	private static final int OFF = 0;
	private static final int ON = 1;

	
	/** Constant for insert domain index operation*/
	public static final int INSERT_DOMAIN_INDEX_OPERATION = 0;
	/** Constant for insert tunable index operation */
	public static final int INSERT_TUNABLE_INDEX_OPERATION = 1;
	/** Constant for insert property index operation */
	public static final int INSERT_PROPERTY_INDEX_OPERATION = 2;
	/** Constant for insert SE index operation */
	public static final int INSERT_SE_INDEX_OPERATION = 3;
	/** Constant for insert device SCE index operation */
	public static final int INSERT_DEVICE_SCE_INDEX_OPERATION = 4;
	/** Constant for insert device index operation */
	public static final int INSERT_DEVICE_INDEX_OPERATION = 5;
	/** Constant for insert attribute index operation */
	public static final int INSERT_ATTRIBUTE_INDEX_OPERATION = 6;
	
	
	/**Regular connection pool type*/
	public static final int REGULAR_POOL_TYPE = 0;
	/**Time bound connection pool type */
	public static final int TIMELY_OP_POOL_TYPE = 1;

    /** Constant int value which value is 128. */
    private static final int INT_VALUE_128 = 128;

    /** Separator String. */
    private static final String SEPARATOR = ",";
    
    /** Statement prefix */
    private static final String PRESTATEMENT = "%,";
    /** Statement postfix */
    private static final String POSTSTATEMENT = ",%";	
	
	
	/**
	 * Constructor
	 * @param connection underlying {@link java.sql.Connection}
	 */
	SmDbConnection(Connection connection){
		super();
		// Only stores the connection; every statement field stays null until init runs, so no
		// query or update method may be called before it.
		this.con = connection;
		this.dbConnectionInterfaces = new HashMap();
	}
	
	/**
	 * Call this method after construction, to setup any connection specific info
	 * called once for each pooled connection.
	 */
	public void init() throws SQLException{
		/* Prepare all the backend statements once the connection object is created */
		this.prepareStatements();
		// Runs after prepareStatements, which has already committed, so a failure here rolls back
		// only this step and leaves the earlier statements prepared and assigned.
		this.preparePullIPv6Statement();
	}
	
	/**
	 * Close the underlying connection object, called to destroy the
	 * object. 
	 * 
	 * If in pool, called with the pool is destroyed.
	 * if dynamic called with the connection can't be reused
	 */
	public void close() throws SQLException{
		// con is nulled right after closing so later use fails at once with NullPointerException
		// instead of reaching a closed connection; the statement fields keep their references.
		con.close();
		con = null;
	}
	
	/**
	 * Exposes the raw connection, null once close has run; work done directly on it skips the
	 * warning reporting the helpers of this class perform.
	 */
	public final Connection getConnection(){
		return con;
	}
	
	/**
	 * Set by whoever owns the pool; nothing in this class reads the value except getPoolType.
	 */
	public final void setPoolType(int poolType){
		this.poolType = poolType;
	}
	
	public final int getPoolType(){
		return this.poolType;
	}

	/**
	 * Returns false and keeps the existing entry when the observer is already registered, so the
	 * first client stored for an observer wins; returns true when the pair is stored. The client
	 * is not prepared here, only when prepareStatements next runs.
	 */
	public boolean addClientDbConnection(DataRepositoryObserver dro, BaseDBConnection con) {
		if(this.dbConnectionInterfaces.containsKey(dro)){
			return false;
		} else {
			this.dbConnectionInterfaces.put(dro, con);
			return true;
		}
	}	
	
	/** 
	 * Prepare the IPv6 pull statement, called only once for each connection in the pool
	 */
	public void preparePullIPv6Statement() throws SQLException {
		// Set only after the commit succeeds; the finally block uses it to decide whether to log
		// and roll back, while any exception still propagates to the caller.
		boolean isCommitted = false;
		try{
			
			// With the sysplan logger at debug level, plan generation is switched on so that
			// prepareStatement can dump the execution plan of the statement it has just prepared.
			if(SmDbConnection.sysplanLogcat.isDebugEnabled()){
				this.debugGenPlanOnOff(SmDbConnection.ON);
			}		
			
			// The %s slot is later replaced by one placeholder per configured IPv6 prefix; rows
			// come back with the highest PREFIX first, so a caller that reads only the first row
			// gets the entry with the largest prefix value.
			String pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,B.STATE,A.LEASE,A.PREFIX,A.IPV6_PART1" +
            " FROM " +	"LORSAZA.SUBS" + " B," + 
            		"LORSAZA.MAPPINGS_IPV6" + " A WHERE A.IPV6_PART1 IN (%s)" +
                    " AND B.NAME_INDEX=A.NAME_INDEX ORDER BY A.PREFIX DESC";
			
			// Placeholder count is fixed here from the prefix list size: three configured prefixes
			// give IN (?,?,?), and pullFromIPv6s must then bind exactly three values; later
			// changes to the list do not resize this statement.
			pullIPv6SqlStr = String.format(pullIPv6SqlStr,
            			prepareInClause(SmmConfig.getIPv6PrefixList().size()));
			
			// Goes through this class's prepareStatement so the debug plan dump also covers this
			// statement.
			this.pullByIPV6AddressStatement = this.prepareStatement(pullIPv6SqlStr);
			// Commits the preparation work; warnings collected on the connection are reported only
			// once the commit has succeeded.
			con.commit();
			isCommitted = true;
			SmDbConnection.reportSQLWarning(con.getWarnings());						
		}finally{
			// Reached on any exception before the commit; if rollback itself throws, that
			// exception replaces the original one, as Java finally semantics dictate.
			if(!isCommitted){
				logcat.error("failed to prepare connection statements !!!!");
				con.rollback();	
			}
		}
		
	}

	/**
	 * Statement fields from here on are assigned in prepareStatements and reused by every call;
	 * two callers binding the same field before either executes would overwrite each other's
	 * parameters.
	 */
	private PreparedStatement insertDomainIndexStatement;
	 private PreparedStatement insertSEIndexStatement;
	 private PreparedStatement insertTunableIndexStatement;
	 private PreparedStatement insertPropertyIndexStatement;
	 private PreparedStatement deleteSEIndexStatement; 
	 private PreparedStatement updateSENameStatement;
	 private PreparedStatement insertAttributeIndexStatement;
	 private PreparedStatement insertSubscriberWithoutStateStatement;
	 private PreparedStatement getSubscriberWithoutStateStatement;
	 /**
	  * Looks a subscriber up by stored hash and full name together, so two names sharing a hash
	  * still resolve to the right row.
	  */
	 private PreparedStatement getSubscriberByHashCode;
	 private PreparedStatement getSubscriberStateStatement;
	 /**
	  * Guarded update that will not overwrite state carrying a newer timestamp;
	  * updateSubscriberStateAndTimeStamp decides the guard value, including the forced case.
	  */
	 private PreparedStatement updateSubscriberStateStatement;
	 private PreparedStatement deleteSubscriberStatement;
	 private PreparedStatement updateSubscriberDomainStatement;
	 private PreparedStatement updateLastUpdateTimestampStatement;
	 private PreparedStatement getLastUpdateStatement;
	 private PreparedStatement getNumberOfSubsStatement;
	 private PreparedStatement insertVpnsStatement;
	 private PreparedStatement deleteVpnStatement;
	 private PreparedStatement getNumberOfVpnsStatement;
	 private PreparedStatement getNumberOfVpnsInDomainStatement;
	 private PreparedStatement getVpnByHashCodeAndName;
	 private PreparedStatement getNumberOfMplsVpnsInDomainStatement;
	 private PreparedStatement getNumberOfMplsVpnsStatement;
	 /**
	  * Reads one row with FIRST 1 and no ORDER BY, so which free index comes back is left to the
	  * database.
	  */
	 private PreparedStatement getFreeNameIndexStatement;
	 private PreparedStatement deleteFreeNameIndexStatement;
	 private PreparedStatement pushFreeNameIndexStatement;
	 private PreparedStatement getNumberOfFreeNameIndicesStatement;
	 private PreparedStatement getFreeVpnIndexStatement;
	 private PreparedStatement deleteFreeVpnIndexStatement;
	 private PreparedStatement pushFreeVpnIndexStatement;
	 private PreparedStatement getNumberOfFreeVpnIndicesStatement;
	 private PreparedStatement getSEListStatement;
	 private PreparedStatement insertSEStatement;
	 private PreparedStatement getLastRequestedSeTimestampStatement;
	 private PreparedStatement updateLastRequestedSeTimestampStatement;
	 private PreparedStatement deleteSEListStatement;
	 private PreparedStatement deleteSEStatement;
	 /**
	  * Deletes an SE list row only if its last_requested time is NULL or not newer than the bound
	  * one.
	  */
	 private PreparedStatement conditionalDeleteSEStatement;
	 private PreparedStatement deleteSubscribersBySEIndexStatement;
	 private PreparedStatement getAllTunablesStatement;
	 private PreparedStatement insertTunableStatement;
	 private PreparedStatement updateTunableStatement;
	 private PreparedStatement deleteAllTunablesStatement;
	 private PreparedStatement getTunableStatement;
	 private PreparedStatement getAllPropertiesStatement;
	 private PreparedStatement insertPropertyStatement;
	 private PreparedStatement updatePropertyStatement;
	 private PreparedStatement deleteAllPropertiesStatement;
	 private PreparedStatement deleteGiaddrPropertiesForDeviceStatement;
	 private PreparedStatement getPropertyStatement;
	 private PreparedStatement getAllAttributesStatement;
	 private PreparedStatement insertAttributeStatement;
	 private PreparedStatement updateAttributeStatement;
	 private PreparedStatement deleteAllAttributesStatement;
	 private PreparedStatement getAttributeStatement;
	 private PreparedStatement getAttributeValueStatement;
	 /**
	  * Finds the distinct names of subscribers holding a given attribute index with a given value.
	  */
	 private PreparedStatement getSubsWithAttribute;
	 private PreparedStatement getBgpLabelsByNameStatement;
	 private PreparedStatement getBgpLabelByRowIdStatement;
	 private PreparedStatement getBgpLabelByBgpRangeAndRdStatement;
	 private PreparedStatement getVpnByPEAndLabelStatement;
	 private PreparedStatement getVpnByBgpRangeStatement;
	 private PreparedStatement insertBgpLabelStatement;
	 /**
	  * Deletes one MPLS VPN mapping row by the rowid that getBgpLabelsByName returns.
	  */
	 private PreparedStatement deleteByRowStatement;
	 private PreparedStatement deleteByNameStatement;
	 private PreparedStatement getNameAndDomainByBgpLabelStatement;
	 private PreparedStatement getVpnNameAndDomainByIndex;
	 private PreparedStatement getAllTunnelIDsStatement;
	 private PreparedStatement deleteCollidingTunnelIDsStatement;
	 private PreparedStatement insertTunnelIDStatement;
	 private PreparedStatement deleteAllTunnelIDsStatement;
	 private PreparedStatement deleteTunnelIDStatement;
	 private PreparedStatement getAllTunnelIDsForDeleteStatement;
	 private PreparedStatement deleteTunnelIDByRowStatement;
	 private PreparedStatement getNameAndDomainByTunnelIDStatement;
	 private PreparedStatement getTunnelIDsCongestionsStatement;
	 private PreparedStatement getAllIPAddressesStatement;
	 private PreparedStatement deleteCollidingIPAddressesStatement;
	
	/**
	 * Prepares every statement field in one pass, with index hints active only around the IP-range
	 * congestion group, then lets registered clients prepare theirs and commits. On failure it
	 * rolls back, but statements prepared before the failure stay assigned to their fields.
	 */
	public void prepareStatements() throws SQLException {
		boolean isCommitted = false;		
		try {
		
	
                        
			// Plan generation is switched on only while preparing, so each prepareStatement call
			// can dump its plan; it is switched off again before the commit.
			if ( sysplanLogcat.isDebugEnabled() ) {
				debugGenPlanOnOff(1);
			}
                        
			String tableName="LORSAZA.DOMAIN_INDICES";
 		                       
			
                         
			// Every index-insert statement lists the name column before the index column, matching
			// the setString(1) and setShort(2) order of the private insertIndex.
			insertDomainIndexStatement = prepareStatement(
					"INSERT INTO "+tableName+
					" (domain_name, domain_index) VALUES (?,?)");
			 
			String se_distributorTable="LORSAZA.SE_INDICES";					
                        // Tunable and property names receive indices through the same
                        // name-then-index insert shape, reached through insertIndex ops 1 and 2.
                        insertTunableIndexStatement = prepareStatement("INSERT INTO LORSAZA.TUNABLE_INDICES (tunable_name, tunable_index) VALUES (?,?)");
	 		insertPropertyIndexStatement = prepareStatement("INSERT INTO LORSAZA.PROPERTY_INDICES (property_name, property_index) VALUES (?,?)");
			
			// SE names get their index here; insertIndex op 3 selects this statement.
			insertSEIndexStatement = prepareStatement( 
					"INSERT INTO "+se_distributorTable+
					" (se_name,se_index) VALUES (?,?)");
			
                        
                        // Deletes only when name and index match together; an SE renamed through
                        // updateSENameStatement must be deleted with its new name.
                        deleteSEIndexStatement = prepareStatement("DELETE FROM "+se_distributorTable+
                                        " WHERE se_name = (?) AND se_index = (?)");
                        
                        // Renames an SE by its index, leaving the index itself unchanged.
                        updateSENameStatement = prepareStatement(
                                        "UPDATE lorsaza.se_indices SET se_name = (?) WHERE se_index = (?)");

                        // Attribute names get indices the same way; insertIndex op 6 selects this
                        // statement.
                        insertAttributeIndexStatement = prepareStatement(
                                                "INSERT INTO LORSAZA.SUB_ATTRIBUTES_INDICES (attribute_name, attribute_index) VALUES (?,?)");
			
			
			//** subscriber related statements
			
			String subsTable = "lorsaza.subs";
			
			// state and state_timestamp are not in the column list, so a new subscriber starts
			// with whatever the table gives them; updateSubscriberStateStatement fills them later.
			insertSubscriberWithoutStateStatement = prepareStatement( 
					"INSERT INTO "+subsTable+
					" (name_index,name,domain_index,name_hash_code,last_update)"+
					"VALUES (?,?,?,?,?)");			
			
			// Returns name and domain for an index; getSubscriberNameByIndex binds the index
			// through executeIndexQuery.
			getSubscriberWithoutStateStatement = prepareStatement(
					"SELECT name,domain_index FROM "+subsTable+
					" WHERE name_index=(?)");
			
			getSubscriberByHashCode = prepareStatement(
					"SELECT name_index,domain_index FROM "+subsTable+
					" WHERE name_hash_code=(?) AND name=(?)");
			
			// State bytes and their timestamp, read back by getSubscriberStateAndTimestamp.
			getSubscriberStateStatement = prepareStatement(
					"SELECT state,state_timestamp FROM "+subsTable+
					" WHERE name_index=(?)");
			
			// only a newer or equal timestamp may overwrite the stored state
			updateSubscriberStateStatement = prepareStatement(
					"UPDATE "+subsTable+
					" SET state=?,state_timestamp=? WHERE name_index=(?)"+
					" AND ( state_timestamp IS NULL OR state_timestamp<=(?) )");
			
			// Removes only the subs row; tunables, properties, attributes, SE lists and address
			// mappings of the same name_index each have their own delete statements.
			deleteSubscriberStatement = prepareStatement(
					"DELETE FROM "+subsTable+" WHERE name_index=(?)");
			
			// domain_index may be set to NULL here, which updateSubscriberDomain does for a
			// negative index.
			updateSubscriberDomainStatement = prepareStatement(
					"UPDATE "+subsTable+
					" SET domain_index=? WHERE name_index=(?)");
			
			// last_update is written on insert and refreshed here; getLastUpdateStatement reads it
			// back.
			updateLastUpdateTimestampStatement = prepareStatement(
					"UPDATE "+subsTable+
					" SET last_update=? WHERE name_index=(?)");
			
			getLastUpdateStatement = prepareStatement(
					"SELECT last_update FROM "+subsTable+
					" WHERE name_index=(?)");
			
			// Counts all subscribers; the caller reads the single count row.
			getNumberOfSubsStatement = prepareStatement(
					"SELECT count(*) FROM "+subsTable);
			
			// **
			
			//** vpn related statements
			
			String vpnsTable = "lorsaza.vpns";
			
			// domain_index is left NULL by insertVpn when a negative domain is passed.
			insertVpnsStatement = prepareStatement(
					"INSERT INTO "+vpnsTable+
					" (name_index,name,domain_index,name_hash_code)VALUES (?,?,?,?)");			
						
			// Deletes the vpns row only; the VPN's tunneled addresses, ranges and communities are
			// removed by the per-VPN statements prepared further down.
			deleteVpnStatement = prepareStatement(
					"DELETE FROM "+vpnsTable+" WHERE name_index=(?)");
											
			
			getNumberOfVpnsStatement = prepareStatement(
					"SELECT count(*) FROM "+vpnsTable);
			
			getNumberOfVpnsInDomainStatement = prepareStatement(
					"SELECT count(*) FROM "+vpnsTable+" WHERE domain_index=(?)");
			
			// Same hash-then-name lookup as for subscribers, on the vpns table.
			getVpnByHashCodeAndName = prepareStatement(
					"SELECT name_index,domain_index FROM "+vpnsTable+
					" WHERE name_hash_code=(?) AND name=(?)");
			
			
			// mpls vpns
			
			String vpnTable = "lorsaza.vpns";
			// Join table for the MPLS VPN counts; a VPN counts once per mapping row, so one
			// holding two label rows adds 2 to both counts below.
			String mappingsTable = "lorsaza.vpn_mappings_mpls_vpn";
			
			// Per-domain variant: joins vpns to their MPLS mapping rows and filters on the VPN's
			// domain_index.
			getNumberOfMplsVpnsInDomainStatement = prepareStatement(
					"SELECT count(*) FROM "+vpnTable+" A,"+mappingsTable+" B WHERE "+
					"A.domain_index=(?) AND A.name_index=B.name_index");
			
			getNumberOfMplsVpnsStatement = prepareStatement(
					"SELECT count(*) FROM "+vpnTable+" A, "+mappingsTable+
					" B WHERE A.name_index=B.name_index");
					
			// **
			
			//** 'free_name_indices' table related statements
			
			String freeNameIndicesTable = "lorsaza.free_name_indices";
			
			// Free name indices are recycled: getNextFreeNameIndex reads one, deleteFreeNameIndex
			// claims it, and pushFreeNameIndex returns an index to the pool.
			getFreeNameIndexStatement = prepareStatement(
					"SELECT FIRST 1 name_index FROM "+freeNameIndicesTable);
			
			deleteFreeNameIndexStatement = prepareStatement(
					"DELETE FROM "+freeNameIndicesTable+
					" WHERE name_index=(?)");
			
			pushFreeNameIndexStatement = prepareStatement(
					"INSERT INTO "+freeNameIndicesTable+
					" (name_index) VALUES (?)");
			
			getNumberOfFreeNameIndicesStatement = prepareStatement(
					"SELECT count(*) FROM "+freeNameIndicesTable);
			
			// **
			
			//** 'free_vpn_indices' table related statements
			
			String freeVpnIndicesTable = "lorsaza.free_vpn_indices";
			
			// Same recycling scheme as for name indices, held in a separate table for VPN indices.
			getFreeVpnIndexStatement = prepareStatement(
					"SELECT FIRST 1 name_index FROM "+freeVpnIndicesTable);
			
			deleteFreeVpnIndexStatement = prepareStatement(
					"DELETE FROM "+freeVpnIndicesTable+
					" WHERE name_index=(?)");
			
			pushFreeVpnIndexStatement = prepareStatement(
					"INSERT INTO "+freeVpnIndicesTable+
					" (name_index) VALUES (?)");
			
			getNumberOfFreeVpnIndicesStatement = prepareStatement(
					"SELECT count(*) FROM "+freeVpnIndicesTable);
			
			// **
			
			//** 'se_lists' table related statements
			
			String seListsTable = "LORSAZA.SE_LISTS";
			
			// SE indices linked to one name_index; getSEList binds the index through
			// executeIndexQuery.
			getSEListStatement = prepareStatement(
					"SELECT se_index FROM "+seListsTable+
					" WHERE name_index=(?)");
			
			// last_requested is stored with each link and later compared by the conditional
			// delete.
			insertSEStatement = prepareStatement(
					"INSERT INTO "+seListsTable+
					" (name_index,se_index,last_requested) VALUES (?,?,?)");
			
			// Refreshes last_requested for one name and SE pair, which then protects that link
			// from conditional deletes carrying an older time.
			updateLastRequestedSeTimestampStatement = prepareStatement(
					"UPDATE "+seListsTable+
					" SET last_requested=(?)"+
					" WHERE name_index=(?) AND se_index=(?)");
			
			getLastRequestedSeTimestampStatement = prepareStatement(
					"SELECT last_requested from "+seListsTable+
					" WHERE name_index=(?) AND se_index=(?)");
			
			// Removes every SE link of one name_index.
			deleteSEListStatement = prepareStatement(
					"DELETE FROM "+seListsTable+
					" WHERE name_index=(?)");
			
			deleteSEStatement = prepareStatement(
					"DELETE FROM "+seListsTable+
					" WHERE name_index=(?) AND se_index=(?)");
			
			// Deletes the link only when last_requested is NULL or not after the bound time; a
			// link stamped 10:05 survives a delete issued with 10:00, which then reports 0 rows.
			conditionalDeleteSEStatement = prepareStatement(
					"DELETE FROM "+seListsTable+
					" WHERE name_index=(?) AND se_index=(?)"+
					" AND ( last_requested IS NULL OR last_requested<=(?) )");
			
			// Removes one SE index from every name's list at once.
			deleteSubscribersBySEIndexStatement = prepareStatement(
					"DELETE FROM "+seListsTable+
					" WHERE se_index=(?)");
			
			// **
			
			//** 'tunables' table related statements
			
			String tunablesTable = "LORSAZA.TUNABLES";
			
			// Tunable index and value pairs for one name_index; tunables, properties and
			// attributes below share the same get-all, insert, update, delete-all and get-one
			// shape.
			getAllTunablesStatement = prepareStatement(
					"SELECT tunable_index,val FROM "+tunablesTable+
					" WHERE name_index=(?)");
			
			insertTunableStatement = prepareStatement(
					"INSERT INTO "+tunablesTable+
					" (name_index,tunable_index,val) VALUES (?,?,?)");
			
			// Value comes first in the update, so fillUpdateTunableStatement binds value at 1,
			// name at 2 and tunable index at 3, unlike the insert order.
			updateTunableStatement = prepareStatement(
					"UPDATE "+tunablesTable+
					" SET val=? WHERE name_index=(?) AND tunable_index=(?)");
			
			deleteAllTunablesStatement = prepareStatement(
					"DELETE FROM "+tunablesTable+
					" WHERE name_index=(?)");
			
			getTunableStatement = prepareStatement(
					"SELECT val FROM "+tunablesTable+
					" WHERE name_index=(?) AND tunable_index=(?)");
			
			// **
			
			//** 'properties' table related statements
			
			String propertiesTable = "LORSAZA.PROPERTIES";
			
			getAllPropertiesStatement = prepareStatement(
					"SELECT property_index,val FROM "+propertiesTable+
					" WHERE name_index=(?)");
			
			insertPropertyStatement = prepareStatement(
					"INSERT INTO "+propertiesTable+
					" (name_index,property_index,val) VALUES (?,?,?)");
			
			updatePropertyStatement = prepareStatement(
					"UPDATE "+propertiesTable+
					" SET val=? WHERE name_index=(?) AND property_index=(?)");
			
			deleteAllPropertiesStatement = prepareStatement(
					"DELETE FROM "+propertiesTable+
					" WHERE name_index=(?)");
			
			// Deletes matching property rows across all subscribers by value and property index,
			// not by name_index.
			deleteGiaddrPropertiesForDeviceStatement = prepareStatement(
					"DELETE FROM "+propertiesTable+
					" WHERE VAL=(?) AND property_index=(?)");
			
			getPropertyStatement = prepareStatement(
					"SELECT val FROM "+propertiesTable+
					" WHERE name_index=(?) AND property_index=(?)");
			
			// **
			
			//** 'sub_attributes' table related statements
			
			String attributesTable = "LORSAZA.SUB_ATTRIBUTES";
			
			getAllAttributesStatement = prepareStatement(
					"SELECT attribute_index,val FROM "+attributesTable+
					" WHERE name_index=(?)");
			
			insertAttributeStatement = prepareStatement(
					"INSERT INTO "+attributesTable+
					" (name_index,attribute_index,val) VALUES (?,?,?)");
			
			updateAttributeStatement = prepareStatement(
					"UPDATE "+attributesTable+
					" SET val=? WHERE name_index=(?) AND attribute_index=(?)");
			
			deleteAllAttributesStatement = prepareStatement(
					"DELETE FROM "+attributesTable+
					" WHERE name_index=(?)");
			
			getAttributeStatement = prepareStatement(
					"SELECT val FROM "+attributesTable+
					" WHERE name_index=(?) AND attribute_index=(?)");
			
			// Same query shape as getAttributeStatement on the same table, kept as its own
			// statement so getAttributeValue and getAttribute do not close each other's result
			// sets.
			getAttributeValueStatement= prepareStatement(
			"SELECT val FROM lorsaza.SUB_ATTRIBUTES A WHERE a.name_index=? AND a.attribute_index=?"); 
			
			// Joins subs to attributes and returns each matching subscriber name once, even when
			// it holds the attribute in several rows.
			getSubsWithAttribute = prepareStatement(
					" SELECT distinct subs.name from lorsaza.subs subs, lorsaza.SUB_ATTRIBUTES "+
					" SUB_ATTRIBUTES where "+
					" SUB_ATTRIBUTES.ATTRIBUTE_INDEX=? and SUB_ATTRIBUTES.val=? and SUB_ATTRIBUTES.name_index = subs.name_index");
			// **
			
			//** 'vpn_mappings_mpls_vpn' table related statements
			
			String mplsVpnMappingsTable = "lorsaza.vpn_mappings_mpls_vpn";
			
			// Returns rowid for later delete-by-row, with labels ordered from highest to lowest.
			getBgpLabelsByNameStatement = prepareStatement(
					"SELECT rowid,pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd FROM "+mplsVpnMappingsTable+
					" WHERE name_index=(?) ORDER BY label DESC");
			
			getBgpLabelByRowIdStatement = prepareStatement(
					"SELECT pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd FROM "+mplsVpnMappingsTable+
					" WHERE rowid=(?)");
			
			// Looks a mapping up by its BGP range bounds and RD; rows stored without a label hold
			// zeros in these columns, as fillInsertBgpLabelStatement writes them.
			getBgpLabelByBgpRangeAndRdStatement = prepareStatement(
					"SELECT pe_ip,vpn_id,label,name_index FROM "+mplsVpnMappingsTable+
					" WHERE low_bgp_ip=(?) AND high_bgp_ip=(?) AND rd=(?)");
			
			getVpnByPEAndLabelStatement = prepareStatement( 
					"SELECT rowid,name_index FROM "+mplsVpnMappingsTable+
					" WHERE pe_ip=(?) AND label=(?)");
			
			getVpnByBgpRangeStatement = prepareStatement( 
					"SELECT rowid,name_index,label FROM "+mplsVpnMappingsTable+
					" WHERE pe_ip=(?) AND vpn_id=(?) AND low_bgp_ip=(?) AND high_bgp_ip=(?)");
			
			// Column order matches fillInsertBgpLabelStatement: PE, VPN id, label, low and high
			// BGP address, RD, then name_index.
			insertBgpLabelStatement = prepareStatement(
					"INSERT INTO "+mplsVpnMappingsTable+
					" (pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd,name_index) VALUES(?,?,?,?,?,?,?)");
			
			deleteByRowStatement = prepareStatement(
					"DELETE FROM "+mplsVpnMappingsTable+
					" WHERE rowid = (?)");
			
			deleteByNameStatement = prepareStatement(
					"DELETE FROM "+mplsVpnMappingsTable+
					" WHERE name_index=(?)");
			
			// Joins mappings to vpns by PE and VPN id, returning each VPN's identity with its
			// label.
			getNameAndDomainByBgpLabelStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index,A.label FROM "+mplsVpnMappingsTable+
					" A, lorsaza.vpns B WHERE A.pe_ip=(?) AND A.vpn_id=(?) AND B.name_index=A.name_index");
			
			getVpnNameAndDomainByIndex = prepareStatement(
			"SELECT name,domain_index FROM "+vpnsTable+" WHERE name_index=(?)");
			
			// **
			
			// ** 'vpn_mappings_vlan' table related statements 
			
			String vplsVpnMappingsTable = "lorsaza.vpn_mappings_vlan";
			
			// Tunnel IDs of one name_index; the ForDelete variant below adds rowid so rows can be
			// removed through deleteTunnelIDByRow.
			getAllTunnelIDsStatement = prepareStatement(
					"SELECT tunnelid FROM "+vplsVpnMappingsTable+
					" WHERE name_index=(?)");
			
			getAllTunnelIDsForDeleteStatement = prepareStatement(
					"SELECT rowid,tunnelid FROM "+vplsVpnMappingsTable+
					" WHERE name_index=(?)");			
			
			// Deletes every row holding the tunnel ID, whatever name_index owns it.
			deleteCollidingTunnelIDsStatement = prepareStatement(
					"DELETE FROM "+vplsVpnMappingsTable+
					" WHERE tunnelid=(?)");
			
			insertTunnelIDStatement = prepareStatement(
					"INSERT INTO "+vplsVpnMappingsTable+
					" (tunnelid,name_index) VALUES(?,?)");
			
			deleteAllTunnelIDsStatement = prepareStatement(
					"DELETE FROM "+vplsVpnMappingsTable+
					" WHERE name_index=(?)");
			
			// One SQL text shared by the two statements below.
			String nameAndDomainByTunnelIDSql =
					"SELECT B.name_index,B.name,B.domain_index FROM "+vplsVpnMappingsTable+
					" A, lorsaza.vpns B WHERE A.tunnelid=(?) AND B.name_index=A.name_index";
			getNameAndDomainByTunnelIDStatement = prepareStatement(nameAndDomainByTunnelIDSql);
			
			// Separate statement object with the same SQL, so a ResultSet from pullFromTunnelIDs
			// stays open while getNameAndDomainByTunnelID runs, and the other way round.
			pullByTunnelIDStatement = prepareStatement(nameAndDomainByTunnelIDSql);
			
			deleteTunnelIDStatement = prepareStatement(
					"DELETE FROM "+vplsVpnMappingsTable+
					" WHERE tunnelid = ? AND name_index = ?");
			
			deleteTunnelIDByRowStatement= prepareStatement(
					"DELETE FROM "+vplsVpnMappingsTable+
					" T1 WHERE (T1.rowid = ?)");
						
			// Returns rowid, tunnel ID and owner of each row holding one tunnel ID.
			getTunnelIDsCongestionsStatement = prepareStatement(
					"SELECT B.rowid,B.tunnelid,B.name_index FROM "+vplsVpnMappingsTable+
					" B WHERE B.tunnelid=?");			
						
			// **
			
			// ** 'mappings_ip' table related statements
			
			String mappingsIPTable = "lorsaza.mappings_ip";
			
			getAllIPAddressesStatement = prepareStatement(
					"SELECT ip,lease FROM "+mappingsIPTable+
					" WHERE name_index=(?)");
			
			// rowid lets each address be removed through deleteIPAddressByRowStatement.
			getAllIPAddressesForDeleteStatement = prepareStatement(
					"SELECT rowid,ip FROM "+mappingsIPTable+
					" WHERE name_index=(?)");			
			
			// Deletes every mapping of the address regardless of owner.
			deleteCollidingIPAddressesStatement = prepareStatement(
					"DELETE FROM "+mappingsIPTable+
					" WHERE ip=(?)");
			
			insertIPAddressStatement = prepareStatement(
					"INSERT INTO "+mappingsIPTable+
					" (ip,lease,name_index) VALUES(?,?,?)");
			
			// Matches by address alone, so the lease of every row holding that address changes.
			updateIPAddressLeaseStatement = prepareStatement(
					"UPDATE "+mappingsIPTable+
					" SET lease=? WHERE ip=(?)");
			
			deleteAllIPAddressesStatement = prepareStatement(
					"DELETE FROM "+mappingsIPTable+
					" WHERE name_index=(?)");
			
			getNameAndDomainByIPAddressStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index FROM "+mappingsIPTable+
					" A, lorsaza.subs B WHERE A.ip=(?) AND B.name_index=A.name_index");
			
			// Pull lookup returning the subscriber's identity together with its state and the
			// lease of the matched address.
			pullByIPAddressStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index,B.state,A.lease FROM " +
					subsTable+ " B, " + mappingsIPTable + " A"+
					" WHERE A.ip=(?) AND B.name_index=A.name_index");
			
			deleteIPAddressStatement = prepareStatement(
					"DELETE FROM "+mappingsIPTable+
					" WHERE ip = ? AND name_index = ?");
			
			// Removes the row only when its lease is earlier than the bound time; a NULL lease,
			// which the insert stores for negative leases, never satisfies lease < ?, so such rows
			// are kept.
			deleteIPAddressIfExpiredStatement = prepareStatement(
			"DELETE FROM "+mappingsIPTable+" WHERE ip = ? AND name_index = ? AND lease < ?");
			
			deleteIPAddressByRowStatement = prepareStatement(
			"DELETE FROM "+mappingsIPTable+" T1 WHERE (T1.rowid = ?)");
			
			// All rows holding one address, with rowid and owner, for collision handling.
			getIPAddressesCongestionsStatement = prepareStatement(
					"SELECT B.rowid,B.ip,B.name_index FROM "+mappingsIPTable+
					" B WHERE B.ip=?");	
			
			// **
			
			// ** 'mappings_ipv6' table related statements 
			
			String mappingsIPV6Table = "lorsaza.mappings_ipv6";	
			
			// IPv6 mappings are keyed by ipv6_part1 plus prefix; statements below that look up,
			// change or remove one address match both columns.
			getAllIPV6AddressesStatement = prepareStatement(
					"SELECT ipv6_part1,prefix,lease FROM "+mappingsIPV6Table+
					" WHERE name_index=(?)");
			
			deleteCollidingIPV6AddressesStatement = prepareStatement(
					"DELETE FROM "+mappingsIPV6Table+
					" WHERE ipv6_part1=(?) and prefix=(?)");
			
			deleteAllIPV6AddressesStatement = prepareStatement(
					"DELETE FROM "+mappingsIPV6Table+
					" WHERE name_index=(?)");
			
			insertIPV6AddressStatement = prepareStatement(
					"INSERT INTO "+mappingsIPV6Table+
					" (ipv6_part1,prefix,lease,name_index) VALUES(?,?,?,?)");
			
			updateIPV6AddressLeaseStatement = prepareStatement(
					"UPDATE "+mappingsIPV6Table+
					" SET lease=? WHERE ipv6_part1=(?) and prefix=(?)");
			
			getAllIPV6AddressesForDeleteStatement = prepareStatement( 	
					"SELECT rowid,ipv6_part1,prefix FROM "+mappingsIPV6Table+
					" WHERE name_index=(?)");			
						
			deleteIPV6AddressStatement = prepareStatement(
					"DELETE FROM "+mappingsIPV6Table+
					" WHERE ipv6_part1 = ? AND prefix = ? AND name_index = ?");			
			deleteIPV6AddressByRowStatement = prepareStatement(
			"DELETE FROM "+mappingsIPV6Table+" T1 WHERE (T1.rowid = ?)");
			
			getNameAndDomainByIPV6AddressStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index,A.lease FROM "+mappingsIPV6Table+
					" A, lorsaza.subs B WHERE A.ipv6_part1=(?) AND A.prefix=(?) AND B.name_index=A.name_index");
			// Binding order is address, name_index, lease threshold, prefix, which
			// fillDeleteIPV6AddressIfExpiredStatement follows.
			deleteIPV6AddressIfExpiredStatement = prepareStatement(
			"DELETE FROM "+mappingsIPV6Table+" WHERE ipv6_part1 = ? AND name_index = ? AND lease < ? AND prefix = ?");			
			
			getIPV6AddressesCongestionsStatement = prepareStatement(
					"SELECT B.rowid,B.ipv6_part1,B.prefix,B.name_index FROM "+mappingsIPV6Table+
					" B WHERE B.ipv6_part1=? and B.prefix=?");
			
			// ** 'mappings_ip_ranges' table related statements
			
			String mappingsIPRangesTable = "lorsaza.mappings_ip_ranges";
			
			// Range rows hold low_ip and high_ip bounds and a lease per name_index.
			getAllIPRangesStatement = prepareStatement(
					"SELECT low_ip,high_ip,lease FROM "+mappingsIPRangesTable+
					" WHERE name_index=(?)");
			
			getAllIPRangesForDeleteStatement = prepareStatement(
					"SELECT rowid,low_ip,high_ip FROM "+mappingsIPRangesTable+
					" WHERE name_index=(?)");			
			
			insertIPRangeStatement = prepareStatement(
					"INSERT INTO "+mappingsIPRangesTable+
					" (low_ip,high_ip,lease,name_index) VALUES(?,?,?,?)");
			
			// Lease update matches the exact bounds, so only a range stored with precisely these
			// bounds changes.
			updateIPRangeLeaseStatement = prepareStatement(
					"UPDATE "+mappingsIPRangesTable+
					" SET lease=? WHERE low_ip=(?) AND high_ip=(?)");
			
			// index hints for the range congestion statements below, cleared again afterwards
			String[] tables = {"LORSAZA.I_MAPPINGS_IP_RANGES_H","LORSAZA.I_MAPPINGS_IP_RANGES_L"};
			// Both hints use correlation name A, the alias every statement prepared before
			// clearUseIndexes gives the ranges table.
			String[] aliases = {"A","A"};
			// 1 switches each listed index on for the statements prepared while the hints are
			// active.
			int[] hints = {1,1};
			
			// Hints apply to every statement prepared from here until clearUseIndexes, so a
			// statement added in between is planned with them too.
			useIndexes(tables,aliases,hints);
			
			// Largest range start at or below a value: with ranges starting at 10 and 30, binding
			// 25 returns 10. When no start qualifies, the single row holds NULL.
			getIPRangeCongestionsMaxStatement = prepareStatement(
					"select max(A.low_ip) from "+mappingsIPRangesTable+" A where A.low_ip <= (?)");
			
			// Smallest range start at or above a value: with ranges starting at 10 and 30, binding
			// 25 returns 30.
			getIPRangeCongestionsMinStatement = prepareStatement(
					"select min(A.low_ip) from "+mappingsIPRangesTable+" A where A.low_ip >= (?)");
			
			// Probe for any collision: one row whose start equals the nearest start below and
			// whose end reaches the bound end, or whose start equals the nearest start above and
			// whose end stays within it; getIPRangeCongestions supplies the bindings.
			getIPRangeFirstCongestionStatement = prepareStatement(
					"SELECT FIRST 1 A.rowid,A.low_ip,A.high_ip,A.name_index FROM "+mappingsIPRangesTable+" A"+
					" WHERE (A.low_ip = (?) AND A.high_ip >= (?)) OR (A.low_ip = (?) AND A.high_ip <= (?))");			
			
			// Rows whose start and end both fall in bound windows; getIPRangeCongestions binds
			// low_ip into [to - 2*maxRangeSize, to] and high_ip into [from, from +
			// 2*maxRangeSize].
			getIPRangeAllCongestionsStatement = prepareStatement(
					"SELECT A.rowid,A.low_ip,A.high_ip,A.name_index FROM "+mappingsIPRangesTable+" A"+
					" WHERE (A.low_ip <= ? AND A.low_ip >= ?) AND(A.high_ip >= ? AND A.high_ip <= ?)");
			
			getNameAndDomainByIPRangeStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index FROM "+mappingsIPRangesTable+
					" A, lorsaza.subs B WHERE (A.low_ip = ?) AND (A.high_ip = ?) AND A.name_index = B.name_index");
			
			// Finds the range holding an address: low_ip must equal the nearest start at or below
			// it and high_ip must reach it. With ranges 10..20 and 30..40, address 15 matches
			// 10..20, while 25 finds start 10 but 20 < 25, so no row.
			pullByIPFromRangesStatement =  prepareStatement(
					"SELECT FIRST 1 A.low_ip,A.high_ip,B.name_index,B.name,B.domain_index,B.state,A.lease FROM "+
					mappingsIPRangesTable + " A, " + subsTable + " B WHERE A.low_ip = (?) " +
					"AND A.high_ip>= (?) AND A.name_index = B.name_index" );
			
			// Overlap delete: parameter 1 is the new upper bound and 2 the new lower bound, so
			// clearing for 15..35 removes both 10..20 and 30..40.
			deleteIPRangeCongestionsStatement = prepareStatement(
					"DELETE FROM "+mappingsIPRangesTable+
					" A WHERE (A.low_ip <= ?) AND (A.high_ip >= ?)");
			
			// Ends the hint scope; statements prepared below use the default plan choice.
			clearUseIndexes();
			
			deleteIPRangeStatement = prepareStatement(
					"DELETE FROM "+mappingsIPRangesTable+
					" WHERE low_ip = ? AND high_ip = ? and name_index = ?");
			
			// Deletes the exact range of one owner only if its lease is earlier than the bound
			// time; NULL leases never match.
			deleteIPRangeIfExpiredStatement = prepareStatement(
					"DELETE FROM "+mappingsIPRangesTable+
					" WHERE low_ip = ? AND high_ip = ? and name_index = ? AND lease < ?");
			
			deleteIPRangeByRowIDStatement = prepareStatement(
					"DELETE FROM "+mappingsIPRangesTable+
					" T1 WHERE (T1.rowid = ?)");
			
			deleteAllIPRangesStatement = prepareStatement(
					"DELETE FROM LORSAZA.mappings_ip_ranges"+
					" WHERE name_index=(?)");			
						
			//** 'mapping_tunneled_ip' table related statements
			
			String mappingstunneledIPTable = "lorsaza.mappings_tunneled_ip";
			
			// Tunneled addresses are stored per name_index together with the vpn_index they belong
			// to.
			getAllTunneledIPAddressesStatement = prepareStatement(
					"SELECT A.ip,A.vpn_index FROM "+mappingstunneledIPTable+" A "+
					" WHERE A.name_index=(?)");
			
			// Joins vpns to return the VPN name and index with each address.
			getAllTunneledIPAddressesWithVpnNameStatement = prepareStatement(
					"SELECT A.ip,B.name, B.name_index FROM "+mappingstunneledIPTable+" A,  "+vpnsTable+" B "+
					"WHERE A.name_index=(?) AND B.name_index=A.vpn_index");
			
			getAllTunneledIPAddressesForDeleteStatement = prepareStatement(
					"SELECT rowid,ip FROM "+mappingstunneledIPTable+
					" WHERE name_index=(?)");			
									
			// A tunneled address collides when the same address exists inside the same VPN,
			// whatever the owner.
			deleteCollidingTunneledIPAddressesStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPTable+
					" WHERE ip=(?) AND vpn_index=(?)");
			
			insertTunneledIPAddressStatement = prepareStatement(
					"INSERT INTO "+mappingstunneledIPTable+
					" (ip,vpn_index,name_index) VALUES(?,?,?)");
				
			deleteAllITunneledPAddressesStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPTable+
					" WHERE name_index=(?)");
						
			getNameAndDomainByTunneledIPAddressStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index FROM "+mappingstunneledIPTable+
					" A, lorsaza.subs B WHERE A.ip=(?) AND A.vpn_index=(?) AND B.name_index=A.name_index");
			
			deleteTunneledIPAddressStatement = prepareStatement(
			          "DELETE FROM "+mappingstunneledIPTable+
			           " WHERE ip = ? AND name_index = ? AND vpn_index = ? ");

			deleteTunneledIPAddressByRowStatement= prepareStatement(
			        "DELETE FROM "+mappingstunneledIPTable+
			         " T1 WHERE (T1.rowid = ?)");

			deleteAllTunneledIPAddressesStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPTable+
					" WHERE name_index=(?)");			
			
			getNumberOfTunneledIpAddressesStatement = prepareStatement(
					"SELECT COUNT(*) FROM "+mappingstunneledIPTable);
			
			// Counts tunneled address rows whose ip is not 0.
			getNumOfNonFullRangeTunneledIpAddressStatement = prepareStatement(
					"SELECT count(*) FROM "+mappingstunneledIPTable+" where ip<>(0)");
			
			// Same count restricted to VPNs of one domain through the vpns join.
			getNumOfNonFullRangeTunneledIpAddressInDomainStatement = prepareStatement(
					"SELECT count(*) FROM "+mappingstunneledIPTable+" A, "+vpnsTable+" B where "+
					"A.ip<>(0) AND A.name_index=B.name_index AND B.domain_index=(?)");
			
			//** 'mapping_tunneled_ip_ranges' table related statements
			
			String mappingstunneledIPRangesTable = "lorsaza.mappings_tunneled_ip_ranges";
			
			// Tunneled ranges carry a vpn_index and an optional community.
			getAllTunneledIPRangesStatement = prepareStatement(
					"SELECT low_ip,high_ip, vpn_index FROM "+mappingstunneledIPRangesTable+" A"+
					" WHERE A.name_index=(?)");
			
			getAllTunneledIPRangesWithVpnNamesStatement = prepareStatement( 
				        "SELECT low_ip,high_ip, B.name, B.name_index, A.community " +
				        "FROM "+mappingstunneledIPRangesTable+" A, "+vpnsTable+" B "+
				        "WHERE A.name_index=(?) AND A.vpn_index=B.name_index");
			
			// Returns rowid, bounds, vpn_index and VPN name of one owner's ranges, so each can be
			// removed through deleteTunneledIPRangesByRow.
			getAllTunneledIPRangesForDeleteStatement = prepareStatement(
			          "SELECT A.rowid,low_ip,high_ip, A.vpn_index, B.name FROM "+mappingstunneledIPRangesTable+
			          " A, "+vpnsTable+" B WHERE A.name_index=(?) AND A.vpn_index=B.name_index");			
						
			getAllTunneledIPAddressesForDeleteStatement = prepareStatement(
				 	"SELECT A.rowid, A.ip, A.vpn_index, B.name FROM "+mappingstunneledIPTable+
				 	" A, "+vpnsTable+" B WHERE A.name_index=(?) AND A.vpn_index=B.name_index");			
						
			// Column order is bounds, vpn_index, name_index, community;
			// fillInsertTunneledIPRangeStatement binds its nameIndex argument to vpn_index and
			// domainIndex to name_index.
			insertTunneledIPRangeStatement = prepareStatement(
					"INSERT INTO "+mappingstunneledIPRangesTable+
					" (low_ip,high_ip,vpn_index,name_index,community) VALUES(?,?,?,?,?)");			
			
			getNameAndDomainByTunneledIPRangeStatement = prepareStatement( 			        
			        "SELECT B.name_index,B.name,B.domain_index FROM "+mappingstunneledIPRangesTable+
			        " A, lorsaza.subs B WHERE (A.low_ip=(?)) AND (A.high_ip=(?)) AND (A.vpn_index=(?))" +
			        " AND (A.name_index = B.name_index)");
			
			// fetches only the ip range of which the community was tagged.
			getNameAndDomainByTunneledIPRangeOfCommunityStatement = prepareStatement( 			        
			        "SELECT B.name_index,B.name,B.domain_index FROM "+mappingstunneledIPRangesTable+
			        " A, lorsaza.subs B WHERE (A.low_ip=(?)) AND (A.high_ip=(?)) AND (A.vpn_index=(?))" +
			        " AND (A.name_index = B.name_index) AND A.community IS NOT NULL");
			
			// A tunneled range collides when the exact same bounds exist in the same VPN,
			// regardless of owner.
			deleteTunneledIPRangeCongestionsStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPRangesTable+
			          " WHERE (low_ip=(?)) AND (high_ip=(?)) AND (vpn_index=(?))");			
			
			deleteTunneledIPRangeStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPRangesTable+
					" WHERE low_ip=(?) AND high_ip=(?) AND name_index=(?) AND vpn_index=(?)");
			
			deleteTunneledIPRangeByRowIDStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPRangesTable+
					" T1 WHERE (T1.rowid=(?))");
			
			deleteAllTunneledIPRangesStatement = prepareStatement(
					"DELETE FROM LORSAZA.mappings_tunneled_ip_ranges"+
					" WHERE name_index=(?)");			
									
			getNumberOfTunneledIpRangesStatement = prepareStatement(
					"SELECT COUNT(*) FROM "+mappingstunneledIPRangesTable);
			
			// Counts ranges other than the full span 0..4294967295, the largest unsigned 32-bit
			// value; only a row with exactly those two bounds is left out.
			getNumOfNonFullRangeTunneledIpRangeStatement = prepareStatement(
					"SELECT count(*) FROM "+mappingstunneledIPRangesTable+
					" where low_ip<>(0) OR high_ip<>(4294967295)");
			
			// Same count limited to VPNs of one domain.
			getNumOfNonFullRangeTunneledIpRangeInDomainStatement = prepareStatement(
					"SELECT count(*) FROM "+mappingstunneledIPRangesTable+" A, "+vpnsTable+" B where"+
					" (low_ip<>(0) OR high_ip<>(4294967295)) AND A.name_index=B.name_index AND B.domain_index=(?)");
			
			
			// *** community related statements
			
			String mappingsCommunityTable = "lorsaza.mappings_community";
			
			// Communities of one name_index with rowid and vpn_index.
			getAllCommunitiesStatement= prepareStatement(
					 "SELECT rowid, community, vpn_index FROM "+mappingsCommunityTable+
					 "  WHERE name_index=(?)");
			
			getAllCommunitiesWithVpnNameStatement = prepareStatement( 
					"SELECT A.community, B.name, B.name_index FROM "+mappingsCommunityTable+
					" A,  "+vpnsTable+" B WHERE A.name_index=(?) AND B.name_index=A.vpn_index");
			
			// Owner of a community inside a VPN, joined to subs.
			getNameAndDomainByCommunityStatement= prepareStatement(
			"SELECT B.name_index,B.name,B.domain_index FROM "+mappingsCommunityTable+" A, "+
			subsTable+" B WHERE A.community=(?) AND A.vpn_index=(?) AND B.name_index=A.name_index");
									
			insertCommunityStatement= prepareStatement(
			 "INSERT INTO "+mappingsCommunityTable+
			 " (community,vpn_index,name_index) VALUES(?,?,?)");			
			
			// Tunneled ranges tagged with the same community in the same VPN; ranges without a
			// community are kept out.
			getAllTunneledIPRangesOfCommunity= prepareStatement(
			 "SELECT A.low_ip, A.high_ip, A.rowid FROM "+mappingstunneledIPRangesTable+
			 " A, " +mappingsCommunityTable+
			 " B WHERE A.vpn_index=B.vpn_index AND A.community IS NOT NULL AND"+				
			 " A.community=B.community AND B.community=(?) AND B.vpn_index=(?)");
			
			// Deletes the community from one VPN for every owner.
			deleteCommunityStatement= prepareStatement( 
					"DELETE FROM "+mappingsCommunityTable+
					" WHERE community=(?) AND vpn_index=(?)");
			
			// Removes all communities owned by one name_index across VPNs.
			deleteAllCommunitiesOfSubscriberStatement= prepareStatement(
			 "DELETE FROM "+mappingsCommunityTable+" A"+
			 " WHERE name_index=(?)");
						
			getNumberOfCommuitiesStatement = prepareStatement(
					"SELECT COUNT(*) FROM "+mappingsCommunityTable);
			
			// *** statements on subscribers related to vlinks, devices and properties
			
			modifySubscribersVlinkTunableStatement = prepareStatement(
					"update lorsaza.tunables A  set A.val=(?) where exists (select 1  from  lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) and A.tunable_index=(?) and A.val=(?)");
			
			// Sets val in the tunables rows of each subscriber whose property of the given index
			// holds the given value.
			modifySubscribersCustomPropertyStatement = prepareStatement(
					"update lorsaza.tunables A  set A.val=(?) where exists (select 1  from  lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?))");
			
			// Rewrites a property value across all subscribers, matching on property index and old
			// value.
			modifySubscribersGiaddrPropertyStatement = prepareStatement(
					"UPDATE lorsaza.properties SET val=? WHERE property_index=(?) and val=(?)");
			
			// Keyset paging: returns at most the first parameter's count of names greater than the
			// last name seen and matching a LIKE pattern, in name order; with a page of 100 and
			// last name bob, the next page starts after bob.
			getSubsListRelatedToVlinksStatement = prepareStatement(
					"select first ? S.name from (select name_index from lorsaza.tunables A where exists (select 1 from  lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) and A.tunable_index=(?) and A.val=(?)) tmp, lorsaza.subs S where S.name_index=tmp.name_index and S.name>(?) and S.name LIKE ? order by S.name");
			
			// Subscribers on a device, found by property, that do not have both direction tunables
			// above 0; the partial-vlink statement below uses identical SQL.
			getSubsListRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) and A.name_index not in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0))");
			
			getPartialVlinkSubsRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) and A.name_index not in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0))");
			
			// Every subscriber holding the device property, with no tunable condition.
			getAllSubsRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?)");
			
			// Subscribers whose two direction tunables are both above 0.
			getFullVlinkSubsRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) and A.name_index in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0))");
			
			// Both tunable values must be channel indices whose channel name lacks the text -W.
			getDocsis2SubsRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) and A.name_index in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0) and (x.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%'))and (y.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%')))");
			
			// At least one of the two tunable values must be a channel index whose channel name
			// contains -W.
			getDocsis3SubsRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) and A.name_index in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0) and ((x.val in (select channelindex from lorsaza.device_channels where channelname LIKE '%-W%'))or (y.val in (select channelindex from lorsaza.device_channels where channelname LIKE '%-W%'))))");
			
			// Paged like the list query above, returning domain and name, without the LIKE filter.
			getSubsDataRelatedToVlinksStatement = prepareStatement(
					"select first ? S.domain_index, S.name from (select name_index from lorsaza.tunables A where exists (select 1 from  lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) and A.tunable_index=(?) and A.val=(?)) tmp, lorsaza.subs S where S.name_index=tmp.name_index and S.name>(?) ORDER by S.name");
			
			// Pages subscribers whose tunable of the given index holds the given value.
			getSubsDataRelatedToCustomPropertyStatement = prepareStatement(
					"select first ? S.domain_index, S.name from lorsaza.subs S, lorsaza.tunables T where T.tunable_index=(?) AND S.name_index=T.name_index AND T.val=(?) AND S.name>(?) ORDER by S.name");
			
			// *** statements removing the mappings of a vpn
			
			deleteAllTunneledIPOfVpnStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPTable+
					" WHERE vpn_index=(?)");
			
			// Per-VPN cleanup: this and the neighbouring statements remove all tunneled addresses,
			// ranges and communities tied to one vpn_index.
			deleteAllTunneledIPRangesOfVpnStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPRangesTable+
					" WHERE vpn_index=(?)");
			
			deleteAllCommunitiesOfVpnStatement= prepareStatement(
					 "DELETE FROM "+mappingsCommunityTable+
					 " WHERE vpn_index=(?)");
   
			// *** free_vlink_ids related statements
			
			String freeVlinkIdsTable = "lorsaza.vlink_free_ids";
			
			// Free vlink IDs are selected by an inclusive numeric window that the caller supplies.
			getFreeChannelsRelatedToSceStatement = prepareStatement(
					"SELECT name_index FROM "+freeVlinkIdsTable+
					" WHERE (name_index >= (?) AND name_index <= (?))");			
			
			// Returns the free ID with the oldest last_update inside the inclusive window, so the
			// most recently freed ID is reused last.
			getFreeChannelIndexStatement = prepareStatement(
					"SELECT FIRST 1 name_index FROM "+freeVlinkIdsTable+
					" WHERE (name_index >= (?) AND name_index <= (?)) ORDER BY last_update");
			
			deleteFreeVlinkIndexStatement = prepareStatement(
					"DELETE FROM "+freeVlinkIdsTable+" WHERE name_index=(?)");
						
			deleteAllFreeVlinkIndexStatement = prepareStatement(
					"DELETE FROM "+freeVlinkIdsTable+
					" WHERE (name_index >= (?) AND name_index <= (?))");
			
			// Freed IDs are stamped with a time, which sets their place in the reuse order above.
			pushFreeVlinkIndexStatement = prepareStatement(
					"INSERT INTO "+freeVlinkIdsTable+
					" (name_index,last_update) VALUES (?,?)");
			
			getNumberOfFreeVlinkIndicesStatement = prepareStatement(
					"SELECT count(*) FROM "+freeVlinkIdsTable);
			
			// *** device_sce_indices related statements
		
			
			getAllDeviceScesStatement = prepareStatement(
					"SELECT name FROM lorsaza.device_sce_indices");
			
			// Reads the stored vlink_max_value of one device SCE entry;
			// updateMaxValidVlinkStatement writes it.
			getMaxNumberOfVlinksStatement = prepareStatement(
					"SELECT vlink_max_value FROM lorsaza.device_sce_indices WHERE name_index=(?)");
			
			insertDeviceSEIndexStatement=prepareStatement(
					"INSERT INTO lorsaza.device_sce_indices (name,name_index) VALUES (?,?)");
			
			deleteDeviceSceStatement = prepareStatement(
					"DELETE FROM lorsaza.device_sce_indices WHERE name_index=(?)");
			
			updateMaxValidVlinkStatement = prepareStatement(
					"UPDATE lorsaza.device_sce_indices set vlink_max_value=? WHERE name_index=(?)");
			
			
			// *** device_list related statements
			
			String deviceListTable = "lorsaza.device_list";
			
			// Column order is name_index, sceIndex, aliases, up and down factors, creation_flag,
			// device_ip, device_id; insertDevice binds type to creation_flag and sysDeviceName to
			// device_id.
			insertDeviceStatement = prepareStatement(
					"INSERT INTO "+deviceListTable+
					" (name_index,sceIndex, aliases,up_factor,down_factor,creation_flag,device_ip,device_id) VALUES(?,?,?,?,?,?,?,?)");
					
			getAllDevicesStatement = prepareStatement(
					"SELECT name_index,aliases,sceindex,up_factor,down_factor,creation_flag,device_ip, device_id FROM "+deviceListTable);
			
			getDeviceAliasesStatement = prepareStatement(
					"SELECT aliases, sceindex FROM "+deviceListTable+" WHERE name_index=(?)");
			
			// The plain modify leaves creation_flag alone; the enhanced variant below also sets
			// it.
			modifyDeviceStatement= prepareStatement(
			    "UPDATE "+deviceListTable+
			    " SET aliases=?, up_factor=?,down_factor=?, device_ip=? WHERE name_index=(?)");				 
			
			modifyDeviceEnhancedStatement= prepareStatement(
					"UPDATE "+deviceListTable+
					" SET aliases=?, up_factor=?,down_factor=?, device_ip=?,creation_flag=? WHERE name_index=(?)");
			
			getDeviceStatement = prepareStatement(
					"SELECT sceindex,aliases,up_factor,down_factor,creation_flag,device_ip,device_id FROM "+deviceListTable+
					" WHERE name_index=(?)");
			
			
			// *** device_channels table, also used by the vlink statements below
			
			String deviceChannelsTable = "lorsaza.device_channels";
			
			// Vlinks and channel indices of one device in one direction.
			getDeviceVlinksStatement = prepareStatement(
					"SELECT vlinkindex,channelindex FROM "+deviceChannelsTable+" WHERE deviceindex=(?) and direction=(?)");
			
			getSceIndexFromDeviceStatement = prepareStatement(
			"SELECT sceindex FROM "+deviceListTable+" WHERE name_index=(?)");			
			
			getAllDevicesRelatedoSceStatement = prepareStatement(
					"SELECT name_index,aliases,up_factor,down_factor,creation_flag,device_ip,device_id FROM "+deviceListTable+" WHERE sceindex=(?)");
			
			getNumberOfDevicesStatement = prepareStatement("SELECT count(*) FROM lorsaza.device_list");			
			getNumberOfDevicesInSceStatement = prepareStatement("SELECT count(*) FROM lorsaza.device_list WHERE sceindex=(?)");
			
			deleteDeviceStatement = prepareStatement(
					"DELETE FROM "+deviceListTable+
					" WHERE name_index=(?)");			
			
			// Cuts one alias out of the list: keeps the text before its first occurrence and
			// resumes one character past its end, dropping the following separator. With aliases
			// a;bb;c and value bb, instr is 3, the head is a; and the tail starts at 6, giving
			// a;c.
			removeGiaddrValueStatement =  prepareStatement(
			"UPDATE "+deviceListTable+
			 " SET aliases="+
			 "substr(aliases,1,instr(aliases,?)-1)||"+
			 "substr(aliases,(instr(aliases,?)+(LENGTH(?)+1)))"+			 
			 " WHERE name_index=(?)");

			// Appends a semicolon and the new alias to the existing list.
			addGiaddrValueStatement = prepareStatement(
							"UPDATE "+deviceListTable+
						" SET aliases=aliases||';'||(?)  WHERE  name_index=(?)"
						);

			modifyDeviceHostNameStatement = prepareStatement(
					"UPDATE "+deviceListTable+
					" SET device_id=?  WHERE  name_index=(?)"
					);
			
			// *** end of device, device_sce, device_list related statements
		
			
			// *** vlink related statements
			
			String vlinksTable = "lorsaza.device_vlinks";
			
			// Joins vlinks with their channels on device, vlink index and direction, giving one
			// row per channel.
			getAllChannelsRelateToDeviceStatement = prepareStatement(
					"SELECT A.vlinkindex,A.vlinkname,A.vlinkblob,A.direction,A.speed,A.parentid,"+
					"B.channelindex, B.channelname, B.type, B.pir, B.cir, B.channelsetIndex"+
					" FROM "+vlinksTable+" A, "+deviceChannelsTable+" B"+
					" WHERE A.deviceindex=(?) AND A.deviceindex=B.deviceindex AND A.vlinkindex=B.vlinkindex AND A.direction=B.direction");
				
			getNumberOfVlinksStatement = prepareStatement(
					"SELECT count(*) FROM lorsaza.DEVICE_VLINKS"+
					" WHERE deviceindex=(?) AND direction=(?)");
			
			// vlinkblob receives the interface index as four big-endian bytes from intToByteArray.
			insertVLinkInDeviceStatementStatement = prepareStatement(
					"INSERT INTO "+vlinksTable+
					" (vlinkindex,vlinkname,deviceindex,vlinkblob,direction,speed, parentid) VALUES(?,?,?,?,?,?,?)");
			
			// Removes every vlink of a device; its channels are removed separately through
			// deleteChannelIndexStatement.
			deleteDeviceVlinkStatement = prepareStatement(
					"DELETE FROM "+vlinksTable+
					" WHERE deviceindex=(?)");
			
			deleteVlinkStatement = prepareStatement(
					"DELETE FROM LORSAZA.DEVICE_VLINKS"+
					" WHERE DEVICEINDEX=(?) AND VLINKINDEX=(?) AND DIRECTION=(?)");
			
			modifyVlinkStatement = prepareStatement(
			"UPDATE "+vlinksTable+" SET speed=?, parentid=? WHERE vlinkindex=(?) AND direction=(?) AND deviceindex=(?)");
			
			// Swaps a device-name prefix in every vlink name of a device: the new name is followed
			// by the old name from position old length + 1. With old cmtsA and new cmtsB2,
			// cmtsA-up1 becomes cmtsB2-up1.
			modifyVlinkNameStatement = prepareStatement(			        
			"UPDATE LORSAZA.DEVICE_VLINKS SET vlinkname=?||substr(vlinkname,?) WHERE deviceindex=(?)");
			
			// First page of vlinks belonging to devices of one SCE, ordered by name, with the page
			// size as the FIRST parameter.
			getVlinksRangeFirstStatement = prepareStatement(
			      "SELECT FIRST ? A.vlinkname, A.vlinkindex,A.direction FROM lorsaza.device_vlinks A"+
			      " WHERE exists"+
			      " (SELECT sceindex FROM  lorsaza.device_list B where a.deviceindex=b.name_index and b.sceindex=(?))"+
				  " ORDER BY vlinkname");
			
			// Next page starts at the given name with >=, so the last row of the previous page
			// comes back as the first row of this one.
			getVlinksRangeNextStatement = prepareStatement(
					"SELECT FIRST ? A.vlinkname, A.vlinkindex,A.direction FROM lorsaza.device_vlinks A"+
					" WHERE A.vlinkname >= (?) and"+
					" exists (SELECT sceindex FROM  lorsaza.device_list B where a.deviceindex=b.name_index and b.sceindex=(?))"+
					" ORDER BY vlinkname");
			
			// Prefix pages add a LIKE filter whose pattern is used exactly as bound, so the caller
			// supplies any wildcard.
			getVlinksRangePrefixFirstStatement = prepareStatement(
			      "SELECT FIRST ? A.vlinkname,A.vlinkindex, A.direction FROM lorsaza.device_vlinks A "+
			      "WHERE A.vlinkname LIKE ? AND EXISTS (SELECT sceindex FROM lorsaza.device_list B "+
			      "WHERE a.deviceindex=b.name_index AND b.sceindex=(?))"+
			      " ORDER BY vlinkname"
			      );
			
			getVlinksRangePrefixNextStatement = prepareStatement(
					"SELECT FIRST ? A.vlinkname,A.vlinkindex,A.direction FROM lorsaza.device_vlinks A "+
					"WHERE A.vlinkname >= (?) AND A.vlinkname LIKE ? AND EXISTS (SELECT sceindex FROM  lorsaza.device_list B "+
					"WHERE a.deviceindex=b.name_index AND b.sceindex=(?))"+
					" ORDER BY vlinkname"
					);
			
			// Channel name by channel index and direction on any device whose aliases match a LIKE
			// pattern.
			getChannelNameStatement = prepareStatement(
					"SELECT A.channelname FROM lorsaza.device_channels A"+
					" WHERE A.channelindex=(?) AND A.direction=(?) AND A.deviceindex IN (select name_index FROM "+deviceListTable+" WHERE aliases LIKE ?)");
									
			// Vlinks in the associate direction that share a parentid with the given vlink, on the
			// same device.
			getAssociateVlinkStatement= prepareStatement( 
					"select vlinkname FROM "+vlinksTable+
					" WHERE parentid IN "+ 
					" (SELECT parentid from "+vlinksTable+
					" WHERE direction=(?) AND deviceindex=(?) AND vlinkindex=(?)) AND direction=(?) AND deviceindex=(?) ORDER BY vlinkname");
			
			
			getVlinkDataStatement = prepareStatement(
					 "select vlinkindex, deviceindex,direction,speed,vlinkname FROM "+vlinksTable+
			          " where vlinkname=(?)");			
						
			// Looks a vlink up through the name of one of its channels.
			getChannelsVlinkDataStatement = prepareStatement( 
					"select A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname from "+
					vlinksTable+" A, "+deviceChannelsTable+" B where B.channelname=(?) and A.vlinkindex = B.vlinkindex and A.direction = B.direction and A.deviceindex = B.deviceindex");
			
			// Vlink by index and direction, limited to devices of one SCE through device_list.
			getVlinkDataByIdStatement= prepareStatement(
					"SELECT A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname"+
					" FROM "+vlinksTable+" A, "+deviceListTable+" B"+
					" WHERE A.vlinkindex=(?) AND A.direction=(?) AND A.deviceindex=B.name_index AND B.sceindex=(?)");
			
			// Vlink by index and direction whose name matches a LIKE pattern, on any device.
			getVlinkDataByIdForWBStatement= prepareStatement(
					"SELECT A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname"+
					" FROM "+vlinksTable+" A, "+deviceListTable+" B"+
					" WHERE A.vlinkindex=(?) AND A.direction=(?) AND A.vlinkname like ? AND A.deviceindex=B.name_index");
			
						
						
			// Moves all vlinks from one device index to another in a single update.
			modifyVlinksToOtherDeviceStatement= prepareStatement(
			"UPDATE "+vlinksTable+" SET deviceindex=? WHERE deviceindex=(?)");
			//**
			
			
			//*** device_channels related statements
			
			getChannelsRelatedToVlinkStatement = prepareStatement(	        
					"SELECT channelIndex, channelName,type,pir,cir FROM "+deviceChannelsTable+
					" WHERE deviceindex=(?) AND vlinkindex=(?) AND direction=(?)");			
									
			// Deletes one channel, identified by device, vlink, direction and channel index.
			deleteChannelStatement = prepareStatement(
				 	"DELETE FROM "+deviceChannelsTable+
				 	" WHERE deviceindex=(?) AND vlinkindex=(?) AND direction=(?) AND channelindex=(?)");
			
			// Column order for insertChannelToVlink: device, vlink, direction, type, channel
			// index, channel set index, name, PIR, CIR.
			insertChannelToVlinkStatement = prepareStatement(
			"INSERT INTO "+deviceChannelsTable+
			" (deviceIndex,vLinkIndex,direction,type,channelIndex,channelsetIndex,channelName, pir, cir)"+
			" VALUES(?,?,?,?,?,?,?,?,?)");
						
			// Updates PIR, CIR and channel set of a channel found by index, direction, device and
			// type; the vlink index is not part of the match.
			modifyChannelStatement = prepareStatement(	        
				    "UPDATE "+deviceChannelsTable+" SET pir=?, cir=?, channelsetIndex=? WHERE channelindex=(?) AND"+
				    " direction=(?) AND deviceindex=(?) AND type=(?) ");
			
			// Deletes every channel of a device.
			deleteChannelIndexStatement = prepareStatement(
					"DELETE FROM "+deviceChannelsTable+" WHERE deviceindex=(?)");
			//** end of device_channels related statements
			
			
			insertDeviceIndexStatement = prepareStatement(	        
					"INSERT INTO lorsaza.device_indices (name,name_index) VALUES (?,?)");
			
			
			deleteDeviceIndexStatement = prepareStatement( 
					"DELETE FROM lorsaza.device_indices WHERE name_index=(?)");
			
			
			// Renames a device index entry; vlink names are renamed separately through
			// modifyVlinkNameStatement.
			modifyDeviceNameStatement = prepareStatement( 
					"UPDATE lorsaza.device_indices SET name=? WHERE name_index=(?)");			
			
			// *** qm_subs table related statements
			
			String qmSubsTable = "lorsaza.qm_subs";			
			
			// Quota state columns for one subscriber; the insert and update below use the same
			// set.
			getSubsQmStateStatement =  prepareStatement(	        
					"SELECT quota_profile, aggregation_timestamp,aggregation_gap_factor,last_replanish_time,penalty_start,"+
					"penalty_monitor_timestamp FROM "+qmSubsTable+" WHERE name_index=(?)");
			
			insertSubsQmStateStatement = prepareStatement(
					"INSERT INTO "+qmSubsTable+" (name_index,quota_profile,aggregation_timestamp,"+
					"aggregation_gap_factor,last_replanish_time,penalty_start,penalty_monitor_timestamp) VALUES (?,?,?,?,?,?,?)");
			
			updateSubsQmStateStatement = prepareStatement(
					"UPDATE "+qmSubsTable+" SET quota_profile=?,aggregation_timestamp=?,aggregation_gap_factor=?,"+
					"last_replanish_time=?,penalty_start=?,penalty_monitor_timestamp=? WHERE NAME_INDEX=(?)");
			
			deleteSubsQmStateStatement = prepareStatement(
					"DELETE FROM "+qmSubsTable+" WHERE name_index=(?)");
			
			// Pages names of subscribers on a quota profile whose penalty monitor time is after
			// the bound time, taking names greater than the last one seen.
			getSubsInPenaltyStatement = prepareStatement( "SELECT FIRST ? S.name"+
				 " FROM"+
				 " (SELECT name_index "+
				 " FROM "+qmSubsTable+        
				 " WHERE quota_profile=? and penalty_monitor_timestamp IS NOT NULL and penalty_monitor_timestamp > (?)) tmp,"+
				 " "+ subsTable + " S" +
				 " WHERE S.name_index=tmp.name_index and S.name>(?) ORDER BY S.name");
			
			// Sets state to NULL on at most the bound number of subs rows that still have a state;
			// repeated calls until one returns 0 clear every row.
			deleteAllSubsQmStateStatement = prepareStatement(
					"UPDATE FIRST ? "+subsTable+ " A SET A.state=null WHERE A.state IS NOT NULL");
			
			// ** qm_buckets table related statements
			String qmBucketsTable = "lorsaza.qm_buckets";			
			
			// All bucket rows of one subscriber, including the breached SCE and breach time lists.
			getQmBucketDataStatement =  prepareStatement(	        
					"SELECT bucket_id, bucket_value, breach_time, slice_start, breached_sce_ip, breachedtime_on_sce FROM "+
					qmBucketsTable+" WHERE name_index=(?)"
					);
			
			// Rows whose comma list of breached SCEs does not match the pattern bound by
			// updateQmBucketsState and whose list is not the literal text null.
			getBreachedSceIpStatement = prepareStatement(	        
					"SELECT breached_sce_ip,breachedtime_on_sce FROM "+qmBucketsTable+
					" WHERE name_index=(?) AND breached_sce_ip NOT LIKE ? AND breached_sce_ip <> 'null'"
					);

			// get breached sce count for each individual device 
			getBreachedSceIpCountStatement = prepareStatement(	        
					"SELECT breached_sce_ip,breachedtime_on_sce FROM "+qmBucketsTable+
					" WHERE name_index=(?)and breached_sce_ip <> 'null'"
					);
			
			// The bucket insert leaves the breached SCE and time lists out; updateQmBucketsState
			// fills them.
			insertQmBucketsStateStatement=  prepareStatement(	        		        
					"INSERT INTO "+qmBucketsTable+	" (name_index, bucket_id, bucket_value, breach_time, slice_start) "+			
					"VALUES (?,?,?,?,?)"
					);
			// A slice is identified by subscriber, bucket and slice start together.
			deleteQmBucketsSliceStateStatement=  prepareStatement(	        
					"DELETE FROM "+qmBucketsTable+	" WHERE name_index=(?) AND bucket_id=(?) AND slice_start=(?)"
					);
			
			
			updateQmBucketsStateStatement=  prepareStatement(	        		        
					"UPDATE "+qmBucketsTable+	" SET bucket_value=?, breach_time=?, breached_sce_ip=?, breachedtime_on_sce=?"+			
					" WHERE name_index=(?) AND bucket_id=(?) AND slice_start=(?)"
					);
			deleteQmBucketsStateStatement = prepareStatement(
			"DELETE FROM "+qmBucketsTable+" WHERE name_index=(?)");
			
			// Pages names of subscribers with at least one bucket in breach.
			getSubsInBreachStatement = prepareStatement( "SELECT FIRST ? name FROM "+subsTable+
					" where name_index IN"+" (SELECT DISTINCT name_index FROM "+qmBucketsTable+
					" WHERE breach_time IS NOT NULL) AND name>(?) ORDER BY name");
			
			
			// Same paging, limited to subscribers whose quota state has the given profile.
			getSubsInBreachPerProfileStatement = prepareStatement( 
					"SELECT FIRST ? name "+
					" from "+subsTable+" C "+ 
					" where  EXISTS (SELECT 'X' from "+qmBucketsTable+" A "+
					" where EXISTS (SELECT 'Y' from "+qmSubsTable+" B"+
					" WHERE A.name_index=B.name_index AND B.quota_profile=(?) AND A.name_index=C.name_index AND A.breach_time IS NOT NULL)) AND name>(?) ORDER BY name");
			
			// ** 'qm_sce_buckets' table related statements
			
			String qmSceBucketsTable = "lorsaza.qm_sce_buckets";
			///////////////////////////////////////////////////////////////////////////////////////////////////////////
			//  Statements for getting qm sce bucket data - based on the a subscriber.                                //
			///////////////////////////////////////////////////////////////////////////////////////////////////////////	
			getQmSceBucketDataCountStatement = prepareStatement(	        
					"SELECT count(*)FROM "+qmSceBucketsTable+	" WHERE name_index=(?) AND SCE_IP=(?) ");
			
			// SCE bucket rows of a subscriber on all SCEs; the PerSce variant below adds the SCE
			// filter.
			getQmSceBucketDataStatement= prepareStatement(	        						
					"SELECT sce_ip, bucket_id,bucket_value,last_quota_prov_time FROM "+	qmSceBucketsTable+	" WHERE name_index=(?)");
			
			getQmSceBucketDataStatementPerSce= prepareStatement(	        						
					"SELECT sce_ip, bucket_id,bucket_value,last_quota_prov_time FROM "+	qmSceBucketsTable+	" WHERE name_index=(?) AND SCE_IP=(?)");			
			
			insertQmSceBucketsDataStatement =  prepareStatement(	        
					"INSERT INTO "+qmSceBucketsTable+	" (name_index,sce_ip,bucket_id,bucket_value,last_quota_prov_time)"+
					" VALUES (?,?,?,?,?)");
			
			updateQmSceBucketsDataStatement=  prepareStatement(	        
					"UPDATE "+qmSceBucketsTable+	" SET bucket_value=?,last_quota_prov_time=?"+			
					" WHERE name_index=(?) AND bucket_id=(?) AND SCE_IP=(?)");
                        
			deleteQmSceBucketsDataStatement=  prepareStatement(	        
					"DELETE FROM "+qmSceBucketsTable+	" WHERE name_index=(?)");
	        // Deletes one bucket of a subscriber on every SCE.
	        deleteQmSceSingleBucketDataStatement =  prepareStatement( "DELETE FROM "+qmSceBucketsTable+" WHERE name_index=(?) AND bucket_id=(?)"); 			
			deleteQmSceSpecificBucketsDataStatement =  prepareStatement(	        
					"DELETE FROM "+qmSceBucketsTable+	" WHERE name_index=(?) AND bucket_id=(?) AND SCE_IP=(?)");
			
			// Distinct SCE addresses holding bucket rows for a subscriber found by name.
			getQmSceBucketSceListStatement =  prepareStatement(	        
					"SELECT DISTINCT sce_ip FROM "+subsTable+" s , "+qmSceBucketsTable+" q WHERE s.name_index=q.name_index AND s.name=(?)");
			
			// *** let every registered connection interface prepare its own statements
			Iterator iter 				= dbConnectionInterfaces.values().iterator(); 
			BaseDBConnection connectionInterface 	= null;
			Object obj 								= null;
			// Registered clients prepare their statements on this same object after all of its own
			// and before the commit, so a client failure also takes the rollback path below.
			while( iter.hasNext() ) {
				obj = iter.next();
				connectionInterface = (BaseDBConnection)obj;
				connectionInterface.prepareStatements(this);
			}
			

			// Switches plan generation off again so later statements prepared on this connection
			// do not produce plans.
			if ( sysplanLogcat.isDebugEnabled() ) {
				debugGenPlanOnOff(0);
			}                        
			
			// Commits only after every statement, the clients' included, was prepared.
			con.commit();
			isCommitted = true;
			reportSQLWarning(con.getWarnings());
		}
		finally {
			if ( !isCommitted ) {
                logcat.error("failed to prepare connection statements !!!!");
				con.rollback();
            }
		}
	}
	
	private PreparedStatement insertDeviceSEIndexStatement;
	private PreparedStatement insertDeviceIndexStatement;

	/**
	 * Timestamp at Long.MAX_VALUE milliseconds; bound as the guard in forced state updates so any
	 * stored non-NULL state_timestamp compares as not later.
	 */
	private static final Timestamp THE_END_OF_TIME = new Timestamp(Long.MAX_VALUE);
	
	/**
	 * Returns the client connection registered for the key, or null when none is.
	 */
	public BaseDBConnection getBaseDbConnectionRelatedToClinet(Object clientKey)
	{
		return (BaseDBConnection)dbConnectionInterfaces.get(clientKey);
	}
	
	/**
	 * Sets the GenPlan optimizer flag through a procedure call; onOff is spliced into the call
	 * text, 1 to enable and 0 to disable.
	 */
	private void debugGenPlanOnOff(int onOff)
		throws SQLException
	{
		Statement stmt = null;
		
		try 
		{
			stmt = con.createStatement();
			stmt.execute("{CALL ttOptSetFlag ('GenPlan', " + onOff + ")}");
			reportSQLWarning (stmt.getWarnings());					
		}
		finally 
		{
			if (stmt != null) 
			{
				stmt.close();				
			}
		}
		
		return;		
	}
	
	/**
	 * Reads the plan table and logs it as comma separated lines under a fixed header.
	 */
	private void debugDumpSysPlan()
		throws SQLException
	{
		Statement stmt	= null;
		ResultSet rs	= null;
		
		try 
		{
			final String nl = System.getProperty("line.separator");
			
			stmt = con.createStatement();
			
			rs = stmt.executeQuery("SELECT * from SYS.PLAN");
			reportSQLWarning(stmt.getWarnings());
			
			StringBuffer buf = new StringBuffer("Step,Level,Operation,Table-names,Index-names,predicat,other-predicat," + nl);
			
			while (rs.next())
			{
				// Columns 1 to 7 match the seven names in the header; NULL values become empty
				// text, and every value, the last included, is followed by a comma.
				for (int i = 1; i < 8; i++)
				{
					String value = rs.getString(i);
					value = value != null ? value.trim() : "";
					buf.append(value);
					buf.append(',');
				}
				
				buf.append(nl);
			}
			
			sysplanLogcat.debug(buf.toString());
		}
		finally 
		{
			if (stmt != null) 
			{
				stmt.close();				
			}
			
			if (rs != null)
			{
				rs.close();
			}
		}
	}
	
	/**
	 * Builds one call such as {CALL ttOptUseIndex ('T1,A,1 ; T2,A,1')} from parallel arrays; the
	 * three arrays are read at the same positions, so correlationNames and onOffs must be at least
	 * as long as indexNames.
	 */
	private void useIndexes(String[] indexNames, String[] correlationNames, int[] onOffs)
		throws SQLException
	{
		Statement stmt = null;
		
		StringBuffer buf = new StringBuffer("{CALL ttOptUseIndex ('");
		
		for (int i = 0; i < indexNames.length; i++)
		{
			if (i != 0)
			{
				buf.append(" ; ");
			}
			
			buf.append(indexNames[i] + ',' + correlationNames[i] + ',' + onOffs[i]);
		}
		
		buf.append("')}");
		
		sysplanLogcat.debug("UseIndexes: " + buf);
		
		try {
			stmt = con.createStatement();
			stmt.execute(buf.toString());
			reportSQLWarning(stmt.getWarnings());
		}
		finally 
		{
			if (stmt != null) 
			{
				stmt.close();				
			}
		}
	}
	
	/**
	 * Calling the procedure with no argument clears the hints set by useIndexes.
	 */
	private void clearUseIndexes()
		throws SQLException
	{
		Statement stmt = null;
		
		try 
		{
			stmt = con.createStatement();
			stmt.execute("{CALL ttOptUseIndex ()}");
			reportSQLWarning(stmt.getWarnings());					
		}
		finally 
		{
			if (stmt != null) 
			{
				stmt.close();				
			}
		}
		
		return;		
	}
	
	/**
	 * Every statement of this class passes through here, and callers outside it may use it too;
	 * with the sysplan logger at debug, the SQL and the plan table are logged right after
	 * preparing.
	 */
	public PreparedStatement prepareStatement(String sql)
		throws SQLException
	{		
		PreparedStatement stmnt = con.prepareStatement(sql);
		
		if (sysplanLogcat.isDebugEnabled())
		{
			sysplanLogcat.debug("SQL=" + sql + System.getProperty("line.separator"));
			debugDumpSysPlan();
		}
				
		return stmnt;
	}
	
	/**
	 * Dispatches on the INSERT_*_OPERATION constants, whose values are the case labels: op 3
	 * inserts into the SE index table, op 0 into the domain table. Any other op throws
	 * IllegalArgumentException before touching the database.
	 */
	public int insertIndex(int op, String name, short value)
		throws SQLException
	{
		switch (op)
		{
		case 1:
			return insertIndex(insertTunableIndexStatement, name, value);
							
		case 2:
			return insertIndex(insertPropertyIndexStatement, name, value);
								
		case 3:
			return insertIndex(insertSEIndexStatement, name, value);

		case 4:
			return insertIndex(insertDeviceSEIndexStatement, name, value);
			
		case 5:
			return insertIndex(insertDeviceIndexStatement, name, value);
			
		case 6:
			return insertIndex(insertAttributeIndexStatement, name, value);
						
		case 0:
			return insertIndex(insertDomainIndexStatement, name, value);
			
		default:
			throw new IllegalArgumentException("Unknown operation " + op);
		}
	}
	
	/**
	 * Returns the number of rows deleted, 0 when name and index do not match one row together.
	 */
	public int deleteSEIndex (String seName, short seIndex) 
		throws SQLException
	{
		int result = -1;
		
		deleteSEIndexStatement.setString(1, seName);
		deleteSEIndexStatement.setShort(2, seIndex);
		result = deleteSEIndexStatement.executeUpdate();
        reportSQLWarning (deleteSEIndexStatement.getWarnings());
		return result;
	}
	/**
	 * Shared by all index inserts, each binding name first and index second; returns the insert
	 * count from executeUpdate.
	 */
	private int insertIndex(PreparedStatement stmt, String name, short value)
		throws SQLException
	{
		int result = -1;
        	    	
        stmt.setString(1, name);
        stmt.setShort(2, value);

        result = stmt.executeUpdate();
        reportSQLWarning (stmt.getWarnings());
        
        return result;
	}

	/**
	 * A negative domain stores NULL, so domain -1 leaves domain_index empty; timestamp is epoch
	 * milliseconds for last_update.
	 */
	public int insertSubscriber(int nameIndex, String name, int nameHashCode, short domain, long timestamp)
		throws SQLException
	{
        insertSubscriberWithoutStateStatement.setInt(1, nameIndex);
        insertSubscriberWithoutStateStatement.setString(2, name);
        
        if (domain >= 0)
        {
        	insertSubscriberWithoutStateStatement.setShort (3, domain);
        }
        else
        {
        	insertSubscriberWithoutStateStatement.setNull (3, Types.CHAR);
        }
        
        insertSubscriberWithoutStateStatement.setInt(4, nameHashCode);
        insertSubscriberWithoutStateStatement.setTimestamp (5, new Timestamp(timestamp));
        
        return executeUpdate(insertSubscriberWithoutStateStatement);
	}
	
	/**
	 * Returns state bytes and state_timestamp; an empty ResultSet means no subscriber has this
	 * index.
	 */
	public ResultSet getSubscriberStateAndTimestamp(int nameIndex)
		throws SQLException
	{
		return executeIndexQuery(getSubscriberStateStatement, nameIndex);
	}
	
	/**
	 * Parameter 4 is the guard compared with the stored state_timestamp. Without force it is the
	 * new timestamp, so a row stamped 12:00 is left alone by a call stamped 11:59 and 0 is
	 * returned; with force it is THE_END_OF_TIME so any stored time passes. 0 also means no row
	 * has this index.
	 */
	public int updateSubscriberStateAndTimeStamp(int nameIndex, byte[] state, long timestamp, boolean force)
		throws SQLException
	{
		Timestamp ts = new Timestamp(timestamp);
		
        updateSubscriberStateStatement.setBytes(1, state);
        updateSubscriberStateStatement.setTimestamp(2, ts);
        updateSubscriberStateStatement.setInt(3, nameIndex);
        
        if (force)
        {
        	updateSubscriberStateStatement.setTimestamp(4, THE_END_OF_TIME);
        }
        else
        {
        	updateSubscriberStateStatement.setTimestamp(4, ts);
        }
        
        return executeUpdate(updateSubscriberStateStatement);
	}
	
	/**
	 * Returns 1 when the subs row existed, 0 otherwise; related rows in other tables stay.
	 */
	public int deleteSubscriber(int nameIndex)
		throws SQLException
	{
		deleteSubscriberStatement.setInt(1, nameIndex);
		return executeUpdate(deleteSubscriberStatement);
	}
	
	/**
	 * Returns name and domain_index for the index.
	 */
	public ResultSet getSubscriberNameByIndex(int nameIndex)
		throws SQLException
	{        
        return executeIndexQuery(getSubscriberWithoutStateStatement, nameIndex);
	}

	/**
	 * Returns name_index and domain_index for the name; the hash narrows the search and the name
	 * decides the match.
	 */
	public ResultSet getSubscriberByHashCodeAndName(int nameHashCode, String name)
		throws SQLException
	{
        
		getSubscriberByHashCode.setInt(1, nameHashCode);
		getSubscriberByHashCode.setString(2, name);
		
		return executeQuery(getSubscriberByHashCode);
	}
	
	/**
	 * A negative index stores NULL, the same rule insertSubscriber applies.
	 */
	public int updateSubscriberDomain(int nameIndex, short domainIndex)
		throws SQLException
	{
		if (domainIndex >= 0)
		{
			updateSubscriberDomainStatement.setShort(1, domainIndex);
		}
		else
		{
			updateSubscriberDomainStatement.setNull(1, Types.CHAR);
		}	
		
		updateSubscriberDomainStatement.setInt(2, nameIndex);
		
		return executeUpdate(updateSubscriberDomainStatement);
	}
	
	/**
	 * Timestamp is epoch milliseconds; returns 0 when no subscriber has the index.
	 */
	public int updateLastUpdateTimestamp(int nameIndex, long timestamp) 
		throws SQLException 
	{
		updateLastUpdateTimestampStatement.setTimestamp(1, new Timestamp (timestamp));
		updateLastUpdateTimestampStatement.setInt(2, nameIndex);
		
		return executeUpdate(updateLastUpdateTimestampStatement);		
	}

	/**
	 * Single last_update value, or no row when the index is unknown.
	 */
	public ResultSet getLastUpdateTimestamp(int nameIndex) 
		throws SQLException 
	{		
		getLastUpdateStatement.setInt(1, nameIndex);
		
		return executeQuery(getLastUpdateStatement);
	}

	/**
	 * One row holding the subscriber count.
	 */
	public ResultSet getNumberOfSubs()
		throws SQLException
	{
		return executeQuery(getNumberOfSubsStatement);
	}
	
	/**
	 * Same NULL rule for a negative domain as for subscribers; VPN rows carry no timestamp.
	 */
	public int insertVpn(int nameIndex, String name, int nameHashCode, short domain)
		throws SQLException
	{
		insertVpnsStatement.setInt(1, nameIndex);
		insertVpnsStatement.setString(2, name);
		
		if (domain >= 0)
		{
			insertVpnsStatement.setShort(3, domain);
		}
		else 
		{
			insertVpnsStatement.setNull(3, Types.CHAR);
		}
		
		insertVpnsStatement.setInt(4, nameHashCode);
		
		return executeUpdate(insertVpnsStatement);
	}
	
	/**
	 * Returns 0 when no VPN has the index.
	 */
	public int deleteVpn(int nameIndex)
		throws SQLException
	{
		deleteVpnStatement.setInt(1, nameIndex);
		return executeUpdate(deleteVpnStatement);
	}
	
	public ResultSet getNumberOfVpns() 
		throws SQLException 
	{
		return executeQuery(getNumberOfVpnsStatement);
	}

	/**
	 * One row holding the count of VPNs in the domain.
	 */
	public ResultSet getNumberOfVpnsInDomain(short domainIndex)
		throws SQLException
	{
		getNumberOfVpnsInDomainStatement.setShort(1, domainIndex);
		return executeQuery(getNumberOfVpnsInDomainStatement);
	}

	/**
	 * Counts mapping rows of MPLS VPNs in the domain, so a VPN with two labels counts twice.
	 */
	public ResultSet getNumberOfMplsVpnsInDomain(short domainIndex) 
		throws SQLException 
	{		
		getNumberOfMplsVpnsInDomainStatement.setShort(1, domainIndex);
		return executeQuery(getNumberOfMplsVpnsInDomainStatement);
	}

	public ResultSet getNumberOfMplsVpns() 
		throws SQLException 
	{
		return executeQuery(getNumberOfMplsVpnsStatement);
	}

	/**
	 * Returns name_index and domain_index of the VPN with this hash and name.
	 */
	public ResultSet getVpnByHashCodeAndName(int nameHashCode, String name)
		throws SQLException
	{
		getVpnByHashCodeAndName.setInt(1, nameHashCode);
		getVpnByHashCodeAndName.setString(2, name);
		
		return executeQuery(getVpnByHashCodeAndName);
	}

	/**
	 * Reading does not reserve the index; it is claimed only once deleteFreeNameIndex removes it.
	 */
	public ResultSet getNextFreeNameIndex() 
		throws SQLException 
	{
		return executeQuery(getFreeNameIndexStatement);
	}

	/**
	 * Returns 1 when the index was still free, 0 when it was already taken.
	 */
	public int deleteFreeNameIndex(int nameIndex) 
		throws SQLException 
	{
		deleteFreeNameIndexStatement.setInt(1, nameIndex);
		return executeUpdate(deleteFreeNameIndexStatement);		
	}

	/**
	 * Returns an index to the free pool so getNextFreeNameIndex can hand it out again.
	 */
	public int pushFreeNameIndex(int nameIndex) 
		throws SQLException 
	{
		pushFreeNameIndexStatement.setInt(1, nameIndex);
		return executeUpdate(pushFreeNameIndexStatement);
	}

	public ResultSet getNumberOfFreeNameIndices() 
		throws SQLException 
	{
		return executeQuery(getNumberOfFreeNameIndicesStatement);
	}

	public ResultSet getNextFreeVpnIndex() 
		throws SQLException 
	{
		return executeQuery(getFreeVpnIndexStatement);
	}

	/**
	 * Claims a free VPN index read by getNextFreeVpnIndex.
	 */
	public int deleteFreeVpnIndex(int nameIndex) 
		throws SQLException 
	{
		deleteFreeVpnIndexStatement.setInt(1, nameIndex);
		return executeUpdate(deleteFreeVpnIndexStatement);		
	}

	/**
	 * Returns a VPN index to its free pool.
	 */
	public int pushFreeVpnIndex(int nameIndex) 
		throws SQLException 
	{
		pushFreeVpnIndexStatement.setInt(1, nameIndex);
		return executeUpdate(pushFreeVpnIndexStatement);
	}

	public ResultSet getNumberOfFreeVpnIndices() 
		throws SQLException 
	{
		return executeQuery(getNumberOfFreeVpnIndicesStatement);
	}


	/**
	 * Returns tunable index and value pairs of one subscriber.
	 */
	public ResultSet getAllTunables(int index)
		throws SQLException
	{
		return executeIndexQuery(getAllTunablesStatement, index);
	}

	/**
	 * Binding order follows the insert columns: name_index, tunable_index, val.
	 */
	private void fillInsertTunableStatement(short tunableIndex, int nameIndex, int value)
		throws SQLException
	{
		insertTunableStatement.setInt(1, nameIndex);
		insertTunableStatement.setShort(2, tunableIndex);
		insertTunableStatement.setInt(3, value);		
	}
	
	public int insertTunable(short tunableIndex, int nameIndex, int value)
		throws SQLException
	{
		fillInsertTunableStatement(tunableIndex, nameIndex, value);		
		return executeUpdate(insertTunableStatement);		
	}
	
	/**
	 * Queues the current bindings; nothing reaches the database until executeInsertTunableBatch
	 * runs.
	 */
	public void addBatchInsertTunable(short tunableIndex, int nameIndex, int value)
		throws SQLException
	{
		fillInsertTunableStatement(tunableIndex, nameIndex, value);
		addBatch(insertTunableStatement);
	}
	
	/**
	 * Runs every queued row and returns one update count per row, in queue order.
	 */
	public int[] executeInsertTunableBatch()
		throws SQLException
	{
		return executeBatch(insertTunableStatement);
	}
	
	/**
	 * Value is parameter 1 because the update puts SET before WHERE.
	 */
	private void fillUpdateTunableStatement(short tunableIndex, int nameIndex, int value)
		throws SQLException
	{
		updateTunableStatement.setInt(1, value);		
		updateTunableStatement.setInt(2, nameIndex);
		updateTunableStatement.setShort(3, tunableIndex);
	}
	
	/**
	 * Returns 0 when the subscriber has no row for this tunable; no insert is made in that case.
	 */
	public int updateTunable(short tunableIndex, int nameIndex, int value)
		throws SQLException
	{
		fillUpdateTunableStatement(tunableIndex, nameIndex, value);
		return executeUpdate(updateTunableStatement);
	}
	
	public void addBatchUpdateTunable(short tunableIndex, int nameIndex, int value)
		throws SQLException
	{
		fillUpdateTunableStatement(tunableIndex, nameIndex, value);
		addBatch(updateTunableStatement);
	}
	
	public int[] executeUpdateTunableBatch()
		throws SQLException
	{
		return executeBatch(updateTunableStatement);
	}

	/**
	 * Removes all tunables of one subscriber and returns how many were removed.
	 */
	public int deleteAllTunables(int nameIndex)
		throws SQLException
	{
		deleteAllTunablesStatement.setInt(1, nameIndex);
		return executeUpdate(deleteAllTunablesStatement);
	}
	
	/**
	 * Single tunable value of one subscriber; the ResultSet has no row when the pair is missing.
	 */
	public ResultSet getTunable(int nameIndex, short tunableIndex)
		throws SQLException
	{
		getTunableStatement.setInt(1, nameIndex);
		getTunableStatement.setShort(2, tunableIndex);
		
		return executeQuery(getTunableStatement);
	}

	
	public ResultSet getAllAttributes(int index)
		throws SQLException
	{
		return executeIndexQuery(getAllAttributesStatement, index);
	}

	/**
	 * Attribute values are strings, bound after name_index and attribute index.
	 */
	private void fillInsertAttributeStatement(short attributeIndex, int nameIndex, String value)
		throws SQLException
	{
		insertAttributeStatement.setInt(1, nameIndex);
		insertAttributeStatement.setShort(2, attributeIndex);
		insertAttributeStatement.setString(3, value);
	}
	
	public int insertAttribute(short attributeIndex, int nameIndex, String value)
		throws SQLException
	{
		fillInsertAttributeStatement(attributeIndex, nameIndex, value);		
		return executeUpdate(insertAttributeStatement);
	}
	
	/**
	 * Queues one attribute insert; executeInsertAttributeBatch sends them.
	 */
	public void addBatchInsertAttribute(short attributeIndex, int nameIndex, String value)
		throws SQLException
	{
		fillInsertAttributeStatement(attributeIndex, nameIndex, value);
		addBatch(insertAttributeStatement);		
	}
	
	public int[] executeInsertAttributeBatch()
		throws SQLException
	{
		return executeBatch(insertAttributeStatement);		
	}
	
	/**
	 * Value first, then name_index and attribute index, as the UPDATE text orders them.
	 */
	private void fillUpdateAttributeStatement(short attributeIndex, int nameIndex, String value)
		throws SQLException
	{
		updateAttributeStatement.setString(1, value);
		updateAttributeStatement.setInt(2, nameIndex);
		updateAttributeStatement.setShort(3, attributeIndex);
	}
		
	public int updateAttribute(short attributeIndex, int nameIndex, String value)
		throws SQLException
	{
		fillUpdateAttributeStatement(attributeIndex, nameIndex, value);		
		return executeUpdate(updateAttributeStatement);
	}

	public void addBatchUpdateAttribute(short attributeIndex, int nameIndex, String value)
		throws SQLException
	{
		fillUpdateAttributeStatement(attributeIndex, nameIndex, value);
		addBatch(updateAttributeStatement);
	}

	public int[] executeUpdateAttributeBatch()
		throws SQLException
	{
		return executeBatch(updateAttributeStatement);		
	}	

	/**
	 * Removes all attributes of one subscriber.
	 */
	public int deleteAllAttributes(int nameIndex)
		throws SQLException
	{
		deleteAllAttributesStatement.setInt(1, nameIndex);
		return executeUpdate(deleteAllAttributesStatement);
	}
	
	public ResultSet getAttribute(int nameIndex, short propertyIndex)
		throws SQLException
	{
		getAttributeStatement.setInt(1, nameIndex);
		getAttributeStatement.setShort(2, propertyIndex);
		
		return executeQuery(getAttributeStatement);
	}
	
	/**
	 * attName is bound as the short attribute index.
	 */
	public ResultSet getAttributeValue(int nameIndex, short attName) 
		throws SQLException
	{
		getAttributeValueStatement.setInt(1, nameIndex);
		getAttributeValueStatement.setShort(2, attName);
		
		return executeQuery(getAttributeValueStatement);
	}
	
	/**
	 * attIndex is bound with setInt against the attribute_index column.
	 */
	public ResultSet getSubNamesWithAttribute( int attIndex, String attValue ) throws SQLException
	{
		getSubsWithAttribute.setInt(1, attIndex);
		getSubsWithAttribute.setString(2, attValue);
		
		return executeQuery(getSubsWithAttribute);
	}
	
	/**
	 * Returns property index and value pairs of one subscriber.
	 */
	public ResultSet getAllProperties(int index)
		throws SQLException
	{
		return executeIndexQuery(getAllPropertiesStatement, index);
	}

	/**
	 * Property values are longs, bound after name_index and property index.
	 */
	private void fillInsertPropertyStatement(short propertyIndex, int nameIndex, long value)
		throws SQLException
	{
		insertPropertyStatement.setInt(1, nameIndex);
		insertPropertyStatement.setShort(2, propertyIndex);
		insertPropertyStatement.setLong(3, value);		
	}
	
	public int insertProperty(short propertyIndex, int nameIndex, long value)
		throws SQLException
	{
		fillInsertPropertyStatement(propertyIndex, nameIndex, value);		
		return executeUpdate(insertPropertyStatement);
	}
	
	public void addBatchInsertProperty(short propertyIndex, int nameIndex, long value)
		throws SQLException
	{
		fillInsertPropertyStatement(propertyIndex, nameIndex, value);		
		addBatch(insertPropertyStatement);
	}
	
	public int[] executeInsertPropertyBatch()
		throws SQLException
	{
		return executeBatch(insertPropertyStatement);		
	}
	
	/**
	 * Value first, then name_index and property index.
	 */
	private void fillUpdatePropertyStatement(short propertyIndex, int nameIndex, long value)
		throws SQLException
	{
		updatePropertyStatement.setLong(1, value);
		updatePropertyStatement.setInt(2, nameIndex);
		updatePropertyStatement.setShort(3, propertyIndex);
	}

	public int updateProperty(short propertyIndex, int nameIndex, long value)
		throws SQLException
	{
		fillUpdatePropertyStatement(propertyIndex, nameIndex, value);		
		return executeUpdate(updatePropertyStatement);
	}
	
	public void addBatchUpdateProperty(short propertyIndex, int nameIndex, long value)
		throws SQLException
	{
		fillUpdatePropertyStatement(propertyIndex, nameIndex, value);
		addBatch(updatePropertyStatement);
	}
	
	public int[] executeUpdatePropertyBatch()
		throws SQLException
	{
		return executeBatch(updatePropertyStatement);
	}

	/**
	 * Removes all properties of one subscriber.
	 */
	public int deleteAllProperties(int nameIndex)
		throws SQLException
	{
		deleteAllPropertiesStatement.setInt(1, nameIndex);
		return executeUpdate(deleteAllPropertiesStatement);
	}
	/**
	 * IP, IPv6 and range statement fields follow; each is assigned in prepareStatements.
	 */
	private PreparedStatement insertIPAddressStatement;
	private PreparedStatement getAllIPV6AddressesStatement;
	private PreparedStatement deleteAllIPV6AddressesStatement;
	private PreparedStatement deleteCollidingIPV6AddressesStatement;
	private PreparedStatement insertIPV6AddressStatement;
	private PreparedStatement getAllIPRangesStatement;
	private PreparedStatement insertIPRangeStatement;
	private PreparedStatement updateIPRangeLeaseStatement;
	private PreparedStatement getIPRangeFirstCongestionStatement;
	private PreparedStatement getIPRangeCongestionsMaxStatement;
	private PreparedStatement getIPRangeCongestionsMinStatement;
	private PreparedStatement getIPRangeAllCongestionsStatement;
	private PreparedStatement deleteIPRangeCongestionsStatement;
	private PreparedStatement deleteIPRangeByRowIDStatement;
	private PreparedStatement deleteAllIPRangesStatement;
	private PreparedStatement pullByIPFromRangesStatement;
	private PreparedStatement deleteIPRangeStatement;
	private PreparedStatement deleteIPRangeIfExpiredStatement;
	private PreparedStatement getAllIPRangesForDeleteStatement;
	private PreparedStatement getNameAndDomainByIPRangeStatement;
	private PreparedStatement deleteTunneledIPAddressByRowStatement;
	private PreparedStatement getNameAndDomainByTunneledIPRangeStatement;
	private PreparedStatement getNameAndDomainByTunneledIPRangeOfCommunityStatement;
	private PreparedStatement deleteAllTunneledIPRangesStatement;
	private PreparedStatement getNumberOfTunneledIpRangesStatement;
	
	
	/**
	 * Removes every property row of the given index whose value equals giaddr, across all
	 * subscribers.
	 */
	public int deleteAllPropertiesForDevice(long giaddr, short propertyID) throws SQLException {
		deleteGiaddrPropertiesForDeviceStatement.setLong(1,giaddr);
		deleteGiaddrPropertiesForDeviceStatement.setShort(2, propertyID);
		return executeUpdate(deleteGiaddrPropertiesForDeviceStatement);
	}
	
	/**
	 * propertyNameIndex fills name_index and domainIndex fills property_index.
	 */
	public ResultSet getProperty(int propertyNameIndex, short domainIndex) throws SQLException {
		getPropertyStatement.setInt(1, propertyNameIndex);
		getPropertyStatement.setShort(2, domainIndex);
		return executeQuery(getPropertyStatement);
	}

	/**
	 * Returns the SE indices linked to the given name_index.
	 */
	public ResultSet getSEList( int vpnIndex) throws SQLException {
		return executeIndexQuery(getSEListStatement, vpnIndex);
	}
	
	/**
	 * domainIndex fills name_index and seIndex fills se_index.
	 */
	public ResultSet getLastRequestedSeTimestamp(short seIndex, int domainIndex) throws SQLException {
		getLastRequestedSeTimestampStatement.setInt(1,domainIndex);
		getLastRequestedSeTimestampStatement.setShort(2, seIndex);
		return executeQuery(getLastRequestedSeTimestampStatement);
	}
	
	/**
	 * Timestamp first, then name_index and se_index, matching SET before WHERE.
	 */
	private void fillUpdateLastRequestedSEStatement(short seIndex, int domainIndex, long time) throws SQLException {
		updateLastRequestedSeTimestampStatement.setTimestamp(1, new Timestamp(time));
		updateLastRequestedSeTimestampStatement.setInt(2,domainIndex);
		updateLastRequestedSeTimestampStatement.setShort(3, seIndex);
	}
	
	/**
	 * Returns 0 when no link exists for the pair; no link is created.
	 */
	public int updateLastRequestedSE(short seIndex, int domainIndex, long time) throws SQLException {
		fillUpdateLastRequestedSEStatement(seIndex,domainIndex,time);
		return executeUpdate(updateLastRequestedSeTimestampStatement);
	}
	
	/**
	 * Column order is name_index, se_index, last_requested.
	 */
	private void fillInsertSEStatement(short seIndex, int domainIndex, Timestamp time) throws SQLException {
		insertSEStatement.setInt(1,domainIndex);
		insertSEStatement.setShort(2, seIndex);
		insertSEStatement.setTimestamp(3,time);
	}

	public int insertSE(short seIndex, int domainIndex, long time) throws SQLException {
		this.fillInsertSEStatement(seIndex, domainIndex,new Timestamp(time));
		return executeUpdate(insertSEStatement);
	}


	/**
	 * Queues one SE link; executeInsertSEBatch sends them.
	 */
	public void addBatchInsertSE(short seIndex, int domainIndex, long time) throws SQLException {
		fillInsertSEStatement(seIndex, domainIndex,new Timestamp(time));
		addBatch(insertSEStatement);
	}
	
	public int[] executeInsertSEBatch() throws SQLException {
		return executeBatch(insertSEStatement);
	}

	
	/**
	 * domainIndex is matched against name_index; all SE links of it go.
	 */
	public int deleteAllSEs(int domainIndex) throws SQLException {
		deleteSEListStatement.setInt(1, domainIndex);
		return executeUpdate(deleteSEListStatement);
	}

	public int deleteSE(short seIndex, int domainIndex) throws SQLException {
		deleteSEStatement.setInt(1, domainIndex);
		deleteSEStatement.setShort(2, seIndex);
		return executeUpdate(deleteSEStatement);
	}

	/**
	 * timestamp becomes the guard: the link is removed only if last_requested is NULL or not after
	 * it.
	 */
	public int conditionalDeleteSE(short seIndex, int domainIndex, long timestamp) throws SQLException {
		conditionalDeleteSEStatement.setInt(1, domainIndex);
		conditionalDeleteSEStatement.setShort(2, seIndex);
		conditionalDeleteSEStatement.setTimestamp(3, new Timestamp(timestamp));
		return executeUpdate(conditionalDeleteSEStatement);
	}

	/**
	 * seIndex is widened to int for binding.
	 */
	public int deleteSubscribersBySEIndex(short seIndex) throws SQLException {
		deleteSubscribersBySEIndexStatement.setInt(1,seIndex);
		return executeUpdate(deleteSubscribersBySEIndexStatement);
	}
	
	
	
	/**
	 * Name is parameter 1 and index 2, following SET before WHERE.
	 */
	public int updateSEName(String name, short seIndex)throws SQLException {
		updateSENameStatement.setString(1,name);
		updateSENameStatement.setShort(2,seIndex);
		return executeUpdate(updateSENameStatement);
	}
	

	/**
	 * Returns low_ip, high_ip and lease of one owner's ranges.
	 */
	public ResultSet getAllIPRanges(int domainIndex) throws SQLException {
		return executeIndexQuery(this.getAllIPRangesStatement, domainIndex);
	}
	
	/**
	 * A negative lease stores NULL; lease 0 is kept as the epoch timestamp, not NULL.
	 */
	private final void fillInsertIPRangeStatement(long lowerIP, long upperIP, long lease, int domainIndex)
	throws SQLException {
		insertIPRangeStatement.setLong(1, lowerIP);
		insertIPRangeStatement.setLong(2, upperIP);
		if ( lease >= 0  ) 
			insertIPRangeStatement.setTimestamp(3, new Timestamp(lease));
		else 
			insertIPRangeStatement.setNull(3, java.sql.Types.TIMESTAMP);
		insertIPRangeStatement.setInt(4, domainIndex);
	}

	/**
	 * Inserts a range; overlap removal is done separately through deleteCollidingIPRanges.
	 */
	public int insertIPRange(long lowerIP, long upperIP,
			long lease, int domainIndex) throws SQLException  {
		fillInsertIPRangeStatement(lowerIP,upperIP,lease,domainIndex);
		return executeUpdate(insertIPRangeStatement);
	}

	public void addBatchInsertIPRange(long lowerIP, long upperIP,
			long lease, int domainIndex) throws SQLException {
		fillInsertIPRangeStatement(lowerIP,upperIP,lease,domainIndex);
		addBatch(insertIPRangeStatement);
	}

	public int[] executeInsertIPRangeBatch() throws SQLException {
		return executeBatch(insertIPRangeStatement);
	}
	
	/**
	 * Upper bound goes to parameter 1 and lower to 2, as the overlap test low_ip <= upper AND
	 * high_ip >= lower needs.
	 */
	private void fillDeleteCollidingIPRangesStatement(long lowerIP,long upperIP) throws SQLException {
		deleteIPRangeCongestionsStatement.setLong(1,upperIP);
		deleteIPRangeCongestionsStatement.setLong(2,lowerIP);
	}
	
	/**
	 * Returns how many overlapping ranges were removed, across all owners.
	 */
	public int deleteCollidingIPRanges(long lowerIP,long upperIP) throws SQLException {
		fillDeleteCollidingIPRangesStatement(lowerIP,upperIP);
		return executeUpdate(deleteIPRangeCongestionsStatement);
	}

	public void addBatchDeleteCollidingIPRanges(long lowerIP,long upperIP) throws SQLException {
		fillDeleteCollidingIPRangesStatement(lowerIP,upperIP);
		addBatch(deleteIPRangeCongestionsStatement);
	}
	
	public int[] executeDeleteCollidingIPRangesBatch() throws SQLException {
		return executeBatch(deleteIPRangeCongestionsStatement);
	}

// Delete IP Range In Db By Row ID	
	public int deleteIPRangesByRow(byte[] rowId) throws SQLException {
		// rowId holds the rowid bytes read from getAllIPRangesForDelete.
		deleteIPRangeByRowIDStatement.setBytes(1, rowId);
		return executeUpdate(deleteIPRangeByRowIDStatement);
	}
	
	/**
	 * Queues one by-row delete; executeDeleteIPRangesByRowBatch sends them.
	 */
	public void addBatchDeleteIPRangesByRow(byte[] rowId) throws SQLException {
		deleteIPRangeByRowIDStatement.setBytes(1, rowId);
		addBatch(deleteIPRangeByRowIDStatement);
	}

	public int[] executeDeleteIPRangesByRowBatch() throws SQLException {
		return executeBatch(deleteIPRangeByRowIDStatement);
	}

	/**
	 * Looks up collisions for the range fromAddress..toAddress in three steps. The max and min
	 * lookups seed the bounds, and each falls back to fromAddress when it yields no value. The
	 * first-collision query then checks whether anything overlaps. Only if it does is the wider
	 * query run and its result returned.
	 */
	public ResultSet getIPRangeCongestions(long fromAddress, long toAddress)
	throws SQLException {
		getIPRangeCongestionsMaxStatement.setLong(1, fromAddress);
		ResultSet maxResult = executeQuery(getIPRangeCongestionsMaxStatement);
		// Fallback when the aggregate gives NULL, as it does when no range starts at or below
		// fromAddress.
		long max = fromAddress;
		if (maxResult.next()) {
			max = maxResult.getLong(1);
			// getLong returns 0 for NULL, so wasNull tells a real start of 0 from no start at all.
			if (maxResult.wasNull())
				max = fromAddress;
		}
		getIPRangeCongestionsMinStatement.setLong(1, fromAddress);
		maxResult = this.executeQuery(getIPRangeCongestionsMinStatement);
		// With starts at 10 and 30 and fromAddress 25, max is 10 and min is 30.
		long min = fromAddress;
		if (maxResult.next()) {
			min = maxResult.getLong(1);
			if (maxResult.wasNull())
				min = fromAddress;
		}
		// Parameters 1 and 3 take the neighbouring starts, 2 and 4 the end of the requested range.
		getIPRangeFirstCongestionStatement.setLong(1, max);
		getIPRangeFirstCongestionStatement.setLong(2, toAddress);
		getIPRangeFirstCongestionStatement.setLong(3, min);
		getIPRangeFirstCongestionStatement.setLong(4, toAddress);
		ResultSet firstCong = executeQuery(getIPRangeFirstCongestionStatement);
		// Returns on the first row, so the loop acts as an if: the window query runs only when
		// some overlap exists.
		while (firstCong.next()) {
			getIPRangeAllCongestionsStatement.setLong(1, toAddress);
			// Window width comes from maxRangeSize: with its value 1 and range 25..26, starts are
			// taken from 24 to 26 and ends from 25 to 27.
			getIPRangeAllCongestionsStatement.setLong(2, (toAddress - 2
					* maxRangeSize));
			getIPRangeAllCongestionsStatement.setLong(3, fromAddress);
			getIPRangeAllCongestionsStatement.setLong(4, (fromAddress + 2
					* maxRangeSize));
			return executeQuery(getIPRangeAllCongestionsStatement);
		}
		// returns an empty result set
		return firstCong;
	}

	/**
	 * Removes one tunneled address row by rowid.
	 */
	public int deleteTunneledIPAddressByRow(byte[] rowId) throws SQLException {
		deleteTunneledIPAddressByRowStatement.setBytes(1, rowId);
		return executeUpdate(deleteTunneledIPAddressByRowStatement);
	}
	
	public void addBatchDeleteTunneledIPAddressByRow(byte[] rowId) throws SQLException {
		deleteTunneledIPAddressByRowStatement.setBytes(1, rowId);
		addBatch(deleteTunneledIPAddressByRowStatement);
	}

	public int[] executeDeleteTunneledIPAddressByRowBatch() throws SQLException {
		return executeBatch(deleteTunneledIPAddressByRowStatement);
	}
	
	/**
	 * Removes every range owned by one name_index.
	 */
	public int deleteAllIPRanges(int domainIndex) throws SQLException {
		deleteAllIPRangesStatement.setInt(1, domainIndex);
		return executeUpdate(deleteAllIPRangesStatement);
	}
	
	/**
	 * vpnIndex is matched against name_index in the tunneled ranges table.
	 */
	public int deleteAllTunneledIPRanges(int vpnIndex) throws SQLException {
		deleteAllTunneledIPRangesStatement.setInt(1, vpnIndex);
		return executeUpdate(deleteAllTunneledIPRangesStatement);
	}
	
	public ResultSet getNumberOfTunneledIpRanges() throws SQLException {
		return executeQuery(getNumberOfTunneledIpRangesStatement);
	}
	
	/**
	 * Two steps: nearest start at or below ip, then the range with that start reaching ip. With no
	 * wasNull check, a NULL aggregate reads as 0, so when no range starts at or below ip the
	 * second query looks for a range starting at 0.
	 */
	public ResultSet pullFromRanges(long ip) throws SQLException {
		getIPRangeCongestionsMaxStatement.setLong(1,ip);
		long max = ip;
		ResultSet result = null;
		try {
		result = executeQuery(getIPRangeCongestionsMaxStatement);
		if (result.next()) 	max = result.getLong(1);		
		} finally {
			// The aggregate result is closed before the second query runs.
			if (result != null) result.close();
		}
		pullByIPFromRangesStatement.setLong(1, max);
		pullByIPFromRangesStatement.setLong(2, ip);
		return executeQuery(pullByIPFromRangesStatement);
	}

	/**
	 * Bindings follow the SQL: bounds, name_index, lease threshold.
	 */
	private final void fillDeleteIpRangeIfExpiredStatement(long lower, long upper,int domainIndex, long time) throws SQLException {
		deleteIPRangeIfExpiredStatement.setLong(1, lower);
		deleteIPRangeIfExpiredStatement.setLong(2, upper);
		deleteIPRangeIfExpiredStatement.setInt(3,domainIndex);
		deleteIPRangeIfExpiredStatement.setTimestamp(4,new Timestamp(time));
	}
	
	/**
	 * Returns 1 when the exact range of this owner had a lease earlier than time, otherwise 0.
	 */
	public int deleteIPRangeIfExpired(long lower, long upper,int domainIndex, long time) throws SQLException {
	 	fillDeleteIpRangeIfExpiredStatement(lower, upper, domainIndex, time);
	 	return executeUpdate(deleteIPRangeIfExpiredStatement);
	}
	
	public void addBatchDeleteIPRangeIfExpired(long lower, long upper,int domainIndex, long time) throws SQLException {
		fillDeleteIpRangeIfExpiredStatement(lower, upper, domainIndex, time);
	 	addBatch(deleteIPRangeIfExpiredStatement);
	}

	public int[] executeDeleteIPRangeIfExpiredBatch() throws SQLException {
		return executeBatch(deleteIPRangeIfExpiredStatement);
	}
	
	/**
	 * Bounds and owner must all match for the row to go.
	 */
	private final void fillDeleteIpRangeStatement(long lower, long upper, int domainIndex) throws SQLException {
		deleteIPRangeStatement.setLong(1,lower);
		deleteIPRangeStatement.setLong(2,upper);
		deleteIPRangeStatement.setInt(3,domainIndex);
	}
	
	/**
	 * Returns 0 when this owner does not hold exactly these bounds.
	 */
	public int deleteIPRange(long lower, long upper,int domainIndex) throws SQLException {
		fillDeleteIpRangeStatement(lower, upper, domainIndex);
	 	return executeUpdate(deleteIPRangeStatement);
	}
	
	public void addBatchDeleteIPRange(long lower, long upper,int domainIndex) throws SQLException {
		fillDeleteIpRangeStatement(lower, upper, domainIndex);
	 	addBatch(deleteIPRangeStatement);
	}
	
	public int[] executeDeleteIPRangeBatch() throws SQLException {
		return executeBatch(deleteIPRangeStatement);
	}
	
	/**
	 * Returns rowid, low_ip and high_ip so each range can be removed by row.
	 */
	public ResultSet getAllIPRangesForDelete(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllIPRangesForDeleteStatement,domainIndex);
	}
	
	/**
	 * Third argument is bound to vpn_index.
	 */
	public ResultSet getNameAndDomainByTunneledIPRange(long fromAddressLong, long toAddressLong,int domainIndex) throws SQLException {
		getNameAndDomainByTunneledIPRangeStatement.setLong(1, fromAddressLong);
		getNameAndDomainByTunneledIPRangeStatement.setLong(2, toAddressLong);
		getNameAndDomainByTunneledIPRangeStatement.setInt(3, domainIndex);
		return this.executeQuery(getNameAndDomainByTunneledIPRangeStatement);
	}

	/**
	 * Same lookup, limited to ranges tagged with a community.
	 */
	public ResultSet getNameAndDomainByTunneledIPRangeOfCommunity(long fromAddressLong, long toAddressLong,int domainIndex) throws SQLException {
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setLong(1, fromAddressLong);
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setLong(2, toAddressLong);
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setInt(3, domainIndex);
		return this.executeQuery(getNameAndDomainByTunneledIPRangeOfCommunityStatement);
	}

	/**
	 * Exact bounds only; a range merely containing these bounds does not match.
	 */
	public ResultSet getNameAndDomainByIPRange(long from, long to) throws SQLException {
		getNameAndDomainByIPRangeStatement.setLong(1, from);
		getNameAndDomainByIPRangeStatement.setLong(2, to);
		return this.executeQuery(getNameAndDomainByIPRangeStatement);
	}
	
	/**
	 * A negative lease stores NULL; the row is chosen by its exact bounds.
	 */
	private final void fillUpdateIPRangeLeaseStatement( long lowerIP, long upperIP, long lease)
	throws SQLException {
		if ( lease >= 0 )
			updateIPRangeLeaseStatement.setTimestamp(1, new Timestamp(lease));
		else
			updateIPRangeLeaseStatement.setNull(1, java.sql.Types.TIMESTAMP);
		updateIPRangeLeaseStatement.setLong(2,lowerIP);
		updateIPRangeLeaseStatement.setLong(3,upperIP);
	}
	
	/**
	 * Returns how many rows with these exact bounds got the lease.
	 */
	public int updateIPRangeLease( long lowerIP, long upperIP, long lease)
	throws SQLException {
		fillUpdateIPRangeLeaseStatement(lowerIP,upperIP,lease);
		return executeUpdate(updateIPRangeLeaseStatement);
	}
	
	public void addBatchUpdateIPRangeLease( long lowerIP, long upperIP, long lease)
	throws SQLException {
		fillUpdateIPRangeLeaseStatement(lowerIP,upperIP,lease);
		addBatch(updateIPRangeLeaseStatement);
	}
	
	public int[] executeUpdateIPRangeLeaseBatch() throws SQLException {
		return executeBatch(updateIPRangeLeaseStatement);
	}

	/**
	 * Returns ip and lease of one owner's IPv4 addresses.
	 */
	public ResultSet getAllIPAddresses(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllIPAddressesStatement, domainIndex);
	}
	/**
	 * Returns address part, prefix and lease of one owner's IPv6 entries.
	 */
	public ResultSet getAllIPV6Addresses(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllIPV6AddressesStatement, domainIndex);
	}
	
	/**
	 * A negative lease stores NULL; domainIndex fills name_index.
	 */
	private final void fillInsertIPAddressStatement(long address, long lease, int domainIndex) 
	throws SQLException {
		insertIPAddressStatement.setLong(1, address);
		if ( lease >= 0 )
			insertIPAddressStatement.setTimestamp(2, new Timestamp(lease));
		else 
			insertIPAddressStatement.setNull(2, java.sql.Types.TIMESTAMP);
		insertIPAddressStatement.setInt(3, domainIndex);
	}

	/**
	 * Inserts one address; removing other owners of it is done through deleteCollidingIPAddresses.
	 */
	public int insertIPAddress(long address, long lease, int domainIndex) throws SQLException  {
		this.fillInsertIPAddressStatement(address,lease,domainIndex);
		return executeUpdate(this.insertIPAddressStatement);
	}

	public void addBatchInsertIPAddress(long address, long lease, int domainIndex) throws SQLException {
		this.fillInsertIPAddressStatement(address,lease,domainIndex);
		addBatch(insertIPAddressStatement);
	}
	/**
	 * Prefix goes in as a byte next to the address part; a negative lease stores NULL.
	 */
	private final void fillInsertIPV6AddressStatement(long address, byte prefix, long lease, int domainIndex) 
	throws SQLException {
		insertIPV6AddressStatement.setLong(1, address);
		insertIPV6AddressStatement.setByte(2,prefix);
		if ( lease >= 0 )
			insertIPV6AddressStatement.setTimestamp(3, new Timestamp(lease));
		else 
			insertIPV6AddressStatement.setNull(3, java.sql.Types.TIMESTAMP);
		insertIPV6AddressStatement.setInt(4, domainIndex);
	}

	/**
	 * Inserts one IPv6 entry keyed by address part and prefix.
	 */
	public int insertIPV6Address(long address,byte prefix, long lease, int domainIndex) throws SQLException  {
		this.fillInsertIPV6AddressStatement(address,prefix,lease,domainIndex);
		return executeUpdate(this.insertIPV6AddressStatement);
	}

	public void addBatchInsertIPV6Address(long address,byte prefix, long lease, int domainIndex) throws SQLException {
		this.fillInsertIPV6AddressStatement(address, prefix, lease,domainIndex);
		addBatch(insertIPV6AddressStatement);
	}

	public int[] executeInsertIPV6AddressBatch() throws SQLException {
		return executeBatch(insertIPV6AddressStatement);
		
	}
	
	public int[] executeInsertIPAddressBatch() throws SQLException {
		return executeBatch(insertIPAddressStatement);
	}
	
	/**
	 * Collisions are every row with this address, whoever owns it.
	 */
	private void fillDeleteCollidingIPAddressesStatement(
			long address) throws SQLException {
		this.deleteCollidingIPAddressesStatement.setLong(1, address);
	}
	/**
	 * Returns how many rows held the address before removal.
	 */
	public int deleteCollidingIPAddresses(long address) throws SQLException {
		fillDeleteCollidingIPAddressesStatement(address);
		return executeUpdate(deleteCollidingIPAddressesStatement);
		
	}
	
	/**
	 * Removes every IPv6 entry of one name_index.
	 */
	public int deleteAllIPV6Addresses(int domainIndex) throws SQLException {
		this.deleteAllIPV6AddressesStatement.setInt(1, domainIndex);
		return executeUpdate(deleteAllIPV6AddressesStatement);
	}
	/**
	 * IPv6 collisions need address part and prefix to match together.
	 */
	private void fillDeleteCollidingIPV6AddressesStatement(
			long address,byte prefix) throws SQLException {
		this.deleteCollidingIPV6AddressesStatement.setLong(1, address);
		this.deleteCollidingIPV6AddressesStatement.setByte(2, prefix);
	}
	/**
	 * Returns how many rows held this address part and prefix.
	 */
	public int deleteCollidingIPV6Addresses(long address,byte prefix) throws SQLException {
		fillDeleteCollidingIPV6AddressesStatement(address,prefix);
		return executeUpdate(deleteCollidingIPV6AddressesStatement);
		
	}

	public void addBatchDeleteCollidingIPAddresses(long address) throws SQLException {
		fillDeleteCollidingIPAddressesStatement(address);
		addBatch(deleteCollidingIPAddressesStatement);
	}
	
	public void addBatchDeleteCollidingIPV6Addresses(long address,byte prefix) throws SQLException {
		fillDeleteCollidingIPV6AddressesStatement(address,prefix);
		addBatch(deleteCollidingIPV6AddressesStatement);
	}
	
	public int[] executeDeleteCollidingIPV6AddressesBatch() throws SQLException {
		return executeBatch(deleteCollidingIPV6AddressesStatement);
	}
	
	public int[] executeDeleteCollidingIPAddressesBatch() throws SQLException {
		return executeBatch(deleteCollidingIPAddressesStatement);
	}
	
	/**
	 * Static and not final, shared by every connection; getIPRangeCongestions widens its window by
	 * twice this value on each side.
	 */
	static long maxRangeSize = 1;
    // EASY QUERY STATEMENTS
    private PreparedStatement deleteAllIPAddressesStatement;
    private PreparedStatement deleteAllTunneledIPAddressesStatement;
    private PreparedStatement getNumberOfTunneledIpAddressesStatement;
    private PreparedStatement pullByIPAddressStatement;
    private PreparedStatement deleteIPAddressIfExpiredStatement;
    private PreparedStatement deleteIPV6AddressIfExpiredStatement;
    private PreparedStatement deleteIPAddressStatement;
    private PreparedStatement deleteIPV6AddressStatement;
    private PreparedStatement updateIPAddressLeaseStatement;
    private PreparedStatement updateIPV6AddressLeaseStatement;
    private PreparedStatement deleteIPAddressByRowStatement;
    private PreparedStatement deleteIPV6AddressByRowStatement;
    private PreparedStatement getAllIPAddressesForDeleteStatement;
    private PreparedStatement getAllIPV6AddressesForDeleteStatement;
    private PreparedStatement getNameAndDomainByTunneledIPAddressStatement;
    private PreparedStatement getNameAndDomainByIPAddressStatement;
    private PreparedStatement getNameAndDomainByIPV6AddressStatement;
    private PreparedStatement getIPAddressesCongestionsStatement;
    private PreparedStatement getIPV6AddressesCongestionsStatement;
    private PreparedStatement pullByTunnelIDStatement;

    // all IP addresses
    public int deleteIPAddressesByRow(byte row[]) throws SQLException {
        // Row ids come from getAllIPAddressesForDelete on the IPv4 mappings table.
        deleteIPAddressByRowStatement.setBytes(1, row);
        return executeUpdate(deleteIPAddressByRowStatement);
    }

    public void addBatchDeleteIPAddressesByRow(byte row[]) throws SQLException {
        deleteIPAddressByRowStatement.setBytes(1, row);
        addBatch(deleteIPAddressByRowStatement);
    }

    public int[] executeDeleteIPAddressesByRowBatch() throws SQLException {
        return executeBatch(deleteIPAddressByRowStatement);
    }

    // all IPv6 addresses
    public int deleteIPV6AddressesByRow(byte row[]) throws SQLException {
        // Row ids come from getAllIPV6AddressesForDelete.
        deleteIPV6AddressByRowStatement.setBytes(1, row);
        return executeUpdate(deleteIPV6AddressByRowStatement);
    }

    public void addBatchDeleteIPV6AddressesByRow(byte row[]) throws SQLException {
        deleteIPV6AddressByRowStatement.setBytes(1, row);
        addBatch(deleteIPV6AddressByRowStatement);
    }

    public int[] executeDeleteIPV6AddressesByRowBatch() throws SQLException {
        return executeBatch(deleteIPV6AddressByRowStatement);
    }

    // ip address congestion related
    public ResultSet getIPV6AddressCongestions(long ip, short prefixLen) throws SQLException {
        getIPV6AddressesCongestionsStatement.setLong(1, ip);
        getIPV6AddressesCongestionsStatement.setByte(2, (byte) prefixLen);
        return executeQuery(getIPV6AddressesCongestionsStatement);
    }

    public ResultSet getIPAddressCongestions(long ip) throws SQLException {
        // Returns rowid, ip and owner of every row holding the address.
        getIPAddressesCongestionsStatement.setLong(1, ip);
        return executeQuery(getIPAddressesCongestionsStatement);
    }

    // delete all
    public int deleteAllIPAddresses(int name_key) throws SQLException {
        deleteAllIPAddressesStatement.setInt(1, name_key);
        return executeUpdate(deleteAllIPAddressesStatement);
    }

    /**
     * Removes every tunneled address row of one name_index.
     */
    public int deleteAllTunneledIPAddresses(int name_key) throws SQLException {
        deleteAllTunneledIPAddressesStatement.setInt(1, name_key);
        return executeUpdate(deleteAllTunneledIPAddressesStatement);
    }

    // get number of tunneled IP addresses
    public ResultSet getNumberOfTunneledIpAddresses() throws SQLException{
        return executeQuery(getNumberOfTunneledIpAddressesStatement);
    }

    /**
     * Returns subscriber identity, state and lease for one IPv4 address.
     */
    public ResultSet pullFromIPs(long ipAddress) throws SQLException {
        pullByIPAddressStatement.setLong(1, ipAddress);
        return executeQuery(pullByIPAddressStatement);
    }

    /**
     * Binds each value in array order to the IN list; the length must equal the placeholder count
     * fixed when preparePullIPv6Statement ran, since a longer array makes setLong fail on a
     * missing position and a shorter one leaves positions unbound.
     */
    public ResultSet pullFromIPv6s(long []ipAddress) throws SQLException {
        for (int i = 0; i < ipAddress.length; i++)
        {
            pullByIPV6AddressStatement.setLong(i + 1, ipAddress[i]);
        }

        return executeQuery(pullByIPV6AddressStatement);
    }

    // delete ipaddress if the lease has expired.
    private final void fillDeleteIPAddressIfExpiredStatement(long ip, int vpnIndex, long leaseThreshold) throws SQLException {
        deleteIPAddressIfExpiredStatement.setLong(1, ip);
        deleteIPAddressIfExpiredStatement.setInt(2, vpnIndex);
        deleteIPAddressIfExpiredStatement.setTimestamp(3, new Timestamp(leaseThreshold));
    }

    /**
     * Order follows the SQL: address, name_index, threshold, prefix.
     */
    private final void fillDeleteIPV6AddressIfExpiredStatement(long ip, int vpnIndex, long leaseThreshold, byte prefixLen) throws SQLException {
        deleteIPV6AddressIfExpiredStatement.setLong(1, ip);
        deleteIPV6AddressIfExpiredStatement.setInt(2, vpnIndex);
        deleteIPV6AddressIfExpiredStatement.setTimestamp(3, new Timestamp(leaseThreshold));
        deleteIPV6AddressIfExpiredStatement.setByte(4, prefixLen);
    }

    /**
     * Returns 0 when no row matched or its lease was NULL or not earlier than the threshold.
     */
    public int deleteIPAddressIfExpired(long ip, int vpnIndex, long leaseThreshold) throws SQLException {
        fillDeleteIPAddressIfExpiredStatement(ip, vpnIndex, leaseThreshold);
        return executeUpdate(deleteIPAddressIfExpiredStatement);
    }

    public int deleteIPV6AddressIfExpired(long ip, int vpnIndex, long leaseThreshold, byte prefixLen) throws SQLException {
        fillDeleteIPV6AddressIfExpiredStatement(ip, vpnIndex, leaseThreshold, prefixLen);
        return executeUpdate(deleteIPV6AddressIfExpiredStatement);
    }

    public void addBatchDeleteIPAddressIfExpired(long ip, int vpnIndex, long leaseThreshold) throws SQLException {
        fillDeleteIPAddressIfExpiredStatement(ip, vpnIndex, leaseThreshold);
        addBatch(deleteIPAddressIfExpiredStatement);
    }

    public void addBatchDeleteIPV6AddressIfExpired(long ip, int vpnIndex, long leaseThreshold, byte prefixLen) throws SQLException {
        fillDeleteIPV6AddressIfExpiredStatement(ip, vpnIndex, leaseThreshold, prefixLen);
        addBatch(deleteIPV6AddressIfExpiredStatement);
    }

    /**
     * vpnIndex is bound to the name_index column.
     */
    private final void fillDeleteIPAddressStatement(long ip, int vpnIndex) throws SQLException {
        deleteIPAddressStatement.setLong(1, ip);
        deleteIPAddressStatement.setInt(2, vpnIndex);
    }

    /**
     * Returns 0 when this owner does not hold the address.
     */
    public int deleteIPAddress(long ip, int vpnIndex) throws SQLException {
        fillDeleteIPAddressStatement(ip, vpnIndex);
        return executeUpdate(deleteIPAddressStatement);
    }

    public void addBatchDeleteIPAddress(long ip, int vpnIndex) throws SQLException {
        fillDeleteIPAddressStatement(ip, vpnIndex);
        addBatch(deleteIPAddressStatement);
    }

    public int[] executeDeleteIPAddressBatch() throws SQLException {
        return executeBatch(deleteIPAddressStatement);
    }

    public int[] executeDeleteIPAddressIfExpiredBatch() throws SQLException {
        return executeBatch(deleteIPAddressIfExpiredStatement);
    }

    public int[] executeDeleteIPV6AddressIfExpiredBatch() throws SQLException {
        return executeBatch(deleteIPV6AddressIfExpiredStatement);
    }

    /**
     * Address part, prefix and owner must all match.
     */
    private final void fillDeleteIPV6AddressStatement(long ipAddr64, byte prefix_len, int vpn_index) throws SQLException {
        deleteIPV6AddressStatement.setLong(1, ipAddr64);
        deleteIPV6AddressStatement.setByte(2, prefix_len);
        deleteIPV6AddressStatement.setInt(3, vpn_index);
    }

    public int deleteIPV6Address(long ipAddr64, byte prefix_len, int vpn_index) throws SQLException {
        fillDeleteIPV6AddressStatement(ipAddr64, prefix_len, vpn_index);
        return executeUpdate(deleteIPV6AddressStatement);
    }

    public void addBatchDeleteIPV6Address(long ipAddr64, byte prefix_len, int vpn_index) throws SQLException {
        fillDeleteIPV6AddressStatement(ipAddr64, prefix_len, vpn_index);
        addBatch(deleteIPV6AddressStatement);
    }

    public int[] executeDeleteIPV6AddressBatch() throws SQLException {
        return executeBatch(deleteIPV6AddressStatement);
    }

    /**
     * Returns rowid and ip so each address can be removed by row.
     */
    public ResultSet getAllIPAddressesForDelete(int name_key) throws SQLException {
        return executeIndexQuery(getAllIPAddressesForDeleteStatement, name_key);
    }

    public ResultSet getAllIPV6AddressesForDelete(int name_key) throws SQLException {
        return executeIndexQuery(getAllIPV6AddressesForDeleteStatement, name_key);
    }

    /**
     * Matches the address inside one VPN and returns the owning subscriber.
     */
    public ResultSet getNameAndDomainByTunneledIPAddress(long ipAddress, int vpnIndex) throws SQLException {
        getNameAndDomainByTunneledIPAddressStatement.setLong(1, ipAddress);
        getNameAndDomainByTunneledIPAddressStatement.setInt(2, vpnIndex);
        return executeQuery(getNameAndDomainByTunneledIPAddressStatement);
    }

    /**
     * Owner of an IPv4 address, joined to subs.
     */
    public ResultSet getNameAndDomainByIPAddress(long ipAddress) throws SQLException {
        getNameAndDomainByIPAddressStatement.setLong(1, ipAddress);
        return executeQuery(getNameAndDomainByIPAddressStatement);
    }

    /**
     * Owner and lease of an IPv6 entry, matched by address part and prefix.
     */
    public ResultSet getNameAndDomainByIPV6Address(long ipAddress, byte prefix_len) throws SQLException {
        getNameAndDomainByIPV6AddressStatement.setLong(1, ipAddress);
        getNameAndDomainByIPV6AddressStatement.setByte(2, prefix_len);
        return executeQuery(getNameAndDomainByIPV6AddressStatement);
    }

    // a negative lease is stored as NULL
    private final void fillUpdateIPAddressLeaseStatement(long ipAddress, long lease) throws SQLException {
        if(lease >= 0) {
            updateIPAddressLeaseStatement.setTimestamp(1, new Timestamp(lease));
        } else {
            updateIPAddressLeaseStatement.setNull(1, Types.TIMESTAMP);
        }
        // Lease updates match on the address alone.
        updateIPAddressLeaseStatement.setLong(2, ipAddress);
    }

    /**
     * Returns how many rows holding the address got the lease.
     */
    public int updateIPAddressLease(long ipAddress, long lease) throws SQLException {
        fillUpdateIPAddressLeaseStatement(ipAddress, lease);
        return executeUpdate(updateIPAddressLeaseStatement);
    }

    public void addBatchUpdateIPAddressLease(long ipAddress, long lease) throws SQLException {
        fillUpdateIPAddressLeaseStatement(ipAddress, lease);
        addBatch(updateIPAddressLeaseStatement);
    }

    public int[] executeUpdateIPAddressLeaseBatch() throws SQLException {
        return executeBatch(updateIPAddressLeaseStatement);
    }

    /**
     * A negative lease stores NULL; address part and prefix select the rows.
     */
    private final void fillUpdateIPV6AddressLeaseStatement(long ipAddress, byte prefix_len, long lease) throws SQLException {
        if(lease >= 0) {
            updateIPV6AddressLeaseStatement.setTimestamp(1, new Timestamp(lease));
        } else {
            updateIPV6AddressLeaseStatement.setNull(1, Types.TIMESTAMP);
        }
        updateIPV6AddressLeaseStatement.setLong(2, ipAddress);
        updateIPV6AddressLeaseStatement.setByte(3, prefix_len);
    }

    public int updateIPV6AddressLease(long ipAddress, byte prefix_len, long lease) throws SQLException {
        fillUpdateIPV6AddressLeaseStatement(ipAddress, prefix_len, lease);
        return executeUpdate(updateIPV6AddressLeaseStatement);
    }

    public void addBatchUpdateIPV6AddressLease(long ipAddress, byte prefix_len, long lease) throws SQLException {
        fillUpdateIPV6AddressLeaseStatement(ipAddress, prefix_len, lease);
        addBatch(updateIPV6AddressLeaseStatement);
    }

    public int[] executeUpdateIPV6AddressLeaseBatch() throws SQLException {
        return executeBatch(updateIPV6AddressLeaseStatement);
    }

    /**
     * Labels come back highest first, each with its rowid.
     */
    public ResultSet getBgpLabelsByName(int name_key) throws SQLException {
        getBgpLabelsByNameStatement.setInt(1, name_key);
        return executeQuery(getBgpLabelsByNameStatement);
    }

    /**
     * Returns the mapping columns of one row by rowid.
     */
    public ResultSet getBgpLabelByRowId(byte []rowId) throws SQLException {
        getBgpLabelByRowIdStatement.setBytes(1, rowId);
        return executeQuery(getBgpLabelByRowIdStatement);
    }

    /**
     * Range bounds and RD must all match.
     */
    public ResultSet getBgpLabelByBgpRangeAndRd(long lowBgpIp, long highBgpIp, long RD) throws SQLException {
        getBgpLabelByBgpRangeAndRdStatement.setLong(1, lowBgpIp);
        getBgpLabelByBgpRangeAndRdStatement.setLong(2, highBgpIp);
        getBgpLabelByBgpRangeAndRdStatement.setLong(3, RD);
        return executeQuery(getBgpLabelByBgpRangeAndRdStatement);
    }

    /**
     * Returns rowid and name_index of mappings with this PE and label.
     */
    public ResultSet getVpnByPEAndLabel(long PE, int label) throws SQLException {
        getVpnByPEAndLabelStatement.setLong(1, PE);
        getVpnByPEAndLabelStatement.setInt(2, label);
        return executeQuery(getVpnByPEAndLabelStatement);
    }

    /**
     * PE, VPN id and exact BGP range bounds select the mapping.
     */
    public ResultSet getVpnByBgpRange(long PE, long vpnId, long logBgpIp, long highBgpIp) throws SQLException {
        getVpnByBgpRangeStatement.setLong(1, PE);
        getVpnByBgpRangeStatement.setLong(2, vpnId);
        getVpnByBgpRangeStatement.setLong(3, logBgpIp);
        getVpnByBgpRangeStatement.setLong(4, highBgpIp);
        return executeQuery(getVpnByBgpRangeStatement);
    }

    /**
     * A BgpLabel without label stores NULL as label and 0 for both range bounds and the RD, and
     * getBgpIpRange and getRD are not read then; with a label, all four values come from the
     * object.
     */
    private void fillInsertBgpLabelStatement(BgpLabel bgpLabel, int name_key) throws SQLException {
        insertBgpLabelStatement.setLong(1, bgpLabel.getPEIp());
        insertBgpLabelStatement.setLong(2, bgpLabel.getVpnId());

        if (bgpLabel.getLabel() != null) {
            // getLabel returns an object that is unboxed to int here, after the null check above.
            insertBgpLabelStatement.setInt(3, bgpLabel.getLabel());
            insertBgpLabelStatement.setLong(4, bgpLabel.getBgpIpRange().getMinIpAddr());
            insertBgpLabelStatement.setLong(5, bgpLabel.getBgpIpRange().getMaxIpAddr());
            insertBgpLabelStatement.setLong(6, bgpLabel.getRD());
        } else {
            insertBgpLabelStatement.setNull(3, Types.INTEGER);
            insertBgpLabelStatement.setLong(4, 0);
            insertBgpLabelStatement.setLong(5, 0);
            insertBgpLabelStatement.setLong(6, 0);
        }
        insertBgpLabelStatement.setInt(7, name_key);
    }

    /**
     * Inserts one mapping; returns the insert count.
     */
    public int insertBgpLabel(BgpLabel bgpLabel, int name_key) throws SQLException {
        fillInsertBgpLabelStatement(bgpLabel, name_key);
        return executeUpdate(insertBgpLabelStatement);
    }

    public void addBatchInsertBgpLabel(BgpLabel bgpLabel, int name_key) throws SQLException {
        fillInsertBgpLabelStatement(bgpLabel, name_key);
        addBatch(insertBgpLabelStatement);
    }

    public int[] executeInsertBgpLabelBatch() throws SQLException {
        return executeBatch(insertBgpLabelStatement);
    }

    /**
     * Row ids come from getBgpLabelsByName.
     */
    public int deleteBgpLabelByRow(byte[] rowid) throws SQLException {
        deleteByRowStatement.setBytes(1, rowid);
        return executeUpdate(deleteByRowStatement);
    }

    public void addBatchDeleteBgpLabelByRow(byte[] rowid) throws SQLException {
        deleteByRowStatement.setBytes(1, rowid);
        addBatch(deleteByRowStatement);
    }

    public int[] executeDeleteBgpLabelByRowBatch() throws SQLException {
        return executeBatch(deleteByRowStatement);
    }

    /**
     * Removes all mappings of one name_index.
     */
    public int deleteBgpLabelsByName(int name_key) throws SQLException {
        deleteByNameStatement.setInt(1, name_key);
        return executeUpdate(deleteByNameStatement);
    }

    /**
     * Only the PE address and VPN id of the label are bound.
     */
    public ResultSet getNameAndDomainByBgpLabel(BgpLabel bgpLabel) throws SQLException {
        getNameAndDomainByBgpLabelStatement.setLong(1, bgpLabel.getPEIp());
        getNameAndDomainByBgpLabelStatement.setLong(2, bgpLabel.getVpnId());
        return executeQuery(getNameAndDomainByBgpLabelStatement);
    }

    /**
     * Name and domain of a VPN by its index.
     */
    public ResultSet getVpnNameAndDomainByIndex(int name_key) throws SQLException {
        getVpnNameAndDomainByIndex.setInt(1, name_key);
        return executeQuery(getVpnNameAndDomainByIndex);
    }

    /**
     * Removes every owner's row for this tunnel ID.
     */
    public int deleteCollidingTunnelIDs(int tunnelID) throws SQLException {
        deleteCollidingTunnelIDsStatement.setInt(1, tunnelID);
        return executeUpdate(deleteCollidingTunnelIDsStatement);
    }

    public void addBatchDeleteCollidingTunnelIDs(int tunnelID) throws SQLException {
        deleteCollidingTunnelIDsStatement.setInt(1, tunnelID);
        addBatch(deleteCollidingTunnelIDsStatement);
    }

    public int[] executeDeleteCollidingTunnelIDsBatch() throws SQLException {
        return executeBatch(deleteCollidingTunnelIDsStatement);
    }

    /**
     * Tunnel IDs of one owner.
     */
    public ResultSet getAllTunnelIDs(int name_key) throws SQLException {
        return executeIndexQuery(getAllTunnelIDsStatement, name_key);
    }

    /**
     * Tunnel ID first, then owner, matching the insert columns.
     */
    private void fillInsertTunnelIDStatement(int tunnelID, int name_key) throws SQLException {
        insertTunnelIDStatement.setInt(1, tunnelID);
        insertTunnelIDStatement.setInt(2, name_key);
    }

    /**
     * Inserts one tunnel ID for an owner.
     */
    public int insertTunnelID(int tunnelID, int name_key) throws SQLException {
        fillInsertTunnelIDStatement(tunnelID, name_key);
        return executeUpdate(insertTunnelIDStatement);
    }

    public void addBatchInsertTunnelID(int tunnelID, int name_key) throws SQLException {
        fillInsertTunnelIDStatement(tunnelID, name_key);
        addBatch(insertTunnelIDStatement);
    }

    public int[] executeInsertTunnelIDBatch() throws SQLException {
        return executeBatch(insertTunnelIDStatement);
    }

    /**
     * Removes every tunnel ID of one owner.
     */
    public int deleteAllTunnelIDs(int name_key) throws SQLException {
        deleteAllTunnelIDsStatement.setInt(1, name_key);
        return executeUpdate(deleteAllTunnelIDsStatement);
    }

    /**
     * Shares SQL with getNameAndDomainByTunnelID through a separate statement, so the two result
     * sets do not close each other.
     */
    public ResultSet pullFromTunnelIDs(int tunnelID) throws SQLException {
        pullByTunnelIDStatement.setInt(1, tunnelID);
        return executeQuery(pullByTunnelIDStatement);
    }

    /**
     * Tunnel ID and owner must match together.
     */
    private final void fillDeleteTunnelIDStatement (int tunnelID, int name_key) throws SQLException {
        deleteTunnelIDStatement.setInt(1, tunnelID);
        deleteTunnelIDStatement.setInt(2, name_key);
    }

    public int deleteTunnelID (int tunnelID, int name_key) throws SQLException {
        fillDeleteTunnelIDStatement(tunnelID, name_key);
        return executeUpdate(deleteTunnelIDStatement);
    }

    public void addBatchDeleteTunnelID(int tunnelID, int name_key) throws SQLException  {
        fillDeleteTunnelIDStatement(tunnelID, name_key);
        addBatch(deleteTunnelIDStatement);
    }

    public int[] executeDeleteTunnelIDBatch() throws SQLException {
        return executeBatch(deleteTunnelIDStatement);
    }

    /**
     * Returns rowid and tunnel ID so each can be removed by row.
     */
    public ResultSet getAllTunnelIDsForDelete(int name_key) throws SQLException {
        return executeIndexQuery(getAllTunnelIDsForDeleteStatement, name_key);
    }

    private final void fillDeleteTunnelIDByRowStatement(byte[] rowid) throws SQLException {
        deleteTunnelIDByRowStatement.setBytes(1, rowid);
    }
    /**
     * Removes one tunnel ID row by rowid.
     */
    public int deleteTunnelIDByRow(byte[] rowid) throws SQLException {
        fillDeleteTunnelIDByRowStatement(rowid);
        return executeUpdate(deleteTunnelIDByRowStatement);
    }
	private PreparedStatement getAllTunneledIPAddressesStatement;
	private PreparedStatement getAllTunneledIPAddressesWithVpnNameStatement;
	private PreparedStatement getAllTunneledIPAddressesForDeleteStatement;
	private PreparedStatement deleteCollidingTunneledIPAddressesStatement;
	private PreparedStatement insertTunneledIPAddressStatement;
	private PreparedStatement deleteTunneledIPAddressStatement;
	private PreparedStatement getAllTunneledIPRangesStatement;
	private PreparedStatement getAllTunneledIPRangesWithVpnNamesStatement;
	private PreparedStatement getAllTunneledIPRangesForDeleteStatement;
	private PreparedStatement insertTunneledIPRangeStatement;
	private PreparedStatement deleteTunneledIPRangeCongestionsStatement;
	private PreparedStatement deleteTunneledIPRangeStatement;
	private PreparedStatement deleteTunneledIPRangeByRowIDStatement;
	private PreparedStatement getAllCommunitiesStatement;
	private PreparedStatement getAllCommunitiesWithVpnNameStatement;
	private PreparedStatement insertCommunityStatement;
	private PreparedStatement deleteCommunityStatement;
	private PreparedStatement deleteAllCommunitiesOfSubscriberStatement;
	private PreparedStatement getAllTunneledIPRangesOfCommunity;
	private PreparedStatement getNameAndDomainByCommunityStatement;
	private PreparedStatement getNumberOfCommuitiesStatement;
	private PreparedStatement deleteAllTunneledIPOfVpnStatement;
	private PreparedStatement deleteAllTunneledIPRangesOfVpnStatement;
	private PreparedStatement deleteAllCommunitiesOfVpnStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpAddressStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpAddressInDomainStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpRangeInDomainStatement;
	private PreparedStatement addGiaddrValueStatement;
	private PreparedStatement deleteDeviceSceStatement;
	private PreparedStatement modifyDeviceHostNameStatement;
	private PreparedStatement deleteDeviceStatement;
	
	
	
	// Locking TimeOut
	static int secondsToWaitToDataStoreLevelLock = 60;
	/**
	 * Seconds bound into the lock-wait call when returning to row-level locking, while the
	 * data-store-level wait above is used on activation; both are static, so a change affects
	 * every connection.
	 */
	static int secondsToWaitToRowLevelLock = 10;
	
	/**
	 * Set to true by commit; nothing in this class resets it.
	 */
	boolean committed=false;
	

////////////////////////		TunnelID prepared statements////////////////////////////		
	
	public void addBatchDeleteTunnelIDByRow(byte[] rowid) throws SQLException {
		// Queues one by-row delete; executeDeleteTunnelIDByRowBatch sends them.
		fillDeleteTunnelIDByRowStatement(rowid);
		addBatch(deleteTunnelIDByRowStatement);
	}


	public int[] executeDeleteTunnelIDByRowBatch() throws SQLException {
		return executeBatch(deleteTunnelIDByRowStatement);		
	}
	
	/**
	 * Owner of a tunnel ID, joined to vpns.
	 */
	public ResultSet getNameAndDomainByTunnelID(int tunnelID) throws SQLException {
		getNameAndDomainByTunnelIDStatement.setInt(1, tunnelID);
		return executeQuery(getNameAndDomainByTunnelIDStatement);
	}
	

	/**
	 * minTunnelID is matched exactly by tunnelid = ?, returning every row holding it.
	 */
	public ResultSet getTunnelIDsCongestions(int minTunnelID) throws SQLException {
		getTunnelIDsCongestionsStatement.setInt(1, minTunnelID);
		return executeQuery(getTunnelIDsCongestionsStatement);
	}
	

	/**
	 * @return result set of all TunneledIPAddresses for a given domain
	 */
	public ResultSet getAllTunneledIPAddresses(int domainIndex) throws SQLException {		
		return executeIndexQuery(getAllTunneledIPAddressesStatement, domainIndex);
	}


	/**
	 * Returns address, VPN name and VPN index for each tunneled address of the owner.
	 */
	public ResultSet getAllTunneledIPAddressesWithVpnNames(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllTunneledIPAddressesWithVpnNameStatement, domainIndex);
	}


	/**
	 * Columns are ip, vpn_index, name_index, so nameIndex fills vpn_index and domainIndex fills
	 * name_index.
	 */
	private final void fillInsertTunneledIPAddressStatement(long tunneledIPAddress, int nameIndex,int domainIndex) throws SQLException {
		insertTunneledIPAddressStatement.setLong(1, tunneledIPAddress);
		insertTunneledIPAddressStatement.setInt(2, nameIndex);
		insertTunneledIPAddressStatement.setInt(3, domainIndex);
	}

	/**
	 * Inserts one tunneled address row.
	 */
	public int insertTunneledIPAddress(long tunneledIPAddress, int nameIndex,int domainIndex) throws SQLException {
		fillInsertTunneledIPAddressStatement(tunneledIPAddress, nameIndex, domainIndex);
		return executeUpdate(insertTunneledIPAddressStatement);
	}	
	
	public void addBatchInsertTunneledIPAddress(long tunneledIPAddress, int nameIndex,int domainIndex) throws SQLException {
		fillInsertTunneledIPAddressStatement(tunneledIPAddress, nameIndex, domainIndex);
		addBatch(insertTunneledIPAddressStatement);
	}
	
	public int[] executeInsertTunneledIPAddressBatch() throws SQLException {
		return executeBatch(insertTunneledIPAddressStatement);
	}
	
	/**
	 * Bounds, then nameIndex into vpn_index and domainIndex into name_index, then the community.
	 */
	private final void fillInsertTunneledIPRangeStatement(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int nameIndex,int domainIndex, long communityID) throws SQLException {
		insertTunneledIPRangeStatement.setLong(1, lowerTunneledIpRangeOffset);
		insertTunneledIPRangeStatement.setLong(2, upperTunneledIpRangeOffset);
		insertTunneledIPRangeStatement.setInt(3, nameIndex);
		insertTunneledIPRangeStatement.setInt(4, domainIndex);
		// Only -1 stores NULL; any other value, negatives included, is stored as given.
		if(communityID==-1){//in case this subscriber does not belong to a community.
			insertTunneledIPRangeStatement.setNull(5, java.sql.Types.BIGINT);
		} else {		
			insertTunneledIPRangeStatement.setLong(5, communityID);
		}
	
	}
	/**
	 * Inserts one tunneled range row.
	 */
	public int insertTunneledIPRange(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int nameIndex,int domainIndex, long communityID) throws SQLException {
		fillInsertTunneledIPRangeStatement(lowerTunneledIpRangeOffset, upperTunneledIpRangeOffset, nameIndex, domainIndex, communityID);
		return executeUpdate(insertTunneledIPRangeStatement);
	}
	
	public void addBatchInsertTunneledIPRange(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int nameIndex,	int domainIndex, long communityID) throws SQLException {
		fillInsertTunneledIPRangeStatement(lowerTunneledIpRangeOffset, upperTunneledIpRangeOffset, nameIndex, domainIndex, communityID);		
		addBatch(insertTunneledIPRangeStatement);
	}
	
	public int[] executeInsertTunneledIPRangeBatch() throws SQLException {
		return executeBatch(insertTunneledIPRangeStatement);
	}


	/**
	 * @param domainIndex
	 * @return result set of all TunneledIPRanges for a given domain
	 */
	public ResultSet getAllTunneledIPRanges(int domainIndex) throws SQLException {		
		return executeIndexQuery(getAllTunneledIPRangesStatement, domainIndex);
	}

	/**
	 * Returns rowid, bounds, VPN index and VPN name of one owner's ranges.
	 */
	public ResultSet getAllTunneledIPRangesForDelete(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllTunneledIPRangesForDeleteStatement, domainIndex);
	}
	
	/**
	 * Returns rowid, address, VPN index and VPN name of one owner's tunneled addresses.
	 */
	public ResultSet getAllTunneledIPAddressesForDelete(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllTunneledIPAddressesForDeleteStatement, domainIndex);
	}

	/**
	 * Bounds, owner and VPN must all match.
	 */
	private final void fillDeleteTunneledIpRangeStatement(long lowerIpRangeIndex,long upperIpRangeIndex, int nameIndex, int domainIndex) throws SQLException {
		deleteTunneledIPRangeStatement.setLong(1, lowerIpRangeIndex);
		deleteTunneledIPRangeStatement.setLong(2, upperIpRangeIndex);
		deleteTunneledIPRangeStatement.setInt(3, nameIndex);
		deleteTunneledIPRangeStatement.setInt(4, domainIndex);
	}

	/**
	 * Returns bounds, VPN name, VPN index and community of each range.
	 */
	public ResultSet getAllTunneledIPRangesWithVpnNames(int domainIndex) throws SQLException {
		return executeIndexQuery(getAllTunneledIPRangesWithVpnNamesStatement, domainIndex);
	}

	/**
	 * Returns 0 when these exact bounds are not held by this owner in this VPN.
	 */
	public int deleteTunneledIPRange(long lowerIpRangeIndex,long upperIpRangeIndex, int nameIndex, int domainIndex) throws SQLException {			
		fillDeleteTunneledIpRangeStatement(lowerIpRangeIndex, upperIpRangeIndex, nameIndex, domainIndex);
		return executeUpdate(deleteTunneledIPRangeStatement);
	}

	/**
	 * vpn_index is bound with setLong, widening the int.
	 */
	private void fillDeleteTunneledIPAddressStatement(long lowerIpRangeIndex, int subscriberIndex, int domainIndex) throws SQLException {
		deleteTunneledIPAddressStatement.setLong(1, lowerIpRangeIndex);
		deleteTunneledIPAddressStatement.setInt(2, subscriberIndex);
		deleteTunneledIPAddressStatement.setLong(3, domainIndex);
	}
	
	/**
	 * Returns 0 when this owner does not hold the address in this VPN.
	 */
	public int deleteTunneledIPAddress(long lowerTunneledIpRangeOffset, int subscriberIndex, int domainIndex) throws SQLException {		
		fillDeleteTunneledIPAddressStatement(lowerTunneledIpRangeOffset, subscriberIndex, domainIndex);
		return executeUpdate(deleteTunneledIPAddressStatement);
	}

	public void addBatchDeleteTunneledIPRange(long lowerIpRangeIndex,	long upperIpRangeIndex, int nameIndex, int domainIndex) throws SQLException {
		fillDeleteTunneledIpRangeStatement(lowerIpRangeIndex, upperIpRangeIndex, nameIndex, domainIndex);
		addBatch(deleteTunneledIPRangeStatement);
	}

	public int[] executeDeleteTunneledIPRangeBatch() throws SQLException {
		return executeBatch(deleteTunneledIPRangeStatement);
	}

	public void addBatchDeleteTunneledIPAddress	(long lowerTunneledIpRangeOffset, int subscriberIndex, int domainIndex) throws SQLException {
		fillDeleteTunneledIPAddressStatement(lowerTunneledIpRangeOffset, subscriberIndex, domainIndex);
		addBatch(deleteTunneledIPAddressStatement);
	}

	public int[] executeDeleteTunneledIPAddressBatch() throws SQLException {		
		return executeBatch(deleteTunneledIPAddressStatement);
	}


	/**
	 * Exact bounds plus VPN select the rows, whoever owns them.
	 */
	private void fillDeleteCollidingTunneledIPRangesStatement(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int domainIndex) throws SQLException {
		deleteTunneledIPRangeCongestionsStatement.setLong(1, lowerTunneledIpRangeOffset);
		deleteTunneledIPRangeCongestionsStatement.setLong(2, upperTunneledIpRangeOffset);
		deleteTunneledIPRangeCongestionsStatement.setInt(3, domainIndex);
	}
	/**
	 * Returns how many rows with these bounds in this VPN were removed.
	 */
	public int deleteCollidingTunneledIPRanges(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int domainIndex) throws SQLException {
		fillDeleteCollidingTunneledIPRangesStatement(lowerTunneledIpRangeOffset, upperTunneledIpRangeOffset, domainIndex);		
		return executeUpdate(deleteTunneledIPRangeCongestionsStatement);
	}

	public void addBatchDeleteCollidingTunneledIPRanges	(long lowerTunneledIpRangeOffset, long upperTunneledIpRangeOffset, int domainIndex) throws SQLException {
		fillDeleteCollidingTunneledIPRangesStatement(lowerTunneledIpRangeOffset, upperTunneledIpRangeOffset, domainIndex);
		addBatch(deleteTunneledIPRangeCongestionsStatement);
	}

	public int[] executeDeleteCollidingTunneledIPRangesBatch() throws SQLException {
		return executeBatch(deleteTunneledIPRangeCongestionsStatement);
	}

	public void addBatchDeleteTunneledIPRangesByRow	(byte[] rowID) throws SQLException {
		deleteTunneledIPRangeByRowIDStatement.setBytes(1, rowID);
		addBatch(deleteTunneledIPRangeByRowIDStatement);
	}

	/**
	 * Removes one tunneled range by rowid.
	 */
	public int deleteTunneledIPRangesByRow(byte[] rowID) throws SQLException {
		deleteTunneledIPRangeByRowIDStatement.setBytes(1, rowID);
		return executeUpdate(deleteTunneledIPRangeByRowIDStatement);
	}

	public int[] executeDeleteTunneledIPRangesByRowBatch() throws SQLException {
		return executeBatch(deleteTunneledIPRangeByRowIDStatement);
	}
	
	/**
	 * Address plus VPN select the rows, whoever owns them.
	 */
	private void fillDeleteCollidingTunneledIPAddressesStatement(long lowerTunneledIpRangeOffset,int domainIndex) throws SQLException {
		deleteCollidingTunneledIPAddressesStatement.setLong(1, lowerTunneledIpRangeOffset);
		deleteCollidingTunneledIPAddressesStatement.setInt(2, domainIndex);
	}

	/**
	 * Returns how many rows held the address in this VPN.
	 */
	public int deleteCollidingTunneledIPAddresses(long lowerTunneledIpRangeOffset,int domainIndex) throws SQLException {
		fillDeleteCollidingTunneledIPAddressesStatement(lowerTunneledIpRangeOffset, domainIndex);
		return executeUpdate(deleteCollidingTunneledIPAddressesStatement);
	}
	public void addBatchDeleteCollidingTunneledIPAddresses	(long lowerTunneledIpRangeOffset,int domainIndex) throws SQLException {
		fillDeleteCollidingTunneledIPAddressesStatement(lowerTunneledIpRangeOffset, domainIndex);
		addBatch(deleteCollidingTunneledIPAddressesStatement);
	}
	
	public int[] executeDeleteCollidingTunneledIPAddressesBatch() throws SQLException {
		return executeBatch(deleteCollidingTunneledIPAddressesStatement);
	}
	
	
	//////////////////////////  Community support ////////////////////////////////////////////
	public ResultSet getAllCommunities(int domainIndex) throws SQLException
	{
		// Returns rowid, community and VPN index of one owner's communities.
		return executeIndexQuery(getAllCommunitiesStatement, domainIndex);		
	}
	
	/**
	 * Returns community, VPN name and VPN index for each of the owner's communities.
	 */
	public ResultSet getAllCommunitiesWithVpnNames(int domainIndex) throws SQLException	{
		return executeIndexQuery(getAllCommunitiesWithVpnNameStatement, domainIndex);	
	}	


	/**
	 * Community value and VPN index select the ranges.
	 */
	public ResultSet getAllTunneledIpRangesOfCommunity(long community,int domainIndex) throws SQLException {

		getAllTunneledIPRangesOfCommunity.setLong(1, community);
		getAllTunneledIPRangesOfCommunity.setInt(2, domainIndex);

		return executeQuery(getAllTunneledIPRangesOfCommunity);
	}
	
	
	
	/**
	 * Community and VPN index identify the owner, joined to subs.
	 */
	public ResultSet getNameAndDomainByCommunity(long community,
			int domainIndex) throws SQLException {

			getNameAndDomainByCommunityStatement.setLong(1, community);
			getNameAndDomainByCommunityStatement.setInt(2, domainIndex);

			return executeQuery(getNameAndDomainByCommunityStatement);
	}
	
	/**
	 * One row holding the community count.
	 */
	public ResultSet getNumberOfCommuities() throws SQLException {
		return executeQuery(getNumberOfCommuitiesStatement);
	}
	

	
	/**
	 * Community first, then nameIndex into vpn_index and domainIndex into name_index.
	 */
	private final void fillInsertCommunityStatement(long communityID, int nameIndex, int domainIndex) throws SQLException 
	{		
		insertCommunityStatement.setLong(1, communityID);
		insertCommunityStatement.setInt(2, nameIndex);
		insertCommunityStatement.setInt(3, domainIndex);
	}
	
	/**
	 * Inserts one community row.
	 */
	public int insertCommunity(long communityID, int nameIndex, int domainIndex) throws SQLException
	{		
		fillInsertCommunityStatement(communityID, nameIndex, domainIndex);

		return executeUpdate(insertCommunityStatement);
	}	
	
	public void addBatchInsertCommunity(long communityID, int nameIndex, int domainIndex) throws SQLException
	{		
		fillInsertCommunityStatement(communityID, nameIndex, domainIndex);
		addBatch(insertCommunityStatement);		
	}
	
	public int[] executeInsertCommunityBatch() throws SQLException
	{		
		return executeBatch(insertCommunityStatement);		
	}

	/**
	 * Community and VPN select the rows to delete, whoever owns them.
	 */
	private final void fillDeleteCommunityStatement(long communityID, int domainIndex) throws SQLException
 {
		deleteCommunityStatement.setLong(1, communityID);
		deleteCommunityStatement.setInt(2, domainIndex);
	}
	
	/**
	 * Returns how many owners lost the community in this VPN.
	 */
	public int deleteCommunity(long communityID, int domainIndex) throws SQLException
	{
		fillDeleteCommunityStatement(communityID, domainIndex);

		return executeUpdate(deleteCommunityStatement);
	}
	
	public void addBatchDeleteCommunity(long communityID, int domainIndex) throws SQLException
	{		
		fillDeleteCommunityStatement(communityID, domainIndex);
		addBatch(deleteCommunityStatement);
	}
	
	public int[] executeDeleteCommunityBatch() throws SQLException
	{
		return executeBatch(deleteCommunityStatement);
	}	
	
	/**
	 * Removes the communities a subscriber owns, in every VPN.
	 */
	public int deleteAllCommunitiesOfSubscriberStatement(int subscriberIdx) throws SQLException {
		deleteAllCommunitiesOfSubscriberStatement.setInt(1, subscriberIdx);
		return executeUpdate(deleteAllCommunitiesOfSubscriberStatement);
	}

	/**
	 * domainIndex is matched against vpn_index.
	 */
	public int deleteAllTunneledIPOfVpnStatement(int domainIndex) throws SQLException{
		deleteAllTunneledIPOfVpnStatement.setInt(1,domainIndex);
		return executeUpdate(deleteAllTunneledIPOfVpnStatement);
		
	}
	
	/**
	 * domainIndex is matched against vpn_index in the tunneled ranges table.
	 */
	public int deleteAllTunneledIPRangesOfVpnStatement(int domainIndex) throws SQLException{
		deleteAllTunneledIPRangesOfVpnStatement.setInt(1,domainIndex);
		return executeUpdate(deleteAllTunneledIPRangesOfVpnStatement);
	}
   
	/**
	 * domainIndex is matched against vpn_index in the communities table.
	 */
	public int deleteAllCommunitiesOfVpnStatement(int domainIndex) throws SQLException{
		deleteAllCommunitiesOfVpnStatement.setInt(1,domainIndex);
		return executeUpdate(deleteAllCommunitiesOfVpnStatement);
	}
	
	/**
	 * One row holding the count of ranges other than the full span.
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpRange() throws SQLException {		
		return executeQuery(getNumOfNonFullRangeTunneledIpRangeStatement);
	}
	
	/**
	 * One row holding the count of tunneled addresses other than 0.
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpAddress() throws SQLException{
		return executeQuery(getNumOfNonFullRangeTunneledIpAddressStatement);
	}

	/**
	 * The short domain is widened to int for binding.
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpRangeInDomain(short domain)
			throws SQLException {
		getNumOfNonFullRangeTunneledIpRangeInDomainStatement.setInt(1, domain);
		return executeQuery(getNumOfNonFullRangeTunneledIpRangeInDomainStatement);
	}
	
	public ResultSet getNumOfNonFullRangeTunneledIpAddressInDomain(short domain)
	throws SQLException{
		getNumOfNonFullRangeTunneledIpAddressInDomainStatement.setInt(1, domain);
		return executeQuery(getNumOfNonFullRangeTunneledIpAddressInDomainStatement);
	}
	/*
	 * 
	 *  Local procedures
	 * 
	 */
	
	protected final static void addBatch(PreparedStatement preparedStatement) throws SQLException {
		// Queues the current bindings as one batch row and reports warnings raised while doing so.
		preparedStatement.addBatch();
        reportSQLWarning(preparedStatement.getWarnings());
	}
	
	
	/**
	 * Public entry for client code to run its own prepared statements with the same warning
	 * reporting.
	 */
	public int executeUpdateOnStmt(PreparedStatement stmnt) throws SQLException {
		return executeUpdate(stmnt);
	}
	
	/**
	 * Runs one update, reports warnings and returns the affected row count.
	 */
	protected final static int executeUpdate(PreparedStatement ps) throws SQLException {
		int result=0;
		result = ps.executeUpdate();
		reportSQLWarning(ps.getWarnings());
		return result;
	}	
	
	
	/**
	 * Warnings are reported once for the whole batch.
	 */
	protected final static int[] executeBatch(PreparedStatement ps) throws SQLException {		
		int[] result = ps.executeBatch();
		reportSQLWarning(ps.getWarnings());
		return result;
	}	
	
	/**
	 * Public entry for client queries with the same warning reporting.
	 */
	public ResultSet executeQueryOnStmt(PreparedStatement stmnt) throws SQLException {
		return executeQuery(stmnt);
	}	

	/**
	 * Warnings already on the statement are reported before running it, then those of the new
	 * ResultSet; re-executing a statement closes the ResultSet it returned before, so a caller
	 * finishes one result before calling the same method again.
	 */
	protected final static ResultSet executeQuery(PreparedStatement ps) throws SQLException {
		ResultSet result = null;
		reportSQLWarning(ps.getWarnings());
		result = ps.executeQuery();			
		reportSQLWarning(result.getWarnings());
		return result;
	}	
	
	// Binds the index to the first parameter and runs the query
	private static ResultSet executeIndexQuery(PreparedStatement ps, int index) throws SQLException {
		// Binds only parameter 1, so it suits statements whose single placeholder is the index.
		ps.setInt(1, index);
		return executeQuery(ps);
	}
	
	
	/**
	 * ********************** Transaction Management *****************************************
	 */


	public void commit() throws SQLException {
		// Commits the connection's current transaction and records it in committed.
		this.con.commit();
		this.committed=true;
	}

	/**
	 * Errors are logged rather than thrown, so rollback can be called from cleanup paths without a
	 * second try block.
	 */
	public void rollback() {
		try {
			this.con.rollback();
		}	
		catch (SQLException sqlEx) {	
			SmDbConnection.reportSQLException(sqlEx);
		} 
		catch (Throwable th) {		
			logcat.error("while rolling back ", th);
		}	
	}

	/**
	 * Switches to data-store-level locking, then sets the lock wait to
	 * secondsToWaitToDataStoreLevelLock and commits; the deactivate method makes the reverse calls
	 * in the opposite order.
	 */
	public void activateDataStoreLevelLocking() throws SQLException{
		Statement stmt = null;
		try {
			stmt = this.con.createStatement();

			stmt.execute("{CALL ttLockLevel ( 'DS' )}");
			stmt.execute("{CALL ttLockWait ( "+ secondsToWaitToDataStoreLevelLock + " )}");

			reportSQLWarning(stmt.getWarnings());
			this.con.commit();		
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}
	
	/**
	 * Sets the shorter row-level wait first, then returns to row locking and commits.
	 */
	public void deactivateDataStoreLevelLocking() throws SQLException{
		Statement stmt = null;
		try {
			stmt = this.con.createStatement();

			stmt.execute("{CALL ttLockWait ( "+ secondsToWaitToRowLevelLock + " )}");
			stmt.execute("{CALL ttLockLevel ( 'Row' )}");

			reportSQLWarning(stmt.getWarnings());
			this.con.commit();			
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}


	/**
	 * Turns low-memory warnings on with arguments 1 and 1 and commits; deactivate passes 0 and 0.
	 */
	public void activateLowMemoryWarnings() throws SQLException{
		Statement stmt = null;
		try {
			stmt = this.con.createStatement();

			stmt.execute("{CALL ttWarnOnLowMemory (1, 1)}");

			reportSQLWarning(stmt.getWarnings());
			this.con.commit();		
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	public void deactivateLowMemoryWarnings() throws SQLException{
		Statement stmt = null;
		try {
			stmt = this.con.createStatement();

			stmt.execute("{CALL ttWarnOnLowMemory (0, 0)}");

			reportSQLWarning(stmt.getWarnings());
			this.con.commit();
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}


	/**
	 * The caller owns the returned statement and must close it.
	 */
	public Statement createStatement() throws SQLException {		
		Statement stmnt = this.con.createStatement();		
		return stmnt;
	}

	/**
	 * Executes directly and discards the row count.
	 */
	public final void deleteDeviceSceStatement(int deviceDbIndex) throws SQLException {		
		deleteDeviceSceStatement.setInt(1,deviceDbIndex);
		deleteDeviceSceStatement.executeUpdate();
		reportSQLWarning(deleteDeviceSceStatement.getWarnings());
	}

	/**
	 * Host name is parameter 1 and device index 2.
	 */
	public final int modifyDeviceHostName(int deviceDbIndex,String hostName) throws SQLException {		
		modifyDeviceHostNameStatement.setString(1,hostName);
		modifyDeviceHostNameStatement.setInt(2,deviceDbIndex);
		return executeUpdate(modifyDeviceHostNameStatement);
	}	
	
	/**
	 * ipAddress is appended to the aliases list after a semicolon.
	 */
	public final int addGiaddrValue(int deviceDbIndex, String ipAddress) throws SQLException {		
		addGiaddrValueStatement.setString(1, ipAddress);
		addGiaddrValueStatement.setInt(2, deviceDbIndex);
		return executeUpdate(addGiaddrValueStatement);		
	}
    
    private PreparedStatement pushFreeVlinkIndexStatement;
    private PreparedStatement getNumberOfFreeVlinkIndicesStatement;
    private PreparedStatement getFreeChannelsRelatedToSceStatement;
    private PreparedStatement getFreeChannelIndexStatement;
    private PreparedStatement deleteFreeVlinkIndexStatement;        
    private PreparedStatement deleteAllFreeVlinkIndexStatement;
    
    private PreparedStatement removeGiaddrValueStatement; 
    private PreparedStatement updateMaxValidVlinkStatement; 
    private PreparedStatement getDeviceStatement;
    private PreparedStatement getDeviceVlinksStatement;
    private PreparedStatement getDeviceAliasesStatement;        
    private PreparedStatement modifyDeviceStatement; 
    private PreparedStatement modifyDeviceEnhancedStatement; 
    private PreparedStatement getSceIndexFromDeviceStatement;         
    private PreparedStatement getAllDeviceScesStatement;         
    private PreparedStatement getMaxNumberOfVlinksStatement;         
    private PreparedStatement getAllDevicesRelatedoSceStatement;         
    private PreparedStatement getNumberOfDevicesStatement;         
    private PreparedStatement getNumberOfDevicesInSceStatement;         
    private PreparedStatement getAllDevicesStatement;         
    private PreparedStatement getNumberOfVlinksStatement; 
    private PreparedStatement getAllChannelsRelateToDeviceStatement;
    private PreparedStatement insertDeviceStatement; 
    private PreparedStatement insertVLinkInDeviceStatementStatement;
    private PreparedStatement modifyDeviceNameStatement;    
    private PreparedStatement deleteDeviceVlinkStatement;     
    private PreparedStatement deleteVlinkStatement; 
    private PreparedStatement modifyVlinkStatement;    
    private PreparedStatement modifyVlinkNameStatement; 
        
    private PreparedStatement getVlinksRangeFirstStatement; 
    private PreparedStatement getVlinksRangeNextStatement; 
    private PreparedStatement getVlinksRangePrefixFirstStatement; 
    private PreparedStatement getVlinksRangePrefixNextStatement; 
    private PreparedStatement getChannelNameStatement;
    private PreparedStatement getVlinkDataStatement;       
    private PreparedStatement getChannelsVlinkDataStatement; 
    private PreparedStatement getVlinkDataByIdStatement;      
    private PreparedStatement getVlinkDataByIdForWBStatement;          
    private PreparedStatement getAssociateVlinkStatement;  
    private PreparedStatement getChannelsRelatedToVlinkStatement; 
    private PreparedStatement deleteChannelStatement; 
    private PreparedStatement insertChannelToVlinkStatement;
    private PreparedStatement modifyChannelStatement;   
    private PreparedStatement deleteChannelIndexStatement;
    

    /**
     * The value is bound three times: twice to find it in aliases and once for its length.
     */
    public final int removeGiaddrValue(int nameIndex, String giaddrValue) throws SQLException{
        removeGiaddrValueStatement.setString(1, giaddrValue);
        removeGiaddrValueStatement.setString(2, giaddrValue);
        removeGiaddrValueStatement.setString(3, giaddrValue);
        removeGiaddrValueStatement.setInt(4, nameIndex);
        
        return executeUpdate(removeGiaddrValueStatement);
    } 
    
    /**
     * The update count is discarded.
     */
    public final void updateMaxValidVlink(int numOfVlinks, int nameIndex) throws SQLException{
        updateMaxValidVlinkStatement.setInt(1, numOfVlinks);
        updateMaxValidVlinkStatement.setInt(2, nameIndex);
        executeUpdate(updateMaxValidVlinkStatement);
    } 

    /**
     * Returns the name of every device SCE entry.
     */
    public ResultSet getAllDeviceSces() throws SQLException{
        return executeQuery(getAllDeviceScesStatement);
    }
       
    /**
     * Returns vlink_max_value of one device SCE entry.
     */
    public ResultSet getMaxValidVlinkIndexInSce(int nameIndex) throws SQLException{ 
          getMaxNumberOfVlinksStatement.setInt(1, nameIndex);
          return executeQuery(getMaxNumberOfVlinksStatement);
    }
    
    /**
     * Returns every device row of one SCE.
     */
    public ResultSet getAllDevicesRelatedoSce(int sceIndex)  throws SQLException{
          getAllDevicesRelatedoSceStatement.setInt(1, sceIndex);
          return executeQuery(getAllDevicesRelatedoSceStatement);
	}

    public	ResultSet getNumberOfDevices()  throws SQLException{
        return executeQuery(getNumberOfDevicesStatement);
	}

    /**
     * One row holding the device count of one SCE.
     */
    public ResultSet getNumberOfDevicesInSce(int sceIndex)  throws SQLException{
          getNumberOfDevicesInSceStatement.setInt(1, sceIndex);
          return executeQuery(getNumberOfDevicesInSceStatement);
	}
    
   /**
    * Fetch size 128 hints how many rows the driver reads per round trip; bulkSize caps the page
    * through FIRST ?.
    */
   public ResultSet	getVlinksRangeFirst(int bulkSize, short sceIndex) throws SQLException{
       getVlinksRangeFirstStatement.setInt(1, bulkSize);
       getVlinksRangeFirstStatement.setShort(2, sceIndex);
       getVlinksRangeFirstStatement.setFetchSize(128);        
	   return executeQuery(getVlinksRangeFirstStatement);
   }
   
    /**
     * The page starts at vlinkName inclusive, so the first row repeats the previous page's last.
     */
    public ResultSet	getVlinksRangeNext(int bulkSize, String vlinkName, short sceIndex)  throws SQLException{
    getVlinksRangeNextStatement.setInt(1, bulkSize);
    getVlinksRangeNextStatement.setString(2, vlinkName);
    getVlinksRangeNextStatement.setShort(3, sceIndex);
    getVlinksRangeNextStatement.setFetchSize(128);     
	return executeQuery(getVlinksRangeNextStatement);
	} 

	/**
	 * prefix is the LIKE pattern as bound, so it must carry its own wildcard.
	 */
	public ResultSet getVlinksRangePrefixFirst(int bulkSize, String prefix, short sceIndex)  throws SQLException{
    getVlinksRangePrefixFirstStatement.setInt(1, bulkSize);
    getVlinksRangePrefixFirstStatement.setString(2, prefix);
    getVlinksRangePrefixFirstStatement.setShort(3, sceIndex);        
    getVlinksRangePrefixFirstStatement.setFetchSize(128);     
	 return executeQuery(getVlinksRangePrefixFirstStatement);
	}

	/**
	 * Page size, last name, pattern, then SCE index, matching the SQL order.
	 */
	public ResultSet getVlinksRangePrefixNext(int bulkSize, String vlinkName, String prefix, short sceIndex)  throws SQLException{
	 getVlinksRangePrefixNextStatement.setInt(1, bulkSize);
   getVlinksRangePrefixNextStatement.setString(2, vlinkName);
   getVlinksRangePrefixNextStatement.setString(3, prefix);
   getVlinksRangePrefixNextStatement.setShort(4, sceIndex); 
   getVlinksRangePrefixNextStatement.setFetchSize(128);     
	 return executeQuery(getVlinksRangePrefixNextStatement);
	}

	/**
	 * giaddrVal is the LIKE pattern against device aliases, so the caller adds any wildcards.
	 */
	public ResultSet getChannelName(int channelIndex, short vlinkDirection, String giaddrVal)  throws SQLException{
        getChannelNameStatement.setInt(1, channelIndex);
        getChannelNameStatement.setShort(2, vlinkDirection);
        getChannelNameStatement.setString(3, giaddrVal);
        return executeQuery(getChannelNameStatement);
	}
    
    /**
     * deviceIndex is bound twice: once for the source vlink and once for the associates.
     */
    public ResultSet getAssociateVlinks(int vlinkIndex, int deviceIndex,  short vlinkDirection, short associateDirection)  throws SQLException{
        getAssociateVlinkStatement.setShort(1, vlinkDirection);
        getAssociateVlinkStatement.setInt(2, deviceIndex);
        getAssociateVlinkStatement.setInt(3, vlinkIndex);
        getAssociateVlinkStatement.setShort(4, associateDirection);
        getAssociateVlinkStatement.setInt(5, deviceIndex);
        return executeQuery(getAssociateVlinkStatement);
	}

    /**
     * Looks a vlink up by its exact name.
     */
    public ResultSet getVlinkData(String vlinkData) throws SQLException{
        getVlinkDataStatement.setString(1, vlinkData);
        return executeQuery(getVlinkDataStatement);                        
	}
    
    /**
     * Looks a vlink up through one of its channel names.
     */
    public ResultSet getChannelVlinkData(String channelName) throws SQLException{
        getChannelsVlinkDataStatement.setString(1, channelName);
        return executeQuery(getChannelsVlinkDataStatement);                        
	}

    /**
     * Vlink by index and direction within one SCE.
     */
    public ResultSet getVlinkData(int vlinkId, short direction, int sceIndex) throws SQLException{
        getVlinkDataByIdStatement.setInt(1, vlinkId);
        getVlinkDataByIdStatement.setShort(2, direction);
        getVlinkDataByIdStatement.setInt(3, sceIndex);
        return executeQuery(getVlinkDataByIdStatement);                
	}

    /**
     * A % is appended to vlinkname, turning it into a prefix match.
     */
    public  ResultSet getVlinkDataByIndexAndName(int vlinkId, short direction, String vlinkname)  throws SQLException{
        getVlinkDataByIdForWBStatement.setInt(1, vlinkId);
        getVlinkDataByIdForWBStatement.setShort(2, direction);
        getVlinkDataByIdForWBStatement.setString(3, vlinkname + "%");
        return executeQuery(getVlinkDataByIdForWBStatement);                
	}

	/**
	 * Returns only aliases and SCE index of a device.
	 */
	public ResultSet getDevicePartialData(int deviceId) throws SQLException{          
        getDeviceAliasesStatement.setInt(1, deviceId);
        return executeQuery(getDeviceAliasesStatement); 
	}

     /**
      * Returns name and giaddr property value of each listed subscriber, sorted by value; the
      * statement is prepared on each call because the placeholder count follows the list.
      */
     public ResultSet getSubscriberName(String subscribers) throws SQLException { 
         // The list holds quoted names, as in 'a','b'; each name is bound as a parameter and no
         // other text of the list reaches the SQL.
         ArrayList names = new ArrayList();
         // Captures text between single quotes, reading a doubled quote as part of the name:
         // 'a','o''b' yields a and o'b; text outside quotes is ignored.
         Matcher m = Pattern.compile("'((?:[^']|'')*)'").matcher(subscribers);
         while (m.find()) {
             names.add(m.group(1).replace("''", "'"));
         }
         StringBuilder sb = new StringBuilder();
         sb.append("SELECT A.name,B.val FROM lorsaza.subs A, lorsaza.properties B, lorsaza.property_indices C WHERE ");
         sb.append("B.PROPERTY_INDEX=C.PROPERTY_INDEX and A.NAME_INDEX=B.NAME_INDEX ");            
         sb.append("and C.PROPERTY_NAME='giaddr' and A.name in ("); 
         // One placeholder per name; with no quoted name the IN list is empty.
         for (int i = 0; i < names.size(); i++) {
             sb.append(i == 0 ? "?" : ",?");
         }
         sb.append(")");  
         sb.append(" order by val");
         PreparedStatement stmt = con.prepareStatement(sb.toString());
         // closeOnCompletion closes this one-off statement once the returned ResultSet is closed.
         stmt.closeOnCompletion();
         for (int i = 0; i < names.size(); i++) {
             stmt.setString(i + 1, (String) names.get(i));
         }
         return stmt.executeQuery();                    
     }

    /**
     * Name is parameter 1 and index 2.
     */
    public int modifyDeviceName(int deviceIndex, String deviceName) throws SQLException{
        modifyDeviceNameStatement.setString(1, deviceName);
        modifyDeviceNameStatement.setInt(2, deviceIndex);
        return executeUpdate(modifyDeviceNameStatement);
	}
    
    /**
     * The new name is bound as the prefix and old length + 1 as the substring start; with old name
     * cmtsA, position 6 keeps everything after it.
     */
    public int modifyVlinkName(int deviceIndex, String oldDeviceName, String newDeviceName) throws SQLException{
        modifyVlinkNameStatement.setString(1, newDeviceName);
        modifyVlinkNameStatement.setInt(2, oldDeviceName.length() + 1);
        modifyVlinkNameStatement.setInt(3, deviceIndex);
        return executeUpdate(modifyVlinkNameStatement);
	}

    /**
     * Aliases, factors and address are replaced together for one device.
     */
    public int modifyDevice(int deviceIndex, String aliases, short upFactor, short downFactor, long deviceIp) throws SQLException{
        modifyDeviceStatement.setString(1, aliases);
        modifyDeviceStatement.setShort(2, upFactor);
        modifyDeviceStatement.setShort(3, downFactor);
        modifyDeviceStatement.setLong(4, deviceIp);
        modifyDeviceStatement.setInt(5, deviceIndex);
        return executeUpdate(modifyDeviceStatement);
	}
    
    /**
     * type is stored in creation_flag.
     */
    public int modifyDeviceEnhanced(int deviceIndex, String aliases, short upFactor,
            short downFactor, short type, long deviceIp) throws SQLException{
        modifyDeviceEnhancedStatement.setString(1, aliases);
        modifyDeviceEnhancedStatement.setShort(2, upFactor);
        modifyDeviceEnhancedStatement.setShort(3, downFactor);
        modifyDeviceEnhancedStatement.setLong(4, deviceIp);
        modifyDeviceEnhancedStatement.setShort(5, type);
        modifyDeviceEnhancedStatement.setInt(6, deviceIndex);
        return executeUpdate(modifyDeviceEnhancedStatement);
	}
    
     /**
      * Returns the full device row by index.
      */
     public ResultSet getDevice(int deviceId)  throws SQLException  {              
        getDeviceStatement.setInt(1, deviceId);
        return executeQuery(getDeviceStatement);
	}

    /**
     * tunableIs is bound to the direction column.
     */
    public ResultSet getDeviceVlinks(int deviceId, int tunableIs) throws SQLException{          
        getDeviceVlinksStatement.setInt(1, deviceId);
        getDeviceVlinksStatement.setInt(2, tunableIs);
        return executeQuery(getDeviceVlinksStatement);
    }

    /**
     * SCE index of one device.
     */
    public ResultSet getSceIndexFromDevice(int deviceId) throws SQLException{          
        getSceIndexFromDeviceStatement.setInt(1, deviceId);
        return executeQuery(getSceIndexFromDeviceStatement);
    }

    /**
     * Returns every device row.
     */
    public ResultSet getAllDevices() throws SQLException{
          return executeQuery(getAllDevicesStatement);
	}

    /**
     * One row per channel of every vlink on the device.
     */
    public ResultSet getAllChannelsRelateToDevice(int deviceIndex) throws SQLException{
        getAllChannelsRelateToDeviceStatement.setInt(1, deviceIndex);
        return executeQuery(getAllChannelsRelateToDeviceStatement);
    }
    
    /**
     * Channels of one vlink in one direction.
     */
    public ResultSet getChannelsRelatedToVlink(int devicendex, int vlinkndex, short direction) throws SQLException{
        getChannelsRelatedToVlinkStatement.setInt(1, devicendex);
        getChannelsRelatedToVlinkStatement.setInt(2, vlinkndex);
        getChannelsRelatedToVlinkStatement.setShort(3, direction);
        return executeQuery(getChannelsRelatedToVlinkStatement);
    }   
    
    /**
     * One row holding the vlink count of a device in one direction.
     */
    public ResultSet getNumberOfVlinks(int deviceIndex, short direction) throws SQLException{
        getNumberOfVlinksStatement.setInt(1, deviceIndex);
        getNumberOfVlinksStatement.setShort(2, direction);
        return executeQuery(getNumberOfVlinksStatement);
    }
    
    /**
     * Removes every channel of a device.
     */
    public final int deleteDeviceChannelsStatement(int deviceIndex) throws SQLException{
        deleteChannelIndexStatement.setInt(1, deviceIndex);           
        return executeUpdate(deleteChannelIndexStatement); 
    } 

    /**
     * Removes every vlink of a device.
     */
    public final int deleteDeviceVlinkStatement(int nameindex) throws SQLException{
        deleteDeviceVlinkStatement.setInt(1, nameindex);
        return executeUpdate(deleteDeviceVlinkStatement);           
    }
    
    /**
     * Executes directly and returns the row count.
     */
    public final int deleteVlinkStatement(int deviceIndex, int vlinkIndex, short direction) throws SQLException{
        deleteVlinkStatement.setInt(1, deviceIndex);
        deleteVlinkStatement.setInt(2, vlinkIndex);
        deleteVlinkStatement.setShort(3, direction);
        int retVal = deleteVlinkStatement.executeUpdate();
        reportSQLWarning(deleteVlinkStatement.getWarnings());
        return retVal;
    }

    /**
     * All four keys must match for the channel to go.
     */
    public final int deleteChannelStatement(int deviceIndex, int vlinkIndex, short direction, int channelIndex) throws SQLException{
        deleteChannelStatement.setInt(1, deviceIndex);
        deleteChannelStatement.setInt(2, vlinkIndex);
        deleteChannelStatement.setShort(3, direction);
        deleteChannelStatement.setInt(4, channelIndex);
        return executeUpdate(deleteChannelStatement);
    }
    
    /**
     * Speed and parent change; vlink index, direction and device select the row.
     */
    public final int modifyVlinkStatement(VLinkData.DeviceVLinks deviceVlink) throws SQLException{
        modifyVlinkStatement.setLong(1, deviceVlink.getIfSpeed()); 
        modifyVlinkStatement.setInt(2, deviceVlink.getParentId());
        modifyVlinkStatement.setInt(3, deviceVlink.getVlinkIndex());
        modifyVlinkStatement.setShort(4, deviceVlink.getDirection());
        modifyVlinkStatement.setInt(5, deviceVlink.getDeviceIndex());
        return executeUpdate(modifyVlinkStatement);
    }

    /**
     * Channel values come from channel, direction and device from the vlink.
     */
    public final int modifyChannelStatement(VLinkData.DeviceVLinks deviceVlink, DeviceChannel channel) throws SQLException{
        modifyChannelStatement.setLong(1, channel.getPir());
        modifyChannelStatement.setLong(2, channel.getCir());
        modifyChannelStatement.setString(3, channel.getChannelSetIndex());
        modifyChannelStatement.setInt(4, channel.getChannelIndex());
        modifyChannelStatement.setShort(5, deviceVlink.getDirection());
        modifyChannelStatement.setInt(6, deviceVlink.getDeviceIndex());
        modifyChannelStatement.setShort(7, channel.getType());
        return executeUpdate(modifyChannelStatement); 
    }

      /**
       * Returns every free ID inside the inclusive window.
       */
      public ResultSet getAllFreeChannelsRelatedToSce(int minValue, int maxValue) throws SQLException {
          getFreeChannelsRelatedToSceStatement.setInt(1, minValue);
          getFreeChannelsRelatedToSceStatement.setInt(2, maxValue);
          return executeQuery(getFreeChannelsRelatedToSceStatement);
      }
      
    /**
     * Returns the free ID in the window with the oldest last_update.
     */
    public ResultSet getNextFreeChannelIndex(int minValue, int maxValue) throws SQLException {
        getFreeChannelIndexStatement.setInt(1, minValue);  
        getFreeChannelIndexStatement.setInt(2, maxValue); 
        return executeQuery(getFreeChannelIndexStatement);
    }
    
    /**
     * ignoreIndex is placed verbatim into the NOT IN list, so it must be comma separated numbers
     * such as 5,9; the plain statement closes itself once its ResultSet is closed.
     */
    public ResultSet getNextFreeChannelIndex(int minValue, int maxValue, String ignoreIndex) throws SQLException {
        Statement stmt = con.createStatement();
        stmt.closeOnCompletion();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT FIRST 1 name_index ");
        sb.append("FROM lorsaza.vlink_free_ids ");
        sb.append("WHERE (name_index >= ");
        sb.append(minValue);
        sb.append(" AND name_index <= ");
        sb.append(maxValue);
        sb.append(" AND name_index not in (");
        sb.append(ignoreIndex);
        sb.append(")) ORDER BY last_update");
        return stmt.executeQuery(sb.toString());                        
    }

    /**
     * Claims a free vlink ID by removing it from the free table.
     */
    public int deleteFreeVlinkIndex(int nameIndex) throws SQLException {
        deleteFreeVlinkIndexStatement.setInt(1, nameIndex);
        return executeUpdate(deleteFreeVlinkIndexStatement);
    }

    /**
     * Removes every free ID inside the inclusive window.
     */
    public int deleteAllFreeVlinkIndex(int minValue, int maxValue) throws SQLException {
        deleteAllFreeVlinkIndexStatement.setInt(1, minValue);
        deleteAllFreeVlinkIndexStatement.setInt(2, maxValue);
        return executeUpdate(deleteAllFreeVlinkIndexStatement);
    }

    /**
     * One row holding the count of free vlink IDs.
     */
    public ResultSet getNumberOfFreeVlinkIndices() throws SQLException {
        return executeQuery(getNumberOfFreeVlinkIndicesStatement);
    }
    
    /**
     * Stamps the freed ID with the given time, which orders it for reuse by
     * getNextFreeChannelIndex.
     */
    public int pushFreeVlinkIndex(int vlinkIndex,long timestamp) throws SQLException{
        Timestamp ts = new Timestamp(timestamp);
        pushFreeVlinkIndexStatement.setInt(1, vlinkIndex);  
        pushFreeVlinkIndexStatement.setTimestamp(2, ts);        
        return executeUpdate(pushFreeVlinkIndexStatement);    
    }
    
    /**
     * type is stored in creation_flag and sysDeviceName in device_id.
     */
    public int insertDevice(String aliases, short sceIndex, int deviceIndex,
    		short upFactor, short downFactor, short type, long deviceIp, String sysDeviceName)  throws SQLException{
    	insertDeviceStatement.setInt(1, deviceIndex);
    	insertDeviceStatement.setShort(2, sceIndex);
    	insertDeviceStatement.setString(3, aliases);
    	insertDeviceStatement.setShort(4, upFactor);
    	insertDeviceStatement.setShort(5, downFactor);
    	insertDeviceStatement.setShort(6, type);
    	insertDeviceStatement.setLong(7, deviceIp);
    	insertDeviceStatement.setString(8, sysDeviceName);
        return executeUpdate(insertDeviceStatement);
    }

    /**
     * The interface index is stored as four big-endian bytes: 258 becomes 0,0,1,2.
     */
    public void insertVlinkInDevice(VLinkData.DeviceVLinks deviceVlink,int deviceIndex) throws SQLException {
        insertVLinkInDeviceStatementStatement.setInt(1, deviceVlink.getVlinkIndex());
        insertVLinkInDeviceStatementStatement.setString(2, deviceVlink.getName());
        insertVLinkInDeviceStatementStatement.setInt(3, deviceIndex);
        insertVLinkInDeviceStatementStatement.setBytes(4, intToByteArray(deviceVlink.getIfIndex()));
        insertVLinkInDeviceStatementStatement.setShort(5, deviceVlink.getDirection());
        insertVLinkInDeviceStatementStatement.setLong(6, deviceVlink.getIfSpeed());
        insertVLinkInDeviceStatementStatement.setInt(7, deviceVlink.getParentId());
        executeUpdate(insertVLinkInDeviceStatementStatement);
    }

    /**
     * The debug line is built only when debug logging is on.
     */
    public void insertChannelToVlink(VLinkData.DeviceVLinks deviceVlink, DeviceChannel channel,int deviceIndex) throws SQLException {
        insertChannelToVlinkStatement.setInt(1, deviceIndex);
        insertChannelToVlinkStatement.setInt(2, deviceVlink.getVlinkIndex());
        insertChannelToVlinkStatement.setShort(3, deviceVlink.getDirection());
        insertChannelToVlinkStatement.setShort(4, channel.getType());
        insertChannelToVlinkStatement.setInt(5, channel.getChannelIndex());
        insertChannelToVlinkStatement.setString(6, channel.getChannelSetIndex());
        insertChannelToVlinkStatement.setString(7, channel.getName());
        insertChannelToVlinkStatement.setLong(8,channel.getPir());
        insertChannelToVlinkStatement.setLong(9, channel.getCir());
        if(logcat.isDebugEnabled()){logcat.debug("Inserting a channel in to DB with value:" 
                + "  device index: " +  deviceIndex + " Direction: " +  deviceVlink.getDirection() + " vlink index: " + deviceVlink.getVlinkIndex()
                + " channel type: " + channel.getType() + " Channel index: " + channel.getChannelIndex() + " Channel name: " +  channel.getName()
                + " Channel set index: " + channel.getChannelSetIndex() + " PIR: " +  channel.getPir() + " CIR: " + channel.getCir() );}                               
            executeUpdate(insertChannelToVlinkStatement);
    }

    /**
     * Executes directly and discards the row count.
     */
    public final void deleteDeviceStatement(int nameIndex) throws SQLException {
        deleteDeviceStatement.setInt(1, nameIndex);
        deleteDeviceStatement.executeUpdate();
        reportSQLWarning(deleteDeviceStatement.getWarnings());
    }
	
	private PreparedStatement modifySubscribersVlinkTunableStatement;
	private PreparedStatement modifySubscribersCustomPropertyStatement;
	private PreparedStatement modifySubscribersGiaddrPropertyStatement;
	private PreparedStatement getSubsListRelatedToVlinksStatement;
	private PreparedStatement getSubsListRelatedToDeviceStatement;
	private PreparedStatement getPartialVlinkSubsRelatedToDeviceStatement;
	private PreparedStatement getAllSubsRelatedToDeviceStatement;
	private PreparedStatement getFullVlinkSubsRelatedToDeviceStatement;
	private PreparedStatement getDocsis2SubsRelatedToDeviceStatement;
	private PreparedStatement getDocsis3SubsRelatedToDeviceStatement;
	private PreparedStatement getSubsDataRelatedToVlinksStatement;
	private PreparedStatement getSubsDataRelatedToCustomPropertyStatement;
	private PreparedStatement modifyVlinksToOtherDeviceStatement;
	private PreparedStatement deleteDeviceIndexStatement;
	private PreparedStatement deleteAllSubsQmStateStatement;
	private PreparedStatement getSubsQmStateStatement;
	private PreparedStatement insertSubsQmStateStatement;
	private PreparedStatement updateSubsQmStateStatement;
	private PreparedStatement deleteSubsQmStateStatement;
	private PreparedStatement getSubsInPenaltyStatement;
	private PreparedStatement getQmBucketDataStatement;
	private PreparedStatement insertQmBucketsStateStatement;
	private PreparedStatement updateQmBucketsStateStatement;
	private PreparedStatement deleteQmBucketsStateStatement;
	private PreparedStatement deleteQmBucketsSliceStateStatement;
	private PreparedStatement getQmSceBucketDataStatement;
	private PreparedStatement getQmSceBucketDataCountStatement;
	private PreparedStatement getQmSceBucketDataStatementPerSce;
	private PreparedStatement getBreachedSceIpStatement;
	private PreparedStatement getBreachedSceIpCountStatement;
	private PreparedStatement insertQmSceBucketsDataStatement;
	private PreparedStatement getSubsInBreachStatement;
	private PreparedStatement getSubsInBreachPerProfileStatement;
	
	private PreparedStatement getQmSceBucketSceListStatement;
	
	
	
	/**
	 * This method moves the vlinks of the previous device to the new
	 * device and reports the statement's warnings.
	 * @param prevDeviceIdx
	 * @param newDeviceIdx
	 * @throws SQLException
	 */
	public final void modifyVlinksToOtherDevice(int prevDeviceIdx, int newDeviceIdx)
		throws SQLException {
		// The new index fills the SET clause and the previous one the WHERE clause;
		// executeUpdate reports any warnings.
		modifyVlinksToOtherDeviceStatement.setInt(1, newDeviceIdx);
		modifyVlinksToOtherDeviceStatement.setInt(2, prevDeviceIdx);
		executeUpdate(modifyVlinksToOtherDeviceStatement);
	}
	
	/**
	 * This method deletes a device index.
	 * @param nameIndex
	 * @return int
	 * @throws SQLException
	 */
	public final int deleteDeviceIndexStatement(int nameIndex) throws SQLException {
		// Removes the device index entry; device list, vlinks and channels have their own deletes.
		deleteDeviceIndexStatement.setInt(1, nameIndex);
		return executeUpdate(deleteDeviceIndexStatement);
	}
	
	/**
	 * This method modifies the vlink of subscribers.
	 * @param vlinkNewValue
	 * @param customPropIndex
	 * @param customPropValue
	 * @param directionTunableValue
	 * @param vlinkCurrentValue
	 * @return int
	 * @throws SQLException
	 */
	public final int modifySubscribersVlinkTunable(int vlinkNewValue,
			short customPropIndex, long customPropValue,
			short directionTunableValue, int vlinkCurrentValue)
	throws SQLException {
		// Order follows the SQL: new value, property index, property value, tunable index, current
		// value; only tunables of that index still holding the current value change.
		modifySubscribersVlinkTunableStatement.setInt(1, vlinkNewValue);
		modifySubscribersVlinkTunableStatement.setShort(2, customPropIndex);
		modifySubscribersVlinkTunableStatement.setLong(3, customPropValue);
		modifySubscribersVlinkTunableStatement.setShort(4, directionTunableValue);
		modifySubscribersVlinkTunableStatement.setInt(5, vlinkCurrentValue);
		return executeUpdate(modifySubscribersVlinkTunableStatement);
	}

	/**
	 * This method modifies a custom property of subscribers.
	 * @param vlinkNewValue
	 * @param customPropIndex
	 * @param customPropValue
	 * @return int
	 * @throws SQLException
	 */
	public final int modifySubscribersCustomProperty(int vlinkNewValue,
			short customPropIndex, long customPropValue)
	throws SQLException {
		// New value, then property index and value that pick the subscribers.
		modifySubscribersCustomPropertyStatement.setInt(1, vlinkNewValue);
		modifySubscribersCustomPropertyStatement.setShort(2, customPropIndex);
		modifySubscribersCustomPropertyStatement.setLong(3, customPropValue);

		return executeUpdate(modifySubscribersCustomPropertyStatement);
	}

	/**
	 * This method modifies the giaddr property of subscribers.
	 * @param prevGiaddrVal
	 * @param newGiaddrVal
	 * @param giaddrPropIndex
	 * @return int
	 * @throws SQLException
	 */
	public final int modifySubscribersGiaddrProperty(long prevGiaddrVal,
			long newGiaddrVal, short giaddrPropIndex)
	throws SQLException {
		// New value goes to SET, then index and old value to WHERE.
		modifySubscribersGiaddrPropertyStatement.setLong(1, newGiaddrVal);
		modifySubscribersGiaddrPropertyStatement.setShort(2, giaddrPropIndex);
		modifySubscribersGiaddrPropertyStatement.setLong(3, prevGiaddrVal);

		return executeUpdate(modifySubscribersGiaddrPropertyStatement);
	}

	/**
	 * This method returns subscribers related to 
	 * a specific vlink/custom property.
	 * @param chunkSize
	 * @param customPropIndex
	 * @param customPropValue
	 * @param directionTunableValue
	 * @param vlinkCurrentValue
	 * @param lastCustId
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getSubsDataRelatedToVlinks(int chunkSize, 
			short customPropIndex, long customPropValue, 
			short directionTunableValue, int vlinkCurrentValue, 
			String lastCustId)
	throws SQLException {
		// Chunk size, filters, then the last name seen for paging.
		getSubsDataRelatedToVlinksStatement.setInt(1, chunkSize);
		getSubsDataRelatedToVlinksStatement.setShort(2, customPropIndex);
		getSubsDataRelatedToVlinksStatement.setLong(3, customPropValue);
		getSubsDataRelatedToVlinksStatement.setShort(4, directionTunableValue);
		getSubsDataRelatedToVlinksStatement.setInt(5, vlinkCurrentValue);
		getSubsDataRelatedToVlinksStatement.setString(6, lastCustId);

		return executeQuery(getSubsDataRelatedToVlinksStatement);
	}

	/**
	 * This method returns subscribers related to 
	 * a specific custom property.
	 * @param chunkSize
	 * @param customPropIndex
	 * @param customPropValue
	 * @param lastCustId
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getSubsDataRelatedToCustomProperty(int chunkSize, 
			short customPropIndex, long customPropValue, String lastCustId)
	throws SQLException {
		// Chunk size, tunable index, value, then the last name seen.
		getSubsDataRelatedToCustomPropertyStatement.setInt(1, chunkSize);
		getSubsDataRelatedToCustomPropertyStatement.setShort(2, customPropIndex);
		getSubsDataRelatedToCustomPropertyStatement.setLong(3, customPropValue);
		getSubsDataRelatedToCustomPropertyStatement.setString(4, lastCustId);

		return executeQuery(getSubsDataRelatedToCustomPropertyStatement);
	}

	/**
	 * This method returns the list of subscribers related to 
	 * a specific vlink/custom property.
	 * @param chunkSize
	 * @param customPropIndex
	 * @param customPropValue
	 * @param directionTunableValue
	 * @param vlinkCurrentValue
	 * @param lastCustId
	 * @param lastCustomPropValue
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getSubsListRelatedToVlinks(int chunkSize, 
			short customPropIndex, long customPropValue, 
			short directionTunableValue, int vlinkCurrentValue, 
			String lastCustId, String lastCustomPropValue)
	throws SQLException {
		// lastCustomPropValue is the LIKE pattern on the subscriber name.
		getSubsListRelatedToVlinksStatement.setInt(1, chunkSize);
		getSubsListRelatedToVlinksStatement.setShort(2, customPropIndex);
		getSubsListRelatedToVlinksStatement.setLong(3, customPropValue);
		getSubsListRelatedToVlinksStatement.setShort(4, directionTunableValue);
		getSubsListRelatedToVlinksStatement.setInt(5, vlinkCurrentValue);
		getSubsListRelatedToVlinksStatement.setString(6, lastCustId);
		getSubsListRelatedToVlinksStatement.setString(7, lastCustomPropValue);

		return executeQuery(getSubsListRelatedToVlinksStatement);
	}
	
	/**
	 * This method returns the list of subscribers related to a 
	 * specific custom property.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getSubsListRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		// count advances after each bind, giving positions 1 to 4.
		int count = 1;
	
		getSubsListRelatedToDeviceStatement.setShort(count++, customPropIndex);
		getSubsListRelatedToDeviceStatement.setLong(count++, customPropValue);
		getSubsListRelatedToDeviceStatement.setShort(count++, upDirectionTunableIndex);
		// The short tunable index is widened with setInt.
		getSubsListRelatedToDeviceStatement.setInt(count++, downDirectionTunableIndex);

		return executeQuery(getSubsListRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns the partial-vlink subscribers related to a device.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getPartialVlinkSubsRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		// Same four bindings as getSubsListRelatedToDevice, on identical SQL.
		getPartialVlinkSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
		getPartialVlinkSubsRelatedToDeviceStatement.setLong(2, customPropValue);
		getPartialVlinkSubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
		getPartialVlinkSubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);

		return executeQuery(getPartialVlinkSubsRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns all subscribers related to a device.
	 * Only the custom property index and value are bound.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getAllSubsRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		getAllSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
		getAllSubsRelatedToDeviceStatement.setLong(2, customPropValue);

		return executeQuery(getAllSubsRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns the full-vlink subscribers related to a device.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getFullVlinkSubsRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		// Property pair, then the two direction tunable indices.
		getFullVlinkSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
		getFullVlinkSubsRelatedToDeviceStatement.setLong(2, customPropValue);
		getFullVlinkSubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
		getFullVlinkSubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);

		return executeQuery(getFullVlinkSubsRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns the DOCSIS 2 subscribers related to a device.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getDocsis2SubsRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		// Same bindings; the channel-name condition lives in the SQL.
		getDocsis2SubsRelatedToDeviceStatement.setShort(1, customPropIndex);
		getDocsis2SubsRelatedToDeviceStatement.setLong(2, customPropValue);
		getDocsis2SubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
		getDocsis2SubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);

		return executeQuery(getDocsis2SubsRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns the DOCSIS 3 subscribers related to a device.
	 * @param customPropIndex
	 * @param customPropValue
	 * @param upDirectionTunableIndex
	 * @param downDirectionTunableIndex
	 * @return resultset object
	 * @throws SQLException
	 */
	public final ResultSet getDocsis3SubsRelatedToDevice(short customPropIndex, 
			long customPropValue, short upDirectionTunableIndex, 
			short downDirectionTunableIndex)
	throws SQLException {
		// Same bindings; the channel-name condition lives in the SQL.
		getDocsis3SubsRelatedToDeviceStatement.setShort(1, customPropIndex);
		getDocsis3SubsRelatedToDeviceStatement.setLong(2, customPropValue);
		getDocsis3SubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
		getDocsis3SubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);

		return executeQuery(getDocsis3SubsRelatedToDeviceStatement);
	}
	
	/**
	 * This method returns extended subscriber's data for penalty monitoring.
	 * 
	 * @param chunkSize
	 * @param time
	 * @param subscriberId
	 * @param packageId
	 * @return ResultSet
	 * @throws SQLException
	 */
	public final ResultSet getSubsInPenalty(int chunkSize, long time, String subscriberId,
			int packageId) throws SQLException {
		
		// Order follows the SQL: chunk size, profile, time threshold, last name seen.
		getSubsInPenaltyStatement.setInt(1, chunkSize);
		getSubsInPenaltyStatement.setInt(2, packageId);
		getSubsInPenaltyStatement.setTimestamp(3, new Timestamp(time));
		getSubsInPenaltyStatement.setString(4, subscriberId);
		
		return executeQuery(getSubsInPenaltyStatement);
	}
	
	/**
	 * This method returns the subscribers in breach.
	 * 
	 * @param chunkSize
	 * @param subscriberId
	 * @return ResultSet
	 * @throws SQLException
	 */
	public final ResultSet getSubsInBreach(int chunkSize, String subscriberId)
	throws SQLException {
		
		// Chunk size, then the last name seen.
		getSubsInBreachStatement.setInt(1, chunkSize);
		getSubsInBreachStatement.setString(2, subscriberId);
		
		return executeQuery(getSubsInBreachStatement);
	}
	
	/**
	 * This method returns the subscribers in breach for a package.
	 *
	 * @param chunkSize
	 * @param subscriberId
	 * @param packageId
	 * @return ResultSet
	 * @throws SQLException
	 */
	public final ResultSet getSubsInBreachPerProfile(int chunkSize, 
			String subscriberId, int packageId) throws SQLException {
		
		// Chunk size, profile, then the last name seen.
		getSubsInBreachPerProfileStatement.setInt(1, chunkSize);
		getSubsInBreachPerProfileStatement.setInt(2, packageId);
		getSubsInBreachPerProfileStatement.setString(3, subscriberId);
		
		return executeQuery(getSubsInBreachPerProfileStatement);
	}
	
	/**
	 * This method returns the quota management state of a specific user.
	 * 
	 * @param subsId
	 * @return ResultSet 
	 * @throws SQLException
	 */
	public final ResultSet getSubsQmState(int subsId) throws SQLException {
		// Returns the quota state columns of one subscriber.
		getSubsQmStateStatement.setInt(1, subsId);
		return executeQuery(getSubsQmStateStatement);	
	}
	
	/**
	 * This method inserts a quota management state entry.
	 * Non-positive times are stored as null.
	 * 
	 * @param subsId
	 * @param quotaProfile
	 * @param aggregationTimeStamp
	 * @param aggregationGapFactor
	 * @param lastReplanishTime
	 * @param penaltyStart
	 * @param penaltyMonTimeStamp
	 * @return int
	 * @throws SQLException
	 */
	public final int insertSubsQmState(int subsId, int quotaProfile,
			long aggregationTimeStamp, short aggregationGapFactor, 
			long lastReplanishTime, long penaltyStart, long penaltyMonTimeStamp) throws SQLException {
		
		insertSubsQmStateStatement.setInt(1, subsId);
		insertSubsQmStateStatement.setInt(2, quotaProfile);
		
		// ts is reused for each column, so each later check needs an else that resets it to null;
		// the first needs none because ts starts null.
		Timestamp ts = null;
		if(aggregationTimeStamp > 0) {
			ts = new Timestamp(aggregationTimeStamp);
		}
		insertSubsQmStateStatement.setTimestamp(3, ts);
		insertSubsQmStateStatement.setShort(4, aggregationGapFactor);
		
		if(lastReplanishTime > 0) {
			ts = new Timestamp(lastReplanishTime);
		} else {
			ts = null;
		}
		
		insertSubsQmStateStatement.setTimestamp(5, ts);
		
		if(penaltyStart > 0) {
			ts = new Timestamp(penaltyStart);
		} else {
			ts = null;
		}
		
		insertSubsQmStateStatement.setTimestamp(6, ts);
		
		if(penaltyMonTimeStamp > 0) {
			ts = new Timestamp(penaltyMonTimeStamp);
		} else {
			ts = null;
		}
		
		insertSubsQmStateStatement.setTimestamp(7, ts);
		
		return executeUpdate(insertSubsQmStateStatement);
	}
	
	/**
	 * This method updates a quota management state entry.
	 * Non-positive times are stored as null.
	 * 
	 * @param subsId
	 * @param quotaProfile
	 * @param aggregationTimeStamp
	 * @param aggregationGapFactor
	 * @param lastReplanishTime
	 * @param penaltyStart
	 * @param penaltyMonTimeStamp
	 * @return int
	 * @throws SQLException
	 */
	public final int updateSubsQmState(int subsId, int quotaProfile,
	long aggregationTimeStamp, short aggregationGapFactor, 
	long lastReplanishTime, long penaltyStart, long penaltyMonTimeStamp) throws SQLException {
				
		// subsId is bound last because it sits in the WHERE clause.
		updateSubsQmStateStatement.setInt(1, quotaProfile);
		Timestamp ts = null;
		
		if(aggregationTimeStamp > 0) {
			ts = new Timestamp(aggregationTimeStamp);
		} 
		updateSubsQmStateStatement.setTimestamp(2, ts);
		updateSubsQmStateStatement.setShort(3, aggregationGapFactor);
		
		if(lastReplanishTime > 0) {
			ts = new Timestamp(lastReplanishTime);
		} else {
			ts = null;
		}
		
		updateSubsQmStateStatement.setTimestamp(4, ts);
		
		if(penaltyStart > 0) {
			ts = new Timestamp(penaltyStart);
		} else {
			ts = null;
		}
		updateSubsQmStateStatement.setTimestamp(5, ts);
		
		if(penaltyMonTimeStamp > 0) {
			ts = new Timestamp(penaltyMonTimeStamp);
		} else {
			ts = null;
		}
		updateSubsQmStateStatement.setTimestamp(6, ts);
		updateSubsQmStateStatement.setInt(7, subsId);
		
		return executeUpdate(updateSubsQmStateStatement);

	}
	
	/**
	 * This method deletes quota management state entries.
	 * 
	 * @param numberOfSubs
	 * @return int
	 * @throws SQLException
	 */
	public final int deleteAllSubsQmState(int numberOfSubs) throws SQLException {
		// Runs the limited state-clearing update on subs, so the return value is the number of
		// rows cleared in this call.
		deleteAllSubsQmStateStatement.setInt(1, numberOfSubs);
		return executeUpdate(deleteAllSubsQmStateStatement);
	}
	
	/**
	 * This method deletes the quota management state entry of a subscriber.
	 * 
	 * @param subsId
	 * @return int
	 * @throws SQLException
	 */
	public final int deleteSubsQmState(int subsId) throws SQLException {
		// Removes the quota state row of one subscriber.
		deleteSubsQmStateStatement.setInt(1, subsId);
		return executeUpdate(deleteSubsQmStateStatement);
	}
	
	/**
	 * This method fetches the bucket data related to a specific subscriber.
	 * 
	 * @param subsId
	 * @return ResultSet
	 * @throws SQLException
	 */
	public final ResultSet getQmBucketData(int subsId) throws SQLException {
		// Returns all bucket rows of one subscriber.
		getQmBucketDataStatement.setInt(1,subsId);
		return executeQuery(getQmBucketDataStatement);
	}
	
	/**
	 * This method inserts a quota management bucket entry. 
	 * 
	 * @param subsId
	 * @param bucketId
	 * @param bucketVal
	 * @param breachTimeTimeStamp
	 * @param sliceStartTimeStamp
	 * @return int 
	 * @throws SQLException
	 */
	public final int insertQmBucketsState(int subsId, int bucketId, long bucketVal,
			long breachTimeTimeStamp, long sliceStartTimeStamp) throws SQLException {
		
		insertQmBucketsStateStatement.setInt(1,subsId);
		insertQmBucketsStateStatement.setInt(2,bucketId);
		insertQmBucketsStateStatement.setLong(3,bucketVal);
		
		// A non-positive breach time or slice start stores NULL.
		Timestamp ts = null;
		if(breachTimeTimeStamp > 0) {
			ts = new Timestamp(breachTimeTimeStamp);
		} 
		insertQmBucketsStateStatement.setTimestamp(4, ts);
		
		if(sliceStartTimeStamp > 0) {
			ts = new Timestamp(sliceStartTimeStamp);
		} else {
			ts = null;
		}
		insertQmBucketsStateStatement.setTimestamp(5, ts);
		
		return executeUpdate(insertQmBucketsStateStatement);
		
	}
	
	/**
	 * This method updates a quota management bucket entry, appending the
	 * SCE and its breach time to the comma separated breach lists.
	 *  
	 * @param subsId
	 * @param bucketId
	 * @param bucketVal
	 * @param breachTimeTimeStamp
	 * @param sliceStartTimeStamp
	 * @param sceIp
	 * @return int
	 * @throws SQLException
	 */
	public final int updateQmBucketsState(int subsId, int bucketId, long bucketVal,
			long breachTimeTimeStamp, long sliceStartTimeStamp, int sceIp) throws SQLException {
		
		// Breach lists are comma framed: a row holding ,5, for SCE 5 becomes ,5,7, when SCE 7
		// breaches.
		updateQmBucketsStateStatement.setLong(1,bucketVal);
		String sceIP = null;
		String sceBreachedTime = null;
		ResultSet rs = null;
		ResultSet rsCount = null;
		boolean  notBreached = false;
		int noupdate = 0;
		Timestamp ts = null;
		
		// Checks whether the subscriber already has any row with a breached SCE list other than
		// the text null.
		getBreachedSceIpCountStatement.setInt(1,subsId );
		rsCount = executeQuery(getBreachedSceIpCountStatement);
		
		boolean isMultipleSceSupport = SmmConfig.getisMultipleSceSupport();
		
		// Without a positive breach time, ts, sceIP and sceBreachedTime stay null, so both lists
		// are written as NULL.
		if(breachTimeTimeStamp > 0) {
			ts = new Timestamp(breachTimeTimeStamp);
			
			
			// Existing lists: only rows whose list lacks ,sceIp, are read and extended; when
			// several qualify, the last one read supplies the value.
			if(rsCount.next())
				{
				getBreachedSceIpStatement.setInt(1,subsId);
				getBreachedSceIpStatement.setString(2,"%,"+sceIp+",%");
				rs = executeQuery(getBreachedSceIpStatement);
				
				while (rs.next()) {
					sceIP = rs.getString(1).concat(sceIp+",");
					sceBreachedTime = rs.getString(2).concat(ts.toString()+",");
					notBreached = true;
					
				}
				// With multiple SCE support, nothing is updated and 0 is returned when every
				// breached row already names this SCE; without it the update goes on with null
				// lists.
				if(isMultipleSceSupport && !notBreached){
					return noupdate;
				}
				
				
				}
			else
				{
				
				 // No breached row yet: both lists start with this SCE and time, framed by commas.
				 sceIP = ","+Integer.toString(sceIp)+",";
				 sceBreachedTime = ","+ts.toString()+",";
				 
				}
			
		} 
		updateQmBucketsStateStatement.setTimestamp(2, ts);
		updateQmBucketsStateStatement.setString(3, sceIP);
		updateQmBucketsStateStatement.setString(4, sceBreachedTime);
		
		
		// A non-positive slice start binds NULL for the slice match.
		if(sliceStartTimeStamp > 0) {
			ts = new Timestamp(sliceStartTimeStamp);
		} else {
			ts = null;
		}
		updateQmBucketsStateStatement.setInt(5,subsId);
		updateQmBucketsStateStatement.setInt(6,bucketId);
		updateQmBucketsStateStatement.setTimestamp(7, ts);
		
		return executeUpdate(updateQmBucketsStateStatement);

	}
	
	/**
	 * This method deletes the entries of a bucket slice.
	 * 
	 * @param subsId
	 * @param bucketId
	 * @param sliceStartTimeStamp
	 * @return int
	 * @throws SQLException
	 */
	public final int deleteQmBucketsSliceState(int subsId, int bucketId, 
			long sliceStartTimeStamp) throws SQLException {
		
		deleteQmBucketsSliceStateStatement.setInt(1,subsId);
		deleteQmBucketsSliceStateStatement.setInt(2,bucketId);
		
		// A non-positive slice start binds NULL, and slice_start = NULL never holds in SQL, so
		// nothing is deleted.
		Timestamp sliceTs = null;
		if(sliceStartTimeStamp > 0) {
			sliceTs = new Timestamp(sliceStartTimeStamp);
		}
		deleteQmBucketsSliceStateStatement.setTimestamp(3,sliceTs);
		
		return executeUpdate(deleteQmBucketsSliceStateStatement);
	}
	
	/**
	 * This method deletes the bucket entries of a subscriber.
	 * 
	 * @param subsId
	 * @return int
	 * @throws SQLException
	 */
	public final int deleteQmBucketsState(int subsId) throws SQLException {
		// Removes every bucket row of one subscriber.
		deleteQmBucketsStateStatement.setInt(1,subsId);
		return executeUpdate(deleteQmBucketsStateStatement);
	}
	
	/**
	 * Returns the per-SCE bucket data when rows exist for the given SCE,
	 * otherwise the subscriber's general SCE bucket data.
	 */
	public final ResultSet getQmSceBucketData(int subsId, int sceIP) throws SQLException {
		
		
		// SCE 0 skips the per-SCE check and returns the subscriber's rows on all SCEs.
		if((sceIP != 0))
		{
		
			if (logcat.isDebugEnabled()) {
				logcat.debug("Trying to get the quota of subs with values: "+subsId+" with the Ip as: "+sceIP);
			}
			ResultSet rs = null;
			ResultSet rsC = null;
			int rowCount = 0;
			
			getQmSceBucketDataCountStatement.setInt(1,subsId);
			getQmSceBucketDataCountStatement.setInt(2, sceIP);
			rs = executeQuery(getQmSceBucketDataCountStatement);
			
			// count(*) yields exactly one row, so the loop reads it once.
			while (rs.next()) {
				
			    rowCount =rs.getInt(1);
				
			}
			
			// A count of 0 falls back to the rows on all SCEs.
			if(rowCount != 0){
				getQmSceBucketDataStatementPerSce.setInt(1,subsId);
				getQmSceBucketDataStatementPerSce.setInt(2, sceIP);
				
				rsC = executeQuery(getQmSceBucketDataStatementPerSce);
				
				return rsC;
			}
			else {
				return getQmSceBucketData(subsId);
				
			}
			
		}
		return getQmSceBucketData(subsId);
		
	}

	/**
	 * All SCE bucket rows of the subscriber.
	 */
	public final ResultSet getQmSceBucketData(int subsId) throws SQLException {
		getQmSceBucketDataStatement.setInt(1,subsId);
		return executeQuery(getQmSceBucketDataStatement);
	}
	
	/**
	 * Lookup is by subscriber name, joined to subs.
	 */
	public final ResultSet getQmSceBucketSceListState(String subsId) throws SQLException {
		getQmSceBucketSceListStatement.setString(1,subsId);
		return executeQuery(getQmSceBucketSceListStatement);
	}
	
	
	
	/**
	 * A non-positive provisioning time stores NULL.
	 */
	public final int insertQmSceBucketsData(int subsId, int sceIp, int bucketId, long bucketVal,
			long lastQuotaProvTime) throws SQLException {
		
		insertQmSceBucketsDataStatement.setInt(1,subsId);
		insertQmSceBucketsDataStatement.setInt(2,sceIp);
		insertQmSceBucketsDataStatement.setInt(3,bucketId);
		insertQmSceBucketsDataStatement.setLong(4,bucketVal);
		
		Timestamp ts = null;
		if((lastQuotaProvTime>0)) {
			ts = new Timestamp(lastQuotaProvTime);
		} 
		insertQmSceBucketsDataStatement.setTimestamp(5, ts);
		
		return executeUpdate(insertQmSceBucketsDataStatement);
		
	}	

	/**
	 * Subscriber, bucket and SCE select the row; value and time change.
	 */
	public final int updateQmSceBucketsData(int subsId, int sceIp, int bucketId, long bucketVal,
			long lastQuotaProvTime) throws SQLException {
		updateQmSceBucketsDataStatement.setLong(1, bucketVal);
		Timestamp ts = null;
		if (lastQuotaProvTime > 0) {
			ts = new Timestamp(lastQuotaProvTime);
		}
		if (logcat.isDebugEnabled())
			logcat.debug("Trying to update the quota of subs with values: " + subsId + " with the Ip as: " + sceIp);
		updateQmSceBucketsDataStatement.setTimestamp(2, ts);
		updateQmSceBucketsDataStatement.setInt(3, subsId);
		updateQmSceBucketsDataStatement.setInt(4, bucketId);
		updateQmSceBucketsDataStatement.setInt(5, sceIp);

		return executeUpdate(updateQmSceBucketsDataStatement);
	}

	/**
	 * Removes the subscriber's SCE bucket rows on all buckets and SCEs; the overloads narrow to
	 * one bucket, then one bucket on one SCE.
	 */
	public final int deleteQmSceBucketsData(int subsId) throws SQLException {
		deleteQmSceBucketsDataStatement.setInt(1, subsId);
		return executeUpdate(deleteQmSceBucketsDataStatement);
	}

	/**
	 * One bucket on every SCE.
	 */
	public final int deleteQmSceBucketsData(int subsId, int bucket_id) throws SQLException {
		deleteQmSceSingleBucketDataStatement.setInt(1, subsId);
		deleteQmSceSingleBucketDataStatement.setInt(2, bucket_id);
		return executeUpdate(deleteQmSceSingleBucketDataStatement);
	}

	/**
	 * One bucket on one SCE.
	 */
	public final int deleteQmSceBucketsData(int subsId, int bucket_id, int sceIp) throws SQLException {
		deleteQmSceSpecificBucketsDataStatement.setInt(1, subsId);
		deleteQmSceSpecificBucketsDataStatement.setInt(2, bucket_id);
		deleteQmSceSpecificBucketsDataStatement.setInt(3, sceIp);
		return executeUpdate(deleteQmSceSpecificBucketsDataStatement);
	}

	/**
	 * Reads the current transaction id through a procedure call, joins its first two columns with
	 * a dot and logs it with the first stack line pointing into DataRepositoryTimesTenImpl; every
	 * failure is logged at debug and swallowed, and cleanup errors are ignored.
	 */
	protected void debugPrintTransactionID(Logger _logcat) {
		Statement stmnt = null;
		ResultSet rs = null;
		try {
			stmnt = con.createStatement();
			stmnt.execute("{CALL ttXactIdGet}");
			rs = stmnt.getResultSet();
			rs.next();
			// the exception only serves to find the calling line in its stack trace
			RuntimeException re = new RuntimeException();
			String id = rs.getString(1) + '.' + rs.getString(2);
			_logcat.debug("Transaction ID=" + id + " "
					+ Exceptions.getFirstLineInStackTraceThatStartsWith(re, "at com.lorsaza.management.smm.database.DataRepositoryTimesTenImpl"));
		} catch (Throwable t) {
			_logcat.debug("Could not print Transaction ID", t);
		} finally {
			try {
				if (stmnt != null) {
					stmnt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Throwable t2) {
			}
		}
	}

	/**
	 * Delegates to SqlInfoDumper with this class's logger.
	 */
	protected static void reportSQLWarning(SQLWarning ex) {
		SqlInfoDumper.reportSQLWarning(ex, logcat, false);
	}

	protected static void reportSQLException(SQLException ex) {
		SqlInfoDumper.reportSQLException(ex, logcat, false);
	}

	/**
	 * Builds a comma separated run of placeholders: 3 gives ?,?,? and 0 gives empty text.
	 */
	public static String prepareInClause(int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			builder.append("?");
			if (i + 1 < length) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * Big-endian split: 0x01020304 gives 1,2,3,4. The byte cast keeps the low eight bits, so the
	 * sign of the shifted value does not matter.
	 */
	protected final byte[] intToByteArray(int in) {
		return new byte[] { (byte) ((in & 0xFF000000) >> 24), (byte) ((in & 0xFF0000) >> 16),
				(byte) ((in & 0xFF00) >> 8), (byte) (in & 0xFF) };
	}

	/**
	 * Inverse of intToByteArray; null or any length other than 4 returns 0. Masking with 0xFF
	 * stops sign extension, so byte -1 adds 255, and 1,2,3,4 gives 16909060.
	 */
	protected final int byteArrayToInt(byte[] ba) {
		if (ba == null || ba.length != 4)
			return 0;
		int i = 0;
		for (int j = 0; j < 4; j++) {
			i <<= 8;
			i += ba[j] & 0xFF;
		}
		return i;
	}

	/**
	 * Creates both lists together on first use, then appends entity and name at the same position.
	 */
	public void addCachedInfo(DataRepositoryTimesTenImpl.CachedEntity cachedEntity, String name) {
		if (cachedEntities == null) {
			cachedEntities = new ArrayList();
			cachedNames = new ArrayList();
		}
		cachedEntities.add(cachedEntity);
		cachedNames.add(name);
	}

	/**
	 * Parallel lists: position i in both comes from the same addCachedInfo call; both stay null
	 * until the first call.
	 */
	protected ArrayList cachedEntities = null;
	protected ArrayList cachedNames = null;

	private PreparedStatement deleteAllITunneledPAddressesStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpRangeStatement;
	private PreparedStatement updateQmSceBucketsDataStatement;
	private PreparedStatement deleteQmSceBucketsDataStatement;
	private PreparedStatement deleteQmSceSingleBucketDataStatement;
	private PreparedStatement deleteQmSceSpecificBucketsDataStatement;
}
