package com.velsavia.geom3d;

import com.velsavia.util.GridBagConstrainer;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A dialog to look at the scene from a given distance, azimuth (about the z axis, from the x axis)
 * and elevation (above the x-y plane).
 */
class SetViewDialog extends JDialog
{
	/** Radians in a degree. */
	private static final double DEGREES_TO_RADIANS = Math.PI / 180.0;

	/** The distance of the viewer from the centre, in mm. */
	final JSpinner radiusSpinner = new JSpinner(new SpinnerNumberModel(500.0, 1.0, 100000.0, 10.0));

	/** The azimuth in degrees. */
	final JSpinner azimuthSpinner = new JSpinner(new SpinnerNumberModel(-135.0, -360.0, 360.0, 5.0));

	/** The elevation in degrees. */
	final JSpinner elevationSpinner = new JSpinner(new SpinnerNumberModel(10.0, -90.0, 90.0, 5.0));

	/**
	 * Creates the dialog.
	 * @param frame the 3-D viewer.
	 */
	SetViewDialog(final ImageDisplayFrame3D frame)
	{
		// Not modal, so the viewer can still be used while the dialog is open.
		super(frame, "Set View", false);
		Container pane = this.getContentPane();
		pane.setLayout(new GridBagLayout());
		String[] labels = {"Distance (mm):", "Azimuth (degrees):", "Elevation (degrees):"};
		JSpinner[] spinners = {this.radiusSpinner, this.azimuthSpinner, this.elevationSpinner};
		for (int i = 0; i < 3; i++)
		{
			GridBagConstrainer.constrain(pane, new JLabel(labels[i]), 0, i, 1, 1,
			                             GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 2, 2, 2, 2);
			GridBagConstrainer.constrain(pane, spinners[i], 1, i, 1, 1,
			                             GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 2, 2, 2, 2);
		}
		JButton applyButton = new JButton("Apply");
		applyButton.setToolTipText("Look at the scene from this point");
		applyButton.addActionListener(e -> this.apply(frame));
		JButton closeButton = new JButton("Close");
		// Close only hides the dialog. It is kept with its values for the next time it is shown.
		closeButton.addActionListener(e -> this.setVisible(false));
		GridBagConstrainer.constrain(pane, applyButton, 0, 3, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 2, 2, 2, 2);
		GridBagConstrainer.constrain(pane, closeButton, 1, 3, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 2, 2, 2, 2);
		this.pack();
		this.setLocationRelativeTo(frame);
	}

	/**
	 * Sets the view of the frame's canvas.
	 * @param frame the 3-D viewer.
	 */
	void apply(ImageDisplayFrame3D frame)
	{
		// The spinners hold degrees and the canvas takes radians: -135 degrees becomes about
		// -2.356. The values are read through Number so the exact boxed type the model returns
		// does not matter.
		if (frame.getCanvas3D() != null)
			frame.getCanvas3D().setView(((Number)this.radiusSpinner.getValue()).floatValue(),
			                            (float)(((Number)this.azimuthSpinner.getValue()).doubleValue() * DEGREES_TO_RADIANS),
			                            (float)(((Number)this.elevationSpinner.getValue()).doubleValue() * DEGREES_TO_RADIANS));
	}
}
