/*
 * An EMF model object that holds content-filtering database settings: a contained category list,
 * two vendor strings, and a URL fragment choice that defaults to HOST_LITERAL. The typed setters
 * store the new value in a cached field and emit a SET notification when listeners require one.
 * The reflective eGet, eSet, eUnset and eIsSet methods map ClassificationPackage feature IDs onto
 * those accessors and defaults, and pass unknown features to the dynamic handlers. The category
 * list is contained, so setContentCategoryList detaches the old child and attaches the new one
 * before basicSetContentCategoryList records it. It then sends every resulting notification in one
 * dispatch.
 */
package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategoryList;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.UrlFragment;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Content Filtering Db Settings</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ContentFilteringDbSettingsImpl#getContentCategoryList <em>Content Category List</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ContentFilteringDbSettingsImpl#getDbVendorName <em>Db Vendor Name</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ContentFilteringDbSettingsImpl#getDbVendorInfo <em>Db Vendor Info</em>}</li>
 *   <li>{@link com.cisco.scasbb.backend.classification.impl.ContentFilteringDbSettingsImpl#getClassifyContentBy <em>Classify Content By</em>}</li>
 * </ul>
 * </p>
 */
public class ContentFilteringDbSettingsImpl extends EObjectImpl implements ContentFilteringDbSettings {
	/**
	 * The cached value of the '{@link #getContentCategoryList() <em>Content Category List</em>}' containment reference.
	 * @see #getContentCategoryList()
	 */
	protected ContentCategoryList contentCategoryList = null;

	/**
	 * The default value of the '{@link #getDbVendorName() <em>Db Vendor Name</em>}' attribute.
	 * @see #getDbVendorName()
	 */
	protected static final String DB_VENDOR_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDbVendorName() <em>Db Vendor Name</em>}' attribute.
	 * @see #getDbVendorName()
	 */
	protected String dbVendorName = DB_VENDOR_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDbVendorInfo() <em>Db Vendor Info</em>}' attribute.
	 * @see #getDbVendorInfo()
	 */
	protected static final String DB_VENDOR_INFO_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDbVendorInfo() <em>Db Vendor Info</em>}' attribute.
	 * @see #getDbVendorInfo()
	 */
	protected String dbVendorInfo = DB_VENDOR_INFO_EDEFAULT;

	/**
	 * The default value of the '{@link #getClassifyContentBy() <em>Classify Content By</em>}' attribute.
	 * @see #getClassifyContentBy()
	 */
	protected static final UrlFragment CLASSIFY_CONTENT_BY_EDEFAULT = UrlFragment.HOST_LITERAL;

	/**
	 * The cached value of the '{@link #getClassifyContentBy() <em>Classify Content By</em>}' attribute.
	 * @see #getClassifyContentBy()
	 */
	protected UrlFragment classifyContentBy = CLASSIFY_CONTENT_BY_EDEFAULT;

	protected ContentFilteringDbSettingsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// eDerivedStructuralFeatureID in the reflective methods below resolves feature IDs against
		// the EClass returned here.
		return ClassificationPackage.eINSTANCE.getContentFilteringDbSettings();
	}

	public ContentCategoryList getContentCategoryList() {
		return contentCategoryList;
	}

	/**
	 * Only swaps the field and queues a notification; it never touches the child's container link,
	 * so callers must do the inverse side themselves. If msgs is null, the new notification
	 * becomes the chain. The caller must dispatch whatever is returned.
	 */
	public NotificationChain basicSetContentCategoryList(ContentCategoryList newContentCategoryList, NotificationChain msgs) {
		ContentCategoryList oldContentCategoryList = contentCategoryList;
		contentCategoryList = newContentCategoryList;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CONTENT_CATEGORY_LIST, oldContentCategoryList, newContentCategoryList);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setContentCategoryList(ContentCategoryList newContentCategoryList) {
		// Compares by identity. Re-setting the same object skips all containment work but still
		// sends a SET notification with equal old and new values when listeners are present.
		if (newContentCategoryList != contentCategoryList) {
			NotificationChain msgs = null;
			// EOPPOSITE_FEATURE_BASE minus the feature ID gives a negative ID, which tells the old
			// child that its container link, not one of its own features, is being cleared. The
			// old child is detached before the new one is attached.
			if (contentCategoryList != null)
				msgs = ((InternalEObject)contentCategoryList).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CONTENT_CATEGORY_LIST, null, msgs);
			// eInverseAdd makes this object the new child's container. Notifications from that
			// change are added to the same chain.
			if (newContentCategoryList != null)
				msgs = ((InternalEObject)newContentCategoryList).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CONTENT_CATEGORY_LIST, null, msgs);
			// The field is assigned only after both inverse calls. The single dispatch then
			// delivers the queued notifications together, so listeners see the finished state.
			msgs = basicSetContentCategoryList(newContentCategoryList, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CONTENT_CATEGORY_LIST, newContentCategoryList, newContentCategoryList));
	}

	public String getDbVendorName() {
		return dbVendorName;
	}

	/**
	 * No equality check, so a notification fires even when the value is unchanged. Null is
	 * accepted and equals the default, which makes eIsSet report false.
	 */
	public void setDbVendorName(String newDbVendorName) {
		String oldDbVendorName = dbVendorName;
		dbVendorName = newDbVendorName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_NAME, oldDbVendorName, dbVendorName));
	}

	public String getDbVendorInfo() {
		return dbVendorInfo;
	}

	public void setDbVendorInfo(String newDbVendorInfo) {
		String oldDbVendorInfo = dbVendorInfo;
		dbVendorInfo = newDbVendorInfo;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_INFO, oldDbVendorInfo, dbVendorInfo));
	}

	public UrlFragment getClassifyContentBy() {
		return classifyContentBy;
	}

	public void setClassifyContentBy(UrlFragment newClassifyContentBy) {
		UrlFragment oldClassifyContentBy = classifyContentBy;
		// Null is replaced by the default, so this field is never null. For example,
		// setClassifyContentBy(null) stores HOST_LITERAL, and the notification reports
		// HOST_LITERAL as the new value.
		classifyContentBy = newClassifyContentBy == null ? CLASSIFY_CONTENT_BY_EDEFAULT : newClassifyContentBy;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CLASSIFY_CONTENT_BY, oldClassifyContentBy, classifyContentBy));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		// A non-negative ID names one of this object's own features losing its referent. For the
		// category list, the field is simply cleared, without calling back into the child. A
		// negative ID refers to this object's own container link, and eBasicSetContainer(null,
		// ...) drops it.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CONTENT_CATEGORY_LIST:
					return basicSetContentCategoryList(null, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	@Override
	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		// The resolve flag only matters on the dynamic fallback, because the known features return
		// their cached fields directly.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CONTENT_CATEGORY_LIST:
				return getContentCategoryList();
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_NAME:
				return getDbVendorName();
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_INFO:
				return getDbVendorInfo();
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CLASSIFY_CONTENT_BY:
				return getClassifyContentBy();
		}
		return eDynamicGet(eFeature, resolve);
	}

	@Override
	public void eSet(EStructuralFeature eFeature, Object newValue) {
		// newValue is cast to the feature's type, so a value of the wrong type throws
		// ClassCastException. Each case goes through the typed setter so that notifications and
		// containment handling still apply.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CONTENT_CATEGORY_LIST:
				setContentCategoryList((ContentCategoryList)newValue);
				return;
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_NAME:
				setDbVendorName((String)newValue);
				return;
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_INFO:
				setDbVendorInfo((String)newValue);
				return;
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CLASSIFY_CONTENT_BY:
				setClassifyContentBy((UrlFragment)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	@Override
	public void eUnset(EStructuralFeature eFeature) {
		// Unsetting the category list goes through the setter with null, so the child is also
		// detached from this container. The other features are reset to their default constants.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CONTENT_CATEGORY_LIST:
				setContentCategoryList((ContentCategoryList)null);
				return;
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_NAME:
				setDbVendorName(DB_VENDOR_NAME_EDEFAULT);
				return;
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_INFO:
				setDbVendorInfo(DB_VENDOR_INFO_EDEFAULT);
				return;
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CLASSIFY_CONTENT_BY:
				setClassifyContentBy(CLASSIFY_CONTENT_BY_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	@Override
	public boolean eIsSet(EStructuralFeature eFeature) {
		// A feature counts as set only when it differs from its default. The category list and
		// both strings compare against null.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CONTENT_CATEGORY_LIST:
				return contentCategoryList != null;
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_NAME:
				return DB_VENDOR_NAME_EDEFAULT == null ? dbVendorName != null : !DB_VENDOR_NAME_EDEFAULT.equals(dbVendorName);
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__DB_VENDOR_INFO:
				return DB_VENDOR_INFO_EDEFAULT == null ? dbVendorInfo != null : !DB_VENDOR_INFO_EDEFAULT.equals(dbVendorInfo);
			case ClassificationPackage.CONTENT_FILTERING_DB_SETTINGS__CLASSIFY_CONTENT_BY:
				// Identity comparison works because UrlFragment values are compared as constants.
				// An explicit HOST_LITERAL therefore reports as not set, just like an untouched
				// field.
				return classifyContentBy != CLASSIFY_CONTENT_BY_EDEFAULT;
		}
		return eDynamicIsSet(eFeature);
	}

	@Override
	public String toString() {
		// A proxy stands in for an unresolved object, so only the base representation is printed.
		if (eIsProxy()) return super.toString();

		// Only the three attributes are appended. The contained category list is left out, so
		// printing never descends into it.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (dbVendorName: ");
		result.append(dbVendorName);
		result.append(", dbVendorInfo: ");
		result.append(dbVendorInfo);
		result.append(", classifyContentBy: ");
		result.append(classifyContentBy);
		result.append(')');
		return result.toString();
	}

} //ContentFilteringDbSettingsImpl
