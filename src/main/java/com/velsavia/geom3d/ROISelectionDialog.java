package com.velsavia.geom3d;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.roi.ROIFileSelectionPanel;
import com.velsavia.util.ColourSelectionButton;
import com.velsavia.util.GridBagConstrainer;

import java.awt.GridBagConstraints;
import java.util.List;

import javax.media.j3d.PolygonAttributes;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.vecmath.Color3f;

/**
 * A dialog to show the surface of the region that a set of ROIs outlines, slice by slice, on an
 * image (which gives the grid and voxel sizes). The surface is made when the image is loaded, or
 * with the Show button after the ROI file is changed.
 */
class ROISelectionDialog extends ObjectSelectionDialog3D
{
	/** The chooser of the ROI file. */
	final ROIFileSelectionPanel roiSelectionPanel;

	/** The colour of the surface. */
	final ColourSelectionButton colourButton = new ColourSelectionButton(new java.awt.Color(0.9f, 0.6f, 0.3f));

	/** The image loaded, or null. */
	private MultiSliceImage image = null;

	/**
	 * Creates the dialog.
	 * @param parentFrame the 3-D viewer.
	 */
	ROISelectionDialog(ImageDisplayFrame3D parentFrame)
	{
		super(parentFrame, "ROI Surface Selector", "ROIs", true);
		this.roiSelectionPanel = new ROIFileSelectionPanel(this, "outlines the surface to show");
		JButton showButton = new JButton("Show");
		showButton.setToolTipText("Show the surface of the ROIs");
		// The surface is made off the Swing event thread so the dialog stays responsive. Any
		// failure is reported through showError, and the cursors are restored in the finally block
		// even then.
		showButton.addActionListener(e -> new Thread(() -> {
			try
			{
				this.busyCursors();
				this.showSurface();
			}
			catch (Exception ex)
			{
				this.showError(ex.getMessage());
			}
			finally
			{
				this.readyCursors();
			}
		}).start());
		GridBagConstrainer.constrain(this.optionsPanel, this.roiSelectionPanel, 0, 0, 3, 1,
		                             GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 2, 2, 2, 2);
		GridBagConstrainer.constrain(this.optionsPanel, new JLabel("Colour:"), 0, 1, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 2, 2, 2, 2);
		GridBagConstrainer.constrain(this.optionsPanel, this.colourButton, 1, 1, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 2, 2, 2, 2);
		GridBagConstrainer.constrain(this.optionsPanel, showButton, 2, 1, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.EAST, 1.0, 0.0, 2, 2, 2, 2);
		this.finish();
	}

	@Override
	void imageLoaded(MultiSliceImage loaded) throws Exception
	{
		this.image = loaded;
		this.showStatus("image loaded");
		// With no ROI file chosen yet, only the image is kept; the Show button makes the surface
		// later.
		if (this.roiSelectionPanel.isFileSet())
			this.showSurface();
	}

	/**
	 * Makes the surface of the ROIs on the image and shows it.
	 * @throws Exception if there is no image, the ROIs cannot be read or the surface not made.
	 */
	void showSurface() throws Exception
	{
		if (this.image == null)
			throw new IllegalStateException("load an image first");
		List rois = this.roiSelectionPanel.getROIs();
		if (rois == null || rois.isEmpty())
			throw new IllegalStateException("the ROI file holds no ROIs");
		IsoSurfaceGenerator generator = new IsoSurfaceGenerator(this.image, null);
		// An empty geometry is reported as an error rather than shown as nothing.
		if (generator.getGeometry(rois, null).isEmpty())
			throw new IllegalStateException("the ROIs cover no voxels of the image");
		// Without a canvas the surface is still built and checked, and the status still reports
		// it.
		if (this.parentFrame.imageDisplayCanvas3D != null)
		{
			// The colour comes as three floats from 0 to 1, the range Color3f takes.
			float[] rgb = this.colourButton.getColor().getRGBColorComponents(null);
			this.imageBranchGroup = this.parentFrame.imageDisplayCanvas3D.replaceGeometry(this.imageBranchGroup, generator,
				new Color3f(rgb[0], rgb[1], rgb[2]), IsoSurfaceSelectionDialog.DEFAULT_SHININESS,
				0.0f, PolygonAttributes.POLYGON_FILL, null);
		}
		this.showStatus(rois.size() + " ROIs shown as a surface");
	}
}
