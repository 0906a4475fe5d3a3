package com.cisco.p3.apps.reporter.look.data;

/**
 * The Names of datums are complicated, because you can assemble them from 
 * various locations, including derive them from Header names / button labels, etc.
 * Expect the name to always be configured with tokens from which you can read and
 * assemble the value.
 */
public class Names extends LocatableProperty {

}
