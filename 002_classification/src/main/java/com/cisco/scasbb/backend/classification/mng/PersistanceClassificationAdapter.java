/*
 * Responds to SET notifications on a ClassificationConfiguration by recording, in its
 * ClassificationResourceImpl, which named collection resolves each model reference. Each handled
 * feature ID maps certain EReferences to the newly set collection. One branch also merges
 * signatures from a loaded signatures resource before refreshing the signature list. The class
 * holds no instance fields, so the single shared INSTANCE can serve any configuration. Nothing is
 * recorded while the configuration is not in a resource.
 */
package com.cisco.scasbb.backend.classification.mng;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.NamedObjectCollection;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceImpl;
import com.cisco.scasbb.backend.classification.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;

public class PersistanceClassificationAdapter extends AdapterImpl {

	
	/**
	 * Shared instance; it is safe to share only because the adapter keeps no per-configuration
	 * state.
	 */
	public static final PersistanceClassificationAdapter INSTANCE = new PersistanceClassificationAdapter();
	
	/**
	 * Returns true only for this class, so EMF adapter lookups by this type find it among a
	 * notifier's adapters.
	 */
	public boolean isAdapterForType(Object type) {
		if(type == PersistanceClassificationAdapter.class){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void notifyChanged(Notification msg) {
		// Only SET events are handled; other event types return early and never reach the
		// superclass.
		if(msg.getEventType() != Notification.SET)
			return;
			// The notifier is cast to ClassificationConfiguration, so the adapter must only be
			// attached to configurations.
			ClassificationConfiguration cfg = (ClassificationConfiguration) msg.getNotifier();
			ClassificationPackage clsfPkg = ClassificationPackage.eINSTANCE;
			switch (msg.getFeatureID(ClassificationConfiguration.class)) {
			case 1:
				register(cfg, clsfPkg.getServiceElement_Zone(), (NamedObjectCollection) msg.getNewValue());
				break;
			case 2:
				// The category references of content-category flavor items are registered only
				// when settings exist, and before the flavor references are registered.
				ContentFilteringDbSettings settings = cfg.getContentFilteringSettings();
				if (settings != null) {
					register(cfg, clsfPkg.getContentCategoryFlavorItem_ContentCategory(),
							settings.getContentCategoryList());
				}
				EClass flavorEClass = clsfPkg.getFlavor();
				NamedObjectCollection namedCollection = (NamedObjectCollection) msg.getNewValue();
				// Every non-containment reference in the package whose type is Flavor resolves
				// against the newly set collection.
				register(cfg,getReferres(clsfPkg, flavorEClass),namedCollection);
				break;
			case 3:
				// Signatures can be merged only when the configuration sits in a resource set that
				// may hold a separately loaded signatures resource.
				if (cfg.eResource() != null) {
					URI siganturesURI = URI.createURI("signatures#");
					List resources = cfg.eResource().getResourceSet().getResources();
					boolean signaturesExist = false;
					for (Iterator iter = resources.iterator(); iter.hasNext();) {
						Resource resource = (Resource) iter.next();
						// The assignment stores each comparison result in the flag, and the loop
						// stops at the first resource whose URI matches.
						if (signaturesExist = resource.getURI().equals(siganturesURI)) {
							break;
						}
					}
					if (signaturesExist) {
						// The existence check above keeps getResource with load-on-demand from
						// creating or loading a signatures resource that is not already present.
						Resource resource = cfg.eResource().getResourceSet().getResource(siganturesURI, true);
						SignatureList fromOtherLocations = (SignatureList) resource.getContents().get(0);
						List groundSignatures = cfg.getSignatureList().getSignatures();
						// The entries returned by the by-name diff of the other resource's
						// signatures against the configuration's are appended in place to the
						// configuration's signature list.
						List addendums = (CollectionUtil.asymmetricDiffByName(fromOtherLocations
								.getSignatures(), groundSignatures));
						groundSignatures.addAll(addendums);
					}
				}
				// The lists registered next are read after this update call, so they are whatever
				// the configuration holds at that point.
				ClassificationConfigurationManager.updateSignatureList(cfg);
				register(cfg, clsfPkg.getProtocolElement_IpProtocol(), cfg.getIpProtocolList());
				register(cfg, clsfPkg.getProtocolElement_Signature(), cfg.getSignatureList());
				register(cfg, clsfPkg.getServiceElement_Protocol(), (NamedObjectCollection) msg.getNewValue());
				break;
			case 4:
				ClassificationConfigurationManager.updateProtocolList(cfg);
				break;
			case 5:
				register(cfg, clsfPkg.getProtocolElement_Signature(), (NamedObjectCollection) msg.getNewValue());
				break;
			case 6:
				register(cfg, clsfPkg.getProtocolElement_IpProtocol(), (NamedObjectCollection) msg.getNewValue());
				break;
			default:
				break;
			}
			//calling super provides a default notification 
			super.notifyChanged(msg);	

		
	}
	
	//collects the non-containment references of the package's classes that point to eClass
	private List getReferres(ClassificationPackage clsfPkg, EClass eClass) {
		List referrers = new ArrayList();
		// Non-EClass nodes are pruned so the walk does not descend into them. Each EClass's direct
		// contents are still visited, and that is where its references are found.
		TreeIterator treeIter = clsfPkg.eAllContents();
		while(treeIter.hasNext()){
			Object content = treeIter.next();
			if(!(content instanceof EClass)){
				treeIter.prune();
			}
			if(content instanceof EReference ){
				EReference reference = (EReference) content;
				if(!reference.isContainment()){
					if(reference.getEReferenceType() == eClass){
						referrers.add(reference);
					}
				}
				
			}
		}
		return referrers;
	}
	/**
	 * Maps each reference in the list to the same collection. A later put for the same reference
	 * replaces the earlier one, and nothing is stored when the configuration has no resource.
	 */
	private void register(ClassificationConfiguration cfg, List referres, NamedObjectCollection namedCollection)
	{
		ClassificationResourceImpl resource = (ClassificationResourceImpl) cfg.eResource();
		for (Iterator iter = referres.iterator(); iter.hasNext();) {
			EReference ref = (EReference) iter.next();
			if (resource != null) {
				resource.getERefToCollectionMap().put(ref, namedCollection);
			}
		}
	}
	/**
	 * Single-reference form; it is likewise a no-op without a resource.
	 */
	private void register(ClassificationConfiguration cfg, EReference featureRef, NamedObjectCollection namedCollection) {
		ClassificationResourceImpl resource = (ClassificationResourceImpl) cfg.eResource();
		if (resource != null) {
			resource.getERefToCollectionMap().put(featureRef, namedCollection);
		}
	}
}
