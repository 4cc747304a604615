package com.velsavia.dicom.net;

/**
 * The owner of a list of remote nodes, such as a remote node menu.
 */
public interface NodeOwner {
	/**
	 * Adds a node to the list.
	 *
	 * @param node the new node.
	 */
	void addNode(DicomNode node);

	/**
	 * Gets the names of the nodes in the list.
	 *
	 * @return the node names.
	 */
	String[] getNodeNames();
}
