/*
 * Empty EObject supertype shared by the typed flavor item interfaces.
 */
package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EObject;

public interface FlavorItem
    extends EObject
{


}
