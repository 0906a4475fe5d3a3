/*
 * Reads a small configuration file and checks the values CompleteConfFile returns. The file has
 * bracketed section headers and name = value lines. The checks cover typed getters with defaults,
 * comma lists, section filters, and the errors and warnings collected while reading.
 */
package com.lorsaza.management.common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompleteConfFileTest
{
	@Test
	void sectionsPropertiesListsDefaultsAndReadErrors(@TempDir Path dir) throws Exception
	{
		Path file = dir.resolve("leg.cfg");
		// The later "start = false" replaces the earlier value. "5x" is not a number, so the
		// default is returned. The empty item in the list is dropped. "not a property" is the
		// eighth line and becomes the one error.
		Files.write(file, Arrays.asList("# comment", "[IPDR LEG]", "start = true", "queue_size=500", "bad number = 5x",
				"template_types = A, B,,C", "start = false", "not a property", "[IPDR.Exporter.one]", "port=4737"));
		CompleteConfFile cfg = new CompleteConfFile();
		cfg.readConfFile(file.toString());

		assertFalse(cfg.getBooleanParam("IPDR LEG", "start", true));
		assertEquals(500, cfg.getIntParam("IPDR LEG", "queue_size", 1));
		assertEquals(7, cfg.getIntParam("IPDR LEG", "bad number", 7));
		assertEquals(9L, cfg.getLongParam("IPDR LEG", "missing", 9L));
		// Items are trimmed, and the empty item between the two commas is left out.
		assertEquals(Arrays.asList("A", "B", "C"), cfg.getPropertyList("IPDR LEG", "template_types"));
		assertArrayEquals(new String[] { "x" }, cfg.getPropertyArray("IPDR LEG", "missing", new String[] { "x" }));
		assertTrue(cfg.isPropertyExist("IPDR.Exporter.one", "port"));
		assertNull(cfg.getSection("none"));
		assertEquals("4737", cfg.getSection("IPDR.Exporter.one").getProperty("port"));

		// The filter selects sections by name prefix. It accepts every property in them.
		CompleteConfFile.Section[] exporters = cfg.getSections(new CompleteConfFile.Filter()
		{
			public boolean acceptSection(CompleteConfFile.Section s)
			{
				return s.getName().startsWith("IPDR.Exporter.");
			}

			public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p)
			{
				return true;
			}
		});
		assertEquals(1, exporters.length);

		assertEquals(1, cfg.getErrors().length);
		// Line numbers count every line of the file, the comment line included.
		assertTrue(cfg.getErrors()[0].startsWith("line 8:"), cfg.getErrors()[0]);
		assertEquals(1, cfg.getWarnings().length);
	}
}
