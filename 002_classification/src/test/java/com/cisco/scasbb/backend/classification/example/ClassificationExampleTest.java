/*
 * Runs the example's main with a file path in a temporary directory, then checks the XML file it
 * saved and what it printed: a validation error about a service index and the lookup tables it
 * dumps. Standard output goes to an in-memory stream and is restored in a finally block, so a
 * failing main still leaves the console in place for later tests.
 */
package com.cisco.scasbb.backend.classification.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassificationExampleTest {

	@Test
	void savesValidatesAndPrintsTheTables(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("classification.xml");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			ClassificationExample.main(new String[] { file.toString() });
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString();

		assertTrue(new String(Files.readAllBytes(file)).contains("<service name=\"Browsing\" index=\"1\">"));
		assertTrue(printed.contains("error 1: Invalid Service index value"), printed);
		assertTrue(printed.contains("GT_LUT_ZoneID\n  10.1.0.0/16 -> 1\n"), printed);
		assertTrue(printed.contains("  [news.example.com, /sport, *, *] -> 1\n"), printed);
	}
}
