package com.velsavia.multisliceimage;

import javax.swing.JFileChooser;

/**
 * A panel for choosing the name of an image file to be written: the chooser is a save dialog,
 * and the file need not exist.
 */
public class OutputImageSelectionPanel extends ImageSelectionPanel
{
	/**
	 * Creates the panel.
	 */
	public OutputImageSelectionPanel()
	{
		super(true);
		this.setFileLabel("Output image: ");
	}

	/**
	 * Creates the file chooser: one that saves image files.
	 * @return the chooser.
	 */
	@Override
	protected JFileChooser createChooser()
	{
		// The base chooser's settings are kept; only the title differs.
		JFileChooser chooser = super.createChooser();
		chooser.setDialogTitle("Output image");
		return chooser;
	}

	/**
	 * Shows the file chooser as a save dialog.
	 * @param chooser the chooser.
	 * @return the chooser's result.
	 */
	@Override
	protected int showChooser(final JFileChooser chooser)
	{
		// A save dialog lets the user type the name of a file that does not yet exist.
		return chooser.showSaveDialog(this);
	}
}
