package com.lorsaza.apps.engage.util;

import java.util.List;

/**
 * The columns of an exported table, each a String (the name of a getter of the object, without
 * "get") or an EStructuralFeature of it.
 */
public class CsvDescriptor {

    private List columnsDescriptors;

    public CsvDescriptor(List columnsDescriptors) {
        this.columnsDescriptors = columnsDescriptors;
    }

    public List getColumnsDescriptors() {
        return columnsDescriptors;
    }

    public Object getColumnDescriptor(int index) {
        return columnsDescriptors.get(index);
    }
}
