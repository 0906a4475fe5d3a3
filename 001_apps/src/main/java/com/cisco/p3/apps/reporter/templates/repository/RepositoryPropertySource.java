/*
 * Exposes a FileTemplateRepository to the Eclipse properties view as four read-only entries:
 * folder, name, version and id. getPropertyDescriptors declares the ids, and getPropertyValue maps
 * each id back to a getter on the wrapped repository. The set and reset methods do nothing, so
 * edits made in the view have no effect.
 */
package com.cisco.p3.apps.reporter.templates.repository;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import java.io.IOException;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

class RepositoryPropertySource implements IPropertySource {
    
    private FileTemplateRepository rep;
    
    public RepositoryPropertySource(FileTemplateRepository rep) {
        this.rep = rep;
    }

    public Object getEditableValue() {
        return null;
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        
        PropertyDescriptor name = new PropertyDescriptor("reporter.repository.name", "name"); //$NON-NLS-1$ //$NON-NLS-2$
        name.setDescription("name of this repository"); //$NON-NLS-1$
        
        PropertyDescriptor version = new PropertyDescriptor("reporter.repository.version", "version"); //$NON-NLS-1$ //$NON-NLS-2$
        version.setDescription("version of this repository"); //$NON-NLS-1$
        
        PropertyDescriptor id = new PropertyDescriptor("reporter.repository.id", "id"); //$NON-NLS-1$ //$NON-NLS-2$
        id.setDescription("id of this repository"); //$NON-NLS-1$
        
        PropertyDescriptor folder = new PropertyDescriptor("reporter.repository.folder", "folder"); //$NON-NLS-1$ //$NON-NLS-2$
        folder.setDescription("location folder of this repository"); //$NON-NLS-1$
        
        // The ids declared here must match the strings tested in getPropertyValue, or the view
        // shows empty values.
        return new IPropertyDescriptor[] { folder, name, version, id }; 
    }

    public Object getPropertyValue(Object id) {
        if (id instanceof String) {
            if (((String)id).equals("reporter.repository.name")) { //$NON-NLS-1$
                return rep.getName();
            } 
            if (((String)id).equals("reporter.repository.version")) { //$NON-NLS-1$
                return rep.getVersion();
            }
            if (((String)id).equals("reporter.repository.id")) { //$NON-NLS-1$
                // The id is boxed into an Integer because the view expects an object value.
                return new Integer(rep.getId());
            }
            if (((String)id).equals("reporter.repository.folder")) { //$NON-NLS-1$
                try {
                    // The canonical path resolves relative parts; if that throws IOException, the
                    // unresolved path is shown instead.
                    return rep.getRepositoryFolder().getCanonicalPath();
                } catch (IOException e) {
                    ReporterPlugin.logError("RepositoryPropertySource::getPropertyValue - can't get canonical path", e);
                    return rep.getRepositoryFolder().getPath();
                }
            }
        }
        // Non-string ids and unknown ids give null.
        return null;
    }

    /**
     * Every property is reported as set, whatever the id.
     */
    public boolean isPropertySet(Object id) {
        return true;
    }

    public void resetPropertyValue(Object id) {
    }

    public void setPropertyValue(Object id, Object value) {       
    }

}
