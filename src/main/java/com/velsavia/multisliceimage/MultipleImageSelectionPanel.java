package com.velsavia.multisliceimage;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel for choosing a list of image files: a list, and buttons that add files (from a
 * chooser showing image files) and remove the selected ones. Listeners are told of each change.
 */
public class MultipleImageSelectionPanel extends JPanel
{
	/** The files chosen. */
	private final DefaultListModel<File> files = new DefaultListModel<File>();
	/** The list showing the files. */
	private final JList<File> list = new JList<File>(this.files);
	/** The listeners told of changes of the list. */
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/** The frame whose cursor is busy while files are chosen, or null. */
	private JFrame parentFrame = null;
	/** The directory in which the chooser opens. */
	private File directory = null;

	/**
	 * Creates the panel.
	 */
	public MultipleImageSelectionPanel()
	{
		super(new BorderLayout(4, 4));
		JButton addButton = new JButton("Add ...");
		addButton.setToolTipText("Add image files to the list");
		addButton.addActionListener(e -> this.addFiles());
		JButton removeButton = new JButton("Remove");
		removeButton.setToolTipText("Remove the selected image files from the list");
		removeButton.addActionListener(e -> this.removeSelected());
		JPanel buttons = new JPanel();
		buttons.add(addButton);
		buttons.add(removeButton);
		this.list.setVisibleRowCount(5);
		this.add(new JScrollPane(this.list), BorderLayout.CENTER);
		this.add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Sets the frame whose cursor is busy while files are chosen.
	 * @param parentFrame the frame, or null.
	 */
	public void setParentFrame(final JFrame parentFrame)
	{
		this.parentFrame = parentFrame;
	}

	/**
	 * Sets the title shown in the panel's border.
	 * @param title the title.
	 */
	public void setTitle(final String title)
	{
		this.setBorder(BorderFactory.createTitledBorder(title));
	}

	/**
	 * Adds a listener told of each change of the list.
	 * @param listener the listener.
	 */
	public void addChangeListener(final ChangeListener listener)
	{
		this.listeners.add(listener);
	}

	/**
	 * Returns the number of files in the list.
	 * @return the number of images.
	 */
	public int getNImages()
	{
		return this.files.size();
	}

	/**
	 * Returns a file of the list.
	 * @param i the index, from 0.
	 * @return the file.
	 */
	public File getFile(final int i)
	{
		return this.files.get(i);
	}

	/**
	 * Lets the user add files.
	 */
	private void addFiles()
	{
		// A null directory makes the chooser open in the user's default directory; later it opens
		// where the last approved choice was made.
		JFileChooser chooser = new JFileChooser(this.directory);
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileFilter(new ImageFileFilter(true));
		chooser.setDialogTitle("Add images");
		// The wait cursor stays on the frame while the modal dialog is open and is reset once it
		// closes.
		if (this.parentFrame != null)
			this.parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The dialog is placed over the frame if one is set, otherwise over this panel.
		int result = chooser.showOpenDialog(this.parentFrame != null ? this.parentFrame : this);
		if (this.parentFrame != null)
			this.parentFrame.setCursor(Cursor.getDefaultCursor());
		// Cancelling or choosing nothing leaves the list and the directory unchanged and tells no
		// listener.
		if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFiles().length > 0)
		{
			// Files already listed are added again; duplicates are not filtered.
			for (File file : chooser.getSelectedFiles())
				this.files.addElement(file);
			this.directory = chooser.getCurrentDirectory();
			this.fireChanged();
		}
	}

	/**
	 * Removes the selected files.
	 */
	private void removeSelected()
	{
		int[] selected = this.list.getSelectedIndices();
		// Removing from the highest index down keeps the remaining indices valid: with {1, 3}
		// selected, removing 1 first would move the old 3 to 2.
		for (int i = selected.length - 1; i >= 0; i--)
			this.files.remove(selected[i]);
		// No event is sent when nothing was selected.
		if (selected.length > 0)
			this.fireChanged();
	}

	/**
	 * Tells the listeners that the list has changed.
	 */
	private void fireChanged()
	{
		ChangeEvent event = new ChangeEvent(this);
		// The copy lets a listener add listeners while being told without disturbing this loop.
		for (ChangeListener listener : new ArrayList<ChangeListener>(this.listeners))
			listener.stateChanged(event);
	}
}
