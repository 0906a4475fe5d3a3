/*
 * Shows a one-character spinner on the console from a daemon thread, only when a console is
 * attached. start launches the thread once. cancel interrupts it, waits for it to end, then erases
 * the mark. run prints a space first so that each backspace overwrites that one cell, and cancel's
 * backspace-space-backspace clears the same cell.
 */
package com.lorsaza.management.clu.cmdlineutils;

/**
 * A turning mark on the console while an operation of unknown length runs. It is shown on a
 * terminal only.
 */
public class ProgressSpinner implements Runnable
{
    private static final String MARKS = "|/-\\";

    private int myRefreshTime;
    private Thread myThread = null;

    public ProgressSpinner(int argRefreshTime)
    {
        myRefreshTime = argRefreshTime;
    }

    public synchronized void start()
    {
        if (System.console() == null || myThread != null)
            return;
        myThread = new Thread(this, "ProgressSpinner");
        myThread.setDaemon(true);
        myThread.start();
    }

    /**
     * Stops the spinner and wipes its mark.
     */
    public synchronized void cancel()
    {
        if (myThread == null)
            return;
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
        System.out.print("\b \b");
        System.out.flush();
    }

    public void run()
    {
        int i = 0;
        System.out.print(' ');
        try
        {
            while (true)
            {
                // The counter walks the four marks in turn: i of 0 to 3 gives |, /, - and \, and i
                // of 4 gives | again.
                System.out.print("\b" + MARKS.charAt(i++ % MARKS.length()));
                System.out.flush();
                Thread.sleep(myRefreshTime);
            }
        }
        catch (InterruptedException e)
        {
        }
    }
}
