/*
 * A dialog that shows the surfaces of a chosen VRML file in the 3-D viewer, in a picked colour.
 * Pressing Enter in the file field, or approving the Browse chooser, starts load on a new thread.
 * Loading parses the file into a VRMLGeometry and then hands the previous imageBranchGroup to the
 * canvas's replaceGeometry. It stores the returned group, so each load passes the last result back
 * in. Progress and errors go to the dialog's status area, and the cursors are restored whatever
 * the outcome.
 */
package com.velsavia.geom3d;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.util.ColourSelectionButton;
import com.velsavia.util.FileChooser;
import com.velsavia.util.GridBagConstrainer;

import java.awt.GridBagConstraints;
import java.io.File;

import javax.media.j3d.PolygonAttributes;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.vecmath.Color3f;

/**
 * A dialog to show the surfaces of a VRML file (such as one saved from the iso-surface dialog) in
 * the 3-D viewer.
 */
class VRMLGeometrySelectionDialog extends ObjectSelectionDialog3D
{
	/** The name of the VRML file. */
	final JTextField fileField = new JTextField(30);

	/** The colour of the surfaces. */
	final ColourSelectionButton colourButton = new ColourSelectionButton(new java.awt.Color(0.6f, 0.8f, 0.9f));

	/**
	 * Creates the dialog.
	 * @param parentFrame the 3-D viewer.
	 */
	VRMLGeometrySelectionDialog(ImageDisplayFrame3D parentFrame)
	{
		super(parentFrame, "VRML Selector", "VRML", false);
		this.fileField.setToolTipText("The VRML file to show; press Enter to load it");
		// JTextField fires its action listeners when Enter is pressed.
		this.fileField.addActionListener(e -> this.loadInBackground());
		JButton browseButton = new JButton("Browse ...");
		browseButton.addActionListener(e -> {
			// The chooser filters on both cases of the wrl extension and opens in the working
			// directory.
			FileChooser chooser = new FileChooser.LoadChooser(new String[] {"wrl", "WRL"}, "Virtual Reality Modelling",
			                                                  new File(System.getProperty("user.dir")));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				this.fileField.setText(chooser.getSelectedFile().getPath());
				this.loadInBackground();
			}
		});
		// Row 0 holds the label, field and Browse button, and row 1 the colour. Only the field has
		// a weight, so it alone takes any extra width.
		GridBagConstrainer.constrain(this.optionsPanel, new JLabel("VRML file:"), 0, 0, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 2, 2, 2, 2);
		GridBagConstrainer.constrain(this.optionsPanel, this.fileField, 1, 0, 1, 1,
		                             GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 2, 2, 2, 2);
		GridBagConstrainer.constrain(this.optionsPanel, browseButton, 2, 0, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 2, 2, 2, 2);
		GridBagConstrainer.constrain(this.optionsPanel, new JLabel("Colour:"), 0, 1, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 2, 2, 2, 2);
		GridBagConstrainer.constrain(this.optionsPanel, this.colourButton, 1, 1, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 2, 2, 2, 2);
		this.finish();
	}

	/**
	 * Loads the file named, in the background.
	 */
	void loadInBackground()
	{
		final File file = new File(this.fileField.getText().trim());
		// Parsing runs off the event thread, so the dialog stays responsive while a large file is
		// read.
		new Thread(() -> this.load(file)).start();
	}

	/**
	 * Reads a VRML file and shows its surfaces.
	 * @param file the file.
	 */
	void load(File file)
	{
		try
		{
			this.busyCursors();
			this.showStatus("loading " + file.getName() + " ...");
			// The file is parsed before the scene is touched, so a failed read leaves the previous
			// surfaces as they were.
			VRMLGeometry geometry = new VRMLGeometry(file);
			// Without a canvas the file is still parsed and its triangle count reported.
			if (this.parentFrame.imageDisplayCanvas3D != null)
			{
				// The colour becomes three components from 0 to 1.
				float[] rgb = this.colourButton.getColor().getRGBColorComponents(null);
				this.imageBranchGroup = this.parentFrame.imageDisplayCanvas3D.replaceGeometry(this.imageBranchGroup, geometry,
					new Color3f(rgb[0], rgb[1], rgb[2]), IsoSurfaceSelectionDialog.DEFAULT_SHININESS,
					0.0f, PolygonAttributes.POLYGON_FILL, null);
			}
			// The count is of all triangles read, before any cut-out.
			this.showStatus(geometry.getNTriangles() + " triangles loaded from " + file.getName());
		}
		catch (Exception e)
		{
			// Any exception is caught here, including runtime ones, and its message is shown.
			this.showError("could not load " + file.getName() + ": " + e.getMessage());
		}
		finally
		{
			// Runs on success and failure alike, so the busy cursors set above are always undone.
			this.readyCursors();
		}
	}

	@Override
	void imageLoaded(MultiSliceImage image)
	{
		// this dialog loads no image
	}
}
