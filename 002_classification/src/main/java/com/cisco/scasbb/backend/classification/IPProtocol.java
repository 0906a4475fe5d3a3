/*
 * IP protocol classification object; adds nothing to BaseClassificationObject.
 */
package com.cisco.scasbb.backend.classification;

public interface IPProtocol
    extends BaseClassificationObject
{

}
