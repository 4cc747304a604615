package com.velsavia.apps.jim;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The "Goto Slice" dialog: selects a slice of the viewer's image by number (1-based).
 */
final class ImageSetHolder extends JDialog
{
    /**
     * The viewer.
     */
    private final MainDisplayFrame frame;

    /**
     * The slice number.
     */
    private final JSpinner sliceSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1, 1));

    /**
     * The Go button.
     */
    private final JButton goButton = new JButton("Go");

    /**
     * Builds the dialog.
     *
     * @param frame the viewer.
     */
    ImageSetHolder(final MainDisplayFrame frame)
    {
        super(frame, "Goto Slice (" + frame.getViewerName() + ")", false);
        this.frame = frame;
        this.getContentPane().setLayout(new FlowLayout());
        this.getContentPane().add(new JLabel("Slice:"));
        // room for a slice number of four digits (the editor is sized for the first maximum, 1)
        ((JSpinner.DefaultEditor) this.sliceSpinner.getEditor()).getTextField().setColumns(4);
        this.getContentPane().add(this.sliceSpinner);
        this.getContentPane().add(this.goButton);
        final ActionListener go = new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                ImageSetHolder.this.gotoSlice();
            }
        };
        this.goButton.addActionListener(go);
        // As the default button, Go is pressed by Enter typed in the spinner.
        this.getRootPane().setDefaultButton(this.goButton);
        this.pack();
        this.setLocationRelativeTo(frame);
    }

    /**
     * Shows the dialog with the slice range of the current image.
     *
     * @param visible true to show.
     */
    @Override
    public void setVisible(final boolean visible)
    {
        // Without an image the spinner keeps its last range and value.
        if (visible && this.frame.viewableImage != null)
        {
            final SpinnerNumberModel model = (SpinnerNumberModel) this.sliceSpinner.getModel();
            // The spinner is 1-based and the selected slice 0-based, so selected slice 4 shows as
            // 5 and no selection shows 1. The maximum is set first so that this value lies within
            // the range.
            model.setMaximum(Integer.valueOf(this.frame.viewableImage.getTotalNSlices()));
            final Integer selected = this.frame.viewableImage.getSelectedSlice();
            model.setValue(Integer.valueOf(selected == null ? 1 : selected.intValue() + 1));
        }
        super.setVisible(visible);
    }

    /**
     * Enables the controls only while an image is loaded.
     *
     * @param enabled true to enable.
     */
    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);
        // The button and spinner are enabled and disabled together with the dialog itself.
        this.goButton.setEnabled(enabled);
        this.sliceSpinner.setEnabled(enabled);
    }

    /**
     * Selects the slice given.
     */
    void gotoSlice()
    {
        if (this.frame.viewableImage == null)
            return;
        // The spinner's 1-based value is turned back into the 0-based slice that selectSlice
        // takes. The status shows it 1-based again.
        final int slice = ((Integer) this.sliceSpinner.getValue()).intValue() - 1;
        this.frame.selectSlice(Integer.valueOf(slice));
        this.frame.showStatus("slice " + (slice + 1) + " selected");
    }
} // class ImageSetHolder
