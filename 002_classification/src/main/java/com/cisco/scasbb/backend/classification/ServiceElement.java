/*
 * Service entry binding a protocol, zone, flavor and initiating side, each exposed through a
 * getter and setter.
 */
package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EObject;

public interface ServiceElement
    extends EObject
{

    Protocol getProtocol();

    void setProtocol(Protocol value);

    Zone getZone();

    void setZone(Zone value);

    Flavor getFlavor();

    void setFlavor(Flavor value);

    InitiatingSide getInitiatingSide();

    void setInitiatingSide(InitiatingSide value);

}
