package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.VpnAlreadyExistsException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

	/**
	 * Parallel to LOCAL_TABLE_VERSIONS: entries must keep the same order and count.
	 */
	static final String[] LOCAL_TABLE_NAMES = {
		"TABLE_VERSIONS"
		,"KEYS_VALUES"
	};
	
	static final double[] LOCAL_TABLE_VERSIONS = {
		1.0
		,1.0
	};
	

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	
	protected SmDbConnectionPool conPool;

	private SubscriberCachedEntity subscriberCachedEntity = new SubscriberCachedEntity();
	private VpnCachedEntity vpnCachedEntity = new VpnCachedEntity();
	
	private static boolean isDbFullWarning = false;
	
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
	 * Passes false for throwExceptionIfExists. Returns null when the name is absent and
	 * createIfNotExist is false.
	 */
	private final NameAndDomainIndexHolder getNameAndDomainIndexHolder(SmDbConnection con
		, String name, String domain, boolean createIfNotExist) throws SQLException
	{
		try
		{
			if(logcat.isDebugEnabled())
				logcat.debug("getNameAndDomainIndexHolder con," + name + ',' + domain + ',' + createIfNotExist);
			return getNameAndDomainIndexHolder(con, name, domain, createIfNotExist, false);
		}
		catch(SubscriberAlreadyExistsException e)
		{
			return null;
		}
	}
	
	
	private final NameAndDomainIndexHolder getNameAndDomainIndexHolder(SmDbConnection con, String name, String domain,
		boolean createIfNotExist, boolean throwExceptionIfExists) throws SQLException, SubscriberAlreadyExistsException
	{
		try
		{
			return getNameAndDomainIndexHolder(con, name, domain, createIfNotExist, throwExceptionIfExists, subscriberCachedEntity);
		}
		catch(VpnAlreadyExistsException e)
		{
			return null;
		}
	}
	
	/**
	 * Any already-exists exception is turned into null, so callers cannot tell it apart from "not
	 * found".
	 */
	private final NameAndDomainIndexHolder getVpnNameAndDomainIndexHolder(SmDbConnection con, String name,
		String domain, boolean createIfNotExist) throws SQLException
	{
		try
		{
			return getNameAndDomainIndexHolder(con, name, domain, createIfNotExist, false, vpnCachedEntity);
		}
		catch(VpnAlreadyExistsException ex)
		{
			return null;
		}
		catch(SubscriberAlreadyExistsException e)
		{
			return null;
		}
	}
	
	/**
	 * Resolves a name to its index pair in four steps: cache, then database by hash code, then
	 * optional creation under the cache lock. A cache hit with throwExceptionIfExists raises the
	 * subscriber or VPN exception chosen by isSub().
	 */
	private final NameAndDomainIndexHolder getNameAndDomainIndexHolder(final SmDbConnection con,
		final String name, final String domain, final boolean createIfNotExist, final boolean throwExceptionIfExists
		,final LazyCacheEntity cachedEntity) throws SQLException, SubscriberAlreadyExistsException, VpnAlreadyExistsException
	{
		final boolean isDebugEnabled = logcat.isDebugEnabled();
		
		if(isDebugEnabled)
			logcat.debug("getNameAndDomainIndexHolder con(" + cachedEntity.getEntityName() + ")"
				+ ',' + name + ',' + domain + ',' + createIfNotExist);

		NameAndDomainIndexHolder holder = (NameAndDomainIndexHolder) cachedEntity.getCache().get(name);
		if(holder != null)
		{
			if(throwExceptionIfExists)
			{
				if(cachedEntity.isSub())
					throw new SubscriberAlreadyExistsException("subscriber '" + name + "' already exists in the subscriber database");
				else
					throw new VpnAlreadyExistsException("vpn '" + name + "' already exists in the database");
			}
			// Without domain roaming, a name stays bound to its first domain, so a different
			// domain for an existing name is rejected. A null domain skips the check.
			if(!cachedEntity.isDomainRoamingSupported())
			{
				if((domain != null) && (getDomainIndex(con, domain, true) != holder.domainIndex))
					throw new IllegalArgumentException("Domain " + domain + " is different than the existing domain");
			}
			holder.wasCreated = false;
			return holder;
		}
		
		if(name.length() > cachedEntity.getMaxNameLength())
		{
			final String message = "Max length limit(" + cachedEntity.getMaxNameLength() + ") for " +
				cachedEntity.getEntityName() +
				" name exceeded received value of length " + name.length() +
				": '" + name.substring(0, 20) + "...'";
			logcat.error("getNameAndDomainIndexHolder: " + message);
			throw new IllegalArgumentException(message);
		}

		if(isDebugEnabled)
			logcat.debug("getNameAndDomainIndexHolder: lazy cache " + name);
		
		// getBytes() uses the platform default charset, so hashes of non-ASCII names depend on
		// that setting.
		final int nameHashCode = JenkinsHash(name.getBytes());
		holder = this.getNameAndDomainIndexHolderFromDb(con, name, nameHashCode, domain, cachedEntity);
		if(holder != null)
		{
			if(isDebugEnabled)
				logcat.debug("getNameAndDomainIndexHolder: returning holder for " + name);
			holder.wasCreated = false;
			return holder;
		}
		
		if(!createIfNotExist)
		{
			return null;
		}
		
		cachedEntity.lockIndexCreation();
		
		con.addCachedInfo(cachedEntity, name);
		
		if(isDebugEnabled)
			logcat.debug("getNameAndDomainIndexHolder: creating " + name);

		// -1 marks a name created without a domain.
		short domainIndex = -1;
		if(domain != null)
		{
			domainIndex = getDomainIndex(con, domain, true);
		}

		int nameIndex = 0;
		
		// Synchronizing on the shared cache serialises index allocation. The database is checked
		// again inside so two threads creating the same name do not take two indexes.
		synchronized(cachedEntity.getCache())
		{
			// another thread may have created the entry while this one was waiting
			holder = this.getNameAndDomainIndexHolderFromDb(con, name, nameHashCode, domain, cachedEntity);
			if(holder != null)
			{
				holder.wasCreated = false;
				return holder;
			}
			
			// An empty result means no free index is left, which is treated as the database being
			// full.
			ResultSet rs = cachedEntity.getNextFreeNameIndex(con);
			
			if(rs.next())
			{
				nameIndex = rs.getInt(1);
			}
			else 
			{
				String message = name + " cannot be added as the database is full";
				logcat.error(message);
				
				// The flag is static, so the user log entry and critical error are raised once per
				// full period for all instances. Line 208 rearms them after the next successful
				// allocation.
				if (!isDbFullWarning)
				{
					isDbFullWarning = true;
					UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get("DataRepositoryTimesTenImpl.dbIsFull"));
					SmmMbean.addCriticalError("Warning: Database is full !!! (" + new Date() + ')');
				}
				
				throw new DBOperationFailedException(message);
			}
	
			if(isDebugEnabled)
				logcat.debug("getNameAndDomainIndexHolder: " + name + " next free index is " + nameIndex);
			
			isDbFullWarning = false;
			
	
			if(isDebugEnabled)
				logcat.debug("getNameAndDomainIndexHolder: inserting " + name + " to the db");
			try
			{
	
				// The insert must touch exactly one row. It runs before the free index is deleted,
				// so a failed insert leaves that index still listed as free.
				final int updateCount = cachedEntity.insertElement(con, nameIndex, name, nameHashCode, domainIndex, System.currentTimeMillis());
				if(updateCount != 1)
				{
					final String message = "failed inserting a " + cachedEntity.getEntityName() + " updateCount=" + updateCount;
					logcat.error(message);
					throw new DBOperationFailedException(message);
				}
			}
			catch(SQLException e)
			{
				// The repair attempt commits on its own, but the original exception is always
				// rethrown, so this creation still fails.
				handleUniqueConstaintViolationError(e, con, name, nameHashCode, domain, nameIndex, cachedEntity);
				throw e;
			}
			
			if(isDebugEnabled)
				logcat.debug("getNameAndDomainIndexHolder: " + name + " deleting index from db " + nameIndex);
			final int updateCount =  cachedEntity.deleteFreeNameIndex(con, nameIndex);
			if(updateCount != 1)
			{
				String message = "failed deleting the next free name index for " + name;
				logcat.error(message);
				throw new DBOperationFailedException(message);
			}
			
			// The holder is cached only after both writes succeed. wasCreated is true only on this
			// path.
			holder = new NameAndDomainIndexHolder(nameIndex, domainIndex);
			cachedEntity.getCache().put(name, holder);
			
			if(isDebugEnabled)
				logcat.debug("getNameAndDomainIndexHolder: " + name + " loaded to the cache (via lazy)");
	
		
			holder.wasCreated = true;
	
			return holder;
		}
	}
	
	private final NameAndDomainIndexHolder getNameAndDomainIndexHolder(String name, String domain,
		boolean createIfNotExist, boolean throwExceptionIfExists) throws SQLException, SubscriberAlreadyExistsException
	{
		try
		{
			return getNameAndDomainIndexHolder(name, domain, createIfNotExist, throwExceptionIfExists, subscriberCachedEntity);
		}
		catch(VpnAlreadyExistsException ex)
		{
			return null;
		}
	}
	
	private final NameAndDomainIndexHolder getVpnNameAndDomainIndexHolder(String name,
		String domain, boolean createIfNotExist) throws SQLException
	{
		try
		{
			return getNameAndDomainIndexHolder(name, domain, createIfNotExist, false, vpnCachedEntity);
		}
		catch(SubscriberAlreadyExistsException ex)
		{
			return null;
		}
		catch(VpnAlreadyExistsException ex)
		{
			return null;
		}
	}
	
	/**
	 * Looks in the cache before borrowing a pooled connection. A hit here returns without the
	 * domain comparison made by the connection overload.
	 */
	private final NameAndDomainIndexHolder getNameAndDomainIndexHolder(final String name,
			final String domain, final boolean createIfNotExist, final boolean throwExceptionIfExists,
			final LazyCacheEntity cachedEntity) throws SQLException, SubscriberAlreadyExistsException,
			VpnAlreadyExistsException
	{
		if(logcat.isDebugEnabled())
			logcat.debug("getNameAndDomainIndexHolder (" + cachedEntity.getEntityName() + ')' + name + ',' + domain + ',' + createIfNotExist
				+ ',' + throwExceptionIfExists);

		NameAndDomainIndexHolder holder = (NameAndDomainIndexHolder) cachedEntity.getCache().get(name);
		if(holder != null)
		{
			if(throwExceptionIfExists)
			{
				if(cachedEntity.isSub())
					throw new SubscriberAlreadyExistsException("subscriber '" + name + "' already exists in the subscriber database");
				else
					throw new VpnAlreadyExistsException("vpn '" + name + "' already exists in the database");
			}
			return holder;
		}
		SmDbConnection con = null;
		try
		{
			// Commits only after resolution succeeds. The connection is always handed back through
			// safeClose, including on exceptions.
			con = this.conPool.get();
			holder = getNameAndDomainIndexHolder(con, name, domain, createIfNotExist, throwExceptionIfExists, cachedEntity);
			con.commit();
			return holder;
		}
		finally
		{
			safeClose(null, null, con);
		}
	}
	

	/**
	 * Returns 0 for a null key. Keys are consumed 12 bytes per round, and the remaining 0 to 11
	 * bytes are added through the fall-through switch. For example, a 25 byte key runs two rounds
	 * and leaves len 1. Java bytes are signed, so bytes of 0x80 and above are sign-extended before
	 * being added. Results are stored as name_hash_code, so any change here makes stored values
	 * stop matching.
	 */
	protected static int JenkinsHash(byte[] key) {
		if (key == null)
			return 0;

	    int a,b,c,len;
	    int keyIndex = 0;
		final int goldenValue = 0x9e3779b9;
		
	    a = b = c = goldenValue;

	    for (len=key.length; len>=12; len-=12)
	    {
	    	a+=(key[keyIndex+0]+(key[keyIndex+1]<<8)+(key[keyIndex+2]<<16)+(key[keyIndex+3]<<24));
	    	b+=(key[keyIndex+4]+(key[keyIndex+5]<<8)+(key[keyIndex+6]<<16)+(key[keyIndex+7]<<24));
	    	c+=(key[keyIndex+8]+(key[keyIndex+9]<<8)+(key[keyIndex+10]<<16)+(key[keyIndex+11]<<24));
	    	
	    	
	    	a -= b; a -= c; a ^= (c>>13);
	    	b -= c; b -= a; b ^= (a<<8);
	    	c -= a; c -= b; c ^= (b>>13);
	    	a -= b; a -= c; a ^= (c>>12);
	    	b -= c; b -= a; b ^= (a<<16);
	    	c -= a; c -= b; c ^= (b>>5);
	    	a -= b; a -= c; a ^= (c>>3);
	    	b -= c; b -= a; b ^= (a<<10);
	    	c -= a; c -= b; c ^= (b>>15);

	    	
	    	keyIndex += 12;
	    }

	    c += key.length;

	    // remaining bytes; each case falls through to the next
	    switch(len)
	    {
	    	case 11: c+=((int)key[keyIndex+10]<<24);
	    
	    	case 10: c+=((int)key[keyIndex+9]<<16);

	    	case 9 : c+=((int)key[keyIndex+8]<<8);

	    	case 8 : b+=((int)key[keyIndex+7]<<24);

	    	case 7 : b+=((int)key[keyIndex+6]<<16);

	    	case 6 : b+=((int)key[keyIndex+5]<<8);

	    	case 5 : b+=key[4];

	    	case 4 : a+=((int)key[keyIndex+3]<<24);

	    	case 3 : a+=((int)key[keyIndex+2]<<16);

	    	case 2 : a+=((int)key[keyIndex+1]<<8);

	    	case 1 : a+=key[0];
	    }

		a -= b; a -= c; a ^= (c>>13);
		b -= c; b -= a; b ^= (a<<8);
		c -= a; c -= b; c ^= (b>>13);
		a -= b; a -= c; a ^= (c>>12);
		b -= c; b -= a; b ^= (a<<16);
		c -= a; c -= b; c ^= (b>>5);
		a -= b; a -= c; a ^= (c>>3);
		b -= c; b -= a; b ^= (a<<10);
		c -= a; c -= b; c ^= (b>>15);
	    
		return c;
	}
	
	/**
	 * Runs only for error code 907. If the name row exists with a different stored hash, that hash
	 * is rewritten. Otherwise, if the index is held by another name, it is removed from the free
	 * list so the next attempt gets a new one. All failures here are only logged.
	 */
	private void handleUniqueConstaintViolationError(SQLException e, SmDbConnection con, String name, int nameHashCode, String domain, int nameIndex, LazyCacheEntity cachedEntity)
	{
		// 907 is the unique constraint violation error code
		if(e.getErrorCode() == 907)
		{
			logcat.error("found UNIQUE_CONSTRAINT_VIOLATED error on " + name + " with hash code " + Integer.toHexString(nameHashCode) +
				" on domain " + domain + " with name index " + nameIndex + " on table " + cachedEntity.getTableName());
			logcat.error(e, e);
			Statement stmt = null;
			ResultSet rs = null;
			try
			{
				stmt = con.createStatement();
				rs = stmt.executeQuery("SELECT name_hash_code FROM " + cachedEntity.getTableName() + " WHERE name='" + name.replace("'", "''") + '\'');
				if(rs.next())
				{
					final int nameHashCodeFromDb = rs.getInt(1);
					if(nameHashCodeFromDb != nameHashCode)
					{
						logcat.info("found different hash code in db (" + Integer.toHexString(nameHashCodeFromDb) + ") for " + name);
						stmt.executeUpdate("UPDATE " + cachedEntity.getTableName() + " SET name_hash_code=" + nameHashCode + " WHERE name='" + name.replace("'", "''") + '\'');
						con.commit();
						logcat.info("hash code problem fixed");
					}
					else
						logcat.error("handleUniqueConstraintViolation on name but hash code does not differ");
					return;
				}
				
				rs = stmt.executeQuery("SELECT name FROM " + cachedEntity.getTableName() + " WHERE name_index=" + nameIndex);
				if(rs.next())
				{
					final String nameInDb = rs.getString(1);
					logcat.error("the name index " + nameIndex + " is already used by " + nameInDb);
					con.deleteFreeNameIndex(nameIndex);
					con.commit();
					logcat.info("name index problem fixed");
					return;
				}
			}
			catch(Exception ex)
			{
				logcat.error(ex, ex);
			}
			finally
			{
				safeClose(rs, stmt, null);
			}
		}
	}
	
	protected boolean initLocalDb(Connection con)
	{
		return initDb(con, LOCAL_TABLE_NAMES, LOCAL_TABLE_VERSIONS, "local", false);
	}
	protected boolean initReplicatedDb(Connection con)
	{
		return initDb(con, TABLE_NAMES, TABLE_VERSIONS, "main", true);
	}
	/**
	 * Versions are stored in rows keyed "<table>-version". A missing row is a setup failure. Only
	 * the result set is closed; the statement remains the caller's.
	 */
	public double getExistingTableVersion(Statement stmt, String tableVersionsName, String tableName, String logString)
		throws SQLException
	{
		ResultSet rs = null;
		try
		{
			rs = stmt.executeQuery("SELECT table_version FROM " + tableVersionsName + " WHERE table_name='" + tableName + "-version'");
			if(!rs.next())
			{
				logcat.error("DB setup problem (" + logString + "): could not find the existing version for table " + tableName);
				throw new DBSetupFailedException("DB setup problem (" + logString + "): could not find the existing version for table " + tableName);
			}
			return rs.getDouble(1);
		}
		finally
		{
			safeClose(rs, null, null);
		}
	}
	/**
	 * Looks up by position in the parallel arrays. An unknown table name aborts setup.
	 */
	private double getNewTableVersion(String[] tableNames, double[] tableVersions, String tableName, String logString)
	{
		for(int i = 0; i < tableNames.length; ++i)
		{
			if(tableNames[i].equals(tableName))
				return tableVersions[i];
		}

		logcat.error("DB setup problem (" + logString + "): could not find the new version for table " + tableName);
		throw new DBSetupFailedException("DB setup problem (" + logString + "): could not find the new version for table " + tableName);
	}
}
