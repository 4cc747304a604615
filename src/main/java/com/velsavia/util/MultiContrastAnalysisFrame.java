package com.velsavia.util;

import com.velsavia.apps.mask.SliceMasker;
import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.LoadedImage;
import com.velsavia.graph.DataSet;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIStats;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A frame for setting up analysis involving multiple images per slice location.
 */
abstract public class MultiContrastAnalysisFrame extends ImageOrganiserFrame
{
	/////////////////////////////////////////////////////////////////
	// Private static final data
	/////////////////////////////////////////////////////////////////

	private static final String roamingResponseCommand = "Roaming response";

	/////////////////////////////////////////////////////////////////
	// Instance data
	/////////////////////////////////////////////////////////////////

	/**
	 * The dialog that shows the roaming response graph.
	 */
	public RoamingResponseDialog roamingResponseDialog = null;

	/**
	 * The GUI panel that allows the input images to be specified.
	 */
	protected final MultiContrastSelectionPanel imageInputPanel;

	/**
	 * The name of the "contrast" for this distribution of input images.
	 */
	private final String contrastName;

	/////////////////////////////////////////////////////////////////
	// Public methods
	/////////////////////////////////////////////////////////////////

	/**
	 * The constructor for this Frame object -  allows an AppContext to be registered.
	 *
	 * @param context      The AppContext registered for this frame.
	 * @param name         the name for this JFrame.
	 * @param contrastName the "contrast" name for the inputs - e.g. "flip angle" or "TI".
	 * @param nContrasts   the number of contrasts in the image data.
	 * @param prefs        preferences for this frame: image directories and saved settings are
	 *                     taken from here.
	 */
	public MultiContrastAnalysisFrame(final AppContext context,
									  final String name,
									  final String contrastName,
									  final int nContrasts,
									  final Preferences prefs)
	{
		super(context, name, prefs);

		this.contrastName = contrastName;

		final JMenuBar analysisMenuBar = new JMenuBar();
		// The roaming response reads the ROI from the image displayer, so the View menu is only
		// offered when one exists. The menu bar is set even when it is empty.
		if (this.imageDisplayer != null)
		{ // only allow roaming response graph if an image displayer has been provided
			JMenu menu = new JMenu("View");
			menu.setToolTipText("Show the variation of signal intensity across " + contrastName + "s");
			menu.setMnemonic(KeyEvent.VK_V);
			menu.setActionCommand("View");
			JMenuItem menuItem = new JMenuItem("Roam ...");
			menuItem.setToolTipText("Show the variation of signal intensity across " + contrastName + "s");
			menuItem.setMnemonic(KeyEvent.VK_R);
			menuItem.setActionCommand(roamingResponseCommand);
			menuItem.addActionListener(new MenuActionListener());
			menu.add(menuItem);
			analysisMenuBar.add(menu);
		}
		this.setJMenuBar(analysisMenuBar);

		this.imageInputPanel = new MultiContrastSelectionPanel(this, contrastName, nContrasts, prefs);
		// Any change of input images redraws the response for the currently selected ROI.
		this.imageInputPanel.addChangeListener(new ImageChangedListener());

		// make the image panel show the main panel
		Container c = this.getContentPane();
		c.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(c,
				this.imageInputPanel,
				0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.BOTH, GridBagConstraints.WEST,
				1.0, 1.0,
				0, 0, 0, 0);
	} // constructor

	/**
	 * Gets the input image.
	 *
	 * @return array of MultiSliceImage holding the image(s).
	 * @throws InvalidArgumentException if the input images are not set.
	 */
	public MultiSliceImage[] getInputImages()
			throws InvalidArgumentException
	{
		return this.imageInputPanel.getInputImages();
	}

	/**
	 * Gets the number of contrasts to read in. This corresponds to the number of Flip Angles or number of Echo Times.
	 *
	 * @return the number of contrasts
	 * @throws InvalidArgumentException if no images are set.
	 */
	public int getNContrasts()
			throws InvalidArgumentException
	{
		return this.imageInputPanel.getNContrasts();
	}

	/**
	 * Get the <i>true</i> number of contrasts.
	 *
	 * @param images                array of MultiSliceImage that hold the input data.
	 * @param nPerGroup             the number of slices per unit.
	 * @param consecutiveContrasts  true if the groups are arranged in consecutive slices, false if they are
	 *                              interleaved.
	 * @param unit                  the units, a string such as "flip angle" or "TI".
	 * @return the number of contrasts.
	 * @throws InvalidArgumentException if the number of slices/contrasts cannot be determined.
	 */
	public static int getNContrasts(MultiSliceImage[] images,
									Integer nPerGroup,
									boolean consecutiveContrasts,
									String unit)
			throws InvalidArgumentException
	{
		int nContrasts;
		// Priority order: an explicit nPerGroup wins, then the consecutive layout (slices in the
		// first image), then one image per contrast. Only the first image is checked, and an empty
		// array throws an index exception here.
		if (nPerGroup != null)
		{
			try
			{
				// The total slice count must be an exact multiple of nPerGroup, e.g. 60 slices
				// with 3 per group; 61 slices would throw. The result is nPerGroup itself, not the
				// number of groups.
				int nSlices = images[0].getTotalNSlices();
				int nGroups = nSlices / nPerGroup;
				if (nGroups * nPerGroup != nSlices)
					throw new InvalidArgumentException("number of " + unit + "s is not compatible with the input image");
			}
			catch (InvalidImageException e)
			{
				throw new InvalidArgumentException("couldn't get number of slices from input image: " +
						e.getMessage());
			}
			nContrasts = nPerGroup;
		}
		else if (consecutiveContrasts)
		{ // contrasts of a slice are consecutive
			try
			{
				nContrasts = images[0].getTotalNSlices();
			}
			catch (InvalidImageException e)
			{
				throw new InvalidArgumentException("couldn't get number of slices from the first input image: " +
						e.getMessage());
			}
		}
		else // contrasts in separate image files
			nContrasts = images.length;
		return nContrasts;
	}

	/**
	 * Gets the number of slice locations to read in.
	 *
	 * @return the number of slice locations
	 * @throws InvalidArgumentException if no images are set.
	 */
	public int getNSliceLocations()
			throws InvalidArgumentException
	{
		return this.imageInputPanel.getNSliceLocations();
	}

	/**
	 * Get the <i>true</i> number of slice locations.
	 *
	 * @param images                array of MultiSliceImage that hold the input data.
	 * @param nPerGroup             the number of slices per group.
	 * @param consecutiveContrasts  true if the slices are arranged in consecutive locations, false if they are
	 *                              interleaved.
	 * @param unit                  the units, a string such as "flip angle" or "TI".
	 * @return the number of slice locations.
	 * @throws InvalidArgumentException if the number of slices/contrasts cannot be determined.
	 */
	public static int getNSliceLocations(MultiSliceImage[] images,
										 Integer nPerGroup,
										 boolean consecutiveContrasts,
										 String unit)
			throws InvalidArgumentException
	{
		int nSliceLocations;

		// An empty array is rejected up front because every branch below reads images[0].
		if (images == null || images.length == 0)
			throw new InvalidArgumentException("no input images");

		try
		{
			// nPerGroup is only used with one input image; with several images it is ignored and
			// the layout flag decides.
			if (images.length == 1 && nPerGroup != null)
			{
				nSliceLocations = images[0].getTotalNSlices() / nPerGroup;
				if (nSliceLocations * nPerGroup != images[0].getTotalNSlices())
					throw new InvalidArgumentException("invalid number of " + unit + "s");
			}
			else if (consecutiveContrasts)
			{ // contrasts of a slice are consecutive
				nSliceLocations = images.length;
			}
			else // contrasts in separate image files
				nSliceLocations = images[0].getTotalNSlices();
		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException("couldn't get number of slices from first input image: " +
					e.getMessage());
		}

		return nSliceLocations;
	}

	/**
	 * Gets whether contrasts are to be found consecutively in the input image, or merged at the end of the file(s)
	 *
	 * @return true if contrasts are found consecutively
	 */
	public boolean getContiguousContrasts()
	{
		return this.imageInputPanel.getContiguousContrasts();
	}

	/**
	 * Sets the number of contrasts.
	 *
	 * @param nContrasts the new number of contrasts.
	 */
	public void setNContrasts(final int nContrasts)
	{
		this.imageInputPanel.setNContrasts(nContrasts);
	}

	/**
	 * Gets whether separate input files are to be used for each contrast.
	 *
	 * @return true if a single input image is to be used, false if separate images are to be used per contrast.
	 */
	public boolean isSingleInputImage()
	{
		return this.imageInputPanel.singleInputButton.isSelected();
	}

	/**
	 * Get the starting X value.
	 *
	 * @return the X value for the start of the data set.
	 */
	public abstract float getXStart();

	/**
	 * Get the difference between successive X values.
	 *
	 * @return the difference between successive X values
	 * @throws InvalidArgumentException if the delta X cannot be determined
	 */
	public abstract float getDeltaX()
			throws InvalidArgumentException;

	/**
	 * Get the X axis label.
	 *
	 * @return the string which gives the X axis label; e.g. "echo time (ms)"
	 */
	public abstract String getXAxisLabel();

	/**
	 * Should be called when the loaded image is changed.
	 * This default implementation clears the displayed response and resets the RoamingResponseDialog.
	 */
	public void unloadImage()
	{
		// Clearing through showResponse(null) only has an effect while the dialog is visible; the
		// dialog is reset whenever it exists.
		this.showResponse((ROI)null); // cause response graph to be cleared
		if (this.roamingResponseDialog != null)
			this.roamingResponseDialog.reset();
	}

	/**
	 * Internal (private) class for ImageInputPanel to listen for image loads.
	 */
	final private class ImageChangedListener implements ChangeListener
	{
		/**
		 * updates the response when the input images change.
		 *
		 * @param event the Event that caused this method to be called.
		 */
		@Override
		public void stateChanged(ChangeEvent event)
		{
			// update the response
			MultiContrastAnalysisFrame.this.updateRoamingResponse();
		}
	} // ImageChangedListener class

	/**
	 * Show the response to the current ROI, if defined. Call this when the loaded image has changed.
	 */
	public void updateRoamingResponse()
	{
		ROI currentROI = null;
		if (this.imageDisplayer != null)
		{
			if (this.imageDisplayer instanceof CanAddROIToFrame)
			{
				try
				{
					List<ROI> roiList = ((CanAddROIToFrame)this.imageDisplayer).getSelectedROIs();
					// A response is only shown when exactly one ROI is selected; none, several, or
					// an ROIException all clear the graph.
					if (roiList != null && roiList.size() == 1)
						currentROI = roiList.get(0);
				}
				catch (ROIException e)
				{
				}
			}
		}

		// calling showResponse with null, clears the response
		this.showResponse(currentROI);
	}

	/**
	 * Set the default preferences for this application.
	 */
	@Override
	public void setDefaults()
	{
		super.setDefaults();
		this.imageInputPanel.setDefaults();

		this.showStatus("defaults set");
	}

	/**
	 * Save settings.
	 *
	 * @param prefs preferences to which settings should be saved.
	 * @throws InvalidArgumentException if not all the preferences could
	 *                                  be saved.
	 */
	@Override
	public void savePreferences(Preferences prefs)
			throws InvalidArgumentException
	{
		super.savePreferences(prefs);

		this.imageInputPanel.savePreferences(prefs);

		this.showStatus("settings saved");
	}

	////////////////////////////////////////
	// Static methods
	////////////////////////////////////////

	/**
	 * Get the data type for a given image slice and contrast.
	 *
	 * @param contrastIndex         the index of the contrast, starting at 0.
	 * @param locationIndex         the index of the slice, starting at 0.
	 * @param images                array of MultiSliceImage that hold the input data.
	 * @param consecutiveContrasts  true if contrasts are stored in consecutive slices
	 * @param nSliceLocations       number of slice locations
	 * @param useFloat              if true, type is set to float.
	 * @return datatype of the slice and contrast.
	 * @throws InvalidArgumentException if invalid slice/contrasts supplied.
	 * @throws InvalidImageException    if there is a problem accessing the data.
	 */
	public static PixelDataType getSliceDataType(int contrastIndex,
												 int locationIndex,
												 MultiSliceImage[] images,
												 boolean consecutiveContrasts,
												 int nSliceLocations,
												 boolean useFloat)
			throws InvalidArgumentException,
				   InvalidImageException
	{
		if (useFloat)
			return PixelDataType.FLOAT;

		// A single input image has one pixel type for every contrast and location, so the indices
		// are not used.
		if (images.length == 1)
			return images[0].getPixelDataType();

		if (consecutiveContrasts)
		{
			// In the consecutive multi-file layout the images array is indexed by contrast, yet
			// its length must equal nSliceLocations.
			if (nSliceLocations != images.length)
				throw new InvalidArgumentException("number of input images does not match the number of slice locations");
			return images[contrastIndex].getPixelDataType();
		}
		else
		{
			if (nSliceLocations != images[locationIndex].getTotalNSlices())
				throw new InvalidArgumentException("number of slices in file does not match the number of slice locations");
			return images[locationIndex].getPixelDataType();
		}
	}

	/**
	 * Gets a slice of pixels from a given array of images, for a given slice and contrast.
	 *
	 * @param contrastIndex         the index of the contrast, starting at 0.
	 * @param locationIndex         the index of the slice, starting at 0.
	 * @param images                array of MultiSliceImage that hold the input data.
	 * @param consecutiveContrasts  true if contrasts are stored in consecutive slices
	 * @param nSliceLocations       number of slice locations
	 * @param maskImage             MultiSliceImage that holds a mask to be applied. Is ignored if null.
	 * @param contrastStr           the string giving the name of the "contrast".
	 * @param getAsFloat            if true, return the pixels coerced to a float array, regardless of input type
	 * @return the pixels of the slice and contrast.
	 * @throws InvalidArgumentException if invalid slice/contrasts supplied.
	 * @throws InvalidImageException    if there is a problem accessing the data.
	 */
	public static Object getSlicePix(final int contrastIndex,
									 final int locationIndex,
									 final MultiSliceImage[] images,
									 final boolean consecutiveContrasts,
									 final int nSliceLocations,
									 final MultiSliceImage maskImage,
									 final String contrastStr,
									 final boolean getAsFloat)
			throws InvalidArgumentException,
				   InvalidImageException
	{
		Object slicePix;
		PixelDataType dataType;
		if (images.length == 1)
		{
			dataType = images[0].getPixelDataType();
			// The single file holds nContrasts slices per location, so its slice count is
			// nSliceLocations * nContrasts; e.g. 60 slices over 20 locations gives 3 contrasts.
			// Integer division truncates, so 61 slices over 20 locations also gives 3, and the
			// modulo check below tests against nContrasts rather than nSliceLocations.
			int nContrasts = images[0].getTotalNSlices() / nSliceLocations;
			if (images[0].getTotalNSlices() % nContrasts != 0)
				throw new InvalidArgumentException("number of slices in input image is not a multiple of the number of " + contrastStr + "s");
			if (consecutiveContrasts)
			{ // whole image is in one file
				// With contrasts consecutive, the slice index is contrastIndex * nContrasts +
				// locationIndex; e.g. with 3 contrasts, contrastIndex 2 and locationIndex 1 give
				// slice 7. The range check stops a read past the last slice.
				if (contrastIndex * nContrasts + locationIndex >= images[0].getTotalNSlices())
					throw new InvalidArgumentException("invalid " + contrastStr + "/slice for image with " +
							images[0].getTotalNSlices() + " slices");
				slicePix = images[0].getSlice(contrastIndex * nContrasts + locationIndex);
			}
			else
			{ // contrasts are in separate parts of each slice
				// In the interleaved layout the slice index is locationIndex * nSliceLocations +
				// contrastIndex; e.g. with 20 locations, locationIndex 1 and contrastIndex 2 give
				// slice 22.
				if (locationIndex * nSliceLocations + contrastIndex >= images[0].getTotalNSlices())
					throw new InvalidArgumentException("invalid " + contrastStr + "/slice for image with " +
							images[0].getTotalNSlices() + " slices");
				slicePix = images[0].getSlice(locationIndex * nSliceLocations + contrastIndex);
			}
		}
		else if (consecutiveContrasts)
		{
			if (nSliceLocations != images.length)
				throw new InvalidArgumentException("number of input images does not match the number of slice locations");
			dataType = images[contrastIndex].getPixelDataType();
			if (locationIndex >= images[contrastIndex].getTotalNSlices())
				throw new InvalidArgumentException("invalid " + contrastStr + " for image with " +
						images[contrastIndex].getTotalNSlices() + " slices");
			slicePix = images[contrastIndex].getSlice(locationIndex);
		}
		else
		{
			if (nSliceLocations != images[locationIndex].getTotalNSlices())
				throw new InvalidArgumentException("number of slices in file" +
						" does not match the number of slice locations");
			dataType = images[locationIndex].getPixelDataType();
			if (contrastIndex >= images[locationIndex].getTotalNSlices())
				throw new InvalidArgumentException("invalid slice number for image with " +
						images[locationIndex].getTotalNSlices() + " slices");
			slicePix = images[locationIndex].getSlice(contrastIndex);
		}

		// apply the mask
		if (maskImage != null)
		{
			// The mask slice is taken at contrastIndex, not locationIndex, and is assumed to have
			// the same number of pixels as the image slice.
			int nPixels = maskImage.getNCols() * maskImage.getNRows();
			PixelDataType maskType = maskImage.getPixelDataType();
			SliceMasker.applyMask(slicePix,
					dataType,
					maskImage.getSlice(contrastIndex),
					maskType,
					nPixels,
					MaskAction.MASK_OUTSIDE, 0.0);
		}

		if (getAsFloat)
			return dataType.getPixelsAsFloat(slicePix);
		else
			return slicePix;
	} // getSlicePix method

	/**
	 * Puts a slice of pixels into a given image, for a given slice and contrast.
	 *
	 * @param values                float array which holds the values for the image slice.
	 * @param contrastIndex         the index of the contrast, starting at 0.
	 * @param locationIndex         the index of the slice, starting at 0.
	 * @param images                array of MultiSliceImage that hold the output data.
	 * @param consecutiveContrasts  true if contrasts are stored in consecutive slices
	 * @param nSliceLocations       number of slice locations
	 * @param contrastStr           the string giving the name of the "contrast".
	 * @throws InvalidArgumentException if invalid slice/contrasts supplied.
	 * @throws InvalidImageException    if there is a problem accessing the data.
	 */
	public static void putSlicePix(final float[] values,
								   final int contrastIndex,
								   final int locationIndex,
								   final MultiSliceImage[] images,
								   final boolean consecutiveContrasts,
								   final int nSliceLocations,
								   final String contrastStr)
			throws InvalidArgumentException,
				   InvalidImageException
	{
		final boolean checkRange = true; // in case the output image is integer or byte
		if (images.length == 1)
		{
			PixelDataType dataType = images[0].getPixelDataType();
			// The output slice count is split the same way as in getSlicePix, so a slice is
			// written to the same index it would be read from.
			int nContrasts = images[0].getTotalNSlices() / nSliceLocations;
			if (images[0].getTotalNSlices() % nContrasts != 0)
				throw new InvalidArgumentException("number of slices in output image is not a multiple of the number of " + contrastStr + "s");
			if (consecutiveContrasts)
			{ // whole image is in one file
				// Values are coerced from float to the output image's own type; checkRange is set
				// so that integer or byte outputs get a range check during the coercion.
				images[0].putSlice(PixelDataType.FLOAT.coerce(values, dataType, checkRange),
						contrastIndex * nContrasts + locationIndex);
			}
			else
			{ // contrasts are in separate parts of each slice
				images[0].putSlice(PixelDataType.FLOAT.coerce(values, dataType, checkRange),
						locationIndex * nSliceLocations + contrastIndex);
			}
		}
		else if (consecutiveContrasts)
		{
			if (nSliceLocations != images.length)
				throw new InvalidArgumentException("number of output images does not match the number of slice locations");
			PixelDataType dataType = images[contrastIndex].getPixelDataType();
			images[contrastIndex].putSlice(PixelDataType.FLOAT.coerce(values, dataType, checkRange),
					locationIndex);
		}
		else
		{
			if (nSliceLocations != images[locationIndex].getTotalNSlices())
				throw new InvalidArgumentException("number of slices in file" +
						" does not match the number of slice locations");
			PixelDataType dataType = images[locationIndex].getPixelDataType();
			images[locationIndex].putSlice(PixelDataType.FLOAT.coerce(values, dataType, checkRange),
					contrastIndex);
		}
	} // putSlicePix method

	/**
	 * Set busy cursors prior to lengthy read of data from file.
	 * Invokes the super method, ImageOrganiserFrame.busyCursors().
	 */
	@Override
	public void busyCursors()
	{
		super.busyCursors();
		if (this.roamingResponseDialog != null)
			this.roamingResponseDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (this.imageDisplayer != null)
			this.imageDisplayer.busyCursors();
	}

	/**
	 * Set default cursors after lengthy read of data from file.
	 * Invokes the super method, ImageOrganiserFrame.readyCursors().
	 */
	@Override
	public void readyCursors()
	{
		super.readyCursors();
		if (this.roamingResponseDialog != null)
			this.roamingResponseDialog.setCursor(Cursor.getDefaultCursor());
		if (this.imageDisplayer != null)
			this.imageDisplayer.readyCursors();
	}

	////////////////////////////////////////
	// Private methods
	////////////////////////////////////////

	/**
	 * Internal class to listen to menu events and dispatch the appropriate methods.
	 */
	final class MenuActionListener implements ActionListener
	{
		/**
		 * activates the methods corresponding to menu actions.
		 *
		 * @param evt the Event that caused this method to be called.
		 */
		@Override
		public void actionPerformed(ActionEvent evt)
		{
			String command = evt.getActionCommand();

			// Only the roaming response command is handled; any other command is just reported on
			// standard error.
			if (command.compareTo(roamingResponseCommand) == 0)
			{ // show roaming response graph
				MultiContrastAnalysisFrame.this.showRoamingResponseDialog();
			}
			else
				System.err.println(command + " is not implemented");
		}

	} // MenuActionListener class

	/**
	 * Show the roaming response dialog.
	 */
	private void showRoamingResponseDialog()
	{
		// The dialog is created once, on first use, and is reused afterwards; its graph is drawn
		// with a dashed line of 10 units on and 5 off.
		if (this.roamingResponseDialog == null)
		{
			this.roamingResponseDialog = new RoamingResponseDialog(MultiContrastAnalysisFrame.this);
			float[] dashPattern = {10, 5};
			BasicStroke bs = new BasicStroke(1,
					BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_ROUND,
					1,
					dashPattern,
					0);
			this.roamingResponseDialog.graph.setStroke(bs);
			this.roamingResponseDialog.pack();
		}

		// The ROI toolkit is opened so that the user can draw or select an ROI to roam with.
		if (this.imageDisplayer instanceof CanAddROIToFrame)
			((CanAddROIToFrame)this.imageDisplayer).showROIToolkit();

		// The response is updated once the dialog is shown, so it opens with current data;
		// showResponse does nothing while the dialog is hidden.
		this.roamingResponseDialog.setVisible(true);
		this.updateRoamingResponse();
	} // showRoamingResponseDialog method

	/**
	 * Shows the roaming response to the current ROI.
	 *
	 * @param roi the ROI to calculate the response for if the roamingResponseDialog is visible,
	 *            or null to clear the response and the response graph.
	 */
	public void showResponse(final ROI roi)
	{
		// Nothing is computed while the dialog is hidden, so callers may invoke this freely.
		if (this.roamingResponseDialog != null && this.roamingResponseDialog.isVisible())
		{
			if (roi != null)
			{
				try
				{
					boolean consecutiveContrasts = this.getContiguousContrasts();
					int nContrasts = MultiContrastAnalysisFrame.this.getNContrasts();

					int nSliceLocations = this.getNSliceLocations();

					// A response curve needs at least two contrasts; fewer usually means the input
					// layout setting does not match the image.
					if (nContrasts < 2)
					{
						this.showResponse((ROI)null);
						this.showStatus("invalid number of " + this.contrastName + "s: " + nContrasts);
						this.showError("invalid number of " + this.contrastName + "s (" +
								nContrasts + "); maybe you need to select \"Single input image\"");
						return;
					}

					try
					{
						this.busyCursors();
						MultiSliceImage[] images = this.getInputImages();
						int roiContrast = roi.getSlice();
						int roiSlice;
						// The ROI sits on a slice of the displayed image; that slice index is
						// turned back into the index passed to getSlicePix. With consecutive
						// contrasts, slice 7 with 3 contrasts gives 2; when interleaved, slice 22
						// with 20 locations gives 2.
						if (consecutiveContrasts)
							roiSlice = roiContrast / nContrasts;
						else
							roiSlice = roiContrast % nSliceLocations;

						// make sure the loaded image is the same as the input images
						if (this.imageDisplayer != null)
						{
							LoadedImage image2 = this.imageDisplayer.getLoadedImage();
							if (image2 != null)
							{
								try
								{
									// The ROI slice index is only meaningful if the displayed
									// image has the same slice count as the first input image, so
									// a mismatch clears the graph instead of reading the wrong
									// slices.
									if (image2.getTotalNSlices() != images[0].getTotalNSlices())
									{
										this.showResponse((ROI)null);
										this.showStatus("mismatched number of slices");
										return;
									}
								}
								catch (InvalidImageException e)
								{
									this.showResponse((ROI)null);
									this.showStatus(e.getMessage());
									return;
								}
							}
							else
							{
								this.showResponse((ROI)null);
								this.showStatus("no image is loaded");
								return;
							}
						}
						else
						{
							this.showResponse((ROI)null);
							this.showStatus("no image displayer");
							return;
						}

						float[] xValues = new float[nContrasts];
						float offset = 0.0f;
						float x = this.getXStart();
						float deltaX = this.getDeltaX();
						for (int i = 0; i < nContrasts; i++)
						{
							// The x values are evenly spaced from getXStart(); e.g. a start of 10
							// and a step of 5 over 3 contrasts give 10, 15 and 20.
							xValues[i] = x + i * deltaX;
						}

						float[] yValues = new float[nContrasts];
						int nCols = images[0].getNCols();
						int nRows = images[0].getNRows();
						float roiScaling = 1.0f;
						float xPixelSize, yPixelSize;
						try
						{
							xPixelSize = images[0].getPixelXSize();
						}
						catch (ParameterNotSetException e)
						{
							this.showStatus("can't get pixel width");
							return;
						}

						try
						{
							yPixelSize = images[0].getPixelYSize();
						}
						catch (ParameterNotSetException e)
						{
							this.showStatus("can't get pixel height");
							return;
						}

						for (int i = 0; i < xValues.length; i++)
						{
							Object[] pix = new Object[1];
							pix[0] = MultiContrastAnalysisFrame.getSlicePix(roiSlice,
									i,
									images,
									consecutiveContrasts,
									nSliceLocations,
									null,
									this.contrastName,
									false);
							PixelDataType dataType = MultiContrastAnalysisFrame.getSliceDataType(roiSlice,
									i,
									images,
									consecutiveContrasts,
									nSliceLocations,
									false);
							// ROI statistics here take a single value per pixel, so multi-element
							// pixel types such as complex or colour data stop the graph.
							if (dataType.getArrayElementsPerPixel() > 1)
							{
								this.showStatus("cannot show response for images of type " + dataType);
								return;
							}

							// Any statistics cached on the ROI are cleared before each contrast so
							// that the mean comes from this contrast's pixels; they are cleared
							// again after drawing so that no stale values stay on the ROI.
							roi.clearStats();
							ROIStats stats = null;
							try
							{
								stats = roi.getStats(pix[0],
										dataType,
										nCols, nRows,
										0,
										xPixelSize, yPixelSize,
										(ComplexMode)null);
							}
							catch (ROIException e)
							{
								this.showResponse((ROI)null);
								this.showStatus(e.getMessage());
								this.showError(this.contrastName + (i + 1) + ": " + e.getMessage());
								return;
							}
							// Each point on the graph is the mean intensity inside the ROI for one
							// contrast.
							yValues[i] = (float)stats.mean;
						}

						DataSet dataSet = new DataSet(xValues, yValues);
						this.drawRoamingResponseGraph(dataSet);
						roi.clearStats();
						this.showStatus("response shown");
						return;
					}
					catch (InvalidImageException e)
					{
						this.showResponse((ROI)null);
						this.showStatus("input image: " + e.getMessage());
						return;
					}
					finally
					{
						// Cursors are restored on every exit from the inner try, including the
						// early returns above.
						this.readyCursors();
					}
				}
				catch (InvalidArgumentException iae)
				{
					this.clearRoamingResponseGraph();
					this.showStatus(iae.getMessage());
					return;
				}
			}

			// if we get here there is no ROI selected
			this.clearRoamingResponseGraph();
			this.showStatus("define & select an ROI to show response");
		}
	}

	/**
	 * Draws a roaming response graph for the current ROI, given an existing dataset.
	 * Does nothing if roamingResponseDialog is null.
	 *
	 * @param dataSet the data set to display.
	 */
	public void drawRoamingResponseGraph(final DataSet dataSet)
	{
		if (this.roamingResponseDialog != null)
		{
			this.roamingResponseDialog.setDataSet(dataSet);
			this.roamingResponseDialog.repaint();
		}
	}

	/**
	 * Clears the displayed graph of the roaming response.
	 */
	private void clearRoamingResponseGraph()
	{
		if (this.roamingResponseDialog != null)
		{
			this.roamingResponseDialog.setDataSet(); // no data
			this.roamingResponseDialog.repaint();
		}
	}

} // MultiContrastAnalysisFrame class
