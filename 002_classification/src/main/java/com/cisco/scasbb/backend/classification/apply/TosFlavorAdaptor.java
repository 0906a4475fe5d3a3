package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.backend.classification.TosFlavorItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class TosFlavorAdaptor 
{
	/**
	 * Public and mutable. Slots that no referenced ToS flavor claims are filled with this value.
	 */
	public static int UNLINKED_TOS_VALUE = 0;
	/**
	 * @uml.property  name="services"
	 * @uml.associationEnd  
	 */
	private ServiceList services;
	
	public TosFlavorAdaptor(ClassificationConfiguration configuration)
	{
		services = configuration.getServiceList();
	}
	
	/**
	 * Retrieves the list of all ToS flavors referenced from 
	 *  the Service list.
	 * 
	 * @return The list of Flavor objects
	 */
	private List getServiceRefsTosFlavors()
	{
		// use Set for unique result and then convert to list 
		Set flavorSet = new HashSet();
		// get all Flavor objects under the ServiceList 
		//  flavors can be duplicated for each ServiceElement 
		TreeIterator iter = EcoreUtil.getAllContents(services.getServices());
		while (iter.hasNext())
		{
			Object obj = iter.next();
			if (obj instanceof ServiceElement)
			{
				ServiceElement serviceElement = ((ServiceElement)obj); 
				Flavor flavor = serviceElement.getFlavor();
				// Flavors of other types, and service elements without a flavor, are skipped.
				if (flavor != null && flavor.getFlavorType() == FlavorType.TOS_LITERAL)
					flavorSet.add(flavor);
			}
		}
		return new ArrayList(flavorSet);
	}
	
	public int[] getTosValueToFlavorMapping()
	{
		// One slot per ToS value 0–63. A ToS value outside that range throws
		// ArrayIndexOutOfBoundsException.
		int[] flavorIds = new int[64];
		Arrays.fill(flavorIds, UNLINKED_TOS_VALUE);

		List tosFlavors = getServiceRefsTosFlavors();
		for (Iterator iter = tosFlavors.iterator(); iter.hasNext();) 
		{
			Flavor flavor = (Flavor) iter.next();
			mapTosValuesToFlavor(flavorIds, flavor);
		}		
		return flavorIds;
	}
	
	private void mapTosValuesToFlavor(int[] flavorIds, Flavor flavor)
	{
		for (Iterator iter = flavor.getFlavorItems().iterator(); iter.hasNext();) 
		{
			TosFlavorItem item = (TosFlavorItem) iter.next();
			// When two flavors claim the same ToS value, the one iterated last wins, and HashSet
			// order is unspecified. A flavor with index 0 cannot be told apart from an unlinked
			// value.
			flavorIds[item.getTosValue()] = flavor.getIndex();
		}
	}
}
