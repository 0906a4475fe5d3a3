/*
 * Builds signature lists from the bundled scasbb300.signatures resource, wrapped in a list whose
 * name lookups also accept old names from a bundled renaming table. Signatures handed in through
 * setDssSignatures are then appended if no loaded signature has the same name. That list is static
 * state shared by all callers. Every call loads a fresh list from the classpath, so the returned
 * lists are independent of one another.
 */
package com.cisco.scasbb.backend.classification.mng;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.impl.SignatureListImpl;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceFactoryImpl;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceImpl;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.emf.common.util.URI;

public class SignatureRepository {
	/**
	 * Static list shared by every caller; it is null until setDssSignatures stores the caller's
	 * list object.
	 */
	static List dssSignatures = null;

	public static void setDssSignatures(List signatures) {
		dssSignatures = signatures;
	}

	/**
	 * Replaces the configuration's signature list with a freshly loaded and merged one.
	 */
	public static void updateSignatureList(ClassificationConfiguration cfg) {
		SignatureList signatures = loadSigListXML();
		if (dssSignatures != null) {
			addUniquDssSignatures(signatures);
		}
		cfg.setSignatureList(signatures);
	}

	private static void addUniquDssSignatures(SignatureList signatures) {
		// Locks the shared list itself, so the merge excludes only other code that synchronizes on
		// the same object.
		synchronized (dssSignatures) {
			List signaturesList = signatures.getSignatures();
			for (Iterator dssIterator = dssSignatures.iterator(); dssIterator
					.hasNext();) {
				Signature dssSig = (Signature) dssIterator.next();
				boolean hasSig = false;
				for (Iterator signatureIterator = signaturesList.iterator(); signatureIterator
						.hasNext()
						&& !hasSig;) {
					Signature sig = (Signature) signatureIterator.next();
					if (sig.getName().equals(dssSig.getName())) {
						hasSig = true;
					}
				}
				// Example: loaded names A and B with stored names B and C gives A, B, C. The
				// appended signatures are the stored objects themselves, and a second stored C is
				// skipped because the list has already grown.
				if (!hasSig) {
					signaturesList.add(dssSig);
				}
			}
		}
	}

	public static SignatureList loadSigListXML() {
		URI signaturesURI = URI.createURI("signatures#");
		ClassificationResourceImpl resource = (ClassificationResourceImpl) new ClassificationResourceFactoryImpl().createResource(signaturesURI);
		// A read failure is rethrown unchecked, and the stream is closed whichever way loading
		// ends.
		InputStream in = SignatureRepository.class.getResourceAsStream("scasbb300.signatures");
		try {
			resource.load(in, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			closeQuietly(in);
		}
		SignatureList sigList = (SignatureList) resource.getContents().get(0);
		//wrap in a list that also resolves signatures by their renamed names
		SignatureListImpl2 sigList2 = new SignatureListImpl2();
		// The renaming map is installed before any signature is added, so findByName can resolve
		// old names once the list is filled.
		updateRenamedSignatures(sigList2);
		sigList2.getSignatures().addAll(sigList.getSignatures());
		return sigList2;
	}

	/**
	 * findByName first translates a name through the renaming map. Example: if the table maps Old
	 * to New, findByName of Old returns the signature named New. Names missing from the table are
	 * looked up as given. setRenamingMap must run before any lookup, because a null map makes
	 * findByName throw.
	 */
	public static class SignatureListImpl2 extends SignatureListImpl {
		
		private Map signatureRenamingMap;

		protected void setRenamingMap(Map signatureRenamingMap) {
			this.signatureRenamingMap = signatureRenamingMap;
		}

		@Override
		public NamedObject findByName(String name) {
			String newName = (String) signatureRenamingMap.get(name);
			return newName == null ? super.findByName(name) : super.findByName(newName);
		}
	}

	private static void updateRenamedSignatures(SignatureListImpl2 sigList2) {
		Properties signaturesRenamingMap = new Properties();
		// The table is resolved relative to ClassificationConfigurationManager's package and
		// loaded as key=value properties, then copied into a plain HashMap.
		InputStream in = ClassificationConfigurationManager.class.getResourceAsStream("signatures_renaming.txt");
		try {
			signaturesRenamingMap.load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			closeQuietly(in);
		}
		Map renamingMap = new HashMap();
		renamingMap.putAll(signaturesRenamingMap);
		sigList2.setRenamingMap(renamingMap);
		
	}

	/**
	 * Closes a possibly null stream and ignores close failures, so cleanup cannot hide an earlier
	 * exception.
	 */
	static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
	
	/**
	 * Same load and merge as updateSignatureList, but the list is returned instead of being set on
	 * a configuration.
	 */
	public static SignatureList getDefaultSignatures() {
		SignatureList loadSigListXML = loadSigListXML();
		if (dssSignatures != null) {
			addUniquDssSignatures(loadSigListXML);
		}
		return loadSigListXML;
	}

}
