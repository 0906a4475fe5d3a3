/*
 * Keeps one SEHandler per element of a single subscriber domain and sends subscriber and VPN logon
 * changes to those elements as asynchronous stream invocations. A startup query creates the
 * initial handlers, and domain-manager events then add and remove them. Each handler follows its
 * own element's connection events; when the connection comes up it reads agent versions and
 * redundancy status and pushes pull configuration. Handlers answer SCE pull-request notifications
 * from the subscriber database or pass them to an external pull queue, and they run push or pull
 * synchronization tasks. Replies to operations sent with this object as reply handler return to
 * handleReply, tagged with a Handback.
 */
package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.SmmSEAgentApiFactory;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.InvocationDescriptorApiDispatcher;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.common.threads.ThreadSequencer;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.rpc.MissedReplyException;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.se.secommon.SmmAgentNotification;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.smm.ExternalPull.ExternalPullOperation;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.lorsaza.management.umserver.networkmodel.events.DomainElementEventListener;
import com.lorsaza.management.umserver.networkmodel.events.DomainEvent;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.Notification;

import org.apache.log4j.Logger;

/**
 * Serves as the reply handler for the operations its SEHandlers send, so handleReply receives
 * their results. It also listens for domain-element events, so membership changes in its domain
 * reach addSEHandler and removeSEHandler. SEHandler and SEHandlers are inner classes and use this
 * object's database, MBean server and SmmMbean directly.
 */
public class SmmDomainHandler implements StreamReplyHandler, DomainElementEventListener {
    private static Logger logcat = Logger.getLogger(SmmDomainHandler.class);
    private static final String USERLOG_NAME = "SmmDomainHandler";
    /**
     * Subscriber database shared with the SEHandlers. Pull requests look subscribers up here and
     * update their SE lists. SEHandlers.add and remove add or delete SCE records here when the
     * database operational-state agent is active.
     */
    protected DataRepository subscriberDb;
    private String domain;
    private MBeanServer mbeanServer;
    /**
     * Handler list for this domain. Its own monitor guards the list, and blocks in this class that
     * need several steps under one lock synchronize on the same object.
     */
    private SEHandlers seHandlers = new SEHandlers();
    /**
     * Built over an InvocationDescriptorApiDispatcher and passed to the logon operation creators.
     * What they return is cast to InvocationDescriptor and sent through an SEHandler's stream by
     * invoke.
     */
    private SmmSEAgentApi smmAgentApi;
    public static final long DEFAULT_MISSED_REPLY_RATE = 100;
    /**
     * handleReply logs one MissedReplyException at error level for every this-many a handler
     * receives: with 100, the 1st, 101st and 201st are logged. The constructor reads the value
     * from a system property. It is used as a modulus divisor, so it must not be zero.
     */
    private long missedReplyErrorRate = DEFAULT_MISSED_REPLY_RATE;
    /**
     * Read when a handler's connection comes up: true requests a synchronization of that SCE, and
     * pull mode requests one regardless of this flag.
     */
    private boolean performSeResyncOnReconnect;
    /**
     * Read in handleNotification: true requests a synchronization when the SCE reports a
     * functionality notification that is neither a pull nor a logout.
     */
    private boolean performSeResyncOnAppAssign;
    private SmmMbean smmMBean;
    /**
     * Timeouts (ms) of the attribute reads, attribute writes and invocations sent to an SCE.
     */
    public static final int DEFAULT_GET_ATTRIBUTE_TIMEOUT = 30000;
    public static final int DEFAULT_SET_ATTRIBUTE_TIMEOUT = 30000;
    public static final int DEFAULT_INVOCATION_TIMEOUT = 30000;
    /**
     * Timeout (ms) of the pull responses sent to an SCE.
     */
    public static final int DEFAULT_PULL_RESPONSE_TIMEOUT = 1;
    /**
     * These type strings must match the SCE's notification types exactly, including spelling.
     */
    public static final String PULL_REQUEST_NOTIF_NAME = "ASYNC_partySpanwed";
    /**
     * Logout type that carries no saved state; handleNotification treats both logout types the
     * same way.
     */
    public static final String LOGOUT_NOTIF_NAME = "ASYNC_partyLoggedOut";
    public static final String LOGOUT_NO_STATE_NOTIF_NAME = "ASYNC_partyLoggedOutExternalWithoutState";
    /**
     * Application assignment type. handleNotification does not test for it by name; it reaches the
     * resync branch like any other type that is neither pull nor logout.
     */
    public static final String APPLICATION_ASSIGN_NOTIF_NAME = "TASKS_assignCfg";
    public static final String PULL_REQUEST_NOTIF_NAME_IPV6 = "ASYNC_partySpanwedIpv6";
    private static final String REDUNDANCY_STATUS_CHANGED_NOTIF_NAME = "ASYNC_redundancyStatusChanged";
    /**
     * When true, the handler is an empty placeholder: the constructor registers no listener and
     * creates no SEHandlers, and close returns at once.
     */
    private boolean voidDomain = false;
    /**
     * True while removeAllSubscribers is in progress. performOperationOnSEs reads it without
     * locking for each handler and sends nothing while it is set; volatile makes those unlocked
     * reads see the latest value.
     */
    private volatile boolean duringClearDomain = false;
    public static final String STATS_EXTERNAL_PULL_SENT = "Smm.externalPullSent";
    public static final String STATS_EXTERNAL_PULL_DROPPED = "Smm.externalPullDropped";
    /**
     * Static, so the sent and dropped external-pull counts accumulate across all domain handlers
     * in the process.
     */
    private static SyncStatsVar externalPullSent = new SyncStatsVar(STATS_EXTERNAL_PULL_SENT);
    private static SyncStatsVar externalPullDropped = new SyncStatsVar(STATS_EXTERNAL_PULL_DROPPED);
    private static final int NEW_SCE_CFG_VERSION = 3;
    private static final String CONFIG_ENTITY_SM = "SM";
    private static final String AGENT_MAJOR_VERSION = "smAgentMajorVersion";
    private static final String AGENT_MINOR_VERSION = "smAgentMinorVersion";
    /**
     * Operation codes for performOperationOnSEs. Its switch handles 1-5, 7 and 8. Any other code,
     * 6 included, reaches the default branch, which throws; the exception is caught and logged for
     * that SCE. performIPv6OperationOnSEs handles only 1 and 2.
     */
    protected static final int LOGIN_OPERATION = 1;
    protected static final int LOGOUT_OPERATION = 2;
    protected static final int VPN_LOGIN_OPERATION = 3;
    protected static final int VPN_LOGOUT_OPERATION = 4;
    protected static final int RENAME_OPERATION = 5;
    protected static final int PULL_RESPONSE_OPERATION = 6;
    protected static final int REMOVE_OPERATION = 7;
    protected static final int REMOVE_VPN_OPERATION = 8;
    private static final int BUILD_VLAN_MESSAGE_DB_SIZE = 100;

    /**
     * Builds a normal, non-void domain handler. DomainNotFoundException or
     * NotASubscriberDomainException from the startup query reach the caller after the partly built
     * state has been closed.
     */
    public SmmDomainHandler(String domainName, MBeanServer mbs, DataRepository db, SmmMbean theSmmMBean, boolean _performSeResyncOnReconnect, boolean _performSeResyncOnAppAssign) throws DomainNotFoundException, NotASubscriberDomainException {
        this(domainName, mbs, db, theSmmMBean, _performSeResyncOnReconnect, _performSeResyncOnAppAssign, false);
    }

    /**
     * Package-private so a void domain can be built. With _voidDomain true, nothing is registered
     * or queried and the handler holds no SEHandlers.
     */
    SmmDomainHandler(String domainName, MBeanServer mbs, DataRepository db, SmmMbean theSmmMBean, boolean _performSeResyncOnReconnect, boolean _performSeResyncOnAppAssign, boolean _voidDomain) throws DomainNotFoundException, NotASubscriberDomainException {
        domain = domainName;
        mbeanServer = mbs;
        subscriberDb = db;
        smmMBean = theSmmMBean;
        performSeResyncOnReconnect = _performSeResyncOnReconnect;
        performSeResyncOnAppAssign = _performSeResyncOnAppAssign;
        voidDomain = _voidDomain;
        // Long.parseLong throws NumberFormatException when the property holds non-numeric text,
        // which aborts construction before any listener is registered.
        missedReplyErrorRate = Long.parseLong(System.getProperty("com.lorsaza.management.smm.SmmDomainHandler.missedReplyErrorRate", "100"));
        smmAgentApi = new SmmSEAgentApiImpl(new InvocationDescriptorApiDispatcher());
        if(!_voidDomain) {
            // The listener is registered before the startup query. SEHandlers.add ignores a name
            // it already holds, so an element reported by both an event and the query ends up with
            // one handler.
            initDomainManagerListener();
            boolean done = false;
            // The done flag lets the finally block tell a failed startup from a successful one
            // without catching the exception. On failure, close removes the listener and closes
            // any handlers already built, and the exception still reaches the caller.
            try {
                startupSeHandlers();
                done = true;
            } finally {
                if(!done) {
                    logcat.debug("closing " + this + " (not intialized)");
                    close();
                }
            }
        }
    }

    /**
     * Only the first name in the event is used; a null first entry is logged and dropped. Adding a
     * name that is already present does nothing.
     */
    public void domainElementAdded(DomainEvent ev) {
        if(ev.elements[0] != null) {
            logcat.debug("domainElementAdded called for domain " + ev.domainName + ": " + ev.elements[0]);
            addSEHandler(ev.elements[0]);
        } else {
            logcat.warn("domainElementAdded was called with empty SCE name");
        }
    }

    /**
     * The lookup uses SEHandlers.get, so a base name also finds a cascade member such as
     * name_cascade1.
     */
    public void domainElementRemoved(DomainEvent ev) {
        if(ev.elements[0] != null) {
            logcat.debug("domainElementRemoved called for domain " + ev.domainName + ": " + ev.elements[0]);
            removeSEHandler(ev.elements[0]);
        } else {
            logcat.warn("domainElementRemoved was called with empty SCE name");
        }
    }

    /**
     * Bulk form: every name in the event is added in order. A null or empty array is only logged.
     */
    public void domainElementsAdded(DomainEvent ev) {
        if(ev.elements != null && ev.elements.length > 0) {
            for(int i = 0; i < ev.elements.length; ++i) {
                addSEHandler(ev.elements[i]);
            }
        } else {
            logcat.warn("domainElementsAdded was called with empty elements");
        }
    }

    /**
     * Bulk removal: the handler for each name is closed and dropped, and its database record is
     * removed when the operational agent is active.
     */
    public void domainElementsRemoved(DomainEvent ev) {
        if(ev.elements != null && ev.elements.length > 0) {
            for(int i = 0; i < ev.elements.length; ++i) {
                removeSEHandler(ev.elements[i]);
            }
        } else {
            logcat.warn("domainElementsRemoved was called with empty elements");
        }
    }

    /**
     * performOperationOnSEs reads this for each handler to hold back operations during a
     * domain-wide removal.
     */
    final boolean isDuringClearDomain() {
        return duringClearDomain;
    }

    /**
     * Synchronized on this handler. removeAllSubscribers already holds that monitor when it sets
     * the flag to true, and the waiting thread takes the monitor to set it back to false.
     */
    final synchronized void setDuringClearDomain(boolean clearDomain) {
        duringClearDomain = clearDomain;
    }

    public String[] getLogicalNames() {
        return seHandlers.getLogicalNames();
    }

    /**
     * SEHandlers.get also matches name_cascade1 and name_cascade2, so exists("x") is true when
     * only x_cascade1 is present.
     */
    public boolean exists(String seName) {
        return seHandlers.get(seName) != null;
    }

    /**
     * One String.valueOf per handler, which gives the SEHandler.toString text: name, session IP,
     * connection, sync and redundancy state.
     */
    public String[] getSeInfoStrings() {
        return seHandlers.getSeInfoStrings();
    }

    /**
     * Sets the clear flag first so performOperationOnSEs stops sending. It then asks each handler
     * that is both connected and redundancy-active to remove all introduced parties in its own
     * thread. The method returns without waiting; a helper thread clears the flag later.
     */
    public synchronized void removeAllSubscribers() {
        setDuringClearDomain(true);
        synchronized(seHandlers) {
            int seHandlersSize = seHandlers.size();
            for(int i = 0; i < seHandlersSize; ++i) {
                SEHandler seHandler = seHandlers.get(i);
                // Standby or disconnected handlers are skipped. A skipped handler is not in
                // removal, so the waiting thread passes it immediately.
                if(seHandler.isConnectionActive() && seHandler.isRedundancyStatusActive()) {
                    seHandler.removeAllSubscribers();
                }
            }
        }
        // Polls each handler in turn every 100 ms until its removal flag clears, so the
        // clear-domain flag drops only after the last started removal has ended. Interruptions of
        // the sleep are ignored and polling continues.
        new Thread("WaitForRemovalFinish-" + domain) {
            public void run() {
                int seHandlersSize = seHandlers.size();
                for(int i = 0; i < seHandlersSize; ++i) {
                    SEHandler seHandler = seHandlers.get(i);
                    while(seHandler.isDuringSubscriberRemoval()) {
                        try {
                            sleep(100);
                        } catch(Exception exp) {
                            ;
                        }

                    }

                }

                logcat.info("Finished removing all subscribers from domain " + domain);
                setDuringClearDomain(false);
            }

        }.start();
    }

    /**
     * Affects only what later events do: the reconnect flag is read in setConnectionToActive and
     * the app-assign flag in handleNotification.
     */
    public void setSESyncConfiguration(boolean performResyncOnReconnect, boolean performResyncOnAppAssign) {
        performSeResyncOnReconnect = performResyncOnReconnect;
        performSeResyncOnAppAssign = performResyncOnAppAssign;
    }

    /**
     * Rejects unknown names and elements of type "Data collector" (compared without case). A name
     * that already carries a cascade suffix syncs that box alone. A plain name with no pair syncs
     * one box. With a pair, for example "x" finding x_cascade1 linked to x_cascade2, both boxes
     * are synced: in the caller's thread when immediateReturn is false, otherwise in a started
     * SyncCascadeThread that is returned. syncResult is used only on the single-box paths.
     */
    public Thread synchronizeBox(String seLogicalName, boolean immediateReturn, boolean informConnected, SeSynchronizationTask.SyncResult syncResult) throws SeException {
        logcat.debug("synchronizeBox: " + seLogicalName);
        // get also matches cascade suffixes, so a base name finds the first cascade member in list
        // order.
        SEHandler seHandler = seHandlers.get(seLogicalName);
        if(seHandler == null) {
            throw new SeException(seLogicalName + " not found in " + domain, seLogicalName);
        } else {
            if(getElementType(seLogicalName).equalsIgnoreCase("Data collector")) {
                throw new SeException("" + seLogicalName + " is CM type, subscribers synchronization " + "is not applicable", seLogicalName);
            }
            // Pair handling applies only to a name without a cascade suffix; a name that already
            // carries the suffix targets just that member.
            if(!seLogicalName.endsWith("_cascade1") && !seLogicalName.endsWith("_cascade2")) {
                SEHandler pairHandler = seHandler.getPairHandler();
                if(pairHandler == null) {
                    return seHandler.synchronizeBox("explicit request", immediateReturn, syncResult);
                } else if(!immediateReturn) {
                    return SyncCascadeThread.synchronizeCascadePair("explicit request", seHandler, pairHandler);
                } else {
                    Thread cascadeSyncThread = new SyncCascadeThread("sync-cascade", seHandler, pairHandler);
                    cascadeSyncThread.start();
                    return cascadeSyncThread;
                }
            } else {
                return seHandler.synchronizeBox("explicit request", immediateReturn, syncResult);
            }
        }
    }

    /**
     * Asks the network model for the element types of a one-element name array and returns the
     * first entry. Any failure of the invoke is logged and turned into an SeException that carries
     * the element name.
     */
    private String getElementType(String seLogicalName) throws SeException {
        String[] elementType = null;
        try {
            elementType = (String[])mbeanServer.invoke(MBeanNames.NETWORK_MODEL, "getElementTypes", new Object[] {
                new String[] {seLogicalName}
            }, new String[] {
                BaseApi.STRING_ARRAY_CLASS_NAME
            });
        } catch(Exception e) {
            String message = "Failed to get element type for element: ";
            logcat.error(message + seLogicalName, e);
            throw new SeException(message, seLogicalName);
        }
        return elementType[0];
    }

    /**
     * Subscribes this object to domain-manager events, with a filter that passes only events for
     * this domain. A failed registration is only logged, and the handler then gets no later
     * membership updates.
     */
    private void initDomainManagerListener() {
        try {
            EventFilter f = new EventFilter() {
                public boolean eventEnabled(MBeanEvent event) {
                    DomainEvent d = (DomainEvent)event;
                    return d.domainName.equals(domain);
                }

            };
            EventManagerApiFactory.createEventManagerApi(mbeanServer).addEventListener(MBeanNames.DOMAIN_MANAGER, 0, 1, (DomainElementEventListener)this, f);
        } catch(Exception e) {
            logcat.error("Error registering event listener to DomainManager", e);
        }
    }

    /**
     * Queries the domain manager for this domain's element names; a null result entry means the
     * domain was not found. With verifySubscriberDomain, the domain's "Type" property must equal
     * "Subscriber" exactly, and a null property also fails. A WrapperException from the API is
     * rethrown as an InvocationException.
     */
    protected String[] getElementsInDomain(boolean verifySubscriberDomain) throws DomainNotFoundException, NotASubscriberDomainException {
        try {
            DomainManagementApi domainApi = DomainManagementApiFactory.createDomainManagementApi(mbeanServer);
            Object[] elementArrays = domainApi.getDomainsElements(new String[] {
                domain
            });
            if(elementArrays[0] == null) {
                logcat.debug("get elements from " + domain + " failed", (Throwable)(elementArrays[0] instanceof Throwable ? elementArrays[0] : null));
                throw new DomainNotFoundException("Domain " + domain + " not found", domain);
            }
            String[] elementNames = (String[])elementArrays[0];
            if(verifySubscriberDomain) {
                String type = domainApi.getDomainProperty(domain, "Type");
                if(type == null || !type.equals("Subscriber")) {
                    throw new NotASubscriberDomainException("Domain " + domain + " is not a subscribers domain", domain);
                }
            }
            return elementNames;
        } catch(WrapperException e) {
            throw new InvocationException(e, e.getMessage());
        }
    }

    /**
     * Creates a handler for every element currently in the domain; each SEHandler constructor
     * tries to connect immediately.
     */
    private void startupSeHandlers() throws DomainNotFoundException, NotASubscriberDomainException {
        logcat.debug("startupSeHandlers " + this);
        String[] elementNames = getElementsInDomain(true);
        for(int i = 0; i < elementNames.length; ++i) {
            addSEHandler(elementNames[i]);
        }
    }

    /**
     * Removes the domain listener before clearing, so no event can add a handler while the
     * existing ones are being closed. clearAll closes and drops handlers without removing their
     * database records, unlike removeSEHandler.
     */
    public void close() {
        if(voidDomain) {
            return;
        }
        try {
            EventManagerApiFactory.createEventManagerApi(mbeanServer).removeEventListener(MBeanNames.DOMAIN_MANAGER, 0, 1, (DomainElementEventListener)this);
        } catch(Exception e) {
            logcat.warn("Failed to remove listener " + this + " from domain manager", e);
        }
        seHandlers.clearAll();
    }

    private void addSEHandler(String name) {
        seHandlers.add(name);
    }

    /**
     * Closes the handler and drops it through SEHandlers.remove, which also removes its database
     * record when the operational agent is active and unlinks its cascade pair.
     */
    private void removeSEHandler(String name) {
        SEHandler seHandler = seHandlers.get(name);
        if(seHandler != null) {
            seHandler.close();
            seHandlers.remove(name);
        }
    }

    /**
     * Handles each asynchronous reply. A reply that converts to Arguments is read as an SCE
     * result: each of its errorCodes is logged, written to the user log and, when enabled,
     * broadcast as a notification. Any other non-null reply is treated as a failed call and logged
     * with its handback. A null reply is ignored.
     */
    public void handleReply(InvocationDescriptor operation, Object _reply, Object handback) {
        Object reply = _reply;
        if(reply != null) {
            try {
                // A failed conversion only means the reply is not a result structure, for example
                // an exception object; the reply is kept as it is for the branch below.
                reply = InvocationHelper.createArgumentsFromResult(reply);
            } catch(IllegalArgumentException ignored) {
                ;
            }
            if(reply instanceof Arguments) {
                Arguments args = (Arguments)reply;
                Object[] errorCodes = (Object[])args.get("errorCodes");
                String handbackString = "N/A";
                String seName = handbackString;
                String name = null;
                // A Handback supplies the SCE and the subscriber or VPN name for the log and
                // notifications. Any other handback is printed as text, and the subscriber name
                // stays null.
                if(handback instanceof SmmDomainHandler.Handback) {
                    SmmDomainHandler.Handback h = (SmmDomainHandler.Handback)handback;
                    seName = h.se;
                    name = h.name;
                    if(h.isVpn) {
                        handbackString = "vpn=" + name + ", se=" + seName;
                    } else {
                        handbackString = "subscriber=" + name + ", se=" + seName;
                    }
                } else {
                    handbackString = handback + "";
                }
                for(int i = 0; i < errorCodes.length; ++i) {
                    ErrorCode err = (ErrorCode)errorCodes[i];
                    logcat.error("Error: " + err + ", " + handbackString + ", domain=" + domain);
                    userLogSeErrors(err, name, seName, domain);
                    if(smmMBean.shouldBroadcastErrors()) {
                        smmMBean.sendNotification(new SmmSeErrorNotification(smmMBean, name, err, seName, domain));
                    }
                }
            } else {
                // This branch casts the handback to Handback, so the operation must have been sent
                // with one, as performOperationOnSEs and the pull responses do.
                SmmDomainHandler.Handback hh = (SmmDomainHandler.Handback)handback;
                SEHandler handler = this.seHandlers.get(hh.se);
                // Failures are logged at error level only while the target handler exists and is
                // connected; after a disconnect or removal they are logged at debug level.
                if(handler != null && handler.isConnectionActive()) {
                    if(reply instanceof MissedReplyException) {
                        // MissedReplyException is rate-limited. The handler's counter is
                        // incremented first, so with the default rate the counts 1, 101, 201 and
                        // so on are logged and the rest are not.
                        if(handler.incMissedReplyExceptionCounter() % missedReplyErrorRate == 1L) {
                            logcat.error("Error " + reply + ", on " + handback + '/' + domain + " #" + handler.getMissedReplyExceptionCounter(), (Exception)(reply instanceof Exception ? (Exception)reply : null));
                        }
                    } else {
                        logcat.error("Error " + reply + ", on " + handback + '/' + domain, (Exception)(reply instanceof Exception ? (Exception)reply : null));
                    }
                } else {
                    logcat.debug("Error " + reply + ", on " + handback + '/' + domain, (Exception)(reply instanceof Exception ? (Exception)reply : null));
                }
            }
        }

    }

    /**
     * Writes a generic user-log entry for each SCE error except those with index 18, which appear
     * only in handleReply's own error line.
     */
    private void userLogSeErrors(ErrorCode err, String subscriberName, String seName, String _domain) {
        switch(err.getIndex()) {
        case 18:
            break;
        default:
            UserLog.info("SM", UserLogMessages.get("SmmDomainHandler.seErrorGeneric", new String[] {
                err.getDescription(), subscriberName, seName, _domain
            }));
        }

    }

    /**
     * Convenience overload with no extra data; data is used only by the rename operation.
     */
    public void performOperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation, String[] seNames) {
        this.performOperationOnSEs(sub, vpn, operation, (String)null, seNames);
    }

    public void performIPv6OperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation, String[] seNames) {
        this.performIPv6OperationOnSEs(sub, vpn, operation, (String)null, seNames);
    }

    /**
     * Sends one logon-type operation to the selected handlers of this domain; a null seNames means
     * every handler. Subscriber operations go only to redundancy-active handlers, while VPN
     * operations (vpn non-null) also reach standby ones, so both members of a cascade pair get
     * them. A handler must also be connected, and nothing is sent while a domain clear runs. Each
     * handler's failure is caught and logged, and the loop continues.
     */
    public void performOperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation, String data, String[] seNames) {
        String operationName = "unknown";
        boolean cascadePerformOnBoth = vpn != null;
        if(logcat.isDebugEnabled()) {
            if(sub != null) {
                logcat.debug("performOperationOnSEs : operation: " + operation + " on SCEs: " + ArrayUtilities.stringArrayToString(seNames, ",") + " on sub: " + sub.getName());
            } else if(vpn != null) {
                logcat.debug("performOperationOnSEs : operation: " + operation + " on SCEs: " + ArrayUtilities.stringArrayToString(seNames, ",") + " on vpn: " + vpn.getName());
            }
        }
        Object[] handlersSnapshot;
        // The handler list is copied under its lock and iterated outside it, so handlers added or
        // removed meanwhile do not disturb the loop, and no network call runs while the lock is
        // held.
        synchronized(this.seHandlers) {
            handlersSnapshot = this.seHandlers.list.toArray();
        }
        int seHandlersSize = handlersSnapshot.length;
        SmmDomainHandler.Handback handback = null;
        SEHandler seHandler = null;
        String seName = null;
        for(int i = 0; i < seHandlersSize; ++i) {
            seHandler = (SEHandler)handlersSnapshot[i];
            seName = seHandler.getLogicalName();
            // Example: with handlers a and b and seNames {"a"}, only a is considered; with seNames
            // null, both are.
            boolean operateOnSE = seNames == null || ArrayUtilities.findInArray(seName, seNames) >= 0;
            if(operateOnSE) {
                try {
                    // Example: x_cascade1 is active and x_cascade2 is standby, both connected. A
                    // login reaches only x_cascade1, while a VPN login reaches both because
                    // cascadePerformOnBoth is true.
                    if((cascadePerformOnBoth || seHandler.isRedundancyStatusActive()) && seHandler.isConnectionActive() && !this.isDuringClearDomain()) {
                        switch(operation) {
                        case LOGIN_OPERATION:
                            operationName = "login";
                            // Each operation gets its own Handback so handleReply can name the SCE
                            // and the subscriber or VPN of a failed reply; VPN handbacks set isVpn
                            // to true.
                            handback = new SmmDomainHandler.Handback(seName, sub.getName());
                            seHandler.performLogin(sub, this, handback);
                            break;
                        case LOGOUT_OPERATION:
                            operationName = "logout";
                            handback = new SmmDomainHandler.Handback(seName, sub.getName());
                            seHandler.performLogout(sub, this, handback);
                            break;
                        case VPN_LOGIN_OPERATION:
                            operationName = "vpnLogin";
                            handback = new SmmDomainHandler.Handback(seName, vpn.getName(), true);
                            seHandler.performVpnLogin(vpn, this, handback);
                            break;
                        case VPN_LOGOUT_OPERATION:
                            operationName = "vpnLogout";
                            handback = new SmmDomainHandler.Handback(seName, vpn.getName(), true);
                            seHandler.performVpnLogout(vpn, this, handback);
                            break;
                        case RENAME_OPERATION:
                            operationName = "rename";
                            handback = new SmmDomainHandler.Handback(seName, sub.getName());
                            seHandler.performRename(sub, data, this, handback);
                            break;
                        case REMOVE_OPERATION:
                            operationName = "remove";
                            handback = new SmmDomainHandler.Handback(seName, sub.getName());
                            seHandler.performRemove(sub, this, handback);
                            break;
                        case REMOVE_VPN_OPERATION:
                            operationName = "removeVpn";
                            handback = new SmmDomainHandler.Handback(seName, vpn.getName(), true);
                            seHandler.performVpnRemove(vpn, this, handback);
                            break;
                        default:
                            throw new Exception("Operation " + operationName + '(' + operation + ") is not supported");
                        }
                    }
                } catch(Throwable t) {
                    logcat.error("failure in sending operation " + operationName + " to " + seHandler, t);
                }
            }
        }


    }

    /**
     * IPv6 counterpart with the same filtering rules. Only the login and logout codes are handled;
     * any other code is logged as unsupported for each handler.
     */
    public void performIPv6OperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation, String data, String[] seNames) {
        String operationName = "unknown";
        boolean cascadePerformOnBoth = vpn != null;
        if(logcat.isDebugEnabled()) {
            if(sub != null) {
                logcat.debug("performIPv6OperationOnSEs : operation: " + operation + " on SCEs: " + ArrayUtilities.stringArrayToString(seNames, ",") + " on sub: " + sub.getName());
            } else if(vpn != null) {
                logcat.debug("performIPv6OperationOnSEs : operation: " + operation + " on SCEs: " + ArrayUtilities.stringArrayToString(seNames, ",") + " on vpn: " + vpn.getName());
            }
        }
        Object[] handlersSnapshot;
        synchronized(this.seHandlers) {
            handlersSnapshot = this.seHandlers.list.toArray();
        }
        int seHandlersSize = handlersSnapshot.length;
        SmmDomainHandler.Handback handback = null;
        SEHandler seHandler = null;
        String seName = null;
        for(int i = 0; i < seHandlersSize; ++i) {
            seHandler = (SEHandler)handlersSnapshot[i];
            seName = seHandler.getLogicalName();
            boolean operateOnSE = seNames == null || ArrayUtilities.findInArray(seName, seNames) >= 0;
            if(operateOnSE) {
                try {
                    if((cascadePerformOnBoth || seHandler.isRedundancyStatusActive()) && seHandler.isConnectionActive() && !this.isDuringClearDomain()) {
                        switch(operation) {
                        case LOGIN_OPERATION:
                            operationName = "ipv6Login";
                            handback = new SmmDomainHandler.Handback(seName, sub.getName());
                            seHandler.performIPv6Login(sub, this, handback);
                            break;
                        case LOGOUT_OPERATION:
                            operationName = "ipv6Logout";
                            handback = new SmmDomainHandler.Handback(seName, sub.getName());
                            seHandler.performIPv6Logout(sub, this, handback);
                            break;
                        default:
                            throw new Exception("Operation " + operationName + '(' + operation + ") is not supported");
                        }
                    }
                } catch(Throwable t) {
                    logcat.error("failure in sending operation " + operationName + " to " + seHandler, t);
                }
            }
        }


    }

    /**
     * Chooses VPN login and logout from the mapping sets. If mappings exist but none are for the
     * SCE, and no removed mappings for the SCE exist, a login is sent. Otherwise a logout is sent
     * when removed mappings for the SCE exist, then a login when current mappings for the SCE
     * exist. Example: null mappings and null removed mappings take the else branch and send
     * nothing.
     */
    public void sendVpnUpdate(DataRepository.VpnData vpn) {
        if((vpn.getMappings() != null && !vpn.getMappings().hasMappingsForSCE()) && (vpn.getRemovedMappings() == null || !vpn.getRemovedMappings().hasMappingsForSCE())) {
            logcat.debug("sendVpnUpdate: vpn login " + vpn.getName() + " to SCEs of " + domain);
            this.vpnLogin(vpn);
        } else {
            // The logout runs before the login, so mappings removed by this update are withdrawn
            // before the current ones are sent.
            if(vpn.getRemovedMappings() != null && vpn.getRemovedMappings().hasMappingsForSCE()) {
                logcat.debug("sendSubscriberUpdate: vpn logout " + vpn.getName() + " from SCEs of " + domain);
                this.vpnLogout(vpn);
            }
            if(vpn.getMappings() != null && vpn.getMappings().hasMappingsForSCE()) {
                logcat.debug("sendVpnUpdate: vpn login " + vpn.getName() + " to SCEs of " + domain);
                this.vpnLogin(vpn);
            }
        }
    }

    /**
     * Applies one subscriber change. VPNs added with it are pushed first, then a login when the
     * change has tunables or mappings, then a logout when it removed mappings or SCEs; one update
     * can send both. getRemovedMappings is called without a null check, so the data must supply
     * it.
     */
    public void sendSubscriberUpdate(DataRepository.SubscriberData sub) {
        DataRepository.VpnData[] vpns = sub.getAddedVpns();
        int i;
        if(vpns != null && vpns.length > 0) {
            for(i = 0; i < vpns.length; ++i) {
                this.sendVpnUpdate(vpns[i]);
            }
        }
        if(sub.getTunableNames() != null || sub.getMappings() != null && sub.getMappings().hasMappings()) {
            logcat.debug("sendSubscriberUpdate: Logging int " + sub.getName() + " to SCEs of " + domain);
            this.login(sub);
        }
        if(sub.getRemovedMappings().hasMappings() || sub.getRemovedSEList() != null) {
            logcat.debug("sendSubscriberUpdate: Logging out " + sub.getName() + " from SCEs of " + domain);
            this.logout(sub);
        }
    }

    /**
     * IPv6 variant; a removed IPv6 prefix also triggers a logout. Added VPNs are not sent here.
     */
    public void sendIPv6SubscriberUpdate(DataRepository.SubscriberData sub) {
        if(sub.getTunableNames() != null || sub.getMappings() != null && sub.getMappings().hasMappings()) {
            logcat.debug("sendIPv6SubscriberUpdate: Logging in " + sub.getName() + " to SCEs of " + domain);
            this.ipv6login(sub);
        }
        if(sub.getRemovedMappings().hasMappings() || sub.getRemovedSEList() != null || sub.getRemovedIPv6Prefix() != null) {
            logcat.debug("sendIPv6SubscriberUpdate: Logging out " + sub.getName() + " from SCEs of " + domain);
            this.ipv6logout(sub);
        }

    }

    /**
     * Sends a full remove for the subscriber to the SCEs in its SE list; a null list reaches every
     * connected, active handler.
     */
    public void removeSubscriber(DataRepository.SubscriberData sub) {
        this.performOperationOnSEs(sub, (DataRepository.VpnData)null, REMOVE_OPERATION, sub.getSEList());
    }

    /**
     * Builds subscriber data that holds only the name. The targets are whatever SE list such data
     * reports, and a null list means every handler.
     */
    public void removeSubscriber(String name) {
        DataRepository.SubscriberData sub = new DataRepository.SubscriberData(name);
        this.performOperationOnSEs(sub, (DataRepository.VpnData)null, REMOVE_OPERATION, sub.getSEList());
    }

    /**
     * Logs out from the SCEs the subscriber was removed from when that list exists, otherwise from
     * its current SCEs. Example: a subscriber moved from a to b, with removed list {a}, is logged
     * out of a only.
     */
    public void logout(DataRepository.SubscriberData sub) {
        String[] seList = sub.getRemovedSEList() != null?sub.getRemovedSEList():sub.getSEList();
        this.performOperationOnSEs(sub, (DataRepository.VpnData)null, LOGOUT_OPERATION, seList);
    }

    public void ipv6logout(DataRepository.SubscriberData sub) {
        String[] seList = sub.getRemovedSEList() != null?sub.getRemovedSEList():sub.getSEList();
        this.performIPv6OperationOnSEs(sub, (DataRepository.VpnData)null, LOGOUT_OPERATION, seList);
    }

    /**
     * Duplicate and null labels are dropped from the mappings before sending; VPN operations
     * target every handler.
     */
    public void vpnLogin(DataRepository.VpnData vpn) {
        vpn.getMappings().removeDuplicateAndNullLabelsForSCE();
        this.performOperationOnSEs((DataRepository.SubscriberData)null, vpn, VPN_LOGIN_OPERATION, (String[])null);
    }

    /**
     * Applies the same cleanup to the removed mappings, which are what performVpnLogout sends.
     */
    public void vpnLogout(DataRepository.VpnData vpn) {
        vpn.getRemovedMappings().removeDuplicateAndNullLabelsForSCE();
        this.performOperationOnSEs((DataRepository.SubscriberData)null, vpn, VPN_LOGOUT_OPERATION, (String[])null);
    }

    public void removeVpn(DataRepository.VpnData vpn) {
        this.performOperationOnSEs((DataRepository.SubscriberData)null, vpn, REMOVE_VPN_OPERATION, (String[])null);
    }

    public void login(DataRepository.SubscriberData sub) {
        this.performOperationOnSEs(sub, (DataRepository.VpnData)null, LOGIN_OPERATION, sub.getSEList());
    }

    public void ipv6login(DataRepository.SubscriberData sub) {
        this.performIPv6OperationOnSEs(sub, (DataRepository.VpnData)null, LOGIN_OPERATION, sub.getSEList());
    }

    /**
     * The subscriber data carries the new name, and oldName travels as the data argument;
     * performRename builds the operation from the old and new names.
     */
    public void rename(String oldName, String newName, String[] seList) {
        DataRepository.SubscriberData sub = new DataRepository.SubscriberData(newName);
        this.performOperationOnSEs(sub, (DataRepository.VpnData)null, RENAME_OPERATION, oldName, seList);
    }

    public final String getDomainName() {
        return domain;
    }

    /**
     * Each abort can wait up to 10 seconds for a sync thread, so this call can block that long for
     * each handler.
     */
    public void abortSynchronizationTaskFromAllSCEs() {
        int size = this.seHandlers.size();

        for(int i = 0; i < size; ++i) {
            this.seHandlers.get(i).abortSynchronizationTask();
        }

    }

    /**
     * seName must belong to this domain; a base name also finds a cascade member. Done means
     * exactly 0 percent failures: -1 (sync pending) and 100 (disconnected) both read as not done.
     */
    public boolean getSmSynchronizationDoneForSE(String seName) {
        return this.seHandlers.get(seName).getSmSynchronizationDone();
    }

    public int getSmSynchronizationFailuresForSE(String seName) {
        return this.seHandlers.get(seName).getSmSynchronizationFailuresPercentage();
    }

    /**
     * Reports whether the handler currently holds a sync task object.
     */
    public boolean getSmSynchronizationStatusForSE(String seName) {
        return this.seHandlers.get(seName).getSyncTaskOngoing();
    }

    public boolean isSceRedundancyStatusActive(String seName) {
        return this.seHandlers.get(seName).isRedundancyStatusActive();
    }

    public boolean isCascadeSyncSupported(String seName) {
        return this.seHandlers.get(seName).isCascadeSyncSupportedAtSce();
    }

    public String toString() {
        return super.toString() + '[' + domain + ']';
    }

    public final boolean isVoidDomain() {
        return voidDomain;
    }

    /**
     * Pushes pull-mode settings to every connected handler while holding the list lock during the
     * remote calls. Disconnected handlers are skipped; they get the current mode from
     * setConnectionToActive when they connect. A failure on one handler is logged and does not
     * stop the loop.
     */
    public void setSEPullConfiguration(boolean pullMode) {
        synchronized(seHandlers) {
            int seHandlersSize = seHandlers.size();
            for(int i = 0; i < seHandlersSize; ++i) {
                SEHandler seHandler = seHandlers.get(i);
                if(seHandler.isConnectionActive()) {
                    try {
                        seHandler.updateSePullConfiguration(pullMode);
                    } catch(Exception e) {
                        logcat.error("failure in setting SCE pull configuration " + seHandler, e);
                    }
                }
            }
        }
    }

    /**
     * Runs synchronizeCascadePair in its own thread for callers that want to return at once. A
     * failure is only logged, because run has no caller to throw to.
     */
    static class SyncCascadeThread extends Thread {
        SEHandler seHandler;
        SEHandler pairHandler;

        public String toString() {
            return super.toString();
        }

        public SyncCascadeThread(String name, SEHandler _seHandler, SEHandler _pairHandler) {
            super(name);
            this.seHandler = _seHandler;
            this.pairHandler = _pairHandler;
        }

        /**
         * Syncs the standby box and then the active one, each blocking until done. The active box
         * is _seHandler when it reports active, otherwise the pair; if neither is active, the pair
         * is treated as active. Both syncs run even if the first fails. If both fail, one
         * SeException joins the two messages under the active name; a single failure is rethrown
         * as it is. Otherwise the finished active thread is returned, which is null when
         * synchronizeBox skipped that sync.
         */
        public static Thread synchronizeCascadePair(String message, SEHandler _seHandler, SEHandler _pairHandler) throws SeException {
            Object activeHandler = null;
            Object standbyHandler = null;
            if(_seHandler.isRedundancyStatusActive()) {
                activeHandler = _seHandler;
                standbyHandler = _pairHandler;
            } else {
                activeHandler = _pairHandler;
                standbyHandler = _seHandler;
            }
            SeException standbyException = null;

            // Passing false makes synchronizeBox join the task thread and throw when the result
            // holds an error, so the standby sync finishes before the active one starts.
            try {
                ((SmmDomainHandler.SEHandler)standbyHandler).synchronizeBox(message, false, (SeSynchronizationTask.SyncResult)null);
            } catch(SeException ex) {
                standbyException = ex;
                SmmDomainHandler.logcat.error("Error occurred during synchronization of " + ((SmmDomainHandler.SEHandler)standbyHandler).getLogicalName() + ':' + ex.getMessage());
            }

            SeException activeException = null;
            Thread activeThread = null;

            try {
                activeThread = ((SmmDomainHandler.SEHandler)activeHandler).synchronizeBox(message, false, (SeSynchronizationTask.SyncResult)null);
            } catch(SeException ex) {
                activeException = ex;
                SmmDomainHandler.logcat.error("Error occurred during synchronization of " + ((SmmDomainHandler.SEHandler)activeHandler).getLogicalName() + ':' + ex.getMessage());
            }

            if(standbyException != null) {
                if(activeException != null) {
                    throw new SeException(activeException.getMessage() + '\n' + standbyException.getMessage(), ((SmmDomainHandler.SEHandler)activeHandler).getLogicalName());
                } else {
                    throw standbyException;
                }
            } else if(activeException != null) {
                throw activeException;
            } else {
                return activeThread;
            }
        }

        /**
         * Uses the fixed reason "explicit request"; exceptions are logged because no caller is
         * waiting.
         */
        public void run() {
            try {
                synchronizeCascadePair("explicit request", this.seHandler, this.pairHandler);
            } catch(SeException ex) {
                SmmDomainHandler.logcat.error("failed to synchronize cascade boxes, ex=", ex);
            }

        }
    }

    /**
     * Tag sent with an invocation and returned to handleReply. se is the SCE logical name, name is
     * the subscriber or VPN, and isVpn selects the wording of the error text.
     */
    static class Handback {
        public String se;
        public String name;
        public boolean isVpn = false;

        Handback(String seLogicalName, String subscriberName) {
            this.se = seLogicalName;
            this.name = subscriberName;
        }

        Handback(String seLogicalName, String subscriberName, boolean _isVpn) {
            this(seLogicalName, subscriberName);
            this.isVpn = _isVpn;
        }

        public String toString() {
            return super.toString() + '[' + this.se + ',' + this.name + ']';
        }
    }

    /**
     * Ordered list of the SEHandler objects for the enclosing domain. Methods that touch the list
     * synchronize on this object, and the enclosing class synchronizes on the same object when it
     * needs several steps under one lock.
     */
    public class SEHandlers {
        private ArrayList list = new ArrayList();

        public String toString() {
            return super.toString();
        }

        SEHandlers() {
        }

        /**
         * Returns names in list order, so an array index matches get(int).
         */
        public synchronized String[] getLogicalNames() {
            String[] names = new String[this.list.size()];
            int listSize = this.list.size();
            for(int i = 0; i < listSize; ++i) {
                names[i] = ((SmmDomainHandler.SEHandler)this.list.get(i)).getLogicalName();
            }

            return names;
        }

        public synchronized String[] getSeInfoStrings() {
            String[] infos = new String[this.list.size()];
            int listSize = this.list.size();
            for(int i = 0; i < listSize; ++i) {
                infos[i] = String.valueOf(this.list.get(i));
            }

            return infos;
        }

        /**
         * Closes every handler and empties the list. Database records and pair links are left as
         * they are, unlike remove.
         */
        public synchronized void clearAll() {
            int listSize = this.list.size();
            for(int i = 0; i < listSize; ++i) {
                SmmDomainHandler.SEHandler h = (SmmDomainHandler.SEHandler)this.list.get(i);
                h.close();
            }

            this.list.clear();
        }

        public synchronized int size() {
            return this.list.size();
        }

        // Matches the plain name as well as either member of a cascade pair.
        public SmmDomainHandler.SEHandler get(String name) {
            // Not synchronized itself; size and get(int) each lock briefly. Returns the first
            // match in list order: with list [x_cascade2, x_cascade1], get("x") returns
            // x_cascade2.
            int size = this.size();

            for(int i = 0; i < size; ++i) {
                SmmDomainHandler.SEHandler h = this.get(i);
                if(h.getLogicalName().equals(name)) {
                    return h;
                }

                if(h.getLogicalName().equals(name + "_cascade1")) {
                    return h;
                }

                if(h.getLogicalName().equals(name + "_cascade2")) {
                    return h;
                }
            }

            return null;
        }

        /**
         * Maps a cascade member name to its partner. "foo_cascade1" splits at the first "_cascade"
         * into "foo" and "_cascade1", and "foo_cascade2" is looked up. Names without either suffix
         * give null, and so does "a_cascade_cascade1", whose suffix from the first "_cascade"
         * matches neither.
         */
        public SmmDomainHandler.SEHandler getPairSEHandler(String fullName) {
            if(!fullName.endsWith("_cascade1") && !fullName.endsWith("_cascade2")) {
                return null;
            } else {
                String name = fullName.substring(0, fullName.indexOf("_cascade"));
                String suffix = fullName.substring(fullName.indexOf("_cascade"));
                return suffix.equals("_cascade1")?this.get(name + "_cascade2"):(suffix.equals("_cascade2")?this.get(name + "_cascade1"):null);
            }
        }

        /**
         * Plain index access. The caller must keep the index below size, and the list can shrink
         * between the two calls unless the caller holds this object's lock.
         */
        public synchronized SmmDomainHandler.SEHandler get(int index) {
            return (SmmDomainHandler.SEHandler)this.list.get(index);
        }

        /**
         * Ignores a name that get already matches, including a base name whose cascade member
         * exists. Otherwise it records the SCE in the database when the operational agent is
         * active and builds the handler, whose constructor tries to connect. The handler is then
         * linked to its cascade partner in both directions and given the partner's lock, or a
         * fresh one, before being appended.
         */
        public synchronized void add(String name) {
            if(this.get(name) == null) {
                if(SmmDomainHandler.this.smmMBean.dbOperationalStateAgent.isActive()) {
                    SmmDomainHandler.this.subscriberDb.addSE(name);
                }

                SmmDomainHandler.SEHandler handler = SmmDomainHandler.this.new SEHandler(name);
                SmmDomainHandler.SEHandler pair = this.getPairSEHandler(name);
                handler.setPairHandler(pair);
                Object lock;
                if(pair != null) {
                    pair.setPairHandler(handler);
                    // Both members of a pair share one lock object, so RedundancyStateRunnable for
                    // either member runs under the same monitor and their status changes do not
                    // interleave.
                    lock = pair.getCascadeLock();
                    handler.setCascadeLock(lock);
                } else {
                    lock = new Object();
                    handler.setCascadeLock(lock);
                }

                this.add(handler);
            }
        }

        /**
         * Unsynchronized; called only from the synchronized add(String).
         */
        private void add(SmmDomainHandler.SEHandler handler) {
            this.list.add(handler);
        }

        /**
         * Closes the handler, then deletes its database record when the operational agent is
         * active. It clears the partner's back link so the partner acts as standalone, and finally
         * drops the handler from the list. The partner keeps the shared lock object.
         */
        private void remove(SmmDomainHandler.SEHandler handler) {
            handler.close();
            if(SmmDomainHandler.this.smmMBean.dbOperationalStateAgent.isActive()) {
                SmmDomainHandler.this.subscriberDb.completelyRemoveSE(handler.getLogicalName());
            }

            SmmDomainHandler.SEHandler pair = handler.getPairHandler();
            if(pair != null) {
                pair.setPairHandler((SmmDomainHandler.SEHandler)null);
            }

            this.list.remove(handler);
        }

        /**
         * The lookup uses get's cascade matching, so a base name can remove a cascade member.
         */
        public synchronized void remove(String name) {
            SmmDomainHandler.SEHandler handler = this.get(name);
            if(handler != null) {
                this.remove(handler);
            }

        }
    }

    /**
     * Connection to one SCE element. It holds the RPC session and connection flag, the
     * logon-operation creator chosen from the agent version, the redundancy state and pair link,
     * and the current sync task. Connection and redundancy events are queued to eventsSequencer,
     * stream notifications arrive in handleNotification, and operations leave through invoke.
     */
    public class SEHandler implements RpcNotificationListener, ElementConnectionEventListener {
        /**
         * Set to true only at the end of a successful setConnectionToActive and cleared by
         * closeStream. Every perform method, and invoke, checks it before sending.
         */
        private boolean connectionActive;
        private String seLogicalName;
        /**
         * Null while disconnected; set by initStream and cleared by closeStream.
         */
        private RpcSessionObjectImpl rpcSession;
        /**
         * Non-null while a sync task is current; cleared by syncDone from that task or by
         * abortSynchronizationTask.
         */
        private SeSynchronizationTask syncTask;
        private Thread syncTaskThread;
        /**
         * Used only to number sync thread names, for example SmmSync(3)-sce1.
         */
        private int syncCount = 0;
        private boolean duringSubscriberRemoval = false;
        private String vpnToRemove = null;
        /**
         * -1 until getAgentVersions reads the agent. With these defaults, the base logon creator
         * is chosen and the manager, cascade and tunneled-IP checks are all false.
         */
        private double minorVersion = -1.0D;
        private int majorVersion = -1;
        /**
         * Values set in this class: -1 while a sync is pending, 0 when done or when no sync is
         * needed, and 100 after a disconnect. getSmSynchronizationDone is true only at 0.
         */
        private int smSynchronizationFailuresPercentage = -1;
        /**
         * Counts MissedReplyException replies so handleReply can log one in every
         * missedReplyErrorRate of them.
         */
        private long missedReplyExceptionCounter = 0L;
        /**
         * Connection and redundancy runnables are queued here instead of running on the thread
         * that delivers the event.
         */
        private ThreadSequencer eventsSequencer = null;
        private boolean isRedundancyStatusActive;
        /**
         * Replaced by SEHandlers.add so that both members of a cascade pair hold the same object.
         */
        private Object cascadeLock = new Object();
        private SEHandler pairHandler = null;
        /**
         * Sent with pull responses. Defaults to true and is replaced by the RDR radius leg setting
         * only when that leg reports it is started.
         */
        private boolean isMappingAdditive = true;
        StatsVar statsVarLogin = null;
        StatsVar statsVarLogout = null;
        StatsVar statsVarVpnLogin = null;
        StatsVar statsVarVpnLogout = null;
        StatsVar statsVarPullResponse = null;
        StatsVar statsVarRename = null;
        StatsVar statsVarDroppedPullRequests = null;
        /**
         * Null until setConnectionToActive picks an implementation by agent version. The perform
         * methods use it only on a connected handler, by which point it is set.
         */
        protected LogonOperationCreator logonOperationsCreator = null;
        /**
         * Volatile because the activation path writes it and notification threads read it. It is
         * false while the reconnect sync runs, so pull notifications are not answered during that
         * time.
         */
        private volatile boolean shouldHandlePullNotifications = true;
        private static final String IP_ADRESS_ARGUMENT = "ipAddress";
        private static final String PARTY_NAME_NAME = "partyName";
        private static final String STATE_NAME = "stateData";
        private static final String STATE_TIME_NAME = "time";

        /**
         * Creates the per-SCE statistics, tries to connect at once, and then registers for
         * connection events so a later connect activates the handler. A runtime failure of the
         * first attempt is logged, and construction continues.
         */
        public SEHandler(String logicalName) {
            this.seLogicalName = logicalName;
            this.statsVarLogin = new StatsVar(this.seLogicalName + ".Login.SEHandler");
            this.statsVarLogout = new StatsVar(this.seLogicalName + ".Logout.SEHandler");
            this.statsVarVpnLogin = new StatsVar(this.seLogicalName + ".VpnLogin.SEHandler");
            this.statsVarVpnLogout = new StatsVar(this.seLogicalName + ".VpnLogout.SEHandler");
            this.statsVarPullResponse = new StatsVar(this.seLogicalName + ".PullResponse.SEHandler");
            this.statsVarRename = new StatsVar(this.seLogicalName + ".Rename.SEHandler");
            this.statsVarDroppedPullRequests = new StatsVar(this.seLogicalName + ".pullRequestsDropped.SEHandler");
            this.eventsSequencer = new ThreadSequencer(false);

            try {
                this.setConnectionToActive();
            } catch(RuntimeException e) {
                SmmDomainHandler.logcat.error(e, e);
            }

            this.initConnectionStateEventListener();

            // Reads both RDR radius leg attributes in one call. If the leg is not started, or the
            // read fails for any reason, isMappingAdditive keeps its default of true.
            try {
                boolean isNetworkMappingAdditive = true;
                boolean isStarted = false;
                AttributeList attributesList = SmmDomainHandler.this.mbeanServer.getAttributes(MBeanNames.RDR_RADIUS_LEG, new String[] {
                    "isStarted", "isMappingAdditive"
                });
                for(Iterator listIterator = attributesList.iterator(); listIterator.hasNext();) {
                    Attribute attribute = (Attribute)listIterator.next();
                    String attributeName = attribute.getName();
                    if(attributeName.equals("isStarted")) {
                        isStarted = ((Boolean)attribute.getValue()).booleanValue();
                    } else if(attributeName.equals("isMappingAdditive")) {
                        isNetworkMappingAdditive = ((Boolean)attribute.getValue()).booleanValue();
                    }
                }
                this.isMappingAdditive = isStarted ? isNetworkMappingAdditive : this.isMappingAdditive;
            } catch(Exception ex) {
                SmmDomainHandler.logcat.debug(" Using Default NetworkMappingAdditive : true", ex);
            }
        }

        /**
         * Asks the SCE, through its session, whether it is an 8k platform. The answer's text is
         * parsed with Boolean, so only "true" in any case gives true. Any failure, including a
         * missing session, keeps the default of true.
         */
        public final boolean isSCE8k() {
            boolean isSCE8k = true;

            try {
                SEApiImpl seApi = (SEApiImpl)SEApiFactory.createSEApi(this.rpcSession);
                isSCE8k = new Boolean(seApi.isSCE8k().toString()).booleanValue();
            } catch(Exception ex) {
                if(SmmDomainHandler.logcat.isDebugEnabled()) {
                    SmmDomainHandler.logcat.debug(" Unable to get SCE platform ", ex);
                }
            }

            return isSCE8k;
        }

        /**
         * Builds and sends a login with the subscriber's current mappings, tunables and state.
         * Returns true once the descriptor is handed to invoke, and false when the connection is
         * down or the creator returns null. The login counter is incremented before building, so
         * it also counts logins that were not sent.
         */
        public boolean performLogin(DataRepository.SubscriberData sub, StreamReplyHandler handler, Object handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                boolean additive_mappings = true;
                long[] subIPs = sub.getIPs();
                long[] subTunneledIPs = sub.getTunneledIPs();
                // Mappings become non-additive when the update adds one kind of mapping while
                // removing the other. Example: a subscriber with IPs whose removed tunneled IPs
                // are non-null, or one with tunneled IPs and removed IPs. Having both new and
                // removed tunneled VPN names has the same effect below.
                if(subIPs != null && sub.getRemovedTunneledIPs() != null || subTunneledIPs != null && sub.getRemovedIPs() != null) {
                    additive_mappings = false;
                }
                String[] tunneledVpnNames = sub.getTunneledVpnNames();
                String[] removedTunneledVpnNames = sub.getRemovedMappings().getTunneledVpns();
                if(tunneledVpnNames != null && removedTunneledVpnNames != null) {
                    additive_mappings = false;
                }
                // In pull mode, the login asks the SCE to ignore it when the subscriber does not
                // exist there.
                boolean ignoreIfNotExist = SmmDomainHandler.this.smmMBean.getPullMode();
                this.statsVarLogin.increaseCount();
                InvocationDescriptor desc;
                boolean containsVSAAttributes = false;
                ArrayList vsaAttributes = null;
                if(SmmConfig.getExtendedVSASupport()) {
                    vsaAttributes = this.getAttributeProperties(sub.getAttributeNames(), sub.getAttributeValues());
                    containsVSAAttributes = vsaAttributes != null;
                }
                // Each tuple from getAttributeProperties is [code, vendor id, type, flags, value].
                // The tuples are spread into five parallel arrays of equal length for the
                // VSA-aware creator overload.
                if(containsVSAAttributes) {
                    int size = vsaAttributes.size();
                    long[] vsa = new long[size];
                    long[] vsaIds = new long[size];
                    byte[] vsaTypes = new byte[size];
                    byte[] vsaFlags = new byte[size];
                    String[] vsaValues = new String[size];
                    for(int i = 0; i < size; ++i) {
                        Object[] attribs = (Object[])vsaAttributes.get(i);
                        vsa[i] = ((Long)attribs[0]).longValue();
                        vsaIds[i] = ((Long)attribs[1]).longValue();
                        vsaTypes[i] = ((Byte)attribs[2]).byteValue();
                        vsaFlags[i] = ((Byte)attribs[3]).byteValue();
                        vsaValues[i] = (String)attribs[4];
                    }
                    if(SmmDomainHandler.logcat.isDebugEnabled()) {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append("VSA Attribute details for subscriber:").append(sub.getName());
                        strBuilder.append("VSA Code Size->").append(vsa.length).append(" Values->").append(Arrays.toString(vsa));
                        strBuilder.append("Vendor ID\'s Size->").append(vsaIds.length).append(" Values->").append(Arrays.toString(vsaIds));
                        strBuilder.append("Vsa Type Size->").append(vsaTypes.length).append(" Values->").append(Arrays.toString(vsaTypes));
                        strBuilder.append("Vsa Flags Size->").append(vsaFlags.length).append(" Values->").append(Arrays.toString(vsaFlags));
                        strBuilder.append("Vsa Data Size->").append(vsaValues.length).append(" Values->").append(Arrays.asList(vsaValues));
                        SmmDomainHandler.logcat.debug(strBuilder.toString());
                    }
                    desc = (InvocationDescriptor)this.logonOperationsCreator.createLoginOperation(SmmDomainHandler.this.smmAgentApi, this.seLogicalName, sub.getName(), subIPs, sub.getSignificantBits(), subTunneledIPs, sub.getTunneledSignificantBits(), tunneledVpnNames, sub.getTunableNames(), sub.getTunableValues(), sub.getState(), additive_mappings, ignoreIfNotExist, vsa, vsaIds, vsaTypes, vsaFlags, vsaValues);
                } else {
                    desc = (InvocationDescriptor)this.logonOperationsCreator.createLoginOperation(SmmDomainHandler.this.smmAgentApi, this.seLogicalName, sub.getName(), subIPs, sub.getSignificantBits(), subTunneledIPs, sub.getTunneledSignificantBits(), tunneledVpnNames, sub.getTunableNames(), sub.getTunableValues(), sub.getState(), additive_mappings, ignoreIfNotExist);
                }

                if(desc != null) {
                    this.invoke(desc, handler, handback, DEFAULT_INVOCATION_TIMEOUT, true);
                    return true;
                }

                SmmDomainHandler.logcat.debug("\'createLoginOperation\' returned \'NULL\' operation descriptor for SCE " + this.seLogicalName);
            }

            return false;
        }

        /**
         * IPv6 login. Mappings are always sent as additive. The VSA arrays are built with length
         * zero when no extended attribute matches, so one creator overload serves both cases.
         */
        public boolean performIPv6Login(DataRepository.SubscriberData sub, StreamReplyHandler handler, Object handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                boolean additive_mappings = true;
                long[] subIPs = sub.getIPs();
                boolean ignoreIfNotExist = SmmDomainHandler.this.smmMBean.getPullMode();
                this.statsVarLogin.increaseCount();
                int size = 0;
                boolean containsVSAAttributes = false;
                ArrayList vsaAttributes = null;
                if(SmmConfig.getExtendedVSASupport()) {
                    vsaAttributes = this.getAttributeProperties(sub.getAttributeNames(), sub.getAttributeValues());
                    containsVSAAttributes = vsaAttributes != null;
                    if(containsVSAAttributes) {
                        size = vsaAttributes.size();
                    }
                }
                long[] vsa = new long[size];
                long[] vsaIds = new long[size];
                byte[] vsaTypes = new byte[size];
                byte[] vsaFlags = new byte[size];
                String[] vsaValues = new String[size];
                if(containsVSAAttributes) {
                    for(int i = 0; i < size; ++i) {
                        Object[] attribs = (Object[])vsaAttributes.get(i);
                        vsa[i] = ((Long)attribs[0]).longValue();
                        vsaIds[i] = ((Long)attribs[1]).longValue();
                        vsaTypes[i] = ((Byte)attribs[2]).byteValue();
                        vsaFlags[i] = ((Byte)attribs[3]).byteValue();
                        vsaValues[i] = (String)attribs[4];
                    }
                    if(SmmDomainHandler.logcat.isDebugEnabled()) {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append("VSA Attribute details for IPv6 Subscriber:").append(sub.getName());
                        strBuilder.append("VSA Code Size->").append(vsa.length).append(" Values->").append(Arrays.toString(vsa));
                        strBuilder.append("Vendor ID\'s Size->").append(vsaIds.length).append(" Values->").append(Arrays.toString(vsaIds));
                        strBuilder.append("Vsa Type Size->").append(vsaTypes.length).append(" Values->").append(Arrays.toString(vsaTypes));
                        strBuilder.append("Vsa Flags Size->").append(vsaFlags.length).append(" Values->").append(Arrays.toString(vsaFlags));
                        strBuilder.append("Vsa Data Size->").append(vsaValues.length).append(" Values->").append(Arrays.asList(vsaValues));
                        SmmDomainHandler.logcat.debug(strBuilder.toString());
                    }
                }
                short[] ipv6Prefix = sub.getIPV6Prefix();
                // Defaults sent when the subscriber has no IPs: a zero address and a single zero
                // prefix byte. The prefix is converted only when IPs also exist.
                int[] ipv6AsIntArray = new int[]{0, 0, 0, 0};
                byte[] ipv6PrefixAsByteArray = new byte[]{0};
                if(subIPs != null) {
                    ipv6AsIntArray = IPV6Utilities.getIPv6LongArrayAsIntArray(subIPs);
                    if(ipv6Prefix != null) {
                        ipv6PrefixAsByteArray = IPV6Utilities.getIPv6PrefixAsByteArray(ipv6Prefix);
                    }
                }
                InvocationDescriptor desc = (InvocationDescriptor)this.logonOperationsCreator.createIPv6LoginOperation(SmmDomainHandler.this.smmAgentApi, sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray, sub.getTunableNames(), sub.getTunableValues(), sub.getState(), additive_mappings, ignoreIfNotExist, vsa, vsaIds, vsaTypes, vsaFlags, vsaValues);
                if(desc != null) {
                    this.invoke(desc, handler, handback, DEFAULT_INVOCATION_TIMEOUT, true);
                    return true;
                }
                SmmDomainHandler.logcat.debug("\'createIPv6LoginOperation\' returned \'NULL\' operation descriptor for SCE " + this.seLogicalName);
            }
            return false;
        }

        /**
         * Keeps only names present in the extended VSA configuration and returns one tuple per
         * match. Config entries 0 and 1 are used as stored, entry 2 is parsed from text as a Byte,
         * flags are 0, and the value comes from the same index. Tuples are inserted at the front,
         * so names a then b give [b, a]. Returns null when nothing matched, which sends callers
         * down the non-VSA path.
         */
        private ArrayList getAttributeProperties(String[] attributeNames, String[] attributeValues) {
            if(attributeNames != null && attributeNames.length != 0) {
                ArrayList value = new ArrayList();
                HashMap vsaConfigMap = SmmDomainHandler.this.smmMBean.getExtendedVSAConfig();
                for(int i = 0; i < attributeNames.length; ++i) {
                    if(vsaConfigMap.containsKey(attributeNames[i])) {
                        try {
                            ArrayList vsaConfig = (ArrayList)vsaConfigMap.get(attributeNames[i]);
                            SmmDomainHandler.logcat.debug(attributeNames[i] + "extracted VSA Attributes:" + vsaConfig);
                            value.add(0, new Object[] {
                                vsaConfig.get(0), vsaConfig.get(1), new Byte((String)vsaConfig.get(2)), new Byte("0"), attributeValues[i]
                            });
                        } catch (Exception e) {
                            // A bad entry is skipped with a debug line and the others still count.
                            // Examples are a type that is not byte text, or fewer values than
                            // names.
                            SmmDomainHandler.logcat.debug("Error while extracting VSA Attributes:" + attributeNames[i]);
                        }
                    }
                }
                return value.size() == 0?null:value;
            } else {
                return null;
            }
        }

        /**
         * Sends only what the update removed: removed IPs and their significant bits, removed
         * tunneled IPs and VPN names, with the final flag false. performRemove uses the same
         * creator with all mappings null and the flag true, and both count as logouts.
         */
        public boolean performLogout(DataRepository.SubscriberData sub, StreamReplyHandler handler, Object handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                this.statsVarLogout.increaseCount();
                InvocationDescriptor desc = (InvocationDescriptor)this.logonOperationsCreator.createLogoutOperation(SmmDomainHandler.this.smmAgentApi, this.seLogicalName, sub.getName(), sub.getRemovedIPs(), sub.getRemovedSignificantBits(), sub.getRemovedTunneledIPs(), sub.getRemovedTunneledSignificantBits(), sub.getRemovedTunneledVpnNames(), false);
                if(desc != null) {
                    this.invoke(desc, handler, handback, DEFAULT_INVOCATION_TIMEOUT, true);
                    return true;
                }

                SmmDomainHandler.logcat.debug("\'createLogoutOperation\' returned \'NULL\' operation descriptor for SCE " + this.seLogicalName);
            }

            return false;
        }

        /**
         * IPv6 logout of the removed addresses and removed prefix, converted to the int and byte
         * forms the creator takes.
         */
        public boolean performIPv6Logout(DataRepository.SubscriberData sub, StreamReplyHandler handler, Object handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                this.statsVarLogout.increaseCount();
                int[] ipv6Addresses = IPV6Utilities.getIPv6LongArrayAsIntArray(sub.getRemovedIPs());
                byte[] ipv6Prefixes = IPV6Utilities.getIPv6PrefixAsByteArray(sub.getRemovedIPv6Prefix());
                InvocationDescriptor desc = (InvocationDescriptor)this.logonOperationsCreator.createIPv6LogoutOperation(SmmDomainHandler.this.smmAgentApi, sub.getName(), ipv6Addresses, ipv6Prefixes, false);
                if(desc != null) {
                    this.invoke(desc, handler, handback, DEFAULT_INVOCATION_TIMEOUT, true);
                    return true;
                }

                SmmDomainHandler.logcat.debug("\'createIPv6LogoutOperation\' returned \'NULL\' operation descriptor for SCE " + this.seLogicalName);
            }

            return false;
        }

        /**
         * VPN login with the current PE addresses, the labels as a primitive array, and the tunnel
         * IDs. Returns true once the descriptor is handed to invoke.
         */
        public boolean performVpnLogin(DataRepository.VpnData vpn, StreamReplyHandler handler, Object handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                this.statsVarVpnLogin.increaseCount();
                InvocationDescriptor desc = (InvocationDescriptor)this.logonOperationsCreator.createVpnLoginOperation(SmmDomainHandler.this.smmAgentApi, this.seLogicalName, vpn.getName(), vpn.getMappings().getPeIpAddrs(), ArrayUtilities.convertToBasicTypeArray(vpn.getMappings().getLabels()), vpn.getTunnelIDs());
                if(desc != null) {
                    this.invoke(desc, handler, handback, DEFAULT_INVOCATION_TIMEOUT, true);
                    return true;
                }

                SmmDomainHandler.logcat.debug("\'createVpnLogintOperation\' returned \'NULL\' operation descriptor for SCE " + this.seLogicalName);
            }

            return false;
        }

        /**
         * VPN logout of the removed PE addresses, labels and tunnel IDs, with both flags false.
         * performVpnRemove passes nulls with the first flag true instead.
         */
        public boolean performVpnLogout(DataRepository.VpnData vpn, StreamReplyHandler handler, Object handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                this.statsVarVpnLogout.increaseCount();
                InvocationDescriptor desc = (InvocationDescriptor)this.logonOperationsCreator.createVpnLogoutOperation(SmmDomainHandler.this.smmAgentApi, this.seLogicalName, vpn.getName(), vpn.getRemovedMappings().getPeIpAddrs(), ArrayUtilities.convertToBasicTypeArray(vpn.getRemovedMappings().getLabels()), vpn.getRemovedTunnelIDs(), false, false);
                if(desc != null) {
                    this.invoke(desc, handler, handback, DEFAULT_INVOCATION_TIMEOUT, true);
                    return true;
                }

                SmmDomainHandler.logcat.debug("\'createVpnLogoutOperation\' returned \'NULL\' operation descriptor for SCE " + this.seLogicalName);
            }

            return false;
        }

        /**
         * Answers an SCE pull request with the subscriber's mappings, tunables and state under the
         * old party name. The reply handler is the enclosing SmmDomainHandler, and invoke is told
         * not to quarantine the SCE if the send is interrupted.
         */
        public void performPullResponse(String oldName, DataRepository.SubscriberData sub, StreamReplyHandler handler, SmmDomainHandler.Handback handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                InvocationDescriptor desc;
                boolean containsVSAAttributes = false;
                ArrayList vsaAttributes = null;
                if(SmmConfig.getExtendedVSASupport()) {
                    vsaAttributes = this.getAttributeProperties(sub.getAttributeNames(), sub.getAttributeValues());
                    containsVSAAttributes = vsaAttributes != null;
                }
                if(containsVSAAttributes) {
                    int size = vsaAttributes.size();
                    long[] vsa = new long[size];
                    long[] vsaIds = new long[size];
                    byte[] vsaTypes = new byte[size];
                    byte[] vsaFlags = new byte[size];
                    String[] vsaValues = new String[size];
                    for(int i = 0; i < size; ++i) {
                        Object[] attribs = (Object[])vsaAttributes.get(i);
                        vsa[i] = ((Long)attribs[0]).longValue();
                        vsaIds[i] = ((Long)attribs[1]).longValue();
                        vsaTypes[i] = ((Byte)attribs[2]).byteValue();
                        vsaFlags[i] = ((Byte)attribs[3]).byteValue();
                        vsaValues[i] = (String)attribs[4];
                    }
                    if(SmmDomainHandler.logcat.isDebugEnabled()) {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append("VSA Attribute details for subscriber:").append(sub.getName());
                        strBuilder.append("VSA Code Size->").append(vsa.length).append(" Values->").append(Arrays.toString(vsa));
                        strBuilder.append("Vendor ID\'s Size->").append(vsaIds.length).append(" Values->").append(Arrays.toString(vsaIds));
                        strBuilder.append("Vsa Type Size->").append(vsaTypes.length).append(" Values->").append(Arrays.toString(vsaTypes));
                        strBuilder.append("Vsa Flags Size->").append(vsaFlags.length).append(" Values->").append(Arrays.toString(vsaFlags));
                        strBuilder.append("Vsa Data Size->").append(vsaValues.length).append(" Values->").append(Arrays.asList(vsaValues));
                        SmmDomainHandler.logcat.debug(strBuilder.toString());
                    }
                    this.statsVarPullResponse.increaseCount();
                    desc = (InvocationDescriptor)this.logonOperationsCreator.createPullResponse(SmmDomainHandler.this.smmAgentApi, sub.getName(), oldName, sub.getIPs(), sub.getSignificantBits(), sub.getTunableNames(), sub.getTunableValues(), sub.getState(), this.isMappingAdditive, vsa, vsaIds, vsaTypes, vsaFlags, vsaValues);
                } else {
                    this.statsVarPullResponse.increaseCount();
                    desc = (InvocationDescriptor)this.logonOperationsCreator.createPullResponse(SmmDomainHandler.this.smmAgentApi, sub.getName(), oldName, sub.getIPs(), sub.getSignificantBits(), sub.getTunableNames(), sub.getTunableValues(), sub.getState(), this.isMappingAdditive);
                }
                if(desc != null) {
                    this.invoke(desc, SmmDomainHandler.this, handback, DEFAULT_PULL_RESPONSE_TIMEOUT, false);
                    // With quota support and IPv4 addresses present, the subscriber name, its
                    // package tunable value and the SCE name are queued for a quota update. A
                    // package index of -1 means there is no such tunable, and only a warning is
                    // written.
                    if(SmmConfig.getLoginWithQuotaSupport() && sub.getIPs() != null) {
                        int packageIdIndex = LogonOperationWithQuota.getpackageIdIndex(sub.getTunableNames());
                        if(packageIdIndex != -1) {
                            LogonOperationWithQuota.insertDataToQueue(new Object[] {
                                sub.getName(), new Integer(sub.getTunableValues()[packageIdIndex]), handback.se
                            });
                            if(SmmDomainHandler.logcat.isDebugEnabled()) {
                                SmmDomainHandler.logcat.debug("Subscriber ID" + sub.getName() + " and PackageID " + sub.getTunableValues()[packageIdIndex] + "and SCE Name " + handback.se + " are inserted into Queue.");
                            }
                        } else {
                            SmmDomainHandler.logcat.warn("packageIdIndex is " + packageIdIndex + ", quota update will not be happen for the subscriber " + sub.getName());
                        }
                    }
                } else {
                    SmmDomainHandler.logcat.debug("\'createPullResponse\' returned \'NULL\' operation decsriptor for SCE " + this.seLogicalName);
                }
            }

        }

        /**
         * IPv6 pull response. The VSA arrays have length zero when no extended attribute matched,
         * and no quota entry is queued.
         */
        public void performIPv6PullResponse(String oldName, DataRepository.SubscriberData sub, StreamReplyHandler handler, SmmDomainHandler.Handback handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                boolean containsVSAAttributes = false;
                ArrayList vsaAttributes = null;
                int size = 0;
                if(SmmConfig.getExtendedVSASupport()) {
                    vsaAttributes = this.getAttributeProperties(sub.getAttributeNames(), sub.getAttributeValues());
                    containsVSAAttributes = vsaAttributes != null;
                    if(containsVSAAttributes) {
                        size = vsaAttributes.size();
                    }
                }
                long[] vsa = new long[size];
                long[] vsaIds = new long[size];
                byte[] vsaTypes = new byte[size];
                byte[] vsaFlags = new byte[size];
                String[] vsaValues = new String[size];
                if(containsVSAAttributes) {
                    for(int i = 0; i < size; ++i) {
                        Object[] attribs = (Object[])vsaAttributes.get(i);
                        vsa[i] = ((Long)attribs[0]).longValue();
                        vsaIds[i] = ((Long)attribs[1]).longValue();
                        vsaTypes[i] = ((Byte)attribs[2]).byteValue();
                        vsaFlags[i] = ((Byte)attribs[3]).byteValue();
                        vsaValues[i] = (String)attribs[4];
                    }
                    if(SmmDomainHandler.logcat.isDebugEnabled()) {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append("VSA Attribute details for subscriber:").append(sub.getName());
                        strBuilder.append("VSA Code Size->").append(vsa.length).append(" Values->").append(Arrays.toString(vsa));
                        strBuilder.append("Vendor ID\'s Size->").append(vsaIds.length).append(" Values->").append(Arrays.toString(vsaIds));
                        strBuilder.append("Vsa Type Size->").append(vsaTypes.length).append(" Values->").append(Arrays.toString(vsaTypes));
                        strBuilder.append("Vsa Flags Size->").append(vsaFlags.length).append(" Values->").append(Arrays.toString(vsaFlags));
                        strBuilder.append("Vsa Data Size->").append(vsaValues.length).append(" Values->").append(Arrays.asList(vsaValues));
                        SmmDomainHandler.logcat.debug(strBuilder.toString());
                    }
                }
                long[] subIPs = sub.getIPs();
                short[] ipv6Prefix = sub.getIPV6Prefix();
                int[] ipv6AsIntArray = IPV6Utilities.getIPv6LongArrayAsIntArray(subIPs);
                byte[] ipv6PrefixAsByteArray = IPV6Utilities.getIPv6PrefixAsByteArray(ipv6Prefix);
                this.statsVarPullResponse.increaseCount();
                InvocationDescriptor desc = (InvocationDescriptor)this.logonOperationsCreator.createIPv6PullResponse(SmmDomainHandler.this.smmAgentApi, sub.getName(), oldName, ipv6AsIntArray, ipv6PrefixAsByteArray, sub.getTunableNames(), sub.getTunableValues(), sub.getState(), this.isMappingAdditive, vsa, vsaIds, vsaTypes, vsaFlags, vsaValues);
                if(desc != null) {
                    this.invoke(desc, SmmDomainHandler.this, handback, DEFAULT_PULL_RESPONSE_TIMEOUT, false);
                } else {
                    SmmDomainHandler.logcat.debug("\'createPullResponseipv6\' returned \'NULL\' operation decsriptor for SCE " + this.seLogicalName);
                }
            }

        }

        /**
         * Renames oldName to the subscriber's current name on the SCE; this creator does not take
         * the agent API.
         */
        public void performRename(DataRepository.SubscriberData sub, String oldName, StreamReplyHandler handler, SmmDomainHandler.Handback handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                this.statsVarRename.increaseCount();
                InvocationDescriptor desc = (InvocationDescriptor)this.logonOperationsCreator.createRenameOperation(oldName, sub.getName());
                if(desc != null) {
                    this.invoke(desc, handler, handback, DEFAULT_INVOCATION_TIMEOUT, true);
                } else {
                    SmmDomainHandler.logcat.debug("\'createRenameOperation\' returned \'NULL\' operation descriptor for SCE " + this.seLogicalName);
                }
            }

        }

        /**
         * Full remove of the subscriber from this SCE: a logout with all mappings null and the
         * final flag true.
         */
        public void performRemove(DataRepository.SubscriberData sub, StreamReplyHandler handler, SmmDomainHandler.Handback handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                this.statsVarLogout.increaseCount();
                InvocationDescriptor desc = (InvocationDescriptor)this.logonOperationsCreator.createLogoutOperation(SmmDomainHandler.this.smmAgentApi, this.seLogicalName, sub.getName(), null, null, null, null, null, true);
                if(desc != null) {
                    this.invoke(desc, handler, handback, DEFAULT_INVOCATION_TIMEOUT, true);
                } else {
                    SmmDomainHandler.logcat.debug("\'createLogoutOperation (for remove)\' returned \'NULL\' operation descriptor for SCE " + this.seLogicalName);
                }
            }

        }

        /**
         * Full VPN remove: a VPN logout with null mappings and the first flag true. It is not
         * counted in any statistic.
         */
        public void performVpnRemove(DataRepository.VpnData vpn, StreamReplyHandler handler, SmmDomainHandler.Handback handback) throws InterruptedException {
            if(this.isConnectionActive()) {
                InvocationDescriptor desc = (InvocationDescriptor)this.logonOperationsCreator.createVpnLogoutOperation(SmmDomainHandler.this.smmAgentApi, this.seLogicalName, vpn.getName(), null, null, null, true, false);
                if(desc != null) {
                    this.invoke(desc, handler, handback, DEFAULT_INVOCATION_TIMEOUT, true);
                } else {
                    SmmDomainHandler.logcat.debug("\'createVpnLogoutOperation (for remove)\' returned \'NULL\' operation descriptor for SCE " + this.seLogicalName);
                }
            }

        }

        /**
         * Set by SEHandlers.add before the handler enters the list; the getter is unsynchronized.
         */
        public final synchronized void setCascadeLock(Object lock) {
            this.cascadeLock = lock;
        }

        public final Object getCascadeLock() {
            return this.cascadeLock;
        }

        /**
         * The pair link is set in both directions by SEHandlers.add and cleared on the partner by
         * remove; it is null for standalone SCEs.
         */
        public final synchronized SEHandler getPairHandler() {
            return this.pairHandler;
        }

        public final synchronized void setPairHandler(SEHandler handler) {
            this.pairHandler = handler;
        }

        public final void setRedundacyStatusActive(boolean isActive) {
            this.isRedundancyStatusActive = isActive;
        }

        public final boolean isRedundancyStatusActive() {
            return this.isRedundancyStatusActive;
        }

        /**
         * Applies a redundancy status change under the cascade lock shared by the pair. On standby
         * to active, the handler's sync is aborted, the partner is marked standby and its sync
         * aborted, the failover is recorded in the database when the operational agent is active,
         * and a sync starts without waiting. On active to standby, only the sync is aborted. An
         * unchanged status just rewrites the flag.
         */
        class RedundancyStateRunnable implements Runnable {
            private SEHandler handler;
            private boolean newIsActive;

            public String toString() {
                return super.toString();
            }

            public RedundancyStateRunnable(SEHandler h, boolean newActive) {
                this.handler = h;
                this.newIsActive = newActive;
            }

            public void run() {
                synchronized(this.handler.getCascadeLock()) {
                    SmmDomainHandler.logcat.debug("RedundancyStateRunnable.run called - " + SEHandler.this.rpcSession.getIpAddress() + " newIsActive - " + this.newIsActive);
                    boolean oldIsActive = this.handler.isRedundancyStatusActive();
                    this.handler.setRedundacyStatusActive(this.newIsActive);
                    if(!oldIsActive && this.newIsActive) {
                        SmmDomainHandler.logcat.info(SEHandler.this.rpcSession.getIpAddress() + " became active - synchronizing it");
                        this.handler.abortSynchronizationTask();
                        SEHandler pairSeHandler = this.handler.getPairHandler();
                        if(pairSeHandler != null) {
                            pairSeHandler.setRedundacyStatusActive(false);
                            pairSeHandler.abortSynchronizationTask();
                            if(SmmDomainHandler.this.smmMBean.dbOperationalStateAgent.isActive()) {
                                SmmDomainHandler.this.subscriberDb.sceFailover(this.handler.getLogicalName(), pairSeHandler.getLogicalName());
                            }
                        }
                        try {
                            SmmDomainHandler.logcat.debug("RedundancyStateRunnable - synchronizing " + SEHandler.this.rpcSession.getIpAddress());
                            // Started with immediateReturn true, so the lock is held only while
                            // the task starts. An SeException, such as one for an inactive
                            // connection, is ignored.
                            SEHandler.this.synchronizeBox("Redundancy status change for " + SEHandler.this.rpcSession.getIpAddress(), true, (SeSynchronizationTask.SyncResult)null);
                        } catch (SeException e) {
                            ;
                        }
                    } else if(oldIsActive && !this.newIsActive) {
                        SmmDomainHandler.logcat.info(SEHandler.this.rpcSession.getIpAddress() + " became non-active - disabling its sync");
                        this.handler.abortSynchronizationTask();
                    }
                }
            }
        }

        /**
         * Turns a connection event into state. Event code 4, or code 3 with connection state 0,
         * activates the handler; any other event deactivates it. Any Throwable is caught and
         * logged.
         */
        class EventRunnable implements Runnable {
            NetworkElementEvent event;

            public String toString() {
                return super.toString();
            }

            public EventRunnable(NetworkElementEvent ev) {
                this.event = ev;
            }

            public void run() {
                try {
                    SmmDomainHandler.logcat.debug("EventRunnable was called for " + this.event.eventCode);
                    if(this.event.eventCode == 4 || this.event.eventCode == 3 && this.event.connectionState == 0) {
                        SEHandler.this.setConnectionToActive();
                        return;
                    }

                    SEHandler.this.setConnectionToInactive();
                } catch (Throwable t) {
                    SmmDomainHandler.logcat.error(t, t);
                }

            }
        }

        /**
         * Queued rather than run inline, so activation and its remote calls do not run on the
         * event-delivery thread.
         */
        private void elementConnectionEvent(NetworkElementEvent event) {
            this.eventsSequencer.addRunnable(new SmmDomainHandler.SEHandler.EventRunnable(event));
        }

        /**
         * The registration filter already matches this name; the check is repeated here before
         * queueing.
         */
        public void elementConnected(NetworkElementEvent event) {
            if(event.elementName.equals(this.seLogicalName)) {
                SmmDomainHandler.logcat.debug("Element connected event for " + event.elementName);
                this.elementConnectionEvent(event);
            }

        }

        public void elementStateChanged(NetworkElementEvent event) {
            if(event.elementName.equals(this.seLogicalName)) {
                SmmDomainHandler.logcat.debug("Element state changed event for " + event.elementName);
                this.elementConnectionEvent(event);
            }

        }

        public final void setSmSynchronizationFailuresPercentage(int _failuresPercentage) {
            this.smSynchronizationFailuresPercentage = _failuresPercentage;
        }

        public final boolean getSmSynchronizationDone() {
            return this.smSynchronizationFailuresPercentage == 0;
        }

        public final int getSmSynchronizationFailuresPercentage() {
            return this.smSynchronizationFailuresPercentage;
        }

        public boolean getSyncTaskOngoing() {
            return this.syncTask != null;
        }

        /**
         * Called by the finishing task. The fields are cleared only when that task is still
         * current, so a task that a newer sync replaced does not clear the newer one.
         */
        public synchronized void syncDone(SeSynchronizationTask callerSyncTask) {
            if(this.syncTask.equals(callerSyncTask)) {
                this.syncTask = null;
                this.syncTaskThread = null;
            }

        }

        /**
         * Closes the stream first, which aborts any sync and marks the handler inactive. It then
         * stops event delivery and the sequencer and closes the statistics.
         */
        public void close() {
            this.closeStream();
            this.closeConnectionStateEventListener();
            this.eventsSequencer.stopThreadSequencer();
            this.statsVarLogin.close();
            this.statsVarLogout.close();
            this.statsVarVpnLogin.close();
            this.statsVarVpnLogout.close();
            this.statsVarPullResponse.close();
            this.statsVarRename.close();
            this.statsVarDroppedPullRequests.close();
        }

        /**
         * Major versions below 3, and major 3 with minor below 1.5, get the base creator; all
         * others get the 3_1_5 one. Examples: 3/1.0 gives the base; 3/1.5 and 4/0.0 give 3_1_5;
         * the unread -1 defaults give the base.
         */
        private void createLogonOperationCreator() {
            if(this.majorVersion <= 3 && (this.majorVersion != 3 || !(this.minorVersion >= 1.5D))) {
                this.logonOperationsCreator = (LogonOperationCreator)LogonOperationCreatorImpl.getInstance();
            } else {
                this.logonOperationsCreator = (LogonOperationCreator)LogonOperationCreatorImpl_3_1_5.getInstance();
            }

        }

        /**
         * Reads both version attributes from the agent delegate through the session. Anything
         * other than exactly two attributes, or an unexpected name, throws; setConnectionToActive
         * then closes the stream and stays inactive. The major version is read as an Integer and
         * the minor as a Double.
         */
        private void getAgentVersions() throws Exception {
            AttributeList list = this.rpcSession.getAttributes(MBeanNames.AGENT_DELEGATE, new String[] {
                "smAgentMajorVersion", "smAgentMinorVersion"
            });
            if(list.size() != 2) {
                throw new Exception("Failed to retrieve EM Agent version");
            } else {
                Iterator iter = list.iterator();
                Attribute attr = null;
                String name = null;
                while(iter.hasNext()) {
                    attr = (Attribute)iter.next();
                    name = attr.getName();
                    if(name.equals("smAgentMajorVersion")) {
                        this.majorVersion = ((Integer)attr.getValue()).intValue();
                    } else {
                        if(!name.equals("smAgentMinorVersion")) {
                            throw new Exception("Unexpected attribute recieved when retrieving EM Agent version: " + name);
                        }

                        this.minorVersion = ((Double)attr.getValue()).doubleValue();
                    }
                }

            }
        }

        /**
         * Reads the SCE's redundancy status. A failure is logged, and the flag keeps its previous
         * value, which is false on a new handler.
         */
        private void initRedundancyStatus() {
            try {
                SEApi sceApi = SEApiFactory.createSEApi(this.rpcSession);
                this.setRedundacyStatusActive(((Boolean)sceApi.isRedundancyStatusActive()).booleanValue());

                SmmDomainHandler.logcat.debug("initRedundancyStatus: " + this.isRedundancyStatusActive());
            } catch (Exception ex) {
                SmmDomainHandler.logcat.error("Failed to initialize redundancy status values", ex);
            }

        }

        /**
         * Applies pull mode on the SCE. Agents with major version 3 or later get one
         * configuration-entry update for "SM" through the network-model proxy. Older ones get the
         * individual party notification, aging, retry and removal settings, plus setPullMode on
         * the SMM agent. Failures are only logged.
         */
        public void updateSePullConfiguration(boolean pullMode) {
            try {
                if(this.majorVersion >= 3) {
                    SmmSEAgentApi api = this.createSMMAgentApi();
                    short saveState = pullMode?(short)2:(short)1;
                    boolean saveAppState = pullMode;
                    api.updateSceConfigurationEntry("SM", saveState, pullMode, saveAppState, false);
                } else {
                    SEApi seApi = SEApiFactory.createSEApi(this.rpcSession);
                    seApi.setPartyNotifications(pullMode, true, false);
                    seApi.setExternalPartyNotifications(true, false);
                    seApi.setPartyAging(pullMode);
                    seApi.setPullRequestRetries(pullMode);
                    seApi.setRemovePartyOnImplicitLogout(true);
                    this.rpcSession.invoke(MBeanNames.SMM_AGENT, "setPullMode", new Object[] {
                        pullMode?Boolean.TRUE:Boolean.FALSE
                    }, new String[] {
                        Boolean.TYPE.getName()
                    });
                }
            } catch (WrapperException ex) {
                SmmDomainHandler.logcat.error("Unable to update pull and state saving in SE " + this.getLogicalName(), ex);
            } catch (Exception exp) {
                SmmDomainHandler.logcat.error("Unable to update pull and state saving in SE " + this.getLogicalName(), exp);
            }

        }

        public final int getMajorVersion() {
            return this.majorVersion;
        }

        public final double getMinorVersion() {
            return this.minorVersion;
        }

        /**
         * Registers for network-model events filtered to this element's name. A failure is only
         * logged and leaves the handler without connection updates.
         */
        private void initConnectionStateEventListener() {
            try {
                EventFilter f = new EventFilter() {
                    public boolean eventEnabled(MBeanEvent event) {
                        NetworkElementEvent e = (NetworkElementEvent)event;
                        return e.elementName.equals(SEHandler.this.seLogicalName);
                    }

                };
                EventManagerApiFactory.createEventManagerApi(SmmDomainHandler.this.mbeanServer).addEventListener(MBeanNames.NETWORK_MODEL, 0, 4, (ElementConnectionEventListener)this, f);
            } catch (Exception e) {
                SmmDomainHandler.logcat.error("Error registering event listener to NetworkModel", e);
            }

        }

        private void closeConnectionStateEventListener() {
            try {
                EventManagerApiFactory.createEventManagerApi(SmmDomainHandler.this.mbeanServer).removeEventListener(MBeanNames.NETWORK_MODEL, 0, 4, (ElementConnectionEventListener)this);
            } catch (Exception e) {
                SmmDomainHandler.logcat.warn("Error unregistering event listener from NetworkModel", e);
            }

        }

        /**
         * Gets the element's RPC session from the network model and registers for FUNCTIONALITY
         * and SMM agent stream notifications. Only a connected element whose type starts with "SE"
         * or "SOL" qualifies. Otherwise, or on any exception, the session stays null and false is
         * returned. Calling this while a session exists throws IllegalStateException.
         */
        private synchronized boolean initStream() {
            SmmDomainHandler.seHandlerLogcat.debug("SEHandler: init " + this.seLogicalName);
            if(this.rpcSession != null) {
                SmmDomainHandler.seHandlerLogcat.debug("rpcSession is not null");
                throw new IllegalStateException("stream already initialized");
            } else {
                NetworkElementMediator ne = null;

                try {
                    NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(SmmDomainHandler.this.mbeanServer);
                    ne = api.getNetworkElementMediator(this.seLogicalName);
                    if(ne.isConnected() && (ne.getType().startsWith("SE") || ne.getType().startsWith("SOL"))) {
                        SmmDomainHandler.seHandlerLogcat.debug("found a session object " + this.seLogicalName);
                        this.rpcSession = (RpcSessionObjectImpl)SmmDomainHandler.this.mbeanServer.invoke(MBeanNames.NETWORK_MODEL, "getSessionObject", new Object[] {
                            this.seLogicalName
                        }, new String[] {
                            String.class.getName()
                        });
                        this.rpcSession.streamAddNotificationListener(MBeanNames.FUNCTIONALITY, this, null, null);
                        this.rpcSession.streamAddNotificationListener(MBeanNames.SMM_AGENT, this, null, null);
                        return true;
                    }

                    this.rpcSession = null;
                    return false;
                } catch (Exception e) {
                    this.rpcSession = null;
                    SmmDomainHandler.seHandlerLogcat.warn(this + " init", e);
                    return false;
                } finally {
                    // Once obtained, the mediator is disposed on every exit path; disposal errors
                    // are logged at debug level.
                    if(ne != null) {
                        try {
                            ne.disposeMediator();
                        } catch (Exception ex) {
                            SmmDomainHandler.logcat.debug(ex, ex);
                        }
                    }

                }
            }
        }

        /**
         * Aborts any sync first, then clears the flag and the session together under the handler's
         * monitor. Later sends see the inactive flag and skip.
         */
        private void closeStream() {
            this.abortSynchronizationTask();
            synchronized(this) {
                this.connectionActive = false;
                this.rpcSession = null;
            }
        }

        /**
         * Handles only notifications whose class is exactly Notification, routed by source. From
         * the functionality source, IPv4 and IPv6 pull requests are answered only on an active box
         * with room in the output queue. Logout types are handled only on an active box, and any
         * other type triggers a sync when resync on app assignment is set. From the SMM agent
         * source, a redundancy runnable is queued.
         */
        public void handleNotification(Notification n, Object handback) {
            if(n != null && n.getClass() == Notification.class) {
                if("SE:name=NativeFunctionality".equals(n.getSource())) {
                    FunctionalityMBeanNotification funcNotif = new FunctionalityMBeanNotification(n);
                    String type = n.getType();
                    if(type.equals(PULL_REQUEST_NOTIF_NAME)) {
                        if(this.isRedundancyStatusActive()) {
                            RpcSessionObjectImpl session = this.rpcSession;
                            // The room test uses integer math: length × 100 < size × threshold
                            // percent. Example: with size 1000 and threshold 80, length 799 gives
                            // 79900 < 80000 and passes, while length 800 does not. The operands
                            // are cast to long before multiplying. A null session also counts as
                            // no room.
                            boolean canProcess = session != null && (long)session.getMachineClientOutputQueueLength() * 100L < (long)session.getMachineClientOutputQueueSize() * (long)SmmDomainHandler.this.smmMBean.getOutputQueueThresholdPercent();
                            if(!canProcess) {
                                this.statsVarDroppedPullRequests.increaseCount();
                                // Drops are counted, and one warning is written per 100 drops, at
                                // counts 100, 200 and so on.
                                if(this.statsVarDroppedPullRequests.getCounter() % 100L == 0L) {
                                    SmmDomainHandler.logcat.warn("Output queue is full - ignoring pull request from SCE " + this.seLogicalName + " (" + (session != null ? session.getMachineClientOutputQueueLength() : 0) + " messages)");
                                }
                                return;
                            }
                            this.handlePullNotification(funcNotif);
                        } else {
                            SmmDomainHandler.logcat.debug("Ignoring pull request notification since the SCE is not active - " + this.getLogicalName());
                        }
                    } else if(type.equals(PULL_REQUEST_NOTIF_NAME_IPV6)) {
                        if(this.isRedundancyStatusActive()) {
                            boolean canProcess = this.rpcSession != null && (long)this.rpcSession.getMachineClientOutputQueueLength() * 100L < (long)this.rpcSession.getMachineClientOutputQueueSize() * (long)SmmDomainHandler.this.smmMBean.getOutputQueueThresholdPercent();
                            if(!canProcess) {
                                this.statsVarDroppedPullRequests.increaseCount();
                                if(this.statsVarDroppedPullRequests.getCounter() % 100L == 0L) {
                                    SmmDomainHandler.logcat.warn("Output queue is full - ignoring pull request from SCE " + this.seLogicalName + " (" + this.rpcSession.getMachineClientOutputQueueLength() + " messages)");
                                }
                                return;
                            }
                            this.handleIPv6PullNotification(funcNotif);
                        } else {
                            SmmDomainHandler.logcat.debug("Ignoring pull request notification since the SCE is not active - " + this.getLogicalName());
                        }
                    } else if(!type.equals(LOGOUT_NOTIF_NAME) && !type.equals(LOGOUT_NO_STATE_NOTIF_NAME)) {
                        // Reached for every functionality type that is neither pull nor logout,
                        // including the application assignment type.
                        if(SmmDomainHandler.this.performSeResyncOnAppAssign) {
                            try {
                                this.synchronizeBox("application assignment", true, (SeSynchronizationTask.SyncResult)null);
                            } catch (SeException e) {
                                ;
                            }
                        }
                    } else if(this.isRedundancyStatusActive()) {
                        this.handleLogoutNotification(funcNotif);
                    } else {
                        SmmDomainHandler.logcat.debug("Ignoring logout notification since the SCE is not active - " + this.getLogicalName());
                    }
                } else if("SE:name=SmmAgent".equals(n.getSource())) {
                    String type = n.getType();
                    // A type that matches neither agent notification type leaves this false, so it
                    // is queued as a change to non-active.
                    boolean isStatusActive = false;
                    if(type.equals(SmmAgentNotification.TYPES[0])) {
                        SmmDomainHandler.logcat.info("Redundancy status changed to active  - notification for " + this.rpcSession.getHost());
                        isStatusActive = true;
                    } else if(type.equals(SmmAgentNotification.TYPES[1])) {
                        SmmDomainHandler.logcat.info("Redundancy status changed to non-active  - notification for " + this.rpcSession.getHost());
                        isStatusActive = false;
                    }

                    // Queued to the same sequencer as connection events rather than run here.
                    this.eventsSequencer.addRunnable(new SmmDomainHandler.SEHandler.RedundancyStateRunnable(this, isStatusActive));
                }
            }

        }

        public final String getLogicalName() {
            return this.seLogicalName;
        }

        /**
         * Debug-only dump of a logout's saved state. The state may arrive as bytes or as an int
         * array, and each element is printed followed by a colon: bytes {1, 2} print as "1:2:".
         */
        private void emitStateLogoutNotificationDebugMessage(Arguments args, String subName, String notif) {
            if(SmmDomainHandler.logcat.isDebugEnabled()) {
                SmmDomainHandler.logcat.debug("got " + notif + " notification " + subName);
                if(args.get("stateData") != null && args.getAsLong("time") != null && args.getAsBoolean("stateValid") != null) {
                    StringBuffer buf;
                    int i;
                    if(args.get("stateData") instanceof byte[]) {
                        SmmDomainHandler.logcat.debug("Applicative state is" + ((byte[])args.get("stateData")).length + " TIME: " + args.getAsLong("time").longValue() + " IS VALID: " + args.getAsBoolean("stateValid").booleanValue());
                        buf = new StringBuffer();
                        byte[] state = (byte[])args.get("stateData");
                        for(i = 0; i < state.length; ++i) {
                            buf.append(state[i] + ":");
                        }

                        SmmDomainHandler.logcat.debug(buf.toString());
                    } else {
                        SmmDomainHandler.logcat.debug("Applicative state is" + args.getAsIntArray("stateData").length + " TIME: " + args.getAsLong("time").longValue() + " IS VALID: " + args.getAsBoolean("stateValid").booleanValue());
                        buf = new StringBuffer();
                        int[] state = args.getAsIntArray("stateData");
                        for(i = 0; i < state.length; ++i) {
                            buf.append(state[i] + ":");
                        }

                        SmmDomainHandler.logcat.debug(buf.toString());
                    }
                } else {
                    SmmDomainHandler.logcat.debug("Applicative state is null");
                }
            }

        }

        /**
         * Ignored while this SCE is removing all its subscribers. In pull mode, the SCE is removed
         * from the subscriber's SE list in the database and, when logging is enabled, the logout
         * is written to the user log; in push mode nothing changes. An unknown subscriber is
         * logged at debug level only.
         */
        protected void handleLogoutNotification(FunctionalityMBeanNotification funcNotif) {
            if(!this.isDuringSubscriberRemoval()) {
                String subName = null;

                try {
                    Arguments args = funcNotif.getArguments();
                    subName = args.getAsString("partyName");
                    this.emitStateLogoutNotificationDebugMessage(args, subName, "logout");
                    if(SmmDomainHandler.this.smmMBean.getPullMode()) {
                        SmmDomainHandler.this.subscriberDb.removeSE(subName, this.getLogicalName());
                        if(SmmDomainHandler.this.smmMBean.isLoggingEnabled()) {
                            UserLog.info("SM", UserLogMessages.get("SmmDomainHandler.logoutNotif", new String[] {
                                subName, this.getLogicalName()
                            }));
                        }
                    }
                } catch (SubscriberDoesNotExistException exp) {
                    SmmDomainHandler.logcat.debug("subscriber " + subName + " does not exist in DB for saving states");
                } catch (Exception exp) {
                    SmmDomainHandler.logcat.error("Error while saving applicative state to " + subName, exp);
                }
            }

        }

        final void setShouldHandlePullNotifications(boolean shouldHandle) {
            this.shouldHandlePullNotifications = shouldHandle;
        }

        /**
         * Queues an external pull for one IPv4 address, in dotted form, with all IP mapping types.
         * add returns false when the queue is full; that, like any exception, counts as dropped,
         * and otherwise the request counts as sent.
         */
        protected void sendExternalPullRequest(long ip, String _domain, String oldName) {
            try {
                SubscriberLoginData subData = new SubscriberLoginData();
                subData.domain = _domain;
                subData.mappings = new String[] {
                    IPUtilities.ipLongToString(ip)
                };
                subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
                ExternalPullOperation pullOperation = new ExternalPullOperation(SmmDomainHandler.this.smmMBean, this, subData, oldName);
                boolean is_ok = SmmDomainHandler.this.smmMBean.getExternalPull().add(pullOperation, 0L);
                if(!is_ok) {
                    SmmDomainHandler.logcat.warn("External Operation Queue is FULL - dumping pull request");
                }

                SyncStatsVar statsVar = is_ok?SmmDomainHandler.externalPullSent:SmmDomainHandler.externalPullDropped;
                statsVar.increaseCount();
            } catch (Exception exception) {
                SmmDomainHandler.logcat.error("Cannot create/send external pull operation", exception);
                SmmDomainHandler.externalPullDropped.increaseCount();
            }

        }

        /**
         * IPv6 variant: the address is rendered as one 128-bit string and queued on the IPv6
         * external pull with all IPv6 mapping types.
         */
        protected void sendExternalIPv6PullRequest(long[] ip, String _domain, String oldName) {
            try {
                SubscriberLoginData subData = new SubscriberLoginData();
                subData.domain = _domain;
                subData.mappings = new String[] {
                    IPV6Utilities.getIPv6As128BitsString(ip)
                };
                subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
                ExternalPullOperation pullOperation = new ExternalPullOperation(SmmDomainHandler.this.smmMBean, this, subData, oldName);
                boolean is_ok = SmmDomainHandler.this.smmMBean.getIPv6ExternalPull().add(pullOperation, 0L);
                if(!is_ok) {
                    SmmDomainHandler.logcat.warn("External Operation Queue is FULL - dumping pull request");
                }

                SyncStatsVar statsVar = is_ok?SmmDomainHandler.externalPullSent:SmmDomainHandler.externalPullDropped;
                statsVar.increaseCount();
            } catch (Exception exception) {
                SmmDomainHandler.logcat.error("Cannot create/send external ipv6 pull operation", exception);
                SmmDomainHandler.externalPullDropped.increaseCount();
            }

        }

        /**
         * Finds the subscriber for a pulled IPv4 address. In exclusive external mode the database
         * is skipped: the request goes to external pull if one is registered and is ignored
         * otherwise. In the other mode, the database lookup also adds this SCE to the subscriber's
         * SE list. A found subscriber is returned for a direct answer, and with externalPullAlways
         * external pull is asked as well. A missing subscriber goes to external pull when one is
         * registered.
         */
        protected DataRepository.SubscriberData handlePullRequest(long ip, String oldName) {
            Object sub = null;
            SmmDomainHandler.logcat.debug('[' + this.seLogicalName + "] got PULL request for IP " + IPUtilities.ipLongToString(ip));
            if(SmmDomainHandler.this.smmMBean.isExternalPullExclusive()) {
                if(!SmmDomainHandler.this.smmMBean.isExternalPullRegistered()) {
                    SmmDomainHandler.logcat.warn("external pull is exclusive but not registered - pull requests are ignored");
                    return null;
                }
            } else {
                try {
                    sub = SmmDomainHandler.this.subscriberDb.getSubscriberAndUpdateSEList(ip, this.getLogicalName(), SmmDomainHandler.this.domain);
                } catch (SubscriberDoesNotExistException sdne) {
                    ;
                } catch (IllegalArgumentException ia) {
                    SmmDomainHandler.logcat.warn("Pull of ip " + IPUtilities.ipLongToString(ip) + " failed: " + ia.getMessage() + " - request ignored");
                    return null;
                } catch (DomainNotFoundException ex) {
                    SmmDomainHandler.logcat.error("Pull of ip " + IPUtilities.ipLongToString(ip) + " failed since domain " + SmmDomainHandler.this.domain + " was not found - request ignored", ex);
                    return null;
                }

                if(sub == null) {
                    SmmDomainHandler.logcat.debug("could not find subscriber for IP " + IPUtilities.ipLongToString(ip));
                } else {
                    long[] leases = ((DataRepository.SubscriberData)sub).getLeases();
                    // The subscriber is withheld, and no external pull is sent, when lease
                    // expiration is enabled, it has exactly one lease, and the SmmMbean reports
                    // that lease as expired.
                    if(SmmDomainHandler.this.smmMBean.getExpirationTaskTimeInterval() > 0L && leases != null && leases.length == 1 && SmmDomainHandler.this.smmMBean.checkExpirationTime(leases[0])) {
                        SmmDomainHandler.logcat.debug("found subscriber with expired lease for IP " + IPUtilities.ipLongToString(ip) + "- not pulling");
                        return null;
                    }
                }
            }

            if(sub == null) {
                if(SmmDomainHandler.this.smmMBean.isExternalPullRegistered()) {
                    SmmDomainHandler.logcat.debug("sending pull request to external pull for IP " + IPUtilities.ipLongToString(ip));
                    this.sendExternalPullRequest(ip, SmmDomainHandler.this.getDomainName(), oldName);
                } else {
                    SmmDomainHandler.logcat.debug("subscriber not in database, and not using external pull - dumping pull request");
                }
            } else if(SmmDomainHandler.this.smmMBean.externalPullAlways) {
                SmmDomainHandler.logcat.debug("External-Pull-Always: sending pull request to external pull for IP " + IPUtilities.ipLongToString(ip));
                this.sendExternalPullRequest(ip, SmmDomainHandler.this.getDomainName(), oldName);
            }

            return (DataRepository.SubscriberData)sub;
        }

        /**
         * IPv6 variant. The database is searched with only the first long of the address, and
         * there is no lease check. IPv6 external pull registration decides the fallback, while the
         * exclusivity check still uses the general external pull registration.
         */
        protected DataRepository.SubscriberData handleIPv6PullRequest(long[] ip, String oldName) {
            boolean isDebugEnabled = SmmDomainHandler.logcat.isDebugEnabled();
            String ipv6Addr = IPV6Utilities.getIPv6As128BitsString(ip);
            Object sub = null;
            if(isDebugEnabled) {
                SmmDomainHandler.logcat.debug('[' + this.seLogicalName + "] got PULL request for IPv6 " + ipv6Addr);
            }
            if(SmmDomainHandler.this.smmMBean.isExternalPullExclusive()) {
                if(!SmmDomainHandler.this.smmMBean.isExternalPullRegistered()) {
                    SmmDomainHandler.logcat.warn("external pull is exclusive but not registered - pull requests are ignored");
                    return null;
                }
            } else {
                try {
                    sub = SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], this.getLogicalName(), SmmDomainHandler.this.domain);
                } catch (SubscriberDoesNotExistException sdne) {
                    ;
                } catch (IllegalArgumentException ia) {
                    SmmDomainHandler.logcat.warn("Pull of ip " + ipv6Addr + " failed: " + ia.getMessage() + " - request ignored");
                    return null;
                } catch (DomainNotFoundException ex) {
                    SmmDomainHandler.logcat.error("Pull of ip " + ipv6Addr + " failed since domain " + SmmDomainHandler.this.domain + " was not found - request ignored", ex);
                    return null;
                }

                if(sub == null && isDebugEnabled) {
                    SmmDomainHandler.logcat.debug("could not find subscriber for IP " + ipv6Addr);
                }
            }

            if(sub == null) {
                if(SmmDomainHandler.this.smmMBean.isIPv6ExternalPullRegistered()) {
                    if(isDebugEnabled) {
                        SmmDomainHandler.logcat.debug("sending pull request to external pull for IPv6 " + ipv6Addr);
                    }
                    this.sendExternalIPv6PullRequest(ip, SmmDomainHandler.this.getDomainName(), oldName);
                } else if(isDebugEnabled) {
                    SmmDomainHandler.logcat.debug("subscriber not in database, and not using external pull - dumping pull request");
                }
            } else if(SmmDomainHandler.this.smmMBean.externalPullAlways) {
                if(isDebugEnabled) {
                    SmmDomainHandler.logcat.debug("External-Pull-Always: sending pull request to external pull for IPv6 " + ipv6Addr);
                }
                this.sendExternalIPv6PullRequest(ip, SmmDomainHandler.this.getDomainName(), oldName);
            }

            return (DataRepository.SubscriberData)sub;
        }

        /**
         * Called after external pull answers. Looks the subscriber up again, which also adds this
         * SCE to its SE list, and returns null with a warning when it is still missing.
         */
        protected DataRepository.SubscriberData handlePullResponseFromExternalPull(long ip, String oldName) {
            Object sub = null;
            SmmDomainHandler.logcat.debug('[' + this.seLogicalName + "] got EXTERNAL PULL response for IP " + IPUtilities.ipLongToString(ip));

            try {
                sub = SmmDomainHandler.this.subscriberDb.getSubscriberAndUpdateSEList(ip, this.getLogicalName(), SmmDomainHandler.this.domain);
            } catch (SubscriberDoesNotExistException sdne) {
                ;
            } catch (IllegalArgumentException ia) {
                SmmDomainHandler.logcat.warn("Pull of ip " + IPUtilities.ipLongToString(ip) + " failed: " + ia.getMessage() + " - request ignored");
                return null;
            } catch (DomainNotFoundException ex) {
                SmmDomainHandler.logcat.error("Pull of ip " + IPUtilities.ipLongToString(ip) + " failed since domain " + SmmDomainHandler.this.domain + " was not found - request ignored", ex);
                return null;
            }

            if(sub == null) {
                SmmDomainHandler.logcat.warn("could not find subscriber even after got pull respnose from external pull");
                return null;
            } else {
                return (DataRepository.SubscriberData)sub;
            }
        }

        /**
         * IPv6 variant, again keyed by the first long of the address.
         */
        protected DataRepository.SubscriberData handleIPv6PullResponseFromExternalPull(long[] ip, String oldName) {
            String ipv6Addr = IPV6Utilities.getIPv6As128BitsString(ip);
            Object sub = null;
            SmmDomainHandler.logcat.debug('[' + this.seLogicalName + "] got EXTERNAL PULL response for IPv6 " + ipv6Addr);

            try {
                sub = SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], this.getLogicalName(), SmmDomainHandler.this.domain);
            } catch (SubscriberDoesNotExistException sdne) {
                ;
            } catch (IllegalArgumentException ia) {
                SmmDomainHandler.logcat.warn("Pull of ip " + ipv6Addr + " failed: " + ia.getMessage() + " - request ignored");
                return null;
            } catch (DomainNotFoundException ex) {
                SmmDomainHandler.logcat.error("Pull of ip " + ipv6Addr + " failed since domain " + SmmDomainHandler.this.domain + " was not found - request ignored", ex);
                return null;
            }

            if(sub == null) {
                SmmDomainHandler.logcat.warn("could not find subscriber even after got pull respnose from external pull");
                return null;
            } else {
                return (DataRepository.SubscriberData)sub;
            }
        }

        /**
         * Logs the subscriber out of the SCEs listed as removed, then sends the pull response
         * here, so other SCEs drop the subscriber first. When logging is enabled, the user log
         * gets the name, the pulled IP and the range built from the first IP and its significant
         * bits. An interrupted send is logged at debug level and any other failure at error level.
         */
        protected void createPullResponse(DataRepository.SubscriberData sub, long ip, String oldName) {
            if(sub.getRemovedSEList() != null) {
                if(SmmDomainHandler.logcat.isDebugEnabled()) {
                    SmmDomainHandler.logcat.debug("loging-out subscriber " + sub.getName() + " from other SCEs");
                }
                SmmDomainHandler.this.logout(sub);
            }

            if(SmmDomainHandler.logcat.isDebugEnabled() && sub.getIPs() != null && sub.getIPs().length > 0) {
                SmmDomainHandler.logcat.debug("sending subscriber " + sub.getName() + " IP:" + IPUtilities.ipLongToString(sub.getIPs()[0]) + " significant bits: " + sub.getSignificantBits()[0]);
            }

            try {
                SmmDomainHandler.Handback handback = new SmmDomainHandler.Handback(this.getLogicalName(), sub.getName());
                this.performPullResponse(oldName, sub, SmmDomainHandler.this, handback);
                if(SmmDomainHandler.this.smmMBean.isLoggingEnabled()) {
                    IpRange range = null;
                    if(sub.getIPs() != null && sub.getIPs().length > 0) {
                        range = IpRange.createFromSignificantBits(sub.getIPs()[0], (byte)sub.getSignificantBits()[0]);
                    }

                    String[] format = new String[] {
                        sub.getName(), IPUtilities.ipLongToString(ip), range.toString()
                    };
                    UserLog.info("SM", UserLogMessages.get("SmmDomainHandler.pullResponse", format));
                }
            } catch (InterruptedException ie) {
                SmmDomainHandler.logcat.debug(ie, ie);
            } catch (Throwable t) {
                SmmDomainHandler.logcat.error("failure in replying to pull of " + IPUtilities.ipLongToString(ip) + " to " + this, t);
            }

        }

        /**
         * IPv6 variant. The logged range is the address text, a slash and the first prefix value,
         * for example "/64" for a 64-bit prefix.
         */
        protected void createIPv6PullResponse(DataRepository.SubscriberData sub, long[] ip, String oldName) {
            String ipv6Addr = IPV6Utilities.getIPv6As128BitsString(ip);
            if(sub.getRemovedSEList() != null) {
                if(SmmDomainHandler.logcat.isDebugEnabled()) {
                    SmmDomainHandler.logcat.debug("loging-out subscriber " + sub.getName() + " from other SCEs");
                }
                SmmDomainHandler.this.ipv6logout(sub);
            }

            if(SmmDomainHandler.logcat.isDebugEnabled() && sub.getIPs() != null && sub.getIPs().length > 0) {
                SmmDomainHandler.logcat.debug("sending subscriber " + sub.getName() + " IPv6 Addr: " + ipv6Addr);
            }

            try {
                SmmDomainHandler.Handback handback = new SmmDomainHandler.Handback(this.getLogicalName(), sub.getName());
                this.performIPv6PullResponse(oldName, sub, SmmDomainHandler.this, handback);
                if(SmmDomainHandler.this.smmMBean.isLoggingEnabled()) {
                    StringBuilder range = null;
                    if(sub.getIPs() != null && sub.getIPs().length > 0) {
                        range = new StringBuilder();
                        range.append(ipv6Addr);
                        range.append("/");
                        range.append((byte)sub.getIPV6Prefix()[0]);
                    }

                    String[] format = new String[] {
                        sub.getName(), ipv6Addr, range.toString()
                    };
                    UserLog.info("SM", UserLogMessages.get("SmmDomainHandler.ipv6PullResponse", format));
                }
            } catch (InterruptedException ie) {
                SmmDomainHandler.logcat.debug(ie, ie);
            } catch (Throwable t) {
                SmmDomainHandler.logcat.error("failure in replying to pull of " + ipv6Addr + " to " + this, t);
            }

        }

        /**
         * Answers an IPv4 pull request when pull handling is enabled and the connection is up. In
         * bench mode (benchPull not -1), the request is counted and, with ignoreResponse set,
         * dropped.
         */
        protected void handlePullNotification(FunctionalityMBeanNotification funcNotif) {
            if(this.shouldHandlePullNotifications && this.isConnectionActive()) {
                SmmDomainHandler.this.smmMBean.increasePullNotif();
                if(SmmDomainHandler.this.smmMBean.benchPull != -1) {
                    SmmDomainHandler.this.smmMBean.increaseBenchPullNotif();
                    if(SmmDomainHandler.this.smmMBean.ignoreResponse) {
                        return;
                    }
                }

                long ip = ((Long)funcNotif.getArgument("ipAddress")).longValue();
                String oldName = (String)funcNotif.getArgument("partyName");
                DataRepository.SubscriberData sub = this.handlePullRequest(ip, oldName);
                // The connection is checked again because it can drop during the database lookup
                // or the external pull handoff.
                if(sub != null && this.isConnectionActive()) {
                    this.createPullResponse(sub, ip, oldName);
                }

            }
        }

        /**
         * Handles IPv6 pull requests with the same gates; a four-word address is packed into two
         * longs before the lookup.
         */
        protected void handleIPv6PullNotification(FunctionalityMBeanNotification funcNotif) {
            boolean isDebugEnabled = SmmDomainHandler.logcat.isDebugEnabled();
            if(this.shouldHandlePullNotifications && this.isConnectionActive()) {
                SmmDomainHandler.this.smmMBean.increasePullNotif();
                if(SmmDomainHandler.this.smmMBean.benchPull != -1) {
                    SmmDomainHandler.this.smmMBean.increaseBenchPullNotif();
                    if(SmmDomainHandler.this.smmMBean.ignoreResponse) {
                        return;
                    }
                }

                long[] ip = (long[])funcNotif.getArgument("ipAddress");
                String oldName = (String)funcNotif.getArgument("partyName");
                if(ip.length == 4) {
                    StringBuilder strBuilderMsg = null;
                    if(isDebugEnabled) {
                        strBuilderMsg = new StringBuilder("Native Pull Request >> ");
                        strBuilderMsg.append("[").append(this.seLogicalName).append("]");
                        Arguments arguments = funcNotif.getArguments();
                        strBuilderMsg.append(arguments);
                        strBuilderMsg.append(" :ip[0]: ").append(ip[0]).append("ip[1]:").append(ip[1]);
                        strBuilderMsg.append(" :ip[2]: ").append(ip[2]).append("ip[3]:").append(ip[3]);
                    }
                    // pack the four 32-bit words into the two 64-bit halves of the address
                    ip[0] = ip[0] << 32 | ip[1];
                    // The array is changed in place and keeps length 4; only entries 0 and 1 are
                    // meaningful afterwards. Example: words 0, 1, 0, 2 give ip[0] = 1 and ip[1] =
                    // 2.
                    ip[1] = ip[2] << 32 | ip[3];
                    if(isDebugEnabled) {
                        strBuilderMsg.append("ip[0]:").append(ip[0]).append("ip[1]").append(ip[1]);
                        SmmDomainHandler.logcat.debug(strBuilderMsg);
                    }
                }

                DataRepository.SubscriberData sub = this.handleIPv6PullRequest(ip, oldName);
                if(sub != null && this.isConnectionActive()) {
                    this.createIPv6PullResponse(sub, ip, oldName);
                }

            }
        }

        /**
         * Sends the answer to an external pull only when the box is connected and still
         * redundancy-active, because the status may have changed while the external query ran.
         */
        public void handleExternalPullResponse(long ip, String oldName) {
            DataRepository.SubscriberData sub = this.handlePullResponseFromExternalPull(ip, oldName);
            if(sub != null && this.isConnectionActive() && this.isRedundancyStatusActive()) {
                this.createPullResponse(sub, ip, oldName);
            }

        }

        public void handleExternalIPv6PullResponse(long[] ip, String oldName) {
            DataRepository.SubscriberData sub = this.handleIPv6PullResponseFromExternalPull(ip, oldName);
            if(sub != null && this.isConnectionActive() && this.isRedundancyStatusActive()) {
                this.createIPv6PullResponse(sub, ip, oldName);
            }

        }

        /**
         * Notification types this listener requests from the stream. handleNotification branches
         * on these strings and on the two SMM agent types.
         */
        public String[] getNotificationTypes() {
            return new String[] {
                PULL_REQUEST_NOTIF_NAME, LOGOUT_NOTIF_NAME, APPLICATION_ASSIGN_NOTIF_NAME, LOGOUT_NO_STATE_NOTIF_NAME, PULL_REQUEST_NOTIF_NAME_IPV6, SmmAgentNotification.TYPES[0], SmmAgentNotification.TYPES[1]
            };
        }

        public boolean getAllNotifications() {
            return false;
        }

        /**
         * Sends a descriptor over the session according to its type: 0 as an invocation, 1 as an
         * attribute read, 2 as an attribute write; other types are logged. If the send is
         * interrupted while still connected and shouldQuarantine is set, the SCE is quarantined
         * through the network model, and the InterruptedException is rethrown in every case. Other
         * failures are logged and not rethrown. On an inactive connection nothing is sent.
         */
        public void invoke(InvocationDescriptor operation, StreamReplyHandler replyHandler, Object handback, long timeout, boolean shouldQuarantine) throws InterruptedException {
            if(this.isConnectionActive()) {
                String s;
                if(SmmDomainHandler.seHandlerLogcat.isDebugEnabled()) {
                    if(operation.getType() == 0) {
                        Object[] parameters = operation.getParams();
                        s = "sending " + operation.getOperationName() + ' ' + (parameters != null && parameters.length > 0 && parameters[0] instanceof String?(String)parameters[0]:"") + " to " + this.seLogicalName;
                    } else {
                        s = "sending " + operation.getOperationName() + " to " + this.seLogicalName;
                    }

                    SmmDomainHandler.seHandlerLogcat.debug(s);
                }

                try {
                    switch(operation.getType()) {
                    case 0:
                        this.rpcSession.streamInvoke(operation.getObjectName(), operation.getOperationName(), operation.getParams(), operation.getSignature(), replyHandler, handback, DEFAULT_INVOCATION_TIMEOUT);
                        break;
                    case 1:
                        this.rpcSession.streamGetAttribute(operation.getObjectName(), operation.getAttributeName(), replyHandler, handback, DEFAULT_GET_ATTRIBUTE_TIMEOUT);
                        break;
                    case 2:
                        this.rpcSession.streamSetAttribute(operation.getObjectName(), operation.getAttribute(), replyHandler, handback, DEFAULT_SET_ATTRIBUTE_TIMEOUT);
                        break;
                    default:
                        SmmDomainHandler.seHandlerLogcat.error("don\'t know how to execute " + operation);
                    }
                } catch (InterruptedException ie) {
                    // Quarantine is attempted only while the connection is still up. If it has
                    // gone down, the interruption is logged as an error without quarantine.
                    if(this.isConnectionActive()) {
                        if(shouldQuarantine) {
                            SmmDomainHandler.seHandlerLogcat.error("could not invoke operation " + operation.getOperationName() + "on SCE " + this.seLogicalName + " caling quarantine", ie);

                            try {
                                SmmDomainHandler.this.mbeanServer.invoke(MBeanNames.NETWORK_MODEL, "quarantine", new Object[] {
                                    this.seLogicalName, "Failed to perform logon operation"
                                }, new String[] {
                                    String.class.getName(), String.class.getName()
                                });
                            } catch (Throwable th) {
                                SmmDomainHandler.seHandlerLogcat.error("could not quarantine SCE " + this.seLogicalName, th);
                            }
                        } else {
                            SmmDomainHandler.seHandlerLogcat.warn("could not invoke operation " + operation.getOperationName() + "on SCE " + this.seLogicalName + " ignoring");
                        }
                    } else {
                        SmmDomainHandler.seHandlerLogcat.error("could not invoke operation " + operation.getOperationName() + "on SCE " + this.seLogicalName, ie);
                    }

                    throw ie;
                } catch (Throwable t) {
                    SmmDomainHandler.seHandlerLogcat.error("could not invoke operation " + operation.getOperationName() + "on SCE " + this.seLogicalName, t);
                }
            } else if(SmmDomainHandler.seHandlerLogcat.isDebugEnabled()) {
                String s1;
                if(operation.getType() == 0) {
                    Object[] args = operation.getParams();
                    s1 = "not sending " + operation.getOperationName() + ' ' + (args != null && args.length > 0 && args[0] instanceof String?(String)args[0]:"") + " to " + this.seLogicalName + " (stream not active)";
                } else {
                    s1 = "not sending " + operation.getOperationName() + " to " + this.seLogicalName + " (stream not active)";
                }

                SmmDomainHandler.seHandlerLogcat.debug(s1);
            }

        }

        public final boolean isConnectionActive() {
            return this.connectionActive;
        }

        /**
         * Closes the stream and sets the sync failure percentage to 100. Does nothing if the
         * handler is already inactive.
         */
        public synchronized void setConnectionToInactive() {
            if(this.isConnectionActive()) {
                SmmDomainHandler.seHandlerLogcat.debug("set to inactive " + this);
                this.closeStream();
                this.setSmSynchronizationFailuresPercentage(100);
            }
        }

        /**
         * Activation steps, in order: open the stream, read agent versions, pick the logon
         * creator, push pull configuration, set logout retry, then read redundancy status. Any
         * exception closes the stream and leaves the handler inactive. Only after these steps is
         * the flag set and the SCE told that SM is connected. Unless SM is restarting, a resync is
         * requested when resync on reconnect or pull mode is set; otherwise the sync is marked
         * done at once.
         */
        public synchronized void setConnectionToActive() {
            if(!this.isConnectionActive()) {
                SmmDomainHandler.seHandlerLogcat.debug("set to active " + this);
                if(this.initStream()) {
                    try {
                        SmmDomainHandler.seHandlerLogcat.debug("stream init " + this);
                        this.getAgentVersions();
                        this.createLogonOperationCreator();
                        this.setSEPullConfiguration();
                        this.setLogoutRetry();
                        // SCEs too old for cascade sync are treated as active standalone boxes; if
                        // such an SCE is paired, a critical error is raised.
                        if(this.isCascadeSyncSupportedAtSce()) {
                            this.initRedundancyStatus();
                        } else {
                            this.setRedundacyStatusActive(true);
                            if(this.getPairHandler() != null) {
                                SmmMbean.addCriticalError("SCE " + this.getLogicalName() + " is configured as cascade although it is not " + "supported by the SCE version. SM will handle this SCE as standalone.");
                            }
                        }
                    } catch (Exception e) {
                        SmmDomainHandler.seHandlerLogcat.warn("Failure in setConnectionToActive of " + this, e);
                        this.closeStream();
                        SmmDomainHandler.seHandlerLogcat.debug("connection was not set to active aborting " + this);
                        return;
                    }

                    this.connectionActive = true;
                    SmmDomainHandler.seHandlerLogcat.debug("after set to active " + this);
                    this.signalSMConectedToSE();
                    if(AgentDelegate.isSmBeingRestarted()) {
                        return;
                    }

                    if(SmmDomainHandler.this.performSeResyncOnReconnect || SmmDomainHandler.this.smmMBean.getPullMode()) {
                        // Pull notifications are held back while the reconnect sync runs; if the
                        // sync cannot start, they are re-enabled at once.
                        this.setShouldHandlePullNotifications(false);

                        try {
                            this.synchronizeBox("SCE connection establishment", true, (SeSynchronizationTask.SyncResult)null);
                        } catch (SeException e) {
                            this.setShouldHandlePullNotifications(true);
                        }
                        return;
                    }

                    try {
                        this.setSmSynchronizationFailuresPercentage(0);
                    } catch (Throwable t) {
                        SmmDomainHandler.logcat.fatal("could not inform SCE [" + this.seLogicalName + "] connection is re established", t);
                    }
                }

            }
        }

        /**
         * Pushes the domain-wide pull mode to this SCE; activation calls it before the connection
         * flag is set.
         */
        public void setSEPullConfiguration() {
            this.updateSePullConfiguration(SmmDomainHandler.this.smmMBean.getPullMode());
        }

        /**
         * Delegates to SmmMbean to configure logout retry for this SCE name.
         */
        public void setLogoutRetry() {
            SmmDomainHandler.this.smmMBean.setLogoutRetry(this.seLogicalName);
        }

        /**
         * Creates an agent API bound to this element's name through the network-model proxy rather
         * than through the session.
         */
        private SmmSEAgentApi createSMMAgentApi() throws WrapperException {
            NetworkModelApi api = NetworkModelApiFactory.createNetworkModelApi(SmmDomainHandler.this.mbeanServer);
            NetworkModelProxy nmProxy = api.getNetworkModelProxy();
            return SmmSEAgentApiFactory.createSmmSEAgentApi(nmProxy, new String[] {
                this.seLogicalName
            });
        }

        /**
         * Example: SEHandler[sce1(N/A), connection-active=false smConnectionUp=false(100%),
         * status-active=false, pair=none]. While a sync runs, the text after the connection flag
         * is just ", synchronizing]".
         */
        public String toString() {
            String ipAddress = "N/A";
            if(this.rpcSession != null) {
                ipAddress = this.rpcSession.getIpAddress();
            }
            String pairIpAddress = "none";
            SEHandler pair = this.getPairHandler();
            if(pair != null && pair.rpcSession != null) {
                pairIpAddress = pair.rpcSession.getIpAddress();
            }
            return "SEHandler[" + this.seLogicalName + '(' + ipAddress + ')' + ", connection-active=" + this.isConnectionActive() + (this.syncTask != null?", synchronizing]":" smConnectionUp=" + (this.smSynchronizationFailuresPercentage == 0) + "(" + this.smSynchronizationFailuresPercentage + "%)" + ", status-active=" + this.isRedundancyStatusActive() + ", pair=" + pairIpAddress + ']');
        }

        public final boolean isDuringVpnRemoval() {
            return this.vpnToRemove != null;
        }

        public final boolean isDuringSubscriberRemoval() {
            return this.duringSubscriberRemoval;
        }

        /**
         * Starts removal once; calls made while a removal runs do nothing. The sync is aborted
         * first, and the removal thread holds the handler's monitor while it runs, so synchronized
         * handler methods wait for it. The flag is cleared in finally whether or not the removal
         * succeeds.
         */
        private void removeAllSubscribers() {
            if(!this.duringSubscriberRemoval) {
                this.abortSynchronizationTask();
                this.duringSubscriberRemoval = true;
                (new Thread("removeAllSubsFromSE-" + this.seLogicalName) {
                    public void run() {
                        synchronized(SEHandler.this) {
                            try {
                                SEHandler.this.removeAllIntroducedParties();
                            } catch (Exception exp) {
                                SmmDomainHandler.logcat.error("Failed to remove all subscribers from SCE " + SEHandler.this.seLogicalName, exp);
                            } finally {
                                SEHandler.this.duringSubscriberRemoval = false;
                                SmmDomainHandler.logcat.info("Finished removing all subscribers from SCE " + SEHandler.this.seLogicalName);
                            }
                        }
                    }
                }).start();
            }
        }

        /**
         * Stops the current task and waits up to 10 seconds for its thread; an interruption of
         * that wait is ignored. The fields are cleared whether or not the thread has ended.
         */
        private void abortSynchronizationTask() {
            if(this.syncTask != null) {
                this.syncTask.stop();
                if(this.syncTaskThread != null) {
                    try {
                        this.syncTaskThread.join(10000L);
                    } catch (InterruptedException ignored) {
                        ;
                    }

                    this.syncTaskThread = null;
                }

                this.syncTask = null;
            }

        }

        /**
         * Starts a sync task in a new thread, replacing any running one. Returns null when sync is
         * disabled or when, in pull mode, this box is standby (which counts as done), and throws
         * SeException when disconnected. Pull mode uses the pull task at the configured rate; push
         * mode uses the push task with rate -1. The failure percentage is -1 while the task runs.
         * With immediateReturn false, it waits for the thread and throws when the result holds a
         * message.
         */
        public Thread synchronizeBox(String reason, boolean immediateReturn, SeSynchronizationTask.SyncResult syncResult) throws SeException {
            if(!SmmDomainHandler.this.smmMBean.isSyncEnabled()) {
                SmmDomainHandler.logcat.debug("sync is aborted because disable flag is raised");
                return null;
            } else {
                SeSynchronizationTask.SyncResult result = syncResult;
                // A caller-supplied result lets the caller read the outcome; otherwise a private
                // one is used.
                if(syncResult == null) {
                    result = new SeSynchronizationTask.SyncResult();
                }
                String threadName;
                synchronized(this) {
                    if(!this.isConnectionActive()) {
                        throw new SeException(this.seLogicalName + " is not active", this.seLogicalName);
                    }
                    if(this.syncTask != null) {
                        this.abortSynchronizationTask();
                    }
                    ++this.syncCount;
                    threadName = "SmmSync(" + this.syncCount + ")-" + this.seLogicalName;
                    this.setSmSynchronizationFailuresPercentage(-1);
                    if(SmmDomainHandler.this.smmMBean.getPullMode()) {
                        if(!this.isRedundancyStatusActive) {
                            SmmDomainHandler.logcat.debug("pull-sync is not performed on standby box");
                            this.setSmSynchronizationFailuresPercentage(0);
                            return null;
                        }

                        this.syncTask = new SePullSynchronizationTask(SmmDomainHandler.this.subscriberDb, this, SmmDomainHandler.this.mbeanServer, SmmDomainHandler.this.smmMBean, SmmDomainHandler.this.domain, this.seLogicalName, this.rpcSession.getIpAddress(), threadName, reason, SmmDomainHandler.this.smmMBean.getPullSyncTaskRate(), this.isRedundancyStatusActive(), result);
                    } else {
                        this.syncTask = new SePushSynchronizationTask(SmmDomainHandler.this.subscriberDb, this, SmmDomainHandler.this.mbeanServer, SmmDomainHandler.this.smmMBean, SmmDomainHandler.this.domain, this.seLogicalName, this.rpcSession.getIpAddress(), threadName, reason, -1, this.isRedundancyStatusActive(), result);
                    }

                    this.syncTaskThread = new Thread(this.syncTask, threadName);
                    this.syncTaskThread.start();
                }

                // Waiting means joining the thread. An interruption is only logged, and the result
                // is then checked even if the task has not ended.
                if(!immediateReturn) {
                    try {
                        this.syncTaskThread.join();
                    } catch (InterruptedException e) {
                        SmmDomainHandler.logcat.warn("joining to " + threadName + " was interrupted", e);
                    }
                    if(result != null && result.getResult() != null) {
                        throw new SeException(result.getResult(), this.seLogicalName);
                    }
                }

                return this.syncTaskThread;
            }
        }

        /**
         * Pre-increments and returns the new count, so the first missed reply gives 1 and
         * handleReply logs it.
         */
        public long incMissedReplyExceptionCounter() {
            return ++this.missedReplyExceptionCounter;
        }

        public final long getMissedReplyExceptionCounter() {
            return this.missedReplyExceptionCounter;
        }

        /**
         * Agents with major 3 and minor 0.5 or later, or any higher major, take signalSyncStart
         * with the report flag. Older ones get a separate partyDBSyncStart on the SE API when
         * reporting, then the signal without the flag. A down connection is logged at info level
         * and other wrapper errors at error level.
         */
        public void signalSyncStart(boolean reportToOs) {
            try {
                SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(this.rpcSession);
                if(this.isManagerSupportedAtSce()) {
                    newApi.signalSyncStart(reportToOs);
                } else {
                    if(reportToOs) {
                        SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(this.rpcSession);
                        oldApi.partyDBSyncStart();
                    }

                    newApi.signalSyncStart();
                }
            } catch (ConnectionDownException ex) {
                SmmDomainHandler.logcat.info("Session is not connected - failed to send signal sync start to the sce agent " + this.rpcSession.getIpAddress());
            } catch (WrapperException we) {
                SmmDomainHandler.logcat.error("signalSyncStart error: ", we);
            }

        }

        /**
         * Tells the agent that SM is connected; setConnectionToActive calls it after the flag is
         * set. Failures are logged as fatal and not rethrown.
         */
        public synchronized void signalSMConectedToSE() {
            try {
                SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(this.rpcSession);
                newApi.smConnectionEstablished();
            } catch (Exception exp) {
                SmmDomainHandler.logcat.fatal("Unable to call SCE agent SM Connection established method", exp);
            }

        }

        /**
         * Sent only while the connection is active.
         */
        public synchronized void signalSMDisconectedFromSE() {
            if(this.isConnectionActive()) {
                try {
                    SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(this.rpcSession);
                    newApi.smDisconnected();
                } catch (Exception exp) {
                    SmmDomainHandler.logcat.fatal("Unable to call SCE agent SM Connection down method", exp);
                }

            }
        }

        /**
         * Counterpart of signalSyncStart. Newer agents take the success and report flags together;
         * older ones get partyDBSyncEnd when reporting and then signalSyncEnd with only the
         * success flag.
         */
        public void signalSyncEnd(boolean success, boolean reportToOs) {
            try {
                SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(this.rpcSession);
                if(this.isManagerSupportedAtSce()) {
                    newApi.signalSyncEnd(success, reportToOs);
                } else {
                    if(reportToOs) {
                        SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(this.rpcSession);
                        oldApi.partyDBSyncEnd();
                    }

                    newApi.signalSyncEnd(success);
                }
            } catch (ConnectionDownException ex) {
                SmmDomainHandler.logcat.info("Session is not connected - failed to send signal sync start to the sce agent " + this.rpcSession.getIpAddress());
            } catch (WrapperException we) {
                SmmDomainHandler.logcat.error("signalSyncEnd error: ", we);
            }

        }

        /**
         * The VPN sync start goes to the agent API without a version check.
         */
        public void signalVpnSyncStart(boolean reportToOs) {
            try {
                SmmSEAgentApi api = SmmSEAgentApiFactory.createSmmSEAgentApi(this.rpcSession);
                api.signalVpnSyncStart(reportToOs);
            } catch (ConnectionDownException ex) {
                SmmDomainHandler.logcat.info("Session is not connected - failed to send signal vpn sync start to the sce agent " + this.rpcSession.getIpAddress());
            } catch (WrapperException we) {
                SmmDomainHandler.logcat.error("signalVpnSyncStart error: ", we);
            }

        }

        public void signalVpnSyncEnd(boolean success, boolean reportToOs) {
            try {
                SmmSEAgentApi api = SmmSEAgentApiFactory.createSmmSEAgentApi(this.rpcSession);
                api.signalVpnSyncEnd(success, reportToOs);
            } catch (ConnectionDownException ex) {
                SmmDomainHandler.logcat.info("Session is not connected - failed to send signal vpn sync end to the sce agent " + this.rpcSession.getIpAddress());
            } catch (WrapperException we) {
                SmmDomainHandler.logcat.error("signalVpnSyncEnd error: ", we);
            }

        }

        /**
         * Uses the agent API for newer agents and the SE API for older ones, as the methods below
         * also do.
         */
        public void removeAllIntroducedPartyMappings(boolean sendStates) throws WrapperException {
            if(this.isManagerSupportedAtSce()) {
                SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(this.rpcSession);
                newApi.removeAllIntroducedPartyMappings(sendStates);
                SmmDomainHandler.logcat.debug("removeAllIntroducedPartyMappings NEW");
            } else {
                SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(this.rpcSession);
                oldApi.removeAllIntroducedPartyMappings(sendStates);
                SmmDomainHandler.logcat.debug("removeAllIntroducedPartyMappings OLD");
            }

        }

        public void removeAllIntroducedParties() throws WrapperException {
            if(this.isManagerSupportedAtSce()) {
                SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(this.rpcSession);
                newApi.removeAllIntroducedParties();
                SmmDomainHandler.logcat.debug("removeAllIntroducedParties NEW");
            } else {
                SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(this.rpcSession);
                oldApi.removeAllIntroducedParties();
                SmmDomainHandler.logcat.debug("removeAllIntroducedParties OLD");
            }

        }

        public void sendAllPullNotifications() throws WrapperException {
            if(this.isManagerSupportedAtSce()) {
                SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(this.rpcSession);
                newApi.sendAllPullNotifications();
                SmmDomainHandler.logcat.debug("sendAllPullNotifications NEW");
            } else {
                SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(this.rpcSession);
                oldApi.sendAllPullNotifications();
                SmmDomainHandler.logcat.debug("sendAllPullNotifications OLD");
            }

        }

        /**
         * Reads one bulk of introduced parties from the position given by the two iterator halves;
         * extractGetIntroducedBulkResults decodes the result.
         */
        public Object getIntroducedBulk(long bulkSize, long iterHigh, long iterLow) throws WrapperException {
            if(this.isManagerSupportedAtSce()) {
                SmmDomainHandler.logcat.debug("getIntroducedBulk NEW");
                SmmSEAgentApi newApi = SmmSEAgentApiFactory.createSmmSEAgentApi(this.rpcSession);
                return newApi.getIntroducedBulk(bulkSize, iterHigh, iterLow);
            } else {
                SmmDomainHandler.logcat.debug("getIntroducedBulk OLD");
                SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(this.rpcSession);
                return oldApi.getIntroducedBulk(bulkSize, iterHigh, iterLow);
            }
        }

        /**
         * IPv6 bulk reads go through the SE API regardless of the agent version.
         */
        public Object getIntroducedBulkIPv6(long bulkSize, long iterHigh, long iterLow) throws WrapperException {
            SmmDomainHandler.logcat.debug("getIntroducedBulkIPv6");
            SEApiImpl oldApi = (SEApiImpl)SEApiFactory.createSEApi(this.rpcSession);
            return oldApi.getIntroducedBulkIPv6(bulkSize, iterHigh, iterLow);
        }


        public ArrayList extractGetIntroducedBulkIPv6Results(Object results) {
            SEApiImpl seApi = (SEApiImpl)SEApiFactory.createSEApi(this.rpcSession);
            return seApi.extractGetIntroducedBulkIPv6Results(results);
        }

        public ArrayList extractGetIntroducedBulkResults(Object results) {
            SEApiImpl seApi = (SEApiImpl)SEApiFactory.createSEApi(this.rpcSession);
            return seApi.extractGetIntroducedBulkResults(results);
        }

        /**
         * Version gates. Examples: 3/0.5 allows only the manager API, 3/1.0 adds cascade sync, and
         * 3/1.5 adds tunneled IPs. Any major above 3 allows all three, and the -1 defaults allow
         * none.
         */
        private boolean isManagerSupportedAtSce() {
            return this.majorVersion > 3 || this.majorVersion == 3 && this.minorVersion >= 0.5D;
        }

        public boolean isCascadeSyncSupportedAtSce() {
            return this.majorVersion > 3 || this.majorVersion == 3 && this.minorVersion >= 1.0D;
        }

        public boolean isTunneledIpSupportedAtSce() {
            return this.majorVersion > 3 || this.majorVersion == 3 && this.minorVersion >= 1.5D;
        }

        private byte[] convertByteListToByteArray(LinkedList list) {
            if(list != null && list.size() != 0) {
                byte[] val = new byte[list.size()];
                int index = 0;

                Byte num;
                for(Iterator iter = list.iterator(); iter.hasNext(); val[index++] = num.byteValue()) {
                    num = (Byte)iter.next();
                }

                return val;
            } else {
                return null;
            }
        }
    }

    /**
     * Separate logger for SEHandler's stream and connection messages. As a static field it is
     * initialized with the class, before any handler logs.
     */
    private static Logger seHandlerLogcat = Logger.getLogger(SEHandler.class);
}
