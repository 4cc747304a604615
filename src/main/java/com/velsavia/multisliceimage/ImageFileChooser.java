package com.velsavia.multisliceimage;

import com.velsavia.multisliceimage.Analyze.NIFTIFileFilter;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * File choosers for image files.
 */
public final class ImageFileChooser
{
	/** Not instantiated. */
	private ImageFileChooser()
	{
	}

	/**
	 * A chooser for the file to save an image of a format in.
	 */
	public static class SaveChooser extends JFileChooser
	{
		/**
		 * Creates the chooser.
		 * @param imageClass the image format's class.
		 * @param suggestedFileName the file name suggested, or null.
		 */
		public SaveChooser(final Class imageClass, final String suggestedFileName)
		{
			// With no suggested name, or a bare name such as "image.nii" that has no parent, the
			// chooser opens in its default directory.
			super(suggestedFileName == null ? null : new File(suggestedFileName).getParentFile());
			this.setDialogTitle("Save " + (imageClass == null ? "image" : imageClass.getSimpleName()));
			// Only NIFTIImage gets its own filter. Any other class, or null, gets the general
			// image filter with directories accepted so they can be opened.
			this.setFileFilter(imageClass == NIFTIImage.class ? new NIFTIFileFilter() : new ImageFileFilter(true));
			if (suggestedFileName != null)
				this.setSelectedFile(new File(suggestedFileName));
		}

		/**
		 * Shows the chooser as a save dialog.
		 * @param parent the component the dialog is shown over.
		 * @return JFileChooser.APPROVE_OPTION if a file was chosen.
		 */
		public int showDialog(final Component parent)
		{
			return this.showSaveDialog(parent);
		}
	}
}
