package com.velsavia.apps.particle;

import com.velsavia.display.AppContext;
import com.velsavia.io.UnsetFileException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.text.ParseException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The particle analysis window. The user types or picks an intensity expression and sets the
 * options of the analysis. Inside the viewer, the segmentation is previewed on one slice or the
 * whole image, and then committed to the viewer's image; on its own,
 * the user chooses an input image and the segmented image is saved.
 */
public class ParticleFrame extends ImageOrganiserFrame
{
	/** Example expressions, each with a description of the pixels it selects. */
	static final String[][] EXAMPLE_EXPRESSIONS = {
		{"GT 100", "greater than 100"},
		{"GE 100 && LT 200", "from 100 up to (not including) 200"},
		{"LT 50 || GT 200", "below 50 or above 200"},
		{"GT 100 !& LT 200", "not between 100 and 200 (exclusive)"},
		{"(GT 10 && LT 50) || GE 200", "between 10 and 50 (exclusive), or 200 and above"}};

	/** Set once the window has been closed, which ends the program that waits on it. */
	volatile boolean finished = false;

	/** The result of the last preview, reused by a commit with the same parameters. */
	ParticleSlice[] particleSlices = null;

	/** The parameters of the last analysis. */
	ParticleSegmentation lastParams = null;

	/** The analysis that is running, or null; the viewer checks it before it unloads its image. */
	public ParticleSegmenter analysisTask = null;

	/** The input image, when the window runs on its own. */
	private final ImageSelectionPanel inputPanel = new ImageSelectionPanel(true);

	/** The intensity expression. */
	private final JComboBox<String> expressionBox = new JComboBox<>();

	/** The part of complex pixels compared. */
	private final JComboBox<ComplexMode> complexBox = new JComboBox<>(ComplexMode.values());

	/** The options. */
	private final JCheckBox threeDBox = new JCheckBox("Connect in 3-D", true);
	private final JCheckBox fillHolesBox = new JCheckBox("Fill holes");
	private final JCheckBox edgeBox = new JCheckBox("Delete particles that touch the edge");

	/** The size limit. */
	private final JRadioButton anySizeButton = new JRadioButton("Any size", true);
	private final JRadioButton minSizeButton = new JRadioButton("At least");
	private final JRadioButton maxSizeButton = new JRadioButton("At most");
	private final JTextField sizeField = new JTextField("10", 6);

	/** The ranking. */
	private final JRadioButton allButton = new JRadioButton("All particles", true);
	private final JRadioButton largestButton = new JRadioButton("Largest");
	private final JRadioButton smallestButton = new JRadioButton("Smallest");
	private final JTextField countField = new JTextField("1", 6);

	/** Whether the preview is of the viewer's selected slice only. */
	private final JCheckBox selectedSliceBox = new JCheckBox("Selected slice only");

	/** Runs a preview; the viewer enables it while a slice is selected. */
	public final JButton analysisButton = new JButton("Preview");

	/**
	 * Creates the window for the program on its own.
	 */
	public ParticleFrame()
	{
		// A null viewer means the window runs on its own, with an input image chooser and a
		// Segment button.
		this(null);
	}

	/**
	 * Creates the window.
	 *
	 * @param displayer the viewer that opened the tool, or null.
	 */
	public ParticleFrame(final AppContext displayer)
	{
		// The preferences node is keyed on this class's package.
		super(displayer, Particle.PROGRAM_NAME, Preferences.userNodeForPackage(ParticleFrame.class));
		this.setActionDescription("particle analysis");
		// On its own, the main button segments and saves; in a viewer, it commits to the viewer's
		// image.
		this.doItButton.setText(displayer == null ? "Segment" : "Commit");
		// The box is editable, so any expression can be typed; the examples are only starting
		// points.
		this.expressionBox.setEditable(true);
		for (String[] example : EXAMPLE_EXPRESSIONS)
			this.expressionBox.addItem(example[0]);
		this.complexBox.setSelectedItem(ComplexMode.DEFAULT_COMPLEX_MODE);
		this.inputPanel.setFileLabel("Input image:");
		ButtonGroup sizeGroup = new ButtonGroup();
		JPanel sizePanel = new JPanel();
		// Only the radio buttons go into the group, so exactly one size choice is selected; the
		// field and label just sit beside them.
		for (JComponent c : new JComponent[] {this.anySizeButton, this.minSizeButton, this.maxSizeButton, this.sizeField, new JLabel("pixels")})
		{
			if (c instanceof JRadioButton)
				sizeGroup.add((JRadioButton)c);
			sizePanel.add(c);
		}
		ButtonGroup rankGroup = new ButtonGroup();
		JPanel rankPanel = new JPanel();
		// As for size: the group keeps one ranking choice selected, and the count field is laid
		// out with it.
		for (JComponent c : new JComponent[] {this.allButton, this.largestButton, this.smallestButton, this.countField})
		{
			if (c instanceof JRadioButton)
				rankGroup.add((JRadioButton)c);
			rankPanel.add(c);
		}
		JPanel previewPanel = new JPanel();
		previewPanel.add(this.selectedSliceBox);
		previewPanel.add(this.analysisButton);
		// A preview never commits. Invalid settings are shown to the user instead of being thrown
		// out of the listener.
		this.analysisButton.addActionListener(e -> {
			try
			{
				this.runAnalysis(false);
			}
			catch (InvalidArgumentException ex)
			{
				this.showError(ex.getMessage());
			}
		});

		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		// The input chooser is shown only on its own, because in a viewer the image is the
		// viewer's loaded one.
		if (displayer == null)
			GridBagConstrainer.constrain(panel, this.inputPanel, 0, row++, 2, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 5, 5, 5, 5);
		// Each row pairs a label with a component. The empty labels keep the check boxes aligned
		// in the second column.
		Object[][] rows = {{"Intensity expression:", this.expressionBox}, {"Complex mode:", this.complexBox},
			{"", this.threeDBox}, {"", this.fillHolesBox}, {"", this.edgeBox}, {"Size:", sizePanel},
			{"Keep:", rankPanel}};
		for (Object[] r : rows)
		{
			GridBagConstrainer.constrain(panel, new JLabel((String)r[0]), 0, row, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 2, 5, 2, 5);
			GridBagConstrainer.constrain(panel, (JComponent)r[1], 1, row++, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 2, 5, 2, 5);
		}
		// The preview controls only appear in a viewer, since a preview needs a loaded image and
		// slice to show on.
		if (displayer != null)
			GridBagConstrainer.constrain(panel, previewPanel, 0, row++, 2, 1,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 2, 5, 2, 5);
		GridBagConstrainer.constrain(panel, this.bottomPanel, 0, row, 2, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		this.setContentPane(panel);
		this.pack();
	}

	/**
	 * Reads a positive whole number from a field.
	 *
	 * @param field the field.
	 * @param what  the name of the number, for the message.
	 * @return the number.
	 * @throws InvalidArgumentException if the text is not a whole number.
	 */
	private static int readInt(final JTextField field, final String what) throws InvalidArgumentException
	{
		try
		{
			// Only the format is checked here, and surrounding spaces are allowed. Zero and
			// negatives pass, and ParticleSegmentation rejects values below 1.
			return Integer.parseInt(field.getText().trim());
		}
		catch (NumberFormatException e)
		{
			throw new InvalidArgumentException("invalid " + what + ": " + field.getText());
		}
	}

	/**
	 * Reads the parameters of the analysis from the window.
	 *
	 * @param image the image to analyse.
	 * @return the parameters.
	 * @throws InvalidArgumentException if a setting is invalid.
	 */
	private ParticleSegmentation readParams(final LoadableImage image) throws InvalidArgumentException
	{
		IntensityExpression expression;
		String text = (String)this.expressionBox.getSelectedItem();
		try
		{
			expression = IntensityExpression.parse(text);
		}
		catch (ParseException e)
		{
			throw new InvalidArgumentException("invalid intensity expression \"" + text + "\": " + e.getMessage());
		}
		// The numbers are read only when their option is chosen. Otherwise 0 is passed, so bad
		// text in an unused field never blocks the analysis.
		boolean sized = !this.anySizeButton.isSelected();
		boolean ranked = !this.allButton.isSelected();
		return new ParticleSegmentation(image, expression, (ComplexMode)this.complexBox.getSelectedItem(),
			this.threeDBox.isSelected(), this.fillHolesBox.isSelected(), this.edgeBox.isSelected(),
			this.largestButton.isSelected(), this.smallestButton.isSelected(),
			this.minSizeButton.isSelected(), this.maxSizeButton.isSelected(),
			sized ? readInt(this.sizeField, "number of pixels") : 0,
			ranked ? readInt(this.countField, "number of particles") : 0);
	}

	/**
	 * Runs the analysis: commits it in the viewer, or segments the chosen image and saves it.
	 *
	 * @throws InvalidArgumentException if a setting is invalid.
	 */
	@Override
	public void doIt() throws InvalidArgumentException
	{
		this.runAnalysis(true);
	}

	/**
	 * Runs a preview or a commit in the viewer, or the analysis of an image on its own.
	 *
	 * @param commit whether the segmentation is committed (always, on its own).
	 * @throws InvalidArgumentException if a setting is invalid.
	 */
	private void runAnalysis(final boolean commit) throws InvalidArgumentException
	{
		// Only one analysis may run at a time; a finished task may be replaced.
		if (this.analysisTask != null && !this.analysisTask.isDone())
			throw new InvalidArgumentException("an analysis is already running");
		final ParticleSegmenter task;
		if (this.imageDisplayer == null)
		{
			MultiSliceImage image;
			try
			{
				// On its own, the image is opened again from its file on every run.
				image = MultiSliceImage.getInstance(this.inputPanel.getFile().getPath());
			}
			catch (UnsetFileException e)
			{
				throw new InvalidArgumentException("please choose an input image");
			}
			catch (MultiSliceImageException | IOException e)
			{
				throw new InvalidArgumentException("problem opening input image: " + e.getMessage());
			}
			task = new ParticleSegmenter(this, this.readParams(image), image);
		}
		else
		{
			if (this.imageDisplayer.getLoadedImage() == null)
				throw new InvalidArgumentException("no image is loaded");
			ParticleSegmentation params = this.readParams(this.imageDisplayer.getLoadedImage());
			// A slice is restricted only for a preview; a commit always covers the whole image.
			// Because equals also compares singleSlice, a single-slice preview's parameters never
			// equal a commit's.
			if (!commit && this.selectedSliceBox.isSelected() && this.imageDisplayer instanceof CanAddROIToFrame)
			{
				params.singleSlice = ((CanAddROIToFrame)this.imageDisplayer).getSelectedSlice();
				if (params.singleSlice == null)
					throw new InvalidArgumentException("please select a slice");
			}
			// The last parameters are passed so that a commit matching the last preview can reuse
			// particleSlices.
			task = new ParticleSegmenter(this, this.imageDisplayer, params, this.lastParams, commit);
		}
		// The task is stored before it starts, so that a second run is refused and cancel can
		// reach it.
		this.analysisTask = task;
		this.showStatus("analysing ...");
		task.execute();
	}

	/**
	 * Cancels the running analysis, if any.
	 */
	public void cancel()
	{
		if (this.analysisTask != null)
			this.analysisTask.cancel(true);
	}

	/**
	 * Shows or hides the window; hiding it cancels the analysis and ends a program that waits.
	 *
	 * @param show true to show.
	 */
	@Override
	public void setVisible(final boolean show)
	{
		if (!show)
		{
			// The analysis is cancelled and finished is set before the window is hidden, so a
			// program waiting on finished does not end while the task runs.
			this.cancel();
			this.finished = true;
		}
		super.setVisible(show);
	}
}
