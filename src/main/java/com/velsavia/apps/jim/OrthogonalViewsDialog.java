package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.util.DoneButton;
import com.velsavia.util.DoneButtonActionListener;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.LocaleIndependentFormats;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

/**
 * A window for displaying orthogonal views of a MultiSliceImage
 */
final class OrthogonalViewsDialog extends JDialog
{
    /**
     * ROW_LABEL and COL_LABEL are swapped for X_LABEL and Y_LABEL in updateCoordinateLabels when
     * physical coordinates are chosen.
     */
    private final static String ROW_LABEL = "Row=";
    private final static String COL_LABEL = "Col=";
    private static final String X_LABEL = "x=";
    private static final String Y_LABEL = "y=";
    /**
     * Spacing used as the final inset for each coordinate label in coordPanel.
     */
    private final static int PAD = 2;

    /**
     * Its usePhysicalCoordinates setting decides whether the cursor is shown as indices or as x/y.
     */
    private final ROIDisplayPanel imageCoordinates = new ROIDisplayPanel(this);
    private final JRadioButton axialButton = new JRadioButton("Axial");
    private final JRadioButton coronalButton = new JRadioButton("Coronal");
    private final JRadioButton sagittalButton = new JRadioButton("Sagittal");
    private final OrthoOrientation.Selector orthoView;
    private final JCheckBox interpolateCheck = new JCheckBox("Interpolated", BaseViewerFrame.defaultInterpolation);
    private final JCheckBox flipCheck = new JCheckBox("Flip");
    private final JLabel rowLabel = new JLabel(ROW_LABEL);
    private final JLabel valueLabel2 = new JLabel(" "); // the y or row component of the cursor position
    private final JLabel colLabel = new JLabel(COL_LABEL);
    private final JLabel valueLabel1 = new JLabel(" "); // the x or column component of the cursor position
    private final JLabel sliceLabel = new JLabel(" ");
    private final MainDisplayFrame parentFrame;
    private final OrthoViewPanel topPane;
    private final OrthoViewPanel bottomPane;
    /**
     * The images, scales and indices below are cached from the last updateViews call. Null images
     * mean no views are shown, and updateCoordinateLabels then blanks the value labels.
     */
    private ImageSlice imageA = null;
    private ImageSlice imageB = null;
    private ImageSlice imageC = null;
    private ImageSlice imageD = null;
    private int rowIndex;
    private int colIndex;
    private int sliceIndex;
    private float scaleX;
    private float scaleY;

    /**
     * Constructs an OrthogonalViewsDialog object.
     */
    OrthogonalViewsDialog(final MainDisplayFrame parentFrame)
    {
        // Created non-modal, so the main display stays usable. The title carries the parent's
        // display name to tell dialogs of different frames apart.
        super(parentFrame, "Orthogonal Views (" + parentFrame.getDisplayName() + ")");
        this.parentFrame = parentFrame;

        this.valueLabel2.setForeground(Color.black);
        this.valueLabel1.setForeground(Color.black);

        Container contentPane = this.getContentPane();
        contentPane.setLayout(new GridBagLayout());

        // One listener serves the plane buttons, the flip and interpolate boxes and the
        // orientation selector. Each change asks the parent frame to refresh its overlay and
        // repaint; the dialog does not redraw the panes itself.
        RepaintActionListener bl = new RepaintActionListener();
        ButtonGroup bg = new ButtonGroup();
        bg.add(this.axialButton);
        bg.add(this.coronalButton);
        bg.add(this.sagittalButton);
        this.axialButton.addActionListener(bl);
        this.coronalButton.addActionListener(bl);
        this.sagittalButton.addActionListener(bl);
        this.axialButton.setToolTipText("Select of the image is in axial orientation");
        this.coronalButton.setToolTipText("Select of the image is in coronal orientation");
        this.sagittalButton.setToolTipText("Select of the image is in sagittal orientation");
        // Axial is selected first so one plane button is always selected. It is then replaced by
        // the image's own most-like plane when that is known, since setSelectedPlane ignores null
        // and UNKNOWN.
        this.setSelectedPlane(MostLikePlane.AXIAL);
        if (this.parentFrame.loadedImage != null)
        {
            if (this.parentFrame.loadedImage.getMostLikePlane() != null)
                this.setSelectedPlane(this.parentFrame.loadedImage.getMostLikePlane());
        }
        JPanel orientationPanel = new JPanel(new GridBagLayout());
        orientationPanel.setBorder(new TitledBorder("Main orientation"));
        GridBagConstrainer.constrain(orientationPanel, this.axialButton, 0, 0, 1, 1,
                                     GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(orientationPanel, this.coronalButton, 0, 1, 1, 1,
                                     GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(orientationPanel, this.sagittalButton, 0, 2, 1, 1,
                                     GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0,
                                     0, 0, 0, 0);
        this.flipCheck.setToolTipText("Select to reverse the slice direction");
        this.interpolateCheck.setToolTipText("Select to interpolate the ortho views");
        this.orthoView = new OrthoOrientation.Selector(this);
        this.flipCheck.addActionListener(bl);
        this.interpolateCheck.addActionListener(bl);
        this.orthoView.addActionListener(bl);

        // create the checkbox panel
        JPanel checkboxPanel = new JPanel();
        checkboxPanel.setLayout(new GridBagLayout());
        GridBagConstrainer.constrain(checkboxPanel, this.imageCoordinates, 0, 0, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(checkboxPanel, this.flipCheck, 0, 1, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(checkboxPanel, this.interpolateCheck, 0, 2, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
                                     0, 0, 0, 0);
        // An empty panel with vertical weight takes up the spare height, keeping the controls
        // above it at the top.
        GridBagConstrainer.constrain(checkboxPanel, new JPanel(), 0, 3, 1, 1,
                                     GridBagConstraints.VERTICAL, GridBagConstraints.WEST, 0.0, 1.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(checkboxPanel, orientationPanel, 1, 0, 1, 4,
                                     GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(checkboxPanel, this.orthoView, 2, 0, 1, 4,
                                     GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0,
                                     0, 0, 0, 0);

        // create the image panel
        this.topPane = new OrthoViewPanel(parentFrame);
        this.bottomPane = new OrthoViewPanel(parentFrame);
        // put the two image panels in a JSplitPane
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, this.topPane, this.bottomPane);
        splitPane.setDividerSize(2);
        // Extra height is shared equally, so the two panes grow together when the dialog is
        // resized.
        splitPane.setResizeWeight(0.5); // weight top and bottom equally

        // make the buttons
        DoneButton doneButton = new DoneButton(this, "Done", "Finish with Orthogonal Views");
        doneButton.setMargin(new Insets(0, 0, 0, 0));
        doneButton.addActionListener(new DoneButtonActionListener(this));

        // make a panel for the coordinate information
        JPanel coordPanel = new JPanel();
        coordPanel.setLayout(new GridBagLayout());
        GridBagConstrainer.constrain(coordPanel, this.colLabel, 0, 0, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
                                     0, 0, 0, PAD);
        GridBagConstrainer.constrain(coordPanel, this.valueLabel1, 1, 0, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
                                     0, 0, 0, PAD);
        GridBagConstrainer.constrain(coordPanel, this.rowLabel, 2, 0, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
                                     0, 0, 0, PAD);
        GridBagConstrainer.constrain(coordPanel, this.valueLabel2, 3, 0, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
                                     0, 0, 0, PAD);
        GridBagConstrainer.constrain(coordPanel, new JLabel("Slice="), 4, 0, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
                                     0, 0, 0, PAD);
        GridBagConstrainer.constrain(coordPanel, this.sliceLabel, 5, 0, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
                                     0, 0, 0, PAD);

        // put the panels in the dialog
        GridBagConstrainer.constrain(contentPane, checkboxPanel, 0, 0, 2, 1,
                                     GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0.0, 0.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(contentPane, splitPane, 0, 1, 2, 1,
                                     GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(contentPane, coordPanel, 0, 2, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0,
                                     0, 0, 0, 0);
        GridBagConstrainer.constrain(contentPane, doneButton, 1, 2, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0,
                                     0, 0, 0, 0);

        // The dialog must be packed before getSize is read for positioning. It is placed against
        // the parent's right edge, 40 pixels above the bottom of the screen. For example, a parent
        // at x=100 that is 800 wide gives x=900, and a 1080-high screen with a 600-high dialog
        // gives y=440.
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Point parentLocation = parentFrame.getLocation();
        Dimension parentSize = parentFrame.getSize();
        Dimension thisSize = this.getSize();
        this.setLocation((int)(parentLocation.getX() + parentSize.getWidth()),
                         (int)(screenSize.getHeight() - thisSize.getHeight() - 40));
        FrameUtils.makeFullyVisible(this);

    } // constructor


    /**
     * Updates the views.
     *
     * @param imageA   the first image shown in the top pane.
     * @param imageB   the first image shown in the bottom pane.
     * @param imageC   the second image shown in the top pane.
     * @param imageD   the second image shown in the bottom pane.
     * @param scaleX   the scale factor for the top pane images.
     * @param scaleY   the scale factor for the bottom pane images.
     * @param scale    the overall display scale factor.
     * @param colIndex the selected column index.
     * @param rowIndex the selected row index.
     * @param slice    the selected slice index.
     * @param roiColor the colour to draw ROIs.
     */
    void updateViews(final ImageSlice imageA,
                     final ImageSlice imageB,
                     final ImageSlice imageC,
                     final ImageSlice imageD,
                     final float scaleX,
                     final float scaleY,
                     final float scale,
                     final int colIndex,
                     final int rowIndex,
                     final int slice,
                     final Color roiColor)
    {
        // A flip mirrors an index i to size-1-i; with height 10, slice 3 becomes 6. For coronal
        // the top pane is mirrored when not flipped, the reverse of the axial case. For sagittal
        // the slice runs along the other pane axis, so the two scale arguments and the two
        // position arguments swap order.
        MostLikePlane selectedPlane = this.getSelectedPlane();
        boolean isFlipped = this.isFlipped();

        if (selectedPlane == MostLikePlane.CORONAL)
        {
            if (isFlipped)
                this.topPane.setViews(imageA, imageC, scaleX, scale, colIndex,
                                           slice, roiColor);
            else
                this.topPane.setViews(imageA, imageC, scaleX, scale, colIndex,
                                           imageA.height - 1 - slice, roiColor);
        } else if (selectedPlane == MostLikePlane.SAGITTAL)
        {
            if (isFlipped)
                this.topPane.setViews(imageA, imageC, scale, scaleX, imageA.width - 1 - slice,
                                           imageA.height - 1 - colIndex, roiColor);
            else
                this.topPane.setViews(imageA, imageC, scale, scaleX, slice, imageA.height - 1 - colIndex, roiColor);
        } else
        {
            if (isFlipped)
                this.topPane.setViews(imageA, imageC, scaleX, scale, colIndex,
                                           imageA.height - 1 - slice, roiColor);
            else
                this.topPane.setViews(imageA, imageC, scaleX, scale, colIndex, slice, roiColor);
        }

        // In the bottom pane only axial keeps the unswapped order. Coronal and sagittal share the
        // swapped, mirrored form.
        if (selectedPlane == MostLikePlane.AXIAL)
        {
            if (isFlipped)
                this.bottomPane.setViews(imageB, imageD, scaleY, scale, rowIndex,
                                              imageA.height - 1 - slice, roiColor);
            else
                this.bottomPane.setViews(imageB, imageD, scaleY, scale, rowIndex, slice, roiColor);
        } else
        {
            if (isFlipped)
                this.bottomPane.setViews(imageB, imageD, scale, scaleY, imageB.width - 1 - slice,
                                              imageB.height - 1 - rowIndex, roiColor);
            else
                this.bottomPane.setViews(imageB, imageD, scale, scaleY, slice, imageB.height - 1 - rowIndex, roiColor);
        }

        // set slice label
        this.sliceLabel.setText(Integer.toString(slice + 1));

        // store these for repaints and point queries
        this.imageA = imageA;
        this.imageB = imageB;
        this.imageC = imageC;
        this.imageD = imageD;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
        this.sliceIndex = slice;
        // Must come after the fields above are stored, because it reads them.
        this.updateCoordinateLabels();
    } // updateViews method

    /**
     * Clears the views.
     */
    void clearViews()
    {
        // Nulling the images makes updateCoordinateLabels blank its values. The stored indices and
        // scales are kept.
        this.topPane.clearViews();
        this.bottomPane.clearViews();
        this.valueLabel1.setText("");
        this.valueLabel2.setText("");
        this.imageA = null;
        this.imageB = null;
        this.imageC = null;
        this.imageD = null;
    } // clearViews method

    /**
     * Called when the user clicks somewhere in a pane.
     * <p>
     * We locate the slice and voxel corresponding to the mouse click, and pass them on to the parent frame.
     *
     * @param clickedPane the pane in which the click occurred.
     * @param row         the row at which the click occurred.
     * @param col         the column at which the click occurred.
     */
    void onPaneClicked(final OrthoViewPanel clickedPane,
                       final int row,
                       final int col)
    {
        // This reverses the mappings in updateViews. A click in the top pane sets the slice and
        // the column; a click in the bottom pane sets the slice and the row. Each flip mirror
        // size-1-i is undone by applying the same mirror again.
        MostLikePlane selectedPlane = this.getSelectedPlane();
        boolean isFlipped = this.isFlipped();

        // Clicks are ignored when no image is loaded.
        if (this.parentFrame.loadedImage != null)
        {
            // The slice index and the row or column are changed while holding the image's lock, so
            // other code that locks the image never sees one changed without the other.
            synchronized (this.parentFrame.loadedImage)
            {
                if (clickedPane == this.topPane) // top pane
                {
                    if (selectedPlane == MostLikePlane.AXIAL)
                    {
                        if (isFlipped)
                        {
                            this.parentFrame.selectSlice(Integer.valueOf(this.imageA.height - 1 - col));
                        } else
                            this.parentFrame.selectSlice(Integer.valueOf(col));
                        this.parentFrame.loadedImage.setSelectedColumn(row);
                    } else if (selectedPlane == MostLikePlane.CORONAL)
                    {
                        if (isFlipped)
                            this.parentFrame.selectSlice(Integer.valueOf(col));
                        else
                            this.parentFrame.selectSlice(Integer.valueOf(this.imageA.height - 1 - col));
                        this.parentFrame.loadedImage.setSelectedColumn(row);
                    } else if (selectedPlane == MostLikePlane.SAGITTAL)
                    {
                        if (isFlipped)
                            this.parentFrame.selectSlice(Integer.valueOf(this.imageA.width - 1 - row));
                        else
                            this.parentFrame.selectSlice(Integer.valueOf(row));
                        this.parentFrame.loadedImage.setSelectedColumn(this.imageA.height - 1 - col);
                    } // selectedPlane = sagittal
                } else // bottom pane
                {
                    if (selectedPlane == MostLikePlane.AXIAL)
                    {
                        if (isFlipped)
                            this.parentFrame.selectSlice(Integer.valueOf(this.imageB.height - 1 - col));
                        else
                            this.parentFrame.selectSlice(Integer.valueOf(col));
                        this.parentFrame.loadedImage.setSelectedRow(row);
                    } else if (selectedPlane == MostLikePlane.CORONAL)
                    {
                        if (isFlipped)
                            this.parentFrame.selectSlice(Integer.valueOf(this.imageB.width - 1 - row));
                        else
                            this.parentFrame.selectSlice(Integer.valueOf(row));
                        this.parentFrame.loadedImage.setSelectedRow(this.imageB.height - 1 - col);
                    } else if (selectedPlane == MostLikePlane.SAGITTAL)
                    {
                        if (isFlipped)
                            this.parentFrame.selectSlice(Integer.valueOf(this.imageB.width - 1 - row));
                        else
                            this.parentFrame.selectSlice(Integer.valueOf(row));
                        this.parentFrame.loadedImage.setSelectedRow(this.imageB.height - 1 - col);
                    } // selectedPlane = sagittal
                } // bottom pane
            }
            // the views are cut again through the new point
            this.parentFrame.refreshOverlay();
        }
    } // onPaneClicked method

    /**
     * Instructs the display panels in the orthogonal view to repaint themselves.
     */
    void repaintViews()
    {
        // Repaints only; new content has to come through updateViews.
        this.topPane.repaint();
        this.bottomPane.repaint();
    } // repaintViews()

    /**
     * Updates the row, column and pixel value labels.
     */
    public void updateCoordinateLabels()
    {
        // Physical x is the pane extent times the offset from the centre. For example, width 256
        // and scaleX 0.9 give an extent of 230.4; column 64 then gives 230.4 * (0.25 - 0.5) =
        // -57.6, shown as "-57.60". The row extent is taken from imageB's width in the same way.
        if (this.imageCoordinates.usePhysicalCoordinates())
        {
            this.colLabel.setText(X_LABEL);
            this.rowLabel.setText(Y_LABEL);

            if (this.imageA != null && this.imageB != null)
            {
                // obtain the image dimensions
                float xImageSize = this.imageA.width * this.scaleX;
                float yImageSize = this.imageB.width * this.scaleY;
                // obtain x and y coordinates, with (0, 0) assumed to be in the centre of the image
                float x = xImageSize * ((float)this.colIndex / (float)this.imageA.width - 0.5f);
                float y = yImageSize * ((float)this.rowIndex / (float)this.imageB.width - 0.5f);
                // show in the labels
                this.valueLabel1.setText(LocaleIndependentFormats.twoDPFormat.format(x));
                this.valueLabel2.setText(LocaleIndependentFormats.twoDPFormat.format(y));
            }
        } else // use row and column indices
        {
            this.colLabel.setText(COL_LABEL);
            this.rowLabel.setText(ROW_LABEL);

            if (this.imageA != null && this.imageB != null)
            {
                // Indices are shown 1-based.
                this.valueLabel1.setText(Integer.toString(this.colIndex + 1));
                this.valueLabel2.setText(Integer.toString(this.rowIndex + 1));
            }
        } // using indices

        // With no images, both values are blanked whichever mode is chosen. The axis labels are
        // still switched.
        if (this.imageA == null || this.imageB == null)
        {
            this.valueLabel1.setText("");
            this.valueLabel2.setText("");
        }

    } // updateCoordinateLabels method


    /**
     * Returns the plane that best captures the main orientation of the image.
     *
     * @return code indicating the plane that is most similar to the orientation of the image.
     */
    MostLikePlane getSelectedPlane()
    {
        // UNKNOWN is returned only if no button is selected.
        if (this.axialButton.isSelected())
            return MostLikePlane.AXIAL;
        else if (this.coronalButton.isSelected())
            return MostLikePlane.CORONAL;
        else if (this.sagittalButton.isSelected())
            return MostLikePlane.SAGITTAL;
        else
            return MostLikePlane.UNKNOWN;

    } // getSelectedPlane method

    /**
     * Sets the plane button that best captures the main orientation of the image.
     *
     * @param plane the plane that best captures the orientation of the image.
     */
    void setSelectedPlane(final MostLikePlane plane)
    {
        // Null or UNKNOWN leaves the current selection as it is.
        if (plane == null || plane == MostLikePlane.UNKNOWN)
            return;

        if (plane == MostLikePlane.AXIAL)
            this.axialButton.setSelected(true);
        else if (plane == MostLikePlane.CORONAL)
            this.coronalButton.setSelected(true);
        else if (plane == MostLikePlane.SAGITTAL)
            this.sagittalButton.setSelected(true);

    } // setSelectedPlane method


    /**
     * Returns the orientation of the ortho view montages.
     *
     * @return The orientation of the ortho view montages.
     */
    OrthoOrientation getOrientation()
    {
        return this.orthoView.getSelected();
    } // getOrientation method


    /**
     * Returns true if the images are to interpolated in the ortho views.
     *
     * @return {@code true} if the images are to be interpolated in the ortho view montages.
     */
    boolean isInterpolated()
    {
        return this.interpolateCheck.isSelected();
    } // isInterpolated method


    /**
     * Returns true if the images are to be flipped in the ortho views.
     */
    boolean isFlipped()
    {
        return this.flipCheck.isSelected();
    } // isFlipped method


    @Override
    public void setVisible(final boolean val)
    {
        // On hiding, the parent refreshes its ROI display and clears its ortho views before the
        // dialog goes away. Showing the dialog does nothing extra.
        if (!val)
        {
            this.parentFrame.refreshRoiDisplay();
            this.parentFrame.clearOrthoViews();
        }
        super.setVisible(val);
    }

    /**
     * Listener that repaints the views when an ActionEvent occurs.
     */
    private final class RepaintActionListener implements ActionListener
    {

        public void actionPerformed(ActionEvent event)
        {
            // The overlay is refreshed before the repaint so the repaint draws the current
            // overlay.
            OrthogonalViewsDialog.this.parentFrame.refreshOverlay();
            OrthogonalViewsDialog.this.parentFrame.repaint();
        } // actionPerformed method

    } // RepaintActionListener class

} // OrthogonalViewsDialog class
