package com.velsavia.apps.fuzzy;

import com.velsavia.display.AppContext;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.ReportGenerator;

import java.awt.GridBagConstraints;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The MS lesion finder window of the viewer: the fuzzy connector's window, whose connection is
 * run by the MS lesion finder, which adds the prior probability and edge affinities of the
 * registered templates. The extra settings are the weight of the prior probability and whether
 * the templates' slices are reversed.
 */
public class MsLesionFinderFrame extends FuzzyConnectorFrame
{
	/** The weight of the prior probability, between 0 and 1. */
	private final JTextField priorWeightField = new JTextField(Float.toString(MSLesionFinder.getW2()), 6);

	/** Whether the templates' slices are reversed. */
	private final JCheckBox reverseSlicesBox = new JCheckBox("Reverse template slices", MSLesionFinder.isReverseSlices());

	/**
	 * Creates the window.
	 *
	 * @param parent the viewer whose ROIs seed the lesions, or null.
	 */
	public MsLesionFinderFrame(final AppContext parent)
	{
		super(parent);
		this.setTitle("MS Lesion Finder");
		this.setActionDescription("MS lesion finding");
		JPanel lesionPanel = new JPanel();
		lesionPanel.setBorder(new TitledBorder("Lesion templates"));
		lesionPanel.add(new JLabel("Prior weight (0-1):"));
		lesionPanel.add(this.priorWeightField);
		lesionPanel.add(this.reverseSlicesBox);
		// RELATIVE puts the panel in the row after those the superclass added. pack then sizes the
		// window to include it.
		GridBagConstrainer.constrain(this.getContentPane(), lesionPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		this.pack();
	}

	/**
	 * Starts the MS lesion finder on the input images, seeded by the ROIs.
	 *
	 * @throws InvalidArgumentException if a setting is invalid.
	 */
	@Override
	public void doIt() throws InvalidArgumentException
	{
		// The weight is parsed and range-checked before any MSLesionFinder setting changes, so a
		// rejected value leaves them as they were.
		float priorWeight;
		try
		{
			priorWeight = Float.parseFloat(this.priorWeightField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			throw new InvalidArgumentException("invalid prior weight: " + this.priorWeightField.getText());
		}
		if (priorWeight < 0.0f || priorWeight > 1.0f)
			throw new InvalidArgumentException("the prior weight must be between 0 and 1");
		// These statics also give the initial field values of the next window made, so the
		// settings carry over.
		MSLesionFinder.setW2(priorWeight);
		MSLesionFinder.setReverseSlices(this.reverseSlicesBox.isSelected());
		// The busy cursor covers only loading the inputs and making the finder; execute runs it in
		// the background.
		this.busyCursors();
		this.showStatus("checking input images ...");
		try
		{
			MSLesionFinder finder = new MSLesionFinder(this.getSeedROIs(), this.loadImages(), this.getFuzzyThreshold(),
				this.isConnect3D(), this.isWriteVRML(), this.getInputSpecs(), null, null, priorWeight,
				this.chooseOutputFile(), this, (CanAddROIToFrame)this.imageDisplayer, this.reverseSlicesBox.isSelected(),
				false, (ReportGenerator.ReportType)null);
			// The finder is registered with the frame before execute starts it.
			this.addActionWorker(finder);
			finder.execute();
		}
		catch (ROIException | IOException e)
		{
			// ROI and I/O failures reach the caller as InvalidArgumentException, with the original
			// as the cause.
			throw new InvalidArgumentException(e.getMessage(), e);
		}
		finally
		{
			// The cursors come back even if making the finder fails.
			this.readyCursors();
		}
	}
}
