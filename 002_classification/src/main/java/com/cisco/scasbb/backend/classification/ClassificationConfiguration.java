/*
 * Root EMF object of a classification setup, holding the zone, flavor, protocol, service,
 * signature and IP protocol lists together with the HTTP content-filtering switch and its database
 * settings. Each list is read and replaced as a whole through its getter and setter pair.
 */
package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EObject;

public interface ClassificationConfiguration extends EObject {

    public ZoneList getZoneList();

    public void setZoneList(ZoneList value);

    public FlavorList getFlavorList();

    public void setFlavorList(FlavorList value);

    public ProtocolList getProtocolList();

    public void setProtocolList(ProtocolList value);

    public ServiceList getServiceList();

    public void setServiceList(ServiceList value);

    public SignatureList getSignatureList();

    public void setSignatureList(SignatureList value);

    public IPProtocolList getIpProtocolList();

    public void setIpProtocolList(IPProtocolList value);

    /**
     * The enabled flag is separate from getContentFilteringSettings, so settings can be present
     * while the flag is false.
     */
    public boolean isHttpContentFilteringEnabled();

    public void setHttpContentFilteringEnabled(boolean value);

    public ContentFilteringDbSettings getContentFilteringSettings();

    public void setContentFilteringSettings(ContentFilteringDbSettings value);
}
