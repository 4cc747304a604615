package com.velsavia.apps.convert;

import com.velsavia.dicom.DicomSocketException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * The window of the DICOM Storage Server: it listens for C-ECHO and C-STORE requests while it is
 * open, and logs each Association and each image written.
 */
public class StorageServerWindow extends JFrame
{
  /**
   * Set when the user has finished with the window.
   */
  public boolean quitMe = false;

  private final String aeTitle;
  private final int port;
  private final int timeout;
  private final File dataDirectory;

  /**
   * The log of activity.
   */
  final JTextArea logArea = new JTextArea(16, 60);

  private final JLabel statusLabel = new JLabel();
  private final JButton startStopButton = new JButton("Stop");

  /**
   * The listener thread, or null while the server is stopped.
   */
  DicomListener listener = null;

  /**
   * Creates the window and starts the server.
   *
   * @param aeTitle       this server's AE title.
   * @param port          the port to listen on.
   * @param timeout       the time in seconds that the server waits for a connection before it
   *                      checks whether it has been stopped.
   * @param dataDirectory the directory in which received images are written.
   */
  public StorageServerWindow(String aeTitle, int port, int timeout, File dataDirectory)
  {
    // The window begins listening as soon as it is built, through startServer() at the end of the
    // constructor.
    super("DICOM Storage Server");
    this.aeTitle = aeTitle;
    this.port = port;
    this.timeout = timeout;
    this.dataDirectory = dataDirectory;

    this.logArea.setEditable(false);
    JButton clearButton = new JButton("Clear log");
    // Setting null text empties the log.
    clearButton.addActionListener(e -> this.logArea.setText(null));
    JButton exitButton = new JButton("Exit");
    exitButton.setToolTipText("Stop the server and exit");
    exitButton.addActionListener(e -> this.quit());
    // A null listener marks the server as stopped, so this one button toggles between starting and
    // stopping.
    this.startStopButton.addActionListener(e ->
    {
      if (this.listener != null)
        this.stopServer();
      else
        this.startServer();
    });

    JPanel buttons = new JPanel(new FlowLayout());
    buttons.add(this.startStopButton);
    buttons.add(clearButton);
    buttons.add(exitButton);
    JPanel bottom = new JPanel(new BorderLayout());
    bottom.add(buttons, BorderLayout.NORTH);
    bottom.add(this.statusLabel, BorderLayout.SOUTH);

    this.getContentPane().add(new JLabel("AE title " + aeTitle + ", port " + port + ", directory " +
      dataDirectory.getPath()), BorderLayout.NORTH);
    this.getContentPane().add(new JScrollPane(this.logArea), BorderLayout.CENTER);
    this.getContentPane().add(bottom, BorderLayout.SOUTH);
    // Closing the window does nothing by itself; the listener below routes it through quit(), so
    // the server is always stopped before the window goes.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        StorageServerWindow.this.quit();
      }
    });
    this.pack();
    this.startServer();
  }

  /**
   * Starts listening.
   */
  void startServer()
  {
    try
    {
      // The timeout is given in seconds and passed in milliseconds; for example, 5 becomes 5000.
      this.listener = new DicomListener(this.aeTitle, this.port, this.timeout * 1000, this.dataDirectory,
                                        this.logArea, false);
      this.listener.start();
      this.statusLabel.setText("Listening on port " + this.port + ".");
      this.startStopButton.setText("Stop");
    }
    catch (DicomSocketException e)
    {
      // On failure the listener stays null, so the button offers Start and a retry builds a new
      // listener.
      this.listener = null;
      this.statusLabel.setText("Cannot listen on port " + this.port + ": " + e.getMessage());
      this.startStopButton.setText("Start");
    }
  }

  /**
   * Stops listening once the current connection, if any, is done.
   */
  void stopServer()
  {
    if (this.listener != null)
    {
      // The thread is only interrupted and not waited for; the current connection may still finish
      // after the label says "Stopped."
      this.listener.interrupt();
      this.listener = null;
    }
    this.statusLabel.setText("Stopped.");
    this.startStopButton.setText("Start");
  }

  /**
   * Stops the server and closes the window.
   */
  void quit()
  {
    this.stopServer();
    this.dispose();
    // quitMe is set only after the window has been disposed.
    this.quitMe = true;
  }
} // class StorageServerWindow
