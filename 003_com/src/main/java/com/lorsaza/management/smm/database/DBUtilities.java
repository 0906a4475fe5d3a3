package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.IpRange;

import org.apache.log4j.Logger;

/**
 * various data base functions that can be shared by the data modules (database,
 * embeded)
 */
public final class DBUtilities extends Object {

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * This is declared before the static block; static initializers run in textual order, so the
     * logger exists when the mask table logs.
     */
    private static Logger logcat =
        Logger.getLogger(DBUtilities.class);

    /**
     * ensures that the given range is actually just a single IP address,
     * (significant bits=32)
     * PROBLEM - this is a 'quick' check, how can we double-check this at the
     * back-end ?
     * PROBLEM - null range means any, accept it ?
     */
    static final void checkIPRangeToBeAnIPAddress(IpRange range) {
        // A null range passes. Only a non-null range must have exactly 32 significant bits.
        if (range != null && range.getNumOfSignificantBits() != 32) {
            String message =
                "IP Range " + range + " violates single IP assumption";
            logcat.error(message);
            throw new IllegalArgumentException(message);
        }
    }
    
    
    /*
     * accepts only prefixes in range [0..64], the ip itself is not checked
     */
    static final void checkIPRangeToBeAnIPV6Address(long ip, byte prefix) {

    	// Only the prefix is checked and ip is never read. Both bounds are inclusive, so 0 and 64
    	// pass.
    	if(prefix <= 64 && prefix >= 0){   
    		return;
    	}
    	StringBuilder strBuilder = new StringBuilder("IP Prefix");
    	strBuilder.append(prefix).append(" violates single IP assumption");
    	String message = strBuilder.toString();
    	logcat.error(message);
    	throw new IllegalArgumentException(message);
    }

    /**
     * ensures that the given range is actually just a single IP address,
     * (significant bits=32)
     * PROBLEM - revisit this function, this is a 'quick' check (!!)
     * PROBLEM - null range means any, accept it ?
     */
    static final void checkTunneledIPRangeToBeAnIPAddress(IpRange range) {
        // Passes null, any /32, and the 0/0 wildcard (zero bits with address 0). Zero bits with a
        // non-zero address is rejected.
        if (range != null && range.getNumOfSignificantBits() != 32
            // special case that we accept:
            // significant bits == 0 and address == 0 (any)
            && !(range.getNumOfSignificantBits() == 0
                && range.getIpAddr() == 0)) {
            String message =
                "IP Range " + range + " violates single IP assumption";
            logcat.error(message);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * verifies the string array of service elements name is legal as the
     * 'seS' argument
     *
     * @param seS the array to check.
     * @param maxSENameLength - the max length of a se name
     *
     * @throws IllegalArgumentException
     */
    static final void checkSEList(String[] seS, int maxSENameLength) {
        // A null list means nothing to check. An empty list also passes, but a null entry is
        // rejected.
        if (seS == null) {
            return;
        }
        for (int i = 0; i < seS.length; ++i) {
            if (seS[i] == null) {
                throw new IllegalArgumentException("null seS name at index "
                    + i);
            } else if (seS[i].length() > maxSENameLength) {
                String message =
                    "Max length limit(" + maxSENameLength
                        + ") for SCE name exceeded received value of length "
                        + seS[i].length() +
                        // show 10 first chars, no need for longer
                        ": '" + seS[i].substring(0, 10) + "...'";

                logcat.error("checkTunables: " + message);
                throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * verifies tunables arrays are legal
     * @param tunableNames logical tunable names
     * @param tunableValues values corresponding to tunableNames
     * @param overrideTunables values corresponding to tunableNames and
     * tunableValues
     * @param maxTunableNameLength the max length allowed for tunable name
     */
    static final void checkTunables(
        String[] tunableNames,
        int[] tunableValues,
        boolean[] overrideTunables,
        int maxTunableNameLength) {
    	
        // Names and values must be both null or both non-null, and overrideTunables may only be
        // given along with them. The null checks run first so the length comparisons below never
        // dereference null.
        if (tunableNames == null && tunableValues == null) {
        	if (overrideTunables == null) {
                return;
            } else {
                throw new IllegalArgumentException(
                        "Bad tunables spec, names and values are null"
                            + ", but overrideTunables not null");
            	}
        }
        
        if (tunableNames != null && tunableValues == null) {
            throw new IllegalArgumentException(
                "Bad tunables spec, names not null, but values are null");
        }
        if (tunableNames == null && tunableValues != null) {
            throw new IllegalArgumentException(
                "Bad tunables spec, names null, but values not null");
        }
        if (tunableNames.length != tunableValues.length) {
            throw new IllegalArgumentException(
                "Bad tunables spec, names and values "
                    + "should be of the same length ");
        }
        // overrideTunables is optional, but when present it needs exactly one flag per name.
        if (overrideTunables != null
                && overrideTunables.length != tunableNames.length) {
            throw new IllegalArgumentException(
                    "Bad tunables spec, names and overrideTunables "
                        + "should be of the same length ");
            }
        
        
        // Empty arrays pass. Every name must be non-null and within the length limit.
        for (int i = 0; i < tunableNames.length; ++i) {
            if (tunableNames[i] == null) {
                throw new IllegalArgumentException("null tunable name at index "
                    + i);
            } else if (tunableNames[i].length() > maxTunableNameLength) {
                String message =
                    "Max length limit(" + maxTunableNameLength
                        + ") for tunable name exceeded received value of length "
                        + tunableNames[i].length() +
                        // show 10 first chars, no need for longer
                        ": '" + tunableNames[i].substring(0, 10) + "...'";

                logcat.error("checkTunables: " + message);
                throw new IllegalArgumentException(message);
            }
        }
    }
    
	/**
	 * verifies Properties arrays are legal
	 * 
	 * @param propertyNames
	 *            property names
	 * @param propertyValues
	 *            values corresponding to property names
	 * @param maxPropertyNameLength
	 *            the max length allowed for property name
	 */
	static final void checkProperties(String[] propertyNames, long[] propertyValues, int maxPropertyNameLength) {

		// Same pairing rules as checkTunables, without an override array.
		if (propertyNames == null && propertyValues == null) {
			return;
		}

		if (propertyNames != null && propertyValues == null) {
			throw new IllegalArgumentException("Bad tunables spec, names not null, but values are null");
		}
		if (propertyNames == null && propertyValues != null) {
			throw new IllegalArgumentException("Bad tunables spec, names null, but values not null");
		}
		if (propertyNames.length != propertyValues.length) {
			throw new IllegalArgumentException("Bad tunables spec, names and values should be of the same length ");
		}

		for (int i = 0; i < propertyNames.length; ++i) {
			if (propertyNames[i] == null) {
				throw new IllegalArgumentException("null property name at index " + i);
			} else if (propertyNames[i].length() > maxPropertyNameLength) {
				String message = "Max length limit(" + maxPropertyNameLength
						+ ") for property name exceeded received value of length " + propertyNames[i].length() +
						// show 10 first chars, no need for longer
						": '" + propertyNames[i].substring(0, 10) + "...'";

				logcat.error("checkTunables: " + message);
				throw new IllegalArgumentException(message);
			}
		}
	}

    
    /**
     * Note that more data is available in the data structure than
     * is within the scope of this function.
     * @throws IllegalArgumentException
     */
    static final void checkMappings(
        DataRepository.SubscriberMappingsData mappings)
        throws IllegalArgumentException {
        // Plain IPs may be no wider than the configured maximum range size, which is converted to
        // a minimum significant-bit count. Leases are length-checked against them, and the IPs are
        // masked in place.
        if (mappings.getIPs() != null) {
            // check format
            DBUtilities.checkIpRanges(
                mappings.ips,
                mappings.significantBits,
                mappings.leases,
                DataRepositoryTimesTenImpl.rangeSizeToSignificantBits(
                    SmDbConnection.maxRangeSize),
                null );
        }
        // Tunneled IPs are held to /32 unless a non-empty vpns array is given. In that case
        // checkIpRanges skips the minimum, so VPN entries may have any width in 0..32.
        if (mappings.getTunneledIps() != null) {
            DBUtilities.checkIpRanges(
                mappings.tunneledIps,
                    mappings.tunneledSignificantBits,
                null,
                32,mappings.vpns);
        }
        
        // Communities are rejected outright when IP range support is off.
        if (mappings.getCommunities() != null) {
            if (!DataRepositoryTimesTenImpl.supportIPRanges) {
                throw new IllegalArgumentException("communities are not supported when support-ip-ranges is not set");
            }
        }
    }
    
    /**
     * Note that more data is available in the data structure than
     * is within the scope of this function.
     * @throws IllegalArgumentException
     */
    static final void checkMappingsIPV6(
        DataRepository.SubscriberMappingsData mappings)
        throws IllegalArgumentException {
        // IPv6 entries are only length- and prefix-checked. No masking is applied.
        if (mappings.getIPs() != null) {
            // check format
            DBUtilities.checkIPV6Ranges(
                mappings.ips,
                mappings.prefix,
                mappings.leases
           );
        }
    }

    /**
     * Receives an array of IPs (longs) and the corresponding significant bits,
     * and clears all the IP bits to the right of the sig bits.
     * Also verifies that significant bits >= minSigBits (when no vpns are
     * given), and not >32. Also verifies input arrays size validity,
     * if leases!=null, then its length should match; if vpns!=null, then its
     * length should match too.
     *
     * @throws IllegalArgumentException in case one of the above validations
     * failed
     */
    static final void checkIpRanges(
        long[] ips,
        int[] sigbits,
        long[] leases,
        int minSigBits, String[] vpns)
        throws IllegalArgumentException {

        // Null IPs with null significant bits means there are no ranges. Leases given on their own
        // are rejected.
        if (ips == null && sigbits == null) {
            if (leases == null) {
                return;
            } else {
                throw new IllegalArgumentException(
                    "bad IP range spec, "
                        + "IPs null, but leases are not null");
            }
        }
        if (ips != null && sigbits == null) {
            throw new IllegalArgumentException(
                "bad IP range spec, " + "IPs not null, but significant bits are null");
        }
        if (ips == null && sigbits != null) {
            throw new IllegalArgumentException(
                "bad IP range spec, "
                    + "IPs null, but significant bits not null");
        }
        // Reached only when both arrays are non-null.
        if (ips.length != sigbits.length) {
            throw new IllegalArgumentException(
                "IPs and significant bits "
                    + "should be of the same length ");
        }

        if (leases != null && leases.length != ips.length) {
            throw new IllegalArgumentException(
                "IPs and leases should be of the same length ");
        }
        if(vpns!=null && ips!=null && vpns.length!=ips.length) {
        	throw new IllegalArgumentException(
            "IPs and VPNs should be of the same length ");
        }

        // The bounds check comes before the mask lookup below, so the index into IP_RANGE_MASKS is
        // always 0..32.
        for (int i = 0; i < sigbits.length; ++i) {
            int rangeSize = sigbits[i];
            if (rangeSize < 0 || rangeSize > 32) {
                throw new IllegalArgumentException(
                    "significant bit entry "
                        + i
                        + " is not in range [0-32] ("
                        + rangeSize
                        + ')');
            }
            // The minimum applies only when no VPNs accompany the IPs.
            if(vpns == null || vpns.length==0) {
            	if (sigbits[i] < minSigBits) {
                    throw new IllegalArgumentException("IP-Range out of 'max range size' ["
                        + minSigBits + "-32] (range " + sigbits[i] + ", entry " + i + ')');
                }
            }
        }

        // This modifies the caller's ips array in place. Example: 0xC0A80105 with 24 bits becomes
        // 0xC0A80100.
        for (int i = 0; i < ips.length; ++i) {
            // note that IP_RANGE_MASKS[0]=0 so /0 means any
            ips[i] &= IP_RANGE_MASKS[sigbits[i]];
        }
    }

    	/**
    	 * Receives an array of IPs (longs) and the corresponding prefix,
    	 * and validates that each prefix is in range [0-64].
    	 * Also verifies input arrays size validity,
    	 * if leases!=null, then its length should match.
    	 *
    	 * @throws IllegalArgumentException in case one of the above validations
    	 * failed
    	 */

        static final void checkIPV6Ranges(
            long[] ips,
            short[] prefix,
            long[] leases)
            throws IllegalArgumentException {

        	// Same pairing rules as checkIpRanges, with prefix in place of significant bits.
        	if (ips == null && prefix == null) {
        		if (leases == null) {
        			return;
        		} else {
        			throw new IllegalArgumentException(
        					"bad IP range spec, "
        							+ "IPs null, but leases are not null");
        		}
        	}
        	if (ips != null && prefix == null) {
        		throw new IllegalArgumentException(
        				"bad IP range spec, " + "IPs not null, but prefix are null");
        	}
        	if (ips == null && prefix != null) {
        		throw new IllegalArgumentException(
        				"bad IP range spec, "
        						+ "IPs null, but prefix are not null");
        	}
        	if (ips.length != prefix.length) {
        		throw new IllegalArgumentException(
        				"IPs and prefix bits "
        						+ "should be of the same length ");
        	}

        	if (leases != null && leases.length != ips.length) {
        		throw new IllegalArgumentException(
        				"IPs and leases should be of the same length ");
        	}



        	// Unlike checkIpRanges, ips are left unchanged.
        	for (int i = 0; i < prefix.length; ++i) {
        		if (prefix[i] < 0 || prefix[i] > 64) {
        			throw new IllegalArgumentException(
        					"prefix bit entry "
        							+ i
        							+ " is not in range [0-64] ("
        							+ prefix[i]
        									+ ')');
        		}
        	}
        }


    /**
     * Index n holds the mask for n significant bits. Index 0 is 0, so /0 clears every bit.
     */
    static final long[] IP_RANGE_MASKS = new long[33];
    static {
        IP_RANGE_MASKS[0] = 0;
        // The int literal 0x80000000 is negative and sign-extends to 0xFFFFFFFF80000000. As a
        // result, every mask except [0] has its upper 32 bits set, which does not change a value
        // below 2^32 when ANDed.
        IP_RANGE_MASKS[1] = 0x80000000;
        logcat.debug("[0]=" + Long.toBinaryString(IP_RANGE_MASKS[0]));
        logcat.debug(Long.toBinaryString(IP_RANGE_MASKS[1]));
        for (int i = 2; i < IP_RANGE_MASKS.length; ++i) {
            // Arithmetic right shift keeps the sign bit and adds one set bit per step. So [2] ends
            // in 0xC0000000, [24] in 0xFFFFFF00 and [32] in 0xFFFFFFFF.
            IP_RANGE_MASKS[i] = (IP_RANGE_MASKS[i - 1] >> 1) | IP_RANGE_MASKS[i
                - 2];
            logcat.debug(Long.toBinaryString(IP_RANGE_MASKS[i]));
        }
    }

}
