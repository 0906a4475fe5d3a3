/*
 * Turns a Subscriber into the fields of a CSV line, and a parsed CSVLine back into one Subscriber.
 * init fixes the tunable names and with them the column count: three fixed columns, then one per
 * tunable in configured order, which both directions use by position. Decoding checks the mappings
 * by building a SubscriberMappings. Its failure, a bad tunable number, a missing name or too many
 * fields becomes a ParseException.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberProperty;

import java.util.Collections;
import java.util.Iterator;

/**
 * The subscribers CSV line: name, domain, mappings, then the value of each configured tunable.
 * The mappings are separated by ';': IPv4 addresses or ranges "a.b.c.d[/bits]" and IPv6 prefixes
 * "address/prefix" (see SubscriberMappings). An empty domain, mappings or tunable field gives none.
 */
public class DefaultSubscriberEncoderDecoder implements MainSubscriberEncoderDecoder {

    private static final String[] FIXED_FIELDS = {"name", "domain", "mappings"};
    private static final String MAPPING_SEPARATOR = ";";

    private String[] tuneableNames = new String[0];

    /**
     * A tunable may have one field only.
     */
    public void init(Configuration config) throws MissConfigurationException {
        // Each name is compared with the ones before it, so {"a","b","a"} fails at the third.
        // tuneableNames is replaced only after the whole list passes, so a failed init leaves the
        // earlier names in place.
        String[] names = config.getTuneableNames();
        for (int i = 0; i < names.length; i++) {
            for (int j = 0; j < i; j++) {
                if (names[i].equals(names[j])) {
                    throw new MissConfigurationException("[" + Configuration.SECTION + "] tunables lists " + names[i] + " twice");
                }
            }
        }
        tuneableNames = names;
    }

    public String[] csvLineFieldNames() {
        String[] names = new String[FIXED_FIELDS.length + tuneableNames.length];
        System.arraycopy(FIXED_FIELDS, 0, names, 0, FIXED_FIELDS.length);
        System.arraycopy(tuneableNames, 0, names, FIXED_FIELDS.length, tuneableNames.length);
        return names;
    }

    public String[] subscriberToCSVLineFields(Subscriber subscriber, boolean encodeTunables) {
        String[] mappings = subscriber.getMappings();
        StringBuffer field = new StringBuffer();
        for (int i = 0; mappings != null && i < mappings.length; i++) {
            if (i > 0) field.append(MAPPING_SEPARATOR);
            field.append(mappings[i]);
        }
        return subscriberToCSVLineFields(subscriber, encodeTunables, field.toString());
    }

    public String[] subscriberToCSVLineFields(Subscriber subscriber, boolean encodeTunables, String subscriberIp) {
        String[] fields = new String[FIXED_FIELDS.length + tuneableNames.length];
        fields[0] = subscriber.getName();
        fields[1] = subscriber.getDomain() == null ? "" : subscriber.getDomain();
        fields[2] = subscriberIp == null ? "" : subscriberIp;
        for (int i = 0; i < tuneableNames.length; i++) {
            // Without encodeTunables each tunable column is still written, empty, so the line
            // keeps its column count.
            SubscriberProperty value = encodeTunables ? subscriber.getProperty(tuneableNames[i]) : null;
            fields[FIXED_FIELDS.length + i] = value == null ? "" : value.toString();
        }
        return fields;
    }

    public Iterator csvLineToSubscribers(CSVLine csvLine) throws ParseException {
        String[] fields = csvLine.getFields();
        if (fields[0].length() == 0) {
            throw new ParseException("no subscriber name");
        }
        // Fewer fields are allowed, and the missing ones read as empty; with two tunables, a line
        // of six fields fails. fields[0] always exists, because CSVLine splits with a limit of -1.
        if (fields.length > FIXED_FIELDS.length + tuneableNames.length) {
            throw new ParseException(fields.length + " fields, at most " + (FIXED_FIELDS.length + tuneableNames.length) + " expected");
        }
        Subscriber subscriber = new Subscriber(fields[0], fields.length > 1 && fields[1].length() > 0 ? fields[1] : null);
        if (fields.length > 2 && fields[2].length() > 0) {
            String[] mappings = fields[2].split(MAPPING_SEPARATOR);
            short[] types = new short[mappings.length];
            for (int i = 0; i < mappings.length; i++) {
                mappings[i] = mappings[i].trim();
                // A mapping containing ':' gets the first IPv6 mapping type, and any other mapping
                // the first IPv4 type.
                types[i] = mappings[i].indexOf(':') >= 0 ? SubscriberMappings.ALL_IPV6_MAPPINGS[0] : SubscriberMappings.ALL_IP_MAPPINGS[0];
            }
            try {
                // The object is built only to validate the mappings and is then dropped; its
                // RuntimeException becomes a ParseException.
                new SubscriberMappings(mappings, types);
            } catch (RuntimeException e) {
                throw new ParseException("bad mapping in '" + fields[2] + "': " + e.getMessage());
            }
            subscriber.setMappings(mappings, types);
        }
        return Collections.singletonList(setSubscriberTuneablesFromCSV(subscriber, fields)).iterator();
    }

    public Subscriber setSubscriberTuneablesFromCSV(Subscriber subscriber, String[] fields) throws ParseException {
        for (int i = 0; i < tuneableNames.length; i++) {
            int index = FIXED_FIELDS.length + i;
            // An empty or absent field sets the tunable to null. "12" sets 12, while "1.5" or "x"
            // fails the whole line.
            if (index < fields.length && fields[index].length() > 0) {
                try {
                    subscriber.setProperty(tuneableNames[i], new SubscriberProperty(Integer.valueOf(fields[index])));
                } catch (NumberFormatException e) {
                    throw new ParseException("tunable " + tuneableNames[i] + ": '" + fields[index] + "' is not a number");
                }
            } else {
                subscriber.setProperty(tuneableNames[i], null);
            }
        }
        return subscriber;
    }
}
