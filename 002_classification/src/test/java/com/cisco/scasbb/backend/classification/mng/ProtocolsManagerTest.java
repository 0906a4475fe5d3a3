/*
 * Tests ProtocolsManager's factory methods for port-based and signature-based protocol elements,
 * and its check that tells signature-based protocols from port-based ones, on a fixture
 * configuration.
 */
package com.cisco.scasbb.backend.classification.mng;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.scasbb.backend.classification.ClassificationFixture;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.lorsaza.apps.framework.commons.PortRange;

import org.junit.jupiter.api.Test;

class ProtocolsManagerTest {

	private final ClassificationFixture f = new ClassificationFixture();
	private final ProtocolsManager manager = new ProtocolsManager(f.cfg);

	@Test
	void portBasedElementsUseTheGenericSignature() {
		// 16777216 is the index of the Generic signature in this configuration; every port-based
		// element created below must refer to that same object.
		Signature generic = (Signature) f.cfg.getSignatureList().findByIndex(16777216);
		ProtocolElement tcp = manager.createTCPPortBaseElement(new PortRange(22));
		ProtocolElement udp = manager.createUDPPortBaseElement(new PortRange(53));
		// The plain port-based element leaves its IP protocol null, unlike the TCP and UDP
		// variants, which point at the configuration's TCP (6) and UDP (17) entries.
		ProtocolElement any = manager.createPortBaseElement(new PortRange(1000, 2000));

		assertSame(generic, manager.getGenericSignature());
		assertSame(generic, tcp.getSignature());
		assertSame(f.cfg.getIpProtocolList().findByName("TCP"), tcp.getIpProtocol());
		assertEquals(6, manager.getTcp().getIndex());
		assertSame(manager.getUdp(), udp.getIpProtocol());
		assertEquals(17, manager.getUdp().getIndex());
		assertNull(any.getIpProtocol());
		assertEquals(1000, any.getPortRange().getMinPort());

		// The IPv6 TCP variant uses another signature, Generic-IPV6 with index 16973824.
		ProtocolElement v6 = manager.createTCPPortBaseElementIPV6(new PortRange(22));
		assertEquals(16973824, v6.getSignature().getIndex());
		assertEquals("Generic-IPV6", v6.getSignature().getName());
	}

	@Test
	void signatureBasedProtocolsAreToldFromPortBasedOnes() {
		Signature http = (Signature) f.cfg.getSignatureList().findByName("HTTP");
		Protocol web = manager.createSignatureBaseProtocol(http);
		// A second signature gives web two elements and it still counts as signature-based, while
		// web-alt and a new UDP port protocol, which are port-based, do not.
		manager.assignSignatureToProtocol((Signature) f.cfg.getSignatureList().findByName("HTTPS"), web);

		assertEquals(2, web.getProtocolElements().size());
		assertTrue(manager.isSignatureBasedProtocol(web));
		assertTrue(manager.isSignatureBasedProtocol(f.protocol("http")));
		assertFalse(manager.isSignatureBasedProtocol(f.webAlt));
		assertFalse(manager.isSignatureBasedProtocol(manager.createUDPPortBaseProtocol(new PortRange(53))));
	}
}
