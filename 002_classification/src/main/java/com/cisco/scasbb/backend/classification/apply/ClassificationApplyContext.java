/*
 * Holds the configuration being applied and hands out the adaptors that the apply instructions
 * read from. The zones, protocols, services and content-filtering adaptors are created on first
 * request and then reused. Each call for a flavor, composite flavor or TOS adaptor builds a new
 * one, which also rebuilds that flavor adaptor's service reference list.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.lorsaza.apps.framework.newapply.ApplyContext;

public class ClassificationApplyContext extends ApplyContext
{

	private final ClassificationConfiguration configuration;
	private ContentFilteringSettingsAdaptor contentFilteringSettingsAdaptor;
	private ServicesAdaptor servicesAdaptor;
	private ZonesAdaptor zonesAdaptor;
	private ProtocolsAdaptor protocolsAdaptor;

	public ClassificationApplyContext(ClassificationConfiguration configuration)
	{
		this.configuration = configuration;
	}
	
	public ClassificationConfiguration getConfiguration() {
	    return configuration;
	}
	
	public ZonesAdaptor getZonesAdaptor()
	{
	    if (this.zonesAdaptor == null) {
			this.zonesAdaptor=new ZonesAdaptor(getConfiguration());
		}
	    return this.zonesAdaptor;
	}
	
	public ProtocolsAdaptor getProtocolsAdaptor()
	{
		
		if (this.protocolsAdaptor == null) {
			this.protocolsAdaptor=new ProtocolsAdaptor(getConfiguration());
		}
	    return this.protocolsAdaptor;
	}
	
	public ServicesAdaptor getServicesAdaptor()
	{
		
		if (this.servicesAdaptor == null) {
			this.servicesAdaptor=new ServicesAdaptor(getConfiguration());
		}
	    return this.servicesAdaptor;
	}
	
	/**
	 * Looks the type up by name; the assert only runs with assertions enabled, and otherwise an
	 * unknown name fails with NullPointerException at the switch. Type value 6, marked as HTTP
	 * content category, gets the content-category subclass. Every adaptor has its type set before
	 * it is returned, because its flavor filter needs it.
	 */
	public FlavorsAdaptor getFlavorsAdaptor(String flavorType)
	{
		FlavorType type = FlavorType.get(flavorType);
		assert(type != null) : "Invalid flavor type " + flavorType;
		FlavorsAdaptor adaptor;
		switch(type.getValue()) {
		  // HTTP content category
		  case 6:
			  	adaptor = new ContentCategoryFlavorsAdaptor(getConfiguration());
				break;
			default:
				adaptor = new FlavorsAdaptor(getConfiguration());
		}
		adaptor.setFlavorType(type);
		return adaptor;
	}
	
	/**
	 * Uses the same name lookup as getFlavorsAdaptor, but always returns a
	 * CompositeFlavorsAdaptor.
	 */
	public CompositeFlavorsAdaptor getCompositeFlavorsAdaptor(String flavorType)
	{
		FlavorType type = FlavorType.get(flavorType);
		assert(type != null) : "Invalid flavor type " + flavorType;
		CompositeFlavorsAdaptor adaptor = new CompositeFlavorsAdaptor(getConfiguration()); 
		adaptor.setFlavorType(type);
		return adaptor;
	}
	
	public ContentFilteringSettingsAdaptor getContentFilteringSettingsAdaptor()
	{
		if (this.contentFilteringSettingsAdaptor == null) {
			this.contentFilteringSettingsAdaptor=new ContentFilteringSettingsAdaptor(configuration);
		}
	    return this.contentFilteringSettingsAdaptor;
	}	
	
	public TosFlavorAdaptor getTosFlavorAdaptor()
	{
		return new TosFlavorAdaptor(getConfiguration());
}
}
