/*
 * Lists, as data, the apply instructions for classification. Each instruction pairs a target table
 * name with a path into the apply context that gives the data. Some also add a format adaptor path
 * for key formatting, or an index path for vector entries. Zone, protocol and service tables come
 * from the cached adaptors. Each flavor table names its flavor type as a string literal, which
 * getFlavorsAdaptor or getCompositeFlavorsAdaptor looks up with FlavorType.get.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.lorsaza.apps.framework.newapply.ApplyInstruction;
import com.lorsaza.apps.framework.newapply.XPathApplyInstruction;

/**
 * The paths follow the getters of ClassificationApplyContext, and calls such as
 * getFlavorsAdaptor(/,'HTTP_URL') pass a flavor type name that FlavorType.get must accept. A table
 * and its format adaptor name the same type in two separate calls, and each call builds its own
 * adaptor instance. The content-filtering category table relies on getFlavorsAdaptor picking, for
 * its type, a subclass that provides categoryToFlavorEntryFormatAdaptor. The IPv4 and IPv6 zone
 * tables share one zones map and differ only in format adaptor. The last two entries read single
 * settings from the content-filtering adaptor.
 */
public interface ClassificationApplyInstructions {

	/**
	 * Apply instructions for classification
	 */
	public static final ApplyInstruction[] instructions = new ApplyInstruction[]
	{
		new XPathApplyInstruction("GT_LUT_ZoneID_IPV6","zonesAdaptor/zonesAsMap")
					.setFormatAdaptorPath("zonesAdaptor/zoneEntryFormatAdaptorIpv6"),
		new XPathApplyInstruction("GT_LUT_ZoneID","zonesAdaptor/zonesAsMap")
					.setFormatAdaptorPath("zonesAdaptor/zoneEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_LUT_ProtocolID","protocolsAdaptor/serviceRefProtocolsAsMap")
					.setFormatAdaptorPath("protocolsAdaptor/protocolEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_LUT_ServiceID","servicesAdaptor/servicesAsMap")
					.setFormatAdaptorPath("servicesAdaptor/serviceEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_VEC_ServiceExternalID","servicesAdaptor/services/services/index")
					.setIdxsPath("servicesAdaptor/services/services/index"),
		new XPathApplyInstruction("GT_VEC_ZoneExternalID","zonesAdaptor/zones/zones/index")
					.setIdxsPath("zonesAdaptor/zones/zones/index"),

		new XPathApplyInstruction("GT_LUT_HTTP_UserAgents","getFlavorsAdaptor(/,'HTTP_UserAgent')/map")
					.setFormatAdaptorPath("getFlavorsAdaptor(/,'HTTP_UserAgent')/flavorEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_LUT_HTTP_URLs","getFlavorsAdaptor(/,'HTTP_URL')/map")
					.setFormatAdaptorPath("getFlavorsAdaptor(/,'HTTP_URL')/flavorEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_LUT_HTTP_Cookies","getFlavorsAdaptor(/,'HTTP_Cookie')/map")
					.setFormatAdaptorPath("getFlavorsAdaptor(/,'HTTP_Cookie')/flavorEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_LUT_HTTP_Referer","getFlavorsAdaptor(/,'HTTP_Referer')/map")
					.setFormatAdaptorPath("getFlavorsAdaptor(/,'HTTP_Referer')/flavorEntryFormatAdaptor"),
		new  XPathApplyInstruction("GT_LUT_HTTP_FlavorID","getCompositeFlavorsAdaptor(/,'HTTP_Composite')/map")
					.setFormatAdaptorPath("getCompositeFlavorsAdaptor(/,'HTTP_Composite')/flavorEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_LUT_RTSP_USER_AGENT","getFlavorsAdaptor(/,'RTSP_UserAgent')/map")
					.setFormatAdaptorPath("getFlavorsAdaptor(/,'RTSP_UserAgent')/flavorEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_LUT_RTSP_SERVER_NAME","getFlavorsAdaptor(/,'RTSP_HostName')/map")
					.setFormatAdaptorPath("getFlavorsAdaptor(/,'RTSP_HostName')/flavorEntryFormatAdaptor"),
		new  XPathApplyInstruction("GT_LUT_RTSP_FlavorID","getCompositeFlavorsAdaptor(/,'RTSP_Composite')/map")
					.setFormatAdaptorPath("getCompositeFlavorsAdaptor(/,'RTSP_Composite')/flavorEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_LUT_SMTP_SERVER_DOMAIN","getFlavorsAdaptor(/,'SMTP_HostName')/map")
					.setFormatAdaptorPath("getFlavorsAdaptor(/,'SMTP_HostName')/flavorEntryFormatAdaptor"),
		new  XPathApplyInstruction("GT_LUT_SMTP_FlavorID","getCompositeFlavorsAdaptor(/,'SMTP_Composite')/map")
					.setFormatAdaptorPath("getCompositeFlavorsAdaptor(/,'SMTP_Composite')/flavorEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_LUT_SIP_DOMAIN_FROM","getFlavorsAdaptor(/,'SIP_SourceDomain')/map")
					.setFormatAdaptorPath("getFlavorsAdaptor(/,'SIP_SourceDomain')/flavorEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_LUT_SIP_DOMAIN_TO","getFlavorsAdaptor(/,'SIP_DestinationDomain')/map")
					.setFormatAdaptorPath("getFlavorsAdaptor(/,'SIP_DestinationDomain')/flavorEntryFormatAdaptor"),
		new  XPathApplyInstruction("GT_LUT_SIP_FlavorID","getCompositeFlavorsAdaptor(/,'SIP_Composite')/map")
					.setFormatAdaptorPath("getCompositeFlavorsAdaptor(/,'SIP_Composite')/flavorEntryFormatAdaptor"),
		
		new XPathApplyInstruction("GT_VEC_Tos2FlavorID","tosFlavorAdaptor/tosValueToFlavorMapping"),
		
		new XPathApplyInstruction("GT_CLS_LUT_HTTP_CONTENT_FILTERING_DBCategoryId2HttpExtFlavorId",
										"getFlavorsAdaptor(/,'HTTP_ContentCategory')/map")
					.setFormatAdaptorPath("getFlavorsAdaptor(/,'HTTP_ContentCategory')/categoryToFlavorEntryFormatAdaptor"),
		new XPathApplyInstruction("GT_CLS_HTTP_CONTENT_FILTERING_DBOperationMode","contentFilteringSettingsAdaptor/classifyContentBy"),
		new XPathApplyInstruction("GT_HTTP_FlavorExtensionToUse","contentFilteringSettingsAdaptor/contentFilteringEnabled")
	};
}
