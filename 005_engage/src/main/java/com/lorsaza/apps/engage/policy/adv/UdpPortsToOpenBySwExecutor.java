/*
 * Turns the option's comma-separated UDP port list into flow-filter rules in a batch. It fetches
 * and restores the "udpPortsToOpenBySw" partition for slots 40 to 60 and clears the table. Then it
 * writes one open-to-software rule per port in slot order, fills every remaining slot up to 60
 * with a default rule, and executes the table through SeFfApi. A WrapperException from any table
 * call becomes an ApplyException carrying its cause.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.QuoteTokenizer;
import com.lorsaza.apps.engage.policy.FfPartitionInfo;
import com.lorsaza.apps.engage.policy.FilteredTrafficSettingsExecutor;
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

public class UdpPortsToOpenBySwExecutor extends DefaultApplyExecutor
{

    public UdpPortsToOpenBySwExecutor()
    {

    }

    @Override
    public void apply( SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy )
            throws ApplyException {
        String value = getDescriptorValue();
        QuoteTokenizer quoteTokenizer = new QuoteTokenizer( value, ',' );
        List list = quoteTokenizer.getRemainingAsList();

        Api api = new BatchApiDispatcher( batch );

        sePlatformData.getFfPartitonMap();
        final int defaultMin = 40;
        final int defaultMax = 60;
        // numberOfRules is 20, but the fill loop runs while i <= 20, so slots 40 through 60 (21 in
        // all) are written. This matches the 21-entry limit of CsvNumberListValidator.
        final int numberOfRules = defaultMax - defaultMin;

        FfPartitionInfo partition = FilteredTrafficSettingsExecutor.fetchAndRestoreFfPartition( sePlatformData, batch,
                "udpPortsToOpenBySw", defaultMin, defaultMax );
        partition.getMinRuleIndex();
        partition.getMaxRuleIndex();

        int i = 0;
        try
        {
			SeFfApi.clearTable( api );

            // For example, the value "53,123,500" puts the ports in slots 40, 41 and 42, and the
            // next loop fills 43 to 60. A non-numeric token throws NumberFormatException, which
            // the catch below does not handle.
            for ( Iterator iter = list.iterator(); iter.hasNext(); )
            {
                String token = (String) iter.next();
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
            throw new ApplyException( e.getCause() );
        }

    }

    private void applyUdpPortToOpenBySw( int udpPort, int index, Api api ) throws WrapperException
    {

        Arguments condition = SeFfApi.createDefaultFfConditionArgument();
        // 17 is the IP protocol number for UDP; equal min and max limit the rule to that single
        // port.
        condition.putArgument( "protocol", new Integer( 17 ) );
        condition.putArgument( "port2Min", new Integer( udpPort ) );
        condition.putArgument( "port2Max", new Integer( udpPort ) );

        Arguments action = SeFfApi.createDefaultFfActionArgument();
        action.putArgument( "actionOpenToSoftware", "1" );

        // The final argument is 0 here, while UdpPortsToOpenBySwExecutorIpv6 passes 1.
        SeFfApi.setRuleToTable( index, condition, action, api,
                0 );
		  
    }

    private void applyDefaultRule( int index, Api api ) throws WrapperException
    {

        // Writes the unmodified default condition and action, so the slot carries none of the port
        // settings above.
        Arguments condition = SeFfApi.createDefaultFfConditionArgument();

        Arguments action = SeFfApi.createDefaultFfActionArgument();

        SeFfApi.setRuleToTable( index, condition, action, api,
                0 );
		  
    }

}
