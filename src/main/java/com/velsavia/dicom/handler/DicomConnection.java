package com.velsavia.dicom.handler;

import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.Uid;
import com.velsavia.display.AppContext;
import com.velsavia.imagetree.ConversionOptions;
import com.velsavia.imagetree.ImageCompiler;
import com.velsavia.imagetree.ImageCreationException;
import com.velsavia.imagetree.ImageReader;
import com.velsavia.util.CancelledException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Collects DICOM images that arrive over the network and hands them to the viewer: the images are
 * kept in a scratch directory until they are displayed, then sorted into acquisitions as the
 * Converter sorts files, and each acquisition is shown as one image.
 */
public class DicomConnection {
  private final AppContext owner;
  private final PrintStream log;
  /**
   * Created on the first image received and kept for later batches; only its files are deleted
   * after display.
   */
  private File directory = null;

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
   * Keeps an image for display.
   *
   * @param command        the C-STORE command that brought the image.
   * @param bytes          the encoded image data set.
   * @param transferSyntax the transfer syntax of the data set.
   * @throws DicomSocketException if the data set cannot be decoded.
   * @throws IOException          if the image cannot be kept.
   */
  public synchronized void handleImage(final DicomObject command, final ByteArrayOutputStream bytes,
                                       final Uid transferSyntax)
          throws DicomSocketException, IOException {
    if (this.directory == null) {
      this.directory = Files.createTempDirectory("retrieved").toFile();
      // Files marked for deletion later are removed on exit before the directory, which is deleted
      // only when empty.
      this.directory.deleteOnExit();
    }
    // Each file is also marked for deletion on exit in case it is never displayed.
    new DiskImageHandler(this.directory, this.log).handleImage(command, bytes, transferSyntax).deleteOnExit();
  }

  /**
   * Displays the images received so far in the viewer, one image an acquisition, and forgets them.
   */
  public synchronized void displayImages() {
    // Both methods are synchronized, so no image is written while the directory is listed and
    // cleared.
    File[] files = this.directory == null ? null : this.directory.listFiles();
    if (files == null || files.length == 0)
      return;
    DefaultMutableTreeNode tree = new DefaultMutableTreeNode();
    try {
      ImageCompiler.loadFiles(tree, files, this.log, this.log, this.log != null);
      Enumeration nodes = tree.depthFirstEnumeration();
      while (nodes.hasMoreElements()) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
        // Level 0 is the root; level 3 nodes are acquisitions, so each acquisition is imported and
        // shown as one image.
        if (node.getLevel() == 3) // patient, series, acquisition
          this.owner.displayImage(ImageReader.importImage(tree, null,
                  new ConversionOptions(ConversionOptions.DEFAULT_SPLIT_METHOD), false,
                  new TreePath[]{new TreePath(node.getPath())}, null));
      }
    } catch (CancelledException e) {
      this.owner.showError("display of retrieved images cancelled");
    } catch (ImageCreationException e) {
      this.owner.showError("cannot display retrieved images: " + e.getMessage());
    } finally {
      // The files are deleted even when loading fails or is cancelled, so the next call does not
      // list them again.
      for (File file : files)
        file.delete();
    }
  }
} // class DicomConnection
