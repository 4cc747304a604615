/*
 * Runs a multi-planar reconstruction window for the image shown in the owning viewer. A resampling
 * cuboid is cut into three orthogonal planes and an oblique view, or resampled in full into a new
 * image. Each change to the cuboid, from the shift, rotate and pan delegates or from the
 * pixel-size and sample-count fields, goes through setVolume and then refreshPlanes. refreshPlanes
 * restarts a background ResampleThread that interpolates each plane. Interpolators come from
 * updateInterpolators and updateOverlayInterpolators, and both an interpolator and a volume must
 * exist before the fields and the Resample button are enabled.
 */
package com.velsavia.apps.jim;

import com.velsavia.geom3d.Cuboid;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadedImage;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.Analyze.ANZImage;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ColourVolumeInterpolator;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.ImageFileChooser;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.VolumeInterpolator;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.OperatingSystem;
import com.velsavia.util.Build;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InfoList;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.PictureWriterThread;
import com.velsavia.util.VelsaviaFormattedTextField;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.prefs.Preferences;

import javax.media.j3d.Transform3D;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.border.TitledBorder;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * The frame that is used to display the multi-planar reconstruction images.
 */

final class MPRFrame extends ImageOrganiserFrame
{
	/**
	 * Both edit listeners multiply the three sample counts in a long, so the product cannot
	 * overflow, and compare it with this limit. For example 2048 x 2048 x 512 = 2147483648 is one
	 * more than the limit and is rejected.
	 */
	private final static long MAX_VOXELS = (long)Integer.MAX_VALUE; // the most voxels we're prepared to resample: this keeps us within the co-ordinate range for integers
	private final static int BORDER_WIDTH = 2;
	/**
	 * The radio button for this type is pre-selected in the constructor, and
	 * getSelectedInterpolation falls back to this type when no button is selected.
	 */
	private final static InterpolationType DEFAULT_INTERPOLATION = InterpolationType.LINEAR;

	/**
	 * Index i names axis i throughout: it labels sample-count field i and matches index i of the
	 * cuboid's getNSamples and setNSamples in SampleCountListener.
	 */
	private final static String[] AXIS_NAMES = new String[]{"columns", "rows", "slices"};
	
	private final JMenuItem screenshotItem = new JMenuItem("Screen shot ...", KeyEvent.VK_S);
	/**
	 * Holds one radio button per implemented type, in the order getImplementedTypes returns them.
	 * getSelectedInterpolation maps a selected index back to a type through that same order.
	 */
	private final JRadioButton[] interpolationButtons = new JRadioButton[VolumeInterpolator.getImplementedTypes().length];
	private final JLabel[] pixelSizeLabels = new JLabel[]{new JLabel("Pixel width"), 
			                                              new JLabel("Pixel height"), 
			                                              new JLabel("Pixel depth")};
	/**
	 * Field i shows and edits the cuboid's pixel size along axis i, in the width, height, depth
	 * order of the labels above. setVolume fills these fields and PixelSizeListener reads them.
	 */
	private final VelsaviaFormattedTextField[] pixelSizeFields = new VelsaviaFormattedTextField[pixelSizeLabels.length];
	private final VelsaviaFormattedTextField[] sampleCountFields = new VelsaviaFormattedTextField[AXIS_NAMES.length];

    /**
     * This is the outer pane that holds all four views, and savePicture captures it as the screen
     * shot.
     */
    private final JSplitPane splitPane;
    private final MainDisplayFrame viewer;
	/**
	 * ResampleThread relies on the index order XY, YZ, XZ: both its plane switch and its
	 * pixel-size switch use these same indices.
	 */
	private final PlaneView[] planeViews = new PlaneView[3];
	private final ObliqueView obliqueView;

	/**
	 * At most one of volumeInterpolator and colourInterpolator is non-null. updateInterpolators
	 * clears both and then builds one according to the pixel type, and InterpolationListener
	 * replaces only the one that is set.
	 */
	private VolumeInterpolator volumeInterpolator = null; // interpolator for grey-scale images
	/**
	 * Overlay interpolators are built only when the overlay's geometry matches the base image, and
	 * ResampleThread uses them only if one is non-null.
	 */
	private VolumeInterpolator overlayInterpolator = null; // overlay volume interpolator for grey-scale images
	private ColourVolumeInterpolator colourInterpolator = null; // interpolator for colour images
	private ColourVolumeInterpolator overlayColourInterpolator = null; // overlay interpolator for colour images
	private Cuboid volume = null; // the resampling volume
	private Cuboid previousVolume = null; // previous volume in case of cancelled resampling
	/**
	 * The display settings below are cached from the last setResampleParams or setDisplayParams
	 * call, so refreshPlanes can restart resampling without the caller passing them again.
	 */
	private ColourMapping colourMapping = null;
	private ColourMapping overlayColourMapping = null;
	private double windowLevel;
	private double windowWidth;
	private double overlayWindowLevel;
	private double overlayWindowWidth;
	private boolean invertColours;
	private boolean overlayInvertColours;
	private ComplexMode complexMode;
	private ComplexMode overlayComplexMode;
	private float overlayOpacity = 0.0f;
	private boolean overlayEnabled = false;
	
	/**
	 * Holds the most recently started plane resampler. setResampleParams cancels it if it is still
	 * alive before replacing it, and isResampling reports whether it is alive.
	 */
	private ResampleThread resampleThread = null;
	
	/**
	 * Constructor.
	 * 
	 * @param viewer    the viewer frame that owns this frame.
	 */
	MPRFrame(final MainDisplayFrame viewer)
	{
		// Passes a null Preferences to the superclass. The panels, status text and buttons used
		// below, such as outputPanel, doItButton and saveToDiskButton, are inherited, because this
		// class does not declare them.
		super(viewer, "Multi-Planar Reconstruction (" + viewer.getViewerName() + ")", (Preferences)null);
        this.viewer = viewer;

		// Linux gets SMALL_ICON as the window icon, and every other system gets LARGE_ICON.
		if (OperatingSystem.isLinux())
			this.setIconImage(Toolkit.getDefaultToolkit().createImage(SMALL_ICON));
		else
			this.setIconImage(Toolkit.getDefaultToolkit().createImage(LARGE_ICON));
		
		final Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		
		// These zero margins are shared by the reset button and every interpolation radio button.
		final Insets buttonMargins = new Insets(0, 0, 0, 0);
		
		// menu bar ...
		this.screenshotItem.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					savePicture();
				}
			});

        final JMenu fileMenu = new JMenu("File");
		fileMenu.add(this.screenshotItem);

        final JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);

		// set up the reset button ...
		final JButton resetButton = new JButton("Reset");
		resetButton.setMargin(buttonMargins);
		resetButton.setToolTipText("Reset to the default resample volume");
		resetButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Does nothing when the viewer has no selector. Otherwise it resets the
					// selector first and then has the viewer recompute the cuboid and refresh the
					// MPR, in that order, so the refresh works on the reset volume.
					if (viewer.resampleVolumeSelector != null)
					{
						viewer.resampleVolumeSelector.reset();
						viewer.updateResampleVolume();
						viewer.updateMPR();
					}
				}
			});
		
		// panel holding the resampling controls
		final JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridBagLayout());
		
		// set up panels for interpolation
		final JPanel interpolationPanel = new JPanel();
		
        final InterpolationListener interpolationListener = new InterpolationListener();
		final ButtonGroup interpolationGroup = new ButtonGroup();
		interpolationPanel.setBorder(new TitledBorder("Interpolation type"));
		interpolationPanel.setLayout(new GridBagLayout());

		// i advances in step with the implemented types, so button i stands for type i. Each
		// button's action command is the type's short name, which InterpolationListener turns back
		// into a type with InterpolationType.get.
		int i = 0;
		for (InterpolationType itp: VolumeInterpolator.getImplementedTypes())
		{
			interpolationButtons[i] = new JRadioButton(itp.toString());
			interpolationButtons[i].addActionListener(interpolationListener);
			interpolationButtons[i].setActionCommand(itp.toShortString());
			interpolationButtons[i].setMargin(buttonMargins);
			interpolationButtons[i].setToolTipText("Select to use " + itp.toString() + " interpolation");
			interpolationGroup.add(interpolationButtons[i]);
			GridBagConstrainer.constrain(interpolationPanel,
			                             interpolationButtons[i],
			                             0, i,
			                             1, 1,
			                             GridBagConstraints.HORIZONTAL,
			                             GridBagConstraints.WEST,
			                             1.0, 0.0,
			                             0, 0, 0, 0);
			// Pre-selects only the default type's button, so getSelectedInterpolation returns the
			// default until the user picks another type.
			if (itp == DEFAULT_INTERPOLATION)
		        interpolationButtons[i].setSelected(true);
			i++;
		}
		
        final PixelSizeListener pixelSizeListener = new PixelSizeListener();
        final JPanel pixelSizePanel = new JPanel();
		pixelSizePanel.setBorder(new TitledBorder("Pixel sizes"));
		pixelSizePanel.setLayout(new GridBagLayout());
        final Insets insets = new Insets(0, BORDER_WIDTH, 0, BORDER_WIDTH);
		// Each row holds a label, an editable decimal field and an "mm" unit label; row j
		// corresponds to cuboid axis j.
		for (int j = 0; j < pixelSizeFields.length; j++)
		{
			pixelSizeFields[j] = new VelsaviaFormattedTextField(new DecimalFormat());
			pixelSizeFields[j].addActionListener(pixelSizeListener);
			// With COMMIT_OR_REVERT, when focus leaves the field a valid edit is kept and an
			// invalid one is replaced by the last value. The listener that resizes the cuboid
			// reacts only to the field's action event.
			pixelSizeFields[j].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			pixelSizeFields[j].setMargin(insets);
			pixelSizeFields[j].setToolTipText("<html>Edit to change the pixel size<br>in the resampled volume");
			JLabel mmLabel = new JLabel("mm");
			GridBagConstrainer.constrain(pixelSizePanel,
					                     pixelSizeLabels[j],
			                             0, j,
			                             1, 1,
			                             GridBagConstraints.NONE,
			                             GridBagConstraints.WEST,
			                             0, 0,
			                             0, 0, 0, 0);
			GridBagConstrainer.constrain(pixelSizePanel,
					                     pixelSizeFields[j],
			                             1, j,
			                             1, 1,
			                             GridBagConstraints.HORIZONTAL,
			                             GridBagConstraints.WEST,
			                             1.0, 0.0,
			                             0, 0, 0, 0);
			GridBagConstrainer.constrain(pixelSizePanel,
					                     mmLabel,
			                             2, j,
			                             1, 1,
			                             GridBagConstraints.NONE,
			                             GridBagConstraints.WEST,
			                             0, 0,
			                             0, 0, 0, 0);
		}
		
        final SampleCountListener sampleCountListener = new SampleCountListener();
        final JPanel sampleCountPanel = new JPanel();
		sampleCountPanel.setBorder(new TitledBorder("Numbers of pixels"));
		sampleCountPanel.setLayout(new GridBagLayout());
		for (int j = 0; j < sampleCountFields.length; j++)
		{
			// Starting the field with Integer.valueOf(1) gives it an integer value type. setVolume
			// overwrites that value once a cuboid exists.
			sampleCountFields[j] = new VelsaviaFormattedTextField(Integer.valueOf(1));
			sampleCountFields[j].addActionListener(sampleCountListener);
			sampleCountFields[j].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			sampleCountFields[j].setMargin(insets);
			sampleCountFields[j].setToolTipText("<html>Edit to change the number of " + AXIS_NAMES[j] + "\n" +
					                                   "in the resampled volume");
			GridBagConstrainer.constrain(sampleCountPanel,
					                     new JLabel("Number of " + AXIS_NAMES[j]),
			                             0, j,
			                             1, 1,
			                             GridBagConstraints.NONE,
			                             GridBagConstraints.WEST,
			                             0, 0,
			                             0, 0, 0, 0);
			GridBagConstrainer.constrain(sampleCountPanel,
					                     sampleCountFields[j],
			                             1, j,
			                             1, 1,
			                             GridBagConstraints.HORIZONTAL,
			                             GridBagConstraints.WEST,
			                             1.0, 0.0,
			                             0, 0, 0, 0);
		}
		
		// Row 1 of the control panel lays out interpolation, pixel sizes and sample counts side by
		// side, and row 2 holds the reset button below the interpolation panel.
		GridBagConstrainer.constrain(controlPanel,
				                     interpolationPanel,
		                             0, 1,
		                             1, 1,
		                             GridBagConstraints.NONE,
		                             GridBagConstraints.WEST,
		                             0, 0,
		                             0, 0, 0, 0);
		GridBagConstrainer.constrain(controlPanel,
				                     pixelSizePanel,
		                             1, 1,
		                             1, 1,
		                             GridBagConstraints.HORIZONTAL,
		                             GridBagConstraints.WEST,
		                             1.0, 0.0,
		                             0, 0, 0, 0);
		GridBagConstrainer.constrain(controlPanel,
				                     sampleCountPanel,
		                             2, 1,
		                             1, 1,
		                             GridBagConstraints.HORIZONTAL,
		                             GridBagConstraints.WEST,
		                             1.0, 0.0,
		                             0, 0, 0, 0);
		
		GridBagConstrainer.constrain(controlPanel,
		                             resetButton,
		                             0,
		                             2,
		                             1, 1,
		                             GridBagConstraints.NONE,
		                             GridBagConstraints.WEST,
		                             0, 0,
		                             0, 0, 0, 0);
		
		// delegates
		final VolumeShifter xShifter = new VolumeShifter(this, 0, false);
		// Each shifter is shared by the two plane views that contain its axis: axis 0 by XY and
		// XZ, axis 1 by XY and YZ, axis 2 by YZ and XZ. Only the axis-2 shifter negates the
		// offsets it receives.
		final VolumeShifter yInvShifter = new VolumeShifter(this, 1, false);
		final VolumeShifter zShifter = new VolumeShifter(this, 2, true);
		// Each plane view rotates the cuboid about the axis normal to its plane: the XY view about
		// z, the YZ view about x and the XZ view about y.
		final VolumeRotator.RotateAboutX rotateAboutX = new VolumeRotator.RotateAboutX(this);
		final VolumeRotator.RotateAboutY rotateAboutY = new VolumeRotator.RotateAboutY(this);
		final VolumeRotator.RotateAboutZ rotateAboutZ = new VolumeRotator.RotateAboutZ(this);
		
		// the plane views
		planeViews[0] = new PlaneView(viewer,
				                      this,
				                      PlaneView.XY_PLANE,
				                      xShifter,
				                      yInvShifter,
				                      rotateAboutZ,
				                      new VolumePanner(this, new Vector3f(1.0f, 0.0f, 0.0f), new Vector3f(0.0f, 1.0f, 0.0f)));
		// A panner's two vectors say how a drag along the view's horizontal and vertical screen
		// directions is shared among the cuboid's axes. Here horizontal maps to minus z and
		// vertical to y, so a rightward drag in the YZ view moves the centre along negative z.
		planeViews[1] = new PlaneView(viewer,
	                                  this,
	                                  PlaneView.YZ_PLANE,
	                                  zShifter,
	                                  yInvShifter,
	                                  rotateAboutX,
	                                  new VolumePanner(this, new Vector3f(0.0f, 0.0f, -1.0f), new Vector3f(0.0f, 1.0f, 0.0f)));
		planeViews[2] = new PlaneView(viewer,
                                      this,
                                      PlaneView.XZ_PLANE,
                                      xShifter,
                                      zShifter,
                                      rotateAboutY,
                                      new VolumePanner(this, new Vector3f(1.0f, 0.0f, 0.0f), new Vector3f(0.0f, 0.0f, -1.0f)));
		// The oblique view receives the volume and the three base slices from ResampleThread after
		// each resample.
		obliqueView = new ObliqueView(viewer, this);
		
	    // The top row holds the XY and YZ views and the bottom row holds XZ and the oblique view.
	    // A resize weight of 0.5 on each pane splits any extra space equally between its two
	    // halves.
	    final JSplitPane rightSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, planeViews[0], planeViews[1]);
	    rightSplitPane.setDividerSize(BORDER_WIDTH);
	    rightSplitPane.setResizeWeight(0.5);
		final JSplitPane leftSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, planeViews[2], obliqueView);
	    leftSplitPane.setDividerSize(BORDER_WIDTH);
	    leftSplitPane.setResizeWeight(0.5);
	    this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, rightSplitPane, leftSplitPane);
	    splitPane.setDividerSize(BORDER_WIDTH);
	    splitPane.setResizeWeight(0.5);
	    
		// lay out the frame ...
        GridBagConstrainer.constrain(contentPane,
                                     this.outputPanel,
                                     0, 0,
                                     2, 1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.NORTH,
                                     1.0, 0.0,
                                     0, 0, 0, 0);
		GridBagConstrainer.constrain(contentPane,
				                     controlPanel,
		                             0,
		                             1,
		                             2, 1,
		                             GridBagConstraints.HORIZONTAL,
		                             GridBagConstraints.NORTH,
		                             1.0, 0.0,
		                             0, 0, 0, 0);
		// The split pane is the only row with vertical weight 1.0, so it takes all spare height.
		// The output panel, controls and bottom panel keep their preferred heights in rows 0, 1
		// and 3.
		GridBagConstrainer.constrain(contentPane,
				                     splitPane,
		                             0, 2,
		                             2, 1,
		                             GridBagConstraints.BOTH,
		                             GridBagConstraints.CENTER,
		                             1.0, 1.0,
		                             0, 0, 0, 0);

		GridBagConstrainer.constrain(contentPane,
				                     this.bottomPanel,
		                             0, 3,
		                             2, 1,
		                             GridBagConstraints.HORIZONTAL,
		                             GridBagConstraints.SOUTH,
		                             1.0, 0.0,
		                             0, 0, 0, 0);
	    this.setActionDescription("Multi-planar reconstruction");
	    // The inherited action button is relabelled here, and pressing it calls doIt.
	    this.doItButton.setText("Resample"); // override
	    this.doItButton.setToolTipText("Resample and create a new image");
	    this.doneButton.setToolTipText("Finish with Multi-Planar Reconstruction");

		// A null message shows only the "MPR: " prefix, which clears any earlier status.
		this.showStatus(null);
		// pack runs before the size is read below, so the position is worked out from the laid-out
		// size.
		this.pack();
		
        // set the location and size
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Point viewerLocation = viewer.getLocation();
        final Dimension viewerSize = viewer.getSize();
        final Dimension size = this.getSize();
		// Places the frame just right of the viewer's right edge and 40 pixels above the bottom of
		// the screen. With a 1080-pixel-high screen and a 600-pixel-high frame, y = 1080 - 600 -
		// 40 = 440.
		this.setLocation((int)(viewerLocation.getX() + viewerSize.getWidth()), 
                         (int)(screenSize.getHeight() - size.getHeight() - 40));
		FrameUtils.makeFullyVisible(this);
	}

	/**
	 * Returns the volume that is being used for resampling.
	 * 
	 * @return the volume that is being used for resampling, or null if none is defined.
	 */
	final Cuboid getVolume()
	{
		// Returns the field itself, not a copy, so the delegates clone it before changing
		// anything.
		return this.volume;
	}
	
	/**
	 * Sets the volume that is being used for resampling.
	 * 
	 * @param volume the volume to use for resampling, or null to define none.
	 */
	final void setVolume(final Cuboid volume)
	{
		// Keeping the old cuboid lets ResampleThread restore it if the resample started for this
		// change is cancelled by something other than a newer refresh. A successful ResampleThread
		// run clears it.
		this.previousVolume = this.volume; // save in case we roll-back
		this.volume = volume;
		
		if (this.volume != null)
		{
			// Index i of getPixelSizes and getNSamples fills field i, so the fields always show
			// the values of the cuboid just set.
			final float[] pixelSizes = this.volume.getPixelSizes();
			final int[] nSamples = this.volume.getNSamples();
			for (int i = 0; i < this.pixelSizeFields.length; i++)
			{
				this.pixelSizeFields[i].setValue(pixelSizes[i]);
				this.sampleCountFields[i].setValue(nSamples[i]);
			}
		}
		else
		{
			// With no cuboid the fields are blanked rather than left showing stale values.
			for (VelsaviaFormattedTextField pixelSizeField: this.pixelSizeFields)
				pixelSizeField.setValue((Float)null);
			for (VelsaviaFormattedTextField sampleCountField: this.sampleCountFields)
				sampleCountField.setValue((Integer)null);
		}
		// Editing and full resampling both need an interpolator and a cuboid. The same test is
		// repeated in updateInterpolators, because either side can change first.
		final boolean gotVolume = ((this.volumeInterpolator != null || this.colourInterpolator != null) && this.volume != null);
		
		for (VelsaviaFormattedTextField pixelSizeField: this.pixelSizeFields)
			pixelSizeField.setEnabled(gotVolume);
		for (VelsaviaFormattedTextField sampleCountField: this.sampleCountFields)
			sampleCountField.setEnabled(gotVolume);
		this.doItButton.setEnabled(gotVolume);
		
        this.viewer.repaint();
	}

	private void savePicture()
	{
		try
		{
			// Captures the split pane, which holds all four views, on a low-priority thread named
			// after the viewer's image. If the writer's constructor throws CancelledException, the
			// thread is never started and the status shows "cancelled".
			final PictureWriterThread t = new PictureWriterThread(this, this.splitPane, this.viewer.getImageName());
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
		catch (CancelledException e)
		{
			this.showStatus("cancelled");
		}
	}
	
	public final void showStatus(final String message)
	{
        // Every message gets the "MPR: " prefix, and a null message leaves the prefix alone.
        if (message != null)
	        this.statusText.setText("MPR: " + message);
        else
        	this.statusText.setText("MPR: ");
	}
		
	/**
	 * Does it: resample onto a volume.
	 */
	public final void doIt()
	{
		try
		{
			// The frame stays disabled until the worker's finally block re-enables it. If the
			// ResampleWorker constructor throws, for example when the save dialog is dismissed, no
			// worker runs, so each catch below re-enables the frame itself.
			this.setEnabled(false); // greyed-out while resampling
			final ResampleWorker resampleWorker = new ResampleWorker();
			resampleWorker.execute();
			// The worker is registered after execute, and doInBackground removes it again in its
			// finally block whatever the outcome.
			this.addActionWorker(resampleWorker);
		}
		catch (OutOfMemoryError e)
		{
			this.showStatus("ERROR: not enough memory");
			this.showError("not enough memory to create the resulting image");
			
			// re-enable the frame
			this.setEnabled(true);
		}
		catch (InvalidArgumentException e)
		{
			this.showStatus("ERROR: could not resample - " + e.getMessage());
			this.showError(e.getMessage());
			
			// re-enable the frame
			this.setEnabled(true);
		}
		catch (MultiSliceImageException e)
		{
			this.showStatus("ERROR: could not resample - " + e.getMessage());
			this.showError(e.getMessage());
			
			// re-enable the frame
			this.setEnabled(true);
		}
	}
	
	/**
	 * The worker that resamples the base image onto a volume.
	 */
    private class ResampleWorker extends MonitorWorker
    {
    	/**
    	 * Created in the constructor in the same class as the displayed image, or the preferred
    	 * class if that class is not a MultiSliceImage, either backed by a file or held in memory.
    	 */
    	private final MultiSliceImage output;
    	/**
    	 * Read once at construction, so a change to the checkbox during resampling does not change
    	 * where the result goes.
    	 */
    	private final boolean saveToDisk;
    	private CancellableThread.Flag cancelFlag = new CancellableThread.Flag();
    	private String errorMessage = null;
    	/**
    	 * These three flags are set at the end of the constructor from comparing orientations, and
    	 * doInBackground applies them to every slice.
    	 */
    	private boolean flipY = false;
    	private boolean flipX = false;
    	private boolean reverseSlices = false;
    	
    	/**
    	 * Constructor.
    	 * 
    	 * @throws MultiSliceImageException if the file type does not allow the operation to proceed.
    	 * @throws InvalidArgumentException of some argument is invalid.
    	 */
    	ResampleWorker()
    		throws MultiSliceImageException, InvalidArgumentException
    	{
    		// Checks, in order, that a cuboid exists and an image is loaded, then checks the
    		// format limits, asks for a file name if needed, and creates the output. Any failure
    		// throws before the worker is executed.
    		super(MPRFrame.this);
    		this.saveToDisk = MPRFrame.this.saveToDiskButton.isSelected();
    		
    		if (MPRFrame.this.volume != null)
    		{
    			final int nCols = MPRFrame.this.volume.getNCols(); 
    			final int nRows = MPRFrame.this.volume.getNRows(); 
    			final int nSlices = MPRFrame.this.volume.getNSlices(); 
    			
    			// check on MultiSliceImage type
    			final DisplayedImage sbi = MPRFrame.this.viewer.getDisplayedImage();
    			if (sbi != null)
    			{
    				// The Analyze constructors below take short counts, so a larger count would
    				// wrap when cast. For example 40000 columns exceeds 32767 and is rejected here
    				// instead of becoming a negative short.
    				if (ANZImage.class.isAssignableFrom(sbi.getImageClass()))
    				{
    					if (nCols > Short.MAX_VALUE)
    						throw new MultiSliceImageException("an Analyze image cannot have " +  nCols + " columns" +
    													     " (max=" + Short.MAX_VALUE + ")");
    					if (nRows > Short.MAX_VALUE)
    						throw new MultiSliceImageException("an Analyze image cannot have " +  nRows + " rows" +
    														 " (max=" + Short.MAX_VALUE + ")");
    					if (nSlices > Short.MAX_VALUE)
    						throw new MultiSliceImageException("an Analyze image cannot have " +  nSlices + " slices" +
    														 " (max=" + Short.MAX_VALUE + ")");
    				}

    				final PixelDataType pixelDataType = sbi.getPixelDataType();
		            String outputFileName = null;
		            // When saving to disk, a modal save dialog filtered to the source image's
		            // class asks for the file. Dismissing it or returning no file aborts with
		            // InvalidArgumentException, which doIt reports.
		            if (this.saveToDisk)
		            {
		    			// show the Save Chooser modal dialog

		    			final ImageFileChooser.SaveChooser saveChooser = 
		    				new ImageFileChooser.SaveChooser(sbi.getImageClass(), (String)null); 
		                int returnVal = saveChooser.showDialog(MPRFrame.this); 
		    		    if (returnVal != JFileChooser.APPROVE_OPTION)
		    			    throw new InvalidArgumentException("resampling cancelled");
		    		    final File selectedFile = saveChooser.getSelectedFile();
            		    
		    		    if (selectedFile != null)
	            		    outputFileName = selectedFile.toString();
		    		    else
		    			    throw new InvalidArgumentException("no output image specified");
		            }
		            
                    // create a new, resampled, image
		            try
		            {
	    				// A displayed image whose class is not a MultiSliceImage is written in the
	    				// preferred class instead. Only UNC, Analyze 7.5 and NIfTI are handled;
	    				// any other class throws.
	    				Class<?> outputClass = sbi.getImageClass();
	    				if (!MultiSliceImage.class.isAssignableFrom(outputClass))
	    					outputClass = MultiSliceImage.getPreferredImageClass();
	    	            if (outputFileName != null) // we've specified a file name - write the image to it
	    	            {
	            			if (outputClass == UNCImage.class)
	            			{
	            				// UNC dimensions run slowest first as slices, rows, columns, which
	            				// matches the {slice, row, column} index order doInBackground
	            				// passes to putPix.
	            				final int[] dims = new int[]{nSlices, nRows, nCols};
	            				this.output = new UNCImage(outputFileName,
	            						                   UNCPixFormat.getFormat(pixelDataType),
	            						                   dims.length,
	            						                   dims);
	            			}
	            			else if (outputClass == Analyze75Image.class)
	    	    			{
	    			            // The frame count is fixed at 1, so the output is a single 3-D
	    			            // volume.
	    			            this.output = new Analyze75Image(outputFileName,
	    			            		                         (short)nCols,
	    			            		                         (short)nRows,
	    			            		                         (short)nSlices,
	    			            		                         (short)1, // nFrames
	    			            		                         ANZPixFormat.getFormat(pixelDataType));
	    	    			}
	            			else if (outputClass == NIFTIImage.class)
	            			{
	    			            this.output = new NIFTIImage(outputFileName,
	            		                         			 (short)nCols,
	            		                         			 (short)nRows,
	            		                         			 (short)nSlices,
	            		                         			 (short)1, // nFrames
	            		                         			 ANZPixFormat.getFormat(pixelDataType));
	            			}
	            			else
	    	            		throw new MultiSliceImageException("can't resample a " + sbi.getImageClass().getSimpleName() + " image: not implemented");
	    	            }
		            	else // we're putting it in memory
		            	{
		            		if (outputClass == UNCImage.class)
		            		{
		            			final int[] dims = new int[]{nSlices, nRows, nCols};
		            			this.output = new UNCImage(UNCPixFormat.getFormat(pixelDataType), dims.length, dims);
		            		}
		            		else if (outputClass == Analyze75Image.class)
		            			this.output = new Analyze75Image((short)nCols,
		            					                         (short)nRows,
		            					                         (short)nSlices,
		            					                         (short)1, // nFrames
		            					                         ANZPixFormat.getFormat(pixelDataType));
		            		else if (outputClass == NIFTIImage.class)
	            			{
	    			            this.output = new NIFTIImage((short)nCols,
	            		                         			 (short)nRows,
	            		                         			 (short)nSlices,
	            		                         			 (short)1, // nFrames
	            		                         			 ANZPixFormat.getFormat(pixelDataType));
	            			}
		            		else
		            			throw new MultiSliceImageException("can't resample a " + sbi.getImageClass().getSimpleName() + " image: not implemented");
	            		}
			            // Records provenance in the audit information: a fixed vendor string, the
			            // creating class name, the build version and the source image name.
			            this.output.setTitle("Created by MPR");
			            this.output.appendAuditInfo("Vendor", "Example_Vendor_Ltd");
			            this.output.appendAuditInfo("Class that created this image", "MPRWorker");
			            this.output.appendAuditInfo("Build version", Build.getVersion());
			            this.output.appendAuditInfo("Resampled from", MPRFrame.this.viewer.getImageName());
			            // The source's info list is copied only when the output can store one and
			            // the source has one.
			            if (this.output instanceof InfoStorer)
			            {
			            	final InfoList infoList = sbi.getInfoList();
			            	if (infoList != null)
			            		((InfoStorer)this.output).setInfoList(infoList);
			            }
			            // The output's voxel sizes come from the cuboid, not from the source
			            // image, because the resampled grid spacing is set by the cuboid.
			            this.output.setPixelXSize(MPRFrame.this.volume.getPixelXSize());
			            this.output.setPixelYSize(MPRFrame.this.volume.getPixelYSize());
			            this.output.setPixelZSize(MPRFrame.this.volume.getPixelZSize());
			            
			            // set the iop and ipp information
			            float[][] iop = sbi.getImageOrientationPatient();
			            if (iop == null)
			            	iop = new float[][]{{1.0f, 0.0f, 0.0f},
			            			            {0.0f, 1.0f, 0.0f},
			            			            {0.0f, 0.0f, 1.0f}};
			            // The image centre in patient co-ordinates is used as the origin. When the
			            // centre is unavailable or the image is invalid, the origin falls back to
			            // (0, 0, 0).
			            Vector3d origin = null;
			            try
			            {
			            	final Point3f p3f = LoadedImage.getImageCentrePatient(sbi);
			            	if (p3f != null)
			            		origin = new Vector3d(p3f);
			            }
			            catch (InvalidImageException e)
			            {
			            	// just use a default origin
			            }
			            if (origin == null)
			            	origin = new Vector3d(0.0, 0.0, 0.0);
			            // The reference direction depends on the plane the source is closest to.
			            // For an axial source the default (1, 1, 0) is used.
			            Vector3d interP; // reference direction for orienting the in-plane vectors
			            switch (sbi.getMostLikePlane())
			            {
							case CORONAL:
								interP = new Vector3d(1.0, 0.0, -1.0);
								break;
							case SAGITTAL:
								interP = new Vector3d(0.0, 1.0, -1.0);
								break;
							default:
								interP = new Vector3d(1.0, 1.0, 0.0);
								break;
			            } 
			            // Only the two in-plane rows are checked. With the axial reference (1, 1,
			            // 0), a row of (-1, 0, 0) gives a dot product of -1 and becomes (1, 0, 0).
			            // A row at right angles to the reference gives 0 and is kept.
			            for (int j = 0; j < 2; j++) // for all in-plane vectors
			            {
			            	Vector3d vj = new Vector3d(iop[j][0], iop[j][1], iop[j][2]);
			            	final double dp = vj.dot(interP);
			            	if (dp < 0.0) // pointing away from the reference direction: reverse it
			            	{
			            		iop[j][0] *= -1.0f;
			            		iop[j][1] *= -1.0f;
			            		iop[j][2] *= -1.0f;
			            	}
			            }
			            // The matrix's columns are the three orientation rows, so it maps the
			            // cuboid's x, y and z onto those patient directions, and the translation
			            // moves its origin to the image centre.
			            final Transform3D t3d = new Transform3D();
			            t3d.setRotation(new Matrix3d(iop[0][0], iop[1][0], iop[2][0], iop[0][1], iop[1][1], iop[2][1], iop[0][2], iop[1][2], iop[2][2]));
			            t3d.setTranslation(origin);
			            // Transforming a Point3d applies both rotation and translation, which
			            // gives the patient position of the cuboid's first pixel.
			            final Point3d ipp = new Point3d(MPRFrame.this.volume.getFirstPixelLocation());
						t3d.transform(ipp);
						
						// Transforming a Vector3d with a Java 3D Transform3D applies only the
						// rotation, so the direction cosines are turned into patient space without
						// being shifted.
						final Vector3f[] dirCos = MPRFrame.this.volume.getNormalisedDirCos();
						final Vector3d[] vdc = new Vector3d[3];
			            for (int j = 0; j < 3; j++) // for all vectors
			            {
			            	vdc[j] = new Vector3d(dirCos[j]);
							t3d.transform(vdc[j]);
			            }
			            // If the output rejects the orientation, it keeps whatever orientation it
			            // already had. The comparison below then decides the flips from that
			            // orientation, or sets none if it reports none.
			            try
			            {
				            output.setImageOrientationPositionPatient(new Vector3f[]{new Vector3f((float)vdc[0].x, (float)vdc[0].y, (float)vdc[0].z),
				            		new Vector3f((float)vdc[1].x, (float)vdc[1].y, (float)vdc[1].z),
				            		new Vector3f((float)vdc[2].x, (float)vdc[2].y, (float)vdc[2].z)}, new Point3f((float)ipp.x, (float)ipp.y, (float)ipp.z));
			            }
			            catch (MultiSliceImageException e)
			            {
			            	; // ignore
			            }
			            
			            // figure out if we need a flip in frames or slices ...
			            final float[][] outputIOP = output.getImageOrientationPatient();
			            if (outputIOP != null)
			            {
			            	final Vector3f outUpper = new Vector3f(outputIOP[0]);
			            	final Vector3f volUpper = new Vector3f(vdc[0]);
			            	if (outUpper.dot(volUpper) < 0.0f)
			            		this.flipY = true;
			            	final Vector3f outRight = new Vector3f(outputIOP[1]);
			            	final Vector3f volRight = new Vector3f(vdc[1]);
			            	if (outRight.dot(volRight) < 0.0f)
			            		this.flipX = true;
			            	final Vector3f outNorm = new Vector3f(outputIOP[2]);
			            	final Vector3f volNorm = new Vector3f(vdc[2]);
			            	if (outNorm.dot(volNorm) < 0.0f)
			            		this.reverseSlices = true;
			            }
		            }
		            catch (IOException e)
		            {
		            	throw new InvalidArgumentException(e.getMessage());
		            }

		            // The progress range 0 to nSlices - 1 matches the zero-based slice index
		            // passed with each checkCancelled call.
		            MPRFrame.this.showStatus("resampling started ...");
		            this.monitor = new ProgressMonitor(MPRFrame.this, "Resampling ...", "Resampling slice ", 0, nSlices - 1);
    			}
            	else
            		throw new InvalidArgumentException("no image is loaded");
    		}
    		else
    			throw new InvalidArgumentException("MPR volume is not defined");
    	}
    	
		@Override
		public ExitCode doInBackground()
		{
			// This flag becomes true only after every slice has been written, and the finally
			// block below saves or loads the output only then.
			boolean outputComplete = false;
			try
			{
				final int nCols = this.output.getNCols();
		        final int nRows = this.output.getNRows();
		    	final int nSlices = this.output.getNSlices();
				final PixelDataType outputPDT = this.output.getPixelDataType();
				// Each interpolate call gets the previous slice's result array as its second
				// argument, so one array can be reused across slices.
				float[] floatVolumeResampled = null;
				Object volumeResampled = null;
				byte[] colourVolumeResampled = null;
		        
	            // do the resampling slice by slice
				for (int i = 0; i < nSlices; i++)
		        {
					this.checkCancelled("Resampling slice " + Integer.toString(i+1), Integer.valueOf(i));
					float[] thisSlice;
	            	// With reversed slices, output slice i is taken from cuboid slice nSlices - 1
	            	// - i. For 10 slices, output slice 0 comes from cuboid slice 9.
	            	if (this.reverseSlices) // the output slice order is reversed relative to the volume
	            		thisSlice = MPRFrame.this.volume.getSlice(nSlices - i - 1); // NB indices from 0 to nSlices - 1
	            	else
	            		thisSlice = MPRFrame.this.volume.getSlice(i); // NB indices from 0 to nSlices - 1
					// Grey-scale results are float, or complex, and are coerced to the output's
					// pixel type. Colour results are bytes and are written as they are.
					if (MPRFrame.this.volumeInterpolator != null)
					{
						floatVolumeResampled = MPRFrame.this.volumeInterpolator.interpolate(thisSlice, floatVolumeResampled);
						if (outputPDT.isComplex())
							volumeResampled = PixelDataType.COMPLEX.coerce(floatVolumeResampled, outputPDT, true);
						else
							volumeResampled = PixelDataType.FLOAT.coerce(floatVolumeResampled, outputPDT, true);
					}
					else if (MPRFrame.this.colourInterpolator != null)
					{
						colourVolumeResampled = MPRFrame.this.colourInterpolator.interpolate(thisSlice, colourVolumeResampled);
						volumeResampled = colourVolumeResampled;
					}
					// Row and column flips are applied to the slice buffer after interpolation and
					// before it is written.
					if (this.flipY)
						outputPDT.flipY(volumeResampled, nCols);
					if (this.flipX)
						outputPDT.flipX(volumeResampled, nCols, nRows);
	        		// Writes one full slice, from row 0, column 0 to the last row and column of
	        		// slice i.
	        		this.output.putPix(volumeResampled, new int[]{i, 0, 0}, new int[]{i, nRows - 1, nCols - 1});
		        	MPRFrame.this.showStatus("resampled slice " + Integer.toString(i+1));		        		
		        }
        	    outputComplete = true; // no errors
		        MPRFrame.this.showStatus("resampling complete");
			}
			catch (MultiSliceImageException e)
			{
				this.errorMessage = e.getMessage();
				MPRFrame.this.showStatus("ERROR: " + e.getMessage());
			}
			catch (InvalidImageException e)
			{
				this.errorMessage = e.getMessage();
				MPRFrame.this.showStatus("ERROR: " + e.getMessage());
			}
			catch (IllegalArgumentException e)
			{
				this.errorMessage = e.getMessage();
				MPRFrame.this.showStatus("ERROR: " + e.getMessage());
			}
			catch (CancelledException e)
			{
				// Cancelling leaves a partial file on disk, which is reported as an error. A
				// cancelled in-memory output is simply dropped, because outputComplete stays
				// false.
				if (this.saveToDisk)
					this.errorMessage = "output image is incomplete";
				MPRFrame.this.showStatus("resampling cancelled");
			}
			catch (OutOfMemoryError e)
			{
				this.errorMessage = "not enough memory";
				// The finally block still runs before this return, so the worker is deregistered,
				// nothing is saved or loaded, and the frame is re-enabled.
				return ExitCode.OUT_OF_MEMORY;
			}
			finally
			{
				// Deregisters the worker first whatever happened. Saving to disk or loading into
				// the viewer happens only after a complete resample.
				MPRFrame.this.removeActionWorker(this);
		        if (outputComplete) // we completed the resampling successfully
		        {
	        		
	        	    if (this.saveToDisk)
	        	    {
	        	    	try
	        	    	{
							this.output.close(); // write the header
	        	    	}
	        	    	catch (InvalidImageException e)
	        	    	{
	        	    		this.errorMessage = e.getMessage();
	        	    		MPRFrame.this.showStatus("ERROR: " + e.getMessage());
	        	    	}
						catch (IOException e)
						{
							this.errorMessage = e.getMessage();
							MPRFrame.this.showStatus("ERROR: " + e.getMessage());
						}
	        	    }
	            	else // we just created a new image in memory
	        	    {
	            		this.output.setSuggestedFileName("Output_From_MPR");
	        	    	// The new image replaces the current one only if unloading the current
	        	    	// image succeeds.
	        	    	if (MPRFrame.this.imageDisplayer.unloadImage())
	        	    		MPRFrame.this.imageDisplayer.loadImage(this.output);
	        	    }
		        }
		        // Re-enables the frame on every path, including errors and cancellation, which
		        // balances the setEnabled(false) in doIt.
		        MPRFrame.this.setEnabled(true); // no longer greyed-out when finished
			}
			// Errors other than running out of memory still return NORMAL and are reported through
			// errorMessage in done.
			return ExitCode.NORMAL;
		} // doInBackground()  
		
		/**
		 * If we have created an error message, display it.
		 */
		@Override
		public void done()
		{
			// Calls the superclass done first, then shows a dialog only if doInBackground or the
			// finally block recorded an error.
			super.done();
			
			if (this.errorMessage != null)
				MPRFrame.this.showError(this.errorMessage);		
		} // done()
		
	} // ResampleWorker inner class
	
	final void updateInterpolators()
	{
		// Locks on the frame, as InterpolationListener does, so replacing an interpolator there
		// cannot interleave with rebuilding both here.
		synchronized (this)
		{
			final DisplayedImage sbi = this.viewer.getDisplayedImage();        	
	        this.volumeInterpolator = null;
	        this.colourInterpolator = null;
	        if (sbi != null)
	        {	
	        	// A missing z pixel size defaults to 1.0, so a 2-D or single-slice image can still
	        	// be resampled.
	        	final float pixelXSize = sbi.getPixelXSize();
	        	final float pixelYSize = sbi.getPixelYSize();
	        	float pixelZSize = 1.0f; // default
	        	try
				{
					pixelZSize = sbi.getPixelZSize();
				}
				catch (ParameterNotSetException e1)
				{
					; // use the default
				}
	        	// Images with more than three dimensions leave both interpolators null, and that
	        	// disables the fields and the Resample button below.
	        	if (sbi.getNDim() > 3)
	        	{
	        		this.viewer.showError("MPR not applicable to " + sbi.getNDim() + "-dimensional images");
			        this.viewer.showStatus("MPR not applicable");
			        this.showStatus("MPR not applicable");
	        	}
	        	else // sbi.getNDim() <= 3
	        	{
			        try
					{
			        	final PixelDataType pixelDataType = sbi.getPixelDataType();
			        	// Colour images are interpolated from their byte pixels with a black
			        	// background. Every other type uses the grey-scale interpolator with a
			        	// background value of 0. Both use the interpolation type currently
			        	// selected.
			        	if (pixelDataType.isColourType())
				        	this.colourInterpolator = new ColourVolumeInterpolator((byte[])sbi.getPix(),
				        			                                               pixelDataType,
				        			                                               sbi.getNCols(),
				        			                                               sbi.getNRows(),
				        			                                               sbi.getTotalNSlices(),
				        			                                               pixelXSize,
				        			                                               pixelYSize,
				        			                                               pixelZSize,
				        			                                               Color.black,
				        			                                               this.getSelectedInterpolation());
			        	else
			        		this.volumeInterpolator = VolumeInterpolator.getInstance(sbi.getPix(),
			        				                                                 pixelDataType,
			        																 sbi.getNCols(),
			        																 sbi.getNRows(),
			        																 sbi.getTotalNSlices(),
			        																 pixelXSize,
			        																 pixelYSize,
			        																 pixelZSize,
			        																 Float.valueOf(0.0f),   // constant background value for voxels outside slices
							                                                         this.getSelectedInterpolation());
					}
					catch (InstantiationException e)
					{
				        this.viewer.showError(e.getMessage());
				        this.viewer.showStatus(e.getMessage());
					}
	        	} // else of if (sbi.getNDim() > 3)
	        } // if (sbi != null)
		} // synchronized
		
		// The field updates run outside the lock and use the same test as setVolume. The fields
		// are blanked only when no interpolator exists at all.
		final boolean gotVolume = ((this.volumeInterpolator != null || this.colourInterpolator != null) && this.volume != null);
		
		for (VelsaviaFormattedTextField pixelSizeField: this.pixelSizeFields)
		{
			if (this.volumeInterpolator == null && this.colourInterpolator == null)
				pixelSizeField.setValue((Float)null);
			pixelSizeField.setEnabled(gotVolume);
		}
		for (VelsaviaFormattedTextField sampleCountField: this.sampleCountFields)
		{
			if (this.volumeInterpolator == null && this.colourInterpolator == null)
				sampleCountField.setValue((Integer)null);
			sampleCountField.setEnabled(gotVolume);
		}
		this.doItButton.setEnabled(gotVolume);
	} // updateInterpolators()
	
	/**
	 * Gets the interpolation type whose button is selected.
	 *
	 * @return the selected type, or the default type when no button is selected yet.
	 */
	private InterpolationType getSelectedInterpolation()
	{
		// Relies on getImplementedTypes returning the same order as when the buttons were built,
		// so button i maps to types[i]. The null check covers buttons that are not yet created.
		final InterpolationType[] types = VolumeInterpolator.getImplementedTypes();
		for (int i = 0; i < types.length; i++)
			if (this.interpolationButtons[i] != null && this.interpolationButtons[i].isSelected())
				return types[i];
		return DEFAULT_INTERPOLATION;
	}
	
	final void updateOverlayInterpolators()
	{
        // Both are cleared first, so every early return below leaves no overlay, and
        // ResampleThread then skips overlay slices.
        this.overlayInterpolator = null;
		this.overlayColourInterpolator = null;
		
        // do some checks to ensure that there is an image and an overlay
        final DisplayedImage sbi = this.viewer.getDisplayedImage();
        if (sbi == null)
        	return;
      	if (this.viewer.overlayDialog == null)
      		return;
        
        // do some checks to ensure that the overlay can be resampled
        final Object overlayPix = this.viewer.overlayDialog.getPixels();
        if (overlayPix == null)
        	return;
		final int nDim = sbi.getNDim();
		final int nCols = sbi.getNCols(); 
        final int nRows = sbi.getNRows(); 
        final int nSlices = sbi.getTotalNSlices(); 
        final float pixelXSize = sbi.getPixelXSize();
        final float pixelYSize = sbi.getPixelYSize();
        float pixelZSize = 1.0f; // default
        try
		{
			pixelZSize = sbi.getPixelZSize();
		}
		catch (ParameterNotSetException e1)
		{
			; // use the default
		}	        	
        // The overlay must match the base image in dimension count, column, row and slice counts,
        // and x and y pixel sizes. For example, a 256-row overlay on a 512-row image returns here
        // with no overlay interpolator.
        if (this.viewer.overlayDialog.getNDim() != nDim ||
              this.viewer.overlayDialog.getNCols() != nCols ||
              this.viewer.overlayDialog.getNRows() != nRows ||
              this.viewer.overlayDialog.getNSlices() != nSlices ||
              this.viewer.overlayDialog.getPixelXSize() != pixelXSize ||
              this.viewer.overlayDialog.getPixelYSize() != pixelYSize)
        	return;
        if (this.viewer.overlayDialog.getNDim() > 3)
        	return;
        
        try
		{
        	final PixelDataType pdt = this.viewer.overlayDialog.getPixelDataType();
        	// Overlays always use linear interpolation whichever button is selected, and the z
        	// pixel size is taken from the base image.
        	if (pdt.isColourType())
	        	this.overlayColourInterpolator = new ColourVolumeInterpolator((byte[])overlayPix,
					     pdt,
					     nCols,
					     nRows,
					     nSlices,
					     pixelXSize,
					     pixelYSize,
                         pixelZSize,
					     Color.black,
					     InterpolationType.LINEAR);
        	else
	        	this.overlayInterpolator = VolumeInterpolator.getInstance(overlayPix,
			                                                              pdt,
																		  nCols,
																		  nRows,
																		  nSlices,
																		  pixelXSize,
																		  pixelYSize,
								                                          pixelZSize,
							                                              Float.valueOf(0.0f),   // constant background value
							                                              InterpolationType.LINEAR);
		}
		catch (InstantiationException e)
		{
	        this.viewer.showError(e.getMessage());
	        this.viewer.showStatus(e.getMessage());
		}
	} // updateOverlayInterpolators()
	
	/**
	 * Force a refresh of the planes - intended to be called after a change to the interpolators.
	 */
	final void refreshPlanes()
	{
		// Resubmits the cached display settings unchanged, which restarts ResampleThread so the
		// planes are recomputed with the current cuboid and interpolators.
		this.setResampleParams(this.colourMapping,
				               this.windowLevel, 
						       this.windowWidth, 
						       this.invertColours, 
						       this.overlayColourMapping,
						       this.overlayWindowLevel, 
						       this.overlayWindowWidth, 
						       this.overlayInvertColours,
						       this.overlayOpacity,
						       this.overlayEnabled,
						       this.complexMode,
						       this.overlayComplexMode);
	}
	
	/**
	 * Set the parameters that affect sub-sampling.
	 * 
	 * @param colourMapping the colour mapping being applied.
	 * @param windowLevel the window level to be used.
	 * @param windowWidth the window width to be used.
	 * @param invertColours set true if the grey-scale image is to have its colours inverted.
	 * @param overlayColourMapping the overlay colour mapping being applied.
	 * @param overlayWindowLevel the overlay window level to be used.
	 * @param overlayWindowWidth the overlay window width to be used.
	 * @param overlayInvertColours set true if the grey-scale overlay image is to have it colours inverted.
	 * @param overlayOpacity the opacity of the overlay image.
	 * @param overlayEnabled is set true if the overlay image is to be displayed.
	 * @param complexMode the complex mode for complex-valued volumes.
	 * @param overlayComplexMode the complex mode for complex-valued overlay volumes.
	 */
	final void setResampleParams(final ColourMapping colourMapping,
			                     final double windowLevel, 
							     final double windowWidth, 
							     final boolean invertColours, 
							     final ColourMapping overlayColourMapping,
							     final double overlayWindowLevel, 
							     final double overlayWindowWidth, 
							     final boolean overlayInvertColours,
							     final float overlayOpacity,
							     final boolean overlayEnabled,
							     final ComplexMode complexMode,
							     final ComplexMode overlayComplexMode)
	{
		// Caches every setting so a later refreshPlanes can repeat this call. The running
		// ResampleThread reads these fields directly.
		this.colourMapping = colourMapping;
		this.windowLevel = windowLevel;
		this.windowWidth = windowWidth;
		this.invertColours = invertColours;
		this.overlayColourMapping = overlayColourMapping;
		this.overlayWindowLevel = overlayWindowLevel;
		this.overlayWindowWidth = overlayWindowWidth;
		this.overlayInvertColours = overlayInvertColours;
		this.overlayOpacity = overlayOpacity;
		this.overlayEnabled = overlayEnabled;
		this.complexMode = complexMode;
		this.overlayComplexMode = overlayComplexMode;
		// The frame and each plane view show the wait cursor until a ResampleThread's finally
		// block restores the default cursor.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		for (PlaneView pv: this.planeViews)
			pv.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Flags the old thread and every interpolator to stop, so a slow plane computation does
		// not hold up the new one. The new thread starts straight away without waiting for the old
		// thread to finish.
		if (this.resampleThread != null && this.resampleThread.isAlive())
		{
			this.resampleThread.cancel();
			if (this.volumeInterpolator != null)
				this.volumeInterpolator.cancel();
			if (this.colourInterpolator != null)
				this.colourInterpolator.cancel();
			if (this.overlayInterpolator != null)
				this.overlayInterpolator.cancel();
			if (this.overlayColourInterpolator != null)
				this.overlayColourInterpolator.cancel();
		}
		
		this.resampleThread = new ResampleThread();
		this.resampleThread.setPriority(Thread.NORM_PRIORITY);
		this.resampleThread.start();
	} // setResampleParams()
	
	/**
	 * The class that actually resamples the images.
	 */
	final class ResampleThread extends Thread
	{
		/**
		 * This flag is written by the Swing thread and read by the resample thread.
		 */
		private volatile boolean cancelRequested = false;
		
		/**
		 * Sets the volatile flag that run checks after each expensive step. It does not interrupt
		 * the thread.
		 */
		void cancel()
		{
			this.cancelRequested = true;
		}
		
		@Override
		public void run()
		{
			// Disables the frame at the start of every run. The finally block re-enables it,
			// including after an early return on cancellation.
			MPRFrame.this.setEnabled(false); // greyed-out while resampling
			try
			{
				// With no interpolator or no cuboid, all four views are cleared instead of
				// resampled.
				if ((MPRFrame.this.volumeInterpolator == null && MPRFrame.this.colourInterpolator == null) ||
						MPRFrame.this.volume == null)
				{
					for (PlaneView pv: MPRFrame.this.planeViews)
						pv.clear();
					MPRFrame.this.obliqueView.clear();
					MPRFrame.this.showStatus("no resampling volume defined");
				}
				else
				{
					// The base pixel type decides whether grey-scale planes are float or complex.
					// The overlay type is read only when an overlay dialog exists.
					final PixelDataType pdt = MPRFrame.this.viewer.getDisplayedImage().getPixelDataType();
					PixelDataType overlayPDT = null;
			        if (MPRFrame.this.viewer.overlayDialog != null)
			        	overlayPDT = MPRFrame.this.viewer.overlayDialog.getPixelDataType();
					try
					{
					    float[] pixels = null;
					    
						final ImageSlice[] imageSlices = new ImageSlice[3];
						final ImageSlice[] overlaySlices = new ImageSlice[3];
						final int nCols = MPRFrame.this.volume.getNCols();
						final int nRows = MPRFrame.this.volume.getNRows();
						final int nSlices = MPRFrame.this.volume.getNSlices();
						int width = 0;
						int height = 0;
						try
						{
							for (int i = 0; i < 3; i++)
							{
								// Plane sizes come from the cuboid's counts. For 256 columns, 200
								// rows and 50 slices: XY is 256 x 200, YZ is 50 x 200 and XZ is
								// 256 x 50.
								switch (i)
								{
									case 0:
										MPRFrame.this.showStatus("resampling x-y plane");
										pixels = MPRFrame.this.volume.getXYPlane();
										width = nCols;
										height = nRows;
										break;
									case 1:
										MPRFrame.this.showStatus("resampling y-z plane");
										pixels = MPRFrame.this.volume.getYZPlane();
										width = nSlices;
										height = nRows;
										break;
									case 2:
										MPRFrame.this.showStatus("resampling x-z plane");
										pixels = MPRFrame.this.volume.getXZPlane();
										width = nCols;
										height = nSlices;
										break;
									default:
										assert false : "invalid switch in case: " + i;
										break;
								}
								if (MPRFrame.this.volumeInterpolator != null)
								{
									// The thread checks for cancellation after each interpolation
									// and after each windowing step. A newer refresh therefore
									// stops this one without handing out partial results.
									final float[] planePix = MPRFrame.this.volumeInterpolator.interpolate(pixels, (float[])null);
									if (this.cancelRequested)
										return;
									// Complex source data keeps complex plane pixels so that
									// complexMode can choose how they are shown.
									PixelDataType planePDT = PixelDataType.FLOAT;
									if (pdt.isComplex())
										planePDT = PixelDataType.COMPLEX;
									imageSlices[i] = ImageSlice.create(planePix,
											                           planePDT,
											                           MPRFrame.this.colourMapping,
											                           width,
											                           height,
											                           0,    // limits can only be specified after the ImageSlice has been created
											                           false,
											                           MPRFrame.this.complexMode);
								}
								else if (MPRFrame.this.colourInterpolator != null)
								{
									final byte[] planePix = MPRFrame.this.colourInterpolator.interpolate(pixels, (byte[])null);
									if (this.cancelRequested)
										return;
									imageSlices[i] = ImageSlice.create(planePix,
											                           pdt,
											                           MPRFrame.this.colourMapping,
											                           width,
											                           height,
											                           0,    // limits can only be specified after the ImageSlice has been created
											                           false,
											                           (ComplexMode)null);
								}
								// The thread checks for cancellation after each plane step and
								// returns without updating any view, so views never receive a
								// partial set of planes.
								if (this.cancelRequested)
									return;
				                imageSlices[i].setWindow(MPRFrame.this.windowLevel,
	                                                     MPRFrame.this.windowWidth,
	                                                     MPRFrame.this.invertColours);
								if (this.cancelRequested)
									return;
				                
								// Overlay slices are built only when updateOverlayInterpolators
								// produced an interpolator. They are marked as overlays and get
								// their own window and opacity.
								if (MPRFrame.this.overlayInterpolator != null || MPRFrame.this.overlayColourInterpolator != null)
				                {
				                	if (MPRFrame.this.overlayInterpolator != null)
				                	{
				                		final float[] planePix = MPRFrame.this.overlayInterpolator.interpolate(pixels, (float[])null);
										if (this.cancelRequested)
											return;
				                		PixelDataType planePDT = PixelDataType.FLOAT;
				                    	if (overlayPDT.isComplex())
				                    		planePDT = PixelDataType.COMPLEX;										
				                		overlaySlices[i] = ImageSlice.create(planePix,
					                           planePDT,
					                           MPRFrame.this.overlayColourMapping,
					                           width,
					                           height,
								        	   0,    // limits can only be specified after the ImageSlice has been created
					                           true,
					                           MPRFrame.this.overlayComplexMode); 		
				                	}
				                	else if (MPRFrame.this.overlayColourInterpolator != null)
				                	{
				                		final byte[] planePix = MPRFrame.this.overlayColourInterpolator.interpolate(pixels, (byte[])null);
										if (this.cancelRequested)
											return;
										overlaySlices[i] = ImageSlice.create(planePix,
				                           overlayPDT,
				                           MPRFrame.this.overlayColourMapping,
				                           width,
				                           height,
							        	   0,    // limits can only be specified after the ImageSlice has been created
				                           true,
				                           (ComplexMode)null); 
									}
				                	if (this.cancelRequested)
				                		return;
				                	overlaySlices[i].setOverlayWindow(MPRFrame.this.overlayWindowLevel,
                                        MPRFrame.this.overlayWindowWidth,
                                        MPRFrame.this.overlayInvertColours,
                                        MPRFrame.this.overlayOpacity,
                                        MPRFrame.this.overlayEnabled);
				                } // if MPRFrame.this.overlayInterpolator != null
				                if (this.cancelRequested)
				                	return;
							} // loop over planes
						}
						catch (CancelledException e)
						{
							// A resample cancelled other than by a newer refresh puts the volume
							// back to the one in use before the last change. The setVolume call
							// sets previousVolume again, so it is then cleared to null.
							if (!this.cancelRequested)
							{
								if (MPRFrame.this.previousVolume != null)
					    			MPRFrame.this.setVolume(MPRFrame.this.previousVolume);
								MPRFrame.this.previousVolume = null;
							}
							MPRFrame.this.showStatus("cancelled");
							return;
						}
						
						// set pixel sizes
						final float xPixelSize = MPRFrame.this.volume.getPixelXSize();
						final float yPixelSize = MPRFrame.this.volume.getPixelYSize();
						final float zPixelSize = MPRFrame.this.volume.getPixelZSize();
						float hSize = 0.0f;
						float vSize = 0.0f;
						for (int i = 0; i < 3; i++)
						{
							switch(i)
							{
								case 0:
									hSize = xPixelSize;
									vSize = yPixelSize;
									break;
								case 1:
									hSize = zPixelSize;
									vSize = yPixelSize;
									break;
								case 2:
									hSize = xPixelSize;
									vSize = zPixelSize;
									break;
								default:
									break;
							}
							MPRFrame.this.planeViews[i].setSlices(imageSlices[i], 
									                     overlaySlices[i], 
									                     hSize,
									                     vSize);
						}
						// The oblique view gets the cuboid and the three base slices but no
						// overlay slices.
						MPRFrame.this.obliqueView.setSlices(MPRFrame.this.volume, imageSlices);
					}
					catch (MultiSliceImageException e)
					{
						// These failures are reported and end the run without updating the views.
						// The finally block still restores the frame.
						MPRFrame.this.showError(e.getMessage());
						MPRFrame.this.showStatus(e.getMessage());
						return;
					}
					catch (InvalidImageException e)
					{
						MPRFrame.this.showError(e.getMessage());
						MPRFrame.this.showStatus(e.getMessage());
						return;
					}
					catch (OutOfMemoryError e)
					{
						MPRFrame.this.showError("not enough memory - too many pixels");
						MPRFrame.this.showStatus("not enough memory");
						return;
					}
					MPRFrame.this.showStatus("ready");
				} // if/else we couldn't do a full resampling
				// Clears the saved cuboid after a run that was not cancelled, so a later
				// cancellation cannot roll back past this point.
				MPRFrame.this.previousVolume = null;
			}
			finally
			{
				// Runs on every exit, including early returns after cancellation: it re-enables
				// the frame, repaints and restores the normal cursors.
				MPRFrame.this.setEnabled(true); // no longer greyed-out when finished
				MPRFrame.this.repaint();
				MPRFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				for (PlaneView pv: MPRFrame.this.planeViews)
					pv.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		} // run()
	} // ResampleThread inner class
	
	/**
	 * Sets the display parameters from the associated plane view.
	 * 
	 * @param windowLevel the image window level.
	 * @param windowWidth the image window width.
	 * @param invertColours true to invert the colours of the image display.
	 * @param overlayWindowLevel the overlay window level.
	 * @param overlayWindowWidth the overlay window width.
	 * @param overlayInvertColours true to invert the colours of the overlay image display.
	 * @param overlayOpacity the opacity of the overlay image.
	 */
	synchronized void setDisplayParams(final double windowLevel, 
            			               final double windowWidth, 
            			               final boolean invertColours, 
            			               final double overlayWindowLevel, 
					                   final double overlayWindowWidth, 
					                   final boolean overlayInvertColours,
					                   final float overlayOpacity)
	{
		// Changes only the windowing and opacity of slices that already exist: no resample is
		// started. The cached overlayEnabled flag, which this method does not receive, is passed
		// on unchanged.
		this.windowLevel = windowLevel;
		this.windowWidth = windowWidth;
		this.invertColours = invertColours;
		this.overlayWindowLevel = overlayWindowLevel;
		this.overlayWindowWidth = overlayWindowWidth;
		this.overlayInvertColours = overlayInvertColours;
		this.overlayOpacity = overlayOpacity;
		
		for (PlaneView pv: this.planeViews)
			pv.setDisplayParams(windowLevel, 
				 windowWidth, 
				 invertColours, 
				 overlayWindowLevel, 
	        	 overlayWindowWidth, 
	             overlayInvertColours,
	             overlayOpacity,
	             this.overlayEnabled);
		// Only the oblique view is repainted here; the plane views get the new settings through
		// their own setter.
		this.obliqueView.repaint();
	} // setDisplayParams()
	
	/**
	 * Sets the colour mapping for the grey-scale image.
	 * 
	 * @param colourMapping the colour mapping to use.
	 */
	synchronized void setColourMapping(final ColourMapping colourMapping)
	{
		// Hands the new colour mapping to the existing plane slices without resampling, and stores
		// it so the next refresh uses it too.
		this.colourMapping = colourMapping;
		
		for (PlaneView pv: this.planeViews)
			pv.setColourMapping(this.colourMapping);
		this.obliqueView.repaint();
	} // setColourMapping
	
	/**
	 * Checks if this frame is currently resampling data.
	 * 
	 * @return true if the re-sampling thread is still running.
	 */
	final boolean isResampling()
	{
		// Reports true only while the most recently started plane resampler is alive.
		return (this.resampleThread != null && this.resampleThread.isAlive());
	} // isResampling()
	
	/**
	 * Overrides the super class method in order to tell the viewer when this frame is hidden.
	 * 
	 * @param show set true to show the frame, set false to hide it.
	 */
	@Override
	public void setVisible(boolean show)
	{
		// The viewer is told before the frame is hidden, and showing the frame does not notify it.
		if (!show)
			this.viewer.hideMPRFrame();
		super.setVisible(show); // calls the super class method
	}
	
	/**
	 * A class that handles shifting the Field of View cuboid along one of the axes.
	 */
	static class VolumeShifter
	{
		/**
		 * The shared frame, the cuboid axis this shifter moves along (0, 1 or 2), and whether the
		 * two offsets are negated first.
		 */
		final MPRFrame frame;
		final int axis;
		final boolean invert;
		VolumeShifter(final MPRFrame frame, int axis, final boolean invert)
		{
			this.frame = frame;
			this.axis = axis;
			this.invert = invert;
		}

		/**
		 * The centre moves by the mean of c1 and c2 along the axis, and the number of planes
		 * becomes the gap between them divided by the pixel size. For c1 = -10, c2 = 30 and pixel
		 * size 2: the shift is 10 and the count is round(40 / 2) = 20. With inversion the shift is
		 * -10 and the count is still 20.
		 */
		void shift(float c1, float c2)
		{
			if (this.invert)
			{
				c2 *= -1.0f;
				c1 *= -1.0f;
			}
			if (this.frame.volume != null)
			{
				Cuboid newVolume = null;
				try
				{
					// Works on a clone, so the cuboid that setVolume saves as the previous volume
					// is left unchanged.
					newVolume = (Cuboid)this.frame.volume.clone();
				}
				catch (CloneNotSupportedException e)
				{
					; // Cuboid objects are cloneable: can't happen
				}
				
				// set the new centre: new centre is half way between c1 and c2 along axis 
				final float shiftLength = (c1 + c2) / 2.0f;
				// Normalising first means the shift is measured in the same units as c1 and c2,
				// whatever the direction vector's length.
				final Vector3f deltaShift = new Vector3f(newVolume.getDirCos()[this.axis]);
				deltaShift.normalize();
				deltaShift.scale(shiftLength);
				final Point3f newCentre = newVolume.getCentre();
				newCentre.add(deltaShift);
				newVolume.setCentre(newCentre);
				
				// set the new size
				int numPlanes = Math.round((c2 - c1) / newVolume.getPixelSizes()[this.axis]);
				if (numPlanes < 0)
					numPlanes *= -1;
				if (numPlanes < 1)
					numPlanes = 1;
				newVolume.setNSamples(this.axis, numPlanes);
				
				this.frame.setVolume(newVolume);
				this.frame.refreshPlanes();
			}
		}
	}
	
	/**
	 * A class that handles rotation of the volume
	 */
	abstract static class VolumeRotator
	{
		/**
		 * Subclasses choose which cuboid axis to turn about, and rotateVolume applies the turn and
		 * pushes the result to the frame.
		 */
		final MPRFrame frame;
		VolumeRotator(final MPRFrame frame)
		{
			this.frame = frame;
		}

		abstract void rotate(final float radians);
		
		/**
		 * Rotates all three direction vectors of a cloned cuboid by the given angle about a unit
		 * axis, then sets and refreshes it. For axis z (0, 0, 1) and 90 degrees the matrix rows
		 * are (0, -1, 0), (1, 0, 0) and (0, 0, 1), so x (1, 0, 0) becomes y (0, 1, 0).
		 */
		void rotateVolume(final Cuboid volume,
						  final float radians,
				          final Vector3f axis)
		{
			try
			{
				final Cuboid newVolume = (Cuboid)volume.clone();
				// Normalises the passed vector in place. Each subclass passes a fresh copy of a
				// direction vector, so the cuboid's own vector is untouched.
				axis.normalize();
				final float k = axis.x;
				final float l = axis.y;
				final float m = axis.z;
				final float cosTheta = (float)Math.cos(radians);
				final float sinTheta = (float)Math.sin(radians);
				// rotation about an arbitrary unit axis
				final Matrix3f rotationMatrix = new Matrix3f((1.0f - cosTheta) * k * k + cosTheta,
						                                     (1.0f - cosTheta) * k * l - sinTheta * m,
						                                     (1.0f - cosTheta) * k * m + sinTheta * l,
						                                     (1.0f - cosTheta) * k * l + sinTheta * m,
						                                     (1.0f - cosTheta) * l * l + cosTheta,
						                                     (1.0f - cosTheta) * l * m - sinTheta * k,
						                                     (1.0f - cosTheta) * k * m - sinTheta * l,
						                                     (1.0f - cosTheta) * l * m + sinTheta * k,
						                                     (1.0f - cosTheta) * m * m + cosTheta);
				// The direction vectors are transformed in place and then set back on the clone,
				// so the original cuboid keeps its orientation.
				final Vector3f[] dirCos = newVolume.getDirCos();
				rotationMatrix.transform(dirCos[0]);
				rotationMatrix.transform(dirCos[1]);
				rotationMatrix.transform(dirCos[2]);
				newVolume.setDirCos(dirCos);
				
				this.frame.setVolume(newVolume);
				this.frame.refreshPlanes();
				this.frame.viewer.repaint();
			}
			catch (CloneNotSupportedException e)
			{
				; // Cuboid objects are cloneable: can't happen
			}
		}
		
		static class RotateAboutX extends VolumeRotator
		{
			RotateAboutX(final MPRFrame frame)
			{
				super(frame);
			}
			
			@Override
			void rotate(final float radians)
			{
				final Cuboid volume = this.frame.getVolume();
				if (volume != null)
				{
					final Vector3f[] dirCos = volume.getDirCos();
					// Turns about the cuboid's own x direction, not the patient x axis, so
					// rotations build on each other.
					final Vector3f axis = new Vector3f(dirCos[0]); // axis is vector along x direction
					this.rotateVolume(volume, radians, axis);
				}
			}
		}
		
		static class RotateAboutY extends VolumeRotator
		{
			RotateAboutY(final MPRFrame frame)
			{
				super(frame);
			}
			
			@Override
			void rotate(final float radians)
			{
				final Cuboid volume = this.frame.getVolume();
				if (volume != null)
				{
					final Vector3f[] dirCos = volume.getDirCos();
					// Turns about the cuboid's own y direction.
					final Vector3f axis = new Vector3f(dirCos[1]); // axis is vector along y direction
					this.rotateVolume(volume, radians, axis);
				}
			}
		}
		
		static class RotateAboutZ extends VolumeRotator
		{
			RotateAboutZ(final MPRFrame frame)
			{
				super(frame);
			}
			
			@Override
			void rotate(final float radians)
			{
				final Cuboid volume = this.frame.getVolume();
				if (volume != null)
				{
					final Vector3f[] dirCos = volume.getDirCos();
					// Turns about the cuboid's own z direction.
					final Vector3f axis = new Vector3f(dirCos[2]); // axis is vector along z direction
					this.rotateVolume(volume, radians, axis);
				}
			}
		}
	}
	
	/**
	 * A class that handles panning of the volume.
	 */
	static class VolumePanner
	{
		final MPRFrame frame;
		final Vector3f xDirection;
		final Vector3f yDirection;
		
		/**
		 * The two vectors give, for the view's horizontal and vertical screen directions, the
		 * weight each cuboid axis receives. Each constructor call in MPRFrame passes unit vectors
		 * along one axis.
		 */
		VolumePanner(final MPRFrame frame, final Vector3f xDirection, final Vector3f yDirection)
		{
			this.frame = frame;
			this.xDirection = xDirection;
			this.yDirection = yDirection;
		}
		
		/**
		 * Each cuboid axis moves by its entry in xDirection times the horizontal shift plus its
		 * entry in yDirection times the vertical shift. In the YZ view, with xDirection (0, 0,
		 * -1), yDirection (0, 1, 0) and a shift of (4, 2), the centre moves 2 along y and -4 along
		 * z.
		 */
		void pan(final Vector2f shiftVector)
		{
			try
			{
				final Cuboid volume = (Cuboid)this.frame.volume.clone();
				if (volume != null)
				{
					final Vector3f[] dirCos = volume.getDirCos();
					final Vector3f vx = new Vector3f(dirCos[0]); // x direction of volume
					vx.normalize();
					vx.scale(this.xDirection.x * shiftVector.x + this.yDirection.x * shiftVector.y);
					final Vector3f vy = new Vector3f(dirCos[1]); // y direction of volume
					vy.normalize();
					vy.scale(this.xDirection.y * shiftVector.x + this.yDirection.y * shiftVector.y);
					final Vector3f vz = new Vector3f(dirCos[2]); // z direction of volume
					vz.normalize();
					vz.scale(this.xDirection.z * shiftVector.x + this.yDirection.z * shiftVector.y);
					Vector3f tv = new Vector3f(vx);
					tv.add(vy);
					tv.add(vz);
		
					final Point3f centre = volume.getCentre();
					centre.add(tv);
					volume.setCentre(centre);
					
					this.frame.setVolume(volume);
					this.frame.refreshPlanes();
					this.frame.viewer.repaint();
				}
			}
			catch (CloneNotSupportedException e)
			{
				; // Cuboid objects are cloneable: can't happen
			}
		}
	}
	
	/** 
	 * Class to handle changes to interpolation type.
	 */
	private final class InterpolationListener implements ActionListener
	{
		/**
		 * Rebuilds whichever base interpolator is set with the chosen type, then refreshes the
		 * planes. Overlay interpolators are not rebuilt and stay linear.
		 */
		public void actionPerformed(ActionEvent e)
		{
			final JRadioButton selectedButton = (JRadioButton)e.getSource();
			// get the interpolation type
			try
			{
				final InterpolationType it = InterpolationType.get(selectedButton.getActionCommand());
		        if (MPRFrame.this.volumeInterpolator != null)
		        {
					synchronized (MPRFrame.this)
					{
				    	// Locks on the frame, as updateInterpolators does, so the replacement
				    	// cannot interleave with a rebuild there.
				    	MPRFrame.this.volumeInterpolator = VolumeInterpolator.getInstance(MPRFrame.this.volumeInterpolator,
							                                                                       it);
					}
		        }
		        else if (MPRFrame.this.colourInterpolator != null)
		        {
					synchronized (MPRFrame.this)
					{
				    	MPRFrame.this.colourInterpolator = new ColourVolumeInterpolator(MPRFrame.this.colourInterpolator,
							                                                            it);
					}
		        }
		        
		        // now force a refresh with the new interpolater
		        MPRFrame.this.refreshPlanes();
			}
			catch (InstantiationException ex)
			{
				assert false : ex.getMessage();
			}
			catch (InvalidArgumentException ex)
			{
				assert false : ex.getMessage();
			}
		}
	}
	
	/** 
	 * Class to handle changes to pixel dimension size fields.
	 */
	private final class PixelSizeListener implements ActionListener
	{
		/**
		 * Builds a cloned cuboid with the edited pixel size, rejects sizes that are not positive
		 * and grids that are too large, then applies the new cuboid and refreshes. Only the field
		 * that fired the event is handled.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (MPRFrame.this.volume != null)
			{
				final VelsaviaFormattedTextField textField = (VelsaviaFormattedTextField)e.getSource();
				
				// get the specified pixel size
				final float[] newPixelSizes = MPRFrame.this.volume.getPixelSizes();
				for (int i = 0; i < MPRFrame.this.pixelSizeFields.length; i++)
				{
					if (textField == MPRFrame.this.pixelSizeFields[i])
					{
						final String fieldText = textField.getText().trim();
						// An empty field is filled again with the current pixel size and nothing
						// changes.
						if (fieldText != null && fieldText.length() > 0)
						{
							try
							{
								newPixelSizes[i] = Float.parseFloat(fieldText);
								// A zero or negative size, such as 0 or -1.5, is refused before
								// any cuboid is built.
								if (newPixelSizes[i] <= 0.0f)
								{
			                        MPRFrame.this.showError("illegal non-positive pixel size");
			                        return;
								}
								// The change is made on a clone, so a rejected size leaves the
								// current cuboid in place.
								final Cuboid newVolume = (Cuboid)MPRFrame.this.volume.clone();
								newVolume.setPixelSizes(newPixelSizes);
								
								// get the number of samples
								final int[] nSamples = newVolume.getNSamples();
								// The counts are read from the clone after its pixel sizes are set
								// and multiplied in a long, so the limit check cannot overflow.
								long voxels = 1; // number of voxels in resampled image
								for (int ns: nSamples)
									voxels *= ns;
								
								// has this made the volume too large?
								if (voxels > MAX_VOXELS)
								{
				                    MPRFrame.this.showError("pixel size too small - try reducing the Field of View first");
				                    return;
								}
								
								// success - define the new volume
							    MPRFrame.this.setVolume(newVolume);
							    
							    // now force a refresh of the planes
							    MPRFrame.this.refreshPlanes();
							    
							}
							catch (NumberFormatException ex)
							{
		                        MPRFrame.this.showError("illegal pixel size: " + fieldText);
		                        return;
							}
							catch (CloneNotSupportedException ex)
							{
								assert false : ex.getMessage(); // can't happen
								return;
							}
						}
						else	
							textField.setText(Float.toString(newPixelSizes[i]));
					} // if this text field
				}
			} // if (MPRFrame.this.volume != null)
		} // actionPerformed()
	} // inner class PixelSizeListener
	
	/** 
	 * Class to handle changes to number of samples along an axis field.
	 */
	private final class SampleCountListener implements ActionListener
	{
		/**
		 * Changes the sample count along one axis of a cloned cuboid, rejects counts that are not
		 * positive and grids that are too large, then applies the cuboid and refreshes. An empty
		 * field is filled again with the current count.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (MPRFrame.this.volume != null)
			{
				final JTextField textField = (VelsaviaFormattedTextField)e.getSource();
				
				// get the specified sample counts
				final int[] newSampleCounts = MPRFrame.this.volume.getNSamples();
				for (int i = 0; i < MPRFrame.this.sampleCountFields.length; i++)
				{
					if (textField == MPRFrame.this.sampleCountFields[i])
					{
						final String fieldText = textField.getText().trim();
						if (fieldText != null && fieldText.length() > 0)
						{
							try
							{
								newSampleCounts[i] = Integer.parseInt(fieldText);
								if (newSampleCounts[i] <= 0)
								{
			                        MPRFrame.this.showError("illegal non-positive number of " + AXIS_NAMES[i]);
			                        return;
								}
								final Cuboid newVolume = (Cuboid)MPRFrame.this.volume.clone();
								// Only the edited axis changes on the clone. The other two counts
								// keep their current values.
								newVolume.setNSamples(i, newSampleCounts[i]);

								// get the number of samples
								long voxels = 1; // number of voxels in resampled image
								// The product uses the edited count array. For example 2048 x 2048
								// x 512 gives 2147483648, which exceeds the limit and is reported
								// as too many of that axis.
								for (int ns: newSampleCounts)
									voxels *= ns;
								
								// has this made the volume too large?
								if (voxels > MAX_VOXELS)
								{
				                    MPRFrame.this.showError("too many " + AXIS_NAMES[i]);
				                    return;
								}
								
								// success - define the new volume
							    MPRFrame.this.setVolume(newVolume);
							    
							    // now force a refresh of the planes
							    MPRFrame.this.refreshPlanes();
							}
							catch (NumberFormatException ex)
							{
		                        MPRFrame.this.showError("illegal number of " + AXIS_NAMES[i] + ": " + fieldText);
		                        return;
							}
							catch (CloneNotSupportedException ex)
							{
								assert false : ex.getMessage(); // can't happen
								return;
							}
						}
						else	
							textField.setText(Integer.toString(newSampleCounts[i]));
					} // if this text field
				}
			} // if (MPRFrame.this.volume != null)
		} // actionPerformed()
	} // inner class SampleCountListener
	
    // GIF icon data
    private static final byte[] SMALL_ICON = {
	    71,73,70,56,55,97,16,0,16,0,-95,2,0,0,0,0,-1,-5,0,-1,-1,-1,
	    -1,-1,-1,44,0,0,0,0,16,0,16,0,0,2,42,-124,-113,-87,23,-85,-47,32,92,
	    -13,53,20,-91,-47,-52,-126,-37,125,-104,56,38,23,72,-90,-111,73,-91,-37,-69,-70,
	    113,-121,126,-75,120,-37,19,-25,108,121,-65,40,0,0,59
	};
    
    /**
     * The constructor uses this icon on every system other than Linux.
     */
    private static final byte[] LARGE_ICON = {
	    71,73,70,56,55,97,32,0,32,0,-128,2,0,0,0,0,-1,-5,0,44,0,0,0,
	    0,32,0,32,0,0,2,103,-124,-113,-87,-53,-19,15,-93,-100,52,-123,27,106,
	    -61,7,-5,60,93,6,-72,121,101,39,113,-54,23,-126,36,-14,126,106,71,-66,
	    -16,106,-103,55,30,-14,22,101,3,4,-123,-66,95,17,-107,58,34,119,-54,-31,
	    112,-93,36,26,23,65,103,47,90,101,100,-93,-48,41,115,-39,-92,2,-79,98,
	    -14,-79,70,-52,108,-67,79,-108,122,84,110,127,103,48,81,36,38,23,-22,124,
	    118,32,43,-99,-41,-46,-89,65,-104,80,0,0,59
	};
}
