/*
 * Runs a DICOM server socket on its own low-priority thread, accepting and processing one
 * connection at a time until interrupt() sets a stop flag, and then closes the socket.
 */
package com.velsavia.apps.convert;

import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.net.DicomServerSocket;
import com.velsavia.util.JTextAreaOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JTextArea;

/**
 * A separate thread that listens for DICOM connections.
 */
class DicomListener extends Thread
{
	DicomServerSocket server;
	boolean stopRequested = false;

	/**
	 * Constructor.
	 */
	DicomListener(String localAETitle, int localPort, int timeout, File storageDir,
				  JTextArea outputMessageArea, boolean debug) throws DicomSocketException
	{

		PrintStream out = null;
		// Messages go to the text area if one is given, else to System.out in debug mode;
		// otherwise null is passed to the server.
		if (outputMessageArea != null)
			out = new PrintStream(new JTextAreaOutputStream(outputMessageArea));
		else if (debug)
			out = System.out;

		this.server = DicomServerSocket.create(localAETitle, localPort, timeout, storageDir, out);
	} // constructor

	@Override
	public void run()
	{
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY + 1);
		// The flag is read only between connections. A stop therefore takes effect only after the
		// current accept and process calls return, and errors from one connection just start the
		// next accept.
		while (!this.stopRequested)
		{
			try
			{
				server.accept().process();
			}
			catch (DicomSocketException e)
			{
			}
			catch (IOException e)
			{
			}
		}

		try
		{
			server.close();
		}
		catch (IOException e)
		{
		}
		this.server = null;
	} // run()

	/**
	 * Signals the thread to stop listening.
	 */
	@Override
	public void interrupt()
	{
		this.stopRequested = true;
	} // interrupt()

} // class DicomListener
