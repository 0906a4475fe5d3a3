package com.lorsaza.management.smm.database;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.Cache;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

    protected SmDbConnectionPool conPool; 
    
    /**
     *  The timelyOpConPool holds java connections that are used to handle operations of 
     *  type 'time-sensitive', i.e. operation that cannot be delayed by long-running operations
     */
    protected SmDbConnectionPool timelyOpConPool;
    
    private CompactThread compactThreadMain = null;

    private CompactThread compactThreadLocal = null;

    private HashMap tunableNamesMap = new HashMap(); 
    private HashMapEntity tunableNamesCacheEntity = new HashMapEntity("tunableNamesMap", tunableNamesMap);
    
    private HashMap propertyNamesMap = new HashMap(); 
    private HashMapEntity propertyNamesCacheEntity = new HashMapEntity("propertyNamesMap", propertyNamesMap);
    
	private HashMap attributesNamesMap = new HashMap();
    private HashMapEntity attributesNamesCacheEntity = new HashMapEntity("attributesNamesMap", attributesNamesMap);

    private Cache subscriberNamesMap;
    private Cache vpnNamesMap;
    
    private com.lorsaza.management.common.threads.LockedObjects locker;

    private LocalConnection localDsnConnection = null;
    private SmDbConnection monitorConnection = null;
    // Guards database "long operations", e.g. deleting all subscribers or all vpns
    private LockedObjects longOpLocker = new LockedObjects();
    
    private SubscriberCachedEntity subscriberCachedEntity = new SubscriberCachedEntity();
    private VpnCachedEntity vpnCachedEntity = new VpnCachedEntity();

    private boolean isToCleanSubsStateColumnVal = false;
    
    private DataRepositoryStatsVar dataRepositoryStatsVar = null;
    
    //  static configured parameters
    static String urlPrefix = "jdbc:timesten:direct:";
    static String driver = "com.timesten.jdbc.TimesTenDriver";
    static String dsn = "LorsaZa_SM_Repository";
    static String localDsn = "LorsaZa_SM_Local_Repository";
    static int connectionPoolSize = 30;
    static int timelyOpConnectionPoolSize = 20;
    static boolean supportIPRanges = false;
    static boolean warnOnLowMemory = false;
    static int cacheSize = 100000;
    static int vpnCacheSize = 2048;
    static int operationBulkSize = 10000;
    
    //
	// DEFAULT VALUES
	//
    private static final int INT_VALUE_60 = 60;
    private static final int INT_VALUE_32 = 32;
    private static final int INT_VALUE_4 = 4;
    private static final int INT_VALUE_128 = 128;
    private static final int INT_VALUE_10000 = 10000;
    
    private static final int INT_VALUE_1000 = 1000;
    private static final int INT_VALUE_100 = 100;
    private static final int NUM_OF_VLINK_OPERATION_BEFORE_COMMIT = 2000;
    
    private static final String SEPARATOR = ","; 								// coma char

    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    private static final String PREVIOUS_SE_SUFFIX =".prev";
    
    // registered observers
    private static ArrayList observerList = new ArrayList();

    long balanceQuota;

    private static final int INVALID_VPN_INDEX = -1;
    
    /**
     * Add a client to the repository. 
     * The client will be notified about the state of its server connection.
     * 
     * @param observer
     * 
     * @return true if the operation was succesful 
     */
    public static boolean registerRepositoryObserver(DataRepositoryObserver observer) {
		// The observer list is static, so it is shared by every instance of this class.
		return observerList.add(observer);
    }

    /**
     * Wrap a java connection in connection object and register the connection with
     * all the registered clients
     * 
     * @param con java.sql.Connection
     * @return SmDbConnection
     * @throws SQLException
     */
    private SmDbConnection createNewSmDbConnection(Connection con) throws SQLException
    {
    	// Observers receive the connection before init() runs on it. Only connections created
    	// after an observer registers reach that observer.
    	SmDbConnection dbConnection = new SmDbConnection(con);
    	updateObserversWithNewConnection(dbConnection);
    
    	dbConnection.init();
    	return dbConnection;
	}
    
    /**
     * Update the observers' connections. 
     * @param con
     */
    private void updateObserversWithNewConnection(SmDbConnection con)
    {
        int observerListSize = observerList.size();
        for(int i=0;i<observerListSize;i++)
            ((DataRepositoryObserver)observerList.get(i)).setDbConnection(con);
    }
    
    private long getDbLockTimout()
    {
        // 10000 is the fallback passed for when the parameter is not set.
        return getParameter("application_subscriber_db_lock_timeout", 10000L);
    }

    /**
     * Check if the tables required for the system to start are in place
     * @return true if 
     *              (1) the main repository is up.
     *              (2) all required tables are found in the db
     *              (3) the execution of a short query succeeds
     */
    public boolean sanityCheck() {
    	
    	// step 1 - checking the existence of tables
    	HashSet tables = getExistingTableNames(monitorConnection.getConnection());

        // Every table in TABLE_NAMES must exist. The check stops at the first missing one.
        for (int i=0; i<TABLE_NAMES.length; ++i) {
            if (!tables.contains(TABLE_NAMES[i])) {
                logcat.error("Database sanity check failed - the required table "+TABLE_NAMES[i]+" is missing");
                return false;
            }
        }
        
        // step 2 - checking if clients' requirements are met
        int observerLength =  observerList.size();
        DataRepositoryObserver observer = null;
        
        // Each registered observer checks its own mandatory tables against the same set of table
        // names.
        for(int i=0; i<observerLength; i++){
        	
        	observer = (DataRepositoryObserver) observerList.get(i);
        	if(!observer.sanityCheck(tables)){
        		logcat.error("Database sanity check failed - client "+observer.getName()+" is missing mandatory tables");
        		return false;
        	}
        }
        
        // step 3 - executing a query
        ResultSet rs = null;
        try {
        	rs = monitorConnection.getNumberOfSubs();
        	if (rs.next()) return true;
        	logcat.error("Database sanity check failed - received empty result set");
        	return false;
        }
        catch (SQLException ex) {
        	logcat.error("Database sanity check failed - received exception");
        	// If reportSQLException rethrows as DBSqlException, the result is false. If it returns
        	// normally, control falls through to the final return false.
        	try{
        		reportSQLException(ex, true, false);
        	}catch(DBSqlException e){
        		return false;
        	}
        }
        finally {
            safeCloseNoPoolReturn(rs, null, monitorConnection, -1);
        }
   

        return false;
    }
    
    /**
     * The timeout is ignored.
     */
    public boolean isAlive(long timeoutInMilli){
    	return isAlive();
    }
    
    /**
     * Check if the tables required for the system to start are in place
     * @return true if 
     *              (1) the main repository is up.
     *              (2) all required tables are found in the db
     *              (3) the execution of a short query succeeds
     */
    public boolean isAlive() {
    	
       	// Before setup there is no monitor connection, and the repository is reported alive rather
       	// than failing the check.
       	if (monitorConnection==null) {
    		logcat.warn("isActive called before initializing the DB");
            return true;
    	}

    	try {
    		return sanityCheck();
    	}
    	catch (Throwable t) {
    		logcat.error(t,t);
    	}
    	finally {
            safeCloseNoPoolReturn(null, null, monitorConnection, -1);
    	}
    	return false;
    }
    
    
    /**
     * Setup all the connections required to work with TimesTen, 
     * including connections to the replicated and local repositories.
     * The setup can be invoked separately to the replicated and local instances, 
     * based on the current DB state (active/standby).
     * 
     * @param isActive
     * @throws Exception
     */
    public synchronized void setup(boolean isActive) throws Exception {
        setup(false, isActive);
    }
    
    /**
     * The first call builds the pools, the monitor connection, the local repository and the
     * compact threads. Later calls only re-read translation tables and caches while holding every
     * pooled connection. isHoldingAConnection tells getAllConnection to leave one regular
     * connection out.
     */
    private synchronized void setup(boolean isHoldingAConnection, boolean isActive) throws Exception {
    	
    	applyConfiguration();
    	
    	logcat.info("TimesTen DataRepositroy Setup started ");
    	
        try {
        	// connecting to the database if this is the first time we are here.
        	// Else we reconnect the connections.
        	
            if (conPool==null) {
                locker = new LockedObjects();
                
                // loading the driver
                logcat.info("loading jdbc driver for "+
				                        driver);
                Class.forName(driver); 

                // the system tries to create as many connections as specified in the 'connectionPool' parameter
                int lclConnectionPoolSize = connectionPoolSize;
                
                logcat.info("creating "+lclConnectionPoolSize+
				                        " connections to "+
				                        urlPrefix+
				                        dsn);
                
                String thmUrlPrefix = urlPrefix;
                String thmDsn = dsn;
                
                SmDbConnection connection = null;
                Connection con = null;
                for (int i=0; i<lclConnectionPoolSize; ++i) {
                    
                    con = DriverManager.getConnection(thmUrlPrefix + thmDsn);
                    con.setAutoCommit(false);
                    
                    connection = null;
                    // Connection 0 runs firstConnectionInit before conPool exists, then becomes
                    // the first member of the pool.
                    if(i==0){
                        // the first connection requires additional handling -
                        // initialization of the DB objects, reading translation tables
                        // (it is implemented by firstConnectionInit().
                        //
                    	connection = firstConnectionInit(con);
                    	conPool = new SmDbConnectionPool();
                    } 
                    else{
                        // 
                        // this set of connections is shared among smm threads
                        // 
                        connection = createNewSmDbConnection(con);
                    }

                    if (warnOnLowMemory) {connection.activateLowMemoryWarnings();}
                    conPool.add(connection);
                }
                
                // the second pool (timelyOpConPool) is created for operations that 
                // cannot wait until long-running operations are fininished
                if(timelyOpConPool == null){
                	timelyOpConPool = new SmDbConnectionPool();
                	logcat.info("creating "+timelyOpConnectionPoolSize+
            				" connections to "+
            				urlPrefix+
            				dsn);
                
                	for (int i=0; i<timelyOpConnectionPoolSize; ++i) {
                		con = DriverManager.getConnection(urlPrefix + dsn);
                		con.setAutoCommit(false);
                		connection = null;
                		connection = createNewSmDbConnection(con);
                    
                		if (warnOnLowMemory) {connection.activateLowMemoryWarnings();}
                		// mark the connection as belonging to the timely pool
                		connection.setPoolType(1);
                		timelyOpConPool.add(connection);
                	}
                }
                
                // creating a single connection for monitoring the database health
                monitorConnection = createNewSmDbConnection(DriverManager.getConnection(urlPrefix + dsn));

                
                // connect to local repository
                Connection localConnection = DriverManager.getConnection(urlPrefix + localDsn);
                
                // If the local repository cannot be initialised, it is treated as missing. Its
                // tables are created and initialisation is retried once. If either step fails, the
                // connection is closed and setup aborts.
                if (!initLocalDb(localConnection)) {
                    boolean localTablesCreated = false;
                    try {
                        logcat.info("Creating tables for the local repository");
                        createLocalTables(localConnection);
                        localTablesCreated = true;
                    }
                    catch (SQLException ex) {
                        reportSQLException(ex);
                    } catch (Throwable t) {
                        logcat.error("create local repository tables failed",t);
                    }
                    if (!localTablesCreated || !initLocalDb(localConnection)) {
                        localConnection.close();
                        throw new DBSetupFailedException("TimesTen setup failed - local repository");
                    }
                }
                
                localDsnConnection = new LocalConnection(localConnection);

                
                // start a compact thread
                compactThreadMain = new CompactThread("SmDbCompactThreadMain", dsn);
                compactThreadMain.start();

                compactThreadLocal = new CompactThread("SmDbCompactThreadLocal", localDsn);
                compactThreadLocal.start();
                
                dataRepositoryStatsVar = new DataRepositoryStatsVar();
            }
            else
            {
            	// assuming that we are here after start
            	
            	SmDbConnection [] connections = getAllConnection(isHoldingAConnection);
            	// Reinitialisation and any upgrades run on the first regular connection. The
            	// others are only held so that no other operation can interleave.
            	SmDbConnection connection = connections[0];
            	
            	try {
                    if (!initReplicatedDb(connection.getConnection()))
                        throw new IllegalStateException("DB initialization failed");
                    
                    logcat.info("creating translation tables");
                    readTranslationTables(connection);
                    
                    // recreate caches
                    initCaches();
                    
                    // Data from earlier table layouts is upgraded only on the active instance.
                    // Upgrade failures are logged and do not abort setup.
                    if (isActive)
                    {
	                    // testing for the existence of tables from previous versions 
	                    // in order to upgrade the data.
	                    // the test is only done if the DS was activated 
	                    try {
		                    HashSet existingTables = getExistingTableNames(connection.getConnection());

		                    handleVlanMappingsUpgrade(connection, existingTables);
		                    handleMplsVpnMappingsUpgrade(connection, existingTables);
		                    if(isToCleanSubsStateColumnVal){
		                    	handleRemoveQmDataFromSubsTable(connection);
		                    }
	                    }catch(VpnMappingException vmex) {
	                    	logcat.error("Upgrade of VLAN/MPLS-VPN tables failed:", vmex);
	                    }catch(SubscriberMappingException smex){
	                    	logcat.error("Upgrade of VLAN/MPLS-VPN tables failed:", smex);
	                    }catch(VpnDoesNotExistException vnex){
	                    	logcat.error("Upgrade of VLAN/MPLS-VPN tables failed:", vnex);
	                    }
                    }
            	}finally{
                 	// Every held connection is committed and returned, even when initialisation
                 	// throws.
                 	for(int j=0;j<connections.length;j++){
                    	connections[j].commit();
        	    		safeClose(null, null, connections[j]);
                    }
            	}
        	}
        }
        catch(SQLException e){
            // cannot do anything else in the scope of this function... 
            // the error is just reported to the log
            reportSQLException(e);
            timesTenInstallationErrorMessage(urlPrefix, dsn);
            // let the exception fly (handled by the caller), after the message was printed...
            throw e;
        }

        logcat.info("TimesTen DataRepository setup completed");
    }
    
    
    
    /**
     * Prepare first db connection -
     * creates the repository tables if the repository doesn't exist
     */
    SmDbConnection firstConnectionInit(Connection con)
    throws SQLException {
    	// A failed initialisation is taken to mean the main repository does not exist. Tables are
    	// created and initialisation is retried once, and a second failure closes the connection
    	// and aborts setup.
    	if (!initReplicatedDb(con)) {
    		boolean tablesCreated = false;
    		try {
    			// if the initialization failed, assume that the replicated db doesn't exist
    			logcat.info("Creating tables for the main repository");
    			createTables(con);
    			tablesCreated = true;
    			logcat.info("Tables created successfully");
    		}
    		catch (SQLException ex){
    			reportSQLException(ex);
    		} catch (Throwable t){
    			logcat.error("create main repository tables failed",t);
    		}
    		if (!tablesCreated || !initReplicatedDb(con)) {
    			con.close();
    			throw new DBSetupFailedException("TimesTen setup failed - main repository");
    		}
    	}
    	SmDbConnection connection = createNewSmDbConnection(con);
    	
    	try{
		    // Clean the mapping ip & mapping ip_ranges & autologout ip
		    //
		    try {
		    	// Only one IP mapping format is kept, so the tables of the format not in use are
		    	// emptied at startup. In each branch the autologout table is cleared before its
		    	// mappings table.
		    	if(supportIPRanges){
		    		// deleting ip-mappings from ip-range tables
		    		// autologout table first
			        logcat.debug("IP ranges support enabled - deleting all entries from mappings_ip/autologout_ip tables"); 
			        deleteAllEntries(connection, "lorsaza.autologout_ip");
			        int removedIpMappingsCount = deleteAllEntries(connection, "lorsaza.mappings_ip");
			        int removedTunneledIpMappingsCount = deleteAllEntries(connection, "lorsaza.mappings_tunneled_ip");
			        
			        if(removedIpMappingsCount>0||removedTunneledIpMappingsCount>0){
			        	UserLog.info(UserLogMessages.getCategory(),
				            "IP ranges support enabled - removed "+removedIpMappingsCount+" IP mappings, "+
				            												removedTunneledIpMappingsCount+" tunneled IP mappings");
			        }
		        }
		        else{
		        	// deleting ip-mappings in ip-range format
		    		// autologout table first
		            logcat.debug("IP ranges support disabled - deleting all entries from mappings_ip_ranges/autologout_ip_ranges tables");
		            deleteAllEntries(connection, "lorsaza.autologout_ip_ranges");
		            int removedIpMappingsCount = deleteAllEntries(connection, "lorsaza.mappings_ip_ranges");
		            int removedTunneledIpMappingsCount = deleteAllEntries(connection, "lorsaza.mappings_tunneled_ip_ranges");
		            
		            if(removedIpMappingsCount>0||removedTunneledIpMappingsCount>0){
		                UserLog.info(UserLogMessages.getCategory(), 
		                		"IP ranges support disabled - removed "+removedIpMappingsCount+" IP range mappings, "+ 
		                		removedTunneledIpMappingsCount+" tunneled IP range mappings");
		            }
		        }
		    }catch (SQLException ex) {
		        reportSQLException(ex);
		    } catch (Throwable t) {
		        logcat.error("Delete of the entries in the ip tables failed",t);
		    }
		    
	    logcat.info("creating translation tables");
	    readTranslationTables(connection);
    		    

	    // create void caches 
	    initCaches();
	    
   		} finally {
            safeClose(null, null, connection);
      }
      return connection;
    }
    
	/**
	 * Takes every connection from both pools so that nothing else can use the database while the
	 * caller works. Element 0 comes from conPool whenever regularPoolSize is above zero, and
	 * callers use that element. If the caller already holds a regular connection, one fewer is
	 * requested, because the held one cannot come back to the pool while this method is waiting
	 * for it.
	 */
	SmDbConnection[] getAllConnection(boolean isHoldingAConnection)
    {
        
    	// substract the connections which already are held to avoid deadlock 
    	// (we don't want to get a connection and the connection is hold a java thread 
    	// which attempts to get another from the pool.
        int regularPoolSize = conPool.getNumOfWorkers()-(isHoldingAConnection?1:0);
        
        // we have both regular (for long-operation) and 
        // timely-sensitive connections in the pools.
        int numOfWorkersToHandle = regularPoolSize+timelyOpConPool.getNumOfWorkers();
        
        SmDbConnection [] connections = new SmDbConnection[numOfWorkersToHandle];
        
        try{

            int i = 0;
            for (i=0;i < regularPoolSize;i++)
                connections[i] = conPool.get();

            for(;i<numOfWorkersToHandle;i++){
                connections[i] = timelyOpConPool.get();
            }    	
        

            return connections;
            
        }
        catch(RuntimeException e)
        {
            for (int j=0; j<numOfWorkersToHandle; j++) {
                if (connections[j]!=null) safeClose(null, null, connections[j]);
            }
            throw e;
        }
        
    }
    
    
    public void teardown() throws Exception {
    	
        logcat.info("Starting to close TimesTen DataRepository");

        logcat.info("Closing connections");
        if (conPool!=null) {
            conPool.closeConnections();
        } 

        if (localDsnConnection!=null) {
            try { localDsnConnection.close(); } 
            catch (SQLException ex) { reportSQLException(ex); }
        }

        // Each compact thread is given up to 60 seconds to stop. An interrupt is logged, and
        // teardown carries on.
        if (compactThreadMain!=null) {
            logcat.info("Stopping compactThreadMain");
            compactThreadMain.stopCompactThread();
            try {compactThreadMain.join(60000);} catch(InterruptedException e){logcat.error(e,e);}
        }

        if (compactThreadLocal!=null) {
            logcat.info("Stopping compactThreadLocal");
            compactThreadLocal.stopCompactThread();
            try {compactThreadLocal.join(60000);} catch(InterruptedException e){logcat.error(e,e);}
        }
    
        logcat.debug("Done closing TimesTen DataRepository");
    }
    
    public boolean getCaseSensitivityFlag() {
    	final double DEFAULT_CASE_SENSITIVITY_FLAG = 1.0;

    	SmDbConnection con = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	double caseSensitivity = DEFAULT_CASE_SENSITIVITY_FLAG;

    	try {
    		con = conPool.get();
    		stmt = con.createStatement();
    		rs = stmt.executeQuery("SELECT table_version "
    				+ "FROM lorsaza.table_versions "
    				+ "WHERE table_name='case-sensitivity'");
    		// A missing row keeps the default 1.0, so case sensitivity defaults to on. Any stored
    		// value other than 0.0 also counts as on.
    		if (rs.next())
    			caseSensitivity = rs.getDouble(1);
    		con.commit();
    	}
    	catch (SQLException ex) {
    		reportSQLException(ex,true,true);
    	}
    	finally {
    		safeClose(rs,stmt,con);
    	}

    	return (caseSensitivity!=0.0);
    }
    
    public void setCaseSensitivityFlag(boolean flag) {
    	SmDbConnection con = null;
    	Statement stmt = null;
    	ResultSet rs = null;

    	try {
    		double flagToSet = flag?1.0:0.0;
    		con = conPool.get();
    		stmt = con.createStatement();
    		rs = stmt.executeQuery("SELECT table_version FROM lorsaza.table_versions "
    				+ "WHERE table_name='case-sensitivity'");
    		boolean isExist;
    		if (!rs.next()) {
    			isExist = false;
    		} else {
    			// If the stored value already matches, nothing is written. The finally block still
    			// returns the connection.
    			if (rs.getDouble(1)==flagToSet) return;
    			else isExist = true;
    		}
    		// The flag row is updated when it exists and inserted otherwise, so at most one row is
    		// kept for it.
    		if (isExist) {
    			stmt.executeUpdate("UPDATE lorsaza.table_versions "
    					+ "SET table_version="+flagToSet+" WHERE table_name='case-sensitivity'");
    		} else {
    			stmt.executeUpdate("INSERT INTO lorsaza.table_versions "
    					+ "VALUES('case-sensitivity', "+flagToSet+")");
    		}
    		con.commit();
    	}
    	catch (SQLException ex) {
    		reportSQLException(ex,true,true);
    	}
    	finally {
    		safeClose(rs,stmt,con);
    	}
    }

    /**
     * Delete all entries that have non-null label from VPN_MAPPINGS_MPLS_VPN table.
     * The function returns the number of entries that were deleted.
     */
    private int deleteAllMplsVpnLabels(SmDbConnection con) throws SQLException {
    	PreparedStatement stmnt = null;
    	try {
    		int removedEntriesCount = 0;
    		int updateCount = 0;
    		stmnt = con.prepareStatement("DELETE FIRST " + operationBulkSize + 
    									 " FROM LORSAZA.VPN_MAPPINGS_MPLS_VPN " +
    									 "WHERE label is not null");
    		// Same bulk-and-commit loop as deleteAllEntries, limited to rows whose label is set.
    		// It returns the total number of rows deleted.
    		do{
    			updateCount = stmnt.executeUpdate();
    			reportSQLWarning(stmnt.getWarnings());
    			con.commit();
    			if(updateCount>0) {
    				removedEntriesCount +=updateCount;
    			}
    		}while(updateCount>0);
    		
    		return removedEntriesCount;
    	} finally {
    		safeCloseNoPoolReturn(null, stmnt, con, -1);
    	}
    }
    
    /**
     * General method for deletion of all the entries from a particular
     * table, in bulks committed one at a time.
     * The function returns the number of entries that were deleted.
     */
    private int deleteAllEntries(SmDbConnection con, String tableName) throws SQLException {
        PreparedStatement stmnt = null;
        try {
            int removedEntriesCount = 0;
            int updateCount = 0;
            // The bulk size is built into the SQL text, so a change to operationBulkSize only
            // takes effect for statements prepared afterwards.
            stmnt = con.prepareStatement("DELETE FIRST "+ operationBulkSize +
                                                         " FROM " + tableName);
            do{
            	updateCount = stmnt.executeUpdate();       
                reportSQLWarning(stmnt.getWarnings());
                con.commit();
                if(updateCount>0) removedEntriesCount +=updateCount;
            }while(updateCount>0);
            return removedEntriesCount;
        } finally {
            safeCloseNoPoolReturn(null, stmnt, con, -1);
        }
    }

    /**
     * Remove all vpns from the database
     * this function is expected to return all free db connections to the pool they came from
     */
    public synchronized boolean clearAllVpns() {
    	
    	// The connections are acquired before the long-operation lock is taken, so a failure here
    	// leaves the lock untouched.
    	SmDbConnection [] connections = getAllConnection(false);
    	longOpLocker.lock("long-operation");
    	try{
    		try {
    			SmDbConnection con = connections[0];
    			// Mapping tables are emptied before lorsaza.vpns, and the free name indices are
    			// handled before the vpn rows go. Each bulk commits on its own, so a false result
    			// can leave some tables already emptied.
    			deleteAllEntries(con, "lorsaza.mappings_tunneled_ip");
    			deleteAllEntries(con, "lorsaza.mappings_tunneled_ip_ranges");
    			deleteAllEntries(con, "lorsaza.mappings_community");
    			deleteAllEntries(con, "lorsaza.vpn_mappings_vlan");
    			deleteAllEntries(con, "lorsaza.vpn_mappings_mpls_vpn");
    			handleClearAllFreeNameIndices(con, vpnCachedEntity);
    			deleteAllEntries(con, "lorsaza.vpns");
    			// The cache is replaced only after the deletes succeed. On SQLException the old
    			// cache is kept even though some tables may already be cleared.
    			vpnNamesMap = new Cache(vpnCacheSize);
    			con.commit();
    			return true;
    		} catch(SQLException e) {
    			reportSQLException(e, true, true);
    			return false;
    		}
		} finally {
			// Every connection is returned before the lock is released, including on failure.
			for(int i=0;i<connections.length;i++){
				safeClose(null, null, connections[i]);
			}
			longOpLocker.unlock("long-operation");
		}
    }

    /**
     * Remove all subscribers from the database
     * this function is expected to return all free db connections to the pool they came from
     */
    public synchronized boolean clearAllSubs() {
    	
    	SmDbConnection [] connections = getAllConnection(false);
    	longOpLocker.lock("long-operation");
    	try{
    		try {
    			SmDbConnection con = connections[0];
    			
    			// Mapping, autologout, tunable, property, quota and attribute tables are all
    			// emptied before lorsaza.subs. The name indices are handled just before the subs
    			// rows are deleted.
    			deleteAllEntries(con, "lorsaza.mappings_tunneled_ip");
    			deleteAllEntries(con, "lorsaza.mappings_tunneled_ip_ranges");
    			deleteAllEntries(con, "lorsaza.mappings_community");
	    		deleteAllEntries(con, "lorsaza.autologout_ip_ranges");
	    		deleteAllEntries(con, "lorsaza.mappings_ip_ranges");
	    		deleteAllEntries(con, "lorsaza.autologout_ip");
	    		deleteAllEntries(con, "lorsaza.mappings_ip");
	    		deleteAllEntries(con, "lorsaza.mappings_ipv6");
	    		
	    		deleteAllEntries(con, "lorsaza.se_lists");
	    		deleteAllEntries(con, "lorsaza.tunables");
	    		deleteAllEntries(con, "lorsaza.tunable_indices");
	    		deleteAllEntries(con, "lorsaza.properties");
	    		deleteAllEntries(con, "lorsaza.property_indices");
	    		deleteAllEntries(con, "lorsaza.qm_subs");
	    		deleteAllEntries(con, "lorsaza.qm_buckets");
	    		deleteAllEntries(con, "lorsaza.qm_sce_buckets");
	    		
	    		deleteAllEntries(con, "lorsaza.sub_attributes");
	    		deleteAllEntries(con, "lorsaza.sub_attributes_indices");
	    		
    			handleClearAllFreeNameIndices(con, subscriberCachedEntity);
    			deleteAllEntries(con, "lorsaza.subs");
    			// Both the map and its wrapping entity are rebuilt, so that the entity refers to
    			// the new empty map and not the discarded one.
    			tunableNamesMap = new HashMap();
    			tunableNamesCacheEntity = new HashMapEntity("tunableNamesMap", tunableNamesMap);
    			
    			propertyNamesMap = new HashMap(); 
    			propertyNamesCacheEntity = new HashMapEntity("propertyNamesMap", propertyNamesMap);
    			
    			attributesNamesMap = new HashMap();
    			attributesNamesCacheEntity = new HashMapEntity("attributesNamesMap", attributesNamesMap);
    		    
    			subscriberNamesMap = new Cache(cacheSize);
    			
    			con.commit();
    			return true;
    		} catch(SQLException e) {
    			reportSQLException(e, true, true);
    			return false;
    		}
		} finally {
			for(int i=0;i<connections.length;i++){
				safeClose(null, null, connections[i]);
			}
			longOpLocker.unlock("long-operation");
    	}  
    }

}
