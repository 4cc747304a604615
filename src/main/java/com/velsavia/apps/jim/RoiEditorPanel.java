package com.velsavia.apps.jim;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * A window that describes the selected slice and lists its ROIs.
 */
final class RoiEditorPanel extends JDialog
{
    /**
     * The viewer.
     */
    private final MainDisplayFrame frame;

    /**
     * The description.
     */
    private final JEditorPane text = new JEditorPane("text/html", "");

    /**
     * The slice described.
     */
    private int slice = -1;

    /**
     * Builds the window.
     *
     * @param frame the viewer.
     */
    RoiEditorPanel(final MainDisplayFrame frame)
    {
        // Non-modal, so the viewer stays usable while the window is open.
        super(frame, "Slice ROIs", false);
        this.frame = frame;
        this.text.setEditable(false);
        this.getContentPane().add(new JScrollPane(this.text), BorderLayout.CENTER);
        this.setSize(320, 240);
    }

    /**
     * Describes a slice.
     *
     * @param slice       the slice.
     * @param description the HTML description of the slice.
     */
    void setSlice(final int slice, final String description)
    {
        this.slice = slice;
        final StringBuilder html = new StringBuilder("<html><body>");
        // Slices are shown 1-based.
        html.append("<b>Slice ").append(slice + 1).append("</b><br>");
        if (description != null)
            html.append(description.replaceAll("(?i)</?(html|body)>", "")).append("<br>");
        // With no image, only the heading and the description are shown.
        if (this.frame.viewableImage != null)
            for (Object r : this.frame.viewableImage.getROIs(slice))
                html.append(((com.velsavia.multisliceimage.roi.ROI) r).getDescription()).append(" ROI<br>");
        html.append("</body></html>");
        this.text.setText(html.toString());
    }

    /**
     * Describes the slice again (after its ROIs changed).
     */
    void refreshSlice()
    {
        // The slice is -1 until setSlice is first called. A slice beyond the current image's last
        // one is not described.
        if (this.slice >= 0 && this.frame.viewableImage != null && this.slice < this.frame.viewableImage.getTotalNSlices())
            this.setSlice(this.slice, this.frame.viewableImage.getSliceHtmlDescription());
    }

    /**
     * Closes the window.
     */
    void close()
    {
        this.setVisible(false);
        // Hiding before disposing. Disposing also frees the window's native resources.
        this.dispose();
    }
} // class RoiEditorPanel
