package com.velsavia.apps.fitter;

import com.velsavia.display.AppContext;
import com.velsavia.expression.Expression;
import com.velsavia.expression.Variable;
import com.velsavia.graph.DataSet;
import com.velsavia.graph.PlotFrame;
import com.velsavia.io.UnsetFileException;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.ImageSelectionGroupPanel;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The window of the Fitter: the user enters a formula, the name and scale of the independent
 * variable, a threshold and the fit variables, and gives each image its value of the independent
 * variable. The formula is then fitted voxel by voxel over the images (an {@link ImageFitter}),
 * writing one image per fit variable, or fitted to the mean of the selected ROI in each image (a
 * {@link FitWorker}), whose data and fitted curve are plotted.
 */
public class FitterFrame extends ImageOrganiserFrame
	{
	/**
	 * The title of the menu item that saves a preset; preset items are inserted above it.
	 */
	private static final String SAVE_PRESET_TITLE = "Save as preset ...";

	/**
	 * The number of points on a plotted fitted curve.
	 */
	private static final int CURVE_POINTS = 100;

	/**
	 * The field holding the name of the independent variable.
	 */
	final JTextField independentVarNameField = new JTextField("x", 5);

	/**
	 * The fields for the formula, the independent variable scale, the threshold and the output base
	 * name.
	 */
	private final JTextField formulaField = new JTextField(30),
		scaleField = new JTextField("1.0", 8),
		thresholdField = new JTextField(8),
		outputNameField = new JTextField(20);

	/**
	 * Whether the output images are floating-point.
	 */
	private final JCheckBox floatBox = new JCheckBox("Floating-point output");

	/**
	 * The panel that sets the fit variables.
	 */
	private final FitVariablesPanel fitVariablesPanel;

	/**
	 * The panel that selects the input images, each with its independent variable value.
	 */
	private final ImageSelectionGroupPanel imageSelectionPanel;

	/**
	 * The presets menu.
	 */
	private final JMenu presetsMenu = new JMenu("Presets");

	/**
	 * The user's presets.
	 */
	private List presets = null;

	/**
	 * The ROI whose mean curve is fitted, or null.
	 */
	private ROI roi = null;

	/**
	 * The plot of the last ROI fit, or null.
	 */
	private PlotFrame plotFrame = null;

	/**
	 * Creates the window, for use without an application context.
	 */
	public FitterFrame()
		{
		this((AppContext) null);
		}

	/**
	 * Creates the window.
	 *
	 * @param app the application context that displays images, or null.
	 */
	public FitterFrame(final AppContext app)
		{
		super(app, "Image Least-Squares Fitter", (Preferences) null);
		this.setActionDescription("fitting");
		this.doItButton.setText("Fit images");
		this.doItButton.setToolTipText("Fit the formula to each voxel of the images");

		this.fitVariablesPanel = new FitVariablesPanel(this);
		this.imageSelectionPanel = new ImageSelectionGroupPanel(this, 2, new ValueComponentGenerator(this), 0.2);

		// the image value labels follow the independent variable name
		this.independentVarNameField.getDocument().addDocumentListener(new DocumentListener()
			{
			public void insertUpdate(DocumentEvent e) { updateValueLabels(); }
			public void removeUpdate(DocumentEvent e) { updateValueLabels(); }
			public void changedUpdate(DocumentEvent e) { updateValueLabels(); }
			});

		JPanel formulaPanel = new JPanel(new GridBagLayout());
		this.addRow(formulaPanel, 0, "Formula: y = ", this.formulaField, "The function to fit, e.g. M0*exp(-x/T2)");
		this.addRow(formulaPanel, 1, "Independent variable: ", this.independentVarNameField, "The name of the independent variable in the formula");
		this.addRow(formulaPanel, 2, "Independent variable scale: ", this.scaleField, "The factor by which the independent variable values are multiplied");
		this.addRow(formulaPanel, 3, "Threshold: ", this.thresholdField, "Voxels whose values are all below the threshold are not fitted");
		this.addRow(formulaPanel, 4, "Output base name: ", this.outputNameField, "One image per fit variable is written, named from this");
		GridBagConstrainer.constrain(formulaPanel, this.floatBox, 1, 5, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);

		JButton fitRoiButton = new JButton("Fit ROI");
		fitRoiButton.setToolTipText("Fit the formula to the mean of the selected ROI in each image, and plot it");
		// this.roi is read when the button is clicked, so the fit uses the ROI last given to
		// setROI.
		fitRoiButton.addActionListener(e -> this.showFit(this.roi));
		GridBagConstrainer.constrain(formulaPanel, fitRoiButton, 1, 6, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);

		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(this.getContentPane(), formulaPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.getContentPane(), this.fitVariablesPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.getContentPane(), this.imageSelectionPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.getContentPane(), this.outputPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.getContentPane(), this.bottomPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.SOUTH, 1.0, 0.0, 0, 0, 0, 0);

		// the presets menu: the user's presets, then save
		JMenuBar menuBar = new JMenuBar();
		this.presetsMenu.setToolTipText("Select or save a preset");
		JMenuItem saveItem = new JMenuItem(SAVE_PRESET_TITLE);
		saveItem.setToolTipText("Save this setup as a preset");
		saveItem.addActionListener(e -> this.savePreset());
		// The separator and the save item must stay the last two items. addPresetMenuItem inserts
		// at item count minus 2, so with 3 presets (5 items) the next goes at index 3.
		this.presetsMenu.add(new JSeparator());
		this.presetsMenu.add(saveItem);
		menuBar.add(this.presetsMenu);
		this.setJMenuBar(menuBar);
		// A load failure is only reported. presets then stays null and the window opens without
		// presets; savePreset creates the list on the first save.
		try
			{
			this.presets = FitPreset.loadPresets();
			}
		catch (InvalidArgumentException e)
			{
			this.showStatus("couldn't load presets: " + e.getMessage());
			}
		if (this.presets != null)
			for (Object preset : this.presets)
				this.addPresetMenuItem((FitPreset) preset);

		this.pack();
		this.showStatus("set up the fit");
		}

	/**
	 * Adds a labelled field as a row of a panel.
	 *
	 * @param panel   the panel.
	 * @param row     the row.
	 * @param label   the label text.
	 * @param field   the field.
	 * @param tooltip the tool tip of the field.
	 */
	private void addRow(JPanel panel, int row, String label, JTextField field, String tooltip)
		{
		field.setToolTipText(tooltip);
		GridBagConstrainer.constrain(panel, new JLabel(label), 0, row, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
		GridBagConstrainer.constrain(panel, field, 1, row, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		}

	/**
	 * Sets the labels of the image value fields to the independent variable name.
	 */
	private void updateValueLabels()
		{
		// Returns early if the image panel has not been assigned yet.
		if (this.imageSelectionPanel == null)
			return;
		for (Component c : this.imageSelectionPanel.getUserComponents())
			((ValueComponentGenerator.ImageValuePanel) c).setLabelText(this.independentVarNameField.getText());
		}

	/**
	 * Reads a number from a field.
	 *
	 * @param field        the field.
	 * @param what         what the number is, for messages.
	 * @param defaultValue the value of an empty field.
	 * @return the number.
	 * @throws InvalidArgumentException if the field does not hold a number.
	 */
	private double readNumber(JTextField field, String what, double defaultValue)
		throws InvalidArgumentException
		{
		// An empty field gives the default: scale 1, or a threshold of negative infinity so that
		// no voxel is skipped.
		String text = field.getText().trim();
		if (text.length() == 0)
			return defaultValue;
		try
			{
			return Double.parseDouble(text);
			}
		catch (NumberFormatException e)
			{
			this.showStatus("invalid " + what);
			throw new InvalidArgumentException("invalid " + what + ": " + text);
			}
		}

	/**
	 * Returns the formula.
	 *
	 * @return the formula.
	 * @throws InvalidArgumentException if there is none.
	 */
	private String getFormula()
		throws InvalidArgumentException
		{
		String formula = this.formulaField.getText().trim();
		if (formula.length() == 0)
			{
			this.showStatus("no formula");
			throw new InvalidArgumentException("please type in a formula");
			}
		return formula;
		}

	/**
	 * Returns the name of the independent variable.
	 *
	 * @return the name.
	 * @throws InvalidArgumentException if there is none.
	 */
	private String getIndependentName()
		throws InvalidArgumentException
		{
		String name = this.independentVarNameField.getText().trim();
		if (name.length() == 0)
			throw new InvalidArgumentException("please name the independent variable");
		return name;
		}

	/**
	 * Returns the independent variable value of each image.
	 *
	 * @return the values.
	 * @throws InvalidArgumentException if a value is missing or invalid.
	 */
	private float[] getIndependentValues()
		throws InvalidArgumentException
		{
		Component[] components = this.imageSelectionPanel.getUserComponents();
		// The count comes from getNImages, so components must have at least that many entries,
		// each an ImageValuePanel.
		float[] values = new float[this.imageSelectionPanel.getNImages()];
		for (int i = 0; i < values.length; i++)
			{
			try
				{
				values[i] = ((ValueComponentGenerator.ImageValuePanel) components[i]).getValue();
				}
			catch (NumberFormatException e)
				{
				// Messages number images from 1.
				this.showStatus("set the value of image " + (i + 1));
				throw new InvalidArgumentException("image " + (i + 1) + ": " + e.getMessage());
				}
			}
		return values;
		}

	/**
	 * Opens the input images.
	 *
	 * @return the images.
	 * @throws InvalidArgumentException if an image is not set or cannot be opened.
	 */
	private MultiSliceImage[] openImages()
		throws InvalidArgumentException
		{
		MultiSliceImage[] images = new MultiSliceImage[this.imageSelectionPanel.getNImages()];
		for (int i = 0; i < images.length; i++)
			{
			File file;
			try
				{
				file = this.imageSelectionPanel.getFile(i);
				}
			catch (UnsetFileException e)
				{
				this.showStatus("set input image");
				throw new InvalidArgumentException("please set input image " + (i + 1));
				}
			try
				{
				images[i] = MultiSliceImage.getInstance(file.toString());
				}
			catch (MultiSliceImageException | IOException e)
				{
				this.showStatus("couldn't open input image");
				throw new InvalidArgumentException("could not open input image " + (i + 1) + ": " + e.getMessage());
				}
			}
		return images;
		}

	/**
	 * Fits the formula to each voxel of the images, writing one image per fit variable.
	 *
	 * @throws InvalidArgumentException if the settings are not valid.
	 */
	@Override
	public void doIt()
		throws InvalidArgumentException
		{
		// The cursors are restored in finally whether setting up the fit succeeds or throws.
		this.busyCursors();
		try
			{
			String formula = this.getFormula();
			FitVariable[] fitVariables = this.fitVariablesPanel.getFitVars();
			String outputName = this.outputNameField.getText().trim();
			if (outputName.length() == 0)
				{
				this.showStatus("set the output base name");
				throw new InvalidArgumentException("please set the output base name");
				}
			float[] xValues = this.getIndependentValues();
			// A least-squares fit needs at least one data point per unknown; for example, 3 fit
			// variables need 3 images. This is checked before any image is opened.
			if (xValues.length < fitVariables.length)
				throw new InvalidArgumentException("there must be at least as many images as fit variables");
			ImageFitter fitter = new ImageFitter(formula,
												 fitVariables,
												 this.getIndependentName(),
												 this.readNumber(this.scaleField, "independent variable scale", 1.0),
												 xValues,
												 this.openImages(),
												 outputName,
												 this.floatBox.isSelected(),
												 false,
												 this.readNumber(this.thresholdField, "threshold", Double.NEGATIVE_INFINITY),
												 this);
			this.addActionWorker(fitter);
			this.showStatus("fitting ...");
			fitter.execute();
			}
		finally
			{
			this.readyCursors();
			}
		}

	/**
	 * Sets the ROI whose mean curve is fitted, and fits it if the window is shown.
	 *
	 * @param roi the ROI, or null for none.
	 */
	public void setROI(final ROI roi)
		{
		this.roi = roi;
		// A non-null ROI is fitted at once only while the window is shown; otherwise it is just
		// stored for the Fit ROI button.
		if (roi == null)
			this.clearFit();
		else if (this.isVisible())
			this.showFit(roi);
		}

	/**
	 * Fits the formula to the mean of an ROI in each input image, and plots the fit.
	 *
	 * @param roi the ROI, or null to clear the plot.
	 */
	public void showFit(final ROI roi)
		{
		if (roi == null)
			{
			this.clearFit();
			this.showStatus("define & select an ROI to fit");
			return;
			}
		try
			{
			float[] xValues = this.getIndependentValues();
			MultiSliceImage[] images = this.openImages();
			float[] means = new float[images.length];
			for (int i = 0; i < images.length; i++)
				{
				try
					{
					// Statistics are cleared before and after each image, so those of one image
					// are not carried to the next or left on the ROI.
					roi.clearStats();
					// The slice read from every image is the ROI's slice, so each image must have
					// that slice.
					means[i] = (float) roi.getStats(images[i].getSlice(null, roi.getSlice()),
													images[i].getPixelDataType(),
													images[i].getNCols(), images[i].getNRows(),
													0,
													images[i].getPixelXSize(), images[i].getPixelYSize(),
													(ComplexMode) null).mean;
					roi.clearStats();
					}
				catch (InvalidImageException | ParameterNotSetException | ROIException e)
					{
					throw new InvalidArgumentException("image " + (i + 1) + ": " + e.getMessage());
					}
				}
			// The formula and fit variables are read only after the images have been opened and
			// averaged. Any invalid setting goes to the status line, not a dialog.
			FitWorker worker = new FitWorker(this.getFormula(),
											 this.fitVariablesPanel.getFitVars(),
											 this.getIndependentName(),
											 this.readNumber(this.scaleField, "independent variable scale", 1.0),
											 means,
											 xValues,
											 this);
			this.showStatus("fitting ROI ...");
			worker.execute();
			}
		catch (InvalidArgumentException e)
			{
			this.showStatus(e.getMessage());
			}
		}

	/**
	 * Plots the data and the fitted curve, and shows the fitted values in the title of the plot
	 * and in the status line. The variables hold the fitted values.
	 *
	 * @param x           the independent variable values.
	 * @param y           the data.
	 * @param function    the fitted function.
	 * @param variables   the fit variables.
	 * @param independent the independent variable of the function.
	 */
	void showFit(final float[] x, final float[] y, final Expression function, final Variable[] variables,
				 final Variable independent)
		{
		// Example: x = 0, 10, 20 gives a curve from 0 to 20. If every x is equal, all curve points
		// share that x.
		float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
		for (float v : x)
			{
			xMin = Math.min(xMin, v);
			xMax = Math.max(xMax, v);
			}
		final float[] curveX = new float[CURVE_POINTS], curveY = new float[CURVE_POINTS];
		for (int i = 0; i < CURVE_POINTS; i++)
			{
			// Dividing by CURVE_POINTS - 1 puts the last point exactly on xMax; for 0 to 20 the
			// step is 20 / 99.
			curveX[i] = xMin + i * (xMax - xMin) / (CURVE_POINTS - 1);
			// Setting the independent variable changes what evaluate returns. The fit variables
			// keep their fitted values throughout.
			independent.setValue(curveX[i]);
			curveY[i] = (float) function.evaluate();
			}
		// The text is built now, on the calling thread, while the variables still hold the fitted
		// values.
		final StringBuilder result = new StringBuilder("fit of " + function + ":");
		for (Variable v : variables)
			result.append(" " + v.getName() + "=" + (float) v.getValue());
		// The plot keeps its own copies, so later changes to the caller's arrays do not alter it.
		final float[] dataX = x.clone(), dataY = y.clone();
		// Swing components are changed only on the event dispatch thread, since this method may be
		// called from the fitting thread.
		SwingUtilities.invokeLater(() ->
			{
			// The previous plot is disposed first, so at most one fit plot is open.
			this.clearFit();
			this.plotFrame = new PlotFrame(result.toString(), this, null, true, true);
			this.plotFrame.plot.setXAxisLabel(independent.getName());
			this.plotFrame.plot.setYAxisLabel("ROI mean");
			DataSet data = new DataSet(dataX, dataY);
			data.setLinesVisible(false);
			data.setSymbolsVisible(true);
			data.setColour(Color.BLACK);
			data.setName("data");
			this.plotFrame.plot.addDataSet(data);
			DataSet curve = new DataSet(curveX, curveY);
			curve.setLinesVisible(true);
			curve.setSymbolsVisible(false);
			curve.setColour(Color.RED);
			curve.setName("fit");
			this.plotFrame.plot.addDataSet(curve);
			this.plotFrame.initDisplay();
			this.plotFrame.setVisible(true);
			this.showStatus(result.toString());
			});
		}

	/**
	 * Removes the plot of the last ROI fit.
	 */
	void clearFit()
		{
		if (this.plotFrame != null)
			{
			this.plotFrame.dispose();
			this.plotFrame = null;
			}
		}

	/**
	 * Forgets the ROI and removes its plot, when the viewer unloads its image.
	 */
	public void unloadData()
		{
		this.roi = null;
		this.clearFit();
		}

	/**
	 * Saves the current setup as a preset.
	 */
	private void savePreset()
		{
		try
			{
			String thresholdText = this.thresholdField.getText().trim();
			String title = JOptionPane.showInputDialog(this, "Enter a title for this preset: ", "");
			// null means the dialog was cancelled; an empty title is accepted.
			if (title == null)
				{
				this.showStatus("preset not saved");
				return;
				}
			FitPreset preset = new FitPreset(title,
											 this.getFormula(),
											 this.getIndependentName(),
											 this.readNumber(this.scaleField, "independent variable scale", 1.0),
											 this.fitVariablesPanel.getFitVars(),
											 thresholdText.length() == 0 ? null :
												 Double.valueOf(this.readNumber(this.thresholdField, "threshold", 0.0)));
			if (this.presets == null)
				this.presets = new LinkedList();
			// The preset is added to the list and the menu before saving. If saving throws, it
			// still stays in both for this session.
			this.presets.add(preset);
			this.addPresetMenuItem(preset);
			FitPreset.savePresets(this.presets);
			this.showStatus("presets updated");
			}
		catch (InvalidArgumentException e)
			{
			this.showError("Error saving preset: " + e.getMessage());
			}
		}

	/**
	 * Adds a menu item for a preset, above the save item.
	 *
	 * @param preset the preset.
	 */
	private void addPresetMenuItem(final FitPreset preset)
		{
		JMenuItem item = new JMenuItem(preset.getTitle());
		item.addActionListener(e -> this.applyPreset(preset));
		// Keeps the separator and the save item below all preset items.
		this.presetsMenu.insert(item, this.presetsMenu.getItemCount() - 2);
		}

	/**
	 * Sets up the window from a preset.
	 *
	 * @param preset the preset.
	 */
	private void applyPreset(final FitPreset preset)
		{
		this.formulaField.setText(preset.getFormula());
		this.independentVarNameField.setText(preset.getIndependentVarName());
		this.scaleField.setText(Double.toString(preset.getVarScaleFactor()));
		this.thresholdField.setText(preset.getThreshold() == null ? "" : preset.getThreshold().toString());
		try
			{
			// The count is set first, so every index set below exists.
			this.fitVariablesPanel.setVarCount(preset.getFitVarCount());
			for (int i = 0; i < preset.getFitVarCount(); i++)
				this.fitVariablesPanel.setVariable(i, preset.getFitVar(i));
			this.showStatus("set up " + preset.getTitle());
			}
		catch (InvalidArgumentException e)
			{
			this.showError("couldn't set up preset " + preset.getTitle() + ": " + e.getMessage());
			}
		}
	}
