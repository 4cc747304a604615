package com.velsavia.geom3d;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * The fidelity of a surface: how many voxels the image is resampled to before the surface is
 * made.
 */
public enum Fidelity
{
	/** A coarse surface, from at most 32 x 32 x 32 voxels. */
	LOW("Low", 32 * 32 * 32),
	/** A medium surface, from at most 64 x 64 x 64 voxels. */
	MEDIUM("Medium", 64 * 64 * 64),
	/** A fine surface, from at most 128 x 128 x 128 voxels. */
	HIGH("High", 128 * 128 * 128);

	/** The label shown to the user. */
	private final String label;

	/** The largest number of voxels. */
	private final int nVoxels;

	/**
	 * Creates a fidelity.
	 * @param label the label shown to the user.
	 * @param nVoxels the largest number of voxels.
	 */
	Fidelity(String label, int nVoxels)
	{
		this.label = label;
		this.nVoxels = nVoxels;
	}

	/**
	 * @return the largest number of voxels that the image is resampled to.
	 */
	public int getNVoxels()
	{
		return this.nVoxels;
	}

	@Override
	public String toString()
	{
		return this.label;
	}

	/**
	 * A panel of radio buttons to choose the fidelity; MEDIUM is chosen at first.
	 */
	public static class Panel extends JPanel
	{
		/** The buttons, one for each fidelity. */
		private final JRadioButton[] buttons = new JRadioButton[Fidelity.values().length];

		/**
		 * Creates the panel.
		 */
		public Panel()
		{
			this.setBorder(new TitledBorder("Surface fidelity"));
			ButtonGroup group = new ButtonGroup();
			for (Fidelity fidelity : Fidelity.values())
			{
				JRadioButton button = new JRadioButton(fidelity.toString());
				// The tooltip shows the raw count, such as 262144 for MEDIUM (64 x 64 x 64).
				button.setToolTipText("Make the surface from at most " + fidelity.nVoxels + " voxels");
				// The ButtonGroup keeps one button selected, and MEDIUM is the first.
				button.setSelected(fidelity == MEDIUM);
				group.add(button);
				// Buttons are stored by ordinal, so getFidelity and setFidelity map between
				// buttons and values in the order of values().
				this.buttons[fidelity.ordinal()] = button;
				this.add(button);
			}
		}

		/**
		 * Adds a listener told when the user chooses a fidelity.
		 * @param listener the listener.
		 */
		public void addActionListener(ActionListener listener)
		{
			// Each button gets the listener; only a click fires it, not setFidelity.
			for (JRadioButton button : this.buttons)
				button.addActionListener(listener);
		}

		/**
		 * @return the fidelity chosen.
		 */
		public Fidelity getFidelity()
		{
			for (Fidelity fidelity : Fidelity.values())
				if (this.buttons[fidelity.ordinal()].isSelected())
					return fidelity;
			// Reached only if no button is selected.
			return MEDIUM;
		}

		/**
		 * Chooses a fidelity.
		 * @param fidelity the fidelity.
		 */
		public void setFidelity(Fidelity fidelity)
		{
			// The ButtonGroup deselects the others; no action event is fired.
			this.buttons[fidelity.ordinal()].setSelected(true);
		}
	}
}
