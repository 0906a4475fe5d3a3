package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolContainer;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Protocol List</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ProtocolListImpl#getProtocols <em>Protocols</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ProtocolListImpl#getAdditions <em>Additions</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ProtocolListImpl#getDeletions <em>Deletions</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ProtocolListImpl#getContents <em>Contents</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ProtocolListImpl extends BaseCollectionImpl implements ProtocolList
{
    /**
     * The cached value of the '{@link #getProtocols() <em>Protocols</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getProtocols()
     * @generated
     * @ordered
     */
    protected EList protocols = null;

    /**
     * The cached value of the '{@link #getAdditions() <em>Additions</em>}' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAdditions()
     * @generated
     * @ordered
     */
    protected ProtocolContainer additions = null;

    /**
     * The cached value of the '{@link #getDeletions() <em>Deletions</em>}' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getDeletions()
     * @generated
     * @ordered
     */
    protected ProtocolContainer deletions = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected ProtocolListImpl()
    {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass()
    {
        return ClassificationPackage.eINSTANCE.getProtocolList();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getProtocols()
    {
        if (protocols == null)
        {
            protocols = new EObjectContainmentEList(Protocol.class, this, ClassificationPackage.PROTOCOL_LIST__PROTOCOLS);
        }
        return protocols;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public ProtocolContainer getAdditions()
    {
        return additions;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NotificationChain basicSetAdditions(ProtocolContainer newAdditions, NotificationChain msgs)
    {
        ProtocolContainer oldAdditions = additions;
        additions = newAdditions;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ClassificationPackage.PROTOCOL_LIST__ADDITIONS, oldAdditions, newAdditions);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setAdditions(ProtocolContainer newAdditions)
    {
        if (newAdditions != additions)
        {
            NotificationChain msgs = null;
            if (additions != null)
                msgs = ((InternalEObject)additions).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ClassificationPackage.PROTOCOL_LIST__ADDITIONS, null, msgs);
            if (newAdditions != null)
                msgs = ((InternalEObject)newAdditions).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ClassificationPackage.PROTOCOL_LIST__ADDITIONS, null, msgs);
            msgs = basicSetAdditions(newAdditions, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.PROTOCOL_LIST__ADDITIONS, newAdditions, newAdditions));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public ProtocolContainer getDeletions()
    {
        return deletions;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NotificationChain basicSetDeletions(ProtocolContainer newDeletions, NotificationChain msgs)
    {
        ProtocolContainer oldDeletions = deletions;
        deletions = newDeletions;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ClassificationPackage.PROTOCOL_LIST__DELETIONS, oldDeletions, newDeletions);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setDeletions(ProtocolContainer newDeletions)
    {
        if (newDeletions != deletions)
        {
            NotificationChain msgs = null;
            if (deletions != null)
                msgs = ((InternalEObject)deletions).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ClassificationPackage.PROTOCOL_LIST__DELETIONS, null, msgs);
            if (newDeletions != null)
                msgs = ((InternalEObject)newDeletions).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ClassificationPackage.PROTOCOL_LIST__DELETIONS, null, msgs);
            msgs = basicSetDeletions(newDeletions, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.PROTOCOL_LIST__DELETIONS, newDeletions, newDeletions));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs)
    {
        if (featureID >= 0)
        {
            switch (eDerivedStructuralFeatureID(featureID, baseClass))
            {
                case ClassificationPackage.PROTOCOL_LIST__PROTOCOLS:
                    return ((InternalEList)getProtocols()).basicRemove(otherEnd, msgs);
                case ClassificationPackage.PROTOCOL_LIST__ADDITIONS:
                    return basicSetAdditions(null, msgs);
                case ClassificationPackage.PROTOCOL_LIST__DELETIONS:
                    return basicSetDeletions(null, msgs);
                default:
                    return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
            }
        }
        return eBasicSetContainer(null, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.PROTOCOL_LIST__PROTOCOLS:
                return getProtocols();
            case ClassificationPackage.PROTOCOL_LIST__ADDITIONS:
                return getAdditions();
            case ClassificationPackage.PROTOCOL_LIST__DELETIONS:
                return getDeletions();
        }
        return eDynamicGet(eFeature, resolve);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.PROTOCOL_LIST__PROTOCOLS:
                getProtocols().clear();
                getProtocols().addAll((Collection)newValue);
                return;
            case ClassificationPackage.PROTOCOL_LIST__ADDITIONS:
                setAdditions((ProtocolContainer)newValue);
                return;
            case ClassificationPackage.PROTOCOL_LIST__DELETIONS:
                setDeletions((ProtocolContainer)newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.PROTOCOL_LIST__PROTOCOLS:
                getProtocols().clear();
                return;
            case ClassificationPackage.PROTOCOL_LIST__ADDITIONS:
                setAdditions((ProtocolContainer)null);
                return;
            case ClassificationPackage.PROTOCOL_LIST__DELETIONS:
                setDeletions((ProtocolContainer)null);
                return;
        }
        eDynamicUnset(eFeature);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature))
        {
            case ClassificationPackage.PROTOCOL_LIST__PROTOCOLS:
                return protocols != null && !protocols.isEmpty();
            case ClassificationPackage.PROTOCOL_LIST__ADDITIONS:
                return additions != null;
            case ClassificationPackage.PROTOCOL_LIST__DELETIONS:
                return deletions != null;
        }
        return eDynamicIsSet(eFeature);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Collection getContents()
    {
        return getProtocols();
    }

    private Map protocolRenamingMap;
    /**
	 * @see com.cisco.scasbb.backend.classification.ProtocolList#setRenamingMap(java.util.Map)
	 */
    public void setRenamingMap(Map protocolRenamingMap)
    {
        this.protocolRenamingMap = protocolRenamingMap;
    }

    
	/* (non-Javadoc)
	 * @see com.cisco.scasbb.backend.classification.impl.BaseCollectionImpl#findByName(java.lang.String)
	 */
	public NamedObject findByName(String name) {
		String newName = protocolRenamingMap == null ? null : (String) protocolRenamingMap.get(name);
		
		return newName == null ?
				super.findByName(name) : 
					super.findByName(newName);
	}


} //ProtocolListImpl
