package com.cisco.p3.apps.reporter.util;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.look.Colors;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jface.resource.DataFormatException;
import org.eclipse.jface.resource.StringConverter;

/**
 * Controls mapping between entities names and their color representation in charts.<br>
 * Colors of entities are kept in an internal pool.
 * For each new color request, from the pool an unused (not assigned previously) color is returned.
 * If all colors were consumed, the colors repeat in a round-robin manner. <br>
 * Colors are represented by strings that contain comma separated RGB values. 
 */
public class EntityPooledColorManager {
	//two dimensional collection that holds color for each entity name for each entity type
	private static HashMap fromEntityTypeToColorMap = new HashMap();
	//key - dataset name, value - semantic string name
	private static Properties EntityTypesSemanticNames = new Properties();
	/**
	 * The state file sits in the plugin state location. Each entry has the form type.name=r,g,b.
	 */
	private final static String COLORS_STATE_FILE_NAME = "colors.ini";
	//separates entity type and actual entity name in the color map persistence
	private final static String ENTITY_TYPE_ENTITY_NAME_DLMTR = ".";
	/**
	 * Palette for new entities. Its order decides which color a new entity gets, and a map that
	 * holds 32 or more entries reuses entries by its size modulo 32.
	 */
	private final static String[] COLORS = {"0,134,198",//0 blue
		                                                    "205,104,137",//1 pink
		                                                    "152,251,185",//2 light green
		                                                    "235,235,0",     //3 yellow
		                                                    "233,150,103",//4 brown
		                                                    "245,222,235",	//5 pale red
		                                                   "100,149,94", //6 dark green
		                                                   "255,106,106", 	//7 dark rose
		                                                   "176,196,77",   //8 green
															"198,195,255", 		//9 blue/purple
															"0,130,132",   //10 sea blue
															"198,132,198",   //11 purple
															"40,195,195",  //12 turquoise
															"198,255,198", 		//13 bright green 
															"167,160,187",		//14 grey
															"15,195,0", 		//15 Green
															"119,70,73", 		//16 Medium Red
															"29,174,65", 		//17 Another Green
															"30,108,157", 		//18 Grey Blue
															"5,56,179", 		//19 Deep Blue
															"40,66,164", 		//20 New Blue
															"51,120,112", 		//21 New Grey
															"50,29,155", 		//22 Another Blue
															"185,26,49", 		//23 Another Red
															"99,123,209", 		//24 Bright Blue
															"7,4,213", 			//25 Pure Blue
															"1,69,158", 		//26 Strong Blue
															"32,87,83", 		//27 Other Grey
															"1,70,250", 		//28 Strong Aqua Blue
															"55,106,15", 		//29 Strong Green
															"32,61,171",		//30 Another Bright Blue
															"160,122,140"		//31 Last Gray Pink
															};
	/**
	 * Per-instance cursor used only for a null entity type. It is incremented before use, so the
	 * first such call returns COLORS[1], and it is never persisted.
	 */
	private int nextNonPersistentColorIdx = 0;
	
	/**
	 * The color map is static and shared by all instances. In non-legacy mode each construction
	 * clears it and reloads it, while in legacy mode it is left as is and colors are assigned on
	 * demand.
	 */
	public EntityPooledColorManager() {
		boolean legacy = ReporterPlugin.getDefault().getPreferenceStore().getBoolean("reporter.log.coloring.legacy");
		if (!legacy) {
			initColors(legacy);//may be saved state and not default templates
		}
		initDatasetsSemantics();
	}
	
	private File getColorsStateFile() {
		return ReporterPlugin.getDefault().getStateLocation().append(COLORS_STATE_FILE_NAME).toFile();
	}
	
	/**
	 * Merges into the current map without clearing it, and a key read later overwrites an earlier
	 * one. Entries whose value is not a valid RGB string are skipped.
	 */
	private void loadColorsFile(File file) {
		Properties prop = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			prop.load(is);
		} catch (IOException ex) {
			ReporterPlugin.logError("predefined colors file " + file.getAbsolutePath() + " not found", ex);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					ReporterPlugin.logWarning("colors file: failed to close after loading", e);
				}
			}
			return;
		}
		
		//load colors from colors properties file
		String entityTypeStr = null;
		String entityNameStr = null;
		String colorStr = null;
		String tmp = null;
		for (Enumeration propertyNames = prop.propertyNames(); propertyNames.hasMoreElements();) {
			try {
				entityTypeStr = (String) propertyNames.nextElement();
				ReporterPlugin.logDebug(entityTypeStr, null);
				StringTokenizer st = new StringTokenizer(entityTypeStr, ENTITY_TYPE_ENTITY_NAME_DLMTR);
				tmp = st.nextToken();
				// The key is split at its first '.', so the name may contain dots: "volume.a.b"
				// gives type "volume" and name "a.b". A key with no '.' makes substring throw, and
				// the entry is logged and skipped.
				entityNameStr = entityTypeStr.substring(tmp.length() + 1, entityTypeStr.length());
				entityTypeStr = tmp;
				colorStr = prop.getProperty(entityTypeStr + ENTITY_TYPE_ENTITY_NAME_DLMTR + entityNameStr);
				try {
					// Validation only. The raw string, not the parsed RGB, is what gets stored.
					StringConverter.asRGB(colorStr);
				} catch (DataFormatException dfe) {
					ReporterPlugin.logError("colors file: problematic color in entry " + entityTypeStr + ENTITY_TYPE_ENTITY_NAME_DLMTR + entityNameStr, dfe);
					continue;
				}
				setColorForEntity(entityTypeStr, entityNameStr, colorStr);
			} catch (StringIndexOutOfBoundsException e) {
				//entityTypeStr still holds the whole entry key here
				ReporterPlugin.logError("colors file: problematic entry " + entityTypeStr, e);
			}
		}
		
		try {
			is.close();
		} catch (IOException e) {
			ReporterPlugin.logWarning("colors file: failed to close after loading", e);
		}
	}
	
	/**
	 * All repositories load into one shared Properties, so a later repository overrides an earlier
	 * one on the same dataset name.
	 */
	private void initDatasetsSemantics() {
		ITemplateRepository repos[] = ReporterPlugin.getDefault().getRepositoriesManager().getTemplateRepositories();
		File colorsFile;
		Colors colors;
		for (int i = 0; i < repos.length; i++) {
			ITemplateRepository repos1 = repos[i];
			ReporterPlugin.logDebug("repository: " + repos1.getName(), null);
			colors = repos1.getColors();
			if (colors == null || colors.getDatasetsSemanticsFile() == null) {
				continue;
			}
			
			colorsFile = new File(repos1.getVMGlobalLibraryLocation(), colors.getDatasetsSemanticsFile());
			if (colorsFile != null) {
				try {
					InputStream is = new FileInputStream(colorsFile);
					try {
						EntityTypesSemanticNames.load(is);
					} finally {
						is.close();
					}
				} catch (IOException e) {
					ReporterPlugin.logError("datasets semantics file " + colorsFile.getAbsolutePath() + " not found", e);
					continue;
				}
			}
		}		
	}
	
	/**
	 * A saved state file takes precedence over the templates. Templates are loaded in repository
	 * order, and later ones override duplicate entries.
	 */
	private void initColors(boolean legacy) {
		//load colors from current state, if exists; if not - from templates
		fromEntityTypeToColorMap.clear();
		File currentStateFile = getColorsStateFile();
		if (currentStateFile.exists() && !legacy) {
			loadColorsFile(currentStateFile);
			return;
		}
		
		File colorsFile;
		Colors colors;
		ITemplateRepository repos[] = ReporterPlugin.getDefault().getRepositoriesManager().getTemplateRepositories();
		for (int i = 0; i < repos.length; i++) {
			ITemplateRepository repos1 = repos[i];
			ReporterPlugin.logDebug("repository: " + repos1.getName(), null);
			colors = repos1.getColors();
			if (colors == null || colors.getFile() == null) {
				continue;
			}
			
			colorsFile = new File(repos1.getVMGlobalLibraryLocation(), colors.getFile());
			if (colorsFile != null) {
				loadColorsFile(colorsFile);
			}
		}		
	}
	
	/**
	 * The legacy preference is read at each call, and nothing is written in legacy mode.
	 */
	public synchronized void persistColors() {
		boolean legacy = ReporterPlugin.getDefault().getPreferenceStore().getBoolean("reporter.log.coloring.legacy");
		if (!legacy) {
			saveColorsToFile(getColorsStateFile());
		}
	}
	
	/**
	 * Flattens the two-level map to type.name keys. A type containing '.' would be read back under
	 * a different type, so types must not contain it.
	 */
	private void saveColorsToFile(File file) {
		Properties prop = new Properties();
		HashMap entityMap;
		String entityType;
		String entityName;
		String color;
		for (Iterator iterator = fromEntityTypeToColorMap.keySet().iterator(); iterator.hasNext();) {
			entityType = (String) iterator.next();
			entityMap = (HashMap) fromEntityTypeToColorMap.get(entityType);
			for (Iterator iter2 = entityMap.keySet().iterator(); iter2.hasNext();) {
				entityName = (String) iter2.next();
				color = (String) entityMap.get(entityName);
				prop.setProperty(entityType + ENTITY_TYPE_ENTITY_NAME_DLMTR + entityName, color);
			}
		}
		
		if (file.exists()) {
			file.delete();
		}
		
		try {
			file.createNewFile();
			OutputStream os = new FileOutputStream(file);
			try {
				prop.store(os, "Cisco SCA Reporter colors file");
			} finally {
				os.close();
			}
		} catch (IOException e) {
			ReporterPlugin.logError("can't create colors state file " + file.getAbsolutePath(), e);
		}
	}
	
	/**
	 * Legacy mode only empties the map, and colors are then handed out again as entities are
	 * requested.
	 */
	public void restoreDefaultColors() {
		boolean legacy = ReporterPlugin.getDefault().getPreferenceStore().getBoolean("reporter.log.coloring.legacy");
		if (!legacy) {
			initColors(true);
			persistColors();
		} else {
			fromEntityTypeToColorMap.clear();
		}
	}
	
	public Set getEntityTypes() {
		return fromEntityTypeToColorMap.keySet();
	}
	
	public Set getEntitesByEntityType(String entityType) {
		// entityType must be one of getEntityTypes(). For any other type the map lookup gives
		// null.
		return ((HashMap) fromEntityTypeToColorMap.get(entityType)).keySet();
	}

	public void exportColors(String file) {
		saveColorsToFile(new File(file));
	}
	
	/**
	 * Replaces rather than merges the current colors. The result is written to the state file only
	 * when persistColors is called.
	 */
	public void importColors(String file) {
		fromEntityTypeToColorMap.clear();
		loadColorsFile(new File(file));
	}
	
		
	/**
	 * Returns color assigned to entity with the given entity type and entity name.
	 *  Color string is comma separated numbers for different colors components. 
	 * @param entityType type of the entity
	 * @param entityName name of the entity
	 * @return a color object represented by a string
	 */
	public Object getColorForEntity(String entityType, String entityName) {
		// A null type creates no map entry, so the same caller gets a different color on each
		// call.
		String color = null;
		if (entityType == null) {
			nextNonPersistentColorIdx++;
			nextNonPersistentColorIdx %= COLORS.length;
			return COLORS[nextNonPersistentColorIdx];
		}
		
		
		HashMap entityMap = null;
		if (fromEntityTypeToColorMap.containsKey(entityType)) {
			entityMap = (HashMap) fromEntityTypeToColorMap.get(entityType);
		} else {
			entityMap = new HashMap();
			fromEntityTypeToColorMap.put(entityType, entityMap);
		}
		
		if (entityMap.containsKey(entityName)) {
			color = (String) entityMap.get(entityName);
		} else {
			// A name keeps the color it gets here for as long as the map holds it.
			color = findNewColorForPool(entityMap);
			entityMap.put(entityName, color);
		}
		
		return color;
	}
	
	/**
	 * Sets a color for the given entity in the internal color pool.
	 * If entity type or entity name are nulls the method only logs an error
	 * (no exception thrown)
	 *  
	 * @param entityType type of the entity
	 * @param entityName name of the entity
	 * @param color a color object represented by a string
	 */
	public void setColorForEntity(String entityType, String entityName, String color) {
		if (entityType == null) {
			ReporterPlugin.logError("entity type in null", null);
			return;
		}
		if (entityName == null) {
			ReporterPlugin.logError("entity name in null", null);
			return;
		}
		HashMap entityMap = null;
		if (fromEntityTypeToColorMap.containsKey(entityType)) {
			entityMap = (HashMap) fromEntityTypeToColorMap.get(entityType);
		} else {
			entityMap = new HashMap();
			fromEntityTypeToColorMap.put(entityType, entityMap);
		}
		entityMap.put(entityName, color);
	}
	
    /**
     * Returns a color (unused if possible) for the given entity map. <br>
     * If no unused color available, the colors are reused by the pool size. 
     */
    private String findNewColorForPool(HashMap pool) {
		int size = pool.size();
		String color = null;
		
		boolean legacy = ReporterPlugin.getDefault().getPreferenceStore().getBoolean("reporter.log.coloring.legacy");
		if (legacy) {
			color = COLORS[size % COLORS.length];
		} else {
			// Takes the highest-indexed palette entry not yet used in this map, so an empty map
			// gets COLORS[31].
			if (size < COLORS.length) {
				for (int i = 0; i < COLORS.length; i++) {
					if (!pool.containsValue(COLORS[i])) {
						color = COLORS[i];
					}
				}
			} else {
				// Reuse by pool size: a map with 40 entries gets COLORS[8].
				color = COLORS[size % COLORS.length];
			}
		}
    	
		return color;
    }
	
	/**
	 * Falls back to the dataset name itself when no semantic name is defined.
	 */
	public String getDatasetSemantic(String datasetName) {
		String semantic = null;
		semantic = EntityTypesSemanticNames.getProperty(datasetName);
		if (semantic != null) {
			return semantic;
		} else {
			ReporterPlugin.logError("no dataset semantic defined for " + datasetName, null);
			return datasetName;
		}
    }
}
