package com.velsavia.apps.algebra;

import com.velsavia.expression.Expression;
import com.velsavia.expression.ExpressionException;
import com.velsavia.expression.ExpressionParser;
import com.velsavia.expression.Variable;
import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;
import com.velsavia.util.MonitorWorker;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ProgressMonitor;

/**
 * A Worker that performs algebra on a set of input images.
 */
public final class ImageAlgebraWorker extends MonitorWorker {
  final static String resourcePath = "/com/velsavia/apps/algebra";
  final MultiSliceImage[] images; // the input images
  final MultiSliceImage outputImage; // the output image
  final Expression expression; // the expression to evaluate
  List variables; // the list of variables in the expression
  final AlgebraFrame statusMonitor;
  final AppContext viewer;
  final double threshold; // input image threshold for Zero calculation
  double lowerLimit; // output image lower limit
  double upperLimit; // output image upper limit
  final boolean closeOutput;   // whether to close the output image or not
  final boolean verbose;

  /**
   * Basic constructor.
   *
   * @param expression     the expression to evaluate.
   * @param threshold      for input images to calculate Zero.
   * @param lowerLimit     the lower limit for the result of the calculation.
   * @param upperLimit     the upper limit for the result of the calculation.
   * @param images         the input array of images.
   * @param variableNames  the names of the variables in the expression.
   * @param outputFileName the file to write output to.
   * @param verbose        whether to print progress to stdout,
   * @throws InvalidArgumentException if there is a problem with any input argument.
   */
  public ImageAlgebraWorker(final String expression,
                            final double threshold,
                            final double lowerLimit,
                            final double upperLimit,
                            MultiSliceImage[] images,
                            final String variableNames[],
                            final String outputFileName,
                            final boolean verbose)
          throws InvalidArgumentException {
    this(expression, threshold, lowerLimit, upperLimit, images, variableNames, (AlgebraFrame) null, (AppContext) null, outputFileName, true, verbose);
  } // public constructor


  /**
   * Basic constructor.
   *
   * @param expression    the expression to evaluate.
   * @param threshold     for input images to calculate Zero.
   * @param lowerLimit    the lower limit for the result of the calculation.
   * @param upperLimit    the upper limit for the result of the calculation.
   * @param images        the input array of images.
   * @param variableNames the names of the variables in the expression.
   * @param statusMonitor the AlgebraFrame from which this worker is spawned.
   * @param viewer        the viewer window.
   * @param useFile       if true, then output to file, otherwise output to a memory image.
   * @throws InvalidArgumentException if there is a problem with any input argument.
   */
  public ImageAlgebraWorker(final String expression,
                            final double threshold,
                            final double lowerLimit,
                            final double upperLimit,
                            MultiSliceImage[] images,
                            final String variableNames[],
                            final AlgebraFrame statusMonitor,
                            final AppContext viewer,
                            final boolean useFile)
          throws InvalidArgumentException {
    this(expression, threshold, lowerLimit, upperLimit, images, variableNames, statusMonitor, viewer, (String) null, useFile, false);
  } // public constructor


  /**
   * Package-private constructor.
   *
   * @param expression    the expression to evaluate.
   * @param images        the input array of images.
   * @param variableNames the names of the variables in the expression.
   * @param statusMonitor the AlgebraFrame from which this worker is spawned.
   * @param useFile       if true, then output to file, otherwise output to a memory image.
   * @throws InvalidArgumentException if there is a problem with any input argument.
   */
  ImageAlgebraWorker(final String expression,
                     final double threshold,
                     final double lowerLimit,
                     final double upperLimit,
                     MultiSliceImage[] images,
                     final String variableNames[],
                     final AlgebraFrame statusMonitor,
                     final AppContext viewer,
                     final String outputFileName,
                     final boolean useFile,
                     final boolean verbose)
          throws InvalidArgumentException {
    super(statusMonitor);
    this.statusMonitor = statusMonitor;
    this.viewer = viewer;
    this.verbose = verbose;

    // check that the variable names don't clash with the builtins
    for (int i = 0; i < variableNames.length; i++)
      if (ExpressionParser.isBuiltin(variableNames[i])) {
        if (statusMonitor != null)
          statusMonitor.showStatus("reserved variable name");
        throw new InvalidArgumentException("variable " + variableNames[i] + " is a reserved name");
      }

    this.expression = this.parseExpression(expression, variableNames, statusMonitor);

    // setup the output image
    boolean fileOutput = useFile || this.viewer == null; // output to file if required to, or if there's no AppContext
    this.outputImage = this.createOutputImage(images, outputFileName, fileOutput);
    this.outputImage.appendAuditInfo("Vendor", "Example_Vendor");
    this.outputImage.appendAuditInfo("Class that created this image", this.getClass().getName());
    this.outputImage.appendAuditInfo("Build version", Build.getVersion());
    this.outputImage.appendAuditInfo("Algebra expression", this.expression.toString());
    this.outputImage.appendAuditInfo("Threshold", Double.toString(threshold));
    this.outputImage.appendAuditInfo("Limit min", Double.toString(lowerLimit));
    this.outputImage.appendAuditInfo("Limit max", Double.toString(upperLimit));
    StringBuilder stringBuilder;
    // The audit entry lists every input's suggested name, separated by commas. A missing name is
    // shown as <unknown>.
    if (images[0].getSuggestedFileName() == null)
      stringBuilder = new StringBuilder("<unknown>");
    else
      stringBuilder = new StringBuilder(images[0].getSuggestedFileName());
    for (int i = 1; i < images.length; i++)
      if (images[i].getSuggestedFileName() == null)
        stringBuilder.append(",<unknown>");
      else
        stringBuilder.append("," + images[i].getSuggestedFileName());
    this.outputImage.appendAuditInfo("Input images", stringBuilder.toString());

    this.threshold = threshold;

    // The limits are checked only after the output image has already been created. A call with bad
    // limits therefore still creates that image before throwing.
    if (upperLimit <= lowerLimit)
      throw new InvalidArgumentException("invalid limits");
    this.lowerLimit = lowerLimit;
    this.upperLimit = upperLimit;

    this.images = images;
    this.closeOutput = fileOutput;

  } // ImageAlgebraWorker package-private constructor


  /**
   * Compiles the given expression for this image algebra run, ready for later evaluation using the
   * evaluate method.
   *
   * @param expression    the expression as a String.
   * @param variableNames the set of variable names used in the expression.
   * @param statusMonitor the GUI window to be used as a status monitor.
   */
  Expression parseExpression(final String expression, final String[] variableNames, final AlgebraFrame statusMonitor)
          throws InvalidArgumentException {
    ExpressionParser parser = new ExpressionParser();
    List variables = new LinkedList();
    for (int i = 0; i < variableNames.length; i++)
      variables.add(new Variable(variableNames[i], 0.0));
    parser.setVariables(variables);
    this.variables = variables;
    try {
      // The expression is compiled once here and evaluated for every pixel, with its variables
      // updated in place.
      return parser.parse(expression).compile();
    } catch (ExpressionException ee) {
      if (statusMonitor != null)
        statusMonitor.showStatus(ee.getMessage());
      throw new InvalidArgumentException(ee.getMessage(), ee);
    }
  } // parseExpression()


  /**
   * Creates and returns a MultiSliceImage in which to place the result of the algebra calculation.
   *
   * @param images         the list of input images.
   * @param outputFileName the name of the output file, or null if no name provided.
   * @param fileOutput     whether to output to a file or not.
   */
  MultiSliceImage createOutputImage(MultiSliceImage[] images, final String outputFileName, final boolean fileOutput)
          throws InvalidArgumentException {
    int nImages = images.length;
    // An empty image array is rejected here. The audit code in the constructor would otherwise
    // fail on images[0].
    if (nImages < 1) {
      if (this.statusMonitor != null)
        this.statusMonitor.showStatus("no input images");
      throw new InvalidArgumentException("no input images");
    }
    int nDim;
    int[] dims;
    try {
      nDim = images[0].getNDim();
      dims = images[0].getDims();
    } catch (InvalidImageException invalidImageException) {
      if (statusMonitor != null)
        statusMonitor.showStatus("invalid input image");
      throw new InvalidArgumentException("invalid input image 1: " +
              invalidImageException.getMessage());
    }

    for (int i = 1; i < nImages; i++) {
      try {
        // The shape is checked only when some image is not a single slice or the row/column counts
        // differ. Single-slice images of equal size skip the comparison of dimensionality and
        // dims.
        if (images[i].getTotalNSlices() != 1 ||
                images[0].getTotalNSlices() != 1 ||
                images[i].getNRows() != images[0].getNRows() ||
                images[i].getNCols() != images[0].getNCols()) {
          if (images[i].getNDim() != nDim) {
            if (statusMonitor != null)
              statusMonitor.showStatus("invalid input image");
            throw new InvalidArgumentException("Invalid input image " + (i + 1) + ": " +
                    " dimensionality (" + images[i].getNDim() + ") is different " +
                    "from first image (" + nDim + ")");
          } // if

          int[] iDims = images[i].getDims();
          for (int j = 0; j < nDim; j++)
            if (iDims[j] != dims[j]) {
              if (statusMonitor != null)
                statusMonitor.showStatus("invalid input image");
              throw new InvalidArgumentException("Invalid input image " + (i + 1) + ": " +
                      " dimension " + (j + 1) + "(" + iDims[j] + ") is different " +
                      "from first image (" + dims[j] + ")");
            } // for
        } // if
      } catch (InvalidImageException invalidImageException) {
        if (statusMonitor != null)
          statusMonitor.showStatus("invalid input image");
        throw new InvalidArgumentException("invalid input image " + (i + 1) + ": " +
                invalidImageException.getMessage());
      } // catch
    } // for

    try {
      if (fileOutput) {
        if (outputFileName != null)
          return MultiSliceImage.getInstance(images[0], images[0].getClass(), new File(outputFileName));
        else
          return MultiSliceImage.getInstance(statusMonitor, images[0]);
      } else
        try {
          // The clone gives the in-memory output the same geometry and pixel type as the first
          // input. The pixel values are overwritten slice by slice.
          return (MultiSliceImage)images[0].clone();
        } catch (CloneNotSupportedException cloneNotSupportedException) {
          if (statusMonitor != null)
            statusMonitor.showStatus(cloneNotSupportedException.getMessage());
          throw new InvalidArgumentException(cloneNotSupportedException.getMessage());
        }

    } catch (InvalidImageException invalidImageException) {
      if (statusMonitor != null)
        statusMonitor.showStatus(invalidImageException.getMessage());
      throw new InvalidArgumentException(invalidImageException.getMessage());
    } catch (IOException ioException) {
      if (statusMonitor != null)
        statusMonitor.showStatus(ioException.getMessage());
      throw new InvalidArgumentException(ioException.getMessage());
    } catch (OutOfMemoryError outOfMemoryError) {
      if (statusMonitor != null)
        statusMonitor.showStatus("out of memory");
      throw new InvalidArgumentException("not enough memory for result");
    } // catch
  } // createOutputImage()


  /**
   * The background task that does the algebra on the input images.
   */
  @Override
  public ExitCode doInBackground() {
    // The worker runs just below normal priority so that the user interface stays responsive
    // during long calculations.
    Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
    int xDim;
    int yDim;
    int zDim;
    int volumeSize;
    int sliceSize;
    Object[] inputSlices;
    Object vOutputSlice = null;
    int lastDonePercent;
    float fractionDone;
    int outMin = Integer.MAX_VALUE;
    int outMax = Integer.MIN_VALUE;
    int nImages = this.images.length;

    try {
      // initialize the pixel arrays
      zDim = this.outputImage.getTotalNSlices();
      xDim = this.outputImage.getNRows();
      yDim = this.outputImage.getNCols();
      // This product is the total number of output pixels and is used only for the progress
      // fraction. For example, 10 slices of 256x256 gives 655360.
      volumeSize = zDim * xDim * yDim;
      sliceSize = yDim * xDim; // 2D slice size (one slice)
      inputSlices = new Object[nImages];

      for (int i = 0; i < nImages; i++) {
        PixelDataType dataType = this.images[i].getPixelDataType();
        try {
          // Multi-element pixel types, such as colour types, are rejected because each pixel must
          // map to a single scalar variable.
          if (dataType.getArrayElementsPerPixel() > 1) {
            this.errorMessage = "cannot handle images of type " + dataType.toString();
            return ExitCode.INVALID_ARGUMENT;
          }
          // One slice-sized buffer per input is allocated once and refilled for every slice.
          inputSlices[i] = dataType.getPixels(null, sliceSize);
        } catch (InvalidImageException e) {
          this.errorMessage = "cannot handle images of type " + dataType.toString();
          return ExitCode.INVALID_IMAGE_ERROR;
        } // catch
      } // for

      // sort out limits
      PixelDataType outputDataType = this.outputImage.getPixelDataType();
      // The clamp limits are narrowed to what the output type can hold. This stops the rounding
      // casts below from wrapping values round.
      if (outputDataType.getRangeMin() > this.lowerLimit)
        this.lowerLimit = outputDataType.getRangeMin();
      if (outputDataType.getRangeMax() < this.upperLimit)
        this.upperLimit = outputDataType.getRangeMax();
      vOutputSlice = outputDataType.getPixels(null, sliceSize);

      lastDonePercent = 0;

      if (this.verbose)
        System.out.print("Algebra: done " + LocaleIndependentFormats.noDPPercentageFormat.format(lastDonePercent / 100f));
      if (this.statusMonitor != null)
        this.monitor = new ProgressMonitor(this.statusMonitor,
                "Image Algebra",
                "Performing image algebra ...",
                0, 99);

      // do the calculation
      for (int sliceIndex = 0; sliceIndex < zDim; sliceIndex++) { // foreach slice

        // read the image slices into inputSlices
        for (int i = 0; i < nImages; i++)
          try {
            this.images[i].getSlice(inputSlices[i], sliceIndex);
          } catch (InvalidImageException invalidImageException) {
            this.errorMessage = "problem getting pixels for input image " + (i + 1) +
                    ": " + invalidImageException.getMessage();
            return ExitCode.INVALID_IMAGE_ERROR;
          } // catch

        // do the image algebra for each pixel in the slice
        for (int i = 0; i < sliceSize; i++) {

          // The float division gives the fraction of pixels done across the whole volume. For
          // example, slice 2 of 10 at pixel 0 gives 0.2.
          fractionDone = ((float) sliceIndex * sliceSize + i) / volumeSize;
          // Cancellation is checked at every pixel. The progress text is updated only when the
          // whole percentage changes.
          checkCancelled();
          if ((int)(fractionDone * 100f) != lastDonePercent) {
            checkCancelled(LocaleIndependentFormats.noDPPercentageFormat.format(fractionDone) + " complete",
                    Integer.valueOf((int)(fractionDone * 100f)));
            if (this.verbose) {
              // erase the old answer
              int l = LocaleIndependentFormats.noDPPercentageFormat.format(lastDonePercent / 100f).length();
              // Backspaces erase exactly as many characters as the previous percentage printed, so
              // the new value overwrites it in place.
              for (int k = 0; k < l; k++)
                System.out.print("\b");
              // print the new answer
              System.out.print(LocaleIndependentFormats.noDPPercentageFormat.format(fractionDone));
            } // if
            lastDonePercent = (int)(fractionDone * 100f);
          } // if

          // store the pixel values for this pixel in the variables
          boolean foundSubThresholdPixel = true;
          for (int j = 0; j < nImages; j++) {
            double pixValue;
            // The pixel type is re-read for every pixel of every image, so each image may have a
            // different type. The cast inside each case must match the array that getPixels
            // created for that type in the allocation loop.
            switch (this.images[j].getPixelDataType()) {
              case BINARY:
                pixValue = ((boolean[])inputSlices[j])[i] ? 1 : 0;
                break;
              case UBYTE:
                // Masking with 0xff reads the byte as unsigned, so the stored byte -1 gives 255
                // rather than -1.
                pixValue = ((byte[])inputSlices[j])[i] & 0xff;
                break;
              case BYTE:
                pixValue = ((byte[])inputSlices[j])[i];
                break;
              case SHORT:
                pixValue = ((short[])inputSlices[j])[i];
                break;
              case USHORT:
                // Masking with 0xffff reads the short as unsigned, so the stored short -1 gives
                // 65535.
                pixValue = ((short[])inputSlices[j])[i] & 0xffff;
                break;
              case INT:
                pixValue = ((int[])inputSlices[j])[i];
                break;
              case UINT:
                // The long mask keeps the full unsigned 32-bit value, so the stored int -1 gives
                // 4294967295.0 rather than -1.
                pixValue = ((int[])inputSlices[j])[i] & 0xffffffffL;
                break;
              case LONG:
                pixValue = ((long[])inputSlices[j])[i];
                break;
              case FLOAT:
                pixValue = ((float[])inputSlices[j])[i];
                break;
              case DOUBLE:
                pixValue = ((double[])inputSlices[j])[i];
                break;
              default:
                this.errorMessage = "cannot handle input images of type " + this.images[j].getPixelDataType().toString();
                return ExitCode.INVALID_ARGUMENT;
            }
            // A pixel is forced to zero only when every input value is below the threshold. One
            // input at or above the threshold is enough to evaluate the expression.
            if (pixValue >= this.threshold)
              foundSubThresholdPixel = false;
            ((Variable)this.variables.get(j)).setValue(pixValue);
          } // for

          // calculate the new value for the pixel
          double newValue;
          // A sub-threshold pixel skips evaluation and becomes zero. It is still clamped below, so
          // a lower limit above zero replaces that zero.
          if (foundSubThresholdPixel)
            newValue = 0.0;
          else
            newValue = this.expression.evaluate();

          // clamp the new value
          if (newValue > this.upperLimit)
            newValue = this.upperLimit;
          // The lower clamp is applied last. It always wins if the limits overlap after they are
          // narrowed to the output type's range.
          if (newValue < this.lowerLimit)
            newValue = this.lowerLimit;

          // and write it to the output volume
          switch (outputDataType) {
            case BINARY:
              // The clamped value is thresholded at 0.5, so 0.5 itself becomes false and 0.6
              // becomes true.
              boolean val = newValue > 0.5;
              int ival = val ? 1 : 0;
              if (ival > outMax) outMax = ival;
              if (ival < outMin) outMin = ival;
              ((boolean[])vOutputSlice)[i] = val;
              break;
            case UBYTE:
              // A short is used so the range 0..255 is kept for min/max tracking before it is
              // truncated to a byte. For example, 255.4 rounds to 255, which is stored as byte -1
              // and tracked as 255.
              short ubyteVal = (short)Math.round(newValue);
              if (ubyteVal < outMin) outMin = ubyteVal;
              if (ubyteVal > outMax) outMax = ubyteVal;
              ((byte[])vOutputSlice)[i] = (byte)(ubyteVal & 0xff);
              break;
            case BYTE:
              byte byteVal = (byte)Math.round(newValue);
              if (byteVal < outMin) outMin = byteVal;
              if (byteVal > outMax) outMax = byteVal;
              ((byte[])vOutputSlice)[i] = byteVal;
              break;
            case SHORT:
              short shortVal = (short)Math.round(newValue);
              if (shortVal < outMin) outMin = shortVal;
              if (shortVal > outMax) outMax = shortVal;
              ((short[])vOutputSlice)[i] = shortVal;
              break;
            case USHORT:
              // USHORT values are tracked as int for the same reason. For example, 65535 is stored
              // as short -1 but recorded as 65535 for min/max.
              int iVal = (int)Math.round(newValue);
              if (iVal < outMin) outMin = iVal;
              if (iVal > outMax) outMax = iVal;
              ((short[])vOutputSlice)[i] = (short)(iVal & 0xffff);
              break;
            case INT:
              int intVal = (int)Math.round(newValue);
              if (intVal < outMin) outMin = intVal;
              if (intVal > outMax) outMax = intVal;
              ((int[])vOutputSlice)[i] = intVal;
              break;
            case UINT:
              // UINT, LONG, FLOAT and DOUBLE outputs do not update outMin or outMax. Their values
              // can fall outside int, so the min/max is left unset unless some pixel updated it.
              long longVal = Math.round(newValue);
              ((int[])vOutputSlice)[i] = (int)(longVal & 0xffffffffL);
              break;
            case LONG:
              ((long[])vOutputSlice)[i] = Math.round(newValue);
              break;
            case FLOAT:
              ((float[])vOutputSlice)[i] = (float)newValue;
              break;
            case DOUBLE:
              ((double[])vOutputSlice)[i] = newValue;
              break;
            default:
              this.errorMessage = "cannot handle output images of type " + outputDataType.toString();
              return ExitCode.INVALID_ARGUMENT;
          } // switch
        } // for i (each pixel)

        // write the slice to the output volume
        try {
          this.outputImage.putSlice(vOutputSlice, sliceIndex);
        } catch (InvalidImageException invalidImageException) {
          this.errorMessage = "problem writing pixels to output image: " + invalidImageException.getMessage();
          return ExitCode.INVALID_IMAGE_ERROR;
        } // catch

      } // for each slice

      if (this.verbose)
        System.out.println("");

      // set the minimum and maximum values of the image
      if (outMin != Integer.MAX_VALUE && outMax != Integer.MIN_VALUE) {
        try {
          this.outputImage.setMinMax(outMin, outMax);
        } catch (InvalidImageException e) {
          // min/max is left unset
        }
      } // if

    } catch (CancelledException cancelledException) {
      return ExitCode.CANCELLED_BY_USER;
    } catch (InvalidImageException invalidImageException) {
      this.errorMessage = invalidImageException.getMessage();
      return ExitCode.INVALID_IMAGE_ERROR;
    } catch (OutOfMemoryError outOfMemoryError) {
      this.errorMessage = "not enough memory";
      return ExitCode.OUT_OF_MEMORY;
    } finally {
      // The inputs are closed on every exit path, whether the run succeeded, failed or was
      // cancelled. Close errors are ignored so that the output is still dealt with.
      for (int i = 0; i < nImages; i++)
        try {
          this.images[i].close();
        } catch (InvalidImageException ignored) {
        } catch (IOException ignored) {
        } // catch
      try {
        if (this.closeOutput)
          this.outputImage.close(); // close the output image
        else {
          // Only a run that succeeded and was not cancelled hands the in-memory result to the
          // viewer. Otherwise the clone is simply dropped.
          if (!this.isCancelled() && this.errorMessage == null) {

            this.outputImage.setSuggestedFileName("Output_From_Algebra");
            // The result is loaded only if the viewer agrees to unload its current image.
            if (this.viewer.unloadImage())
              this.viewer.loadImage(this.outputImage);
          }
        }
      } catch (InvalidImageException invalidImageException) {
        this.errorMessage = "problem closing output image: " + invalidImageException.getMessage();
      } catch (IOException ioException) {
        this.errorMessage = "problem closing output image: " + ioException.getMessage();
      } // catch

      // The variables are released on every exit path, including error returns from inside the
      // loops.
      this.variables = null;
    } // finally
    // Error paths return from inside the try, so reaching this point means every slice was
    // written. An error while closing the output still sets errorMessage but returns NORMAL.
    return ExitCode.NORMAL;

  } // ImageAlgebraWorker.doInBackground()


  /**
   * Invoked when the calculation is finished.
   * This method unregisters the worker from the status monitor and updates the monitor with the error message.
   */
  @Override
  public void done() {
    // The worker is unregistered before super.done(). The error is reported afterwards, so it
    // replaces the "calculation done" status.
    if (this.statusMonitor != null) {
      this.statusMonitor.removeActionWorker(this);
      this.statusMonitor.showStatus("calculation done");
    }
    super.done();
    if (this.errorMessage != null && this.statusMonitor != null) {
      this.statusMonitor.showStatus(this.errorMessage);
      this.statusMonitor.showError(this.errorMessage);
    }
  } // done()

} // ImageAlgebraWorker
