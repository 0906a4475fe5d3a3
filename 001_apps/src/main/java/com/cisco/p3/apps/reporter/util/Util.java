/*
 * Static helpers for converting IPv4 addresses between dotted-quad text and packed integers,
 * testing and joining strings, reflection-based object dumps, GMT date formatting, closing
 * workbench views by class, and two cell-editor validators. The IP helpers pair up: quadToIp
 * strips any text up to a slash through getActualQuad before resolving, and ipToQuad reverses the
 * packing. The shared date formatter gets its GMT zone once in the static block and is then reused
 * by dateAsGMTString.
 */
package com.cisco.p3.apps.reporter.util;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import java.awt.Color;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * General-purpose static helpers
 */
public class Util
{
	static String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss";
	/**
	 * Shared formatter; because the static block fixes its zone to GMT, dateAsGMTString gives the
	 * same text whatever the machine's own zone is.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	static
	{
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public static int quadToIp(String quad)
	{
		InetAddress x;
		try
		{
			x = InetAddress.getByName(getActualQuad(quad));
		}
		catch (UnknownHostException e)
		{
			ReporterPlugin.logError("Util::quadToIp - bad data", e); //$NON-NLS-1$
			return 0;
		}
		byte[] r = x.getAddress();
		// The first byte needs no 0xff mask because shifting it left by 24 pushes its
		// sign-extension bits out of the int, giving the same value as the masked form.
		return ((r[0]) << 24) + ((r[1] & 0xff) << 16) + ((r[2] & 0xff) << 8) + (r[3] & 0xff);
	}

	public static String getActualQuad(String s)
	{
		int index = s.indexOf('/');
		if (index >= 0)
		{
			return s.substring(index + 1);
		}
		return s;
	}

	/**
	 * Applies getActualQuad to each element in order and returns a new list of the same length.
	 */
	public static List getActualQuads(String[] v)
	{
		List v2 = new ArrayList();
		for (int i = 0; i < v.length; i++)
		{
			v2.add(getActualQuad(v[i]));
		}
		return v2;
	}

	public static String ipToQuad(long _ip)
	{
		long ip;
		ip = _ip;
		return "" + ((ip & 0xff000000L) >> 24) + "." + ((ip & 0xff0000) >> 16)
			+ "." + ((ip & 0xff00) >> 8) + "." + ((ip & 0xff) >> 0);
	}

	public static boolean allWhiteSpace(String s)
	{
		// The pattern must match the whole string, so the empty string also counts as all
		// whitespace.
		return s.matches("\\s*");
	}

	/**
	 * @param o
	 * @return Pretty string describing all object properties
	 */
	public static String prettyPrint(Object o)
	{
		return ToStringBuilder.reflectionToString(o, ToStringStyle.DEFAULT_STYLE);
	}

	/**
	 * @param o
	 * @return Pretty string describing all object properties
	 */
	public static String prettyPrintMultiLine(Object o)
	{
		return ToStringBuilder.reflectionToString(o, ToStringStyle.MULTI_LINE_STYLE);
	}

	/**
	 * {"a","b"} gives "a,b" and an empty array gives ""; elements are not escaped, and a null
	 * element appears as "null".
	 */
	public static String joinStringsWithCommas(String[] xsa)
	{
		String s = "";
		for (int i = 0; i < xsa.length; i++)
		{
			if (i > 0)
			{
				s += ",";
			}
			s += xsa[i];
		}
		return s;
	}

	/**
	 * Accepts only four dot-separated decimal parts, each from 0 to 255; one- or two-digit parts
	 * such as "01" may carry a leading zero, while three-digit parts must begin with 1 or 2. Host
	 * names and slash prefixes are rejected.
	 */
	public static boolean looksLikeIP(String s)
	{
		return s
			.matches("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
	}

	public static void showErrorMessageInDialog(String msg)
	{
		// Opens the dialog with no parent shell and an empty title, wrapping msg in an ERROR
		// status under the plugin id string.
		ErrorDialog.openError(null, "", null, new Status(Status.ERROR,
			"com.cisco.p3.apps.reporter", //$NON-NLS-1$
			0, msg, null));
	}

	public static RGB colorToRGB(Color c)
	{
		// Copies only red, green and blue; any alpha in the AWT color is dropped.
		return new RGB(c.getRed(), c.getGreen(), c.getBlue());
	}

	public static String dateAsGMTString(Date d)
	{
		return sdf.format(d);
	}

	/**
	 * Hides every already-created view in every window and page that is an instance of any of the
	 * given classes. When the workbench cannot be obtained, either because getWorkbench throws or
	 * because it returns null, the method returns without doing anything.
	 */
	public static void closeAllViewsMatching(Class[] classes)
	{
		IWorkbench workbench;

		try
		{
			workbench = PlatformUI.getWorkbench();
		}
		catch (Exception e)
		{
			workbench = null;
		}
		if (workbench == null)
		{
			return;
		}

		IWorkbenchWindow windows[] = workbench.getWorkbenchWindows();
		for (IWorkbenchWindow window : windows)
		{
			IWorkbenchPage[] pages = window.getPages();
			for (IWorkbenchPage page : pages)
			{
				IViewReference[] viewRefs = page.getViewReferences();
				for (IViewReference viewRef : viewRefs)
				{
					// getView(false) does not restore views that have not been created yet, so
					// those are skipped rather than instantiated just to be closed.
					IViewPart viewPart = viewRef.getView(false);
					if (viewPart != null)
					{
						for (Class c : classes)
						{
							// A view that matches several of the classes is passed to hideView
							// once for each matching class.
							if (c.isInstance(viewPart))
							{
								page.hideView(viewPart);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null (valid) for a null value or for any text containing a non-whitespace character;
	 * only blank text gets the error message.
	 */
	public static final ICellEditorValidator NON_EMPTY_STRING_CELLVALIDATOR = new ICellEditorValidator()
	{
		public String isValid(Object value)
		{
			if (value == null)
				return null;
			if (!allWhiteSpace(value.toString()))
				return null;
			return "non-empty string required";
		}
	};
	/**
	 * Valid only when toString parses as a decimal int in range, so "12" passes while "1.5" and
	 * "99999999999" fail; a null value throws NullPointerException from toString instead of
	 * returning a message.
	 */
	public static final ICellEditorValidator INTEGER_CELLVALIDATOR = new ICellEditorValidator()
	{
		public String isValid(Object value)
		{
			try
			{
				Integer.valueOf(value.toString());
				return null;
			}
			catch (NumberFormatException e)
			{
				return "integer value required";
			}
		}
	};
}
