package com.cisco.scasbb.backend.classification.impl;

/**
 * Order of Priority <br>
 * The order of priority used to sort service elements.
 */
public enum SvcElemOrderOfPriority {


	/**
	 * Flavor > Protocol > Zone > Init-Side
	 */
	FLAVOR_PROTOCL_ZONE_INITSIDE("Flavor > Protocol > Zone > Init-Side"),

	/**
	 * Zone > Flavor > Protocol > Init-Side
	 */
	ZONE_FLAVOR_PROTOCL_INITSIDE("Zone > Flavor > Protocol > Init-Side"),
	
	;
	
	private String desc;
	
	
	/**
	 * Get SvcElemOrderOfPriority by desc
	 * @param desc a string
	 * @return SvcElemOrderOfPriority
	 */
	public static SvcElemOrderOfPriority findByDesc(String desc) {
	    // Matching is exact and case-sensitive against the description text. A null or unknown
	    // desc throws IllegalArgumentException, and changing a description changes which strings
	    // are accepted.
	    for (SvcElemOrderOfPriority p : SvcElemOrderOfPriority.values()) {
	        if (p.desc.equals(desc))
	        	return p;
	    }
	    throw new IllegalArgumentException("no such SvcElemOrderOfPriority: " + desc);
	}

	/**
	 * Constructor
	 * @param desc description
	 */
	SvcElemOrderOfPriority(String desc) {
		this.desc = desc;	
	}

	
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}
}
