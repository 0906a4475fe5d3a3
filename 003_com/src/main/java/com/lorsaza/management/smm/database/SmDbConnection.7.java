package com.lorsaza.management.smm.database;

import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Prepared-statement wrappers for device, vlink, channel and free-index queries and updates.
 */
public class SmDbConnection implements DbConnectionInterface{    
    private static Logger logcat = Logger.getLogger(SmDbConnection.class);
    private Connection con;
    
    private PreparedStatement pushFreeVlinkIndexStatement;
    private PreparedStatement getNumberOfFreeVlinkIndicesStatement;
    private PreparedStatement getFreeChannelsRelatedToSceStatement;
    private PreparedStatement getFreeChannelIndexStatement;
    private PreparedStatement deleteFreeVlinkIndexStatement;        
    private PreparedStatement deleteAllFreeVlinkIndexStatement;
    
    private PreparedStatement removeGiaddrValueStatement; 
    private PreparedStatement updateMaxValidVlinkStatement; 
    private PreparedStatement getDeviceStatement;
    private PreparedStatement getDeviceVlinksStatement;
    private PreparedStatement getDeviceAliasesStatement;        
    private PreparedStatement modifyDeviceStatement; 
    private PreparedStatement modifyDeviceEnhancedStatement; 
    private PreparedStatement getSceIndexFromDeviceStatement;         
    private PreparedStatement getAllDeviceScesStatement;         
    private PreparedStatement getMaxNumberOfVlinksStatement;         
    private PreparedStatement getAllDevicesRelatedoSceStatement;         
    private PreparedStatement getNumberOfDevicesStatement;         
    private PreparedStatement getNumberOfDevicesInSceStatement;         
    private PreparedStatement getAllDevicesStatement;         
    private PreparedStatement getNumberOfVlinksStatement; 
    private PreparedStatement getAllChannelsRelateToDeviceStatement;
    private PreparedStatement insertDeviceStatement; 
    private PreparedStatement insertVLinkInDeviceStatementStatement;
    private PreparedStatement deleteDeviceStatement;   
    private PreparedStatement modifyDeviceNameStatement;    
    private PreparedStatement deleteDeviceVlinkStatement;     
    private PreparedStatement deleteVlinkStatement; 
    private PreparedStatement modifyVlinkStatement;    
    private PreparedStatement modifyVlinkNameStatement; 
        
    private PreparedStatement getVlinksRangeFirstStatement; 
    private PreparedStatement getVlinksRangeNextStatement; 
    private PreparedStatement getVlinksRangePrefixFirstStatement; 
    private PreparedStatement getVlinksRangePrefixNextStatement; 
    private PreparedStatement getChannelNameStatement;
    private PreparedStatement getVlinkDataStatement;       
    private PreparedStatement getChannelsVlinkDataStatement; 
    private PreparedStatement getVlinkDataByIdStatement;      
    private PreparedStatement getVlinkDataByIdForWBStatement;          
    private PreparedStatement getAssociateVlinkStatement;  
    private PreparedStatement getChannelsRelatedToVlinkStatement; 
    private PreparedStatement deleteChannelStatement; 
    private PreparedStatement insertChannelToVlinkStatement;
    private PreparedStatement modifyChannelStatement;   
    private PreparedStatement deleteChannelIndexStatement;
    

    public final int removeGiaddrValue(int nameIndex, String giaddrValue) throws SQLException{
        removeGiaddrValueStatement.setString(1, giaddrValue);
        removeGiaddrValueStatement.setString(2, giaddrValue);
        removeGiaddrValueStatement.setString(3, giaddrValue);
        removeGiaddrValueStatement.setInt(4, nameIndex);
        
        return executeUpdate(removeGiaddrValueStatement);
    } 
    
    public final void updateMaxValidVlink(int numOfVlinks, int nameIndex) throws SQLException{
        updateMaxValidVlinkStatement.setInt(1, numOfVlinks);
        updateMaxValidVlinkStatement.setInt(2, nameIndex);
        executeUpdate(updateMaxValidVlinkStatement);
    } 

    public ResultSet getAllDeviceSces() throws SQLException{
        return executeQuery(getAllDeviceScesStatement);
    }
       
    public ResultSet getMaxValidVlinkIndexInSce(int nameIndex) throws SQLException{ 
          getMaxNumberOfVlinksStatement.setInt(1, nameIndex);
          return executeQuery(getMaxNumberOfVlinksStatement);
    }
    
    public ResultSet getAllDevicesRelatedoSce(int sceIndex)  throws SQLException{
          getAllDevicesRelatedoSceStatement.setInt(1, sceIndex);
          return executeQuery(getAllDevicesRelatedoSceStatement);
	}

    public	ResultSet getNumberOfDevices()  throws SQLException{
        return executeQuery(getNumberOfDevicesStatement);
	}

    public ResultSet getNumberOfDevicesInSce(int sceIndex)  throws SQLException{
          getNumberOfDevicesInSceStatement.setInt(1, sceIndex);
          return executeQuery(getNumberOfDevicesInSceStatement);
	}
    
   public ResultSet	getVlinksRangeFirst(int bulkSize, short sceIndex) throws SQLException{
       getVlinksRangeFirstStatement.setInt(1, bulkSize);
       getVlinksRangeFirstStatement.setShort(2, sceIndex);
       getVlinksRangeFirstStatement.setFetchSize(128);        
	   return executeQuery(getVlinksRangeFirstStatement);
   }
   
    public ResultSet	getVlinksRangeNext(int bulkSize, String vlinkName, short sceIndex)  throws SQLException{
    getVlinksRangeNextStatement.setInt(1, bulkSize);
    getVlinksRangeNextStatement.setString(2, vlinkName);
    getVlinksRangeNextStatement.setShort(3, sceIndex);
    getVlinksRangeNextStatement.setFetchSize(128);     
	return executeQuery(getVlinksRangeNextStatement);
	} 

	public ResultSet getVlinksRangePrefixFirst(int bulkSize, String prefix, short sceIndex)  throws SQLException{
    getVlinksRangePrefixFirstStatement.setInt(1, bulkSize);
    getVlinksRangePrefixFirstStatement.setString(2, prefix);
    getVlinksRangePrefixFirstStatement.setShort(3, sceIndex);        
    getVlinksRangePrefixFirstStatement.setFetchSize(128);     
	 return executeQuery(getVlinksRangePrefixFirstStatement);
	}

	public ResultSet getVlinksRangePrefixNext(int bulkSize, String vlinkName, String prefix, short sceIndex)  throws SQLException{
	 getVlinksRangePrefixNextStatement.setInt(1, bulkSize);
   getVlinksRangePrefixNextStatement.setString(2, vlinkName);
   getVlinksRangePrefixNextStatement.setString(3, prefix);
   getVlinksRangePrefixNextStatement.setShort(4, sceIndex); 
   getVlinksRangePrefixNextStatement.setFetchSize(128);     
	 return executeQuery(getVlinksRangePrefixNextStatement);
	}

	public ResultSet getChannelName(int channelIndex, short vlinkDirection, String giaddrVal)  throws SQLException{
        getChannelNameStatement.setInt(1, channelIndex);
        getChannelNameStatement.setShort(2, vlinkDirection);
        getChannelNameStatement.setString(3, giaddrVal);
        return executeQuery(getChannelNameStatement);
	}
    
    public ResultSet getAssociateVlinks(int vlinkIndex, int deviceIndex,  short vlinkDirection, short associateDirection)  throws SQLException{
        getAssociateVlinkStatement.setShort(1, vlinkDirection);
        getAssociateVlinkStatement.setInt(2, deviceIndex);
        getAssociateVlinkStatement.setInt(3, vlinkIndex);
        getAssociateVlinkStatement.setShort(4, associateDirection);
        getAssociateVlinkStatement.setInt(5, deviceIndex);
        return executeQuery(getAssociateVlinkStatement);
	}

    public ResultSet getVlinkData(String vlinkData) throws SQLException{
        getVlinkDataStatement.setString(1, vlinkData);
        return executeQuery(getVlinkDataStatement);                        
	}
    
    public ResultSet getChannelVlinkData(String channelName) throws SQLException{
        getChannelsVlinkDataStatement.setString(1, channelName);
        return executeQuery(getChannelsVlinkDataStatement);                        
	}

    public ResultSet getVlinkData(int vlinkId, short direction, int sceIndex) throws SQLException{
        getVlinkDataByIdStatement.setInt(1, vlinkId);
        getVlinkDataByIdStatement.setShort(2, direction);
        getVlinkDataByIdStatement.setInt(3, sceIndex);
        return executeQuery(getVlinkDataByIdStatement);                
	}

    public  ResultSet getVlinkDataByIndexAndName(int vlinkId, short direction, String vlinkname)  throws SQLException{
        getVlinkDataByIdForWBStatement.setInt(1, vlinkId);
        getVlinkDataByIdForWBStatement.setShort(2, direction);
        getVlinkDataByIdForWBStatement.setString(3, vlinkname + "%");
        return executeQuery(getVlinkDataByIdForWBStatement);                
	}

	public ResultSet getDevicePartialData(int deviceId) throws SQLException{          
        getDeviceAliasesStatement.setInt(1, deviceId);
        return executeQuery(getDeviceAliasesStatement); 
	}

     public ResultSet getSubscriberName(String subscribers) throws SQLException { 
         Statement stmt = con.createStatement();
         StringBuilder sb = new StringBuilder();
         sb.append("SELECT A.name,B.val FROM lorsaza.subs A, lorsaza.properties B, lorsaza.property_indices C WHERE ");
         sb.append("B.PROPERTY_INDEX=C.PROPERTY_INDEX and A.NAME_INDEX=B.NAME_INDEX ");            
         sb.append("and C.PROPERTY_NAME='giaddr' and A.name in ("); 
         sb.append(subscribers + ")");  
         sb.append(" order by val");
         return stmt.executeQuery(sb.toString());                    
     }

    public int modifyDeviceName(int deviceIndex, String deviceName) throws SQLException{
        modifyDeviceNameStatement.setString(1, deviceName);
        modifyDeviceNameStatement.setInt(2, deviceIndex);
        return executeUpdate(modifyDeviceNameStatement);
	}
    
    public int modifyVlinkName(int deviceIndex, String oldDeviceName, String newDeviceName) throws SQLException{
        modifyVlinkNameStatement.setString(1, newDeviceName);
        modifyVlinkNameStatement.setInt(2, oldDeviceName.length() + 1);
        modifyVlinkNameStatement.setInt(3, deviceIndex);
        return executeUpdate(modifyVlinkNameStatement);
	}

    public int modifyDevice(int deviceIndex, String aliases, short upFactor, short downFactor, long deviceIp) throws SQLException{
        modifyDeviceStatement.setString(1, aliases);
        modifyDeviceStatement.setShort(2, upFactor);
        modifyDeviceStatement.setShort(3, downFactor);
        modifyDeviceStatement.setLong(4, deviceIp);
        modifyDeviceStatement.setInt(5, deviceIndex);
        return executeUpdate(modifyDeviceStatement);
	}
    
    public int modifyDeviceEnhanced(int deviceIndex, String aliases, short upFactor,
            short downFactor, short type, long deviceIp) throws SQLException{
        modifyDeviceEnhancedStatement.setString(1, aliases);
        modifyDeviceEnhancedStatement.setShort(2, upFactor);
        modifyDeviceEnhancedStatement.setShort(3, downFactor);
        modifyDeviceEnhancedStatement.setLong(4, deviceIp);
        modifyDeviceEnhancedStatement.setShort(5, type);
        modifyDeviceEnhancedStatement.setInt(6, deviceIndex);
        return executeUpdate(modifyDeviceEnhancedStatement);
	}
    
     public ResultSet getDevice(int deviceId)  throws SQLException  {              
        getDeviceStatement.setInt(1, deviceId);
        return executeQuery(getDeviceStatement);
	}

    public ResultSet getDeviceVlinks(int deviceId, int tunableIs) throws SQLException{          
        getDeviceVlinksStatement.setInt(1, deviceId);
        getDeviceVlinksStatement.setInt(2, tunableIs);
        return executeQuery(getDeviceVlinksStatement);
    }

    public ResultSet getSceIndexFromDevice(int deviceId) throws SQLException{          
        getSceIndexFromDeviceStatement.setInt(1, deviceId);
        return executeQuery(getSceIndexFromDeviceStatement);
    }

    public ResultSet getAllDevices() throws SQLException{
          return executeQuery(getAllDevicesStatement);
	}

    public ResultSet getAllChannelsRelateToDevice(int deviceIndex) throws SQLException{
        getAllChannelsRelateToDeviceStatement.setInt(1, deviceIndex);
        return executeQuery(getAllChannelsRelateToDeviceStatement);
    }
    
    public ResultSet getChannelsRelatedToVlink(int devicendex, int vlinkndex, short direction) throws SQLException{
        getChannelsRelatedToVlinkStatement.setInt(1, devicendex);
        getChannelsRelatedToVlinkStatement.setInt(2, vlinkndex);
        getChannelsRelatedToVlinkStatement.setShort(3, direction);
        return executeQuery(getChannelsRelatedToVlinkStatement);
    }   
    
    public ResultSet getNumberOfVlinks(int deviceIndex, short direction) throws SQLException{
        getNumberOfVlinksStatement.setInt(1, deviceIndex);
        getNumberOfVlinksStatement.setShort(2, direction);
        return executeQuery(getNumberOfVlinksStatement);
    }
    
    public final int deleteDeviceChannelsStatement(int deviceIndex) throws SQLException{
        deleteChannelIndexStatement.setInt(1, deviceIndex);           
        return executeUpdate(deleteChannelIndexStatement); 
    } 

    public final int deleteDeviceVlinkStatement(int nameindex) throws SQLException{
        deleteDeviceVlinkStatement.setInt(1, nameindex);
        return executeUpdate(deleteDeviceVlinkStatement);           
    }
    
    public final int deleteVlinkStatement(int deviceIndex, int vlinkIndex, short direction) throws SQLException{
        deleteVlinkStatement.setInt(1, deviceIndex);
        deleteVlinkStatement.setInt(2, vlinkIndex);
        deleteVlinkStatement.setShort(3, direction);
        int retVal = deleteVlinkStatement.executeUpdate();
        reportSQLWarning(deleteVlinkStatement.getWarnings());
        return retVal;
    }

    public final int deleteChannelStatement(int deviceIndex, int vlinkIndex, short direction, int channelIndex) throws SQLException{
        deleteChannelStatement.setInt(1, deviceIndex);
        deleteChannelStatement.setInt(2, vlinkIndex);
        deleteChannelStatement.setShort(3, direction);
        deleteChannelStatement.setInt(4, channelIndex);
        return executeUpdate(deleteChannelStatement);
    }
    
    public final int modifyVlinkStatement(VLinkData.DeviceVLinks deviceVlink) throws SQLException{
        modifyVlinkStatement.setLong(1, deviceVlink.getIfSpeed()); 
        modifyVlinkStatement.setInt(2, deviceVlink.getParentId());
        modifyVlinkStatement.setInt(3, deviceVlink.getVlinkIndex());
        modifyVlinkStatement.setShort(4, deviceVlink.getDirection());
        modifyVlinkStatement.setInt(5, deviceVlink.getDeviceIndex());
        return executeUpdate(modifyVlinkStatement);
    }

    public final int modifyChannelStatement(VLinkData.DeviceVLinks deviceVlink, DeviceChannel channel) throws SQLException{
        modifyChannelStatement.setLong(1, channel.getPir());
        modifyChannelStatement.setLong(2, channel.getCir());
        modifyChannelStatement.setString(3, channel.getChannelSetIndex());
        modifyChannelStatement.setInt(4, channel.getChannelIndex());
        modifyChannelStatement.setShort(5, deviceVlink.getDirection());
        modifyChannelStatement.setInt(6, deviceVlink.getDeviceIndex());
        modifyChannelStatement.setShort(7, channel.getType());
        return executeUpdate(modifyChannelStatement); 
    }

      public ResultSet getAllFreeChannelsRelatedToSce(int minValue, int maxValue) throws SQLException {
          getFreeChannelsRelatedToSceStatement.setInt(1, minValue);
          getFreeChannelsRelatedToSceStatement.setInt(2, maxValue);
          return executeQuery(getFreeChannelsRelatedToSceStatement);
      }
      
    public ResultSet getNextFreeChannelIndex(int minValue, int maxValue) throws SQLException {
        getFreeChannelIndexStatement.setInt(1, minValue);  
        getFreeChannelIndexStatement.setInt(2, maxValue); 
        return executeQuery(getFreeChannelIndexStatement);
    }
    
    public ResultSet getNextFreeChannelIndex(int minValue, int maxValue, String ignoreIndex) throws SQLException {
        Statement stmt = con.createStatement();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT FIRST 1 name_index ");
        sb.append("FROM lorsaza.vlink_free_ids ");
        sb.append("WHERE (name_index >= ");
        sb.append(minValue);
        sb.append(" AND name_index <= ");
        sb.append(maxValue);
        sb.append(" AND name_index not in (");
        sb.append(ignoreIndex);
        sb.append(")) ORDER BY last_update");
        return stmt.executeQuery(sb.toString());                        
    }

    public int deleteFreeVlinkIndex(int nameIndex) throws SQLException {
        deleteFreeVlinkIndexStatement.setInt(1, nameIndex);
        return executeUpdate(deleteFreeVlinkIndexStatement);
    }

    public int deleteAllFreeVlinkIndex(int minValue, int maxValue) throws SQLException {
        deleteAllFreeVlinkIndexStatement.setInt(1, minValue);
        deleteAllFreeVlinkIndexStatement.setInt(2, maxValue);
        return executeUpdate(deleteAllFreeVlinkIndexStatement);
    }

    public ResultSet getNumberOfFreeVlinkIndices() throws SQLException {
        return executeQuery(getNumberOfFreeVlinkIndicesStatement);
    }
    
    public int pushFreeVlinkIndex(int vlinkIndex,long timestamp) throws SQLException{
        Timestamp ts = new Timestamp(timestamp);
        pushFreeVlinkIndexStatement.setInt(1, vlinkIndex);  
        pushFreeVlinkIndexStatement.setTimestamp(2, ts);        
        return executeUpdate(pushFreeVlinkIndexStatement);    
    }
    
    public int insertDevice(String aliases, short sceIndex, int deviceIndex,
    		short upFactor, short downFactor, short type, long deviceIp, String sysDeviceName)  throws SQLException{
    	insertDeviceStatement.setInt(1, deviceIndex);
    	insertDeviceStatement.setShort(2, sceIndex);
    	insertDeviceStatement.setString(3, aliases);
    	insertDeviceStatement.setShort(4, upFactor);
    	insertDeviceStatement.setShort(5, downFactor);
    	insertDeviceStatement.setShort(6, type);
    	insertDeviceStatement.setLong(7, deviceIp);
    	insertDeviceStatement.setString(8, sysDeviceName);
        return executeUpdate(insertDeviceStatement);
    }

    public void insertVlinkInDevice(VLinkData.DeviceVLinks deviceVlink,int deviceIndex) throws SQLException {
        insertVLinkInDeviceStatementStatement.setInt(1, deviceVlink.getVlinkIndex());
        insertVLinkInDeviceStatementStatement.setString(2, deviceVlink.getName());
        insertVLinkInDeviceStatementStatement.setInt(3, deviceIndex);
        insertVLinkInDeviceStatementStatement.setBytes(4, intToByteArray(deviceVlink.getIfIndex()));
        insertVLinkInDeviceStatementStatement.setShort(5, deviceVlink.getDirection());
        insertVLinkInDeviceStatementStatement.setLong(6, deviceVlink.getIfSpeed());
        insertVLinkInDeviceStatementStatement.setInt(7, deviceVlink.getParentId());
        executeUpdate(insertVLinkInDeviceStatementStatement);
    }

    public void insertChannelToVlink(VLinkData.DeviceVLinks deviceVlink, DeviceChannel channel,int deviceIndex) throws SQLException {
        insertChannelToVlinkStatement.setInt(1, deviceIndex);
        insertChannelToVlinkStatement.setInt(2, deviceVlink.getVlinkIndex());
        insertChannelToVlinkStatement.setShort(3, deviceVlink.getDirection());
        insertChannelToVlinkStatement.setShort(4, channel.getType());
        insertChannelToVlinkStatement.setInt(5, channel.getChannelIndex());
        insertChannelToVlinkStatement.setString(6, channel.getChannelSetIndex());
        insertChannelToVlinkStatement.setString(7, channel.getName());
        insertChannelToVlinkStatement.setLong(8,channel.getPir());
        insertChannelToVlinkStatement.setLong(9, channel.getCir());
        if(logcat.isDebugEnabled()){logcat.debug("Inserting a channel in to DB with value:" 
                + "  device index: " +  deviceIndex + " Direction: " +  deviceVlink.getDirection() + " vlink index: " + deviceVlink.getVlinkIndex()
                + " channel type: " + channel.getType() + " Channel index: " + channel.getChannelIndex() + " Channel name: " +  channel.getName()
                + " Channel set index: " + channel.getChannelSetIndex() + " PIR: " +  channel.getPir() + " CIR: " + channel.getCir() );}                               
            executeUpdate(insertChannelToVlinkStatement);
    }

    public final void deleteDeviceStatement(int nameIndex) throws SQLException {
        deleteDeviceStatement.setInt(1, nameIndex);
        deleteDeviceStatement.executeUpdate();
        reportSQLWarning(deleteDeviceStatement.getWarnings());
    }
}
