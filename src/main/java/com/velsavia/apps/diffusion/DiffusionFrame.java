package com.velsavia.apps.diffusion;

import com.velsavia.display.AppContext;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.platform.ExitCode;
import com.velsavia.io.UnsetFileException;
import com.velsavia.util.FileChooser;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseWheelZoom;
import com.sun.j3d.utils.universe.SimpleUniverse;

/**
 * The DTI window: one tab fits diffusion tensors to diffusion-weighted images (with optional
 * warp correction first), the other tracks fibres through a tensor image from seed ROIs. The
 * tracts found or loaded are shown in a 3-D view, which the mouse turns and zooms.
 */
@SuppressWarnings("serial")
public class DiffusionFrame extends com.velsavia.util.ImageOrganiserFrame
{
	/** The preferences node. */
	private static final String PREFERENCES_NODE = "/com/velsavia/apps/diffusion/dti";

	/** The DTI fitting tab. */
	final DiffusionPanel controlPanel;

	/** The tracking tab. */
	final TractTrackingPanel trackingPanel;

	/** The tracts shown. */
	private final List<TrackPolyline> tracts = new ArrayList<TrackPolyline>();

	/** The 3-D view of the tracts, or null where 3-D is not available. */
	private Canvas3D canvas;

	/** The scene group that holds the tracts. */
	private TransformGroup tractGroup;

	/**
	 * Creates the frame on its own.
	 */
	public DiffusionFrame()
	{
		this(null);
	}

	/**
	 * Creates the frame for a viewer.
	 *
	 * @param context the viewer, or null.
	 */
	public DiffusionFrame(AppContext context)
	{
		super(context, "DTI Analysis", Preferences.userRoot().node(PREFERENCES_NODE));
		this.controlPanel = new DiffusionPanel(this, this.preferences);
		this.trackingPanel = new TractTrackingPanel(this, this.preferences);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("DTI", new JScrollPane(this.controlPanel));
		JPanel trackingTab = new JPanel(new BorderLayout());
		trackingTab.add(new JScrollPane(this.trackingPanel), BorderLayout.WEST);
		// Without Java 3D the tracking tab holds only its controls.
		JPanel view = this.makeView();
		if (view != null)
			trackingTab.add(view, BorderLayout.CENTER);
		tabs.addTab("Tractography", trackingTab);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(tabs, BorderLayout.CENTER);
		// Only the shared do-it button is taken out of the bottom panel; the rest of that panel
		// stays below the tabs.
		this.bottomPanel.remove(this.doItButton);
		this.getContentPane().add(this.bottomPanel, BorderLayout.SOUTH);
		this.pack();
	}

	/**
	 * Makes the 3-D view of the tracts.
	 *
	 * @return the panel, or null if Java 3D cannot be used here.
	 */
	private JPanel makeView()
	{
		try
		{
			GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();
			this.canvas = new Canvas3D(config);
			this.canvas.setPreferredSize(new Dimension(400, 400));
			SimpleUniverse universe = new SimpleUniverse(this.canvas);
			universe.getViewingPlatform().setNominalViewingTransform();
			// The default back clip distance would cut off parts of the scene; 1000 keeps distant
			// tracts in view.
			universe.getViewer().getView().setBackClipDistance(1000.0);
			BranchGroup root = new BranchGroup();
			this.tractGroup = new TransformGroup();
			// Capabilities must be set before the group goes live at addBranchGraph. Read and
			// write let the mouse behaviours turn and zoom it, and extend and write let tract
			// groups be added and removed later.
			this.tractGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			this.tractGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			this.tractGroup.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
			this.tractGroup.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
			// The mouse behaviours only work while the view meets this sphere of radius 1000
			// around the origin.
			BoundingSphere bounds = new BoundingSphere(new Point3d(), 1000.0);
			MouseRotate rotate = new MouseRotate(this.tractGroup);
			rotate.setSchedulingBounds(bounds);
			MouseWheelZoom zoom = new MouseWheelZoom(this.tractGroup);
			zoom.setSchedulingBounds(bounds);
			root.addChild(this.tractGroup);
			root.addChild(rotate);
			root.addChild(zoom);
			universe.addBranchGraph(root);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(this.canvas, BorderLayout.CENTER);
			return panel;
		}
		catch (Throwable t)
		{
			// no 3-D here: the tracts are still found, written and counted
			this.canvas = null;
			this.tractGroup = null;
			return null;
		}
	}

	/**
	 * Shows tracts.
	 *
	 * @param newTracts the tracts.
	 * @param add whether to add them to those shown (else they replace them).
	 * @param colour the colour, or null to use the mapping.
	 * @param mapping the FA colour mapping, or null.
	 * @param width the tube width, 0 for lines.
	 */
	void showTracts(List<TrackPolyline> newTracts, boolean add, Color colour, ColourMapping mapping, float width)
	{
		if (!add)
			this.removeAllTracts();
		// The list is kept even without a 3-D view, so the tracts can still be counted and saved.
		this.tracts.addAll(newTracts);
		if (this.tractGroup == null)
			return;
		if (colour == null && mapping == null)
			colour = Color.white;
		BranchGroup group = new BranchGroup();
		// Only a BranchGroup with ALLOW_DETACH can be removed from a live scene, which
		// removeAllTracts relies on.
		group.setCapability(BranchGroup.ALLOW_DETACH);
		// the scene is scaled so that 100 mm fills the view
		javax.media.j3d.Transform3D scale = new javax.media.j3d.Transform3D();
		// For example, a 50 mm tract spans 0.5 units at this scale.
		scale.setScale(0.01);
		TransformGroup scaled = new TransformGroup(scale);
		for (TrackPolyline tract : newTracts)
			if (tract.size() > 1)
				scaled.addChild(new Shape3D(tract.toGeometry(colour, mapping, width), new Appearance()));
		group.addChild(scaled);
		this.tractGroup.addChild(group);
	}

	/**
	 * Gets the tracts shown.
	 *
	 * @return the tracts.
	 */
	List<TrackPolyline> getTracts()
	{
		// This is the list itself, so callers see later changes and can alter what is counted.
		return this.tracts;
	}

	/**
	 * Removes all the tracts shown.
	 */
	void removeAllTracts()
	{
		this.tracts.clear();
		if (this.tractGroup != null)
			this.tractGroup.removeAllChildren();
		this.showStatus("tracts removed");
	}

	/**
	 * Loads tracts from an XML file chosen by the user and shows them.
	 */
	void loadTracts()
	{
		FileChooser chooser = new FileChooser.LoadChooser(new String[]{"xml"}, "Tract files", Util.getPreferredStartupDirectory());
		// A cancelled dialog leaves the tracts shown unchanged.
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		try (InputStream in = new FileInputStream(file))
		{
			@SuppressWarnings("unchecked")
			List<TrackPolyline> loaded = TractXml.readTracts(in, null);
			TractTrackingPanel p = this.trackingPanel;
			// The tracking tab's own settings decide whether loaded tracts add to or replace those
			// shown, and how they look.
			this.showTracts(loaded, p.addTractsButton.isSelected(), p.tractSeedingPanel.getColour(),
							p.tractSeedingPanel.getColourMapping(), p.tractDisplayPanel.getTubeDiameter());
			this.showStatus(loaded.size() + " tracts loaded from " + file.getName());
		}
		catch (IOException | com.velsavia.util.CancelledException e)
		{
			this.showError("could not load tracts: " + e.getMessage());
		}
	}

	/**
	 * Starts tracking fibres with the settings of the tracking tab.
	 */
	void trackFibres()
	{
		TractTrackingPanel p = this.trackingPanel;
		try
		{
			// The target stays null unless the target check box is ticked.
			String seedFile, targetFile = null;
			try
			{
				seedFile = p.seedRoiPanel.getFile().getPath();
				if (p.useTargetCheckBox.isSelected())
					targetFile = p.targetRoiPanel.getFile().getPath();
			}
			catch (UnsetFileException e)
			{
				throw new InvalidArgumentException("please select the seed (and target) ROI files");
			}
			TractOutputPanel out = p.tractOutputPanel;
			// A base name is only needed when tracts or statistics are saved.
			String baseName = out.isSaveTracts() || out.isSaveTractStats() ? out.getBaseName() : null;
			CancellationMonitor worker = new CancellationMonitor(this, p.getImageFilename(), seedFile, targetFile,
				p.getFilterWidth(), p.seedReplicationPanel.getSelectedFactor(), p.getFractionalAnisotropyThreshold(),
				p.getMinRadiusOfCurvature(), p.sliceSettingsPanel.getSelectedAccuracy(), p.addTractsButton.isSelected(),
				p.tractSeedingPanel.getColour(), p.tractSeedingPanel.getColourMapping(), p.tractDisplayPanel.getTubeDiameter(),
				p.tractStoppingPanel.isXReversed(), p.tractStoppingPanel.isYReversed(), p.tractStoppingPanel.isZReversed(),
				out.isSaveTracts(), out.isOverwriteTracts(), out.isSaveTractStats(), out.isOverwriteStats(),
				out.getInterval(), baseName, false);
			this.busyCursors();
			this.showStatus("tracking fibres ...");
			worker.execute();
		}
		catch (InvalidArgumentException | IOException e)
		{
			this.showError(e.getMessage());
		}
	}

	/**
	 * Starts the tensor fit with the settings of the DTI tab, after warp correction if chosen.
	 */
	void performAnalysis()
	{
		final DiffusionPanel p = this.controlPanel;
		try
		{
			final MultiSliceImage[] images = p.contrastSelector.getInputImages();
			if (images == null || images.length == 0)
				throw new InvalidArgumentException("please select the diffusion-weighted images");
			final boolean contiguous = p.contrastSelector.getContiguousContrasts();
			final float[][] bMatrices = p.getBMatrices();
			final String baseName = p.getOutputBaseName();
			// This stops a second run while one is going; every failure path below re-enables it.
			p.calculateButton.setEnabled(false);
			this.busyCursors();
			if (!p.warpCorrectCheckBox.isSelected())
			{
				this.startFit(images, contiguous, bMatrices, baseName);
				return;
			}
			final WarpCorrectionWorker warp = new WarpCorrectionWorker(images, contiguous, p.getGradientMatrices(),
				p.warpOptionsPanel.getDirection(), p.warpSettingsPanel.getSelectedOrder(), p.getWarpThreshold(),
				p.getMaxIter(), p.getSubSamplingFactor(), this, false);
			warp.execute();
			// wait for the correction off the event thread, then fit the corrected images
			new Thread(() ->
			{
				try
				{
					// A non-normal exit only re-enables the button; no error is shown.
					if (warp.get() != ExitCode.NORMAL)
					{
						SwingUtilities.invokeLater(() -> p.calculateButton.setEnabled(true));
						return;
					}
					final MultiSliceImage[] corrected = new MultiSliceImage[images.length];
					for (int i = 0; i < images.length; i++)
						corrected[i] = MultiSliceImage.getInstance(ImageName.addPrefix(images[i].getSuggestedFileName(), "wc"));
					// startFit touches Swing components, so it is handed back to the event thread.
					SwingUtilities.invokeLater(() ->
					{
						try
						{
							this.startFit(corrected, contiguous, bMatrices, baseName);
						}
						catch (InvalidArgumentException e)
						{
							this.fitFailed(e.getMessage());
						}
					});
				}
				catch (InterruptedException | ExecutionException | java.util.concurrent.CancellationException e)
				{
					// get() throws CancellationException if the correction worker was cancelled.
					SwingUtilities.invokeLater(() -> this.fitFailed("warp correction failed"));
				}
				catch (InvalidImageException | IOException e)
				{
					SwingUtilities.invokeLater(() -> this.fitFailed("could not open the corrected images: " + e.getMessage()));
				}
			}).start();
		}
		catch (InvalidArgumentException e)
		{
			this.fitFailed(e.getMessage());
		}
	}

	/**
	 * Reports a fit that could not start.
	 *
	 * @param message the message.
	 */
	private void fitFailed(String message)
	{
		// This puts back what performAnalysis changed before the fit could start.
		this.readyCursors();
		this.controlPanel.calculateButton.setEnabled(true);
		this.showError(message);
	}

	/**
	 * Starts the fitting worker.
	 */
	private void startFit(MultiSliceImage[] images, boolean contiguous, float[][] bMatrices, String baseName)
		throws InvalidArgumentException
	{
		DiffusionPanel p = this.controlPanel;
		DiffusionFitterWorker fitter = new DiffusionFitterWorker(images, baseName, contiguous, bMatrices,
			p.gradientFileSelector.isPatientCoords(), false, false, false,
			p.tractOptionsPanel.getFitType(), p.getDiffusionThreshold(), p.brainFinderCheckBox.isSelected(),
			p.reconstructionPanel.getNewOrientation(), p.reconstructionPanel.getOldOrientation(),
			p.reconstructionPanel.isSlicesReversed(), this, false);
		this.showStatus("fitting ...");
		fitter.execute();
	}

	/**
	 * The "Do it" action: the fit.
	 */
	@Override
	public void doIt()
	{
		this.performAnalysis();
	}
}
