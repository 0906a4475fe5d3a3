/*
 * Helper object that templates reach as tools (and t). It runs SQL through Query and reshapes the
 * cached rows into maps, nested maps, lists or maps of lists, and it also offers map inversion, IP
 * and date conversions, converter factories and repository preference lookup. When a query fails
 * or returns too few columns, the problem is logged and an empty collection is returned instead of
 * an exception, so the template keeps rendering. Unless types are kept, numeric cells are narrowed
 * to Integer. The instance and the temporary-identifier counter are both static and therefore
 * shared process-wide.
 */
package com.cisco.p3.apps.reporter.velocity;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.CachedResultSet;
import com.cisco.p3.apps.reporter.db.Query;
import com.cisco.p3.apps.reporter.db.convert.IConverter;
import com.cisco.p3.apps.reporter.db.convert.IpToQuadConverter;
import com.cisco.p3.apps.reporter.db.convert.LongToDateConverter;
import com.cisco.p3.apps.reporter.db.convert.MapConverter;
import com.cisco.p3.apps.reporter.db.convert.SecToDateConverter;
import com.cisco.p3.apps.reporter.prefs.RepositoryPreference;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;
import com.cisco.p3.apps.reporter.util.Util;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.eclipse.jface.preference.IPreferenceStore;

public class VelocityTools {
	private static VelocityTools _instance = null;

	/**
	 * Despite the name, this creates the object only on the first call and returns that same
	 * instance on every later call.
	 */
	public static VelocityTools newInstance() {
		if (_instance == null) {
			_instance = new VelocityTools();
		}
		return _instance;
	}

	private static int tmpCount = 1;
	/**
	 * The pattern pads the counter to five digits between the literal prefix a and suffix b, so
	 * the first call gives "a00001b" and the next "a00002b"; past 99999 it simply grows, for
	 * example "a100000b".
	 */
	private static DecimalFormat tmpFormatter = new DecimalFormat("a00000b"); //$NON-NLS-1$

	public String tmpIdentifier() {
		return tmpFormatter.format(tmpCount++);
	}

	public Map sqlToMap(String query) {
		return sqlToMap(query, false);
	}

	/**
	 * Uses the first column as keys and the second as values, ignoring any further columns.
	 * LinkedHashMap keeps row order, and a repeated key keeps its first position but takes the
	 * last row's value. Without keepTypes a decimal cell of 3.7 becomes the Integer 3.
	 */
	public Map sqlToMap(String query, boolean keepTypes) {
		Map m = new LinkedHashMap();

		Query q = new Query(query);
		CachedResultSet rs;
		try {
			rs = q.execute(null, true, null);
		} catch (SQLException e) {
			ReporterPlugin.logError("VelocityTools::sqlToMap - problem executing sql", e); //$NON-NLS-1$
			return m;
		}

		int cols = rs.getColumnCount();
		// A result with fewer than two columns is logged and yields an empty map.
		if (cols < 2) {
			ReporterPlugin.logError("VelocityTools::sqlToMap - column count < 2 in sqlToMap", null); //$NON-NLS-1$
			return m;
		}
		Object[][] r = rs.getResults();
		int rows = rs.getRowCount();
		for (int i = 0; i < rows; i++) {
			Object key;
			Object val;
			if (keepTypes) {
				key = r[i][0];
				val = r[i][1];
			} else {
				key = convertToIntegerIfNumber(r[i][0]);
				val = convertToIntegerIfNumber(r[i][1]);
			}

			m.put(key, val);
		}
		return m;
	}

	/**
	 * Groups the second-column values into a list per first-column key in row order, keeping cell
	 * types as returned; rows (1,a),(1,b),(2,c) give {1=[a,b], 2=[c]}. A row with a null key or
	 * value is logged and skipped, and because the result is a HashMap, key order is not kept.
	 */
	public Map sqlToMapStringAndList(String query) {

		Map m = new HashMap();

		Object key = null;
		Object val = null;
		Object valArray = null;

		Query q = new Query(query);
		CachedResultSet rs;
		try {
			rs = q.execute(null, true, null);
		} catch (SQLException e) {
			ReporterPlugin.logError("VelocityTools::sqlToMap - problem executing sql", e); //$NON-NLS-1$
			return m;
		}

		int cols = rs.getColumnCount();
		if (cols < 2) {
			ReporterPlugin.logError("VelocityTools::sqlToMap - column count < 2 in sqlToMap", null); //$NON-NLS-1$
			return m;
		}
		Object[][] r = rs.getResults();
		int rows = rs.getRowCount();
		for (int i = 0; i < rows; i++) {
			key = r[i][0];
			val = r[i][1];

			if (key == null || val == null) {
				ReporterPlugin.logWarning("VelocityTools::sqlToMapStringAndList - key/value is null. Key=" + key + ", Val=" + val, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			} else {
				valArray = m.get(key);
				if (valArray == null) {
					// Not in map. Create a new List and add the value
					valArray = new ArrayList(5);
					((List) valArray).add(val);
					m.put(key, valArray);
				} else {
					// Already in array. Add the value to the list
					((List) valArray).add(val);
					m.put(key, valArray);
				}
			}
		}

		return m;
	}

	public Map sqlToNestedMaps(String query) {
		return sqlToNestedMaps(query, false);
	}

	/**
	 * Builds a tree in which the first cols-2 columns form a path of nested keys, the next-to-last
	 * column is the leaf key and the last column is the value: with four columns, the row
	 * (x,1,k,v) sets m[x][1][k]=v. Only the top level is a LinkedHashMap in row order; the nested
	 * levels are HashMaps.
	 */
	public Map sqlToNestedMaps(String query, boolean keepType) {
		Map m = new LinkedHashMap();

		Query q = new Query(query);
		CachedResultSet rs;
		boolean alreadyShowErrOnDuplicateKey = false;
		try {
			rs = q.execute(null, true, null);
		} catch (SQLException e) {
			// Unlike the other queries, a failure here is logged as a warning carrying only the
			// message, with the full stack trace sent to the debug log.
			ReporterPlugin.logWarning("VelocityTools::sqlToNestedMaps - error executing sql: "
					+ e.getMessage(), null); //$NON-NLS-1$
			ReporterPlugin.logDebug("VelocityTools::sqlToNestedMaps - error executing sql", //$NON-NLS-1$
					e);
			return m;
		}

		int cols = rs.getColumnCount();
		if (cols < 2) {
			ReporterPlugin.logWarning(
					"VelocityTools::sqlToNestedMaps - column count < 2 in sqlToNestedMaps", null); //$NON-NLS-1$
			return m;
		}

		Object[][] r = rs.getResults();
		int rows = rs.getRowCount();
		for (int i = 0; i < rows; i++) {
			Object[] row = r[i];
			Object key;
			Object val;
			Map theMap = m;
			// An existing nested map is reused, so rows that share a key prefix merge into the
			// same branch.
			for (int j = 0; j < cols - 2; j++) {
				Object nestedKey = null;
				if (keepType) {
					nestedKey = row[j];
				} 
				else {
					nestedKey = convertToIntegerIfNumber(row[j]);
				}
				if (!theMap.containsKey(nestedKey)) {
					Map nestedMap = new HashMap();
					theMap.put(nestedKey, nestedMap);
					theMap = nestedMap;
				} else {
					Map nestedMap = (Map) theMap.get(nestedKey);
					theMap = nestedMap;
				} 
			} // Iterate over keys until the last level

			if (keepType) {
				key = row[cols - 2];
				val = row[cols - 1];
			} else {
				key = convertToIntegerIfNumber(row[cols - 2]);
				val = convertToIntegerIfNumber(row[cols - 1]);
			}
			// For a duplicate leaf key the first value is kept, and the warning is logged only
			// once per call however many duplicates occur.
			if (theMap.containsKey(key)) {
				if (alreadyShowErrOnDuplicateKey == false) {
					ReporterPlugin.logWarning(
							"VelocityTools::sqlToNestedMaps - duplicate key in map: " + key, null); //$NON-NLS-1$
					alreadyShowErrOnDuplicateKey = true;
				}
				// Ignore duplicate key
			} else {
				theMap.put(key, val);
			}
		} // Iterate over records
		return m;
	}

	public AbstractList sqlToList(String query) {
		return sqlToList(query, false);
	}

	/**
	 * Collects only the first column of each row, in row order.
	 */
	public AbstractList sqlToList(String query, boolean keepTypes) {
		AbstractList l = new ArrayList();

		Query q = new Query(query);
		CachedResultSet rs;
		try {
			rs = q.execute(null, true, null);
		} catch (SQLException e) {
			ReporterPlugin.logError("VelocityTools::sqlToList - problem executing sql", e); //$NON-NLS-1$
			return l;
		}

		int cols = rs.getColumnCount();
		if (cols < 1) {
			ReporterPlugin.logError("VelocityTools::sqlToList - result set has less then one column", null); //$NON-NLS-1$
			return l;
		}

		Object[][] r = rs.getResults();
		int rows = rs.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (keepTypes) {
				l.add(r[i][0]);
			} else {
				l.add(convertToIntegerIfNumber(r[i][0]));
			}
		}
		return l;
	}

	/**
	 * Each non-null element becomes a key mapped to a list holding that element; since a Set holds
	 * no two equal elements, every list has exactly one entry, so {a,b} gives {a=[a], b=[b]}. A
	 * null element is logged and skipped.
	 */
	public Map setToMapStringAndList(Set set) {

		Map m = new HashMap();

		Object key = null;
		Object val = null;
		Object valArray = null;

		Iterator itr = set.iterator();

		while (itr.hasNext()) {

			val = itr.next();

			if (val == null) {
				ReporterPlugin.logWarning("VelocityTools::listsToMapStringAndList - value is null. Val=" + val, null); //$NON-NLS-1$ 

			} else {
				valArray = m.get(val);
				if (valArray == null) {
					// Not in map. Create a new List and add the value
					valArray = new ArrayList(1);
					((List) valArray).add(val);
					m.put(val, valArray);
				} else {
					// Already in array. Add the value to the list
					((List) valArray).add(val);
					m.put(val, valArray);
				}
			}
		}

		return m;
	}

	public Map listsToMap(AbstractList keyList, AbstractList valueList) {

		Map retVal = new LinkedHashMap();
		// A null list or lists of different sizes return an empty map without logging; otherwise
		// elements are paired by index, and a repeated key keeps the last value.
		if (keyList == null || valueList == null) {
			return retVal;
		}
		if (keyList.size() != valueList.size()) {
			return retVal;
		}
		for (int i = 0, size = keyList.size(); i < size; i++) {
			retVal.put(keyList.get(i), valueList.get(i));
		}
		return retVal;
	}

	public Map invertMap(Map map) {
		return invertMap(map, false);
	}
	/**
	 * Swaps keys and values, so values that occur more than once collapse into one entry, and
	 * which key survives depends on the source map's iteration order. The sorted variant relies on
	 * TreeMap's natural ordering, so the values must be mutually comparable and non-null.
	 */
	public Map invertMap(Map map, boolean sorted) {
		Map retVal;
		if (sorted) {
			retVal = new TreeMap();
		} else {
			retVal = new HashMap();
		}
		for (
				Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
			Map.Entry element = (Map.Entry) iter.next();
			retVal.put(element.getValue(), element.getKey());
		}
		return retVal;
	}

	public int quadToIp(String quad) {
		return Util.quadToIp(quad);
	}

	public String ipToQuad(int ip) {
		return Util.ipToQuad(ip);
	}

	/**
	 * intValue drops any fractional part and wraps longs that do not fit in an int; anything that
	 * is not a Number, null included, is returned unchanged.
	 */
	public static Object convertToIntegerIfNumber(Object obj) {
		if (obj instanceof Number) {
			return new Integer(((Number) obj).intValue());
		} else {
			return obj;
		}
	}

	public Date now() {
		return new Date();
	}

	public int nowInSec() {
		return dateToSec(new Date());
	}

	/**
	 * Milliseconds are divided down to whole seconds and then cut to an int, so values above
	 * Integer.MAX_VALUE seconds wrap.
	 */
	public int dateToSec(Date d) {
		return new Long(d.getTime() / 1000).intValue();
	}

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the JVM's default zone, while dateFromSecAsString formats in
	 * GMT, so a round trip shifts by the local offset unless that default is GMT. Trailing text
	 * after a valid prefix is ignored, and unparsable input is logged and gives 0.
	 */
	public int dateToSec(String d) {
		Date m;
		try {
			m = sdf.parse(d);
		} catch (ParseException e) {
			ReporterPlugin.logError("dateToSec - can't parse " + d, e); //$NON-NLS-1$
			return 0;
		}
		return dateToSec(m);
	}

	public Date dateFromLong(long l) {
		return new Date(l);
	}

	public Date dateFromSec(int secs) {
		// Multiplying by 1000L works in long arithmetic, so 2000000000 seconds becomes
		// 2000000000000 ms without int overflow.
		return dateFromLong(secs * 1000L);
	}

	public String dateFromSecAsString(int secs) {
		// Each call builds its own formatter fixed to GMT.
		SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
		gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		return gmtFormat.format(dateFromSec(secs));
	}

	/**
	 * Each of these factories returns a new converter object on every call.
	 */
	public IConverter ipToQuadConverter() {
		return new IpToQuadConverter();
	}

	public IConverter mapConverter(Map map) {
		return new MapConverter(map);
	}

	public IConverter longToDateConverter() {
		return new LongToDateConverter();
	}

	public IConverter secToDateConverter() {
		return new SecToDateConverter();
	}

	/**
	 * Matches the preference name case-insensitively and returns the stored value of the first
	 * match from the plugin preference store; it returns the empty string when rep is null or no
	 * preference matches.
	 */
	public String getRepositoryPreference(ITemplateRepository rep, String name) {
		if (rep == null) {
			return ""; //$NON-NLS-1$
		}
		RepositoryPreference[] preferences = rep.getPreferences();
		String prefValue = "";	 //$NON-NLS-1$
		IPreferenceStore prefStore = ReporterPlugin.getDefault()
				.getPreferenceStore();
		for (int i = 0; i < preferences.length; i++) {
			RepositoryPreference rp = preferences[i];
			if (rp.getName().equalsIgnoreCase(name)) {
				prefValue = prefStore.getString(RepositoriesManager.repPrefName(
						rep, rp));
				break;
			}
		}
		return prefValue;
	}

	public Map concateKeyMapToNestedValueMap(Map keys2NestedMap, String separator) {
		return concateKeyMapToNestedValueMap(keys2NestedMap, separator, true);
	}
	public Map concateKeyMapToNestedValueMap(Map keys2NestedMap, String separator, boolean convertToIp) {
		//From a Map with keys to a nested Map with nestedKeys to nestedVals, produce a single Map to a
		//single Val being "key" + separator + "nestedVal"
		HashMap retVal = new HashMap();
		String prefix = null;
		for (
				Iterator outIter = (keys2NestedMap).entrySet().iterator(); outIter.hasNext();) {
			Map.Entry outEle = (Map.Entry) outIter.next();

			String key = (String) outEle.getKey();
			if (convertToIp) {
				prefix = String.valueOf(this.quadToIp(key));
			} else {
				prefix = key;
			}
			
			Map nestedMap = (Map) outEle.getValue();
			for (
					Iterator innerKeys = nestedMap.entrySet().iterator(); innerKeys.hasNext();) {
				Map.Entry element = (Map.Entry) innerKeys.next();
				Object nestedKey = element.getKey();
				Object nestedVal = element.getValue(); 
				// A null nested key or value is logged with a stack trace and left out of the
				// result.
				if (nestedKey == null || nestedVal == null) {
					ReporterPlugin.logWarning("Null Value for key or value. Key=" + nestedKey + " ,Value=" +  nestedVal, 
							new Exception("Null value for nestedKey or nestedvalue"));
				} else {
					retVal.put(nestedKey, prefix + separator + nestedVal.toString());
				}
			}
		}
		return retVal;
	}
}
