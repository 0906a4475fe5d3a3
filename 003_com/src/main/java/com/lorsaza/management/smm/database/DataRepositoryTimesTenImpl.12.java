package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{

	private static Logger logcat=Logger.getLogger(DataRepositoryTimesTenImpl.class);

	protected SmDbConnectionPool conPool;
	
	/**
	 * Shared by all instances. It decides whether IPv4 and tunneled mappings are deleted from the
	 * range tables or from the single-address tables.
	 */
	static	boolean supportIPRanges	= false;
	
	
	/**
	 * Pairs a name index with its domain index. wasCreated always starts false in this
	 * constructor.
	 */
	static class NameAndDomainIndexHolder
	{
		int 	nameIndex;
		short 	domainIndex;
		boolean	wasCreated;
		
		NameAndDomainIndexHolder( int _nameIndex, short _domainIndex )
		{
			nameIndex 	= _nameIndex;
			domainIndex	= _domainIndex;
			wasCreated	= false;
		}	
	}
	
	

	
	
	/**
	 * Deletes only the given IPv6 mappings, passing the addresses and prefixes from mappings as
	 * parallel arrays.
	 */
	private void internalDeleteMappingsByNameAndIPV6Mappings(SmDbConnection con,SubscriberData sub, 
			                                       int nameIndex, String name,
			                                       SubscriberMappingsData mappings)
	             throws SQLException
	{
		internalDeleteIPV6RangesByNameAndRanges(con, sub, nameIndex, 
                                               mappings.ips, mappings.prefix);
	}

	
	
	/**
	 * Deletes every tunneled IPv4 range of the subscriber and records each one as address,
	 * significant bits, vpn id and vpn name in sub.removedMappings. Rows are collected first and
	 * deleted by row id in one batch only after the select has been fully read.
	 */
	private void internalDeleteAllTunneledIPRangesAndFillDetails(
			SmDbConnection con, 
			SubscriberData sub,
			int nameIndex)
			throws SQLException 
	{
		ResultSet rs = null;
		
		try
		{
			LinkedList rowsList = new LinkedList();
			LinkedList ipList = new LinkedList();
			LinkedList sigbitsList = new LinkedList();
			LinkedList vpnsList = new LinkedList();
			LinkedList vpnNamesList = new LinkedList();
			rs = con.getAllTunneledIPRangesForDelete(nameIndex);
			int count = 0;

			while (rs.next() ) 
			{
				count++;
				// Go save this row. We need to remove it after the select.
				byte[] rowid = rs.getBytes(1);
				long lowIP = rs.getLong(2);
				long highIP = rs.getLong(3);
				int vpnIndex = rs.getInt(4);
				String vpnName = rs.getString(5);
				IpRange ipRange = IpRange
						.createFromLowHigh(lowIP, highIP);
				long ip = ipRange.getIpAddr();
				int sigbits = ipRange.getNumOfSignificantBits();
				rowsList.add(rowid);
				ipList.add(new Long(ip));
				sigbitsList.add(new Integer(sigbits));

				vpnsList.add(new Integer(vpnIndex));
				vpnNamesList.add(vpnName);

			}

			// Only act if rows were selected.
			if (rowsList.size()>0)
			{
				// add all the ip-addresses that were deleted in order to return
				// them to the caller.
				sub.removedMappings.tunneledIps = ArrayUtilities
						.convertLongListToLongArray(ipList);
				// Set only when at least one row was selected. With no rows, sub.removedMappings
				// keeps whatever it held before.
				sub.removedMappings.tunneledSignificantBits = ArrayUtilities
						.convertIntegerListToIntArray(sigbitsList);
				sub.removedMappings.vpnIds = ArrayUtilities
						.convertIntegerListToIntArray(vpnsList);
				sub.removedMappings.vpns = ArrayUtilities
						.convertStringListToStringArray(vpnNamesList);

				Iterator iter = rowsList.iterator();

				while (iter.hasNext()) 
				{
					con.addBatchDeleteTunneledIPRangesByRow((byte[]) iter.next());
				}

				int[] updateCounts = con.executeDeleteTunneledIPRangesByRowBatch();
				int i;
				// The i-th update count belongs to the i-th saved row, which is also the i-th
				// entry of every removedMappings array, so all lists must be filled in the same
				// order. A count other than 1 or SUCCESS_NO_INFO is only logged, and the range
				// stays listed as removed.
				for (i = 0; i < updateCounts.length; i++)
				{
					if (updateCounts[i] != 1 && updateCounts[i] != Statement.SUCCESS_NO_INFO) 
					{
						// The range is rebuilt from the saved arrays only to name it in the log.
						IpRange ipRange = IpRange.createFromSignificantBits(sub.removedMappings.tunneledIps[i],
												(byte) sub.removedMappings.tunneledSignificantBits[i]);
						logcat.error("internalDeleteAllTunneledIPRangesAndFillDetails:: selected ip-range '"
								+ ipRange + '@' + sub.removedMappings.vpns[i]
								+ "' were not found for removal");
					}
				}
				// The timestamp moves only when something was selected, even if some deletes
				// reported no row.
				con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
			}
		}
		finally 
		{
			safeClose(rs, null, null);
		}
	}

	/** Delete all the ip-ranges of the given user. and save details of deleted
	 *  ip-ranges in sub
	 */
	private void internalDeleteAllIPRangesAndFillDetails(SmDbConnection con,
			SubscriberData sub, int nameIndex) throws SQLException {
		ResultSet rs = null;

		try 
		{
			LinkedList rowsList = new LinkedList();
			LinkedList ipList = new LinkedList();
			LinkedList sigbitsList = new LinkedList();

			rs = con.getAllIPRangesForDelete(nameIndex);
			// save all the selected rows for later delete

			while (rs.next()) 
			{
				// Go save this row. We need to remove it after the select.
				byte[] rowid = rs.getBytes(1);
				long lowIP = rs.getLong(2);
				long highIP = rs.getLong(3);
				IpRange ipRange = IpRange.createFromLowHigh(lowIP, highIP);
				long ip = ipRange.getIpAddr();
				int sigbits = ipRange.getNumOfSignificantBits();
				rowsList.add(rowid);
				ipList.add(new Long(ip));
				sigbitsList.add(new Integer(sigbits));
			}

			// Only act if rows were selected.
			if (rowsList.size()>0) 
			{
				// add all the ip-addresses that were deleted in order to return
				// them to the caller.
				sub.removedMappings.ips = ArrayUtilities
						.convertLongListToLongArray(ipList);
				sub.removedMappings.significantBits = ArrayUtilities
						.convertIntegerListToIntArray(sigbitsList);

				Iterator iter = rowsList.iterator();

				while (iter.hasNext()) 
				{
					con.addBatchDeleteIPRangesByRow((byte[]) iter.next());
				}

				int[] updateCounts = con.executeDeleteIPRangesByRowBatch();
				int i;
				// Same index alignment as the saved rows and the removedMappings arrays; a
				// mismatch is logged, not thrown.
				for (i = 0; i < updateCounts.length; i++) 
				{
					IpRange ipRange = IpRange.createFromSignificantBits(
							sub.removedMappings.ips[i],
							(byte) sub.removedMappings.significantBits[i]);
					if (updateCounts[i] != 1
							&& updateCounts[i] != Statement.SUCCESS_NO_INFO) 
					{
						logcat
								.error("internalDeleteAllIPRangesAndFillDetails:: selected ip-range '"
										+ ipRange + "' were not found for removal");
					}
				}
				con.updateLastUpdateTimestamp(nameIndex, System
						.currentTimeMillis());
			}

		} 
		finally 
		{
			safeClose(rs, null, null);
		}

	}

	/**
	 * 
	 * Delete all the tunneled ip-addresses of the given user and save details
	 * of deleted ip-addresses in sub
	 */
	private void internalDeleteAllTunneledIPAddressesAndFillDetails(
			SmDbConnection con, SubscriberData sub, int nameIndex)
			throws SQLException 
	{
		ResultSet rs = null;

		try 
		{
			LinkedList rowsList = new LinkedList();
			LinkedList ipsList = new LinkedList();
			LinkedList vpnList = new LinkedList();
			LinkedList vpnIdList = new LinkedList();
			LinkedList tunnSigbitsList = new LinkedList();

			rs = con.getAllTunneledIPAddressesForDelete(nameIndex);
			while (rs.next()) 
			{
				// Go save this row. We need to remove it after the select.
				byte[] rowid = rs.getBytes(1);
				long ip = rs.getLong(2);
				int vpnId = rs.getInt(3); 
				String vpnName = rs.getString(4);
				rowsList.add(rowid);
				ipsList.add(new Long(ip));
				vpnList.add(vpnName);
				vpnIdList.add(new Integer(vpnId));

				// A tunneled address row carries no width of its own. A nonzero address is
				// reported with 32 significant bits, and address 0 with 0.
				if (ip == 0) 
				{
					// a zero address carries no significant bits
					tunnSigbitsList.add(new Integer(0));
				} 
				else 
				{
					tunnSigbitsList.add(new Integer(32));
				}
			}

			if (rowsList.size()>0)
			{

				// add all the ip-addresses that were deleted in order to return
				// them to the caller.
				sub.removedMappings.tunneledIps = ArrayUtilities
						.convertLongListToLongArray(ipsList);
				sub.removedMappings.tunneledSignificantBits = ArrayUtilities
						.convertIntegerListToIntArray(tunnSigbitsList);
				sub.removedMappings.vpns = ArrayUtilities
						.convertStringListToStringArray(vpnList);
				sub.removedMappings.vpnIds = ArrayUtilities
						.convertIntegerListToIntArray(vpnIdList);

				Iterator iter = rowsList.iterator();

				while (iter.hasNext()) 
				{
					con.addBatchDeleteTunneledIPAddressByRow((byte[]) iter
							.next());
				}

				int[] updateCounts = con.executeDeleteTunneledIPAddressByRowBatch();
				// Count i matches row i, so the address and vpn are taken from the arrays at the
				// same index.
				for (int i = 0; i < updateCounts.length; i++) 
				{
					if (updateCounts[i] != 1		&& updateCounts[i] != Statement.SUCCESS_NO_INFO) 
					{
						String ip = IPUtilities.ipLongToString(sub.removedMappings.tunneledIps[i]);
						String vpn = sub.removedMappings.vpns[i];
						logcat
								.warn("internalDeleteAllTunnelledIPAddressesAndFillDetails:: selected ip-addresses '"
										+ ip + '@' + vpn + "' were not found for removal");
					}
				}
				con.updateLastUpdateTimestamp(nameIndex, System
						.currentTimeMillis());
			}

		} 
		finally 
		{
			safeClose(rs, null, null);
		}
	}

	/**
	 * Delete all the ip-addresses of the given user and save details of deleted
	 * ip-addresses in sub
	 */
	private void internalDeleteAllIPAddressesAndFillDetails(SmDbConnection con,
			SubscriberData sub, int nameIndex) throws SQLException 
	{
		ResultSet rs = null;

		try 
		{
			LinkedList rowsList = new LinkedList();
			LinkedList ipsList = new LinkedList();

			rs = con.getAllIPAddressesForDelete(nameIndex);
			while (rs.next()) 
			{
				// Go save this row. We need to remove it after the select.
				byte[] rowid = rs.getBytes(1);
				long ip = rs.getLong(2);
				rowsList.add(rowid);
				ipsList.add(new Long(ip));
			}

			if (rowsList.size()>0) 
			{
				// add all the ip-addresses that were deleted in order to return
				// them to the caller.
				sub.removedMappings.ips = ArrayUtilities
						.convertLongListToLongArray(ipsList);
				// Single addresses are reported as full host widths; for example, three deleted
				// addresses give significantBits {32, 32, 32}.
				sub.removedMappings.significantBits = new int[sub.removedMappings.ips.length];
				Arrays
						.fill(sub.removedMappings.significantBits,
								32);

				Iterator iter = rowsList.iterator();
				while (iter.hasNext()) 
				{
					con.addBatchDeleteIPAddressesByRow((byte[]) iter.next());
				}

				int[] updateCounts = con.executeDeleteIPAddressesByRowBatch();
				int i;
				// Count i matches row i of ips. A missing row is only warned about.
				for (i = 0; i < updateCounts.length; i++) 
				{
					if (updateCounts[i] != 1
							&& updateCounts[i] != Statement.SUCCESS_NO_INFO) 
					{
						String ip = IPUtilities
								.ipLongToString(sub.removedMappings.ips[i]);
						logcat.warn("internalDeleteAllIPAddressesAndFillDetails:: selected ip-addresses '"
										+ ip + "' were not found for removal");
					}
				}
				con.updateLastUpdateTimestamp(nameIndex, System
						.currentTimeMillis());
			}
		} finally 
		{
			safeClose(rs, null, null);
		}

	}

	private void internalDeleteAllIPV6AddressesAndFillDetails(
			SmDbConnection con, SubscriberData sub, int nameIndex)
			throws SQLException
	{
		ResultSet rs = null;

		try
		{
			LinkedList rowsList = new LinkedList();
			LinkedList ipsList = new LinkedList();
			LinkedList prefixList = new LinkedList();

			rs = con.getAllIPV6AddressesForDelete(nameIndex);
			while (rs.next()) 
			{
				// Go save this row. We need to remove it after the select.
				byte[] rowid = rs.getBytes(1);
				long ip = rs.getLong(2);
				byte prefix = rs.getByte(3);
				rowsList.add(rowid);
				ipsList.add(new Long(ip));
				// Widened to short so that prefix lines up index for index with ips.
				prefixList.add(new Short((short) prefix));
			}

			if (rowsList.size()>0) 
			{
				// add all the ip-addresses that were deleted in order to return
				// them to the caller.
				sub.removedMappings.ips = ArrayUtilities.convertLongListToLongArray(ipsList);
				// IPv6 deletions write the same ips field that IPv4 deletions use, with prefix
				// holding the widths instead of significantBits.
				sub.removedMappings.prefix = ArrayUtilities.convertShortListToShortArray(prefixList);

				Iterator iter = rowsList.iterator();
				while (iter.hasNext()) 
				{
					con.addBatchDeleteIPV6AddressesByRow((byte[]) iter.next());
				}

				int[] updateCounts = con.executeDeleteIPV6AddressesByRowBatch();
				int i;
				// Count i matches ips[i] and prefix[i].
				for (i = 0; i < updateCounts.length; i++) 
				{
					if (updateCounts[i] != 1
							&& updateCounts[i] != Statement.SUCCESS_NO_INFO) 
					{
						StringBuilder ip = new StringBuilder(IPV6Utilities
								.getIPv6AsString(new BigInteger(sub.removedMappings.ips[i]+"")));
						ip.append("/").append(sub.removedMappings.prefix[i]);
						logcat
								.warn("internalDeleteAllIPV6AddressesAndFillDetails:: selected ip-addresses '"
										+ ip + "' were not found for removal");
					}
				}
				con.updateLastUpdateTimestamp(nameIndex, System
						.currentTimeMillis());
			}
		} 
		finally 
		{
			safeClose(rs, null, null);
		}

	}

	/**
	 * Deletes every tunnel id of the vpn and returns them in vpn.removedMappings.tunnelIDs.
	 */
	private void internalDeleteAllTunnelIDsAndFillDetails(SmDbConnection con,
			VpnData vpn, int nameIndex) throws SQLException 
	{
		ResultSet rs = null;

		try 
		{

			LinkedList rowsList = new LinkedList();
			LinkedList tunnelsList = new LinkedList();

			rs = con.getAllTunnelIDsForDelete(nameIndex);

			while (rs.next()) 
			{
				// Go save this row. We need to remove it after the select.
				byte[] rowid = rs.getBytes(1);
				int tunnelID = rs.getInt(2);
				rowsList.add(rowid);
				tunnelsList.add(new Integer(tunnelID));
			}

			// Unlike the IP deletions, removing tunnel ids does not update the last-update
			// timestamp.
			if (rowsList.size()>0) 
			{
				// add all the tunnel-ids that were deleted in order to return
				// them to the caller.
				vpn.removedMappings.tunnelIDs = ArrayUtilities
						.convertIntegerListToIntArray(tunnelsList);

				Iterator iter = rowsList.iterator();
				while (iter.hasNext()) 
				{
					con.addBatchDeleteTunnelIDByRow((byte[]) iter.next());
				}

				int[] updateCounts = con.executeDeleteTunnelIDByRowBatch();

				int i;
				for (i = 0; i < updateCounts.length; i++) 
				{
					if (updateCounts[i] != 1
							&& updateCounts[i] != Statement.SUCCESS_NO_INFO) 
					{
						logcat.warn("internalDeleteAllTunnelIDsAndFillDetails:: selected tunnel-id '"
										+ vpn.removedMappings.tunnelIDs[i]+ "' were not found for removal");
					}
				}
			}
		} 
		finally 
		{
			safeClose(rs, null, null);
		}
	}


	/**
	 * 
	 * @param vpn
	 *            is is assumed to have only domain and name set. It also must
	 *            not be null!
	 */
	private void internalDeleteBgpLabelsByStaticData(SmDbConnection con,
			VpnData vpn, int nameIndex, BgpLabel bgpLabelToRemove) throws SQLException 
	{
		
		//A. Store those labels from the input list that need to be removed also from sce...  
		LinkedList rowIds = new LinkedList();
		// rowIds is filled in step with the returned list, so rowIds.get(i) is the row of
		// existingBgpLabels.get(i). A null result means there is nothing to delete.
		ArrayList existingBgpLabels = internalGetBgpLabelsForVpn(con, nameIndex, rowIds);

		if (existingBgpLabels == null) 
		{
			return;
		}

		LinkedList bgpLabelsToRemoveFromSCE = new LinkedList();
		int existingBgpLabelsSize = existingBgpLabels.size();
		BgpLabel curBgpLabel = null;

		for (int i = 0; i < existingBgpLabelsSize; i++)
		{
			curBgpLabel = (BgpLabel) existingBgpLabels.get(i);

			// A null bgpLabelToRemove selects every label of the vpn. Otherwise labels match on PE
			// address and vpn id alone, whatever their BGP range.
			if (bgpLabelToRemove == null || 
					(curBgpLabel.getPEIp() == bgpLabelToRemove.getPEIp() && 
						curBgpLabel.getVpnId() == bgpLabelToRemove.getVpnId()))
			{
				con.addBatchDeleteBgpLabelByRow((byte[]) rowIds.get(i)); 
  
				// Rows with a null label are deleted but never reported.
				if (curBgpLabel.getLabel() != null) 
				{
					bgpLabelsToRemoveFromSCE.add(curBgpLabel);
				}
			}
		}

		// This must run before the lookups below, so that they see the state after this vpn's rows
		// are gone.
		con.executeDeleteBgpLabelByRowBatch();

		//C. Now execute the delete from sce for each label with the saved data.
		int bgpLabelsToRemoveFromSCESize = bgpLabelsToRemoveFromSCE.size();				
		Integer existingVpnForPEAndLabel = null;
	 
		for (int i = 0; i < bgpLabelsToRemoveFromSCESize; i++) 
		{
			curBgpLabel = (BgpLabel) bgpLabelsToRemoveFromSCE.get(i);
			existingVpnForPEAndLabel = internalGetVpnForPEAndLabel(con,
							curBgpLabel.getPEIp(), curBgpLabel.getLabel(), null);
		
			// Report the label as removed unless the PE and label still map to this vpn.
			if (existingVpnForPEAndLabel == null ||	existingVpnForPEAndLabel.intValue() != nameIndex) 
			{
				vpn.removedMappings.addBgpLabel(curBgpLabel);
			}
		}
	}
	
	/**
	 * 
	 * @param sub
	 *            is is assumed to have only domain and name set.
	 */
	private void internalDeleteBgpLabelsByDynamicData(SmDbConnection con,
			VpnData sub, int nameIndex, String vpnName, BgpLabel bgpLabelToRemove) throws SQLException 
	{
		//A. Store those labels from the input list that need to be removed also from sce... 
		//  (i.e. all the input labels that are not static by themselves (i.e. are static for some vpn)
		// labels :
		LinkedList rowIds = new LinkedList();
		ArrayList existingBgpLabels = internalGetBgpLabelsForVpn(con, nameIndex, rowIds);
		
		if (existingBgpLabels == null)
		{
			return;
		}
		
		int existingBgpLabelsSize = existingBgpLabels.size();
		Integer existingVpnForPEAndLabel = null;
		BgpLabel curBgpLabel = null;
		
		for (int i=0; i < existingBgpLabelsSize; i++)	
		{
			curBgpLabel = (BgpLabel) existingBgpLabels.get(i);
				
			// bgpLabelToRemove must not be null here. A row matches only when PE address, vpn id
			// and BGP range all equal the requested label and its label is set. Only the first
			// match is deleted, and then the method returns.
			if (bgpLabelToRemove.getPEIp() != curBgpLabel.getPEIp() || 
				bgpLabelToRemove.getVpnId() != curBgpLabel.getVpnId() ||
				!(bgpLabelToRemove.getBgpIpRange().equals(curBgpLabel.getBgpIpRange()))||
				curBgpLabel.getLabel() == null)
			{
				continue;
			}
			
			// Deleted directly rather than in a batch, since at most one row is removed.
			con.deleteBgpLabelByRow((byte[]) rowIds.get(i));
							
			existingVpnForPEAndLabel = internalGetVpnForPEAndLabel(con, curBgpLabel.getPEIp(), 
							curBgpLabel.getLabel(), null);
	
			if (existingVpnForPEAndLabel == null || existingVpnForPEAndLabel.intValue() != nameIndex)
			{
				sub.removedMappings.addBgpLabel(curBgpLabel);
			}	
			return;
		}	
			
	
	}


	/**
	 * delete sub's mappings from the database. Sets sub.removedMapping with
	 * deleted mappings.
	 */
	private void internalDeleteAllTunnedledIpMappingsAndFillDetails(
			SmDbConnection con, SubscriberData sub, int nameIndex)
			throws SQLException 
			{
		// Both branches fill the same tunneled fields: tunneledIps, tunneledSignificantBits,
		// vpnIds and vpns.
		if (supportIPRanges) 
		{	
			internalDeleteAllTunneledIPRangesAndFillDetails(con, sub, nameIndex);
		} 
		else
		{
			internalDeleteAllTunneledIPAddressesAndFillDetails(con, sub, nameIndex);
		}
	}
	
	/**
	 * delete sub's mappings from the database. Sets sub.removedMapping with
	 * deleted mappings.
	 */
	private void internalDeleteAllIpMappingsAndFillDetails(SmDbConnection con,
			SubscriberData sub, int nameIndex) throws SQLException 
	{
		// The flag chooses between the range table and the single-address table. Either way, ips
		// and significantBits are filled.
		if (supportIPRanges) 
		{
			internalDeleteAllIPRangesAndFillDetails(con, sub, nameIndex);
		} 
		else 
		{
			internalDeleteAllIPAddressesAndFillDetails(con, sub, nameIndex);
		}
	}

	private void internalDeleteAllIPV6MappingsAndFillDetails(SmDbConnection con,
			SubscriberData sub, int nameIndex) throws SQLException 
	{
		internalDeleteAllIPV6AddressesAndFillDetails(con, sub, nameIndex);
	}

	/**
	 * delete the vpn mappings of the bgp label found by the given bgp range and RD.
	 * @return VpnData instance that was created and that represents the deleted mappings
	 * 
	 */
	public DataRepository.VpnData deleteVpnMappingsByBgp(long lowBgpIp, long highBgpIp, long RD)
	{
		SmDbConnection con = null;
		ResultSet rs = null;

		try 
		{

			con = conPool.get();

			BgpLabel bgpLabel = null;
			String vpnName = null;
			String domain = null;
		
			// Only the first row for this range and RD is used.
			rs = con.getBgpLabelByBgpRangeAndRd(lowBgpIp, highBgpIp, RD);
			
			if (!rs.next()) 
			{
				return null;
			}
					
			long peIpAddr = rs.getLong(1);
			long vpnId =  rs.getLong(2);
			int label = rs.getInt(3);
			
			// wasNull refers to the label column just read. A null label makes the whole call
			// return null without deleting anything.
			if (rs.wasNull()) 
			{
				logcat.debug("getBgpLabelByBgpRangeAndRD returned NULL label");
				return null;
			}
			
			bgpLabel = new BgpLabel(vpnId, peIpAddr, label, lowBgpIp,
					highBgpIp, RD);
			
			
			// Read before rs is closed, because the same variable is reused for the name lookup.
			int nameIndex = rs.getInt(4);
			rs.close();

			//find name/domain by name index
			rs = con.getVpnNameAndDomainByIndex(nameIndex);
			
			if (rs.next()) 
			{
				vpnName = rs.getString(1);
				short domainIndex = rs.getShort(2);
				domain = getDomainName(domainIndex);
			} 
			else 
			{
				// The call goes on anyway, and vpnName and domain stay null when passed on.
				logcat.debug("getVpnNameAndDomainByIndex returned no results");
			}
			
			DataRepository.VpnData vpnData = internalDeleteVpnMappingsByName(con, domain, vpnName, new DataRepository.VpnMappingsData(
				new BgpLabel[] {bgpLabel}));
			
			// Commit happens only after every delete succeeded. On SQLException the commit is
			// skipped, the error is reported and null is returned.
			con.commit();

			return vpnData;
		} 
		catch (SQLException ex) 
		{
			reportSQLException(ex, true, true);
			return null;
		} 
		finally
		{	
			// Reached on every path, including the early returns, so the last result set and the
			// connection always go to safeClose.
			safeClose(rs, null, con);
		} 		
	}

	/**
	 * delete vpn mappings from db.
	 * @return VpnData instance that was created and that represents the deleted mappings 
	 * 
	 */
	public DataRepository.VpnData deleteVpnMappingsByName(String domain, String vpnName,
			VpnMappingsData mappings )
	{
		SmDbConnection con = null;

		try 
		{
			con = conPool.get();
			// Null when the vpn is not found or lives in another domain. The commit still runs in
			// that case.
			DataRepository.VpnData vpnData = internalDeleteVpnMappingsByName( con, domain, vpnName, mappings );
			con.commit();
			
			return vpnData;
		} 
		catch (SQLException ex) 
		{
			reportSQLException(ex, true, true);
			return null;
		} 
		finally 
		{
			safeClose(null, null, con);
		}
	}	

	/**
	 * delete vpn's mappings from db.
	 * @return VpnData instance that was created and that represents the deleted mappings 
	 * 
	 */
	private DataRepository.VpnData internalDeleteVpnMappingsByName(SmDbConnection con, String domain, String vpnName,
			VpnMappingsData mappings ) throws SQLException
	{
		// A vpn that cannot be found yields null rather than an exception.
		NameAndDomainIndexHolder holder = 
			getVpnNameAndDomainIndexHolder(con, vpnName, domain, false);
		if (holder == null)
		{
			logcat.error("cannot retrieve VPN holder for"+vpnName);
			return null; 
		}
		
		short domainIndex = getDomainIndex(con, domain, false); 
		// A vpn's mappings may only be deleted through the domain it lives in. A mismatch is
		// logged and returns null without deleting.
		if (domainIndex != holder.domainIndex)
		{
			logcat.error("Mappings of VPN "+vpnName+" cannot be deleted from domain "+domain+
					" because the VPN resides in another domain ("+getDomainName(holder.domainIndex)+")");
			return null; 
		}
		
		int nameIndex = holder.nameIndex;

		//Fill not only static data (not dependent on domain and name), but also dynamic data
		//in the output vpn.
		VpnData vpnData = new VpnData();
		vpnData.name = vpnName;
		vpnData.domain = domain;
		
		//Delete all mappings for vpn
		if (!mappings.hasMappings())
		{
				// Empty mappings mean delete everything: all tunnel ids and all BGP labels of the
				// vpn.
				internalDeleteAllTunnelIDsAndFillDetails(con, vpnData, nameIndex);
				internalDeleteBgpLabelsByStaticData(con, vpnData, nameIndex, null);		
		} 
		else 
		{
				//Delete specific tunnel-mappings.
				internalDeleteTunnelIDsByNameAndTunnelID(con, vpnData, nameIndex, mappings.tunnelIDs);
				
				//Delete the given bgp labels.
				ArrayList bgpLabels = mappings.getBgpLabels(); 
				internalDeleteBgpLabelsByNameAndLabel(con, vpnData, nameIndex, vpnName, bgpLabels);		
		}	

		return vpnData;
	}

}
