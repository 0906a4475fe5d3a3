package com.lorsaza.management.smm.database;

/**
 * Handles the elements a repository scan hands out, e.g. logs out a subscriber whose lease
 * expired.
 */
public interface ScannedElementHandler {

    /**
     * @param element a DataRepository.SubscriberData or DataRepository.VpnData
     * @return true if the element was handled
     */
    public boolean handle(Object element);
}
