/*
 * Each test starts from a fresh configuration with two flavors and two zones, one of each without
 * items, and checks the files or stream the export handler writes. The flavor and zone helpers add
 * the new element to the configuration themselves, so their results can be ignored. The flavor and
 * zone exports write one file per element named after it. The table export writes element columns
 * followed by item columns.
 */
package com.lorsaza.apps.engage.util;

import static org.junit.jupiter.api.Assertions.*;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.mng.ClassificationConfigurationManager;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.framework.commons.IPRange;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The exports of a classification configuration: a file of URLs per flavor, a file of IP ranges
 * per zone, and the CSV table of elements and their items.
 */
class ExportHandlerTest {

    static final ClassificationFactory FACTORY = ClassificationFactory.eINSTANCE;

    ClassificationConfiguration cfg;

    @BeforeEach
    void createConfiguration() {
        cfg = ClassificationConfigurationManager.createAndInit();

        Flavor news = flavor("News", 1);
        news.getFlavorItems().add(url("news.example.com", "sport", "index.html", "id=7"));
        // No suffix and no parameters, so the URL written for this item ends after the prefix.
        news.getFlavorItems().add(url("*", "weather", null, null));
        // A flavor without items still gets a file, which is empty.
        flavor("Empty", 2);

        zone("Campus", 1, new String[] { "10.1.0.0/16", "2001:db8::/32" });
        zone("Lab", 2, new String[0]);
    }

    @Test
    void eachFlavorGetsAFileOfItsUrls(@TempDir Path dir) throws Exception {
        assertTrue(new ExportHandler().exportNewFlavorFormat(cfg.getFlavorList().getFlavors(), dir.toString()));

        assertEquals(Arrays.asList("http://news.example.com/sport/index.html?id=7", "http://*/weather"),
                Files.readAllLines(dir.resolve("News.csv")));
        assertEquals(Arrays.asList(), Files.readAllLines(dir.resolve("Empty.csv")));
    }

    @Test
    void anItemWithoutAHostIsWrittenWithTheWildcardHost(@TempDir Path dir) throws Exception {
        flavor("Any", 3).getFlavorItems().add(url(null, "weather", null, null));

        // subList(2, 3) holds only the third flavor, Any, since News and Empty were added before
        // it.
        assertTrue(new ExportHandler().exportNewFlavorFormat(cfg.getFlavorList().getFlavors().subList(2, 3), dir.toString()));

        // A null host is written as the * wildcard.
        assertEquals(Arrays.asList("http://*/weather"), Files.readAllLines(dir.resolve("Any.csv")));
    }

    @Test
    void eachZoneGetsAFileOfItsRangesInTheDirectory(@TempDir Path dir) throws Exception {
        assertTrue(new ExportHandler().exportNewZoneFormat(cfg.getZoneList().getZones(), dir.toString()));

        // The IPv6 range is written with all eight groups, not in the :: short form it was given
        // in.
        assertEquals(Arrays.asList("10.1.0.0/16", "2001:db8:0:0:0:0:0:0/32"), Files.readAllLines(dir.resolve("Campus.csv")));
        assertEquals(Arrays.asList(), Files.readAllLines(dir.resolve("Lab.csv")));
    }

    @Test
    void elementsAndTheirItemsAreExportedAsATable() throws Exception {
        ClassificationPackage pkg = ClassificationPackage.eINSTANCE;
        // A column is given either as a feature or as a getter name. As the header row below
        // shows, a feature's column is headed by the feature's name, and a getter's column by the
        // text given.
        ServConfRowDescriptor descriptor = new ServConfRowDescriptor(
                new CsvDescriptor(Arrays.asList(new Object[] { pkg.getNamedObject_Name(), "Index" })),
                new CsvDescriptor(Arrays.asList(new Object[] { pkg.getZoneItem_IpRange(), "ASNO" })),
                pkg.getZone_ZoneItems());
        ExportHandler handler = new ExportHandler(descriptor);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        handler.handleExport(cfg.getZoneList().getZones(), out, "Zones");

        // The first item shares its element's row, and each further item has empty element cells.
        // An element without items shows No items in the first item column.
        assertEquals("Zones," + Engage.VERSION_STRING + "\n"
                + "name,Index,ipRange,ASNO\n"
                + "Campus,1,10.1.0.0/16,0\n"
                + ",,2001:db8:0:0:0:0:0:0/32,0\n"
                + "Lab,2,No items,\n", out.toString());
        // Both zones are counted, the one without items included.
        assertEquals(2, handler.addedElements);
    }

    /**
     * Creates an HTTP URL flavor and adds it to the configuration's flavor list; the return value
     * lets a test add items to it.
     */
    private Flavor flavor(String name, int index) {
        Flavor flavor = FACTORY.createFlavor(FlavorType.HTTP_URL_LITERAL);
        flavor.setName(name);
        flavor.setIndex(index);
        cfg.getFlavorList().getFlavors().add(flavor);
        return flavor;
    }

    private HttpUrlFlavorItem url(String host, String prefix, String suffix, String params) {
        HttpUrlFlavorItem url = FACTORY.createHttpUrlFlavorItem();
        url.setHostSuffix(host);
        url.setUriPrefix(prefix);
        url.setUriSuffix(suffix);
        url.setParamsPrefix(params);
        return url;
    }

    /**
     * Adds a zone with one item per range string; an empty array leaves the zone without items.
     */
    private void zone(String name, int index, String[] ranges) {
        Zone zone = FACTORY.createZone();
        zone.setName(name);
        zone.setIndex(index);
        for (int i = 0; i < ranges.length; i++) {
            ZoneItem item = FACTORY.createZoneItem();
            item.setIpRange(IPRange.valueOf(ranges[i]));
            zone.getZoneItems().add(item);
        }
        cfg.getZoneList().getZones().add(zone);
    }
}
