package com.lorsaza.management.common;

/**
 * Helpers for reading exceptions.
 */
public class Exceptions {

    /**
     * Returns the first line of the printed stack trace of t that starts with prefix, such as
     * "at com.example.Class", or null when there is none.
     */
    public static String getFirstLineInStackTraceThatStartsWith(Throwable t, String prefix) {
        StackTraceElement[] trace = t.getStackTrace();
        for (int i = 0; i < trace.length; i++) {
            String line = "at " + trace[i];
            if (line.startsWith(prefix)) return line;
        }
        return null;
    }

    /**
     * The innermost cause of t, or t itself when it has none.
     */
    public static Throwable getRoot(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) t = t.getCause();
        return t;
    }

    /**
     * The message of the innermost cause of t, or its class name when it has none.
     */
    public static String getRootMessage(Throwable t) {
        Throwable root = getRoot(t);
        return root.getMessage() != null ? root.getMessage() : root.getClass().getName();
    }
}
