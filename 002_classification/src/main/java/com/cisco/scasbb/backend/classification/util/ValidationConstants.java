/*
 * Holds the numeric codes for validation errors and warnings, the index ranges, string lengths and
 * item counts that validation checks against, and the positions of the data entries for each kind
 * of error. Every member is a static final int, so the class keeps no state and is used only by
 * reading its constants. Error and warning codes sit in separate numeric bands, and the data
 * positions are grouped per error kind.
 */
package com.cisco.scasbb.backend.classification.util;

/**
 * This class is used to store a definitions of error constants as well
 * as other constants used for validation.
 */
public class ValidationConstants {

    /**
     * Error codes run from 0x01 to 0x0c with no gaps, and each value is distinct, so one code
     * names exactly one kind of failure.
     */
    public final static int INVALID_INDEX_ERR = 0x01;

    public final static int INVALID_NAME_ERR = 0x02;

    public final static int INDEX_UNIQUENESS_VIOLATION_ERR = 0x03;

    public final static int NAME_UNIQUENESS_VIOLATION_ERR = 0x04;

    public final static int ITEM_UNIQUENESS_VIOLATION_ERR = 0x05;

    public final static int EMPTY_STRING_VIOLATION_ERR = 0x06;

    public final static int MAX_STRING_LENGTH_VIOLATION_ERR = 0x07;

    public final static int MAX_CAPACITY_VIOLATION_ERR = 0x08;

    public final static int INVALID_PREFIX_STRING_ERR = 0x09;

    public final static int INVALID_SUFFIX_STRING_ERR = 0x0a;

    public final static int INVALID_TOS_VALUE_ERR = 0x0b;

    public final static int INVALID_EMPTY_CONTENT_CATEGORY_ITEM = 0x0c;

    /**
     * Warning codes start at 0x80, well above the highest error code, so the two bands cannot
     * collide.
     */
    public final static int SIGNATURE_NOT_ASSOCIATED_W_PROTOCOLS_WARN = 0x80;

    public final static int SIG_BASED_PROTOCOL_NOT_ASSOCIATED_W_SERVICES_WARN = 0x81;

    /**
     * Flavor indices start at 1, while zone, service and protocol indices start at 0.
     */
    public final static int FLAVOR_MIN_INDEX = 1;

    /**
     * Flavors, zones and content categories use Integer.MAX_VALUE as their upper bound, so in
     * effect only their lower bound limits them.
     */
    public final static int FLAVOR_MAX_INDEX = Integer.MAX_VALUE;

    public final static int ZONE_MIN_INDEX = 0;

    public final static int ZONE_MAX_INDEX = Integer.MAX_VALUE;

    public final static int SERVICE_MIN_INDEX = 0;

    /**
     * Services and protocols are the only indexed kinds with finite upper bounds, 499 and 9998.
     */
    public final static int SERVICE_MAX_INDEX = 499;

    public final static int PROTOCOL_MIN_INDEX = 0;

    public final static int PROTOCOL_MAX_INDEX = 9998;

    /**
     * Content category is the only indexed kind whose lower bound is negative.
     */
    public final static int CONTENT_CATEGORY_MIN_INDEX = -1;

    public final static int CONTENT_CATEGORY_MAX_INDEX = Integer.MAX_VALUE;

    public final static int HOST_NAME_MAX_LENGTH = 512;

    public final static int USER_AGRNT_MAX_LENGTH = 512;

    public final static int HTTP_HOST_MAX_LENGTH = 512;

    public final static int HTTP_PATH_PRE_MAX_LENGTH = 512;

    public final static int HTTP_PATH_SUF_MAX_LENGTH = 512;

    public final static int HTTP_PARAMS_MAX_LENGTH = 512;

    /**
     * The four HTTP part limits of 512 add up to 2048, more than this 900 total, so values that
     * each fit their own limit can still exceed it together.
     */
    public final static int HTTP_URL_MAX_TOTAL_LENGTH = 900;

    public final static int TOS_MIN_VALUE = 0;

    /**
     * The range 0 to 63 is exactly the span of a six-bit value (2^6 − 1 = 63).
     */
    public final static int TOS_MAX_VALUE = 63;

    /**
     * These count limits have no public modifier, so only classes in this package can read them,
     * and each is 10000.
     */
    final static int MAX_NUM_ZONE_ITEMS = 10000;

    final static int MAX_NUM_HTTP_URL_ITEMS = 10000;

    final static int MAX_NUM_HTTP_USER_AGENT_ITEMS = 10000;

    final static int MAX_NUM_RTSP_USER_AGENT_ITEMS = 10000;

    final static int MAX_NUM_RTSP_HOST_NAME_ITEMS = 10000;

    final static int MAX_NUM_SMTP_HOST_NAME_ITEMS = 10000;

    final static int MAX_NUM_SIP_SRC_DOMAIN_ITEMS = 10000;

    final static int MAX_NUM_SIP_DST_DOMAIN_ITEMS = 10000;

    final static int MAX_NUM_HTTP_FLAVORS = 10000;

    final static int MAX_NUM_SMTP_FLAVORS = 10000;

    final static int MAX_NUM_SIP_FLAVORS = 10000;

    final static int MAX_NUM_RTSP_FLAVORS = 10000;

    final static int MAX_NUM_PROTOCOL_ELEMENTS = 10000;

    final static int MAX_NUM_SERVICE_ELEMENTS = 10000;

    /**
     * Please keep the following data constants in ascending order to avoid
     * confusion and make re-arrangement of the constants easier.
     */
    public final static int ITEM_UNIQUENESS_VIOLATION_DATA__PARTITION=0;
    /**
     * Each group of data positions restarts at 0, so the same number recurs across error kinds and
     * only has meaning together with its error code; item uniqueness uses 0 through 4.
     */
    public final static int ITEM_UNIQUENESS_VIOLATION_DATA__ITEM_SET_1=1;
    public final static int ITEM_UNIQUENESS_VIOLATION_DATA__ITEM_1=2;
    public final static int ITEM_UNIQUENESS_VIOLATION_DATA__ITEM_SET_2=3;
    public final static int ITEM_UNIQUENESS_VIOLATION_DATA__ITEM_2=4;
    public final static int INDEX_UNIQUENESS_VIOLATION_DATA__INDEXED_COLLECTION=0;
    public final static int INDEX_UNIQUENESS_VIOLATION_DATA__INDEXED_OBJECT_1=1;
    public final static int INDEX_UNIQUENESS_VIOLATION_DATA__INDEXED_OBJECT_2=2;
    public final static int NAME_UNIQUENESS_VIOLATION_DATA__NAMED_COLLECTION=0;
    public final static int NAME_UNIQUENESS_VIOLATION_DATA__NAMED_OBJECT_1=1;
    public final static int NAME_UNIQUENESS_VIOLATION_DATA__NAMED_OBJECT_2=2;
    /**
     * Invalid index data uses three positions, 0 to 2, one for the object and two for the bounds.
     */
    public final static int INVALID_INDEX_DATA__INDEXED_OBJECT = 0;
    public final static int INVALID_INDEX_DATA__INDEX_MIN_VALUE = 1;
    public final static int INVALID_INDEX_DATA__INDEX_MAX_VALUE = 2;
    public final static int INVALID_NAME_DATA__NAMED_OBJECT = 0;
    public final static int INVALID_NAME_DATA__NAME = 1;
    public final static int INVALID_PREFIX_STRING_DATA__OBJECT = 0;
    public final static int INVALID_PREFIX_STRING_DATA__FEATURE = 1;
    public final static int INVALID_SUFFIX_STRING_DATA__OBJECT = 0;
    public final static int INVALID_SUFFIX_STRING_DATA__FEATURE = 1;
    public final static int INVALID_TOS_VALUE_DATA__FLAVOR_ITEM = 0;
    public final static int INVALID_TOS_VALUE_DATA__FLAVOR = 1;
    /**
     * Each of the two warning kinds has a single data position, 0.
     */
    public final static int SIGNATURE_NOT_ASSOCIATED_W_PROTOCOLS_DATA__SIGNATURE = 0;
    public final static int SIG_BASED_PROTOCOL_NOT_ASSOCIATED_W_SERVICES_DATA__PROTOCOL=0;

}
