/*
 * Selection provider for the report view, whose selection is the chart legend's components wrapped
 * in a StructuredSelection, or null when the view has no chart. Listeners are kept in a plain
 * list, and incoming selections are ignored.
 */
package com.cisco.p3.apps.reporter.views.report;

import ilog.views.chart.IlvChart;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * This is a non-implemented chart selection provider
 * 
 */
public class ReportViewSelectionProvider implements ISelectionProvider
{

    private ReportView view;
    private ArrayList listeners = new ArrayList();

    public ReportViewSelectionProvider(ReportView view)
    {
        this.view = view;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        listeners.add(listener);
    }

    public ISelection getSelection()
    {
        // The selection is built fresh on each call, so it reflects the legend's components at the
        // moment of asking.
        IlvChart ch = view.getChart();
        if (ch == null)
        {
            return null;
        }

        return new StructuredSelection(ch.getLegend().getComponents());
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        listeners.remove(listener);
    }

    // ignored
    public void setSelection(ISelection selection)
    {
    }

    private void fireSelectionChanged(SelectionChangedEvent event)
    {
        Iterator i = listeners.iterator();
        while (i.hasNext())
        {
            ISelectionChangedListener listener = (ISelectionChangedListener) i.next();
            listener.selectionChanged(event);
        }
    }

}
