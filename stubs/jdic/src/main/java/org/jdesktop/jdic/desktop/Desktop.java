/*
 * Stand-in for the desktop integration library org.jdesktop.jdic.desktop, which can't be had: only the members
 * the report viewer calls. Printing goes to the default print service and mail to the desktop's mail client.
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Prints files and opens mails.
 */
public final class Desktop {

    private Desktop() {
    }

    public static boolean isPrintable(File file) {
        return file.isFile() && file.canRead();
    }

    /** Sends the file to the default print service, which decides from the content how to print it. */
    public static void print(File file) throws DesktopException {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        if (service == null) {
            throw new DesktopException("no printer to print " + file);
        }
        DocPrintJob job = service.createPrintJob();
        try (InputStream in = new FileInputStream(file)) {
            job.print(new SimpleDoc(in, DocFlavor.INPUT_STREAM.AUTOSENSE, null), null);
        } catch (IOException | PrintException e) {
            throw new DesktopException("printing " + file + " failed: " + e.getMessage());
        }
    }

    /** Opens the message in the desktop's mail client; a mailto link carries no attachments, so they are listed in the body. */
    public static void mail(Message message) throws DesktopException {
        if (!java.awt.Desktop.isDesktopSupported()
                || !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.MAIL)) {
            throw new DesktopException("no mail client");
        }
        StringBuilder body = new StringBuilder(message.getBody());
        for (String attachment : message.getAttachments()) {
            body.append("\n").append(attachment);
        }
        try {
            java.awt.Desktop.getDesktop().mail(new URI("mailto:?subject=" + encode(message.getSubject()) + "&body="
                    + encode(body.toString())));
        } catch (Exception e) {
            throw new DesktopException("opening the mail client failed: " + e.getMessage());
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }
}
