package com.lorsaza.management.framework.jdmk;

import com.lorsaza.management.common.events.EventManagerApi;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.framework.rpc.RpcPrincipal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.security.auth.Subject;

import org.apache.log4j.Logger;

/**
 * Base of the agent's MBeans: a dynamic MBean that also sends notifications. A subclass declares
 * its attributes in buildDynamicMBeanInfo and answers the ones it knows in getAttribute,
 * setAttribute and invoke, passing the rest to this class:
 * <ul>
 * <li>an attribute X is read by a public getX() or isX() and written by a public setX(value);</li>
 * <li>an operation is a public method of the subclass with the name and number of parameters. When
 * several fit, the signature picks one: each entry may name the parameter's class as
 * Class.getName() or the Java source form ("java.lang.String[]", "String"), and a primitive or
 * primitive array may also be named by its wrapper ("java.lang.Integer", "[Ljava.lang.Boolean;")
 * or as "java.lang.int". Without a signature, the argument values pick one.</li>
 * </ul>
 * The agent calls startMBean and postAllRegister once every listed MBean is registered, and
 * stopMBean when it shuts down.
 */
public abstract class ExtendedMBean extends NotificationBroadcasterSupport
	implements DynamicMBean, MBeanRegistration
{
	private static Logger logcat = Logger.getLogger(ExtendedMBean.class);

	protected MBeanAttributeInfo[] mBeanAttributes = new MBeanAttributeInfo[0];
	protected MBeanOperationInfo[] mBeanOperations = new MBeanOperationInfo[0];

	private static Map<Class, Method[]> operationsByClass = new ConcurrentHashMap<Class, Method[]>();

	private MBeanInfo mBeanInfo;
	protected MBeanServer mbeanServer;
	private ObjectName objectName;

	public MBeanServer getMBeanServer()
	{
		return mbeanServer;
	}

	public ObjectName getObjectName()
	{
		return objectName;
	}

	/**
	 * The name key of the object name.
	 */
	protected String getMBeanName()
	{
		return objectName == null ? getClass().getName() : objectName.getKeyProperty("name");
	}

	protected String getMBeanDescription()
	{
		return getMBeanName();
	}

	public EventManagerApi getEventManagerApi()
	{
		return EventManagerApiFactory.createEventManagerApi(mbeanServer);
	}

	public void startMBean()
	{
		logcat.debug("started " + objectName);
	}

	public void postAllRegister()
	{
		logcat.debug("all MBeans registered, " + objectName + " ready");
	}

	public void stopMBean()
	{
		logcat.debug("stopped " + objectName);
	}

	/**
	 * The RPC session that the current call came in on, or null for a call made inside the agent.
	 */
	public Object getCurrentUserContext()
	{
		Subject subject = Subject.getSubject(AccessController.getContext());
		if (subject == null)
			return null;
		Iterator i = subject.getPrincipals(RpcPrincipal.class).iterator();
		return i.hasNext() ? ((RpcPrincipal) i.next()).getName() : null;
	}

	/**
	 * Builds the MBean info from mBeanAttributes, and the operations from the public methods of
	 * the subclasses.
	 */
	protected void buildDynamicMBeanInfo()
	{
		ArrayList<MBeanOperationInfo> operations = new ArrayList<MBeanOperationInfo>();
		Method[] methods = getOperations();
		for (int i = 0; i < methods.length; i++)
			operations.add(new MBeanOperationInfo(methods[i].getName(), methods[i]));
		mBeanOperations = operations.toArray(new MBeanOperationInfo[operations.size()]);
		mBeanInfo = new MBeanInfo(getClass().getName(), getMBeanDescription(), mBeanAttributes,
				new MBeanConstructorInfo[0], mBeanOperations, new MBeanNotificationInfo[0]);
	}

	public MBeanInfo getMBeanInfo()
	{
		if (mBeanInfo == null)
			buildDynamicMBeanInfo();
		return mBeanInfo;
	}

	protected void preGetAttribute(String attributeName)
	{
		if (attributeName == null)
			throw new RuntimeOperationsException(new IllegalArgumentException("attribute name is null"));
	}

	protected void preSetAttribute(Attribute attribute)
	{
		if (attribute == null || attribute.getName() == null)
			throw new RuntimeOperationsException(new IllegalArgumentException("attribute is null"));
	}

	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		preGetAttribute(attributeName);
		String suffix = Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
		Method getter = findMethod("get" + suffix, 0);
		if (getter == null)
			getter = findMethod("is" + suffix, 0);
		if (getter == null || getter.getReturnType() == Void.TYPE)
			throw new AttributeNotFoundException(attributeName + " is not an attribute of " + objectName);
		return call(getter, new Object[0]);
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
	{
		preSetAttribute(attribute);
		String name = attribute.getName();
		Method setter = findMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), 1);
		if (setter == null)
			throw new AttributeNotFoundException(name + " is not a writable attribute of " + objectName);
		if (!fits(setter.getParameterTypes()[0], attribute.getValue()))
			throw new InvalidAttributeValueException(name + ": " + attribute.getValue());
		call(setter, new Object[] { attribute.getValue() });
	}

	public AttributeList getAttributes(String[] attributeNames)
	{
		AttributeList list = new AttributeList();
		for (int i = 0; i < attributeNames.length; i++)
		{
			try
			{
				list.add(new Attribute(attributeNames[i], getAttribute(attributeNames[i])));
			}
			catch (Exception e)
			{
				logcat.debug("could not get " + attributeNames[i] + " of " + objectName, e);
			}
		}
		return list;
	}

	public AttributeList setAttributes(AttributeList attributes)
	{
		AttributeList list = new AttributeList();
		for (Iterator i = attributes.iterator(); i.hasNext();)
		{
			Attribute attribute = (Attribute) i.next();
			try
			{
				setAttribute(attribute);
				list.add(attribute);
			}
			catch (Exception e)
			{
				logcat.debug("could not set " + attribute.getName() + " of " + objectName, e);
			}
		}
		return list;
	}

	public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException
	{
		if (operationName == null)
			throw new RuntimeOperationsException(new IllegalArgumentException("operation name is null"));
		if (params == null)
			params = new Object[0];
		Method method = findOperation(operationName, params, signature);
		if (method == null)
			throw new ReflectionException(new NoSuchMethodException(operationName + signatureString(signature)),
					"no operation " + operationName + signatureString(signature) + " in " + objectName);
		return call(method, params);
	}

	/**
	 * The operation that the name, signature and arguments pick, or null.
	 */
	protected Method findOperation(String operationName, Object[] params, String[] signature)
	{
		ArrayList<Method> candidates = new ArrayList<Method>();
		Method[] methods = getOperations();
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].getName().equals(operationName) && methods[i].getParameterTypes().length == params.length)
				candidates.add(methods[i]);
		}
		if (candidates.size() > 1 && signature != null && signature.length == params.length)
		{
			ArrayList<Method> bySignature = new ArrayList<Method>();
			for (Method m : candidates)
			{
				if (matchesSignature(m.getParameterTypes(), signature))
					bySignature.add(m);
			}
			if (!bySignature.isEmpty())
				candidates = bySignature;
		}
		if (candidates.size() > 1)
		{
			ArrayList<Method> byArguments = new ArrayList<Method>();
			for (Method m : candidates)
			{
				if (fitsArguments(m.getParameterTypes(), params))
					byArguments.add(m);
			}
			if (!byArguments.isEmpty())
				candidates = byArguments;
		}
		return candidates.isEmpty() ? null : candidates.get(0);
	}

	/**
	 * The public methods of the subclasses, without those that this class already has (the MBean
	 * interface, the life cycle and the notification methods).
	 */
	private Method[] getOperations()
	{
		Method[] operations = operationsByClass.get(getClass());
		if (operations == null)
		{
			ArrayList<Method> list = new ArrayList<Method>();
			Method[] methods = getClass().getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				if (Modifier.isStatic(methods[i].getModifiers()) || methods[i].isBridge())
					continue;
				try
				{
					ExtendedMBean.class.getMethod(methods[i].getName(), methods[i].getParameterTypes());
				}
				catch (NoSuchMethodException e)
				{
					list.add(methods[i]);
				}
			}
			operations = list.toArray(new Method[list.size()]);
			operationsByClass.put(getClass(), operations);
		}
		return operations;
	}

	private Method findMethod(String name, int parameterCount)
	{
		Method[] methods = getOperations();
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == parameterCount)
				return methods[i];
		}
		return null;
	}

	private static boolean matchesSignature(Class[] types, String[] signature)
	{
		for (int i = 0; i < types.length; i++)
		{
			if (!names(types[i], signature[i]))
				return false;
		}
		return true;
	}

	/**
	 * Whether the signature entry names the class.
	 */
	static boolean names(Class type, String name)
	{
		if (name == null)
			return false;
		if (name.equals(type.getName()) || name.equals(type.getCanonicalName()) || name.equals(type.getSimpleName()))
			return true;
		if (type.isPrimitive())
			return name.equals(wrapper(type).getName()) || name.equals("java.lang." + type.getName());
		if (type.isArray() && type.getComponentType().isPrimitive())
			return name.equals("[L" + wrapper(type.getComponentType()).getName() + ';')
				|| name.equals(wrapper(type.getComponentType()).getName() + "[]");
		return false;
	}

	private static boolean fitsArguments(Class[] types, Object[] params)
	{
		for (int i = 0; i < types.length; i++)
		{
			if (!fits(types[i], params[i]))
				return false;
		}
		return true;
	}

	private static boolean fits(Class type, Object value)
	{
		if (value == null)
			return !type.isPrimitive();
		return (type.isPrimitive() ? wrapper(type) : type).isInstance(value);
	}

	private static Class wrapper(Class primitive)
	{
		if (primitive == Integer.TYPE)
			return Integer.class;
		if (primitive == Long.TYPE)
			return Long.class;
		if (primitive == Boolean.TYPE)
			return Boolean.class;
		if (primitive == Short.TYPE)
			return Short.class;
		if (primitive == Byte.TYPE)
			return Byte.class;
		if (primitive == Double.TYPE)
			return Double.class;
		if (primitive == Float.TYPE)
			return Float.class;
		if (primitive == Character.TYPE)
			return Character.class;
		return Void.class;
	}

	/**
	 * Calls the method. A checked exception it throws comes back in an MBeanException; a runtime
	 * exception or an error comes back as it is, and the MBean server wraps it.
	 */
	private Object call(Method method, Object[] params) throws MBeanException, ReflectionException
	{
		try
		{
			return method.invoke(this, params);
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getTargetException();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new MBeanException((Exception) t, t.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			throw new ReflectionException(e, method.getName() + ": arguments do not fit");
		}
		catch (IllegalAccessException e)
		{
			throw new ReflectionException(e, method.getName());
		}
	}

	private static String signatureString(String[] signature)
	{
		StringBuffer buf = new StringBuffer("(");
		for (int i = 0; signature != null && i < signature.length; i++)
		{
			if (i > 0)
				buf.append(',');
			buf.append(signature[i]);
		}
		return buf.append(')').toString();
	}

	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception
	{
		mbeanServer = server;
		objectName = name;
		buildDynamicMBeanInfo();
		return name;
	}

	public void postRegister(Boolean registrationDone)
	{
	}

	public void preDeregister() throws Exception
	{
	}

	public void postDeregister()
	{
	}
}
