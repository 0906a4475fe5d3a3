/*
 * Builds a classification configuration in memory, writes it to a file and prints it, reads it
 * back, validates it, and feeds it to the device apply instructions. Data flows one way: cfg is
 * only saved, and the loaded object graph is what gets validated and applied. A copy of it carries
 * a deliberately bad service index. The steps must run in order: the file is closed before it is
 * read, and the protocol and service lists are set before anything is added to them. TablePrinter
 * stands in for the device, printing each entry that the instructions produce.
 */
package com.cisco.scasbb.backend.classification.example;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.apply.ClassificationApplyContext;
import com.cisco.scasbb.backend.classification.apply.ClassificationApplyInstructions;
import com.cisco.scasbb.backend.classification.mng.ClassificationConfigurationManager;
import com.cisco.scasbb.backend.classification.mng.ProtocolsManager;
import com.cisco.scasbb.backend.classification.util.ClassificationValidator;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.PortRange;
import com.lorsaza.apps.framework.newapply.ApplyInstruction;
import com.lorsaza.apps.framework.newapply.ApplyTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.util.Diagnostician;

/**
 * Creates a classification configuration with a zone, a protocol, a flavor and a service, saves
 * it to the file named by the first argument (classification.xml by default), loads it back,
 * validates it, and runs the apply instructions on it. The device tables have no receiver here,
 * so their entries are printed.
 */
public class ClassificationExample {

	public static void main(String[] args) throws IOException {
		// The first argument is the file to write and then read; without one, classification.xml
		// in the working directory is used.
		File file = new File(args.length > 0 ? args[0] : "classification.xml");
		ClassificationFactory factory = ClassificationFactory.eINSTANCE;

		// The zone and flavor lists are read below without being set here, so the code relies on
		// createAndInit for them; the protocol and service lists are replaced with new empty ones.
		ClassificationConfiguration cfg = ClassificationConfigurationManager.createAndInit();
		cfg.setProtocolList(factory.createProtocolList());
		cfg.setServiceList(factory.createServiceList());

		Zone zone = factory.createZone();
		zone.setName("Campus");
		zone.setIndex(1);
		// One IPv4 and one IPv6 range, both in CIDR form, are parsed by IPRange.valueOf into the
		// zone.
		zone.getZoneItems().add(createZoneItem("10.1.0.0/16"));
		zone.getZoneItems().add(createZoneItem("2001:db8::/32"));
		cfg.getZoneList().getZones().add(zone);

		// A TCP protocol identified by the port range 8000 to 8080, registered under its own name
		// and index.
		Protocol protocol = new ProtocolsManager(cfg).createTCPPortBaseProtocol(new PortRange(8000, 8080));
		protocol.setName("web-alt");
		protocol.setIndex(20);
		cfg.getProtocolList().getProtocols().add(protocol);

		// An HTTP URL flavor whose one item matches by host suffix and URI prefix.
		Flavor flavor = factory.createFlavor(FlavorType.HTTP_URL_LITERAL);
		flavor.setName("News");
		flavor.setIndex(1);
		HttpUrlFlavorItem url = factory.createHttpUrlFlavorItem();
		url.setHostSuffix("news.example.com");
		url.setUriPrefix("sport");
		flavor.getFlavorItems().add(url);
		cfg.getFlavorList().getFlavors().add(flavor);

		Service service = factory.createService();
		service.setName("Browsing");
		service.setIndex(1);
		ServiceElement element = factory.createServiceElement();
		// The first element narrows the protocol found by the name http to this zone and flavor,
		// for flows started from either side.
		element.setProtocol((Protocol) cfg.getProtocolList().findByName("http"));
		element.setZone(zone);
		element.setFlavor(flavor);
		element.setInitiatingSide(InitiatingSide.EITHER_SIDE_LITERAL);
		service.getServiceElements().add(element);
		// The second element uses the new port-based protocol with no zone or flavor, only for
		// flows the subscriber side starts.
		element = factory.createServiceElement();
		element.setProtocol(protocol);
		element.setInitiatingSide(InitiatingSide.SUBSCRIBER_SIDE_LITERAL);
		service.getServiceElements().add(element);
		cfg.getServiceList().getServices().add(service);

		// The stream is closed before the file is read back, so the saved bytes are all written
		// out first.
		OutputStream out = new FileOutputStream(file);
		ClassificationConfigurationManager.save(cfg, out);
		out.close();
		System.out.println("Saved " + file + ":");
		System.out.println(new String(Files.readAllBytes(file.toPath())));

		// Loading builds a separate configuration, and everything below works on it rather than on
		// cfg.
		Reader reader = new FileReader(file);
		ClassificationConfiguration loaded = ClassificationConfigurationManager.load(reader);
		reader.close();

		System.out.println("Validation of the loaded configuration:");
		print(validate(loaded), "  ");

		// Works on a copy so that the bad index does not reach the loaded configuration, which is
		// used for the device tables below.
		ClassificationConfiguration wrong = ClassificationConfigurationManager.getInstance().copy(loaded);
		((Service) wrong.getServiceList().findByName("Browsing")).setIndex(500);
		System.out.println("Validation with service index 500:");
		print(validate(wrong), "  ");

		System.out.println("Device tables:");
		// Each instruction reads the loaded configuration through this context and writes its
		// table entries to the printer, in the order of the instructions array.
		ClassificationApplyContext context = new ClassificationApplyContext(loaded);
		TablePrinter printer = new TablePrinter(System.out);
		for (int i = 0; i < ClassificationApplyInstructions.instructions.length; i++) {
			ApplyInstruction instruction = ClassificationApplyInstructions.instructions[i];
			System.out.println(instruction.getTableName());
			instruction.apply(context, printer);
		}
	}

	private static ZoneItem createZoneItem(String range) {
		ZoneItem item = ClassificationFactory.eINSTANCE.createZoneItem();
		item.setIpRange(IPRange.valueOf(range));
		return item;
	}

	/**
	 * Validates the configuration and everything it contains.
	 */
	public static Diagnostic validate(ClassificationConfiguration cfg) {
		// The validator's context map and a root diagnostic for cfg are created; the Diagnostician
		// then walks cfg and its contents, adding each problem as a child.
		Map context = ClassificationValidator.INSTANCE.createContext();
		BasicDiagnostic diagnostic = ClassificationValidator.INSTANCE.createBasicDiagnostic(cfg);
		Diagnostician.INSTANCE.validate(cfg, diagnostic, context);
		return diagnostic;
	}

	/**
	 * Prints only the direct children. Any severity other than ERROR is labelled warning, and ok
	 * is printed when there are none.
	 */
	private static void print(Diagnostic diagnostic, String indent) {
		for (Iterator iter = diagnostic.getChildren().iterator(); iter.hasNext();) {
			Diagnostic child = (Diagnostic) iter.next();
			String severity = child.getSeverity() == Diagnostic.ERROR ? "error" : "warning";
			System.out.println(indent + severity + " " + child.getCode() + ": " + child.getMessage());
		}
		if (diagnostic.getChildren().isEmpty())
			System.out.println(indent + "ok");
	}

	/**
	 * Prints the entries of the device tables. It knows the number of keys of each multi-key LUT,
	 * as the device defines its tables.
	 */
	public static class TablePrinter implements ApplyTarget {

		/**
		 * Maps each table name to its key count; any table the instructions name must be listed
		 * here.
		 */
		private static final Map NUMBER_OF_KEYS = new HashMap();
		static {
			NUMBER_OF_KEYS.put("GT_LUT_ProtocolID", new Integer(2));
			NUMBER_OF_KEYS.put("GT_LUT_ServiceID", new Integer(4));
			NUMBER_OF_KEYS.put("GT_LUT_HTTP_UserAgents", new Integer(1));
			NUMBER_OF_KEYS.put("GT_LUT_HTTP_URLs", new Integer(4));
			NUMBER_OF_KEYS.put("GT_LUT_HTTP_Cookies", new Integer(2));
			NUMBER_OF_KEYS.put("GT_LUT_HTTP_Referer", new Integer(4));
			NUMBER_OF_KEYS.put("GT_LUT_HTTP_FlavorID", new Integer(5));
			NUMBER_OF_KEYS.put("GT_LUT_RTSP_USER_AGENT", new Integer(1));
			NUMBER_OF_KEYS.put("GT_LUT_RTSP_SERVER_NAME", new Integer(1));
			NUMBER_OF_KEYS.put("GT_LUT_RTSP_FlavorID", new Integer(2));
			NUMBER_OF_KEYS.put("GT_LUT_SMTP_SERVER_DOMAIN", new Integer(1));
			NUMBER_OF_KEYS.put("GT_LUT_SMTP_FlavorID", new Integer(1));
			NUMBER_OF_KEYS.put("GT_LUT_SIP_DOMAIN_FROM", new Integer(1));
			NUMBER_OF_KEYS.put("GT_LUT_SIP_DOMAIN_TO", new Integer(1));
			NUMBER_OF_KEYS.put("GT_LUT_SIP_FlavorID", new Integer(2));
		}

		private final PrintStream out;

		public TablePrinter(PrintStream out) {
			this.out = out;
		}

		/**
		 * A name missing from the map gives null, and unboxing it throws a NullPointerException.
		 */
		public int getNumberOfKeys(String tableName) {
			return ((Integer) NUMBER_OF_KEYS.get(tableName)).intValue();
		}

		/**
		 * Multi-key entries arrive as an Object[] and are wrapped in a list so they print their
		 * contents. For example, keys a and b with value 3 print as [a, b] -> 3. A null key prints
		 * the value alone.
		 */
		public void setEntry(String tableName, Object key, Object value) {
			if (key instanceof Object[])
				key = Arrays.asList((Object[]) key);
			out.println("  " + (key == null ? "" : key + " -> ") + value);
		}
	}
}
