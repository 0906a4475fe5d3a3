/*
 * Holds what one repository declaration states: name, type, location, contributing bundle
 * namespace and supported modes. All five come from the constructor and have no setters. equals
 * and hashCode both cover the same five fields through the commons-lang builders, so descriptors
 * built from the same declaration match in hash sets and maps. toString lists every field by
 * reflection.
 */
package com.cisco.p3.apps.reporter.templates.repository;

import java.util.HashSet;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * What a bundle declares for one repository in the templates extension point. Two descriptors
 * parsed from the same declaration are equal.
 */
public class RepositoryDescriptor {

    private String name;

    private String type;

    private String location;

    /** namespace of the contributing bundle, where the location is looked up */
    private String bundleName;

    /**
     * Kept as given and compared with HashSet.equals, so the order of modes does not matter.
     * Changing the set after the descriptor is in a hash collection changes its hash code.
     */
    private HashSet supportedModes;

    public RepositoryDescriptor(String name, String type, String location, String bundleName, HashSet supportedModes) {
        this.name = name;
        this.type = type;
        this.location = location;
        this.bundleName = bundleName;
        this.supportedModes = supportedModes;
    }

    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getBundleName() {
        return bundleName;
    }

    public HashSet getSupportedModes() {
        return supportedModes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RepositoryDescriptor)) {
            return false;
        }
        RepositoryDescriptor d = (RepositoryDescriptor) o;
        // EqualsBuilder treats two null fields as equal, so absent values still match.
        return new EqualsBuilder().append(name, d.name).append(type, d.type).append(location, d.location)
                .append(bundleName, d.bundleName).append(supportedModes, d.supportedModes).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal descriptors always hash alike.
        return new HashCodeBuilder().append(name).append(type).append(location).append(bundleName)
                .append(supportedModes).toHashCode();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
