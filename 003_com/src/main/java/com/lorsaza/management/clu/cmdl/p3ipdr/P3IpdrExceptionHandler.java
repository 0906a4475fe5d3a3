package com.lorsaza.management.clu.cmdl.p3ipdr;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;

/**
 * The exception handler of the p3ipdr operations.
 */
public class P3IpdrExceptionHandler extends OperationExceptionHandler
{
}
