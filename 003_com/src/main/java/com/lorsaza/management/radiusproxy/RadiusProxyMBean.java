/*
 * Runs a RADIUS accounting listener as a configuration participant: validateConfiguration checks a
 * candidate configuration, applyConfiguration copies its values into fields, and postAllApply
 * stops any running engine and, when start is set, builds a new one from those fields. The engine
 * class is named in the configuration and created by reflection; it receives the NAS secrets and
 * the RadiusProxyStat object, whose public long fields getStatistics and resetStatistics read and
 * clear by reflection under that object's lock. getFormattedInfo renders the stored configuration
 * for display.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * An MBean managing the RADIUS listener: it reads the listener's configuration, starts its packet
 * engine, and shows the configuration and the engine's statistics to its clients.
 */
public class RadiusProxyMBean extends ExtendedMBean implements ConfigurationParticipant {

	private static Logger logcat = Logger.getLogger(RadiusProxyMBean.class);

	private static final String LISTENER_SECTION = "RADIUS Listener";
	private static final String NAS_SECTION_PREFIX = "RADIUS.NAS.";
	private static final String SUBSCRIBER_ID_SECTION = "RADIUS.Subscriber ID";
	private static final String PROPERTY_SECTION_PREFIX = "RADIUS.Property.";

	private static final String START_LABEL = "start";
	private static final String IP_LABEL = "ip";
	private static final String ACCOUNTING_PORT_LABEL = "accounting_port";
	private static final String ENGINE_LABEL = "engine";
	private static final String SECRET_LABEL = "secret";

	private static final boolean START_DEFAULT = false;
	private static final String IP_DEFAULT = "127.0.0.1";
	private static final int ACCOUNTING_PORT_DEFAULT = 1813;

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Values copied by applyConfiguration; they hold the defaults until the first apply and are
	 * only read afterwards, by postAllApply and getFormattedInfo.
	 */
	private boolean startCfg = START_DEFAULT;
	private String ip = IP_DEFAULT;
	private int accountingPort = ACCOUNTING_PORT_DEFAULT;
	private String engineClass = null;
	private CompleteConfFile.Section[] nasSections = new CompleteConfFile.Section[0];
	private CompleteConfFile.Section subscriberIdSection = null;
	private CompleteConfFile.Section[] propertySections = new CompleteConfFile.Section[0];

	/**
	 * Lives for the whole MBean and is handed to each new engine, so counts carry over engine
	 * restarts until resetStatistics clears them.
	 */
	private RadiusProxyStat stat = new RadiusProxyStat();
	/**
	 * Null whenever no listener is running; isRunning is derived from it alone.
	 */
	private RadiusProxyEngine engine = null;

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		ValidationResult res = new ValidationResult();
		int port = cfg.getIntParam(LISTENER_SECTION, ACCOUNTING_PORT_LABEL, ACCOUNTING_PORT_DEFAULT);
		// A missing port falls back to 1813 and passes; only an explicit value outside the UDP
		// port range is an error.
		if (port < 1 || port > 65535) {
			res.addError("[" + LISTENER_SECTION + "] " + ACCOUNTING_PORT_LABEL + " should be between 1 and 65535");
		}
		// The engine class is required only when the listener is to start, since startListener is
		// its sole user.
		if (cfg.getBooleanParam(LISTENER_SECTION, START_LABEL, START_DEFAULT)
				&& cfg.getProperty(LISTENER_SECTION, ENGINE_LABEL) == null) {
			res.addError("[" + LISTENER_SECTION + "] " + ENGINE_LABEL + " is missing");
		}
		CompleteConfFile.Section[] nases = cfg.getSections(SMCompleteConf.getSectionsFilter(NAS_SECTION_PREFIX));
		for (int i = 0; i < nases.length; i++) {
			// startListener and getFormattedInfo call getValue on both properties without a null
			// check, so this rule is what keeps them from failing on a NAS section.
			if (nases[i].getProperty(IP_LABEL) == null || nases[i].getProperty(SECRET_LABEL) == null) {
				res.addError("[" + nases[i].getName() + "] needs " + IP_LABEL + " and " + SECRET_LABEL);
			}
		}
		// A missing subscriber ID section is allowed, because validateRules skips null.
		validateRules(cfg.getSection1(SUBSCRIBER_ID_SECTION), res);
		CompleteConfFile.Section[] properties = cfg.getSections(SMCompleteConf.getSectionsFilter(PROPERTY_SECTION_PREFIX));
		for (int i = 0; i < properties.length; i++) {
			validateRules(properties[i], res);
		}
		// The result is marked FAILURE only when at least one error was added.
		if (res.getErrors().length > 0) {
			res.setResult(ValidationResult.FAILURE);
		}
		return res;
	}

	private void validateRules(CompleteConfFile.Section section, ValidationResult res) {
		if (section == null) {
			return;
		}
		try {
			// Compiling the section's rules is the check itself: an invalid regular expression
			// surfaces as PatternSyntaxException and becomes an error naming the section.
			new RegExpUtility(getMBeanName()).getRules(section, null);
		} catch (PatternSyntaxException e) {
			res.addError("[" + section.getName() + "] " + e.getMessage());
		}
	}

	/**
	 * Only stores values; nothing is started or stopped here, so postAllApply must follow for a
	 * change to take effect.
	 */
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
		startCfg = cfg.getBooleanParam(LISTENER_SECTION, START_LABEL, START_DEFAULT);
		ip = cfg.getStringParam(LISTENER_SECTION, IP_LABEL, IP_DEFAULT);
		accountingPort = cfg.getIntParam(LISTENER_SECTION, ACCOUNTING_PORT_LABEL, ACCOUNTING_PORT_DEFAULT);
		engineClass = cfg.getProperty(LISTENER_SECTION, ENGINE_LABEL);
		nasSections = cfg.getSections(SMCompleteConf.getSectionsFilter(NAS_SECTION_PREFIX));
		subscriberIdSection = cfg.getSection1(SUBSCRIBER_ID_SECTION);
		propertySections = cfg.getSections(SMCompleteConf.getSectionsFilter(PROPERTY_SECTION_PREFIX));
	}

	public void postAllApply(CompleteConfiguration cfg) {
		// Every apply stops the current engine first, even when the configuration is unchanged, so
		// the listener restarts on each apply.
		if (engine != null) {
			engine.stop();
			engine = null;
		}
		if (startCfg) {
			startListener();
		}
	}

	private void startListener() {
		Map<String, String> nasSecrets = new HashMap<String, String>();
		for (int i = 0; i < nasSections.length; i++) {
			nasSecrets.put(nasSections[i].getProperty(IP_LABEL).getValue(), nasSections[i].getProperty(SECRET_LABEL).getValue());
		}
		try {
			// The engine is created through its no-argument constructor; a null or unknown class
			// name, or a failing start, lands in the catch below.
			RadiusProxyEngine newEngine = (RadiusProxyEngine) Class.forName(engineClass).getDeclaredConstructor().newInstance();
			newEngine.start(InetAddress.getByName(ip), accountingPort, nasSecrets, stat);
			// Assigned only after start succeeds, so a failure leaves engine null and isRunning
			// false; the error is logged, not thrown.
			engine = newEngine;
			logcat.info("RADIUS Listener started on " + ip + ":" + accountingPort);
		} catch (Exception e) {
			logcat.error("Failed to start the RADIUS Listener on " + ip + ":" + accountingPort, e);
		}
	}

	/**
	 * Stops the engine before the base MBean shuts down, so no listener outlives the MBean.
	 */
	public void stopMBean() {
		if (engine != null) {
			engine.stop();
			engine = null;
		}
		super.stopMBean();
	}

	public boolean isRunning() {
		return engine != null;
	}

	/**
	 * The listener, the NASs, the subscriber ID rules, the properties' rules and, not configured
	 * here, the subscriber IP address, the attributes and the subscriber IPv6 address.
	 */
	public Object[] getFormattedInfo() {
		String listener = "Listener state:     " + (isRunning() ? "running" : "not running") + LINE_SEPARATOR
				+ "IP address:         " + ip + LINE_SEPARATOR
				+ "Accounting port:    " + accountingPort;
		String[] nases = new String[nasSections.length];
		for (int i = 0; i < nasSections.length; i++) {
			// The NAS label is the section name minus its prefix: section "RADIUS.NAS.edge1" shows
			// as "edge1: " followed by its ip value.
			nases[i] = nasSections[i].getName().substring(NAS_SECTION_PREFIX.length()) + ": "
					+ nasSections[i].getProperty(IP_LABEL).getValue();
		}
		String subscriberId = null;
		if (subscriberIdSection != null) {
			subscriberId = rulesText(subscriberIdSection, LINE_SEPARATOR);
		}
		String[] properties = new String[propertySections.length];
		for (int i = 0; i < propertySections.length; i++) {
			properties[i] = propertySections[i].getName().substring(PROPERTY_SECTION_PREFIX.length()) + ": "
					+ rulesText(propertySections[i], "; ");
		}
		// Slots 4 to 6 stay null because this MBean does not configure them; subscriberId is also
		// null when its section is absent.
		return new Object[] { listener, nases, subscriberId, properties, null, null, null };
	}

	private static String rulesText(CompleteConfFile.Section section, String separator) {
		// Each property returned for the section is one rule, rendered with its own toString;
		// rules a and b with separator "; " give "a; b", and no rules give an empty string.
		CompleteConfFile.Property[] rules = section.getProperties(null);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < rules.length; i++) {
			if (i > 0) {
				text.append(separator);
			}
			text.append(rules[i]);
		}
		return text.toString();
	}

	/**
	 * The counters of RadiusProxyStat by their names.
	 */
	public Arguments getStatistics() {
		Arguments args = new Arguments();
		Field[] counters = counters();
		// Holding stat's monitor keeps resetStatistics, which takes the same lock, from zeroing
		// counters midway through this read.
		synchronized (stat) {
			for (int i = 0; i < counters.length; i++) {
				try {
					// Each counter is reported under its field name, boxed as a Long.
					args.putArgument(counters[i].getName(), Long.valueOf(counters[i].getLong(stat)));
				} catch (IllegalAccessException e) {
					logcat.error("cannot read " + counters[i].getName(), e);
				}
			}
		}
		return args;
	}

	public void resetStatistics() {
		Field[] counters = counters();
		// Under the same lock as getStatistics, so a reader sees either the old values or the
		// zeros, never a mix.
		synchronized (stat) {
			for (int i = 0; i < counters.length; i++) {
				try {
					counters[i].setLong(stat, 0);
				} catch (IllegalAccessException e) {
					logcat.error("cannot reset " + counters[i].getName(), e);
				}
			}
		}
		logcat.info("RADIUS Listener statistics reset");
	}

	/**
	 * Picks the public fields of RadiusProxyStat whose type is primitive long, compacting them to
	 * the front of the array: fields a (long), b (String), c (long) give n = 2 and the result [a,
	 * c]. Fields of the Long wrapper type are not counters.
	 */
	private static Field[] counters() {
		Field[] fields = RadiusProxyStat.class.getFields();
		int n = 0;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getType() == Long.TYPE) {
				fields[n++] = fields[i];
			}
		}
		Field[] counters = new Field[n];
		System.arraycopy(fields, 0, counters, 0, n);
		return counters;
	}
}
