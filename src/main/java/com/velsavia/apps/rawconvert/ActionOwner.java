/*
 * Collects the settings of a raw-to-image conversion in one form and hands them to a
 * RawConverterWorker. The constructor fills the combo boxes, wires the add and remove buttons to
 * the file list model, and lays every labelled control out in a two-column grid, followed by the
 * inherited output and bottom panels. When doIt runs, it checks the file list, copies it in its
 * displayed order and parses each numeric field through readNumber. Only after all of that does it
 * build the worker, register it with addActionWorker and start it, so a bad entry stops the
 * conversion before any work begins.
 */
package com.velsavia.apps.rawconvert;

import com.velsavia.display.AppContext;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.nio.ByteOrder;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The RawConverter window, which owns the raw conversion: the user lists the headerless raw
 * files (one or more slices each), sets their data type, byte order, offsets, matrix, pixel
 * sizes, slice thickness and plane, and the output data type and format; the image is saved or
 * loaded into the viewer.
 */
public class ActionOwner extends ImageOrganiserFrame
{
	/** The raw input files. */
	private final DefaultListModel<File> files = new DefaultListModel<>();

	/** The input and output data types, and the output format. */
	private final JComboBox<InputDataType> inputTypeBox = new JComboBox<>(InputDataType.all());
	private final JComboBox<OutputType> outputTypeBox = new JComboBox<>(OutputType.all());
	private final JComboBox<String> formatBox = new JComboBox<>();

	/** The byte order, clipping and flips. */
	private final JCheckBox bigEndianBox = new JCheckBox("Big-endian");
	private final JCheckBox clipBox = new JCheckBox("Clip input to output range");
	private final JCheckBox flipXBox = new JCheckBox("Flip X");
	private final JCheckBox flipYBox = new JCheckBox("Flip Y");
	private final JCheckBox flipZBox = new JCheckBox("Reverse slices");

	/** The numbers. */
	private final JTextField offsetField = new JTextField("0", 6);
	private final JTextField sliceSkipField = new JTextField("0", 6);
	private final JTextField colsField = new JTextField("256", 5);
	private final JTextField rowsField = new JTextField("256", 5);
	private final JTextField xSizeField = new JTextField("1.0", 5);
	private final JTextField ySizeField = new JTextField("1.0", 5);
	private final JTextField thicknessField = new JTextField("1.0", 5);
	private final JTextField titleField = new JTextField(16);

	/** The plane of the slices. */
	private final JComboBox<MostLikePlane> planeBox = new JComboBox<>(MostLikePlane.values());

	/**
	 * Creates the window for the program on its own.
	 */
	public ActionOwner()
	{
		// Delegates to the main constructor with a null displayer.
		this(null);
	}

	/**
	 * Creates the window.
	 *
	 * @param displayer the viewer that opened the tool, or null.
	 */
	public ActionOwner(final AppContext displayer)
	{
		super(displayer, RawConverter.PROGRAM_NAME, Preferences.userNodeForPackage(ActionOwner.class));
		this.setActionDescription("raw conversion");
		this.doItButton.setText("Convert");
		// The format names are added in the order of RawConverter.imageClasses, and doIt maps the
		// selected index straight back into that array, so the box must hold exactly these items
		// in this order.
		for (Class c : RawConverter.imageClasses)
			this.formatBox.addItem(c.getSimpleName());
		this.planeBox.setSelectedItem(MostLikePlane.AXIAL);
		this.inputTypeBox.setSelectedItem(InputDataType.Short);
		this.outputTypeBox.setSelectedItem(OutputType.Short);

		JList<File> list = new JList<>(this.files);
		list.setVisibleRowCount(4);
		JButton addButton = new JButton("Add ...");
		// Files are appended after those already listed, in the order the chooser returns them;
		// addElement does not check for duplicates, so the same file can be listed twice. A new
		// chooser is made each time, so it always opens in the working directory.
		addButton.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
			chooser.setMultiSelectionEnabled(true);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				for (File f : chooser.getSelectedFiles())
					this.files.addElement(f);
		});
		JButton removeButton = new JButton("Remove");
		// Each selected value removes the first equal entry from the model, so selecting both
		// copies of a file listed twice removes both.
		removeButton.addActionListener(e -> {
			for (File f : list.getSelectedValuesList())
				this.files.removeElement(f);
		});
		JPanel filePanel = new JPanel(new GridBagLayout());
		GridBagConstrainer.constrain(filePanel, new JScrollPane(list), 0, 0, 1, 2,
			GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0, 0, 0, 0, 5);
		GridBagConstrainer.constrain(filePanel, addButton, 1, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(filePanel, removeButton, 1, 1, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0.0, 0.0, 0, 0, 0, 0);

		JPanel matrix = new JPanel();
		matrix.add(this.colsField);
		matrix.add(new JLabel("columns x"));
		matrix.add(this.rowsField);
		matrix.add(new JLabel("rows"));
		JPanel pixelSize = new JPanel();
		pixelSize.add(this.xSizeField);
		pixelSize.add(new JLabel("x"));
		pixelSize.add(this.ySizeField);
		pixelSize.add(new JLabel("mm"));
		JPanel flips = new JPanel();
		flips.add(this.flipXBox);
		flips.add(this.flipYBox);
		flips.add(this.flipZBox);

		JPanel panel = new JPanel(new GridBagLayout());
		// Each row pairs a label text with its control, in on-screen order; the empty labels keep
		// the check-box rows lined up in the control column.
		Object[][] rows = {{"Raw files:", filePanel}, {"Input data type:", this.inputTypeBox}, {"", this.bigEndianBox},
			{"Header bytes:", this.offsetField}, {"Bytes between slices:", this.sliceSkipField},
			{"Matrix:", matrix}, {"Pixel size:", pixelSize}, {"Slice thickness (mm):", this.thicknessField},
			{"Plane:", this.planeBox}, {"", flips}, {"Output data type:", this.outputTypeBox}, {"", this.clipBox},
			{"Output format:", this.formatBox}, {"Title:", this.titleField}};
		for (int i = 0; i < rows.length; i++)
		{
			GridBagConstrainer.constrain(panel, new JLabel((String)rows[i][0]), 0, i, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 2, 5, 2, 5);
			// Only row 0, the file list, fills both ways and takes vertical weight, so it alone
			// grows when the window is made taller; the other controls keep their preferred size
			// at the left of column 1.
			GridBagConstrainer.constrain(panel, (JComponent)rows[i][1], 1, i, 1, 1,
				i == 0 ? GridBagConstraints.BOTH : GridBagConstraints.NONE, GridBagConstraints.WEST,
				1.0, i == 0 ? 1.0 : 0.0, 2, 5, 2, 5);
		}
		// The inherited output and bottom panels go below the table, at rows rows.length and
		// rows.length + 1, spanning both columns.
		GridBagConstrainer.constrain(panel, this.outputPanel, 0, rows.length, 2, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(panel, this.bottomPanel, 0, rows.length + 1, 2, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		this.setContentPane(panel);
		this.pack();
	}

	/**
	 * Reads a number from a field.
	 *
	 * @param field the field.
	 * @param what  the name of the number, for the message.
	 * @return the number.
	 * @throws InvalidArgumentException if the text is not a number.
	 */
	private static float readNumber(final JTextField field, final String what) throws InvalidArgumentException
	{
		try
		{
			// Any text Float.parseFloat accepts is taken, such as "1e3" for 1000. Callers that
			// need an integer cast the result, which truncates toward zero, so "256.9" columns
			// become 256.
			return Float.parseFloat(field.getText().trim());
		}
		catch (NumberFormatException e)
		{
			// The message quotes the untrimmed text so the user sees exactly what was typed.
			throw new InvalidArgumentException("invalid " + what + ": " + field.getText());
		}
	}

	/**
	 * Starts the conversion of the listed files.
	 *
	 * @throws InvalidArgumentException if a setting is invalid.
	 */
	@Override
	public void doIt() throws InvalidArgumentException
	{
		// An empty list is rejected before any field is parsed.
		if (this.files.isEmpty())
			throw new InvalidArgumentException("please add the raw input files");
		File[] inputFiles = new File[this.files.size()];
		// copyInto keeps the list order, which is the order in which the files reach the worker.
		this.files.copyInto(inputFiles);
		String title = this.titleField.getText().trim();
		// Arguments are evaluated left to right, so when several fields are bad, the first in this
		// order (header size, then slice skip, columns, rows, thickness, pixel sizes) is the one
		// reported. An empty title is passed as null.
		RawConverterWorker worker = new RawConverterWorker((InputDataType)this.inputTypeBox.getSelectedItem(),
			(OutputType)this.outputTypeBox.getSelectedItem(), inputFiles,
			this.bigEndianBox.isSelected() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN,
			(int)readNumber(this.offsetField, "header size"), (int)readNumber(this.sliceSkipField, "slice skip"),
			new Dimension((int)readNumber(this.colsField, "number of columns"), (int)readNumber(this.rowsField, "number of rows")),
			readNumber(this.thicknessField, "slice thickness"),
			new float[] {readNumber(this.xSizeField, "pixel width"), readNumber(this.ySizeField, "pixel height")},
			(Class<? extends MultiSliceImage>)RawConverter.imageClasses[this.formatBox.getSelectedIndex()],
			(MostLikePlane)this.planeBox.getSelectedItem(), this.flipXBox.isSelected(), this.flipYBox.isSelected(),
			this.flipZBox.isSelected(), title.isEmpty() ? null : title, this, this.imageDisplayer,
			this.saveToDiskButton.isSelected(), this.clipBox.isSelected());
		// The worker is registered before execute, and execute comes last, once every setting has
		// been read.
		this.addActionWorker(worker);
		this.showStatus("converting ...");
		worker.execute();
	}
}
