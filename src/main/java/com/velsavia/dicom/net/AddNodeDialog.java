package com.velsavia.dicom.net;

import com.velsavia.util.Beep;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog used to set the parameters for adding a new {@link DicomNode}.
 */
@SuppressWarnings("serial")
public class AddNodeDialog extends JDialog {
	private final JTextField nameField      = new JTextField(8);
	private final LocalAddressProvider addressField   = new LocalAddressProvider();
	private final JTextField portField      = new JTextField(4);
	private final JTextField aeTitleField = new JTextField(16);
	private final JFrame frame;

	private final NodeOwner nodeOwner;

	/**
	 * Creates a dialog to add a new Node.
	 *
	 * @param frame     the JFrame that this is an add to.
	 * @param nodeOwner the owner of the list of nodes to which we should add this node.
	 */
	public AddNodeDialog(final JFrame frame,
						 final NodeOwner nodeOwner) {
		// The dialog is modal, so setVisible(true) blocks the caller until one of the listeners
		// hides it.
		super(frame, "Configure new remote node", true);
		this.frame = frame;
		this.nodeOwner = nodeOwner;

		this.nameField.setToolTipText("The (local) name of the new remote node");
		this.portField.setToolTipText("The remote port number");
		this.aeTitleField.setToolTipText("The remote Application Entity title");

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		JButton verifyButton = new JButton("Verify");
		verifyButton.setToolTipText("Click to verify the new remote node");
		verifyButton.addActionListener(new VerifyListener());
		JButton addButton = new JButton("Add");
		addButton.setToolTipText("Click to add this remote node");
		addButton.addActionListener(new AddNodeListener());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setToolTipText("Click to cancel");
		cancelButton.addActionListener(new CancelListener());
		// The button row is one line of cells. Filler panels with weight 1.0 at both ends and 0.2
		// between the buttons take up the spare width, which keeps the three buttons centred with
		// gaps between them.
		GridBagConstrainer.constrain(buttonPanel, new JPanel(),
									 0, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.BOTH, GridBagConstraints.WEST, // fill, anchor
									 1.0, 1.0, 0, 0, 0, 0); // weightx, weighty, insets

		GridBagConstrainer.constrain(buttonPanel, verifyButton,
									 GridBagConstraints.RELATIVE, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.NONE, GridBagConstraints.CENTER, // fill, anchor
									 0.0, 0.0, 5, 0, 5, 0); // weightx, weighty, insets

		GridBagConstrainer.constrain(buttonPanel, new JPanel(),
									 GridBagConstraints.RELATIVE, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.BOTH, GridBagConstraints.CENTER, // fill, anchor
									 0.2, 0.2, 0, 0, 0, 0); // weightx, weighty, insets

		GridBagConstrainer.constrain(buttonPanel, addButton,
									 GridBagConstraints.RELATIVE, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.NONE, GridBagConstraints.CENTER, // fill, anchor
									 0.0, 0.0, 5, 0, 5, 0); // weightx, weighty, insets

		GridBagConstrainer.constrain(buttonPanel, new JPanel(),
									 GridBagConstraints.RELATIVE, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.BOTH, GridBagConstraints.CENTER, // fill, anchor
									 0.2, 0.2, 0, 0, 0, 0); // weightx, weighty, insets

		GridBagConstrainer.constrain(buttonPanel, cancelButton,
									 GridBagConstraints.RELATIVE, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.NONE, GridBagConstraints.CENTER, // fill, anchor
									 0.0, 0.0, 5, 0, 5, 0); // weightx, weighty, insets

		GridBagConstrainer.constrain(buttonPanel, new JPanel(),
									 GridBagConstraints.RELATIVE, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.BOTH, GridBagConstraints.EAST, // fill, anchor
									 1.0, 1.0, 0, 0, 0, 0); // weightx, weighty, insets

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		// Fields go in two rows, gridy 0 and 1. RELATIVE places each label and field right after
		// the previous component in its row, so the call order here is the left-to-right order.
		GridBagConstrainer.constrain(contentPane, new JLabel("Name"),
									 GridBagConstraints.RELATIVE, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.NONE, GridBagConstraints.EAST, // fill, anchor
									 0.0, 0.0, 0, 10, 0, 5); // weightx, weighty, insets
		GridBagConstrainer.constrain(contentPane, this.nameField,
									 GridBagConstraints.RELATIVE, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, // fill, anchor
									 1.0, 0.0, 5, 0, 5, 0); // weightx, weighty, insets

		GridBagConstrainer.constrain(contentPane, new JLabel("I/P address"),
									 GridBagConstraints.RELATIVE, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.NONE, GridBagConstraints.EAST, // fill, anchor
									 0.0, 0.0, 0, 5, 0, 5); // weightx, weighty, insets
		GridBagConstrainer.constrain(contentPane, this.addressField,
									 GridBagConstraints.RELATIVE, 0, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, // fill, anchor
									 1.0, 0.0, 5, 0, 5, 5); // weightx, weighty, insets

		GridBagConstrainer.constrain(contentPane, new JLabel("Port"),
									 GridBagConstraints.RELATIVE, 1, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.NONE, GridBagConstraints.EAST, // fill, anchor
									 0.0, 0.0, 0, 10, 0, 5); // weightx, weighty, insets
		GridBagConstrainer.constrain(contentPane, this.portField,
									 GridBagConstraints.RELATIVE, 1, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, // fill, anchor
									 1.0, 0.0, 5, 0, 5, 0); // weightx, weighty, insets

		GridBagConstrainer.constrain(contentPane, new JLabel("AE Title"),
									 GridBagConstraints.RELATIVE, 1, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.NONE, GridBagConstraints.EAST, // fill, anchor
									 0.0, 0.0, 0, 5, 0, 5); // weightx, weighty, insets
		GridBagConstrainer.constrain(contentPane, this.aeTitleField,
									 GridBagConstraints.RELATIVE, 1, 1, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, // fill, anchor
									 1.0, 0.0, 5, 0, 5, 5); // weightx, weighty, insets

		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the button panel spans the whole
		// third row below both field rows.
		GridBagConstrainer.constrain(contentPane, buttonPanel,
									 0, 2, 0, 1, // gridx, gridy, gridwidth, gridheight
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, // fill, anchor
									 1.0, 0.0, 5, 0, 5, 0); // weightx, weighty, insets

		// Packing first gives the dialog its final size, which centring against the frame needs.
		this.pack();

		FrameUtils.centreComponent(this, frame);
	}

	class CancelListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
		}
	}

	class AddNodeListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The dialog is hidden only after the node has been built and saved. On an invalid
			// field or a duplicate name it stays open so the user can correct the entry.
			try {
				DicomNode node = buildNode();
				saveNode(node);
				setVisible(false);
			} catch (InvalidArgumentException iae) {
				Beep.boop();
				JOptionPane.showMessageDialog(AddNodeDialog.this,
					"Error: " + iae.getMessage() + ".",
					"Add Node Failed!", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	class VerifyListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				DicomNode node = buildNode();
				// The local AE title comes from the owning frame, so verification needs a frame
				// that implements AeTitleHolder.
				if (!(frame instanceof AeTitleHolder))
					throw new InvalidArgumentException("couldn't get this Application Entity's title");
				String localAETitle = ((AeTitleHolder) frame).getAeTitle();

				new VerifyTask(frame, node, localAETitle).execute();

			} catch (InvalidArgumentException iae) {
				Beep.boop();
				JOptionPane.showMessageDialog(AddNodeDialog.this,
					"Error: " + iae.getMessage() + ".",
					"Verify Failed!", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Builds a DICOM node from the GUI fields.
	 *
	 * @return a new Dicom node, consistent with the GUI fields.
	 * @throws InvalidArgumentException if any of the GUI fields are invalid.
	 */
	DicomNode buildNode() throws InvalidArgumentException {
		// Each field is trimmed before checking, so an entry of only spaces counts as empty.
		String nodeName = this.nameField.getText().trim();
		if (nodeName == null || nodeName.length() == 0)
			throw new InvalidArgumentException("please enter the (local) name for the node");

		String portString = portField.getText().trim();
		if (portString == null || portString.length() == 0)
			throw new InvalidArgumentException("please enter the port number for the node");
		int portNumber;
		try {
			portNumber = Integer.parseInt(portString);
		} catch (NumberFormatException nfe) {
			throw new InvalidArgumentException(portString + " is not a valid port number");
		}
		// Accepted ports run from 1 to 65535 inclusive, the range of a TCP port number.
		if (portNumber <= 0)
			throw new InvalidArgumentException(portString + " is not a valid port number (must be positive)");

		if (portNumber > 65535)
			throw new InvalidArgumentException(portString + " is not a valid port number (must be less than 65535)");


		String aeTitle = this.aeTitleField.getText().trim();
		if (aeTitle == null || aeTitle.length() == 0)
			throw new InvalidArgumentException("please enter the remote Application Entity title");

		DicomNode myNode;
		// An address the field can't resolve surfaces as an UnknownHostException. It is rewrapped
		// so callers handle a single exception type.
		try {
			myNode = new DicomNode(nodeName,
								   this.addressField.getAddress(),
								   portNumber,
								   aeTitle);
		} catch (UnknownHostException uhe) {
			throw new InvalidArgumentException(uhe.getMessage(), uhe);
		}
		return myNode;
	}

	/**
	 * Saves this node.
	 *
	 * @param node the new node to save.
	 * @throws InvalidArgumentException if this node has the same name
	 *                                  as another node already saved.
	 */
	private void saveNode(DicomNode node) throws InvalidArgumentException {
		// The node is written to the preferences first. DicomNode.addNode throws on a duplicate
		// name, so the owner's list is updated only for a name not already stored.
		DicomNode.addNode(node);
		this.nodeOwner.addNode(node);
	}
}
