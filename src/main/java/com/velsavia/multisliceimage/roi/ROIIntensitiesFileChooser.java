package com.velsavia.multisliceimage.roi;

/**
 * A file chooser for the text files to which the pixel intensities inside ROIs are written
 * (extension ".txt").
 */
public class ROIIntensitiesFileChooser extends ROIFileChooser
{
    /**
     * Constructor.
     *
     * @param path the file or directory to start from, e.g. the image; may be {@code null}.
     */
    public ROIIntensitiesFileChooser(String path)
    {
        // This chooser is always for saving, so ".txt" is added to any name typed without a dot.
        super(true, path, "ROI intensities", "txt");
    }
}
