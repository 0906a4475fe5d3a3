/*
 * Builds a classification configuration in memory with one URL flavor and one zone of two ranges,
 * passes their lists to the export handler, and prints each file it wrote. It then writes a
 * redirect parameter set in XML to standard output. The device part reuses the exported flavor
 * file, so it has to run after the export. With fewer than four arguments the run stops after the
 * local part and needs no device agent.
 */
package com.lorsaza.apps.engage.example;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.mng.ClassificationConfigurationManager;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.management.RedirectSetParametersModel;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.util.ExportHandler;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.nio.file.Files;

/**
 * Exports the flavors and zones of a classification configuration to a folder (the first
 * argument, export by default), a file each, and prints the files; prints redirect parameters in
 * their XML form. Given the host and port of a running device agent and a file path (8.3 name) on
 * the device, it prints the device's free disk space, copies the flavor file there, and copies it
 * back beside the original.
 */
public class EngageExample {

    public static void main(String[] args) throws Exception {
        // mkdirs also creates any missing parent folders, and it does nothing when the folder is
        // already there.
        File dir = new File(args.length > 0 ? args[0] : "export");
        dir.mkdirs();
        ClassificationFactory factory = ClassificationFactory.eINSTANCE;
        ClassificationConfiguration cfg = ClassificationConfigurationManager.createAndInit();

        Flavor flavor = factory.createFlavor(FlavorType.HTTP_URL_LITERAL);
        flavor.setName("News");
        flavor.setIndex(1);
        HttpUrlFlavorItem url = factory.createHttpUrlFlavorItem();
        url.setHostSuffix("news.example.com");
        url.setUriPrefix("sport");
        url.setUriSuffix("index.html");
        url.setParamsPrefix("id=7");
        // The item counts only once it is in the flavor's item list, and the flavor only once it
        // is in the configuration's flavor list, which is the list the export reads.
        flavor.getFlavorItems().add(url);
        cfg.getFlavorList().getFlavors().add(flavor);

        Zone zone = factory.createZone();
        zone.setName("Campus");
        zone.setIndex(1);
        // One IPv4 and one IPv6 range in prefix notation; IPRange.valueOf parses each into its own
        // zone item.
        String[] ranges = { "10.1.0.0/16", "2001:db8::/32" };
        for (int i = 0; i < ranges.length; i++) {
            ZoneItem item = factory.createZoneItem();
            item.setIpRange(IPRange.valueOf(ranges[i]));
            zone.getZoneItems().add(item);
        }
        cfg.getZoneList().getZones().add(zone);

        ExportHandler handler = new ExportHandler();
        // Both exports write into the same folder, one file per element named after it, so
        // News.csv and Campus.csv are the files printed below.
        handler.exportNewFlavorFormat(cfg.getFlavorList().getFlavors(), dir.getPath());
        handler.exportNewZoneFormat(cfg.getZoneList().getZones(), dir.getPath());
        File flavorFile = new File(dir, "News.csv");
        print(flavorFile);
        print(new File(dir, "Campus.csv"));

        RedirectSetParametersModel redirect = new RedirectSetParametersModel();
        redirect.setSubscriberIDParam(true);
        redirect.setCookieParam(true);
        redirect.setRedirectsetCookieString("origin=console");
        // Writes the parameters as a redirectParameters element carrying the formatter's format
        // attribute, one child line per value. It then prints the mask computed from the flags set
        // above.
        ImportExportUtils.getXmlFormatterInstance().format(System.out, redirect, "redirectParameters");
        System.out.println("parameters value: " + redirect.calculateParametersVal());

        // The device part needs three more arguments: the agent's host, its port and the target
        // path on the device. The port is parsed as an int, so a value that is not a number throws
        // NumberFormatException.
        if (args.length > 3) {
            SessionObject session = ConnectUtils.connectRPC(args[1], Integer.parseInt(args[2]), false);
            System.out.println("free disk space on the device: " + Utilities.getAvailableDiskSpace(session) + " bytes");
            Utilities.copyLocalToDeviceRMI(session, flavorFile.getPath(), args[3]);
            // The copy back goes to a second file in the same folder, so the printout can be
            // compared with that of News.csv.
            File back = new File(dir, "News-from-device.csv");
            Utilities.copyDeviceToLocalRMI(session, args[3], back.getPath());
            System.out.println("copied to " + args[3] + " and back:");
            print(back);
            ConnectUtils.disconnect(session, false);
        }
    }

    /**
     * Prints the file's path, then its whole content decoded with the platform's default charset.
     */
    private static void print(File file) throws Exception {
        System.out.println(file + ":");
        System.out.print(new String(Files.readAllBytes(file.toPath())));
    }
}
