package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;

/**
 * The exception handler of the p3radius operations.
 */
public class P3RadiusExceptionHandler extends OperationExceptionHandler
{
}
