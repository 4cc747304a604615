package com.velsavia.multisliceimage;

import com.velsavia.io.UnsetFileException;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel for choosing one image file: a label, a field holding the image's path, and a button
 * that opens a file chooser showing image files. Listeners are told when the user commits a
 * change of file (by the chooser, by Enter in the field, or by leaving the field).
 */
public class ImageSelectionPanel extends JPanel
{
	/** The label before the field. */
	private final JLabel fileLabel = new JLabel("Image: ");
	/** The field holding the image's path. */
	protected final JTextField fileField = new JTextField(25);
	/** The button that opens the file chooser. */
	private final JButton imageButton = new JButton("Image ...");
	/** The listeners told of committed changes of file. */
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/** The path last committed, to tell changes from repeats. */
	private String committedPath = "";

	/**
	 * Creates the panel, with its label.
	 */
	public ImageSelectionPanel()
	{
		this(true);
	}

	/**
	 * Creates the panel.
	 * @param showFileLabel whether the label "Image:" is shown before the field.
	 */
	public ImageSelectionPanel(final boolean showFileLabel)
	{
		super(new BorderLayout(4, 0));
		if (showFileLabel)
			this.add(this.fileLabel, BorderLayout.WEST);
		this.add(this.fileField, BorderLayout.CENTER);
		this.add(this.imageButton, BorderLayout.EAST);
		this.fileField.setToolTipText("The path of the image file");
		this.imageButton.setToolTipText("Click to choose the image file");
		// The chooser, Enter and focus loss all go through commit. commit ignores an unchanged
		// path, so Enter followed by leaving the field notifies once.
		this.imageButton.addActionListener(e -> this.chooseFile());
		this.fileField.addActionListener(e -> this.commit());
		this.fileField.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(final FocusEvent e)
			{
				ImageSelectionPanel.this.commit();
			}
		});
	}

	/**
	 * Shows the chooser, and commits the file chosen.
	 */
	private void chooseFile()
	{
		JFileChooser chooser = this.createChooser();
		String path = this.fileField.getText().trim();
		// The typed path is preselected so the chooser opens at it. An empty field leaves the
		// chooser's default.
		if (!path.isEmpty())
			chooser.setSelectedFile(new File(path));
		// Approval with no file selected is ignored, so the field is unchanged.
		if (this.showChooser(chooser) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
		{
			this.fileField.setText(chooser.getSelectedFile().getPath());
			// If the chosen path is the one already committed, no listener is told.
			this.commit();
		}
	}

	/**
	 * Creates the file chooser: one that opens image files.
	 * @return the chooser.
	 */
	protected JFileChooser createChooser()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new ImageFileFilter(true));
		chooser.setDialogTitle("Choose image");
		return chooser;
	}

	/**
	 * Shows the file chooser.
	 * @param chooser the chooser.
	 * @return the chooser's result.
	 */
	protected int showChooser(final JFileChooser chooser)
	{
		// A subclass can override this and createChooser to use another dialog or filter.
		// chooseFile only needs APPROVE_OPTION and a selected file.
		return chooser.showOpenDialog(this);
	}

	/**
	 * Tells the listeners if the path has changed since it was last committed.
	 */
	private void commit()
	{
		// The path is trimmed, so spaces around it are not a change. Clearing a committed path to
		// empty is a change and is reported.
		String path = this.fileField.getText().trim();
		if (!path.equals(this.committedPath))
		{
			this.committedPath = path;
			ChangeEvent event = new ChangeEvent(this);
			// Listeners are iterated over a copy, so one can add a listener while being told
			// without a ConcurrentModificationException.
			for (ChangeListener listener : new ArrayList<ChangeListener>(this.listeners))
				listener.stateChanged(event);
		}
	}

	/**
	 * Adds a listener told when the user commits a change of file.
	 * @param listener the listener.
	 */
	public void addFileChangeCommitListener(final ChangeListener listener)
	{
		this.listeners.add(listener);
	}

	/**
	 * Gets the image file given.
	 * @return the file.
	 * @throws UnsetFileException if no file has been given.
	 */
	public File getFile()
					throws UnsetFileException
	{
		// This reads the field, not the committed path, so text typed but not yet committed is
		// returned.
		String path = this.fileField.getText().trim();
		if (path.isEmpty())
			throw new UnsetFileException("image file is not set");
		return new File(path);
	}

	/**
	 * Sets the file shown, without telling the listeners.
	 * @param file the file, or null to clear the field.
	 */
	public void setFile(final File file)
	{
		this.fileField.setText(file == null ? "" : file.getPath());
		// Recording the shown text as committed stops a later Enter or focus loss from reporting
		// this programmatic change.
		this.committedPath = this.fileField.getText();
	}

	/**
	 * Sets the text of the label before the field.
	 * @param text the text.
	 */
	public void setFileLabel(final String text)
	{
		this.fileLabel.setText(text);
	}

	/**
	 * Sets the tool tip of the button that opens the chooser.
	 * @param text the tool tip.
	 */
	public void setImageButtonToolTipText(final String text)
	{
		this.imageButton.setToolTipText(text);
	}

	/**
	 * Sets the tool tip of the path field.
	 * @param text the tool tip.
	 */
	@Override
	public void setToolTipText(final String text)
	{
		this.fileField.setToolTipText(text);
	}

	/**
	 * Sets whether the path can be typed in the field (the chooser can always be used).
	 * @param editable true if the field can be edited.
	 */
	public void setEditable(final boolean editable)
	{
		this.fileField.setEditable(editable);
	}

	/**
	 * Enables or disables the field and the button.
	 * @param enabled true to enable.
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		this.fileField.setEnabled(enabled);
		this.imageButton.setEnabled(enabled);
	}
}
