/*
 * Wraps a cable-modem Subscriber and moves its policy properties to and from other subscribers or
 * cable modems. Copies go name by name through setProperty, so matching properties on the target
 * are overwritten and other target properties are left as they are.
 */
package com.lorsaza.management.smm.adaptors.cable;

import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberProperty;

public class CableModemSubscriber implements CableModem {

    public CableModemSubscriber(Subscriber cm) {
        cmSub = cm;
    }

    public void inheritToCPE(Subscriber cpe) {
        copyProperties(cmSub,cpe);
    }

    public void inheritFromCPE(Subscriber cpe) {
        copyProperties(cpe,cmSub);
    }

    public void inheritFromCM(CableModem cm) {
        // Keys and values come from two separate calls on cm and are used as parallel arrays.
        cmSub.setProperties(cm.getPolicyPropertiesKeys(),cm.getPolicyPropertiesValues());
    }

    /**
     * Overwrites/creates properties from one subscriber to another.
     */
    private void copyProperties(Subscriber fromSub, Subscriber toSub) {
        String[] propertyNames = fromSub.getAllPropertyNames(false);
        for (int i=0; i<propertyNames.length; i++) {
            toSub.setProperty(propertyNames[i],fromSub.getProperty(propertyNames[i]));
        }
    }

    public String[] getPolicyPropertiesKeys(){
        return cmSub.getAllPropertyNames(false);
    }

    public SubscriberProperty[] getPolicyPropertiesValues() {
        String[] keys = cmSub.getAllPropertyNames(false);
        // prop[i] holds the value of keys[i], which gives the parallel arrays that inheritFromCM
        // passes to setProperties.
        SubscriberProperty[] prop = new SubscriberProperty[keys.length];
        for (int i=0; i<keys.length; i++) {
            prop[i] = cmSub.getProperty(keys[i]);
        }
        return prop;
    }

    Subscriber getCableModemSubscriber(){
        return cmSub;
    }

    private Subscriber cmSub;

}
