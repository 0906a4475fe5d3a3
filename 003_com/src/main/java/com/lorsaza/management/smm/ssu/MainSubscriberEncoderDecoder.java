package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.smm.Subscriber;

import java.util.Iterator;

/**
 * An interface for the main encoding and decoding function, suitable for a specific mibLib
 */
public interface MainSubscriberEncoderDecoder {
    /**
     * @return the CSV values for subscriber, as two line arrays, the first is the
     * values of, the second is values of tunables.
     */
    String[] subscriberToCSVLineFields(Subscriber subscriber, boolean encodeTunables);

    /**
     * Variant that also receives subscriberIp together with the subscriber.
     */
    String[] subscriberToCSVLineFields(Subscriber subscriber, boolean encodeTunables, String subscriberIp);

    /**
     * since the same csv line may contain several changes for the same
     * subscriber (which may be not the same as subscriber.name [when alias is
     * applied]) - the method returns an iteration on subscibers, and for each
     * of them the return value is the tuneables info
     * that MAY be changed.
     * @throws ParseException
     */
    Iterator csvLineToSubscribers(CSVLine csvLine) throws ParseException;

    /**
     * Applies tunable values from already split CSV fields to subscriber and may report bad
     * content as ParseException.
     */
    Subscriber setSubscriberTuneablesFromCSV(Subscriber subscriber, String[] fields) throws ParseException;
    
    String[] csvLineFieldNames();

    /**
     * intialiaze the csv-encoder-decoder (e.g. MainSubscriberEncoderDecoder), including the tuneables from the
     * configuration file
     *
     * @param config the configuration e.g. $DBHOME$/CCC.cfg
     */
    void init(Configuration config) throws MissConfigurationException;
}
