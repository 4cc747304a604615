package com.velsavia.multisliceimage.roi;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog in which the user types the position and size of a new ROI, which is then added to
 * the selected slice of a frame.
 */
public class ROICreateDialog extends JDialog
{
    /**
     * Makes an ROI from the values typed in the dialog.
     */
    public interface Factory
    {
        /**
         * Makes the ROI.
         *
         * @param values the numbers typed, in the order of the dialog's fields.
         * @param text   the text typed, or {@code null} if the dialog has no text field.
         * @return the ROI.
         * @throws ROIException if the values do not make a valid ROI.
         */
        ROI create(double[] values, String text)
            throws ROIException;
    }

    /** The frame that receives the ROIs. */
    private final CanAddROIToFrame frame;
    /** The factory that makes the ROIs. */
    private final Factory factory;
    /** The fields of the numbers. */
    private final JFormattedTextField[] fields;
    /** The field of the text; null if there is none. */
    private final JTextField textField;

    /**
     * Constructor.
     *
     * @param frame    the frame that receives the ROIs.
     * @param roiName  the name of the kind of ROI.
     * @param labels   the labels of the numbers to type.
     * @param defaults the numbers first shown.
     * @param hasText  true if a text is typed too.
     * @param factory  the factory that makes the ROIs.
     */
    public ROICreateDialog(CanAddROIToFrame frame,
                           String roiName,
                           String[] labels,
                           double[] defaults,
                           boolean hasText,
                           Factory factory)
    {
        // The dialog is modeless, so the frame stays usable while the dialog is open for several
        // creations. A null frame gives the dialog no owner.
        super(frame == null ? null : frame.getFrame(), "Create " + roiName + " ROI", false);
        this.frame = frame;
        this.factory = factory;
        // The fields run parallel to labels, and defaults needs at least as many entries as
        // labels.
        this.fields = new JFormattedTextField[labels.length];

        // Zero rows with two columns allows any number of rows, each a label followed by its
        // field.
        JPanel fieldPanel = new JPanel(new GridLayout(0, 2, 4, 4));
        for (int i = 0; i < labels.length; i++)
        {
            // The Double starting value gives the field a number formatter, so commitEdit parses
            // numbers and throws ParseException on other text.
            this.fields[i] = new JFormattedTextField(Double.valueOf(defaults[i]));
            this.fields[i].setColumns(8);
            fieldPanel.add(new JLabel(labels[i]));
            fieldPanel.add(this.fields[i]);
        }
        if (hasText)
        {
            this.textField = new JTextField(12);
            fieldPanel.add(new JLabel("Text"));
            fieldPanel.add(this.textField);
        }
        else
            this.textField = null;

        JButton createButton = new JButton("Create");
        createButton.setToolTipText("Add the " + roiName + " ROI to the selected slice");
        createButton.addActionListener((ActionEvent e) -> this.create());
        JButton doneButton = new JButton("Done");
        // The dialog is only hidden, not disposed, so it can be shown again with the values last
        // typed.
        doneButton.addActionListener((ActionEvent e) -> this.setVisible(false));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(createButton);
        buttonPanel.add(doneButton);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(fieldPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        this.pack();
        // The dialog is centred over the owner frame, or on the screen when there is no owner.
        this.setLocationRelativeTo(this.getOwner());
    }

    /**
     * Makes the ROI from the values typed and adds it to the selected slice of the frame.
     *
     * @return the ROI added, or {@code null} if none was.
     */
    ROI create()
    {
        try
        {
            double[] values = new double[this.fields.length];
            for (int i = 0; i < values.length; i++)
            {
                // Text typed but not yet committed, with no Enter and no focus change, is parsed
                // here. Bad text ends the creation with a message before any ROI is made.
                this.fields[i].commitEdit();
                // Reading through Number works whichever Number subclass the formatter returns.
                values[i] = ((Number)this.fields[i].getValue()).doubleValue();
            }
            // The slice is checked before the factory runs, so no ROI is made when none is
            // selected.
            Integer slice = this.frame.getSelectedSlice();
            if (slice == null)
                throw new ROIException("no slice is selected");
            ROI roi = this.factory.create(values, this.textField == null ? null : this.textField.getText());
            // The slice is set before addROI, so the frame receives the ROI already on its slice.
            roi.setSlice(slice);
            if (this.frame.addROI(roi))
                return roi;
        }
        catch (ParseException e)
        {
            JOptionPane.showMessageDialog(this, "invalid number: " + e.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        catch (ROIException e)
        {
            JOptionPane.showMessageDialog(this, "couldn't create ROI: " + e.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        // Null is returned both after an error message and when the frame refuses the ROI without
        // one.
        return null;
    }
}
