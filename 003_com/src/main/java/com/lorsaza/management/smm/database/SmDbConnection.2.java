package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Owns one JDBC connection and prepares all of its statements once in prepareStatements().
 */
public class SmDbConnection implements DbConnectionInterface {

	/**
	 * Holds the registered connection interfaces. Every value is cast to BaseDBConnection in
	 * prepareStatements, so another type fails there with ClassCastException. HashMap order is
	 * unspecified, so the order in which they prepare is not fixed.
	 */
	HashMap dbConnectionInterfaces = new HashMap<>(); 
	
    private static Logger logcat =  Logger.getLogger(SmDbConnection.class);
    /**
     * A separate logger by name. When its debug level is on, statement preparation runs between
     * debugGenPlanOnOff(1) and debugGenPlanOnOff(0).
     */
    private static Logger sysplanLogcat =  Logger.getLogger("com.lorsaza.management.smm.database.sysplan");

	
	/**
	 * Every statement field is prepared on this connection; the commit and rollback at the end of
	 * prepareStatements apply to it.
	 */
	private Connection con;
	
	// statements related to 'domain_index'
	
	 private PreparedStatement insertDomainIndexStatement;
	 private PreparedStatement insertSEIndexStatement;
	 private PreparedStatement insertTunableIndexStatement;
	 private PreparedStatement insertPropertyIndexStatement;
	 private PreparedStatement deleteSEIndexStatement; 
	 private PreparedStatement updateSENameStatement;
	 private PreparedStatement insertAttributeIndexStatement;
	 private PreparedStatement insertSubscriberWithoutStateStatement;
	 private PreparedStatement getSubscriberWithoutStateStatement;
	 private PreparedStatement getSubscriberByHashCode;
	 private PreparedStatement getSubscriberStateStatement;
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
	 private PreparedStatement getSubsWithAttribute;
	 private PreparedStatement getBgpLabelsByNameStatement;
	 private PreparedStatement getBgpLabelByRowIdStatement;
	 private PreparedStatement getBgpLabelByBgpRangeAndRdStatement;
	 private PreparedStatement getVpnByPEAndLabelStatement;
	 private PreparedStatement getVpnByBgpRangeStatement;
	 private PreparedStatement insertBgpLabelStatement;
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
	 * Prepares this class's statements, then those of every registered interface, and commits. Any
	 * exception before the commit is reached leaves isCommitted false, so the finally block logs
	 * and rolls back, and the exception still propagates.
	 */
	public void prepareStatements() throws SQLException {
		// finally runs on success and failure alike. This flag limits the rollback to the case
		// where commit was not reached.
		boolean isCommitted = false;		
		try {
		
	
                        
			if ( sysplanLogcat.isDebugEnabled() ) {
				debugGenPlanOnOff(1);
			}
                        
			String tableName="LORSAZA.DOMAIN_INDICES";
 		                       
			
                         
			insertDomainIndexStatement = prepareStatement(
					"INSERT INTO "+tableName+
					" (domain_name, domain_index) VALUES (?,?)");
			 
			String se_distributorTable="LORSAZA.SE_INDICES";					
                        insertTunableIndexStatement = prepareStatement("INSERT INTO LORSAZA.TUNABLE_INDICES (tunable_name, tunable_index) VALUES (?,?)");
	 		insertPropertyIndexStatement = prepareStatement("INSERT INTO LORSAZA.PROPERTY_INDICES (property_name, property_index) VALUES (?,?)");
			
			insertSEIndexStatement = prepareStatement( 
					"INSERT INTO "+se_distributorTable+
					" (se_name,se_index) VALUES (?,?)");
			
                        
                        // Both name and index must match, so a stale name for an index deletes
                        // nothing.
                        deleteSEIndexStatement = prepareStatement("DELETE FROM "+se_distributorTable+
                                        " WHERE se_name = (?) AND se_index = (?)");
                        
                        // Unquoted SQL identifiers are case-insensitive, so this is the same table
                        // as se_distributorTable.
                        updateSENameStatement = prepareStatement(
                                        "UPDATE lorsaza.se_indices SET se_name = (?) WHERE se_index = (?)");

                        insertAttributeIndexStatement = prepareStatement(
                                                "INSERT INTO LORSAZA.SUB_ATTRIBUTES_INDICES (attribute_name, attribute_index) VALUES (?,?)");
			
			
			//** subscriber related statements
			
			String subsTable = "lorsaza.subs";
			
			// The state columns are not written here; updateSubscriberStateStatement sets them
			// later. The closing parenthesis separates the tokens, so no space is needed before
			// VALUES.
			insertSubscriberWithoutStateStatement = prepareStatement( 
					"INSERT INTO "+subsTable+
					" (name_index,name,domain_index,name_hash_code,last_update)"+
					"VALUES (?,?,?,?,?)");			
			
			getSubscriberWithoutStateStatement = prepareStatement(
					"SELECT name,domain_index FROM "+subsTable+
					" WHERE name_index=(?)");
			
			// The hash code narrows the search and the name comparison picks the exact row, so two
			// names with the same hash code still resolve to their own rows.
			getSubscriberByHashCode = prepareStatement(
					"SELECT name_index,domain_index FROM "+subsTable+
					" WHERE name_hash_code=(?) AND name=(?)");
			
			getSubscriberStateStatement = prepareStatement(
					"SELECT state,state_timestamp FROM "+subsTable+
					" WHERE name_index=(?)");
			
			// only a newer or equal timestamp may overwrite the stored state
			updateSubscriberStateStatement = prepareStatement(
					"UPDATE "+subsTable+
					" SET state=?,state_timestamp=? WHERE name_index=(?)"+
					" AND ( state_timestamp IS NULL OR state_timestamp<=(?) )");
			
			// Removes only the subs row; the per-subscriber rows in other tables are deleted by
			// their own statements keyed on name_index.
			deleteSubscriberStatement = prepareStatement(
					"DELETE FROM "+subsTable+" WHERE name_index=(?)");
			
			updateSubscriberDomainStatement = prepareStatement(
					"UPDATE "+subsTable+
					" SET domain_index=? WHERE name_index=(?)");
			
			updateLastUpdateTimestampStatement = prepareStatement(
					"UPDATE "+subsTable+
					" SET last_update=? WHERE name_index=(?)");
			
			getLastUpdateStatement = prepareStatement(
					"SELECT last_update FROM "+subsTable+
					" WHERE name_index=(?)");
			
			getNumberOfSubsStatement = prepareStatement(
					"SELECT count(*) FROM "+subsTable);
			
			// **
			
			//** vpn related statements
			
			String vpnsTable = "lorsaza.vpns";
			
			insertVpnsStatement = prepareStatement(
					"INSERT INTO "+vpnsTable+
					" (name_index,name,domain_index,name_hash_code)VALUES (?,?,?,?)");			
						
			deleteVpnStatement = prepareStatement(
					"DELETE FROM "+vpnsTable+" WHERE name_index=(?)");
											
			
			getNumberOfVpnsStatement = prepareStatement(
					"SELECT count(*) FROM "+vpnsTable);
			
			getNumberOfVpnsInDomainStatement = prepareStatement(
					"SELECT count(*) FROM "+vpnsTable+" WHERE domain_index=(?)");
			
			// The same hash-then-name lookup as for subscribers, on the VPN table.
			getVpnByHashCodeAndName = prepareStatement(
					"SELECT name_index,domain_index FROM "+vpnsTable+
					" WHERE name_hash_code=(?) AND name=(?)");
			
			
			// mpls vpns
			
			String vpnTable = "lorsaza.vpns";
			String mappingsTable = "lorsaza.vpn_mappings_mpls_vpn";
			
			// count(*) over the join counts mapping rows, not VPNs. Example: a VPN with three MPLS
			// mapping rows adds 3.
			getNumberOfMplsVpnsInDomainStatement = prepareStatement(
					"SELECT count(*) FROM "+vpnTable+" A,"+mappingsTable+" B WHERE "+
					"A.domain_index=(?) AND A.name_index=B.name_index");
			
			getNumberOfMplsVpnsStatement = prepareStatement(
					"SELECT count(*) FROM "+vpnTable+" A, "+mappingsTable+
					" B WHERE A.name_index=B.name_index");
					
			// **
			
			//** 'free_name_indices' table related statements
			
			String freeNameIndicesTable = "lorsaza.free_name_indices";
			
			// Takes one arbitrary free index (no ORDER BY). It pairs with the delete statement
			// below, which removes the index once taken, and with the push statement, which
			// returns one to the pool.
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
			
			// The same free-index pattern as the name indices, kept in a separate pool for VPNs.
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
			
			getSEListStatement = prepareStatement(
					"SELECT se_index FROM "+seListsTable+
					" WHERE name_index=(?)");
			
			insertSEStatement = prepareStatement(
					"INSERT INTO "+seListsTable+
					" (name_index,se_index,last_requested) VALUES (?,?,?)");
			
			updateLastRequestedSeTimestampStatement = prepareStatement(
					"UPDATE "+seListsTable+
					" SET last_requested=(?)"+
					" WHERE name_index=(?) AND se_index=(?)");
			
			getLastRequestedSeTimestampStatement = prepareStatement(
					"SELECT last_requested from "+seListsTable+
					" WHERE name_index=(?) AND se_index=(?)");
			
			deleteSEListStatement = prepareStatement(
					"DELETE FROM "+seListsTable+
					" WHERE name_index=(?)");
			
			deleteSEStatement = prepareStatement(
					"DELETE FROM "+seListsTable+
					" WHERE name_index=(?) AND se_index=(?)");
			
			// The row goes only if it was never requested or last requested at or before the given
			// time. Example: last_requested 100 with parameter 90 is kept, and with 100 it is
			// deleted.
			conditionalDeleteSEStatement = prepareStatement(
					"DELETE FROM "+seListsTable+
					" WHERE name_index=(?) AND se_index=(?)"+
					" AND ( last_requested IS NULL OR last_requested<=(?) )");
			
			// Only se_lists rows for the SE are removed; subs rows stay.
			deleteSubscribersBySEIndexStatement = prepareStatement(
					"DELETE FROM "+seListsTable+
					" WHERE se_index=(?)");
			
			// **
			
			//** 'tunables' table related statements
			
			String tunablesTable = "LORSAZA.TUNABLES";
			
			// Rows are keyed by (name_index, tunable_index). The update below changes no rows when
			// the pair is missing, so a new pair needs insertTunableStatement.
			getAllTunablesStatement = prepareStatement(
					"SELECT tunable_index,val FROM "+tunablesTable+
					" WHERE name_index=(?)");
			
			insertTunableStatement = prepareStatement(
					"INSERT INTO "+tunablesTable+
					" (name_index,tunable_index,val) VALUES (?,?,?)");
			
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
			
			// Matches on value and property index only, so it removes that property from every
			// subscriber holding the value.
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
			
			getAttributeValueStatement= prepareStatement(
			"SELECT val FROM lorsaza.SUB_ATTRIBUTES A WHERE a.name_index=? AND a.attribute_index=?"); 
			
			// DISTINCT returns each subscriber name once even if several attribute rows match.
			getSubsWithAttribute = prepareStatement(
					" SELECT distinct subs.name from lorsaza.subs subs, lorsaza.SUB_ATTRIBUTES "+
					" SUB_ATTRIBUTES where "+
					" SUB_ATTRIBUTES.ATTRIBUTE_INDEX=? and SUB_ATTRIBUTES.val=? and SUB_ATTRIBUTES.name_index = subs.name_index");
			// **
			
			//** 'vpn_mappings_mpls_vpn' table related statements
			
			String mplsVpnMappingsTable = "lorsaza.vpn_mappings_mpls_vpn";
			
			// Highest label first.
			getBgpLabelsByNameStatement = prepareStatement(
					"SELECT rowid,pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd FROM "+mplsVpnMappingsTable+
					" WHERE name_index=(?) ORDER BY label DESC");
			
			// rowid is the database's row pseudo-column. It identifies one mapping row exactly for
			// deleteByRowStatement.
			getBgpLabelByRowIdStatement = prepareStatement(
					"SELECT pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd FROM "+mplsVpnMappingsTable+
					" WHERE rowid=(?)");
			
			getBgpLabelByBgpRangeAndRdStatement = prepareStatement(
					"SELECT pe_ip,vpn_id,label,name_index FROM "+mplsVpnMappingsTable+
					" WHERE low_bgp_ip=(?) AND high_bgp_ip=(?) AND rd=(?)");
			
			getVpnByPEAndLabelStatement = prepareStatement( 
					"SELECT rowid,name_index FROM "+mplsVpnMappingsTable+
					" WHERE pe_ip=(?) AND label=(?)");
			
			getVpnByBgpRangeStatement = prepareStatement( 
					"SELECT rowid,name_index,label FROM "+mplsVpnMappingsTable+
					" WHERE pe_ip=(?) AND vpn_id=(?) AND low_bgp_ip=(?) AND high_bgp_ip=(?)");
			
			insertBgpLabelStatement = prepareStatement(
					"INSERT INTO "+mplsVpnMappingsTable+
					" (pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd,name_index) VALUES(?,?,?,?,?,?,?)");
			
			deleteByRowStatement = prepareStatement(
					"DELETE FROM "+mplsVpnMappingsTable+
					" WHERE rowid = (?)");
			
			deleteByNameStatement = prepareStatement(
					"DELETE FROM "+mplsVpnMappingsTable+
					" WHERE name_index=(?)");
			
			// Returns one row per mapping of (pe_ip, vpn_id), so a VPN with several labels appears
			// several times.
			getNameAndDomainByBgpLabelStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index,A.label FROM "+mplsVpnMappingsTable+
					" A, lorsaza.vpns B WHERE A.pe_ip=(?) AND A.vpn_id=(?) AND B.name_index=A.name_index");
			
			getVpnNameAndDomainByIndex = prepareStatement(
			"SELECT name,domain_index FROM "+vpnsTable+" WHERE name_index=(?)");
			
			// **
			
			// ** 'vpn_mappings_vlan' table related statements 
			
			String vplsVpnMappingsTable = "lorsaza.vpn_mappings_vlan";
			
			getAllTunnelIDsStatement = prepareStatement(
					"SELECT tunnelid FROM "+vplsVpnMappingsTable+
					" WHERE name_index=(?)");
			
			getAllTunnelIDsForDeleteStatement = prepareStatement(
					"SELECT rowid,tunnelid FROM "+vplsVpnMappingsTable+
					" WHERE name_index=(?)");			
			
			// Removes the tunnel ID from every VPN. Run before insertTunnelIDStatement, it leaves
			// the newly inserted owner as the only row.
			deleteCollidingTunnelIDsStatement = prepareStatement(
					"DELETE FROM "+vplsVpnMappingsTable+
					" WHERE tunnelid=(?)");
			
			insertTunnelIDStatement = prepareStatement(
					"INSERT INTO "+vplsVpnMappingsTable+
					" (tunnelid,name_index) VALUES(?,?)");
			
			deleteAllTunnelIDsStatement = prepareStatement(
					"DELETE FROM "+vplsVpnMappingsTable+
					" WHERE name_index=(?)");
			
			getNameAndDomainByTunnelIDStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index FROM "+vplsVpnMappingsTable+
					" A, lorsaza.vpns B WHERE A.tunnelid=(?) AND B.name_index=A.name_index");
			
			// Deletes only when the tunnel ID still belongs to the given name_index, so a newer
			// owner's row is kept.
			deleteTunnelIDStatement = prepareStatement(
					"DELETE FROM "+vplsVpnMappingsTable+
					" WHERE tunnelid = ? AND name_index = ?");
			
			deleteTunnelIDByRowStatement= prepareStatement(
					"DELETE FROM "+vplsVpnMappingsTable+
					" T1 WHERE (T1.rowid = ?)");
						
			// Lists every row sharing a tunnel ID, with rowid, so each one can be removed through
			// deleteTunnelIDByRowStatement.
			getTunnelIDsCongestionsStatement = prepareStatement(
					"SELECT B.rowid,B.tunnelid,B.name_index FROM "+vplsVpnMappingsTable+
					" B WHERE B.tunnelid=?");			
						
			// **
			
			// ** 'mappings_ip' table related statements
			
			String mappingsIPTable = "lorsaza.mappings_ip";
			
			getAllIPAddressesStatement = prepareStatement(
					"SELECT ip,lease FROM "+mappingsIPTable+
					" WHERE name_index=(?)");
			
			getAllIPAddressesForDeleteStatement = prepareStatement(
					"SELECT rowid,ip FROM "+mappingsIPTable+
					" WHERE name_index=(?)");			
			
			deleteCollidingIPAddressesStatement = prepareStatement(
					"DELETE FROM "+mappingsIPTable+
					" WHERE ip=(?)");
			
			insertIPAddressStatement = prepareStatement(
					"INSERT INTO "+mappingsIPTable+
					" (ip,lease,name_index) VALUES(?,?,?)");
			
			// Keyed by ip alone, so the lease changes whoever owns the address.
			updateIPAddressLeaseStatement = prepareStatement(
					"UPDATE "+mappingsIPTable+
					" SET lease=? WHERE ip=(?)");
			
			deleteAllIPAddressesStatement = prepareStatement(
					"DELETE FROM "+mappingsIPTable+
					" WHERE name_index=(?)");
			
			getNameAndDomainByIPAddressStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index FROM "+mappingsIPTable+
					" A, lorsaza.subs B WHERE A.ip=(?) AND B.name_index=A.name_index");
			
			// Returns subscriber identity, state and lease in one query.
			pullByIPAddressStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index,B.state,A.lease FROM " +
					subsTable+ " B, " + mappingsIPTable + " A"+
					" WHERE A.ip=(?) AND B.name_index=A.name_index");
			
			deleteIPAddressStatement = prepareStatement(
					"DELETE FROM "+mappingsIPTable+
					" WHERE ip = ? AND name_index = ?");
			
			// The lease must be strictly earlier than the parameter. Example: with lease 1000,
			// parameter 1000 keeps the row and 1001 deletes it.
			deleteIPAddressIfExpiredStatement = prepareStatement(
			"DELETE FROM "+mappingsIPTable+" WHERE ip = ? AND name_index = ? AND lease < ?");
			
			deleteIPAddressByRowStatement = prepareStatement(
			"DELETE FROM "+mappingsIPTable+" T1 WHERE (T1.rowid = ?)");
			
			getIPAddressesCongestionsStatement = prepareStatement(
					"SELECT B.rowid,B.ip,B.name_index FROM "+mappingsIPTable+
					" B WHERE B.ip=?");	
			
			// **
			
			// ** 'mappings_ipv6' table related statements 
			
			String mappingsIPV6Table = "lorsaza.mappings_ipv6";	
			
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
			// The parameter order differs from deleteIPV6AddressStatement: ipv6_part1, name_index,
			// lease, then prefix last.
			deleteIPV6AddressIfExpiredStatement = prepareStatement(
			"DELETE FROM "+mappingsIPV6Table+" WHERE ipv6_part1 = ? AND name_index = ? AND lease < ? AND prefix = ?");			
			
			getIPV6AddressesCongestionsStatement = prepareStatement(
					"SELECT B.rowid,B.ipv6_part1,B.prefix,B.name_index FROM "+mappingsIPV6Table+
					" B WHERE B.ipv6_part1=? and B.prefix=?");
			
			// ** 'mappings_ip_ranges' table related statements
			
			String mappingsIPRangesTable = "lorsaza.mappings_ip_ranges";
			
			getAllIPRangesStatement = prepareStatement(
					"SELECT low_ip,high_ip,lease FROM "+mappingsIPRangesTable+
					" WHERE name_index=(?)");
			
			getAllIPRangesForDeleteStatement = prepareStatement(
					"SELECT rowid,low_ip,high_ip FROM "+mappingsIPRangesTable+
					" WHERE name_index=(?)");			
			
			insertIPRangeStatement = prepareStatement(
					"INSERT INTO "+mappingsIPRangesTable+
					" (low_ip,high_ip,lease,name_index) VALUES(?,?,?,?)");
			
			updateIPRangeLeaseStatement = prepareStatement(
					"UPDATE "+mappingsIPRangesTable+
					" SET lease=? WHERE low_ip=(?) AND high_ip=(?)");
			
			// index hints for the range congestion statements below, cleared again afterwards
			String[] tables = {"LORSAZA.I_MAPPINGS_IP_RANGES_H","LORSAZA.I_MAPPINGS_IP_RANGES_L"};
			// Both entries are "A" because every range query prepared under these hints aliases
			// the ranges table as A.
			String[] aliases = {"A","A"};
			int[] hints = {1,1};
			
			// The hints apply to every statement prepared from here up to clearUseIndexes() below.
			// Moving a statement across that boundary changes whether it is prepared with them.
			useIndexes(tables,aliases,hints);
			
			// Gives the largest range start at or below the address. Over no matching rows the
			// aggregate returns SQL NULL rather than no row. Example: starts 10, 20 and 30 with
			// parameter 25 give 20.
			getIPRangeCongestionsMaxStatement = prepareStatement(
					"select max(A.low_ip) from "+mappingsIPRangesTable+" A where A.low_ip <= (?)");
			
			// Counterpart of the max query: the smallest range start at or above the address.
			// Starts 10, 20 and 30 with parameter 25 give 30.
			getIPRangeCongestionsMinStatement = prepareStatement(
					"select min(A.low_ip) from "+mappingsIPRangesTable+" A where A.low_ip >= (?)");
			
			// Parameters 1 and 2 match a range starting at p1 that reaches at least p2. Parameters
			// 3 and 4 match a range starting at p3 that ends at or before p4. With no ORDER BY,
			// which row comes back when several match is not fixed.
			getIPRangeFirstCongestionStatement = prepareStatement(
					"SELECT FIRST 1 A.rowid,A.low_ip,A.high_ip,A.name_index FROM "+mappingsIPRangesTable+" A"+
					" WHERE (A.low_ip = (?) AND A.high_ip >= (?)) OR (A.low_ip = (?) AND A.high_ip <= (?))");			
			
			// Parameter order is (upper bound of low_ip, lower bound of low_ip, lower bound of
			// high_ip, upper bound of high_ip). Example: to find ranges lying inside 10..50, pass
			// (50, 10, 10, 50).
			getIPRangeAllCongestionsStatement = prepareStatement(
					"SELECT A.rowid,A.low_ip,A.high_ip,A.name_index FROM "+mappingsIPRangesTable+" A"+
					" WHERE (A.low_ip <= ? AND A.low_ip >= ?) AND(A.high_ip >= ? AND A.high_ip <= ?)");
			
			getNameAndDomainByIPRangeStatement = prepareStatement(
					"SELECT B.name_index,B.name,B.domain_index FROM "+mappingsIPRangesTable+
					" A, lorsaza.subs B WHERE (A.low_ip = ?) AND (A.high_ip = ?) AND A.name_index = B.name_index");
			
			// Matches on low_ip with equality, so the first parameter has to be a stored range
			// start, not just any address inside a range. Example: with range 10..20 stored, (10,
			// 15) matches and (12, 15) does not.
			pullByIPFromRangesStatement =  prepareStatement(
					"SELECT FIRST 1 A.low_ip,A.high_ip,B.name_index,B.name,B.domain_index,B.state,A.lease FROM "+
					mappingsIPRangesTable + " A, " + subsTable + " B WHERE A.low_ip = (?) " +
					"AND A.high_ip>= (?) AND A.name_index = B.name_index" );
			
			// Deletes every stored range that covers the whole interval [p1, p2], whatever
			// subscriber owns it. Example: with 10..20 stored, (12, 15) deletes it and (5, 15)
			// does not.
			deleteIPRangeCongestionsStatement = prepareStatement(
					"DELETE FROM "+mappingsIPRangesTable+
					" A WHERE (A.low_ip <= ?) AND (A.high_ip >= ?)");
			
			// Statements prepared after this line no longer get the range index hints.
			clearUseIndexes();
			
			deleteIPRangeStatement = prepareStatement(
					"DELETE FROM "+mappingsIPRangesTable+
					" WHERE low_ip = ? AND high_ip = ? and name_index = ?");
			
			// Like the single-address expiry delete: strict <, so a lease equal to the parameter
			// survives.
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
			
			getAllTunneledIPAddressesStatement = prepareStatement(
					"SELECT A.ip,A.vpn_index FROM "+mappingstunneledIPTable+" A "+
					" WHERE A.name_index=(?)");
			
			getAllTunneledIPAddressesWithVpnNameStatement = prepareStatement(
					"SELECT A.ip,B.name, B.name_index FROM "+mappingstunneledIPTable+" A,  "+vpnsTable+" B "+
					"WHERE A.name_index=(?) AND B.name_index=A.vpn_index");
			
			getAllTunneledIPAddressesForDeleteStatement = prepareStatement(
					"SELECT rowid,ip FROM "+mappingstunneledIPTable+
					" WHERE name_index=(?)");			
									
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
			
			getNumOfNonFullRangeTunneledIpAddressStatement = prepareStatement(
					"SELECT count(*) FROM "+mappingstunneledIPTable+" where ip<>(0)");
			
			getNumOfNonFullRangeTunneledIpAddressInDomainStatement = prepareStatement(
					"SELECT count(*) FROM "+mappingstunneledIPTable+" A, "+vpnsTable+" B where "+
					"A.ip<>(0) AND A.name_index=B.name_index AND B.domain_index=(?)");
			
			//** 'mapping_tunneled_ip_ranges' table related statements
			
			String mappingstunneledIPRangesTable = "lorsaza.mappings_tunneled_ip_ranges";
			
			getAllTunneledIPRangesStatement = prepareStatement(
					"SELECT low_ip,high_ip, vpn_index FROM "+mappingstunneledIPRangesTable+" A"+
					" WHERE A.name_index=(?)");
			
			// This is an inner join: ranges whose vpn_index has no row in the VPN table are not
			// returned.
			getAllTunneledIPRangesWithVpnNamesStatement = prepareStatement( 
				        "SELECT low_ip,high_ip, B.name, B.name_index, A.community " +
				        "FROM "+mappingstunneledIPRangesTable+" A, "+vpnsTable+" B "+
				        "WHERE A.name_index=(?) AND A.vpn_index=B.name_index");
			
			getAllTunneledIPRangesForDeleteStatement = prepareStatement(
			          "SELECT A.rowid,low_ip,high_ip, A.vpn_index, B.name FROM "+mappingstunneledIPRangesTable+
			          " A, "+vpnsTable+" B WHERE A.name_index=(?) AND A.vpn_index=B.name_index");			
						
			getAllTunneledIPAddressesForDeleteStatement = prepareStatement(
				 	"SELECT A.rowid, A.ip, A.vpn_index, B.name FROM "+mappingstunneledIPTable+
				 	" A, "+vpnsTable+" B WHERE A.name_index=(?) AND A.vpn_index=B.name_index");			
						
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
			
			// Ignores name_index, so it removes the range of any subscriber in that VPN.
			deleteTunneledIPRangeCongestionsStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPRangesTable+
			          " WHERE (low_ip=(?)) AND (high_ip=(?)) AND (vpn_index=(?))");			
			
			// Deletes only the range owned by the given subscriber.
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
			
			// 4294967295 is 2^32 - 1, so a range 0..4294967295 is the only shape left out of the
			// count. A range 0..100 is counted.
			getNumOfNonFullRangeTunneledIpRangeStatement = prepareStatement(
					"SELECT count(*) FROM "+mappingstunneledIPRangesTable+
					" where low_ip<>(0) OR high_ip<>(4294967295)");
			
			getNumOfNonFullRangeTunneledIpRangeInDomainStatement = prepareStatement(
					"SELECT count(*) FROM "+mappingstunneledIPRangesTable+" A, "+vpnsTable+" B where"+
					" (low_ip<>(0) OR high_ip<>(4294967295)) AND A.name_index=B.name_index AND B.domain_index=(?)");
			
			
			// *** community related statements
			
			String mappingsCommunityTable = "lorsaza.mappings_community";
			
			getAllCommunitiesStatement= prepareStatement(
					 "SELECT rowid, community, vpn_index FROM "+mappingsCommunityTable+
					 "  WHERE name_index=(?)");
			
			getAllCommunitiesWithVpnNameStatement = prepareStatement( 
					"SELECT A.community, B.name, B.name_index FROM "+mappingsCommunityTable+
					" A,  "+vpnsTable+" B WHERE A.name_index=(?) AND B.name_index=A.vpn_index");
			
			getNameAndDomainByCommunityStatement= prepareStatement(
			"SELECT B.name_index,B.name,B.domain_index FROM "+mappingsCommunityTable+" A, "+
			subsTable+" B WHERE A.community=(?) AND A.vpn_index=(?) AND B.name_index=A.name_index");
									
			insertCommunityStatement= prepareStatement(
			 "INSERT INTO "+mappingsCommunityTable+
			 " (community,vpn_index,name_index) VALUES(?,?,?)");			
			
			// Both tables must agree on vpn_index and community. Ranges with a NULL community are
			// never returned.
			getAllTunneledIPRangesOfCommunity= prepareStatement(
			 "SELECT A.low_ip, A.high_ip, A.rowid FROM "+mappingstunneledIPRangesTable+
			 " A, " +mappingsCommunityTable+
			 " B WHERE A.vpn_index=B.vpn_index AND A.community IS NOT NULL AND"+				
			 " A.community=B.community AND B.community=(?) AND B.vpn_index=(?)");
			
			deleteCommunityStatement= prepareStatement( 
					"DELETE FROM "+mappingsCommunityTable+
					" WHERE community=(?) AND vpn_index=(?)");
			
			deleteAllCommunitiesOfSubscriberStatement= prepareStatement(
			 "DELETE FROM "+mappingsCommunityTable+" A"+
			 " WHERE name_index=(?)");
						
			getNumberOfCommuitiesStatement = prepareStatement(
					"SELECT COUNT(*) FROM "+mappingsCommunityTable);
			
			// *** statements on subscribers related to vlinks, devices and properties
			
			modifySubscribersVlinkTunableStatement = prepareStatement(
					"update lorsaza.tunables A  set A.val=(?) where exists (select 1  from  lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) and A.tunable_index=(?) and A.val=(?)");
			
			// There is no tunable_index filter: every tunable row of every subscriber whose
			// property matches is set to the new value.
			modifySubscribersCustomPropertyStatement = prepareStatement(
					"update lorsaza.tunables A  set A.val=(?) where exists (select 1  from  lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?))");
			
			// Rewrites one property value to another for all subscribers, not for one name_index.
			modifySubscribersGiaddrPropertyStatement = prepareStatement(
					"UPDATE lorsaza.properties SET val=? WHERE property_index=(?) and val=(?)");
			
			// Keyset paging: parameter 1 is the row limit and parameter 6 the last name already
			// returned. Strict > avoids returning the boundary row twice. The remaining
			// parameters, in order, are property_index, property value, tunable_index, tunable
			// value and the LIKE pattern.
			getSubsListRelatedToVlinksStatement = prepareStatement(
					"select first ? S.name from (select name_index from lorsaza.tunables A where exists (select 1 from  lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) and A.tunable_index=(?) and A.val=(?)) tmp, lorsaza.subs S where S.name_index=tmp.name_index and S.name>(?) and S.name LIKE ? order by S.name");
			
			getSubsListRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) and A.name_index not in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0))");
			
			getPartialVlinkSubsRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) and A.name_index not in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0))");
			
			getAllSubsRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?)");
			
			// Keeps only subscribers whose two given tunables are both greater than zero. The two
			// list queries above are those subscribers without that condition.
			getFullVlinkSubsRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) and A.name_index in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0))");
			
			// Like the full-vlink query, but both tunable values must be channel indices whose
			// channel name does not match '%-W%'.
			getDocsis2SubsRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) and A.name_index in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0) and (x.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%'))and (y.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%')))");
			
			// Like the full-vlink query, but at least one tunable value must be a channel index
			// whose channel name matches '%-W%'.
			getDocsis3SubsRelatedToDeviceStatement = prepareStatement(
					"select B.name from lorsaza.properties A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) and A.name_index in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0) and ((x.val in (select channelindex from lorsaza.device_channels where channelname LIKE '%-W%'))or (y.val in (select channelindex from lorsaza.device_channels where channelname LIKE '%-W%'))))");
			
			// The same paging as getSubsListRelatedToVlinksStatement but without the name pattern.
			// It also returns domain_index.
			getSubsDataRelatedToVlinksStatement = prepareStatement(
					"select first ? S.domain_index, S.name from (select name_index from lorsaza.tunables A where exists (select 1 from  lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) and A.tunable_index=(?) and A.val=(?)) tmp, lorsaza.subs S where S.name_index=tmp.name_index and S.name>(?) ORDER by S.name");
			
			// Paged by name as well. Parameter order is limit, tunable_index, tunable value, last
			// name seen.
			getSubsDataRelatedToCustomPropertyStatement = prepareStatement(
					"select first ? S.domain_index, S.name from lorsaza.subs S, lorsaza.tunables T where T.tunable_index=(?) AND S.name_index=T.name_index AND T.val=(?) AND S.name>(?) ORDER by S.name");
			
			// *** statements removing the mappings of a vpn
			
			deleteAllTunneledIPOfVpnStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPTable+
					" WHERE vpn_index=(?)");
			
			deleteAllTunneledIPRangesOfVpnStatement = prepareStatement(
					"DELETE FROM "+mappingstunneledIPRangesTable+
					" WHERE vpn_index=(?)");
			
			deleteAllCommunitiesOfVpnStatement= prepareStatement(
					 "DELETE FROM "+mappingsCommunityTable+
					 " WHERE vpn_index=(?)");
   
			// *** free_vlink_ids related statements
			
			String freeVlinkIdsTable = "lorsaza.vlink_free_ids";
			
			// Both bounds are inclusive.
			getFreeChannelsRelatedToSceStatement = prepareStatement(
					"SELECT name_index FROM "+freeVlinkIdsTable+
					" WHERE (name_index >= (?) AND name_index <= (?))");			
			
			// ORDER BY last_update makes the index freed longest ago come first. Example: id 5
			// freed at 100 and id 7 freed at 50 in range gives 7. Both range bounds are inclusive.
			getFreeChannelIndexStatement = prepareStatement(
					"SELECT FIRST 1 name_index FROM "+freeVlinkIdsTable+
					" WHERE (name_index >= (?) AND name_index <= (?)) ORDER BY last_update");
			
			deleteFreeVlinkIndexStatement = prepareStatement(
					"DELETE FROM "+freeVlinkIdsTable+" WHERE name_index=(?)");
						
			deleteAllFreeVlinkIndexStatement = prepareStatement(
					"DELETE FROM "+freeVlinkIdsTable+
					" WHERE (name_index >= (?) AND name_index <= (?))");
			
			// The last_update written here decides the reuse order in
			// getFreeChannelIndexStatement.
			pushFreeVlinkIndexStatement = prepareStatement(
					"INSERT INTO "+freeVlinkIdsTable+
					" (name_index,last_update) VALUES (?,?)");
			
			getNumberOfFreeVlinkIndicesStatement = prepareStatement(
					"SELECT count(*) FROM "+freeVlinkIdsTable);
			
			// *** device_sce_indices related statements
		
			
			getAllDeviceScesStatement = prepareStatement(
					"SELECT name FROM lorsaza.device_sce_indices");
			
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
			
			insertDeviceStatement = prepareStatement(
					"INSERT INTO "+deviceListTable+
					" (name_index,sceIndex, aliases,up_factor,down_factor,creation_flag,device_ip,device_id) VALUES(?,?,?,?,?,?,?,?)");
					
			getAllDevicesStatement = prepareStatement(
					"SELECT name_index,aliases,sceindex,up_factor,down_factor,creation_flag,device_ip, device_id FROM "+deviceListTable);
			
			getDeviceAliasesStatement = prepareStatement(
					"SELECT aliases, sceindex FROM "+deviceListTable+" WHERE name_index=(?)");
			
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
			
			// Rebuilds aliases without one value. Parameters 1 to 3 take that same value and
			// parameter 4 is the device name_index. The +1 also drops the one separator character
			// that follows the value. Example: aliases "x;y", value "x": instr gives 1, the tail
			// is substr(aliases,3) = "y" and the head is substr(aliases,1,0) = "", so the result
			// is "y".
			removeGiaddrValueStatement =  prepareStatement(
			"UPDATE "+deviceListTable+
			 " SET aliases="+
			 "substr(aliases,(instr(aliases,?)+(LENGTH(?)+1)))"+			 
			 "||"+
			 "substr(aliases,1,instr(aliases,?)-1)"+
			 " WHERE name_index=(?)");

			// Appends the value after a ';' separator. removeGiaddrValueStatement relies on one
			// separator character per value.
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
			
			getAllChannelsRelateToDeviceStatement = prepareStatement(
					"SELECT A.vlinkindex,A.vlinkname,A.vlinkblob,A.direction,A.speed,A.parentid,"+
					"B.channelindex, B.channelname, B.type, B.pir, B.cir, B.channelsetIndex"+
					" FROM "+vlinksTable+" A, "+deviceChannelsTable+" B"+
					" WHERE A.deviceindex=(?) AND A.deviceindex=B.deviceindex AND A.vlinkindex=B.vlinkindex AND A.direction=B.direction");
				
			getNumberOfVlinksStatement = prepareStatement(
					"SELECT count(*) FROM lorsaza.DEVICE_VLINKS"+
					" WHERE deviceindex=(?) AND direction=(?)");
			
			insertVLinkInDeviceStatementStatement = prepareStatement(
					"INSERT INTO "+vlinksTable+
					" (vlinkindex,vlinkname,deviceindex,vlinkblob,direction,speed, parentid) VALUES(?,?,?,?,?,?,?)");
			
			deleteDeviceVlinkStatement = prepareStatement(
					"DELETE FROM "+vlinksTable+
					" WHERE deviceindex=(?)");
			
			deleteVlinkStatement = prepareStatement(
					"DELETE FROM LORSAZA.DEVICE_VLINKS"+
					" WHERE DEVICEINDEX=(?) AND VLINKINDEX=(?) AND DIRECTION=(?)");
			
			modifyVlinkStatement = prepareStatement(
			"UPDATE "+vlinksTable+" SET speed=?, parentid=? WHERE vlinkindex=(?) AND direction=(?) AND deviceindex=(?)");
			
			// Keeps the old name from the given 1-based position onward and puts the new prefix in
			// front of it, for every vlink of the device. Example: vlinkname "old_1" with
			// parameters ("new", 4) gives "new" || "_1" = "new_1".
			modifyVlinkNameStatement = prepareStatement(			        
			"UPDATE LORSAZA.DEVICE_VLINKS SET vlinkname=?||substr(vlinkname,?) WHERE deviceindex=(?)");
			
			// First page of vlink names for an SCE. Parameter 1 is the row limit and parameter 2
			// the sceindex.
			getVlinksRangeFirstStatement = prepareStatement(
			      "SELECT FIRST ? A.vlinkname, A.vlinkindex,A.direction FROM lorsaza.device_vlinks A"+
			      " WHERE exists"+
			      " (SELECT sceindex FROM  lorsaza.device_list B where a.deviceindex=b.name_index and b.sceindex=(?))"+
				  " ORDER BY vlinkname");
			
			// Uses >= on vlinkname, so the last name of the previous page is returned again as the
			// first row. Example: if a page of 3 ended at "c", the next page starts with "c".
			getVlinksRangeNextStatement = prepareStatement(
					"SELECT FIRST ? A.vlinkname, A.vlinkindex,A.direction FROM lorsaza.device_vlinks A"+
					" WHERE A.vlinkname >= (?) and"+
					" exists (SELECT sceindex FROM  lorsaza.device_list B where a.deviceindex=b.name_index and b.sceindex=(?))"+
					" ORDER BY vlinkname");
			
			// The same as the first page but filtered by a LIKE pattern. Parameter order is limit,
			// pattern, sceindex.
			getVlinksRangePrefixFirstStatement = prepareStatement(
			      "SELECT FIRST ? A.vlinkname,A.vlinkindex, A.direction FROM lorsaza.device_vlinks A "+
			      "WHERE A.vlinkname LIKE ? AND EXISTS (SELECT sceindex FROM lorsaza.device_list B "+
			      "WHERE a.deviceindex=b.name_index AND b.sceindex=(?))"+
			      " ORDER BY vlinkname"
			      );
			
			// Parameter order is limit, starting name, pattern, sceindex. Like the unfiltered next
			// page, it repeats the boundary name.
			getVlinksRangePrefixNextStatement = prepareStatement(
					"SELECT FIRST ? A.vlinkname,A.vlinkindex,A.direction FROM lorsaza.device_vlinks A "+
					"WHERE A.vlinkname >= (?) AND A.vlinkname LIKE ? AND EXISTS (SELECT sceindex FROM  lorsaza.device_list B "+
					"WHERE a.deviceindex=b.name_index AND b.sceindex=(?))"+
					" ORDER BY vlinkname"
					);
			
			// The device is chosen by a LIKE pattern on its aliases, so any device whose aliases
			// match contributes channels.
			getChannelNameStatement = prepareStatement(
					"SELECT A.channelname FROM lorsaza.device_channels A"+
					" WHERE A.channelindex=(?) AND A.direction=(?) AND A.deviceindex IN (select name_index FROM "+deviceListTable+" WHERE aliases LIKE ?)");
									
			// Returns the names of every vlink sharing a parentid with the given vlink in the same
			// direction and device, including the given vlink itself. A NULL parentid matches
			// nothing through IN, so such a vlink yields an empty list.
			getAssociateVlinkStatement= prepareStatement( 
					"select vlinkname FROM "+vlinksTable+
					" WHERE parentid IN "+ 
					" (SELECT parentid from "+vlinksTable+
					" WHERE direction=(?) AND deviceindex=(?) AND vlinkindex=(?)) AND direction=(?) AND deviceindex=(?) ORDER BY vlinkname");
			
			
			getVlinkDataStatement = prepareStatement(
					 "select vlinkindex, deviceindex,direction,speed,vlinkname FROM "+vlinksTable+
			          " where vlinkname=(?)");			
						
			getChannelsVlinkDataStatement = prepareStatement( 
					"select A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname from "+
					vlinksTable+" A, "+deviceChannelsTable+" B where B.channelname=(?) and A.vlinkindex = B.vlinkindex and A.direction = B.direction and A.deviceindex = B.deviceindex");
			
			getVlinkDataByIdStatement= prepareStatement(
					"SELECT A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname"+
					" FROM "+vlinksTable+" A, "+deviceListTable+" B"+
					" WHERE A.vlinkindex=(?) AND A.direction=(?) AND A.deviceindex=B.name_index AND B.sceindex=(?)");
			
			getVlinkDataByIdForWBStatement= prepareStatement(
					"SELECT A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname"+
					" FROM "+vlinksTable+" A, "+deviceListTable+" B"+
					" WHERE A.vlinkindex=(?) AND A.direction=(?) AND A.vlinkname like ? AND A.deviceindex=B.name_index");
			
						
						
			// Moves only vlink rows to the new device. device_channels rows keep their old
			// deviceindex.
			modifyVlinksToOtherDeviceStatement= prepareStatement(
			"UPDATE "+vlinksTable+" SET deviceindex=? WHERE deviceindex=(?)");
			//**
			
			
			//*** device_channels related statements
			
			getChannelsRelatedToVlinkStatement = prepareStatement(	        
					"SELECT channelIndex, channelName,type,pir,cir FROM "+deviceChannelsTable+
					" WHERE deviceindex=(?) AND vlinkindex=(?) AND direction=(?)");			
									
			deleteChannelStatement = prepareStatement(
				 	"DELETE FROM "+deviceChannelsTable+
				 	" WHERE deviceindex=(?) AND vlinkindex=(?) AND direction=(?) AND channelindex=(?)");
			
			insertChannelToVlinkStatement = prepareStatement(
			"INSERT INTO "+deviceChannelsTable+
			" (deviceIndex,vLinkIndex,direction,type,channelIndex,channelsetIndex,channelName, pir, cir)"+
			" VALUES(?,?,?,?,?,?,?,?,?)");
						
			// Parameter order is pir, cir, channelsetIndex, then the key channelindex, direction,
			// deviceindex, type.
			modifyChannelStatement = prepareStatement(	        
				    "UPDATE "+deviceChannelsTable+" SET pir=?, cir=?, channelsetIndex=? WHERE channelindex=(?) AND"+
				    " direction=(?) AND deviceindex=(?) AND type=(?) ");
			
			deleteChannelIndexStatement = prepareStatement(
					"DELETE FROM "+deviceChannelsTable+" WHERE deviceindex=(?)");
			//** end of device_channels related statements
			
			
			insertDeviceIndexStatement = prepareStatement(	        
					"INSERT INTO lorsaza.device_indices (name,name_index) VALUES (?,?)");
			
			
			deleteDeviceIndexStatement = prepareStatement( 
					"DELETE FROM lorsaza.device_indices WHERE name_index=(?)");
			
			
			modifyDeviceNameStatement = prepareStatement( 
					"UPDATE lorsaza.device_indices SET name=? WHERE name_index=(?)");			
			
			// *** qm_subs table related statements
			
			String qmSubsTable = "lorsaza.qm_subs";			
			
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
			
			// Only subscribers of the given profile with a penalty_monitor_timestamp after the
			// given time. Paged by name with parameter 1 as the limit.
			getSubsInPenaltyStatement = prepareStatement( "SELECT FIRST ? S.name"+
				 " FROM"+
				 " (SELECT name_index "+
				 " FROM "+qmSubsTable+        
				 " WHERE quota_profile=? and penalty_monitor_timestamp IS NOT NULL and penalty_monitor_timestamp > (?)) tmp,"+
				 " "+ subsTable + " S" +
				 " WHERE S.name_index=tmp.name_index and S.name>(?) ORDER BY S.name");
			
			// Clears subs.state on at most the given number of rows per call; qm_subs is not
			// touched. Repeat calls until no rows are updated. Example: 2500 rows with batch 1000
			// update 1000, 1000, 500 and then 0.
			deleteAllSubsQmStateStatement = prepareStatement(
					"UPDATE FIRST ? "+subsTable+ " A SET A.state=null WHERE A.state IS NOT NULL");
			
			// ** qm_buckets table related statements
			String qmBucketsTable = "lorsaza.qm_buckets";			
			
			getQmBucketDataStatement =  prepareStatement(	        
					"SELECT bucket_id, bucket_value, breach_time, slice_start, breached_sce_ip, breachedtime_on_sce FROM "+
					qmBucketsTable+" WHERE name_index=(?)"
					);
			
			// The text 'null' is compared as a four-character string. Rows whose column is SQL
			// NULL are also left out, because <> on NULL is never true.
			getBreachedSceIpStatement = prepareStatement(	        
					"SELECT breached_sce_ip,breachedtime_on_sce FROM "+qmBucketsTable+
					" WHERE breached_sce_ip NOT LIKE ? AND breached_sce_ip <> 'null'"
					);

			// get breached sce count for each individual device 
			getBreachedSceIpCountStatement = prepareStatement(	        
					"SELECT breached_sce_ip,breachedtime_on_sce FROM "+qmBucketsTable+
					" WHERE name_index=(?)and breached_sce_ip <> 'null'"
					);
			
			// breached_sce_ip and breachedtime_on_sce are not set here;
			// updateQmBucketsStateStatement writes them.
			insertQmBucketsStateStatement=  prepareStatement(	        		        
					"INSERT INTO "+qmBucketsTable+	" (name_index, bucket_id, bucket_value, breach_time, slice_start) "+			
					"VALUES (?,?,?,?,?)"
					);
			deleteQmBucketsSliceStateStatement=  prepareStatement(	        
					"DELETE FROM "+qmBucketsTable+	" WHERE name_index=(?) AND bucket_id=(?) AND slice_start=(?)"
					);
			
			
			// Rows are keyed by (name_index, bucket_id, slice_start). The update touches no rows
			// when the slice was never inserted.
			updateQmBucketsStateStatement=  prepareStatement(	        		        
					"UPDATE "+qmBucketsTable+	" SET bucket_value=?, breach_time=?, breached_sce_ip=?, breachedtime_on_sce=?"+			
					" WHERE name_index=(?) AND bucket_id=(?) AND slice_start=(?)"
					);
			deleteQmBucketsStateStatement = prepareStatement(
			"DELETE FROM "+qmBucketsTable+" WHERE name_index=(?)");
			
			// A subscriber with several breached buckets still appears once, because the IN
			// subquery is DISTINCT. It is paged by name like the other FIRST ? queries.
			getSubsInBreachStatement = prepareStatement( "SELECT FIRST ? name FROM "+subsTable+
					" where name_index IN"+" (SELECT DISTINCT name_index FROM "+qmBucketsTable+
					" WHERE breach_time IS NOT NULL) AND name>(?) ORDER BY name");
			
			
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
	        // Deletes that bucket for every SCE IP of the subscriber. The statement below limits
	        // it to one SCE IP.
	        deleteQmSceSingleBucketDataStatement =  prepareStatement( "DELETE FROM "+qmSceBucketsTable+" WHERE name_index=(?) AND bucket_id=(?)"); 			
			deleteQmSceSpecificBucketsDataStatement =  prepareStatement(	        
					"DELETE FROM "+qmSceBucketsTable+	" WHERE name_index=(?) AND bucket_id=(?) AND SCE_IP=(?)");
			
			getQmSceBucketSceListStatement =  prepareStatement(	        
					"SELECT DISTINCT sce_ip FROM "+subsTable+" s , "+qmSceBucketsTable+" q WHERE s.name_index=q.name_index AND s.name=(?)");
			
			// *** let every registered connection interface prepare its own statements
			Iterator iter 				= dbConnectionInterfaces.values().iterator(); 
			BaseDBConnection connectionInterface 	= null;
			Object obj 								= null;
			// Registered interfaces prepare after this class's statements and inside the same
			// transaction, so a failure in any of them rolls back everything.
			while( iter.hasNext() ) {
				obj = iter.next();
				connectionInterface = (BaseDBConnection)obj;
				connectionInterface.prepareStatements(this);
			}
			

			// Switched off on the success path before the commit.
			if ( sysplanLogcat.isDebugEnabled() ) {
				debugGenPlanOnOff(0);
			}                        
			
			// If commit itself throws, isCommitted stays false and the finally block rolls back.
			con.commit();
			isCommitted = true;
			// Reported after the commit, so an error here does not cause a rollback.
			reportSQLWarning(con.getWarnings());
		}
		finally {
			if ( !isCommitted ) {
                logcat.error("failed to prepare connection statements !!!!");
				// No catch clause, so the original exception continues to the caller after the
				// rollback.
				con.rollback();
            }
		}
	}
}
