package com.lorsaza.management.se.smm;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliParticipant;
import java.util.Arrays;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Management bean that forwards subscriber IPv6 logins to the native direct-link layer and keeps
 * login timing statistics.
 */
public class SmmAgentMBean
        extends ExtendedMBean
        implements FlushToDefaultsSupport,
        CliParticipant,
        RpcConnectionEventListener,
        NotificationListener,
        SubscriberManagementNotificationsController {

    protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);
    public static final String[] EMPTY_STR_ARR = new String[0];
    /**
     * Empty substitutes passed to the native call in place of null or rejected arrays, so lengths
     * can always be read.
     */
    protected final byte[][] EMPTY_BYTES_AA = new byte[0][0];
    protected final byte[] EMPTY_BYTES_A = new byte[0];
    protected final int[] EMPTY_INT_A = new int[0];
    protected final long[] EMPTY_LONG_A = new long[0];
    protected DirectLinkNativeMethodsInterface directLinkMethods;
    protected long loginCounter = 0;
    protected StatsVar loginCount;
    long loginParamProcessTime = 0;
    long loginNativeProcessTime = 0;
    long loginStatsCnt = 0;
    /**
     * Debug switches: skipNativeLogin bypasses only the native call, while skipAllLogin and
     * delayAllLogin act only when debugLogins is set.
     */
    boolean skipNativeLogin = false;
    boolean debugLogins = false;
    boolean skipAllLogin = false;
    boolean delayAllLogin = false;
    /**
     * Manager id sent by ipv6Login. It stays at -1 unless assigned elsewhere.
     */
    public static int smManagerId = -1;
    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public Arguments ipv6Login(final String partyName,
            final String[] variableNames,
            final String[] variableValues,
            final int cpu,
            final int[] ips,
            final byte[] prefix,
            byte[] applicativeState,
            final boolean create,
            final boolean staticParty,
            final boolean isMappingAdditive,
            long[] vsaCodeArray,
            long[] vsaVendorIdArray,
            byte[] vsaFlagsArray,
            byte[] vsaDataTypeArray,
            String[] vsaDataArray)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        // Cached once so the long parameter messages are only built when debug logging is on.
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("login of " + partyName);
        }
        Object[] errorData = new Object[1];
        loginCounter++;
        if (this.debugLogins) {
            if (this.skipAllLogin) {
                // Returns null with no login performed; loginCounter has already been incremented.
                return null;
            }
            if (this.delayAllLogin) {
                try {
                    // Debug-only path: it blocks the calling thread for 60 seconds, and any
                    // interruption is swallowed.
                    Thread.sleep(60000L);
                } catch (Exception e) {
                }

            }

        }

        long start = System.currentTimeMillis();

        SmmAgentMBean.LoginData loginData = getOrCreateCurrentLoginDataFromTable();

        // The LoginData object may already hold results from an earlier call, so the reported size
        // is reset first. If skipNativeLogin is set and no native call fills it in, the caller
        // then sees 0 rather than an old count.
        loginData.actualSizes[0] = 0;

        boolean saveDB = getSaveDB();
        if (isDebugEnabled) {
            StringBuilder msgBuilder = new StringBuilder("calling loginWithVpnEsaIPV6 :");
            msgBuilder.append(LINE_SEPARATOR).append(" name: ").append(partyName);
            msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
            msgBuilder.append(" ").append(stringArrayToString(variableValues));
            msgBuilder.append(" ips: ").append(intArrayToString(ips));
            msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
            msgBuilder.append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null");
            msgBuilder.append(" create if not exist: ").append(create);
            msgBuilder.append(" create static: ").append(staticParty);
            msgBuilder.append(" save db: ").append(saveDB);
            msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
            msgBuilder.append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray));
            msgBuilder.append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray));
            msgBuilder.append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray));
            msgBuilder.append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray));
            msgBuilder.append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));
            logcat.debug(msgBuilder);
        }
        //corner case. If isMappingAdditive is false and no mappings are passed - logout but don't fail
        if ((!isMappingAdditive) && ((ips == null) || (ips.length == 0))) {
            try {
                if (isDebugEnabled) {
                    logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
                }
                ipv6Logout(partyName, true, true, null, null);
                return null;
            } catch (NativeMethodStatusFailException ex) {
                if (isDebugEnabled) {
                    logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
                }
                throw new MBeanException(ex);
            }
        }
        // The parameter phase is timed up to here and the native phase from here to end. Early
        // returns (skipAllLogin or the logout path) never reach the statistics update, so they are
        // counted in loginCounter but not in loginStatsCnt.
        long interm = System.currentTimeMillis();

        boolean success = true;
        boolean[] partyWasCreated = new boolean[1];
        if (!this.skipNativeLogin) {
            // A null or empty code array means no extended attributes, and every related array is
            // then replaced with an empty one.
            int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
            if (numOfVsaParameter > 0) {
                // Only the vendor id, data type and data lengths are compared with the code count.
                // On any mismatch every extended attribute array is replaced with an empty one, so
                // the login still proceeds but without any of them. For example, 3 codes with 2
                // vendor ids sends 0 attributes.
                if ((numOfVsaParameter != vsaVendorIdArray.length) || (numOfVsaParameter != vsaDataTypeArray.length) || (numOfVsaParameter != vsaDataArray.length)) {
                    vsaCodeArray = EMPTY_LONG_A;
                    vsaVendorIdArray = EMPTY_LONG_A;
                    vsaFlagsArray = EMPTY_BYTES_A;
                    vsaDataTypeArray = EMPTY_BYTES_A;
                    vsaDataArray = EMPTY_STR_ARR;
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
                    strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
                    logcat.warn(strBuilder.toString());
                }
            } else {
                vsaCodeArray = EMPTY_LONG_A;
                vsaVendorIdArray = EMPTY_LONG_A;
                vsaFlagsArray = EMPTY_BYTES_A;
                vsaDataTypeArray = EMPTY_BYTES_A;
                vsaDataArray = EMPTY_STR_ARR;
            }

            // The native call receives applicativeState.length, so null is replaced with an empty
            // array.
            if (applicativeState == null) {
                applicativeState = this.EMPTY_BYTES_A;
            }

            // vsaDataArray may be the empty substitute at this point, giving zero-length byte and
            // length arrays.
            byte[][] vsaDataByteArray = new byte[vsaDataArray.length][];
            int[] vsaDataByteArrayLength = new int[vsaDataArray.length];
            convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);

            byte[][] variablesNamesArray = null;
            byte[][] variablesValuesArray = null;
            int[] variablesNamesLength = null;
            int[] variablesValuesLength = null;
            // When names are given, values must be non-null too. The two counts are passed
            // separately, so their lengths are not forced to match here.
            if (variableNames != null) {
                variablesNamesArray = new byte[variableNames.length][];
                variablesValuesArray = new byte[variableValues.length][];
                variablesNamesLength = new int[variableNames.length];
                variablesValuesLength = new int[variableValues.length];
                convert(variableNames, variablesNamesArray, variablesNamesLength);
                convert(variableValues, variablesValuesArray, variablesValuesLength);
            } else {
                // Both names and values share the same empty arrays, so the native side receives
                // zero variables.
                variablesValuesArray = variablesNamesArray = this.EMPTY_BYTES_AA;
                variablesValuesLength = variablesNamesLength = this.EMPTY_INT_A;
            }
            byte[][] vpnNamesArray = this.EMPTY_BYTES_AA;
            int[] vpnNamesLength = this.EMPTY_INT_A;

            // The native call reports through the out-parameters: error codes, affected pids and
            // value indexes into the LoginData buffers, the count into actualSizes[0], an error
            // object into errorData[0], and partyWasCreated[0]. Each buffer is passed with its
            // length so the native side knows its capacity. autoLogoutTime and agingTime are fixed
            // at 0 here and the manager is smManagerId; the import variant takes these from its
            // arguments. prefix must be non-null because its length is read here.
            success = this.directLinkMethods.loginWithVpnEsaIPV6(partyName.getBytes(), partyName.length(), variablesNamesArray, variablesNamesLength, variablesNamesArray.length,
                    variablesValuesArray, variablesValuesLength, variablesValuesArray.length, cpu, ips, prefix, prefix.length, vpnNamesArray, vpnNamesLength, vpnNamesArray.length,
                    applicativeState, applicativeState.length, false, create, staticParty, saveDB, isMappingAdditive, 0L, 0L, SmmAgentMBean.smManagerId, vsaCodeArray.length, vsaCodeArray,
                    vsaVendorIdArray, vsaDataTypeArray, vsaDataByteArray, vsaDataByteArrayLength, loginData.errorCodes, loginData.errorCodes.length, loginData.pidsAffected,
                    loginData.pidsAffected.length, loginData.valueIndexAffected, loginData.valueIndexAffected.length, loginData.actualSizes, loginData.actualSizes.length, errorData,
                    errorData.length, partyWasCreated);

        }
        // If the native login was skipped, success stays true and errorData[0] stays null.
        if (isDebugEnabled) {
            StringBuilder msg = new StringBuilder();
            if (!success) {
                msg = msg.append("Unable to call loginWithVpnEsaIPV6 method (success=false)");
            } else {
                msg = msg.append("loginWithVpnEsaIPV6 succeeded: ");
            }
            if ((errorData != null) && (errorData.length > 0)) {
                msg = msg.append(", Error Data is: " + errorData[0]);
            }
            if ((loginData.actualSizes != null) && (loginData.actualSizes.length > 0)) {
                msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
            }
            logcat.debug(msg);
        }
        long end = System.currentTimeMillis();

        this.loginParamProcessTime += interm - start;
        this.loginNativeProcessTime += end - interm;
        this.loginStatsCnt += 1;
        this.loginCount.increaseCount();

        return createLoginArguments(success, loginData, errorData);
    }

    public Arguments ipv6LoginImport(final String partyName,
            final String[] variableNames,
            final String[] variableValues,
            final String[] meterNames,
            final String[] meterValues,
            final int cpu,
            final int[] ips,
            final byte[] prefix,
            final String[] vpns,
            byte[] applicativeState,
            final boolean create,
            final boolean staticParty,
            final boolean saveDb,
            final boolean isMappingAdditive,
            final long autoLogoutTime,
            final long agingTime,
            final int manager,
            final boolean convertErrorsResult,
            final String[] attributes,
            long[] vsaCodeArray,
            long[] vsaVendorIdArray,
            byte[] vsaFlagsArray,
            byte[] vsaDataTypeArray,
            String[] vsaDataArray)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("login of " + partyName);
        }
        Object[] errorData = new Object[1];
        loginCounter++;
        if (this.debugLogins) {
            if (this.skipAllLogin) {
                return null;
            }
            if (this.delayAllLogin) {
                try {
                    Thread.sleep(60000L);
                } catch (Exception e) {
                }

            }

        }

        long start = System.currentTimeMillis();

        SmmAgentMBean.LoginData loginData = getOrCreateCurrentLoginDataFromTable();

        loginData.actualSizes[0] = 0;

        // The import variant takes saveDb from the caller instead of getSaveDB().
        boolean saveDB = saveDb;
        if (isDebugEnabled) {
            StringBuilder msgBuilder = new StringBuilder("calling loginWithVpnEsaIPV6 :");
            msgBuilder.append(LINE_SEPARATOR).append(" name: ").append(partyName);
            msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
            msgBuilder.append(" ").append(stringArrayToString(variableValues));
            msgBuilder.append(" ips: ").append(Arrays.toString(ips));
            msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
            msgBuilder.append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null");
            msgBuilder.append(" create if not exist: ").append(create);
            msgBuilder.append(" create static: ").append(staticParty);
            msgBuilder.append(" save db: ").append(saveDB);
            msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
            msgBuilder.append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray));
            msgBuilder.append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray));
            msgBuilder.append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray));
            msgBuilder.append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray));
            msgBuilder.append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));
            logcat.debug(msgBuilder);
        }
        //corner case. If isMappingAdditive is false and no mappings are passed - logout but don't fail
        if ((!isMappingAdditive) && ((ips == null) || (ips.length == 0))) {
            try {
                if (isDebugEnabled) {
                    logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
                }
                ipv6Logout(partyName, true, true, null, null);
                return null;
            } catch (NativeMethodStatusFailException ex) {
                if (isDebugEnabled) {
                    logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
                }
                throw new MBeanException(ex);
            }
        }
        long interm = System.currentTimeMillis();

        boolean success = true;
        boolean[] partyWasCreated = new boolean[1];
        if (!this.skipNativeLogin) {
            int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
            if (numOfVsaParameter > 0) {
                if ((numOfVsaParameter != vsaVendorIdArray.length) || (numOfVsaParameter != vsaDataTypeArray.length) || (numOfVsaParameter != vsaDataArray.length)) {
                    vsaCodeArray = EMPTY_LONG_A;
                    vsaVendorIdArray = EMPTY_LONG_A;
                    vsaFlagsArray = EMPTY_BYTES_A;
                    vsaDataTypeArray = EMPTY_BYTES_A;
                    vsaDataArray = EMPTY_STR_ARR;
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
                    strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
                    logcat.warn(strBuilder.toString());
                }
            } else {
                vsaCodeArray = EMPTY_LONG_A;
                vsaVendorIdArray = EMPTY_LONG_A;
                vsaFlagsArray = EMPTY_BYTES_A;
                vsaDataTypeArray = EMPTY_BYTES_A;
                vsaDataArray = EMPTY_STR_ARR;
            }

            if (applicativeState == null) {
                applicativeState = this.EMPTY_BYTES_A;
            }

            byte[][] vsaDataByteArray = new byte[vsaDataArray.length][];
            int[] vsaDataByteArrayLength = new int[vsaDataArray.length];
            convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);

            byte[][] variablesNamesArray = null;
            byte[][] variablesValuesArray = null;
            int[] variablesNamesLength = null;
            int[] variablesValuesLength = null;
            if (variableNames != null) {
                variablesNamesArray = new byte[variableNames.length][];
                variablesValuesArray = new byte[variableValues.length][];
                variablesNamesLength = new int[variableNames.length];
                variablesValuesLength = new int[variableValues.length];
                convert(variableNames, variablesNamesArray, variablesNamesLength);
                convert(variableValues, variablesValuesArray, variablesValuesLength);
            } else {
                variablesValuesArray = variablesNamesArray = this.EMPTY_BYTES_AA;
                variablesValuesLength = variablesNamesLength = this.EMPTY_INT_A;
            }
            byte[][] vpnNamesArray = this.EMPTY_BYTES_AA;
            int[] vpnNamesLength = this.EMPTY_INT_A;

            // Same native call as in ipv6Login, but here saveDb, autoLogoutTime, agingTime and
            // manager come from the caller instead of fixed values.
            success = this.directLinkMethods.loginWithVpnEsaIPV6(partyName.getBytes(), partyName.length(), variablesNamesArray, variablesNamesLength, variablesNamesArray.length,
                    variablesValuesArray, variablesValuesLength, variablesValuesArray.length, cpu, ips, prefix, prefix.length, vpnNamesArray, vpnNamesLength, vpnNamesArray.length,
                    applicativeState, applicativeState.length, false, create, staticParty, saveDB, isMappingAdditive, autoLogoutTime, agingTime, manager, vsaCodeArray.length, vsaCodeArray,
                    vsaVendorIdArray, vsaDataTypeArray, vsaDataByteArray, vsaDataByteArrayLength, loginData.errorCodes, loginData.errorCodes.length, loginData.pidsAffected,
                    loginData.pidsAffected.length, loginData.valueIndexAffected, loginData.valueIndexAffected.length, loginData.actualSizes, loginData.actualSizes.length, errorData,
                    errorData.length, partyWasCreated);

        }
        if (isDebugEnabled) {
            StringBuilder msg = new StringBuilder();
            if (!success) {
                msg = msg.append("Unable to call loginWithVpnEsaIPV6 method (success=false)");
            } else {
                msg = msg.append("loginWithVpnEsaIPV6 succeeded: ");
            }
            if ((errorData != null) && (errorData.length > 0)) {
                msg = msg.append(", Error Data is: " + errorData[0]);
            }
            if ((loginData.actualSizes != null) && (loginData.actualSizes.length > 0)) {
                msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
            }
            logcat.debug(msg);
        }
        long end = System.currentTimeMillis();

        this.loginParamProcessTime += interm - start;
        this.loginNativeProcessTime += end - interm;
        this.loginStatsCnt += 1;
        this.loginCount.increaseCount();

        // With convertErrorsResult, results go through createLoginArguments as in ipv6Login.
        // Otherwise the raw LoginData buffers are returned on success, and failure is thrown as an
        // MBeanException carrying errorData[0].
        if (convertErrorsResult) {
            return createLoginArguments(success, loginData, errorData);
        } else if (success) {
            Arguments args = new Arguments();
            args.putArgument("errorCodes", loginData.errorCodes);
            args.putArgument("pidsAffected", loginData.pidsAffected);
            args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
            // Only the first element of actualSizes is reported, boxed as a Long.
            args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
            return args;

        } else {
            throw new MBeanException(new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.loginWithVpnEsaIPV6()"));
        }
    }

    /**
     * Fixed-size buffers for the native login's output. At most 1024 entries fit in each result
     * array, and actualSizes[0] holds the count the native side reports.
     */
    protected class LoginData {

        @Override
        public String toString() {
            return super.toString();
        }
        public long[] actualSizes = new long[1];
        public long[] errorCodes = new long[1024];
        public long[] pidsAffected = new long[1024];
        public long[] valueIndexAffected = new long[1024];
    }
}
