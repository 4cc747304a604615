package com.velsavia.dicom.net;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * A JMenuItem that opens a dialog to add a new remote node.
 *
 * @see DicomNode
 */
@SuppressWarnings("serial")
public class AddNodeMenuItem extends JMenuItem {
	/**
	 * Constructs a menu item that allows a JFrame to add a new remote node.
	 *
	 * @param frame the JFrame to which this MenuItem belongs.
	 * @param owner the owner of this menu item.
	 */
	public AddNodeMenuItem(final JFrame frame,
						   final NodeOwner owner) {
		super("Add Node ...");
		this.addActionListener(new AddNodeActionListener(frame, owner));
	}

	private static class AddNodeActionListener implements ActionListener {
		private final JFrame frame;
		private final NodeOwner owner;

		AddNodeActionListener(final JFrame frame,
							  final NodeOwner owner) {
			this.frame = frame;
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A fresh dialog is built each time, so the fields start empty. The dialog is modal,
			// so this call returns only once it is hidden.
			new AddNodeDialog(this.frame, this.owner).setVisible(true);
		}

	}
}
