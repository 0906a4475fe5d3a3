package com.lorsaza.management.smm.database;

import com.lorsaza.management.smm.database.framework.BaseDBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Holds one JDBC connection and the prepared statements run on it. Every public method binds
 * parameters on a shared statement field and then executes it, so calls on one instance must not
 * overlap, or one call's parameters can replace another's.
 */
public class SmDbConnection implements DbConnectionInterface 
{	
	/**
	 * Maps a client key to its BaseDBConnection. The raw map allows any value, so each read casts.
	 */
	HashMap		dbConnectionInterfaces	= new HashMap();
	
	private static Logger sysplanLogcat = Logger.getLogger("com.lorsaza.management.smm.database.sysplan");
	
	/**	database connection	*/
	private Connection con;

	private PreparedStatement insertDomainIndexStatement;
	private PreparedStatement insertSEIndexStatement;
	
	private PreparedStatement insertTunableIndexStatement;
	private PreparedStatement insertPropertyIndexStatement;
	private PreparedStatement deleteSEIndexStatement;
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

	private PreparedStatement getAllTunablesStatement;
	private PreparedStatement insertTunableStatement;
	private PreparedStatement updateTunableStatement;
	private PreparedStatement deleteAllTunablesStatement;
	private PreparedStatement getTunableStatement;

	private PreparedStatement getAllPropertiesStatement;
	private PreparedStatement insertPropertyStatement;
	private PreparedStatement updatePropertyStatement;
	private PreparedStatement deleteAllPropertiesStatement;
			
	private PreparedStatement getAllAttributesStatement;
	private PreparedStatement insertAttributeStatement;
	private PreparedStatement updateAttributeStatement;
	private PreparedStatement deleteAllAttributesStatement;
	private PreparedStatement getAttributeStatement;
	private PreparedStatement getAttributeValueStatement;
	private PreparedStatement getSubsWithAttribute;
	
	private PreparedStatement insertDeviceSEIndexStatement;
	private PreparedStatement insertDeviceIndexStatement;

	/**
	 * The latest instant a Timestamp can hold, used when a state update is forced.
	 */
	private static final Timestamp THE_END_OF_TIME = new Timestamp(Long.MAX_VALUE);
	
	/**
	 * Returns null when no connection is registered for the key, and throws ClassCastException if
	 * the stored value is not a BaseDBConnection.
	 */
	public BaseDBConnection getBaseDbConnectionRelatedToClinet(Object clientKey)
	{
		return (BaseDBConnection)dbConnectionInterfaces.get(clientKey);
	}
	
	/**
	 * The flag value is placed directly into the call text.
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
	 * Writes SYS.PLAN as comma separated lines to the sysplan logger, one row per line after a
	 * header.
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
				// Columns 1 to 7 line up with the seven header names. Every value, the last
				// included, is followed by a comma, so each row ends with ",".
				for (int i = 1; i < 8; i++)
				{
					String value = rs.getString(i);
					// A NULL column becomes an empty field, so the column count stays the same on
					// every row.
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
	 * Builds one ttOptUseIndex call from parallel arrays, with entries joined by " ; ". For
	 * example, ["I1","I2"], ["T","T"] and [1,0] give {CALL ttOptUseIndex ('I1,T,1 ; I2,T,0')}.
	 */
	private void useIndexes(String[] indexNames, String[] correlationNames, int[] onOffs)
		throws SQLException
	{
		Statement stmt = null;
		
		StringBuffer buf = new StringBuffer("{CALL ttOptUseIndex ('");
		
		// correlationNames and onOffs need at least as many entries as indexNames, or this throws
		// ArrayIndexOutOfBoundsException. An empty indexNames gives an empty quoted argument.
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
	 * Calls ttOptUseIndex with no arguments, unlike useIndexes, which always passes one quoted
	 * string.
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
	 * Prepares on the held connection. Only when the sysplan logger is at debug level does it also
	 * log the SQL and dump SYS.PLAN, which runs after the prepare.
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
	 * Dispatches on op: 0 domain, 1 tunable, 2 property, 3 SE, 4 device SE, 5 device, 6 attribute.
	 * Any other value throws IllegalArgumentException before anything is bound.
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
	 * Binds the SE name and index and returns the number of rows deleted.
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
	 * Binds name as parameter 1 and value as parameter 2, so every statement routed here must take
	 * them in that order. Returns the update count.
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

	public int insertSubscriber(int nameIndex, String name, int nameHashCode, short domain, long timestamp)
		throws SQLException
	{
        insertSubscriberWithoutStateStatement.setInt(1, nameIndex);
        insertSubscriberWithoutStateStatement.setString(2, name);
        
        // A negative domain means no domain and is stored as SQL NULL, not as the negative number.
        if (domain >= 0)
        {
        	insertSubscriberWithoutStateStatement.setShort (3, domain);
        }
        else
        {
        	insertSubscriberWithoutStateStatement.setNull (3, Types.CHAR);
        }
        
        insertSubscriberWithoutStateStatement.setInt(4, nameHashCode);
        // The timestamp is in milliseconds since the epoch, as the Timestamp constructor expects.
        insertSubscriberWithoutStateStatement.setTimestamp (5, new Timestamp(timestamp));
        
        return executeUpdate(insertSubscriberWithoutStateStatement);
	}
	
	public ResultSet getSubscriberStateAndTimestamp(int nameIndex)
		throws SQLException
	{
		return executeIndexQuery(getSubscriberStateStatement, nameIndex);
	}
	
	/**
	 * Binds the state, the new timestamp and the name index. Parameter 4 is a second timestamp:
	 * normally the same new time, but when force is set it is THE_END_OF_TIME, so any bound the
	 * statement applies to that parameter is as wide as a Timestamp allows.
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
	
	public int deleteSubscriber(int nameIndex)
		throws SQLException
	{
		deleteSubscriberStatement.setInt(1, nameIndex);
		return executeUpdate(deleteSubscriberStatement);
	}
	
	public ResultSet getSubscriberNameByIndex(int nameIndex)
		throws SQLException
	{        
        return executeIndexQuery(getSubscriberWithoutStateStatement, nameIndex);
	}

	public ResultSet getSubscriberByHashCodeAndName(int nameHashCode, String name)
		throws SQLException
	{
        
		getSubscriberByHashCode.setInt(1, nameHashCode);
		getSubscriberByHashCode.setString(2, name);
		
		return executeQuery(getSubscriberByHashCode);
	}
	
	public int updateSubscriberDomain(int nameIndex, short domainIndex)
		throws SQLException
	{
		// Same rule as on insert: a negative domain index clears the column to NULL.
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
	
	public int updateLastUpdateTimestamp(int nameIndex, long timestamp) 
		throws SQLException 
	{
		updateLastUpdateTimestampStatement.setTimestamp(1, new Timestamp (timestamp));
		updateLastUpdateTimestampStatement.setInt(2, nameIndex);
		
		return executeUpdate(updateLastUpdateTimestampStatement);		
	}

	public ResultSet getLastUpdateTimestamp(int nameIndex) 
		throws SQLException 
	{		
		getLastUpdateStatement.setInt(1, nameIndex);
		
		return executeQuery(getLastUpdateStatement);
	}

	public ResultSet getNumberOfSubs()
		throws SQLException
	{
		return executeQuery(getNumberOfSubsStatement);
	}
	
	public int insertVpn(int nameIndex, String name, int nameHashCode, short domain)
		throws SQLException
	{
		insertVpnsStatement.setInt(1, nameIndex);
		insertVpnsStatement.setString(2, name);
		
		// A negative domain is stored as NULL, as for subscribers.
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

	public ResultSet getNumberOfVpnsInDomain(short domainIndex)
		throws SQLException
	{
		getNumberOfVpnsInDomainStatement.setShort(1, domainIndex);
		return executeQuery(getNumberOfVpnsInDomainStatement);
	}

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

	public ResultSet getVpnByHashCodeAndName(int nameHashCode, String name)
		throws SQLException
	{
		getVpnByHashCodeAndName.setInt(1, nameHashCode);
		getVpnByHashCodeAndName.setString(2, name);
		
		return executeQuery(getVpnByHashCodeAndName);
	}

	/**
	 * Running this query alone does not take the index. It is removed with deleteFreeNameIndex and
	 * returned with pushFreeNameIndex.
	 */
	public ResultSet getNextFreeNameIndex() 
		throws SQLException 
	{
		return executeQuery(getFreeNameIndexStatement);
	}

	public int deleteFreeNameIndex(int nameIndex) 
		throws SQLException 
	{
		deleteFreeNameIndexStatement.setInt(1, nameIndex);
		return executeUpdate(deleteFreeNameIndexStatement);		
	}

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

	/**
	 * Works like getNextFreeNameIndex: taking the VPN index needs deleteFreeVpnIndex, and
	 * pushFreeVpnIndex returns it.
	 */
	public ResultSet getNextFreeVpnIndex() 
		throws SQLException 
	{
		return executeQuery(getFreeVpnIndexStatement);
	}

	public int deleteFreeVpnIndex(int nameIndex) 
		throws SQLException 
	{
		deleteFreeVpnIndexStatement.setInt(1, nameIndex);
		return executeUpdate(deleteFreeVpnIndexStatement);		
	}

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


	public ResultSet getAllTunables(int index)
		throws SQLException
	{
		return executeIndexQuery(getAllTunablesStatement, index);
	}

	/**
	 * The insert order is name index, then tunable index, then value. The update helper binds
	 * value first, so the two must not be swapped.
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
	 * Binds the same statement used by insertTunable and adds the current parameters to its batch.
	 * Rows collect until executeInsertTunableBatch runs.
	 */
	public void addBatchInsertTunable(short tunableIndex, int nameIndex, int value)
		throws SQLException
	{
		fillInsertTunableStatement(tunableIndex, nameIndex, value);
		addBatch(insertTunableStatement);
	}
	
	public int[] executeInsertTunableBatch()
		throws SQLException
	{
		return executeBatch(insertTunableStatement);
	}
	
	/**
	 * The value comes first and the keys follow: name index, then tunable index.
	 */
	private void fillUpdateTunableStatement(short tunableIndex, int nameIndex, int value)
		throws SQLException
	{
		updateTunableStatement.setInt(1, value);		
		updateTunableStatement.setInt(2, nameIndex);
		updateTunableStatement.setShort(3, tunableIndex);
	}
	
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

	public int deleteAllTunables(int nameIndex)
		throws SQLException
	{
		deleteAllTunablesStatement.setInt(1, nameIndex);
		return executeUpdate(deleteAllTunablesStatement);
	}
	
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
	 * Same order as the tunable insert, with a string value: name index, attribute index, value.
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
	 * The value comes first, then name index, then attribute index.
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
	 * attName is bound as the short attribute index in parameter 2, just as in getAttribute.
	 */
	public ResultSet getAttributeValue(int nameIndex, short attName) 
		throws SQLException
	{
		getAttributeValueStatement.setInt(1, nameIndex);
		getAttributeValueStatement.setShort(2, attName);
		
		return executeQuery(getAttributeValueStatement);
	}
	
	/**
	 * attIndex is bound as an int here, while the other attribute queries bind the attribute index
	 * as a short.
	 */
	public ResultSet getSubNamesWithAttribute( int attIndex, String attValue ) throws SQLException
	{
		getSubsWithAttribute.setInt(1, attIndex);
		getSubsWithAttribute.setString(2, attValue);
		
		return executeQuery(getSubsWithAttribute);
	}
	
	public ResultSet getAllProperties(int index)
		throws SQLException
	{
		return executeIndexQuery(getAllPropertiesStatement, index);
	}

	/**
	 * Binds name index, property index, then the long value.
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
	
	/**
	 * Adds to the batch of the same statement insertProperty executes. executeInsertPropertyBatch
	 * runs the rows that have been collected.
	 */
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
	 * The long value comes first, then name index, then property index.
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

	public int deleteAllProperties(int nameIndex)
		throws SQLException
	{
		deleteAllPropertiesStatement.setInt(1, nameIndex);
		return executeUpdate(deleteAllPropertiesStatement);
	}
	
}
