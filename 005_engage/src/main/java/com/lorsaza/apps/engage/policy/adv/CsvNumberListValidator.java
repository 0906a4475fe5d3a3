/*
 * Accepts a comma-separated string of at most 21 integers. QuoteTokenizer splits it, and the whole
 * value is rejected on the first token that Integer.parseInt cannot read.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.QuoteTokenizer;

import java.util.Iterator;
import java.util.List;

public class CsvNumberListValidator implements AdvancedOptionValidator {
	
	public CsvNumberListValidator() {}
	
	public void validate( Object value ) throws ValidationException
	{
		QuoteTokenizer quoteTokenizer = new QuoteTokenizer( (String) value, ',' );
		List list = quoteTokenizer.getRemainingAsList();
		if ( list.size() > 21 )
		{
			throw new ValidationException( "Maximum 21 ports are only allowed" );
		}
		for ( Iterator iter = list.iterator(); iter.hasNext(); )
        {
            String token = (String) iter.next();
            try
            {
                // The parse only checks the format: the number is discarded and no range is
                // enforced, so "-5" or "70000" pass.
                Integer.parseInt( token );
            }
            catch ( NumberFormatException nfe )
            {
                throw new ValidationException( "expected a number, found '" + nfe.getMessage() + "'" );
            }
        }
	}
	
	
}
