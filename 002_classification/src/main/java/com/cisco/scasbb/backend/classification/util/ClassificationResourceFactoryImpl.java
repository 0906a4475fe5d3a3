package com.cisco.scasbb.backend.classification.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLMapImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Resource Factory</b> associated with the package.
 * <!-- end-user-doc -->
 * @see com.cisco.scasbb.backend.classification.util.ClassificationResourceImpl
 * @generated
 */
public class ClassificationResourceFactoryImpl extends ResourceFactoryImpl {

  protected XMLResource.XMLMap xmlMap = new XMLMapImpl();
	
  /**
   * Creates an instance of the resource factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public ClassificationResourceFactoryImpl()
  {
  	super();
  }

  /**
   * Creates an instance of the resource.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public Resource createResource(URI uri)
  {
    XMLResource result = new ClassificationResourceImpl(uri);
    result.getDefaultSaveOptions().put(XMLResource.OPTION_XML_MAP, xmlMap); 
    result.getDefaultLoadOptions().put(XMLResource.OPTION_XML_MAP, xmlMap); 
    return result;
  }

} //ClassificationResourceFactoryImpl
