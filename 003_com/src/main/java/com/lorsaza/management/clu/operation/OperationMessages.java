package com.lorsaza.management.clu.operation;

import com.lorsaza.management.common.userlog.CustomUserLogMessages;

/**
 * The texts of the command-line tools, by key, from the OperationMessages bundle.
 */
public class OperationMessages extends CustomUserLogMessages
{
    public OperationMessages()
    {
        super("com.lorsaza.management.clu.operation.OperationMessages");
    }
}
