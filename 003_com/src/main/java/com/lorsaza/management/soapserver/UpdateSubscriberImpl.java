/*
 * Turns SOAP subscriber requests into JMX calls: each public method reads a QuerySubscriberIn,
 * fills in defaults and invokes the "login" or "logout" operation of the MBean named
 * MBeanNames.SMM. The MBeanServer is a static field that every instance shares; it is set by the
 * one-argument constructor or by setMbeanServer, and must be set before either request method
 * runs, because the no-argument constructor leaves it untouched. JMX failures are logged at debug
 * level and rethrown as RemoteException.
 */
package com.lorsaza.management.soapserver;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.soapserver.generated.QuerySubscriberIn;

import java.rmi.RemoteException;
import java.util.Arrays;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class UpdateSubscriberImpl implements UpdateSubscriberInterface {

	private static Logger logcat = Logger
			.getLogger(UpdateSubscriberImpl.class);

	/**
	 * Static, so every instance uses the server most recently assigned by any constructor call or
	 * setter.
	 */
	private static MBeanServer mbeanServer;
	

       public UpdateSubscriberImpl(){}

	public UpdateSubscriberImpl(MBeanServer mbeanServer){
		logcat.debug("Constructor UpdateSubscriberImpl(MBeanServer) called");
		// Although written through this, the assignment changes the static field, so it also
		// replaces the server used by instances created earlier.
		this.mbeanServer = mbeanServer;
	}
	
	@Override
	/** <code>in param - subscriberIn</code> is having the following fileds
	 * subscriberId        = <b>Mandatory</b>
	 * keys                = <b>optional</b>
	 * values              = <b>optional</b>
	 * mappings            = <b>optional</b>
	 * mappingTypes        = <b>optional</b>       
	 */
	public void updateSubscriberDetails(
			QuerySubscriberIn subscriberIn) throws RemoteException {
		logcat.debug("UpdateSubscriberImpl::updateSubscriberDetails invoked");
		String subsName = subscriberIn.getSubscriberId();
		String[] mappings =  subscriberIn.getMappings();
		
		// When the caller sends no mapping types or an empty array, a single type 0 is sent; any
		// non-empty array is passed through unchanged.
		short[] mappingTypes = new short[]{(short) 0};
		if(subscriberIn.getMappingTypes()!=null && subscriberIn.getMappingTypes().length>0){
			mappingTypes = subscriberIn.getMappingTypes();
		}
		String[] propertyKeys = subscriberIn.getKeys();
		String [] propertyValue = subscriberIn.getValues();
		String domain = null;   

		// These values are always sent to login as they are: domain null, isMappingAdditive true
		// and autoLogoutTime -1.
		boolean isMappingAdditive = true;
		int autoLogoutTime = -1;
		
		try {
			String STRING_ARRAY_CLASS_NAME =String[].class.getName();
			String SHORT_ARRAY_CLASS_NAME =	short[].class.getName();
			String BOOLEAN_CLASS_NAME = Boolean.class.getName();
			String BOOLEAN_ARRAY_CLASS_NAME = Boolean[].class.getName();
			String INTEGER_CLASS_NAME = Integer.class.getName();
			// Always true on this path and sent as the last login argument.
			boolean calledFromIntroducedPull = true;
			
			// checking the Validity of SubscriberName
			SubscriberName.checkValidity(subsName);
			
			// One true flag per property key, so its length always matches propertyKeys; it stays
			// null when no keys are given.
			boolean[] overwriteIfExists = null;
			if(propertyKeys!=null){
				overwriteIfExists = new boolean[propertyKeys.length];
				Arrays.fill(overwriteIfExists, true);	
			}
			
			// The signature array must list a type for each argument in the same order, because
			// JMX picks the operation by these names. The primitive boolean and int arguments are
			// autoboxed, so their entries name the wrapper classes. Adding an argument means
			// changing both arrays together.
			mbeanServer.invoke(MBeanNames.SMM,"login",new Object[] {subsName, mappings,
					mappingTypes,propertyKeys,propertyValue,overwriteIfExists,domain,isMappingAdditive,autoLogoutTime,calledFromIntroducedPull},
					new String[] { subsName.getClass().getName(),STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME,
					STRING_ARRAY_CLASS_NAME,STRING_ARRAY_CLASS_NAME,BOOLEAN_ARRAY_CLASS_NAME,String.class.getName() ,BOOLEAN_CLASS_NAME,INTEGER_CLASS_NAME,BOOLEAN_CLASS_NAME });
		}catch (InstanceNotFoundException e) {
			// Every failure is logged at debug level and reported to the caller as a
			// RemoteException. An invalid name ends the call before login is invoked.
			logcat.debug("InstanceNotFoundException Occured --" + e.getMessage());
			throw new RemoteException("updateSubscriberDetails failed", e);
		} catch (MBeanException e) {
			logcat.debug("MBeanException Occured -- TargetException --" + e.getTargetException());
			throw new RemoteException("updateSubscriberDetails failed", e);
		} catch (ReflectionException e) {
			logcat.debug("ReflectionException Occured --" + e.getTargetException());
			throw new RemoteException("updateSubscriberDetails failed", e);
		}catch (SubscriberIllegalName e) {
			logcat.debug("SubscriberIllegalName Exception Occured --" + e);
			throw new RemoteException("updateSubscriberDetails failed", e);
		} 
	}

	
	public void logout(
			QuerySubscriberIn subscriberIn) throws RemoteException {
		logcat.debug("UpdateSubscriberImpl::logout invoked");
		String subsName = subscriberIn.getSubscriberId();
		String[] mappings =  subscriberIn.getMappings();
		
		short[] mappingTypes = new short[]{(short) 0};
		if(subscriberIn.getMappingTypes()!=null &&subscriberIn.getMappingTypes().length>0 ){
			mappingTypes = subscriberIn.getMappingTypes();
		}
		
		try {
			String STRING_ARRAY_CLASS_NAME =String[].class.getName();
			String SHORT_ARRAY_CLASS_NAME =	short[].class.getName();
			
			// Only the name, mappings and mapping types go to logout; any keys or values in the
			// request are ignored.
			mbeanServer.invoke(MBeanNames.SMM,"logout",
			new Object[] {subsName, mappings,mappingTypes},
	        new String[] { subsName.getClass().getName(),STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME }); 
		} catch (InstanceNotFoundException e) {
			logcat.debug("InstanceNotFoundException Occured --" + e.getMessage());
			throw new RemoteException("logout failed", e);
		} catch (MBeanException e) {
			logcat.debug("MBeanException Occured -- TargetException --" + e.getTargetException());
			throw new RemoteException("logout failed", e);
		} catch (ReflectionException e) {
			logcat.debug("ReflectionException Occured  --" + e.getMessage());
			throw new RemoteException("logout failed", e);
		}
	}
	
	/**
	 * The getter and setter act on the shared static server, so a change affects every instance.
	 */
	public static MBeanServer getMbeanServer() {
		return mbeanServer;
	}

	public static void setMbeanServer(MBeanServer mbeanServer) {
		UpdateSubscriberImpl.mbeanServer = mbeanServer;
	}
	
}
