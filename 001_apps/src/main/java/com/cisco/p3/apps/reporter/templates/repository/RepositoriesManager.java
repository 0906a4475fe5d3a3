/*
 * Builds and tracks template repositories from the plugin's "templates" extension point and tells
 * registered listeners when the set changes. init loads every current extension, then subscribes
 * to registry changes so that extensions added or removed later go through the same parse-and-add
 * or parse-and-remove path. parseRepositoryConf turns each configuration element into a
 * RepositoryDescriptor, and addRepositoryForDescriptor builds a FileTemplateRepository from it.
 * descriptorMap remembers which repository each descriptor produced so that it can be removed
 * later. Successful adds, removals and every reload call fireRepositoriesChanged, with kind 0 for
 * an add, 1 for a removal and 4 for a reload.
 */
package com.cisco.p3.apps.reporter.templates.repository;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.prefs.RepositoryPreference;
import com.cisco.p3.apps.reporter.templates.TemplateInitializationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Hold a set of repositories, fire repositories change event
 *
 */
public class RepositoriesManager implements IRegistryChangeListener {
    /** list of repository listeners */
    private List listeners = Collections.synchronizedList(new ArrayList());
    
    /** list of known template repositories */
    private List repositories = new ArrayList();
    
    /** template repositories extension point id */
    private static final String REPOSITORIES_EXTENSION_POINT_ID = "templates";
    
    /**
     * Element and attribute names expected in contributed markup: a repository element holds name,
     * type and location attributes, plus an optional modes child whose mode children each carry a
     * name attribute.
     */
    private static final Object TAG_REPOSITORY = "repository"; //$NON-NLS-1$
    private static final String TAG_NAME = "name"; //$NON-NLS-1$
    private static final String TAG_TYPE = "type"; //$NON-NLS-1$
    private static final String TAG_LOCATION = "location"; //$NON-NLS-1$
    private static final String TAG_MODES = "modes"; //$NON-NLS-1$
    private static final String TAG_MODE = "mode"; //$NON-NLS-1$
    private static final String TAG_MODENAME = "name"; //$NON-NLS-1$
    
    /**
     * Only the files type is accepted by addRepositoryForDescriptor; any other type value is
     * logged and ignored.
     */
    private static final Object REPO_TYPE_FILES = "files"; //$NON-NLS-1$
    /* not supported yet */
    private static final Object REPO_TYPE_WEB = "web"; //$NON-NLS-1$  
    private static final Object REPO_TYPE_DATABASE = "database"; //$NON-NLS-1$
    
    /**
     * Keys are descriptors parsed from the registry. Removal looks up a freshly parsed descriptor,
     * so it finds the entry only if RepositoryDescriptor's equality matches the descriptor stored
     * at add time.
     */
    private HashMap /* RepositoryDescriptor -> ITemplateRepository */
        descriptorMap = new HashMap();
    
    /**
     * called by plugin when initializing 
     *
     */
    public void init() {
        // Existing extensions are loaded before the listener is registered, so registryChanged
        // only has to handle later deltas.
        initializeFromExtensions(); 
        Platform.getExtensionRegistry().addRegistryChangeListener(this);
    }
    
    /**
     * load repositories based on extensions
     */
    private void initializeFromExtensions() {
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(
                "com.cisco.p3.apps.reporter", REPOSITORIES_EXTENSION_POINT_ID);

        // Without the extension point no repositories are loaded; the method logs and returns
        // instead of failing.
        if (point == null) {
            ReporterPlugin.logError("RepositoriesManager::initializeFromExtensions - missing templates", null);
            return;
        }

        IExtension[] extensions = point.getExtensions();

        for (int i = 0; i < extensions.length; i++) {
            IConfigurationElement[] elements = extensions[i].getConfigurationElements();

            for (int j = 0; j < elements.length; j++) {
                // Invalid elements come back as null and are skipped, so one bad contribution does
                // not stop the rest from loading.
                RepositoryDescriptor descriptor = parseRepositoryConf(elements[j]);
                if (descriptor != null) {
                    addRepositoryForDescriptor(descriptor);
                }
            }
        }
    }
    
    /**
     * implementation of IRegistryChangeListener.registryChanged()
     */
    public void registryChanged(IRegistryChangeEvent event) {
        IExtensionDelta[] deltas = event.getExtensionDeltas();
        for (int i = 0; i < deltas.length; i++) {
            IExtensionDelta delta = deltas[i];
            // Deltas for other extension points are ignored by comparing each delta's point
            // against a fresh lookup of the templates point.
            if (delta.getExtensionPoint().equals(
                    Platform.getExtensionRegistry().getExtensionPoint("com.cisco.p3.apps.reporter", REPOSITORIES_EXTENSION_POINT_ID))) {
                IExtension extension = delta.getExtension();
                int kind = delta.getKind();
                IConfigurationElement[] elements = extension.getConfigurationElements();
                for (int j = 0; j < elements.length; j++) {
                    RepositoryDescriptor descriptor = parseRepositoryConf(elements[j]);
                    if (descriptor != null) {
                        if (kind == IExtensionDelta.ADDED) {
                            addRepositoryForDescriptor(descriptor);
                        } else if (kind == IExtensionDelta.REMOVED) {
                            removeRepositoryForDescriptor(descriptor);
                        } else {
                            ReporterPlugin.logError("RepositoriesManager::registryChanged - unknown kind " + kind, null);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * remove the repository that was generated from this descriptor
     * @param descriptor
     */
    private void removeRepositoryForDescriptor(RepositoryDescriptor descriptor) {
        // A descriptor with no mapping, such as one whose repository failed to construct, is only
        // logged.
        if (descriptorMap.containsKey(descriptor)) {
            ReporterPlugin.logDebug("RepositoriesManager::removeRepositoryForDescriptor - removing" + descriptor, null);
            /* first remove from known repositories */
            ITemplateRepository repository = (ITemplateRepository) descriptorMap.get(descriptor);
            // removeRepository calls the repository's removeHook and fires a kind 1 event before
            // the mapping is dropped.
            removeRepository(repository);
            descriptorMap.remove(descriptor);
        } else {
            ReporterPlugin.logError("RepositoriesManager::removeRepositoryForDescriptor - cannot remove repository "
                    + descriptor, null);
        }
    }
    
    /**
     * given a repository descriptor, add an appropriate
     * repository instance to the list of known repositories
     * @param descriptor a repository descriptor
     */
    private void addRepositoryForDescriptor(final RepositoryDescriptor descriptor) {
        ReporterPlugin.logDebug("RepositoriesManager::addRepositoryForDescriptor - adding "
                + descriptor, null);
        if (!descriptor.getType().equals(REPO_TYPE_FILES)) {
            ReporterPlugin.logError("RepositoriesManager::addRepositoryForDescriptor - unsuported type " + descriptor.getType(), null);
        } else {
            String repositoryName = descriptor.getBundleName();
            String repositoryLoc = descriptor.getLocation();
            HashSet supportedModes = descriptor.getSupportedModes();
            try {
                // If construction throws TemplateInitializationException, nothing goes into the
                // list or the map. A later REMOVED delta for the same descriptor then logs that it
                // cannot be removed.
                FileTemplateRepository repository = new FileTemplateRepository(repositoryName,
                        repositoryLoc, supportedModes);
                // addRepository notifies listeners before the descriptor mapping exists.
                addRepository(repository);
                descriptorMap.put(descriptor, repository);
            } catch (TemplateInitializationException e) {
                ReporterPlugin.logError("RepositoriesManager::getTemplateRepositories - " +
                        "Error while adding repository " + repositoryName + " at location " + repositoryLoc, e);
            }
        }
    }
    
    /**
     * given a repository configuration element, try to parse it
     * into a repository descriptor instance
     * @param element an IConfigurationElement to parse
     * @return the descriptor, or null if the element is not valid
     */
    private RepositoryDescriptor parseRepositoryConf(IConfigurationElement element) {
        // Each top-level element must be a repository element; anything else yields null.
        if (!element.getName().equals(TAG_REPOSITORY)) {
          ReporterPlugin.logError("RepositoriesManager::parseRepositoryConf - " +
          "top element is not " +  TAG_REPOSITORY + " but " + element.getName(), null);
          return null;    
        }
        HashSet modes = new HashSet();
        String name = element.getAttribute(TAG_NAME);
        String type = element.getAttribute(TAG_TYPE);
        String location = element.getAttribute(TAG_LOCATION);
        IConfigurationElement []modeConfigurationElements = element.getChildren(TAG_MODES);
        // Modes are read only when exactly one modes child is present. With zero or several, the
        // set stays empty and the descriptor is still valid.
        if ((modeConfigurationElements != null) && (modeConfigurationElements.length == 1)) {
            IConfigurationElement[] modeElements = modeConfigurationElements[0].getChildren(TAG_MODE);
            for (int i = 0, max = modeElements.length; i < max; i++) {
                String modeName = modeElements[i].getAttribute(TAG_MODENAME);
                modes.add(modeName);
            }
        }
        /* we need to have a name type and location at least */
        if ((name == null) || (type == null) || (location == null)) {
            // The contributor's namespace is logged to show which contribution is malformed; a
            // missing attribute prints as null between the slashes.
            ReporterPlugin.logError("RepositoriesManager::parseRepositoryConf - " +
                                    "bad repository data in " + element.getNamespace() + 
                                    ": " + name + "/" + type + "/" + location, null);
             return null;
        }
        // The contributor namespace is stored in the descriptor alongside the parsed attributes
        // and mode names.
        return new RepositoryDescriptor(name, type, location, element.getNamespace(), modes);
    }
    
    /**
     * add repository to known list of repositories
     * @param rep
     */
    public void addRepository(ITemplateRepository rep) {
        repositories.add(rep);
        // Kind 0 marks an addition; every fire call in this class passes null as data.
        fireRepositoriesChanged(rep, null, 0);
    }
    
    /**
     * remove repository from known list of repositories
     * @param rep
     */
    public void removeRepository(ITemplateRepository rep) {
        repositories.remove(rep);
        // removeHook runs on each removal, whether it comes from a registry delta or from a failed
        // reload.
        rep.removeHook();
        fireRepositoriesChanged(rep, null, 1);
    }
    
    /**
     * called to reload the template repository from disk  
     */
    public void reloadRepository(ITemplateRepository rep) {
        try { 
            // Any exception from reload marks the repository as corrupted. It is removed from the
            // list, and its descriptor mapping is dropped through the map's values view, which
            // deletes the backing entry.
            rep.reload();
        } catch (Exception e) {
            ReporterPlugin.logError("RepositoriesManager::reloadRepository - failed to reload, removing repository", e);
            /* repository seems to be corrupted - removing it */
            removeRepository(rep);
            descriptorMap.values().remove(rep);
        }
        // Kind 4 is fired after both outcomes, so listeners also get it for a repository that was
        // just removed.
        fireRepositoriesChanged(rep, null, 4);
    }
    
    /**
     * get our current set of repositories
     * @return
     */
    public ITemplateRepository[] getTemplateRepositories() {
        // Returns a new array sized to the current list, so callers can keep or change it without
        // affecting the manager's list.
        ITemplateRepository[] rep = new ITemplateRepository[repositories.size()];
        repositories.toArray(rep);
        return rep;
    }
    
    /**
     * add repositories change listener
     * @param listener
     */
    public void addRepositoriesChangeListener(IRepositoriesChangeListener listener) {
        listeners.add(listener);
    }
    
    /**
     * remove repositories change listener
     * @param listener
     */
    public void removeRepositoriesChangeListener(IRepositoriesChangeListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * notify all listeners on repositories change
     */
    public void fireRepositoriesChanged(ITemplateRepository repository, Object data, int kind) {
        ReporterPlugin.logDebug("RepositoriesManager::fireRepositoriesChanged - notifying on " + kind, null);        
        // Listeners are copied into an array first, so a listener can add or remove listeners
        // while it is being notified. All events from one call share the same timestamp, though
        // each listener gets its own event object.
        if (!listeners.isEmpty()) {
            long time = System.currentTimeMillis();
            IRepositoriesChangeListener[] rep = new  IRepositoriesChangeListener[listeners.size()];
            listeners.toArray(rep);
            for (int i = 0; i < rep.length; i++) {
                RepositoriesChangeEvent event = new RepositoriesChangeEvent(this, repository, data, kind);
                event.time = time;
                rep[i].repositoriesChanged(event);
            }
        } else {
            ReporterPlugin.logDebug("RepositoriesManager::fireRepositoriesChanged - no listeners", null);
        }
    }
    
    public ImageDescriptor getRepositoryImageDescriptor(ITemplateRepository repository) {
        return null;
    }
    
    /**
     * Builds a preference key that is separate for each repository name and version. For example,
     * name reports, version 2 and preference color give reports/2/color.
     */
    public static String repPrefName(ITemplateRepository rep, RepositoryPreference prefDef) {
       return rep.getName() + "/" + rep.getVersion() + "/" + prefDef.getName();
    }
    
    /**
     * 
     * if this status is of type multi status, we need to return the first
     * error or warning within it so that in ui we can show the right message.
     * 
     * @param rep
     * @return
     */
    public static IStatus getRepositoryActualStatus(ITemplateRepository rep) {
        IStatus s = rep.getStatus();
        // Only direct children are checked, and the first child with ERROR or WARNING bits is
        // returned, not the most severe one. For children OK, WARNING, ERROR, the WARNING child is
        // returned; with no such child, the multi-status itself is returned.
        if (s.isMultiStatus()) {
            IStatus []children = s.getChildren();
            for (int i=0, max=children.length; i < max; i++) {
                if ((children[i].getSeverity() & (IStatus.ERROR | IStatus.WARNING)) != 0) {
                    return children[i];
                }
            }
            return s;
        } else {
            return s;
        }
    }
  
}
