/*
 * Picks a tool parser from the first argument, hands it the remaining arguments, and runs the
 * operation that parser builds. A session is opened first only when the operation asks for one.
 * Any failure before an operation exists returns 3001 directly. After that, the operation's own
 * result and message decide the outcome, and a thrown exception goes to the operation's exception
 * handler. The session is passed to disconnect in a finally block, whether the run ends normally
 * or throws.
 */
package com.lorsaza.management.clu;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.cmdl.p3ipdr.P3IpdrParser;
import com.lorsaza.management.clu.cmdl.p3qm.P3QmParser;
import com.lorsaza.management.clu.cmdl.p3radius.P3RadiusParser;
import com.lorsaza.management.clu.cmdl.subsdbmng.SubsDbMngParser;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.framework.client.SessionObject;

import jargs.gnu.CmdLineParser;

import org.apache.log4j.PropertyConfigurator;

/**
 * The command-line tools: "CluMain tool [options]" with the tool p3subsdb, p3qm, p3ipdr or
 * p3radius. The tool's parser reads the options and gives the operation, which runs over a
 * session to the agent at the system properties prpc.host (default localhost) and prpc.port
 * (default 14374). The exit status is 0 when the operation's result is 3000, 1 otherwise.
 */
public class CluMain
{
    public static final String HOST_PROPERTY = "prpc.host";
    public static final String PORT_PROPERTY = "prpc.port";
    public static final String DEFAULT_HOST = "localhost";
    public static final int DEFAULT_PORT = 14374;

    public static void main(String[] args)
    {
        PropertyConfigurator.configure(CluMain.class.getResource("log4j-clu.properties"));
        // Any result other than 3000 maps to exit status 1, including the 3001 returned for bad
        // arguments.
        System.exit(run(args) == 3000 ? 0 : 1);
    }

    /**
     * Runs the tool the first argument names and gives the operation's result.
     */
    public static int run(String[] args)
    {
        // With no arguments or an unknown tool name, parser stays null and only the usage line is
        // printed.
        ConnectionArgParser parser = (args.length > 0 ? createParser(args[0]) : null);
        if (parser == null)
        {
            System.err.println("usage: CluMain p3subsdb|p3qm|p3ipdr|p3radius [options]; --help shows the tool's options");
            return 3001;
        }
        parser.setCommandName(args[0]);
        // Drops the tool name so the tool parser sees only its own options: for
        // {"p3qm","--show-config"} toolArgs is {"--show-config"}, and a lone tool name gives an
        // empty array.
        String[] toolArgs = new String[args.length - 1];
        System.arraycopy(args, 1, toolArgs, 0, toolArgs.length);
        try
        {
            parser.parseArgs(toolArgs);
        }
        catch (CmdLineParser.OptionException e)
        {
            System.err.println(e.getMessage() + ". Use --help for more information");
            return 3001;
        }
        // Null here means neither --help nor any operation flag was given.
        Operation operation = parser.getOperation();
        if (operation == null)
        {
            System.err.println("No operation given. Use --help for more information");
            return 3001;
        }

        boolean verbose = parser.getVerbose();
        String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
        // Integer.getInteger also falls back to the default when the property is set but is not a
        // decimal number.
        int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT).intValue();
        SessionObject session = null;
        try
        {
            if (operation.isSessionRequired())
            {
                // The prefix is set before connecting, so it is already on the handler when an
                // exception from connectRPC reaches the catch below.
                operation.getExceptionHandler().setPrefix("Failed to connect to " + host + ':' + port + ':');
                session = ConnectUtils.connectRPC(host, port, verbose);
            }
            operation.run(session);
        }
        catch (Exception e)
        {
            operation.getExceptionHandler().handleException(e);
        }
        finally
        {
            // session is still null here when no session was required or when connectRPC threw,
            // and disconnect is called with it in both cases.
            ConnectUtils.disconnect(session, verbose);
        }
        // ends the operation's last line
        operation.printInNewLine("");
        // The message is printed only for a failed result, and only if the operation set one.
        if (operation.getResult() != 3000 && operation.getResultMessage() != null)
            System.err.println(operation.getResultMessage());
        return operation.getResult();
    }

    /**
     * The tool name must match exactly, including case; any other name yields null.
     */
    private static ConnectionArgParser createParser(String tool)
    {
        if (tool.equals("p3subsdb"))
            return new SubsDbMngParser();
        if (tool.equals("p3qm"))
            return new P3QmParser();
        if (tool.equals("p3ipdr"))
            return new P3IpdrParser();
        if (tool.equals("p3radius"))
            return new P3RadiusParser();
        return null;
    }
}
