package com.lorsaza.management.clu.operation;

import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * One command of a command-line tool. run does the command over the session to the agent, prints
 * what it shows and sets the result: 3000 for success, 3001 with a message for a failure. An
 * exception that run throws goes to the operation's exception handler.
 */
public abstract class Operation
{
    protected OperationMessages msgFormat = new OperationMessages();

    private OperationExceptionHandler myExceptionHandler;
    private int myResult = 0;
    private String myResultMessage = null;
    private boolean myLineStarted = false;

    public Operation(OperationExceptionHandler argExceptionHandler)
    {
        myExceptionHandler = argExceptionHandler;
        myExceptionHandler.setOperation(this);
    }

    public abstract void run(SessionObject argSession) throws Exception;

    /**
     * Whether run needs a session to the agent; an operation that works locally gets none.
     */
    public boolean isSessionRequired()
    {
        return true;
    }

    public OperationExceptionHandler getExceptionHandler()
    {
        return myExceptionHandler;
    }

    public void print(String text)
    {
        System.out.print(text);
        System.out.flush();
        myLineStarted = !text.endsWith("\n");
    }

    public void println(String text)
    {
        System.out.println(text);
        myLineStarted = false;
    }

    /**
     * Prints the text at the start of a line, ending the current line first if it holds text.
     */
    public void printInNewLine(String text)
    {
        if (myLineStarted)
            System.out.println();
        print(text);
    }

    public void setResult(int argResult)
    {
        setResult(argResult, null);
    }

    public void setResult(int argResult, String argMessage)
    {
        myResult = argResult;
        myResultMessage = argMessage;
    }

    public int getResult()
    {
        return myResult;
    }

    public String getResultMessage()
    {
        return myResultMessage;
    }

    /**
     * Fills keys and values, which have the size of the properties, with their names and values,
     * in step.
     */
    protected void splitPropertiesToKeysAndValues(Properties argProperties, String[] argKeys, String[] argValues)
    {
        int i = 0;
        for (Iterator it = argProperties.entrySet().iterator(); it.hasNext(); i++)
        {
            Map.Entry entry = (Map.Entry) it.next();
            argKeys[i] = (String) entry.getKey();
            argValues[i] = (String) entry.getValue();
        }
    }

    /**
     * How long the calls of the session wait for their reply from now on, in milliseconds.
     */
    protected void setOperationTimeout(long argTimeout, boolean argVerbose, SessionObject argSession)
    {
        if (argVerbose)
            System.err.println("operation timeout set to " + (argTimeout / 1000) + " seconds");
        ((RpcSessionObjectImpl) argSession).setOperationTimeout(argTimeout);
    }

    public String toString()
    {
        return getClass().getName() + "[result=" + myResult + "]";
    }
}
