package com.lorsaza.apps.framework.commons;

/**
 * An object known by its name.
 */
public interface NamedObject
{
    public String getName();

    public void setName(String name);
}
