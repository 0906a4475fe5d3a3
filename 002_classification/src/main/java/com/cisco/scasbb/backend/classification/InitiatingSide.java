package com.cisco.scasbb.backend.classification;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Initiating Side</b></em>', and
 * utility methods for working with them. <!-- end-user-doc -->
 * 
 * @generated
 */
public final class InitiatingSide
    extends AbstractEnumerator
{

    /**
     * The '<em><b>Subscriber Side</b></em>' literal value. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #SUBSCRIBER_SIDE_LITERAL
     * @generated
     * @ordered
     */
    public static final int SUBSCRIBER_SIDE = 0;

    /**
     * The '<em><b>Network Side</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #NETWORK_SIDE_LITERAL
     * @generated
     * @ordered
     */
    public static final int NETWORK_SIDE = 1;

    /**
     * The '<em><b>Either Side</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #EITHER_SIDE_LITERAL
     * @generated
     * @ordered
     */
    public static final int EITHER_SIDE = 2;

    /**
     * The '<em><b>Subscriber Side</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #SUBSCRIBER_SIDE
     * @generated
     * @ordered
     */
    public static final InitiatingSide SUBSCRIBER_SIDE_LITERAL = new InitiatingSide(SUBSCRIBER_SIDE, "SubscriberSide");

    /**
     * The '<em><b>Network Side</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #NETWORK_SIDE
     * @generated
     * @ordered
     */
    public static final InitiatingSide NETWORK_SIDE_LITERAL = new InitiatingSide(NETWORK_SIDE, "NetworkSide");

    /**
     * The '<em><b>Either Side</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #EITHER_SIDE
     * @generated
     * @ordered
     */
    public static final InitiatingSide EITHER_SIDE_LITERAL = new InitiatingSide(EITHER_SIDE, "EitherSide");

    private static final InitiatingSide[] VALUES_ARRAY = new InitiatingSide[] { SUBSCRIBER_SIDE_LITERAL,
        NETWORK_SIDE_LITERAL, EITHER_SIDE_LITERAL, };

    /**
     * An unmodifiable list of the '<em><b>Initiating Side</b></em>' enumerators. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Initiating Side</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @param name the name of the literal to return.
     * @return the matching enumerator or <code>null</code>.
     * @generated
     */
    public static InitiatingSide get(String name)
    {
        for (int i = 0; i < VALUES_ARRAY.length; ++i)
        {
            InitiatingSide result = VALUES_ARRAY[i];
            if (result.toString().equals(name))
            {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Initiating Side</b></em>' literal with the specified value. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @param value the value of the literal to return.
     * @return the matching enumerator or <code>null</code>.
     * @generated
     */
    public static InitiatingSide get(int value)
    {
        switch (value)
        {
        case SUBSCRIBER_SIDE:
            return SUBSCRIBER_SIDE_LITERAL;
        case NETWORK_SIDE:
            return NETWORK_SIDE_LITERAL;
        case EITHER_SIDE:
            return EITHER_SIDE_LITERAL;
        }
        return null;
    }

    /**
     * Only this class can construct instances. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    private InitiatingSide(int value, String name)
    {
        super(value, name);
    }

}
