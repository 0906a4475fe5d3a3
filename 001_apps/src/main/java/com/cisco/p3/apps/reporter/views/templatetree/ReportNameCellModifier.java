package com.cisco.p3.apps.reporter.views.templatetree;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;

/**
 * Lets the user modify a report instance name. The values returned from getValue() are
 * strings.
 */
public class ReportNameCellModifier implements ICellModifier
{
	/**
	 * Must match the viewer's column property for modify and canModify to accept the edit.
	 */
	public static final String NAME_PROPERTY = "reportInstanceName";

	// Are we editing?
	boolean editingSessionAfoot = false;

	// Viewer to update after a name change.
	private TreeViewer tv;

	/**
	 * Create a new instance of the cell modifier.
	 * 
	 * @param aTreeViewer
	 */
	public ReportNameCellModifier( TreeViewer aTreeViewer )
	{
		super();
		this.tv = aTreeViewer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object, java.lang.String,
	 * java.lang.Object)
	 */
	public void modify( Object element, String property, Object value )
	{
		// The viewer may pass the tree Item instead of the model object, so unwrap it to its data.
		if( element instanceof Item )
		{
			element = ((Item)element).getData();
		}

		if( (element instanceof ReportInstance) && property.equals( NAME_PROPERTY ) )
		{
			// A null value skips the rename, but the row is still refreshed, the session still
			// ends and the change events still fire.
			if( value != null )
			{
				ReportInstance rep = (ReportInstance)element;

				// remove the stored copy under the old name, then save under the new one
				rep.removeFromDiskAsync();
				rep.setName( value.toString() );
				rep.saveToDiskAsync();
			}

			tv.update( element, new String[] { NAME_PROPERTY } );

			// Once this is cleared, canModify refuses every edit until
			// setEditingSessionAfoot(true) is called again.
			editingSessionAfoot = false;
			// Listeners of both the repositories manager and the favorite manager are told about
			// the changed instance.
			ReporterPlugin.getDefault().getRepositoriesManager()
					.fireRepositoriesChanged( null, element, 9 );
			ReporterPlugin.getDefault().getFavoriteManager()
					.fireRepositoriesChanged( element, 9 );
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object,
	 * java.lang.String)
	 */
	public Object getValue( Object element, String property )
	{
		if( element instanceof ReportInstance )
		{
			ReportInstance rep = (ReportInstance)element;
			if( property.equals( NAME_PROPERTY ) )
			{
				return rep.getName();
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ICellModifier#canModify(java.lang.Object, java.lang.String)
	 */
	public boolean canModify( Object element, String property )
	{
		// Edits are only allowed after a session has been started through
		// setEditingSessionAfoot(true).
		if( !editingSessionAfoot )
		{
			return false;
		}

		if( (element instanceof ReportInstance) && property.equals( NAME_PROPERTY ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * @return Returns the editingSessionAfoot.
	 */
	public boolean isEditingSessionAfoot()
	{
		return editingSessionAfoot;
	}

	/**
	 * @param editingSessionAfoot
	 *            The editingSessionAfoot to set.
	 */
	public void setEditingSessionAfoot( boolean editingSessionAfoot )
	{
		this.editingSessionAfoot = editingSessionAfoot;
	}

}
