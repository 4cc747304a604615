package com.velsavia.dicom.net;

import com.velsavia.util.InvalidArgumentException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

/**
 * A menu of the remote nodes stored in the user preferences. Choosing one passes it to the
 * listener; the menu also adds a new node and shows a node's details.
 */
@SuppressWarnings("serial")
public class RemoteNodeMenu extends JMenu implements NodeOwner {
	private final RemoteNodeListener listener;
	private final ButtonGroup group = new ButtonGroup();
	/**
	 * Kept in the same order as the radio items, so getNodeNames lists the nodes as the menu shows
	 * them.
	 */
	private final List nodes = new ArrayList();
	private int nodeItemCount = 0;

	/**
	 * Creates the menu.
	 *
	 * @param listener the window that works with the chosen node.
	 */
	public RemoteNodeMenu(final RemoteNodeListener listener) {
		super("Remote Node");
		this.listener = listener;
		// Dialogs are centred over the listener only when it is a frame; otherwise they have no
		// owner.
		JFrame frame = listener instanceof JFrame ? (JFrame) listener : null;
		try {
			List stored = DicomNode.loadNodes();
			if (stored != null)
				for (Object node : stored)
					this.addNode((DicomNode) node);
		} catch (InvalidArgumentException e) {
			// A corrupt configuration is reported, but the menu is still built with the add and
			// details items, so the user can add nodes again.
			JOptionPane.showMessageDialog(frame, "Corrupt remote node configuration: " + e.getMessage(),
				"Remote nodes", JOptionPane.ERROR_MESSAGE);
		}
		this.addSeparator();
		this.add(new AddNodeMenuItem(frame, this));
		this.add(new ShowDetailsMenuItem(frame, this));
	}

	/**
	 * Adds a node to the menu.
	 *
	 * @param node the node.
	 */
	@Override
	public void addNode(final DicomNode node) {
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(node.getName());
		item.addActionListener((ActionEvent e) -> this.listener.setRemoteNode(node));
		this.group.add(item);
		this.nodes.add(node);
		// Node items go above the separator and the two fixed items, in the order they were added.
		// nodeItemCount is the next free slot for a node item.
		this.insert(item, this.nodeItemCount++);
	}

	/**
	 * Gets the names of the nodes in the menu.
	 *
	 * @return the node names.
	 */
	@Override
	public String[] getNodeNames() {
		String[] names = new String[this.nodes.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((DicomNode) this.nodes.get(i)).getName();
		return names;
	}
}
