package com.velsavia.apps.jim;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.velsavia.apps.diffusion.DiffusionFrame;
import com.velsavia.apps.fitter.FitterFrame;
import com.velsavia.apps.fuzzy.FuzzyConnectorFrame;
import com.velsavia.apps.fuzzy.FuzzyConnectorWorker;
import com.velsavia.apps.organise.ExtractorWindow;
import com.velsavia.apps.particle.ParticleFrame;
import com.velsavia.apps.perfusion.MainWindow;
import com.velsavia.apps.perfusion.PerfusionAnalysis;
import com.velsavia.apps.register.RegisterFrame;
import com.velsavia.apps.register.TimeSeriesFrame;
import com.velsavia.common.DisplayException;
import com.velsavia.common.LoadException;
import com.velsavia.geom3d.ImageDisplayFrame3D;
import com.velsavia.geometry.OutOfSliceException;
import com.velsavia.image.InvalidSliceException;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.ContourROI;
import com.velsavia.multisliceimage.roi.ContourWorker;
import com.velsavia.multisliceimage.roi.CurvedLineROI;
import com.velsavia.multisliceimage.roi.DuplicateROIException;
import com.velsavia.multisliceimage.roi.Handle;
import com.velsavia.multisliceimage.roi.InteractionType;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.LinearROI;
import com.velsavia.multisliceimage.roi.Marker;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.MorphologicalOperationWorker;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIState;
import com.velsavia.multisliceimage.roi.ROIStats;
import com.velsavia.multisliceimage.roi.RotatableROI;
import com.velsavia.multisliceimage.roi.StatsType;
import com.velsavia.multisliceimage.roi.Text;
import com.velsavia.multisliceimage.roi.VertexHandle;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Beep;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageLoaderWorker;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.PictureWriterThread;
import com.velsavia.util.RecentImagesMenu;
import com.velsavia.util.ReportGenerator;
import com.velsavia.util.WindowGeometry;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * A BaseViewerFrame specialized for Jim's main view.
 */
class MainDisplayFrame extends BaseViewerFrame implements CanAddROIToFrame {
    /**
     * Key to use for the slave window geometry in the Jim user preferences.
     */
    private static final String slaveGeometryKey = "slaveWindowGeometry";

  /**
   * Key to use for the pane layout in the Jim user preferences.
   */
  private static final String paneLayoutKey = "paneLayout";

  /**
   * Key to use for the selected slice in the Jim user preferences.
   */
  private static final String selectedSliceKey = "selectedSlice";

  /**
   * The default geometry of the main window.
   */
    final static WindowGeometry defaultGeometry;

    final static int NONE = -1;
    static final SliceSelection defaultSlice = SliceSelection.DEFAULT;
    /**
     * Format to use for timestamps.
     */

    private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
            Locale.US);

    // private members

    private final static String orthoViewsLabel = "Ortho Views";
    private final static String gotoSliceLabel = "Goto Slice ...";

    private final static String sliceExtractorLabel = "Slice Extractor";
    private final static String imageConcatenatorLabel = "Image Concatenator";
    private final static String interleaveMenuItemLabel = "Image Interleaver";
    private final static String dimensionalityChangerLabel = "Image Dimensionality Changer";
    private final static String imageResamplerLabel = "Image Resampler";
    private final static String multiPlanarLabel = "Multi-Planar Reconstruction";
    private final static String dicomSendLabel = "DICOM Send ...";
    private final static String dicomQueryRetrieveLabel = "DICOM Query/Retrieve ...";

    private final static String roiAnalysisLabel = "ROI Analysis";
    private final static String brainFinderLabel = "Brain Finder";
    private final static String brainPerfusionLabel = "Brain Perfusion";
    private final static String dceMriLabel = "DCE-MRI";
    private final static String particleAnalysisLabel = "Particle Analysis";
    private final static String fuzzyConnectionsLabel = "Fuzzy Connections";
    private final static String msLesionLabel = "MS Lesion Finder";
    private final static String maskerLabel = "Masker";
    private final static String imageAlgebraLabel = "Image Algebra";
    private final static String leastSquaresLabel = "Image Least-Squares Fitter";
    private final static String imageRegistrationLabel = "Image Registration";
    private final static String timeSeriesLabel = "Time Series Registration";
    private final static String uniformityLabel = "Uniformity Correction";
    private final static String movieLabel = "Movie";
    private final static String dtiLabel = "DTI Analysis";
    private final static String viewer3DLabel = "3-D Viewer";

    /**
     * Static, so one value is shared by every MainDisplayFrame, and it is the fallback for any
     * constructor given a null geometry.
     */
    private static WindowGeometry slaveGeometry;

    /**
     * Get the default slave window geometry.
     *
     * @return The default slave window geometry.
     */
    static WindowGeometry getSlaveGeometry() {
        return slaveGeometry;
    }

    /**
     * Set the default slave window geometry.
     * This will be set in the Jim user preferences.
     *
     * @param geometry The default slave window geometry to set.
     */
    static void setSlaveGeometry(final WindowGeometry geometry) {
        slaveGeometry = geometry;
        final Preferences userRoot = Preferences.userRoot();
        // All three setters write to the same user-preference node, under separate keys.
        final Preferences jimRoot = userRoot.node("/com/velsavia/apps/jim");
        // Stored as the geometry's string form.
        jimRoot.put(slaveGeometryKey, slaveGeometry.toString());
    }

    final static int maxPanes = 5;

    private static final Cursor eraseCursor;

    private static int paneLayout;

    /**
     * Get the default layout of panes on the image.
     *
     * @return The default layout of panes on the image.
     */
    static int getPaneLayout() {
    	return paneLayout;
    }

    /**
     * Set the default layout of panes on the image.
     * This will be set in the Jim user preferences.
     *
     * @param layout The default layout of panes on the image to set.
     */
    static void setPaneLayout(final int layout) {
    	// Stored as an int under paneLayoutKey; the constructor's switch treats unknown values as
    	// the default layout.
    	paneLayout = layout;
    	final Preferences userRoot = Preferences.userRoot();
    	final Preferences jimRoot = userRoot.node("/com/velsavia/apps/jim");
    	jimRoot.putInt(paneLayoutKey, paneLayout);
    }

    private static SliceSelection initialSliceMode;


    /**
     * Get the initial slice selection mode.
     *
     * @return The initial slice selection mode.
     */
    static SliceSelection getInitialSliceMode() {
    	return initialSliceMode;
    }

    /**
     * Set the initial slice selection mode.
     * This will be set in the Jim user preferences.
     *
     * @param sliceMode The initial slice selection mode to set.
     */
    static void setInitialSliceMode(final SliceSelection sliceMode) {
    	// sliceMode must be non-null because its toString form is what gets stored.
    	initialSliceMode = sliceMode;
    	final Preferences userRoot = Preferences.userRoot();
    	final Preferences jimRoot = userRoot.node("/com/velsavia/apps/jim");
    	jimRoot.put(selectedSliceKey, initialSliceMode.toString());
    }

  // instance variables

  /**
   * MenuItem to take a screen shot.
   */
  private final JMenuItem screenShotItem = new JMenuItem("Screen shot ...", KeyEvent.VK_S);

  /**
   * MenuItem to show the ortho views.
   */
  private final JMenuItem orthoViewsItem = new JMenuItem(orthoViewsLabel, KeyEvent.VK_O);

  /**
   * MenuItem to go to a particular slice.
   */
  private final JMenuItem gotoSliceItem = new JMenuItem(gotoSliceLabel, KeyEvent.VK_G);

  // toolbar items

  private final MagnifyButton linkMenuItem = new MagnifyButton();

  /**
   * Toggle button to link zoom and scroll between slices.
   */
  private final ZoomScrollToggle zoomScrollToggle = new ZoomScrollToggle();

  /**
   * Buttons to page forwards/backwards through slices.
   */
  private final NextSliceButton nextSliceButton = new NextSliceButton();

  private final PreviousSliceButton previousSliceButton = new PreviousSliceButton();

  private final NextPageButton nextPageButton = new NextPageButton();

  private final PageDownButton pageDownButton = new PageDownButton();

  // layout buttons

  final LayoutButton layoutButton1 = new LayoutButton(1, this);
  /**
   * These numbers must match the cases of the paneLayout switch in the constructor.
   */
  private final LayoutButton layoutButton2 = new LayoutButton(2, this);
  private final LayoutButton layoutButton4 = new LayoutButton(4, this);
  private final LayoutButton layoutButton6 = new LayoutButton(6, this);
  private final LayoutButton layoutButton9 = new LayoutButton(9, this);
  private final LayoutButton layoutButton16 = new LayoutButton(16, this);
  private final LayoutButton layoutButton25 = new LayoutButton(25, this);
  private final LayoutButton layoutButton0 = new LayoutButton(0, this);

  /**
   * Layout buttons array.
   */
  private final LayoutButton[] layoutButtons = {layoutButton1, layoutButton2, layoutButton4, layoutButton6, layoutButton9, layoutButton16, layoutButton25, layoutButton0};

  /**
   * Contrast link button.
   */
  private final ContrastLinkToggle contrastLinkToggle = new ContrastLinkToggle();

  /**
   * The Button object to apply contrast to all slices.
   */
  private final JButton contrastButton = new JButton("Link", new LinkButtonAction());

  OrthogonalViewsDialog orthoViewsDialog = null;

  ImageSetHolder imageSetHolder = null;

  com.velsavia.apps.organise.ExtractorWindow extractorWindow = null;
  /** The DICOM Send window, which sends the image shown; null until first shown. */
  private com.velsavia.apps.convert.DicomSendFrame dicomSendFrame = null;
  /** The DICOM Query/Retrieve window, which loads what it retrieves into this viewer; null until first shown. */
  private com.velsavia.apps.convert.DicomQueryRetrieveWindow queryRetrieveWindow = null;

  com.velsavia.apps.organise.ConcatenatorWindow concatenatorWindow = null;

  com.velsavia.apps.organise.InterleaverWindow interleaverWindow = null;

  com.velsavia.apps.organise.DimChangerWindow dimChangerWindow = null;

  com.velsavia.apps.organise.WorkerHost resamplerWindow = null;

  MPRFrame mprFrame = null;

  /**
   * The resample volume of multi-planar reconstruction, or null.
   */
  ResampleVolumeSelector resampleVolumeSelector = null;

  /**
   * The image the resample volume was made for.
   */
  private ViewableImage resampleVolumeImage = null;

  ROIToolkitDialog roiToolkit = null;

  com.velsavia.apps.brain.BrainFinderFrame brainFinderFrame = null;

  com.velsavia.apps.perfusion.PerfusionAnalysis perfusionAnalysis = null;

  com.velsavia.apps.perfusion.MainWindow dceMriWindow = null;

  com.velsavia.apps.particle.ParticleFrame particleAnalyser = null;

  com.velsavia.apps.fuzzy.FuzzyConnectorFrame fuzzyConnectionsFrame = null;

  com.velsavia.apps.fuzzy.MsLesionFinderFrame msLesionFrame = null;

  com.velsavia.apps.mask.MaskFrame maskFrame = null;

  com.velsavia.apps.algebra.AlgebraFrame algebraFrame = null;

  com.velsavia.apps.fitter.FitterFrame fitterFrame = null;

  com.velsavia.apps.register.RegisterFrame registerFrame = null;

  com.velsavia.apps.register.TimeSeriesFrame timeSeriesFrame = null;

  com.velsavia.apps.uniformity.MainWindow uniformityFrame = null;

  /**
   * Static, unlike the tool frames above, so one instance is shared by all MainDisplayFrames.
   */
  static com.velsavia.apps.diffusion.DiffusionFrame diffusionFrame;

    /**
     * 3D viewer frame.
     */
    static ImageDisplayFrame3D viewer3D;

    /**
     * Toolkit menu.
     */
    JMenu toolkitsMenu = new JMenu("Toolkits");

    // ROI stuff

    private boolean addingROI = false;

    private ROI currentROI = null;

    private Class roiClass;

    private InteractionType interactionType;

    private boolean interacting = false;

    private Handle selectedHandle = null;

    private Point mousePoint = null;

    private boolean busy = false;

    private int activeWorkers = 0;

    private Integer sliceIndex = null;

    private Object cachedSliceValue = null;

    private ContourWorker contourWorker = null;

    /**
     * Constructor using the default slave window geometry.
     *
     * @param viewer The master ViewerFrame.
     */
    MainDisplayFrame(final ViewerFrame viewer) {
        this(viewer, slaveGeometry);
    }

    /**
     * Constructor with specified window geometry.
     *
     * @param geom the window geometry.
     */
    MainDisplayFrame(final WindowGeometry geom) {
        this(null, geom);
    }

    /**
     * Main constructor.
     *
     * @param viewer The master ViewerFrame.
     * @param geom   the window geometry. If null, the default slave window geometry is used.
     */
    MainDisplayFrame(ViewerFrame viewer, final WindowGeometry geom) {
        // A null geometry falls back to the shared slave geometry, so both delegating constructors
        // end up here with the same fallback.
        super(viewer, (geom == null ? slaveGeometry : geom));

        // Only a frame with a master is registered and numbered. It registers before the count is
        // read, and its title uses whatever windowNumber holds when no master is given.
        if (viewer != null) {
            viewer.addFrame(this);
            windowNumber = viewer.getFrameCount() + 1;
        }

        // set the title and close button
        super.setTitle("Jim (" + windowNumber + ")");
        // The title component is appended to the top panel in the next free column of row 0.
        GridBagConstrainer.constrain(topPanel,
                new ViewerComponents.TopPanelComponent(this),
                GridBagConstraints.RELATIVE, 0, 1, 1, 0, GridBagConstraints.WEST,
                0, 0, 0, 0, 0, 0);
        closeButton.setText("Close");
        closeButton.setToolTipText("Close display");

        MenuActionListener menuListener = new MenuActionListener(this);

        // File menu
        screenShotItem.addActionListener(menuListener);
        // Starts disabled; nothing in this constructor enables it.
        screenShotItem.setEnabled(false);
        // need to position the Screen shot menu above the Close menu item
        int pos = 0;
        final int nFileItems = fileMenu.getMenuComponentCount();
        for (; pos < nFileItems; pos++) {
            final JMenuItem item = fileMenu.getItem(pos);
            if (item != null && item.equals(closeMenuItem)) {
                break;
            }
        }
        fileMenu.insert(screenShotItem, pos);

        // View menu
        pos = 0;
        // Same search as for the File menu: Ortho Views goes just before the anchor-view item, or
        // at the end if that item is not found.
        final int nViewItems = viewMenu.getMenuComponentCount();
        for (; pos < nViewItems; pos++) {
            final JMenuItem item = viewMenu.getItem(pos);
            if (item != null && item.equals(anchorViewItem)) {
                break;
            }
        }
        viewMenu.insert(orthoViewsItem, pos);
        orthoViewsItem.addActionListener(menuListener);
        gotoSliceItem.addActionListener(menuListener);
        // Starts disabled, like the screen-shot item.
        gotoSliceItem.setEnabled(false);
        viewMenu.add(gotoSliceItem);
        // This layout is used for centre3Panel further down.
        GridBagLayout bagLayout = new GridBagLayout();

        // Analysis menu

        final AnalysisMenuListener analysisListener = new AnalysisMenuListener();

        // organise menu
        final OrganiseMenuListener organiseListener = new OrganiseMenuListener();
        JMenu organiseMenu = new JMenu("Organise");
        organiseMenu.setMnemonic(KeyEvent.VK_O);

        JMenuItem menuItem = new JMenuItem(sliceExtractorLabel);
        menuItem.addActionListener(organiseListener);
        menuItem.setMnemonic(KeyEvent.VK_S);
        organiseMenu.add(menuItem);
        menuItem = new JMenuItem(imageConcatenatorLabel);
        menuItem.addActionListener(organiseListener);
        menuItem.setMnemonic(KeyEvent.VK_C);
        organiseMenu.add(menuItem);
        menuItem = new JMenuItem(interleaveMenuItemLabel);
        menuItem.addActionListener(organiseListener);
        menuItem.setMnemonic(KeyEvent.VK_N);
        organiseMenu.add(menuItem);
        menuItem = new JMenuItem(dimensionalityChangerLabel);
        menuItem.addActionListener(organiseListener);
        menuItem.setMnemonic(KeyEvent.VK_D);
        organiseMenu.add(menuItem);
        organiseMenu.addSeparator();
        menuItem = new JMenuItem(imageResamplerLabel);
        menuItem.addActionListener(organiseListener);
        menuItem.setMnemonic(KeyEvent.VK_R);
        organiseMenu.add(menuItem);
        menuItem = new JMenuItem(multiPlanarLabel);
        menuItem.addActionListener(organiseListener);
        menuItem.setMnemonic(KeyEvent.VK_M);
        organiseMenu.add(menuItem);
        organiseMenu.addSeparator();
        menuItem = new JMenuItem(dicomSendLabel);
        menuItem.addActionListener(organiseListener);
        organiseMenu.add(menuItem);
        menuItem = new JMenuItem(dicomQueryRetrieveLabel);
        menuItem.addActionListener(organiseListener);
        organiseMenu.add(menuItem);
        menuBar.add(organiseMenu);

        // toolkitsMenu menu
        toolkitsMenu.setMnemonic(KeyEvent.VK_T);
        menuItem = new JMenuItem(roiAnalysisLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_R);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(brainFinderLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_B);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(brainPerfusionLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_F);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(dceMriLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_D);
        toolkitsMenu.add(menuItem);
        toolkitsMenu.addSeparator();
        menuItem = new JMenuItem(particleAnalysisLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_P);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(maskerLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_K);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(fuzzyConnectionsLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_Z);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(msLesionLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_L);
        toolkitsMenu.add(menuItem);
        toolkitsMenu.addSeparator();
        menuItem = new JMenuItem(imageAlgebraLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_A);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(leastSquaresLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_Q);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(imageRegistrationLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_G);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(timeSeriesLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_T);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(uniformityLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_U);
        toolkitsMenu.add(menuItem);
        toolkitsMenu.addSeparator();
        menuItem = new JMenuItem(movieLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_M);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(dtiLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_I);
        toolkitsMenu.add(menuItem);
        menuItem = new JMenuItem(viewer3DLabel);
        menuItem.addActionListener(analysisListener);
        menuItem.setMnemonic(KeyEvent.VK_3);
        toolkitsMenu.add(menuItem);
        menuBar.add(toolkitsMenu);

        // the contrast panel in the toolbar
        contrastButton.setMargin(Jim.smallMargin);
        contrastButton.setToolTipText("Make all slices have the same contrast");
        contrastButton.setEnabled(false);
        // RELATIVE x appends left to right, so the toggle precedes the Link button.
        GridBagConstrainer.constrain(toolbar.buttonsPanel, contrastLinkToggle,
                GridBagConstraints.RELATIVE, 0, 1, 1, 0, GridBagConstraints.WEST,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(toolbar.buttonsPanel, contrastButton,
                GridBagConstraints.RELATIVE, 0, 1, 1, 0, GridBagConstraints.WEST,
                0, 0, 0, 0, 0, 0);

        // the magnify panel in the toolbar
        final JPanel magnifyPanel = new JPanel();
        magnifyPanel.setBorder(new TitledBorder("Magnify"));
        magnifyPanel.setLayout(new GridBagLayout());
        // Zoom, magnify and link controls start disabled; nothing in this constructor enables
        // them.
        zoomInButton.setEnabled(false);    // disabled at start
        magnifyButton.setEnabled(false);
        zoomOutButton.setEnabled(false);
        linkMenuItem.setEnabled(false);
        GridBagConstrainer.constrain(magnifyPanel, zoomInButton, 0, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(magnifyPanel, magnifyButton, 1, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(magnifyPanel, zoomOutButton, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(magnifyPanel, linkMenuItem, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        // Spans both rows in column 2, beside the 2x2 grid of zoom controls.
        GridBagConstrainer.constrain(magnifyPanel, zoomScrollToggle, 2, 0, 1, 2, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        zoomScrollToggle.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Refreshes only when linking is turned on. Turning it off leaves each slice's
                // current zoom and scroll as they are.
                if (((JToggleButton) event.getSource()).isSelected()) {
                    refresh();
                    showStatus("zoom and scroll are auto-linked between slices");
                } else {
                    showStatus("zoom and scroll are set for slices individually");
                }
            }
        });

        // the layout panel in the toolbar
        final JPanel layoutPanel = new JPanel();
        layoutPanel.setLayout(new GridBagLayout());
        layoutPanel.setBorder(new TitledBorder("Layout"));
        final ButtonGroup layoutGroup = new ButtonGroup();
        GridBagConstrainer.constrain(layoutPanel, layoutButton1, 0, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, layoutButton2, 1, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, layoutButton4, 2, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, layoutButton6, 3, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, layoutButton9, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, layoutButton16, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, layoutButton25, 2, 1, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, layoutButton0, 3, 1, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        // All buttons join the group before one is selected, so the group keeps exactly one
        // selected.
        layoutGroup.add(layoutButton1);
        layoutGroup.add(layoutButton2);
        layoutGroup.add(layoutButton4);
        layoutGroup.add(layoutButton6);
        layoutGroup.add(layoutButton9);
        layoutGroup.add(layoutButton16);
        layoutGroup.add(layoutButton25);
        layoutGroup.add(layoutButton0);
        // Maps the saved pane-layout preference to a button. The case values must stay equal to
        // the numbers passed to the LayoutButton constructors above. Any other value, including 0,
        // selects the default button.
        switch (paneLayout) {
            case 1:
                layoutButton1.setSelected(true);
                break;
            case 2:
                layoutButton2.setSelected(true);
                break;
            case 4:
                layoutButton4.setSelected(true);
                break;
            case 6:
                layoutButton6.setSelected(true);
                break;
            case 9:
                layoutButton9.setSelected(true);
                break;
            case 16:
                layoutButton16.setSelected(true);
                break;
            case 25:
                layoutButton25.setSelected(true);
                break;
            default:
                layoutButton0.setSelected(true);
                break;
        }

        // make a panel in the centre
        final JPanel centre2Panel = new JPanel();
        centre2Panel.setLayout(new GridBagLayout());
        // Empty panels with weight 1.0 on each side absorb extra space so the layout panel stays
        // centred.
        GridBagConstrainer.constrain(centre2Panel, new JPanel(), GridBagConstraints.RELATIVE, 0, 1, 1, 1, GridBagConstraints.CENTER,
                1.0, 1.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(centre2Panel, layoutPanel, GridBagConstraints.RELATIVE, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(centre2Panel, new JPanel(), GridBagConstraints.RELATIVE, 0, 1, 1, 1, GridBagConstraints.CENTER,
                1.0, 1.0, 0, 0, 0, 0);

        // the next/prev panel in the toolbar
        JPanel pagePanel = new JPanel();
        pagePanel.setBorder(new TitledBorder("Paging"));
        // GridLayout fills row by row, so add order decides placement: next slice and next page on
        // the top row, previous slice and page down on the bottom.
        pagePanel.setLayout(new GridLayout(2, 2));
        // Paging buttons start disabled; nothing in this constructor enables them.
        nextSliceButton.setEnabled(false);    // disabled at start
        nextPageButton.setEnabled(false);
        previousSliceButton.setEnabled(false);
        pageDownButton.setEnabled(false);
        pagePanel.add(nextSliceButton);
        pagePanel.add(nextPageButton);
        pagePanel.add(previousSliceButton);
        pagePanel.add(pageDownButton);

        // make a panel in the centre
        final JPanel centre3Panel = new JPanel();
        centre3Panel.setLayout(bagLayout);
        // Same centring as centre2Panel: weighted empty panels on both sides of the magnify and
        // paging panels.
        GridBagConstrainer.constrain(centre3Panel, new JPanel(), GridBagConstraints.RELATIVE, 0, 1, 1, 1, GridBagConstraints.CENTER,
                1.0, 1.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(centre3Panel, magnifyPanel, GridBagConstraints.RELATIVE, 0, 1, 1, 0, GridBagConstraints.WEST,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(centre3Panel, pagePanel, GridBagConstraints.RELATIVE, 0, 1, 1, 0, GridBagConstraints.WEST,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(centre3Panel, new JPanel(), GridBagConstraints.RELATIVE, 0, 1, 1, 1, GridBagConstraints.CENTER,
                1.0, 1.0, 0, 0, 0, 0);

        // add the sub-panels to the centre of the display
        GridBagConstrainer.constrain(centrePanel, centre2Panel, 0, GridBagConstraints.RELATIVE, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(centrePanel, centre3Panel, 0, GridBagConstraints.RELATIVE, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);

        // register listeners
        contrastButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
	      // Acts only when an image with more than one slice is shown; otherwise the click changes
	      // nothing and shows no status.
	      if (viewableImage != null) {
		  if (viewableImage.hasMultipleSlices()) {
		    showStatus("please wait ...");
		    // The busy cursor is reset in finally, so an exception from linkContrast still
		    // restores the cursor. In that case the exception propagates and the "same contrast"
		    // status is not shown.
		    try {
		      busyCursors();
		      toolbar.setAdjustable(true);
		      linkContrast(true);
		    }
		    finally {
		      readyCursors();
		    }
		    showStatus("all slices have same contrast");
		  }
	      }
            }
        });
        contrastLinkToggle.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
	      // When switched on, the "auto-linked" status is shown even with no image or a
	      // single-slice image; linking itself is applied only for multi-slice images.
	      if (((ContrastLinkToggle) event.getSource()).isSelected()) {
		if (viewableImage != null) {
		  if (viewableImage.hasMultipleSlices()) {
		    showStatus("please wait ...");
		    try {
		      busyCursors();
		      toolbar.setAdjustable(true);
		      linkContrast(true);
		    }
		    finally {
		      readyCursors();
		    }
		  }
		}
		showStatus("contrast is auto-linked between slices");
	      } else
		showStatus("contrast is set for slices individually");
            }
        });
        linkMenuItem.addActionListener(new RefreshListener());
        nextPageButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
	      // Passes the image page size; the paired button passes its negation. Both do nothing
	      // without an image, whereas the single-step buttons below call scrollSlices
	      // unconditionally.
	      if (viewableImage != null)
		scrollSlices(viewableImage.getPageSize());
            }
        });
        pageDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                if (viewableImage != null)
                    scrollSlices(-1 * viewableImage.getPageSize());
            }
        });
        nextSliceButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
	      // Unlike the page buttons, this does not check for a loaded image.
	      scrollSlices(1);
            }
        });
        previousSliceButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
	      scrollSlices(-1);
            }
        });
        // add global listeners
        addKeyListener(new KeyHandler());
        displayArea.getImagePanel().addMouseListener(new ImageMouseListener());
        displayArea.getImagePanel().addMouseMotionListener(new MouseDragListener());

        // Pack first so getSize returns the real frame size used to position it over the master.
        pack();

        // decide where the frame should be on the screen
        Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension frameSize = this.getSize();
        if (masterFrame == null)
            com.velsavia.util.FrameUtils.centreComponent(this, (JFrame) null);
        else {
            Point masterPoint = masterFrame.getLocation();
            Dimension masterSize = masterFrame.getSize();
            // Centres over the master with a random offset. (int)(20 * random) is 0..19, so the
            // jitter is -10..+9 pixels, which keeps successive frames from stacking exactly.
            // Example: master x = 100, width 800, frame width 600 gives x = 200 + jitter, so
            // 190..209.
            Point p = new Point(masterPoint.x + (masterSize.width - frameSize.width) / 2 + (int) (20 * Math.random()) - 10,
                    masterPoint.y + (masterSize.height - frameSize.height) / 2 + (int) (20 * Math.random()) - 10);
            this.setLocation(p);
        }
        // Applied after positioning, so the centred or jittered location can be adjusted to lie on
        // screen.
        com.velsavia.util.FrameUtils.makeFullyVisible(this);

        // set the interactor
        interactor = new FrameInteractor(this);

        addKeyHandler(new KeyHandler(), this);
        pack();

        // Applied last so a supplied geometry overrides the location computed above.
        if (geom != null)
            geom.setLocation(this);

    }

    /**
     * Listener for the menu actions.
     */
    private static final class MenuActionListener implements ActionListener {
        /**
         * A static nested class has no implicit outer instance, so the frame is held explicitly.
         */
        MainDisplayFrame frame;

        /**
         * Constructor.
         *
         * @param f the MainDisplayFrame that we are listening to.
         */
        public MenuActionListener(final MainDisplayFrame f) {
            this.frame = f;
        }

        /**
         * Take an action when a menu option is selected.
         */
        public void actionPerformed(final ActionEvent event) {
            final String cmd = event.getActionCommand();
            // JMenuItem's action command defaults to its text, so these strings must match the
            // item labels exactly. Renaming a label without changing the match sends the command
            // to the "not implemented" branch.
            if (cmd.compareTo("Screen shot ...") == 0)
                frame.captureScreenShot();
            else if (cmd.compareTo(gotoSliceLabel) == 0)
                frame.showGotoSlice();
            else if (cmd.compareTo(orthoViewsLabel) == 0)
                frame.showOrthoViews();
            else
                System.err.println(cmd + " not implemented");
        }
    }

    /**
     * Listener for the organise menu options. Fires an action
     * dependent on the menu selection.
     */
    private final class OrganiseMenuListener implements ActionListener {
        /**
         * Method invoked if a menu item is selected.
         *
         * @param event the ActionEvent created by menu item selection.
         */
        public void actionPerformed(final ActionEvent event) {
            final String cmd = event.getActionCommand();
            // Matching is on the label constants, which double as action commands. Unmatched
            // commands are silently ignored here, unlike MenuActionListener, which reports them.
            if (cmd.compareTo(sliceExtractorLabel) == 0)
                showSliceExtractor();
            else if (cmd.compareTo(imageConcatenatorLabel) == 0)
                showImageConcatenator();
            else if (cmd.compareTo(interleaveMenuItemLabel) == 0)
                showImageInterleaver();
            else if (cmd.compareTo(dimensionalityChangerLabel) == 0)
                showDimensionalityChanger();
            else if (cmd.compareTo(imageResamplerLabel) == 0)
                showImageResampler();
            else if (cmd.compareTo(multiPlanarLabel) == 0)
                showMPRFrame();
            else if (cmd.compareTo(dicomSendLabel) == 0)
                showDicomSend();
            else if (cmd.compareTo(dicomQueryRetrieveLabel) == 0)
                showQueryRetrieve();
        }
    }

    /**
     * Listener that refreshes the display when an image is loaded.
     */
    private final class RefreshListener implements ActionListener {
        /**
         * Do something when the action is performed.
         *
         * @param e the ActionEvent to deal with.
         */
        public void actionPerformed(ActionEvent e) {
	  // Ignored until an image is loaded.
	  if (viewableImage != null)
	    refresh();
        }
    }

    /**
     * Gets the view index of the selected layout button.
     *
     * @return the selected view index, or 1 if no layout button is selected.
     */
    @Override
    int getSelectedViewIndex() {
        // Returns the view count of the first selected button in array order. The count is taken
        // from the button, so layoutButton0 gives 0, not its position.
        for (int i = 0; i < this.layoutButtons.length; i++)
            if (this.layoutButtons[i].isSelected())
                return this.layoutButtons[i].getViewCount();

        // Also returned while the layout buttons form no selection, e.g. before any layout is
        // chosen.
        return 1; // if no buttons selected return default view of 1.
    }

    /**
     * Gets an array of all the view index change buttons.
     *
     * @return an array containing all the layout (view index change) buttons.
     */
    LayoutButton[] getLayoutButtons() {
        return this.layoutButtons;
    }

    @Override
    public void closeWindow() {
        // delegates to the main Jim frame
        Jim.mainFrame.closeWindow();
    } // closeWindow()

    /**
     * Shows or hides the frame. Before hiding, the tool frames are closed; the frame stays visible if any of them
     * does not close, or if the user cancels.
     *
     * @param visible true if the window is to be made visible.
     */
    @Override
    public void setVisible(boolean visible) {

        // Checks run in a fixed order and the first one that blocks returns at once, leaving this
        // frame visible. Tool frames hidden before the blocking one stay hidden.
        if (!visible) {
            // check for work tasks running
            if (this.hasPendingOperations()) {
                // The reason is shown both as an error and in the status line.
                this.showError("background tasks are running. Stop these or wait for them to complete");
                this.showStatus("background tasks are running");
                return;
            }

            // check there is no particle analysis in progress
            if (this.particleAnalyser != null &&
                    this.particleAnalyser.analysisTask != null &&
                    !this.particleAnalyser.analysisTask.isDone()) {
                JOptionPane.showMessageDialog(this, new String[]{
                        "Particle analysis is in progress. ",
                        "Cancel or wait for completion before quitting."});
                return;
            }

            if (this.fuzzyConnectionsFrame != null) {
                this.fuzzyConnectionsFrame.setVisible(false);
                // A frame that refuses to hide, for example to finish or save its own work, is
                // still visible here, and then this frame stays open too.
                if (this.fuzzyConnectionsFrame.isVisible()) // was not closed
                    return;
            }

            if (this.msLesionFrame != null) {
                this.msLesionFrame.setVisible(false);
                if (this.msLesionFrame.isVisible()) // was not closed
                    return;
            }
            if (this.algebraFrame != null) {
                this.algebraFrame.setVisible(false);
                if (this.algebraFrame.isVisible()) // was not closed
                    return;
            }
            if (this.fitterFrame != null) {
                this.fitterFrame.setVisible(false);
                if (this.fitterFrame.isVisible()) // was not closed
                    return;
            }
            if (this.registerFrame != null) {
                this.registerFrame.setVisible(false);
                if (this.registerFrame.isVisible()) // was not closed
                    return;
            }
            if (this.timeSeriesFrame != null) {
                this.timeSeriesFrame.setVisible(false);
                if (this.timeSeriesFrame.isVisible()) // was not closed
                    return;
            }
            if (this.uniformityFrame != null) {
                this.uniformityFrame.setVisible(false);
                if (this.uniformityFrame.isVisible()) // was not closed
                    return;
            }

            if (this.brainFinderFrame != null) {
                this.brainFinderFrame.setVisible(false);
                if (this.brainFinderFrame.isVisible()) // was not closed
                    return;
            }
            if (this.perfusionAnalysis != null) {
                this.perfusionAnalysis.setVisible(false);
                if (this.perfusionAnalysis.isVisible()) // was not closed
                    return;
            }
            if (this.dceMriWindow != null) {
                this.dceMriWindow.setVisible(false);
                if (this.dceMriWindow.isVisible()) // was not closed
                    return;
            }
            if (this.extractorWindow != null) {
                this.extractorWindow.setVisible(false);
                if (this.extractorWindow.isVisible()) // was not closed
                    return;
            }
            if (this.interleaverWindow != null) {
                this.interleaverWindow.setVisible(false);
                if (this.interleaverWindow.isVisible()) // was not closed
                    return;
            }
            if (this.dimChangerWindow != null) {
                this.dimChangerWindow.setVisible(false);
                if (this.dimChangerWindow.isVisible()) // was not closed
                    return;
            }
            if (this.concatenatorWindow != null) {
                this.concatenatorWindow.setVisible(false);
                if (this.concatenatorWindow.isVisible()) // was not closed
                    return;
            }
            if (this.resamplerWindow != null) {
                this.resamplerWindow.setVisible(false);
                if (this.resamplerWindow.isVisible()) // was not closed
                    return;
            }
            if (this.mprFrame != null) {
                this.mprFrame.setVisible(false);
                // The field is tested again because hiding the colour mapping frame may clear it
                // while it hides; hideMPRFrame sets mprFrame to null, and then the
                // frame counts as closed.
                if (this.mprFrame != null && this.mprFrame.isVisible()) // was not closed
                    return;
            }
            if (MainDisplayFrame.diffusionFrame != null) {
                MainDisplayFrame.diffusionFrame.setVisible(false);
                // Tested again for the same reason as the colour mapping frame: the static field
                // may be cleared while the frame hides, and a null field counts as closed.
                if (MainDisplayFrame.diffusionFrame != null && MainDisplayFrame.diffusionFrame.isVisible())
                    // was not closed
                    return;
            }

            if (this.roiToolkit != null) {
                this.roiToolkit.setVisible(false);
                if (this.roiToolkit.isVisible()) // was not closed
                    return;
            }

            // stay visible if the ROIs are not to be discarded
            if (this.hasSaveableRois())
                return;

            // The edits warning is a separate dialog that defaults to "Cancel". Closing it (value
            // null) or choosing "Cancel" keeps the frame visible.
            if (this.hasRoiSet()) {
                // if the edited flag is set warn the user before closing the window
                Object[] options = {"Discard Edits", "Cancel"};
                JOptionPane pane = new JOptionPane("Attention: Image has been edited",
                                                   JOptionPane.WARNING_MESSAGE,
                                                   JOptionPane.YES_NO_OPTION,
                                                   null,
                                                   options,
                                                   options[1]);
                JDialog dialog = pane.createDialog(this, "Warning!");
                dialog.pack();
                dialog.setVisible(true);

                if (pane.getValue() == null || ((String) pane.getValue()).compareTo((String) options[1]) == 0) {
                    return;  // do not make the window invisible yet
                }

                // Clears the stale-statistics state once the user has chosen to discard edits.
                if (this.viewableImage != null) {
                    this.viewableImage.clearStatsStale();
                }
            } else { // remove this frame from frame list, if there
                if (this.masterFrame != null) {
                    List list = this.masterFrame.getFrameList();
                    for (int frameIndex = 0; frameIndex < list.size(); frameIndex++) {
                        Object thisFrame = list.get(frameIndex);
                        if (thisFrame != null) {
                            if (thisFrame.equals(this)) {
                                // The slot is set to null rather than removed, so the list keeps
                                // its size and every other frame keeps its index; the loop stops
                                // at the first match.
                                list.set(frameIndex, null);
                                RecentImagesMenu.removeMenu(this.imageFile);
                                break;  // this should only happen once
                            }
                        }
                    }
                }
            }
        } // if !visible

        // show or hide the orthogonal views along with this frame
        if (this.orthoViewsDialog != null) {
            // Placed after every early return, so the ortho views are hidden only once everything
            // else has closed, and are shown again whenever this frame is shown.
            this.orthoViewsDialog.setVisible(visible);
        }

        // The frame itself changes visibility last, after all the checks and the tool frames.
        super.setVisible(visible);
    } // setVisible(boolean)

    /**
     * Unload the image file (calls {@link BaseViewerFrame#unloadImage()}), after checking that no background task
     * is running, and asking the user about unsaved ROIs and image edits.
     *
     * @return true if the image is unloaded, or false if the image's unloading was cancelled.
     */
    @Override
    public boolean unloadImage() {
        if (this.particleAnalyser != null) {// there is a particle analysis frame present
            if (this.particleAnalyser.analysisTask != null &&
                    !this.particleAnalyser.analysisTask.isDone()) {
                Beep.boop();
                JOptionPane.showMessageDialog(this, new String[]{
                        "Particle analysis is in progress. ",
                        "Cancel or wait for completion before unloading image."});
                return false;
            }
            // cancel() runs as soon as this check passes, before the fuzzy, MS lesion, brain
            // finder and ROI checks below, so the particle analyser is cancelled even when a later
            // check stops the unload.
            this.particleAnalyser.cancel();
        }

        if (this.fuzzyConnectionsFrame != null) {// there is a fuzzy connections frame present
            if (this.fuzzyConnectionsFrame.hasActionWorkers()) {
                Beep.boop();
                JOptionPane.showMessageDialog(this, new String[]{
                        "Fuzzy connections task is in progress. ",
                        "Cancel or wait for completion before unloading image."});
                return false;
            }
        }

        if (this.msLesionFrame != null) {// there is a MS lesion frame present
            if (this.msLesionFrame.hasActionWorkers()) {
                Beep.boop();
                JOptionPane.showMessageDialog(this, new String[]{
                        "MS lesion finding task is in progress. ",
                        "Cancel or wait for completion before unloading image."});
                return false;
            }
        }

        if (this.brainFinderFrame != null) { // there is a brain finder frame present
            if (this.brainFinderFrame.hasActionWorkers()) {// but still busy
                Beep.boop();
                JOptionPane.showMessageDialog(this, new String[]{
                        "Brain Finder is in progress. Cancel or wait for completion before unloading image."});
                return false;
            }
            // reset() runs once this check passes, before the ROI and edit questions below, so the
            // brain finder is reset even if the user then cancels the unload.
            this.brainFinderFrame.reset();
        }

        // The edit panel is closed before the ROI and edit questions, so it stays closed when the
        // user cancels the unload.
        if (this.editPanel != null)
            this.editPanel.close();

        // if there are ROIs, and they have not been saved, ask the user what to do
        if (this.hasSaveableRois()) {
            Beep.boop();
            String[] messages;
            Object[] options = new Object[2];
            if (this.viewableImage.isSaving()) {
                options[0] = "Continue";
                messages = new String[]{
                        "WARNING! ROIs are being saved in the background.",
                        "If this fails, you risk losing the ROIs."};
            } else {
                options[0] = "Discard ROIs";
                messages = new String[]{
                        "ROIs have not been saved!"};
            }
            options[1] = "Cancel Image Unload";
            // showOptionDialog returns the index of the chosen option, or -1 if the dialog is
            // closed, so anything except option 0 keeps the image loaded. Option 0 is "Continue"
            // while ROIs are still being saved and "Discard ROIs" otherwise, and both go on to
            // discard the ROIs.
            if (JOptionPane.showOptionDialog(this,
                                             messages,
                                             "Image Load Query",
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.WARNING_MESSAGE,
                                             null,
                                             options,
                                             options[1]) != 0) // default is negative
            {
                return false; // do nothing
            }

            this.discardRois(false);
        }
        if (this.hasRoiSet()) {
            Beep.boop();
            String[] messages = {
                    "Discard image edits",
                    "Cancel Image Unload"};
            if (JOptionPane.showOptionDialog(this,
                                             "Image has been edited!",
                                             "Image Load Query",
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.WARNING_MESSAGE,
                                             null,
                                             messages,
                                             messages[1]) != 0) // default is negative
            {
                return false; // do nothing
            }
        }
        // The cached slice state is cleared before the base class unloads, so nothing in it
        // outlives the image.
        this.cachedSliceValue = null;
        this.sliceIndex = null;

        // set up the View menu
        this.screenShotItem.setEnabled(false);
        this.gotoSliceItem.setEnabled(false);
        // The image set holder exists only once the least-squares fitter has been opened.
        if (this.imageSetHolder != null)
            this.imageSetHolder.setEnabled(false);

        // deal with other menus
        if (this.roiToolkit != null) {
            this.roiToolkit.resetROIState();
            this.updateROIStats();
            this.updateIntensityProfile();
            this.updateROIDisplay();
            // clear data from any fitter panel
            if (this.fitterFrame != null) {
                this.fitterFrame.unloadData();
            }
            if (this.perfusionAnalysis != null) {
                this.perfusionAnalysis.unloadImage();
            }
            if (this.dceMriWindow != null) {
                this.dceMriWindow.unloadImage();
            }
            if (this.timeSeriesFrame != null) {
                this.timeSeriesFrame.unloadImage();
            }
        } // if (roiToolkit != null)

        // The finally block runs whether super.unloadImage returns true or false, or throws, so
        // menus, ortho views and the colour mapping frame always match the image state afterwards.
        try {
            return super.unloadImage();
        } finally {
            this.updateMenuEnablement();
            this.refreshRoiDisplay();
            if (this.mprFrame != null) {
                this.mprFrame.updateInterpolators();
                if (this.overlayDialog != null)
                    this.mprFrame.updateOverlayInterpolators();
                // If the image has been cleared, updateColourMapping only refreshes the planes of
                // the colour mapping frame.
                this.updateColourMapping();
            }
        }
    } // unloadImage()

    /**
     * Load the image data from a LoadableImage, with an instance of {@link ImageLoaderWorker} to report and cancel
     * the load. This calls {@link BaseViewerFrame#loadLoadableImage(LoadableImage, ImageLoaderWorker)}, then
     * sets the initial slice, if necessary, and updates the menus and the frames that depend on the image.
     *
     * @param loadableImage The LoadableImage to load.
     * @param worker        an instance of a task that controls loading and updates the progress bar.
     *
     * @throws CancelledException If the loading was cancelled by the worker.
     */
    @Override
    public void loadLoadableImage(LoadableImage loadableImage, ImageLoaderWorker worker)
            throws CancelledException {

        super.loadLoadableImage(loadableImage, worker);

        // set the initial display of slices, based on the initialSliceMode, if we can
        if (this.viewableImage != null) {
            int nTotalSlices = this.viewableImage.getTotalNSlices();
            try {
                int index = -1;
                // FIRST gives 0, MIDDLE gives nTotalSlices / 2 (9 slices gives 4, 10 gives 5) and
                // LAST gives nTotalSlices - 1. Any other mode, including null, leaves index at -1,
                // and the selection the load set up is kept.
                if (MainDisplayFrame.initialSliceMode == SliceSelection.FIRST)
                    index = 0; // first slice
                else if (MainDisplayFrame.initialSliceMode == SliceSelection.MIDDLE)
                    index = nTotalSlices / 2; // centre slice
                else if (MainDisplayFrame.initialSliceMode == SliceSelection.LAST)
                    index = nTotalSlices - 1; // last slice
                if (index >= 0)
                    this.viewableImage.setSelectedSlice(Integer.valueOf(index), this.viewableImage.getImageCanvas());
            } catch (DisplayException ex) {
                // A DisplayException while selecting the first slice is treated as unexpected and
                // rethrown as an unchecked Error, so it is not confused with the
                // CancelledException this method declares.
                throw new InternalError("in MainDisplayFrame.loadFile(String): " + ex.getMessage());
            }
        }

        // update the View menu
        this.updateMenuEnablement();

        if (this.viewableImage != null) {
            // The ROI editor is given the slice only when the selected slice is on screen.
            if (this.viewableImage.isSelectedVisible()) {
                Integer selectedSliceValue = this.viewableImage.getSelectedSlice();
                if (selectedSliceValue != null && this.editPanel != null)
                    this.editPanel.setSlice(selectedSliceValue.intValue(),
                                                               this.viewableImage.getSliceHtmlDescription());
            }

            if (this.roiToolkit != null) {
                this.roiToolkit.autoLoadROIs();
            }

            this.screenShotItem.setEnabled(true);
            this.gotoSliceItem.setEnabled(true);
            if (this.imageSetHolder != null)
                this.imageSetHolder.setEnabled(true);

            if (this.mprFrame != null) {
                // the new image gets its own default resample volume
                this.updateResampleVolume();
                this.mprFrame.updateInterpolators();
                this.updateColourMapping();
            }
        } // if (viewableImage != null)
    } // loadLoadableImage()

    /**
     * Does nothing, as no post-loading actions are required.
     */
    @Override
    public void doPostLoad() {
        // do nothing
    } // doPostLoad()

    /**
     * Creates an instance of {@link ViewableImage}, from a {@link LoadableImage} and the
     * task that controls and monitors loading, {@link ImageLoaderWorker}.
     *
     * @param loadableImage the image to load from.
     * @param worker        the {@code SwingWorker} that controls the image load.
     *
     * @return a {@code ViewableImage}, null if there is no image, the image is invalid or the load was cancelled.
     */
    @Override
    ViewableImage createImageWorker(LoadableImage loadableImage, ImageLoaderWorker worker) {
        ViewableImage viewableImage = null;
        if (loadableImage != null) {
            try {
                viewableImage = new ViewableImage(loadableImage,
                                                  worker,
                                                  this.colourMappingPanel.getSelectedColourMapping(),
                                                  this.interpolate,
                                                  this.complexMode,
                                                  this);
            } catch (InvalidImageException ex) {
                showError("invalid input in file: " + ex.getMessage());
                showStatus("invalid file");
            } catch (CancelledException ce) {
                showStatus("image load cancelled");
            }
        }
        return viewableImage;
    } // createImageWorker(LoadableImage, ImageLoaderWorker)

    /**
     * Gets the selected slice.
     *
     * @return an Integer describing the currently selected slice, or null if no slice is selected.
     */
    @Override
    public Integer getSelectedSlice() {
        Integer sliceValue = null;
        if (this.viewableImage != null)
            sliceValue = this.viewableImage.getSelectedSlice();
        return sliceValue;
    } // getSelectedSlice()


    /**
     * Scrolls the displayed slices by the given amount.
     *
     * @param index the number of slices to scroll by.
     *
     * @return true if the display could be scrolled.
     */
    boolean scrollSlices(int index) {
        // When the image cannot scroll by this amount, nothing changes and false is returned.
        if (this.viewableImage != null && this.viewableImage.canScroll(index)) {
            this.busyCursors();
            try {
                // get the index of the currently selected slice
                int oldSelected = -1;  // nothing selected
                // The old selection is read before scrolling so it can be compared with the
                // selection afterwards; -1 stands for no selected slice on either side.
                Integer oldSelectedValue = this.viewableImage.getSelectedSlice();
                if (oldSelectedValue != null)
                    oldSelected = oldSelectedValue;

                this.viewableImage.scrollBy(index);

                this.viewableImage.getImageCanvas().repaint();

                // now find out if the selected slice has changed
                int newSelected = -1;
                Integer selectedValue = this.viewableImage.getSelectedSlice();
                if (selectedValue != null)
                    newSelected = selectedValue;

                if (this.viewableImage.hasSelectedSlice() && !this.viewableImage.isSelectedVisible()) {
                    this.viewableImage.clearSelection();
                }

                // newSelected is read before any clearSelection above, so old and new can still
                // match when the selection has just scrolled out of view; the hasSelectedSlice
                // test makes sure the other frames are still updated in that case.
                if (!this.viewableImage.hasSelectedSlice() || oldSelected != newSelected) {
                    // no selected slice, or the selection has changed, so deal with other open frames
                    if (this.editPanel != null && this.editPanel.isVisible()) {
                        this.editPanel.refreshSlice();
                        this.editPanel.repaint();
                    }
                    // ROIs are deselected on the previous slice only when there was one
                    // (oldSelected != -1) and the ROI toolkit exists; the fitter, perfusion and
                    // register frames then get a null ROI so they drop their response for that
                    // slice.
                    if (this.roiToolkit != null && oldSelected != -1) {
                        this.viewableImage.selectROIs(false,
                                                      oldSelected,
                                                      this.roiToolkit.isEditMode());
                        if (this.fitterFrame != null)
                            this.fitterFrame.setROI((ROI) null);
                        if (this.perfusionAnalysis != null)
                            this.perfusionAnalysis.showResponse((ROI) null);
                        if (this.dceMriWindow != null)
                            this.dceMriWindow.showResponse((ROI) null);
                        if (this.timeSeriesFrame != null)
                            this.timeSeriesFrame.showResponse((ROI) null);
                    }
                    this.updateROIStats();
                    this.updateIntensityProfile();
                    this.updateROIDisplay();
                }

                this.refreshSliceDisplay();

                this.refreshOverlay();

                this.updateContrast();
            } finally {
                // These run even if the scroll throws, so the menus match the new position and the
                // busy cursor is always cleared.
                if (this.roiToolkit != null) {
                    this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
                }
                // The number of visible slices and the scroll limits may have changed, so the
                // navigation buttons are re-enabled from them.
                this.updateMenuEnablement(); // next/previous slice tools may have changed
                this.refreshSliceState();
                this.readyCursors();
                // Slice indices are 0-based internally but 1-based for the user: a first visible
                // index of 0 shows as "slice 1".
                this.showStatus("first displayed slice is slice " + (this.viewableImage.getFirstVisibleSlice() + 1));
            }
            return true;
        } // if canScroll
        return false;
    } // scrollSlices()

    /**
     * Enables or disables the layout buttons and the slice navigation buttons, depending on whether the frame is
     * busy and on which scrolls the image allows.
     */
    void updateMenuEnablement() {
        if (this.isBusy()) {
            this.setViewItemsEnabled(false);
            // disable the page up/down buttons too
            this.nextSliceButton.setEnabled(false);
            this.previousSliceButton.setEnabled(false);
            this.nextPageButton.setEnabled(false);
            this.pageDownButton.setEnabled(false);
        } else { // not busy
            this.setViewItemsEnabled(true);
            // enable/disable the page up/down buttons
            this.nextSliceButton.setEnabled(this.viewableImage != null && this.viewableImage.canScroll(1));
            this.previousSliceButton.setEnabled(this.viewableImage != null && this.viewableImage.canScroll(-1));
            int visibleSliceCount = 0;
            if (this.viewableImage != null)
                visibleSliceCount = this.viewableImage.getVisibleSliceCount();
            // With no image visibleSliceCount stays 0, but the null test disables these buttons
            // anyway.
            this.nextPageButton.setEnabled(this.viewableImage != null && this.viewableImage.canScroll(visibleSliceCount));
            this.pageDownButton.setEnabled(this.viewableImage != null && this.viewableImage.canScroll(-visibleSliceCount));
        }
    } // updateMenuEnablement()

    /**
     * Enable or disable gui items that depend on a slice being selected or not.  The linkMenuItem is enabled
     * only if a slice is selected and not all zooms or not all contrasts are equal.
     */
    @Override
    void refreshSliceState() {
        super.refreshSliceState();

        if (this.viewableImage == null) {
            this.linkMenuItem.setEnabled(false);
        } else {
            boolean selected = this.viewableImage.hasSelectedSlice();
            boolean allZooms = this.viewableImage.allZoomsEqual();
            boolean allContrast = this.viewableImage.allContrastEqual();

            // Linking is offered only with a selected slice and something to link: zooms or
            // contrasts that differ between slices.
            this.linkMenuItem.setEnabled(selected && (!allZooms || !allContrast));
        }
    }

    /**
     * Also updates the linkMenuItem when a slice is selected.
     */
    @Override
    void setZoomingState(boolean zooming) {
        // Returns without calling the base class when there is no image.
        if (this.viewableImage == null)
            return;

        super.setZoomingState(zooming);

        if (this.viewableImage.hasSelectedSlice()) {
            // When a slice is selected, the link item here depends only on contrast, unlike
            // refreshSliceState, which also looks at zooms. With no selection its state is left as
            // it was.
            boolean contrastAdjusted = !this.viewableImage.allContrastEqual();
            this.linkMenuItem.setEnabled(contrastAdjusted);
        }
    }

    /**
     * Gets the current state of the {@code zoomScrollToggle} button.
     *
     * @return True if the zoom/scroll toggle is selected.
     */
    @Override
    protected boolean isZoomScroll() {
        return this.zoomScrollToggle.isSelected();
    }

    /**
     * Gets the current state of the {@code contrastLinkToggle} button.
     *
     * @return True if the contrast link toggle is selected.
     */
    @Override
    protected boolean isContrastLinked() {
        return this.contrastLinkToggle.isSelected();
    }

    @Override
    void setControlsEnabled(boolean controlsEnabled) {
        // While contrasts are linked the controls stay enabled whatever value is passed in.
        super.setControlsEnabled(controlsEnabled || this.isContrastLinked());
        // also set enabled state of linking button
        if (this.viewableImage != null) {
            // The link button is useful only when slice ranges differ.
            this.contrastButton.setEnabled(!this.viewableImage.allSlicesHaveSameRange());
        }
        this.updateROIStats();
        this.updateIntensityProfile();
        this.refreshOverlay();
        this.updateContrast();
    } // setControlsEnabled()

    /**
     * Enable or disable the link button.
     * The link button is enabled only if the image has a data range and its slices do not all have the same range.
     */
    @Override
    protected void updateContrastButton() {
        super.updateContrastButton();
        double[] dataRange = null;

        if (this.viewableImage != null)
            dataRange = this.viewableImage.getDataRange();

        // Without a data range there is nothing to link, so the button is off; otherwise it is on
        // only when the slices' ranges differ.
        if (dataRange == null) {// no image data range
            this.contrastButton.setEnabled(false);
        } else {
            this.contrastButton.setEnabled(!this.viewableImage.allSlicesHaveSameRange());
        }
    }

    /**
     * Sets the enabled state of all the layout buttons.
     *
     * @param enabled true if the layout buttons are to be enabled.
     */
    void setViewItemsEnabled(boolean enabled) {
        this.layoutButton1.setEnabled(enabled);
        this.layoutButton2.setEnabled(enabled);
        this.layoutButton4.setEnabled(enabled);
        this.layoutButton6.setEnabled(enabled);
        this.layoutButton9.setEnabled(enabled);
        this.layoutButton16.setEnabled(enabled);
        this.layoutButton25.setEnabled(enabled);
        this.layoutButton0.setEnabled(enabled);
    } // setViewItemsEnabled()

    /**
     * Captures the displayed image and writes it to a file in a background thread.
     */
    private void captureScreenShot() {
        try {
            // Only errors raised while getting the image or choosing the file are caught here; the
            // picture is written later on the writer thread at minimum priority, so the display
            // stays responsive.
            PictureWriterThread writerThread = new PictureWriterThread(this,
                                                                       this.getCaptureSource().getImage(),
                                                                       this.getScreenShotFile());
            writerThread.setPriority(Thread.MIN_PRIORITY);
            writerThread.start();
        } catch (CancelledException ce) {
            this.showStatus("cancelled");
        } catch (IOException ex) {
            // display some useful error messages
            this.showStatus(ex.getMessage());
            this.showError("screen capture failed: " + ex.getMessage());
        }
    } // captureScreenShot()

    /**
     * Show the Least-Squares Fitter frame.
     */
    private void showGotoSlice() {
        try {
            this.busyCursors();
            if (this.imageSetHolder == null) { // no image set holder yet
                // Created once on first use; later calls show the same holder.
                this.imageSetHolder = new ImageSetHolder(this);
            }
            this.imageSetHolder.setVisible(true);
        } finally {
            this.readyCursors();
        }
    } // showGotoSlice()


    /**
     * Shows the DICOM Send window, which sends the image shown.
     */
    private void showDicomSend() {
        if (this.dicomSendFrame == null)
            this.dicomSendFrame = new com.velsavia.apps.convert.DicomSendFrame(this);
        this.dicomSendFrame.setState(Frame.NORMAL);
        this.dicomSendFrame.setVisible(true);
    }

    /**
     * Shows the DICOM Query/Retrieve window.
     */
    private void showQueryRetrieve() {
        if (this.queryRetrieveWindow == null)
            this.queryRetrieveWindow = new com.velsavia.apps.convert.DicomQueryRetrieveWindow(this);
        this.queryRetrieveWindow.setState(Frame.NORMAL);
        this.queryRetrieveWindow.setVisible(true);
    }

    /**
     * Show the Organise Extractor frame.
     */
    private void showSliceExtractor() {
        if (this.extractorWindow == null) {
            this.extractorWindow = new com.velsavia.apps.organise.ExtractorWindow(this);
        }

        // Restores the frame if it was iconified; setVisible alone would leave it minimised. Each
        // tool frame is created once and reused.
        this.extractorWindow.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.extractorWindow.setVisible(true);
    } // showSliceExtractor()

    /**
     * Show the Organise Copy frame.
     */
    private void showImageConcatenator() {
        if (this.concatenatorWindow == null) {
            this.concatenatorWindow = new com.velsavia.apps.organise.ConcatenatorWindow(this);
        }

        this.concatenatorWindow.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.concatenatorWindow.setVisible(true);
    } // showImageConcatenator()

    /**
     * Show the Organise dialog.
     */
    private void showImageInterleaver() {
        if (this.interleaverWindow == null) {
            this.interleaverWindow = new com.velsavia.apps.organise.InterleaverWindow(this);
        }

        this.interleaverWindow.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.interleaverWindow.setVisible(true);
    } // showImageInterleaver()

    /**
     * Show the Organise delete frame.
     */
    private void showDimensionalityChanger() {
        if (this.dimChangerWindow == null) {
            this.dimChangerWindow = new com.velsavia.apps.organise.DimChangerWindow(this);
        }

        this.dimChangerWindow.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.dimChangerWindow.setVisible(true);
    } // showDimensionalityChanger()

    /**
     * Show the Organise Rename frame.
     */
    private void showImageResampler() {
        if (this.resamplerWindow == null) {
            this.resamplerWindow = new com.velsavia.apps.organise.WorkerHost(this);
        }

        this.resamplerWindow.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.resamplerWindow.setVisible(true);
    } // showImageResampler()

    /**
     * Show the Ortho Views panel.
     */
    void showOrthoViews() {
        try {
            this.busyCursors();
            if (this.orthoViewsDialog == null) { // no ortho views dialog yet
                this.orthoViewsDialog = new OrthogonalViewsDialog(this);
            }
            this.orthoViewsDialog.setVisible(true);

            // re-paint the image panel for the current selected slice
            if (this.viewableImage != null && this.viewableImage.hasSelectedSlice()) {
                // Repaints only the selected slice's area, so the ortho cursor appears without a
                // full repaint.
                Rectangle refreshRect = this.viewableImage.getDirtyRectangle();
                if (refreshRect != null)
                    this.viewableImage.getImageCanvas().repaint(refreshRect);
                this.refreshOverlay();
            }
        } finally {
            this.readyCursors();
        }
    } // showOrthoViews()

    /**
     * Updates the cursor slice of the image while the ortho views are shown.
     */
    void refreshOverlay() {
        // The cursor slice matters only while the ortho views exist.
        if (this.orthoViewsDialog != null && this.viewableImage != null) {
            this.viewableImage.updateCursorSlice();
        }
    }

    /**
     * Clears and repaints the ortho views, and repaints the area of the selected slice.
     */
    void refreshRoiDisplay() {
        if (this.orthoViewsDialog != null) {
            this.orthoViewsDialog.clearViews();
            this.orthoViewsDialog.repaintViews();
        }
        Rectangle selectedRepaintRect = null;
        if (this.viewableImage != null)
            selectedRepaintRect = this.viewableImage.getDirtyRectangle();
        if (selectedRepaintRect != null)
            this.viewableImage.getImageCanvas().repaint(selectedRepaintRect);
    }

    /**
     * Forgets the OrthogonalViewsDialog.
     */
    void clearOrthoViews() {
        // After this, setVisible no longer shows or hides the ortho views, and the next
        // showOrthoViews builds a new dialog.
        this.orthoViewsDialog = null;
    } //clearOrthoViews()

    /**
     * Show the colour mapping frame.
     */
    private void showMPRFrame() {
        if (this.mprFrame == null) {
            this.mprFrame = new MPRFrame(this);
        }

        // The interpolators are refreshed each time the frame is shown, not only when it is
        // created, so it follows the current image and overlay.
        this.mprFrame.updateInterpolators();
        if (this.overlayDialog != null)
            this.mprFrame.updateOverlayInterpolators();
        if (this.viewableImage != null) {
            this.viewableImage.updateCuboidOutline();
            this.updateColourMapping();
        }
        this.mprFrame.setVisible(true);
        this.displayArea.repaint(); // the display, which is there without an image too
    } // showMPRFrame()

    /**
     * Makes the resample volume of multi-planar reconstruction follow the image: a new image gets
     * a new default volume; then the MPR window is updated.
     */
    void updateResampleVolume() {
        if (this.viewableImage == null)
            this.resampleVolumeSelector = null;
        else if (this.resampleVolumeSelector == null || this.resampleVolumeImage != this.viewableImage) {
            this.resampleVolumeSelector = new ResampleVolumeSelector(this.viewableImage);
            this.resampleVolumeImage = this.viewableImage;
        }
        this.updateMPR();
    }

    /**
     * Gives the MPR window the resample volume and redraws its planes.
     */
    void updateMPR() {
        if (this.mprFrame != null && this.resampleVolumeSelector != null) {
            this.mprFrame.setVolume(this.resampleVolumeSelector.getVolume());
            this.mprFrame.updateInterpolators();
            this.mprFrame.refreshPlanes();
        }
    }

    /**
     * Forgets the colour mapping frame and repaints the display.
     */
    void hideMPRFrame() {
        // The next showMPRFrame builds a new MPRFrame.
        this.mprFrame = null;
        this.displayArea.repaint();
    } // hideMPRFrame()

    /**
     * Updates the colour mapping frame with a new colour mapping selection.
     */
    void updateColourMapping() {
        if (this.mprFrame != null) {
            this.mprFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (this.viewableImage != null) {
                ColourMapping overlayColourMapping = null;
                double overlayContrastMin = 0.0, overlayContrastMax = 0.0;
                boolean invert = false;
                float overlayAlpha = 0.0F;
                boolean transparentOverlayBackground = false;
                // Values are read from the overlay dialog's own contrast panel, separate from the
                // main contrastScale.
                if (this.overlayDialog != null) {
                    overlayColourMapping = this.overlayDialog.getSelectedColourMapping();
                    overlayContrastMin = this.overlayDialog.contrastPanel.contrastMinAdj.getValue();
                    overlayContrastMax = this.overlayDialog.contrastPanel.contrastMaxAdj.getValue();
                    invert = this.overlayDialog.isInverted();
                    overlayAlpha = this.overlayDialog.getAlpha();
                    transparentOverlayBackground = this.overlayDialog.isTransparentBackground();
                }
                // With no overlay dialog, the overlay settings go in as null mapping, zero
                // contrast range, not inverted, zero alpha and opaque background. The overlay's
                // complex mode is taken from the static OverlayDialog setting.
                // MPR takes windows as level and width, so the slider ends are turned into them.
                final double contrastMin = this.contrastScale.contrastMinAdj.getValue();
                final double contrastMax = this.contrastScale.contrastMaxAdj.getValue();
                this.mprFrame.setResampleParams(this.colourMappingPanel.getSelectedColourMapping(),
                                                      (contrastMin + contrastMax) / 2.0,
                                                      contrastMax - contrastMin,
                                                      this.invertColourMapping,
                                                      overlayColourMapping,
                                                      (overlayContrastMin + overlayContrastMax) / 2.0,
                                                      overlayContrastMax - overlayContrastMin,
                                                      invert,
                                                      overlayAlpha,
                                                      this.overlayDialog != null && this.overlayDialog.isOverlayVisible(),
                                                      this.complexMode,
                                                      OverlayDialog.complexMode);

            } // if (this.viewableImage != null)
            else {
                this.mprFrame.refreshPlanes();
            }
        } // if mprFrame is loaded
    } // updateColourMapping()

    /**
     * Update the contrast in the colour mapping panel, if it exists.
     */
    void updateContrast() {
        if (this.mprFrame != null && this.viewableImage != null) {
            double overlayContrastMin = 0.0, overlayContrastMax = 0.0;
            boolean invert = false;
            float overlayAlpha = 0.0F;
            if (this.overlayDialog != null) {
                overlayContrastMin = this.overlayDialog.contrastPanel.contrastMinAdj.getValue();
                overlayContrastMax = this.overlayDialog.contrastPanel.contrastMaxAdj.getValue();
                invert = this.overlayDialog.isInverted();
                overlayAlpha = this.overlayDialog.getAlpha();
            }
            // A lighter update than setResampleParams: only the windows, the inversions and the
            // overlay alpha are passed, not the colour mappings.
            // MPR takes windows as level and width, so the slider ends are turned into them.
            final double contrastMin = this.contrastScale.contrastMinAdj.getValue();
            final double contrastMax = this.contrastScale.contrastMaxAdj.getValue();
            this.mprFrame.setDisplayParams((contrastMin + contrastMax) / 2.0,
                                                 contrastMax - contrastMin,
                                                 this.invertColourMapping,
                                                 (overlayContrastMin + overlayContrastMax) / 2.0,
                                                 overlayContrastMax - overlayContrastMin,
                                                 invert,
                                                 overlayAlpha);
        }
    }

    /**
     * Show the main ROI toolkit frame.
     */
    @Override
    public void showROIToolkit() {
        this.showROIToolkitFile((String) null);
    } // showROIToolkit()

    /**
     * Show the main ROI toolkit frame with a given ROI file to load.
     *
     * @param roiFilename the name of the ROI file to load, or null, for no file.
     */
    void showROIToolkitFile(String roiFilename) {
        if (this.roiToolkit == null) {
            this.roiToolkit = new ROIToolkitDialog(this);
            // Packed only when first created, so a reused toolkit keeps its size.
            this.roiToolkit.pack();
        }

        this.roiToolkit.setVisible(true);
        // ROIs are loaded after the toolkit is shown, so it exists to receive them.
        if (roiFilename != null) {
            this.loadROIs(new File(roiFilename));
        }
    } // showROIToolkitFile()


    /**
     * Show the brain finder frame, together with the ROI toolkit.
     */
    private void showBrainFinder() {
        if (this.brainFinderFrame == null) {
            this.brainFinderFrame = new com.velsavia.apps.brain.BrainFinderFrame(this);
            this.brainFinderFrame.pack();
        }

        // The brain finder is always shown together with the ROI toolkit.
        this.showROIToolkit();

        this.brainFinderFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.brainFinderFrame.setVisible(true);
    } // showBrainFinder()

    /**
     * Show the perfusion panel.
     */
    private void showPerfusionFrame() {
        if (this.perfusionAnalysis == null) { // no frame yet
            this.perfusionAnalysis = new com.velsavia.apps.perfusion.PerfusionAnalysis(this);
        }

        this.perfusionAnalysis.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.perfusionAnalysis.setVisible(true);
    } // showPerfusionFrame()

    /**
     * Show the perfusion model frame.
     */
    private void showPerfusionModel() {
        if (this.dceMriWindow == null) { // no frame yet
            this.dceMriWindow = new com.velsavia.apps.perfusion.MainWindow(this);
        }

        this.dceMriWindow.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.dceMriWindow.setVisible(true);
    } // showPerfusionModel()

    /**
     * Show the particle analyser panel.
     */
    private void showParticleAnalysis() {
        if (this.particleAnalyser == null) { // no frame yet
            this.particleAnalyser = new com.velsavia.apps.particle.ParticleFrame(this);
        }

        this.particleAnalyser.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.particleAnalyser.setVisible(true);
    }

    /**
     * Show the Fuzzy Connections Finder frame.
     */
    private void showFuzzyConnections() {
        if (this.fuzzyConnectionsFrame == null) { // no frame yet
            this.fuzzyConnectionsFrame = new com.velsavia.apps.fuzzy.FuzzyConnectorFrame(this);
        }

        this.fuzzyConnectionsFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.fuzzyConnectionsFrame.setVisible(true);
    }

    /**
     * Show the MS Lesion Finder frame.
     */
    private void showMSLesionFinder() {
        if (this.msLesionFrame == null) { // no frame yet
            this.msLesionFrame = new com.velsavia.apps.fuzzy.MsLesionFinderFrame(this);
        }

        this.msLesionFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.msLesionFrame.setVisible(true);
    }

    /**
     * Show the Mask Frame.
     */
    private void showMaskFrame() {
        if (this.maskFrame == null) {
            this.maskFrame = new com.velsavia.apps.mask.MaskFrame(this);
        }

        this.maskFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.maskFrame.setVisible(true);
    }

    /**
     * Show the Algebra Frame.
     */
    private void showAlgebraFrame() {
        if (this.algebraFrame == null) {
            this.algebraFrame = new com.velsavia.apps.algebra.AlgebraFrame(this);
        }

        this.algebraFrame.setState(Frame.NORMAL); // set it visible in case it was iconified
        this.algebraFrame.setVisible(true);
    }

	/**
	 * Show the fitter GUI.
	 */
	private void showFitter()
	{
		if (this.fitterFrame == null)
			this.fitterFrame = new com.velsavia.apps.fitter.FitterFrame(this);
		// Restores the window if it was iconified; the frame is created once and then reused.
		this.fitterFrame.setState(Frame.NORMAL);
		this.fitterFrame.setVisible(true);
	} // showFitter() method

	/**
	 * Show the register GUI.
	 */
	private void showRegister()
	{
		if (this.registerFrame == null)
			this.registerFrame = new com.velsavia.apps.register.RegisterFrame(this);
		this.registerFrame.setState(Frame.NORMAL);
		this.registerFrame.setVisible(true);
	} // showRegister() method

	/**
	 * Show the time-series register GUI.
	 */
	private void showRegistration()
	{
		if (this.timeSeriesFrame == null)
			this.timeSeriesFrame = new com.velsavia.apps.register.TimeSeriesFrame(this);
		this.timeSeriesFrame.setState(Frame.NORMAL);
		this.timeSeriesFrame.setVisible(true);
	} // showRegistration() method

	/**
	 * Show the uniformity GUI.
	 */
	private void showUniformity()
	{
		if (this.uniformityFrame == null)
			this.uniformityFrame = new com.velsavia.apps.uniformity.MainWindow(this);
		this.uniformityFrame.setState(Frame.NORMAL);
		this.uniformityFrame.setVisible(true);
	} // showUniformity() method

	/**
	 * Refreshes the frame's state, including the colour mapping of the MPR frame if it is open.
	 */
	@Override
	public void onImageClosed()
	{
		super.onImageClosed();

		// Only an MPR frame that has been opened is refreshed.
		if (this.mprFrame != null)
		{
			this.mprFrame.updateInterpolators();
			this.updateColourMapping();
		}
	} // onImageClosed() method

	/**
	 * Called to add ROIs.
	 *
	 * @param rois a list of ROIs to add, each to its own slice.
	 */
	@Override
	public void addROIs(List rois)
		throws ROIException
	{
		// Later lines use roiToolkit without a null check, so the toolkit must be opened first.
		if ((this.roiToolkit == null) || !this.roiToolkit.isVisible())
			this.showROIToolkit();

		// A null or empty list adds nothing and pushes no undo entry.
		if ((rois == null) || (rois.size() <= 0))
		{
			this.roiToolkit.setStatus("no ROIs added");
			this.showStatus("no ROIs added");
			return;
		}

		if (rois.size() == 1)
		{
			// One ROI goes through addROI, which does its own checks and undo push and reports
			// errors itself; its boolean result is not used here.
			this.addROI((ROI) rois.get(0));
		}
		else
		{
			if (this.isBusy())
			{
				this.showError("another task is currently working with ROIs. Sorry, you cannot add ROIs");
				this.roiToolkit.setStatus("ROI creation disabled");
				this.showStatus("ROI creation disabled");
				return;
			}

			if (this.viewableImage == null)
			{
				this.showError("cannot add ROI: no image is loaded");
				this.roiToolkit.setStatus("no image is loaded");
				this.showStatus("no image is loaded");
				return;
			}

			try
			{

				// set the cursors to busy
				this.busyCursors();


				// deselect ROIs on this slice, if any
				if (this.viewableImage.hasSelectedSlice())
				{
					this.viewableImage.selectROIs(false, this.roiToolkit.isEditMode());

					// update the histogram and stats fields
					this.updateROIStats();
					this.updateIntensityProfile();
					this.updateROIDisplay();
					if (this.fitterFrame != null)
						this.fitterFrame.setROI((ROI) null);
					if ((this.perfusionAnalysis != null) && this.perfusionAnalysis.isVisible())
						this.perfusionAnalysis.showResponse((ROI) null);
					if ((this.dceMriWindow != null) && this.dceMriWindow.isVisible())
						this.dceMriWindow.showResponse((ROI) null);
					if ((this.timeSeriesFrame != null) && this.timeSeriesFrame.isVisible())
						this.timeSeriesFrame.showResponse((ROI) null);
				}

				for (Iterator<ROI> roiIter = rois.iterator(); roiIter.hasNext(); )
				{
					ROI roi = roiIter.next();
					try
					{
						// Each ROI goes to its own slice, not the selected one.
						this.viewableImage.addROIToSlice(roi,
							roi.getSlice(),
							true);
					}
					catch (DuplicateROIException e)
					{
						// duplicates are skipped
					}
				} // for roi

				// push the new ROIs onto the ROI stack
				this.roiToolkit.pushUndo(ROIAction.ADD, (List) null, rois);

				this.roiToolkit.setStatus("ROIs added");
				this.showStatus("ROIs added");
			}
			finally
			{
				// Runs on every exit once the cursors are busy, so they are always restored.
				this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
				this.onImageClosed();
				this.readyCursors();
			}
		}
	} // addROIs() method

	/**
	 * Adds an ROI to the image.
	 *
	 * @param roi the ROI to add.
	 */
	@Override
	public boolean addROI(ROI roi)
	{
		return this.addROIOutline(roi, null);
	} // addROI() method


	/**
	 * Adds the ROI. If an ROI to edit is passed, its outline is replaced with the new ROI.
	 *
	 * @param newROI    The new ROI to add.
	 * @param roiToEdit The ROI whose outline we are editing.
	 * @return true if the ROI was added.
	 */
	boolean addROIOutline(ROI newROI, IrregularROI roiToEdit)
	{
		if ((this.roiToolkit == null) || !this.roiToolkit.isVisible())
			this.showROIToolkit();

		// Adding is allowed only while isEditMode() is true.
		if (!this.roiToolkit.isEditMode())
		{
			this.showError("ROI Toolkit is in edit mode");
			this.roiToolkit.setStatus("ROI Toolkit is in edit mode");
			return false;
		}

		if (this.isBusy())
		{
			this.showError("another task is currently working with ROIs. Sorry, you cannot add an ROI");
			this.roiToolkit.setStatus("adding ROIs disabled");
			return false;
		}

		if (this.viewableImage == null)
		{
			this.showError("cannot add ROI: no image is loaded");
			this.roiToolkit.setStatus("no image is loaded");
			return false;
		}

		try
		{

			// set the cursors to busy
			this.busyCursors();


			// clear all selected ROIs
			this.viewableImage.selectROIs(false, this.roiToolkit.isEditMode());

			// update the histogram and stats fields
			this.updateROIStats();
			this.updateIntensityProfile();
			this.updateROIDisplay();
			if (this.fitterFrame != null)
				this.fitterFrame.setROI((ROI) null);
			if (this.perfusionAnalysis != null)
				this.perfusionAnalysis.showResponse((ROI) null);
			if (this.dceMriWindow != null)
				this.dceMriWindow.showResponse((ROI) null);
			if (this.timeSeriesFrame != null)
				this.timeSeriesFrame.showResponse((ROI) null);

			try
			{
				// use the ROI's own slice if valid, else the current slice
				Integer roiSlice = newROI.getSlice();
				// The ROI keeps its own slice only if it lies in 0 .. totalNSlices-1. With 20
				// slices, a slice of -1 or 20 is replaced by the selected slice, and the ROI is
				// refused when no slice is selected.
				if ((roiSlice.intValue() < 0) ||
					(roiSlice.intValue() >= this.viewableImage.getTotalNSlices()))
				{
					roiSlice = this.viewableImage.getSelectedSlice();
					if (roiSlice == null)
					{
						this.showError("please select an image slice before adding an ROI");
						this.roiToolkit.setStatus("select a slice");
						// The finally block below still restores the cursors and menus on this
						// return.
						return false; // couldn't add ROI
					}
					newROI.setSlice(roiSlice);
				}
				else if (this.viewableImage.getSelectedSlice() != roiSlice)
					this.selectSlice(roiSlice); // get on the same slice

				// The image rectangle is in pixel units, e.g. (0, 0, 256, 256) for a 256 x 256
				// image. Any overlap is enough to add the ROI; only an ROI wholly outside, such as
				// one starting at x = 300, is refused.
				final Rectangle2D imageRectangle = new Rectangle2D.Double(0, 0, this.viewableImage.getNCols(), this.viewableImage.getNRows());
				final Rectangle2D roiRectangle = newROI.getBoundingRectangle(this.viewableImage.getNCols(),
					this.viewableImage.getNRows(),
					this.viewableImage.getPixelXSize(),
					this.viewableImage.getPixelYSize());
				// give zero-sized bounds a tiny extent so the intersection test works
				if (roiRectangle.getWidth() == 0)
					roiRectangle.setRect(roiRectangle.getX(),
						roiRectangle.getY(),
						Float.MIN_VALUE,
						roiRectangle.getHeight());
				if (roiRectangle.getHeight() == 0)
					roiRectangle.setRect(roiRectangle.getX(),
						roiRectangle.getY(),
						roiRectangle.getWidth(),
						Float.MIN_VALUE);

				if (!imageRectangle.intersects(roiRectangle))
					throw new ROIException("ROI is outside Field of View");

				final List<ROI> newRois = new LinkedList<ROI>();
				if (roiToEdit != null) // If outline was edited
				{
					// The clone must be taken before roiToEdit.set() below, or the undo entry
					// would hold the new outline instead of the old one.
					final List<ROI> oldROIs = new LinkedList<ROI>();
					oldROIs.add((ROI) roiToEdit.clone());
					// roiToEdit keeps its identity and only takes the new shape, so references to
					// it elsewhere still point at the edited ROI.
					roiToEdit.set(newROI); // take the shape of the new ROI
					newRois.add(roiToEdit);
					this.roiToolkit.pushUndo(ROIAction.EDIT_OUTLINE, oldROIs, newRois);
					this.viewableImage.addROIToSlice(roiToEdit, // Re-add edited ROI
						roiSlice,
						true);
				}
				else
				{
					newRois.add(newROI);
					this.roiToolkit.pushUndo(ROIAction.ADD, (List) null, newRois);
					this.viewableImage.addROIToSlice(newROI,
						roiSlice,
						true);
				}
				// repaint the dirty part of the image display
				final Rectangle dirtyRectangle = this.viewableImage.getDirtyRectangle();
				if (dirtyRectangle != null)
					this.viewableImage.getImageCanvas().repaint(dirtyRectangle);

				this.updateROIStats();
				this.updateIntensityProfile();
				this.updateROIDisplay();
				// The fitter takes the ROI only when it is visible; the other windows take it
				// whenever they exist.
				if (this.fitterFrame != null)
					if (this.fitterFrame.isVisible())
						this.fitterFrame.setROI(newROI);
				if (this.perfusionAnalysis != null)
					this.perfusionAnalysis.showResponse(newROI);
				if (this.dceMriWindow != null)
					this.dceMriWindow.showResponse(newROI);
				if (this.timeSeriesFrame != null)
					this.timeSeriesFrame.showResponse(newROI);

				this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());

				if (newROI instanceof RotatableROI)
					this.showStatus(newROI.getDescription() + " ROI added; drag handles to resize; shift-drag to rotate");
				else
					this.showStatus(newROI.getDescription() + " ROI added; drag handles to reshape");
				this.roiToolkit.setStatus("roi added; " + Integer.toString(this.viewableImage.getROICount()) + " ROIs total");

				return true;
			}
			catch (ROIException e)
			{
				this.showError("problem adding ROI: " + e.getMessage());
				this.showStatus("ROI not added");
				return false;
			}
			catch (DuplicateROIException e)
			{
				this.showError("this slice contains an identical ROI; ROI not added");
				this.showStatus("ROI not added");
				return false;
			}
		}
		finally
		{
			this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
			this.readyCursors();
		}
	} // addROIOutline() method

	/**
	 * Exchange the new ROIs for the old ROIs.
	 *
	 * @throws ROIException if there is a problem exchanging the ROIs.
	 */
	@Override
	public void exchangeROIs(List oldROIs, List newROIs)
		throws ROIException
	{
		if ((this.roiToolkit == null) || !this.roiToolkit.isVisible())
			this.showROIToolkit();

		// Unlike addROIOutline, refusals here are thrown to the caller, not returned as false.
		if (!this.roiToolkit.isEditMode())
		{
			this.showError("ROI Toolkit is in edit mode");
			throw new ROIException("ROI Toolkit is in edit mode");
		}

		// check we are not busy
		if (this.isBusy())
			throw new ROIException("another task is currently working with ROIs. Sorry, you cannot change ROIs");

		// check an image is loaded
		if (this.viewableImage == null)
			throw new ROIException("cannot change ROIs: no image is loaded");

		try
		{

			// set the cursors to busy
			this.busyCursors();


			// deselect all ROIs
			this.viewableImage.selectROIs(false, this.roiToolkit.isEditMode());

			// update the histogram and stats fields
			this.updateROIStats();
			this.updateIntensityProfile();
			this.updateROIDisplay();
			if (this.fitterFrame != null)
				this.fitterFrame.setROI((ROI) null);
			if (this.perfusionAnalysis != null)
				this.perfusionAnalysis.showResponse((ROI) null);
			if (this.dceMriWindow != null)
				this.dceMriWindow.showResponse((ROI) null);
			if (this.timeSeriesFrame != null)
				this.timeSeriesFrame.showResponse((ROI) null);

			// Every old ROI is removed before any new one is added, so a new ROI equal to an old
			// one is not taken as a duplicate.
			for (Iterator roiIter = oldROIs.iterator(); roiIter.hasNext(); )
				this.viewableImage.removeROI((ROI) roiIter.next());

			boolean problems = false;
			try
			{
				// The loop is inside the try, so the first duplicate stops the adding of the
				// remaining new ROIs.
				for (Iterator roiIter = newROIs.iterator(); roiIter.hasNext(); )
				{
					ROI roi = (ROI) roiIter.next();

					this.viewableImage.addROIToSlice(roi,
						roi.getSlice(), // the ROI's own slice
						true);
				} // for roi
			}
			catch (DuplicateROIException e)
			{
				problems = true;
			}

			// push the new ROIs onto the ROI stack
			this.roiToolkit.pushUndo(ROIAction.CHANGE, oldROIs, newROIs);

			// show the selected ROIs
			this.viewableImage.updateSelection();

			// repaint the dirty rectangle
			Rectangle dirtyRectangle = this.viewableImage.getDirtyRectangle();
			if (dirtyRectangle != null)
				this.viewableImage.getImageCanvas().repaint(dirtyRectangle);


			// update the histogram and stats fields
			this.updateROIStats();
			this.updateIntensityProfile();
			this.updateROIDisplay();

			// set the ROI in the fitter, perfusion and registration windows
			if ((newROIs != null) && (newROIs.size() == 1))
			{
				final ROI newROI = (ROI) newROIs.get(0);
				if (this.fitterFrame != null)
					if (this.fitterFrame.isVisible())
						this.fitterFrame.setROI(newROI);
				if (this.perfusionAnalysis != null)
					this.perfusionAnalysis.showResponse(newROI);
				if (this.dceMriWindow != null)
					this.dceMriWindow.showResponse(newROI);
				if (this.timeSeriesFrame != null)
					this.timeSeriesFrame.showResponse(newROI);

			}

			this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());

			this.showStatus("ROIs changed");
		}
		finally
		{
			this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
			this.readyCursors();
		}
	} // exchangeROIs() method

	/**
	 * Paint an ROI on the current slice of the image, as a preview.
	 *
	 * @param roi the ROI to paint on the current slice.
	 */
	@Override
	public void previewROI(ROI roi)
	{
		List<ROI> roiList = new LinkedList<ROI>();
		roiList.add(roi);

		this.previewROIs(roiList);
	} // previewROI() method

	/**
	 * Paint a list of ROIs on the current slice of the image, as a preview.
	 *
	 * @param rois the ROIs to paint on the current slice.
	 */
	@Override
	public void previewROIs(List rois)
	{
		if (this.isBusy())
		{
			this.showStatus("ROI creation disabled");
			return;
		}

		if (this.viewableImage == null)
		{
			this.showStatus("no image is loaded");
			return;
		}

		// paint the ROIs straight onto the display
		Graphics graphics = this.viewableImage.getImageCanvas().getGraphics();
		this.viewableImage.paintROIs(graphics, rois);

	} // previewROIs() method

	/**
	 * Set the colour of the selected ROIs.
	 */
	void setROIColour(byte colour)
		throws ROIException
	{
		List selectedROIs = this.viewableImage.getSelectedROIs();
		if ((selectedROIs != null) && (selectedROIs.size() > 0))
		{
			for (Iterator roiIter = selectedROIs.iterator(); roiIter.hasNext(); )
			{
				ROI roi = (ROI) roiIter.next();
				roi.setUserColour(colour);
			}
			// Recorded as a change to the image's ROIs before the display is refreshed.
			this.viewableImage.recordChange();
			this.onImageClosed();
		}
	} // setROIColour() method

	/**
	 * Undoes a ROI editing operation.
	 */
	void undoAction(UndoAction action)
	{
		List oldROIs, newROIs;
		ROIAction actionType;

		// Locks the action so its old list, new list and type are read and applied together.
		synchronized (action)
		{
			oldROIs = action.getBeforeRois();
			newROIs = action.getAfterRois();
			actionType = action.getAction();
			Integer currentSlice = this.viewableImage.getSelectedSlice();
			switch (actionType)
			{
				// Undo for these actions removes every ROI in the new list, then puts back every
				// ROI in the old list. Either list may be null, e.g. CUT and DELETE have no new
				// ROIs and ADD and PASTE have no old ones.
				case ADD:
				case PASTE:
				case DELETE:
				case CUT:
				case ERASE:
				case JOIN:
				case CHANGE:
					if (newROIs != null)
					{
						for (int i = 0; i < newROIs.size(); i++)
						{   // remove added ROIs
							ROI roi = (ROI) newROIs.get(i);
							int sliceNo = roi.getSlice();
							// The ROI's slice number is used as an array index, so it must lie
							// within the image's slices.
							this.viewableImage.slices[sliceNo].removeRoi(roi);
							this.viewableImage.updateSlice(sliceNo);
						}
					}

					if (oldROIs != null)
					{
						for (int i = 0; i < oldROIs.size(); i++)
						{   // re-add removed ROIs
							ROI roi = (ROI) oldROIs.get(i);
							int sliceNo = roi.getSlice();
							roi.setState(ROIState.NORMAL);
							// Restored ROIs on the current slice come back selected; those on
							// other slices come back unselected.
							if ((currentSlice != null) && (currentSlice.intValue() == sliceNo))
								roi.setState(ROIState.SELECTED);
							try
							{
								this.viewableImage.slices[sliceNo].addRoi(roi,
									this.viewableImage.getPixelXSize(),
									this.viewableImage.getPixelYSize(),
									this.isToolkitOpen(),
									this.isToolkitActive());
							}
							catch (ROIException e)
							{
								// Assertions only run when enabled; otherwise a failure to re-add
								// is ignored and the ROI stays off its slice.
								assert false : "in MainDisplayFrame.undoROIAction: " + e.getMessage();
							}
						}

						// Stats are refreshed only when a single ROI was restored onto the slice
						// being viewed.
						if ((oldROIs.size() == 1) && (currentSlice != null) && (((ROI) oldROIs.get(0)).getSlice() == currentSlice.intValue()))
							this.updateROIStats();
					}
					break;

				// For these actions the ROI objects stay in place and are reshaped. Old and new
				// lists are paired by index, so they must be the same length and in the same
				// order.
				case MOVE:
				case FLIP:
				case ROTATE:
				case EDIT_OUTLINE:
				case SMOOTH:
					if (newROIs.size() != oldROIs.size())
					{
						this.showError("cannot undo " +
							actionType +
							": number of original ROIs is not same as " +
							"number of edited ROIs");
						return;
					}

					for (int i = 0; i < newROIs.size(); i++)
					{   // restore edited ROIs to their original shape
						ROI oldROI = (ROI) oldROIs.get(i);
						ROI roi = (ROI) newROIs.get(i);
						int sliceNo = oldROI.getSlice();
						// ROIs on the current slice keep their handles after the undo, outline
						// anchors for EDIT_OUTLINE and edit anchors otherwise; those on other
						// slices become NORMAL.
						if ((currentSlice != null) && (currentSlice.intValue() == sliceNo))
							if (actionType == ROIAction.EDIT_OUTLINE)
								roi.setState(ROIState.EDIT_OUTLINE); // keeping edit outline anchors
							else
								roi.setState(ROIState.EDITABLE); // keeping edit anchors
						else
							roi.setState(ROIState.NORMAL);
						// The new ROI is set back to the old shape rather than swapped out, so its
						// identity is kept.
						roi.set(oldROI);
						this.viewableImage.updateSlice(sliceNo);
					}
					break;

				default:
					this.showError("cannot undo " + actionType + ": not implemented");
					break;
			} // switch
			this.viewableImage.getImageCanvas().repaint();

			if (this.roiToolkit != null)
				this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
		} // synchronized

		// Runs after the lock is released; the early return for mismatched list sizes skips it.
		this.showStatus(action.getAction().toString() + " undone");
	} // undoAction()

	/**
	 * Get a handle on this frame.
	 */
	@Override
	public JFrame getFrame()
	{
		return this;
	} // getFrame() method

	/**
	 * Unload the ROI list, using the ROI toolkit as the parent of any dialogue.
	 */
	@Override
	public boolean unloadROIs()
	{
		// The ROI toolkit may be null here, when it has never been opened.
		return this.unloadROIs(this.roiToolkit);
	} // unloadROIs() method

	/**
	 * Unload the ROI list.
	 *
	 * @param frame the frame to use as the parent, if we have to bring up a dialogue for the user.
	 * @return false if the user cancelled.
	 */
	@Override
	public boolean unloadROIs(Component frame)
	{
		if (this.hasImageROIs())
		{
			// check if there are any changes to ROIs
			if (this.hasSaveableRois())
			{
				Object[] options =
					{
						"Unload", "Cancel"
					};

				final JOptionPane dialog = new JOptionPane("Attention: ROIs have been changed",
					JOptionPane.WARNING_MESSAGE,
					JOptionPane.YES_NO_OPTION,
					(Icon) null,
					options,
					options[1]);
				// createDialog gives a modal dialog, so setVisible blocks until the user answers.
				final JDialog optionDialog = dialog.createDialog(frame, "Warning!");
				optionDialog.pack();
				optionDialog.setVisible(true);

				// deal with response
				if ((dialog.getValue() == null) ||
					(((String) dialog.getValue()).compareTo((String) options[1]) == 0))
					return false; // user has cancelled
			}

			if (this.viewableImage != null)
			{
				this.viewableImage.clearROIs();
				// repaint the image display
				this.viewableImage.getImageCanvas().repaint();

				if (this.roiToolkit != null)
				{
					this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
					this.updateROIStats();
					this.updateIntensityProfile();
					this.updateROIDisplay();
					if (this.fitterFrame != null)
						this.fitterFrame.setROI((ROI) null);
					if (this.perfusionAnalysis != null)
						this.perfusionAnalysis.showResponse((ROI) null);
					if (this.dceMriWindow != null)
						this.dceMriWindow.showResponse((ROI) null);
					if (this.timeSeriesFrame != null)
						this.timeSeriesFrame.showResponse((ROI) null);
				}
			}
		}

		// clear the undo history
		if (this.roiToolkit != null)
			this.roiToolkit.clearUndoHistory();

		return true;
	} // unloadROIs() method

	/**
	 * Cut ROIS on the current slice.
	 * <p>
	 * If there are selected ROIs on the current slice, they are removed and placed on the clipboard.
	 */
	void cutROIs()
	{
		// need an image and a visible ROI toolkit
		if ((this.viewableImage == null) || (this.roiToolkit == null) || !this.roiToolkit.isVisible())
		{
			this.showStatus("no selected ROIs to cut");
			Beep.boop();
			return;
		}

		if (!this.roiToolkit.isEditMode())
		{
			this.showError("ROI Toolkit is in edit mode");
			this.roiToolkit.setStatus("ROI Toolkit is in edit mode");
			return;
		}

		if (this.isBusy())
		{
			this.showError("another task is currently working with ROIs. Sorry, you cannot cut ROIs");
			this.showStatus("ROI cutting disabled");
			return;
		}

		Integer sliceNo = this.viewableImage.getSelectedSlice();
		if (sliceNo == null)
		{
			Beep.boop();
			this.showStatus("no slice selected - don't know which ROIs to cut");
			return;
		}

		// The selected ROIs are read before the slice's ROIs are removed; unlike copyROIs, no
		// getCopy() is taken.
		List rois = this.viewableImage.getSelectedROIs();
		Jim.setRois(rois);

		// delete the ROIs on the current slice
		this.viewableImage.removeROIsOnSlice(sliceNo);
		this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());

		// push this onto the undo stack
		this.roiToolkit.pushUndo(ROIAction.CUT, rois, (List) null);

		// update the histogram and stats fields
		this.updateROIStats();
		this.updateIntensityProfile();
		this.updateROIDisplay();
		if (this.fitterFrame != null)
			this.fitterFrame.setROI((ROI) null);
		if (this.perfusionAnalysis != null)
			this.perfusionAnalysis.showResponse((ROI) null);
		if (this.dceMriWindow != null)
			this.dceMriWindow.showResponse((ROI) null);
		if (this.timeSeriesFrame != null)
			this.timeSeriesFrame.showResponse((ROI) null);

		// repaint the dirty rectangle
		Rectangle dirtyRectangle = this.viewableImage.getDirtyRectangle();
		if (dirtyRectangle != null)
			this.viewableImage.getImageCanvas().repaint(dirtyRectangle);

		this.showStatus("ROI(s) cut to clipboard");
	} // cutROIs() method

	/**
	 * Delete ROIS on the current slice.
	 * <p>
	 * If there are selected ROIs on the current slice, they are deleted.
	 */
	void deleteROIs()
	{
		// need an image and a visible ROI toolkit
		if ((this.viewableImage == null) || (this.roiToolkit == null) || !this.roiToolkit.isVisible())
		{
			this.showStatus("no selected ROIs to delete");
			Beep.boop();
			return;
		}

		if (!this.roiToolkit.isEditMode())
		{
			this.showError("ROI Toolkit is in edit mode");
			this.roiToolkit.setStatus("ROI Toolkit is in edit mode");
			return;
		}

		if (this.isBusy())
		{
			this.showError("another task is currently working with ROIs. Sorry, you cannot delete ROIs");
			this.showStatus("ROI deletion disabled");
			return;
		}

		Integer sliceNo = this.viewableImage.getSelectedSlice();
		if (sliceNo == null)
		{
			Beep.boop();
			this.showStatus("no slice selected - don't know which ROIs to delete");
			return;
		}

		List rois = this.viewableImage.getSelectedROIs();
		// delete the ROIs on the current slice
		this.viewableImage.removeROIsOnSlice(sliceNo);

		// push this onto the undo stack
		this.roiToolkit.pushUndo(ROIAction.DELETE, rois, (List) null);

		// update the histogram and stats fields
		this.updateROIStats();
		this.updateIntensityProfile();
		this.updateROIDisplay();
		if (this.fitterFrame != null)
			this.fitterFrame.setROI((ROI) null);
		if (this.perfusionAnalysis != null)
			this.perfusionAnalysis.showResponse((ROI) null);
		if (this.dceMriWindow != null)
			this.dceMriWindow.showResponse((ROI) null);
		if (this.timeSeriesFrame != null)
			this.timeSeriesFrame.showResponse((ROI) null);

		// repaint the dirty rectangle
		Rectangle dirtyRectangle = this.viewableImage.getDirtyRectangle();
		if (dirtyRectangle != null)
			this.viewableImage.getImageCanvas().repaint(dirtyRectangle);

		this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
		this.showStatus("ROI(s) deleted");
	} // deleteROIs() method


	/**
	 * Copy the selected ROIS to the clipboard.
	 */
	void copyROIs()
	{
		// need an image and a visible ROI toolkit
		if ((this.viewableImage == null) || (this.roiToolkit == null) || !this.roiToolkit.isVisible())
		{
			this.showStatus("no ROIs to copy");
			Beep.boop();
			return;
		}

		// do nothing if no slice is selected
		if (this.viewableImage.getSelectedSlice() == null)
		{
			Beep.boop();
			this.showStatus("no slice selected - don't know which ROIs to select");
			return;
		}

		// copy the ROIs into the JIM ROI clipboard
		List selectedROIs = this.viewableImage.getSelectedROIs();
		if (selectedROIs != null)
		{
			// The clipboard is always emptied first, so a null selection leaves it empty rather
			// than holding older ROIs.
			Jim.setRois((List) null);
			for (Iterator roiIter = selectedROIs.iterator(); roiIter.hasNext(); )
			{
				ROI roi = (ROI) roiIter.next();
				// Each clipboard entry is a copy from getCopy(), not the selected ROI itself.
				Jim.addRoi(roi.getCopy()); // copy selected ROI to list
			}
		} // if existing selected ROIs
		else
			Jim.setRois((List) null);

		// The message reflects what ended up on the clipboard, not what was selected.
		if (Jim.getRois() == null || Jim.getRois().size() == 0)
			this.showStatus("no ROIs to copy");
		else
			this.showStatus("ROI(s) copied to clipboard");

	} // copyROIs() method


	/**
	 * Selects all ROIs on the current slice.
	 */
	void selectAllROIs()
	{
		// need an image and a visible ROI toolkit
		if ((this.viewableImage == null) || (this.roiToolkit == null) || !this.roiToolkit.isVisible())
		{
			this.showStatus("no ROIs to select");
			Beep.boop();
			return;
		}

		if (this.viewableImage.hasSelectedSlice())
		{

			// select all ROIs on the current slice
			boolean selected = this.viewableImage.selectROIs(true, this.roiToolkit.isEditMode());
			if (selected)
			{
				List selectedROIs = this.viewableImage.getSelectedROIs();

				// The analysis windows get an ROI only when exactly one is selected; otherwise
				// they are cleared.
				if ((selectedROIs != null) && (selectedROIs.size() == 1)) // only a single selected ROI is passed on
				{
					ROI firstROI = (ROI) selectedROIs.get(0);
					if (this.fitterFrame != null)
						this.fitterFrame.setROI(firstROI);
					if (this.perfusionAnalysis != null)
						this.perfusionAnalysis.showResponse(firstROI);
					if (this.dceMriWindow != null)
						this.dceMriWindow.showResponse(firstROI);
					if (this.timeSeriesFrame != null)
						this.timeSeriesFrame.showResponse(firstROI);
				}
				else
				{
					if (this.fitterFrame != null)
						this.fitterFrame.setROI((ROI) null);
					if (this.perfusionAnalysis != null)
						this.perfusionAnalysis.showResponse((ROI) null);
					if (this.dceMriWindow != null)
						this.dceMriWindow.showResponse((ROI) null);
					if (this.timeSeriesFrame != null)
						this.timeSeriesFrame.showResponse((ROI) null);
				}

				// show the selected ROIs
				this.viewableImage.updateSelection();

				// repaint the dirty rectangle
				Rectangle dirtyRectangle = this.viewableImage.getDirtyRectangle();
				if (dirtyRectangle != null)
					this.viewableImage.getImageCanvas().repaint(dirtyRectangle);

				// update the menus (we now have ROIs selected)
				this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
			}

			// update the histogram and stats fields
			this.updateROIStats();
			this.updateIntensityProfile();
			this.updateROIDisplay();
		}
		else
		{
			this.showError("select a slice before selecting all ROIs");
			this.showStatus("select a slice");
		}

		// Runs on both branches, so this status replaces the "select a slice" message.
		List rois = this.viewableImage.getSelectedROIs();
		if ((rois == null) || (rois.size() == 0))
			this.showStatus("no ROIs to select");
		else
			this.showStatus("selected all ROIs");

	} // selectAllROIs() method


	/**
	 * Deselects all ROIs on the current slice.
	 */
	void deselectROIs()
	{
		// need an image and a visible ROI toolkit
		if ((this.viewableImage == null) || (this.roiToolkit == null) || !this.roiToolkit.isVisible())
			return;

		if (!this.viewableImage.hasSelectedSlice())
			return;

		// deselect all ROIs
		boolean deselected = this.viewableImage.selectROIs(false, false);
		if (deselected)
		{
			// show the selected ROIs
			this.viewableImage.updateSelection();

			// repaint the dirty rectangle
			Rectangle dirtyRectangle = this.viewableImage.getDirtyRectangle();
			if (dirtyRectangle != null)
				this.viewableImage.getImageCanvas().repaint(dirtyRectangle);

			// update the menus (we no longer have ROIs selected)
			this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
		}

		// update the histogram and stats fields
		this.updateROIStats();
		this.updateIntensityProfile();
		this.updateROIDisplay();

		// set the ROI to null in the fitter, perfusion and register windows
		if (this.fitterFrame != null)
			this.fitterFrame.setROI((ROI) null);
		if (this.perfusionAnalysis != null)
			this.perfusionAnalysis.showResponse((ROI) null);
		if (this.dceMriWindow != null)
			this.dceMriWindow.showResponse((ROI) null);
		if (this.timeSeriesFrame != null)
			this.timeSeriesFrame.showResponse((ROI) null);

		this.showStatus("ROIs deselected");
	} // deselectROIs() method

	/**
	 * Pastes ROIS onto the current slice.
	 * <p>
	 * If there are ROIs on the clipboard, they are pasted onto the currently selected slice.
	 */
	void pasteROIs2()
	{
		// need an image, a visible ROI toolkit and ROIs on the clipboard
		if ((this.viewableImage == null) ||
			(this.roiToolkit == null) ||
			!this.roiToolkit.isVisible() ||
			(Jim.getRois() == null) ||
			(Jim.getRois().size() == 0))
		{
			this.showStatus("no ROIs to paste");
			Beep.boop();
			return;
		}

		if (!this.roiToolkit.isEditMode())
		{
			this.showError("ROI Toolkit is in edit mode");
			this.roiToolkit.setStatus("ROI Toolkit is in edit mode");
			return;
		}

		if (this.isBusy())
		{
			this.showError("another task is currently working with ROIs. Sorry, you cannot paste ROIs");
			this.showStatus("ROI paste disabled");
			return;
		}

		try
		{

			// set the cursors to busy
			this.busyCursors();


			// slice to paste to is current slice
			Integer sliceNo = this.viewableImage.getSelectedSlice();
			if (sliceNo == null)
			{
				Beep.boop();
				this.showStatus("no slice selected - don't know where to paste ROIs");
				// The finally block still restores the cursors on this return.
				return;
			}

			// paste the ROIs onto the current slice
			List modifiedROIs = null;
			try
			{
				// Pasting goes onto the selected slice, not the slices stored in the clipboard
				// ROIs.
				modifiedROIs = this.viewableImage.pasteROIs(Jim.getRois(), sliceNo.intValue());
			}
			catch (ROIException ex)
			{
				this.showError("problem pasting ROI: " + ex.getMessage());
				this.roiToolkit.setStatus("problem pasting ROI");
			}
			catch (CancelledException ex)
			{
				// user has cancelled paste operation; keep what was pasted
				modifiedROIs = (List) ex.getUserObject();
			}

			if ((modifiedROIs != null) && (modifiedROIs.size() > 0))
			{
				// push this onto the undo stack
				this.roiToolkit.pushUndo(ROIAction.PASTE, (List) null, modifiedROIs);
			} // if modifiedROIs not null

			// repaint the dirty rectangle
			Rectangle dirtyRectangle = this.viewableImage.getDirtyRectangle();
			if (dirtyRectangle != null)
				this.viewableImage.getImageCanvas().repaint(dirtyRectangle);

			this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
			this.showStatus("ROI(s) pasted");
		}
		finally
		{
			this.readyCursors();
		}
	} // pasteROIs2() method


    /**
     * Pastes previously copied ROIs on to the current MRI image data set.
     */
    void pasteROIs() {
        // Pasting needs an image, a visible ROI toolkit and at least one ROI on the clipboard.
        if (this.viewableImage == null || this.roiToolkit == null || !this.roiToolkit.isVisible() ||
                Jim.getRois() == null || Jim.getRois().size() == 0) {
            showStatus("no ROIs to paste");
            Beep.boop();
            return;
        }
        // can't do this if we are not in edit mode
        if (!this.roiToolkit.isEditMode()) {
            showError("ROI Toolkit is in edit mode");
            this.roiToolkit.setStatus("ROI Toolkit is in edit mode");
            return;
        }
        // can't do this if another task is working with ROIs
        if (this.isBusy()) {
            showError("another task is currently working with ROIs. Sorry, you cannot paste ROIs");
            showStatus("ROI paste disabled");
            return;
        }
        // paste ROIs on to all slices
        try {
            busyCursors();
            try {
                // ROIs on the clipboard are pasted on to every slice; an undo entry is pushed only
                // if something was pasted, with no prior ROIs since nothing was replaced.
                List pastedROIs = this.viewableImage.pasteROIs(Jim.getRois());
                if (pastedROIs != null && pastedROIs.size() > 0)
                    // there are pasted ROIs - update ROI history
                    this.roiToolkit.pushUndo(ROIAction.PASTE,
                                            (List) null,
                                            pastedROIs);
            }
            catch (ROIException e) {
                this.showError("problem pasting ROI: " + e.getMessage());
            }
            // update display
            this.viewableImage.getImageCanvas().repaint();
            this.roiToolkit.updateMenus(this.viewableImage, // ROI selection may have changed
                                       Jim.getRois());
            showStatus("ROI(s) pasted to all slices");
        }
        finally {
            // Restores the normal cursor even if pasting or updating the display throws.
            this.readyCursors();
        }
    }

    /**
     * Flips all currently selected ROIs.
     *
     * @param direction the direction to flip the ROIs (0 for horizontal, otherwise vertical).
     */
    void flipROIs(int direction) {
        if (this.viewableImage == null || this.roiToolkit == null || !this.roiToolkit.isVisible()) {
            showStatus("no ROIs to flip");
            Beep.boop();
            return;
        }

        // a slice must be selected
        Integer slice = this.viewableImage.getSelectedSlice();
        if (slice == null) {
            Beep.boop();
            showStatus("no slice selected - don't know which ROIs to flip");
            return;
        }

        // get any currently selected ROIs
        List selectedROIs = this.viewableImage.getSelectedROIs();

        // do the flip
        if (selectedROIs != null) {
            // find the centre of the bounding rectangle of the selected ROIs
            Rectangle2D bdgRect = ROI.getBoundingRectangle(selectedROIs,
                                                           this.viewableImage.getNCols(), this.viewableImage.getNRows(),
                                                           this.viewableImage.getPixelXSize(), this.viewableImage.getPixelYSize());
            // Centre of the combined bounding rectangle, e.g. x = 10 and width = 20 gives a centre
            // x of 20; the image then maps it to the centre used for the flip.
            Point2D.Double bdgRectCentre = new Point2D.Double(
                    bdgRect.getX() + bdgRect.getWidth() / 2.0,
                    bdgRect.getY() + bdgRect.getHeight() / 2.0);
            Point2D.Double flipCentre = this.viewableImage.getFlipCentre(bdgRectCentre);

            // save the ROI(s) before the move in the history
            List prevROIs = new LinkedList();
            for (Iterator i = selectedROIs.iterator(); i.hasNext(); ) {
                ROI roi = (ROI) i.next();
                // Clones are taken before any flip so the undo record holds the shapes as they
                // were.
                prevROIs.add(roi.clone());
                // set the state of the ROI back to EDITABLE unless its outline is being edited
                if (roi.getState() != ROIState.EDIT_OUTLINE)
                    roi.setState(ROIState.EDITABLE);
            }

            // flip the 'to be moved to' ROIs
            for (Iterator i = selectedROIs.iterator(); i.hasNext(); ) {
                ROI drawROI = (ROI) i.next();
                // 0 flips horizontally; any other value flips vertically.
                if (direction == 0)
                    drawROI.flipHorizontal(flipCentre);
                else
                    drawROI.flipVertical(flipCentre);
            }

            // save the changes in the ROI history
            this.roiToolkit.pushUndo(ROIAction.FLIP,
                                    prevROIs,
                                    selectedROIs);

            // Only the count decides the wording of this status message.
            if (selectedROIs.size() == 1)
                showStatus("ROI moved");
            else
                showStatus("ROIs moved");

            // if there is only one selected ROI, update the fitter and perfusionAnalysis
            // plots with the new results
            if (selectedROIs.size() == 1) {
                // With a single ROI, every open analysis panel is shown its new response.
                if (this.fitterFrame != null)
                    this.fitterFrame.showFit((ROI) selectedROIs.get(0));
                if (this.perfusionAnalysis != null)
                    this.perfusionAnalysis.showResponse((ROI) selectedROIs.get(0));
                if (this.dceMriWindow != null)
                    this.dceMriWindow.showResponse((ROI) selectedROIs.get(0));
                if (this.timeSeriesFrame != null)
                    this.timeSeriesFrame.showResponse((ROI) selectedROIs.get(0));
            }
            // A handle selected before the flip no longer sits on the flipped outline, so the
            // selection is dropped.
            this.selectedHandle = null; // cancel selected handle (if there was one)
            this.updateROIStats();
            this.updateIntensityProfile();
            this.updateROIDisplay();
            // The slice is refreshed before its modified bounds are read, so the repaint covers
            // the flipped ROIs.
            this.viewableImage.refreshSlice();
            Rectangle modifiedBdgRect = this.viewableImage.getDirtyRectangle(); // get bounding rectangle of modified ROIs
            if (modifiedBdgRect != null)
                this.viewableImage.getImageCanvas().repaint(modifiedBdgRect);
            showStatus("ROI(s) flipped");
        } else
            showStatus("no ROIs to flip");
    }

    static {
        // the default geometry
        WindowGeometry geometry = null;
        // This block runs after the static field initialisers above it, in textual order, so the
        // values read from preferences replace paneLayout's -1 and initialSliceMode's default;
        // defaultGeometry must be assigned here before slaveGeometry and the preference fallback
        // use it.
        try {
            geometry = new WindowGeometry("384x384");
        }
        catch (InvalidArgumentException e) {
        }
        defaultGeometry = geometry;

        // a cursor drawn as a filled white circle on a transparent background
        Dimension bestCursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(9, 9);
        Image cursorImage = new BufferedImage(bestCursorSize.width, bestCursorSize.height,
                                              BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D) cursorImage.getGraphics();
        graphics.setColor(new Color(0, 0, 0, 0));
        graphics.fillRect(0, 0, bestCursorSize.width, bestCursorSize.height);
        graphics.setColor(new Color(255, 255, 255, 255));
        graphics.fill(new Ellipse2D.Float(0.0F, 0.0F, 9.0F, 9.0F));
        // The hot spot sits near the centre of the 9-pixel circle.
        Point hotSpot = new Point(5, 5);
        eraseCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, hotSpot, "Erase");

        // Used if the saved geometry string cannot be parsed.
        slaveGeometry = defaultGeometry;

        // read the saved preferences
        Preferences preferences = Preferences.userRoot().node("/com/velsavia/apps/jim");
        String geometryString = preferences.get("slaveWindowGeometry", defaultGeometry.toString());
        try {
            slaveGeometry = new WindowGeometry(geometryString);
        }
        catch (InvalidArgumentException e) {
            slaveGeometry = defaultGeometry;
        }
        // -1 means no pane layout has been saved.
        paneLayout = preferences.getInt("paneLayout", -1);
        initialSliceMode = SliceSelection.fromString(preferences.get("selectedSlice", defaultSlice.toString()));
    }

    /**
     * The worker running the current morphological operation.
     */
    MorphologicalOperationWorker morphWorker = null;

    /**
     * Applies a (dilate or erode) morphological operation by the mean pixel size to all currently
     * selected ROIs.
     *
     * @param operation the operation to apply.
     */
    void applyMorphology(final MorphOperation operation) {
        if (this.viewableImage == null || this.roiToolkit == null || !this.roiToolkit.isVisible()) {
            showStatus("no ROIs to " + operation.toString());
            Beep.boop();
            return;
        }

        // Only one morphological worker may run at a time; a worker that has finished is simply
        // replaced.
        if (this.morphWorker != null && !this.morphWorker.isDone()) {
            showStatus("busy");
            Beep.boop();
            return;
        }

        // find out which current slice is being displayed
        Integer slice = this.viewableImage.getSelectedSlice();
        if (slice == null) {
            Beep.boop();
            showStatus("no slice selected - don't know which ROIs to " + operation.toString());
            return;
        }

        // get any currently selected ROIs
        List selectedROIs = this.viewableImage.getSelectedROIs();

        if (selectedROIs == null) {
            showStatus("no ROIs to " + operation.toString());
            return;
        }

        // get the radius to dilate or erode
        double maxPixDim = (this.viewableImage.getPixelXSize() + this.viewableImage.getPixelYSize()) /
                2.0f;
        if (operation == MorphOperation.ERODE)
            maxPixDim *= -1.0;

        // The busy cursor is restored as soon as execute returns, not when the worker completes.
        try {
            busyCursors();
            this.morphWorker = new MorphologicalOperationWorker(this,
                                                                selectedROIs,
                                                                maxPixDim);
            this.morphWorker.execute();
        }
        finally {
            this.readyCursors();
        }
    }

    /**
     * Start editing an ROI outline.
     * <p>
     * This method does nothing if more than one ROI is currently selected.
     */
    void startOutlineEdit() {
        if (this.viewableImage == null || this.roiToolkit == null || !this.roiToolkit.isVisible())
            return;

        // make sure we are in edit mode
        if (!this.roiToolkit.isEditMode()) {
            showError("sorry, you can only edit ROI outlines when in Edit mode");
            this.roiToolkit.setStatus("change to edit mode to perform this action");
            return;
        }

        // can't do this if another task is working with ROIs
        if (this.isBusy()) {
            showError("another task is currently working with ROIs. Sorry, you cannot edit ROIs");
            showStatus("ROI creation disabled");
            return;
        }

        // get any currently selected ROIs
        List selectedROIs = this.viewableImage.getSelectedROIs();

        if (selectedROIs != null) {
            // Outline editing needs exactly one selected ROI, and it must be an IrregularROI;
            // anything else just beeps.
            if (selectedROIs.size() == 1) {
                ROI roi = (ROI) selectedROIs.get(0);
                // Non-irregular ROIs have no editable outline handles.
                if (!(roi instanceof IrregularROI)) {
                    Beep.boop();
                    return;
                }
                ((IrregularROI) roi).setState(ROIState.EDIT_OUTLINE);
                // update user interface
                this.roiToolkit.updateMenus(this.viewableImage, // ROI selection may have changed
                                           Jim.getRois()); // have ROIs on clipboard?
                try {
                    busyCursors();
                    // The slice is refreshed before its modified bounds are read so the repaint
                    // covers the ROI's new state.
                    this.viewableImage.refreshSlice();
                    // put a repaint request in the event queue
                    Rectangle modifiedBdgRect = this.viewableImage.getDirtyRectangle(); // get bounding rectangle of modified ROIs
                    if (modifiedBdgRect != null)
                        this.viewableImage.getImageCanvas().repaint(modifiedBdgRect);
                    showStatus("click and drag handles; shift-click to delete; Ctrl-click to insert");
                }
                finally {
                    this.readyCursors();
                }
                return;
            } else
                Beep.boop();
            return;
        }
        // else nothing to do
        return;
    }

    /**
     * Applies an edit action ("Erase", "Smooth Outline" or "WaistedJoin") to the currently selected ROIs.
     *
     * @param action the name of the edit action.
     */
    void editROIs(String action) {
        if (this.viewableImage == null || this.roiToolkit == null || !this.roiToolkit.isVisible()) {
            Beep.boop();
            return;
        }

        // make sure we are in edit mode
        if (!this.roiToolkit.isEditMode()) {
            showError("sorry, you can only modify ROIs when in Edit mode");
            this.roiToolkit.setStatus("change to edit mode to perform this action");
            return;
        }

        // can't do this if another task is working with ROIs
        if (this.isBusy()) {
            showError("another task is currently working with ROIs. Sorry, you cannot edit ROIs");
            showStatus("ROI change disabled");
            return;
        }

        // get any currently selected ROIs
        List selectedROIs = this.viewableImage.getSelectedROIs();

        if (selectedROIs == null) {
            Beep.boop();
            return;
        }

        int numSelectedROIs = selectedROIs.size();
        // a slice must be selected
        if (this.viewableImage.getSelectedSlice() == null) {
            Beep.boop();
            return;
        }

        // Actions are matched by exact, case-sensitive name; an unknown action, or a selection
        // count that doesn't fit the action, does nothing.
        if (action.compareTo("Erase") == 0 && numSelectedROIs == 1) {
            // we are make an ROI erasable
            ROI roi = (ROI) selectedROIs.get(0);
            if (!(roi instanceof IrregularROI))
                return;
            // Erasing is interactive: the ROI and interaction type are recorded here and the mouse
            // handling finishes the job.
            this.interactionType = InteractionType.ERASE;
            this.currentROI = roi;
            this.setInteractionActive(true);
            showStatus("click, hold and draw to erase; double click to finish; Esc to cancel");
        } else if (action.compareTo("Smooth Outline") == 0 && numSelectedROIs == 1) {
            IrregularROI roi = (IrregularROI) selectedROIs.get(0);
            //   disable actions while smoothing in progress
            disableROIActions();
            showStatus("smoothing in progress ... please wait");
            roi.makeConvex(this, // callback
                           this.viewableImage.getPixelXSize(), this.viewableImage.getPixelYSize(),
                           this.roiToolkit.smoothingRadius);
        } else if (action.compareTo("WaistedJoin") == 0 && numSelectedROIs > 1) {
            // we are joining the selected ROIs
            // save prior state of ROIs
            List prevROIs = new LinkedList();
            // The join is handed clones, while the undo record is given the selected ROIs as the
            // prior state.
            for (Iterator i = selectedROIs.iterator(); i.hasNext(); )
                prevROIs.add(((ROI) i.next()).clone());

            // join them
            List newROIs = this.viewableImage.joinROIs(prevROIs);

            // save the ROI operation in the history
            this.roiToolkit.pushUndo(ROIAction.JOIN,
                                    selectedROIs,
                                    newROIs);

            // update user interface
            this.roiToolkit.updateMenus(this.viewableImage, // ROI selection may have changed
                                       Jim.getRois()); // have ROIs on clipboard?
            Rectangle modifiedBdgRect = this.viewableImage.getDirtyRectangle(); // get bounding rectangle of modified ROIs
            if (modifiedBdgRect != null)
                this.viewableImage.getImageCanvas().repaint(modifiedBdgRect);
        }
        return;
    }

    /**
     * Translates the currently selected annotation objects by an amount in the appropriate direction.
     *
     * @param key the key code that caused this action.
     */
    void nudgeROIs(final int key) {
        if (this.viewableImage == null || this.roiToolkit == null || !this.roiToolkit.isVisible())
            return;

        // Nothing can be nudged, so no display or panel update is needed.
        if (!this.viewableImage.canNudge()) // there are no image objects that can be nudged
            return;

        // translate the selected objects
        boolean nudgeSuccessful = this.viewableImage.nudge(key, this.roiToolkit.isEditMode());
        if (nudgeSuccessful) {
            this.viewableImage.refreshSlice();
            // put a repaint request in the event queue
            Rectangle modifiedBdgRect = this.viewableImage.getDirtyRectangle(); // get bounding rectangle of modified ROIs
            if (modifiedBdgRect != null)
                this.viewableImage.getImageCanvas().repaint(modifiedBdgRect);
            // update user interface
            this.roiToolkit.updateMenus(this.viewableImage, // ROI selection may have changed
                                       Jim.getRois()); // have ROIs on clipboard?
        }
        // Linked panels are updated whether or not the nudge succeeded; unless exactly one ROI is
        // selected they are cleared with null.
        List selectedROIs = this.viewableImage.getSelectedROIs();
        if (selectedROIs != null && selectedROIs.size() == 1) {
            ROI roi = (ROI) selectedROIs.get(0);
            if (this.fitterFrame != null)
                this.fitterFrame.showFit(roi);
            if (this.perfusionAnalysis != null)
                this.perfusionAnalysis.showResponse(roi);
            if (this.dceMriWindow != null)
                this.dceMriWindow.showResponse(roi);
            if (this.timeSeriesFrame != null)
                this.timeSeriesFrame.showResponse(roi);
        } else {
            if (this.fitterFrame != null)
                this.fitterFrame.showFit((ROI) null);
            if (this.perfusionAnalysis != null)
                this.perfusionAnalysis.showResponse((ROI) null);
            if (this.dceMriWindow != null)
                this.dceMriWindow.showResponse((ROI) null);
            if (this.timeSeriesFrame != null)
                this.timeSeriesFrame.showResponse((ROI) null);
        }
        this.updateROIStats();
        this.updateIntensityProfile();
        this.updateROIDisplay();
    }

    /**
     * Mask the current MRI image.
     * <p>Each voxel within the selected region of interest is set either to the given value or to a scaled
     * function of the existing voxel value and the provided value.
     *
     * @param maskAction what to do to the image within the selected ROI (set/add/multiply)
     * @param maskVal    the value to use for the mask (see maskAction).
     * @param combMode   how to combine multiple regions (UNION or INTERSECTION)
     */
    void applyMask(final MaskAction maskAction, final double maskVal, final CombineMode combMode) throws ROIException {
        if (this.viewableImage == null)
            throw new ROIException("there is no image currently displayed");

        // find out which current slice is being displayed
        Integer slice = this.viewableImage.getSelectedSlice();
        // A slice must be selected; a null selection of ROIs is passed on and rejected by
        // maskImage.
        if (slice == null)
            throw new ROIException("image doesn't have a selected slice");

        // get a reference to any currently selected ROIs
        List selectedROIs = this.viewableImage.getSelectedROIs();

        // mask the image
        this.maskImage(slice, selectedROIs, maskAction, maskVal, combMode);
    }

    /**
     * Mask the current MRI image.
     * <p>Each voxel within the selected region of interest is set either to the given value or to a scaled
     * function of the existing voxel value and the provided value.
     *
     * @param sliceIndx  the index of the slice to mask.
     * @param roisToUse  the region(s) to mask.
     * @param maskAction what to do to the image within the selected ROI (set/add/multiply)
     * @param maskVal    the value to use for the mask (see maskAction).
     * @param combMode   how to combine multiple regions (UNION or INTERSECTION)
     */
    @Override
    public void maskImage(final int sliceIndx,
                          final List roisToUse,
                          final MaskAction maskAction,
                          final double maskVal,
                          final CombineMode combMode) throws ROIException {
        if (this.viewableImage == null)
            throw new ROIException("there is no image currently displayed");

        // Both a null list and an empty list are rejected before any pixels are cached.
        if (roisToUse == null || roisToUse.size() <= 0)
            throw new ROIException("there are no ROIs in this slice");

        // mask the image
        try {
            busyCursors();
            // save the slice value before the mask is applied
            try {
                // The slice's pixels are cached before masking so undoMask can put them back; only
                // one level is kept, and a second mask before an undo overwrites the earlier
                // cache.
                this.cachedSliceValue = this.viewableImage.getSlicePixels(sliceIndx);
            }
            catch (MultiSliceImageException e) {
                throw new ROIException(e.getMessage(), e);
            }
            // sliceIndex is recorded only after getPixels succeeds, so the cached pixels and the
            // slice index always refer to the same slice.
            this.sliceIndex = sliceIndx;

            try {
                int nCols = this.viewableImage.getNCols();
                int nRows = this.viewableImage.getNRows();
                // The mask is applied through this statistics call, which is given the mask action
                // and value; the pixel offset of the slice is nCols * nRows * sliceIndx, e.g. 256
                // x 256 pixels on slice 3 gives 196608.
                ROI.getStats(roisToUse, this.viewableImage.getPix(), this.viewableImage.getPixelDataType(),
                             nCols, nRows, nCols * nRows * sliceIndx,
                             this.viewableImage.getPixelXSize(), this.viewableImage.getPixelYSize(),
                             combMode,
                             maskAction, maskVal, complexMode);
            }
            catch (ROIException e) {
                // ignored
            }

            // The slice is updated even when the statistics call threw, and the undo button is
            // enabled whenever the pixels were cached.
            this.viewableImage.updateSlice(sliceIndx, true);
            this.roiToolkit.undoMaskButton.setEnabled(true);

            // now refresh the image
            this.refreshOverlay();

            // update the colour mapping panel, if it is open
            if (this.mprFrame != null) {
                this.mprFrame.updateInterpolators();
                this.updateColourMapping();
            }
        }
        finally {
            this.readyCursors();
        }
    }

    /**
     * Undo the last mask.
     */
    void undoMask() {
        if (this.viewableImage == null) {
            Beep.boop();
            return;
        }
        try {
            busyCursors();
            // save the current slice
            int origin = -1;
            Integer slice = this.viewableImage.getSelectedSlice();
            if (slice != null)
                origin = slice;

            // restore the old slice value
            if (this.cachedSliceValue != null) {
                // The cached values are set back; updateSlice below recomputes the slice's range
                // from the restored data.
                this.viewableImage.setSlicePixels(this.sliceIndex, this.cachedSliceValue);
            }

            this.viewableImage.updateSlice(this.sliceIndex, true);

            // Statistics and linked panels are recalculated only when the restored slice is the
            // one on display; otherwise a repaint is enough.
            if (this.sliceIndex == origin) {
                // repaint the slice with the region of interest
                // put a repaint request in the event queue
                Rectangle modifiedBdgRect = this.viewableImage.getDirtyRectangle(); // get bounding rectangle of modified ROIs
                if (modifiedBdgRect != null)
                    this.viewableImage.getImageCanvas().repaint(modifiedBdgRect);

                List selectedROIs = this.viewableImage.getSelectedROIs();
                if (selectedROIs != null && selectedROIs.size() == 1) {
                    ROI roi = (ROI) selectedROIs.get(0);

                    // recalculate the results
                    try {
                        int nCols = this.viewableImage.getNCols();
                        int nRows = this.viewableImage.getNRows();
                        roi.getStats(this.viewableImage.getPix(), this.viewableImage.getPixelDataType(), nCols, nRows, nCols * nRows * origin,
                                     this.viewableImage.getPixelXSize(), this.viewableImage.getPixelYSize(),
                                     MaskAction.NONE, 0.0, (PrintStream) null, false, complexMode);
                        this.updateROIStats();
                        this.updateIntensityProfile();

                        // update the fitter and perfusion panels
                        if (this.fitterFrame != null)
                            this.fitterFrame.showFit(roi);
                        if (this.perfusionAnalysis != null)
                            this.perfusionAnalysis.showResponse(roi);
                        if (this.dceMriWindow != null)
                            this.dceMriWindow.showResponse(roi);
                        if (this.timeSeriesFrame != null)
                            this.timeSeriesFrame.showResponse(roi);
                    }
                    catch (ROIException e) {
                        // A statistics failure is not expected here; with assertions disabled it
                        // passes silently and the panels below are not updated.
                        assert (false) : e.getMessage();
                    }
                    this.refreshOverlay();
                    if (this.mprFrame != null) {
                        this.mprFrame.updateInterpolators();
                        this.updateColourMapping();
                    }
                }
            } else // not the same slice
                this.viewableImage.getImageCanvas().repaint();
            // The histogram depends on pixel values, so it is recalculated whichever slice was
            // restored.
            if (this.histogramFrame != null && this.histogramFrame.isVisible()) {
                // the display histogram needs to be recalculated
                this.histogramFrame.recalculate();
                this.histogramFrame.repaint();
            }
        }
        finally {
            this.readyCursors();
            // Cleared in finally so a mask can be undone only once, and the undo button is
            // disabled even if the restore failed.
            this.cachedSliceValue = null;
            this.sliceIndex = null;
            this.roiToolkit.undoMaskButton.setEnabled(false);
        }
    }


    /**
     * @return true - if an image is loaded, and has ROIs.
     */
    boolean hasImageROIs() {
        return (this.viewableImage != null && this.viewableImage.hasROIs());
    }


    /**
     * Queries whether this image viewer instance has any current ROIs.
     *
     * @return true if at least one slice has ROIs
     * @throws ROIException if no there is no image.
     */
    @Override
    public boolean hasCurrentROIs() throws ROIException {
        if (this.viewableImage == null)
            throw new ROIException("no image is loaded");

        return this.viewableImage.hasROIs();
    }


    /**
     * Gets a List of all current ROIs.
     *
     * @return the current ROIs of all slices as a List, or null if there are none.
     * @throws ROIException if no there is no image.
     */
    @Override
    public List getROIs() throws ROIException {
        if (this.viewableImage == null)
            throw new ROIException("no image is loaded");

        final List rois = this.viewableImage.getAllROIs();
        return rois.isEmpty() ? null : rois;
    }


    /**
     * Gets all current ROIs for a given slice.
     *
     * @return the current ROIs for this slice.
     * @throws ROIException if there is no image, or if the slice index is invalid.
     */
    @Override
    public List getROIs(int sliceIndex) throws ROIException {
        if (this.viewableImage == null)
            throw new ROIException("no image is loaded");

        // Valid indices run from 0 to the total number of slices minus one, e.g. 0 to 9 for 10
        // slices.
        if (sliceIndex < 0 || sliceIndex >= this.viewableImage.getTotalNSlices())
            throw new ROIException("invalid slice number: " + sliceIndex);

        return this.viewableImage.getROIs(sliceIndex);
    }


    /**
     * Gets a List of all deleted ROIs.
     *
     * @return the deleted ROIs as a List.
     * @throws ROIException if no there is no image.
     */
    @Override
    public List getDeletedROIs() throws ROIException {
        if (this.viewableImage == null)
            throw new ROIException("no image is loaded");

        return this.viewableImage.getDeletedROIs();
    }


    /**
     * Gets all deleted ROIs for a given slice.
     *
     * @return the deleted ROIs for this slice.
     * @throws ROIException if there is no image, or if the slice index is invalid.
     */
    @Override
    public List getDeletedROIs(int sliceIndex) throws ROIException {
        if (this.viewableImage == null)
            throw new ROIException("no image is loaded");

        // Same bounds as for current ROIs: 0 to the total number of slices minus one.
        if (sliceIndex < 0 || sliceIndex >= this.viewableImage.getTotalNSlices())
            throw new ROIException("invalid slice number: " + sliceIndex);

        return this.viewableImage.getDeletedROIs(sliceIndex);
    }


    /**
     * Gets the currently selected ROIs.
     *
     * @return the currently selected ROIs.
     * @throws ROIException if no there is no image.
     */
    @Override
    public List getSelectedROIs() throws ROIException {
        if (this.viewableImage == null)
            throw new ROIException("no image is loaded");

        return this.viewableImage.getSelectedROIs();
    }

    /**
     * @return true if the ROI toolkit exists and shows annotations.
     */
    boolean isToolkitActive() {
        return this.roiToolkit != null && this.roiToolkit.isAnnotationShown();
    }

    /**
     * @return true if the ROI toolkit exists and shows deleted ROIs.
     */
    boolean isToolkitOpen() {
        return this.roiToolkit != null && this.roiToolkit.isDeletedROIsShown();
    }

    /**
     * Get statistics on the currently selected ROI(s), and update the stats display panel.
     */
    void updateROIStats() {
        if (this.roiToolkit != null && this.roiToolkit.isVisible()) {
            if (this.viewableImage != null) {
                Integer slice = this.viewableImage.getSelectedSlice();
                if (slice != null) {
                    int sliceIndex = slice.intValue();
                    // calculate the stats for the currently selected ROI on the current slice
                    List selectedROIs = this.viewableImage.getSelectedROIs();
                    // if no ROI selected, display stats on ROI around cursor
                    if (selectedROIs == null)
                        selectedROIs = this.viewableImage.getROIsUnderCursor();

                    if (selectedROIs != null && selectedROIs.size() == 1) {
                        ROI roi = (ROI) selectedROIs.get(0);
                        ROIStats stats = null;
                        // Statistics are computed only when they are shown and the ROI lies on the
                        // displayed slice; otherwise null stats are passed on with the ROI.
                        if (this.roiToolkit.isStatisticsShown() && slice.intValue() == roi.getSlice()) {
                            // get statistics for the selected ROI
                            int nCols = this.viewableImage.getNCols();
                            int nRows = this.viewableImage.getNRows();
                            // Offset of the slice in the pixel array, e.g. 128 x 128 pixels on
                            // slice 2 gives 32768.
                            int sliceOffset = nCols * nRows * slice.intValue();
                            try {
                                stats = roi.getStats(this.viewableImage.getPix(), this.viewableImage.getPixelDataType(),
                                                     nCols,
                                                     nRows,
                                                     sliceOffset,
                                                     this.viewableImage.getPixelXSize(), this.viewableImage.getPixelYSize(),
                                                     complexMode);
                            }
                            catch (ROIException e) {
                                assert (false) : e.getMessage();
                            }
                        }
                        this.roiToolkit.updateStats(roi, stats, sliceIndex, this.viewableImage.getIntensityScaling(),
                                                   this.viewableImage.getPixelXSize(), this.viewableImage.getPixelYSize(),
                                                   this.viewableImage.getPixelDataType(),
                                                   complexMode);
                        return;
                    }
                }
            }
            // Every path that does not show statistics for a single ROI ends here and clears the
            // display.
            this.roiToolkit.clearStats();
        }
    }

    /**
     * Update the line profile, if it is currently being displayed, with the currently selected ROI.
     */
    void updateIntensityProfile() {
        if (this.roiToolkit != null &&
                this.roiToolkit.lineProfileDialog != null &&
                this.roiToolkit.lineProfileDialog.isVisible()) {
            // update the line profile
            if (this.viewableImage != null) {
                Integer slice = this.viewableImage.getSelectedSlice();
                if (slice != null) {
                    int sliceIndex = slice.intValue();
                    List selectedROIs = this.viewableImage.getSelectedROIs();
                    if ((selectedROIs != null) && (selectedROIs.size() == 1)) {
                        ROI roi = (ROI) selectedROIs.get(0);
                        if (roi != null) {
                            int nCols = this.viewableImage.getNCols();
                            int nRows = this.viewableImage.getNRows();
                            int sliceOffset = nCols * nRows * sliceIndex;
                            // Only a LinearROI has an intensity profile; any other selection
                            // leaves the profile to be refreshed below.
                            if (roi instanceof LinearROI) {
                                Point2D[] intensityProfile = ((LinearROI) roi).getIntensityProfile(this.viewableImage.getPix(),
                                                                                                   this.viewableImage.getPixelDataType(),
                                                                                                   nCols, nRows,
                                                                                                   sliceOffset,
                                                                                                   this.viewableImage.getPixelXSize(), this.viewableImage.getPixelYSize(),
                                                                                                   complexMode);
                                this.roiToolkit.updateLineProfile(intensityProfile,
                                                                 this.viewableImage.getIntensityScaling(), this.viewableImage.getPixelDataType(),
                                                                 complexMode);
                                return;
                            }
                        }
                    }
                }
            }
            // Reached whenever no single LinearROI profile was shown.
            this.roiToolkit.refreshLineProfile();
        }
    }

    /**
     * Shows the history of the single selected ROI (or the ROI around the cursor) in the ROI toolkit.
     */
    void updateROIDisplay() {
        if (this.roiToolkit != null && this.roiToolkit.isVisible()) {
            // The history shows only for a single ROI on a selected slice; otherwise it is cleared
            // with null.
            if (this.viewableImage == null || this.viewableImage.getSelectedSlice() == null) {
                this.roiToolkit.showHistoryFor((ROI) null);
                return;
            }
            List selectedROIs = this.viewableImage.getSelectedROIs();
            if (selectedROIs == null) {
                selectedROIs = this.viewableImage.getROIsUnderCursor();
            }
            if (selectedROIs == null || selectedROIs.size() != 1) {
                this.roiToolkit.showHistoryFor((ROI) null);
                return;
            }
            ROI roi = (ROI) selectedROIs.get(0);
            this.roiToolkit.showHistoryFor(roi);
        }
    }

    /**
     * Loads annotation objects from a file into Jim.
     *
     * @param roiFile the file containing the annotation objects
     */
    void loadROIs(final File roiFile) {
        // check if there is an image loaded to display it in
        if (this.viewableImage == null) {
            this.showError("can't load ROIs - no image loaded");
            this.roiToolkit.setStatus("no image loaded");
            return;
        }

        if (!roiFile.exists()) {
            this.showError("ROI file " + roiFile.toString() + " does not exist");
            this.roiToolkit.setStatus("ROI file does not exist");
            return;
        }

        if (!roiFile.canRead()) {
            this.showError("ROI file " + roiFile.toString() + " cannot be read");
            this.roiToolkit.setStatus("ROI file cannot be read");
            return;
        }

        // The stream is opened outside the main try so the finally block can always close it; the
        // catch covers the file vanishing after the exists and canRead checks.
        FileInputStream roiStream;
        try {
            roiStream = new FileInputStream(roiFile);
        }
        catch (FileNotFoundException e) {
            this.showError("load ROIs failed: " + e.getMessage());
            this.roiToolkit.setStatus("load ROIs failed");
            return;
        }

        try {
            busyCursors();
            // The save chooser is pointed at the loaded file's name before loading starts.
            this.roiToolkit.createSaveChooser(roiFile.toString());
            int nROIsLoaded = this.viewableImage.loadROIs(roiStream);
            // Loading zero ROIs is reported as an error, not as success.
            if (nROIsLoaded > 0) {
                if (nROIsLoaded == 1)
                    this.roiToolkit.setStatus("one ROI loaded from " + roiFile.getName());
                else
                    this.roiToolkit.setStatus(Integer.toString(nROIsLoaded) + " ROIs loaded from " + roiFile.getName());
            } else {
                this.showError("no ROIs loaded from " + roiFile.getName());
                this.roiToolkit.setStatus("no ROIs loaded");
            }
        }
        catch (IOException e) {
            this.showError("problem loading ROIs: " + e.getMessage());
            this.roiToolkit.setStatus("problem loading ROIs");
            return;
        }
        catch (ROIException e) {
            this.showError("problem loading ROIs: " + e.getMessage());
            this.roiToolkit.setStatus("problem loading ROIs");
            return;
        }
        finally {
            // put a repaint request in the event queue
            this.viewableImage.getImageCanvas().repaint();
            // The finally block also runs after the early returns in the catch blocks, so the
            // display and menus are refreshed, the stream closed and the cursor restored on
            // failure too.
            if (this.roiToolkit != null)
                this.roiToolkit.updateMenus(this.viewableImage, // ROI selection may have changed
                                           Jim.getRois());
            try {
                roiStream.close();
            }
            catch (IOException e) {
                this.showError("error closing file " + roiFile.getName() + ": " + e.getMessage());
                this.roiToolkit.setStatus("error closing ROI file");
            }
            this.readyCursors();
        }
    }


	/**
	 * Saves the ROIs held on an ROI stack and dataset to a file.
	 * <p>
	 * If the file already exists and appendROIs is false, the user will be asked
	 * if she wants to overwrite it (or append to it).
	 *
	 * @return the file the ROIs are written to, or null if the save failed or was cancelled.
	 */
	File saveROIs(File roiFile,
					 boolean appendROIs)
	{
		// check that the file name is valid
		try
		{
			// Called only for its IOException: a path that cannot be made canonical is rejected
			// before any dialog is shown or any file is created.
			String filePath = roiFile.getCanonicalPath();
		}
		catch (IOException e)
		{
			this.showError("invalid file name: " + e.getMessage());
			roiToolkit.setStatus("save of ROIs failed");
			this.showStatus("save of ROIs failed");
			return null;
		}

		boolean writeAppend = false;
		if(!appendROIs && roiFile.exists())
		{
			// With appending disabled, only Overwrite and Cancel are offered. Anything but
			// Overwrite, including closing the dialog, returns null.
			if(Startup.isAppendDisabled())
			{
				// cannot give option to append
				Object[] options = {"Overwrite", "Cancel"};
				if(JOptionPane.showOptionDialog(this.roiToolkit,
												"Warning: ROI file " + roiFile.getName() +
												" already exists",
												"Select an option",
												JOptionPane.OK_CANCEL_OPTION,
												JOptionPane.QUESTION_MESSAGE,
												null, options, options[0])
				   == 0)
				{
					writeAppend = false;
				}
				else
					return null;
			}
			else
			{
				Object[] options = {"Overwrite", "Append", "Cancel"};
				int result = JOptionPane.showOptionDialog(this.roiToolkit,
														  "Warning: ROI file " + roiFile.getName() +
														  " already exists",
														  "Select an option",
														  JOptionPane.YES_NO_OPTION,
														  JOptionPane.QUESTION_MESSAGE,
														  null, options, options[0]);
				// Closing the dialog returns -1, which falls to default and cancels the save just
				// like the Cancel button.
				switch (result)
				{
					case 0: // Overwrite
						writeAppend = false;
						break;
					case 1: // Append
						writeAppend = true;
						break;
					default:
						return null;
				} // switch
			} // if
		} // if file exists

		// actually open the output file
		try
		{
			this.busyCursors();

			PrintStream roiOut = null;
			try
			{
				// Autoflush is on, and writeAppend chooses between appending and truncating an
				// existing file.
				roiOut = new PrintStream(new FileOutputStream(roiFile.getAbsolutePath(), writeAppend), true);
			}
			catch (IOException ioe)
			{
				this.showError("save of ROIs failed: " + ioe.getMessage());
				roiToolkit.setStatus("save of ROIs failed");
				this.showStatus("save of ROIs failed");
				return null;
			} // try/catch

			BaseWorker worker = new BaseWorker(this.viewableImage, roiOut, roiFile.toString(), this);

			this.showStatus("save of ROIs in progress ...");
			worker.execute();
		}
		finally
		{
			// Cursors return to normal once the worker is launched, not when it finishes. The
			// finally block also covers the early return when the file cannot be opened.
			this.readyCursors();
		} // try/finally

		// The file is returned as soon as the worker starts. A later write failure is reported
		// only from the worker's done(), not through this return value.
		return roiFile;

	} // saveROIs()

	static class BaseWorker extends SwingWorker
	{
		private final ViewableImage roiSet;
		private final String fileName;
		private final MainDisplayFrame owner;
		private final ComplexMode complexMode;

		private Writer writer;

		/**
		 * Count of the number of ROIs.
		 */
		private final int roiCount;

		/**
		 * Flag to cancel the worker.
		 */
		private final CancellableThread.Flag cancelFlag = new CancellableThread.Flag();

		/**
		 * Progress monitor to indicate the progress of the ROI save.
		 */
		private final ProgressMonitor progressMonitor;

		/**
		 * The error message for when things go wrong with the potentially
		 * long running worker thread.  This gets put into the GUI in an error
		 * dialog box.
		 */
		private String errorMessage = null;

		BaseWorker(ViewableImage filterCPromptPane,
				   PrintStream selectedValue,
				   String fileName, MainDisplayFrame owner)
		{
			this.roiSet = filterCPromptPane;
			try
			{
				// UTF-8 keeps non-ASCII characters in ROI text intact. The platform default
				// encoding is the fallback, so construction never fails over the encoding.
				writer = new OutputStreamWriter(selectedValue, "UTF-8"); // handle special characters
			}
			catch (UnsupportedEncodingException ex)
			{
				writer = new OutputStreamWriter(selectedValue);
			}
			this.fileName = fileName;
			this.owner = owner;
			this.complexMode = owner.complexMode;
			// These run on the thread that creates the worker, so the frame is marked busy before
			// execute(). Each increment here is undone when the worker ends.
			owner.setWorkerActive(true);
			owner.activeWorkers++;
			filterCPromptPane.addToCount(1);
			// Sizes the progress bar from 0 to the total number of ROIs in the stack.
			roiCount = filterCPromptPane.getTotalCount();
			progressMonitor = new ProgressMonitor(owner,
												  "Saving ROIs ...",
												  "Written 0 ROIs",
												  0, roiCount);
		} // constructor

		/**
		 * Write ROIs in a background thread, with a monitor showing progress.
		 */
		@Override
		public Void doInBackground()
		{
			// actually write the ROIs, with a monitor bar indicating progress
			try
			{
				roiSet.writeROIs(writer, this, owner.getImageName(), complexMode);
				if(this.fileName != null)
					owner.roiToolkit.setStatus("ROIs written to " + this.fileName);
				else
					owner.roiToolkit.setStatus("ROIs written");
				owner.showStatus("saving ROIs done");
			}
			catch (IOException ex)
			{
				this.errorMessage = "save of ROIs failed: " + ex.getMessage();
			}
			catch (ROIException ex)
			{
				this.errorMessage = "save of ROIs failed: " + ex.getMessage();
			}
			catch (CancelledException ex)
			{
				owner.showStatus("save of ROIs cancelled");
			}
			finally
			{
				try
				{
					// Closing the writer flushes its encoder buffer into the PrintStream and
					// closes the file. Without it, the tail of the output could be lost. A failure
					// to close is ignored because the outcome has already been decided above.
					writer.close();
				}
				catch (IOException ex)
				{ /* do nothing */ }
				// These undo the constructor's increments on every exit path. The worker-active
				// flag is cleared only if this set is still the displayed image and its
				// accumulated count has dropped below 1. So another worker still running on the
				// same set, or a switch to another image, leaves the flag as it is.
				owner.activeWorkers--;
				roiSet.addToCount(-1);
				if(owner.viewableImage != null && roiSet.equals(owner.viewableImage))
					if(roiSet.getAccumulatedCount() < 1)
						owner.setWorkerActive(false);
			}
			return null;
		} // doInBackground()

		/**
		 * Publish a count of the number of ROIs written to the output file (for calling from the writeROIs() method).
		 *
		 * @throws CancelledException if the worker has been cancelled by the user.
		 */
		void publishProgress(int counter)
			throws CancelledException
		{
			// The flag is checked before publishing, so the CancelledException is thrown from
			// inside writeROIs and is caught in doInBackground.
			if(this.cancelFlag.isSet())
			{
				throw new CancelledException("cancelled");
			}
			this.publish(counter); // send new counter value to process()
		} // publishProgress() method

		@Override
        protected void process(List chunks)
		{
			// Published values may be coalesced, so only the last, most recent count is shown.
			// SwingWorker never calls process with an empty list.
			int latestIntensityCount = (Integer) chunks.get(chunks.size() - 1);
			// Cancelling the monitor only sets the flag here. The background write stops at its
			// next publishProgress call, so a write that publishes no further counts runs to the
			// end.
			if(progressMonitor.isCanceled() || this.isCancelled())
			{
				this.cancelFlag.set();
			}
			else
			{
				progressMonitor.setNote("Written " + Integer.toString(latestIntensityCount) + " ROIs");
				progressMonitor.setProgress(latestIntensityCount);
			}
		} // process() method

		/**
		 * Close any progress monitor.
		 * This method is always executed at the termination of this Thread.
		 */
		@Override
        public void done()
		{
			progressMonitor.close();

			// Only I/O and ROI errors set a message. A cancelled save leaves a status line but
			// shows no dialog and keeps the save file.
			if(this.errorMessage != null)
			{
				if(owner.roiToolkit != null)
					owner.roiToolkit.clearSaveFile();
				owner.showError(this.errorMessage);
			}
		} // done() method

	} // class BaseWorker

	/**
	 * Write ROI stat's to a file.
	 *
	 * @param roiStatsFile The file to write the ROI stats to. If the file already exists, the user will be asked
	 *                     if she wants to overwrite it or append to it.
	 */
	void writeRoiStats(File roiStatsFile,
					   StatsType selectedType,
					   boolean csvFormat)
	{

		boolean writeAppend = false;
		if(roiStatsFile.exists())
		{
			Object[] options = {"Overwrite", "Append", "Cancel"};
			int result = JOptionPane.showOptionDialog(this.roiToolkit,
													  "Warning: Stats file " + roiStatsFile.getName() +
													  " already exists",
													  "Select an option",
													  JOptionPane.YES_NO_OPTION,
													  JOptionPane.QUESTION_MESSAGE,
													  null, options, options[0]);
			switch (result)
			{
				case 0: // Overwrite
					writeAppend = false;
					break;
				case 1: // Append
					writeAppend = true;
					break;
				default:
					return;
			} // switch
		} // if file exists

		// actually open the output file
		try
		{
			this.busyCursors();

			PrintStream statsOut = null;
			try
			{
				statsOut = new PrintStream(new FileOutputStream(roiStatsFile.getAbsolutePath(), writeAppend), true);
			}
			catch (IOException ioe)
			{
				this.showError("write of ROI stats failed: " + ioe.getMessage());
				roiToolkit.setStatus("write of ROI stats failed");
				this.showStatus("write of ROI stats failed");
				return;
			} // try/catch

			// Defaults used when no toolkit dialog is open: the basic statistics are written, the
			// CSV-only ones are not.
			boolean includeMinimum = true;
			boolean includeMaximum = true;
			boolean includeMean = true;
			boolean includeStdDeviation = true;
			boolean includeSum = true;
			boolean includeArea = true;
			boolean includeCount = true;
			boolean includeRange = true;
			boolean includeMedian = true;
			boolean includePercentile = false;
			boolean includeVolume = false;
			boolean includeCoG = false;

			if(roiToolkit != null)
			{
				includeMinimum = roiToolkit.roiManager.isMinimumSelected();
				includeMaximum = roiToolkit.roiManager.isMaximumSelected();
				includeMean = roiToolkit.roiManager.isMeanSelected();
				includeStdDeviation = roiToolkit.roiManager.isStdDeviationSelected();
				includeSum = roiToolkit.roiManager.isSumSelected();
				includeArea = roiToolkit.roiManager.isAreaSelected();
				includeCount = roiToolkit.roiManager.isCountSelected();
				includeRange = roiToolkit.roiManager.isRangeSelected();
				includeMedian = roiToolkit.roiManager.isMedianSelected();
				// Percentile, volume and centre-of-gravity columns are written only in CSV format,
				// even when they are selected.
				includePercentile = csvFormat && roiToolkit.roiManager.isPercentileSelected();
				includeVolume = csvFormat && roiToolkit.roiManager.isVolumeSelected();
				includeCoG = csvFormat && roiToolkit.roiManager.isCoGSelected();
			} // if

			RoiStatsWriter statsWriter = new RoiStatsWriter(this.viewableImage,
															statsOut,
															selectedType,
															includeMinimum,
															includeMaximum,
															includeMean,
															includeStdDeviation,
															includeSum,
															includeArea,
															includeCount,
															includeRange,
															includeMedian,
															includePercentile,
															includeVolume,
															includeCoG,
															roiStatsFile.getName());

			this.showStatus("write of ROI statistics in progress ...");
			statsWriter.execute();
		}
		finally
		{
			this.readyCursors();
		} // try/finally

	} // writeRoiStats()

	class RoiStatsWriter extends MonitorWorker
	{
		ViewableImage roiSet;         // the ViewableImage displayed
		PrintStream stream;
		StatsType statsType;          // the selected types of ROI statistics

		boolean includeMinimum;
		boolean includeMaximum;
		boolean includeMean;
		boolean includeStdDeviation;
		boolean includeSum;
		boolean includeArea;
		boolean includeCount;
		boolean includeRange;
		boolean includeMedian;
		boolean includePercentile;
		boolean includeVolume;
		boolean includeCoG;
		String outputFileName;
		/**
		 * Field initialisers run after super() and before the constructor body. The image name is
		 * therefore captured when the worker is created and is already set when the monitor title
		 * is built below.
		 */
		String imageName = getImageName();

		RoiStatsWriter(ViewableImage roiSet, PrintStream stream,
					   StatsType statsType,
					   boolean includeMinimum,
					   boolean includeMaximum,
					   boolean includeMean,
					   boolean includeStdDeviation,
					   boolean includeSum,
					   boolean includeArea,
					   boolean includeCount,
					   boolean includeRange,
					   boolean includeMedian,
					   boolean includePercentile,
					   boolean includeVolume,
					   boolean includeCoG,
					   String outputFileName)
		{
			super(roiToolkit);
			this.roiSet = roiSet;
			this.stream = stream;
			this.statsType = statsType;
			this.includeMinimum = includeMinimum;
			this.includeMaximum = includeMaximum;
			this.includeMean = includeMean;
			this.includeStdDeviation = includeStdDeviation;
			this.includeSum = includeSum;
			this.includeArea = includeArea;
			this.includeCount = includeCount;
			this.includeRange = includeRange;
			this.includeMedian = includeMedian;
			this.includePercentile = includePercentile;
			this.includeVolume = includeVolume;
			this.includeCoG = includeCoG;

			this.outputFileName = outputFileName;

			// The progress range runs from 0 to the total ROI count for the whole stack.
			int progressMaximum = roiSet.getTotalCount(); // get total number of ROIs for entire ROI stack
			monitor = new ProgressMonitor(roiToolkit,
										  "Writing ROI stats for " + imageName,
										  "Stats for 0 ROI calculated",
										  0, progressMaximum);

			// Paired with the decrements in done(), which runs after the background work has
			// finished.
			setWorkerActive(true);
			activeWorkers++;
			roiSet.addToCount(1);
		} // constructor

		/**
		 * Calculate the ROI stats in background thread.
		 */
		@Override
        public ExitCode doInBackground()
		{
			try
			{
				this.roiSet.printStats(this.stream,
									   this.imageName,
									   this.statsType,
									   this.includeMinimum,
									   this.includeMaximum,
									   this.includeMean,
									   this.includeStdDeviation,
									   this.includeSum,
									   this.includeArea,
									   this.includeCount,
									   this.includeRange,
									   this.includeMedian,
									   this.includePercentile,
									   this.includeVolume,
									   this.includeCoG,
									   complexMode,
									   this);
				// PrintStream never throws IOException, so write failures are visible only through
				// checkError, which also flushes the stream first.
				if(stream.checkError())
				{
					if(this.outputFileName != null)
						errorMessage = "problem writing ROI stats to " + outputFileName;
					else
						errorMessage = "problem writing ROI stats";
					return ExitCode.IO_ERROR;
				}
			}
			catch (CancelledException ce)
			{
				return ExitCode.CANCELLED_BY_USER;
			}
			catch (Throwable t)
			{
				this.errorMessage = "problem writing ROI stats: " + t.getMessage();
				return ExitCode.INTERNAL_ERROR;
			}
			finally
			{
				// Closes the stream on every exit, including cancel and error, so the file is not
				// left open.
				this.stream.close();
			} // try/finally

			return ExitCode.NORMAL;

		} // doInBackground() method

		/**
		 * Handle the worker completing.
		 * <p>
		 * Displays an error dialog if any error occurred.
		 */
		@Override
        public void done()
		{
			// Undoes the constructor's increments, using the same flag rule as BaseWorker.
			activeWorkers--;
			roiSet.addToCount(-1);
			if(viewableImage != null && roiSet.equals(viewableImage))
				if(roiSet.getAccumulatedCount() < 1)
					setWorkerActive(false);
			roiToolkit.setStatus("ROI stats written");
			showStatus("ROI stats written");

			super.done();

			if(errorMessage != null)
				showError("ERROR: " + this.errorMessage);
		} // done() method

	} // class RoiStatsWriter


	/**
	 * Write ROI intensities to a file.
	 *
	 * @param intensitiesFile The file to write the ROI intensities to. If the file already exists, the user will be asked
	 *                        if she wants to overwrite it or append to it.
	 */
	void writeIntensities(File intensitiesFile)
	{

		boolean writeAppend = false;
		if(intensitiesFile.exists())
		{
			Object[] options = {"Overwrite", "Append", "Cancel"};
			int result = JOptionPane.showOptionDialog(this.roiToolkit,
													  "Warning: Intensities file " + intensitiesFile.getName() +
													  " already exists",
													  "Select an option",
													  JOptionPane.YES_NO_OPTION,
													  JOptionPane.QUESTION_MESSAGE,
													  null, options, options[0]);
			switch (result)
			{
				case 0: // Overwrite
					writeAppend = false;
					break;
				case 1: // Append
					writeAppend = true;
					break;
				default:
					return;
			} // switch
		} // if file exists

		// actually open the output file
		try
		{
			this.busyCursors();

			PrintStream intensitiesOut = null;
			try
			{
				intensitiesOut = new PrintStream(new FileOutputStream(intensitiesFile.getAbsolutePath(), writeAppend), true);
			}
			catch (IOException ioe)
			{
				this.showError("write of ROI intensities failed: " + ioe.getMessage());
				roiToolkit.setStatus("write of ROI intensities failed");
				this.showStatus("write of ROI intensities failed");
				return;
			} // try/catch

			boolean includeRawValues = true;
			boolean includeStatistics = true;

			if(roiToolkit != null)
			{
				includeRawValues = roiToolkit.roiManager.isMaximumSelected();
				includeStatistics = roiToolkit.roiManager.isMeanSelected();
			} // if

			MonitorTask intensityWorker = new MonitorTask(this.viewableImage,
														  intensitiesOut,
														  includeRawValues,
														  includeStatistics,
														  intensitiesFile.getName());

			this.showStatus("write of ROI intensities in progress ...");
			intensityWorker.execute();
		}
		finally
		{
			this.readyCursors();
		} // try/finally

	} // writeIntensities() method


	class MonitorTask extends MonitorWorker
	{
		ViewableImage roiSet;         // the ViewableImage displayed
		PrintStream stream;
		boolean includeRawValues;
		boolean includeStatistics;
		String outputFileName;
		/**
		 * Captured at construction, as in RoiStatsWriter, before the monitor title uses it.
		 */
		String imageName = getImageName();

		MonitorTask(ViewableImage roiSet, PrintStream stream,
					boolean includeRawValues,
					boolean includeStatistics,
					String outputFileName)
		{
			super(roiToolkit);
			this.roiSet = roiSet;
			this.stream = stream;
			this.includeRawValues = includeRawValues;
			this.includeStatistics = includeStatistics;
			this.outputFileName = outputFileName;

			int progressMaximum = roiSet.getTotalCount(); // get total number of ROIs for entire ROI stack
			monitor = new ProgressMonitor(roiToolkit,
										  "Writing ROI intensities for " + imageName,
										  "Intensities for 0 ROIs written",
										  0, progressMaximum);

			setWorkerActive(true);
			activeWorkers++;
			roiSet.addToCount(1);
		}

		/**
		 * Calculate the ROI intensities in background thread.
		 */
		@Override
        public ExitCode doInBackground()
		{
			try
			{
				this.roiSet.printIntensities(this.stream,
											 this.imageName,
											 this.includeRawValues,
											 this.includeStatistics,
											 this);
				// As in the stats writer, checkError is the only way to see a failed write on a
				// PrintStream.
				if(stream.checkError())
				{
					if(this.outputFileName != null)
						errorMessage = "problem writing ROI intensties to " + outputFileName;
					else
						errorMessage = "problem writing ROI intensities";
					return ExitCode.IO_ERROR;
				}
			}
			catch (ROIException roie)
			{
				if(this.outputFileName != null)
					errorMessage = "problem writing ROI intensties to " + outputFileName + ": " + roie.getMessage();
				else
					errorMessage = "problem writing ROI intensities: " + roie.getMessage();
				return ExitCode.IO_ERROR;
			}
			catch (CancelledException ce)
			{
				return ExitCode.CANCELLED_BY_USER;
			}
			finally
			{
				this.stream.close();
			} // try/finally

			return ExitCode.NORMAL;

		} // doInBackground() method

		/**
		 * Handle the worker completing.
		 * <p>
		 * Displays an error dialog if any error occurred.
		 */
		@Override
        public void done()
		{
			// Undoes the constructor's increments, using the same flag rule as the other workers.
			activeWorkers--;
			roiSet.addToCount(-1);
			if(viewableImage != null && roiSet.equals(viewableImage))
				if(roiSet.getAccumulatedCount() < 1)
					setWorkerActive(false);
			roiToolkit.setStatus("ROI intensities written");
			showStatus("ROI intensities written");

			super.done();

			if(errorMessage != null)
			{
				showStatus(errorMessage);
				showError("Error: " + this.errorMessage);
			}
		} // done() method

	} // class MonitorTask


	/**
	 * Calculate the total of all ROIs in the set.
	 */
	void totalise()
	{
		// Without a displayed image, no worker is started.
		if(this.viewableImage != null)
		{
			RoiTotaliser totaliser = new RoiTotaliser(this.viewableImage);

			this.showStatus("totaliser in progress ...");
			roiToolkit.setStatus("totaliser in progress ...");
			totaliser.execute();
		}
		else
		{
			this.showError("no ROIs to totalise");
			roiToolkit.setStatus("no ROIs to totalise");
		}
	} // totalise()


	class RoiTotaliser extends SwingWorker
	{
		/**
		 * The ROI set containing the ROIs.
		 */
		private final ViewableImage roiSet;

		/**
		 * The name of the image.
		 */
		private final String imageName = getImageName();

		/**
		 * The list of report lines.
		 * This is null until the totals have been computed, whence it contains one element for each line of output.
		 */
		private List reportLines = null;

		/**
		 * Total ROI area (mm^2).
		 */
		private double totalArea;

		/**
		 * true if the image has valid pixel size information.
		 */
		private boolean hasPixelSize;

		/**
		 * Count of the number of ROIs.
		 */
		private final int roiCount;

		/**
		 * Flag to cancel the worker.
		 */
		private final CancellableThread.Flag cancelFlag = new CancellableThread.Flag();

		/**
		 * Progress monitor to indicate the progress of the ROIs calculations.
		 */
		private final ProgressMonitor progressMonitor;

		/**
		 * Constructor.
		 *
		 * @param roiSet The ROI set to be totalised
		 */
		RoiTotaliser(ViewableImage roiSet)
		{
			this.roiSet = roiSet;
			this.roiCount = roiSet.getTotalCount();
			this.progressMonitor = new ProgressMonitor(roiToolkit,
													   "Calculating totals for " + this.imageName,
													   "0 ROIs completed",
													   0, this.roiCount);

			setWorkerActive(true);
			activeWorkers++;
			roiSet.addToCount(1);
		} // RoiTotaliser() constructor


		/**
		 * Do the totalising in a background thread.
		 *
		 * @return null.
		 */
		@Override
		public Void doInBackground()
		{
			try
			{
				// computeStats reports progress through this worker's publishProgress, which is
				// also where a cancel takes effect.
				this.totalArea = this.roiSet.computeStats(this); // may throw ROIException
				showStatus("totaliser done");
				roiToolkit.setStatus("totaliser done");
				this.hasPixelSize = roiSet.isValidPixelSize();
				// generate the report lines
				this.reportLines = new LinkedList();
				// Only the last path component appears in this line. The full image name goes to
				// the report title and the source line.
				this.reportLines.add("For image: " + new File(this.imageName).getName());
				this.reportLines.add("Number of ROIs = " + Integer.toString(this.roiCount));
				this.reportLines.add("Total ROI Area = " +
									 LocaleIndependentFormats.sixDPFormat.format(this.totalArea) +
									 " square mm");
				try
				{
					// Volume is total area times pixel Z size; for example, 150 square mm × 3 mm =
					// 450 cubic mm. If the image lacks that parameter, the line reads N/A instead
					// of failing the totaliser.
					double roiVolume = this.totalArea * this.roiSet.getPixelZSize(); // may throw ParameterNotSetException
					this.reportLines.add("Total ROI Volume = " +
										 LocaleIndependentFormats.sixDPFormat.format(roiVolume) +
										 " cubic mm");

				}
				catch (ParameterNotSetException pne)
				{
					this.reportLines.add("Total ROI Volume = N/A");
				} // try/catch
				// Totals are still listed when the pixel size is missing, but they are marked as
				// not valid.
				if(!hasPixelSize)
				{
					this.reportLines.add("N.B. These results are NOT valid!");
					this.reportLines.add("N.B. The image does not have pixel size information.");
				}
			}
			catch (CancelledException ce)
			{
				showStatus("totaliser cancelled");
				roiToolkit.setStatus("totaliser cancelled");
			}
			catch (ROIException roie)
			{
				showStatus(roie.getMessage());
				roiToolkit.setStatus(roie.getMessage());
			}
			finally
			{
				// This runs after success, cancel and ROIException alike, so the counts are
				// balanced before done() runs.
				activeWorkers--;
				roiSet.addToCount(-1);
				if(viewableImage != null && roiSet.equals(viewableImage))
					if(roiSet.getAccumulatedCount() < 1)
						setWorkerActive(false);
			} // try/finally

			return null;

		} // doInBackground()

		/**
		 * Publish a count of the number of ROIs processed, for calling from computeStats().
		 *
		 * @throws CancelledException if the worker has been cancelled by the user.
		 */
		void publishProgress(int counter)
			throws CancelledException
		{
			if(this.cancelFlag.isSet())
			{
				throw new CancelledException("cancelled");
			}
			this.publish(counter); // send new counter value to process()
		} // publishProgress() method

		/*
		 * Handle the worker publishing intermediate values.
		 * <p>
		 * This is called when publish() is called during computeStats(). We use this to
		 * update the progress monitor.
		 *
		 * @param chunks a list of intermediate values; the last one is shown.
		 */
		@Override
		protected void process(List chunks)
		{
			int latestROICount = (Integer) chunks.get(chunks.size() - 1);
			if(this.progressMonitor.isCanceled() || this.isCancelled())
			{
				this.cancelFlag.set();
			}
			else
			{
				this.progressMonitor.setNote("Processed " + Integer.toString(latestROICount) + " ROIs");
				this.progressMonitor.setProgress(latestROICount);
			} // if
		} // process() method

		/**
		 * Handle the worker completing.
		 * <p>
		 * Generates the report if the totals were computed.
		 */
		@Override
		public void done()
		{
			this.progressMonitor.close();

			// reportLines stays null after a cancel or an ROIException, so no report is offered in
			// those cases.
			if(this.reportLines != null)
			{
				try
				{
					ReportGenerator reportGenerator = ReportGenerator.getInstance(roiToolkit,
																				  this.reportLines,
																				  "ROI Totaliser",
																				  this.imageName);
					// A null generator means the user declined to produce the report.
					if(reportGenerator == null)
					{
						showStatus("report generation cancelled");
					}
					else
					{
						writeReport(reportGenerator, this.roiSet, this.imageName, this.roiCount,
									this.totalArea, this.hasPixelSize);
					} // if
				}
				catch (IOException ioe)
				{
					showError("could not create report: " + ioe.getMessage());
					showStatus("could not create report");
				}
				catch (DocumentException de)
				{
					showError("could not create report: " + de.getMessage());
					showStatus("could not create report");
				} // try/catch
			} // if

		} // done() method

	} // class RoiTotaliser 

	void writeReport(ReportGenerator reportGenerator, ViewableImage roiSet, String imageName,
					 int roiCount, double totalArea, boolean hasPixelSize)
	{
		try
		{
			com.lowagie.text.Font boldFont = new com.lowagie.text.Font();
			boldFont.setStyle(com.lowagie.text.Font.BOLD);

			// The warning is added first and in bold, so it comes before every figure in the
			// report.
			if(!hasPixelSize)
			{
				Chunk chunk = new Chunk("N.B. The following data are invalid because the image does not valid valid pixel size information!",
										boldFont);
				reportGenerator.addParagraph(chunk);
			}

			reportGenerator.addParagraph("Image source=\"" + imageName + "\"");
			// Missing patient fields are shown as "unknown" rather than left out.
			reportGenerator.addParagraph("Patient name=" + (roiSet.getPatientName() != null ? roiSet.getPatientName() :
					"unknown"));
			reportGenerator.addParagraph("Patient ID=" + (roiSet.getPatientID() != null ? roiSet.getPatientID() :
					"unknown"));
			reportGenerator.addParagraph("Scan date/time=" +
										 (roiSet.getScanDate() != null ?
										  dateFormat.format(roiSet.getScanDate()) :
										  "unknown"));
			reportGenerator.addParagraph("Pixel width=" +
										 LocaleIndependentFormats.sixDPFormat.format(roiSet.getPixelXSize()) +
										 " mm");
			reportGenerator.addParagraph("Pixel height=" +
										 LocaleIndependentFormats.sixDPFormat.format(roiSet.getPixelYSize()) +
										 " mm");
			// Unlike the volume line below, a missing slice thickness drops this line altogether
			// rather than printing N/A.
			try
			{
				reportGenerator.addParagraph("Pixel depth=" +
											 LocaleIndependentFormats.sixDPFormat.format(roiSet.getSliceThickness()) +
											 " mm");
			}
			catch (ParameterNotSetException pne)
			{
				// slice thickness not set: leave it out
			} // try/catch
			reportGenerator.addParagraph("Number of ROIs=" + Integer.toString(roiCount));
			reportGenerator.addParagraph("Total ROI area=" + LocaleIndependentFormats.sixDPFormat.format(totalArea) + " square mm");
			try
			{
				// Volume uses getPixelZSize(), not the slice thickness printed above; for example,
				// 150 square mm × 3 mm = 450 cubic mm.
				double volume = roiSet.getPixelZSize() * totalArea;        // may throw ParameterNotSetException
				reportGenerator.addParagraph("Total ROI volume=" +
											 LocaleIndependentFormats.sixDPFormat.format(volume) +
											 " cubic mm");
			}
			catch (ParameterNotSetException pne)
			{
				reportGenerator.addParagraph("Total ROI volume=N/A");
			} // try/catch

			reportGenerator.generateReport();
			roiToolkit.setStatus("report written");
		}
		catch (DocumentException de)
		{
			showError("problem writing report: " + de.getMessage());
			roiToolkit.setStatus("report has not been saved");
			showStatus("report has not been saved");
		}
		catch (IOException ioe)
		{
			showError("problem writing report: " + ioe.getMessage());
			roiToolkit.setStatus("report has not been saved");
			showStatus("report has not been saved");
		} // try/catch

	} // writeReport() method

	boolean hasSaveableRois()
	{
		// Saving is offered only when a set exists, holds new ROIs and is marked modified.
		return this.viewableImage != null && this.viewableImage.hasNewROIs() && this.viewableImage.isModified();
	} // hasSaveableRois() method

	boolean hasRoiSet()
	{
		return this.viewableImage != null && this.viewableImage.isStatsStale();
	} // hasRoiSet() method

	/**
	 * Called to start interactive creation of an ROI.
	 * <p>
	 * This sets the GUI into a state where the user can interactively draw an ROI in the viewer window.
	 *
	 * @param className the class of ROI to create. For click interaction it must be one of {@link ContourROI}, {@link Marker}.
	 */
	void startInteractiveRoi(Class className)
	{
		// Stored before the reflective lookup, so it changes even if the lookup throws.
		this.roiClass = className;

		// invoke the getCreateInteractionType() in a ROI subclass using reflection
		try
		{
			// getDeclaredMethod finds only a no-argument method declared directly on this class.
			// An inherited one is not found, and that ends in the InternalError below.
			Method method = className.getDeclaredMethod("getCreateInteractionType");
			// The class object is passed as the receiver. That works only if
			// getCreateInteractionType is static, because Java ignores the receiver argument when
			// invoking a static method.
			this.interactionType = (InteractionType) method.invoke(className);
		}
		catch (NoSuchMethodException nsme)
		{
			throw new InternalError("couldn't invoke getCreateInteractionType on " + className.getSimpleName() +
									": " + nsme.getMessage());
		}
		catch (InvocationTargetException ite)
		{
			throw new InternalError("couldn't invoke getCreateInteractionType on " + className.getSimpleName() +
									": " + ite.getMessage());
		}
		catch (IllegalAccessException iae)
		{
			throw new InternalError("couldn't invoke getCreateInteractionType on " + className.getSimpleName() +
									": " + iae.getMessage());
		} // try/catch

		// Interaction is switched on before the prompt is chosen, for every interaction type,
		// including the default branch.
		this.setInteractionActive(true);

		// If the reflective call returned null, this switch would throw NullPointerException.
		switch (this.interactionType)
		{
			case CLICK:
				// Class equality is exact: any other class with CLICK interaction, including a
				// subclass of ContourROI or Marker, ends in InternalError. The contour prompt
				// depends on edge detection and falls back to the start-point prompt when no
				// toolkit is open.
				if(className.equals(ContourROI.class))
					if(this.roiToolkit != null && this.roiToolkit.isEdgeDetectionOn())
						showStatus("click on an edge on the selected slice; Esc to cancel");
					else
						showStatus("click on the selected slice at the contour start point; Esc to cancel");
				else if(className.equals(Marker.class))
					showStatus("click on the selected slice; Esc to cancel");
				else
					throw new InternalError("cannot handle ROI " + className.getName() +
											" in createROIInteractive(ROI)");
				break;

			case CLICK_TYPE:
				showStatus("click on the selected slice and type text; <Enter> to finish; Esc to cancel");
				break;

			case CLICK_DRAG:
				showStatus("click, hold and drag to define; Esc to cancel");
				break;

			case CLICK_OUTLINE:
				showStatus("click or trace points around the shape; Esc to cancel");
				break;

			default:
				showStatus("sorry I can't help you: I don't know what your're trying to do");
				break;

		} // switch

	} // startInteractiveROI()

  private boolean creatingROI = false;                         // are we in the process of creating an ROI?
  private boolean cancelPending = false;                       // is a cancel operation pending?

  /**
   * Cancel the current Interaction.
   */
  void cancelInteraction() {
    // Does nothing unless an interaction is active, so it is safe to call from every exit path of
    // the mouse handling below.
    if (this.isInteractionActive()) {
      this.cancelPending = false;
      try {
        if (this.interactionType == InteractionType.CLICK) {
          // A running contour worker is cancelled and then waited for before the display's contour
          // is cancelled, so the worker is finished before the display is reset. Failures while
          // waiting only reach the status line.
          if (this.contourWorker != null) {
            if (!this.contourWorker.isDone()) {
              this.contourWorker.doCancel();
              try {
                this.contourWorker.get(); // wait for it to complete
              } catch (InterruptedException e) {
                this.showStatus("interrupted");
              } catch (CancellationException e) {
                this.showStatus("cancelled");
              } catch (ExecutionException e) {
                this.showStatus(e.getMessage());
              }
            }
          }
          // This runs for every CLICK interaction, including when no worker was ever started.
          this.viewableImage.cancelContour(this.viewableImage.getImageCanvas().getGraphics());
        } else if (this.interactionType.equals(InteractionType.CLICK_TYPE)) {
          // The create*Roi calls below get a null point and false flags while the interaction is
          // abandoned. Their ROIException and DisplayException are ignored, so the cleanup after
          // the try always runs.
          this.viewableImage.createTextRoi(
                  this,
                  this.viewableImage.getImageCanvas().getGraphics(),
                  null,
                  false,
                  null);
        } else if (this.interactionType.equals(InteractionType.CLICK_DRAG)) {
          this.viewableImage.createDragRoi(this,
                  this.viewableImage.getImageCanvas().getGraphics(),
                  null,
                  false,
                  false);
        } else if (this.interactionType.equals(InteractionType.CLICK_OUTLINE)) {
          this.viewableImage.createOutlineRoi(this.roiClass,
                  this,
                  this.viewableImage.getImageCanvas().getGraphics(),
                  null,
                  false,
                  false);
        }
      } catch (ROIException | DisplayException ignored) {
      }
      // Only the region the display reports as changed is repainted. A null region means nothing
      // needs repainting.
      Rectangle dirtyRect = this.viewableImage.getDirtyRectangle();
      if (dirtyRect != null)
        this.viewableImage.getImageCanvas().repaint(dirtyRect);
      // This must come after the display calls above. It clears creatingROI, so later calls to
      // isInteractionActive() return false and the cursor goes back to the default.
      this.setInteractionActive(false);
      this.currentROI = null;
      this.roiClass = null;
      this.showStatus("action cancelled");
    }
  }

  /**
   * Sets the state of whether an ROI is being created.
   *
   * @param flag true if an ROI is being created, otherwise false.
   */
  public void setInteractionActive(boolean flag) {
    // Starting an interaction marks the frame busy (wait cursor). Ending it restores the cursors.
    if (flag) {
      this.creatingROI = true;
      this.startBusy();
    } else {
      // creatingROI is cleared before readyCursors() because readyCursors() picks the cross-hair
      // while an interaction is active. Reversing the order would leave the cross-hair showing.
      this.creatingROI = false;
      this.roiClass = null;
      this.readyCursors();
    }
    this.updateMenuEnablement();
    this.setInteractionMode(flag);
    // Editing is enabled in the ROI toolkit only while an interaction is active. The last argument
    // only says whether sliceIndex is set.
    if (this.roiToolkit != null) {
      this.roiToolkit.setEditingEnabled(flag,
              this.viewableImage,
              Jim.getRois(),
              this.sliceIndex != null);
    }
  } // setInteractionActive

  /**
   * Returns true if a user interaction with a slice is under way.
   */
  boolean isInteractionActive() {
    return this.creatingROI;
  }

  /**
   * Returns true if cancel is pending.
   */
  boolean isCancelPending() {
    return this.cancelPending;
  }

  /**
   * Sets the busy state of this frame (that should inhibit image edit menu actions).
   *
   * @param flag the new busy state.
   */
  @Override
  public void setBusy(final boolean flag) {
    // Does nothing until an image is displayed. The busy flag is changed while holding the
    // viewableImage lock.
    if (this.viewableImage != null) {
      synchronized (this.viewableImage) {
        this.busy = flag;
        if (this.roiToolkit == null) {
          // the ROI toolkit has not been opened, so there is nothing to enable or disable
        } else if (this.busy) {
          // While busy, the toolkit gets no display and no ROI list. When no longer busy, it gets
          // the current ones back.
          this.roiToolkit.setEditingEnabled(flag,
                  null,
                  null,
                  this.sliceIndex != null);
        } else {
          this.roiToolkit.setEditingEnabled(flag,
                  this.viewableImage,
                  Jim.getRois(),
                  this.sliceIndex != null);
        }
      } // synchronized(this.viewableImage)
    } // if (this.viewableImage != null)
  }

  /**
   * Returns true if the frame is currently busy.
   */
  boolean isBusy() {
    return this.busy;
  }

  /**
   * Returns true if there are any pending image or ROI operations.
   */
  boolean hasPendingOperations() {
    // True while activeWorkers is above zero.
    return this.activeWorkers > 0;
  }

  /**
   * Opens the movie frame.
   */
  void showMovieViewer() {
    // The movie frame is a single shared instance, created on first use.
    if (ViewerFrame.movieFrame == null) // no movie frame yet
    {
      ViewerFrame.movieFrame = new MovieFrame(this);
    }

    // The user is asked only when there is an image and the movie frame has no image key, holds a
    // different image (keys compared with compareTo), or the current image has been edited.
    // Otherwise the existing movie is just brought to the front.
    if (this.viewableImage != null &&        // we actually have an image
            (ViewerFrame.movieFrame.getImageKey() == null || // but no animated image key assigned, or ...
                    (this.getImageKey() != null &&
                            ViewerFrame.movieFrame.getImageKey() != null &&
                            this.getImageKey().compareTo(ViewerFrame.movieFrame.getImageKey()) != 0) || // the keys aren't equal, or ...
                    (this.viewableImage != null &&
                            this.viewableImage.isModified())           // the image has been edited
            )) {
      switch (JOptionPane.showConfirmDialog(
              this,
              "Do you want to view the current image as a movie?")) {
        // YES reloads the movie from the current image with the same colour mapping, inversion and
        // complex mode.
        case JOptionPane.YES_OPTION:
          ViewerFrame.movieFrame.setInvertedColourMapping(invertColourMapping);
          ViewerFrame.movieFrame.setColourMapping(this.colourMappingPanel.getSelectedColourMapping());
          try {
            ViewerFrame.movieFrame.loadMovie(
                    new MovieLoader(this.viewableImage,
                            (ImageLoaderWorker) null,
                            this.colourMappingPanel.getSelectedColourMapping(),
                            invertColourMapping,
                            this.complexMode,
                            ViewerFrame.movieFrame),
                    this.getImageKey(),
                    this.getNativeColourMapping());
          } catch (InvalidImageException e) {
            // On a failed or cancelled load the method returns without showing the movie frame.
            this.showError("image could not be loaded: " + e.getMessage());
            this.showStatus("image could not be loaded");
            return;
          } catch (CancelledException e) {
            this.showStatus("image load cancelled");
            return;
          }
          break;

        // NO shows the movie frame with whatever it already holds.
        case JOptionPane.NO_OPTION:
          break;

        // Cancel or closing the dialog leaves the movie frame hidden.
        default:
          return;
      }
    }
    ViewerFrame.movieFrame.setState(Frame.NORMAL);
    ViewerFrame.movieFrame.setVisible(true);
  }

  /**
   * Opens the DTI Analysis window.
   */
  void showDtiWindow() {
    // The DTI frame is static, so it is created once and shared by all display frames.
    if (diffusionFrame == null) // no DTI frame created yet
      diffusionFrame = new DiffusionFrame(this);

    diffusionFrame.setState(Frame.NORMAL);
    diffusionFrame.setVisible(true);
  }

  /**
   * Opens the 3D viewer.
   */
  void show3DViewer() {
    // The 3-D viewer is static as well, created once on first use.
    if (viewer3D == null)           // 3D viewer not yet created
      viewer3D = new ImageDisplayFrame3D(this);

    viewer3D.setState(Frame.NORMAL);
    viewer3D.setVisible(true);
  }

  @Override
  void showSplash() {
    SplashDialog splash = new SplashDialog(this,
            "Jim",
            Jim.license,
            Jim.splashEnabled);
    splash.setVisible(true);
  }
  
  @Override
  void showDisclaimer() {
    DisclaimerDialog sd = new DisclaimerDialog(this);
  }

  @Override
  public void setColourMapping(final ColourMapping colourMapping) {
    super.setColourMapping(colourMapping);
    this.refreshOverlay();
    // The overlay is always refreshed. Contrast and the mprFrame are updated only while that
    // panel exists.
    if (this.mprFrame != null) {
      this.updateContrast();
      this.mprFrame.setColourMapping(colourMapping);
    }
  }

  @Override
  public void setInvertedColourMapping(boolean flag) {
    super.setInvertedColourMapping(flag);
    this.refreshOverlay();
    this.updateContrast();
  }

  @Override
  public void updateOverlays() {
    super.updateOverlays();
    if (this.mprFrame != null)
      this.mprFrame.updateOverlayInterpolators();
  }

  @Override
  public void refreshColourMapping() {
    super.refreshColourMapping();
    this.refreshOverlay();
    if (this.mprFrame != null) {
      this.mprFrame.updateOverlayInterpolators();
      this.updateContrast();
    }
  }


  /**
   * The current ROI selection has changed.
   *
   * @param message a status message.
   */
  @Override
  public void roiSelectionChanged(final String message) {
    super.roiSelectionChanged(message);
    if (this.viewableImage != null) {
      if (this.roiToolkit != null) {
        if (this.roiToolkit.isStatisticsShown()) {
          // With nothing selected, all ROIs are used. Statistics are updated only when exactly one
          // ROI results, so a single ROI on the slice counts as selected.
          List roiList = this.viewableImage.getSelectedROIs();
          if (roiList == null)
            roiList = this.viewableImage.getAllROIs();

          if (roiList != null &&
                  roiList.size() == 1) { // only update for single ROI selection

            ROI roi = (ROI) roiList.get(0);

            Integer slice = this.viewableImage.getSelectedSlice();
            // No slice selected gives an audible signal and no statistics.
            if (slice == null) {
              Beep.boop();
              return;
            }
            int s = slice;

            ROIStats stats = null;
            if (this.roiToolkit.isStatisticsShown()) {
              int nCols = this.viewableImage.getNCols();
              int nRows = this.viewableImage.getNRows();
              // This is the start of the slice in the flat pixel array. For example, 256 x 256
              // pixels on slice 3 gives 256*256*3 = 196608.
              int sliceOffset = nCols * nRows * s;
              try {
                stats = roi.getStats(viewableImage.getPix(),
                        viewableImage.getPixelDataType(),
                        nCols,
                        nRows,
                        sliceOffset,
                        viewableImage.getPixelXSize(),
                        viewableImage.getPixelYSize(),
                        this.complexMode);
              } catch (ROIException e) {
                // On failure stats stays null and updateStats is still called with it.
                System.err.println(e.getMessage());
              }
            }

            this.roiToolkit.updateStats(roi,
                    stats,
                    s,
                    this.viewableImage.getIntensityScaling(),
                    this.viewableImage.getPixelXSize(),
                    this.viewableImage.getPixelYSize(),
                    this.viewableImage.getPixelDataType(),
                    this.complexMode);

          } // roiList != null && roiList.size()==1
        } // if (isStatisticsShown)
      } // if (this.roiToolkit != null)
    } // if (this.viewableImage != null)
  } // roiSelectionChanged()


  /**
   * Change the slice selected in this frame.
   *
   * @param slice the arrow key that moves the selection (KeyEvent.VK_LEFT, VK_RIGHT, VK_UP or VK_DOWN).
   */
  void changeSlice(final int slice) {
    if (this.viewableImage != null) {
      // if edit mode is changing
      boolean redrawSlice = false;
      // When the toolkit's edit mode differs from the display's, the selection is cleared. The
      // dirty region is repainted only if the display says a redraw is needed.
      if (this.roiToolkit != null &&
              this.roiToolkit.isVisible() &&
              this.viewableImage.updateEditMode(false, this.roiToolkit.isEditMode())) {
        this.viewableImage.clearSelection();
        redrawSlice = redrawSlice || this.viewableImage.isRedrawNeeded(); // status has changed
      }
      if (redrawSlice) {
        Rectangle dirtyRect = this.viewableImage.getDirtyRectangle();
        if (dirtyRect != null)
          this.viewableImage.getImageCanvas().repaint(dirtyRect);
      }
      this.updateROIStats();
      this.updateIntensityProfile();
      this.updateROIDisplay();
      // Dependent windows are told there is no ROI, because their ROI belonged to the old slice.
      if (this.fitterFrame != null) {
        this.fitterFrame.setROI((ROI) null);
      }
      if (this.perfusionAnalysis != null) {
        this.perfusionAnalysis.showResponse((ROI) null);
      }
      if (this.dceMriWindow != null) {
        this.dceMriWindow.showResponse((ROI) null);
      }
      if (this.timeSeriesFrame != null) {
        this.timeSeriesFrame.showResponse((ROI) null);
      }

      // The slice is changed only after all dependent windows have been reset.
      this.viewableImage.setSlice(slice, this.viewableImage.getImageCanvas());
      this.updateSliceDisplay();
    }
  } // changeSlice()

  /**
   * Set the slice index.
   *
   * @param newSlice the requested slice index.
   */
  void selectSlice(final Integer newSlice) {
    if (this.viewableImage != null) {
      Integer currentSlice = this.viewableImage.getSelectedSlice();
      // Selecting the slice already shown does nothing. newSlice is unboxed here, so it must not
      // be null while a slice is selected.
      if (currentSlice != null) {
        if (newSlice.intValue() == currentSlice.intValue())
          return;
      }
      boolean redrawSlice = false;
      // if edit mode is changing
      if (this.roiToolkit != null &&
              this.roiToolkit.isVisible() &&
              this.viewableImage.updateEditMode(false, this.roiToolkit.isEditMode())) {
        this.viewableImage.clearSelection();
        redrawSlice = redrawSlice || this.viewableImage.isRedrawNeeded(); // status has changed
      }
      if (redrawSlice) {
        Rectangle dirtyRect = this.viewableImage.getDirtyRectangle();
        if (dirtyRect != null)
          this.viewableImage.getImageCanvas().repaint(dirtyRect);
      }
      this.updateROIStats();
      this.updateIntensityProfile();
      this.updateROIDisplay();
      if (this.fitterFrame != null) {
        this.fitterFrame.setROI((ROI) null);
      }
      if (this.perfusionAnalysis != null) {
        this.perfusionAnalysis.showResponse((ROI) null);
      }
      if (this.dceMriWindow != null) {
        this.dceMriWindow.showResponse((ROI) null);
      }
      if (this.timeSeriesFrame != null) {
        this.timeSeriesFrame.showResponse((ROI) null);
      }

      try {
        // A DisplayException is ignored, and then updateSliceDisplay() is not called for this
        // change.
        this.viewableImage.setSelectedSlice(newSlice, this.viewableImage.getImageCanvas());
        this.updateSliceDisplay();
      } catch (DisplayException e) {
        // do nothing
      }
    }
  } // scrollSlices()

  /**
   * The display has changed the slice that is selected - update any other things.
   */
  void updateSliceDisplay() {
    // viewableImage must be non-null here, because it is used without a check.
    this.refreshSliceSelection();
    this.refreshStatus();
    boolean flag = this.viewableImage.hasSelectedSlice();
    Integer slice = this.viewableImage.getSelectedSlice();
    if (slice != null) {
      // there is a slice selected
      if (flag)               // the state changed
        this.showStatus("slice " + (slice + 1) + " selected");
      // Particle analysis is only possible with a slice selected.
      if (this.particleAnalyser != null) {
        this.particleAnalyser.analysisButton.setEnabled(true);
      }
      if (this.infoPanel.isVisible() &&
              this.infoPanel instanceof SliceInfoPanel) { // the info panel is currently being displayed
        this.infoPanel.setSliceInfo(slice,
                this.viewableImage.getSliceInfo());
      }
      this.refreshOverlay();
    } else { // no slice is selected
      this.showStatus("no slice selected");
      if (this.particleAnalyser != null) {
        this.particleAnalyser.analysisButton.setEnabled(false);
      }
      if (this.infoPanel.isVisible() &&
              this.infoPanel instanceof SliceInfoPanel) { // the info panel is currently being displayed
        this.infoPanel.setSliceInfo(0, null);
      }
    }

    if (this.roiToolkit != null) {
      this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
    }
  } // updateSliceDisplay()

  /**
   * Re-draw all the menus, e.g. in case the ROI or image lists have changed.
   */
  void refreshMenus() {
    if (this.roiToolkit != null)
      this.roiToolkit.updateMenus(this.viewableImage, Jim.getRois());
  }

  @Override
  public void readyCursors() {
    Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    // The default cursor is used when idle, the cross-hair during an interaction, and the erase
    // cursor while a cancel is pending. The ROI toolkit gets the same cursor as this frame.
    if (this.isInteractionActive()) {
      if (this.isCancelPending())
        cursor = MainDisplayFrame.eraseCursor;
      else
        cursor = Jim.crossHairCursor;
    }

    this.setCursor(cursor);
    if (this.roiToolkit != null) {
      this.roiToolkit.setCursor(cursor);
    }
  } // readyCursors()

  @Override
  public void busyCursors() {
    super.busyCursors();
    if (this.roiToolkit != null) {
      this.roiToolkit.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
  }


  @Override
  public void startBusy() {
    super.startBusy();

    if (this.roiToolkit != null) {
      this.roiToolkit.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
  }

  @Override
  public void showWaitCursor() {
    super.showWaitCursor();
    if (this.roiToolkit != null) {
      this.roiToolkit.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
  }


  /**
   * The Action listener for the Analysis menu.
   */
  private final class AnalysisMenuListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent event) {
      String actionCommand = event.getActionCommand();
      // The labels must match the Analysis menu item text exactly. An unmatched command is
      // silently ignored.
      if (actionCommand.compareTo("ROI Analysis") == 0) {
        MainDisplayFrame.this.showROIToolkit();
        return;
      }
      if (actionCommand.compareTo("Brain Finder") == 0) {
        MainDisplayFrame.this.showBrainFinder();
        return;
      }
      if (actionCommand.compareTo("Brain Perfusion") == 0) {
        MainDisplayFrame.this.showPerfusionFrame();
        return;
      }
      if (actionCommand.compareTo("DCE-MRI") == 0) {
        MainDisplayFrame.this.showPerfusionModel();
        return;
      }
      if (actionCommand.compareTo("Particle Analysis") == 0) {
        MainDisplayFrame.this.showParticleAnalysis();
        return;
      }
      if (actionCommand.compareTo("Fuzzy Connections") == 0) {
        MainDisplayFrame.this.showFuzzyConnections();
        return;
      }
      if (actionCommand.compareTo("MS Lesion Finder") == 0) {
        MainDisplayFrame.this.showMSLesionFinder();
        return;
      }
      if (actionCommand.compareTo("Masker") == 0) {
        MainDisplayFrame.this.showMaskFrame();
        return;
      }
      if (actionCommand.compareTo("Image Algebra") == 0) {
        MainDisplayFrame.this.showAlgebraFrame();
        return;
      }
      if (actionCommand.compareTo("Image Least-Squares Fitter") == 0) {
        MainDisplayFrame.this.showFitter();
        return;
      }
      if (actionCommand.compareTo("Image Registration") == 0) {
        MainDisplayFrame.this.showRegister();
        return;
      }
      if (actionCommand.compareTo("Time Series Registration") == 0) {
        MainDisplayFrame.this.showRegistration();
        return;
      }
      if (actionCommand.compareTo("Uniformity Correction") == 0) {
        MainDisplayFrame.this.showUniformity();
        return;
      }
      if (actionCommand.compareTo("Movie") == 0) {
        MainDisplayFrame.this.showMovieViewer();
        return;
      }
      if (actionCommand.compareTo("DTI Analysis") == 0) {
        MainDisplayFrame.this.showDtiWindow();
        return;
      }
      if (actionCommand.compareTo("3-D Viewer") == 0) {
        MainDisplayFrame.this.show3DViewer();
        return;
      }
    } // actionPerformed()

  } // private class AnalysisMenuListener


	/**
	 * The mouse listener for the current image - listens for clicks on the image.
	 */
	private final class ImageMouseListener implements MouseListener
	{
    /**
     * Called when the mouse has been clicked on the image.
     *
     * @param event the mouse event.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
      if (MainDisplayFrame.this.viewableImage != null) {

        // Only clicks that include the left button are handled. Click counts other than 1 and 2
        // are ignored.
        if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) { // left button
          Integer slice = MainDisplayFrame.this.viewableImage.getSelectedSlice();
          switch (event.getClickCount()) {
            case 1:
              // A single click starts a point only while an ROI is being created, a slice is
              // selected, and the ROI toolkit is visible.
              if (slice != null) {
                if (MainDisplayFrame.this.roiToolkit != null) { // the main viewer has a ROI toolkit
                  if (MainDisplayFrame.this.roiToolkit.isVisible()) { // the ROI toolkit is being displayed
                    if (MainDisplayFrame.this.creatingROI) {
                      if (slice != null) {
                        try {
                          // If the start point cannot be placed, the click is dropped and the
                          // status is left unchanged.
                          MainDisplayFrame.this.viewableImage.startRoi(event.getPoint(), slice);
                        } catch (DisplayException e) {
                          return;
                        }
                        if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_DRAG)) {
                          MainDisplayFrame.this.showStatus("click, hold and drag to define the line; Esc to cancel");
                        } // if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_DRAG))
                        else if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_TYPE)) {
                          MainDisplayFrame.this.showStatus("type text - press <Enter> to finish; Esc to cancel");
                          try {
                            // The canvas takes focus so that typed keys reach the text ROI.
                            MainDisplayFrame.this.viewableImage.getImageCanvas().requestFocus();
                            MainDisplayFrame.this.showWaitCursor();
                            // A non-null result means the text ROI is complete, so the interaction
                            // is ended at once. On failure the interaction is cancelled as well.
                            if (MainDisplayFrame.this.viewableImage.createTextRoi(MainDisplayFrame.this,
                                    MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
                                    event.getPoint(),
                                    false,
                                    null) != null) {
                              MainDisplayFrame.this.cancelInteraction();
                              MainDisplayFrame.this.showStatus("text added");
                            }
                          } catch (ROIException e) {
                            MainDisplayFrame.this.cancelInteraction();
                            MainDisplayFrame.this.showStatus("text creation failed: " + e.getMessage());
                          } catch (DisplayException e) {
                            MainDisplayFrame.this.cancelInteraction();
                            MainDisplayFrame.this.showStatus("text creation failed: " + e.getMessage());
                          }
                        } // if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_TYPE))
                        else if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_OUTLINE)) {
                          MainDisplayFrame.this.viewableImage.createOutlineRoi(MainDisplayFrame.this.roiClass,
                                  MainDisplayFrame.this,
                                  MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
                                  event.getPoint(),
                                  (event.getModifiers() & InputEvent.SHIFT_MASK) != 0,
                                  MainDisplayFrame.this.roiToolkit.isPixelSnapOn());
                          MainDisplayFrame.this.showStatus("double click to finish; Esc to cancel");
                        } // if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_OUTLINE))
                        else if (MainDisplayFrame.this.interactionType.equals(InteractionType.ERASE)) {
                          MainDisplayFrame.this.showStatus("press and draw to erase; double click to finish; Esc to cancel");
                        }
                      } // if (slice != null)
                    } // if (MainDisplayFrame.this.creatingROI)
                  } // if (MainDisplayFrame.this.roiToolkit.isVisible())
                } // if (MainDisplayFrame.this.roiToolkit != null)
              } // if (slice != null)
              break; // from case 1

            case 2: // a double left button click, so finish off edit or drawing
              // A double click during creation finishes the ROI. For other interaction types it
              // just ends them.
              if (MainDisplayFrame.this.creatingROI) {
                try {   // so we are in the process of creating or editing an ROI - finish it off
                  if (MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_OUTLINE)) {
                    // The ROI statistics are recomputed when the outline is finished.
                    boolean recompute = true;
                    try {
                      MainDisplayFrame.this.busyCursors();
                      MainDisplayFrame.this.showStatus("computing ROI statistics ...");
                      MainDisplayFrame.this.viewableImage.finishOutlineRoi(MainDisplayFrame.this.roiClass,
                              MainDisplayFrame.this,
                              MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
                              event.getPoint(),
                              (event.getModifiers() & InputEvent.SHIFT_MASK) != 0,
                              MainDisplayFrame.this.roiToolkit.isPixelSnapOn(),
                              recompute);
                      MainDisplayFrame.this.showStatus("ROI added; drag handles to reshape; shift-drag to rotate");
                    } catch (ROIException e) {
                      MainDisplayFrame.this.showError(e.getMessage());
                      MainDisplayFrame.this.showStatus(e.getMessage());
                      // After any failure only the dirty region is repainted, and the ROI is not
                      // reported as added.
                      Rectangle dirtyRect = MainDisplayFrame.this.viewableImage.getDirtyRectangle();
                      if (dirtyRect != null)
                        MainDisplayFrame.this.viewableImage.getImageCanvas().repaint(dirtyRect);
                    } catch (DisplayException e) {
                      MainDisplayFrame.this.showStatus("definition of ROI cancelled");
                      Rectangle dirtyRect = MainDisplayFrame.this.viewableImage.getDirtyRectangle();
                      if (dirtyRect != null)
                        MainDisplayFrame.this.viewableImage.getImageCanvas().repaint(dirtyRect);
                    } catch (CancelledException e) {
                      MainDisplayFrame.this.showStatus("definition of ROI cancelled");
                      Rectangle dirtyRect = MainDisplayFrame.this.viewableImage.getDirtyRectangle();
                      if (dirtyRect != null)
                        MainDisplayFrame.this.viewableImage.getImageCanvas().repaint(dirtyRect);
                    } finally {
                      // Cursors are restored whatever the outcome.
                      MainDisplayFrame.this.readyCursors();
                    }
                  } else if (MainDisplayFrame.this.interactionType.equals(InteractionType.ERASE)) {
                    MainDisplayFrame.this.showStatus("erase finished");
                  }
                } finally {
                  // This is in a finally block, so the interaction always ends on a double click,
                  // even if finishing throws.
                  MainDisplayFrame.this.setInteractionActive(false);
                }
              } // if (MainDisplayFrame.this.creatingROI)
              else { // it wasn't an ROI under construction - now we try some editing
                // A double click with no interaction under way can reopen a single selected
                // IrregularROI (not a CurvedLineROI) for editing. This needs the toolkit visible,
                // the frame not busy, and the click on a VertexHandle.
                if (MainDisplayFrame.this.roiToolkit != null) { // the main viewer has a ROI toolkit
                  if (MainDisplayFrame.this.roiToolkit.isVisible()) { // the ROI toolkit is being displayed
                    List roiList = MainDisplayFrame.this.viewableImage.getSelectedROIs();
                    if (roiList != null) {
                      if (roiList.size() == 1) { // a single ROI selected
                        if (roiList.get(0) instanceof IrregularROI) { // and that ROI is an IrregularROI
                          IrregularROI roi = (IrregularROI) roiList.get(0);
                          if (!(roi instanceof CurvedLineROI)) { // not for CurvedLineROIs

                            if (!MainDisplayFrame.this.isBusy()) { // not busy
                              // check whether the mouse position is on an existing VertexHandle
                              Handle handle = MainDisplayFrame.this.viewableImage.getHandleAt(event.getPoint());
                              if (handle != null) // the button clicked is over a handle
                              {
                                if (handle instanceof VertexHandle) { // we're a VertexHandle and we're on a handle
                                  VertexHandle vertexHandle = (VertexHandle) handle;
                                  try {
                                    MainDisplayFrame.this.busyCursors();
                                    // The selection is cleared before the vertex edit starts.
                                    MainDisplayFrame.this.viewableImage.clearSelection();
                                    if (MainDisplayFrame.this.viewableImage.beginVertexEdit(roi,
                                            vertexHandle,
                                            MainDisplayFrame.this)) // yes it's ok to edit this handle
                                    {
                                      // This turns the interaction on as a CLICK_OUTLINE on an
                                      // IrregularROI, so later single and double clicks add points
                                      // and finish it like a new outline.
                                      MainDisplayFrame.this.setInteractionActive(true);  // we are ready to add a point to the ROI, or finish it
                                      MainDisplayFrame.this.interactionType = InteractionType.CLICK_OUTLINE;
                                      MainDisplayFrame.this.roiClass = IrregularROI.class;
                                      MainDisplayFrame.this.showStatus("Irregular ROI opened; click to trace points; double click to finish; Esc to cancel");
                                      // Returning skips the selection handling below. The finally
                                      // block still runs readyCursors(), which shows the
                                      // cross-hair because an interaction is now active.
                                      return;
                                    }
                                  } finally {
                                    MainDisplayFrame.this.readyCursors();
                                  }
                                } // it's an VertexHandle
                              } // if(handle != null)
                            } // if (!MainDisplayFrame.this.isBusy())
                          } // can't edit the CurvedLineROI
                        } // ROI is an IrregularROI
                      } // if (roiList.size() = 1)
                    } // if (roiList != null)
                  } // if (MainDisplayFrame.this.roiToolkit.isVisible())

                  // When no vertex edit began, edit mode is synchronised and dependent windows
                  // drop their ROI, as when changing slice.
                  if (MainDisplayFrame.this.roiToolkit.isVisible()) { // the ROI toolkit is being displayed
                    if (MainDisplayFrame.this.viewableImage.updateEditMode(false, MainDisplayFrame.this.roiToolkit.isEditMode())) {
                      MainDisplayFrame.this.viewableImage.clearSelection();
                    }
                    MainDisplayFrame.this.updateROIStats();
                    MainDisplayFrame.this.updateIntensityProfile();
                    MainDisplayFrame.this.updateROIDisplay();
                    if (MainDisplayFrame.this.fitterFrame != null) {
                      MainDisplayFrame.this.fitterFrame.setROI((ROI) null);
                    }
                    if (MainDisplayFrame.this.perfusionAnalysis != null) {
                      MainDisplayFrame.this.perfusionAnalysis.showResponse((ROI) null);
                    }
                    if (MainDisplayFrame.this.dceMriWindow != null) {
                      MainDisplayFrame.this.dceMriWindow.showResponse((ROI) null);
                    }
                    if (MainDisplayFrame.this.timeSeriesFrame != null) {
                      MainDisplayFrame.this.timeSeriesFrame.showResponse((ROI) null);
                    }
                  } // if (MainDisplayFrame.this.roiToolkit.isVisible())
                } // if (MainDisplayFrame.this.roiToolkit != null)
                    // finally we pass the double click on to the image display, so it can handle selection of ROIs
                boolean multipleSelection = event.isShiftDown();
                // Shift-double-click adds to the selection instead of replacing it. The slice
                // display is then refreshed so status and menus follow the new selection.
                MainDisplayFrame.this.viewableImage.handleMousePress(event.getPoint(),
                        MainDisplayFrame.this.viewableImage.getImageCanvas(),
                        multipleSelection);
                MainDisplayFrame.this.updateSliceDisplay();
              } // else
              break; // from 'case 2'

          } // switch(event.getClickCount())
        } // if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) // if left button
      } // if (MainDisplayFrame.this.viewableImage != null)
    } // mouseClicked(MouseEvent)

		@Override
		public void mousePressed(final MouseEvent evt)
		{
			// Presses are ignored entirely while no image is shown.
			if (MainDisplayFrame.this.viewableImage == null || !MainDisplayFrame.this.viewableImage.hasImage())
			{ // just a sanity check
				return;
			}

			// remember the slice number
			Integer sliceNumber = MainDisplayFrame.this.viewableImage.getSelectedSlice();

			if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
			{ // press of button 1
				// The press point is kept so that mouseReleased can tell a drag from a plain
				// click, and so that handle and ROI hit tests use the same point.
				MainDisplayFrame.this.mousePoint = evt.getPoint();

				if (MainDisplayFrame.this.roiToolkit != null  &&
					MainDisplayFrame.this.roiToolkit.isVisible())
				{ // ROI Toolkit window is open - deal with the ROI
					if (MainDisplayFrame.this.creatingROI)
					{ // we are in click or click-drag mode, define a ROI
						if (sliceNumber == null)
						{
							Beep.boop();
							MainDisplayFrame.this.showStatus("click inside the selected slice; Esc to cancel");
							return;
						}
						// The pixel coordinates are thrown away here. The call only serves to
						// raise OutOfSliceException, which refuses presses outside the selected
						// slice while keeping the interaction alive for another try or Esc.
						try
						{
							MainDisplayFrame.this.viewableImage.toPixelCoordinates(MainDisplayFrame.this.mousePoint,
																	  sliceNumber);
						}
						catch (OutOfSliceException e)
						{ // click was outside an image - do nothing!
							Beep.boop();
							MainDisplayFrame.this.showStatus("click inside the selected slice; Esc to cancel");
							return;
						}

						// clicked inside the image, define the ROI
						switch (MainDisplayFrame.this.interactionType)
						{
							// A line ROI is started on press with the final flag false. Drag
							// events redraw it with false, and the release calls defineLineROI
							// again with true to fix the end at the release point.
							case CLICK_DRAG:
								try
								{
									MainDisplayFrame.this.viewableImage.defineLineROI(MainDisplayFrame.this,
																	MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
																	MainDisplayFrame.this.mousePoint,
																	MainDisplayFrame.this.roiToolkit.isPixelSnapOn(),
																	false);
									MainDisplayFrame.this.showStatus("hold and drag to define; Esc to cancel");
								}
								catch (OutOfSliceException e)
								{
									Beep.boop();
									MainDisplayFrame.this.showStatus("press hold and drag to define Line ROIs");
								}
								catch (ROIException e)
								{
									MainDisplayFrame.this.showError("could not create Line ROI: " + e.getMessage());
									MainDisplayFrame.this.showStatus("could not create Line ROI");
								}
								break;

							// The Shift state is passed through with each outline point. The
							// status text tells the user to finish with a double click.
							case CLICK_OUTLINE:
								MainDisplayFrame.this.viewableImage.defineOutlineROI(MainDisplayFrame.this.roiClass,
																MainDisplayFrame.this,
																MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
																MainDisplayFrame.this.mousePoint,
																(evt.getModifiers() & InputEvent.SHIFT_MASK) != 0, // shift-click?
																MainDisplayFrame.this.roiToolkit.isPixelSnapOn());
								MainDisplayFrame.this.showStatus("double click to finish; Esc to cancel");
								break;

							// Erasing is applied at the press point, and again at every drag point
							// in mouseDragged.
							case ERASE:
								try
								{
									MainDisplayFrame.this.viewableImage.eraseAt(
																		 MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
																		 MainDisplayFrame.this.mousePoint,
																		 MainDisplayFrame.this.roiToolkit.getPenSize());
									MainDisplayFrame.this.showStatus("double click to finish; Esc to cancel");
								}
								catch (OutOfSliceException e)
								{ // user clicked outside the image
									MainDisplayFrame.this.showStatus("click inside the selected slice; Esc to cancel");
									return;
								}
								break;

							default:
								break;
						}
					}
					else
					{ // we are NOT creating a ROI - we must be editing or selecting one or more ROIs
						boolean extendSelect = evt.isShiftDown(); // selection extension/removal click?
						boolean editClick = evt.isControlDown();

						java.util.List<ROI> selectedROIs = MainDisplayFrame.this.viewableImage.getSelectedROIs();
						Handle handle = null;
						if (selectedROIs != null &&
							!MainDisplayFrame.this.isBusy() &&
							(handle = MainDisplayFrame.this.viewableImage.getHandleAt(MainDisplayFrame.this.mousePoint)) != null)
						{ // we selected a handle - note it for later use in drag
							// Shift-click deletes and Ctrl-click inserts a vertex. Both need
							// exactly one selected ROI, and that ROI must be in EDIT_OUTLINE
							// state. Any other handle press falls through to grabbing the handle
							// for a drag.
							if ((extendSelect || editClick) &&
							    (selectedROIs.size() == 1) &&
								(selectedROIs.get(0).getState() == ROIState.EDIT_OUTLINE))
							{ // ROI in Edit Outline mode - ready to modify a vertex
								// The clone is taken before the vertex change, so the undo entry
								// holds the old outline while the live list holds the new one. The
								// IrregularROI casts run only under the single-ROI EDIT_OUTLINE
								// condition above.
								ROI undoROI = (ROI)((IrregularROI)selectedROIs.get(0)).clone(); // this is the change to notify
								java.util.List<ROI> undoROIs = new LinkedList<>();
								undoROIs.add(undoROI);
								// When Shift is down, deleting the vertex is tried first.
								// Inserting is tried when Ctrl is down and no delete succeeded. An
								// undo entry is recorded only if one of them succeeds.
								if ((extendSelect && ((IrregularROI)selectedROIs.get(0)).deleteVertex((VertexHandle) handle)) ||
									(editClick && ((IrregularROI)selectedROIs.get(0)).insertTwoVertices((VertexHandle) handle)))
								{ // the vertex was deleted/inserted OK
									MainDisplayFrame.this.roiToolkit.pushUndo(ROIAction.EDIT_OUTLINE,
											undoROIs, selectedROIs);
									try
									{
										MainDisplayFrame.this.busyCursors();
										// The handles are recomputed because the vertex count
										// changed, and then only the dirty region is repainted.
										MainDisplayFrame.this.viewableImage.resetHandles(); // reset handle locations
										Rectangle dirtyRect = MainDisplayFrame.this.viewableImage.getDirtyRectangle();
										if (dirtyRect != null)
										{
											MainDisplayFrame.this.viewableImage.getImageCanvas().repaint(dirtyRect);
										}
										if (extendSelect)
										{
											MainDisplayFrame.this.showStatus("point deleted; Shift-click to delete; Ctrl-click to insert");
										}
										else
										{
											MainDisplayFrame.this.showStatus("point inserted; Shift-click to delete; Ctrl-click to insert");
										}
									}
									finally
									{
										MainDisplayFrame.this.readyCursors();
									}
								}
								else
								{ // error in inserting/deleting vertex
									Beep.boop();
									MainDisplayFrame.this.showStatus("cannot delete this point");
								}
							}
							else
							{ // ready to move a corner
								// The grabbed handle is kept for mouseDragged and mouseReleased.
								// The release handler clears it in its finally block once an edit
								// is committed.
								MainDisplayFrame.this.selectedHandle = handle;
								if (MainDisplayFrame.this.isBusy())
								{ // the user is about to change the ROIs - this isn't allowed
									MainDisplayFrame.this.showError("sorry, you can't alter ROIs: another task is working with ROIs");
									MainDisplayFrame.this.showStatus("ROI change disabled");
									return;
								}
								else
								{
									MainDisplayFrame.this.showStatus("grabbed handle");
								}
							}
						}
						else
						{ // did not sit on a handle
							try
							{
								MainDisplayFrame.this.busyCursors();
								// see whether we clicked on an ROI
								if (MainDisplayFrame.this.viewableImage.selectROIAt(MainDisplayFrame.this.mousePoint,
											extendSelect,
											MainDisplayFrame.this.roiToolkit.isEditMode(),
											MainDisplayFrame.this.roiToolkit.isDeletedROIsShown()) ||
									MainDisplayFrame.this.viewableImage.setAllSelected(false,
												MainDisplayFrame.this.roiToolkit.isEditMode()))
								{
									// selection changed
									selectedROIs = MainDisplayFrame.this.viewableImage.getSelectedROIs();
									// With nothing selected, the displayed ROIs stand in for the
									// selection. A slice showing exactly one ROI therefore still
									// passes that ROI to the linked frames.
									if (selectedROIs == null)
									{
										// no ROIs selected
										selectedROIs = MainDisplayFrame.this.viewableImage.getDisplayedROIs();
									}

									// The linked frames receive an ROI only when exactly one is in
									// play. With zero or several they are sent null.
									if (selectedROIs != null && selectedROIs.size() == 1)
									{ // a single ROI is currently selected
										if (MainDisplayFrame.this.fitterFrame != null)
										{
											MainDisplayFrame.this.fitterFrame.setROI(selectedROIs.get(0));
										}
										if (MainDisplayFrame.this.perfusionAnalysis != null)
										{
											MainDisplayFrame.this.perfusionAnalysis.showResponse(selectedROIs.get(0));
										}
										if (MainDisplayFrame.this.dceMriWindow != null)
										{
											MainDisplayFrame.this.dceMriWindow.showResponse(selectedROIs.get(0));
										}
										if (MainDisplayFrame.this.timeSeriesFrame != null)
										{
											MainDisplayFrame.this.timeSeriesFrame.showResponse(selectedROIs.get(0));
										}
									}
									else
									{ // either zero or more than one ROI is currently selected
										if (MainDisplayFrame.this.fitterFrame != null)
										{
											MainDisplayFrame.this.fitterFrame.setROI(
												(ROI)null);
										}
										if (MainDisplayFrame.this.perfusionAnalysis != null)
										{
											MainDisplayFrame.this.perfusionAnalysis.
												showResponse((ROI)null);
										}
										if (MainDisplayFrame.this.dceMriWindow != null)
										{
											MainDisplayFrame.this.dceMriWindow.
												showResponse((ROI)null);
										}
										if (MainDisplayFrame.this.timeSeriesFrame != null)
										{
											MainDisplayFrame.this.timeSeriesFrame.
												showResponse((ROI)null);
										}
									}
									MainDisplayFrame.this.updateROIStats();
									MainDisplayFrame.this.updateIntensityProfile();
									MainDisplayFrame.this.updateROIDisplay();
									// this resets the location of all the ROI handles
									MainDisplayFrame.this.viewableImage.resetHandles();
									// A null dirty region means there is nothing to repaint.
									// Otherwise only that rectangle is repainted.
									Rectangle dirtyRect = MainDisplayFrame.this.viewableImage.getDirtyRectangle();
									if (dirtyRect != null)
									{
										MainDisplayFrame.this.viewableImage.getImageCanvas().repaint(dirtyRect);
									}
									if (MainDisplayFrame.this.roiToolkit != null)
									{
										MainDisplayFrame.this.roiToolkit.updateMenus(MainDisplayFrame.this.viewableImage,
																					   Jim.getRois());
									}
									MainDisplayFrame.this.showStatus("selection changed");
								}
							}
							catch (ROIException e)
							{
								MainDisplayFrame.this.showError(e.getMessage());
								MainDisplayFrame.this.showStatus(e.getMessage());
								return;
							} // end of get ROI exception handler
							finally
							{
								MainDisplayFrame.this.readyCursors();
							}
						}
					} // end of section where we are not creating a new ROI
				} // end of code for when the ROI Toolkit window is open

				// The orthogonal-view cursor follows every button-1 press, whether or not the ROI
				// toolkit is open, unless an earlier branch returned.
				if (MainDisplayFrame.this.orthoViewsDialog != null)
				{ // in case we are in Orthogonal Mode, record the mouse point
					MainDisplayFrame.this.viewableImage.updateCursor(MainDisplayFrame.this.mousePoint,
											  MainDisplayFrame.this.viewableImage.getImageCanvas(),
											  MainDisplayFrame.this.orthoViewsDialog);
				} // end of Orthogonal Mode
			} // end of button1 press handling
			// ignore other button presses
		}

		@Override
		public void mouseReleased(final MouseEvent evt)
		{
			// Only button-1 releases are handled, and nothing happens without a selected slice.
			if (MainDisplayFrame.this.viewableImage == null ||  // just a sanity check
				(evt.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
			{ // we only react to button 1
				return;
			}

			// remember the slice number
			Integer sliceNumber = MainDisplayFrame.this.viewableImage.getSelectedSlice();
			if (sliceNumber == null)
			{ // just a sanity check
				return;
			}
			Point2D.Double ipp;

			if (MainDisplayFrame.this.creatingROI)
			{
				// we are in click or click-drag mode - create the ROI
				switch (MainDisplayFrame.this.interactionType)
				{
					// Single-click ROIs are created on release. The finally block always restores
					// the cursors and ends the interaction, even after an exception.
					case CLICK:
						try
						{
							ipp = MainDisplayFrame.this.viewableImage.toPixelCoordinates(evt.getPoint(), sliceNumber);
							int ncolumns = MainDisplayFrame.this.viewableImage.getNCols();
							int nrows = MainDisplayFrame.this.viewableImage.getNRows();

							boolean contour2D = false;
							boolean contour3D = false;
							if (MainDisplayFrame.this.roiToolkit != null)
							{
								contour2D = MainDisplayFrame.this.roiToolkit.isEdgeDetectionOn();
								contour3D = MainDisplayFrame.this.roiToolkit.isPropagate3DOn();
							}

							// A Text ROI is not built here. Only the typing prompt is shown.
							if (MainDisplayFrame.this.roiClass == Text.class)
							{
								MainDisplayFrame.this.showStatus("type text - press <Enter> to finish; Esc to cancel");
							}
							else if (MainDisplayFrame.this.roiClass == Marker.class)
							{ // it's a Marker - create and add it
								MainDisplayFrame.this.addROI(Marker.getInstance(ipp,
																	 MainDisplayFrame.this.roiToolkit.isPixelSnapOn(),
																	 ncolumns,
																	 nrows,
																	 MainDisplayFrame.this.viewableImage.getPixelXSize(),
																	 MainDisplayFrame.this.viewableImage.getPixelYSize(),
																	 MainDisplayFrame.this.roiToolkit.getROIMode(),
																	 ROIState.EDITABLE));
							}
							else if (MainDisplayFrame.this.roiClass == ContourROI.class)
							{
								// do contour worker cancellation
								if (MainDisplayFrame.this.contourWorker != null &&
									!MainDisplayFrame.this.contourWorker.isDone())
								{
									// A worker that is still running is cancelled and then awaited
									// before a new one starts. Interruption, cancellation and
									// execution failures only reach the status bar.
									MainDisplayFrame.this.contourWorker.doCancel();
									try
									{
										// wait for contour worker or cancellation
										MainDisplayFrame.this.contourWorker.get();
									}
									catch (InterruptedException ignored)
									{
										MainDisplayFrame.this.showStatus("interrupted");
									}
									catch (CancellationException ignored)
									{
										MainDisplayFrame.this.showStatus("cancelled");
									}
									catch (ExecutionException e)
									{
										MainDisplayFrame.this.showStatus(e.getMessage());
									}
								}

                                // The overlay is cleared before the full contour is started. The
                                // preview worker in previewContour passes true as its last
                                // argument and false for 3D, whereas this one passes false as its
                                // last argument and takes 3D from the toolkit.
                                MainDisplayFrame.this.viewableImage.clearOverlay(MainDisplayFrame.this.viewableImage.getImageCanvas().
									getGraphics());
								Object pix = MainDisplayFrame.this.viewableImage.getPix();
								(new ContourWorker(ipp,
												   contour2D,
												   contour3D,
												   pix,
												   MainDisplayFrame.this.viewableImage.getPixelDataType(),
												   MainDisplayFrame.this.complexMode,
												   ncolumns,
												   nrows,
												   sliceNumber,
												   MainDisplayFrame.this.viewableImage.getPixelXSize(),
												   MainDisplayFrame.this.viewableImage.getPixelYSize(),
												   MainDisplayFrame.this.roiToolkit.getROIMode(),
												   MainDisplayFrame.this,
												   false))
									.execute();
								MainDisplayFrame.this.showStatus("contouring started ...");
							}
							else
							{
								// Under CLICK, any ROI class other than Text, Marker and
								// ContourROI is reported as not creatable.
								MainDisplayFrame.this.showError("couldn't create " +
											MainDisplayFrame.this.roiClass.getName());
								MainDisplayFrame.this.showStatus("couldn't create " +
										MainDisplayFrame.this.roiClass.getName());
							}
						}
						catch (OutOfSliceException e)
						{
							MainDisplayFrame.this.showStatus("no image slice selected");
						}
						catch (ROIException e)
						{
							MainDisplayFrame.this.showError("couldn't create ROI: " +
										e.getMessage());
							MainDisplayFrame.this.showStatus("couldn't create ROI: " +
										e.getMessage());
						}
						finally
						{
							MainDisplayFrame.this.readyCursors();
							MainDisplayFrame.this.setInteractionActive(false);
						}
						break;

					// The erase is applied to a clone, and the undo list keeps the live ROI.
					// Comparing the two afterwards shows whether the eraser touched anything. If
					// it missed, the clone still equals the original, so the slice list is left
					// alone and no undo entry is made.
					case ERASE:
					  {
						// get the current state of the ROIs
						java.util.List<ROI> undoROIs = new LinkedList<>();
						undoROIs.add(MainDisplayFrame.this.currentROI);

						// generate the new ROIs
                        ROI tempROI = (ROI)MainDisplayFrame.this.currentROI.clone();
						java.util.List<ROI> newROIs = MainDisplayFrame.this.viewableImage.eraseROI(tempROI,
																				MainDisplayFrame.this.roiToolkit.getPenSize());
						if (!tempROI.equals(MainDisplayFrame.this.currentROI))
						{ // the existing ROI has been changed - remove it from the current ROI list
							// The original is removed from this slice's list before its pieces are
							// added. A piece identical to an ROI already on the slice is reported
							// and skipped, but it stays in the list handed to the undo entry.
							MainDisplayFrame.this.viewableImage.removeROI(
								MainDisplayFrame.this.currentROI);
							// add the new ROIs to the list (if any)
							for (int i = 0; i < newROIs.size(); i++)
							{
								ROI roi = newROIs.get(i);
								try
								{
									MainDisplayFrame.this.viewableImage.addROI(roi, sliceNumber.intValue(), true);
								}
								catch (ROIException e)
								{
									MainDisplayFrame.this.showError(e.getMessage());
								}
								catch (DuplicateROIException e2)
								{
									MainDisplayFrame.this.showError("this slice contains an identical ROI; ROI not added");
									MainDisplayFrame.this.showStatus("ROI not added");
								}
							}

							MainDisplayFrame.this.roiToolkit.pushUndo(ROIAction.ERASE,
														  undoROIs, newROIs);

							MainDisplayFrame.this.viewableImage.resetHandles();
						}
						// switch to erase mode to modify the ROI
						if (newROIs == null || newROIs.size() != 1)
						{ // If either no ROIs left, or more than one, then we abandon
							// this current ROI
							MainDisplayFrame.this.setInteractionActive(false);

							MainDisplayFrame.this.currentROI = null;
						}
						else
						{ // an ROI has been modified, make it editable below
							if (newROIs.size() == 1)
							{
								newROIs.get(0).setState(MainDisplayFrame.this.currentROI.getState());
								MainDisplayFrame.this.currentROI = newROIs.get(0);
							}
						}
						Rectangle dirtyRect = MainDisplayFrame.this.viewableImage.getDirtyRectangle();
						if (dirtyRect != null)
						{
							MainDisplayFrame.this.viewableImage.getImageCanvas().repaint(dirtyRect);
						}
					  }
					  break;

					// The release fixes the line end at the release point. The finally block ends
					// the interaction and clears currentROI whether or not the line was created.
					case CLICK_DRAG:
						// we are creating a line - on mouse release, use current position to define line
						try
						{
							MainDisplayFrame.this.viewableImage.defineLineROI(MainDisplayFrame.this,
															MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
															evt.getPoint(),
															MainDisplayFrame.this.roiToolkit.isPixelSnapOn(),
															true);
						}
						catch (ROIException e)
						{
							MainDisplayFrame.this.showError("could not create Line ROI: " + e.getMessage());
							MainDisplayFrame.this.showStatus("could not create Line ROI: " + e.getMessage());
						}
						catch (OutOfSliceException e)
						{
							MainDisplayFrame.this.showError("Line ROI not created: " + e.getMessage());
							MainDisplayFrame.this.showStatus("Line ROI not created: " + e.getMessage());
						}
						finally
						{
							MainDisplayFrame.this.setInteractionActive(false);

							MainDisplayFrame.this.currentROI = null;
						}
						break;

					default:
						break;
				}
			}
			else
			{ // we are not creating a ROI - we must be editing an existing one or more ROIs
				java.util.List<ROI> selectedROIs = MainDisplayFrame.this.viewableImage.getSelectedROIs();
				// An edit is committed only if a handle was grabbed on press and the release point
				// differs from the press point. A press and release at the same pixel changes no
				// ROI.
				if (MainDisplayFrame.this.selectedHandle != null &&
					selectedROIs != null &&
					!MainDisplayFrame.this.mousePoint.equals(evt.getPoint()))
				{
					try
					{
						MainDisplayFrame.this.busyCursors();
						// an ROI or ROIs have been moved or modified
						// save the current state for the undo buffer
						java.util.List<ROI> undoROIs = new LinkedList<>();
						// Clones for undo are taken before anything is committed (a vertex is moved
						// only on release; a move or rotation is undone to the shapes from before the
						// drag, below). Any ROI not in EDIT_OUTLINE is set back to EDITABLE, because
						// mouseDragged puts every selected ROI into SELECTED.
						for (ROI roi : selectedROIs)
						{
							undoROIs.add((ROI)roi.clone());
							if (roi.getState() != ROIState.EDIT_OUTLINE)
							{
								// restore states to editable
								roi.setState(ROIState.EDITABLE);
							}
						}

						// moved a vertex from within an ROI undergoing Edit Outline
						if (MainDisplayFrame.this.selectedHandle instanceof VertexHandle &&
							selectedROIs.get(0).getState() == ROIState.EDIT_OUTLINE)
						{ // we moved a vertex from within an ROI
							MainDisplayFrame.this.viewableImage.moveVertex(selectedROIs.get(0),
															MainDisplayFrame.this.selectedHandle,
															MainDisplayFrame.this.roiToolkit.isPixelSnapOn());
							MainDisplayFrame.this.roiToolkit.pushUndo(ROIAction.EDIT_OUTLINE,
														  undoROIs, selectedROIs);
							MainDisplayFrame.this.viewableImage.drawROIs(MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics());
							MainDisplayFrame.this.showStatus("point shifted; Shift-click to delete; Ctrl-click to insert");
						}
						// holding down Shift and rotating a single rotatable ROI
						else
						{
							// Shift at release decides between rotating and moving, as it does in
							// mouseDragged. Theta is in radians and is shown in degrees, so π/2
							// displays as 90.0000.
							boolean rotate = evt.isShiftDown();
							ROI singleROI = selectedROIs.get(0);
							if (selectedROIs.size() == 1 &&
								singleROI instanceof RotatableROI && rotate)
							{
								RotatableROI rotROI = (RotatableROI)singleROI;
								// the drag has turned the ROI already: the undo entry takes it from before the drag
								java.util.List<ROI> unrotated = MainDisplayFrame.this.viewableImage.getEditBackup();

								if (MainDisplayFrame.this.viewableImage.finishRotation(rotROI))
								{
									MainDisplayFrame.this.roiToolkit.pushUndo(ROIAction.ROTATE,
																  unrotated, selectedROIs);
									MainDisplayFrame.this.showStatus("ROI rotated; theta = " +
										LocaleIndependentFormats.fourDPFormat.format(rotROI.getTheta() *
										180.0/Math.PI) + " degrees");
								}
								else
								{ // rotation was cancelled
									MainDisplayFrame.this.viewableImage.clearOverlay(MainDisplayFrame.this.viewableImage.getImageCanvas().
										getGraphics());
									MainDisplayFrame.this.showStatus("ROI rotation cancelled");
								}
							}
							else
							{
								// holding down plain mouse button move and possibly corner resize
								// the drag has moved the ROIs already: the undo entry takes them from before the drag
								java.util.List<ROI> unmoved = MainDisplayFrame.this.viewableImage.getEditBackup();
								if (MainDisplayFrame.this.viewableImage.finishMove(selectedROIs))
								{
									MainDisplayFrame.this.roiToolkit.pushUndo(ROIAction.MOVE,
																  unmoved, selectedROIs);

									if (selectedROIs.size() == 1)
									{
										MainDisplayFrame.this.showStatus("ROI moved");
									}
									else
									{
										MainDisplayFrame.this.showStatus("ROIs moved");
									}
								}
								else
								{ // move was cancelled
									MainDisplayFrame.this.resetROIs(); // set back to original state
									MainDisplayFrame.this.viewableImage.clearOverlay(MainDisplayFrame.this.viewableImage.getImageCanvas().
										getGraphics());
									MainDisplayFrame.this.showStatus("cancelled");
								}
							}
						}

						// The linked frames are refreshed only when a single ROI is selected. With
						// several selected they keep whatever they last received.
						if (selectedROIs.size() == 1)
						{
							if (MainDisplayFrame.this.fitterFrame != null)
							{ // update the fitter ROI
								MainDisplayFrame.this.fitterFrame.setROI(selectedROIs.get(0));
							}
							if (MainDisplayFrame.this.perfusionAnalysis != null)
							{
								MainDisplayFrame.this.perfusionAnalysis.showResponse(selectedROIs.get(0));
							}
							if (MainDisplayFrame.this.dceMriWindow != null)
							{
								MainDisplayFrame.this.dceMriWindow.showResponse(selectedROIs.get(0));
							}
							if (MainDisplayFrame.this.timeSeriesFrame != null)
							{
								MainDisplayFrame.this.timeSeriesFrame.showResponse(selectedROIs.get(0));
							}
						}

						// this sets the handle locations again
						MainDisplayFrame.this.viewableImage.resetHandles();
						Rectangle dirtyRect = MainDisplayFrame.this.viewableImage.getDirtyRectangle();
						if (dirtyRect != null)
						{
							MainDisplayFrame.this.viewableImage.getImageCanvas().repaint(dirtyRect);
						}
					}
					finally
					{
						// The grabbed handle is always released and the stats, profile and display
						// are always refreshed, even if committing the edit threw.
						MainDisplayFrame.this.selectedHandle = null;
						MainDisplayFrame.this.updateROIStats();
						MainDisplayFrame.this.updateIntensityProfile();
						MainDisplayFrame.this.updateROIDisplay();
						MainDisplayFrame.this.readyCursors();
					}
				}
			}
		}

		@Override
		public void mouseEntered(final MouseEvent evt)
		{
		}

		@Override
		public void mouseExited(final MouseEvent evt)
		{
			// When the mouse leaves the canvas, a running contour worker is cancelled and awaited,
			// and its overlay is cleared. Interruption and execution errors are dropped silently.
			if (MainDisplayFrame.this.contourWorker != null &&
				!MainDisplayFrame.this.contourWorker.isDone())
			{
				MainDisplayFrame.this.contourWorker.doCancel();
				try
				{
					// wait for contour worker or cancellation
					MainDisplayFrame.this.contourWorker.get();
				}
				catch (InterruptedException ignored)
				{
				}
				catch (ExecutionException ignored)
				{
				}
				catch (CancellationException ignored)
				{
					MainDisplayFrame.this.showStatus("cancelled");
				}
				MainDisplayFrame.this.viewableImage.clearOverlay(MainDisplayFrame.this.viewableImage.getImageCanvas().
					getGraphics());
			}
		}

	} // end ImageMouseListener inner class


	/**
	 * A MouseDragListener class which listens for mouse motions.
	 */
	private final class MouseDragListener implements MouseMotionListener
	{
		@Override
		public void mouseDragged(final MouseEvent evt)
		{
			if (MainDisplayFrame.this.viewableImage == null ||  // just a sanity check
				(evt.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
			{ // we only react to button 1
				return;
			}

			// remember the selected ROIs
			java.util.List<ROI> selectedROIs = MainDisplayFrame.this.viewableImage.getSelectedROIs();

			// While an ROI is being created, drag events erase along the path, extend the outline,
			// or move the line end without fixing it.
			if (MainDisplayFrame.this.creatingROI)
			{ // we are creating an ROI
				Integer sliceNumber = MainDisplayFrame.this.viewableImage.getSelectedSlice();
				if (sliceNumber != null)
				{ // click was in a valid slice - define the ROI
					try
					{
						switch (MainDisplayFrame.this.interactionType)
						{
							case ERASE:
								MainDisplayFrame.this.viewableImage.eraseAt(
										MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
																		 evt.getPoint(),
																		 MainDisplayFrame.this.roiToolkit.getPenSize());
								break;

							case CLICK_OUTLINE:
								MainDisplayFrame.this.viewableImage.defineOutlineROI(MainDisplayFrame.this.roiClass,
																MainDisplayFrame.this,
																MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
																evt.getPoint(),
																(evt.getModifiers() & InputEvent.SHIFT_MASK) != 0, // shift-click?
																MainDisplayFrame.this.roiToolkit.isPixelSnapOn());
								break;

							case CLICK_DRAG:
								try
								{
									MainDisplayFrame.this.viewableImage.defineLineROI(MainDisplayFrame.this,
																	MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
																	evt.getPoint(),
																	MainDisplayFrame.this.roiToolkit.isPixelSnapOn(),
																	false);
								}
								catch (ROIException e)
								{
									// cancel the interaction
									MainDisplayFrame.this.setInteractionActive(false);
									// If a line update fails, the interaction is cancelled and
									// roiClass is cleared.
									MainDisplayFrame.this.roiClass = null;
								}
								break;

							default:
								break;
						}
					}
					catch (OutOfSliceException e)
					{
						MainDisplayFrame.this.showStatus("click inside the selected slice; Esc to cancel");
					}
				}
				else
				{
					MainDisplayFrame.this.showStatus("click inside the selected slice; Esc to cancel");
				}
			}
			else if (MainDisplayFrame.this.selectedHandle != null &&
					 selectedROIs != null)
			{ // the user is dragging a handle of a single ROI or ROIs
				// Dragging a vertex handle moves one vertex of the first selected ROI only.
				if (MainDisplayFrame.this.selectedHandle instanceof VertexHandle)
				{
					MainDisplayFrame.this.viewableImage.dragVertex(MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
											  evt.getPoint(),
											  selectedROIs.get(0), // the only selected ROI
											  MainDisplayFrame.this.selectedHandle);
				}
				else
				{
					// all selected ROI handles are released for moving
					for (ROI roi : selectedROIs)
					{
						// Every selected ROI goes to SELECTED for the duration of the drag.
						// mouseReleased restores EDITABLE to any ROI that is not in EDIT_OUTLINE.
						roi.setState(ROIState.SELECTED);
					}

					int n = selectedROIs.size();
					ROI singleROI = selectedROIs.get(0);
					boolean rotate = evt.isShiftDown();
					// Rotation needs Shift and exactly one selected RotatableROI. Otherwise all
					// the selected ROIs move together with the grabbed handle.
					if (n == 1 && singleROI instanceof RotatableROI && rotate)
					{
						double theta = MainDisplayFrame.this.viewableImage.dragRotation(MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
							evt.getPoint(), (RotatableROI)selectedROIs.get(0),
							MainDisplayFrame.this.selectedHandle);
						MainDisplayFrame.this.showStatus("rotating ROI: theta = " +
							LocaleIndependentFormats.fourDPFormat.format(theta *
								180.0/Math.PI) + " degrees");
					}
					else
					{
						MainDisplayFrame.this.viewableImage.dragROIs(MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
												  evt.getPoint(),
												  selectedROIs, // currently selected ROIs
												  MainDisplayFrame.this.selectedHandle,
												  MainDisplayFrame.this.roiToolkit.isPixelSnapOn());
						if (n == 1)
						{
							MainDisplayFrame.this.showStatus("moving ROI");
						}
						else
						{
							MainDisplayFrame.this.showStatus("moving ROIs");
						}
					}
				}
			}
			else if (MainDisplayFrame.this.orthoViewsDialog != null)
			{ // user is dragging the mouse in Orthogonal Mode
				MainDisplayFrame.this.viewableImage.updateCursor(evt.getPoint(),
										  MainDisplayFrame.this.viewableImage.getImageCanvas(),
										  MainDisplayFrame.this.orthoViewsDialog);
			} // end of Orthogonal Mode
		}

		@Override
		public void mouseMoved(final MouseEvent evt)
		{
			// Mouse motion matters only while an ROI is being created, and then only for
			// contouring in CLICK mode.
			if (MainDisplayFrame.this.viewableImage == null ||
				!MainDisplayFrame.this.creatingROI)
			{ // just a sanity check - ignore if we're not creating an ROI
				return;
			}

			switch (MainDisplayFrame.this.interactionType)
			{
				case CLICK:
					if (MainDisplayFrame.this.roiClass == ContourROI.class)
					{ // contouring - update the preview as the mouse moves
						previewContour();
					}
					break;

				default:
					break;
			}
		}
	} // end MouseDragListener inner class

	/**
	 * Generates a contour from the current contour starting position, and plot the contour preview.
	 */
	private void previewContour()
	{
		try
		{
			// get the current slice number
			Integer sliceNumber = viewableImage.getSelectedSlice();
			// Nothing is done without a selected slice or a cursor position.
			if (sliceNumber == null || cursorPoint == null)
			{ // just a sanity check
				return;
			}

			// do contour worker cancellation
			if (contourWorker != null &&
				!contourWorker.isDone())
			{
				contourWorker.doCancel();
				try
				{
					// wait for contour worker or cancellation
					contourWorker.get();
				}
				catch (InterruptedException ignored)
				{
					showStatus("interrupted");
				}
				catch (CancellationException ignored)
				{
					showStatus("cancelled");
				}
				catch (ExecutionException e)
				{
					showStatus(e.getMessage());
				}
			}

			// update the contour worker which will generate a preview contour
			Point2D.Double ipp = viewableImage.toPixelCoordinates(cursorPoint,
															 sliceNumber);
			// With the preview turned off, a running worker is still cancelled but no new one is
			// started.
			if (roiToolkit.isPreviewContoursOn())
			{ // we are showing the preview
				contourWorker = new ContourWorker(ipp,
																	  roiToolkit.isEdgeDetectionOn(),
															false,
															viewableImage.getPix(),
															viewableImage.getPixelDataType(),
															complexMode,
															viewableImage.getNCols(),
															viewableImage.getNRows(),
															sliceNumber,
															viewableImage.getPixelXSize(),
							 								viewableImage.getPixelYSize(),
															roiToolkit.getROIMode(),
															this,
															true);
				contourWorker.execute();
				showStatus("generating contour preview ...");
			}
		}
		catch (OutOfSliceException ignored)
		{
			// cursor was outside the image plane
			showStatus("click inside the selected slice; Esc to cancel");
		}
	}


	/**
	 * Set the zoom.
	 * @param zoomFactor the zoom factor.
	 * @param interactive true if the zoom is being set by interactively dragging a bar on the command panel.
	 */
	@Override
	void setZoom(final float zoomFactor,
					 final boolean interactive)
	{
		super.setZoom(zoomFactor, interactive);
		// The busy cursor is shown only for interactive zoom. The finally block restores the
		// cursors even if the repaint throws.
		if (interactive)
		{
			try
			{
				this.busyCursors(); // repaint the cursors in a busy state as it might take a while to repaint the images
				MainDisplayFrame.this.viewableImage.getImageCanvas().repaint();
			}
			finally
			{
				this.readyCursors(); // let the user have their cursor back
			}
		}
	} // setZoom()


	/**
	 * Refresh the display.
	 * This will also update the slice data in the {@link RoiDisplay},
	 * so that slice indices are correct.
	 * To be called from the event thread.
	 */
	void refresh()
  {
		// Does nothing until an ROI display exists. RefreshListener makes the same check before
		// calling this.
		if (this.viewableImage != null)
		{
			try
			{
				this.busyCursors();
				// Slice data is updated before the ROIs so that ROI slice indices refer to the
				// current slices.
				this.viewableImage.updateSliceData(); // update the slice data
				this.viewableImage.updateROIs();
				this.updateControls();
				this.viewableImage.getImageCanvas().repaint();
			}
			finally
			{
				this.readyCursors();
			}
		}
  } // refresh() method


  /**
	 * Trap key presses on the image frame, and handle them.
	 *
	 * <pre>
	 table 1 = key presses for keys with no modifiers
	 =================================================
	 page up/page down - scroll up or down through the currently selected temporal sequence
	 home/end - scroll along to the beginning or the end of the currently selected temporal sequence
	 delete - delete all selected ROIs
	 0-8 = set the colour of the selected ROIs
	 a = refresh data
	 c = make new contour (either draw a new contour, or make a preview contour if the preview contours flag is set
	 f = perform fuzzy connectedness recruitment around the mouse position
	 i = make new irregular ROI
	 m/t = make a new marker/text (type text in and then press <cr>)
	 p/shift-p = scroll back through the temporal sequence
	 n/shift-n = scroll forward through the temporal sequence
	 shift-comma/shift-period, &lt; and &gt; = nudge the selected ROIs

	 table 2 = key presses for keys with control modifier
	 =====================================================
	 control-a - select all
	 control-c - copy
	 control-d - dilate selected ROIs
	 control-e - erode selected ROIs
	 control-o - start an outline edit
	 control-s - save ROIs to a file
	 control-t - smooth selected ROIs
	 control-v - paste
	 control-x - cut
	 control-z - undo
	 </pre>
	 */
	private final class KeyHandler implements KeyListener
	{
		public void keyTyped(final KeyEvent e)
		{
			if (e.getComponent() instanceof JTextComponent || e.getComponent() instanceof JMenuItem)
				return; // don't trap shortcut keys for menu items

			if (e.isControlDown())
				return; // trap control key shortcuts elsewhere

			// While typing text, every character (including Enter and Esc as typed characters)
			// goes to addText. A null position means "continue the current text". A non-null
			// result means the text was finished and added, so the interaction ends.
			if (MainDisplayFrame.this.isInteractionActive() &&
					MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_TYPE))
			{
				MainDisplayFrame.this.showStatus("type text - press <Enter> to finish; Esc to cancel");
				// not first character : continue with anything already typed
				try
				{
					// No position is given here because the anchor point was fixed when 't'
					// started the text.
					ROI newText = MainDisplayFrame.this.viewableImage.addText(
						 MainDisplayFrame.this, MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(), null,
							false, Character.valueOf(e.getKeyChar()));
					if (newText != null)
					{
						MainDisplayFrame.this.cancelInteraction();
						MainDisplayFrame.this.showStatus("text added");
					}
				}
				catch (ROIException startTextROIE)
				{
					MainDisplayFrame.this.cancelInteraction();
					MainDisplayFrame.this.showStatus("text creation failed: " + startTextROIE.getMessage());
				}
				catch (InvalidSliceException e1)
				{
					MainDisplayFrame.this.cancelInteraction();
					MainDisplayFrame.this.showStatus("text creation failed: " + e1.getMessage());
				}
			}
			else if (!MainDisplayFrame.this.isInteractionActive())
			{
				switch (e.getKeyChar())
				{
					case 'a':
					case 'A':
						MainDisplayFrame.this.refresh();
						break;

					case 'c':
					case 'C':
						if (MainDisplayFrame.this.viewableImage == null ||
								MainDisplayFrame.this.roiToolkit == null ||
								!MainDisplayFrame.this.roiToolkit.isVisible())
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}

						// With preview contours on, only a selected slice is needed, not the mouse
						// position. The preview replaces the ContourWorker path below.
						if (MainDisplayFrame.this.roiToolkit.isPreviewContoursOn())
						{
							if (MainDisplayFrame.this.viewableImage.hasSelectedSlice())
							{
								MainDisplayFrame.this.startInteractiveRoi(ContourROI.class);
								MainDisplayFrame.this.previewContour();
							}
							else
							{
								com.velsavia.util.Beep.boop();
								MainDisplayFrame.this.showStatus("no image slice selected");
							}
							break;
						}
						// selectedSlice is null when the mouse is not over a slice. Contour, fuzzy
						// and marker/text keys all seed from the mouse position, so they all need
						// it.
						if (MainDisplayFrame.this.cursorPoint == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("move mouse inside selected slice");
							break; // nothing to do
						}
						Integer selectedSliceIndex = MainDisplayFrame.this.viewableImage.getSelectedSlice();
						if (selectedSliceIndex == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("no image slice selected");
							break; // nothing to do
						}
						try
						{
							Point2D.Double startPoint = MainDisplayFrame.this.viewableImage.toPixelCoordinates(
								 MainDisplayFrame.this.cursorPoint, selectedSliceIndex);
							// The contour is traced by the worker and handed back through this
							// frame. The status line only reports that it has started.
							new ContourWorker(startPoint,
																				MainDisplayFrame.this.roiToolkit.isEdgeDetectionOn(),
																				MainDisplayFrame.this.roiToolkit.isPropagate3DOn(),
																				MainDisplayFrame.this.viewableImage.getPix(),
																				MainDisplayFrame.this.viewableImage.getPixelDataType(),
																				MainDisplayFrame.this.complexMode,
																				MainDisplayFrame.this.viewableImage.getNCols(),
																				MainDisplayFrame.this.viewableImage.getNRows(),
																				selectedSliceIndex,
																				MainDisplayFrame.this.viewableImage.getPixelXSize(),
																				MainDisplayFrame.this.viewableImage.getPixelYSize(),
																				MainDisplayFrame.this.roiToolkit.getROIMode(),
                                        MainDisplayFrame.this,
                                        false).execute();
							MainDisplayFrame.this.showStatus("contouring started ...");
						}
						catch (InvalidSliceException ise)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showError(ise.getMessage());
							MainDisplayFrame.this.showStatus(ise.getMessage());
						}
						break;

					case 'f':
					case 'F':
						if (MainDisplayFrame.this.viewableImage == null ||
								MainDisplayFrame.this.roiToolkit == null ||
								!MainDisplayFrame.this.roiToolkit.isVisible() ||
								MainDisplayFrame.this.fuzzyConnectionsFrame == null ||
								!MainDisplayFrame.this.fuzzyConnectionsFrame.isVisible())
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}

						if (MainDisplayFrame.this.cursorPoint == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("move mouse inside selected slice");
							break; // nothing to do
						}
						selectedSliceIndex = MainDisplayFrame.this.viewableImage.getSelectedSlice();
						if (selectedSliceIndex == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("no image slice selected");
							break; // nothing to do
						}
						try
						{
							Point2D.Double startPoint = MainDisplayFrame.this.viewableImage.toPixelCoordinates(
								 MainDisplayFrame.this.cursorPoint, selectedSliceIndex);
							// Used when the image has no slice thickness set, so 3-D connection
							// still has a z spacing.
							float zSize = 1.0f;
							try
							{
								zSize = MainDisplayFrame.this.viewableImage.getPixelZSize();
							}
							catch (ParameterNotSetException ignored)
							{
								// use a default value in this case
							}
							// The seed marker is not pixel-snapped and is created NORMAL rather
							// than EDITABLE. It is only an input to the worker and is never added
							// to the display.
							final Marker m = (Marker) Marker.getInstance(startPoint, false,
																					MainDisplayFrame.this.viewableImage.getNCols(),
																					MainDisplayFrame.this.viewableImage.getNRows(),
																					MainDisplayFrame.this.viewableImage.getPixelXSize(),
																					MainDisplayFrame.this.viewableImage.getPixelYSize(),
																					MainDisplayFrame.this.roiToolkit.getROIMode(),
																					ROIState.NORMAL);
							// Sets the seed's slice so recruitment starts on the selected slice,
							// not slice 0.
							m.setSlice(selectedSliceIndex);
							List<ROI> rois = new LinkedList<ROI>();
							rois.add(m);

							try
							{
								FuzzyConnectorWorker fcw = new FuzzyConnectorWorker(rois,
																																							 MainDisplayFrame.this.viewableImage.getPix(),
																																							 MainDisplayFrame.this.viewableImage.getPixelDataType(),
																																							 MainDisplayFrame.this.viewableImage.getNCols(),
																																							 MainDisplayFrame.this.viewableImage.getNRows(),
																																							 MainDisplayFrame.this.viewableImage.getTotalNSlices(),
																																							 MainDisplayFrame.this.viewableImage.getPixelXSize(),
																																							 MainDisplayFrame.this.viewableImage.getPixelYSize(),
																																							 zSize,
																																							 MainDisplayFrame.this.fuzzyConnectionsFrame.getFuzzyThreshold(),
																																							 MainDisplayFrame.this.fuzzyConnectionsFrame.isConnect3D(),
																																							 MainDisplayFrame.this.fuzzyConnectionsFrame.getInputSpecs(),
																																							 MainDisplayFrame.this.fuzzyConnectionsFrame.isFillHoles(),
																																							 false,
																																							 MainDisplayFrame.this.fuzzyConnectionsFrame.isWriteVRML(),
                                                                               MainDisplayFrame.this.fuzzyConnectionsFrame,
                                                                               MainDisplayFrame.this);
	              MainDisplayFrame.this.showStatus("fuzzy connection started ...");
								fcw.execute();
							}
							catch (InvalidArgumentException iAEx)
							{
								com.velsavia.util.Beep.boop();
								MainDisplayFrame.this.showError(iAEx.getMessage());
								MainDisplayFrame.this.showStatus(iAEx.getMessage());
								// Leaves the switch directly. The effect is the same as reaching
								// the break after the outer catches.
								break;
							}
						}
						catch (InvalidSliceException ise)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus(ise.getMessage());
						}
						catch (ROIException roie)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus(roie.getMessage());
						}
						break;

					case 'i':
					case 'I':
						if (MainDisplayFrame.this.viewableImage == null ||
								MainDisplayFrame.this.roiToolkit == null ||
								!MainDisplayFrame.this.roiToolkit.isVisible())
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}

						if (MainDisplayFrame.this.viewableImage.getSelectedSlice() == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("no image slice selected");
							break; // nothing to do
						}
						// The interaction is marked active and currentROI is cleared before the
						// new irregular ROI is started, so later events build a new ROI rather
						// than extending an old one.
						MainDisplayFrame.this.setInteractionActive(true);
						MainDisplayFrame.this.currentROI = null;
						MainDisplayFrame.this.startInteractiveRoi(IrregularROI.class);
						break;

					case 'm':
					case 'M':
					case 't':
					case 'T':
						if (MainDisplayFrame.this.viewableImage == null ||
								MainDisplayFrame.this.roiToolkit == null ||
								!MainDisplayFrame.this.roiToolkit.isVisible())
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}

						if (MainDisplayFrame.this.cursorPoint == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("move mouse inside selected slice");
							break; // nothing to do
						}
						selectedSliceIndex = MainDisplayFrame.this.viewableImage.getSelectedSlice();
						if (selectedSliceIndex == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("no image slice selected");
							break; // nothing to do
						}
						try
						{
							Point2D.Double startPoint = MainDisplayFrame.this.viewableImage.toPixelCoordinates(
								 MainDisplayFrame.this.cursorPoint, selectedSliceIndex);
							// don't use pixel snap for text
							if ((e.getKeyChar() == 't') || (e.getKeyChar() == 'T'))
							{
								MainDisplayFrame.this.interactionType = InteractionType.CLICK_TYPE;
								MainDisplayFrame.this.setInteractionActive(true);
								try
								{
									MainDisplayFrame.this.showStatus("type text - press <Enter> to finish; " +
																							"Esc to cancel");
									// Focus goes to the display component so the characters typed
									// next are delivered as key events.
									MainDisplayFrame.this.viewableImage.getImageCanvas().requestFocus();
									MainDisplayFrame.this.clearStatus();
									MainDisplayFrame.this.viewableImage.addText(MainDisplayFrame.this,
										 MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics(),
										 MainDisplayFrame.this.cursorPoint, false, null);
								}
								catch (ROIException startTextROIE)
								{
									MainDisplayFrame.this.cancelInteraction();
									MainDisplayFrame.this.showStatus("text creation failed: " +
																							startTextROIE.getMessage());
								}
								catch (InvalidSliceException e1)
								{
									MainDisplayFrame.this.cancelInteraction();
									MainDisplayFrame.this.showStatus("text creation failed: " + e1.getMessage());
								}
								break;  // leaves interaction active
							}
							else if ((e.getKeyChar() == 'm') || (e.getKeyChar() == 'M'))
							{
								// Unlike the fuzzy seed, a user marker honours the pixel-snap
								// setting and is created EDITABLE.
								MainDisplayFrame.this.addROI(Marker.getInstance(startPoint,
																														 MainDisplayFrame.this.roiToolkit.isPixelSnapOn(),
																														 MainDisplayFrame.this.viewableImage.getNCols(),
																														 MainDisplayFrame.this.viewableImage.getNRows(),
																														 MainDisplayFrame.this.viewableImage.getPixelXSize(),
																														 MainDisplayFrame.this.viewableImage.getPixelYSize(),
																														 MainDisplayFrame.this.roiToolkit.getROIMode(),
																														 ROIState.EDITABLE));
							}
						}
						catch (InvalidSliceException ise)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus(ise.getMessage());
						}
						catch (ROIException roie)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus(roie.getMessage());
						}
						break;

					// Lower-case p/n step one slice. Upper-case P/N step by the display's slice
					// step. Arguments to scrollSlices are offsets from the current slice.
					case 'p':
						MainDisplayFrame.this.scrollSlices(-1);
						break;
					case 'P':
						if (MainDisplayFrame.this.viewableImage != null)
							MainDisplayFrame.this.scrollSlices(-MainDisplayFrame.this.viewableImage.getSliceStep());
						break;
					case 'n':
						MainDisplayFrame.this.scrollSlices(1);
						break;
					case 'N':
						if (MainDisplayFrame.this.viewableImage != null)
							MainDisplayFrame.this.scrollSlices(MainDisplayFrame.this.viewableImage.getSliceStep());
						break;
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
						if (MainDisplayFrame.this.viewableImage == null ||
								MainDisplayFrame.this.roiToolkit == null ||
								!MainDisplayFrame.this.roiToolkit.isVisible())
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}

						List<ROI> rois = MainDisplayFrame.this.viewableImage.getSelectedROIs();
						if (rois == null || rois.size() <= 0)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}
						for (ROI roi : rois)
							roi.setUserColour((byte)(e.getKeyChar() - '0'));
						// The ROIs are marked changed before getUpdateRect is read, and only that
						// rectangle is repainted. A null rectangle means nothing is repainted.
						MainDisplayFrame.this.viewableImage.roisChanged();
						Rectangle updateRect = MainDisplayFrame.this.viewableImage.getDirtyRectangle();
						if (updateRect != null)
							MainDisplayFrame.this.viewableImage.getImageCanvas().repaint(updateRect);
						break;
				}
				// Runs after every typed key when no interaction is active, including keys no case
				// handles.
				MainDisplayFrame.this.updateAfterKey();
			}
			else
			{
				// in the middle of an interaction: ignore the key
				com.velsavia.util.Beep.boop();
				MainDisplayFrame.this.showStatus("invalid key pressed during interaction; Esc to cancel interaction");
			}
		} // keyTyped()


		/**
		 * Handle key press events.
		 *
		 * @param e a KeyEvent
		 */
		public void keyPressed(final KeyEvent e)
		{
			boolean shiftDown = e.isShiftDown();
			int keyCode = e.getKeyCode();

			// Holding Shift during an outline interaction shows the busy cursor and flags a
			// pending cancel. Releasing Shift undoes both.
			if (keyCode == KeyEvent.VK_SHIFT)
			{
				if (MainDisplayFrame.this.isInteractionActive() &&
						MainDisplayFrame.this.interactionType == InteractionType.CLICK_OUTLINE)
				{
					MainDisplayFrame.this.setCursor(eraseCursor);
					MainDisplayFrame.this.cancelPending = true;
				}
			}
			else if (MainDisplayFrame.this.isInteractionActive() && keyCode == KeyEvent.VK_ESCAPE)
			{
				MainDisplayFrame.this.cancelInteraction();
			}
			else if (!MainDisplayFrame.this.isInteractionActive() ||
					MainDisplayFrame.this.interactionType != InteractionType.CLICK_TYPE)
			{
				if (!MainDisplayFrame.this.isInteractionActive())
				{
					switch (keyCode)
					{
						case KeyEvent.VK_PAGE_UP:
							MainDisplayFrame.this.scrollSlices(-1);
							break;

						case KeyEvent.VK_PAGE_DOWN:
							MainDisplayFrame.this.scrollSlices(1);
							break;

						// Offset to the last slice. For example, with 20 slices and current slice
						// 5, the offset is 20 - 5 - 1 = 14, which lands on slice 19.
						case KeyEvent.VK_END:
							if (MainDisplayFrame.this.viewableImage != null)
								MainDisplayFrame.this.scrollSlices(MainDisplayFrame.this.viewableImage.getTotalNSlices() -
																										MainDisplayFrame.this.viewableImage.getFirstVisibleSlice() - 1);
							break;

						// Offset back to slice 0. For example, current slice 5 gives -5.
						case KeyEvent.VK_HOME:
							if (MainDisplayFrame.this.viewableImage != null)
								MainDisplayFrame.this.scrollSlices(-MainDisplayFrame.this.viewableImage.getFirstVisibleSlice());
							break;

						// Arrow keys are passed on as key codes. changeSlice decides what each
						// direction does.
						case KeyEvent.VK_LEFT:
						case KeyEvent.VK_UP:
						case KeyEvent.VK_RIGHT:
						case KeyEvent.VK_DOWN:
							MainDisplayFrame.this.changeSlice(e.getKeyCode());
							break;

						// Shift-comma and shift-period nudge the selected ROIs on keyboards where
						// '<' and '>' share those keys. Layouts that report '<' or '>' with no key
						// code are handled under VK_UNDEFINED below.
						case KeyEvent.VK_COMMA:
							if (shiftDown &&
									MainDisplayFrame.this.roiToolkit != null && MainDisplayFrame.this.roiToolkit.isVisible())
								MainDisplayFrame.this.nudgeROIs(-1);
							break;

						case KeyEvent.VK_PERIOD:
							if (shiftDown &&
									MainDisplayFrame.this.roiToolkit != null && MainDisplayFrame.this.roiToolkit.isVisible())
								MainDisplayFrame.this.nudgeROIs(1);
							break;

						default:
							if (MainDisplayFrame.this.roiToolkit != null && MainDisplayFrame.this.roiToolkit.isVisible())
							{
								// Control shortcuts are handled here on key press, because
								// keyTyped returns early whenever Control is down.
								if (e.isControlDown())
								{
									switch (e.getKeyCode())
									{
										case KeyEvent.VK_S:
											MainDisplayFrame.this.roiToolkit.saveROIs();
											break;
										case KeyEvent.VK_A:
											MainDisplayFrame.this.selectAllROIs();
											break;
										case KeyEvent.VK_C:
											MainDisplayFrame.this.copyROIs();
											break;
										case KeyEvent.VK_X:
											MainDisplayFrame.this.cutROIs();
											break;
										case KeyEvent.VK_V:
											MainDisplayFrame.this.pasteROIs2();
											break;
										case KeyEvent.VK_Z:
											MainDisplayFrame.this.roiToolkit.undo();
											break;
										case KeyEvent.VK_E:
											MainDisplayFrame.this.applyMorphology(MorphOperation.ERODE);
											break;
										case KeyEvent.VK_D:
											MainDisplayFrame.this.applyMorphology(MorphOperation.DILATE);
											break;
										case KeyEvent.VK_O:
											MainDisplayFrame.this.startOutlineEdit();
											break;
										case KeyEvent.VK_T:
											MainDisplayFrame.this.editROIs("Smooth Outline");
											break;
									}
								}
								else
								{
									switch (keyCode)
									{
										// Characters with no virtual key code arrive as
										// VK_UNDEFINED, so they are matched on the character
										// instead.
										case KeyEvent.VK_UNDEFINED:
											switch (e.getKeyChar())
											{
												case '>':
													MainDisplayFrame.this.nudgeROIs(1);
													break;
												case '<':
													MainDisplayFrame.this.nudgeROIs(-1);
													break;
											}
											break;
										case KeyEvent.VK_DELETE:
											MainDisplayFrame.this.deleteROIs();
											break;
									}
								}
							}
							break;
					}
				}
				else
				{
					com.velsavia.util.Beep.boop();
					MainDisplayFrame.this.showStatus("invalid key pressed during interaction; Esc to cancel interaction");
				}
			}
			// Runs for every key press, including Shift, Escape and keys pressed during an
			// interaction.
			MainDisplayFrame.this.updateAfterKey();
		} // keyPressed() method


		/** Handle key up events.
		 *
		 * @param e the event.
		 */
		public void keyReleased(final KeyEvent e)
		{
			switch (e.getKeyCode())
			{
				case KeyEvent.VK_SHIFT:
					if (MainDisplayFrame.this.isInteractionActive() &&
							MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_OUTLINE))
					{
						MainDisplayFrame.this.setCursor(Jim.crossHairCursor);
						MainDisplayFrame.this.cancelPending = false;
					}
					else if (MainDisplayFrame.this.selectedHandle != null)
					{
						// A rotation only continues while Shift is held. Releasing Shift with one
						// rotatable ROI selected rolls the edit back.
						List<ROI> sRois = MainDisplayFrame.this.viewableImage.getSelectedROIs();
						if (sRois != null && sRois.size() == 1 && sRois.get(0) instanceof RotatableROI)
						{
							// cancel rotation
							MainDisplayFrame.this.viewableImage.cancelEdit(
								 MainDisplayFrame.this.viewableImage.getImageCanvas().getGraphics());
							MainDisplayFrame.this.selectedHandle = null;
							MainDisplayFrame.this.showStatus("ROI rotation cancelled");
						}
					}
					break;
			}
		} // keyReleased() method

	} // KeyHandler inner class
}
