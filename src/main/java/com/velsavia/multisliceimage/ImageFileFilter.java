package com.velsavia.multisliceimage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for the image files that MultiSliceImage reads: Analyze and NIfTI files by
 * their extensions (.hdr, .img, .nii, optionally gzipped), and UNC files, which have no
 * extension, by the field addresses that begin them.
 */
public class ImageFileFilter extends FileFilter
{
	/** The first two field addresses of every UNC file, which serve as its magic number. */
	private static final int[] UNC_MAGIC = {0x75, 0x81};
	/** The extensions of Analyze and NIfTI files. */
	private static final String[] EXTENSIONS = {".hdr", ".img", ".nii", ".hdr.gz", ".img.gz", ".nii.gz"};

	/** Whether directories are accepted (so that a file chooser can open them). */
	private final boolean acceptDirectories;

	/**
	 * Creates the filter.
	 * @param acceptDirectories whether directories are accepted.
	 */
	public ImageFileFilter(final boolean acceptDirectories)
	{
		this.acceptDirectories = acceptDirectories;
	}

	/**
	 * Tests whether a file is an image file.
	 * @param f the file.
	 * @return true if the file has an image extension or begins like a UNC file.
	 */
	@Override
	public boolean accept(final File f)
	{
		if (f.isDirectory())
			return this.acceptDirectories;
		// Lowercased so that "IMAGE.NII.GZ" matches ".nii.gz".
		String name = f.getName().toLowerCase();
		for (String extension : EXTENSIONS)
			if (name.endsWith(extension))
				return true;
		// A file without an image extension is opened, and its first two big-endian ints are
		// compared with the UNC field addresses. This runs for every such file the chooser lists.
		try (DataInputStream in = new DataInputStream(new FileInputStream(f)))
		{
			return in.readInt() == UNC_MAGIC[0] && in.readInt() == UNC_MAGIC[1];
		}
		catch (IOException e)
		{
			// A file that is shorter than eight bytes, unreadable or gone is not an image. A short
			// read's EOFException is an IOException too.
			return false;
		}
	}

	/**
	 * Returns the description shown in a file chooser.
	 * @return the description.
	 */
	@Override
	public String getDescription()
	{
		return "Images (UNC, Analyze, NIfTI)";
	}
}
