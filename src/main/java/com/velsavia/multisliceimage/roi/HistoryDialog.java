package com.velsavia.multisliceimage.roi;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog that shows the audit trail of an ROI: who created, modified and deleted it, and when.
 */
public class HistoryDialog extends JDialog
{
    /** The area showing the trail. */
    private final JTextArea textArea = new JTextArea(8, 60);

    /**
     * Constructor.
     *
     * @param owner the window that owns the dialog.
     */
    public HistoryDialog(Window owner)
    {
        super(owner, "ROI Audit Trail");
        this.textArea.setEditable(false);
        this.textArea.setText("No ROI selected.");
        JButton doneButton = new JButton("Done");
        // The dialog is hidden rather than disposed, so it can be shown again for another ROI.
        doneButton.addActionListener(e -> this.setVisible(false));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(doneButton);
        this.getContentPane().add(new JScrollPane(this.textArea), BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        this.pack();
        this.setLocationRelativeTo(owner);
    }

    /**
     * Shows the audit trail of an ROI.
     *
     * @param roi the ROI; {@code null} to show that none is selected.
     */
    public void showHistory(ROI roi)
    {
        this.textArea.setText(getHistory(roi));
        // Moving the caret to the start scrolls a long trail back to its top.
        this.textArea.setCaretPosition(0);
    }

    /**
     * Gets the audit trail of an ROI as text, one event a line.
     *
     * @param roi the ROI; may be {@code null}.
     * @return the trail.
     */
    static String getHistory(ROI roi)
    {
        if (roi == null)
            return "No ROI selected.";
        // Slices are shown counting from 1.
        StringBuilder builder = new StringBuilder(roi.getDescription() + " ROI, slice " + (roi.getSlice() + 1));
        if (roi.getImageSource() != null)
            builder.append(", from image " + roi.getImageSource());
        builder.append("\n");
        if (roi.getCreationHistory() != null)
            builder.append(roi.getCreationHistory().toString() + "\n");
        // The list is raw, so each item is shown through its toString.
        List modifications = roi.getModificationHistory();
        if (modifications != null)
            for (Object item : modifications)
                builder.append(item.toString() + "\n");
        // The lines go in this order: creation, earlier modifications, the latest modification,
        // then deletion.
        if (roi.getLatestModificationHistory() != null)
            builder.append(roi.getLatestModificationHistory().toString() + "\n");
        // The deletion line appears only while the ROI is marked deleted, even if a deletion item
        // is held.
        if (roi.isDeleted() && roi.getDeletionHistory() != null)
            builder.append(roi.getDeletionHistory().toString() + "\n");
        return builder.toString();
    }
}
