/*
 * Does the same port-to-rule work as UdpPortsToOpenBySwExecutor, but only when the platform type
 * is "SCE8000". It uses slots 107 to 127 and passes 1 as the last argument to
 * SeFfApi.setRuleToTable. Unlike that class, it clears the table without first fetching or
 * restoring a partition. On any other platform type apply does nothing, and a null platform type
 * throws NullPointerException.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.QuoteTokenizer;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SeFfApi;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.Iterator;
import java.util.List;

public class UdpPortsToOpenBySwExecutorIpv6 extends DefaultApplyExecutor
{

    public UdpPortsToOpenBySwExecutorIpv6()
    {

    }

    @Override
    public void apply( SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy )
            throws ApplyException {
    	String platformType = sePlatformData.getPlatformType();
        // equals is case-sensitive, so only the exact text "SCE8000" enables the rules.
        if(platformType.equals("SCE8000"))
        {
        	String value = getDescriptorValue();
        	QuoteTokenizer quoteTokenizer = new QuoteTokenizer( value, ',' );
        	List list = quoteTokenizer.getRemainingAsList();

        	Api api = new BatchApiDispatcher( batch );

        	sePlatformData.getFfPartitonMap();
        	final int defaultMin = 107;
            final int defaultMax = 127;
            // Slots 107 through 127 inclusive give 21 rules. With two ports, for example, 107 and
            // 108 take the ports and 109 to 127 get default rules.
            final int numberOfRules = defaultMax - defaultMin;

            int i = 0;
            try
            {
    			SeFfApi.clearTable( api );

                for ( Iterator iter = list.iterator(); iter.hasNext(); )
                {
                    String token = (String) iter.next();
                    // A non-numeric token throws NumberFormatException, which escapes apply
                    // because only WrapperException is caught.
                    int port = Integer.parseInt( token );
                    applyUdpPortToOpenBySw( port, defaultMin + i, api );
                    i++;

                }
                // Fill the remaining rule slots with default rules
                for ( ; i <= numberOfRules; i++ )
                {
                    applyDefaultRule( defaultMin + i, api );
                }
                SeFfApi.executeTable( api );

            }
            catch ( WrapperException e )
            {
                // Wraps the cause, not the WrapperException itself.
                throw new ApplyException( e.getCause() );
            }
        }

    }

    private void applyUdpPortToOpenBySw( int udpPort, int index, Api api ) throws WrapperException
    {

        Arguments condition = SeFfApi.createDefaultFfConditionArgument();
        // Protocol 17 is UDP; setting min and max to the same port matches that port only.
        condition.putArgument( "protocol", new Integer( 17 ) );
        condition.putArgument( "port2Min", new Integer( udpPort ) );
        condition.putArgument( "port2Max", new Integer( udpPort ) );

        Arguments action = SeFfApi.createDefaultFfActionArgument();
        action.putArgument( "actionOpenToSoftware", "1" );

        SeFfApi.setRuleToTable( index, condition, action, api, 1 );
		  
    }

    private void applyDefaultRule( int index, Api api ) throws WrapperException
    {

        Arguments condition = SeFfApi.createDefaultFfConditionArgument();

        Arguments action = SeFfApi.createDefaultFfActionArgument();

        // Default condition and action, with 1 as the final argument like the port rule above.
        SeFfApi.setRuleToTable( index, condition, action, api, 1 );
		  
    }

}
