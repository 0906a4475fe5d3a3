package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Wraps a pooled database connection together with its prepared statements
 * and the client connections registered on it.
 */
public class SmDbConnection implements DbConnectionInterface {
 
	private Connection con;
	private PreparedStatement pullByIPV6AddressStatement;
	/**
	 * Connections start in the regular pool unless setPoolType changes it.
	 */
	int poolType = SmDbConnection.REGULAR_POOL_TYPE;
	HashMap dbConnectionInterfaces;

    @Override
    public String toString() {
        return super.toString();
    }

	/** Logger for Database layer */
	private static Logger logcat = Logger.getLogger(SmDbConnection.class);
	/** Logger for execution plans */
	private static Logger sysplanLogcat = Logger.getLogger("com.lorsaza.management.smm.database.sysplan");
	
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
		// Runs after the general statements, so init fails before this if any of those fail.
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
		con.close();
		// Once closed, getConnection returns null; if close throws, the field keeps the old
		// connection.
		con = null;
	}
	
	public final Connection getConnection(){
		return con;
	}
	
	public final void setPoolType(int poolType){
		this.poolType = poolType;
	}
	
	public final int getPoolType(){
		return this.poolType;
	}

	/**
	 * Each observer can hold one client connection; a repeat registration returns false and keeps
	 * the first mapping.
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
		boolean isCommitted = false;
		try{
			
			// Execution plans are generated only while the sysplan logger is at debug level.
			if(SmDbConnection.sysplanLogcat.isDebugEnabled()){
				this.debugGenPlanOnOff(SmDbConnection.ON);
			}		
			
			String pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,B.STATE,A.LEASE,A.PREFIX,A.IPV6_PART1" +
            " FROM " +	"LORSAZA.SUBS" + " B," + 
            		"LORSAZA.MAPPINGS_IPV6" + " A WHERE A.IPV6_PART1 IN (%s)" +
                    " AND B.NAME_INDEX=A.NAME_INDEX ORDER BY A.PREFIX DESC";
			
			// The IN list gets one placeholder per configured IPv6 prefix, counted once here, so
			// executions must bind exactly that many values; three prefixes mean three.
			pullIPv6SqlStr = String.format(pullIPv6SqlStr,
            			prepareInClause(SmmConfig.getIPv6PrefixList().size()));
			
			this.pullByIPV6AddressStatement = this.prepareStatement(pullIPv6SqlStr);
			con.commit();
			isCommitted = true;
			// Warnings are reported only after a successful commit.
			SmDbConnection.reportSQLWarning(con.getWarnings());						
		}finally{
			// isCommitted turns true only after commit succeeds, so any failure in preparing or
			// committing rolls back here and the original exception still propagates.
			if(!isCommitted){
				logcat.error("failed to prepare connection statements !!!!");
				con.rollback();	
			}
		}
		
	}
}
