package com.velsavia.apps.fitter;

import com.velsavia.util.Beep;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Panel for setting the variables for functional fitting.
 */
class FitVariablesPanel extends JPanel
{
	/**
	 * The maximum number of permitted variables.
	 */
	public static final int MAX_VARS = 10;

	/**
	 * A holder for the FitVariablePanels.
	 */
	private List varPanels = new LinkedList();

	/**
	 * The label for the variable count spinner.
	 */
	private JLabel countLabel = new JLabel("Number of fit variables: ");

	/**
	 * The spinner for entering the number of fit variables.
	 */
	private JSpinner countSpinner = new JSpinner(new SpinnerNumberModel(1, 1, MAX_VARS, 1));

	/**
	 * The frame which is logically the parent frame of this panel.
	 * Used for refreshing the frame size as variables are added/removed.
	 */
	private JFrame parentFrame = null;

	/**
	 * The constructor.
	 *
	 * @param parentFrame the frame which is logically the parent frame of this panel.
	 */
	FitVariablesPanel(final JFrame parentFrame)
	{
		super();
		this.parentFrame = parentFrame;

		this.setLayout(new GridBagLayout());
		this.setBorder(new TitledBorder("Fit variables"));
		FitVariablePanel firstPanel = new FitVariablePanel();
		this.varPanels.add(firstPanel);

		// configure the spinner
		this.countSpinner.setToolTipText("Set the number of fit variables (max. 10)");
		this.countSpinner.addChangeListener(new SpinnerChangeListener());

		// add the label and spinner
		GridBagConstrainer.constrain(this, countLabel,
									 0, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST,
									 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, countSpinner,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST,
									 0.0, 0.0, 0, 0, 0, 0);

		// filler
		GridBagConstrainer.constrain(this, new JPanel(),
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
									 1.0, 0.0, 0, 0, 0, 0);

		// add the first var panel
		GridBagConstrainer.constrain(this, firstPanel,
									 0, GridBagConstraints.RELATIVE, 3, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
	}

	/**
	 * Provides the number of fit variables.
	 *
	 * @return the number of fit variables.
	 */
	int getVarCount()
	{
		return this.varPanels.size();
	}

	/**
	 * Changes the number of variables, either adding or removing them as necessary.
	 *
	 * @param n the new number of variables.
	 * @throws InvalidArgumentException if n is not in range 1..{@link #MAX_VARS}.
	 */
	void setVarCount(final int n)
		throws InvalidArgumentException
	{
		// The same 1..MAX_VARS range as the count spinner model.
		if (n <= 0 || n > MAX_VARS)
			throw new InvalidArgumentException("invalid number of variables: " + n);

		// Panels are removed from the end, so the values in the remaining first n panels are kept.
		while (this.varPanels.size() > n)
		{
			// The component is removed from the layout before the list entry, as the list gives
			// the panel to remove.
			this.remove((FitVariablePanel)this.varPanels.get(this.varPanels.size() - 1));
			this.varPanels.remove(this.varPanels.size() - 1);
		}

		while (this.varPanels.size() < n)
		{
			FitVariablePanel fpv = new FitVariablePanel();
			// RELATIVE row with width 3 puts each new panel on its own row below the last,
			// spanning the label, spinner and filler columns.
			GridBagConstrainer.constrain(this, fpv,
										 0, GridBagConstraints.RELATIVE, 3, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
										 1.0, 0.0, 0, 0, 0, 0);
			this.varPanels.add(fpv);
		}

		// Packing lets the parent frame grow or shrink to fit the changed number of rows.
		this.packFrame();
		// Setting the spinner fires its listener, which calls this method again with the same n;
		// that call finds nothing to add or remove, so no loop results.
		this.countSpinner.setValue(new Integer(n));

	}

	/**
	 * Sets the values for the specific FitVariable panel.
	 *
	 * @param n      the index of the FitVariablePanel to be changed, in range 0 .. {@link #getVarCount}-1.
	 * @param name   the variable name.
	 * @param min    the minimum limit. If null, the field is cleared.
	 * @param max    the maximum limit. If null, the field is cleared.
	 * @param guess  the initial guess. If null, the field is cleared.
	 * @param scale  the output scale. If null, the field is cleared.
	 * @throws InvalidArgumentException if n is not in range 0 .. {@link #getVarCount}-1.
	 */
	void setVariable(int n, String name, Double min, Double max, Double guess, Double scale)
		throws InvalidArgumentException
	{
		if (n < 0 || n >= this.varPanels.size())
			throw new InvalidArgumentException("invalid variable index: " + n);
		FitVariablePanel fpv = (FitVariablePanel)this.varPanels.get(n);
		fpv.setValues(name, min, max, guess, scale);
	}

	/**
	 * Sets the values for the specific FitVariable panel.
	 *
	 * @param n   the index of the FitVariablePanel to be changed, in range 0 .. {@link #getVarCount}-1.
	 * @param var the variable.
	 * @throws InvalidArgumentException if n is not in range 0 .. {@link #getVarCount}-1.
	 */
	void setVariable(int n, FitVariable var)
		throws InvalidArgumentException
	{
		// A null var fails here with a NullPointerException.
		this.setVariable(n, var.getName(), var.getMin(), var.getMax(), var.getGuess(), var.getScale());
	}

	/**
	 * A ChangeListener for the JSpinner which allows the number of fit variables to be changed.
	 */
	class SpinnerChangeListener implements ChangeListener
	{
		@Override
		public void stateChanged(ChangeEvent event)
		{
			JSpinner theSpinner = (JSpinner)event.getSource();
			Integer val = (Integer)theSpinner.getValue();
			try
			{
				// Reached also when setVarCount sets the spinner itself; that repeat call changes
				// nothing.
				setVarCount(val);
			}
			catch (InvalidArgumentException iae)
			{
				showError(iae.getMessage());
			}
		}
	}

	/**
	 * Provides the fit variables as FitVariable objects.
	 *
	 * @return an array of FitVariable objects, or null if there are no variable panels.
	 * @throws InvalidArgumentException if one or more of the
	 *                                  {@link #varPanels} do not contain all parseable fit variable data: null name, etc.
	 */
	FitVariable[] getFitVars()
		throws InvalidArgumentException
	{
		// Never zero after construction, since the first panel is added in the constructor and
		// setVarCount keeps at least one.
		int dim = this.varPanels.size();
		if (dim == 0)
			return null;
		FitVariable[] fitVars = new FitVariable[dim];
		for (int i = 0; i < dim; i++)
			fitVars[i] = ((FitVariablePanel)this.varPanels.get(i)).toFitVariable();
		return fitVars;
	}

	/**
	 * Packs the {@link #parentFrame}.
	 */
	void packFrame()
	{
		if (this.parentFrame != null)
			this.parentFrame.pack();
	}

	/**
	 * Makes a beep and displays an error message.
	 *
	 * @param message A message to display in the JOptionPane.
	 */
	void showError(final String message)
	{
		Beep.boop();
		JOptionPane.showMessageDialog(this, "Error: " + message + ".", "Error!", JOptionPane.ERROR_MESSAGE);
	}
}
