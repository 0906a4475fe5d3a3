/*
 * Translates chart renderer names to integer codes and back, and picks which renderer names a
 * toolbar may offer for a chart. Two static maps hold the same sixteen name/code pairs in both
 * directions, and two static arrays hold the full list and the list without BAR and PIE.
 * createAllowedRenderers chooses one of these lists from the current renderer code and the data
 * row count and wraps it in an instance, whose getAllowed hands it out.
 */
package com.cisco.p3.apps.reporter.views.report;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import java.util.HashMap;
import java.util.Iterator;

/**it sets and gets the allowed renderers names to be listed in the tool bar
 * by their type and number of data rows in the chart. */
public class ChartAllowedRenderers{
	private static final String UNKNWON_TYPE= "UNKOWN_TYPE";
	private static final String STACKED_KEY_WORD= "stacked";
	/**
	 * Name to code; codes are not contiguous, e.g. STACKED100_BAR is 17 while STACKED_BAR is 1, so
	 * this must stay consistent with the reverse map below.
	 */
	private static final HashMap<String,Integer> STAT_RENDERS_MAP_HASH = new HashMap<String,Integer>();
	private static final HashMap<Integer,String> STAT_RENDERS_MAP_STRING_HASH = new HashMap<Integer,String>();

	private static final String[] ALL_RENDERS;
	private static final String[] ALL_MULTIPLE_DATA_RENDERS;
	/**
	 * Stays empty only if the constructor falls to its default branch; getAllowed then falls back
	 * to every known name.
	 */
	private String[] myAllowed = new String[0];

	static{
		STAT_RENDERS_MAP_HASH.put("BAR", 0);
		STAT_RENDERS_MAP_HASH.put("STACKED_BAR", 1);
		STAT_RENDERS_MAP_HASH.put("STACKED100_BAR", 17);
		STAT_RENDERS_MAP_HASH.put("SUPERIMPOSED_BAR", 2);
		STAT_RENDERS_MAP_HASH.put("AREA", 3);
		STAT_RENDERS_MAP_HASH.put("STACKED_AREA", 4);
		STAT_RENDERS_MAP_HASH.put("STACKED100_AREA", 19);
		STAT_RENDERS_MAP_HASH.put("POLYLINE", 5);
		STAT_RENDERS_MAP_HASH.put("STACKED_POLYLINE", 11);
		STAT_RENDERS_MAP_HASH.put("STACKED100_POLYLINE", 18);
		STAT_RENDERS_MAP_HASH.put("SCATTER", 6);
		STAT_RENDERS_MAP_HASH.put("STAIR", 7);
		STAT_RENDERS_MAP_HASH.put("STACKED_STAIR", 14);
		STAT_RENDERS_MAP_HASH.put("STACKED100_STAIR", 20);
		STAT_RENDERS_MAP_HASH.put("SUMMED_STAIR", 15);
		STAT_RENDERS_MAP_HASH.put("PIE", 10);

		STAT_RENDERS_MAP_STRING_HASH.put(0, "BAR");
		STAT_RENDERS_MAP_STRING_HASH.put(1, "STACKED_BAR");
		STAT_RENDERS_MAP_STRING_HASH.put(17, "STACKED100_BAR");
		STAT_RENDERS_MAP_STRING_HASH.put(2, "SUPERIMPOSED_BAR");
		STAT_RENDERS_MAP_STRING_HASH.put(3, "AREA");
		STAT_RENDERS_MAP_STRING_HASH.put(4, "STACKED_AREA");
		STAT_RENDERS_MAP_STRING_HASH.put(19, "STACKED100_AREA");
		STAT_RENDERS_MAP_STRING_HASH.put(5, "POLYLINE");
		STAT_RENDERS_MAP_STRING_HASH.put(11, "STACKED_POLYLINE");
		STAT_RENDERS_MAP_STRING_HASH.put(18, "STACKED100_POLYLINE");
		STAT_RENDERS_MAP_STRING_HASH.put(6, "SCATTER");
		STAT_RENDERS_MAP_STRING_HASH.put(7, "STAIR");
		STAT_RENDERS_MAP_STRING_HASH.put(14, "STACKED_STAIR");
		STAT_RENDERS_MAP_STRING_HASH.put(20, "STACKED100_STAIR");
		STAT_RENDERS_MAP_STRING_HASH.put(15, "SUMMED_STAIR");
		STAT_RENDERS_MAP_STRING_HASH.put(10, "PIE");



		ALL_RENDERS= new String[]	{
				"BAR",
				"STACKED_BAR",
				"STACKED100_BAR",
				"SUPERIMPOSED_BAR",
				"AREA",
				"STACKED_AREA",
				"STACKED100_AREA",
				"POLYLINE",
				"STACKED_POLYLINE",
				"STACKED100_POLYLINE",
				"SCATTER",
				"STAIR",
				"STACKED_STAIR",
				"STACKED100_STAIR",
				"SUMMED_STAIR",
				"PIE"
		};

		ALL_MULTIPLE_DATA_RENDERS=
			new String[]	{
				"STACKED_BAR",
				"STACKED100_BAR",
				"SUPERIMPOSED_BAR",
				"AREA",
				"STACKED_AREA",
				"STACKED100_AREA",
				"POLYLINE",
				"STACKED_POLYLINE",
				"STACKED100_POLYLINE",
				"SCATTER",
				"STAIR",
				"STACKED_STAIR",
				"STACKED100_STAIR",
				"SUMMED_STAIR"
		};
	}//end static



	public static String getRenderIntToString(int renderTypeInt)
	{
		// Walks every key rather than calling get, so an unknown code such as 8 ends the loop and
		// returns the UNKOWN_TYPE marker instead of null.
		Iterator<Integer> itr = STAT_RENDERS_MAP_STRING_HASH.keySet().iterator();
		while(itr.hasNext())
		{
			int current = itr.next();
			if(current == renderTypeInt)
				return STAT_RENDERS_MAP_STRING_HASH.get(current);
		}
		return UNKNWON_TYPE;
	}
	public static boolean isStackedType(int renderTypeInt)
	{
		String render =getRenderIntToString(renderTypeInt);
		// Matches by substring after lower-casing, so STACKED100_BAR (17) counts as stacked, while
		// SUMMED_STAIR (15), SUPERIMPOSED_BAR (2) and unknown codes do not.
		if(render.toLowerCase().contains(STACKED_KEY_WORD))
			return true;
		return false;
	}
	public static int getRenderTypeInt(String renderTypeString)
	{
		// Exact, case-sensitive name match; "bar" or an unlisted name gives -1.
		if(STAT_RENDERS_MAP_HASH.containsKey(renderTypeString))
			return STAT_RENDERS_MAP_HASH.get(renderTypeString);
		else
			return -1;
	}

	/**
	 * @param rendererType the current renderer int
	 * @param dtCnt the number of rows in this chart's data
	 * @return the allowed renderers list depending on the number of data rows
	 */
	public static ChartAllowedRenderers createAllowedRenderers(int rendererType, int dtCnt){
		//10 is the pie renderer, 0 the bar renderer
		if((rendererType==10) || (rendererType==0)){
			return new ChartAllowedRenderers(RENDERER_GROUP_TYPES.ALL);
		}else{
			// Any other renderer with exactly one data row also gets the full list; with several
			// rows, e.g. POLYLINE (5) and 3 rows, the 14-name list without BAR and PIE is used.
			if(dtCnt==1){
				return new ChartAllowedRenderers(RENDERER_GROUP_TYPES.ALL);
			}else
				return new ChartAllowedRenderers(RENDERER_GROUP_TYPES.MULTIPLE_DATA);
		}
	}
	enum RENDERER_GROUP_TYPES {ALL,MULTIPLE_DATA};
	/**
	 *Create the object, to see changing the user's allowed renderers to be
	 *inserted in tool bar usr create just call after object init.
	 */
	protected ChartAllowedRenderers(RENDERER_GROUP_TYPES renderType){
		switch(renderType)
		{
		case MULTIPLE_DATA:
			// The instance keeps a reference to the shared static array, so getAllowed hands every
			// caller the same array object.
			myAllowed = ALL_MULTIPLE_DATA_RENDERS;
			break;
		case ALL:
			myAllowed = ALL_RENDERS;
			break;
		default: 
			ReporterPlugin.logError("AllowedRenderers:: Got undefined renderer :"+renderType,null);
		}
	}

		
	/**it prints all allowed renderers names for all types. */
	public String toString(){
		// Each name is wrapped in newlines, so consecutive names are separated by blank lines.
		StringBuffer strBuff = new StringBuffer("Allowed ");
		for (int cnt = 0; cnt < myAllowed.length; cnt++) {
			strBuff.append("\n"+myAllowed[cnt]+"\n");
		}
		return strBuff.toString();
	}
	public String[] getAllowed(){
		// Fallback order follows HashMap iteration, not the order of ALL_RENDERS.
		if(myAllowed.length==0)
			return STAT_RENDERS_MAP_HASH.keySet().toArray(new String[STAT_RENDERS_MAP_HASH.keySet().size()]);
		else
			return this.myAllowed;
	}
}
