package com.velsavia.dicom.net;

/**
 * Something that knows this node's Application Entity title.
 */
public interface AeTitleHolder {
	/**
	 * Gets this node's AE title.
	 *
	 * @return the AE title.
	 */
	String getAeTitle();
}
