package com.lorsaza.apps.engage.util;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The rows of an exported service-configuration table: the columns of an element, the columns
 * of its items, and the feature of the element that holds the items.
 */
public class ServConfRowDescriptor {

    private CsvDescriptor elementDescriptor;

    private CsvDescriptor itemDescriptor;

    private EStructuralFeature itemsList;

    public ServConfRowDescriptor(CsvDescriptor elementDescriptor, CsvDescriptor itemDescriptor,
            EStructuralFeature itemsList) {
        this.elementDescriptor = elementDescriptor;
        this.itemDescriptor = itemDescriptor;
        this.itemsList = itemsList;
    }

    public CsvDescriptor getElementDescriptor() {
        return elementDescriptor;
    }

    public CsvDescriptor getItemDescriptor() {
        return itemDescriptor;
    }

    public Object getElementColumnDescriptor(int index) {
        return elementDescriptor.getColumnDescriptor(index);
    }

    public Object getItemColumnDescriptor(int index) {
        return itemDescriptor.getColumnDescriptor(index);
    }

    public EStructuralFeature getItemsList() {
        return itemsList;
    }
}
