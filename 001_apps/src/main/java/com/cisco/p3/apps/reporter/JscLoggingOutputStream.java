package com.cisco.p3.apps.reporter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Output stream that replaces System.err: everything written is passed on to the original stderr
 * and also collected and written to the plugin log on flush.
 */
public class JscLoggingOutputStream extends OutputStream {
    public static final int DEFAULT_BUFFER_LENGTH = 2048;

    private static PrintStream instance;
    private static PrintStream originalSysErr;

    /**
     * @return the system.err object of the plugin
     */
    private static PrintStream getInstance() {
        if (instance == null) { // create the PrintStream lazily upon the 1st use
            // Autoflush makes a println or a written newline call flush, so each line usually
            // becomes its own log entry.
            instance = new PrintStream(new JscLoggingOutputStream(), true);
        }
        return instance;
    }

    /**
     * start redirect stderr commands
     */
    public static void start() {
        // Must run before any write or flush, because both use originalSysErr.
        originalSysErr = System.err;
        System.setErr(getInstance());
    }

    /**
     * stop redirect stderr commands
     */
    public static void stop() {
        System.setErr(originalSysErr);
        // After close, writes throw IOException, which PrintStream turns into its error flag.
        getInstance().close();
        instance = null;
    }

    private int bufLength;

    protected byte[] buf;

    protected int count;

    protected boolean hasBeenClosed = false;

    /**
     * Default constructor.
     */
    public JscLoggingOutputStream() {
        bufLength = DEFAULT_BUFFER_LENGTH;
        buf = new byte[DEFAULT_BUFFER_LENGTH];
        count = 0;
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() {
        flush();
        hasBeenClosed = true;
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    @SuppressWarnings("boxing")
    @Override
    public void flush() {
        // Runs even when nothing is buffered.
        originalSysErr.flush(); // flush the original stream as well
        if (count == 0) {
            return;
        }
        // A buffer holding only "\n", "\r" or "\r\n" is dropped instead of logged as an empty
        // entry.
        if ((count == 1) && ((char) buf[0] == '\n')) // skip lone line breaks
        {
            reset();
            return;
        }
        if ((count == 1) && ((char) buf[0] == '\r')) // skip lone line breaks
        {
            reset();
            return;
        }
        if ((count == 2) && ((char) buf[0] == '\r') && ((char) buf[1] == '\n')) // skip lone line breaks
        {
            reset();
            return;
        }

        final byte[] arr = new byte[count];
        System.arraycopy(buf, 0, arr, 0, count);
        ReporterPlugin.logInfo(new String(arr), null);
        reset();
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    @SuppressWarnings("boxing")
    @Override
    public void write(int b) throws IOException {
        // Echoed to the real stderr before the closed check, so bytes still reach it after close.
        originalSysErr.write(b);
        if (hasBeenClosed) {
            throw new IOException("The stream has been closed."); //$NON-NLS-1$
        }
        // Grows in steps of 2048. Writing the 2049th buffered byte enlarges the buffer to 4096.
        if (count == bufLength) {
            final int newLength = bufLength + DEFAULT_BUFFER_LENGTH;
            final byte[] newBuf = new byte[newLength];
            System.arraycopy(buf, 0, newBuf, 0, bufLength);
            buf = newBuf;
            bufLength = newLength;
        }
        buf[count] = (byte) b;
        count += 1;
    }

    private void reset() {
        count = 0;
    }
}
