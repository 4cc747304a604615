package com.velsavia.geom3d;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.SubSampleType;
import com.velsavia.util.CancelledException;
import com.velsavia.util.GridBagConstrainer;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 * A dialog to show three orthogonal planes of an image (a column, a row and a slice) in the 3-D
 * viewer, with sliders to move them. Large images are first resampled to high fidelity.
 */
class OrthoPlanesSelectionDialog extends ObjectSelectionDialog3D
{
	/** The sliders for the column, row and slice shown. */
	final JSlider[] planeSliders = {new JSlider(0, 0, 0), new JSlider(0, 0, 0), new JSlider(0, 0, 0)};

	/** The planes of the image loaded, or null. */
	private OrthoPlanesGenerator generator = null;

	/**
	 * Creates the dialog.
	 * @param parentFrame the 3-D viewer.
	 */
	OrthoPlanesSelectionDialog(ImageDisplayFrame3D parentFrame)
	{
		// The last argument is passed as true here, as it is in the ROI dialog.
		super(parentFrame, "Orthogonal Planes Selector", "Planes", true);
		String[] labels = {"Column (y-z plane):", "Row (x-z plane):", "Slice (x-y plane):"};
		for (int i = 0; i < 3; i++)
		{
			this.planeSliders[i].setEnabled(false);
			this.planeSliders[i].addChangeListener(e -> {
				// Redraw only when the user lets go of a slider, so that dragging does not rebuild
				// the planes at every step.
				if (!((JSlider)e.getSource()).getValueIsAdjusting())
					this.showPlanes();
			});
			GridBagConstrainer.constrain(this.optionsPanel, new JLabel(labels[i]), 0, i, 1, 1,
			                             GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 2, 2, 2, 2);
			GridBagConstrainer.constrain(this.optionsPanel, this.planeSliders[i], 1, i, 1, 1,
			                             GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 2, 2, 2, 2);
		}
		this.finish();
	}

	@Override
	void imageLoaded(MultiSliceImage image) throws Exception
	{
		MultiSliceImage resampled = image.autoResample(Fidelity.HIGH.getNVoxels(), SubSampleType.BY_AVERAGING, true, false);
		OrthoPlanesGenerator planes = new OrthoPlanesGenerator(resampled);
		int[] sizes = {planes.nCols, planes.nRows, planes.nSlices};
		// setMaximum and setValue fire the change listeners. With the generator null, showPlanes
		// returns at once, so the old planes are not drawn at positions meant for the new image.
		this.generator = null; // no redraw while the sliders are set
		for (int i = 0; i < 3; i++)
		{
			// Each slider runs from 0 to size - 1 and starts in the middle: 256 columns gives 0 to
			// 255, starting at 128.
			this.planeSliders[i].setMaximum(sizes[i] - 1);
			this.planeSliders[i].setValue(sizes[i] / 2);
			this.planeSliders[i].setEnabled(true);
		}
		this.generator = planes;
		this.showPlanes();
	}

	/**
	 * Shows the planes chosen by the sliders.
	 */
	void showPlanes()
	{
		// The sliders can fire before any image is loaded, after it is unloaded, or while the
		// canvas does not exist; then nothing is drawn.
		if (this.generator == null || this.parentFrame.imageDisplayCanvas3D == null)
			return;
		this.generator.setPlanes(this.planeSliders[0].getValue(), this.planeSliders[1].getValue(), this.planeSliders[2].getValue());
		try
		{
			// The previous branch group is passed in so that the canvas replaces it rather than
			// adding a second set of planes.
			this.imageBranchGroup = this.parentFrame.imageDisplayCanvas3D.replaceOrthoPlanes(this.imageBranchGroup, this.generator, 0.0f);
			this.showStatus("planes shown");
		}
		catch (CancelledException e)
		{
			this.showStatus("cancelled");
		}
	}

	@Override
	public boolean unloadImage()
	{
		// Cleared first, so that slider events after the unload draw nothing.
		this.generator = null;
		return super.unloadImage();
	}
}
