package com.lorsaza.management.clu.operation;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The texts of the command-line tools, by key, from the OperationMessages bundle.
 */
public class OperationMessages
{
    private static Logger logcat = Logger.getLogger(OperationMessages.class);

    private static final String BUNDLE_NAME = "com.lorsaza.management.clu.operation.OperationMessages";
    private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * The text of the key with {0}, {1}... replaced by the arguments. An unknown key gives the key
     * itself.
     */
    public String get(String key, String[] args)
    {
        String pattern;
        try
        {
            pattern = bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            logcat.warn("no message for " + key);
            return key;
        }
        if (args == null)
            return pattern;
        return MessageFormat.format(pattern, (Object[]) args);
    }
}
