/*
 * Supplies the template tree's content by walking a fixed hierarchy: a RepositoriesManager root
 * holds repositories, each repository holds template groups, each group holds templates, and each
 * template holds report instances. getChildren and getParent walk that hierarchy down and up,
 * hasChildren answers by checking the same lists, and getElements picks the top level. When
 * exactly one repository is loaded, its groups become the top level and the repository node itself
 * is skipped. Empty or failed loads appear as single String entries, which have no children and no
 * parent here.
 */
package com.cisco.p3.apps.reporter.views.templatetree;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateGroup;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * <p>
 * Presents the templates as a tree that the user can pick frrom.
 */
public class TemplateRepositoryTreeContentProvider
    implements
        ITreeContentProvider {

    final Object[] emptyArray = new Object[] {}; //getChildren() must return non-null

    private TreeViewer viewer = null;

    public TemplateRepositoryTreeContentProvider() {
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object parent) {
        // Only the RepositoriesManager branch assigns this.
        ITemplateRepository[] repositories;

        if (parent instanceof Template) {
            Template template = (Template) parent;
            ArrayList<ReportInstance> reports = template.getReportInstances();
            return reports.toArray();
        }
        else if (parent instanceof TemplateGroup) {
            TemplateGroup group = (TemplateGroup) parent;
            ArrayList<Template> templates = group.getTemplates();
            return templates.toArray();
        }
        else if (parent instanceof ITemplateRepository) {
            ITemplateRepository repo = (ITemplateRepository) parent;
            ArrayList<TemplateGroup> groups = repo.getTemplateGroups();
            return groups.toArray();
        }
        else if (parent instanceof RepositoriesManager) {
            RepositoriesManager mgr = (RepositoriesManager) parent;
            repositories = mgr.getTemplateRepositories();
            // A null array is reported as a failed load and an empty array as no templates; both
            // are shown as one plain String node, which falls through to the empty result in every
            // method below.
            if (repositories == null) {
                return new String[] {"templates failed to load"};
            } else if (repositories.length == 0) {
                return new String[] {"no templates found"};
            } else if (repositories.length == 1) {
                // With one repository its groups are returned directly, matching getElements, so
                // the lone repository never appears as a node.
                return repositories[0].getTemplateGroups().toArray();
            } else {
                return repositories;
            }
        }
        
        return emptyArray;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element) {

        if (element instanceof ITemplateRepository) {
            // Every repository has the plugin's shared RepositoriesManager as its parent, even
            // though that manager is the input and not a visible node.
            return ReporterPlugin.getDefault().getRepositoriesManager(); // the root
        }
        else if (element instanceof TemplateGroup) {
            TemplateGroup group = (TemplateGroup) element;
            ITemplateRepository parent = group.getRepository();
            return parent;
        }
        else if (element instanceof Template) {
            Template template = (Template) element;
            TemplateGroup parent = template.getGroup();
            return parent;
        }
        else if (element instanceof ReportInstance) {
            ReportInstance reportInstance = (ReportInstance) element;
            Template parent = reportInstance.getTemplate();
            return parent;
        }
        // Strings and unknown objects have no parent.
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object element) {
        if (element instanceof ITemplateRepository)
        {
            ITemplateRepository repo = (ITemplateRepository) element;
            // The || short-circuits, so a repository that reports isNotInitializedStatic() counts
            // as expandable without getTemplateGroups() being called; its groups are fetched only
            // when getChildren is asked.
            if (repo != null
                    && (repo.isNotInitializedStatic() || repo.getTemplateGroups().size() > 0)) {
                return true;
            }
            return false;
        }
        else if (element instanceof TemplateGroup)
        {
            TemplateGroup group = (TemplateGroup) element;
            ArrayList<Template> templates = group.getTemplates();
            // A null template list is treated the same as an empty one.
            if (templates != null && templates.size() > 0) {
                return true;
            }
            return false;
        }
        else if (element instanceof Template) {
            Template template = (Template) element;
            ArrayList<ReportInstance> reports = template.getReportInstances();
            if (reports != null && reports.size() > 0)
                return true;
            return false;
        }
        else
            return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object element) {
        if (element instanceof RepositoriesManager) {
            RepositoriesManager mgr = ((RepositoriesManager) element);
            ITemplateRepository[] repositories = mgr.getTemplateRepositories();
            // Unlike getChildren, a null repository array here fails the assertion instead of
            // showing a message node.
            Assert.isNotNull(repositories, "null repositories");
            int size = repositories.length;

            // Example: with two repositories the two repository nodes are the roots; with one, the
            // roots are its groups, obtained through getChildren.
            if(size == 0)
                return new String[] {"no templates are currently loaded"};
            else if (size == 1)
                return getChildren(repositories[0]);    // when a single repository, don't show it
            else // > 1 loaded, show the root of each.
                return repositories;
        }
        else if (element instanceof ITemplateRepository) {
            // A repository as input shows its groups at the top.
            return ((ITemplateRepository) element).getTemplateGroups().toArray();
        }
        else {
            // Any other input is logged and leaves the tree empty.
            ReporterPlugin.logError(
                "TemplateRepositoryTreeContentProvider::getElements - input is not recognized - " + element.getClass().getName(),
                null);
            return emptyArray;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {

    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
