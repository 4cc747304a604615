package com.velsavia.dicom.net;

import com.velsavia.dicom.AssociationRole;
import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.ServerSocketException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.ByteOrder;

/**
 * A class for representing the server side of a DICOM socket connection. Use the static create() method to create one.
 */
public class DicomServerSocket extends ServerSocket {
  /**
   * Ports below this number are privileged.
   */
  public static final int PRIVILEGED_PORT_LIMIT = 1024;

  /**
   * The default timeout period for the socket in milliseconds.
   */
  public static final int DEFAULT_TIMEOUT = 60000; // one minute

  /**
   * Byte ordering for DICOM is defined as big-endian.
   */
  public static final ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;

  /**
   * The key with which to access the remote node.
   */
  public static final String REMOTE_NODE = "REMOTE_NODE";

  /**
   * The default port number for DICOM.
   */
  public static final int DICOM_PORT = 104;

  private final String aeTitle; // the application entity title of this DICOM node
  private final File dataDirectory; // the directory in which to write the images
  private final PrintStream log; // output for log messages

  /**
   * Creates a DICOM server socket having a particular AE title, port number and timeout.
   *
   * @param aeTitle       incoming Associations are only accepted if they have a called AE title of this value.
   * @param port          the port number on which to listen for connections.
   * @param timeout       the timeout in milliseconds. If the timeout expires an exception gets thrown. Zero implies no timeout (block forever).
   * @param dataDirectory the directory in which to write the images.
   * @param log           where log messages are sent, or null if no log required.
   * @return the created DicomServerSocket
   * @throws DicomSocketException if an error occurred initialising the server socket.
   */
  public static DicomServerSocket create(final String aeTitle,
                                         final int port,
                                         final int timeout,
                                         final File dataDirectory,
                                         final PrintStream log)
          throws DicomSocketException {
    try {
      return new DicomServerSocket(aeTitle, port, timeout, dataDirectory, log);
    } catch (IOException e) {
      // Binding to a port below 1024 usually needs elevated privileges, and DICOM_PORT (104) is
      // one of these ports. For such ports the message adds a hint about running as root.
      if (port < PRIVILEGED_PORT_LIMIT) // check if the port is privileged
        throw new ServerSocketException(e.getMessage() + ". To use port " + port + ", you may need to run as root");
      else
        throw new ServerSocketException(e.getMessage());
    }
  } // create()

  /**
   * Creates a DICOM server socket having a particular AE title, port number and timeout.
   *
   * @param aeTitle       incoming Associations are only accepted if they have a called AE title of this value.
   * @param port          the port number on which to listen for connections.
   * @param timeout       the timeout in milliseconds. If the timeout expires an exception gets thrown. Zero implies no timeout (block forever).
   * @param dataDirectory the directory in which to write the images.
   * @param log           where log messages are sent, or null if no log required.
   * @throws IOException          if an error occurred initialising the server socket; this could be because of insufficient privileges to open the requested port.
   * @throws DicomSocketException if an error occurred initialising the server socket.
   */
  private DicomServerSocket(final String aeTitle,
                            final int port,
                            final int timeout,
                            final File dataDirectory,
                            final PrintStream log)
          throws IOException, DicomSocketException {
    // The socket is bound here, before any argument is checked. The timeout makes accept() throw
    // SocketTimeoutException when it expires, and 0 waits forever.
    super(port);
    this.setSoTimeout(timeout);
    // AE titles are fixed at 16 characters. Shorter titles are padded with trailing spaces to
    // exactly 16, so "STORESCP" (8 characters) gets 8 spaces.
    if (aeTitle.length() > 16)
      throw new DicomException("AE title is too long (max. 16 characters)");
    // pad the AE title with spaces to 16 characters
    int padCount = 16 - aeTitle.length();
    String paddedTitle = aeTitle;
    while (padCount > 0) {
      paddedTitle += " ";
      padCount--;
    }
    this.aeTitle = paddedTitle;
    // The data directory is checked once, at startup, for existence, type and write permission.
    if (!dataDirectory.exists())
      throw new DicomException("data directory " + dataDirectory + " does not exist");
    if (!dataDirectory.isDirectory())
      throw new DicomException("data directory " + dataDirectory + " is not a directory");
    if (!dataDirectory.canWrite())
      throw new DicomException("data directory " + dataDirectory + " is not writable");
    this.dataDirectory = dataDirectory;
    //noinspection ConstantConditions,ConstantConditions
    if (DebugOptions.ENABLED)
      DebugOptions.print("DUL", "established server socket with port " + this.getLocalPort());
    this.log = log;
    if (this.log != null) {
      this.log.println("Started DICOM Server with AE title " + paddedTitle + " on port " + port + ".");
      this.log.println("Images will be written to directory " + dataDirectory.getAbsolutePath());
    }
  } // constructor

  /**
   * Accepts a socket and makes a new DICOM Association using the socket.
   *
   * @return the newly connected Association.
   * @throws IOException if an I/O error occurs.
   */
  @Override
  public ServerAssociation accept() throws IOException {
    // implAccept connects the subclass instance itself. The settings are applied after the
    // connection, so every accepted association gets the padded title, the ACCEPTOR role, the
    // directory and the log.
    ServerAssociation association = new ServerAssociation();
    this.implAccept(association);
    association.setAeTitle(this.aeTitle);
    association.setRole(AssociationRole.ACCEPTOR);
    association.setDataDirectory(this.dataDirectory);
    association.setLog(this.log);
    //noinspection ConstantConditions,ConstantConditions
    if (DebugOptions.ENABLED)
      DebugOptions.print("DUL", "accepted connection " + association.toString());
    return association;
  } // accept();

} // class DicomServerSocket
