/*
 * Builds a non-modal dialog that collects the settings for an animated GIF export: a delay between
 * frames, a loop flag and a display scale. The delay is held in a slider and a text field that
 * mirror each other. Any slider change is copied into the field at once, while typed text reaches
 * the slider only when Enter is pressed, and is then clamped to 0..MAX_DELAY. On Export, the
 * listener reads the field text rather than the slider, maps the selected scale button to a
 * factor, hides the dialog and passes all three values to the owning MovieFrame's
 * exportAnimatedGif.
 */
package com.velsavia.apps.jim;

import com.velsavia.util.GridBagConstrainer;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog for getting the page delay for an animated GIF export.
 */
final class ExportGifDialog extends JDialog
{
    /** Dialog text for "Export" command.*/
    private final static String EXPORT_TEXT = "Export";
    /** Dialog text for cancel command.*/
    private final static String CANCEL_TEXT = "Cancel";

    /**
     * The delay in milliseconds that both the slider and the text field show when the dialog is
     * first built.
     */
    private final static int DEFAULT_DELAY = 0;
    /**
     * The upper bound of the slider, and the value that DelayFieldListener clamps larger typed
     * delays down to.
     */
    private final static int MAX_DELAY = 1000;
    private final JSlider delaySlider = new JSlider(0, MAX_DELAY, DEFAULT_DELAY);
    /**
     * Starts with the same text as the slider's value so the two controls agree before any event
     * has fired; 6 is the preferred width in columns.
     */
    private final JTextField delayField = new JTextField(Integer.toString(DEFAULT_DELAY), 6);
    private final JCheckBox loopCheckBox = new JCheckBox("Loop continuously");
    private final JRadioButton scale14Button = new JRadioButton("1:4");
    private final JRadioButton scale12Button = new JRadioButton("1:2");
    private final JRadioButton scale11Button = new JRadioButton("1:1");
    private final JRadioButton scale21Button = new JRadioButton("2:1");
    private final JRadioButton scale41Button = new JRadioButton("4:1");

    ExportGifDialog(final MovieFrame movieFrame)
    {
        // The false argument makes the dialog non-modal, so the movie frame stays usable while the
        // dialog is open.
        super(movieFrame, "Export Animated GIF", false);

        ButtonGroup scaleBG = new ButtonGroup();
        scaleBG.add(scale14Button);
        scaleBG.add(scale12Button);
        scaleBG.add(scale11Button);
        scaleBG.add(scale21Button);
        scaleBG.add(scale41Button);
        // Because all five buttons share one ButtonGroup, exactly one stays selected from here on,
        // so the export code always finds a selected scale.
        this.scale11Button.setSelected(true);

        // create the buttons
        JButton exportButton = new JButton(EXPORT_TEXT);
        JButton cancelButton = new JButton(CANCEL_TEXT);
        // create a listener for all the actions
        ActionListener listener = new ExportActionListener(this, movieFrame);
        exportButton.addActionListener(listener);
        cancelButton.addActionListener(listener);

        Container contentPane = this.getContentPane();
        contentPane.setLayout(new GridBagLayout());

        // Uses the look and feel's standard question icon, padded by the empty border.
        JLabel imageLabel = new JLabel((Icon)UIManager.get("OptionPane.questionIcon"));
        imageLabel.setBorder(new EmptyBorder(5, 5, 5, 5));

        // specify the slider and a panel containing the slider and text field
        this.delaySlider.setPaintTicks(true);
        this.delaySlider.setPaintLabels(true);
        this.delaySlider.setMajorTickSpacing(500);
        this.delaySlider.setMajorTickSpacing(250);
        this.loopCheckBox.setSelected(true);
        JPanel gifDelayPanel = new JPanel();
        gifDelayPanel.setLayout(new GridBagLayout());
        gifDelayPanel.setBorder(new TitledBorder("Time between frames"));
        // In the delay panel, the slider spans all three columns of row 0 and stretches
        // horizontally; row 1 holds the label, the text field and the "ms" unit.
        GridBagConstrainer.constrain(gifDelayPanel, this.delaySlider, 0, 0, 3, 1, GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(gifDelayPanel, new JLabel("Time between frames "), 0, 1, 1, 1, GridBagConstraints.NONE,
                                     GridBagConstraints.EAST, 0.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(gifDelayPanel, this.delayField, 1, 1, 1, 1, GridBagConstraints.NONE,
                                     GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(gifDelayPanel, new JLabel("ms"), 2, 1, 1, 1, GridBagConstraints.NONE,
                                     GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);

        // specify a panel to hold the 'scale' controls
        JPanel scalePanel = new JPanel();
        scalePanel.add(new JLabel("Scale: "));
        scalePanel.add(scale14Button);
        scalePanel.add(scale12Button);
        scalePanel.add(scale11Button);
        scalePanel.add(scale21Button);
        scalePanel.add(scale41Button);

        // create the button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        // The two empty panels have weight 1.0 and share any spare width, so Export sits between
        // them and Cancel stays at the right-hand edge.
        GridBagConstrainer.constrain(buttonPanel, new JPanel(), 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.CENTER, 1.0, 0.0, // horizontal glue
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(buttonPanel, exportButton, 1, 0, 1, 1, GridBagConstraints.NONE,
                                     GridBagConstraints.CENTER, 0.0, 0.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(buttonPanel, new JPanel(), 2, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.CENTER, 1.0, 0.0, // horizontal glue
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(buttonPanel, cancelButton, 3, 0, 1, 1, GridBagConstraints.NONE,
                                     GridBagConstraints.CENTER, 0.0, 0.0,
                                     0, 0, 0, 0);

        // add panels to the content pane
        GridBagConstrainer.constrain(contentPane, imageLabel, 0, 0, 1, 2, GridBagConstraints.VERTICAL,
                                     GridBagConstraints.CENTER, 0.0, 1.0,
                                     0, 0, 0, 0);
        // The icon spans rows 0-1 in column 0, with the delay panel and the loop checkbox stacked
        // beside it in column 1.
        GridBagConstrainer.constrain(contentPane, gifDelayPanel, 1, 0, 1, 1, GridBagConstraints.BOTH,
                                     GridBagConstraints.CENTER, 1.0, 1.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(contentPane, this.loopCheckBox, 1, 1, 1, 1, GridBagConstraints.VERTICAL,
                                     GridBagConstraints.CENTER, 0.0, 1.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(contentPane, scalePanel, 1, 2, 2, 1, GridBagConstraints.VERTICAL,
                                     GridBagConstraints.CENTER, 0.0, 1.0,
                                     0, 0, 0, 0);
        // The button panel spans both columns of the bottom row so that its glue can spread across
        // the full dialog width.
        GridBagConstrainer.constrain(contentPane, buttonPanel, 0, 3, 2, 1, GridBagConstraints.BOTH,
                                     GridBagConstraints.SOUTHEAST, 1.0, 1.0,
                                     0, 0, 0, 0);

        // add listeners
        this.delaySlider.addChangeListener(new SliderTextSync(this.delayField));
        // Text typed into the field only reaches the slider when the user presses Enter in the
        // field.
        this.delayField.addActionListener(new DelayFieldListener(this.delaySlider, movieFrame));

        // Sizes the dialog to its components' preferred sizes; the caller is still responsible for
        // showing it.
        pack();

    } // constructor

    /**
     * Listener to synchronise slider changes to the text field.
     */
    private final static class SliderTextSync implements ChangeListener
    {
        /**
         * The text field that receives the slider's value on every change.
         */
        private final JTextField field;

        public SliderTextSync(final JTextField field)
        {
            this.field = field;
        }

        @Override
        public void stateChanged(final ChangeEvent event)
        {
            // Any change to the slider, including a setValue call from DelayFieldListener,
            // rewrites the field, so the two stay in step.
            int sliderValue = ((JSlider)event.getSource()).getValue();
            this.field.setText(Integer.toString(sliderValue));
        }

    } // SliderTextSync class


    /**
     * Listener to synchronise changes to the text field with the slider.
     */
    private final static class DelayFieldListener implements ActionListener
    {
        /**
         * The slider that is updated to match the parsed, clamped field value.
         */
        private final JSlider delaySlider;
        private final MovieFrame owner;

        public DelayFieldListener(final JSlider delaySlider,
                                  final MovieFrame owner)
        {
            this.delaySlider = delaySlider;
            this.owner = owner;
        }


        public void actionPerformed(ActionEvent event)
        {
            JTextField source = (JTextField)event.getSource();
            // Text such as " 300 " is trimmed and becomes 300. Non-numeric text, such as "3.5",
            // goes to the catch block instead.
            int delay = 0;
            try
            {
                delay = (int)(Integer.valueOf(source.getText().trim()));
            }
            catch (java.lang.NumberFormatException e)
            {
                // On a parse failure the error is shown and both the field and the slider are left
                // unchanged.
                owner.showError("please enter an integer: " + source.getText().trim() + " is an invalid time between frames");
                return;
            }

            // Clamps the value to the slider's range. For example, "-20" becomes 0 and "1500"
            // becomes MAX_DELAY (1000).
            if (delay < 0)
                delay = 0;
            if (delay > MAX_DELAY)
                delay = MAX_DELAY;
            // Writes the clamped value back into the field. The setValue call that follows then
            // fires SliderTextSync, which writes the same text again.
            source.setText(Integer.toString(delay));
            this.delaySlider.setValue(delay);
        } // actionPerformed

    } // DelayFieldListener class


    /**
    * Action listener for this dialog.
    */
    private final static class ExportActionListener implements ActionListener
    {
        /**
         * The dialog whose controls are read and which is hidden on either button.
         */
        private final ExportGifDialog dialog;
        private final MovieFrame owner;

        public ExportActionListener(final ExportGifDialog dialog, final MovieFrame owner)
        {
            super();
            this.dialog = dialog;
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent event)
        {
            JButton source = (JButton)event.getSource();
            // Only the Export button's command takes this branch; Cancel, or any other source,
            // just hides the dialog.
            if (source.getActionCommand().compareTo(EXPORT_TEXT) == 0)
            {
                // The selected button is converted to a factor. For example, 1:4 gives 0.25 and
                // 4:1 gives 4.0. The value 1.0 is kept if no button matches.
                double scale = 1.0;
                try
                {
                    if (dialog.scale14Button.isSelected())
                        scale = 0.25;
                    else if (dialog.scale12Button.isSelected())
                        scale = 0.5;
                    else if (dialog.scale11Button.isSelected())
                        scale = 1.0;
                    else if (dialog.scale21Button.isSelected())
                        scale = 2.0;
                    else if (dialog.scale41Button.isSelected())
                        scale = 4.0;

                    // The dialog is hidden before the export call's arguments are evaluated, so a
                    // delay that fails to parse leaves it hidden when the error is shown.
                    dialog.setVisible(false);
                    // The delay comes from the field text, not the slider, so text the user has
                    // typed but not confirmed with Enter is exported as it stands, without
                    // clamping.
                    this.owner.exportAnimatedGif(dialog.loopCheckBox.isSelected(),
                                                            Integer.valueOf((dialog.delayField.getText().trim())),
                                                            scale);
                } catch (NumberFormatException e)
                {
                    // Reports the unparseable delay text, and exportAnimatedGif is not called.
                    owner.showError("please enter an integer: " + dialog.delayField.getText().trim() + " is an invalid time between frames");
                    return;
                }
            }
            else
                dialog.setVisible(false);
        } // actionPerformed

    } // ExportActionListener class

} // ExportGifDialog class
