package com.lorsaza.management.smm;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.SchedulerMBean;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.smm.database.ScannedElementHandler;
import com.lorsaza.management.smm.ssu.CSVLine;
import com.lorsaza.management.smm.ssu.Configuration;
import com.lorsaza.management.smm.ssu.DefaultSubscriberEncoderDecoder;
import com.lorsaza.management.smm.ssu.MainSubscriberEncoderDecoder;
import com.lorsaza.management.smm.ssu.MissConfigurationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The subscriber management MBean of the server. It holds the subscriber database (set up at
 * start with the configuration the agent read) and one SmmDomainHandler per subscriber domain of
 * the domain manager, which passes the changes of the domain's subscribers to its devices (SEs)
 * and answers their pull requests. It serves the subscribers to its clients: logins and logouts,
 * the listings and counts, the clearing operations, and the import, export and removal of
 * subscribers through CSV files (see DefaultSubscriberEncoderDecoder). An external pull source may
 * register its queues, to which the domain handlers send the pull requests of unknown addresses.
 * Its settings are in the [SM General] section of the configuration:
 * <br> pull_mode - whether the devices ask for the subscribers they see (true) or get every change (false)
 * <br> resync_on_reconnect - when a device is synchronized
 * <br> pull_sync_rate (subscribers a second, 0 for no limit)
 * <br> ipv6_prefix_list - the prefix lengths an IPv6 address is pulled by, longest first (64 when not set)
 * <br>Logs the critical errors reported by its components. The scheduler logs out the mappings whose
 * leases have ended every AUTOLOGOUT_PERIOD seconds.
 */
public class SmmMbean extends ExtendedMBean implements ConfigurationParticipant, SubscriberManagementInterface {

    private static Logger logcat = Logger.getLogger(SmmMbean.class);

    private static final String GENERAL_SECTION = "SM General";
    private static final int NAMES_PAGE_SIZE = 100;
    private static final String AUTOLOGOUT_TASK = "smm_task.autologout";
    private static final long AUTOLOGOUT_PERIOD = 5;

    /**
     * Whether this server's database is the active one: once it is set up.
     */
    public final DbOperationalStateAgent dbOperationalStateAgent = new DbOperationalStateAgent();
    public boolean externalPullAlways = false;
    public boolean ignoreResponse = false;
    public int benchPull = -1;

    private DataRepository db;
    private HashMap domainHandlers = new HashMap();
    private LockedObjects subscriberLocks = new LockedObjects();
    private boolean pullMode = false;
    private boolean resyncOnReconnect = true;
    private boolean resyncOnAppAssign = false;
    private boolean syncEnabled = true;
    private int pullSyncTaskRate = 0;
    private int outputQueueThresholdPercent = 80;
    private boolean broadcastErrors = false;
    private boolean loggingEnabled = false;
    private boolean externalPullExclusive = false;
    private ObjectFIFO externalPull = null;
    private ObjectFIFO ipv6ExternalPull = null;
    private HashMap extendedVSAConfig = new HashMap();
    private SyncStatsVar pullNotifications = SyncStatsVar.createSyncStatsVar("Smm.pullNotifications");
    private SyncStatsVar benchPullNotifications = SyncStatsVar.createSyncStatsVar("Smm.benchPullNotifications");
    private MainSubscriberEncoderDecoder csvEncoder = new DefaultSubscriberEncoderDecoder();
    private int lastImportExportTotalElements = 0;
    private int lastImportExportTotalErrors = 0;
    private volatile double importExportProgress = 0;

    public static void addCriticalError(String error) {
        logcat.fatal(error);
    }

    public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot) {
        ValidationResult res = new ValidationResult();
        SmmConfig.validateDbParameters(cfg, res);
        try {
            new DefaultSubscriberEncoderDecoder().init(new Configuration(cfg));
        } catch (MissConfigurationException e) {
            res.addError(e.getMessage());
        }
        if (res.getErrors().length > 0) res.setResult(ValidationResult.FAILURE);
        return res;
    }

    public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
        pullMode = cfg.getBooleanParam(GENERAL_SECTION, "pull_mode", false);
        resyncOnReconnect = cfg.getBooleanParam(GENERAL_SECTION, "resync_on_reconnect", true);
        pullSyncTaskRate = cfg.getIntParam(GENERAL_SECTION, "pull_sync_rate", 0);
        String[] prefixes = cfg.getPropertyArray(GENERAL_SECTION, "ipv6_prefix_list", new String[] {"64"});
        Short[] prefixList = new Short[prefixes.length];
        for (int i = 0; i < prefixes.length; i++) {
            prefixList[i] = Short.valueOf(prefixes[i]);
        }
        SmmConfig.setIPv6PrefixList(Arrays.asList(prefixList));
        try {
            csvEncoder.init(new Configuration(cfg));
        } catch (MissConfigurationException e) {
            logcat.error(e, e);
        }
    }

    public void postAllApply(CompleteConfiguration cfg) {
    }

    /**
     * Sets up the subscriber database, as the active one.
     */
    public void startMBean() {
        super.startMBean();
        db = DBFactory.getDataRepository();
        try {
            db.setup(true);
            dbOperationalStateAgent.active = true;
        } catch (Exception e) {
            logcat.error("could not set up the subscriber database", e);
            addCriticalError("The subscriber database could not be set up: " + e.getMessage());
        }
    }

    /**
     * Creates the handlers of the subscriber domains.
     */
    public void postAllRegister() {
        super.postAllRegister();
        try {
            DomainManagementApi domains = DomainManagementApiFactory.createDomainManagementApi(getMBeanServer());
            String[] names = domains.getDomainNames();
            for (int i = 0; i < names.length; i++) {
                if (!"Subscriber".equals(domains.getDomainProperty(names[i], "Type"))) continue;
                try {
                    domainHandlers.put(names[i], new SmmDomainHandler(names[i], getMBeanServer(), db, this, resyncOnReconnect, resyncOnAppAssign));
                } catch (Exception e) {
                    logcat.error("could not handle domain " + names[i], e);
                }
            }
        } catch (Exception e) {
            logcat.error("could not read the domains", e);
            addCriticalError("The subscriber domains could not be read: " + e.getMessage());
        }
        try {
            SchedulerApiFactory.createSchedulerApi(getMBeanServer()).addTask(AUTOLOGOUT_TASK, getObjectName().toString(), "performAutologout",
                    new Object[0], new String[0], 0, new Date(), AUTOLOGOUT_PERIOD, SchedulerMBean.UNIT_SECONDS, false, false);
        } catch (WrapperException e) {
            logcat.error("could not add the autologout task", e);
        }
    }

    public void stopMBean() {
        try {
            SchedulerApiFactory.createSchedulerApi(getMBeanServer()).removeTask(AUTOLOGOUT_TASK);
        } catch (WrapperException e) {
            logcat.error("could not remove the autologout task", e);
        }
        for (Iterator handlers = domainHandlers.values().iterator(); handlers.hasNext();) {
            ((SmmDomainHandler) handlers.next()).close();
        }
        try {
            if (db != null) db.teardown();
        } catch (Exception e) {
            logcat.error("could not close the subscriber database", e);
        }
        super.stopMBean();
    }

    public Boolean getSubscriberNameCaseSensitivity() {
        return Boolean.valueOf(db.getCaseSensitivityFlag());
    }

    public long getNumOfSubscribers() {
        return db.getNumOfSubscribers();
    }

    public int getNumOfSubscribers(String domain) throws DomainNotFoundException {
        return db.getNumOfSubscribers(domain);
    }

    /**
     * @param mappingType dual, ipv4-only or ipv6-only
     */
    public int getNumOfSubscribers(String domain, String mappingType) throws DomainNotFoundException {
        return db.getNumOfSubscribers(domain, mappingType);
    }

    public long getDBSize() {
        return db.getNumOfSubscribers();
    }

    public String[] getSubscriberNamesInRange(String afterName, int maxCount) {
        return getNames(db.getSubscribersInRange(afterName, maxCount));
    }

    /**
     * A page of the subscribers whose tunable, property or attribute has the value.
     */
    public String[] getSubscriberNames(String afterName, String propertyName, String propertyValue) throws SubscriberDoesNotExistException {
        return db.getSubscribers(afterName, propertyName, propertyValue, NAMES_PAGE_SIZE);
    }

    public String[] getSubscriberNamesByMapping(String afterName, int maxCount, String mappingType) throws SubscriberDoesNotExistException {
        return db.getSubscriberNamesByMapping(afterName, maxCount, mappingType);
    }

    public String[] getSubscriberNamesWithPrefix(String afterName, int maxCount, String prefix) {
        return getNames(db.getSubscriberPrefix(afterName, maxCount, prefix));
    }

    public String[] getSubscriberNamesInDomain(String afterName, int maxCount, String domain) throws DomainNotFoundException {
        return getNames(db.getSubscribersInDomain(afterName, maxCount, domain));
    }

    public String[] getSubscriberNamesInDomainByMapping(String afterName, int maxCount, String domain, String mappingType)
            throws DomainNotFoundException, SubscriberDoesNotExistException {
        return db.getSubscriberNamesInDomainByMapping(afterName, maxCount, domain, mappingType);
    }

    private static String[] getNames(DataRepository.SubscriberData[] subs) {
        if (subs == null) return null;
        String[] names = new String[subs.length];
        for (int i = 0; i < subs.length; i++) {
            names[i] = subs[i].getName();
        }
        return names;
    }

    public void clearAllSubscribersStates() {
        db.clearStateFromAllSubscribers();
    }

    public void clearTunableFromAllSubscribers(String tunableName) {
        db.completelyRemoveTunable(tunableName);
    }

    /**
     * Removes the subscribers of the domain, from the database and from the domain's devices.
     */
    public void clearDomain(String domain) throws DomainNotFoundException {
        db.removeDomainAndAllItsSubscribers(domain);
        SmmDomainHandler handler = getDomainHandler(domain);
        if (handler != null) handler.removeAllSubscribers();
    }

    public void removeAllSubscribers() {
        db.clearAllSubs();
        for (Iterator handlers = domainHandlers.values().iterator(); handlers.hasNext();) {
            ((SmmDomainHandler) handlers.next()).removeAllSubscribers();
        }
    }

    /**
     * @param mappingType 0 for the IPv4 mappings, 3 for the IPv6 ones
     */
    public void removeAllMappings(short mappingType) {
        db.removeAllMappings(mappingType);
    }

    /**
     * Adds the subscriber, or updates it: its mappings (IPv4 and IPv6, see SubscriberMappings),
     * added to the ones it has or replacing them, and its tunables, each overwritten only when its
     * overwrite flag is set. A null domain keeps the subscriber's domain. The mappings of a
     * positive auto logout time (in seconds) expire then. The change goes on to the devices of the
     * domain.
     */
    public void login(String subscriberName, String[] mappings, short[] mappingTypes, String[] propertyKeys, String[] propertyValues,
            boolean[] overwrite, String domain, boolean isMappingAdditive, int autoLogoutTime, boolean calledFromIntroducedPull)
            throws Exception {
        login(domain, subscriberName, mappings, mappingTypes, isMappingAdditive, autoLogoutTime, propertyKeys,
                toTunableValues(propertyKeys, propertyValues), overwrite, null, null, null);
    }

    /**
     * The values of the tunables of the keys, as numbers; null when there are no keys.
     */
    private static int[] toTunableValues(String[] propertyKeys, String[] propertyValues) {
        if (propertyKeys == null) return null;
        int[] tunableValues = new int[propertyKeys.length];
        for (int i = 0; i < propertyKeys.length; i++) {
            tunableValues[i] = Integer.parseInt(propertyValues[i]);
        }
        return tunableValues;
    }

    /**
     * The login of a login source (an external pull, a LEG): its properties are tunables,
     * overwritten as its flags say (all when it has none), its custom properties are kept by the
     * server; its command runs once the subscriber is logged in.
     */
    public void login(SubscriberLoginData data, boolean calledFromIntroducedPull) throws Exception {
        login(data, data.subscriberAttrsLoginData, calledFromIntroducedPull);
    }

    public void login(SubscriberLoginData data, SubscriberAttributesLoginData attributes, boolean calledFromIntroducedPull) throws Exception {
        data.checkConsistency();
        int[] tunableValues = toTunableValues(data.propertyKeys, data.propertyValues);
        boolean[] overwrite = data.overwriteIfExists;
        if (data.propertyKeys != null && overwrite == null) {
            overwrite = new boolean[data.propertyKeys.length];
            Arrays.fill(overwrite, true);
        }
        // of the auto logout times per mapping, the first one's
        long autoLogoutTime = data.autoLogoutTimes != null && data.autoLogoutTimes.length > 0 ? data.autoLogoutTimes[0] : data.autoLogoutTime;
        login(data.domain, data.subscriberName, data.mappings, data.mappingTypes, data.isMappingAdditive, autoLogoutTime, data.propertyKeys,
                tunableValues, overwrite, data.customPropertyKeys, data.customPropertyValues, attributes);
        if (data.postLoginCmd != null) data.postLoginCmd.execute();
    }

    /**
     * Updates the database, IPv4 mappings and tunables first, then IPv6 mappings, and passes each
     * change on to the handler of its domain; the subscriber stays locked meanwhile.
     */
    private void login(String domain, String name, String[] mappings, short[] mappingTypes, boolean isMappingAdditive, long autoLogoutTime,
            String[] tunableNames, int[] tunableValues, boolean[] overwrite, String[] propertyNames, long[] propertyValues,
            SubscriberAttributesLoginData attributes) throws Exception {
        ArrayList ipv4 = new ArrayList();
        ArrayList ipv6 = new ArrayList();
        for (int i = 0; mappings != null && i < mappings.length; i++) {
            short type = mappingTypes.length == 1 ? mappingTypes[0] : mappingTypes[i];
            (type == SubscriberMappings.ALL_IPV6_MAPPINGS[0] ? ipv6 : ipv4).add(mappings[i]);
        }
        subscriberLocks.lock(name);
        try {
            sendUpdates(domain, db.updateAndReturnIfChanged(domain, name, getMappingsData(ipv4, SubscriberMappings.ALL_IP_MAPPINGS,
                    autoLogoutTime), isMappingAdditive, tunableNames, tunableValues, overwrite, propertyNames, propertyValues,
                    attributes == null ? null : attributes.attributeNames, attributes == null ? null : attributes.attributeValues), false);
            if (ipv6.size() > 0) {
                sendUpdates(domain, db.updateAndReturnIfChangedIPV6(domain, name, getMappingsData(ipv6, SubscriberMappings.ALL_IPV6_MAPPINGS,
                        autoLogoutTime), isMappingAdditive, null, null, null, null, null, null, null), true);
            }
        } finally {
            subscriberLocks.unlock(name);
        }
    }

    /**
     * Passes the changed subscribers on to the handlers of their domains (the given one when they
     * have none); IPv6 changes as such, and so the removal of IPv6 mappings among IPv4 changes.
     */
    private void sendUpdates(String domain, DataRepository.SubscriberData[] updates, boolean ipv6) {
        for (int i = 0; updates != null && i < updates.length; i++) {
            if (updates[i] == null) continue;
            SmmDomainHandler handler = getDomainHandler(updates[i].getDomain() != null ? updates[i].getDomain() : domain);
            if (handler == null) continue;
            if (ipv6 || updates[i].getRemovedIPv6Prefix() != null) {
                handler.sendIPv6SubscriberUpdate(updates[i]);
            } else {
                handler.sendSubscriberUpdate(updates[i]);
            }
        }
    }

    private SmmDomainHandler getDomainHandler(String domain) {
        return domain == null ? null : (SmmDomainHandler) domainHandlers.get(domain);
    }

    private static DataRepository.SubscriberMappingsData getMappingsData(ArrayList mappings, short[] type, long autoLogoutTime) {
        if (mappings.size() == 0) return new DataRepository.SubscriberMappingsData();
        long[] leases = new long[mappings.size()];
        Arrays.fill(leases, autoLogoutTime > 0 ? System.currentTimeMillis() + autoLogoutTime * 1000 : -1);
        return new DataRepository.SubscriberMappingsData(new SubscriberMappings((String[]) mappings.toArray(new String[mappings.size()]), type), leases);
    }

    /**
     * Removes the mappings from the subscriber, all of them when none are given, and logs them out
     * of the devices.
     */
    public void logout(String subscriberName, String[] mappings, short[] mappingTypes) throws Exception {
        String domain = db.getSubscriberDomain(subscriberName);
        DataRepository.SubscriberMappingsData data = mappings == null ? new DataRepository.SubscriberMappingsData()
                : new DataRepository.SubscriberMappingsData(new SubscriberMappings(mappings, mappingTypes), null);
        boolean ipv6 = mappings != null && mappingTypes[0] == SubscriberMappings.ALL_IPV6_MAPPINGS[0];
        subscriberLocks.lock(subscriberName);
        try {
            sendUpdates(domain, new DataRepository.SubscriberData[] {ipv6 ? db.deleteIPV6Mappings(domain, subscriberName, data)
                    : db.deleteMappingsAndGetSEList(domain, subscriberName, data)}, ipv6);
        } finally {
            subscriberLocks.unlock(subscriberName);
        }
    }

    /**
     * Removes the mapping from the subscriber that has it, and logs it out of the devices.
     */
    public void logoutByMapping(String mapping, short mappingType, String domain) throws Exception {
        DataRepository.SubscriberMappingsData data = new DataRepository.SubscriberMappingsData(new SubscriberMappings(new String[] {mapping},
                new short[] {mappingType}), null);
        boolean ipv6 = mappingType == SubscriberMappings.ALL_IPV6_MAPPINGS[0];
        sendUpdates(domain, new DataRepository.SubscriberData[] {ipv6 ? db.deleteIPV6Mappings(domain, null, data)
                : db.deleteMappingsAndGetSEList(domain, null, data)}, ipv6);
    }

    /**
     * Logs out each mapping whose lease has ended, as a LEG would, and so from the devices too.
     */
    public void performAutologout() {
        db.performAutologoutTask(new ScannedElementHandler() {
            public boolean handle(Object element) {
                DataRepository.SubscriberData sub = (DataRepository.SubscriberData) element;
                boolean ipv6 = sub.getRemovedIPv6Prefix() != null;
                IpRange mapping = ipv6 ? new IpRange(sub.getRemovedIPs()[0], sub.getRemovedIPv6Prefix()[0])
                        : IpRange.createFromSignificantBits(sub.getRemovedIPs()[0], (byte) sub.getRemovedSignificantBits()[0]);
                try {
                    logout(sub.getName(), new String[] {mapping.toString()},
                            ipv6 ? SubscriberMappings.ALL_IPV6_MAPPINGS : SubscriberMappings.ALL_IP_MAPPINGS);
                    return true;
                } catch (Exception e) {
                    logcat.error("could not log out the expired mapping " + mapping + " of " + sub.getName(), e);
                    return false;
                }
            }
        }, 0, 0);
    }

    /**
     * The logout of a LEG: removes the IPv4 mappings and the IPv6 mappings (when given) from the
     * subscriber, whose domain the database knows.
     */
    public void logout(String subscriberName, String[] ipMappings, String[] ipv6Mappings, String domain) throws Exception {
        if (ipMappings != null || ipv6Mappings == null) logout(subscriberName, ipMappings, SubscriberMappings.ALL_IP_MAPPINGS);
        if (ipv6Mappings != null) logout(subscriberName, ipv6Mappings, SubscriberMappings.ALL_IPV6_MAPPINGS);
    }

    /**
     * The logout of a LEG: removes the IPv6 mapping and the IPv4 mappings (when given) from the
     * subscriber.
     */
    public void logoutIPV6(String subscriberName, String ipv6Mapping, String[] ipMappings, String domain) throws Exception {
        if (ipMappings != null) logout(subscriberName, ipMappings, SubscriberMappings.ALL_IP_MAPPINGS);
        logout(subscriberName, new String[] {ipv6Mapping}, SubscriberMappings.ALL_IPV6_MAPPINGS);
    }

    /**
     * The subscriber with its mappings and tunables.
     */
    public Subscriber getSubscriber(SubscriberName name) throws SubscriberDoesNotExistException {
        return getSubscriber(db.getSubscriber(name.getName()), true);
    }

    /**
     * The subscriber management that the LEGs' policies read subscribers' properties through.
     */
    public SubscriberManagementInterface getSubscriberManagementInterface() {
        return this;
    }

    /**
     * The value of the subscriber's tunable, or null when it has none of the name.
     */
    public String getProperty(String subscriberName, String propertyName) throws SubscriberDoesNotExistException {
        DataRepository.SubscriberData data = db.getSubscriber(subscriberName);
        String[] names = data.getTunableNames();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(propertyName)) return String.valueOf(data.getTunableValues()[i]);
        }
        return null;
    }

    /**
     * Removes the subscriber, from the database and from the devices it is on.
     */
    public void removeSubscriber(String subscriberName) throws SubscriberDoesNotExistException {
        subscriberLocks.lock(subscriberName);
        try {
            DataRepository.SubscriberData sub = db.getSubscriber(subscriberName);
            db.removeSubscriber(subscriberName);
            SmmDomainHandler handler = getDomainHandler(sub.getDomain());
            if (handler != null) handler.removeSubscriber(sub);
        } finally {
            subscriberLocks.unlock(subscriberName);
        }
    }

    public int getLastImportExportTotalElements() {
        return lastImportExportTotalElements;
    }

    public int getLastImportExportTotalErrors() {
        return lastImportExportTotalErrors;
    }

    public double getImportExportProgress() {
        return importExportProgress;
    }

    /**
     * Logs in the subscribers of the file, or only reads them when validateOnly is set. The format
     * and encoding are those of DefaultSubscriberEncoderDecoder; others are not known.
     */
    public synchronized void importFromFile(String fileName, boolean validateOnly, String format, String resultsFileName, String encoding,
            boolean additiveMapping) throws IOException {
        fromFile(fileName, validateOnly, resultsFileName, false, additiveMapping);
    }

    /**
     * Removes the subscribers named in the file, or only reads the file when validateOnly is set.
     */
    public synchronized void removeFromFile(String fileName, boolean validateOnly, String format, String resultsFileName, String encoding)
            throws IOException {
        fromFile(fileName, validateOnly, resultsFileName, true, false);
    }

    /**
     * Reads the CSV file line by line ('#' starts a comment line) and writes a result line for each
     * subscriber to the results file.
     */
    private void fromFile(String fileName, boolean validateOnly, String resultsFileName, boolean remove, boolean additiveMapping)
            throws IOException {
        lastImportExportTotalElements = 0;
        lastImportExportTotalErrors = 0;
        importExportProgress = 0;
        File file = new File(fileName);
        long length = Math.max(file.length(), 1);
        long read = 0;
        BufferedReader in = new BufferedReader(new FileReader(file));
        PrintWriter results;
        try {
            results = new PrintWriter(new FileWriter(resultsFileName, true));
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            String line;
            int lineNumber = 0;
            while ((line = in.readLine()) != null) {
                lineNumber++;
                read += line.length() + 1;
                importExportProgress = Math.min((double) read / length, 1);
                if (line.trim().length() == 0 || line.trim().startsWith("#")) continue;
                try {
                    for (Iterator subs = csvEncoder.csvLineToSubscribers(new CSVLine(line)); subs.hasNext();) {
                        Subscriber sub = (Subscriber) subs.next();
                        if (!validateOnly) {
                            if (remove) {
                                removeSubscriber(sub.getName());
                            } else {
                                login(sub, sub.getDomain(), additiveMapping, 0);
                            }
                        }
                        lastImportExportTotalElements++;
                        results.println(fileName + ':' + lineNumber + ": " + sub.getName() + (validateOnly ? " valid" : remove ? " removed" : " imported"));
                    }
                } catch (Exception e) {
                    lastImportExportTotalElements++;
                    lastImportExportTotalErrors++;
                    results.println(fileName + ':' + lineNumber + ": error: " + e.getMessage());
                    logcat.debug("line " + lineNumber + " of " + fileName, e);
                }
            }
            importExportProgress = 1;
        } finally {
            in.close();
            results.close();
        }
    }

    /**
     * Logs the subscriber in with its mappings and properties (tunables, each overwritten), in the
     * domain given.
     */
    public void login(Subscriber sub, String domain, boolean additiveMapping, int autoLogoutTime) throws Exception {
        String[] names = sub.getAllPropertyNames(false);
        int[] values = new int[names.length];
        boolean[] overwrite = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = ((Integer) sub.getProperty(names[i]).getValue()).intValue();
            overwrite[i] = true;
        }
        login(domain, sub.getName(), sub.getMappings(), sub.getMappingTypes(), additiveMapping, autoLogoutTime, names, values, overwrite, null,
                null, null);
    }

    /**
     * Writes the subscribers to the CSV file: all of them, or those of the domain, of the name prefix
     * or of the mapping type (dual, ipv4-only or ipv6-only); their mappings only when dynamic is
     * set. A subscriber that cannot be read is written to the results file.
     */
    public synchronized void exportToFile(String fileName, String format, String prefix, String domain, String resultsFileName,
            String encoding, boolean dynamic, String mappingType) throws Exception {
        lastImportExportTotalElements = 0;
        lastImportExportTotalErrors = 0;
        importExportProgress = 0;
        long total = Math.max(domain == null ? db.getNumOfSubscribers() : db.getNumOfSubscribers(domain), 1);
        PrintWriter out = new PrintWriter(new FileWriter(fileName));
        PrintWriter results;
        try {
            results = new PrintWriter(new FileWriter(resultsFileName, true));
        } catch (IOException e) {
            out.close();
            throw e;
        }
        try {
            out.println("# " + String.join(",", csvEncoder.csvLineFieldNames()));
            String after = null;
            String[] names;
            do {
                names = mappingType != null ? db.getSubscriberNamesByMapping(after, NAMES_PAGE_SIZE, mappingType)
                        : domain != null ? getSubscriberNamesInDomain(after, NAMES_PAGE_SIZE, domain)
                        : prefix != null ? getSubscriberNamesWithPrefix(after, NAMES_PAGE_SIZE, prefix)
                        : getSubscriberNamesInRange(after, NAMES_PAGE_SIZE);
                for (int i = 0; names != null && i < names.length; i++) {
                    if (names[i].length() == 0) continue;
                    after = names[i];
                    try {
                        DataRepository.SubscriberData data = db.getSubscriber(names[i]);
                        if ((domain != null && !domain.equals(data.getDomain())) || (prefix != null && !names[i].startsWith(prefix))) continue;
                        lastImportExportTotalElements++;
                        out.println(String.join(",", csvEncoder.subscriberToCSVLineFields(getSubscriber(data, dynamic), true)));
                    } catch (Exception e) {
                        lastImportExportTotalElements++;
                        lastImportExportTotalErrors++;
                        results.println(names[i] + ": error: " + e.getMessage());
                    }
                    importExportProgress = Math.min((double) lastImportExportTotalElements / total, 1);
                }
            } while (names != null && names.length == NAMES_PAGE_SIZE);
            importExportProgress = 1;
        } finally {
            out.close();
            results.close();
        }
    }

    private static Subscriber getSubscriber(DataRepository.SubscriberData data, boolean withMappings) {
        Subscriber sub = new Subscriber(data.getName(), data.getDomain());
        if (withMappings && data.getIPs() != null) {
            IpRange[] ranges = IPUtilities.createIpRanges(data.getIPs(), data.getSignificantBits(), data.getIPV6Prefix());
            String[] mappings = new String[ranges.length];
            short[] types = new short[ranges.length];
            for (int i = 0; i < ranges.length; i++) {
                mappings[i] = ranges[i].toString();
                types[i] = ranges[i].getIPV6Prefix() < 0 ? SubscriberMappings.ALL_IP_MAPPINGS[0] : SubscriberMappings.ALL_IPV6_MAPPINGS[0];
            }
            sub.setMappings(mappings, types);
        }
        String[] tunables = data.getTunableNames();
        for (int i = 0; tunables != null && i < tunables.length; i++) {
            sub.setProperty(tunables[i], new SubscriberProperty(Integer.valueOf(data.getTunableValues()[i])));
        }
        return sub;
    }

    public boolean getPullMode() {
        return pullMode;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public int getPullSyncTaskRate() {
        return pullSyncTaskRate;
    }

    public int getOutputQueueThresholdPercent() {
        return outputQueueThresholdPercent;
    }

    public boolean shouldBroadcastErrors() {
        return broadcastErrors;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * The extended attributes (VSAs) that go to the devices, by name: {Long code, Long vendor, String
     * type}; none while SmmConfig.getExtendedVSASupport() is off.
     */
    public HashMap getExtendedVSAConfig() {
        return extendedVSAConfig;
    }

    /**
     * The period of the lease expiration task, in seconds: a subscriber whose lease has ended is not
     * pulled meanwhile.
     */
    public long getExpirationTaskTimeInterval() {
        return AUTOLOGOUT_PERIOD;
    }

    /**
     * Whether the lease (a time in milliseconds, -1 for none) has ended.
     */
    public boolean checkExpirationTime(long lease) {
        return lease != -1 && lease <= System.currentTimeMillis();
    }

    /**
     * The handlers of the devices set their logout retries when they connect; the server keeps
     * none.
     */
    public void setLogoutRetry(String seName) {
        logcat.debug("no logout retries for " + seName);
    }

    public void increasePullNotif() {
        pullNotifications.increaseCount();
    }

    public void increaseBenchPullNotif() {
        benchPullNotifications.increaseCount();
    }

    /**
     * Locks the subscriber against the logins and logouts of other threads.
     * 
     * @return whether the lock was taken (and so is to be unlocked)
     */
    public boolean lockIfNeeded(String subscriberName) {
        return subscriberLocks.lock(subscriberName);
    }

    public void unlock(String subscriberName) {
        subscriberLocks.unlock(subscriberName);
    }

    /**
     * The external pull source gives the queues it takes the operations (ExternalPullOperation)
     * from: one for the IPv4 pull requests, one for the IPv6 ones (either may be null).
     */
    public synchronized void registerExternalPull(ObjectFIFO ipv4Queue, ObjectFIFO ipv6Queue) {
        externalPull = ipv4Queue;
        ipv6ExternalPull = ipv6Queue;
    }

    public synchronized void unregisterExternalPull() {
        externalPull = null;
        ipv6ExternalPull = null;
    }

    public synchronized ObjectFIFO getExternalPull() {
        return externalPull;
    }

    public synchronized ObjectFIFO getIPv6ExternalPull() {
        return ipv6ExternalPull;
    }

    public synchronized boolean isExternalPullRegistered() {
        return externalPull != null;
    }

    public synchronized boolean isIPv6ExternalPullRegistered() {
        return ipv6ExternalPull != null;
    }

    public boolean isExternalPullExclusive() {
        return externalPullExclusive;
    }

    public static class DbOperationalStateAgent {
        private volatile boolean active = false;

        public boolean isActive() {
            return active;
        }
    }
}
