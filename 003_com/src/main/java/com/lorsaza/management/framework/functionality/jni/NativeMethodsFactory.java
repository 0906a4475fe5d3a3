package com.lorsaza.management.framework.functionality.jni;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;

/**
 * Gives the box's native library: the class that the class path names as the service
 * NativeMethodsInterface (in META-INF/services). One instance serves the functions and the
 * direct link methods.
 */
public class NativeMethodsFactory
{
	private static Logger logcat = Logger.getLogger(NativeMethodsFactory.class);

	private static NativeMethodsInterface nativeMethods;

	public static synchronized NativeMethodsInterface getNativeMethods()
	{
		if (nativeMethods == null)
		{
			Iterator<NativeMethodsInterface> i = ServiceLoader.load(NativeMethodsInterface.class).iterator();
			if (!i.hasNext())
				throw new IllegalStateException("no native library: nothing on the class path provides " + NativeMethodsInterface.class.getName());
			nativeMethods = i.next();
			logcat.info("native library: " + nativeMethods.getClass().getName());
		}
		return nativeMethods;
	}

	public static DirectLinkNativeMethodsInterface getDirectLinkNativeMethods()
	{
		return (DirectLinkNativeMethodsInterface) getNativeMethods();
	}
}
