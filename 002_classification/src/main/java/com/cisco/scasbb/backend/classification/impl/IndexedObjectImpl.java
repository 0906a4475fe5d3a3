package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IndexedObject;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * The base java implementation of the model object '<em><b>Indexed Object</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link
 *          com.cisco.scasbb.backend.classification.impl.IndexedObjectImpl#getIndex
 *          <em>Index</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public abstract class IndexedObjectImpl extends EObjectImpl implements IndexedObject
{
    
  /**
   * The default value of the '{@link #getIndex() <em>Index</em>}' attribute.
   * @see #getIndex()
   * @generated
   * @ordered
   */
  protected static final int INDEX_EDEFAULT = 0;

  
  /**
   * The cached value of the '{@link #getIndex() <em>Index</em>}' attribute.
   * @see #getIndex()
   * @generated
   * @ordered
   */
  protected int index = INDEX_EDEFAULT;

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  protected IndexedObjectImpl()
  {
    super();
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  protected EClass eStaticClass()
  {
    return ClassificationPackage.eINSTANCE.getIndexedObject();
  }

  /**
   * Returns the value of the '<em><b>Index</b></em>' attribute. <!-- begin-user-doc --> <p>
   * If the meaning of the '<em>Index</em>' attribute isn't clear, there really should be more of a description here...
   * </p> <!-- end-user-doc -->
   * 
   * @return the value of the '<em>Index</em>' attribute.
   * @see #setIndex(int)
   * @see com.cisco.scasbb.backend.classification.ClassificationPackage#getIndexedObject_Index()
   * @model
   * @generated
   */
  public int getIndex()
  {
    return index;
  }

  /**
   * Sets the value of the '{@link com.cisco.scasbb.backend.classification.impl.IndexedObjectImpl#getIndex
   * <em>Index</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @param newIndex
   *          the new value of the '<em>Index</em>' attribute.
   * @see #getIndex()
   * @generated
   */
  public void setIndex(int newIndex)
  {
    int oldIndex = index;
    index = newIndex;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET,
          ClassificationPackage.INDEXED_OBJECT__INDEX, oldIndex, index));
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public Object eGet(EStructuralFeature eFeature, boolean resolve)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case ClassificationPackage.INDEXED_OBJECT__INDEX:
      return new Integer(getIndex());
    }
    return eDynamicGet(eFeature, resolve);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public void eSet(EStructuralFeature eFeature, Object newValue)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case ClassificationPackage.INDEXED_OBJECT__INDEX:
      setIndex(((Integer)newValue).intValue());
      return;
    }
    eDynamicSet(eFeature, newValue);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public void eUnset(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case ClassificationPackage.INDEXED_OBJECT__INDEX:
      setIndex(INDEX_EDEFAULT);
      return;
    }
    eDynamicUnset(eFeature);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public boolean eIsSet(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case ClassificationPackage.INDEXED_OBJECT__INDEX:
      return index != INDEX_EDEFAULT;
    }
    return eDynamicIsSet(eFeature);
  }

  /**
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @generated
   */
  public String toString()
  {
    if (eIsProxy())
      return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (index: ");
    result.append(index);
    result.append(')');
    return result.toString();
  }

} // IndexedObjectImpl
