package com.velsavia.apps.fitter;

import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A Panel for setting a single fit variable.
 */
class FitVariablePanel extends JPanel
	{

	/**
	 * The field for the name of the variable.
	 */
	private JTextField nameField = new JTextField();

	/**
	 * The field for the lower limit of the variable.
	 */
	private JTextField minField = new JTextField();

	/**
	 * The field for the upper limit of the variable.
	 */
	private JTextField maxField = new JTextField();

	/**
	 * The field for the initial guess.
	 */
	private JTextField guessField = new JTextField();

	/**
	 * The field for the output scaling factor.
	 */
	private JTextField scaleField = new JTextField();

	/**
	 * The constructor.
	 */
	FitVariablePanel()
		{
		super();
		this.setLayout(new GridBagLayout());

		// labels
		JLabel nameLabel = new JLabel("Name: ");
		JLabel minLabel = new JLabel("min: ");
		JLabel maxLabel = new JLabel("max: ");
		JLabel guessLabel = new JLabel("init. guess: ");
		JLabel scaleLabel = new JLabel("o/p scale: ");

		// set tooltips
		nameLabel.setToolTipText("Set the name of this variable");
		this.nameField.setToolTipText("Set the name of this variable");
		minLabel.setToolTipText("Set the minimum limit for this variable");
		this.minField.setToolTipText("Set the minimum limit for this variable");
		maxLabel.setToolTipText("Set the maximum limit for this variable");
		this.maxField.setToolTipText("Set the maximum limit for this variable");
		guessLabel.setToolTipText("Set the starting guess for this variable");
		this.guessField.setToolTipText("Set the starting guess for this variable");
		scaleLabel.setToolTipText("Set the output scaling factor for this variable");
		this.scaleField.setToolTipText("Set the output scaling factor for this variable");

		// add the components
		GridBagConstrainer.constrain(this, nameLabel,
									 0, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST,
									 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.nameField,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, minLabel,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST,
									 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.minField,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, maxLabel,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST,
									 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.maxField,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, guessLabel,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST,
									 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.guessField,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, scaleLabel,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST,
									 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.scaleField,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
		}

	/**
	 * Provides the fit variable as a FitVariable object.
	 *
	 * @return the fit variable.
	 * @throws InvalidArgumentException if the variable name is not set or the field values are not valid.
	 */
	FitVariable toFitVariable()
		throws InvalidArgumentException
		{
		// The min, max, guess and scale getters give null for a blank field and throw for an
		// unparseable one.
		return new FitVariable(this.getVarName(),
									 this.getMin(),
									 this.getMax(),
									 this.getGuess(),
									 this.getScale());
		}

	/**
	 * Sets the values for this panel.
	 *
	 * @param name   the variable name.
	 * @param min    the minimum limit. If null, the field is cleared.
	 * @param max    the maximum limit. If null, the field is cleared.
	 * @param guess  the initial guess. If null, the field is cleared.
	 * @param scale  the output scale. If null, the field is cleared.
	 */
	void setValues(String name, Double min, Double max, Double guess, Double scale)
		{
		this.setVarName(name);
		this.setMin(min);
		this.setMax(max);
		this.setGuess(guess);
		this.setScale(scale);
		}

	/**
	 * Sets the variable name.
	 *
	 * @param name the variable name.
	 */
	void setVarName(final String name)
		{
		if (name == null)
			this.nameField.setText("");
		else
			this.nameField.setText(name);
		}

	/**
	 * Provides the variable name.
	 *
	 * @return the variable name.
	 * @throws InvalidArgumentException if the variable name has not been set.
	 */
	String getVarName()
		throws InvalidArgumentException
		{
		String res = this.nameField.getText().trim();
		// The name is trimmed first, so a name of only spaces counts as unset.
		if (res.compareTo("") == 0)
			throw new InvalidArgumentException("variable name must be set");
		else
			return res;
		}

	/**
	 * Sets the min value.
	 *
	 * @param min the min value. If null or -Double.MAX_VALUE, the min field is set to blank.
	 */
	void setMin(final Double min)
		{
		// -Double.MAX_VALUE is shown as blank so that an unbounded lower limit shows as an empty
		// field.
		if (min == null || min.doubleValue() == -Double.MAX_VALUE)
			this.minField.setText("");
		else
			this.minField.setText(min.toString());
		}

	/**
	 * Provides the min value.
	 *
	 * @return the min value, or null if the field is blank.
	 * @throws InvalidArgumentException if the field cannot be parsed.
	 */
	Double getMin()
		throws InvalidArgumentException
		{
		return parseField(this.minField);
		}

	/**
	 * Sets the max value.
	 *
	 * @param max the max value. If null or Double.MAX_VALUE, the max field is set to blank.
	 */
	void setMax(final Double max)
		{
		// Double.MAX_VALUE likewise shows as blank for an unbounded upper limit.
		if (max == null || max.doubleValue() == Double.MAX_VALUE)
		  this.maxField.setText("");
		else
		  this.maxField.setText(Double.toString(max));
		}
	/**
	 * Provides the max value.
	 *
	 * @return the max value, or null if the field is blank.
	 * @throws InvalidArgumentException if the field cannot be parsed.
	 */
	Double getMax()
		throws InvalidArgumentException
		{
		return parseField(this.maxField);
		}

	/**
	 * Sets the initial guess value.
	 *
	 * @param guess the initial guess. If null, the guess field is left blank.
	 */
	void setGuess(final Double guess)
		{
		if (guess == null)
			this.guessField.setText("");
		else
			this.guessField.setText(Double.toString(guess));
		}
	/**
	 * Provides the initial guess.
	 *
	 * @return the initial guess, or null if the field is blank.
	 * @throws InvalidArgumentException if the field cannot be parsed.
	 */
	Double getGuess()
		throws InvalidArgumentException
		{
		return parseField(this.guessField);
		}

	/**
	 * Sets the output scale.
	 *
	 * @param scale the output scale to use. If null, the scale field is set to a blank value.
	 */
	void setScale(final Double scale)
		{
		if (scale == null)
			this.scaleField.setText("");
		else
			this.scaleField.setText(Double.toString(scale));
		}

	/**
	 * Provides the output scale.
	 *
	 * @return the output scale, or null if the field is blank.
	 * @throws InvalidArgumentException if the field cannot be parsed.
	 */
	Double getScale()
		throws InvalidArgumentException
		{
		return parseField(this.scaleField);
		}

	/**
	 * Attempts to parse a JTextField, returning a Double if possible.
	 * @param field the field to parse.
	 * @return the parsed Double, or null if the field is blank.
	 * @throws InvalidArgumentException if the field is not blank and cannot be parsed.
	 */
	static Double parseField(final JTextField field)
		throws InvalidArgumentException
		{
		String s = field.getText().trim();
		if (s.compareTo("") == 0)
			return null;
		else
			try
			{
			return new Double(s);
			}
		catch (NumberFormatException e)
			{
			throw new InvalidArgumentException("invalid number: " + s);
			}
		}

	}
