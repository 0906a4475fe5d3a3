/*
 * Runs a report or template from the command line inside the Eclipse platform and writes its
 * output to a file. run parses the arguments with Commons CLI against the full option set and, if
 * that fails, against a smaller show-only set. It then finds the named report instance, or builds
 * one from the named template, and either prints a reusable command line or executes. To execute,
 * it sets the database server and the policysce preference, applies parameters, waits for the
 * repository and the instance's context, runs a ReportExecutionJob to completion and hands the job
 * to exportResults. The static createCmdLine methods emit the same option syntax from a report or
 * template.
 */
package com.cisco.p3.apps.reporter.applications;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.DatabasesManager;
import com.cisco.p3.apps.reporter.db.DbServer;
import com.cisco.p3.apps.reporter.instance.ReportExecutionJob;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.prefs.RepositoryPreference;
import com.cisco.p3.apps.reporter.prefs.db.DatabasesPreferencePage;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateGroup;
import com.cisco.p3.apps.reporter.templates.param.ParamGroup;
import com.cisco.p3.apps.reporter.templates.param.Parameter;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;
import com.cisco.p3.apps.reporter.util.ChartUtil;
import com.cisco.p3.apps.reporter.views.hierarchy.data.AbstractDataTreeModelNode;
import com.cisco.p3.apps.reporter.views.hierarchy.data.DataTreeModelFactory;
import com.cisco.p3.apps.reporter.views.hierarchy.view.HierarchyTreeType;
import com.cisco.p3.apps.reporter.views.report.chart.DataSetUtils;
import com.cisco.p3.apps.reporter.views.report.chart.EnhancedLegendUtils;
import com.cisco.p3.apps.reporter.views.report.chart.EnhancedRevetLegend;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;

/**
 * The platform calls run with the argument array; run returns 0 on success or 1 on bad arguments,
 * and errExit ends the process with status 2.
 */
public class ReporterCmdLineApplication implements IPlatformRunnable
{
	public static final String OPTION_HELP = "help";
	public static final String OPTION_LIST = "list";
	public static final String OPTION_SIZE = "size";
	public static final String OPTION_PARAMS = "params";			// parameters delimited by ;"
	public static final String OPTION_FORMAT = "format";
	public static final String OPTION_OUTFILE = "o";
	public static final String OPTION_DBPASSWORD = "dbpassword";
	public static final String OPTION_DBUSER = "dbuser";
	public static final String OPTION_DBURL = "dburl";
	public static final String OPTION_DBDRIVER = "dbdriver";
	public static final String REPORTER_CMD_NAME = "reportercmd";
	public static final String OPTION_REPORT_NAME = "report";
	public static final String OPTION_TEMPLATE_NAME = "template";
	public static final String OPTION_SHOW = "show";
	public static final String OPTION_POLICYSCE = "policysce";
	public static final String OPTION_HIERARCHY = "hierarchy";
	
	
	
	/**
	 * Every option name used by prepareOptions, without the leading dash; run warns about any
	 * dash-prefixed argument not in this set, so a new option must also be added here.
	 */
	public static HashSet<String> statOptionsNames = new HashSet<String>();
	static {
		statOptionsNames.add(OPTION_DBDRIVER);
		statOptionsNames.add(OPTION_DBPASSWORD);
		statOptionsNames.add(OPTION_DBURL);
		statOptionsNames.add(OPTION_DBUSER);
		statOptionsNames.add(OPTION_FORMAT);
		statOptionsNames.add(OPTION_HELP);
		statOptionsNames.add(OPTION_HIERARCHY);
		statOptionsNames.add(OPTION_LIST);
		statOptionsNames.add(OPTION_OUTFILE);
		statOptionsNames.add(OPTION_PARAMS);
		statOptionsNames.add(OPTION_POLICYSCE);
		statOptionsNames.add(OPTION_REPORT_NAME);
		statOptionsNames.add(OPTION_SHOW);
		statOptionsNames.add(OPTION_SIZE);
		statOptionsNames.add(OPTION_TEMPLATE_NAME);
	}
	
	/**
	 * Image size used for png and jpeg export when no -size option is given.
	 */
	private static final int DEFAULT_WIDTH = 640;
	private static final int DEFAULT_HEIGHT = 480;

	/**
	 * Part of the API of the framework.
	 */
	public Object run (Object arguments) throws Exception
	{
	   
		
		ReporterPlugin.getDefault().setRunningInCommandLine(true);
		// Both option sets are built up front because the show-only set is only used as a fallback
		// when the full parse throws.
		Options options = prepareOptions();
		Options showOptions = prepareOptionsForShow();
		CommandLineParser parser = new GnuParser();
		CommandLine line = null;
		try {
			// a refers to the same array as arguments, so blanking a[0] also changes what the
			// parse and the unknown-option loop below see; an empty string does not start with a
			// dash and draws no warning.
			String a[] = (String[]) arguments;
			if (a.length > 0 && a[0].equals("-pdelaunch"))
				a[0] = "";
			// A lone -list is handled before parsing, because the full option set marks the
			// database, output, format and policysce options as required and would reject it.
			if (a.length == 1 && a[0].equals("-" + OPTION_LIST)) {
				listReports();
				return 0;
			}
			// With stopAtNonOption set, tokens that are not options end option processing instead
			// of raising an error.
			line = parser.parse(options, (String[]) arguments, true);
		}
		catch (ParseException exp) {
			try {
				// Retried against the show-only set, which has no required options, so a line such
				// as -report X -show parses here. If this also fails, the message printed is the
				// one from the first parse.
				line = parser.parse(showOptions, (String[]) arguments);
			} catch (ParseException exp2) {
				System.err.println( "Bad arguments (" + exp.getMessage() + ")" );
				usage(options);
				return 1;				
			}
		}

		String[] args = (String[]) arguments;
		for (int i = 0; i < args.length; i++) {
			// substring(1) strips a single dash, so -foo warns and --help warns too, because
			// "-help" is not in the set; the argument is still passed on to the parser.
			if (args[i].startsWith("-") && !statOptionsNames.contains(args[i].substring(1))) {
				System.err.println("Unknown option : \"" + args[i] + "\" option will be ignored");
			}
		}

		if (line.hasOption(OPTION_HELP) ) {
			usage( options );
			return 0;
		}

		// Equal values mean both or neither of -report and -template were given; exactly one is
		// required.
		if (line.hasOption(OPTION_REPORT_NAME) == line.hasOption(OPTION_TEMPLATE_NAME)) {
			System.err.println(
				"Report name or template name must be specified, but not both");
			usage(options);
			return 1;
		}

		
		
		ITemplateRepository repositories[] = ReporterPlugin.getDefault().getRepositoriesManager().getTemplateRepositories();
		
		ReportInstance singleReport = null; 
		if (line.hasOption(OPTION_REPORT_NAME)) {
			String reportName = line.getOptionValue(OPTION_REPORT_NAME);
			// Searches every repository in order; the first instance whose name matches exactly
			// wins.
			singleReport = findReportForName(repositories, reportName);
			if (singleReport == null)
				errExit("Could not find a report called \"" + reportName + "\"");
		} else if (line.hasOption(OPTION_TEMPLATE_NAME)) {
			String templateName = line.getOptionValue(OPTION_TEMPLATE_NAME);
			// A template has no stored settings, so a new instance is created from it to carry
			// parameters and run.
			Template t = findTemplateByName(repositories, templateName);
			if (t == null)
				errExit("Could not find a template called \"" + templateName + "\"");
			// create new dummy instance relevant for template 
			singleReport = t.newReportInstance(true);	
		} else {
			System.err.println( "Bad arguments" );
			usage(options);
			return 1;	
		}
		
		
		// -show prints the command line and parameter list, then returns without touching the
		// database or running anything.
		if (line.hasOption(OPTION_SHOW)) {
			showUsage(singleReport, line.hasOption(OPTION_TEMPLATE_NAME));
			return 0;
		}
		
		// The hierarchy values are checked before any database work, so a bad tree type or number
		// fails early with return 1.
		if (line.hasOption(OPTION_HIERARCHY) && !validateHierarchy(line, singleReport)) {
			usage(options);
			return 1;	
		}

		
		// Must run before the report executes: it selects the database server and stores the
		// policysce value in plugin preferences under the repository's key.
		preparePreferences(line, singleReport.getTemplate().getRepository());
		
		if (line.hasOption(OPTION_PARAMS)) {
			String[] params = line.getOptionValues(OPTION_PARAMS);
			for (String param : params) {
				// Each value must be exactly name=value. For example "a=b=c" splits into three
				// parts and "a=" into one, because split drops trailing empty strings, so both are
				// skipped with a warning.
				String[] p = param.split("=");
				if (p.length != 2) {
					System.err.println("Warning: ignoring bad parameter setting " + param);
				} else {
					singleReport.setSetting(p[0], p[1]);
				}			
			}
		}
		
		
		/*
		 * Run the report
		 */
		
		/*
		 * give repository 300 seconds to initialize, and then carry on regardless
		 */
				
				
		waitForRepositoryInitialization(singleReport.getTemplate().getRepository(), 300);
		// This fixed five-second pause follows the repository wait even when that wait ended by
		// timeout.
		Thread.sleep(5000);

		// A failed instance status ends the process, with the messages of any child statuses
		// appended on indented lines.
		IStatus status = singleReport.getStatus();
		if (! status.isOK()) {
			String errMsg = status.getMessage();
			if (status.isMultiStatus()) {
				for (IStatus st : ((MultiStatus)status).getChildren()) {
					errMsg += "\n   " + st.getMessage();
				}			
			}
			
			errExit(errMsg);
		}

		// Polls every five seconds, up to 20 times, so at most about 100 seconds; if the context
		// is still null it only logs and carries on.
		for (int i = 0; singleReport.getBaseExecutionVelocityContext() == null && i < 20; ++i) {
			Thread.sleep(5000);
		}
		if (singleReport.getBaseExecutionVelocityContext() == null) {
			System.err.println(new Date() + " Reporter CmdLine:: baseExecutionVelocityContext is still null!");
		}
		


		// schedule queues the Eclipse job and join blocks this thread until it finishes, so the
		// result read next is final.
		ReportExecutionJob job = new ReportExecutionJob("cmdline/" + singleReport.getName(), singleReport);
		job.schedule();
		job.join();

		status = job.getResult();
		if (status == null || !status.isOK())
			errExit(printBadStatus(status, "Report invocation terminated unsuccessfully - "));
		// A successful job can still leave no result set, and exporting needs one.
		if (job.getReport().getCrs() == null)
			errExit("Report invocation terminated unsuccessfully - null result set");

		// A null status from exportResults counts as success here.
		status = exportResults(line, job);
		if (status != null && ! status.isOK()) {
			errExit(printBadStatus(status, "Report export failed - "));
		}

		return 0;
	}

	/**
	 * @param line
	 * @param singleReport
	 * @return true if hierarchy tree parameters are valid
	 */
	private boolean validateHierarchy(CommandLine line, ReportInstance singleReport) {
		boolean valid = true;
		// With ';' as the value separator, "sorted;2;5" arrives as three values: tree type, level,
		// group.
		String[] params = line.getOptionValues(OPTION_HIERARCHY);
		if (params.length == 0) {
			System.err.println("Bad hierarchy arguments: no hierarchy values");
			return false;
		}
		// The tree type is compared case-insensitively and must be services or sorted.
		if (!(params[0].equalsIgnoreCase("services") || params[0].equalsIgnoreCase("sorted"))) { 
			System.err.println("Bad hierarchy arguments: bad tree type. use [sorted,services]");
			return false;
		}
		// view hierarchy supported for row swapped templates (when it has services entity)
		
		boolean hierarchySupported = true;
		
		// r2 and r3 require the template's names and x values to be laid out by row; r4 requires
		// the datasets entity to be "service".
		boolean r2 = singleReport.getTemplate().getLook().getDataSpec().getNames().getStringLocation().equals("row");
		boolean r3 = singleReport.getTemplate().getLook().getDataSpec().getXVals().getStringLocation().equals("row");
		boolean r4 = false;
		if (singleReport.getTemplate().getDatasetsEntity() != null)
			r4 = singleReport.getTemplate().getDatasetsEntity().equals("service");
		// A services tree needs all three conditions; a sorted tree, checked below, needs only r3
		// and r4.
		hierarchySupported = r2 && r3 && r4;
		

		if (params[0].equalsIgnoreCase("services") && !hierarchySupported) {
			System.err.println("Bad hierarchy arguments: services tree not supported for this template");
			return false;
		}
		
		if (params[0].equalsIgnoreCase("sorted") && !(r3 && r4)) {
			System.err.println("Bad hierarchy arguments: sorted tree not supported for this template");
			return false;
		}
		
		// verify the numbers
		try {
			// The optional level must parse as an integer of at least 1; surrounding spaces are
			// trimmed first.
			if (params.length > 1) {
				int level = Integer.parseInt(params[1].trim());
				if (level < 1) {
					System.err.println("Bad hierarchy arguments: level must be > 1");
					return false;
				}
			}
		} catch (Exception e) {
			System.err.println("Bad hierarchy arguments: level must be integer number");
			return false;			
		}
		
		try {
			if (params.length > 2) {
				// The optional group, the third value, must parse as an integer of at least 2.
				int group = Integer.parseInt(params[2].trim());
				if (group < 2) {
					System.err.println("Bad hierarchy arguments: group must be > 2");
					return false;
				}
			}
		} catch (Exception e) {
			System.err.println("Bad hierarchy arguments: group must be integer number");
			return false;			
		}
		
		// valid is never changed, so reaching this line means every check passed.
		return valid;
	}

	/**
	 * @param status
	 * @param message
	 * @return the message followed by the status message and those of its children
	 */
	private String printBadStatus(IStatus status, String message) {
		// Example: a null status gives the prefix followed by "(null result)"; a multi-status
		// appends each child message on its own indented line.
		message += status == null? "(null result)" : status.getMessage();
		if (status != null && status.isMultiStatus()) {
			for (IStatus st : ((MultiStatus)status).getChildren()) {
				message += "\n   " + st.getMessage();
			}
		}
		return message;
	}


	/**
	 * Prints the repository, group, template and instance tree, indenting two more spaces per
	 * level, so users can find the names that -report and -template accept.
	 */
	private void listReports()
	{
		ITemplateRepository repositories[] = ReporterPlugin.getDefault().getRepositoriesManager().getTemplateRepositories();
		for (ITemplateRepository r : repositories) {
			System.out.println("repository: " + r.getName());
			for (TemplateGroup g : r.getTemplateGroups()) {
				System.out.println("  group: " + g.getName());
				for (Template t : g.getTemplates()) {
					System.out.println("    template: " + t.getName());
					for (ReportInstance ri : t.getReportInstances()) {
						System.out.println("      instance: " + ri.getName());						
					}
				}
			}
		}		
	}

	

	/**
	 * A template gets a line listing every parameter with defaults or placeholders; a report gets
	 * only the settings it holds.
	 */
	private void showUsage(ReportInstance r, boolean isTemplate) {
		Template t = r.getTemplate();
		String cmdLine = isTemplate ? createCmdLine(t) : createCmdLine(r);
		String paramText = createParamExplanationText(t);
		System.out.println("Command line:\n\n" + cmdLine + "\n\nParameters:\n\n" + paramText + "\n");
	}

	/**
	 * Each parameter gives a line such as "    name (type) mandatory, default=x." under its group
	 * caption.
	 */
	private String createParamExplanationText(Template t) {
		StringBuffer sb = new StringBuffer();
		for (ParamGroup g : t.getParamGroups()) {
			sb.append("  " + g.getCaption() + ":\n");
			for (Parameter p : g.getParameters()) {
				sb.append("    ");
				sb.append(p.getName());
				sb.append(" (" + p.getType() + ")");
				sb.append(p.isMandatory()? " mandatory" : " optional");
				String defaultval = p.getDefaultval();
				sb.append(defaultval != null ? 
						", default=" + defaultval : ", no default value");
				sb.append(".\n");
			}
		}
		return sb.toString();
	}

	/**
	 * @param line
	 * @param job
	 * @throws NumberFormatException
	 */
	private IStatus exportResults(CommandLine line, ReportExecutionJob job) throws NumberFormatException {
		// Example: -size 800x600 splits on 'x' into "800" and "600"; non-numeric text throws
		// NumberFormatException out of this method.
		int sx = DEFAULT_WIDTH;
		int sy = DEFAULT_HEIGHT;
		if (line.hasOption(OPTION_SIZE)) {
			String[] sizes = line.getOptionValues(OPTION_SIZE);
			sx = Integer.valueOf(sizes[0]).intValue();
			sy = Integer.valueOf(sizes[1]).intValue();
		}
			
		IStatus status = null;
		String fileName = line.getOptionValue(OPTION_OUTFILE);
		String format = line.getOptionValue(OPTION_FORMAT);
		
		// A format that the template does not display, such as png when the chart is hidden,
		// returns an error status before any file is written.
		if (!formatMatchesReport(format, job.getReport()))
			return new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR,
				"format " + format + " not supported for report " + job.getReport().getName(), null);
		
		// Format names are matched case-insensitively; anything other than pdf, png, jpeg, csv or
		// qcsv falls through to the "unknown" error status.
		if (format.equalsIgnoreCase("pdf")) {
			status = ChartUtil.exportPdfToDisk(job, fileName);
		} else if (format.equalsIgnoreCase("png") || format.equalsIgnoreCase("jpeg")) {
			IlvChart chart = job.getChart();
			if (line.hasOption(OPTION_HIERARCHY)) {
				String[] params = line.getOptionValues(OPTION_HIERARCHY);
				String policySce = line.getOptionValue(OPTION_POLICYSCE);
				// Defaults when values are missing: level 0 and group 4. The services tree is
				// built with level + 1, so "services;3" passes 4 and a bare "services" passes 1.
				// The sorted tree gets group and level - 1, so "sorted;2;5" passes 5 and 1.
				int servicesLevel = 0;
				int sortedGroup = 4;
				if (params.length > 1)
					servicesLevel = Integer.parseInt(params[1].trim());
				if (params.length > 2)
					sortedGroup = Integer.parseInt(params[2].trim());
				if (params.length > 0 && params[0].equalsIgnoreCase("services")) {
					// The tree is built from the chart's current datasets, and its data replaces
					// the chart's data source, passed through DataSetUtils.revert.
					AbstractDataTreeModelNode root = DataTreeModelFactory.generateServicesTree(chart.getDataSource().getDataSets(), policySce, servicesLevel + 1);
					IlvDefaultDataSource ds = new IlvDefaultDataSource(root.getData());
					chart.setDataSource(DataSetUtils.revert(ds, chart));
				} else {
					AbstractDataTreeModelNode root = DataTreeModelFactory.generateOrderTree(chart.getDataSource().getDataSets(), sortedGroup, servicesLevel - 1);
					IlvDefaultDataSource ds = new IlvDefaultDataSource(root.getData());
					chart.setDataSource(DataSetUtils.revert(ds, chart));
				}
			}
			//inorder to see legend in the new hierarchy tree, copy legend data (it is not dynamic component)
			IlvLegend legend = chart.getLegend();
			// The new legend is added at the old legend's position, and submit is called only
			// after its data has been copied into it.
			if (legend != null) {
				String pos = legend.getPosition();
				EnhancedRevetLegend newLegend = new EnhancedRevetLegend(DataSetUtils.shouldRevert(chart));
				EnhancedLegendUtils.copyLegendData(legend, newLegend);
				
				chart.addLegend(newLegend, pos);
				newLegend.submit();
			}
			
			
			// png and jpeg share one export call and differ only in the fifth argument, 1 or 0.
			if (format.equalsIgnoreCase("png"))
				status = ChartUtil.exportChartToDisk(chart, null, sx, sy, 1, fileName);
			else if (format.equalsIgnoreCase("jpeg"))
				status = ChartUtil.exportChartToDisk(chart, null, sx, sy, 0, fileName);
		} else if (format.equalsIgnoreCase("csv")) {
			// csv and qcsv both export the raw result set and differ only in the third argument, 1
			// or 0.
			status = ChartUtil.exportCRSToDisk(job.getReport().getCrs(), null, 1, fileName);
		} else if (format.equalsIgnoreCase("qcsv")) {
			status = ChartUtil.exportCRSToDisk(job.getReport().getCrs(), null, 0, fileName);
		} else
			status = new Status(IStatus.ERROR, "com.cisco.p3.apps.reporter", IStatus.ERROR,
					"format " + format + " unknown", null);
	return status;
	}
	
	/**
	 * @param format
	 * @param report
	 * @return true if this format is valid for this report
	 */
	private boolean formatMatchesReport(String format, ReportInstance report) {
		// Image formats need the chart look to be shown and table formats need the table look; pdf
		// and any other string are accepted here.
		if (format.equalsIgnoreCase("png") || format.equalsIgnoreCase("jpeg")) {
			return report.getTemplate().getLook().getChartLook().isShow();
		} else if (format.equalsIgnoreCase("csv") || format.equalsIgnoreCase("qcsv")) {
			return report.getTemplate().getLook().getTableLook().isShow();
		} else {
			return true;
		}
	}

	/**
	 * Make sure all the dynamic preferences for the given repository appear in the
	 * plugin's preference store.
	 * 
	 * @param line
	 * @param repository
	 */
	private void preparePreferences(CommandLine line, ITemplateRepository repository) {
		DbServer server = null;
		// The active server is stored as an encoded string; an empty string means none has been
		// chosen.
		String currentSt = ReporterPlugin.getDefault().getPreferenceStore().getString("reporter.databases.current");
		if (currentSt.length() > 0)
			server = DatabasesPreferencePage.decodeDBString(currentSt);

		// The database is switched only when all four db options are present; a partial set is not
		// applied, and the stored server stays in use.
		boolean changeDb = line.hasOption(OPTION_DBDRIVER) && line.hasOption(OPTION_DBURL)
			&& line.hasOption(OPTION_DBUSER) && line.hasOption(OPTION_DBPASSWORD);
		// Without a stored server, all four options are the only source of connection details.
		if (server == null && !changeDb) 
			errExit("No DB has been activated, so you must specify all db options (driver, url, user, password)");
			
		String driver = line.hasOption(OPTION_DBDRIVER) ? line.getOptionValue(OPTION_DBDRIVER) : server.getDriver();
		String url = line.hasOption(OPTION_DBURL) ? line.getOptionValue(OPTION_DBURL) : server.getUrl();
		String user = line.hasOption(OPTION_DBUSER) ? line.getOptionValue(OPTION_DBUSER) : server.getUser();
		String password = line.hasOption(OPTION_DBPASSWORD) ? line.getOptionValue(OPTION_DBPASSWORD) : server.getPassword();
		
		DatabasesManager dbManager = ReporterPlugin.getDefault().getDatabasesManager();
		// setCurrentDBServer connects, and a SQLException ends the process with status 2.
		if (changeDb) {
			try {
				dbManager.setCurrentDBServer(null, new DbServer(driver, url, user, password));
			} catch (SQLException e) {
				errExit("Failed to connect to DB " + url);
			}
		}
		// The policysce value is saved under the key that repPrefName builds from the repository
		// and the name policy_se_ip; createCmdLine reads the same key back.
		Preferences pluginPrefs = ReporterPlugin.getDefault().getPluginPreferences();
		RepositoryPreference p = new RepositoryPreference();
		p.setId(0);
		p.setLabel("n/a");
		p.setMandatory(true);
		p.setName("policy_se_ip");
		pluginPrefs.setValue(RepositoriesManager.repPrefName(repository, p), line.getOptionValue(OPTION_POLICYSCE));
	}

	/**
	 * Returns the first template whose name matches exactly, case-sensitively, across all
	 * repositories and groups, or null if none does.
	 */
	private Template findTemplateByName(ITemplateRepository[] repositories, String templateName) {
		for (ITemplateRepository r : repositories) {
			for (TemplateGroup g : r.getTemplateGroups()) {
				for (Template t : g.getTemplates()) {
					if (t.getName().equals(templateName))
						return t;
				}
			}
		}
		return null;
	}

	/**
	 * Same search as findTemplateByName, one level deeper, returning the first matching instance
	 * or null.
	 */
	private ReportInstance findReportForName(ITemplateRepository[] repositories,
			String reportName) {
		for (ITemplateRepository r : repositories) {
			for (TemplateGroup g : r.getTemplateGroups()) {
				for (Template t : g.getTemplates()) {
					for (ReportInstance ri : t.getReportInstances()) {
						if (ri.getName().equals(reportName))
							return ri;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Polls every two seconds while the repository reports that it is not initialized. After
	 * timeout seconds it returns quietly, so callers cannot tell a timeout from success.
	 */
	private void waitForRepositoryInitialization(ITemplateRepository repository, int timeout) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (repository.isNotInitializedStatic()) {
			//in case we waiting more than timeout seconds
			if (System.currentTimeMillis() - start > timeout*1000){
				return;
			}
			Thread.sleep(2000);
		}
	}

	/**
	 * Exits the whole VM with status 2, so nothing after the call runs.
	 */
	private void errExit(String message) {
		System.err.println(message);
		System.exit(2);
	}

	/**
	 * OptionBuilder keeps static state: each group of calls configures it and create() consumes
	 * and resets it, so a group must stay together and be followed by its own create.
	 */
	private Options prepareOptions() {
		Option helpOpt = new Option(OPTION_HELP,  "print this message" );
		Option listOpt = new Option(OPTION_LIST, "list all reports");

		
    	// -dbdriver, -dburl, -dbuser, -dbpassword, -o, -policysce and -format are marked required;
    	// leaving any out makes the full parse fail and run falls back to the show-only set.
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "class" );
		OptionBuilder.isRequired(true);
		OptionBuilder.withDescription( "DB driver class name" );
		Option dbdriverOpt = OptionBuilder.create(OPTION_DBDRIVER);
		
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "url" );
		OptionBuilder.isRequired(true);
		OptionBuilder.withDescription( "DB Connection URL" );
		Option dburlOpt = OptionBuilder.create(OPTION_DBURL);
	
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "name" );
		OptionBuilder.isRequired(true);
		OptionBuilder.withDescription( "DB user name" );
		Option dbuserOpt = OptionBuilder.create(OPTION_DBUSER);
	
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "passwd" );
		OptionBuilder.isRequired(true);
		OptionBuilder.withDescription( "DB password" );
		Option dbpasswordOpt = OptionBuilder.create(OPTION_DBPASSWORD);
		
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "report" );
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription( "report instance name" );
		Option reportOpt = OptionBuilder.create(OPTION_REPORT_NAME);
		
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "template" );
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription( "template name" );
		Option templateOpt = OptionBuilder.create(OPTION_TEMPLATE_NAME);
		
    	// -show takes no argument; it is a flag.
    	OptionBuilder.isRequired(false);
		OptionBuilder.withDescription( "show report or template strucure, instead of executing it" );
		Option showOpt = OptionBuilder.create(OPTION_SHOW);
		
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "file" );
		OptionBuilder.isRequired(true);
		OptionBuilder.withDescription( "destination file name" );
		Option outfileOpt =  OptionBuilder.create(OPTION_OUTFILE);
		
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "sce IP");
		OptionBuilder.isRequired(true);
		OptionBuilder.withDescription( "IP of policy SCE" );
		Option policySceOpt =  OptionBuilder.create(OPTION_POLICYSCE);
		
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "format" );
		OptionBuilder.isRequired(true);
		OptionBuilder.withDescription( "output format (png/jpeg/csv/qcsv/pdf)" );
		Option formatOpt =  OptionBuilder.create(OPTION_FORMAT);
		
    	// hasArgs with separator ';' turns one quoted argument such as "a=1;b=2" into separate
    	// values for run to split on '='.
    	OptionBuilder.hasArgs();
		OptionBuilder.withArgName( "parameters" );
		OptionBuilder.isRequired(false);
		OptionBuilder.withValueSeparator(';');
		OptionBuilder.withDescription( "parameters delimited by ;" );
		Option paramsOpt =  OptionBuilder.create(OPTION_PARAMS);

		
    	// The 'x' separator splits "640x480" into two values; exportResults still reads them as
    	// strings and parses them itself.
    	OptionBuilder.hasArgs();
		OptionBuilder.withArgName( "size" );
		OptionBuilder.isRequired(false);
		OptionBuilder.withValueSeparator('x');
		OptionBuilder.withType(Integer.class);
		OptionBuilder.withDescription( "output pixel size for images (eg 640x480)" );
		Option sizeOpt =  OptionBuilder.create(OPTION_SIZE);
		
    	OptionBuilder.hasArgs();
		OptionBuilder.withArgName( "hierarchy" );
		OptionBuilder.isRequired(false);
		OptionBuilder.withValueSeparator(';');
		OptionBuilder.withDescription( "[services,sorted];[level];[group-for sorted only]" );
		Option hierarchyOpt =  OptionBuilder.create(OPTION_HIERARCHY);
		
		
		// The order of addOption calls is only the insertion order; the help output prints options
		// sorted by name.
		Options options = new Options();
		options.addOption(helpOpt);
		options.addOption(listOpt);
		options.addOption(showOpt);
		options.addOption(reportOpt);
		options.addOption(templateOpt);
		options.addOption(outfileOpt);
		options.addOption(dbdriverOpt);
		options.addOption(dburlOpt);
		options.addOption(dbuserOpt);
		options.addOption(dbpasswordOpt);
		options.addOption(policySceOpt);
		options.addOption(paramsOpt);
		options.addOption(formatOpt);
		options.addOption(sizeOpt);
		options.addOption(hierarchyOpt);
		return options;
	}
	
	/**
	 * Holds only help, list, show, report and template, none of them required, so a show request
	 * parses without database or output options.
	 */
	private Options prepareOptionsForShow() {
		Option helpOpt = new Option(OPTION_HELP,  "print this message" );
		Option listOpt = new Option(OPTION_LIST, "list all reports");
	
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "report" );
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription( "report instance name" );
		Option reportOpt = OptionBuilder.create(OPTION_REPORT_NAME);
		
    	OptionBuilder.hasArg();
		OptionBuilder.withArgName( "template" );
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription( "template name" );
		Option templateOpt = OptionBuilder.create(OPTION_TEMPLATE_NAME);
		
    	OptionBuilder.isRequired(false);
		OptionBuilder.withDescription( "show report or template strucure, instead of executing it" );
		Option showOpt = OptionBuilder.create(OPTION_SHOW);
		

		Options options = new Options();
		options.addOption(helpOpt);
		options.addOption(listOpt);
		options.addOption(showOpt);
		options.addOption(reportOpt);
		options.addOption(templateOpt);
		return options;
	}

	/**
	 * The trailing true makes HelpFormatter build the usage line from the options themselves.
	 */
	private void usage(Options options) {
		String cmdLineSyntax = REPORTER_CMD_NAME;
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(cmdLineSyntax, options, true );
	}
	
	/**
	 * Builds a multi-line command that would rerun this report: name, output file and format,
	 * current database, stored policysce value, parameters and hierarchy.
	 */
	public static String createCmdLine(ReportInstance report) {
		StringBuffer sb = new StringBuffer();
		
		sb.append(REPORTER_CMD_NAME + " ");
		sb.append("-" + OPTION_REPORT_NAME + " \"" + report.getName() + "\"\n  ");
		sb.append(getOutputCmd(report.getTemplate(), report.getName()));
		
		// All four database values, including the password, come from the current server and are
		// written only when one is defined.
		if (ReporterPlugin.getDefault().getDatabasesManager().isCurrentDBDefined()) {
			DbServer d = ReporterPlugin.getDefault().getDatabasesManager().getCurrentDbServer();
			sb.append("-" + OPTION_DBDRIVER + " \"" + d.getDriver() + "\"\n  ");
			sb.append("-" + OPTION_DBURL + " \"" + d.getUrl() + "\"\n  ");
			sb.append("-" + OPTION_DBUSER + " \"" + d.getUser() + "\"\n  ");
			sb.append("-" + OPTION_DBPASSWORD + " \"" + d.getPassword() + "\"\n  ");
		}
		
		// Only the name is set on the preference object, which is enough for repPrefName to build
		// the key that preparePreferences writes.
		Preferences pluginPrefs = ReporterPlugin.getDefault().getPluginPreferences();
		RepositoryPreference p = new RepositoryPreference();
		p.setName("policy_se_ip");
		String policySE = pluginPrefs.getString(
			RepositoriesManager.repPrefName(report.getTemplate().getRepository(), p));
		if (policySE.length() > 0)
			sb.append("-" + OPTION_POLICYSCE + " \"" + policySE + "\"\n  ");
		
		// Only parameters holding a setting are written. Example: settings a=1 and b=2 give
		// -params "a=1;b=2"; with no settings the result is -params "".
		String params = "-" + OPTION_PARAMS + " \"";
		for (String key : report.getParamNames()) {
			if (!report.hasSetting(key))
				continue;
			params += key + "=" + report.getSetting(key) + ";";
		}
		if (params.endsWith(";"))
			params = params.substring(0, params.length() - 1);
		sb.append(params + "\"\n");
					
		
		// An open report view of a services template supplies its current tree type: validateHierarchy
		// takes a tree for services templates only. Otherwise the template's defaults are used.
		if (report.getMyReportView() != null && report.getTemplate().isServices()) {
			sb.append(getHierarchyCmd(report.getMyReportView().getHierarchyTree()));
		} else {
			sb.append(getHierarchyCmd(report.getTemplate()));
		}
		
		return sb.toString();
	}

	/**
	 * @param t
	 * @return cmd line text for given template
	 */
	public static String createCmdLine(Template t) {
		// Same layout as the report version, but every template parameter is listed, so the output
		// can be edited into a runnable command.
		StringBuffer sb = new StringBuffer();
		
		sb.append(REPORTER_CMD_NAME + " ");
		sb.append("-" + OPTION_TEMPLATE_NAME + " \"" + t.getName() + "\"\n  ");
		sb.append(getOutputCmd(t, t.getName()));
		
		if (ReporterPlugin.getDefault().getDatabasesManager().isCurrentDBDefined()) {
			DbServer d = ReporterPlugin.getDefault().getDatabasesManager().getCurrentDbServer();
			sb.append("-" + OPTION_DBDRIVER + " \"" + d.getDriver() + "\"\n  ");
			sb.append("-" + OPTION_DBURL + " \"" + d.getUrl() + "\"\n  ");
			sb.append("-" + OPTION_DBUSER + " \"" + d.getUser() + "\"\n  ");
			sb.append("-" + OPTION_DBPASSWORD + " \"" + d.getPassword() + "\"\n  ");
		}
		
		Preferences pluginPrefs = ReporterPlugin.getDefault().getPluginPreferences();
		RepositoryPreference p = new RepositoryPreference();
		p.setName("policy_se_ip");
		String policySE = pluginPrefs.getString(
			RepositoriesManager.repPrefName(t.getRepository(), p));
		if (policySE.length() > 0)
			sb.append("-" + OPTION_POLICYSCE + " \"" + policySE + "\"\n  ");
		
		String params = "-" + OPTION_PARAMS + " \"";
		// A parameter with a non-empty default is written as name=default; one without is written
		// as name=___, a marker for the user to replace.
		for (Object key : t.getAllParameters().keySet()) {
			String defaultval = t.getParamForName((String) key).getDefaultval();
			if (defaultval != null && defaultval.length() > 0)
				params += key + "=" + defaultval + ";";
			else
				params += key + "=___;"; 
		}
		if (params.endsWith(";"))
			params = params.substring(0, params.length() - 1);
		sb.append(params + "\"\n");
					
		sb.append(getHierarchyCmd(t));
		
		return sb.toString();
	}

	/**
	 * @param t
	 * @param name
	 * @return cmd line text for the output file, named as given, and its format: the chart as png,
	 * or else the table as csv
	 */
	private static String getOutputCmd(Template t, String name) {
		// The output file is named after the report or template; png is chosen when the chart is
		// shown, otherwise csv.
		String format = t.getLook().getChartLook().isShow() ? "png" : "csv";
		return "-" + OPTION_OUTFILE + " \"" + name + "\"\n  -" + OPTION_FORMAT + " " + format + "\n  ";
	}

	/**
	 * @param t
	 * @return cmd line text forhierarchy for given template
	 */
	private static String getHierarchyCmd(Template t) {
		// Default level and group come from the preference store; an unset integer preference
		// reads as 0.
		int defaultSortedGroup = ReporterPlugin.getDefault().getPreferenceStore().getInt("reporter.hierarchy.sorted.group.num");	
		int defaultServicesLevel = ReporterPlugin.getDefault().getPreferenceStore().getInt("reporter.hierarchy.services.level");

		// A services template with multiple datasets gets "services;level"; any other
		// multiple-dataset template gets "sorted;level;group", for example  -hierarchy
		// "sorted;2;4" . Single-dataset templates get no hierarchy option.
		if (t.isServices() && t.isMultipleDataSets()) {
			return  " -" + OPTION_HIERARCHY + " \"services;" + defaultServicesLevel+"\" ";
		} else if (t.isMultipleDataSets())  {
			return  " -" + OPTION_HIERARCHY + " \"sorted;" + defaultServicesLevel+";"+ defaultSortedGroup + "\" ";
		} 
		return "";
	}

	/**
	 * @param treeType type of the hirarchy
	 * @return cmd line text for hierarchy tree
	 */
	private static String getHierarchyCmd(HierarchyTreeType treeType) {
		// Uses the same preference defaults as the template version, but the tree type comes from
		// an open report view.
		int defaultSortedGroup = ReporterPlugin.getDefault().getPreferenceStore().getInt("reporter.hierarchy.sorted.group.num");	
		int defaultServicesLevel = ReporterPlugin.getDefault().getPreferenceStore().getInt("reporter.hierarchy.services.level");
		
		// Tree types other than SERVICES and SORTED produce no hierarchy option.
		if (treeType == HierarchyTreeType.SERVICES) {
			return  " -" + OPTION_HIERARCHY + " \"services;" + defaultServicesLevel+"\" ";
		} else if (treeType == HierarchyTreeType.SORTED)  {
			return  " -" + OPTION_HIERARCHY + " \"sorted;" + defaultServicesLevel+";"+ defaultSortedGroup + "\" ";
		} 
		return "";		
	}

}
