package com.velsavia.apps.jim;
import com.velsavia.geom3d.ImageDisplayFrame3D;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ContourWorker;
import com.velsavia.multisliceimage.roi.Handle;
import com.velsavia.multisliceimage.roi.InteractionType;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.WindowGeometry;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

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
    final static SliceSelection defaultSlice;
    /**
     * Format to use for timestamps.
     */
    private final static DateFormat dateFormat;

    // private members

    private final static String orthoViewsLabel = "Ortho Views";
    private final static String gotoSliceLabel = "Goto Slice ...";

    private final static String sliceExtractorLabel = "Slice Extractor";
    private final static String imageConcatenatorLabel = "Image Concatenator";
    private final static String defaultTitle = "Image Interleaver";
    private final static String dimensionalityChangerLabel = "Image Dimensionality Changer";
    private final static String imageResamplerLabel = "Image Resampler";
    private final static String multiPlanarLabel = "Multi-Planar Reconstruction";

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

    private static final Cursor frameCursor;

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
    static SliceSelection getSelectedSlice() {
    	return initialSliceMode;
    }

    /**
     * Set the initial slice selection mode.
     * This will be set in the Jim user preferences.
     *
     * @param sliceMode The initial slice selection mode to set.
     */
    static void setSelectedSlice(final SliceSelection sliceMode) {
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
  private final ZoomScrollToggle roiList = new ZoomScrollToggle();

  /**
   * Buttons to page forwards/backwards through slices.
   */
  private final NextPageButton2 nextPageButton = new NextPageButton2();

  private final PreviousSliceButton previousPageButton = new PreviousSliceButton();

  private final NextPageButton fitToWindowMenuItem = new NextPageButton();

  private final PageDownButton actualSizeMenuItem = new PageDownButton();

  // layout buttons

  final LayoutButton axialViewItem = new LayoutButton(1, this);
  /**
   * These numbers must match the cases of the paneLayout switch in the constructor.
   */
  private final LayoutButton sagittalViewItem = new LayoutButton(2, this);
  private final LayoutButton coronalViewItem = new LayoutButton(4, this);
  private final LayoutButton obliqueViewItem = new LayoutButton(6, this);
  private final LayoutButton montageViewItem = new LayoutButton(9, this);
  private final LayoutButton maximumIntensityViewItem = new LayoutButton(16, this);
  private final LayoutButton orthogonalViewItem = new LayoutButton(25, this);
  private final LayoutButton defaultViewItem = new LayoutButton(0, this);

  /**
   * Layout buttons array.
   */
  private final LayoutButton[] layoutButtons = {axialViewItem, sagittalViewItem, coronalViewItem, obliqueViewItem, montageViewItem, maximumIntensityViewItem, orthogonalViewItem, defaultViewItem};

  /**
   * Contrast link button.
   */
  private final ContrastLinkToggle contrastLinkToggle = new ContrastLinkToggle();

  /**
   * The Button object to apply contrast to all slices.
   */
  private final JButton contrastButton = new JButton("Link", new LinkButtonAction());

  OrthogonalViewsDialog cursorPainter = null;

  ImageSetHolder imageSetHolder = null;

  com.velsavia.apps.organise.ExtractorWindow organiseFrame = null;

  com.velsavia.apps.organise.WorkerHost organiseCopyFrame = null;

  com.velsavia.apps.organise.InterleaverFrame organiseDialog = null;

  com.velsavia.apps.organise.DimensionalityChangerFrame organiseDeleteFrame = null;

  com.velsavia.apps.organise.ResamplerFrame organiseRenameFrame = null;

  ColourMapPanel colourMapPanel = null;

  ROIToolkitDialog mainFrame = null;

  com.velsavia.apps.brain.BrainFinderFrame brainFinderFrame = null;

  com.velsavia.apps.perfusion.PerfusionPanel perfusionPanel = null;

  com.velsavia.apps.perfusion.PerfusionResults perfusionResults = null;

  com.velsavia.apps.particle.ParticleFrame particleAnalyser = null;

  com.velsavia.apps.fuzzy.FuzzyConnectorFrame fuzzyConnectionsFrame = null;

  com.velsavia.apps.fuzzy.LesionFinderFrame msLesionFrame = null;

  com.velsavia.apps.mask.MaskFrame maskFrame = null;

  com.velsavia.apps.algebra.AlgebraFrame algebraFrame = null;

  com.velsavia.apps.fitter.Fitter fitterFrame = null;

  com.velsavia.apps.register.RegisterFrame registerFrame = null;

  com.velsavia.apps.register.TimeSeriesFrame registerPanel = null;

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
        menuItem = new JMenuItem(defaultTitle);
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
        contrastButton.setMargin(Jim.buttonMargin);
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
        GridBagConstrainer.constrain(magnifyPanel, roiList, 2, 0, 1, 2, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        roiList.addActionListener(new ActionListener() {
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
        GridBagConstrainer.constrain(layoutPanel, axialViewItem, 0, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, sagittalViewItem, 1, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, coronalViewItem, 2, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, obliqueViewItem, 3, 0, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, montageViewItem, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, maximumIntensityViewItem, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, orthogonalViewItem, 2, 1, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(layoutPanel, defaultViewItem, 3, 1, 1, 1, 0, GridBagConstraints.CENTER,
                0, 0, 0, 0, 0, 0);
        // All buttons join the group before one is selected, so the group keeps exactly one
        // selected.
        layoutGroup.add(axialViewItem);
        layoutGroup.add(sagittalViewItem);
        layoutGroup.add(coronalViewItem);
        layoutGroup.add(obliqueViewItem);
        layoutGroup.add(montageViewItem);
        layoutGroup.add(maximumIntensityViewItem);
        layoutGroup.add(orthogonalViewItem);
        layoutGroup.add(defaultViewItem);
        // Maps the saved pane-layout preference to a button. The case values must stay equal to
        // the numbers passed to the LayoutButton constructors above. Any other value, including 0,
        // selects the default button.
        switch (paneLayout) {
            case 1:
                axialViewItem.setSelected(true);
                break;
            case 2:
                sagittalViewItem.setSelected(true);
                break;
            case 4:
                coronalViewItem.setSelected(true);
                break;
            case 6:
                obliqueViewItem.setSelected(true);
                break;
            case 9:
                montageViewItem.setSelected(true);
                break;
            case 16:
                maximumIntensityViewItem.setSelected(true);
                break;
            case 25:
                orthogonalViewItem.setSelected(true);
                break;
            default:
                defaultViewItem.setSelected(true);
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
        // GridLayout fills row by row, so add order decides placement: next and fitToWindow on the
        // top row, previous and actualSize on the bottom.
        pagePanel.setLayout(new GridLayout(2, 2));
        // Paging buttons start disabled; nothing in this constructor enables them.
        nextPageButton.setEnabled(false);    // disabled at start
        fitToWindowMenuItem.setEnabled(false);
        previousPageButton.setEnabled(false);
        actualSizeMenuItem.setEnabled(false);
        pagePanel.add(nextPageButton);
        pagePanel.add(fitToWindowMenuItem);
        pagePanel.add(previousPageButton);
        pagePanel.add(actualSizeMenuItem);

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
        fitToWindowMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
	      // Passes the image page size; the paired button passes its negation. Both do nothing
	      // without an image, whereas the single-step buttons below call setSliceIndex
	      // unconditionally.
	      if (viewableImage != null)
		setSliceIndex(viewableImage.getPageSize());
            }
        });
        actualSizeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                if (viewableImage != null)
                    setSliceIndex(-1 * viewableImage.getPageSize());
            }
        });
        nextPageButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
	      // Unlike the page buttons, this does not check for a loaded image.
	      setSliceIndex(1);
            }
        });
        previousPageButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
	      setSliceIndex(-1);
            }
        });
        // add global listeners
        addKeyListener(new KeyHandler());
        imageDisplay.getCanvas().addMouseListener(new ImageMouseListener());
        imageDisplay.getCanvas().addMouseMotionListener(new MouseDragListener());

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
                frame.showLeastSquaresFitter();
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
            else if (cmd.compareTo(defaultTitle) == 0)
                showImageInterleaver();
            else if (cmd.compareTo(dimensionalityChangerLabel) == 0)
                showDimensionalityChanger();
            else if (cmd.compareTo(imageResamplerLabel) == 0)
                showImageResampler();
            else if (cmd.compareTo(multiPlanarLabel) == 0)
                showColourMappingFrame();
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

}
