package com.velsavia.multisliceimage.roi;

import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file chooser for ROI files (extension ".roi"). When saving, the extension is added to a
 * name typed without one.
 */
public class ROIFileChooser extends JFileChooser
{
    /** The extension of ROI files. */
    public static final String EXTENSION = "roi";

    /** True if the chooser is for saving. */
    private final boolean save;
    /** The extension added to names typed without one. */
    private final String extension;

    /**
     * Constructor.
     *
     * @param save true to choose a file to save to, false to choose one to read.
     * @param path the file or directory to start from; may be {@code null}.
     */
    public ROIFileChooser(boolean save, String path)
    {
        this(save, path, "ROI files", EXTENSION);
    }

    /**
     * Constructor for choosers of other files written with ROIs.
     *
     * @param save        true to choose a file to save to, false to choose one to read.
     * @param path        the file or directory to start from; may be {@code null}.
     * @param description the description of the files.
     * @param extension   the extension of the files, without the dot.
     */
    ROIFileChooser(boolean save, String path, String description, String extension)
    {
        this.save = save;
        this.extension = extension;
        this.setDialogType(save ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
        this.setFileFilter(new FileNameExtensionFilter(description + " (*." + extension + ")", extension));
        if (path != null)
        {
            File start = new File(path);
            this.setCurrentDirectory(start.isDirectory() ? start : start.getAbsoluteFile().getParentFile());
        }
    }

    /**
     * Gets the file chosen; when saving, with the extension added if it was typed without one.
     *
     * @return the file, or {@code null} if none was chosen.
     */
    @Override
    public File getSelectedFile()
    {
        File file = super.getSelectedFile();
        if (this.save && file != null && file.getName().indexOf('.') < 0)
            file = new File(file.getPath() + "." + this.extension);
        return file;
    }
}
