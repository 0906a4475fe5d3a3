/*
 * Runs one quota-manager command for the command line tool against the management server. run
 * reads the operation type and the parsed options, then hands off to a private action that talks
 * to the quota-manager and statistics MBeans through the session. Every action first sets an error
 * prefix on the shared exception handler and then calls performValidityCheck. Only when the
 * manager reports that it is started does the action invoke MBean operations, print their output
 * and record a result code. Subscriber listings page through the server 1000 names at a time,
 * passing the last name of each full page as the cursor for the next request.
 */
package com.lorsaza.management.clu.cmdl.p3qm;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lanravo.vlink.VLinkMngrMBean;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * This class performs the operation on the P3 Quota Manager
 */
public class P3QmOperation extends Operation
{	
	/** Logger */
	private static Logger logcat = Logger.getLogger(P3QmOperation.class);
	
	/** Show quota configuration */
	public static final int OPERATION_SHOW_CONFIG = 0;
	
	/** Show quota */
	public static final int OPERATION_SHOW_QUOTA = 1;
	
	/** Show connections */
	public static final int OPERATION_SHOW_CONNECTIONS = 2;
	
    /** Show statistics */
    public static final int OPERATION_SHOW_STAT = 3;

	/** Replenish request */
	public static final int OPERATION_REPLENISH = 4;
	
	/** Get quota */
	public static final int OPERATION_GET_QUOTA = 5;

	/** Enable logging */
	public static final int OPERATION_ENABLE_LOGGING = 6;

	/** Disable logging */
	public static final int OPERATION_DISABLE_LOGGING = 7;
	
	/** Reset statistics */
	public static final int OPERATION_RESET_STAT = 8;
	
	/** Set quota */
	public static final int OPERATION_SET_QUOTA = 9;
	
	/** Add quota */
	public static final int OPERATION_ADD_QUOTA = 10;

    /** Show Breach Subscribers, optionally for a specific Profile */
	public static final int OPERATION_SHOW_BREACH_SUBS = 11;
    /** Show Penalty Subscribers, optionally for a specific Profile */
    public static final int OPERATION_SHOW_PENALTY_SUBS = 12;
    
    /** Used to Paging*/
    private static final int MAX_SEARCH_NUM = 1000;
	
	/** The specific operation type */
	private int myOperationType = -1;
	
	/** The parser holding the operation options */
	private P3QmParser myParser = null;
	
    /** Get a string image that represents the object */
    @Override
    public String toString()
    {
    	return super.toString();
    }
    
	/**
	 * C'tor
	 * 
	 * @param argOperationType The operation type
	 * @param argParser The P3 Quota Manager parser 
	 */
	public P3QmOperation(int	     argOperationType,
								 P3QmParser  argParser)
	{
		// Supplies a new P3QmExceptionHandler, so the casts in run and in each action, which treat
		// getExceptionHandler as that type, hold on this path.
		this(argOperationType, argParser, new P3QmExceptionHandler());
	}
	
	/**
	 * C'tor
	 * 
	 * @param argOperationType The operation type
	 * @param argParser The P3 Quota Manager parser
	 */
	public P3QmOperation(int 		  argOperationType,
								 P3QmParser 	  argParser,
								 P3QmExceptionHandler argExceptionHandler)
	{
		// The handler is handed to the base Operation. The actions reach it again through
		// getExceptionHandler and set a message prefix on it before any MBean call.
		super(argExceptionHandler);
		
		// Stored once and read only by the switch in run; a value that matches no OPERATION_
		// constant makes run do nothing.
		myOperationType = argOperationType;
		myParser		= argParser;
	}
	
	/**
	 * Activate the operation 
	 */
	@Override
	public void run(SessionObject argSession) throws Exception
	{
		((P3QmExceptionHandler)getExceptionHandler()).setOperation(this);
		// Verbose only adds progress lines; it does not change which MBean calls are made.
		boolean verbose = myParser.getVerbose();
        boolean detail = false;
        String sceName = null;
        String subscriber = null;
        // Detail defaults to false when the option is absent. It is only used by the show, get and
        // change quota paths, which pass it on to getFormattedQuotaState.
        if (myParser.getOptionValue(P3QmParser.OPTION_STATUS_DETAIL) != null)
            detail = ((Boolean)myParser.getOptionValue(P3QmParser.OPTION_STATUS_DETAIL)).booleanValue();			
		
		logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
		
		
		// Each case pulls just the options its action needs. A type with no case falls out of the
		// switch with no output and no result set here.
		switch (myOperationType)
		{
		case OPERATION_SHOW_CONFIG:
			Integer pkg = ((Integer)myParser.getOptionValue(P3QmParser.OPTION_PACKAGE));
			showConfig(argSession, pkg, verbose);
			break;
		case OPERATION_SHOW_QUOTA:
			subscriber = ((String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER));
			showQuota(argSession, subscriber, detail, verbose);
			break;
		case OPERATION_SHOW_CONNECTIONS:
            sceName = ((String)myParser.getOptionValue(P3QmParser.OPTION_SCE_NAME));
            showConnections(argSession, sceName, verbose);
			break;
		case OPERATION_SHOW_STAT:
			sceName = ((String)myParser.getOptionValue(P3QmParser.OPTION_SCE_NAME));
			showStatistics(argSession, sceName, verbose);
			break;
		case OPERATION_REPLENISH:
			subscriber = ((String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER));
			// Replenish shares changeQuota with set and add but passes null buckets, since only
			// set and add read bucket values.
			changeQuota(argSession, subscriber, null, detail, verbose, myOperationType);
			break;
		case OPERATION_GET_QUOTA:
			subscriber = ((String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER));
			getQuota(argSession, subscriber, detail, verbose);
			break;
		case OPERATION_ENABLE_LOGGING:
			subscriber = ((String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER));
			enableLogging(argSession, subscriber, verbose);
			break;
		case OPERATION_DISABLE_LOGGING:
			subscriber = ((String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER));
			disableLogging(argSession, subscriber, verbose);
			break;
		case OPERATION_RESET_STAT:
			sceName = ((String)myParser.getOptionValue(P3QmParser.OPTION_SCE_NAME));
			resetStatistics(argSession, sceName, verbose);
			break;
		// Set and add share one path. The bucket option is a Properties of bucket id to value, and
		// changeQuota checks it for emptiness.
		case OPERATION_SET_QUOTA:
		case OPERATION_ADD_QUOTA:
			subscriber = ((String)myParser.getOptionValue(P3QmParser.OPTION_SUBSCRIBER));
			Properties buckets = ((Properties)myParser.getOptionValue(P3QmParser.OPTION_BUCKET_ID));
			changeQuota(argSession, subscriber, buckets, detail, verbose, myOperationType);
			break;
        case OPERATION_SHOW_BREACH_SUBS :
            String quotaProfile = (String)(myParser.getOptionValue(P3QmParser.OPTION_PROFILE_NAME));
            
            // With a profile, the breach lookup goes package by package within that profile;
            // without one, it uses the global breach query with its own paging.
            if(quotaProfile != null)
            {
                showBreachSubscribersPerProfile(argSession, quotaProfile, verbose);
            }
            else
            {
                showBreachSubscribers(argSession, verbose);
            }
            break;
        case OPERATION_SHOW_PENALTY_SUBS :
            // Reuses quotaProfile declared in the breach case; a null profile here makes
            // showPenaltySubscribers walk every profile name.
            quotaProfile = (String)(myParser.getOptionValue(P3QmParser.OPTION_PROFILE_NAME));
            showPenaltySubscribers(argSession, quotaProfile, verbose);
            break;
		}
	}
	
    /**
     * Shows the configuration
     * 
     * @param argSession The session
     * @param pkg        Identification of a specific package
     * @param argVerbose Verbose output
     *
     * @throws Exception
     */
	private void showConfig(SessionObject argSession, Integer pkg, boolean argVerbose) throws Exception
	{
		((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display configuration ...");
		
		// Progress text is printed before the validity check, so it appears even when the manager
		// turns out to be inactive.
		if (argVerbose)
		{
			printInNewLine("Getting Quota Manager info ... ");
		}

		// performValidityCheck has already set the result when it returns false, so the action
		// just stops.
		if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}
	
		String[] quotaProfiles = null;
		
		// The no-argument overload lists all profiles; with a package, the Integer signature
		// selects the per-package overload on the MBean.
		if (pkg == null)
		{
			quotaProfiles = (String[])argSession.invoke(MBeanNames.QUOTA_MANAGER, "getQuotaProfilesAsString", new Object[] {}, new String[] {});
		}
		else
		{
			quotaProfiles = (String[])argSession.invoke(MBeanNames.QUOTA_MANAGER, "getQuotaProfilesAsString", new Object[] { pkg }, new String[] { "java.lang.Integer" });
		}
		
		// A null reply and an empty array are handled alike.
		if (quotaProfiles == null || quotaProfiles.length == 0)
		{
			println("no quota profile");
			setResult(3001);
			return;
		}
		
		for (int i = 0; i < quotaProfiles.length; i++)
		{
			// Each profile text is followed by a blank line that separates the entries.
			println(quotaProfiles[i]);
			println("");
		}
		
		// Reached only after every profile has been printed.
		setResult(3000);
	}

    /**
     * Shows the quota
     * 
     * @param argSession The session
     * @param subscriber The subscriber
     * @param details    Include quota details
     * @param argVerbose Verbose output
     *
     * @throws Exception
     */
	private void showQuota(SessionObject argSession, String subscriber, boolean details, boolean argVerbose) throws Exception
	{
		((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display quota ...");
		
		if (argVerbose)
		{
			printInNewLine("Getting Quota Manager info ... ");
		}

		if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}

		// The detail flag is boxed but described as a primitive boolean in the signature, so JMX
		// matches the MBean method that takes a boolean.
		String formattedString = (String)argSession.invoke(MBeanNames.QUOTA_MANAGER, "getFormattedQuotaState", 
							  					 	  	 new Object[] { subscriber, ((details == true) ? Boolean.TRUE : Boolean.FALSE) },
											 			 new String[] { "java.lang.String", "boolean" });
		
		// A null reply means the server holds no state for this subscriber. This is reported as a
		// message, and the result set afterwards is the same as when state is found.
		if (formattedString == null)
		{
			println("No quota information exist for the subscriber");
		}
		else	
		{
			println(formattedString);
		}
			
		setResult(3000);
	}
	
	/**
	 * Function will show all subscribers when breaching particular profile
	 * @param argSession
	 * @param quotaProfile
	 * @param argVerbose
	 * @throws Exception
	 */
	private void showBreachSubscribersPerProfile(SessionObject argSession, String quotaProfile, boolean argVerbose) throws Exception
	{
		((P3QmExceptionHandler) getExceptionHandler()).setPrefix("Failed to display quota ...");
		
		if (argVerbose)
		{
			printInNewLine("Getting Quota Manager Breach Subscribers ... ");
		}
		
		if(performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}
		// The single given profile is wrapped in an array, so the loop and the counting have the
		// same shape as the multi-profile loop in showPenaltySubscribers.
		String[] quotaProfileList = new String[] { quotaProfile };
		if (argVerbose)
		{
			printInNewLine("For each quota and package, getting the subscriber list ... ");
		}
		// Counts every name printed across all packages of the profile; the summary line below
		// depends on it.
		int numberOfPrintedSubs = 0;
		for (int i = 0; i < quotaProfileList.length; ++i)
		{
			numberOfPrintedSubs += showBreachSubscribersPerQuotaProfile(argSession, quotaProfileList[i], argVerbose);
		}
		// The summary has three forms: 0 gives the none-found line, 1 gives the single line, and
		// any higher count, for example 3, prints System found 3 subscribers.
		if (numberOfPrintedSubs == 0) // No subscribers found.
		{
			println("System did not find any Subscribers in Breach");
		}
		else
		// At least one subscriber found.
		{
			if (numberOfPrintedSubs == 1)
			{
				println("System found single subscriber");
			}
			else
			{
				if (numberOfPrintedSubs > 1)
				{
					println("System found " + numberOfPrintedSubs + " subscribers");
				}
			}
		}
		setResult(3000);
	}
	
	/**
	 * Function will show all subscribers when breaching. Total amount of subscribers till received all subscribers
	 * @param argSession
	 * @param argVerbose
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws ConnectionDownException
	 * @throws AttributeNotFoundException
	 */
	private void showBreachSubscribers(SessionObject argSession, boolean argVerbose) throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectionDownException, AttributeNotFoundException
	{
		((P3QmExceptionHandler) getExceptionHandler()).setPrefix("Failed to display quota ...");
		
		if (argVerbose)
		{
			printInNewLine("Getting Quota Manager Breach Subscribers ... ");
		}
		
		if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}
		// iter is the paging cursor: null asks for the first page, and afterwards it holds the
		// last name of the previous full page.
		String iter = null; //iterator
		boolean stop = false; //indicator for while loop
		String[] subsName = null; //list of subscribers
		int maxAtATime = MAX_SEARCH_NUM; //max number of subs at a time
		Integer maxAtATimeAsInteger = new Integer(MAX_SEARCH_NUM); //maxnumberofsubs at a time object
		String functionName = "getSubscribersInBreach"; //function used to get subscribers in breach
		int numOfSubs = 0;
		while (!stop)
		{
			// invoke function - getSubscribersInBreach
			subsName = (String[]) argSession.invoke(MBeanNames.QUOTA_MANAGER, functionName, new Object[] { maxAtATimeAsInteger, iter }, new String[] { Integer.class.getName(), String.class.getName() });
			// A null or empty page ends the loop. This is how paging stops when the total is an
			// exact multiple of the page size.
			if (subsName != null && subsName.length > 0)
			{
				numOfSubs += subsName.length;
				if (argVerbose)
				{
					printInNewLine("going to print " + subsName.length + " subs");
				}
				printSubscribers(subsName);
				// A page shorter than MAX_SEARCH_NUM is the last one. For 2500 breaching
				// subscribers the calls return 1000, 1000 and 500 names. For exactly 2000, a third
				// call returns nothing and the else branch stops the loop.
				if (subsName.length != MAX_SEARCH_NUM)
				{
					stop = true;
				}
				else
				{
					// The last name of a full page becomes the cursor, so the next call continues
					// after it.
					iter = subsName[MAX_SEARCH_NUM - 1];
				}
			}
			else
			{
				stop = true;
			}
		}
		// Unlike the per-profile path, this summary does not treat a count of one separately.
		if (numOfSubs == 0)
		{
			printInNewLine("System did not find any subscriber");
		}
		else
		{
			printInNewLine("System found "+ numOfSubs + " subscribers");
		}
		setResult(3000);
	}
	
	/**
	 * Function will show all Quota profile names
	 * @param argSession
	 * @param argVerbose
	 * @return 
	 */
	private String[] getQuotaProfileNames(SessionObject argSession, boolean argVerbose)
	{
		// The invoke below passes null params and signature for an MBean operation that takes no
		// arguments.
		String functionName = "getQuotaProfileNames"; //used in invoke
		String[] quotaProfileNames;
		try
		{
			quotaProfileNames = (String[]) argSession.invoke(MBeanNames.QUOTA_MANAGER, functionName, null, null);
			return quotaProfileNames;
		}
		catch (Exception e)
		{
			// Any failure is logged and turned into null, which showPenaltySubscribers reads as
			// failure and answers with result 3001.
			if (argVerbose)
			{
				printInNewLine("Error in getQuotaProfileNames " + e.getMessage());
			}
			// The exception is passed both as the message and as the throwable, so its stack trace
			// reaches the log.
			logcat.error(e,e);
			return null;
		}

	}

	/**
	 * Returns the package ids tied to a quota profile, or null after logging when the MBean call
	 * throws. Both per-profile listing methods treat null as no packages and report zero
	 * subscribers for that profile.
	 */
	private int[] getPackagesRelatedToQuotaProfile(SessionObject argSession, String profileName, boolean argVerbose)
	{
		// get packages related to quota profile.
		try
		{
			if (argVerbose)
			{
				printInNewLine("Get packages related to Quota Profile " + profileName + " ... ");
			}
			// The reply is cast to int[], so the MBean operation must return a primitive int
			// array.
			int[] packageList = (int[]) argSession.invoke(MBeanNames.QUOTA_MANAGER, "getPackagesRelatedToQuotaProfile", new Object[] { profileName }, new String[] { "java.lang.String" });
			return packageList;
		}
		catch (Exception e)
		{
			if (argVerbose)
			{
				printInNewLine("Error in getQuotaProfileNames " + e.getMessage());
			}			
			logcat.error(e, e);
			return null;
		}
	}

	/**
	 * Method will show all subscribers when at penalty
	 * @param argSession
	 * @param quotaProfile
	 * @param argVerbose
	 * @throws Exception
	 */
	private void showPenaltySubscribers(SessionObject argSession, String quotaProfile, boolean argVerbose) throws Exception
	{
		((P3QmExceptionHandler) getExceptionHandler()).setPrefix("Failed to display quota ...");

		if (argVerbose)
		{
			printInNewLine("Getting Quota Manager Breach Subscribers ... ");
		}

		if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}
		String[] quotaProfileList;
		// A given profile is searched alone; otherwise every profile name known to the server is
		// searched.
		if (quotaProfile != null)
		{
			quotaProfileList = new String[] { quotaProfile };
		}
		else
		{
			if (argVerbose)
			{
				printInNewLine("Getting Quota Profile Names ... ");	
			}
			quotaProfileList = getQuotaProfileNames(argSession, argVerbose);
			if (quotaProfileList == null)
			{
				// Unlike the breach paths, a failure to list the profiles sets an explicit failure
				// result instead of reporting zero subscribers.
				setResult(3001, "Failed to get quota profile names");
				return;
			}
		}

		if (argVerbose)
		{
			printInNewLine("For each quota and package, getting the subscriber list ... ");
		}
		int numOfPrintedSubs = 0;
		// Per-profile counts are summed, so the summary below covers all profiles together.
		for (int i = 0; i < quotaProfileList.length; ++i)
		{
			numOfPrintedSubs += showPenaltySubscribersPerQuotaProfile(argSession, quotaProfileList[i], argVerbose);
		}
		if (numOfPrintedSubs == 0) // No subscribers found.
		{
			println("System did not find any Subscribers in Penalty");
		}
		else
		// At least one subscriber found.
		{
			if (numOfPrintedSubs == 1)
			{
				println("System found single subscriber");
			}
			else
			{
				if (numOfPrintedSubs > 1)
				{
					println("System found " + numOfPrintedSubs + " subscribers");
				}
			}
		}
		setResult(3000);
	}

	/**
	 * Function checks that the Quota Manager is started
	 * @param argSession
	 * @param argVerbose
	 * @return true if started, false if not
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws ConnectionDownException
	 */
	private boolean performValidityCheck(SessionObject argSession, boolean argVerbose)
					throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, ConnectionDownException
	{
		// The isStarted attribute gives three outcomes. Null sets 3001 with an error text, false
		// prints that the manager is inactive and sets 3000, and true lets the caller proceed. In
		// both false cases the result is already set when the caller returns.
		Boolean isStarted = (Boolean)argSession.getAttribute(MBeanNames.QUOTA_MANAGER, "isStarted");
		
		if (isStarted == null)
		{
			setResult(3001, "Cannot get quota status");
			return false;
		}
	
		if (isStarted.booleanValue() == false)
		{
			println("Quota Manager is not active");
			setResult(3000);
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * method will show all subscribers received per profile but at penalty
	 * @param argSession
	 * @param profileName
	 * @param argVerbose
	 * @return
	 * @throws Exception
	 */
	private int showPenaltySubscribersPerQuotaProfile(SessionObject argSession, String profileName, boolean argVerbose) throws Exception
	{
		// start by getting packages related to quota profile.
		int[] packageList = getPackagesRelatedToQuotaProfile(argSession, profileName, argVerbose);
		// Having no packages is not an error here: a message is printed and 0 is added to the
		// caller's count.
		if (packageList == null)
		{
			printInNewLine("System did not find any packages related to quota profile "+ profileName);
			return 0;
		}
		// process each package by its own
		String[] subsName = null;
		boolean stop = false;
		int maxAtATime = MAX_SEARCH_NUM;
		Integer maxAtATimeAsInteger = new Integer(MAX_SEARCH_NUM);
		// Taken once before the loops, so every page for every package of this profile is
		// requested with the same time value.
		Long currentTime = new Long(System.currentTimeMillis()); //used in method to receive subscribers at penalty
		String operationName = "getSubscribersInPenalty"; //used to get subscribers in penalty
		int numberOfPrintedSubs = 0;
		for (int i = 0; i < packageList.length; ++i)
		{
			if (argVerbose)
			{
				printInNewLine("Get subs related to package  " + packageList[i] + " ... ");
			}
			// The cursor and the stop flag are reset for each package, so paging starts afresh at
			// the first page of every package.
			String iter = null;
			stop = false;

			while (!stop)
			{
				// The arguments are the package id, the fixed time, the page size and the cursor,
				// in the order given by the signature array.
				subsName = (String[]) argSession.invoke(MBeanNames.QUOTA_MANAGER, operationName, new Object[] { new Integer(packageList[i]), currentTime, maxAtATimeAsInteger, iter }, new String[] { Integer.class.getName(), Long.class.getName(), Integer.class.getName(), String.class.getName() });
				if (subsName != null && subsName.length > 0)
				{
					numberOfPrintedSubs += subsName.length;
					if (argVerbose)
					{
						printInNewLine("going to print " + subsName.length + " subs");	
					}
					printSubscribers(subsName);
					
					// Same paging rule as the global breach listing: a short page ends this
					// package, and a full page hands its last name on as the cursor.
					if (subsName.length != MAX_SEARCH_NUM)
					{
						stop = true;
					}
					else
					{
						iter = subsName[MAX_SEARCH_NUM - 1];
					}
				}
				else
				{
					stop = true;
				}
			}
		}
		// Returns the number of names printed, which showPenaltySubscribers adds up across
		// profiles.
		return numberOfPrintedSubs;	
	}
	
	/**
	 * Method will show all subscribers in breach per profile
	 * @param argSession
	 * @param profileName
	 * @param argVerbose
	 * @return
	 * @throws Exception
	 */
	private int showBreachSubscribersPerQuotaProfile(SessionObject argSession, String profileName, boolean argVerbose) throws Exception
	{
		// start by getting packages related to quota profile.
		int[] packageList = getPackagesRelatedToQuotaProfile(argSession, profileName, argVerbose);
		if (packageList == null)
		{
			printInNewLine("System did not find any packages related to quota profile "+ profileName);
			return 0;
		}
		// process each package by its own
		String[] subsName = null;
		boolean stop = false;
		int maxAtATime = MAX_SEARCH_NUM;
		Integer maxAtATimeAsInteger = new Integer(MAX_SEARCH_NUM);
		String methodName = "getSubscribersInBreachPerProfile"; //used for getting subscribers per profile in breach
		int numOfSubs = 0;
		for (int i = 0; i < packageList.length; ++i)
		{
			if (argVerbose)
			{
				printInNewLine("Get subs related to package  " + packageList[i] + " ... ");
			}
			// Per-package reset of the cursor and the stop flag. Without it, the second package
			// would start from the first package's last name, or would not run at all.
			String iter = null;
			stop = false;

			while (!stop)
			{
				// Like the penalty query but with no time argument: package id, page size, then
				// cursor.
				subsName = (String[]) argSession.invoke(MBeanNames.QUOTA_MANAGER, methodName, new Object[] { new Integer(packageList[i]), maxAtATimeAsInteger, iter }, new String[] { Integer.class.getName(), Integer.class.getName(), String.class.getName() });
				if (subsName != null && subsName.length > 0)
				{
					numOfSubs += subsName.length;
					if (argVerbose)
					{
						printInNewLine("going to print " + subsName.length + " subs");
					}
					printSubscribers(subsName);
					if (subsName.length != MAX_SEARCH_NUM)
					{
						stop = true;
					}
					else
					{
						iter = subsName[MAX_SEARCH_NUM - 1];
					}
				}
				else
				{
					stop = true;
				}
			}
		}
		// The total printed for this profile, which showBreachSubscribersPerProfile adds to its
		// count.
		return numOfSubs;
	}

	/**
	 * Function will print subscribers
	 */
	private final void printSubscribers(String[] subsName)
	{
		// show each subscriber on separate line
		String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
		// Names are joined with the manager's line separator and printed as one block. The
		// separator goes only between names, so three names give two separators and no trailing
		// one.
		StringBuffer strBuff = new StringBuffer();
		for (int i = 0; i < subsName.length; ++i)
		{
			strBuff.append(subsName[i]);
			if ((i + 1) < subsName.length)
			{
				strBuff.append(lineSeparator);
			}
		}
		// An empty array prints nothing, not even a blank line.
		if (subsName.length > 0)
		{
			println(strBuff.toString());
		}
	}
	
    /**
     * Shows the connections
     *
     * @param argSession The session
     * @param sceName    The SCE name, or null for all connections
     * @param argVerbose Verbose output
     *
     * @throws Exception
     */
	private void showConnections(SessionObject argSession, String sceName, boolean argVerbose) throws Exception
	{
		((P3QmExceptionHandler) getExceptionHandler()).setPrefix("Failed to display connections...");

		if (argVerbose)
		{
			printInNewLine("Getting connection info ... ");
		}

		if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}

		ArrayList connections = null;
		
		// A null SCE name lists all connections; a name selects the String overload of
		// getApisDescription.
		if (sceName == null)
		{
			connections = (ArrayList) argSession.invoke(MBeanNames.QUOTA_MANAGER, "getApisDescription", new Object[] {}, new String[] {});
		}
		else
		{
			connections = (ArrayList) argSession.invoke(MBeanNames.QUOTA_MANAGER, "getApisDescription", new Object[] { sceName }, new String[] { "java.lang.String" });
		}
		
		if (connections == null || connections.size() == 0)
		{
			println("No connections");
		}
		else
		{
			int connectionSize = connections.size(); 
			// Each element is cast to String, so the returned list must hold only strings.
			for (int i=0 ; i<connectionSize ; i++)
			{
				println((String)connections.get(i));
			}
		}

		setResult(3000);
	}
	
	/**
	 * Display statistics
	 * 
	 * @param argSession Current session 
	 * @param argVerbose Verbose flag 
	 * 
	 * @throws Exception
	 */
	private void showStatistics(SessionObject argSession, String sceName, boolean argVerbose) throws Exception
	{
		((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to display statistics ...");

		if (argVerbose)
		{
			printInNewLine("Getting Quota Manager statistics ... ");
		}

		if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}

		// Counters for the whole QuotaManager group are fetched once, before the connection list,
		// and reused for every connection below.
		Arguments[] counters = (Arguments[])argSession.invoke(MBeanNames.STATISTICS, "getCounters", 
														     new Object[] { ("QuotaManager") },
														     new String[] { "java.lang.String" });

		ArrayList connections = null;
		
		if (sceName == null)
		{
			connections = (ArrayList) argSession.invoke(MBeanNames.QUOTA_MANAGER, "getApisDescription", new Object[] {}, new String[] {});
		}
		else
		{
			connections = (ArrayList) argSession.invoke(MBeanNames.QUOTA_MANAGER, "getApisDescription", new Object[] { sceName }, new String[] { "java.lang.String" });
		}

		if (argVerbose)
		{
			println("done");
		}
		
		// Having no connections ends the action before the counters are examined, so a null
		// counter array only fails the command when there is something to show.
		if (connections == null || connections.size() == 0)
		{
			println("No statistics available (no connections)");
			setResult(3000);
			return;
		}

		if (counters == null)
		{
			setResult(3001, "Failed to get statistics counters");
			return;
		}
		
		println("Quota Manager Statistics:");
		println("=========================");

		int connectionSize = connections.size(); 
		StringTokenizer tokenizer = null;
		
		for (int i=0 ; i<connectionSize ; i++)
		{
			println((String)connections.get(i));
			
			// Each connection line must contain exactly one opening parenthesis. The text inside,
			// for example B from a line A (B), is the key used to find that connection's counters.
			tokenizer = new StringTokenizer((String)connections.get(i), "(");

			// Zero or several parentheses, or nothing after the parenthesis, fail the whole
			// command rather than skipping this connection.
			if (tokenizer.countTokens() != 2)
			{
				setResult(3001, "Failed to get statistics");
				return;
			}
			
			tokenizer.nextToken();

			String ip = tokenizer.nextToken();
			
			// The second token is cut at the first closing parenthesis and trimmed, so B) becomes
			// B.
			tokenizer = new StringTokenizer(ip, ")");

			if (tokenizer.hasMoreTokens() == false)
			{
				setResult(3001, "Failed to get statistics");
				return;
			}
			
			ip = tokenizer.nextToken().trim();
			
			// Counter keys read QuotaManager.[B]. followed by the counter name. This is the same
			// subgroup that resetStatistics clears for each address.
			String prefix = "QuotaManager." + '[' + ip + "].";
			
			// counters[0] is read as Long counts and counters[1] as Double rates, both looked up
			// under the same key.
			Long   quotaStateRestore         = (Long)counters[0].get(prefix + "QuotaStateRestore");
			Double quotaStateRestoreRate     = (Double)counters[1].get(prefix + "QuotaStateRestore");
			
			Long   quotaStatus				 = (Long)counters[0].get(prefix + "QuotaStatus");
			Double quotaStatusRate 			 = (Double)counters[1].get(prefix + "QuotaStatus");
			
			Long   quotaBelowThreshold       = (Long)counters[0].get(prefix + "QuotaBelowThreshold");
			Double quotaBelowThresholdRate   = (Double)counters[1].get(prefix + "QuotaBelowThreshold");
			
			Long   quotaDepleted 			 = (Long)counters[0].get(prefix + "QuotaDepleted");
			Double quotaDepletedRate 		 = (Double)counters[1].get(prefix + "QuotaDepleted"); 
			
			Long   quotaUpdate 				 = (Long)counters[0].get(prefix + "QuotaUpdate");
			Double quotaUpdateRate 			 = (Double)counters[1].get(prefix + "QuotaUpdate"); 
			
			Long   quotaUpdateResultSuccess      = (Long)counters[0].get(prefix+ "QuotaUpdateResultSuccess");
		        Double quotaUpdateResultSuccessRate = (Double)counters[1].get(prefix+ "QuotaUpdateResultSuccess");
			 
			Long   quotaUpdateResultFailure 	 = (Long)counters[0].get(prefix + "QuotaUpdateResultFailure");
			Double quotaUpdateResultFailureRate  = (Double)counters[1].get(prefix + "QuotaUpdateResultFailure");

			Long   quotaReUpdateResultSuccess   = (Long)counters[0].get(prefix + "QuotaReUpdateResultSuccess"); 
		    Double quotaReUpdateResultSuccessRate	= (Double)counters[1].get(prefix + "QuotaReUpdateResultSuccess"); 

			Long   quotaReUpdate  			 = (Long)counters[0].get(prefix + "QuotaReUpdate");
			Double quotaReUpdateRate 		 = (Double)counters[1].get(prefix + "QuotaReUpdate"); 
			
			// One missing count or rate aborts the output for this connection and all later ones;
			// connections printed earlier stay on screen.
			if ((quotaStateRestore == null)      ||
				(quotaStatus == null)		     ||
				(quotaBelowThreshold == null)    ||
				(quotaDepleted == null)          ||
				(quotaStateRestoreRate == null)  ||
				(quotaStatusRate == null)		 ||
				(quotaBelowThresholdRate == null)||
				(quotaDepletedRate == null)      ||
				(quotaUpdate == null)			 ||
				(quotaUpdateRate == null)        ||
				(quotaUpdateResultSuccess == null)||
				(quotaUpdateResultSuccessRate == null)||
				(quotaUpdateResultFailure == null)||
				(quotaUpdateResultFailureRate == null)||
				(quotaReUpdate == null)          ||
				(quotaReUpdateRate == null)      ||
				(quotaReUpdateResultSuccess == null) ||
				(quotaReUpdateResultSuccessRate == null))
			{
				setResult(3001, "Failed to get statistics counters");
				return;
			}
			
			// The format follows the default locale and shows at most two fraction digits, so a
			// rate of 1.2345 prints as 1.23.
			NumberFormat numberFormat = NumberFormat.getInstance();
			  
			numberFormat.setMaximumFractionDigits(2);
		  
			// Rates are floored at zero with Math.max, so a rate of -0.4 is shown as 0; counts are
			// printed as they are.
			println("Quota State Restore Notifications:\t" + quotaStateRestore + " (" + numberFormat.format(Math.max(0.0, quotaStateRestoreRate.doubleValue())) + ')');
			println("Quota Status Notifications:\t\t" + quotaStatus + " (" + numberFormat.format(Math.max(0.0, quotaStatusRate.doubleValue())) + ')');
			println("Quota Below Threshold Notifications:\t" + quotaBelowThreshold + " (" + numberFormat.format(Math.max(0.0, quotaBelowThresholdRate.doubleValue())) + ')');
			println("Quota Depleted Notifications:\t\t" + quotaDepleted + " (" + numberFormat.format(Math.max(0.0, quotaDepletedRate.doubleValue())) + ')');
			println("Quota Update Sent:\t\t\t" + quotaUpdate + " (" + numberFormat.format(Math.max(0.0, quotaUpdateRate.doubleValue())) + ')');
			println("Quota Update Success Acknowledge:\t" + quotaUpdateResultSuccess + " (" + numberFormat.format(Math.max(0.0, quotaUpdateResultSuccessRate.doubleValue())) + ')');
			println("Quota Update Failure Acknowledge:\t" + quotaUpdateResultFailure + " (" + numberFormat.format(Math.max(0.0, quotaUpdateResultFailureRate.doubleValue())) + ')');
			println("Quota Re-Update Sent:\t\t\t" + quotaReUpdate + " (" + numberFormat.format(Math.max(0.0, quotaReUpdateRate.doubleValue())) + ')');
			println("Quota Re-Update Success Acknowledge:\t" + quotaReUpdateResultSuccess + " (" + numberFormat.format(Math.max(0.0, quotaReUpdateResultSuccessRate.doubleValue())) + ')');
			println("");
		}
			
		// Reached only when the counters of every connection were found and printed.
		setResult(3000);
	}
	
    /** reset statistics per sce */
    private void resetStatistics(SessionObject argSession, String sceName, boolean argVerbose) throws Exception
    {
		((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to reset statistics ...");

		if (argVerbose)
		{
			printInNewLine("Resetting Quota Manager statistics ... ");
		}

		if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}
		
		// Without an SCE name, the whole QuotaManager counter group is reset in one call.
		if (sceName == null)
		{
	    	argSession.invoke(MBeanNames.STATISTICS, "resetCounters", 
				   		    new Object[] { ("QuotaManager") },
				   		    new String[] { "java.lang.String" });
		}
		else
		{
			// With a name, the SCE is resolved to its addresses and the QuotaManager.[address]
			// subgroup of each one is reset, matching the keys showStatistics reads.
			String[] sceIps = (String[])argSession.invoke(MBeanNames.QUOTA_MANAGER, "getSceIps", new Object[] { sceName }, new String[] { "java.lang.String" });
		
			// A null address array resets nothing and still reaches the final result.
			if (sceIps != null)
			{
				for (int i=0 ; i<sceIps.length ; i++)
				{
			    	argSession.invoke(MBeanNames.STATISTICS, "resetCounters", 
				   				    new Object[] { ("QuotaManager." + '[' + sceIps[i] + ']') },
				   				    new String[] { "java.lang.String" });	
				}
			}
		}
		
		setResult(3000);
	}

	/**
	 * Replenish, set or add quota for specific subscriber
	 * 
	 * @param argSession         Current session
	 * @param subscriber         Subscriber name
	 * @param argVerbose         Verbose flag
	 * @param operationType      The operation type should be REPLENISH/SET/ADD quota
	 * @param bucketIdToValueMap Bucket id to value map buckets (id = value) 
	 * 
	 * @throws Exception
	 */
	private void changeQuota(SessionObject argSession, String subscriber, 
			  Properties  bucketIdToValueMap, boolean details, 
			  boolean argVerbose, int operationType) throws Exception
	{
		((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to set quota ...");
		
		if (argVerbose)
		{
			printInNewLine("Getting Quota Manager info ... ");
		}

		if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}
		
		// The formatted state is fetched only to confirm that the subscriber has quota state. Its
		// text is not printed, and a null reply stops the action before any change is sent.
		String formattedString = (String)argSession.invoke(MBeanNames.QUOTA_MANAGER, "getFormattedQuotaState", 
												     	  new Object[] { subscriber, ((details == true) ? Boolean.TRUE : Boolean.FALSE) },
												     	  new String[] { "java.lang.String", "boolean" });
		if (formattedString == null)
		{
			println("No quota information exist for the subscriber");
			setResult(3000);
			return;
		}
		
		
		int[] bucketIds = null;
		long[] bucketValues = null;
		
		// buckets are required only for set/add quota
		if (operationType == OPERATION_ADD_QUOTA || operationType == OPERATION_SET_QUOTA)
		{		
			// Set and add need at least one bucket; a missing or empty map fails with a usage
			// message before any change call.
			if ((bucketIdToValueMap == null) || (bucketIdToValueMap.size() == 0))
			{
				setResult(3001, "-b/--bucket option must be specified");
				return;
			}
		
			// Both arrays are sized to the number of map entries before they are filled, then
			// converted to int ids and long values to fit the MBean signature.
			String[] bucketIdsStr = new String[bucketIdToValueMap.size()];
			String[] bucketValuesStr = new String[bucketIdToValueMap.size()];
			splitPropertiesToKeysAndValues(bucketIdToValueMap, bucketIdsStr, bucketValuesStr);
			bucketIds = ArrayUtilities.stringArrayToIntArray(bucketIdsStr);
			bucketValues = ArrayUtilities.stringArrayToLongArray(bucketValuesStr);
		}
		// Maps the command constant to the numeric code the changeQuota operation expects; any
		// other type is refused before the server is called.
		int inerOperationType = 0;
		if (operationType == OPERATION_REPLENISH)
		{
			inerOperationType = 2; // Replenish quota
		}
		else if (operationType == OPERATION_SET_QUOTA)
		{
			inerOperationType = 1; // Reset quota to the specific subscriber
		}
		else if (operationType == OPERATION_ADD_QUOTA)
		{
			inerOperationType = 0; // Add quota to the specific subscriber
		}
		else
		{
			setResult(3001, "unsupported operation");
			return;
		}
		

		// For replenish, bucketIds and bucketValues stay null. The operation code is boxed and
		// declared as java.lang.Integer in the signature.
		String quota = (String)argSession.invoke(MBeanNames.QUOTA_MANAGER, "changeQuota", 
												   new Object[] { subscriber, 
																  bucketIds,
																  bucketValues,
																  new Integer(inerOperationType) },
												   new String[] { "java.lang.String",
																  "int[]",
																  "long[]",
																  "java.lang.Integer" });
		// An empty reply string prints nothing.
		if (quota.length() > 0)
		{
			println(quota);
		}
		
		setResult(3000);
	}	

	/**
	 * Get quota status for specific subscriber
	 * 
	 * @param argSession Current session
	 * @param subscriber Subscriber name
	 * @param argVerbose Verbose flag
	 * 
	 * @throws Exception
	 */
	private void getQuota(SessionObject argSession, String subscriber, boolean details, boolean argVerbose) throws Exception
	{
		((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to get quota ...");
		
		if (argVerbose)
		{
			printInNewLine("Getting Quota Manager info ... ");
		}

		if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}

		String formattedString = (String)argSession.invoke(MBeanNames.QUOTA_MANAGER, "getFormattedQuotaState", 
									 					  new Object[] { subscriber, ((details == true) ? Boolean.TRUE : Boolean.FALSE) },
										 				  new String[] { "java.lang.String", "boolean" });
		
		// As in changeQuota, the formatted state serves as an existence check before a fresh
		// status is requested.
		if (formattedString == null)
		{
			println("No quota information exist for the subscriber");
			setResult(3000);
			return;
		}
		
		// The text returned by getQuotaStatus is printed as it is.
		String retString = (String)argSession.invoke(MBeanNames.QUOTA_MANAGER, "getQuotaStatus", 
												   new Object[] { subscriber },
												   new String[] { "java.lang.String" });
		println(retString);
		// Only this exact reply triggers a second display through showQuota. That call repeats the
		// validity check and leaves its own error prefix on the handler for the rest of this call.
		if (retString.equals("Quota status was sent from SCE"))
		{
			// If the retrieve worked get and print the Quota who display again ... 
			showQuota(argSession, subscriber, details, argVerbose);
		}
		
		setResult(3000);
	}	
	
	/**
	 * Enable subscriber logging
	 * 
	 * @param argSession Current session
	 * @param subscriber Subscriber name
	 * @param argVerbose Verbose flag
	 * 
	 * @throws Exception
	 */
	private void enableLogging(SessionObject argSession, String subscriber, boolean argVerbose) throws Exception
	{
		((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to enable logging ...");

		if (argVerbose)
		{
			printInNewLine("Getting Quota Manager info ... ");
		}

    	if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}

    	// The subscriber name is passed on unchanged, and the MBean's reply is not read.
    	argSession.invoke(MBeanNames.QUOTA_MANAGER, "enableSubscriberLogging",
			   			    new Object[] { subscriber },
			   			    new String[] { "java.lang.String" });
		setResult(3000);
	}	

	/**
	 * Disable subscriber logging
	 * 
	 * @param argSession Current session
	 * @param subscriber Subscriber name
	 * @param argVerbose Verbose flag
	 * 
	 * @throws Exception
	 */
	private void disableLogging(SessionObject argSession, String subscriber, boolean argVerbose) throws Exception
	{
		((P3QmExceptionHandler)getExceptionHandler()).setPrefix("Failed to disable logging ...");
		
		if (argVerbose)
		{
			printInNewLine("Getting Quota Manager info ... ");
		}
    	
    	if (performValidityCheck(argSession, argVerbose) == false)
		{
			return;
		}
    	
    	// Mirrors enableLogging, using the disable operation instead.
    	argSession.invoke(MBeanNames.QUOTA_MANAGER, "disableSubscriberLogging",
				   		new Object[] { subscriber },
				   		new String[] { "java.lang.String" });
		setResult(3000);
	}	

}
