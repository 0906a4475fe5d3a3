package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl
    implements DataRepository, DataRepositoryInterface
{

    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    protected SmDbConnectionPool conPool;
    protected SmDbConnectionPool timelyOpConPool;
    
    private HashMap seNamesMap = new HashMap();

    static boolean useSELists = true;
    /**
     * This is the batch size for moving SE list entries between indexes.
     */
    static int maxSubscriberSearchSize = 1000;

    static class NameAndDomainIndexHolder
    {
        int nameIndex;
        short domainIndex;
        boolean wasCreated;

        NameAndDomainIndexHolder(int _nameIndex, short _domainIndex)
        {
            nameIndex = _nameIndex;
            domainIndex = _domainIndex;
            // Holders always start with wasCreated false.
            wasCreated = false;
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

}
