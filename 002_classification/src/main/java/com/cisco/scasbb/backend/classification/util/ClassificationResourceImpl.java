package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.NamedObjectCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.SAXWrapper;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <!-- begin-user-doc -->
 * The <b>Resource </b> associated with the package.
 * <!-- end-user-doc -->
 * @see com.cisco.scasbb.backend.classification.util.ClassificationResourceFactoryImpl
 * @generated
 */
public class ClassificationResourceImpl extends XMLResourceImpl
{
  protected MySAXXMLHandler xmlHandler;    
  protected Map eRefToCollectionMap = new HashMap();

  @Override
  protected EObject getEObjectByID(String id)
  {
    NamedObjectCollection collection = xmlHandler == null ? null : (NamedObjectCollection)eRefToCollectionMap.get(xmlHandler.currentReference);
    if(collection != null)
      return (EObject) collection.findByName(id);
    else
      return super.getEObjectByID(id);
  }
  
  public ClassificationResourceImpl(URI uri)
  {
    super(uri);
  }  
  
  protected XMLLoad createXMLLoad()
  {
    return new MyXMLLoadImpl(createXMLHelper());
  }


  public class MyXMLLoadImpl extends XMLLoadImpl
  {
    public MyXMLLoadImpl(XMLHelper helper)
    {
      super(helper);
    }
    protected DefaultHandler makeDefaultHandler()
    {
      xmlHandler = new MySAXXMLHandler(resource, helper, options);
      return new SAXWrapper(xmlHandler);
    }
  }


  public class MySAXXMLHandler extends SAXXMLHandler
  {   
    EObject currentObject;
    EReference currentReference;
    String currentId;
    
    public MySAXXMLHandler(XMLResource xmiResource, XMLHelper helper, Map options)
    {
      super(xmiResource, helper, options);
    }
    
    @Override
    protected void setValueFromId(EObject object, EReference eReference, String ids)
    {
      currentObject = object;
      currentReference = eReference;
      currentId = ids;
      if (!eReference.isMany())
      {
        EObject resolvedEObject = xmlResource.getEObject(ids);
        if (resolvedEObject != null) 
        {
          setFeatureValue(object, eReference, resolvedEObject);
        }
        else
        {
          super.setValueFromId(object, eReference, ids);
        }
      }
      else
        super.setValueFromId(object, eReference, ids);
    }

    @Override
    protected void handleForwardReferences(boolean isEndDocument)
    {
      for (Iterator iter = forwardSingleReferences.iterator(); iter.hasNext();)
      {
        SingleReference ref = (SingleReference) iter.next();
        currentReference = (EReference) ref.getFeature();
        EObject resolvedEObject = xmlResource.getEObject((String) ref.getValue());
        if (resolvedEObject != null)
        {
          setFeatureValue(ref.getObject(), ref.getFeature(), resolvedEObject, ref.getPosition());
          iter.remove();
        }
      }
      currentReference = null;
      super.handleForwardReferences(isEndDocument);
    }
   
  }

  public Map getERefToCollectionMap()
  {
    return eRefToCollectionMap;
  }  
  
} //ClassificationResourceImpl
