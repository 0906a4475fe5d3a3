/*
 * Tree filter for one mode: an IModeDependent element stays visible only if compatibleWith(mode)
 * returns true, and every other element always stays visible. ApplyViewFilterAction finds the
 * filters it installed by this type.
 */
package com.cisco.p3.apps.reporter.actions;

import com.cisco.p3.apps.reporter.templates.IModeDependent;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

class ModeViewerFilter extends ViewerFilter {
	
	private String mode;
	public ModeViewerFilter(String mode) {
		this.mode = mode;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IModeDependent) {
			IModeDependent md = (IModeDependent)element;
			return md.compatibleWith(mode);
		}
		return true;
	}

}
