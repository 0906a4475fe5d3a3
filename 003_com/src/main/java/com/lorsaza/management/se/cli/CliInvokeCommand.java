/*
 * On every call execute resolves the operation's parameter types from the target's MBeanInfo,
 * builds the arguments with convert, and invokes the operation; the resolved types also serve as
 * the invoke signature.
 */
package com.lorsaza.management.se.cli;

import java.text.MessageFormat;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Runs a CLI command as an operation of an MBean: the words at the given indexes of the line are
 * its arguments, converted to the types of the operation's parameters. With an output format
 * (java.text.MessageFormat), the result is written through it as {0}. A failure is written as the
 * command's answer.
 */
public class CliInvokeCommand implements CliCommand
{
	private static Logger logcat = Logger.getLogger(CliInvokeCommand.class);

	private ObjectName target;
	private String outputFormat;
	private int[] argumentIndexes;
	private String operation;

	public CliInvokeCommand(ObjectName target, String outputFormat, int[] argumentIndexes, String operation)
	{
		this.target = target;
		this.outputFormat = outputFormat;
		// A null index array means an operation with no parameters.
		this.argumentIndexes = argumentIndexes == null ? new int[0] : argumentIndexes;
		this.operation = operation;
	}

	public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
	{
		try
		{
			String[] signature = getSignature(mbeanServer);
			Object[] params = new Object[argumentIndexes.length];
			// Arguments pair by position: argumentIndexes {2} with words {"set","limit","5"} and
			// signature {"int"} pass the Integer 5.
			for (int i = 0; i < params.length; i++)
				params[i] = convert(tokens[argumentIndexes[i]], signature[i]);
			Object result = mbeanServer.invoke(target, operation, params, signature);
			// Without a format the result is discarded; a null result prints as "null".
			if (outputFormat != null)
				writer.writeln(MessageFormat.format(outputFormat, new Object[] { String.valueOf(result) }));
		}
		catch (Exception e)
		{
			Throwable cause = e;
			// Walks to the innermost cause so that the message shown is the operation's own, not
			// that of the MBeanException wrapping it; a cause without a message prints "Error -
			// null".
			while (cause.getCause() != null)
				cause = cause.getCause();
			logcat.debug(operation + " of " + target + " failed", e);
			writer.writeln("Error - " + cause.getMessage());
		}
	}

	private String[] getSignature(MBeanServer mbeanServer) throws Exception
	{
		MBeanOperationInfo[] operations = mbeanServer.getMBeanInfo(target).getOperations();
		for (int i = 0; i < operations.length; i++)
		{
			MBeanParameterInfo[] parameters = operations[i].getSignature();
			// The first operation with the same name and parameter count wins; overloads that
			// differ only in parameter types are not told apart.
			if (operations[i].getName().equals(operation) && parameters.length == argumentIndexes.length)
			{
				String[] signature = new String[parameters.length];
				for (int j = 0; j < parameters.length; j++)
					signature[j] = parameters[j].getType();
				return signature;
			}
		}
		throw new IllegalArgumentException("no operation " + operation + " with " + argumentIndexes.length + " parameters in " + target);
	}

	private static Object convert(String token, String type)
	{
		// Primitive and wrapper names are treated alike; a non-numeric word throws
		// NumberFormatException, which execute reports as an error line.
		if (type.equals("int") || type.equals(Integer.class.getName()))
			return Integer.valueOf(token);
		if (type.equals("long") || type.equals(Long.class.getName()))
			return Long.valueOf(token);
		// Any word other than "true", in any letter case, becomes false.
		if (type.equals("boolean") || type.equals(Boolean.class.getName()))
			return Boolean.valueOf(token);
		// Every other type gets the word unchanged as a String.
		return token;
	}
}
