package com.velsavia.dicom.handler;

import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomException2;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.FileMeta;
import com.velsavia.dicom.Uid;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Writes DICOM images that arrive over the network to files in a directory, each named after its SOP
 * instance UID, with the DICOM file meta information.
 */
public class DiskImageHandler {
  private final File directory;
  private final PrintStream log;

  /**
   * Creates a handler.
   *
   * @param directory the directory in which to write the images.
   * @param log       where to report each file written, or null.
   */
  public DiskImageHandler(final File directory, final PrintStream log) {
    this.directory = directory;
    this.log = log;
  }

  /**
   * Writes an image to a file.
   *
   * @param command        the C-STORE command that brought the image.
   * @param bytes          the encoded image data set.
   * @param transferSyntax the transfer syntax of the data set.
   * @return the file written.
   * @throws DicomSocketException if the data set cannot be decoded.
   * @throws IOException          if the file cannot be written.
   */
  public File handleImage(final DicomObject command, final ByteArrayOutputStream bytes, final Uid transferSyntax)
          throws DicomSocketException, IOException {
    final DicomObject image;
    try {
      // The data set is decoded to read its SOP instance UID and to write it again with file meta
      // information.
      image = new DicomObject(new ByteArrayInputStream(bytes.toByteArray()), transferSyntax);
    } catch (DicomException2 e) {
      throw new DicomException("cannot decode received image: " + e.getMessage());
    }
    String name = null;
    DicomElement instance = image.getElement(DicomTag.sopInstanceUid);
    if (instance != null)
      name = instance.getStringValue().trim();
    // A missing or empty UID, or one containing a path separator, is replaced by a new UID so the
    // file stays in the directory.
    if (name == null || name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)
      name = new Uid().toString();
    File file = new File(this.directory, name + ".dcm");
    // FileOutputStream truncates an existing file, so an image whose SOP instance UID was already
    // received replaces the earlier file.
    try (OutputStream os = new FileOutputStream(file)) {
      FileMeta.write(os, image, transferSyntax, (Component) null);
    }
    // Logged only after the file has been written and closed.
    if (this.log != null)
      this.log.println("Received image " + file.getPath());
    return file;
  } // handleImage()
} // class DiskImageHandler
