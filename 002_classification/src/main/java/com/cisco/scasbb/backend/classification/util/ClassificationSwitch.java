package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.BaseClassificationObject;
import com.cisco.scasbb.backend.classification.BaseCollection;
import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.ContentCategoryList;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.IndexedObjectCollection;
import com.cisco.scasbb.backend.classification.NamedObjectCollection;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolContainer;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureContainer;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.TosFlavorItem;
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.cisco.scasbb.backend.classification.ClassificationPackage
 */
public class ClassificationSwitch {
    /**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static ClassificationPackage modelPackage;

    /**
     * Creates an instance of the switch.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    public ClassificationSwitch() {
        // modelPackage is static, so the first instance constructed fills it for every later
        // instance and subclass. Each constructor stores the same ClassificationPackage.eINSTANCE
        // reference, so two instances built at once store the same value.
        if (modelPackage == null) {
            modelPackage = ClassificationPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    public Object doSwitch(EObject theEObject) {
        // A null argument fails here with a NullPointerException before any case runs. The walk
        // starts from the object's own EClass, so the most specific case is tried first.
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        // This is an identity check against the cached package. Only classes whose container is
        // that exact package instance are dispatched by classifier ID. A class from any other
        // package, such as one extending a model class, climbs to a supertype and tries again. The
        // recursion ends either at a class of this package or at a class with no supertypes.
        if (theEClass.eContainer() == modelPackage) {
            // After climbing, theEClass may be a supertype of the object's class. The object is
            // still an instance of it, so the cast in the chosen branch holds.
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            // Only the first listed supertype is followed, so a foreign class reaches these cases
            // only through that one supertype. With no supertypes the object goes straight to
            // defaultCase and no caseXXX method is called.
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        // Case labels must equal the classifier IDs of ClassificationPackage. IDs without a label
        // here, such as 16 or 38 through 42, go to defaultCase. Each branch casts to the type that
        // owns its ID, so a label paired with the wrong type throws ClassCastException. Within a
        // branch the calls run from the type itself toward its ancestors and stop at the first
        // non-null result.
        switch (classifierID) {
        case 0: {
                Zone zone = (Zone)theEObject;
                // If a subclass overrides both caseZone and caseNamedObject and both return
                // non-null, caseZone wins. Flavor, Signature, IPProtocol, Protocol, Service and
                // ContentCategory use this same four-step chain, so reordering one branch makes it
                // behave unlike the others.
                Object result = caseZone(zone);
                if (result == null) result = caseBaseClassificationObject(zone);
                if (result == null) result = caseNamedObject(zone);
                if (result == null) result = caseIndexedObject(zone);
                // defaultCase is reached only after every step above returned null. Its result,
                // which may itself be null, is what doSwitch returns.
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 1: {
                ZoneItem zoneItem = (ZoneItem)theEObject;
                // ZoneItem has no ancestor steps, so overrides of caseNamedObject or
                // caseIndexedObject never see a ZoneItem.
                Object result = caseZoneItem(zoneItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 2: {
                ZoneList zoneList = (ZoneList)theEObject;
                Object result = caseZoneList(zoneList);
                // Every list branch falls back through BaseCollection, then NamedObjectCollection,
                // then IndexedObjectCollection, in that order. FlavorList, ProtocolList,
                // ServiceList, SignatureList, IPProtocolList and ContentCategoryList repeat this
                // chain.
                if (result == null) result = caseBaseCollection(zoneList);
                if (result == null) result = caseNamedObjectCollection(zoneList);
                if (result == null) result = caseIndexedObjectCollection(zoneList);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 3: {
                Flavor flavor = (Flavor)theEObject;
                Object result = caseFlavor(flavor);
                if (result == null) result = caseBaseClassificationObject(flavor);
                if (result == null) result = caseNamedObject(flavor);
                if (result == null) result = caseIndexedObject(flavor);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 4: {
                FlavorList flavorList = (FlavorList)theEObject;
                Object result = caseFlavorList(flavorList);
                if (result == null) result = caseBaseCollection(flavorList);
                if (result == null) result = caseNamedObjectCollection(flavorList);
                if (result == null) result = caseIndexedObjectCollection(flavorList);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 5: {
                ClassificationConfiguration classificationConfiguration = (ClassificationConfiguration)theEObject;
                // The configuration object gets only its own case and defaultCase.
                Object result = caseClassificationConfiguration(classificationConfiguration);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 6: {
                Signature signature = (Signature)theEObject;
                Object result = caseSignature(signature);
                if (result == null) result = caseBaseClassificationObject(signature);
                if (result == null) result = caseNamedObject(signature);
                if (result == null) result = caseIndexedObject(signature);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 7: {
                IPProtocol ipProtocol = (IPProtocol)theEObject;
                Object result = caseIPProtocol(ipProtocol);
                if (result == null) result = caseBaseClassificationObject(ipProtocol);
                if (result == null) result = caseNamedObject(ipProtocol);
                if (result == null) result = caseIndexedObject(ipProtocol);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 8: {
                ProtocolElement protocolElement = (ProtocolElement)theEObject;
                // ProtocolElement has no ancestor steps.
                Object result = caseProtocolElement(protocolElement);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 9: {
                Protocol protocol = (Protocol)theEObject;
                Object result = caseProtocol(protocol);
                if (result == null) result = caseBaseClassificationObject(protocol);
                if (result == null) result = caseNamedObject(protocol);
                if (result == null) result = caseIndexedObject(protocol);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 10: {
                ProtocolList protocolList = (ProtocolList)theEObject;
                Object result = caseProtocolList(protocolList);
                if (result == null) result = caseBaseCollection(protocolList);
                if (result == null) result = caseNamedObjectCollection(protocolList);
                if (result == null) result = caseIndexedObjectCollection(protocolList);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 11: {
                ServiceElement serviceElement = (ServiceElement)theEObject;
                // ServiceElement has no ancestor steps.
                Object result = caseServiceElement(serviceElement);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 12: {
                Service service = (Service)theEObject;
                Object result = caseService(service);
                if (result == null) result = caseBaseClassificationObject(service);
                if (result == null) result = caseNamedObject(service);
                if (result == null) result = caseIndexedObject(service);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 13: {
                ServiceList serviceList = (ServiceList)theEObject;
                Object result = caseServiceList(serviceList);
                if (result == null) result = caseBaseCollection(serviceList);
                if (result == null) result = caseNamedObjectCollection(serviceList);
                if (result == null) result = caseIndexedObjectCollection(serviceList);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 14: {
                SignatureList signatureList = (SignatureList)theEObject;
                Object result = caseSignatureList(signatureList);
                if (result == null) result = caseBaseCollection(signatureList);
                if (result == null) result = caseNamedObjectCollection(signatureList);
                if (result == null) result = caseIndexedObjectCollection(signatureList);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 15: {
                IPProtocolList ipProtocolList = (IPProtocolList)theEObject;
                Object result = caseIPProtocolList(ipProtocolList);
                if (result == null) result = caseBaseCollection(ipProtocolList);
                if (result == null) result = caseNamedObjectCollection(ipProtocolList);
                if (result == null) result = caseIndexedObjectCollection(ipProtocolList);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 17: {
                IndexedObject indexedObject = (IndexedObject)theEObject;
                // This branch handles objects whose dispatched class is IndexedObject itself.
                // Objects of BaseClassificationObject types reach caseIndexedObject only as the
                // last step of their own chains.
                Object result = caseIndexedObject(indexedObject);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 18: {
                NamedObjectCollection namedObjectCollection = (NamedObjectCollection)theEObject;
                // Unlike the BaseCollection chain, this branch does not go on to
                // caseIndexedObjectCollection.
                Object result = caseNamedObjectCollection(namedObjectCollection);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 19: {
                IndexedObjectCollection indexedObjectCollection = (IndexedObjectCollection)theEObject;
                // IndexedObjectCollection gets only its own case and defaultCase.
                Object result = caseIndexedObjectCollection(indexedObjectCollection);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 20: {
                BaseCollection baseCollection = (BaseCollection)theEObject;
                // The seven list branches repeat these three steps after their own case. A change
                // to this order should be mirrored there.
                Object result = caseBaseCollection(baseCollection);
                if (result == null) result = caseNamedObjectCollection(baseCollection);
                if (result == null) result = caseIndexedObjectCollection(baseCollection);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 21: {
                ProtocolContainer protocolContainer = (ProtocolContainer)theEObject;
                // ProtocolContainer has no ancestor steps.
                Object result = caseProtocolContainer(protocolContainer);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 22: {
                FlavorItem flavorItem = (FlavorItem)theEObject;
                // FlavorItem itself gets only its own case. Every flavor-item branch below falls
                // back here after its own case.
                Object result = caseFlavorItem(flavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 23: {
                HttpUrlFlavorItem httpUrlFlavorItem = (HttpUrlFlavorItem)theEObject;
                Object result = caseHttpUrlFlavorItem(httpUrlFlavorItem);
                // Flavor items chain only to caseFlavorItem. They never reach the
                // BaseClassificationObject, NamedObject or IndexedObject cases.
                if (result == null) result = caseFlavorItem(httpUrlFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 24: {
                HttpCookiesFlavorItem httpCookiesFlavorItem = (HttpCookiesFlavorItem)theEObject;
                Object result = caseHttpCookiesFlavorItem(httpCookiesFlavorItem);
                if (result == null) result = caseFlavorItem(httpCookiesFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 25: {
                HTTPRefererFlavorItem httpRefererFlavorItem = (HTTPRefererFlavorItem)theEObject;
                Object result = caseHTTPRefererFlavorItem(httpRefererFlavorItem);
                if (result == null) result = caseFlavorItem(httpRefererFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 26: {
                UserAgentFlavorItem userAgentFlavorItem = (UserAgentFlavorItem)theEObject;
                Object result = caseUserAgentFlavorItem(userAgentFlavorItem);
                if (result == null) result = caseFlavorItem(userAgentFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 27: {
                HttpCompositeFlavorItem httpCompositeFlavorItem = (HttpCompositeFlavorItem)theEObject;
                Object result = caseHttpCompositeFlavorItem(httpCompositeFlavorItem);
                if (result == null) result = caseFlavorItem(httpCompositeFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 28: {
                HostNameFlavorItem hostNameFlavorItem = (HostNameFlavorItem)theEObject;
                Object result = caseHostNameFlavorItem(hostNameFlavorItem);
                if (result == null) result = caseFlavorItem(hostNameFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 29: {
                RtspCompositeFlavorItem rtspCompositeFlavorItem = (RtspCompositeFlavorItem)theEObject;
                Object result = caseRtspCompositeFlavorItem(rtspCompositeFlavorItem);
                if (result == null) result = caseFlavorItem(rtspCompositeFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 30: {
                SipCompositeFlavorItem sipCompositeFlavorItem = (SipCompositeFlavorItem)theEObject;
                Object result = caseSipCompositeFlavorItem(sipCompositeFlavorItem);
                if (result == null) result = caseFlavorItem(sipCompositeFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 31: {
                SmtpCompositeFlavorItem smtpCompositeFlavorItem = (SmtpCompositeFlavorItem)theEObject;
                Object result = caseSmtpCompositeFlavorItem(smtpCompositeFlavorItem);
                if (result == null) result = caseFlavorItem(smtpCompositeFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 32: {
                ContentCategoryFlavorItem contentCategoryFlavorItem = (ContentCategoryFlavorItem)theEObject;
                Object result = caseContentCategoryFlavorItem(contentCategoryFlavorItem);
                if (result == null) result = caseFlavorItem(contentCategoryFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 33: {
                ContentCategory contentCategory = (ContentCategory)theEObject;
                Object result = caseContentCategory(contentCategory);
                // This is the same chain as Zone and the other BaseClassificationObject types.
                if (result == null) result = caseBaseClassificationObject(contentCategory);
                if (result == null) result = caseNamedObject(contentCategory);
                if (result == null) result = caseIndexedObject(contentCategory);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 34: {
                ContentFilteringDbSettings contentFilteringDbSettings = (ContentFilteringDbSettings)theEObject;
                // ContentFilteringDbSettings has no ancestor steps.
                Object result = caseContentFilteringDbSettings(contentFilteringDbSettings);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 35: {
                ContentCategoryList contentCategoryList = (ContentCategoryList)theEObject;
                Object result = caseContentCategoryList(contentCategoryList);
                if (result == null) result = caseBaseCollection(contentCategoryList);
                if (result == null) result = caseNamedObjectCollection(contentCategoryList);
                if (result == null) result = caseIndexedObjectCollection(contentCategoryList);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 36: {
                BaseClassificationObject baseClassificationObject = (BaseClassificationObject)theEObject;
                // With no more specific case, the chain starts at the base class and keeps the
                // NamedObject, IndexedObject order.
                Object result = caseBaseClassificationObject(baseClassificationObject);
                if (result == null) result = caseNamedObject(baseClassificationObject);
                if (result == null) result = caseIndexedObject(baseClassificationObject);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 37: {
                TosFlavorItem tosFlavorItem = (TosFlavorItem)theEObject;
                // Although its ID comes after BaseClassificationObject, TosFlavorItem uses the
                // same chain as the other flavor items.
                Object result = caseTosFlavorItem(tosFlavorItem);
                if (result == null) result = caseFlavorItem(tosFlavorItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        case 43: {
                SignatureContainer signatureContainer = (SignatureContainer)theEObject;
                // SignatureContainer has no ancestor steps.
                Object result = caseSignatureContainer(signatureContainer);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
        // For unlisted IDs no caseXXX method runs, and defaultCase receives the object uncast.
        default: return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Zone</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Zone</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseZone(Zone object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Zone Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Zone Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseZoneItem(ZoneItem object) {
        // The only step before defaultCase for ZoneItem objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Zone List</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Zone List</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseZoneList(ZoneList object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Flavor</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Flavor</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseFlavor(Flavor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Flavor List</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Flavor List</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseFlavorList(FlavorList object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Configuration</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Configuration</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseClassificationConfiguration(ClassificationConfiguration object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Signature</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Signature</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseSignature(Signature object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IP Protocol</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IP Protocol</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseIPProtocol(IPProtocol object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Protocol Element</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Protocol Element</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseProtocolElement(ProtocolElement object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Protocol</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Protocol</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseProtocol(Protocol object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Protocol List</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Protocol List</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseProtocolList(ProtocolList object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Service Element</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Service Element</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseServiceElement(ServiceElement object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Service</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Service</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseService(Service object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Service List</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Service List</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseServiceList(ServiceList object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Signature List</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Signature List</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseSignatureList(SignatureList object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IP Protocol List</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IP Protocol List</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseIPProtocolList(IPProtocolList object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Named Object</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Named Object</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseNamedObject(NamedObject object) {
        // No branch starts with this case. It runs only after caseBaseClassificationObject returns
        // null, so only the seven BaseClassificationObject types and that class itself ever reach
        // it.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Indexed Object</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Indexed Object</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseIndexedObject(IndexedObject object) {
        // This is the last step of every BaseClassificationObject chain and the only step for
        // objects dispatched as IndexedObject.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Named Object Collection</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Named Object Collection</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseNamedObjectCollection(NamedObjectCollection object) {
        // This runs for every list type after caseBaseCollection returns null. It is also the sole
        // step for objects dispatched as NamedObjectCollection.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Indexed Object Collection</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Indexed Object Collection</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseIndexedObjectCollection(IndexedObjectCollection object) {
        // This is the last step of the BaseCollection chains. The NamedObjectCollection branch
        // does not reach it.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Base Collection</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Base Collection</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseBaseCollection(BaseCollection object) {
        // This is the first fallback for the seven list types. A non-null return here hides the
        // two collection cases for all of them.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Protocol Container</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Protocol Container</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseProtocolContainer(ProtocolContainer object) {
        // It is reached only through the ProtocolContainer branch, with no fallback other than
        // defaultCase.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Signature Container</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Signature Container</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseSignatureContainer(SignatureContainer object) {
        // It is reached only through the SignatureContainer branch, with no fallback other than
        // defaultCase.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseFlavorItem(FlavorItem object) {
        // This is the single fallback shared by all eleven flavor-item types. A non-null return
        // here answers for each one whose own case returns null.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Http Url Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Http Url Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseHttpUrlFlavorItem(HttpUrlFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Http Cookies Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Http Cookies Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseHttpCookiesFlavorItem(HttpCookiesFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>HTTP Referer Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>HTTP Referer Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseHTTPRefererFlavorItem(HTTPRefererFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>User Agent Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>User Agent Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseUserAgentFlavorItem(UserAgentFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Http Composite Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Http Composite Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseHttpCompositeFlavorItem(HttpCompositeFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Host Name Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Host Name Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseHostNameFlavorItem(HostNameFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Rtsp Composite Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Rtsp Composite Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseRtspCompositeFlavorItem(RtspCompositeFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Sip Composite Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Sip Composite Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseSipCompositeFlavorItem(SipCompositeFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Smtp Composite Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Smtp Composite Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseSmtpCompositeFlavorItem(SmtpCompositeFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Content Category Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Content Category Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseContentCategoryFlavorItem(ContentCategoryFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Content Category</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Content Category</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseContentCategory(ContentCategory object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Content Filtering Db Settings</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Content Filtering Db Settings</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseContentFilteringDbSettings(ContentFilteringDbSettings object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Content Category List</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Content Category List</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseContentCategoryList(ContentCategoryList object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Base Classification Object</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Base Classification Object</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseBaseClassificationObject(BaseClassificationObject object) {
        // This is the first fallback for Zone, Flavor, Signature, IPProtocol, Protocol, Service
        // and ContentCategory. A non-null return here hides caseNamedObject and caseIndexedObject
        // for all of them.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Tos Flavor Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Tos Flavor Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseTosFlavorItem(TosFlavorItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch, but this is the last case anyway.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object defaultCase(EObject object) {
        // This is called for unlisted IDs, for foreign classes without supertypes, and after any
        // chain returns null throughout. Its value is returned unchanged, so with this body
        // doSwitch returns null unless some case is overridden.
        return null;
    }

} //ClassificationSwitch
