/*
 * Each test writes ipdr.cfg into one shared temporary root, with three fixed field definitions and
 * the policies it needs. It builds an association from that file and converts a record map into a
 * login for subscriber cm1. Every record has a CMTS address and an MD index unless a test
 * overrides them. The result is rendered as key=value pairs, so an empty string means no property
 * was set and null means the conversion refused the login.
 */
package com.lorsaza.management.leg.ipdr;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.smm.SubscriberLoginData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The policy association rules of the IPDR LEG: the policies of ipdr.cfg turn a record into the
 * properties of its subscriber's login.
 */
class DefaultIPDRPkgAssociationTest
{
	/**
	 * There is one root for the class, and each call to association overwrites the same ipdr.cfg.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void root() throws Exception
	{
		Files.createDirectories(dir.resolve("config"));
		Configuration.setEntryDefaultValue("filemanager.defaultPath", dir.toString());
	}

	static DefaultIPDRPkgAssociation association(String... policies) throws Exception
	{
		Files.write(dir.resolve("config/ipdr.cfg"), Arrays.asList("[IPDR.Field.cmts_ip]", "ipdr_key = CmtsIpv4Addr",
			"[IPDR.Field.md_index]", "ipdr_key = CmtsMdIfIndex", "ipdr_key_type = integer", "[IPDR.Field.tcs_id]", "ipdr_key = CmtsTcsId",
			"ipdr_key_type = integer", String.join("\n", policies)));
		DefaultIPDRPkgAssociation association = new DefaultIPDRPkgAssociation();
		association.init("ipdr.cfg", true, true);
		association.init("ipdr.cfg", false, true);
		return association;
	}

	static HashMap<String, String> record(String... fields)
	{
		HashMap<String, String> record = new HashMap<String, String>();
		record.put("CmtsIpv4Addr", "127.0.0.1");
		record.put("CmtsMdIfIndex", "2");
		// Arguments are key and value pairs that add or replace record entries; an odd count runs
		// past the array's end.
		for (int i = 0; i < fields.length; i += 2)
			record.put(fields[i], fields[i + 1]);
		return record;
	}

	static String properties(SubscriberLoginData data)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; data.propertyKeys != null && i < data.propertyKeys.length; i++)
			text.append(data.propertyKeys[i]).append('=').append(data.propertyValues[i]).append(data.overwriteIfExists[i] ? " " : "! ");
		return text.toString().trim();
	}

	static String convert(DefaultIPDRPkgAssociation association, HashMap<String, String> record)
	{
		SubscriberLoginData data = new SubscriberLoginData();
		data.subscriberName = "cm1";
		// A null from convert is passed on as null, so tests can tell a refused login from one
		// with no properties.
		data = association.convert(record, data, "test");
		return data == null ? null : properties(data);
	}

	static final String PACKAGE = "[IPDR.Policy.packageId]\nfields = cmts_ip, md_index\npolicy_property_name = packageId\n"
		+ "policy_property_type = integer\nmapping_table.127.0.0.1_2 = 5\n";

	@Test
	void thePackageIsTheMappingTablesValueOfTheRecordsFields() throws Exception
	{
		DefaultIPDRPkgAssociation association = association(PACKAGE);
		assertEquals("packageId=5", convert(association, record()));
		assertEquals("", convert(association, record("CmtsMdIfIndex", "3")));
	}

	@Test
	void withoutAMappingTheDefaultIsTakenOrTheLoginRefused() throws Exception
	{
		// With use_default, the unmapped key takes default_policy 9; with
		// allow_login_with_no_policy false, convert returns null.
		assertEquals("packageId=9", convert(association(PACKAGE + "use_default = true\ndefault_policy = 9\nignore_policy_list = 1"),
			record("CmtsMdIfIndex", "3")));
		assertNull(convert(association(PACKAGE + "allow_login_with_no_policy = false"), record("CmtsMdIfIndex", "3")));
	}

	@Test
	void aRecordWithoutMappingIsMatchedByTheRegularExpressionRules() throws Exception
	{
		DefaultIPDRPkgAssociation association = association(PACKAGE + "matching_rule.1 = ^10\\.0\\.0\\.1_(\\d+)$\nmatching_result.1 = 1$1");
		assertEquals("packageId=17", convert(association, record("CmtsIpv4Addr", "10.0.0.1", "CmtsMdIfIndex", "7")));
		assertEquals("packageId=5", convert(association, record()));
	}

	@Test
	void aCurrentPolicyOfTheIgnoreListIsKept() throws Exception
	{
		DefaultIPDRPkgAssociation association = association(PACKAGE + "ignore_policy_list = 7, 8");
		// cm1's current value 7 is in the ignore list, so nothing is set; a current value of 3 is
		// not, so the mapped 5 applies.
		association.setSubscriberManagementInterface((name, property) -> "cm1".equals(name) ? "7" : "1");
		assertEquals("", convert(association, record()));
		association.setSubscriberManagementInterface((name, property) -> "3");
		assertEquals("packageId=5", convert(association, record()));
	}

	@Test
	void theVlinksOfAServiceFlowComeFromItsDirectionsPolicy() throws Exception
	{
		DefaultIPDRPkgAssociation association = association("[IPDR.Policy.upVlinkId]\nfields = cmts_ip, md_index, tcs_id\n"
			+ "policy_property_name = upVlinkId\npolicy_property_type = integer\nmapping_table.127.0.0.1_2_3 = 11\nmapping_table.127.0.0.1_2_4 = 12");
		// With no CmtsTcsId, ServiceFlowChSet 3 with ServiceDirection 2 maps to 11, while
		// direction 1 sets nothing. A CmtsTcsId of 4 maps to 12, and 300 has no entry.
		assertEquals("upVlinkId=11", convert(association, record("ServiceFlowChSet", "3", "ServiceDirection", "2")));
		assertEquals("", convert(association, record("ServiceFlowChSet", "3", "ServiceDirection", "1")));
		assertEquals("upVlinkId=12", convert(association, record("CmtsTcsId", "4")));
		assertEquals("", convert(association, record("CmtsTcsId", "300")));
	}

	@Test
	void aPolicyWithoutItsPropertyNameOrWithABadIgnoreListIsRefused() throws Exception
	{
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
			() -> association("[IPDR.Policy.packageId]\nfields = cmts_ip\npolicy_property_type = integer"));
		// The first message is checked exactly and the second by its ending, so changing their
		// wording breaks this test.
		assertEquals("[IPDR.Policy.packageId] policy_property_name is missing", e.getMessage());
		e = assertThrows(IllegalArgumentException.class, () -> association(PACKAGE + "ignore_policy_list = gold"));
		assertTrue(e.getMessage().endsWith("ignore_policy_list must contain 'integer' or list of integers separated by ',' and not 'gold'"),
			e.getMessage());
	}
}
