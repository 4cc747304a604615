/*
 * Shows the stored details of one remote node. When the item is chosen, it asks the owner for node
 * names, lets the user pick one, looks that name up in the user preferences and shows its name,
 * address, port and AE title. An empty name list, a missing node or a load error each produce a
 * message dialog instead.
 */
package com.velsavia.dicom.net;

import com.velsavia.util.InvalidArgumentException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * A JMenuItem that shows the details of a stored remote node.
 */
@SuppressWarnings("serial")
public class ShowDetailsMenuItem extends JMenuItem {

	/**
	 * Constructs a menu item that shows the details of a remote node.
	 *
	 * @param frame the JFrame to which this MenuItem belongs.
	 * @param owner the owner of this menu item.
	 */
	public ShowDetailsMenuItem(final JFrame frame,
							   final NodeOwner owner) {
		super("Show Node Details ...");
		this.addActionListener(new ShowDetailsListener(frame, owner));
	}

	private static class ShowDetailsListener implements ActionListener {
		private final JFrame frame;
		private final NodeOwner owner;

		ShowDetailsListener(final JFrame frame,
							final NodeOwner owner) {
			this.frame = frame;
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String[] nodeNames = this.owner.getNodeNames();
			// A null or empty list stops here, so the selection dialog below always gets at least
			// one name.
			if (nodeNames == null || nodeNames.length < 1) {
				JOptionPane.showMessageDialog(this.frame,
											  "No nodes to show",
											  "No current nodes",
											  JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The first name is preselected; indexing it is fine because the list was checked to
			// be non-empty.
			String selectedNode = (String) JOptionPane.showInputDialog(this.frame,
																	   "Select a node to show",
																	   "Select a node",
																	   JOptionPane.QUESTION_MESSAGE,
																	   null,
																	   nodeNames,
																	   nodeNames[0]);
			// the selection dialog was cancelled
			if (selectedNode == null)
				return;
			try {
				// The owner's names and the stored preferences can differ, so a listed name may
				// not be found and gets the warning below.
				DicomNode node = DicomNode.findNode(selectedNode);
				if (node != null)
					JOptionPane.showMessageDialog(this.frame,
												  "Node name: " + node.getName() +
													  "; I/P address: " + node.getAddress().toString() +
													  "; port: " + node.getPort() +
													  "; AE title: " + node.getAeTitle(),
												  "Node details",
												  JOptionPane.INFORMATION_MESSAGE);
				else
					JOptionPane.showMessageDialog(this.frame,
												  "A node with name " + selectedNode + " could not be found in the user preferences.",
												  "Node not found!",
												  JOptionPane.WARNING_MESSAGE);
			} catch (InvalidArgumentException iae) {
				// This is reached when the stored node string cannot be parsed, not when the name
				// is simply absent.
				JOptionPane.showMessageDialog(this.frame,
											  iae.getMessage(),
											  "Node not found!",
											  JOptionPane.ERROR_MESSAGE);
			}
		}

	}
}
