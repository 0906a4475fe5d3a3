package com.lorsaza.management.clu.cmdl.subs;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Logger;

/**
 * Checks shared by the operations on the subscribers of a subscriber-management server.
 */
public class SubsOperation
{
    private static Logger logcat = Logger.getLogger(SubsOperation.class);

    /**
     * Whether the operation may run on the server: an operation that changes subscribers runs on
     * the active server of a pair only. When it may not, the operation's result is set to 3001.
     */
    public static boolean checkTopologyRestrictions(Operation argOperation, SessionObject argSession, boolean argModify, boolean argVerbose)
    {
        if (!argModify)
            return true;
        try
        {
            if (argVerbose)
                argOperation.printInNewLine("checking the operational state of the server ... ");
            Integer state = (Integer) argSession.invoke(MBeanNames.AGENT_DELEGATE, "getOperationalState", new Object[0], new String[0]);
            if (argVerbose)
                argOperation.println("done");
            if (state == null || state.intValue() != AgentDelegate.OPERATIONAL_STATE_ACTIVE)
            {
                argOperation.setResult(3001, "The server is not active; subscribers are changed on the active server only");
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            logcat.error(e, e);
            argOperation.setResult(3001, "Failed to get the operational state of the server: " + Exceptions.getRoot(e).getMessage());
            return false;
        }
    }
}
