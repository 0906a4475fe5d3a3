package com.lorsaza.management.soapserver;

import com.lorsaza.management.soapserver.generated.QuerySubscriberIn;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The SOAP service UpdateSubscriber (RPC style): updates a subscriber's details, and logs its
 * mappings out.
 */
public interface UpdateSubscriberInterface extends Remote {

    void updateSubscriberDetails(QuerySubscriberIn subscriberIn) throws RemoteException;

    void logout(QuerySubscriberIn subscriberIn) throws RemoteException;
}
