package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.BaseCollection;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 *
 * This is the base collection object.
 */
public abstract class BaseCollectionImpl extends EObjectImpl implements BaseCollection {
    /**
     * Constructs a base collection
     *
     */
    protected BaseCollectionImpl() {
        super();
    }

    /**
     * @return base collection static object.
     */
    protected EClass eStaticClass() {
        return ClassificationPackage.eINSTANCE.getBaseCollection();
    }

    /**
     * Find a name object by name.
     * @param name the name.
     */
    public NamedObject findByName(String name) {
        // A linear scan returns the first match, or null when none matches. Every content must be
        // a NamedObject, and a null name throws.
        Iterator iter = this.getContents().iterator();
        while(iter.hasNext())  {
            NamedObject nobj = (NamedObject) iter.next();
            if(name.equals(nobj.getName()))
                return nobj;
        }
        return null;
    }

    /**
     * Find a object by index.
     * @param i the index.
     */
    public IndexedObject findByIndex(int i) {
        // Returns the first object whose index is i, or null. Every content must be an
        // IndexedObject.
        Iterator iter = this.getContents().iterator();
        while(iter.hasNext()) {
            IndexedObject iobj= (IndexedObject) iter.next();
            if(iobj.getIndex() == i)
                return iobj;
        }
        return null;
    }

    /**
     * @return object content.
     */
    public Collection getContents() {
        // These are the EMF contained children of this object.
        return eContents();
    }


}
