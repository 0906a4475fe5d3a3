/*
 * Runs one IPDR leg management command, picked by the operation type code given at construction,
 * and prints its output. run dispatches to a private handler. The handler reads attributes from,
 * or invokes operations on, the IPDR leg MBean or the statistics MBean through the session, prints
 * formatted text and records a result code. Each handler first sets a message prefix on the shared
 * P3IpdrExceptionHandler, which run links to this operation before dispatching. Most handlers gate
 * on isStarted, which prints "IPDR LEG is not active" and sets result 3000 when the leg is not
 * running or its state cannot be read. The device-scoped queue commands loop over the parsed
 * device list and report a DeviceDoesNotExistException root cause with the failing device's name.
 */
package com.lorsaza.management.clu.cmdl.p3ipdr;

import com.lorsaza.management.clu.cmdl.p3vlink.P3VLinkParser;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.radiusproxy.InterimAgingTimeOut;
import com.lanravo.vlink.device.DeviceDoesNotExistException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

/**
 * An instance carries out exactly one command, fixed by myOperationType, using options taken from
 * myParser when run is called.
 */
public class P3IpdrOperation extends Operation
{
    /**
     * Used for the debug trace in run and for the messages of exceptions that the handlers catch
     * and log.
     */
    private static Category logcat = Category.getInstance(P3IpdrOperation.class);
    
    /**
     * Type codes matched by the switch in run; codes 6 to 8 continue the same sequence under an
     * OPTION_ prefix. A code outside 1 to 8 reaches the default branch, so run returns without
     * printing or setting a result.
     */
    public static final int OPERATION_SHOW = 1;
    public static final int OPERATION_SET = 2;
    public static final int OPERATION_SHOW_STAT = 3;
    public static final int OPERATION_RESET_STAT = 4;
    public static final int OPERATION_SHOW_EXPORT = 5;
    public static final int OPTION_RESET_SNMP_QUEUE= 6;
    public static final int OPTION_SHOW_QUEUE_STATISTICS= 7;
    public static final int OPTION_RESET_QUEUE_STATISTICS= 8;
    /**
     * Signature entry for MBean operations invoked with a single device name argument, matching
     * the String built from each device list element.
     */
    public final static String STRING_CLASS_NAME = String.class.getName();
    
    /**
     * Holds -1 only until the constructor runs; -1 matches no case in run.
     */
    private int myOperationType = -1;
    /**
     * Source of the verbose flag, the device list and the QoS value, all read while run or a
     * handler executes rather than at construction.
     */
    private P3IpdrParser myParser = null;
    
    /**
     * Key that MBeanNames.getObjectName turns into the leg's object name for attribute reads in
     * show, showExporter, showStatistics and for setQos; the other handlers address
     * MBeanNames.IPDR_LEG directly.
     */
    public static final String IPDR_LEG_NAME = "LEG:name=IPDRLeg"; 
    
    /**
     * Supplies a new P3IpdrExceptionHandler, so the casts of getExceptionHandler to that type in
     * run and in the handlers hold.
     */
    public P3IpdrOperation(int argOperationType, P3IpdrParser argParser)
    {
        this(argOperationType, argParser, new P3IpdrExceptionHandler());
    }
    
    /**
     * The handler goes to Operation and is fetched back through getExceptionHandler; the parser is
     * stored as given and dereferenced without a null check in run.
     */
    public P3IpdrOperation(int argOperationType, P3IpdrParser argParser, P3IpdrExceptionHandler argExceptionHandler)
    {
        super(argExceptionHandler);
        myOperationType = argOperationType;
        myParser = argParser;
    }
    
    /**
     * setOperation links the exception handler to this instance before any handler runs. Every
     * handler then sets its own prefix, so an exception that escapes run is reported under the
     * prefix of the command that was running.
     */
    @Override
    public void run(SessionObject argSession) throws Exception
    {
        ((P3IpdrExceptionHandler) getExceptionHandler()).setOperation(this);
        // The device list is read with the P3VLinkParser option key; null means no device was
        // named, and the queue commands then use their overloads that take no device.
        ArrayList device = (ArrayList)myParser.getOptionValue(P3VLinkParser.OPTION_DEVICE);
        boolean verbose = myParser.getVerbose();
        logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
        switch (myOperationType)
        {
            case OPERATION_SHOW:
                show(argSession, verbose);
                break;
            case OPERATION_SET:
                setQos(argSession, verbose);
                break; 
            case OPERATION_SHOW_EXPORT:
                showExporter( argSession,  verbose);
                break;   
            case OPERATION_SHOW_STAT:
                showStatistics(argSession, verbose);
                break;
            case OPERATION_RESET_STAT:
                resetStatistics(argSession, verbose);
                break;
            case OPTION_RESET_SNMP_QUEUE:
                clearSnmpQueue(argSession, verbose);
               break;
            case OPTION_SHOW_QUEUE_STATISTICS:
                // With a device list, queue statistics are fetched once per named device; without
                // one, a single call covers the leg as a whole.
                if(device!=null){
                    getQueueStatistics(argSession, device, verbose);
                }else{
                    getQueueStatistics(argSession, verbose);
                }
                break;
            case OPTION_RESET_QUEUE_STATISTICS:
                if(device!=null){
                    resetQueueStatistics(argSession, device, verbose);
                }else{
                    resetQueueStatistics(argSession, verbose);
                }
                break;    
            default:
                break;
        }
    }
    
    /**
     * Uses two attribute reads: a first read for isStarted and version, and, only when the leg is
     * started, a second read of 25 configuration attributes. It then builds one report string and
     * prints it.
     */
    private void show(SessionObject argSession, boolean argVerbose) throws Exception{
    	if (argVerbose)
    		printInNewLine("Getting start info ... ");
    	((P3IpdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to retreive the operational state ");
    	// This first read decides whether the larger configuration read happens at all.
    	AttributeList atts = argSession.getAttributes(MBeanNames.getObjectName(IPDR_LEG_NAME), new String[] {"isStarted","version"});
    	if (argVerbose)
    		println("done");
    	
    	// All holders start as null, except enable_traps, which starts as false. They are filled
    	// by attribute name, so the order of the reply does not matter and an attribute missing
    	// from the reply leaves its holder unchanged.
    	Boolean ipdrStart = null, cmMode = null;
    	String version = null,template ="",subId=null,pkgId=null,_temp = null;
    	// Collects PackageID, upVlinkID and downVlinkID in reply order with no separator; values
    	// "A", "" and "B" give "AB".
    	StringBuilder pkgid = new StringBuilder();
    	Vector tempType=null;
    	Boolean snmpMode = null, enable_traps = false,enable_bulk_query=null,enable_bg_query_on_cpe=null;
    	String timeInterval=null,aggregatedRetryTimeInterval=null,collectorMode =null,snmpBGqueuesize=null;
    	Integer aggregatedQueryQueueSize=null,snmpTrapPort=null,bulk_query_size=null,subscriber_aging_timeout=null;
    	Long nextExpectedSnmpQueryOperation=null,nextExpectedSnmpRetryQueryOperation=null,bulk_query_time_interval=null,retry_query_data_wait_time=null;
    	Boolean log_subs_details=null,log_mapping_table=null,log_login_partial_subs=null;
    	
    	// When the first read returns null, everything below is skipped, so the method ends
    	// without printing anything or setting a result.
    	if (atts != null)
    	{
    		Iterator i = atts.iterator();
    		while(i.hasNext())
    		{
    			Attribute attr = (Attribute)i.next();
    			String name = attr.getName();
    			if (name.equals("isStarted"))
    				ipdrStart = (Boolean)attr.getValue();
    			else if (name.equals("version"))
    				version = (String)attr.getValue();
    		}
            
    		// Boolean.TRUE.equals accepts a null ipdrStart and treats it as not started, so the
    		// configuration read is skipped.
    		if(Boolean.TRUE.equals(ipdrStart)){
    			atts = argSession.getAttributes(MBeanNames.getObjectName(IPDR_LEG_NAME), new String[] {"cmMode","templateType",
    					"SubscriberID","PackageID","upVlinkID","downVlinkID","snmp_mode_for_BG","time_interval_for_aggregated_query","time_interval_for_retry_query",
    					"collector_mode","snmpBGqueuesize","nextExpectedSnmpQueryOperation","nextExpectedSnmpRetryQueryOperation","aggregated_query_queue_size","enable_traps","snmpTrapPort",
    					"enable_bulk_query","bulk_query_size","bulk_query_time_interval","retry_query_data_wait_time",
    					"log_subs_details","log_mapping_table","log_login_partial_subs","subscriber_aging_timeout","enable_bg_query_on_cpe"});
    			
                if (atts != null)
                { 
                	Iterator i1 = atts.iterator();
                	while(i1.hasNext())
                	{
                		Attribute attr = (Attribute)i1.next();
                		String name = attr.getName();
                		if (name.equals("cmMode"))
                			cmMode = (Boolean)attr.getValue();
                		else if (name.equals("templateType"))
                			tempType = (Vector)attr.getValue();
                        else if (name.equals("SubscriberID"))
                			subId = (String)attr.getValue();
                		else if (name.equals("PackageID")){
                			// Each of the three ID attributes passes through _temp and is appended
                			// only when it is non-null and non-empty. _temp is cleared afterwards
                			// so the next ID starts fresh.
                			_temp = (String)attr.getValue();
                    			if(_temp !=null && _temp.length()>0)
                    				pkgid.append(_temp);
                    		_temp=null;	
                        }else if (name.equals("upVlinkID")){
             			   _temp = (String)attr.getValue();
             			   if(_temp !=null && _temp.length()>0)
             				   pkgid.append(_temp);
                		   _temp=null;
                        }else if (name.equals("downVlinkID")){
                			_temp = (String)attr.getValue();
                				if(_temp !=null && _temp.length()>0)
                    				pkgid.append(_temp);
                			_temp=null;
                		}else if (name.equals("snmp_mode_for_BG"))
                			snmpMode = (Boolean)attr.getValue();
                		else if ("time_interval_for_aggregated_query".equals(name))
                			timeInterval =(String)attr.getValue();
                		else if("time_interval_for_retry_query".equals(name))
                			aggregatedRetryTimeInterval =(String)attr.getValue();
                		else if (name.equals("collector_mode"))
                			collectorMode = (String)attr.getValue();
                		else if (name.equals("snmpBGqueuesize"))
                			snmpBGqueuesize = (String)attr.getValue();
                		else if (name.equals("aggregated_query_queue_size"))
                			aggregatedQueryQueueSize = (Integer)attr.getValue();
                		else if ("nextExpectedSnmpQueryOperation".equals(name))
                			nextExpectedSnmpQueryOperation = (Long)attr.getValue();
                		else if("nextExpectedSnmpRetryQueryOperation".equals(name))
                			nextExpectedSnmpRetryQueryOperation = (Long)attr.getValue();        			
                		else if("enable_traps".equals(name))
                			enable_traps = (Boolean)attr.getValue();
                		else if("snmpTrapPort".equals(name))
                			snmpTrapPort = (Integer)attr.getValue();
                		else if("enable_bulk_query".equals(name))
                			enable_bulk_query = (Boolean)attr.getValue();
                		else if("bulk_query_size".equals(name))
                			bulk_query_size = (Integer)attr.getValue();
                		else if("bulk_query_time_interval".equals(name))
                			bulk_query_time_interval = (Long)attr.getValue();
                		else if("retry_query_data_wait_time".equals(name))
                			retry_query_data_wait_time = (Long)attr.getValue();               		
                		else if("log_subs_details".equals(name))
                			log_subs_details = (Boolean)attr.getValue();
                		else if("log_mapping_table".equals(name))
                			log_mapping_table = (Boolean)attr.getValue();
                		else if("log_login_partial_subs".equals(name))
                			log_login_partial_subs = (Boolean)attr.getValue();
                		else if("subscriber_aging_timeout".equals(name))
                			subscriber_aging_timeout = (Integer)attr.getValue();
                		else if("enable_bg_query_on_cpe".equals(name))
                			enable_bg_query_on_cpe = (Boolean)attr.getValue();
                	}
                }
                
                // Joins the template type entries with " , "; a vector holding X, Y and Z gives "X
                // , Y , Z", and one holding only X gives "X".
                Iterator itr = tempType.iterator();
                while(itr.hasNext()){
                	template = template+itr.next();
                	if(itr.hasNext())
                		template = template+" , ";
                }
        }
        // A missing isStarted value in the first reply gives result 3001 with the
        // p3ipdr.invalidState message and no report.
        if (ipdrStart == null)
        {
        	setResult(3001, msgFormat.get("p3ipdr.invalidState", null));		
        	return;
        }
    
        StringBuilder sb = new StringBuilder();
        
        sb.append("\nIPDR LEG");
        sb.append("\n==============");
        sb.append("\nVersion                                                : " + version);
        sb.append("\nActive                                                 : " + ipdrStart.toString().toUpperCase());
             
            
        // Only a started leg gets the configuration section; a stopped one prints just the version
        // and Active FALSE.
        if(ipdrStart){
        	sb.append("\nCable Mode                                             : " + cmMode.toString().toUpperCase());
        	// The SNMP background-query lines appear only when collector_mode equals "ipdr_snmp";
        	// any other collector mode skips them.
        	if(collectorMode.equals("ipdr_snmp"))
        		sb.append("\nSNMP Mode For BG                                       : " + snmpMode.toString().toUpperCase());
        	if(collectorMode.equals("ipdr_snmp")){
        		sb.append("\nTime Interval For Aggregated Query                     : " + timeInterval.toString());
        		sb.append("\nTime Interval For Retry Query                          : " + aggregatedRetryTimeInterval);
        		sb.append("\nData wait time in Retry Query                          : " + retry_query_data_wait_time+" Milli Seconds");//time in msecs      		
        		sb.append("\nNumber of IPDR Messages waiting in SNMP BG query queue : " + snmpBGqueuesize.toString());
        		sb.append("\nSNMP BG Query Queue Size                               : " + aggregatedQueryQueueSize.intValue());
        		// The next expected query times arrive as millisecond counts and are printed
        		// through Date.toString, which uses the client JVM's default time zone.
        		sb.append("\nNext expected delayed IPDR Primary queue Login         : " +  new Date(nextExpectedSnmpQueryOperation.longValue()).toString());
        		sb.append("\nNext expected delayed IPDR Retry queue Login           : " +  new Date(nextExpectedSnmpRetryQueryOperation.longValue()).toString());
        		sb.append("\nBulk query enabled                                     : " + enable_bulk_query.toString().toUpperCase());
        		// Bulk query size and interval are shown only when bulk query is enabled; the
        		// interval and the retry wait time are printed with a Milli Seconds suffix.
        		if(enable_bulk_query){
        			sb.append("\nBulk query size                                        : " + bulk_query_size);
        			sb.append("\nBulk query Time Interval                               : " + bulk_query_time_interval+ " Milli Seconds");
        		}
        		sb.append("\nEnable BG query on CPE                                 : " + enable_bg_query_on_cpe.toString().toUpperCase());
        	}
        	sb.append("\nTemplates                                              : " + template);
        	sb.append("\nLog Subscriber Details                                 : " + log_subs_details.toString().toUpperCase());
        	sb.append("\nLog Mapping Table                                      : " + log_mapping_table.toString().toUpperCase());
        	sb.append("\nLog Login Partial Subs                                 : " + log_login_partial_subs.toString().toUpperCase());
        	// A timeout of zero or less is printed as 0; a positive value is printed as the result
        	// of passing it to InterimAgingTimeOut.convertSecsToCfg.
        	sb.append("\nSubscriber Aging Time                                  : " + (subscriber_aging_timeout<=0?0:InterimAgingTimeOut.convertSecsToCfg(subscriber_aging_timeout)));
        	
        	sb.append("\n\nSubscriberID : ");
        	sb.append("\n==============\n");
        	sb.append(subId);
        	// When none of the three IDs contributed text, the Policies section prints "none" on
        	// its own line.
        	pkgId=pkgid.toString();
        	if(pkgId.length()==0 && pkgId!=null)
        		pkgId="\n none";
        	sb.append("\n\nPolicies     : ");
        	sb.append("\n==============");
        	sb.append(pkgId);
        }
        // The whole report goes out in one println, followed by result 3000.
        println(sb.toString());
        setResult(3000);
    	}
    }
    
    /**
     * Sends the parsed QoS value to the leg's setQos operation after isStarted confirms the leg is
     * running. It then echoes the value with an "IPDR SET" prefix.
     */
    private void setQos(SessionObject argSession, boolean argVerbose) throws Exception{
    	if (argVerbose)
    		printInNewLine("Getting start info ... ");
    	((P3IpdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to retreive the operational state ");
        if(!isStarted(argSession))
            return;
        Integer qos = (Integer)myParser.getOptionValue(P3IpdrParser.OPTION_QOS);
        // The first argument is the fixed Integer 1 and the second is the parsed QoS; the two
        // signature entries must stay in the same order as the arguments.
        argSession.invoke(MBeanNames.getObjectName(IPDR_LEG_NAME),"setQos", new Object[] {new Integer(1),qos}, new String[] { "java.lang.Integer" ,"java.lang.Integer" });
        println("IPDR SET "+qos);
        setResult(3000);
    }
    
    /**
     * Resets the twelve IPDRLeg counters that showStatistics displays, and only when the leg is
     * started. The name list here should stay in step with the one in showStatistics.
     */
    private void resetStatistics(SessionObject argSession, boolean argVerbose) throws Exception{
    	((P3IpdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to reset statistics ...");
    	if (argVerbose)
    		printInNewLine("Resetting IPDR statistics ... ");
    	if(!isStarted(argSession))
            return;
    	
    	// The String array of counter names is the single element of the argument array, so the
    	// statistics MBean receives one String[] argument, as the one-entry signature declares.
    	argSession.invoke(MBeanNames.STATISTICS, "resetCounters", new Object[]{ new String[] { 
        		"IPDRLeg.receivedMessages", 
        		"IPDRLeg.invalidMessages",
        		"IPDRLeg.interimMessages",
        		"IPDRLeg.loginMessages",
        		"IPDRLeg.logoutMessages",
        		"IPDRLeg.loginErrorMessages", 
        		"IPDRLeg.logoutErrorMessages",
        		"IPDRLeg.cmStatusLoginMessages",
        		"IPDRLeg.cmStatusLogOutMessages",
        		"IPDRLeg.cpeStatusLoginMessages",
        		"IPDRLeg.cpeStatusLogOutMessages",
        		"IPDRLeg.samisLoginMessages"
			}}, new String[] {	"java.lang.String[]" });
        if (argVerbose)
    		println("done");
        setResult(3000);
    }
    
    /**
     * Reads the "exporters" attribute as one preformatted string and prints it under a header. If
     * the reply lacks that attribute, the text "null" is printed.
     */
    private void showExporter(SessionObject argSession, boolean argVerbose) throws Exception{
    	if (argVerbose)
    		printInNewLine("Getting Exporter info ... ");
    	((P3IpdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to get exporter info ");
        if(!isStarted(argSession))
            return;
    	AttributeList atts = argSession.getAttributes(MBeanNames.getObjectName(IPDR_LEG_NAME), new String[] { "exporters" });
   
    		String ipdrAttributes = null;
            if (atts != null)
            {
                Iterator i = atts.iterator();
                while(i.hasNext())
                {
                    Attribute attr = (Attribute)i.next();
                    String name = attr.getName();
                    if (name.equals("exporters"))
                    	ipdrAttributes = (String)attr.getValue();
                }
            }   
    	StringBuffer sb = new StringBuffer();
    	sb.append("\nIPDR EXPORTERS");
    	sb.append("\n==============");
    	sb.append("\n" + ipdrAttributes);
    	println(sb.toString());

    	if (argVerbose)
    		println("done");
    	setResult(3000);
    }
	
    /**
     * Checks the start state with its own attribute read rather than through isStarted, printing
     * the same not-active message and result 3000 when the leg is stopped.
     */
    private void showStatistics(SessionObject argSession, boolean argVerbose) throws Exception{
    	((P3IpdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to display statistics ...");
    	if (argVerbose)
    		printInNewLine("Getting Ipdr Server statistics ... ");
    	AttributeList atts = argSession.getAttributes(MBeanNames.getObjectName(IPDR_LEG_NAME), new String[] { "isStarted"});
    	Boolean ipdrStart = null;
    	if (atts != null)
        {
            Iterator i = atts.iterator();
            while(i.hasNext())
            {
                Attribute attr = (Attribute)i.next();
                String name = attr.getName();
                if (name.equals("isStarted"))
                    ipdrStart = (Boolean)attr.getValue();
            }
        }
    	if(!ipdrStart){
    		println("IPDR LEG is not active");
			setResult(3000);
			return;
    	}
    	
    	// getCounters returns an array of Arguments; only the first element is used, and each
    	// counter is looked up in it by the same name that was requested.
    	Arguments[] arguments = (Arguments[])argSession.invoke(MBeanNames.STATISTICS, "getCounters", new Object[]{ new String[] { 
        		"IPDRLeg.receivedMessages", 
        		"IPDRLeg.invalidMessages",
        		"IPDRLeg.interimMessages",
        		"IPDRLeg.loginMessages",
        		"IPDRLeg.logoutMessages",
        		"IPDRLeg.loginErrorMessages", 
        		"IPDRLeg.logoutErrorMessages",
        		"IPDRLeg.cmStatusLoginMessages",
        		"IPDRLeg.cmStatusLogOutMessages",
        		"IPDRLeg.cpeStatusLoginMessages",
        		"IPDRLeg.cpeStatusLogOutMessages",
        		"IPDRLeg.samisLoginMessages"
			}}, new String[] {	"java.lang.String[]" });
		// A null reply from getCounters gives result 3001 and nothing is printed.
		if(arguments == null)
		{
			setResult(3001, "Failed to retreive the IPDR LEG attributes");
			return;
		}
		if (argVerbose)
    		printInNewLine("done");
		// The print order differs from the request order: the CPE lines come before the CM STATUS
		// lines, and each lookup is by name.
		Arguments counters = arguments[0];
		
        println("IPDR LEG statistics");
        println("=================================");
        println("Total Received IPDR Messages  :  "+(Long)counters.get("IPDRLeg.receivedMessages"));
        println("Invalid IPDR Messages         :  "+(Long)counters.get("IPDRLeg.invalidMessages"));
        println("IPDR Interim Messages         :  "+(Long)counters.get("IPDRLeg.interimMessages"));
        println("IPDR Login Messages           :  "+(Long)counters.get("IPDRLeg.loginMessages"));
        println("IPDR Logout Messages          :  "+(Long)counters.get("IPDRLeg.logoutMessages"));
        println("IPDR Login Error Messages     :  "+(Long)counters.get("IPDRLeg.loginErrorMessages"));
        println("IPDR Logout Error Messages    :  "+(Long)counters.get("IPDRLeg.logoutErrorMessages"));
        println("CPE TYPE Login Messages       :  "+(Long)counters.get("IPDRLeg.cpeStatusLoginMessages"));
        println("CPE TYPE Logout Messages      :  "+(Long)counters.get("IPDRLeg.cpeStatusLogOutMessages"));
        println("CM STATUS Login Messages      :  "+(Long)counters.get("IPDRLeg.cmStatusLoginMessages"));
        println("CM STATUS Logout Messages     :  "+(Long)counters.get("IPDRLeg.cmStatusLogOutMessages"));
        println("SAMIS Login/Interim Messages  :  "+(Long)counters.get("IPDRLeg.samisLoginMessages"));
    	setResult(3000);
    }
    
    /**
     * Unlike the other queue handlers, this one only logs the exceptions it catches. Processing
     * then continues to the "done" message and result 3000, the same ending as when the invoke
     * returns normally.
     */
    private void clearSnmpQueue(SessionObject argSession, boolean argVerbose){
    	((P3IpdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to clear Snmp queue ...");
    	 if (argVerbose)
      		printInNewLine("Resetting Snmp queue ... ");
    	 
		try {
			// When isStarted returns false it has already printed and set the result, so returning
			// here leaves that result in place.
			if (!isStarted(argSession))
				return;
			argSession.invoke(MBeanNames.IPDR_LEG,"clearSnmpQueue", new Object[] {}, new String[] {});		
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		}  catch (ConnectionDownException e) {
            logcat.error(e.getMessage());
        }
         
		if (argVerbose)
      		println("done");
		
    	setResult(3000);
    }
    
    /**
     * Invokes getQueueStatistics with no arguments and prints the returned string as is. Each
     * caught exception is logged and gives result 3001 carrying the exception's message.
     */
    private void getQueueStatistics(SessionObject argSession,boolean argVerbose){
    	((P3IpdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to get queue statistics...");
    	
    	if (argVerbose)
   		printInNewLine("Getting queue statistics... ");
    	
    	try {
			if (!isStarted(argSession))
				return;
			String str=(String)argSession.invoke(MBeanNames.IPDR_LEG,"getQueueStatistics", new Object[] {}, new String[] {});
			println(str);
			
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
			setResult(3001, e.getMessage());
			return;
		} catch (MBeanException e) {
			logcat.error(e.getMessage());
			setResult(3001, e.getMessage());
			return;
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
			setResult(3001, e.getMessage());
			return;
		}  catch (ConnectionDownException e) {
            logcat.error(e.getMessage());
            setResult(3001, e.getMessage());
            return;
        }
    	
    	if (argVerbose)
      		println("done");
		
    	setResult(3000);
    }
    
    /**
     * Invokes getQueueStatistics once per device and prints each reply as it arrives. A failure
     * stops the loop, so the output for earlier devices has already been printed when result 3001
     * is set.
     */
    private void getQueueStatistics(SessionObject argSession,ArrayList device,boolean argVerbose){
    	((P3IpdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to get queue statistics...");
    	// Declared outside the try so the catch blocks can name the device whose call failed; it
    	// stays null if the failure comes before the loop starts.
    	String deviceName =null;
    	if (argVerbose)
   		printInNewLine("Getting queue statistics... ");
    	
    	try {
			if (!isStarted(argSession))
				return;
			for(int i=0;i<device.size();i++){
				// Each list element is turned into its toString form, which is the value sent as
				// the device name.
				deviceName = device.get(i).toString();
				String str=(String)argSession.invoke(MBeanNames.IPDR_LEG,"getQueueStatistics", new Object[]{deviceName}, new String[] {STRING_CLASS_NAME});
				println(str);
			}
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
			setResult(3001, e.getMessage());
			return;
		} catch (MBeanException e) {
			// A device that does not exist sets result 3001 with the device name, and other MBean
			// failures set 3001 with their message.
			if(isDeviceDoesNotExistException(e)){
                // The failing device's name fills the single argument of the
                // p3device.deviceDoesNotExist message.
                setResult(3001,msgFormat.get("p3device.deviceDoesNotExist", new String[] { deviceName }));
                println("Device down not exists.");
                return;
            }
			logcat.error(e.getMessage());
			setResult(3001, e.getMessage());
			return;
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
			setResult(3001, e.getMessage());
			return;
		}  catch (ConnectionDownException e) {
            logcat.error(e.getMessage());
            setResult(3001, e.getMessage());
            return;
        }
    	
    	if (argVerbose)
      		println("done");
		
    	setResult(3000);
    }
    
    /**
     * Resets queue statistics for the whole leg through an operation with no arguments. Caught
     * exceptions give result 3001 with their message, as in getQueueStatistics.
     */
    private void resetQueueStatistics(SessionObject argSession,boolean argVerbose){
    	((P3IpdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to reset queue statistics...");
    	 if (argVerbose)
       		printInNewLine("resetting queue statistics... ");
    	 
    	 try {
 			if (!isStarted(argSession))
 				return;
 			argSession.invoke(MBeanNames.IPDR_LEG,"resetQueueStatistics", new Object[] {}, new String[] {});
 		} catch (InstanceNotFoundException e) {
 			logcat.error(e.getMessage());
 			setResult(3001, e.getMessage());
 			return;
 		} catch (MBeanException e) {
 			logcat.error(e.getMessage());
 			setResult(3001, e.getMessage());
 			return;
 		} catch (ReflectionException e) {
 			logcat.error(e.getMessage());
 			setResult(3001, e.getMessage());
 			return;
 		}  catch (ConnectionDownException e) {
             logcat.error(e.getMessage());
             setResult(3001, e.getMessage());
             return;
         }
    	 if (argVerbose)
       		println("done");
    	 setResult(3000);
    }
    
    /**
     * Resets queue statistics one device at a time. When a call fails, the devices before it have
     * already been reset and the rest are not reached. deviceName names the failing device in the
     * error message.
     */
    private void resetQueueStatistics(SessionObject argSession,ArrayList device, boolean argVerbose){
    	((P3IpdrExceptionHandler) getExceptionHandler()).setPrefix("Failed to reset queue statistics for device...");
    	String deviceName =null;
   	 	if (argVerbose)
   	 		printInNewLine("resetting queue statistics for device... ");
   	 
	   	 try {
			if (!isStarted(argSession))
				return;
			for(int i=0;i<device.size();i++){
				deviceName = device.get(i).toString();
				argSession.invoke(MBeanNames.IPDR_LEG,"resetQueueStatistics", new Object[]{deviceName}, new String[] {STRING_CLASS_NAME});
			}
		 } catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
			setResult(3001, e.getMessage());
			return;
		} catch (MBeanException e) {
			// Same device-missing mapping as in the per-device getQueueStatistics: result 3001
			// naming deviceName, with no error log entry for this case.
			if(isDeviceDoesNotExistException(e)){
                setResult(3001,msgFormat.get("p3device.deviceDoesNotExist", new String[] { deviceName }));
                println("Device down not exists.");
                return;
            }
			logcat.error(e.getMessage());
			setResult(3001, e.getMessage());
			return;
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
			setResult(3001, e.getMessage());
			return;
		}  catch (ConnectionDownException e) {
            logcat.error(e.getMessage());
            setResult(3001, e.getMessage());
            return;
        }
	   	if (argVerbose)
	   		println("done");
	   	setResult(3000);
    }
    
    /**
     * Takes the root of the exception chain through Exceptions.getRoot and returns true when that
     * root is a DeviceDoesNotExistException. Its only callers are the MBeanException catches of
     * the per-device queue handlers.
     */
    private boolean isDeviceDoesNotExistException(Exception e)
    {
        if (Exceptions.getRoot(e) instanceof DeviceDoesNotExistException)
        {
            // The debug entry records the exception chain before fillInStackTrace replaces the
            // root's stack trace with the current call stack.
            logcat.debug("unwarpping DeviceDoesNotExistException from " + e, e); 
            DeviceDoesNotExistException e1 = (DeviceDoesNotExistException)Exceptions.getRoot(e);    
            e1.fillInStackTrace();
            return true;
        }
        return false; 
    }
    
    /**
     * Reads the leg's isStarted attribute and turns every failure into "not started". The caught
     * JMX and connection exceptions are logged, and the value stays at its false default. On false
     * it prints the not-active message and sets result 3000; callers then return at once, so that
     * result is final.
     */
    private Boolean isStarted(SessionObject argSession){
    	Boolean isStarted = false;
    	try {
			isStarted =(Boolean)argSession.getAttribute(MBeanNames.IPDR_LEG, "isStarted");
		} catch (AttributeNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (InstanceNotFoundException e) {
			logcat.error(e.getMessage());
		} catch (MBeanException e) {
			logcat.error(e.getMessage());
		} catch (ReflectionException e) {
			logcat.error(e.getMessage());
		}   catch (ConnectionDownException e) {
            logcat.error(e.getMessage());
        }
		// The null test comes first so that the comparison with false, which unboxes the Boolean,
		// is never reached with a null value.
		if(isStarted == null || isStarted == false){
		println("IPDR LEG is not active");
		setResult(3000);
		// Replacing null with false means callers can negate the returned Boolean without a null
		// check.
		isStarted = false;
		}
    	return isStarted;
    }
}
