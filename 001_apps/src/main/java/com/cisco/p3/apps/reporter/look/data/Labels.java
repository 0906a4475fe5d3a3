/*
 * Labels is a LocatableProperty type that adds no members of its own.
 */
package com.cisco.p3.apps.reporter.look.data;

public class Labels extends LocatableProperty {

}
