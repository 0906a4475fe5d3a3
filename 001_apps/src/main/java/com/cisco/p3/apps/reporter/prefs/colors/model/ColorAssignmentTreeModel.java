/*
 * Holds color assignments grouped into categories kept in category-ID order. Models come only from
 * the two factory methods: one reads the preference store and falls back to fixed categories and
 * colors when the stored string is empty, and the other copies every entity type and entity color
 * from the plugin's pooled color manager. Elements are addressed by IDs of the form
 * categoryId#entityId. An edit sets an assignment's new color, which notifies the listeners here,
 * and saveToColorPool writes back the changed colors.
 */
package com.cisco.p3.apps.reporter.prefs.colors.model;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.util.EntityPooledColorManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;

/**
 * Model of color assignments, grouped by category.
 */
public class ColorAssignmentTreeModel {
	
	private static final String COLOR_ASSIGNMENTS_PREF = "ColorAssignmentTreeModel.assignments";
	private static final String ELEMENT_ID_SEPARATOR = "#";
	
	/**
	 * Taken from the plugin singleton when a model is constructed, so ReporterPlugin.getDefault()
	 * must already return the plugin before either factory method is called.
	 */
	private final EntityPooledColorManager colorManager = ReporterPlugin.getDefault().getEntityPooledColorManager();

	private SortedMap categories; // < ID, Category >
	/**
	 * Each listener here receives every event from firePropertyChangeEvent. A listener added twice
	 * is notified twice, and this class offers no way to remove one.
	 */
	private ArrayList listeners;
	
	public static ColorAssignmentTreeModel createModelFromPreferences(final IPreferenceStore prefStore) {
		final ColorAssignmentTreeModel caModel = new ColorAssignmentTreeModel();
		caModel.loadFromPreferences(prefStore);
		return caModel;
	}

	public static ColorAssignmentTreeModel createModelFromColorPool() {
		final ColorAssignmentTreeModel caModel = new ColorAssignmentTreeModel();
		caModel.loadFromColorPool();
		return caModel;
	}
	
	/**
	 * Private so that models are built only through the factory methods, which fill the empty maps
	 * right after construction.
	 */
	private ColorAssignmentTreeModel() {
		categories = new TreeMap(); // a sorted map of categories
		listeners = new ArrayList();
	}
	
	public void addListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Called by ColorAssignment.setNewColor on each edit. Every listener gets the same event,
	 * whose property is "model" and whose old and new values are the fixed strings "old" and
	 * "new", so it signals only that the model changed, not what changed.
	 */
	public void firePropertyChangeEvent() {
		final PropertyChangeEvent event = new PropertyChangeEvent(this, "model", "old", "new");
		Iterator listenerIterator = listeners.iterator();
		while (listenerIterator.hasNext()) {
			((IPropertyChangeListener)listenerIterator.next()).propertyChange(event);
		}
	}
	
	/**
	 * These are the values of a TreeMap keyed by category ID, so the array is in ID order, e.g.
	 * "protocols", "services", "webHosts" for the predefined model.
	 */
	public Category[] getCategories() {
		return (Category[]) categories.values().toArray(new Category[0]);
	}
	
	/**
	 * Inverse of getIdForElement. For "services#P2P" the first token finds the category and the
	 * second finds its assignment, while "services" alone returns the category. An empty string
	 * gives no tokens and returns null, and an unknown category also returns null. A known
	 * category with an unknown entity returns null from the map. StringTokenizer drops empty
	 * tokens, so "#P2P" is read as a category named "P2P".
	 */
	public ITreeElement getElementById(String persistentId) {
		String id;
		Category category;
		StringTokenizer st = new StringTokenizer(persistentId, ELEMENT_ID_SEPARATOR);
		if (st.countTokens() == 0) {
			return null;
		}
		id = st.nextToken();
		category = (Category)categories.get(id);
		if ((category != null) && (st.hasMoreTokens())) { // entity
			id = st.nextToken();
			return (ColorAssignment)category.getColorAssignments().get(id);
		} else { // category
			return category;
		}
	}
	
	public String getIdForElement(ITreeElement element) {
		Category category;
		if (element == null) {
			throw new NullPointerException();
		}
		if (element instanceof Category) {
			return ((Category)element).getCategoryId();
		} else if (element instanceof ColorAssignment) {
			category = ((ColorAssignment)element).getCategory();
			// Joins the two IDs with "#", e.g. "services#P2P". getElementById recovers the element
			// only while neither ID contains that separator.
			return (category.getCategoryId() + ELEMENT_ID_SEPARATOR + ((ColorAssignment)element).getEntityId());
		} else {
			throw new IllegalArgumentException("class=" + element.getClass());
		}
	}
	
	public void loadFromInputStream(ByteArrayInputStream in) {
	}
	
	public void loadFromPreferences(IPreferenceStore prefStore) {
		final String modelStr = prefStore.getString(COLOR_ASSIGNMENTS_PREF);
		// An unset preference reads as the empty string, and that case builds the fixed model of
		// initPredefinedModel.
		if (modelStr.length() == 0) {
			initPredefinedModel();
		} else {
			final ByteArrayInputStream in = new ByteArrayInputStream(modelStr.getBytes());
			loadFromInputStream(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears existing categories first, so a reload replaces the categories rather than merging
	 * with them. Each entity type becomes a category named by getDatasetSemantic. Each of its
	 * entities becomes an assignment whose ID and display name are both the entity ID.
	 */
	public void loadFromColorPool() {
		final Set categorySet = colorManager.getEntityTypes();
		final Iterator categoryIterator = categorySet.iterator();
		Category newCategory;
		String newCategoryId = null;
		Set entitySet;
		String entityId;
		Iterator entityIterator;
		RGB newRGB = null;
		// remove old assignments
		categories.clear();
		while (categoryIterator.hasNext()) {
			// create new category
			newCategoryId = (String)categoryIterator.next();
			newCategory = new Category(this, newCategoryId, colorManager.getDatasetSemantic(newCategoryId));
			addCategory(newCategory);
			entitySet = colorManager.getEntitesByEntityType(newCategoryId);
			entityIterator = entitySet.iterator();
			while (entityIterator.hasNext()) {
				entityId = (String)entityIterator.next();
				// The pool holds colors as strings, which StringConverter.asRGB parses in its
				// "r,g,b" form, e.g. "255,0,0" to RGB(255,0,0). The result serves as both the
				// applied color and the new color.
				newRGB = StringConverter.asRGB((String)colorManager.getColorForEntity(newCategoryId, entityId));
				assignColor(newCategory, entityId, newRGB);
			}
		}
	}
	
	public void saveToOutputStream(ByteArrayOutputStream out) {
	}
	
	public void saveToPreferences(IPreferenceStore prefStore) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		saveToOutputStream(out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		prefStore.setValue(COLOR_ASSIGNMENTS_PREF, out.toString());
	}

	/**
	 * Compares each assignment's applied color with its edited new color and writes only the ones
	 * that differ. Each is written back in the "r,g,b" string form the pool stores, and unchanged
	 * assignments are skipped.
	 */
	public void saveToColorPool() {
		final Category[] cat = getCategories();
		ColorAssignment[] ca = null;
		String entityId = null;
		String categoryId = null;
		RGB rgbOld = null;
		RGB rgbNew = null;
		for (int i = 0; i < cat.length; i++) {
			categoryId = cat[i].getCategoryId();
			ca = cat[i].getAssignments();
			for (int j = 0; j < ca.length; j++) {
				entityId = ca[j].getEntityId();
				rgbOld = ca[j].getAppliedColor();
				rgbNew = ca[j].getNewColor();
				if (!rgbOld.equals(rgbNew)) {
					colorManager.setColorForEntity(categoryId, entityId, StringConverter.asString(rgbNew));
				}
			}
		}
	}
	
	public String toString() {
		return categories.toString();
	}
	
	private void addCategory(Category category) {
		// A second category with the same ID replaces the first one in the map.
		categories.put(category.getCategoryId(), category);
	}

	private void assignColor(Category category, String assignmentId, RGB rgb) {
		// The assignment ID serves as both display name and entity ID. Because it keys the
		// category's map, a repeated ID replaces the earlier color.
		category.add(new ColorAssignment(category, rgb, assignmentId, assignmentId));
	}

	/**
	 * Three categories with fixed entity names and colors. Applied and new colors start equal, so
	 * saveToColorPool writes none of them until they are edited.
	 */
	private void initPredefinedModel() {
		Category serviceType=new Category(this, "services", "Services");
		Category protocol=new Category(this, "protocols", "Protocols");
		Category webHost=new Category(this, "webHosts","Web Hosts");
		addCategory(serviceType);
		addCategory(protocol);
		addCategory(webHost);
		assignColor(serviceType, "P2P", new RGB(255, 0, 0));
		assignColor(serviceType, "Browsing", new RGB(0, 255, 0));
		assignColor(serviceType, "Voice", new RGB(255, 255, 0));
		assignColor(serviceType, "Generic", new RGB(0, 0, 255));		
		assignColor(serviceType, "BitTorrent", new RGB(128, 0, 128));		
		assignColor(protocol, "P2P", new RGB(128, 0, 0));
		assignColor(protocol, "Browsing", new RGB(0, 128, 0));
		assignColor(protocol, "Voice", new RGB(128, 128, 0));
		assignColor(protocol, "Generic", new RGB(0, 0, 128));		
		assignColor(protocol, "BitTorrent", new RGB(255, 0, 255));		
		assignColor(webHost, "www.bittorrent.com", new RGB(64, 223, 128));		
		assignColor(webHost, "news.bbc.co.uk", new RGB(128, 64, 223));		
		assignColor(webHost, "www.cnn.com", new RGB(223, 128, 64));		
		assignColor(webHost, "wikipedia.org", new RGB(223, 64, 128));		
		assignColor(webHost, "www.google.com", new RGB(128, 223, 64));		
		assignColor(webHost, "www.microsoft.com", new RGB(64, 128, 223));		
		assignColor(webHost, "www.foxnews.com", new RGB(128, 223, 223));		
		assignColor(webHost, "pagead2.googlesyndication.com", new RGB(64, 223, 64));		
		assignColor(webHost, "www.msn.com", new RGB(64, 64, 128));		
		assignColor(webHost, "www.hotmail.com", new RGB(64, 128, 128));		
	}
}
