/*
 * Creates the objects of the classification model, including zones, flavors and their many item
 * kinds, protocols, services, signatures and content-filtering settings. Callers reach it through
 * the shared eINSTANCE, or through ClassificationPackage.getClassificationFactory(), and then fill
 * the new objects by their setters. Some objects are built in two steps: a list first, then
 * elements added to it.
 */
package com.cisco.scasbb.backend.classification;

import com.cisco.scasbb.backend.classification.impl.ClassificationFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ClassificationFactory extends EFactory {

    /**
     * A single shared factory, built directly with new ClassificationFactoryImpl() when this
     * interface is first initialized.
     */
    ClassificationFactory eINSTANCE = new ClassificationFactoryImpl();

    public Zone createZone();

    public ZoneItem createZoneItem();

    public ZoneList createZoneList();

    public Flavor createFlavor();

    /**
     * Overload that takes the FlavorType up front, unlike the no-argument form.
     */
    public Flavor createFlavor(FlavorType flavorType);

    /**
     * The only flavor-item creator here that needs a FlavorType, so the item kind is chosen from
     * that argument.
     */
    public FlavorItem createFlavorItem(FlavorType flavorType);

    public FlavorList createFlavorList();

    public ClassificationConfiguration createClassificationConfiguration();

    public Signature createSignature();

    public IPProtocol createIPProtocol();

    public ProtocolElement createProtocolElement();

    public Protocol createProtocol();

    public ProtocolList createProtocolList();

    public ServiceElement createServiceElement();

    public Service createService();

    public ServiceList createServiceList();

    public SignatureList createSignatureList();

    public IPProtocolList createIPProtocolList();

    public ProtocolContainer createProtocolContainer();

    public SignatureContainer createSignatureContainer();

    public HttpUrlFlavorItem createHttpUrlFlavorItem();

    public HttpCookiesFlavorItem createHttpCookiesFlavorItem();

    public HTTPRefererFlavorItem createHTTPRefererFlavorItem();

    public UserAgentFlavorItem createUserAgentFlavorItem();

    public HttpCompositeFlavorItem createHttpCompositeFlavorItem();

    public HostNameFlavorItem createHostNameFlavorItem();

    public RtspCompositeFlavorItem createRtspCompositeFlavorItem();

    public SipCompositeFlavorItem createSipCompositeFlavorItem();

    public SmtpCompositeFlavorItem createSmtpCompositeFlavorItem();

    public ContentCategoryFlavorItem createContentCategoryFlavorItem();

    public ContentCategory createContentCategory();

    public ContentFilteringDbSettings createContentFilteringDbSettings();

    public ContentCategoryList createContentCategoryList();

    public TosFlavorItem createTosFlavorItem();

    public ClassificationPackage getClassificationPackage();
}
