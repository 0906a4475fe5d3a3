/*
 * Computes and applies differences between two collections of EMF model objects. diff sorts both
 * inputs with a comparator that ComparatorSwitch picks from the first element. It walks the two
 * sorted lists in step and recurses into the contents of matching elements. Whatever exists on
 * only one side is recorded in removed or added. Each recorded entry is a root copy that rebuilds
 * the path from the top-level element down to the differing object, so later differences under the
 * same ancestor share that copy. merge applies such lists to a collection: first the additions,
 * then the removals of protocols, protocol elements and signatures.
 */
package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class CollectionDiffImpl implements CollectionDiff {

	/**
	 * Top-level copies of elements found only in the first collection; replaced by each diff call.
	 */
	List removed;

	List added;

	ClassificationSwitch compSwitch;

	EcoreUtil.Copier shalowCopier;

	/**
	 * Cleared lists returned by releaseList and reused by getSortedList, so the recursive walk
	 * need not allocate a new list for each container.
	 */
	List sortedListPool = new ArrayList();

	public void diff(Collection c1, Collection c2) {
		removed = new ArrayList();
		added = new ArrayList();
		getShallowCopier().clear();

		List sortedC1 = getSortedList(c1);
		List sortedC2 = getSortedList(c2);

		// Both stacks start empty, so the first difference found under a top-level element creates
		// a fresh root copy.
		diff(sortedC1, new LinkedList(), sortedC2, new LinkedList(), 0);
	}


	/**
	 * Merge-walks two lists sorted by the same comparator at one nesting depth. Each stack holds
	 * the copies of the current path, deepest first, so its size is the number of ancestors
	 * already copied. level is the depth of the lists' elements, 0 for the top-level collections.
	 */
	private void diff(List sortedList1, LinkedList stackL1, List sortedList2, LinkedList stackL2, int level) {
		// List is sorted in ascending order
		int currAtL1 = 0;
		int currAtL2 = 0;

		// compSwitch is set only because getSortedList already ran getComparatorSwitch. If the
		// first list is empty the comparator stays null, but compare then returns before it would
		// use it.
		Comparator comparator = sortedList1.isEmpty() ? null : (Comparator) compSwitch.doSwitch((EObject) sortedList1.get(0));
		while (currAtL1 < sortedList1.size() || currAtL2 < sortedList2.size()) {
			EObject currL1 = (EObject) (currAtL1 < sortedList1.size() ? sortedList1.get(currAtL1) : null);
			EObject currL2 = (EObject) (currAtL2 < sortedList2.size() ? sortedList2.get(currAtL2) : null);

			int cmpRes = compare(comparator, currL1, currL2);

			if (cmpRes == 0) {
				// currL1 and currL2 are the same
				if (isContainer(currL1)) {
					diff(getSortedList(currL1.eContents()), stackL1, getSortedList(currL2.eContents()), stackL2, level + 1);
				}

				currAtL1++;
				currAtL2++;
				// Cuts each stack back to level entries, dropping the copies made while recursing
				// under this element, so a later difference at this level attaches only to the
				// ancestors.
				pop(stackL1, level);
				pop(stackL2, level);
			} else if (cmpRes < 0) {
				// currL1 must be removed
				if (stackL1.isEmpty()) {
					// An empty stack means no copy of this path exists yet, so copyAllPath builds
					// one from the top and its outermost copy becomes a new removed entry;
					// otherwise the copy is linked under the copied parent already on the stack.
					copyAllPath(currL1, stackL1, level, false);
					removed.add(stackL1.getLast());
				} else {
					copyAllPath(currL1, stackL1, level, false);
				}

				currAtL1++;
				// Drops only this element's own copy, keeping its ancestors for siblings that also
				// differ.
				pop(stackL1);
			} else {
				// currL2 must be added
				if (stackL2.isEmpty()) {
					// Added elements are deep-copied with all their contents, while their
					// ancestors are only shallow-copied.
					copyAllPath(currL2, stackL2, level, true);
					added.add(stackL2.getLast());
				} else {
					copyAllPath(currL2, stackL2, level, true);
				}

				currAtL2++;
				pop(stackL2);
			}
		}

		// Returns both sorted lists to the pool; they are cleared and must not be read afterwards.
		releaseList(sortedList1);
		releaseList(sortedList2);
	}

	/**
	 * True when the element's class declares any containment feature, even if it currently holds
	 * no children.
	 */
	private boolean isContainer(EObject currL1) {
		// use meta model
		return !currL1.eClass().getEAllContainments().isEmpty();
	}

	private void pop(LinkedList stack) {
		if (!stack.isEmpty()) stack.removeFirst();
	}

	private void pop(LinkedList stack, int level) {
		while (!stack.isEmpty() && level < stack.size()) {
			stack.removeFirst();
		}
	}

	/**
	 * A null element ranks above any other, so once one list runs out the rest of the other is
	 * reported as removed (-1) or added (1).
	 */
	private int compare(Comparator comparator, EObject currL1, EObject currL2) {
		if (currL1 == null) {
			return currL2 == null ? 0 : 1;
		}
		if (currL2 == null) {
			return -1;
		}
		return comparator.compare(currL1, currL2);
	}

	/**
	 * Copies object and pushes the copy onto the stack, first recursing up eContainer for each
	 * ancestor level not yet on the stack. Each copy joins the containment list of the stack's
	 * first copy, under the feature that holds the original. Example: a difference at level 2 with
	 * an empty stack shallow-copies the level-0 and level-1 ancestors and then copies the object,
	 * leaving three copies with the level-0 copy last.
	 */
	private void copyAllPath(EObject object, LinkedList stackFromRoot, int level, boolean isDeepCopy) {
		if (level > stackFromRoot.size()) {
			copyAllPath(object.eContainer(), stackFromRoot, level - 1, false);
		}

		// A shallow copy keeps attributes and non-containment references but no children, so a
		// removed container appears without its contents.
		EObject objCopy = isDeepCopy ? EcoreUtil.copy(object) : getShallowCopier().copy(object);

		if (!stackFromRoot.isEmpty()) {
			EStructuralFeature feature = object.eContainingFeature();
			List children = (List) ((EObject) stackFromRoot.getFirst()).eGet(feature);
			children.add(objCopy);
		}
		stackFromRoot.addFirst(objCopy);
	}

	/**
	 * The comparator is chosen from the first element only and then used for every element in the
	 * list.
	 */
	private List getSortedList(Collection c) {
		ClassificationSwitch compSwitch = getComparatorSwitch();

		List sortedList = getListFromPool(c);

		if (sortedList.isEmpty()) return sortedList;

		Comparator comparator = (Comparator) compSwitch.doSwitch((EObject) sortedList.get(0));
		Collections.sort(sortedList, comparator);

		return sortedList;
	}

	/**
	 * Takes the most recently released list when one is available.
	 */
	private List getListFromPool(Collection c) {
		if (sortedListPool.isEmpty()) return new ArrayList(c);

		List list = (List) sortedListPool.remove(sortedListPool.size() - 1);
		list.addAll(c);

		return list;
	}

	private void releaseList(List list) {
		list.clear();
		sortedListPool.add(list);
	}

	public Collection getAddedElements() {
		return added;
	}

	public Collection getRemovedElements() {
		return removed;
	}

	protected ClassificationSwitch getComparatorSwitch() {
		if (compSwitch == null) {
			compSwitch = new ComparatorSwitch();
		}
		return compSwitch;
	}

	protected EcoreUtil.Copier getShallowCopier() {
		if (shalowCopier == null) {
			// One copier instance serves every shallow copy; its original-to-copy map is cleared
			// at the start of each diff call.
			shalowCopier = new EcoreUtil.Copier() {
				public EObject copy(EObject eObject) {
					EObject copyEObject = createCopy(eObject);
					put(eObject, copyEObject);
					for (Iterator i = eObject.eClass().getEAllStructuralFeatures().iterator(); i.hasNext();) {
						EStructuralFeature eStructuralFeature = (EStructuralFeature) i.next();
						if (eStructuralFeature.isChangeable() && !eStructuralFeature.isDerived()) {
							if (eStructuralFeature instanceof EAttribute) {
								copyAttribute((EAttribute) eStructuralFeature, eObject, copyEObject);
							} else {
								EReference eReference = (EReference) eStructuralFeature;
								// Containment references are skipped so the copy starts childless;
								// copyAllPath then adds only the children on a diff path.
								if (!eReference.isContainment()) {
									copyReference(eReference, eObject, copyEObject);
								}
							}
						}
					}

					return copyEObject;
				}
			};
		}
		return shalowCopier;
	}

	/**
	 * Additions run before removals. Added objects that have no match are moved out of
	 * addedElements into c1.
	 */
	public void merge(Collection c1, Collection removedElements, Collection addedElements) {
		mergeAdditions(c1, addedElements);

		if (removedElements == null || removedElements.isEmpty())
			return;

		// Both comparators are requested with a null argument, so they come from the switch's case
		// methods rather than from a particular element.
		Comparator prtCmp = (Comparator) getComparatorSwitch().caseNamedObject(null);
		Comparator peComparator = (Comparator) getComparatorSwitch().caseProtocolElement(null);

		for (Iterator iter = removedElements.iterator(); iter.hasNext();) {
			Object removed = iter.next();
			if (removed instanceof Protocol) {
				handleRemovedProtocol((Protocol) removed, c1, prtCmp, peComparator);
			} else {
				// The first signature in c1 whose name equals the removed one is the one taken
				// out.
				Iterator iter2 = c1.iterator();
				Signature removedSig = (Signature)removed;
				Object obj2 = null;
				for (; iter2.hasNext();) {
					Signature sig = (Signature)iter2.next();
					if (sig.getName().equals(removedSig.getName())) {
						obj2 = sig;
						break;
					}
				}
				boolean remove = c1.remove(obj2);
				System.out.println("removed " + removed + " = " + remove);
			}

		}
	}


	/**
	 * A removed protocol that lists elements means only those elements go. One without elements
	 * means the whole protocol is removed from c1, which matches the childless shallow copies that
	 * diff records.
	 */
	private void handleRemovedProtocol(Protocol removedProtocol, Collection c1, Comparator prtCmp, Comparator peComparator) {

		Protocol p = (Protocol) findByComparator(c1, removedProtocol, prtCmp);

		List protocolElements = removedProtocol.getProtocolElements();
		if (!protocolElements.isEmpty()) {
			if (p == null) {
				System.out.println(new StringBuilder().append("Cannot remove elements from protocol. Protocol ").append(removedProtocol.getName()).append(" not found.").toString());
				return;
			}
			for (Iterator iter = protocolElements.iterator(); iter.hasNext();) {
				// Each removed element is matched by peComparator inside the protocol found in c1.
				ProtocolElement removedPE = (ProtocolElement) findByComparator(p.getProtocolElements(), iter.next(), peComparator);
				p.getProtocolElements().remove(removedPE);
			}
		} else {
			c1.remove(p);
		}
	}

	/**
	 * Each added object is looked up in c1 with the comparator of the first added element. With no
	 * match it is taken out of addedElements and appended to c1. With a match and children, the
	 * recursion merges those children into the match's collection for the same containment
	 * feature. A matched object with no children changes nothing.
	 */
	protected void mergeAdditions(Collection c1, Collection addedElements) {
		if (addedElements == null || addedElements.isEmpty())
			return;

		Comparator comparator = getTypedElementsComparator(addedElements);

		for (Iterator addedIter = addedElements.iterator(); addedIter.hasNext();) {
			EObject addedObject = (EObject) addedIter.next();
			EObject obj = (EObject) findByComparator(c1, addedObject, comparator);
			if (obj == null) {
				addedIter.remove();
				c1.add(addedObject);
			} else {
				List contents = addedObject.eContents();
				// leaf node (named object)
				if (contents == null || contents.isEmpty()) {
				} else {
					// container node
					EObject firstContainment = (EObject) contents.get(0);
					// Only the feature of the first child is used, so children held under other
					// containment features are not merged.
					EStructuralFeature feature = firstContainment.eContainingFeature();
					mergeAdditions((Collection) obj.eGet(feature), (Collection) addedObject.eGet(feature));
				}

			}
		}
	}


	/**
	 * Returns null for an empty collection; otherwise the comparator for the first element's type.
	 */
	protected Comparator getTypedElementsComparator(Collection elements) {
		if (elements.isEmpty()) {
			return null;
		}
		EObject firstElement = (EObject) elements.iterator().next();
		Comparator prtCmp = (Comparator) getComparatorSwitch().doSwitch(firstElement);
		return prtCmp;
	}

	/**
	 * Returns the first element of c that cmp ranks equal to obj, or null.
	 */
	private Object findByComparator(Collection c, Object obj, Comparator cmp) {
		Iterator iter = c.iterator();
		while (iter.hasNext()) {
			Object obj2 = iter.next();
			if (cmp.compare(obj, obj2) == 0) return obj2;
		}
		return null;
	}
}
