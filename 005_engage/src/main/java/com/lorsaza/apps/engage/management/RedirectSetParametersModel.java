package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;

import java.io.BufferedReader;
import java.io.PrintStream;

/**
 *
 * Model of the redirect parameters (the GT_GLB_redirect* tunables) in a PQB file.
 *
 */
public class RedirectSetParametersModel extends ArrayElement implements Formattable {

    /**
     * Log category for this class; the string setters write their rejection message here before
     * throwing.
     */
    private static org.apache.log4j.Category logcat =
            org.apache.log4j.Category.getInstance(RedirectSetParametersModel.class);

    /**
     * The string setters accept lengths from 0 up to this value. A 255-character string is stored;
     * a 256-character string throws IllegalArgumentException and leaves the field unchanged.
     */
    public static final int MAXIMAL_STRING_SIZE = 255;
    public static final boolean REDIRECT_PARAMETERS_DEFAULT_VAL = false;
    public static final String REDIRECT_PARAMETERS_STRING_DEFAULT_VAL = "";
    /**
     * The default return code is 1. In the GT_GLB_redirectStringIndex table, 1 selects 301 Moved
     * Permanently.
     */
    public static final int REDIRECT_RETURN_CODE_DEFAULT_VAL = 1;
    /**
     * The tuneable that holds the String the SE will append to the redirect issued to the outside world.
     */
    private static final String TUNABLE_REDIRECT_FIX_STRING = "GT_GLB_redirectFixString";
    /**
     * Defines what parameters to send with the redirect. This is an int value.
     * Number representing value of new parameter should be Powers of two.
     * I.e 1,2,4 8,16,32,64 etc
     */
    private static final String TUNABLE_REDIRECT_PARAMETERS = "GT_GLB_redirectParameters";
    /**
     * A fixed string value that will be inserted in a Set-Cookie header sent from the SE, if the cookie parameter is set. <br>
     * Note that the parameters are  normally Base64-encoded.
     */
    private static final String TUNABLE_REDIRECT_SET_COOKIE = "GT_GLB_redirectSetCookie";
    /**
     * The Redirection Return Code.
        <TABLE BORDER="1" CELLPADDING="0" STYLE="padding: 0cm 0.1cm">
        <TR>
        <TD>Value</TD>
        <TD>Meaning</TD>
        </TR>
        <TR>            
        <TD>1</TD>
        <TD>301 Moved Permanently</TD>
        </TR>
        <TR>            
        <TD>2</TD>
        <TD>302 Moved Temporarily</TD>
        </TR>
        <TR>            
        <TD>3</TD>
        <TD>303 See Other</TD>
        </TR>
        <TR>            
        <TD>4</TD>
        <TD>304 Not Modified</TD>
        </TR>    
        <TR>            
        <TD>5</TD>
        <TD>305 Use Proxy</TD>
        </TR>         
        <TR>            
        <TD>6</TD>
        <TD>306</TD>
        </TR> 
        <TR>            
        <TD>7</TD>
        <TD>307 Temporary Redirect</TD>
        </TR>        
    */
    private static final String TUNABLE_REDIRECT_STRING_INDEX = "GT_GLB_redirectStringIndex";

    
    
    /**
     * The four getters expose the tunable names so callers can refer to them without repeating the
     * literals.
     */
    public static String getTunableRedirectFixStringName() {
        return TUNABLE_REDIRECT_FIX_STRING;
    }

    public static String getTunableRedirectParametersName() {
        return TUNABLE_REDIRECT_PARAMETERS;
    }

    public static String getTunableRedirectSetCookieName() {
        return TUNABLE_REDIRECT_SET_COOKIE;
    }

    public static String getTunableRedirectStringIndexName() {
        return TUNABLE_REDIRECT_STRING_INDEX;
    }

    /**
     * A fixed string value that will be inserted in a Set-Cookie header sent from the SE, 
     * if the cookie parameter is set. Note that the parameters are  
     * normally Base64-encoded.
     */
    private String redirectsetCookieString;
    
    /**
     * A fixed string inserted into the URI
     */
    private String redirectSetFixedString;
    
    /**
     * The Redirection Return Code.
        <TABLE BORDER="1" CELLPADDING="0" STYLE="padding: 0cm 0.1cm">
        <TR>
        <TD>Value</TD>
        <TD>Meaning</TD>
        </TR>
        <TR>            
        <TD>1</TD>
        <TD>301 Moved Permanently</TD>
        </TR>
        <TR>            
        <TD>2</TD>
        <TD>302 Moved Temporarily</TD>
        </TR>
        <TR>            
        <TD>3</TD>
        <TD>303 See Other</TD>
        </TR>
        <TR>            
        <TD>4</TD>
        <TD>304 Not Modified</TD>
        </TR>       
        <TR>            
        <TD>7</TD>
        <TD>307 Temporary Redirect</TD>
        </TR>        */
    private int redirectReturnCode;
    
    /**
     * Indicates the Source IP Address of the message:
     */
    private boolean originalHostParam;
    /**
     * Indicates The Source Transport Port 	number
     */
    private boolean originalPortParam;
    /**
     * Indicates The TO User Name for a SIP message
     */
    private boolean originalUrlParam;
    /**
     * Indicates The Original URI parameters for a SIP message
     */
    private boolean originalParametersParam;    
    /**
     * Indicates The unique serial number of the SE that processed the message
     */
    private boolean ppcNumParam;
    /**
     * Indicates The unique number identifying the message Rule Base Service
     */
    private boolean serviceIDParam;
   /**
     * Indicates The time and day on which the message was processed (in seconds)
     */
    private boolean timeStampParam;
    /**
     * Indicates The unique string defined in the GT_GLB_fixString tunable
     */
    private boolean fixStringParam;
    /**
     * give the -1 for referrer, which is the referer of the off ramp order
     */
    private boolean ReferrerParam;
    
    /**
     * Indicates the unique message identifier of the message.
     */
    private boolean subscriberIDParam;
    
    /**
     * A cookie with the SE ID will be inserted in a Set-Cookie header sent from the SE, 
     * if the cookie parameter is set.
     */
    private boolean cookieParam;
    
    /**
     * This parameter is used to set whether or not the Requires: redirect is appended to headers in responses to requests with 
     * The supported: 	redirect	option tag
     * 
     * setRedirectReason Set this parameter to true if you want the SE to enable the redirect 
     *                   reason in external redirects (i.e. add the "redirect: true" header 
     *                   to SIP 20x responses sent upstream when a redirect has taken place)
     */
    private boolean redirectReason;
    
    
    /**
     * Starts from the reset defaults: empty strings, return code 1 and every flag false.
     * calculateParametersVal() therefore returns 0 until a flag is set.
     */
    public RedirectSetParametersModel() {
        
        resetRedirectSetParamsToDefault();
        
    }
    
    /**
     * Returns the selected parameters as a bit mask (one power of two per parameter).
     */
    public int calculateParametersVal() {

        // Each flag owns one distinct bit, so adding acts as a bitwise OR. For example,
        // subscriberID + serviceID + cookie gives 1 + 2 + 64 = 67, and all twelve flags give 4095.
        // The bit numbers do not follow field declaration order. Changing one changes the meaning
        // of every value already stored in the tunable.
        int redirParam = 0;

        // set subscriberIDParam
        if (subscriberIDParam) {
            redirParam += 1;
        }
        // set serviceIDParam
        if (serviceIDParam) {
            redirParam += (1 << 1);
        }
        // set ppcNumParam
        if (ppcNumParam) {
            redirParam += (1 << 2);
        }
        // set timeStampParam
        if (timeStampParam) {
            redirParam += (1 << 3);
        }
        // set fixStringParam
        if (fixStringParam) {
            redirParam += (1 << 4);
        }
        // set ReferrerParam
        if (ReferrerParam) {
            redirParam += (1 << 5);
        }
        // set cookieParam
        if (cookieParam) {
            redirParam += (1 << 6);
        }
        // Bits 7 to 11 continue the sequence. Bit 10 (redirectReason) sits between
        // originalParameters (bit 9) and originalPort (bit 11).
        if (originalHostParam) {
            redirParam += (1 << 7);
        }
        if (originalUrlParam) {
            redirParam += (1 << 8);
        }
        if (originalParametersParam) {
            redirParam += (1 << 9);
        }
        
        if (redirectReason) {
            redirParam += (1 << 10);    
        }
              
        if (originalPortParam) {
            redirParam += (1 << 11);    
        } 
        
        return redirParam;
    }

    /**
     * Returns null; this model is not cloned through the clone() mechanism.
     */
    public Object clone() throws CloneNotSupportedException {
        return null;
    }    

    
    public int getRedirectReturnCode() {
        return redirectReturnCode;
    }

    /**
     * Returns the same field as getRedirectReturnCode; both spellings read one value.
     */
    public int getRedirectReturnCOde() {
        return redirectReturnCode;
    }
    public String getRedirectsetCookieString() {
        return redirectsetCookieString;
    }

    public String getRedirectSetFixedString() {
        return redirectSetFixedString;
    }


    public boolean isCookieParam() {
        return cookieParam;
    }

    public boolean isFixStringParam() {
        return fixStringParam;
    }

    public boolean isOriginalHostParam() {
        return originalHostParam;
    }

    public boolean isOriginalParametersParam() {
        return originalParametersParam;
    }

    public boolean isOriginalPortParam() {
        return originalPortParam;
    }

    public boolean isOriginalUrlParam() {
        return originalUrlParam;
    }
    
    public boolean isPpcNumParam() {
        return ppcNumParam;
    }

    public boolean isReferrerParam() {
        return ReferrerParam;
    }

    public boolean isServiceIDParam() {
        return serviceIDParam;
    }

    
    public boolean isSubscriberIDParam() {
        return subscriberIDParam;
    }

    public boolean isTimeStampParam() {
        return timeStampParam;
    }

    /**
     * Every field must be listed here, because the constructor relies on this method for all
     * initial values.
     */
    public void resetRedirectSetParamsToDefault() {
        
        redirectsetCookieString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL;
        redirectSetFixedString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL;
        redirectReturnCode = REDIRECT_RETURN_CODE_DEFAULT_VAL;
        serviceIDParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        subscriberIDParam = REDIRECT_PARAMETERS_DEFAULT_VAL; 
        ppcNumParam = REDIRECT_PARAMETERS_DEFAULT_VAL; 
        timeStampParam = REDIRECT_PARAMETERS_DEFAULT_VAL;  
        fixStringParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        ReferrerParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        cookieParam = REDIRECT_PARAMETERS_DEFAULT_VAL;  
        originalHostParam =  REDIRECT_PARAMETERS_DEFAULT_VAL;
        originalUrlParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        originalParametersParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        originalPortParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        redirectReason = REDIRECT_PARAMETERS_DEFAULT_VAL; 
        
    }
    
    /**
     * Method for handling old format pqb.
     */
    public void resetRedirectSetParamsWhenConvertingOldPqb() {
        // Same as the defaults except that serviceID and subscriberID are on. The resulting mask
        // is 1 + 2 = 3.
        redirectsetCookieString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL;
        redirectSetFixedString = REDIRECT_PARAMETERS_STRING_DEFAULT_VAL;
        redirectReturnCode = REDIRECT_RETURN_CODE_DEFAULT_VAL;
        serviceIDParam = true;
        subscriberIDParam = true;
        ppcNumParam = REDIRECT_PARAMETERS_DEFAULT_VAL; 
        timeStampParam = REDIRECT_PARAMETERS_DEFAULT_VAL;  
        fixStringParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        ReferrerParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        cookieParam = REDIRECT_PARAMETERS_DEFAULT_VAL;  
        originalHostParam =  REDIRECT_PARAMETERS_DEFAULT_VAL;
        originalUrlParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        originalParametersParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        originalPortParam = REDIRECT_PARAMETERS_DEFAULT_VAL;
        redirectReason = REDIRECT_PARAMETERS_DEFAULT_VAL;
    }
    

    public void setCookieParam(boolean cookieParam) {
        this.cookieParam = cookieParam;
    }

    
    public void setFixStringParam(boolean fixStringParam) {
        this.fixStringParam = fixStringParam;
    }

    
    public void setOriginalHostParam(boolean originalHostParam) {
        this.originalHostParam = originalHostParam;
    }

    
    public void setOriginalParametersParam(boolean originalParametersParam) {
        this.originalParametersParam = originalParametersParam;
    }
    
    
    public void setOriginalPortParam(boolean originalPortParam) {
        this.originalPortParam = originalPortParam;
    }

    public void setOriginalUrlParam(boolean originalUrlParam) {
        this.originalUrlParam = originalUrlParam;
    }

    public void setPpcNumParam(boolean ppcNumParam) {
        this.ppcNumParam = ppcNumParam;
    }

    /**
     * No range check is applied; any int is stored as the return code.
     */
    public void setRedirectReturnCode(int redirectReturnCode) {
        this.redirectReturnCode = redirectReturnCode;
    }

    /**
     * Writes the same field as setRedirectReturnCode.
     */
    public void setRedirectReturnCOde(int redirectReturnCOde) {
        this.redirectReturnCode = redirectReturnCOde;
    }
    /**
     * A null argument throws NullPointerException at length() before the size check. An empty
     * string is accepted.
     */
    public void setRedirectsetCookieString(String redirectCookie) {
        if (redirectCookie.length() <= MAXIMAL_STRING_SIZE)
        {    
            this.redirectsetCookieString = redirectCookie;
        }
        else
        {
            String msg = "The redirect coockie string size is illegal " +redirectCookie.length() +
                         " String size should be longer then 0 and no longer then " + MAXIMAL_STRING_SIZE;
            logcat.error(msg);
            throw new IllegalArgumentException (msg); 
        }
    }

    /**
     * Same rules as setRedirectsetCookieString: null throws, empty is accepted, more than 255
     * characters is logged and rejected.
     */
    public void setRedirectSetFixedString(String redirectFixedString) {
        if (redirectFixedString.length() <= MAXIMAL_STRING_SIZE)
        {    
            this.redirectSetFixedString = redirectFixedString;
        }
        else
        {
            String msg = "The redirect Fixed String string size is illegal " +redirectFixedString.length() +
                         " String size should be longer then 0 and no longer then " + MAXIMAL_STRING_SIZE;
            logcat.error(msg);
            throw new IllegalArgumentException (msg); 
        }
        
    }
    
    public void setReferrerParam(boolean referrerParam) {
        ReferrerParam = referrerParam;
    }

    public void setServiceIDParam(boolean serviceIDParam) {
        this.serviceIDParam = serviceIDParam;
    }

    
    public void setSubscriberIDParam(boolean subscriberIDParam) {
        this.subscriberIDParam = subscriberIDParam;
    }

    public void setTimeStampParam(boolean timeStampParam) {
        this.timeStampParam = timeStampParam;
    }
    
    public void setRedirectReason(boolean redirectReason) {
        this.redirectReason = redirectReason;
    }
    
    public boolean isRedirectReason() {
        return this.redirectReason;
    }
    
    
    /**
     * Fields are written in exactly the order fromStream reads them. Reordering either method
     * breaks parsing of saved files.
     */
    public void toStream(PrintStream out, Formatter f) {
        // The separator comes first because fromStream consumes it with readChildSeparator before
        // the first value.
        f.writeChildSeparator(out);    
        // redirectReason and originalPortParam are always written; the reader decides by format
        // version whether to expect them.
        BasicObject.formatValue(out, redirectsetCookieString, "redirectsetCookieString");
        BasicObject.formatValue(out, redirectSetFixedString, "redirectSetFixedString");
        BasicObject.formatValue(out, redirectReason, "redirectReason");
        BasicObject.formatValue(out, this.serviceIDParam, "serviceIDParam");
        BasicObject.formatValue(out, this.subscriberIDParam, "subscriberIDParam");
        BasicObject.formatValue(out, this.ppcNumParam, "ppcNumParam");
        BasicObject.formatValue(out, this.timeStampParam, "timeStampParam");
        BasicObject.formatValue(out, this.fixStringParam, "fixStringParam");
        BasicObject.formatValue(out, this.ReferrerParam, "ReferrerParam");
        BasicObject.formatValue(out, this.cookieParam, "cookieParam");
        BasicObject.formatValue(out, this.originalHostParam, "originalHostParam");
        BasicObject.formatValue(out, this.originalUrlParam, "originalUrlParam");
        BasicObject.formatValue(out, this.originalParametersParam, "originalParametersParam");
        BasicObject.formatValue(out, this.originalPortParam, "originalPortParam");
        BasicObject.formatValue(out, this.redirectReturnCode, "redirectReturnCode");
    }
    
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);    
        // Values are assigned directly rather than through the setters, so imported strings skip
        // the 255-character check.
        redirectsetCookieString = BasicObject.parseStringValue(in, f, "redirectsetCookieString");
        redirectSetFixedString = BasicObject.parseStringValue(in, f, "redirectSetFixedString");
        // Files with a format below 350337 have no redirectReason entry. In that case the field
        // keeps the value it already held, such as false after construction.
        if (f.getPqbFormat() >= 350337.0F) {
            redirectReason = BasicObject.parseBooleanValue(in, f, "redirectReason");
        }
        serviceIDParam = BasicObject.parseBooleanValue(in, f, "serviceIDParam");
        subscriberIDParam = BasicObject.parseBooleanValue(in, f, "subscriberIDParam");
        ppcNumParam = BasicObject.parseBooleanValue(in, f, "ppcNumParam");
        timeStampParam = BasicObject.parseBooleanValue(in, f, "timeStampParam");
        fixStringParam = BasicObject.parseBooleanValue(in, f, "fixStringParam");
        ReferrerParam = BasicObject.parseBooleanValue(in, f, "ReferrerParam");
        cookieParam = BasicObject.parseBooleanValue(in, f, "cookieParam");
        originalHostParam = BasicObject.parseBooleanValue(in, f, "originalHostParam");
        originalUrlParam = BasicObject.parseBooleanValue(in, f, "originalUrlParam");
        originalParametersParam = BasicObject.parseBooleanValue(in, f, "originalParametersParam");
        // originalPortParam is present only from format 365001; older files leave the field
        // unchanged.
        if (f.getPqbFormat() >= 365001.0F) {
            originalPortParam = BasicObject.parseBooleanValue(in, f, "originalPortParam");
        }
        // The return code is always the last value read, after the optional port flag.
        redirectReturnCode =  BasicObject.parseIntValue(in, f, "redirectReturnCode");
    }
    
    public String toString() {
        return super.toString();
    }
}
