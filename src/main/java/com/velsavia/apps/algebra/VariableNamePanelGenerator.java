package com.velsavia.apps.algebra;

import com.velsavia.multisliceimage.ImageSelectionGroupPanel;
import com.velsavia.util.GridBagConstrainer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Generates components for assigning variable names to images in an ImageSelectionGroupPanel.
 */
class VariableNamePanelGenerator implements ImageSelectionGroupPanel.ComponentGenerator
{
    /**
     * Gets a component to allow the user to enter the name of the variable that will define that image in the formula.
     *
     * @param id the unique identifier for this image.
     * @return the component to get a variable name.
     */
    @Override
    public Component getComponent(final int id)
    {
        // Each call builds a new panel. The id becomes part of the default variable name.
        return new VariableNamePanel(id);
    }


    /**
     * The panel we construct to allow the user to enter a variable name.
     */
    static class VariableNamePanel extends JPanel
    {
        // the text field for the name.
        private final JTextField nameField = new JTextField(5);

        /**
         * Constructor.
         *
         * @param id        the unique ID for the image.
         */
        VariableNamePanel(final int id)
        {
            // The default name is "I" followed by the id, so id 1 gives "I1". It matches the names
            // used in formulas such as "3.0*exp(-I1/I2)". Duplicate ids give duplicate default
            // names.
            this.nameField.setText("I" + Integer.toString(id));
            this.nameField.setToolTipText("Set the name of this image's intensity in the formula");

            this.setLayout(new GridBagLayout());
            // The label takes column 0 and does not stretch, with 2-pixel insets on its left and
            // right.
            GridBagConstrainer.constrain(this,
                                         new JLabel("Name:"),
                                         0,
                                         0,
                                         1,
                                         1,
                                         GridBagConstraints.NONE,
                                         GridBagConstraints.WEST,
                                         0.0,
                                         0.0,
                                         0,
                                         2,
                                         0,
                                         2);
            // The field takes column 1 and the horizontal weight 1.0, so only the field widens
            // when the panel grows.
            GridBagConstrainer.constrain(this,
                                         this.nameField,
                                         1,
                                         0,
                                         1,
                                         1,
                                         GridBagConstraints.HORIZONTAL,
                                         GridBagConstraints.WEST,
                                         1.0,
                                         0.0,
                                         0,
                                         0,
                                         0,
                                         0);
            // An empty filler panel spans both columns on row 1 and takes all the vertical weight.
            // This holds the label and field at the top of the panel.
            GridBagConstrainer.constrain(this,
                                         new JPanel(),
                                         0,
                                         1,
                                         2,
                                         1,
                                         GridBagConstraints.BOTH,
                                         GridBagConstraints.CENTER,
                                         1.0,
                                         1.0,
                                         0,
                                         0,
                                         0,
                                         0);
        }


        /**
         * Returns the variable name.
         * This has leading and trailing spaces stripped out.
         *
         * @return the variable name.
         */
        String getVariableName()
        {
            // The trimmed result can be empty. Preset rejects an empty name with
            // InvalidArgumentException.
            return this.nameField.getText().trim();
        }


        /**
         * Sets the variable name.
         * Leading and trailing spaces are stripped out.
         *
         * @param variableName the variable name.
         */
        void setVariableName(final String variableName)
        {
            // A null argument throws NullPointerException when trimmed.
            this.nameField.setText(variableName.trim());
        }
    } // static class VariableNamePanel
}
