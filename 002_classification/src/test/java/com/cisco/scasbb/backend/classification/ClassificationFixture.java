/*
 * Builds one classification configuration per instance and keeps the objects that tests refer to
 * in public fields. Each helper creates a model object through the shared factory, sets its name
 * and index, and adds it to a list of cfg at once. Objects a test adds after construction are
 * therefore part of cfg when it is applied.
 */
package com.cisco.scasbb.backend.classification;

import com.cisco.scasbb.backend.classification.mng.ClassificationConfigurationManager;
import com.cisco.scasbb.backend.classification.mng.ProtocolsManager;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.PortRange;

/**
 * Builds the configurations the tests work on, the way a caller of the library does.
 */
public class ClassificationFixture {

	public static final ClassificationFactory FACTORY = ClassificationFactory.eINSTANCE;

	public final ClassificationConfiguration cfg;
	public final Zone zone;
	public final Protocol webAlt;
	public final Flavor news;
	public final Service browsing;

	/**
	 * Zone "Campus" (1) with 10.1.0.0/16 and 2001:db8::/32, protocol "web-alt" (20) on TCP
	 * 8000-8080, URL flavor "News" (1), and service "Browsing" (1) with the default http protocol
	 * in Campus for News from either side, and web-alt from the subscriber side.
	 */
	public ClassificationFixture() {
		// createAndInit supplies the zone and flavor lists that the helpers add to; only the
		// protocol and service lists are replaced here.
		cfg = ClassificationConfigurationManager.createAndInit();
		cfg.setProtocolList(FACTORY.createProtocolList());
		cfg.setServiceList(FACTORY.createServiceList());

		zone = zone("Campus", 1, new String[] { "10.1.0.0/16", "2001:db8::/32" });

		// The port range becomes the protocol's TCP ports. Index 20 is the value that the protocol
		// and service tables carry for these ports and this protocol.
		webAlt = new ProtocolsManager(cfg).createTCPPortBaseProtocol(new PortRange(8000, 8080));
		webAlt.setName("web-alt");
		webAlt.setIndex(20);
		cfg.getProtocolList().getProtocols().add(webAlt);

		news = flavor("News", 1, FlavorType.HTTP_URL_LITERAL);
		HttpUrlFlavorItem url = FACTORY.createHttpUrlFlavorItem();
		url.setHostSuffix("news.example.com");
		url.setUriPrefix("sport");
		news.getFlavorItems().add(url);

		browsing = service("Browsing", 1);
		// findByName must find http in cfg's protocol list when this line runs, or the element
		// gets no protocol.
		element(browsing, protocol("http"), zone, news, InitiatingSide.EITHER_SIDE_LITERAL);
		element(browsing, webAlt, null, null, InitiatingSide.SUBSCRIBER_SIDE_LITERAL);
	}

	public Protocol protocol(String name) {
		return (Protocol) cfg.getProtocolList().findByName(name);
	}

	public Zone zone(String name, int index, String[] ranges) {
		Zone zone = FACTORY.createZone();
		zone.setName(name);
		zone.setIndex(index);
		for (int i = 0; i < ranges.length; i++) {
			ZoneItem item = FACTORY.createZoneItem();
			// valueOf decides the address family by the colon, so the second string becomes an
			// IPv6 range in this zone.
			item.setIpRange(IPRange.valueOf(ranges[i]));
			zone.getZoneItems().add(item);
		}
		cfg.getZoneList().getZones().add(zone);
		return zone;
	}

	public Flavor flavor(String name, int index, FlavorType type) {
		Flavor flavor = FACTORY.createFlavor(type);
		flavor.setName(name);
		flavor.setIndex(index);
		cfg.getFlavorList().getFlavors().add(flavor);
		return flavor;
	}

	public Service service(String name, int index) {
		Service service = FACTORY.createService();
		service.setName(name);
		service.setIndex(index);
		cfg.getServiceList().getServices().add(service);
		return service;
	}

	/**
	 * Zone and flavor may be null, as they are for the web-alt element.
	 */
	public ServiceElement element(Service service, Protocol protocol, Zone zone, Flavor flavor, InitiatingSide side) {
		ServiceElement element = FACTORY.createServiceElement();
		element.setProtocol(protocol);
		element.setZone(zone);
		element.setFlavor(flavor);
		element.setInitiatingSide(side);
		service.getServiceElements().add(element);
		return element;
	}
}
