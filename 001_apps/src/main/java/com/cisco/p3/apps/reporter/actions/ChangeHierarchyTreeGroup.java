/*
 * Holds a set of hierarchy tree actions and makes them behave like radio buttons: setChosse checks
 * the given action and unchecks every other member. An action that was never added is not checked
 * itself, and it leaves every member unchecked.
 */
package com.cisco.p3.apps.reporter.actions;

import java.util.HashSet;
import java.util.Iterator;

public class ChangeHierarchyTreeGroup {
	
	
	public ChangeHierarchyTreeGroup() {
		this.myActions = new HashSet();
	}



	public void add(ChangeHieracryTree ch){
		this.myActions.add(ch);
	}
	
	
	public void setChosse(ChangeHieracryTree ch){
		Iterator chI = this.myActions.iterator();
		while (chI.hasNext()) {
			ChangeHieracryTree chT = (ChangeHieracryTree) chI.next();
			// Each member is compared with equals, so only members equal to the chosen action stay
			// checked.
			if (chT.equals(ch)){
				chT.setSelected(true);
			}else{
				chT.setSelected(false);
			}
		}
	}
	
	private HashSet myActions= null;

}
