package com.velsavia.dicom.net;

import com.velsavia.dicom.Uid;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Verifies a remote node in the background: opens an Association, sends a C-ECHO and releases, then
 * tells the user whether the node answered.
 */
public class VerifyTask extends SwingWorker<String, Object> {
	/**
	 * How long to wait for the remote node, in milliseconds.
	 */
	static final int TIMEOUT = 30000;

	private final JFrame frame;
	private final DicomNode node;
	private final String localAeTitle;

	/**
	 * Creates the task.
	 *
	 * @param frame        the frame over which to show the result.
	 * @param node         the remote node to verify.
	 * @param localAeTitle this node's AE title.
	 */
	public VerifyTask(final JFrame frame, final DicomNode node, final String localAeTitle) {
		this.frame = frame;
		this.node = node;
		this.localAeTitle = localAeTitle;
	}

	/**
	 * Sends the echo.
	 *
	 * @return null on success, else why the node could not be verified.
	 */
	@Override
	protected String doInBackground() {
		try {
			verify(this.node, this.localAeTitle, TIMEOUT);
			return null;
		} catch (Exception e) {
			// Failures are returned as their message instead of being thrown, so that done() can
			// show them to the user.
			return e.getMessage();
		}
	}

	/**
	 * Opens an Association with a node, sends a C-ECHO and releases.
	 *
	 * @param node         the remote node.
	 * @param localAeTitle this node's AE title.
	 * @param timeout      the timeout in milliseconds.
	 * @throws Exception if the node does not answer the echo.
	 */
	static void verify(final DicomNode node, final String localAeTitle, final int timeout) throws Exception {
		// Only the Verification SOP class is offered, with no storage roles and no progress log.
		ServerAssociation association = new ServerAssociation(node, timeout, localAeTitle,
			new Uid[]{Uid.VERIFICATION_SOP_CLASS}, false, null);
		association.echo();
		association.release();
	}

	/**
	 * Shows the result.
	 */
	@Override
	protected void done() {
		String error;
		try {
			// done() runs on the event dispatch thread, and get() does not block there because the
			// work has finished. Cancellation or interruption surfaces as an exception, whose
			// message is shown as the error.
			error = this.get();
		} catch (Exception e) {
			error = e.getMessage();
		}
		// A null result from doInBackground means the echo succeeded.
		if (error == null)
			JOptionPane.showMessageDialog(this.frame, "Node " + this.node.getName() + " (" + this.node.getAeTitle() +
				") answered the echo.", "Node verified", JOptionPane.INFORMATION_MESSAGE);
		else
			JOptionPane.showMessageDialog(this.frame, "Node " + this.node.getName() + " could not be verified: " +
				error + ".", "Verify Failed!", JOptionPane.ERROR_MESSAGE);
	}
}
