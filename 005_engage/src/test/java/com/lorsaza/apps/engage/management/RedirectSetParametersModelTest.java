/*
 * Sets flags and strings on a model, copies it, and compares the mask and the values of the copy.
 * It then parses a hand-written document, checks what changed, and checks the error for a wrong
 * element name.
 */
package com.lorsaza.apps.engage.management;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * The redirect parameters: their mask, their copy through the XML form, and the values that a
 * file of an older format lacks.
 */
class RedirectSetParametersModelTest {

    @Test
    void aCopyThroughTheXmlFormHasTheSameParameters() throws Exception {
        RedirectSetParametersModel model = new RedirectSetParametersModel();
        model.setSubscriberIDParam(true);
        model.setCookieParam(true);
        model.setRedirectReason(true);
        model.setOriginalPortParam(true);
        model.setRedirectReturnCode(7);
        // The cookie string holds <, & and a line break, which the one-line XML form must escape
        // and then restore.
        model.setRedirectsetCookieString("id=<a&b>\nnext");
        model.setRedirectSetFixedString("fixed");
        // Four flags are set, and the expected mask is the sum of four distinct powers of two, so
        // each flag adds a bit of its own.
        assertEquals(1 + 64 + 1024 + 2048, model.calculateParametersVal());

        RedirectSetParametersModel copy = new RedirectSetParametersModel();
        Utilities.copy(model, copy);

        assertEquals(1 + 64 + 1024 + 2048, copy.calculateParametersVal());
        assertEquals(7, copy.getRedirectReturnCode());
        assertEquals("id=<a&b>\nnext", copy.getRedirectsetCookieString());
        assertEquals("fixed", copy.getRedirectSetFixedString());
    }

    @Test
    void aFileOfAnOlderFormatLeavesTheNewerParametersAsTheyWere() throws Exception {
        // The document has no element for the redirect reason or the original port, so the parse
        // must leave those two flags alone.
        StringBuffer doc = new StringBuffer("<redirect format=\"350000\">\n");
        doc.append("<redirectsetCookieString></redirectsetCookieString>\n");
        doc.append("<redirectSetFixedString>old</redirectSetFixedString>\n");
        String[] flags = { "serviceIDParam", "subscriberIDParam", "ppcNumParam", "timeStampParam", "fixStringParam",
                "ReferrerParam", "cookieParam", "originalHostParam", "originalUrlParam", "originalParametersParam" };
        for (int i = 0; i < flags.length; i++) {
            // Only the first two flags, at i of 0 and 1, are written as true; all the others read
            // as false.
            doc.append("<" + flags[i] + ">" + (i < 2) + "</" + flags[i] + ">\n");
        }
        doc.append("<redirectReturnCode>2</redirectReturnCode>\n</redirect>\n");
        RedirectSetParametersModel model = new RedirectSetParametersModel();
        // Set before parsing; the 1024 in the expected mask shows that the flag kept its value.
        model.setRedirectReason(true);

        ImportExportUtils.getXmlFormatterInstance().parse(new BufferedReader(new StringReader(doc.toString())), model, "redirect");

        assertEquals(1 + 2 + 1024, model.calculateParametersVal());
        assertEquals("old", model.getRedirectSetFixedString());
        assertEquals(2, model.getRedirectReturnCode());

        // Read under another element name, the same document fails at its first line, and the
        // message quotes that line.
        ImportExportException e = assertThrows(ImportExportException.class, () -> ImportExportUtils.getXmlFormatterInstance()
                .parse(new BufferedReader(new StringReader(doc.toString())), model, "dummy"));
        assertEquals("expected <dummy format=...>, found '<redirect format=\"350000\">'", e.getMessage());
    }
}
