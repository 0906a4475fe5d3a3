package com.lorsaza.apps.engage.common;

/**
 * An element of the policy's arrays.
 */
public abstract class ArrayElement {
}
