/*
 * Keeps the content-filtering database settings of one ClassificationConfiguration in step with
 * the HTTP content-category flavors that refer to their categories. An import swaps in the new
 * settings and appends a system-fault category. It then repoints each category flavor item to the
 * category of the same name in the new list, or drops the item when no such category exists.
 * Removal clears the settings, empties and detaches every category flavor and strips references to
 * them. createFlavorsForCategories adds one single-item flavor for each category that no flavor
 * covers yet.
 */
package com.cisco.scasbb.backend.classification.mng;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.ContentCategoryList;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceFactoryImpl;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceImpl;
import com.cisco.scasbb.backend.classification.util.CollectionUtil;
import com.cisco.scasbb.backend.classification.util.ComparatorSwitch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ContentFilteringManager {
	
	/**
	 * Configuration that every method reads and changes in place; the constructor stores the
	 * caller's object.
	 */
	ClassificationConfiguration cfg;
	

	public ContentFilteringManager(ClassificationConfiguration cfg) {
		this.cfg = cfg;
	}

	/**
	 * The old settings are read before the setter replaces them, because they are needed
	 * afterwards to match categories by name.
	 */
	public void importContentFilteringDbSettings(ContentFilteringDbSettings newSettings) {
		ContentFilteringDbSettings oldSettings = cfg.getContentFilteringSettings();
		cfg.setContentFilteringSettings(newSettings);
		// The system-fault category is appended before any matching, so the new list already holds
		// it when names are compared below.
		newSettings.getContentCategoryList().getContentCategories().add(createSytemFaultCategory());
		// With no previous settings nothing is remapped, and any existing category flavors are
		// left untouched.
		if(oldSettings == null)
			return;
		ContentCategoryList oldCategories = oldSettings.getContentCategoryList();
		ContentCategoryList newCategories = newSettings.getContentCategoryList();
		Map preservedCategories = getPreservedCategories(oldCategories, newCategories);
		//preserved categories found 
		//look up all flavors of type category and replace oldCat categories with newCat ones
		Iterator iter = cfg.getFlavorList().iteratorByType(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
		while (iter.hasNext()){
			Flavor flavor = (Flavor) iter.next();
			for(Iterator itemIter = flavor.getFlavorItems().iterator();itemIter.hasNext();){
				ContentCategoryFlavorItem item = (ContentCategoryFlavorItem) itemIter.next();
				ContentCategory oldCat = item.getContentCategory();
				// Example: the old list has Sports and Gambling and the new list has only Sports.
				// An item pointing at the old Sports is repointed to the new Sports object, and a
				// Gambling item is removed. The flavor itself stays even if all its items are
				// removed.
				ContentCategory newCat = (ContentCategory) preservedCategories.get(oldCat.getName());
				if(newCat != null){
					item.setContentCategory(newCat);
				}else{
					// Removal goes through the item iterator so the item list can shrink while it
					// is being traversed.
					itemIter.remove();
				}
			}
		}
	}
	
	/**
	 * Builds a map from category name to the new list's category, for names found in both lists.
	 * Categories only in the new list are left out, and entries with a duplicate name overwrite
	 * each other.
	 */
	private Map getPreservedCategories(ContentCategoryList oldCategories, ContentCategoryList newCategories) {
		Map preservedCategories = new HashMap();
		for(Iterator iter = oldCategories.getContentCategories().iterator();iter.hasNext();){
			ContentCategory catFromOld =  (ContentCategory) iter.next();
			ContentCategory catFromNew = (ContentCategory) newCategories.findByName(catFromOld.getName());
			if(catFromNew != null){
				preservedCategories.put(catFromNew.getName(), catFromNew);
			}
		}
		return preservedCategories;
	}

	/**
	 * The file is fully read before the configuration is touched, so a read failure leaves the
	 * current settings in place.
	 */
	public void importContentFilteringDbSettings(File settingsXmlFile)
			throws FileNotFoundException, IOException {
			importContentFilteringDbSettings(readConfigurationFile(settingsXmlFile));
	}

	public ContentFilteringDbSettings readConfigurationFile(File settingsXmlFile) throws IOException,
			FileNotFoundException {
		// The resource gets a fixed logical URI rather than the file's own, and the bytes come
		// from the stream opened below.
		URI settingsURI = URI.createURI("contentFilteringSettings#");
		ClassificationResourceImpl resource = (ClassificationResourceImpl) new ClassificationResourceFactoryImpl().createResource(settingsURI);
		FileInputStream settingsStream = new FileInputStream(settingsXmlFile);
		try {
			resource.load(settingsStream, null);
		} finally {
			// The stream is closed in finally, so it is released even when loading fails.
			settingsStream.close();
		}
		// Takes the first root object as the settings; an empty resource makes get(0) throw.
		ContentFilteringDbSettings settings = (ContentFilteringDbSettings) resource
				.getContents().get(0);
		return settings;
	}

	/**
	 * Removes Content Filtering Database settings and all category flavors
	 * from the classification configuration.
	 * References to the category flavors are removed by calling ClassificationModelHelper.
	 */
	public void removeContentFilteringDbSettings() {
		cfg.setContentFilteringSettings(null);
		FlavorList flavorList = cfg.getFlavorList();
		List flavors = flavorList.getFlavors();
		Iterator iter = flavorList.iteratorByType(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
		// Matching flavors are collected here and removed in one step after the loop, not while
		// the typed iterator walks the same flavor list.
		ArrayList contentFlavors = new ArrayList();
		while (iter.hasNext()) {
			Flavor flavor = (Flavor) iter.next();
			contentFlavors.add(flavor);
			flavor.getFlavorItems().clear();
			// Climbs the container chain to the enclosing configuration, which becomes the scope
			// searched for references to the flavor.
			EObject topContainer = flavor;
			while (topContainer != null
					&& (!(topContainer instanceof ClassificationConfiguration))) {
				topContainer = topContainer.eContainer();
			}
			// Finds every setting within that scope whose value refers to this flavor, so the
			// helper can unset it before the flavor disappears.
			Collection<EStructuralFeature.Setting> refferers = EcoreUtil.UsageCrossReferencer.find(flavor, topContainer);
			ClassificationModelHelper.removeReferrers(refferers);
		}
		flavors.removeAll(contentFlavors);
	}
	
	/**
	 * Returns a new flavor with exactly one item pointing at the category. It is not added to the
	 * configuration and has no name or index yet.
	 */
	public Flavor createFlavorForCategory(ContentCategory category) {
		ClassificationFactory factory = ClassificationFactory.eINSTANCE;
		FlavorItem item = factory.createFlavorItem(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
		((ContentCategoryFlavorItem) item).setContentCategory(category);
		Flavor flavor = factory.createFlavor(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
		flavor.getFlavorItems().add(item);
		return flavor;
	}
	
	public void createFlavorsForCategories(){
		if(cfg.getContentFilteringSettings() == null){
			return;
		}
		List categories = cfg.getContentFilteringSettings().getContentCategoryList().getContentCategories();
		// The set is ordered and de-duplicated by the named-object comparator, so the removals
		// below match categories the comparator counts as equal, not only the identical objects.
		Set categorySet = new TreeSet((Comparator) ComparatorSwitch.INSTANCE.caseNamedObject(null));
		categorySet.addAll(categories);
		// Drops every category that some category flavor item already refers to, leaving only
		// uncovered ones.
		for(Iterator flavorIter = cfg.getFlavorList().iteratorByType(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);flavorIter.hasNext();){
			for(Iterator itemIter = ((Flavor) flavorIter.next()).getFlavorItems().iterator();itemIter.hasNext();){
				categorySet.remove(((ContentCategoryFlavorItem) itemIter.next()).getContentCategory());
			}
		}
		Iterator catIter = categorySet.iterator();
		// Each new flavor takes the next index from the flavor list's available indexes.
		Iterator freeIndexes = CollectionUtil.getAvailableIndexes(cfg.getFlavorList());
		List flavors = cfg.getFlavorList().getFlavors();
		while(catIter.hasNext()){
			ContentCategory category = (ContentCategory) catIter.next();
			Flavor catFlavor = createFlavorForCategory(category);
			// Example: a category named Sports gets a flavor named Category.Sports.
			catFlavor.setName("Category." + category.getName() );
			catFlavor.setIndex((Integer) freeIndexes.next());
			flavors.add(catFlavor);
		}
	}

	/**
	 * Index given to the category that each import appends.
	 */
	public static final int SYSTEM_FAULT_CATEGORY_INDEX = -1; 

	public static final String SYSTEM_FAULT_CATEGORY_NAME = "System Fault";

	
	
	/**
	 * Builds a fresh system-fault category; importContentFilteringDbSettings calls it once for
	 * each new settings object.
	 */
	protected ContentCategory createSytemFaultCategory() {
		ContentCategory cat = ClassificationFactory.eINSTANCE.createContentCategory();
		cat.setIndex(SYSTEM_FAULT_CATEGORY_INDEX);
		cat.setName(SYSTEM_FAULT_CATEGORY_NAME);
		return cat;
	}
	
}
