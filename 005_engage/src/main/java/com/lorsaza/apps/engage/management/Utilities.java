/*
 * Static helpers: a deep clone by Java serialization, a copy between Formattable objects by an XML
 * round trip, IPv4/IPv6 text-to-number conversions, regex patterns compiled once at class load,
 * and file transfer to and from a device through the session's file API. Uploads first check that
 * the target name is already in 8.3 form and that the device has room. Both transfer methods feed
 * the private stream copy, which closes only the input stream. The caller's finally block closes
 * the output stream. The trim and left helpers serve the 8.3 name conversion.
 */
package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Utilities {

    private static org.apache.log4j.Category logcat =
            org.apache.log4j.Category.getInstance(Utilities.class);

    /**
     * Characters that trim(String) removes wherever they occur, not only at the ends; U+00A0 is
     * the no-break space, and the plain space is not in the set.
     */
    private static final String WHITE_SPACE_CHARS = "\u00A0\t\n\r\f";

    /**
     * Set by the static initializer below; it stays null if compiling its pattern throws.
     */
    public static Pattern VALID_IPV4_PATTERN = null;

    public static Pattern VALID_IPV6_PATTERN = null;

    public static Pattern VALID_IPV4_PATTERN_MASK = null;

    public static Pattern VALID_IPV6_PATTERN_MASK = null;

    private static final String ipv4Pattern =
            "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";

    /**
     * Accepts only the full eight-group form, with no "::" shorthand; the case-insensitive flag
     * lets A to F match.
     */
    private static final String ipv6Pattern = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";

    /**
     * The suffix "[012]?\d" covers /0 to /29 and "3[0-2]" covers /30 to /32.
     */
    private static final String ipv4Pattern_Mask =
            "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])(\\/)([012]?\\d|3[0-2])";

    /**
     * The prefix alternatives cover 0 to 99, 100 to 119 and 120 to 128.
     */
    private static final String ipv6Pattern_Mask =
            "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}(\\/)([0]?\\d\\d?|1[01]\\d|12[0-8])";

    static {
        // The patterns are compiled in order, so a syntax error in one leaves it and every later
        // field null; the error is only logged.
        try {
            VALID_IPV4_PATTERN = Pattern.compile(ipv4Pattern, Pattern.CASE_INSENSITIVE);
            VALID_IPV6_PATTERN = Pattern.compile(ipv6Pattern, Pattern.CASE_INSENSITIVE);
            VALID_IPV4_PATTERN_MASK =
                    Pattern.compile(ipv4Pattern_Mask, Pattern.CASE_INSENSITIVE);
            VALID_IPV6_PATTERN_MASK =
                    Pattern.compile(ipv6Pattern_Mask, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException ex) {
            logcat.error("Invalid Ipaddress", ex);
        }

    }

    /**
     * Make a deep clone of a given object.
     */
    public static Object clone(final Object src) {
        // Serializes src into memory and reads it back, giving an independent copy of the whole
        // object graph; src and everything it reaches must be Serializable, or the resulting
        // IOException surfaces as a RuntimeException.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(src);
            byte[] buf = baos.toByteArray();
            oos.close();

            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object result = ois.readObject();
            ois.close();

            return result;
        } catch (ClassNotFoundException cnfe) {
            // Each failure is rethrown with only its toString text, so the original exception is
            // not attached as the cause.
            throw new RuntimeException(cnfe.toString());
        } catch (java.io.StreamCorruptedException sce) {
            throw new RuntimeException(sce.toString());
        } catch (java.io.IOException ioe) {
            throw new RuntimeException(ioe.toString());
        }
    }

    /**
     * Copies src into dst by formatting it to XML and parsing it back.
     *
     * @param src the source
     * @param dst the destination
     * @throws com.lorsaza.apps.engage.common.ImportExportException
     */
    public static void copy(Formattable src, Formattable dst) throws ImportExportException {
        // Formats src with the XML formatter into memory and parses the bytes into dst; the same
        // name argument is passed to both calls.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(new BufferedOutputStream(baos));
            ImportExportUtils.getXmlFormatterInstance().format(ps, src, "dummy");
            // Closing the PrintStream flushes its BufferedOutputStream into baos; toByteArray
            // before this could miss buffered bytes.
            ps.close();
            
            // Both the writer and this reader use the platform default charset, so the bytes
            // decode as they were encoded.
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    new ByteArrayInputStream(baos.toByteArray())));
            ImportExportUtils.getXmlFormatterInstance().parse(br, dst, "dummy");
            br.close();
        } catch (IOException ie) {
            throw new ImportExportException(ie);
        }
    }

    public static String convertLongToIPString(long s) {
        return new StringBuilder(String.valueOf(s >> 24 & 0xFF)).append(".").append(
                s >> 16 & 0xFF).append(".").append(s >> 8 & 0xFF).append(".").append(s & 0xFF)
                .toString();
    }

    /**
     * Reads only the first four groups and packs two 16-bit groups per element. For example,
     * "2001:db8:0:1:…" gives {0x20010db8, 0x1}. Fewer than four groups throws
     * NoSuchElementException. StringTokenizer yields no empty token for "::", so later groups
     * move up.
     */
    public static long[] convertIPv6ToLong(String s) throws NumberFormatException,
            NoSuchElementException {
        long[] retValue = new long[2];
        StringTokenizer token = new StringTokenizer(s, ":");
        // The first group lands in the upper 16 bits of the element, the second in the lower.
        retValue[0] = Long.parseLong(token.nextToken(), 16) << 16
                | Long.parseLong(token.nextToken(), 16);

        retValue[1] = Long.parseLong(token.nextToken(), 16) << 16
                | Long.parseLong(token.nextToken(), 16);
        return retValue;
    }

    public static long convertIPStringToLong(String s) throws NumberFormatException {
        long address = 0;
        int dotPos = -1;
        int nextDotPos = -1;
        long val;
        for (int i = 0; i < 4; i++) {
            // The search starts after the previous dot; only the fourth field may run to the end
            // of the string, so "1.2.3" throws at i = 2.
            nextDotPos = s.indexOf('.', dotPos + 1);
            if (nextDotPos < 0) {
                if (i != 3) { throw new NumberFormatException(new StringBuilder(
                        "Invalid IP address ").append(s).toString()); }
                nextDotPos = s.length();
            }
            try {
                // An empty field, as in "1..2.3", fails here and is rethrown with the whole
                // address in the message.
                val = Long.parseLong(s.substring(dotPos + 1, nextDotPos));
            } catch (NumberFormatException ex) {
                val = 0;
                throw new NumberFormatException(new StringBuilder("Invalid IP address ")
                        .append(s).toString());
            }
            if (val < 0 || val > 255) { throw new NumberFormatException(new StringBuilder(
                    "Invalid IP address ").append(s).toString()); }
            // Shifting by (3 - i) * 8 puts the first field in the top byte.
            address |= (val << (3 - i) * 8) & (255L << (3 - i) * 8);
            dotPos = nextDotPos;
        }
        // A fifth field leaves nextDotPos at its dot: "1.2.3.4.5" stops at index 7, not at length
        // 9, and throws.
        if (nextDotPos != s.length()) { throw new NumberFormatException(new StringBuilder(
                "Invalid IP address ").append(s).toString()); }
        return address;
    }

    /**
     * 
     * @param se		 
     * @param localFilename  
     * @param deviceFilename 
     * @throws FileNotFoundException 
     * @throws WrapperException in case no connection or other issues.
     * @throws IOException if not enough disk space left on device.
     */
    public static void copyLocalToDeviceRMI(SessionObject se, String localFilename,
            String deviceFilename) throws FileNotFoundException, WrapperException, IOException {
        // These start as null so the finally block releases only what was actually obtained.
        File deviceFile = null;
        File parentFile = null;
        InputStream in = null;
        OutputStream out = null;
        // The file API is created before the try so the finally block can use it to dispose of
        // remote handles.
        FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(se);
        try {
        	
        	// verify that filename is in DOS 8.3 format
        	String localName = (new File(deviceFilename)).getName();
        	// The conversion upper-cases its result, so this only passes names already in 8.3
        	// form: "config.txt" passes, "settings.conf" becomes "SETTINGS.CON" and "readme"
        	// becomes "README.", and both of those throw.
        	String legal = convertFilenameTo8dot3(localName);
              logcat.debug("localName="+localName+"; legal="+legal);
        	if (!legal.equalsIgnoreCase(localName)) {
        		throw new java.io.IOException(new StringBuilder("invalid file name ('")
        				.append(localName)
        				.append("', expected alphanumeric name in 8.3 format, such as '")
        				.append(legal)
        				.append("')").toString()); 
        	}
        	
          
            // Disk space is checked before any remote file or directory is touched.
            long diskSpace = Utilities.getAvailableDiskSpace(se);
            // File.length returns 0 for a missing local file, so the check passes and
            // FileInputStream throws FileNotFoundException further on.
            long fileSize = new File(localFilename).length();
            // allow +5% due to file size on disk contains the directory 
            //information (especially when copied into a zip file)
              logcat.debug("local file size=" + fileSize);
            // Compared in integers: a 1000-byte file needs at least 1050 bytes free.
            if (fileSize*105 > diskSpace*100) {
            	throw new IOException("insufficient disk space on target device");
            }

            deviceFile = (File) fileApi.getAbsoluteRemoteFile(deviceFilename);
            String parent = deviceFile.getParent();
            parentFile = (File) fileApi.getAbsoluteRemoteFile(parent);
            // mkdirs also returns false when the directory already exists; the result is only
            // logged and the copy goes ahead.
            boolean mkdirSuccess = parentFile.mkdirs();
              logcat.debug("mkdir '"+parent+"' = "+mkdirSuccess);
            // The remote output is opened before the local input, so if FileInputStream fails, out
            // is already set and gets closed in finally.
            OutputStream remoteStream = (OutputStream) fileApi.getAbsoluteOutputStream(deviceFilename);
            out = new BufferedOutputStream(remoteStream);
            in = new BufferedInputStream(new FileInputStream(localFilename));
              logcat.debug(localFilename+" --> "+deviceFilename);

            // The copy closes in but not out; closing out in finally flushes the
            // BufferedOutputStream to the device.
            copy(in, out, false);
        } finally {
            if (deviceFile != null) {
                fileApi.disposeOfRemoteFile(deviceFile);
            }
            if (parentFile != null) {
                fileApi.disposeOfRemoteFile(parentFile);
            }
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }
    
    /**
     * Get device's current available disk space.
     * @param se session object
     * @throws WrapperException
     * @return Available disk space in bytes.
     */
    static public long getAvailableDiskSpace(SessionObject se) throws WrapperException {
        // The API result is wrapped in Arguments; availableSpace is multiplied by diskUnits when
        // present: 2048 units of 512 give 1048576 bytes, and without diskUnits the count is taken
        // as bytes.
        Arguments args = new Arguments((Object[]) SEApiFactory.createSEApi(se).getFreeDiskSpace());
        long availableSpace = args.getAsInteger("availableSpace").longValue();
        Integer diskUnits = (Integer) args.get("diskUnits");
        long diskSpace = (diskUnits != null) ? availableSpace * diskUnits.intValue()
                : availableSpace;
          logcat.debug("device available disk space=" + diskSpace);
        return diskSpace;
    }
    

    /**
     * 
     * @param se		 session object
     * @param deviceFilename 
     * @param localFilename  
     * @throws FileNotFoundException in case file not found on device.
     * @throws WrapperException only in case of IOException (e.g. other than file not found).
     * @throws IOException 
     */
    public static void copyDeviceToLocalRMI(SessionObject se, String deviceFilename,
            String localFilename) throws FileNotFoundException, WrapperException, IOException {
        File deviceFile = null;
        File parentFile = null;
        InputStream in = null;
        OutputStream out = null;
        FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(se);
        try {
            // The remote input is opened first, so it is closed in finally even if creating the
            // local file fails.
            InputStream remoteStream = (InputStream) fileApi.getAbsoluteInputStream(deviceFilename);
        	in = new BufferedInputStream(remoteStream);
            out = new BufferedOutputStream(new FileOutputStream(localFilename));
              logcat.debug(deviceFilename+" --> "+localFilename);
            copy(in, out, false);
        } finally {
            if (deviceFile != null) {
                fileApi.disposeOfRemoteFile(deviceFile);
            }
            if (parentFile != null) {
                fileApi.disposeOfRemoteFile(parentFile);
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Copy input stream to output stream in sized chunks.
     * The input stream is closed afterwards; the output stream only if doClose is set.
     * 
     * @throws IOException when streams could not be namned or worked on 
     */
    final private static void copy(InputStream in, OutputStream out, boolean doClose)
            throws IOException {
        final int bufSize = 0x8000; // 32k
        byte[] b = new byte[bufSize];
        int len;
        // read may fill only part of the buffer, so just len bytes are written each pass; -1 marks
        // the end of input.
        while ((len = in.read(b)) != -1) {
            out.write(b, 0, len);
        }
        in.close();
        if (doClose) {
            out.close();
        }
    }

    /**
     * 
     * This method replaces / cut file name away so that it meets the SE requirement(s):
     * <li>- not more than 8 characters before the dot ('.'), 
     * <li>- not more than 3 characters extension after the dot,
     * <li>- none of the characters ~!@#$%^&()+,;=[]{}. apart of the separating dot
     * 
     * @param filename file name to be converted
     * @return String file name in 8.3 format
     */
    public static String convertFilenameTo8dot3(String filename) {
        // The dot is in the set, so after the split at the last dot any other dots in the name
        // part are dropped.
        final String SE_FILE_ILLEGAL_CHARS = "~!@#$%^&()+,;=[]{}.";
        String oldName;
        String oldExt;
        String newName;
        String newExt;

        File f = new File(filename);
        // Only the last path element is kept; directories are discarded.
        filename = f.getName();
        // The last dot separates name and extension: "a.b.c" gives name "a.b" and extension "c",
        // which end up as "AB.C".
        int dotIndex = filename.lastIndexOf('.');
        if (dotIndex == -1) {
            oldName = filename;
            oldExt = "";
        } else {
            oldName = filename.substring(0, dotIndex);
            oldExt = filename.substring(dotIndex + 1, filename.length());
        }
        
        // Illegal characters are removed anywhere, not only at the ends: "report(v2).text" becomes
        // "REPORTV2.TEX".
        oldName = Utilities.trim(oldName, SE_FILE_ILLEGAL_CHARS);
        oldExt = Utilities.trim(oldExt, SE_FILE_ILLEGAL_CHARS);
        newName = left(8,oldName).toUpperCase();
        newExt = left(3,oldExt).toUpperCase();
        
        // The dot is always appended, so a name with no extension ends with a bare dot.
        return new StringBuilder(newName).append('.').append(newExt).toString();
    }

    /**
     * Returns text unchanged when it has at most len characters, otherwise its first len
     * characters.
     */
    static String left(int len,String text) {
		if (text.length()<=len)		
		    return text;
		else
		    return text.substring(0,len);		
    }

    static String trim(String text) {
        return Utilities.trim(text, Utilities.WHITE_SPACE_CHARS);
    }
    
    static String trim(String text, String charsToTrim) {
        StringBuffer result = new StringBuffer();
        // StringTokenizer treats every character of charsToTrim as a delimiter and never returns
        // empty tokens, so joining the tokens removes every occurrence; input made only of those
        // characters gives "".
        StringTokenizer st = new StringTokenizer(text,charsToTrim);
        while (st.hasMoreTokens()) {
            result.append(st.nextToken());
        }
        return result.toString();
    }
}
