/*
 * Checks the diagnostic codes that ClassificationExample.validate reports as the fixture
 * configuration is broken one rule at a time: names, indexes, uniqueness of zone items, protocol
 * elements and service elements, flavor item strings, ToS values and empty content-category items.
 * Each test changes the shared fixture and compares the error codes with an expected list in
 * report order. The change is often undone before the next step, so that only the newly broken
 * rule shows.
 */
package com.cisco.scasbb.backend.classification.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.scasbb.backend.classification.ClassificationFixture;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.TosFlavorItem;
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.example.ClassificationExample;
import com.cisco.scasbb.backend.classification.mng.ProtocolsManager;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.PortRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.Diagnostic;
import org.junit.jupiter.api.Test;

class ClassificationValidatorTest {

	private final ClassificationFixture f = new ClassificationFixture();

	/**
	 * The codes of the errors and warnings found in the whole configuration.
	 */
	private List codes(int severity) {
		// Validates the whole configuration on each call, so the result reflects every change made
		// so far; only direct children of the root diagnostic are read, filtered by exact
		// severity.
		Diagnostic diagnostic = ClassificationExample.validate(f.cfg);
		List codes = new ArrayList();
		for (Iterator iter = diagnostic.getChildren().iterator(); iter.hasNext();) {
			Diagnostic child = (Diagnostic) iter.next();
			if (child.getSeverity() == severity)
				codes.add(Integer.valueOf(child.getCode()));
		}
		return codes;
	}

	private List errors() {
		return codes(Diagnostic.ERROR);
	}

	/**
	 * Boxes the ints so the expected list compares with equals against the Integer lists that
	 * codes returns.
	 */
	private static List list(int[] codes) {
		List list = new ArrayList();
		for (int i = 0; i < codes.length; i++)
			list.add(Integer.valueOf(codes[i]));
		return list;
	}

	@Test
	void validConfigurationOnlyWarnsAboutUnusedSignaturesAndProtocols() {
		assertEquals(list(new int[0]), errors());
		// The untouched fixture gives no errors and four warnings, all with code 129.
		assertEquals(list(new int[] { 129, 129, 129, 129 }), codes(Diagnostic.WARNING));

		Signature chat = ClassificationFixture.FACTORY.createSignature();
		chat.setName("Chat");
		chat.setIndex(0x0A010000);
		f.cfg.getSignatureList().getSignatures().add(chat);
		f.element(f.browsing, f.protocol("Generic Download"), null, null, InitiatingSide.NETWORK_SIDE_LITERAL);
		// Adding Chat and a Browsing element that uses Generic Download turns the warnings into
		// one 128 and three 129, still with no errors.
		assertEquals(list(new int[] { 128, 129, 129, 129 }), codes(Diagnostic.WARNING));
	}

	@Test
	void namesMustBeGivenAndUnique() {
		// An empty zone name is an invalid name; the zone is removed again at list position 1
		// before the next check.
		f.zone("", 2, new String[0]);
		assertEquals(list(new int[] { ValidationConstants.INVALID_NAME_ERR }), errors());

		f.cfg.getZoneList().getZones().remove(1);
		// A second flavor named News clashes with the existing one.
		f.flavor("News", 2, FlavorType.HTTP_USER_AGENT_LITERAL);
		assertEquals(list(new int[] { ValidationConstants.NAME_UNIQUENESS_VIOLATION_ERR }), errors());
	}

	@Test
	void indexesMustBeInRangeAndUnique() {
		// Service index 500 and flavor index 0 are both out of range; 499 below is accepted, so
		// 500 is just past the service limit.
		f.browsing.setIndex(500);
		f.flavor("Sports", 0, FlavorType.HTTP_USER_AGENT_LITERAL);
		assertEquals(list(new int[] { ValidationConstants.INVALID_INDEX_ERR, ValidationConstants.INVALID_INDEX_ERR }),
				errors());

		f.browsing.setIndex(499);
		f.cfg.getFlavorList().getFlavors().remove(1);
		// Zone index 1 repeats an index already used in the zone list, which is an index error
		// rather than a range error.
		f.zone("Dorms", 1, new String[] { "10.2.0.0/16" });
		assertEquals(list(new int[] { ValidationConstants.INDEX_UNIQUENESS_VIOLATION_ERR }), errors());
	}

	@Test
	void zoneItemsMustBeUniqueAcrossZones() {
		// The new zone repeats a range already held by another zone, which is an item-uniqueness
		// error.
		f.zone("Dorms", 2, new String[] { "10.1.0.0/16" });
		assertEquals(list(new int[] { ValidationConstants.ITEM_UNIQUENESS_VIOLATION_ERR }), errors());

		// IPv6 duplicates are found whatever order the items come in
		for (int round = 0; round < 10; round++) {
			// Each round removes the zone at position 1, adds six IPv6 zones, and puts a copy of
			// the fourth one's range into the fixture's first zone, which must give exactly one
			// uniqueness error.
			f.cfg.getZoneList().getZones().remove(1);
			for (int i = 0; i < 6; i++)
				f.zone("v6 " + i, 10 + i, new String[] { "2001:db9:" + i + "::/48" });
			ZoneItem duplicate = ClassificationFixture.FACTORY.createZoneItem();
			duplicate.setIpRange(IPRange.valueOf("2001:db9:3::/48"));
			f.zone.getZoneItems().add(duplicate);
			assertEquals(list(new int[] { ValidationConstants.ITEM_UNIQUENESS_VIOLATION_ERR }), errors(), "round " + round);
			f.zone.getZoneItems().remove(duplicate);
			// Positions 1 to 6 hold the six IPv6 zones; Dorms is added again so that the next
			// round's remove(1) has a zone to take.
			f.cfg.getZoneList().getZones().subList(1, 7).clear();
			f.zone("Dorms", 2, new String[0]);
		}
	}

	@Test
	void protocolAndServiceElementsMustBeUnique() {
		// TCP 8080-8090 shares port 8080 with web-alt's 8000-8080 range, so the port ranges of the
		// two protocols overlap.
		Protocol overlapping = new ProtocolsManager(f.cfg).createTCPPortBaseProtocol(new PortRange(8080, 8090));
		overlapping.setName("proxy");
		overlapping.setIndex(21);
		f.cfg.getProtocolList().getProtocols().add(overlapping);
		assertEquals(list(new int[] { ValidationConstants.ITEM_UNIQUENESS_VIOLATION_ERR }), errors());

		f.cfg.getProtocolList().getProtocols().remove(overlapping);
		// The new service Other gets an element with the same protocol, zone and flavor as
		// Browsing's first element, which counts as a duplicate across services.
		f.element(f.service("Other", 2), f.protocol("http"), f.zone, f.news,
				InitiatingSide.EITHER_SIDE_LITERAL);
		assertEquals(list(new int[] { ValidationConstants.ITEM_UNIQUENESS_VIOLATION_ERR }), errors());
	}

	@Test
	void flavorItemStringsFollowTheirRules() {
		HttpUrlFlavorItem url = (HttpUrlFlavorItem) f.news.getFlavorItems().get(0);
		// An asterisk inside a host suffix is rejected and an empty suffix has its own error; each
		// bad value is reset before the next one is tried.
		url.setHostSuffix("news.*.com");
		assertEquals(list(new int[] { ValidationConstants.INVALID_SUFFIX_STRING_ERR }), errors());
		url.setHostSuffix("");
		assertEquals(list(new int[] { ValidationConstants.EMPTY_STRING_VIOLATION_ERR }), errors());
		url.setHostSuffix("news.example.com");
		url.setParamsPrefix("*id");
		assertEquals(list(new int[] { ValidationConstants.INVALID_PREFIX_STRING_ERR }), errors());
		url.setParamsPrefix(null);
		// Builds a string of 600 'a' characters by replacing 600 NUL characters one for one.
		url.setUriSuffix(new String(new char[600]).replace('\0', 'a'));
		assertEquals(list(new int[] { ValidationConstants.MAX_STRING_LENGTH_VIOLATION_ERR }), errors());
		url.setUriSuffix(null);

		Flavor agents = f.flavor("Agents", 2, FlavorType.HTTP_USER_AGENT_LITERAL);
		UserAgentFlavorItem agent = ClassificationFixture.FACTORY.createUserAgentFlavorItem();
		agent.setUserAgent("Mozilla*/5");
		agents.getFlavorItems().add(agent);
		Flavor cookies = f.flavor("Cookies", 3, FlavorType.HTTP_COOKIE_LITERAL);
		HttpCookiesFlavorItem cookie = ClassificationFixture.FACTORY.createHttpCookiesFlavorItem();
		cookie.setPrefix("id=1");
		cookies.getFlavorItems().add(cookie);
		Flavor referers = f.flavor("Referers", 4, FlavorType.HTTP_REFERER_LITERAL);
		HTTPRefererFlavorItem referer = ClassificationFixture.FACTORY.createHTTPRefererFlavorItem();
		referer.setHostSuffix("http://example.com");
		referers.getFlavorItems().add(referer);
		Flavor hosts = f.flavor("Hosts", 5, FlavorType.SMTP_HOST_NAME_LITERAL);
		HostNameFlavorItem host = ClassificationFixture.FACTORY.createHostNameFlavorItem();
		host.setHostSuffix("mail.example.com*");
		hosts.getFlavorItems().add(host);
		// With the url item restored, every error here comes from the four items just added: one
		// prefix error followed by three suffix errors.
		assertEquals(list(new int[] { ValidationConstants.INVALID_PREFIX_STRING_ERR,
				ValidationConstants.INVALID_SUFFIX_STRING_ERR, ValidationConstants.INVALID_SUFFIX_STRING_ERR,
				ValidationConstants.INVALID_SUFFIX_STRING_ERR }), errors());
	}

	@Test
	void tosValuesAndCategoryItemsAreChecked() {
		Flavor tos = f.flavor("Marked", 2, FlavorType.TOS_LITERAL);
		TosFlavorItem item = ClassificationFixture.FACTORY.createTosFlavorItem();
		// ToS 64 is rejected and 63 is accepted below, so 63 is the highest valid value.
		item.setTosValue(64);
		tos.getFlavorItems().add(item);
		Flavor categories = f.flavor("Category.None", 3, FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
		// A content-category item with no category set, which is reported as an empty category
		// item.
		categories.getFlavorItems().add((ContentCategoryFlavorItem) ClassificationFixture.FACTORY
				.createFlavorItem(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL));

		// contains is used because other errors may appear as well; setting 63 and clearing the
		// items must leave no errors at all.
		List errors = errors();
		assertTrue(errors.contains(Integer.valueOf(ValidationConstants.INVALID_TOS_VALUE_ERR)), errors.toString());
		assertTrue(errors.contains(Integer.valueOf(ValidationConstants.INVALID_EMPTY_CONTENT_CATEGORY_ITEM)),
				errors.toString());

		item.setTosValue(63);
		categories.getFlavorItems().clear();
		assertEquals(list(new int[0]), errors());
	}
}
