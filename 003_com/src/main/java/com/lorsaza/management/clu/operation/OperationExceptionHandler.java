package com.lorsaza.management.clu.operation;

import com.lorsaza.management.common.Exceptions;

import org.apache.log4j.Logger;

/**
 * Turns an exception that an operation throws into its failure: result 3001 with the prefix the
 * operation set for the step it was in, followed by the message of the exception's root cause.
 */
public class OperationExceptionHandler
{
    private static Logger logcat = Logger.getLogger(OperationExceptionHandler.class);

    private Operation myOperation = null;
    private String myPrefix = null;

    public void setOperation(Operation argOperation)
    {
        myOperation = argOperation;
    }

    public void setPrefix(String argPrefix)
    {
        myPrefix = argPrefix;
    }

    public void handleException(Exception e)
    {
        logcat.error(e, e);
        Throwable root = Exceptions.getRoot(e);
        String message = (root.getMessage() != null ? root.getMessage() : root.toString());
        myOperation.setResult(3001, (myPrefix != null ? myPrefix.trim() + ' ' + message : message));
    }
}
