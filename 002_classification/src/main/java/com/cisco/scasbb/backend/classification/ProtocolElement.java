/*
 * Protocol entry pairing a signature, an IP protocol and a port range, each exposed through a
 * getter and setter.
 */
package com.cisco.scasbb.backend.classification;

import com.lorsaza.apps.framework.commons.PortRange;

import org.eclipse.emf.ecore.EObject;

public interface ProtocolElement extends EObject {

    Signature getSignature();

    void setSignature(Signature signature);

    IPProtocol getIpProtocol();

    void setIpProtocol(IPProtocol protocol);

    PortRange getPortRange();

    void setPortRange(PortRange portRange);

}
