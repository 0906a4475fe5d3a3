/*
 * Checks the tables that the classification apply instructions produce for the fixture's
 * configuration and for objects each test adds first. apply runs every instruction against a fresh
 * context over f.cfg and records each entry as "key -> value" text in one list per table.
 * Assertions therefore compare exact entries, and assertEquals on lists also checks their order.
 * Each test gets its own fixture, since JUnit Jupiter creates a new instance for each test method.
 */
package com.cisco.scasbb.backend.classification.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.scasbb.backend.classification.ClassificationFixture;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.TosFlavorItem;
import com.cisco.scasbb.backend.classification.UrlFragment;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.example.ClassificationExample;
import com.cisco.scasbb.backend.classification.mng.ProtocolsManager;
import com.lorsaza.apps.framework.commons.PortRange;
import com.lorsaza.apps.framework.newapply.ApplyTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ClassificationApplyInstructionsTest {

	private final ClassificationFixture f = new ClassificationFixture();

	/**
	 * Runs every instruction and gives each table's entries as "key -> value" strings.
	 */
	private Map apply() {
		final Map tables = new HashMap();
		// The printer is used only for the number of keys of each multi-key table; entries never
		// reach it.
		final ApplyTarget keys = new ClassificationExample.TablePrinter(System.out);
		ApplyTarget target = new ApplyTarget() {
			public int getNumberOfKeys(String tableName) {
				return keys.getNumberOfKeys(tableName);
			}

			public void setEntry(String tableName, Object key, Object value) {
				// Key arrays become lists so that their text reads as "[a, b]" rather than as an
				// array identity.
				if (key instanceof Object[])
					key = Arrays.asList((Object[]) key);
				((List) tables.get(tableName)).add(key + " -> " + value);
			}
		};
		ClassificationApplyContext context = new ClassificationApplyContext(f.cfg);
		for (int i = 0; i < ClassificationApplyInstructions.instructions.length; i++) {
			// Each table's list is created before its instruction runs, since setEntry appends to
			// it without a check. A table that gets no entries still shows as an empty list, as
			// the cookie table does below.
			tables.put(ClassificationApplyInstructions.instructions[i].getTableName(), new ArrayList());
			ClassificationApplyInstructions.instructions[i].apply(context, target);
		}
		return tables;
	}

	private static List list(String[] entries) {
		return Arrays.asList(entries);
	}

	@Test
	void zonesGoToTheTableOfTheirAddressFamily() {
		Map tables = apply();
		assertEquals(list(new String[] { "2001:db8:0:0:0:0:0:0/32 -> 1" }), tables.get("GT_LUT_ZoneID_IPV6"));
		assertEquals(list(new String[] { "10.1.0.0/16 -> 1", "0.0.0.0/0 -> 0" }), tables.get("GT_LUT_ZoneID"));
		assertEquals(list(new String[] { "1 -> 1" }), tables.get("GT_VEC_ZoneExternalID"));
	}

	@Test
	void protocolsOfTheServicesAreSplitIntoPortPrefixes() {
		Protocol game = new ProtocolsManager(f.cfg).createUDPPortBaseProtocol(new PortRange(5000));
		game.setName("game");
		game.setIndex(21);
		f.cfg.getProtocolList().getProtocols().add(game);
		Protocol any = new ProtocolsManager(f.cfg).createPortBaseProtocol(new PortRange(7000, 7001));
		any.setName("any");
		any.setIndex(22);
		f.cfg.getProtocolList().getProtocols().add(any);
		f.element(f.browsing, game, null, null, InitiatingSide.NETWORK_SIDE_LITERAL);
		f.element(f.browsing, any, null, null, InitiatingSide.NETWORK_SIDE_LITERAL);

		List protocols = (List) apply().get("GT_LUT_ProtocolID");

		// The port follows these digits as 16 binary digits, with * for the bits a block leaves
		// free: 8000 is 0001111101000000, and the 64-port block 8000-8063 keeps its first 10
		// digits.
		String tcp = "0000000000000110";
		String udp = "0000000000010001";
		// 8000-8080 is 8000-8063, 8064-8079 and 8080
		assertTrue(protocols.contains("[16777216, " + tcp + "0001111101******] -> 20"));
		assertTrue(protocols.contains("[16777216, " + tcp + "000111111000****] -> 20"));
		assertTrue(protocols.contains("[16777216, " + tcp + "0001111110010000] -> 20"));
		// The entry mapping to 1 comes from the http element of the Browsing service.
		assertTrue(protocols.contains("[16777216, " + tcp + "0000000001010000] -> 1"));
		// port-based TCP entries are copied for the generic signatures, UDP only for generic download
		assertTrue(protocols.contains("[16777472, " + tcp + "0001111101******] -> 20"));
		// 5000 is 0001001110001000; a single port leaves no digit free.
		assertTrue(protocols.contains("[16842752, " + udp + "0001001110001000] -> 21"));
		assertFalse(protocols.contains("[16777472, " + udp + "0001001110001000] -> 21"));
		// any IP protocol stands for TCP and UDP
		assertTrue(protocols.contains("[16777216, " + tcp + "000110110101100*] -> 22"));
		assertTrue(protocols.contains("[16777216, " + udp + "000110110101100*] -> 22"));
		// signature based, and the catch-all, have bit 31 set
		assertTrue(protocols.contains("[50397184, ********************************] -> 2147483649"));
		assertTrue(protocols.contains("[*, ********************************] -> 2147493647"));
		// https is used by no service
		assertFalse(protocols.toString().contains("50462720"));
	}

	@Test
	void servicesGetDefaultsAndASideEach() {
		Map tables = apply();
		// 1, 1, 1 are the indexes of Campus, http and News. That element is EITHER_SIDE and gets
		// rows ending in 0 and 1, while the subscriber-side web-alt element gets rows ending in 0
		// only, with * or 0 where its zone and flavor are null.
		assertEquals(list(new String[] { "[*, *, *, 0] -> 0", "[*, *, *, 1] -> 0", "[1, 1, 1, 0] -> 1",
				"[1, 1, 1, 1] -> 1", "[*, 20, *, 0] -> 1", "[0, 20, 0, 0] -> 1" }), tables.get("GT_LUT_ServiceID"));
		assertEquals(list(new String[] { "1 -> 1" }), tables.get("GT_VEC_ServiceExternalID"));
	}

	@Test
	void anElementWithTheDefaultZoneAndFlavorKeepsItsService() {
		Zone zone = f.zone("Default Zone", 2, new String[] { "10.2.0.0/16" });
		Flavor flavor = f.flavor("Default Flavor", 2, FlavorType.HTTP_URL_LITERAL);
		f.element(f.service("Other", 2), f.webAlt, zone, flavor, InitiatingSide.SUBSCRIBER_SIDE_LITERAL);

		List services = (List) apply().get("GT_LUT_ServiceID");
		// Index 2 of both the zone and the flavor appears in the key even though their names begin
		// with "Default"; services.toString() is the failure message.
		assertTrue(services.contains("[2, 20, 2, 0] -> 2"), services.toString());
	}

	@Test
	void onlyFlavorsThatServicesUseAreApplied() {
		HttpUrlFlavorItem url = (HttpUrlFlavorItem) f.news.getFlavorItems().get(0);
		// The colon in the host reaches the URL table with a backslash before it, as the expected
		// entry shows.
		url.setHostSuffix("news.example.com:8080");
		Flavor unused = f.flavor("Unused", 2, FlavorType.HTTP_URL_LITERAL);
		HttpUrlFlavorItem other = ClassificationFixture.FACTORY.createHttpUrlFlavorItem();
		other.setHostSuffix("other.example.com");
		unused.getFlavorItems().add(other);
		Flavor composite = f.flavor("News and agent", 3, FlavorType.HTTP_COMPOSITE_LITERAL);
		HttpCompositeFlavorItem item = ClassificationFixture.FACTORY.createHttpCompositeFlavorItem();
		item.setHttpUrl(f.news);
		composite.getFlavorItems().add(item);
		f.element(f.service("Composite", 2), f.webAlt, null, composite, InitiatingSide.NETWORK_SIDE_LITERAL);

		Map tables = apply();
		// News appears once in the URL table and the unused flavor's host not at all; the uri
		// prefix gains a leading slash.
		assertEquals(list(new String[] { "[news.example.com\\:8080, /sport, *, *] -> 1", "[*, *, *, *] -> 0" }),
				tables.get("GT_LUT_HTTP_URLs"));
		// News, index 1, is keyed once for itself and once for the composite flavor 3 that holds
		// it.
		assertEquals(list(new String[] { "[1, *, *, *, *] -> 1", "[1, *, *, *, *] -> 3", "[*, *, *, *, *] -> 0" }),
				tables.get("GT_LUT_HTTP_FlavorID"));
		assertEquals(list(new String[] { "[*] -> 0" }), tables.get("GT_LUT_HTTP_UserAgents"));
		assertEquals(list(new String[0]), tables.get("GT_LUT_HTTP_Cookies"));
	}

	@Test
	void tosValuesAndContentFilteringSettingsFillTheirTables() {
		Flavor marked = f.flavor("Marked", 7, FlavorType.TOS_LITERAL);
		TosFlavorItem tos = ClassificationFixture.FACTORY.createTosFlavorItem();
		tos.setTosValue(46);
		marked.getFlavorItems().add(tos);
		f.element(f.browsing, f.webAlt, null, marked, InitiatingSide.NETWORK_SIDE_LITERAL);
		ContentFilteringDbSettings settings = ClassificationFixture.FACTORY.createContentFilteringDbSettings();
		settings.setContentCategoryList(ClassificationFixture.FACTORY.createContentCategoryList());
		settings.setClassifyContentBy(UrlFragment.WHOLE_URL_LITERAL);
		f.cfg.setContentFilteringSettings(settings);
		Flavor fault = f.flavor("Category.Fault", 8, FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
		ContentCategory category = ClassificationFixture.FACTORY.createContentCategory();
		category.setIndex(-1);
		ContentCategoryFlavorItem item = ClassificationFixture.FACTORY.createContentCategoryFlavorItem();
		item.setContentCategory(category);
		fault.getFlavorItems().add(item);
		f.element(f.browsing, f.webAlt, null, fault, InitiatingSide.NETWORK_SIDE_LITERAL);

		Map tables = apply();
		List vector = (List) tables.get("GT_VEC_Tos2FlavorID");
		// The vector holds 64 entries in index order, so position i holds the entry with key i: 46
		// maps to flavor 7 and others, such as 45, map to 0.
		assertEquals(64, vector.size());
		assertEquals("46 -> 7", vector.get(46));
		assertEquals("45 -> 0", vector.get(45));
		// Five keys counting down from 4294967295 all map to 8, the index of the content category
		// flavor.
		assertEquals(list(new String[] { "4294967295 -> 8", "4294967294 -> 8", "4294967293 -> 8",
				"4294967292 -> 8", "4294967291 -> 8" }),
				tables.get("GT_CLS_LUT_HTTP_CONTENT_FILTERING_DBCategoryId2HttpExtFlavorId"));
		// A null key is how ApplyTarget marks a table that holds a single value.
		assertEquals(list(new String[] { "null -> 2" }), tables.get("GT_CLS_HTTP_CONTENT_FILTERING_DBOperationMode"));
		assertEquals(list(new String[] { "null -> 1" }), tables.get("GT_HTTP_FlavorExtensionToUse"));
	}
}
