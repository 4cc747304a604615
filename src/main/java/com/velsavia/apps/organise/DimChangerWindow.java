package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.util.CancelledException;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * The DimChanger window: the user lists the input images and chooses the dimensionality of the
 * output; the result is saved under a base name that the user chooses, or (3 or 4 dimensions)
 * loaded into the viewer.
 */
public class DimChangerWindow extends ConcatenatorWindow
{
	/** The output dimensionality. */
	final JComboBox<Integer> dimBox = new JComboBox<>(new Integer[] {2, 3, 4});

	/**
	 * Creates the window for the program on its own.
	 */
	public DimChangerWindow()
	{
		this(null);
	}

	/**
	 * Creates the window.
	 *
	 * @param displayer the viewer that opened the tool, or null.
	 */
	public DimChangerWindow(final AppContext displayer)
	{
		super(displayer, DimChanger.toolName, "dimensionality change");
		this.doItButton.setText("Change");
		// Three dimensions is the default choice; the box offers only 2, 3 and 4, which the worker
		// also checks.
		this.dimBox.setSelectedItem(3);
		GridBagConstrainer.constrain(this.outputPanel, new JLabel("Output dimensions:"), 2, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(this.outputPanel, this.dimBox, 3, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 5, 0, 5);
		this.pack();
	}

	/**
	 * One input image is enough.
	 */
	@Override
	int minInputs()
	{
		// A single input still makes sense: its slices can be split into 2-D images or regrouped
		// as a volume.
		return 1;
	}

	/**
	 * Asks for the output base name when saving, then creates the worker.
	 */
	@Override
	MonitorWorker createWorker(final MultiSliceImage[] images)
		throws InvalidArgumentException, CancelledException
	{
		String baseName = null;
		// A base name is asked for only when saving. Otherwise it stays null and the worker loads
		// its single output into the viewer, so the worker rejects 2 dimensions or a missing
		// viewer in that case.
		if (this.saveToDiskButton.isSelected())
		{
			JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
			chooser.setDialogTitle("Output image base name");
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				throw new CancelledException("cancelled");
			baseName = chooser.getSelectedFile().getPath();
		}
		try
		{
			// Progress is shown by this window, so printing to standard output is off.
			return new DimChangerWorker(images, baseName, (Integer)this.dimBox.getSelectedItem(), false,
										this, this.imageDisplayer);
		}
		catch (InvalidImageException e)
		{
			// Callers of this method handle only InvalidArgumentException, so read errors are
			// rewrapped with their message and cause.
			throw new InvalidArgumentException(e.getMessage(), e);
		}
	}
}
