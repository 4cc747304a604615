/*
 * Builds the resample form and, when the user runs it, turns the form into the arguments of an
 * ImageResampleWorker. The constructor lays out the input chooser, the option rows and the
 * inherited output and bottom panels. doIt reads the fields in order: input file, then the crop,
 * size and pad lists, then the image itself. Any fault is reported as an InvalidArgumentException
 * before a worker exists. The worker is then registered with the frame and started in the
 * background.
 */
package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;
import com.velsavia.io.UnsetFileException;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.SubSampleType;
import com.velsavia.util.FloatListParser;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.IntegerListParser;
import com.velsavia.util.IntegerRangeListParser;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The Resample window, which hosts the image resample worker: the user chooses an input image,
 * an optional crop (lo:hi for each dimension, from 1), a new size (samples or pixel sizes in mm
 * for each dimension), an optional pad, the interpolation and sub-sampling, and an optional new
 * orientation.
 */
public class WorkerHost extends ImageOrganiserFrame
{
	/** The input image. */
	private final ImageSelectionPanel inputPanel = new ImageSelectionPanel(true);

	/** The crop, size and pad lists. */
	private final JTextField cropField = new JTextField(16);
	/**
	 * The meaning of this list depends on the two radio buttons below: whole sample counts, or
	 * pixel sizes in millimetres.
	 */
	private final JTextField sizeField = new JTextField(16);
	private final JTextField padField = new JTextField(16);

	/** Whether the size list holds sample counts or pixel sizes. */
	private final JRadioButton countsButton = new JRadioButton("samples", true);
	/**
	 * doIt checks only this button; when it is not selected, the size list is read as sample
	 * counts.
	 */
	private final JRadioButton mmButton = new JRadioButton("pixel sizes (mm)");

	/** The interpolation, the sub-sampling, and the orientations. */
	private final JComboBox<InterpolationType> interpolationBox = new JComboBox<>(InterpolationType.values());
	private final JComboBox<SubSampleType> subSampleBox = new JComboBox<>(SubSampleType.values());
	/**
	 * The first entry is a plain string, so doIt passes null for it rather than a plane.
	 */
	private final JComboBox<Object> newOrientBox = new JComboBox<>(new Object[] {"unchanged", MostLikePlane.AXIAL, MostLikePlane.CORONAL, MostLikePlane.SAGITTAL});
	/**
	 * As with the new orientation, "from image" is not a MostLikePlane and reaches the worker as
	 * null.
	 */
	private final JComboBox<Object> oldOrientBox = new JComboBox<>(new Object[] {"from image", MostLikePlane.AXIAL, MostLikePlane.CORONAL, MostLikePlane.SAGITTAL});
	private final JCheckBox reverseBox = new JCheckBox("Slices reversed");

	/**
	 * Creates the window for the program on its own.
	 */
	public WorkerHost()
	{
		// A null viewer makes the window run as a program on its own.
		this(null);
	}

	/**
	 * Creates the window.
	 *
	 * @param displayer the viewer that opened the tool, or null.
	 */
	public WorkerHost(final AppContext displayer)
	{
		// Settings are kept in a child node named after the program, under this package's
		// preferences node.
		super(displayer, Resample.PROGRAM_NAME, Preferences.userNodeForPackage(WorkerHost.class).node(Resample.PROGRAM_NAME));
		this.setActionDescription("resampling");
		this.doItButton.setText("Resample");
		this.inputPanel.setFileLabel("Input image:");
		this.interpolationBox.setSelectedItem(InterpolationType.LINEAR);
		this.subSampleBox.setSelectedItem(SubSampleType.BY_AVERAGING);
		// The group makes the two buttons exclusive, so exactly one unit is selected; samples is
		// the default.
		ButtonGroup group = new ButtonGroup();
		group.add(this.countsButton);
		group.add(this.mmButton);
		JPanel sizeUnits = new JPanel();
		sizeUnits.add(this.countsButton);
		sizeUnits.add(this.mmButton);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstrainer.constrain(panel, this.inputPanel, 0, 0, 2, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 5, 5, 5, 5);
		// Each row pairs a label text with its component; an empty text leaves that label cell
		// blank.
		Object[][] rows = {
			{"Crop (lo:hi,...):", this.cropField}, {"New size:", this.sizeField}, {"", sizeUnits},
			{"Pad to:", this.padField}, {"Interpolation:", this.interpolationBox},
			{"Sub-sampling:", this.subSampleBox}, {"New orientation:", this.newOrientBox},
			{"Original orientation:", this.oldOrientBox}, {"", this.reverseBox}};
		for (int i = 0; i < rows.length; i++)
		{
			// Rows start at grid row 1 because row 0 holds the input panel across both columns.
			GridBagConstrainer.constrain(panel, new JLabel((String)rows[i][0]), 0, i + 1, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 2, 5, 2, 5);
			GridBagConstrainer.constrain(panel, (JComponent)rows[i][1], 1, i + 1, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 2, 5, 2, 5);
		}
		// With nine option rows, the output panel goes in grid row 10 and the bottom panel in row
		// 11.
		GridBagConstrainer.constrain(panel, this.outputPanel, 0, rows.length + 1, 2, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(panel, this.bottomPanel, 0, rows.length + 2, 2, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		this.setContentPane(panel);
		this.pack();
	}

	/**
	 * Opens the input image, reads the settings and starts the resample worker.
	 *
	 * @throws InvalidArgumentException if the settings are invalid.
	 */
	@Override
	public void doIt() throws InvalidArgumentException
	{
		File inputFile;
		try
		{
			inputFile = this.inputPanel.getFile();
		}
		catch (UnsetFileException e)
		{
			// An unset input file is turned into a message for the user.
			throw new InvalidArgumentException("please choose an input image");
		}
		// A list left blank stays null, which the worker receives as "no crop", "no new size" or
		// "no pad".
		int[][] cropDims = null;
		int[] sizes = null;
		float[] pixelSizes = null;
		int[] padDims = null;
		try
		{
			if (!this.cropField.getText().trim().isEmpty())
			{
				cropDims = new IntegerRangeListParser(this.cropField.getText().trim()).getList(1, Integer.MAX_VALUE);
				for (int[] pair : cropDims)
				{
					// The user counts from 1 and the image from 0, so both ends of each pair are
					// shifted down by one: "1:64,1:64" becomes {0,63},{0,63}.
					pair[0]--;
					pair[1]--;
				}
			}
			if (!this.sizeField.getText().trim().isEmpty())
			{
				// Only one of the two size arrays is filled; the other stays null.
				if (this.mmButton.isSelected())
					pixelSizes = new FloatListParser(this.sizeField.getText().trim()).getList(Float.MIN_VALUE, Float.MAX_VALUE);
				else
					sizes = new IntegerListParser(this.sizeField.getText().trim()).getList(1, Integer.MAX_VALUE);
			}
			if (!this.padField.getText().trim().isEmpty())
				padDims = new IntegerListParser(this.padField.getText().trim()).getList(1, Integer.MAX_VALUE);
		}
		catch (ParseException e)
		{
			// Parse errors are rewrapped so that every fault in doIt reaches the caller as the
			// same exception type.
			throw new InvalidArgumentException(e.getMessage());
		}
		MultiSliceImage image;
		try
		{
			// The image is opened only after all lists have parsed, so a mistyped setting is
			// reported before any file is read.
			image = MultiSliceImage.getInstance(inputFile.getPath());
		}
		catch (MultiSliceImageException | IOException e)
		{
			throw new InvalidArgumentException("problem opening input image: " + e.getMessage());
		}
		Object newOrient = this.newOrientBox.getSelectedItem();
		Object oldOrient = this.oldOrientBox.getSelectedItem();
		// A combo entry that is not a MostLikePlane becomes null, and the whole choice is passed
		// to the worker.
		ImageResampleWorker worker = new ImageResampleWorker(image, cropDims, sizes, pixelSizes, padDims,
			newOrient instanceof MostLikePlane ? (MostLikePlane)newOrient : null,
			oldOrient instanceof MostLikePlane ? (MostLikePlane)oldOrient : null,
			this.reverseBox.isSelected(), (InterpolationType)this.interpolationBox.getSelectedItem(),
			(SubSampleType)this.subSampleBox.getSelectedItem(), this, this.imageDisplayer,
			this.saveToDiskButton.isSelected());
		// The worker is registered with the frame and the status is set before execute starts it
		// off the event thread.
		this.addActionWorker(worker);
		this.showStatus("resampling ...");
		worker.execute();
	}
}
