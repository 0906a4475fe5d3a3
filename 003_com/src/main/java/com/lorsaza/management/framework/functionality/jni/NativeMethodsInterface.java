package com.lorsaza.management.framework.functionality.jni;

import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;

import javax.management.NotificationListener;

/**
 * The functions of the box's native library that the FUNCTIONALITY MBean serves by name, and the
 * box's notifications. A function takes and gives named values; one that fails throws with the
 * box's error text.
 */
public interface NativeMethodsInterface
{
	Arguments invoke(String function, Arguments args) throws NativeMethodStatusFailException;

	/**
	 * The box hands each of its notifications to the listener: its type, with its values as the
	 * Arguments in the user data.
	 */
	void setNotificationListener(NotificationListener listener);
}
