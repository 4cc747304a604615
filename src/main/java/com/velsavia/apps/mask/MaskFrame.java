package com.velsavia.apps.mask;

import com.velsavia.display.AppContext;
import com.velsavia.io.UnsetFileException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIFileSelectionPanel;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The masker window of the viewer: masks the image (the viewer's, or one the user chooses) with
 * a mask image, with the viewer's ROIs, or with the ROIs of a file, replacing the masked-out
 * pixels with a background intensity. The result is loaded into the viewer or saved.
 */
public class MaskFrame extends ImageOrganiserFrame
{
	/** The image to mask, when it is not the viewer's. */
	private final ImageSelectionPanel inputPanel = new ImageSelectionPanel(true);

	/** The sources of the mask. */
	private final JRadioButton maskImageButton = new JRadioButton("Mask image:");
	/**
	 * The viewer's ROIs are the default source. The constructor moves the choice to the mask image
	 * when the viewer cannot supply ROIs.
	 */
	private final JRadioButton viewerROIsButton = new JRadioButton("The viewer's ROIs", true);
	private final JRadioButton roiFileButton = new JRadioButton("ROI file:");
	private final ImageSelectionPanel maskPanel = new ImageSelectionPanel(false);
	/**
	 * The ROI file panel gets this window as its parent and a hint describing the file's role.
	 */
	private final ROIFileSelectionPanel roiFilePanel = new ROIFileSelectionPanel(this, "contains the ROIs that mask the image");

	/** How the ROIs combine, how the mask acts, and the background. */
	private final JComboBox<CombineMode> combineBox = new JComboBox<>(CombineMode.values());
	private final JComboBox<MaskAction> actionBox = new JComboBox<>(MaskAction.values());
	/**
	 * The field starts at the masker's default background, and doIt parses it as a double.
	 */
	private final JTextField backgroundField = new JTextField(Double.toString(SliceMasker.DEFAULT_BACKGROUND), 8);

	/**
	 * Creates the window.
	 *
	 * @param displayer the viewer that opened the tool, or null.
	 */
	public MaskFrame(final AppContext displayer)
	{
		super(displayer, "Masker", Preferences.userNodeForPackage(MaskFrame.class));
		this.setActionDescription("masking");
		this.doItButton.setText("Mask");
		this.inputPanel.setFileLabel("Image (empty for the viewer's):");
		this.combineBox.setSelectedItem(SliceMasker.DEFAULT_COMBINE_MODE);
		this.actionBox.setSelectedItem(MaskAction.MASK_OUTSIDE);
		// The group makes the three sources exclusive, so doIt can treat the unselected ones as
		// absent.
		ButtonGroup group = new ButtonGroup();
		group.add(this.maskImageButton);
		group.add(this.viewerROIsButton);
		group.add(this.roiFileButton);
		// Disabling the button and selecting the mask image means the viewer's ROIs can only be
		// chosen when the viewer can supply them, which the cast in doIt relies on.
		if (displayer == null || !(displayer instanceof CanAddROIToFrame))
		{
			this.viewerROIsButton.setEnabled(false);
			this.maskImageButton.setSelected(true);
		}

		JPanel panel = new JPanel(new GridBagLayout());
		// Each row is a left and a right component. A null right makes the left span both columns
		// and take all the horizontal weight.
		Object[][] rows = {{this.inputPanel, null}, {this.maskImageButton, this.maskPanel},
			{this.viewerROIsButton, null}, {this.roiFileButton, this.roiFilePanel},
			{new JLabel("Combine ROIs by:"), this.combineBox}, {new JLabel("Mask:"), this.actionBox},
			{new JLabel("Background intensity:"), this.backgroundField}};
		for (int i = 0; i < rows.length; i++)
		{
			GridBagConstrainer.constrain(panel, (JComponent)rows[i][0], 0, i, rows[i][1] == null ? 2 : 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, rows[i][1] == null ? 1.0 : 0.0, 0.0, 2, 5, 2, 5);
			if (rows[i][1] != null)
				GridBagConstrainer.constrain(panel, (JComponent)rows[i][1], 1, i, 1, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 2, 5, 2, 5);
		}
		// The output and bottom panels come after the table rows and span both columns.
		GridBagConstrainer.constrain(panel, this.outputPanel, 0, rows.length, 2, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(panel, this.bottomPanel, 0, rows.length + 1, 2, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		this.setContentPane(panel);
		this.pack();
	}

	/**
	 * Opens an image file.
	 *
	 * @param file the file.
	 * @param what the role of the image, for the message.
	 * @return the image.
	 * @throws InvalidArgumentException if the image cannot be opened.
	 */
	private static MultiSliceImage open(final File file, final String what) throws InvalidArgumentException
	{
		try
		{
			return MultiSliceImage.getInstance(file.getPath());
		}
		catch (MultiSliceImageException | IOException e)
		{
			// Both kinds of open failure become one exception type, and the role of the image is
			// named in the message.
			throw new InvalidArgumentException("problem opening " + what + ": " + e.getMessage());
		}
	}

	/**
	 * Gets the image to mask: the chosen file, or else the viewer's image.
	 *
	 * @return the image.
	 * @throws InvalidArgumentException if there is none.
	 */
	private MultiSliceImage getInputImage() throws InvalidArgumentException
	{
		try
		{
			// An empty file field throws UnsetFileException, which falls through to the viewer's
			// image.
			return open(this.inputPanel.getFile(), "input image");
		}
		catch (UnsetFileException e)
		{
			// no file chosen: use the viewer's image
		}
		if (this.imageDisplayer != null)
		{
			LoadableImage image = this.imageDisplayer.getLoadableImage();
			// An image the viewer already holds is used directly. Otherwise the viewer's file is
			// opened again.
			if (image instanceof MultiSliceImage)
				return (MultiSliceImage)image;
			if (this.imageDisplayer.getFileName() != null)
				return open(new File(this.imageDisplayer.getFileName()), "the viewer's image");
		}
		// This is reached with no viewer, or with a viewer that has neither a multi-slice image
		// nor a file name.
		throw new InvalidArgumentException("please choose the image to mask");
	}

	/**
	 * Masks the image and loads or saves the result.
	 *
	 * @throws InvalidArgumentException if a setting is invalid.
	 */
	@Override
	public void doIt() throws InvalidArgumentException
	{
		double background;
		try
		{
			// The background is parsed first, so a bad value fails before any image is opened.
			// Surrounding spaces are ignored.
			background = Double.parseDouble(this.backgroundField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			throw new InvalidArgumentException("invalid background intensity: " + this.backgroundField.getText());
		}
		MultiSliceImage input = this.getInputImage();
		MultiSliceImage mask = null;
		List rois = null;
		String roiFileName = null;
		try
		{
			// The sources are tested in this order. The last branch runs only with the viewer's
			// ROIs selected, which is possible only for a viewer that can add ROIs.
			if (this.maskImageButton.isSelected())
				mask = open(this.maskPanel.getFile(), "mask image");
			else if (this.roiFileButton.isSelected())
			{
				rois = this.roiFilePanel.getROIs();
				roiFileName = this.roiFilePanel.getFile().getPath();
			}
			else
				rois = ((CanAddROIToFrame)this.imageDisplayer).getROIs();
		}
		catch (UnsetFileException e)
		{
			throw new InvalidArgumentException("please choose the mask image or ROI file");
		}
		catch (IOException e)
		{
			throw new InvalidArgumentException("problem reading ROI file: " + e.getMessage());
		}
		catch (ROIException e)
		{
			throw new InvalidArgumentException("problem getting the viewer's ROIs: " + e.getMessage());
		}
		// A mask image needs no ROIs, but an empty or missing ROI list is rejected.
		if (mask == null && (rois == null || rois.isEmpty()))
			throw new InvalidArgumentException("there are no ROIs to mask with");
		SliceMasker masker = new SliceMasker(input, mask, rois, roiFileName, background,
			(CombineMode)this.combineBox.getSelectedItem(), (MaskAction)this.actionBox.getSelectedItem(),
			this, this.imageDisplayer, this.saveToDiskButton.isSelected());
		// The worker is registered with the frame before it starts, so the frame is tracking it
		// when it finishes.
		this.addActionWorker(masker);
		this.showStatus("masking ...");
		masker.execute();
	}
}
