package com.velsavia.dicom.handler;

import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomException2;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.ExplicitDicomObject;
import com.velsavia.dicom.Uid;
import com.velsavia.display.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects DICOM images that arrive over the network and hands them to the viewer for display.
 */
public class DicomConnection {
  private final AppContext owner;
  private final PrintStream log;
  private final List images = new ArrayList();

  /**
   * Creates a connection to the viewer.
   *
   * @param owner the viewer that displays the images.
   * @param log   where to report each image received, or null.
   */
  public DicomConnection(final AppContext owner, final PrintStream log) {
    this.owner = owner;
    this.log = log;
  }

  /**
   * Decodes an image and keeps it for display.
   *
   * @param command        the C-STORE command that brought the image.
   * @param bytes          the encoded image data set.
   * @param transferSyntax the transfer syntax of the data set.
   * @throws DicomSocketException if the data set is not an image.
   */
  public synchronized void handleImage(final DicomObject command, final ByteArrayOutputStream bytes,
                                       final Uid transferSyntax)
          throws DicomSocketException {
    try {
      this.images.add(new ExplicitDicomObject(new ByteArrayInputStream(bytes.toByteArray()), transferSyntax, Boolean.TRUE));
    } catch (DicomException2 e) {
      throw new DicomException("cannot decode received image: " + e.getMessage());
    }
    if (this.log != null)
      this.log.println("Received image " + this.images.size());
  }

  /**
   * Displays the images received so far in the viewer, and forgets them.
   */
  public synchronized void displayImages() {
    for (Object image : this.images)
      this.owner.displayImage((ExplicitDicomObject) image);
    this.images.clear();
  }
} // class DicomConnection
