package com.velsavia.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A modal dialog in which the user deletes and reorders a list of presets. After it closes,
 * {@link #getPresets()} gives the list as edited (or as it was, if the user cancelled).
 */
public class ManagePresetsDialog extends JDialog
{
	/**
	 * The presets as they were given.
	 */
	private final List<?> original;

	/**
	 * The presets as edited.
	 */
	private final DefaultListModel<Object> model = new DefaultListModel<>();

	/**
	 * True once the user has accepted the edits.
	 */
	private boolean accepted = false;

	/**
	 * Creates the dialog.
	 *
	 * @param owner   the frame over which it is shown.
	 * @param presets the presets, shown by their text form.
	 */
	public ManagePresetsDialog(Frame owner, List<?> presets)
	{
		// Modal, so setVisible(true) blocks its caller until OK or Cancel hides the dialog.
		super(owner, "Manage presets", true);
		this.original = presets;
		// The model holds its own copy of the order, so edits never touch the given list, and
		// cancelling returns that list as it was.
		for (Object p : presets)
			this.model.addElement(p);
		JList<Object> list = new JList<>(this.model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JButton upButton = new JButton("Move up");
		upButton.addActionListener(e -> this.move(list, -1));
		JButton downButton = new JButton("Move down");
		downButton.addActionListener(e -> this.move(list, 1));
		JButton deleteButton = new JButton("Delete");
		deleteButton.addActionListener(e -> {
			int i = list.getSelectedIndex();
			// With nothing selected the index is -1 and nothing is deleted.
			if (i >= 0)
				this.model.remove(i);
		});
		JPanel editPanel = new JPanel(new GridLayout(0, 1, 4, 4));
		editPanel.add(upButton);
		editPanel.add(downButton);
		editPanel.add(deleteButton);
		JPanel east = new JPanel(new BorderLayout());
		east.add(editPanel, BorderLayout.NORTH);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> {
			// Set before hiding, because hiding returns control to the caller of setVisible, which
			// then reads getPresets.
			this.accepted = true;
			this.setVisible(false);
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> this.setVisible(false));
		JPanel south = new JPanel();
		south.add(okButton);
		south.add(cancelButton);

		this.getContentPane().setLayout(new BorderLayout(6, 6));
		this.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		this.getContentPane().add(east, BorderLayout.EAST);
		this.getContentPane().add(south, BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(owner);
	}

	/**
	 * Moves the selected preset up or down the list.
	 *
	 * @param list  the list.
	 * @param delta -1 to move up, 1 to move down.
	 */
	private void move(JList<Object> list, int delta)
	{
		int i = list.getSelectedIndex();
		int j = i + delta;
		// Does nothing without a selection or at either end, e.g. moving the first item up gives j
		// = -1.
		if (i < 0 || j < 0 || j >= this.model.size())
			return;
		// Removing and then inserting at j swaps the item with its neighbour: moving b down in [a,
		// b, c] gives [a, c] and then [a, c, b].
		Object p = this.model.remove(i);
		this.model.add(j, p);
		// Keeps the moved preset selected, so repeated presses keep moving it.
		list.setSelectedIndex(j);
	}

	/**
	 * Gets the presets as edited, or as they were if the user cancelled.
	 *
	 * @return the presets.
	 */
	public List getPresets()
	{
		// Closing the window without OK also leaves accepted false.
		if (!this.accepted)
			return this.original;
		// A fresh list, so the result does not share storage with the model.
		List<Object> result = new ArrayList<>();
		for (int i = 0; i < this.model.size(); i++)
			result.add(this.model.get(i));
		return result;
	}
}
