package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;
import com.velsavia.io.UnsetFileException;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.util.CancelledException;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The SliceExtractor window: the user chooses an input image and the slices to extract (odd,
 * even, every n-th, a list, or all but a list, optionally between a first and a last slice), and
 * the extracted slices are saved or loaded into the viewer.
 */
public class ExtractorWindow extends ImageOrganiserFrame
{
	/** The input image. */
	private final ImageSelectionPanel inputPanel = new ImageSelectionPanel(true);

	/** The kinds of selection. */
	private final JRadioButton oddButton = new JRadioButton("Odd slices", true);
	private final JRadioButton evenButton = new JRadioButton("Even slices");
	private final JRadioButton stepButton = new JRadioButton("Every n-th slice, n =");
	private final JRadioButton listButton = new JRadioButton("Slice numbers:");
	private final JRadioButton excludeButton = new JRadioButton("All slices except:");

	/** The step, the slice lists, and the first and last slices. */
	private final JTextField stepField = new JTextField("2", 4);
	private final JTextField listField = new JTextField(12);
	private final JTextField excludeField = new JTextField(12);
	private final JTextField firstField = new JTextField(4);
	private final JTextField lastField = new JTextField(4);

	/**
	 * Creates the window for the program on its own.
	 */
	public ExtractorWindow()
	{
		this(null);
	}

	/**
	 * Creates the window.
	 *
	 * @param displayer the viewer that opened the tool, or null.
	 */
	public ExtractorWindow(final AppContext displayer)
	{
		// Settings are kept in a preference node named after the program, under this package's
		// node.
		super(displayer, SliceExtractor.PROGRAM_NAME, Preferences.userNodeForPackage(ExtractorWindow.class).node(SliceExtractor.PROGRAM_NAME));
		this.setActionDescription("slice extraction");
		this.doItButton.setText("Extract");
		this.inputPanel.setFileLabel("Input image:");

		ButtonGroup group = new ButtonGroup();
		JPanel selPanel = new JPanel(new GridBagLayout());
		selPanel.setBorder(new TitledBorder("Slices to extract"));
		JRadioButton[] buttons = {this.oddButton, this.evenButton, this.stepButton, this.listButton, this.excludeButton};
		// The fields line up with the buttons by index. Odd and even slices take no value, so they
		// have no field.
		JTextField[] fields = {null, null, this.stepField, this.listField, this.excludeField};
		for (int i = 0; i < buttons.length; i++)
		{
			group.add(buttons[i]);
			GridBagConstrainer.constrain(selPanel, buttons[i], 0, i, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 5, 0, 5);
			if (fields[i] != null)
				GridBagConstrainer.constrain(selPanel, fields[i], 1, i, 3, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		}
		// Row 5 follows the five selection rows 0 to 4. The first-slice and last-slice controls
		// sit in columns 1 to 3, the span the fields above use.
		GridBagConstrainer.constrain(selPanel, new JLabel("First slice:"), 0, 5, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 5, 5, 0, 5);
		GridBagConstrainer.constrain(selPanel, this.firstField, 1, 5, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 5, 5, 0, 5);
		GridBagConstrainer.constrain(selPanel, new JLabel("Last slice:"), 2, 5, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 5, 5, 0, 5);
		GridBagConstrainer.constrain(selPanel, this.lastField, 3, 5, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 5, 5, 0, 5);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstrainer.constrain(panel, this.inputPanel, 0, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 5, 5, 5, 5);
		GridBagConstrainer.constrain(panel, selPanel, 0, 1, 1, 1,
			GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(panel, this.outputPanel, 0, 2, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(panel, this.bottomPanel, 0, 3, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		this.setContentPane(panel);
		this.pack();
	}

	/**
	 * Reads an optional whole number from a field.
	 *
	 * @param field the field.
	 * @param what  the name of the value, for the message.
	 * @return the number, or null if the field is empty.
	 * @throws InvalidArgumentException if the text is not a whole number.
	 */
	private static Integer readInteger(final JTextField field, final String what) throws InvalidArgumentException
	{
		String text = field.getText().trim();
		// An empty field gives null, which leaves that value unset. Range checks are not made
		// here, and a leading sign such as "-3" is accepted.
		if (text.isEmpty())
			return null;
		try
		{
			return Integer.valueOf(text);
		}
		catch (NumberFormatException e)
		{
			throw new InvalidArgumentException("invalid " + what + ": " + text);
		}
	}

	/**
	 * Opens the input image and starts the extraction.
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
			// No input file has been chosen yet.
			throw new InvalidArgumentException("please choose an input image");
		}
		MultiSliceImage image;
		try
		{
			// The image is opened before any field is parsed, so an unreadable image is reported
			// before invalid numbers.
			image = MultiSliceImage.getInstance(inputFile.getPath());
		}
		catch (MultiSliceImageException | IOException e)
		{
			throw new InvalidArgumentException("problem opening input image: " + e.getMessage());
		}
		// The step is read only when its button is selected, so bad text in the step field does
		// not block other kinds of selection.
		Integer step = this.stepButton.isSelected() ? readInteger(this.stepField, "slice step") : null;
		String list = null;
		// Only the list belonging to the selected button is passed. The exclude flag tells the
		// worker whether the list is kept or left out.
		if (this.listButton.isSelected())
			list = this.listField.getText().trim();
		else if (this.excludeButton.isSelected())
			list = this.excludeField.getText().trim();
		try
		{
			SliceExtractionWorker worker = new SliceExtractionWorker(this.oddButton.isSelected(),
				this.evenButton.isSelected(), readInteger(this.firstField, "first slice"),
				readInteger(this.lastField, "last slice"), step, list, this.excludeButton.isSelected(),
				image, true, this, this.imageDisplayer, this.saveToDiskButton.isSelected());
			// The worker is registered with this window before it starts running.
			this.addActionWorker(worker);
			this.showStatus("extracting slices ...");
			worker.execute();
		}
		catch (CancelledException e)
		{
			this.showStatus("cancelled");
		}
	}
}
