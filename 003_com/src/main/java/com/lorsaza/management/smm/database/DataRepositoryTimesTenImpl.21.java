package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.Cache;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

	
	protected SmDbConnectionPool conPool;
	private Cache subscriberNamesMap;
	private LocalConnection localDsnConnection = null;
	static boolean supportIPRanges = false;
	static int maxSubscriberSearchSize = 1000;
	

	
    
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
				.append("lorsaza.mappings_ip mappings_ip,")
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
				.append("lorsaza.mappings_ip mappings_ip,")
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
     * Unlike the long-valued variant, this one inner-joins mappings_ip only and has no DISTINCT,
     * so subscribers mapped only by IPv6 are not returned.
     */
    private PreparedStatement prepareSQLStmt(SmDbConnection con, String propTableName, String propColName, String propValue, String propName, int propIndex, int max, String lastBulkEnd) throws SQLException
    {
    	PreparedStatement stmnt=null;
    	if (lastBulkEnd == null) {
	stmnt = con.getConnection().prepareStatement(
	                new StringBuilder().append(
				"select first ")
				.append(max).append(
				" subs.name from lorsaza.subs subs,")
				.append("lorsaza.").append(propTableName).append(
				" custPropTab,")
				.append("lorsaza.mappings_ip mappings_ip where ")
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
				.append("lorsaza.mappings_ip mappings_ip where ")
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

}
