package com.lorsaza.management.clu.operation;

import com.lorsaza.management.framework.client.SessionObject;

/**
 * Prints the usage of a tool, from the message of the key "<tool>.usage".
 */
public class HelpOperation extends Operation
{
    private String myCommandName;

    public HelpOperation(String argCommandName)
    {
        super(new OperationExceptionHandler());
        myCommandName = argCommandName;
    }

    public boolean isSessionRequired()
    {
        return false;
    }

    public void run(SessionObject argSession)
    {
        println(msgFormat.get(myCommandName + ".usage", null));
        setResult(3000);
    }
}
