/*
 * Keeps the user's ordered list of favorite report instances and persists it as names in a file
 * under the plugin state directory. init reads that file and resolves each saved name against the
 * report instances of every template repository, rebuilding the list in saved order. During that
 * load the init-stage flag suppresses events and saves. After init, each add or remove notifies
 * the registered listeners and then schedules a background job that rewrites the file from the
 * current list.
 */
package com.cisco.p3.apps.reporter.templates.repository;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Manages the ReportInstances as favorites
 */
public class FavoriteManager implements IRegistryChangeListener {
    /**
     * Name of the favorites file inside the "favorites-reports" folder of the plugin state
     * location. The file holds a long count, then a long position and a UTF name for each
     * favorite.
     */
    public static final String RPT_FILE_NAME = "fav_rpt.dat";

    private static final String REPOSITORIES_EXTENSION_POINT_ID = "templates"; //$NON-NLS-1$

    private static final String FAVORITESS_EXTENSION_POINT_ID = "favorites"; //$NON-NLS-1$

    /**
     * The group named "Favorites", created on init.
     */
    private TemplateGroup favoriteGroup;
    
    /**
     * Null until init has run; each call to init replaces it with a fresh group named "Favorites".
     */
    public TemplateGroup getFavoriteGroup() {
		return favoriteGroup;
	}

    /**
     * The registered repositories change listeners (synchronized list).
     */
    private List listeners;
    /**
     * while init will occur there will no benign saves to disc
     */
    private boolean initStage;

    /**
     * Construct a new FavoriteManager.
     */
    public FavoriteManager() {
        super();
        // Wrapped synchronized so that listeners can be added or removed from other threads while
        // fireRepositoriesChanged copies them out.
        this.listeners = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Initialize the FavoriteManager. Failures are logged and leave the
     * favorites list empty.
     */
    public void init() {
        // The init-stage flag is raised before loading, so adding the loaded favorites fires no
        // events and triggers no save that would rewrite the file mid-load. The finally block
        // lowers the flag on success and on failure alike.
        try {
            setInitStage(true);
            favoriteGroup = new TemplateGroup();
            favoriteGroup.setName("Favorites");
            initializeFromExtensions();
            // Registered as a registry listener, although registryChanged ignores the deltas it
            // receives.
            Platform.getExtensionRegistry()
                    .addRegistryChangeListener(this);
        } catch (Exception e) {
            // Any failure while loading leaves an empty favorites list rather than a partial one.
            ReporterPlugin.logError("Failed to load favorites: ", e);
            myFavoriteReportsArr.clear();
            return;
        } finally {
            setInitStage(false);
        }
    }
    /**
     * Loads the saved favorite report names from the state directory and
     * resolves them against the report instances of all repositories
     */
    private void initializeFromExtensions() {
       // A missing state directory or a missing file simply means there are no saved favorites.
       File location = getStateDirectory();
       if (!location.exists()) {
           return;
       }
       HashMap reportInstancesMap = new HashMap();
       File rpt_file = new File(location, RPT_FILE_NAME);
       if (!rpt_file.exists()) {
    	   return;
       }
       // count keeps the header value and sizes the slot array below. Saved positions must
       // therefore lie between 0 and count - 1, which saveToDisk guarantees.
       long count = 0;
       long index = 0;
       FileInputStream fis = null;
       try {
         fis = new FileInputStream(rpt_file);
         ObjectInputStream ois = new ObjectInputStream(fis);
         count = ois.readLong();
         for (int i = 0; i < count; i++) {
            index = ois.readLong();
            String name = ois.readUTF();
            // If a name appears twice, only its first saved position is kept.
            if (!reportInstancesMap.containsKey(name)) {
            	reportInstancesMap.put(name, index);
            }
         }
         ois.close();
       } catch (IOException e) {
    	 if (fis != null) {
    		 try {
    			 fis.close();
    		 } catch (IOException e2) {
    			 // already failing; the original error is logged below
    		 }
    	 }
    	 rpt_file.delete();
    	 ReporterPlugin.logError("Failed to load favorites: ", e);
    	 return;
       }
       if (reportInstancesMap.isEmpty()) {
    	   return;
       }
       // One slot per saved entry; each slot receives the instance whose name was saved at that
       // position.
       ReportInstance[] rptArr = new ReportInstance[(int)count];
       // load report instances
       ITemplateRepository[] repoArr = ReporterPlugin.getDefault()
       .getRepositoriesManager().getTemplateRepositories();
       // Walks repository, group, template and instance in turn. Every loop condition stops once
       // all names are resolved, since the break below only leaves the innermost loop. Matching is
       // by name alone, and the name is removed on its first match, so the first instance found
       // with that name wins.
       for (int i = 0; !reportInstancesMap.isEmpty() && i < repoArr.length; i++) {
       	ArrayList templateGroupArr = repoArr[i].getTemplateGroups();
       	for (int j = 0; !reportInstancesMap.isEmpty() && j < templateGroupArr.size(); j++) {
       		ArrayList templateArr = ((TemplateGroup)templateGroupArr.get(j)).getTemplates();
       		for (int k = 0; !reportInstancesMap.isEmpty() && k < templateArr.size(); k++) {
       			ArrayList riArr = ((Template)templateArr.get(k)).getReportInstances();
       			for (int l = 0; !reportInstancesMap.isEmpty() && l < riArr.size(); l++) {
       				ReportInstance ri = (ReportInstance)riArr.get(l);
       				if (reportInstancesMap.containsKey(ri.getName())) {
       					Long tmpIndex = (Long)reportInstancesMap.remove(ri.getName());
       					// The stored Long gives the saved position, so the saved order survives
       					// even though repositories are scanned in their own order.
       					rptArr[(int)tmpIndex.longValue()] = ri;
       					if (reportInstancesMap.isEmpty()) {
       						break;
       					}
       				}
       			}       			
       		}
       	}
       }
       // Load favorite report instances
       int index2 = 0;
       // Slots for names with no matching instance stay null and are skipped, which compacts the
       // list: saved A, B, C with B gone becomes A, C at positions 0 and 1. The init stage is
       // still on, so these adds neither notify nor save.
       for (int i = 0; i < rptArr.length; i++) {
       	if (rptArr[i] != null) {
       		addReportInstance(rptArr[i], index2);
       		++index2;
       	}
       }
    }

    /**
     * Order matters here, because it is the order that gets saved. Membership and position are
     * decided by equals on ReportInstance.
     */
    ArrayList<ReportInstance> myFavoriteReportsArr = new ArrayList<ReportInstance>();

    public boolean containsReportInstance(ReportInstance ri) {
    	return myFavoriteReportsArr.contains(ri);
    }
    
    /**
     * Appends the instance, or moves an existing favorite to the end.
     */
    public void addReportInstance(ReportInstance ri) {
    	addReportInstance(ri, myFavoriteReportsArr.size());
    }
    
    /**
     * An instance already present is moved rather than duplicated, and index names a slot in the
     * list as it was before the move. For list A, B, C and add(A, 2), A is found at 0, index drops
     * to 1, removal leaves B, C, and insertion gives B, A, C. An index above the list size makes
     * ArrayList.add throw.
     */
    public void addReportInstance(ReportInstance ri, int index) {
    	if (ri == null) return;
    	if (containsReportInstance(ri)) {
    		int foundIndex = myFavoriteReportsArr.indexOf(ri);
    		if (foundIndex == index) {
    			return;
    		}
    		if (foundIndex < index) --index;
    		myFavoriteReportsArr.remove(foundIndex);
    	}
        myFavoriteReportsArr.add(index, ri);
        if (!isInitStage()) {
            // 5: favorite added
            fireRepositoriesChanged(ri, 5);
        }
    }
    
    /**
     * Returns false without notifying when the instance is not a favorite. Unlike adding, removal
     * notifies even during init, though saving is still held back then.
     */
    public boolean removeReportInstance(ReportInstance ri) {
    	if (!containsReportInstance(ri)) {
    		return false;
    	}
    	int foundIndex = myFavoriteReportsArr.indexOf(ri);
    	myFavoriteReportsArr.remove(foundIndex);
        // 6: favorite removed
        fireRepositoriesChanged(ri, 6);
        return true;
    }
    
    /**
     * Returns the live list itself, so changes made through it bypass notification and saving.
     */
    public ArrayList getFavoriteReportInstances() {
    	return myFavoriteReportsArr;
    }
    
    /**
     * Adds a listener to changes in repositories.
     */
    public void addRepositoriesChangeListener(
            IRepositoriesChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes an existing repositories change listener.
     */
    public void removeRepositoriesChangeListener(
            IRepositoriesChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notifies listeners of changes. Parameters used to configure the
     * RepositoriesChangeEvent
     * 
     * @see IRepositoriesChangeListener#repositoriesChanged(RepositoriesChangeEvent)
     * @see RepositoriesChangeEvent
     */
    public void fireRepositoriesChanged(Object element, int type) {
        // Each listener gets its own event object, all stamped with the same time. The listener
        // list is copied to an array first, so a listener may add or remove listeners while being
        // notified. Callers here pass type 5 for an added favorite and 6 for a removed one.
        ReporterPlugin.logDebug(
                "RepositoriesManager::fireRepositoriesChanged - notifying on "
                        + type, null);

        if (listeners.isEmpty()) {
            ReporterPlugin.logDebug(
                    "RepositoriesManager::fireRepositoriesChanged - no listeners",
                    null);
        } else {
            long time = System.currentTimeMillis();

            IRepositoriesChangeListener[] listenerArr = new IRepositoriesChangeListener[listeners
                    .size()];
            listeners.toArray(listenerArr);
            for (int i = 0; i < listenerArr.length; i++) {
                RepositoriesChangeEvent event = new RepositoriesChangeEvent(
                        this, null, element, type);
                event.time = time;
                listenerArr[i].repositoriesChanged(event);
            }

        }

        // save to disk after a change, unless still initializing
        if (!isInitStage()) {
            saveToDiskAsync();
        }
    }

    /**
     * Saves the favorite reports to disk, in a separate job.
     */
    public void saveToDiskAsync() {
        // A system job is hidden from the progress views. An IOException is logged and reported as
        // an error status instead of propagating.
        Job savingJob = new Job("saving Favorite Reports") { //$NON-NLS-1$
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    saveToDisk();
                } catch (IOException e) {
                    ReporterPlugin.logError(
                            "ReportInstance::saveToDiskAsync - ", e); //$NON-NLS-1$
                    return new Status(IStatus.ERROR,
                            "com.cisco.p3.apps.reporter", IStatus.ERROR,
                            "could not save report", e); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
        };
        savingJob.setPriority(Job.SHORT);
        savingJob.setSystem(true);
        savingJob.schedule();
    }

    /**
     * Saves the favorite reports instances to the plugin's state directory
     * 
     * @throws IOException
     */
    private synchronized void saveToDisk() throws IOException {
        File location = getStateDirectory();
        // first create the directory
        if (!location.exists()) {
            location.mkdirs();
        }
        // now save instances
        File rpt_file = new File(location, RPT_FILE_NAME);
        FileOutputStream fos = null;
        try {
           fos = new FileOutputStream(rpt_file);
           ObjectOutputStream oos = new ObjectOutputStream(
               fos);
           // The position written is simply the loop index over this array copy, which matches how
           // initializeFromExtensions places entries into slots.
           Object[] favorites = myFavoriteReportsArr.toArray();
           oos.writeLong(favorites.length);
           for (int i = 0; i < favorites.length; i++) {
        	  ReportInstance ri = (ReportInstance)favorites[i];
              oos.writeLong(i);
              oos.writeUTF(ri.getName());
           }
           oos.close();
        } catch (IOException e) {
           if (fos != null) {
              try {
                 fos.close();
              } catch (IOException e2) {
                 // already failing; the original error is rethrown below
              }
           }
           // A partly written file is deleted before rethrowing, so the next load finds no file
           // rather than a truncated one.
           rpt_file.delete();
           throw e;
        }
    }

    /**
     * Find the directory used to contain the saved favorite reports.
     */
    private File getStateDirectory() {
       // The folder is created by saveToDisk on first save, so it may not exist yet.
       return ReporterPlugin
       .getDefault().getStateLocation().append("favorites-reports")
       .toFile();
    }

    //extension point code; registry changes are not handled
    public void registryChanged(IRegistryChangeEvent event) {
        // The deltas are fetched, but no action is taken on them.
        event.getExtensionDeltas();
    }
	/**
	 * Both accessors synchronize on this manager, so the save job and other threads see the
	 * current flag.
	 */
	public synchronized boolean isInitStage() {
		return initStage;
	}
	public synchronized void setInitStage(boolean initStage) {
		this.initStage = initStage;
	}	
}
