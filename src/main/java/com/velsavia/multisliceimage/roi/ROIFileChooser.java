package com.velsavia.multisliceimage.roi;

import com.velsavia.util.FileChooser;

import java.io.File;
import javax.swing.JFileChooser;

/**
 * A file chooser for ROI files (extension ".roi"). When saving, the extension is added to a
 * name typed without one.
 */
public class ROIFileChooser extends FileChooser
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
        // ROI files are described as "ROI" and use the extension "roi", given without the dot.
        this(save, path, "ROI", EXTENSION);
    }

    /**
     * Constructor for choosers of other files written with ROIs.
     *
     * @param save        true to choose a file to save to, false to choose one to read.
     * @param path        the file or directory to start from; may be {@code null}.
     * @param description the description of the files, e.g. "ROI".
     * @param extension   the extension of the files, without the dot.
     */
    ROIFileChooser(boolean save, String path, String description, String extension)
    {
        // startDirectory is static because it must run before the superclass constructor.
        super(startDirectory(path), new String[] { extension }, description);
        this.save = save;
        this.extension = extension;
        // Sets the dialog to either save or open, which decides its title and the text of its
        // approve button.
        this.setDialogType(save ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
    }

    /**
     * Gets the directory in which to start.
     *
     * @param path a file or directory; may be {@code null}.
     * @return the directory, or {@code null} for the user's preferred start-up directory.
     */
    private static File startDirectory(String path)
    {
        if (path == null)
            return null;
        File start = new File(path);
        // A path that names a file starts the chooser in that file's directory. Example:
        // "scan.img" becomes an absolute path first, so even a bare file name has a parent
        // directory.
        return start.isDirectory() ? start : start.getAbsoluteFile().getParentFile();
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
        // The extension is added only when saving, and only to names with no dot at all. Example:
        // "left" becomes "left.roi", but "scan.v2" is kept as typed.
        if (this.save && file != null && file.getName().indexOf('.') < 0)
            file = new File(file.getPath() + "." + this.extension);
        return file;
    }
}
