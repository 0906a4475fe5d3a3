package com.lorsaza.management.smm.adaptors.cable;

import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberProperty;

/**
 * A cable modem subscriber, whose policy properties pass to the subscribers (CPEs) behind it and
 * back.
 */
public interface CableModem {

    void inheritToCPE(Subscriber cpe);

    void inheritFromCPE(Subscriber cpe);

    void inheritFromCM(CableModem cm);

    String[] getPolicyPropertiesKeys();

    SubscriberProperty[] getPolicyPropertiesValues();
}
