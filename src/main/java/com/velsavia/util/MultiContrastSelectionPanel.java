package com.velsavia.util;

import com.velsavia.io.UnsetFileException;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultipleImageSelectionPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for selecting input images for multi-contrast tools.
 */
public class MultiContrastSelectionPanel extends JPanel implements PreferencesSettable
{
	/**
	 * Preferences key for type of input configuration.
	 */
	private static final String inputConfigurationKey = "inputImageConfiguration";

	/**
	 * Preferences key for number of contrasts.
	 */
	private static final String numberOfContrastsKey = "numberOfContrasts";

	/**
	 * Preferences key for contiguousContrasts checkbox selection.
	 */
	private static final String contiguousContrastsKey = "contiguousContrasts";

	/**
	 * Default input configuration
	 */
	private static final InputConfigurationType defaultInputConfiguration = InputConfigurationType.MULTIPLE_INPUT_ONE_PER_CONTRAST;

	/**
	 * Default number of slice locations.
	 */
	private static final int defaultNSliceLocations = 30;

	/**
	 * If true, the input images have contiguous contrasts. Default is false.
	 */
	private static final boolean defaultContiguousContrasts = false;

	/**
	 * Maximum number of contrasts allowed in a single image.
	 */
	public final static int MAX_N_CONTRASTS = 1000;

	/**
	 * The message shower used for status and error messages.
	 */
	private final MessageShower messageShower;

	/**
	 * Label for contrast.
	 */
	private final String contrastLabel;

	/**
	 * The selected input image(s).
	 */
	private MultiSliceImage[] inputImages = null;

	/**
	 * Button for selecting multiple input images, one per contrast.
	 */
	final JRadioButton multipleInputOnePerContrastButton;

	/**
	 * Button for selecting multiple input images, one per slice location.
	 */
	final JRadioButton multipleInputOnePerSliceButton;

	/**
	 * Button for selecting a single input image.
	 */
	final JRadioButton singleInputButton;

	/**
	 * Panel for selection of single input image.
	 */
	private final ImageSelectionPanel singleImageSelectionPanel;

	/**
	 * Panel for selection of multiple input images.
	 */
	private final MultipleImageSelectionPanel multipleImageSelectionPanel;

	/**
	 * Button for selecting contiguous contrasts.
	 */
	private final JRadioButton contiguousContrastsButton;

	/**
	 * Button for selecting contiguous slices.
	 */
	private final JRadioButton contiguousSlicesButton;

	/**
	 * Panel for single input image configuration.
	 */
	private JPanel singleInputPanel = new JPanel();

	/**
	 * The spinner for entering the number of contrasts.
	 */
	private final JSpinner nContrastsSpinner;

	/**
	 * The default number of contrasts.
	 */
	private final int defaultNContrasts;

	/**
	 * Constructor.
	 *
	 * @param messageShower      the message shower to control.
	 * @param contrastLabel      the label for contrast.
	 * @param defaultNContrasts  the default number of contrasts.
	 * @param preferences        the preferences to use for setting defaults.
	 */
	public MultiContrastSelectionPanel(final MessageShower messageShower,
									   final String contrastLabel,
									   final int defaultNContrasts,
									   final Preferences preferences)
	{
		// The input configuration, number of contrasts and contiguity are read from preferences
		// first. The widgets below are then initialised from those values.
		super();

		this.messageShower = messageShower;
		this.defaultNContrasts = defaultNContrasts;

		// set selection from Preferences
		InputConfigurationType inputConfiguration = defaultInputConfiguration;
		try
		{
			// A stored value that is not a recognised configuration name throws. The catch leaves
			// the default in place, so bad preferences never stop the panel from being built.
			inputConfiguration = InputConfigurationType.getConfiguration(preferences.get(inputConfigurationKey, defaultInputConfiguration.toString()));
		}
		catch (InvalidArgumentException e)
		{
			// fall back to the default configuration
		}
		final int nContrasts = preferences.getInt(
			numberOfContrastsKey, defaultNContrasts);
		final boolean contiguousContrasts = preferences.getBoolean(
			contiguousContrastsKey, defaultContiguousContrasts);

		// create widgets
		final Insets insets = new Insets(0, 0, 0, 0);
		final SingleMultipleActionListener listener = new SingleMultipleActionListener();
		this.multipleInputOnePerContrastButton = new JRadioButton(
			InputConfigurationType.MULTIPLE_INPUT_ONE_PER_CONTRAST.getLabel(contrastLabel));
		this.multipleInputOnePerContrastButton.setToolTipText(
			"Select if you have multiple input images (one per " + contrastLabel + ")");
		this.multipleInputOnePerContrastButton.addActionListener(listener);
		this.multipleInputOnePerContrastButton.setMargin(insets);

		this.multipleInputOnePerSliceButton = new JRadioButton(
			InputConfigurationType.MULTIPLE_INPUT_ONE_PER_SLICE.getLabel(contrastLabel));
		this.multipleInputOnePerSliceButton.setToolTipText(
			"Select if you have multiple input images (one per slice location)");
		this.multipleInputOnePerSliceButton.addActionListener(listener);
		this.multipleInputOnePerSliceButton.setMargin(insets);

		this.singleInputButton = new JRadioButton(InputConfigurationType.SINGLE_INPUT_IMAGE.getLabel(contrastLabel));
		this.singleInputButton.addActionListener(listener);
		this.singleInputButton.setToolTipText(
			"Select if you have a single input image (all " + contrastLabel + "s and slices)");
		this.singleInputButton.setMargin(insets);

		final ButtonGroup group = new ButtonGroup();
		group.add(this.multipleInputOnePerContrastButton);
		group.add(this.multipleInputOnePerSliceButton);
		group.add(this.singleInputButton);

		// SpinnerNumberModel requires its initial value to lie between 1 and MAX_N_CONTRASTS. The
		// stored or default number of contrasts must be in that range for construction to succeed.
		this.nContrastsSpinner = new JSpinner(new SpinnerNumberModel(nContrasts, 1, MAX_N_CONTRASTS, 1));

		// create layout
		this.setLayout(new GridBagLayout());
		this.setBorder(new TitledBorder("Input configuration"));
		GridBagConstrainer.constrain(this, this.multipleInputOnePerContrastButton,
			0, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0,
			0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.multipleInputOnePerSliceButton,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0,
			0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.singleInputButton,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0,
			0, 0, 0, 0);

		this.multipleImageSelectionPanel = new MultipleImageSelectionPanel();
		// The multiple-image panel gets a parent frame only when the message shower is itself a
		// frame. Otherwise that panel is left without one.
		if (this.messageShower instanceof JFrame)
			this.multipleImageSelectionPanel.setParentFrame((JFrame) this.messageShower);

		this.singleImageSelectionPanel = new ImageSelectionPanel();
		this.singleInputPanel.setLayout(new GridBagLayout());
		this.singleInputPanel.setBorder(new TitledBorder("Single input image configuration"));
		this.contiguousContrastsButton
			= new JRadioButton("Different " + contrastLabel + "s are contiguous in image file");
		this.contiguousContrastsButton.setToolTipText(
			"Select if the " + contrastLabel + "s for one slice are contiguous in the image file");
		this.contiguousSlicesButton = new JRadioButton("Different slice locations are contiguous in image file");
		this.contiguousSlicesButton.setToolTipText(
			"Select if the slices are contiguous in the image file, with sequential " + contrastLabel + "s");
		final ButtonGroup group1 = new ButtonGroup();
		group1.add(this.contiguousContrastsButton);
		group1.add(this.contiguousSlicesButton);
		this.contiguousContrastsButton.setMargin(insets);
		this.contiguousSlicesButton.setMargin(insets);
		this.contiguousContrastsButton.setSelected(contiguousContrasts);
		this.contiguousSlicesButton.setSelected(!contiguousContrasts);
		this.nContrastsSpinner.setToolTipText("Enter the number of " + contrastLabel + "s in the image");
		final JPanel nContrastsPanel = new JPanel();
		nContrastsPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(nContrastsPanel,
			new JLabel("Number of " + contrastLabel + "s in image:"),
			0, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
			0, 0, 0, 4);
		GridBagConstrainer.constrain(nContrastsPanel,
			this.nContrastsSpinner,
			GridBagConstraints.RELATIVE, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0,
			0, 0, 0, 0);
		GridBagConstrainer.constrain(nContrastsPanel,
			new JPanel(),
			GridBagConstraints.RELATIVE, 0, 1, 1,
			GridBagConstraints.BOTH, GridBagConstraints.WEST, 2.0, 1.0,
			0, 0, 0, 0);
		GridBagConstrainer.constrain(this.singleInputPanel, this.contiguousContrastsButton,
			0, 0, 3, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
			0, 0, 0, 0);
		GridBagConstrainer.constrain(this.singleInputPanel, this.contiguousSlicesButton,
			0, GridBagConstraints.RELATIVE, 3, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
			0, 0, 0, 0);
		GridBagConstrainer.constrain(this.singleInputPanel, this.singleImageSelectionPanel,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0,
			0, 0, 0, 0);
		GridBagConstrainer.constrain(this.singleInputPanel, nContrastsPanel,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0,
			0, 0, 0, 0);

		this.multipleImageSelectionPanel.setTitle("Input images:");
		GridBagConstrainer.constrain(this, multipleImageSelectionPanel,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0,
			0, 0, 0, 0);
		GridBagConstrainer.constrain(this, singleInputPanel,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0,
			0, 0, 0, 0);

		// set default selection
		multipleInputOnePerContrastButton.doClick();

		if (inputConfiguration != null)
		{
			if (inputConfiguration == InputConfigurationType.SINGLE_INPUT_IMAGE)
				singleInputButton.doClick();
			else if (inputConfiguration == InputConfigurationType.MULTIPLE_INPUT_ONE_PER_SLICE)
				multipleInputOnePerSliceButton.doClick();
			else if (inputConfiguration == InputConfigurationType.MULTIPLE_INPUT_ONE_PER_CONTRAST)
				multipleInputOnePerContrastButton.doClick();
		}
		// These listeners are registered only after the initial selections and the doClick calls.
		// Setting up the widgets therefore does not clear the image cache or notify listeners
		// through them.
		ImageChangedListener listener1 = new ImageChangedListener();
		this.singleImageSelectionPanel.addFileChangeCommitListener(listener1);
		this.multipleImageSelectionPanel.addChangeListener(listener1);
		this.nContrastsSpinner.addChangeListener(listener1);
		ImageItemListener listener2 = new ImageItemListener();
		this.contiguousContrastsButton.addItemListener(listener2);
		this.contiguousSlicesButton.addItemListener(listener2);

		// contrastLabel is used in labels above through the parameter. The field is read only by
		// the getters.
		this.contrastLabel = contrastLabel;
	} // constructor

	/**
	 * Gets the input images.
	 *
	 * @return the input images, as an array of length 1 or more.
	 * @throws InvalidArgumentException if the images cannot be found or appear to be invalid.
	 */
	public MultiSliceImage[] getInputImages()
		throws InvalidArgumentException
	{
		if (this.inputImages == null)
		{
			// input has changed, so reload file
			this.messageShower.busyCursors();
			try
			{
				if (this.singleInputButton.isSelected())
				{
					// The array is stored in the field before loading. If opening fails, the cache
					// is left non-null but holds a null slot, which the check on the reuse path
					// catches on the next call.
					this.inputImages = new MultiSliceImage[1];
					File file = null;
					try
					{
						file = this.singleImageSelectionPanel.getFile();
					}
					catch (UnsetFileException e)
					{
						// no input file set
						messageShower.showStatus("set input image");
						throw new InvalidArgumentException("please set a valid file for input image");
					}

					// A blank path, or one made only of whitespace, is rejected before any attempt
					// to open a file. A directory is rejected in the same way.
					if (file.toString().trim().compareTo("") == 0)
					{
						messageShower.showStatus("set input image");
						throw new InvalidArgumentException("please set input image");
					}
					else if (file.isDirectory())
					{
						messageShower.showStatus("set input image");
						throw new InvalidArgumentException("please set input image");
					}
					else
					{ // single input image selected
						try
						{
							this.inputImages[0]
								= MultiSliceImage.getInstance(file.toString(), "r");
						}
						catch (IOException e)
						{
							throw new InvalidArgumentException("could not open input image: " + e.getMessage());
						}
					}
				} // end single image selection branch
				else
				{ // multiple images selected
					// At least one file must be listed. Each listed file is opened read-only in
					// list order, and the first failure aborts with a 1-based image number.
					final int nImages = this.multipleImageSelectionPanel.getNImages();
					if (nImages < 1)
					{
						messageShower.showStatus("please select the input images");
						throw new InvalidArgumentException("no input images selected");
					}

					File[] inputFiles = new File[nImages];
					this.inputImages = new MultiSliceImage[nImages];

					for (int imIdx = 0; imIdx < nImages; imIdx++)
					{
						inputFiles[imIdx] = this.multipleImageSelectionPanel.getFile(imIdx);
						try
						{
							this.inputImages[imIdx]
								= MultiSliceImage.getInstance(inputFiles[imIdx].toString(), "r");
						}
						catch (IOException e)
						{
							throw new InvalidArgumentException(
								"could not open input image " + (imIdx + 1) + ": " + e.getMessage());
						}
					}

				} // multiple images selected
				// Consistency checks run only after every image has opened. If a check fails, the
				// cache is cleared, so the next call loads and checks the images again.
				try
				{
					checkInputImages(this.inputImages);
				}
				catch (InvalidArgumentException e)
				{
					this.inputImages = null;
					throw e;
				}
			}
			finally
			{
				// The cursors are restored on both success and failure, because the validation
				// branches above throw.
				this.messageShower.readyCursors();
			}
		}
		else
		{ // check that the input images haven't been closed since
			for (MultiSliceImage im : this.inputImages)
			{
				// Cached images can be closed by other code after loading. Any closed or missing
				// image forces all the inputs to be reloaded, not just that one.
				if (im == null || !im.isOpen())
				{
					this.inputImages = null;
					// Clearing the cache first makes the recursive call take the reload branch, so
					// the recursion is only one level deep. A null entry also shows up here when
					// an earlier load threw partway through, because the array was assigned before
					// its elements were filled.
					return getInputImages();
				}
			}
		}

		return this.inputImages;

	} // getInputImages().

	/**
	 * Perform checks on the input images.
	 * <EM>Assumes</EM> that none of the images are null, and are all open.
	 *
	 * @param theInputImages the input images to check.
	 * @throws InvalidArgumentException if the images appear to be invalid.
	 */
	private static void checkInputImages(final MultiSliceImage[] theInputImages)
		throws InvalidArgumentException
	{
		// An empty array is rejected here as well as by the callers' own checks.
		final int nImages = theInputImages.length;
		if (nImages < 1)
			throw new InvalidArgumentException("no input images");

		int refNDim;
		int[] refDim;
		try
		{
			// Image 0 is the reference for every later comparison, so its errors are reported as
			// "image 1".
			refNDim = theInputImages[0].getNDim();
			refDim = theInputImages[0].getDims();
		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException("invalid input image 1: " + e.getMessage());
		}

		// consistency check on images
		for (int imIdx = 1; imIdx < nImages; imIdx++)
		{
			try
			{
				// Single-slice images with the same rows and columns as the first are not checked further.
				if (theInputImages[imIdx].getTotalNSlices() == 1 &&
					theInputImages[0].getTotalNSlices() == 1 &&
					theInputImages[imIdx].getNRows() == theInputImages[0].getNRows() &&
					theInputImages[imIdx].getNCols() == theInputImages[0].getNCols())
					continue;

				// check images are all same dimensionality
				if (theInputImages[imIdx].getNDim() != refNDim)
				{
					throw new InvalidArgumentException("Invalid input image " + (imIdx + 1) + ": " +
						" dimensionality (" + theInputImages[imIdx].getNDim() + ") is different from first image (" +
						refNDim + ")");
				}

				int[] dimi = theInputImages[imIdx].getDims();
				// Indexing dimi by refNDim is safe only because the dimensionality check above has
				// already required both images to have the same number of dimensions.
				for (int dim = 0; dim < refNDim; dim++)
				{
					if (dimi[dim] != refDim[dim])
					{
						throw new InvalidArgumentException("Invalid input image " + (imIdx + 1) + ": " +
							" dimension " + (dim + 1) + " (" + dimi[dim] + ") is different from first image (" +
							refDim[dim] + ")");
					}
				}
			}
			catch (InvalidImageException e)
			{
				throw new InvalidArgumentException("invalid input image " + (imIdx + 1) + ": " + e.getMessage());
			}

		} // check input images

	} // checkInputImages()

	/**
	 *  Returns the number of contrasts in the input image(s).
	 *  This is determined by the number of input images, the value in the nContrastsSpinner,
	 *  and the values in the contiguousContrastsButton and contiguousSlicesButton.
	 *
	 *  @return  The number of contrasts in the input image(s), as determined from the dialogue settings.
     *  @throws  InvalidArgumentException  if there is a problem with the dialogue settings.
	 */
	public int getNContrasts()
		throws InvalidArgumentException
	{
		// The spinner value is only meaningful for a single input image. For multiple inputs null
		// is passed, so the count comes from the images themselves.
		Integer reqNContrasts = null;
		if (this.singleInputButton.isSelected())
			reqNContrasts = (Integer)this.nContrastsSpinner.getValue();

		return MultiContrastAnalysisFrame.getNContrasts(
			getInputImages(),                     // input images
			reqNContrasts,                        // requested number of contrasts
			getContiguousContrasts(),             // are the contrasts contiguous
			this.contrastLabel);                  // the contrast label

	} // getNContrasts() method

	/**
	 *  Sets the value of the input contrasts component.
	 *
	 * @param nContrasts  The number of contrasts.
	 */
	public void setNContrasts(final int nContrasts)
	{
		this.nContrastsSpinner.setValue(nContrasts);

	} // setNContrasts() method

	/**
	 *  Returns true if the different contrasts are contiguous for each slice location.
	 *	<p>
	 *  If the <code>singleInputButton</code> is selected, then return the state of the
	 *  <code>contiguousContrastsButton</code>.
	 *  Otherwise, return true if the <code>multipleInputOnePerSliceButton</code> is selected.
	 *
	 * @return true if the contrasts are contiguous.
	 */
	public boolean getContiguousContrasts()
	{
		if (this.singleInputButton.isSelected())
		{
			return this.contiguousContrastsButton.isSelected();
		}
		else
		{
			// With one image per slice location, each file holds all contrasts for that slice, so
			// the contrasts are contiguous. With one image per contrast they are not.
			return this.multipleInputOnePerSliceButton.isSelected();
		}

	} // getContiguousContrasts() method

	/**
	 *  Returns the number of slice locations in the input image(s).
	 *  This is determined by the number of input images, the number of contrasts,
	 *  and the values in the contiguousContrastsButton and contiguousSlicesButton.
	 *
	 *  @return  The number of slice locations in the input image(s).
	 *  @throws  InvalidArgumentException  if there is a problem with the dialogue settings.
	 */
	public int getNSliceLocations()
		throws InvalidArgumentException
	{
		// The same rule as in getNContrasts applies: the spinner value is used only in
		// single-image mode.
		Integer reqNContrasts = null;
		if (this.singleInputButton.isSelected())
			reqNContrasts = (Integer)this.nContrastsSpinner.getValue();

		return MultiContrastAnalysisFrame.getNSliceLocations(
			getInputImages(),                     // input images
			reqNContrasts,                        // requested number of contrasts
			getContiguousContrasts(),             // are the contrasts contiguous
			this.contrastLabel);                  // the contrast label
	} // getNSliceLocations() method

	/**
	 * Sets default values.
	 */
	@Override
	public void setDefaults()
	{
		// Only the spinner and the contiguous-contrasts button are reset. The input configuration
		// radio buttons keep their current selection.
		this.nContrastsSpinner.setValue(defaultNContrasts);
		this.contiguousContrastsButton.setSelected(defaultContiguousContrasts);

	} // setDefaults().

	@Override
	public void savePreferences(Preferences p)
	{
		// set defaults for next time
		if (this.singleInputButton.isSelected())
			p.put(inputConfigurationKey, InputConfigurationType.SINGLE_INPUT_IMAGE.toString());
		else if (this.multipleInputOnePerContrastButton.isSelected())
			p.put(inputConfigurationKey, InputConfigurationType.MULTIPLE_INPUT_ONE_PER_CONTRAST.toString());
		else if (this.multipleInputOnePerSliceButton.isSelected())
			p.put(inputConfigurationKey, InputConfigurationType.MULTIPLE_INPUT_ONE_PER_SLICE.toString());

		// The contrast count and contiguity are saved only in single-image mode. In the other
		// modes they come from the images, and the earlier stored values are kept.
		if (this.singleInputButton.isSelected())
		{
			p.putInt(numberOfContrastsKey, (Integer)this.nContrastsSpinner.getValue());
			p.putBoolean(contiguousContrastsKey, this.contiguousContrastsButton.isSelected());
		}

	} // savePreferences() method

	/**
	 * Show an error dialog.
	 *
	 * @param message the message.
	 */
	@Override
	public void showError(String message)
	{
		this.messageShower.showError(message);
	}

	/**
	 * List of change listeners to alert that images have changed.
	 */
	private final List changeListeners = new LinkedList();

	/**
	 * Adds a ChangeListener.
	 *
	 * @param l the ChangeListener to add.
	 */
	public void addChangeListener(ChangeListener l)
	{
		// Listeners are kept in registration order, and duplicates are not rejected, so a listener
		// added twice is notified twice.
		this.changeListeners.add(l);
	}

	/**
	 * Removes a ChangeListener.
	 *
	 * @param l the ChangeListener to remove.
	 */
	public void removeChangeListener(ChangeListener l)
	{
		this.changeListeners.remove(l);
	}

	/**
	 * Listens for a change to the input images.
	 */
	private final class ImageChangedListener implements ChangeListener
	{
		@Override
		public void stateChanged(ChangeEvent e)
		{
			// reset the images so that they are loaded again next time
			inputImages = null;

			// notify any other listeners
			Iterator iter = changeListeners.iterator();
			while (iter.hasNext())
			{
				final ChangeListener listener = (ChangeListener)iter.next();
				// The original event is passed on unchanged, so its source is the inner selection
				// panel or spinner rather than this panel.
				listener.stateChanged(e);
			}

		} // stateChanged()

	} // private inner class ImageChangedListener

	/**
	 * Class to capture item events fired by the contiguous contrasts/slices radio buttons.
	 */
	private final class ImageItemListener implements ItemListener
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// reset the images so that they are loaded again next time
			inputImages = null;

			// notify any other listeners
			Iterator iter = changeListeners.iterator();
			while (iter.hasNext())
			{
				final ChangeListener listener = (ChangeListener)iter.next();
				// Radio-button item events are not change events, so a new event with this panel
				// as source is sent instead. Both buttons in the group fire on a switch, so
				// listeners are told twice.
				listener.stateChanged(new ChangeEvent(MultiContrastSelectionPanel.this));
			}

		} // itemStateChanged() method

	} // class ImageItemListener

	/**
	 * Class to capture radio button events for the three buttons.
	 */
	private final class SingleMultipleActionListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent a)
		{
			// get source of event
			final JRadioButton button = (JRadioButton)a.getSource();

			// show the appropriate image selection panel
			if (MultiContrastSelectionPanel.this.multipleInputOnePerContrastButton.isSelected() ||
				MultiContrastSelectionPanel.this.multipleInputOnePerSliceButton.isSelected())
			{
				MultiContrastSelectionPanel.this.singleInputPanel.setVisible(false);
				MultiContrastSelectionPanel.this.multipleImageSelectionPanel.setVisible(true);
			}
			else
			{
				MultiContrastSelectionPanel.this.multipleImageSelectionPanel.setVisible(false);
				MultiContrastSelectionPanel.this.singleInputPanel.setVisible(true);
			}
			// Packing resizes the frame after one sub-panel is swapped for the other, since the
			// two differ in size.
			if (MultiContrastSelectionPanel.this.messageShower instanceof JFrame)
				((JFrame)MultiContrastSelectionPanel.this.messageShower).pack();

			// reset the images so that they are loaded again next time
			inputImages = null;

			// notify any other listeners
			Iterator iter = changeListeners.iterator();
			while (iter.hasNext())
			{
				final ChangeListener listener = (ChangeListener)iter.next();
				// The event carries the clicked button as its source, so listeners can tell which
				// mode was chosen.
				listener.stateChanged(new ChangeEvent(button));
			}

		} // actionPerformed() method

	} // private class SingleMultipleActionListener

} // MultiContrastSelectionPanel class
