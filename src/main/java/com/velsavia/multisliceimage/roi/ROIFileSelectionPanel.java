package com.velsavia.multisliceimage.roi;

import com.velsavia.io.UnsetFileException;
import com.velsavia.util.FileSelectionPanel;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import javax.swing.ImageIcon;

/**
 * A panel in which the user names an ROI file to read, by typing it or by browsing for it,
 * and from which the ROIs in the file are read.
 */
public class ROIFileSelectionPanel extends FileSelectionPanel
{
    /**
     * Constructor.
     *
     * @param owner   the component over which the file chooser is shown.
     * @param toolTip what the ROI file holds, completing "the ROI file that ...".
     */
    public ROIFileSelectionPanel(Component owner, String toolTip)
    {
        // The cast picks the superclass constructor that takes an icon; no icon is shown.
        super(owner, new String[] { ROIFileChooser.EXTENSION }, (ImageIcon)null, "ROI", toolTip, true);
    }

    /**
     * Reads the ROIs in the file named.
     *
     * @return the ROIs, or {@code null} if the file holds none.
     * @throws UnsetFileException    if no file is named.
     * @throws FileNotFoundException if the file does not exist or cannot be opened.
     * @throws IOException           if the file cannot be read as an ROI file.
     */
    public List getROIs()
        throws UnsetFileException, FileNotFoundException, IOException
    {
        // Try-with-resources closes the stream even when ROI.getROIs throws while reading.
        try (InputStream stream = new FileInputStream(this.getFile()))
        {
            return ROI.getROIs(stream);
        }
    }
}
