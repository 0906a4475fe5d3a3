package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.regexputils.RegExpRules;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rdr.mbean.RdrListener;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * The DHCPv6 LEG: its RdrDhcpV6Listener takes the DHCPv6 RDRs of the SEs from the RDR server and
 * logs the subscribers of REPLY messages in and those of RELEASE messages out. It logs them into
 * the subscriber manager (SMM) on the server, and into the SmmAgent on the device. Its
 * configuration file, in the agent's config folder:
 * <pre>
 * [RDR DHCPv6 LEG]
 * start                      whether the LEG takes RDRs (false)
 * rdr_tag                    the tag of the DHCPv6 RDRs
 * log_all, log_failures      the user log of each login and logout, of the failures (false, true)
 * use_default_domain         the domain "subscribers" rather than the SE's address (true)
 * cable_mode                 a REPLY whose subscriber ID is its DUID logs the modem in, without
 *                            mappings (false)
 * ia_na_support              the IA_NA addresses are mappings too (false), with the prefix length
 * ia_na_prefix_length        (64)
 * package_association_class  the SubscriberLogonCustomizer (DefaultDhcpV6PkgAssociation)
 *
 * [DHCPv6.Subscriber ID]
 * fields                     the options that make the subscriber ID: codes, or code:sub-type for
 *                            a sub-option of a vendor option (37, the relay agent remote ID)
 * field_types                string or binary (hex) for each field (string)
 * field_seperator            what joins the fields (_)
 * reduction_rule.&lt;field&gt;, matching_rule.N, matching_result.N: rules as RegExpUtility reads them
 * </pre>
 */
public class RdrDhcpV6LegMBean extends ExtendedMBean implements ConfigurationParticipant
{
	private static Logger logcat = Logger.getLogger(RdrDhcpV6LegMBean.class);

	public static final String CONF_FILE = "dhcpv6.cfg";
	private static final String LEG_SECTION = "RDR DHCPv6 LEG";
	private static final String SUB_ID_SECTION = "DHCPv6.Subscriber ID";

	private static final String START_LABEL = "start";
	private static final String RDR_TAG_LABEL = "rdr_tag";
	private static final String LOG_ALL_LABEL = "log_all";
	private static final String LOG_FAILURES_LABEL = "log_failures";
	private static final String DEFAULT_DOMAIN_LABEL = "use_default_domain";
	private static final String CABLE_MODE_LABEL = "cable_mode";
	private static final String IA_NA_SUPPORT_LABEL = "ia_na_support";
	private static final String IA_NA_PREFIX_LENGTH_LABEL = "ia_na_prefix_length";
	private static final String PKG_ASSOCIATION_CLASS_LABEL = "package_association_class";
	private static final String FIELD_TYPES_LABEL = "field_types";

	private static final String PKG_ASSOCIATION_CLASS_DEFAULT = DefaultDhcpV6PkgAssociation.class.getName();
	private static final String SUB_ID_FIELDS_DEFAULT = String.valueOf(RdrDhcpV6Listener.RELAY_AGENT_INFORMATION_OPTION);
	private static final String BINARY_TYPE = "binary";
	private static final String STRING_TYPE = "string";

	private boolean start = false;
	private long rdrTag;
	private boolean logAll = false;
	private boolean logFailures = true;
	private boolean defaultDomain = true;
	private boolean cable = false;
	private boolean iaNaSupport = RdrDhcpV6Listener.DEFAULT_IA_NA_SUPPORT;
	private short iaNaPrefixLength = RdrDhcpV6Listener.DEFAULT_IA_NA_PREFIX_LENGTH;
	private String pkgAssociationClass = PKG_ASSOCIATION_CLASS_DEFAULT;

	boolean useRegExp = false;
	private RegExpUtility regExpUtility = new RegExpUtility(LEG_SECTION);
	private RegExpRules subIdRegExpRules;
	private DHCPv6Data.DHCPv6Option[] subIdOption = new DHCPv6Data.DHCPv6Option[0];
	private boolean[] subIdIsString = new boolean[0];
	private String dhcpV6OptionSeparator = RegExpUtility.DEFAULT_SEPARATOR;
	private static int[] subOptionsArray = new int[0];

	private SubscriberLogonCustomizer pkgHandler;
	private RdrDhcpV6Listener listener;

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		ValidationResult res = new ValidationResult();
		CompleteConfiguration legCfg;
		try
		{
			legCfg = LegUtils.loadConfigFile(CONF_FILE, true);
		}
		catch (IllegalArgumentException ex)
		{
			res.addError(ex.getMessage());
			res.setResult(ValidationResult.FAILURE);
			return res;
		}
		res.addAll(legCfg.getErrors(), legCfg.getWarnings(), CONF_FILE);
		res.addErrors(ConfigurationUtil.validate(LEG_SECTION,
			new String[] { START_LABEL, LOG_ALL_LABEL, LOG_FAILURES_LABEL, DEFAULT_DOMAIN_LABEL, CABLE_MODE_LABEL, IA_NA_SUPPORT_LABEL },
			new String[] { legCfg.getProperty(LEG_SECTION, START_LABEL), legCfg.getProperty(LEG_SECTION, LOG_ALL_LABEL),
				legCfg.getProperty(LEG_SECTION, LOG_FAILURES_LABEL), legCfg.getProperty(LEG_SECTION, DEFAULT_DOMAIN_LABEL),
				legCfg.getProperty(LEG_SECTION, CABLE_MODE_LABEL), legCfg.getProperty(LEG_SECTION, IA_NA_SUPPORT_LABEL) },
			new int[] { ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN,
				ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN }), CONF_FILE);
		String tag = legCfg.getProperty(LEG_SECTION, RDR_TAG_LABEL);
		if (legCfg.getBooleanParam(LEG_SECTION, START_LABEL, false) && tag == null)
			res.addError("[" + LEG_SECTION + "] " + RDR_TAG_LABEL + " is missing", CONF_FILE);
		else if (tag != null && !tag.matches("\\d{1,10}"))
			res.addError("[" + LEG_SECTION + "] " + RDR_TAG_LABEL + " = " + tag + " is not valid, it must be a number", CONF_FILE);
		checkResult(res, ConfigurationUtil.validate(LEG_SECTION, IA_NA_PREFIX_LENGTH_LABEL,
			legCfg.getProperty(LEG_SECTION, IA_NA_PREFIX_LENGTH_LABEL), 32, 64));
		try
		{
			readSubIdOptions(legCfg, false);
			CompleteConfFile.Section section = legCfg.getSection1(SUB_ID_SECTION);
			if (section != null)
				regExpUtility.getRules(section, null);
		}
		catch (PatternSyntaxException ex)
		{
			res.addError("[" + SUB_ID_SECTION + "] " + ex.getMessage(), CONF_FILE);
		}
		catch (IllegalArgumentException ex)
		{
			res.addError(ex.getMessage(), CONF_FILE);
		}
		try
		{
			SubscriberLogonCustomizer handler = LegUtils.createSubscriberLogonCustomizer(
				legCfg.getStringParam(LEG_SECTION, PKG_ASSOCIATION_CLASS_LABEL, PKG_ASSOCIATION_CLASS_DEFAULT));
			handler.init(CONF_FILE, true, true);
		}
		catch (IllegalArgumentException ex)
		{
			res.addError(ex.getMessage(), CONF_FILE);
		}
		if (res.getErrors().length > 0)
			res.setResult(ValidationResult.FAILURE);
		return res;
	}

	private static void checkResult(ValidationResult res, String result)
	{
		if (!result.equals(ConfigurationUtil.SUCCESS))
			res.addError(result, CONF_FILE);
	}

	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		CompleteConfiguration legCfg = LegUtils.loadConfigFile(CONF_FILE, true);
		start = legCfg.getBooleanParam(LEG_SECTION, START_LABEL, false);
		rdrTag = legCfg.getLongParam(LEG_SECTION, RDR_TAG_LABEL, 0);
		logAll = legCfg.getBooleanParam(LEG_SECTION, LOG_ALL_LABEL, false);
		logFailures = legCfg.getBooleanParam(LEG_SECTION, LOG_FAILURES_LABEL, true);
		defaultDomain = legCfg.getBooleanParam(LEG_SECTION, DEFAULT_DOMAIN_LABEL, true);
		cable = legCfg.getBooleanParam(LEG_SECTION, CABLE_MODE_LABEL, false);
		iaNaSupport = legCfg.getBooleanParam(LEG_SECTION, IA_NA_SUPPORT_LABEL, RdrDhcpV6Listener.DEFAULT_IA_NA_SUPPORT);
		iaNaPrefixLength = (short) legCfg.getIntParam(LEG_SECTION, IA_NA_PREFIX_LENGTH_LABEL, RdrDhcpV6Listener.DEFAULT_IA_NA_PREFIX_LENGTH);
		pkgAssociationClass = legCfg.getStringParam(LEG_SECTION, PKG_ASSOCIATION_CLASS_LABEL, PKG_ASSOCIATION_CLASS_DEFAULT);
		readSubIdOptions(legCfg, true);
		pkgHandler = LegUtils.createSubscriberLogonCustomizer(pkgAssociationClass);
		pkgHandler.init(CONF_FILE, false, true);
	}

	/**
	 * Reads the options of the subscriber ID, keeping them when apply is set.
	 * 
	 * @throws IllegalArgumentException when a field or its type is not valid
	 */
	private void readSubIdOptions(CompleteConfiguration legCfg, boolean apply)
	{
		String[] fields = legCfg.getPropertyArray(SUB_ID_SECTION, RegExpUtility.FIELDS_LABEL, new String[] { SUB_ID_FIELDS_DEFAULT });
		String[] types = legCfg.getPropertyArray(SUB_ID_SECTION, FIELD_TYPES_LABEL, new String[0]);
		DHCPv6Data.DHCPv6Option[] options = new DHCPv6Data.DHCPv6Option[fields.length];
		boolean[] isString = new boolean[fields.length];
		ArrayList<Integer> subOptions = new ArrayList<Integer>();
		for (int i = 0; i < fields.length; i++)
		{
			String[] codes = fields[i].trim().split(":");
			try
			{
				options[i] = new DHCPv6Data.DHCPv6Option(Short.parseShort(codes[0]));
				if (codes.length > 1)
				{
					options[i].vendorSpecificSubType = Short.parseShort(codes[1]);
					subOptions.add(new Integer(options[i].vendorSpecificSubType));
				}
			}
			catch (NumberFormatException ex)
			{
				throw new IllegalArgumentException("[" + SUB_ID_SECTION + "] " + RegExpUtility.FIELDS_LABEL + ": " + fields[i]
					+ " is not an option code");
			}
			String type = i < types.length ? types[i].trim() : STRING_TYPE;
			if (!type.equalsIgnoreCase(STRING_TYPE) && !type.equalsIgnoreCase(BINARY_TYPE))
				throw new IllegalArgumentException("[" + SUB_ID_SECTION + "] " + FIELD_TYPES_LABEL + ": " + type + " is not "
					+ STRING_TYPE + " or " + BINARY_TYPE);
			isString[i] = type.equalsIgnoreCase(STRING_TYPE);
		}
		if (!apply)
			return;
		subIdOption = options;
		subIdIsString = isString;
		subOptionsArray = ArrayUtilities.convertIntegerListToIntArray(subOptions);
		dhcpV6OptionSeparator = legCfg.getStringParam(SUB_ID_SECTION, RegExpUtility.FIELD_SEPARATOR_LABEL, RegExpUtility.DEFAULT_SEPARATOR);
		CompleteConfFile.Section section = legCfg.getSection1(SUB_ID_SECTION);
		useRegExp = section != null
			&& (section.getProperties(SMCompleteConf.getPropertiesFilter(RegExpUtility.REDUCTION_RULE_PREFIX)).length > 0
				|| section.getProperties(SMCompleteConf.getPropertiesFilter(RegExpUtility.MATCHING_RULE_PREFIX)).length > 0);
		subIdRegExpRules = useRegExp ? regExpUtility.getRules(section, null) : null;
	}

	/**
	 * Starts the listener once the RDR server and the subscriber manager are there.
	 */
	public void postAllApply(CompleteConfiguration cfg)
	{
		if (!start)
			return;
		boolean isSM = getMBeanServer().isRegistered(MBeanNames.SMM);
		listener = new RdrDhcpV6Listener(pkgHandler, getMBeanServer(), this, isSM, true, false, false, false);
		listener.setIANASupported(iaNaSupport);
		listener.setIaNaPrefixLength(iaNaPrefixLength);
		try
		{
			getMBeanServer().invoke(MBeanNames.RDR_SERVER, "registerListener", new Object[] { new Long(rdrTag), listener },
				new String[] { "long", RdrListener.class.getName() });
			logcat.info("DHCPv6 LEG takes the RDRs of tag " + rdrTag + (isSM ? " (SM)" : " (SE)"));
		}
		catch (Exception ex)
		{
			logcat.error("could not register the DHCPv6 LEG with the RDR server", ex);
		}
	}

	public void stopMBean()
	{
		if (listener != null)
		{
			try
			{
				getMBeanServer().invoke(MBeanNames.RDR_SERVER, "unregisterListener", new Object[] { new Long(rdrTag) },
					new String[] { "long" });
			}
			catch (Exception ex)
			{
				logcat.debug("could not unregister the DHCPv6 LEG", ex);
			}
			listener.close();
			listener = null;
		}
		super.stopMBean();
	}

	public boolean isStarted()
	{
		return listener != null;
	}

	/**
	 * The listener's counters; none when it is not started.
	 */
	public String[] getCounters()
	{
		return listener == null ? new String[0] : listener.getCounters();
	}

	public void resetCounters()
	{
		if (listener != null)
			listener.resetCounters();
	}

	public boolean isLogAll()
	{
		return logAll;
	}

	public boolean isLogFailures()
	{
		return logFailures;
	}

	public boolean isDefaultDomain()
	{
		return defaultDomain;
	}

	public boolean isCable()
	{
		return cable;
	}

	public RegExpUtility getRegExpUtility()
	{
		return regExpUtility;
	}

	public RegExpRules getSubIdRegExpRules()
	{
		return subIdRegExpRules;
	}

	public DHCPv6Data.DHCPv6Option[] getSubIdOption()
	{
		return subIdOption;
	}

	public boolean[] getSubIdIsString()
	{
		return subIdIsString;
	}

	public String getDhcpV6OptionSeparator()
	{
		return dhcpV6OptionSeparator;
	}

	/**
	 * The option of the subscriber ID of that type, or null when the LEG does not look for it.
	 */
	public DHCPv6Data.DHCPv6Option getV6Option(short type)
	{
		for (int i = 0; i < subIdOption.length; i++)
		{
			if (subIdOption[i].type == type)
				return subIdOption[i];
		}
		return null;
	}

	/**
	 * The vendor sub-option types of the subscriber ID.
	 */
	public static int[] getSubOptionsArray()
	{
		return subOptionsArray;
	}
}
