package com.lorsaza.apps.engage.util;

import com.cisco.scasbb.backend.classification.impl.FlavorImpl;
import com.cisco.scasbb.backend.classification.impl.ZoneImpl;
import com.cisco.scasbb.backend.classification.impl.ZoneItemImpl;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.management.CSVFormatter;
import com.lorsaza.apps.engage.management.TableData;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * An export handler is responsible for storing certain type of elements to a 
 * file comma separated values (csv) format.
 * A csv file can then be viewed by a spreadsheet such as Microsoft's Excel.
 *
 */
public class ExportHandler {

	/**
	 * position of the element name property in the row
	 */
	private static final int NAME_POS = 0;
	
	/**
	 * positon of the element index property in the row
	 */
	private static final int INDEX_POS = 1;
	
	private static final String EMPTY_STRING = "";

	/**
	 * a meta data container that holds all required meta data for this handler  
	 */
	protected ServConfRowDescriptor rowDescriptor;
	
	/**
	 * column count of the items of this handler
	 */
	private int itemColumnCount;
	
	/**
	 * column count of the elements of this  handler
	 */
	protected int elementColumnCount;

	/**
	 * position of the item part in the row (first part is the element part);
	 * set to the element column count by the descriptor-based constructor
	 */
	private int itemPropertiesPos = 2;
	
	/**
	 * number of added elements by this handler
	 */
	public int addedElements;

	/**
	 * Overwritten with each formatted cell. It holds only the last value formatted.
	 */
	public String value;

	/**
	 * Leaves rowDescriptor null. Every export method that reads the descriptor needs it set first.
	 */
	public ExportHandler() {};

	/**
	 * constructs a new ExportHandler
	 * @param rowDesc     a row descriptor for this Handler
	 */
	public ExportHandler(ServConfRowDescriptor rowDesc) {
		rowDescriptor = rowDesc;
		itemColumnCount = rowDescriptor.getItemDescriptor().getColumnsDescriptors().size();
		elementColumnCount = rowDescriptor.getElementDescriptor().getColumnsDescriptors().size();
		
		// Item columns follow the element columns directly. Example: 3 element and 4 item columns
		// put the items in columns 3 to 6 of a 7-column row.
		itemPropertiesPos = elementColumnCount; 
	}
	
	/**
	 * Writes a header row of column names, then the rows for every element in exportList, which
	 * must be a List, to fout in CSV form.
	 */
	public void handleExport(Object exportList, OutputStream fout, String name) throws IOException {
		CSVFormatter formatter = new CSVFormatter(fout);
		TableData table = new TableData( name);
		table.setVersion(Engage.VERSION_STRING);
		table.setColumnCount(elementColumnCount+itemColumnCount);	// adds column count to the export data
		
		Vector row = new Vector(elementColumnCount + itemColumnCount);
		
        Object obj;
		/**
		 * add header of the export to the export data
		 */
		for(int index = 0; index < elementColumnCount; index++) {
            // A column descriptor is either a String, used as the header as-is, or an
            // EStructuralFeature, whose name is used.
            obj = rowDescriptor.getElementColumnDescriptor(index);
            if( obj instanceof String) {
                row.add(index, (String)obj);
            }
            else {
                row.add(index, ((EStructuralFeature)obj).getName());
            }
		}
		for (int index = 0; index < itemColumnCount; index++) {
            obj = rowDescriptor.getItemColumnDescriptor(index);
            if( obj instanceof String) {
                // Vector.add(index, ...) needs index <= size. The element columns fill 0..n-1
                // first, so item headers land in order.
                row.add(index+itemPropertiesPos, (String)obj);
            }
            else {
                row.add(index+itemPropertiesPos, ((EStructuralFeature)obj).getName());
            }
		}
		table.setColumnIdentifiers(row);
		
		
		/**
		 * export  elements
		 */
        exportElements(table, exportList);
		formatter.format(table);
	}
	
	
	protected void exportElements(TableData table, Object exportList) {
		for (int i = 0; i < ((List)exportList).size(); i++) {
			handleRow(table, ((List)exportList).get(i));
		}
	}
	

	/**
	 * An element with items gives one row per item, and only the first of those rows carries the
	 * element's properties. An element without items gives one row whose first item column says
	 * "No items". addedElements counts elements, not rows.
	 */
	protected void handleRow(TableData table, Object element) {
		/**
		 * flag to indicate whether the element properties 
		 * of this element should be left empty in the row
		 */
		boolean nullifyElement = false;
		
		List items = getItemsList(element);
			
		/**
		 * if element has one or more items
		 */
		if( !items.isEmpty()) {
			
			
			/**
			 * for each item of the element do
			 */
			for(Iterator iter = items.iterator(); iter.hasNext();) {
				
				EObject item = (EObject) iter.next();
					
				/**
				 * create new row
				 */
				Vector row = new Vector();
				setElementProperties(element, row, nullifyElement);
				setItemProperties( item, row);

				
				/**
				 * add this new row to the export list
				 */
				table.addRow(row);
				
				/** 
				 * element properties will be included only 
				 * in the first row (for this element), empty them afterwards
				 */
				nullifyElement = true;
			}					
		} else {
			/** 
			 * if element is empty (i.e. has no items)
			 */
				Vector row = new Vector(elementColumnCount + itemColumnCount);
				
				setElementProperties(element, row, nullifyElement);
				// At this point the row holds exactly elementColumnCount cells, so inserting at
				// itemPropertiesPos appends.
				row.add(itemPropertiesPos, "No items");
				
				table.addRow(row);
		}
		addedElements++;
	}
	
	public boolean exportNewFlavorFormat(List elementsSelected, String filePath) throws IOException,SecurityException,
								IllegalArgumentException,IllegalAccessException,InvocationTargetException {
		
		Iterator iter = elementsSelected.iterator();
		String fileName = filePath;
		while(iter.hasNext()) {
			FlavorImpl flavor = (FlavorImpl)iter.next();
			// The file name is appended to the directory path, so it must be reset after each
			// flavor (see below).
			fileName = fileName.concat("/"+flavor.getName() + (".csv"));
			FileWriter fout = new FileWriter(fileName,false);
			List urls = flavor.getFlavorItems();
			Iterator urlIterator = urls.iterator();
			while(urlIterator.hasNext()) {
				String url = "http://";
				Object item = urlIterator.next();
				try {
					Method hostSuffixGetter = item.getClass().getMethod("getHostSuffix");
					String hostSuffix = hostSuffixGetter.invoke(item).toString();
					if(hostSuffix != null && !"*".equals(hostSuffix)) {
						url = url.concat(hostSuffix);
					} else {
						url = url.concat("*");
					}
				}catch(NoSuchMethodException e) {
					url = url.concat("*");
				}catch(NullPointerException npe) {
					url = url.concat("*");
					
				}
				try {
				Method uriPrefixGetter = item.getClass().getMethod("getUriPrefix");
				String uriPrefix = uriPrefixGetter.invoke(item).toString();
				if(uriPrefix != null && !"*".equals(uriPrefix)) {
					url = url.concat(uriPrefix);
				} 
				}catch(NoSuchMethodException | NullPointerException e) {
					
				}
				try {
				Method uriSuffixGetter = item.getClass().getMethod("getUriSuffix");
				String uriSuffix = uriSuffixGetter.invoke(item).toString();
				if(uriSuffix != null && !"*".equals(uriSuffix)) {
					url = url.concat(uriSuffix);
				} 
				}catch(NoSuchMethodException |NullPointerException e) {
					
				}
				
				try {
				Method paramsPrefixGetter = item.getClass().getMethod("getParamsPrefix");
				String paramsPrefix = paramsPrefixGetter.invoke(item).toString();
				if(paramsPrefix != null && !"*".equals(paramsPrefix)) {
					url = url.concat("?" + paramsPrefix);
				}
				}catch(NoSuchMethodException |NullPointerException e) {
					
				}
				fout.write(url);
				fout.write("\n");
			}
			fout.close();
			// Reset so the next flavor's name is joined to the directory rather than to this
			// file's name.
			fileName = filePath;
		}
		
	    return true;
	}
	
	/**
	 * Writes one file per zone, named "<zone name>.csv" in the directory filePath, containing one
	 * IP range per line. The method always returns true.
	 */
	public boolean exportNewZoneFormat(List elementsSelected,String filePath) throws IOException {
		Iterator iterator = elementsSelected.iterator();
		String filename = filePath;
		while(iterator.hasNext()) {
			ZoneImpl zoneImpl = (ZoneImpl)iterator.next();
			filename = filename.concat("/"+ zoneImpl.getName() + (".csv"));
			FileWriter fwt = new FileWriter(filename,false);
			List zoneItems = zoneImpl.getZoneItems();
			Iterator zoneItemsIterator = zoneItems.iterator();
			while(zoneItemsIterator.hasNext()) {
				ZoneItemImpl zoneItemImpl = (ZoneItemImpl)zoneItemsIterator.next();
				IPRange ipRange = zoneItemImpl.getIpRange();
				fwt.write(ipRange.toString());
				fwt.write("\n");
			}
			fwt.close();
			filename = filePath;
		}
		return true;
	}
	
	/**
	 * Items are read from the element through the EMF feature named by the row descriptor. The
	 * element must be an EObject.
	 */
	protected List getItemsList(Object element) {
		return (List)((EObject)element).eGet(rowDescriptor.getItemsList());
	}
	
	protected void setElementProperties(Object element, Vector row, boolean isEmpty){
		formatProperties( rowDescriptor.getElementDescriptor(), elementColumnCount, 0, element, row, isEmpty);
	}
	
	private void setItemProperties(Object item, Vector row){
		formatProperties( rowDescriptor.getItemDescriptor(), itemColumnCount, itemPropertiesPos, item, row, false);
	}


	/**
	 * Fills numOfProperties cells starting at startPos. A String descriptor is read through the
	 * public getter "get" + name, and anything else through EMF eGet. A failed getter lookup or
	 * call becomes a RuntimeException naming the class and property. With emptyProperties set, the
	 * cells are filled with empty strings instead.
	 */
	protected void formatProperties( 
			CsvDescriptor objectDescriptor, 
			int numOfProperties,
			int startPos,
			Object objToFormat, 
			Vector row, 
			boolean emptyProperties) {

		if( emptyProperties) {
			for(int i = 0; i < numOfProperties; i++) {
				row.add( i+startPos, EMPTY_STRING);
			}
		}
		else {
			Object property = null;
	        Object desc;
			
			for(int i = 0; i < numOfProperties; i++)
			{
	            desc = objectDescriptor.getColumnDescriptor( i);
	            if( desc instanceof String)
	            {
	                try
	                {
	                    Method m = objToFormat.getClass().getMethod( 
	                            new StringBuilder().
	                            append("get").
	                            append((String)desc).
	                            toString());
	                    
	                    property = m.invoke(objToFormat);
	                }
	                catch(Exception e)
	                {	                    
	                    throw new RuntimeException( 
	                            new StringBuilder().
	                            append( "The service-configuration element ").
	                            append( objToFormat.getClass().getName()).
	                            append( " does not have a property ").
	                            append( (String)desc).
	                            toString());
	                }
	            }
	            else
	            {
	                property = ((EObject)objToFormat).eGet( (EStructuralFeature)desc);
	            }
	            
				try {
					value = formatProperty( property);
					row.add( i+startPos, formatProperty( property));
				} catch (Exception e) {
					throw new RuntimeException( 
							new StringBuilder().
								append( "Internal error while trying to get property ").
								append( property.getClass().getName()).
								toString());
				}
			}
		}
	}

	/**
	 * Null becomes an empty cell, and a NamedObject is shown by its name. Anything else uses its
	 * toString().
	 */
	protected String formatProperty( Object obj) {
		String s;
		
		if( obj == null) {
			return EMPTY_STRING;
		}

		if( obj instanceof NamedObject) {
			s = ((NamedObject)obj).getName();
		}else {
			try {
				
	            Method m = obj.getClass().getMethod("toString");
				s = (String)m.invoke(obj);
				
			} catch (Exception e) {
				throw new RuntimeException( 
						new StringBuilder().
							append( "Internal error while trying to get property ").
							append( obj.getClass().getName()).
							toString());
			}
		}
		
		return s;
	}
	
	
		
	
}
