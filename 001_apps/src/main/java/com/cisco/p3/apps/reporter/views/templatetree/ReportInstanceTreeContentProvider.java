/*
 * Supplies a JFace tree viewer with report templates and their report instances. getElements picks
 * the roots: a FavoriteManager's single favorite group, or a template repository's groups.
 * getChildren expands groups and templates into report instances. Group children and every parent
 * lookup use the plugin-wide favorite manager from ReporterPlugin.getDefault(), so they show that
 * shared favorites state rather than the element passed in. hasChildren decides per element type
 * whether to show an expander, and dispose and inputChanged do nothing.
 */
package com.cisco.p3.apps.reporter.views.templatetree;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateGroup;
import com.cisco.p3.apps.reporter.templates.repository.FavoriteManager;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class ReportInstanceTreeContentProvider implements ITreeContentProvider
{
	/**
	 * One shared zero-length result for unrecognized elements, so callers get an array rather than
	 * null.
	 */
	final Object[] emptyArray = new Object[0];

	private TreeViewer viewer = null;

	public ReportInstanceTreeContentProvider()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren( Object element )
	{
		if( element instanceof Template )
		{
			return ((Template)element).getReportInstances().toArray();
		}
		else if( element instanceof TemplateGroup )
		{
			// Every TemplateGroup yields the same list, the favorite report instances, whichever
			// group is passed in.
			return ReporterPlugin.getDefault().getFavoriteManager().getFavoriteReportInstances().toArray();
		}
		else if( element instanceof FavoriteManager )
		{
			return new Object[] { ((FavoriteManager)element).getFavoriteGroup() };
		}

		return emptyArray;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent( Object element )
	{
		// Parents mirror the favorites tree: a group sits under the favorite manager, and
		// templates and report instances both sit under the favorite group. Any other element has
		// no parent.
		if( element instanceof TemplateGroup )
		{
			return ReporterPlugin.getDefault().getFavoriteManager();
		}
		else if( element instanceof Template )
		{
			return ReporterPlugin.getDefault().getFavoriteManager().getFavoriteGroup();
		}
		else if( element instanceof ReportInstance )
		{
			return ReporterPlugin.getDefault().getFavoriteManager().getFavoriteGroup();
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren( Object element )
	{
		if( element instanceof ITemplateRepository )
		{
			ITemplateRepository repository = (ITemplateRepository)element;
			// A repository for which isNotInitializedStatic is true counts as expandable even with
			// zero template groups. Otherwise it needs at least one group.
			if( (repository != null)
					&& (repository.isNotInitializedStatic() || (repository.getTemplateGroups().size() > 0) ) )
			{
				return true;
			}
			return false;
		}
		else if( element instanceof TemplateGroup )
		{
			// Reuses getChildren, so a group is expandable exactly when there is at least one
			// favorite report instance.
			if( getChildren( element ).length > 0 )
			{
				return true;
			}
			return false;
		}

		else if( element instanceof Template )
		{
			ArrayList reports = ((Template)element).getReportInstances();
			// A null report list is treated like an empty one.
			if( (reports != null) && (reports.size() > 0) )
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements( Object inputElement )
	{
		if( inputElement instanceof FavoriteManager )
		{
			FavoriteManager favMan = (FavoriteManager)inputElement;
			return new Object[] { favMan.getFavoriteGroup() };
		}
		else if( inputElement instanceof ITemplateRepository )
		{
			return ((ITemplateRepository)inputElement).getTemplateGroups().toArray();
		}
		else
		{
			// Any other input is logged with its class name and gives an empty tree.
			ReporterPlugin.logError( "TemplateRepositoryTreeContentProvider::getElements - input is not recognized - "
					+ inputElement.getClass().getName(), null );

			return emptyArray;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose()
	{

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
	{
	}
}
