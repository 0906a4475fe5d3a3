/*
 * Checks a sequence of objects for duplicates, either by the value of one EMF feature or by a
 * Comparator, and stops at the first duplicate pair. That pair is appended to a list kept on the
 * validator. The list stays null until a duplicate is found and grows across calls on the same
 * instance.
 */
package com.cisco.scasbb.backend.classification.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class UniquenessValidator {

    List duplicateObjects = null;

    public boolean validate(Collection objColection, EStructuralFeature feature) {
        return validate(objColection.iterator(), feature);
    }

    /**
     * Feature values are HashMap keys, so duplicates follow equals and hashCode; put returns the
     * earlier object with the same value, null values included.
     */
    public boolean validate(Iterator objIter, EStructuralFeature feature) {
        Map values = new HashMap();
        while (objIter.hasNext()) {
            EObject obj = (EObject) objIter.next();
            Object val = obj.eGet(feature);
            Object other = values.put(val, obj);
            if (other != null) {
                addDuplicate(obj);
                addDuplicate(other);
                return false;
            }
        }
        return true;
    }

    public List getDuplicateObjects() {
        return duplicateObjects;
    }

    public boolean validate(Collection objColection, Comparator comparator) {
        return validate(objColection.iterator(), comparator);
    }

    public boolean validate(Iterator objIter, Comparator comparator) {
        Map values = new TreeMap(comparator);
        while (objIter.hasNext()) {
            Object obj = objIter.next();
            // In a TreeMap only the comparator decides equality: a compare result of 0 marks a
            // duplicate, and put returns the earlier object.
            Object other = values.put(obj, obj);
            if (other != null) {
                addDuplicate(obj);
                addDuplicate(other);
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the list on the first duplicate; both objects of a pair are added, the later one
     * first.
     */
    private void addDuplicate(Object obj) {
        if (duplicateObjects == null)
            duplicateObjects = new ArrayList();
        duplicateObjects.add(obj);
    }

}
