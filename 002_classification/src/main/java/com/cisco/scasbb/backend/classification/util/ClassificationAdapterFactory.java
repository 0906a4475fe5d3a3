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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.cisco.scasbb.backend.classification.ClassificationPackage
 * @generated
 */
public class ClassificationAdapterFactory extends AdapterFactoryImpl
{
  /**
   * The cached model package.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected static ClassificationPackage modelPackage;

  /**
   * Creates an instance of the adapter factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public ClassificationAdapterFactory()
  {
    if (modelPackage == null)
    {
      modelPackage = ClassificationPackage.eINSTANCE;
    }
  }

  /**
   * Returns whether this factory is applicable for the type of the object.
   * <!-- begin-user-doc -->
   * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
   * <!-- end-user-doc -->
   * @return whether this factory is applicable for the type of the object.
   * @generated
   */
  @Override
  public boolean isFactoryForType(Object object)
  {
    if (object == modelPackage)
    {
      return true;
    }
    if (object instanceof EObject)
    {
      return ((EObject)object).eClass().getEPackage() == modelPackage;
    }
    return false;
  }

  /**
   * The switch that delegates to the <code>createXXX</code> methods.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected ClassificationSwitch modelSwitch =
    new ClassificationSwitch()
    {
      @Override
      public Object caseZone(Zone object)
      {
        return createZoneAdapter();
      }
      @Override
      public Object caseZoneItem(ZoneItem object)
      {
        return createZoneItemAdapter();
      }
      @Override
      public Object caseZoneList(ZoneList object)
      {
        return createZoneListAdapter();
      }
      @Override
      public Object caseFlavor(Flavor object)
      {
        return createFlavorAdapter();
      }
      @Override
      public Object caseFlavorList(FlavorList object)
      {
        return createFlavorListAdapter();
      }
      @Override
      public Object caseClassificationConfiguration(ClassificationConfiguration object)
      {
        return createClassificationConfigurationAdapter();
      }
      @Override
      public Object caseSignature(Signature object)
      {
        return createSignatureAdapter();
      }
      @Override
      public Object caseIPProtocol(IPProtocol object)
      {
        return createIPProtocolAdapter();
      }
      @Override
      public Object caseProtocolElement(ProtocolElement object)
      {
        return createProtocolElementAdapter();
      }
      @Override
      public Object caseProtocol(Protocol object)
      {
        return createProtocolAdapter();
      }
      @Override
      public Object caseProtocolList(ProtocolList object)
      {
        return createProtocolListAdapter();
      }
      @Override
      public Object caseServiceElement(ServiceElement object)
      {
        return createServiceElementAdapter();
      }
      @Override
      public Object caseService(Service object)
      {
        return createServiceAdapter();
      }
      @Override
      public Object caseServiceList(ServiceList object)
      {
        return createServiceListAdapter();
      }
      @Override
      public Object caseSignatureList(SignatureList object)
      {
        return createSignatureListAdapter();
      }
      @Override
      public Object caseIPProtocolList(IPProtocolList object)
      {
        return createIPProtocolListAdapter();
      }
      @Override
      public Object caseNamedObject(NamedObject object)
      {
        return createNamedObjectAdapter();
      }
      @Override
      public Object caseIndexedObject(IndexedObject object)
      {
        return createIndexedObjectAdapter();
      }
      @Override
      public Object caseNamedObjectCollection(NamedObjectCollection object)
      {
        return createNamedObjectCollectionAdapter();
      }
      @Override
      public Object caseIndexedObjectCollection(IndexedObjectCollection object)
      {
        return createIndexedObjectCollectionAdapter();
      }
      @Override
      public Object caseBaseCollection(BaseCollection object)
      {
        return createBaseCollectionAdapter();
      }
      @Override
      public Object caseProtocolContainer(ProtocolContainer object)
      {
        return createProtocolContainerAdapter();
      }
      @Override
      public Object caseSignatureContainer(SignatureContainer object)
      {
        return createSignatureContainerAdapter();
      }
      @Override
      public Object caseFlavorItem(FlavorItem object)
      {
        return createFlavorItemAdapter();
      }
      @Override
      public Object caseHttpUrlFlavorItem(HttpUrlFlavorItem object)
      {
        return createHttpUrlFlavorItemAdapter();
      }
      @Override
      public Object caseHttpCookiesFlavorItem(HttpCookiesFlavorItem object)
      {
        return createHttpCookiesFlavorItemAdapter();
      }
      @Override
      public Object caseHTTPRefererFlavorItem(HTTPRefererFlavorItem object)
      {
        return createHTTPRefererFlavorItemAdapter();
      }
      @Override
      public Object caseUserAgentFlavorItem(UserAgentFlavorItem object)
      {
        return createUserAgentFlavorItemAdapter();
      }
      @Override
      public Object caseHttpCompositeFlavorItem(HttpCompositeFlavorItem object)
      {
        return createHttpCompositeFlavorItemAdapter();
      }
      @Override
      public Object caseHostNameFlavorItem(HostNameFlavorItem object)
      {
        return createHostNameFlavorItemAdapter();
      }
      @Override
      public Object caseRtspCompositeFlavorItem(RtspCompositeFlavorItem object)
      {
        return createRtspCompositeFlavorItemAdapter();
      }
      @Override
      public Object caseSipCompositeFlavorItem(SipCompositeFlavorItem object)
      {
        return createSipCompositeFlavorItemAdapter();
      }
      @Override
      public Object caseSmtpCompositeFlavorItem(SmtpCompositeFlavorItem object)
      {
        return createSmtpCompositeFlavorItemAdapter();
      }
      @Override
      public Object caseContentCategoryFlavorItem(ContentCategoryFlavorItem object)
      {
        return createContentCategoryFlavorItemAdapter();
      }
      @Override
      public Object caseContentCategory(ContentCategory object)
      {
        return createContentCategoryAdapter();
      }
      @Override
      public Object caseContentFilteringDbSettings(ContentFilteringDbSettings object)
      {
        return createContentFilteringDbSettingsAdapter();
      }
      @Override
      public Object caseContentCategoryList(ContentCategoryList object)
      {
        return createContentCategoryListAdapter();
      }
      @Override
      public Object caseBaseClassificationObject(BaseClassificationObject object)
      {
        return createBaseClassificationObjectAdapter();
      }
      @Override
      public Object caseTosFlavorItem(TosFlavorItem object)
      {
        return createTosFlavorItemAdapter();
      }
      @Override
      public Object defaultCase(EObject object)
      {
        return createEObjectAdapter();
      }
    };

  /**
   * Creates an adapter for the <code>target</code>.
   * <!-- begin-user-doc -->
   * This default implementation returns null.
   * <!-- end-user-doc -->
   * @param target the object to adapt.
   * @return the adapter for the <code>target</code>.
   * @generated
   */
  @Override
  public Adapter createAdapter(Notifier target)
  {
    return (Adapter)modelSwitch.doSwitch((EObject)target);
  }


  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.Zone <em>Zone</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.Zone
   * @generated
   */
  public Adapter createZoneAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ZoneItem <em>Zone Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ZoneItem
   * @generated
   */
  public Adapter createZoneItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ZoneList <em>Zone List</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ZoneList
   * @generated
   */
  public Adapter createZoneListAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.Flavor <em>Flavor</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.Flavor
   * @generated
   */
  public Adapter createFlavorAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.FlavorList <em>Flavor List</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.FlavorList
   * @generated
   */
  public Adapter createFlavorListAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ClassificationConfiguration <em>Classification Configuration</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ClassificationConfiguration
   * @generated
   */
  public Adapter createClassificationConfigurationAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.Signature <em>Signature</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.Signature
   * @generated
   */
  public Adapter createSignatureAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.IPProtocol <em>IP Protocol</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.IPProtocol
   * @generated
   */
  public Adapter createIPProtocolAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ProtocolElement <em>Protocol Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ProtocolElement
   * @generated
   */
  public Adapter createProtocolElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.Protocol <em>Protocol</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.Protocol
   * @generated
   */
  public Adapter createProtocolAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ProtocolList <em>Protocol List</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ProtocolList
   * @generated
   */
  public Adapter createProtocolListAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ServiceElement <em>Service Element</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ServiceElement
   * @generated
   */
  public Adapter createServiceElementAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.Service <em>Service</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.Service
   * @generated
   */
  public Adapter createServiceAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ServiceList <em>Service List</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ServiceList
   * @generated
   */
  public Adapter createServiceListAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.SignatureList <em>Signature List</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.SignatureList
   * @generated
   */
  public Adapter createSignatureListAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.IPProtocolList <em>IP Protocol List</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.IPProtocolList
   * @generated
   */
  public Adapter createIPProtocolListAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.lorsaza.apps.framework.commons.NamedObject <em>Named Object</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.lorsaza.apps.framework.commons.NamedObject
   * @generated
   */
  public Adapter createNamedObjectAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.IndexedObject <em>Indexed Object</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.IndexedObject
   * @generated
   */
  public Adapter createIndexedObjectAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.NamedObjectCollection <em>Named Object Collection</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.NamedObjectCollection
   * @generated
   */
  public Adapter createNamedObjectCollectionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.IndexedObjectCollection <em>Indexed Object Collection</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.IndexedObjectCollection
   * @generated
   */
  public Adapter createIndexedObjectCollectionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.BaseCollection <em>Base Collection</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.BaseCollection
   * @generated
   */
  public Adapter createBaseCollectionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ProtocolContainer <em>Protocol Container</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ProtocolContainer
   * @generated
   */
  public Adapter createProtocolContainerAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.SignatureContainer <em>Signature Container</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.SignatureContainer
   * @generated
   */
  public Adapter createSignatureContainerAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.FlavorItem <em>Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.FlavorItem
   * @generated
   */
  public Adapter createFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.HttpUrlFlavorItem <em>Http Url Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.HttpUrlFlavorItem
   * @generated
   */
  public Adapter createHttpUrlFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem <em>Http Cookies Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem
   * @generated
   */
  public Adapter createHttpCookiesFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem <em>HTTP Referer Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem
   * @generated
   */
  public Adapter createHTTPRefererFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.UserAgentFlavorItem <em>User Agent Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.UserAgentFlavorItem
   * @generated
   */
  public Adapter createUserAgentFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem <em>Http Composite Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem
   * @generated
   */
  public Adapter createHttpCompositeFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.HostNameFlavorItem <em>Host Name Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.HostNameFlavorItem
   * @generated
   */
  public Adapter createHostNameFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem <em>Rtsp Composite Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem
   * @generated
   */
  public Adapter createRtspCompositeFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.SipCompositeFlavorItem <em>Sip Composite Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.SipCompositeFlavorItem
   * @generated
   */
  public Adapter createSipCompositeFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem <em>Smtp Composite Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem
   * @generated
   */
  public Adapter createSmtpCompositeFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem <em>Content Category Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem
   * @generated
   */
  public Adapter createContentCategoryFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ContentCategory <em>Content Category</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ContentCategory
   * @generated
   */
  public Adapter createContentCategoryAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ContentFilteringDbSettings <em>Content Filtering Db Settings</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ContentFilteringDbSettings
   * @generated
   */
  public Adapter createContentFilteringDbSettingsAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.ContentCategoryList <em>Content Category List</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.ContentCategoryList
   * @generated
   */
  public Adapter createContentCategoryListAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.BaseClassificationObject <em>Base Classification Object</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.BaseClassificationObject
   * @generated
   */
  public Adapter createBaseClassificationObjectAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.cisco.scasbb.backend.classification.TosFlavorItem <em>Tos Item</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.cisco.scasbb.backend.classification.TosFlavorItem
   * @generated
   */
  public Adapter createTosFlavorItemAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for the default case.
   * <!-- begin-user-doc -->
   * This default implementation returns null.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @generated
   */
  public Adapter createEObjectAdapter()
  {
    return null;
  }

} //ClassificationAdapterFactory
