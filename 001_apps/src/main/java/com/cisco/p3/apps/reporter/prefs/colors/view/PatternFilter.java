package com.cisco.p3.apps.reporter.prefs.colors.view;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.text.StringMatcher;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The standard filter to show filtered widgets
 */
public class PatternFilter extends ViewerFilter {
	private StringMatcher matcher;

	/**
	 * Filtered children per parent element; emptied whenever the pattern changes.
	 */
	private Map cache = new HashMap();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ViewerFilter#filter(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object[])
	 */
	public Object[] filter(Viewer v, Object parent, Object[] elements) {
		if (matcher == null)
			return elements;
		// Results are reused per parent until setPattern clears the cache, so a changed model
		// needs a new setPattern call to refilter.
		Object[] result = (Object[]) cache.get(parent);
		if (result == null) {
			result = super.filter(v, parent, elements);
			cache.put(parent, result);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		ITreeContentProvider cp = (ITreeContentProvider) ((AbstractTreeViewer) viewer).getContentProvider();
		Object[] children = cp.getChildren(element);
		// An element with children stays only if some descendant matches; recursing through filter
		// caches each subtree too.
		if (children.length > 0)
			return filter(viewer, element, children).length > 0;

		String labelText = ((ILabelProvider) ((StructuredViewer) viewer).getLabelProvider()).getText(element);
		if (labelText == null)
			return false;
		return match(labelText);
	}

	/**
	 * Set the pattern for matching the filtered widgets
	 * @param pattern the pattern string
	 */
	public void setPattern(String pattern) {
		cache.clear();
		// Null or empty turns filtering off; otherwise '*' is appended to the pattern.
		if (pattern == null || pattern.equals(""))
			matcher = null;
		else
			matcher = new StringMatcher(pattern + "*", true, false);
	}

	/**
	 * Match the filter
	 * @param element the element to be used for matching
	 * @return true if the element is a match
	 */
	protected boolean match(String element) {
		// Reached only through filter, which returns early when matcher is null.
		return matcher.match(element);
	}
}
