package com.lorsaza.management.smm.database;

import com.lanravo.common.BooleanContainer;
import com.lanravo.qm.QuotaState;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkData.DeviceIndices;
import com.lanravo.vlink.VLinkData.DeviceVLinks;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.DeviceChannelData;
import com.lanravo.vlink.device.ReducedNumberOfVlinksInSceException;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Cache;
import com.lorsaza.management.common.Community;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.VpnAlreadyExistsException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.VpnMappings;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Implementation of DataRepository, using TimesTen database as persistent level, and having a coherent Cache in memory for
 * subscriber and VPN names.
 */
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

	static boolean useSELists 	  	= true;
	
	static class NameAndDomainIndexHolder {
		NameAndDomainIndexHolder(int _nameIndex, short _domainIndex) {
			nameIndex = _nameIndex;
			domainIndex = _domainIndex;
			// wasCreated always starts false.
			wasCreated = false;
		}
		int nameIndex;
		short domainIndex;
		boolean wasCreated;
	}

	public boolean clearAllLocalProperties() {
		Statement stmnt = null;
		try {
			// The local DSN connection is a single shared object, so statements on it are
			// serialized by locking it. This deletes every row of keys_values.
			synchronized(localDsnConnection) {
				stmnt = localDsnConnection.createStatement();
				stmnt.executeUpdate("DELETE FROM lorsaza.keys_values");
				reportSQLWarning(stmnt.getWarnings());
			}
			return true;
		}
		catch (SQLException e) {
			reportSQLException(e);
			return false;
		} finally {
			safeClose(null, stmnt, null);
		}
	}

	public boolean vpnExists(String vpnName) {
		try {
			NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(vpnName, null, false);
			return (holder != null);
		} catch (SQLException e) {
			reportSQLException(e);
			return false;
		}
	}

	public boolean exists(String subscriberName) {
		try {
			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(subscriberName, null, false, false);
			return (holder != null);
		} catch (SubscriberAlreadyExistsException e) {
			return true;
		} catch (SQLException e) {
			reportSQLException(e);
			return false;
		}
	}
	
	private boolean exists(String subscriberName, SmDbConnection con) {
		try {
			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, subscriberName, null, false);
			return (holder != null);
		} catch (SQLException e) {
			reportSQLException(e);
			return false;
		}
	}

	public boolean exists(String domain, String subscriberName) {
		try {
			return (checkExistsAndReturnHolder(subscriberName, domain) != null);
		} catch (SubscriberDoesNotExistException sdne) {
			return false;
		} catch (DomainNotFoundException dnfe) {
			return false;
		}
	}

	public NameAndDomainIndexHolder
		checkExistsAndReturnHolder(String name) throws SubscriberDoesNotExistException {
		try {
			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(name, null, false, false);
			if (holder == null) {
				throw new SubscriberDoesNotExistException("Subscriber '"+
						name +"' does not exist in the subscriber database");
			} else
				return holder;
		} catch (SubscriberAlreadyExistsException e) {
			return null;
		} catch (SQLException e) {
			reportSQLException(e);
			return null;
		}
	}

	private final int checkExistsAndReturnIndex(String name)
		throws SubscriberDoesNotExistException {

		NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);

		if (holder == null) {
			throw new SubscriberDoesNotExistException("Subscriber '"+
					name +"' does not exist in the subscriber database");
		} else
			return holder.nameIndex;
	}

	private final NameAndDomainIndexHolder
		checkExistsAndReturnHolder(String name, String domain)
		throws SubscriberDoesNotExistException,
			DomainNotFoundException {
		NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
		if (holder != null) {
			try {
				short domainIndex = getDomainIndex(domain);
				// A name found under a different domain is reported as not existing in this
				// domain. getDomainIndex may throw DomainNotFoundException for an unknown domain.
				if (domainIndex == holder.domainIndex)
					return holder;
			} catch (SQLException e) {
				reportSQLException(e, true, true);
			}
		}
		throw new SubscriberDoesNotExistException("Subscriber '"+
				name +"' does not exist in the subscriber database in domain '"+ domain +'\'');
	}

	private SubscriberData
		internalGetSubscriberImpl(SmDbConnection con, String name,
				NameAndDomainIndexHolder holder) throws SQLException {
		SubscriberData sub = new SubscriberData();
		sub.name = name;
		sub.domain = getDomainName(holder.domainIndex);
		internalGetAllIPRanges(con, sub, holder.nameIndex);
		long tempIps[] = null;
		int significantBits[] = null;
		long leases[] = null;
		short ipv6Prefix[] = null;
		// The IPv4 arrays are copied before internalGetAllIPV6Ranges writes into the same mapping
		// fields. ipv6Prefix holds -1 for every IPv4 entry so the prefix array matches ips in
		// length.
		if (sub.mappings.ips != null) {
			tempIps = ArrayUtilities.cloneArray(sub.mappings.ips);
			leases = ArrayUtilities.cloneArray(sub.mappings.leases);
			significantBits =
				ArrayUtilities.cloneArray(sub.mappings.significantBits);
			ipv6Prefix = new short[sub.mappings.ips.length];
			Arrays.fill(ipv6Prefix, (short)-1);
		}
		internalGetAllIPV6Ranges(con, sub, holder.nameIndex);
		// At this point the IPv6 fetch has replaced the mapping arrays, so the IPv4 values survive
		// only in the copies taken above. Each merge passes the IPv6 array first and the IPv4 copy
		// second, so ips, significantBits, prefix and leases stay aligned by index. IPv6 entries
		// get 0 significant bits and IPv4 entries get prefix -1. For example, 2 IPv6 and 3 IPv4
		// entries give significantBits {0, 0, b0, b1, b2} and prefix {p0, p1, -1, -1, -1}.
		if (sub.mappings.prefix != null) {
			if (tempIps != null) {
				int size = sub.mappings.ips.length;
				sub.mappings.ips =
					ArrayUtilities.mergeArrays(sub.mappings.ips, tempIps);
				int sigBits[] = new int[size];
				Arrays.fill(sigBits, 0);
				sub.mappings.significantBits =
					ArrayUtilities.mergeArrays(sigBits, significantBits);
				sub.mappings.prefix = (short[])ArrayUtilities.mergeArrays(sub.mappings.prefix, 
							ipv6Prefix);
				sub.mappings.leases = ArrayUtilities.mergeArrays(sub.mappings.leases, leases);
			}
		} else
			sub.mappings.prefix = ipv6Prefix;

		internalGetAllTunneledIPRangesWithVpnNames(con, sub, holder.nameIndex);
		internalGetAllCommunitiesWithVpnNames(con, sub, holder.nameIndex);
		internalGetAllTunables(con, sub, holder.nameIndex);
		internalGetAllProperties(con, sub, holder.nameIndex);
		internalGetAllAttributes(con, sub, holder.nameIndex);
		internalGetStateAndTimeStamp(con, sub, holder.nameIndex);
		if (useSELists)
			internalGetSEList(con, sub, holder.nameIndex);
		return sub;
	}


	private SubscriberData[]
		internalGetDualSubscriber(String name,
				NameAndDomainIndexHolder holder){
		SmDbConnection con = conPool.get();
		try {
			SubscriberData duelSubs[] = new SubscriberData[2];
			SubscriberData ipv6Sub = new SubscriberData();
			SubscriberData ipv4Sub = new SubscriberData();
			ipv4Sub.name = name;
			ipv6Sub.name = name;
			ipv6Sub.domain = ipv4Sub.domain = getDomainName(holder.domainIndex);

			internalGetAllIPRanges(con, ipv4Sub, holder.nameIndex);
			internalGetAllTunneledIPRangesWithVpnNames(con, ipv4Sub, holder.nameIndex);
			internalGetAllCommunitiesWithVpnNames(con, ipv4Sub, holder.nameIndex);
			internalGetAllTunables(con, ipv4Sub, holder.nameIndex);
			internalGetAllProperties(con, ipv4Sub, holder.nameIndex);
			internalGetAllAttributes(con, ipv4Sub, holder.nameIndex);
			internalGetStateAndTimeStamp(con, ipv4Sub, holder.nameIndex);
			if (useSELists)
				internalGetSEList(con, ipv4Sub, holder.nameIndex);

			internalGetAllIPV6Ranges(con, ipv6Sub, holder.nameIndex);

			// The IPv6 entry is returned only when it has IP mappings. It shares, not copies, the
			// IPv4 entry's tunable, attribute, property, state and SE list arrays.
			if (ipv6Sub.getMappings().hasIpMappings()) {
				ipv6Sub.tunableNames = ipv4Sub.tunableNames;
				ipv6Sub.tunableValues = ipv4Sub.tunableValues;
				ipv6Sub.attributeNames = ipv4Sub.attributeNames;
				ipv6Sub.attributeValues = ipv4Sub.attributeValues;
				ipv6Sub.propertyNames = ipv4Sub.propertyNames;
				ipv6Sub.propertyValues = ipv4Sub.propertyValues;
				ipv6Sub.state = ipv4Sub.state;
				ipv6Sub.stateTimestamp = ipv4Sub.stateTimestamp;
				ipv6Sub.selist = ipv4Sub.selist;
			} else
				ipv6Sub = null;
			// Slot 0 is IPv4 and slot 1 is IPv6, and either slot is null when that side has no
			// mappings.
			if (!ipv4Sub.getMappings().hasMappings()) {
				ipv4Sub = null;
			}

			duelSubs[0] = ipv4Sub;
			duelSubs[1] = ipv6Sub;
			return duelSubs;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			safeClose(null, null, con);
		}
		return null;
	}

	private SubscriberData internalGetSubscriber(String name,
			NameAndDomainIndexHolder holder) {
		SmDbConnection con = conPool.get();
		try {
			SubscriberData sub = internalGetSubscriberImpl(con, name, holder);
			con.commit();
			return sub;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			safeClose(null, null, con);
		}
		return null;
	}

	public String[] getQmSceBucketSceList(String subscriberName)
		throws SubscriberDoesNotExistException {
		ArrayList<String> list = new ArrayList<String>();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getQmSceBucketSceListState(subscriberName);
			while (rs.next()) {
				// Zero entries are skipped, and each remaining int is rendered as an IP string.
				// The subscriber's existence is not checked here.
				if (rs.getInt(1) != 0) {
					list.add(IPUtilities.ipLongToString(rs.getInt(1)).toString());
				}
			}
			rs.close();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			safeClose(rs, null, con);
		}
		return (String[])list.toArray(new String[list.size()]);
	}

	public String[] getSubscriberSEs(String name)
		throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			SubscriberData sub = new SubscriberData();
			internalGetSEList(con, sub, nameIndex);
			return sub.selist;
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
		return null;
	}

	public VpnData getVpn(String name) throws VpnDoesNotExistException {
		SmDbConnection con = conPool.get();
		try {
			NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, name, null, false);
			if (holder == null) {
				throw new VpnDoesNotExistException("VPN " + name + " does not exist");
			}
			VpnData vpn = internalGetVpn(con, name, holder);
			con.commit();
			return vpn;
		} catch (SQLException e ) {
			reportSQLException(e);
			return null;
		} finally {
			safeClose(null, null, con);
		}
	}

	private VpnData internalGetVpn(SmDbConnection con, String name, NameAndDomainIndexHolder holder)
		throws SQLException {
		VpnData vpn = new VpnData();
		vpn.name = name;
		vpn.domain = getDomainName(holder.domainIndex);
		internalGetAllTunnelIDs(con, vpn, holder.nameIndex);
		internalGetAllBgpLabels(con, vpn, holder.nameIndex);
		return vpn;
	}

	public void removeVpn(String name) throws VpnDoesNotExistException {
		SmDbConnection con = conPool.get();
		try {
			NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, name, null, false);
			if (holder == null) {
				throw new VpnDoesNotExistException("VPN " + name + " does not exist");
			}
			// Tunneled IPs, ranges, communities, tunnel IDs and BGP labels are deleted before the
			// VPN row. The index is returned to the free list only after the row is gone and the
			// name is evicted from the cache. Everything commits together at the end.
			con.deleteAllTunneledIPOfVpnStatement(holder.nameIndex);
			con.deleteAllTunneledIPRangesOfVpnStatement(holder.nameIndex);
			con.deleteAllCommunitiesOfVpnStatement(holder.nameIndex);
			con.deleteAllTunnelIDs(holder.nameIndex);
			con.deleteBgpLabelsByName(holder.nameIndex);
			int updateCount = con.deleteVpn(holder.nameIndex);
			checkUpdateCount(updateCount, "delete", "vpn", name, holder.nameIndex+"");
			vpnNamesMap.remove(name);
			con.pushFreeVpnIndex(holder.nameIndex);

			con.commit();
		} catch (SQLException e) {
			reportSQLException(e);
		} finally {
			safeClose(null, null, con);
		}
	}
	
	public SubscriberData[] getDualSubscriber(String name)
		throws SubscriberDoesNotExistException {
		lock(name);
		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
			return internalGetDualSubscriber(name, holder);
		} finally {
			locker.unlock(name);
		}
	}

	public SubscriberData getSubscriber(String name) throws SubscriberDoesNotExistException {
		lock(name);
		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
			return internalGetSubscriber(name, holder);
		} finally {
			locker.unlock(name);
		}
	}

	public SubscriberData getSubscriber(String domain, String name)
		throws DomainNotFoundException, SubscriberDoesNotExistException {
		lock(name);
		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name, domain);
			return internalGetSubscriber(name, holder);
		} finally {
			locker.unlock(name);
		}
	}

	/**
	 * returns true only if the subscriber is removed. this method return true in the following scenario:
	 * subscriber exists
	 * the last update of the subscriber was more then timeout from the current date
	 * subscriber has no ip/tunneled ip addresses
	 *
	 * @param name
	 * @param timeout
	 * @return true if the subscriber was removed
	 * @throws SubscriberDoesNotExistException
	 */
	public boolean removeInactiveSubscriber(String name, long timeout)
	throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
			con = conPool.get();
			SubscriberData sub = new SubscriberData();
			internalGetAllIPRanges(con, sub, holder.nameIndex);
			internalGetAllIPV6Ranges(con, sub, holder.nameIndex);
			internalGetAllTunneledIPRanges(con, sub, holder.nameIndex);
			// A subscriber that still has any IPv4, IPv6 or tunneled mapping is never removed.
			if (sub.getMappings().hasMappings())
				return false;

			rs = con.getLastUpdateTimestamp(holder.nameIndex);
			if (!rs.next()) {
				if (logcat.isDebugEnabled())
					logcat.debug("removeInactiveSubscriber: did not get " +
						"anything for the last update of " + name);
				return false;
			}
			Timestamp ts = rs.getTimestamp(1);
			// A missing or null timestamp keeps the subscriber. timeout is in milliseconds; for
			// example, with 3600000, a subscriber last updated 30 minutes ago is kept.
			if (ts == null || (ts.getTime() > (System.currentTimeMillis() - timeout))) {
				return false;
			}
			internalRemoveSubscriber(name, holder.nameIndex, con);
			con.commit();
			return true;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			safeClose(rs, null, con);
			locker.unlock(name);
		}
		return false;
	}

	public void removeSubscriber(String name) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
			con = conPool.get();
			internalRemoveSubscriber(name, holder.nameIndex, con);
			con.commit();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	/**
	 * The caller holds the name lock and commits. Child rows go first and the subscribers row
	 * last. The name is evicted from the cache and its index freed only after checkUpdateCount
	 * accepts the delete.
	 */
	private void internalRemoveSubscriber(String name, int nameIndex, SmDbConnection con)
		throws SQLException {
		con.deleteAllSEs(nameIndex);
		// With range support on, ranges are deleted; otherwise the per-address IPv4 and tunneled
		// tables are used. IPv6 addresses have one table in both.
		if (supportIPRanges) {
			con.deleteAllTunneledIPRanges(nameIndex);
			con.deleteAllIPRanges(nameIndex);
		} else {
			con.deleteAllIPAddresses(nameIndex);
			con.deleteAllTunneledIPAddresses(nameIndex);
		}
		con.deleteAllIPV6Addresses(nameIndex);
		con.deleteAllCommunitiesOfSubscriberStatement(nameIndex);
		con.deleteAllProperties(nameIndex);
		con.deleteAllTunables(nameIndex);
		deleteSubscriberQuotaData(con, nameIndex);
		con.deleteAllAttributes(nameIndex);
		int updateCount = con.deleteSubscriber(nameIndex);
		checkUpdateCount(updateCount, "delete", "subscriber", name, nameIndex+"");
		subscriberNamesMap.remove(name);
		con.pushFreeNameIndex(nameIndex);
	}

	public void removeAllVpnMappings(short vpnMappingType) {
		SmDbConnection con = conPool.get();

		try {
			// Type 0 clears VLAN VPN mappings and type 1 clears MPLS labels. Any other type is
			// only logged.
			if (vpnMappingType == 0) {
				deleteAllEntries(con, "lorsaza.VPN_MAPPINGS_VLAN");
				return;
			}
			if (vpnMappingType == 1) {
				deleteAllMplsVpnLabels(con);
				return;
			}
			if (logcat.isDebugEnabled()) {
				logcat.debug("unknown mapping type - " + vpnMappingType);
			}
		} catch (SQLException except) {
			reportSQLException(except);
		} finally {
			safeClose(null, null, con);
		}
	}

	public void removeAllMappings(short mappingType) {
		String[] tableNames = null;
		String[] lastUpdateSql = null;

		// Type 0 covers plain and tunneled IP tables, chosen by supportIPRanges. Type 2 is
		// communities and type 3 is IPv6. Any other type, including 1, is logged and nothing is
		// removed.
		if (mappingType == 0) {
			if(supportIPRanges){
				tableNames = new String[] { "lorsaza.mappings_ip_ranges",
						"lorsaza.mappings_tunneled_ip_ranges"};
			} else{
				tableNames = new String[] { "lorsaza.mappings_ip",
						"lorsaza.mappings_tunneled_ip"};
			}
		} else if (mappingType == 2) {
			tableNames = new String[] { "lorsaza.mappings_community" };
		} else if (mappingType == 3) {
			tableNames = new String[] { "lorsaza.mappings_ipv6" };
		} else {
			logcat.debug("unknown mapping type");
			return;
		}
		// Initializing the strings used for the sql.
		lastUpdateSql = new String[tableNames.length];
		for (int i = 0; i < tableNames.length; i++) {
			lastUpdateSql[i] =
				"UPDATE FIRST " + operationBulkSize + " lorsaza.subs A " +
				"SET A.last_update=(?) " +
				"WHERE EXISTS (SELECT A.last_update FROM " +
				tableNames[i] + " B " +
				"WHERE A.name_index = B.name_index)";
		}
		if (logcat.isDebugEnabled()) {
			logcat.debug(lastUpdateSql);
		}
		SmDbConnection con = conPool.get();
		PreparedStatement lastUpdateStmt = null;
		Statement stmt = null;
		try {
			for (int i = 0; i < lastUpdateSql.length; i++) {
				stmt = con.createStatement();
				lastUpdateStmt = con.prepareStatement(lastUpdateSql[i]);
				lastUpdateStmt.setTimestamp(1, new Timestamp(System
						.currentTimeMillis()));
				int updateCount;
				// Each pass stamps last_update on at most operationBulkSize subscribers that still
				// have rows in this table, then deletes at most operationBulkSize mapping rows and
				// commits, which keeps each transaction bounded. The loop ends when no subscriber
				// has rows left or when a delete removes nothing. For example, 25000 rows with a
				// bulk size of 10000 are deleted as 10000, 10000 and 5000, and the fourth update
				// returns 0.
				do {
					updateCount = lastUpdateStmt.executeUpdate();
					if (updateCount > 0) {
						updateCount =
							stmt.executeUpdate("DELETE FIRST "+ operationBulkSize +" FROM "+tableNames[i]);
						reportSQLWarning(stmt.getWarnings());
					}
					con.commit();
				} while (updateCount > 0);
			}
		} catch (SQLException except) {
			reportSQLException(except);
		} finally {
			safeClose(null, lastUpdateStmt, null);
			safeClose(null, stmt, con);
		}
	}

	public boolean forceRemoveSubscriber(String name) {
		try {
			removeSubscriber(name);
		} catch (SubscriberDoesNotExistException sdne) {
			return false;
		}
		return true;
	}

	private String[] getAttributesImpl(SmDbConnection con, String name, int nameIndex, String[] attributesNames,
			short[] attributesIndices) throws SQLException {
		ResultSet rs = null;
		try {
			String[] attributesValues = new String[attributesNames.length];
			for (int i = 0; i < attributesIndices.length; i++) {
				// A negative index marks an unknown attribute name, and its value stays null. When
				// several rows match, the first is kept and a warning is logged.
				if (attributesIndices[i] >= 0) {
					rs = con.getAttribute(nameIndex, attributesIndices[i]);
					if (rs.next()) {
						attributesValues[i] = rs.getString(1);
						if (rs.next())
							logcat.warn("more than a single result for attribute " +
									attributesNames[i] + " and subscriber " + name);
					}
				}
			}
			return attributesValues;
		} finally {
			safeClose(rs, null, null);
		}
	}

	private Long[] getPropertiesImpl(SmDbConnection con, String name, int nameIndex, String[] propertyNames,
			short[] propertyIndices) throws SQLException {
		ResultSet rs = null;
		try {
			Long[] propertyValues = new Long[propertyNames.length];
			for (int i = 0; i < propertyIndices.length; i++) {
				// A negative index marks an unknown property name, and its value stays null. When
				// several rows match, the first is kept and a warning is logged.
				if (propertyIndices[i] >= 0) {
					rs = con.getProperty(nameIndex, propertyIndices[i]);
					if (rs.next()) {
						propertyValues[i] = new Long(rs.getLong(1));
						if (rs.next())
							logcat.warn("more than a single result for property " +
									propertyNames[i] + " and subscriber " + name);
					}
				}
			}
			return propertyValues;
		} finally {
			safeClose(rs, null, null);
		}
	}

	public Long[] getProperties(String name, String[] propertyNames)
		throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);
			// Existence is checked first, so an unknown subscriber still throws even when no
			// properties are requested.
			if (propertyNames == null || propertyNames.length == 0)
				return null;
			con = conPool.get();
			short[] propertyIndices = getPropertyIndices(con, propertyNames, false);
			Long[] propertyValues = getPropertiesImpl(con, name, nameIndex,
						propertyNames, propertyIndices);
			con.commit();
			return propertyValues;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
		} finally {
			ResultSet rs = null;
			safeClose(rs, null, con);
			locker.unlock(name);
		}
		return null;
	}

	static int maxTunableNameLength = 200;
	static int maxPropertyNameLength = 200;
	static boolean isMultipleSceSupport = false;

	static int maxNumberOfProperties = 10;
	static int maxNumberOfTunables = 40;
	
	
	/**
	 * Holds one QM state row; each time is in milliseconds, or -1 when the column is null.
	 */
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
	
	
	/**
	 * Returns the previous values; a null entry means the property did not exist. Null entries are
	 * inserted, changed values updated, and equal values left alone.
	 */
	private
	Long[] setPropertiesImpl(SmDbConnection con, String name, int nameIndex, String[] propertyNames, long[] propertyValues) throws SQLException
	{
		short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
		Long[] previousValues = getPropertiesImpl(con, name, nameIndex, propertyNames, propertyIndices);

		// At most maxNumberOfProperties (10) new or changed entries fit here; one more throws
		// ArrayIndexOutOfBoundsException.
		int[] insertProps = new int[maxNumberOfProperties];
		int[] updateProps = new int[maxNumberOfProperties];
		int insertPropsCount = 0;
		int updatePropsCount = 0;
		for (int i = 0; i < previousValues.length; ++i) {
			if (previousValues[i] == null) {
				insertProps[insertPropsCount] = i;
				++insertPropsCount;
			}
			else if (previousValues[i].longValue() != propertyValues[i]) {
				// differ
				updateProps[updatePropsCount] = i;
				++updatePropsCount;
			}
		}
		if (insertPropsCount > 0 || updatePropsCount > 0) {
			int updateCount;
			if (insertPropsCount > 0) {
				// A single change uses a direct statement, several use one batch.
				if (insertPropsCount == 1) {
					int index = insertProps[0];
					updateCount = con.insertProperty(propertyIndices[index], nameIndex, propertyValues[index]);
					checkUpdateCount(updateCount, "insert", "property", propertyNames[index], propertyValues[index] + "");
				}
				else {
					for (int i = 0; i < insertPropsCount; ++i) {
						int index = insertProps[i];
						con.addBatchInsertProperty(propertyIndices[index], nameIndex, propertyValues[index]);
					}
					int[] updateCounts = con.executeInsertPropertyBatch();
					// updateCounts[i] matches insertProps[i] because the batch was filled in that
					// order.
					for (int i = 0; i < updateCounts.length; ++i) {
						checkUpdateCount(updateCounts[i], "insert", "property", propertyNames[insertProps[i]], propertyValues[insertProps[i]] + "");
					}
				}
			}

			if (updatePropsCount > 0) {
				if (updatePropsCount == 1) {
					int index = updateProps[0];
					updateCount = con.updateProperty(propertyIndices[index], nameIndex, propertyValues[index]);
					checkUpdateCount(updateCount, "update", "property", propertyNames[index], propertyValues[index] + "");
				}
				else {
					for (int i = 0; i < updatePropsCount; ++i) {
						int index = updateProps[i];
						con.addBatchUpdateProperty(propertyIndices[index], nameIndex, propertyValues[index]);
					}
					int[] updateCounts = con.executeUpdatePropertyBatch();
					for (int i = 0; i < updateCounts.length; ++i) {
						checkUpdateCount(updateCounts[i], "update", "property", propertyNames[updateProps[i]], propertyValues[updateProps[i]] + "");
					}
				}
			}
		}
		return previousValues;
	}
	
	public
	Long[] setProperties(String name, String[] propertyNames, long[] propertyValues) throws SubscriberDoesNotExistException {
		DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
		lock(name);
		SmDbConnection con = null;
		try {
			// Existence is checked before the empty-list test, so an unknown subscriber throws
			// even with no properties.
			int nameIndex = checkExistsAndReturnIndex(name);
			if (propertyNames == null || propertyNames.length == 0)
				return null;
			con = conPool.get();
			Long[] previousValues = setPropertiesImpl(con, name, nameIndex, propertyNames, propertyValues);
			con.commit();
			return previousValues;
		}
		catch (SQLException ex) {
			reportSQLException(ex);
			return null;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}
	
	public
	Integer[] setTunables(String name, String[] tunableNames, int[] tunableValues) throws SubscriberDoesNotExistException {
		DBUtilities.checkTunables(tunableNames, tunableValues, null, maxTunableNameLength);
		lock(name);
		SmDbConnection con = null;
		try {
			// Unlike setProperties, an empty list returns null before any existence check.
			if (tunableNames == null || tunableNames.length == 0)
				return null;
			Integer[] previousValues = getTunables(name, tunableNames);
			
			// At most maxNumberOfTunables (40) new or changed entries fit in these arrays.
			int[] insertTuns = new int[maxNumberOfTunables];
			int[] updateTuns = new int[maxNumberOfTunables];
			int insertTunsCount = 0;
			int updateTunsCount = 0;
			for (int i = 0; i < previousValues.length; ++i) {
				if (previousValues[i] == null) {
					insertTuns[insertTunsCount] = i;
					++insertTunsCount;
				}
				else if (previousValues[i].intValue() != tunableValues[i]) {
					// differ
					updateTuns[updateTunsCount] = i;
					++updateTunsCount;
				}
			}
			// A connection is taken only when something differs. With no change the previous
			// values are returned without a commit.
			if (insertTunsCount > 0 || updateTunsCount > 0) {
				int nameIndex = checkExistsAndReturnIndex(name);
				con = conPool.get();
				short[] tunableIndices = getTunableIndices(con, tunableNames, true);
				int updateCount;
				if (insertTunsCount > 0) {
					if (insertTunsCount == 1) {
						int index = insertTuns[0];
						updateCount = con.insertTunable(tunableIndices[index], nameIndex, tunableValues[index]);
						checkUpdateCount(updateCount, "insert", "tunable", tunableNames[index], tunableValues[index] + "");
					}
					else {
						for (int i = 0; i < insertTunsCount; ++i) {
							int index = insertTuns[i];
							con.addBatchInsertTunable(tunableIndices[index], nameIndex, tunableValues[index]);
						}
						int[] updateCounts = con.executeInsertTunableBatch();
						for (int i = 0; i < updateCounts.length; ++i) {
							checkUpdateCount(updateCounts[i], "insert", "tunable", tunableNames[insertTuns[i]], tunableValues[insertTuns[i]] + "");
						}
					}
				}
				if (updateTunsCount > 0) {
					if (updateTunsCount == 1) {
						int index = updateTuns[0];
						updateCount = con.updateTunable(tunableIndices[index], nameIndex, tunableValues[index]);
						checkUpdateCount(updateCount, "update", "tunable", tunableNames[index], tunableValues[index] + "");
					}
					else {
						for (int i = 0; i < updateTunsCount; ++i) {
							int index = updateTuns[i];
							con.addBatchUpdateTunable(tunableIndices[index], nameIndex, tunableValues[index]);
						}
						int[] updateCounts = con.executeUpdateTunableBatch();
						for (int i = 0; i < updateCounts.length; ++i) {
							checkUpdateCount(updateCounts[i], "update", "tunable", tunableNames[updateTuns[i]], tunableValues[updateTuns[i]] + "");
						}
					}
				}
				con.commit();
			}
			return previousValues;
		}
		catch (SQLException ex) {
			reportSQLException(ex);
			return null;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	public
	Integer[] getTunables(String name, String[] tunableNames) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);
			if (tunableNames == null || tunableNames.length == 0)
				return null;
			con = conPool.get();
			short[] tunableIndices = getTunableIndices(con, tunableNames, false);
			Integer[] tunableValues = new Integer[tunableNames.length];
			for (int i = 0; i < tunableIndices.length; ++i) {
				// A negative index leaves the entry null, the same as a tunable with no stored
				// row.
				if (tunableIndices[i] >= 0) {
					rs = con.getTunable(nameIndex, tunableIndices[i]);
					if (rs.next()) {
						tunableValues[i] = new Integer(rs.getInt(1));
						// With several rows, the first value is kept and a warning is logged.
						if (rs.next())
							logcat.warn("more than a single result for tunable " + tunableNames[i] + " and subscriber " + name);
					}
				}
			}
			con.commit();
			return tunableValues;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
			locker.unlock(name);
		}
	}

	/**
	 * Exactly one row means success. Zero means no row was touched, and more than one is logged
	 * and also treated as failure.
	 */
	private
	boolean checkSetApplicativeStateUpdateCount(String subscriberName, int updateCount) {
		if (updateCount == 0)
			return false;
		else if (updateCount == 1)
			return true;
		else {
			logcat.warn("unexpected update cound for setApplicativeState of " + subscriberName + " - " + updateCount);
			return false;
		}
	}

	public
	QuotaState getSubscriberQuota(String subscriberName,int sceIP)
			throws SubscriberDoesNotExistException, DBSqlException {
		SmDbConnection con = null;
		ResultSet rs = null;
		ArrayList breachedSceList =new ArrayList();;
		Set sceList = new HashSet();
		lock(subscriberName);
		try {
			int nameIndex = checkExistsAndReturnIndex(subscriberName);
			con = conPool.get();
			rs = con.getSubsQmState(nameIndex);
			Timestamp ts = null;
			QmSubsData qmSubsData = new QmSubsData();
			// Without a QM state row, no bucket data is queried and the result is null.
			if (!rs.next())
				return null;
			qmSubsData.quotaProfileID = rs.getInt(1);
			// A null timestamp is stored as -1. Column 3 is not read, so aggGapFactor stays 0.
			ts = rs.getTimestamp(2);			qmSubsData.nextAggregationPeriodTime = (ts == null ? -1 : ts.getTime());
			ts = rs.getTimestamp(4);			qmSubsData.lastReplenishTime = (ts == null ? -1 : ts.getTime());
			ts = rs.getTimestamp(5);			qmSubsData.penaltyStartTime = (ts == null ? -1 : ts.getTime());
			ts = rs.getTimestamp(6);			qmSubsData.penaltyMonitorTime = (ts == null ? -1 : ts.getTime());
			rs.close();
			rs = con.getQmBucketData(nameIndex);
			TreeMap qmBucketsSortedMap = new TreeMap();
			Long[] bucketValArray = null;
			String[] sceIps = null;
			String[] sceBreachedTime =null;
			// Masking keeps the low 32 bits of a signed int as an unsigned value in a long, so an
			// int of -1 reads back as 4294967295. It undoes the (int) cast applied when SCE rows
			// are written in createSubscriberQuotaData.
			long ipIntToLongMask = 0xFFFFFFFFl;
			while (rs.next()) {
				bucketValArray = new Long[4];
				bucketValArray[0] = new Long(rs.getInt(1));//bucket id
				bucketValArray[1] = new Long(rs.getInt(2));//remaining quota
				ts = rs.getTimestamp(3);			bucketValArray[2] = new Long(ts == null ? -1 : ts.getTime());//breach time
				ts = rs.getTimestamp(4);			bucketValArray[3] = new Long(ts == null ? -1 : ts.getTime());//slice start time
				String sceIp = rs.getString(5);
				String sceBreachTime = rs.getString(6);
				ArrayList entry = (ArrayList)qmBucketsSortedMap.get(bucketValArray[0]);
				if(entry == null)
					entry = new ArrayList();
				if(sceIp!=null){
				sceIps=sceIp.split(",");
				sceBreachedTime =sceBreachTime.split(",");
				// Entry 0 of each comma list is skipped. Later entries are paired by position with
				// the breach time list, so that list must be non-null and at least as long
				// whenever sceIp is set.
				for (int i = 1; i < sceIps.length; i++) {
					breachedSceList.add(sceIps[i]+","+sceBreachedTime[i]);
				}    
				}
				entry.add(bucketValArray);
				qmBucketsSortedMap.put(bucketValArray[0],entry);
			}
			rs.close();
			int numOfBuckets = qmBucketsSortedMap.size();
			if (numOfBuckets == 0) {
				logcat.info("Failed to find QM Buckets Data for subscriber" + subscriberName);
				return null;
			}
			QuotaState quotaState = new QuotaState((short)1, numOfBuckets);
			// Tracking stays off through every setter below and is turned back on only just before
			// the return. The early null returns hand back no object.
			quotaState.disableChangeTrack();
			int bucketIndex = 0;
			long breachTime = 0;
			long[] remainingQuota =null;
			long[] sliceStart =null;	
			ArrayList qmBucketRecordsBasedBucketId = null;
			Long[] singleQmBucketRecord = null;
			int numberOfslices=0;
			Long[] bucketKeys = new Long[numOfBuckets];
			qmBucketsSortedMap.keySet().toArray(bucketKeys);			
			for (int bucketIdx=0;bucketIdx<bucketKeys.length;bucketIdx++) {
				qmBucketRecordsBasedBucketId =  (ArrayList)qmBucketsSortedMap.get(bucketKeys[bucketIdx]);
				numberOfslices = qmBucketRecordsBasedBucketId.size();
				remainingQuota = new long[numberOfslices];
				sliceStart =new long[numberOfslices];
				for(int sliceIdx=0;sliceIdx<numberOfslices;sliceIdx++){
					singleQmBucketRecord = (Long[])qmBucketRecordsBasedBucketId.get(sliceIdx);
					// Only the first record of a bucket supplies its index and breach time. Later
					// slices contribute only quota and start time.
					if(sliceIdx==0){
						bucketIndex = singleQmBucketRecord[0].intValue();
						breachTime = singleQmBucketRecord[2];
					}
					remainingQuota[sliceIdx]=singleQmBucketRecord[1];
					sliceStart[sliceIdx]=singleQmBucketRecord[3];
				}		
				if (bucketIndex > numOfBuckets)
					throw new IllegalArgumentException("Illegal bucket index for subscriber " + subscriberName + " bucket data, bucket id is " + bucketIndex + " while there are only " + numOfBuckets + " buckets");
				// QuotaState numbers buckets from 1, while stored bucket ids start at 0
				// (createSubscriberQuotaData writes bucketId - 1).
				quotaState.setBreachTime(bucketIndex + 1, breachTime);
				ArrayUtilities.sortBasedArr1(sliceStart,remainingQuota);
				quotaState.setQmRemainingQuotaBuckets((bucketIndex + 1), remainingQuota);
				quotaState.setQmBucketsSliceStarts((bucketIndex + 1), sliceStart);
				quotaState.setBreachedSceIpList(breachedSceList);
                	}			
			// retrieve bucket values

			if(isMultipleSceSupport)
			rs = con.getQmSceBucketData(nameIndex, sceIP);
			else
			rs = con.getQmSceBucketData(nameIndex);
			ArrayList bucketValues = new ArrayList();
			while (rs.next()) {
				bucketValArray = new Long[4];
				bucketValArray[0] = new Long(rs.getInt(2));
				// Array layout here differs from the first query: [0] bucket id from column 2, [1]
				// SCE IP from column 1, [2] remaining quota, [3] provision time (-1 when null).
				bucketValArray[1] = new Long(ipIntToLongMask & rs.getInt(1));
				bucketValArray[2] = new Long(rs.getLong(3));
				ts = rs.getTimestamp(4);			bucketValArray[3] = new Long(ts == null ? -1 : ts.getTime());
				bucketValues.add(bucketValArray);
			}
			rs.close();
			// From here numOfBuckets counts SCE rows, not the distinct buckets that size the
			// arrays below.
			numOfBuckets = bucketValues.size();
			if (numOfBuckets == 0) {
				logcat.info("Failed to find QM SCE Bucket Data for subscriber" + subscriberName);
				return null;
			}
			remainingQuota = new long[qmBucketsSortedMap.size()];
			long[] lastQuotaProvTime = new long[qmBucketsSortedMap.size()];
			long[] sceIp = new long[qmBucketsSortedMap.size()];
			HashMap sceListWithRemainingQuotas = new HashMap();
			// Reset on every call, so the field holds only the total from the latest call.
			balanceQuota=0L;
			for (int i = 0; i < numOfBuckets; ++i) {
				singleQmBucketRecord = (Long[])bucketValues.get(i);
				// A row whose SCE value is 0 stores nothing, and bucketIndex keeps its value from
				// the previous stored row.
				if(singleQmBucketRecord[1].longValue() != 0){
					bucketIndex = singleQmBucketRecord[0].intValue();
					if (bucketIndex >= numOfBuckets) 
						throw new IllegalArgumentException("Illegal bucket index for subscriber " + subscriberName + " sce bucket data, bucket id is " + bucketIndex + " while there are only " + numOfBuckets + " buckets");
					sceIp[bucketIndex]=singleQmBucketRecord[1];
					remainingQuota[bucketIndex]=singleQmBucketRecord[2];
					lastQuotaProvTime[bucketIndex]=singleQmBucketRecord[3];
					sceListWithRemainingQuotas.put(singleQmBucketRecord[1].longValue(),singleQmBucketRecord[2].longValue());
				}
				// Only positive remainders add to the balance. Remainders 100, -20 and 50 give
				// 150.
				if(remainingQuota[bucketIndex]>0)
					balanceQuota+=remainingQuota[bucketIndex];
                // Every slot is added on each row, including 0 for slots not yet filled; the Set
                // keeps each value once.
                for (int j=0;j<sceIp.length;j++) {
                	sceList.add(new Long(sceIp[j]));
                }
                }
			quotaState.setSceListPerBucket(sceList);
			quotaState.setsceListWithRemainingQuotas(sceListWithRemainingQuotas);
			quotaState.setSceRemainingQuota(balanceQuota);
			quotaState.setQuotaValues(bucketValues);
			quotaState.setRemainingSceQuota(remainingQuota);
			quotaState.setSceIP(sceIp);
			quotaState.setLastQuotaProvisionTime(lastQuotaProvTime);
			// update quota values
			quotaState.setQuotaProfileID(qmSubsData.quotaProfileID);
			quotaState.setNextAggregationPeriodTime(qmSubsData.nextAggregationPeriodTime);
			quotaState.setLastReplenishTime(qmSubsData.lastReplenishTime);
			quotaState.setPenaltyStartTime(qmSubsData.penaltyStartTime);
			quotaState.setPenaltyMonitorTime(qmSubsData.penaltyMonitorTime);
			quotaState.enableChangeTrack();
			return quotaState;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
			locker.unlock(subscriberName);
		}
	}

	
	public
	boolean setSubscriberQuota(String subscriberName, QuotaState quotaState) throws SubscriberDoesNotExistException {
		// user must provide a valid QuotaState
		lock(subscriberName);
		SmDbConnection con = null;
		long sceIP = 0;
		try {
			int nameIndex = checkExistsAndReturnIndex(subscriberName);
			con = conPool.get();
			int numOfModifiedRows = 0;
			// Neither create nor update deletes the stored quota data and recreates it, so the
			// count covers both steps.
			if (quotaState.isCreateOperation()) {
				sceIP = quotaState.getSceIP();
				numOfModifiedRows = createSubscriberQuotaData(con, nameIndex, quotaState);
			}
			else if (quotaState.isUpdateOperation()) {
				numOfModifiedRows = updateSubscriberQuotaData(con, nameIndex, quotaState);
			}
			else {
				numOfModifiedRows = deleteSubscriberQuotaData(con, nameIndex);
				numOfModifiedRows += createSubscriberQuotaData(con, nameIndex, quotaState);
			}
			con.commit();
			// True when any row was inserted, updated or deleted.
			return (numOfModifiedRows != 0);
		}
		catch (SQLException ex) {
		// The SQL error is reported only for a create with a non-zero SCE IP. Every other failure
		// just returns false.
		if(sceIP!=0)
			reportSQLException(ex);
			return false;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(subscriberName);
		}
	}

	public
	String[] getSubsInPenalty(int packageId, long currentTime, String lastBulkIndex, int bulkNumOfVlinks) {
		// Returns null on SQL error and an empty array when no row matches.
		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			String name = (lastBulkIndex == null) ? "" : lastBulkIndex;
			rs = con.getSubsInPenalty(bulkNumOfVlinks, currentTime, name, packageId);
			while (rs.next())
				result.add(rs.getString(1));
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
		}
		return (String[])result.toArray(new String[result.size()]);
	}

	public
	String[] getSubsInBreach(String lastBulkIndex, int bulkNumOfVlinks) {
		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			String name = (lastBulkIndex == null) ? "" : lastBulkIndex;
			rs = con.getSubsInBreach(bulkNumOfVlinks, name);
			while (rs.next())
				result.add(rs.getString(1));
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
		}
		return (String[])result.toArray(new String[result.size()]);
	}

	public
	String[] getSubsInBreachPerProfile(int packageId, String lastBulkIndex, int bulkNumOfVlinks) {
		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			String name = (lastBulkIndex == null) ? "" : lastBulkIndex;
			rs = con.getSubsInBreachPerProfile(bulkNumOfVlinks, name, packageId);
			while (rs.next())
				result.add(rs.getString(1));
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
		}
		return (String[])result.toArray(new String[result.size()]);
	}
	
	private
	int createSubscriberQuotaData(SmDbConnection con, int nameIndex, QuotaState quotaState) throws SQLException {
		int numOfModifiedRows = 0;
		numOfModifiedRows = con.insertSubsQmState(nameIndex,
												  quotaState.getQuotaProfileID(),
												  quotaState.getNextAggregationPeriodTime(), 
												  quotaState.getAggregationGapFactor(),
												  quotaState.getLastReplenishTime(),
												  quotaState.getPenaltyStartTime(),
												  quotaState.getPenaltyMonitorTime());
		
				// insert bucket values
			int numOfQmBuckets = quotaState.getNumOfQmBuckets();
			for (int bucketId = 1; bucketId <= numOfQmBuckets; ++bucketId) {
				int numOfSlices = quotaState.getNumOfQmBucketSlices(bucketId);
				for (int sliceId = 1; sliceId <= numOfSlices; ++sliceId) {
					int changeType = quotaState.getQmChangeType(bucketId, sliceId);
					// change type 2 marks a deleted slice
					if (changeType != 2)
						numOfModifiedRows += con.insertQmBucketsState(nameIndex,
																	  (bucketId - 1),
																	  quotaState.getQmRemainingQuotaBucket(bucketId, sliceId),
								  									  quotaState.getQmBucketsBreachTime(bucketId),
								  									  quotaState.getQmBucketsSliceStart(bucketId, sliceId));
				}
			}
			long[] sceBuckets=quotaState.getRemainingSceQuota();
			for (int i=0;i<sceBuckets.length;i++) {
				// The long SCE IP is narrowed to int for storage, so 4294967295 is stored as -1.
				// The read side restores it with ipIntToLongMask. The SCE index i is 0-based,
				// while the QuotaState getters take i+1.
				numOfModifiedRows += con.insertQmSceBucketsData(nameIndex, (int)quotaState.getSceIP(i+1), i, quotaState.getSceBucketRemainingQuota(i+1), quotaState.getLastQuotaProvisionTime(i+1));
				}
		return numOfModifiedRows;
	}

	/**
	 * Each of these maps holds both directions at once, so a name entry and its index entry must
	 * be added and removed together, and loops over the keys must skip the Short keys.
	 */
	private HashMap domainNamesMap = new HashMap(); // name (String) -> index

  private HashMap seNamesMap        = new HashMap();
	static int maxLogoutProcessingTimeInMillis = 30000;

	private int updateSubscriberQuotaData(SmDbConnection con, int nameIndex,
			QuotaState quotaState) throws SQLException {
		int numOfModifiedRows = 0;
		// Nothing is committed here; the caller owns the connection and commits.
		if (quotaState.isQmSubsChanged()) {
			numOfModifiedRows = con.updateSubsQmState(nameIndex, quotaState
					.getQuotaProfileID(), quotaState
					.getNextAggregationPeriodTime(), quotaState
					.getAggregationGapFactor(), quotaState.getLastReplenishTime(),
					quotaState.getPenaltyStartTime(), quotaState
					.getPenaltyMonitorTime());
		}

		int numOfQmBuckets = quotaState.getNumOfQmBuckets();
		boolean isDebugEnable = logcat.isDebugEnabled();
		for (int bucketId = 1; bucketId <= numOfQmBuckets; bucketId++) {
			if (quotaState.isQmBucketsChanged(bucketId)) {
				int numOfSlices = quotaState.getNumOfQmBucketSlices(bucketId);
				for (int sliceId = 1; sliceId <= numOfSlices; sliceId++) {
					int changeType = quotaState.getQmChangeType(bucketId, sliceId);
					if (changeType == 1) {
						// Bucket and slice ids in QuotaState start at 1, while the stored bucket
						// index starts at 0. Change type 1 updates a slice, 3 inserts it and 2
						// deletes it; any other value writes nothing and is only logged.
						numOfModifiedRows += con.updateQmBucketsState(
								nameIndex, bucketId - 1, quotaState
										.getQmRemainingQuotaBucket(bucketId,
												sliceId), quotaState
										.getQmBucketsBreachTime(bucketId),
								quotaState.getQmBucketsSliceStart(bucketId,
										sliceId), (int) quotaState
										.getSceIP());
					} else if (changeType == 3) {
						numOfModifiedRows += con.insertQmBucketsState(
								nameIndex, bucketId - 1, quotaState
										.getQmRemainingQuotaBucket(bucketId,
												sliceId), quotaState
										.getQmBucketsBreachTime(bucketId),
								quotaState.getQmBucketsSliceStart(bucketId,
										sliceId));
					} else if (changeType == 2) {
						numOfModifiedRows += con.deleteQmBucketsSliceState(
								nameIndex, bucketId - 1, quotaState
										.getQmBucketsSliceStart(bucketId,
												sliceId));
					} else {
						if (isDebugEnable) {
							logcat
									.debug("change type is equal to NONE at bucket id = "
											+ bucketId
											+ " slice id = "
											+ sliceId);
						}
					}
				}
			}
		}

		int sceBucketsLength = quotaState.getSceBucketLength();
		// SCE buckets are read from QuotaState as i + 1 but stored under index i.
		for (int i = 0; i < sceBucketsLength; i++) {
			if (quotaState.isQmSceBucketsChanged(i + 1)) {
				if (isMultipleSceSupport) {
					// When the bucket key changed, the old row is deleted and a new one inserted,
					// and the delete count is not added to the result. In this branch the delete
					// is also keyed by getSceIP().
					if (quotaState.isQmSceBucketsKeyChanged(i + 1)) {
						con.deleteQmSceBucketsData(nameIndex, i, (int) quotaState
								.getSceIP());
						numOfModifiedRows += con.insertQmSceBucketsData(
								nameIndex, (int) quotaState.getSceIP(i + 1), i,
								quotaState.getSceBucketRemainingQuota(i + 1),
								quotaState.getLastQuotaProvisionTime(i + 1));
					} else {
						numOfModifiedRows += con
								.updateQmSceBucketsData(nameIndex,
										(int) quotaState.getSceIP(i + 1), i,
										quotaState.getSceBucketRemainingQuota(i + 1),
										quotaState.getLastQuotaProvisionTime(i + 1));
					}
				} else {
					if (quotaState.isQmSceBucketsKeyChanged(i + 1)) {
						con.deleteQmSceBucketsData(nameIndex, i);
						numOfModifiedRows += con.insertQmSceBucketsData(
								nameIndex, (int) quotaState.getSceIP(i + 1), i,
								quotaState.getSceBucketRemainingQuota(i + 1),
								quotaState.getLastQuotaProvisionTime(i + 1));
					} else {
						numOfModifiedRows += con
								.updateQmSceBucketsData(nameIndex,
										(int) quotaState.getSceIP(i + 1), i,
										quotaState.getSceBucketRemainingQuota(i + 1),
										quotaState.getLastQuotaProvisionTime(i + 1));
					}
				}
			}
		}

		return numOfModifiedRows;
	}

	/**
	 * Sums the rows removed from the three quota tables; nothing is committed here.
	 */
	private int deleteSubscriberQuotaData(SmDbConnection con, int nameIndex)
			throws SQLException {
		int numOfModifiedRows = con.deleteSubsQmState(nameIndex);
		numOfModifiedRows += con.deleteQmBucketsState(nameIndex);

		numOfModifiedRows += con.deleteQmSceBucketsData(nameIndex);
		return numOfModifiedRows;
	}
	
	public boolean removeSubscriberQuota(String subscriberName) throws SubscriberDoesNotExistException {
		// The lock is taken before the try so the finally only releases a lock that is held. A
		// SubscriberDoesNotExistException from the lookup passes through the finally with con
		// still null.
		lock(subscriberName);
		SmDbConnection con = null;
		try {
			int numOfModifiedRows = 0;
			int nameIndex = checkExistsAndReturnIndex(subscriberName);
			con = conPool.get();
			numOfModifiedRows = deleteSubscriberQuotaData(con, nameIndex);
			con.commit();
			// True when any of the three quota tables lost a row.
			return (numOfModifiedRows == 0) ? false : true ;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return false;
		} finally {
			safeClose(null, null, con);
			locker.unlock(subscriberName);
		}		
	}

	public boolean setApplicativeState(String subscriberName, byte[] state, long timestamp)
			throws SubscriberDoesNotExistException {
		lock(subscriberName);
		SmDbConnection con = null;
		
		try {
			int nameIndex = checkExistsAndReturnIndex(subscriberName);
			con = conPool.get();
			// update subscriber's state and last accessed time in one operation
			int updateCount = con.updateSubscriberStateAndTimeStamp(nameIndex, state, timestamp, false);
			con.commit();
			return checkSetApplicativeStateUpdateCount(subscriberName, updateCount);
		} catch (SQLException ex) {
			reportSQLException(ex);
			return false;
		} finally {
			safeClose(null, null, con);
			locker.unlock(subscriberName);
		}
	}

	public boolean setApplicativeStateAndRemoveSEFromList(String name, byte[] state,
			long timestamp, String se) throws SubscriberDoesNotExistException {
		if (useSELists) {		
			lock(name);
			SmDbConnection con = null;
			try {
				int nameIndex = checkExistsAndReturnIndex(name);			
				short seIndex = getSEIndex(se, false);
				con = conPool.get();
				if (seIndex >= 0) {	
					// The cutoff passed is maxLogoutProcessingTimeInMillis (30000 ms) before the
					// current time. A result other than 1 is only logged; the state update below
					// still runs, and both are committed together.
					if ( con.conditionalDeleteSE(
							(byte) seIndex, 
							nameIndex, 
							(System.currentTimeMillis()-maxLogoutProcessingTimeInMillis)) != 1 
							&& logcat.isDebugEnabled()) 
					{
						logcat.debug("Failed removing se " + se + " from " + name + " might be close pull-logouts (setApplicativeStateAndRemoveSEFromList)");
					}				
				}
				
				//update subscriber's state and last accessed time in one operation
				int updateCount = con.updateSubscriberStateAndTimeStamp(nameIndex, state, timestamp, false);
				con.commit();
				return checkSetApplicativeStateUpdateCount(name, updateCount);
			} catch (SQLException ex) {
				reportSQLException(ex);
				return false;
			} finally {
				safeClose(null, null, con);
				locker.unlock(name);
			}	           	
		} else {
			// With SE lists off, only the state is updated and the SE argument is ignored.
			return setApplicativeState(name, state, timestamp);
		}
	}

	public void debugPutCorruptedSubscriberEntry(String name, String domain) {
		throw new UnsupportedOperationException("the TimesTen database " +
				"cannot create a corrupted entry anymore");
	}

	/**
	 * Swaps the indices of the two SCEs: afterwards the activated name maps to the failed SCE's
	 * index, and the failed name gets the activated SCE's old index. The failed SCE's ".prev"
	 * index, if any, moves to the activated name. Map and database are changed under the
	 * seNamesMap lock and committed once at the end.
	 */
	public void sceFailover(String activatedSeName, String failedSeName) {
		SmDbConnection con = conPool.get();
		
		try {
			synchronized (seNamesMap) {
					short activatedSeIndex = getSEIndex(activatedSeName, false);
					short failedSeIndex = getSEIndex(failedSeName, false);
					short failedPrevIndex = getSEIndex(failedSeName + ".prev", false);
					
			        boolean isDebugEnable = logcat.isDebugEnabled();
			        
					if (isDebugEnable) 
						logcat.debug("sceFailover: " + activatedSeName + " index=" + activatedSeIndex + failedSeName + " index=" + failedSeIndex + " prev=" + failedPrevIndex);
					
					// delete all data related to the activated SCE and its previous entries
					
					int count = con.deleteSubscribersBySEIndex(activatedSeIndex);
					if (count > 0) {
						logcat.warn("Removed " + count + " subscribers from " + activatedSeName + " (the SCE was not active)" );
					}
					
					if (isDebugEnable) logcat.debug("sceFailover: calling internalDeletePreviousSEIndexEntries");
					internalDeletePreviousSEIndexEntries(con, activatedSeName);
					
					if (isDebugEnable) logcat.debug("sceFailover: switching indices ...");

					// change the indices of prev, the failed and the activated
					con.updateSEName(failedSeName, activatedSeIndex);
					con.updateSEName(activatedSeName, failedSeIndex);
					// A missing name gives a negative index, but only -1 is tested here.
					if (failedPrevIndex != -1) { // change if prev exist (might not!)
						con.updateSEName(activatedSeName + ".prev", failedPrevIndex);
						seNamesMap.remove(failedSeName + ".prev");
						seNamesMap.put(activatedSeName + ".prev", new Short(failedPrevIndex));
						seNamesMap.put(new Short(failedPrevIndex), activatedSeName);
					} 
					
					// re-map values at the map
					seNamesMap.put(activatedSeName, new Short(failedSeIndex));
					seNamesMap.put(new Short(failedSeIndex), activatedSeName);

					seNamesMap.put(failedSeName, new Short(activatedSeIndex));
					seNamesMap.put(new Short(activatedSeIndex), failedSeName);

					if (isDebugEnable) logcat.debug("sceFailover: " + activatedSeName + " index=" + failedSeIndex + " prev=" + failedPrevIndex + failedSeName + " index=" + activatedSeIndex);
					
					con.commit();
			}
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
		}
	}
	
	public void synchronizeToSeList(String[] seList) {
		// The empty list leaves every SCE name in the map as a removal candidate, so a null input
		// removes all SCEs.
		if (seList == null) seList = new String[0]; // just in case an applicator sends us a null
		
		if (logcat.isDebugEnabled()) logcat.debug("synchronizeToSeList called " + seList.length);
		
		HashSet toAdd = new HashSet();
		
		for (int i=0; i < seList.length; i++) toAdd.add(seList[i]);
		
		SmDbConnection con = conPool.get();
		
		try {
			synchronized (seNamesMap) {
				// Names to drop are only collected here and removed after the loop, because
				// internalCompletelyRemoveSE removes entries from seNamesMap, and changing the map
				// while this iterator is open would break the iteration.
				Iterator keys = seNamesMap.keySet().iterator();
				
				LinkedList toRemove = new LinkedList();
				
				boolean isDebugEnabled = logcat.isDebugEnabled();
				
				while (keys.hasNext()) {
					Object key = keys.next();	
					// ignore SCE index values (Short objects)
					if (!(key instanceof String)) continue;
										
					// .prev entries are ignored here
					int pos = ((String)key).indexOf(".prev");					
					// indexOf matches ".prev" anywhere in the key, so any name containing it is
					// neither removed nor matched against the input list.
					if (pos == -1) {
						if (toAdd.contains(key)) { // exists in both list and DB
							if (isDebugEnabled) logcat.debug("synchronizeToSeList SCE exists " + key);

							toAdd.remove(key); // SCE already exists in DB
						} else { // SCE does not exist in input list but exists in DB - remove it
							if (isDebugEnabled) logcat.debug("synchronizeToSeList SCE identified to remove " + key);

							toRemove.add(key); 
						} 
					}
				}
				
				int removeSize = toRemove.size();
				
				for (int i=0; i < removeSize; i++) {
					logcat.info("synchronizeToSeList removing SCE " + toRemove.get(i));

					internalCompletelyRemoveSE(con, (String)toRemove.get(i));
				}
				
				keys = toAdd.iterator();
				
				while (keys.hasNext()) {
					String key = (String) keys.next();

					logcat.info("synchronizeToSeList adding SCE " + key);
					
					addSE(con, key);
				}				
				
				con.commit();
			}
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);	        	
		}
	}

	public void synchronizeToDomainList(String[] domainList) {
		// As with SCEs, a null or empty input removes every known domain. Additions are committed
		// together at the end.
		if (domainList == null) domainList = new String[0]; // just in case an applicator sends us a null
		
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		if (isDebugEnabled) logcat.debug("synchronizeToDomainList was called " + domainList.length);
		
		HashSet toAdd = new HashSet();
		
		for (int i=0; i < domainList.length; i++) toAdd.add(domainList[i]);
				
		SmDbConnection con = conPool.get();
			
		try {
			LinkedList toRemove = new LinkedList();
			
			synchronized (domainNamesMap) {
				Iterator keys = domainNamesMap.keySet().iterator();
								
				while (keys.hasNext()) {
					Object key = keys.next();	
					// ignore domain index values
					if (!(key instanceof String)) continue;
										
					if (toAdd.contains(key)) { // exists in both list and DB
						if (isDebugEnabled) logcat.debug("synchronizeToDomainList domain exists " + key);
						
						toAdd.remove(key); // domain already exists in DB
					} else { // domain does not exist in input list but exists in DB - remove it
						if (isDebugEnabled) logcat.debug("synchronizeToDomainList identified to remove " + key);
						
						toRemove.add(key); 
					} 
				}
			
				int removeSize = toRemove.size();
				
				for (int i=0; i < removeSize; i++) {
					// The long-operation lock is taken and released per domain, so other long
					// operations can run between two domain removals. A DomainNotFoundException is
					// logged and the loop goes on with the next domain.
					longOpLocker.lock("long-operation");

					try {
						logcat.info("synchronizeToDomainList removing domain " + toRemove.get(i));
						
						internalClearDomainFromAllSubscribers(con, (String) toRemove.get(i));
						internalRemoveDomain(con, (String) toRemove.get(i));
					} catch (DomainNotFoundException dnf) {
						logcat.error(dnf, dnf);
					} finally {
						longOpLocker.unlock("long-operation");
					}
				}
				
				Iterator keyIter = toAdd.iterator();
				
				while (keyIter.hasNext()) {
					String key = (String) keyIter.next();

					logcat.info("synchronizeToDomainList adding domain " + key);
					
					addDomain(con, key);
				}				
				
				con.commit();
			}
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
		}
	}

	/**
	 * Returns the number of list rows deleted, 0 when the SE has no index, and -1 on an SQL error.
	 */
	public synchronized int completelyRemoveSE(String se) {
		SmDbConnection con = conPool.get();
		try {
			int result = internalCompletelyRemoveSE(con, se);
			con.commit();
			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, null, con);
		}
	}

	/**
	 * Commits on the caller's connection, several times, and closes only its own statement; the
	 * caller keeps ownership of the connection and closes it.
	 */
	public synchronized int internalCompletelyRemoveSE(SmDbConnection con, String se) {	
		Statement stmt = null;
		try {
			synchronized (seNamesMap) {	
					short seIndex = getSEIndex(con, se, false);
					if (seIndex < 0) {
						logcat.warn("completelyRemoveSE: could not find index for " + se);
						return 0; // the SE wasn't removed but this is done by design as 0 is also a valid value!
					}
							
					internalDeletePreviousSEIndexEntries(con, se); // delete the previous SE index entries
										
					stmt = con.createStatement();
					
					int result = 0;
					int updateCount = 0;
					
					// Each pass deletes at most operationBulkSize rows and commits them, so an
					// error partway through leaves the earlier batches deleted. A pass's count is
					// added at the top of the next pass, so the closing 0 adds nothing: 25000 rows
					// with a bulk size of 10000 go 10000, 10000, 5000, 0 and return 25000. The
					// index row deleted below is not counted.
					do {
						result += updateCount;
						
						updateCount = stmt.executeUpdate("DELETE FIRST " + this.operationBulkSize +  " FROM lorsaza.se_lists WHERE se_index=" + seIndex);
									reportSQLWarning(stmt.getWarnings());
									con.commit();
					} while (updateCount > 0); 
					
					//delete SE from the index list.
					int count = stmt.executeUpdate("DELETE FROM lorsaza.se_indices WHERE se_index=" + seIndex);
					// A count other than 1 is only logged; the map entries are cleared regardless.
					if (count != 1) logcat.error("could not delete index " + seIndex + " from SCE " + se + " uc=" + count);
									
					seNamesMap.remove(se);
					seNamesMap.remove(new Short(seIndex));
					
					con.commit();
					
					return result;
			}
		} catch (SQLException ex) {			
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, null);
		}
	}

	public boolean removeSE(String name, String se) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);	
			short seIndex = getSEIndex(se, false);
			
			if (seIndex < 0) {
				if (logcat.isDebugEnabled()) { 
					logcat.debug("removeSE: se " + se + " does not exist");
				}
				
				return false;
			}

			con = conPool.get();
			
			int updateCount = con.conditionalDeleteSE(
					seIndex, 
					nameIndex, 
					(System.currentTimeMillis()-maxLogoutProcessingTimeInMillis));
			
			con.commit();

			// Only exactly one deleted row counts as success. 0 can come from the time cutoff, and
			// more than one row is logged and still returns false.
			if (updateCount == 0) {
				if (logcat.isDebugEnabled()) 
					logcat.debug("Failed removing se " + se + " from " + name + " might be close pull-logouts");
							
				return false;
			} else if (updateCount == 1) {
				return true;
			} else {				
				logcat.warn("removeSE: updateCount(" + updateCount + ") > 1 when removing se " + se + " from " + name);
			}
			
			return false;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return false;
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	public synchronized int completelyRemoveTunable(String tunableName) {
		SmDbConnection con = null;
		Statement stmt = null;
		try {
			con =  conPool.get();
			short tunableIndex = getTunableIndex(con, tunableName, false);
			// An unknown tunable deletes nothing and returns 0; an SQL error returns -1.
			if (tunableIndex < 0) {
				logcat.warn("completelyRemoveTunable: could not find index for " + tunableName);
				return 0; // the tunable wasn't removed but this is done by design as 0 is also a valid value!
			}
					
			stmt = con.createStatement();
			
			int result = 0;
			int updateCount = 0;
			
			do {
				result += updateCount;
				
				updateCount = stmt.executeUpdate("DELETE FIRST " + this.operationBulkSize + " FROM lorsaza.tunables WHERE tunable_index=" + tunableIndex);
							reportSQLWarning(stmt.getWarnings());
							con.commit();
			} while (updateCount > 0); 
			
			//delete tunable from the index list.
			int count = stmt.executeUpdate("DELETE FROM lorsaza.tunable_indices WHERE tunable_index=" + tunableIndex);
			if (count != 1) logcat.error("could not delete index " + tunableIndex + " from tunable " + tunableName + " uc=" + count);
			
			tunableNamesMap.remove(tunableName);
			tunableNamesMap.remove(new Short(tunableIndex));
			
			con.commit();
			
			return result;
		} catch (SQLException ex) {			
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, con);
		}
	}

	public boolean removeTunable(String name, String tunableName) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		Statement stmt = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			short tunableIndex = getTunableIndex(con, tunableName, false);
			// An unknown tunable returns false without touching the subscriber's rows.
			if (tunableIndex < 0) {
				logcat.debug("removeTunable: tunable " + tunableName + " does not exist");
				return false;
			}
					
			stmt = con.createStatement();
			
			int updateCount = stmt.executeUpdate("DELETE FROM lorsaza.tunables where name_index=" + nameIndex  + " AND tunable_index=" + tunableIndex);
			
			con.commit();
			
			if (updateCount == 0) {
				return false;
			} else if (updateCount == 1) {
				return true;
			} else {				
				logcat.warn("removeTunable: updateCount(" + updateCount + ") > 1 when removing tunable " + tunableName  + " from " + name);
			}
			
			return false;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return false;
		} finally {
			safeClose(null, stmt, con);
			locker.unlock(name);
		}
	}

	public synchronized int completelyRemoveProperty(String propertyName) {
		SmDbConnection con = null;
		Statement stmt = null;
		try {
			con =  conPool.get();
			
			short propertyIndex = getPropertyIndex(con, propertyName, false);
			if (propertyIndex < 0) {
				logcat.warn("completelyRemoveProperty: could not find index for " + propertyName);
				
				return 0; // the Property wasn't removed but this is done by design as 0 is also a valid value!
			}
					
			stmt = con.createStatement();
			
			int result = 0;
			int updateCount = 0;
			
			do {
				result += updateCount;
				
				updateCount = stmt.executeUpdate("DELETE FIRST " + this.operationBulkSize + " FROM lorsaza.properties WHERE property_index=" + propertyIndex);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0); 
			
			//delete property from the index list.
			int count = stmt.executeUpdate("DELETE FROM lorsaza.property_indices WHERE property_index=" + propertyIndex);
			if (count != 1) logcat.error("could not delete index " + propertyIndex + " from property " + propertyName + " uc=" + count);
			
			propertyNamesMap.remove(propertyName);
			propertyNamesMap.remove(new Short(propertyIndex));
			
			con.commit();
			
			return result;
		} catch (SQLException ex) {			
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, con);
		}
	}

	public boolean removeProperty(String name, String propertyName) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		Statement stmt = null;
		try {
			int nameIndex = checkExistsAndReturnIndex(name);			
			
			con = conPool.get();
			short propertyIndex = getPropertyIndex(con, propertyName, false);
			if (propertyIndex < 0) {
				if (logcat.isDebugEnabled()) {
					logcat.debug("removeProperty: property " + propertyName + " does not exist");
				}
				
				return false;
			}
			
			stmt = con.createStatement();
			
			int updateCount = stmt.executeUpdate("DELETE FROM lorsaza.properties where name_index=" + nameIndex  + " AND property_index=" + propertyIndex);
			con.commit();
			
			if (updateCount == 0) {
				return false;
			} else if (updateCount == 1) {
				return true;
			} else {				
				logcat.warn("removeProperty: updateCount(" + updateCount + ") > 1 when removing property " + propertyName  + " from " + name);
			}
			
			return false;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return false;
		} finally {
			safeClose(null, stmt, con);
			locker.unlock(name);
		}
	}
	static boolean forceSubOnOneSce = false;

	/* =====================================================================================================================================
		 TT specific API
		 =====================================================================================================================================
	*/

	public synchronized int removeDomainAndAllItsSubscribers(String domain)
			throws DomainNotFoundException {

		SmDbConnection con = null;
		Statement stmt = null;
		// Taken before the data-store lock and released last in the finally block, so only one
		// long operation holds that lock at a time.
		longOpLocker.lock("long-operation");

		try {
			short domainIndex = getDomainIndex(domain);
			// Child rows are found only through their subscriber's row in lorsaza.subs, so every
			// child table must be emptied before the subs rows are deleted; after that the EXISTS
			// matches nothing and the rows stay.
			String whereCondition = "WHERE EXISTS (SELECT 1 FROM LORSAZA.SUBS B WHERE A.name_index = B.name_index AND B.domain_index = "
					+ domainIndex + ')';
			con = conPool.get();
			this.activateDataStoreLevelLock(con);
			stmt = con.createStatement();

			// de-register all buckets
			stmt.executeUpdate("DELETE FROM lorsaza.se_lists A "
					+ whereCondition);

			// remove all attributes
			stmt.executeUpdate("DELETE FROM lorsaza.tunables A "
					+ whereCondition);

			// remove all properties
			stmt.executeUpdate("DELETE FROM lorsaza.properties A "
					+ whereCondition);

			// remove all mappings
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_ip_ranges A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_ip A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_tunneled_ip_ranges A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_tunneled_ip A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_community A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_ipv6 A "
					+ whereCondition);

			// remove all quota rows and subscriber attributes
			stmt.executeUpdate("DELETE FROM lorsaza.qm_subs A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.qm_buckets A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.qm_sce_buckets A "
					+ whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.sub_attributes A "
					+ whereCondition);

			// just a safety precaution. This should be cleared with setting the
			// subs
			stmt.executeUpdate("DELETE FROM lorsaza.autologout_ip WHERE domain_index = "
					+ domainIndex);
			stmt.executeUpdate("DELETE FROM lorsaza.autologout_ip_ranges WHERE domain_index = "
					+ domainIndex);
			
			//release the name indices for the domain
			stmt.executeUpdate("INSERT INTO lorsaza.free_name_indices SELECT name_index FROM lorsaza.subs WHERE domain_index=" + domainIndex);

			// and, at the end, subscribers (without naming, as it would delete
			// with *all* domain possibilities!!!)
			int result = stmt
					.executeUpdate("DELETE FROM lorsaza.subs WHERE domain_index="
							+ domainIndex);

			// and, at the end, the domain itself
			int count = stmt
					.executeUpdate("DELETE FROM lorsaza.domain_indices WHERE domain_index="
							+ domainIndex);
			// A count other than 1 is only logged; the subscriber deletions are still committed.
			if (count != 1)
				logcat.error("could not delete index " + domainIndex
						+ " from domain " + domain + " uc=" + count);
			// The map holds each domain under both its name and its Short index, so both keys must
			// go or later lookups return the removed domain.
			domainNamesMap.remove(domain);
			domainNamesMap.remove(new Short((short) domainIndex));
			initCaches(); // make sure reset all caches
			con.commit();
			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			// The connection is closed here without going back to the pool, so the data-store lock
			// is cancelled on it before safeClose hands it back.
			safeCloseNoPoolReturn(null, stmt, con, -1);
			try {
				cancelDataStoreLevelLock(con);
			} finally {
				safeClose(null, null, con);
				longOpLocker.unlock("long-operation");
			}
		}
	}

	/**
	 * Removes a domain from the database. This method is essentially no
	 * different than the declared one but it allows letting the removal of the
	 * domain to occur independently inside an existing transaction.
	 * 
	 * @param con
	 * @param domain
	 */
	protected void internalRemoveDomain(SmDbConnection con, String domain)
			throws DomainNotFoundException {
		Statement stmt = null;

		try {
			// A domain that still has VPNs mapped is left as it is; the caller only sees a warning
			// in the log.
			int num = internalGetNumOfVpns(con, domain);
			if (num > 0) {
				logcat
						.warn("Cannot remove domain " + domain
								+ " as there are VPNs mapped to it");
				return;
			}

			short domainIndex = getDomainIndex(domain);

			stmt = con.createStatement();
			// The delete and the removal of both map keys happen under the map's lock, so other
			// threads never see the map and the table disagree within this process.
			synchronized (domainNamesMap) {
				int count = stmt
						.executeUpdate("DELETE FROM lorsaza.domain_indices WHERE domain_index="
								+ domainIndex);
				if (count != 1)
					logcat.error("could not delete index " + domainIndex
							+ " from domain " + domain + " uc=" + count);
				domainNamesMap.remove(domain);
				domainNamesMap.remove(new Short((short) domainIndex));
			}
			// Commits the caller's transaction as well; the connection is not closed here and
			// stays with the caller.
			con.commit();
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, stmt, null);
		}
	}

	// TODO: check what happens when a clash between subscriber and domainIndex
	// exists

	public synchronized int clearDomainFromAllSubscribers(String domain)
			throws DomainNotFoundException {
		SmDbConnection con = conPool.get();

		try {
			int result = internalClearDomainFromAllSubscribers(con, domain);
			con.commit();
			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, null, con);
		}
	}

	private int internalClearDomainFromAllSubscribers(SmDbConnection con,
			String domain) throws DomainNotFoundException {
		Statement stmt = null;

		try {
			short domainIndex = getDomainIndex(con, domain);
			stmt = con.createStatement();

			int result = 0;
			int updateCount = 0;
			// Read once so every batch in this call uses the same size even if operationBulkSize
			// changes meanwhile.
			int lclOperationBulkSize = operationBulkSize;

			// Each batch is committed on its own, so a failure part way leaves the earlier batches
			// cleared and returns -1.
			synchronized (subscriberNamesMap) {
				do {
					// The count is added on the next pass, which is fine because the loop only
					// ends on a zero count. Only the subs updates are counted; the autologout
					// updates are not.
					result += updateCount;
					updateCount = stmt.executeUpdate("UPDATE  FIRST "
							+ lclOperationBulkSize
							+ " lorsaza.subs SET domain_index = NULL WHERE domain_index = "
							+ domainIndex);
					reportSQLWarning(stmt.getWarnings());
					con.commit();
				} while (updateCount > 0);

				do {
					updateCount = stmt
							.executeUpdate("UPDATE FIRST "
									+ lclOperationBulkSize
									+ " lorsaza.autologout_ip SET domain_index = NULL WHERE domain_index = "
									+ domainIndex);
					reportSQLWarning(stmt.getWarnings());
					con.commit();
				} while (updateCount > 0);

				do {
					updateCount = stmt
							.executeUpdate("UPDATE FIRST "
									+ lclOperationBulkSize
									+ " lorsaza.autologout_ip_ranges SET domain_index = NULL WHERE domain_index = "
									+ domainIndex);
					reportSQLWarning(stmt.getWarnings());
					con.commit();
				} while (updateCount > 0);

				// Mirrors the NULL domain just written: cached holders of this domain get -1, the
				// no-domain marker.
				Iterator iter = subscriberNamesMap.keySet().iterator();
				NameAndDomainIndexHolder holder = null;
				short indexDoesNotExist = -1;

				while (iter.hasNext()) {
					holder = (NameAndDomainIndexHolder) subscriberNamesMap
							.get(iter.next());
					if (holder != null && holder.domainIndex == domainIndex)
						holder.domainIndex = indexDoesNotExist;
				}
			}

			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, null);
		}
	}

	// there seems to be no way to remove all the operators from all the
	// users ==> should nullify
	// business logic - nullifying should require leaving the
	// subscriber's domain ==> should empty mappings
	public int clearMappingsFromAllSubscribersInDomain(String domain)
			throws DomainNotFoundException {
		SmDbConnection con = null;
		Statement stmt = null;

		try {
			short domainIndex = getDomainIndex(domain);
			String whereCondition = "WHERE EXISTS (SELECT 1 FROM lorsaza.subs B WHERE A.name_index = B.name_index AND B.domain_index = "
					+ domainIndex + ')';
			con = conPool.get();
			stmt = con.createStatement();

			int result = 0;
			int updateCount = 0;

			do {
				result += updateCount;
				updateCount = stmt
						.executeUpdate("DELETE FIRST "
								+ operationBulkSize
								+ " FROM lorsaza.mappings_ip_ranges A "
								+ whereCondition);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0);

			updateCount = 0;
			do {
				result += updateCount;
				updateCount = stmt.executeUpdate("DELETE FIRST "
						+ operationBulkSize + " FROM lorsaza.mappings_ip A "
						+ whereCondition);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0);

			updateCount = 0;
			do {
				result += updateCount;
				updateCount = stmt
						.executeUpdate("DELETE FIRST "
								+ operationBulkSize
								+ " FROM lorsaza.mappings_tunneled_ip A "
								+ whereCondition);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0);

			updateCount = 0;
			do {
				result += updateCount;
				updateCount = stmt
						.executeUpdate("DELETE FIRST "
								+ operationBulkSize
								+ " FROM lorsaza.mappings_tunneled_ip_ranges A "
								+ whereCondition);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0);

			updateCount = 0;
			do {
				result += updateCount;
				updateCount = stmt
						.executeUpdate("DELETE FIRST "
								+ operationBulkSize
								+ " FROM lorsaza.mappings_community A "
								+ whereCondition);
				reportSQLWarning(stmt.getWarnings());
				con.commit();
			} while (updateCount > 0);

			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, con);
		}
	}

	public void clearSubscriberState(String name)
			throws SubscriberDoesNotExistException {
		// Released in the finally block, also when the subscriber does not exist.
		lock(name);
		SmDbConnection con = null;

		try {
			int nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			deleteSubscriberQuotaData(con, nameIndex);
			con.commit();
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	public void clearStateFromAllSubscribers() {
		SmDbConnection con = null;

		try {
			con = conPool.get();

			// clear all quotas
			deleteAllEntries(con, "lorsaza.qm_subs");
			deleteAllEntries(con, "lorsaza.qm_buckets");
			deleteAllEntries(con, "lorsaza.qm_sce_buckets");
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
		}
	}

	/* =====================================================================================================================================
		 Mappings Lookup implementation
		 =====================================================================================================================================
	*/

	private final int internalPullByIPRange(SmDbConnection con, long ip,
			DataRepository.SubscriberData sub) throws SQLException {
		ResultSet rs = null;

		try {
			rs = con.pullFromRanges(ip);
			// -1 leaves sub.name null, which callers treat as not found.
			if (!rs.next())
				return -1;

			// A mapping whose subscriber has no domain fails with IllegalArgumentException, which
			// propagates past the callers' SQLException handlers.
			short domainIndex = rs.getShort(5);
			if (rs.wasNull())
				throw new IllegalArgumentException(
						"The subscriber with the related ip is domainless");

			long lowIP = rs.getLong(1);
			long highIP = rs.getLong(2);
			int nameIndex = rs.getInt(3);
			String name = rs.getString(4);
			byte[] state = rs.getBytes(6);

			sub.name = name;
			sub.domain = getDomainName(domainIndex);
			// The stored low/high pair is returned as one address plus a count of significant
			// bits.
			IpRange range = IpRange.createFromLowHigh(lowIP, highIP);
			sub.mappings.ips = new long[] { range.getIpAddr() };
			sub.mappings.significantBits = new int[] { range
					.getNumOfSignificantBits() };

			sub.state = state;
			sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
			Timestamp lease_ts = rs.getTimestamp(7);
			// -1 stands for a mapping without a lease.
			long lease = -1;
			if (lease_ts != null) {
				lease = lease_ts.getTime();
			}
			sub.mappings.leases = new long[] { lease };

			// Only the first row is used; more rows are logged, not rejected.
			if (rs.next()) // sanity - more than one entry
				logcat
						.warn("internalPullByIPRange: more than a single result while pulling");

			return nameIndex;
		} finally {
			safeClose(rs, null, null);
		}
	}

	private final int internalPullByIPAddress(SmDbConnection con, long ip,
			DataRepository.SubscriberData sub) throws SQLException {
		ResultSet rs = null;

		try {
			rs = con.pullFromIPs(ip);
			if (!rs.next())
				return -1;

			short domainIndex = rs.getShort(3);
			if (rs.wasNull())
				throw new IllegalArgumentException(
						"The subscriber with the related ip is domainless");

			int nameIndex = rs.getInt(1);
			String name = rs.getString(2);
			byte[] state = rs.getBytes(4);

			sub.name = name;
			sub.domain = getDomainName(domainIndex);
			sub.mappings.ips = new long[] { ip };
			// An exact address, so all 32 bits are significant.
			sub.mappings.significantBits = new int[] { 32 };

			sub.state = state;
			sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
			Timestamp lease_ts = rs.getTimestamp(5);
			long lease = -1;
			if (lease_ts != null) {
				lease = lease_ts.getTime();
			}
			sub.mappings.leases = new long[] { lease };

			if (rs.next()) // sanity - more than one entry
				logcat
						.warn("internalPullByIPAddress: more than a single result while pulling");

			return nameIndex;
		} finally {
			safeClose(rs, null, null);
		}
	}

	// code duplication, but not much. If required possiby could be reused
	// between
	// internalPullByIPAddress and internalPullByIPv6Address
	private final int internalPullByIPv6Address(SmDbConnection con,
			long ip_part1, DataRepository.SubscriberData sub)
			throws SQLException {
		ResultSet rs = null;

		try {
			List<Short> ipv6PrefixList = SmmConfig.getIPv6PrefixList(); // read
																		// from
																		// configuration

			int size = ipv6PrefixList.size();
			long ipv6_part1Arr[] = new long[size];

			for (int i = 0; i < size; i++) {
				// Keeps only the top bits of the first 64-bit half for each configured prefix; a
				// prefix of 48 gives the mask 0xFFFFFFFFFFFFFFFF << 16, so 0x20010DB8ABCD1234
				// becomes 0x20010DB8ABCD0000. A prefix of 0 shifts by 64, which Java reduces to a
				// shift of 0, so the whole half is kept.
				ipv6_part1Arr[i] = ip_part1
						& (0xFFFFFFFFFFFFFFFFL << (64 - ipv6PrefixList.get(i)
								.shortValue()));
			}

			// Any of the masked prefixes may match; only the first row returned is used and
			// further rows are not checked.
			rs = con.pullFromIPv6s(ipv6_part1Arr);
			if (!rs.next())
				return -1;

			short domainIndex = rs.getShort(3);
			if (rs.wasNull())
				throw new IllegalArgumentException(
						"The subscriber with the related ip is domainless");

			int nameIndex = rs.getInt(1);
			String name = rs.getString(2);
			byte[] state = rs.getBytes(4);
			short prefix = rs.getShort(6);
			long ipv6_part1 = rs.getLong(7);

			sub.name = name;
			sub.domain = getDomainName(domainIndex);
			sub.mappings.ips = new long[] { ipv6_part1 };
			sub.mappings.prefix = new short[] { prefix };

			sub.state = state;
			sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
			Timestamp lease_ts = rs.getTimestamp(5);
			long lease = -1;
			if (lease_ts != null) {
				lease = lease_ts.getTime();
			}
			sub.mappings.leases = new long[] { lease };

			return nameIndex;
		} finally {
			safeClose(rs, null, null);
		}
	}

	/**
	 * Returns the subscriberData object with all details about a subscriber
	 * with the given network mapping. As a side effect the method updates the
	 * se_lists table of the given session element. The method allows indirect
	 * communication over different threads among sessions that belong to the
	 * same LorsaZa as it updates a DB table which is later read by other threads.
	 * 
	 * @param ip
	 *            subscriber network ip - any ip within the subscribers assigned
	 *            ip-range (or the exact ip that was assigned to him).
	 * @param seName
	 *            the server session element name added to the used bucket set
	 * @param domain
	 *            qualifies the subscriber name when the method is invoked from a
	 *            lorsaza.
	 * @return the subscriberData object.
	 */
	public DataRepository.SubscriberData getSubscriberAndUpdateSEList(
			long ip, String seName, String domain)
			throws SubscriberDoesNotExistException, IllegalArgumentException,
			DomainNotFoundException {
		SmDbConnection con = null;

		try {
			con = conPool.get();
			DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
			int nameIndex = -1;

			/*
			 * look up the subscriber by ip only when a positive ip is given;
			 * otherwise no subscriber is found (throw exception)
			 */
			if (ip > 0) {
				if (supportIPRanges)
					nameIndex = internalPullByIPRange(con, ip, sub);
				else
					nameIndex = internalPullByIPAddress(con, ip, sub);
			}

			if (sub.name == null) {
				throw new SubscriberDoesNotExistException(
						"could not find a subscriber for the provided mappings in the specified domain");
			}

			// Checked only after the lookup, so a missing subscriber is reported before a null
			// domain.
			if (domain == null)
				throw new IllegalArgumentException("Domain cannot be null");

			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(
					con, sub.name, null, false);
			short domainIndex = getDomainIndex(con, domain);
			// A domainless subscriber has -1 here and so never matches a named domain.
			if (domainIndex != holder.domainIndex) {
				String domainName = getDomainName(holder.domainIndex);
				throw new IllegalArgumentException("SCE " + seName
						+ " domain (" + domain + ") is different from"
						+ " the subscriber " + sub.name + " domain ("
						+ domainName + ')');
			}

			internalGetAllTunables(con, sub, nameIndex);

			if (useSELists) {
				if (logcat.isDebugEnabled()) {
					logcat
							.debug("getSubscriberAndUpdateSEList(" + ip + ','
									+ seName + " - checking force..."
									+ forceSubOnOneSce);
				}

				// With forceSubOnOneSce the subscriber is bound to this SCE alone; otherwise
				// seName is added to its list.
				if (forceSubOnOneSce) {
					internalUpdateExclusiveSE(con, seName, nameIndex, sub);
				} else {
					internalUpdateSENoFail(con, seName, nameIndex);
				}

				// Extended attributes are loaded only when SE lists are in use.
				if (SmmConfig.getExtendedVSASupport()) {
					internalGetAllAttributes(con, sub, nameIndex);
				}
			}

			con.commit();
			return sub;
		} catch (SQLException ex) {
			reportSQLException(ex); // for sanity
			throw new SubscriberDoesNotExistException(
					"could not find a subscriber for the provided mappings in the specified domain");
		} finally {
			safeClose(null, null, con);
		}
	}

	public DataRepository.SubscriberData getIPv6SubscriberAndUpdateSEList(
			long ipv6_part1, String seName, String domain)
			throws SubscriberDoesNotExistException, IllegalArgumentException,
			DomainNotFoundException {
		SmDbConnection con = null;

		try {
			con = conPool.get();
			DataRepository.SubscriberData sub = new DataRepository.SubscriberData();

			int nameIndex = -1;
			nameIndex = internalPullByIPv6Address(con, ipv6_part1, sub);

			if (sub.name == null) {
				throw new SubscriberDoesNotExistException(
						"could not find a subscriber for the provided mappings in the specified domain");
			}

			if (domain == null)
				throw new IllegalArgumentException("Domain cannot be null");

			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(
					con, sub.name, null, false);
			short domainIndex = getDomainIndex(con, domain);
			if (domainIndex != holder.domainIndex) {
				String domainName = getDomainName(holder.domainIndex);
				throw new IllegalArgumentException("SCE " + seName
						+ " domain (" + domain + ") is different from"
						+ " the subscriber " + sub.name + " domain ("
						+ domainName + ')');
			}

			internalGetAllTunables(con, sub, nameIndex);

			if (useSELists) {
				if (logcat.isDebugEnabled()) {
					logcat
							.debug("getIPv6SubscriberAndUpdateSEList("
									+ IPV6Utilities
											.getIPv6As64BitsString(IPV6Utilities
													.getBigIntIPV6(ipv6_part1,
															0L)) + ',' + seName
									+ " - checking force..." + forceSubOnOneSce);
				}

				if (forceSubOnOneSce) {
					internalUpdateExclusiveSE(con, seName, nameIndex, sub);
				} else {
					internalUpdateSENoFail(con, seName, nameIndex);
				}

				if (SmmConfig.getExtendedVSASupport()) {
					internalGetAllAttributes(con, sub, nameIndex);
				}
			}

			con.commit();
			return sub;
		} catch (SQLException ex) {
			reportSQLException(ex); // for sanity
			throw new SubscriberDoesNotExistException(
					"could not find a subscriber for the provided mappings in the specified domain");
		} finally {
			safeClose(null, null, con);
		}
	}

	public DataRepository.SubscriberData conditionalGetSubscriberAndUpdateSEList(
			long ip, String subscriberName, String seName) {
		SmDbConnection con = null;

		try {
			con = conPool.get();
			DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
			int nameIndex = -1;

			// Thrown outside the catch block, so the caller receives it instead of null.
			if (ip <= 0)
				throw new IllegalArgumentException(
						"Both parameters are zero or lower");

			if (supportIPRanges)
				nameIndex = internalPullByIPRange(con, ip, sub);
			else
				nameIndex = internalPullByIPAddress(con, ip, sub);

			// null means the address maps to another subscriber or to none.
			if (sub.name == null || !sub.name.equals(subscriberName)) {
				return null;
			}

			internalGetAllTunables(con, sub, nameIndex);
			if (useSELists) {
				if (logcat.isDebugEnabled()) {
					logcat
							.debug("conditionalGetSubscriberAndUpdateSEList("
									+ ip + ',' + seName
									+ " - checking force..." + forceSubOnOneSce);
				}

				// With forceSubOnOneSce a subscriber already listed on another SCE yields null and
				// this SCE is not added.
				if (forceSubOnOneSce) {
					internalGetSEList(con, sub, nameIndex, seName);
					if (sub.getSEList() != null && sub.getSEList().length > 0) {
						logcat
								.debug("conditionalGetSubscriberAndUpdateSEList the subscriber exist in another SCE");
						return null;
					}
				}

				internalUpdateSENoFail(con, seName, nameIndex);
			}

			con.commit();
			return sub;
		} catch (SQLException ex) {
			reportSQLException(ex);
			// Database errors also yield null, so a null result does not tell an error from no
			// match.
			return null;
		} finally {
			safeClose(null, null, con);
		}
	}
	
	// when true, every subscriber must be used on one SCE only.
	
	public SubscriberData conditionalGetIPv6SubscriberAndUpdateSEList(long ip, byte prefix, String subscriberName, String seName) {
		// Looks up the subscriber mapped to this IPv6 address and prefix. It returns null when
		// there is no mapping, when the mapping's name differs from subscriberName, when
		// forceSubOnOneSce rejects it, or on SQLException. An ip of zero or below, or a domainless
		// mapping, throws IllegalArgumentException.
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			SubscriberData sub = new SubscriberData();
			int nameIndex = -1;
			
			// This check runs after the connection is taken, and the finally block still returns
			// the connection.
			if (ip <= 0) {
				throw new IllegalArgumentException("Both parameters are zero or lower");
			}
			rs = con.getNameAndDomainByIPV6Address(ip, prefix);
			if (rs.next()) {
				short domainIndex = rs.getShort(3);
				// getShort returns 0 for SQL NULL, so wasNull has to be checked right after it to
				// tell a domainless mapping apart from domain index 0.
				if (rs.wasNull()) { // got a domainless subscriber
					throw new IllegalArgumentException("The subscriber with the related ip is domainless");
				}
				nameIndex = rs.getInt(1);

				String name = rs.getString(2);
				Timestamp lease_ts = rs.getTimestamp(4);
				// The lease stays -1 when the mapping has no lease timestamp. Otherwise it holds
				// milliseconds since the epoch.
				long lease = -1;
				if (lease_ts != null) {
					lease = lease_ts.getTime();
				}
				sub.name = name;

				sub.domain = getDomainName(domainIndex);
				// The mapping arrays run in parallel and hold a single entry, the queried address
				// with its prefix.
				sub.mappings.ips = new long[] {ip};
				sub.mappings.prefix = new short[] {prefix};
				sub.mappings.leases = new long[] {lease};
			}
			
			// just validate that the mapping belongs to the same subscriber
			if ((sub.name == null) || (!sub.name.equals(subscriberName))) {
				// This also covers the case where no row was found, because sub.name then stays
				// null.
				return null;
			}
			// nameIndex is set here, because a non-null name means a row was read.
			internalGetAllTunables(con, sub, nameIndex);

			if (useSELists) {
				if (logcat.isDebugEnabled()) {
					logcat.debug("conditionalGetSubscriberAndUpdateSEList(" + ip + ',' + seName + " - checking force..." + forceSubOnOneSce);
				}
				if (forceSubOnOneSce) {
					// When the SE list comes back non-empty, the subscriber is rejected as being
					// held by another SCE, and nothing is updated.
					internalGetSEList(con, sub, nameIndex, seName);
					if ( (sub.getSEList() != null) &&  (sub.getSEList().length > 0)) {
						logcat.debug("conditionalGetSubscriberAndUpdateSEList the subscriber exist in another SCE");
						
						return null;
					}
				}
				// update last activation data - SE and SCE----------
				internalUpdateSENoFail(con, seName, nameIndex);
			}
			// Commit happens only on the full success path. The early null returns skip it.
			con.commit();
			return sub; 
		} catch (SQLException ex) {
			reportSQLException(ex);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	public int getNumOfSubscribers() {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getNumberOfSubs();
			// -1 means no row came back. That is the same value as the SQLException path, so
			// callers cannot tell the two apart.
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				// Only the first row is used, and further rows are only logged.
				if (rs.next()) {
					logcat.warn("getNumOfSubscribers(): more than a single result");
				}
			} else {
				logcat.warn("getNumOfSubscribers(): could not query number of subscribers in db ");
			}
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, null, con);
		}
	}

	public int getNumOfSubscribers(String domain) throws DomainNotFoundException {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			// The domain is resolved before a connection is taken, so DomainNotFoundException
			// leaves the pool untouched.
			short domainIndex = getDomainIndex(domain);
			
			con = conPool.get();
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT COUNT(*) from " + "lorsaza.subs" + " WHERE " + "domain_index = " + domainIndex);
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("getNumOfSubscribers(domain): more than a single result");
				}
			} else {
				logcat.warn("getNumOfSubscribers(domain): could not query number of subscribers in domain " + domain);
			}
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, stmt, con);
		}
	}

	/**
	 * A null domain counts across all domains. mappingType is matched ignoring case against
	 * "dual", "ipv4-only" and "ipv6-only".
	 */
	public int getNumOfSubscribers(String domain, String mappingType) throws DomainNotFoundException {
		SmDbConnection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		// -1 is the marker for "no domain filter".
		short domainIndex = -1;
		try {
			if (domain != null) {
				domainIndex = getDomainIndex(domain);
			}
			con = conPool.get();

			// Table choice follows supportIPRanges, the same as in the lookups by IP.
			final String ipTableName = supportIPRanges ?
				"lorsaza.mappings_ip_ranges" :
				"lorsaza.mappings_ip";
			final String tunneledIpTableName = supportIPRanges ?
				"lorsaza.mappings_tunneled_ip_ranges" :
				"lorsaza.mappings_tunneled_ip";

				
			StringBuilder sql = null;;
			
			if (domainIndex != -1) { // use domain index
				if (mappingType.equalsIgnoreCase("dual")) {
					sql = new StringBuilder();
					// DISTINCT is needed because the outer joins give one row per combination of
					// mappings. A subscriber with 2 IPs and 3 communities yields 6 joined rows but
					// must be counted once.
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					// The "(+)" outer joins keep subscribers that have no row in a mapping table,
					// and that table's rowid is then NULL. The rowid tests below decide which
					// mapping kinds a subscriber has.
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index AND ");
					sql.append("S.domain_index =" + domainIndex);
					sql.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NOT NULL))");
				} else if (mappingType.equalsIgnoreCase("ipv4-only")) {
					sql = new StringBuilder();
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index AND ");
					sql.append("S.domain_index =" + domainIndex);
					sql.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL))");
				} else if (mappingType.equalsIgnoreCase("ipv6-only")) {
					sql = new StringBuilder();
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index AND ");
					sql.append("S.domain_index =" + domainIndex);
					// ipv6-only means the subscriber has an IPv6 mapping and no IP, tunneled IP or
					// community mapping.
					sql.append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL)");
				}
			} else {
				// regardless the domain index
				
				if (mappingType.equalsIgnoreCase("dual")) {
					sql = new StringBuilder();
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index");
					sql.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NOT NULL))");
				} else if (mappingType.equalsIgnoreCase("ipv4-only")) {
					sql = new StringBuilder();
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index");
					sql.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL))");
				} else if (mappingType.equalsIgnoreCase("ipv6-only")) {
					sql = new StringBuilder();
					sql.append("SELECT COUNT (DISTINCT S.name_index) FROM " + "lorsaza.subs" + " S, ");
					sql.append(ipTableName + " C, ");
					sql.append(tunneledIpTableName + " A,");
					sql.append("lorsaza.mappings_community" + " B, ");
					sql.append("lorsaza.mappings_ipv6" + " D ");
					sql.append("WHERE ");
					sql.append(" A.name_index(+)=S.name_index AND ");
					sql.append("B.name_index(+)=S.name_index AND ");
					sql.append("C.name_index(+) = S.name_index AND ");
					sql.append("D.name_index(+)=S.name_index");
					sql.append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL)");
				}
			}
			stmt = con.getConnection().prepareStatement(sql.toString());
			rs = SmDbConnection.executeQuery(stmt);
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("getNumOfSubscribers: more than a single result");
				}
			} else {
				logcat.warn("getNumOfSubscribers: could not query number of subscribers");
			}
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, stmt, con);
		}
	}

	
	// return the number of tunneled mappings that are not full range
	protected int internalGetNumOfNonFullRangeTunneledMappings(SmDbConnection con, String domain) throws DomainNotFoundException, SQLException {
		// The caller supplies the connection and owns commit and close. Only the result set is
		// closed here, and a null domain means all domains.
		ResultSet rs = null;
		try {
			if (domain != null) {
				short domainIndex = getDomainIndex(domain);
				if (supportIPRanges) {
					rs = con.getNumOfNonFullRangeTunneledIpRangeInDomain(domainIndex);
				} else {
					rs = con.getNumOfNonFullRangeTunneledIpAddressInDomain(domainIndex);
				}
			} else {
				if (supportIPRanges) {
					rs = con.getNumOfNonFullRangeTunneledIpRange();
				} else {
					rs = con.getNumOfNonFullRangeTunneledIpAddress();
				}
			}
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("internalGetNumOfNonFullRangeTunneledMappings(domain): more than a single result");
				}
			} else {
				logcat.warn("internalGetNumOfNonFullRangeTunneledMappings(domain): could not query number of tunneled mappings");
			}
			return count;
		} finally {
			// The connection is left open for the caller.
			safeClose(rs, null, null);
		}
	}

	public int getNumOfNonFullRangeTunneledMappings(String domain) throws DomainNotFoundException {
		SmDbConnection con = null;
		try {
			con = conPool.get();
			int count = internalGetNumOfNonFullRangeTunneledMappings(con, domain);
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(null, null, con);
		}
	}

	public int getNumberOfMplsVpns(String domain) throws DomainNotFoundException {
		SmDbConnection con = null;
		try {
			con = conPool.get();
			int count = internalGetNumOfMplsVpns(con, domain);
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(null, null, con);
		}
	}

	/**
	 * Same contract as the other internal counters: the caller's connection, with a null domain
	 * meaning all domains.
	 */
	protected int internalGetNumOfMplsVpns(SmDbConnection con, String domain) throws DomainNotFoundException, SQLException {
		ResultSet rs = null;
		try {
			if (domain!= null) {
				short domainIndex = getDomainIndex(domain);
				rs = con.getNumberOfMplsVpnsInDomain(domainIndex);
			} else {
				rs = con.getNumberOfMplsVpns();
			}
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("internalGetNumOfMplsVpns(domain): more than a single result");
				}
			} else {
				logcat.warn("internalGetNumOfMplsVpns(domain): could not query number of vpns");
			}
			return count;
		} finally {
			safeClose(rs, null, null);
		}
	}
	
	public int getNumOfVpns(String domain) throws DomainNotFoundException {
		SmDbConnection con = null;
		try {
			con = conPool.get();
			int count = internalGetNumOfVpns(con, domain);
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(null, null, con);
		}
	}

	protected int internalGetNumOfVpns(SmDbConnection con, String domain) throws DomainNotFoundException, SQLException {
		ResultSet rs = null;
		try {
			if (domain != null) {
				short domainIndex = getDomainIndex(domain);
				rs = con.getNumberOfVpnsInDomain(domainIndex);
			} else {
				rs = con.getNumberOfVpns();
			}
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("getNumOfVpns(domain): more than a single result");
				}
			} else {
				logcat.warn("getNumOfVpns(domain): could not query number of vpns");
			}
			return count;
		} finally {
			safeClose(rs, null, null);
		}
	}	

	public int getNumOfCommunitiesMappings()  {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			int count = -1;
			con = conPool.get();
			rs = con.getNumberOfCommuities();
			
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("getNumberOfCommuities(): more than a single result");
				}
			} else {
				logcat.warn("getNumberOfCommuities(): could not query number of communities in db ");
			}
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, null, con);
		}
	}


	public int getNumOfTunneledMappings(){
		SmDbConnection con = null;
		ResultSet rs = null;
		
		try {
			int count = -1;
			if (supportIPRanges) {
				con = conPool.get();
				rs = con.getNumberOfTunneledIpRanges();
				if (rs.next()) {
					count = rs.getInt(1);
					if (rs.next()) {
						logcat.warn("getNumberOfTunneledIpRanges(): more than a single result");
					}
				} else {
					logcat.warn("getNumberOfTunneledIpRanges(): could not query number of tunneled ip addresses in db");
				}
			} else {
				con = conPool.get();
				rs = con.getNumberOfTunneledIpAddresses();
				if (rs.next()) {
					count = rs.getInt(1);
					if (rs.next()) {
						logcat.warn("getNumberOfTunneledIpAddresses(): more than a single result");
					}
				} else {
					logcat.warn("getNumberOfTunneledIpAddresses(): could not query number of tunneled ip addresses in db ");
				}
			}
			// con is set in both branches above, so commit always has a connection here.
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, null, con);
		}
	}
	
	/**
	 * Returns 0, not -1, when the count query gives no row, so an empty answer adds nothing to a
	 * sum.
	 */
	private int countEntries(Statement stmt, String tableName) throws SQLException {
		ResultSet rs = null;
		int count = 0;
		try {
			// A new query on the same Statement closes its previous result. This one is closed in
			// finally anyway.
			rs = stmt.executeQuery("SELECT COUNT(*) from " + tableName);
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("countEntries(): more than a single result on table " + tableName);
				}
			} else {
				logcat.warn("countEntries: could not query number of ranges on table " + tableName);
			}
		} finally {
			safeClose(rs, null, null);
		}
		return count;
	}

	/**
	 * Sums all five tables whatever supportIPRanges is set to. Any SQLException discards the
	 * partial sum and returns -1.
	 */
	public int getNumOfNetworkIDs() {
		int count = 0;
		SmDbConnection con = null;
		Statement stmt = null;
		
		try {
			con = conPool.get();
			stmt = con.createStatement();
			count += countEntries(stmt, "lorsaza.mappings_ip_ranges");
			count += countEntries(stmt, "lorsaza.mappings_ip");
			count += countEntries(stmt, "lorsaza.mappings_tunneled_ip");
			count += countEntries(stmt, "lorsaza.mappings_tunneled_ip_ranges");
			count += countEntries(stmt, "lorsaza.mappings_community");

			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null, stmt, con);
		}
	}

	public String getSubscriberNameByTunneledIpRange(long ip, int significantbits, String vpn) throws VpnDoesNotExistException {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String name = null;
			IpRange range = IpRange.createFromSignificantBits(ip, (byte)significantbits);
			con = conPool.get();
			stmt = con.createStatement();
			
			// Only one VPN is resolved, so vpnIds[0] is its index.
			int[] vpnIds = getVpnIndices(con, null, new String[] {vpn});
			boolean found = false;
			if (supportIPRanges) {
				rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_TUNNELED_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip = " + range.getMinIpAddr() + " AND " +
				"A.high_ip = " + range.getMaxIpAddr() + " AND A.name_index=B.name_index " + " AND A.vpn_index=" + vpnIds[0]);
				// An exact range match is tried first, so a subscriber that owns exactly this
				// range is returned before any subscriber with a wider range covering it.
				found = rs.next();

				// no exact match: look for a range that contains the requested one
				if (!found) {
					// Close the first result before the same Statement runs the containment query.
					rs.close();
					rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_TUNNELED_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip <= " + range.getMinIpAddr() + " AND " +
					"A.high_ip >= " + range.getMaxIpAddr() + " AND A.name_index=B.name_index " +" AND A.vpn_index=" + vpnIds[0]);
					found = rs.next();
				}
			} else { //there are no tunneled ip ranges, just ip addresses
				// Without range tables, the range must reduce to a single address before the exact
				// lookup below.
				DBUtilities.checkTunneledIPRangeToBeAnIPAddress(range);
				rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_TUNNELED_IP A, LORSAZA.SUBS B WHERE A.ip = " + range.getIpAddr() + " AND A.name_index=B.name_index " + " AND A.vpn_index=" + vpnIds[0]);
				found = rs.next();
			}
			// rs is positioned on the first row of whichever query ran last.
			if (found) {
				name = rs.getString(1);
				// Extra matches are only logged, and the first name is returned.
				if (rs.next()) {
					logcat.warn("getSubscriberNameByIpRange: more than a single result for IP@VPN " + ip + '@' + vpn);
				}
			}
			con.commit();
			return name;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmt, con);
		}
	}

	
	/**
	 * The community is matched only within the given VPN.
	 */
	public String getSubscriberNameByCommunity(long community, String vpn) throws VpnDoesNotExistException {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String name = null;
			con = conPool.get();
			stmt = con.createStatement();
			
			int[] vpnIds = getVpnIndices(con, null, new String[] {vpn});
			rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_COMMUNITY A, LORSAZA.SUBS B WHERE A.community = " + community + " AND A.name_index=B.name_index " + " AND A.vpn_index=" + vpnIds[0]);
			if (rs.next()) {
				name = rs.getString(1);
				if (rs.next()) {
					logcat.warn("getSubscriberNameByCommunity: more than a single result for COMMUNITY@VPN " + community + '@' + vpn);
				}
			}
			con.commit();
			return name;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmt, con);
		}
	}

	/**
	 * Same lookup order as the tunneled variant, without a VPN: exact range first, then a
	 * containing range.
	 */
	public String getSubscriberNameByIpRange(long ip, int significantbits) {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String name = null;
			IpRange range = IpRange.createFromSignificantBits(ip, (byte)significantbits);
			
			con = conPool.get();
			stmt = con.createStatement();

			boolean found = false;
			if (supportIPRanges) {
				rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip = " + range.getMinIpAddr() + " AND " +
							"A.high_ip = " + range.getMaxIpAddr() + " AND A.name_index=B.name_index");
				found = rs.next();
				// no exact match: look for a range that contains the requested one
				if (!found) {
					rs.close();
					rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IP_RANGES A, LORSAZA.SUBS B WHERE A.low_ip <= " + range.getMinIpAddr() + " AND " +
						"A.high_ip >= " + range.getMaxIpAddr() + " AND A.name_index=B.name_index");
					found = rs.next();
				
				}
			} else {
				// Without range tables, the range must reduce to a single address.
				DBUtilities.checkIPRangeToBeAnIPAddress(range);
				rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IP A, LORSAZA.SUBS B WHERE A.ip = " + range.getIpAddr() + " AND A.name_index=B.name_index");
				found = rs.next();
			}
			if (found) {
				name = rs.getString(1);
				if (rs.next()) {
					logcat.warn("getSubscriberNameByIpRange: more than a single result for IP " + ip);
				}
			}
			con.commit();
			return name;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmt, con);
		}
	}
	
	private HashMap deviceNamesMap = new HashMap();
	
	/**
	 * The map is keyed both ways, name to Short index and Short index to name, so each device
	 * takes two entries. The entity wraps this same map instance.
	 */
	private HashMapEntity deviceNamesCacheEntity = new HashMapEntity("deviceNamesMap", deviceNamesMap, (short) 0, (short) 2000);

	public String getSubscriberNameByIpRange(long ip, short ipv6Prefix) {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String name = null;
			IpRange range = new IpRange(ip, ipv6Prefix);
			con = conPool.get();
			stmt = con.createStatement();
			boolean found = false;
			// Only the first matching subscriber is returned. Any further rows are logged as a
			// warning and otherwise ignored.
			rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.MAPPINGS_IPV6 A, LORSAZA.SUBS B WHERE A.IPV6_PART1 = " + range.getIpAddr() + " AND A.PREFIX = " + range.getIPV6Prefix() + " AND A.name_index=B.name_index"); 
			found = rs.next();
			if (found) {
				// get name.
				name = rs.getString(1);		// get name of first (hopefully - only) subscriber found in return set
				if (rs.next()) {
					logcat.warn("getSubscriberNameByIpRange: more than a single result for IP " + ip);
				}
			}
			// Commit ends the read transaction before the connection goes back to the pool. A
			// SQLException returns null, the same as "not found".
			con.commit();
			return name;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, stmt, con);
		}
	}
	
	
	public String getVpnNameByTunnelID(int tunnelID) {
		SmDbConnection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String name = null;
			con = conPool.get();
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT B.name FROM LORSAZA.VPN_MAPPINGS_VLAN A, LORSAZA.VPNS B WHERE A.tunnelid = " + tunnelID + " AND A.name_index=B.name_index" );
			if (rs.next()) {
				name = rs.getString(1);
				if (rs.next()) {
					logcat.warn("getVpnNameByTunnelID: more than a single result for tunnelID " + tunnelID);
				}
			}
			con.commit();
			return name;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, stmt, con);
		}
	}
	
	
	public String getVpnNameByBgpLabel(BgpLabel bgpLabel) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getNameAndDomainByBgpLabel(bgpLabel);
			String name = null;
			// The name is in column 2 of the label lookup's result. Only the first row is read.
			if (rs.next()) {
				name = rs.getString(2);
			}
			con.commit();
			return name;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(rs, null, con);
		}
	}
	
	
	/**
	 * Renames the dynamic device's row to the static device's name, keeping its index. If no
	 * dynamic device exists, the static device is inserted instead. Returns false when the SCE is
	 * unknown or the static name already exists.
	 */
	public boolean createStaticInsteadOfDynamicDevice(VLinkData.DeviceIndices deviceIndices, String dynamicDeviceName, VLinkData changedVlinks) {
		SmDbConnection con = null;
		ResultSet rs = null;
		boolean usedLock = false;
		try {
			con = timelyOpConPool.get();
			String sceName = deviceIndices.getSceName();
			short sceIndex = getSceVlinkIndex(sceName, false);
			// The SCE check runs before any write, so an unknown SCE leaves the repository
			// untouched.
			if (sceIndex == -1) {
				logcat.error("createStaticInsteadOfDynamicDevice: could not find SCE " + sceName + ", operation aborted");
				return false;
			}
			int dynamicDeviceIndex = getDeviceIndex(con, dynamicDeviceName, false);
			if (dynamicDeviceIndex == -1) {
				logcat.error("createStaticInsteadOfDynamicDevice: Failed to find index for dynamic device " + dynamicDeviceName);
				// On this path usedLock stays false, so the name cache is not updated and the
				// method still returns true.
				handleDynamicDeviceNotFound(con, deviceIndices);
			}
			else {
				String deviceName = deviceIndices.getName();
					int deviceIndex = getDeviceIndex(con, deviceName, false);
				if (deviceIndex != -1) {
					logcat.error("createStaticInsteadOfDynamicDevice: Not expecting to find device " + deviceName + " in repository, operation aborted."); 
					return false;
				}
				// The lock is taken only after both lookups succeed. usedLock makes sure the
				// finally block unlocks only what was locked.
				deviceNamesCacheEntity.lockIndexCreation();
				usedLock = true;
				if (deviceIndices.isLogAll()) {
					StringBuffer strBuf = new StringBuffer();
					strBuf.append("Device ");
					strBuf.append(deviceName);
					strBuf.append(" replacing device ");
					strBuf.append(dynamicDeviceName);
					strBuf.append(", Device IP ");
					strBuf.append(deviceIndices.getDeviceIP());
					strBuf.append(" up factor=");
					strBuf.append(deviceIndices.getUpBwFactor());	
					strBuf.append(" down factor=");
					strBuf.append(deviceIndices.getDownBwFactor());
					// UserLog gets the text without aliases. Aliases are appended only for the
					// log4j message.
					UserLog.info(VLinkMngrMBean.getCategory(), strBuf.toString(), false);
					strBuf.append(" aliases=");
					strBuf.append(deviceIndices.getGiaddr());
					logcat.info(strBuf.toString());
				}
				con.modifyDeviceEnhanced(dynamicDeviceIndex, deviceIndices.getGiaddr(), deviceIndices.getUpBwFactor(),
						deviceIndices.getDownBwFactor(), deviceIndices.getType(), IPUtilities.parseDottedIpToLong(deviceIndices.getDeviceIP()));		
				con.modifyDeviceName(dynamicDeviceIndex, deviceName);
				con.modifyVlinkName(dynamicDeviceIndex, dynamicDeviceName, deviceName);
				// Commit comes before collecting vlinks, so the renamed device's vlinks are read
				// in their committed state.
				con.commit();
				getAllVlinksRelateToDevice(con, rs, dynamicDeviceIndex, (short) 1, changedVlinks);
			}
			if (usedLock) {
				// The old name is dropped first and both directions are rewritten under the same
				// index, narrowed to short.
				deviceNamesMap.remove(dynamicDeviceName);
				String deviceName = deviceIndices.getName();
				deviceNamesMap.put(deviceName, new Short((short)dynamicDeviceIndex));
				deviceNamesMap.put(new Short((short)dynamicDeviceIndex), deviceName);
			}
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return false;
		}
		finally {
			if (usedLock) {
				deviceNamesCacheEntity.unlockIndexCreation();
			}
			safeClose(rs, null, con);
		}
		return true;
	}
	
	/**
	 * Gets the SCE index, fills free vlink indices from the given minimum to maxIndex, and then
	 * records maxIndex as that SCE's limit.
	 */
	private short createSceVlinkIndex(SmDbConnection con, String sceName, int minValidVlinkIndexInSce, int maxIndex, boolean isLogAll) throws SQLException {
		short sceIndex = getSceVlinkIndex(con, sceName, true);
		addVlinksIndecesToVlinkFreeIndecesTable(con, sceIndex, minValidVlinkIndexInSce, maxIndex);
		con.updateMaxValidVlink(maxIndex, sceIndex);				
		if (isLogAll) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(sceName);
			strBuf.append(": DB Max valid vlink index is set to ");
			strBuf.append(maxIndex);
			UserLog.info(VLinkMngrMBean.getCategory(), strBuf.toString());
		}
		return sceIndex;
	}
	
	public boolean moveGiaddrValueFromDevice(String giaddr, String otherDeviceName, String deviceName, VLinkData.DeviceIndices device, VLinkData changedVlinks) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			// Detailed logging follows this class's log4j debug level.
			boolean isLogAll = logcat.isDebugEnabled(); 
			con = timelyOpConPool.get();
			StringBuffer strBuf = null;
			int otherDynamicDeviceIndex = getDeviceIndex(con, otherDeviceName, false);
			// A missing source device only warns. The giaddr is still added to the target device.
			if (otherDynamicDeviceIndex == -1) {
				logcat.warn("moveGiaddrValueFromDevice: Failed to find index for device " + otherDeviceName);
			}
			else {
				if (isLogAll) {
					strBuf = new StringBuffer();
					strBuf.append("moveGiaddrValueFromDevice remove ip ");
					strBuf.append(giaddr);
					strBuf.append(" from device ");
					strBuf.append(otherDeviceName);
					logcat.info(strBuf.toString());
				}
				con.removeGiaddrValue(otherDynamicDeviceIndex, giaddr);
			}
			int currentDeviceIndex = getDeviceIndex(con, deviceName, false);
			int toDeviceIndex = getDeviceIndex(con, device.getName(), true);
			if (currentDeviceIndex == -1) {
				if (device != null) {
					short sceIndex = getSceVlinkIndex(con, device.getSceName(),false);
					if (sceIndex == -1) {
						// An SCE not yet in the repository is created with valid vlink indices 1
						// to 1023.
						sceIndex = createSceVlinkIndex(con, device.getSceName(), 1, 1023, device.isLogAll());
					}
					con.insertDevice(device.getGiaddr(), sceIndex, toDeviceIndex, device.getUpBwFactor(), device.getDownBwFactor(),
							device.getType(), IPUtilities.parseDottedIpToLong(device.getDeviceIP()), device.getSysName());
					if (isLogAll) {
						strBuf = new StringBuffer();
						strBuf.append("moveGiaddrValueFromDevice: Create new device ");
						strBuf.append(device.getName());
						strBuf.append(" with giaddr value ");
						strBuf.append(giaddr);
						logcat.info(strBuf.toString());
					}
				}
				else {
					logcat.error("moveGiaddrValueFromDevice: DeviceIndices is null and Failed to find index for device " + otherDeviceName);	
				}
			}
			else {
				if (isLogAll) {
					strBuf = new StringBuffer();
					strBuf.append("moveGiaddrValueFromDevice: Add ip ");
					strBuf.append(giaddr);
					strBuf.append(" to device ");
					strBuf.append(deviceName);
					logcat.info(strBuf.toString());
				}
				con.addGiaddrValue(currentDeviceIndex, giaddr);
			}
			// All giaddr changes are committed together before the target device's vlinks are
			// collected.
			con.commit();
			getAllVlinksRelateToDevice(con, rs, toDeviceIndex, (short) 1, changedVlinks);
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return false;
		}
		finally {
			safeClose(rs, null, con);
		}
		return true;
	}
	
	private void handleDynamicDeviceNotFound(SmDbConnection con, VLinkData.DeviceIndices staticDevice) throws NumberFormatException, SQLException {
		String deviceName = staticDevice.getName();
		String deviceSysName = staticDevice.getSysName();
		int deviceIndex = getDeviceIndex(con, deviceName, true);
		String sceName = staticDevice.getSceName();
		short sceIndex = getSceVlinkIndex(sceName, false);
		boolean isLogAll = staticDevice.isLogAll();
		if (isLogAll) {
			String vlmLogger = VLinkMngrMBean.getCategory();
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("Add new Static device to VLM ");
			strBuf.append(deviceName);
			strBuf.append(", deviceSysName ");
			strBuf.append(deviceSysName);
			strBuf.append(", Device IP ");
			strBuf.append(staticDevice.getDeviceIP());
			strBuf.append(" up factor=");
			strBuf.append(staticDevice.getUpBwFactor());	
			strBuf.append(" down factor=");
			strBuf.append(staticDevice.getDownBwFactor());
			UserLog.info(vlmLogger, strBuf.toString(), false);
			strBuf.append(" aliases=");
			strBuf.append(staticDevice.getGiaddr());
			logcat.info(strBuf.toString());	
		}
		con.insertDevice(staticDevice.getGiaddr(), sceIndex, deviceIndex, staticDevice.getUpBwFactor(), staticDevice.getDownBwFactor(),
				staticDevice.getType(), IPUtilities.parseDottedIpToLong(staticDevice.getDeviceIP()), deviceSysName);
		
	}

	/**
	 * Create/update vlinks and their channels. This includes creating the SE vlink index if it does not already
	 * exist, creating/updating the device, and deleting, creating and updating vlinks and channels.
	 * 
	 * @param deviceIndices
	 *            contain the device attributes and its channel
	 * @param vlinkData
	 *            comprise the data to modify
	 * @param minValidVlinkIndexInSce
	 *            minimal valid vlink index in the SE
	 * @param maxValidVlinkIndexInSce
	 *            maximal valid vlink index in the SE
	 * @return <code>1</code> if the device was created, <code>0</code> if it already existed, <code>-1</code> on
	 *         SQL failure
	 * @throws ReducedNumberOfVlinksInSceException
	 *             in case when given max value is less than value in DB
	 */
	public int updateDeviceAndVlinks(VLinkData.DeviceIndices deviceIndices, VLinkData vlinkData,
			int minValidVlinkIndexInSce, int maxValidVlinkIndexInSce)
				throws ReducedNumberOfVlinksInSceException {
		SmDbConnection con = null;
		ResultSet rs = null;
		int result = 0;
		try {
			String vlmLogger = VLinkMngrMBean.getCategory();
			boolean isLogAll = deviceIndices.isLogAll();
			StringBuffer strBuf = null;
			boolean isDebugEnable = (logcat.isDebugEnabled());
			con = timelyOpConPool.get();
			String sceName = deviceIndices.getSceName();
			short sceIndex = getSceVlinkIndex(sceName, false);
			int maxIndex = maxValidVlinkIndexInSce;
			// A new SCE with a negative max falls back to ids up to 1023.
			if(sceIndex == -1) {// SCE NOT FOUND
				if(maxValidVlinkIndexInSce < 0) {
					maxIndex = 1023;
				}
				sceIndex = createSceVlinkIndex(con, sceName, minValidVlinkIndexInSce, maxIndex, isLogAll);
			}
			else if(maxValidVlinkIndexInSce > 0) {
				/**
				 * In case SCE already exist then check if max given VlinkId id equal to max vlinkId in DB for this SCE,
				 * and update the VlinkId mask according to result
				 */
				int maxVlinkIdInDb = getMaxValidChannelIndexInSce(con, sceIndex);
				// Only the new range (old max + 1 .. new max) is added to the free indices, before
				// the stored max is raised.
				if(maxValidVlinkIndexInSce > maxVlinkIdInDb) {
					strBuf = new StringBuffer();
					strBuf.append("System detected change in max valid vlink index in SCE '");
					strBuf.append(sceName);
					strBuf.append("', valid vlink index will be increased from ");
					strBuf.append(maxVlinkIdInDb);
					strBuf.append(" to ");
					strBuf.append(maxValidVlinkIndexInSce);
					UserLog.warn(VLinkMngrMBean.getCategory(), strBuf.toString());
					addVlinksIndecesToVlinkFreeIndecesTable(con, sceIndex, maxVlinkIdInDb + 1,
					        maxValidVlinkIndexInSce);
					con.updateMaxValidVlink(maxValidVlinkIndexInSce, sceIndex);
				}
				else if(maxValidVlinkIndexInSce < maxVlinkIdInDb) {
					String lineSeparator = System.getProperty("line.separator");
					strBuf = new StringBuffer();
					strBuf.append("System detected reduction in max valid vlink index in SCE ");
					strBuf.append(sceName);
					strBuf.append(lineSeparator);
					strBuf.append("valid vlink index was '");
					strBuf.append(maxVlinkIdInDb);
					strBuf.append("' and it was decreased to ");
					strBuf.append(maxValidVlinkIndexInSce);
					String message = strBuf.toString();
					UserLog.error(vlmLogger, strBuf.toString());
					throw new ReducedNumberOfVlinksInSceException(message);
				}
			}
			else {// getting max vlink index
				rs = con.getMaxValidVlinkIndexInSce(sceIndex);
				rs.next();
				maxIndex = rs.getInt(1);
			}
			// find device
			String deviceName = deviceIndices.getName();
			int deviceIndex = getDeviceIndex(con, deviceName, false);
			if(deviceIndex == -1) {
				deviceIndex = getDeviceIndex(con, deviceIndices.getName(), true);
				printAddDeviceToVlm(isLogAll, deviceName, deviceIndices.getDeviceIP(), deviceIndices.getUpBwFactor(),
						deviceIndices.getDownBwFactor(), deviceIndices.getGiaddr());
				con
						.insertDevice(deviceIndices.getGiaddr(), sceIndex, deviceIndex, deviceIndices.getUpBwFactor(),
						        deviceIndices.getDownBwFactor(), deviceIndices.getType(), IPUtilities
						                .parseDottedIpToLong(deviceIndices.getDeviceIP()), deviceIndices
						                .getSysName());
				// Set only when the device was not found, so the return value tells the caller
				// whether the device is new.
				result =1;
			}
			else {
				rs = con.getDevice(deviceIndex);
				if(!rs.next()) {
					logcat.error("Failed to find device "+deviceIndex);
				}
				else {
					short upFactor = rs.getShort(3);
					short downFactor = rs.getShort(4);
					long deviceIp = rs.getLong(6);
					short newUpBW = deviceIndices.getUpBwFactor();
					short newDownBW = deviceIndices.getDownBwFactor();
					long newDeviceIp = deviceIndices.getDeviceIPAsLong();
					// The device row is rewritten only if the alias, either bandwidth factor or
					// the IP differs.
					if(compareDeviceAliasModification(rs.getString(2), deviceIndices, vlinkData)
							|| upFactor != newUpBW || downFactor != newDownBW || deviceIp != newDeviceIp) {
						if (isLogAll) {
							logcat.info("giaddr value was modified, set new values on device " + deviceIndex + ", "
							        + deviceIndices.getGiaddr()+", upFactor="+upFactor+", down factor="+downFactor);
						}
						con.modifyDevice(deviceIndex, deviceIndices.getGiaddr(),
							        newUpBW, newDownBW, newDeviceIp);
					}
				}
				rs.close();
			}
			// The device change is committed on its own, before any vlink work starts.
			con.commit();
			VLinkData.DeviceVLinks[] vlinks = vlinkData.getAllVlinks();
			int vlinksSize = vlinks.length;
			// create vlink prefix
			final short sceOffset = 20;
			final int vlinkIdMask = 0xFFFF;
			final int sceMask = 0xFFF00000;
			int minVlinkVal = minValidVlinkIndexInSce & vlinkIdMask;
			int maxVlinkVal = maxIndex & vlinkIdMask;
			
			// Vlink key layout: bits 20 to 31 hold the SCE index, bit 16 is set for downstream,
			// and the low 16 bits are the vlink id. Only the low 12 bits of sceIndex survive the
			// mask. For example, sceIndex 3 gives 0x300000 upstream and 0x310000 downstream, so
			// ids 1..1023 map to 0x300001..0x3003FF and 0x310001..0x3103FF.
			int sceValWithOffset = (sceIndex << sceOffset) & sceMask;
			int upstreamVlinkIDPreffix = sceValWithOffset | 0x0000;
			int maxUpstreamVlinkValue = upstreamVlinkIDPreffix | maxVlinkVal;
			int minUpstreamVlinkValue = upstreamVlinkIDPreffix | minVlinkVal;
			int downstreamVlinkIDPreffix = sceValWithOffset | 0x10000;
			int minDownstreamVlinkValue = downstreamVlinkIDPreffix | minVlinkVal;
			int maxDownstreamVlinkValue = downstreamVlinkIDPreffix | maxVlinkVal;
			int channelIndex = 0, vlinkIndex = 0;
			DeviceChannel[] legacyChannel = null;
			DeviceChannel widebandChannel = null;
			HashMap<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();
			Iterator<String> wbKeysIterator = null;
			// One timestamp is shared by every index freed in this call.
			long timestamp = System.currentTimeMillis();
			Logger lclLogCat = logcat;
			int indexPrefix;
			
			// Commits every 2000 vlinks keep each transaction bounded. The commit after each loop
			// covers the remainder.
			final int lclNumOfVlinkOperationForCommit = 2000;
			// 1. delete channels
			for(int i = 0; i < vlinksSize; i++) {
				if(vlinks[i].isUpstreamDirection()) {
					indexPrefix = upstreamVlinkIDPreffix;
				}
				else {
					indexPrefix = downstreamVlinkIDPreffix;
				}
				// A deleted vlink drops all of its legacy and wideband channels, whatever their
				// own state, and then the vlink row itself.
				if(vlinks[i].isDeleted()) {
					legacyChannel = vlinks[i].getLegacyChannels();
					vlinkIndex = vlinks[i].getVlinkIndex();
					for(int legacyIdx = 0; legacyIdx < legacyChannel.length; legacyIdx++) {
						channelIndex = legacyChannel[legacyIdx].getChannelIndex();
						if(isLogAll) {
							strBuf = new StringBuffer();
							strBuf.append("Delete channel " + legacyChannel[legacyIdx].getName());
							strBuf.append(" index=" + legacyChannel[legacyIdx].getChannelIndex());
							UserLog.info(vlmLogger, strBuf.toString(), false);
							strBuf.append(", upstreamVlinkIDPreffix-" + upstreamVlinkIDPreffix);
							strBuf.append(", downstreamVlinkIDPreffix-" + downstreamVlinkIDPreffix);
							lclLogCat.info(strBuf.toString());
						}
						// channelIndex holds only the low 16 bits, so adding the direction prefix
						// rebuilds the full key. For example, 0x310000 + 5 = 0x310005.
						con.pushFreeVlinkIndex((indexPrefix + channelIndex), timestamp);
						con.deleteChannelStatement(vlinks[i].getDeviceIndex(), vlinkIndex, vlinks[i].getDirection(),
								channelIndex);
					}
					wbChannels = vlinks[i].getWideBandChannel();
					if(wbChannels != null) {
						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if(widebandChannel != null) {
								channelIndex = widebandChannel.getChannelIndex();
								if(isLogAll) {
									strBuf = new StringBuffer();
									strBuf.append("Delete channel " + widebandChannel.getName());
									strBuf.append(" index=" + widebandChannel.getChannelIndex());
									UserLog.info(vlmLogger, strBuf.toString(), false);
									strBuf.append(", upstreamVlinkIDPreffix-" + upstreamVlinkIDPreffix);
									strBuf.append(", downstreamVlinkIDPreffix-" + downstreamVlinkIDPreffix);
									lclLogCat.info(strBuf.toString());
									lclLogCat.info(strBuf.toString());
								}
								con.pushFreeVlinkIndex((indexPrefix + channelIndex), timestamp);
								con.deleteChannelStatement(vlinks[i].getDeviceIndex(), vlinkIndex,
										vlinks[i].getDirection(), channelIndex);
							}
						}
					}
					if(isLogAll) {
						strBuf = new StringBuffer();
						strBuf.append("delete vlink " + vlinks[i].getName());
						strBuf.append(" id " + vlinkIndex);
						strBuf.append(", direction-" + vlinks[i].getDirectionAsString());
						lclLogCat.info(strBuf.toString());
					}
					con.deleteVlinkStatement(vlinks[i].getDeviceIndex(), vlinkIndex, vlinks[i].getDirection());
				}
				else if(vlinks[i].isModified()) {
					legacyChannel = vlinks[i].getLegacyChannels();
					wbChannels = vlinks[i].getWideBandChannel();
					if(legacyChannel.length == 0) {
						throw new IllegalArgumentException(" Vlink without legacy channel " + vlinks[i]);
					}
					vlinkIndex = vlinks[i].getVlinkIndex();
					for(int primaryIdx = 0; primaryIdx < legacyChannel.length; primaryIdx++) {
						if(legacyChannel[primaryIdx].isDeleted()) {
							channelIndex = legacyChannel[primaryIdx].getChannelIndex();
							if(isLogAll) {
								strBuf = new StringBuffer();
								strBuf.append("Delete channel " + legacyChannel[primaryIdx].getName());
								strBuf.append(" index=" + channelIndex);
								UserLog.info(vlmLogger, strBuf.toString(), false);
								lclLogCat.info(strBuf.toString());
							}
							con.pushFreeVlinkIndex((indexPrefix + channelIndex), timestamp);
							con.deleteChannelStatement(vlinks[i].getDeviceIndex(), vlinkIndex, vlinks[i].getDirection(),
									channelIndex);
						}
					}
					if(wbChannels != null) {
						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if(widebandChannel != null && widebandChannel.isDeleted()) {
								channelIndex = widebandChannel.getChannelIndex();
								if(isLogAll) {
									strBuf = new StringBuffer();
									strBuf.append("Delete channel " + widebandChannel.getName());
									strBuf.append(" index=" + widebandChannel.getChannelIndex());
									UserLog.info(vlmLogger, strBuf.toString(), false);
									strBuf.append(", upstreamVlinkIDPreffix-" + upstreamVlinkIDPreffix);
									strBuf.append(", downstreamVlinkIDPreffix-" + downstreamVlinkIDPreffix);
									lclLogCat.info(strBuf.toString());
									lclLogCat.info(strBuf.toString());
								}
								con.pushFreeVlinkIndex((indexPrefix + channelIndex), timestamp);
								con.deleteChannelStatement(vlinks[i].getDeviceIndex(), vlinkIndex,
										vlinks[i].getDirection(), channelIndex);
							}
						}
					}
				}
				if((i + 1) % lclNumOfVlinkOperationForCommit == 0) {
					con.commit();
				}
			} // for vlinks
			con.commit();
			// 2. Add/modify channels
			for(int i = 0; i < vlinksSize; i++) {
				legacyChannel = vlinks[i].getLegacyChannels();
				// This check runs for every vlink, including deleted ones. Since step 1 has
				// already committed, its deletions stay in place if this throws.
				if(legacyChannel.length == 0) {
					throw new IllegalArgumentException(" Vlink without legacy channel " + vlinks[i]);
				}
				wbChannels = vlinks[i].getWideBandChannel();
				boolean isUpstream ;
				int minChannelValue ;
				int maxChannelValue;	
				if(vlinks[i].isUpstreamDirection()) {
					isUpstream=true;
					minChannelValue = minUpstreamVlinkValue;
					maxChannelValue = maxUpstreamVlinkValue;
				}
				else {
					isUpstream =false;
					minChannelValue = minDownstreamVlinkValue;
					maxChannelValue = maxDownstreamVlinkValue;
				}
				int legacyChannelId;
				int wmChannelId;
				if(vlinks[i].isAdded()) {
					// 2.1 - Add legacy channel (primary channel is added first)
					int parentIndex = -1;
					for(int primaryIdx = 0; primaryIdx < legacyChannel.length; primaryIdx++) {
						legacyChannelId =
							getNextFreeChannelIndex(con, minChannelValue, maxChannelValue, vlinkIdMask,
									legacyChannel[primaryIdx].getName(), isUpstream, sceName, vlmLogger, deviceName,
									sceIndex, isLogAll);
						// A failed allocation returns -1 and is logged as a user error. The
						// channel is then skipped, not inserted.
						if(legacyChannelId >= 0) {
							if(primaryIdx == 0) {// primary channel
								parentIndex = legacyChannelId;
								// set channel index and its parent index
								legacyChannel[primaryIdx].setChanelIndex(legacyChannelId, legacyChannelId);
								// set primary channel id to its vlink
								vlinks[i].setPrimaryChannelId(legacyChannelId);
								con.insertVlinkInDevice(vlinks[i], deviceIndex);
								con.insertChannelToVlink(vlinks[i], legacyChannel[primaryIdx], deviceIndex);
								if(isLogAll) {
									lclLogCat.info("-----" + vlinks[i]);
								}
							}
							else {
								// Secondary legacy channels point to the primary channel's index
								// as parent.
								legacyChannel[primaryIdx].setChanelIndex(legacyChannelId, parentIndex);
								con.insertChannelToVlink(vlinks[i], legacyChannel[primaryIdx], deviceIndex);
								if(isLogAll) {
									lclLogCat.info("   -----" + legacyChannel[primaryIdx]);
								}
							}
						}// legacyChannelId > -1
					}// for legacy channels
					// 2.2 insert wideBand channel
					if(wbChannels != null) {
						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if(widebandChannel != null) {
								wmChannelId =
										getNextFreeChannelIndex(con, minChannelValue, maxChannelValue, vlinkIdMask,
												widebandChannel.getName(), isUpstream, sceName, vlmLogger, deviceName,
												sceIndex, isLogAll);
								if(wmChannelId < 0) {
									continue;
								}
								// Wideband channels take the vlink index as their parent.
								widebandChannel.setChanelIndex(wmChannelId, vlinks[i].getVlinkIndex());
								if(isLogAll) {
									lclLogCat.info(" Inseting WB channel:" + widebandChannel);
								}
								con.insertChannelToVlink(vlinks[i], widebandChannel, deviceIndex);
							}
						}
					}
				}
				else if(vlinks[i].isModified()) {
					// 3.  modify vlink
					if(isDebugEnable) {
						strBuf = new StringBuffer();
						strBuf.append("modify vlink " + vlinks[i].getName());
						strBuf.append(", speed=" + vlinks[i].getIfSpeed());
						lclLogCat.info(strBuf.toString());
					}
					con.modifyVlinkStatement(vlinks[i]);
					for(int primaryIdx = 0; primaryIdx < legacyChannel.length; primaryIdx++) {
						if(legacyChannel[primaryIdx].isAdded()) { // Add
							legacyChannelId =
								getNextFreeChannelIndex(con, minChannelValue, maxChannelValue, vlinkIdMask,
										legacyChannel[primaryIdx].getName(), isUpstream, sceName, vlmLogger, deviceName,
										sceIndex, isLogAll);
							if(legacyChannelId >= 0) {
								if(isLogAll) {
									strBuf = new StringBuffer();
									strBuf.append("Add channel " + legacyChannel[primaryIdx].getName());
									strBuf.append(" index=" + legacyChannel[primaryIdx].getChannelIndex());
									UserLog.info(vlmLogger, strBuf.toString(), false);
									strBuf.append(", upstreamVlinkIDPreffix-" + upstreamVlinkIDPreffix);
									strBuf.append(", downstreamVlinkIDPreffix-" + downstreamVlinkIDPreffix);
									lclLogCat.info(strBuf.toString());
								}
								legacyChannel[primaryIdx].setChanelIndex(legacyChannelId, vlinks[i].getVlinkIndex());
								con.insertChannelToVlink(vlinks[i], legacyChannel[primaryIdx], deviceIndex);
							}
						} // get next free channel number
						else if(legacyChannel[primaryIdx].isModified()) { // modify
							con.modifyChannelStatement(vlinks[i], legacyChannel[primaryIdx]);
						}
						else if(legacyChannel[primaryIdx].isDeleted()) { // deleted
						}
					}
					if(wbChannels != null) {
						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext()) {
							widebandChannel = wbChannels.get(wbKeysIterator.next());
							if(widebandChannel != null && (widebandChannel.isAdded())) { // Add
								wmChannelId =
										getNextFreeChannelIndex(con, minChannelValue, maxChannelValue, vlinkIdMask,
												widebandChannel.getName(), isUpstream, sceName, vlmLogger, deviceName,
												sceIndex, isLogAll);
								if(wmChannelId < 0) {
									continue;
								}
								widebandChannel.setChanelIndex(wmChannelId, vlinks[i].getVlinkIndex());
								if(isLogAll) {
									lclLogCat.info(" Inseting WB channel:" + widebandChannel);
								}
								con.insertChannelToVlink(vlinks[i], widebandChannel, deviceIndex);
							}
							else if(widebandChannel != null && (widebandChannel.isModified())) { // modify
								if(isLogAll) {
									lclLogCat.info(" Modifying WB channel:" + widebandChannel);
								}
								con.modifyChannelStatement(vlinks[i], widebandChannel);
							}
							else if(widebandChannel != null && widebandChannel.isDeleted()) {
							}
						}
					}
				}
				else {
					// Deleted vlinks were fully handled in step 1. Any other state is unexpected
					// and is only logged.
					if(vlinks[i].isDeleted()) {
						continue;
					}
					lclLogCat.error("vlink failed to set its new state in DB " + vlinks[i].toString());
				}
				if((i + 1) % lclNumOfVlinkOperationForCommit == 0) {
					con.commit();
				}
			} // for vlinks
			con.commit();
		}
		catch(SQLException ex) {
			// Any SQL failure ends the call with -1. Batches already committed stay in place.
			reportSQLException(ex, true, true);
			return -1;
		}
		finally {
			safeClose(rs, null, con);
		}
		return result;
	}
	
	/**
	 * Picks the next free full key in [minChannelValue, maxChannelValue] for one direction,
	 * skipping the SCE's ignored ids. It returns the key masked with channelIdMask, or -1 when the
	 * range is exhausted.
	 */
	private int getNextFreeChannelIndex(SmDbConnection con, int minChannelValue, int maxChannelValue, int channelIdMask,
			String channelName, boolean isUpstream,  String sceName, String vlmLogger, String deviceName,
			short sceIndex, boolean isLogAll) throws SQLException {
		 SceObject sceObject = SceContainer.getInstance().getSceObject(sceName);
		ResultSet rs;
			final int vlinkMask = 0xFFFF;
			final int downStreamDirection = 0x10000;
			final int upStreamDirection = 0x0000;
			final int sceOffset = 20;
			final int sceMask = 0xFFF00000;
			int sceIndexPreffixValue = (sceIndex << sceOffset) & sceMask;
			StringBuilder sb = new StringBuilder();
			if (isUpstream) {
				// With no ignored ids, the query without an exclusion list is used.
				if (sceObject.getIgnoreUpVlinkIds().isEmpty())
					rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue);
				else {
					for (Integer i : sceObject.getIgnoreUpVlinkIds()) {
						// Builds the full upstream key in the same layout the caller uses. For
						// example, ignored id 7 in SCE 3 gives 0x300007 (3145735).
						sb.append((sceIndexPreffixValue | upStreamDirection | (i.intValue() & vlinkMask)));
						sb.append(",");
					}
					// The trailing comma is cut, leaving a comma-separated list of full keys to
					// skip.
					rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue,
							sb.substring(0, sb.length() - 1));
				}
			} else {
				if (sceObject.getIgnoreDownVlinkIds().isEmpty())
					rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue);
				else {
					for (Integer i : sceObject.getIgnoreDownVlinkIds()) {
						// Same key with the downstream bit set. For example, ignored id 7 in SCE 3
						// gives 0x310007 (3211271).
						sb.append((sceIndexPreffixValue | downStreamDirection | (i.intValue() & vlinkMask)));
						sb.append(",");
					}
					rs = con.getNextFreeChannelIndex(minChannelValue, maxChannelValue,
							sb.substring(0, sb.length() - 1));
				}
			}
		try {
			if(!rs.next()) {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append("Failed to allocate channel index for interface ");
				strBuf.append(channelName);
				strBuf.append(" due to lack of channel ");
				strBuf.append(isUpstream ? "upstream" : "downstream");
				strBuf.append(" resources in SE ");
				strBuf.append(sceName);
				UserLog.error(vlmLogger, strBuf.toString());
				return -1;
			}
			int channelId = rs.getInt(1);
			if(isLogAll) {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append("Create channel " + channelName);
				strBuf.append(" with id " + (channelId & channelIdMask));
				strBuf.append(", on device " + deviceName);
				UserLog.info(vlmLogger, strBuf.toString(), false);
				strBuf.append("; vlink key-" + channelId);
				logcat.info(strBuf.toString());
			}
			// Removes the chosen full key from the free indices so a later call in this method
			// cannot hand it out again.
			con.deleteFreeVlinkIndex(channelId);
			// Callers store only the vlink id part. The caller's prefix is added back when the
			// index is freed.
			channelId = (channelId & channelIdMask);
			return channelId;
		}
		finally {
			safeClose(rs, null, null);
		}
	}

	/* Compare the device aliases found in delivered vlink Data with Db */
	private boolean compareDeviceAliasModification(String currentAliases,
			DeviceIndices deviceIndices, VLinkData vlinkData) {
		// The stored alias string is split on ';' into a set. Repeated stored aliases collapse to
		// one entry, and an empty string gives an empty set, so every delivered giaddr then counts
		// as added.
		HashSet dbGiaddSet = new HashSet();
		boolean giaddrWasModified = false;
		StringTokenizer strToken = new StringTokenizer(currentAliases, ";");
		while (strToken.hasMoreTokens()) {
			dbGiaddSet.add(strToken.nextToken());
		}
		String[] giaddrList = deviceIndices.getGiaddrArray();
		for (int i = 0; i < giaddrList.length; i++) {
			// A delivered giaddr that is not in the set is an addition. Removing each match leaves
			// only stored aliases that were not delivered. A giaddr delivered twice is reported as
			// added on its second occurrence, because the first one already removed it. Example:
			// stored "a;b" and delivered [b, c] record c as added and a as removed, and return
			// true.
			if (!dbGiaddSet.remove(giaddrList[i])) {
				// With null vlinkData the method only reports whether anything differs.
				if (vlinkData != null)
					vlinkData.addAddGiaddrChange(giaddrList[i]);
				giaddrWasModified = true;
			}
		}
		// Whatever remains was stored but not delivered, so each entry is reported as removed.
		Iterator iter = dbGiaddSet.iterator();
		while (iter.hasNext()) {
			if (vlinkData != null)
				vlinkData.addRemovedGiaddrChange(iter.next().toString());
			giaddrWasModified = true;
		}
		return giaddrWasModified;
	}

	/**
	 * Return the number of devices in the DB
	 * 
	 * @return number of devices, or -1 if it could not be queried
	 */
	public int getNumberOfDevices() {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			// The first row's count is used and any extra rows are only logged. No row, or an SQL
			// error, gives -1.
			con = conPool.get();
			rs = con.getNumberOfDevices();
			int count = -1;
			if (rs.next()) {
				count = rs.getInt(1);
				if (rs.next()) {
					logcat.warn("getNumberOfDevices(): more than a single result");
				}
			} else {
				logcat.warn("getNumberOfDevices(): could not query number of devices in db ");
			}
			con.commit();
			return count;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return -1;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Returns device entries keyed by device name, read through the timely pool. A repeated name
	 * keeps the last row, and an SQL error gives null.
	 */
	public HashMap getAllDevices() {

		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = timelyOpConPool.get();
			rs = con.getAllDevices();
			HashMap deviceMap = new HashMap();
			DeviceIndices deviceIndices = null;
			while (rs.next()) {
				deviceIndices = new DeviceIndices(getSceVlinkNames(rs
						.getShort(3)), getDeviceNames(rs.getShort(1)), rs
						.getString(8), rs.getString(2), rs.getShort(4), rs
						.getShort(5),
						IPUtilities.ipLongToString(rs.getLong(7)),
						rs.getShort(6));
				deviceMap.put(deviceIndices.getName(), deviceIndices);
			}
			con.commit();
			return deviceMap;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Return an array of devices without aliases information for certain SCE
	 * (return all device if SCE equal null)
	 * 
	 * @return array of devices indices
	 */
	public DeviceIndices[] getAllDevicesRelateToSce(String sceName) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = timelyOpConPool.get();
			if (sceName != null)
				rs = con.getAllDevicesRelatedoSce(getSceVlinkIndex(con, sceName,
						false));
			else
				rs = con.getAllDevices();
			DeviceIndices deviceIndices = null;
			LinkedList deviceList = new LinkedList();

			// The per-SCE query has no SCE column, so each later column sits one position earlier
			// than in the all-devices query. The SCE name is taken from the argument instead.
			if (sceName != null) {
				while (rs.next()) {
					deviceIndices = new DeviceIndices(sceName,
							getDeviceNames((short) rs.getInt(1)),
							rs.getString(7), rs.getString(2), rs.getShort(3),
							rs.getShort(4), IPUtilities.ipLongToString(rs
									.getLong(6)), rs.getShort(5));
					deviceList.add(deviceIndices);
				}
			} else {
				while (rs.next()) {
					deviceIndices = new DeviceIndices(getSceVlinkNames(rs
							.getShort(3)), getDeviceNames((short) rs.getInt(1)),
							rs.getString(8), rs.getString(2), rs.getShort(4),
							rs.getShort(5), IPUtilities.ipLongToString(rs
									.getLong(7)), rs.getShort(6));
					deviceList.add(deviceIndices);
				}
			}
			con.commit();
			return (DeviceIndices[]) deviceList
					.toArray(new DeviceIndices[deviceList.size()]);
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Return a device information without aliases information
	 * 
	 * @param deviceName
	 *            the name of the Device
	 * @return device objects
	 */
	public DeviceIndices getDevice(String deviceName) {
		SmDbConnection con = null;
		ResultSet rs = null;
		short deviceIndex;
		try {
			con = timelyOpConPool.get();
			// The connection is already taken at this point; returning here still releases it
			// through the finally block.
			if (deviceName == null)
				return null;
			deviceIndex = getDeviceIndex(con, deviceName, false);
			rs = con.getDevice(deviceIndex);

			DeviceIndices deviceIndices = null;
			if (rs.next()) {
				deviceIndices = new DeviceIndices(getSceVlinkNames((short) rs
						.getInt(1)), deviceName, rs.getString(2),
						rs.getString(2), rs.getShort(3), rs.getShort(4),
						IPUtilities.ipLongToString(rs.getLong(6)), rs
								.getShort(5));
			}
			return deviceIndices;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Get device relation to vlink only
	 * 
	 * @param deviceName
	 * @param direction
	 * @return ArrayList of Integer[] pairs, [0]=vlinkid [1]=direction
	 */
	public ArrayList getDeviceVlinkList(String deviceName, int direction) {
		SmDbConnection con = null;
		ResultSet rs = null;
		short deviceIndex;
		try {
			con = timelyOpConPool.get();
			// This method never returns null: a null name, an unknown device and an SQL error all
			// give an empty list.
			if (deviceName == null) {
				return new ArrayList(0);
			}
			deviceIndex = getDeviceIndex(con, deviceName, false);
			if (deviceIndex == -1) {
				return new ArrayList(0);
			}
			rs = con.getDeviceVlinks(deviceIndex, direction);
			ArrayList vlinkList = new ArrayList();
			while (rs.next()) {
				vlinkList.add(new Integer[] {
						new Integer(rs.getInt(1)),
						new Integer(rs.getInt(2)) });
			}
			con.commit();
			return vlinkList;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return new ArrayList();
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Query number of vlinks for a given SCE from the first name in the list
	 * 
	 * @param sceName
	 * @param firstName
	 * @param numOfSubscribers
	 */
	public DeviceVLinks[] getVlinksRange(String sceName, String firstName,
			int numOfSubscribers) {
		return internalGetVlinksRange(sceName, firstName, numOfSubscribers,
				false);

	}

	/**
	 * Query number of vlinks from the name provided and not including it, to
	 * the end of list
	 * 
	 * @param sceName
	 * @param lastBulkEnd
	 * @param numOfSubscribers
	 */
	public DeviceVLinks[] getVlinksInRange(String sceName, String lastBulkEnd,
			int numOfSubscribers) {

		// Only a non-null lastBulkEnd excludes the named start; null asks for the first bulk.
		return internalGetVlinksRange(sceName, lastBulkEnd, numOfSubscribers,
				(lastBulkEnd != null));

	}

	// upper bound on the number of vlinks returned by a prefix search
	static int maxVLinksSearchSize = 1000;

	public DeviceVLinks[] getVlinksPrefix(String sceName, String lastBulkEnd,
			int maxNumOfVlinks, String prefix) {

		String vlinkPattern = null;
		// The prefix becomes a LIKE pattern for names starting with it, so "ab" gives "ab%". A
		// null prefix passes a null pattern.
		if (prefix != null) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(prefix);
			strBuf.append('%');
			vlinkPattern = strBuf.toString();
		}

		SmDbConnection con = null;
		ResultSet rs = null;

		try {
			// The page size is capped at maxVLinksSearchSize; a request for 5000 gives 1000.
			int max = Math.min(maxNumOfVlinks, maxVLinksSearchSize);
			con = conPool.get();

			short sceIndex = getSceVlinkIndex(con, sceName, false);
			// Check we have such an index
			if (sceIndex == -1) {
				// This unchecked exception is not caught here and reaches the caller, while the
				// finally block still releases the connection.
				throw new IllegalArgumentException(sceName
						+ " is unknown SCE name");
			}

			if (lastBulkEnd == null) {
				rs = con.getVlinksRangePrefixFirst(max, vlinkPattern, sceIndex);
			} else {
				rs = con.getVlinksRangePrefixNext(max, lastBulkEnd,
						vlinkPattern, sceIndex);
			}

			DeviceVLinks[] vlinks = collectVlinkNames(con, rs, false);
			con.commit();

			return vlinks;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Get a channel name from index, direction and giaddr, will return null if
	 * failed
	 * 
	 * @param channelIndex
	 * @param direction
	 * @param giaddr
	 * @return the channel name, or null
	 */
	public String getChannelName(int channelIndex, short direction, String giaddr) {
		String giaddrVal = null;
		if (giaddr != null) {
			StringBuffer tmpStrBuff = new StringBuffer();
			tmpStrBuff.append('%');
			tmpStrBuff.append(giaddr);
			tmpStrBuff.append('%');
			giaddrVal = tmpStrBuff.toString();

		}
		SmDbConnection con = null;
		ResultSet rs = null;
		String retVal = null;
		try {
			con = conPool.get();
			rs = con.getChannelName(channelIndex, direction, giaddrVal);
			// Only the first matching name is returned. Any further rows are logged as errors and
			// otherwise ignored.
			if (rs.next()) {
				retVal = rs.getString(1);
			}
			StringBuffer strBuf = null;
			Logger lclLogCat = logcat;
			while (rs.next()) {
				strBuf = new StringBuffer();
				strBuf.append(rs.getString(1));
				strBuf
						.append(": Getting more than single channel name when index="
								+ channelIndex);
				strBuf.append(", direction=" + direction);
				strBuf.append(", giaddrVal=" + giaddrVal);
				lclLogCat.error(strBuf.toString());
			}
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
		return retVal;
	}

	/**
	 * Get the array of vlink name indentified by name which is an associate to
	 * the vlink identified by the pair vlinkIndex, direction
	 * 
	 * @param vlinkIndex
	 *            the index of the vlink to be search from
	 * @param deviceName
	 *            the name of the device
	 * @param vlinkDirection
	 *            the direction of the vlink to be search from
	 * @param associateDirection
	 *            the direction of the assoicate vlink which should be searched
	 * @return array of vlink names
	 */
	public Object[] getAssociateVlinks(int vlinkIndex, String deviceName,
			short vlinkDirection, short associateDirection) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			short deviceIndex = getDeviceIndex(con, deviceName, false);
			if (deviceIndex == -1) {
				logcat
						.warn("getAssociateVlinks: could not find index for device "
								+ deviceName);
				return null;
			}

			rs = con.getAssociateVlinks(vlinkIndex, deviceIndex,
					vlinkDirection, associateDirection);
			ArrayList relatedVlinks = new ArrayList();
			while (rs.next()) {
				relatedVlinks.add(rs.getString(1));
			}
			return relatedVlinks.toArray();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Return vlink data for vlink name, each entry is an array holding the
	 * vlink index, device name, direction, if speed, vlink name and the
	 * related legacy and wideband channels
	 * 
	 * @param vlinkName
	 *            Vlink name which is unique for the given SCE
	 * @return an Array of Objects , each object representing data concern one
	 *         vlink
	 */
	public Object[] getVlinkData(String vlinkName) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getVlinkData(vlinkName);
			ArrayList retResult = handleGetVlinkDataResult(con, rs);
			return retResult.toArray();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	public Object[] getChannelVlinkData(String channelName) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getChannelVlinkData(channelName);
			ArrayList retResult = handleGetVlinkDataResult(con, rs);
			return retResult.toArray();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	public Object[] getVlinkData(int vlinkId, short direction, String sceName) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			short sceIndex = getSceVlinkIndex(con, sceName, false);
			if (sceIndex == -1) {
				// An unknown SCE gives a single 10-slot entry, the same size as rows from
				// handleGetVlinkDataResult. The message sits in slot 5, which real rows leave
				// null.
				String[] vlinkData = new String[10];
				vlinkData[5] = "SCE " + sceName + " does not exist in VLM";
				return new Object[] { vlinkData };
			}
			rs = con.getVlinkData(vlinkId, direction, sceIndex);
			return handleGetVlinkDataResult(con, rs).toArray();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	public Object[] getVlinkDataByIndexAndName(int vlinkId, short direction,
			String vlinkname) {
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			con = conPool.get();
			rs = con.getVlinkDataByIndexAndName(vlinkId, direction, vlinkname);
			return handleGetVlinkDataResult(con, rs).toArray();
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
	}

	/**
	 * Builds one 10-slot array per vlink row: 0 vlink id, 1 device name, 2 direction, 3 speed, 6
	 * vlink name, 7 legacy channels and 8 wideband channels. The other slots stay null. Each
	 * channel is a 5-slot array with slots 0 to 3 set (index, name, PIR, CIR) and slot 4 null.
	 */
	private ArrayList handleGetVlinkDataResult(SmDbConnection con, ResultSet rs)
			throws SQLException {
		Object[] vlinkData = null;
		Object[] channelData = null;
		short arraySizeLocation = 10;
		short vlinkIdLocation = 0; // vlinkIndex
		short deviceNameLocation = 1; // device name
		short directionLocation = 2; // direction
		short ifSpeedLocation = 3; // vlink speed

		short vlinkNameLocation = 6; // vlink name
		short legacyChannelLocation = 7;
		short wbChannelLocation = 8;

		short channelArraySize = 5;
		short channelDataIdLocation = 0; // channel index
		short channelNameLocation = 1; // channel name
		short channelPirLocation = 2; // channel pir
		short channelCirLocation = 3; // channel cir

		ArrayList result = new ArrayList();
		ResultSet channelRs = null;

		while (rs.next()) {
			short deviceIndex = rs.getShort(2);
			int vlinkId = rs.getInt(1);
			short direction = rs.getShort(3);
			vlinkData = new Object[arraySizeLocation];
			vlinkData[vlinkIdLocation] = new Integer(vlinkId);
			vlinkData[deviceNameLocation] = getDeviceNames(deviceIndex);
			vlinkData[directionLocation] = new Short(direction);
			vlinkData[ifSpeedLocation] = new Long(rs.getLong(4));
			vlinkData[vlinkNameLocation] = rs.getString(5);

			vlinkData[legacyChannelLocation] = null;
			vlinkData[wbChannelLocation] = null;
			// The entry is added before its channels are queried. An SQL error in that query
			// propagates, and the public callers then return null instead of a partial result.
			result.add(vlinkData);

			// get all channel related to the vlink
			try {
				channelRs = con
						.getChannelsRelatedToVlink(deviceIndex, vlinkId,
								direction);
				ArrayList legacyList = new ArrayList();
				ArrayList wbList = new ArrayList();
				short type;
				while (channelRs.next()) {
					type = channelRs.getShort(3);
					channelData = new Object[channelArraySize];
					channelData[channelDataIdLocation] = new Integer(channelRs
							.getInt(1));
					channelData[channelNameLocation] = channelRs.getString(2);
					channelData[channelPirLocation] = new Long(channelRs
							.getLong(4));
					channelData[channelCirLocation] = new Long(channelRs
							.getLong(5));

					// Any type that isLegacyChannel rejects is treated as wideband.
					if (DeviceChannelData.isLegacyChannel(type)) {
						legacyList.add(channelData);
					} else {
						wbList.add(channelData);
					}
				}
				// A vlink with no channels gets empty arrays here, not null.
				vlinkData[legacyChannelLocation] = legacyList.toArray();
				vlinkData[wbChannelLocation] = wbList.toArray();
			} finally {
				// Each vlink's channel result set is closed before the next vlink row is read.
				if (channelRs != null) {
					safeClose(channelRs, null, null);
				}
			}
		}

		return result;
	}

	public String[] getSubscribersRelatedToVlinks(int vlinkIndex,
			String directionAsString, long customProperty,
			String lastBulkIndex, int bulkNumOfVlinks, String prefix) {

		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			String vlinkPattern = null;
			if (prefix != null) {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append(prefix);
				strBuf.append('%');
				vlinkPattern = strBuf.toString();
			}
			short direction;
			short giaddrPropertyIndex;
			con = conPool.get();
			giaddrPropertyIndex = getPropertyIndex(con, "giaddr", false);
			// A missing giaddr property or an unknown direction gives an empty array, while an SQL
			// error gives null.
			if (giaddrPropertyIndex == -1) {
				return new String[0];
			}
			direction = getTunableIndex(con, directionAsString, false);
			if (direction == -1) {
				logcat.warn("could not find legal index for tunable "
						+ directionAsString);
				return new String[0];
			}
			// A null lastBulkIndex is passed as an empty start name.
			String name = lastBulkIndex == null ? "" : lastBulkIndex;
			rs = con.getSubsListRelatedToVlinks(bulkNumOfVlinks,
					giaddrPropertyIndex, customProperty, direction, vlinkIndex,
					name, vlinkPattern);
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	public String[] getSubsRelatedToDevice(long customProperty,
			String[] directionAsString) {
		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			short upDirection;
			short downDirection;
			short giaddrPropertyIndex;
			con = conPool.get();
			giaddrPropertyIndex = getPropertyIndex(con, "giaddr", false);
			if (giaddrPropertyIndex == -1) {
				logcat.warn("could not find legal property index for giaddr");
				return new String[0];
			}
			// directionAsString must hold at least two names, [0] for up and [1] for down.
			upDirection = getTunableIndex(con, directionAsString[0], false);
			downDirection = getTunableIndex(con, directionAsString[1], false);

			if (upDirection == -1 || downDirection == -1) {
				logcat.warn("could not find legal index for tunable "
						+ Arrays.toString(directionAsString));
				return new String[0];
			}
			rs = con.getSubsListRelatedToDevice(giaddrPropertyIndex,
					customProperty, upDirection, downDirection);
			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
		return (String[]) result.toArray(new String[result.size()]);
	}


	/**
	 * Query the subscribers related to a device alias, according to the query
	 * mode and the subscriber mode.
	 * 
	 * @param customProperty alias
	 * @param directionAsString the up and down tunable names
	 * @param queryMode the query mode
	 * @param subscriberMode the subscriber mode
	 * 
	 * @return subscriber names
	 */
	public String[] getSubscriberOnDevice(long customProperty,
			String[] directionAsString, String queryMode, String subscriberMode) {
		ArrayList result = new ArrayList();
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
			short upDirection;
			short downDirection;
			short giaddrPropertyIndex;
			con = conPool.get();
			giaddrPropertyIndex = getPropertyIndex(con, "giaddr", false);
			if (giaddrPropertyIndex == -1) {
				logcat.warn("could not find legal property index for giaddr");
				return new String[0];
			}

			upDirection = getTunableIndex(con, directionAsString[0], false);
			downDirection = getTunableIndex(con, directionAsString[1], false);

			if (upDirection == -1 || downDirection == -1) {
				logcat.warn("could not find legal index for tunable "
						+ Arrays.toString(directionAsString));
				return new String[0];
			}

			// equals is called on the constants, so a null queryMode matches no branch. A mode
			// that matches none of them leaves rs null and yields an empty array.
			if (VLinkConfiguration.SNMP_BG_QUERY_MODE[3].equals(queryMode)) {
				rs = con.getAllSubsRelatedToDevice(giaddrPropertyIndex,
						customProperty, upDirection, downDirection);
			} else if (VLinkConfiguration.SNMP_BG_QUERY_MODE[1]
					.equals(queryMode)) {
				rs = con.getPartialVlinkSubsRelatedToDevice(
						giaddrPropertyIndex, customProperty, upDirection,
						downDirection);
			} else if (VLinkConfiguration.SNMP_BG_QUERY_MODE[2]
					.equals(queryMode)) {
				// Subscriber modes [1] and [2] select the DOCSIS 2 and DOCSIS 3 queries. Null or
				// any other value falls back to the full-vlink query.
				if (subscriberMode != null
						&& subscriberMode.equals(VLinkConfiguration.SNMP_BG_SUBS_MODE[1])) {
					rs = con.getDocsis2SubsRelatedToDevice(giaddrPropertyIndex,
							customProperty, upDirection, downDirection);
				} else if (subscriberMode != null
						&& subscriberMode.equals(VLinkConfiguration.SNMP_BG_SUBS_MODE[2])) {
					rs = con.getDocsis3SubsRelatedToDevice(giaddrPropertyIndex,
							customProperty, upDirection, downDirection);
				} else {
					rs = con.getFullVlinkSubsRelatedToDevice(
							giaddrPropertyIndex, customProperty, upDirection,
							downDirection);
				}
			}

			if (rs != null) {
				while (rs.next()) {
					result.add(rs.getString(1));
				}
				logcat.debug("Subscriber list queried for " + queryMode
						+ " for aliases " + customProperty + " :"
						+ result.toString());
			} else {
				logcat.debug("No Subscriber found which queried for "
						+ queryMode + " for aliases " + customProperty);
			}

		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, null, con);
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/* insert a list of vlink and channel related to device */
	private void getAllVlinksRelateToDevice(SmDbConnection con, ResultSet _rs,
			int deviceIndex, short ifStatus, VLinkData vlinkData)
			throws SQLException {
		// get all channel data

		_rs = con.getAllChannelsRelateToDevice(deviceIndex);
		DeviceVLinks deviceVlink = null;
		int vlinkIndex;
		int vlinkIdMask = 0x0000FFFF;
		String vlinkName = null;
		DeviceChannel channel = null;
		while (_rs.next()) {
			// Only the low 16 bits of the stored index are kept; for example 0x00012345 becomes
			// 0x2345.
			vlinkIndex = _rs.getInt(1) & vlinkIdMask;
			vlinkName = _rs.getString(2);
			deviceVlink = vlinkData.getVlinkByName(vlinkName);

			// A vlink is created and inserted with this ifStatus only for the first row carrying
			// its name. Later rows with the same name only add their channel, so the vlink's own
			// fields come from the first row seen.
			if (deviceVlink == null) {
				deviceVlink = new DeviceVLinks(vlinkName, _rs.getShort(4), _rs
						.getLong(5), con.byteArrayToInt(_rs.getBytes(3)), _rs
						.getInt(6), deviceIndex, vlinkIndex);
				vlinkData.insertVlink(deviceVlink, ifStatus);
			}
			channel = new DeviceChannel(deviceIndex, _rs.getInt(7), vlinkIndex,
					_rs.getString(8), _rs.getShort(9),
					_rs.getString(12), _rs.getLong(10),
					_rs.getLong(11), ifStatus);
			deviceVlink.addChannel(channel);
		}
	}

	private int getMaxValidChannelIndexInSce(SmDbConnection con, int sceIndex)
			throws SQLException {
		ResultSet rs = null;
		int retVal = -1;
		try {
			rs = con.getMaxValidVlinkIndexInSce(sceIndex);
			rs.next();
			retVal = rs.getInt(1);
			rs.close();
		} finally {
			safeClose(rs, null, null);
		}
		return retVal;
	}

	private void printAddDeviceToVlm(boolean isLogAll, String deviceName,
			String deviceIp, short upBwFactor, short downBwFactor,
			String aliases) {
		if (isLogAll) {
			StringBuffer strBuf = new StringBuffer();

			strBuf.append("Add device to VLM ");
			strBuf.append(deviceName);
			strBuf.append(", Device IP ");
			strBuf.append(deviceIp);
			strBuf.append(" up factor=");
			strBuf.append(upBwFactor);
			strBuf.append(" down factor=");
			strBuf.append(downBwFactor);
			// The user log is written before the aliases are appended, so only the internal log
			// carries the alias list.
			UserLog.info(VLinkMngrMBean.getCategory(), strBuf.toString(), false);
			strBuf.append(" aliases=");
			strBuf.append(aliases);
			logcat.info(strBuf.toString());
		}
	}
    /**
     * Keyed both ways, by sce name and by Short sce index, so removals must drop both keys.
     */
    private HashMap sceVlinkNamesMap = new HashMap();
	static int maxSubscriberSearchSize = 1000;

    /**
     * get all the vlinks related to device.
     *
     * @param deviceName the device name
     * @param vlinkData  the input vlinks 2dimensional, the information is
     *                   filled inside the vlinkData object, related to its device
     * @return boolean.
     */
    public boolean getAllVlinksRelateToDevice(String deviceName, VLinkData vlinkData)
    {
        SmDbConnection con = null;
        ResultSet rs = null;
        ResultSet rsChannel = null;

        try
        {
            con = timelyOpConPool.get();

            int deviceIndex = getDeviceIndex(con, deviceName, false);

            // -1 means the device name is not known.
            if (deviceIndex == -1)
            {
                logcat.debug("getAllVlinksRelateToDevice: could not find device index for " + deviceName);
                return false;
            }

            // Get the device's data
            rs = con.getDevice(deviceIndex);

            // Column 2 holds the giaddrs separated by ';'. Column 3 holds the upstream factor and
            // column 4 the downstream factor. StringTokenizer skips empty tokens, so "a;;b" adds
            // two entries.
            if (rs.next())
            {
                String giaddr = rs.getString(2);

                if (giaddr != null)
                {
                    StringTokenizer strToken = new StringTokenizer(giaddr, ";");
                    while (strToken.hasMoreTokens())
                    {
                        vlinkData.addGiaddr(strToken.nextToken());
                    }
                }

                vlinkData.setUpBwFactor(rs.getShort(3));
                vlinkData.setDownBwFactor(rs.getShort(4));
                vlinkData.setDeviceIndex(deviceIndex);
            }

            rs.close();

            // Get the vlink indexes for the device's asip channels
            getAllVlinksRelateToDevice(con, rs, deviceIndex, (short) 0, vlinkData);

            con.commit();
        }
        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return false;
        }
        finally
        {
            safeClose(rs, null, con);
            safeClose(rsChannel, null, null);
        }

        return true;
    }

    /*
     * get Number of vlinks
     *
     * @param deviceName the device name
     * @return the number of vlinks related to the device, or -1 for failure
     */
    public int getNumOfVlinksRelateToDevice(String deviceName, short direction)
    {
        SmDbConnection con = null;
        ResultSet rs = null;

        try
        {
            con = conPool.get();
            int deviceIndex = getDeviceIndex(con, deviceName, false);

            if (deviceIndex == -1)
            {
                logcat.debug("getAllVlinksRelateToDevice: could not find device index for " + deviceName);
                return -1;
            }

            rs = con.getNumberOfVlinks(deviceIndex, direction);

            int count = -1;

            // Get the vlinks count
            if (rs.next())
            {
                count = rs.getInt(1);
                if (rs.next())
                {
                    logcat.warn("getNumOfVlinksRelateToDevice(): more than a single result");
                }
            }
            else
            {
                logcat.warn("getNumOfVlinksRelateToDevice(): could not query number of vlinks in related to "
                                    + deviceName);
            }


            con.commit();

            return count;
        }
        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return -1;
        }
        finally
        {
            safeClose(rs, null, con);
        }
    }

    /**
     * get all the free vlinks related to sc.
     *
     * @param sceName                 the sc name
     * @param vlinkData               the input vlinks 2dimensional, the information is
     *                                filled inside the vlinkData object, related to the sc
     * @param minVlinkValidIndex      the minVlinkValidIndex.
     * @param maxValidVlinkIndexInSce the maxValidVlinkIndexInSce.
     * @param isLogAll                unused.
     * @return boolean.
     */
    public boolean getAllFreeVlinksRelatedToSce(String sceName,
                                                VLinkData vlinkData,
                                                int minVlinkValidIndex,
                                                int maxValidVlinkIndexInSce,
                                                boolean isLogAll)
    {
        SmDbConnection con = null;
        ResultSet rs = null;

        try
        {
            con = timelyOpConPool.get();

            // -1 means the sce is unknown. The pooled connection is still released in finally.
            short sceIndex = getSceVlinkIndex(sceName, false);

            int maxIndex = maxValidVlinkIndexInSce;

            if (sceIndex == -1)
            {
                return false;
            }

            // Get the sce object, for its ignored vlink ids
            SceObject sceObject = SceContainer.getInstance().getSceObject(sceName);

            final short sceOffset = 20;
            final int vlinkIdMask = 0x0000FFFF;
            final int sceMask = 0xFFF00000;
            // Both bounds are cut to 16 bits, so a max of 70000 becomes 4464.
            int minVlinkVal = minVlinkValidIndex & vlinkIdMask;
            int maxVlinkVal = maxIndex & vlinkIdMask;
            // Only the low 12 bits of sceIndex survive the mask. For example, sceIndex 3 gives
            // 0x00300000, so with min 1 and max 100 the upstream range is 0x00300001..0x00300064
            // and the downstream range is 0x00310001..0x00310064.
            int sceValWithOffset = (sceIndex << sceOffset) & sceMask;
            int upstreamVlinkIDPreffix = sceValWithOffset | 0x00000000;
            int maxUpstreamVlinkValue = upstreamVlinkIDPreffix | maxVlinkVal;
            int minUpstreamVlinkValue = upstreamVlinkIDPreffix | minVlinkVal;
            int downstreamVlinkIDPreffix = sceValWithOffset | 0x00010000;
            int minDownstreamVlinkValue = downstreamVlinkIDPreffix | minVlinkVal;
            int maxDownstreamVlinkValue = downstreamVlinkIDPreffix | maxVlinkVal;

            final short directionUp = 0;
            final short directionDown = 1;

            // Every free id is inserted with status 4, unlike the 0 and 2 used when collecting a
            // device's vlinks.
            final short markAsDeleted = 4;

            DeviceChannel channel = null;
            VLinkData.DeviceVLinks deviceVlink = null;

            // Get all free channel indexes for sce that belong to upstream
            rs = con.getAllFreeChannelsRelatedToSce(minUpstreamVlinkValue,
                                               maxUpstreamVlinkValue);

            String namePrefix = "0_";

            // Save the free indexes, with markAsDeleted status, in the given vlinkData object
            while (rs.next())
            {
                int vlinkIndex = rs.getInt(1);

                // Internal vlink index
                vlinkIndex &= vlinkIdMask;

                // With no SceObject for this name, no ids are ignored.
                if (sceObject != null
                        && sceObject.getIgnoreUpVlinkIds().contains(vlinkIndex))
                {
                    continue;
                }

                // The prefix keeps the two directions apart: id 17 is "0_17" upstream and "1_17"
                // downstream.
                String name = namePrefix + vlinkIndex;

                deviceVlink = new VLinkData.DeviceVLinks(name, directionUp, vlinkIndex);
                channel = new DeviceChannel(name, vlinkIndex, vlinkIndex);

                deviceVlink.addLegacyChannel(channel);
                vlinkData.insertVlink(deviceVlink, markAsDeleted);
            }

            rs.close();

            // Get all free channel indexes for sce that belong to downstream
            rs = con.getAllFreeChannelsRelatedToSce(minDownstreamVlinkValue,
                                               maxDownstreamVlinkValue);

            namePrefix = "1_";

            // Save the free indexes, with markAsDeleted status, in the given vlinkData object
            while (rs.next())
            {
                int vlinkIndex = rs.getInt(1);

                // Internal vlink index
                vlinkIndex &= vlinkIdMask;

                if (sceObject != null
                        && sceObject.getIgnoreDownVlinkIds().contains(vlinkIndex))
                {
                    continue;
                }

                String name = namePrefix + vlinkIndex;

                deviceVlink = new VLinkData.DeviceVLinks(name, directionDown, vlinkIndex);
                channel = new DeviceChannel(name, vlinkIndex, vlinkIndex);

                deviceVlink.addLegacyChannel(channel);
                vlinkData.insertVlink(deviceVlink, markAsDeleted);
            }

            con.commit();
        }
        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return false;
        }
        finally
        {
            safeClose(rs, null, con);
        }

        return true;
    }

    /**
     * Remove a sce from VLM.
     * Removes all devices relaterd to sce, and then removes sce from VLM
     *
     * @param sceName the sc name
     * @return VLinkData[] Array of all the vlinks of devices, related to the
     *         sc about to be removed.
     */
    public VLinkData[] removeSceFromVLM(String sceName)
    {
        SmDbConnection con = timelyOpConPool.get();
        ResultSet rs = null;
        ResultSet rs1 = null;
        ArrayList vlinkDataArray = new ArrayList();

        try
        {
            HashSet deleteDevice = new HashSet();
            VLinkData vlinkData = null;

            final int sceOffset = 20;
            final int channelIdMask = 0x0000FFFF;
            final int sceMask = 0xFFF00000;

            // Collect the vlinks of all the sce's devices into vlinkData objects, then delete the devices
            short sceIndex = getSceVlinkIndex(con, sceName, false);

            rs = con.getAllDevicesRelatedoSce(sceIndex);

            String aliases = null;
            StringTokenizer strToken = null;

            final short lclDeleteStatus = 2;
            final String giaddToken = ";";

            while (rs.next())
            {
                vlinkData = new VLinkData();
                vlinkDataArray.add(vlinkData);

                int deviceIndex = rs.getInt(1);
                // Indexes are stored as Short to match the deviceNamesMap keys removed below.
                deleteDevice.add(new Short((short) deviceIndex));

                vlinkData.setDeviceName(getDeviceNames((short) deviceIndex));

                aliases = rs.getString(2);

                if (aliases != null)
                {
                    strToken = new StringTokenizer(aliases, giaddToken);
                    while (strToken.hasMoreTokens())
                    {
                        // Add to removedGiaddrs list
                        vlinkData.addRemovedGiaddrChange(strToken.nextToken());
                    }
                }

                getAllVlinksRelateToDevice(con, rs1, deviceIndex,
                                           lclDeleteStatus, vlinkData);

                if (rs1 != null)
                {
                    rs1.close();
                }

                // Delete device
                removeDeviceDataFromDB(con, deviceIndex);
            }

            // Delete the sce's free vlink index ranges, upstream and downstream
            int maxVlinkValidIndex = getMaxValidChannelIndexInSce(con, sceIndex);

            // Free ranges start at id 1. For example, sce 3 with max 100 deletes
            // 0x00300001..0x00300064 and then 0x00310001..0x00310064.
            int channelMinValue = (sceIndex << sceOffset) & sceMask;
            channelMinValue |= 0x00000001;
            int channelMaxValue = (sceIndex << sceOffset) & sceMask;
            channelMaxValue |= 0x00000000 | (maxVlinkValidIndex & channelIdMask);

            con.deleteAllFreeVlinkIndex(channelMinValue, channelMaxValue);

            channelMinValue = (sceIndex << sceOffset) & sceMask;
            channelMinValue |= 0x00010001;
            channelMaxValue = (sceIndex << sceOffset) & sceMask;
            channelMaxValue |= 0x00010000 | (maxVlinkValidIndex & channelIdMask);

            con.deleteAllFreeVlinkIndex(channelMinValue, channelMaxValue);

            // Delete device Sce Statement
            con.deleteDeviceSceStatement(sceIndex);

            // The caches below are only touched after this commit. On SQLException they keep their
            // entries.
            con.commit();

            // Remove the deleted devices from deviceNamesMap
            Iterator iter = deleteDevice.iterator();
            final HashMap lclDeviceNamesMap = deviceNamesMap;
            Short value = null;
            String name = null;

            while (iter.hasNext())
            {
                value = (Short) iter.next();
                // Removing the index key returns the name, which is then removed as a key too.
                name = (String) lclDeviceNamesMap.remove(value);
                lclDeviceNamesMap.remove(name);
            }

            short shortSceIndex = (short) sceIndex;
            // The name is fetched before the Short key is removed.
            sceVlinkNamesMap.remove(getSceVlinkNames(shortSceIndex));
            sceVlinkNamesMap.remove(new Short(shortSceIndex));
        }
        catch (SQLException except)
        {
            reportSQLException(except);
        }
        finally
        {
            safeClose(rs, null, con);
            safeClose(rs1, null, null);
        }

        // After an SQLException this holds the devices handled before the failure.
        return (VLinkData[]) vlinkDataArray.toArray(new VLinkData[vlinkDataArray.size()]);
    }

    /**
     * Delete the giaddr properties of the given device from the DB.
     *
     * @param deviceIp the device ip.
     */
    public void clearGiaddrPropertiesFromDB(String deviceIp)
    {
        SmDbConnection con = null;

        try
        {
            con = timelyOpConPool.get();

            short giaddrPropIndex = getPropertyIndex(con, "giaddr", false);
            // -1 means the giaddr property was never created, so there is nothing to delete.
            if (giaddrPropIndex == -1)
            {
                logcat.info("clearGiaddrPropertiesFromDB: could not find property index index for giaddr, No subscribers were being created while VLM was running");
                return;
            }

            con.deleteAllPropertiesForDevice(IPUtilities.parseDottedIpToLong(deviceIp), giaddrPropIndex);

            con.commit();
        }
        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return;
        }
        catch (Throwable t)
        {
            logcat.error("Delete of the entries in the properties tables failed for deviceIp[" + deviceIp + "]", t);
            return;
        }
        finally
        {
            safeClose(null, null, con);
        }
    }

    /**
     * Remove device from VLM.
     *
     * @param deviceName the device
     * @return DeviceVLinks Vlinks of the device remove
     */
    public VLinkData removeDevice(String deviceName, boolean isLogAll)
    {
        SmDbConnection con = timelyOpConPool.get();
        ResultSet rs = null;
        VLinkData vlinkData = new VLinkData();

        try
        {
            final String vlmLogger = VLinkMngrMBean.getCategory();

            // Get the indexes of the device and the sce it's associated with
            short deviceIndex = getDeviceIndex(con, deviceName, false);

            rs = con.getDevicePartialData(deviceIndex);

            // Unknown device: an empty VLinkData is returned and nothing is changed.
            if (!rs.next())
            {
                logcat.info("Device not found in data repository: " + deviceName);
                return vlinkData;
            }

            String giadder = rs.getString(1);
            if (giadder != null)
            {
                StringTokenizer strToken = new StringTokenizer(giadder, ";");
                while (strToken.hasMoreTokens())
                {
                    // Add to removedGiaddrs list
                    vlinkData.addRemovedGiaddrChange(strToken.nextToken());
                }
            }

            int sceIndex = rs.getInt(2);

            rs.close();

            int deviceIndexInt = (int) deviceIndex;

            // Get all the device's asip vlinks, push all the device's vlink indexes in the given vlinkData object
            getAllVlinksRelateToDevice(con, rs, deviceIndexInt, (short) 2, vlinkData);

            rs.close();
            // One timestamp is shared by every index freed in this call.
            long timestamp = System.currentTimeMillis();

            // Mark all the device's vlink indexes as 'free'
            final int upStreamDirection = 0x00000000;
            final int downStreamDirection = 0x00010000;

            final int sceOffset = 20;
            final int vlinkIdMask = 0x0000FFFF;
            final int sceMask = 0xFFF00000;

            int sceIndexPreffixValue = ((sceIndex << sceOffset) & sceMask);
            int maskedDirection = 0;
            int i = 0, channelIdx = 0;
            int freeChannelIndex = -1;
            HashMap<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();
            Iterator<String> wbKeysIterator = null;

            VLinkData.DeviceVLinks[] vlinks = vlinkData.getAllVlinks();
            DeviceChannel[] channelList = null;
            StringBuffer strBuff = null;
            DeviceChannel channel = null;

            for (i = 0; i < vlinks.length; i++)
            {
                maskedDirection = vlinks[i].isUpstreamDirection() ? upStreamDirection : downStreamDirection;

                // Mark all Legacy channels as free
                channelList = vlinks[i].getLegacyChannels();
                for (channelIdx = 0; channelIdx < channelList.length; channelIdx++)
                {
                    // Rebuilds the packed id from the sce prefix, the direction and the channel
                    // id. For example, sce 2, downstream, channel 5 gives 0x00210005.
                    freeChannelIndex = (sceIndexPreffixValue | maskedDirection)
                            | (channelList[channelIdx].getChannelIndex() & vlinkIdMask);

                    con.pushFreeVlinkIndex(freeChannelIndex, timestamp);

                    if (isLogAll)
                    {
                        strBuff = new StringBuffer();
                        strBuff.append("Delete Legacy Channel " + channelList[channelIdx].getName());
                        strBuff.append(" with id " + channelList[channelIdx].getChannelIndex());
                        strBuff.append(", direction " + vlinks[i].getDirectionAsString());
                        strBuff.append(", on device " + deviceName);

                        UserLog.info(vlmLogger, strBuff.toString(), false);
                    }
                }

                // Mark all WideBand Channels as free
                wbChannels = vlinks[i].getWideBandChannel();
                if (wbChannels != null)
                {
                    wbKeysIterator = wbChannels.keySet().iterator();

                    while (wbKeysIterator.hasNext())
                    {
                        channel = wbChannels.get(wbKeysIterator.next());

                        // Null entries in the wideband map are skipped.
                        if (channel == null)
                        {
                            continue;
                        }

                        freeChannelIndex = (sceIndexPreffixValue | maskedDirection)
                                | (channel.getChannelIndex() & vlinkIdMask);

                        con.pushFreeVlinkIndex(freeChannelIndex, timestamp);

                        if (isLogAll)
                        {
                            strBuff = new StringBuffer();
                            strBuff.append("Delete WideBand Channel " + channel.getName());
                            strBuff.append(" with id " + channel.getChannelIndex());
                            strBuff.append(", direction " + vlinks[i].getDirectionAsString());
                            strBuff.append(", on device " + deviceName);

                            UserLog.info(vlmLogger, strBuff.toString(), false);
                        }
                    }
                }
            }

            // Delete device data
            removeDeviceDataFromDB(con, deviceIndex);

            con.commit();

            // Get Number of devices in sce
            rs = con.getNumberOfDevicesInSce(sceIndex);

            // With no count row, an empty VLinkData is returned instead of the collected vlinks,
            // and the name caches are left unchanged.
            if (!rs.next())
            {
                logcat.warn("failed to get Number of device in sce " + getSceVlinkNames((short) sceIndex));
                return new VLinkData();
            }

            int numOfDevicesInSce = rs.getInt(1);

            rs.close();

            // if no device is left in the sce
            if (numOfDevicesInSce == 0)
            {
                int maxVlinkValidIndex = getMaxValidChannelIndexInSce(con, sceIndex);

                if (isLogAll)
                {
                    UserLog.info(vlmLogger, "Delete device " + deviceName, false);
                }

                // Delete device Sce Statement
                con.deleteDeviceSceStatement(sceIndex);
                int vlinkMinValue = (sceIndex << sceOffset & sceMask) | upStreamDirection | 1;
                int vlinkMaxValue = (sceIndex << sceOffset & sceMask) | upStreamDirection | (maxVlinkValidIndex & vlinkIdMask);

                con.deleteAllFreeVlinkIndex(vlinkMinValue, vlinkMaxValue);

                vlinkMinValue = (sceIndex << sceOffset & sceMask) | downStreamDirection | 1;
                vlinkMaxValue = (sceIndex << sceOffset & sceMask) | downStreamDirection | (maxVlinkValidIndex & vlinkIdMask);

                con.deleteAllFreeVlinkIndex(vlinkMinValue, vlinkMaxValue);
            }

            con.commit();

            // Caches are updated only after the commit, so a failed commit leaves them matching
            // the database.
            deviceNamesMap.remove(deviceName);
            deviceNamesMap.remove(new Short(deviceIndex));

            if (numOfDevicesInSce == 0)
            {
                short shortSceIndex = (short) sceIndex;
                // The name is fetched before the Short key is removed.
                sceVlinkNamesMap.remove(getSceVlinkNames(shortSceIndex));
                sceVlinkNamesMap.remove(new Short(shortSceIndex));
            }
        }
        catch (SQLException except)
        {
            reportSQLException(except);
            return vlinkData;
        }
        finally
        {
            safeClose(rs, null, con);
        }

        return vlinkData;
    }

    /**
     * Groups subscriber names by giaddr. Grouping relies on rows with the same giaddr arriving
     * together, because a later run of the same giaddr replaces the earlier list. With no rows,
     * the map holds the initial giaddr key mapped to a null list.
     */
    public HashMap getSubscriberNames(String subs)
    {
        SmDbConnection con = timelyOpConPool.get();
        ResultSet rs = null;
        ArrayList list = null;
        HashMap resultMap = new HashMap();
        String giaddr = "";
        boolean check = true;

        try
        {
            rs = con.getSubscriberName(subs);

            while (rs.next())
            {
                // First row starts the first list
                if (check)
                {
                    list = new ArrayList();
                    list.add(rs.getString(1));
                    // The giaddr is stored as a long and compared as a string.
                    giaddr = IPUtilities.ipLongToString(rs.getLong(2));
                    check = false;
                }
                // Equals giaddr, append to list
                else if (giaddr.equals(IPUtilities.ipLongToString(rs.getLong(2))))
                {
                    list.add(rs.getString(1));
                }
                else
                {
                    // Put last giaddr and list in return map
                    resultMap.put(giaddr, list);

                    // Move to the next giaddr
                    giaddr = IPUtilities.ipLongToString(rs.getLong(2));

                    list = new ArrayList();
                    list.add(rs.getString(1));
                }
            }

            // Put last giaddr and list in return map
            resultMap.put(giaddr, list);
        }
        catch (SQLException except)
        {
            reportSQLException(except);
        }
        finally
        {
            safeClose(rs, null, con);
        }

        return resultMap;
    }

    /***************************
     * PRIVATE METHODS FOR MODULE USAGE ONLY
     **************************/
    private void removeDeviceDataFromDB(SmDbConnection con, int deviceIndex) throws SQLException
    {
        con.deleteDeviceChannelsStatement(deviceIndex);

        con.deleteDeviceVlinkStatement(deviceIndex);

        con.deleteDeviceStatement(deviceIndex);

        con.deleteDeviceIndexStatement(deviceIndex);
    }

    /**
     * Returns the sce's max valid channel index, or -1 for an unknown sce or an SQL failure.
     */
    public int getSceMaxPossibleVlinks(String sceName)
    {
        int sceIndex, vlinkIndex;
        SmDbConnection con = timelyOpConPool.get();

        try
        {
            sceIndex = getSceVlinkIndex(sceName, false);

            if (sceIndex == -1)
            {
                logcat.info("getSceMaxPossibleVlinks: sce " + sceName + " does not exist in VLM");
                return -1;
            }

            vlinkIndex = getMaxValidChannelIndexInSce(con, sceIndex);

            return vlinkIndex;
        }
        catch (SQLException except)
        {
            reportSQLException(except);
            return -1;
        }
        finally
        {
            safeClose(null, null, con);
        }
    }

    /**
     * Returns the same value as getSceMaxPossibleVlinks, the sce's max valid channel index, or -1.
     */
    public int getNumOfVlinkRelateToSce(String sceName)
    {
        int sceIndex, vlinkIndex;
        SmDbConnection con = timelyOpConPool.get();

        try
        {
            sceIndex = getSceVlinkIndex(sceName, false);

            if (sceIndex == -1)
            {
                logcat.error("getSceMaxPossibleVlinks: sce " + sceName + " does not exist in VLM");
                return -1;
            }

            vlinkIndex = getMaxValidChannelIndexInSce(con, sceIndex);

            return vlinkIndex;
        }
        catch (SQLException except)
        {
            reportSQLException(except);
            return -1;
        }
        finally
        {
            safeClose(null, null, con);
        }
    }

    /**
     * Sets the up or down vlink tunable to 0 for subscribers that match the removed channel
     * indexes, and returns those subscribers with their tunable names and 0 values.
     */
    public List removeVlinksFromSubs(VLinkData.DeviceVLinks[] removedVlinks, long customProperty)
    {
        SmDbConnection con = null;
        ResultSet rs = null;

        ArrayList modifiedSubscribers = new ArrayList();

        try
        {
            boolean isDebugEnable = logcat.isDebugEnabled();

            con = timelyOpConPool.get();

            short policyUpId = getTunableIndex(con, "upVlinkId", false);
            short policyDownId = getTunableIndex(con, "downVlinkId", false);
            short giaddrTunableIndex = getPropertyIndex(con, "giaddr", false);
            short policy = -1;

            StringBuffer strBuff = null;
            DataRepository.SubscriberData subsData = null;
            String domainName = null;
            String tunableName = null;

            Integer[] currentVlinkValues;
            int channelArrIndex = 0;
            boolean toStop;

            // Local copy, so the page size stays fixed for this whole call.
            final int lclMaxSubscriberSearchSize = maxSubscriberSearchSize;
            String iter = "", subsName = null;

            final HashMap modifiedSubscribersMap = new HashMap();
            int numOfRetreiveSubs = 0;
            final Logger lclLogCat = logcat;

            for (int i = 0; i < removedVlinks.length; i++)
            {
                toStop = false;
                numOfRetreiveSubs = 0;

                if (isDebugEnable)
                {
                    strBuff = new StringBuffer();
                    strBuff.append("Remove vlink " + Arrays.toString(removedVlinks[i].getRemovedChannelIndexes()));
                    strBuff.append(", " + (removedVlinks[i].isUpstreamDirection() ? policyUpId : policyDownId));
                    strBuff.append(", giaddrTunableIndex " + giaddrTunableIndex);
                    strBuff.append(", customProperty " + customProperty);

                    lclLogCat.info(strBuff.toString());
                }

                policy = removedVlinks[i].isUpstreamDirection() ? policyUpId : policyDownId;

                // A negative index means the tunable or property is not defined. That vlink is
                // skipped but the commit below still runs.
                if (policy >= 0 && giaddrTunableIndex >= 0)
                {
                    currentVlinkValues = removedVlinks[i].getRemovedChannelIndexes();
                    if (currentVlinkValues == null || currentVlinkValues.length < 1)
                    {
                        continue;
                    }

                    for (channelArrIndex = 0; channelArrIndex < currentVlinkValues.length; channelArrIndex++)
                    {
                        //reset the stop flag and the paging position for the current channel
                        toStop = false;
                        iter = "";

                        while (!toStop)
                        {
                            numOfRetreiveSubs = 0;
                            //prepare the merged data of new modified subscribers
                            tunableName = getTunableName(policy);

                            rs = con.getSubsDataRelatedToVlinks(lclMaxSubscriberSearchSize,
                                                           giaddrTunableIndex,
                                                           customProperty,
                                                           policy,
                                                           currentVlinkValues[channelArrIndex],
                                                           iter);
                            while (rs.next())
                            {
                                // The domain is taken from the first row ever read and reused for
                                // every subscriber in this call.
                                if (domainName == null)
                                {
                                    domainName = getDomainName(rs.getShort(1));
                                }

                                subsName = rs.getString(2);
                                numOfRetreiveSubs++;

                                // A subscriber hit by several vlinks or channels gets one more
                                // tunable name, with value 0, on each hit rather than a new entry.
                                subsData = (DataRepository.SubscriberData)modifiedSubscribersMap.get(subsName);

                                if (subsData == null)
                                {
                                    subsData = new DataRepository.SubscriberData();
                                    subsData.domain = domainName;
                                    subsData.name = subsName;
                                    subsData.tunableNames = new String[] {tunableName};
                                    subsData.tunableValues = new int[] {0};

                                    modifiedSubscribers.add(subsData);
                                    modifiedSubscribersMap.put(subsData.name, subsData);
                                }
                                else if (subsData.tunableNames == null)
                                {
                                    subsData.tunableNames = new String[] {tunableName};
                                    subsData.tunableValues = new int[] {0};
                                }
                                else
                                {
                                    subsData.tunableNames =
                                            ArrayUtilities.mergeArrays(subsData.tunableNames, new String[] {tunableName});
                                    subsData.tunableValues =
                                            ArrayUtilities.mergeArrays(subsData.tunableValues, new int[] {0});
                                }
                            }//while (rs.next())

                            rs.close();

                            // Paging goes on only while the count of rows read on this page
                            // equals the page size exactly. For example, with a page size of 1000,
                            // a count of 1000 asks for another page starting after the last name
                            // seen, and 999 stops.
                            if (numOfRetreiveSubs != lclMaxSubscriberSearchSize)
                            {
                                toStop = true;
                            }
                            else
                            {
                                // The last subscriber name read becomes the position passed to the
                                // next query.
                                iter = subsData.name;
                            }
                        }//while(!toStop)

                        // This runs only after all pages are read, so the reads see the rows
                        // before their tunable is set to 0.
                        con.modifySubscribersVlinkTunable(0,
                                                     giaddrTunableIndex,
                                                     customProperty,
                                                     policy,
                                                     currentVlinkValues[channelArrIndex]);

                    }//for(channelArrIndex=0;channelArrIndex<currentVlinkValues.length;channelArrIndex++)
                }

                // Commits once per removed vlink. An SQLException later leaves earlier vlinks
                // committed and returns the subscribers gathered so far.
                con.commit();
                safeCloseNoPoolReturn(null, null, con, -1);
            }//for (int i = 0; i < removedVlinks.length; i++)
        }
        catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return modifiedSubscribers;
        }
        finally
        {
            safeClose(rs, null, con);
        }

        return modifiedSubscribers;
    }

    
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


    /**
     * Deletes the IPv6 mappings of a subscriber specified by name.
     * If IP mappings are provided, deletes those mappings belonging to the specified subscriber.
     * If no IP mappings were provided, deletes all IPv6 mappings belonging to the specified subscriber.
     * Additionally, if getSEList is true, retrieves the list of SEs that are currently
     * holding the subscriber.
     */
    private SubscriberData deleteIPV6MappingsByName(String domain, String subscriberName,  SubscriberMappingsData mappings, boolean getSEList) throws DomainNotFoundException, SubscriberDoesNotExistException
    {
        // The lock is taken before the existence check, so the check and the delete see the same
        // subscriber state. The finally block releases the lock on every exit, including the
        // exceptions thrown by the checks.
        lock(subscriberName);
        SmDbConnection con = null;
        try
        {
            int nameIndex = -1;
            if (domain != null)
            {
                // if domain is given, check that the name exists under the domain.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            } else
            {
                // domain not given. check the name can be uniquely identified.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                // A negative domain index means the subscriber has no domain, so domain stays null
                // in the result.
                if (holder.domainIndex >= 0)
                {
                    // we have a domain index. get the domain name from index
                    // this will enable returning the correct domain name value.
                    domain = getDomainName(holder.domainIndex);
                }
            }

            SubscriberData sub = new SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;

            con = conPool.get();

            // When mappings is null or has no IP entries, all IPv6 mappings of the subscriber are
            // removed.
            if (mappings != null && mappings.hasIpMappings())
                internalDeleteMappingsByNameAndIPV6Mappings(con, sub, nameIndex, subscriberName, mappings);
            else
                internalDeleteAllIPV6MappingsAndFillDetails(con, sub, nameIndex);
            if (getSEList)
                internalGetSEList(con, sub, nameIndex);
            // The commit runs only after the deletes and the SE list read, so they take effect
            // together. On an SQLException the commit is never reached, and null is returned
            // instead of the subscriber data.
            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    /**
     * Deletes the mappings of a subscriber specified by name.
     * If IP, tunneled IP or community mappings are provided, deletes those mappings
     * belonging to the specified subscriber.
     * Otherwise deletes all IP, IPv6, tunneled IP and community mappings
     * belonging to the specified subscriber.
     * Additionally, if getSEList is true, retrieves the list of SEs that are currently
     * holding the subscriber.
     */
    private SubscriberData deleteMappingsByName(String domain, String subscriberName,
                                                SubscriberMappingsData mappings, boolean getSEList)
            throws DomainNotFoundException, SubscriberDoesNotExistException, VpnDoesNotExistException
    {
        lock(subscriberName);
        SmDbConnection con = null;
        try
        {
            int nameIndex = -1;
            if (domain != null)
            {
                // if domain is given, check that the name exists under the domain.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            } else
            {
                // domain not given. check the name can be uniquely identified.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                if (holder.domainIndex >= 0)
                {
                    // we have a domain index. get the domain name from index
                    // this will enable returning the correct domain name value.
                    domain = getDomainName(holder.domainIndex);
                }
            }

            SubscriberData sub = new SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;

            con = conPool.get();

            // mappings must not be null on this path; unlike the IPv6 variant, it is dereferenced
            // without a check. Passing mappings with no IP, tunneled IP or community entries
            // deletes every mapping type the subscriber has.
            if (mappings.hasIpMappings() || mappings.hasTunneledIpMappings() || mappings.hasCommunities())
            {
                // VPN names are turned into indices within the subscriber's resolved domain before
                // the delete uses them.
                mappings.vpnIds = getVpnIndices(con, domain, mappings.vpns);
                mappings.communityVpnIds = getVpnIndices(con, domain, mappings.communityVpns);

                internalDeleteMappingsByNameAndMappings(con, sub, nameIndex, subscriberName, mappings);
            } else
            {
                internalDeleteAllIpMappingsAndFillDetails(con, sub, nameIndex);
                internalDeleteAllIPV6MappingsAndFillDetails(con, sub, nameIndex);
                internalDeleteAllTunnedledIpMappingsAndFillDetails(con, sub, nameIndex);
                internalDeleteAllCommunitiesAndFillDetails(con, sub, nameIndex);
            }
            if (getSEList)
            {
                internalGetSEList(con, sub, nameIndex);
            }
            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    /**
     * Finds the subscriber that owns the given mappings, then deletes those mappings under that
     * subscriber's lock. Throws SubscriberMappingException when no IP, tunneled IP or community is
     * given.
     */
    private SubscriberData deleteMappingsByMappings(SubscriberMappingsData mappings, boolean getSEList)
            throws SubscriberMappingException, SubscriberDoesNotExistException, VpnDoesNotExistException
    {
        SmDbConnection con = null;
        ResultSet rs = null;
        String name = null;

        try
        {
            con = conPool.get();
            boolean found = false;
            if (mappings.ips != null && mappings.ips.length > 0)
            {
                // Only the first entry of each array is used to find the subscriber. If more than
                // one kind of mapping is given, each later lookup replaces rs, so communities win
                // over tunneled IPs, and tunneled IPs win over plain IPs. All the given mappings
                // are still passed on to the delete.
                found = true;
                // find name and domain for the ip specified
                IpRange range = IpRange.createFromSignificantBits(mappings.ips[0], (byte) mappings.significantBits[0]);
                if (supportIPRanges)
                {
                    rs = con.getNameAndDomainByIPRange(range.getMinIpAddr(), range.getMaxIpAddr());
                } else
                {
                    DBUtilities.checkIPRangeToBeAnIPAddress(range);
                    rs = con.getNameAndDomainByIPAddress(range.getIpAddr());
                }
            }
            if (mappings.tunneledIps != null && mappings.tunneledIps.length > 0)
            {
                found = true;

                // VPN names are resolved without a domain here, because the owning subscriber is
                // not known yet.
                mappings.vpnIds = getVpnIndices(con, null, mappings.vpns);

                IpRange range = IpRange.createFromSignificantBits(mappings.tunneledIps[0], (byte) mappings.tunneledSignificantBits[0]);
                // find name and domain for the ip / tunnel specified
                if (supportIPRanges)
                {
                    // A community value of -1L marks a tunneled IP that has no community.
                    if (mappings.communitiesOfTunneledIps[0] != -1L)
                        rs = con.getNameAndDomainByTunneledIPRangeOfCommunity(range.getMinIpAddr(), range.getMaxIpAddr(), mappings.vpnIds[0]);
                    else
                        rs = con.getNameAndDomainByTunneledIPRange(range.getMinIpAddr(), range.getMaxIpAddr(), mappings.vpnIds[0]);
                } else
                {
                    // Without range support, a tunneled IP tied to a community cannot be looked
                    // up, so it is reported as no matching subscriber.
                    if (mappings.communitiesOfTunneledIps[0] != -1L)
                    {
                        //not supported
                        throw new SubscriberDoesNotExistException("Could not find subscriber that matches the provided mappings");
                    } else
                    {
                        DBUtilities.checkTunneledIPRangeToBeAnIPAddress(range);
                        rs = con.getNameAndDomainByTunneledIPAddress(range.getIpAddr(), mappings.vpnIds[0]);
                    }
                }
            }
            if (mappings.communities != null && mappings.communities.length > 0)
            {
                found = true;

                mappings.communityVpnIds = getVpnIndices(con, null, mappings.communityVpns);

                // find name and domain for the community specified
                rs = con.getNameAndDomainByCommunity(mappings.communities[0], mappings.communityVpnIds[0]);
            }
            if (!found)
                throw new SubscriberMappingException("Either ips or tunnel IDs or communities must be specified");

            String domain = null;

            int nameIndex = -1;
            // rs is always assigned here, because found is set only in branches that also run a
            // lookup.
            if (!rs.next())
            {
                // no subscriber matches the mappings
                throw new SubscriberDoesNotExistException("Could not find subscriber that matches the provided mappings");
            } else
            {
                nameIndex = rs.getInt(1);
                name = rs.getString(2);
                short domainIndex = rs.getShort(3);
                sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
                if (domainIndex >= 0)
                    domain = getDomainName(domainIndex);
            }
            // A second matching row is only logged. The subscriber from the first row is the one
            // whose mappings are deleted.
            if (rs.next())
                logcat.warn("deleteMappingsByMappings:: 2 results in the set");
            SubscriberData sub = new SubscriberData();
            sub.name = name;
            sub.domain = domain;

            // lock the name so we won't have concurrent access
            lock(name);
            internalDeleteMappingsByNameAndMappings(con, sub, nameIndex, name, mappings);
            if (getSEList)
                internalGetSEList(con, sub, nameIndex);

            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(rs, null, con);
            if (name != null)
                locker.unlock(name);
        }
    }

    /**
     * IPv6 counterpart of deleteMappingsByMappings. Only the first address and prefix are used to
     * find the owner.
     */
    private SubscriberData deleteIPV6MappingsByMappings(SubscriberMappingsData mappings, boolean getSEList)
            throws SubscriberMappingException, SubscriberDoesNotExistException
    {
        SmDbConnection con = null;
        ResultSet rs = null;
        String name = null;

        try
        {
            con = conPool.get();
            boolean found = false;
            if (mappings.ips != null && mappings.ips.length > 0)
            {
                found = true;
                // find name and domain for the ip specified
                DBUtilities.checkIPRangeToBeAnIPV6Address(mappings.ips[0], (byte) mappings.prefix[0]);
                rs = con.getNameAndDomainByIPV6Address(mappings.ips[0], (byte) mappings.prefix[0]);
            }

            if (!found)
                throw new SubscriberMappingException("IPV6 Address must be specified");

            String domain = null;

            int nameIndex = -1;
            if (!rs.next())
            {
                // no subscriber matches the mappings
                throw new SubscriberDoesNotExistException("Could not find subscriber that matches the provided mappings");
            } else
            {
                nameIndex = rs.getInt(1);
                name = rs.getString(2);
                short domainIndex = rs.getShort(3);
                sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
                if (domainIndex >= 0)
                    domain = getDomainName(domainIndex);
            }
            if (rs.next())
                logcat.warn("deleteMappingsByMappings:: 2 results in the set");
            SubscriberData sub = new SubscriberData();
            sub.name = name;
            sub.domain = domain;

            // lock the name so we won't have concurrent access
            lock(name);
            internalDeleteIPV6MappingsByNameAndMappings(con, sub, nameIndex, name, mappings);
            if (getSEList)
                internalGetSEList(con, sub, nameIndex);

            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            reportSQLException(ex, true, true);
            return null;
        } finally
        {
            safeClose(rs, null, con);
            if (name != null)
                locker.unlock(name);
        }
    }


    /**
     * Both the name and the address list are required; there is no lookup by mappings for expiry
     * deletes. The SE list is never fetched on this path.
     */
    public SubscriberData deleteMappingsIfExpired(String domain, String subscriberName, long[] ips,
                                                  int[] numsOfSignificantBits, long leaseThreshold)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException
    {
        if (subscriberName != null && ips != null)
            return deleteMappingsIfExpiredByName(domain, subscriberName, ips,
                    numsOfSignificantBits, leaseThreshold, false);
        else
            throw new IllegalArgumentException("Mappings and name must be specified");
    }

    public SubscriberData deleteMappingsIfExpiredIPV6(String domain, String subscriberName, long[] ips,
                                                  short[] prefix, long leaseThreshold)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException
    {
        if (subscriberName != null && ips != null)
            return deleteMappingsIfExpiredByNameIPV6(domain, subscriberName, ips,
                    leaseThreshold, false, prefix);
        else
            throw new IllegalArgumentException("IP Mappings and name must be specified");
    }

    private SubscriberData deleteMappingsIfExpiredByName(String domain, String subscriberName, long[] ips,
                                                         int[] numsOfSignificantBits, long leaseThreshold, boolean getSEList)
            throws DomainNotFoundException, SubscriberDoesNotExistException
    {
        // lock the name so we won't have concurrent access

        lock(subscriberName);
        SmDbConnection con = null;
        try
        {
            int nameIndex = -1;
            if (domain != null)
            {
                // if domain is given, check that the name exists under the domain.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            } else
            {
                // domain not given. check the name can be uniquely identified.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                if (holder.domainIndex >= 0)
                {
                    // we have a domain index. get the domain name from index
                    // this will enable returning the correct domain name value.
                    domain = getDomainName(holder.domainIndex);
                }
            }

            SubscriberData sub = new SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;

            con = conPool.get();

            internalDeleteIPRangesIfExpiredByNameAndRanges(con, sub, nameIndex, ips, numsOfSignificantBits, leaseThreshold);
            if (getSEList)
                internalGetSEList(con, sub, nameIndex);
            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            // The failure is reported and null is returned. No commit has been issued for this
            // connection.
            reportSQLException(ex);
            return null;
        } finally
        {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    private SubscriberData deleteMappingsIfExpiredByNameIPV6(String domain, String subscriberName, long[] ips,
                                                         long leaseThreshold, boolean getSEList, short[] prefix)
            throws DomainNotFoundException, SubscriberDoesNotExistException
    {
        // lock the name so we won't have concurrent access

        lock(subscriberName);
        SmDbConnection con = null;
        try
        {
            int nameIndex = -1;
            if (domain != null)
            {
                // if domain is given, check that the name exists under the domain.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            } else
            {
                // domain not given. check the name can be uniquely identified.
                // this will throw exceptions if needed.
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                if (holder.domainIndex >= 0)
                {
                    // we have a domain index. get the domain name from index
                    // this will enable returning the correct domain name value.
                    domain = getDomainName(holder.domainIndex);
                }
            }

            SubscriberData sub = new SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;

            con = conPool.get();

            internalDeleteIPV6RangesIfExpiredByNameAndRanges(con, sub, nameIndex, ips, prefix, leaseThreshold);
            if (getSEList)
                internalGetSEList(con, sub, nameIndex);
            con.commit();
            return sub;
        } catch (SQLException ex)
        {
            reportSQLException(ex);
            return null;
        } finally
        {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    /**
     * Deletes only those given addresses whose lease is past leaseThreshold and that belong to
     * nameIndex. The addresses actually removed are recorded in sub.removedMappings.
     */
    private void internalDeleteIPRangesIfExpiredByNameAndRanges(SmDbConnection con, SubscriberData sub, int nameIndex,
                                                                long[] ips, int[] numsOfSignificantBits, long leaseThreshold)
            throws SQLException
    {
        if (ips != null && ips.length > 0)
        {
            // numsOfSignificantBits must have at least as many entries as ips. The two are read by
            // the same index.
            if (ips.length == 1)
            {
                // No need to perform batch execution
                IpRange range = IpRange.createFromSignificantBits(ips[0], (byte) numsOfSignificantBits[0]);
                int updateCount = 0;
                if (supportIPRanges)
                    updateCount = con.deleteIPRangeIfExpired(range.getIpAddr(), range.getMaxIpAddr(), nameIndex, leaseThreshold);
                else
                {
                    DBUtilities.checkIPRangeToBeAnIPAddress(range);
                    updateCount = con.deleteIPAddressIfExpired(range.getIpAddr(), nameIndex, leaseThreshold);
                }

                // -2: executed successfully, row count unknown
                if (updateCount == 1 || updateCount == -2)
                {
                    // The single-entry path stores the caller's own arrays, while the batch path
                    // builds new ones entry by entry.
                    sub.removedMappings.ips = ips;
                    sub.removedMappings.significantBits = numsOfSignificantBits;
                }
            } else
            {
                // Use batch execution
                IpRange[] ranges = new IpRange[ips.length];

                for (int i = 0; i < ips.length; i++)
                {
                    ranges[i] = IpRange.createFromSignificantBits(ips[i], (byte) numsOfSignificantBits[i]);
                    if (supportIPRanges)
                        con.addBatchDeleteIPRangeIfExpired(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), nameIndex, leaseThreshold);
                    else
                    {
                        DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
                        con.addBatchDeleteIPAddressIfExpired(ranges[i].getIpAddr(), nameIndex, leaseThreshold);
                    }
                }

                // The batch must be executed with the same flavour it was filled with, so the same
                // supportIPRanges flag picks both.
                int[] updateCounts = supportIPRanges ? con.executeDeleteIPRangeIfExpiredBatch() : con.executeDeleteIPAddressIfExpiredBatch();

                // For each successfully updated IP/significantBits add it to the result
                for (int i = 0; i < updateCounts.length; i++)
                {
                    // Only 1 and -2 count as removed. A count of 0, or Statement.EXECUTE_FAILED
                    // (-3), leaves that entry out. The address and its bit count are appended
                    // together so the two removed arrays stay parallel.
                    if (updateCounts[i] == 1 || updateCounts[i] == -2)
                    {
                        sub.removedMappings.ips =
                                ArrayUtilities.appendToArray(ips[i], sub.removedMappings.ips);

                        sub.removedMappings.significantBits =
                                ArrayUtilities.appendToArray(numsOfSignificantBits[i], sub.removedMappings.significantBits);
                    }
                }
            }
            // The timestamp is updated whenever addresses were given, even if none of them had
            // expired.
            con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
        }
    }

    /**
     * IPv6 counterpart of the expiry delete. prefix must have at least as many entries as ips.
     */
    private void internalDeleteIPV6RangesIfExpiredByNameAndRanges(SmDbConnection con, SubscriberData sub, int nameIndex,
                                                                long[] ips, short[] prefix, long leaseThreshold)
            throws SQLException
    {
        if (ips != null && ips.length > 0)
        {
            if (ips.length == 1)
            {
                // No need to perform batch execution
                IpRange range = new IpRange(ips[0], prefix[0]);
                int updateCount = 0;
                DBUtilities.checkIPRangeToBeAnIPV6Address(range.getIpAddr(), range.getIPV6Prefix());
                updateCount = con.deleteIPV6AddressIfExpired(range.getIpAddr(), nameIndex, leaseThreshold, range.getIPV6Prefix());
                // -2: executed successfully, row count unknown
                if (updateCount == 1 || updateCount == -2)
                {
                    sub.removedMappings.ips = ips;
                    sub.removedMappings.prefix = prefix;
                }
            } else
            {
                // Use batch execution
                IpRange[] ranges = new IpRange[ips.length];

                for (int i = 0; i < ips.length; i++)
                {
                    ranges[i] = new IpRange(ips[i], prefix[i]);
                    DBUtilities.checkIPRangeToBeAnIPV6Address(ranges[i].getIpAddr(), ranges[i].getIPV6Prefix());
                    con.addBatchDeleteIPV6AddressIfExpired(ranges[i].getIpAddr(), nameIndex, leaseThreshold, ranges[i].getIPV6Prefix());
                }

                int[] updateCounts =  con.executeDeleteIPV6AddressIfExpiredBatch();

                // For each successfully updated IP/Prefix add it to the result
                for (int i = 0; i < updateCounts.length; i++)
                {
                    // As in the IPv4 path, the address and its prefix are appended together so the
                    // removed arrays stay parallel.
                    if (updateCounts[i] == 1 || updateCounts[i] == -2)
                    {
                        sub.removedMappings.ips =
                                ArrayUtilities.appendToArray(ips[i], sub.removedMappings.ips);

                        sub.removedMappings.prefix =
                                ArrayUtilities.appendToArray(prefix[i], sub.removedMappings.prefix);
                    }
                }
            }
            // The timestamp is updated whenever addresses were given, even if none of them were
            // removed.
            con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
        }
    }

    public SubscriberData deleteMappings(String domain, String subscriberName, long[] ips, int[] numsOfSignificantBits)
            throws SubscriberDoesNotExistException, DomainNotFoundException, SubscriberMappingException, VpnDoesNotExistException
    {
        String[] vpns = null;
        long[] tunnIps = null;
        int[] tunnSigbits = null;

        // Tunneled IPs, VPNs and communities are all null here, so only plain IP mappings are
        // considered.
        return deleteMappings(domain, subscriberName, ips, numsOfSignificantBits, tunnIps, tunnSigbits, vpns, null, null);
    }

    public SubscriberData deleteMappings(String domain, String subscriberName, long[] ips,
                                         int[] numsOfSignificantBits, long[] tunnIps, int[] tunnNumsOfSignificantBits,
                                         String[] vpns, long[] communities, String[] commVpns)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException
    {
        return deleteMappings(domain, subscriberName,
                              new SubscriberMappingsData(
                                      ips, numsOfSignificantBits, null, tunnIps, tunnNumsOfSignificantBits,
                                      vpns, communities, commVpns));
    }

    public SubscriberData deleteMappings(String domain, String subscriberName, SubscriberMappingsData mappings)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException
    {
        // A name always takes precedence. The mappings then only narrow down what is deleted for
        // that name, and are not used to find the subscriber.
        if (subscriberName != null)
            return deleteMappingsByName(domain, subscriberName, mappings, false);
        else if (mappings.hasMappings())
            return deleteMappingsByMappings(mappings, false);
        else
            throw new IllegalArgumentException("Either mappings or name must be specified");
    }

    public SubscriberData deleteIPV6Mappings(String domain, String subscriberName, SubscriberMappingsData mappings)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException
    {
        // With a name, null mappings mean deleting all IPv6 mappings of that subscriber.
        if (subscriberName != null)
            return deleteIPV6MappingsByName(domain, subscriberName, mappings, false);
        else if (mappings.hasIpMappings())
            return deleteIPV6MappingsByMappings(mappings, false);
        else
            throw new IllegalArgumentException("Either mappings or name must be specified");
    }

    public SubscriberData deleteMappingsAndGetSEList(String domain, String subscriberName,
                                                     long[] ips, int[] numsOfSignificantBits)
            throws SubscriberDoesNotExistException, DomainNotFoundException, SubscriberMappingException, VpnDoesNotExistException

    {
        String[] vpns = null;
        long[] tunnIps = null;
        int[] tunnSigbits = null;
        return deleteMappingsAndGetSEList(domain, subscriberName, ips, numsOfSignificantBits, tunnIps, tunnSigbits, vpns, null, null);
    }

    public SubscriberData deleteMappingsAndGetSEList(String domain, String subscriberName,
                                                     long[] ips, int[] sigbits,
                                                     long[] tunnIps, int[] tunSigbits, String[] vpns,
                                                     long[] community, String[] commVpns)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException
    {
        return deleteMappingsAndGetSEList(domain, subscriberName,
                           new SubscriberMappingsData(ips, sigbits, null, tunnIps, tunSigbits, vpns, community, commVpns));
    }

    public SubscriberData deleteMappingsAndGetSEList(String domain, String name,
                                                     SubscriberMappingsData mappings)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException
    {
        if (name != null)
            return deleteMappingsByName(domain, name, mappings, useSELists);
        else if (mappings.isIP())
            return deleteMappingsByMappings(mappings, useSELists);
        else
            throw new IllegalArgumentException("Either mappings or name must be specified");
    }

    public SubscriberData deleteMappingsIfExpiredAndGetSEList(String domain, String name,
                                                              long[] ips, int[] numsOfSignificantBits, long leaseThreshold)
            throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException
    {
        // Like deleteMappingsIfExpired, except that the SE list is fetched whenever useSELists is
        // set.
        if (name != null && ips != null)
            return deleteMappingsIfExpiredByName(domain, name, ips, numsOfSignificantBits, leaseThreshold, useSELists);
        else
            throw new IllegalArgumentException("Mappings and name must be specified");
    }
    private int maxRangeSizeInSignificantBits = 32;
    static int maxSENameLength = 200;

    /**
     * A null name or null ips is rejected before any database work; domain and prefix are passed
     * through unchecked.
     */
    public DataRepository.SubscriberData deleteMappingsIfExpiredAndGetSEListIPV6(String domain, String name, long[] ips, short[] prefix, long leaseThreshold) throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException {
        if (null == name || null == ips) {
            throw new IllegalArgumentException("Mappings and name must be specified");
        }
        return deleteMappingsIfExpiredByNameIPV6(domain, name, ips, leaseThreshold, useSELists, prefix);
    }

        /**
         * IPv6 counterpart of setAndReturnCongestionsImpl; prefixes take the place of significant
         * bits.
         */
        private DataRepository.SubscriberData[] setAndReturnCongestionsImplIPV6(SmDbConnection con, NameAndDomainIndexHolder holder, String name, long[] ips, short[] prefixes, long[] leases, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SQLException {
        // All name-to-index lookups run before the first write.
        short[] tunableIndices = getTunableIndices(con, tunableNames, true);
        short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
        short[] seIndicies = getSEIndices(selist, true);
        if (tunableIndices != null && tunableIndices.length > 0) {
            insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
        }
        if (propertyIndices != null && propertyIndices.length > 0) {
            insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
        }
        updateSubscriberState(con, state, stateTimestamp, holder.nameIndex, true, name);
        insertSEs(con, seIndicies, holder.nameIndex, name);

        DataRepository.SubscriberData[] collidingIPV6Ranges = null;
        if (ips != null && ips.length > 0) {
            // Collisions are collected and deleted before the insert. Swapping these two calls
            // would run the collision lookup against the ranges just inserted.
            collidingIPV6Ranges = deleteCollidingIPv6AddressesAndGetCollisions(con, ips, prefixes);
            insertIPV6Ranges(con, ips, prefixes, leases, holder.nameIndex, name);
        }

        // No roaming subscriber is passed here, so the result holds only IP collisions.
        return mergeIPV6CollisionsAndDilluteBySELists(name, con, collidingIPV6Ranges, null);
    }

    /**
     * Writes tunables, properties, state, SEs and IP ranges for one subscriber, and returns the
     * other subscribers whose ranges were taken over.
     */
    private DataRepository.SubscriberData[] setAndReturnCongestionsImpl(SmDbConnection con, NameAndDomainIndexHolder holder, String name, long[] ips, int[] significantBits, long[] leases, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SQLException {
        short[] tunableIndices = getTunableIndices(con, tunableNames, true);
        short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
        short[] seIndicies = getSEIndices(selist, true);
        // Tunables and properties are written only when at least one name resolved; state and SEs
        // are always written, even for null input.
        if (tunableIndices != null && tunableIndices.length > 0) {
            insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
        }
        if (propertyIndices != null && propertyIndices.length > 0) {
            insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
        }
        updateSubscriberState(con, state, stateTimestamp, holder.nameIndex, true, name);
        insertSEs(con, seIndicies, holder.nameIndex, name);

        DataRepository.SubscriberData[] collidingIPRanges = null;
        if (ips != null && ips.length > 0) {
            collidingIPRanges = deleteCollidingIPMappingsAndGetCollisions(con, ips, significantBits);
            insertIPRanges(con, ips, significantBits, leases, holder.nameIndex, name);
        }

        return mergeCollisionsAndDilluteBySELists(name, con, collidingIPRanges, null);
    }

    /**
     * Sets a subscriber and returns the colliding subscribers, merged per name, with the caller's
     * own entry first. Returns null when nothing collided or when reportSQLException returns
     * normally.
     */
    public DataRepository.SubscriberData[] setAndReturnCongestions(String domain, String name, long[] ips, int[] significantBits, long[] leases, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SubscriberAlreadyExistsException {
        SmDbConnection con = null;
        lock(name);
        try {
            // Validation sits inside the try, so a rejected argument still reaches the finally and
            // releases the lock.
            DBUtilities.checkIpRanges(ips, significantBits, leases, maxRangeSizeInSignificantBits, null);
            DBUtilities.checkTunables(tunableNames, tunableValues, null, maxTunableNameLength);
            DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
            DBUtilities.checkSEList(selist, maxSENameLength);

            con = conPool.get();
            NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, name, domain, true, true);

            DataRepository.SubscriberData[] congestions = setAndReturnCongestionsImpl(con, holder, name, ips, significantBits, leases, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
            con.commit();
            return congestions;
        } catch (SQLException e) {
            reportSQLException(e);
        } finally {
            safeClose(null, null, con);
            locker.unlock(name);
        }
        return null;
    }
    /**
     * Merges the colliding ranges into one entry per subscriber name. Returns null, never an empty
     * array, when nothing is left.
     */
    private final DataRepository.SubscriberData[] mergeCollisionsAndDilluteBySELists(String name, SmDbConnection con, DataRepository.SubscriberData[] collidingIPRanges, DataRepository.SubscriberData roamingSub) throws SQLException {
        //several colliding ranges may belong to the same subscriber,
        //so the collisions are merged into one object per subscriber name
        if (collidingIPRanges == null && roamingSub == null) {
            return null;
        }
        DataRepository.SubscriberData _roamingSub = roamingSub;
        // A roaming subscriber counts only if it had a previous domain; handleUpdateDomainLogic
        // sets the domain to null when there was none.
        boolean domainFullRoamingSub = _roamingSub != null && _roamingSub.domain != null;
        HashMap subsMap = new HashMap();
        if (collidingIPRanges != null && collidingIPRanges.length > 0) {
            for (int i = 0; i < collidingIPRanges.length; i++) {
                DataRepository.SubscriberData sub = (DataRepository.SubscriberData) subsMap.get(collidingIPRanges[i].getName());
                if (sub == null) {
                    subsMap.put(collidingIPRanges[i].getName(), collidingIPRanges[i]);
                } else {
                    // Only the first range of each later collision is appended. Each colliding
                    // entry is expected to hold a single removed range.
                    sub.removedMappings.ips = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.ips[0], sub.removedMappings.ips);
                    sub.removedMappings.significantBits = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.significantBits[0], sub.removedMappings.significantBits);
                }
            }
        }
        if (domainFullRoamingSub) {
            try {
                int roamingNameIndex = checkExistsAndReturnIndex(_roamingSub.name);
                internalGetSEList(con, _roamingSub, roamingNameIndex);
                // The roaming subscriber's SEs move to removedSeList and are deleted from the
                // database. With no SEs it is dropped from the result.
                _roamingSub.removedSeList = _roamingSub.selist;
                _roamingSub.selist = null;
                if (_roamingSub.removedSeList == null || _roamingSub.removedSeList.length == 0) {
                    _roamingSub = null;
                } else {
                    con.deleteAllSEs(roamingNameIndex);
                }
            } catch (SubscriberDoesNotExistException sdne) {
                // On this path the roaming entry is logged and left out; the merge goes on without
                // it.
                logcat.error("Error retreiving subscriber name index for roaming subscriber " + roamingSub.name);
                _roamingSub = null;
            }
        }
        // An entry is also dropped when its subscriber no longer exists.
        if (useSELists) {
            //keep only the subscribers that have SEs
            Iterator iter = subsMap.values().iterator();
            while (iter.hasNext()) {
                DataRepository.SubscriberData sub = (DataRepository.SubscriberData) iter.next();
                try {
                    int nameIndex = checkExistsAndReturnIndex(sub.name);
                    internalGetSEList(con, sub, nameIndex);
                    if (sub.selist == null || sub.selist.length == 0) {
                        iter.remove();
                    }
                } catch (SubscriberDoesNotExistException sdne) {
                    logcat.error("error while getting se list", sdne);
                    iter.remove();
                }
            }
        }
        // The size is taken after filtering. For example, two kept collisions plus a roaming
        // subscriber that still has SEs gives an array of 3.
        int retSize = subsMap.size() + (domainFullRoamingSub && _roamingSub != null ? 1 : 0);
        if (retSize > 0) {
            DataRepository.SubscriberData[] subs = new DataRepository.SubscriberData[retSize];
            //put first the collisions for the current subscriber name...
            int index = 0;
            // Order of the result: the named subscriber first, the others in HashMap order, which
            // is unspecified, and the roaming subscriber last.
            if (subsMap.containsKey(name)) {
                subs[index] = (DataRepository.SubscriberData) subsMap.remove(name);
                index++;
            }
            //the rest...
            Iterator iter = subsMap.values().iterator();
            while (iter.hasNext()) {
                subs[index] = (DataRepository.SubscriberData) iter.next();
                index++;
            }
            if (domainFullRoamingSub && _roamingSub != null) {
                subs[index] = _roamingSub;
            }
            return subs;
        }
        return null;
    }

        /**
         * Same merge as mergeCollisionsAndDilluteBySELists, but the removed IPv6 ranges carry
         * prefix instead of significantBits.
         */
        private final DataRepository.SubscriberData[] mergeIPV6CollisionsAndDilluteBySELists(String name, SmDbConnection con, DataRepository.SubscriberData[] collidingIPRanges, DataRepository.SubscriberData roamingSub) throws SQLException {
        //several colliding ranges may belong to the same subscriber,
        //so the collisions are merged into one object per subscriber name
        if (collidingIPRanges == null && roamingSub == null) {
            return null;
        }
        DataRepository.SubscriberData _roamingSub = roamingSub;
        boolean domainFullRoamingSub = _roamingSub != null && _roamingSub.domain != null;
        HashMap subsMap = new HashMap();
        if (collidingIPRanges != null && collidingIPRanges.length > 0) {
            for (int i = 0; i < collidingIPRanges.length; i++) {
                DataRepository.SubscriberData sub = (DataRepository.SubscriberData) subsMap.get(collidingIPRanges[i].getName());
                if (sub == null) {
                    subsMap.put(collidingIPRanges[i].getName(), collidingIPRanges[i]);
                } else {
                    // Only index 0 of each later entry's ips and prefix is appended, so both
                    // arrays stay the same length.
                    sub.removedMappings.ips = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.ips[0], sub.removedMappings.ips);
                    sub.removedMappings.prefix = ArrayUtilities.appendToArray(collidingIPRanges[i].removedMappings.prefix[0], sub.removedMappings.prefix);
                }
            }
        }
        if (domainFullRoamingSub) {
            try {
                int roamingNameIndex = checkExistsAndReturnIndex(_roamingSub.name);
                internalGetSEList(con, _roamingSub, roamingNameIndex);
                _roamingSub.removedSeList = _roamingSub.selist;
                _roamingSub.selist = null;
                if (_roamingSub.removedSeList == null || _roamingSub.removedSeList.length == 0) {
                    _roamingSub = null;
                } else {
                    con.deleteAllSEs(roamingNameIndex);
                }
            } catch (SubscriberDoesNotExistException sdne) {
                logcat.error("Error retreiving subscriber name index for roaming subscriber " + roamingSub.name);
                _roamingSub = null;
            }
        }

        if (useSELists) {
            //keep only the subscribers that have SEs
            Iterator iter = subsMap.values().iterator();
            while (iter.hasNext()) {
                DataRepository.SubscriberData sub = (DataRepository.SubscriberData) iter.next();
                try {
                    int nameIndex = checkExistsAndReturnIndex(sub.name);
                    internalGetSEList(con, sub, nameIndex);
                    if (sub.selist == null || sub.selist.length == 0) {
                        iter.remove();
                    }
                } catch (SubscriberDoesNotExistException sdne) {
                    logcat.error("error while getting se list", sdne);
                    iter.remove();
                }
            }
        }
        int retSize = subsMap.size() + (domainFullRoamingSub && _roamingSub != null ? 1 : 0);
        if (retSize > 0) {
            DataRepository.SubscriberData[] subs = new DataRepository.SubscriberData[retSize];
            //put first the collisions for the current subscriber name...
            int index = 0;
            if (subsMap.containsKey(name)) {
                subs[index] = (DataRepository.SubscriberData) subsMap.remove(name);
                index++;
            }
            //the rest...
            Iterator iter = subsMap.values().iterator();
            while (iter.hasNext()) {
                subs[index] = (DataRepository.SubscriberData) iter.next();
                index++;
            }
            if (domainFullRoamingSub && _roamingSub != null) {
                subs[index] = _roamingSub;
            }
            return subs;
        }
        return null;
    }

    /**
     * Resolves every index before writing. Communities are handled first, then plain and tunneled
     * ranges, then tunables, properties, attributes, state and SEs.
     */
    private void setSubscriberImpl(SmDbConnection con, NameAndDomainIndexHolder holder, String name, DataRepository.SubscriberMappingsData mappings, DataRepository.SubscriberData delta, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist, String[] attrNames, String[] attrValues) throws SQLException, VpnDoesNotExistException {
        short[] tunableIndices = getTunableIndices(con, tunableNames, true);
        short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
        short[] seIndicies = getSEIndices(selist, true);
        short[] attrIndices = getAttributeIndices(con, attrNames, true);

        if (mappings.hasCommunities()) {
            handleCommunitiesImplicitLogout(con, mappings.communities, mappings.communityVpnIds, mappings.communityVpns, delta, holder.nameIndex, name);
        }
        if (mappings.hasIpMappings()) {
            // Colliding ranges are deleted before the new ones are inserted, so the insert does
            // not meet an existing overlapping range.
            deleteCollidingIPRanges(con, mappings.ips, mappings.significantBits);
            insertIPRanges(con, mappings.ips, mappings.significantBits, mappings.leases, holder.nameIndex, name);
        }
        if (mappings.hasTunneledIpMappings()) {
            // The resolved VPN indices are stored back into mappings, because the delete and the
            // insert both read mappings.vpnIds.
            mappings.vpnIds = getVpnIndices(con, null, mappings.vpns);
            deleteCollidingTunneledIPRanges(con, mappings.tunneledIps, mappings.tunneledSignificantBits, mappings.vpnIds);
            insertTunneledIPRanges(con, mappings.tunneledIps, mappings.tunneledSignificantBits, mappings.vpnIds, mappings.communitiesOfTunneledIps, holder.nameIndex, name);
        }
        if (tunableIndices != null && tunableIndices.length > 0) {
            insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
        }
        if (propertyIndices != null && propertyIndices.length > 0) {
            insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
        }
        if (attrIndices != null && attrIndices.length > 0) {
            insertAttributes(con, attrIndices, attrValues, attrIndices.length, holder.nameIndex, name);
        }
        updateSubscriberState(con, state, stateTimestamp, holder.nameIndex, true, name);
        insertSEs(con, seIndicies, holder.nameIndex, name);

    }

    /**
     * IPv6 variant. It has no community or tunneled handling; only ips and prefix are written,
     * along with tunables, properties, attributes, state and SEs.
     */
    private void setIPV6SubscriberImpl(SmDbConnection con, NameAndDomainIndexHolder holder, String name, DataRepository.SubscriberMappingsData mappings, DataRepository.SubscriberData delta, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist, String[] attrNames, String[] attrValues) throws SQLException, VpnDoesNotExistException {
        short[] tunableIndices = getTunableIndices(con, tunableNames, true);
        short[] propertyIndices = getPropertyIndices(con, propertyNames, true);
        short[] seIndicies = getSEIndices(selist, true);
        short[] attrIndices = getAttributeIndices(con, attrNames, true);
        if (mappings.hasIpMappings()) {
            deleteCollidingIPV6Ranges(con, mappings.ips, mappings.prefix);
            insertIPV6Ranges(con, mappings.ips, mappings.prefix, mappings.leases, holder.nameIndex, name);
        }
        if (tunableIndices != null && tunableIndices.length > 0) {
            insertTunables(con, tunableIndices, tunableValues, tunableIndices.length, holder.nameIndex, name);
        }
        if (propertyIndices != null && propertyIndices.length > 0) {
            insertProperties(con, propertyIndices, propertyValues, propertyIndices.length, holder.nameIndex, name);
        }
        if (attrIndices != null && attrIndices.length > 0) {
            insertAttributes(con, attrIndices, attrValues, attrIndices.length, holder.nameIndex, name);
        }
        updateSubscriberState(con, state, stateTimestamp, holder.nameIndex, true, name);
        insertSEs(con, seIndicies, holder.nameIndex, name);
    }

        /**
         * Overload without communities: comm and commVpns are passed as null.
         */
        public void setSubscriber(String domain, String name, long[] ips, int[] significantBits, long[] leases, long[] tunnIps, int[] tunnSigbits, String[] vpnNames, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SubscriberAlreadyExistsException, VpnDoesNotExistException {
        setSubscriber(domain, name, ips, significantBits, leases, tunnIps, tunnSigbits, vpnNames, null, null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist);
    }

    /**
     * Overload without an SE list: selist is passed as null.
     */
    public void setSubscriber(String domain, String name, long[] ips, int[] significantBits, long[] leases, long[] tunnIps, int[] tunnSigbits, String[] vpns, long[] comm, String[] commVpns, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp) throws SubscriberAlreadyExistsException, VpnDoesNotExistException {
        setSubscriber(domain, name, ips, significantBits, leases, tunnIps, tunnSigbits, vpns, comm, commVpns, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, null);
    }

    protected void setSubscriber(String domain, String name, long[] ips, int[] significantBits, long[] leases, long[] tunnIps, int[] tunnSigbits, String[] vpnNames, long[] comm, String[] commVpns, String[] tunableNames, int[] tunableValues, String[] propertyNames, long[] propertyValues, byte[] state, long stateTimestamp, String[] selist) throws SubscriberAlreadyExistsException, VpnDoesNotExistException {
        SmDbConnection con = null;
        lock(name);
        try {
            DBUtilities.checkIpRanges(ips, significantBits, leases, maxRangeSizeInSignificantBits, null);
            // Tunneled ranges are checked with a maximum of 0 and against the VPN names, with no
            // leases.
            DBUtilities.checkIpRanges(tunnIps, tunnSigbits, null, 0, vpnNames);
            DBUtilities.checkTunables(tunableNames, tunableValues, null, maxTunableNameLength);
            DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
            DBUtilities.checkSEList(selist, maxSENameLength);

            con = conPool.get();
            NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, name, domain, true, true);
            // The delta argument is null. handleCommunitiesImplicitLogout receives it whenever
            // communities are given.
            setSubscriberImpl(con, holder, name, new DataRepository.SubscriberMappingsData(ips, significantBits, leases, tunnIps, tunnSigbits, vpnNames, comm, commVpns), null, tunableNames, tunableValues, propertyNames, propertyValues, state, stateTimestamp, selist, null, null);
            con.commit();
        } catch (SQLException e) {
            reportSQLException(e, true, true);
        } finally {
            safeClose(null, null, con);
            locker.unlock(name);
        }
    }



    /** only sets the domain */
    public void setSubscriberDomain(String domain, String subscriberName) throws SubscriberDoesNotExistException {
        // Locked before the try, so the early return and a SubscriberDoesNotExistException both
        // still unlock in the finally.
        lock(subscriberName);
        SmDbConnection con = null;
        try {
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
            // A null domain maps to index -1, the holder's value for no domain. An unknown
            // non-null domain is created through the true flag.
            short newIndex = (domain != null ? getDomainIndex(domain, true) : (short) - 1);
            if (holder.domainIndex == newIndex) {
                return; //nothing to do
            }
            con = conPool.get();
            // The cached holder is changed only after the update count has been checked, so it
            // stays in step with the row.
            int updateCount = con.updateSubscriberDomain(holder.nameIndex, newIndex);
            checkUpdateCount(updateCount, "update", "domain", subscriberName, domain);
            holder.domainIndex = newIndex;
            // Removing the domain also deletes all of the subscriber's SEs.
            if (domain == null) {
                con.deleteAllSEs(holder.nameIndex);
            }
            con.commit();
        } catch (SQLException e) {
            reportSQLException(e);
        } finally {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    /** returns the domain which the subscriber with the given name serves in
     * @return the domain
     */
    public String getSubscriberDomain(String subscriberName) throws SubscriberDoesNotExistException {
        // No lock is taken. A subscriber without a domain passes -1 to getDomainName.
        NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
        String domain = getDomainName(holder.domainIndex);
        return domain;
    }

    //same for VPNs
    public String getVpnDomain(String vpnName) throws VpnDoesNotExistException {
        try {
            // The false flag looks up without creating; a missing VPN turns into
            // VpnDoesNotExistException.
            NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(vpnName, null, false);
            if (holder == null) {
                throw new VpnDoesNotExistException("VPN " + vpnName + " does not exist");
            }
            String domain = getDomainName(holder.domainIndex);
            return domain;
        } catch (SQLException e) {
            reportSQLException(e);
        }
        // Reached only when reportSQLException returns normally.
        return null;
    }

    /**
     * Returns true only when the stored domain changed. In that case roamingSub gets the name and
     * the old domain (null if there was none), so roamingSub must be non-null whenever domain is
     * non-null.
     */
    private boolean handleUpdateDomainLogic(SmDbConnection con, DataRepository.SubscriberData delta, NameAndDomainIndexHolder holder, String domain, String name, DataRepository.SubscriberData roamingSub) throws SQLException {
        // A null domain means keep the current one; delta.domain is filled only when the
        // subscriber has a domain.
        if (domain == null) {
            //this subscriber will retain his domain
            if (holder.domainIndex >= 0) {
                delta.domain = getDomainName(holder.domainIndex);
            }
            return false;
        }
        boolean hasDomainChanged = false;
        short domainIndex = getDomainIndex(con, domain, true);
        // An index of -1 never matches, so a subscriber without a domain always counts as changed.
        if (holder.domainIndex != -1 && holder.domainIndex == domainIndex) {
            delta.domain = domain;
        } else {
            hasDomainChanged = true;
            roamingSub.name = name;
            if (holder.domainIndex != -1) {
                roamingSub.domain = getDomainName(holder.domainIndex);
            } else {
                roamingSub.domain = null;
            }
            // The old domain is recorded in roamingSub before this update overwrites it, and the
            // holder is updated only after the count check.
            int updateCount = con.updateSubscriberDomain(holder.nameIndex, domainIndex);
            checkUpdateCount(updateCount, "update", "domain", name, domain);
            holder.domainIndex = domainIndex;
            delta.domain = domain;
        }
        return hasDomainChanged;
    }

    // class used to hold single IpRange object and the vpn this range belongs to
    static class TunneledIpRangeHolder {
        protected IpRange range;
        protected int vpnId;
        protected String vpnName;
        /**
         * -1 marks a holder built without a community, as for removed ranges.
         */
        protected long community = -1;

        TunneledIpRangeHolder(IpRange r, int index, String name) {
            range = r;
            vpnId = index;
            vpnName = name;
        }

        TunneledIpRangeHolder(IpRange r, int index, String name, long comm) {
            this(r, index, name);
            community = comm;
        }

        public String toString() {
            return range.toString() + '@' + vpnName;
        }
    }

    /**
     * Pairs a community value with its VPN id and name for the same-VPN check.
     */
    static class CommunityHolder {
        protected long community;
        protected int vpnId;
        protected String vpnName;

        CommunityHolder(long c, int index, String name) {
            community = c;
            vpnId = index;
            vpnName = name;
        }
    }

    /* start utility methods */

    /**
     * returns index of the appropriate tunneled ip range in the provided range arrays, an argument is
     * considered to be an appropriate if ips are equal, vpn ids are equal and significant bits equal
     * @param ipVal ip address or network address which is a long app. fmt
     * @param ips list of ips
     * @param vpnVal vpn id
     * @param vpns list of vpn ids
     * @param sigBitVal number of significant bits
     * @param sigBits list of significant bits
     * @return index of the matching range, or -1 if none matches
     */
    private int findTunneledIpRange(long ipVal, long[] ips, int vpnVal, int[] vpns, int sigBitVal, int[] sigBits) {

        int found = -1;

        // Null, empty or unequal-length arrays give -1, the same as no match, instead of failing.
        if((ips != null) && (ips.length != 0) &&
           (vpns != null) && (vpns.length != 0) &&
           (sigBits != null) && (sigBits.length != 0) &&
           (ips.length == vpns.length) && (ips.length == sigBits.length)) {

            for(int i=0; i<ips.length; i++) {

                // The first match wins; later duplicates in the arrays are never reported.
                if ((ips[i] == ipVal) && ( vpnVal == vpns[i]) && (sigBitVal == sigBits[i])) {
                    found = i;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Returns the index of the first entry equal in both community and VPN id. It returns -1 on no
     * match and on null, empty or unequal-length arrays.
     */
    private int findCommunityInArrays(long community, long[] communities, int vpnVal, int[] vpns) {

        int found = -1;

        if((communities != null) && (communities.length != 0) &&
           (vpns != null) && (vpns.length != 0) &&
           (communities.length == vpns.length) ) {

            for(int i=0; i<communities.length; i++) {

                // The first match wins; later duplicates are never reported.
                if ((communities[i] == community) && ( vpnVal == vpns[i])) {
                    found = i;
                    break;
                }
            }
        }

        return found;
    }

    // modifies and returns the delta and the subscriber range holds ONLY the ranges that should be added,
    // removes tunneled mappings from the subscriber that were not found as part of the given tunneled ranges

    @SuppressWarnings("unchecked")
    private DataRepository.SubscriberData handleNonAdditiveUpdateTunneledIPRangesLogic(SmDbConnection con, DataRepository.SubscriberData delta, DataRepository.SubscriberData currentRangesSub,
                                                                    NameAndDomainIndexHolder holder, String name,
                                                                    long[] tunnIps, int[] tunnSigbits, int[] vpns, long[] communitiesOfTunneledIps, String[] vpnNames) throws SQLException {

        // new subscriber mapping set has tunneled ip ranges
        if ((tunnIps != null) && (tunnIps.length != 0)) {

            // Maps VPN id to VPN name for the subscriber's stored tunneled mappings. A repeated id
            // keeps the last name read.
            HashMap allSubVpns = new HashMap();
            ResultSet rs = null;

            // The two queries lay out their columns differently. The range query has the VPN name
            // in column 3 and the id in column 4. The address query has them in columns 2 and 3.
            if(supportIPRanges) {
                rs = con.getAllTunneledIPRangesWithVpnNames(holder.nameIndex);

                while(rs.next()) {
                    // get vpn id and vpn name
                    int vpnId = rs.getInt(4);
                    String vpnName = rs.getString(3);

                    allSubVpns.put(new Integer(vpnId), vpnName);
                }
            }
            else {
                // when IP ranges are not supported use only IP addresses
                rs = con.getAllTunneledIPAddressesWithVpnNames(holder.nameIndex);

                while(rs.next()) {
                    // get vpn id and vpn name
                    int vpnId = rs.getInt(3);
                    String vpnName = rs.getString(2);

                    allSubVpns.put(new Integer(vpnId), vpnName);
                }
            }

            // there are tunneled IPs already defined for that subscriber
            if((currentRangesSub.mappings.tunneledIps != null) && (currentRangesSub.mappings.tunneledIps.length > 0)) {

                LinkedList addedTunneledRangesList = new LinkedList();
                LinkedList removedTunneledRangesList = new LinkedList();

                TunneledIpRangeHolder h = null;

                // Stored entries missing from the new set, by address, VPN and bits, are queued
                // for removal.
                for (int i=0; i<currentRangesSub.mappings.tunneledIps.length; i++) {
                    // find removed tunneled ranges
                    int index = findTunneledIpRange(currentRangesSub.mappings.tunneledIps[i],
                                                    tunnIps,
                                                    currentRangesSub.mappings.vpnIds[i],
                                                    vpns,
                                                    currentRangesSub.mappings.tunneledSignificantBits[i],
                                                    tunnSigbits);

                    // range was not found
                    if(index < 0) {
                        IpRange removedRange = IpRange.createFromSignificantBits(currentRangesSub.mappings.tunneledIps[i],
                                                                                (byte)currentRangesSub.mappings.tunneledSignificantBits[i]);

                        // collect the vpn name of the removed range
                        String vpnName = (String)allSubVpns.get(new Integer(currentRangesSub.mappings.vpnIds[i]));
                        // A removed range whose VPN id has no stored name for this subscriber is
                        // only logged. It is left out of the delete below, so it stays mapped.
                        if (vpnName == null) {
                            logcat.warn("Could not retreive VPN name for " + currentRangesSub.mappings.vpnIds[i] + " for subscriber " + name);
                        }
                        else {
                            h = new TunneledIpRangeHolder(removedRange, currentRangesSub.mappings.vpnIds[i], vpnName);

                            removedTunneledRangesList.add(h);
                        }
                    }
                }

                // find new Ips
                if ((vpns != null) && (vpns.length > 0)) {
                    // This loop runs over vpns.length but reads tunnIps, tunnSigbits, vpnNames and
                    // communitiesOfTunneledIps at the same index. All five arrays must be parallel
                    // and of equal length.
                    for(int i=0; i<vpns.length; i++) {
                        int index = findTunneledIpRange(tunnIps[i],
                                                    currentRangesSub.mappings.tunneledIps,
                                                    vpns[i],
                                                    currentRangesSub.mappings.vpnIds,
                                                    tunnSigbits[i],
                                                    currentRangesSub.mappings.tunneledSignificantBits);

                                    // range was not found
                        if(index < 0) {
                            // New entries missing from the stored set keep their community, which
                            // removed entries do not carry.
                            IpRange addedRange = IpRange.createFromSignificantBits(tunnIps[i], (byte)tunnSigbits[i]);

                            h = new TunneledIpRangeHolder(addedRange, vpns[i], vpnNames[i], communitiesOfTunneledIps[i]);
                            addedTunneledRangesList.add(h);
                        }

                    }
                }

                // Removals are written first, using the VPN names collected from the stored
                // mappings, before delta is overwritten with the added ranges.
                if(removedTunneledRangesList.size() > 0) {
                    TunneledIpRangeHolder[] ranges = (TunneledIpRangeHolder[])removedTunneledRangesList.toArray(new TunneledIpRangeHolder[removedTunneledRangesList.size()]);
                    TunneledIpRangesHolder tiph = new TunneledIpRangesHolder(ranges);

                    internalDeleteTunneledIPRangesByNameAndRanges(con, delta, holder.nameIndex,
                                                    tiph.ips, tiph.sigbits, tiph.vpnIds, tiph.vpnNames);
                }

                // When nothing is new, the method falls through to return null even though
                // removals were already written.
                if(addedTunneledRangesList.size() > 0) {
                    TunneledIpRangeHolder[] ranges = (TunneledIpRangeHolder[])addedTunneledRangesList.toArray(new TunneledIpRangeHolder[addedTunneledRangesList.size()]);
                    TunneledIpRangesHolder tiph = new TunneledIpRangesHolder(ranges);

                    DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();

                    // add ONLY added ranges to the delta mappingset
                    delta.mappings.tunneledIps = tiph.ips;
                    returnValue.mappings.tunneledIps = tiph.ips;

                    delta.mappings.tunneledSignificantBits = tiph.sigbits;
                    returnValue.mappings.tunneledSignificantBits = tiph.sigbits;

                    delta.mappings.vpnIds = tiph.vpnIds;
                    returnValue.mappings.vpnIds = tiph.vpnIds;

                    delta.mappings.vpns = tiph.vpnNames;
                    returnValue.mappings.vpns = tiph.vpnNames;

                    delta.mappings.communitiesOfTunneledIps = tiph.communities;
                    returnValue.mappings.communitiesOfTunneledIps = tiph.communities;

                    return returnValue;
                }

            }
            else {
                // there are no existing mappings for that subscriber, just return the new tunneled mapping set
                DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
                // With no stored tunneled ranges, the input arrays are passed through as they are,
                // with no duplicate or VPN check. VPN names are set on delta only.
                delta.mappings.tunneledIps = tunnIps;
                returnValue.mappings.tunneledIps = tunnIps;

                delta.mappings.tunneledSignificantBits = tunnSigbits;
                returnValue.mappings.tunneledSignificantBits = tunnSigbits;

                delta.mappings.vpnIds = vpns;
                returnValue.mappings.vpnIds = vpns;

                delta.mappings.vpns = vpnNames;

                delta.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;
                returnValue.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;

                return returnValue;
            }
        }
        else {
            // the new mapping does not contain any tunneled mappings so just
            // remove any existing tunneled mappings
            if ((currentRangesSub.mappings.tunneledIps != null) &&
                (currentRangesSub.mappings.tunneledIps.length != 0)) {

                // A null or empty new tunneled set removes every stored tunneled mapping of the
                // subscriber.
                internalDeleteAllTunnedledIpMappingsAndFillDetails(con, delta, holder.nameIndex);
            }
        }

        // Null means no ranges need adding. Either the new set was empty, or every new range
        // already exists, even if some stored ranges were removed above.
        return null;
    }

    // modifies and returns the delta and the subscriber range holds ONLY the ranges that should be added
    // removes plain mappings from the subscriber that were not found as part of the given ranges
    @SuppressWarnings("unchecked")
    private DataRepository.SubscriberData handleNonAdditiveUpdateIPRangesLogic(SmDbConnection con, DataRepository.SubscriberData delta, DataRepository.SubscriberData currentRangesSub,
                                                                    NameAndDomainIndexHolder holder, String name,
                                                                    long[] ips, int[] numsOfSignificantBits, long[] leases) throws SQLException {

        // new subscriber mapping set has plain mappings
        if ((ips != null) && (ips.length != 0)) {

            // there are plain mappings already
            if((currentRangesSub.mappings.ips != null) && (currentRangesSub.mappings.ips.length > 0)) {

                LinkedList addedRangesList = new LinkedList();
                LinkedList removedRangesList = new LinkedList();
                LinkedList updatedRangesList = new LinkedList();


                // find removed Ips
                for (int i=0; i<currentRangesSub.mappings.ips.length; i++) {
                    // Matching is by address alone, using the first equal entry. The same address
                    // with different significant bits counts as removed here and as added below,
                    // so changing a mask deletes the mapping and re-adds it.
                    int ipIndex = ArrayUtilities.findInArray(currentRangesSub.mappings.ips[i], ips);
                    // ip not found in the new mappings or sigbits differ
                    if((ipIndex < 0) || ( currentRangesSub.mappings.significantBits[i] != numsOfSignificantBits[ipIndex])) {
                        IpRange removedRange = IpRange.createFromSignificantBits(currentRangesSub.mappings.ips[i],
                                                                                 (byte)currentRangesSub.mappings.significantBits[i]);

                        removedRangesList.add(removedRange);
                    }
                    // ip found and sigbits equal (important!), check for updated leases
                    else {
                        // A new lease of 0 keeps the stored lease. Only a nonzero lease that
                        // differs from the stored one is queued for update.
                        if(leases[ipIndex] != 0 && leases[ipIndex] != currentRangesSub.mappings.leases[i]) {
                            updatedRangesList.add(new IpRangeAndExpirationTime(IpRange.createFromSignificantBits(currentRangesSub.mappings.ips[i],
                                                  (byte)currentRangesSub.mappings.significantBits[i]) , leases[ipIndex]));
                        }
                    }
                }

                // find new Ips
                for(int i=0; i<ips.length; i++) {
                    int ipIndex = ArrayUtilities.findInArray(ips[i], currentRangesSub.mappings.ips);
                    // An address already stored with different significant bits is added again
                    // with its new mask and its new lease.
                    if ((ipIndex < 0) || (numsOfSignificantBits[i] != currentRangesSub.mappings.significantBits[ipIndex])) {
                        addedRangesList.add(new IpRangeAndExpirationTime(IpRange.createFromSignificantBits(ips[i], (byte)numsOfSignificantBits[i]), leases[i]));
                    }
                }

                if(removedRangesList.size() > 0) {
                    IpRange[] ranges = (IpRange[])removedRangesList.toArray(new IpRange[removedRangesList.size()]);
                    IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    internalDeleteIPRangesByNameAndRanges(con, delta, holder.nameIndex,
                                                        iralh.ips, iralh.sigbits);
                }

                // Lease updates apply only to ranges kept with the same address and bits. They run
                // after removals and before the added set is returned.
                if(updatedRangesList.size() > 0) {
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);

                    internalUpdateIPRangeLeases(con, ranges, false);
                }

                if(addedRangesList.size() > 0) {
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);
                    IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();

                    // add ONLY added ranges to the delta mappingset
                    delta.mappings.ips = iralh.ips;
                    returnValue.mappings.ips = iralh.ips;

                    delta.mappings.significantBits = iralh.sigbits;
                    returnValue.mappings.significantBits = iralh.sigbits;
                    // Leases go only to the returned data. Delta carries addresses and significant
                    // bits.
                    returnValue.mappings.leases = iralh.leases;

                    return returnValue;
                }
            }
            else {
                // there are no existing mappings for that subscriber, just return the new ip mapping set
                DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.ips = ips;
                delta.mappings.ips = ips;

                delta.mappings.significantBits = numsOfSignificantBits;
                returnValue.mappings.significantBits = numsOfSignificantBits;
                returnValue.mappings.leases = leases;

                return returnValue;
            }

        }
        // the new mapping does not contain any plain mappings so just
        // remove any existing plain mappings
        else if ((currentRangesSub.mappings.ips != null) && (currentRangesSub.mappings.ips.length != 0)) {
            internalDeleteAllIpMappingsAndFillDetails(con, delta, holder.nameIndex);
        }

        return null;
    }

    // modifies and returns the delta and the subscriber range holds ONLY the ranges that should be added
    // removes plain mappings from the subscriber that were not found as part of the given ranges
    @SuppressWarnings("unchecked")
    private DataRepository.SubscriberData handleNonAdditiveUpdateIPV6RangesLogic(SmDbConnection con, DataRepository.SubscriberData delta, DataRepository.SubscriberData currentRangesSub,
                                                                    NameAndDomainIndexHolder holder, String name,
                                                                    long[] ips, short[] numsOfSignificantBits, long[] leases) throws SQLException {

        // new subscriber mapping set has plain mappings
        if ((ips != null) && (ips.length != 0)) {

            // there are plain mappings already
            if((currentRangesSub.mappings.ips != null) && (currentRangesSub.mappings.ips.length > 0)) {

                LinkedList addedRangesList = new LinkedList();
                LinkedList removedRangesList = new LinkedList();
                LinkedList updatedRangesList = new LinkedList();


                // find removed Ips
                for (int i=0; i<currentRangesSub.mappings.ips.length; i++) {
                    // The IPv6 path compares the short prefix array and builds IpRange straight
                    // from address and prefix, not from significant bits.
                    int ipIndex = ArrayUtilities.findInArray(currentRangesSub.mappings.ips[i], ips);
                    // ip not found in the new mappings or prefix differs
                    if((ipIndex < 0) || ( currentRangesSub.mappings.prefix[i] != numsOfSignificantBits[ipIndex])) {
                        IpRange removedRange = new IpRange(currentRangesSub.mappings.ips[i],
                                                                                 currentRangesSub.mappings.prefix[i]);

                        removedRangesList.add(removedRange);
                    }
                    // ip found and prefix equal (important!), check for updated leases
                    else {
                        // As in the IPv4 path, a new lease of 0 keeps the stored lease.
                        if(leases[ipIndex] != 0 && leases[ipIndex] != currentRangesSub.mappings.leases[i]) {
                            updatedRangesList.add(new IpRangeAndExpirationTime(new IpRange(currentRangesSub.mappings.ips[i], currentRangesSub.mappings.prefix[i]) , leases[ipIndex]));
                        }
                    }
                }

                // find new Ips
                for(int i=0; i<ips.length; i++) {
                    int ipIndex = ArrayUtilities.findInArray(ips[i], currentRangesSub.mappings.ips);
                    // An address already stored with a different prefix is added again with the
                    // new prefix and lease.
                    if ((ipIndex < 0) || (numsOfSignificantBits[i] != currentRangesSub.mappings.prefix[ipIndex])) {
                        addedRangesList.add(new IpRangeAndExpirationTime(new IpRange(ips[i], numsOfSignificantBits[i]), leases[i]));
                    }
                }

                if(removedRangesList.size() > 0) {
                    IpRange[] ranges = (IpRange[])removedRangesList.toArray(new IpRange[removedRangesList.size()]);
                    IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    internalDeleteIPV6RangesByNameAndRanges(con, delta, holder.nameIndex,
                                                        iralh.ips, iralh.prefix);
                }

                if(updatedRangesList.size() > 0) {
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);

                    internalUpdateIPV6RangeLeases(con, ranges, false);
                }

                if(addedRangesList.size() > 0) {
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);
                    IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();

                    // add ONLY added ranges to the delta mappingset
                    delta.mappings.ips = iralh.ips;
                    returnValue.mappings.ips = iralh.ips;

                    delta.mappings.prefix = iralh.prefix;
                    returnValue.mappings.prefix = iralh.prefix;
                    // Leases go only to the returned data. Delta carries addresses and prefixes.
                    returnValue.mappings.leases = iralh.leases;

                    return returnValue;
                }
            }
            else {
                // there are no existing mappings for that subscriber, just return the new ip mapping set
                DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.ips = ips;
                delta.mappings.ips = ips;

                delta.mappings.prefix = numsOfSignificantBits;
                returnValue.mappings.prefix = numsOfSignificantBits;
                returnValue.mappings.leases = leases;

                return returnValue;
            }

        }
        // the new mapping does not contain any plain mappings so just
        // remove any existing plain mappings
        else if ((currentRangesSub.mappings.ips != null) && (currentRangesSub.mappings.ips.length != 0)) {
            // A null or empty new IPv6 set removes every stored IPv6 mapping of the subscriber.
            internalDeleteAllIPV6MappingsAndFillDetails(con, delta, holder.nameIndex);
        }

        return null;
    }


    /**
     * If there are some tunneled IP Ranges in the current subscriber will check if the new IP ranges are
     * of the same VPN. If some of them are of different VPN then an exception will be thrown!
     * @throws SubscriberMappingException
     */
    private void validateTunneledIpRangesInTheSameVpn(DataRepository.SubscriberData currentRangesSub, TunneledIpRangeHolder[] addedRanges) throws SubscriberMappingException {
        if(currentRangesSub.getMappings().hasTunneledIpMappings() && (addedRanges != null) && (addedRanges.length > 0)) {
            int currLength = currentRangesSub.getTunneledIPs().length;
            int newLength = addedRanges.length;

            // check if there is any mapping with significant bits != 0
            int[] currTunnSigBits = currentRangesSub.getTunneledSignificantBits();
            int[] currVpnIds = currentRangesSub.getTunneledVpns();

            // The stored VPN id and significant-bit arrays are read at the same index as the
            // stored tunneled addresses, so all three must be parallel.
            for(int i=0; i<currLength; i++) {
                for(int j=0;j<newLength; j++) {
                    // A pair of existing and added ranges in different VPNs is allowed only when
                    // both have zero significant bits. A nonzero value on either side rejects the
                    // whole batch. For example, existing VPN 5 with 0 bits and added VPN 7 with 0
                    // bits passes, but added VPN 7 with 24 bits throws.
                    if((currVpnIds[i] != addedRanges[j].vpnId) &&
                       ((addedRanges[j].range.getNumOfSignificantBits() != 0) || (currTunnSigBits[i] != 0))) {

                        throw new SubscriberMappingException(addedRanges[j].toString() + " cannot belong to " +
                                                             "a VPN different from the VPN of existing subscriber mapping(s)");
                    }
                }
            }
        }
    }

    /**
     * Additive update never removes anything. It returns only the tunneled ranges not already
     * stored, matched on address, VPN and significant bits. It returns null when the input is
     * empty or nothing is new, and throws SubscriberMappingException when a new range breaks the
     * VPN rule.
     */
    @SuppressWarnings("unchecked")
    private DataRepository.SubscriberData handleAdditiveUpdateTunneledIPRangesLogic(SmDbConnection con, DataRepository.SubscriberData delta, DataRepository.SubscriberData currentRangesSub,
    		                                                        NameAndDomainIndexHolder holder, String name,
                                                                  long[] tunnIps, int[] tunnSigbits, int[] vpnIds, long[] communitiesOfTunneledIps, String[] vpnNames) throws SubscriberMappingException {

        if ((tunnIps != null) && (tunnIps.length != 0)) {

            // there are tunneled ip mappings already
            if(currentRangesSub.mappings.hasTunneledIpMappings()) {
                LinkedList addedRangesList = new LinkedList();

                TunneledIpRangeHolder h = null;
                IpRange addedRange = null;

                for(int i=0; i<tunnIps.length; i++) {
                    int index = findTunneledIpRange(tunnIps[i],
                                                    currentRangesSub.mappings.tunneledIps,
                                                    vpnIds[i],
                                                    currentRangesSub.mappings.vpnIds,
                                                    tunnSigbits[i],
                                                    currentRangesSub.mappings.tunneledSignificantBits);
                    //check if element already exists
                    if(index < 0) {
                        addedRange = IpRange.createFromSignificantBits(tunnIps[i], (byte)tunnSigbits[i]);

                        h = new TunneledIpRangeHolder(addedRange, vpnIds[i], vpnNames[i], communitiesOfTunneledIps[i]);
                        addedRangesList.add(h);
                    }
                }

                // Only ranges not already stored are checked against the existing VPN. The check
                // runs before delta is written, so a rejected batch leaves delta as it was.
                if(addedRangesList.size() > 0) {
                    TunneledIpRangeHolder[] ranges = (TunneledIpRangeHolder[])addedRangesList.toArray(new TunneledIpRangeHolder[addedRangesList.size()]);
                    TunneledIpRangesHolder tiph = new TunneledIpRangesHolder(ranges);

                    // before add newly added mappings, check if the new mapping to be added is of the same vpn
                    validateTunneledIpRangesInTheSameVpn(currentRangesSub, ranges);

                    DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();

                    // add ONLY added ranges to the delta mappingset
                    delta.mappings.tunneledIps = tiph.ips;
                    returnValue.mappings.tunneledIps = tiph.ips;

                    delta.mappings.tunneledSignificantBits = tiph.sigbits;
                    returnValue.mappings.tunneledSignificantBits = tiph.sigbits;

                    delta.mappings.vpnIds = tiph.vpnIds;
                    returnValue.mappings.vpnIds = tiph.vpnIds;

                    delta.mappings.vpns = tiph.vpnNames;
                    returnValue.mappings.vpns = tiph.vpnNames;

                    delta.mappings.communitiesOfTunneledIps = tiph.communities;
                    returnValue.mappings.communitiesOfTunneledIps = tiph.communities;

                    return returnValue;
                }
            }
            else {
                // there are no existing mappings for that subscriber, just return the new tunneled mapping set
                DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.tunneledIps = tunnIps;
                returnValue.mappings.tunneledSignificantBits = tunnSigbits;
                returnValue.mappings.vpnIds = vpnIds;
                returnValue.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;

                delta.mappings.tunneledIps = tunnIps;
                delta.mappings.tunneledSignificantBits = tunnSigbits;
                delta.mappings.vpnIds = vpnIds;
                delta.mappings.vpns = vpnNames;
                delta.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;

                return returnValue;
            }
        }

        return null;
    }

    /**
     * Does nothing when either side is null or empty. Otherwise it throws on the first new
     * community whose VPN differs from an existing one.
     */
    private void validateCommunitiesAtTheSameVpn(DataRepository.SubscriberData currentCommunities, CommunityHolder[] comms) throws SubscriberMappingException {
    	if((currentCommunities.getCommunities() != null)  && (currentCommunities.getCommunities().length > 0) &&
    	   (comms != null) && (comms.length > 0)) {

    		int[] currVpnIds = currentCommunities.getCommunityVpnsIds();

    		int currLength = currentCommunities.getCommunities().length;
    		int newLength = comms.length;

    		Community c = null;

		    // Every new community must share the VPN of every existing one. Unlike tunneled
		    // ranges, there is no exemption. The VPN id array is read at the same index as the
		    // community array, so both must be parallel.
		    for(int i=0; i<currLength; i++) {
		        for(int j=0;j<newLength; j++) {
		            // new communities must belong to the VPN of the existing communities
		            if(currVpnIds[i] != comms[j].vpnId) {

		                c = new Community(comms[j].community, comms[j].vpnName);
		                throw new SubscriberMappingException("Community " + c.getCommunityAsString() + " cannot belong to " +
		                                                     "a VPN different from the VPN of the existing subscriber communities");
		            }
		        }
		    }
    	}
    }

    /**
     * Additive community update: nothing stored is removed. With no stored communities the
     * caller's arrays themselves are returned. Otherwise only the pairs not yet stored are
     * returned, or null if none are new. vpnIds and vpnNames must be at least as long as
     * communities.
     */
    private DataRepository.SubscriberData handleAdditiveUpdateCommunitiesLogic(
        SmDbConnection con,
        DataRepository.SubscriberData currentCommunities,
        NameAndDomainIndexHolder holder,
        String name,
        long[] communities, int[] vpnIds, String[] vpnNames) 
        throws SubscriberMappingException
    {
        if (communities != null && communities.length != 0)
        {
            DataRepository.SubscriberData returnValue;
            // A pair counts as already stored only if both vpnId and community match the same
            // stored position. For example, (vpn 5, community 7) is new when only (vpn 6,
            // community 7) is stored.
            if (currentCommunities.mappings.hasCommunities())
            {
                // need to check if these are new communities
                LinkedList addedCommmunitiesList = new LinkedList();
                CommunityHolder h = null;
                for (int i = 0; i < communities.length; i++)
                {
                    boolean found = false;
                    // Walks communityVpnIds but reads communities at the same index, so the two
                    // stored arrays must be the same length.
                    for(int arrInd=0; arrInd < currentCommunities.mappings.communityVpnIds.length; arrInd++)
                    {
                        if(   vpnIds[i] == currentCommunities.mappings.communityVpnIds[arrInd]
                              && communities[i] == currentCommunities.mappings.communities[arrInd])
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        h = new CommunityHolder( communities[i], vpnIds[i], vpnNames[i]);
                        addedCommmunitiesList.add(h);
                    }
                }

                if (addedCommmunitiesList.size() > 0)
                {
                    // prepare the array of communities
                    CommunityHolder[] comms = (CommunityHolder[])addedCommmunitiesList.toArray(new CommunityHolder[addedCommmunitiesList.size()]);
                    CommunitiesHolder ch = new CommunitiesHolder(comms);

                    // need to validate that the new communities belong to the same vpn
                    // as the existing communities
                    validateCommunitiesAtTheSameVpn(currentCommunities, comms);

                    returnValue = new DataRepository.SubscriberData();
                    returnValue.mappings.communities= ch.communities;
                    returnValue.mappings.communityVpnIds= ch.vpnIds;
                    returnValue.mappings.communityVpns= ch.vpnNames;

                    return returnValue;
                }
                return null;
            }
            else
            {
                returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.communities= communities;
                returnValue.mappings.communityVpnIds= vpnIds;
                returnValue.mappings.communityVpns= vpnNames;

                return returnValue;
            }
        }

        // if the user wants to add empty communities - just do nothing
        return null;
    }

    /**
     * Replace-style community update. Stored pairs missing from the request are deleted here, and
     * the deletion details go into delta. Requested pairs not yet stored are returned for the
     * caller to insert. A null or empty request deletes every stored community and returns null.
     */
    private DataRepository.SubscriberData handleNonAdditiveUpdateCommunitiesLogic(
        SmDbConnection con,
        DataRepository.SubscriberData delta,
        DataRepository.SubscriberData currentCommunities,
        NameAndDomainIndexHolder holder,
        String name,
        long[] communities, int[] vpns, String[] vpnNames) 
        throws SQLException
    {
        if (communities != null && communities.length != 0)
        {
            DataRepository.SubscriberData returnValue;

            // need to :
            // 1) find which communities appear in "current" but not in "new" - so that they could be deleted
            // 2) find which communities appear in "new" but not in "current" - so that they could be added
            // first thing that we need to check if this is a completely new update, or just an update of the old one
            if (currentCommunities.mappings.communities != null  && currentCommunities.mappings.communities.length > 0)
            {
                LinkedList addedCommunitiesList = new LinkedList();
                LinkedList removedCommunitiesList = new LinkedList();
                CommunityHolder h = null;

                // find out what needs to be deleted
                for (int i = 0; i < currentCommunities.mappings.communities.length; i++)
                {
                    // The match is on community plus vpnId. The same community under another VPN
                    // counts as a different entry.
                    int index = findCommunityInArrays(currentCommunities.mappings.communities[i], communities, currentCommunities.mappings.communityVpnIds[i], vpns);
                    if (index < 0)
                    {
                        h = new CommunityHolder(   currentCommunities.mappings.communities[i],
                                                   currentCommunities.mappings.communityVpnIds[i],
                                                   currentCommunities.mappings.communityVpns[i] );
                        removedCommunitiesList.add(h);
                    }
                }

                // find out what needs to be added
                if (vpns != null && vpns.length > 0)
                {
                    for (int i = 0; i < vpns.length; i++)
                    {
                        int index = findCommunityInArrays(communities[i], currentCommunities.mappings.communities, vpns[i], currentCommunities.mappings.communityVpnIds);
                        if (index < 0)
                        {
                            h = new CommunityHolder( communities[i], vpns[i], vpnNames[i]);
                            addedCommunitiesList.add(h);
                        }
                    }
                }

                // propagate the deletion part first
                if (removedCommunitiesList.size() > 0)
                {
                    // prepare the array of communities
                    CommunityHolder[] comms = (CommunityHolder[])removedCommunitiesList.toArray(new CommunityHolder[removedCommunitiesList.size()]);
                    CommunitiesHolder ch = new CommunitiesHolder(comms);

                    // Deletion is written on con before the additions are returned, so the
                    // caller's inserts come after it.
                    deleteCommunitiesAndFillDetails(con, delta, ch.communities, ch.vpnIds, ch.vpnNames);
                }

                if (addedCommunitiesList.size() > 0)
                {
                    // prepare the array of communities
                    CommunityHolder[] comms = (CommunityHolder[])addedCommunitiesList.toArray(new CommunityHolder[addedCommunitiesList.size()]);
                    CommunitiesHolder ch = new CommunitiesHolder(comms);

                    returnValue = new DataRepository.SubscriberData();
                    returnValue.mappings.communities= ch.communities;
                    returnValue.mappings.communityVpnIds= ch.vpnIds;
                    returnValue.mappings.communityVpns= ch.vpnNames;

                    return returnValue;
                }
                return null;
            }
            else
            {
                returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.communities= communities;
                returnValue.mappings.communityVpnIds= vpns;
                returnValue.mappings.communityVpns= vpnNames;

                return returnValue;
            }
        }

        // if the user wants to update with empty set of communities
        // we need to remove whatever we had (if any)
        if (   currentCommunities.mappings.communities != null
               && currentCommunities.mappings.communities.length != 0 )
        {
            // An empty request removes all stored communities. Nothing is left to add, so the
            // method returns null.
            deleteCommunitiesAndFillDetails(con, delta, currentCommunities.mappings.communities, currentCommunities.mappings.communityVpnIds,
                                            currentCommunities.mappings.communityVpns);
            return null;
        }

        // if the user wants to add or update with empty communities - just do nothing
        return null;
    }

    /**
     * Additive IPv4 range update. A range is known only if both the address and the
     * significant-bit count equal the stored entry at the index findInArray returns. For a known
     * range, a non-zero lease that differs from the stored one is written here. A zero lease
     * leaves the stored lease alone. Unknown ranges are returned, and their addresses and bit
     * counts are also set on delta. Leases go only to the return value, never to delta.
     */
    private DataRepository.SubscriberData handleAdditiveUpdateIPRangesLogic(
        SmDbConnection con,
        DataRepository.SubscriberData delta,
        DataRepository.SubscriberData currentRangesSub,
        NameAndDomainIndexHolder holder,
        String name,
        long[] ips, int[] numsOfSignificantBits, long[] leases) 
        throws SQLException
    // by default leases can't be updated in "additive" mode
    {
        if (ips != null && ips.length != 0)
        {
            DataRepository.SubscriberData returnValue;
            if (currentRangesSub.mappings.hasMappings())
            {
                LinkedList addedRangesList = new LinkedList();
                LinkedList updatedRangesList = new LinkedList();

                // find out what needs to be added
                for (int i = 0; i < ips.length; i++)
                {
                    int ipIndex = ArrayUtilities.findInArray(ips[i], currentRangesSub.mappings.ips);
                    if (   ipIndex >=0
                           && numsOfSignificantBits[i] == currentRangesSub.mappings.significantBits[ipIndex])
                    {
                        // ip already exists, update the lease if a different non-zero one was given
                        if (leases[i] != 0L
                            && leases[i] != currentRangesSub.mappings.leases[ipIndex])
                        {
                            // The byte cast keeps any bit count up to 127, so 24 stays 24.
                            IpRange updatedRange = IpRange.createFromSignificantBits( currentRangesSub.mappings.ips[ipIndex] , (byte)currentRangesSub.mappings.significantBits[ipIndex]);
                            updatedRangesList.add(new IpRangeAndExpirationTime( updatedRange, leases[i]));
                        }
                    }
                    else
                    {
                        long lease = leases[i];
                        // A new range given lease 0 is stored with -1, not 0.
                        if( lease == 0L)
                            lease = -1L;

                        IpRange addedRange = IpRange.createFromSignificantBits( ips[i] , (byte)numsOfSignificantBits[i]);
                        addedRangesList.add(new IpRangeAndExpirationTime( addedRange, lease));
                    }
                }

                // Lease changes made while adding ranges are always applied with this flag off.
                final boolean addIpResetsRenewalTimer = false;

                if (updatedRangesList.size() > 0)
                {
                    // prepare the array of ranges
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);
                    // Lease updates are written on con right away. They are not part of the
                    // returned data.
                    internalUpdateIPRangeLeases( con, ranges, addIpResetsRenewalTimer);
                }

                if (addedRangesList.size() > 0)
                {
                    // prepare the array of ranges
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);
                    // Unpacks the ranges into parallel ips, sigbits and leases arrays, in list
                    // order.
                    DataRepositoryTimesTenImpl.IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    returnValue = new DataRepository.SubscriberData();
                    delta.mappings.ips = iralh.ips;
                    returnValue.mappings.ips = iralh.ips;

                    delta.mappings.significantBits = iralh.sigbits;
                    returnValue.mappings.significantBits = iralh.sigbits;

                    returnValue.mappings.leases = iralh.leases;
                    return returnValue;
                }
                return null;
            }
            else
            {
                // With no stored ranges, every input is returned as given. Leases pass through
                // unchanged here, so zeros are not turned into -1 as in the branch above.
                returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.ips = ips;
                returnValue.mappings.significantBits = numsOfSignificantBits;
                returnValue.mappings.leases = leases;

                delta.mappings.ips = ips;
                delta.mappings.significantBits = numsOfSignificantBits;
                return returnValue;
            }
        }

        // if the user wants to add empty ranges - just do nothing
        return null;
    }

    /**
     * IPv6 counterpart of the additive IPv4 update. Ranges are keyed by address plus prefix
     * instead of significant bits, and IpRange is built directly from the prefix. Lease rules are
     * the same: zero keeps the stored lease, a new range with zero gets -1, and lease updates are
     * written here with the reset flag off.
     */
    private DataRepository.SubscriberData handleAdditiveUpdateIPV6RangesLogic(
        SmDbConnection con,
        DataRepository.SubscriberData delta,
        DataRepository.SubscriberData currentRangesSub,
        NameAndDomainIndexHolder holder,
        String name,
        long[] ips, 
        short[] prefix, // Array of prefixes for IPv6
        long[] leases)      // Array of leases
        throws SQLException
    // by default leases can't be updated in "additive" mode
    {
        if (ips != null && ips.length != 0)
        {
            DataRepository.SubscriberData returnValue;
            if (currentRangesSub.mappings.hasMappings())
            {
                LinkedList addedRangesList = new LinkedList();
                LinkedList updatedRangesList = new LinkedList();

                // find out what needs to be added
                for (int i = 0; i < ips.length; i++)
                {
                    int ipIndex = ArrayUtilities.findInArray(ips[i], currentRangesSub.mappings.ips);
                    if (   ipIndex >=0
                           && prefix[i] == currentRangesSub.mappings.prefix[ipIndex])
                    {
                        // ip already exists, update the lease if a different non-zero one was given
                        if (leases[i] != 0L
                            && leases[i] != currentRangesSub.mappings.leases[ipIndex])
                        {
                            IpRange updatedRange = new IpRange( currentRangesSub.mappings.ips[ipIndex] , currentRangesSub.mappings.prefix[ipIndex]);
                            updatedRangesList.add(new IpRangeAndExpirationTime( updatedRange, leases[i]));
                        }
                    }
                    else
                    {
                        long lease = leases[i];
                        if( lease == 0L)
                            lease = -1L;

                        IpRange addedRange = new IpRange( ips[i] , prefix[i]);
                        addedRangesList.add(new IpRangeAndExpirationTime( addedRange, lease));
                    }
                }

                final boolean addIpResetsRenewalTimer = false;

                if (updatedRangesList.size() > 0)
                {
                    // prepare the array of ranges
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);
                    internalUpdateIPV6RangeLeases( con, ranges, addIpResetsRenewalTimer);
                }

                if (addedRangesList.size() > 0)
                {
                    // prepare the array of ranges
                    IpRangeAndExpirationTime[] ranges = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);
                    DataRepositoryTimesTenImpl.IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                    returnValue = new DataRepository.SubscriberData();
                    delta.mappings.ips = iralh.ips;
                    returnValue.mappings.ips = iralh.ips;

                    delta.mappings.prefix = iralh.prefix;
                    returnValue.mappings.prefix = iralh.prefix;

                    returnValue.mappings.leases = iralh.leases;
                    return returnValue;
                }
                return null;
            }
            else
            {
                returnValue = new DataRepository.SubscriberData();
                returnValue.mappings.ips = ips;
                returnValue.mappings.prefix = prefix;
                returnValue.mappings.leases = leases;

                delta.mappings.ips = ips;
                delta.mappings.prefix = prefix;
                return returnValue;
            }
        }

        // if the user wants to add empty ranges - just do nothing
        return null;
    }
    
    /**
     * Replace-style tunnel ID update for a VPN. Stored IDs missing from the request are deleted by
     * name index, and delta is filled there. New IDs are set on delta and returned. A null or
     * empty request deletes all stored IDs and returns null.
     */
    private VpnData handleNonAdditiveUpdateTunnelIDsLogic(
        SmDbConnection con,
        DataRepository.VpnData delta,
        DataRepository.VpnData currentTunnelsVpn,
        NameAndDomainIndexHolder holder,
        String name,
        int[] tunnelIDs) 
        throws SQLException
    {
        if (tunnelIDs != null && tunnelIDs.length != 0)
        {
            DataRepository.VpnData returnValue;

            // need to :
            // 1) find which tunnelIDs appear in "current" but not in "new" - so that they could be deleted
            // 2) find which tunnelIDs appear in "new" but not in "current" - so that they could be added
            // first thing that we need to check if this is a completely new update, or just an update of the old one
            if (currentTunnelsVpn.mappings.tunnelIDs != null  && currentTunnelsVpn.mappings.tunnelIDs.length > 0)
            {
                LinkedList addedTunnelIDsList = new LinkedList();
                LinkedList removedTunnelIDsList = new LinkedList();

                // find out what needs to be deleted
                for (int i = 0; i < currentTunnelsVpn.mappings.tunnelIDs.length; i++)
                {
                    int tunnelIndex = ArrayUtilities.findInArray(currentTunnelsVpn.mappings.tunnelIDs[i], tunnelIDs);
                    if (tunnelIndex < 0)
                    {
                        removedTunnelIDsList.add(new Integer(currentTunnelsVpn.mappings.tunnelIDs[i]));
                    }
                }

                // find out what needs to be added
                for (int i = 0; i < tunnelIDs.length; i++)
                {
                    int tunnelIndex = ArrayUtilities.findInArray(tunnelIDs[i], currentTunnelsVpn.mappings.tunnelIDs);
                    if (tunnelIndex < 0)
                    {
                        addedTunnelIDsList.add(new Integer(tunnelIDs[i]));
                    }
                }

                if (removedTunnelIDsList.size() > 0)
                {
                    // prepare the array of tunnel ids
                    int[] removedTunnelIDs = ArrayUtilities.convertIntegerListToIntArray(removedTunnelIDsList);
                    // Deletes by holder.nameIndex, so the holder must belong to the VPN being
                    // updated.
                    internalDeleteTunnelIDsByNameAndTunnelID(con, delta, holder.nameIndex, removedTunnelIDs);
                }

                if (addedTunnelIDsList.size() > 0)
                {
                    // prepare the array of tunnel ids
                    int[] addedTunnelIDs = ArrayUtilities.convertIntegerListToIntArray(addedTunnelIDsList);

                    returnValue = new DataRepository.VpnData();
                    delta.mappings.tunnelIDs = addedTunnelIDs;
                    returnValue.mappings.tunnelIDs = addedTunnelIDs;
                    return returnValue;
                }
                return null;
            }
            else
            {
                returnValue = new DataRepository.VpnData();
                delta.mappings.tunnelIDs = tunnelIDs;
                returnValue.mappings.tunnelIDs = tunnelIDs;
                return returnValue;
            }
        }
        
        // if the user wants to update with empty set of tunnelIDs
        // we need to remove whatever we had (if any)
        if (   currentTunnelsVpn.mappings.tunnelIDs != null
               && currentTunnelsVpn.mappings.tunnelIDs.length != 0 )
        {
            internalDeleteAllTunnelIDsAndFillDetails(con, delta, holder.nameIndex);
            return null;
        }
        
        // if the user wants to add or update with empty tunnelIDs - just do nothing
        return null;
    }
    
    /**
     * Additive tunnel ID update. A VPN with no IDs takes the whole request. A VPN that already has
     * IDs may only repeat them. Any other ID throws VpnMappingException before anything is
     * written, and an all-repeat request returns null.
     */
    private DataRepository.VpnData handleAdditiveUpdateTunnelIDsLogic(
        SmDbConnection con,
        DataRepository.VpnData delta,
        DataRepository.VpnData currentTunnelsVpn,
        NameAndDomainIndexHolder holder,
        String name,
        int[] tunnelIDs)
        throws VpnMappingException
    {
        if (tunnelIDs != null && tunnelIDs.length != 0)
        {
            DataRepository.VpnData returnValue;

            // a vpn that already has tunnelIDs may not get additional ones
            if (currentTunnelsVpn.mappings.tunnelIDs != null  && currentTunnelsVpn.mappings.tunnelIDs.length > 0)
            {
                LinkedList addedTunnelIDsList = new LinkedList();

                // find out what needs to be added
                for (int i = 0; i < tunnelIDs.length; i++)
                {
                    int tunnelIndex = ArrayUtilities.findInArray(tunnelIDs[i], currentTunnelsVpn.mappings.tunnelIDs);
                    if (tunnelIndex < 0)
                    {
                        addedTunnelIDsList.add(new Integer(tunnelIDs[i]));
                    }
                }

                if (addedTunnelIDsList.size() > 0)
                {
                    throw new VpnMappingException("The VPN " + name + " has a VLAN-Id assigned to it. Adding additional VLAN-Ids is not allowed." );
                }
                return null;
            }
            else
            {
                returnValue = new DataRepository.VpnData();
                delta.mappings.tunnelIDs = tunnelIDs;
                returnValue.mappings.tunnelIDs = tunnelIDs;
                return returnValue;
            }
        }

        // if the user wants to add empty tunnelIDs - just do nothing
        return null;
    }
    
    /**
     * Applies each BGP label of an MPLS VPN in list order and records the changes in delta. It
     * returns deltas for other VPNs that lost a PE/label pair to a bypassed VPN, meaning name ==
     * null. The array is empty when there are none. The method returns null for a non-MPLS VPN and
     * for the bypassed-VPN error below.
     */
    private DataRepository.VpnData[] handleUpdateBgpLabelsLogic(
        SmDbConnection con,
        DataRepository.VpnData delta,
        NameAndDomainIndexHolder holder,
        String name,
        DataRepository.VpnMappingsData mappings)
        throws SQLException
    {
        // nothing to do if it's a flat vpn
        if (!mappings.isMplsVpn())
            return null;

        ArrayList removedLabels = new ArrayList();
        ArrayList removedPEs = new ArrayList();
        HashMap otherVpnsDelta = new HashMap();
        BgpLabel bgpLabelToAdd = null;
        LinkedList existingRowIdsForPEAndLabel = null;
        Integer existingVpn = null;

        int mappingsSize = mappings.getBgpLabels().size();
        for( int index = 0; index< mappingsSize; index++)
        {
            bgpLabelToAdd = (BgpLabel)mappings.getBgpLabels().get(index);
        
            // search for the label in other vpns, and delete those mappings
            Integer existingVpnForPEAndLabel = null;
            // The PE/label owner lookup comes first, so that rows held by another VPN are removed
            // before this VPN's vpnId/PE mapping is checked.
            if( bgpLabelToAdd.getLabel() != null)
            {
                existingRowIdsForPEAndLabel = new LinkedList();

                existingVpnForPEAndLabel = internalGetVpnForPEAndLabel( con, bgpLabelToAdd.getPEIp(), bgpLabelToAdd.getLabel(), existingRowIdsForPEAndLabel);
                if (existingVpnForPEAndLabel != null
                    && existingVpnForPEAndLabel.intValue() != holder.nameIndex)
                {
                    // these bgp mappings have the same PE & Label, but belong to another vpn
                    int existingRowIdsForPEAndLabelSize = existingRowIdsForPEAndLabel.size();
                    for(int i=0; i < existingRowIdsForPEAndLabelSize; i++)
                    {
                        // Rows are identified by the byte[] IDs collected by
                        // internalGetVpnForPEAndLabel. They are deleted as one batch per label.
                        con.addBatchDeleteBgpLabelByRow( (byte[])existingRowIdsForPEAndLabel.get(i) );
                    }
                    // This batch is executed on con before the checks below. If a later check
                    // throws, these deletions have already run.
                    con.executeDeleteBgpLabelByRowBatch();
                }
            }

            // search for the vpnId/PE in this vpn, and update the label if the label is different
            // (assuming only one VpnId may belong to a VPN for the same PE)

            existingVpn = getVpnByBgpRange( con, bgpLabelToAdd.getPEIp(), bgpLabelToAdd.getVpnId(), 0, 0);
            if( existingVpn != null
                && (name == null) )
            {
                // a bypassed vpn is not expected to own an existing vpnId/PE mapping
                logcat.error( "existingVpn != null for bypassed vpn");
                // Returning here stops processing. Remaining labels and the recorded removals are
                // not handled.
                return null;
            }

            if( existingVpn != null )
            {
                // if vpn was found as belonging to other vpn - we will not allow change of the mappings
                if ( existingVpn.intValue() != holder.nameIndex)
                {
                    // this VpnId/PE combination already belongs to a different vpn
                    // cant allow updating
                    String errorMessage = "Trying to update vpn "+name+" with "+
                        "mappings that are already used by another vpn ("+
                        BgpLabel.vpnIdToString(bgpLabelToAdd.getVpnId())+'@'+IPUtilities.ipLongToString(bgpLabelToAdd.getPEIp())+')';

                    logcat.error( errorMessage);
                    // Labels earlier in the list may already have been written or deleted on con
                    // when this is thrown.
                    throw new IllegalArgumentException( errorMessage);
                }

                // update the mappings if needed
                if( bgpLabelToAdd.getLabel() != null)
                {
                    boolean labelWasAdded =
                        updateLabelForVpn(
                            con,
                            name,
                            holder.nameIndex,
                            bgpLabelToAdd,
                            removedLabels,
                            removedPEs);
                    // If the PE/label was already owned by this VPN, the change is not reported in
                    // delta even when updateLabelForVpn reports an addition.
                    boolean labelAlreadyExists = existingVpnForPEAndLabel != null
                        && holder.nameIndex == existingVpnForPEAndLabel.intValue();

                    // the mapping is not added to the delta if the label
                    // already belonged to this vpn
                    if( labelWasAdded
                        && !labelAlreadyExists)
                    {
                        delta.mappings.addBgpLabel(bgpLabelToAdd);
                    }
                }
            } // if( existingVpn != null )
            else
            {
                // a mapping without a label is inserted as is
                if( bgpLabelToAdd.getLabel() == null)
                {
                    // A label-less mapping without an existing vpnId/PE owner is inserted and
                    // skips the label checks.
                    insertBgpLabel( con, bgpLabelToAdd, holder.nameIndex, name);
                    continue;
                }

                // a bypassed vpn takes over a label/PE combination held by other vpns:
                //     record the removal of the mapping from those vpns
                if (   name == null
                       && existingVpnForPEAndLabel != null )
                {
                    // Column 1 is the VPN name and column 2 its domain index. Deltas are keyed by
                    // name, so several labels taken from the same VPN go into one delta.
                    ResultSet rs = con.getVpnNameAndDomainByIndex(existingVpnForPEAndLabel);
                    while( rs.next())
                    {
                        String anotherVpn = rs.getString(1);

                        VpnData anotherVpnDelta = (VpnData)(otherVpnsDelta.get(anotherVpn));
                        boolean isExist = anotherVpnDelta != null;

                        if( !isExist)
                        {
                            anotherVpnDelta = new VpnData();
                            anotherVpnDelta.name = anotherVpn;
                            anotherVpnDelta.domain = getDomainName(rs.getShort(2));
                            anotherVpnDelta.mappings=new DataRepository.VpnMappingsData();
                        }

                        anotherVpnDelta.removedMappings.addBgpLabel(bgpLabelToAdd);

                        if (!isExist)
                            otherVpnsDelta.put( anotherVpn, anotherVpnDelta);
                    }

                    // Nothing is inserted for a bypassed VPN. Only the other VPNs' removals are
                    // recorded.
                    continue;
                }

                // a named vpn may not set a label for a vpnId/PE that does not exist
                if (   name != null )
                {
                    String errorMessage = "trying to update label "+bgpLabelToAdd.getLabel()+
                        " with PE="+IPUtilities.ipLongToString(bgpLabelToAdd.getPEIp())+
                        ", RD = "+BgpLabel.vpnIdToString(bgpLabelToAdd.getVpnId())+
                        " that do not exist";

                    logcat.error( errorMessage);
                    throw new IllegalArgumentException( errorMessage);
                }

                // all other cases - do nothing

            } // if( existingVpn != null )
        }

        // now handle the labels that were marked for removal
        int removedLabelsSize = removedLabels.size();
        // removedLabels and removedPEs are parallel lists filled by updateLabelForVpn. They are
        // checked only after all labels are applied, because a later label in the same request may
        // map the same PE/label back to this VPN. In that case it is not reported as removed.
        Integer removedLabel = null, existingVpnForPEAndLabel = null;
        BgpLabel bgpLabelToRemove = null;
        for( int index = 0; index< removedLabelsSize; index++)
        {
            removedLabel = (Integer)removedLabels.get(index);
            long removedPE = ((Long)removedPEs.get(index)).longValue();

            existingVpnForPEAndLabel = internalGetVpnForPEAndLabel( con, removedPE, removedLabel.intValue(), null);
            boolean labelExists =existingVpnForPEAndLabel != null
                && holder.nameIndex == existingVpnForPEAndLabel.intValue();

            // report the label as removed unless it is still mapped to this vpn
            if( !labelExists)
            {
                // Only the PE and the label are set. The other constructor arguments are zero.
                bgpLabelToRemove = new BgpLabel( 0, removedPE, removedLabel.intValue(), 0,0,0);
                delta.removedMappings.addBgpLabel( bgpLabelToRemove);
            }
        }
        
        return (VpnData[]) (otherVpnsDelta.values().toArray( new VpnData[otherVpnsDelta.size()]));
    }

    /**
     * Unpacks holders into three parallel arrays, in the same order. For a null or empty input the
     * arrays stay null, so callers pass non-empty arrays only.
     */
    static class CommunitiesHolder
    {
        long[] communities;
        int[] vpnIds;
        String[] vpnNames;

        CommunitiesHolder( CommunityHolder[] comms)
        {
            if (comms != null && comms.length > 0)
            {
                communities = new long[comms.length];
                vpnIds = new int[comms.length];
                vpnNames = new String[comms.length];

                for (int i = 0; i < comms.length; i++)
                {
                    communities[i] = comms[i].community;
                    vpnIds[i] = comms[i].vpnId;
                    vpnNames[i] = comms[i].vpnName;
                }
            }

        }

    }
	static int maxNumberOfAttributes = 10;
		
	private SubscriberData handleUpdateTunneledIPRangesLogic(SmDbConnection con, SubscriberData delta, 
			NameAndDomainIndexHolder holder, String name, long[] ips, 
			int[] numsOfSignificantBits, 
			int[] vpns, long[] communitiesOfTunneledIps, boolean additiveMappings, 
			String[] vpnNames,BooleanContainer isTunneledIpExist) throws SQLException, SubscriberMappingException {
				
		SubscriberData currentRangesSub = new SubscriberData();
		internalGetAllTunneledIPRanges(con , currentRangesSub, holder.nameIndex);
		
		// Reports whether tunneled ranges existed before this update, not after it.
		isTunneledIpExist.setValue((currentRangesSub.mappings.tunneledIps != null && 
				 currentRangesSub.mappings.tunneledIps.length > 0));
		
		SubscriberData returnValue = null;
		if (additiveMappings) {
			returnValue = handleAdditiveUpdateTunneledIPRangesLogic(con, delta, currentRangesSub, holder, name, ips, numsOfSignificantBits, vpns, communitiesOfTunneledIps, vpnNames);
		}
		else {
			returnValue = handleNonAdditiveUpdateTunneledIPRangesLogic(con, delta, currentRangesSub, holder, name, ips, numsOfSignificantBits, vpns, communitiesOfTunneledIps, vpnNames);
		}
		
		//no change recognized while tunneled ranges already exist:
		//return an empty object instead of null
		if (returnValue == null && currentRangesSub.mappings.tunneledIps != null && currentRangesSub.mappings.tunneledIps.length > 0) {
			returnValue = new SubscriberData();
		}
		return returnValue;
	}
		
	
	
	private SubscriberData handleUpdateIPRangesLogic(SmDbConnection con, 
			SubscriberData delta, 
			NameAndDomainIndexHolder holder, 
			String name, long[] ips,
			int[] numsOfSignificantBits, 
			long[] leases,
			boolean additiveMappings,BooleanContainer isIpExist) throws SQLException {
			
		SubscriberData currentRangesSub = new SubscriberData();
		internalGetAllIPRanges(con , currentRangesSub, holder.nameIndex);
		
		isIpExist.setValue(currentRangesSub.mappings.ips != null && 
				currentRangesSub.mappings.ips.length > 0);
		
		// default leases when none were given
		if (leases == null && ips != null) {
			leases = new long[ips.length];
			if (additiveMappings) {
				Arrays.fill(leases, 0);
			}
			else {
				Arrays.fill(leases, -1);
			}
		}
		
		SubscriberData returnValue = null;
		if (additiveMappings) {
			returnValue = handleAdditiveUpdateIPRangesLogic(con, delta, currentRangesSub, holder, name, ips, numsOfSignificantBits, leases);
		}
		else {
			returnValue = handleNonAdditiveUpdateIPRangesLogic(con, delta, currentRangesSub, holder, name, ips, numsOfSignificantBits, leases);
		}
		
		//no change recognized while ranges already exist:
		//return an empty object instead of null
		if (returnValue == null && currentRangesSub.mappings.ips != null && currentRangesSub.mappings.ips.length > 0) {
			returnValue = new SubscriberData();
		}
		return returnValue;
	}
 
	private SubscriberData handleUpdateIPV6RangesLogic(SmDbConnection con, 
			SubscriberData delta, 
			NameAndDomainIndexHolder holder, 
			String name, long[] ips,
			short[] prefix, 
			long[] leases,
			boolean additiveMappings,BooleanContainer isIpExist) throws SQLException {
			
		SubscriberData currentRangesSub = new SubscriberData();
		internalGetAllIPV6Ranges(con , currentRangesSub, holder.nameIndex);
		
		isIpExist.setValue(currentRangesSub.mappings.ips != null && 
				currentRangesSub.mappings.ips.length > 0);
		
		if (leases == null && ips != null) {
			leases = new long[ips.length];
			if (additiveMappings) {
				Arrays.fill(leases, 0);
			}
			else {
				Arrays.fill(leases, -1);
			}
		}
		
		SubscriberData returnValue = null;
		if (additiveMappings) {
			returnValue = handleAdditiveUpdateIPV6RangesLogic(con, delta, currentRangesSub, holder, name, ips, prefix, leases);
		}
		else {
			returnValue = handleNonAdditiveUpdateIPV6RangesLogic(con, delta, currentRangesSub, holder, name, ips, prefix, leases);
		}
		
		//no change recognized while ranges already exist:
		//return an empty object instead of null
		if (returnValue == null && currentRangesSub.mappings.ips != null && currentRangesSub.mappings.ips.length > 0) {
			returnValue = new SubscriberData();
		}
		return returnValue;
	}
	private SubscriberData handleUpdateCommunitiesLogic(SmDbConnection con, SubscriberData delta,
			NameAndDomainIndexHolder holder, String name, long[] communities,
			int[] vpns, String[] vpnNames, boolean additiveMappings) throws SQLException, SubscriberMappingException {		
		SubscriberData currentCommunities = new SubscriberData();
		internalGetAllCommunitiesWithVpnNames(con, currentCommunities, holder.nameIndex);
		
		SubscriberData  returnValue = null;
		if (additiveMappings) {			
			returnValue = handleAdditiveUpdateCommunitiesLogic(con, currentCommunities, holder, name, communities, vpns, vpnNames);
		}
		else {
			returnValue = handleNonAdditiveUpdateCommunitiesLogic(con, delta, currentCommunities, holder, name, communities, vpns, vpnNames);
		}
		
		return returnValue;
	}
	
	private VpnData handleUpdateTunnelIDsLogic(SmDbConnection con, VpnData delta,
			NameAndDomainIndexHolder holder,  String name,  int[] tunnelIDs, boolean additiveMappings) throws SQLException, VpnMappingException {
		
		VpnData currentTunnelsVpn = new VpnData();
		internalGetAllTunnelIDs(con, currentTunnelsVpn, holder.nameIndex);
		
		VpnData returnValue = null;
		if (additiveMappings) {
			returnValue = handleAdditiveUpdateTunnelIDsLogic(con, delta, currentTunnelsVpn, holder, name, tunnelIDs );
		}
		else {
			returnValue = handleNonAdditiveUpdateTunnelIDsLogic(con, delta, currentTunnelsVpn, holder, name, tunnelIDs);
		}
		
		return returnValue;
	}
		
	private boolean handleUpdateTunablesLogic(SmDbConnection con, SubscriberData delta,
			NameAndDomainIndexHolder holder, String name, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables) throws SQLException {
		
		SubscriberData tunablesSub = new SubscriberData();
		internalGetAllTunables(con , tunablesSub, holder.nameIndex);
		
		if (tunableNames != null && tunableNames.length > 0) {
			
			boolean changed = false;
	
			short[] tunableIndices = getTunableIndices(con, tunableNames, true);
			short[] existingIndices = getTunableIndices(con, tunablesSub.tunableNames, false);
			
			// Each of the three buffers holds at most maxNumberOfTunables (40) entries. Only the
			// first addedTunablesIndex, updatedTunablesIndex and unmodifiedTunablesIndex slots are
			// meaningful.
			short[] addedTunableIndicesArray = new short[maxNumberOfTunables];
			int[] addedTunableValuesArray = new int[maxNumberOfTunables];
			int addedTunablesIndex = 0;
			
			short[] updatedTunableIndicesArray = new short[maxNumberOfTunables];
			int[] updatedTunableValuesArray = new int[maxNumberOfTunables];
			int updatedTunablesIndex = 0;
			
			short[] unmodifiedTunableIndicesArray = new short[maxNumberOfTunables];
			int[] unmodifiedTunableValuesArray = new int[maxNumberOfTunables];
			int unmodifiedTunablesIndex = 0;
			
			int index;
			// run over received tunables and check existing tunables
			for (int i = 0; i < tunableIndices.length; i++) {
				index = ArrayUtilities.findInArray(tunableIndices[i], existingIndices);
				if (index >= 0) {
					// An unchanged value is skipped here and picked up by the second loop as
					// unmodified.
					if (tunableValues[i] != tunablesSub.tunableValues[index]) {
						// A null overrideTunables overrides every changed value. A false entry
						// keeps the stored value instead.
						if ((overrideTunables != null) && (!overrideTunables[i])) {
							unmodifiedTunableIndicesArray[unmodifiedTunablesIndex] = existingIndices[index];
							unmodifiedTunableValuesArray[unmodifiedTunablesIndex] = tunablesSub.tunableValues[index];
							unmodifiedTunablesIndex++;
						}
						else {
							updatedTunableIndicesArray[updatedTunablesIndex] = tunableIndices[i]; 
							updatedTunableValuesArray[updatedTunablesIndex] = tunableValues[i];
							updatedTunablesIndex++;
						}
					}
				}
				else {
					addedTunableIndicesArray[addedTunablesIndex] = tunableIndices[i]; 
					addedTunableValuesArray[addedTunablesIndex] = tunableValues[i]; 
					addedTunablesIndex++;
				}
			}
			
			// run over existing tunables and keep those not received or received with the same value
			if (existingIndices != null) {
				for (int i = 0; i < existingIndices.length; i++) {
					index = ArrayUtilities.findInArray(existingIndices[i], tunableIndices);
					// Values received with a different value were already sorted by the first
					// loop, so this keeps only entries not received or received unchanged. Each
					// existing tunable lands in exactly one list.
					if (index < 0 || tunablesSub.tunableValues[i] == tunableValues[index]) {
						unmodifiedTunableIndicesArray[unmodifiedTunablesIndex] = existingIndices[i]; 
						unmodifiedTunableValuesArray[unmodifiedTunablesIndex] = tunablesSub.tunableValues[i]; 
						unmodifiedTunablesIndex++;
					}
				}
			}			
			
			if (addedTunablesIndex > 0) {
				changed = true;
				insertTunables(con, addedTunableIndicesArray, addedTunableValuesArray, addedTunablesIndex, holder.nameIndex, name);
			}
			if (updatedTunablesIndex > 0) {
				changed = true;
				updateTunables(con, updatedTunableIndicesArray, updatedTunableValuesArray, updatedTunablesIndex, holder.nameIndex, name);
			}
		
			// The delta carries the full resulting tunable set, not just changes, in the order
			// unmodified, updated, added. For example, 2 unmodified, 1 updated and 1 added give
			// arrays of length 4.
			delta.tunableNames= new String[unmodifiedTunablesIndex + updatedTunablesIndex + addedTunablesIndex];
			delta.tunableValues = new int[unmodifiedTunablesIndex + updatedTunablesIndex + addedTunablesIndex];
			index = 0;
			for (int i = 0; i < unmodifiedTunablesIndex; i++) {
				delta.tunableNames[index] = getTunableName((unmodifiedTunableIndicesArray[i]));
				delta.tunableValues[index] = unmodifiedTunableValuesArray[i];
				index++;
			}
			for (int i = 0; i < updatedTunablesIndex; i++) {
				delta.tunableNames[index] = getTunableName(updatedTunableIndicesArray[i]);
				delta.tunableValues[index] = updatedTunableValuesArray[i];
				index++;
			}
			for (int i = 0; i < addedTunablesIndex; i++) {
				delta.tunableNames[index] = getTunableName(addedTunableIndicesArray[i]);
				delta.tunableValues[index] = addedTunableValuesArray[i];
				index++;
			}
			
			// Only inserts and updates count as a change; values kept because override was false
			// do not.
			return changed;		
		}
		
		else {
			//no tunables received: return the existing ones
			delta.tunableNames = tunablesSub.tunableNames;
			delta.tunableValues = tunablesSub.tunableValues;
			return false;
		}
	}
	
	
	private void handleUpdatePropertiesLogic(SmDbConnection con,NameAndDomainIndexHolder holder,String name,String[] propertyNames, long[] propertyValues) throws SQLException  {
		if (propertyNames != null && propertyNames.length != 0) {
			setPropertiesImpl(con, name,holder.nameIndex, propertyNames, propertyValues);
		}
	}
	
	private SubscriberData[] mergeIPV6DeltaWithCongestions(SubscriberData delta, SubscriberData[] congestions) {
		if (congestions != null && congestions.length != 0) {			
			// Only the first congestion is compared. When it is the same subscriber, the delta is
			// folded into it: tunables are replaced and removed ranges are appended. Otherwise the
			// delta is prepended at index 0.
			if (congestions[0].name.equals(delta.name)) {				
				congestions[0].tunableNames = delta.tunableNames;
				congestions[0].tunableValues = delta.tunableValues;
				congestions[0].removedMappings.ips = ArrayUtilities.concatArrays(congestions[0].removedMappings.ips, delta.removedMappings.ips);
				// IPv6 removed ranges pair with prefix, where IPv4 uses significantBits.
				congestions[0].removedMappings.prefix = ArrayUtilities.concatArrays(congestions[0].removedMappings.prefix, delta.removedMappings.prefix);
				return congestions;
			} else {
				SubscriberData result[] = new SubscriberData[congestions.length + 1];
				result[0] = delta;
				System.arraycopy(congestions, 0, result, 1, congestions.length);
				return result;
			}
		} else {
			return new SubscriberData[] { delta };
		}
	}

	private SubscriberData[] mergeDeltaWithCongestions(SubscriberData delta, SubscriberData[] congestions) {
		if (congestions != null && congestions.length != 0) {
			
			if (congestions[0].name.equals(delta.name)) {
				
				congestions[0].tunableNames = delta.tunableNames;
				congestions[0].tunableValues = delta.tunableValues;
				congestions[0].removedMappings.ips = ArrayUtilities.concatArrays(congestions[0].removedMappings.ips, delta.removedMappings.ips);
				congestions[0].removedMappings.significantBits = ArrayUtilities.concatArrays(congestions[0].removedMappings.significantBits, delta.removedMappings.significantBits);
				return congestions;
			} else {
				SubscriberData result[] = new SubscriberData[congestions.length + 1];
				result[0] = delta;
				System.arraycopy(congestions, 0, result, 1, congestions.length);
				return result;
			}
		} else {
			return new SubscriberData[] { delta };
		}
	}

	
	private final boolean deltaForPullExists(SubscriberData delta, boolean hasMappings, boolean tunablesChanged, boolean hasDomainChanged, boolean vsaAttributesChanged) {

		// && binds tighter than ||, so a pull delta needs (mappings and changed tunables), removed
		// mappings, or changed VSA attributes. When SE lists are in use it also needs delta.selist
		// to be set, and any domain change suppresses it.
		return ((hasMappings && tunablesChanged || delta.getRemovedMappings().hasMappings() || vsaAttributesChanged) && 
				(useSELists && delta.selist != null || !useSELists) && !hasDomainChanged);
	}
	

	/**
	 * Passes null attribute arrays, so no attributes are written.
	 */
	public SubscriberData[] updateAndReturnCongestions(String domain, String name, long[] ips, int[] significantBits, long[] leases, boolean additiveMappings, String[] tunableNames, int[] tunableValues,
			boolean[] overrideTunables,
			String[] propertyNames, long[] propertyValues) throws SubscriberMappingException {

		return updateAndReturnCongestions(domain, name, ips, significantBits, leases, additiveMappings, tunableNames, tunableValues, overrideTunables,propertyNames, propertyValues,null,null);
	}
	
	
	private void handleUpdateAttributesLogic(SmDbConnection con, NameAndDomainIndexHolder holder,
			String name,  String[] attributesNames,String[] attributesValues) throws SQLException {		
		if (attributesNames != null && attributesValues.length != 0) {
			setAttributesImpl(con, name,holder.nameIndex, attributesNames, attributesValues);
		}
	}

	private String[] setAttributesImpl(SmDbConnection con, String name,int nameIndex,String[] attributeNames, String[] attributeValues) throws SQLException {
		
		short[] attributeIndices = getAttributeIndices(con, attributeNames, true);
		String[] previousValues = getAttributesImpl(con, name,nameIndex, attributeNames, attributeIndices);
		
		// Holds at most maxNumberOfAttributes (10) positions into the request arrays.
		int[] insertAttributes =new int[maxNumberOfAttributes];
		int[] updateAttributes = new int[maxNumberOfAttributes];
		
		int insertAttrCount = 0;
		int updateAttrCount = 0;
		
		// A null previous value means the attribute row is missing and must be inserted. A
		// differing value is updated, and an equal value is left untouched.
		for (int i = 0; i < previousValues.length; i++) {
			if (previousValues[i] == null) {
				insertAttributes[insertAttrCount] = i;
				insertAttrCount ++;
			}  else if (!previousValues[i].equals(attributeValues[i])) {				
				updateAttributes[updateAttrCount] = i;
				updateAttrCount++;			
			}
		}	

		if (insertAttrCount > 0 || updateAttrCount > 0) {						
			if (insertAttrCount > 0) {
				// A single row uses a direct statement, and several rows use one batch. Either way
				// each update count is checked.
				if (insertAttrCount == 1) {
					int index = insertAttributes[0];
					int updateCount = con.insertAttribute(attributeIndices[index], nameIndex, attributeValues[index]);
					checkUpdateCount(updateCount,"insert", "attribute", attributeNames[index], attributeValues[index] + "");
				} else {
					for (int i = 0; i < insertAttrCount; i++) {
						int index = insertAttributes[i];
						con.addBatchInsertAttribute(attributeIndices[index], nameIndex, attributeValues[index]);
					}
					int updateCounts[] = con.executeInsertAttributeBatch();
					for (int i = 0; i < updateCounts.length; i++) {
						// Batch result i corresponds to insertAttributes[i], which maps back to
						// the request position.
						checkUpdateCount(updateCounts[i], "insert", "attribute", attributeNames[insertAttributes[i]], attributeValues[insertAttributes[i]] + "");
					}
				}
			}
			
			if (updateAttrCount > 0) {
				if (updateAttrCount == 1) {
					int index = updateAttributes[0];
					
					int updateCount = con.updateAttribute(attributeIndices[index], nameIndex, attributeValues[index]);
					checkUpdateCount(updateCount, "update", "attribute", attributeNames[index], attributeValues[index] + "");
				} else {
					for (int i = 0; i < updateAttrCount; i++) {
						int index = updateAttributes[i];
						con.addBatchUpdateAttribute(attributeIndices[index], nameIndex, attributeValues[index]);
					}
					int updateCounts[] = con.executeUpdateAttributeBatch();
					for (int i = 0; i < updateCounts.length; i++) {
						checkUpdateCount(updateCounts[i], "update", "attribute", attributeNames[updateAttributes[i]], attributeValues[updateAttributes[i]] + "" );
					}
				}
			}
		}
		
		return previousValues;
	}
	
	
	public SubscriberData[] updateAndReturnCongestions(String domain, String name,long[] ips, int[] significantBits, long[] leases, boolean additiveMappings, String[] tunableNames, int[] tunableValues,
			boolean[] overrideTunables,
			String[] propertyNames, long[] propertyValues, String[] attributesNames, String[] attributesValues) throws SubscriberMappingException {
		SmDbConnection con = null;
		// The per-name lock spans validation, database work and commit. It is released in the
		// finally block together with the connection.
		lock(name);
		try {
			// Input is validated before any connection is taken from the pool.
			DBUtilities.checkIpRanges(ips, significantBits, leases, maxRangeSizeInSignificantBits, null);
			DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables, maxTunableNameLength);
			DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
						
			con = conPool.get();
			NameAndDomainIndexHolder holder = null;			
			SubscriberData delta = null;
			SubscriberData[] congestions = null;			
			
			boolean hasMappings = false;
			boolean tunablesChanged = false;
			boolean hasDomainChanged = false;		
			boolean vsaAttributesChanged = false;		
			
			
			// A lookup that does not create; null means the subscriber is unknown and is created
			// below.
			holder = getNameAndDomainIndexHolder(con, name, domain, false);
						
			if (holder != null) {
				delta = new SubscriberData();
				delta.name = name;
				
				SubscriberData roamingSub = new SubscriberData();				
				hasDomainChanged = handleUpdateDomainLogic(con, delta, holder, domain, name,roamingSub );
				
				SubscriberData addedRangesSub = handleUpdateIPRangesLogic(con, delta, holder, name, ips, significantBits, leases, additiveMappings,new BooleanContainer(false));				
				// True also when the result is the empty placeholder for existing, unchanged
				// ranges.
				boolean hasIPRanges = (addedRangesSub != null);
				
				SubscriberData[] collidingIPRanges = null;
				
				// The placeholder has null ips, so nothing is written for it. Colliding mappings
				// are deleted and collected before the new ranges are inserted, and they come back
				// as congestions.
				if (addedRangesSub != null && addedRangesSub.mappings.ips != null) {
					collidingIPRanges = deleteCollidingIPMappingsAndGetCollisions(con, addedRangesSub.getIPs(), addedRangesSub.getSignificantBits());
					insertIPRanges(con, addedRangesSub.getIPs(), addedRangesSub.getSignificantBits(), addedRangesSub.getLeases(), holder.nameIndex, name);
				}
				
				tunablesChanged = handleUpdateTunablesLogic(con, delta, holder, name, tunableNames, tunableValues, overrideTunables);				
				handleUpdatePropertiesLogic(con, holder, name, propertyNames, propertyValues);
								
				// The SE list is read into the delta only when SE lists are used;
				// deltaForPullExists requires it in that mode.
				if (useSELists) {
					internalGetSEList(con, delta, holder.nameIndex);			
				}
										
				congestions = mergeCollisionsAndDilluteBySELists(name, con, collidingIPRanges, roamingSub);
				
				hasMappings = hasIPRanges;
			} else {
				try {
					holder = getNameAndDomainIndexHolder(con, name, domain, true, true);
				} catch (SubscriberAlreadyExistsException saee) {
					logcat.error("could not create holder", saee);
					return null;
				}
				
				congestions = setAndReturnCongestionsImpl(con, holder, name, ips, significantBits, leases, tunableNames, tunableValues, propertyNames, propertyValues,null,0,null);
				// For a new subscriber the delta is built directly from the request rather than
				// diffed.
				delta = new SubscriberData(domain, name, ips, significantBits, leases, null, null, null, null, null, tunableNames, tunableValues, propertyNames, propertyValues,null,0,null);
				
				tunablesChanged = ((tunableNames != null) && (tunableNames.length > 0));
				hasMappings = ((ips != null) && (ips.length > 0));
			}
			
			// Extended VSA handling runs only with non-null names. Otherwise the plain attribute
			// path is used, which does nothing when names are null.
			if (SmmConfig.getExtendedVSASupport() &&  attributesNames != null) {
				vsaAttributesChanged = handleUpdateVSAAttributesLogic(con, delta,holder, name, attributesNames, attributesValues);
			}
			else {
				handleUpdateAttributesLogic(con, holder, name, attributesNames, attributesValues);
			}
						
			// Changes are committed before the IPv6 lookup below, so that read runs outside the
			// committed update.
			con.commit();
			 			
			// Changed tunables produce a pull delta only for a subscriber with mappings. When no
			// IPv4 ranges were seen, IPv6 ranges are checked instead.
			if (tunablesChanged && !hasMappings) {
				SubscriberData checkIPv6Mappings = new SubscriberData();
				internalGetAllIPV6Ranges(con, checkIPv6Mappings, holder.nameIndex);
				hasMappings = (checkIPv6Mappings.getIPs() != null);
			}
			
			if (deltaForPullExists(delta, hasMappings, tunablesChanged, hasDomainChanged, vsaAttributesChanged)) {
				// The returned delta carries no current IPv4 mappings; removed mappings, tunables
				// and SE list stay.
				delta.mappings.ips = null;
				delta.mappings.significantBits = null;
				return mergeDeltaWithCongestions(delta, congestions);
			}
			else {
				return congestions;
			}			
			
		} catch (SQLException ex) {
			// Any SQL failure is reported and yields null instead of congestions.
			reportSQLException(ex, true, true);			
			return null;
		} finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}


	/**
	 * Tunable changes count only when the subscriber has mappings, so a tunable-only change on a
	 * subscriber without ranges yields no push delta.
	 */
	private final boolean deltaForPushExists(SubscriberData delta, boolean hasMappings, boolean tunablesChanged, boolean hasDomainChanged, boolean vsaAttributesChanged) {
		return delta.mappings.hasMappings() || delta.removedMappings.hasMappings() || (hasMappings && tunablesChanged) || hasDomainChanged || vsaAttributesChanged;
		
	}
	
	/**
	 * Each tunnel ID becomes a VPN name with zero tunnel IP, e.g. {7, 12} gives {"7", "12"} and
	 * {0L, 0L}. Null or empty IDs leave all three arrays null.
	 */
	public SubscriberData[] updateAndReturnIfChanged(String domain, String name,
			long[] ips, int[] sigbits, int[] tunnelIDs, long[] leases, boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues) throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
		
		String[] vpns = null;
		long[] tunnIps = null;
		int[] tunnSigbits = null;
		if (tunnelIDs !=null && tunnelIDs.length >0) {
			vpns = new String[tunnelIDs.length];
			tunnIps = new long[tunnelIDs.length];
			if (supportIPRanges) {
				tunnSigbits = new int[tunnelIDs.length];
			}
			// tunnSigbits exists only when the flag was true above, so the loop must see the same
			// value or it writes into a null array.
			boolean lclSupportIPRanges = supportIPRanges;
			int tunnelIDsLength = tunnelIDs.length;
			for (int i=0;i<tunnelIDsLength;i++) {
				tunnIps[i] = 0L;
				if (lclSupportIPRanges) {
					tunnSigbits[i] =0;
				}
				vpns[i] = tunnelIDs[i] + "";
			}
		}
		
		return updateAndReturnIfChanged(domain, name, new SubscriberMappingsData(ips, sigbits, leases, tunnIps, tunnSigbits, vpns, null, null), additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames, propertyValues);
	}
	
	/**
	 * Returns null for null or empty input and never creates VPNs. The first unknown name throws,
	 * with result i matching vpnNames[i].
	 */
	private int[] getVpnIndices(SmDbConnection con, String domain, String[] vpnNames) throws SQLException, VpnDoesNotExistException {
		
		if (vpnNames == null || vpnNames.length == 0) return null;
		int[] vpnIds = new int[vpnNames.length];
		
		NameAndDomainIndexHolder h = null;
		for (int i=0;i<vpnNames.length;i++) {
			
			h = getVpnNameAndDomainIndexHolder(con, vpnNames[i], domain, false);
			if (h == null) {
				logcat.debug("VPN " + vpnNames[i] + " does not exist");
				throw new VpnDoesNotExistException("VPN " + vpnNames[i] + " does not exist");
			}
			vpnIds[i] = h.nameIndex;
		}
		return vpnIds;
	}


	/**
	 * Resolves each name to its VPN index, with result i matching vpnNames[i]. A VPN in another
	 * domain, or any VPN for a domain-less subscriber (domainIndex -1), is rejected with
	 * IllegalArgumentException. A missing VPN is created only when shouldAddVpn is true.
	 */
	private int[] handleSubscriberVpns(SmDbConnection con, String domain,
			String[] vpnNames, SubscriberData returnData, NameAndDomainIndexHolder subHolder, String subName, boolean shouldAddVpn) throws SQLException, VpnMappingException, VpnDoesNotExistException {
		
		if (vpnNames == null || vpnNames.length == 0) return null;
		LinkedList addedVpns = new LinkedList();
		int[] vpnIds = new int[vpnNames.length];
		VpnMappings vm = null;
		boolean isDebugEnabled = logcat.isDebugEnabled();
		for (int i=0;i<vpnNames.length;i++) {
			
			NameAndDomainIndexHolder h = getVpnNameAndDomainIndexHolder(con, vpnNames[i], domain, false);
			if (h != null) {
				if (domain != null) {
					int domainIndex = getDomainIndex(con, domain, false);
					// Looked up only for the error message.
					String vpnDomain = getDomainName(h.domainIndex);
					if (h.domainIndex != domainIndex) {
						throw new IllegalArgumentException("Domain " + domain + " is different from the VPN domain " + vpnDomain);	
					}
				}
				else if (subHolder.domainIndex == -1) {
					throw new IllegalArgumentException("Tunneled mappings or communities cannot be assigned to domain-less subscribers");	
				}
				vpnIds[i] = h.nameIndex;
			}
			else {
				if (!shouldAddVpn) throw new VpnDoesNotExistException("VPN " + vpnNames[i] + " does not exist");
				// let's try to add the vpn automatically
				try {
					// The name must parse as an int to be auto-created as a VLAN VPN. For example
					// "100" gets mapping "100", "007" gets mapping "7" but is stored under the
					// name "007", and "vpnA" is reported as VpnDoesNotExistException.
					int vlan = Integer.parseInt(vpnNames[i]); // do this to check if the vpn name is only a vlan
					// Placeholder until the newly added VPN's index is read back below.
					vpnIds[i] = -1;
					if (isDebugEnabled) logcat.debug("adding VPN " + vpnNames[i] + " automatically with domain " + domain);
					vm = new VpnMappings(new String[] {vlan + ""}, VpnMappings.ALL_VLAN_MAPPINGS);
					VpnData[] vpnData = this.internalUpdateVpnAndReturnIfChanged(con, domain, vpnNames[i], new VpnMappingsData(vm));
					// Exactly one VpnData is expected; any other result counts as a failed add.
					if (vpnData != null && vpnData.length == 1) {
						
						// Reads the VPN back to get the index the add assigned.
						h = getVpnNameAndDomainIndexHolder(con, vpnNames[i], domain, false);
						
						vpnIds[i] = h.nameIndex;
						addedVpns.add(vpnData[0]);
					}
					else {
						if (isDebugEnabled) logcat.debug("Failed to add VPN");
						throw new IllegalArgumentException("Failed to add VPN " + vpnNames[i] + " to the DB");
					}
				}
				catch (NumberFormatException nfe) {
					if (isDebugEnabled) logcat.debug("Could not automatically create VPN", nfe);
					throw new VpnDoesNotExistException("VPN " + vpnNames[i] + " does not exist");
				}
			}
		}
		// Added VPNs are reported only when returnData is given; it gets an empty array when none
		// were added.
		if (returnData != null) {
			returnData.addedVpns = new VpnData[addedVpns.size()];
			int addedVpnsSize = addedVpns.size();
			for (int i=0;i<addedVpnsSize;i++) {
				returnData.addedVpns[i] = (VpnData)addedVpns.get(i);
			}
		}
		
		return vpnIds;
	}
	
	public SubscriberData[] updateAndReturnIfChanged(String domain, String name, SubscriberMappingsData mappings, boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues) throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException{
			
		return updateAndReturnIfChanged(domain, name, mappings, additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames, propertyValues, null,null);
	}

	/**
	 * Serializes work per subscriber name. The commit runs only after the whole update succeeds.
	 * An SQLException is reported and yields null, and the connection is always closed and the
	 * name unlocked.
	 */
	public SubscriberData[] updateAndReturnIfChanged(String domain, String name, SubscriberMappingsData mappings, boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues, String[] attrNames, String[] attrValues) throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException{
		lock(name);
		SmDbConnection con = null;
		try {
			
			con = conPool.get();
			SubscriberData[] res = internalUpdateAndReturnIfChanged(con, domain, name, mappings, additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames, propertyValues, attrNames, attrValues);
			con.commit();
			return res;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true); 
			return null;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
		
	}

	public SubscriberData[] internalUpdateAndReturnIfChanged(SmDbConnection con, String domain, String name, SubscriberMappingsData mappings, boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues) throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException, SQLException {
		
		return internalUpdateAndReturnIfChanged(con, domain, name, mappings, additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames, propertyValues, null, null);
	}

	/**
	 * Validation runs before a connection is taken. An existing subscriber is updated in place,
	 * while an unknown one is created and its collisions returned. This method commits itself.
	 */
	public SubscriberData[] updateAndReturnCongestionsIPv6(String domain,
			String name, SubscriberMappingsData mappings, boolean additiveMappings,
			String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues,
			String[] attributesNames, String[] attributesValues) throws SubscriberMappingException {
		
		SmDbConnection con = null;
		
		lock(name);
		
		try {
			DBUtilities.checkIPV6Ranges(mappings.getIPs(), mappings.getIPV6Prefix(), mappings.getLeases());
			DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables, maxTunableNameLength);
			DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
			
			con = conPool.get();
			
			
			NameAndDomainIndexHolder holder = null;
			SubscriberData delta = null;
			SubscriberData[] congestions = null;
			SubscriberData addedRangesSub = null;
			boolean hasMappings = false;
			boolean tunablesChanged = false;
			boolean hasDomainChanged = false;
			boolean vsaAttributesChanged = false;
			
			holder = getNameAndDomainIndexHolder(con, name, domain, false);
			
			if (holder != null) {
				delta = new SubscriberData();
				delta.name = name;
				SubscriberData roamingSub = new SubscriberData();
				hasDomainChanged= handleUpdateDomainLogic(con, delta, holder, domain, name, roamingSub);
 				addedRangesSub = handleUpdateIPV6RangesLogic(con, delta, holder, name, mappings.getIPs(), mappings.getIPV6Prefix(), mappings.getLeases(),additiveMappings, new BooleanContainer(false));
				boolean hasIPRanges = addedRangesSub != null;
				SubscriberData[] collidingIPV6Ranges = null;
				if (addedRangesSub != null && addedRangesSub.mappings.ips != null) {
					// Colliding ranges are deleted and captured before the insert so they can be
					// returned as congestions.
					collidingIPV6Ranges = deleteCollidingIPv6AddressesAndGetCollisions(con, addedRangesSub.getIPs(), addedRangesSub.getIPV6Prefix());
					insertIPV6Ranges(con, addedRangesSub.getIPs(), addedRangesSub.getIPV6Prefix(), addedRangesSub.getLeases(), holder.nameIndex, name);
				}
				tunablesChanged = handleUpdateTunablesLogic(con, delta, holder, name, tunableNames, tunableValues, overrideTunables);
				handleUpdatePropertiesLogic(con, holder, name, propertyNames, propertyValues);
				
				if (useSELists) { 
					// SE lists are fetched into delta only when useSELists is set.
					internalGetSEList(con, delta, holder.nameIndex);
				}
				
				congestions = mergeCollisionsAndDilluteBySELists(name, con, collidingIPV6Ranges, roamingSub);
				hasMappings = hasIPRanges;
			}
			else {
				
				try {
					// The lookup above found nothing, so this call must create a new holder; if
					// one already exists, null is returned and nothing is overwritten.
					holder = getNameAndDomainIndexHolder(con, name, domain, true, true); // mustAutoCreate == true, mustCreateNew == true
				}
				catch (SubscriberAlreadyExistsException saee) { // sanity
					logcat.error("could not create holder", saee);
					return null;
				}

				congestions = setAndReturnCongestionsImplIPV6(con, holder, name, mappings.getIPs(), mappings.getIPV6Prefix(), mappings.getLeases(), tunableNames, tunableValues, propertyNames, propertyValues, null,0L,null);
				delta = new SubscriberData(domain, name, mappings, tunableNames, tunableValues, propertyNames, propertyValues, null, 0L, null);
				tunablesChanged = tunableNames !=null && tunableNames.length > 0;
				hasMappings = mappings.getIPs() != null && mappings.getIPs().length > 0;
			}
			
			if (SmmConfig.getExtendedVSASupport() && attributesNames != null) {
				vsaAttributesChanged = handleUpdateVSAAttributesLogic(con, delta, holder, name, attributesNames, attributesValues);
		    }
			else {
				handleUpdateAttributesLogic(con, holder, name, attributesNames, attributesValues);
			}
			
			con.commit();
			 
			// we are going to return the same thing to the pull
			// that was set in the push
								

			if (!deltaForPullExists(delta, hasMappings, tunablesChanged, hasDomainChanged, vsaAttributesChanged)) {
				// no changes
				return congestions;
			}
			
			// Address lists are cleared so the merged result carries this subscriber's other
			// changes without its ranges.
			delta.mappings.ips = null;
			delta.mappings.prefix = null;
			return mergeIPV6DeltaWithCongestions(delta, congestions);
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	/**
	 * Same lock, commit and cleanup pattern as the IPv4 update.
	 */
	public SubscriberData[] updateAndReturnIfChangedIPV6(String domain,
			String name, SubscriberMappingsData mappings, boolean additiveMappings,
			String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues,
			String[] attrNames, String[] attrValues)
			throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
		
		lock(name);
		SmDbConnection con = null;
		try {
			con = conPool.get();
			SubscriberData[] res = internalUpdateAndReturnIfChangedIPV6(con, domain, name, mappings, additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames, propertyValues,
					attrNames, attrValues);
			con.commit();
			return res;
		}
		catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		}
		finally {
			safeClose(null, null, con);
			locker.unlock(name);
		}
	}

	/**
	 * Runs on the caller's connection and never commits. It returns {delta}, {delta, roamingSub},
	 * {ipv4Delta, ipv4RoamingSub, delta, roamingSub}, {roamingSub}, {roamingSub, ipv4RoamingSub}
	 * or null, depending on whether there is a push delta, a domain change and IPv4 ranges.
	 */
	public SubscriberData[] internalUpdateAndReturnIfChangedIPV6(
			SmDbConnection con, String domain, String name, SubscriberMappingsData mappings,
			boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues,
			String[] attributesNames, String[] attributesValues)
			throws SubscriberMappingException, VpnMappingException,
			VpnDoesNotExistException, SQLException {
		
		DBUtilities.checkMappingsIPV6(mappings);
		DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables, maxTunableNameLength);
		DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
		  
		NameAndDomainIndexHolder holder = null;
		
		SubscriberData delta = null;
		boolean hasMappings = false;
		boolean tunablesChanged = false;
		boolean getState = true;
		boolean hasDomainChanged = false;
		boolean vsaAttributesChanged = false;
		
		SubscriberData roamingSub = new SubscriberData();
		SubscriberData ipv4RoamingSub = null;
		
		holder = getNameAndDomainIndexHolder(con, name, domain, false);
		
		if (holder != null) {
			delta = new SubscriberData();
			delta.name = name;
			hasDomainChanged = handleUpdateDomainLogic(con, delta, holder, domain, name, roamingSub);
			// roamingSub carries removals only: its current ranges go into removedMappings and
			// mappings is cleared, for both the IPv6 and the IPv4 copy.
			if (hasDomainChanged && roamingSub.domain !=null) {
				
				// we need to take care of the subscriber's
				// old ip ranges, if any
				internalGetAllIPV6Ranges(con, roamingSub, holder.nameIndex);
				roamingSub.removedMappings = roamingSub.getMappings();
				roamingSub.mappings = null;
				
				ipv4RoamingSub = new SubscriberData();
				internalGetAllIPRanges(con, ipv4RoamingSub, holder.nameIndex);
				
				// The IPv4 copy is kept only when the subscriber has IPv4 ranges; otherwise it
				// stays null and no IPv4 entries are returned.
				if (ipv4RoamingSub.mappings.hasIpMappings()) {
					ipv4RoamingSub.name = roamingSub.name;
					ipv4RoamingSub.domain = roamingSub.domain;
					ipv4RoamingSub.removedMappings = ipv4RoamingSub.getMappings();
					ipv4RoamingSub.mappings = null;
				}
				else {
					ipv4RoamingSub = null;
				}
			}
			BooleanContainer isIpExist = new BooleanContainer(false);
			SubscriberData addedRangesSub = handleUpdateIPV6RangesLogic(con, delta, holder, name, mappings.ips, mappings.prefix, mappings.leases, additiveMappings, isIpExist);
			// Set only when the range logic returned added ranges.
			hasMappings = addedRangesSub != null?true:hasMappings;
			
			if (addedRangesSub != null && addedRangesSub.mappings.ips != null) {
				// Unlike the congestions path, the colliding ranges are deleted here without being
				// returned.
				deleteCollidingIPV6Ranges(con, addedRangesSub.getIPs(), addedRangesSub.getIPV6Prefix());
				insertIPV6Ranges(con, addedRangesSub.getIPs(), addedRangesSub.getIPV6Prefix(), addedRangesSub.getLeases(), holder.nameIndex, name);
			}
			
			tunablesChanged = handleUpdateTunablesLogic(con, delta, holder, name, tunableNames, tunableValues, overrideTunables);
			
			// update properties according to "update semantics"
			handleUpdatePropertiesLogic(con, holder, name, propertyNames, propertyValues);
			
			
			if (SmmConfig.getExtendedVSASupport() && attributesNames != null) {
				vsaAttributesChanged = handleUpdateVSAAttributesLogic(con, delta, holder, name, attributesNames, attributesValues);

				// if attributes changed, than we need all the tunables and ipranges for push (since we use a different struct for attributes), and we want to use
				// the same struct (delta) for both push and pull
				
				if (vsaAttributesChanged) {
					// Refills delta with all current IPv6 ranges and tunables unless tunables
					// changed and ranges were also added in this call, because push and pull share
					// this one delta.
					if (!tunablesChanged || addedRangesSub == null) {  // if no ip ranges were added in this action
						internalGetAllIPV6Ranges(con, delta, holder.nameIndex);
						internalGetAllTunables(con, delta, holder.nameIndex);
					}
				}
			}
			else {
				handleUpdateAttributesLogic(con, holder, name, attributesNames, attributesValues);
			}
		}
		else {
			
			try {
				holder = getNameAndDomainIndexHolder(con, name, domain, true, true); // mustAutoCreate == true, mustCreateNew == true
			}
			catch (SubscriberAlreadyExistsException saee) { // sanity
				logcat.error("could not create holder", saee);
				return null;
			}

			delta = new SubscriberData(domain, name, mappings, tunableNames, tunableValues, 
					propertyNames, propertyValues, null, 0L, null);
			// A new subscriber's attributes go into the delta only with extended VSA support.
			if (SmmConfig.getExtendedVSASupport() && attributesNames != null) {
				delta.attributeNames = attributesNames;
				delta.attributeValues = attributesValues;
				vsaAttributesChanged = true;
			}
			setIPV6SubscriberImpl(con, holder, name, (SubscriberMappingsData)mappings.clone(), delta, tunableNames, tunableValues, propertyNames, propertyValues, null,0L,null,
					attributesNames, attributesValues);			
			tunablesChanged = tunableNames !=null && tunableNames.length > 0;
			hasMappings = mappings.hasMappings();
			getState = false;  // not relevant since this is a new sub
		}
		
		if (deltaForPushExists(delta, hasMappings, tunablesChanged, hasDomainChanged, vsaAttributesChanged)) {
			SubscriberData ipv4Delta = null;

			
			if (hasDomainChanged) {
				// after a domain change, delta is refilled with all the current ranges and tunables of the subscriber
				internalGetAllIPV6Ranges(con, delta, holder.nameIndex); // the delta was originally filled with the push fields - which are the ranges that were added in this action
				internalGetAllTunables(con, delta, holder.nameIndex); // the delta was originally filled with the push fields - which are the tunables that were changed in this action
				
				if (ipv4RoamingSub != null) {
					ipv4Delta = new SubscriberData();
					ipv4Delta.domain = delta.domain;
					ipv4Delta.name = ipv4RoamingSub.name;
					ipv4Delta.mappings = ipv4RoamingSub.removedMappings; // the subscriber's ipv4 ranges, collected above
					ipv4Delta.tunableNames = delta.tunableNames;
					ipv4Delta.tunableValues = delta.tunableValues;
					ipv4Delta.attributeNames = delta.attributeNames;
					ipv4Delta.attributeValues = delta.attributeValues;
		
				}
			}
 
			// A new subscriber has no stored state yet, so state and timestamp are read only for
			// existing ones.
			if (getState) {
				internalGetStateAndTimeStamp(con, delta, holder.nameIndex);
			}			
			
			if (hasDomainChanged && roamingSub.domain !=null) {
			
				if (ipv4Delta == null) {
					return new SubscriberData[] {delta, roamingSub};
				}
				else {
					// The IPv4 entry reports the same state as the IPv6 delta.
					ipv4Delta.state = delta.state;
					ipv4Delta.stateTimestamp = delta.stateTimestamp;
					return new SubscriberData[] {ipv4Delta, ipv4RoamingSub, delta, roamingSub};
				}
			}
			else {
				return new SubscriberData[] {delta};
			}
		} else {
			delta = null;
			if (roamingSub != null && roamingSub.domain != null) {
	        	
				// no other delta, will remove tunables and ipv6
				if (ipv4RoamingSub == null) {
					return new SubscriberData[] {roamingSub};
				}
				else {
					// remove the tunables and ipv6 and also ipv4 entries
					return new SubscriberData[] {roamingSub, ipv4RoamingSub};
				}
        	}
			
			// Nothing to push and no domain move.
			return null;
		}
	}

  /**
   * Applies an update for one subscriber and returns the deltas to push, or null when nothing
   * changed. Array layouts are {delta}, roaming {delta, roamingSub}, roaming with IPv6 {ipV6Delta,
   * ipV6RoamingSub, delta, roamingSub}, and roaming with nothing else to push {roamingSub} or
   * {roamingSub, ipV6RoamingSub}.
   */
  public SubscriberData[] internalUpdateAndReturnIfChanged(SmDbConnection con,
                                                           String domain,
                                                           String name,
                                                           SubscriberMappingsData mappings,
                                                           boolean additiveMappings,
                                                           String[] tunableNames,
                                                           int[] tunableValues,
                                                           boolean[] overrideTunables,
                                                           String[] propertyNames,
                                                           long[] propertyValues,
                                                           String[] attributesNames,
                                                           String[] attributesValues)
      throws SubscriberMappingException, VpnMappingException,
      VpnDoesNotExistException,
      SQLException
  {

    // Input checks run before any read or write, so rejected input leaves the database untouched.
    DBUtilities.checkMappings(mappings);
    DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables,
                              maxTunableNameLength);
    DBUtilities.checkProperties(propertyNames, propertyValues,
                                maxPropertyNameLength);

    NameAndDomainIndexHolder holder = null;
    SubscriberData delta = null;
    boolean hasMappings = false;
    boolean tunablesChanged = false;
    boolean getState = true;
    boolean hasDomainChanged = false;
    boolean vsaAttributesChanged = false;

    SubscriberData roamingSub = new SubscriberData();
    SubscriberData ipV6RoamingSub = null;

    // Lookup without creating: null means a new subscriber, handled in the else branch.
    holder = getNameAndDomainIndexHolder(con, name, domain, false);

    SubscriberData addedVpns = new SubscriberData();

    if (holder != null)
    {
      // This is an existing subscriber
      delta = new SubscriberData();
      delta.name = name;

      hasDomainChanged = handleUpdateDomainLogic(con, delta, holder, domain,
                                                 name, roamingSub);
      // On a domain move, the old ranges are loaded into roamingSub and turned into removals, so
      // the push deletes them from the old domain.
      if (hasDomainChanged && roamingSub.domain != null)
      {
        internalGetAllIPRanges(con, roamingSub, holder.nameIndex);
        internalGetAllTunneledIPRanges(con, roamingSub, holder.nameIndex);

        // Roaming is refused for a subscriber that already holds tunneled IPs when mappings are
        // additive.
        if (roamingSub.getTunneledIPs() != null && additiveMappings)
        {
          logcat.debug("Domain roaming is not allowed for " +
                           "subscribers with private IPs");
          throw new IllegalArgumentException(
              "Domain roaming is not allowed for " +
                  "subscribers with tunneled IPs");
        }
        roamingSub.removedMappings = roamingSub.getMappings();
        roamingSub.mappings = null;

        // Prepare the IPv6 roaming delta for push
        ipV6RoamingSub = new SubscriberData();
        internalGetAllIPV6Ranges(con, ipV6RoamingSub, holder.nameIndex);
        // The IPv6 roaming delta is kept only when IPv6 ranges exist. Otherwise it becomes null
        // and is left out of the returned arrays.
        if (ipV6RoamingSub.mappings.hasIpMappings())
        {
          ipV6RoamingSub.name = roamingSub.name;
          ipV6RoamingSub.domain = roamingSub.domain;
          ipV6RoamingSub.removedMappings = ipV6RoamingSub.getMappings();
          ipV6RoamingSub.mappings = null;
        }
        else
          ipV6RoamingSub = null;

      }

      // Resolve the subscriber's VPN names to VPN ids
      mappings.vpnIds = handleSubscriberVpns(con,
                                             delta.domain, mappings.vpns,
                                             addedVpns, holder, name, true);
      // Primary VPNs resolve in delta.domain as left by the domain step. Community VPNs use the
      // requested domain and record nothing in addedVpns.
      mappings.communityVpnIds =
          handleSubscriberVpns(con,
                               domain, mappings.communityVpns, null, holder,
                               name, false);
      SubscriberData addedCommunitiesSub = null;

      // Add communities mappings if needed
      addedCommunitiesSub =
          handleUpdateCommunitiesLogic(con, delta, holder, name,
                                       mappings.communities,
                                       mappings.communityVpnIds,
                                       mappings.communityVpns,
                                       additiveMappings);
      if (addedCommunitiesSub != null &&
          addedCommunitiesSub.mappings.communities != null)
      {
        // Tunneled ranges released by the implicit logout are merged into mappings. This has to
        // run before the tunneled-range step below, which reads those merged arrays.
        TunneledIpRangesHolder addedTunneledIpRanges =
            handleCommunitiesImplicitLogout(con,
                                            addedCommunitiesSub.getCommunities(),
                                            addedCommunitiesSub.getCommunityVpnsIds(),
                                            addedCommunitiesSub.getCommunityVpnNames(),
                                            delta, holder.nameIndex, name);
        mappings.tunneledIps =
            ArrayUtilities.mergeArrays(mappings.tunneledIps,
                                       addedTunneledIpRanges.ips);
        mappings.tunneledSignificantBits =
            ArrayUtilities.mergeArrays(mappings.tunneledSignificantBits,
                                       addedTunneledIpRanges.sigbits);
        mappings.vpnIds =
            ArrayUtilities.mergeArrays(mappings.vpnIds, addedTunneledIpRanges.vpnIds);
        mappings.vpns =
            ArrayUtilities.mergeArrays(mappings.vpns, addedTunneledIpRanges.vpnNames);
      }

      // Add IP Range mappings if needed
      BooleanContainer isIpExist = new BooleanContainer(false);
      SubscriberData addedRangesSub =
          handleUpdateIPRangesLogic(con, delta, holder, name, mappings.ips,
                                    mappings.significantBits,
                                    mappings.leases, additiveMappings,
                                    isIpExist);
      // Any returned range delta counts as a mapping for the push decision.
      hasMappings =
          (addedRangesSub != null ? true : hasMappings);
      if (addedRangesSub != null && addedRangesSub.mappings.ips != null)
      {
        // Colliding ranges are deleted before the insert, so each range ends up owned by this
        // subscriber only.
        deleteCollidingIPRanges(con, addedRangesSub.getIPs(),
                                addedRangesSub.getSignificantBits());
        insertIPRanges(con, addedRangesSub.getIPs(),
                       addedRangesSub.getSignificantBits(),
                       addedRangesSub.getLeases(), holder.nameIndex, name);
      }

      // Add Tunneled IP Range mappings if needed
      BooleanContainer isTunneledIpExist = new BooleanContainer(false);
      // This also sets isTunneledIpExist. The validity check that follows reads it together with
      // isIpExist, so both range steps must come first.
      SubscriberData addedTunnRangesSub =
          handleUpdateTunneledIPRangesLogic(con, delta, holder, name,
                                            mappings.tunneledIps,
                                            mappings.tunneledSignificantBits,
                                            mappings.vpnIds,
                                            mappings.communitiesOfTunneledIps,
                                            additiveMappings,
                                            mappings.vpns, isTunneledIpExist);

      // Check legality of the mappings
      checkMappingsValidity(name, isTunneledIpExist, isIpExist, mappings,
                            additiveMappings);

      hasMappings = addedTunnRangesSub != null ? true : hasMappings;
      if (addedTunnRangesSub != null &&
          addedTunnRangesSub.mappings.tunneledIps != null)
      {
        deleteCollidingTunneledIPRanges(con,
            addedTunnRangesSub.getTunneledIPs(),
            addedTunnRangesSub.getTunneledSignificantBits(),
            addedTunnRangesSub.getTunneledVpns());
        insertTunneledIPRanges(con,
            addedTunnRangesSub.getTunneledIPs(),
            addedTunnRangesSub.getTunneledSignificantBits(),
            addedTunnRangesSub.getTunneledVpns(),
            addedTunnRangesSub.getCommunitiesOfTunneledIps(),
            holder.nameIndex, name);
      }

      tunablesChanged =
          handleUpdateTunablesLogic(con, delta, holder, name, tunableNames,
                                    tunableValues, overrideTunables);

      handleUpdatePropertiesLogic(con, holder, name, propertyNames,
                                  propertyValues);
      // The VSA path runs only when extended VSA support is on and names are given. Otherwise
      // attributes go through the plain attribute path.
      if (SmmConfig.getExtendedVSASupport() && attributesNames != null)
      {
        vsaAttributesChanged =
            handleUpdateVSAAttributesLogic(con, delta, holder, name,
                                           attributesNames, attributesValues);
        // A VSA-only change still needs a complete delta, so the current ranges and tunables are
        // loaded from the database.
        if (vsaAttributesChanged && (!tunablesChanged || addedRangesSub == null))
        {
          // Fill the rest of the delta for push
          internalGetAllIPRanges(con, delta, holder.nameIndex);
          internalGetAllTunneledIPRangesWithVpnNames(con, delta, holder.nameIndex);
          internalGetAllTunables(con, delta, holder.nameIndex);
        }
      }
      else
      {
        handleUpdateAttributesLogic(con, holder, name, attributesNames,
                                    attributesValues);
      }
    }
    else
    {
      // We have a new subscriber
      try
      {
        // Creates the subscriber. If it already exists by now, nothing is stored or pushed and
        // null is returned.
        holder =
            getNameAndDomainIndexHolder(con, name, domain, true, true);
      }
      catch (SubscriberAlreadyExistsException saee)
      {
        logcat.error("could not create holder", saee);
        return null;
      }
      // Resolve the subscriber's VPN names to VPN ids
      mappings.vpnIds = handleSubscriberVpns(con, domain, mappings.vpns,
                                             addedVpns, holder, name, true);
      mappings.communityVpnIds =
          handleSubscriberVpns(con, domain, mappings.communityVpns, null,
                               holder, name, false);

      delta =
          new SubscriberData(domain, name, mappings, tunableNames,
                             tunableValues, propertyNames, propertyValues,
                             null, 0, null);

      // See if there are changes in the attributes
      if (SmmConfig.getExtendedVSASupport() && attributesNames != null)
      {
        delta.attributeNames = attributesNames;
        delta.attributeValues = attributesValues;
        vsaAttributesChanged = true;
      }

      // Storage receives a clone, so the mappings object held by delta is a different instance
      // from the one handed to setSubscriberImpl.
      setSubscriberImpl(con, holder, name,
                        (SubscriberMappingsData)mappings.clone(), delta,
                        tunableNames, tunableValues, propertyNames,
                        propertyValues, null, 0, null, attributesNames,
                        attributesValues);

      // For a new subscriber, any supplied tunable counts as a change.
      tunablesChanged = tunableNames != null && tunableNames.length > 0;

      hasMappings = (mappings.hasMappings());

      // If we created the subscriber, we don't need to pull
      //   the data from database
      getState = false;
    }

    // Filled only by the primary-VPN resolution, which is the only call given addedVpns.
    delta.addedVpns = addedVpns.addedVpns;

    // If we set some tunable values and the subscriber
    //   doesn't have IPv4 Mappings, we want to check if it has IPv6 mappings
    if (tunablesChanged && !hasMappings)
    {
      // Tunables alone are pushed only when some mapping exists. IPv6 ranges count as such a
      // mapping.
      SubscriberData checkIPv6Mappings = new SubscriberData();
      internalGetAllIPV6Ranges(con, checkIPv6Mappings, holder.nameIndex);
      hasMappings = (checkIPv6Mappings.getIPs() != null);
    }

    // Decide if we want to create a delta for push, based on:
    //   - there are mappings after the update
    //   - tunable values changes
    //   - roaming occurred
    //   - VSA attributes changes
    if (deltaForPushExists(delta, hasMappings, tunablesChanged, hasDomainChanged, vsaAttributesChanged))
    {
      SubscriberData ipV6Delta = null;

      // A roamed subscriber is pushed to the new domain in full: ranges, tunneled ranges and
      // tunables.
      if (hasDomainChanged)
      {
        //copy other data to the delta for push
        internalGetAllIPRanges(con, delta, holder.nameIndex);
        internalGetAllTunneledIPRangesWithVpnNames(con, delta, holder.nameIndex);
        internalGetAllTunables(con, delta, holder.nameIndex);

        if (ipV6RoamingSub != null)
        {
          // The IPv6 ranges removed from the old domain are re-added in the new one, with the same
          // tunables and attributes as delta.
          ipV6Delta = new SubscriberData();
          ipV6Delta.domain = delta.domain;
          ipV6Delta.name = ipV6RoamingSub.name;
          ipV6Delta.mappings = ipV6RoamingSub.removedMappings;
          ipV6Delta.tunableNames = delta.tunableNames;
          ipV6Delta.tunableValues = delta.tunableValues;
          ipV6Delta.attributeNames = delta.attributeNames;
          ipV6Delta.attributeValues = delta.attributeValues;
        }
      }

      // State is fetched only for existing subscribers. A new one has no stored state yet.
      if (getState)
      {
        // Grab the subscriber state and timestamp
        internalGetStateAndTimeStamp(con, delta, holder.nameIndex);
      }

      // Only in the case of roaming we return more than one delta,
      //    in the other cases we return one

      if (hasDomainChanged && roamingSub.domain != null)
      {
        //We have roaming. There are deltas for both domains
        if (ipV6Delta == null)
          return new SubscriberData[]{delta, roamingSub};
        else
        {
          ipV6Delta.state = delta.state;  // state and stateTimestamp are common
          ipV6Delta.stateTimestamp = delta.stateTimestamp;  // for both deltas
          return new SubscriberData[]{ipV6Delta, ipV6RoamingSub, delta, roamingSub};
        }
      }
      else
        return new SubscriberData[]{delta};

    }
    else
    {
      delta = null;

      // We may have roaming only
      if (roamingSub != null && roamingSub.domain != null)
      {
        if (ipV6RoamingSub == null)
          return new SubscriberData[]{roamingSub};
        else
          return new SubscriberData[]{roamingSub, ipV6RoamingSub};
      }
    }


    // Nothing to push
    return null;
  }


  /**
   * Adds and updates VSA attributes for one subscriber and puts the full resulting attribute set
   * into delta. Returns true only when something was inserted or updated.
   */
  private boolean handleUpdateVSAAttributesLogic(SmDbConnection con,
                                                 SubscriberData delta,
                                                 NameAndDomainIndexHolder
                                                     holder, String name,
                                                 String[] attributeNames,
                                                 String[] attributesValues) throws
      SQLException
  {

    SubscriberData vsaAttributeSub = new SubscriberData();

    internalGetAllAttributes(con, vsaAttributeSub, holder.nameIndex);

    // With no requested attributes nothing is written and false is returned.
    if (attributeNames != null && attributeNames.length > 0)
    {
      int updateCount;
      boolean changed = false;

      // Get indices of the requested and the existing attributes
      short[] attributeIndices =
          getAttributeIndices(con, attributeNames, true);
      short[] existingIndices =
          getAttributeIndices(con, vsaAttributeSub.attributeNames, false);

      // Create arrays for updates, additions and unchanged
      short[] addedAttributeIndicesArray = new short[maxNumberOfTunables];
      String[] addedAttributeValuesArray = new String[maxNumberOfTunables];
      int addedAttributesIndex = 0;

      short[] updatedAttributeIndicesArray = new short[maxNumberOfTunables];
      String[] updatedAttributeValuesArray = new String[maxNumberOfTunables];
      int updatedAttributesIndex = 0;

      short[] unmodifiedAttributeIndicesArray = new short[maxNumberOfTunables];
      String[] unmodifiedAttributeValuesArray = new String[maxNumberOfTunables];
      int unmodifiedAttributesIndex = 0;

      // Iterate on new indices and check for additions/updates
      for (int i = 0; i < attributeIndices.length; i++)
      {
        int index =
            ArrayUtilities.findInArray(attributeIndices[i], existingIndices);
        // A matching index with an equal value is neither an update nor an addition.
        if (index >= 0)
        {
          if (attributesValues[i].equals(vsaAttributeSub.attributeValues[index]))
            continue;

          updatedAttributeIndicesArray[updatedAttributesIndex] =
              attributeIndices[i];
          updatedAttributeValuesArray[updatedAttributesIndex] =
              attributesValues[i];
          updatedAttributesIndex++;
        }
        else
        {
          addedAttributeIndicesArray[addedAttributesIndex] = attributeIndices[i];
          addedAttributeValuesArray[addedAttributesIndex] = attributesValues[i];
          addedAttributesIndex++;
        }
      }

      // Iterate on existing indices and find unchanged
      if (existingIndices != null)
      {
        // Existing attributes are kept when unrequested or requested with the same value. Changed
        // ones appear only in the update list, so each attribute lands in exactly one list.
        // Example: stored {a=1,b=2} and requested {a=1,b=3,c=4} give unmodified a=1, updated b=3,
        // added c=4, so the delta has 3 entries.
        for (int i = 0; i < existingIndices.length; i++)
        {
          int index =
              ArrayUtilities.findInArray(existingIndices[i], attributeIndices);
          if (index >= 0)
          {
            if (attributesValues[index].equals(vsaAttributeSub.attributeValues[i]))
            {
              unmodifiedAttributeIndicesArray[unmodifiedAttributesIndex] =
                  existingIndices[i];
              unmodifiedAttributeValuesArray[unmodifiedAttributesIndex] =
                  vsaAttributeSub.attributeValues[i];
              unmodifiedAttributesIndex++;
            }
          }
          else
          {
            unmodifiedAttributeIndicesArray[unmodifiedAttributesIndex] =
                existingIndices[i];
            unmodifiedAttributeValuesArray[unmodifiedAttributesIndex] =
                vsaAttributeSub.attributeValues[i];
            unmodifiedAttributesIndex++;
          }
        }
      }

      // Insert new attributes
      if (addedAttributesIndex > 0)
      {
        changed = true;
        insertAttributes(con, addedAttributeIndicesArray, addedAttributeValuesArray, addedAttributesIndex, holder.nameIndex, name);
      }

      // Update changed attributes
      if (updatedAttributesIndex > 0)
      {
        // A single update uses a plain statement. Two or more go through one batch.
        if (updatedAttributesIndex == 1)
        {
          updateCount = con.updateAttribute(updatedAttributeIndicesArray[0],
                                            holder.nameIndex,
                                            updatedAttributeValuesArray[0]);
          changed = true;
          checkUpdateCount(updateCount, "update", "attribute",
                           updatedAttributeIndicesArray[0] + "",
                           updatedAttributeValuesArray[0]);
        }
        else
        {
          for (int i = 0; i < updatedAttributesIndex; i++)
            con.addBatchUpdateAttribute(updatedAttributeIndicesArray[i],
                                        holder.nameIndex,
                                        updatedAttributeValuesArray[i]);
          int[] updateCounts = con.executeUpdateAttributeBatch();
          changed = true;
          for (int i = 0; i < updateCounts.length; i++)
            checkUpdateCount(updateCounts[i], "update", "attribute", i + "",
                             updatedAttributeValuesArray[i]);
        }

        changed = true;
      }

      // Fill the delta
      delta.attributeNames =
          new String[unmodifiedAttributesIndex + updatedAttributesIndex +
              addedAttributesIndex];
      delta.attributeValues =
          new String[unmodifiedAttributesIndex + updatedAttributesIndex +
              addedAttributesIndex];

      int index = 0;

      for (int i = 0; i < unmodifiedAttributesIndex; i++)
      {
        delta.attributeNames[index] =
            getAttributeName(unmodifiedAttributeIndicesArray[i]);
        delta.attributeValues[index] = unmodifiedAttributeValuesArray[i];
        index++;
      }

      for (int i = 0; i < updatedAttributesIndex; i++)
      {
        delta.attributeNames[index] =
            getAttributeName(updatedAttributeIndicesArray[i]);
        delta.attributeValues[index] = updatedAttributeValuesArray[i];
        index++;
      }

      for (int i = 0; i < addedAttributesIndex; i++)
      {
        delta.attributeNames[index] =
            getAttributeName(addedAttributeIndicesArray[i]);
        delta.attributeValues[index] = addedAttributeValuesArray[i];
        index++;
      }

      return changed;
    }
    else
    {
      delta.tunableNames = vsaAttributeSub.tunableNames;
      delta.tunableValues = vsaAttributeSub.tunableValues;
    }

    return false;
  }

  /**
   * Commits only when the whole update succeeds. The connection is closed on every path, and null
   * is returned if reportSQLException returns.
   */
  public VpnData[] updateVpnAndReturnIfChanged(String domain, String name,
                                               VpnMappingsData mappings) throws
      VpnMappingException
  {

    SmDbConnection con = conPool.get();
    try
    {
      VpnData[] res =
          internalUpdateVpnAndReturnIfChanged(con, domain, name, mappings);
      con.commit();
      return res;
    }
    catch (SQLException ex)
    {
      reportSQLException(ex, true, true);
    }
    finally
    {
      safeClose(null, null, con);
    }
    return null;
  }

  /**
   * Updates one VPN and returns deltas for it and for any other VPN touched by the BGP label
   * logic, or null when none matter. A null name skips the VPN row and tunnel IDs and handles only
   * BGP labels.
   */
  public VpnData[] internalUpdateVpnAndReturnIfChanged(SmDbConnection con,
                                                       String domain,
                                                       String name,
                                                       VpnMappingsData mappings) throws
      VpnMappingException, SQLException
  {
    VpnData delta = new VpnData();
    NameAndDomainIndexHolder holder = null;
    boolean newVpn = false;
    if (name != null)
    {
      delta.name = name;
      delta.domain = domain;
      holder = getVpnNameAndDomainIndexHolder(con, name, domain, true);
      newVpn = holder.wasCreated;
      // A new VPN must name a domain. The exception propagates before the caller's commit.
      if (newVpn)
      {
        if (domain == null)
          throw new IllegalArgumentException("VPN " + name +
                                                 " must be set to a domain");
      }
      else
      {
        // For an existing VPN, a null domain keeps its current domain, and a different domain is
        // refused.
        if (domain == null)
        {
          delta.domain = getDomainName(holder.domainIndex);
        }
        else
        {
          short domainIndex = getDomainIndex(con, domain, true);
          if (domainIndex != holder.domainIndex)
            throw new IllegalArgumentException("Moving VPN " + name +
                                                   " from domain '" +
                                                   getDomainName(holder.
              domainIndex) +
                                                   "' to domain '" +
                                                   domain + " is not allowed");
        }

      }
    }
    else
    {
      // Placeholder holder for the no-name case. The -1 indexes match no VPN row.
      holder = new NameAndDomainIndexHolder(-1, (short)-1);
    }

    if (name != null)
    {
      VpnData addedTunnelIDsVpn =
          handleUpdateTunnelIDsLogic(con, delta, holder, name,
                                     mappings.tunnelIDs, true);
      if (addedTunnelIDsVpn != null && addedTunnelIDsVpn.mappings.tunnelIDs != null)
      {
        // Colliding tunnel IDs are removed before the insert, so each ID stays attached to one
        // VPN.
        deleteCollidingTunnelIDs(con, addedTunnelIDsVpn.getTunnelIDs());
        insertTunnelIDs(con, addedTunnelIDsVpn.getTunnelIDs(), holder.nameIndex, name);
      }
    }

    VpnData[] otherVpnsDelta =
        handleUpdateBgpLabelsLogic(con, delta, holder, name, mappings);

    // This VPN's delta is pushed only if it carries mappings or removals the SCE uses, or the VPN
    // is new.
    boolean isDeltaRelevant =
        delta.mappings.hasMappingsForSCE() ||
            delta.removedMappings.hasMappingsForSCE() || newVpn;

    if (otherVpnsDelta != null && otherVpnsDelta.length > 0)
    {
      if (isDeltaRelevant)
      {
        // Deltas of other VPNs come first and this VPN's delta last.
        VpnData[] merge = new VpnData[otherVpnsDelta.length + 1];
        System.arraycopy(otherVpnsDelta, 0, merge, 0, otherVpnsDelta.length);
        merge[otherVpnsDelta.length] = delta;
        return merge;
      }
      else
      {
        return otherVpnsDelta;
      }
    }
    else if (isDeltaRelevant)
    {
      return new VpnData[]{delta};
    }
    return null;
  }
	static int maxDomainNameLength = 200;
	/** The maximum number of SEs. */
	static int maxNumberOfSEs = 10;
	/** The maximum number of subscribers. */
	static int maxNumberOfSubsribers = 200000;
	static int maxStateSize = 2048;
	static int maxSubscriberNameLength = 64;
	static int maxVpnNameLength = 64;
	/** The time between to consecutive checkpoint during sequential logout. */
	static int timeBetweenCheckpointsInMillis = 60000;

	static int averageNumberOfProperties = 2;
	static int averageNumberOfAttributes = 5;

	static int averageNumberOfTunables = 3;
	/** The maximal average expected number of Sub's SEs. */
	static int averageNumberOfSEs = 2;

	static int averageNumberOfMappings = 1;

	static int averageNumberOfVpnMappings = 1;

  static int maxLocalPropertyNameLength   = 256;
  static int maxLocalPropertyValueLength  = 4096;
	static int maxRepPropertyNameLength = 256;
	static int maxRepPropertyValueLength = 4096;
		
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
			stmt = (PreparedStatement) rs.getStatement();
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
			stmt = (PreparedStatement) rs.getStatement();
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
	

	
    
    /*
     * Returns the subscriber names belonging to specified mapping.
     * @param lastBulkEnd lastName from previous bulk
     * @param numOfSubs number of subscribers to return
     * @param mappingType type of mapping ip or IPv6
     * @return The subscriber names
     */
    public String[] getSubscriberNamesByMapping(String lastBulkEnd, int numOfSubs, String mappingType) throws SubscriberDoesNotExistException {
		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		StringBuilder sql = null;

		try {
			// The effective page size is capped: asking for 5000 names still yields at most 1000
			// while maxSubscriberSearchSize is 1000. The cap is spliced into the SQL text, not
			// bound.
			int max = Math.min(numOfSubs, maxSubscriberSearchSize);
			con = conPool.get();
			// When supportIPRanges is set, the range tables replace the single-address tables for
			// both plain and tunneled IPv4 mappings.
			String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip";
			String tunneledIpTableName = supportIPRanges ? "lorsaza.mappings_tunneled_ip_ranges" : "lorsaza.mappings_tunneled_ip";
			// Paging is keyed on name. A null lastBulkEnd starts from the beginning. Otherwise
			// only names sorting after it are returned, so the caller passes the last name of the
			// previous page.
			if (lastBulkEnd == null) {
				// mappingType must not be null, or equalsIgnoreCase throws. Any value other than
				// the two recognised ones falls through to the last branch.
				if(mappingType.equalsIgnoreCase("ipv4-only")) {
					sql = new StringBuilder();
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index")
					.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL)) order by S.name");
				}
				else if(mappingType.equalsIgnoreCase("ipv6-only")) {
					// The outer joins keep every subscriber, and a null rowid means that
					// subscriber has no row in that mapping table. This branch keeps subscribers
					// with an IPv6 mapping and no IPv4, tunneled or community mapping.
					sql = new StringBuilder();
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index")
					.append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL) order by S.name");
				}
				else{
					sql = new StringBuilder();
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index")
					.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND (d.rowid IS NOT NULL)) order by S.name");
				}
				
			} else {
				if(mappingType.equalsIgnoreCase("ipv4-only")) {
					sql = new StringBuilder();
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  S.name > (?) AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index")
					.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL)) order by S.name");
				}
				else if(mappingType.equalsIgnoreCase("ipv6-only")) {
					sql = new StringBuilder();
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  S.name > (?) AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index")
					.append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL) order by S.name");
				}
				else{
					sql = new StringBuilder();
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  S.name > (?) AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index")
					.append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND (d.rowid IS NOT NULL)) order by S.name");			
				}
			}
			// The statement has a placeholder only when lastBulkEnd is set, so binding must follow
			// the same condition.
			stmnt = con.getConnection().prepareStatement(sql.toString());
			if (lastBulkEnd != null) {
				stmnt.setString(1, lastBulkEnd);
			}

			stmnt.setFetchSize(128);
			rs = SmDbConnection.executeQuery(stmnt);
			ArrayList namesList = new ArrayList();
			while (rs.next()) {
				namesList.add(rs.getString(1));
			}
			// Return results
			if (logcat.isDebugEnabled()) {
				logcat.debug("Output array for the query:" + lastBulkEnd + " with mapping: " + mappingType);
				logcat.debug(namesList);
			}
			// An empty page is returned as null, not as an empty array, and a SQLException also
			// returns null, so callers cannot tell the end of the data from a failure.
			if (namesList.size() == 0) {
				return null;
			} else {
				return (String[]) namesList.toArray(new String[namesList.size()]);
			}
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			// Runs on every path, including the early returns and the SQLException path.
			safeClose(rs, stmnt, con);
		}
	}
    
    // Prepares the query for subscribers having the given value of a named property.
    private PreparedStatement prepareSQLStmt(SmDbConnection con, String propTableName, String propColName, long propValue, String propName, int propIndex, int max, String lastBulkEnd) throws SQLException{
    	PreparedStatement stmnt=null;
    	String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip";
    	// Without lastBulkEnd there is no "name >" placeholder, so propValue and propIndex bind to
    	// positions 1 and 2. With it they shift to 2 and 3.
    	if (lastBulkEnd == null) {
	// propTableName and propColName are spliced into the SQL text, so they must be plain table and
	// column names; only the values are bound. A subscriber matches when it has a row in either
	// the IPv4 or the IPv6 mapping table. DOMAIN_INDEX >= 0 also drops subscribers whose domain
	// index is NULL.
	stmnt = con.getConnection().prepareStatement(
	                new StringBuilder().append(
				"select first ")
				.append(max).append(
				" DISTINCT subs.name from lorsaza.subs subs,")
				.append("lorsaza.").append(propTableName).append(
				" custPropTab,")
				.append(ipTableName).append(" mappings_ip,")
				.append("lorsaza.mappings_ipv6 mappings_ipv6 where ")
				.append(" subs.name_index=custPropTab.name_index and custPropTab.val=(?) and ")
				.append(" custPropTab.")
				.append(propColName)
				.append(
				"=(?) and mappings_ip.name_index(+)=subs.name_index and mappings_ipv6.name_index(+)=subs.name_index AND (mappings_ip.rowid IS  NOT NULL OR mappings_ipv6.rowid IS NOT NULL) and subs.DOMAIN_INDEX >= 0 order by subs.name")
				
				.toString());

            stmnt.setLong(1, propValue);
            stmnt.setInt(2, propIndex);
	} else {
	stmnt = con.getConnection().prepareStatement(
	                new StringBuilder().append(
				"select first ")
				.append(max).append(
				" DISTINCT subs.name from lorsaza.subs subs,")
				.append("lorsaza.").append(propTableName).append(
				" custPropTab,")
				.append(ipTableName).append(" mappings_ip,")
				.append("lorsaza.mappings_ipv6 mappings_ipv6 where ")
				.append(" subs.name > (?) and subs.name_index=custPropTab.name_index and custPropTab.val=(?) and ")
				.append(" custPropTab.")
				.append(propColName)
				.append(
				"=(?) and mappings_ip.name_index(+)=subs.name_index and mappings_ipv6.name_index(+)=subs.name_index AND (mappings_ip.rowid IS  NOT NULL OR mappings_ipv6.rowid IS NOT NULL) and subs.DOMAIN_INDEX >= 0 order by subs.name")
				
				.toString());

	    stmnt.setString(1, lastBulkEnd);
	    stmnt.setLong(2, propValue);
	    stmnt.setInt(3, propIndex);
	}
	return stmnt;
    }

    /**
     * Unlike the long-valued variant, this one inner-joins the IPv4 mapping table only and has no DISTINCT,
     * so subscribers mapped only by IPv6 are not returned.
     */
    private PreparedStatement prepareSQLStmt(SmDbConnection con, String propTableName, String propColName, String propValue, String propName, int propIndex, int max, String lastBulkEnd) throws SQLException
    {
    	PreparedStatement stmnt=null;
    	String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip";
    	if (lastBulkEnd == null) {
	stmnt = con.getConnection().prepareStatement(
	                new StringBuilder().append(
				"select first ")
				.append(max).append(
				" subs.name from lorsaza.subs subs,")
				.append("lorsaza.").append(propTableName).append(
				" custPropTab,")
				.append(ipTableName).append(" mappings_ip where ")
				.append(" subs.name_index=custPropTab.name_index and custPropTab.val=(?) and ")
				.append(" custPropTab.")
				.append(propColName)
				.append(
				"=(?) and subs.name_index=mappings_ip.name_index and subs.DOMAIN_INDEX >= 0 order by subs.name")
				
				.toString());

            stmnt.setString(1, propValue);
            stmnt.setInt(2, propIndex);
	} else {
	stmnt = con.getConnection().prepareStatement(
	                new StringBuilder().append(
				"select first ")
				.append(max).append(
				" subs.name from lorsaza.subs subs,")
				.append("lorsaza.").append(propTableName).append(
				" custPropTab,")
				.append(ipTableName).append(" mappings_ip where ")
				.append(" subs.name > (?) and subs.name_index=custPropTab.name_index and custPropTab.val=(?) and ")
				.append(" custPropTab.")
				.append(propColName)
				.append(
				"=(?) and subs.name_index=mappings_ip.name_index and subs.DOMAIN_INDEX >= 0 order by subs.name")
				
				.toString());

	    stmnt.setString(1, lastBulkEnd);
	    stmnt.setString(2, propValue);
	    stmnt.setInt(3, propIndex);
	}

	return stmnt ;
    }
	//get all subscribers within domain
	public DataRepository.SubscriberData[] getSubscribersInDomain(String lastBulkEnd, int numOfSubscribers, String domain) throws DomainNotFoundException {
		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		try {
			int max = Math.min(numOfSubscribers, maxSubscriberSearchSize);
			con = conPool.get();
			// A null domain selects subscribers whose domain_index is NULL.
			if (domain == null) {
				if (lastBulkEnd == null) {
					stmnt = con.getConnection().prepareStatement("SELECT FIRST " + max + " name FROM lorsaza.subs WHERE domain_index IS NULL ORDER BY name");
				} else {
					stmnt = con.getConnection().prepareStatement(
					                new StringBuilder().append("SELECT FIRST ").append(max).append(
					                                " name FROM lorsaza.subs WHERE (name > (?) AND domain_index IS NULL) ")
					                        .append(
					                                "ORDER BY name").toString());
					stmnt.setString(1, lastBulkEnd);
				}
			} else {
				short domainIndex = this.getDomainIndex(con, domain, false);
				// A negative index is treated as an unknown domain and returns null rather than
				// throwing.
				if (domainIndex < 0) {
					return null;
				}
				if (lastBulkEnd == null) {
					// The same name-keyed paging as above. Here the domain index is bound, so its
					// position shifts from 1 to 2 when lastBulkEnd is present.
					stmnt = con.getConnection().prepareStatement("SELECT FIRST " + max + " name FROM lorsaza.subs WHERE domain_index=(?) ORDER BY name");
					stmnt.setShort(1, domainIndex);
				} else {
					stmnt = con.getConnection().prepareStatement("SELECT FIRST " + max + " name FROM lorsaza.subs WHERE (name > (?) AND domain_index=(?)) ORDER BY name");
					stmnt.setString(1, lastBulkEnd);
					stmnt.setShort(2, domainIndex);
				}
			}
			stmnt.setFetchSize(128);
			rs = SmDbConnection.executeQuery(stmnt);

			DataRepository.SubscriberData[] subs = collectNames(con, rs, false);
			// Commits before returning, so the read does not leave an open transaction on the
			// pooled connection.
			con.commit();
			return subs;
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmnt, con);
		}
	}

	//get subscriber names of the given mapping type within domain
	public String[] getSubscriberNamesInDomainByMapping(String lastBulkEnd, int numOfSubs, String domain, String mappingType) throws DomainNotFoundException, SubscriberDoesNotExistException {
		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		StringBuilder sql = null;
		try {
			int max = Math.min(numOfSubs, maxSubscriberSearchSize);
			con = conPool.get();
			String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip";
			String tunneledIpTableName = supportIPRanges ? "lorsaza.mappings_tunneled_ip_ranges" : "lorsaza.mappings_tunneled_ip";	

			// The domain is resolved before any SQL is built, so an unknown domain returns null
			// without running the mapping query.
			short domainIndex = this.getDomainIndex(con, domain, false);
			if (domainIndex < 0) {
				return null;
			}
			if (lastBulkEnd == null) {
				if(mappingType.equalsIgnoreCase("ipv4-only")) {
					sql = new StringBuilder();
					// Because the domain index is a short, it is appended as a number to the SQL
					// text. Only lastBulkEnd is bound, always at position 1.
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL)) order by S.name");
				}
				else if(mappingType.equalsIgnoreCase("ipv6-only")) {
					sql = new StringBuilder();

					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL) order by S.name");
				}
				else{
					sql = new StringBuilder();
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND (d.rowid IS NOT NULL)) order by S.name");
				}
				
			} else {
				if(mappingType.equalsIgnoreCase("ipv4-only")) {
					sql = new StringBuilder();
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  S.name > (?) AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND (a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND(d.rowid IS NULL)) order by S.name");
				}
				else if(mappingType.equalsIgnoreCase("ipv6-only")) {
					sql = new StringBuilder();
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  S.name > (?) AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL) order by S.name");
				}
				else{
					sql = new StringBuilder();
					sql.append("SELECT first ").append(max).append(
					" DISTINCT S.name FROM lorsaza.subs S, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D")
					.append(" WHERE  S.name > (?) AND A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+)= S.name_index AND D.name_index(+)=S.name_index AND S.domain_index=").append(domainIndex).append(" AND(a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL AND (d.rowid IS NOT NULL)) order by S.name");
					}
			
			}
			stmnt = con.getConnection().prepareStatement(sql.toString());
			if (lastBulkEnd != null) {
				stmnt.setString(1, lastBulkEnd);
			}
			stmnt.setFetchSize(128);
			rs = SmDbConnection.executeQuery(stmnt);
			ArrayList namesList = new ArrayList();
			while (rs.next()) {
				namesList.add(rs.getString(1));
			}
			// Return results
			if (logcat.isDebugEnabled()) {
				logcat.debug("Output array for the query:" + lastBulkEnd + " with mapping: " + mappingType + " in Domain: " + domain);
				logcat.debug(namesList);
			}
			if (namesList.size() == 0) {
				return null;
			} else {
				return (String[]) namesList.toArray(new String[namesList.size()]);
			}
		} catch (SQLException ex) {
			reportSQLException(ex, true, true);
			return null;
		} finally {
			safeClose(rs, stmnt, con);
		}
	}
    /*
     * Returns the names of all cached subscribers, sorted.
     */
    public String[] getAllCachedSubscriberNames() {
    	// Locks the cache so the key set is not changed while it is copied. The result is a sorted
    	// snapshot in natural String order. An empty cache gives an empty array, not null.
    	synchronized(subscriberNamesMap) {
    		LinkedList namesList = new LinkedList();
    		
    		for (Iterator iter = subscriberNamesMap.keySet().iterator(); iter.hasNext();) {
    			String name = (String) iter.next();
    			namesList.add(name);
    		}
    		Collections.sort(namesList);
    		return (String[]) namesList.toArray(new String[namesList.size()]);
    	}
    }
    
    /*
     * Returns the subscriber records corresponding to specified subscriber name prefix:<prefix>*
     */
    public DataRepository.SubscriberData[] getSubscriberPrefix(String prefix, int maxNumOfSubscribers) {
		return getSubscriberPrefix(null, maxNumOfSubscribers, prefix);
	}
    
	/*
	* Returns the subscriber records corresponding to specified subscriber name prefix:<prefix>*,
	* starting from lastBulkEnd subscriber
	*/
	public DataRepository.SubscriberData[] getSubscriberPrefix(String lastBulkEnd, int maxNumOfSubscribers, String prefix) {
		// A null prefix becomes "" so the pattern is "%", which asks for all subscribers subject
		// to the page size.
		if (prefix == null) {
			prefix = "";
		}
		return this.getSubscriberPattern(lastBulkEnd, maxNumOfSubscribers, prefix + '%');
	}

    
	 public String[] getLocalPropertyNames(String prefix) {
	if (prefix == null) {
	    prefix = "";
	}

	ResultSet rs = null;
	// Every local-property method locks the single localDsnConnection, so calls on it run one at a
	// time. The field starts as null and must be set before any of these methods is called, or the
	// synchronized block throws.
	synchronized (localDsnConnection) {
	        try {
	            rs = localDsnConnection.getNamesByPrefix(prefix);
		    LinkedList names = new LinkedList();
		    while (rs.next()) {
			names.add(rs.getString(1));
		    }
		    // No matching names gives an empty array. Only a SQLException gives null.
		    return (String[]) names.toArray(new String[names.size()]);
		} catch (SQLException ex) {
		    reportSQLException(ex);
	            return null;
		} finally {
			safeClose(rs, null, null);
		}
	    }
	}

		public boolean clearLocalProperty(String name) {
	        if (name == null || name.length() == 0) {
	            throw new IllegalArgumentException("name must not be null or empty");
	        }

	    // Returns false only when the delete throws a SQLException; otherwise the result is true.
	    synchronized (localDsnConnection) {
	            try {
	                localDsnConnection.deleteKey(name);
	                return true;
	            } catch (SQLException ex) {
		        reportSQLException(ex);
		        return false;
	            } finally {
	            	ResultSet rs = null;
			safeClose(rs, null, null);
	            }
	        }
	    }

	    public boolean clearLocalProperties(String prefix) {
		if (prefix == null) {
			prefix = "";
		}

	    // A null prefix becomes "", which is passed on as the prefix to delete by.
	    synchronized (localDsnConnection) {
	            try {
	                localDsnConnection.deleteByPrefix(prefix);
			return true;
	            } catch (SQLException ex) {
	                reportSQLException(ex);
			return false;
	            } finally {
	            	ResultSet rs = null;
			safeClose(rs, null, null);
	            }
	        }
	    }

	    public void setLocalProperty(String name, byte[] value) {
	        if (name == null || name.length() == 0) {
	            throw new IllegalArgumentException("name must not be null or empty");
	        }
	        ResultSet rs = null;
	
	        synchronized (localDsnConnection) {
	            try {
	                rs = localDsnConnection.getValue(name);
                    if (rs.next()) {
                	    byte[] currentValue = rs.getBytes(1);
                        // The stored value is rewritten only when its bytes differ; Arrays.equals
                        // treats two nulls as equal. A missing key is inserted instead.
                        if (!Arrays.equals(currentValue, value)) {
                	    localDsnConnection.updateKeyValue(name, value);
                        }
                    } else {
                        localDsnConnection.insertKeyValue(name, value);
                    }
                } catch (SQLException ex) {
                    // A failure is reported but not rethrown, and the method has no return value,
                    // so callers do not learn that the write failed.
                    reportSQLException(ex);
		        } finally {
			safeClose(rs, null, null);
		        }
	        }
	    }

	    public byte[] getLocalProperty(String name) {
	        if (name == null || name.length() == 0) {
	            throw new IllegalArgumentException("name must not be null or empty");
	        }
	        ResultSet rs = null;
	
	        synchronized (localDsnConnection) {
	            try {
	                rs = localDsnConnection.getValue(name);
                    // Only the first matching row is read.
                    if (rs.next()) {
                	    byte[] currentValue = rs.getBytes(1);
                	    return currentValue;
                    }
                } catch (SQLException ex) {
                    reportSQLException(ex);
		        } finally {
			safeClose(rs, null, null);
		        }
	        }
    		// Reached both when the key has no row and after a reported SQLException, so null does
    		// not tell the two apart.
    		return null;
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
        	sub.tunableNames = (String[])nameList.toArray(new String[size]);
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
        	sub.attributeNames = (String[])nameList.toArray(new String[size]);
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
        	sub.propertyNames = (String[])nameList.toArray(new String[size]);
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

 
    /** helper function for fetching subscriber's IP mappings
     * @param con TimesTen connection facade
     * @param sub subscriber name, domain and notification data to be filled
     * @param nameIndex subscriber nameIndex
     * @throws SQLException
     */
    private void internalGetAllIPRanges(SmDbConnection con, SubscriberData sub, int nameIndex) throws SQLException {
        ResultSet rs = null;
        try {
            if (supportIPRanges) {
                rs = con.getAllIPRanges(nameIndex);
                LinkedList<Long> ipList = new LinkedList<Long>();
                LinkedList<Integer> sigbitsList = new LinkedList<Integer>();
                LinkedList<Long> leasesList = new LinkedList<Long>();
                while (rs.next()) {
                    long lowIP = rs.getLong(1);
                    long highIP = rs.getLong(2);
                    Timestamp lease_ts = rs.getTimestamp(3);
                    IpRange r = IpRange.createFromLowHigh(lowIP, highIP);
                    long ip = r.getIpAddr();
                    int sigbits = r.getNumOfSignificantBits();
                    long lease = -1;
                    // A null lease timestamp becomes -1, marking a mapping with no lease.
                    // Otherwise the lease is kept as epoch milliseconds.
                    if (lease_ts != null) {
                        lease = lease_ts.getTime();
                    }
                    ipList.add(new Long(ip));
                    sigbitsList.add(new Integer(sigbits));
                    leasesList.add(new Long(lease));
                }
                int size = ipList.size();
                // When no rows are returned, the mappings arrays are left as they were. Otherwise
                // ips, significantBits and leases are parallel arrays where index i describes one
                // mapping.
                if (size > 0) {
                    sub.mappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
                    sub.mappings.significantBits = ArrayUtilities.convertIntegerListToIntArray(sigbitsList);
                    sub.mappings.leases = ArrayUtilities.convertLongListToLongArray(leasesList);
                }
            } else {
                rs = con.getAllIPAddresses(nameIndex);
                LinkedList<Long> ipList = new LinkedList<Long>();
                LinkedList<Long> leasesList = new LinkedList<Long>();
                while (rs.next()) {
                    long ip = rs.getLong(1);
                    Timestamp lease_ts = rs.getTimestamp(2);
                    // -1 marks a missing lease. A present one is kept as epoch milliseconds from
                    // Timestamp.getTime().
                    long lease = -1;
                    if (lease_ts != null) {
                        lease = lease_ts.getTime();
                    }
                    ipList.add(new Long(ip));
                    leasesList.add(new Long(lease));
                }
                int size = ipList.size();
                if (size > 0) {
                    sub.mappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
                    // Address mode stores only single hosts, so every entry gets 32 significant
                    // bits. This keeps significantBits the same length as ips and leases.
                    sub.mappings.significantBits = new int[size];
                    // For example, 3 address rows give significantBits {32, 32, 32}.
                    Arrays.fill(sub.mappings.significantBits, 32);
                    sub.mappings.leases = ArrayUtilities.convertLongListToLongArray(leasesList);
                }
            }
        } finally {
            // The result set is closed in finally, so it is released even when reading a row
            // throws.
            safeClose(rs, null, null);
        }
    }


    /** helper function for fetching subscriber's IPv6 mappings
     * @param con TimesTen connection facade
     * @param sub subscriber name, domain and notification data to be filled
     * @param nameIndex subscriber nameIndex
     * @throws SQLException
     */
    private void internalGetAllIPV6Ranges(SmDbConnection con, SubscriberData sub, int nameIndex) throws SQLException {
        ResultSet rs = null;
        try {
            rs = con.getAllIPV6Addresses(nameIndex);
            LinkedList<Long> ipList = new LinkedList<Long>();
            LinkedList<Short> prefixList = new LinkedList<Short>();
            LinkedList<Long> leasesList = new LinkedList<Long>();
            while (rs.next()) {
                long ip = rs.getLong(1);
                // The prefix column is read as a signed byte and widened to short. prefixList
                // stays aligned by index with ipList and leasesList.
                short prefix = (short) rs.getByte(2);
                Timestamp lease_ts = rs.getTimestamp(3);
                long lease = -1;
                if (lease_ts != null) {
                    lease = lease_ts.getTime();
                }
                ipList.add(new Long(ip));
                leasesList.add(new Long(lease));
                prefixList.add(Short.valueOf(prefix));
            }
            int size = ipList.size();
            // When no rows are returned, the IPv6 mapping fields are left untouched. Otherwise
            // ips, prefix and leases are parallel by index.
            if (size > 0) {
                sub.mappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
                sub.mappings.prefix = ArrayUtilities.convertShortListToShortArray(prefixList);
                sub.mappings.leases = ArrayUtilities.convertLongListToLongArray(leasesList);
                // prefixCount mirrors the number of rows read and is narrowed to short.
                sub.mappings.prefixCount = (short) size;
            }
        } finally {
            safeClose(rs, null, null);
        }
    }


    /** helper function for fetching subscriber's SE list in case some should be excluded 
     * @param con TimesTen connection facade
     * @param sub subscriber name, domain and notification data to be filled
     * @param nameIndex SE name index of subscriber (same as subscriber name index)
     * @param excludeSeName the name of the SE to be excluded
     * @return true if excludeSeName is in the subscriber's SE list, else false
     * @throws SQLException
     */
    private boolean internalGetSEList(SmDbConnection con, SubscriberData sub, int nameIndex, String excludeSeName) throws SQLException {
        ResultSet rs = null;
        boolean seExist = false;
        try {
            short excludeSeIndex = getSEIndex(excludeSeName, false);
            short excludePreviousSeIndex = getSEPreviousIndex(excludeSeName, false);
            rs = con.getSEList(nameIndex);
            LinkedList<String> seList = new LinkedList<String>();
            while (rs.next()) {
                short seIndex = rs.getShort(1);
                // A stored row matches the excluded SE under either its current or its previous
                // index. Such rows are left out of selist and only reported through the return
                // value.
                if ((excludeSeIndex == seIndex) || (excludePreviousSeIndex == seIndex)) {
                    seExist = true;
                    continue;
                }
                String se = getSEName(seIndex);
                seList.add(se);
            }
            int size = seList.size();
            // An empty result leaves selist unchanged instead of setting an empty array.
            if (size > 0) {
                sub.selist = seList.toArray(new String[size]);
            }
        } finally {
            safeClose(rs, null, null);
        }
        return seExist;
    }



    /** helper function for fetching subscriber's SE list
     * @param con TimesTen connection facade
     * @param sub subscriber name, domain and notification data to be filled
     * @param nameIndex SE name index of subscriber (same as subscriber name index)
     * @throws SQLException
     *
     */
    private void internalGetSEList(SmDbConnection con, SubscriberData sub, int nameIndex) throws SQLException {
        ResultSet rs = null;
        try {
            rs = con.getSEList(nameIndex);
            LinkedList<String> seList = new LinkedList<String>();
            while (rs.next()) {
                short seIndex = rs.getShort(1);
                String se = getSEName(seIndex);
                seList.add(se);
            }
            int size = seList.size();
            // With no SE rows, selist is not touched.
            if (size > 0) {
                sub.selist = seList.toArray(new String[size]);
            }
        } finally {
            safeClose(rs, null, null);
        }
    }


    /** function for deleting collision of IPs based on if ranges or addresses are supported
     * 
     * @param con TimesTen connection facade
     * @param ips array of endpoints of IPs to be deleted
     * @param sigbits array of sigbits defining the IPs prefixes to be deleted 
     */
    private void deleteCollidingIPRanges(SmDbConnection con, long[] ips, int sigbits[]) throws SQLException 
    {
        IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);
        if (ranges != null && ranges.length > 0) {
            // One range is deleted with a direct statement, and two or more are batched and run
            // once. Both branches must use the same storage mode so one call never mixes range and
            // address tables.
            if (ranges.length == 1) {
                if (supportIPRanges) {
                    con.deleteCollidingIPRanges(ranges[0].getMinIpAddr(), ranges[0].getMaxIpAddr());
                } else  {
                    // In address mode only getIpAddr() is sent to the delete. The check runs
                    // first, before any statement for this range is issued.
                    DBUtilities.checkIPRangeToBeAnIPAddress(ranges[0]);
                    con.deleteCollidingIPAddresses(ranges[0].getIpAddr());
                } 
            } else {
                for (int i = 0; i < ranges.length; i++) {
                    if (supportIPRanges) {
                        con.addBatchDeleteCollidingIPRanges(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr());
                    } else {
                        // Each range is checked before it is added to the batch, so checks run in
                        // input order ahead of the single batch execution.
                        DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
                        con.addBatchDeleteCollidingIPAddresses(ranges[i].getIpAddr());
                    }
                }
                if (supportIPRanges) {
                    con.executeDeleteCollidingIPRangesBatch();
                } else {
                    con.executeDeleteCollidingIPAddressesBatch();
                }
            }
        }
    }


    /** function for deleting collision of IPv6 mappings
     * @param con TimesTen connection facade 
     * @param ips array of ips to be deleted
     * @param prefix array of bits representing prefixes of ips to be deleted
     */
    private void deleteCollidingIPV6Ranges(SmDbConnection con, long[] ips, short prefix[]) throws SQLException {
        if (ips != null && ips.length > 0) {
            if (ips.length == 1) {
                // The prefix is narrowed to a byte for both the check and the delete. ips and
                // prefix must be the same length and aligned by index.
                DBUtilities.checkIPRangeToBeAnIPV6Address(ips[0], (byte)prefix[0]);
                con.deleteCollidingIPV6Addresses(ips[0], (byte)prefix[0]);
            } else {
                // Entry i of ips goes with prefix[i]. Two or more entries are batched and then
                // executed once.
                for (int i = 0; i < ips.length; i++) {
                    DBUtilities.checkIPRangeToBeAnIPV6Address(ips[i], (byte)prefix[i]);
                    con.addBatchDeleteCollidingIPV6Addresses(ips[i], (byte)prefix[i]);
                }
                con.executeDeleteCollidingIPV6AddressesBatch();
            }
        }
    }


    /** helper function for deleting collisions of tunneled IPs
     * @param con TimesTen connection facade
     * @param tunnIps tunneled IPs to be deleted
     * @param tunnSigbits tunneled IPs prefixes (represented in significant bits) to be deleted
     * @param vpnIds vpnIndexes of the tunneled IPs to be deleted
     * @throws SQLException
     */
    private void deleteCollidingTunneledIPRanges(SmDbConnection con, long[] tunnIps, int tunnSigbits[], int[] vpnIds) throws SQLException {
        IpRange[] tunneledIps = IPUtilities.createIpRanges(tunnIps, tunnSigbits);
        if (tunneledIps != null && tunneledIps.length > 0) {
            if (tunneledIps.length == 1) {
                if (supportIPRanges) {
                    // vpnIds is indexed in step with the ranges built from tunnIps and
                    // tunnSigbits. It must have at least as many entries, in the same order.
                    con.deleteCollidingTunneledIPRanges(tunneledIps[0].getMinIpAddr(), tunneledIps[0].getMaxIpAddr(), vpnIds[0]);
                } else {
                    DBUtilities.checkTunneledIPRangeToBeAnIPAddress(tunneledIps[0]);
                    con.deleteCollidingTunneledIPAddresses(tunneledIps[0].getIpAddr(), vpnIds[0]); 
                }
            } else {
                // Entry i of the ranges goes with vpnIds[i]. Exactly one entry goes straight to a
                // delete; two or more go through the batch, which runs once after the loop.
                for (int i = 0; i < tunneledIps.length; i++) {
                    if (supportIPRanges) {
                        con.addBatchDeleteCollidingTunneledIPRanges(tunneledIps[i].getMinIpAddr(), tunneledIps[i].getMaxIpAddr(), vpnIds[i]);
                    } else {
                        DBUtilities.checkTunneledIPRangeToBeAnIPAddress(tunneledIps[i]);
                        con.addBatchDeleteCollidingTunneledIPAddresses(tunneledIps[i].getIpAddr(), vpnIds[i]);
                    }
                }
                if (supportIPRanges) {
                    con.executeDeleteCollidingTunneledIPRangesBatch();                    
                } else {
                    con.executeDeleteCollidingTunneledIPAddressesBatch();
                }
            }
        }
    }


    /** function for deleting subscriber's IP mappings and fetching his/hers details in case they are already deleted
     *  depending on function internal layer supports IP ranges or IP addresses.
     *  use this function only if assumed Collision exists,
     *  deletes and returns the mappings received.
     * @param con TimesTen connection facade
     * @param ips IPs to be delted
     * @param sigbits IPs prefixes (represented in significant bits) to be deleted
     * @return list of subscribers whose IPs have been deleted
     * @throws SQLException
     */
    private SubscriberData[] deleteCollidingIPMappingsAndGetCollisions(SmDbConnection con, long[] ips, int sigbits[]) throws SQLException
    {
        // Picks the range or single-address implementation from the shared storage mode. Both
        // return null when nothing collided.
        if (supportIPRanges) {
            return deleteCollidingIPRangesAndGetCollisions(con, ips, sigbits);
        } else {
            return deleteCollidingIPAddressesAndGetCollisions(con, ips, sigbits);
        }
    }
    
    
    /** function for deleting subscriber's IP mappings and fetching his/hers details in case they are already deleted.
     * Assumes TimesTen supports IP ranges.
     * use only if assumed Collision exists.
     * deletes and returns the mappings received.
     * @param con TimesTen connection facade
     * @param ips IPs to be delted
     * @param sigbits IPs prefixes (represented in significant bits) to be deleted
     * @return list of subscribers whose IPs have been deleted
     * @throws SQLException
     */
    private SubscriberData[] deleteCollidingIPRangesAndGetCollisions(SmDbConnection con, long[] ips, int sigbits[]) throws SQLException 
    {
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);
            if (ranges != null && ranges.length > 0) {
                LinkedList<SubscriberData> subsList = new LinkedList<SubscriberData>();
                LinkedList<byte[]> rowsList = new LinkedList<byte[]>();
                LinkedList<Integer> nameIndexList = new LinkedList<Integer>();
                SubscriberData sub = null; 
                for (int i=0; i<ranges.length; i++) {
                    rs = con.getIPRangeCongestions(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr());
                    while (rs.next()) {
                        sub = new SubscriberData();
                        byte[] rowid = rs.getBytes(1);
                        long lowIP = rs.getLong(2);
                        long highIP = rs.getLong(3);
                        IpRange removedRange = IpRange.createFromLowHigh(lowIP,highIP);
                        int nameIndex = rs.getInt(4);
                        nameIndexList.add(new Integer(nameIndex));
                        // rowid and nameIndex are recorded for every congestion row, even when the
                        // subscriber name lookup below finds nothing. Only found subscribers are
                        // added to subsList.
                        rowsList.add(rowid);
                        rs1 = con.getSubscriberNameByIndex(nameIndex);
                        if(rs1.next()) {
                            String name = rs1.getString(1);
                            short domainIndex = rs1.getShort(2);
                            // Only the first name row is used. Any extra row for the same index is
                            // just logged.
                            if (rs1.next()) {
                                logcat.warn("deleteCollidingIPRangesAndGetCollisions:: more than a sinlge name on index " + nameIndex);
                            }
                            // The name and domain index are checked before the domain name is
                            // looked up and copied into the result.
                            sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
                            String domain = getDomainName(domainIndex);
                            sub.name = name;
                            sub.domain = domain;
                            sub.removedMappings.ips = new long[] {removedRange.getMinIpAddr()};
                            sub.removedMappings.significantBits = new int[] {removedRange.getNumOfSignificantBits()};
                            subsList.add(sub);
                        } else {
                            logcat.error("deleteCollidingIPRangesAndGetCollisions:: could not find subscriber for index " + nameIndex);
                        }                        
                    }
                }
                // When no owning subscriber was found, this returns null rather than an empty
                // array, and no rows are deleted. Callers must handle null.
                if (subsList.size() <= 0) {
                    return null;
                }
                if (subsList.size() == 1) {
                    int updateCount = con.deleteIPRangesByRow(rowsList.get(0));
                    if (updateCount != 1) {
                        logcat.warn("deleteCollidingIPRangesAndGetCollisions:: could not delete by rowid " + rowsList.get(0));
                    }
                } else {
                    Iterator<byte[]> iter = rowsList.iterator();
                    while(iter.hasNext()) {
                        con.addBatchDeleteIPRangesByRow(iter.next());
                    }
                    int[] updateCounts = con.executeDeleteIPRangesByRowBatch();
                    for (int i=0; i<updateCounts.length; i++) {
                        // A batch count of -2 is JDBC's Statement.SUCCESS_NO_INFO: the driver ran
                        // the row but gave no count, so it is treated as success. Counts line up
                        // with rowsList by index because rows were added to the batch in list
                        // order.
                        if (updateCounts[i] != 1 && updateCounts[i] != -2) {
                            logcat.warn("deleteCollidingIPRangesAndGetCollisions:: could not delete by rowid " + rowsList.get(i));
                        }
                    }
                }
                
                int nameIndexListSize = nameIndexList.size();
                for (int i=0; i<nameIndexListSize; i++) {
                    // Each recorded nameIndex gets its own current time, so a subscriber with
                    // several removed rows is stamped once per row.
                    con.updateLastUpdateTimestamp(nameIndexList.get(i), System.currentTimeMillis());
                }
                return subsList.toArray(new SubscriberData[subsList.size()]);
            } else {
                return null;
            }
        } finally  {
            safeClose(rs, null, null);
            safeClose(rs1, null, null);
        }
    }


    /** function for deleting subscriber's IP mappings and fetching his/hers details in case they are already deleted.
     * Assumes TimesTen supports IP addresses.
     * use only if assumed Collision exists.
     * deletes and returns the mappings received.
     * @param con
     * @param ips
     * @param sigbits
     * @return
     * @throws SQLException
     */
    private SubscriberData[] deleteCollidingIPAddressesAndGetCollisions(SmDbConnection con, long[] ips, int sigbits[]) throws SQLException 
    {
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);
            if (ranges != null && ranges.length > 0) {
                LinkedList<SubscriberData> subsList = new LinkedList<SubscriberData>();
                LinkedList<byte[]> rowsList = new LinkedList<byte[]>();
                LinkedList<Integer> nameIndexList = new LinkedList<Integer>();
                SubscriberData sub = null; 
                for (int i=0; i<ranges.length; i++) {
                    DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
                    // Address mode looks up collisions by exact address only. The range is checked
                    // first so that only a single host reaches the query.
                    rs = con.getIPAddressCongestions(ranges[i].getIpAddr());
                    while (rs.next()) {
                        sub = new SubscriberData();
                        byte[] rowid = rs.getBytes(1);
                        long ip = rs.getLong(2);
                        int nameIndex = rs.getInt(3);
                        nameIndexList.add(new Integer(nameIndex));
                        rowsList.add(rowid);
                        rs1 = con.getSubscriberNameByIndex(nameIndex);
                        if(rs1.next()) {
                            String name = rs1.getString(1);
                            short domainIndex = rs1.getShort(2);
                            if (rs1.next()) {
                                logcat.warn("deleteCollidingIPAddressesAndGetCollisions:: more than a sinlge name on index " + nameIndex);
                            }
                            sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
                            String domain = getDomainName(domainIndex);
                            sub.name = name;
                            sub.domain = domain;
                            sub.removedMappings.ips = new long[]{ip};
                            // An address-mode removal is always a single host, so it is reported
                            // with 32 significant bits.
                            sub.removedMappings.significantBits = new int[]{32};
                            subsList.add(sub);
                        } else {
                            logcat.error("deleteCollidingIPAddressesAndGetCollisions:: could not find subscriber for index " + nameIndex);
                        }                        
                    }
                }
                if (subsList.size() <= 0) {
                    return null;
                }
                if (subsList.size() == 1) {
                    int updateCount = con.deleteIPAddressesByRow(rowsList.get(0));
                    if (updateCount != 1) {
                        logcat.warn("deleteCollidingIPAddressesAndGetCollisions:: could not delete by rowid " + rowsList.get(0));
                    }
                } else {
                    Iterator<byte[]> iter = rowsList.iterator();
                    while(iter.hasNext()) {
                        con.addBatchDeleteIPAddressesByRow(iter.next());
                    }
                    int[] updateCounts = con.executeDeleteIPAddressesByRowBatch();
                    for (int i=0; i<updateCounts.length; i++) {
                        // -2 is Statement.SUCCESS_NO_INFO, so it counts as success.
                        // updateCounts[i] pairs with rowsList.get(i) because the batch was filled
                        // in list order.
                        if (updateCounts[i] != 1 && updateCounts[i] != -2) {
                            logcat.warn("deleteCollidingIPAddressesAndGetCollisions:: could not delete by rowid " + rowsList.get(i));
                        }
                    }
                }
                
                int nameIndexListSize = nameIndexList.size();
                for (int i=0; i<nameIndexListSize; i++) {
                    con.updateLastUpdateTimestamp(nameIndexList.get(i), System.currentTimeMillis());
                }
                return subsList.toArray(new SubscriberData[subsList.size()]);
            } else {
                return null;
            }
        } finally {
            safeClose(rs, null, null);
            safeClose(rs1, null, null);
        }
    }


    /** function for deleting subscriber's IPv6 mappings and fetching his/hers details in cast they are already deleted.
     * use only if assumed Collision exists.
     * deletes and returns the mappings received.
     * @param con TimesTen connection facade
     * @param ips
     * @param prefixes
     * @return list of subscribers whose IPs have been deleted
     * @throws SQLException
     */
    private SubscriberData[] deleteCollidingIPv6AddressesAndGetCollisions(SmDbConnection con, long[] ips, short[] prefixes) throws SQLException 
    {
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            if (ips != null && ips.length > 0) {
                LinkedList<SubscriberData> subsList = new LinkedList<SubscriberData>();
                LinkedList<byte[]> rowsList = new LinkedList<byte[]>();
                LinkedList<Integer> nameIndexList = new LinkedList<Integer>();
                SubscriberData sub = null; 
                for (int i=0; i<ips.length; i++) {
                    // Each ip/prefix pair is checked before its congestion query runs. prefixes
                    // must have at least as many entries as ips.
                    DBUtilities.checkIPRangeToBeAnIPV6Address(ips[i], (byte)prefixes[i]);
                    rs = con.getIPV6AddressCongestions(ips[i], prefixes[i]);
                    while (rs.next()) {
                        sub = new SubscriberData();
                        byte[] rowid = rs.getBytes(1);
                        long ip = rs.getLong(2);
                        // The prefix column is read as a signed byte and widened to short to match
                        // removedMappings.prefix.
                        short prefix = (short)rs.getByte(3);
                        int nameIndex = rs.getInt(4);
                        nameIndexList.add(new Integer(nameIndex));
                        rowsList.add(rowid);
                        rs1 = con.getSubscriberNameByIndex(nameIndex);
                        if(rs1.next()) {
                            String name = rs1.getString(1);
                            short domainIndex = rs1.getShort(2);
                            if (rs1.next()) {
                                logcat.warn("deleteCollidingIPV6AddressesAndGetCollisions:: more than a sinlge name on index " + nameIndex);
                            }
                            sanityCheckNameDomainIndex(name, nameIndex, domainIndex);
                            String domain = getDomainName(domainIndex);
                            sub.name = name;
                            sub.domain = domain;
                            sub.removedMappings.ips = new long[]{ip};
                            sub.removedMappings.prefix = new short[]{prefix};
                            subsList.add(sub);
                        } else {
                            logcat.error("deleteCollidingIPV6AddressesAndGetCollisions:: could not find subscriber for index " + nameIndex);
                        }                        
                    }
                }
                if (subsList.size() <= 0) {
                    return null;
                }
                if (subsList.size() == 1) {
                    int updateCount = con.deleteIPV6AddressesByRow(rowsList.get(0));
                    if (updateCount != 1) {
                        logcat.warn("deleteCollidingIPV6AddressesAndGetCollisions:: could not delete by rowid " + rowsList.get(0));
                    }
                } else {
                    Iterator<byte[]> iter = rowsList.iterator();
                    while(iter.hasNext()) {
                        con.addBatchDeleteIPV6AddressesByRow(iter.next());
                    }
                    int[] updateCounts = con.executeDeleteIPAddressesByRowBatch();
                    for (int i=0; i<updateCounts.length; i++) {
                        // -2 is Statement.SUCCESS_NO_INFO and counts as success. Counts are read
                        // in the order rows were added to the batch.
                        if (updateCounts[i] != 1 && updateCounts[i] != -2) {
                            logcat.warn("deleteCollidingIPV6AddressesAndGetCollisions:: could not delete by rowid " + rowsList.get(i));
                        }
                    }
                }
                
                int nameIndexListSize = nameIndexList.size();
                for (int i=0; i<nameIndexListSize; i++) {
                    con.updateLastUpdateTimestamp(nameIndexList.get(i), System.currentTimeMillis());
                }
                return subsList.toArray(new SubscriberData[subsList.size()]);
            } else {
                return null;
            }
        } finally {
            safeClose(rs, null, null);
            safeClose(rs1, null, null);
        }
    }


    /** helper function for enquering subscriber's into the community table.
     * @param con TimesTen connection facade
     * @param communities array of community IDs to be enquered
     * @param vpnIds arrat of vpns matching communitiues array
     * @param nameIndex nameIndex of subscriber to enquer
     * @param subName
     * @throws SQLException
     */
    private void insertCommunities(SmDbConnection con, long[] communities, int[] vpnIds, int nameIndex, String subName) throws SQLException {
        if (communities != null && communities.length > 0) {
            // One community is inserted directly and its count is checked. Several are batched and
            // each count is checked separately. vpnIds must be aligned with communities.
            if (communities.length == 1) {
                int updateCount = 0;
                updateCount = con.insertCommunity(communities[0], vpnIds[0], nameIndex);
                // The detail passed to checkUpdateCount is "community-vpn", e.g. "5-3" for
                // community 5 in vpn 3.
                checkUpdateCount(updateCount, "insert","communities", subName, communities[0] + "-" + vpnIds[0] + "");
            } else {
                for (int i=0; i<communities.length; i++) {
                    con.addBatchInsertCommunity(communities[i], vpnIds[i], nameIndex);
                }
                int[] updateCounts = con.executeInsertCommunityBatch();
                for (int i=0; i<updateCounts.length; i++) {
                    checkUpdateCount(updateCounts[i],"insert","communities", subName, communities[i] + "-" + vpnIds[i] + "");
                }
            }
        }
    }


    /** 
     * @param con database connection
     * @param communities list of community ids
     * @param vpnIds list of vpn ids corresponding to communities list
     * @param vpnNames list of vpn names corresponding to communities list
     * @param rowIds list of ids of rows matching the given params. these are to be used for deletion.
     *               Should send a linked list which will receive the rowIds (filled by this function)
     * @return tunneled IPs belonging to requested communities and vpns
     * @throws SQLException
     */
    private TunneledIpRangesHolder getAllTunnelledIpRangesOfCommunity(SmDbConnection con, long[] communities, int[] vpnIds, String[] vpnNames, LinkedList rowIds) 
            throws SQLException 
    {
        // A null communities array gives null, while an empty array gives a holder with no ranges.
        // vpnIds and vpnNames must be at least as long as communities.
        if (communities == null) {
            return null;
        }
        ResultSet rs = null;
        try {
            LinkedList<TunneledIpRangeHolder> tunneledIps = new LinkedList<TunneledIpRangeHolder>();
            for (int i=0; i<communities.length; i++) {
                rs = con.getAllTunneledIpRangesOfCommunity(communities[i],vpnIds[i]);
                while (rs.next()) {
                    long lowIp = rs.getLong(1);
                    long highIp = rs.getLong(2);
                    byte[] row = rs.getBytes(3);
                    IpRange range = IpRange.createFromLowHigh(lowIp,highIp);
                    // Each holder carries the community and vpn that its query used. This lets
                    // callers tell ranges apart when several communities are requested.
                    tunneledIps.add(new TunneledIpRangeHolder(range,vpnIds[i],vpnNames[i],communities[i]));
                    if (rowIds != null) {
                        // Row ids are appended in the same order as the holders, so rowIds entry i
                        // belongs to range i of the returned holder. Passing null skips row id
                        // collection.
                        rowIds.add(row);
                    }
                }
            }
            TunneledIpRangeHolder[] hArr = tunneledIps.toArray(new TunneledIpRangeHolder[tunneledIps.size()]);
            return new TunneledIpRangesHolder(hArr);
        } finally {
            safeClose(rs, null, null);
        }
    }

	/**
	 * Deletes the tunneled IP ranges of the given communities, then the communities themselves.
	 * Returns the removed ranges, or null when communities is null.
	 */
	private TunneledIpRangesHolder deleteCommunites(SmDbConnection con, long[] communities, int[] vpnIds, String[] vpnNames)
			throws SQLException
	{
		if (null == communities) { return null; }

		LinkedList rowIds = new LinkedList();
		TunneledIpRangesHolder rangesToRemove = getAllTunnelledIpRangesOfCommunity(con, communities, vpnIds, vpnNames, rowIds);

		// Delete all ip-ranges of the communities to be removed.
		if (rowIds.size() > 0)
		{
			final int rowIdsSize = rowIds.size();
			byte[] row = null;
			for (int i = 0; i < rowIdsSize; i++)
			{
				row = (byte[]) rowIds.get(i);
				con.addBatchDeleteTunneledIPRangesByRow(row);
			}
			final int[] updateCounts = con.executeDeleteTunneledIPRangesByRowBatch();
			for (int i = 0; i < updateCounts.length; i++)
			{
				// JDBC batches may return Statement.SUCCESS_NO_INFO when the driver executed a row
				// but gave no count, so only other values besides 1 are logged. The counts come
				// back in the order the row ids were added, which is the order of rangesToRemove.
				if (updateCounts[i] != 1 && updateCounts[i] != Statement.SUCCESS_NO_INFO)
				{
					logcat.error("deleteCommunites:: selected ip-range '" + rangesToRemove.get(i) + "' was not found for removal");
				}
			}
		}

		// vpnIds is indexed in parallel with communities; a single community uses the direct
		// delete, and several go through one batch.
		if (communities.length == 1)
		{
			con.deleteCommunity(communities[0], vpnIds[0]);
		}
		else
		{
			for (int i = 0; i < communities.length; i++)
			{
				con.addBatchDeleteCommunity(communities[i], vpnIds[i]);
			}
			con.executeDeleteCommunityBatch();
		}
		return rangesToRemove;
	}

	/**
	 * Moves the communities to this subscriber by deleting them from their owner and inserting
	 * them again under nameIndex.
	 */
	private TunneledIpRangesHolder handleCommunitiesImplicitLogout(SmDbConnection con, long[] communities, int[] communityVpnIds,
			String[] communityVpnNames, DataRepository.SubscriberData delta, int nameIndex, String name) throws SQLException
	{
		// Remove the communities together with their tunneled ip ranges.
		TunneledIpRangesHolder commRanges = deleteCommunites(con, communities, communityVpnIds, communityVpnNames);
		// Re-insert the communities and their tunneled ip ranges for this subscriber
		insertCommunities(con, communities, communityVpnIds, nameIndex, name);
		// The ranges are inserted after their communities and carry the community of each range,
		// so they are re-linked to this subscriber's nameIndex.
		insertTunneledIPRanges(con, commRanges.ips, commRanges.sigbits, commRanges.vpnIds, commRanges.communities, nameIndex, name);
		// delta may be null, and the ranges are merged only when there is one to fill.
		if ((null != delta) && (null != commRanges.ips))
		{
			// Add the tunnelled ip ranges to the result (delta)
			delta.mappings.tunneledIps = ArrayUtilities.mergeArrays(delta.mappings.tunneledIps, commRanges.ips);
			delta.mappings.tunneledSignificantBits =
					ArrayUtilities.mergeArrays(delta.mappings.tunneledSignificantBits, commRanges.sigbits);
			delta.mappings.vpnIds = ArrayUtilities.mergeArrays(delta.mappings.vpnIds, commRanges.vpnIds);
			delta.mappings.vpns = ArrayUtilities.mergeArrays(delta.mappings.vpns, commRanges.vpnNames);
		}

		return commRanges;
	}

	private void deleteCommunitiesAndFillDetails(SmDbConnection con, DataRepository.SubscriberData sub, long[] communities,
			int[] communityVpnIds, String[] communityVpnNames) throws SQLException
	{
		// Remove the communities together with their tunneled ip ranges.
		TunneledIpRangesHolder commRanges = deleteCommunites(con, communities, communityVpnIds, communityVpnNames);
		// commRanges is null when communities was null, and then nothing is added to
		// removedMappings.
		if ((null != commRanges) && (null != commRanges.ips))
		{
			// Add the removed tunnelled ip ranges to the removed mappings
			sub.removedMappings.tunneledIps = ArrayUtilities.mergeArrays(sub.removedMappings.tunneledIps, commRanges.ips);
			sub.removedMappings.tunneledSignificantBits =
					ArrayUtilities.mergeArrays(sub.removedMappings.tunneledSignificantBits, commRanges.sigbits);
			sub.removedMappings.vpnIds = ArrayUtilities.mergeArrays(sub.removedMappings.vpnIds, commRanges.vpnIds);
			sub.removedMappings.vpns = ArrayUtilities.mergeArrays(sub.removedMappings.vpns, commRanges.vpnNames);
		}
	}

	/**
	 * The communities are loaded into sub first, so the delete uses the same arrays that are
	 * reported as removed.
	 */
	private void internalDeleteAllCommunitiesAndFillDetails(SmDbConnection con, DataRepository.SubscriberData sub, int nameIndex)
			throws SQLException
	{
		// Get the existing communities
		internalGetAllCommunitiesWithVpnNames(con, sub, nameIndex);
		// Remove all communities, fill sub with detail
		deleteCommunitiesAndFillDetails(con, sub, sub.mappings.communities, sub.mappings.communityVpnIds,
				sub.mappings.communityVpns);
	}

	/**
	 * tunnIps, tunnSigbits, vpnIds and communities are parallel arrays; entry i of each describes
	 * range i.
	 */
	private void insertTunneledIPRanges(SmDbConnection con, long[] tunnIps, int[] tunnSigbits, int[] vpnIds,
			long[] communities, int nameIndex, String name) throws SQLException
	{
		// The ranges are checked against update counts by index, so createIpRanges must keep the
		// input order.
		IpRange[] ranges = IPUtilities.createIpRanges(tunnIps, tunnSigbits);

		if ((null != ranges) && (ranges.length > 0))
		{
			if (ranges.length == 1)
			{
				int updateCount = 0;
				if (supportIPRanges)
				{
					updateCount =
							con.insertTunneledIPRange(ranges[0].getMinIpAddr(), ranges[0].getMaxIpAddr(), vpnIds[0],
									nameIndex, communities[0]);
				}
				else
				{
					DBUtilities.checkTunneledIPRangeToBeAnIPAddress(ranges[0]);
					updateCount = con.insertTunneledIPAddress(ranges[0].getIpAddr(), vpnIds[0], nameIndex);
				}
				checkUpdateCount(updateCount, "insert", "tunneled-ip-range", name, ranges[0].getMinIpAddr()
						+ "-" + ranges[0].getMaxIpAddr() + '-' + vpnIds[0] + "");
			}
			else
			{
				for (int i = 0; i < ranges.length; i++)
				{
					if (supportIPRanges)
					{
						con.addBatchInsertTunneledIPRange(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), vpnIds[i],
								nameIndex, communities[i]);
					}
					else
					{
						DBUtilities.checkTunneledIPRangeToBeAnIPAddress(ranges[i]);
						con.addBatchInsertTunneledIPAddress(ranges[i].getIpAddr(), vpnIds[i], nameIndex);
					}
				}
				final int[] updateCounts =
						supportIPRanges ? con.executeInsertTunneledIPRangeBatch() : con.executeInsertTunneledIPAddressBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "tunneled-ip-range", name, ranges[i]
							.getMinIpAddr()
							+ "-" + ranges[i].getMaxIpAddr() + '-' + vpnIds[i] + "");
				}
			}
		}
	}

	private void insertIPRanges(SmDbConnection con, long[] ips, int[] sigbits, long[] leases, int nameIndex, String name)
			throws SQLException
	{
		IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);

		if ((null != ranges) && (ranges.length > 0))
		{
			if (null == leases)
			{
				// Missing leases default to -1 for every address, one entry per input ip.
				leases = new long[ips.length];
				Arrays.fill(leases, -1);
			}
			if (ranges.length == 1)
			{
				int updateCount = 0;
				if (supportIPRanges)
				{
					updateCount =
							con.insertIPRange(ranges[0].getMinIpAddr(), ranges[0].getMaxIpAddr(), leases[0], nameIndex);
				}
				else
				{
					DBUtilities.checkIPRangeToBeAnIPAddress(ranges[0]);
					updateCount = con.insertIPAddress(ranges[0].getIpAddr(), leases[0], nameIndex);
				}
				checkUpdateCount(updateCount, "insert", "ip-range", name, ranges[0].getMinIpAddr() + "-"
						+ ranges[0].getMaxIpAddr() + "");
			}
			else
			{
				for (int i = 0; i < ranges.length; i++)
				{
					if (supportIPRanges)
					{
						con.addBatchInsertIPRange(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), leases[i], nameIndex);
					}
					else
					{
						DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
						con.addBatchInsertIPAddress(ranges[i].getIpAddr(), leases[i], nameIndex);
					}
				}
				final int[] updateCounts = supportIPRanges ? con.executeInsertIPRangeBatch() : con.executeInsertIPAddressBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "ip-range", name, ranges[i].getMinIpAddr() + "-"
							+ ranges[i].getMaxIpAddr() + "");
				}
			}
		}
	}

	private void insertIPV6Ranges(SmDbConnection con, long[] ips, short[] prefix, long[] leases, int nameIndex, String name)
			throws SQLException
	{
		if ((null != ips) && (ips.length > 0))
		{
			if (null == leases)
			{
				leases = new long[ips.length];
				Arrays.fill(leases, -1);
			}
			if (ips.length == 1)
			{
				int updateCount = 0;
				// The prefix is narrowed to a byte before the check and the insert.
				DBUtilities.checkIPRangeToBeAnIPV6Address(ips[0], (byte) prefix[0]);
				updateCount = con.insertIPV6Address(ips[0], (byte) prefix[0], leases[0], nameIndex);
				// Each IPv6 entry is a single address, so it is logged as ip-ip.
				checkUpdateCount(updateCount, "insert", "ip-range", name, ips[0] + "-" + ips[0] + "");
			}
			else
			{
				for (int i = 0; i < ips.length; i++)
				{
					DBUtilities.checkIPRangeToBeAnIPV6Address(ips[i], (byte) prefix[i]);
					con.addBatchInsertIPV6Address(ips[i], (byte) prefix[i], leases[i], nameIndex);
				}
				final int[] updateCounts = con.executeInsertIPV6AddressBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "ip-range", name, ips[i] + "-" + ips[i] + "");
				}
			}
		}
	}

	private void insertBgpLabel(SmDbConnection con, BgpLabel bgpLabel, int nameIndex, String name) throws SQLException
	{
		int updateCount = con.insertBgpLabel(bgpLabel, nameIndex);
		if (updateCount != 1)
		{
			logcat.warn("unexpected update count - " + updateCount + " while performing insert of bgp labels to subscriber "
					+ name);
		}
	}

	private void deleteCollidingTunnelIDs(SmDbConnection con, int[] tunnelIDs) throws SQLException
	{
		if ((null != tunnelIDs) && (tunnelIDs.length > 0))
		{
			if (tunnelIDs.length == 1)
			{
				con.deleteCollidingTunnelIDs(tunnelIDs[0]);
			}
			else
			{
				for (int i = 0; i < tunnelIDs.length; i++)
				{
					con.addBatchDeleteCollidingTunnelIDs(tunnelIDs[i]);
				}
				con.executeDeleteCollidingTunnelIDsBatch();
			}
		}
	}

	private void insertTunnelIDs(SmDbConnection con, int[] tunnelIDs, int nameIndex, String name) throws SQLException
	{
		if ((null != tunnelIDs) && (tunnelIDs.length > 0))
		{
			if (tunnelIDs.length == 1)
			{
				int updateCount = con.insertTunnelID(tunnelIDs[0], nameIndex);
				checkUpdateCount(updateCount, "insert", "tunnel-id", name, tunnelIDs[0] + "");
			}
			else
			{
				for (int i = 0; i < tunnelIDs.length; i++)
				{
					con.addBatchInsertTunnelID(tunnelIDs[i], nameIndex);
				}
				final int[] updateCounts = con.executeInsertTunnelIDBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "tunnel-id", name, tunnelIDs[i] + "");
				}
			}
		}
	}

	/**
	 * Only the first len entries are written; the guard tests the array, so len must not exceed
	 * its length.
	 */
	private void insertTunables(SmDbConnection con, short[] tunableIndices, int[] values, int len, int nameIndex, String name)
			throws SQLException
	{
		if ((null != tunableIndices) && (tunableIndices.length > 0))
		{
			if (len == 1)
			{
				int updateCount = con.insertTunable(tunableIndices[0], nameIndex, values[0]);
				checkUpdateCount(updateCount, "insert", "tunable", name + '/' + tunableIndices[0], values[0] + "");
			}
			else
			{
				for (int i = 0; i < len; i++)
				{
					con.addBatchInsertTunable(tunableIndices[i], nameIndex, values[i]);
				}
				final int[] updateCounts = con.executeInsertTunableBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "tunable", name + '/' + tunableIndices[i],
							values[i] + "");
				}
			}
		}
	}

	private void updateTunables(SmDbConnection con, short[] tunableIndices, int[] values, int len, int nameIndex, String name)
			throws SQLException
	{
		if ((null != tunableIndices) && (tunableIndices.length > 0))
		{
			if (len == 1)
			{
				int updateCount = con.updateTunable(tunableIndices[0], nameIndex, values[0]);
				checkUpdateCount(updateCount, "update", "tunable", name + '/' + tunableIndices[0], values[0] + "");
			}
			else
			{
				for (int i = 0; i < len; i++)
				{
					con.addBatchUpdateTunable(tunableIndices[i], nameIndex, values[i]);
				}
				final int[] updateCounts = con.executeUpdateTunableBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "update", "tunable", name + '/' + tunableIndices[i],
							values[i] + "");
				}
			}
		}
	}

	private void insertProperties(SmDbConnection con, short[] propertyIndices, long[] values, int len, int nameIndex, String name)
			throws SQLException
	{
		if ((null != propertyIndices) && (propertyIndices.length > 0))
		{
			if (len == 1)
			{
				int updateCount = con.insertProperty(propertyIndices[0], nameIndex, values[0]);
				checkUpdateCount(updateCount, "insert", "property", name + '/' + propertyIndices[0], values[0] + "");
			}
			else
			{
				for (int i = 0; i < len; i++)
				{
					con.addBatchInsertProperty(propertyIndices[i], nameIndex, values[i]);
				}
				final int[] updateCounts = con.executeInsertPropertyBatch();

				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "property", name + '/' + propertyIndices[i],
							values[i] + "");
				}
			}
		}
	}

	private void insertAttributes(SmDbConnection con, short[] attrIndices, String[] values, int len, int nameIndex, String name)
			throws SQLException
	{
		if ((null != attrIndices) && (attrIndices.length > 0))
		{
			if (len == 1)
			{
				int updateCount = con.insertAttribute(attrIndices[0], nameIndex, values[0]);
				checkUpdateCount(updateCount, "insert", "attribute", name + '/' + attrIndices[0], values[0] + "");
			}
			else
			{
				for (int i = 0; i < len; i++)
				{
					con.addBatchInsertAttribute(attrIndices[i], nameIndex, values[i]);
				}
				final int[] updateCounts = con.executeInsertAttributeBatch();

				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "atribute", name + '/' + attrIndices[i], values[i]
							+ "");
				}
			}
		}
	}

	private void updateSubscriberState(SmDbConnection con, byte[] state, long timestamp, int nameIndex, boolean forceUpdate,
			String name) throws SQLException
	{
		if (null != state)
		{
			int updateCount = con.updateSubscriberStateAndTimeStamp(nameIndex, state, timestamp, forceUpdate);
			// The logged detail carries the timestamp and the state length, not the state bytes.
			checkUpdateCount(updateCount, "update", "state", name + '/' + timestamp, state.length + "");
		}
	}

	private void insertSEs(SmDbConnection con, short[] seIndices, int nameIndex, String name) throws SQLException
	{
		if ((null != seIndices) && (seIndices.length > 0))
		{
			if (seIndices.length == 1)
			{
				// Each SE row gets the time at which it is added.
				int updateCount = con.insertSE(seIndices[0], nameIndex, System.currentTimeMillis());
				checkUpdateCount(updateCount, "insert", "SCE", name, seIndices[0] + "");
			}
			else
			{
				for (int i = 0; i < seIndices.length; i++)
				{
					con.addBatchInsertSE(seIndices[i], nameIndex, System.currentTimeMillis());
				}
				final int[] updateCounts = con.executeInsertSEBatch();
				for (int i = 0; i < updateCounts.length; i++)
				{
					checkUpdateCount(updateCounts[i], "insert", "SCE", name, seIndices[i] + "");
				}
			}
		}
	}

	/**
	 * used as a recover from internalUpdateSENoFail.
	 */
	private void internalInsertSENoFail(SmDbConnection con, short seIndex, int nameIndex, long timestamp)
	{
		// Any failure of the insert falls back to updating the last requested time of the same SE
		// row. A failure of that update is reported only when debug logging is on.
		try
		{
			con.insertSE(seIndex, nameIndex, timestamp);
		}
		catch (SQLException ex)
		{
			try
			{
				con.updateLastRequestedSE(seIndex, nameIndex, timestamp);
			}
			catch (SQLException ex1)
			{
				if (logcat.isDebugEnabled()) reportSQLException(ex1);
			}
		}
	}

	/**
	 * Deletes every SE of the subscriber except the given seName (and its previous index), reports the deleted ones in
	 * sub.removedSeList and then updates the given SE.
	 */
	private void internalUpdateExclusiveSE(SmDbConnection con, String seName, int nameIndex, DataRepository.SubscriberData sub)
			throws SQLException
	{
		ResultSet rs = null;
		try
		{
			final short seIndex = getSEIndex(seName, false);
			final short prevSeIndex = getSEPreviousIndex(seName, false);

			rs = con.getSEList(nameIndex);

			// delete all SE but the given one.
			short currentSeIndex;
			String se;
			LinkedList seList = new LinkedList();
			while (rs.next())
			{
				currentSeIndex = rs.getShort(1);
				// Both the current and the previous index of the given SE are kept, so a check
				// point under either index survives.
				if ((currentSeIndex != seIndex) && (currentSeIndex != prevSeIndex))
				{
					con.deleteSE(currentSeIndex, nameIndex);

					se = getSEName(currentSeIndex);
					seList.add(se);
				}
			}
			int size = seList.size();
			if (size > 0)
			{
				// removedSeList is left unchanged when no SE was deleted.
				sub.removedSeList = (String[]) seList.toArray(new String[size]);
			}

			// update the given SE
			internalUpdateSENoFail(con, seName, nameIndex);
		}
		finally
		{
			safeClose(rs, null, null);
		}
	}

	/**
	 * Updates the entry of the given seName for the subscriber, using its previous index when there is one. Errors are
	 * reported and do not propagate; if the previous index cannot be read, the SE entry is inserted directly.
	 */
	private void internalUpdateSENoFail(SmDbConnection con, String seName, int nameIndex)
	{

		try
		{
			final short seIndex = getSEIndex(seName, false);

			// handle SE check point
			short prevSeIndex;
			try
			{
				prevSeIndex = getSEPreviousIndex(seName, false);
				// -1 means the SE has no previous index, and then the entry is updated under its
				// current index on both sides.
				if (prevSeIndex != -1)
				{
					internalUpdateSENoFail(con, prevSeIndex, seIndex, nameIndex);
				}
				else
				{
					internalUpdateSENoFail(con, seIndex, seIndex, nameIndex);
				}
			}
			catch (SQLException ex)
			{
				if (logcat.isDebugEnabled()) reportSQLException(ex);
				// could not check prev index of the SE, just insert new entry of the SE
				internalInsertSENoFail(con, seIndex, nameIndex, System.currentTimeMillis());
			}
		}
		catch (SQLException e)
		{
			reportSQLException(e);
		}
		return;
	}

	public SubscriberMappingsData getIPRanges(String name) throws SubscriberDoesNotExistException
	{
		SmDbConnection con = null;
		ResultSet rs = null;
		int nameIndex;
		try
		{
			// A name that is not cached is looked up in the database.
			final NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
			if (null == holder) { throw new SubscriberDoesNotExistException(name + " subscriber doesn't exist in the database"); }
			nameIndex = holder.nameIndex;

			con = conPool.get();
			DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
			sub.name = name;

			internalGetAllIPRanges(con, sub, nameIndex);

			return sub.mappings;
		}
		catch (SQLException ex)
		{
			// On a database error the call reports the error and returns null rather than
			// mappings.
			reportSQLException(ex, true, true);
			return null;
		}
		finally
		{
			safeClose(rs, null, con);
		}
	}

	/**
	 * Returns false on a database error and otherwise the result of the lease update.
	 */
	public boolean extendLease(long ip, int significantbits, long lease)
	{
		SmDbConnection con = null;

		try
		{
			// significantbits is narrowed to a byte, so only its low 8 bits reach the range.
			final IpRange range = IpRange.createFromSignificantBits(ip, (byte) significantbits);
			// Without range support, a lease can only be extended for a single address.
			if (!DataRepositoryTimesTenImpl.supportIPRanges)
			{
				DBUtilities.checkIPRangeToBeAnIPAddress(range);
			}

			IpRangeAndExpirationTime[] ranges =
					new IpRangeAndExpirationTime[] { new IpRangeAndExpirationTime(range, lease) };

			con = conPool.get();
			boolean scs = internalUpdateIPRangeLeases(con, ranges, true);
			// The update is committed even when it reports no success; the result is passed on to
			// the caller.
			con.commit();

			return scs;
		}
		catch (SQLException ex)
		{
			reportSQLException(ex);
			return false;
		}
		finally
		{
			safeClose(null, null, con);
		}
	}

	/**
	 * Must run before any name lookup, since both caches start as null fields.
	 */
	protected void initCaches()
	{
		subscriberNamesMap = new Cache(cacheSize);
		vpnNamesMap = new Cache(vpnCacheSize);
	}

	private NameAndDomainIndexHolder getNameAndDomainIndexHolderFromDb(SmDbConnection con, String name, int nameHashCode,
			String domain, LazyCacheEntity cachedEntity) throws SQLException
	{
		final boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled)
		{
			logcat.debug("getNameAndDomainIndexHolderFromDb: " + cachedEntity.getEntityName() + ',' + name + ',' + nameHashCode
					+ ',' + domain);
		}
		NameAndDomainIndexHolder nHolder;
		// try to load the entity from the internal database
		ResultSet rsSub = cachedEntity.getElementByHashCodeandName(con, nameHashCode, name);
		if (rsSub.next())
		{
			// Entity exists
			if (isDebugEnabled) logcat.debug("getNameAndDomainIndexHolderFromDb: " + name + " exists in db");
			int nameIndex = rsSub.getInt(1);
			short currentDomainIndex = rsSub.getShort(2);
			// getShort returns 0 for a SQL NULL, so wasNull tells a real domain index 0 from no
			// domain; -1 then stands for no domain.
			if ((0 == currentDomainIndex) && (rsSub.wasNull()))
			{
				// DOMAIN_INDEX is null
				currentDomainIndex = -1;
			}
			// Without domain roaming, a subscriber must keep its stored domain: a different one is
			// rejected, while a null domain is accepted as is.
			if (!cachedEntity.isDomainRoamingSupported())
			{
				if ((null != domain) && (getDomainIndex(con, domain, true) != currentDomainIndex))
				{
					// Existing domain, is different than new one
					throw new IllegalArgumentException("Domain " + domain + " is different than the existing domain");
				}
			}

			// Add to cache
			nHolder = new NameAndDomainIndexHolder(nameIndex, currentDomainIndex);
			final Cache entityCache = cachedEntity.getCache();
			// Only entities found in the database are cached; a miss is not cached, so the next
			// lookup queries again.
			entityCache.put(name, nHolder);
			if (isDebugEnabled) logcat.debug("getNameAndDomainIndexHolder: " + name + " loaded to the cache");
			return nHolder;
		}

		// null means the entity is not in the database.
		return null;
	}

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
	
	private static boolean isDbFullWarning = false;
	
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

	/**
	 * Creates each listed table that is missing, but only while upgrading to a newer master
	 * version. Each created table gets a row in lorsaza.table_versions named "<TABLE>-version".
	 * Returns false at the first missing table it cannot create; tables created earlier in the
	 * same call are kept.
	 */
	private boolean createNonExistingTables(final Connection con, final double existingMasterVersion, final double newMasterVersion,
			final HashSet tables, final String[] tableNames, final double[] tableVersions, final Statement stmt, final String logString)
							throws SQLException
	{
		for (int i = 0; i < tableNames.length; ++i)
		{
			if (tables.contains(tableNames[i]) == false)
			{
				if (newMasterVersion > existingMasterVersion)
				{
					if (tableNames[i].equals("REP_KEYS_VALUES"))
					{
						logcat.info("Creating KEY/VALUES");
						createRepKeysValuesTable(stmt);
						double newKeyValuesTableVersion = getNewTableVersion(tableNames, tableVersions, "REP_KEYS_VALUES", logString);
						// The version is written as a double literal, e.g. 2.0, in the same
						// statement batch as the table creation.
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('REP_KEYS_VALUES-version', " + newKeyValuesTableVersion + ')');
						continue;
					}
					if (tableNames[i].equals("FREE_NAME_INDICES"))
					{
						logcat.info("Creating FREE_NAME_INDICES");
						createFreeNameIndicesTable(stmt, subscriberCachedEntity);
						createFreeNameTTreeIndex(stmt, subscriberCachedEntity);
						double newKeyValuesTableVersion = getNewTableVersion(tableNames, tableVersions,
								"FREE_NAME_INDICES", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('FREE_NAME_INDICES-version', "
										+ newKeyValuesTableVersion + ')');
						// The version row is inserted before the table is filled from existing
						// data, so the fill runs only after the table, its TTree index and its
						// version are in place.
						fillFreeNameIndices(con, subscriberCachedEntity);
						continue;
					}
					if (tableNames[i].equals("VPNS"))
					{
						logcat.info("Creating VPNS");
						createVpnTable(stmt);
						double newVpnTableVersion = getNewTableVersion(tableNames, tableVersions, "VPNS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VPNS-version', " + newVpnTableVersion + ')');
						continue;
					}
					if (tableNames[i].equals("FREE_VPN_INDICES"))
					{
						logcat.info("Creating FREE_VPN_INDICES");
						// Built from the VPN cached entity, so this creates the VPN free-index
						// table rather than the subscriber one. Unlike FREE_NAME_INDICES, no TTree
						// index is created here.
						createFreeNameIndicesTable(stmt, vpnCachedEntity);
						double newFreeVpnIndicesTableVersion = getNewTableVersion(tableNames, tableVersions,
								"FREE_VPN_INDICES", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('FREE_VPN_INDICES-version', "
										+ newFreeVpnIndicesTableVersion + ')');
						fillFreeNameIndices(con, vpnCachedEntity);
						continue;
					}
					if (tableNames[i].equals("VPN_MAPPINGS_MPLS_VPN"))
					{
						logcat.info("Creating VPN_MAPPINGS_MPLS_VPN");
						createVpnMappingsMplsVpnTable(stmt);
						double newVpnTableVersion = getNewTableVersion(tableNames, tableVersions, "VPN_MAPPINGS_MPLS_VPN",
								logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VPN_MAPPINGS_MPLS_VPN-version', "
								+ newVpnTableVersion + ')');
						continue;
					}
					if (tableNames[i].equals("VPN_MAPPINGS_VLAN"))
					{
						logcat.info("Creating VPN_MAPPINGS_VLAN");
						createVpnMappingsVlanTable(stmt);
						double newTableVersion = getNewTableVersion(tableNames, tableVersions, "VPN_MAPPINGS_VLAN", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VPN_MAPPINGS_VLAN-version', " + newTableVersion + ')');
						continue;
					}
					if (tableNames[i].equals("MAPPINGS_COMMUNITY"))
					{
						logcat.info("Creating MAPPINGS_COMMUNITY");
						createCommunityMappingsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_COMMUNITY", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_COMMUNITY-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("MAPPINGS_TUNNELED_IP"))
					{
						logcat.info("Creating MAPPINGS_TUNNELED_IP");
						createTunneledMappingsIpTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_TUNNELED_IP", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_TUNNELED_IP-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("MAPPINGS_TUNNELED_IP_RANGES"))
					{
						logcat.info("Creating MAPPINGS_TUNNELED_IP_RANGES");
						createTunneledMappingsIpRangeTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_TUNNELED_IP_RANGES",
								logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_TUNNELED_IP_RANGES-version', "
								+ newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("DEVICE_SCE_INDICES"))
					{
						logcat.info("Creating DEVICE_SCE_INDICES");
						createDeviceSceIndicesTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_SCE_INDICES", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('DEVICE_SCE_INDICES-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("DEVICE_INDICES"))
					{
						logcat.info("Creating DEVICE_INDICES");
						createDeviceIndicesTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_INDICES", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_INDICES-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("DEVICE_LIST"))
					{
						logcat.info("Creating DEVICE_LIST");
						createDeviceListTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_LIST", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_LIST-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("DEVICE_VLINKS"))
					{
						logcat.info("Creating DEVICE_VLINKS");
						createDeviceVlinksTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_VLINKS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_VLINKS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("DEVICE_CHANNELS"))
					{
						logcat.info("Creating DEVICE_CHANNELS");
						createDeviceChannelsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "DEVICE_CHANNELS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('DEVICE_CHANNELS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("VLINK_FREE_IDS"))
					{
						logcat.info("Creating VLINK_FREE_IDS");
						createVLinksFreeIdsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "VLINK_FREE_IDS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('VLINK_FREE_IDS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("QM_BUCKETS"))
					{
						logcat.info("Creating QM_BUCKETS");
						createQmBucketsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "QM_BUCKETS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('QM_BUCKETS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("QM_SCE_BUCKETS"))
					{
						logcat.info("Creating QM_SCE_BUCKETS");
						createQmSceBucketsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "QM_SCE_BUCKETS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('QM_SCE_BUCKETS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("QM_SUBS"))
					{
						logcat.info("Creating QM_SUBS");
						createQmSubsTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "QM_SUBS", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('QM_SUBS-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("SUB_ATTRIBUTES_INDICES"))
					{
						logcat.info("Creating SUB_ATTRIBUTES_INDICES");
						createSubscriberAttributesIndicesTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "SUB_ATTRIBUTES_INDICES", logString);
						stmt.executeUpdate(
								"INSERT INTO lorsaza.table_versions VALUES('SUB_ATTRIBUTES_INDICES-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("SUB_ATTRIBUTES"))
					{
						logcat.info("Creating SUB_ATTRIBUTES");
						createSubscriberAttributesTable(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "SUB_ATTRIBUTES", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('SUB_ATTRIBUTES-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("MAPPINGS_IPV6"))
					{
						logcat.info("Creating MAPPINGS_IPV6");
						createMapping_IPv6Table(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "MAPPINGS_IPV6", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('MAPPINGS_IPV6-version', " + newVersion + ')');
						continue;
					}
					if (tableNames[i].equals("AUTOLOGOUT_IPV6"))
					{
						logcat.info("Creating AUTOLOGOUT_IPV6");
						createAutoLogout_IPv6Table(stmt);
						double newVersion = getNewTableVersion(tableNames, tableVersions, "AUTOLOGOUT_IPV6", logString);
						stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('AUTOLOGOUT_IPV6-version', " + newVersion + ')');
						continue;
					}
				}
				// we can reach here in 2 cases:
				// 1. Upgrade to new master version which does not create the table
				// 2. Main db configuration (master version is the same) where the
				// table is missing
				logcat.error("DB setup problem (" + logString + "): could not find table " + tableNames[i]);
				// Reached when the master version did not grow, or when the name matches none of
				// the cases above. Table names are compared case-sensitively with the uppercase
				// names.
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Moves rows from the old MAPPINGS_MPLS_VPN table into the new VPN model in batches of
	 * operationBulkSize. Static rows (LABEL IS NULL) are moved first, then dynamic rows, and then
	 * the old table is dropped. If the old table is absent or empty, nothing is done.
	 */
	private void handleMplsVpnMappingsUpgrade(SmDbConnection con, HashSet existingTables)
			throws SQLException, VpnMappingException, VpnDoesNotExistException, SubscriberMappingException
	{
		boolean continueConvertStaticMpls = true;
		int cnt = 0;
		int count = 0;
		Statement stmt = null;
		ResultSet rs = null;
		
		boolean upgradeRequired = false;
		if (existingTables.contains("MAPPINGS_MPLS_VPN"))
		{
			try
			{
				stmt = con.createStatement();
				
				// The count only decides whether an upgrade is needed. It is committed and its
				// statement closed before the batch loops start.
				rs = stmt.executeQuery("SELECT COUNT(*) FROM LORSAZA.MAPPINGS_MPLS_VPN");
				if (rs.next() == true)
				{
					count = rs.getInt(1);
					if (count > 0)
					{
						logcat.info("Has " + count + " entries in LORSAZA.MAPPINGS_MPLS_VPN table - going to upgrade");
						upgradeRequired = true;
					}
				}
				con.commit();
			} finally
			{
				safeCloseNoPoolReturn(rs, stmt, con, -1);
			}
		}
		
		if (upgradeRequired == false)
			// no old models found - no upgrade is required
			return;
		
		// update static mapping
		PreparedStatement selectStaticStmnt = null;
		PreparedStatement deleteStaticStmnt = null;
		try
		{
			selectStaticStmnt = con.prepareStatement("SELECT FIRST " + operationBulkSize
					+ " A.PE_IP, A.VPN_ID, B.DOMAIN_INDEX, B.NAME "
					+ " FROM LORSAZA.MAPPINGS_MPLS_VPN A, LORSAZA.SUBS B WHERE A.NAME_INDEX=B.NAME_INDEX AND A.LABEL IS NULL");
			deleteStaticStmnt = con
					.prepareStatement("DELETE FIRST " + operationBulkSize + " FROM LORSAZA.MAPPINGS_MPLS_VPN WHERE LABEL IS NULL");
			
			BgpLabel bl = null;
			VpnMappings vm = null;
			String domainName = null;
			String subName = null;
			SubscriberMappings sm = null;
			
			Logger lclLogCat = logcat;
			while (continueConvertStaticMpls)
			{
				cnt = 0;
				rs = selectStaticStmnt.executeQuery();
				lclLogCat.info("Updating static MPLS-VPN configuration");
				while (rs.next())
				{
					cnt++;
					
					long peId = rs.getLong(1);
					long rdRt = rs.getLong(2);
					short domainIndex = rs.getShort(3);
					subName = rs.getString(4);
					
					bl = new BgpLabel(rdRt, peId);
					vm = new VpnMappings(new BgpLabel[] { bl });
					
					domainName = getDomainName(domainIndex);
					
					internalUpdateVpnAndReturnIfChanged(con, domainName, subName, new VpnMappingsData(vm));
					
					// Only static mappings also get a subscriber mapping of type ALL_TYPE_VPN. The
					// VPN is written first, then the subscriber mapping that names it.
					sm = new SubscriberMappings(new String[] { subName }, SubscriberMappings.ALL_TYPE_VPN);
					internalUpdateAndReturnIfChanged(con, domainName, subName, new SubscriberMappingsData(sm, null), true,
							null, null, null, null, null);
				}
				
				// A batch smaller than operationBulkSize means the old rows are used up. For
				// example, 25000 static rows give batches of 10000, 10000 and 5000. With exactly
				// 20000 rows, a third pass reads 0 rows and stops.
				if (cnt != operationBulkSize)
				{
					// no more entries in table at the moment - stop while loop
					continueConvertStaticMpls = false;
				}
				
				lclLogCat.info("handleMplsVpnMappingsUpgrade: upgraded " + cnt + " static MPLS-VPNs");
				
				// Removes a batch of the same size with LABEL IS NULL, so the next SELECT FIRST
				// reads rows that have not been converted yet.
				count = deleteStaticStmnt.executeUpdate();
				if (count > 0)
				{
					logcat.info("handleMplsVpnMappingsUpgrade: deleted " + cnt + " static MPLS-VPNs");
				}
				// A commit per batch keeps converted batches if a later batch fails. The rows left
				// in MAPPINGS_MPLS_VPN are picked up when the upgrade runs again.
				con.commit();
				// Closes this batch's result set before the SELECT is executed again.
				safeCloseNoPoolReturn(rs, null, con, -1);
			}
		} finally
		{
			safeCloseNoPoolReturn(null, deleteStaticStmnt, null, -1);
			safeCloseNoPoolReturn(rs, selectStaticStmnt, con, -1);
		}
		
		logcat.info("Updating dynamic MPLS-VPN configuration");
		PreparedStatement selectDynamicStmnt = null;
		PreparedStatement deleteDynamicStmnt = null;
		try
		{
			selectDynamicStmnt = con.prepareStatement("SELECT FIRST " + operationBulkSize
					+ " A.PE_IP, A.VPN_ID, A.LABEL, A.LOW_BGP_IP, A.HIGH_BGP_IP, A.RD, B.DOMAIN_INDEX, B.NAME "
					+ " FROM LORSAZA.MAPPINGS_MPLS_VPN A, LORSAZA.SUBS B WHERE A.NAME_INDEX=B.NAME_INDEX AND A.LABEL IS NOT NULL");
			deleteDynamicStmnt = con
					.prepareStatement("DELETE FIRST " + operationBulkSize + " FROM LORSAZA.MAPPINGS_MPLS_VPN WHERE LABEL IS NOT NULL");
			
			boolean done = false;
			while (done == false)
			{
				cnt = 0;
				rs = selectDynamicStmnt.executeQuery();
				while (rs.next())
				{
					cnt++;
					long peId = rs.getLong(1);
					long rdRt = rs.getLong(2);
					int label = rs.getInt(3);
					long lowBgpIp = rs.getLong(4);
					long highBgpIp = rs.getLong(5);
					long rd = rs.getLong(6);
					short domainIndex = rs.getShort(7);
					String subName = rs.getString(8);
					
					// Dynamic rows carry the full BGP label (label, BGP IP range, RD). Only the
					// VPN is updated for them; no subscriber mapping is written.
					BgpLabel bl = new BgpLabel(rdRt, peId, label, lowBgpIp, highBgpIp, rd);
					VpnMappings vm = new VpnMappings(new BgpLabel[] { bl });
					
					String domainName = getDomainName(domainIndex);
					
					internalUpdateVpnAndReturnIfChanged(con, domainName, subName, new VpnMappingsData(vm));
				}
				
				if (cnt != operationBulkSize)
				{
					done = true;
				}
				
				logcat.info("handleMplsVpnMappingsUpgrade: upgraded " + cnt + " dynamic MPLS-VPNs");
				
				// remove the batch of old entries that was just converted
				count = deleteDynamicStmnt.executeUpdate();
				if (count > 0)
				{
					logcat.info("handleMplsVpnMappingsUpgrade: deleted " + cnt + " dynamic MPLS-VPNs");
				}
				con.commit();
				safeCloseNoPoolReturn(rs, null, con, -1);
			}
		} finally
		{
			safeCloseNoPoolReturn(null, deleteDynamicStmnt, null, -1);
			safeCloseNoPoolReturn(rs, selectDynamicStmnt, con, -1);
		}		
		
		try
		{
			stmt = con.createStatement();
			
			dropTable(stmt, "LORSAZA.MAPPINGS_MPLS_VPN");
		} catch (SQLException except)
		{
			logcat.info("Failed to drop LORSAZA.MAPPINGS_MPLS_VPN table - probably cluster installation" + except.getMessage());
		}
		
	}	
	
	/*
	 * SUBS table version written once the QM state has been removed from all subscribers
	 */
	double newSubsVersion = 5d;
	
	/**
	 * Clears the QM state from SUBS in batches of operationBulkSize until a batch changes no rows,
	 * committing after each batch. The SUBS version is raised only after every batch has been
	 * cleared. If this stops partway, the old version remains and the clearing runs again.
	 */
	private void handleRemoveQmDataFromSubsTable(SmDbConnection con)
			throws SQLException
	{
		Statement stmt = null;
		try
		{
			boolean continueRemoveState = true;
			int count = 0;
			int lastChange = 0;
			// reset SUBS.state value in bulks
			int lclNumOfSubsToUpdate = operationBulkSize;
			
			while (continueRemoveState)
			{
				lastChange = con.deleteAllSubsQmState(lclNumOfSubsToUpdate);
				
				if (lastChange == 0)
				{
					continueRemoveState = false;
				} else
				{
					// Running total for the log, e.g. batches of 10000 and 3000 log 10000, then
					// 13000.
					count += lastChange;
					con.commit();
					logcat.info("DB reset subs.state value for " + count + " subscribers");
				}
			}
			
			stmt = con.createStatement();
			// The double is concatenated into the SQL, so 5d is written as 5.0.
			stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version=" + newSubsVersion + " WHERE table_name='SUBS-version'");
			con.commit();
			logcat.info("Update SUBS table version to " + newSubsVersion);
		} finally
		{
			safeClose(null, stmt, null);
		}
	}	

	static int maxNumberofVPNs = 2048;

	static int maxNumberofDevices = 1280;

	static int avgNumOfSubsPerSce = 100000;

	static int maxNumOfVlinksPerSce = 100000;

	static int avgNumberOfBuckets = 2;

	/**
	 * Moves rows from the old LORSAZA.MAPPINGS_TUNNEL_ID table into VPN and subscriber mappings,
	 * then empties and drops that table. Nothing is done when the table is absent or has no rows.
	 */
	private void handleVlanMappingsUpgrade(SmDbConnection con, HashSet existingTables) throws SQLException, VpnDoesNotExistException, SubscriberMappingException
	{
		Statement stmt = null;
		ResultSet rs = null;
		boolean upgradeRequired = false;
		if ( existingTables.contains("MAPPINGS_TUNNEL_ID") )
		{
			try
			{
				stmt = con.createStatement();
				rs = stmt.executeQuery("SELECT COUNT(*) FROM LORSAZA.MAPPINGS_TUNNEL_ID");

				if ( rs.next() == true )
				{
					int count = rs.getInt(1);
					if ( count > 0 )
					{
						logcat.info("Has " + count + " entries in LORSAZA.MAPPINGS_TUNNEL_ID table - going to upgrade");
						upgradeRequired = true;
					}
				}

				// commit without changes
				con.commit();
			}
			finally
			{
				safeCloseNoPoolReturn(rs,stmt,con,-1);
			}
		}
		
		if ( upgradeRequired == false )
		{
			return;
		}
		
		
		try
		{
				stmt = con.createStatement();
				// The inner joins drop tunnel rows whose subscriber or domain no longer exists.
				// Those rows are not migrated and are removed by the truncate below.
				rs = stmt.executeQuery("SELECT A.TUNNELID, B.NAME, C.DOMAIN_NAME FROM LORSAZA.MAPPINGS_TUNNEL_ID A, LORSAZA.SUBS B, LORSAZA.DOMAIN_INDICES C WHERE A.NAME_INDEX=B.NAME_INDEX AND B.DOMAIN_INDEX=C.DOMAIN_INDEX");
	
				while ( rs.next() == true )
				{
					int vlanid = rs.getInt(1);
					String name = rs.getString(2);
					String domainName = rs.getString(3);

					// The tunnel id becomes the VPN name in decimal, for example 42 becomes VPN
					// "42". Each subscriber is then mapped to that VPN.
					String vpnName = vlanid + "";
					try
					{
						VpnMappings vm = new VpnMappings(new String[]{vpnName}, VpnMappings.ALL_VLAN_MAPPINGS);
						//insert mapping to db
						internalUpdateVpnAndReturnIfChanged(con, domainName, vpnName, new VpnMappingsData(vm));

						SubscriberMappings sm = new SubscriberMappings(new String[] {vpnName}, SubscriberMappings.ALL_TYPE_VPN );
						internalUpdateAndReturnIfChanged(con, domainName, name, new SubscriberMappingsData(sm, null),
							 true, null, null, null, null, null);
					}
					catch (VpnMappingException ex) {
						logcat.error("handleVlanMappingsUpgrade:" + ex.getMessage(), ex);
					}
				}
				
				// done translating the data into the new table format. Now commit
				con.commit();
			
		}
		finally
		{
			safeCloseNoPoolReturn(rs,stmt,null,-1);
		}		
			
			try
			{
				
				stmt = con.createStatement();
				// Truncation comes only after the converted data is committed, so an exception
				// during conversion leaves the old rows in place.
				int count = stmt.executeUpdate("TRUNCATE TABLE LORSAZA.MAPPINGS_TUNNEL_ID");

				if ( count > 0 )
				{
					logcat.info("handleVlanMappingsUpgrade: removed " + count + " entries from LORSAZA.MAPPINGS_TUNNEL_ID" );
				}
				con.commit();
				
			}
		
			finally
			{
				safeCloseNoPoolReturn(rs,stmt,con,-1);
			}		

			try
			{
					
				stmt = con.createStatement();
				// drop unnecessary table from the database
				dropTable(stmt, "LORSAZA.MAPPINGS_TUNNEL_ID");
			}
			catch (SQLException except)
			{
				logcat.info("Failed to drop LORSAZA.LORSAZA.MAPPINGS_TUNNEL_ID table - probably cluster installation" + except.getMessage());
			}
						
	}	

	private void upgradeExistingTables(Connection con,
			double existingMasterVersion, double newMasterVersion,
			HashSet tables, String[] tableNames, double[] tableVersions,
			Statement stmt, String logString) throws SQLException {

		// mark all tables as old
		if (existingMasterVersion < 7.0 && !"local".equals(logString)) {
			for (int i = 0; i < tableNames.length; i++) {
				stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
								+ OLD_TABLE_VERSIONS[i]
								+ " WHERE table_name='"
								+ tableNames[i] + "-version'");
				con.commit();
			}
		}

		for (int i = 0; i < tableNames.length; i++) {

			double existingVersion = getExistingTableVersion(stmt,
					"lorsaza.table_versions", tableNames[i], logString);
			double newVersion = getNewTableVersion(tableNames, tableVersions,
					tableNames[i], logString);

			// Each upgrade step is committed separately, so a failure in a later step leaves the
			// earlier schema changes in place.
			if (newVersion > existingVersion) {

				if (tableNames[i].equals("FREE_NAME_INDICES")) {

					// Only 1.0 is upgraded here. On failure the version row is left unchanged, so
					// the step is retried on the next run.
					if (existingVersion == 1.0) {

						logcat
								.info("Upgrading LORSAZA.FREE_NAME_INDICES from version 1.0 to version 1.1");

						boolean isSuccess = false;

						try {

							con.commit();

							createFreeNameTTreeIndex(stmt, subscriberCachedEntity);

							con.commit();

							isSuccess = true;
						} catch (SQLException except) {
							logcat.error(except, except);
						}

						if (isSuccess) {

							logcat
									.info("Upgraded LORSAZA.FREE_NAME_INDICES to 1.1 successfully");

							// mark the table with the new version
							stmt
									.executeUpdate("UPDATE lorsaza.table_versions SET table_version=1.1 WHERE table_name='FREE_NAME_INDICES-version'");

							logcat
									.info("Upgraded lorsaza.table_versions with LORSAZA.FREE_NAME_INDICES as 1.1 successfully");
						} else {
							logcat
									.error("Failed to upgrade LORSAZA.FREE_NAME_INDICES to 1.1 !!!!");
						}
					}
				} else if (tableNames[i].equals("SUBS")) {

					if (existingVersion == 1.0) {

						logcat.info("Upgrading LORSAZA.SUBS to 1.1");

						boolean isLastUpdatedSet = false;
						try {
							con.commit();

							updateSubsTableAddLastUpdateIndex(stmt);

							con.commit();
							isLastUpdatedSet = true;
						} catch (SQLException except) {
							logcat.error(except, except);
						}

						if (isLastUpdatedSet) {

							logcat
									.info("Upgraded LORSAZA.SUBS to 1.1 successfully");

							// mark the table with the new version
							stmt
									.executeUpdate("UPDATE lorsaza.table_versions SET table_version=1.1 WHERE table_name='SUBS-version'");

							logcat
									.info("Upgraded lorsaza.table_versions with LORSAZA.SUBS as 1.1 successfully");
						} else {
							logcat
									.error("Failed to upgrade LORSAZA.SUBS to 1.1 !!!!");
						}
					}

					// existingVersion is read once and never refreshed. So a SUBS table at 1.0
					// runs the 1.1 step and then this 2.0 step in the same pass. Unlike the 1.1
					// step, a failure here propagates out of the method.
					if (existingVersion < 2.0) {

						logcat.info("Upgrading LORSAZA.SUBS to 2.0");

						con.commit();

						alterSubsTableAddHashCode(stmt);

						con.commit();

						updateSubsTableHashCodeIndex(stmt);

						con.commit();

						updateSubsTableNameIndex(stmt);

						con.commit();

						logcat
								.info("Upgraded LORSAZA.SUBS to 2.0 successfully");

						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='SUBS-version'");

						logcat
								.info("Upgraded lorsaza.table_versions with LORSAZA.SUBS as 2.0 successfully");
					}

					// This applies only to versions strictly above 1.1 and below 3.0. A table
					// coming from 1.0 or 1.1 gets its name index from the 2.0 steps instead. If
					// creating the index fails, the failure is only logged and the version is
					// still raised.
					if (existingVersion < 3.0 && existingVersion > 1.1) {

						con.commit();

						logcat
								.info("Adding index to the (name) column to the lorsaza.subs table");

						try {
							stmt
									.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name ON lorsaza.subs(name)");

							con.commit();
						} catch (SQLException sqlException) {
							logcat
									.warn("unable to add 'i_subs_name' unique index" + sqlException);
						}

						logcat
								.info("Upgraded LORSAZA.SUBS to 3.0 successfully");

						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='SUBS-version'");

					}

					// SUBS below 4.0 is not altered here. The flag and target version are recorded
					// for a later cleanup of the state column.
					if (existingVersion < 4.0) {
						this.isToCleanSubsStateColumnVal = true;
						newSubsVersion = newVersion;

					}

				} else if (tableNames[i].equals("DEVICE_LIST")) {

					if (existingVersion < 2.0) {

						con.commit();

						logcat.info("Upgrading LORSAZA.DEVICE_LIST to 2.0");

						alterDeviceListTable(stmt);

						con.commit();

						int devicePages = convertRowsToPages(maxNumberofDevices);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], devicePages, newVersion);

						logcat
								.info("Upgraded LORSAZA.DEVICE_LIST to 2.0 successfully");

						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='DEVICE_LIST-version'");
					}
				} else if (tableNames[i].equals("DEVICE_VLINKS")) {
					if (existingVersion < 2.0) {
						con.commit();

						logcat
								.info("Adding index to the (vLinkName) column to the lorsaza.device_vlinks table");

						stmt
								.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_vlinks_vlinkname ON lorsaza.device_vlinks(vLinkName)");

						con.commit();
						
						// 200000 / 100 = 2000 rows, which is one vlink for every hundred
						// subscribers.
						int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], vlinkPages, newVersion);
						
						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='DEVICE_VLINKS-version'");
						
						con.commit();
						
					}

				} else if (tableNames[i].equals("device_sce_indices")) {
					if (existingVersion < 1.1) {

						con.commit();

						int scePages = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], scePages, newVersion);
					}

				} else if (tableNames[i].equals("VLINK_FREE_IDS")) {
					if (existingVersion < 1.1) {
						con.commit();

						// Integer division happens first: 200000 / 100000 = 2, times 100000 =
						// 200000, shifted left by 2 gives 800000 rows. A subscriber count below
						// avgNumOfSubsPerSce yields 0.
						int freeIndices = convertRowsToPages((maxNumberOfSubsribers
								/ avgNumOfSubsPerSce * maxNumOfVlinksPerSce) << 2);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], freeIndices, newVersion);

					}
				} else if (tableNames[i].equals("MAPPINGS_COMMUNITY")) {
					if (existingVersion < 1.1) {
						con.commit();

						int mappingPages = convertRowsToPages(maxNumberOfSubsribers
								* averageNumberOfMappings);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], mappingPages, newVersion);
					}
				} else if (tableNames[i].equals("VPNS")) {
					if (existingVersion < 1.1) {
						con.commit();

						int vpnPages = convertRowsToPages(maxNumberofVPNs);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], vpnPages, newVersion);
					}
				} else if (tableNames[i].equals("DEVICE_INDICES")) {
					if (existingVersion < 1.1) {
						con.commit();

						int vpnPages = convertRowsToPages(maxNumberofVPNs);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], vpnPages, newVersion);
					}
				} else if (tableNames[i].equals("rep_keys_values")) {
					if (existingVersion < 1.1) {
						con.commit();

						int defaultVal = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], defaultVal, newVersion);
					}
				} else if (tableNames[i].equals("DOMAIN_INDICES")) {
					if (existingVersion < 1.1) {
						con.commit();

						int defaultPages = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], defaultPages, newVersion);
					}
				} else if (tableNames[i].equals("PROPERTY_INDICES")) {
					if (existingVersion < 1.1) {
						con.commit();

						int defaultPages = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], defaultPages, newVersion);
					}
				} else if (tableNames[i].equals("TUNABLE_INDICES")) {
					if (existingVersion < 1.1) {
						con.commit();

						int defaultPages = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], defaultPages, newVersion);
					}
				} else if (tableNames[i].equals("SE_INDICES")) {
					if (existingVersion < 1.1) {
						con.commit();

						int scePages = convertRowsToPages(256);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], scePages, newVersion);
					}
				} else if (tableNames[i].equals("AUTOLOGOUT_IP")) {
					if (existingVersion < 1.1) {
						con.commit();

						int valPages = convertRowsToPages(10000);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], valPages, newVersion);
					}
				} else if (tableNames[i].equals("autologout_ip_ranges")) {
					if (existingVersion < 1.1) {
						con.commit();

						int valPages = convertRowsToPages(10000);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], valPages, newVersion);
					}
				} else if (tableNames[i].equals("TUNABLES")) {
					if (existingVersion < 1.1) {
						con.commit();

						// 200000 * 3 = 600000 tunable rows.
						int tunablePages = convertRowsToPages(maxNumberOfSubsribers
								* averageNumberOfTunables);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], tunablePages, newVersion);
					}
				} else if (tableNames[i].equals("SE_LISTS")) {
					if (existingVersion < 1.1) {
						con.commit();

						int sePages = convertRowsToPages(maxNumberOfSubsribers);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], sePages, newVersion);
					}
				} else if (tableNames[i].equals("QM_BUCKETS")) {
					if (existingVersion < 1.1) {

						con.commit();

						logcat.info("Upgrading LORSAZA.QM_BUCKETS to 1.1");

						alterQmBucketsTable(stmt);

						con.commit();

						// 200000 * 2 = 400000 bucket rows.
						int buckets = convertRowsToPages(maxNumberOfSubsribers
								* avgNumberOfBuckets);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], buckets, newVersion);

						logcat
								.info("Upgraded LORSAZA.QM_BUCKETS to 1.1 successfully");

						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='QM_BUCKETS-version'");
					}
				} else if (tableNames[i].equals("DEVICE_CHANNELS")) {
					if (existingVersion < 1.1) {
						con.commit();
						
						logcat
						.info("Upgrading LORSAZA.DEVICE_CHANNELS to 1.1");
						
						alterDeviceChannelsTable(stmt);

						con.commit();

						int buckets = convertRowsToPages(maxNumberOfSubsribers / 100);

						// add pages for next operations
						addPagesToTableAndUpdateTableVersion(stmt, con,
								tableNames[i], buckets, newVersion);
					
						logcat
								.info("Upgraded LORSAZA.DEVICE_CHANNELS to 1.1 successfully");

						// mark the table with the new version
						stmt
								.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
										+ newVersion
										+ " WHERE table_name='DEVICE_CHANNELS-version'");
					}
				}
			}

			// This block runs on every call for these tables, whether or not a version upgrade
			// happened above. For SUBS it recomputes the hash code and index of every subscriber
			// row each time.
			if (tableNames[i].equals("SUBS")) {

				updateHashCodeAndIndexForAllSubs(con);

				con.commit();

			} else if (tableNames[i].equals("FREE_NAME_INDICES")
					|| tableNames[i].equals("FREE_VPN_INDICES")) {

				LazyCacheEntity cachedEntity;

				// Only a name ending with the subscriber free indices table selects the subscriber
				// entity. Any other name, including FREE_VPN_INDICES, uses the VPN entity.
				if (subscriberCachedEntity.getFreeIndicesTableName().endsWith(
						tableNames[i])) {
					cachedEntity = subscriberCachedEntity;
				} else {
					cachedEntity = vpnCachedEntity;
				}

				int prevMaxNumOfElems = getMaxNumFromDb(con, cachedEntity
						.getMaxNumberRepKeyName());

				// it will be executed only when the new maxNumber of
				// elements is greater than the old one.
				if (prevMaxNumOfElems < cachedEntity.getMaxNumOfElements()) {

					// A negative value means no maximum was stored yet. Counting from 0 fills the
					// free index table from the start.
					if (prevMaxNumOfElems < 0) {

						logcat
								.info("maxNumberOfElements was not found in the DB (table name = "
										+ tableNames[i] + ')');

						prevMaxNumOfElems = 0;

					} else {

						logcat
								.info("maxNumberOfElements was changed from "
										+ prevMaxNumOfElems + " to "
										+ cachedEntity.getMaxNumOfElements());
					}

					// If we are here, maxNumberOfElements was changed (only
					// incremented).
					fillFreeNameIndices(con, prevMaxNumOfElems, cachedEntity);

					if (tableNames[i].equals("FREE_NAME_INDICES")) {
						updateTablePagesValueWithNewMaxSubsValue(con, stmt);
					} else {
						updateTablePagesValueWithNewMaxVpnValue(con, stmt);
					}

				} else if (prevMaxNumOfElems > cachedEntity
						.getMaxNumOfElements()) {
					logcat.error("maxNumberOfElements (" + tableNames[i]
							+ ") cannot be reduced from " + prevMaxNumOfElems
							+ " to " + cachedEntity.getMaxNumOfElements()
							+ " ignoring configuration !!!");

					// return maxNumberOfElements to the last value which was
					// used
					cachedEntity.setMaxNumOfElements(prevMaxNumOfElems);
				}
			}

			// This runs after the free index fill above, on every call.
			if (tableNames[i].equals("FREE_NAME_INDICES")) {
				fixFreeNameIndicesConflicts(con);
			}
		}
	}

	/**
	 * Resizes the hash pages of every table sized by the subscriber maximum. Each ALTER is
	 * committed on its own.
	 */
	private void updateTablePagesValueWithNewMaxSubsValue(Connection con,
			Statement stmt) throws SQLException {

		int subsPages = convertRowsToPages(maxNumberOfSubsribers);

		// add pages for next operations
		addPagesToTable(stmt, con, "subs", subsPages);

		int freeIndices = convertRowsToPages((maxNumberOfSubsribers
				/ avgNumOfSubsPerSce * maxNumOfVlinksPerSce) << 2);

		// add pages for next operations
		addPagesToTable(stmt, con, "VLINK_FREE_IDS", freeIndices);

		int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);

		// add pages for next operations
		addPagesToTable(stmt, con, "device_vlinks", vlinkPages);
		
		int buckets = convertRowsToPages(maxNumberOfSubsribers
				* avgNumberOfBuckets);

		// add pages for next operations
		addPagesToTable(stmt, con, "QM_BUCKETS", buckets);
		// QM_SCE_BUCKETS uses the same size as QM_BUCKETS: 400000 rows.
		addPagesToTable(stmt, con, "QM_SCE_BUCKETS", buckets);

		int numOfSubs = convertRowsToPages(maxNumberOfSubsribers);

		// add pages for next operations
		addPagesToTable(stmt, con, "QM_SUBS", numOfSubs);

		int propertyPages = convertRowsToPages(maxNumberOfSubsribers
				* averageNumberOfProperties);

		// add pages for next operations
		addPagesToTable(stmt, con, "properties", propertyPages);

		int tunablePages = convertRowsToPages(maxNumberOfSubsribers
				* averageNumberOfTunables);

		// add pages for next operations
		addPagesToTable(stmt, con, "tunables", tunablePages);

		int sePages = convertRowsToPages(maxNumberOfSubsribers);

		// add pages for next operations
		addPagesToTable(stmt, con, "se_lists", sePages);

		int mappingPages = convertRowsToPages(maxNumberOfSubsribers
				* averageNumberOfMappings);

		// add pages for next operations
		addPagesToTable(stmt, con, "mappings_ip", mappingPages);
		// Both IP mapping tables use the same size: 200000 * 1 rows.
		addPagesToTable(stmt, con, "mappings_ip_ranges", mappingPages);
	}

	/**
	 * Resizes the hash pages of the tables sized by the VPN maximum.
	 */
	private void updateTablePagesValueWithNewMaxVpnValue(Connection con,
			Statement stmt) throws SQLException {

		// Community mappings allow four per VPN: 2048 * 4 = 8192 rows.
		int mappingPages = convertRowsToPages(maxNumberofVPNs * 4);

		// add pages for next operations
		addPagesToTable(stmt, con, "mappings_community", mappingPages);

		mappingPages = convertRowsToPages(maxNumberofVPNs
				* averageNumberOfVpnMappings);

		// add pages for next operations
		addPagesToTable(stmt, con, "vpn_mappings_vlan", mappingPages);

		int vpnPages = convertRowsToPages(maxNumberofVPNs);

		// add pages for next operations
		addPagesToTable(stmt, con, "vpns", vpnPages);
	}

	/**
	 * Resizes the hash index pages, then records newVersion as the table version. The two are
	 * committed separately.
	 */
	private void addPagesToTableAndUpdateTableVersion(Statement stmt,
			Connection con, String tableName, int mappingPages, double newVersion)
			throws SQLException {

		logcat.info("Adding pages to lorsaza." + tableName + " table");

		stmt.executeUpdate("ALTER TABLE lorsaza." + tableName + " USE HASH INDEX PAGES="
				+ mappingPages);

		con.commit();

		stmt
				.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
						+ newVersion + " WHERE table_name='" + tableName
						+ "-version'");

		con.commit();
	}

	private void addPagesToTable(Statement stmt, Connection con,
			String tableName, int mappingPages) throws SQLException {

		logcat.info("Adding pages to lorsaza." + tableName + " table");

		stmt.executeUpdate("ALTER TABLE lorsaza." + tableName + " USE HASH INDEX PAGES="
				+ mappingPages);

		con.commit();
	}

	/**
	 * Returns the trimmed names of all tables in the LORSAZA schema. On SQLException the error is
	 * reported and null is returned, so callers must handle null.
	 */
	private HashSet getExistingTableNames(Connection con) {

		ResultSet rs = null;

		try {

			String table;
			HashSet tables = new HashSet();

			DatabaseMetaData metadata = con.getMetaData();

			rs = metadata.getTables(null, "LORSAZA", null, null);

			tables = new HashSet();
			while (rs.next()) {

				table = rs.getString(3);
				tables.add(table.trim());
			}

			// Ends the transaction opened by the metadata read.
			con.commit();

			return tables;
		} catch (SQLException e) {
			reportSQLException(e);
			return null;
		} finally {
			safeClose(rs, null, null);
		}
	}
	static int maxDeviceNameLength = 200;
	static int maxVlinkNameLength = 200;
	static int maxChannelSetIndexLength = 200;
	static int maxSceIpNameLength = 1000;
	static int maxBreachedTimeLength = 1000;
	
	/**
	 * Steps run in a fixed order: master tables are created, then observer tables are created,
	 * then the master version is bumped, then master tables are upgraded, then observer tables are
	 * upgraded, and a single commit ends it. Returns true only after that commit. Any failing step
	 * or SQLException returns false. isMain is only passed on to the observers.
	 */
	protected boolean initDb(Connection con, String[] table_names,
			double[] table_vers, String logString, boolean isMain) {

		logcat.info("Performing a shallow initialization on " + logString + " repository");
		HashSet tables = getExistingTableNames(con);
		// An empty database only draws a warning, and initialization goes on to create every
		// table.
		if (tables.size() == 0) {
			logcat.warn("Could not find any table in the " + logString+ " repository");
		}
		Statement stmt = null;
		try {

			stmt = con.createStatement();

			double existingMasterVersion = getExistingTableVersion(stmt,
					"lorsaza.table_versions", "TABLE_VERSIONS", logString);
			double newMasterVersion = getNewTableVersion(table_names,
					table_vers, "TABLE_VERSIONS", logString);

			if (createNonExistingTables(con, existingMasterVersion,
					newMasterVersion, tables, table_names, table_vers, stmt,
					logString) == false) {
				return false;
			}

			// Let each registered observer create its own missing tables
			int observerLength = observerList.size();
			DataRepositoryObserver observer = null;
					
			for (int i = 0; i < observerLength; i++) {
				observer = (DataRepositoryObserver) observerList.get(i);
				logcat.info("Going to create Non Exising Tables in Observer "+ observer.getName());
				if (!observer.createNonExistingTables(con, stmt, tables, isMain)) {
					logcat.error("Failure in createNonExistingTables related to Observer "+ observer.getName());
					return false;
				}
			}

			// Upgrade steps run only when the version table names a newer master version than the
			// one stored.
			if (newMasterVersion > existingMasterVersion) {
				/** V6.0 **/
				if (existingMasterVersion < 6.0) {
					// Pending work is committed before and after the ALTER, so the ALTER runs in a
					// transaction of its own.
					con.commit();
					// Number of hash index pages for the table_versions table
					int defaultPages = convertRowsToPages(256);
					logcat.info("Adding pages to lorsaza.TABLE_VERSIONS table");
					con.commit();
					stmt.executeUpdate("ALTER TABLE lorsaza.TABLE_VERSIONS USE HASH INDEX PAGES="+defaultPages);
					con.commit();
				}
				/** Last element of upgrade should also include updating the master version **/
				logcat.info("Updating master version of database");
				stmt.executeUpdate("UPDATE lorsaza.table_versions SET table_version="
												+ newMasterVersion + " WHERE table_name='TABLE_VERSIONS-version'");
			}

			// Runs whatever the versions are. It still receives the version read before the UPDATE
			// above, so its checks see the old master version.
			upgradeExistingTables(con, existingMasterVersion, newMasterVersion,
					tables, table_names, table_vers, stmt, logString);

			for (int i = 0; i < observerLength; i++) {
				observer = (DataRepositoryObserver) observerList.get(i);
				logcat.info("Going to upgrade tables related to Observer "	+ observer.getName());
				if (!observer.upgradeExistingTables(con, stmt, tables, isMain)) {
					logcat.error("Failure in upgradeExistingTables related to Observer "+ observer.getName());
					return false;
				}
			}
			con.commit();
			return true;
		} catch (SQLException e) {
			logcat.error(e, e);
		} finally {
			// Reached on every path, including the early returns, so the statement is always
			// closed.
			safeClose(null, stmt, null);
		}

		return false;
	}

	
	protected void updateSubsTableAddLastUpdateIndex(Statement stmt)
			throws SQLException {
		logcat.info("Adding index to the last_update column to the lorsaza.subs table");
		stmt.executeUpdate("CREATE INDEX lorsaza.i_last_update ON lorsaza.subs(last_update)");

	}

	protected void alterSubsTableAddHashCode(Statement stmt) throws SQLException {
		logcat.info("Adding the name_hash_code column to the lorsaza.subs table");
		// The column is added as nullable so existing rows accept it.
		// updateHashCodeAndIndexForAllSubs fills the rows that are still NULL.
		stmt.executeUpdate("ALTER TABLE lorsaza.subs ADD (name_hash_code INTEGER)");
	}

	protected void updateSubsTableHashCodeIndex(Statement stmt)	throws SQLException {
		logcat.info("Adding index to the (name_hash_code,name) column to the lorsaza.subs table");
		// Unique on the pair, so two rows with the same name and the same hash are rejected.
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name_name_hash_code ON lorsaza.subs(name_hash_code,name)");
	}

	protected void updateSubsTableNameIndex(Statement stmt) throws SQLException {
		logcat.info("Adding index to the (name_index) column to the lorsaza.subs table");
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name_index ON lorsaza.subs(name_index)");
	}

	protected void alterDeviceListTable(Statement stmt) throws SQLException  {
		logcat.info("Adding the device_ip column to the lorsaza.device_list table");
		stmt.executeUpdate("ALTER TABLE lorsaza.device_list ADD (device_ip BIGINT)");		
		logcat.info("Upgraded LORSAZA.device_list to 2.0 successfully");
	}

	protected void alterQmBucketsTable(Statement stmt) throws SQLException  {
		logcat.info("Adding the breached_sce_ip column to the lorsaza.qm_buckets table");
		stmt.executeUpdate("ALTER TABLE lorsaza.qm_buckets ADD (breached_sce_ip VARCHAR("+maxSceIpNameLength+"),breachedtime_on_sce VARCHAR("+maxBreachedTimeLength+"))");
		logcat.info("Upgraded LORSAZA.qm_buckets to 1.1 successfully");
	}

	protected void alterDeviceChannelsTable(Statement stmt) throws SQLException  {
		logcat.info("Adding the channelSetIndex column to the lorsaza.device_channels table");
		stmt.executeUpdate("ALTER TABLE lorsaza.device_channels ADD (channelsetIndex VARCHAR("+maxChannelSetIndexLength+"))");
		logcat.info("Upgraded LORSAZA.device_channels to 1.1 successfully");
	}

	/**
	 * Iterate on all subscribers that have no <code>name_hash_code</code> yet
	 * and set it to the hash code of the subscriber's name, in bulks of
	 * <code>operationBulkSize</code> subscribers per commit.
	 * 
	 * Note: this method also deletes the subscribers' indices from the
	 * free_name_indices table.
	 */
	void updateHashCodeAndIndexForAllSubs(Connection con) throws SQLException {
		logcat.info("Updating the subscriber with the name_hash_code column value and updating free index ");
		// Every pass selects only rows whose hash is still NULL. Committing each bulk removes
		// those rows from the next query, so no offset is needed.
		PreparedStatement qStmt = con.prepareStatement("SELECT FIRST "	+ operationBulkSize + " name_index,name FROM lorsaza.subs WHERE name_hash_code IS NULL");
		PreparedStatement uStmt = con.prepareStatement("UPDATE lorsaza.subs SET name_hash_code=(?) WHERE name_index=(?)");
		PreparedStatement dStmt = con.prepareStatement("DELETE FROM lorsaza.free_name_indices WHERE name_index=(?)");
		ResultSet rs = null;
		int totalCnt = 0;
		try {
			boolean done = false;
			int cnt = 0;
			while (!done) {
				cnt = 0;
				boolean found = false;
				rs = qStmt.executeQuery();
				while (rs.next()) {
					found = true;
					int nameIndex = rs.getInt(1);
					String name = rs.getString(2);
					if (name == null) {
						logcat.warn("updateHashCodeColumnForAllSubs: got a null name "+ nameIndex);
						continue;
					}
					// getBytes() uses the platform default charset, so the stored hash depends on
					// that charset.
					int hashCode = JenkinsHash(name.getBytes());
					uStmt.setInt(1, hashCode);
					uStmt.setInt(2, nameIndex);

					uStmt.addBatch();

					dStmt.setInt(1, nameIndex);
					dStmt.addBatch();

					cnt++;
				}
				// The loop ends only when a query returns no rows at all.
				if (!found) {
					logcat.info("The hash code and free index was updated successfully for "+ totalCnt + " subscribers (all!!!)");
					done = true;
					continue;
				}

				// The UPDATE batch runs before the DELETE batch, and both are committed together
				// for the bulk.
				uStmt.executeBatch();
				dStmt.executeBatch();
				con.commit();
				// Counts only committed rows, so the count logged on failure is what actually
				// reached the database.
				totalCnt += cnt;
			}
		} catch (SQLException e) {
			logcat.info("The hash code and free index was updated for only "+ totalCnt + " subscribers");
			reportSQLException(e, true);
		} finally {
			safeClose(rs, qStmt, null);
			safeClose(null, uStmt, null);
			safeClose(null, dStmt, null);
		}
	}

	private final void dropTable(Statement stmt, String tableName) throws SQLException {
		stmt.executeUpdate("DROP TABLE " + tableName);
	}

	/**
	 * Rounds the row count up to whole 256-row pages, then up to a multiple of 100, with a minimum
	 * of 100. For 200000 rows: 781.25 pages becomes 800. For 256 rows: 1 page becomes 100.
	 */
	public int convertRowsToPages(int rows) {
		// There are 256 rows per page.
		double pagesTmp = ((double) rows) / 256;
		int pages = ((int) Math.ceil(pagesTmp / 100)) * 100;
		// A row count of zero gives 0 pages here, which is lifted to the 100-page minimum.
		if (pages == 0)
			return 100;
		return pages;
	}
	
	
	public SmDbConnection getConnection(boolean isTimlyOpt) {
		if (isTimlyOpt==true) {
			return timelyOpConPool.get();
		
		} else {
			return conPool.get();
		}
	}
	
	public BaseDBConnection getConnection(DataRepositoryObserver key,boolean isTimlyOpt) {
		SmDbConnection dbConnection=null;
		if (isTimlyOpt==true) {
			dbConnection=timelyOpConPool.get();
		} else {
			dbConnection=conPool.get();
		}
		// Picks the pool first, then returns the connection object tied to this observer key.
		return dbConnection.getBaseDbConnectionRelatedToClinet(key);
	}	
	
	public void dropAllTables(Connection con, String[] table_names)	throws SQLException {
		Statement stmt = null;
		try {
			stmt = con.createStatement();

			for (int i = 0; i < table_names.length; i++) {
				try {
					// Names are given without a schema, so the LORSAZA prefix is added here. A
					// failed drop, such as a missing table, is swallowed so the remaining tables
					// are still dropped. It is reported only at debug level.
					dropTable(stmt, "LORSAZA." + table_names[i]);
				} catch (SQLException except) {
					if (logcat.isDebugEnabled()) {
						reportSQLException(except, false);
					}
				}
			}
		} finally {
			safeClose(null, stmt, null);
		}
	}


	/**
	 * Maps a range of IPs (low_ip to high_ip) within a VPN to a subscriber.
	 * If creating the table with all foreign keys fails, it is created
	 * without the foreign key to lorsaza.subs.
	 */
	protected void createTunneledMappingsIpRangeTable(Statement stmt)throws SQLException {
		// 200000 subscribers times 1 mapping gives 200000 rows, which is 800 pages.
		int mappingPages = convertRowsToPages(maxNumberOfSubsribers * averageNumberOfMappings);
		// References lorsaza.subs, lorsaza.vpns and lorsaza.mappings_community, so those tables must
		// exist first.
		try {
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_tunneled_ip_ranges "
							+ "(low_ip BIGINT NOT NULL,"
							+ "high_ip BIGINT NOT NULL,"
							+ "vpn_index INTEGER NOT NULL,"
							+ "name_index INTEGER NOT NULL,"
							+ "community BIGINT,"
							+ "PRIMARY KEY (low_ip, high_ip, vpn_index),"
							+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index),"
							+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index),"
							+ "FOREIGN KEY (community,vpn_index) REFERENCES  lorsaza.mappings_community(community,vpn_index)) "
							+ "UNIQUE HASH ON (low_ip, high_ip, vpn_index) pages="+ mappingPages);
		} catch (SQLException ex) {
			// if this is a replicated database then users might failed
			// to create foreign keys.
			logcat.debug("createTunneledMappingsIpRangeTable: skipping foreign key creation");
			// Same table without the foreign key to lorsaza.subs. The other keys stay.
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_tunneled_ip_ranges "
					        + "(low_ip BIGINT NOT NULL,"
							+ "high_ip BIGINT NOT NULL,"
							+ "vpn_index INTEGER NOT NULL,"
							+ "name_index INTEGER NOT NULL,"
							+ "community BIGINT,"
							+ "PRIMARY KEY (low_ip, high_ip, vpn_index),"
							+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index),"
							+ "FOREIGN KEY (community,vpn_index) REFERENCES  lorsaza.mappings_community(community,vpn_index)) "
							+ "UNIQUE HASH ON (low_ip, high_ip, vpn_index) pages="+mappingPages);	
		}
	}

	protected void createTunneledMappingsIpTable(Statement stmt)throws SQLException {
		try {
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_tunneled_ip "
						+ "(name_index INTEGER NOT NULL,"
						+ "ip BIGINT NOT NULL,"
						+ "vpn_index INTEGER NOT NULL,"
						+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index),"
						+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index)) ");
		} catch (SQLException ex) {	
			// Fallback without the foreign key to lorsaza.subs.
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_tunneled_ip "
					+ "(name_index INTEGER NOT NULL,"
                    + "ip BIGINT NOT NULL,"
					+ "vpn_index INTEGER NOT NULL,"
					+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index))");
		}
		// this index ensures that an IP is mapped at most once per VPN.
    	stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_tunneled_ip_unique ON lorsaza.mappings_tunneled_ip(ip,vpn_index)");
	}

	protected void createCommunityMappingsTable(Statement stmt)	throws SQLException {
		// 2048 VPNs times 4 gives 8192 rows, which is 32 pages, raised to the 100 minimum.
		int mappingPages = convertRowsToPages(maxNumberofVPNs * 4);
		try {
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_community (name_index INTEGER NOT NULL,"
						+ "community BIGINT NOT NULL,"
						+ "vpn_index INTEGER NOT NULL,"
						+ "PRIMARY KEY (community,vpn_index),"
						+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index),"
						+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index)) "
						+ "UNIQUE HASH ON (community,vpn_index) pages="+ mappingPages);
		} catch (SQLException ex) {
			// if this is a replicated database then users might failed
			// to create foreign keys.
			logcat.debug("createCommunityMappingsTable: replicated database - skipping foreign key creation");
			stmt.executeUpdate("CREATE TABLE lorsaza.mappings_community ("
						+ "name_index INTEGER NOT NULL,"
						+ "community BIGINT NOT NULL,"
						+ "vpn_index INTEGER NOT NULL,"
						+ "PRIMARY KEY (community,vpn_index),"
						+ "FOREIGN KEY (vpn_index) REFERENCES  lorsaza.vpns(name_index)) "
						+ "UNIQUE HASH ON (community,vpn_index) pages="+ mappingPages);
		}
	}

	protected void createVpnMappingsMplsVpnTable(Statement stmt)throws SQLException {
		// No pages clause and no fallback. lorsaza.vpns must already exist.
		stmt.executeUpdate("CREATE TABLE lorsaza.vpn_mappings_mpls_vpn "
					+ "(pe_ip BIGINT NOT NULL,"
					+ "vpn_id BIGINT NOT NULL,"
					+ "label INTEGER,"
					+ "low_bgp_ip BIGINT NOT NULL,"
					+ "high_bgp_ip BIGINT NOT NULL,"
					+ "rd BIGINT NOT NULL,"
					+ "name_index INTEGER NOT NULL,"
					+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.vpns(name_index)) ");
						
		stmt.executeUpdate("CREATE INDEX lorsaza.i_pe_label ON lorsaza.vpn_mappings_mpls_vpn(pe_ip,label)");
		stmt.executeUpdate("CREATE INDEX lorsaza.i_pe_vpn_id ON lorsaza.vpn_mappings_mpls_vpn(pe_ip,vpn_id,name_index)");
		stmt.executeUpdate("CREATE INDEX lorsaza.i_rd_bgp_ip ON lorsaza.vpn_mappings_mpls_vpn(low_bgp_ip,high_bgp_ip,rd)");
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_mplsvpn_unique ON lorsaza.vpn_mappings_mpls_vpn(pe_ip,vpn_id,low_bgp_ip,high_bgp_ip)");

	}

	protected void createVpnMappingsVlanTable(Statement stmt)throws SQLException {
		int mappingPages = convertRowsToPages(maxNumberofVPNs* averageNumberOfVpnMappings);
		stmt.executeUpdate("CREATE TABLE lorsaza.vpn_mappings_vlan "
					+ "(tunnelID INTEGER NOT NULL,"
					+ "name_index INTEGER NOT NULL,"
					+ "PRIMARY KEY (tunnelID),"
					+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.vpns(name_index)) "
					+ "UNIQUE HASH ON (tunnelID) pages=" + mappingPages);
	}

	protected void createVpnTable(Statement stmt) throws SQLException {
		int vpnPages = convertRowsToPages(maxNumberofVPNs);
		try {
			stmt.executeUpdate("CREATE TABLE lorsaza.vpns ("
						+ "name_index INTEGER NOT NULL,"
						+ "name VARCHAR(" + maxVpnNameLength + ") NOT NULL,"
						+ "name_hash_code INTEGER, "
						+ "domain_index TINYINT,"
						+ "PRIMARY KEY (name_index)," 
						+ "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))"
						+ " UNIQUE HASH ON (name_index) pages=" + vpnPages);
		} catch (SQLException ex) {
			// Fallback without the foreign key to lorsaza.domain_indices.
			stmt.executeUpdate("CREATE TABLE lorsaza.vpns ("
					    + "name_index INTEGER NOT NULL,"
						+ "name VARCHAR(" + maxVpnNameLength + ") NOT NULL,"
                        + "name_hash_code INTEGER, "
						+ "domain_index TINYINT,"
						+ "PRIMARY KEY (name_index))"
						+ " UNIQUE HASH ON (name_index) pages=" + vpnPages);
		}
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_vpns_name_domain ON lorsaza.vpns(domain_index, name_index)");
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_vpns_name_name_hash_code ON lorsaza.vpns(name_hash_code,name)");
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_vpns_name_index ON lorsaza.vpns(name_index)");
	}
	
	protected void createDeviceIndicesTable(Statement stmt) throws SQLException {
		int devicePages = convertRowsToPages(maxNumberofDevices);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_indices ("
				+ "name_index INTEGER NOT NULL,"
				+ "name VARCHAR(" + maxDeviceNameLength + ") NOT NULL,"
				+ "PRIMARY KEY (name_index)) "
				+ "UNIQUE HASH ON (name_index) pages=" + devicePages);		
	}

	/**
	 * References lorsaza.device_sce_indices and lorsaza.device_indices, so both must be created first.
	 */
	protected void createDeviceListTable(Statement stmt) throws SQLException {
		int devicePages = convertRowsToPages(maxNumberofDevices);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_list ("
				+ "name_index INTEGER NOT NULL,"
				+ "sceIndex INTEGER NOT NULL,"
				+ "device_id VARCHAR(64),"
				+ "aliases VARCHAR(200),"
				+ "up_factor TINYINT NOT NULL,"
				+ "down_factor TINYINT NOT NULL,"
				+ "creation_flag TINYINT NOT NULL,"
				+ "device_ip BIGINT,"
				+ "PRIMARY KEY (name_index),"
				+ "FOREIGN KEY (sceIndex) REFERENCES  lorsaza.device_sce_indices(name_index),"
				+ "FOREIGN KEY (name_index) REFERENCES  lorsaza.device_indices(name_index)) "
				+ "UNIQUE HASH ON (name_index) pages=" + devicePages);
	}

	protected void createDeviceSceIndicesTable(Statement stmt)throws SQLException {
		int scePages = convertRowsToPages(256);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_sce_indices ("
				+ "name_index INTEGER NOT NULL,"
				+ "name VARCHAR(" + maxDeviceNameLength + ") NOT NULL,"
				+ "vlink_max_value INTEGER,"
				+ "PRIMARY KEY (name_index)) "
				+ "UNIQUE HASH ON (name_index) pages=" + scePages);
	}

	protected void createDeviceVlinksTable(Statement stmt)throws SQLException {
		// 200000 / 100 gives 2000 rows, which is about 8 pages, raised to 100.
		int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_vlinks ("
				+ "vLinkIndex INTEGER NOT NULL,"
				+ "vLinkName VARCHAR(" + maxVlinkNameLength + ") NOT NULL,"
				+ "deviceIndex INTEGER NOT NULL,"
				+ "vlinkBlob VARBINARY(" + maxRepPropertyValueLength + ") NOT NULL,"
				+ "direction TINYINT NOT NULL,"
				+ "speed BIGINT,"
				+ "parentId INTEGER NOT NULL,"
				+ "PRIMARY KEY (deviceIndex, vLinkIndex, direction),"
				+ "FOREIGN KEY (deviceIndex) REFERENCES lorsaza.device_indices(name_index)) "
				+ "UNIQUE HASH ON (deviceIndex,vlinkIndex,direction) pages=" + vlinkPages);
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_vlinks_vlinkname ON lorsaza.device_vlinks(vLinkName)");
	}

	protected void createDeviceChannelsTable(Statement stmt)throws SQLException {
		int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);
		// References lorsaza.device_vlinks, so that table must be created first.
		stmt.executeUpdate("CREATE TABLE lorsaza.device_channels ("
				+ "deviceIndex INTEGER NOT NULL,"
				+ "vLinkIndex INTEGER NOT NULL,"
				+ "direction TINYINT NOT NULL,"
				+ "channelIndex INTEGER NOT NULL,"
				+ "channelName VARCHAR(" + maxVlinkNameLength + ") NOT NULL,"
				+ "channelsetIndex VARCHAR(" + maxChannelSetIndexLength + "),"
				+ "type TINYINT NOT NULL,"
				+ "pir BIGINT,"
				+ "cir BIGINT,"
				+ "PRIMARY KEY (deviceIndex, vLinkIndex,channelIndex, direction, type),"
				+ "FOREIGN KEY (deviceIndex, vLinkIndex, direction) REFERENCES "
				+ "lorsaza.device_vlinks(deviceIndex, vLinkIndex, direction)) "
				+ "UNIQUE HASH ON (deviceIndex,vLinkIndex,channelIndex, direction,type) pages=" + vlinkPages);
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_channels_name ON lorsaza.device_channels(channelName)");
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_channels_index ON lorsaza.device_channels(deviceIndex, channelIndex,direction,type)");
	}	

	protected void createVLinksFreeIdsTable(Statement stmt) throws SQLException {
		// Integer division: 200000 / 100000 = 2 SCEs, times 100000 vlinks, shifted left by 2
		// (times 4), gives 800000 rows, which is 3200 pages. If subscribers were fewer than
		// avgNumOfSubsPerSce, this would be 0 rows and 100 pages.
		int freeIndices = convertRowsToPages(
				((maxNumberOfSubsribers / avgNumOfSubsPerSce) * maxNumOfVlinksPerSce) << 2);
		stmt.executeUpdate("CREATE TABLE lorsaza.VLINK_FREE_IDS ("
				+ "name_index INTEGER NOT NULL,"
				+ "last_update TIMESTAMP,"
				+ "PRIMARY KEY (name_index)) "
				+ "UNIQUE HASH ON (name_index) pages=" + freeIndices);
	}
	static int maxAttributeNameLength = 256;


    protected void createQmBucketsTable(Statement stmt) throws SQLException {
        // Sized for 200000 * 2 = 400000 bucket rows. The key includes slice_start, so a subscriber
        // keeps one row per bucket for each time slice.
        int buckets = convertRowsToPages(maxNumberOfSubsribers * avgNumberOfBuckets);
        stmt.executeUpdate("CREATE TABLE lorsaza.QM_BUCKETS (" +
                "name_index INTEGER NOT NULL," +
                "bucket_id INTEGER NOT NULL," +
                "bucket_value BIGINT," +
                "breach_time TIMESTAMP," +
                "slice_start TIMESTAMP," +
                "breached_sce_ip VARCHAR(" + maxSceIpNameLength + ")," +
                "breachedtime_on_sce VARCHAR(" + maxBreachedTimeLength + ")," +
                "PRIMARY KEY (name_index,bucket_id,slice_start)," +
                "FOREIGN KEY (name_index) REFERENCES lorsaza.subs(name_index)) " +
                "UNIQUE HASH ON (name_index,bucket_id,slice_start) pages=" + buckets);
        stmt.executeUpdate("CREATE INDEX lorsaza.i_breach_time ON lorsaza.QM_BUCKETS(breach_time)");
        stmt.executeUpdate("CREATE INDEX lorsaza.i_qm_bucket_name_index ON lorsaza.QM_BUCKETS(name_index)");
    }

    /**
     * Keyed per SCE as well as per bucket. The hash is sized for the same 400000 rows as
     * QM_BUCKETS.
     */
    protected void createQmSceBucketsTable(Statement stmt) throws SQLException {
        int buckets = convertRowsToPages(maxNumberOfSubsribers * avgNumberOfBuckets);
        stmt.executeUpdate("CREATE TABLE lorsaza.QM_SCE_BUCKETS (" +
                "name_index INTEGER NOT NULL," +
                "sce_ip INTEGER NOT NULL," +
                "bucket_id INTEGER NOT NULL," +
                "bucket_value BIGINT," +
                "last_quota_prov_time TIMESTAMP," +
                "PRIMARY KEY (name_index,sce_ip,bucket_id)," +
                "FOREIGN KEY (name_index) REFERENCES lorsaza.subs(name_index)) " +
                "UNIQUE HASH ON (name_index,sce_ip,bucket_id) pages=" + buckets);
        stmt.executeUpdate("CREATE INDEX lorsaza.i_qm_sce_bucket_name_index ON lorsaza.QM_SCE_BUCKETS(name_index)");
    }

    /**
     * At most one row per subscriber, so the hash is sized like lorsaza.subs.
     */
    protected void createQmSubsTable(Statement stmt) throws SQLException {
        int numOfSubs = convertRowsToPages(maxNumberOfSubsribers);

        stmt.executeUpdate("CREATE TABLE lorsaza.QM_SUBS (" +
                "name_index INTEGER NOT NULL," +
                "quota_profile INTEGER," +
                "aggregation_timestamp TIMESTAMP," +
                "aggregation_gap_factor TINYINT," +
                "last_replanish_time TIMESTAMP," +
                "penalty_start TIMESTAMP," +
                "penalty_monitor_timestamp TIMESTAMP," +
                "PRIMARY KEY (name_index)," +
                "FOREIGN KEY (name_index) REFERENCES lorsaza.subs(name_index))" +
                " UNIQUE HASH ON (name_index) pages=" + numOfSubs);
        stmt.executeUpdate("CREATE INDEX lorsaza.i_penalty_monitor_timestamp ON lorsaza.QM_SUBS(penalty_monitor_timestamp)");
        stmt.executeUpdate("CREATE INDEX lorsaza.i_quota_profile ON lorsaza.QM_SUBS(quota_profile)");
        stmt.executeUpdate("CREATE INDEX lorsaza.i_aggregation_timestamp ON lorsaza.QM_SUBS(aggregation_timestamp)");
    }

    /**
     * Sized for 256 rows. Values are stored as binary of up to 4096 bytes, and names are limited
     * to 256 characters.
     */
    protected void createRepKeysValuesTable(Statement stmt) throws SQLException {
        int defaultVal = convertRowsToPages(256);
        stmt.executeUpdate("CREATE TABLE lorsaza.rep_keys_values (" +
                "name VARCHAR(" + maxRepPropertyNameLength + ") NOT NULL," +
                "value VARBINARY(" + maxRepPropertyValueLength + ") NOT NULL," +
                "PRIMARY KEY (name)) " +
                "UNIQUE HASH ON (name) pages=" + defaultVal);
    }

    /**
     * Drops this class's tables, then each observer's tables, and rebuilds everything. No rollback
     * happens here, so a failure part way leaves the tables created so far in place.
     */
    protected void createTables(Connection con) throws SQLException {
        Statement stmt = null;
        try {
            dropAllTables(con, TABLE_NAMES);
            DataRepositoryObserver observer = null;
            // The count is read once and reused by the create loop below, so both loops walk the
            // same number of observers.
            int observerSize = observerList.size();
            for (int i = 0; i < observerSize; i++) {
                observer = (DataRepositoryObserver) observerList.get(i);
                logcat.info("Drop all tables related to "+observer.getName()+" observer");
                observer.dropAllTables(con);
            }
            stmt = con.createStatement();
            // Lookup tables keyed by a TINYINT can hold at most 256 distinct keys, which is why
            // they are sized for 256 rows.
            int defaultPages = convertRowsToPages(256);
            stmt.executeUpdate("CREATE TABLE lorsaza.table_versions (" +
                    "table_name VARCHAR(200) NOT NULL," +
                    "table_version DOUBLE NOT NULL," +
                    "PRIMARY KEY (table_name)) " +
                    "UNIQUE HASH ON (table_name) pages=" + defaultPages
            );

            // Must exist before lorsaza.subs and the autologout tables, which reference
            // domain_index.
            stmt.executeUpdate("CREATE TABLE lorsaza.domain_indices (" +
                    "domain_index TINYINT NOT NULL," +
                    "domain_name VARCHAR(" + maxDomainNameLength + ") NOT NULL," +
                    "PRIMARY KEY (domain_index)) " +
                    " UNIQUE HASH ON (domain_index) pages=" + defaultPages
            );
            // One row per subscriber: 200000 rows.
            int subsPages = convertRowsToPages(maxNumberOfSubsribers);
            logcat.info("Create lorsaza.subs table - pages for index: " + subsPages);
            stmt.executeUpdate("CREATE TABLE lorsaza.subs (" +
                    "name_index INTEGER NOT NULL," +
                    "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL," +
                    "name_hash_code INTEGER, " +
                    "domain_index TINYINT," +
                    "state VARBINARY(" + maxStateSize + ")," +
                    "state_timestamp TIMESTAMP," +
                    "last_update TIMESTAMP," +
                    "parent INTEGER," +
                    "PRIMARY KEY (name_index)," +
                    "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))" +
                    " UNIQUE HASH ON (name_index)" +
                    " pages=" + subsPages
            );
            // Subscriber names are unique across the whole table, not only within a domain.
            stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name ON lorsaza.subs(name)");
            updateSubsTableAddLastUpdateIndex(stmt);
            stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_subs_name_domain ON lorsaza.subs(domain_index, name_index)");
            updateSubsTableHashCodeIndex(stmt);
            updateSubsTableNameIndex(stmt);

            // Free-index tables only store name_index values. fillFreeNameIndices fills them after
            // the first commit below.
            createFreeNameIndicesTable(stmt, subscriberCachedEntity);
            // The index name is built from the entity name, so each entity needs a distinct name
            // to avoid a clash in the lorsaza schema.
            createFreeNameTTreeIndex(stmt, subscriberCachedEntity);

            // Must precede lorsaza.properties, whose property_index references it.
            stmt.executeUpdate("CREATE TABLE lorsaza.property_indices (" +
                    "property_index TINYINT NOT NULL," +
                    "property_name VARCHAR(" + maxPropertyNameLength + ") NOT NULL," +
                    "PRIMARY KEY (property_index)) " +
                    "UNIQUE HASH ON (property_index) pages=" + defaultPages
            );
            // 200000 * 2 = 400000 property rows.
            int propertyPages = convertRowsToPages(maxNumberOfSubsribers * averageNumberOfProperties);
            logcat.info("Create lorsaza.properties table - pages for index: " + propertyPages);
            stmt.executeUpdate("CREATE TABLE lorsaza.properties (" +
                    "name_index INTEGER NOT NULL," +
                    "property_index TINYINT NOT NULL," +
                    "val BIGINT," +
                    "PRIMARY KEY (name_index, property_index)," +
                    "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
                    "FOREIGN KEY (property_index) REFERENCES lorsaza.property_indices(property_index))"
                    + " UNIQUE HASH ON (name_index,property_index)" +
                    " pages=" + propertyPages
            );
            stmt.executeUpdate("CREATE TABLE lorsaza.tunable_indices (" +
                    "tunable_index TINYINT NOT NULL," +
                    "tunable_name VARCHAR(" + maxTunableNameLength + ") NOT NULL," +
                    "PRIMARY KEY (tunable_index)) " +
                    "UNIQUE HASH ON (tunable_index) pages=" + defaultPages
            );
            // 200000 * 3 = 600000 tunable rows.
            int tunablePages = convertRowsToPages(maxNumberOfSubsribers * averageNumberOfTunables);
            logcat.info("Create lorsaza.tunables table - pages for index: " + tunablePages);
            stmt.executeUpdate("CREATE TABLE lorsaza.tunables (" +
                    "name_index INTEGER NOT NULL," +
                    "tunable_index TINYINT NOT NULL," +
                    "val INTEGER," +
                    "PRIMARY KEY (name_index, tunable_index)," +
                    "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
                    "FOREIGN KEY (tunable_index) REFERENCES lorsaza.tunable_indices(tunable_index))"
                    + " UNIQUE HASH ON (name_index,tunable_index)" +
                    " pages=" + tunablePages
            );
            int scePages = convertRowsToPages(256);
            stmt.executeUpdate("CREATE TABLE lorsaza.se_indices (" +
                    "se_index TINYINT NOT NULL," +
                    "se_name VARCHAR(" + maxSENameLength + ") NOT NULL," +
                    "PRIMARY KEY (se_index)) " +
                    "UNIQUE HASH ON (se_index) pages=" + scePages
            );
            // Sized for one SE entry per subscriber on average: 200000 rows.
            int sePages = convertRowsToPages(maxNumberOfSubsribers);
            logcat.info("Create lorsaza.se_lists table - pages for index: " + sePages);
            stmt.executeUpdate("CREATE TABLE lorsaza.se_lists (" +
                    "name_index INTEGER NOT NULL," +
                    "se_index TINYINT NOT NULL," +
                    "last_requested TIMESTAMP," +
                    "PRIMARY KEY (name_index, se_index)," +
                    "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
                    "FOREIGN KEY (se_index) REFERENCES lorsaza.se_indices(se_index))"
                    + " UNIQUE HASH ON (name_index,se_index)" +
                    " pages=" + sePages
            );
            // 200000 * 1 = 200000 rows. The same page count is reused for the IPv6 and IP-range
            // mapping tables.
            int mappingPages = convertRowsToPages(maxNumberOfSubsribers * averageNumberOfMappings);
            logcat.info("Create lorsaza.mappings_ip table - pages for index: " + mappingPages);
            stmt.executeUpdate("CREATE TABLE lorsaza.mappings_ip (" +
                    "ip BIGINT NOT NULL," +
                    "lease TIMESTAMP," +
                    "name_index INTEGER NOT NULL," +
                    "PRIMARY KEY (ip)," +
                    "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)" +
                    ")" +
                    "UNIQUE HASH ON (ip)" +
                    " pages=" + mappingPages
            );
			// The key is the first 64 bits of the address plus the prefix length, so the same
			// leading bits with different prefixes are separate rows.
			StringBuilder createTable = new java.lang.StringBuilder();
			createTable.append("CREATE TABLE LORSAZA.MAPPINGS_IPV6 ");
			createTable.append("(NAME_INDEX INTEGER NOT NULL,");
			createTable.append("LEASE      TIMESTAMP,");
			createTable.append("PREFIX\t   TINYINT NOT NULL,");
			createTable.append("IPV6_PART1 BIGINT NOT NULL,");
			createTable.append("PRIMARY KEY (IPV6_PART1,PREFIX),");
			createTable.append("FOREIGN KEY (NAME_INDEX) references LORSAZA.SUBS (NAME_INDEX)) ");
			createTable.append("UNIQUE HASH ON (IPV6_PART1,PREFIX) pages =");
			createTable.append(mappingPages);
			// create mappings_ipv6 table
			logcat.info("Create lorsaza.mappings_ipv6 table - pages for index: " + createTable.toString());
			stmt.executeUpdate(createTable.toString());

            // Autologout tables are sized for 10000 rows. They hold a name and a domain rather
            // than a name_index, so their rows do not depend on lorsaza.subs.
            int valPages = convertRowsToPages(10000);
            stmt.executeUpdate("CREATE TABLE lorsaza.autologout_ip (" +
                    "ip BIGINT NOT NULL," +
                    "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL," +
                    "domain_index TINYINT," +
                    "logged_out TINYINT," +
                    "PRIMARY KEY (ip)," +
                        "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index)" +
                    ") " +
                    "UNIQUE HASH ON (ip) pages=" + valPages
            );
			createTable = new StringBuilder();
			createTable.append("CREATE TABLE LORSAZA.autologout_ipv6 ");
			createTable.append("(IPV6_PART1 BIGINT NOT NULL,");
			createTable.append("PREFIX TINYINT NOT NULL, ");
			createTable.append("name VARCHAR("+  maxSubscriberNameLength + ") NOT NULL, ");
			createTable.append("domain_index TINYINT, logged_out TINYINT, ");
			createTable.append("PRIMARY KEY (IPV6_PART1,PREFIX),");
			createTable.append("FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))");
			createTable.append("UNIQUE HASH ON (IPV6_PART1,PREFIX) pages =");
			createTable.append(valPages);
			logcat.info("Create lorsaza.autologout_ipv6 table - pages for index: " + createTable.toString());
			stmt.executeUpdate(createTable.toString());

            logcat.info("Create lorsaza.mappings_ip_ranges table - pages for index: " + mappingPages);
            stmt.executeUpdate("CREATE TABLE lorsaza.mappings_ip_ranges (" +
                    "low_ip BIGINT NOT NULL," +
                    "high_ip BIGINT NOT NULL," +
                    "lease TIMESTAMP," +
                    "name_index INTEGER NOT NULL," +
                    "PRIMARY KEY (low_ip, high_ip)," +
                    "FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)" +
                    ") " +
                    "UNIQUE HASH ON (low_ip, high_ip)" +
                    " pages=" + mappingPages
            );
            // Both bounds are uniquely indexed on their own, so no two ranges may share a low_ip
            // or a high_ip.
            stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_mappings_ip_ranges_l ON lorsaza.mappings_ip_ranges(low_ip)");
            stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_mappings_ip_ranges_h ON lorsaza.mappings_ip_ranges(high_ip)");

            stmt.executeUpdate("CREATE TABLE lorsaza.autologout_ip_ranges (" +
                    "low_ip BIGINT NOT NULL," +
                    "high_ip BIGINT NOT NULL," +
                    "name VARCHAR(" + maxSubscriberNameLength + ") NOT NULL," +
                    "domain_index TINYINT," +
                    "logged_out TINYINT," +
                    "PRIMARY KEY (low_ip, high_ip)," +
                    "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index)" +
                    ") " +
                    "UNIQUE HASH ON (low_ip, high_ip) pages=" + valPages
            );

            // Everything from here on references tables created above, lorsaza.subs in particular,
            // so this block has to stay after them.
            createVpnTable(stmt);
            createFreeNameIndicesTable(stmt, vpnCachedEntity);
            createCommunityMappingsTable(stmt);
            createVpnMappingsMplsVpnTable(stmt);
            createVpnMappingsVlanTable(stmt);
            createTunneledMappingsIpRangeTable(stmt);
            createTunneledMappingsIpTable(stmt);
            createRepKeysValuesTable(stmt);
            createDeviceSceIndicesTable(stmt);
            createDeviceIndicesTable(stmt);
            createDeviceListTable(stmt);
            createDeviceVlinksTable(stmt);
            createDeviceChannelsTable(stmt);
            createVLinksFreeIdsTable(stmt);
            createQmBucketsTable(stmt);
            createQmSceBucketsTable(stmt);
            createQmSubsTable(stmt);

            createSubscriberAttributesIndicesTable(stmt);
            createSubscriberAttributesTable(stmt);

            // TABLE_VERSIONS is read at the same position as TABLE_NAMES and must be at least as
            // long. Each row is keyed as name plus "-version".
            for (int i = 0; i < TABLE_NAMES.length; i++) {
                stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('" + TABLE_NAMES[i] + "-version', " + TABLE_VERSIONS[i] + ')');
            }
            // The schema and version rows are committed before the free-index tables are filled,
            // and the fill is committed on its own.
            con.commit();
            fillFreeNameIndices(con, subscriberCachedEntity);
            fillFreeNameIndices(con, vpnCachedEntity);
            con.commit();

            // Observers create their tables after both commits. They receive this Statement, which
            // is closed in the finally block once they return.
            for (int i = 0; i < observerSize; i++) {
                observer = (DataRepositoryObserver) observerList.get(i);
                logcat.info("Start to create table related to Observer "+observer.getName());
                observer.createTables(con,stmt);
            }
    } finally {
            safeClose(null, stmt, null);
        }
    }

	/**
	 * Name table for sub_attributes; it must be created before that table.
	 */
	protected void createSubscriberAttributesIndicesTable(Statement stmt) throws SQLException {
		int defaultPages = convertRowsToPages(256);
		logcat.info("Create lorsaza.sub_attributes_indices table - pages for index: " + defaultPages);
		stmt.executeUpdate("CREATE TABLE lorsaza.sub_attributes_indices (" +
				"attribute_index TINYINT NOT NULL," +
				"attribute_name VARCHAR(" + maxAttributeNameLength + ") NOT NULL," +
				"PRIMARY KEY (attribute_index)) " +
				"UNIQUE HASH ON (attribute_index) pages=" + defaultPages
		);
	}

	protected void createSubscriberAttributesTable(Statement stmt) throws SQLException {
		// 200000 * 5 = 1000000 attribute rows.
		int attributesPages = convertRowsToPages(maxNumberOfSubsribers * averageNumberOfAttributes);
		logcat.info("Create lorsaza.sub_attributes table - pages for index: " + attributesPages);
		stmt.executeUpdate("CREATE TABLE lorsaza.sub_attributes (" +
				"name_index INTEGER NOT NULL," +
				"attribute_index TINYINT NOT NULL," +
				"val VARCHAR(255)," +
				"PRIMARY KEY (name_index, attribute_index)," +
				"FOREIGN KEY (name_index) REFERENCES  lorsaza.subs(name_index)," +
				"FOREIGN KEY (attribute_index) REFERENCES lorsaza.sub_attributes_indices(attribute_index))"
				+ " UNIQUE HASH ON (name_index,attribute_index)" +
				" pages=" + attributesPages
		);
	}

	/**
	 * Same layout and sizing as the mappings_ipv6 table built inside createTables.
	 */
	protected void createMapping_IPv6Table(Statement stmt) throws SQLException{
		int mappingPages = convertRowsToPages (maxNumberOfSubsribers * averageNumberOfMappings);
		logcat.info ("Create lorsaza.mappings_ipv6 table - pages for index: " + mappingPages);
		stmt.executeUpdate ("CREATE TABLE LORSAZA.MAPPINGS_IPV6 " +
				"(NAME_INDEX INTEGER NOT NULL," +
				"LEASE      TIMESTAMP," +
				"PREFIX\t   TINYINT NOT NULL," +
				"IPV6_PART1 BIGINT NOT NULL," +
				"PRIMARY KEY (IPV6_PART1,PREFIX)," +
				"FOREIGN KEY (NAME_INDEX) references LORSAZA.SUBS (NAME_INDEX))" +
				" UNIQUE HASH ON (IPV6_PART1,PREFIX)" +
				" pages =" +
				mappingPages
		);
	}

	/**
	 * Same layout as the autologout_ipv6 table built inside createTables, sized for 10000 rows.
	 */
	protected void createAutoLogout_IPv6Table(Statement stmt) throws SQLException{
		int valPages = convertRowsToPages(10000);
		logcat.info("Create lorsaza.autologout_ipv6 table - pages for index: " + valPages);
		stmt.executeUpdate("CREATE TABLE LORSAZA.autologout_ipv6 " +
				"(IPV6_PART1 BIGINT NOT NULL," +
                "PREFIX TINYINT NOT NULL," +
				"name VARCHAR("+  maxSubscriberNameLength + ") NOT NULL, " +
				"domain_index TINYINT, logged_out TINYINT, " +
				"PRIMARY KEY (IPV6_PART1,PREFIX)," +
				"FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))" +
				"UNIQUE HASH ON (IPV6_PART1,PREFIX) pages =" + valPages);

	}

    /**
     * The table name and row count come from the entity, so one method serves both subscribers and
     * VPNs.
     */
    protected void createFreeNameIndicesTable(Statement stmt, LazyCacheEntity cachedEntity) throws SQLException {
        int pages = convertRowsToPages (cachedEntity.getMaxNumOfElements());
        String tableName = cachedEntity.getFreeIndicesTableName();

        logcat.info ("Create "+tableName+ " table - pages for index: " + pages);
        stmt.executeUpdate ("CREATE TABLE " + tableName + '(' +
                "name_index INTEGER NOT NULL," +
                "PRIMARY KEY (name_index))" +
                " UNIQUE HASH ON (name_index)" +
                " pages=" +
                pages
        );

    }

    protected void createFreeNameTTreeIndex(Statement stmt, LazyCacheEntity cachedEntity) throws SQLException {
        String tableName = cachedEntity.getFreeIndicesTableName();
        stmt.executeUpdate("create unique index lorsaza.t_name_index_" + cachedEntity.getEntityName() +
                " on " + tableName + "(name_index)");
    }
  private HashMapEntity domainNamesCacheEntity = new HashMapEntity("domainNamesMap",domainNamesMap);
  private HashMapEntity seNamesCacheEntity = new HashMapEntity("seNamesMap", seNamesMap);
  private HashMapEntity sceVlinkNamesCacheEntity = new HashMapEntity("sceVlinkNamesMap", sceVlinkNamesMap);

  protected void handleClearAllFreeNameIndices(SmDbConnection con, LazyCacheEntity cachedEntity) throws SQLException {
    logcat.debug("handleClearAllFreeNameIndices called");
    ResultSet rs1 = null;
    ResultSet rs2 = null;
    // The -1 values remain when a count query returns no row.
    int elemNum = -1;
    int freeIndicesNum = -1;

    try {
      rs1 = cachedEntity.getNumOfElements(con);
      if(rs1.next() ){
        elemNum = rs1.getInt(1);
      }
      rs2 = cachedEntity.getNumberOfFreeNameIndices(con);
      if(rs2.next()) {
        freeIndicesNum = rs2.getInt(1);
      }
    }
    finally {
      safeClose(rs1, null, null);
      safeClose(rs2, null, null);
    }

    logcat.info("handleClearAllFreeNameIndices: Got values of free indices " + freeIndicesNum + " and introduced elements " + elemNum);

    StringBuffer strBuff = null;

    // if number of elements is extremely larger from the free indices empty the free indices table
    // and recreate it from the tables
    if((elemNum != 0) && (((int)Math.floor(freeIndicesNum/elemNum)) < 5))  {
      // Reached when free indices are fewer than five times the introduced elements. The division
      // is integer, so 9 free and 2 elements gives 4 and lands here. An elemNum left at -1 (no
      // count row) also lands here, because any non-negative quotient by -1 is at most 0.
      strBuff = new StringBuffer();
      strBuff.append("There are many elements (");
      strBuff.append(elemNum);
      strBuff.append(") compared to free indices (");
      strBuff.append(freeIndicesNum);
      strBuff.append(") recreating the free indices table from scratch");

      logcat.info(strBuff.toString());
    }
    else {
      // the free_indices table should be a ful set of indices in the range of maxIndices indices. when introducing a new name we should remove it from the
      // free indices, so as long as that statement is correct taking from the free indices all the names from the table of introduced indices
      // will yield a new full list of indices
      if((freeIndicesNum + elemNum) == cachedEntity.getMaxNumOfElements()) {
        // Copies every in-use name_index back into the free table, so free plus introduced
        // together should give the full range of indices. It works in windows of
        // operationBulkSize. With a maximum of 25000 and a bulk of 10000, the windows are
        // [0,10000), [10000,20000) and [20000,30000).
        PreparedStatement stmt = con.getConnection().prepareStatement("INSERT INTO " + cachedEntity.getFreeIndicesTableName() + " SELECT name_index FROM " +
                                                                      cachedEntity.getTableName()          + " WHERE name_index >= (?) AND name_index < (?)");
        int count;
        int total = 0;

        try {
          count = 1;
          int cachedEntitySize = cachedEntity.getMaxNumOfElements();
          int lclOperationBulkSize = operationBulkSize;
          // The last window may run past the maximum. The upper bound in the WHERE clause only
          // limits which rows are selected.
          for(int base = 0; base < cachedEntitySize; base += lclOperationBulkSize) {
            stmt.setInt(1, base);
            stmt.setInt(2, base + lclOperationBulkSize);
            count = stmt.executeUpdate();
            // Committing per window keeps each transaction to at most operationBulkSize copied
            // rows.
            con.commit();
            if(count > 0) {
              total += count;
            }
          }
        }
        finally {
          safeClose(null, stmt, null);
        }

        // This is the only path that returns before the delete-and-refill below. A short count, or
        // a sum that does not match the maximum, falls through to the full rebuild.
        if(total == elemNum) {
          strBuff = new StringBuffer();
          strBuff.append("Successfuly moved ");
          strBuff.append(total);
          strBuff.append(" indices from ");
          strBuff.append(cachedEntity.getTableName());
          strBuff.append(" to ");
          strBuff.append(cachedEntity.getFreeIndicesTableName());
          logcat.info(strBuff.toString());
          return;
        }
        else {
          strBuff = new StringBuffer();
          strBuff.append("Was able to move only ");
          strBuff.append(total);
          strBuff.append(" indices from ");
          strBuff.append(cachedEntity.getTableName());
          strBuff.append(" to ");
          strBuff.append(cachedEntity.getFreeIndicesTableName());
          strBuff.append(" instead of ");
          strBuff.append(elemNum);

          logcat.error(strBuff.toString());
        }
      }
      else {
        strBuff = new StringBuffer();
        strBuff.append("Max number of elements ");
        strBuff.append(cachedEntity.getMaxNumOfElements());
        strBuff.append(" is not the sum of free indices ");
        strBuff.append(freeIndicesNum);
        strBuff.append(" and introduced elements ");
        strBuff.append(elemNum);

        logcat.error(strBuff.toString());
      }
    }

    // remove everything from free indices and recreate it from scratch
    deleteAllEntries(con, cachedEntity.getFreeIndicesTableName());
    // The empty free table is committed before the refill, so the refill's per-batch commits never
    // mix with the old rows.
    con.commit();

    fillFreeNameIndices(con.getConnection(), cachedEntity);
    con.commit();
  }


  protected void fillFreeNameIndices(Connection con, LazyCacheEntity cachedEntity) throws SQLException {
    fillFreeNameIndices(con, 0, cachedEntity);
  }

  protected void fillFreeNameIndices(Connection con, int start, LazyCacheEntity cachedEntity) throws SQLException {
    // update the max number in the database
    updateMaxNumToDb(con, cachedEntity.getMaxNumberRepKeyName(), cachedEntity.getMaxNumOfElements());

    logcat.info("Filling " + cachedEntity.getFreeIndicesTableName() + " with " + cachedEntity.getMaxNumOfElements() + " indices");
    PreparedStatement pStmt =
        con.prepareStatement("INSERT INTO " + cachedEntity.getFreeIndicesTableName() + " (name_index) VALUES (?)");
    try {
      int cachedEntitySize = cachedEntity.getMaxNumOfElements();
      for (int i = start; i < cachedEntitySize; i++) {
        pStmt.setInt(1, i);
        pStmt.addBatch();
        // Flushes the batch after every operationBulkSize rows and after the last index. With
        // start 0 and a maximum of 25000, it flushes at 9999, 19999 and 24999. With an unaligned
        // start such as 5000, the first flush at 9999 carries 5000 rows. If start is at or above
        // the maximum, nothing is inserted.
        if (i % operationBulkSize == operationBulkSize - 1 ||
            i == cachedEntity.getMaxNumOfElements() - 1) {
          pStmt.executeBatch();
          logcat.info("Filled " + cachedEntity.getFreeIndicesTableName() + " with " + (i + 1) + " indices");
          con.commit();
        }
      }
      con.commit();
      logcat.info("Done filling " + cachedEntity.getFreeIndicesTableName());
    }
    finally {
      safeClose(null, pStmt, null);
    }

  }

  private void setOptionFlag(Connection con, String flagName,int value) throws SQLException {
    Statement stmt = null;
    try {
      stmt = con.createStatement();
      // The flag name and value are concatenated directly into the TimesTen CALL text.
      String command = "{CALL ttOptSetFlag ('" +flagName +"',"+value+" )}";
      stmt.execute(command);
      reportSQLWarning(stmt.getWarnings());
    }
    finally {
      if(stmt != null) {
        stmt.close();
      }
    }
  }

  protected void fixFreeNameIndicesConflicts(Connection con) throws SQLException {
    logcat.info("Fixing conflicts between lorsaza.free_name_indices lorsaza.subs if exist");
    // The delete joins free_name_indices to subs on name_index, so nested-loop joins are turned
    // off and merge joins on while it runs. NestedLoop is set back to 1 in finally, even when the
    // delete fails.
    setOptionFlag(con,"NestedLoop",0);
    setOptionFlag(con,"MergeJoin",1);
    // EXISTS only tests whether a matching row exists, so the constant in the select list does not
    // limit how many rows are deleted. The loop repeats until a pass deletes nothing, committing
    // after each pass.
    PreparedStatement dStmt = con.prepareStatement("DELETE FROM lorsaza.free_name_indices A WHERE EXISTS " +
                                                   "(SELECT " + operationBulkSize + " FROM lorsaza.subs B " +
                                                   "WHERE A.name_index = B.name_index)");
    try {
      int result = 1;
      while (result > 0) {
        result = dStmt.executeUpdate();
        con.commit();
        if (result > 0) {
          logcat.info("fixFreeNameIndicesConflicts: removed " + result + " entries from free_name_indices");
        }
      }
      logcat.info("Done fixing conflicts between lorsaza.free_name_indices lorsaza.subs");
    }
    finally {
      safeClose(null, dStmt, null);
      setOptionFlag(con,"NestedLoop",1);
    }
  }

  protected int getMaxNumFromDb(Connection con , String repKeyName) {
    Statement stmt = null;
    ResultSet rs = null;
    int ret = -1;

    try {
      stmt = con.createStatement();
      rs = stmt.executeQuery("SELECT value FROM lorsaza.rep_keys_values WHERE name='" + repKeyName + '\'');
      if(rs.next()) {
        byte[] tmpBytes = rs.getBytes(1);

        if (tmpBytes == null) {
          // Returns -1 when no row exists. Returns -2 when the value is null, is not a number, or
          // the query fails. Returns inside the try still close through finally.
          return (-2);
        }
        // The stored bytes are decoded with the platform default charset before parsing.
        String tmpString = new String(tmpBytes);
        try {
          ret = Integer.parseInt(tmpString);
        }
        catch (NumberFormatException nfe) {
          logcat.error("getMaxNumFromDb " + repKeyName + " is not a number", nfe);
          return (-2);
        }
      }
    }
    catch(SQLException ex) {
      reportSQLException(ex, true, true);
      return (-2);
    }
    finally {
      safeClose(rs,stmt,null);
    }

    return ret;
  }

  protected void updateMaxNumToDb(Connection con, String repKeyName, int maxNum) {
    Statement stmt = null;
    ResultSet rs = null;

    try {
      stmt = con.createStatement();
      rs = stmt.executeQuery("SELECT value FROM lorsaza.rep_keys_values WHERE name='" + repKeyName + '\'');
      boolean isExist;

      if(!rs.next()) {
        isExist = false;
      }
      else {
        byte[] tmpBytes = rs.getBytes(1);

        isExist = true;
        if (tmpBytes != null) {
          String tmpString = new String(tmpBytes);
          try {
            int tmpNum = Integer.parseInt(tmpString);

            // Returns without writing when the stored value already equals maxNum. A null or
            // unparsable stored value is overwritten.
            if(tmpNum == maxNum) {
              return;
            }
          }
          catch (NumberFormatException nfe) {
            logcat.error("updateMaxNumToDb " + repKeyName + " is not a number", nfe);
          }
        }
      }

      // The row exists but differs, so it is updated in place. With no row, a new one is inserted.
      // SQL errors are reported and not thrown.
      if(isExist) {
        stmt.executeUpdate("UPDATE lorsaza.rep_keys_values SET value='" + maxNum + "' WHERE name='" + repKeyName + '\'');
      }
      else {
        stmt.executeUpdate("INSERT INTO lorsaza.rep_keys_values VALUES(\'" + repKeyName + "\', \'" + maxNum + "\')");
      }
    }
    catch(SQLException ex) {
      reportSQLException(ex, true, true);
    }
    finally {
      safeClose(rs,stmt,null);
    }
    return;
  }

  protected void dropAllLocalTables(Connection con) throws SQLException  {
    Statement stmt = null;

    try {
      stmt = con.createStatement();
      for(int i = 0; i < LOCAL_TABLE_NAMES.length; i++) {
        try {
          dropTable(stmt, "LORSAZA." + LOCAL_TABLE_NAMES[i]);
        }
        catch(SQLException except) {
          // A failed drop is expected when the table does not exist yet. It is ignored and only
          // reported when debug logging is on.
          if(logcat.isDebugEnabled()) {
            reportSQLException(except, false);
          }
        }
      }
    }
    finally {
      safeClose(null,stmt,null);
    }
  }

  protected void createLocalTables(Connection con) throws SQLException {
    Statement stmt = null;
    boolean committed = false;

    try {
      // Drops, creates and version rows share one transaction, so a failure before commit triggers
      // the rollback in finally. Autocommit is always left on afterwards, whatever it was before.
      con.setAutoCommit(false);
      dropAllLocalTables(con);
      stmt = con.createStatement();
      stmt.executeUpdate("CREATE TABLE lorsaza.table_versions (table_name VARCHAR(200) NOT NULL," +
                                                           "table_version DOUBLE NOT NULL," +
                                                           "PRIMARY KEY (table_name))");
      stmt.executeUpdate("CREATE TABLE lorsaza.keys_values (name VARCHAR(" + maxLocalPropertyNameLength + ") NOT NULL," +
                                                         "value VARBINARY(" + maxLocalPropertyValueLength + ") NOT NULL," +
                                                         "PRIMARY KEY (name))");
      for(int i = 0; i < LOCAL_TABLE_NAMES.length; i++) {
        // Writes one row per local table, named after the table plus "-version". The version is a
        // double, so this writes 'TABLE_VERSIONS-version' with 1.0.
        stmt.executeUpdate("INSERT INTO lorsaza.table_versions VALUES('" + LOCAL_TABLE_NAMES[i] + "-version', " + LOCAL_TABLE_VERSIONS[i] + ')');
      }
      con.commit();
      committed = true;
    }
    finally {
      safeClose(null, stmt, null);
      if(!committed) {
        try {
          con.rollback();
        }
        catch(SQLException ex) {
          reportSQLException(ex);
        }
      }
      try {
        con.setAutoCommit(true);
      }
      catch(SQLException ex) {
        reportSQLException(ex);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  //  handling of tables that translate a short into a name and vice versa
  //
  ////////////////////////////////////////////////////////////////////////////////////////////////////

  protected void readTranslationTables(SmDbConnection con) throws SQLException {
    logcat.info("Reading translation tables");
    // Every map and its entity are replaced, not cleared, so names removed from the database do
    // not survive a reload.
    domainNamesMap          = new HashMap();
    domainNamesCacheEntity  = new HashMapEntity ("domainNamesMap",domainNamesMap);

    tunableNamesMap         = new HashMap();
    tunableNamesCacheEntity = new HashMapEntity ("tunableNamesMap", tunableNamesMap);

    propertyNamesMap        = new HashMap();
    propertyNamesCacheEntity = new HashMapEntity ("propertyNamesMap", propertyNamesMap);

    attributesNamesMap      = new HashMap();
    attributesNamesCacheEntity = new HashMapEntity("attributesNamesMap", attributesNamesMap);

    seNamesMap              = new HashMap();
    seNamesCacheEntity      = new HashMapEntity("seNamesMap",seNamesMap);

    sceVlinkNamesMap        = new HashMap();
    sceVlinkNamesCacheEntity = new HashMapEntity("sceVlinkNamesMap",sceVlinkNamesMap);

    deviceNamesMap          = new HashMap();
    deviceNamesCacheEntity  = new HashMapEntity("deviceNamesMap", deviceNamesMap);

    readTranslationTable(con, domainNamesCacheEntity,    "lorsaza.domain_indices",     "domain_name",    "domain_index");
    readTranslationTable(con, tunableNamesCacheEntity,   "lorsaza.tunable_indices",    "tunable_name",   "tunable_index");
    readTranslationTable(con, propertyNamesCacheEntity,  "lorsaza.property_indices",   "property_name",  "property_index");
    readTranslationTable(con, attributesNamesCacheEntity,"lorsaza.sub_attributes_indices","attribute_name","attribute_index");
    readTranslationTable(con, seNamesCacheEntity,        "lorsaza.se_indices",         "se_name",        "se_index");
    readTranslationTable(con, sceVlinkNamesCacheEntity,  "lorsaza.device_sce_indices", "name",           "name_index");
    readTranslationTable(con, deviceNamesCacheEntity,    "lorsaza.device_indices",     "name",           "name_index");
    // Must run after the se_indices table has been read into seNamesMap.
    fixSENamesTranslationTable();
  }

  protected void readTranslationTable(SmDbConnection con, HashMapEntity translationMapEntity, String translationTableName, String keyColumnName, String valueColumnName)
      throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;

    String stmtString = "SELECT " + keyColumnName + ',' + valueColumnName + " FROM " + translationTableName;
    stmt = con.createStatement();
    rs = stmt.executeQuery(stmtString);
    reportSQLWarning(stmt.getWarnings());

    HashMap translationMap = translationMapEntity.getMap();
    while (rs.next()) {
      String key = rs.getString(1);
      // Indices are read as short, so both the map keys and the returned indices are limited to
      // the short range.
      short value = rs.getShort(2);
      boolean isDebugEnabled = logcat.isDebugEnabled();

      if (isDebugEnabled) {
        logcat.debug("setting " + key + " => " + value + " from " + translationTableName);
      }
      // Each map holds both directions: name to Short, and Short to name. A collision is only
      // logged, and the later row overwrites the earlier one.
      if (translationMap.put(key,new Short(value)) != null) {
        logcat.error("collision while reading " + translationTableName + ": [" + key + ',' + value + ']');
      }
      if (isDebugEnabled) {
        logcat.debug("setting " + value + " => " + key + " from " + translationTableName);
      }
      if (translationMap.put(new Short(value),key) != null) {
        logcat.error("collision while reading " + translationTableName + ": [" + key + ',' + value + ']');
      }
    }
    // Ends the read transaction. The maps are already filled by this point.
    con.commit();
  }

  private void fixSENamesTranslationTable() {
    Iterator keys = seNamesMap.keySet().iterator();
    while (keys.hasNext()) {
      Object key = keys.next();
      // Only index-to-name entries are trimmed. A name key such as "se1.prev" still maps to its
      // own index, but that index now maps back to "se1".
      if (key instanceof Short) {
        String value = (String)seNamesMap.get(key);
        int pos = value.indexOf(".");
        if (pos != -1) {
          String newValue = value.substring(0, pos);
          // This replaces the value of an existing key, which is not a structural change, so the
          // key iterator stays valid.
          seNamesMap.put(key, newValue);
        }
      }
    }
  }

  private final String getDomainName(short domainIndex) {
    return getStringForIndex(domainNamesMap, domainIndex, "domain-map");
  }

  private final String getTunableName(short tunableIndex) {
    return getStringForIndex(tunableNamesMap, tunableIndex, "tunable-map");
  }

  private final String getPropertyName(short  propertyIndex) {
    return getStringForIndex(propertyNamesMap, propertyIndex, "property-map");
  }

  private final String getAttributeName(short attributeIndex) {
    return getStringForIndex(attributesNamesMap, attributeIndex, "attributes-map");
  }

  private final String getSEName(short seIndex) {
    return getStringForIndex(seNamesMap, seIndex, "se-map");
  }

  private final String getSceVlinkNames(short scIndex)  {
    return getStringForIndex(sceVlinkNamesMap, scIndex, "sce-vlink-map");
  }

  private final String getDeviceNames(short deviceIndex) {
    return getStringForIndex(deviceNamesMap, deviceIndex, "device-map");
  }

  private final short[] getTunableIndices(SmDbConnection con, String[] tunableNames, boolean createIfNotExist)
      throws SQLException {
    return internalGetIndicesForStrings(con, tunableNamesCacheEntity, tunableNames, createIfNotExist, "tunable-map", 1, maxTunableNameLength);
  }

  private final short[] getPropertyIndices(SmDbConnection con, String[] propertyNames, boolean createIfNotExist)
      throws SQLException {
    return internalGetIndicesForStrings(con, propertyNamesCacheEntity, propertyNames, createIfNotExist, "property-map", 2, maxPropertyNameLength);
  }

  private final short[] getAttributeIndices(SmDbConnection con, String[] attributeNames, boolean createIfNotExist)
      throws SQLException {
    return internalGetIndicesForStrings(con, attributesNamesCacheEntity, attributeNames, createIfNotExist, "attributes-map", 6, maxAttributeNameLength);
  }

  private final short[] getSEIndices(String[] seNames, boolean createIfNotExist)
      throws SQLException {
    return getIndicesForStrings(seNamesCacheEntity, seNames, createIfNotExist, "se-map", 3, maxSENameLength);
  }

  private final short[] internalGetIndicesForStrings(SmDbConnection con, HashMapEntity namesMapEntity, String[] strings, boolean createIfNotExist, String logname, int operation,int maxStringLength)
      throws SQLException {
    // A null or empty input gives null, not an empty array. Otherwise the result matches the input
    // one-to-one, in order.
    if ((strings == null) || (strings.length == 0)) {
      return null;
    }
    short[] result = new short[strings.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = internalGetIndexForString(con, namesMapEntity,strings[i], createIfNotExist, logname,operation,maxStringLength);
    }
    return result;
  }

  private final short[] getIndicesForStrings(HashMapEntity namesMapEntity, String[] strings, boolean createIfNotExist, String logname, int operation,int maxStringLength)
      throws SQLException {
    if ((strings == null) || (strings.length == 0)) {
      return null;
    }
    short[] result = new short[strings.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = getIndexForString(namesMapEntity, strings[i], createIfNotExist, logname,operation,maxStringLength);
    }
    return result;
  }

  private final short getDomainIndex(String domainName) throws SQLException, DomainNotFoundException {
    short index = getDomainIndex(domainName, false);
    // A -1 from the lookup is treated as not found and turned into DomainNotFoundException.
    if (index == -1) {
      throw new DomainNotFoundException("could not find domain '" + domainName + "' in the SM database", domainName);
    }
    return index;
  }

  private final short getDomainIndex(SmDbConnection con, String domainName) throws SQLException, DomainNotFoundException {
    short index = getDomainIndex(con, domainName, false);
    if (index == -1) {
      throw new DomainNotFoundException("could not find domain '" + domainName + "' in the SM database", domainName);
    }
    return index;
  }

  private final short getDomainIndex(String domainName, boolean createIfNotExist) throws SQLException {
    return getIndexForString(domainNamesCacheEntity, domainName, createIfNotExist, "domain-map",0,maxDomainNameLength);
  }

  private final short getDomainIndex(SmDbConnection con, String domainName, boolean createIfNotExist) throws SQLException {
    return internalGetIndexForString(con, domainNamesCacheEntity, domainName, createIfNotExist, "domain-map",0,maxDomainNameLength);
  }

  private final short getTunableIndex(SmDbConnection con, String tunableName, boolean createIfNotExist) throws SQLException {
    return internalGetIndexForString(con,  tunableNamesCacheEntity, tunableName, createIfNotExist, "tunable-map",1,maxTunableNameLength);
  }

  private final short getPropertyIndex(SmDbConnection con, String propertyName, boolean createIfNotExist) throws SQLException {
    return internalGetIndexForString(con, propertyNamesCacheEntity, propertyName, createIfNotExist, "property-map",2,maxPropertyNameLength);
  }

  private final short getAttributeIndex(SmDbConnection con, String attributeName, boolean createIfNotExist) throws SQLException {
    return internalGetIndexForString(con, propertyNamesCacheEntity, attributeName, createIfNotExist, "sub-attribute-map",6,maxAttributeNameLength);
  }

  private final short getSEIndex(String seName, boolean createIfNotExist) throws SQLException {
    return getIndexForString(seNamesCacheEntity, seName, createIfNotExist, "se-map",3,maxSENameLength);
  }

  private final short getSEIndex(SmDbConnection con, String seName, boolean createIfNotExist) throws SQLException {
    return internalGetIndexForString(con, seNamesCacheEntity, seName, createIfNotExist, "se-map",3,maxSENameLength);
  }

  private final short getSEPreviousIndex(String seName, boolean createIfNotExist) throws SQLException {
    // The previous SE lives in the same SE map under the name plus ".prev", so "se1" uses the key
    // "se1.prev".
    return getIndexForString(seNamesCacheEntity, seName + ".prev", createIfNotExist, "se-map",3,maxSENameLength);
  }

  private final short getSEPreviousIndex(SmDbConnection con, String seName, boolean createIfNotExist) throws SQLException {
    return internalGetIndexForString(con, seNamesCacheEntity,  seName + ".prev", createIfNotExist, "se-map",3,maxSENameLength);
  }
	protected boolean dataStoreLevelLockIsOn = false;
	
	static int timeBetweenCompactsInMillis = 1000;
	static int dataBlocksToCompact = 5;

	static int maxCancelDataStoreLevelLock = 10;
	



	
	protected interface CachedEntity{
		String getEntityName();
		void lockIndexCreation();
		void unlockIndexCreation();
		Object removeFromCache(String key);
		
	}
	
	// returns -1 if sce doesn't exist in the database and createIfNotExist==false
	// returns -2 if seName==null 
	private final short getSceVlinkIndex(String seName, boolean createIfNotExist) throws SQLException {
		return getIndexForString(sceVlinkNamesCacheEntity, seName, createIfNotExist, "sce-vlink-map", 4, maxSENameLength);
	}

	// returns -1 if sce doesn't exist in the database and createIfNotExist==false
	// returns -2 if seName==null 
	private final short getSceVlinkIndex(SmDbConnection con, String seName, boolean createIfNotExist) throws SQLException {
		return internalGetIndexForString(con, sceVlinkNamesCacheEntity, seName, createIfNotExist, "sce-vlink-map", 4, maxSENameLength);
	}

	// returns -1 if the device doesn't exist in the database and createIfNotExist==false
	// returns -2 if deviceName==null
	private final short getDeviceIndex(SmDbConnection con, String deviceName, boolean createIfNotExist) throws SQLException {
		return internalGetIndexForString(con, deviceNamesCacheEntity, deviceName, createIfNotExist, "device-map", 5, maxDeviceNameLength);
	}
	
	// returns -1 if the key doesn't exist in the database and createIfNotExist==false
	// returns -2 if str==null
	private final short getIndexForString(HashMapEntity mapEntity, String str,
			boolean createIfNotExist, String logname, int insertOperationType, int maxStringLength) throws SQLException {
		
		if (str == null) {
			return -2;
		}

		Short code = (Short)mapEntity.getMap().get(str);
		if (code != null) {
			return code.shortValue();
		}

		// Creation runs on its own pooled connection and is committed before returning; if the
		// commit is not reached, safeClose sees an uncommitted connection and rolls it back, which
		// also drops the cached name.
		if (code == null && createIfNotExist) {
			SmDbConnection con = conPool.get();
			try {
				short result = internalGetIndexForString(con,mapEntity, str,
						createIfNotExist, logname, insertOperationType, maxStringLength);
				con.commit();
				return result;
			} finally {
				safeClose(null, null, con);
			}
		} else {
			if (logcat.isDebugEnabled()) {
				String message = "Notice - key " + str + " for " + logname +
						" does not exist";
				logcat.debug(message);
			}
			return -1;
		}
	}

	// returns -1 if the key doesn't exist in the database and createIfNotExist==false
	// returns -2 if str==null
	private final short internalGetIndexForString(SmDbConnection con,
			HashMapEntity mapEntity, String str,
			boolean createIfNotExist, String logname, int insertOperationType, int maxStringLength) throws SQLException {
		
		if (str == null) {
			return -2;
		}

		HashMap map = mapEntity.getMap();
		Short code = (Short)map.get(str);
		if (code != null) {
			return code.shortValue();
		}

		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (code == null && createIfNotExist) {
			// The cache is checked a second time under the map's monitor so two threads missing
			// the same key cannot both insert a row; the first one to enter wins.
			synchronized (map){

			code = (Short)map.get(str);
			if (code != null) {
				return code.shortValue();
			}
			
			if (str.length() > maxStringLength) {
				// Reached only when the length exceeds maxStringLength (200 by default), so the
				// 10-character substring is always in range.
				String message = "Max length limit(" + maxStringLength + ") for " + logname + " exceeded received value of length " + str.length() + ": '" + str.substring(0,10)+"...'";
				logcat.error("getIndexForString: " + message);
				throw new IllegalArgumentException(message);
			}

			// Registered before the map is touched, so if the transaction is rolled back
			// safeCloseNoPoolReturn removes this key again; every entity registered here is
			// unlocked there, whether the connection was committed or rolled back.
			con.addCachedInfo(mapEntity,str);
			mapEntity.lockIndexCreation();
			// The map holds both directions (name to Short and Short to name), so its key set also
			// lists every index already in use.
			Set set = map.keySet();

			Short b = null;
			int updateCount;
				// take the first index in the valid range that is not used yet
				short firstValidIndex = mapEntity.getFirstValidndex();
				short lastValidIndex = mapEntity.getLastValidIndex();
				// Linear scan for the lowest unused index in the entity's range; if every index is
				// taken, the IllegalStateException below is thrown.
				for (short i=firstValidIndex;i<=lastValidIndex;i++) {
					if (!set.contains(new Short(i))) {
						if (isDebugEnabled) {
							logcat.debug("adding new key for " + logname + ' ' + str + " => " + i);
						}
						updateCount = con.insertIndex(insertOperationType, str, i);
						if (updateCount == 1) {
							b = new Short(i);
							// Both directions are stored so getStringForIndex can resolve the
							// index back to the name.
							map.put(str, b);
							map.put(b, str);
							return i;
						} else {
							String message = "got value of " + updateCount + " for insert operation for " + logname;
							logcat.error(message);
							throw new DBOperationFailedException(message);
						}
					}
				}
			
			throw new IllegalStateException("could not find a free code in " + logname + " for key " + str);

                }
		} else {
			if (isDebugEnabled) {
				String message = "Notice - key " + str + " for " + logname +
						" does not exist";
				logcat.debug(message);
			}
			return -1;
		}
	}
	
	// Returns null if name is not found
	private final String getStringForIndex(HashMap map, short index, String logname) {
		String str = (String)map.get(new Short(index));
		if (str == null) {
			if (logcat.isDebugEnabled()) {
				logcat.debug(logname + ": could not find name for index " + index);
			}
		}
		return str;
	}
	
	
	private final void sanityCheckNameDomainIndex(String name, int nameIndex, short domainIndex) {
		// Only logs a mismatch with the cached holder; it never throws and ignores names absent
		// from the cache.
		NameAndDomainIndexHolder holder = (NameAndDomainIndexHolder)(subscriberNamesMap.peek(name));
		if (holder == null) {
			// nonexisting in the cache
			return;
		}
	
		if (holder.nameIndex != nameIndex) {
			logcat.fatal("sanityCheckNameDomainIndex: subscriber " + name
					+ " has nameIndex " + nameIndex
					+ " but in the application cash the nameIndex is "
					+ holder.nameIndex);
		}

		if (holder.domainIndex != domainIndex) {
			logcat.fatal("sanityCheckNameDomainIndex: subscriber " + name
					+ " has domainIndex " + domainIndex
					+ " but in the application cash the domainIndex is "
					+ holder.domainIndex);
		}
	}
	
	
	private final void activateDataStoreLevelLock(SmDbConnection con) throws DBOperationFailedException {
		try{
			// Set before the call so CompactThread skips compaction while locking is being
			// switched on; reset if activation fails.
			dataStoreLevelLockIsOn = true;
			con.activateDataStoreLevelLocking();
		} catch (SQLException ex) {
			dataStoreLevelLockIsOn = false;
			reportSQLException(ex);
			throw new DBOperationFailedException("Could not activate data store level locking");
		}
	}
	
	
	/* Retries the cancellation up to maxCancelDataStoreLevelLock times. If any attempt failed,
	 * a critical error is recorded and an exception is thrown. */ 
	private final void cancelDataStoreLevelLock(SmDbConnection con) throws DBOperationFailedException {
		int count =0;
		while (count < maxCancelDataStoreLevelLock && con != null) {
			try {
				con.deactivateDataStoreLevelLocking();
				dataStoreLevelLockIsOn = false;
				break;
			}
			catch (SQLException ex){
				count++;
				reportSQLException(ex);
				continue;
			}
		}
		if (count > 0) {
			SmmMbean.addCriticalError(new Date() + " " +
					"could not cancel datastore level lock");
			throw new DBOperationFailedException("Could not cancel data store level locking");
		}
	}

	

		
	/*
	 * Locks only if it is possible in the indicated wait time-out
	 * Throws an RuntimeException if time-out passes.
	 */
	private final void lock(String name) {
		// Gives up after getDbLockTimout instead of blocking forever, and signals the timeout as
		// an unchecked exception.
		if(!locker.lock(name, getDbLockTimout())){
			throw new RuntimeException("could not lock subscriber '" +
					name + '\'');  
		}
	}
	
	/*
	 * Locks both names only if it is possible in the indicated wait time-out.
	 * Throws an RuntimeException if it was not possible to aquire both locks before the time-out passes.
	 */
	private final void lock(String name1, String name2) {
		// Both names are locked in a single call; the call fails with an exception if both locks
		// are not held before the timeout.
		if(!locker.lock(name1, name2, getDbLockTimout())){
			throw new RuntimeException("could not lock subscribers '" +
					name1 + "', '" + name2 + '\'');
		}
	}
	
	
	private final void checkUpdateCount(int count, String operation, String updateFieldType, 
			String updatedFieldName, String updatedFieldValue) {
		// 1 is one affected row; -2 is JDBC's Statement.SUCCESS_NO_INFO, a success with an unknown
		// count. Any other count is only logged, never thrown.
		if (count != 1 && count != -2) {
			logcat.warn("unexpected update count - " + count + " while performing " +
					operation + " of " + updateFieldType + " named '" + updatedFieldName +
					"' to value '" + updatedFieldValue + '\'');
		}
	}
	
	/* 
	 * Throws exception if additive mappings would mix tunneled and non-tunneled IP mappings
	 * for the same subscriber.
	 */
	private final void checkMappingsValidity(String name, BooleanContainer isTunneledIpExist, BooleanContainer isIpExist, SubscriberMappingsData newMappings, boolean additiveMappings) throws SubscriberMappingException {
		// if there are no additive mapppings, everything is fine ...
		if (!additiveMappings) {
			// Replacing mappings cannot mix tunneled and plain IP mappings with old ones, so only
			// additive mappings are checked.
			return;
		}
		
		if (isIpExist.getValue() && newMappings.hasTunneledIpMappings()) {
			throw new SubscriberMappingException(
					"Illigal IP mapping: subscriber " + name + " is already mapped to a " +
					"tunneled IP address");
		}
		if (isTunneledIpExist.getValue() && newMappings.hasIpMappings()) {
			throw new SubscriberMappingException(
					"Illigal tunneled IP address mapping: subscriber " + name + " is already mapped to " +
					"none-tunneled IP address");
		}
	}
	
	

	


	
	
	protected void reportSQLWarning(SQLWarning ex) {
		if (TimesTenErrors.isCriticalWarning(ex)) {
			// Failures while dumping a critical warning are logged and swallowed so reporting
			// never throws.
			try {
				SqlInfoDumper.reportSQLWarning( ex, logcat, true);
			} catch (Throwable t) {
				logcat.error(t, t);
			}
		} else {
			SqlInfoDumper.reportSQLWarning( ex, logcat,false);
		}
	}

	
	public void reportSQLException(SQLException ex) {
		// Defaults to critical reporting without rethrowing.
		reportSQLException(ex, true);
	}

	public void reportSQLException(SQLException ex, boolean isCritical) {
		reportSQLException(ex, isCritical, false);
	}
	
	public void reportSQLException(SQLException ex, boolean isCritical, boolean throwException) throws DBSqlException {
		if (isCritical && TimesTenErrors.isCriticalError(ex)) {
			try {
				SqlInfoDumper.reportSQLException( ex, logcat, true);
			} catch (Throwable t) {
				logcat.error(t, t);
			}
		} else {
			SqlInfoDumper.reportSQLException( ex, logcat,false);
		}
		if (throwException) {
			throw new DBSqlException(ex);
		}
	}

	public void safeResourcesClose(ResultSet rs, Statement stmnt, BaseDBConnection con) {
		safeClose(rs, stmnt, (SmDbConnection)con.getConnection());
	}
	

	public void safeResourcesClose(ResultSet rs, Statement stmnt, SmDbConnection con) {
		safeClose(rs, stmnt, con);
	}
	
	public void safeClose(ResultSet rs, Statement stmnt, SmDbConnection con) {
		safeClose(rs, stmnt, con,  -1);
	}
	
	protected void safeClose(ResultSet rs, Statement stmnt, SmDbConnection con, int oldTransactionIsolationLevel) {

		safeCloseNoPoolReturn(rs, stmnt, con, oldTransactionIsolationLevel);
		if (con != null) {
			// Pool type 0 goes back to conPool, any other type to timelyOpConPool; if that pool is
			// null the connection is not returned.
			if (con.getPoolType() == 0) {
				if (conPool != null) {
					conPool.put(con);
				}
			} else {
				if (timelyOpConPool != null){
					timelyOpConPool.put(con);
				}
			}
		}
	}
		
	
	public void safeResourcesCloseNoPoolReturn(ResultSet rs, Statement stmnt, BaseDBConnection con, int oldTransactionIsolationLevel) {
		safeCloseNoPoolReturn(rs, stmnt, (SmDbConnection)con.getConnection(), oldTransactionIsolationLevel);
	}


	public void safeCloseNoPoolReturn(ResultSet rs, Statement stmnt, SmDbConnection con, int oldTransactionIsolationLevel) {
		
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logcat.debug("error while closing result set", e);
			}
		}
		
		if (stmnt != null) {
			try {
				stmnt.close();
			} catch (SQLException e) {
				logcat.debug("error while closing statement", e);
			}
		}

		// -1 means the caller did not change the isolation level and nothing is restored.
		if (oldTransactionIsolationLevel != -1) {
			try {
				con.getConnection().setTransactionIsolation(oldTransactionIsolationLevel);
			}
			catch (Exception exp) {
				logcat.error("Unable to change transaction insolation", exp);
				/* This event doesn't require anyone to take any action. */
			}
		}
		
		if (con != null) {
			// A connection released without commit is rolled back here; it is then marked
			// committed so a second close does not roll back again.
			if (!con.committed) {
				if (logcat.isDebugEnabled()) {
					try {
						// Thrown and caught only to log the caller's stack trace at debug level.
						throw new RuntimeException();
					} catch (RuntimeException e) {
						logcat.debug("performing connection rollback ", e);
					}
				}


				// drop the names that were cached within the rolled back transaction
				if (con.cachedEntities != null && con.cachedNames != null && con.cachedEntities.size() == con.cachedNames.size()) {
					int conCachedEntitiesSize = con.cachedEntities.size();
					String name = null;
					CachedEntity cache = null;
					boolean isDebugEnabled = logcat.isDebugEnabled();
					for (int i=0;i<conCachedEntitiesSize;i++) {
						name = (String)con.cachedNames.get(i);
						cache = (CachedEntity)con.cachedEntities.get(i);
						if (isDebugEnabled) {
							logcat.debug("Removing " + name + " from cache " +
									cache.getEntityName());
						}
						cache.removeFromCache(name);
					}
				}

				con.rollback();
				
				con.committed = true;
			} 
			// Runs on every release so index creation is always unlocked; the lists are cleared so
			// a repeated close does not unlock twice.
			if (con.cachedEntities != null) {
				int conCachedEntitiesSize = con.cachedEntities.size();
				CachedEntity cache = null;
				for (int i=0;i<conCachedEntitiesSize;i++) {
					cache = (CachedEntity)con.cachedEntities.get(i);
					cache.unlockIndexCreation();
				}
				con.cachedEntities = null;
				con.cachedNames = null;
			}
		}
	}


	public static void timesTenInstallationErrorMessage(String _urlPrefix, String _dsn) {
		timesTenInstallationErrorMessage(logcat, _urlPrefix, _dsn);
	}

	static void timesTenInstallationErrorMessage(Logger _logcat, String _urlPrefix, String _dsn) {
		_logcat.error("****************************************                       ");
		_logcat.error("* Failure in setting up TimesTen DB at URL " + _urlPrefix + _dsn + "   ");
		_logcat.error("*                                                              ");
		_logcat.error("* Please verify that:                                          ");
		_logcat.error("* - TimesTen is properly installed on this station             ");
		_logcat.error("* - Data Service Name (DSN) '" + _dsn + "' is properly setup  ");
		_logcat.error("* - Tables are created correctly                              ");
		_logcat.error("*                                                              ");
		_logcat.error("****************************************                       ");
	}
	
	
	class CompactThread extends Thread {
		boolean stopExecution = false;
		String  dsnToCheckpoint;

		CompactThread(String name, String _dsn) {
			super(name);
			dsnToCheckpoint = _dsn;
		}
		protected synchronized void stopCompactThread() {
			stopExecution = true;
			notifyAll();
		}

		@Override
		public void run() {
			Connection con = null;
			Statement cStmt = null;

			try {		
				// The compact thread uses its own direct connection, not the pool, so it is closed
				// directly in the finally block.
				con = DriverManager.getConnection(urlPrefix + dsnToCheckpoint);
				cStmt = con.createStatement();
				reportSQLWarning(con.getWarnings());

				while (!stopExecution) {
					try{
						synchronized (this) {
							try {
								// Wakes every timeBetweenCompactsInMillis (1000 ms by default), or
								// earlier when stopCompactThread calls notifyAll.
								this.wait(timeBetweenCompactsInMillis);
							} catch (Exception e) {
								if (logcat.isDebugEnabled()) {
									logCat.debug(e,e);
								}
							}
						}
						
						if (dataStoreLevelLockIsOn) {
							if (logcat.isDebugEnabled()) {
								logCat.debug("Compact skipped because the data-store is locked");
							}
						} else {
							// Compacts dataBlocksToCompact blocks per cycle, e.g. "{CALL
							// ttCompactTS (5) }" with the defaults.
							String command = "{CALL ttCompactTS (" + dataBlocksToCompact + ") }";
							cStmt.execute(command);
						}
					} catch (SQLException t){
						logCat.error("Error during the run of the checkpoints thread, conPool size=" + conPool.getNumberOfIdleConnections());
						reportSQLException(t);
					} catch (Throwable t) {
						logCat.error("Error during the run of the checkpoints thread", t);
					}
				}
				
			} catch (SQLException t) {
				logCat.error("Error in checkpoints thread, conPool size=" + conPool.getNumberOfIdleConnections());
				reportSQLException(t);
			} catch (Throwable t) {
				logCat.error("Error in checkpoints thread", t);
			} finally {
				// Only the statement is closed here; the connection is null so nothing goes back
				// to a pool.
				safeClose(null, cStmt, null);
				if (con != null) {
					try {
						con.close();
					} catch (SQLException e) {
						if (logcat.isDebugEnabled()) {
							logCat.debug("error while closing statement", e);
						}
					}
				}
			}
		}
		private Logger logCat = Logger.getLogger(CompactThread.class);
	}
	
	

	public void addSE(String seName) {
		try {
			// SQL failures are reported, not rethrown, so callers get no signal that the add
			// failed.
			getSEIndex(seName, true);
		} catch (SQLException ex) {
			reportSQLException(ex,true);
		}
	}
	
	private void addSE(SmDbConnection con, String seName) {
		try {
			getSEIndex(con, seName, true);
		} catch (SQLException ex) {
			reportSQLException(ex,true);
		}
	}
	
	
	public void addDomain(String domainName) {
		try {
			getDomainIndex(domainName, true);
		} catch (SQLException ex) {
			reportSQLException(ex,true);
		}
	}
	
	private void addDomain(SmDbConnection con, String domainName) {
		try {
			getDomainIndex(con, domainName, true);
		} catch (SQLException ex) {
			reportSQLException(ex,true);
		}
	}
	
	
	
	/**
	 * Assign new index to SCE if there is a free index; if all indexes are taken
	 * then return false. If the SCE does not exist it will create a new one.
	 */
	public boolean allocateNewSEIndex(String seName) {

	 	SmDbConnection con = conPool.get();
	 	Statement stmt = null;
		short index;
		short prevIndex;
		
		try {
			// The whole allocation runs under the map's monitor so two callers cannot take the
			// same free index.
			synchronized (seNamesMap) {
		 	
		 		index = getSEIndex(con, seName, false);
			 	prevIndex = getSEPreviousIndex(con, seName, false);
			 	
			 	boolean isDebugEnabled = logcat.isDebugEnabled();
			 	if (isDebugEnabled) {
				 	logcat.debug("allocateNewSEIndex init: index -  " + index + 
				 			" prev index - " + prevIndex);
			 	}
			 	
					 			 	
			 	// new SCE detected
			 	boolean newSE = false;
			 	// -1 from getSEIndex with createIfNotExist false means the SCE has no index yet.
			 	if (index == -1) {
			 		newSE = true;
			 	} 
			 	
			 	// A leftover previous index is inconsistent and gets released
			 	if (prevIndex != -1) {
			 		logcat.warn("Going to release inconsistent SCE index: " + seName + '(' +prevIndex + ')');

			 		 internalReleaseInconsistentSEIndex(con, seName, index, prevIndex);
			 	}
			 		 	
			 	// go over all available indexes until you find 
			 	// available one. 
			 	boolean found = false;
			 	// Stops at the first index in 0..255 that is not a key in seNamesMap; the current
			 	// index becomes the previous one.
			 	for (short i = 0; !found && i <= 0xFF ; i++){
			 		if (!seNamesMap.containsKey(new Short(i))) {
						prevIndex = index;
						index = i;
			 			if (!found) {
			 				found = true;
			 			}
			 		}
			 	}
			 	// if free available index found update table and map
			 	if (found) {
			 		if (isDebugEnabled) {
			 			logcat.debug("AllocateNewSEIndex going to allocate index " + index + " to SCE " + seName);
			 		}
			 	
			 		stmt = con.createStatement();
			 		if (!newSE) {
			 			
			 		// If SCE exist change its name in table
				 	con.updateSEName(seName + ".prev",prevIndex);
		
				 	if (isDebugEnabled) {
				 		logcat.debug("Updated SCE name from " + seName + " to " + seName +
				 				".prev( " + prevIndex + ')');
				 	}
			 	}
			 	

			 	con.insertIndex(3, seName, index);
			 	if (isDebugEnabled) {
			 		logcat.debug("Inserted SCE with name " + seName + " and index " + index);
			 	}
			 	con.commit();

	
			 	// Update the names map with the new index
			 	seNamesMap.put(new Short(index), seName);
				seNamesMap.put(seName, new Short(index));
				if (!newSE) {
					seNamesMap.put(seName + ".prev", new Short(prevIndex));
				}
				else {
					if (isDebugEnabled)
						logcat.debug("New SCE detected");
				}
				
				return true;
			 } else {
			 	logcat.fatal("out of SCE indices in the database !!!!!");
			 	return false;
			 }
			}
		} catch (SQLException ex) {
			reportSQLException(ex,true);
			return false;
		} finally {
			safeClose(null, stmt, con);
		}
	}

	
	
	
	
	
	/**
	 * Releases the inconsistent previous index entry of the named SCE.
	 */
	public void releaseInconsistentSEIndex(String name) {

	 	SmDbConnection con = conPool.get();
		short prevIndex;
		short index;
		
		try {
			
			// Both indexes are read on the same connection that performs the release.
			prevIndex = getSEPreviousIndex(con, name, false);
			index = getSEIndex(con, name, false);
						
			internalReleaseInconsistentSEIndex(con, name, index,  prevIndex);
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null, null, con);
		}
	}

    /**
     * This moves every SE list entry from prevIndex to index, then drops the "<name>.prev" index
     * record. Both cache keys are cleared afterwards. Both indexes must be 0 or more, otherwise
     * only an error is logged. Everything runs while holding the seNamesMap lock, so no other
     * cache update interleaves.
     */
    private void internalReleaseInconsistentSEIndex(SmDbConnection con, String name, short index, short prevIndex)
        throws SQLException
    {
        if((prevIndex >= 0) && (index >= 0)) {
            synchronized (seNamesMap) {
                PreparedStatement stmnt = null;
                try {
                    stmnt = con.getConnection().prepareStatement(
                                "SELECT FIRST " + maxSubscriberSearchSize +
                                " name_index FROM LORSAZA.SE_LISTS WHERE se_index=(?)"
                    );
                    stmnt.setInt(1, (int)prevIndex);
                    boolean found = true;
                    // Each row found is moved off prevIndex, which removes it from the prevIndex
                    // set. The query is therefore re-run in batches of up to
                    // maxSubscriberSearchSize until it returns nothing.
                    while(found) {
                        found = false;
                        ResultSet rs = null;
                        int nameIndex;
                        try {
                            rs = SmDbConnection.executeQuery(stmnt);
                            while(rs.next()) {
                                found = true;
                                nameIndex = rs.getInt(1);
                                internalUpdateSENoFail(con, prevIndex, index, nameIndex);
                            }
                            // This commits each batch before the next query, so later batches do
                            // not see rows already moved.
                            con.commit();
                        } finally {
                            safeCloseNoPoolReturn(rs, null, con, -1);
                        }
                    }
                } finally {
                    safeCloseNoPoolReturn(null, stmnt, null, -1);
                }
                try {
                    int deleteValue = con.deleteSEIndex((name + ".prev"), prevIndex);
                    if(logcat.isDebugEnabled()) {
                        logcat.debug(new StringBuilder()
                                .append("In internalReleaseInconsistentSEIndex(): ")
                                .append(deleteValue)
                                .append(" = con.deleteSEIndex(")
                                .append(name).append(".prev").append(',').append(prevIndex)
                                .append(')')
                                .toString());
                    }
                    con.commit();
                } finally {
                    safeCloseNoPoolReturn(null, null, con, -1);
                }
                // The cache holds the previous index under two keys: the "<name>.prev" string and
                // the index as a Short. Both must go, or a later lookup would find a stale entry.
                seNamesMap.remove(name + ".prev");
                seNamesMap.remove(new Short(prevIndex));
            }
        } else {
            logcat.error("internalReleaseInconsistentSEIndex: use of invalid indexes: " + index + ' ' + prevIndex);
        }
    }

    public void internalUpdateSENoFail(SmDbConnection con, short prevIndex, short seIndex, int nameIndex)
    {
        ResultSet rs = null;
        // This is the fallback when no row exists for prevIndex or its timestamp is null. In those
        // cases the new entry is stamped with the current time.
        long timestamp = System.currentTimeMillis(); //in case of error

        try {
            rs = con.getLastRequestedSeTimestamp(prevIndex, nameIndex);
            if(rs.next()) {
                Timestamp tmp = rs.getTimestamp(1);
                if(tmp != null) {
                    timestamp = tmp.getTime();
                }
                //delete previous entry
                con.deleteSE(prevIndex, nameIndex);
            }
        } catch(SQLException e) {
            reportSQLException(e);
        } finally {
            safeClose(rs, null, null);
        }

        //update with new index and previously used timestamp
        internalInsertSENoFail(con, seIndex, nameIndex, timestamp);
    }


    public void deletePreviousSEIndexEntries(String name)
    {
        // The connection comes from conPool and is always handed back in the finally block.
        SmDbConnection con = conPool.get();
        try { internalDeletePreviousSEIndexEntries(con, name); }
        finally { safeClose(null, null, con); }
    }
    
    private void internalDeletePreviousSEIndexEntries(SmDbConnection con, String name)
    {
        Statement stmt = null;

        try {
            // The lookups, deletes and cache removals run under the seNamesMap lock, so they act
            // as one step against other users of the cache.
            synchronized (seNamesMap) {
                // A negative index means the name has no such entry. The false argument is passed
                // unchanged to the index getters.
                short prevIndex = getSEPreviousIndex(con, name, false);
                if(prevIndex < 0) {
                    return; //nothing to clear
                }
                short index = getSEIndex(con, name, false);
                if(index < 0) {
                    logcat.warn("deletePreviousSEIndexEntries called but no index for this SCE " + name);
                    return; //nothing to clear
                }
                boolean isDebugEnabled = logcat.isDebugEnabled();
                if(isDebugEnabled) {
                    logcat.debug("deletePreviousSEIndexEntries: index - " + index + " prev - " + prevIndex);
                }
                stmt = con.createStatement();
                // prevIndex is a short, so the concatenated SQL contains only a number.
                stmt.executeUpdate("DELETE FROM lorsaza.se_lists WHERE se_index = " + prevIndex);
                if(isDebugEnabled) {
                    logcat.debug("deletePreviousSEIndexEntries: going to delete se index from se_indices table (" + prevIndex + ", " + name + ".prev)");
                }
                // SE list rows for prevIndex are deleted first, then the index record. One commit
                // covers both.
                con.deleteSEIndex((name + ".prev"), prevIndex);
                con.commit();
                if(isDebugEnabled) {
                    logcat.debug("deletePreviousSEIndexEntries: removing " + name + ".prev from the map");
                }
                // The cache is cleared only after the commit succeeds. If it fails, the
                // SQLException skips these lines and the cache keeps both keys.
                seNamesMap.remove(new Short(prevIndex));
                seNamesMap.remove(name + ".prev");
            }
        } catch(SQLException ex) {
            reportSQLException(ex, true);
        } finally {
            safeClose(null, stmt, null);
        }
    }


    /**
     * A bulk iterator for removing inactive subscribers.
     */
    class RemoveInactiveSubsIterator
        implements ScanOperation.Iterator
    {

        RemoveInactiveSubsIterator(long _inactivityTimeoutInMili, int _bulkSize,
                                   boolean _supportIpRanges)
        {
            // One extra row is fetched so that a re-query still yields the requested count after
            // its first row is skipped. For example, a bulk size of 100 selects FIRST 101. A bulk
            // size of 0 or less becomes 2, so each batch yields at least one new row.
            bulkSize = _bulkSize+1;
            if(bulkSize < 2) { bulkSize = 2; }
            supportIpRanges = _supportIpRanges;
            inactivityTimeoutInMili = _inactivityTimeoutInMili;
            init();
            next = internalNext();
        }

        public void previousCompletedSuccessfuly()
        {
        }

        public void finishup()
        {
            try {
                con.commit();
            } catch(SQLException ex) {
                reportSQLException(ex);
            } finally {
                safeClose(rs, stmnt, con);
            }
        }

        protected void init()
        {
            try {
                con = timelyOpConPool.get();
                
                // Selects up to bulkSize subscribers whose last update is not later than
                // the current time minus the inactivity timeout, and that have no IP,
                // tunneled IP, community or IPv6 mapping.
                String queryString = ("SELECT FIRST " + bulkSize
                                    + " A.name FROM lorsaza.subs A, "
                                    + (supportIpRanges ? "lorsaza.mappings_ip_ranges B, " : "lorsaza.mappings_ip B, ")
                                    + (supportIpRanges ? "lorsaza.mappings_tunneled_ip_ranges C, " : "lorsaza.mappings_tunneled_ip C, ")
                                    + "lorsaza.mappings_community D, "
                                    + "lorsaza.mappings_ipv6 E "
                                    + "WHERE A.last_update <= (?) AND "
                                    + "A.name_index = B.name_index(+) AND "
                                    + "B.ROWID IS NULL AND "
                                    + "A.name_index = C.name_index(+) AND "
                                    + "C.ROWID IS NULL AND "
                                    + "A.name_index = D.name_index(+) AND "
                                    + "D.ROWID IS NULL AND "
                                    + "A.name_index = E.name_index(+) AND "
                                    + "E.ROWID IS NULL;");

                stmnt = con.getConnection().prepareStatement(queryString);
                // The cutoff is fixed once here. For example, with a timeout of 3600000 ms, only
                // subscribers last updated an hour or more ago qualify.
                stmnt.setTimestamp(1, new Timestamp(
                    System.currentTimeMillis() - inactivityTimeoutInMili));
                rs = stmnt.executeQuery();
            } catch(SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, con);
                throw new DBOperationFailedException("Could not initialize Inactive Subscriber Removal iterator");
            }
        }

        /**
         * This iterator does not know its total in advance, so it returns -1.
         */
        public int getTotal()
        {
            return -1;
        }

        public boolean hasNext()
        {
            return (next != null);
        }

        public Object next()
        {
            // next is always read one step ahead. After the end, next() returns null instead of
            // throwing, and hasNext() stays false.
            previous = next;
            if(previous != null) {
                next = internalNext();
            }
            return previous;
        }

        protected SubscriberData internalNext()
        {
            try {
                SubscriberData sub = new SubscriberData();
                if(rs.next()){
                    sub.name = rs.getString(1);
                    return sub;
                }
                // The current batch is used up, so the same statement is run again. It keeps the
                // cutoff time bound in init(), so the set of candidates only shrinks as
                // subscribers are removed.
                rs = stmnt.executeQuery();
                // The re-executed query can still return the subscriber handed out last, because
                // next is fetched before the caller has handled previous. That first row is
                // skipped on the assumption that it is that subscriber. The loop ends once a
                // re-query returns one row or none.
                rs.next(); //skip the first row
                if(rs.next()){                        
                    sub.name = rs.getString(1);
                    return sub;
                }
            } catch(SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
            }
            return null;
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        long inactivityTimeoutInMili;
        SmDbConnection con;
        PreparedStatement stmnt;
        ResultSet rs;
        SubscriberData previous = null;
        SubscriberData next = null;
        int bulkSize;
        boolean supportIpRanges;
    }

    /**
     * An autologout iterator for IP ranges.
     */
    class IPRangeAutologoutIterator
        implements ScanOperation.Iterator
    {

        long autoLogoutTime; // timestamp before which all subscribers are to be logged out
        SmDbConnection con;
        Statement stmnt;
        ResultSet rs;
        SubscriberData next;
        SubscriberData previous;
        int count; // number of subscribers for which autologout is to be performed
                
        // Enabling scanning of all the subscribers for which autologout needs to be performed
        //
        // The caller can call the getTotal method to find the # of subscribers for which autologout
        // is to be performed.
        IPRangeAutologoutIterator(long gracePeriod) throws DBOperationFailedException
        {
            // Leases must end strictly before this time. For example, a gracePeriod of 60000 logs
            // out leases that ended more than a minute ago.
            this.autoLogoutTime = System.currentTimeMillis() - gracePeriod;
            init();
            next = internalNext();
        }

        public void previousCompletedSuccessfuly()
        {
        }

        /**
         * This commits, then closes the result set and statement and returns the connection. Call
         * it once, after iteration ends.
         */
        public void finishup()
        {
            try {
                con.commit();
            } catch ( SQLException ex ) {
                reportSQLException( ex );
            } finally {
                safeClose( rs, stmnt, con );
            }
        }

        public final int getTotal()
        {
            return count;
        }

        public boolean hasNext()
        {
            return (next != null);
        }

        public Object next()
        {
            previous = next;
            if( previous != null ) {
                next = internalNext();
            }
            return previous;
        }
        
        protected SubscriberData internalNext()
        {
            SubscriberData sub = null;
            try {
                while( rs.next() ) {
                    long lowIP = rs.getLong( 1 );
                    long highIP = rs.getLong( 2 );
                    String name = rs.getString( 3 );
                    NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, name, null, false);
                    // Rows whose name has no holder or a negative domain index are skipped
                    // silently. The loop moves on to the next row.
                    if(( holder != null ) && ( holder.domainIndex >= 0 )) {                    
                        String domain = getDomainName( holder.domainIndex );
                        // The stored low/high pair is turned back into one address plus a count of
                        // significant bits for removedMappings.
                        IpRange range = IpRange.createFromLowHigh( lowIP, highIP );
                        sub = new SubscriberData();
                        sub.name = name;
                        sub.domain = domain;
                        sub.removedMappings.ips = new long[]{range.getIpAddr()};
                        sub.removedMappings.significantBits = new int[]{range.getNumOfSignificantBits()};
                        // The SE list is loaded only when useSELists is set. That flag is static,
                        // so it applies to every instance.
                        if( useSELists )
                            internalGetSEList( con, sub, holder.nameIndex );
                        break;
                    }
                }
            } catch( SQLException ex ) {
                // On a read error only the result set and statement are closed, and null ends the
                // iteration. The connection stays open until finishup().
                reportSQLException( ex );
                safeClose( rs, stmnt, null );
                return null;
            }
            return sub;
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        private void init() throws DBOperationFailedException
        {
            PreparedStatement pstmnt1 = null, pstmnt2 = null;
            try {
                con = timelyOpConPool.get();
                deleteAllEntries( con, "lorsaza.autologout_ip_ranges" );
                // init() empties the staging table, then copies every range whose lease is older
                // than autoLogoutTime, with the subscriber's name and domain index. It commits
                // before reading back. getTotal() returns the inserted row count, which can exceed
                // the number of items returned, because rows without a usable holder are skipped.
                String queryString1 = ( "INSERT INTO lorsaza.autologout_ip_ranges (low_ip,high_ip,name,domain_index) " +
                                        "SELECT A.low_ip,A.high_ip,B.name,B.domain_index FROM lorsaza.mappings_ip_ranges A, lorsaza.subs B " +
                                        "WHERE A.lease < ? AND A.name_index = B.name_index" );
                pstmnt1 = con.getConnection().prepareStatement( queryString1 );
                pstmnt1.setTimestamp( 1, new Timestamp( autoLogoutTime ));
                count = SmDbConnection.executeUpdate( pstmnt1 );
                con.commit();

                safeClose( null, pstmnt1, null );
                safeClose( null, pstmnt2, null );
                stmnt = con.createStatement();
                rs = stmnt.executeQuery( "SELECT low_ip,high_ip,name FROM lorsaza.autologout_ip_ranges WHERE logged_out IS NULL" ); 
            } catch ( SQLException ex ) {
                reportSQLException( ex );
                safeClose( null, pstmnt1, null );
                safeClose( null, pstmnt2, null );
                // On setup failure everything is closed, including the pooled connection, because
                // finishup() will not be reached.
                safeClose( rs, stmnt, con );
                throw new DBOperationFailedException( "Could not initialize autologout IP Range iterator" );
            }
        }
    }

    /**
     * An autologout iterator for IP addresses.
     */
    class IPAddressAutologoutIterator
        implements ScanOperation.Iterator
    {

        long autoLogoutTime; // timestamp before which all subscribers are to be logged out
        SmDbConnection con;
        Statement stmnt;
        ResultSet rs;
        SubscriberData next;
        SubscriberData previous;
        int count; // number of subscribers for which autologout is to be performed

        // Enabling scanning of all the subscribers for which autologout needs to be performed
        //
        // The caller can call the getTotal method to find the # of subscribers for which autologout
        // is to be performed.
        IPAddressAutologoutIterator(long gracePeriod) throws DBOperationFailedException
        {
            this.autoLogoutTime = System.currentTimeMillis() - gracePeriod;
            init();
            next = internalNext();
        }

        public void previousCompletedSuccessfuly()
        {
        }

        public void finishup()
        {
            try {
                con.commit();
            } catch ( SQLException ex ) {
                reportSQLException( ex );
            } finally {
                safeClose( rs, stmnt, con );
            }
        }

        public final int getTotal()
        {
            return count;
        }

        public boolean hasNext()
        {
            return (next != null);
        }

        public Object next()
        {
            previous = next;
            if( previous != null ) {
                next = internalNext();
            }
            return previous;
        }

        protected SubscriberData internalNext()
        {
            SubscriberData sub = null;
            try {
                String name = null;
                NameAndDomainIndexHolder holder = null;
                String domain = null;
                long ip;
                while( rs.next() ) {
                    ip = rs.getLong( 1 );
                    name = rs.getString( 2 );
                    holder = getNameAndDomainIndexHolder( con, name, null, false );
                    if(( holder != null ) && ( holder.domainIndex >= 0 )) {
                        domain = getDomainName( holder.domainIndex );
                        sub = new SubscriberData();
                        sub.name = name;
                        sub.domain = domain;
                        sub.removedMappings.ips = new long[]{ip};
                        // A single IPv4 address is recorded with 32 significant bits.
                        sub.removedMappings.significantBits = new int[]{32};
                        if( useSELists )
                            internalGetSEList( con, sub, holder.nameIndex );
                        break;
                    }
                }
            } catch( SQLException ex ) {
                reportSQLException( ex );
                safeClose( rs, stmnt, null );
                return null;
            }
            return sub;
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        private void init() throws DBOperationFailedException
        {
            PreparedStatement pstmnt1 = null, pstmnt2 = null;
            try {
                con = timelyOpConPool.get();
                // The staging table is cleared before each run, so the logged_out filter below
                // only sees rows copied in this run.
                deleteAllEntries( con, "lorsaza.autologout_ip" );
                String queryString1 = ( "INSERT INTO lorsaza.autologout_ip (ip,name,domain_index) " +
                                        "SELECT A.ip,B.name,B.domain_index FROM lorsaza.mappings_ip A, lorsaza.subs B " +
                                        "WHERE A.lease < ? AND A.name_index = B.name_index" );
                pstmnt1 = con.getConnection().prepareStatement( queryString1 );
                pstmnt1.setTimestamp( 1, new Timestamp( autoLogoutTime ));
                // The inserted row count is what getTotal() returns.
                count = SmDbConnection.executeUpdate( pstmnt1 );
                con.commit();

                safeClose( null, pstmnt1, null );
                safeClose( null, pstmnt2, null );
                stmnt = con.createStatement();
                rs = stmnt.executeQuery( "SELECT ip,name FROM lorsaza.autologout_ip WHERE logged_out IS NULL" );
            } catch ( SQLException ex ) {
                reportSQLException( ex );
                safeClose( null, pstmnt1, null );
                safeClose( null, pstmnt2, null );
                safeClose( rs, stmnt, con );
                throw new DBOperationFailedException( "Could not initialize autologout IP iterator" );
            }
        }
    }

    /**
     * An autologout iterator for IPv6 addresses.
     */
    class IPv6AddressAutologoutIterator
        implements ScanOperation.Iterator
    {

        long autoLogoutTime; // timestamp before which all subscribers are to be logged out
        SmDbConnection con;
        Statement stmnt;
        ResultSet rs;
        SubscriberData next;
        SubscriberData previous;
        int count; // number of subscribers for which autologout is to be performed

        // Enabling scanning of all the subscribers for which autologout needs to be performed
        //
        // The caller can call the getTotal method to find the # of subscribers for which autologout
        // is to be performed.
        IPv6AddressAutologoutIterator(long gracePeriod) throws DBOperationFailedException
        {
            this.autoLogoutTime = System.currentTimeMillis() - gracePeriod;
            init();
            next = internalNext();
        }

        public void previousCompletedSuccessfuly()
        {
        }

        public void finishup()
        {
            try {
                con.commit();
            } catch ( SQLException ex ) {
                reportSQLException( ex );
            } finally {
                safeClose( rs, stmnt, con );
            }
        }

        public final int getTotal()
        {
            return count;
        }

        public boolean hasNext()
        {
            return (next != null);
        }

        public Object next()
        {
            previous = next;
            if( previous != null ) {
                next = internalNext();
            }
            return previous;
        }

        protected SubscriberData internalNext()
        {
            SubscriberData sub = null;
            try {
                String name = null;
                NameAndDomainIndexHolder holder = null;
                String domain = null;
                long ip;
                while( rs.next() ) {
                    ip = rs.getLong( 1 );
                    name = rs.getString( 2 );
                    holder = getNameAndDomainIndexHolder( con, name, null, false );
                    if(( holder != null ) && ( holder.domainIndex >= 0 )) {
                        domain = getDomainName( holder.domainIndex );
                        sub = new SubscriberData();
                        sub.name = name;
                        sub.domain = domain;
                        sub.removedMappings.ips = new long[]{ip};
                        // Column 3 is the prefix. It fills both significantBits and prefix. Only
                        // ipv6_part1 is carried as the address.
                        sub.removedMappings.significantBits = new int[]{rs.getInt(3)};
                        sub.removedMappings.prefix = new short[]{rs.getShort(3)};
                        if( useSELists )
                            internalGetSEList( con, sub, holder.nameIndex );
                        break;
                    }
                }
            } catch( SQLException ex ) {
                reportSQLException( ex );
                safeClose( rs, stmnt, null );
                return null;
            }
            return sub;
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        private void init() throws DBOperationFailedException
        {
            PreparedStatement pstmnt1 = null, pstmnt2 = null;
            try {
                con = timelyOpConPool.get();
                // Same staging pattern as the IPv4 iterator: clear the table, copy expired leases,
                // commit, then read back.
                deleteAllEntries( con, "lorsaza.autologout_ipv6" );
                String queryString1 = ( "INSERT INTO lorsaza.autologout_ipv6 (IPV6_PART1,prefix,name,domain_index) " +
                                        "SELECT A.ipv6_part1,A.prefix," +
                                        " B.name,B.domain_index FROM lorsaza.mappings_ipv6 A, lorsaza.subs B " +
                                        "WHERE A.lease < ? AND A.name_index = B.name_index" );
                pstmnt1 = con.getConnection().prepareStatement( queryString1 );
                pstmnt1.setTimestamp( 1, new Timestamp( autoLogoutTime ));
                count = SmDbConnection.executeUpdate( pstmnt1 );
                con.commit();

                safeClose( null, pstmnt1, null );
                safeClose( null, pstmnt2, null );
                stmnt = con.createStatement();
                rs = stmnt.executeQuery( "SELECT ipv6_part1, name, prefix FROM lorsaza.autologout_ipv6 WHERE logged_out IS NULL" ); 
            } catch ( SQLException ex ) {
                reportSQLException( ex );
                safeClose( null, pstmnt1, null );
                safeClose( null, pstmnt2, null );
                safeClose( rs, stmnt, con );
                throw new DBOperationFailedException( "Could not initialize autologout IPv6 iterator" );
            }
        }
    }

    /**
     * Scans the VPNs of one domain in name order. The first item is fetched in the constructor, so
     * hasNext() is true only when a resolved VPN is waiting. The caller must call finishup() to
     * commit and return the connection.
     */
    class VpnSyncIterator implements ScanOperation.Iterator {
        private int domainIndex;
        private String domain;

        private SmDbConnection con;
        private Statement stmnt;
        private ResultSet rs;

        private VpnData next;
        int count;

        VpnSyncIterator(String _domain) {
            domain = _domain;

            try {
                // A lookup failure here ends construction, so the iterator never holds a
                // connection without a usable domain index.
                domainIndex = getDomainIndex(_domain, true);
            } catch (SQLException ex) {
                reportSQLException(ex);
                throw new RuntimeException("unexpected SQL Exception while initiation VpnSyncIterator");
            }

            // init() must run before internalNext(), which reads the result set that init() opens.
            init();

            next = internalNext();
        }

        /**
         * Left empty: nothing is done between items.
         */
        public void previousCompletedSuccessfuly() {}

        public void finishup() {
            try {
                // The return in the catch still runs the finally block, so the result set,
                // statement and connection are released whether or not the commit succeeds.
                con.commit();
            } catch (SQLException ex) {
                reportSQLException(ex);
                return;
            } finally {
                safeClose(rs, stmnt, con);
            }
        }

        /**
         * Taken from a separate COUNT query before the scan. Names that no longer resolve are
         * skipped, so this can be larger than the number of items returned.
         */
        public final int getTotal() {
            return count;
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            VpnData tmp = next;
            // Fetching stops once the end is reached, so calls past the end keep returning null
            // without touching the result set again.
            if (next != null)
                next = internalNext();

            return tmp;
        }

        /**
         * Returns the next VPN that still resolves, or null at the end or on an SQL error. Names
         * whose holder or data lookup gives null are skipped, not returned.
         */
        protected VpnData internalNext() {
            try {
                while (rs.next()) {
                    String currentName = rs.getString(1);
                    NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, currentName, null, false);
                    if (holder != null) {
                        VpnData vpn = internalGetVpn(con, currentName, holder);
                        if (vpn != null)
                            return vpn;
                    }
                }
                return null;
            } catch (SQLException ex) {
                reportSQLException(ex);
                // The connection stays open so that finishup() can still commit and release it.
                safeClose(rs, stmnt, null);
                return null;
            }
        }

        /**
         * The scan is read-only.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

        private void init() {
            try {
                con = timelyOpConPool.get();
                stmnt = con.createStatement();

                String sql = "SELECT COUNT (*) FROM lorsaza.vpns WHERE domain_index=" + domainIndex;

                rs = stmnt.executeQuery(sql);

                if (rs.next()) {
                    count = rs.getInt(1);
                } else
                    logcat.error("VpnSyncIterator:: could not get vpns count");

                // The count result set is closed before the same statement runs the name query.
                safeClose(rs, null, null);

                // The fetch size is set after the count query, so only the name scan fetches 128
                // rows at a time.
                stmnt.setFetchSize(128);
                rs = stmnt.executeQuery("SELECT name FROM lorsaza.vpns WHERE domain_index=" + domainIndex + " ORDER BY name");
                reportSQLWarning(stmnt.getWarnings());
            } catch (SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
            }
        }
    }

    /**
     * Iterates the names of subscribers in one domain that have at least one IP, tunneled IP or
     * IPv6 mapping, in name order. It yields names only; no subscriber data is loaded.
     */
    class DomainSyncIterator implements ScanOperation.Iterator {
        int domainIndex;
        String domain;

        SmDbConnection con;
        Statement stmnt;
        ResultSet rs;

        String next;
        int count;

        DomainSyncIterator(String _domain) {
            domain = _domain;

            try {
                domainIndex = getDomainIndex(_domain, true);
            } catch (SQLException ex) {
                reportSQLException(ex);
                throw new RuntimeException("unexpected SQL Exception while initiation DomainIterator");
            }

            init();

            next = internalNext();
        }

        public void previousCompletedSuccessfuly() {

        }

        public void finishup() {
            try {
                con.commit();
            } catch (SQLException ex) {
                reportSQLException(ex);
                return;
            } finally {
                safeClose(rs, stmnt, con);
            }
        }

        public final int getTotal() {
            return count;
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            String tmp = next;
            if (next != null)
                next = internalNext();

            return tmp;
        }

        /**
         * Rows with a null name are skipped. Null means the end of the scan or an SQL error.
         */
        protected String internalNext() {
            try {
                String currentName = null;
                while (rs.next()) {
                    currentName = rs.getString(1);
                    if (currentName != null)
                        return currentName;
                }
                return null;
            } catch (SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
                return null;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        private void init() {
            try {
                con = timelyOpConPool.get();
                stmnt = con.createStatement();

                // The IP and tunneled-IP tables depend on supportIPRanges. The IPv6 table is the
                // same in both modes.
                String ipTableName = supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip";
                String tunneledIpTableName = supportIPRanges ? "lorsaza.mappings_tunneled_ip_ranges" : "lorsaza.mappings_tunneled_ip";
                String ipv6MappingTableName = "lorsaza.mappings_ipv6";

                StringBuilder sql = new StringBuilder();
                // "(+)" marks outer joins, so each subscriber row is kept even when a mapping
                // table has no match. The rowid test keeps only subscribers matched in at least
                // one table. DISTINCT counts each subscriber once, even when it has several
                // mappings.
                sql.append("SELECT COUNT ( DISTINCT B.name_index ) ")
                .append("FROM lorsaza.subs B, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A, ").append(ipv6MappingTableName).append(" D ")
                .append("WHERE  A.name_index(+)=B.name_index ")
                .append("AND C.name_index(+) = B.name_index ")
                .append("AND D.name_index(+) = B.name_index ")
                .append("AND B.domain_index = ").append(domainIndex).append(" AND (A.rowid IS NOT NULL OR C.rowid IS NOT NULL OR D.rowid IS NOT NULL)");

                rs = stmnt.executeQuery(sql.toString());

                if (rs.next()) {
                    count = rs.getInt(1);
                } else
                    logcat.error("DomainSyncIterator:: could not get ip_ranges count");

                safeClose(rs, null, null);

                stmnt.setFetchSize(128);

                // The builder is reused for the name query, which must use the same joins and
                // filter as the count so that getTotal() matches what is scanned.
                sql.setLength(0);
                sql.append("SELECT DISTINCT B.name ")
                .append("FROM lorsaza.subs B, ").append(ipTableName).append(" C, ").append(tunneledIpTableName).append(" A, ").append(ipv6MappingTableName).append(" D ")
                .append("WHERE  A.name_index(+)=B.name_index ")
                .append("AND C.name_index(+) = B.name_index ")
                .append("AND D.name_index(+) = B.name_index ")
                .append("AND B.domain_index = ").append(domainIndex).append(" AND (A.rowid IS NOT NULL OR C.rowid IS NOT NULL OR D.rowid IS NOT NULL) ORDER BY B.NAME");

                rs = stmnt.executeQuery(sql.toString());
                reportSQLWarning(stmnt.getWarnings());
            } catch (SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
            }
        }
    }

    /**
     * Scans full subscriber data in name order. Unlike the sync iterators, it resolves the domain
     * with false as the second argument.
     */
    class DomainIterator implements ScanOperation.Iterator {
        int domainIndex;
        String domain;

        SmDbConnection con;
        Statement stmnt;
        ResultSet rs;

        SubscriberData next;
        int count;

        DomainIterator(String _domain) {
            domain = _domain;

            try {
                domainIndex = getDomainIndex(_domain, false);
            } catch (SQLException ex) {
                reportSQLException(ex);
                throw new RuntimeException("unexpected SQL Exception while initiation DomainIterator");
            }

            init();

            next = internalNext();
        }

        public void previousCompletedSuccessfuly() {

        }

        public void finishup() {
            try {
                con.commit();
            } catch (SQLException ex) {
                reportSQLException(ex);
                return;
            } finally {
                safeClose(rs, stmnt, con);
            }
        }

        public final int getTotal() {
            return count;
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            SubscriberData tmp = next;
            if (next != null)
                next = internalNext();

            return tmp;
        }

        protected SubscriberData internalNext() {
            try {
                while (rs.next()) {
                    String currentName = rs.getString(1);

                    // A SubscriberAlreadyExistsException skips only this name, and the scan goes
                    // on.
                    try {
                        NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, currentName, null, false, false);
                        if (holder != null) {
                            SubscriberData sub = internalGetSubscriberImpl(con, currentName, holder);
                            if (sub != null)
                                return sub;
                        }
                    } catch (SubscriberAlreadyExistsException exception) {
                    }
                }
                return null;
            } catch (SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
                return null;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        private void init() {
            try {
                con = timelyOpConPool.get();
                stmnt = con.createStatement();

                String searchString = "";
                // A negative domain index leaves out the WHERE clause, so the count and the scan
                // both cover all of lorsaza.subs.
                if (domainIndex >= 0)
                    searchString = " WHERE domain_index = " + domainIndex;

                rs = stmnt.executeQuery("SELECT count(*) FROM lorsaza.subs" + searchString);

                if (rs.next()) {
                    count = rs.getInt(1);
                } else
                    logcat.error("DomainIterator:: could not get scan count");

                safeClose(rs, null, null);

                // sets the fetch size
                stmnt.setFetchSize(128);

                rs = stmnt.executeQuery("SELECT name FROM lorsaza.subs" + searchString + " ORDER BY name");
                reportSQLWarning(stmnt.getWarnings());

            } catch (SQLException ex) {
                reportSQLException(ex);
                safeClose(rs, stmnt, null);
            }
        }
    }

    /**
     * These helpers read from the "Data Repository" section and fall back to the given default.
     */
    private static final int getParameter(String key, int defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getIntParam("Data Repository", key, defaultValue);
    }

    private static final long getParameter(String key, long defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getLongParam("Data Repository", key, defaultValue);
    }

    private static final boolean getParameter(String key, boolean defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getBooleanParam("Data Repository", key, defaultValue);
    }

    private static final String getParameter(String key, String defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getStringParam("Data Repository", key, defaultValue);
    }

    /**
     * Same as above, but for a named section, such as "SM General".
     */
    private static final boolean getParameterBySection(String section, String key, boolean defaultValue) {
        return MBeanConfigurationManager.getConfiguration().getBooleanParam(section, key, defaultValue);
    }

    /**
     * fill configuration according to the static fields
     */
    public void getConfiguration(CompleteConfiguration cfg) {
        cfg.addSection("Data Repository");

        setParameter(cfg, "Data Repository", "max_search", maxSubscriberSearchSize);
        setParameter(cfg, "Data Repository", "timesten_driver_url", urlPrefix);
        setParameter(cfg, "Data Repository", "timesten_driver_name", driver);
        setParameter(cfg, "Data Repository", "main_dsn", dsn);
        setParameter(cfg, "Data Repository", "local_dsn", localDsn);
        setParameter(cfg, "Data Repository", "connection_pool_size", connectionPoolSize);
        setParameter(cfg, "Data Repository", "timely_op_connection_pool_size", timelyOpConnectionPoolSize);
        setParameter(cfg, "Data Repository", "support_ip_ranges", supportIPRanges);
        // This key belongs to "SM General", not to "Data Repository".
        setParameter(cfg, "SM General", "force_subscriber_on_one_sce", forceSubOnOneSce);
        setParameter(cfg, "Data Repository", "cache_size", cacheSize);
        setParameter(cfg, "Data Repository", "vpn_cache_size", vpnCacheSize);
        setParameter(cfg, "Data Repository", "max_number_of_subscribers", maxNumberOfSubsribers);
        setParameter(cfg, "Data Repository", "max_number_of_vpns", maxNumberofVPNs);
        setParameter(cfg, "Data Repository", "max_state_size", maxStateSize);
        setParameter(cfg, "Data Repository", "max_subscriber_name_length", maxSubscriberNameLength);
        setParameter(cfg, "Data Repository", "max_vpn_name_length", maxVpnNameLength);
        setParameter(cfg, "Data Repository", "max_domain_name_length", maxDomainNameLength);
        setParameter(cfg, "Data Repository", "max_tunable_name_length", maxTunableNameLength);
        setParameter(cfg, "Data Repository", "max_property_name_length", maxPropertyNameLength);
        setParameter(cfg, "Data Repository", "max_attribute_name_length", maxAttributeNameLength);
        setParameter(cfg, "Data Repository", "max_se_name_length", maxSENameLength);
        // Milliseconds are written as whole seconds by integer division. For example, 30000
        // becomes 30, and 1500 would become 1.
        setParameter(cfg, "Data Repository", "max_se_logout_processing_time", maxLogoutProcessingTimeInMillis / 1000);
        setParameter(cfg, "Data Repository", "checkpoint_interval_in_seconds", timeBetweenCheckpointsInMillis / 1000);
        setParameter(cfg, "Data Repository", "max_number_of_properties_per_subscriber", maxNumberOfProperties);
        setParameter(cfg, "Data Repository", "max_number_of_tunables_per_subscriber", maxNumberOfTunables);
        setParameter(cfg, "Data Repository", "max_number_of_attributes_per_subscriber", maxNumberOfAttributes);
        setParameter(cfg, "Data Repository", "max_number_of_ses_per_subscriber", maxNumberOfSEs);
        setParameter(cfg, "Data Repository", "average_number_of_properties_per_subscriber", averageNumberOfProperties);
        setParameter(cfg, "Data Repository", "average_number_of_tunables_per_subscriber", averageNumberOfTunables);
        setParameter(cfg, "Data Repository", "average_number_of_attributes_per_subscriber", averageNumberOfAttributes);
        setParameter(cfg, "Data Repository", "average_number_of_ses_per_subscriber", averageNumberOfSEs);
        setParameter(cfg, "Data Repository", "average_number_of_mappings_per_subscriber", averageNumberOfMappings);
        setParameter(cfg, "Data Repository", "average_number_of_mappings_per_vpn", averageNumberOfVpnMappings);
        setParameter(cfg, "Data Repository", "warn_on_low_memory",warnOnLowMemory);
        setParameter(cfg, "Data Repository", "track_subscriber_se_devices", useSELists);
        // The value comes from SmDbConnection, not from this class.
        setParameter(cfg, "Data Repository", "max_range_size", SmDbConnection.maxRangeSize);
        setParameter(cfg, "Data Repository", "max_local_property_name_length", maxLocalPropertyNameLength);
        setParameter(cfg, "Data Repository", "max_local_property_value_length", maxLocalPropertyValueLength);
        setParameter(cfg, "Data Repository", "max_replicated_property_name_length", maxRepPropertyNameLength);
        setParameter(cfg, "Data Repository", "max_replicated_property_value_length", maxRepPropertyValueLength);
        setParameter(cfg, "Data Repository", "operation_bulk_size", operationBulkSize);
    }
    
    private void setParameter(CompleteConfiguration cfg, String section, String property, String currentValue) {
      
        cfg.setProperty(section, property, currentValue); 
            
    }

    /**
     * int values widen to this long overload.
     */
    private void setParameter(CompleteConfiguration cfg, String section, String property, long currentValue) {
        setParameter(cfg, section, property, Long.toString(currentValue));
    }

    private void setParameter(CompleteConfiguration cfg, String section, String property, boolean currentValue) {
        setParameter(cfg, section, property, currentValue ? "true" : "false");
    }

    /**
     * Semantics Checks - DB
     */
    public void validateConfiguration(CompleteConfiguration cfg, ValidationResult res) {
        SmmConfig.validateDbParameters(cfg, res);

        // -1 means the key is absent. The warning is given only for an explicit value that differs
        // from the current range size.
        int cfgMaxRange = cfg.getIntParam("Data Repository", "max_range_size", -1);
        if ((cfgMaxRange != -1) && (SmDbConnection.maxRangeSize != cfgMaxRange))
            res.addWarning("'max_range_size' value was changed - this might affect the existing ranges in the DB");


        // Max total number of subscribers for the DB
        SmDbConnection con = conPool.get();
        int newMaxNumOfSubs = cfg.getIntParam("Data Repository", "max_number_of_subscribers", MAX_NUMBER_OF_SUBSCRIBERS_DEFAULT_VALUE);
        // If the database read fails, the current value stays equal to the new one, so only the
        // internal error is reported and the decrease check cannot fire.
        int currMaxNumOfSubs = newMaxNumOfSubs;
        try {
            currMaxNumOfSubs = getMaxNumFromDb(con.getConnection(), "maxNumberOfSubsribers");
        } catch (Exception e) {
            logcat.error("validateConfiguration: getMaxNumFromDb failed for subscribers");
            res.addError("internal error - failed to get max-numer-of-subscribers from the database");
        } finally {
            safeClose(null, null, con);
        }
        // The checks form one else-if chain, so at most one error is given per parameter. A
        // decrease is reported before the upper limit or the sign. Zero passes.
        if (newMaxNumOfSubs < currMaxNumOfSubs) {
            res.addError("Parameter max_number_of_subscribers cannot be decreased. " + "it must be larger than " + currMaxNumOfSubs);
        } else if (newMaxNumOfSubs > MAX_NUM_OF_SUBS_CFG_LIMIT) {
            res.addError("Parameter max_number_of_subscribers is limited to 20000000");
        } else if (newMaxNumOfSubs < 0) {
            res.addError("Parameter max_number_of_subscribers must be positive");
        }

        // Cache size
        int newCacheSize = cfg.getIntParam("Data Repository", "cache_size", CACHE_SIZE_DEFAULT_VALUE);
        if (newCacheSize > 20000000) {
            res.addError("Parameter cache_size is limited to 20000000");
        } else if (newCacheSize < 0) {
            res.addError("Parameter cache_size must be positive");
        }

        //Max number of VPNs
        con = conPool.get();
        int newMaxNumOfVPNs = cfg.getIntParam("Data Repository", "max_number_of_vpns", MAX_NUMBER_OF_VPNS_DEFAULT_VALUE);
        int currMaxNumOfVPNs = newMaxNumOfVPNs;
        try {
            // The key string is passed exactly as written. The subscriber lookup above uses
            // "maxNumberOfSubsribers".
            currMaxNumOfVPNs = getMaxNumFromDb(con.getConnection(), "maxNumberOfVPNs");
        } catch (Exception e) {
            logcat.error("validateConfiguration: getMaxNumFromDb failed for VPNs");
            res.addError("internal error - failed to get max-numer-of-vpns from the database");
        } finally {
            safeClose(null, null, con);
        }
        // The same rule as for subscribers: the VPN maximum may grow but never shrink below the
        // value stored in the database.
        if (newMaxNumOfVPNs < currMaxNumOfVPNs) {
            res.addError("Parameter max_number_of_vpns cannot be decreased. " + "it must be larger than " + currMaxNumOfVPNs);
        } else if (newMaxNumOfVPNs > MAX_NUM_OF_VPNS_CFG_LIMIT) {
            res.addError("Parameter max_number_of_vpns is limited to 20000000");
        } else if (newMaxNumOfVPNs < 0) {
            res.addError("Parameter max_number_of_vpns must be positive");
        }

        // VPN Cache size
        int newVpnCacheSize = cfg.getIntParam("Data Repository", "vpn_cache_size", VPN_CACHE_SIZE_DEFAULT_VALUE);
        if (newVpnCacheSize > 20000000) {
            res.addError("Parameter vpn_cache_size is limited to 20000000");
        } else if (newVpnCacheSize < 0) {
            res.addError("Parameter vpn_cache_size must be positive");
        }

        // Domains configuration
        validateDomainsConfiguration(cfg, res);
    }
    /**
     * Operation locker key for long operations
     */
    private static final String LONG_OPERATION = "long-operation";

    protected static final String USERLOG_NAME = "DataRepositoryTimesTenImpl";

    /**
     * extended vsa support
     */
    private boolean enableVSASupport = false;


    /**
     * Runs on every configuration load. Values set before the configurationWasAppliedOnce check
     * are re-read each time. The ones inside the check are read only on the first successful call,
     * because the flag is static and shared by every instance of this class.
     */
    public void applyConfiguration() {
        try {
            logcat.debug("Apply configuration - start");

            useSELists = getParameter("track_subscriber_se_devices", TRACK_SUBSCRIBER_SE_DEFAULT_VALUE);
            // The setting is in seconds and stored in milliseconds, so the default of 60 becomes
            // 60000.
            timeBetweenCheckpointsInMillis = 1000 * getParameter("checkpoint_interval_in_seconds", CHECKPOINT_INTERVAL_IN_SECONDS_DEFAULT_VALUE);
            maxSubscriberSearchSize = getParameter("max_search", MAX_SEARCH_SIZE_DEFAULT_VALUE);
            // This writes a static field of SmDbConnection, so the limit is shared by all
            // connections. It must be set before the next line, which derives the significant-bit
            // count from it.
            SmDbConnection.maxRangeSize = getParameter("max_range_size", MAX_RANGE_SIZE_DEFAULT_VALUE);
            // With the default max_range_size of 256, this becomes 24.
            maxRangeSizeInSignificantBits = rangeSizeToSignificantBits(SmDbConnection.maxRangeSize);
            operationBulkSize = getParameter("operation_bulk_size", OPERATION_BULK_SIZE_DEFAULT_VALUE);
            // Seconds to milliseconds, so the default of 30 becomes 30000, the same value as the
            // static initializer below.
            maxLogoutProcessingTimeInMillis = getParameter("max_se_logout_processing_time", MAX_LOGOUT_PROCESS_TIME_DEFAULT_VALUE) * 1000;

            // Settings in this block only take effect after a restart. Later calls leave them
            // unchanged even if the file changed.
            if (!configurationWasAppliedOnce) {
                logcat.debug("Applying configuration on parameters that require restart to take effect");
                urlPrefix = getParameter("timesten_driver_url", TIMES_TEN_DRIVER_URL_DEFAULT_VALUE);
                driver = getParameter("timesten_driver_name", TIMES_TEN_DRIVER_NAME_DEFAULT_VALUE);
                dsn = getParameter("main_dsn", MAIN_DSN_DEFAULT_VALUE);
                localDsn = getParameter("local_dsn", LOCAL_DSN_DEFAULT_VALUE);
                connectionPoolSize = getParameter("connection_pool_size", CONNECTION_POOL_SIZE_DEFAULT_VALUE);
                timelyOpConnectionPoolSize = getParameter("timely_op_connection_pool_size", TIMELY_OP_CONNETION_POOL_SIZE_DEFAULT_VALUE);
                supportIPRanges = getParameter("support_ip_ranges", SUPPORT_IP_RANGES_DEFAULT_VALUE);
                // This one is read from the "SM General" section rather than through getParameter
                // like its neighbours.
                forceSubOnOneSce = getParameterBySection("SM General", "force_subscriber_on_one_sce", FORCE_SUB_ON_ONE_SCE_DEFAULT_VALUE);
                cacheSize = getParameter("cache_size", CACHE_SIZE_DEFAULT_VALUE);
                vpnCacheSize = getParameter("vpn_cache_size", VPN_CACHE_SIZE_DEFAULT_VALUE);
                maxNumberOfSubsribers = getParameter("max_number_of_subscribers", MAX_NUMBER_OF_SUBSCRIBERS_DEFAULT_VALUE);

                if (!unittestMode) {
                    // when tests are running, the max number of VPNs is not taken from the configuration file
                    maxNumberofVPNs = getParameter("max_number_of_vpns", MAX_NUMBER_OF_VPNS_DEFAULT_VALUE);
                }

                maxStateSize = getParameter("max_state_size", MAX_STATE_SIZE_DEFAULT_VALUE);
                maxSubscriberNameLength = getParameter("max_subscriber_name_length", MAX_SUBSCRIBER_NAME_LENGTH_DEFAULT_VALUE);
                maxVpnNameLength = getParameter("max_vpn_name_length", MAX_VPN_NAME_LENGTH_DEFAULT_VALUE);
                maxDomainNameLength = getParameter("max_domain_name_length", MAX_DOMAIN_NAME_LENGTH_DEFAULT_VALUE);
                maxTunableNameLength = getParameter("max_tunable_name_length", MAX_TUNABLE_NAME_LENGTH_DEFAULT_VALUE);
                maxPropertyNameLength = getParameter("max_property_name_length", MAX_PROPERTY_NAME_LENGTH_DEFAULT_VALUE);
                maxSENameLength = getParameter("max_se_name_length", MAX_SE_NAME_LENGTH_DEFAULT_VALUE);

                maxNumberOfProperties = getParameter("max_number_of_properties_per_subscriber", MAX_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE);
                maxNumberOfAttributes = getParameter("max_number_of_attributes_per_subscriber", MAX_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE);
                maxNumberOfTunables = getParameter("max_number_of_tunables_per_subscriber", MAX_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE);
                maxNumberOfSEs = getParameter("max_number_of_ses_per_subscriber", MAX_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfProperties = getParameter("average_number_of_properties_per_subscriber", AVERAGE_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfAttributes = getParameter("average_number_of_tunables_per_subscriber", AVERAGE_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfTunables = getParameter("average_number_of_tunables_per_subscriber", AVERAGE_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfSEs = getParameter("average_number_of_ses_per_subscriber", AVERAGE_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfMappings = getParameter("average_number_of_mappings_per_subscriber", AVERAGE_NUMBER_OF_MAPPINGS_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfVpnMappings = getParameter("average_number_of_mappings_per_vpn", AVERAGE_NUMBER_OF_MAPPINGS_PER_VPN_DEFAULT_VALUE);
                warnOnLowMemory = getParameter("warn_on_low_memory", WARN_ON_LOW_MEMORY_DEFAULT_VALUE);
                maxLocalPropertyNameLength = getParameter("max_local_property_name_length", MAX_LOCAL_PROPERTY_NAME_LENGTH_DEFAULT_VALUE);
                maxLocalPropertyValueLength = getParameter("max_local_property_value_length", MAX_LOCAL_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE);
                maxRepPropertyNameLength = getParameter("max_replicated_property_name_length", MAX_REP_PROPERTY_NAME_LENGTH_DEFAULT_VALUE);
                maxRepPropertyValueLength = getParameter("max_replicated_property_value_length", MAX_REP_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE);
                maxAttributeNameLength = getParameter("max_attribute_name_length", MAX_ATTRIBUTE_NAME_LENGTH_DEFAULT_VALUE);
                maxAttributeValueLength = getParameter("max_attribute_value_length", MAX_ATTRIBUTE_VALUE_LENGTH_DEFAULT_VALUE);
                avgNumberOfBuckets = getParameter("avg_num_of_bucket_per_subscriber", AVG_NUM_OF_BUCKET_DEFAULT);
            }
            // These two are taken from SmmConfig on every call, not from this repository's
            // section.
            isMultipleSceSupport = SmmConfig.getisMultipleSceSupport();

            enableVSASupport = SmmConfig.getExtendedVSASupport();

            // Set only when every read above has succeeded. If an exception is thrown earlier, the
            // restart-only settings are read again on the next call.
            configurationWasAppliedOnce = true;

        } catch (Throwable t) {
            // Any failure is logged and swallowed, so the caller cannot tell it happened. Fields
            // assigned before the failing read keep their new values.
            logcat.error(t, t);
        }
    }


    /**
     * Returns the significant bits of a range size. e.g. if range size is 16, significant bits will be 28
     */
    public static int rangeSizeToSignificantBits(long rangeSize) {
        // Counts how many times the range size can be doubled from 2 without exceeding it, and
        // takes one bit off 32 for each doubling. So 16 gives 28, the default 256 gives 24, and a
        // size of 20 rounds down like 16 to 28. A size of 0, 1 or a negative size leaves all 32
        // bits.
        int sigBits = 32;
        // range is a long and the loop stops once sigBits reaches 0. So range never goes past 2^33
        // and cannot overflow, and any size of 2^32 or more yields 0.
        for (long range = 2; range <= rangeSize && sigBits > 0; range *= 2, sigBits--) {

        }
        return sigBits;
    }

    /**
     * Returns false if a domain known in memory is missing from the new configuration but still
     * has VPNs. Only the first such domain is reported in res. Domains that are added or kept are
     * not checked here.
     */
    private boolean validateDomainsConfiguration(CompleteConfiguration cfg, ValidationResult res) {
        CompleteConfFile.Section domains[] = cfg.getSections(new SmmConfig.DomainSectionFilter());
        String[] domainNames;
        if (domains != null && domains.length > 0) {
            domainNames = new String[domains.length + 1];
            for (int i = 0 ; i < domains.length ; i++) {
                // Section names are expected to begin with "Domain."; that many characters are cut
                // off, so "Domain.corp" becomes "corp".
                domainNames[i] = domains[i].getName().substring("Domain.".length());

            }

            // "subscribers" is always in the list, so that domain is never treated as removed,
            // whatever the configuration file holds.
            domainNames[domains.length] = "subscribers";

        } else {
            domainNames = new String[]{"subscribers"};
        }

        // The key set is iterated while holding the map's monitor. Code that changes
        // domainNamesMap must lock the same object, or this iterator can throw
        // ConcurrentModificationException. The monitor stays held during the getNumOfVpns calls
        // below.
        synchronized (domainNamesMap) {
            Iterator keys = domainNamesMap.keySet().iterator();
            boolean isDebugEnabled = logcat.isDebugEnabled();
            while (keys.hasNext()) {
                Object key = keys.next();
                // Keys that are not strings are passed over and never block the new configuration.
                if (key instanceof String) {
                    String domain = (String) key;
                    int index = ArrayUtilities.findInArray(domain, domainNames);
                    // -1 means the cached domain name no longer appears among the configured
                    // domains.
                    if (index == -1) {
                        // not found, therefore the domain is about to be removed
                        if (isDebugEnabled) logcat.debug("validateDomainsConfiguration identified to remove "+domain);
                        // a domain can only be removed if it has no VPNs
                        try {
                            int count = getNumOfVpns(domain);
                            if (count > 0) {
                                res.addError(new StringBuilder().append("Domain ").append(domain).append(" cannot be removed because it contains VPNs.").append(" Remove all VPNs of this domain before loading the configuration").toString());
                                // Stops at the first domain that still has VPNs; any others are
                                // not checked or reported.
                                return false;
                            }
                        }
                        catch (DomainNotFoundException dnf) {
                            // If the domain cannot be found when counting VPNs, that is logged and
                            // the removal is allowed to go ahead.
                            logcat.error(dnf, dnf);
                        }
                    }
                }
            }
        }

        return true;

    }

    public static final String TIMES_TEN_DRIVER_URL_DEFAULT_VALUE = "jdbc:timesten:direct:";
    public static final String TIMES_TEN_DRIVER_NAME_DEFAULT_VALUE = "com.timesten.jdbc.TimesTenDriver";
    public static final String MAIN_DSN_DEFAULT_VALUE = "LorsaZa_SM_Repository";
    public static final String LOCAL_DSN_DEFAULT_VALUE = "LorsaZa_SM_Local_Repository";
    public static final int CONNECTION_POOL_SIZE_DEFAULT_VALUE = 30;
    public static final int TIMELY_OP_CONNETION_POOL_SIZE_DEFAULT_VALUE = 20;
    public static final boolean TRACK_SUBSCRIBER_SE_DEFAULT_VALUE = true;
    public static final boolean SUPPORT_IP_RANGES_DEFAULT_VALUE = false;
    public static final boolean FORCE_SUB_ON_ONE_SCE_DEFAULT_VALUE = false;
    public static final int CACHE_SIZE_DEFAULT_VALUE = 100000;


    public static final int VPN_CACHE_SIZE_DEFAULT_VALUE = 2048;
    public static final int MAX_NUMBER_OF_SUBSCRIBERS_DEFAULT_VALUE = 200000;
    public static final int MAX_NUMBER_OF_VPNS_DEFAULT_VALUE = 2048;
    public static final int MAX_NUMBER_OF_DEVICES_DEFAULT_VALUE = 1280;
    public static final int MAX_STATE_SIZE_DEFAULT_VALUE = 2048;
    public static final int MAX_SUBSCRIBER_NAME_LENGTH_DEFAULT_VALUE = 64;
    public static final int MAX_VPN_NAME_LENGTH_DEFAULT_VALUE = 64;
    public static final int MAX_DOMAIN_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_TUNABLE_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_PROPERTY_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_LOGOUT_PROCESS_TIME_DEFAULT_VALUE = 30;
    public static final int MAX_SE_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int CHECKPOINT_INTERVAL_IN_SECONDS_DEFAULT_VALUE = 60;
    public static final int COMPACT_INTERVAL_IN_MILLI_SECONDS_DEFAULT_VALUE = 1000;
    public static final int DATA_BLOCKS_TO_COMPACT_DEFAULT_VALUE = 5;
    public static final int MAX_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE = 40;
    public static final int MAX_SEARCH_SIZE_DEFAULT_VALUE = 1000;

    // parameters required for repository preallocation
    public static final int MAX_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE = 10;
    public static final int MAX_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE = 10;
    public static final int MAX_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE = 10;
    public static final int AVERAGE_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE = 3;
    public static final int AVERAGE_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE = 2;
    public static final int AVERAGE_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE = 5;
    public static final int AVERAGE_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE = 2;
    public static final int AVERAGE_NUMBER_OF_MAPPINGS_PER_SUBSCRIBER_DEFAULT_VALUE = 1;
    public static final int AVERAGE_NUMBER_OF_MAPPINGS_PER_VPN_DEFAULT_VALUE = 1;
    public static final boolean WARN_ON_LOW_MEMORY_DEFAULT_VALUE = false;
    public static final int MAX_RANGE_SIZE_DEFAULT_VALUE = 256;
    public static final int MAX_LOCAL_PROPERTY_NAME_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_LOCAL_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE = 4096;
    public static final int MAX_REP_PROPERTY_NAME_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_REP_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE = 4096;
    public static final int MAX_ATTRIBUTE_NAME_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_ATTRIBUTE_VALUE_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_VLINK_BLOB_VALUE_LENGTH_DEFAULT_VALUE = 1024;

    public static final int OPERATION_BULK_SIZE_DEFAULT_VALUE = 10000;
    public static final int DEFAULT_DB_PAGE_SIZE = 256;
    public static final int MAX_DEVICE_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_VLINK_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int AVG_NUM_OF_SUBS_PER_SCE = 100000;
    public static final int MAX_NUM_OF_VLINK_PER_SCE = 100000;
    public static final int MAX_CHANNEL_SET_INDEX_LENGTH = 200;
    public final static int AVG_NUM_OF_BUCKET_DEFAULT = 2;
    public static final boolean ISMULTIPLESCESUPPORT_DEFAULT = false;


    // configuration limits
    public static final int MAX_NUM_OF_SUBS_CFG_LIMIT = 20000000;
    public static final int MAX_NUM_OF_VPNS_CFG_LIMIT = 20000000;

    public static final int MAX_Sce_NAME_LENGTH_DEFAULT_VALUE = 1000;

    public static final int MAX_NUMBER_OF_SCE_IN_DB = 256;

    // small, constant values...
    public static final short GET_INDEX_INVALID_PARAM = -2;
    /**
     * Lookups return these negative values to mean "no such index" or "bad argument", so valid
     * indexes start at 0.
     */
    public static final short INDEX_DOES_NOT_EXIST = -1;
    public static final short FIRST_VALID_INDEX = 0;
    /**
     * Together with FIRST_VALID_INDEX this allows 256 values, 0 to 255.
     */
    public static final short LAST_VALID_INDEX = 255;
    public static final short FIRST_VALID_DEVICE_VLINK_INDEX = 0;
    /**
     * These are the same bounds, 0 and 2000, that deviceNamesCacheEntity is built with.
     */
    public static final short LAST_VALID_DEVICE_VLINK_INDEX = 2000;


    /**
     * All of these settings are static, so every instance of this class shares them. A value
     * changed through one instance is seen by all.
     */
    static boolean unittestMode = false;
    private static boolean configurationWasAppliedOnce = false;
    static int maxAttributeValueLength = MAX_ATTRIBUTE_VALUE_LENGTH_DEFAULT_VALUE;
    static int maxVlinkBlobValueLength = MAX_VLINK_BLOB_VALUE_LENGTH_DEFAULT_VALUE;

    /**
     * Copies the ranges into parallel arrays, one slot per range at the same index. If the input
     * is null or empty, all arrays stay null, and get then throws NullPointerException for any
     * index.
     */
    static class TunneledIpRangesHolder {
        TunneledIpRangesHolder(TunneledIpRangeHolder[] ranges) {
            if (ranges != null && ranges.length > 0) {
                ips = new long[ranges.length];
                sigbits = new int[ranges.length];
                vpnIds = new int[ranges.length];
                vpnNames = new String[ranges.length];
                communities = new long[ranges.length];

                for (int i = 0 ; i < ranges.length ; i++) {
                    ips[i] = ranges[i].range.getIpAddr();
                    sigbits[i] = ranges[i].range.getNumOfSignificantBits();
                    vpnIds[i] = ranges[i].vpnId;
                    vpnNames[i] = ranges[i].vpnName;
                    communities[i] = ranges[i].community;
                }
            }
        }

        public TunneledIpRangeHolder get(int index) {

            // Each call builds a new holder from the stored arrays, so changing the returned
            // object does not change this holder. The significant-bit count is narrowed to a byte,
            // which holds values from 0 to 32 without loss.
            return new TunneledIpRangeHolder(
                    IpRange.createFromSignificantBits(this.ips[index], (byte) this.sigbits[index])
                    , this.vpnIds[index]
                    , this.vpnNames[index]
                    , this.communities[index]
            );
        }

        long[] ips = null;
        int[] sigbits = null;
        int[] vpnIds = null;
        String[] vpnNames = null;
        long[] communities = null;
    }


    /**
     * Holds 35 table names. TABLE_VERSIONS holds 35 values in the same order, so SUBS at index 14
     * has version 4.0. Adding, removing or reordering a name here changes that pairing.
     */
    static final String[] TABLE_NAMES = new String[]{
            "TABLE_VERSIONS", "DOMAIN_INDICES"
            , "AUTOLOGOUT_IP_RANGES", "MAPPINGS_IP_RANGES"
            , "AUTOLOGOUT_IP", "AUTOLOGOUT_IPV6"
            , "MAPPINGS_IP", "MAPPINGS_IPV6"
            , "SE_LISTS", "SE_INDICES"
            , "TUNABLES", "TUNABLE_INDICES"
            , "PROPERTIES", "PROPERTY_INDICES"
            , "SUBS"
            , "VPNS", "VPN_MAPPINGS_VLAN", "VPN_MAPPINGS_MPLS_VPN"
            , "REP_KEYS_VALUES"
            , "FREE_NAME_INDICES", "FREE_VPN_INDICES"
            , "MAPPINGS_COMMUNITY"
            , "MAPPINGS_TUNNELED_IP_RANGES", "MAPPINGS_TUNNELED_IP"
            , "DEVICE_SCE_INDICES", "DEVICE_INDICES", "DEVICE_LIST", "DEVICE_VLINKS", "DEVICE_CHANNELS"
            , "VLINK_FREE_IDS"
            , "QM_BUCKETS", "QM_SCE_BUCKETS", "QM_SUBS", "SUB_ATTRIBUTES_INDICES", "SUB_ATTRIBUTES"
    };

    /**
     * The first value, 8, lines up with the TABLE_VERSIONS table itself at index 0 of TABLE_NAMES.
     */
    static final double[] TABLE_VERSIONS = new double[]{
            8, 1.1, 1.1, 1.1, 1.1, 1.0, 1.0, 1.0,
            1.1, 1.1, 1.1, 1.1, 1.0, 1.1, 4.0, 1.1, 1.0, 1.0, 1.1, 1.1, 1.0, 1.1, 1.0, 1.0, 1.1, 1.1
            , 2.0
            , 2.0, 1.1, 1.1, 1.1, 1.0, 1.0, 1.0, 1.0
    };

    static final double[] OLD_TABLE_VERSIONS = new double[]{
            7, 1.1, 1.1, 1.1, 1.1, 1.0, 1.0, 1.0, 1.1, 1.1,
            1.1, 1.1, 1.0, 1.1, 4.0, 1.1, 1.0, 1.0, 1.1, 1.1, 1.0, 1.1, 1.0, 1.0, 1.1, 1.1
            , 2.0
            , 2.0, 1.0, 1.1, 1.1, 1.0, 1.0, 1.0, 1.0
    };

	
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
		SmDbConnection con = null;

		try {
			NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subName);
			// acquire a connection from the pool.
			con = conPool.get();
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
			safeClose(rs, null, con);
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

}
