/*
 * Stand-in for the desktop integration library org.jdesktop.jdic.desktop, which can't be had: only the members
 * the report viewer calls. Printing goes to the default print service and mail to the desktop's mail client.
 */
package org.jdesktop.jdic.desktop;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail to open in the mail client: subject, body and the paths of the files to attach.
 */
public class Message {

    private String subject = "";

    private String body = "";

    private List<String> attachments = new ArrayList<String>();

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAttachments(List attachments) {
        this.attachments = new ArrayList<String>(attachments);
    }

    String getSubject() {
        return subject;
    }

    String getBody() {
        return body;
    }

    List<String> getAttachments() {
        return attachments;
    }
}
