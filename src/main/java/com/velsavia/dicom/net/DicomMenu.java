package com.velsavia.dicom.net;

/**
 * The remote node menu of a window that sends DICOM images.
 */
@SuppressWarnings("serial")
public class DicomMenu extends RemoteNodeMenu {
	/**
	 * Creates the menu.
	 *
	 * @param sendable the window that sends to the chosen node.
	 */
	public DicomMenu(final DicomSendable sendable) {
		// All behaviour comes from RemoteNodeMenu. The sendable serves as its RemoteNodeListener.
		super(sendable);
	}
}
