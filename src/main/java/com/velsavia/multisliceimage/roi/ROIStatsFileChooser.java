package com.velsavia.multisliceimage.roi;

/**
 * A file chooser for the text files to which ROI statistics are written (extension ".txt").
 */
public class ROIStatsFileChooser extends ROIFileChooser
{
    /**
     * Constructor.
     *
     * @param path the file or directory to start from, e.g. the image; may be {@code null}.
     */
    public ROIStatsFileChooser(String path)
    {
        // This chooser is always for saving, so ".txt" is added to any name typed without a dot.
        super(true, path, "ROI statistics", "txt");
    }
}
