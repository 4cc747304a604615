package com.velsavia.apps.jim;

import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.util.Beep;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ChangeableContrast;
import com.velsavia.util.ColourMapActionListener;
import com.velsavia.util.ColourScalesMenu;
import com.velsavia.util.ContrastAdjusterPanel;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageLoaderWorker;
import com.velsavia.util.MessageShower;
import com.velsavia.util.CanLoadImage;
import com.velsavia.util.RecentImagesMenu;
import com.velsavia.util.WindowGeometry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * The frame that every Jim image window is built on: the File and View menus, the toolbar with the
 * contrast and zoom controls, the display area that shows a {@link ViewableImage}, the status line
 * and the image loading. Tool frames are given the viewer as their {@link AppContext}.
 */
abstract class BaseViewerFrame extends JFrame
        implements AppContext, CanLoadImage, ChangeableContrast, MessageShower, DisplayedSlices {

    /**
     * Whether new viewers interpolate the displayed pixels.
     */
    static boolean defaultInterpolation = false;

    /**
     * The zoom step of the zoom buttons.
     */
    private static final float zoomStep = 1.25F;

    /**
     * The master frame, or null for the master itself.
     */
    ViewerFrame masterFrame;

    /**
     * The number of this window, shown in its title.
     */
    int windowNumber = 1;

    // menus

    /** The menu bar. */
    final JMenuBar menuBar = new JMenuBar();
    /** The File menu. */
    final JMenu fileMenu = new JMenu("File");
    /** The View menu. */
    final JMenu viewMenu = new JMenu("View");
    /** File item that opens an image. */
    private final JMenuItem openMenuItem = new JMenuItem("Open ...", KeyEvent.VK_O);
    /** File item that unloads the image. */
    private final JMenuItem unloadMenuItem = new JMenuItem("Close Image", KeyEvent.VK_U);
    /** File item that closes the window. */
    final JMenuItem closeMenuItem = new JMenuItem("Close Window", KeyEvent.VK_C);
    /** View item that shows the overlay dialog; items added by subclasses go before it. */
    final JMenuItem anchorViewItem = new JMenuItem("Overlay ...", KeyEvent.VK_V);
    /** View item that switches interpolation of the displayed pixels. */
    private final JCheckBoxMenuItem interpolateItem = new JCheckBoxMenuItem("Interpolate", defaultInterpolation);

    // toolbar

    /** The panel above the toolbar that holds the title components. */
    final JPanel topPanel = new JPanel(new GridBagLayout());
    /** The panel in the middle of the toolbar where subclasses add their controls. */
    final JPanel centrePanel = new JPanel(new GridBagLayout());
    /** The contrast toolbar. */
    final ContrastToolbar toolbar;
    /** The contrast sliders. */
    final ContrastAdjusterPanel contrastScale;
    /** The colour scales (in the View menu). */
    final ColourScalesMenu colourMappingPanel;
    /** The close button. */
    final JButton closeButton = new JButton("Close");
    /** Zoom in. */
    final JButton zoomInButton = new JButton("+");
    /** Zoom out. */
    final JButton zoomOutButton = new JButton("-");
    /** Back to no zoom. */
    final NoZoomButton magnifyButton = new NoZoomButton();
    /** The status line. */
    private final JLabel statusLabel = new JLabel(" ");
    /** The pixel value and position under the cursor. */
    private final JLabel coordinatesLabel = new JLabel(" ");
    /** Information on the selected slice. */
    final SliceInfoPanel infoPanel = new SliceInfoPanel();

    // the image

    /** The display area that shows the image. */
    final ImageDisplayPanel displayArea;
    /** What is drawn over the image (profile lines). */
    final ImageDisplayPanel.OverlayPane overlayPane;
    /** The intensity profiles dialog, or null until first shown. */
    ProfilesDialog profilesDialog = null;
    /** The overlay dialog, or null until first shown. */
    OverlayDialog overlayDialog = null;
    /** The displayed image's data, or null if no image is loaded. */
    DisplayedImage loadedImage = null;
    /** The display model of the image, or null if no image is loaded. */
    ViewableImage viewableImage = null;
    /** The colour mapping shown, or null until one is chosen. */
    private ColourMapping colourMapping = null;
    /** The colour mapping the image itself gives, or null. */
    ColourMapping nativeColourMapping = null;
    /** The file the image came from, or null. */
    File imageFile = null;
    /** How complex pixels are shown. */
    ComplexMode complexMode = ComplexMode.MAGNITUDE;
    /** Whether the displayed pixels are interpolated. */
    boolean interpolate = defaultInterpolation;
    /** Whether the colour mapping is inverted. */
    boolean invertColourMapping = false;
    /** The last position of the mouse over the image canvas, or null if it is outside. */
    Point cursorPoint = null;
    /** The mouse interactor of the image canvas. */
    FrameInteractor interactor = null;
    /** The ROI editor panel, or null. */
    RoiEditorPanel editPanel = null;
    /** The colour bar window, or null until first shown. */
    private ImageFrame colourBar = null;
    /** The display histogram, or null. */
    HistogramDialog histogramFrame = null;

    /** True while the sliders are being set to the image's window (their events are then ignored). */
    private boolean settingSliders = false;
    /** True while an image is loading. */
    private volatile boolean loadInProgress = false;
    /** True while a background worker on the image is running. */
    private boolean workerActive = false;
    /** The worker loading an image, or null. */
    private ImageLoaderWorker loaderWorker = null;

    /**
     * Constructor.
     *
     * @param master the master frame, or null if this is the master.
     * @param geom   the window geometry, or null.
     */
    BaseViewerFrame(final ViewerFrame master, final WindowGeometry geom) {
        super("Jim");
        this.masterFrame = master;
        // Closing goes through closeWindow, which keeps the window open when unloadImage refuses.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                closeWindow();
            }
        });

        // menus
        final ActionListener menuListener = new BaseMenuListener();
        // Ctrl+O opens an image.
        this.openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        this.openMenuItem.addActionListener(menuListener);
        this.fileMenu.add(this.openMenuItem);
        this.fileMenu.add(new RecentImagesMenu(this));
        this.unloadMenuItem.addActionListener(menuListener);
        // The item stays disabled until an image is shown. setWorkerActive also disables it while
        // a worker runs.
        this.unloadMenuItem.setEnabled(false);
        this.fileMenu.add(this.unloadMenuItem);
        this.fileMenu.addSeparator();
        this.closeMenuItem.addActionListener(menuListener);
        this.fileMenu.add(this.closeMenuItem);
        this.fileMenu.setMnemonic(KeyEvent.VK_F);
        this.menuBar.add(this.fileMenu);

        this.interpolateItem.addActionListener(menuListener);
        this.viewMenu.add(this.interpolateItem);
        final JMenuItem profilesItem = new JMenuItem("Intensity Profiles ...", KeyEvent.VK_P);
        profilesItem.addActionListener(e -> this.showProfiles());
        this.viewMenu.add(profilesItem);
        this.anchorViewItem.addActionListener(menuListener);
        this.viewMenu.add(this.anchorViewItem);
        this.viewMenu.setMnemonic(KeyEvent.VK_V);
        this.menuBar.add(this.viewMenu);
        final JMenu helpMenu = new JMenu("Help");
        final JMenuItem aboutItem = new JMenuItem("About ...", KeyEvent.VK_A);
        aboutItem.addActionListener(e -> this.showSplash());
        helpMenu.add(aboutItem);
        final JMenuItem disclaimerItem = new JMenuItem("Disclaimer ...", KeyEvent.VK_D);
        disclaimerItem.addActionListener(e -> this.showDisclaimer());
        helpMenu.add(disclaimerItem);
        this.menuBar.add(helpMenu);
        this.setJMenuBar(this.menuBar);

        // toolbar
        this.contrastScale = new ContrastAdjusterPanel(this);
        // The colour scales listener passes choices back to this frame as its ChangeableContrast.
        this.colourMappingPanel = new ColourScalesMenu(new ColourMapActionListener(this));
        // a menu opens only from a menu bar or a menu, so the colour scales are in the View menu
        this.viewMenu.insert(this.colourMappingPanel, 0);
        // ContrastToolbar's constructor lays out contrastScale and the zoom buttons, so it must
        // run after contrastScale is assigned.
        this.toolbar = new ContrastToolbar();
        this.contrastScale.expandContrastRangeButton.addActionListener(e -> this.expandContrastRange());
        // Reset refills the sliders from the image's window, undoing Expand.
        this.contrastScale.resetContrastRangeButton.addActionListener(e -> this.updateContrastSliders());
        this.closeButton.addActionListener(menuListener);
        this.zoomInButton.setMargin(Jim.smallMargin);
        this.zoomInButton.setToolTipText("Zoom in");
        this.zoomInButton.addActionListener(menuListener);
        this.zoomOutButton.setMargin(Jim.smallMargin);
        this.zoomOutButton.setToolTipText("Zoom out");
        this.zoomOutButton.addActionListener(menuListener);
        this.magnifyButton.addActionListener(menuListener);

        // topPanel spans both columns, above the toolbar and centrePanel.
        GridBagConstrainer.constrain(this.topPanel, this.closeButton, 0, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0, 0, 2, 2, 2, 2);
        final JPanel toolbarPanel = new JPanel(new GridBagLayout());
        GridBagConstrainer.constrain(toolbarPanel, this.topPanel, 0, 0, 2, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 1.0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(toolbarPanel, this.toolbar, 0, 1, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(toolbarPanel, this.centrePanel, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.CENTER, 1.0, 0, 0, 0, 0, 0);

        // display and status
        this.displayArea = new ImageDisplayPanel(this, geom);
        this.overlayPane = this.displayArea.overlayPane;
        final JPanel statusPanel = new JPanel(new GridBagLayout());
        GridBagConstrainer.constrain(statusPanel, this.coordinatesLabel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 1.0, 0, 0, 4, 0, 4);
        GridBagConstrainer.constrain(statusPanel, this.infoPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 1.0, 0, 0, 4, 0, 4);
        GridBagConstrainer.constrain(statusPanel, this.statusLabel, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 1.0, 0, 0, 4, 2, 4);

        final Container content = this.getContentPane();
        content.setLayout(new BorderLayout());
        content.add(toolbarPanel, BorderLayout.NORTH);
        content.add(this.displayArea.getComponent(), BorderLayout.CENTER);
        content.add(statusPanel, BorderLayout.SOUTH);
        // no image yet: the image controls start disabled (not through the overridable
        // setControlsEnabled, as subclass fields are not set while this constructor runs)
        this.contrastScale.setAdjustable(false);
        this.colourMappingPanel.setEnabled(false);
        this.zoomInButton.setEnabled(false);
        this.zoomOutButton.setEnabled(false);
        this.magnifyButton.setEnabled(false);
    }

    /**
     * The toolbar on the left: the contrast sliders and the zoom buttons.
     */
    final class ContrastToolbar extends JPanel {
        /** The panel of buttons below the sliders, where subclasses add their own. */
        final JPanel buttonsPanel = new JPanel(new GridBagLayout());

        /**
         * Builds the toolbar.
         */
        ContrastToolbar() {
            this.setLayout(new GridBagLayout());
            this.setBorder(new TitledBorder("Contrast"));
            GridBagConstrainer.constrain(this, contrastScale, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.NORTH, 1.0, 0, 0, 0, 0, 0);
            GridBagConstrainer.constrain(this.buttonsPanel, zoomOutButton, 1, 0, 1, 1, GridBagConstraints.NONE,
                    GridBagConstraints.WEST, 0, 0, 0, 2, 0, 0);
            GridBagConstrainer.constrain(this.buttonsPanel, zoomInButton, 2, 0, 1, 1, GridBagConstraints.NONE,
                    GridBagConstraints.WEST, 0, 0, 0, 2, 0, 0);
            GridBagConstrainer.constrain(this, this.buttonsPanel, 0, 1, 1, 1, GridBagConstraints.NONE,
                    GridBagConstraints.WEST, 0, 0, 2, 0, 0, 0);
        }

        /**
         * Enables or disables the contrast sliders and their buttons.
         *
         * @param adjustable true to enable.
         */
        void setAdjustable(final boolean adjustable) {
            contrastScale.setAdjustable(adjustable);
        }
    }

    /**
     * Listener for the menu items and buttons of the base frame.
     */
    private final class BaseMenuListener implements ActionListener {
        /**
         * Acts on a menu item or button.
         *
         * @param e the event.
         */
        public void actionPerformed(final ActionEvent e) {
            final Object source = e.getSource();
            // Dispatch is by source identity. The close button and the Close Window item do the
            // same thing.
            if (source == openMenuItem)
                chooseAndOpenImage();
            else if (source == unloadMenuItem)
                unloadImage();
            else if (source == closeMenuItem || source == closeButton)
                closeWindow();
            else if (source == zoomInButton)
                zoomBy(zoomStep);
            else if (source == zoomOutButton)
                zoomBy(1.0F / zoomStep);
            else if (source == magnifyButton)
                setZoom(1.0F, true);
            else if (source == interpolateItem) {
                // The setting is kept even with no image loaded.
                interpolate = interpolateItem.isSelected();
                if (viewableImage != null) {
                    viewableImage.setInterpolate(interpolate);
                    viewableImage.getImageCanvas().repaint();
                }
            } else if (source == anchorViewItem) {
                // The dialog is made once and reused. overlayDialogClosed clears it, so the next
                // show makes a new one.
                if (overlayDialog == null)
                    overlayDialog = new OverlayDialog(BaseViewerFrame.this);
                overlayDialog.setVisible(true);
                overlayVisibilityChanged();
            }
        }
    }

    // ---------------------------------------------------------------- image loading

    /**
     * Asks for an image file and opens it.
     */
    void chooseAndOpenImage() {
        final JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        chooser.setDialogTitle("Open image");
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            this.openImage(chooser.getSelectedFile().getPath());
    }

    /**
     * Opens an image in this viewer in a background worker. Any loaded image is unloaded first.
     *
     * @param imageName the path of the image, or null to do nothing.
     */
    void openImage(final String imageName) {
        if (imageName == null)
            return;
        // If a subclass refuses to unload, the current image stays and the new one is not opened.
        if (this.viewableImage != null && !this.unloadImage())
            return;
        final File file = new File(imageName);
        // Every way out clears the flag again: cancel, a runtime exception, the worker finishing,
        // or loadLoadableImage's finally.
        this.loadInProgress = true;
        this.showStatus("loading " + file.getName() + " ...");
        try {
            try {
                this.loaderWorker = new ImageLoaderWorker(this, file);
            } catch (CancelledException e) {
                this.loadInProgress = false;
                this.showStatus("image load cancelled");
                return;
            }
            // set after the worker is made, as making it unloads the image shown (and forgets its file)
            this.imageFile = file;
            this.loaderWorker.addPropertyChangeListener(evt -> {
                // Only a "state" change to done clears the flag. This covers a worker that ends
                // without calling loadLoadableImage.
                if ("state".equals(evt.getPropertyName()) && this.loaderWorker != null && this.loaderWorker.isDone())
                    this.loadInProgress = false;
            });
            this.loaderWorker.execute();
        } catch (RuntimeException e) {
            this.loadInProgress = false;
            throw e;
        }
    }

    /**
     * Tells whether an image is loading.
     *
     * @return true while an image is loading.
     */
    public boolean isLoadInProgress() {
        // loadInProgress is volatile because it is set on the loader's thread and read elsewhere.
        return this.loadInProgress;
    }

    /**
     * Loads the image data into this viewer (called by the loader worker).
     *
     * @param loadableImage the image.
     * @param worker        the worker that loads it, used to report progress and cancel.
     * @throws CancelledException if the load was cancelled.
     */
    public void loadLoadableImage(final LoadableImage loadableImage, final ImageLoaderWorker worker)
            throws CancelledException {
        // a worker started elsewhere (the recent images menu) names its file only to itself
        if (worker != null)
            this.imageFile = worker.getFile();
        try {
            final DisplayedImage displayed;
            try {
                // For an invalid image, nothing is stored; the finally still clears the load flag.
                displayed = new DisplayedImage(loadableImage, this, this);
            } catch (InvalidImageException e) {
                this.showError("invalid image: " + e.getMessage());
                this.showStatus("invalid image");
                return;
            }
            try {
                // Any failure to get the image's own mapping just means it has none.
                this.nativeColourMapping = loadableImage.getNativeColourMapping();
            } catch (Exception e) {
                this.nativeColourMapping = null;
            }
            // the image's own colour scale is offered, and chosen, before the slices are made
            this.colourMappingPanel.setNativeColourMapping(this.nativeColourMapping);
            // If the subclass cannot make a display model, the image is not shown and loadedImage
            // is left as it was.
            final ViewableImage image = this.createImageWorker(displayed, worker);
            if (image == null)
                return;
            this.loadedImage = displayed;
            // viewableImage is set only on the event thread. setControlsEnabled and the slider
            // updates below need it already set.
            final Runnable show = () -> {
                this.viewableImage = image;
                this.displayArea.setViewableImage(image);
                this.setTitle(this.getViewerName() + ": " + this.getImageTitle());
                this.unloadMenuItem.setEnabled(true);
                if (this.imageFile != null)
                    RecentImagesMenu.addMenu(this.imageFile);
                this.updateContrastSliders();
                this.setControlsEnabled(true);
                this.updateContrastButton();
                this.refreshSliceState();
                this.showStatus("loaded " + this.getImageTitle());
            };
            // invokeAndWait cannot be called on the event thread, so the update runs directly
            // there. Elsewhere, the loader waits until the image is shown.
            if (SwingUtilities.isEventDispatchThread())
                show.run();
            else
                SwingUtilities.invokeAndWait(show);
        } catch (InterruptedException e) {
            throw new CancelledException("interrupted");
        } catch (java.lang.reflect.InvocationTargetException e) {
            this.showError("could not display image: " + e.getCause());
        } finally {
            // The flag is cleared on every path, including the early returns above.
            this.loadInProgress = false;
        }
    }

    /**
     * Does the actions that follow loading; none here.
     */
    public void doPostLoad() {
    }

    /**
     * Shows the splash window (Help &gt; About).
     */
    abstract void showSplash();

    /**
     * Shows the disclaimer (Help &gt; Disclaimer).
     */
    abstract void showDisclaimer();

    /**
     * Creates the display model of an image; subclasses make it.
     *
     * @param loadableImage the image.
     * @param worker        the worker that loads it.
     * @return the display model, or null if the image could not be displayed.
     */
    abstract ViewableImage createImageWorker(LoadableImage loadableImage, ImageLoaderWorker worker);

    /**
     * Unloads the image.
     *
     * @return true (the base frame never refuses).
     */
    public boolean unloadImage() {
        // The display model is disposed before the image data is closed, and both references are
        // cleared.
        if (this.viewableImage != null)
            this.viewableImage.dispose();
        this.viewableImage = null;
        if (this.loadedImage != null)
            this.loadedImage.close();
        this.loadedImage = null;
        // This clears the file, which is why openImage sets imageFile only after making the
        // worker.
        this.imageFile = null;
        this.displayArea.setViewableImage(null);
        this.unloadMenuItem.setEnabled(false);
        this.setTitle(this.getViewerName());
        // viewableImage is already null here, so every image control ends up disabled.
        this.setControlsEnabled(false);
        this.coordinatesLabel.setText(" ");
        this.infoPanel.setSliceInfo(0, null);
        // Subclasses are told only after the frame's state is cleared.
        this.onImageClosed();
        return true;
    }

    /**
     * Closes this window, unloading its image; the master's closing ends the program.
     */
    public void closeWindow() {
        // The window stays open if unloading is refused.
        if (this.viewableImage != null && !this.unloadImage())
            return;
        this.setVisible(false);
        this.dispose();
    }

    // ---------------------------------------------------------------- names

    /**
     * Gets the name of this viewer, as shown in dialog titles.
     *
     * @return e.g. "Jim (1)".
     */
    String getViewerName() {
        return "Jim (" + this.windowNumber + ")";
    }

    /**
     * Gets the display name (viewer and image).
     *
     * @return the display name.
     */
    String getDisplayName() {
        // e.g. "Jim (2): brain.nii", or just "Jim (2)" with no image.
        return this.getImageTitle() == null ? this.getViewerName() : this.getViewerName() + ": " + this.getImageTitle();
    }

    /**
     * Gets the full path of the image.
     *
     * @return the image path, or null if none is loaded.
     */
    String getImagePath() {
        return this.imageFile == null ? null : this.imageFile.getPath();
    }

    /**
     * Gets the name of the image (its path).
     *
     * @return the image name, or null if none is loaded.
     */
    String getImageName() {
        return this.getImagePath();
    }

    /**
     * Gets the short title of the image.
     *
     * @return the file name, or null if none is loaded.
     */
    String getImageTitle() {
        return this.imageFile == null ? null : this.imageFile.getName();
    }

    /**
     * Gets a key that identifies the image of this viewer.
     *
     * @return the absolute image path, or null if none is loaded.
     */
    String getImageKey() {
        // The absolute path lets relative and absolute names of the same file match.
        return this.imageFile == null ? null : this.imageFile.getAbsolutePath();
    }

    /**
     * Gets the display area, whose picture a screen shot captures.
     *
     * @return the display area.
     */
    ImageDisplayPanel getCaptureSource() {
        return this.displayArea;
    }

    /**
     * Asks for the file to write a screen shot to.
     *
     * @return the file path.
     * @throws CancelledException if the user cancelled.
     */
    String getScreenShotFile() throws CancelledException {
        final JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        chooser.setDialogTitle("Save screen shot");
        final String title = this.getImageTitle();
        // The last extension is replaced: "brain.nii" gives "brain.png", "a.b.c" gives "a.b.png",
        // and no image gives "screenshot.png".
        chooser.setSelectedFile(new File((title == null ? "screenshot" : title.replaceAll("\\.[^.]*$", "")) + ".png"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            throw new CancelledException("screen shot cancelled");
        return chooser.getSelectedFile().getPath();
    }

    /**
     * Gets the image's own colour mapping.
     *
     * @return the native colour mapping, or the selected one if the image has none.
     */
    ColourMapping getNativeColourMapping() {
        return this.nativeColourMapping != null ? this.nativeColourMapping : this.colourMappingPanel.getSelectedColourMapping();
    }

    /**
     * Puts the selected ROIs back as they were before a move or edit that was cancelled.
     */
    void resetROIs() {
        if (this.viewableImage != null)
            this.viewableImage.cancelEdit(this.viewableImage.getImageCanvas().getGraphics());
    }

    /**
     * Gets the image shown in this window.
     *
     * @return the displayed image, or null.
     */
    DisplayedImage getDisplayedImage() {
        return this.loadedImage;
    }

    /**
     * Gets the displayed slice of an image, for a tool's segmentation.
     *
     * @param image the image.
     * @param slice the slice.
     * @return the displayed slice, or null if the image (or the slice) is not shown here.
     */
    public ImageSlice getDisplayedSlice(final DisplayedImage image, final int slice) {
        // The image must be the very object loaded here, and slice must be within 0 to
        // getTotalNSlices() - 1.
        if (image != this.loadedImage || this.viewableImage == null || slice < 0 ||
                slice >= this.viewableImage.getTotalNSlices())
            return null;
        return this.viewableImage.slices[slice];
    }

    /**
     * Redraws a slice after a tool changed it.
     *
     * @param slice         the slice.
     * @param pixelsChanged true if its pixel values changed.
     */
    public void sliceChanged(final int slice, final boolean pixelsChanged) {
        if (this.viewableImage == null)
            return;
        if (pixelsChanged)
            this.viewableImage.updateSlice(slice, true);
        else
            this.viewableImage.getImageCanvas().repaint();
    }

    /**
     * Gets the display model of the image.
     *
     * @return the display model, or null if no image is loaded.
     */
    ViewableImage getViewableImage() {
        return this.viewableImage;
    }

    /**
     * Tells whether an image is loaded.
     *
     * @return true if an image is loaded.
     */
    public boolean isImageLoaded() {
        return this.viewableImage != null;
    }

    // ---------------------------------------------------------------- status and cursors

    /**
     * Shows a message in the status line.
     *
     * @param message the message.
     */
    public void showStatus(final String message) {
        // An empty label collapses, so a space keeps the status line's height. From other threads,
        // the update is queued without blocking.
        final Runnable r = () -> this.statusLabel.setText(message == null || message.isEmpty() ? " " : message);
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    /**
     * Clears the status line.
     */
    void clearStatus() {
        this.showStatus(null);
    }

    /**
     * Shows an error in a dialog.
     *
     * @param message the error.
     */
    public void showError(final String message) {
        Beep.boop();
        JOptionPane.showMessageDialog(this, message, this.getViewerName() + " error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows an error of several lines.
     *
     * @param messages the lines of the error.
     */
    public void showError(final String[] messages) {
        Beep.boop();
        JOptionPane.showMessageDialog(this, messages, this.getViewerName() + " error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows an error that the user may choose not to see again; here it is always shown.
     *
     * @param message the error.
     * @return false, as the error was not suppressed.
     */
    public boolean showSuppressibleError(final String message) {
        this.showError(message);
        return false;
    }

    /**
     * Gets the component to put dialogs over.
     *
     * @return this frame.
     */
    public Component getParentComponent() {
        return this;
    }

    /**
     * Gets this frame.
     *
     * @return this frame.
     */
    public JFrame getFrame() {
        return this;
    }

    /**
     * Shows the wait cursor.
     */
    public void busyCursors() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Shows the normal cursor.
     */
    public void readyCursors() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Marks the start of a long action.
     */
    public void startBusy() {
        this.busyCursors();
    }

    /**
     * Shows the wait cursor.
     */
    public void showWaitCursor() {
        this.busyCursors();
    }

    /**
     * Marks the frame busy or not; the base frame shows the cursor only.
     *
     * @param flag true if busy.
     */
    public void setBusy(final boolean flag) {
        if (flag)
            this.busyCursors();
        else
            this.readyCursors();
    }

    /**
     * Marks whether a background worker on the image is running.
     *
     * @param active true while a worker runs.
     */
    void setWorkerActive(final boolean active) {
        // Unloading is disabled while a worker runs, and stays disabled afterwards if no image is
        // shown.
        this.workerActive = active;
        this.unloadMenuItem.setEnabled(!active && this.viewableImage != null);
    }

    /**
     * Tells whether a background worker on the image is running.
     *
     * @return true while a worker runs.
     */
    boolean isWorkerActive() {
        return this.workerActive;
    }

    /**
     * Marks an interaction with the image as started or ended; the base frame does nothing.
     *
     * @param active true when an interaction starts.
     */
    public void setInteractionActive(final boolean active) {
    }

    // ---------------------------------------------------------------- keys

    /**
     * Adds a key listener to a component and all the components inside it, so that the keys work
     * wherever the focus is.
     *
     * @param listener  the key listener.
     * @param component the component.
     */
    void addKeyHandler(final KeyListener listener, final Component component) {
        addShortcutKeys(listener, component);
    }

    /**
     * Adds a key listener to a component and all the components inside it (except those that
     * already have a listener of the same kind).
     *
     * @param listener  the key listener.
     * @param component the component.
     */
    static void addShortcutKeys(final KeyListener listener, final Component component) {
        // a component that already has a key listener of this kind keeps only that one, so a key
        // is not handled twice
        boolean present = false;
        // Listeners are compared by class, so a second listener of the same class is never added.
        // Components added later get no listener.
        for (KeyListener l : component.getKeyListeners())
            present |= l.getClass() == listener.getClass();
        if (!present)
            component.addKeyListener(listener);
        // The recursion covers the whole component tree.
        if (component instanceof Container)
            for (Component c : ((Container) component).getComponents())
                addShortcutKeys(listener, c);
    }

    // ---------------------------------------------------------------- display

    /**
     * Gets the number of panes chosen for the layout; 0 means as many as fit.
     *
     * @return the number of panes.
     */
    int getSelectedViewIndex() {
        // The base frame always uses one pane.
        return 1;
    }

    /**
     * Multiplies the zoom by a factor.
     *
     * @param factor the factor.
     */
    void zoomBy(final float factor) {
        // Zoom is multiplied, so two zoom-ins give 1.25 * 1.25 = 1.5625.
        if (this.viewableImage != null)
            this.setZoom(this.viewableImage.getZoom() * factor, true);
    }

    /**
     * Sets the zoom of the selected slice, or of all slices if zoom is linked or no slice is selected.
     *
     * @param zoomFactor  the zoom.
     * @param interactive true if the user asked for it.
     */
    void setZoom(final float zoomFactor, final boolean interactive) {
        if (this.viewableImage == null)
            return;
        // The zoom goes to all slices when zoom is linked or no slice is selected.
        this.viewableImage.setZoom(zoomFactor, this.isZoomScroll() || !this.viewableImage.hasSelectedSlice());
        this.displayArea.getComponent().revalidate();
        this.setZoomingState(zoomFactor != 1.0F);
        // e.g. 1.5625 shows as "zoom 156%".
        this.showStatus("zoom " + Math.round(zoomFactor * 100.0F) + "%");
    }

    /**
     * Updates the controls that depend on the zoom.
     *
     * @param zooming true if a zoom other than 1 is set.
     */
    void setZoomingState(final boolean zooming) {
        this.magnifyButton.setEnabled(zooming);
    }

    /**
     * Tells whether zoom and scroll are linked between slices.
     *
     * @return false in the base frame.
     */
    protected boolean isZoomScroll() {
        return false;
    }

    /**
     * Tells whether the contrast is linked between slices.
     *
     * @return false in the base frame.
     */
    protected boolean isContrastLinked() {
        return false;
    }

    /**
     * Enables or disables the image controls.
     *
     * @param controlsEnabled true to enable.
     */
    void setControlsEnabled(final boolean controlsEnabled) {
        final boolean on = controlsEnabled && this.viewableImage != null;
        this.contrastScale.setAdjustable(on);
        this.colourMappingPanel.setEnabled(on);
        this.zoomInButton.setEnabled(on);
        this.zoomOutButton.setEnabled(on);
        // getZoom is reached only when an image is shown. The no-zoom button is enabled only away
        // from 1.
        this.magnifyButton.setEnabled(on && this.viewableImage.getZoom() != 1.0F);
    }

    /**
     * Updates the contrast link button; nothing in the base frame.
     */
    protected void updateContrastButton() {
    }

    /**
     * Updates the controls that depend on the slice selection.
     */
    void refreshSliceState() {
        if (this.viewableImage != null) {
            this.updateContrastSliders();
            final Integer slice = this.viewableImage.getSelectedSlice();
            // With no slice selected, slice 0 is shown with no info.
            this.infoPanel.setSliceInfo(slice == null ? 0 : slice.intValue(),
                    slice == null ? null : this.viewableImage.getSliceInfo());
        }
    }

    /**
     * Sets the contrast sliders from the window of the selected slice (or the first visible one).
     */
    void updateContrastSliders() {
        if (this.viewableImage == null)
            return;
        final double[] range = this.viewableImage.getDataRange();
        final double[] window = this.viewableImage.getWindow();
        if (range != null && window != null) {
            // Resetting the sliders fires their events, which call setContrastFromSliders. The
            // flag makes that ignore them, so the window is not rewritten from half-set sliders.
            this.settingSliders = true;
            // The window is (centre, width): centre 100 and width 40 put the sliders at 80 and
            // 120.
            this.contrastScale.contrastMinAdj.reset(range[0], range[1], window[0] - window[1] / 2.0,
                    this.viewableImage.getPixelDataType());
            this.contrastScale.contrastMaxAdj.reset(range[0], range[1], window[0] + window[1] / 2.0,
                    this.viewableImage.getPixelDataType());
            this.settingSliders = false;
        }
    }

    /**
     * Makes the contrast sliders span the contrast window they show (the Expand button).
     */
    void expandContrastRange() {
        if (this.viewableImage == null)
            return;
        final double min = this.contrastScale.contrastMinAdj.getValue();
        final double max = this.contrastScale.contrastMaxAdj.getValue();
        // The sliders' new range is [min, max], so min must be below max.
        if (min >= max) {
            this.showError("cannot expand this contrast range: the minimum must be less than the maximum");
            return;
        }
        // Both sliders get the range [min, max], each placed at its own end.
        this.contrastScale.contrastMinAdj.reset(min, max, min, this.viewableImage.getPixelDataType());
        this.contrastScale.contrastMaxAdj.reset(min, max, max, this.viewableImage.getPixelDataType());
    }

    /**
     * Gives all slices the contrast of the selected slice (or the first visible one).
     *
     * @param refresh true to repaint afterwards.
     */
    void linkContrast(final boolean refresh) {
        if (this.viewableImage == null)
            return;
        final double[] window = this.viewableImage.getWindow();
        if (window != null)
            this.viewableImage.setWindow(window[0], window[1], true);
        if (refresh)
            this.viewableImage.getImageCanvas().repaint();
    }

    /**
     * Applies the contrast sliders to the selected slice, or to all slices when contrast is linked.
     */
    public void setContrastFromSliders() {
        if (this.viewableImage == null || this.settingSliders)
            return;
        final double min = this.contrastScale.contrastMinAdj.getValue();
        final double max = this.contrastScale.contrastMaxAdj.getValue();
        // This is the inverse of updateContrastSliders: 80 and 120 give centre 100 and width 40.
        // Equal or crossed sliders give the smallest positive width, never zero or less.
        this.viewableImage.setWindow((min + max) / 2.0, Math.max(max - min, Double.MIN_VALUE),
                this.isContrastLinked() || !this.viewableImage.hasSelectedSlice());
        this.viewableImage.getImageCanvas().repaint();
        this.updateContrastButton();
        this.updateColourBar();
    }

    /**
     * Sets the contrast of the slices from their data ranges.
     */
    public void autoContrast() {
        if (this.viewableImage == null)
            return;
        // The sliders then show the new window of the selected slice.
        this.viewableImage.autoContrast(this.isContrastLinked() || !this.viewableImage.hasSelectedSlice());
        this.updateContrastSliders();
        this.viewableImage.getImageCanvas().repaint();
    }

    /**
     * Sets the colour mapping of the image.
     *
     * @param colourMapping the colour mapping.
     */
    public void setColourMapping(final ColourMapping colourMapping) {
        // The mapping is kept even with no image, so the colour bar can use it.
        this.colourMapping = colourMapping;
        if (this.viewableImage != null) {
            this.viewableImage.setColourMapping(colourMapping);
            this.viewableImage.getImageCanvas().repaint();
        }
        this.updateColourBar();
    }

    /**
     * Inverts the colour mapping or not.
     *
     * @param flag true to invert.
     */
    public void setInvertedColourMapping(final boolean flag) {
        this.invertColourMapping = flag;
        if (this.viewableImage != null) {
            this.viewableImage.setInverted(flag);
            this.viewableImage.getImageCanvas().repaint();
        }
    }

    /**
     * Reapplies the selected colour mapping.
     */
    public void refreshColourMapping() {
        this.setColourMapping(this.colourMappingPanel.getSelectedColourMapping());
    }

    /**
     * Shows the colour bar window: the colour mapping and the pixel values of its ends.
     */
    public void showColourBar() {
        // The colour bar window is made once and reused.
        if (this.colourBar == null)
            this.colourBar = new ImageFrame(this);
        this.updateColourBar();
        this.colourBar.setVisible(true);
    }

    /**
     * Brings the colour bar up to date with the colour mapping and the contrast.
     */
    void updateColourBar() {
        if (this.colourBar == null)
            return;
        // With no mapping chosen yet, the menu's selected one is used.
        this.colourBar.scalePanel.setMapping(this.colourMapping != null ? this.colourMapping :
                this.colourMappingPanel.getSelectedColourMapping(), this.invertColourMapping);
        if (this.viewableImage != null) {
            final double[] w = this.viewableImage.getWindow();
            // The bar's end values are the window's ends, the same values the sliders show.
            this.colourBar.scalePanel.setValues(w[0] - w[1] / 2.0, w[0] + w[1] / 2.0,
                    this.viewableImage.getPixelDataType(), this.complexMode);
        } else
            this.colourBar.scalePanel.clearValues();
        this.colourBar.scalePanel.repaint();
    }

    /**
     * Gets the colour scales menu.
     *
     * @return the colour scales menu.
     */
    public ColourScalesMenu getColourScalesMenu() {
        return this.colourMappingPanel;
    }

    /**
     * Redraws the overlays; the base frame repaints the canvas.
     */
    public void updateOverlays() {
        if (this.viewableImage != null)
            this.viewableImage.getImageCanvas().repaint();
    }

    /**
     * Shows the intensity profiles through the cursor, with their lines over the slice.
     */
    void showProfiles() {
        if (this.profilesDialog == null)
            this.profilesDialog = new ProfilesDialog(this);
        // The overlay pane is given the dialog so it can draw the profile lines over the slice.
        this.overlayPane.setProfilesDialog(this.profilesDialog);
        this.profilesDialog.setVisible(true);
    }

    /**
     * Redraws every view of the image (after the overlay changed).
     */
    void refreshAllViews() {
        this.displayArea.getImagePanel().repaint();
        this.updateColourBar();
    }

    /**
     * Called when the overlay dialog has closed.
     */
    void overlayDialogClosed() {
        // The next Overlay ... makes a new dialog.
        this.overlayDialog = null;
        this.updateOverlays();
    }

    /**
     * Called when the overlay is shown or hidden.
     */
    void overlayVisibilityChanged() {
        this.updateOverlays();
    }

    /**
     * Shows the pixel position and value under the cursor.
     *
     * @param position the pixel position, or null if the cursor is outside the image.
     * @param slice    the slice under the cursor.
     */
    void setCoordinates(final Point position, final int slice) {
        if (position == null || this.viewableImage == null) {
            this.coordinatesLabel.setText(" ");
            return;
        }
        final double value = this.viewableImage.getValue(position.x, position.y, slice, this.complexMode);
        // Slices are shown counting from 1; x and y are shown as given.
        this.coordinatesLabel.setText("slice " + (slice + 1) + "  x=" + position.x + " y=" + position.y +
                "  value=" + ViewableImage.formatValue(value));
    }

    /**
     * Called when the ROI selection has changed; the base frame repaints.
     *
     * @param message a status message, or null.
     */
    public void roiSelectionChanged(final String message) {
        if (message != null)
            this.showStatus(message);
        this.updateOverlays();
    }

    // ---------------------------------------------------------------- AppContext

    /**
     * Displays an image made by a tool in this viewer.
     *
     * @param image the image.
     */
    public void loadImage(final LoadableImage image) {
        this.addImage(image, null);
    }

    /**
     * Displays an image made by a tool in this viewer.
     *
     * @param image the image.
     */
    public void displayImage(final LoadableImage image) {
        this.addImage(image, null);
    }

    /**
     * Displays an image made by a tool in this viewer, replacing the loaded one.
     *
     * @param image  the image.
     * @param worker the worker that made it, or null.
     */
    public void addImage(final LoadableImage image, final ImageLoaderWorker worker) {
        if (this.viewableImage != null && !this.unloadImage())
            return;
        // The title becomes the file name after unloading, which clears it. loadLoadableImage
        // keeps it, since no worker is passed.
        this.imageFile = new File(image.getTitle());
        try {
            this.loadLoadableImage(image, worker);
        } catch (CancelledException e) {
            this.showStatus("image display cancelled");
        }
    }

    /**
     * Gets the loaded image.
     *
     * @return the loaded image, or null.
     */
    public LoadableImage getLoadableImage() {
        return this.loadedImage;
    }

    /**
     * Gets the loaded image.
     *
     * @return the loaded image, or null.
     */
    public DisplayedImage getLoadedImage() {
        return this.loadedImage;
    }

    /**
     * Gets the number of this display.
     *
     * @return the window number.
     */
    public int getDisplayIndex() {
        return this.windowNumber;
    }

    /**
     * Gets the name of the image file.
     *
     * @return the image path, or null.
     */
    public String getFileName() {
        return this.getImagePath();
    }

    /**
     * Gets a file name for images derived from this one.
     *
     * @return the suggested file name, or null.
     */
    public String getSuggestedFileName() {
        return this.loadedImage == null ? null : this.loadedImage.getSuggestedFileName();
    }

    /**
     * Redraws the ROIs.
     */
    public void redrawROIs() {
        this.updateOverlays();
    }

    /**
     * Reloads the display from the image data (after a tool changed it).
     */
    public void refreshDisplay() {
        if (this.viewableImage != null) {
            this.viewableImage.updateSliceData();
            this.viewableImage.getImageCanvas().repaint();
        }
    }

    /**
     * Marks the ROIs as changed or saved.
     *
     * @param modified true if changed.
     */
    public void setROIsModified(final boolean modified) {
        if (this.viewableImage != null)
            this.viewableImage.setModified(modified);
    }

    /**
     * Tells whether a tool's report on the image shown is valid, i.e. the image has valid pixel sizes.
     *
     * @return true if the image shown has a valid pixel width and height.
     */
    public boolean isPrintingReport() {
        // Without an image there is no valid report.
        return this.loadedImage != null && this.loadedImage.hasValidPixelSize();
    }

    /**
     * Called when the image has been closed; subclasses update their tools.
     */
    public void onImageClosed() {
    }

    /**
     * Removes all ROIs of the image without asking (the user has chosen to discard them).
     *
     * @param keepDeleted unused: deleted ROIs go with the others.
     */
    void discardRois(final boolean keepDeleted) {
        if (this.viewableImage != null) {
            this.viewableImage.clearROIs();
            this.viewableImage.getImageCanvas().repaint();
        }
    }

    /**
     * Redraws the slices and the controls that follow the selected slice.
     */
    void refreshSliceDisplay() {
        this.refreshSliceState();
        if (this.viewableImage != null)
            this.viewableImage.getImageCanvas().repaint();
    }

    /**
     * Redraws the outline of the selected slice, and brings the controls that follow the selected
     * slice (its contrast on the sliders) up to date.
     */
    void refreshSliceSelection() {
        this.refreshSliceState();
        if (this.viewableImage != null)
            this.viewableImage.getImageCanvas().repaint();
    }

    /**
     * Clears the status line before a new slice status is shown.
     */
    void refreshStatus() {
        this.clearStatus();
    }

    /**
     * Shows the busy cursor while a long ROI action (such as smoothing) runs; the action's end
     * restores the cursors.
     */
    void disableROIActions() {
        this.busyCursors();
    }

    /**
     * Shows the cross-hair over the image while an interaction (drawing an ROI) is active.
     *
     * @param interacting true while interacting.
     */
    void setInteractionMode(final boolean interacting) {
        this.displayArea.getImagePanel().setCursor(interacting ? Jim.crossHairCursor : Cursor.getDefaultCursor());
    }

    /**
     * Brings the controls up to date with the image.
     */
    void updateControls() {
        // with zoom and scroll linked, the refresh gives every slice the zoom of the selected one
        if (this.viewableImage != null && this.isZoomScroll() && !this.viewableImage.allZoomsEqual())
            this.setZoom(this.viewableImage.getZoom(), false);
        // Controls are enabled only with an image shown.
        this.setControlsEnabled(this.viewableImage != null);
        this.updateContrastButton();
        this.refreshSliceState();
    }

    /**
     * Redraws what a key press changed.
     */
    void updateAfterKey() {
        if (this.viewableImage == null)
            return;
        // Only the changed area is repainted; with no dirty rectangle, the canvas is not repainted
        // here.
        final java.awt.Rectangle dirty = this.viewableImage.getDirtyRectangle();
        if (dirty != null)
            this.viewableImage.getImageCanvas().repaint(dirty);
        this.refreshSliceState();
    }

    /**
     * Gets the pixel spacing the display uses (for {@link ImageDisplayPanel}).
     *
     * @return the preferred size of the display at the current zoom.
     */
    Dimension getImageSize() {
        // With no image, the display asks for 384 x 384 so the empty window keeps a size.
        return this.viewableImage == null ? new Dimension(384, 384) : this.viewableImage.getImageCanvas().getPreferredSize();
    }
}
