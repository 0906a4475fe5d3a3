package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads the IPDR record fields of ipdr.cfg: a section lists them by name in a property (fields),
 * and each one has its section [IPDR.Field.name] with the record key (ipdr_key) and its type
 * (ipdr_key_type, string or integer).
 */
public class IPDRConfig {

	/**
	 * The names listed by the property of the section, or null when it lists none. hasDefault
	 * tells that the section's owner has a field of its own for an empty list.
	 */
	public static ArrayList getFieldsAttributes(CompleteConfiguration cfg,
			String section, String property, boolean hasDefault) {
		Vector list = cfg.getPropertyList(section, property);
		if (list == null || list.size() == 0) {
			return null;
		}
		return new ArrayList(list);
	}

	/**
	 * The field of the field section, or null when there is no such section.
	 */
	public static IPDRPolicyFields getIPDRPolicyField(CompleteConfiguration cfg,
			String fieldSection) {
		if (cfg.getSection1(fieldSection) == null) {
			return null;
		}
		return new IPDRPolicyFields(cfg.getProperty(fieldSection,
				IPDRLegMBean.ATTRIBUTE_LABEL), cfg.getStringParam(fieldSection,
				IPDRLegMBean.ATTRIBUTE_TYPE_LABEL, IPDRLegMBean.DEFAULT_ATT_TYPE));
	}

	/**
	 * Checks the field section that the parent section names: it needs the key, and a type of
	 * string or integer (defaultType when not given). A null result only takes no errors.
	 */
	public static void validateAttribute(CompleteConfiguration cfg,
			ValidationResult res, String attrLabel, String attrTypeLabel,
			String fieldSection, int maxAttributes, String defaultType,
			String parentSection) {
		String error = ConfigurationUtil.SUCCESS;
		if (cfg.getSection1(fieldSection) == null) {
			error = "[" + parentSection + "] names the field section ["
					+ fieldSection + "], which is missing";
		} else {
			error = ConfigurationUtil.validate(fieldSection, attrLabel, cfg
					.getProperty(fieldSection, attrLabel), ConfigurationUtil.TYPE_STRING, true);
			if (error.equals(ConfigurationUtil.SUCCESS)) {
				error = ConfigurationUtil.validate(fieldSection, attrTypeLabel,
						cfg.getStringParam(fieldSection, attrTypeLabel,
								defaultType), new String[] {
								IPDRLegMBean.ATT_TYPE_STRING,
								IPDRLegMBean.ATT_TYPE_INTEGER }, true);
			}
		}
		if (!error.equals(ConfigurationUtil.SUCCESS) && res != null) {
			res.addError(error, IPDRLegMBean.CONF_FILE);
			res.setResult(ValidationResult.FAILURE);
		}
	}

	/**
	 * The fields the section lists, or the default field when it lists none.
	 */
	public IPDRPolicyFields[] getIPDRFieldAttributeArray(
			CompleteConfiguration cfg, String section, String defaultFieldName,
			String defaultType) {
		ArrayList names = getFieldsAttributes(cfg, section,
				IPDRLegMBean.SECTION_FIELD_LABEL, true);
		if (names == null) {
			return new IPDRPolicyFields[] { new IPDRPolicyFields(
					defaultFieldName, defaultType) };
		}
		ArrayList fields = new ArrayList();
		for (int i = 0; i < names.size(); i++) {
			IPDRPolicyFields field = getIPDRPolicyField(cfg,
					IPDRLegMBean.FIELD_SECTION_PREFIX + names.get(i));
			if (field != null) {
				fields.add(field);
			}
		}
		return (IPDRPolicyFields[]) fields.toArray(new IPDRPolicyFields[fields
				.size()]);
	}

	/**
	 * The type code (ConfigurationUtil) of the type that the label of the section names.
	 */
	public int getKeyTypeCfg(CompleteConfFile cfg, String label, String section,
			String defaultType) {
		if (IPDRLegMBean.ATT_TYPE_INTEGER.equals(cfg.getStringParam(section,
				label, defaultType))) {
			return ConfigurationUtil.TYPE_INTEGER;
		}
		return ConfigurationUtil.TYPE_STRING;
	}
}
