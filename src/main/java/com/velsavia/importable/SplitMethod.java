package com.velsavia.importable;

/**
 * How a set of importable images (DICOM files, ...) is split into loaded images.
 */
public enum SplitMethod
{
	/** Each file becomes an image of its own. */
	SEPARATE,
	/** Files are grouped into 3-D volumes. */
	THREE_D,
	/** Files are grouped into 4-D (3-D plus time) images. */
	FOUR_D
}
