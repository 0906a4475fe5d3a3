/*
 * Holds one advanced policy option: an id, a tunable name, a default and a current string value,
 * an optional validator and a property set. Setting or resetting the value notifies the
 * IPolicyDirtyMarker. The ApplyExecutor is linked back to this descriptor, so apply() hands off to
 * an executor that can read the current value. The validator runs before each value change, so a
 * rejected value leaves the stored one untouched.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.IPolicyDirtyMarker;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class AdvancedOptionDescriptor
{

    /**
     * Once the shorter constructors finish, this is a DefaultApplyExecutor unless another one was
     * passed in; setApplyExecutor also registers this descriptor on it.
     */
    private ApplyExecutor applyExecutor;

    private String defaultValue;

    private String id;

    private String tunableName;

    private AdvancedOptionValidator validator;

    private String value;

    private IPolicyDirtyMarker policyDirtyMarker;

    private Properties properties;

    public String getTunableName()
    {
        return tunableName;
    }

    public AdvancedOptionDescriptor( IPolicyDirtyMarker policyDirtyMarker, ApplyExecutor applyExecutor, String defaultValue, String id,
            String tunableName, AdvancedOptionValidator validator, Properties properties )
    {
        if ( id == null ) throw new NullPointerException( "id" );

        this.policyDirtyMarker = policyDirtyMarker;

        setApplyExecutor( applyExecutor );
        this.defaultValue = defaultValue;
        // The value starts equal to the default, so isSetValue is false until a differing value is
        // stored.
        this.value = defaultValue;
        this.id = id;
        this.tunableName = tunableName;
        this.validator = validator;
        this.properties = properties;
    }

    // Constructor for boolean options
    public AdvancedOptionDescriptor( IPolicyDirtyMarker policyDirtyMarker, ApplyExecutor applyExecutor, String defaultValue, String id,
            String tunableName, Properties properties )
    {

        // Passes a null validator through the main constructor and replaces it afterwards, so
        // boolean options always end up with a BooleanOptionValidator.
        this( policyDirtyMarker, applyExecutor, defaultValue, id, tunableName, null, properties );

        this.validator = new BooleanOptionValidator();

    }

    public AdvancedOptionDescriptor( IPolicyDirtyMarker policyDirtyMarker, String defaultValue, String id, Properties properties )
    {
        // Uses the id as the tunable name as well.
        this( policyDirtyMarker, defaultValue, id, id, properties );

    }

    public AdvancedOptionDescriptor( IPolicyDirtyMarker policyDirtyMarker, String defaultValue, String id, String tunableName,
            Properties properties )
    {

        this( policyDirtyMarker, null, defaultValue, id, tunableName, properties );
        // The chained constructor stored a null executor, which setApplyExecutor skips; the
        // DefaultApplyExecutor is linked here instead.
        setApplyExecutor( new DefaultApplyExecutor() );
    }

    public void apply( ApplicationGroupConfiguration appCfg ) throws ApplyException
    {

        // Only the configuration is passed and the platform data, batch and policy are null, so
        // executors that use those need the four-argument apply.
        applyExecutor.apply( null, appCfg, null, null );
    }

    public void apply( SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy )
            throws ApplyException
    {

        applyExecutor.apply( sePlatformData, appCfg, batch, policy );
    }

    public String getId()
    {
        return id;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isSetValue()
    {

        // This comparison is case-sensitive, while setValue's dirty check ignores case. With
        // default "false", setValue("FALSE") marks nothing modified, yet this returns true. A null
        // default throws here.
        boolean isSet = !defaultValue.equals( value );

        return isSet;
    }

    public void resetValue()
    {
        value = defaultValue;
        // Marks the policy modified even when the value already equals the default.
        policyDirtyMarker.setPolicyModified();
    }

    public void setApplyExecutor( ApplyExecutor applyExecutor )
    {
        this.applyExecutor = applyExecutor;

        if ( applyExecutor != null )
        {
            // The back-reference lets the executor read this descriptor's value when applying.
            applyExecutor.setOptionDescriptor( this );
        }
    }

    public void setValidator( AdvancedOptionValidator validator )
    {
        this.validator = validator;
    }

    public void setValue( String value ) throws ValidationException
    {
        setValue( value, true );
    }

    public void setValue( String value, boolean setPolicyModified ) throws ValidationException
    {
        if ( validator != null )
        {
            // Validation comes first, so a ValidationException leaves both the value and the dirty
            // flag unchanged.
            validator.validate( value );
        }

        // The check ignores case, so a change in letter case alone stores the new text without
        // marking the policy modified. When setPolicyModified is true, the current value must be
        // non-null.
        if ( setPolicyModified && !this.value.equalsIgnoreCase( value ) )
        {
            policyDirtyMarker.setPolicyModified();
        }
        this.value = value;
    }

    @Override
    public String toString()
    {

        try
        {
            // On IllegalAccessException the stack trace is printed and a fixed message is returned
            // instead of throwing.
            return reflectionToString();
        }
        catch ( IllegalAccessException e )
        {
            e.printStackTrace();
        }
        return "reflectionToString FAILED";
    }

    /**
     * Uses reflection to return a string representation of the fields declared by this class and their values
     * 
     * @return
     * @throws IllegalAccessException
     */
    private String reflectionToString() throws IllegalAccessException
    {

        // Reads the runtime class's own declared fields, so a subclass lists its fields rather
        // than these. HashMap gives the fields no fixed order in the output.
        List fields = Arrays.asList( this.getClass().getDeclaredFields() );
        HashMap hashMap = new HashMap();
        Iterator iter = fields.iterator();
        while ( iter.hasNext() )
        {
            Field field = (Field) iter.next();
            hashMap.put( field.getName(), field.get(this) );
        }

        return hashMap.toString();
    }
    
    
    public Properties getProperties()
    {
        return properties;
    }

    public AdvancedOptionValidator getValidator()
    {
        return validator;
    }


}
