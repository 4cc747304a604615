package com.velsavia.dicom.net;

/**
 * A window that sends DICOM images to the remote node chosen from its {@link DicomMenu}.
 */
public interface DicomSendable extends RemoteNodeListener {
}
