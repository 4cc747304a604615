package com.velsavia.dicom.net;

/**
 * A window that works with one remote node at a time, chosen from a {@link RemoteNodeMenu}.
 */
public interface RemoteNodeListener extends AeTitleHolder {
	/**
	 * Sets the remote node to work with.
	 *
	 * @param node the remote node.
	 */
	void setRemoteNode(DicomNode node);
}
