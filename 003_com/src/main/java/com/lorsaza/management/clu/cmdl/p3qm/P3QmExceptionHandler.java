package com.lorsaza.management.clu.cmdl.p3qm;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;

/**
 * The exception handler of the p3qm operations.
 */
public class P3QmExceptionHandler extends OperationExceptionHandler
{
}
