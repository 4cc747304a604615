package com.velsavia.geom3d;

import com.velsavia.io.UnsetFileException;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.SubSampleType;
import com.velsavia.util.AlphaPanel;
import com.velsavia.util.Beep;
import com.velsavia.util.CanLoadImage;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ColourSelectionButton;
import com.velsavia.util.DoneButton;
import com.velsavia.util.FileChooser;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageLoaderWorker;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.IntensitySliderPanel;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Geometry;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleArray;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;

/**
 * A dialog to select iso-surface generation options for an image.
 */
public class IsoSurfaceSelectionDialog extends JDialog implements CanLoadImage
{
	/**
	 * The default colour to set the iso surface to.
	 */
	
	static final Color3f DEFAULT_COLOUR = new Color3f(0.8f, 0.8f, 0.8f);
	
	/**
	 * The default shininess value to set the iso surface to.
	 */
	static final int DEFAULT_SHININESS = 32;
	
	/**
	 * The default transparency value to set the iso surface to.  0 = opaque.
	 */

	static final float DEFAULT_TRANSPARENCY = 0.0f;
	
	/**
	 * The default filled mode to show the iso surface in.
	 */
	
	static final int DEFAULT_POLYGON_FILL_MODE = PolygonAttributes.POLYGON_FILL;

	static final String DESCRIPTION = "Iso-Surface";
	
	/**
	 * The label for the Save to VRML menu item.
	 */
	private static final String SAVE_VRML_LABEL = "Save to VRML file ...";
	
	/**
	 * The menu item to save the surface to a VRML file.
	 */
	JMenuItem saveVRMLMenuItem = new JMenuItem(SAVE_VRML_LABEL);

	/** The parent frame of this dialog. */
    protected final ImageDisplayFrame3D parentFrame;
	/** Panel containing image selection. */
    protected final ImageSelectionPanel imageSelectionPanel = new ImageSelectionPanel(false);
    
	/** Panel for fidelity setting. */
    protected final Fidelity.Panel fidelityPanel = new Fidelity.Panel();
    
	/** Cut out region? */
    protected final JCheckBox cutOutCheckBox = new JCheckBox("Cut away");
	
	/** Panel containing optional items such as the fidelity panel and threshold panel. */
	protected final JPanel optionalItemsPanel = new JPanel();
	
    /** Panel for selecting the intensity. */ 
    protected final IntensitySliderPanel thresholdSliderPanel = new IntensitySliderPanel("Threshold", (JButton)null, 0);

    /** A status field. */
	private final JTextField statusField = new JTextField(" ");
    
    /** The panel for managing the transparency. */
    protected final AlphaPanel alphaPanel = new AlphaPanel(0);

    /** The button for selecting the colour of the iso surface. */
    protected final ColourSelectionButton colourButton = new ColourSelectionButton(DEFAULT_COLOUR.get());
    
    /** The spinner for selecting the shininess factor that the iso surface is shown in. */
    private final JSpinner shininessSpinner = new JSpinner(new SpinnerNumberModel(DEFAULT_SHININESS, 1, 128, 1));
    
    /** Display the iso-surface by filling in the area. */
    protected final JRadioButton fillButton = new JRadioButton("Fill");
    
    /** Display the iso-surface as a wire frame. */
    protected final JRadioButton wireFrameButton = new JRadioButton("Wire frame");

    /** Display the iso-surface as a cloud of individual points. */
    protected final JRadioButton pointsButton = new JRadioButton("Points");

    /** The done button. */
    protected final DoneButton doneButton;

	/** The branch group with the loaded image in it. */
	BranchGroup imageBranchGroup = null;
	
	/**
	 * The suggested file name for the image.
	 */
	private String suggestedFileName = null;
	
	/** The iso-surface generator. */
	private IsoSurfaceGenerator surfaceGenerator = null;
	
	/** The loader thread. */
	private IsoSurfaceLoaderThread loaderThread = null;
	
	/** Saved threshold when resolution changes. */
	private Float savedThreshold = null;

	/** The swing worker that loads the image. */
	private ImageLoaderWorker imageLoaderWorker = null;

	/**
	 * Constructor.
	 * @param parentFrame the main application window (ImageDisplayFrame3D) that the dialog is associated with.
	 */
	IsoSurfaceSelectionDialog(final ImageDisplayFrame3D parentFrame)
	{
		this(parentFrame, "Iso-Surface Selector");
	} // constructor

	/**
	 * Constructor.
	 * @param parentFrame the main application window (ImageDisplayFrame3D) that the dialog is associated with.
	 * @param title the title of the dialog.
	 */
	protected IsoSurfaceSelectionDialog(final ImageDisplayFrame3D parentFrame, final String title)
	{	
        super(parentFrame, title, Dialog.ModalityType.MODELESS);
		this.parentFrame = parentFrame;
		
		// set tool tips
		this.cutOutCheckBox.setToolTipText("Select to cut away this 3-D object");
		this.thresholdSliderPanel.setToolTipText("Set the surface intensity threshold");
		this.colourButton.setToolTipText("Click to select a new surface colour");
		this.shininessSpinner.setToolTipText("Sets the surface shininess");
		this.fillButton.setToolTipText("Show as a filled (solid) object");
		this.wireFrameButton.setToolTipText("Show as a wire frame");
		this.pointsButton.setToolTipText("Show as a points clould");
		
		// file menu stuff
        JMenu menu = new JMenu("File");
		JMenuBar bar = new JMenuBar();

		this.saveVRMLMenuItem.setEnabled(false);
		
		saveVRMLMenuItem.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(java.awt.event.ActionEvent e)
					{
						saveVRML();
					} // actionPerformed()
				} // ActionListener
				); // saveVRMLMenuItem.addActionListener()
		menu.add(saveVRMLMenuItem);
		bar.add(menu);

		this.setJMenuBar(bar);

		// now construct the rest of the control panel.
		this.alphaPanel.setAlpha(1.0f);
		this.alphaPanel.addAlphaChangeListener(
			new AlphaPanel.AlphaChangeListener() 
			{
				public void alphaChanged(ChangeEvent e)
				{
					// Appearance changes are ignored until a surface exists; the build thread
					// reads the current widget values when it creates the surface.
					if (imageBranchGroup != null)
					{
						Thread thread = new Thread()
						{
							public void run()
							{
								if (parentFrame.imageDisplayCanvas3D != null)
								{
									try
									{
										busyCursors();
										// The alpha panel is inverted to an opacity value before
										// it is applied, so alpha 1.0 gives opacity 0.
										float opacity = 1.0f - alphaPanel.getAlpha();
										ImageDisplayCanvas3D.setTransparency(imageBranchGroup, opacity);
										showStatus("opacity set");
									}
									finally
									{
										readyCursors();
									}
								}
							} // run()
						}; // Thread()
						thread.setPriority(Thread.MIN_PRIORITY);
						thread.start();					
					} // if
				} // alphaChanged()
			} // AlphaChangeListener()
			); // alphaPanel.addAlphaChangeListener()
	
		this.colourButton.addColourChangeListener(
			new ColourSelectionButton.ColourChangeListener()
			{
				public void colourChanged(ChangeEvent e)
				{
					if (imageBranchGroup != null)
					{
						MaterialSetterThread thread = new MaterialSetterThread();
						thread.setPriority(Thread.NORM_PRIORITY);
						thread.start();					
					} // if
				} // colourChanged()
			} // ColourChangeListener()
			); // colourButton.addColourChangeListener()
	
		this.shininessSpinner.addChangeListener(
			new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					if (imageBranchGroup != null)
					{
						MaterialSetterThread thread = new MaterialSetterThread();
						thread.setPriority(Thread.NORM_PRIORITY);
						thread.start();					
					} // if
				} // stateChanged()				
			} // ChangeListener()
			); // shininessSpinner.addChangeListener()	
	
		ButtonGroup group = new ButtonGroup();
        group.add(fillButton);
        group.add(wireFrameButton);
        group.add(pointsButton);
		this.fillButton.setSelected(true);
		ActionListener fillModeListener = 
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (imageBranchGroup != null)
					{
						Thread thread = new Thread()
						{
							public void run()
							{
								if (parentFrame.imageDisplayCanvas3D != null)
								{
									try
									{
										busyCursors();
										ImageDisplayCanvas3D.setPolyAttributes(imageBranchGroup, getFillMode());
										showStatus("fill mode set");
									}
									finally
									{
										readyCursors();
									}
								}
							} // run()
						}; // Thread()
						thread.setPriority(Thread.NORM_PRIORITY);
						thread.start();					
					} // if
				} // actionPerformed()
			}; // ActionListener()
		fillButton.addActionListener(fillModeListener);
		wireFrameButton.addActionListener(fillModeListener);
		pointsButton.addActionListener(fillModeListener);

		// the appearance panel
		JPanel appearancePanel = new JPanel();
		appearancePanel.setLayout(new GridBagLayout());
		appearancePanel.setBorder(new TitledBorder("Appearance"));
		GridBagConstrainer.constrain(appearancePanel,
		                             new JLabel("Colour:"), 
		                             0, 0, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST,
		                             0.0, 0.0, 0, 0, 0, 5);
		GridBagConstrainer.constrain(appearancePanel,
		                             this.colourButton, 
		                             GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST,
		                             0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(appearancePanel,
		                             new JLabel("Shininess: "), 
		                             GridBagConstraints.RELATIVE, 0, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST,
		                             0.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(appearancePanel,
                                     this.shininessSpinner, 
                                     GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1,
                                     GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                     1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(appearancePanel,
		                             new JPanel(), // spacer
		                             GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1,
		                             GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
		                             1.0, 0.0, 0, 0, 0, 0);

		// the render mode panel
        JPanel renderModePanel = new JPanel();
		renderModePanel.setLayout(new GridBagLayout());
		renderModePanel.setBorder(new TitledBorder("Render mode"));

		this.cutOutCheckBox.addActionListener(
			new java.awt.event.ActionListener()
			{ 
				public void actionPerformed(ActionEvent e)
				{
					parentFrame.setCutOut();
				} // actionPerformed()
			} // ActionListener()
			); // cutOutCheckBox.addActionListener()	
		GridBagConstrainer.constrain(renderModePanel,
		                             this.cutOutCheckBox, 
		                             GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST,
		                             0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(renderModePanel,
		                             fillButton, 
		                             GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST,
		                             0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(renderModePanel,
		                             wireFrameButton, 
		                             GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST,
		                             0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(renderModePanel,
		                             pointsButton, 
		                             GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.WEST,
		                             0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(renderModePanel,
		                             new JPanel(), // spacer
		                             GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1,
		                             GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
		                             1.0, 0.0, 0, 0, 0, 0);
		
		// add listeners
		this.imageSelectionPanel.addFileChangeCommitListener(new ImageChangedListener());
		this.thresholdSliderPanel.addChangeListener(
				new ChangeListener() 
				{
					public void stateChanged(ChangeEvent e)
					{
						regenerateSurface();
					} // stateChanged
				}
		);
		
		// status field
		this.statusField.setEditable(false);

		// done button
		this.doneButton = new DoneButton(this, "Done", "Close and unload the iso-surface");

		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(buttonPanel,
				                     statusField,
				                     0, 0, 1, 1,
				                     GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				                     1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(buttonPanel,
		                             doneButton, 
		                             GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1,
		                             GridBagConstraints.NONE, GridBagConstraints.EAST,
		                             0.0, 0.0, 0, 0, 0, 0);
				
		// assemble the main content pane
        Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		
		// set up listeners and assemble optional items panel
		this.fidelityPanel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setFidelity();
				} // actionPerformed()
			} // ActionListener
			); // fidelityPanel.addActionListener()

		// assemble the optional items panel
		this.optionalItemsPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(this.optionalItemsPanel,
									 this.fidelityPanel,
									 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.optionalItemsPanel,
									 this.thresholdSliderPanel,
									 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);

		GridBagConstrainer.constrain(contentPane,
                				     this.imageSelectionPanel, 
                				     0, 0, 1, 1,
                				     GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                				     1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(contentPane,
									 optionalItemsPanel, 
									 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(contentPane,
									 this.alphaPanel, 
									 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(contentPane,
                                     appearancePanel, 
                                     0, GridBagConstraints.RELATIVE, 1, 1,
                                     GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                     1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(contentPane,
                                     renderModePanel, 
                                     0, GridBagConstraints.RELATIVE, 1, 1,
                                     GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                     1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(contentPane,
									 new JPanel(), // spacer
									 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.BOTH, GridBagConstraints.WEST,
									 1.0, 1.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(contentPane,
									 buttonPanel, 
									 0, GridBagConstraints.RELATIVE, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
									 1.0, 0.0, 0, 0, 0, 0);
		this.pack();
		
		// position the dialog window
		Point parentLocation = this.parentFrame.getLocation();
		Dimension parentSize = this.parentFrame.getSize();
		// The dialog is placed at the parent's right edge at a random height, so that several
		// dialogs opened together do not stack exactly.
		this.setLocation((int)(parentLocation.getX() + parentSize.getWidth()), (int)(parentLocation.getY() + (Math.random()*parentSize.getHeight())));	
		FrameUtils.makeFullyVisible(this);
		this.showStatus("");
	} // IsoSurfaceSelectionDialog()
	
	/**
	 * Returns true if the cutAway flag has been set, false otherwise.
	 */
	boolean getCutAway()
	{
		return this.cutOutCheckBox.isSelected();
	}
	
	float getShininess()
	{
		// The spinner model holds Integer values in the range 1 to 128, converted here to float
		// for the material.
		return ((Integer)shininessSpinner.getValue()).floatValue();
	}

	/**
	 * Returns the filled flag, 0=points, 1=wireframe, 2=fill.
	 * @return one of: PolygonAttributes.POLYGON_LINE, PolygonAttributes.POLYGON_POINT, PolygonAttributes.POLYGON_FILL
	 */
	int getFillMode()
	{
		// Exactly one of the three buttons is selected (they share a ButtonGroup), so the final
		// branch means points.
		if (this.fillButton.isSelected())
			return PolygonAttributes.POLYGON_FILL;
		else if (this.wireFrameButton.isSelected())
			return PolygonAttributes.POLYGON_LINE;
		else
			return PolygonAttributes.POLYGON_POINT;
	} // getFillMode()

	/**
	 * Sets the fidelity of the image
	 */
	void setFidelity()
	{
		this.showStatus("resampling image to give " + this.fidelityPanel.getFidelity() + " surface fidelity");
		try
		{
			busyCursors();
			
			// save the current threshold
			if (suggestedFileName != null)
			{
				// The threshold is kept only when an image was loaded before (suggestedFileName is
				// set), so that resampling at a new fidelity restores the user's level instead of
				// resetting it to the 75% cumulative default.
				this.savedThreshold = (float)thresholdSliderPanel.getValue();
			}
			else
			{
				this.savedThreshold = null;
			}
				
			// wait for any running image loader worker to finish
			if (imageLoaderWorker != null && !imageLoaderWorker.isDone())
			{
				try
				{
					imageLoaderWorker.get();
				}
				catch (InterruptedException | CancellationException ignored)
				{
					// ignored
				}
				catch (ExecutionException e1)
				{
					this.showError(e1.getMessage());
				}			
			}

			// Reloads the same file from scratch; the new fidelity is applied in loadLoadableImage
			// when it resamples.
			this.imageLoaderWorker = new ImageLoaderWorker(this,this.imageSelectionPanel.getFile());
			this.imageLoaderWorker.execute();
		}
		catch (UnsetFileException ife)
		{
			this.showError(ife.getMessage());
			return;
		}
		catch (CancelledException ce)
		{
			this.showStatus("image load cancelled");
			return;
		}
		finally
		{
			readyCursors();
		}
	} // setFidelity()


	/**
	 * Sets the dialog visibility, unloading any image and removing this from the list of dialogs when it becomes not-visible.
	 *
	 * @param visible whether this dialog should be visible.
	 */
	public void setVisible(boolean visible)
	{
		if (!visible)
		{
			// wait for any running image loader worker to finish
			if (this.imageLoaderWorker != null && !this.imageLoaderWorker.isDone())
			{
				try
				{
					this.imageLoaderWorker.get();
				}
				catch (InterruptedException | CancellationException ignored)
				{
					// ignored
				}
				catch (ExecutionException e1)
				{
					this.showError(e1.getMessage());
				}
			}
			// unloadImage always returns true here, so this early return never fires in the shown
			// code; overrides may return false to keep the dialog open.
			if (!this.unloadImage())
				return;
			this.parentFrame.removeDialog(this);
		}
		super.setVisible(visible);
	} // setVisible()
	
	/**
	 * Generate the iso-surface based on surface level and fidelity settings.
	 */
	private void regenerateSurface()
	{
		if (this.surfaceGenerator != null)
		{
			// kill any running loader thread
			if (this.loaderThread != null && this.loaderThread.isAlive())
			{
				this.loaderThread.cancel();
				try
				{
					this.loaderThread.join();
				}
				catch (InterruptedException e)
				{
					// do nothing
				}
			}
			
			try
			{
				// The level argument is always 0 from this dialog; only the threshold varies.
				this.loaderThread = new IsoSurfaceLoaderThread(this, (float)this.thresholdSliderPanel.getValue(), 0);
				this.loaderThread.setPriority(Thread.NORM_PRIORITY);
				this.loaderThread.start();
			}
			catch (InvalidArgumentException e)
			{
				this.showError(e.getMessage());
			}
		}
	} // regenerateSurface()

	// interface CanLoadImage methods
	@Override
	public boolean unloadImage()
	{
		// kill any running loader thread
		if (this.loaderThread != null && this.loaderThread.isAlive())
		{
			this.loaderThread.cancel();
			try
			{
				this.loaderThread.join();
			}
			catch (InterruptedException e)
			{
				// do nothing
			}
		}
			
		this.suggestedFileName = null;
		this.surfaceGenerator = null;
		this.saveVRMLMenuItem.setEnabled(false);
		// The branch group is removed only while a canvas exists; the field itself is not cleared,
		// so replaceGeometry later receives the old group.
		if (this.imageBranchGroup != null && this.parentFrame.imageDisplayCanvas3D != null)
		{
			this.parentFrame.imageDisplayCanvas3D.removeImageObject(imageBranchGroup);
		}
		return true;
	} // unloadImage()
	
	/**
	 * Saves the surface geometry to a VRML file.
	 * The whole surface is saved as a single shape node.
	 */
	private void saveVRML()
	{
		if (this.imageBranchGroup != null)
		{
			// extract surface geometry
			Shape3D surfaceShape3D = (Shape3D)((BranchGroup)imageBranchGroup.getChild(0)).getChild(0);
			try
			{
				Geometry surfaceGeometry = surfaceShape3D.getGeometry();
				Thread thread = new VRMLSaverThread(surfaceGeometry, this);
				thread.setPriority(Thread.MIN_PRIORITY);
				this.showStatus("saving to VRML file ...");
				thread.start();					
			}
			catch (CancelledException e)
			{
				this.showStatus("cancelled");
				return;
			}
		}		
	} // saveVRML()
	
	/**
	 * Saves the surface geom to a VRML file in a separate thread.
	 */
	class VRMLSaverThread extends Thread
	{
		final Geometry geometry;
		final File vrmlFile;
		final IsoSurfaceSelectionDialog dialog;

		VRMLSaverThread(Geometry geometry, IsoSurfaceSelectionDialog dialog) throws CancelledException
		{
			// get the file name to save to
			FileChooser saveChooser = new FileChooser.SaveChooser(new String[] {"wrl", "wrl".toUpperCase()}, "Virtual Reality Modelling", ImageName.addExtension(suggestedFileName, "wrl"));
			if (saveChooser.showSaveDialog(dialog) == JFileChooser.APPROVE_OPTION)
				this.vrmlFile = saveChooser.getSelectedFile();
			else
				throw new CancelledException("cancelled");
			this.geometry = geometry;
			this.dialog = dialog;
		}
		
	    public void run()
	    {
	    	try
			{
				VRMLWriter writer = new VRMLWriter(this.vrmlFile);
				// Only indexed and plain triangle arrays can be written; any other geometry type
				// is reported as an error and no file is written.
				if (this.geometry instanceof IndexedTriangleArray)
					writer.writeVRML(new IndexedTriangleArrayVRMLWriter((IndexedTriangleArray)this.geometry));
				else if (this.geometry instanceof TriangleArray)
					writer.writeVRML(new TriangleArrayVRMLWriter((TriangleArray)this.geometry));
				else
				{
					showError("saving VRML file failed: cannot save " + this.geometry.getClass().getSimpleName() + " to VRML");
					return;
				}
				writer.close();
				showStatus("saved to VRML file");
			
			}
			catch (IOException e)
			{
				dialog.showError("saving VRML file failed: " + e.getMessage());
			} // catch (IOException e)
			
	    } // run()

	} // class VRMLSaverThread()


    /**
	 * Catch any required image changes in the image panel.
	 */
	final class ImageChangedListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
			try
			{
				// first throw away any previous threshold
				savedThreshold = null;
				
				// wait for any running image loader worker to finish
				if (imageLoaderWorker != null && !imageLoaderWorker.isDone())
				{
					try
					{
						imageLoaderWorker.get();
					}
					catch (InterruptedException | CancellationException ignored)
					{
						// ignored
					}
					catch (ExecutionException e1)
					{
						IsoSurfaceSelectionDialog.this.showError(e1.getMessage());
					}			
				}
				IsoSurfaceSelectionDialog.this.imageLoaderWorker = new ImageLoaderWorker(IsoSurfaceSelectionDialog.this, IsoSurfaceSelectionDialog.this.imageSelectionPanel.getFile());
				IsoSurfaceSelectionDialog.this.imageLoaderWorker.execute();
			}
			catch (UnsetFileException ife)
			{
				IsoSurfaceSelectionDialog.this.showError(ife.getMessage());
			}
			catch (CancelledException ce)
			{
				IsoSurfaceSelectionDialog.this.showStatus("image load cancelled");
			}
		} // stateChanged()
	} // ImageChangedListener class
	

	private static final class IsoSurfaceLoaderThread extends CancellableThread
	{
		private final IsoSurfaceSelectionDialog dialog;
		private final float threshold;
		private final int level;
				
		IsoSurfaceLoaderThread(IsoSurfaceSelectionDialog dialog, float threshold, int level) throws InvalidArgumentException
		{
			if (dialog.surfaceGenerator == null)
				throw new InvalidArgumentException("no image is loaded");
			this.threshold = threshold;
			this.level = level;
			this.dialog = dialog;
			// The VRML menu item stays disabled while a surface is being built and is re-enabled
			// only after replaceGeometry succeeds, so a save never reads a half-replaced branch
			// group.
			this.dialog.saveVRMLMenuItem.setEnabled(false);
		}
		
	    public void run()
	    {
			if (this.dialog.parentFrame.imageDisplayCanvas3D != null)
			{
				this.dialog.busyCursors();
				try
				{
					this.dialog.surfaceGenerator.setLevel(this.threshold, this.level, flag);
					// get colour, shininess and transparency from this dialog
					float[] rgb = this.dialog.colourButton.getColor().getRGBColorComponents(null);
					Color3f colour = new Color3f(rgb[0], rgb[1], rgb[2]);
					float shininess = this.dialog.getShininess();
					// The alpha panel's value is inverted here: alpha 1.0 gives transparency 0
					// (opaque), matching DEFAULT_TRANSPARENCY.
					float transparency = 1.0f - this.dialog.alphaPanel.getAlpha();
					int polygonFillMode = this.dialog.getFillMode();

					this.dialog.imageBranchGroup =
						this.dialog.parentFrame.imageDisplayCanvas3D.replaceGeometry(
						        this.dialog.imageBranchGroup,
								this.dialog.surfaceGenerator,
								colour,
								shininess,
								transparency,
								polygonFillMode,
								flag
								);

					// enable the VRML saver menu button
					this.dialog.saveVRMLMenuItem.setEnabled(true);
				}
				catch (InvalidImageException e)
				{
					this.dialog.showStatus(e.getMessage());
				}
				catch (CancelledException ce)
				{
					this.dialog.showStatus("cancelled");
				}
				finally
				{
					this.dialog.readyCursors();
				}
			}			
	    }
	}


	/**
	 * A multi-threaded set material task.
	 */
	private class MaterialSetterThread extends Thread
	{		
		public void run()
		{
			if (parentFrame.imageDisplayCanvas3D != null)
			{
				try
				{
					busyCursors();
					float[] rgb = colourButton.getColor().getRGBColorComponents(null);
					float shininess = getShininess();
					ImageDisplayCanvas3D.setMaterial(imageBranchGroup, new Color3f(rgb[0], rgb[1], rgb[2]), shininess);
					showStatus("material set");
				}
				finally
				{
					readyCursors();
				}
			}
		} // run()
	} // MaterialSetterThread class

	@Override
    public boolean isLoadInProgress()
    {
		if (this.imageLoaderWorker != null && !this.imageLoaderWorker.isDone())
		{
			return true;
		}
		else
		{
			// Clearing a finished worker lets later checks treat null as "no load in progress".
			this.imageLoaderWorker = null;
			return false;
		}
    } // isLoadInProgress


	/**
	 * Called when we've loaded a loadable image.
	 * @param image the loaded image.
	 * @param worker the worker that loaded the image.
	 */
	@Override
	public void loadLoadableImage(LoadableImage image, ImageLoaderWorker worker)
	{
		if(image instanceof MultiSliceImage)
		{
			// Any previous surface is removed before the new image is resampled, so a failure
			// below leaves the canvas empty rather than showing the old surface.
			this.unloadImage();
			try
			{
				this.busyCursors();

				MultiSliceImage msi = (MultiSliceImage)image;

				// Get suggested file name
				this.suggestedFileName = msi.getSuggestedFileName();

				// resample the image to the selected fidelity
				MultiSliceImage resampledImage = msi.autoResample(this.fidelityPanel.getFidelity().getNVoxels(), SubSampleType.BY_AVERAGING, true, false);

				// get the intensity range and default threshold from the histogram
				Histogram histogram = Histogram.getInstance(resampledImage);
				double min = histogram.getHistoMin();
				double max = histogram.getHistoMax();
				// The default threshold is the intensity at the 0.75 cumulative point of the
				// histogram of the resampled image, not of the original.
				double level = histogram.getCumulativeIntensity(0.75f, true);
				PixelDataType pdt = resampledImage.getPixelDataType();

				// Set up slider
				if(this.savedThreshold != null)
					this.thresholdSliderPanel.reset(min, max, this.savedThreshold, pdt);
				else
					this.thresholdSliderPanel.reset(min, max, level, pdt);
				this.thresholdSliderPanel.setEnabled(true);

				// Generate surface
				this.surfaceGenerator = new IsoSurfaceGenerator(resampledImage, this);
				this.regenerateSurface();
			}
			catch (InvalidImageException e)
			{
				this.parentFrame.showError(e.getMessage());
			}
			catch (InstantiationException e)
			{
				this.parentFrame.showError(e.getMessage());
				return;
			}
			catch (CancelledException ce)
			{
				this.parentFrame.showStatus("cancelled");
				return;
			}
			finally
			{
				this.readyCursors();
			}
		}
	}

	@Override
	public void doPostLoad()
	{
		// nothing to do here
	}

	@Override
	public void busyCursors()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.parentFrame.busyCursors();
	} // busyCursors()


	@Override
	public void readyCursors()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		this.parentFrame.readyCursors();
	} // readyCursors()

	@Override
	public void showError(String msg)
	{
		Beep.boop();
		JOptionPane.showMessageDialog(this, "Error: " + msg + ".", "Error!", JOptionPane.ERROR_MESSAGE);
	} // showError()

	/**
	 * Shows a suppressible error, typically at startup.
	 * @param errorMessage the error message to show.
	 * @return true if the option pane is suppressed, and an internal flag is set.
	 */
	public boolean showSuppressibleError(String errorMessage)
	{
		return ImageOrganiserFrame.showSuppressibleError(this, errorMessage);
	} 

	@Override
	public void showError(String[] msgs)
	{
		Beep.boop();
		msgs[0] = "Error: " + msgs[0];
		// Mutates the caller's array in place: the first entry gains an "Error: " prefix and the
		// last a trailing full stop. With a one-element array both edits land on the same entry;
		// an empty array throws ArrayIndexOutOfBoundsException at msgs[0].
		msgs[msgs.length - 1] = msgs[msgs.length - 1] + ".";
		JOptionPane.showMessageDialog(this, msgs, "Error!", JOptionPane.ERROR_MESSAGE);
	} // showError()

	@Override
	public void showStatus(String status)
	{
		// Every status message is prefixed "Iso: " to tell it apart from other dialogs' messages.
		this.statusField.setText("Iso: " + status);
	} // showStatus()

	@Override
    public Component getParentComponent()
	{
	    return this;
    } // getParentComponent()

} // class IsoSurfaceSelectionDialog
