/*
 * Stand-in for the desktop integration library org.jdesktop.jdic.desktop, which can't be had: only the members
 * the report viewer calls. Printing goes to the default print service and mail to the desktop's mail client.
 */
package org.jdesktop.jdic.desktop;

public class DesktopException extends Exception {

    private static final long serialVersionUID = 1L;

    public DesktopException(String message) {
        super(message);
    }
}
