package com.velsavia.apps.register;

import com.velsavia.display.AppContext;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MessageShower;
import com.velsavia.util.MultiContrastAnalysisFrame;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The window of time-series registration: the user chooses the images of a dynamic series, the
 * transform parameters, cost function, tolerance and threshold, and optionally ROIs that define
 * the reference at one time point; a {@link TimeSeriesRegistration} then registers every time
 * point and plots the motion. The response of an ROI across the time points can be shown.
 */
public class TimeSeriesFrame extends MultiContrastAnalysisFrame implements MessageShower
{
  /**
   * The maximum number of time points offered.
   */
  private static final int MAX_TIME_POINTS = 1000;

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
   * The fields for the ROI file, the time point of the ROIs, the tolerance and the threshold.
   */
  private final JTextField roiField = new JTextField(20),
      timePointField = new JTextField(4),
      toleranceField = new JTextField(Float.toString(TimeSeriesRegistration.defaultTolerance), 8),
      thresholdField = new JTextField(8);

  /**
   * Creates the window.
   *
   * @param app the application context that displays images, or null.
   */
  public TimeSeriesFrame(final AppContext app)
  {
    // The base window offers at most MAX_TIME_POINTS time points, named "time point" in its
    // controls.
    super(app, "Time Series Registration", "time point", MAX_TIME_POINTS,
          Preferences.userNodeForPackage(TimeSeriesFrame.class));
    this.setActionDescription("time series registration");
    this.doItButton.setText("Register");
    // Built after the super constructor so the panel can use the preferences node it sets up.
    this.transformPanel = new TransformParametersPanel(this.preferences);
    this.costBox.setSelectedItem(TimeSeriesRegistration.defaultCostFunction);

    JPanel panel = new JPanel(new GridBagLayout());
    // Only the ROI row has a browse button. The other rows pass null to addRow.
    JButton browse = new JButton("Browse ...");
    browse.addActionListener(e ->
    {
      JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        this.roiField.setText(chooser.getSelectedFile().getPath());
    });
    this.addRow(panel, 0, "ROIs (optional): ", this.roiField, browse);
    this.addRow(panel, 1, "Time point of ROIs (from 0): ", this.timePointField, null);
    this.addRow(panel, 2, "Cost function: ", this.costBox, null);
    this.addRow(panel, 3, "Tolerance: ", this.toleranceField, null);
    this.addRow(panel, 4, "Threshold: ", this.thresholdField, null);

    // The three panels are stacked in order. None has vertical weight, so resizing only widens
    // them.
    for (JPanel p : new JPanel[] {this.transformPanel, panel, this.bottomPanel})
      GridBagConstrainer.constrain(this.getContentPane(), p, 0, GridBagConstraints.RELATIVE, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
    this.pack();
    this.showStatus("choose the time series");
  }

  /**
   * Adds a labelled component, and optionally a button, as a row of a panel.
   *
   * @param panel     the panel.
   * @param row       the row.
   * @param label     the label text.
   * @param component the component.
   * @param button    the button, or null.
   */
  private void addRow(JPanel panel, int row, String label, Component component, JButton button)
  {
    GridBagConstrainer.constrain(panel, new JLabel(label), 0, row, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
    GridBagConstrainer.constrain(panel, component, 1, row, 1, 1,
                                 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
    // A null button leaves column 2 of that row empty.
    if (button != null)
      GridBagConstrainer.constrain(panel, button, 2, row, 1, 1,
                                   GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
  }

  /**
   * Shows an error message with a box to suppress it from then on.
   *
   * @param message the message.
   * @return true if the user chose not to see the message again.
   */
  @Override
  public boolean showSuppressibleError(String message)
  {
    // Passes this window as the parent of the dialog.
    return ImageOrganiserFrame.showSuppressibleError(this, message);
  }

  /**
   * Returns this window, the parent of dialogs.
   *
   * @return this window.
   */
  @Override
  public Component getParentComponent()
  {
    return this;
  }

  /**
   * Returns the first time point: time points are counted from 1 on the plots.
   *
   * @return 1.
   */
  @Override
  public float getXStart()
  {
    // Plots count time points from 1, while the ROI time point field counts from 0. An ROI set at
    // time point 0 appears at x = 1 on the plots.
    return 1.0f;
  }

  /**
   * Returns the step between time points.
   *
   * @return 1.
   */
  @Override
  public float getDeltaX()
  {
    return 1.0f;
  }

  /**
   * Returns the label of the time axis.
   *
   * @return the label.
   */
  @Override
  public String getXAxisLabel()
  {
    return "time point";
  }

  /**
   * Registers every time point.
   *
   * @throws InvalidArgumentException if the settings are not valid.
   */
  @Override
  public void doIt()
      throws InvalidArgumentException
  {
    // The time point and the threshold stay null when left blank. The tolerance is required, so
    // blank text is rejected. Integer.valueOf rejects fractions such as 1.5, and no range check is
    // made here.
    Integer timePoint = null;
    Float tolerance;
    Double threshold = null;
    try
    {
      tolerance = Float.valueOf(this.toleranceField.getText().trim());
      if (this.timePointField.getText().trim().length() > 0)
        timePoint = Integer.valueOf(this.timePointField.getText().trim());
      if (this.thresholdField.getText().trim().length() > 0)
        threshold = Double.valueOf(this.thresholdField.getText().trim());
    }
    catch (NumberFormatException e)
    {
      throw new InvalidArgumentException("bad number: " + e.getMessage());
    }
    // Null when no ROI file is named. Unlike RegisterFrame, no triangulation is done here.
    List rois = null;
    String roiName = this.roiField.getText().trim();
    if (roiName.length() > 0)
    {
      try (FileInputStream in = new FileInputStream(roiName))
      {
        rois = ROI.getROIs(in);
      }
      catch (IOException e)
      {
        throw new InvalidArgumentException("could not read ROIs " + roiName + ": " + e.getMessage());
      }
    }
    try
    {
      // buildTransform and the worker's constructor both run inside the try. An image failure
      // raised while building the worker becomes a settings error before anything starts.
      TimeSeriesRegistration worker = new TimeSeriesRegistration(this,
                                                                 this.transformPanel.buildTransform(),
                                                                 this.getNContrasts(),
                                                                 this.transformPanel.isRescaleIntensity(),
                                                                 threshold,
                                                                 (CostFunction) this.costBox.getSelectedItem(),
                                                                 rois,
                                                                 timePoint,
                                                                 tolerance,
                                                                 true);
      // Handed to the frame before it starts, so the frame knows the worker even if it finishes at
      // once.
      this.addActionWorker(worker);
      this.showStatus("registering ...");
      worker.execute();
    }
    catch (com.velsavia.loadableimage.InvalidImageException e)
    {
      // Only the message is kept; the cause is not chained.
      throw new InvalidArgumentException(e.getMessage());
    }
  }
} // class TimeSeriesFrame
