/*
 * Holds the policy and platform data for one apply run and hands out the adaptors built from them;
 * each adaptor is created on first request and then reused. The constructor calls configureRules
 * on every package before anything else, so every adaptor sees configured rules. The rule set
 * adaptor is built on the BWC set adaptor, and the rule resolution adaptor is built on the rule
 * set adaptor. Asking for rules or for the resolution map therefore builds the BWC set first if it
 * does not exist yet.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.newapply.ApplyContext;
import com.lorsaza.apps.framework.newapply.FormatAdaptor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This object holds the set of necessary data that is globally used within
 * the building and parsing proccess.
 * 
 *  
 */
public class EngageApplyContext extends ApplyContext {

    private final Policy policy;
    
    private final SePlatformData sePlatformData;
    
    private RuleResolutionAdaptor ruleResAdaptor;

    private BWCSetAdaptor bwcSetAdaptor;

    private RuleSetAdaptor ruleSetAdaptor;
    
    private PackageAdaptor packageAdaptor;

    private QuotaAdaptor myQuotaAdaptor = null;

    public EngageApplyContext(final Policy policy, final SePlatformData sePlatformData) {
        this.policy = policy;
        this.sePlatformData = sePlatformData;
        preparePolicy();
    }

    private void preparePolicy() {
        PackageArray pkgArray = policy.getPackageList();
        Iterator iter = pkgArray.iterator();

        while(iter.hasNext()){
            Package pkg = (Package)iter.next();
            pkg.configureRules();
        }
        
    }

    public Policy getPolicy() {
        return policy;
    }

    public List getBWControllers()  throws ApplyException {
        return getBWCSetAdaptor().getBWControllers();
    }

    // direction 2 is downstream
    public FormatAdaptor getDownPrimaryBWCsIdxFormatAdaptor() throws ApplyException {
        // Both primary-index adaptors share the one cached BWCSetAdaptor, so their ids agree with
        // those behind getBWControllers.
        return getPackageAdaptor().getPrimaryBWCsIdxFormatAdaptor(getBWCSetAdaptor(), 
                2);
    }

    // direction 1 is upstream
    public FormatAdaptor getUpPrimaryBWCsIdxFormatAdaptor() throws ApplyException {
        return getPackageAdaptor().getPrimaryBWCsIdxFormatAdaptor(getBWCSetAdaptor(), 
                1);
    }

    public PackageAdaptor getPackageAdaptor() {
        if (packageAdaptor == null) {
            packageAdaptor = new PackageAdaptor(policy);
        }
        return packageAdaptor;
    }

    public QuotaAdaptor getQuotaAdaptor() {
        if(myQuotaAdaptor == null){
            myQuotaAdaptor = new QuotaAdaptor(policy);
        }
        return myQuotaAdaptor;
    }

    /**
     * Construction builds the whole set and can throw ApplyException when the distinct BWCs exceed
     * the id pool. On failure the field stays null, so the next call tries again.
     */
    private BWCSetAdaptor getBWCSetAdaptor() throws ApplyException {
        if (bwcSetAdaptor == null) {
            bwcSetAdaptor = new BWCSetAdaptor(policy, sePlatformData);
        }
        return bwcSetAdaptor;
    }

    public List getRules() throws ApplyException {
        // Called for its side effect of filling ruleSetAdaptor before the field is read.
        getRuleSetAdaptor();
        return this.ruleSetAdaptor.getRuleList();
    }

    private RuleSetAdaptor getRuleSetAdaptor() throws ApplyException {
        if (ruleSetAdaptor == null) {
            ruleSetAdaptor = new RuleSetAdaptor(policy, policy.getPackageList(), getBWCSetAdaptor());
        }
        return ruleSetAdaptor;
    }

    public Map getRuleResolutionMap() throws ApplyException {
        try
        {
            if (ruleResAdaptor == null) {
                ruleResAdaptor = new RuleResolutionAdaptor(policy, 
                        policy.getPackageList(), policy.getServiceList(), getRuleSetAdaptor());
            }
        } catch (ApplyException e)
        {
            // The failure is printed to standard output and rethrown unchanged; ruleResAdaptor
            // stays null, so a later call tries again.
            System.out.println(e+ "\n" + e.getStackTrace());
            throw e;
        }

        return ruleResAdaptor.getRuleResMap();
    }
}
