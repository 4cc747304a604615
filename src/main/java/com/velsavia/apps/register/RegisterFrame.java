/*
 * Gathers the inputs of an image registration in a form and starts a Registration worker with
 * them. The constructor builds the image-file, transform-parameter and option panels and stacks
 * them in one column with the inherited output and bottom panels. doIt validates in a fixed order:
 * base name, image list, tolerance and threshold, loading the base image, then either the
 * transform file or the panel's transform spec, and finally the optional ROI file, which needs the
 * loaded base image. Each failed check throws InvalidArgumentException. The Registration is
 * created, registered with addActionWorker and executed only when all checks pass.
 */
package com.velsavia.apps.register;

import com.velsavia.display.AppContext;
import com.velsavia.geom3d.AffineTransform3D;
import com.velsavia.geom3d.AffineTransform3DParser;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.VolumeInterpolator;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.media.j3d.IndexedTriangleArray;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The window of Register: the user chooses a base image and the images to register to it, the
 * degrees of freedom and initial parameters of the transform (a {@link TransformParametersPanel}),
 * the cost function, interpolation, tolerance, threshold, optional ROIs for edge matching, or a
 * transform file to apply; a {@link Registration} then registers the images, writing the results
 * to files or loading them into the viewer.
 */
public class RegisterFrame extends ImageOrganiserFrame
{
  /**
   * The field holding the base image, the ROI file and the transform file to apply.
   */
  private final JTextField baseField = new JTextField(25),
      roiField = new JTextField(25),
      transformField = new JTextField(25),
      toleranceField = new JTextField(Float.toString(Registration.DEFAULT_TOLERANCE), 8),
      thresholdField = new JTextField(8);

  /**
   * The images to register.
   */
  private final DefaultListModel<String> imageNames = new DefaultListModel<String>();

  /**
   * The transform parameters.
   */
  private final TransformParametersPanel transformPanel;

  /**
   * The cost function.
   */
  private final JComboBox<CostFunction> costBox =
      new JComboBox<CostFunction>(CostFunction.values());

  /**
   * The interpolation of the final image.
   */
  private final JComboBox<InterpolationType> interpolationBox =
      new JComboBox<InterpolationType>(VolumeInterpolator.getSupportedInterpolationTypes());

  /**
   * Registration options.
   */
  private final JCheckBox multiResolutionBox = new JCheckBox("Multi-resolution", true),
      highPrecisionBox = new JCheckBox("High precision"),
      writeTransformBox = new JCheckBox("Write transform files (.rtp)");

  /**
   * Creates the window, for use without an application context.
   */
  public RegisterFrame()
  {
    this((AppContext) null);
  }

  /**
   * Creates the window.
   *
   * @param app the application context that displays images, or null.
   */
  public RegisterFrame(final AppContext app)
  {
    super(app, "Image Registration", Preferences.userNodeForPackage(RegisterFrame.class));
    this.setActionDescription("registration");
    this.doItButton.setText("Register");
    // The panel reads this.preferences, which the superclass holds, so it can only be built after
    // the super call.
    this.transformPanel = new TransformParametersPanel(this.preferences);
    // The cost and interpolation defaults come from Registration's constants, so the form starts
    // with the same choices the worker defines as defaults.
    this.costBox.setSelectedItem(Registration.DEFAULT_COST_FUNCTION);
    this.interpolationBox.setSelectedItem(Registration.COARSE_INTERPOLATION);

    JPanel imagesPanel = new JPanel(new GridBagLayout());
    // Row 0 holds the base image. The image list takes rows 1 and 2, and the optional ROI and
    // transform rows take rows 3 and 4.
    this.addFileRow(imagesPanel, 0, "Base image: ", this.baseField, "The image the others are registered to");
    JList<String> list = new JList<String>(this.imageNames);
    list.setVisibleRowCount(4);
    JButton addButton = new JButton("Add ...");
    addButton.setToolTipText("Add images to register");
    // Paths are appended in the chooser's order without filtering duplicates; the list order is
    // the order in which names reach Registration.
    addButton.addActionListener(e ->
    {
      JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
      chooser.setMultiSelectionEnabled(true);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        for (File f : chooser.getSelectedFiles())
          this.imageNames.addElement(f.getPath());
    });
    JButton removeButton = new JButton("Remove");
    removeButton.setToolTipText("Remove the selected images from the list");
    removeButton.addActionListener(e ->
    {
      // Each selected path removes the first equal entry from the model.
      for (String name : list.getSelectedValuesList())
        this.imageNames.removeElement(name);
    });
    GridBagConstrainer.constrain(imagesPanel, new JLabel("Images to register: "), 0, 1, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 2, 0, 0);
    // The list spans rows 1 and 2, so the add and remove buttons stack beside it, and its weights
    // of 1.0 let it take the panel's spare space.
    GridBagConstrainer.constrain(imagesPanel, new JScrollPane(list), 1, 1, 1, 2,
                                 GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
    GridBagConstrainer.constrain(imagesPanel, addButton, 2, 1, 1, 1,
                                 GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0.0, 0.0, 0, 2, 0, 0);
    GridBagConstrainer.constrain(imagesPanel, removeButton, 2, 2, 1, 1,
                                 GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0.0, 0.0, 0, 2, 0, 0);
    this.addFileRow(imagesPanel, 3, "ROIs (optional): ", this.roiField, "ROIs on the base image for edge matching");
    this.addFileRow(imagesPanel, 4, "Apply transform (optional): ", this.transformField,
                    "A transform file (.rtp) to apply instead of registering");

    JPanel optionsPanel = new JPanel(new GridBagLayout());
    GridBagConstrainer.constrain(optionsPanel, new JLabel("Cost function: "), 0, 0, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
    GridBagConstrainer.constrain(optionsPanel, this.costBox, 1, 0, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
    GridBagConstrainer.constrain(optionsPanel, new JLabel("Interpolation: "), 0, 1, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
    GridBagConstrainer.constrain(optionsPanel, this.interpolationBox, 1, 1, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
    GridBagConstrainer.constrain(optionsPanel, new JLabel("Tolerance: "), 0, 2, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
    GridBagConstrainer.constrain(optionsPanel, this.toleranceField, 1, 2, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
    GridBagConstrainer.constrain(optionsPanel, new JLabel("Threshold: "), 0, 3, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
    GridBagConstrainer.constrain(optionsPanel, this.thresholdField, 1, 3, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
    JPanel boxes = new JPanel();
    boxes.add(this.multiResolutionBox);
    boxes.add(this.highPrecisionBox);
    boxes.add(this.writeTransformBox);
    GridBagConstrainer.constrain(optionsPanel, boxes, 0, 4, 2, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);

    this.getContentPane().setLayout(new GridBagLayout());
    // RELATIVE puts each panel in the next row of column 0. Only imagesPanel gets vertical weight,
    // so extra window height goes to the image list.
    for (JPanel p : new JPanel[] {imagesPanel, this.transformPanel, optionsPanel, this.outputPanel})
      GridBagConstrainer.constrain(this.getContentPane(), p, 0, GridBagConstraints.RELATIVE, 1, 1,
                                   GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, p == imagesPanel ? 1.0 : 0.0,
                                   0, 0, 0, 0);
    // The bottom panel is placed last, below all the others.
    GridBagConstrainer.constrain(this.getContentPane(), this.bottomPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
                                 GridBagConstraints.HORIZONTAL, GridBagConstraints.SOUTH, 1.0, 0.0, 0, 0, 0, 0);
    this.pack();
    this.showStatus("choose the images");
  }

  /**
   * Adds a labelled file name field with a browse button as a row of a panel.
   *
   * @param panel   the panel.
   * @param row     the row.
   * @param label   the label text.
   * @param field   the field.
   * @param tooltip the tool tip of the field.
   */
  private void addFileRow(JPanel panel, int row, String label, JTextField field, String tooltip)
  {
    field.setToolTipText(tooltip);
    JButton browse = new JButton("Browse ...");
    // Choosing a file replaces the field's text with its path, and cancelling leaves the field as
    // it was. The chooser opens in the working directory each time.
    browse.addActionListener(e ->
    {
      JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        field.setText(chooser.getSelectedFile().getPath());
    });
    GridBagConstrainer.constrain(panel, new JLabel(label), 0, row, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
    // Only the field has horizontal weight, so it stretches while the label and button keep their
    // size.
    GridBagConstrainer.constrain(panel, field, 1, row, 1, 1,
                                 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
    GridBagConstrainer.constrain(panel, browse, 2, row, 1, 1,
                                 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
  }

  /**
   * Registers the images, or applies the transform file to them.
   *
   * @throws InvalidArgumentException if the settings are not valid.
   */
  @Override
  public void doIt()
      throws InvalidArgumentException
  {
    // The name is trimmed, so a field holding only spaces counts as empty.
    String baseName = this.baseField.getText().trim();
    if (baseName.length() == 0)
      throw new InvalidArgumentException("please choose the base image");
    if (this.imageNames.isEmpty())
      throw new InvalidArgumentException("please add the images to register");
    String[] names = new String[this.imageNames.size()];
    this.imageNames.copyInto(names);

    // The tolerance is always parsed, so an empty tolerance field makes Float.valueOf throw and is
    // reported as a bad tolerance. The threshold stays null when its field is blank.
    Float tolerance;
    Double threshold = null;
    try
    {
      tolerance = Float.valueOf(this.toleranceField.getText().trim());
      if (this.thresholdField.getText().trim().length() > 0)
        threshold = Double.valueOf(this.thresholdField.getText().trim());
    }
    catch (NumberFormatException e)
    {
      throw new InvalidArgumentException("bad tolerance or threshold: " + e.getMessage());
    }

    MultiSliceImage baseImage;
    try
    {
      // The base image is loaded before the transform and ROI steps because triangulateAndMask
      // below needs it. A load failure, an I/O failure and a failed clone all become the same
      // message.
      baseImage = (MultiSliceImage) MultiSliceImage.getInstance(baseName).clone();
    }
    catch (MultiSliceImageException | IOException | CloneNotSupportedException e)
    {
      throw new InvalidArgumentException("couldn't open base image " + baseName + ": " + e.getMessage());
    }

    // a transform file to apply, or the transform to optimise
    AffineTransform3D affineTransform = null;
    // Only one of affineTransform and transformSpec is assigned. A non-empty transform field loads
    // the file and leaves transformSpec null; otherwise the panel's spec is taken and
    // affineTransform stays null.
    TransformSpec transformSpec = null;
    String transformName = this.transformField.getText().trim();
    if (transformName.length() > 0)
    {
      // try-with-resources closes the stream whether or not parsing succeeds, and a parse or read
      // error is reported with the file name.
      try (FileInputStream in = new FileInputStream(transformName))
      {
        affineTransform = new AffineTransform3DParser(in).getAffineTransform();
      }
      catch (ParseException | IOException e)
      {
        throw new InvalidArgumentException("could not read transform " + transformName + ": " + e.getMessage());
      }
    }
    else
      transformSpec = this.transformPanel.buildTransform();

    // Both rois and triangles stay null when the ROI field is blank.
    List rois = null;
    IndexedTriangleArray triangles = null;
    String roiName = this.roiField.getText().trim();
    if (roiName.length() > 0)
    {
      try (FileInputStream in = new FileInputStream(roiName))
      {
        rois = ROI.getROIs(in);
        // The ROIs are triangulated against the base image loaded above. A read or image error
        // here is reported with the ROI file name.
        triangles = Registration.triangulateAndMask(baseImage, rois, null, false);
      }
      catch (IOException | InvalidImageException e)
      {
        throw new InvalidArgumentException("could not use ROIs " + roiName + ": " + e.getMessage());
      }
    }

    // Tolerance and threshold come from the fields parsed above, and threshold may be null. The
    // save argument is forced true whenever imageDisplayer is null and otherwise follows the
    // save-to-disk button.
    Registration registration = new Registration(baseImage,
                                                 names,
                                                 transformSpec,
                                                 this.transformPanel.isRescaleIntensity(),
                                                 this.multiResolutionBox.isSelected(),
                                                 threshold,
                                                 (CostFunction) this.costBox.getSelectedItem(),
                                                 rois,
                                                 triangles,
                                                 tolerance,
                                                 (InterpolationType) this.interpolationBox.getSelectedItem(),
                                                 this.highPrecisionBox.isSelected(),
                                                 this.writeTransformBox.isSelected(),
                                                 this.saveToDiskButton.isSelected() || this.imageDisplayer == null,
                                                 affineTransform,
                                                 this);
    // The worker is registered and the status shown before execute, which is the last step.
    this.addActionWorker(registration);
    this.showStatus("registering ...");
    registration.execute();
  }
} // class RegisterFrame
