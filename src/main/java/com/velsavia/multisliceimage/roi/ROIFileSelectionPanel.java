package com.velsavia.multisliceimage.roi;

import com.velsavia.io.UnsetFileException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel in which the user names an ROI file, by typing it or by browsing for it, and from
 * which the ROIs in the file are read.
 */
public class ROIFileSelectionPanel extends JPanel
{
    /** The component over which the file chooser is shown. */
    private final Component owner;
    /** The field holding the file name. */
    private final JTextField fileField = new JTextField(24);
    /** The button that opens the file chooser. */
    private final JButton browseButton = new JButton("Browse ...");
    /** The file chooser, made when first needed. */
    private ROIFileChooser chooser = null;

    /**
     * Constructor.
     *
     * @param owner   the component over which the file chooser is shown.
     * @param toolTip what the ROI file holds, shown as a tool tip.
     */
    public ROIFileSelectionPanel(Component owner, String toolTip)
    {
        super(new BorderLayout(4, 0));
        this.owner = owner;
        this.fileField.setToolTipText(toolTip);
        this.browseButton.setToolTipText("Choose the ROI file that " + toolTip);
        this.browseButton.addActionListener(e -> this.browse());
        this.add(this.fileField, BorderLayout.CENTER);
        this.add(this.browseButton, BorderLayout.EAST);
    }

    /**
     * Lets the user choose the file.
     */
    private void browse()
    {
        if (this.chooser == null)
            this.chooser = new ROIFileChooser(false, this.fileField.getText().trim().length() > 0 ? this.fileField.getText().trim() : null);
        if (this.chooser.showDialog(this.owner, "Select") == JFileChooser.APPROVE_OPTION)
            this.setFile(this.chooser.getSelectedFile());
    }

    /**
     * Sets the file shown.
     *
     * @param file the file; {@code null} to clear it.
     */
    public void setFile(File file)
    {
        this.fileField.setText(file == null ? "" : file.getPath());
    }

    /**
     * Gets the file named.
     *
     * @return the file.
     * @throws UnsetFileException if no file is named.
     */
    public File getFile()
        throws UnsetFileException
    {
        String name = this.fileField.getText().trim();
        if (name.length() == 0)
            throw new UnsetFileException("no ROI file has been selected");
        return new File(name);
    }

    /**
     * Reads the ROIs in the file named.
     *
     * @return the ROIs, or {@code null} if the file holds none.
     * @throws UnsetFileException    if no file is named.
     * @throws FileNotFoundException if the file cannot be opened.
     * @throws IOException           if the file cannot be read as an ROI file.
     */
    public List getROIs()
        throws UnsetFileException, FileNotFoundException, IOException
    {
        File file = this.getFile();
        try (InputStream stream = new FileInputStream(file))
        {
            return ROI.getROIs(stream);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        this.fileField.setEnabled(enabled);
        this.browseButton.setEnabled(enabled);
    }
}
