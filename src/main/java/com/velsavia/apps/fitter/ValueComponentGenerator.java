package com.velsavia.apps.fitter;

import com.velsavia.multisliceimage.ImageSelectionGroupPanel;
import com.velsavia.util.GridBagConstrainer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Used by {@link com.velsavia.multisliceimage.ImageSelectionGroupPanel} to generate
 * a Component consisting of an image value.
 */
class ValueComponentGenerator implements ImageSelectionGroupPanel.ComponentGenerator
{
	/**
	 * The Fitter.
	 */
	private final FitterFrame fitter;

	/**
	 * The constructor.
	 * @param fitter The fitter.
	 */
	ValueComponentGenerator(final FitterFrame fitter)
	{
		this.fitter = fitter;
	}

	@Override
	public Component getComponent(int x)
	{
		return new ImageValuePanel(x);
	}


	/**
	 * A panel consisting of an image value.
	 */
	class ImageValuePanel extends JPanel
	{
		/**
		 * The label for the value field.
		 */
		private final JLabel label = new JLabel();

		/**
		 * The JTextField for the image value.
		 */
		private final JTextField valueField = new JTextField(5);

		/**
		 * The constructor.
		 * @param imageNumber the image number.
		 */
		ImageValuePanel(final int imageNumber)
		{
			super();
			this.valueField.setToolTipText("Enter the independent variable value for this image");
			// The label is fixed from the independent variable name field at creation; later name
			// changes show only through setLabelText.
			this.label.setText (fitter.independentVarNameField.getText().trim() + "=");
			this.setLayout(new GridBagLayout());

			GridBagConstrainer.constrain(this, this.label,
										 0, 0,
										 1, 1,
										 GridBagConstraints.NONE, GridBagConstraints.WEST,
										 0.0, 0.0,
										 0, 2, 0, 0);
			GridBagConstrainer.constrain(this, this.valueField,
										 1, 0, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
			// An empty panel spanning the lower rows with weight 1.0 takes the spare space,
			// keeping the label and field at the top.
			GridBagConstrainer.constrain(this, new JPanel(),
										 0, 1, 1, 2,
										 GridBagConstraints.BOTH, GridBagConstraints.CENTER,
									 1.0, 1.0, 0, 0, 0, 0);
		}

		/**
		 * Provides the independent variable value for this image.
		 *
		 * @return the value.
		 * @throws NumberFormatException if the value is blank or cannot be parsed.
		 */
		float getValue()
			throws NumberFormatException
		{
			// A blank field is reported apart from text that fails to parse, so the user sees
			// which case occurred.
			if (this.valueField.getText().trim().length() == 0)
				throw new NumberFormatException("no variable value is set");
			try
			{
				return Float.parseFloat(this.valueField.getText().trim());
			}
			catch (NumberFormatException e)
			{
				throw new NumberFormatException("could not interpret no variable value");
			}
		}


		/**
		 * Sets the image value for the image.
		 *
		 * @param value the image value to set.
		 */
		void setValue(float value)
		{
			this.valueField.setText(Float.toString(value));
		}


		/**
		 * Sets the label text in the ImagePanel, next to the value.
		 *
		 * @param text the text to display in the label.
		 */
		void setLabelText(String text)
		{
			// A null text gives a NullPointerException here.
			text = text.trim();
			this.label.setText(text + "=");
		}
	}

}
