/*
 * Tests ContentFilteringManager on a fixture configuration. It imports a content-filtering
 * database settings file written to a temporary directory, creates one flavor per content
 * category, and re-imports so existing flavors follow their categories by name. It also removes
 * the settings together with the category flavors and the service elements that use them.
 */
package com.cisco.scasbb.backend.classification.mng;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cisco.scasbb.backend.classification.ClassificationFixture;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.UrlFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentFilteringManagerTest {

	@TempDir
	Path dir;

	private final ClassificationFixture f = new ClassificationFixture();
	private final ContentFilteringManager manager = new ContentFilteringManager(f.cfg);

	/**
	 * Writes a settings document with vendor Acme and HostAndPartialPath classification around the
	 * given contentCategory elements, and returns it as a File for the import call.
	 */
	private File settingsFile(String name, String categories) throws IOException {
		Path file = dir.resolve(name);
		Files.write(file, ("<com.cisco.scasbb.backend.classification:ContentFilteringDbSettings"
				+ " xmlns:com.cisco.scasbb.backend.classification=\"http://com.cisco.scasbb.backend.classification\""
				+ " dbVendorName=\"Acme\" classifyContentBy=\"HostAndPartialPath\"><contentCategoryList>"
				+ categories + "</contentCategoryList></com.cisco.scasbb.backend.classification:ContentFilteringDbSettings>")
				.getBytes());
		return file.toFile();
	}

	@Test
	void importedCategoriesGetFlavorsAndSurviveAReimportByName() throws IOException {
		manager.importContentFilteringDbSettings(settingsFile("first.xml",
				"<contentCategory name=\"News\" index=\"3\"/><contentCategory name=\"Games\" index=\"4\"/>"));

		ContentFilteringDbSettings settings = f.cfg.getContentFilteringSettings();
		assertEquals("Acme", settings.getDbVendorName());
		assertSame(UrlFragment.HOST_AND_PARTIAL_PATH_LITERAL, settings.getClassifyContentBy());
		// The import adds a System Fault category with index -1 that the file does not list.
		ContentCategory fault = (ContentCategory) settings.getContentCategoryList().findByName("System Fault");
		assertEquals(-1, fault.getIndex());

		manager.createFlavorsForCategories();
		Flavor games = (Flavor) f.cfg.getFlavorList().findByName("Category.Games");
		Flavor news = (Flavor) f.cfg.getFlavorList().findByName("Category.News");
		// Besides the one flavor already in the configuration, the new flavors get 2, 3 and 4 in
		// name order (Games, News, System Fault), whatever the category indexes 3 and 4 are.
		assertEquals(2, games.getIndex());
		assertEquals(3, news.getIndex());
		assertEquals(4, ((Flavor) f.cfg.getFlavorList().findByName("Category.System Fault")).getIndex());

		// The second file lists only News, now with index 30. The News flavor's item then points
		// at the newly imported News category, and the Games flavor loses its item because its
		// category is gone.
		manager.importContentFilteringDbSettings(settingsFile("second.xml",
				"<contentCategory name=\"News\" index=\"30\"/>"));

		ContentCategoryFlavorItem item = (ContentCategoryFlavorItem) news.getFlavorItems().get(0);
		assertSame(f.cfg.getContentFilteringSettings().getContentCategoryList().findByName("News"),
				item.getContentCategory());
		assertEquals(30, item.getContentCategory().getIndex());
		assertEquals(0, games.getFlavorItems().size());
	}

	@Test
	void removingTheSettingsRemovesCategoryFlavorsAndTheirUses() throws IOException {
		manager.importContentFilteringDbSettings(settingsFile("settings.xml",
				"<contentCategory name=\"News\" index=\"3\"/>"));
		manager.createFlavorsForCategories();
		Flavor news = (Flavor) f.cfg.getFlavorList().findByName("Category.News");
		// Adds a third element to Browsing that uses the News category flavor; removing the
		// settings must drop it and leave the fixture's two elements.
		f.element(f.browsing, f.webAlt, null, news, InitiatingSide.NETWORK_SIDE_LITERAL);

		manager.removeContentFilteringDbSettings();

		assertNull(f.cfg.getContentFilteringSettings());
		assertNull(f.cfg.getFlavorList().findByName("Category.News"));
		assertEquals(1, f.cfg.getFlavorList().getFlavors().size());
		assertEquals(2, f.browsing.getServiceElements().size());
	}
}
