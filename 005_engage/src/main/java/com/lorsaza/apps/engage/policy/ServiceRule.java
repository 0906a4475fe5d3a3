package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.framework.commons.Filter;
import com.lorsaza.apps.framework.commons.FilteredIterator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

/** Everything we know about a rule applied to a service.
 *  There is a Rule for each time frame.
 * 
 *
 */
public class ServiceRule
extends ArrayElement
implements Serializable, Cloneable, Formattable {
    
    //
    // Static Fields
    //
    
    private static final int DEFAULT_INDEX = -1;
    
    private static final boolean DEFAULT_IS_RULE_DEFINED = false;
    
    /** 
     * Logging category - our name
     */
    private static Category logcat = Category.getInstance(ServiceRule.class);

    
    //
    // Fields
    //
    
    /** The default rule.  This rule will always be defined. */
    Rule defaultRule;
    
    /** True for each time frame if the rule for the
     * given time frame has been defined. */
    PrimitiveList isTimeframeRuleDefined;
    
    /** My package index. */
    int packageIndex;
    
    /** The set of rules applied during each time frame.
     * This holds one rule object per time frame, whether or not it is defined. */
    RuleArray timeframeRules;
    
    /**
     * Transient fields are null after Java deserialization until setPolicy or the constructor
     * assigns them.
     */
    private transient Policy m_policy;
    
    /**
     * Being final and transient, this is null on a deserialized instance and cannot be reassigned,
     * so clone() and isDefaultServiceRule() need an instance built by the constructor.
     */
    private final transient Rule.RuleResourceProvider resourceProvider;
    
    //
    // Constructors
    //
    
    public ServiceRule(final Rule.RuleResourceProvider resourceProvider) { 
        this.resourceProvider = resourceProvider;
        
        m_policy = resourceProvider.getPolicy();
        
        packageIndex = DEFAULT_INDEX;
        
        defaultRule = new Rule(resourceProvider); 
        defaultRule.setDefaultRule();
        
        timeframeRules = new RuleArray(resourceProvider); 
        
        PrimitiveList list = PrimitiveList.createListOfBasicObjects();
        
        // Rules and flags are appended in index order, so position tfIdx in both lists is the slot
        // later read with timeFrame.getIntValue().
        for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
           
            final Rule rule = new Rule(resourceProvider); 
            
            String tfStr = null; // for use in error messages
            
            try {
                tfStr = TimeFrame.timeFrame_List[tfIdx];
                rule.setTimeFrame(TimeFrame.getTimeFrame(tfStr));
            } catch (final ItemNotFoundException e) {
                // re-throw with an explanation for what we thought
                // we were doing...

                throw new RuntimeException("Got ItemNotFoundException for rule.setTimeFrame(" + tfStr + ")");
            }
            
            timeframeRules.add(rule); 
            final boolean timeFrameDefinedFlag = DEFAULT_IS_RULE_DEFINED;
            // Every time frame starts undefined, so getRuleForTimeFrame returns the default rule
            // until addTimeFrameRule is called.
            list.add(new Boolean(timeFrameDefinedFlag));
        }
        
        isTimeframeRuleDefined = list;
    }
    
    
    //
    // Methods
    //
    
    /** Add a rule for the given time frame.  The newly defined
     * rule is initialized to have the same settings as the default rule.
     * Note that this does <i>not</i> affect the default rule.
     * @param timeFrame
     * @exception DuplicateItemException If a rule for the given
     * time frame already exists.
     * @return Rule The newly created rule
     */
    public Rule addTimeFrameRule(final TimeFrame timeFrame)
    throws DuplicateItemException {
        
        if (isTimeFrameRuleDefined(timeFrame) ) {
            throw new DuplicateItemException();
        }
        
        final int index = timeFrame.getIntValue();
        final Rule rule = timeframeRules.getAt(index);
        // The flag is set before any settings are copied, so if a copy step below throws, this
        // time frame stays marked as defined.
        isTimeframeRuleDefined.set(index, Boolean.TRUE);
        
        // This copy runs first so the index setters below overwrite whatever it left in those
        // fields.
        rule.setValueFrom(defaultRule);
        
        try {
            rule.setPreUpBWCIdx(defaultRule.getPreUpBWCIdx());
            rule.setPreDownBWCIdx(defaultRule.getPreDownBWCIdx());
        
            // Post-breach bandwidth indices are copied only when the rule's post-breach access
            // mode is not 3; otherwise the rule keeps its own post indices.
            if(rule.getPostBreachAccessMode() != 3) {
                rule.setPostUpBWCIdx(defaultRule.getPostUpBWCIdx());
                rule.setPostDownBWCIdx(defaultRule.getPostDownBWCIdx());            
            }
        } catch (final ItemNotFoundException e) {
        	throw new RuntimeException(e);
        }
        
        try{
        	if(defaultRule.isPostBeachNotificationEnabled())//TODO: perhapse the rule.setPostBreachNotification should be skiped for types like disconnect
        		rule.setPostBreachNotification(rule.getPostBreachNotification());
        	else 
        		rule.disablePostBreachNotification();
        }catch(final PolicyInconsistencyException e) {
        	logcat.error("Notification does not exis",e);
        	throw new RuntimeException("Notification does not exist");
        }
        
        return rule;
    }
    
    /** @see java.lang.Object#clone() */
    public Object clone() {
        // The constructor builds fresh rules and flags, which are then replaced by clones of this
        // instance's state.
        final ServiceRule r = new ServiceRule(resourceProvider);
        r.defaultRule = (Rule) defaultRule.clone();
        r.timeframeRules = (RuleArray) timeframeRules.clone();
        r.isTimeframeRuleDefined = (PrimitiveList) isTimeframeRuleDefined.clone(); 
        r.packageIndex = this.packageIndex;
        // This pushes the policy into the cloned rules as well, not only into the new ServiceRule.
        r.setPolicy(this.m_policy);
        
        return r;
    }
    
    public void fromStream(
            final BufferedReader     in,
            final Formatter          f)
    throws ImportExportException {
        // Fields must be read in exactly the order toStream writes them: separator, default rule,
        // rule array, defined flags, package index.
        f.readChildSeparator(in);
        f.parse(in, defaultRule, "default_rule");
        f.parse(in, timeframeRules, "rule_array");
        BasicObject.parseListValue(isTimeframeRuleDefined, in, f, "is_timeframe_rule_defined");
        packageIndex = BasicObject.parseIntValue(in, f, "package_index");
    }
    
    /** Get the default (global) rule.
     * @return Rule
     */
    public Rule getDefaultRule()
    {
        return defaultRule;
    }
    
    /** Get the rule for a given time frame.
     * If the rule for the given time frame has not been defined,
     * this method returns the default rule.
     * @param timeFrameIndex
     * @return the rule for the given time frame, or the default rule
     * if the rule for the time frame has not been defined.
     */
    public Rule getRuleForTimeFrame(final int timeFrameIndex)
    {
        // For an undefined time frame the caller gets the default rule itself, so changes made to
        // the result also change the default rule.
        if ( !isTimeFrameRuleDefined(timeFrameIndex) )
        {
            return getDefaultRule();
        }
        else
        {
            return timeframeRules.getAt(timeFrameIndex);
        }
    }
    
    /** Get the rule for a given time frame.
     * If the rule for the given time frame has not been defined,
     * this method returns the default rule.
     * @param timeFrame
     * @return the rule for the given time frame.
     */
    public Rule getRuleForTimeFrame(final TimeFrame timeFrame)
    {
        return getRuleForTimeFrame(timeFrame.getIntValue());
    }
    
    /** Get this rule's service name.
     * Returns the name of the service this rule applies to.
     * @return String
     */
    public String getServiceName() {
        return defaultRule.getServiceName();
    }

    /** 
     * @return boolean - true if Service Rule refers to Default Service
     */
    public boolean isDefaultServiceRule() {
        return getServiceName().equals(
                resourceProvider.getPolicy().getServiceList().getDefaultService().getName());
    }

    /** True if the rule for a given time frame has been defined.
     * If this returns false, then the rule for the given time frame
     * is the same as the default rule.
     * @param timeFrameIndex
     * @return boolean
     */
    public boolean isTimeFrameRuleDefined(
            final int timeFrameIndex) {
        final PrimitiveList list = isTimeframeRuleDefined;
        final Boolean isRuleDefined = (Boolean) list.get(timeFrameIndex);
        return isRuleDefined.booleanValue();
    }
    
    /** True if the rule for a given time frame has been defined.
     * If this returns false, then the rule for the given time frame
     * is the same as the default rule.
     * @param timeFrame
     * @return boolean
     */
    public boolean isTimeFrameRuleDefined(
            final TimeFrame timeFrame)
    {
        return isTimeFrameRuleDefined(timeFrame.getIntValue());
    }
    
    /** Remove the rule for a given time frame.
     * The Rule object is kept; its references are removed and it is
     * marked as not defined.
     */
    public void removeTimeFrameRule(
            final TimeFrame timeFrame) {
        if (!isTimeFrameRuleDefined(timeFrame) ) {
            return;
        }
        final int index = timeFrame.getIntValue();
        // The defined check above guarantees this is the time-frame rule, not the default rule.
        final Rule rule = getRuleForTimeFrame(timeFrame);
        // The Rule object stays in timeframeRules, so a later addTimeFrameRule reuses it and
        // resets it from the default rule.
        rule.remove();
        isTimeframeRuleDefined.set(index, Boolean.FALSE);
    }

    public void setPackageIndex(
            final int newPackageIndex)
    {
        this.packageIndex = newPackageIndex;
        // Every rule gets the package index, including undefined time-frame rules, so they already
        // match if they are defined later.
        defaultRule.setPackageIndex(newPackageIndex);
        timeframeRules.setPackageIndex(newPackageIndex);
    }

	public void setQuotaManagmentMode(final int quotaManagementMode)
	{
		// Only defined time-frame rules are updated; an undefined time frame resolves to the
		// default rule set above.
		defaultRule.setQuotaManagmentMode(quotaManagementMode);
		for(Iterator iter = TimeFrame.VALUES.iterator();iter.hasNext();)
		{
			TimeFrame timeFrame = (TimeFrame)iter.next();
			if (isTimeFrameRuleDefined(timeFrame) )
			{
				getRuleForTimeFrame(timeFrame).setQuotaManagmentMode(
					quotaManagementMode);
			}
		}
	}

    /** Set this rule's service name.
     * @param newServiceName
     */
    public void setServiceName(final String newServiceName)
    {
        defaultRule.setServiceName(newServiceName);
        // Force their service names to match
        for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
            final Rule rule = timeframeRules.getAt(tfIdx);
            rule.setServiceName(newServiceName);
        }
    }
    
    public void toStream(
            final PrintStream        out,
            final Formatter          f)
    {
        // fromStream reads these back in this same order, so both methods must change together.
        f.writeChildSeparator(out);
        f.format(out, defaultRule, "default_rule");
        f.format(out, timeframeRules, "rule_array");
        BasicObject.formatValue(out, f, isTimeframeRuleDefined, "is_timeframe_rule_defined");
        BasicObject.formatValue(out, packageIndex, "package_index");
    }
    
    /** @see java.lang.Object#toString() */
    public String toString()
    {
        final String str = "ServiceRule[package="+packageIndex+",service=\"" + getServiceName() + "\"]";
        return str;
    }
    
    //
    // Java Serialization methods
    //
    
    /** Called by Java serialization to restore an instance of this object */
    private void readObject(final ObjectInputStream ois)
    throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
    }
    
    /** Called by Java serialization to dump an instance of this object */
    private void writeObject(final ObjectOutputStream oos)
    throws IOException
    {
    	oos.defaultWriteObject();
    }
    
    
    //
    // Package methods
    //
    
    /** Remove the default rule and every defined time frame rule.
     * @see ArrayElement#remove()
     */
    protected void remove() {
        defaultRule.remove();
        final Iterator iter = TimeFrame.VALUES.iterator();
        while(iter.hasNext())
        {
            final TimeFrame timeFrame = (TimeFrame)iter.next();
            if(isTimeFrameRuleDefined(timeFrame))
            {
                final Rule rule = getRuleForTimeFrame(timeFrame);
                rule.remove();
            }   
        }
    }
    
    /** Rename a service.
     * Any references to the old service name are renamed to refer to
     * the new service name.
     * @param oldServiceName
     * @param newServiceName
     * @see ArrayElement#renameServiceName(java.lang.String, java.lang.String)
     */
    protected void renameServiceName(
            final String oldServiceName,
            final String newServiceName) {
        
        /*
         * Check if the service name of the ruleform has the same name
         * as the request; if so then set it to the new name
         */
        final String currentServiceName = getServiceName();
        
        // compareTo returns 0 only on an exact, case-sensitive match.
        if (  currentServiceName.compareTo(oldServiceName) == 0 ) {
            logcat.debug("ServiceRule renaming service "+oldServiceName+" to "+newServiceName);
            setServiceName(newServiceName);
        }
    }
   
    protected void setPolicy(final Policy policy) 
    {
        m_policy = policy;
        defaultRule.setPolicy(m_policy);
        timeframeRules.setPolicy(m_policy);
    }
    
    /** Make sure our service name has been defined.
     * @see ArrayElement#validateObject(java.util.HashMap)
     */
    protected void validateObject(
            final HashMap objectMap) 
    throws DuplicateItemException, ItemNotFoundException
    {
        // A null map skips the duplicate check. The key is toString(), so two ServiceRules with
        // the same package index and service name count as duplicates.
        if (objectMap != null) {
            final String str = this.toString();
            if (objectMap.containsKey(str)) {
                throw new DuplicateItemException("ServiceRule already in ServiceRuleArray");
            }
            objectMap.put(str, str);
        }
        
        // This uses m_policy, not resourceProvider, so the policy given to setPolicy decides which
        // service list is checked.
        final ServiceArray serviceArray = m_policy.getServiceList();
        final String serviceName = getServiceName();
        if (!serviceArray.contains(serviceName) ) {
            throw new ItemNotFoundException("ServiceRule: service \""+serviceName+"\" is not defined in the ServiceRuleArray"); 
        }
    }
    
    /**
     * Returns an iterator over the defined {@link #timeframeRules}.
     * The default rule is not included.
     * 
     * @return an iterator over the defined time frame {@link Rule}s
     */
    public Iterator iterateTBRules() {
        
        // chain ignores its argument and returns this filter unchanged.
        final Filter definedTBRulesFilter = new Filter() {
            public boolean accept(final Object object) {
                // Acceptance depends on each rule's own time frame, which the constructor sets
                // once per slot.
                return isTimeFrameRuleDefined(((Rule)object).getTimeFrame());
            }
            public Filter chain(final Filter filter) {
                return this;
            }
        };

        return new FilteredIterator(timeframeRules.asList(), definedTBRulesFilter);
    }
    
    /**
     * Returns an iterator over all defined {@link Rule}s defined at this level,
     * that is <code>defaultRule</code> and defined {@link #timeframeRules}.
     * @return an iterator over all defined {@link Rule}s
     */
    public Iterator iterateRules() {
        final List tfRulesList = timeframeRules.asList();
        // The capacity is 1 + the size of tfRulesList because the default rule goes first,
        // followed by the time-frame rules in index order.
        final List rules = new ArrayList(1 + tfRulesList.size());
        rules.add(getDefaultRule());
        rules.addAll(tfRulesList);
        
        // chain ignores its argument and returns this filter unchanged.
        final Filter rulesFilter = new Filter() {
            public boolean accept(final Object object) {
                final Rule rule = (Rule)object;
                // The default rule is always accepted; a time-frame rule is accepted only if its
                // frame is defined.
                if(!rule.isDefaultRule() && !isTimeFrameRuleDefined(rule.getTimeFrame())) {
                    return false;
                }
                return true;
             }
            public Filter chain(final Filter filter) {
                return this;
            }
        };

        return new FilteredIterator(rules, rulesFilter);

    }

    /**
     * Every undefined time frame resolves to the default rule, so without the flag the default
     * rule would be validated once per undefined frame.
     */
    protected void validateLimitationOfPeriodicCounterNotificationPerPackage()
    {
        //TODO: Add check here for pre counter
        boolean isDefaultRuleWasChecked = false;
        
        //check post counter
        for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {

            final Rule rule = getRuleForTimeFrame(tfIdx);
            // A null rule is skipped rather than validated.
            if ( (rule == null) || //TODO: ??? This may only happen if the policy model is not consistent, investigate why this happened
                 (isDefaultRuleWasChecked && rule == getDefaultRule()) ){ //no need to check twice default rule
                continue;
            }
            
            rule.validateLimitationOfPeriodicCounterNotificationPerPackage();
            // The comparison is by reference, because getRuleForTimeFrame returns the default rule
            // object itself for undefined frames.
            isDefaultRuleWasChecked |= (rule == getDefaultRule());
        }
    }

}
