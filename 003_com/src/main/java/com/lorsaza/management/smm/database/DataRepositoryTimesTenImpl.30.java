package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
  private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

  private HashMap domainNamesMap          = new HashMap();
  private HashMapEntity domainNamesCacheEntity = new HashMapEntity("domainNamesMap",domainNamesMap);

  private HashMap tunableNamesMap         = new HashMap();
  private HashMapEntity tunableNamesCacheEntity = new HashMapEntity("tunableNamesMap", tunableNamesMap);

  private HashMap propertyNamesMap        = new HashMap();
  private HashMapEntity propertyNamesCacheEntity = new HashMapEntity("propertyNamesMap", propertyNamesMap);

  private HashMap seNamesMap        = new HashMap();
  private HashMapEntity seNamesCacheEntity = new HashMapEntity("seNamesMap", seNamesMap);

  private HashMap sceVlinkNamesMap = new HashMap();
  private HashMapEntity sceVlinkNamesCacheEntity = new HashMapEntity("sceVlinkNamesMap", sceVlinkNamesMap);

  private HashMap deviceNamesMap = new HashMap();
  /**
   * These field maps are replaced by readTranslationTables. The device entity created there is
   * built without the two short arguments used here.
   */
  private HashMapEntity deviceNamesCacheEntity = new HashMapEntity("deviceNamesMap", deviceNamesMap, (short) 0 , (short) 2000);

  private HashMap attributesNamesMap      = new HashMap();
  private HashMapEntity attributesNamesCacheEntity = new HashMapEntity("attributesNamesMap", attributesNamesMap);

  static int maxDomainNameLength          = 200;
  static int maxTunableNameLength         = 200;
  static int maxPropertyNameLength        = 200;
  static int maxSENameLength              = 200;
  static int maxAttributeNameLength       = 256;

  static int maxLocalPropertyNameLength   = 256;
  static int maxLocalPropertyValueLength  = 4096;

  /**
   * Used as the rows per batch and commit, and as the window width for range copies.
   */
  static int operationBulkSize = 10000;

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

  /**
   * Parallel arrays: entry i of LOCAL_TABLE_VERSIONS is the version of entry i here, so both must
   * keep the same length.
   */
  static final String[] LOCAL_TABLE_NAMES     = { "TABLE_VERSIONS",       "KEYS_VALUES" };
  static final double[] LOCAL_TABLE_VERSIONS  = { 1,                      1 };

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
}
