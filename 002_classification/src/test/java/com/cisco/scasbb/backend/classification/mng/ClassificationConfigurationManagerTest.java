/*
 * Round-trips classification configurations through ClassificationConfigurationManager's XML save
 * and load. The tests check element order, which protocols are written, that cross-references
 * resolve to objects of the loaded configuration, copying, several documents read from one reader,
 * defaults for missing attributes, and how a protocol whose signature was deleted is rebuilt. The
 * save and load helpers wrap the manager's stream and reader calls so each test can work on plain
 * strings.
 */
package com.cisco.scasbb.backend.classification.mng;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFixture;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class ClassificationConfigurationManagerTest {

	/**
	 * ROOT and END wrap hand-written bodies in the namespaced root element, so load can read small
	 * documents built inside a test.
	 */
	private static final String ROOT = "<com.cisco.scasbb.backend.classification:ClassificationConfiguration"
			+ " xmlns:com.cisco.scasbb.backend.classification=\"http://com.cisco.scasbb.backend.classification\">";
	private static final String END = "</com.cisco.scasbb.backend.classification:ClassificationConfiguration>";

	/**
	 * Decodes the buffer with the platform default charset, which is why the tests below search
	 * and compare whole strings.
	 */
	static String save(ClassificationConfiguration cfg) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ClassificationConfigurationManager.save(cfg, out);
		return out.toString();
	}

	static ClassificationConfiguration load(String xml) throws IOException {
		return ClassificationConfigurationManager.load(new StringReader(xml));
	}

	@Test
	void savedConfigurationLoadsBackWithItsReferencesAndDeltas() throws IOException {
		ClassificationFixture f = new ClassificationFixture();
		Signature chat = ClassificationFixture.FACTORY.createSignature();
		chat.setName("Chat");
		chat.setIndex(0x0A010000);
		f.cfg.getSignatureList().getSignatures().add(chat);
		// Removing a default protocol is a change from the default set, and the saved file records
		// it as an empty protocol element, while unchanged defaults such as http are not written
		// at all.
		f.cfg.getProtocolList().getProtocols().remove(f.protocol("Generic IPv6"));

		String xml = save(f.cfg);
		assertTrue(xml.indexOf("<signatureList>") < xml.indexOf("<protocolList>"));
		// The signature index 0x0A010000 is written in decimal, 167837696.
		assertTrue(xml.contains("<signature name=\"Chat\" index=\"167837696\"/>"));
		assertTrue(xml.contains("<protocol name=\"Generic IPv6\" index=\"5\"/>"));
		assertFalse(xml.contains("name=\"http\""), "default protocols are not written");

		ClassificationConfiguration loaded = load(xml);
		Zone zone = (Zone) loaded.getZoneList().findByName("Campus");
		ZoneItem v6 = (ZoneItem) zone.getZoneItems().get(1);
		// The IPv6 range comes back in the expanded form that IPRange.toString prints, with every
		// group written out.
		assertEquals("2001:db8:0:0:0:0:0:0/32", v6.getIpRange().toString());
		assertTrue(v6.getIpRange().isIPv6());
		// Loading builds new objects: the signature is a different instance that keeps the same
		// index.
		assertNotSame(chat, loaded.getSignatureList().findByName("Chat"));
		assertEquals(0x0A010000, ((Signature) loaded.getSignatureList().findByName("Chat")).getIndex());
		assertNull(loaded.getProtocolList().findByName("Generic IPv6"));

		Service browsing = (Service) loaded.getServiceList().findByName("Browsing");
		ServiceElement first = (ServiceElement) browsing.getServiceElements().get(0);
		// assertSame checks that names in a service element are resolved to the objects held in
		// the loaded lists, not to separate copies.
		assertSame(loaded.getProtocolList().findByName("http"), first.getProtocol());
		assertSame(zone, first.getZone());
		assertSame(loaded.getFlavorList().findByName("News"), first.getFlavor());
		Protocol webAlt = (Protocol) loaded.getProtocolList().findByName("web-alt");
		ProtocolElement portBased = (ProtocolElement) webAlt.getProtocolElements().get(0);
		assertEquals("8000-8080", portBased.getPortRange().toString());
		assertSame(loaded.getIpProtocolList().findByName("TCP"), portBased.getIpProtocol());
		assertSame(loaded.getSignatureList().findByName("Generic"), portBased.getSignature());

		// Saving the loaded configuration gives the same text, so nothing that save writes is lost
		// by a load.
		assertEquals(xml, save(loaded));
	}

	@Test
	void aZoneListAfterTheServicesThatNameItsZonesIsResolvedInTheZoneList() throws IOException {
		String xml = save(new ClassificationFixture().cfg);
		// Cuts the whole zoneList element out and puts it back after serviceList, so the service
		// elements name a zone before that zone is read; load must still link the element to the
		// Campus zone.
		int from = xml.indexOf("<zoneList>"), to = xml.indexOf("</zoneList>") + "</zoneList>".length();
		String zones = xml.substring(from, to);
		xml = xml.substring(0, from) + xml.substring(to);
		xml = xml.replace("</serviceList>", "</serviceList>" + zones);

		ClassificationConfiguration loaded = load(xml);

		Service browsing = (Service) loaded.getServiceList().findByName("Browsing");
		assertSame(loaded.getZoneList().findByName("Campus"),
				((ServiceElement) browsing.getServiceElements().get(0)).getZone());
	}

	@Test
	void copyIsIndependentAndKeepsSignaturesAddedByTheCaller() throws IOException {
		ClassificationFixture f = new ClassificationFixture();
		Signature chat = ClassificationFixture.FACTORY.createSignature();
		chat.setName("Chat");
		chat.setIndex(0x0A010000);
		f.cfg.getSignatureList().getSignatures().add(chat);

		ClassificationConfiguration copy = ClassificationConfigurationManager.getInstance().copy(f.cfg);
		// The DSS signatures are cleared once the copy exists; the caller's Chat signature must
		// still be in the copy with its index.
		SignatureRepository.setDssSignatures(null);

		assertNotSame(chat, copy.getSignatureList().findByName("Chat"));
		assertEquals(0x0A010000, ((Signature) copy.getSignatureList().findByName("Chat")).getIndex());
		Zone zone = (Zone) copy.getZoneList().findByName("Campus");
		// The copy has its own Campus zone with the same number of items, and the copied service
		// element points at that zone, not at the original.
		assertNotSame(f.zone, zone);
		assertEquals(f.zone.getZoneItems().size(), zone.getZoneItems().size());
		assertSame(zone, ((ServiceElement) ((Service) copy.getServiceList().findByName("Browsing"))
				.getServiceElements().get(0)).getZone());
	}

	@Test
	void readerLoadStopsAfterTheRootElement() throws IOException {
		ClassificationFixture first = new ClassificationFixture();
		ClassificationFixture second = new ClassificationFixture();
		second.zone.setName("Dorms");
		// Two saved documents joined in one reader: each load must consume only its own root
		// element, so the second call starts at the second document.
		StringReader reader = new StringReader(save(first.cfg) + save(second.cfg));

		ClassificationConfiguration one = ClassificationConfigurationManager.load(reader);
		ClassificationConfiguration two = ClassificationConfigurationManager.load(reader);

		assertNotNull(one.getZoneList().findByName("Campus"));
		assertNotNull(two.getZoneList().findByName("Dorms"));
	}

	@Test
	void zoneItemWithoutAsnoKeepsTheDefaultAsno() throws IOException {
		// The zoneItem has only an ipRange attribute; the other lists are present but empty.
		ClassificationConfiguration cfg = load(ROOT + "<zoneList><zone name=\"Z\" index=\"1\">"
				+ "<zoneItem ipRange=\"10.0.0.0/8\"/></zone></zoneList><signatureList/><protocolList/>"
				+ "<serviceList/>" + END);

		ZoneItem item = (ZoneItem) ((Zone) cfg.getZoneList().findByName("Z")).getZoneItems().get(0);
		assertEquals("10.0.0.0/8", item.getIpRange().toString());
		assertEquals("0", item.getASNO());
	}

	@Test
	void deletedHttpsSignatureTurnsItsProtocolIntoTcpPort443() throws IOException {
		ClassificationFixture f = new ClassificationFixture();
		// With the HTTPS signature gone from the list, a save and load rebuild the https protocol
		// as a single port-based element on TCP port 443 with the Generic signature.
		f.cfg.getSignatureList().getSignatures().remove(f.cfg.getSignatureList().findByName("HTTPS"));

		ClassificationConfiguration loaded = load(save(f.cfg));

		assertNull(loaded.getSignatureList().findByName("HTTPS"));
		Protocol https = (Protocol) loaded.getProtocolList().findByName("https");
		assertEquals(1, https.getProtocolElements().size());
		ProtocolElement element = (ProtocolElement) https.getProtocolElements().get(0);
		assertEquals("443", element.getPortRange().toString());
		assertEquals("TCP", element.getIpProtocol().getName());
		assertEquals("Generic", element.getSignature().getName());
	}
}
