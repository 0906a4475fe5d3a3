package com.lorsaza.apps.framework.newapply;

/**
 * The root object that the paths of the apply instructions start from. A subclass offers the
 * adaptors of its model as bean properties.
 */
public abstract class ApplyContext
{
}
