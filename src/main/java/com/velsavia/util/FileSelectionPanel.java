package com.velsavia.util;

import com.velsavia.io.UnsetFileException;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileNotFoundException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel for choosing one file: a field that holds the file's path and a button that opens a
 * file chooser. A file chosen for reading must exist; one chosen for writing need not. The panel
 * uses a grid-bag layout, so subclasses may add rows below the file row.
 */
public class FileSelectionPanel extends JPanel
{
	/**
	 * The field that holds the file's path.
	 */
	private final JTextField fileField = new JTextField(25);

	/**
	 * The component over which the file chooser is shown.
	 */
	private final Component owner;

	/**
	 * The extensions of the files offered.
	 */
	private final String[] extensions;

	/**
	 * The description of the files, e.g. "XML".
	 */
	private final String description;

	/**
	 * True if the file is to be read (and so must exist).
	 */
	private final boolean forReading;

	/**
	 * The directory in which the chooser opens: that of the last file chosen.
	 */
	private File directory = null;

	/**
	 * Creates the panel.
	 *
	 * @param owner       the component over which the file chooser is shown.
	 * @param extensions  the extensions of the files offered.
	 * @param icon        an icon shown beside the field, or null.
	 * @param description the description of the files, e.g. "XML".
	 * @param tooltip     what the file does, completing "the file that ...".
	 * @param forReading  true if the file is to be read, false if it is to be written.
	 */
	public FileSelectionPanel(Component owner, String[] extensions, ImageIcon icon, String description,
							  String tooltip, boolean forReading)
	{
		this.owner = owner;
		this.extensions = extensions;
		this.description = description;
		this.forReading = forReading;
		this.setLayout(new GridBagLayout());

		// The "<html>" prefix lets the tool tip use HTML markup. tooltip must complete the
		// sentence "the file that ...".
		this.fileField.setToolTipText("<html>The " + description + " file that " + tooltip);
		JButton browseButton = new JButton("Browse ...");
		browseButton.setToolTipText("Choose the " + description + " file");
		browseButton.addActionListener(e -> this.chooseFile());

		// The column only moves on when there is an icon, so the field and button sit in column 0
		// and 1 without one, or 1 and 2 with one.
		int x = 0;
		if (icon != null)
			GridBagConstrainer.constrain(this, new JLabel(icon), x++, 0, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
		// Only the field has horizontal weight, so it takes all the extra width.
		GridBagConstrainer.constrain(this, this.fileField, x++, 0, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 5);
		GridBagConstrainer.constrain(this, browseButton, x, 0, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 0, 0, 0, 0);
	}

	/**
	 * Lets the user choose the file.
	 */
	private void chooseFile()
	{
		// A load chooser opens in the last directory chosen. A save chooser starts from the
		// field's text, a relative path being placed in the preferred start-up directory.
		FileChooser chooser = this.forReading
			? new FileChooser.LoadChooser(this.extensions, this.description, this.directory)
			: new FileChooser.SaveChooser(this.extensions, this.description, this.fileField.getText().trim().isEmpty()
										  ? null : this.fileField.getText().trim());
		chooser.setDialogTitle((this.forReading ? "Choose " : "Save ") + this.description + " file");
		int result = this.forReading ? chooser.showOpenDialog(this.owner) : chooser.showSaveDialog(this.owner);
		// For a save chooser, getSelectedFile already has the default extension added.
		if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
		{
			// The remembered directory is used only by later load choosers. It is null for a path
			// with no parent, which then means the preferred start-up directory.
			this.directory = chooser.getSelectedFile().getParentFile();
			this.fileField.setText(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Reports whether a file has been given.
	 *
	 * @return true if the field holds a path.
	 */
	public boolean isFileSet()
	{
		// Text of only whitespace counts as unset, as in getFile.
		return !this.fileField.getText().trim().isEmpty();
	}

	/**
	 * Sets the file shown.
	 *
	 * @param file the file, or null to clear the field.
	 */
	public void setFile(File file)
	{
		this.fileField.setText(file == null ? "" : file.getPath());
	}

	/**
	 * Gets the file given.
	 *
	 * @return the file.
	 * @throws UnsetFileException    if no file has been given.
	 * @throws FileNotFoundException if the file is to be read and does not exist.
	 */
	public File getFile() throws UnsetFileException, FileNotFoundException
	{
		String path = this.fileField.getText().trim();
		if (path.isEmpty())
			throw new UnsetFileException(this.description + " file is not set");
		File file = new File(path);
		// isFile fails for a missing path and for a directory alike. A file to be written is not
		// checked at all.
		if (this.forReading && !file.isFile())
			throw new FileNotFoundException(this.description + " file " + path + " does not exist");
		return file;
	}

	/**
	 * Enables or disables the panel's field and button.
	 *
	 * @param enabled true to enable.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// JPanel.setEnabled does not reach its children. This loop also covers rows that
		// subclasses add.
		for (Component c : this.getComponents())
			c.setEnabled(enabled);
	}
}
