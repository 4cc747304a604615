package com.velsavia.apps.jim;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Shows the splash window while Jim starts, for at most a few seconds or until cancelled.
 */
final class SplashTask extends SwingWorker<Void, Void>
{
    /**
     * The longest time the splash stays up, in milliseconds.
     */
    private static final long MAX_SHOW_MILLIS = 5000L;

    /**
     * The splash window, or null before it is shown.
     */
    private volatile SplashDialog dialog = null;

    /**
     * Shows the splash and waits until the time is up or the task is cancelled.
     *
     * @return null.
     * @throws Exception if showing the splash fails.
     */
    @Override
    protected Void doInBackground() throws Exception
    {
        // Swing components are built on the event thread. invokeAndWait holds this background
        // thread until the splash is shown, so the time limit counts from its appearance.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // If the task was cancelled before the event thread got here, no window is made
                // and the dialog stays null.
                if (!SplashTask.this.isCancelled())
                {
                    SplashTask.this.dialog = new SplashDialog(null, Jim.appName, Jim.license, true);
                    SplashTask.this.dialog.setVisible(true);
                }
            }
        });
        // Polls every 50 ms, so a cancel closes the splash soon after. Otherwise it ends after
        // MAX_SHOW_MILLIS.
        final long end = System.currentTimeMillis() + MAX_SHOW_MILLIS;
        while (!this.isCancelled() && System.currentTimeMillis() < end)
            Thread.sleep(50L);
        return null;
    }

    /**
     * Closes the splash window, however the task ended.
     */
    @Override
    protected void done()
    {
        // Runs on the event thread after a timeout, a cancel or a failure. The dialog is null if
        // it was never shown.
        if (this.dialog != null)
        {
            this.dialog.dispose();
            this.dialog = null;
        }
    }
} // class SplashTask
