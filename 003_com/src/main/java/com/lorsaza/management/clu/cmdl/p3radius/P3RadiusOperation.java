/*
 * Carries out one P3 RADIUS command. The command is chosen by an integer code given at
 * construction, and its inputs come from a P3RadiusParser. run first checks the regular expression
 * engine option, then dispatches on the code. Show, statistics and reset-statistics build a
 * RadiusProxyApi from the session and print what it returns. Manipulation loads a configuration
 * file and runs a RegExpUtility manipulation test. The three pattern tests run locally through
 * RegExpUtility. Each path reports through setResult, using 3000 for success and 3001 for failure.
 */
package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.args.FieldValueOption;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.radiusproxy.RadiusProxyApi;
import com.lorsaza.management.radiusproxy.RadiusProxyApiFactory;

import java.io.File;

import org.apache.log4j.Logger;

public class P3RadiusOperation extends Operation
{ 
    /**
     * The platform line separator, placed between most printed lines.
     */
    private String lineSeperator = System.getProperty("line.separator");

    public String toString()
    {
        return super.toString();
    }
    
    /**
     * Reduction and matching tests pass this full count to RegExpUtility; the manipulation timing
     * loop uses half of it.
     */
    private static final int NUMBER_OF_ITERATION_FOR_PERFORMANCE = 1000;

    private static Logger logcat = Logger.getLogger(P3RadiusOperation.class);
     
    ////////////////////////////////////////////////////////////////////////////
    //              Constants
    ////////////////////////////////////////////////////////////////////////////

    //operations   
	
    public static final int OPERATION_SHOW = 2;
    /**
     * These codes arrive as argOperationType and select the branch in run. A code not listed here
     * leaves run without setting a result.
     */
    public static final int OPERATION_SHOW_STAT = 8;
	public static final int OPERATION_MANIPULATION = 9;
    public static final int OPERATION_REG_EXP = 10;
    public static final int OPERATION_REDUCTION = 11;
    public static final int OPERATION_MATCHING = 12;
    public static final int OPERATION_RESET_STATS = 13;
    
    public static final boolean DEFUALT_LOGIN_ON_ACCT = true;
    public final static int DEFAULT_AUTH_PORT = 1812;
    public final static int DEFAULT_ACCT_PORT = 1813;
    
    public final static int FAIL_OVER_THRSLD = 5;

    ////////////////////////////////////////////////////////////////////////////
    //              Members variables
    ////////////////////////////////////////////////////////////////////////////
    private int myOperationType                 = -1;
    private P3RadiusParser myParser = null;
    
    ////////////////////////////////////////////////////////////////////////////
    //              Constructors
    ////////////////////////////////////////////////////////////////////////////
    public P3RadiusOperation(int argOperationType, P3RadiusParser argParser) 
    {
        // Supplies a new P3RadiusExceptionHandler, so the casts of getExceptionHandler() later in
        // this class have a handler of that type.
        this(argOperationType, argParser, new P3RadiusExceptionHandler());
    }

    public P3RadiusOperation(int argOperationType
                            , P3RadiusParser argParser
                            , P3RadiusExceptionHandler argExceptionHandler)
    {
        // The handler is stored by the base Operation and read back later through
        // getExceptionHandler.
        super(argExceptionHandler);
        myOperationType = argOperationType;
        myParser = argParser;
        
    }

    /**
     * Only show, statistics and reset statistics ask the agent; the tests run here.
     */
    public boolean isSessionRequired()
    {
        return myOperationType == OPERATION_SHOW || myOperationType == OPERATION_SHOW_STAT
                || myOperationType == OPERATION_RESET_STATS;
    }

    public void run(SessionObject argSession) throws Exception 
    {       
    	((P3RadiusExceptionHandler)getExceptionHandler()).setOperation(this);
    	// Every option is read before dispatch, whichever operation was chosen; unused values are
    	// simply ignored by the branch.
    	boolean verbose = myParser.getVerbose();
        FieldValueOption.FieldNameValue fields = (FieldValueOption.FieldNameValue)myParser.getOptionValue(P3RadiusParser.OPTION_FIELDS);
        String strRegExp = (String)myParser.getOptionValue(P3RadiusParser.OPTION_REG_EXP);
        String section = (String)myParser.getOptionValue(P3RadiusParser.OPTION_SECTION);
        String input = (String)myParser.getOptionValue(P3RadiusParser.OPTION_INPUT);        
        File srcFile = (File)myParser.getOptionValue(P3RadiusParser.OPTION_SOURCE_FILE);       
        Boolean performance = (Boolean)myParser.getOptionValue(P3RadiusParser.OPTION_PERFORMANCE); 
        String engine = (String)myParser.getOptionValue(P3RadiusParser.OPTION_ENGINE);
        // The engine is validated before the switch, so even show or reset fails with 3001 when
        // the engine name is unknown. For example, --engine pcre maps to -1 and stops here.
        if (translateRegExpEngine(engine) == -1)
        {
            logcat.error("RE Engine is unknown " + engine);
            setResult(3001, "RE Engine is unknown " + engine 
                    + ", possible values are: " + "jdk" + " or " 
                    + "gnu");
            return;
        }            
        logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
        // Each case returns straight after its method, and that method sets the result.
        switch(myOperationType) {
        	case OPERATION_SHOW:  
                show(argSession, verbose);
                return;
        	case OPERATION_SHOW_STAT:  
                showStatistics(argSession, verbose);
                return;
			case OPERATION_MANIPULATION: 
		        performManipulation(argSession, fields, section, srcFile, performance, engine, verbose);     
                return;
            case OPERATION_REG_EXP:
                testRegExpression(strRegExp, engine);
                return;
            case OPERATION_REDUCTION:
                testReductionRule(strRegExp, input, performance, engine);
                return;
            case OPERATION_MATCHING:
                testMatchingRule(strRegExp, input, performance, engine);
                return;
            case OPERATION_RESET_STATS:
                // Rereads verbose from the parser; this is the same value already held in verbose.
                resetStatistics(argSession, myParser.getVerbose());
                return;
        }
    } 
     
    /**
     * Maps null to 1 (the same as "jdk"), "gnu" to 0, "jdk" to 1 and anything else to -1. The
     * match is case-sensitive, so "JDK" gives -1. run only tests for -1; the raw string, not this
     * number, is what reaches RegExpUtility.setEngine.
     */
    private short translateRegExpEngine(String engine)
    {
        if (engine == null)
        {
            return 1;
        } 
        // which means it's not given in command line and then JDK will be used as default engin
        else if (engine.equals("gnu"))
        {
            return 0;
        }
        else if (engine.equals("jdk"))
        {
            return 1;
        }
        else
        {
            //Other string value is error engine
            return -1;
        }        
    }
    
    /**
     * Expects getFormattedInfo to return at least seven entries: 0 summary, 1 NAS array, 2
     * subscriber id, 3 properties array, 4 subscriber IP, 5 attributes, 6 IPv6. They are printed
     * in the order 0, 1, 2, 4, 6, 3, 5.
     */
    private void show(SessionObject argSession, boolean argVerbose) throws Exception 
    {
        if(argVerbose) {
            printInNewLine("Getting radius info ... ");
        }
        
        ((P3RadiusExceptionHandler)getExceptionHandler()).setPrefix("Failed to ...");
        RadiusProxyApi api = RadiusProxyApiFactory.createRadiusProxyApi(argSession);
        Object[] info = api.getFormattedInfo();
        
        if(argVerbose) {
            println("done");
        }
        
        // Checked before any index is used, so a null or short array ends with 3001 instead of an
        // index error.
        if(info == null || info.length < 7) {
            setResult(3001, msgFormat.get("p3radius.invalidInfo", null));
            return;                
        }
        

        println("RADIUS Listener information");
        println("============================");
        println(info[0].toString());
        
        //NASs list
        String[] nases = (String[])info[1];
        // i is reused by both the NAS loop and the properties loop.
        int i = 0;
        if(nases == null || nases.length == 0) {
            println(lineSeperator + "NASs: none" + lineSeperator);
        } else {
        println(lineSeperator + "NASs:" + lineSeperator + "====");
            for(i = 0;i < nases.length; i++) {
                println(nases[i]);
            }
        }

        // Optional sections are printed only when non-empty; a missing subscriber id, IP, IPv6,
        // properties or attributes simply leaves its heading out.
        String subId = (String)info[2];
        if(subId != null && subId.length() > 0) {
            println("Subscriber ID");
            println("=============");
            println(subId);
        }

        String subIp = (String)info[4];
        if(subIp != null && subIp.length() > 0) {
            println("Subscriber IP Address");
            println("=====================");
            println(subIp);
        }

        String subIpv6 = (String)info[6];
        if(subIpv6 != null && subIpv6.length() > 0) {
            println("Subscriber IPv6 Address");
            println("=======================");
            println(subIpv6);
        }

        String[] properties = (String[])info[3];
        if(properties != null && properties.length > 0) {
            println("Properties");
            println("==========");
            for(i = 0;i < properties.length; i++) {
                println(properties[i]);
            }
        }

        String attributes = (String)info[5];
        if(attributes != null && attributes.length() > 0) {
            println("Attributes");
            println("==========");
            println(attributes);
        }
    
        setResult(3000);
    } 

    /**
     * A listener that is not running is reported as a success (3000), not as a failure.
     */
    private void showStatistics(SessionObject argSession, boolean argVerbose) {
		
		if(argVerbose) {
                    printInNewLine("Getting statistics ... ");
		}
		
        ((P3RadiusExceptionHandler)getExceptionHandler()).setPrefix("Failed to ...");        
		RadiusProxyApi api = RadiusProxyApiFactory.createRadiusProxyApi(argSession);
        if(!api.isRunning()) 
        {  
        	println("The RADIUS Listener is not running");
        	setResult(3000);
        	return;
        }
		Arguments args = api.getStatistics();
        
		if(argVerbose) {
                    println("done");
		}
		
        // A null statistics object yields 3001 with the invalid-info message.
        if(args == null) {
            setResult(3001, msgFormat.get("p3radius.invalidInfo", null));
            return;
        } 
        
        //special treatment to coa
        Long coaRequests = (Long)args.get("totalCoAPackets");
        // If args.get yields null for a key, StringBuilder.append writes the text "null" for it.
        println(
                new StringBuilder("Statistics:").append(lineSeperator)
                .append("===========").append(lineSeperator)
                .append("Packets Received:         ").append(args.get("totalInPackets")).append(lineSeperator)
                .append("Packets Transmitted:      ").append(args.get("totalOutPackets")).append(lineSeperator)
                .append("Accounting Request:       ").append(args.get("totalAccountingPackets")).append(lineSeperator)
                .append("Accounting Start:         ").append(args.get("totalAccountingRequestStartEvents")).append(lineSeperator)
                .append("Accounting Interim:       ").append(args.get("totalAccountingRequestInterimEvents")).append(lineSeperator)
                .append("Accounting Stop:          ").append(args.get("totalAccountingRequestStopEvents")).append(lineSeperator)
                .append("Dropped:                  ").append(args.get("totalDroppedPackets")).append('\n')
                .append("Total Successful logins:  ").append(args.get("totalSuccessfulLogins")).append(lineSeperator)
                .append("Total Failed logins:      ").append(args.get("totalFailedLogins")).append(lineSeperator)
                .append("Total Successful logouts: ").append(args.get("totalSuccessfulLogouts")).append(lineSeperator)
                .append("Total Failed logouts:     ").append(args.get("totalFailedLogouts")).append(lineSeperator)
                .append("Successful IPv4 logins:   ").append(args.get("smmEngineTotalLogin")).append(lineSeperator)
                .append("Successful IPv4 logouts:  ").append(args.get("smmEngineTotalLogout")).append(lineSeperator)
                .append("Successful IPv6 logins:   ").append(args.get("smmEngineTotalIPv6Login")).append(lineSeperator)
                .append("Successful IPv6 logouts:  ").append(args.get("smmEngineTotalIPv6Logout")).append(lineSeperator)
                .append(coaRequests == null ? "":
                "CoA Requests:             " + coaRequests + lineSeperator +
                "CoA ACKs Sent:            " + args.get("totalCoAACKSent") + lineSeperator +
                "CoA NAKs Sent:            " + args.get("totalCoANAKSent") + lineSeperator)
                        .toString()
                );
        setResult(3000);
    }  
	
	
	/**
	 * Like showStatistics, this treats a stopped listener as a success and skips the reset.
	 */
	private void resetStatistics(SessionObject argSession, boolean argVerbose) {
		
		if(argVerbose) {
			printInNewLine("resetting the statistics counters ... ");
		}
			
        RadiusProxyApi api = RadiusProxyApiFactory.createRadiusProxyApi(argSession);
        if(!api.isRunning()) 
        {  
        	println("The RADIUS Listener is not running");
        	setResult(3000);
        	return;
        }
        api.resetStatistics();
        if(argVerbose) 
        {
			println("done");
		}  
        setResult(3000);
	}	 
		
	
	/**
	 * Works only on local data: it reads a configuration file and runs RegExpUtility, without
	 * calling the proxy API.
	 */
	private void performManipulation(SessionObject argSession, FieldValueOption.FieldNameValue fields
                                   , String section, File sourceFile, Boolean _performance, String engine, boolean argVerbose)
	{
           
		if(argVerbose) 
		{
			printInNewLine("start testing ... ");
		}
		((P3RadiusExceptionHandler)getExceptionHandler()).setPrefix("Failed to ...");
         
        //Retrieve Configuration
        SMCompleteConf configurationFile = new SMCompleteConf();
        try
        {
            // With no source file, an empty name is passed to readConfFile. Any failure while
            // loading ends with 3001 and the root cause's message.
            String fileName = sourceFile != null ? sourceFile.getAbsolutePath() : "";                
            configurationFile.readConfFile(fileName);
        }catch(Exception e)
        {
            logcat.error(e,e);
            setResult(3001,msgFormat.get("p3radius.failToLoadCfg"
                                 ,new String[]{Exceptions.getRoot(e).getMessage()} ));
            return;            
        }            
      
		try 
		{ 
            // A missing performance option counts as false.
            boolean performance = _performance != null && _performance.booleanValue();
            double aveTime = 0;
            RegExpUtility.RegExpResult result;
            int count;
            StringBuffer strResult = new StringBuffer();
            
            RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
            regExpUtility.setEngine(engine);
            
            // Names and values are paired by index; fields must be present, or this line throws
            // and the outer catch reports 3001.
            String[] fieldNameArray = (String[])fields.nameList.toArray(new String[0]);
            String[] fieldValueArray = (String[])fields.valueList.toArray(new String[0]);
            
            //if the value is none, its new value is null
            for (int i = 0, strValueLength = fieldValueArray.length; i < strValueLength; i++)
            {
                // A value of exactly "none" is sent to the test as null.
                if (fieldValueArray[i].equals("none"))
                {
                    fieldValueArray[i] = null;
                }
            }
            
            // Only this first call fills strResult and supplies the result; the timing calls below
            // pass a null buffer so their output is not added.
            result= regExpUtility.performManipulationTest(fieldNameArray, fieldValueArray, section, configurationFile, strResult);
            if (performance)
            {
                double time = System.currentTimeMillis();
                
                // (1000 + 1) / 2 in integer division gives 500 iterations.
                int numOfIterForPerformance = (NUMBER_OF_ITERATION_FOR_PERFORMANCE+1)/2;

                for (count = 0; count < numOfIterForPerformance; count++)
                {
                    regExpUtility.performManipulationTest(fieldNameArray, fieldValueArray, section, configurationFile, null);
                }
                // time is a double, so this is floating division. For example, 250 ms over 500
                // iterations gives 0.5 ms.
                aveTime = (System.currentTimeMillis() - time)/numOfIterForPerformance;
            }
            if (strResult == null)
            {
                setResult(3001);
                return;
            }
            strResult.append("Manipulation result='" + (result.result == null?"null":result.result) + '\'' +
                lineSeperator);
            if (performance)
            {
                strResult.append("Manipulation operation average time is " + aveTime + " ms" + lineSeperator);
            }
            try
            {
                // The result is parsed only to decide whether to add the note. A null or
                // non-numeric result, such as "abc", adds the note, but the operation still ends
                // with 3000.
                Integer.parseInt(result.result);                 
            }catch(NumberFormatException numberExeption)
            {
                strResult.append("Note: since '"+ (result.result == null ? "null" : result.result) + 
                                                 "' can not be parsed to integer value, it ") .
                          append("is not valid value for policy.");
            }            
            
            printInNewLine(strResult.toString());   
			setResult(3000);
		}
        catch (Exception e)
        {
            String errorMsg = "message: " + e.getMessage();
            // Prints the cause when there is one, otherwise the exception itself, and reports 3001
            // with the exception's message.
            printInNewLine("Operation Failure " + (e.getCause() != null ? e.getCause() : e).toString());
            setResult(3001,errorMsg+"");
		}
	}
    
    private void testRegExpression(String regExpList, String engine)
    {
        RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
        regExpUtility.setEngine(engine);
        RegExpUtility.RegExpResult result = regExpUtility.checkPatternValidity(regExpList);
        // A return code of 1 means the pattern compiled; otherwise result.result carries the error
        // text. Either way the command reports 3000, because the check itself ran.
        if (result.returnCode == 1)
        {
            printInNewLine('\'' + regExpList + "' is a valid regular expression pattern");
        }
        else
        {
            printInNewLine('\'' + regExpList + "' is an invalid regular expression pattern");
            printInNewLine("Exception: " + (result.result == null ? "null" : result.result));            
        }
        setResult(3000);
    }
    
    /**
     * RegExpUtility runs the test, including any timing over all 1000 iterations, and writes the
     * report into strBuffResult. The report is printed before the boolean outcome is turned into
     * 3000 or 3001.
     */
    private void testReductionRule(String regExpStr, String input, Boolean _performance, String engine)
    {
        RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
        regExpUtility.setEngine(engine);
        StringBuffer strBuffResult = new StringBuffer();
        boolean result = regExpUtility.testReductionRule(regExpStr, input, _performance, NUMBER_OF_ITERATION_FOR_PERFORMANCE, 
                 strBuffResult);
        printInNewLine(strBuffResult.toString());
        if (result)
        {
            setResult(3000);
            return;
        }
        setResult(3001);    
    }
    
    /**
     * Works like testReductionRule, but calls RegExpUtility.testMatchingRule.
     */
    private void testMatchingRule(String regExpStr, String input,  Boolean _performance, String engine)
    {
        RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
        regExpUtility.setEngine(engine);
        StringBuffer strBuffResult = new StringBuffer();
        boolean result = regExpUtility.testMatchingRule(regExpStr, input, _performance, NUMBER_OF_ITERATION_FOR_PERFORMANCE, 
                 strBuffResult);
        printInNewLine(strBuffResult.toString());
        if (result)
        {
            setResult(3000);
            return;
        }
        setResult(3001);    
    }
    
    
}
