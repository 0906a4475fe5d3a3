/*
 * Holds a Policy's list of TrafficForwardingTable elements, which packages reference by position
 * through their VAS table index. remove refuses a table that any package still references.
 * Otherwise it shifts the package indices down before deleting, so every reference keeps pointing
 * at the same table.
 */
package com.lorsaza.apps.engage.policy.vas;

import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.Iterator;

public class TrafficForwardingTablesLists extends PrimitiveList {

	private Policy policy;

	TrafficForwardingTablesLists( Policy p) {
		super( 
				new ElementType( "trafficForwardingTable", 
						TrafficForwardingTable.class));
		
		policy = p;
	}
	
	/**
	 * A table is removable only when no package in the policy has a VAS table index equal to
	 * index. With no packages, every index is removable.
	 */
	public boolean isRemovable(int index) {
		
		PackageArray pkgList = policy.getPackageList();
		for( Iterator iter = pkgList.iterator(); iter.hasNext();) {
			com.lorsaza.apps.engage.policy.Package pkg = (com.lorsaza.apps.engage.policy.Package)iter.next();
			
			if( pkg.getVasTableIndex() == index) {
				return false;
			}
		}
		
		return true;
	}

	
	@Override
	public Object remove(int index) {
		
		if( isRemovable(index)) {
			// update indices of other VAS tables that this policy uses
			updatePkgVasTableIndices( index);
			
			// remove the specified VAS table
			return super.remove(index);
		}
		else {
			throw new IllegalArgumentException( 
					new StringBuilder().
					append( "table at index ").
					append( index).
					append( " cannot be removed").
					toString());
		}
	}

	/**
	 * Because remove calls this only after isRemovable has excluded packages pointing at index,
	 * the >= test lowers only indices above it. For example, removing table 1 turns a package
	 * index of 3 into 2, while an index of 0 stays unchanged.
	 */
	private void updatePkgVasTableIndices(int index) {

		// for each package that uses VAS tables
		// update indices of VAS tables used;
		PackageArray pkgList = policy.getPackageList();
		for( Iterator iter = pkgList.iterator(); iter.hasNext();) {
			com.lorsaza.apps.engage.policy.Package pkg = (com.lorsaza.apps.engage.policy.Package)iter.next();
			
			int oldIndex = pkg.getVasTableIndex();
			
			if( oldIndex >= index) {
				pkg.setVasTableIndex( oldIndex - 1);
			}
		}
		
	}
}
