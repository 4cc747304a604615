package com.velsavia.multisliceimage;

import java.io.File;

/**
 * Makes image file names from other names: a prefix before the file name, a suffix before the
 * image extension, or an extension.
 */
public final class ImageName
{
	/** The image file extensions recognised, longest first. */
	private static final String[] EXTENSIONS = {".nii.gz", ".hdr.gz", ".img.gz", ".nii", ".hdr", ".img"};

	/** Not instantiated. */
	private ImageName()
	{
	}

	/**
	 * Finds the length of the image extension of a name.
	 * @param name the name.
	 * @return the length of the extension, or 0 if it has none.
	 */
	private static int extensionLength(final String name)
	{
		// The match ignores case, so "IMAGE.NII" has an extension length of 4.
		String lower = name.toLowerCase();
		for (String extension : EXTENSIONS)
		{
			if (lower.endsWith(extension))
			{
				return extension.length();
			}
		}
		return 0;
	}

	/**
	 * Puts a prefix before the file name of a path: "dir/image.nii" with "r" gives "dir/rimage.nii".
	 * @param path the path.
	 * @param prefix the prefix.
	 * @return the new path.
	 */
	public static String addPrefix(final String path, final String prefix)
	{
		File file = new File(path);
		String parent = file.getParent();
		String name = prefix + file.getName();
		// "image.nii" with "r" has no parent and gives "rimage.nii". With a parent, the path is
		// rebuilt with the platform separator.
		return (parent == null) ? name : new File(parent, name).getPath();
	}

	/**
	 * Puts a suffix at the end of a name, before its image extension: "image.nii" with "_fa"
	 * gives "image_fa.nii".
	 * @param path the path.
	 * @param suffix the suffix.
	 * @return the new path.
	 */
	public static String addSuffix(final String path, final String suffix)
	{
		// "a/image.nii.gz" (14 characters, extension 7) gives a stem of 7, so "_fa" makes
		// "a/image_fa.nii.gz". With no known extension, the suffix goes at the end.
		int stem = path.length() - ImageName.extensionLength(path);
		return path.substring(0, stem) + suffix + path.substring(stem);
	}

	/**
	 * Gives a path an extension, if it does not end with it already: "model" with "wrl" gives
	 * "model.wrl".
	 * @param path the path.
	 * @param extension the extension, with or without its dot.
	 * @return the new path.
	 */
	public static String addExtension(final String path, final String extension)
	{
		// "wrl" and ".wrl" both give ".wrl". The test ignores case, so "MODEL.WRL" is returned
		// unchanged.
		String ext = extension.startsWith(".") ? extension : "." + extension;
		return path.toLowerCase().endsWith(ext.toLowerCase()) ? path : path + ext;
	}
}
