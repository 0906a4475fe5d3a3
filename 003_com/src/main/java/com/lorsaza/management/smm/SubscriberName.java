package com.lorsaza.management.smm;

import com.lorsaza.management.smm.database.DataRepositoryTimesTenImpl;

import java.io.Serializable;

/**
 * A subscriber's name, as an operation takes it, and the rules of subscriber names.
 */
public class SubscriberName implements Serializable {

    private String name;

    public SubscriberName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A name has 1 to 64 characters.
     */
    public static void checkValidity(String name) throws SubscriberIllegalName {
        if (name == null || name.length() == 0) {
            throw new SubscriberIllegalName("the subscriber name is empty");
        }
        if (name.length() > DataRepositoryTimesTenImpl.MAX_SUBSCRIBER_NAME_LENGTH_DEFAULT_VALUE) {
            throw new SubscriberIllegalName("the subscriber name " + name + " is longer than "
                    + DataRepositoryTimesTenImpl.MAX_SUBSCRIBER_NAME_LENGTH_DEFAULT_VALUE + " characters");
        }
    }
}
