package com.velsavia.util;

import java.io.File;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file chooser that starts in the user's preferred directory, optionally showing only files
 * with given extensions. {@link LoadChooser} chooses a file to read, {@link SaveChooser} a file
 * to write.
 */
public class FileChooser extends JFileChooser
{
	/**
	 * The icon shown beside XML file selections (a blank placeholder).
	 */
	public static final ImageIcon XML_IMAGE_ICON =
		new ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));

	/**
	 * Creates a chooser.
	 *
	 * @param directory   the directory to start in, or null for the preferred start-up directory.
	 * @param extensions  the file name extensions shown, or null for all files.
	 * @param description the description of the files shown.
	 */
	protected FileChooser(File directory, String[] extensions, String description)
	{
		// A null directory falls back to the preferred start-up directory.
		super(directory != null ? directory : Util.getPreferredStartupDirectory());
		// An empty array is treated like null and all files are shown; FileNameExtensionFilter
		// would reject an empty list.
		if (extensions != null && extensions.length > 0)
		{
			// With {"nii", "hdr"} and "Image", the filter is described as "Image files (*.nii,
			// *.hdr)".
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
				description + " files (*." + String.join(", *.", extensions) + ")", extensions);
			this.addChoosableFileFilter(filter);
			// The filter is selected, so it is shown rather than "All files".
			this.setFileFilter(filter);
		}
	}

	/**
	 * A chooser of a file to read.
	 */
	public static class LoadChooser extends FileChooser
	{
		/**
		 * Creates a chooser of any file, starting in a directory.
		 *
		 * @param directory the path of the directory to start in; empty for the preferred
		 *                  start-up directory.
		 */
		public LoadChooser(String directory)
		{
			// Both null and "" mean the preferred start-up directory.
			super(directory == null || directory.isEmpty() ? null : new File(directory), null, null);
		}

		/**
		 * Creates a chooser of files with given extensions.
		 *
		 * @param extensions  the file name extensions shown.
		 * @param description the description of the files shown.
		 * @param directory   the directory to start in, or null for the preferred start-up
		 *                    directory.
		 */
		public LoadChooser(String[] extensions, String description, File directory)
		{
			super(directory, extensions, description);
		}
	}

	/**
	 * A chooser of a file to write, which adds the first extension to a name typed without one.
	 */
	public static class SaveChooser extends FileChooser
	{
		/**
		 * The extension added to a name without one, or null.
		 */
		private final String defaultExtension;

		/**
		 * Creates a chooser of a file to write.
		 *
		 * @param extensions    the file name extensions shown.
		 * @param description   the description of the files shown.
		 * @param suggestedName the file name first selected, or null.
		 */
		public SaveChooser(String[] extensions, String description, String suggestedName)
		{
			super(null, extensions, description);
			// The first extension is the one added to a name typed without one.
			this.defaultExtension = extensions != null && extensions.length > 0 ? extensions[0] : null;
			if (suggestedName != null)
			{
				File suggested = new File(suggestedName);
				// A relative name is placed in the chooser's starting directory, not in the
				// process's working directory.
				this.setSelectedFile(suggested.isAbsolute() ? suggested
									 : new File(this.getCurrentDirectory(), suggestedName));
			}
		}

		/**
		 * Gets the chosen file, with the default extension added if its name has none.
		 *
		 * @return the chosen file, or null.
		 */
		@Override
		public File getSelectedFile()
		{
			File f = super.getSelectedFile();
			// Any dot counts as an extension: "out" becomes "out.xml" with "xml", but "scan.v2" is
			// left as it is.
			if (f != null && this.defaultExtension != null && !f.getName().contains("."))
				f = new File(f.getPath() + "." + this.defaultExtension);
			return f;
		}
	}
}
