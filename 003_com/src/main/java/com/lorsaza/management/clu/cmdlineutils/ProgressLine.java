package com.lorsaza.management.clu.cmdlineutils;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * A console line that shows the progress of a long operation, refreshed in place: the pattern is
 * a MessageFormat with the progress as {0}, such as "Importing ... {0,number,percent}". It is
 * shown on a terminal only.
 */
public class ProgressLine implements Runnable
{
    private static Logger logcat = Logger.getLogger(ProgressLine.class);

    private MessageFormat myFormat;
    private ProgressIndicator myIndicator;
    private int myRefreshTime;
    private Thread myThread = null;

    public ProgressLine(String argPattern, ProgressIndicator argIndicator, int argRefreshTime)
    {
        myFormat = new MessageFormat(argPattern);
        myIndicator = argIndicator;
        myRefreshTime = argRefreshTime;
    }

    public synchronized void start()
    {
        if (System.console() == null || myThread != null)
            return;
        myThread = new Thread(this, "ProgressLine");
        myThread.setDaemon(true);
        myThread.start();
    }

    /**
     * Shows the line at 100% and ends it.
     */
    public void finish()
    {
        if (stop())
            System.out.println("\r" + myFormat.format(new Object[] { new Double(1) }));
    }

    /**
     * Ends the line as it is.
     */
    public void cancel()
    {
        if (stop())
            System.out.println();
    }

    private synchronized boolean stop()
    {
        if (myThread == null)
            return false;
        myThread.interrupt();
        try
        {
            myThread.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        myThread = null;
        return true;
    }

    public void run()
    {
        try
        {
            while (!Thread.currentThread().isInterrupted())
            {
                System.out.print("\r" + myFormat.format(new Object[] { new Double(myIndicator.getProgress()) }));
                System.out.flush();
                Thread.sleep(myRefreshTime);
            }
        }
        catch (InterruptedException e)
        {
        }
        catch (Exception e)
        {
            logcat.debug("progress not available", e);
        }
    }
}
