package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Http Url Flavor Item</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getHostSuffix <em>Host Suffix</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getUriPrefix <em>Uri Prefix</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getUriSuffix <em>Uri Suffix</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getParamsPrefix <em>Params Prefix</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class HttpUrlFlavorItemImpl extends EObjectImpl implements HttpUrlFlavorItem
{
	/**
	 * The default value of the '{@link #getHostSuffix() <em>Host Suffix</em>}' attribute.
     * @see #getHostSuffix()
     * @generated
	 * @ordered
	 */
	protected static final String HOST_SUFFIX_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getHostSuffix() <em>Host Suffix</em>}' attribute.
     * @see #getHostSuffix()
     * @generated
	 * @ordered
	 */
	protected String hostSuffix = HOST_SUFFIX_EDEFAULT;

	/**
	 * The default value of the '{@link #getUriPrefix() <em>Uri Prefix</em>}' attribute.
     * @see #getUriPrefix()
     * @generated
	 * @ordered
	 */
	protected static final String URI_PREFIX_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUriPrefix() <em>Uri Prefix</em>}' attribute.
     * @see #getUriPrefix()
     * @generated
	 * @ordered
	 */
	protected String uriPrefix = URI_PREFIX_EDEFAULT;

	/**
	 * The default value of the '{@link #getUriSuffix() <em>Uri Suffix</em>}' attribute.
     * @see #getUriSuffix()
     * @generated
	 * @ordered
	 */
	protected static final String URI_SUFFIX_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUriSuffix() <em>Uri Suffix</em>}' attribute.
     * @see #getUriSuffix()
     * @generated
	 * @ordered
	 */
	protected String uriSuffix = URI_SUFFIX_EDEFAULT;

	/**
	 * The default value of the '{@link #getParamsPrefix() <em>Params Prefix</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getParamsPrefix()
	 * @generated
	 * @ordered
	 */
	protected static final String PARAMS_PREFIX_EDEFAULT = null;
    private static final char HTTP_URL_PATH_SEPARATOR = '/';

	/**
	 * The cached value of the '{@link #getParamsPrefix() <em>Params Prefix</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getParamsPrefix()
	 * @generated
	 * @ordered
	 */
	protected String paramsPrefix = PARAMS_PREFIX_EDEFAULT;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected HttpUrlFlavorItemImpl()
	{
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass()
	{
		return ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem();
	}

	/**
	 * Returns the value of the '<em><b>Host Suffix</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Host Suffix</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
	 * @return the value of the '<em>Host Suffix</em>' attribute.
     * @see #setHostSuffix(String)
     * @see com.cisco.scasbb.backend.classification.ClassificationPackage#getHttpUrlFlavorItem_HostSuffix()
     * @model
     * @generated
	 */
	public String getHostSuffix()
	{
		return hostSuffix;
	}

	/**
	 * Sets the value of the '{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getHostSuffix <em>Host Suffix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @param newHostSuffix the new value of the '<em>Host Suffix</em>' attribute.
     * @see #getHostSuffix()
     * @generated
	 */
	public void setHostSuffix(String newHostSuffix)
	{
		String oldHostSuffix = hostSuffix;
		hostSuffix = newHostSuffix;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.HTTP_URL_FLAVOR_ITEM__HOST_SUFFIX, oldHostSuffix, hostSuffix));
	}

	/**
	 * Returns the value of the '<em><b>Uri Prefix</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Uri Prefix</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
	 * @return the value of the '<em>Uri Prefix</em>' attribute.
     * @see #setUriPrefix(String)
     * @see com.cisco.scasbb.backend.classification.ClassificationPackage#getHttpUrlFlavorItem_UriPrefix()
     * @model
     * @generated
	 */
	public String getUriPrefix()
	{
		return uriPrefix;
	}

	/**
	 * Sets the value of the '{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getUriPrefix <em>Uri Prefix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @param newUriPrefix the new value of the '<em>Uri Prefix</em>' attribute.
     * @see #getUriPrefix()
     * @generated NOT
	 */
	public void setUriPrefix(String newUriPrefix)
	{
		String oldUriPrefix = uriPrefix;
		uriPrefix = formatPathValue(newUriPrefix);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.HTTP_URL_FLAVOR_ITEM__URI_PREFIX, oldUriPrefix, uriPrefix));
	}
    
	/**
	 * Returns the value of the '<em><b>Uri Suffix</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Uri Suffix</em>' attribute isn't clear, there
	 * really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Uri Suffix</em>' attribute.
     * @see #setUriSuffix(String)
     * @see com.cisco.scasbb.backend.classification.ClassificationPackage#getHttpUrlFlavorItem_UriSuffix()
     * @model
     * @generated
	 */
	public String getUriSuffix()
	{
		return uriSuffix;
	}

	/**
	 * Sets the value of the '{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getUriSuffix <em>Uri Suffix</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @param newUriSuffix the new value of the '<em>Uri Suffix</em>' attribute.
     * @see #getUriSuffix()
     * @generated NOT
	 */
	public void setUriSuffix(String newUriSuffix)
	{
		String oldUriSuffix = uriSuffix;
		uriSuffix = formatPathValue(newUriSuffix);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.HTTP_URL_FLAVOR_ITEM__URI_SUFFIX, oldUriSuffix, uriSuffix));
	}
    
	/**
	 * Returns the value of the '<em><b>Params Prefix</b></em>' attribute. <!--
	 * begin-user-doc --> <p> If the meaning of the '<em>Params Prefix</em>'
	 * attribute isn't clear, there really should be more of a description here...
	 * </p> <!-- end-user-doc --> <!-- begin-model-doc --> <!-- end-model-doc -->
	 * @return the value of the '<em>Params Prefix</em>' attribute.
	 * @see #setParamsPrefix(String)
	 * @see com.cisco.scasbb.backend.classification.ClassificationPackage#getHttpUrlFlavorItem_ParamsPrefix()
	 * @model
	 * @generated
	 */
	public String getParamsPrefix()
	{
		return paramsPrefix;
	}

	/**
	 * Sets the value of the '{@link com.cisco.scasbb.backend.classification.impl.HttpUrlFlavorItemImpl#getParamsPrefix <em>Params Prefix</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @param newParamsPrefix the new value of the '<em>Params Prefix</em>'
	 *            attribute.
	 * @see #getParamsPrefix()
	 * @generated
	 */
	public void setParamsPrefix(String newParamsPrefix)
	{
		String oldParamsPrefix = paramsPrefix;
		paramsPrefix = newParamsPrefix;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.HTTP_URL_FLAVOR_ITEM__PARAMS_PREFIX, oldParamsPrefix, paramsPrefix));
	}
    
	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__HOST_SUFFIX:
				return getHostSuffix();
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__URI_PREFIX:
				return getUriPrefix();
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__URI_SUFFIX:
				return getUriSuffix();
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__PARAMS_PREFIX:
				return getParamsPrefix();
		}
		return eDynamicGet(eFeature, resolve);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__HOST_SUFFIX:
				setHostSuffix((String)newValue);
				return;
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__URI_PREFIX:
				setUriPrefix((String)newValue);
				return;
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__URI_SUFFIX:
				setUriSuffix((String)newValue);
				return;
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__PARAMS_PREFIX:
				setParamsPrefix((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__HOST_SUFFIX:
				setHostSuffix(HOST_SUFFIX_EDEFAULT);
				return;
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__URI_PREFIX:
				setUriPrefix(URI_PREFIX_EDEFAULT);
				return;
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__URI_SUFFIX:
				setUriSuffix(URI_SUFFIX_EDEFAULT);
				return;
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__PARAMS_PREFIX:
				setParamsPrefix(PARAMS_PREFIX_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__HOST_SUFFIX:
				return HOST_SUFFIX_EDEFAULT == null ? hostSuffix != null : !HOST_SUFFIX_EDEFAULT.equals(hostSuffix);
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__URI_PREFIX:
				return URI_PREFIX_EDEFAULT == null ? uriPrefix != null : !URI_PREFIX_EDEFAULT.equals(uriPrefix);
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__URI_SUFFIX:
				return URI_SUFFIX_EDEFAULT == null ? uriSuffix != null : !URI_SUFFIX_EDEFAULT.equals(uriSuffix);
			case ClassificationPackage.HTTP_URL_FLAVOR_ITEM__PARAMS_PREFIX:
				return PARAMS_PREFIX_EDEFAULT == null ? paramsPrefix != null : !PARAMS_PREFIX_EDEFAULT.equals(paramsPrefix);
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (hostSuffix: ");
		result.append(hostSuffix);
		result.append(", uriPrefix: ");
		result.append(uriPrefix);
		result.append(", uriSuffix: ");
		result.append(uriSuffix);
		result.append(", paramsPrefix: ");
		result.append(paramsPrefix);
		result.append(')');
		return result.toString();
	}
    
    // Ensures the path starts with '/', leaving null and wildcard ("*...") values untouched.
    private String formatPathValue(String path)
    {
        if (path == null || path.startsWith("*"))
        {
            return path;
        }
        if (!isStartWithPathSeparator(path))
            path = prependPathSeparator(path);
        return path;
    }

    private String prependPathSeparator(String path)
    {
        return new StringBuilder(String.valueOf(HTTP_URL_PATH_SEPARATOR)).append(path).toString();
    }
    
    private boolean isStartWithPathSeparator(String path)
    {
        if (path.length() > 0 && path.charAt(0) == HTTP_URL_PATH_SEPARATOR)
            return true;
        return false;
    }
} //HttpUrlFlavorItemImpl
