/*
 * Runs one subscriber-database command chosen by an integer operation code. The commands clear all
 * subscribers, one domain, subscriber states, a tunable or IP mappings; print counts or name
 * lists; or import, remove or export subscribers through files. The run method checks topology
 * restrictions, reads the options from the parser, validates the mapping type and then dispatches
 * to one worker method, restoring the session's original RPC operation timeout in a finally block.
 * The clear, remove, import and export workers first size a timeout from a subscriber count and
 * set it on the session, then record 3000 when their remote calls complete and 3001 with a
 * formatted message when they catch a failure. The file workers write a results file beside the
 * file the user names.
 */
package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.clu.cmdl.p3vpn.VpnsParser;
import com.lorsaza.management.clu.cmdl.subs.SubsOperation;
import com.lorsaza.management.clu.cmdlineutils.ProgressLine;
import com.lorsaza.management.clu.cmdlineutils.ProgressSpinner;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SmmTechnicianApi;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberManagerApiFactory;
import com.lorsaza.management.smm.ssu.SSUApi;
import com.lorsaza.management.smm.ssu.SSUApiFactory;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Holds one operation code and the parser it reads options from; run executes that code once
 * against a session. Result codes and messages go through the inherited setResult, and output goes
 * through the inherited print helpers.
 */
public class SubsDbMngOperation extends Operation
{
   private static Logger logcat
            = Logger.getLogger(SubsDbMngOperation.class);
   /**
    * Results files are created in the parent directory of the source or destination file, and any
    * existing one is deleted first so it reflects only the current run.
    */
   public static final String IMPORT_FILE_NAME = "import-results.txt";
   public static final String EXPORT_FILE_NAME = "export-results.txt";
   public static final String REMOVE_FILE_NAME = "remove-results.txt";
   /**
    * Numeric arguments given to every ProgressSpinner and ProgressLine this class creates.
    */
   private static final int SPINNER_TIMEOUT = 100;
   private static final int PROGRESS_LINE_TIMEOUT = 2000;
   /**
    * Separator between key and value when a showAll filter is a property, as in level=5.
    */
   public static final String EQUAL_SIGN = "=";
   /**
    * Codes matched by run's switch. Any other value still passes through the topology check and
    * mapping-type validation, then matches no case, so this class sets no result.
    */
   public static final int OPERATION_CLEAR_ALL = 0;
   public static final int OPERATION_CLEAR_DOMAIN = 1;
   public static final int OPERATION_SHOW_SIZE = 2;
   public static final int OPERATION_SHOW_ALL = 3;
   public static final int OPERATION_SHOW_DOMAIN = 4;
   public static final int OPERATION_IMPORT = 5;
   public static final int OPERATION_EXPORT = 6;
   public static final int OPERATION_CLEAR_ALL_STATES = 7;
   public static final int OPERATION_REMOVE = 8;
   public static final int OPERATION_REMOVE_TUNABLE = 9;
   public static final int OPERATION_REMOVE_ALL_IP = 10;

   /**
    * Page size for showDomain: each paged call asks for this many names, and a shorter page ends
    * the loop.
    */
   private static final int MAX_SEARCH_NUM = 100;
   /**
    * Timeouts are base + count * 1000 / rate milliseconds. With 200000 subscribers the
    * import/export pair gives 600000 + 500000 = 1100000 ms, and the clear pair gives 450000 +
    * 200000 = 650000 ms. The product is long arithmetic because MILLI_TO_SEC is a long.
    */
   private static final long IMPORT_EXPORT_BASIC_TIMEOUT = 10 * 60 * 1000; // 10 mins
   private static final long IMPORT_EXPORT_REF_RATE = 400; // 400 Subs/sec
   private static final long CLEAR_BASIC_TIMEOUT = (long)(7.5 * 60 * 1000); // 7.5 mins
   private static final long CLEAR_REF_RATE = 1000;
   private static final long MILLI_TO_SEC = 1000;
   /**
    * Initial subscriber count in operationFromFile; the validation pass overwrites it before the
    * timeout uses it.
    */
   private static final int MAX_NUM_OF_SUBS = 200000;

   /**
    * -1 is only the field default; both constructors overwrite it.
    */
   private int myOperationType = -1;
   private SubsDbMngParser myParser = null;

   /**
    * Supplies a fresh default exception handler.
    */
   public SubsDbMngOperation(int argOperationType,
                             SubsDbMngParser argParser)
   {
      this(argOperationType, argParser, new OperationExceptionHandler());
   }

   public SubsDbMngOperation(int argOperationType,
                             SubsDbMngParser argParser,
                             OperationExceptionHandler
                             argExceptionHandler)
   {
      super(argExceptionHandler);
      myOperationType = argOperationType;
      myParser = argParser;
   }

   public String toString()
   {
      return super.toString() ;
   }

   /**
    * Runs the configured operation once and reports the outcome through setResult and printed
    * output rather than a return value.
    */
   public void run(SessionObject argSession)
   {
      boolean verbose = myParser.getVerbose();
      // The display operations pass false to the topology check and every other code passes true.
      // A false return ends run before any option is read or the timeout is touched.
      switch(myOperationType)
      {
      case OPERATION_SHOW_SIZE:
      case OPERATION_SHOW_ALL:
      case OPERATION_SHOW_DOMAIN:
         if (!SubsOperation.checkTopologyRestrictions(this, argSession, false, verbose))
         {
            return;
         }
         break;
      default:
         if (!SubsOperation.checkTopologyRestrictions(this, argSession, true, verbose))
         {
            return;
         }
         break;
      }

      // Saved before any worker changes the timeout, so the finally block can restore it whichever
      // branch runs or throws. The cast requires argSession to be an RpcSessionObjectImpl; any
      // other session type throws ClassCastException here.
      long origTimeout = ((RpcSessionObjectImpl) argSession).getOperationTimeout();

      try
      {
         // Every option is read for every operation, though each worker uses only some of them.
         // The casts assume the parser stores exactly these types.
         File destFile = (File) myParser.getOptionValue(SubsDbMngParser.OPTION_DEST_FILE);
         String domain = (String) myParser.getOptionValue(SubsDbMngParser.OPTION_DOMAIN);
         String prefix = (String) myParser.getOptionValue(SubsDbMngParser.OPTION_PREFIX);
         String property = (String) myParser.getOptionValue(SubsDbMngParser.OPTION_PROPERTY);
         File srcFile = (File) myParser.getOptionValue(SubsDbMngParser.OPTION_SOURCE_FILE);
         // The dynamic option is looked up with VpnsParser's key, not a SubsDbMngParser key.
         Boolean dynamic = (Boolean) myParser.getOptionValue(VpnsParser.OPTION_DYNAMIC);
         Boolean additiveMapping = (Boolean)myParser.getOptionValue(SubsDbMngParser.OPTION_ADDITIVE_MAPPING);

         String mappingType = (String) myParser.getOptionValue(SubsDbMngParser.OPTION_MAPPING_TYPE);
         // The mapping type is checked for every operation, even ones that ignore it, and the
         // comparison ignores case. For example 'IPv4-Only' passes, while 'ipv4' is rejected
         // before any worker runs.
         if((mappingType != null) && 
            !mappingType.equalsIgnoreCase("dual") &&
            !mappingType.equalsIgnoreCase("ipv4-only") &&
            !mappingType.equalsIgnoreCase("ipv6-only"))
         { 
            // Returning here still runs the finally block, which restores the unchanged timeout.
            setResult(3001,
                      "Invalid option value '" + mappingType + "' for mapping type. Use --help for more information");
            return;
         }

         logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
         switch(myOperationType)
         {
         case OPERATION_CLEAR_ALL:
            clearAll(argSession, verbose);
            break;
         case OPERATION_CLEAR_DOMAIN:
            clearDomain(argSession, domain, verbose);
            break;
         case OPERATION_SHOW_SIZE:
            showSize(argSession, domain, 
                     mappingType, 
                     verbose);
            break;
         case OPERATION_SHOW_ALL:
            // Property takes precedence over mapping type, which takes precedence over prefix. All
            // three reach showAll through the same string parameter, and showAll tells them apart
            // by content: an equal sign, a mapping-type word, or anything else.
            if(property != null)
            {
               showAll(argSession, verbose, property);
            }
            else if(mappingType != null)
            {
               showAll(argSession, verbose, mappingType);
            }
            else
            {
               showAll(argSession, verbose, prefix);
            }
            break;
         case OPERATION_SHOW_DOMAIN:
            showDomain(argSession, domain, mappingType, verbose);
            break;
         case OPERATION_IMPORT:
            // An unset additive-mapping option becomes false before it is unboxed into the boolean
            // parameter, which would otherwise throw NullPointerException.
            if(additiveMapping == null)
            {
               additiveMapping = false;
            }
            importFromFile(argSession, srcFile, verbose,
                           additiveMapping);
            break;
         case OPERATION_EXPORT:
            exportToFile(argSession, destFile, domain, prefix, dynamic, verbose, mappingType);
            break;
         case OPERATION_CLEAR_ALL_STATES:
            clearAllSubscriberStates(argSession, verbose);
            break;
         case OPERATION_REMOVE:
            removeFromFile(argSession, srcFile, verbose);
            break;
         case OPERATION_REMOVE_TUNABLE:
            removeTunableFromAllSubscribers(argSession, property, verbose);
            break;
         case OPERATION_REMOVE_ALL_IP:
            // ipv4-only passes 0 and ipv6-only passes 3. Null or "dual" runs both. If the call with
            // 0 fails, the call with 3 is skipped and the failure of the first is reported.
            if ( mappingType != null && mappingType.equalsIgnoreCase("ipv4-only"))
            {
               removeMappings(argSession, (short) 0, verbose);
            }
            else if ( mappingType != null && mappingType.equalsIgnoreCase("ipv6-only"))
            {
               removeMappings(argSession, (short) 3, verbose);
            }
            else
            {
               removeMappings(argSession, (short) 0, verbose);
               if (getResult() == 3000)
               {
                  removeMappings(argSession, (short) 3, verbose);
               }
            }
            break;
         }
      }
      finally
      {
         // set original timeout
         ((RpcSessionObjectImpl) argSession).setOperationTimeout(origTimeout);
      }

   }

   /**
    * Removes every subscriber through SubscriberManagerApi. The count is read first only to size
    * the timeout: 450000 ms plus one millisecond per subscriber, so 120000 subscribers allow
    * 570000 ms.
    */
   public void clearAll(SessionObject argSession,
                        boolean argVerbose)
   {
      if(argVerbose)
      {
         printInNewLine("removing all of the subscribers from the database ... ");
      }

      // Created before the try so that both the success path and the catch can cancel it.
      ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);

      try
      {
         spinner.start();
         SubscriberManagerApi api = SubscriberManagerApiFactory.createSubscriberManagerApi(argSession);
         long dbSize =  api.getNumOfSubscribers();
         long timeout = CLEAR_BASIC_TIMEOUT
                         + ((dbSize * MILLI_TO_SEC) / CLEAR_REF_RATE);
         // Uses the parser's verbose flag rather than argVerbose; when called from run the two
         // hold the same value.
         setOperationTimeout(timeout, myParser.getVerbose(), argSession);
         api.removeAllSubscribers();
         // Cancelled on both the success and the failure path, so the spinner never outlives the
         // remote call.
         spinner.cancel();
         setResult(3000);
         if(argVerbose)
         {
            println("done");
         }
      }
      catch(Exception e)
      {
         spinner.cancel();
         logcat.error(e, e);
         setResult(3001,
         msgFormat.get("p3subsdb.failToClear"
         , new String[]{Exceptions.getRoot(e).getMessage()}));
      }
   }

   /**
    * Clears stored states of all subscribers through SmmApi and sizes the timeout with the
    * import/export base and rate: 600000 ms plus 2.5 ms per subscriber, so 40000 subscribers give
    * 700000 ms.
    */
   public void clearAllSubscriberStates(SessionObject argSession,
                                        boolean argVerbose)
   {
      if(argVerbose)
      {
         printInNewLine("clearing all of the subscriber's states from the database ... ");
      }

      ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);

      try
      {
         spinner.start();
         SmmApi api = SmmApiFactory.createSmmApi(argSession);

         long dbSize =  api.getNumOfSubscribers();
         long timeout = IMPORT_EXPORT_BASIC_TIMEOUT
                         + ((dbSize * MILLI_TO_SEC) / IMPORT_EXPORT_REF_RATE);
         setOperationTimeout(timeout, myParser.getVerbose(), argSession);
         api.clearAllSubscribersStates();
         spinner.cancel();
         setResult(3000);
         if(argVerbose)
         {
            println("done");
         }
      }
      catch(Exception e)
      {
         spinner.cancel();
         logcat.error(e, e);
         setResult(3001,
         msgFormat.get("p3subsdb.failToClearStates"
         , new String[]{Exceptions.getRoot(e).getMessage()}));
      }
   }

   /**
    * Removes the named tunable from every subscriber. The property comes from the same option that
    * showAll treats as a key=value filter, and here it is passed on as given.
    */
   public void removeTunableFromAllSubscribers(SessionObject argSession,
                                               String property,
                                               boolean argVerbose)
   {
      if(argVerbose)
      {
         printInNewLine("removing tunable from all subscribers... ");
      }

      ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);

      try
      {
         spinner.start();
         SmmApi api = SmmApiFactory.createSmmApi(argSession);

         // Integer division truncates: 1001 subscribers give 1001000 / 400 = 2502 ms on top of the
         // base.
         long dbSize =  api.getNumOfSubscribers();
         long timeout = IMPORT_EXPORT_BASIC_TIMEOUT
                         + ((dbSize * MILLI_TO_SEC) / IMPORT_EXPORT_REF_RATE);
         setOperationTimeout(timeout, myParser.getVerbose(), argSession);
         api.clearTunableFromAllSubscribers(property);
         spinner.cancel();
         setResult(3000);
         if(argVerbose)
         {
            println("done");
         }
      }
      catch(Exception e)
      {
         spinner.cancel();
         logcat.error(e, e);
         setResult(3001,
         msgFormat.get("p3subsdb.failToClearTunable"
         , new String[]{Exceptions.getRoot(e).getMessage()}));
      }
   }
   /**
    * Removes one domain's subscribers through the technician API. The timeout is sized from the
    * whole database size reported by SSUApi, not from the domain's own count, and no spinner is
    * shown while the call runs.
    */
   public void clearDomain(SessionObject argSession,
                           String domain,
                           boolean argVerbose)
   {
      if(argVerbose)
      {
         printInNewLine("removing all of the subscribers from the domain '" + domain + "' ... ");
      }

      try
      {
         SSUApi api = SSUApiFactory.createSSUApi(argSession);
         long dbSize =  api.getDBSize();
         long timeout = IMPORT_EXPORT_BASIC_TIMEOUT
                         + ((dbSize * MILLI_TO_SEC) / IMPORT_EXPORT_REF_RATE);
         setOperationTimeout(timeout, myParser.getVerbose(), argSession);
         SmmTechnicianApi techApi = SmmApiFactory.createSmmTechnicianApi(argSession);
         techApi.clearDomain(domain);
         setResult(3000);
         if(argVerbose)
         {
            println("done");
         }
      }
      catch(Exception e)
      {
         logcat.error(e, e);
         // The domain name is the first message argument and the root cause message the second.
         setResult(3001,
         msgFormat.get("p3subsdb.failToClearDomain"
         , new String[]{domain, Exceptions.getRoot(e).getMessage()}));
      }
   }

   /**
    * Prints the total database size and, depending on which filters are set, one more count. With
    * both filters null only the total is printed; with a domain only, the domain count; with a
    * mapping type only, the count by mapping; with both, the count in that domain with that
    * mapping. The -1 defaults mark counts that were not fetched, so only fetched ones are printed.
    */
   public void showSize(SessionObject argSession,
                        String domain, String mappingType,
                        boolean argVerbose)
   {
      if(argVerbose)
      {
         printInNewLine("retreiving the size of the domain '" + domain + "' ... ");
      }

      try
      {
         SSUApi api = SSUApiFactory.createSSUApi(argSession);
         long dbSize =  api.getDBSize();
         int domainSize = -1;
         int size = -1;
		 SmmApi smmApi = SmmApiFactory.createSmmApi(argSession);
		 if(domain != null && mappingType != null){
		    size = smmApi.getNumOfSubscribers(domain,
                                              mappingType);
         } 
         else if(domain != null && mappingType == null)
         {
            domainSize =  smmApi.getNumOfSubscribers(domain);
         }
         else if(domain == null && mappingType != null)
         {
            // The domain is null in this branch, so the two-argument query is made with a null
            // domain.
            size = smmApi.getNumOfSubscribers(domain,
                                              mappingType);
         }
         if(argVerbose)
         {
            println("done");
         }
         println("Total number of subscribers: " + dbSize);
         if(domainSize >= 0)
         {
            println("Number of subscribers in domain '" + domain + "': " + domainSize);
         }
         if(size >= 0)
         {
            if(domain == null)
            {
               println("Number of subscribers with mapping type '" + mappingType + "': " + size);
            }
            else
            {
               println("Number of subscribers in domain '" + domain + "'"
                        + " with mapping type '" + mappingType + "': " + size);
            }
         }
         setResult(3000);
      }
      catch(WrapperException we)
      {
         logcat.error(we, we);
         Throwable t = we.getWrappedThrowable();
         String msg = t.getMessage();
         if(!domainExists(argSession, domain))
         {
            msg = "no such domain '" + domain + '\'';
         }
         setResult(3001,
         msgFormat.get("p3subsdb.failToGetNum"
                     , new String[]{domain, msg}));
      }
   }

   /**
    * Returns true only if the name list contains the domain exactly, with case-sensitive matching;
    * a null or empty list gives false. Any failure of the lookup is logged and treated as true, so
    * showSize keeps the server's own message instead of claiming the domain is missing.
    */
   private boolean domainExists(SessionObject so,
                                String domain)
   {
      try
      {
         DomainManagementApi api =
               DomainManagementApiFactory.createDomainManagementApi(so);
         String[] names = api.getDomainNames();
         if(names != null)
         {
            for(int i = 0; i < names.length; ++i)
            {
               if(domain.equals(names[i]))
               {
                  return true;
               }
            }
            return false;
         }
         return false;
      }
      catch(Exception e)
      {
         logcat.error(e, e);
         return true;
      }
   }

   /**
    * Prints subscriber names page by page. The argument is a free-form filter: null lists all
    * names; text with an equal sign is a key=value property filter; dual, ipv4-only or ipv6-only
    * in any case selects by mapping type; anything else is a name prefix.
    */
   public void showAll(SessionObject argSession,
                       boolean argVerbose,
                       String argPrefix)
   {
      if(argVerbose)
      {
         printInNewLine("retreiving all of the subscriber names from the database ... ");
      }

      try
      {
         SmmApi api = SmmApiFactory.createSmmApi(argSession);
         // A missing SMM attribute fails the command with 'cannot check case sensitivity mode'.
         // When names are case-insensitive the whole filter is lowercased before it is classified,
         // including a property key and value.
         Object attr = argSession.getAttribute(MBeanNames.SMM
                                               , "subscriberNameCaseSensitivity");
         if(attr == null)
         {
            throw new Exception("cannot check case sensitivity mode");
         }
         boolean subscriberNameCaseSensitivity = ((Boolean)attr).booleanValue();
         String prefix = argPrefix;
         if(!subscriberNameCaseSensitivity
            && (prefix != null))
         {
            prefix = prefix.toLowerCase();
         }
         String iter = null;
         boolean stop = false;
         int maxAtATime = 100;
         long cnt = 0;
         String[] names = null;
         String[] propKeyValue = null;
         // Each pass fetches at most 100 names starting from iter, the last name of the previous
         // full page. With 250 matches the pages hold 100, 100 and 50 names and the loop stops
         // after the third. With exactly 200 it needs a third call, whose empty or null result
         // ends the loop.
         while(!stop)
         {
            if(prefix == null)
            {
               names = api.getSubscriberNamesInRange(iter, maxAtATime);
            }
            else if(prefix.indexOf(EQUAL_SIGN) != -1)
            {
               // split drops trailing empty strings, so 'level=' yields one element and is
               // rejected as blank, and 'a=b=c' yields three and reaches the format error below.
               // Only two elements pass, and the value must parse as an int: 'level=5' passes
               // while 'level=high' is rejected.
               propKeyValue = prefix.split(EQUAL_SIGN);
               if (propKeyValue.length <= 1)
               {
                  throw new IllegalArgumentException("Property value cannot be blank");
               }
               else if(propKeyValue != null && propKeyValue.length == 2)
               {
                  try
                  {
                     Integer.parseInt(propKeyValue[1]);
                  }
                  catch(NumberFormatException e)
                  {
                     throw new IllegalArgumentException("Property value cannot be String : \"" + propKeyValue[1] + "\"");
                  }
                  // This query takes no page size, so the loop continues only when it returns
                  // exactly 100 names.
                  names = api.getSubscriberNames(iter, propKeyValue[0], propKeyValue[1]);
               }
               if (propKeyValue.length > 2)
               {
                  throw new IllegalArgumentException("Not a valid format(use : --property name=value)");
               }
            }
            else if (prefix.equalsIgnoreCase("dual") ||
                     prefix.equalsIgnoreCase("ipv4-only") ||
                     prefix.equalsIgnoreCase("ipv6-only"))
            {
               names = api.getSubscriberNamesByMapping(iter, maxAtATime, prefix);
            }
            else
            {
               names = api.getSubscriberNamesWithPrefix(iter
                                        , maxAtATime, prefix);
            }
            if(names != null)
            {
               for(int i = 0; i < names.length; ++i)
               {
                  println(names[i]);
                  cnt++;
               }
               if(names.length != maxAtATime)
               {
                  stop = true;
               }
               else
               {
                  iter = names[maxAtATime - 1];
               }
            }
            else
            {
               stop = true;
            }
         }
         // The same message is printed whether the database is empty or no name matched the
         // filter.
         if(cnt == 0)
         {
            println("No subscribers in the system");
         }
         setResult(3000);
      }
      catch(Exception e)
      {
         logcat.error(e, e);
         setResult(3001,
         msgFormat.get("p3subsdb.failToGetNames"
         , new String[]{Exceptions.getRoot(e).getMessage()}));
      }
   }

   /**
    * Lists names in one domain, optionally narrowed to a mapping type, using the same paging as
    * showAll but sized by MAX_SEARCH_NUM. The domain is passed as given, with no case folding.
    */
   public void showDomain(SessionObject argSession,
                          String domain,
                          String mappingType,
                          boolean argVerbose)
   {
      if(argVerbose)
      {
         if(mappingType != null)
         {
             printInNewLine("retreiving subscriber names of mapping type '" + mappingType + "'in the domain '"
                     + domain + "' from the database ... ");
         }
         else
         {
             printInNewLine("retreiving subscriber names of the domain '" + domain + "' from the database ... ");
         }
      }

      try
      {
         SmmApi api = SmmApiFactory.createSmmApi(argSession);
         String iter = null;
         boolean stop = false;
         int maxAtATime = MAX_SEARCH_NUM;
         long cnt = 0;
         String[] names = null;
         while(!stop)
         {
            if(mappingType != null)
            {
               names = api.getSubscriberNamesInDomainByMapping(iter, 
                                                               MAX_SEARCH_NUM, 
	              		                                           domain,
					                                           mappingType );
            }
            else
            {
               names = api.getSubscriberNamesInDomain(iter
                                              , MAX_SEARCH_NUM, domain);
            }
            if(names != null)
            {
               for(int i = 0; i < names.length; ++i)
               {
                  println(names[i]);
                  cnt++;
               }
               if(names.length != MAX_SEARCH_NUM)
               {
                  stop = true;
               }
               else
               {
                  iter = names[MAX_SEARCH_NUM - 1];
               }
            }
            else
            {
               stop = true;
            }
         }
         if(cnt == 0)
         {
            println("No subscribers in the system");
         }
         setResult(3000);
      }
      catch(Exception e)
      {
         logcat.error(e, e);
         setResult(3001,
         msgFormat.get("p3subsdb.failToGetNames"
         , new String[]{Exceptions.getRoot(e).getMessage()}));
      }
   }

   /**
    * Both file operations share operationFromFile; removal always passes false for additive
    * mapping.
    */
   private void removeFromFile(SessionObject argSession,
                               File argSrcFile,
                               boolean argVerbose)
   {
      operationFromFile(argSession, argSrcFile, argVerbose, true, false);
   }

   private void importFromFile(SessionObject argSession,
                               File argSrcFile,
                               boolean argVerbose,
                               boolean additiveMapping)
   {
      operationFromFile(argSession, argSrcFile, argVerbose, false,
                            additiveMapping);
   }

   /**
    * Runs a file import or removal as two remote calls on the same SSUApi. The first, shown under
    * a Validating progress line, passes true, and only its element count is kept. The second
    * passes false, with a timeout sized from that count. A failure in the first call returns early
    * with a validation message naming both the file and the results file.
    */
   private void operationFromFile(SessionObject argSession,
                                  File argSrcFile,
                                  boolean argVerbose,
                                  boolean argIsRemove,
                                  boolean additiveMapping)
   {
      // The null check covers only this name; the parent lookup below dereferences argSrcFile, so
      // callers must supply a file.
      String fileName = (argSrcFile != null ? argSrcFile.getAbsolutePath() : "");
      if(argVerbose)
      {
         printInNewLine("preparing ... ");
      }
      String linePattern = "Validating subscribers file ... {0,number,percent} ";
      ProgressLine progressLine = new ProgressLine(linePattern
            , new ImportExportProgressIndicator(argSession), PROGRESS_LINE_TIMEOUT);
      SSUApi api = SSUApiFactory.createSSUApi(argSession);
      // The results file goes beside the source file: data/subs.csv gives data/import-results.txt,
      // or data/remove-results.txt when removing.
      String dir = argSrcFile.getAbsoluteFile().getParent();
      String resultFilename;
      if(argIsRemove)
      {
         resultFilename = dir + File.separator + REMOVE_FILE_NAME;
      }
      else
      {
         resultFilename = dir + File.separator + IMPORT_FILE_NAME;
      }
      int num = MAX_NUM_OF_SUBS;
      try
      {
         progressLine.start();

         File localResultFile = new File(resultFilename);
         // A leftover results file is deleted so it reflects only this run; if deletion fails, a
         // warning is printed and the operation continues.
         if (localResultFile.exists())
         {
            boolean delResult = localResultFile.delete();
            if ( !delResult )
            {
               println ("Warning - Unable to clear results file: " + resultFilename);
            }
         }

         if(argIsRemove)
         {
            api.removeFromFile(fileName, true, null, resultFilename, null);
         }
         else
         {
             api.importFromFile(fileName, true, null, 
                                resultFilename, null, additiveMapping);
         }
         progressLine.finish();
         // Element count reported by the validation pass, read only after that call succeeds.
         num = api.getLastImportExportTotalElements();
         println("Validation found " + num + " subscribers");
      }
      catch(Exception e)
      {
         logcat.error(e, e);
         setResult(3001,
            msgFormat.get("p3subsdb.failToValidate"
            , new String[]{fileName, resultFilename}));
         return;
      }
      finally
      {
         // Runs on success and before the early return on failure, so the first progress line is
         // always stopped.
         progressLine.cancel();
      }
      // start progress line
      linePattern = (argIsRemove ? "Removing subscribers ... {0,number,percent} "
                     : "Importing subscribers ... {0,number,percent} ");
      // A new ProgressLine is built for the second phase because the first has already been
      // finished and cancelled.
      progressLine = new ProgressLine(linePattern, new ImportExportProgressIndicator(argSession)
            , PROGRESS_LINE_TIMEOUT);
      try
      {
         progressLine.start();
         if(argVerbose)
         {
            println("done");
            if(argIsRemove)
            {
               print("removing the subscribes from the file '" + fileName + "' ... ");
            }
            else
            {
               print("importing the subscribes from the file '" + fileName + "' ... ");
            }
         }
         // num is an int but MILLI_TO_SEC is a long, so the product is computed in long
         // arithmetic; 8000 subscribers give 600000 + 20000 = 620000 ms.
         long timeout = IMPORT_EXPORT_BASIC_TIMEOUT
                        + ((num * MILLI_TO_SEC) / IMPORT_EXPORT_REF_RATE);
         setOperationTimeout(timeout, myParser.getVerbose(), argSession);
         if(argIsRemove)
         {
            api.removeFromFile(fileName, false, null, resultFilename, null);
         }
         else
         {
             api.importFromFile(fileName, false, null, 
                                resultFilename, null, additiveMapping);
         }
         progressLine.finish();
         // The success count is total elements minus errors, so 1000 elements with 3 errors print
         // 'Imported 997 Subscriber(s).'. Any error turns the summary into an exception, so it is
         // reported through the catch below with 3001 and points to the results file.
         int errors = api.getLastImportExportTotalErrors();
         String totalSubs = ( argIsRemove
                              ? System.getProperty("line.separator") + "Removed "
                                + (api.getLastImportExportTotalElements() - errors) + " Subscriber(s). "
                              : System.getProperty("line.separator") + "Imported "
                                + (api.getLastImportExportTotalElements() - errors) + " Subscriber(s). " );
         if(errors > 0)
         {
            throw new Exception(totalSubs + ' '
                    + errors + " Error(s)." + System.getProperty("line.separator")
                     + "See " + resultFilename + " for detailed errors description.");
         }
         println(totalSubs);
         if(argVerbose)
         {
            println("done");
         }
         setResult(3000);
      }
      catch(Exception e)
      {
         logcat.error(e, e);
         // The message key depends only on the direction, with the file name and the root cause
         // message as its arguments.
         if(argIsRemove)
         {
            setResult(3001,
            msgFormat.get("general.failToRemove"
                              , new String[]{fileName
                  , Exceptions.getRoot(e).getMessage()}));
            
         }
         else
         {
            setResult(3001,
            msgFormat.get("general.failToImport"
                              , new String[]{fileName
                  , Exceptions.getRoot(e).getMessage()}));
         }
      }
      finally
      {
         progressLine.cancel();
      }
   }

   /**
    * Exports subscribers matching the optional domain, prefix and mapping type to argDestFile,
    * writing export-results.txt beside it. The prefix is lowercased when subscriber names are
    * case-insensitive, as in showAll, and a null dynamic flag is sent as false.
    */
   private void exportToFile(SessionObject argSession,
                             File argDestFile,
                             String domain,
                             String argPrefix,
                             Boolean dynamic,
                             boolean argVerbose,
                             String mappingType)
   {
      String fileName = argDestFile.getAbsolutePath();
      String linePattern = "Exporting subscribers ... {0,number,percent} ";
      ProgressLine progressLine = new ProgressLine(linePattern, new ImportExportProgressIndicator(argSession)
            , PROGRESS_LINE_TIMEOUT);
      try
      {
         Object attr = argSession.getAttribute(MBeanNames.SMM
                                               , "subscriberNameCaseSensitivity");
         if(attr == null)
         {
            throw new Exception("cannot check case sensitivity mode");
         }
         boolean subscriberNameCaseSensitivity = ((Boolean)attr).booleanValue();
         String prefix = argPrefix;
         if(!subscriberNameCaseSensitivity
            && (prefix != null))
         {
            prefix = prefix.toLowerCase();
         }
         SSUApi api = SSUApiFactory.createSSUApi(argSession);
         File localResultFile;
         String  resultFilename = argDestFile.getAbsoluteFile().getParent()
                                      + File.separator + EXPORT_FILE_NAME;
         localResultFile = new File(resultFilename);
         boolean delResult;
         if (localResultFile.exists())
         {
            delResult = localResultFile.delete();
            if ( !delResult )
            {
               println ("Unable to clear results file: " + resultFilename);
            }
         }
         // The progress line starts only after the results file is cleared, and the finally block
         // cancels it whether the export succeeds or not.
         progressLine.start();
         if(argVerbose)
         {
            printInNewLine("exporting the subscribes to the file '" + fileName + "' ... ");
         }
         // The timeout is sized from the whole database even when a domain, prefix or mapping type
         // narrows the export.
         long dbSize =  api.getDBSize();
         long timeout = IMPORT_EXPORT_BASIC_TIMEOUT
                         + ((dbSize * MILLI_TO_SEC) / IMPORT_EXPORT_REF_RATE);
         setOperationTimeout(timeout, myParser.getVerbose(), argSession);
         if ( dynamic == null)
         {
            api.exportToFile(argDestFile.getAbsolutePath(), null, prefix, domain,
                             resultFilename, null, false, mappingType);
         }
         else
         {
           api.exportToFile(argDestFile.getAbsolutePath(), null, prefix, domain,
                            resultFilename, null, dynamic.booleanValue(), mappingType);
         }
         progressLine.finish();
         int errors = api.getLastImportExportTotalErrors();
         String totalSubs = System.getProperty("line.separator") + "Exported "
               + (api.getLastImportExportTotalElements() - errors) + " Subscriber(s). ";
         // The error text names the results file by its bare name, not its full path as the import
         // message does.
         if(errors > 0)
         {
            throw new Exception(totalSubs + ' '
                    + errors + " Error(s)." + System.getProperty("line.separator")
                     + "See " + EXPORT_FILE_NAME + " for detailed errors description.");
         }
         println(totalSubs);
         if(argVerbose)
         {
            println("done");
         }
         setResult(3000);
      }
      catch(Exception e)
      {
         logcat.error(e, e);
         setResult(3001
           , msgFormat.get("general.failToExport"
                                    , new String[]{fileName
               , Exceptions.getRoot(e).getMessage()}));
      }
      finally
      {
         progressLine.cancel();
      }
   }

   /**
    * Removes all mappings of one numeric type through SubscriberManagerApi, with the same clear
    * timeout as clearAll. run may call it twice in a row; each call overwrites the result, so the
    * later call's outcome is the one that remains.
    */
   public void removeMappings(SessionObject argSession, short mappingType, boolean argVerbose)
   {
      if(argVerbose)
      {
         printInNewLine("removing mappings from the database ... ");
      }
      ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);

      try
      {
         spinner.start();
         SubscriberManagerApi api = SubscriberManagerApiFactory.createSubscriberManagerApi(argSession);
         long dbSize =  api.getNumOfSubscribers();
         long timeout = CLEAR_BASIC_TIMEOUT
                         + ((dbSize * MILLI_TO_SEC) / CLEAR_REF_RATE);
         setOperationTimeout(timeout, myParser.getVerbose(), argSession);
         api.removeAllMappings(mappingType);
         spinner.cancel();
         setResult(3000);
         if(argVerbose)
         {
            println("done");
         }
      }
      catch(Exception e)
      {
         spinner.cancel();
         logcat.error(e, e);
         setResult(3001,
         msgFormat.get("p3subsdb.failToRemovMappings"
         , new String[]{Exceptions.getRoot(e).getMessage()}));
      }
   }
}
