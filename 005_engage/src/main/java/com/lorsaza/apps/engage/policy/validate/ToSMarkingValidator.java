/*
 * Checks a Policy for contradictions between its global per-direction ToS marking switches and the
 * ToS markers set on flow filters and service rules, and reports each contradiction as an EMF
 * warning diagnostic. validate runs three separate checks. They read the policy's ToS marking
 * array, its ignore filter rules and its packages' service rules, and none of them changes the
 * policy. Each check returns false when it found a contradiction, and validate combines their
 * results. Warnings go to the caller's DiagnosticChain, while a filter that cannot be fetched by
 * index is only logged.
 */
package com.lorsaza.apps.engage.policy.validate;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.IgnoreFilterRule;
import com.lorsaza.apps.engage.policy.IgnoreFilterRuleArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.apps.engage.policy.ToSMarker;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;

public class ToSMarkingValidator implements IPolicyValidator {

	/**
	 * Used only when an ignore filter rule cannot be fetched by index during the flow filter
	 * checks.
	 */
	private static final Category logcat = Category.getInstance(ToSMarkingValidator.class);
	
	public static final String DIAGNOSTIC_SOURCE = "com.cisco.scasbb.backend.validate.tosMarking"; //$NON-NLS-1$

	/**
	 * Diagnostic codes. 21 and 23 mean a marker is set while that direction's global marking is
	 * off, for flow filters and service rules respectively. 22 means a flow filter marker sits on
	 * the opposite interface side.
	 */
	public static final int DISABLED_DIRECTIONAL_TOS_MARKING_FF_WARN = 21;
	public static final int WRONG_INTERFACE_DIRECTIONAL_TOS_MARKER_WARN = 22;
	public static final int DISABLED_DIRECTIONAL_TOS_MARKING_RULE_WARN = 23;
	
	public boolean validate(int classifierID, Object value,
			DiagnosticChain diagnostics, Map context, IProgressMonitor monitor) {
		
		// Any value other than a Policy passes without diagnostics.
		if(!(value instanceof Policy)) {
			return true;
		}
		
		Policy policy = (Policy)value;
		
		if(monitor != null) {
			monitor.subTask( "ToS Marking Validation"); //$NON-NLS-1$
		}
		
		boolean result = true;
		
		// &= evaluates every check even after one has failed, so all three add their warnings in
		// one pass; && would skip the later checks.
		result &= validateDirectionalToSMarkingEnabled( classifierID, policy, diagnostics, context);
		result &= validateDirectionalToSMarkingWithRulesDirection( classifierID, policy, diagnostics, context);
		result &= validateServiceRuleActionToSMarkingDisabled( classifierID, policy, diagnostics, context);
				
		return result;
	}

	
	/**
	 * Returns at once when both directions are enabled, because no service rule marker can then
	 * contradict a global switch. Otherwise packages are checked in list order and the method
	 * stops at the first package that fails, so later packages get no diagnostics in that run.
	 */
	private boolean validateServiceRuleActionToSMarkingDisabled(int classifierID, Policy policy,
			DiagnosticChain diagnostics, Map context) {
		
		boolean downToSMarkingEnabled = policy.getToSMarkingArray().isDownstreamToSMarkingEnabled();
		boolean upToSMarkingEnabled = policy.getToSMarkingArray().isUpstreamToSMarkingEnabled();
		
		if( downToSMarkingEnabled && upToSMarkingEnabled) {
			return true;
		}
		
		Iterator pkgIter = policy.getPackageList().iterator();
		while(pkgIter.hasNext()) {
			
			com.lorsaza.apps.engage.policy.Package pkg = (com.lorsaza.apps.engage.policy.Package) pkgIter.next();
			
			if( !validateServiceRuleActionToSMarkingDisabled( downToSMarkingEnabled, upToSMarkingEnabled, pkg, diagnostics, context)) {
				return false;
			}
		}
		
		return true;
	}

	
	/**
	 * For each service rule, every time frame in TimeFrame.VALUES is checked in both directions. A
	 * failing time frame still gets both directional checks and warnings, but after it no further
	 * time frames or service rules of the package are examined.
	 */
	private boolean validateServiceRuleActionToSMarkingDisabled(
			boolean downToSMarkingEnabled, 
			boolean upToSMarkingEnabled, 
			com.lorsaza.apps.engage.policy.Package pkg,
			DiagnosticChain diagnostics,
			Map context ) {
		
		Rule rule;
		
		boolean result = true;
		
		Iterator srIter = pkg.getServiceRuleList().iterator();
		while(result && srIter.hasNext())
		{
			ServiceRule sr = (ServiceRule)srIter.next();
			
			Iterator tfIter = TimeFrame.VALUES.iterator();
	        while(result && tfIter.hasNext())
	        {
	        	TimeFrame tf = (TimeFrame)tfIter.next();
	        	
	            rule = sr.getRuleForTimeFrame(tf);
	            
	            if( !validateTosMarkingActionDisabled( true, rule, upToSMarkingEnabled)) {
	            	addGlobalMarkingDisabledDiagnostic( true, pkg, rule, diagnostics);
	            	result = false;
	            }
	            
	            if( !validateTosMarkingActionDisabled( false, rule, downToSMarkingEnabled)) {
	            	addGlobalMarkingDisabledDiagnostic( false, pkg, rule, diagnostics);
	            	result = false;
	            }
	        } 
		}

		return result;
	}

	
	/**
	 * The rule and package are attached as diagnostic data, whereas the flow filter warnings
	 * attach only the policy.
	 */
	private void addGlobalMarkingDisabledDiagnostic(
			boolean isUpstream, 
			com.lorsaza.apps.engage.policy.Package pkg, 
			Rule rule,
			DiagnosticChain diagnostics) {
		
		String direction = isUpstream? "upstream" : "downstream";
		
		//FIXME NLS!
		String warnMsg =
			new StringBuilder().
		    append("Service Rule \"").
		    append(rule.getServiceName()).
		    append("\" ").
		    append(" in package \"").
		    append(pkg.getName()).
		    append("\" ").
		    append("has a ToS marking for ").
		    append( direction).
		    append(" flows ").
		    append("while flow marking for ").
		    append( direction).
		    append(" flows is disabled.").
		    toString();
		
		diagnostics.add(
				new BasicDiagnostic(				
						Diagnostic.WARNING,
						ToSMarkingValidator.DIAGNOSTIC_SOURCE,
						DISABLED_DIRECTIONAL_TOS_MARKING_RULE_WARN,
						warnMsg,
						new Object[] { rule, pkg }
						));
	}

	
	/**
	 * Returns true when the rule is outside the check: its state or pre-breach access mode is not
	 * 1, or the direction's global marking is on. For a relevant rule it returns false if the
	 * direction's pre-breach marker is set, or if post-breach marking is active. It passes only
	 * when both are absent.
	 */
	private boolean validateTosMarkingActionDisabled(
			boolean isUpstream,
			Rule rule,
			boolean globalTosMarkingEnabled) {
		
		if((rule.getState() != 1) ||
		   (rule.getPreBreachAccessMode() != 1) ||
		   globalTosMarkingEnabled){
			// this rule is not relevant for validation
			return true;
		}
		else {
			/*
			 * The rule is relevant, but the global ToS marking setting 
			 * for this direction is disabled; 
			 */
			
			ToSMarker tosMarker = isUpstream? rule.getPreBreachUpstreamTos() : rule.getPreBreachDownstreamTos(); 
			
			if( tosMarker == null && isPostBreachTosMarkingActionDisabled( isUpstream, rule)) {
				return true;
			}
			else {
				// here we've found a contradiction; this validation has failed
				return false;
			}
			
		}
			
	}

	
	/**
	 * Post-breach marking counts as absent when the post-breach access mode is not 1 or the
	 * direction's post-breach marker is null. Only a mode of 1 together with a non-null marker
	 * returns false.
	 */
	private boolean isPostBreachTosMarkingActionDisabled(
			boolean isUpstream,
			Rule rule) {
		
		if(rule.getPostBreachAccessMode() != 1) {
			return true;
		}
		
		ToSMarker tosMarker = isUpstream? rule.getPostBreachUpstreamTos() : rule.getPostBreachDownstreamTos();
		
		if( tosMarker == null) {
			return true;
		}
		
		return false;
	}
	

	/**
	 * Walks the ignore filter rules by index and skips inactive ones. A non-zero marker index
	 * counts as a marking. Each direction is tested separately, so one filter can add two
	 * warnings. For example, an active filter with upstream index 3 while upstream marking is off
	 * adds one code-21 warning and makes the result false.
	 */
	private boolean validateDirectionalToSMarkingEnabled(int classifierID,
			Policy policy, DiagnosticChain diagnostics, Map context) {

		boolean result = true;
		
		boolean upstreamToSMarkingEnabled = policy.getToSMarkingArray().isUpstreamToSMarkingEnabled();
		boolean downstreamToSMarkingEnabled = policy.getToSMarkingArray().isDownstreamToSMarkingEnabled();
		
		IgnoreFilterRuleArray ignoreFilterRuleList = policy.getPolicySettings().getIgnoreFilterRuleList();
		
		for( int i = 0; i < ignoreFilterRuleList.getSize(); ++i) {
			
			try {
				IgnoreFilterRule rule = ignoreFilterRuleList.getAt( i);
				
				if(!rule.isIsActive()) {
					continue;
				}
				
				if( rule.getUpstreamToSMarkerIndex() != 0 && !upstreamToSMarkingEnabled) {
					//FIXME NLS!
					String warnMsg = new StringBuilder().
											append("Flow Filter \"").
											append(rule.getName()).
											append("\" has a ToS marking for upstream flows ").
											append("while flow marking for upstream flows is disabled.").
											toString();
					
					diagnostics.add(
							new BasicDiagnostic(				
									Diagnostic.WARNING,
									ToSMarkingValidator.DIAGNOSTIC_SOURCE,
									DISABLED_DIRECTIONAL_TOS_MARKING_FF_WARN,
									warnMsg,
									new Object[] {policy }));
					
					result = false;
				}
				
				if( rule.getDownstreamToSMarkerIndex() != 0 && !downstreamToSMarkingEnabled) {
					//FIXME NLS!
					String warnMsg = new StringBuilder().
											append("Flow Filter \"").
											append(rule.getName()).
											append("\" has a ToS marking for downstream flows ").
											append("while flow marking for downstream flows is disabled.").
											toString();
					
					diagnostics.add(
							new BasicDiagnostic(				
									Diagnostic.WARNING,
									ToSMarkingValidator.DIAGNOSTIC_SOURCE,
									DISABLED_DIRECTIONAL_TOS_MARKING_FF_WARN,
									warnMsg,
									new Object[] {policy }));
					
					result = false;
				}
			}
			catch(ItemNotFoundException exc) {
				// The unreadable filter adds no diagnostic and does not change the result; the
				// loop goes on to the next index.
				logcat.error("Failed to get ignore filter rule at index " + i + ". Should not happen!", exc);
			}
		}
				
		return result;
	}

	
	/**
	 * Ignores the global switches and compares each active filter's markers with its network
	 * interface value. An upstream marker on interface 2, which the message calls the network
	 * side, adds a code-22 warning. So does a downstream marker on interface 1, the subscriber
	 * side. Both conditions are tested for each filter.
	 */
	private boolean validateDirectionalToSMarkingWithRulesDirection(int classifierID,
			Policy policy, DiagnosticChain diagnostics, Map context) {

		boolean result = true;		

		IgnoreFilterRuleArray ignoreFilterRuleList = policy.getPolicySettings().getIgnoreFilterRuleList();
		
		for( int i = 0; i < ignoreFilterRuleList.getSize(); ++i) {

			try {
				IgnoreFilterRule rule = ignoreFilterRuleList.getAt( i);
				
				if(!rule.isIsActive()) {
					continue;
				}

				if( rule.getUpstreamToSMarkerIndex() != 0 &&
						rule.getNetworkInterface() == 2) {
					
					//FIXME NLS!
					String warnMsg = new StringBuilder().
											append("Flow Filter \"").
											append(rule.getName()).
											append("\" has a ToS marking for upstream flows ").
											append("while the rule is for packets from the network side.").
											toString();
					
					diagnostics.add(
							new BasicDiagnostic(				
									Diagnostic.WARNING,
									ToSMarkingValidator.DIAGNOSTIC_SOURCE,
									WRONG_INTERFACE_DIRECTIONAL_TOS_MARKER_WARN,
									warnMsg,
									new Object[] {policy }));
					
					result = false;
				}
				
				if( rule.getDownstreamToSMarkerIndex() != 0 &&
						rule.getNetworkInterface() == 1) {
					
					//FIXME NLS!
					String warnMsg = new StringBuilder().
											append("Flow Filter \"").
											append(rule.getName()).
											append("\" has a ToS marking for downstream flows ").
											append("while the rule is for packets from the subscriber side.").
											toString();
					
					diagnostics.add(
							new BasicDiagnostic(				
									Diagnostic.WARNING,
									ToSMarkingValidator.DIAGNOSTIC_SOURCE,
									WRONG_INTERFACE_DIRECTIONAL_TOS_MARKER_WARN,
									warnMsg,
									new Object[] {policy }));
					
					result = false;
				}
			}
			catch(ItemNotFoundException exc) {
				logcat.error("Failed to get ignore filter rule at index " + i + ". Should not happen!", exc);
			}
		}
				
		return result;
	}

	
}
