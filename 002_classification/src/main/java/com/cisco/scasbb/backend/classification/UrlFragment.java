package com.cisco.scasbb.backend.classification;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Url Fragment</b></em>', and
 * utility methods for working with them. <!-- end-user-doc -->
 * 
 * @generated
 */
public final class UrlFragment
    extends AbstractEnumerator
{

    /**
     * The '<em><b>Host</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #HOST_LITERAL
     * @generated
     * @ordered
     */
    public static final int HOST = 1;

    /**
     * The '<em><b>Host And Partial Path</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #HOST_AND_PARTIAL_PATH_LITERAL
     * @generated
     * @ordered
     */
    public static final int HOST_AND_PARTIAL_PATH = 2;

    /**
     * The '<em><b>Whole Url</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #WHOLE_URL_LITERAL
     * @generated
     * @ordered
     */
    public static final int WHOLE_URL = 4;

    /**
     * The '<em><b>Host</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #HOST
     * @generated
     * @ordered
     */
    public static final UrlFragment HOST_LITERAL = new UrlFragment(HOST, "Host");

    /**
     * The '<em><b>Host And Partial Path</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #HOST_AND_PARTIAL_PATH
     * @generated
     * @ordered
     */
    public static final UrlFragment HOST_AND_PARTIAL_PATH_LITERAL = new UrlFragment(HOST_AND_PARTIAL_PATH,
        "HostAndPartialPath");

    /**
     * The '<em><b>Whole Url</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #WHOLE_URL
     * @generated
     * @ordered
     */
    public static final UrlFragment WHOLE_URL_LITERAL = new UrlFragment(WHOLE_URL, "WholeUrl");

    private static final UrlFragment[] VALUES_ARRAY = new UrlFragment[] { HOST_LITERAL, HOST_AND_PARTIAL_PATH_LITERAL,
        WHOLE_URL_LITERAL, };

    /**
     * An unmodifiable list of the '<em><b>Url Fragment</b></em>' enumerators. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Url Fragment</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @param name the name of the literal to return.
     * @return the matching enumerator or <code>null</code>.
     * @generated
     */
    public static UrlFragment get(String name)
    {
        for (int i = 0; i < VALUES_ARRAY.length; ++i)
        {
            UrlFragment result = VALUES_ARRAY[i];
            if (result.toString().equals(name))
            {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Url Fragment</b></em>' literal with the specified value. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @param value the value of the literal to return.
     * @return the matching enumerator or <code>null</code>.
     * @generated
     */
    public static UrlFragment get(int value)
    {
        switch (value)
        {
        case HOST:
            return HOST_LITERAL;
        case HOST_AND_PARTIAL_PATH:
            return HOST_AND_PARTIAL_PATH_LITERAL;
        case WHOLE_URL:
            return WHOLE_URL_LITERAL;
        }
        return null;
    }

    /**
     * Only this class can construct instances. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private UrlFragment(int value, String name)
    {
        super(value, name);
    }

}
